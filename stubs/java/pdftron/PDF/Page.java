// Stand-in for PDFTron's pdftron.PDF.Page: one PDFBox page together with the document it was made
// in (content written to the page is stored in that document).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page {
    final PDFDoc doc;
    final PDPage pd;

    Page(PDFDoc doc, PDPage pd) {
        this.doc = doc;
        this.pd = pd;
    }

    public double getPageWidth() {
        return pd.getCropBox().getWidth();
    }

    public double getPageHeight() {
        return pd.getCropBox().getHeight();
    }

    public Rect getVisibleContentBox() {
        PDRectangle box = pd.getCropBox();
        return new Rect(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
    }
}
