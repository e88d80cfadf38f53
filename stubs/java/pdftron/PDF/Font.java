// Stand-in for PDFTron's pdftron.PDF.Font: one of the standard 14 fonts, as a PDFBox Type 1 font.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class Font {
    public static final int e_times_roman = 0;
    private static final PDFont[] STANDARD = {PDType1Font.TIMES_ROMAN};

    final PDFont pd;

    private Font(PDFont pd) {
        this.pd = pd;
    }

    public static Font create(PDFDoc doc, int type) {
        return new Font(STANDARD[type]);
    }
}
