// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragmentDelegate (the library is
// not served). It starts fragments above this one, and turns the fragment's lifecycle (resume and
// pause, hidden changes, the user-visible hint) into onSupportVisible / onSupportInvisible, with
// onLazyInitView once before the first visibility and onEnterAnimationEnd after the fragment
// entered. Transitions are not animated: the fragment animator is only held.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment support;
    private final Fragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;
    private Bundle savedInstanceState;
    private boolean supportVisible;
    private boolean lazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        this.support = support;
        this.fragment = (Fragment) support;
    }

    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        if (fragmentAnimator == null) {
            fragmentAnimator = support.onCreateFragmentAnimator();
        }
    }

    public void onActivityCreated(final Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // Without an animation the fragment has entered once its transaction is done.
        handler.post(new Runnable() {
            @Override
            public void run() {
                support.onEnterAnimationEnd(savedInstanceState);
            }
        });
    }

    public void onResume() {
        dispatchSupportVisible(canBeVisible());
    }

    public void onPause() {
        dispatchSupportVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        dispatchSupportVisible(canBeVisible());
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the fragment resumes, onResume decides.
        if (fragment.isResumed()) {
            dispatchSupportVisible(canBeVisible());
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing of the delegate's own needs keeping: the support library saves the hidden
        // state, the arguments and the starter of a fragment started for a result.
    }

    public void onDestroyView() {
        // A new view gets its own lazy initialisation.
        dispatchSupportVisible(false);
        lazyInitDone = false;
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Null leaves the support library to play no animation, so fragmentAnimator is never
        // applied. Fragmentation returns the animator's enter, exit or pop animation here.
        return null;
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    public void onSupportVisible() {
        // The base has nothing to do when the page shows; subclasses add their own work.
    }

    /** A page that leaves the screen takes its soft keyboard with it. */
    public void onSupportInvisible() {
        View view = fragment.getView();
        if (view != null && activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void onLazyInitView(Bundle savedInstanceState) {
        // Hook: the base fragment has no views of its own to set up.
    }

    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Hook: nothing waits for the base fragment's entrance.
    }

    public void onNewBundle(Bundle args) {
        // Hook: the base fragment keeps no state from its arguments.
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Hook: the base fragment started nothing for a result.
    }

    /** The base fragment does not consume the back press. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** By default a fragment uses the activity's animator. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return ((ISupportActivity) activity).getFragmentAnimator();
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        this.fragmentAnimator = fragmentAnimator;
    }

    /** Shows toFragment above this one; this one is hidden until toFragment is popped. */
    public void start(ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        fragment.getFragmentManager().beginTransaction()
                .add(fragment.getId(), to, tag)
                .hide(fragment)
                .addToBackStack(tag)
                .commit();
    }

    /** Like start; when toFragment is popped this fragment's onFragmentResult gets requestCode. */
    public void startForResult(ISupportFragment toFragment, int requestCode) {
        ((Fragment) toFragment).setTargetFragment(fragment, requestCode);
        start(toFragment);
    }

    private boolean canBeVisible() {
        return fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true;
                support.onLazyInitView(savedInstanceState);
            }
            support.onSupportVisible();
        } else {
            support.onSupportInvisible();
        }
    }
}
