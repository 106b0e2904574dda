/*
 * Checks BaseModalImageActivity. setContentView places the content inside the modal's content
 * container, and the search view stays hidden until showSearchView is called. A submitted query
 * reaches the listener set with setSearchViewListener, and only the close button finishes the
 * activity.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.activity.BaseModalImageActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseModalImageActivityTest extends AppTestBase {

    @Test
    public void contentGoesIntoContainerSearchIsOptInAndCloseFinishes() {
        BaseModalImageActivity a = Robolectric.buildActivity(BaseModalImageActivity.class).setup().get();
        TextView content = new TextView(a);
        a.setContentView(content);
        // The parent is the container and not the window, which shows that setContentView is
        // redirected.
        assertSame(a.findViewById(de.i42.mdm.notfallapp.core.R.id.base_modal_content_container), content.getParent());

        SearchView search = a.getSearchView();
        assertEquals(View.GONE, search.getVisibility());
        a.showSearchView();
        assertEquals(View.VISIBLE, search.getVisibility());
        AtomicReference<String> submitted = new AtomicReference<>();
        a.setSearchViewListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitted.set(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Passing true submits the query, so onQueryTextSubmit receives the text.
        search.setQuery("Berlin", true);
        assertEquals("Berlin", submitted.get());

        // An action bar click with the search view as its source does not close the screen.
        a.onActionBarClickEvent(search);
        assertFalse(a.isFinishing());
        a.findViewById(de.i42.mdm.notfallapp.core.R.id.base_modal_button_close).performClick();
        assertTrue(a.isFinishing());
    }
}
