/*
 * Sends a request with an optional JSON text body and decodes the reply with a single static Gson
 * instance into the class passed in. Volley calls getHeaders and getBody while sending and
 * parseNetworkResponse on its worker thread, then deliverResponse hands the object to the
 * listener. GsonStringRequest reuses the headers, body and clazz but replaces the parsing.
 */
package com.torvalin.cvs_communication.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that posts a JSON body and parses the JSON reply into {@code T} with the shared
 * Gson instance.
 */
public class GsonRequest<T> extends Request<T> {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final String body;
    protected final Class<T> clazz;
    private final HashMap<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, String body, Class<T> clazz, HashMap<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    /** The one Gson of the library: only fields marked {@code @Expose} are read and written. */
    public static Gson getGson() {
        return GSON;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The string is encoded as UTF-8. A null body returns null, so no body bytes are sent.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, falling back to UTF-8 when
            // none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(getGson().fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure here, such as malformed JSON, a type mismatch or an unknown charset,
            // becomes a ParseError that goes to the error listener rather than to the listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener, the decoded reply is dropped.
        if (listener != null) listener.onResponse(response);
    }
}
