/*
 * Shows the settings screen: the toolbar's up arrow closes the activity, and a SettingsFragment is
 * placed in the settings container on the first creation only.
 */
package bos.consoar.countdown.ui.activity;

import android.os.Bundle;
import android.view.View;

import bos.consoar.countdown.R;
import bos.consoar.countdown.ui.base.BaseActivity;
import bos.consoar.countdown.ui.fragment.SettingsFragment;

/**
 * Hosts SettingsFragment under the app's toolbar.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tapping the navigation icon finishes the activity, which takes the user back to the
        // screen below it.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment by itself, so adding it
        // again here would put a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.action_settings;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_settings;
    }
}
