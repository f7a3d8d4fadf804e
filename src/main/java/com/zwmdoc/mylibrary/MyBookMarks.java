package com.zwmdoc.mylibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.opensagres.poi.xwpf.converter.xhtml.Base64EmbedImgManager;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;

import org.apache.poi.util.IOUtils;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Fills a docx's bookmarks with values and a signature picture, and converts it to HTML.
 */
public class MyBookMarks {
    private static final String W = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    /**
     * Writes the bookmark values into the docx file itself; the picture goes in only with the HTML.
     */
    public static void changeDocxBookmarks(Bitmap bitmap, File file, Context context, Map<String, String> bookMarks)
            throws IOException {
        XWPFDocument document;
        try (InputStream in = new FileInputStream(file)) {
            document = new XWPFDocument(in);
        }
        fillBookmarks(document, bookMarks);
        try (OutputStream out = new FileOutputStream(file)) {
            document.write(out);
        }
    }

    public static String replaceBookmarksToHtml(File file, Context context, Map<String, String> bookMarks,
                                                InputStream image, int width, int height, String signName) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return replaceBookmarksToHtmlin(in, context, bookMarks, image, width, height, signName);
        }
    }

    /**
     * Fills the bookmarks, puts the PNG image (when not null) at the bookmark signName as a picture of
     * width x height pixels (its own size when both are -1), and writes the document as HTML with the
     * picture embedded. Returns the HTML file's path.
     */
    public static String replaceBookmarksToHtmlin(InputStream docx, Context context, Map<String, String> bookMarks,
                                                  InputStream image, int width, int height, String signName) throws Exception {
        XWPFDocument document = new XWPFDocument(docx);
        fillBookmarks(document, bookMarks);
        // POI's paragraph and run objects are stale after the XML edits, so the picture goes into a fresh copy.
        document = reopen(document);
        if (image != null) {
            addPicture(document, IOUtils.toByteArray(image), width, height, signName);
            document = reopen(document);
        }
        File html = new File(context.getFilesDir(), "preview.html");
        try (OutputStream out = new FileOutputStream(html)) {
            XHTMLConverter.getInstance().convert(document, out,
                    XHTMLOptions.create().setImageManager(new Base64EmbedImgManager()));
        }
        return html.getAbsolutePath();
    }

    /**
     * Each bookmark named in bookMarks gets its value as its text: the runs up to the bookmarkEnd with
     * the same id give way to one run holding the value.
     */
    private static void fillBookmarks(XWPFDocument document, Map<String, String> bookMarks) {
        String path = "declare namespace w='" + W + "' .//w:bookmarkStart";
        for (XmlObject found : document.getDocument().getBody().selectPath(path)) {
            Element start = (Element) found.getDomNode();
            String value = bookMarks.get(start.getAttributeNS(W, "name"));
            if (value == null) {
                continue;
            }
            String id = start.getAttributeNS(W, "id");
            Node next = start.getNextSibling();
            while (next != null && !("bookmarkEnd".equals(next.getLocalName())
                    && id.equals(((Element) next).getAttributeNS(W, "id")))) {
                Node after = next.getNextSibling();
                if ("r".equals(next.getLocalName())) {
                    start.getParentNode().removeChild(next);
                }
                next = after;
            }
            Element run = start.getOwnerDocument().createElementNS(W, "w:r");
            Element text = start.getOwnerDocument().createElementNS(W, "w:t");
            text.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
            text.appendChild(start.getOwnerDocument().createTextNode(value));
            run.appendChild(text);
            start.getParentNode().insertBefore(run, start.getNextSibling());
        }
    }

    private static void addPicture(XWPFDocument document, byte[] png, int width, int height, String signName)
            throws Exception {
        if (width == -1 && height == -1) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            for (CTBookmark bookmark : paragraph.getCTP().getBookmarkStartList()) {
                if (bookmark.getName().equals(signName)) {
                    XWPFRun run = paragraph.createRun();
                    run.addPicture(new ByteArrayInputStream(png), Document.PICTURE_TYPE_PNG, "signature.png",
                            width * Units.EMU_PER_PIXEL, height * Units.EMU_PER_PIXEL);
                    Node start = bookmark.getDomNode();
                    start.getParentNode().insertBefore(run.getCTR().getDomNode(), start.getNextSibling());
                    return;
                }
            }
        }
    }

    private static XWPFDocument reopen(XWPFDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.write(out);
        return new XWPFDocument(new ByteArrayInputStream(out.toByteArray()));
    }
}
