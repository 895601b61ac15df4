/*
 * Shows a two-tab pager of task lists. initTitleBar builds the tab titles and two child fragments,
 * passes them to a TabPagerAdapter on the child fragment manager, and links the TabLayout to the
 * ViewPager. The first tab holds a TaskListFragment with argument type 1, and the second a
 * FinishedFreightListFragment with type 0. Each time the fragment is shown again, onHiddenChanged
 * brings the first page back into focus.
 */
package com.fenrazo.scfcargo.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrazo.common.BaseFragment;
import com.fenrazo.common.adapter.TabPagerAdapter;
import com.fenrazo.scfcargo.R;

import java.util.ArrayList;
import java.util.List;

public class TaskTabFragment extends BaseFragment{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.scf_activity_fragment_menu2, container, false);

        // The pager and adapter are built here, before onHiddenChanged can use viewPager and
        // pagerAdapter.
        initTitleBar(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText("任务");
    }

    @Override
    public void onStart() {
        super.onStart();
        isHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When page 0 is already current, setCurrentItem(0) would change nothing, so the page
            // is fetched from the adapter and marked user-visible directly.
            if (viewPager.getCurrentItem() == 0) {
                // startUpdate and finishUpdate surround instantiateItem, as PagerAdapter requires
                // around calls that fetch items.
                pagerAdapter.startUpdate(viewPager);
                Fragment page = (Fragment) pagerAdapter.instantiateItem(viewPager, 0);
                pagerAdapter.finishUpdate(viewPager);
                page.setUserVisibleHint(true);
            } else {
                // From any other page, switching to page 0 lets the pager select and show it.
                viewPager.setCurrentItem(0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initTitleBar(View view) {

        // Title order must match fragment order, since the adapter pairs them by index.
        titles = new ArrayList<String>();
        titles.add("执行中");
        titles.add("已结束");
        fragments = new ArrayList<Fragment>();
        fragments.add(createFragment(1));
        fragments.add(createFragment(0));

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // getChildFragmentManager makes the pages nested children of this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED with GRAVITY_FILL spreads the two tabs evenly across the full width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    /**
     * type 1 yields a TaskListFragment and any other value a FinishedFreightListFragment; both
     * receive the value under the "type" argument key.
     */
    private Fragment createFragment(int type) {
        Fragment fragment;
        if (type == 1) {
            fragment = new TaskListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
        } else {
            fragment = new FinishedFreightListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
