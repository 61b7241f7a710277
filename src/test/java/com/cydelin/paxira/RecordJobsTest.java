package com.cydelin.paxira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cydelin.paxira.services.LocationService;
import com.cydelin.paxira.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 (recording a ride) and 17 (the weather), and the helpers SummaryJobsTest shares. */
public class RecordJobsTest extends AppTest {

	@Before
	public void noFixesYet() {
		fixes = 0;
	}

	@Test
	public void recordingFollowsGpsFixesAndAShortRideCanOnlyBeDiscarded() throws Exception {
		Activity main = rider();
		startRecording(main);
		ride(6, 4);
		run(500);
		// Legs of 44 m every 4 s: distance and speeds count from the third fix.
		assertTrue(texts(main).containsAll(Arrays.asList("0.178", "32.0", "40.0")));
		assertEquals("00:00:24", ((TextView) main.findViewById(R.id.chro)).getText().toString());
		click(main, "Map");
		assertTrue(pixels(main.findViewById(R.id.mapView), R.color.accent_green) > 0);

		// Away from the recording, its notification brings it back (MainActivity is on top: singleTop).
		main.findViewById(R.id.txt_nav_home).performClick();
		idle();
		Notification notification = shadowOf(service()).getLastForegroundNotification();
		notification.contentIntent.send();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		idle();
		assertTrue(texts(main).containsAll(Arrays.asList("Record", "0.178")));
		assertTrue(main.findViewById(R.id.btn_pause).isShown());
		// In imperial units the next fix shows miles (0.222 km).
		AccountJobsTest.prefs().put(Prefs.Keys.UNIT, 1);
		ride(1, 4);
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("0.138", "20.1", "22.7")));

		main.findViewById(R.id.btn_pause).performClick();
		main.findViewById(R.id.btn_stop).performClick();
		idle();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("This activity will not be recorded.", dialog.getContentView().getText().toString());
		assertEquals("Discard", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
		assertEquals("Cancel", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertTrue(texts(main).containsAll(Arrays.asList("Home", "World")));
		assertTrue(shadowOf(service()).isForegroundStopped());
		main.findViewById(R.id.fab_record).performClick();
		idle();
		assertTrue(main.findViewById(R.id.btn_start).isShown());
	}

	@Test
	public void speedSpansTheFixesTimeToTheMillisecondAndWhatIsRiddenWhilePausedIsLeftOut() throws Exception {
		Activity main = rider();
		startRecording(main);
		// Fixes 4.3 s apart: two legs of 44 m in 8.6 s are 37.2 km/h.
		ride(4, 4.3);
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("0.089", "37.2")));
		main.findViewById(R.id.btn_pause).performClick();
		ride(3, 4.3);
		main.findViewById(R.id.btn_start).performClick();
		idle();
		// After resuming, distance counts from the third fix again: one more leg.
		ride(3, 4.3);
		assertTrue(texts(main).toString(), texts(main).contains("0.133"));
	}

	@Test
	public void withNoStatsPageAttachedARecordingStillResumesAndStops() throws Exception {
		rider();
		idle();
		// The feed is shown, so no stats page has told the service where to report.
		LocationService recorder = (LocationService) service();
		recorder.changeTrackingStatus(LocationService.TRACKING);
		ride(3, 4);
		recorder.changeTrackingStatus(LocationService.PAUSED);
		recorder.changeTrackingStatus(LocationService.TRACKING);
		ride(3, 4);
		recorder.changeTrackingStatus(LocationService.STOPPED);
		assertTrue(shadowOf(recorder).isForegroundStopped());
		assertEquals(0.089, recorder.getRecordStats().distance, 0.001);
	}

	@Test
	public void theFirstFixBringsTheForecastToTheHomeCardAndItsDetails() throws Exception {
		final Activity main = rider();
		ride(1, 1);
		shows(main, "17.8°", "Clear for the next hours.");
		main.findViewById(R.id.weather_container).performClick();
		final Activity details = next();
		waitFor(() -> ((android.view.ViewGroup) details.findViewById(R.id.hourly_container)).getChildCount() == 12);
		List<String> shown = texts(details);
		assertTrue(shown.containsAll(Arrays.asList("17.8°", "Clear for the next hours.", "56%")));
		assertEquals(7, ((android.view.ViewGroup) details.findViewById(R.id.daily_container)).getChildCount());
	}

	static Activity rider() throws Exception {
		return signIn("ada@example.com", "ada-pass-1");
	}

	/** The record button, then start on the recording screen. */
	static void startRecording(Activity main) {
		main.findViewById(R.id.fab_record).performClick();
		idle();
		main.findViewById(R.id.btn_start).performClick();
		idle();
	}

	static int fixes;

	/** GPS fixes 0.0004° apart (10 north, 5 east, then south) every secondsApart, as LocationManager gives them. */
	static void ride(int count, double secondsApart) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < count; i++, fixes++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			int north = Math.min(fixes, 10) - Math.max(0, fixes - 15), east = Math.max(0, Math.min(fixes, 15) - 10);
			fix.setLatitude(37.40 + north * 0.0004);
			fix.setLongitude(-122.10 + east * 0.0004);
			fix.setAccuracy(5);
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
			run(Math.round(secondsApart * 1000));
		}
	}

	/** Waits, the device clock running, until the screen shows all the texts. */
	static void shows(final Activity activity, final String... shown) throws Exception {
		waitFor(() -> {
			run(100);
			return texts(activity).containsAll(Arrays.asList(shown));
		});
	}

	/** Lets time pass on the device clock (chronometer, animations). */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		idle();
	}

	static Service service() {
		return services.get(LocationService.class.getName());
	}

	/** How many pixels of the view, drawn, show the colour (alpha aside). */
	static int pixels(View view, int colorId) {
		int color = view.getResources().getColor(colorId), count = 0;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				if (Color.alpha(p) > 0 && Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 8) count++;
			}
		return count;
	}
}
