/*
 * Describes one PDF page and extends AMFile, so the page's remote URL and local path travel with
 * its own fields. The Parcel form writes AMFile's two strings first and then this class's fields,
 * and the private Parcel constructor reads them back in that same order.
 */
package com.garrotor.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One page of an issue's PDF edition. The local path of the downloaded file is the AMFile local
 * path, also read as the destination url; a free page belongs to the preview.
 */
public class PDFPage extends AMFile {

    public static final Parcelable.Creator<PDFPage> CREATOR = new Parcelable.Creator<PDFPage>() {
        @Override
        public PDFPage createFromParcel(Parcel in) {
            return new PDFPage(in);
        }

        @Override
        public PDFPage[] newArray(int size) {
            return new PDFPage[size];
        }
    };

    private String pageId;
    private String pdfUrl;
    /** MD5 hex of the PDF file. */
    private String checksum;
    private boolean free;
    /** Printed page label, e.g. "3" or "ii". */
    private String folio;
    private String pageName;
    private int[] pageNumbers;
    /** One-based page of the issue document. */
    private int pageIndex;
    private String title;

    public PDFPage() {
    }

    /**
     * super(in) must run first because the parent's two strings lead the Parcel.
     */
    private PDFPage(Parcel in) {
        super(in);
        pageId = in.readString();
        pdfUrl = in.readString();
        checksum = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        free = in.readByte() != 0;
        folio = in.readString();
        pageName = in.readString();
        // createIntArray gives null back when a null array was written, so pageNumbers can round
        // trip as null.
        pageNumbers = in.createIntArray();
        pageIndex = in.readInt();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(pageId);
        dest.writeString(pdfUrl);
        dest.writeString(checksum);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(folio);
        dest.writeString(pageName);
        dest.writeIntArray(pageNumbers);
        dest.writeInt(pageIndex);
        dest.writeString(title);
    }

    public String getPageId() {
        return pageId;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    /**
     * Returns the same checksum as getChecksum, under a second name.
     */
    public String getCheckSum() {
        return checksum;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Returns the same flag as isFree.
     */
    public boolean isPreviewPage() {
        return free;
    }

    /**
     * Reads AMFile's local path, so setDestinationUrl and setLocalPath change one and the same
     * value.
     */
    public String getDestinationUrl() {
        return getLocalPath();
    }

    public void setDestinationUrl(String destinationUrl) {
        setLocalPath(destinationUrl);
    }

    public String getFolio() {
        return folio;
    }

    public String getPageName() {
        return pageName;
    }

    public int[] getPageNumbers() {
        return pageNumbers;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
