/*
 * Lists the app's bundled PDF chapters and hands a tapped position to a fragment, which shows that
 * chapter in the container. The back stack holds the shown chapter, and every change to it
 * switches the list and the up arrow, so leaving the chapter brings the list back.
 */
package com.ixmelin.tuhfatussaniyah;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table of contents: the bundled PDFs' names, sorted, so position n is the file whose name starts
 * with n + 1. A tapped chapter opens in a Pdf_sampleFragment, in place of the list.
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        FragmentManager.OnBackStackChangedListener {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<String> chapters = new ArrayList<>();
        try {
            for (String name : getAssets().list("")) {
                // Assets without the .pdf ending are skipped, and the four characters of ".pdf"
                // are cut, so "01.BAB KALAM.pdf" is listed as "01.BAB KALAM".
                if (name.endsWith(".pdf")) chapters.add(name.substring(0, name.length() - 4));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Sorting compares strings, so the chapters stay in numeric order only while their number
        // prefixes all have the same width.
        Collections.sort(chapters);
        list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chapters));
        list.setOnItemClickListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Run once by hand so the list and the arrow match the back stack from the start, since
        // the listener reports only later changes.
        onBackStackChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putInt("key", position);
        Pdf_sampleFragment fragment = new Pdf_sampleFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    /** While a chapter is shown, the list hides and the up arrow shows. */
    @Override
    public void onBackStackChanged() {
        boolean reading = getSupportFragmentManager().getBackStackEntryCount() > 0;
        list.setVisibility(reading ? View.GONE : View.VISIBLE);
        getActionBar().setDisplayHomeAsUpEnabled(reading);
    }
}
