/*
 * Base fragment that, in onCreateView, builds an ApiClient and a modal loading dialog on the host
 * activity, then asks the subclass's createView for its layout and binds the shared title bar from
 * it. The title setters work on the views found there, and onDestroyView dismisses the loading
 * dialog if it is still showing.
 */
package com.fenrazo.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrazo.common.http.ApiClient;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set from getActivity() in onCreateView, so it is null until then.
	 */
	protected Activity activity;
	protected View backButton;
	protected TextView titleView;
	protected View rightIconButton;
	protected View rightButton2;
	protected TextView rightTextView;

	protected ApiClient httpRequester;

	protected AlertDialog loadingDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		httpRequester = new ApiClient();
		loadingDialog = new AlertDialog.Builder(activity, R.style.Dialog_noBackground)
                .setView(R.layout.dialog_loading_progress)
                .create();
		loadingDialog.setCanceledOnTouchOutside(false);
        // When createView returns null, the title bar is not bound and its fields stay null, so
        // the null-checked setters below do nothing.
        View view = createView(inflater, container, savedInstanceState);
		if (view != null) {
			initTitleBar(view);
			return view;
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void initTitleBar(View v) {
		backButton = v.findViewById(R.id.top_back);
		titleView = (TextView) v.findViewById(R.id.top_title);
		rightIconButton = v.findViewById(R.id.top_btn1);
		rightButton2 = v.findViewById(R.id.top_btn2);
		rightTextView = (TextView) v.findViewById(R.id.top_text);
		// Unlike the activity's, the back button starts hidden; if a subclass shows it, a tap
		// closes the host activity rather than just the fragment.
		if (backButton != null) {
			backButton.setVisibility(View.INVISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.finish();
				}
			});
		}
	}

	protected void setTitleText(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * A layout without top_btn1 is ignored here, but when the view is present it must be an
	 * ImageView.
	 */
	protected void setRightIconButton(int iconRes, View.OnClickListener listener) {
		if (rightIconButton != null) {
			rightIconButton.setVisibility(View.VISIBLE);
			((ImageView) rightIconButton).setImageResource(iconRes);
			if (listener != null) {
				rightIconButton.setOnClickListener(listener);
			}
		}
	}
}
