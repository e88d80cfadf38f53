/*
 * Backs the page strip: each PDFPage becomes a row with its folio or title and a thumbnail, and
 * the listener is told the one-based page of a tapped row. select marks one position and rebinds
 * every row, so only that row shows as selected. Thumbnails are made lazily while a row binds, on
 * the thread RecyclerView binds on, and are cached beside the page file, so later binds only
 * decode the image.
 */
package com.garrotor.android.core.view;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotor.android.core.R;
import com.garrotor.android.core.adapter.GalleryAdapter;
import com.garrotor.android.core.model.PDFPage;

import java.io.File;
import java.util.ArrayList;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFDraw;

/**
 * One thumbnail per page of the issue (a picture of the page and its folio, or the title of the
 * generated closing page); the selected page is highlighted and a tap reports that page.
 */
public class PdfThumbnailAdapter extends RecyclerView.Adapter<PdfThumbnailAdapter.Holder> {

    /**
     * Declares nothing of its own, so any implementation can be handed to the constructor as a
     * StoryFilter.
     */
    public interface OnPdfPageSelectedListener extends GalleryAdapter.StoryFilter {
    }

    private final AMPDFView pdfView;
    private final AMPDFGallery gallery;
    private final ArrayList<PDFPage> pages;
    /**
     * thumbnail reads indexes 1 and 0, so the array must hold at least two entries.
     */
    private final String[] passwords;
    private final GalleryAdapter.StoryFilter listener;
    /**
     * -1 matches no position, so no row is highlighted until select is called.
     */
    private int selected = -1;

    PdfThumbnailAdapter(AMPDFView pdfView, AMPDFGallery gallery, ArrayList<PDFPage> pages, String[] passwords,
                        GalleryAdapter.StoryFilter listener) {
        this.pdfView = pdfView;
        this.gallery = gallery;
        this.pages = pages;
        this.passwords = passwords;
        this.listener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView folio;

        Holder(View item) {
            super(item);
            image = (ImageView) item.findViewById(R.id.img_preview_left);
            folio = (TextView) item.findViewById(R.id.tv_preview_filio_number);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_gallery, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not when the holder is made, because holders are
            // reused for other pages; NO_POSITION means the item is gone or its data is changing.
            int position = holder.getAdapterPosition();
            // Positions are zero-based and pages one-based: the third thumbnail, position 2,
            // reports page 3.
            if (position != RecyclerView.NO_POSITION && listener != null)
                listener.onPdfPageSelected(pdfView, gallery, position + 1);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PDFPage page = pages.get(position);
        // A page without a folio shows its title instead.
        holder.folio.setText(page.getFolio() != null ? page.getFolio() : page.getTitle());
        holder.itemView.setSelected(position == selected);
        String thumb = thumbnail(page);
        // A null path, or an image file that is missing or unreadable, leaves the row blank until
        // it is bound again.
        holder.image.setImageBitmap(thumb == null ? null : BitmapFactory.decodeFile(thumb));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    void select(int position) {
        selected = position;
        // Every row is rebound so that both the old and the new highlight update; this also reruns
        // the thumbnail check for those rows.
        notifyDataSetChanged();
    }

    /**
     * The picture of a page: the generated closing page is an image already; a page PDF is drawn
     * once into "<its path>.jpg" when its file is there.
     */
    private String thumbnail(PDFPage page) {
        String path = page.getDestinationUrl();
        // A page that already is an image, or has no file path, needs no drawing.
        if (path == null || path.endsWith(".jpg")) return path;
        File thumb = new File(path + ".jpg");
        // Draws only when no cached image exists and the page file is already on disk; for a page
        // not yet there, the .jpg path is returned without a file behind it.
        if (!thumb.exists() && new File(path).exists()) {
            try {
                PDFDoc doc = new PDFDoc(path);
                // initStdSecurityHandler returns false when the password does not open the file,
                // so passwords[0] is tried only after passwords[1] fails.
                if (!doc.initStdSecurityHandler(passwords[1])) {
                    doc.initStdSecurityHandler(passwords[0]);
                }
                // Renders the document's first page (the library counts pages from 1) to the .jpg
                // path.
                new PDFDraw().export(doc.getPage(1), thumb.getPath());
                doc.close();
            } catch (PDFNetException e) {
                // On failure no file is written, so the next bind tries to draw again.
                Log.w("PdfThumbnailAdapter", "no thumbnail for " + path + ": " + e);
            }
        }
        // The path is returned even when nothing was written; decodeFile then gives null.
        return thumb.getPath();
    }
}
