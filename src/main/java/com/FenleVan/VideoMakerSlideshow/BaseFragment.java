/*
 * Base fragment that inflates its layout once, caches the root view and binds views to it. It runs
 * lazyLoad only once both the view exists and the fragment is visible to the user. onViewCreated
 * and setUserVisibleHint each check the viewCreated, visibleToUser and loaded flags, so whichever
 * happens second triggers the load. onDestroyView and onDestroy reset all three flags, so the load
 * runs again after the view is recreated.
 */
package com.FenleVan.VideoMakerSlideshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

public abstract class BaseFragment<ParentActivity extends Activity> extends Fragment {
    protected ParentActivity activity;
    protected View rootView;

    private Boolean viewCreated = false;
    private Boolean visibleToUser = false;
    public boolean loaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Any saved state is emptied before the superclass sees it, so restored instance state is
        // discarded.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Unchecked cast: the host activity must really be of the ParentActivity type.
            activity = (ParentActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached rootView is returned on later calls, so initComponents runs only on the first
        // inflate, while setupViews and loadData run on every onViewCreated.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initComponents();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadData();
        viewCreated = true;
        if (visibleToUser && !loaded) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        loaded = false;
        visibleToUser = false;

        // Detaches the cached rootView from its old parent so it can be attached again when the
        // view is recreated.
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) viewGroup.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        loaded = false;
        visibleToUser = false;
        activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (viewCreated && visibleToUser && !loaded) {
            lazyLoad();
        }
    }

    /**
     * Subclasses overriding this must still set loaded, for example by calling super; otherwise
     * every visibility change triggers the load again.
     */
    protected void lazyLoad() {
        loaded = true;
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected abstract void initComponents();

    protected void setupViews() {

    }

    protected void loadData() {

    }
}
