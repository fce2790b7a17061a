/*
 * Shows a RecyclerView row for each MediaFile and starts that file's xUtils download the first
 * time its position is bound. A FileRequest callback writes progress and state into that row. Maps
 * keyed by position strings keep the callback, the download handle and a local File, so each
 * download starts once and can be cancelled from its row. Successes, failures and cancels update
 * two shared counters, and "finish" is posted on the default EventBus when successes equal the
 * files still counted.
 */
package com.tortetec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tortetec.Bean.MediaFile;
import com.tortetec.Rove.R;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {


    private Context context;
    private List<MediaFile> dates;
    private HttpUtils utils;
    private int downLoadedcount = 0;
    private String path;
    private int size;

     public DownloadAdapter2(Context context,List<MediaFile> dates){

         this.context=context;
         this.dates=dates;
         utils = new HttpUtils();
         // size is the list length at construction. From then on it drops by one for each failure,
         // and for each cancel that finds a local file entry.
         size = getItemCount();

     }

    List<FileRequest> fileRequests = new ArrayList<>();
    /**
     * requestMap and fileMap use keys of "file_" plus the position, while httpHandlerMap uses
     * "files_" plus the position. The click handler rebuilds these keys from the row's tag, so the
     * prefixes must stay in step.
     */
    private Map<String, FileRequest> requestMap = new HashMap<>();
    private Map<String,File> fileMap = new HashMap<>();
    private Map<String,HttpHandler<File>> httpHandlerMap = new HashMap<>();

    /**
     * Each FileRequest writes to the holder it was created with, which is the holder that first
     * bound its position.
     */
    public class FileRequest extends RequestCallBack<File> {

        private ViewHolder holder;

        public FileRequest(ViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onStart() {
            super.onStart();
            holder.down_start.setText(context.getString(R.string.wait_download));
        }
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            holder.down_start.setText(context.getString(R.string.downloding_download));
            holder.progressBar.setMax((int) total);
            holder.progressBar.setProgress((int) current);
            // For example, 3 MB of 12 MB gives 25%, while the bar gets total and current cast to
            // int.
            long percent = (current * 100) / total;
            holder.textView.setText(percent + "%");
            Log.e("下载进度",total+"-"+current);

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            holder.down_start.setText(context.getString(R.string.finish_download));
            holder.down_cancel.setVisibility(View.GONE);
            downLoadedcount=downLoadedcount+1;
            // The compare is against size, every file of the list less those cancelled or
            // failed, so rows not yet bound are still waited for.
            if(downLoadedcount==size){
                EventBus.getDefault().post("finish");
            }
            Log.e("完成大小",downLoadedcount+"");
        }

         @Override

        public void onFailure(HttpException error, String msg) {
            holder.down_start.setText(context.getString(R.string.fail_download));
            // Hiding cancel after a failure keeps a later cancel tap from lowering size a second
            // time for the same file.
            holder.down_cancel.setVisibility(View.GONE);
            size = size - 1;
            if (downLoadedcount == size) {
                EventBus.getDefault().post("finish");
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final MediaFile file = dates.get(position);
        holder.tvName.setText(file.getName());
            Log.e("test1","position"+position);
            // 下载任务只在该位置第一次绑定时创建，setTag是为了点击事件的判断
            if (requestMap.get("file_" + position) == null) {
            // Everything from here on, including the cancel listener, runs only on a position's
            // first bind; later binds of that position only set the name.
            FileRequest req = new FileRequest(holder);
            requestMap.put("file_" + position, req);
            HttpHandler<File> httpHandler = httpHandlerMap.get("files_" + position);
            if (httpHandler == null) {
                httpHandler = utils.download(file.getUrl(),file.getFilePath(),true, true, req);
                httpHandlerMap.put("files_" + position, httpHandler);
            }
             // path is a shared field that each first bind overwrites. It names the local file
             // that cancel deletes: in the photo folder when the name contains JPG, otherwise in
             // the movie folder.
             if (file.getName().contains("JPG")){
                path = Util.local_photo_path+"/"+file.getName();
            }else {
                 path = Util.local_movie_path+"/"+file.getName();
             }
        File f = fileMap.get("file_" + position);
       if (f == null){
           f  = new File(path);
           fileMap.put("file_" + position,f);
       }
            holder.down_cancel.setTag(position);
            holder.down_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Worked case: with four files, two done and one cancelled, size falls to 3,
                    // so finish is posted when the last file succeeds and the count reaches 3.
                    if(size>=1){
                        httpHandlerMap.get("files_" + view.getTag()).cancel();
                        File f = fileMap.get("file_" + view.getTag());
                        if (f!= null) {
                            f.delete();
                            fileMap.remove("file_" + position);
                            size =  size-1;
                            if(downLoadedcount==size){
                                EventBus.getDefault().post("finish");
                            }
                        }
                        holder.down_start.setText(context.getString(R.string.cancel_dd));
                        Log.e("大小",size+"");
                        // Hiding the button after the first tap keeps one file from lowering size
                        // twice.
                        holder.down_cancel.setVisibility(View.GONE);
                    }
                }
            });
            }
    }
    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView recycles a holder only into the
        // position it was made for. This way a FileRequest keeps writing to its own item's row.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, which also makes size 0 when the constructor runs.
        return dates!=null?dates.size():0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ProgressBar progressBar;
        public TextView textView;
        public TextView tvName;
        public TextView down_start;
        public TextView down_cancel;

        public ViewHolder(View itemView) {
            super(itemView);
            progressBar=(ProgressBar)itemView.findViewById(R.id.down_progress);
            textView=(TextView)itemView.findViewById(R.id.down_current);
            tvName=(TextView)itemView.findViewById(R.id.down_name);
            down_start=(TextView)itemView.findViewById(R.id.down_start);
            down_cancel=(TextView)itemView.findViewById(R.id.down_cancel);
        }

    }


}
