/*
 * Configures a 4x1 one-thing home-screen widget: the user picks one countdown item plus a font
 * color and transparency. onCreate takes the widget id from the launching intent, loads all Things
 * from ThingDao, parses their JSON extras with Gson, sorts them and builds the list and color
 * controls. A row tap stores a WidgetInfo of type WIDGET_TYPE_ONE_THING_4x1, broadcasts a refresh
 * to OneThingWidgetProvider4X1 and finishes with RESULT_OK. onResume presets RESULT_CANCELED so
 * any other exit reports a cancel.
 */
package bos.consoar.countdown.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ThingListAdapter;

import bos.consoar.countdown.R;
import bos.consoar.countdown.model.Thing;
import bos.consoar.countdown.model.ThingOtherProperty;
import bos.consoar.countdown.model.WidgetInfo;
import bos.consoar.countdown.ui.base.BaseActivity;
import bos.consoar.countdown.widget.OneThingWidgetProvider4X1;

import colormode.ColorMode;

import colorpicker.ColorFormat;
import colorpicker.ColorPickerDialog;
import colorpicker.ColorSelectedListener;

import app.data.ThingDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import listener.ItemClickListener;

import app.util.ThingSorter;
import app.util.WidgetInfoStore;

public class OneThingWidgetConfigureActivity4X1 extends BaseActivity {
    private CheckBox transparentCheckBox;
    /**
     * Sorted items shown in the list; the adapter holds this same list object and click positions
     * index into it.
     */
    private List<Thing> things;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ThingListAdapter thingAdapter;
    /**
     * Remains INVALID_APPWIDGET_ID unless the launching intent supplies an id; the stored record,
     * broadcast and results all carry it.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Button colorButton;
    private Gson jsonParser;
    /**
     * ARGB font color for the widget text; loadThings sets it to material black and the picker
     * overwrites it.
     */
    private int fontColor;

    @Override
    protected int getLayoutRes() {
        // Uses the same layout as the other one-thing configuration screen.
        return R.layout.activity_onething_widget_config;
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created after loadThings has filled and sorted things.
        thingAdapter = new ThingListAdapter(this, things);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(thingAdapter);
        thingAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Thing targetThing = OneThingWidgetConfigureActivity4X1.this.things.get(position);

                WidgetInfoStore widgetInfoStore = WidgetInfoStore.getInstance(OneThingWidgetConfigureActivity4X1.this);
                // If this widget id already has a record it is updated in place; otherwise a new
                // one is added.
                WidgetInfo widgetInfo = widgetInfoStore.getWidgetInfo(widgetId);
                if (widgetInfo == null) {
                    widgetInfo = new WidgetInfo();
                    widgetInfo.setShow(true);
                    // Stored as a string, e.g. thing id 7 becomes "7".
                    widgetInfo.setThingId(String.valueOf(targetThing.getThingId()));
                    // This type, not WIDGET_TYPE_ONE_THING, marks the record as belonging to the
                    // 4x1 widget.
                    widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_ONE_THING_4x1);
                    widgetInfo.setWidgetId(widgetId);
                    // Transparency and color are taken at the moment of the tap, so they must be
                    // chosen before picking an item.
                    widgetInfo.setTransparent(transparentCheckBox.isChecked());
                    widgetInfo.setFontColor(fontColor);
                    widgetInfoStore.addWidgetInfo(widgetInfo);
                } else {
                    widgetInfo.setShow(true);
                    widgetInfo.setThingId(String.valueOf(targetThing.getThingId()));
                    widgetInfo.setWidgetType(WidgetInfo.WIDGET_TYPE_ONE_THING_4x1);
                    widgetInfo.setWidgetId(widgetId);
                    widgetInfo.setTransparent(transparentCheckBox.isChecked());
                    widgetInfo.setFontColor(fontColor);
                    // save() takes no argument, so the fields must be set on the fetched record
                    // before it runs.
                    widgetInfoStore.save();
                }
                // Explicit broadcast to the 4x1 provider with the widget id, so it can redraw that
                // widget with the saved settings.
                final Intent updateIntent = new Intent(OneThingWidgetConfigureActivity4X1.this, OneThingWidgetProvider4X1.class);
                updateIntent.setAction("bos.consoar.countdown.WIDGET_REFRESHED");
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                OneThingWidgetConfigureActivity4X1.this.sendBroadcast(updateIntent);

                // Overrides the RESULT_CANCELED preset in onResume; finish() returns it to the
                // launcher that requested configuration.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                OneThingWidgetConfigureActivity4X1.this.setResult(RESULT_OK, resultValue);
                OneThingWidgetConfigureActivity4X1.this.finish();
            }
        });
    }

    /**
     * Clears and refills the existing list instead of replacing it, keeping the list object shared
     * with the adapter current.
     */
    public void loadThings() {
        if (things == null) {
            things = new ArrayList<>();
        }

        things.clear();

        things.addAll(ThingDao.getAll());
        for (Thing thing : things) {
            // Each item's JSON "other" string becomes a ThingOtherProperty here; jsonParser must
            // already be created.
            thing.otherProperty = jsonParser.fromJson(thing.getOther(), ThingOtherProperty.class);
        }

        ThingSorter.sortByOrder(things);

        // Default font color, reapplied on each load, so an earlier pick is lost if this runs
        // again.
        fontColor = getResources().getColor(R.color.material_black);
    }
    /**
     * Binds the transparency checkbox too; the row click handler reads it, so this must run before
     * any tap.
     */
    public void initColorButton() {
        colorButton = findViewById(R.id.widget_setting_color);
        transparentCheckBox = findViewById(R.id.widget_setting_isTransparent);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the current color, so repeated opens continue from the
                // last choice.
                int initialColor = fontColor;
                ColorPickerDialog dialog = new ColorPickerDialog.Builder()
                        .setInitialColor(initialColor)
                        .setColorMode(ColorMode.ARGB)
                        .setColorFormat(ColorFormat.HEX)
                        .setOnColorSelectedListener(new ColorSelectedListener() {
                            @Override
                            public void onColorSelected(int value) {
                                // Updates only the field and the button swatch; nothing is
                                // persisted until a row is tapped.
                                fontColor = value;
                                colorButton.setBackgroundColor(value);
                            }
                        })
                        .setShowIndicator(true)
                        .build();
                // The string is only the fragment tag for the dialog.
                dialog.show(getSupportFragmentManager(), "ColorOMaticDialog");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the navigation icon BaseActivity sets: the Toolbar's private mNavButtonView is
        // fetched by reflection and made unclickable, then the icon is set to null. A missing or
        // inaccessible field is printed and ignored, and the icon is still cleared.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            try {
                Field field = getToolbar().getClass().getDeclaredField("mNavButtonView");
                field.setAccessible(true);
                View navButtonView = (View) field.get(getToolbar());
                navButtonView.setClickable(false);
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            getToolbar().setNavigationIcon(null);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        // Without a valid widget id there is nothing to configure, so the activity closes.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            this.finish();
        }

        // Must exist before loadThings parses every item.
        jsonParser = new Gson();

        loadThings();

        // apply UI
        initRecyclerView();
        initColorButton();
    }

    /**
     * Clearing animator and adapter before the base teardown drops the RecyclerView's references
     * to the adapter and its click listener, which points back at this activity.
     */
    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        layoutManager = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same extra and default as onCreate, so the preset result carries this widget's id.
        widgetId = getIntent().getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
        );

        // 转回桌面，设置不成功
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Applied on every resume; only a later row tap replaces it with RESULT_OK.
        setResult(RESULT_CANCELED, resultValue);
    }
}
