/*
 * Volley request that hands the reply body to the listener as raw bytes, unparsed, sending
 * caller-supplied headers when given.
 */
package com.torvalin.cvs_communication.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/** Volley request whose result is the raw reply body. */
public class DataRequest extends Request<byte[]> {

    private final HashMap<String, String> headers;
    private final Response.Listener<byte[]> listener;

    public DataRequest(int method, String url, HashMap<String, String> headers,
                       Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When no header map is given, Volley's default headers are used.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Nothing is parsed, so every reply that reaches here succeeds. Its cache headers still
        // feed Volley's cache.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // With no listener, the reply is dropped without notice.
        if (listener != null) listener.onResponse(response);
    }
}
