/*
 * Serves as a base Fragment that exposes a public content holder and an empty lazyLoad hook for
 * subclasses, while onViewCreated only delegates to the superclass.
 */
package cn.galtatix.lib.ui.base;

import sdk.common.ui.holder.ListenerHolder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment{
    public ListenerHolder.ContentHolder contentHolder;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void lazyLoad() {
    }
}
