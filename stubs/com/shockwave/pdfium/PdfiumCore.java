/*
 * Stand-in for pdfium-android's PdfiumCore, whose native pdfium cannot load off a device (here,
 * under Robolectric): the members that PDFView calls, done with Apache PDFBox.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each PdfDocument handed out is only a key into the map that holds its loaded PDDocument, so
 * every call looks its document up there, and after closeDocument a later call on that handle
 * finds nothing.
 */
public class PdfiumCore {
    // PDFView opens, draws and closes on different threads: the members are synchronized.
    private final Map<PdfDocument, PDDocument> documents = new HashMap<>();

    /**
     * The context is ignored here, unlike pdfium-android, which reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return add(PDDocument.load(in, password));
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return add(PDDocument.load(data, password));
    }

    private synchronized PdfDocument add(PDDocument document) {
        PdfDocument doc = new PdfDocument();
        documents.put(doc, document);
        return doc;
    }

    public synchronized int getPageCount(PdfDocument doc) {
        return documents.get(doc).getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // No page is opened: the index itself comes back as the handle, whereas pdfium-android
        // opens the page natively and returns a pointer to it.
        return pageIndex;
    }

    /** In points, as shown: a turned page swaps its sides. */
    public synchronized Size getPageSize(PdfDocument doc, int index) {
        PDPage page = documents.get(doc).getPage(index);
        int w = (int) page.getCropBox().getWidth(), h = (int) page.getCropBox().getHeight();
        return page.getRotation() % 180 == 0 ? new Size(w, h) : new Size(h, w);
    }

    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                              int drawSizeX, int drawSizeY, boolean renderAnnot) throws IOException {
        if (!documents.containsKey(doc)) {
            return; // closed while this page waited to be drawn
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.translate(startX, startY);
        g.setBackground(Color.WHITE); // PDFBox clears the page with it
        Size size = getPageSize(doc, pageIndex);
        PDFRenderer renderer = new PDFRenderer(documents.get(doc));
        renderer.setAnnotationsFilter(annotation -> renderAnnot);
        renderer.renderPageToGraphics(pageIndex, g, (float) drawSizeX / size.getWidth(),
                (float) drawSizeY / size.getHeight());
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    public synchronized void closeDocument(PdfDocument doc) throws IOException {
        documents.remove(doc).close();
    }

    public synchronized PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        COSDictionary info = documents.get(doc).getDocumentInformation().getCOSObject();
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = info.getString("Title", "");
        meta.author = info.getString("Author", "");
        meta.subject = info.getString("Subject", "");
        meta.keywords = info.getString("Keywords", "");
        meta.creator = info.getString("Creator", "");
        meta.producer = info.getString("Producer", "");
        meta.creationDate = info.getString("CreationDate", "");
        meta.modDate = info.getString("ModDate", "");
        return meta;
    }

    public synchronized List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) throws IOException {
        List<PdfDocument.Bookmark> tree = new ArrayList<>();
        PDDocument document = documents.get(doc);
        addBookmarks(tree, document.getDocumentCatalog().getDocumentOutline(), document);
        return tree;
    }

    private void addBookmarks(List<PdfDocument.Bookmark> tree, PDOutlineNode node, PDDocument document)
            throws IOException {
        for (PDOutlineItem item : node == null ? new ArrayList<PDOutlineItem>() : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(document);
            bookmark.pageIdx = page == null ? -1 : document.getPages().indexOf(page);
            tree.add(bookmark);
            addBookmarks(bookmark.getChildren(), item, document);
        }
    }

    /** URI links, their bounds in page coordinates, y up. */
    public synchronized List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) throws IOException {
        List<PdfDocument.Link> links = new ArrayList<>();
        for (PDAnnotation link : documents.get(doc).getPage(pageIndex).getAnnotations()) {
            PDRectangle r = link.getRectangle();
            Object action = link instanceof PDAnnotationLink ? ((PDAnnotationLink) link).getAction() : null;
            if (action instanceof PDActionURI) {
                links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(),
                        r.getLowerLeftY()), null, ((PDActionURI) action).getURI()));
            }
        }
        return links;
    }

    public synchronized RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                              int sizeY, int rotate, RectF coords) {
        PDRectangle box = documents.get(doc).getPage(pageIndex).getCropBox();
        float sx = sizeX / box.getWidth(), sy = sizeY / box.getHeight();
        float x = startX - box.getLowerLeftX() * sx, y = startY + box.getUpperRightY() * sy;
        return new RectF(x + coords.left * sx, y - coords.top * sy, x + coords.right * sx, y - coords.bottom * sy);
    }
}
