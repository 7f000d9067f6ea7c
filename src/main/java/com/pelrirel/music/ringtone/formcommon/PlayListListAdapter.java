/*
 * Feeds a list view with one row per MediaPlaylist. It inflates tab_playlist_row when no recycled
 * view is given, then fills the name, a song count and the playlist icon. A null list reads as
 * empty, and each filled row carries its playlist as the view tag.
 */
package com.pelrirel.music.ringtone.formcommon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirel.music.ringtone.R;
import com.pelrirel.music.ringtone.media.MediaPlaylist;

import java.util.ArrayList;

public class PlayListListAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private ArrayList<MediaPlaylist> listItems;

	public PlayListListAdapter(Context context, ArrayList<MediaPlaylist> results) {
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
	 * Ids are positions, not stable playlist ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.tab_playlist_row, null);
		}

		// Any exception while filling the row is swallowed, and the view is returned as it stands.
		try 
		{
			if (listItems != null) {
			
			MediaPlaylist mItem = listItems.get(position);

			TextView title = (TextView) v.findViewById(R.id.txtPlayListName);
			title.setText(mItem.getPlayListName());

			TextView info = (TextView) v.findViewById(R.id.txtPlayListInfo);
			// A playlist with 12 songs shows [ 12 ] songs.
			info.setText("[ " + Integer.toString(mItem.getNumberOfSongs()) + " ] songs");

			ImageView statusBar = (ImageView)v.findViewById(R.id.playlistbar);
			Resources res = v.getResources();
			// Every row gets the same icon.
			Drawable drawable = res.getDrawable(R.drawable.ico_playlist);
			statusBar.setImageDrawable(drawable);
			
			// set mItem to view tag
			v.setTag(mItem);
			
			}
		} catch(Exception e) {}

		return v;
	}

	@Override
	public void onClick(View v) {
	}

}
