// Stand-in for the FragmentationMagician that Fragmentation places in the support package (the
// library is not served): reaches the fragment manager's package-private list of active fragments.
package android.support.v4.app;

import java.util.List;

public class FragmentationMagician {

    public static List<Fragment> getActiveFragments(FragmentManager fragmentManager) {
        return ((FragmentManagerImpl) fragmentManager).getActiveFragments();
    }
}
