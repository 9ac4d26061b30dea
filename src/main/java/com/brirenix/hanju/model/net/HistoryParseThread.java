/*
 * Parses a history response away from the request callback thread. It saves the returned series
 * list, then posts the parsed result on the default event bus, so subscribers receive it after the
 * save.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.brirenix.hanju.model.db.SeriesView;
import com.brirenix.hanju.model.net.bean.HistoryUpdateResult;

import de.greenrobot.event.EventBus;

class HistoryParseThread extends Thread {

    private final String response;
    private final HistoryResponseListener owner;

    HistoryParseThread(HistoryResponseListener owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        super.run();
        try {
            HistoryUpdateResult result = JSON.parseObject(response, HistoryUpdateResult.class);
            // A result without a series list is neither saved nor posted. Parse exceptions are
            // swallowed the same way.
            if (result.getSeriesList() != null) {
                SeriesView.saveAllBySid(result.getSeriesList());
                EventBus.getDefault().post(result);
            }
        } catch (Exception e) {

        }
    }
}
