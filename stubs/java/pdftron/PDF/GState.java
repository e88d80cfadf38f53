// Stand-in for PDFTron's pdftron.PDF.GState: the colours an Element is written with (null = keep
// the colour already in effect on the page). Colour spaces are always DeviceRGB here.
package pdftron.PDF;

public class GState {
    ColorPt fill, stroke;

    public void setFillColorSpace(ColorSpace space) {
    }

    public void setStrokeColorSpace(ColorSpace space) {
    }

    public void setFillColor(ColorPt color) {
        fill = color;
    }

    public void setStrokeColor(ColorPt color) {
        stroke = color;
    }
}
