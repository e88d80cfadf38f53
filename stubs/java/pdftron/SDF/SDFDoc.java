// Stand-in for PDFTron's pdftron.SDF.SDFDoc: the low-level side of a PDFDoc, here the PDFBox
// document that images are embedded into.
package pdftron.SDF;

import org.apache.pdfbox.pdmodel.PDDocument;

public class SDFDoc {
    public final PDDocument pd;

    public SDFDoc(PDDocument pd) {
        this.pd = pd;
    }
}
