/*
 * Lets RecommendFragment hand a tab view to its hosting screen, which handles it like a tab click.
 */
package com.brirenix.hanju.callback;

import android.view.View;

/**
 * The screen that hosts RecommendFragment: its tab handler. Given the search tab, it shows the
 * search page, so the recommend page's search entry goes where the search tab does.
 */
public interface RecommendHost {

    void onClick(View tab);
}
