/*
 * Lists the files the camera reports, lets the user tick several and hand them to
 * MulitaskDoownloadActivity, or opens one on tap. Loading runs on a single background thread,
 * which switches the camera mode and queries the files, then swaps the list contents on the UI
 * thread. files and chosen are read and changed only on the UI thread. The String events "delete"
 * and "success" trigger a reload, so the activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evvalia.player.GoogleMapActivity;
import com.evvalia.player.SuperVideoDetailsActivity;
import com.tortetec.Bean.MediaFile;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.nvtkit.NVTKitModel;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera's files, one row each. Tapping a row opens the file; the ticked files are downloaded
 * together in MulitaskDoownloadActivity. The list is read again when a file screen reports a
 * "delete" or "success".
 */
public class ListActivity extends Activity {
    private final List<MediaFile> files = new ArrayList<>();
    /**
     * Keeps the ticked files in the order they were ticked, so the download lists keep that order.
     * MediaFile has no equals, so membership is by object identity.
     */
    private final Set<MediaFile> chosen = new LinkedHashSet<>();
    /**
     * One thread, so reloads run one after another and never query the camera at the same time.
     */
    private final ExecutorService single = Executors.newSingleThreadExecutor();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.file_title)).setText(R.string.title_camera_files);
        View download = findViewById(R.id.file_download);
        download.setVisibility(View.VISIBLE);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.file_item, parent, false);
                }
                final MediaFile file = files.get(position);
                ((TextView) view.findViewById(R.id.file_name)).setText(file.getName());
                CheckBox check = (CheckBox) view.findViewById(R.id.file_check);
                // Rows are recycled, so the old listener is removed before setChecked. Otherwise
                // restoring the tick state would fire that listener and add or remove the file of
                // the row's previous position.
                check.setOnCheckedChangeListener(null);
                check.setChecked(chosen.contains(file));
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if (isChecked) {
                            chosen.add(file);
                        } else {
                            chosen.remove(file);
                        }
                    }
                });
                return view;
            }
        };
        ListView list = (ListView) findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaFile file = files.get(position);
                // Passes "remote" as the type. LocalFileActivity opens its files through the same
                // method with "local".
                openFile(ListActivity.this, file.getName(), file.getUrl(), file.getPath(), "remote");
            }
        });
        loadFiles();
    }

    /** Asks the camera, in playback mode, for its files. */
    private void loadFiles() {
        single.execute(new Runnable() {
            @Override
            public void run() {
                NVTKitModel.changeMode(2);
                final List<MediaFile> list = NVTKitModel.qryFileList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        files.clear();
                        // Ticks are cleared along with the list, so chosen never holds a file that
                        // is no longer shown.
                        chosen.clear();
                        // A null result from the query leaves the list empty.
                        if (list != null) {
                            files.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void download() {
        // With nothing ticked, no screen opens.
        if (chosen.isEmpty()) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // MyApp.DATAS is shared with the download screen. It is refilled here in the same order as
        // the url and name extras, so index i in all three refers to the same file.
        MyApp.DATAS.clear();
        for (MediaFile file : chosen) {
            MyApp.DATAS.add(file);
            urls.add(file.getUrl());
            names.add(file.getName());
        }
        startActivity(new Intent(this, MulitaskDoownloadActivity.class)
                .putStringArrayListExtra("url", urls).putStringArrayListExtra("name", names));
    }

    /**
     * Opens a file: a photo ("JPG" in its name) in GalleryActivity, a video with its GPS track on
     * the Baidu map when the phone speaks Chinese, else on the Google map.
     */
    static void openFile(Activity from, String name, String url, String path, String type) {
        // "JPG" is matched anywhere in the name and case-sensitively, so a name containing only
        // lowercase "jpg" opens as a video.
        Class<?> screen = name.contains("JPG") ? GalleryActivity.class
                : "zh".equals(Locale.getDefault().getLanguage()) ? SuperVideoDetailsActivity.class
                : GoogleMapActivity.class;
        from.startActivity(new Intent(from, screen).putExtra("name", name).putExtra("url", url)
                .putExtra("path", path).putExtra("type", type));
    }

    /**
     * EventBus delivers each posted String here on the main thread; other strings are ignored.
     */
    public void onEventMainThread(String event) {
        if ("delete".equals(event) || "success".equals(event)) {
            loadFiles();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts a new MainActivity instead of returning to whatever screen was below.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // shutdown lets an already queued load run but accepts no new tasks.
        single.shutdown();
    }
}
