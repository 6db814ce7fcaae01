// Stand-in for Fragmentation's me.yokeyword.fragmentation.ISupportFragment (the library is not
// served): the callbacks a SupportFragmentDelegate drives on its fragment.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {

    SupportFragmentDelegate getSupportDelegate();

    /** The fragment became visible to the user (resumed, shown and user-visible). */
    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();

    /** Runs once, before the first onSupportVisible. */
    void onLazyInitView(Bundle savedInstanceState);

    /** Runs after the fragment has entered (transitions are not animated here). */
    void onEnterAnimationEnd(Bundle savedInstanceState);

    void onNewBundle(Bundle args);

    /** A fragment started with startForResult was popped. */
    void onFragmentResult(int requestCode, int resultCode, Bundle data);

    FragmentAnimator onCreateFragmentAnimator();

    /** @return true when the fragment consumed the back press */
    boolean onBackPressedSupport();
}
