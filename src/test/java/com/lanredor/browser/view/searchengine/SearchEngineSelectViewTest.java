/*
 * Tests the search engine picker that the search_engine_icon opens as an overlay, and the
 * SearchEngineItemAnimator that animates its grid. The first test opens the picker, finds the cell
 * whose engine is "bing", and chooses it. It then checks that the overlay closes, that the choice
 * is saved in BrowserSettings and used for the next search, and that Back later closes the picker
 * without changing it. The second test puts the animator on a plain RecyclerView and checks that a
 * removal and an insertion reported together both finish. settle is called after every step that
 * starts animations or layout, so that the assertions see the settled state.
 */
package com.lanredor.browser.view.searchengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserActivityTest;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineSelectViewTest {

    /**
     * Twenty idles of 100 ms each run two seconds of main-looper time in slices, so that
     * animations and any layout passes they post get to complete.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theChosenEngineServesLaterSearches() {
        BrowserActivity activity = BrowserActivityTest.start(new Intent(Intent.ACTION_MAIN));
        BaseUi ui = (BaseUi) activity.getController().getUi();
        activity.findViewById(R.id.search_engine_icon).performClick();
        assertTrue(ui.isOverlayShowing());
        // The grid's cells exist only after the opening animation and layout have run.
        settle();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        View bing = null;
        // Only attached children are scanned; if no cell's engine is named "bing", the variable
        // stays null and the next use of it throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            SearchEngineSelectView.SearchEngineAdapter.SearchEngineViewHolder holder =
                    (SearchEngineSelectView.SearchEngineAdapter.SearchEngineViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if ("bing".equals(holder.getEngine().getName())) {
                bing = holder.getItemLayout();
            }
        }
        // The adapter holds six engines, whether or not all of them are attached as children.
        assertEquals(6, grid.getAdapter().getItemCount());
        // a floating copy of a cell keeps its margins to itself
        new SuspendedIconView(activity, bing, true).setImageViewMargins(9);
        // The floating copy was given margins of 9, yet the cell's own item_icon must still report
        // a top margin of 0.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) bing.findViewById(R.id.item_icon).getLayoutParams()).topMargin);
        bing.performClick();
        settle();
        assertFalse(ui.isOverlayShowing());
        // After the choice, the overlay's grid holds no attached cells.
        assertEquals(0, grid.getChildCount());
        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());

        activity.getController().loadUrlOrSearch("red fox");
        // loadUrlOrSearch treats the non-URL text as a query for the chosen engine, with the space
        // encoded as %20.
        assertEquals("https://www.bing.com/search?q=red%20fox", BrowserActivityTest.loaded(activity));

        // Back closes the picker without a choice
        activity.findViewById(R.id.search_engine_icon).performClick();
        settle();
        // Back is pressed while the picker is open and after it has settled, so the press reaches
        // the overlay rather than the page.
        activity.onBackPressed();
        settle();
        assertFalse(ui.isOverlayShowing());
        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());
    }

    @Test
    public void anAddAndARemoveInOneLayoutBothEnd() {
        // setup() takes the plain Activity through create, start and resume, so the list can be
        // laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(new SearchEngineItemAnimator());
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        // Both changes are reported before any layout pass, so the animator receives the removal
        // and the insertion in the same pass; the list ends as "b", "c".
        items.remove(0);
        adapter.notifyItemRemoved(0);
        items.add("c");
        adapter.notifyItemInserted(1);
        settle();
        // RecyclerView keeps a removed item's view attached until its remove animation ends. So
        // two children and no running animation mean that both animations completed.
        assertFalse(list.getItemAnimator().isRunning());
        assertEquals(2, list.getChildCount());
    }
}
