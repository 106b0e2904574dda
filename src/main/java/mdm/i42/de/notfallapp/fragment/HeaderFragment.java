/*
 * Builds the header bar, which has a back button and a menu button, and tints the icons of both
 * with the primary colour. The back button reads its tag on each click. With tag 1 it passes the
 * click to the hosting activity's back handling; otherwise it starts MapsActivity. The menu button
 * opens a popup menu. Its settings item starts SettingsActivity. Every other item starts
 * WebViewActivity and passes a title string id and a raw content id as extras, chosen by which
 * item was tapped.
 */
package mdm.i42.de.notfallapp.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;

import mdm.i42.de.notfallapp.MapsActivity;
import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.SettingsActivity;
import mdm.i42.de.notfallapp.WebViewActivity;

public class HeaderFragment extends Fragment {

    private Button headerBack;
    private Button headerBurger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header, container, false);

        headerBack = view.findViewById(R.id.header_back);
        // Index 0 of getCompoundDrawables() is the left drawable, so the layout must give this
        // button a left icon; a null entry there would throw here.
        headerBack.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // equals(1) compares against an Integer 1, so a tag of Integer 1 goes back, while
                // a String tag "1" or any other value opens MapsActivity. A missing tag makes
                // getTag() return null and the call throw.
                if(headerBack.getTag().equals(1)) {
                    Log.d("MDM", "onBackPressed");
                    getActivity().onBackPressed();
                }
                else {
                    Log.d("MDM", "MapsActivity");
                    Intent intent = new Intent(getActivity(), MapsActivity.class);
                    startActivity(intent);
                }
            }
        });

        headerBurger = view.findViewById(R.id.header_burger);
        // Index 2 is the right drawable, so the menu icon must sit on the button's right side.
        headerBurger.getCompoundDrawables()[2].setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        headerBurger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup, anchored to the menu button, is built and inflated on every click,
                // so no menu state carries over between clicks.
                PopupMenu popup = new PopupMenu(getActivity(), headerBurger);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.nav_burger_menu, popup.getMenu());


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.nav_settings) {
                            Intent intent = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(intent);
                            // Settings returns before the WebViewActivity intent is built, so it
                            // never reaches the switch below.
                            return false;
                        }
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // The -1 defaults remain when the item id matches none of the four cases,
                        // and WebViewActivity is then started with -1 for both extras. For
                        // example, tapping the imprint item sends the nav_imprint string id and
                        // the imprint raw id.
                        int title = -1;
                        int content = -1;
                        switch (item.getItemId()) {
                            case R.id.nav_about:
                                title = R.string.nav_about;
                                content  = R.raw.about_us;
                                break;
                            case R.id.nav_legal:
                                title = R.string.nav_legal;
                                content  = R.raw.legal;
                                break;
                            case R.id.nav_terms_of_use:
                                title = R.string.nav_terms_of_use;
                                content  = R.raw.terms_of_use;
                                break;
                            case R.id.nav_imprint:
                                title = R.string.nav_imprint;
                                content  = R.raw.imprint;
                                break;
                        }
                        intent.putExtra("EXTRA_TITLE_RESOURCE_ID", title);
                        intent.putExtra("EXTRA_CONTENT_RESOURCE_ID", content);
                        startActivity(intent);
                        return false;
                    }
                });
                popup.show();
            }
        });

        return view;
    }
}
