/*
 * Drives the app from its launcher activity under Robolectric and keeps its own stack of activity
 * controllers to act as the back stack. show() pushes the activities the app starts, pops the ones
 * that finish and resumes the one beneath them. tap() acts on the top activity or on a showing
 * dialog, and print() reports the texts, the newest toast and a picture for each step.
 */
package com.tortetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app as a phone would, joined to the camera's Wi-Fi with the camera stand-in up, then
 * performs the taps given in -Dtaps: a view's id name taps it, "id:N" taps item N of a list,
 * "touch" touches the screen's middle and "back" presses Back. After each it prints what shows and writes target/screen-N.png.
 * Not a test: run it with mvn test -Dtest=AppStart -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.ApShadow.class)
public class AppStart {
	/**
	 * Controllers of the open activities, top first; the stack is empty once the app has ended.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	/**
	 * step numbers the printed steps and pictures; toasts counts the toasts already reported, so
	 * each toast is printed once.
	 */
	private int step, toasts;

	@Test
	public void run() throws Exception {
		Host.joinCameraWifi(true);
		Host.startCamera();
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		stack.push(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup());
		print("start, for 3 s");
		show("3 s", 0);
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			// A missing or blank -Dtaps yields one empty token, which is skipped, as is every tap
			// after the app has closed.
			if (!tap.isEmpty() && !stack.isEmpty()) {
				tap(tap);
				// Back is followed only briefly, so that a second Back comes within 2 s.
				show(tap, tap.equals("back") ? 300 : 2000);
			}
		}
	}

	private void tap(String tap) {
		Activity top = stack.peek().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that is showing takes Back, and it is searched first for the tapped id.
		boolean inDialog = dialog != null && dialog.isShowing();
		if (tap.equals("back")) {
			if (inDialog) {
				dialog.onBackPressed();
			} else if (Host.backExits(top)) {
				System.out.println("The app ended its process.");
				stack.clear();
			}
			return;
		}
		if (tap.equals("touch")) {
			long t = SystemClock.uptimeMillis();
			// A down and an up 50 ms apart at (160, 240) form one short tap.
			top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
			top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 240, 0));
			return;
		}
		String[] parts = tap.split(":");
		// Ids are looked up in the app's resources first, then in the platform's. For example,
		// "fileList:3" splits into "fileList" and "3" and clicks item 3 of that list.
		int id = top.getResources().getIdentifier(parts[0], "id", top.getPackageName());
		if (id == 0) {
			id = top.getResources().getIdentifier(parts[0], "id", "android");
		}
		View view = inDialog ? dialog.findViewById(id) : null;
		if (view == null) {
			view = top.findViewById(id);
		}
		if (view == null) {
			System.out.println("No view " + parts[0] + " shows.");
		} else if (parts.length > 1) {
			// The position also serves as the item id, and the list view itself is passed as the
			// clicked view.
			int position = Integer.parseInt(parts[1]);
			((AdapterView<?>) view).performItemClick(view, position, position);
		} else {
			view.performClick();
		}
	}

	/** Lets the app work, follows the activities it starts and finishes, and prints the screen. */
	private void show(String after, long millis) throws Exception {
		Host.settle(millis);
		for (ActivityController<? extends Activity> started; (started = nextStarted()) != null;) {
			// An activity started with FLAG_ACTIVITY_CLEAR_TASK replaces every open activity, each
			// destroyed from the top down; otherwise only the current top is paused and stopped.
			if ((started.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (stack.size() > 0) {
					stack.pop().pause().stop().destroy();
				}
			} else if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			}
			stack.push(started);
			Host.settle(1000);
		}
		// Finishing activities are destroyed from the top down, and each activity this uncovers is
		// restarted and resumed, as Back would do.
		while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.peek().restart().start().resume();
				Host.settle(1000);
			}
		}
		print("after " + after);
	}

	private void print(String title) throws Exception {
		step++;
		System.out.println("== " + step + ". " + title + ": "
				+ (stack.isEmpty() ? "the app is closed" : stack.peek().get().getClass().getSimpleName()));
		// Comparing against the last count prints a toast only if it was shown since the previous
		// step.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (stack.isEmpty()) {
			return;
		}
		View screen = stack.peek().get().getWindow().getDecorView();
		System.out.println("   shows: " + texts(screen, new ArrayList<String>()));
		// A size of at least 1 keeps createBitmap from failing on a view with zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View box = dialog.getWindow().getDecorView();
			System.out.println("   dialog: " + texts(box, new ArrayList<String>()));
			// The dialog is drawn centred over the screen: a 200 px wide box on a 320 px screen
			// shifts 60 px right.
			canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		File png = new File("target/screen-" + step + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
	}

	private ActivityController<? extends Activity> nextStarted() throws ClassNotFoundException {
		Intent intent = shadowOf(Host.app()).peekNextStartedActivity();
		// An intent with no component is printed and taken off the queue, then the next intent is
		// checked.
		if (intent != null && intent.getComponent() == null) {
			System.out.println("   started outside the app: " + shadowOf(Host.app()).getNextStartedActivity());
			return nextStarted();
		}
		return intent == null ? null : Host.next();
	}

	private static List<String> texts(View view, List<String> out) {
		// A hidden view is skipped together with all its children, so only visible text is
		// collected, depth first.
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
