// Stand-in for Fragmentation's me.yokeyword.fragmentation.ISupportActivity (the library is not
// served): what an activity hosting support fragments offers its SupportActivityDelegate.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {

    SupportActivityDelegate getSupportDelegate();

    /** Called when no fragment took the back press. */
    void onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();

    FragmentAnimator getFragmentAnimator();
}
