/*
 * Custom view that draws one dot per page. setViewPager attaches it as page-change listener and
 * adapter observer. onMeasure sizes it for the dots plus padding, and onDraw centres the row and
 * highlights the pager's current item. A page selection only redraws, while a data change also
 * remeasures, because the width depends on the page count. Without a pager or adapter the count is
 * 0 and nothing is drawn.
 */
package mdm.i42.de.notfallapp.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import mdm.i42.de.notfallapp.R;

/**
 * One circle per page of a ViewPager, the current page in the primary colour. Page count and
 * current page are read from the pager whenever it draws.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private Paint mPagePaint;
    private Paint mCurrentPagePaint;
    /**
     * Radius and gap in pixels, 4 dp and 8 dp scaled by density, e.g. density 2 gives 8 px and 16
     * px.
     */
    private float mRadius;
    private float mSpacing;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mSpacing = 8 * density;

        mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(getResources().getColor(R.color.colorGray));

        mCurrentPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurrentPagePaint.setStyle(Paint.Style.FILL);
        mCurrentPagePaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Follows the given pager from now on. Call it after the pager's adapter is set, so a change
     * of the adapter's data is followed too.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Of the listener methods below, only onPageSelected acts.
        mViewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null) {
            // Only the adapter present at this call is observed. getPageCount still reads whatever
            // adapter the pager holds when it measures or draws.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // requestLayout because a new page count changes the measured width;
                    // invalidate to redraw.
                    requestLayout();
                    invalidate();
                }
            });
        }
        // Remeasures for the new pager's page count.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Padding plus count diameters plus count-1 gaps, e.g. 3 pages at density 2 with no
        // padding: 3*16 + 2*16 = 80 px. max keeps 0 pages from giving a negative gap, and ceil
        // rounds up so no dot is clipped.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mSpacing);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        // resolveSize uses an exact size from the parent as given and caps the wanted size under
        // an at-most limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Read at draw time, so it matches the pager even when no page event arrived.
        int current = mViewPager.getCurrentItem();

        // The row of circles is centred in the space inside the padding.
        float rowWidth = count * 2 * mRadius + (count - 1) * mSpacing;
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // x is the centre of the first dot, one radius in from the row's left edge, e.g. inner
        // width 100, row 80, no left padding: x = 10 + 8 = 18.
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + innerHeight / 2;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, mRadius, i == current ? mCurrentPagePaint : mPagePaint);
            // From one centre to the next is one diameter plus one gap.
            x += 2 * mRadius + mSpacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the highlight changes, so a redraw without remeasuring is enough.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
