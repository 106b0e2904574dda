/*
 * Shows every file of one archive subfolder as a swipeable page, with a circle indicator below the
 * pager. The subfolder name comes from the same intent extra ArchivActivity sends. The absolute
 * paths of the folder's files are collected first, handed to ArchivGalleryAdapter, and the
 * indicator is attached only after the pager has its adapter.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;

import mdm.i42.de.notfallapp.adapter.ArchivGalleryAdapter;
import mdm.i42.de.notfallapp.indicator.CirclePageIndicator;
import mdm.i42.de.notfallapp.util.Helper;

public class ArchivGalleryActivity extends Activity {

    private ViewPager mViewPager;
    private PagerAdapter mPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archiv_gallery);

        Button headerBack = findViewById(R.id.header_back);
        // Tag 1 on the back button, set the same way ArchivActivity sets it for an existing
        // folder.
        headerBack.setTag(1);

        /* Daten */
        String archivSubfolder = "";
        Bundle b = getIntent().getExtras();
        if (b != null) {

            if (b.containsKey("extra_archiv_folder")) {
                archivSubfolder = b.getString("extra_archiv_folder", "");
            }
        }

        File file = Helper.getArchivSubfolder(Helper.getArchivFolder(ArchivGalleryActivity.this), archivSubfolder);

        ArrayList<String> imageFiles = new ArrayList<String>();
        // One page per entry, in the order listFiles returns them.
        for (File f: file.listFiles()) {

            imageFiles.add(f.getAbsolutePath());
        }

        /* Pager */
        mViewPager = findViewById(R.id.archivGalleryPager);
        mPageAdapter = new ArchivGalleryAdapter(ArchivGalleryActivity.this, imageFiles);

        /* Bilder einlesen */
        for (int i = 0; i < imageFiles.size(); i++) {
            // instantiateItem is called once for every index against the pager before the adapter
            // is set on it.
            mPageAdapter.instantiateItem(mViewPager, i);
        }

        // The pager adapter, which provides the pages to the view pager widget.
        mViewPager.setAdapter(mPageAdapter);

        /* Page Inicator */
        CirclePageIndicator circleIndicator = findViewById(R.id.archivGalleryIndicator);
        // The indicator is bound after setAdapter, so it sees the pager's adapter.
        circleIndicator.setViewPager(mViewPager);

    } // onCreate()

} // class ArchivGalleryActivity
