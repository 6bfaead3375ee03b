package app.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class TabPagerAdapter extends PagerAdapter {
    private CategoryTabActivity activity;

    TabPagerAdapter(CategoryTabActivity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
        // Only detaches from the container; the view stays in pageViews and is added again on
        // return.
        paramViewGroup.removeView((View) paramObject);
    }

    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
        // Inserted at index 0; the view itself is the key, matched by identity in
        // isViewFromObject.
        paramViewGroup.addView((View) this.activity.pageViews.get(paramInt), 0);
        return this.activity.pageViews.get(paramInt);
    }

    public final int getItemPosition(Object paramObject) {
        int i = this.activity.pageViews.indexOf(paramObject);
        if (-1 == i) {
            // POSITION_NONE: views no longer in pageViews are dropped on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
        return i;
    }

    public final int getCount() {
        return this.activity.pageViews.size();
    }

    public final boolean isViewFromObject(View paramView, Object paramObject) {
        return paramView == paramObject;
    }
}
