/*
 * Shows a web page inside the app. The page is either a URL passed directly in the launch intent
 * or the page stored in the local database for one episode. The WebView is set up in onCreate
 * before anything loads. The back key walks the page history before leaving the screen. onDestroy
 * loads one last string and destroys the view before the base class runs. A source hint is shown
 * on entry when a source name is given and hidden otherwise.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.ui.base.BaseActivity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class BrowserActivity extends BaseActivity {

    WebView webView;

    private TextView titleView;

    RelativeLayout hintLayout;

    private TextView hintInfoView;

    private TextView urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);
        setImmerseLayout(findViewById(R.id.top_fl));

        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.title_tv);
        hintLayout = (RelativeLayout) findViewById(R.id.hint_rl);
        hintInfoView = (TextView) findViewById(R.id.hint_info);
        urlView = (TextView) findViewById(R.id.url_tv);

        // The client is set before any loadUrl call below, so it sees the first load as well.
        webView.setWebViewClient(new BrowserWebViewClient(this));

        // title back button
        findViewById(R.id.back_rl).setOnClickListener(new BrowserBackClickListener(this));
        // hint close
        findViewById(R.id.hint_cancel).setOnClickListener(new BrowserHideClickListener(this));
        // hide the hint after 5 seconds
        new Handler().postDelayed(new BrowserHideRunnable(this), 5000);

        // These settings are applied before the load at the end of onCreate, so the first page
        // uses them. LOAD_CACHE_ELSE_NETWORK takes a cached copy even when it has expired and goes
        // to the network only when no copy exists.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);// 可用JS
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        webView.setSoundEffectsEnabled(true);

        String sid = getIntent().getStringExtra("sid");
        // seriesNo is treated as zero-based because the query below looks up seriesNo + 1. An
        // extra of 0 finds episode 1, and a missing extra also defaults to 0.
        int serialNo = getIntent().getIntExtra("seriesNo", 0);
        String desUrl = getIntent().getStringExtra("url");
        String desTitle = getIntent().getStringExtra("title");
        String webSrc = getIntent().getStringExtra("src");
        if (!StringUtils.isEmpty(webSrc)) {
            hintInfoView.setText("正在进入" + webSrc);
        } else {
            hintLayout.setVisibility(View.GONE);
        }

        // A direct URL is used only when no series id is given. Any sid, even one that comes with
        // a URL, goes to the database lookup instead.
        if (StringUtils.isEmpty(sid) && !StringUtils.isEmpty(desUrl)) {
            titleView.setText(desTitle);
            urlView.setText(desUrl);
            webView.loadUrl(desUrl);

        } else {
            List<PlayItemView> playItems = DataSupport.where("sid = ? and serialNo = ?",
                            sid, (serialNo + 1) + "")
                    .find(PlayItemView.class);
            // The first matching row supplies the title and the page. With no row, or with a row
            // whose page is empty, the activity finishes without loading anything.
            if (null != playItems && playItems.size() > 0) {
                PlayItemView item = playItems.get(0);
                // The title shows the 1-based number, so seriesNo 2 gives episode 3.
                titleView.setText(String.format("%s第%s集", item.getSerialName(), serialNo + 1));
                String url = item.getPage();
                if (!StringUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed only while the WebView has history. On the first page it falls through
        // to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            // Errors from this last load are only printed, so the WebView is still destroyed and
            // super.onDestroy always runs.
            try {
                webView.loadUrl("<body  >aaa</body>");
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.destroy();
        }
        super.onDestroy();
    }
}
