/*
 * Collects a feedback message and a subject from the user and sends them to the server. The
 * activity is its own TaskListener, so FeedbackTask drives the progress bar through showProgress
 * and hideProgress and shows messages through showToast. onCreate calls init before the submit
 * handler can run, since that handler reads the spinner init sets up. A successful send clears the
 * text field, changes its hint and reveals the certificate and thank-you views; a null or failed
 * result shows an error snackbar and keeps the typed text.
 */
package com.cydelin.paxira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.FeedbackTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class FeedbackActivity extends ActionBarActivity implements TaskListener{


    /**
     * Shown and hidden only through the listener callbacks that the feedback task calls.
     */
    private CircularProgressBar progressBar;
    private EditText editText;
    private Spinner subjectSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        progressBar = (CircularProgressBar) findViewById(R.id.progres_bar);
        editText = (EditText) findViewById(R.id.edit_feedback);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Acts like a Done key press, which for a plain EditText hides the soft keyboard
                 // before the request starts.
                 editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                 // Input made only of whitespace counts as empty and gets a field error instead of
                 // a request; the message sent is trimmed too, e.g. "  hi " goes out as "hi".
                 if (!editText.getText().toString().trim().equals(""))
                 {
                     // The type sent is the spinner's zero-based position as text, e.g. the third
                     // subject goes out as "2", so the order of the feedback_spinner array is what
                     // the server receives.
                     new FeedbackTask(FeedbackActivity.this)
                     {
                         @Override
                         protected void onFinish(BooleanResponse result) {

                             // Any outcome other than a true status, including a null response,
                             // shows the same error message.
                             if (result!=null) {
                                 if (result.status) {
                                     // Clearing the field lets the user write another message, and
                                     // the new hint invites them to.
                                     editText.setText("");
                                     editText.setHint(getString(R.string.more_to_tell));
                                 }
                                 else
                                     showToast(getString(R.string.error_happens));
                             } else
                                 showToast(getString(R.string.error_happens));
                             // The certificate and thank-you message appear only after a
                             // successful send.
                             if (result != null && result.status) {
                                 findViewById(R.id.certificate_image).setVisibility(View.VISIBLE);
                                 findViewById(R.id.thank_you_message).setVisibility(View.VISIBLE);
                                 YoYo.with(Techniques.Landing).duration(getResources().getInteger(R.integer.long_fade_duration)).playOn(findViewById(R.id.certificate_image));
                                 YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.thank_you_message));
                             }
                         }
                     }.execute(new PairData("user", Prefs.getInstance(FeedbackActivity.this).getString("u_token")), new PairData("message",editText.getText().toString().trim()),
                               new PairData("type",""+subjectSpinner.getSelectedItemPosition()));
                 } else
                 {
                     editText.setError(getString(R.string.empty_field));
                 }
             }
        });
    }

    /**
     * Binds the feedback_spinner string array to the subject spinner. It needs the content view to
     * be set first, and its item listener does nothing because the position is read only at submit
     * time.
     */
    private void init() {
        subjectSpinner = (Spinner) findViewById(R.id.subject_spinner);

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.feedback_spinner, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        subjectSpinner.setAdapter(adapter);
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Returns true without adding any items, so the toolbar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress() {
        // Posted to the UI thread so the task may call it from any thread; the bar is made visible
        // before the fade-in plays so the fade can be seen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bar is set to GONE only when the fade-out ends, so it stays in the layout
                // while it fades.
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void showToast(String message) {
        // Shown as a short snackbar in the app's default snackbar color.
        SnackbarManager.show(Snackbar.with(FeedbackActivity.this).text(message).color(getResources().getColor(R.color.defaultSnackbarColor)).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));

    }

    /**
     * These three callbacks are empty, so such events show nothing beyond what onFinish does with
     * the result.
     */
    @Override
    public void onTokenMismatch() {

    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }
}
