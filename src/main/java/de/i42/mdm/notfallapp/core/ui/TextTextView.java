/*
 * TextView that in every constructor applies the secondary font from the assets and the normal
 * text size from resources. It differs from TextLargeTextView only in the dimension it reads.
 */
package de.i42.mdm.notfallapp.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.R;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

public class TextTextView extends TextView {

    public TextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs after super, so it overrides a typeface or text size set in XML or in a style. The
     * typeface is loaded anew for every view.
     */
    public void init() {
        // The secondary font is the text font; its file must exist in the assets.
        String font = GlobalConfig.getInstance(getContext()).getSecondaryFont();
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
        // getDimension already returns pixels, so the size is set in PX.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontTextSize));
    }

}
