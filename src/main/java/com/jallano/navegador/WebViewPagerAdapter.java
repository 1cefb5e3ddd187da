/*
 * Keeps the tab fragments in an ArrayList whose index is the page position. createFragment hands
 * those same instances to ViewPager2 instead of building new ones. Positions shift down after
 * removeFragment, so callers must look positions up again with getPositionOf afterwards.
 */
package com.jallano.navegador;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of MultiActivity, in order. The caller notifies the adapter after adding or removing.
 */
public class WebViewPagerAdapter extends FragmentStateAdapter {

    /**
     * List order is tab order, and getItemCount is always this list's size.
     */
    private final List<WebViewFragment> fragments = new ArrayList<>();

    public WebViewPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(WebViewFragment fragment) {
        fragments.add(fragment);
    }

    public void removeFragment(int position) {
        // Throws IndexOutOfBoundsException outside 0..size-1; every later tab moves down one
        // place.
        fragments.remove(position);
    }

    public WebViewFragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    /** -1 when the fragment is not one of the tabs. */
    public int getPositionOf(WebViewFragment fragment) {
        return fragments.indexOf(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new one, so the fragment the caller kept is
        // the one that gets shown.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
