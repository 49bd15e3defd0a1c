package com.torvalin.cvs_communication.net.models.fileupload;

import com.android.volley.Header;

/** Result of an upload, taken from the reply headers "fID" and "FileName". */
public class FileUploadResponse {
    private final Header fID;
    private final Header fileName;

    public FileUploadResponse(String fID, String fileName) {
        this.fID = new Header("fID", fID);
        this.fileName = new Header("FileName", fileName);
    }

    public Header getfID() {
        return fID;
    }

    public Header getFileName() {
        return fileName;
    }
}
