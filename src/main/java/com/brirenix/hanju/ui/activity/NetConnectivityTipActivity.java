/*
 * Shows a dialog-styled screen warning that caching is about to run without Wi-Fi and offering to
 * continue or stop. Each link is handled by its own listener.
 */
package com.brirenix.hanju.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.baoyun.common.ui.base.BaseActivity;

public class NetConnectivityTipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_dialog_layout);

        TextView title = (TextView) findViewById(R.id.dialog_title_tv);
        TextView content = (TextView) findViewById(R.id.dialog_text_tv);
        TextView allowLink = (TextView) findViewById(R.id.dialog_cancel_tv);
        TextView denyLink = (TextView) findViewById(R.id.dialog_sure_tv);
        title.setText("网络提示");
        content.setText("当前为非wifi环境，缓存可能会占用您手机本身的流量，是否继续下载？");
        allowLink.setText("继续下载");
        denyLink.setText("停止下载");
        allowLink.setOnClickListener(new NetTipAllowListener(this));
        denyLink.setOnClickListener(new NetTipDenyListener(this));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed, so no key press closes the screen and the choice
        // rests with the two links.
        return true;
    }

}
