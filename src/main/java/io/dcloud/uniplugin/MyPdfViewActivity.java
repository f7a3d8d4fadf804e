/*
 * Loads the PDF bundled as a raw resource, renders each page to a bitmap, and stacks the pages in
 * a vertical layout inside a ScrollView. The work runs on the main thread in onCreate. On an
 * IOException the error is logged and the page list stays empty or partly filled.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Shows the bundled PDF, each page rendered to an image, one under another in a scrolling view.
 */
public class MyPdfViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(pages);
        setContentView(scroll);

        // PDFBox on Android must be given a Context before any document is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        try (PDDocument document = PDDocument.load(getResources().openRawResource(R.raw.sample_pdf))) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                ImageView page = new ImageView(this);
                // Lets each image's height follow its bitmap's aspect ratio.
                page.setAdjustViewBounds(true);
                page.setImageBitmap(renderer.renderImage(i));
                pages.addView(page);
            }
        } catch (IOException e) {
            Log.e("MyPdfViewActivity", "cannot show the PDF", e);
        }
    }
}
