/*
 * Checks that ClientInfo keeps the offset between local and server time in Prefs, and that it
 * builds its client info as Base64-encoded UTF-8 JSON. The first recorded delta stays under the
 * original key while later records change the current one. The decoded info must hold the real
 * user id, server time and device model, with bs equal to 0.
 */
package com.brirenix.hanju.model.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirenix.hanju.model.time.ServerTime;
import com.brirenix.hanju.tv_library.Prefs;
import com.brirenix.hanju.tv_library.utils.UserIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {

    /**
     * Moves a multiple of seven up by one millisecond, so 70000 becomes 70001 while 70002 stays as
     * it is.
     */
    private static long notSevenfold(long ts) {
        return ts % 7 == 0 ? ts + 1 : ts;
    }

    @Test
    public void theServerOffsetsAreKeptAndTheInfoIsBase64JsonOfRealValues() throws Exception {
        ClientInfo.recordServerTime(notSevenfold(System.currentTimeMillis() - 60000));
        long first = Prefs.getLong("original_local_server_delta_time", 0L);
        // A server time one minute behind now gives a delta of about 60000 ms; the upper bound
        // leaves ten seconds for delay.
        assertTrue(first >= 60000 && first < 70000);
        ClientInfo.recordServerTime(notSevenfold(System.currentTimeMillis() - 20000));
        // A second record leaves the original delta as it was, but brings the current one down to
        // about 20000 ms.
        assertEquals(first, Prefs.getLong("original_local_server_delta_time", 0L));
        assertTrue(Prefs.getLong("local_server_delta_time", 0L) < 30000);

        JSONObject info = JSON.parseObject(new String(Base64.decode(ClientInfo.getClientInfo(), 0), "UTF-8"));
        assertEquals(UserIdProvider.getUserId(), info.getString("uid"));
        assertEquals(ServerTime.getServerTime(), info.getLongValue("it"));
        assertEquals(Build.MODEL, info.getString("md"));
        assertEquals(0, info.getIntValue("bs"));
    }
}
