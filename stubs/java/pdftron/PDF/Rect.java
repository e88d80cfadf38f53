// Stand-in for PDFTron's pdftron.PDF.Rect: a page box (x1, y1)-(x2, y2) in PDF units.
package pdftron.PDF;

public class Rect {
    final double x1, y1, x2, y2;

    Rect(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
