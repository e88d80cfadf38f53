// Stand-in for PDFTron's pdftron.PDF.PDFViewCtrl (the PDF SDK is served by no registry): a plain
// View that keeps the document, the current page (one-based), the page count and the presentation
// mode, and reports each settled page change as onPageChange(old, cur, 1). It draws the current
// page, rendered by PDFBox and fitted to the view; it has no zoom and keeps only that one rendering.
// A single tap goes to the ToolManager and a horizontal fling turns a page (a spread in mode 5).
package pdftron.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;

import pdftron.Common.PDFNetException;

public class PDFViewCtrl extends View {

    public interface PageChangeListener {
        void onPageChange(int old_page, int cur_page, int state);
    }

    public interface ToolManager {
        boolean onSingleTapConfirmed(MotionEvent e);
    }

    private PDFDoc doc;
    private int currentPage;
    private int presentationMode = 1;
    private PageChangeListener pageChangeListener;
    private ToolManager toolManager;
    private final GestureDetector gestures;
    /** The current page rendered for the view's size; null until it is drawn again. */
    private Bitmap shown;

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return toolManager != null && toolManager.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int step = presentationMode == 5 ? 2 : 1;
                int page = currentPage + (vx < 0 ? step : -step);
                return setCurrentPage(Math.max(1, Math.min(getPageCount(), page)));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown == null && currentPage > 0 && getWidth() > 0 && getHeight() > 0) {
            try {
                doc.lock();
                try {
                    PDRectangle box = doc.pd.getPage(currentPage - 1).getCropBox();
                    float scale = Math.min(getWidth() / box.getWidth(), getHeight() / box.getHeight());
                    BufferedImage image = new PDFRenderer(doc.pd).renderImage(currentPage - 1, scale, ImageType.RGB);
                    int w = image.getWidth(), h = image.getHeight();
                    shown = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
                } finally {
                    doc.unlock();
                }
            } catch (Exception e) {
                // a closed document: nothing is drawn this time
            }
        }
        if (shown != null) {
            canvas.drawBitmap(shown, (getWidth() - shown.getWidth()) / 2f, (getHeight() - shown.getHeight()) / 2f, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        redraw();
    }

    private void redraw() {
        shown = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public PDFDoc getDoc() {
        return doc;
    }

    /** Shows the document from page 1. */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        this.doc = doc;
        currentPage = 0;
        setCurrentPage(1);
    }

    public void closeDoc() {
        doc = null;
        currentPage = 0;
        redraw();
    }

    public int getPageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFNetException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Goes to a page of the document; false when there is no such page or it is already shown. */
    public boolean setCurrentPage(int page) {
        if (page < 1 || page > getPageCount() || page == currentPage) return false;
        int old = currentPage;
        currentPage = page;
        redraw();
        if (pageChangeListener != null) pageChangeListener.onPageChange(old, page, 1);
        return true;
    }

    /** 1 = single page, 5 = facing pages with the cover alone. */
    public void setPagePresentationMode(int mode) {
        presentationMode = mode;
        invalidate();
    }

    /** The page count may have changed (pages merged in). */
    public void updatePageLayout() {
        redraw();
    }

    public void destroy() {
        closeDoc();
    }

    // Rendering settings of the SDK; this stand-in renders only the page on screen, so they have
    // nothing to set.
    public void setRenderedContentCacheSize(long megabytes) {
    }

    public void setCaching(boolean enabled) {
    }

    public void setupThumbnails(boolean useEmbedded, boolean generateAtRuntime, boolean useDiskCache,
                                int maxSideLength, long maxAbsoluteCacheSizeMB, double maxPercentageCacheSize) {
    }

    public void setHighlightFields(boolean highlight) {
    }

    public void setZoomLimits(int refZoom, double min, double max) {
    }

    public void setPageSpacing(int horizColSpace, int vertColSpace, int horizPad, int vertPad) {
    }

    public void setDrawAnnotations(boolean draw) {
    }

    public void setBuiltInPageSlidingSpeed(int speed, int delay) {
    }

    public void setProgressiveRendering(boolean progressive, int initialDelay, int interval) {
    }

    public void setRightToLeftLanguage(boolean rightToLeft) {
    }

    public void purgeMemory() {
    }
}
