package com.ixmelin.tuhfatussaniyah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ListView list;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
    }

    /** Idles the main looper until the PDFView has loaded, for two seconds at most. */
    private PDFView loaded() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        for (int i = 0; i < 200 && pdfView.getPageCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return pdfView;
    }

    private PDFView open(int position) throws InterruptedException {
        ShadowLog.clear();
        list.performItemClick(null, position, position);
        return loaded();
    }

    private String loggedTitle() {
        return ShadowLog.getLogsForTag("MainActivity").get(0).msg;
    }

    @Test
    public void startsWithTheTitleAndTheChapters() {
        assertEquals("Tuhfatus Saniyah", activity.getTitle());
        assertEquals(66, list.getCount());
        assertEquals("01.BAB KALAM", list.getItemAtPosition(0));
        assertEquals("66.ISIM YANG DI BACA JER", list.getItemAtPosition(65));
    }

    @Test
    public void eachTappedChapterOpensItsOwnFile() throws InterruptedException {
        for (int position = 0; position < 66; position++) {
            PDFView pdfView = open(position);
            assertEquals(1, pdfView.getPageCount());
            assertEquals("Tuhfatus Saniyah ", activity.getTitle());
            assertEquals("Terjemah Fathal Qorib Vol.1 = " + list.getItemAtPosition(position), loggedTitle());
            assertEquals(0, pdfView.getTableOfContents().size());
            activity.onBackPressed();
        }
    }

    @Test
    public void upArrowShowsTheListAgain() throws InterruptedException {
        open(0);
        assertEquals(View.GONE, list.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void fragmentLoadsNothingOutOfRangeAndChapterOneWithoutArguments() throws InterruptedException {
        assertEquals(0, open(66).getPageCount());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new Pdf_sampleFragment()).commitNow();
        assertEquals(1, loaded().getPageCount());
        assertEquals("Terjemah Fathal Qorib Vol.1 = 01.BAB KALAM", loggedTitle());
    }
}
