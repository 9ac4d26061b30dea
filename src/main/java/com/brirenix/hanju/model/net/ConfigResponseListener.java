/*
 * Parses the server config JSON into ServerConfigResult, stores its templates and flags in
 * preferences, then posts ServerConfigSuccessEvent. The source template gates the other templates:
 * only when it is non-empty are the success time and the other templates written. Each yk, bd, qq
 * or base template that is written is followed by a TemplateProvider call for the matching script.
 * The integrity rules and the play-on-page flag are applied whenever globalConfigs is present.
 */
package com.brirenix.hanju.model.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.brirenix.hanju.event.ServerConfigSuccessEvent;
import com.brirenix.hanju.model.net.template.TemplateProvider;
import com.brirenix.hanju.model.net.bean.ServerConfigResult;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.media.watch.WatchTracker;

import de.greenrobot.event.EventBus;

final class ConfigResponseListener implements Response.Listener<String>{

    @Override
    public void onResponse(String s) {
        parseConfig(s);
    }

    public void parseConfig(String s) {
        try {
            ServerConfigResult result = JSON.parseObject(s,
                    ServerConfigResult.class);
            if (result != null && result.getGlobalConfigs() != null) {
                String sourceTemplate = result.getGlobalConfigs().getSource_template();
                String searchTemplate = result.getGlobalConfigs().getSearch_template();
                String ykTemplate = result.getGlobalConfigs().getYk_template();
                String qqTemplate = result.getGlobalConfigs().getQq_template();
                String bdTemplate = result.getGlobalConfigs().getBd_template();
                String baseTemplate = result.getGlobalConfigs().getBase_template();
                // Without a source template the success time stays old, so refreshConfigIfStale
                // keeps requesting on later calls.
                if (!StringUtils.isEmpty(sourceTemplate)) {
                    Prefs.putLong("last_request_config_success_time", System.currentTimeMillis());
                    Prefs.putString("config_source_template", sourceTemplate);
                    // Empty fields keep their previously stored value instead of clearing it.
                    if (!StringUtils.isEmpty(searchTemplate)) {
                        Prefs.putString(
                                "config_search_template", searchTemplate);
                    }
                    if (!StringUtils.isEmpty(ykTemplate)) {
                        Prefs.putString("config_yk_template", ykTemplate);
                        TemplateProvider.getYkScript();
                    }
                    if (!StringUtils.isEmpty(bdTemplate)) {
                        Prefs.putString("config_bd_template", bdTemplate);
                        TemplateProvider.getBdScript();
                    }
                    if (!StringUtils.isEmpty(qqTemplate)) {
                        Prefs.putString("config_qq_template", qqTemplate);
                        TemplateProvider.getQqScript();
                    }
                    if (!StringUtils.isEmpty(baseTemplate)) {
                        Prefs.putString("config_base_template", baseTemplate);
                        TemplateProvider.getBaseScript();
                    }
                }
                WatchTracker.applyIntegrityConfig(result.getGlobalConfigs().getRules());
                Boolean playOnPage = result.getGlobalConfigs().getPlay_on_page();
                // A missing play_on_page field stores false, overwriting an earlier true.
                Prefs.putBoolean("config_play_on_page",
                        (playOnPage == null ? false : playOnPage));
            }
            // The event is posted even when the result or its globalConfigs is null; any
            // exception, from parsing or storing, skips the post and is swallowed.
            EventBus.getDefault().post(new ServerConfigSuccessEvent());
        } catch (Exception e) {
        }
    }
}
