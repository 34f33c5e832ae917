/*
 * Shows a PDF menu from the app's assets in a PDFView. It opens the asset named in the fragment
 * arguments, or "default.pdf" when none is given. onViewCreated picks the name and calls
 * displayFromAsset. The viewer then reports back: each page change updates the activity title and
 * the remembered page, and load completion logs the document's bookmark tree.
 */
package com.draranor.arabica.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.exception.FileNotFoundException;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.draranor.arabica.R;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

public class OurMenu extends Fragment  implements OnPageChangeListener, OnLoadCompleteListener {


    /**
     * menuURL is opened with fromAsset, so it must name an asset file, not a web address. It is
     * kept in the arguments, so a recreated fragment opens the same file.
     */
    public OurMenu(Activity activity, String menuURL) {
        _menuURL = menuURL;
        _activity = activity;
        Bundle args = new Bundle();
        args.putString("_menuURL", menuURL);
        setArguments(args);
    }

    public OurMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ourmenu_layout, container, false);
    }

    //---------PDF Creation Variables--------------
    PDFView pdfView;
    String pdfFileName;
    /**
     * Used when the arguments hold no name; otherwise onViewCreated overwrites it.
     * displayFromAsset opens this field.
     */
    String menu_file =  "default.pdf";
    /**
     * Zero-based page the viewer opens at. onPageChanged keeps it current, so a view rebuilt in
     * the same fragment instance reopens at the last page viewed.
     */
    Integer pageNumber = 0;
    private static final String TAG = "OurMenu";
    TextView nothingToShowTV;
    String _menuURL;
    Activity _activity;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _activity = getActivity();
        if (getArguments() != null) {
            _menuURL = getArguments().getString("_menuURL");
        }

        nothingToShowTV = view.findViewById(R.id.nothingToShowTV);
        nothingToShowTV.setVisibility(View.GONE);
        pdfView = view.findViewById(R.id.pdfView);
        pdfView.setVisibility(View.VISIBLE);
        if(_menuURL !=null){
            menu_file = _menuURL ;
        }
        displayFromAsset(menu_file);
    }

    private void displayFromAsset(String assetFileName) {
        pdfFileName = assetFileName;

        try {
            // If the library reports FileNotFoundException, the viewer is hidden and the
            // empty-state text is shown in its place.
            pdfView.fromAsset(menu_file)
                    .defaultPage(pageNumber)
                    .enableSwipe(true)

                    .swipeHorizontal(false)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(_activity))
                    .load();
        }catch (FileNotFoundException e){
            e.printStackTrace();
            pdfView.setVisibility(View.GONE);
            nothingToShowTV.setVisibility(View.VISIBLE);
    }


    }



    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so the second of ten pages of "menu.pdf" gives the title "menu.pdf 2
        // / 10".
        _activity.setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }



    @Override
    public void loadComplete(int nbPages) {
        // Only logs the table of contents.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    /**
     * Walks the bookmarks depth first and adds one dash per level, so a top-level entry logs with
     * "-" and its children with "--". The entries are logged at error level.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }



}
