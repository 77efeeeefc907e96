/*
 * Launches the app the way a launcher would and prints what the first screen shows. The database
 * file is copied in before the activity is built, so the app opens that copy. After setup the main
 * looper is idled so posted work has run before the views are read. firstList finds the first
 * shown RecyclerView depth-first. texts and collect gather the text of visible TextViews in tree
 * order, joined by " | ".
 */
package bos.consoar.countdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The start command (see README): does a launcher's part. It finds the launcher activity in the
 * manifest, starts it under Robolectric, and prints the header and the cards it shows. With
 * -Dthings=path the app starts on a copy of that database file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String given = System.getProperty("things");
        if (given != null && !given.isEmpty()) {
            File db = context.getDatabasePath("db_countdown.db");
            db.getParentFile().mkdirs();
            // Copying before the activity exists means its first open of db_countdown.db sees this
            // file; mkdirs is needed because the databases folder may not exist yet.
            Files.copy(new File(given).toPath(), db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first resolved launcher activity; with none, get(0) throws and the run stops.
        String name = found.get(0).activityInfo.name;
        // The explicit component makes the Intent passed to buildActivity match what a real
        // launcher start would deliver.
        launch.setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup runs create, start and resume; visible attaches the window so isShown can be true.
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();

        System.out.println("== " + name);
        System.out.println("header: " + texts(activity.findViewById(R.id.header)));
        RecyclerView list = firstList(activity.getWindow().getDecorView());
        // getChildCount counts only the card views currently attached, not every item in the
        // adapter.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("card " + (i + 1) + ": " + texts(list.getChildAt(i)));
        }
    }

    private static RecyclerView firstList(View view) {
        // isShown is false when any ancestor is hidden, so a hidden list is skipped and the search
        // goes on.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // trim only strips surrounding whitespace; the separator's bar after the last text stays.
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, a Button included, contributes its text when non-empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
