/*
 * Gson model of the file info reply: data holds a FileData, whose item is the Item with the file
 * name, extension and image URL. Item.fileIsImage decides whether the file is an image by
 * comparing its extension with the fixed IMAGE_EXTENSIONS list.
 */
package com.torvalin.cvs_communication.socket.models.response.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Reply to TMSGETFINFO: {"data":{"item":{"FileName","FileExt","ImgUrl"}}}. */
public class TmsGetFileInfoResponse {
    /**
     * Entries are lowercase and have no dot; fileIsImage brings the extension into this form
     * before the lookup.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    @Expose
    @SerializedName("data")
    private FileData data;

    public FileData getData() {
        return data;
    }

    public static class FileData {
        @Expose
        @SerializedName("item")
        private Item item;

        public Item getItem() {
            return item;
        }
    }

    public static class Item {
        @Expose
        @SerializedName("FileName")
        private String fileName;
        @Expose
        @SerializedName("FileExt")
        private String fileExt;
        /** Path of the file relative to the server URL, with a query string. */
        @Expose
        @SerializedName("ImgUrl")
        private String imgUrl;

        public String getFileName() { return fileName; }
        public String getFileExt() { return fileExt; }
        public String getImgUrl() { return imgUrl; }

        /**
         * Removes every dot and lowercases with Locale.ROOT, so ".PNG" becomes "png" and matches.
         * A null extension returns false, and so does an extension not in the list, such as "pdf".
         */
        public boolean fileIsImage() {
            return fileExt != null && IMAGE_EXTENSIONS.contains(fileExt.replace(".", "").toLowerCase(Locale.ROOT));
        }
    }
}
