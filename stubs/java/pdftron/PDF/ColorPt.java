// Stand-in for PDFTron's pdftron.PDF.ColorPt: a colour with components from 0 to 1.
package pdftron.PDF;

public class ColorPt {
    final float c0, c1, c2;

    public ColorPt(double c0, double c1, double c2) {
        this.c0 = (float) c0;
        this.c1 = (float) c1;
        this.c2 = (float) c2;
    }
}
