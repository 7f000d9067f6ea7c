/*
 * Lists downloaded sounds from the device media library, using a text filter and a sort order that
 * LoadData applies each time it rebuilds the list. The filter text and sort order are shared
 * fields: the text watcher and sort dialog set them and then call LoadData. Each LoadData builds a
 * new MediaFilter and adapter and reattaches the row handlers. A tap opens an action dialog: play,
 * add to playlist, delete after confirmation, share, or set as ringtone, notification or alarm. A
 * long press plays from that item and opens the now-playing screen. Two library handles are opened
 * in onCreate: sysLib for queries and playback, lib for deletion. Both are closed in onDestroy.
 */
package com.pelrirel.music.ringtone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelrirel.music.ringtone.appcommon.CommonDefinationsClass;
import com.pelrirel.music.ringtone.appcommon.CommonLayoutManagerClass;
import com.pelrirel.music.ringtone.appcommon.CommonSortHelperClass;
import com.pelrirel.music.ringtone.appcommon.DataDownloadDB;
import com.pelrirel.music.ringtone.formcommon.ListSoundsAdapter;
import com.pelrirel.music.ringtone.media.MediaDeviceLibibrary;
import com.pelrirel.music.ringtone.media.MediaFilter;
import com.pelrirel.music.ringtone.media.MediaItemCollection;
import com.pelrirel.music.ringtone.media.MediaLibItem;
import com.pelrirel.music.ringtone.media.MediaOutBase;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;

public class Tab_Ringtones extends Activity {
    /**
     * Null until the user picks an order; passed unchanged to getSongsList and playAll.
     */
    CommonSortHelperClass sort;
    private ListSoundsAdapter adapter;

    /**
     * Text typed in the filter box, or null when the box is empty, meaning no filter.
     */
    String filterString;

    private ArrayList<MediaLibItem> items;
    MediaDeviceLibibrary sysLib = null;
    String enqueuedStr = "%c items are enqueued";
    /**
     * Used only to delete items; listing goes through sysLib.
     */
    private DataDownloadDB lib;
    private BroadcastReceiver playerReciever;
    private EditText ET_Ring_txtFilter;

    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean checkInternet = false;

    @Override
    protected void onDestroy() {
        // Any exception here is swallowed, so a failure in one step skips the remaining cleanup
        // but still reaches super.onDestroy().
        try {
            lib.close();
            lib = null;
            items = null;
            adapter = null;
            sysLib.close();
            sysLib = null;

            this.unregisterReceiver(playerReciever);
            playerReciever = null;
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadData();
        startAppAd.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_ringtones);
        // Two separate handles: lib serves deletion and sysLib serves listing and playback, and
        // each is closed in onDestroy.
        lib = new DataDownloadDB(this);
        sysLib = new MediaDeviceLibibrary(this);

        getReklam();

        ET_Ring_txtFilter = (EditText) findViewById(R.id.ET_Ring_txtFilter);
        ET_Ring_txtFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke rebuilds the whole list; clearing the box resets the filter to
                // null so all downloads are shown again.
                if (ET_Ring_txtFilter.getText().toString().length() > 0) {
                    filterString = ET_Ring_txtFilter.getText().toString();
                    LoadData();
                } else {
                    filterString = null;
                    LoadData();
                }
            }
        });

        // Sorting
        ImageView btnSort = (ImageView) findViewById(R.id.Btn_Ring_Sort);
        btnSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSorting();
            }
        });
    }

    @Override
    protected void onStart() {
        LoadData();
        super.onStart();
    }

    // sorting
    private void setSorting() {
        // Positions 0, 1 and 2 map directly to NONE, ASC and DESC in the switch below.
        final CharSequence[] items = {"None", "Ascending",
                "Descending",};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sort");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        sort = CommonSortHelperClass.NONE;
                        break;
                    case 1:
                        sort = CommonSortHelperClass.ASC;
                        break;
                    case 2:
                        sort = CommonSortHelperClass.DESC;
                        break;
                }
                // The list reloads even if which falls outside 0–2, in which case the previous
                // sort stays in effect.
                LoadData();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // load data
    private void LoadData() {
        // Final so the row handlers below capture it; each load makes a new filter, so handlers
        // always play the list they were attached to.
        final MediaFilter f = new MediaFilter();
        // With filter text rock the clause becomes trackName LIKE ('%rock%'), matching titles
        // containing rock anywhere; % or _ typed by the user still act as LIKE wildcards.
        f.setContainer(MediaItemCollection.DOWNLOADED_ALL);
        // quotes are doubled so the text stays inside the SQL string literal
        f.setExtraFilterString(filterString != null ? "trackName LIKE ('%" + filterString.replace("'", "''") + "%')"
                : null);
        // sort may be null here, which the library receives unchanged.
        items = sysLib.getSongsList(f, sort);

        adapter = new ListSoundsAdapter(this, items);

        ListView view = (ListView) findViewById(R.id.downloadsList);
        view.setClickable(true);
        view.setFastScrollEnabled(true);
        view.setAdapter(adapter);

        view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The item comes from the row view's tag rather than from position.
                MediaLibItem l = (MediaLibItem) view.getTag();

                // Plays the whole filtered and sorted list starting at this item's URI, with the
                // same filter and sort as the visible list.
                MediaOutBase.playAll(Tab_Ringtones.this, sysLib, f,
                        l.getUri(), sort);

                CommonLayoutManagerClass
                        .openNowPlayingWindow(Tab_Ringtones.this);
                return true;
            }
        });

        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Final so the nested dialog listeners below can capture it.
                final MediaLibItem l = (MediaLibItem) arg1.getTag();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        Tab_Ringtones.this);
                // Label order fixes the cases 0–4 of the switch that follows.
                CharSequence[] items = {
                        getResources().getText(R.string.Play),
                        getResources()
                                .getText(R.string.AddToPlaylist),
                        getResources().getText(R.string.Delete),
                        getResources().getText(R.string.Share),
                        getResources().getText(R.string.SetAs)};
                builder.setTitle(l.getTrackName());

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                MediaOutBase.playAll(Tab_Ringtones.this,
                                        sysLib, f, l.getUri(), sort);
                                CommonLayoutManagerClass
                                        .openNowPlayingWindow(Tab_Ringtones.this);
                                break;
                            case 1:
                                // The playlist call takes a list, so the single item is wrapped in
                                // a one-element list.
                                ArrayList<MediaLibItem> al = new ArrayList<MediaLibItem>();
                                al.add(l);
                                sysLib.addItemsToPlaylist(al);
                                break;
                            case 2:
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Tab_Ringtones.this);
                                builder.setIcon(android.R.drawable.ic_delete);
                                builder.setTitle(l.getTrackName());
                                builder.setMessage(
                                        getResources()
                                                .getText(
                                                        R.string.Areyousureyouwanttodeletethisfile))
                                        .setCancelable(false)
                                        .setPositiveButton(
                                                getResources()
                                                        .getText(R.string.Yes),
                                                new DialogInterface.OnClickListener() {
                                                    @SuppressWarnings("unused")
                                                    @Override
                                                    public void onClick(
                                                            final DialogInterface dialog,
                                                            final int id) {
                                                        // Reports success as a boolean; the list is reloaded
                                                        // whether or not the delete worked.
                                                        boolean isDeleted = lib
                                                                .deleteLibraryItem(l);
                                                        if (isDeleted) {
                                                            // Concatenating with the empty string turns the
                                                            // resource CharSequence into a String for the toast.
                                                            CommonDefinationsClass.ShowToast(
                                                                            Tab_Ringtones.this,
                                                                            ""
                                                                                    + getResources()
                                                                                    .getText(R.string.Filedeleted)
                                                                    );
                                                            LoadData();

                                                        } else {
                                                            CommonDefinationsClass.ShowToast(
                                                                            Tab_Ringtones.this,
                                                                            ""
                                                                                    + getResources()
                                                                                    .getText(R.string.Filecantbedeleted)
                                                                    );
                                                            LoadData();
                                                        }

                                                    }
                                                })
                                        .setNegativeButton(
                                                getResources().getText(R.string.No),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            final DialogInterface dialog,
                                                            final int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                            case 3:
                                // The share text ends with the package name, taken from this
                                // anonymous listener class, which shares the activity's package,
                                // and the item's file path is passed along.
                                CommonDefinationsClass
                                        .GetShare(
                                                Tab_Ringtones.this,
                                                "Music Sharing",
                                                "Example Music Ringtone Android Application URL: https://play.google.com/store/apps/details?id="
                                                        + this.getClass()
                                                        .getPackage()
                                                        .getName(),
                                                l.getFilePath());
                                break;
                            case 4:
                                // Index 0, 1 and 2 of these labels select ringtone, notification
                                // and alarm in the handler below.
                                CharSequence[] items1 = {
                                        getResources()
                                                .getText(R.string.Ringtone),
                                        getResources().getText(
                                                R.string.Notification),
                                        getResources()
                                                .getText(R.string.Alarm)};
                                // The builder declared under case 2 is in scope for the whole
                                // switch block, so here it is simply assigned a fresh instance for
                                // the sub-dialog.
                                builder = new AlertDialog.Builder(Tab_Ringtones.this);
                                builder.setTitle(getResources().getText(R.string.SetAs));

                                builder.setItems(items1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int item) {
                                        if (item == 0) {
                                            CommonDefinationsClass.setRingtone(
                                                    Tab_Ringtones.this, l);
                                        } else if (item == 1) {
                                            CommonDefinationsClass
                                                    .setNotification(
                                                            Tab_Ringtones.this, l);
                                        } else if (item == 2) {
                                            CommonDefinationsClass.setAlarm(
                                                    Tab_Ringtones.this, l);
                                        }
                                    }
                                });
                                // Only the sub-dialog is shown; the outer action dialog has
                                // already handled this click.
                                builder.create().show();
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Initialises the slider ad SDK and shows the slider only when the connectivity check passes.
     */
    public void getReklam() {
        StartAppAd.init(this, CommonDefinationsClass.STARTAPP_DEV_ID,
                CommonDefinationsClass.STARTAPP_APP_ID);

        checkInternet = CommonDefinationsClass.checkInternetConnection(this);

        if (checkInternet) {
            StartAppAd.showSlider(this);
        }
    }

}
