// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.FragmentAnimator (the library is
// not served). Holds the four transition animations; the stand-in does not play them.
package me.yokeyword.fragmentation.anim;

/**
 * Lacks the library class's getters, setters and Parcelable support.
 */
public class FragmentAnimator {
    protected int enter;
    protected int exit;
    protected int popEnter;
    protected int popExit;

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
