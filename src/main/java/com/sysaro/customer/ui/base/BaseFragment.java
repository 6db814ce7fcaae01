/*
 * Base fragment that passes each lifecycle, visibility, animation, result and back-press hook to a
 * support delegate, letting it join the fragment stack run by BaseActivity's delegate. In
 * onSupportVisible and onSupportInvisible it also reports page start and end to the analytics
 * agent, naming the page by the concrete subclass's simple name. The start and start-for-result
 * helpers forward to the same delegate.
 */
package com.sysaro.customer.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;

import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class BaseFragment extends Fragment implements ISupportFragment {

	public final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
	/**
	 * Set in onAttach from the delegate's activity after the delegate is attached; the host must
	 * be a BaseActivity or the cast throws ClassCastException, and the field is null before
	 * attach.
	 */
	public BaseActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDelegate.onAttach(activity);
		mActivity = (BaseActivity) mDelegate.getActivity();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Creation hooks call the delegate after super, while onDestroyView and onDestroy call it
		// before super, so it runs while the fragment's views and state still exist.
		super.onCreate(savedInstanceState);
		mDelegate.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mDelegate.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mDelegate.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDelegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mDelegate.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onSupportInvisible() {
		mDelegate.onSupportInvisible();
		// The page name comes from the runtime class, so each subclass is reported separately; the
		// end report follows the delegate's invisible callback, and the start report in
		// onSupportVisible follows the visible one.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		mDelegate.onDestroyView();
		super.onDestroyView();
	}

	@Override
	public void onSupportVisible() {
		mDelegate.onSupportVisible();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return mDelegate.onCreateAnimation(transit, enter, nextAnim);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Fragment's own onSaveInstanceState does nothing, so only the delegate writes to the
		// bundle.
		mDelegate.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onLazyInitView(@Nullable Bundle savedInstanceState) {
		mDelegate.onLazyInitView(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		mDelegate.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onEnterAnimationEnd(Bundle outState) {
		mDelegate.onEnterAnimationEnd(outState);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		mDelegate.onFragmentResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewBundle(Bundle args) {
		mDelegate.onNewBundle(args);
	}

	/****************************************以下为可选方法(Optional methods)******************************************************/

	/**
	 * 该类内的、启动 其它Fragment 的方法
	 */
	public void startFragment(ISupportFragment toFragment) {
		mDelegate.start(toFragment);
	}

	/**
	 * The requestCode identifies the reply that arrives through onFragmentResult.
	 */
	public void startForResult(ISupportFragment toFragment, int requestCode) {
		mDelegate.startForResult(toFragment, requestCode);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		mDelegate.onHiddenChanged(hidden);
	}

	public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
		mDelegate.setFragmentAnimator(fragmentAnimator);
	}

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		return mDelegate.onCreateFragmentAnimator();
	}

	@Override
	public boolean onBackPressedSupport() {
		return mDelegate.onBackPressedSupport();
	}

	/**
	 * Final, so subclasses cannot report a visibility different from the delegate's.
	 */
	@Override
	public final boolean isSupportVisible() {
		return mDelegate.isSupportVisible();
	}

	@Override
	public SupportFragmentDelegate getSupportDelegate() {
		return mDelegate;
	}

}
