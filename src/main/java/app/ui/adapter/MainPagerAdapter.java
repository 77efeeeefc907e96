/*
 * Supplies the main screen's ViewPager with a caller-built ArrayList of fragments and names each
 * tab from the main_tab_values string array. A page's count, fragment and title are all looked up
 * by the same index, so the list and the array have to line up entry for entry. Because
 * getItemPosition always returns POSITION_NONE, calling notifyDataSetChanged rebuilds every page
 * rather than keeping existing ones.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.things.ThingListFragment;

import bos.consoar.countdown.R;

import java.util.ArrayList;

/**
 * 主页面的 ViewPager 适配器
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragment 管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Fragment 列表
     */
    private ArrayList<Fragment> fragments;

    /**
     * 资源管理器
     */
    private Resources resources;

    /**
     * 标签名数组
     */
    private String[] tabTitles;

    /**
     * 构造方法
     *
     * @param fm
     */
    public MainPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments) {
        // FragmentStatePagerAdapter keeps this manager to attach page fragments and to save the
        // state of pages scrolled out of range.
        super(fm);
        this.fragmentManager = fm;
        this.resources = context.getResources();
        this.fragments = fragments;

        // 获取标签标题
        tabTitles = context.getResources().getStringArray(R.array.main_tab_values);
    }

    /**
     * 交由父类处理
     *
     * @param container
     * @param position
     * @param object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegating keeps the superclass's behaviour of saving the page's state and removing its
        // fragment.
        super.destroyItem(container, position, object);
    }

    /**
     * 返回页卡数
     *
     * @return
     */
    @Override
    public int getCount() {
        // The count follows the list's current size, so changing the list and then notifying the
        // adapter changes the number of pages.
        return fragments.size();
    }

    /**
     * 返回每个页卡的标题
     *
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // An index with no matching title, for example position 4 with a 4-entry array, throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }

    /**
     * 返回 Fragment 对象
     *
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // The same stored fragment is returned each time a page is created, not a fresh instance.
        return fragments.get(position);
    }

    /**
     * 更新页面
     *
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so a data-set change destroys all pages and recreates
        // them via getItem.
        return PagerAdapter.POSITION_NONE;
    }

}
