/*
 * Runs the profile settings screen. It fills name, mail, weight, birthday, gender and avatar from
 * values cached in Prefs, lets the user edit them, and on save sends them with UpdateProfileTask,
 * then re-reads the profile with ProfileTask to refresh the cache. A new avatar comes from the
 * image picker or the camera, passes through a square crop, and its file is uploaded only on the
 * next save. Password and mail changes run in their own dialogs and first log in again with the
 * stored mail before sending the update. The activity passes itself to the tasks it starts and
 * implements TaskListener to show a fading progress bar and snackbar messages, and it clears prefs
 * and closes on a token mismatch.
 */
package com.cydelin.paxira;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.LoginTask;
import com.cydelin.paxira.asynctask.ProfileTask;
import com.cydelin.paxira.asynctask.UpdateProfileTask;
import com.cydelin.paxira.bean.AuthResponse;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.dialogs.TimePickerFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements DatePickerDialog.OnDateSetListener, so a date chosen in the birthday picker
 * lands in onDateSet.
 */
public class SettingsProfileLayout extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, TaskListener {

    /**
     * Cached gender code, kept at 0 or 1 by the spinner listener and sent as-is in the update
     * request.
     */
    private int u_gender;
    private int u_weight;
    /**
     * Weight unit code that picks the allowed range in validateFields: 0 allows 25 to 170 and 1
     * allows 50 to 330.
     */
    private int u_unit;
    private String u_mail;
    private String u_name;
    /**
     * Birthday text as cached in Prefs, shown unchanged until a new date is picked.
     */
    private String u_bday;
    private String avatarUrl;
    private EditText edt_weight, edt_name;
    private TextView edt_mail, txt_birthday;
    private SmoothProgressBar progressBar;
    private ImageView avatar;
    private static final int PICK_IMAGE = 1;
    private static final int CAMERA_REQUEST = 2;
    private File avatarPhotoFile;
    /**
     * Set only after a crop succeeds; it decides whether avatarPhotoFile is attached to the next
     * save request.
     */
    private boolean avatarChanged = false;
    /**
     * pwd_error is shared by the password and mail dialogs and is reset only when one of them is
     * opened; error is recomputed on every validateFields call.
     */
    private boolean pwd_error, error;
    /**
     * These three stay 0 until onDateSet runs, and b_year == 0 is the test for whether a new
     * birthday was picked. b_month is 1-based.
     */
    private int b_day;
    private int b_month;
    private int b_year;

    /**
     * Loads the cached profile into the u_* fields. It must run before init, which copies these
     * fields into the views and uses u_gender to pick the placeholder avatar.
     */
    private void initiateSharedPref() {
        u_mail = Prefs.getInstance(this).getString("u_mail");
        u_name = Prefs.getInstance(this).getString("u_name");
        u_weight = Prefs.getInstance(this).getInt("u_weight");
        u_bday = Prefs.getInstance(this).getString("u_bday");
        u_gender = Prefs.getInstance(this).getInt("u_gender");
        u_unit = Prefs.getInstance(this).getInt("u_unit");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_profile_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initiateSharedPref();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the menu from holding duplicate save items if it is created more
        // than once.
        menu.clear();
        getMenuInflater().inflate(R.menu.settings_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                saveToSharedPreferences();
                break;
        }
        // Returns true for every item, handled or not, so the event is always reported as
        // consumed.
        return true;
    }

    /**
     * Sends the edited profile to the server and then refreshes the Prefs cache from the server's
     * copy; despite the name, the form itself is never written to Prefs directly. Nothing is sent
     * if validation sets error.
     */
    private void saveToSharedPreferences() {
        validateFields();
        if (!error) {
            List<ExtendedNameValuePair> params = new ArrayList<>();
            // The session token from Prefs identifies the user in the update request.
            params.add(new ExtendedNameValuePair("user", Prefs.getInstance(this).getString("u_token")));
            params.add(new ExtendedNameValuePair("name", edt_name.getText().toString().trim()));
            params.add(new ExtendedNameValuePair("gender", "" + u_gender));
            // Birth date is sent only when a date was picked in this session, built without zero
            // padding: a pick of 7 March 1990 gives "1990-3-7".
            if (b_year != 0) {
                params.add(new ExtendedNameValuePair("birth_date", b_year + "-" + b_month + "-" + b_day));
            }
            if (!edtIsEmpty(edt_weight)) {
                // PairData is added to a list of ExtendedNameValuePair, so it must be a subtype of
                // that class.
                params.add(new PairData("weight", edt_weight.getText().toString()));
            }
            if (avatarChanged) {
                // The file pair carries the crop output file itself, not the rotated preview
                // bitmap built in onActivityResult.
                params.add(new ExtendedNameValuePair("avatar_image", avatarPhotoFile));

            }
            new UpdateProfileTask(this) {
                @Override
                protected void onFinish(BooleanResponse result) {
                    // Only a successful update triggers the re-fetch; a null or failed result ends
                    // the flow with no message here.
                    if (result != null && result.status) {
                        // The follow-up ProfileTask gets the enclosing task's mListener as its
                        // listener.
                        new ProfileTask(mListener) {
                            @Override
                            protected void onFinish(ProfileBean result) {
                                if (result != null && result.status) {
                                    // The server's values overwrite the cached ones, so the next
                                    // screen opening shows what the server stored rather than what
                                    // was typed.
                                    Prefs.getInstance(SettingsProfileLayout.this).put("u_avatar", result.data.basic.avatar);
                                    Prefs.getInstance(SettingsProfileLayout.this).put("u_name", result.data.basic.name);
                                    Prefs.getInstance(SettingsProfileLayout.this).put("u_gender", result.data.basic.gender);
                                    Prefs.getInstance(SettingsProfileLayout.this).put("u_bday", result.data.basic.birth_date);
                                    // Weight arrives as a string and is kept only when present,
                                    // parsed to int to match the getInt read in
                                    // initiateSharedPref.
                                    if (result.data.basic.weight != null) {
                                        Prefs.getInstance(SettingsProfileLayout.this).put("u_weight", Integer.parseInt(result.data.basic.weight));
                                    }
                                    showToast(getString(R.string.updated));
                                }
                            }
                        }.execute(new PairData("user_id", "" + Prefs.getInstance(SettingsProfileLayout.this).getInt("u_id")),
                                new PairData("user", Prefs.getInstance(SettingsProfileLayout.this).getString("u_token")));
                    }
                }
            }.execute(params.toArray(new ExtendedNameValuePair[params.size()]));
        }
    }

    /**
     * Sets error and puts inline messages on the failing fields. The mail format is checked only
     * when the name is non-empty, because of the else-if; the weight range is checked regardless.
     */
    private void validateFields() {
        error = false;
        if (edtIsEmpty(edt_name)) {
            edt_name.setError(getString(R.string.empty_field));
            error = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edt_mail.getText().toString()).matches()) {
            edt_mail.setError(getString(R.string.wrong_email_format));
            error = true;
        }

        if (!edtIsEmpty(edt_weight)) {
            // The weight text is parsed as a plain int. With unit 0, a value of 180 is above 170
            // and fails; with unit 1, 180 falls inside 50 to 330 and passes.
            int weight = Integer.parseInt(edt_weight.getText().toString());
            if (u_unit == 0 && (weight > 170 || weight < 25)) {
                edt_weight.setError(getString(R.string.too_much_weight));
                error = true;
            }
            if (u_unit == 1 && (weight > 330 || weight < 50)) {
                edt_weight.setError(getString(R.string.too_much_weight));
                error = true;
            }
        }
    }

    /**
     * Binds the views, fills them from the u_* fields, sets up the gender spinner, and loads the
     * avatar with a tap handler that opens the image-source chooser.
     */
    private void init() {
        edt_name = (EditText) findViewById(R.id.lbl_settings_name);
        edt_weight = (EditText) findViewById(R.id.lbl_settings_weight);
        edt_mail = (TextView) findViewById(R.id.lbl_settings_mail);
        txt_birthday = (TextView) findViewById(R.id.lbl_settings_birthday);
        progressBar = (SmoothProgressBar) findViewById(R.id.progres_bar);
        avatar = (ImageView) findViewById(R.id.imgUser);

        edt_name.setText(u_name);
        edt_mail.setText(u_mail);
        txt_birthday.setText(u_bday);
        // A cached weight of 0 leaves the field empty, so saving without typing a weight leaves
        // weight out of the request.
        if (u_weight != 0) {
            edt_weight.setText(u_weight + "");
        }

        Spinner txt_gender = (Spinner) findViewById(R.id.lbl_settings_gender);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txt_gender.setAdapter(adapter);
        // Any position other than 0 maps to gender 1, so u_gender only ever takes 0 or 1 from the
        // spinner.
        txt_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    u_gender = 0;
                } else {
                    u_gender = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (u_gender == 0) {
            txt_gender.setSelection(0);
        } else if (u_gender == 1) {
            txt_gender.setSelection(1);
        }

        // This second selection, read directly from Prefs, overrides the one above. Any stored
        // value other than 0 selects position 1.
        if (Prefs.getInstance(SettingsProfileLayout.this).getInt("u_gender") == 0) {
            txt_gender.setSelection(0);
        } else {
            txt_gender.setSelection(1);
        }

        avatarUrl = Prefs.getInstance(this).getString("u_avatar");
        // When the stored avatar name is non-empty, Picasso loads it from a remote path built from
        // the screen density type and that name, showing the gender placeholder meanwhile;
        // otherwise only the placeholder is shown.
        if(!avatarUrl.equals("")){
            Picasso.with(this).load("http://app.example/api/cdn/img/" +
                    new ScreenCalculator(this).getDensityType() +
                    "/avatar/" + avatarUrl).placeholder(
                    (u_gender == 1) ? getResources().getDrawable(R.drawable.ic_male_avatar) :
                            getResources().getDrawable(R.drawable.ic_female_avatar)).into(avatar);
        }else{
            avatar.setImageDrawable((u_gender == 1) ? getResources().getDrawable(R.drawable.ic_male_avatar) :
                    getResources().getDrawable(R.drawable.ic_female_avatar));
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(SettingsProfileLayout.this)
                        .title(R.string.image_source)
                        .items(R.array.picture_chooser)
                        .theme(Theme.DARK)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                // Index 0 of picture_chooser opens the image picker and index 1
                                // opens the camera; results come back through onActivityResult
                                // with PICK_IMAGE or CAMERA_REQUEST.
                                if (i == 0) {
                                    Crop.pickImage(SettingsProfileLayout.this, PICK_IMAGE);
                                } else if (i == 1) {
                                    Intent cameraIntent = new Intent(
                                            android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                                }
                            }
                        }).build().show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            // Both sources crop into the same cache file, "cropped.jpg", so each new crop
            // overwrites the last one. The output is square and at most 512 by 512.
            Crop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "cropped.jpg")))
                    .asSquare()
                    .withMaxSize(512, 512)
                    .start(SettingsProfileLayout.this);

        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            // The camera result is read as a Bitmap from the "data" extra and turned into a Uri by
            // ImageUtils so Crop can take it as input.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            Uri imageUri = ImageUtils.getImageUri(this, photo);
            Crop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "cropped.jpg")))
                    .asSquare()
                    .withMaxSize(512, 512)
                    .start(SettingsProfileLayout.this);

        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Crop.getOutput gives the Uri written above, and its path becomes the file later
            // attached on save.
            avatarPhotoFile = new File(Crop.getOutput(data).getPath());
            try {
                ExifInterface exif = new ExifInterface(avatarPhotoFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Matrix matrix = new Matrix();
                // Only the four plain rotation tags change the matrix. Any other orientation
                // value, such as a mirrored one, leaves it as the identity, so the preview is not
                // rotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        matrix.postRotate(0);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

                // The decoded bitmap is rotated into a new one that is used only for the preview
                // below; avatarPhotoFile on disk stays as Crop wrote it.
                Bitmap myBitmap = BitmapFactory.decodeFile(avatarPhotoFile.getAbsolutePath());
                Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                Picasso.with(this).load(ImageUtils.getImageUri(this, rotatedBitmap)).into(avatar);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Set even if reading EXIF failed, so the crop file is still uploaded on the next save
            // whenever the crop itself succeeded.
            avatarChanged = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the birthday picker under the tag "datePicker". When a date was already picked, it
     * passes that date back, converting b_month to the 0-based month that onDateSet received.
     */
    public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = new TimePickerFragment();
        if (b_year != 0) {
            Bundle bun = new Bundle();
            bun.putInt("year", b_year);
            bun.putInt("day", b_day);
            bun.putInt("month", b_month - 1);
            newFragment.setArguments(bun);
        }
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Shows the password dialog. editText1 holds the current password, used to log in again,
     * editText2 the new password, and editText3 its repeat.
     */
    public void onPasswordClicked(View v) {
        View layout = getLayoutInflater().inflate(R.layout.password_change_dialog, null);
        final EditText edt_pwd1 = (EditText) layout.findViewById(R.id.editText1);
        final EditText edt_pwd2 = (EditText) layout.findViewById(R.id.editText2);
        final EditText edt_pwd3 = (EditText) layout.findViewById(R.id.editText3);

        pwd_error = false;
        new MaterialDialog.Builder(this)
                .title(R.string.change_password)
                .positiveText(R.string.set)
                .negativeText(R.string.cancel)
                .customView(layout, true)
                .theme(Theme.DARK)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        // Each field gets an empty check on trimmed text and then a length check
                        // on raw text. For an empty field both fire, and the later setError, the
                        // short-password message, is the one shown. For "abc" only the length
                        // check fails.
                        if (edtIsEmpty(edt_pwd1)) {
                            edt_pwd1.setError(getString(R.string.empty_field));
                            pwd_error = true;
                        }
                        if (edt_pwd1.getText().length() < 6) {
                            edt_pwd1.setError(getString(R.string.pwd_size_low));
                            pwd_error = true;
                        }
                        if (edtIsEmpty(edt_pwd2)) {
                            edt_pwd2.setError(getString(R.string.empty_field));
                            pwd_error = true;
                        }
                        if (edt_pwd2.getText().length() < 6) {
                            edt_pwd2.setError(getString(R.string.pwd_size_low));
                            pwd_error = true;
                        }

                        if (edtIsEmpty(edt_pwd3)) {
                            edt_pwd3.setError(getString(R.string.empty_field));
                            pwd_error = true;
                        }
                        if (edt_pwd3.getText().length() < 6) {
                            edt_pwd3.setError(getString(R.string.pwd_size_low));
                            pwd_error = true;
                        }

                        // The new password and its repeat must match exactly, with no trimming.
                        if (!edt_pwd2.getText().toString().equals(edt_pwd3.getText().toString())) {
                            edt_pwd2.setError(getString(R.string.password_does_not_match));
                            edt_pwd3.setError(getString(R.string.password_does_not_match));
                            pwd_error = true;
                        }
                        // Only when no check has set pwd_error is the dialog closed and the
                        // two-step request started.
                        if (!pwd_error) {
                            materialDialog.dismiss();
                            // Logs in with the stored mail and the current password to confirm it.
                            // Only a successful login sends the new password with the session
                            // token; a failed login shows nothing here.
                            new LoginTask(SettingsProfileLayout.this) {
                                @Override
                                protected void onFinish(AuthResponse response) {
                                    if (response != null && response.status) {
                                        new UpdateProfileTask(SettingsProfileLayout.this) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (result != null && result.status) {
                                                    showToast(getResources().getString(R.string.updated));
                                                    // Keeps the keyboard hidden after the dialog's input
                                                    // fields are gone.
                                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                                } else {
                                                    showToast(getResources().getString(R.string.error_happens));
                                                }
                                            }
                                        }.execute(new PairData("user", Prefs.getInstance(SettingsProfileLayout.this).getString("u_token")),
                                                new PairData("password", edt_pwd2.getText().toString()));
                                    }
                                }
                            }.execute(new PairData("mail", Prefs.getInstance(SettingsProfileLayout.this).getString("u_mail")),
                                    new PairData("password", edt_pwd1.getText().toString()));
                        }

                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                    }
                })
                .build().show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        b_year = year;
        b_month = monthOfYear + 1;
        b_day = dayOfMonth;
        txt_birthday.setText(b_day + " " + b_month + " " + b_year);
    }

    /**
     * Trims before testing, so text made only of spaces counts as empty.
     */
    private boolean edtIsEmpty(EditText edt) {
        String text = edt.getText().toString().trim();
        return text.isEmpty();
    }

    /**
     * Shows the mail-change dialog. Only emptiness is checked for the new address, and the
     * password must be non-empty and at least 6 characters long.
     */
    public void onMailClicked(View v) {
        View layout = getLayoutInflater().inflate(R.layout.mail_change_dialog, null);
        // This local shadows the activity field of the same name. Inside this method, edt_mail
        // means the dialog's input; the screen's field is SettingsProfileLayout.this.edt_mail.
        final EditText edt_mail = (EditText) layout.findViewById(R.id.editText1);
        final EditText edt_pwd2 = (EditText) layout.findViewById(R.id.editText2);

        pwd_error = false;
        new MaterialDialog.Builder(this)
                .title(R.string.change_your_mail)
                .positiveText(R.string.set)
                .negativeText(R.string.cancel)
                .customView(layout, true)
                .theme(Theme.DARK)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        if (edtIsEmpty(edt_mail)) {
                            edt_mail.setError(getString(R.string.empty_field));
                            pwd_error = true;
                        }
                        if (edtIsEmpty(edt_pwd2)) {
                            edt_pwd2.setError(getString(R.string.empty_field));
                            pwd_error = true;
                        }
                        if (edt_pwd2.getText().length() < 6) {
                            edt_pwd2.setError(getString(R.string.pwd_size_low));
                            pwd_error = true;
                        }
                        if (!pwd_error) {
                            materialDialog.dismiss();
                            // The login uses the mail still stored in Prefs, which must be the old
                            // address. This is why the new address is written to Prefs only after
                            // the update succeeds.
                            new LoginTask(SettingsProfileLayout.this) {
                                @Override
                                protected void onFinish(AuthResponse response) {
                                    if (response != null && response.status) {
                                        new UpdateProfileTask(SettingsProfileLayout.this) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (result != null && result.status) {
                                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                                    // On success the trimmed new address is saved to
                                                    // Prefs and copied into the screen's read-only mail
                                                    // field, which validateFields later checks.
                                                    Prefs.getInstance(SettingsProfileLayout.this).put("u_mail", edt_mail.getText().toString().trim());
                                                    showToast(getResources().getString(R.string.updated));
                                                    SettingsProfileLayout.this.edt_mail.setText(edt_mail.getText().toString().trim());
                                                } else {
                                                    showToast(getResources().getString(R.string.error_happens));
                                                }
                                            }
                                        }.execute(new PairData("user", Prefs.getInstance(SettingsProfileLayout.this).getString("u_token")),
                                                new PairData("mail", edt_mail.getText().toString().trim()));
                                    }
                                }
                            }.execute(new PairData("mail", Prefs.getInstance(SettingsProfileLayout.this).getString("u_mail")),
                                    new PairData("password", edt_pwd2.getText().toString()));
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        materialDialog.dismiss();
                    }
                })
                .build().show();
    }

    @Override
    public void showProgress() {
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
        // Like showProgress, this posts to the UI thread. The bar is set to GONE only when the
        // fade-out ends, so it stays visible while the animation plays.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        SnackbarManager.show(
                Snackbar.with(this)
                        .text(message)
                        .color(getResources().getColor(R.color.defaultSnackbarColor))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }

    @Override
    public void onTokenMismatch() {
        Prefs.getInstance(this).flushPrefs();
        finish();
    }
}
