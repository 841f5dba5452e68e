/*
 * Displays one photo described by the intent extras "name", "url" and "position". If
 * Util.isContainExactWord finds "http" in the path, the image is shown from the local thumbnail
 * cache when the file already exists there; otherwise ImageDownloaderTask fetches it into the
 * view. A local path is decoded directly, and swiping steps through the files of
 * Util.local_photo_path, using position as the current index.
 */
package com.tortetec.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortetec.album.GestureListener;
import com.tortetec.album.ImageDownloaderTask;
import com.tortetec.util.Util;
import com.vericam.sz.R;

import java.io.File;

public class GalleryActivity extends Activity {

	private static final String TAG = "GalleryActivity";
	String imagePath;
	String name;
	int position;// 用于记住当前的图片的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		imagePath = bundle.getString("url");
		position = bundle.getInt("position");

		final ImageView imageView = (ImageView) findViewById(R.id.imageView1);

		if (Util.isContainExactWord(imagePath, "http")) {

			File f = new File(Util.local_thumbnail_path + "/" + name);

			if (!f.exists()) {
				new ImageDownloaderTask(imageView).execute(imagePath, name);

			} else {
				Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				imageView.setImageBitmap(myBitmap);
			}

		} else {
			final File folder = new File(Util.local_photo_path);
			// position is taken as an index into this array. The array is read once, so files
			// added later are not reached by swiping.
			final String[] list = folder.list();

			Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);

			imageView.setImageBitmap(myBitmap);
			imageView.setLongClickable(true);

			imageView.setOnTouchListener(new GestureListener(this) {

				@Override
				public boolean left() {

					// The bound keeps position inside the array after the increment. With 5 files
					// and position 4, a swipe shows the last-picture toast instead.
					if (position < list.length - 1) {

						position++;
						Bitmap myBitmap = BitmapFactory.decodeFile(folder.toString() + "/"
								+ list[position]);
						imageView.setImageBitmap(myBitmap);

					} else {

						Toast.makeText(
								GalleryActivity.this,
								GalleryActivity.this.getResources().getString(R.string.LidThe_last_picture),
								Toast.LENGTH_SHORT).show();
					}

					return super.left();
				}

				@Override
				public boolean right() {

					// Mirrors left(): at position 0 the first-picture toast is shown and position
					// stays unchanged.
					if (position > 0) {

						position--;
						Bitmap myBitmap = BitmapFactory.decodeFile(folder.toString() + "/"
								+ list[position]);
						imageView.setImageBitmap(myBitmap);

					} else {

						Toast.makeText(
								GalleryActivity.this,
								GalleryActivity.this.getResources().getString(R.string.LidThe_first_picture),
								Toast.LENGTH_SHORT).show();
					}

					return super.right();

				}
			});

		}

	}

}
