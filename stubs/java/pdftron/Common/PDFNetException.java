// Stand-in for PDFTron's pdftron.Common.PDFNetException (the PDF SDK is served by no registry):
// the checked exception of every document call; here it wraps the PDFBox failure underneath.
package pdftron.Common;

public class PDFNetException extends Exception {
    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(Throwable cause) {
        super(cause);
    }
}
