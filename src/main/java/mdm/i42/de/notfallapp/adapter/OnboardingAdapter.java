/*
 * Supplies ViewPager pages built by OnboardingView from maps of strings, one per item. Each page
 * is cached by position, instantiateItem reuses the cached page, and destroyItem removes nothing.
 * As a result the pager's children grow to one per visited item and are never removed.
 */
package mdm.i42.de.notfallapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Pager adapter with one OnboardingView page per item. Each page is made and added to the pager
 * once and then stays there, so a page's child index in the pager is its position.
 */
public class OnboardingAdapter extends PagerAdapter {

    private Context mContext;
    private List<Map<String, String>> mItems;
    /**
     * Pages never leave this cache, so every visited page stays in memory for the adapter's life.
     */
    private SparseArray<View> mViews = new SparseArray<View>();

    public OnboardingAdapter(Context context, List<Map<String, String>> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A cached page is already a child of the container, so it is returned without adding it
        // again. addView throws for a view that already has a parent.
        View view = mViews.get(position);
        if (view == null) {
            view = OnboardingView.getView(mContext, container, mItems.get(position));
            container.addView(view);
            mViews.put(position, view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is kept in the pager, so the child indices stay in page order.
    }
}
