// Stand-in for PDFTron's pdftron.PDF.ElementWriter: appends Elements to a page's content stream
// through PDFBox's PDPageContentStream.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

import pdftron.Common.PDFNetException;

public class ElementWriter {
    private PDPageContentStream out;

    public void begin(Page page) throws PDFNetException {
        try {
            out = new PDPageContentStream(page.doc.pd, page.pd, PDPageContentStream.AppendMode.APPEND, true);
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    public void writePlacedElement(Element e) throws PDFNetException {
        writeElement(e);
    }

    /**
     * Only the fill and stroke colours of the element's GState are written here, whereas PDFTron
     * writes the element's full graphics state; the colour stays in effect on the page for the
     * elements written after it.
     */
    public void writeElement(Element e) throws PDFNetException {
        try {
            GState gs = e.getGState();
            if (gs.fill != null) out.setNonStrokingColor(gs.fill.c0, gs.fill.c1, gs.fill.c2);
            if (gs.stroke != null) out.setStrokingColor(gs.stroke.c0, gs.stroke.c1, gs.stroke.c2);
            switch (e.type) {
                case Element.RECT:
                    out.addRect((float) e.x, (float) e.y, (float) e.w, (float) e.h);
                    if (e.fill && e.stroke) out.fillAndStroke();
                    else if (e.fill) out.fill();
                    else if (e.stroke) out.stroke();
                    break;
                case Element.IMAGE:
                    out.drawImage(e.image.pd, (float) e.x, (float) e.y, (float) e.w, (float) e.h);
                    break;
                case Element.TEXT_BEGIN:
                    out.beginText();
                    break;
                case Element.TEXT_RUN:
                    out.setFont(e.font.pd, (float) e.fontSize);
                    double[] m = e.textMatrix;
                    if (m != null) {
                        out.setTextMatrix(new Matrix((float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4], (float) m[5]));
                    }
                    out.showText(e.text);
                    break;
                default:
                    out.endText();
            }
        } catch (Exception ex) {
            throw new PDFNetException(ex);
        }
    }

    public void end() throws PDFNetException {
        try {
            out.close();
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }
}
