// Stand-in for PDFTron's pdftron.PDF.Image: an image file embedded in a document (PDFBox
// PDImageXObject).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import pdftron.Common.PDFNetException;
import pdftron.SDF.SDFDoc;

public class Image {
    final PDImageXObject pd;

    private Image(PDImageXObject pd) {
        this.pd = pd;
    }

    public static Image create(SDFDoc doc, String path) throws PDFNetException {
        try {
            return new Image(PDImageXObject.createFromFile(path, doc.pd));
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    public int getImageWidth() {
        return pd.getWidth();
    }

    public int getImageHeight() {
        return pd.getHeight();
    }
}
