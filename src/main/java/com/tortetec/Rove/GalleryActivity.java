/*
 * Shows one camera photo or video named in the intent extras, and offers download, share and
 * delete for it. A url containing "http" is loaded from the camera and can be downloaded; any
 * other url is a local path and can be shared. Downloads run in DownloadFileFromURL, which appends
 * to a file in the photo or movie folder, picked by whether the name contains "JPG", and drives
 * the progress dialog built by onCreateDialog. The fields name, url, path and type, read in
 * onCreate, are shared by every click handler and by the task. Every file delete and the download
 * target pass through isInFolder first.
 */
package com.tortetec.Rove;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.CommonDialog;
import com.tortetec.CustomDialogHint;
import com.tortetec.MyApp;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import gdut.bsx.share2.Share2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

public class GalleryActivity extends Activity {

    private static final String TAG = "GalleryActivity";
    int position;
    String type;
    String name;
    String url;
    String path;
    /**
     * Id given to showDialog; onCreateDialog builds the download progress dialog only for this
     * value.
     */
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * Task of the running download; the dialog's cancel button calls cancel on it, so it is
     * assigned before execute shows the dialog.
     */
    private DownloadFileFromURL downloadFileFromURL;
    /**
     * Progress dialog built in onCreateDialog; the task sets its progress and dismisses it on
     * failure.
     */
    private CommonDialog dialog;
    private ImageView ivDelete;
    private ImageView ivShare;
    private ImageView ivDownload;
    /**
     * File the current download writes to; the cancel button deletes it so a stopped download
     * leaves no partial copy.
     */
    private File cancleFile;
    private ImageView back_photo;
    private TextView photoNameTextView;
    private ToastComon mToastComon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mToastComon = ToastComon.createToastConfig();
        photoNameTextView = (TextView)findViewById(R.id.photo_name);
        ivDelete = (ImageView)findViewById(R.id.delete_photo);
        ivDownload = (ImageView)findViewById(R.id.download_photo);
        ivShare = (ImageView)findViewById(R.id.share_photo);
        back_photo = (ImageView)findViewById(R.id.back_photo);
        // Runs NVTKitModel.changeMode(2) on a worker thread so onCreate does not wait for the
        // camera call.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NVTKitModel.changeMode(2);
                }
            }).start();
        }catch (Exception e){

        }
       // Reads the file's display name, its url (camera address or local file path), its camera
       // path and its type from the launching intent.
       Bundle b = getIntent().getExtras();
        name = b.getString("name");
        url = b.getString("url");
        path = b.getString("path");
        // Without a name extra, the title keeps the text the layout gives it.
        if(null != name) {
            photoNameTextView.setText(name);
        }
        Log.e("url-------",url);
        position = b.getInt("position");
        type = b.getString("type");
        ImageView imageV = (ImageView)findViewById(R.id.imageView1);
        // The click handlers read name, url, path and type, so they are wired only after those
        // fields are read.
        initClick();
        // A url with "http" is a camera file: download is shown, share is hidden, and the image
        // loader fetches it. Otherwise url is a local path: share is shown, download is hidden,
        // and the file is decoded here.
        if(Util.isContainExactWord(url,"http")) {
            ivShare.setVisibility(View.GONE);
            ivDownload.setVisibility(View.VISIBLE);
            MyApp.imageLoader.displayImage(url, imageV);
        }
        else{
            File file = new File(Util.local_photo_path);
            String[] fileStr = file.list();
            ivDownload.setVisibility(View.GONE);
            ivShare.setVisibility(View.VISIBLE);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int sc = 0;
            if(opts.outWidth > width){
                sc = opts.outWidth / width;
            }
            opts.inJustDecodeBounds = false;
            // Decodes the local file subsampled by inSampleSize, so the bitmap takes less memory
            // than the full-size image.
            opts.inSampleSize = 3;
            imageV.setImageBitmap(BitmapFactory.decodeFile(url,opts));
            imageV.setLongClickable(true);
        }
    }


    /**
     * Showing Dialog
     * */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only progress_bar_type produces a dialog, which is also shown here; any other id returns
        // null.
        switch (id) {
            case progress_bar_type: // we set this to 0
                dialog = new CommonDialog(this);
                dialog.setMessage(name);
                dialog.setTitle(R.string.dowload_title);
                dialog.setCancelable(false);
                // Horizontal bar with a maximum of 100, matching the whole percentages the
                // download task publishes.
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setMax(100);
                // Cancelling removes the partial file only when its canonical path lies inside the
                // file's folder.
                dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
                    @Override
                    public void MyOnclick() {
                        // cancel(true) interrupts the task, and doInBackground also checks
                        // isCancelled after each read, so writing stops before the file is
                        // deleted.
                        downloadFileFromURL.cancel(true);
                        if (isInFolder(localFolder(), cancleFile)) {
                            cancleFile.delete();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return dialog;

        }
        return null;
    }

    /**
     * Wires the download, back, share and delete buttons; each handler reads the fields set in
     * onCreate.
     */
    private void initClick() {
        ivDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomDialogHint.Builder builder = new CustomDialogHint.Builder(GalleryActivity.this);
                builder.setMessage(R.string.dowload_message);
                builder.setTitle(R.string.dowload_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File file;
                        // If the target file already exists, the toast reports it and nothing is
                        // fetched. Otherwise the task starts, and cancleFile points at the same
                        // path so the cancel button can remove it.
                        file = new File(localFolder() + "/" + name);
                        cancleFile = new File(localFolder() + "/" + name);
                        if (file.exists()) {
                            Toast.makeText(GalleryActivity.this.getApplicationContext(), R.string.toast_file_exit, Toast.LENGTH_SHORT).show();
                        } else {
                            downloadFileFromURL = new DownloadFileFromURL();
                            // execute passes url as f_url[0] and name as f_url[1] to
                            // doInBackground.
                            downloadFileFromURL.execute(url, name);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        back_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names containing "JPG" are shared as images through Share2 from the IPCAM/PHOTO
                // folder on external storage; other names are shared as videos from
                // Util.local_movie_path.
                if(Util.isContainExactWord(name,"JPG")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File AppDir = new File(Environment.getExternalStorageDirectory(), "/IPCAM/PHOTO");
                    File file = new File(AppDir, name);
                    Log.e("LHP", "doShareVideo: "+file.getAbsolutePath() );
                    Uri fileUri = null;
                    // A missing file or a directory with this name shares nothing.
                    if (file.exists() && file.isFile()) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(getApplicationContext(),
                                    "com.tortetec.Rove.fileprovider", file);
                        } else {
                            fileUri = Uri.fromFile(file);
                        }
                        Log.e("LHP", "doShareVideo: " + fileUri.toString());
                        // Grants read and write on the Uri to each app that resolves the
                        // ACTION_SEND intent, so the app the user picks can open the file.
                        List<ResolveInfo> resInfoList = MyApp.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            MyApp.context.grantUriPermission(packageName, fileUri,
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareFile(GalleryActivity.this, getString(R.string.local_share_video), fileUri);
                    }
                }else {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    // Another app reads the video through the FileProvider's content URI.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.tortetec.Rove.fileprovider",
                            new File(Util.local_movie_path, name));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant travels with the chooser intent to whichever app receives the
                    // stream.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.local_share_video)));
                }
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogHint.Builder builder = new CustomDialogHint.Builder(GalleryActivity.this);
                builder.setMessage(R.string.delete_message);
                builder.setTitle(R.string.delete_title);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File file = new File(localFolder() + "/" + name);
                        // Type "local" deletes the file from its local folder and closes the
                        // screen. Any other type asks the camera to delete the file at path.
                        if ("local".equals(type)){
                            //删除指定文件
                            if (isInFolder(localFolder(), file)) {
                                file.delete();
                            }
                            finish();
                        }else {
                            // The camera delete runs on a worker thread. The screen posts "delete"
                            // and closes only when delFileFromUrl returns non-null, so a failed
                            // delete leaves it open.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String realPath = null;
                                    try {
                                        // path is URL-encoded with ISO-8859-1 before it goes to
                                        // the camera.
                                        realPath = URLEncoder.encode(path,"ISO-8859-1");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    if (NVTKitModel.delFileFromUrl(realPath)!=null)
                                    {
                                        EventBus.getDefault().post("delete");
                                        finish();
                                    }
                                }
                            }).start();

                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        });
    }

    /**
     * Downloads f_url[0] into a file named f_url[1] on a background thread, appending to any bytes
     * already on disk. It reports whole-percent progress as strings to the dialog. It returns null
     * on success, or the exception's text on failure, which onPostExecute reads.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read by deleteFile to find the partial file after a failure.
         */
        private String fileName;

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The first showDialog call runs onCreateDialog, which assigns the dialog field, so
            // setProgress right after it has a dialog to update.
            showDialog(progress_bar_type);
            dialog.setProgress(0);
        }

        /**
         * Deletes the partial download from the folder picked by the same "JPG" rule
         * doInBackground uses; a name resolving outside that folder is left alone.
         */
        public void  deleteFile(){

            if(Util.isContainExactWord(fileName,"JPG")) {
                File file = new File(Util.local_photo_path + "/" + fileName);
                if (file.exists() && isInFolder(Util.local_photo_path, file)) {
                    //删除指定文件
                    file.delete();
                }
            }
            else{
                File file = new File(Util.local_movie_path + "/" + fileName);
                if (file.exists() && isInFolder(Util.local_movie_path, file)) {
                    //删除指定文件
                    file.delete();
                }
            }
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            OutputStream output = null;
            InputStream input = null;
            try {
                fileName = f_url[1];
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                String uPath;
                String folder;
                // Same folder rule as localFolder, so the delete, cancel and exists checks look at
                // the file this task writes.
                if (Util.isContainExactWord(fileName, "JPG")) {
                    folder = Util.local_photo_path;
                } else {
                    folder = Util.local_movie_path;
                }
                uPath = folder + "/" + fileName;
                File file = new File(uPath);
                // Rejects a name such as "../x" whose canonical path leaves the folder; the
                // IOException becomes the task's error result and nothing is written.
                if (!isInFolder(folder, file)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // Opened in append mode so bytes already on disk stay and new data follows them.
                output = new FileOutputStream(uPath,true);
                // resume from the bytes already on disk
                connection.setRequestProperty("Range","bytes=" + file.length() + "-");

            // The Range header must be set before connect, since request properties cannot change
            // once the connection is made.
            connection.connect();
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(connection.getInputStream());
                // total starts at the bytes already on disk, so a resumed download is counted from
                // where it stopped.
                long total = 0+file.length();
                int percent = 0;

            byte data[] = new byte[1024];
                while ((count = input.read(data)) != -1) {
                    // A cancel leaves the loop; the streams are closed below.
                    if (isCancelled()) {
                        break;
                    }
                    // total counts this chunk before the percentage is published. Starting from an
                    // empty file, 512 bytes read of a 2048-byte response gives 512*100/2048 = 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);


                    // Logs each rise of the whole-number percent. Its divisor re-reads the file's
                    // current length on every pass.
                    if (percent < (int) ((total * 100) / (lenghtOfFile+file.length()))){
                        percent = (int) ((total * 100) / (lenghtOfFile+file.length()));
                        Log.e("progress",percent+"");
                    }
                }

            // flushing output
            output.flush();

            // closing streams
                output.close();
            input.close();

        } catch (Exception e) {
            // A failure is handed to onPostExecute, which removes the partial file.
            Log.e("Error: ", e.getMessage());
            return e.toString();
        } finally {
            // Closes both streams on every path, including cancel and failure; closing an already
            // closed stream again does nothing.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException e) {
            }
        }

        // null tells onPostExecute the download finished without an exception.
        return null;
    }

    /**
     * Updating progress bar
     * */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        dialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String error) {
                // A failed download keeps the screen open; its partial file would otherwise count
                // as downloaded.
                if (error != null) {
                    deleteFile();
                    dialog.dismiss();
                    Toast.makeText(GalleryActivity.this.getApplicationContext(), R.string.toast_download_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success the user sees a toast, EventBus listeners get "success", and the
                // screen closes.
                Toast.makeText(GalleryActivity.this.getApplicationContext(),R.string.toast_download_success,Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("success");
            finish();
        }

    }

    /**
     * Shows or hides a spinner dialog on the UI thread; isLoading keeps a second show request from
     * opening another dialog over the first.
     */
    private void setLoading2(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    if (!isLoading) {
                        pausedialog = ProgressDialog.show(GalleryActivity.this, "Processing",
                                "Please wait...", true);
                        isLoading = true;
                    }
                } else {
                    isLoading = false;
                    if(null != pausedialog)pausedialog.dismiss();
                }
            }
        });
    }

    private ProgressDialog pausedialog;
    /**
     * True while pausedialog is showing; only changed inside setLoading2's UI-thread runnable.
     */
    private boolean isLoading = false;

    /**
     * The local folder of this screen's file, by the same "JPG" rule as the download.
     */
    private String localFolder() {
        return Util.isContainExactWord(name, "JPG") ? Util.local_photo_path : Util.local_movie_path;
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check. For
     * folder /sd/photo, the file /sd/photo/../x resolves to /sd/x and fails; the trailing
     * separator stops /sd/photo2/a from matching. An IOException counts as outside.
     */
    private static boolean isInFolder(String folder, File file) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public static void shareFile(Activity activity,String title,Uri uri) {

        new Share2.Builder(activity)
                .setContentType("image/*")
                .setShareFileUri(uri)
                .setTitle(title)
                .build()
                .shareBySystem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
