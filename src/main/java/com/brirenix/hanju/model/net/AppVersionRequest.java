/*
 * Builds the version-check URL from the configured base URL, the version code, the encoded channel
 * and the current millisecond time, then queues a string request whose result goes to the version
 * response and error listeners.
 */
package com.brirenix.hanju.model.net;

import com.brirenix.hanju.app.MyApplication;
import com.baoyun.common.request.ApiStringRequest;
import com.brirenix.hanju.tv_library.utils.UrlEncoder;
import com.baoyun.common.config.AppConfig;

public class AppVersionRequest {

    public static void requestVersion(int verCode, String channel) {
        String url = AppConfig.getInstance().getBaseUrl()
                + "/api/common/aver?version=" + verCode
                + "&channel=" + UrlEncoder.encode(channel)
                + "&ts=" + System.currentTimeMillis();
        ApiStringRequest request = new ApiStringRequest(url,
                new AppVersionResponseListener(), new AppVersionErrorListener());
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
