/*
 * Converts a raw Youku search response into YoukuSearchItem objects on a background thread by
 * passing the JSON through the warpYoukuSearchResult template. It posts them in a YoukuSearchEvent
 * together with the search word. The event is posted even on failure, then without an item list.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchEvent;
import com.brirenix.hanju.model.baidusearch.event.YoukuSearchItem;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.tv_library.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

class YoukuSearchParseThread extends Thread {
    final YoukuSearchResponseListener listener;
    final String json;

    YoukuSearchParseThread(YoukuSearchResponseListener listener, String json) {
        this.listener = listener;
        this.json = json;
    }

    @Override
    public void run() {
        super.run();
        YoukuSearchEvent youkuSearchEvent = new YoukuSearchEvent();
        try {
            String itemsJson = TemplateProvider
                    .formatUrl("warpYoukuSearchResult", new String[]{json});
            // An empty converted string leaves the item list unset.
            if (!StringUtils.isEmpty(itemsJson)) {
                List<YoukuSearchItem> list = JSON.parseArray(
                        itemsJson, YoukuSearchItem.class);

                if (list != null) {
                    for(YoukuSearchItem youkuItem : list) {
                        // A count of 0 or less becomes 1, matching the single play item that
                        // YoukuDetailParseThread stores for Youku results.
                        if (youkuItem.getSeriesView() != null 
                                && youkuItem.getSeriesView().getCount() <= 0) {
                            youkuItem.getSeriesView().setCount(1);
                        }
                    }
                }
                youkuSearchEvent.setYoukuItemList(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        youkuSearchEvent.setSearchWord(listener.searchWord);
        EventBus.getDefault().post(youkuSearchEvent);
    }
}
