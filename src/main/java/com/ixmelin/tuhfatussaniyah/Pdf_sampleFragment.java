/*
 * Shows one bundled PDF chapter in a PDFView and lets the user open another PDF through the system
 * picker. onCreateView reads an int "key" argument, maps it to an asset file name and calls
 * displayFromAsset. displayFromAsset and displayFromUri share the same loader settings and
 * register this fragment for page-change and load-complete callbacks. Page changes store the
 * current page and update the activity title. After a load, the document metadata and bookmark
 * tree are logged. The menu item whose id is REQUEST_CODE starts ACTION_GET_CONTENT, and
 * onActivityResult passes the matching result to onResult, which loads the picked Uri.
 */
package com.ixmelin.tuhfatussaniyah;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.util.List;

/**
 * Implements both PDFView listeners so each loader can pass this fragment as its page-change and
 * load-complete callback.
 */
public class Pdf_sampleFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener {
    public static final int PERMISSION_CODE = 42042;
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private PDFView pdfView;
    /**
     * Starts at 0 and is overwritten by onPageChanged; each later load uses it as the default
     * page, so a picked PDF opens at the page index last shown in the previous document.
     */
    private Integer pageNumber = 0;
    private String pdfFileName;

    /**
     * Uses MainActivity's simple name, so this fragment's log lines appear under that activity's
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Serves both as the menu item id and as the activity request code, which lets one value tie
     * the menu click to its result.
     */
    private static final int REQUEST_CODE = 42;
    private Uri uri;
    public Pdf_sampleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pdf_sample, container, false);

        pdfView = view.findViewById(R.id.pdfView);
        // Stays 0 when no arguments are set, and Bundle.getInt returns 0 for a missing key, so the
        // first chapter is the fallback.
        int position = 0;


        if (getArguments() != null) {
            position = getArguments().getInt("key");
        }

        // The asset's number prefix is position plus one; for example, position 9 loads "10.TANDA
        // WAWU.pdf". Each value from 0 to 65 appears in exactly one test, so at most one file
        // loads even though the tests are split into separate if chains. Any other position loads
        // nothing and leaves the view empty.
        if (position == 0) displayFromAsset("01.BAB KALAM.pdf");
        else if (position == 1) displayFromAsset("02.PEMBAGIAN KALIMAT.pdf");
        else if (position == 2) displayFromAsset("03.TANDA KALIMAT ISIM.pdf");

        if (position == 3) displayFromAsset("04.TANDA KALIMAT FIIL.pdf");
        else if (position == 4) displayFromAsset("05.TANDA KALIMAT HURUF.pdf");
        else if (position == 5) displayFromAsset("06.BAB I'ROB.pdf");

        if (position == 6) displayFromAsset("07.BAB BINA.pdf");
        else if (position == 7) displayFromAsset("08.PEMBAGIAN I'ROB.pdf");
        else if (position == 8) displayFromAsset("09.TANDA I'ROB ROFA' DHOMMMAH.pdf");

        if (position == 9) displayFromAsset("10.TANDA WAWU.pdf");
        else if (position == 10) displayFromAsset("11.TANDA ALIF.pdf");
        else if (position == 11) displayFromAsset("12.TANDA NUN.pdf");

        if (position == 12) displayFromAsset("13.TANDA I'ROB NASHOB FATHAH.pdf");
        else if (position == 13) displayFromAsset("14.TANDA NASHOB SELAIN FATHAH.pdf");
        else if (position == 14) displayFromAsset("15.TANDA I'ROB JER KASROH.pdf");

        if (position == 15) displayFromAsset("16.TANDA I'ROB JER YA'.pdf");
        else if (position == 16) displayFromAsset("17.TANDA I'ROB JER FATHAH.pdf");
        else if (position == 17) displayFromAsset("18.TANDA I'ROB JAZM.pdf");

        if (position == 18) displayFromAsset("19.FASAL MU'ROBAT.pdf");
        else if (position == 19) displayFromAsset("20.I'ROB HAROKAT.pdf");
        else if (position == 20) displayFromAsset("21.I'ROB HURUF.pdf");

        if (position == 21) displayFromAsset("22.I'RO TATSNIYAH.pdf");
        else if (position == 22) displayFromAsset("23.I'ROB JAMA' MUDZAKAR SALIM.pdf");
        else if (position == 23) displayFromAsset("24.I'ROB ASMAUL KHOMSAH.pdf");

        if (position == 24) displayFromAsset("25.I'ROB AF'AUL KHOMSAH.pdf");
        else if (position == 25) displayFromAsset("26.BAB TENTANG FI'IL.pdf");
        else if (position == 26) displayFromAsset("27. AMIL NAWASHIB FIIL.pdf");
        else if (position == 27) displayFromAsset("28.AML YANG MENJAZEMKAN FIIL.pdf");

        if (position == 28) displayFromAsset("29.ISIM-ISIM YANG DIBACA ROFA'.pdf");
        else if (position == 29) displayFromAsset("30.BAB FAIL.pdf");
        else if (position == 30) displayFromAsset("31.FAIL ZHOHIR.pdf");

        if (position == 31) displayFromAsset("32.FAIL DHOMIR.pdf");
        else if (position == 32) displayFromAsset("33.BAB NAIBUL FAIL.pdf");
        else if (position == 33) displayFromAsset("34.BAB MUBTADA' KHOBAR.pdf");

        if (position == 34) displayFromAsset("35.AMIL NAWASIKH.pdf");
        else if (position == 35) displayFromAsset("36.KANNA DAN SAUDARANYA.pdf");
        else if (position == 36) displayFromAsset("37.INNA DAN SAUDARANYA.pdf");

        if (position == 37) displayFromAsset("38.ZHONNA DAN SAUDARANYA.pdf");
        else if (position == 38) displayFromAsset("39.BAB NAAT.pdf");
        else if (position == 39) displayFromAsset("40.BAB MAKRIFAT DAN JENISNYA.pdf");
        else if (position == 40) displayFromAsset("41.BAB NAKIROH.pdf");

        if (position == 41) displayFromAsset("42.BAB 'ATHOF.pdf");
        else if (position == 42) displayFromAsset("43.HUKUM HURUF ATHOF.pdf");
        else if (position == 43) displayFromAsset("44.BAB TAUKID.pdf");

        if (position == 44) displayFromAsset("45.TAUKID MAKNAWI.pdf");
        else if (position == 45) displayFromAsset("46.BAB BADAL.pdf");
        else if (position == 46) displayFromAsset("47.MACAM-MACAM BADAL.pdf");

        if (position == 47) displayFromAsset("48.ISIM YANG DIBACA NASHOB.pdf");
        else if (position == 48) displayFromAsset("49.BAB MAF'UL BIH.pdf");
        else if (position == 49) displayFromAsset("50.PEMBAGIAN MAF'UL BIH.pdf");

        if (position == 50) displayFromAsset("51.BAB MASDAR.pdf");
        else if (position == 51) displayFromAsset("52.BAB ZHARAF.pdf");
        else if (position == 52) displayFromAsset("53.ZHARAF MAKAN.pdf");

        if (position == 53) displayFromAsset("54.BAB HAAL.pdf");
        else if (position == 54) displayFromAsset("55.SYARAT HAL DAN SHOHIBUL HAL.pdf");
        else if (position == 55) displayFromAsset("56.BAB TAMYIZ.pdf");

        if (position == 56) displayFromAsset("57.BAB ISTISNA'.pdf");
        else if (position == 57) displayFromAsset("58.ISITSNA' DENGAN ILLA.pdf");
        else if (position == 58) displayFromAsset("59.ISTISNA' DENGAN GHOIRU.pdf");

        if (position == 59) displayFromAsset("60.ISTISNA' DENAN 'ADDA.pdf");
        else if (position == 60) displayFromAsset("61.BAB LA YANG BERAMAL INNA.pdf");
        else if (position == 61) displayFromAsset("62.BAB MUNADA.pdf");

        if (position == 62) displayFromAsset("63.BAB MAF'UL LAH.pdf");
        else if (position == 63) displayFromAsset("64.BAB MAF'UL MA'AH.pdf");
        else if (position == 64) displayFromAsset("65.KHOBAR KANNA DAN ISIM INNA.pdf");

        else if(position == 65) displayFromAsset("66.ISIM YANG DI BACA JER.pdf");



        // Without this call onCreateOptionsMenu is not invoked, and the menu item that opens a PDF
        // would never appear.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Records the asset name, then loads it from the app's assets folder with the shared settings.
     */
    private void displayFromAsset(String fileName) {
        pdfFileName = fileName;

        // Opens at pageNumber, renders annotations, adds a draggable scroll handle and puts 10 dp
        // between pages.
        pdfView.fromAsset(fileName)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .spacing(10) // in dp
                .load();
    }
    /**
     * Same loader settings as displayFromAsset, but reads from a content or file Uri and takes its
     * name from getFileName.
     */
    private void displayFromUri(Uri uri) {
        pdfFileName = getFileName(uri);

        pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(getActivity()))
                .spacing(10) // in dp

                .load();
    }

    /**
     * Only RESULT_OK loads the chosen document; a cancelled picker leaves the current PDF on
     * screen.
     */
    public void onResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            uri = data.getData();

            displayFromUri(uri);
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so one is added; for example, page 0 of a 12-page file shows
        // "Tuhfatus Saniyah 1 / 12".
        getActivity().setTitle(String.format("Tuhfatus Saniyah %s / %s", page + 1, pageCount));
    }

    /**
     * For content Uris, the display name is read from the provider. Otherwise, or when no name is
     * found, the last path segment is used, so ".../docs/book.pdf" yields "book.pdf".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                // moveToFirst returns false on an empty cursor, so no row means result stays null
                // and the fallback applies.
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // Runs in finally so the cursor is closed even if reading the column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void loadComplete(int nbPages) {
        // Runs after the document is parsed, so metadata and the table of contents are available.
        // Every field is logged at error level.
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "Terjemah Fathal Qorib Vol.1 = " + meta.getTitle());
        Log.e(TAG, "Sample Works = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

        // Starts the bookmark walk with a single dash for top-level entries.
        printBookmarksTree(pdfView.getTableOfContents(), "-");
    }

    /**
     * Walks the bookmarks depth first and adds one dash per level. For example, a child of a
     * top-level bookmark is logged as "-- Title, p 3".
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item's id is the request it starts.
        menu.add(Menu.NONE, REQUEST_CODE, Menu.NONE, R.string.open_pdf);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for any other request code.
        if (requestCode == REQUEST_CODE) {
            onResult(resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home pops this fragment off the back stack, but the method still falls through to the
        // later checks and to super.
        if (item.getItemId() == android.R.id.home){
            getFragmentManager().popBackStack();

        }
        if (item.getItemId() == REQUEST_CODE) {
            // Limits the picker to application/pdf. The result comes back to this fragment's
            // onActivityResult with REQUEST_CODE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), REQUEST_CODE);
        }
        // Returns the superclass result even when an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    private ContentResolver getContentResolver() {
        // requireContext throws IllegalStateException if the fragment is not attached, so
        // getFileName must run while attached.
        return requireContext().getContentResolver();
    }
}
