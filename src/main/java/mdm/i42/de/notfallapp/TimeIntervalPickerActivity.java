/*
 * Lets the user pick one of three tracking intervals from the intervals array, marks the choice
 * with a check image and writes it to the shared Config at once. onResume reads the stored value
 * and replays the matching click handler, so the check mark always matches the stored value. A
 * stored value outside the three choices is replaced by the last one. The click handlers are
 * public and take a View, the form used for click handlers wired from a layout, and onResume also
 * calls them with null.
 */
package mdm.i42.de.notfallapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.i42.mdm.notfallapp.core.util.Config;

import mdm.i42.de.notfallapp.util.AppConfig;

public class TimeIntervalPickerActivity extends AppCompatActivity {

    ImageView firstCheckImageView, secondCheckImageView, thirdCheckImageView;

    /**
     * Order matters: indexes 0, 1 and 2 belong to the first, second and third check image, and the
     * last entry is the fallback used in onResume.
     */
    private static int[] intervals = {5, 30, 60};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_interval_picker);

        initViews();
    }

    private void initViews() {
        firstCheckImageView = findViewById(R.id.settings_time_interval_check_first);
        secondCheckImageView = findViewById(R.id.settings_time_interval_check_second);
        thirdCheckImageView = findViewById(R.id.settings_time_interval_check_third);

        //header
        Button back = findViewById(R.id.header_back);
        back.setTag(1);
        Button burger = findViewById(R.id.header_burger);
        burger.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //remember current choice
        Config config = AppConfig.getInstance(this);
        int pickedInterval = config.getTrackingInterval();
        // Example: a stored 30 matches intervals[1], so only the second check shows and 30 is
        // written back. A stored 0 matches neither of the first two, so 60 is written and the
        // third check shows.
        if (intervals[0] == pickedInterval) {
            onFirstTimeIntervalClick(null);
        } else if (intervals[1] == pickedInterval) {
            onSecondTimeIntervalClick(null);
        } else {
            config.setTrackingInterval(intervals[2]);
            onThirdTimeIntervalClick(null);
        }
    }

    public void onFirstTimeIntervalClick(View view) {
        firstCheckImageView.setVisibility(View.VISIBLE);
        secondCheckImageView.setVisibility(View.GONE);
        thirdCheckImageView.setVisibility(View.GONE);

        setInterval(intervals[0]);
    }

    public void onSecondTimeIntervalClick(View view) {
        firstCheckImageView.setVisibility(View.GONE);
        secondCheckImageView.setVisibility(View.VISIBLE);
        thirdCheckImageView.setVisibility(View.GONE);

        setInterval(intervals[1]);
    }

    public void onThirdTimeIntervalClick(View view) {
        firstCheckImageView.setVisibility(View.GONE);
        secondCheckImageView.setVisibility(View.GONE);
        thirdCheckImageView.setVisibility(View.VISIBLE);

        setInterval(intervals[2]);
    }

    /**
     * Each handler saves right away through this method, so the screen has no separate save step,
     * and leaving it keeps the last pick.
     */
    private void setInterval(int interval) {
        Config config = AppConfig.getInstance(this);
        config.setTrackingInterval(interval);
    }

}
