/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): the GET string request
 * that the app sends to its API server and to the script-built URLs, written from the app's callers.
 */
package com.baoyun.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

public class ApiStringRequest extends StringRequest {

    public ApiStringRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        setShouldCache(false);
    }

    /** The API answers UTF-8, also where it names no charset. */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, Charset.forName("UTF-8")),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
