package com.lanredor.browser.view.searchengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanredor.browser.BaseUi;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserActivityTest;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineSelectViewTest {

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
        settle();

        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        View bing = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            SearchEngineSelectView.SearchEngineAdapter.SearchEngineViewHolder holder =
                    (SearchEngineSelectView.SearchEngineAdapter.SearchEngineViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if ("bing".equals(holder.getEngine().getName())) {
                bing = holder.getItemLayout();
            }
        }
        assertEquals(6, grid.getAdapter().getItemCount());
        bing.performClick();
        settle();
        assertFalse(ui.isOverlayShowing());
        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());

        activity.getController().loadUrlOrSearch("red fox");
        assertEquals("https://www.bing.com/search?q=red%20fox", BrowserActivityTest.loaded(activity));

        // Back closes the picker without a choice
        activity.findViewById(R.id.search_engine_icon).performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertFalse(ui.isOverlayShowing());
        assertEquals("bing", BrowserSettings.getInstance().getSearchEngineName());
    }
}
