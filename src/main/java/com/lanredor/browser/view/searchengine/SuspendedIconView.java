package com.lanredor.browser.view.searchengine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanredor.browser.R;
import com.lanredor.browser.search.ImageLoader;

/**
 * A RelativeLayout holding one image that copies the size of an anchor's icon, so it can stand in
 * for that icon while it moves.
 */
public class SuspendedIconView extends RelativeLayout {
    private ImageView imageView;
    private View anchorView;
    /**
     * True when copying a grid item's icon, false when copying the toolbar search engine icon.
     */
    private boolean fromItem;

    public SuspendedIconView(Context context, View anchorView, boolean fromItem) {
        super(context);
        this.anchorView = anchorView;
        this.fromItem = fromItem;
        inflateViews();
    }

    public void inflateViews() {
        View.inflate(getContext(), R.layout.search_engine_suspended, this);
        imageView = (ImageView) this.findViewById(R.id.image_icon);
        // Runs during construction, so the copied size is whatever the target has measured by
        // then; a target not yet laid out reports 0.
        syncSizeWithAnchor();
    }

    public void syncSizeWithAnchor() {
        if (anchorView == null) return;

        // Picks the icon id that matches the anchor's kind; a missing target leaves the inflated
        // size unchanged.
        ImageView target = (ImageView) anchorView.findViewById(fromItem ? R.id.item_icon : R.id.search_engine_icon);
        if (target == null) return;

        imageView.getLayoutParams().width = target.getWidth();
        imageView.getLayoutParams().height = target.getHeight();
        if (fromItem) {
            // For grid items, the target's margins are copied as well as its size, through new
            // LinearLayout params.
            imageView.setLayoutParams(new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) target.getLayoutParams()));
        } else {
            imageView.getLayoutParams().width = target.getWidth();
            imageView.getLayoutParams().height = target.getHeight();
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImage(String iconName) {
        ImageLoader.load(getContext(), imageView, iconName);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * The cast requires the image to carry LinearLayout params; setupSuspendedIcon uses this to
     * inset the image by the scaled border.
     */
    public void setImageViewMargins(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(layoutParams);
    }
}
