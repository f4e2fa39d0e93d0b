/*
 * Two-tab download manager screen: page 0 is DownloadingFragment and page 1 is DownloadedFragment,
 * in a ViewPager driven by a tab strip. onCreate picks the night or day layout, then initView
 * fills the fragment list before setupTabs builds the adapter that hands out those same instances.
 * The launch intent, handled in onPostCreate once the pager exists, and later intents through
 * onNewIntent can carry a download_state extra that switches to the downloaded tab.
 */
package com.lanredor.browser.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.preferences.BrowserPreferencesPage;
import com.lanredor.browser.preferences.DownloadPreferencesFragment;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.StorageUtils;
import com.lanredor.browser.util.ThemeUtils;
import com.lanredor.browser.widget.ActionBarView;
import com.lanredor.browser.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends FragmentActivity {
    /**
     * Values for the download_state extra. Only DOWNLOAD_STATE_DOWNLOADED changes the page here;
     * other values keep the current one.
     */
    public static final int DOWNLOAD_STATE_DEFAULT = 1;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_STATE_DOWNLOADED = 3;
    private ActionBarView titleBar;
    private ViewPager viewPager;

    private String[] titles;
    private TextView storageSpaceText;
    private ImageView settingButton;

    /**
     * Order matches titles and the adapter's icon arrays: index 0 is downloading and index 1 is
     * downloaded.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (titleBar != null) {
                titleBar.setTitle(titles[position]);
            }
            if (position == 1) {
                ((DownloadedFragment) fragments.get(position)).refresh();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    private void setupTitleBar() {
        titleBar = new ActionBarView(this);
        titleBar.setTitle(R.string.downloading);
        titleBar.setNavigationListener(new ActionBarView.NavigationListener() {
            @Override
            public void onNavigationClick(View view) {
                finish();
            }
        });

    }

    private void initView() {
        storageSpaceText = findViewById(R.id.storage_space);
        settingButton = findViewById(R.id.download_setting);
        settingButton.setColorFilter(getResources().getColor(R.color.mb_blue));

        // These must be added before setupTabs, because the adapter's getItem reads this list.
        fragments.add(new DownloadingFragment());//下载中
        fragments.add(new DownloadedFragment());//已下载

        storageSpaceText.setText(StorageUtils.getStorageSpaceText(this));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserPreferencesPage.startWithFragment(DownloadManagerActivity.this, DownloadPreferencesFragment.class.getName());
                Analytics.logEvent("setting_events", "download");
            }
        });

        setupTabs();
    }

    private void setupTabs() {
        PagerSlidingTabStrip indicator = findViewById(R.id.pager_tabs);
        viewPager = findViewById(R.id.pager_view);
        titles = new String[]{getResources().getString(R.string.downloading),
                getResources().getString(R.string.downloaded)};
        // A limit equal to the page count keeps both pages alive, so neither fragment's view is
        // torn down when tabs switch.
        viewPager.setOffscreenPageLimit(titles.length);
        viewPager.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager(), titles));
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Every exit plays the zoom transition, including the navigation button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(BrowserSettings.getInstance().isNightMode() ? R.layout.download_manager_dark : R.layout.download_manager);
        setupTitleBar();
        initView();

        DisplayUtils.setupWindow(this);
        ThemeUtils.applyTheme(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has built viewPager, which handleIntent uses.
        handleIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.setStatusBarVisible(getWindow(), BrowserSettings.getInstance().isShowStatusBar());
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // getInt gives 0 when the key is missing. That matches no state and leaves the first
            // tab showing.
            int state = intent.getExtras().getInt("download_state");
            if (state == DOWNLOAD_STATE_DOWNLOADED) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Serves the shared fragment instances by position. titles, icons and selectedIcons are
     * parallel arrays of length 2, so a position outside 0..1 throws.
     */
    class DownloadPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconProvider {
        String[] titles;

        int[] icons;
        int[] selectedIcons;

        public DownloadPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;

            icons = new int[]{R.drawable.ic_browser_tab_download, R.drawable.ic_browser_menu_downloaded};
            selectedIcons = new int[]{R.drawable.ic_browser_tab_download_seleted, R.drawable.ic_browser_menu_downloaded_avtived};
        }

        @Override
        public int getPageIconResId(int position) {
            return icons[position];
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return selectedIcons[position];
        }


        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
