package com.brirenix.hanju.model.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 
 * @Description: 历史请求出错回调
 */
final class HistoryErrorListener implements Response.ErrorListener {

	/* (non-Javadoc)
	 * @see Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
        
	}

}
