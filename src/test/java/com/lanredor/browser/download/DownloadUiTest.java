/*
 * Robolectric tests of the download flow. A FileServer serves the files, the BrowserActivity built
 * in setUp() reports downloads through its web view's DownloadListener, and DownloadManager's
 * singleton runs each transfer. Transfers are real, so await() polls getAllTasks() while idling
 * the main looper until a task for the URL reaches a given state. Setting server.gate to a fresh
 * latch holds the served file until the test counts the latch down, which lets a test act while a
 * download is still running. The downloads screen is built fresh for each check by list(), and its
 * rows, popups and notifications are clicked the way a user would.
 */
package com.lanredor.browser.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.download.core.DownloadManager;
import app.download.core.DownloadManagerTest.FileServer;

import com.draverel.swan.request.DownloadInfo;
import com.draverel.swan.request.DownloadState;
import com.lanredor.browser.BrowserActivity;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads as the app runs them: started from a page, shown on the downloads screen, driven from
 * its rows and from the notifications, against a file server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUiTest {
    private FileServer server;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown() through its server field.
        server = new FileServer();
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    /** As a page's link that the web view can't show. */
    private void startPageDownload(String path) {
        // Calls the listener the activity set on the web view, as the engine does for a link it
        // won't render. The disposition names the file after the path without its leading slash,
        // so "/report.pdf" becomes report.pdf.
        shadowOf(browser.getController().getCurrentWebView()).getDownloadListener()
                .onDownloadStart(server.url(path), "UA", "attachment; filename=\"" + path.substring(1) + "\"",
                        null, 0);
        ShadowLooper.idleMainLooper();
    }

    /** A page's download, agreed to in the dialog that asks first. */
    private void pageDownload(String path) {
        startPageDownload(path);
        // The ask dialog shows the file name taken from the disposition.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(path.substring(1), ((TextView) ask.findViewById(R.id.content_text)).getText().toString());
        // Positive agrees to the download; idling lets the task be created.
        ask.findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    private DownloadInfo await(String path, DownloadState state) throws InterruptedException {
        // Up to 1000 rounds about 10 ms apart, roughly ten seconds in all. Each round idles the
        // looper so posted changes apply, then looks for a task matching both the URL and the
        // state's code.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            for (DownloadInfo info : DownloadManager.getInstance().getAllTasks()) {
                if (info.getUrl().equals(server.url(path)) && info.getStatus() == state.getCode()) {
                    return info;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(path + " never reached " + state);
    }

    private RecyclerView list(int state) {
        DownloadManagerActivity screen = Robolectric.buildActivity(DownloadManagerActivity.class,
                new Intent().putExtra("download_state", state)).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager_view);
        // The pager opens on page 1 for the downloaded state and on page 0 for any other state.
        assertEquals(state == DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED ? 1 : 0, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // is how the current page's list is found.
        RecyclerView list = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_view + ":" + pager.getCurrentItem()).getView().findViewById(R.id.swipe_recyclerview);
        // Rows exist only after a layout, so the list is measured and laid out at 1000 by 2000
        // pixels first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View row(RecyclerView list, int id) {
        // Each test has a single task, so its row is always child 0.
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void aPageDownloadEndsInTheDownloadedList() throws Exception {
        // The returned bytes are kept so the saved file's size can be compared with them.
        byte[] data = server.add("/report.pdf", 5000);
        // Cancel in the dialog that asks first fetches nothing
        startPageDownload("/report.pdf");
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        // Cancelling creates no task at all.
        assertTrue(DownloadManager.getInstance().getAllTasks().isEmpty());
        // ADM, when installed and chosen, takes the link instead of the engine
        PackageInfo adm = new PackageInfo();
        // Installing a package by that name and turning download_adm on makes the link go out as
        // an intent to that package instead of becoming a task.
        adm.packageName = "com.dv.adm.pay";
        shadowOf(browser.getPackageManager()).installPackage(adm);
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("download_adm", true).commit();
        startPageDownload("/report.pdf");
        Intent handed = shadowOf(browser).getNextStartedActivity();
        assertEquals("com.dv.adm.pay", handed.getPackage());
        assertEquals(server.url("/report.pdf"), handed.getDataString());
        assertTrue(DownloadManager.getInstance().getAllTasks().isEmpty());
        // Switched back off so the later download uses the built-in manager.
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("download_adm", false).commit();

        // held until the tip for the start has shown, then the tip for the end replaces it
        server.gate = new CountDownLatch(1);
        pageDownload("/report.pdf");
        // The gate opens only after the ask dialog was accepted.
        server.gate.countDown();
        DownloadInfo info = await("/report.pdf", DownloadState.completed);
        // The saved file has as many bytes as the server served.
        assertEquals(data.length, new File(info.getFilePath()).length());
        // The tip's action opens the downloads screen on the downloaded list.
        latestPopup().findViewById(R.id.tip_action).performClick();
        assertEquals(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED,
                shadowOf(browser.getApplication()).getNextStartedActivity().getIntExtra("download_state", 0));

        // The toolbar menu's download entry opens the same screen.
        browser.getController().showMenu(browser.findViewById(R.id.toolbar_menu));
        latestPopup().findViewById(R.id.download).performClick();
        assertEquals(DownloadManagerActivity.class.getName(),
                shadowOf(browser.getApplication()).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("report.pdf", ((TextView) row(list, R.id.item_title)).getText().toString());
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.Pdf");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        // A viewer registered for application/pdf gives the row an app to open the file with. The
        // file is handed over as a content URI with the PDF type.
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        row(list, R.id.item_container).performClick();
        Intent open = shadowOf(browser.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void pauseAndResumeFromTheRowAndTheNotification() throws Exception {
        // A large file and a held gate keep the transfer active long enough to be paused.
        server.add("/big.bin", 200_000);
        server.gate = new CountDownLatch(1);
        // not asked first: the download starts at once
        BrowserSettings.getInstance().getPreferences().edit().putBoolean("download_dialog_show", false).commit();
        startPageDownload("/big.bin");
        DownloadInfo info = await("/big.bin", DownloadState.active);

        RecyclerView list = list(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);
        // The gate opens only after the pause click, so the transfer can't finish first.
        row(list, R.id.item_action).performClick();
        server.gate.countDown();
        await("/big.bin", DownloadState.paused);
        // A fresh gate holds the resumed transfer so that the notification can pause it next.
        server.gate = new CountDownLatch(1);
        row(list, R.id.item_action).performClick();
        await("/big.bin", DownloadState.active);

        // The notification's button shows the pause icon while the task is active and the play
        // icon while it is paused.
        notificationButton(info, R.drawable.ic_browser_download_pause).performClick();
        ShadowLooper.idleMainLooper();
        server.gate.countDown();
        await("/big.bin", DownloadState.paused);
        notificationButton(info, R.drawable.ic_browser_download_play).performClick();
        await("/big.bin", DownloadState.completed);
    }

    @Test
    public void aSwipeLeftDeletesTheLastRow() throws Exception {
        server.add("/big.bin", 200_000);
        server.gate = new CountDownLatch(1);
        pageDownload("/big.bin");
        File file = new File(await("/big.bin", DownloadState.active).getFilePath());
        RecyclerView list = list(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADING);
        long t = SystemClock.uptimeMillis();
        // A left drag on the first row at y=50, from x=900 to x=100 in 50-pixel steps. Event times
        // are (900 - x) / 5 after the down, so x=850 is at 10 ms and x=100 at 160 ms, where the up
        // lands.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 50, 0));
        for (int x = 850; x >= 100; x -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + (900 - x) / 5, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, 100, 50, 0));
        // A second of idling lets the swipe finish and the delete run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The gate opens only after the delete, so the task is removed while it is still
        // unfinished.
        server.gate.countDown();
        assertTrue(DownloadManager.getInstance().getAllTasks().isEmpty());
        // Deleting the task also removes its partly written file.
        assertFalse(file.exists());
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheDownloads() throws Exception {
        // Set up with no extra, then the adapters of both pages each get an observer.
        ActivityController<DownloadManagerActivity> screen = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
        boolean[] changed = {false};
        for (int page = 0; page < 2; page++) {
            RecyclerView list = screen.get().getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager_view + ":" + page).getView().findViewById(R.id.swipe_recyclerview);
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    changed[0] = true;
                }
            });
        }
        // The screen is destroyed before the download starts, so a change reaching either observer
        // afterwards fails the test.
        screen.pause().stop().destroy();
        server.add("/notes.txt", 3000);
        pageDownload("/notes.txt");
        await("/notes.txt", DownloadState.completed);
        assertFalse(changed[0]);
    }

    /** The button of the download's notification once it shows the icon. */
    private View notificationButton(DownloadInfo info, int icon) throws InterruptedException {
        NotificationManager manager = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the hash of the task key, and a negative hash has
        // Integer.MAX_VALUE added to it: -5 becomes 2147483642.
        int id = info.getKey().hashCode();
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Notification notification = shadowOf(manager).getNotification(id < 0 ? id + Integer.MAX_VALUE : id);
            // The RemoteViews are inflated into a spare parent so the action button's drawable can
            // be read.
            ImageView button = notification.contentView.apply(browser, new FrameLayout(browser)).findViewById(R.id.action);
            // Polled the same way as await(), since the notification updates some time after the
            // state changes.
            if (shadowOf(button.getDrawable()).getCreatedFromResId() == icon) {
                return button;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notification button " + icon);
    }

    @Test
    public void renameAndDeleteActOnDisk() throws Exception {
        File folder = new File(browser.getFilesDir(), "mine");
        // With a custom path set, the finished file must land directly in that folder.
        BrowserSettings.getInstance().setCustomDownloadPath(folder.getPath());
        server.add("/notes.txt", 3000);
        pageDownload("/notes.txt");
        DownloadInfo info = await("/notes.txt", DownloadState.completed);
        File original = new File(info.getFilePath());
        assertEquals(folder, original.getParentFile());

        RecyclerView list = list(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED);
        // On a finished task, the row's action opens a popup menu with rename and delete.
        row(list, R.id.item_action).performClick();
        latestPopup().findViewById(R.id.popwindow_rename).performClick();
        Intent renameIntent = shadowOf(browser.getApplication()).getNextStartedActivity();
        // The rename click only records an intent, so the page is built here from that intent.
        DownloadRenamePage rename = Robolectric.buildActivity(DownloadRenamePage.class, renameIntent).setup().get();
        ((EditText) rename.findViewById(R.id.filename)).setText("kept.txt");
        // The action bar's right icon saves. The file is renamed on disk within the same folder,
        // and the task's title follows.
        rename.getActionBar().getCustomView().findViewById(R.id.actionbar_right_icon).performClick();
        File renamed = new File(original.getParentFile(), "kept.txt");
        assertTrue(renamed.exists());
        assertFalse(original.exists());
        assertEquals("kept.txt", info.getTitle());

        row(list, R.id.item_action).performClick();
        // Delete removes both the file on disk and the task.
        latestPopup().findViewById(R.id.popwindow_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(renamed.exists());
        assertTrue(DownloadManager.getInstance().getAllTasks().isEmpty());
    }

    /** The item menu, a popup window over the list. */
    private View latestPopup() {
        return shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aMissingFileShowsAndIsReplacedOnRequestAndNoNetworkIsTold() throws Exception {
        server.add("/song.mp3", 4000);
        pageDownload("/song.mp3");
        File file = new File(await("/song.mp3", DownloadState.completed).getFilePath());
        assertTrue(file.delete());
        RecyclerView list = list(DownloadManagerActivity.DOWNLOAD_STATE_DOWNLOADED);
        // Once the saved file is gone, the row shows the file_missing text instead of its
        // progress.
        assertEquals(browser.getString(R.string.file_missing), ((TextView) row(list, R.id.item_percent)).getText().toString());

        // Asking for the same URL again brings up ReplaceFileDialog. Accepting it fetches the file
        // back into the same path, so the length returns to 4000.
        pageDownload("/song.mp3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReplaceFileDialog);
        dialog.findViewById(R.id.positive).performClick();
        await("/song.mp3", DownloadState.completed);
        assertEquals(4000, file.length());

        // With no active network, a new download shows the check_network toast instead of
        // starting.
        shadowOf((ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pageDownload("/other.mp3");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(browser.getString(R.string.check_network), toast.getText().toString());
    }
}
