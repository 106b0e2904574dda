/*
 * A white, rounded Button with upper-case primary-coloured text in the regular font at header
 * size. Its text colour changes while it is being touched.
 */
package mdm.i42.de.notfallapp.indicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import mdm.i42.de.notfallapp.R;

public class ButtonWhite extends android.widget.Button {

    public ButtonWhite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ButtonWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonWhite(Context context) {
        super(context);
        init();
    }

    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf");
        this.setTypeface(tf);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontHeaderSize));

        // All caps changes only how the text is shown; getText() still returns the original
        // casing.
        this.setAllCaps(true);
        this.setClickable(true);
        this.setTextColor(getResources().getColor(R.color.colorPrimary));
        this.setBackground(getResources().getDrawable(R.drawable.button_corner_white));
        // The text turns gray while pressed and returns to the primary colour on release or when
        // the touch is cancelled. Other actions leave the colour as it is.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setTextColor(getResources().getColor(R.color.colorGray));
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setTextColor(getResources().getColor(R.color.colorPrimary));
                        break;
                }
                // Returning false leaves the touch unconsumed, so the button's own pressed-state
                // and click handling still run after the colour change.
                return false;
            }
        });
    }

}
