/*
 * Shows a list of image files as swipeable pager pages, one page per stored path. Each page
 * decodes its file into an image view and carries a delete button. The button asks for
 * confirmation, then deletes the file, drops its path from the shared list, removes the page and
 * refreshes the pager. Because getItemPosition reports every page as gone, each refresh rebuilds
 * all pages from the current list. When the last image is deleted, ArchivActivity is started.
 */
package mdm.i42.de.notfallapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import mdm.i42.de.notfallapp.ArchivActivity;
import mdm.i42.de.notfallapp.R;

/**
 * Arbeitet die Items die im {@link ViewPager} angezeigt werden.
 */
public class ArchivGalleryAdapter extends PagerAdapter {
    /**
     * Used to inflate pages, build the confirmation dialog, read strings and start ArchivActivity.
     */
    private Context mContext;
    /**
     * Holds the most recently built page view, overwritten on every instantiateItem call.
     */
    private View mView;
    /**
     * Holds the file of the most recently built page only.
     */
    private File mPhotoFile;

    /**
     * Liste mit Pfade zu Dateinen
     */
    private ArrayList<String> mImageStrings;


    /**
     * Keeps the caller's list itself, not a copy, so removals made by the delete handler also
     * change the caller's list.
     */
    public ArchivGalleryAdapter(Context context, ArrayList<String> imageStrings) {
        this.mContext = context;
        this.mImageStrings = imageStrings;
    }


    @Override
    public int getCount() {
        // One page per path; this shrinks by one after each confirmed delete.
        return mImageStrings.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a page belongs to a
        // key only when they are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        mView = layoutInflater.inflate(R.layout.item_archiv_gallery, container, false);
        // This page's own view, for its delete button; mView moves on to the next page made.
        final View pageView = mView;

        // position indexes directly into the path list.
        mPhotoFile = new File(mImageStrings.get(position));

        ImageView imageView = mView.findViewById(R.id.item_archiv_gallery_image);

        // If the file cannot be opened, the stream stays null and only the stack trace is printed.
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(mPhotoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        imageView.setImageBitmap(
                BitmapFactory.decodeStream(fileInputStream)
        );
        try {
            // The null check skips closing when opening failed; the stream is closed only after
            // decoding has read it.
            if (fileInputStream != null) fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Button deleteFileButton = mView.findViewById(R.id.item_archiv_gallery_button);

        // Appended: the pager places pages by position itself, and may hold fewer children.
        container.addView(mView);

        deleteFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.archiv_file_delete_title))
                        .setMessage(mContext.getResources().
                                getString(R.string.archiv_file_delete_msg))
                        .setPositiveButton(mContext.getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The file is deleted first and then its path is removed,
                                        // so getCount already reflects the deletion when the pager
                                        // is refreshed below.
                                        new File(mImageStrings.get(position)).delete();
                                        mImageStrings.remove(position);
                                        destroyItem(container, position, pageView);
                                        notifyDataSetChanged();
                                        // With no images left, the archive activity is opened
                                        // again instead of leaving an empty pager.
                                        if (getCount() == 0) {
                                            Intent goToArchivActivity = new Intent(mContext, ArchivActivity.class);
                                            mContext.startActivity(goToArchivActivity);
                                        }
                                    }
                                })
                        .setNegativeButton(mContext.getResources()
                                .getString(R.string.cancel), null)
                        .show();
            }
        });
        return mView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop every page and rebuild it from the current
        // list. For example, deleting index 1 of 3 paths leaves 2 pages, built again from the
        // paths that now sit at indexes 0 and 1.
        return POSITION_NONE;
    }
}
