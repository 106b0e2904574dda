/*
 * Helpers that let tests reach views without ids by their place in the view tree, read the
 * resource a view's background came from, and read the title or message of the latest alert
 * dialog.
 */
package mdm.i42.de.notfallapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAlertDialog;

/** Views without ids (layout onClick buttons), backgrounds and the latest dialog. */
final class TestViews {

    static String dialogText(boolean title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A true flag picks the title and false the message of the dialog Robolectric recorded
        // last.
        return (title ? shadowOf(dialog).getTitle() : shadowOf(dialog).getMessage()).toString();
    }

    /** Child i of v's parent, e.g. the info button next to an action button. */
    static View sibling(View v, int i) {
        return ((ViewGroup) v.getParent()).getChildAt(i);
    }

    /** Button i of a screen that is one list of buttons. */
    static View button(Activity activity, int i) {
        // Goes from the activity's content frame to its first child, the inflated layout root, and
        // then takes that root's child i, so the root itself must be the list of buttons.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
    }

    static int drawableRes(View v) {
        // Robolectric's drawable shadow keeps the resource id the background was loaded from, so a
        // test can compare it with an R.drawable constant.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
