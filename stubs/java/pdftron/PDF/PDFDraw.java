// Stand-in for PDFTron's pdftron.PDF.PDFDraw: renders a page with PDFBox and writes it as an image
// in the format its file name ends with (jpg, png).
package pdftron.PDF;

import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pdftron.Common.PDFNetException;

public class PDFDraw {
    public PDFDraw() throws PDFNetException {
    }

    public void export(Page page, String path) throws PDFNetException {
        // The page is rendered from a copy in a document of its own, so it need not be in one yet.
        PDFDoc single = new PDFDoc();
        try {
            single.copyIn(0, page.pd, new PDFCloneUtility(single.pd));
            BufferedImage image = new PDFRenderer(single.pd).renderImage(0, 1f, ImageType.RGB);
            String format = path.substring(path.lastIndexOf('.') + 1);
            if (!ImageIO.write(image, format, new File(path))) throw new PDFNetException("no writer for " + format);
        } catch (PDFNetException e) {
            throw e;
        } catch (Exception e) {
            throw new PDFNetException(e);
        } finally {
            single.close();
        }
    }
}
