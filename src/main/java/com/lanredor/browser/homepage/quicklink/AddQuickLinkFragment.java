package com.lanredor.browser.homepage.quicklink;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanredor.browser.R;
import com.lanredor.browser.BrowserSettings;
import com.lanredor.browser.analytics.Analytics;
import com.lanredor.browser.homepage.HomeVisibilityListener;
import com.lanredor.browser.util.KeyboardUtils;
import com.lanredor.browser.util.ToastUtils;

@SuppressLint("ValidFragment")
public class AddQuickLinkFragment extends Fragment implements View.OnFocusChangeListener,
    View.OnClickListener, HomeVisibilityListener {

    private View rootView, maskView;

    private EditText titleEdit, addressEdit;

    private View titleLine, addressLine;

    private TextView okButton, cancelButton;

    /**
     * Kept even while no view exists, so bindViews can apply it to a view made later.
     */
    private boolean limitReached;

    private QuickLinkManager quickLinkManager;

    private AddQuickLinkListener listener;

    /**
     * A colour resource id, not a colour, for the unfocused underline. It is picked by night mode
     * each time views are bound.
     */
    private int dividerColor;

    @SuppressLint("ValidFragment")
    public AddQuickLinkFragment(QuickLinkManager quickLinkManager) {
        this.quickLinkManager = quickLinkManager;
    }

    /**
     * True before onCreateView has run. Callers that touch the fields return early in that case.
     */
    private boolean viewsMissing() {
        return titleEdit == null || addressEdit == null;
    }

    private void bindViews(View view) {
        maskView = view.findViewById(R.id.mask);
        // a view made again (the pager drops it off screen) keeps the full grid's mask
        maskView.setVisibility(limitReached ? View.VISIBLE : View.GONE);
        titleEdit = view.findViewById(R.id.title);
        addressEdit = view.findViewById(R.id.address);
        titleLine = view.findViewById(R.id.add_link_line1);
        addressLine = view.findViewById(R.id.add_link_line2);
        okButton = view.findViewById(R.id.ok);
        cancelButton = view.findViewById(R.id.cancel);
        titleEdit.setOnFocusChangeListener(this);
        addressEdit.setOnFocusChangeListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // onClick has no case for the mask, so a tap on it does nothing beyond taking the click.
        maskView.setOnClickListener(this);

        BrowserSettings settings = BrowserSettings.getInstance();
        dividerColor = settings.isNightMode() ? R.color.settings_title_divider_dark :
                R.color.settings_title_divider;
    }

    public void clearInputs() {
        if (viewsMissing()) {
            return;
        }
        titleEdit.setText("");
        addressEdit.setText("https://");
    }

    /**
     * Gives 0 before the view exists or before it has been laid out.
     */
    public int getRootHeight() {
        return rootView == null ? 0 : rootView.getHeight();
    }

    /**
     * Returns early when the state has not changed. Otherwise it records the state and, if the
     * mask exists, updates it at once.
     */
    public void setMaskVisible(boolean isVisible) {
        if (this.limitReached == isVisible) {
            return;
        }
        this.limitReached = isVisible;
        if (maskView != null) {
            maskView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs the views bound. Inputs are cleared only on success, so rejected text stays for
     * correction. Passes true for validate, unlike the list pickers.
     */
    public boolean trySave() {
        // The keyboard is hidden first, so it closes whether or not the save succeeds.
        KeyboardUtils.hideKeyboard(getActivity());
        String title = titleEdit.getText().toString();
        String address = addressEdit.getText().toString();
        boolean succeeded = quickLinkManager.addLink(title, address, true);
        if (succeeded) {
            Analytics.logEvent("QLmore_events", "add");
            clearInputs();
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        BrowserSettings settings = BrowserSettings.getInstance();
        int layoutId = settings.isNightMode() ? R.layout.edit_navigation_dark :
                R.layout.edit_navigation;
        // Unlike the list pickers, this inflates a new view on each call, replacing rootView and
        // every bound field.
        rootView = inflater.inflate(layoutId, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // With the limit reached, OK shows the toast, saves nothing and leaves the form
                // open.
                if (limitReached) {
                    ToastUtils.showShort(getContext(), R.string.add_up_to_15);
                } else if (trySave()) {
                    quickLinkManager.close();
                }
                break;
            case R.id.cancel:
                // Cancel closes first, then clears, and saves nothing.
                quickLinkManager.close();
                clearInputs();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.title:
                // The focused underline uses the save colour. The unfocused one uses the day or
                // night divider picked in bindViews.
                titleLine.setBackgroundResource(hasFocus ? R.color.add_book_mark_save : dividerColor);
                break;

            case R.id.address:
                addressLine.setBackgroundResource(hasFocus ? R.color.add_book_mark_save : dividerColor);
                String address = addressEdit.getText().toString();
                if (hasFocus) {
                    if (TextUtils.isEmpty(address)) {
                        addressEdit.setText("https://");
                        addressEdit.setSelection(8);
                    }
                } else {
                    if (!TextUtils.isEmpty(address) && "https://".equals(address)) {
                        addressEdit.setText("");
                    }
                }
                break;
        }
        // The listener hears every focus change of either field, after the underline and prefix
        // updates.
        if (listener != null) {
            listener.onFocusChanged();
        }
    }

    public void setListener(AddQuickLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHomepageShown(boolean shown) {
        // Only showing the homepage brings the buttons back. A hide leaves them as they are.
        if (shown) {
            if (viewsMissing()) {
                return;
            }
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    public void onShown() {

    }

    public void onHidden() {

    }

    public interface AddQuickLinkListener {
        void onFocusChanged();
    }
}
