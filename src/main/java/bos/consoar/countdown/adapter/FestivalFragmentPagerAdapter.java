/*
 * Serves a fixed list of pre-built festival fragments to a view pager and titles each page from
 * the festival_tab_values array at the same position. That array needs an entry for every
 * fragment, or getPageTitle throws. Because getItemPosition always returns POSITION_NONE, a
 * data-set change makes the pager destroy every page and fetch it again through getItem.
 */
package bos.consoar.countdown.adapter;

import android.content.Context;
import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import bos.consoar.countdown.R;
import app.things.FestivalFragment;

import java.util.ArrayList;

/**
 * PagerAdapter.
 */
public class FestivalFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<FestivalFragment> fragments;

    private FragmentManager fragmentManager;

    private Resources resources;

    private String[] titles;

    public FestivalFragmentPagerAdapter(FragmentManager fm, Context context,
                                        ArrayList<FestivalFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.resources = context.getResources();
        this.fragments = fragments;
        this.titles = context.getResources().getStringArray(R.array.festival_tab_values);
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
        // Returns the instance already in the list rather than creating one, so a rebuilt page
        // reuses the same fragment object.
        FestivalFragment fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
