/*
 * Lets the user choose which thing the DashClock extension shows. onCreate hides the toolbar's
 * navigation button and creates the Gson parser and settings store. It then loads every thing
 * sorted by remind time and builds the list around it. Tapping a row saves that thing's id to
 * WidgetSettingStore, which the extension reads on its next update, and closes the activity. The
 * parser must exist before loadThings, and loadThings must run before setupRecyclerView, because
 * the adapter is built on the things list.
 */
package bos.consoar.countdown.support.dashclockwidget;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.ui.base.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.data.ThingDao;

import app.ui.adapter.ThingListAdapter;

import listener.ItemClickListener;

import com.google.gson.Gson;

import prefs.WidgetSettingStore;

import app.util.ThingSorter;

public class CountDownDashClockSettingsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ThingListAdapter adapter;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * The same list instance is held by the adapter, so loadThings refills it in place rather than
     * replacing it.
     */
    private List<Thing> things;
    private Gson parser;
    private WidgetSettingStore widgetSettings;


    @Override
    protected int getTitleRes() {
        return R.string.extension_setting;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_onething_widget_config;
    }


    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new ThingListAdapter(this, things);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes this list directly, since the adapter shows the same list in
                // the same sorted order.
                Thing thing = things.get(position);
                // Stored as a string; the extension turns it back into an int with
                // Integer.parseInt.
                widgetSettings.saveThingId(String.valueOf(thing.getThingId()));

                finish();
            }
        });
    }

    /**
     * Clears and refills the shared list, parses each thing's JSON extras into otherProperty, then
     * sorts by remind time.
     */
    public void loadThings() {
        if (things == null) things = new ArrayList<>();
        things.clear();
        things.addAll(ThingDao.getAll());
        for (Thing current : things) {
            current.otherProperty = parser.fromJson(current.getOther(), ThingOtherProperty.class);
        }
        ThingSorter.sortByRemindTime(things);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉默认箭头
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            try {
                // Reads the toolbar's private mNavButtonView field by reflection and makes it
                // unclickable. If the field is absent, the stack trace is printed and the icon is
                // still cleared below.
                Field field = getToolbar().getClass().getDeclaredField("mNavButtonView");
                field.setAccessible(true);
                View imgBtn = (View) field.get(getToolbar());
                imgBtn.setClickable(false);
            } catch (NoSuchFieldException | IllegalAccessException |
                    IllegalArgumentException e) {
                e.printStackTrace();
            }
            getToolbar().setNavigationIcon(null);
        }

        parser = new Gson();
        widgetSettings = new WidgetSettingStore(this.getApplicationContext());
        loadThings();
        setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        // Detaches the animator and adapter before dropping the view reference.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        layoutManager = null;
        super.onDestroy();
    }
}
