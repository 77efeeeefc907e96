/*
 * Builds a festival list for one area and tab, moves repeating entries' next remind times forward,
 * sorts them by remind time and shows them in a RecyclerView. onActivityCreated reads the "area"
 * and "index" arguments and then calls loadThings before setupRecyclerView. That order is required
 * because the adapter is created over the list that loadThings fills. Which loader runs depends on
 * area and index, and every loaded entry then passes through the same repeat recalculation and
 * sort.
 */
package app.things;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bos.consoar.countdown.R;
import app.ui.adapter.ThingListAdapter;
import bos.consoar.countdown.model.Thing;
import app.util.DateUtils;
import app.util.AssetThingLoader;
import app.util.ThingSorter;
import bos.consoar.countdown.support.util.calendar.SolarTerms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FestivalFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private ThingListAdapter adapter;

    /**
     * Replaced by a fresh list on every loadThings call; the adapter keeps the list it was built
     * with.
     */
    List<Thing> things;

    private com.google.gson.Gson gson;

    private int index;

    private String area;

    public FestivalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_festival, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Detaches the animator and adapter before dropping the reference; the null check covers a
        // fragment destroyed before setupRecyclerView ran.
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        layoutManager = null;

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both arguments are expected; a missing Bundle throws here, and a missing area leaves
        // null, which throws in the switch of loadThings.
        this.index = getArguments().getInt("index");
        this.area = getArguments().getString("area");

        gson = new com.google.gson.Gson();

        loadThings();
        setupRecyclerView();
    }

    public void loadThings() {

        things = new ArrayList<Thing>();

        // TW and HK both take the region list; CN takes the full list for index 0 and the
        // solar-term list for index 1; any other area, or CN with another index, leaves the list
        // empty.
        switch (area) {
            case "TW":
                things.addAll(loadRegionThings());
                break;
            case "HK":
                things.addAll(loadRegionThings());
                break;
            case "CN":
                if (index == 0) {
                    things.addAll(loadAllThings());
                } else if (index == 1) {
                    things.addAll(loadSolarTermThings());
                }
                break;
        }

        // Recalculate the next remind time of repeating things
        for (Thing thing : things) {
            // Only entries whose repeat mode is above zero are recalculated; the others keep their
            // stored remind time.
            if (thing.otherProperty.getRepeatMode() > 0) {
                int day = DateUtils.getDaysSince(DateUtils.parseDate(thing.getNextRemindTime()));
                // A solar-term entry (type not -1) with a positive day count from getDaysSince
                // moves to the same term in the year after its current remind date, e.g. year Y
                // becomes that term's date in Y + 1. It then skips the general computation below.
                if (thing.otherProperty.getSolarTermType() != -1 && day > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(DateUtils.parseDate(thing.getNextRemindTime()));
                    Calendar cal = SolarTerms.getSolarTermCalendar(calendar.get(Calendar.YEAR) + 1, thing.otherProperty.getSolarTermType());
                    thing.setNextRemindTime(DateUtils.toRemindTime(cal.getTimeInMillis()));
                    continue;
                }

                // Every other repeating entry gets its next time from
                // DateUtils.computeNextRemindTime.
                thing.setNextRemindTime(DateUtils.computeNextRemindTime(thing));
            }
        }

        // Sorting runs after the recalculation, so the order reflects the updated times.
        ThingSorter.sortByRemindTime(things);
    }

    /**
     * Returns a new list holding only the region entries for the current area.
     */
    private List<Thing> loadAllThings() {
        List<Thing> things = new ArrayList<Thing>();
        things.addAll(loadRegionThings());
        return things;
    }

    private List<Thing> loadRegionThings() {
        List<Thing> things = new ArrayList<Thing>();

        switch (area) {
            case "TW":
                // Passes the application context; getActivity must be non-null, which holds once
                // onActivityCreated has run.
                things.addAll(AssetThingLoader.loadTwThings(getActivity().getApplicationContext()));
                break;
            case "HK":
                things.addAll(AssetThingLoader.loadHkThings(getActivity().getApplicationContext()));
                break;
            case "CN":
                things.addAll(AssetThingLoader.loadCnThings(getActivity().getApplicationContext()));
                break;
        }
        return things;
    }

    private List<Thing> loadSolarTermThings() {
        List<Thing> things = new ArrayList<Thing>();
        // Solar-term entries are generated for the current calendar year at load time.
        things.addAll(SolarTerms.getSolarTermThings(Calendar.getInstance().get(Calendar.YEAR)));
        return things;
    }

    private void setupRecyclerView() {
        // Uses rootView from onCreateView, so it must run after the view is inflated.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ThingListAdapter(getActivity(), things);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        //设置节日列表项的点击事件
        adapter.setItemClickListener(new FestivalItemClickListener(this));
    }
}
