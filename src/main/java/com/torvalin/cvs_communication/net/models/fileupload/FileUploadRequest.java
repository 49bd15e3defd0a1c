/*
 * Uploads one local file through Volley as the raw request body and reads the result from the
 * response headers. When sending, Volley asks for getHeaders, which carries the file name and the
 * token from StaticObject.mGUID, and for getBody, which holds the whole file read into memory.
 * When the reply arrives, parseNetworkResponse builds a FileUploadResponse from two response
 * headers. Volley then hands that result to deliverResponse, which forwards it to the listener
 * given at construction.
 */
package com.torvalin.cvs_communication.net.models.fileupload;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.torvalin.cvs_communication.StaticObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FileUploadRequest extends Request<FileUploadResponse> {
    private final static String TAG = "FileUploadRequest";

    private Response.Listener<FileUploadResponse> responseListener;
    private String filePath;

    public FileUploadRequest(int method, String url, String filePath, Response.ErrorListener errorListener, Response.Listener<FileUploadResponse> responseListener) {
        super(method, url, errorListener);
        this.filePath = filePath;
        this.responseListener = responseListener;
    }

    @Override
    protected Response<FileUploadResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers;
            // A header that is absent comes back from the map as null and is passed on as null.
            // Any exception thrown here is wrapped in a ParseError, which goes to the error
            // listener.
            FileUploadResponse responseVal = new FileUploadResponse(headers.get("fID"), headers.get("FileName"));
            return Response.success(responseVal, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(FileUploadResponse response) {
        // Volley reaches this only for a successful parse; failures go to the error listener that
        // was given to the superclass.
        responseListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        byte[] imageBuffer = null;

        // The whole file is read into a single array whose size is the file length at this moment.
        File file = new File(filePath);
        // The buffer is sized from the file length before reading.
        imageBuffer = new byte[(int) file.length()];
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

            bufferedInputStream.read(imageBuffer, 0, imageBuffer.length);
            bufferedInputStream.close();
        } catch (Exception e) {
            Timber.e(e, "file reading failed");
            // A missing or unreadable file fails the request before anything is sent; Volley
            // reports it to the error listener.
            throw new AuthFailureError("file reading failed", e);
        }

        return imageBuffer;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        File file = new File(filePath);
        Map<String, String> headers = new HashMap<>();
        // For a path ending in "/photos/a.jpg" the header value is
        // {"filename":"a.jpg","authToken":"<current mGUID>"}. Only the last path segment is sent.
        headers.put("fw3_UploadData", String.format("{\"filename\":\"%s\",\"authToken\":\"%s\"}", file.getName(), StaticObject.mGUID));
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data";
    }
}
