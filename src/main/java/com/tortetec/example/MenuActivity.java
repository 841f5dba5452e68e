/*
 * Queries the resolution list and the current settings off the UI thread, then builds two
 * single-choice lists. Each list checks its setting's current value, and a tap sends the chosen
 * value with that list's command on a new thread and then finishes.
 */
package com.tortetec.example;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sz.miotone.MiotoneModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.vericam.sz.R;

import java.util.List;
import java.util.Map;

/**
 * The camera's movie resolution (2002) and photo size (1002), the current ones checked. Choosing
 * one sends it to the camera and closes.
 */
public class MenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// Constructing ProfileItem fills its static list_capturesize, which the photo list reads
		// below.
		new ProfileItem();
		new Thread(new Runnable() {
			public void run() {
				final ParseResult sizes = MiotoneModel.qryDeviceRecSizeList();
				final Map status = MiotoneModel.qryDeviceStatus();
				// If either query gets no reply, neither list is shown.
				if (sizes == null || status == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						show(R.id.movieSizeList, sizes.getRecInfoList(), sizes.getRecIndexList(), 2002, status);
						show(R.id.photoSizeList, ProfileItem.list_capturesize, null, 1002, status);
					}
				});
			}
		}).start();
	}

	/** Lists the labels; indexes (or else the position) are the values that cmd takes. */
	private void show(int listId, List<String> labels, final List<String> indexes, final int cmd, Map status) {
		ListView listView = (ListView) findViewById(listId);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		String current = (String) status.get(String.valueOf(cmd));
		// Photo sizes are the values 0 to 7 in list order, so a status of "3" checks "5M". Movie
		// sizes are matched by the camera's Index, so a status equal to the second Index checks
		// the second row.
		int checked = indexes == null ? Integer.valueOf(current) : indexes.indexOf(current);
		listView.setItemChecked(checked, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The mapping runs in reverse here: tapping row 2 of the photo list sends "2",
				// while the movie list sends that row's Index.
				final String par = indexes == null ? String.valueOf(position) : indexes.get(position);
				new Thread(new Runnable() {
					public void run() {
						MiotoneModel.command(cmd, par);
						finish();
					}
				}).start();
			}
		});
	}
}
