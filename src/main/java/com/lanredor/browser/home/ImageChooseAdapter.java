/*
 * Builds one view per image item directly into a supplied container ViewGroup, with no view
 * recycling. setItems clears the container and rebuilds it, while addItems appends. Both walk the
 * list and pass each item with its list index to addItemView, which inflates the imagechoose
 * layout and sets it up by item type. Image items show their bitmap and a remove button, add items
 * show the add icon and take clicks, and those clicks go to the listener.
 */
package com.lanredor.browser.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanredor.browser.R;

import java.util.List;

public class ImageChooseAdapter {
	private Context context;
	private ImageChooseListener listener;
	LayoutInflater inflater;
	ViewGroup root_view;
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_ADD = 1;

	public ImageChooseAdapter(ViewGroup viewGroup,ImageChooseListener listener) {
		super();
		context = viewGroup.getContext();
		inflater = LayoutInflater.from(context);
		this.root_view = viewGroup;
		this.listener = listener;
	}
	
	/**
	 * Appends without clearing, and indexes restart at 0 on each call, so the position-3 rule
	 * applies to the index within this list, not to the container's child count.
	 */
	public void addItems(List<ImageItem> items){
		for (int i = 0; i < items.size(); i++) {
			ImageItem imageItem = items.get(i);
			addItemView(imageItem,root_view,i);
		}
	}

	public void addItemView(final ImageItem item, ViewGroup root_view,int position) {
		ImageViewHolder holder = new ImageViewHolder();
		View root = inflater.inflate(R.layout.imagechoose, root_view, false);
		holder.rootView = root;
		holder.chooseView = root.findViewById(R.id.choose);
		holder.closeView = root.findViewById(R.id.close);
		holder.iconAddView = root.findViewById(R.id.icon_add);
		// Close starts hidden, so items of a type other than TYPE_IMAGE or TYPE_ADD are added with
		// no remove button and no click handler.
		holder.closeView.setVisibility(View.GONE);
		switch (item.getType()) {
		case TYPE_IMAGE:
			holder.chooseView.setImageBitmap(item.getBitmap());
			holder.closeView.setVisibility(View.VISIBLE);
			holder.iconAddView.setVisibility(View.GONE);
			holder.closeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The view is not removed here; the listener must update its list and call
						// setItems to rebuild the container.
						listener.onRemoveClick(item);
					}
				}
			});
			break;
		case TYPE_ADD:
			// the add slot is hidden at position 3
			if (position != 3) {
				root.setVisibility(View.VISIBLE);
				holder.iconAddView.setVisibility(View.VISIBLE);
				holder.chooseView.setImageResource(R.drawable.shape_bg_add_image);
				holder.rootView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onAddClick();
						}
					}
				});
			}else {
				// The view is still added below, only GONE, so the container gets one child per
				// item.
				root.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		root_view.addView(root);
	}
	
	private static class ImageViewHolder {
		public View rootView;
		public ImageView chooseView;
		public ImageView iconAddView;
		public ImageView closeView;
	}
	
	public void clearViews() {
		root_view.removeAllViews();
	}
	
	public void setItems(List<ImageItem> items) {
		clearViews();
		for (int i = 0; i < items.size(); i++) {
			ImageItem imageItem = items.get(i);
			addItemView(imageItem,root_view,i);
		}
	}
	

	public static class ImageItem {
		private int type;
		private Bitmap bitmap;
		public ImageItem(int type,Bitmap bitmap) {
			this.type = type;
			this.bitmap = bitmap;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public int getType() {
			return type;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public void setType(int type) {
			this.type = type;
		}
	}
	
	public interface ImageChooseListener {
		
		public void onRemoveClick(ImageItem item);
		public void onAddClick();
	}

}
