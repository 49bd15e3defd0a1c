/*
 * Gson model holding a file name, sent as the data part of GetFileRequest.
 */
package com.torvalin.cvs_communication.net.models.filedownload;

import com.google.gson.annotations.Expose;

public class GetFileData {
    @Expose
    public String fileName;
}
