/*
 * A progress dialog with a custom layout whose message text and cancel-on-outside-touch choice can
 * be set before it is shown.
 */
package com.lanredor.browser.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lanredor.browser.R;

public class LoadingDialog extends ProgressDialog {
	private String message = "";
	private boolean touchCancelable = true;

	private TextView messageView;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
	}

	/**
	 * Read only in onCreate, so a change after the dialog is first created has no effect.
	 */
	public void setTouchCancelable(boolean touchCancelable) {
		this.touchCancelable = touchCancelable;
	}

	/**
	 * Before onCreate the text is only stored and applied when the layout is inflated. After that,
	 * it updates the view at once.
	 */
	public void setLoadingText(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setLoadingTextRes(int resId) {
		setLoadingText(getContext().getString(resId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_loading_dialog);

		setCanceledOnTouchOutside(touchCancelable);
		messageView = (TextView) findViewById(R.id.tv_content);
		messageView.setText(message);
	}

}
