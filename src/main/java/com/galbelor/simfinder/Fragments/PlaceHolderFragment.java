/*
 * Builds a scrolling white column that holds one image per page of a PDF read from the app's
 * assets. All pages are rendered to bitmaps inside onCreateView, before the view is returned. The
 * PDF is loaded, rendered and closed within that single call, so no document state stays on the
 * fragment.
 */
package com.galbelor.simfinder.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;

/**
 * Shows the PDF that the argument "name" names in assets, page by page.
 */
public class PlaceHolderFragment extends Fragment {

    /**
     * The view tree is made in code: a ScrollView wraps a vertical LinearLayout, and each rendered
     * page is added to that layout in page order. A failed load or render leaves only the pages
     * already added, which is an empty white screen if the file could not be opened.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        // Opaque and clickable, so the screen beneath stays hidden and untouched.
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setClickable(true);
        LinearLayout pages = new LinearLayout(getActivity());
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);

        // Called before PDDocument.load, as this Android port of PDFBox needs its resource loader
        // set up before any document is read.
        PDFBoxResourceLoader.init(getActivity().getApplicationContext());
        try {
            // The fragment needs an argument bundle with a "name" entry, which is opened as a path
            // relative to the assets folder.
            PDDocument doc = PDDocument.load(getActivity().getAssets().open(getArguments().getString("name")));
            PDFRenderer renderer = new PDFRenderer(doc);
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                ImageView page = new ImageView(getActivity());
                // Keeps each page's aspect ratio when the ImageView fits the column width.
                page.setAdjustViewBounds(true);
                // Scale 2 renders at twice 72 DPI, so a 612 by 792 point page becomes a 1224 by
                // 1584 pixel bitmap.
                page.setImageBitmap(renderer.renderImage(i, 2));
                pages.addView(page);
            }
            // Closed only after the loop, because the renderer reads from the open document for
            // each page.
            doc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scroll;
    }
}
