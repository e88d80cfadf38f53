// Stand-in for PDFTron's pdftron.PDF.Element: one piece of page content made by ElementBuilder
// (a rectangle path, a placed image, or the begin, run and end of a text object) that
// ElementWriter writes to a page.
package pdftron.PDF;

import pdftron.Common.PDFNetException;

public class Element {
    static final int RECT = 0, IMAGE = 1, TEXT_BEGIN = 2, TEXT_RUN = 3, TEXT_END = 4;

    final int type;
    double x, y, w, h;
    Image image;
    Font font;
    double fontSize;
    String text;
    double[] textMatrix;
    boolean fill, stroke;
    private final GState gState = new GState();

    Element(int type) {
        this.type = type;
    }

    public void setPathFill(boolean fill) {
        this.fill = fill;
    }

    public void setPathStroke(boolean stroke) {
        this.stroke = stroke;
    }

    /** Clipping paths are not written by this stand-in; the only caller turns clipping off. */
    public void setPathClip(boolean clip) {
    }

    public GState getGState() {
        return gState;
    }

    public void setTextMatrix(double a, double b, double c, double d, double h, double v) {
        textMatrix = new double[]{a, b, c, d, h, v};
    }

    /** Width of a text run in text space: the font's advance for the text at the run's font size. */
    public double getTextLength() throws PDFNetException {
        try {
            return font.pd.getStringWidth(text) / 1000 * fontSize;
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }
}
