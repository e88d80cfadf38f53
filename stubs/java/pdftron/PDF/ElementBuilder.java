// Stand-in for PDFTron's pdftron.PDF.ElementBuilder: makes the Elements ElementWriter writes. Text
// runs take the font and size of the last createTextBegin.
package pdftron.PDF;

public class ElementBuilder {
    private Font font;
    private double fontSize;

    /**
     * Empty in this stub; PDFTron's pathBegin starts a new path, but here createRect alone makes a
     * complete rectangle.
     */
    public void pathBegin() {
    }

    public Element createRect(double x, double y, double w, double h) {
        return box(Element.RECT, x, y, w, h);
    }

    public Element createImage(Image image, double x, double y, double w, double h) {
        Element e = box(Element.IMAGE, x, y, w, h);
        e.image = image;
        return e;
    }

    private static Element box(int type, double x, double y, double w, double h) {
        Element e = new Element(type);
        e.x = x;
        e.y = y;
        e.w = w;
        e.h = h;
        return e;
    }

    public Element createTextBegin(Font font, double fontSize) {
        this.font = font;
        this.fontSize = fontSize;
        return new Element(Element.TEXT_BEGIN);
    }

    public Element createTextRun(String text) {
        Element e = new Element(Element.TEXT_RUN);
        e.font = font;
        e.fontSize = fontSize;
        e.text = text;
        return e;
    }

    public Element createTextEnd() {
        return new Element(Element.TEXT_END);
    }
}
