// Stand-in for PDFTron's pdftron.PDF.PDFDoc (the PDF SDK is served by no registry): a PDF document
// kept as an Apache PDFBox PDDocument. A file with a user password stays closed until
// initStdSecurityHandler gets the right one; pages inserted from another document are deep copies,
// so that document may be closed afterwards. lock() keeps other threads (PDFViewCtrl drawing the
// document) out while a thread changes it.
package pdftron.PDF;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFCloneUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

import pdftron.Common.PDFNetException;
import pdftron.SDF.SDFDoc;

public class PDFDoc {
    private final File file;
    private final ReentrantLock lock = new ReentrantLock();
    PDDocument pd;

    public PDFDoc() throws PDFNetException {
        file = null;
        pd = new PDDocument();
    }

    public PDFDoc(String path) throws PDFNetException {
        file = new File(path);
        try {
            pd = PDDocument.load(file);
        } catch (InvalidPasswordException e) {
            // opened by initStdSecurityHandler
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    /** Opens a password-protected file with this user password; true when the document is open. */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (pd != null) return true;
        try {
            pd = PDDocument.load(file, password);
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    private PDDocument pd() throws PDFNetException {
        if (pd == null) throw new PDFNetException("no password opened " + file);
        return pd;
    }

    public void lock() throws PDFNetException {
        lock.lock();
    }

    public void unlock() throws PDFNetException {
        lock.unlock();
    }

    public int getPageCount() throws PDFNetException {
        return pd().getNumberOfPages();
    }

    public Page getPage(int pageNumber) throws PDFNetException {
        try {
            return new Page(this, pd().getPage(pageNumber - 1));
        } catch (IndexOutOfBoundsException e) {
            throw new PDFNetException(e);
        }
    }

    public PageIterator getPageIterator(int pageNumber) {
        return new PageIterator(pageNumber);
    }

    public void pageRemove(PageIterator at) throws PDFNetException {
        try {
            pd().removePage(at.pageNumber - 1);
        } catch (IndexOutOfBoundsException e) {
            throw new PDFNetException(e);
        }
    }

    /** A new page of this document that is not yet in its page sequence. */
    public Page pageCreate(Rect box) {
        return new Page(this, new PDPage(new PDRectangle((float) box.x1, (float) box.y1,
                (float) (box.x2 - box.x1), (float) (box.y2 - box.y1))));
    }

    public void pagePushFront(Page page) throws PDFNetException {
        if (pd().getNumberOfPages() == 0) pd.addPage(page.pd);
        else pd.getPages().insertBefore(page.pd, pd.getPage(0));
    }

    public void pagePushBack(Page page) throws PDFNetException {
        pd().addPage(page.pd);
    }

    /** Copies pages startPage..endPage of src in before page insertBefore (at the end when past it). */
    public void insertPages(int insertBefore, PDFDoc src, int startPage, int endPage, int flag, Object progress)
            throws PDFNetException {
        PDFCloneUtility cloner = new PDFCloneUtility(pd());
        for (int n = startPage; n <= endPage; n++) {
            copyIn(insertBefore - 1 + n - startPage, src.pd().getPage(n - 1), cloner);
        }
    }

    void copyIn(int index, PDPage page, PDFCloneUtility cloner) throws PDFNetException {
        try {
            COSDictionary dict = new COSDictionary();
            dict.addAll(page.getCOSObject());
            // The copy leaves the source's page tree behind and takes along what it inherits from it.
            dict.removeItem(COSName.PARENT);
            dict.setItem(COSName.MEDIA_BOX, page.getMediaBox());
            dict.setItem(COSName.RESOURCES, page.getResources());
            PDPage copy = new PDPage((COSDictionary) cloner.cloneForNewDocument(dict));
            if (index < pd.getNumberOfPages()) pd.getPages().insertBefore(copy, pd.getPage(index));
            else pd.addPage(copy);
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    public void save(String path, long flags, Object progress) throws PDFNetException {
        PDDocument doc = pd();
        try {
            doc.save(path);
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }

    public SDFDoc getSDFDoc() throws PDFNetException {
        return new SDFDoc(pd());
    }

    public void close() throws PDFNetException {
        try {
            if (pd != null) pd.close();
        } catch (Exception e) {
            throw new PDFNetException(e);
        }
    }
}
