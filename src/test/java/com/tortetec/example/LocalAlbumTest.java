/*
 * Checks the phone's own album. The home screen's album button lists the photos in the local photo
 * folder, a tap opens one in the gallery, and swipes step through them with a toast at either end.
 * The pictures differ only in width, so the width of the shown bitmap tells which file is on
 * screen.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortetec.util.Util;
import com.vericam.sz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalAlbumTest {

	/** Three pictures, told apart by their widths 10, 20 and 30, in File.list() order. */
	private static String[] threePictures() throws Exception {
		// Old files are removed so the folder holds exactly the three written below.
		File folder = new File(Util.local_photo_path);
		folder.mkdirs();
		for (File old : folder.listFiles()) {
			old.delete();
		}
		for (String name : new String[] {"b.png", "a.png", "c.png"}) {
			new File(folder, name).createNewFile();
		}
		// Widths follow the order File.list() returns: entry i gets width 10 × (i + 1), so 10, 20
		// and 30 map to entries 0, 1 and 2. The app is expected to list the files in that same
		// order.
		String[] list = folder.list();
		for (int i = 0; i < list.length; i++) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, list[i]))) {
				Bitmap.createBitmap(10 * (i + 1), 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return list;
	}

	private static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Sends a drag from fromX to toX as a down, a move halfway, and an up, 20 ms apart. A leftward
	 * drag (300 to 100) must show the next picture, and a rightward one the previous.
	 */
	private static void swipe(ImageView view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void albumListsThePhotosAndATapShowsOne() throws Exception {
		String[] list = threePictures();
		Robolectric.setupActivity(SplashActivity.class).findViewById(R.id.album).performClick();
		ListView listView = (ListView) Host.next(LocalFileActivity.class).findViewById(R.id.fileList);
		assertEquals(3, listView.getCount());
		// File.list() entry 1 must be at list position 1.
		assertEquals(list[1], listView.getItemAtPosition(1));

		listView.performItemClick(null, 1, 1);
		GalleryActivity gallery = Host.next(GalleryActivity.class);
		// The gallery receives the file's full path as url and its bare name as name, and shows
		// entry 1 at width 20.
		assertEquals(new File(Util.local_photo_path, list[1]).getPath(), gallery.getIntent().getStringExtra("url"));
		assertEquals(list[1], gallery.getIntent().getStringExtra("name"));
		assertEquals(20, shownWidth((ImageView) gallery.findViewById(R.id.imageView1)));
	}

	@Test
	public void swipesMoveThroughThePhotosAndToastAtBothEnds() throws Exception {
		String[] list = threePictures();
		ListView listView = (ListView) Robolectric.setupActivity(LocalFileActivity.class).findViewById(R.id.fileList);
		listView.performItemClick(null, 1, 1);
		ImageView image = (ImageView) Host.next(GalleryActivity.class).findViewById(R.id.imageView1);

		// Starting from entry 1 (width 20), one leftward swipe reaches the last picture. A second
		// one stays there and toasts.
		swipe(image, 300, 100);
		assertEquals(30, shownWidth(image));
		swipe(image, 300, 100);
		assertEquals(30, shownWidth(image));
		assertEquals("This is the last picture", ShadowToast.getTextOfLatestToast());

		// Two rightward swipes go back through width 20 to width 10, the first picture. A third
		// one stays there and toasts.
		swipe(image, 100, 300);
		swipe(image, 100, 300);
		assertEquals(10, shownWidth(image));
		swipe(image, 100, 300);
		assertEquals(10, shownWidth(image));
		assertEquals("This is the first picture", ShadowToast.getTextOfLatestToast());
	}
}
