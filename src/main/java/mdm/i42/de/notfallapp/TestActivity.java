/*
 * Shows a test screen where one button sends a JSON registration request and four images run
 * animations. On each click the device's Android ID and a fixed key go into a JSON object under
 * property names taken from string resources. Ion posts that object, and the reply or the error is
 * only written to the log. The animations start once in onCreate, and each is loaded from its own
 * animation resource.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class TestActivity extends Activity {
    /**
     * Set to the activity in onCreate so that the anonymous click listener and the Ion call can
     * use it as their context.
     */
    Context mContext;

    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image5;
    ImageView image7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        mContext = this;

        final Button button = findViewById(R.id.buttonTest);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code here executes on main thread after user presses button
                String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.e("MDM","click: " + android_id);

                // The JSON property names come from string resources, so renaming a request key
                // means changing those resources, not this code.
                JsonObject json = new JsonObject();
                json.addProperty(getResources().getString(R.string.request_device), android_id);
                String hash = "1234";
                json.addProperty(getResources().getString(R.string.request_registerKey), hash);

                // Ion sends the request off the main thread and calls onCompleted when it
                // finishes; the result changes nothing on the screen.
                Ion.with(mContext)
                        .load("https://webapp.example:3000/api/register.json")
                        .setJsonObjectBody(json)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {
                                Log.e("MDM","fertig");
                                // String.valueOf turns a null result into the text "null" instead
                                // of throwing; a failure is logged with its exception.
                                Log.e("MDM", String.valueOf(result), e);

                            }
                        });

            }
        });

        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image5 = findViewById(R.id.image5);
        image7 = findViewById(R.id.image7);

        // Each animation is loaded with the application context and starts at once. The Animation
        // objects are not kept, so nothing later can stop or restart them.
        Animation alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha);
        image2.startAnimation(alpha);

        Animation rotateAndScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_and_scale);
        image3.startAnimation(rotateAndScale);

        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
        image5.startAnimation(slide);

        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        image7.startAnimation(rotate);

    }

}
