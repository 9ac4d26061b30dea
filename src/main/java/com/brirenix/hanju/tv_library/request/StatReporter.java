package com.brirenix.hanju.tv_library.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.baoyun.common.request.ApiStringRequest;

public class StatReporter {
    
    /**
     * Sends one stat hit. Null or empty sid, pid and src go out as empty values, while an empty
     * errno or ac and a zero fid leave their parameter out. For example, sid "12" with level 2,
     * success 1 and fid 0 gives "/api/series/stat?sid=12&pid=&src=&level=2&success=1". Without a
     * request queue nothing is sent. Each text value is URL-encoded.
     */
    public static void reportStat(String sid, String pid, String src, int level, int success, String errno, String ac, int fid) {
        String errnoPara = StringUtils.isEmpty(errno) ? "" : "&errno=" + Uri.encode(errno);
        String acPara = StringUtils.isEmpty(ac) ? "" : "&ac=" + Uri.encode(ac);
        String fidPara = fid == 0 ? "" : "&fid=" + fid;
        String url = RequestHelper.getBaseUrl() + "/api/series/stat?sid=" + (StringUtils.isEmpty(sid) ? "" : Uri.encode(sid))
                + "&pid=" + (StringUtils.isEmpty(pid) ? "" : Uri.encode(pid)) + "&src=" + (StringUtils.isEmpty(src) ? "" : Uri.encode(src))
                + "&level=" + level + "&success=" + success
                + errnoPara + acPara + fidPara;
        
        Log.d("dev", "seriesStat url:" + url);
        ApiStringRequest req = new ApiStringRequest(url,
                new StatResponseListener(), new StatErrorListener());
        RequestQueue requestQueue = RequestHelper.getRequestQueue();
        if (null != requestQueue) {
            requestQueue.add(req);
        }
    }

}
