// Stand-in for PDFTron's pdftron.PDF.PageIterator: a position (one-based page number) in a PDFDoc.
package pdftron.PDF;

public class PageIterator {
    final int pageNumber;

    PageIterator(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
