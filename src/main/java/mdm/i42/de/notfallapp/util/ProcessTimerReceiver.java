/*
 * Each received broadcast starts a data fetch by calling getDataJson on a new Api with the
 * receiving context.
 */
package mdm.i42.de.notfallapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProcessTimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Api().getDataJson(context);
    }

}
