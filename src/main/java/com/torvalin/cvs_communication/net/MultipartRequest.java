/*
 * Builds a multipart/form-data POST in memory and returns the reply as text. getBodyContentType
 * and getBody must agree on the per-request boundary: the header announces it and the body
 * separates each part with it. Text fields from params come first, then a single file part read
 * whole from disk, then the closing delimiter. A file that cannot be read fails the request before
 * anything is sent.
 */
package com.torvalin.cvs_communication.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Volley POST of one file and some text fields as multipart/form-data; the result is the reply text. */
public class MultipartRequest extends Request<String> {

    /**
     * A fresh random boundary for each request makes it unlikely that the boundary text appears
     * inside the file or field values. If it did appear there, the server would split the body in
     * the wrong place.
     */
    private final String boundary = "----" + UUID.randomUUID();
    private final String filePartName;
    private final String fileFullPath;
    private final String fileName;
    private final HashMap<String, String> params;
    private final Response.Listener<String> listener;

    public MultipartRequest(String url, String filePartName, String fileFullPath, String fileName, HashMap<String, String> params,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.filePartName = filePartName;
        this.fileFullPath = fileFullPath;
        this.fileName = fileName;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, including the complete file, is held in memory, so a large file costs
        // that much heap.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // With null params, only the file part is written. HashMap gives no fixed order, so
            // the field order can vary between runs.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            // The file part is always labelled application/octet-stream, whatever the file holds.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + filePartName + "\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // A missing or unreadable path throws an IOException here, which is handled by the
            // catch below.
            out.write(Files.readAllBytes(new File(fileFullPath).toPath()));
            // The closing delimiter ends with "--" after the boundary. The CRLF before it
            // separates the file bytes from the delimiter.
            write(out, "\r\n--" + boundary + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so the IOException is wrapped in it with
            // the path added. Volley then reports the request as failed.
            throw new AuthFailureError("cannot read " + fileFullPath, e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        // UTF-8 keeps non-ASCII field names, values and file names consistent with the charset of
        // the rest of the body.
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is decoded with the charset from the Content-Type header, or UTF-8 when none
        // is named.
        String text = new String(response.data, java.nio.charset.Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the reply text is dropped.
        if (listener != null) listener.onResponse(response);
    }
}
