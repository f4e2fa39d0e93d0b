/*
 * Screen for renaming a download's file. onCreate looks up the task whose id arrives in the
 * download_referance extra, the editor is preloaded with its title, and the confirm icon runs
 * doRename. A rename keeps the file in its current directory. The new title and path are written
 * back to DownloadManager only if the filesystem move succeeds. Empty names, name clashes and
 * failed moves are reported by toast and keep the page open.
 */
package com.lanredor.browser.download;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.core.DownloadManager;

import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.R;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.FileUtil;
import com.lanredor.browser.util.FileUtils;
import com.lanredor.browser.util.KeyboardUtils;
import com.lanredor.browser.util.ToastUtils;
import com.draverel.swan.request.DownloadInfo;

import java.io.File;
import java.util.List;

public class DownloadRenamePage extends Activity implements View.OnClickListener {
    private DownloadInfo task;
    private long downloadId;

    private String originalPath;
    private String originalName;

    private Bundle extras;

    private EditText nameEditor;

    /**
     * Searches all tasks, not only the active ones. It returns null for an unknown id or an empty
     * list.
     */
    private DownloadInfo findTaskById(long id) {
        List<DownloadInfo> tasks = DownloadManager.getInstance().getAllTasks();
        if (tasks != null && tasks.size() > 0) {
            for (DownloadInfo entry : tasks) {
                if (entry.getId() == id) {
                    return entry;
                }
            }
        }
        return null;
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the standard bar with a custom layout. Its left icon is back and its right icon
        // is confirm, and both are routed to onClick.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_custom_actionbar);
        View parent = actionBar.getCustomView();
        parent.findViewById(R.id.actionbar_left_icon).setOnClickListener(this);
        TextView titleView = parent.findViewById(R.id.actionbar_title);
        if (BrowserSettings.getInstance().isNightMode()) {
            parent.setBackgroundColor(getResources().getColor(R.color.search_box_hint_background_color_dark));
            // title_divider is in the content view, so setContentView must run before this method.
            findViewById(R.id.title_divider).setBackgroundColor(getResources().getColor(R.color.search_box_hint_background_color_dark));
            ((ImageView) parent.findViewById(R.id.actionbar_left_icon)).setImageResource(R.drawable.back_white_24dp);
            titleView.setTextColor(Color.WHITE);
        }
        titleView.setText(R.string.rename);
        ImageView confirmButton = parent.findViewById(R.id.actionbar_right_icon);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);
    }

    private void setupViews() {
        nameEditor = findViewById(R.id.filename);
        if (BrowserSettings.getInstance().isNightMode()) {
            nameEditor.setTextColor(Color.WHITE);
            nameEditor.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            ((TextView) findViewById(R.id.file_name)).setTextColor(Color.WHITE);
            findViewById(android.R.id.content).setBackgroundColor(getResources().getColor(R.color.dark_gray));
        }
        if (task != null) {
            originalPath = task.getFilePath();
            originalName = task.getTitle();
            nameEditor.setText(originalName);
            // Places the cursor before the extension: for report.pdf, lastIndexOf gives 6, so the
            // cursor sits just after report. A name starting with a dot, index 0, counts as having
            // no extension and keeps the default cursor.
            if (originalName.lastIndexOf(".") > 0) {
                nameEditor.setSelection(originalName.lastIndexOf("."));
            }
        }
        KeyboardUtils.toggleKeyboard(this);
    }

    private void doRename() {
        // Without a task or a stored path there is nothing to rename, so confirm does nothing.
        if (task == null) {
            return;
        }
        if (TextUtils.isEmpty(originalPath)) {
            return;
        }
        String newTitle = nameEditor.getText().toString();
        if (TextUtils.isEmpty(newTitle)) {
            ToastUtils.showShort(this, R.string.filename_empty);
            return;
        }

        // The file stays in its original directory: dir/a.txt renamed to b.txt becomes dir/b.txt.
        String newPath = new File(new File(originalPath).getParentFile(), newTitle).getPath();
        FileUtil.checkPath(newPath);
        FileUtil.checkPath(originalName);
        // An unchanged name is not a clash, so the existence check applies only when the path
        // differs.
        if (!originalPath.equals(newPath) && FileUtils.exists(newPath)) {
            ToastUtils.showShort(this, R.string.file_exist);
            return;
        }

        if (!originalPath.equals(newPath)) {
            File oldFile = new File(originalPath);
            File newFile = new File(newPath);
            // The task record changes only after the file has moved. A failed move leaves the task
            // pointing at the untouched original.
            if (oldFile.renameTo(newFile)) {
                task.setTitle(newTitle);
                task.setFilePath(newPath);
                DownloadManager.getInstance().update(task);
                ToastUtils.showShort(this, R.string.rename_success);
                finish();
            } else {
                ToastUtils.showShort(this, R.string.rename_failed);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.actionbar_right_icon == view.getId()) {
            doRename();
        } else if (R.id.actionbar_left_icon == view.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_rename);
        extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id defaults to 0. If no task matches, task stays null and the editor is
            // not prefilled.
            downloadId = extras.getLong("download_referance", 0L);
            task = findTaskById(downloadId);
        }
        setupActionBar();
        setupViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayUtils.setStatusBarVisible(getWindow(), BrowserSettings.getInstance().isShowStatusBar());
    }


}
