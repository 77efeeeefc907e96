package app.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import bos.consoar.countdown.model.WidgetInfo;

/**
 * The WidgetInfo entries of every widget type, one store per process, keyed by widget id and kept
 * as JSON in a common file, so they outlive provider instances and the process.
 */
public class WidgetInfoStore {

    private static final String FILE_NAME = "widget_info.json";

    private static WidgetInfoStore instance;

    private final Context context;
    private final Gson gson = new Gson();
    private Map<String, WidgetInfo> entries;

    private WidgetInfoStore(Context context) {
        this.context = context;
        entries = gson.fromJson(FileStore.readCommonFile(context, FILE_NAME),
                new TypeToken<LinkedHashMap<String, WidgetInfo>>() { }.getType());
        // A new (empty) file parses to null.
        if (entries == null) {
            entries = new LinkedHashMap<>();
        }
    }

    /**
     * One store per application, which is one per process.
     */
    public static synchronized WidgetInfoStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WidgetInfoStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A copy, so callers may change the store while they walk the ids.
     */
    public synchronized Set<String> getWidgetIds() {
        return new LinkedHashSet<>(entries.keySet());
    }

    public synchronized int getWidgetCount() {
        return entries.size();
    }

    /**
     * The stored entry itself, or null; after changing it, call save().
     */
    public synchronized WidgetInfo getWidgetInfo(int widgetId) {
        return entries.get(String.valueOf(widgetId));
    }

    /**
     * Adds the entry, or replaces the one with the same widget id.
     */
    public synchronized void addWidgetInfo(WidgetInfo widgetInfo) {
        entries.put(String.valueOf(widgetInfo.getWidgetId()), widgetInfo);
        save();
    }

    public synchronized void deleteWidgetInfo(int widgetId) {
        entries.remove(String.valueOf(widgetId));
        save();
    }

    /**
     * Writes the current entries, with any change made to them since.
     */
    public synchronized void save() {
        FileStore.writeCommonFile(context, gson.toJson(entries), FILE_NAME);
    }
}
