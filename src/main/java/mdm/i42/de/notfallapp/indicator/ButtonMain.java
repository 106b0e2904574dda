/*
 * A Button that gives every instance the regular font, the standard text size, a white label, a
 * state-dependent background and HTML-interpreted text. The two-argument constructor used for XML
 * inflation can also switch to the call background.
 */
package mdm.i42.de.notfallapp.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import mdm.i42.de.notfallapp.R;

public class ButtonMain extends android.widget.Button {

    public ButtonMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // Reads attribute index 0 of the ButtonMain styleable, defaulting to false. Only this
        // constructor reads it, so the other two always keep the standard background.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonMain);
        Boolean isCall = ta.getBoolean(0, false);
        ta.recycle();

        // This runs after init(), so the call background replaces the standard one that init()
        // set.
        if(isCall)
            this.setBackground(getResources().getDrawable(R.drawable.button_call_statecolor));
    }

    public ButtonMain(Context context) {
        super(context);
        init();
    }

    public ButtonMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/OpenSans-Regular.ttf");
        this.setTypeface(tf);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fontTextSize));

        // Because init() runs after the superclass constructor, this background and the text
        // colour below override any values given in XML.
        this.setBackground(getResources().getDrawable(R.drawable.button_statecolor));
        this.setTextColor(getResources().getColor(R.color.colorWhite));
        this.setClickable(true);

        // interpret the button text as HTML
        this.setText(Html.fromHtml(this.getText().toString()));
    }
}
