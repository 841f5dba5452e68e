/*
 * Fetches the card's file list on a background thread, because qryFileList makes a network
 * request, then fills the list on the UI thread. The rows keep the camera's order because
 * qryFileList builds a LinkedHashMap, and each tap looks up the file's address by its name in that
 * same map.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sz.miotone.MiotoneModel;
import com.vericam.sz.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the files on the camera's card. A picture opens GalleryActivity, a movie
 * VideoViewTestNative.
 */
public class AlbumActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		final ListView listView = (ListView) findViewById(R.id.fileList);
		new Thread(new Runnable() {
			public void run() {
				final Map<String, String> files = MiotoneModel.qryFileList();
				// With no reply from the camera, the list stays empty.
				if (files == null) {
					return;
				}
				final ArrayList<String> names = new ArrayList<String>(files.keySet());
				runOnUiThread(new Runnable() {
					public void run() {
						listView.setAdapter(new ArrayAdapter<String>(AlbumActivity.this,
								android.R.layout.simple_list_item_1, names));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String name = names.get(position);
								Intent intent;
								// The extension test ignores case, so both .jpg and .JPG open as
								// pictures; every other file opens the video screen.
								if (name.toUpperCase().endsWith(".JPG")) {
									intent = new Intent(AlbumActivity.this, GalleryActivity.class);
									intent.putExtra("name", name);
									intent.putExtra("position", position);
								} else {
									intent = new Intent(AlbumActivity.this, VideoViewTestNative.class);
								}
								// Both screens receive the file's http address under "url".
								intent.putExtra("url", files.get(name));
								startActivity(intent);
							}
						});
					}
				});
			}
		}).start();
	}
}
