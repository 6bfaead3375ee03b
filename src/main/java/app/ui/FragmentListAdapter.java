/*
 * Pager adapter over a caller-supplied fragment list. Position indexes the list directly and the
 * count is its size. The list passed in is kept by reference, so later changes to it show through
 * here.
 */
package app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentListAdapter extends FragmentPagerAdapter {
    private ArrayList fragments = new ArrayList();

    public FragmentListAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    public final int getCount() {
        return this.fragments.size();
    }
}
