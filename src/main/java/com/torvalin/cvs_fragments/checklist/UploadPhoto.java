/*
 * Holds a photo's file path and its upload status, and can be written to and read from an Android
 * Parcel. Statuses start as NONE unless a constructor is given one, but the no-argument and Parcel
 * constructors can leave them null. The parcel holds the path and then the status ordinal, with -1
 * marking null.
 */
package com.torvalin.cvs_fragments.checklist;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class UploadPhoto implements Parcelable {
    /**
     * A small holder for one mutable string value.
     */
    public static class fID {
        private String value;

        public fID(String identifier) {
            this.value = identifier;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public enum UploadStatus {
        NONE,
        UPLOADING,
        UPLOADED,
        ERROR
    }
    private String path;
    private UploadStatus uploadStatus;

    public UploadPhoto(String photoPath) {
        this.path = photoPath;
        this.uploadStatus = UploadStatus.NONE;
    }

    public UploadPhoto(String photoPath, UploadStatus uploadStatus) {
        this.path = photoPath;
        this.uploadStatus = uploadStatus;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Gets file name extracted from path.
     *
     * @param includeExtension flag to indicate if extension should be included
     * @return name.extension if includeExtension is true, otherwise name without the extension
     * when the name contains a single dot
     */
    public String getFileName(boolean includeExtension) {
        // A null or empty path returns null before any parsing.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Uri uri = Uri.parse(path);
        String fileName = uri.getLastPathSegment();
        if (!includeExtension) {
            // For example, "/photos/img.jpg" gives the last segment "img.jpg", which splits into
            // two parts and returns "img". A name like "a.b.jpg" splits into three parts and a
            // name like "img" into one, and both are returned unchanged.
            String[] split = fileName.split("\\.");
            if (split.length == 2) {
                fileName = split[0];
            }
        }

        return fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        // The status is stored by ordinal, so reordering the UploadStatus constants would change
        // what earlier parcels read back as.
        dest.writeInt(this.uploadStatus == null ? -1 : this.uploadStatus.ordinal());
    }

    /**
     * Leaves both path and status null.
     */
    public UploadPhoto() {
    }

    protected UploadPhoto(Parcel in) {
        this.path = in.readString();
        // Fields are read in the same order writeToParcel wrote them: path first, then the status
        // ordinal.
        int tmpUploadStatus = in.readInt();
        this.uploadStatus = tmpUploadStatus == -1 ? null : UploadStatus.values()[tmpUploadStatus];
    }

    public static final Creator<UploadPhoto> CREATOR = new Creator<UploadPhoto>() {
        @NonNull
        @Override
        public UploadPhoto createFromParcel(Parcel source) {
            return new UploadPhoto(source);
        }

        @NonNull
        @Override
        public UploadPhoto[] newArray(int size) {
            return new UploadPhoto[size];
        }
    };
}
