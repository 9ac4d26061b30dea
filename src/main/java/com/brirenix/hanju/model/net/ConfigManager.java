/*
 * Reads server-provided script templates and flags from preferences, and fetches the config again
 * when they are missing or stale. Each template getter returns the stored value as it is. When
 * that value is empty, the getter zeroes the last success time so that refreshConfigIfStale sends
 * a request at once, though the current call still returns the empty value. ConfigResponseListener
 * later fills these preferences and sets the success time.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.config.AppConfig;

public class ConfigManager {

    public static String getSourceTemplate() {
        String template = Prefs.getString(
                "config_source_template", null);
        if (StringUtils.isEmpty(template)) {
            // Zeroing the time makes the hourly check pass, since now minus 0 is far over an hour;
            // the fetched template only shows up on a later call.
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static String getSearchTemplate() {
        String template = Prefs.getString(
                "config_search_template", null);
        if (StringUtils.isEmpty(template)) {
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static String getYkTemplate() {
        String template = Prefs.getString("config_yk_template", null);
        if (StringUtils.isEmpty(template)) {
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static String getQqTemplate() {
        String template = Prefs.getString("config_qq_template", null);
        if (StringUtils.isEmpty(template)) {
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static String getBdTemplate() {
        String template = Prefs.getString("config_bd_template", null);
        if (StringUtils.isEmpty(template)) {
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static String getBaseTemplate() {
        String template = Prefs.getString("config_base_template", null);
        if (StringUtils.isEmpty(template)) {
            Prefs.putLong("last_request_config_success_time", 0L);
            refreshConfigIfStale();
        }
        return template;
    }

    public static boolean isPlayOnPage() {
        // Defaults to false until a config response has stored the flag.
        return Prefs.getBoolean("config_play_on_page", false);
    }

    // requests the server configs at most once an hour after a successful fetch
    public static void refreshConfigIfStale() {
        long lastTime = Prefs.getLong(
                "last_request_config_success_time", 0L);
        long now = System.currentTimeMillis();
        // 3600000 ms is one hour: after a success stored at 10:00:00.000, the next request goes
        // out only from 11:00:00.000 on. Only the response listener advances this time, so after
        // failed fetches it stays old and each later call requests again.
        if ((now - lastTime) >= 3600000L) {
            String url = (AppConfig.getInstance().getBaseUrl() + "/api/common/configs");
            ApiStringRequest request = new ApiStringRequest(url,
                    new ConfigResponseListener(),
                    new ConfigErrorListener());
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }
}
