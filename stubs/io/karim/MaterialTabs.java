/*
 * Stand-in for the io.karim MaterialTabs library, which no registry serves. Written from this
 * app's callers (MainActivity, FestivalActivity and the layouts that hold R.id.materialTabHost):
 * a horizontal strip with one plain TextView tab per page of a ViewPager, titled from the
 * adapter's getPageTitle; tapping a tab selects its page, the selected tab is drawn in the
 * selected colour with an indicator line under it that follows the pager as it scrolls.
 */
package io.karim;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class MaterialTabs extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int selectedPosition;
    private int scrollPosition;
    private float scrollOffset;
    private int pagerScrollState = ViewPager.SCROLL_STATE_IDLE;

    private int textColorSelected = Color.WHITE;
    private int textColorUnselected = 0x99ffffff;
    private float textSizePx;
    private int tabPaddingLeftRight;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildTabs();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            // A page set without a scroll (e.g. before layout) moves the line at once.
            if (pagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
                moveIndicatorTo(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagerScrollState = state;
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                moveIndicatorTo(viewPager.getCurrentItem());
            }
        }
    };

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(2 * density);
        tabPaddingLeftRight = Math.round(12 * density);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.WHITE);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = pager;
        // The pager's adapter must be set first: the tabs are built from its pages.
        adapter = pager.getAdapter();
        adapter.registerDataSetObserver(dataSetObserver);
        pager.addOnPageChangeListener(pageChangeListener);
        buildTabs();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        styleTabs();
    }

    public void setTextColorUnselected(int color) {
        textColorUnselected = color;
        styleTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** The size is in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
        styleTabs();
    }

    /** The padding, in pixels, on each side of a tab's title. */
    public void setTabPaddingLeftRight(int padding) {
        tabPaddingLeftRight = padding;
        styleTabs();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Tabs share the strip's width equally when their titles fit, else each takes its own.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        moveIndicatorTo(viewPager.getCurrentItem());
        select(viewPager.getCurrentItem());
    }

    private void moveIndicatorTo(int position) {
        scrollPosition = position;
        scrollOffset = 0f;
        invalidate();
    }

    private void select(int position) {
        selectedPosition = position;
        styleTabs();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Keeps the selected tab in view, centred where the strip scrolls.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void styleTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            tab.setTextColor(i == selectedPosition ? textColorSelected : textColorUnselected);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(scrollPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        // While the pager is between two pages the line slides between their tabs.
        if (next != null && scrollOffset > 0f) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        int bottom = getHeight();
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }
}
