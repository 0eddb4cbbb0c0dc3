/*
 * Runs MainActivity under Robolectric with the bundled chapter PDFs and checks the list, the
 * opening of every chapter, the way back, and picking another document through the fragment's
 * menu. Loading a PDF finishes later, so each check first goes through loaded(), which idles the
 * main looper until pages appear. Log checks read ShadowLog entries under the "MainActivity" tag,
 * cleared just before the action they follow. The nested Provider serves a test file through a
 * content: URI, as a document picker would.
 */
package com.ixmelin.tuhfatussaniyah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        // setupActivity takes the activity through create, start and resume, so onCreate has
        // already filled the list.
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
    }

    /** Idles the main looper until the PDFView has loaded, for two seconds at most. */
    private PDFView loaded() throws InterruptedException {
        // The first idle runs the pending fragment transaction, so the PDFView exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        // 200 rounds of 10 ms make the two seconds. The loop stops as soon as any page is counted,
        // and a document that never loads comes back with a count of 0 after the full wait instead
        // of failing here.
        for (int i = 0; i < 200 && pdfView.getPageCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return pdfView;
    }

    private PDFView open(int position) throws InterruptedException {
        // Clearing first makes loggedTitle read the first line logged for this chapter, not one
        // left from an earlier open.
        ShadowLog.clear();
        // No row view is passed, and the position doubles as the id.
        list.performItemClick(null, position, position);
        return loaded();
    }

    private String loggedTitle() {
        return ShadowLog.getLogsForTag("MainActivity").get(0).msg;
    }

    @Test
    public void startsWithTheTitleAndTheChapters() {
        assertEquals("Tuhfatus Saniyah", activity.getTitle());
        // 66 chapters, with the "01." name sorted first and the "66." name last.
        assertEquals(66, list.getCount());
        assertEquals("01.BAB KALAM", list.getItemAtPosition(0));
        assertEquals("66.ISIM YANG DI BACA JER", list.getItemAtPosition(65));
    }

    @Test
    public void eachTappedChapterOpensItsOwnFile() throws InterruptedException {
        for (int position = 0; position < 66; position++) {
            PDFView pdfView = open(position);
            assertEquals(1, pdfView.getPageCount());
            // The title ends with the current page, counted from 1, over the page count.
            assertEquals("Tuhfatus Saniyah 1 / 1", activity.getTitle());
            assertEquals("Terjemah Fathal Qorib Vol.1 = " + list.getItemAtPosition(position), loggedTitle());
            assertEquals(0, pdfView.getTableOfContents().size());
            // Back pops the chapter off the back stack, so the next pass opens its chapter from
            // the list again.
            activity.onBackPressed();
        }
    }

    @Test
    public void upArrowShowsTheListAgain() throws InterruptedException {
        open(0);
        assertEquals(View.GONE, list.getVisibility());
        // android.R.id.home is the up arrow, and the idle lets the back-stack change it causes run
        // before the checks.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void fragmentLoadsNothingOutOfRangeAndChapterOneWithoutArguments() throws InterruptedException {
        // Position 66 is one past the last chapter, so loaded() waits out its two seconds and the
        // view still has no pages.
        assertEquals(0, open(66).getPageCount());
        // A fragment with no arguments at all, committed at once, shows the first chapter.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new Pdf_sampleFragment()).commitNow();
        assertEquals(1, loaded().getPageCount());
        assertEquals("Terjemah Fathal Qorib Vol.1 = 01.BAB KALAM", loggedTitle());
    }

    /** Chooses the fragment's menu item and answers the request it starts. */
    private PDFView pick(int resultCode, Uri uri) throws InterruptedException {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The fragment's first menu item is "Buka PDF", and choosing it must start a GET_CONTENT
        // request for PDFs.
        assertEquals("Buka PDF", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("application/pdf", request.intent.getType());
        // The log is cleared after the request but before the result, so only what the result
        // triggers is kept.
        ShadowLog.clear();
        // The answer carries the URI as the intent's data. With RESULT_CANCELED and a null URI, it
        // checks that nothing new loads.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(uri));
        return loaded();
    }

    @Test
    public void pickedDocumentShowsAndStartsAtTheLastPageViewed() throws InterruptedException {
        // Three pages; its outline has "Bab 1" on page 0 with the child "Bab 1.1" on page 2.
        File file = new File("src/test/resources/book.pdf").getAbsoluteFile();
        // Registers Provider under the authority "books", so the content URI below reaches it.
        Robolectric.setupContentProvider(Provider.class, "books");
        open(0);
        Pdf_sampleFragment fragment = (Pdf_sampleFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The absolute path follows the authority, so Provider.openFile can open the same file by
        // its path.
        Uri uri = Uri.parse("content://books" + file.getPath());
        PDFView pdfView = pick(Activity.RESULT_OK, uri);
        assertEquals(3, pdfView.getPageCount());
        // For the content URI the name is the provider's display name, "Buku.pdf", not the file's
        // own name. For the file URI at the end it is the file's name.
        assertEquals("Buku.pdf", fragment.getFileName(uri));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("MainActivity");
        assertEquals("Terjemah Fathal Qorib Vol.1 = Kitab", log.get(0).msg);
        // Bookmarks are logged with one dash per outline level and the 0-based page from the
        // outline.
        assertEquals("- Bab 1, p 0", log.get(8).msg);
        assertEquals("-- Bab 1.1, p 2", log.get(9).msg);
        // Jumping to the last page and then picking the same file again checks that it reopens at
        // page index 2.
        pdfView.jumpTo(2);
        assertEquals("Tuhfatus Saniyah 3 / 3", activity.getTitle());
        assertEquals(2, pick(Activity.RESULT_OK, Uri.fromFile(file)).getCurrentPage());
        assertEquals("book.pdf", fragment.getFileName(Uri.fromFile(file)));
    }

    @Test
    public void cancelledPickLeavesTheChapter() throws InterruptedException {
        open(0);
        // A cancelled pick keeps the one-page chapter and logs nothing.
        assertEquals(1, pick(Activity.RESULT_CANCELED, null).getPageCount());
        assertEquals(0, ShadowLog.getLogsForTag("MainActivity").size());
    }

    /** Serves a file by its path under the display name "Buku.pdf". */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored: every query answers with one row
            // holding only the display name.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"Buku.pdf"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI's path is the file path, as the test builds it, and the file is opened
            // read-only.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
