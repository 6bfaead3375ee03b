package app.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that serves the prebuilt views in CategoryTabActivity.pageViews. Each view is its
 * own key, which is why isViewFromObject compares by identity. Views are added to the container
 * when instantiated and removed when destroyed, not rebuilt.
 */
final class TabPagerAdapter extends PagerAdapter {
    private CategoryTabActivity activity;

    TabPagerAdapter(CategoryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.activity.pageViews.get(position), 0);
        return this.activity.pageViews.get(position);
    }

    /**
     * Views still in pageViews keep their index, so notifyDataSetChanged leaves them in place.
     */
    public final int getItemPosition(Object object) {
        int index = this.activity.pageViews.indexOf(object);
        if (-1 == index) {
            // POSITION_NONE: views no longer in pageViews are dropped on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
        return index;
    }

    public final int getCount() {
        return this.activity.pageViews.size();
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
