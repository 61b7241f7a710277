/*
 * Activity that binds each settings control to a Prefs key. onCreate first loads the stored value
 * into a control and only then attaches its listener, which writes each later change straight
 * back. The four notification switches are wired in one loop that pairs SWITCHES with SWITCH_KEYS
 * by index. Signing out clears the preferences and restarts the app at the login screen as a fresh
 * task.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.cydelin.paxira.asynctask.RevokeGPlusTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

/**
 * The app settings. Each change is stored at once under the Prefs key its reader uses: u_unit
 * (0 metric, 1 imperial), tire_size (circumference in mm, 0 = not set) and the switches.
 */
public class SettingsMainLayout extends ActionBarActivity {

    /**
     * Must keep the same length and order as SWITCH_KEYS, because the loop in onCreate pairs the
     * two arrays by index.
     */
    private static final int[] SWITCHES = {R.id.settings_notification_m, R.id.settings_notification_c,
            R.id.settings_notification_l, R.id.settings_notification_f};
    private static final String[] SWITCH_KEYS = {Prefs.Keys.NOTIFICATION_MESSAGE, Prefs.Keys.NOTIFICATION_COMMENT,
            Prefs.Keys.NOTIFICATION_LIKE, Prefs.Keys.NOTIFICATION_FOLLOWER};

    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_title);
        prefs = Prefs.getInstance(this);

        Spinner unit = (Spinner) findViewById(R.id.settings_unit);
        // Any stored value other than 1, including an unset 0, selects the first entry.
        unit.setSelection(prefs.getInt(Prefs.Keys.UNIT) == 1 ? 1 : 0);
        unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is stored as the unit value, so the entries must stay in
                // the order 0 metric, 1 imperial.
                prefs.put(Prefs.Keys.UNIT, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        EditText tireSize = (EditText) findViewById(R.id.settings_tire_size);
        // 0 means not set, so the field is left empty instead of showing 0.
        if (prefs.getInt(Prefs.Keys.TIRE_SIZE) != 0) {
            tireSize.setText("" + prefs.getInt(Prefs.Keys.TIRE_SIZE));
        }
        // Added after setText, so filling the field from the stored value does not write it back.
        tireSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // A cleared field is stored as 0, the same not-set value that onCreate shows as an
            // empty field.
            @Override
            public void afterTextChanged(Editable s) {
                // The field takes at most four digits, so it always parses.
                prefs.put(Prefs.Keys.TIRE_SIZE, s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
            }
        });

        for (int i = 0; i < SWITCHES.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own key.
            final String key = SWITCH_KEYS[i];
            CompoundButton button = (CompoundButton) findViewById(SWITCHES[i]);
            // The switch is set before its listener is attached, so loading the stored state does
            // not trigger a write.
            button.setChecked(prefs.getBoolean(key));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.put(key, isChecked);
                }
            });
        }

        findViewById(R.id.settings_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
    }

    /**
     * A Google sign-in also revokes the server's Google link and signs out of Google.
     */
    private void signOut() {
        // Only a Google sign-in has a server link to revoke; any other account goes straight to
        // clearing the preferences.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            // Its result is ignored and not awaited, so the screen moves on while the request is
            // still running.
            new RevokeGPlusTask(null) {
                @Override
                protected void onFinish(BooleanResponse result) {

                }
            }.execute(new PairData("user", prefs.getString(Prefs.Keys.TOKEN)));
            GoogleSignIn.signOut(this);
        }
        // Runs after the token has been read for the revoke request; clearing first would lose the
        // token that the request sends.
        prefs.flushPrefs();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes all activities of the task, so Back cannot
        // return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back. Every item is reported as handled, including
        // items other than home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
