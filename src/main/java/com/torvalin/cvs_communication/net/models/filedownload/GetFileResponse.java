package com.torvalin.cvs_communication.net.models.filedownload;

/** The file download reply as it came: as text, and as bytes (the file itself). */
public class GetFileResponse {
    public String data;
    public byte[] dataRaw;

    public GetFileResponse(String data, byte[] dataRaw) {
        this.data = data;
        this.dataRaw = dataRaw;
    }
}
