package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrotor.android.core.files.ResourceStorage;

/**
 * A file the downloader fetches: where it comes from and where it is stored. The downloader fills
 * both while it works; PDFPage and StoryImage carry their own URLs besides.
 */
public class AMFile implements Parcelable {

    private String remoteUrl;
    private String localPath;

    /**
     * Both fields stay null until the downloader sets them.
     */
    public AMFile() {
    }

    public AMFile(String remoteUrl, String localPath) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
    }

    /**
     * Reads remoteUrl, then localPath, the order writeToParcel writes them. Subclasses read their
     * own fields only after this call.
     */
    protected AMFile(Parcel in) {
        remoteUrl = in.readString();
        localPath = in.readString();
    }

    /** The file name the download is stored under: the last segment of the remote URL. */
    public String getName() {
        // Works on remoteUrl, not on any URL a subclass keeps in a field of its own.
        return ResourceStorage.getFileName(remoteUrl);
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteUrl);
        dest.writeString(localPath);
    }
}
