/*
 * Builds the form for creating a group from a name, a description and an optional logo, with a
 * header picture that only previews. Tapping the logo or header opens a gallery-or-camera chooser,
 * and the result passes through a square crop. The crop is rotated by its EXIF orientation for the
 * preview. headerPicked carries the choice of picture across the picker, crop and result calls.
 * The create action checks the text fields and sends them through TeamCreate. It adds the cropped
 * logo file as "team_flag" only after a logo crop. On success the new team id is saved and
 * MainActivity opens on the team screen.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.cydelin.paxira.asynctask.TeamCreate;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.TypeUtil;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupCreate extends ActionBarActivity
        implements View.OnClickListener, TaskListener {

    // GENERAL
    private SmoothProgressBar spb;
    private ImageView headerImage, logo;
    private EditText name, desc;

    // IMAGE PICKER
    private boolean avatarChanged = false;
    /**
     * Set when the header picture's picker or camera returns, so the crop goes to the header.
     */
    private boolean headerPicked = false;
    /**
     * Set when a logo crop finishes; sent as "team_flag" only when avatarChanged is true.
     */
    private File avatarPhotoFile;
    private String avatarUrl;
    /**
     * Request codes; PICK_IMAGE and CAMERA_REQUEST share the values 1 and 2 with the logo codes.
     * The header picture is shown on this screen only; group/create takes no header.
     */
    private static final int PICK_IMAGE_HEADER = 3;
    private static final int CAMERA_REQUEST_HEADER = 4;
    private static final int PICK_IMAGE_LOGO = 1;
    private static final int CAMERA_REQUEST_LOGO = 2;
    private static final int PICK_IMAGE = 1;
    private static final int CAMERA_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        spb = (SmoothProgressBar) findViewById(R.id.progres_bar);
        headerImage = (ImageView) findViewById(R.id.group_header_picture);
        logo = (ImageView) findViewById(R.id.group_logo);
        name = (EditText) findViewById(R.id.lbl_g_name);
        desc = (EditText) findViewById(R.id.lbl_g_desc);

        headerImage.setOnClickListener(this);
        logo.setOnClickListener(this);
        findViewById(R.id.action_create).setOnClickListener(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_create: {
                createGroup();
                break;
            }
            case R.id.group_logo: {
                showImagePicker(PICK_IMAGE_LOGO, CAMERA_REQUEST_LOGO);
                break;
            }
            case R.id.group_header_picture: {
                showImagePicker(PICK_IMAGE_HEADER, CAMERA_REQUEST_HEADER);
                break;
            }
        }
    }

    /**
     * Shows a two-item chooser: item 0 opens the gallery through Crop.pickImage, item 1 the
     * camera; each returns to onActivityResult under the request code passed in, which is how
     * header and logo results are told apart.
     */
    private void showImagePicker(final int pickRequestCode, final int cameraRequestCode) {
        new MaterialDialog.Builder(this)
                .title(R.string.image_source)
                .items(R.array.picture_chooser)
                .theme(Theme.DARK)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        if (i == 0) {
                            Crop.pickImage(GroupCreate.this, pickRequestCode);
                        } else if (i == 1) {
                            Intent cameraIntent = new Intent(
                                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, cameraRequestCode);
                        }
                    }
                })
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri source;
        // Because PICK_IMAGE equals PICK_IMAGE_LOGO, this matches both logo and header picks; a
        // result without a data URI is ignored.
        if ((requestCode == PICK_IMAGE || requestCode == PICK_IMAGE_HEADER) && data != null && data.getData() != null) {

            // headerPicked must be set before beginCrop, which reads it to choose the cache file,
            // and it stays set until the crop result comes back.
            headerPicked = requestCode == PICK_IMAGE_HEADER;
            source = data.getData();
            beginCrop(source);

        } else if ((requestCode == CAMERA_REQUEST || requestCode == CAMERA_REQUEST_HEADER)
                && resultCode == RESULT_OK) {
            headerPicked = requestCode == CAMERA_REQUEST_HEADER;
            // The camera intent sets no output file, so the photo is read as the bitmap in the
            // "data" extra and turned into a URI for the same crop step.
            final Bitmap photo = (Bitmap) data.getExtras().get("data");
            source = ImageUtils.getImageUri(GroupCreate.this, photo);
            beginCrop(source);

        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The crop result carries no picture code, so headerPicked from the earlier pick
            // decides where the file goes; only logo crops are kept for upload.
            File photoFile = new File(Crop.getOutput(data).getPath());
            if (!headerPicked) avatarPhotoFile = photoFile;

            // ROTATE IMAGE
            try {
                ExifInterface ei = new ExifInterface(photoFile.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                Matrix matrix = new Matrix();

                // Maps the EXIF orientation to degrees, e.g. ORIENTATION_ROTATE_90 gives a 90
                // degree rotation; any other value leaves the image unrotated.
                switch (orientation) {
                    default:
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
                Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                // Builds a new bitmap from the whole decoded image with the rotation applied and
                // filtering on.
                myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

                // The rotated bitmap is used only for the preview in the header or logo;
                // avatarPhotoFile still points at the cropped file as written.
                Uri croppedTempUri = ImageUtils.getImageUri(this, myBitmap);
                Picasso.with(this)
                        .load(croppedTempUri)
                        .into(headerPicked ? headerImage : logo);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set even when reading the EXIF data failed, so a logo crop is still uploaded without
            // its preview.
            if (!headerPicked) avatarChanged = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void beginCrop(Uri source) {
        // The header and the logo each crop to a cache file of their own, so a new crop overwrites
        // only the last one of the same picture.
        Uri destination = Uri.fromFile(new File(getCacheDir(), headerPicked ? "header.jpg" : "cropped.jpg"));
        // Crops to a square no larger than 512 by 512 pixels; the crop screen returns under
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().withMaxSize(512, 512).
                start(GroupCreate.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation opens the team screen (MainActivity type 7) and closes this screen;
            // every menu item reports as handled.
            case android.R.id.home: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", TypeUtil.SHOW_TEAM);
                startActivity(intent);
                finish();
            }
        }
        return true;
    }

    /**
     * Both fields are checked before stopping, so both errors show at once; a name of only spaces
     * trims to "" and counts as empty.
     */
    private void createGroup() {
        boolean error = false;
        List<ExtendedNameValuePair> params = new ArrayList<ExtendedNameValuePair>();

        if (name.getText().toString().trim().equals("")) {
            error = true;
            name.setError(getString(R.string.empty_field));
        }
        if (desc.getText().toString().trim().equals("")) {
            error = true;
            desc.setError(getString(R.string.empty_field));
        }

        // The logo goes in only after a logo crop finished; if a field is empty the list is
        // dropped and nothing is sent.
        if (avatarChanged) {
            params.add(new ExtendedNameValuePair("team_flag", avatarPhotoFile));
        }

        if (!error) {
            // The token, name and description follow the optional logo in the list handed to
            // TeamCreate.
            params.add(new ExtendedNameValuePair("user", Prefs.getInstance(this).getString("u_token")));
            params.add(new ExtendedNameValuePair("name", name.getText().toString().trim()));
            params.add(new ExtendedNameValuePair("description", desc.getText().toString().trim()));

            new TeamCreate(this) {
                @Override
                protected void onFinish(GroupResponse result) {
                    // On success the new team's id is saved under "team_id" and MainActivity opens
                    // on the team screen with that id; a failed or null result shows the generic
                    // error text.
                    if (result != null && result.status) {
                        showToast(getString(R.string.group_created));
                        Prefs.getInstance(GroupCreate.this).put("team_id", result.data.id);
                        Intent intent = new Intent(GroupCreate.this, MainActivity.class);
                        intent.putExtra("team_id", result.data.id);
                        intent.putExtra("type", TypeUtil.SHOW_TEAM);
                        startActivity(intent);
                    } else {
                        showToast(getString(R.string.error_happens));
                    }
                }
            }.execute(params.toArray(new ExtendedNameValuePair[params.size()]));
        }
    }

    @Override
    public void showProgress() {
        spb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        spb.setVisibility(View.GONE);
    }

    @Override
    public void showToast(final String message) {
        // Messages show as a short snackbar in the app's default snackbar color.
        SnackbarManager.show(
                Snackbar.with(this)
                        .text(message)
                        .color(getResources().getColor(R.color.defaultSnackbarColor))
                        .duration(Snackbar.SnackbarDuration.LENGTH_SHORT));

    }

    @Override
    public void onTokenMismatch() {
        // A token mismatch calls flushPrefs on the stored preferences and closes this screen.
        Prefs.getInstance(GroupCreate.this).flushPrefs();
        finish();
    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }

}
