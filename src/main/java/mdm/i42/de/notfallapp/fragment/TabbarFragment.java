/*
 * Builds the bottom tab bar of five buttons, which the click listeners and changeTabbarIcon share
 * through fields. Each tab click starts that tab's activity, unless the hosting activity's simple
 * class name already matches the guarded class. Before starting, every tab except e-learning marks
 * itself as selected. When the view is created, the tab that belongs to the hosting activity is
 * highlighted. changeTabbarIcon first resets all five backgrounds and then sets one selected
 * background. For that reason all five fields must be assigned before it is called, so the initial
 * highlighting runs only after every findViewById.
 */
package mdm.i42.de.notfallapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mdm.i42.de.notfallapp.ArchivActivity;
import mdm.i42.de.notfallapp.CallActivity;
import mdm.i42.de.notfallapp.CheckInTrackingActivity;
import mdm.i42.de.notfallapp.CheckinActivity;
import mdm.i42.de.notfallapp.ELearningActivity;
import mdm.i42.de.notfallapp.NewsActivity;
import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.TrackingActivity;

public class TabbarFragment extends Fragment {

    private Button tabbarArchiv;
    private Button tabbarCheckin;
    private Button tabbarCall;
    private Button tabbarElearning;
    private Button tabbarNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabbar, container, false);

        tabbarArchiv = view.findViewById(R.id.tabbar_archiv);
        tabbarArchiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard compares simple names only, so a click on the tab of the activity
                // already shown does nothing. A class in another package with the same simple name
                // would also count as a match.
                if(!getActivity().getClass().getSimpleName().equals(ArchivActivity.class.getSimpleName())) {
                    Log.i("MDM", "tabbarArchiv");
                    // The highlight is set in this bar before the new activity starts. The new
                    // activity's own tab bar then highlights itself when it is created.
                    changeTabbarIcon(R.drawable.tabbar_archiv_selected);
                    Intent intent = new Intent(getActivity(), ArchivActivity.class);
                    startActivity(intent);
                }
            }
        });

        tabbarCheckin = view.findViewById(R.id.tabbar_checkin);
        tabbarCheckin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard compares against CheckinActivity, while the intent targets
                // CheckInTrackingActivity. When the host is CheckInTrackingActivity, a click here
                // therefore starts it again.
                if(!getActivity().getClass().getSimpleName().equals(CheckinActivity.class.getSimpleName())) {
                    Log.i("MDM", "tabbarCheckin");
                    changeTabbarIcon(R.drawable.tabbar_checkin_selected);
                    Intent intent = new Intent(getActivity(), CheckInTrackingActivity.class);
                    startActivity(intent);
                }
            }
        });

        tabbarCall = view.findViewById(R.id.tabbar_call);
        tabbarCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!getActivity().getClass().getSimpleName().equals(CallActivity.class.getSimpleName())) {
                    Log.i("MDM", "tabbarCall");
                    changeTabbarIcon(R.drawable.tabbar_call_selected);
                    Intent intent = new Intent(getActivity(), CallActivity.class);
                    startActivity(intent);
                }
            }
        });

        tabbarElearning = view.findViewById(R.id.tabbar_elearning);
        tabbarElearning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This tab changes no icon before starting ELearningActivity.
                if(!getActivity().getClass().getSimpleName().equals(ELearningActivity.class.getSimpleName())) {
                    Log.i("MDM", "tabbarElearning");
                    Intent intent = new Intent(getActivity(), ELearningActivity.class);
                    startActivity(intent);
                }
            }
        });

        tabbarNews = view.findViewById(R.id.tabbar_news);
        tabbarNews.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!getActivity().getClass().getSimpleName().equals(NewsActivity.class.getSimpleName())) {
                    Log.i("MDM", "tabbarNews");
                    changeTabbarIcon(R.drawable.tabbar_news_selected);
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    startActivity(intent);
                }
            }
        });

        // highlight the tab of the hosting activity
        String activityName = getActivity().getClass().getSimpleName();
        // Only these five host activities trigger a highlight. For any other host, including
        // ELearningActivity, changeTabbarIcon is not called and the buttons keep the backgrounds
        // from the layout. A TrackingActivity host passes tabbar_tracking_selected, which
        // changeTabbarIcon places on the e-learning button.
        if (activityName.equals(TrackingActivity.class.getSimpleName())) {
            changeTabbarIcon(R.drawable.tabbar_tracking_selected);
        }
        else if(activityName.equals(CheckinActivity.class.getSimpleName())) {
            changeTabbarIcon(R.drawable.tabbar_checkin_selected);
        }
        else if(activityName.equals(NewsActivity.class.getSimpleName())) {
            changeTabbarIcon(R.drawable.tabbar_news_selected);
        }
        else if(activityName.equals(ArchivActivity.class.getSimpleName())) {
            changeTabbarIcon(R.drawable.tabbar_archiv_selected);
        }
        else if(activityName.equals(CallActivity.class.getSimpleName())) {
            changeTabbarIcon(R.drawable.tabbar_call_selected);
        }

        return view;
    }

    /**
     * Resets all five buttons to their normal backgrounds and then applies the given selected
     * drawable to the matching button. For example, tabbar_news_selected leaves four buttons
     * normal and the news button selected. An id that matches no case leaves all five normal. Each
     * call replaces the previous highlight, so at most one tab is selected at a time.
     */
    private void changeTabbarIcon (int drawable) {
        Drawable archiv = getResources().getDrawable(R.drawable.tabbar_archiv);
        Drawable checkin = getResources().getDrawable(R.drawable.tabbar_checkin);
        Drawable elearning = getResources().getDrawable(R.drawable.tabbar_elearning);
        Drawable news = getResources().getDrawable(R.drawable.tabbar_news);
        Drawable call = getResources().getDrawable(R.drawable.tabbar_call);

        tabbarArchiv.setBackground(archiv);
        tabbarCheckin.setBackground(checkin);
        tabbarElearning.setBackground(elearning);
        tabbarNews.setBackground(news);
        tabbarCall.setBackground(call);

        switch (drawable) {
            // The tracking-selected drawable goes on the e-learning button, not on a separate
            // tracking button.
            case R.drawable.tabbar_tracking_selected:
                tabbarElearning.setBackground(getResources().getDrawable(drawable));
                break;
            case R.drawable.tabbar_checkin_selected:
                tabbarCheckin.setBackground(getResources().getDrawable(drawable));
                break;
            case R.drawable.tabbar_news_selected:
                tabbarNews.setBackground(getResources().getDrawable(drawable));
                break;
            case R.drawable.tabbar_archiv_selected:
                tabbarArchiv.setBackground(getResources().getDrawable(drawable));
                break;
            case R.drawable.tabbar_call_selected:
                tabbarCall.setBackground(getResources().getDrawable(drawable));
                break;
            default:
                break;
        }
    }
}
