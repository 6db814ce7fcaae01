/*
 * Gives each fragment its own loading overlay: showLoading adds a LoadingView to the fragment's
 * root view, or to the root's parent when the root is not a ViewGroup, and shows it, while
 * hideLoading hides it and, when it has a parent, removes it and drops the reference so the next
 * show builds a new one.
 */
package com.sysaro.customer.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sysaro.customer.interfaces.LoadingDelegate;
import com.sysaro.customer.ui.view.LoadingView;

public class LoadingViewFragment extends BaseFragment implements LoadingDelegate {

	public LoadingView loadingView;

	@Override
	public void hideLoading() {
		if (loadingView != null && loadingView.isShowing() && loadingView != null) {
			ViewParent parent = loadingView.getParent();
			loadingView.hide();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(loadingView);
				loadingView = null;
			}
		}
	}

	@Override
	public void showLoading() {

		// Nothing happens before the fragment has a view, or while the overlay is already showing.
		if (loadingView == null || !loadingView.isShowing()) {
			View rootView = getView();
			if (rootView != null) {

				ViewGroup contentView = rootView instanceof ViewGroup ?
						(ViewGroup) rootView : (ViewGroup) rootView.getParent();

				if (contentView != null) {

					// The overlay is created once and reused until hideLoading removes it and sets
					// the field to null.
					if (loadingView == null) {
						loadingView = new LoadingView(getContext());
						contentView.addView(loadingView);
					}
					loadingView.show();
				}
			}
		}
	}
}
