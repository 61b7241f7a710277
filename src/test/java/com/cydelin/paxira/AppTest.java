package com.cydelin.paxira;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.cydelin.paxira.services.LocationService;
import com.cydelin.paxira.services.UploadActivityService;
import com.cydelin.paxira.util.LocationUtils;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.UnitConverter;
import com.nineoldandroids.animation.ValueAnimator;

import stubserver.StubServers;

/**
 * Runs the app under Robolectric as Android would, against the stand-in servers of stubs/server (started
 * on a free port before any app class reads its URL; surefire gives every test class a JVM of its own).
 * Native graphics: the app's text views load their fonts from assets.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected static StubServers servers;

	@BeforeClass
	public static void startServers() throws Exception {
		servers = StubServers.start(0, null).setSystemProperties();
	}

	@AfterClass
	public static void stopServers() {
		servers.stop();
	}

	/**
	 * Each test gets a fresh application, as a new process would; so do the app's singletons and the
	 * animations still listed from the last test. Android creates the services that the app starts
	 * and binds; under Robolectric the harness does, one instance of each (see idle()).
	 */
	@Before
	public void newProcess() throws Exception {
		drop(Prefs.class, "mPrefs");
		drop(UnitConverter.class, "instance");
		drop(TimeUtil.class, "instance");
		drop(LocationUtils.class, "instance");
		ValueAnimator.clearAllAnimations();
		Application app = RuntimeEnvironment.getApplication();
		services.clear();
		running.clear();
		bound = 0;
		for (Class<? extends Service> type : Arrays.asList(LocationService.class, UploadActivityService.class)) {
			Service service = Robolectric.buildService(type).create().get();
			services.put(type.getName(), service);
			Field binder = type.getDeclaredField("mBinder");
			binder.setAccessible(true);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
					new ComponentName(app, type), (IBinder) binder.get(service));
		}
	}

	/**
	 * Ends what the test left running, as the end of its process would. Robolectric empties the main
	 * looper between tests, but a task still running posts its result afterwards, into the next test,
	 * where laying out this test's screens brings back the singletons that newProcess() dropped. So
	 * the app's background tasks finish now (AsyncTask runs them one at a time, and its serial
	 * executor's mActive stays set while one is queued or running), and what they post runs with
	 * this test's activities.
	 */
	@After
	public void endProcess() throws Exception {
		Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
		active.setAccessible(true);
		waitFor(() -> {
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				if (active.get(AsyncTask.SERIAL_EXECUTOR) != null) return false;
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	private static void drop(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	protected static final Map<String, Service> services = new HashMap<String, Service>();
	private static final List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
	private static int bound;

	/**
	 * Runs the main looper once, and the services the app has started or bound meanwhile: a bind hands
	 * its intent to onBind, a start to onStartCommand, and a started service is listed as running.
	 * Robolectric lists both kinds of intent together; the binds are counted by their connections.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		int binds = shadowOf(app).getBoundServiceConnections().size() - bound;
		bound += binds;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Service service = services.get(intent.getComponent().getClassName());
			if (binds-- > 0) {
				service.onBind(intent);
				continue;
			}
			service.onStartCommand(intent, 0, 1);
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = intent.getComponent();
			running.add(info);
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper and the app's background tasks run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Steps of a test that may throw, as a test method may. */
	protected interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while the stand-in servers are down, then starts them again on the same port. */
	protected static void withServersDown(Steps steps) throws Exception {
		int port = URI.create(servers.apiUrl()).getPort();
		servers.stop();
		try {
			steps.run();
		} finally {
			servers = StubServers.start(port, null);
		}
	}

	/** Lets the app run for a while, as a user looking at the screen would. */
	protected static void settle(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle();
		}
	}

	/** The launcher's start of MainActivity. */
	protected static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Starts the activity the app asked for last, once it has asked. */
	protected static Activity next() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return started[0] != null;
		});
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Signs a seeded user in by e-mail from the launcher, and returns the main screen. */
	protected static Activity signIn(String mail, String password) throws Exception {
		launch();
		Activity login = next();
		click(login, login.getString(R.string.login_mail));
		Activity form = next();
		type(form, R.id.edt_loglog_mail, mail);
		type(form, R.id.edt_loglog_pwd, password);
		click(form, form.getString(R.string.label_login));
		return next();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the shown view whose text is the given one. */
	protected static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, view);
		view.performClick();
		idle();
	}

	/** Clicks the row (the nearest view that listens for clicks) holding the given text. */
	protected static void clickRow(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		view.performClick();
		idle();
	}

	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts a user sees on the activity's screen, in layout order. */
	protected static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			CharSequence s = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (s != null && s.length() > 0) texts.add(s.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
