/*
 * Fills a FlowLayout with clickable hot-search keyword chips, either from the last list cached in
 * preferences or from a fresh server result, which it caches first. Both paths build the same kind
 * of TextView, with size, padding and margins scaled from screen width against a 640-pixel
 * reference, and each chip gets a KeywordClickListener that reports its text to the caller's
 * callback.
 */
package com.brirenix.hanju.model.cache;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.net.bean.HotSearchResult;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.util.ScreenUtils;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchHotHelper {

    public static void showKeywords(Context context, FlowLayout flowLayout,
                                    OnKeywordClickListener listener) {
        List<String> hotKeys = loadHotKeys();
        // With nothing cached, the layout is left as it is instead of being cleared.
        if (hotKeys != null && hotKeys.size() > 0) {
            flowLayout.removeAllViews();
            for (String hotKey : hotKeys) {
                TextView textView = new TextView(context);
                textView.setText(hotKey);
                // Sizes scale with screen width over 640 in integer math, multiplying first to
                // keep precision: on a 1080-pixel screen the text is 1080 * 28 / 640 = 47 px,
                // vertical padding 16, horizontal padding 32, left margin 40 and bottom margin 25.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 28 / 640);
                textView.setTextColor(0xFF333333);
                int paddingV = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 10 / 640;
                int paddingH = paddingV * 2;
                textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                textView.setBackgroundResource(R.drawable.search_hot_back);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 24 / 640;
                params.bottomMargin = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 15 / 640;
                textView.setLayoutParams(params);
                textView.setOnClickListener(new KeywordClickListener(listener, hotKey));
                flowLayout.addView(textView);
            }
        }
    }

    public static void showHotSearch(Context context, FlowLayout flowLayout,
                                     HotSearchResult hotSearchResult,
                                     OnKeywordClickListener listener) {
        // An empty or missing result leaves both the cache and the chips on screen as they were.
        if (hotSearchResult != null && hotSearchResult.getHotWords() != null
                && hotSearchResult.getHotWords().size() > 0) {
            // Saved before the chips are built, so a later showKeywords shows this same list.
            saveHotKeys(hotSearchResult.getHotWords());
            flowLayout.removeAllViews();
            for (String hotKey : hotSearchResult.getHotWords()) {
                TextView textView = new TextView(context);
                textView.setText(hotKey);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 28 / 640);
                textView.setTextColor(0xFF333333);
                int paddingV = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 10 / 640;
                int paddingH = paddingV * 2;
                textView.setPadding(paddingH, paddingV, paddingH, paddingV);
                textView.setBackgroundResource(R.drawable.search_hot_back);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 24 / 640;
                params.bottomMargin = ScreenUtils.getScreenWidth(MyApplication.getInstance()) * 15 / 640;
                textView.setLayoutParams(params);
                textView.setOnClickListener(new KeywordClickListener(listener, hotKey));
                flowLayout.addView(textView);
            }
        }
    }

    private static List<String> loadHotKeys() {
        // Never returns null: an absent or empty preference gives an empty list. Unlike search
        // history, no count limit applies.
        List<String> hotkeys = new ArrayList<String>();
        String keys = Prefs.getString("search_hot_key_hanju_bbbbb", null);
        if (!StringUtils.isEmpty(keys)) {
            for (String key : keys.split("_oh_shit_i_am_spilt_")) {
                if (!StringUtils.isEmpty(key)) {
                    hotkeys.add(key);
                }
            }
        }
        return hotkeys;
    }

    private static void saveHotKeys(List<String> hotkeys) {
        // An empty list is not written, so the previously cached keywords survive.
        if (hotkeys != null && hotkeys.size() > 0) {
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < hotkeys.size(); i++) {
                if (i == 0) {
                    builder.append(hotkeys.get(i));
                } else {
                    builder.append("_oh_shit_i_am_spilt_" + hotkeys.get(i));
                }
            }
            Prefs.putString("search_hot_key_hanju_bbbbb", builder.toString());
        }
    }

    public interface OnKeywordClickListener {
        /**
         * Receives the chip's text exactly as it was shown.
         */
        void onKeywordClick(String text);
    }
}
