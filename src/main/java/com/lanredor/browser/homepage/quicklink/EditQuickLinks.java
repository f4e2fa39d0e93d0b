/*
 * An overlay for editing an existing quick link. It shows a drawn copy of the chosen tile next to
 * title and address fields and reports the result through NavigationEditListener. The portrait or
 * landscape layout is inflated in onFinishInflate, so an instance made in code has no child views.
 * bind must then run before submit can report anything. bind points a ClonedView at the tile's
 * CloneWithLayout source, places it with the tile's Rect and fills the fields from its
 * QuickLinkEntity.
 */
package com.lanredor.browser.homepage.quicklink;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanredor.browser.R;
import com.lanredor.browser.bean.QuickLinkEntity;
import com.lanredor.browser.homepage.clone.CloneWithLayout;
import com.lanredor.browser.homepage.clone.ClonedView;
import com.lanredor.browser.home.QuickLinkAdapter;
import com.lanredor.browser.util.DisplayUtils;
import com.lanredor.browser.util.KeyboardUtils;

public class EditQuickLinks extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText titleEdit, addressEdit;
    private View titleLine, addressLine;
    private QuickLinkAdapter.QuickLinkViewHolder editedItem;
    private ClonedView clonedView;
    private FrameLayout itemContainer;

    private NavigationEditListener editListener;

    public EditQuickLinks(Context context) {
        super(context);
    }

    public EditQuickLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditQuickLinks(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every later method uses the views found here, so none may run before onFinishInflate.
     */
    private void inflateLayout(Context context) {
        if (DisplayUtils.isPortrait(context)) {
            LayoutInflater.from(context).inflate(R.layout.edit_navigation_view_portrait, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.edit_navigation_view_landscape, this);
        }
        itemContainer = findViewById(R.id.item_container);
        clonedView = findViewById(R.id.item_clone);

        titleEdit = findViewById(R.id.title);
        addressEdit = findViewById(R.id.address);
        titleEdit.setOnFocusChangeListener(this);
        addressEdit.setOnFocusChangeListener(this);

        titleLine = findViewById(R.id.add_link_line1);
        addressLine = findViewById(R.id.add_link_line2);

        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // Taps on the field area reach the edittext_container case and do nothing. Taps on any
        // other part of this view fall to default and cancel.
        findViewById(R.id.edittext_container).setOnClickListener(this);
        setOnClickListener(this);
    }

    public void bind(QuickLinkAdapter.QuickLinkViewHolder target) {
        // Kept so that submit can hand the same holder back to onSave.
        editedItem = target;
        QuickLinkEntity entity = target.entity;
        CloneWithLayout clonable = target.container;

        // Bind clonedView
        clonedView.setCloneSource(clonable);
        Rect layout = clonable.getLayout();
        FrameLayout.LayoutParams params = (LayoutParams) clonedView.getLayoutParams();
        // The Rect's left, top, right and bottom values become the clone's four margins in its
        // FrameLayout parent.
        params.setMargins(layout.left, layout.top, layout.right, layout.bottom);
        clonedView.setLayoutParams(params);
        // Redraws the clone with the new source and position.
        clonedView.refresh();

        // Bind editText
        titleEdit.setText(entity.getDisplayName());
        addressEdit.setText(entity.getUrl());
    }

    public void show() {
        // Acts only in portrait. There it shows the clone and scrolls the content back to its
        // origin.
        if (!DisplayUtils.isPortrait(getContext())) {
            return;
        }
        clonedView.setVisibility(View.VISIBLE);
        scrollTo(0, 0);
    }

    public void hide() {
        // INVISIBLE keeps the clone's space. The scroll moves the content up by itemContainer's
        // bottom, taking the item area out of view.
        clonedView.setVisibility(View.INVISIBLE);
        scrollTo(0, itemContainer.getBottom());
    }

    public void setOnNavigationEditListener(NavigationEditListener listener) {
        this.editListener = listener;
    }

    public void submit() {
        String title = titleEdit.getText().toString();
        String address = addressEdit.getText().toString();
        // Nothing is reported when no listener is set or bind has not run. The text goes out as
        // typed, with no check here.
        if (editListener != null && editedItem != null) {
            editListener.onSave(editedItem, title, address);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden and show runs for every click, including clicks that cancel.
        KeyboardUtils.hideKeyboardForEditText(titleEdit);
        show();
        switch (v.getId()) {
            case R.id.ok:
                submit();
                break;
            case R.id.cancel:
                if (editListener != null) {
                    editListener.onCancel();
                }
                break;
            case R.id.edittext_container:
                break;
            default:
                if (editListener != null) {
                    editListener.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateLayout(getContext());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.title:
                // These underlines use the fixed add_book_mark_line colour when unfocused,
                // whatever the night mode.
                titleLine.setBackgroundResource(hasFocus ? R.color.add_book_mark_save : R.color.add_book_mark_line);
                break;

            case R.id.address:
                addressLine.setBackgroundResource(hasFocus ? R.color.add_book_mark_save : R.color.add_book_mark_line);
                String address = addressEdit.getText().toString();
                if (hasFocus) {
                    if (TextUtils.isEmpty(address)) {
                        addressEdit.setText("http://");
                    }
                } else {
                    if (!TextUtils.isEmpty(address) && "http://".equals(address)) {
                        addressEdit.setText("");
                    }
                }
                break;
        }
    }

    public interface NavigationEditListener {
        void onSave(QuickLinkAdapter.QuickLinkViewHolder item, String title, String url);
        void onCancel();
    }
}
