/*
 * Keeps the six most recent search terms in a static list that any public method loads from
 * preferences on first use and writes back in full after every change. The terms are stored as one
 * string joined by a fixed separator; loading splits it, drops empty pieces and stops after six.
 */
package com.brirenix.hanju.model.cache;

import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {

    private static List<String> history;

    private static void loadHistory() {
        history = new ArrayList<>();
        String historyStr = Prefs.getString("search_hitory_key_hanju_aaaaa", null);
        if (!StringUtils.isEmpty(historyStr)) {
            for (String key : historyStr.split("_oh_shit_i_am_spilt_")) {
                if (!StringUtils.isEmpty(key)) {
                    history.add(key);
                    if (history.size() >= 6) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so a caller's changes to it alter the history without saving
     * it.
     */
    public static List<String> getHistory() {
        if (history == null) {
            loadHistory();
        }
        return history;
    }

    public static void addHistory(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (history == null) {
                loadHistory();
            }
            // A repeated term moves to the front instead of appearing twice: [a, b, c] plus b
            // gives [b, a, c].
            if (history.contains(text)) {
                history.remove(text);
            }
            history.add(0, text);
            // The insert can leave at most one entry over the cap, so removing index 6 drops the
            // oldest and keeps six.
            if (history.size() > 6) {
                history.remove(6);
            }
            saveHistory();
        }
    }

    public static void removeHistory(String text) {
        if (history == null) {
            loadHistory();
        }
        history.remove(text);
        saveHistory();
    }

    public static void clearHistory() {
        if (history == null) {
            loadHistory();
        }
        history.clear();
        saveHistory();
    }

    private static void saveHistory() {
        if (history != null) {
            // An empty list is saved as an empty string, which loadHistory reads as no history.
            if (history.size() == 0) {
                Prefs.putString("search_hitory_key_hanju_aaaaa", "");
            } else {
                StringBuilder builder = new StringBuilder("");
                for (int i = 0; i < history.size() && i < 6; i++) {
                    if (i == 0) {
                        builder.append(history.get(i));
                    } else {
                        builder.append("_oh_shit_i_am_spilt_" + history.get(i));
                    }
                }
                Prefs.putString("search_hitory_key_hanju_aaaaa", builder.toString());
            }
        }
    }
}
