/*
 * Serves a fixed list of pre-built ThingsFragment pages to a view pager and titles each from the
 * main_tab_values array at the same index, so that array needs an entry for every fragment.
 * getItemPosition always answers POSITION_NONE. A data-set change therefore makes the pager drop
 * all pages and request them again from getItem, which hands back the same list instances.
 */
package bos.consoar.countdown.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import bos.consoar.countdown.R;
import bos.consoar.countdown.ui.fragment.ThingsFragment;

import java.util.ArrayList;

/**
 * PagerAdapter.
 */
public class ThingsFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ThingsFragment> fragments;

    private FragmentManager fragmentManager;

    private Resources resources;

    private String[] titles;

    public ThingsFragmentPagerAdapter(FragmentManager fm, Context context,
                                      ArrayList<ThingsFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.resources = context.getResources();
        this.fragments = fragments;
        this.titles = context.getResources().getStringArray(R.array.main_tab_values);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        ThingsFragment fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so every page is
        // rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
