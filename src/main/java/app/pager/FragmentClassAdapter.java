/*
 * Supplies ViewPager2 pages by creating a new instance of the Fragment class stored at each
 * position. The class list is copied once in the constructor and never changed afterwards, so the
 * page count always equals its size.
 */
package app.pager;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

class FragmentClassAdapter extends FragmentStateAdapter {

    private final ArrayList<Class<? extends Fragment>> fragmentClasses;

    public FragmentClassAdapter(Fragment fragment, ArrayList<Class<? extends Fragment>> fragmentClasses) {
        super(fragment);
        // copy, so later changes to the caller's list don't affect this one
        this.fragmentClasses = new ArrayList<>(fragmentClasses);
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            // Each call builds a new fragment through newInstance, which needs an accessible
            // no-argument constructor; the two catches cover classes that lack one.
            return fragmentClasses.get(position).newInstance();
        } catch (InstantiationException e) {
            Log.e("Demoapp",
                    "MSViewPagerDialogFragmentStateAdapter: Error instantiating viewpager fragment "
                            + e.toString());
        } catch (IllegalAccessException e) {
            Log.e("Demoapp",
                    "MSViewPagerDialogFragmentStateAdapter: Error instantiating viewpager fragment "
                            + e.toString());
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Page count comes from the copied list, so later changes to the caller's list do not
        // alter it.
        return fragmentClasses.size();
    }
}
