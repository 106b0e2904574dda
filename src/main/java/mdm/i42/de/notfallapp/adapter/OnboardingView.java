/*
 * Builds one onboarding page view from a map of strings. The page index, given as "current/total",
 * decides which widgets show. The image is hidden on the first page. On the last page either a PIN
 * field appears, or the activation text with a button and progress bar appears, depending on
 * Global.CONFIG_ONBOARDING_WITH_PIN_INPUT.
 */
package mdm.i42.de.notfallapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.util.Global;

public class OnboardingView {

    public static View getView(Context context, ViewGroup root, Map<String, String> item) {

        // The index must look like "current/total", zero-based for current. For example, "2/3"
        // gives currentPage 2 and numberOfPages 3, so this is the last page. A missing slash or
        // non-numeric part makes this throw.
        String[] index = item.get("item_onboarding_pageindex").split("/");
        int currentPage = Integer.parseInt(index[0]);
        int numberOfPages = Integer.parseInt(index[1]);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = layoutInflater.inflate(R.layout.item_onboarding, root, false);

        ViewGroup onboardingImageView = convertView.findViewById(R.id.onboardingImageView);
        // The image is visible by default; only page 0 hides it below.
        onboardingImageView.setVisibility(View.VISIBLE);

        ((TextView) convertView.findViewById(R.id.onboardingHeader)).setText(item.get("item_onboarding_header"));

        TextView onboardingText = convertView.findViewById(R.id.onboardingText);
        onboardingText.setText(item.get("item_onboarding_text"));

        EditText onboardingEditText = convertView.findViewById(R.id.onboardingEditText);
        // The PIN field, button and progress bar start hidden; only the last-page checks below
        // show them again.
        onboardingEditText.setVisibility(View.GONE);

        Button onboardingButton = convertView.findViewById(R.id.onboardingButton);
        onboardingButton.setVisibility(View.GONE);

        ProgressBar progressBar = convertView.findViewById(R.id.onboardingProgressBar);
        progressBar.setVisibility(View.GONE);

        // For a single-page deck ("0/1"), page 0 is also the last page. The else-if is then
        // skipped, but the separate check below still shows the activation widgets when PIN input
        // is off.
        if (currentPage == 0) {
            onboardingImageView.setVisibility(View.GONE);
        } else if (currentPage == (numberOfPages - 1) && Global.CONFIG_ONBOARDING_WITH_PIN_INPUT) {
            onboardingEditText.setVisibility(View.VISIBLE);
        }

        if (currentPage == (numberOfPages - 1) && !Global.CONFIG_ONBOARDING_WITH_PIN_INPUT) {
            // This text replaces the text taken from the item.
            onboardingText.setText(context.getResources().getString(R.string.item_onboarding_activation_text));
            onboardingButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
