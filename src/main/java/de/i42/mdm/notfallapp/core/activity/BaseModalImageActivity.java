/*
 * Supplies a modal frame with a toolbar, a close button and a search view, and places each
 * subclass layout inside a content container instead of replacing the window content. onCreate
 * installs the frame and finds its views. After that, every setContentView and addContentView
 * override routes into the container, so subclasses must call super.onCreate before setting their
 * own layout. The search view starts hidden, and public helpers show or hide it and the close
 * button.
 */
package de.i42.mdm.notfallapp.core.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import de.i42.mdm.notfallapp.core.R;

public class BaseModalImageActivity extends AppCompatActivity {

    /**
     * Package-private view references, filled in onCreate and null before it.
     */
    Toolbar toolbar;
    RelativeLayout contentContainer;
    ImageButton closeButton;
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because the overrides below would try to add this
        // frame into its own container, which is still null here.
        super.setContentView(R.layout.activity_base_image_modal);

        toolbar = findViewById(R.id.base_actionbar_close);

        contentContainer = findViewById(R.id.base_modal_content_container);
        closeButton = findViewById(R.id.base_modal_button_close);
        searchView = findViewById(R.id.base_modal_search_view);
        hideSearchView();
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so these two
        // calls must stay in this order.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    public void onActionBarClickEvent(View view) {

        // Only the close button finishes the activity; any other view passed here is ignored.
        if (view.getId() == R.id.base_modal_button_close) {
            onCloseButtonClicked();
        }


    }

    private void onCloseButtonClicked() {
        finish();
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void hideSearchView() {
        searchView.setVisibility(View.GONE);
    }

    public void setSearchViewListener(SearchView.OnQueryTextListener queryTextListener) {
        // The null check lets this be called before onCreate without throwing; the listener is
        // then simply not set.
        if (searchView != null) {
            searchView.setOnQueryTextListener(queryTextListener);
        }
    }


    @Override
    public void setContentView(int layoutResId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(layoutResId, null);
        ViewGroup.LayoutParams layoutParams = getDefaultLayoutParams();
        _setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams layoutParams = getDefaultLayoutParams();
        _setContentView(view, layoutParams);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        _setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        _setContentView(view, params);
    }

    private ViewGroup.LayoutParams getDefaultLayoutParams() {
        // layout params to use when setContentView is called without params
        return new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds rather than replaces, so calling any of the set methods twice leaves both views in the
     * container. Before onCreate has found the container, this throws instead.
     */
    private void _setContentView(View view, ViewGroup.LayoutParams params) {
        if(contentContainer == null) {
            throw new NullPointerException("BaseDrawerActivity: 'contentContainer' is NULL. You need to call BaseDrawerActivity.onCreate() first, before you can do any layout changes.");
        }
        contentContainer.addView(view, params);
    }
}
