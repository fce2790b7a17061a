package com.mediaCut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mediaCut.view.CustomDialog;
import com.tortetec.Rove.R;
import com.tortetec.util.Util;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a part of a video, a local file or the camera's http:// link (first copied into the app's
 * cache off the main thread): two SeekBars (whole seconds) choose the start and the end, and the
 * save button writes that part as a new MP4 into Util.local_movie_path, off the main thread.
 */
public class TrimmerActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_VIDEO_PATH = "videoPath";

    private String videoPath;
    /** The local file that is read and cut: videoPath itself, or the cached copy of a link. */
    private String sourcePath;
    private String videoName;
    private double duration;

    private TextView tvName;
    private TextView tvDuration;
    private SeekBar sbStart;
    private TextView tvStart;
    private SeekBar sbEnd;
    private TextView tvEnd;
    private Button btnSave;
    private CustomDialog dialog;

    public static void go(Activity from, String videoPath) {
        Intent intent = new Intent(from, TrimmerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        tvName = (TextView) findViewById(R.id.trimmer_name);
        tvDuration = (TextView) findViewById(R.id.trimmer_duration);
        sbStart = (SeekBar) findViewById(R.id.trimmer_start_bar);
        tvStart = (TextView) findViewById(R.id.trimmer_start_time);
        sbEnd = (SeekBar) findViewById(R.id.trimmer_end_bar);
        tvEnd = (TextView) findViewById(R.id.trimmer_end_time);
        btnSave = (Button) findViewById(R.id.trimmer_save);
        dialog = new CustomDialog(this);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        videoName = videoPath == null ? "" : new File(videoPath).getName();
        tvName.setText(videoName);
        if (videoPath != null && videoPath.startsWith("http://")) {
            fetch(videoPath);
        } else {
            showVideo(videoPath);
        }

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbStart.setOnSeekBarChangeListener(listener);
        sbEnd.setOnSeekBarChangeListener(listener);
        btnSave.setOnClickListener(this);
    }

    /**
     * Copies the camera's file at url into the app's cache with the app's downloader, then shows
     * it; a link that cannot be read shows as a video that could not be read.
     */
    private void fetch(String url) {
        final File copy = new File(getCacheDir(), videoName);
        dialog.setCancelable(false);
        dialog.show();
        new HttpUtils().download(url, copy.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                dialog.dismiss();
                showVideo(copy.getPath());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                copy.delete();
                dialog.dismiss();
                showVideo(null);
            }
        });
    }

    /**
     * Shows the duration of the local file at path and lets the bars choose within it.
     */
    private void showVideo(String path) {
        sourcePath = path;
        duration = 0;
        if (path != null) {
            try {
                duration = readDuration(path);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (duration <= 0) {
            Toast.makeText(this, R.string.trimmer_no_video, Toast.LENGTH_SHORT).show();
        }
        tvDuration.setText(getString(R.string.trimmer_duration, formatTime((int) Math.round(duration))));

        int max = (int) Math.ceil(duration);
        sbStart.setMax(max);
        sbEnd.setMax(max);
        sbStart.setProgress(0);
        sbEnd.setProgress(max);
        showTimes();
    }

    private void showTimes() {
        tvStart.setText(getString(R.string.trimmer_start, formatTime(sbStart.getProgress())));
        tvEnd.setText(getString(R.string.trimmer_end, formatTime(sbEnd.getProgress())));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.trimmer_save) {
            save();
        }
    }

    private void save() {
        final int start = sbStart.getProgress();
        final int end = sbEnd.getProgress();
        if (end <= start) {
            Toast.makeText(this, R.string.trimmer_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        final File dir = new File(Util.local_movie_path);
        final File out = new File(dir, cutName(videoName, start, end));
        final String src = sourcePath;

        btnSave.setEnabled(false);
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    dir.mkdirs();
                    cut(src, out.getPath(), start, end);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    out.delete();
                }
                final boolean success = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        btnSave.setEnabled(true);
                        if (success) {
                            Toast.makeText(TrimmerActivity.this,
                                    getString(R.string.trimmer_saved, out.getName()), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(TrimmerActivity.this, R.string.trimmer_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (sourcePath != null && !sourcePath.equals(videoPath)) {
            new File(sourcePath).delete();
        }
        super.onDestroy();
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on.
     */
    static String formatTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * The new file's name: the source name without its extension, then _cut_start_end.MP4, e.g.
     * 2020_0101_120000_001.MP4 cut from 5 to 20 s gives 2020_0101_120000_001_cut_5_20.MP4.
     */
    static String cutName(String name, int start, int end) {
        String base = name;
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        if (base.length() == 0) {
            base = "video";
        }
        return base + "_cut_" + start + "_" + end + ".MP4";
    }

    /**
     * The longest track's length in seconds, from the tracks' durations and timescales.
     */
    static double readDuration(String path) throws IOException {
        FileInputStream fis = new FileInputStream(path);
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        try {
            Movie movie = MovieCreator.build(fis.getChannel(), new FileRandomAccessSourceImpl(raf), path);
            double seconds = 0;
            for (Track track : movie.getTracks()) {
                double d = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
                if (d > seconds) {
                    seconds = d;
                }
            }
            return seconds;
        } finally {
            fis.close();
            raf.close();
        }
    }

    /**
     * Writes the part of src from start to end (seconds) to dst. The start moves back to the sync
     * sample (key frame) at or before it in the first track that has sync samples, and that same
     * time is used for every track so they stay together. Each track keeps the samples from the one
     * holding start (moved back to a sync sample if the track has them) up to the last one that
     * begins before end.
     */
    static void cut(String src, String dst, double start, double end) throws IOException {
        if (end <= start) {
            throw new IOException("end " + end + " is not after start " + start);
        }
        FileInputStream fis = new FileInputStream(src);
        RandomAccessFile raf = new RandomAccessFile(src, "r");
        try {
            Movie movie = MovieCreator.build(fis.getChannel(), new FileRandomAccessSourceImpl(raf), src);
            List<Track> tracks = movie.getTracks();

            for (Track track : tracks) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    start = syncTimeBefore(track, start);
                    break;
                }
            }

            List<Track> cutTracks = new ArrayList<>();
            for (Track track : tracks) {
                long timescale = track.getTrackMetaData().getTimescale();
                long startTicks = Math.round(start * timescale);
                long endTicks = Math.round(end * timescale);
                long[] durations = track.getSampleDurations();

                long time = 0;
                long startSample = -1;
                long endSample = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    if (time >= endTicks) {
                        endSample = i;
                        break;
                    }
                    if (startSample < 0 && time + durations[i] > startTicks) {
                        startSample = i;
                    }
                    time += durations[i];
                }
                if (startSample < 0 || startSample >= endSample) {
                    // The track has ended before start: leave it out.
                    continue;
                }
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    // A track with key frames must begin on one (sync numbers count from 1).
                    long keyFrame = 0;
                    for (long number : sync) {
                        if (number - 1 <= startSample) {
                            keyFrame = number - 1;
                        }
                    }
                    startSample = keyFrame;
                }
                cutTracks.add(new ClippedTrack(track, startSample, endSample));
            }
            if (cutTracks.isEmpty()) {
                throw new IOException("nothing between " + start + " and " + end + " s in " + src);
            }

            Movie cutMovie = new Movie();
            cutMovie.setMatrix(movie.getMatrix());
            for (Track track : cutTracks) {
                cutMovie.addTrack(track);
            }
            Container container = new DefaultMp4Builder().build(cutMovie);
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                container.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
            raf.close();
        }
    }

    /**
     * The time (seconds) of the last sync sample that begins at or before the given time. Sync
     * sample numbers count from 1.
     */
    private static double syncTimeBefore(Track track, double seconds) {
        long timescale = track.getTrackMetaData().getTimescale();
        long ticks = Math.round(seconds * timescale);
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long best = 0;
        long time = 0;
        int s = 0;
        for (int i = 0; i < durations.length && time <= ticks; i++) {
            while (s < sync.length && sync[s] < i + 1) {
                s++;
            }
            if (s < sync.length && sync[s] == i + 1) {
                best = time;
            }
            time += durations[i];
        }
        return (double) best / timescale;
    }
}
