/*
 * Downloads a camera picture into a local file off the main thread, decodes that file into a
 * Bitmap, and sets it on the ImageView back on the main thread; after a successful download the
 * file stays in the thumbnail folder.
 */
package com.tortetec.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.sz.miotone.MiotoneModel;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Run with execute(url, name): downloads the picture into Util.local_thumbnail_path under that
 * name, then shows it in the ImageView.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;

	public ImageDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		File file = new File(Util.local_thumbnail_path, params[1]);
		try {
			// The stream closes before decoding, so the file holds every byte that was written.
			try (OutputStream out = new FileOutputStream(file)) {
				MiotoneModel.download(params[0], 10000, out);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (IOException e) {
			Log.e("ImageDownloaderTask", params[0], e);
			// A failed download removes the partial file, and the null result clears the view's
			// image.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
