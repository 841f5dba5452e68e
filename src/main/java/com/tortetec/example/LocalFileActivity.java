/*
 * Reads the folder's names once, in onCreate, so files added later show up only when the activity
 * is created again. A tap passes the photo's full path, its name and its list position to
 * GalleryActivity.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortetec.util.Util;
import com.vericam.sz.R;

import java.io.File;

/**
 * Lists the photos in Util.local_photo_path, in the order File.list() gives, which GalleryActivity
 * indexes too. A tap shows the photo.
 */
public class LocalFileActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_list);
		final File folder = new File(Util.local_photo_path);
		// list holds bare names; a tap joins the chosen name to folder to form the path.
		final String[] list = folder.list();
		ListView listView = (ListView) findViewById(R.id.fileList);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
				intent.putExtra("url", new File(folder, list[position]).getPath());
				intent.putExtra("name", list[position]);
				// position is the index into this array, which keeps File.list() order and is not
				// sorted.
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}
}
