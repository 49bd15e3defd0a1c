package com.torvalin.cvs_communication.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;

/**
 * Volley request that posts a JSON body and hands back the reply as it came: {@code T} is built
 * with its (String data, byte[] dataRaw) constructor from the body as text and as bytes.
 */
public class GsonStringRequest<T> extends GsonRequest<T> {

    public GsonStringRequest(int method, String url, String body, Class<T> clazz, HashMap<String, String> headers,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, body, clazz, headers, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = clazz.getConstructor(String.class, byte[].class).newInstance(data, response.data);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
