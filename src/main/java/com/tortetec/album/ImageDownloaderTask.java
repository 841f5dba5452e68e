package com.tortetec.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Util.toDevice(params[0])).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (IOException e) {
			Log.e("ImageDownloaderTask", params[0], e);
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
