/*
 * Feeds a list view with one row per MediaLibItem. It inflates tab_library_row when no recycled
 * view is given, then fills the title, duration, artist, row number and path fields. A null list
 * reads as empty: getCount gives zero and getItem gives null. Each filled row carries its item as
 * the view tag.
 */
package com.pelrirel.music.ringtone.formcommon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.media.MediaLibItem;

import java.util.ArrayList;

public class ListSoundsAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<MediaLibItem> listItems;

	public ListSoundsAdapter(Context context, ArrayList<MediaLibItem> results) {
		this.context = context;
		listItems = results;
	}

	public int getCount() {
		if (listItems == null) {
			return 0;
		}
		return listItems.size();
	}

	public Object getItem(int position) {
		if (listItems == null) {
			return null;
		}
		return listItems.get(position);
	}

	/**
	 * The row id is just the position, so ids shift whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.tab_library_row, null);
		}

		if (listItems != null) {
			MediaLibItem mItem = listItems.get(position);

			TextView title = (TextView) v.findViewById(R.id.txtSoundRowTitle);
			title.setText(mItem.getTrackName());

			TextView duration = (TextView) v.findViewById(R.id.txtSoundrowDur);
			// getDuration must hold a numeric string or parseInt throws; a formatted result of
			// 00:00 falls back to the item's size text instead.
			String dur = CommonDefinationsClass.formatSongDuration(Integer.parseInt(mItem.getDuration()));
			if (dur.equals("00:00"))
			{
				dur = mItem.getSize();
			}
			duration.setText(dur);

			TextView info = (TextView) v.findViewById(R.id.txtSoundRowInfo);
			info.setText(mItem.getArtistName());

			TextView size = (TextView) v.findViewById(R.id.txtSoundrowSize);
				// Shows the 1-based row number, so position 4 is displayed as [ 5 ].
				size.setText("[ " + (position+1) + " ]" );

			TextView path = (TextView) v.findViewById(R.id.txtSoundrowPath);
			// replaceAll takes a regex and removes every occurrence, so /storage/emulated/0/a.mp3
			// is shown as emulated/0/a.mp3.
			path.setText(mItem.getFilePath().toString().replaceAll("/storage/", ""));

			// set mItem to view tag
			v.setTag(mItem);
		}

		return v;
	}

	@Override
	public void onClick(View v) {
	}

}
