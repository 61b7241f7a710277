/*
 * Shows a finished activity as Highlights and Charts tabs and supports sharing a captioned photo
 * to Instagram. initFragment takes one of two paths from the arguments: a new recording supplies
 * its ActivityBean and map polyline directly and is uploaded through MainActivity, while an
 * existing one is fetched by activityId with GetActivityTask. Either way the data goes to the two
 * tab fragments made in getChildFragments. onActivityResult crops a picked or camera image to a
 * square, rotates the crop to its EXIF orientation, then shareOnInstagram draws the duration, time
 * and distance onto it and sends it with ACTION_SEND.
 */
package com.cydelin.paxira.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.maps.model.PolylineOptions;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.GetActivityTask;
import com.cydelin.paxira.bean.ActivityBean;
import com.cydelin.paxira.bean.ActivityDetailResponse;
import com.cydelin.paxira.fragments.PaxChildFragment;
import com.cydelin.paxira.fragments.SummaryChartsFragment;
import com.cydelin.paxira.fragments.SummaryHighlightsFragment;
import com.cydelin.paxira.listener.ActivitySummaryInterface;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ImageUtils;
import com.cydelin.paxira.util.InstagramImageUtil;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.UnitConverter;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SummaryMainLayout extends PaxFragmentLayout {

	private SummaryChartsFragment summaryChartsFragment;
	private SummaryHighlightsFragment summaryHightlightFragment;
	private Bundle dataBundle;
	private ActivitySummaryInterface summaryInterface;
	private TaskListener mTaskListener;
	private PolylineOptions polylineOptions;
	MainActivity mainActivity;
	private Context appContext;
	private File avatarPhotoFile;
	private ActivityBean fromStats;
	/**
	 * Request codes matched in onActivityResult for picker and camera results; crop results use
	 * Crop.REQUEST_CROP instead.
	 */
	private static final int PICK_IMAGE = 1,CAMERA_REQUEST=2;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		summaryInterface = (ActivitySummaryInterface) activity;
		summaryInterface.setSummaryMainLayout(this);
		// The activity is kept as a Context and is later cast to MainActivity in initFragment.
		appContext = activity;
		mTaskListener = (TaskListener) activity;

	}

	@Override
	public int getViewPagerID() {
		return R.id.summary_pager;
	}

	@Override
	public int getTitle() {
		return R.string.summary;
	}

	@Override
	public PaxChildFragment[] getChildFragments() {
		// Stored because initFragment and setActivityBean push data into these instances; the base
		// class calls this before initFragment, so they exist there.
		summaryHightlightFragment = new SummaryHighlightsFragment();
		summaryChartsFragment = new SummaryChartsFragment();
		return new PaxChildFragment[] { summaryHightlightFragment,
				summaryChartsFragment };
	}

	@Override
	public String getTagString() {
		return "summary_main_layout";
	}

	@Override
	public int getLayoutID() {
		return R.layout.summary_main_layout;
	}

	@Override
	public void initFragment(View layout) {
		setHasOptionsMenu(true);
		dataBundle = getArguments();
		// getArguments must be non-null; "new" true means the ActivityBean and polyline came
		// straight from recording.
		if (dataBundle.getBoolean("new")) {
			polylineOptions = dataBundle.getParcelable("mapOptions");
			fromStats = (ActivityBean) dataBundle
					.getSerializable("stats");
			mainActivity=(MainActivity)appContext;
			mainActivity.uploadActivity(fromStats);
			// Flipping the flag in the fragment's own arguments Bundle sends a later rebuild of
			// the view down the fetch branch, so uploadActivity is not called twice for the same
			// bundle.
			dataBundle.putBoolean("new", false);
			summaryHightlightFragment.setActivityBeanAndMap(fromStats, polylineOptions);
			summaryChartsFragment.setCharts(fromStats);

		} else {
			new GetActivityTask(mTaskListener) {

				@Override
				protected void onFinish(ActivityDetailResponse result) {
					// A null result or false status leaves the tabs and fromStats untouched.
					if (result != null && result.status) {

						// The polyline is rebuilt from the server's location_list, whereas the
						// new-recording path receives it prebuilt under mapOptions.
						polylineOptions = UnitConverter.getInstance(getActivity())
								.getPolyLineOptions(result.data.location_list);
						fromStats = result.data;
						summaryHightlightFragment.setActivityBeanAndMap(
								result.data, polylineOptions);
						summaryHightlightFragment.setStats(result.data);
						summaryHightlightFragment.setMap(polylineOptions);
						summaryChartsFragment.setCharts(result.data);

					}
				}
			}.execute(
					new PairData("user", Prefs.getInstance(appContext)
							.getString("u_token")),
					new PairData("activity_id", dataBundle.getInt(
							"activityId") + ""));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The lone default branch reports every item as handled.
		default:
			result = true;
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked image is cropped to a square of at most 2048x2048 into instacrop.jpg in the app
		// cache; the crop screen then returns with Crop.REQUEST_CROP.
		if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
			Uri _uri = data.getData();

			Crop.of(_uri,
					Uri.fromFile(new File(appContext.getCacheDir(),
							"instacrop.jpg"))).asSquare()
					.withMaxSize(2048, 2048).start(appContext, this);

		} else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			// The bitmap in the camera result's "data" extra is turned into a URI by ImageUtils
			// and then cropped into the same cache file.
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			Uri _uri = ImageUtils.getImageUri(appContext, photo);
			Crop.of(_uri,
					Uri.fromFile(new File(appContext.getCacheDir(),
							"instacrop.jpg"))).asSquare()
					.withMaxSize(2048, 2048).start(appContext, this);
		}

		else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

			// Crop result: the EXIF orientation defaults to ORIENTATION_NORMAL when the tag is
			// missing.
			avatarPhotoFile = new File(Crop.getOutput(data).getPath());

			try {
				ExifInterface exif = new ExifInterface(
						avatarPhotoFile.getAbsolutePath());
				// A missing tag reads as ORIENTATION_NORMAL; for example ORIENTATION_ROTATE_90
				// posts a 90 degree rotation, while flips and other values leave the matrix as
				// identity.
				int orientation = exif
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

				Matrix matrix = new Matrix();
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
				default:
					break;
				}
				Bitmap myBitmap = BitmapFactory.decodeFile(avatarPhotoFile
						.getAbsolutePath());

				// createBitmap applies the matrix with filtering; a 90 or 270 degree turn swaps
				// the sides, so 800x600 becomes 600x800.
				Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0,
						myBitmap.getWidth(), myBitmap.getHeight(), matrix,
						true);

				// The rotated copy gets its own URI from ImageUtils instead of overwriting the
				// crop file.
				Uri _uri = ImageUtils
						.getImageUri(appContext, rotatedBitmap);
				shareOnInstagram(_uri);
			} catch (IOException e) {

				// A failed EXIF read skips sharing entirely.
				e.printStackTrace();
			}

		}

		// super runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void shareOnInstagram(Uri bitmapUri) {
		// The caption is the duration label, then fromStats.time, then fromStats.distance, one per
		// line; fromStats must already be set by one of initFragment's paths.
		Bitmap bitmapToShare = InstagramImageUtil.ProcessingBitmap(
				getActivity(),
				bitmapUri,
				appContext.getString(R.string.duration)+ "\n"+fromStats.time + "\n"
						+ fromStats.distance);
		// An image that cannot be opened or decoded gives nothing to share.
		if (bitmapToShare == null) return;

		OutputStream stream = null;

		try {
			// Written as quality-100 JPEG to instacrop.jpg at the external storage root, which the
			// share intent then points to.
			stream = new FileOutputStream(Environment
					.getExternalStorageDirectory() + "/instacrop.jpg");
			bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
		} catch (IOException e) {

			// Without the written file there is nothing to share.
			e.printStackTrace();
			return;
		}

		// Create the share intent and start the share activity
		String type = "image/*";
		String filename = "/instacrop.jpg";
		// Built the same way as the output path above, so it names the file just written.
		String mediaPath = Environment.getExternalStorageDirectory() + filename;
		String captionText = "#paxira #cycling";

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType(type);

		// Create the URI from the media
		File media = new File(mediaPath);
		Uri uri = Uri.fromFile(media);

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, captionText);

		// Start the share activity in Instagram.
		share.setPackage("com.instagram.android");
		// setPackage sends the intent only to the Instagram app; if that package is absent,
		// startActivity throws ActivityNotFoundException.
		startActivity(share);
	}

	/**
	 * Pushes a new bean to both tabs; requires getChildFragments to have run, since both tab
	 * fields are set there.
	 */
	public void setActivityBean(ActivityBean activityBean) {
		summaryChartsFragment.setCharts(activityBean);
		summaryHightlightFragment.setDetailedStats(activityBean);
	}

}
