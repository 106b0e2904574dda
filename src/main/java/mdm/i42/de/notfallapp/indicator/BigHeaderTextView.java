/*
 * A TextView that, whichever of its three constructors is used, sets the Hind SemiBold font from
 * the app's assets and the big header text size after the superclass has applied any XML
 * attributes.
 */
package mdm.i42.de.notfallapp.indicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import mdm.i42.de.notfallapp.R;

public class BigHeaderTextView extends TextView {

    public BigHeaderTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BigHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public BigHeaderTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/Hind-SemiBold.ttf");
        setTypeface(tf);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time, as the default SP unit would do.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontBigHeaderSize));
    }

}
