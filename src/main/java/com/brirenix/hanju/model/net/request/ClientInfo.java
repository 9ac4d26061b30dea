/*
 * Builds a client statistics string, a Base64-encoded JSON object of device, user, location,
 * network and watch values. It also records server times into preferences, and the stored deltas
 * and black flag feed into later builds.
 */
package com.brirenix.hanju.model.net.request;

import android.os.Build;

import com.brirenix.hanju.app.MyApplication;
import com.brirenix.hanju.model.location.LocationProvider;
import com.brirenix.hanju.model.time.ServerTime;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.media.watch.WatchTracker;
import com.brirenix.hanju.tv_library.utils.Base64Util;
import com.brirenix.hanju.tv_library.utils.ChannelUtils;
import com.brirenix.hanju.tv_library.utils.NetworkUtils;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.utils.UserIdProvider;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ClientInfo
 * @Description: c服务器统计信息
 */
public class ClientInfo {

	/**
	 * 获得统计信息
	 */
	public static String getClientInfo() {
		return buildClientInfoJson();
	}
	
	/**
	 * 构造统计信息的json字符串
	 */
	public static String buildClientInfoJson() {
		// If any step throws, the exception is swallowed and the method returns this empty string.
		String stat = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("emu", toFlag(Prefs.get("is_emu", false)));
            // The value checked is now minus server time, plus the original stored delta, minus
            // the latest delta. With equal deltas it reduces to now minus server time. That result
            // is compared against the integrity-old-days value times 86,400,000 milliseconds.
            boolean isGoodUser = WatchTracker.updateGoodFlag(System.currentTimeMillis() -
                    ServerTime.getServerTime() + Prefs.get("original_local_server_delta_time", 0l) -
                    Prefs.get("local_server_delta_time", 0l) >
                    WatchTracker.getIntegrityOldDays() * 24 * 60 * 60 * 1000);
            jo.put("ou", toFlag(isGoodUser));
            jo.put("it", ServerTime.getServerTime());
            jo.put("bs", toFlag(isSignBlack()));
            jo.put("uid", UserIdProvider.getUserId());
            String location = LocationProvider.getLocation();
            String coordinate = LocationProvider.getCoordinates();
            // The loc and xy keys are left out, not sent empty, when no value is available.
            if (!StringUtils.isEmpty(location)) {
            	jo.put("loc", location);
            }
            if (!StringUtils.isEmpty(coordinate)) {
            	jo.put("xy", coordinate);
            }
            jo.put("isp", ChannelUtils.getChannel(MyApplication.getInstance()));
            jo.put("pc", WatchTracker.getWatchedVideoCount());
            jo.put("tm", WatchTracker.getTotalWatchTime());
            jo.put("md", Build.MODEL);
            jo.put("ts", System.currentTimeMillis());
            int networkType = NetworkUtils.getNetworkType(MyApplication.getInstance());
            // Network type 0 or 1 maps to -1, 3 maps to 1 and 2 maps to 2. Any other type leaves
            // nw out of the object.
            if (networkType == 0 || networkType == 1) {
            	jo.put("nw", -1);
            } else if (networkType == 3) {
            	jo.put("nw", 1);
            } else if (networkType == 2) {
            	jo.put("nw", 2);
            }
            String proxyHost = System.getProperty("http.proxyHost");
            // With no proxy host, px is "0". Otherwise it is host and port joined by a colon, for
            // example "host:8080".
            String proxy = StringUtils.isEmpty(proxyHost) ? "0" : proxyHost + ":" + System.getProperty("http.proxyPort");
            jo.put("px", proxy);
            stat = Base64Util.encode(jo.toString());
        } catch (Exception e) {
        }
		return stat;
	}

    private static int toFlag(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean isSignBlack() {
    	return Prefs.get("sign_black", false);
    }

    public static void recordServerTime(long value) {
    	// Zero or negative values are ignored, so all stored values stay unchanged.
    	if (value <= 0) {
    		return;
    	}
        // Any value divisible by 7 sets sign_black, and nothing in this class clears it again.
        if (value % 7 == 0 && !Prefs.get("sign_black", false)) {
            Prefs.put("sign_black", true);
        }
        Prefs.put("local_server_delta_time", System.currentTimeMillis() - value);
        // The original delta is written only while its stored value is still 0, so the first
        // recorded delta stays as the baseline. The latest delta is overwritten on every call.
        if (Prefs.get("original_local_server_delta_time", 0l) == 0l) {
            Prefs.put("original_local_server_delta_time", System.currentTimeMillis() - value);
        }
    }
}
