/*
 * Shows a paged set of festival fragments for the region passed in the launching intent's "area"
 * extra. onCreate stores that extra before calling initViewPager, which depends on it. The region
 * decides whether two tabbed pages are built or one page with the tab strip hidden. Each page gets
 * its position and the region through its argument bundle, and the tab strip is bound to the pager
 * once the adapter is attached.
 */
package bos.consoar.countdown.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.FestivalPagerAdapter;

import bos.consoar.countdown.R;
import bos.consoar.countdown.ui.base.BaseActivity;

import app.things.FestivalFragment;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.List;

public class FestivalActivity extends BaseActivity {

    private ViewPager viewPager;
    private FestivalPagerAdapter adapter;
    private MaterialTabs tabs;
    private String area;

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (MaterialTabs) findViewById(R.id.materialTabHost);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // For "CN", two pages with index 0 and 1 are built. Any other region gets a single page
        // with index 0 and no visible tabs.
        if (area.equals("CN")) {
            for (int i = 0; i < 2; i++) {
                Fragment festivalFragment = new FestivalFragment();
                Bundle args = new Bundle();
                args.putInt("index", i);
                args.putString("area", area);
                festivalFragment.setArguments(args);
                fragments.add(festivalFragment);
            }
        } else {
            tabs.setVisibility(View.GONE);
            Fragment festivalFragment = new FestivalFragment();
            Bundle args = new Bundle();
            args.putInt("index", 0);
            args.putString("area", area);
            festivalFragment.setArguments(args);
            fragments.add(festivalFragment);
        }

        // The adapter gets the list in build order, so the page at position i carries "index" i.
        adapter = new FestivalPagerAdapter(getSupportFragmentManager(),
                FestivalActivity.this, fragments);
        viewPager.setAdapter(adapter);
        tabs.setTextColorSelected(getResources().getColor(R.color.material_white_87));
        tabs.setTextColorUnselected(Color.parseColor("#99ffffff"));
        tabs.setIndicatorColor(getResources().getColor(R.color.material_white));
        // Binding comes after setAdapter, so the strip attaches to a pager that already has its
        // pages.
        tabs.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must be set before initViewPager, which compares it with "CN".
        area = getIntent().getStringExtra("area");
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getTitleRes() {
        return R.string.action_festival;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_festival;
    }
}
