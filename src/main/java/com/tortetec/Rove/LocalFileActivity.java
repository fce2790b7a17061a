/*
 * Shows the files saved in the app's photo and movie folders and opens one on tap through
 * ListActivity.openFile. The names and paths lists are filled together, so a row position indexes
 * both. They are rebuilt on every onResume and on each "delete" or "success" event from EventBus.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.MainActivity;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded files, those of IPCAM/PHOTO then those of IPCAM/MOVIE, one row each; tapping a
 * row opens the file. Opened from the connection screen (extra "connect") back returns there,
 * else to MainActivity.
 */
public class LocalFileActivity extends Activity {
    private final List<String> names = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        EventBus.getDefault().register(this);
        ((TextView) findViewById(R.id.file_title)).setText(R.string.label_local_files);
        // The adapter is backed by the names list itself, so loadFiles changes that list in place
        // and then only notifies.
        adapter = new ArrayAdapter<>(this, R.layout.simple, names);
        ListView list = (ListView) findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A local file's absolute path is passed as both url and path.
                ListActivity.openFile(LocalFileActivity.this, names.get(position), paths.get(position),
                        paths.get(position), "local");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFiles();
    }

    private void loadFiles() {
        names.clear();
        paths.clear();
        for (String folder : new String[]{Util.local_photo_path, Util.local_movie_path}) {
            // listFiles gives null for a missing or unreadable folder, and that folder is skipped.
            File[] files = new File(folder).listFiles();
            if (files != null) {
                // Files sort by path name, so rows within each folder are in name order, and every
                // photo comes before every movie.
                Arrays.sort(files);
                for (File file : files) {
                    names.add(file.getName());
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(String event) {
        if ("delete".equals(event) || "success".equals(event)) {
            loadFiles();
        }
    }

    @Override
    public void onBackPressed() {
        // Without the "connect" extra, back starts MainActivity; with it, finishing alone returns
        // to the screen below.
        if (getIntent().getStringExtra("connect") == null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
