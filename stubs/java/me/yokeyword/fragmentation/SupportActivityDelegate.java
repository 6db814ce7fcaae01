// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportActivityDelegate (the library is
// not served): loads the root fragment and routes back presses, first to the top fragment, then
// to the fragments started on top of the root (popped one by one), then to the activity.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final ISupportActivity support;
    private final FragmentActivity activity;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.support = support;
        this.activity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
        // Nothing to finish once the activity's views exist: the root fragment was queued in
        // onCreate and the fragment manager attaches it.
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        // Fragmentation's default is a vertical animator. No transition plays here, so this only
        // sets what getFragmentAnimator hands to fragments.
        return new DefaultHorizontalAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment fragment = (Fragment) toFragment;
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commit();
    }

    /** The activity's own back press: offered to the top fragment first. */
    public void onBackPressed() {
        ISupportFragment top = topFragment(activity.getSupportFragmentManager());
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        support.onBackPressedSupport();
    }

    /** Pops the last started fragment; with none left, finishes the activity. */
    public void onBackPressedSupport() {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            if (!fm.isStateSaved()) {
                pop(fm);
            }
        } else {
            activity.finish();
        }
    }

    /** Touches are never held back: transitions are not animated, so none is ever running. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fragmentation returns true while a transition runs, which holds the touch back.
        return false;
    }

    public void onDestroy() {
        // Nothing to release: the delegate holds no listeners, handlers or threads.
    }

    /** The last added fragment the user sees. */
    static ISupportFragment topFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isAdded()
                    && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                return (ISupportFragment) fragment;
            }
        }
        return null;
    }

    /** Undoes the last start; a fragment started for a result reports back to its starter. */
    private static void pop(FragmentManager fm) {
        String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        Fragment popped = fm.findFragmentByTag(tag);
        Fragment starter = popped != null ? popped.getTargetFragment() : null;
        int requestCode = popped != null ? popped.getTargetRequestCode() : 0;
        fm.popBackStackImmediate();
        // No result was set by the popped fragment, so its starter hears "cancelled, no data".
        if (starter instanceof ISupportFragment) {
            ((ISupportFragment) starter).onFragmentResult(requestCode, Activity.RESULT_CANCELED, null);
        }
    }
}
