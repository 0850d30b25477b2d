/*
 * The host's part that Android does for the app, done under Robolectric: it starts activities the app asks for,
 * finishes and resumes them, hands results back, runs the main looper until the app settles, and tells what the
 * screen in front shows. Used by the start command (StartApp) and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevo.anycam.utils.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AppHost {

	/** the activities from the bottom of the task to the front */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	/** grants every permission the manifest asks for, as a user would on the first start */
	public static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/** a returning user: the last log-in was saved, so the app logs in by itself from the launcher */
	public static void saveLastLogIn(String user, String password) {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo.saveLastUser(user, password, app);
		app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
	}

	/** starts the manifest's launcher activity as the launcher would */
	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent, -1);
	}

	public Activity start(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == cls) {
						while (stack.size() > i) {
							finishFront();
						}
						break;
					}
				}
			}
			if (!stack.isEmpty()) {
				front().pause();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requestCodes.add(requestCode);
			c.setup();
			if (stack.size() > 1) {
				stack.get(stack.size() - 2).stop();
			}
			showTasks();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public ActivityController<? extends Activity> front() {
		return stack.get(stack.size() - 1);
	}

	public Activity frontActivity() {
		return stack.isEmpty() ? null : front().get();
	}

	private void finishFront() {
		finish(stack.size() - 1);
	}

	/** destroys the activity at index i; when it was in front, hands its result back and resumes the one below */
	private void finish(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		ShadowActivity shadow = shadowOf(c.get());
		boolean wasFront = i == stack.size();
		if (wasFront) {
			c.pause();
		}
		c.stop().destroy();
		if (wasFront && !stack.isEmpty()) {
			Activity below = front().get();
			if (requestCode >= 0) {
				shadowOf(below).receiveResult(new Intent().setComponent(new ComponentName(c.get(), c.get().getClass())),
						shadow.getResultCode(), shadow.getResultIntent());
			}
			front().restart().resume();
		}
		showTasks();
	}

	/** the running task the phone reports: its top activity is the one in front */
	private void showTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = stack.isEmpty() ? null : front().get().getComponentName();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
				.setTasks(stack.isEmpty() ? new ArrayList<>() : List.of(task));
	}

	/** one step of the host: follows started and finished activities, runs what is due on the main looper */
	private boolean step(long millis) {
		boolean changed = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			int requestCode = -1;
			ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null
					: shadowOf(front().get()).peekNextStartedActivityForResult();
			if (forResult != null && forResult.intent == next) {
				shadowOf(front().get()).getNextStartedActivityForResult();
				requestCode = forResult.requestCode;
			}
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				start(next, requestCode);
				changed = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				finish(i);
				changed = true;
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return changed;
	}

	/**
	 * Runs the app until it settles: nothing new on screen for quietMillis of the app's time (worker threads get real
	 * time to answer), or maxMillis have passed.
	 */
	public Activity settle(long quietMillis, long maxMillis) {
		long quiet = 0;
		for (long t = 0; t < maxMillis && quiet < quietMillis; t += 100) {
			if (step(100)) {
				quiet = 0;
			} else {
				quiet += 100;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return frontActivity();
	}

	public Activity settle() {
		return settle(1500, 20000);
	}

	/** the texts the screen in front shows */
	public static String visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** the texts the view and the views in it show, one a line */
	public static String visibleTexts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** draws the screen in front into a PNG file */
	public static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
