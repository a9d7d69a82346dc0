/*
 * Runs the app under Robolectric against two stub server processes. The stubs are started once per
 * JVM, and their output is echoed and kept in a bounded buffer that sms() and lastPrinted()
 * search. Each launch() first ends the previous run: its activities are destroyed newest first,
 * then its MainService. It then creates a fresh MainService, registers that service's binder for
 * bindService, and starts the manifest's launcher activity. Activities started later through
 * next() go into the same running list, which is how end() and result() find their controllers.
 * waitFor() pumps the main looper while polling, because the app's background threads post their
 * results there.
 */
package com.example.loxfromlu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvito.mobilec.R;

import com.example.loxfromlu.service.MainService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What Android does for the app under Robolectric: the stand-ins of stubs/ running, MainService
 * created when the hub binds it, activities started from the launcher intent.
 */
public final class Host {

	/** A user the cloud stand-in knows from its start (bound to its cloud gateway C10UD001). */
	public static final String USER = "13900000000", PASSWORD = "123456";

	/**
	 * Both are null until standIns() runs. gateway(chip) replaces the gateway handle, and after
	 * gateway(null) it still refers to the process that was ended.
	 */
	private static Process cloud, gateway;

	/** The previous app run's activities and service, ended when the next run starts. */
	private static final List<ActivityController<?>> running = new ArrayList<ActivityController<?>>();
	/**
	 * Created by launch() and set back to null by end(), so it is null before the first launch.
	 */
	private static ServiceController<MainService> service;

	/**
	 * Holds only static members and is never instantiated.
	 */
	private Host() {
	}

	/** Starts the cloud and gateway stand-ins once for the whole run. */
	public static synchronized void standIns() throws Exception {
		// Each test class calls this from @BeforeClass. The null check, together with
		// synchronized, makes the processes start only once for the whole JVM.
		if (cloud == null) {
			// The cloud stub is given the same credentials that logIn() types, so logging in with
			// USER and PASSWORD succeeds.
			cloud = start("stubs/CloudServer.java", "--user", USER, PASSWORD);
			gateway = start("stubs/GatewayServer.java");
			// The hook reads the static fields when the JVM exits, so it destroys whichever
			// gateway process gateway(chip) started last.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				cloud.destroy();
				gateway.destroy();
			}));
		}
	}

	/**
	 * Runs a single Java source file with the same JDK that runs the tests, and blocks until that
	 * process prints its first line.
	 */
	private static Process start(String source, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		// The child writes UTF-8, which matches the UTF-8 reader below, so non-ASCII lines such as
		// lamp names arrive intact.
		cmd.add("-Dfile.encoding=UTF-8");
		cmd.add(source);
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so one reader drains both streams and
		// neither pipe fills up and stalls the child.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		// The first line is taken only as a readiness signal: it is neither checked nor kept. A
		// null line means the process ended without printing anything.
		String ready = out.readLine();
		if (ready == null) {
			throw new IllegalStateException(source + " did not start");
		}
		// The daemon thread echoes each later line with the source name as a prefix and keeps it
		// for sms() and lastPrinted(). Because it is a daemon, it never keeps the JVM alive.
		Thread drain = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					System.out.println("[" + source + "] " + line);
					keep(line);
				}
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
		return p;
	}

	/** The launcher activity, resolved from the manifest's MAIN/LAUNCHER intent and started. */
	public static Activity launch() throws Exception {
		// The previous run must end first, so that its receivers and service are gone before the
		// new service is registered.
		end();
		Application app = RuntimeEnvironment.getApplication();
		// The binder comes from onBind(null) on a freshly created service. Robolectric hands this
		// binder to the app's bindService call for MainService, so each run binds to its own
		// service.
		service = Robolectric.buildService(MainService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.get().onBind(null));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		// The class is loaded by the name the package manager resolved, so this works for
		// whichever activity the manifest marks as launcher.
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return start(Robolectric.buildActivity(cls, main));
	}

	/**
	 * The controller is recorded before setup(), which runs create, start and resume. That way
	 * end() can destroy it, and result() can find it by its activity.
	 */
	private static <T extends Activity> T start(ActivityController<T> controller) {
		running.add(controller);
		return controller.setup().get();
	}

	/** Ends the previous run as Android would: its activities destroyed, then its service. */
	private static void end() {
		// Android drops broadcasts to receivers unregistered at destroy; Robolectric would still
		// deliver the queued ones, so they are handed over while the app still runs.
		shadowOf(Looper.getMainLooper()).idle();
		// Walks backwards, so the activity started last is destroyed first, as a back stack
		// unwinds.
		for (int i = running.size() - 1; i >= 0; i--) {
			try {
				running.get(i).destroy();
			} catch (RuntimeException e) {
				// already destroyed by the app itself
			}
		}
		// The service is destroyed after the activities, matching the order in the comment above.
		running.clear();
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** The phone joins a Wi-Fi network: the system's connectivity broadcast reaches the app. */
	public static void wifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registers a connected Wi-Fi network on the shadow ConnectivityManager before the
		// broadcast, so receivers that query it see Wi-Fi. The idle then delivers the broadcast on
		// the main thread.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that {@code from} asks for (waiting for the request), as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		// getNextStartedActivity() consumes the request it returns, so a later next() on the same
		// activity sees the request after this one. A null intent, or one naming another class,
		// fails with an AssertionError.
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		// The activity is built with the app's own intent, so it gets the extras its caller set.
		return start(Robolectric.buildActivity(cls, intent));
	}

	/** Logs in on the launcher's form and returns the hub that opens. */
	public static MainActivity logIn(String user, String password) throws Exception {
		// launch() ends any earlier run, so each login starts from a fresh login screen and a
		// fresh service.
		Activity login = launch();
		((EditText) login.findViewById(R.id.editText_username)).setText(user);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		login.findViewById(R.id.login_but).performClick();
		return next(login, MainActivity.class);
	}

	/** Picks a gateway from the popup that the main screen's gateway label opens. */
	public static void choose(MainActivity hub, int position) {
		// Tapping the label opens a popup. Its content view is cast to a ListView, and position
		// indexes that popup list.
		hub.findViewById(R.id.gatewayname).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(list).performItemClick(position);
	}

	/** Runs the main looper until the condition holds (the app's threads post to it). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds. The looper is idled and the condition checked before the
		// deadline test, so a condition that becomes true exactly at the deadline still passes.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// MainService's des() interrupts its caller, the main thread here; Android's looper ignores that.
			Thread.interrupted();
			Thread.sleep(50);
		}
	}

	/** The text field of a dialog made by CanChangeDialog's or CustomDialog's builder. */
	public static EditText edit(Dialog dialog) {
		// Relies on the builder putting the EditText as the first child of the container with id
		// editeView.
		return (EditText) ((ViewGroup) dialog.findViewById(R.id.editeView)).getChildAt(0);
	}

	/** Keystrokes, one character at a time at the cursor. */
	public static void type(EditText edit, String text) {
		// Each character is a separate insert at the cursor, so the text watchers fire once per
		// keystroke, as they would when typing; the rename dialog's tip checks depend on that.
		for (char c : text.toCharArray()) {
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
		}
	}

	/** All texts shown in a view tree, one per line. */
	public static String texts(View view) {
		// Walks the tree depth first, parents before children. Visibility is checked only on the
		// view itself, so a visible TextView inside a hidden parent is still included. A tree
		// without visible TextViews gives "".
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Holds up to 500 lines from both stubs. It is shared by the drain threads and the test
	 * thread, which always lock the list itself.
	 */
	private static final java.util.LinkedList<String> printed = new java.util.LinkedList<String>();

	/**
	 * Drops the oldest line once the size passes 500, so the buffer never holds more than 500
	 * lines.
	 */
	private static void keep(String line) {
		synchronized (printed) {
			printed.add(line);
			if (printed.size() > 500) {
				printed.removeFirst();
			}
		}
	}

	/** The code of the last "SMS to <phone>: <code>" line the cloud stand-in printed, or null. */
	public static String sms(String phone) {
		// Scans newest first, so the latest code wins. For example, the line "SMS to P: 1234" with
		// phone P returns "1234".
		synchronized (printed) {
			for (java.util.Iterator<String> it = printed.descendingIterator(); it.hasNext();) {
				String line = it.next();
				if (line.startsWith("SMS to " + phone + ": ")) {
					return line.substring(("SMS to " + phone + ": ").length());
				}
			}
		}
		return null;
	}

	/** Restarts the gateway stand-in with a chip (M10, M11, M20; default state again), or stops it (null); tests put back M20 after. */
	public static synchronized void gateway(String chip) throws Exception {
		// Ensures the processes exist, then waits for the old gateway to exit before starting a
		// new one, so the two never run at the same time.
		standIns();
		gateway.destroy();
		gateway.waitFor();
		if (chip != null) {
			gateway = start("stubs/GatewayServer.java", chip);
		}
	}

	/** The last line a stand-in printed that contains {@code part}, or null. */
	public static String lastPrinted(String part) {
		// Newest first, matching anywhere in the line rather than only at its start.
		synchronized (printed) {
			for (java.util.Iterator<String> it = printed.descendingIterator(); it.hasNext();) {
				String line = it.next();
				if (line.contains(part)) {
					return line;
				}
			}
		}
		return null;
	}

	/**
	 * {@link #returnTo} with the lifecycle the system runs around it: {@code parent} paused and stopped while the
	 * child ran, the finished child ended (its window gone), then the result and {@code parent} restarted and resumed.
	 */
	public static void result(Activity parent, Activity child) {
		// Controllers are matched by activity identity. If the parent or child is not in running,
		// the variable stays null.
		ActivityController<?> p = null, c = null;
		for (ActivityController<?> a : running) {
			p = a.get() == parent ? a : p;
			c = a.get() == child ? a : c;
		}
		// The parent is paused and stopped before the child, as if it had been covered while the
		// child ran.
		p.pause().stop();
		c.pause().stop().destroy();
		// The check comes after destroy() and only passes if the child called finish() itself.
		if (!child.isFinishing()) {
			throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		}
		// The child's own intent is passed, which Robolectric uses to look up the request code the
		// parent used when it started the child.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// The idle afterwards runs any work that onActivityResult or onResume posted to the main
		// thread.
		p.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
