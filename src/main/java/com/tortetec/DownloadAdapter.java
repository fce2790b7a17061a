/*
 * Lists named files and downloads one with xUtils when its start label is tapped, writing state
 * text, progress and percent into that row's views. The download callbacks share two counters
 * across all rows. Once the success count reaches the number of items not failed, the string
 * "finish" is posted on the default EventBus.
 */
package com.tortetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tortetec.Rove.R;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private int downLoadedcount=0;
	private int size;
	public DownloadAdapter(Context context,ArrayList<String> urlList,ArrayList<String> nameList){
		
		this.context=context;
		this.urlList=urlList;
		this.nameList=nameList;
		// size starts as the list length at construction, while getCount reads the list each time,
		// so the finish count ignores items added later.
		size=urlList.size();
		
	}
	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object getItem(int position) {
		return urlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each position gets its own view type, so a row view is reused only for its own item and a
	 * running download's callbacks keep writing to that item's views.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolders viewHolders;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.download, null);
			viewHolders=new ViewHolders();
			viewHolders.progressBar=(ProgressBar)convertView.findViewById(R.id.down_progress);
			viewHolders.textView=(TextView)convertView.findViewById(R.id.down_current);
			viewHolders.tvName=(TextView)convertView.findViewById(R.id.down_name);
			viewHolders.down_start=(TextView)convertView.findViewById(R.id.down_start);
			viewHolders.down_cancel=(TextView)convertView.findViewById(R.id.down_cancel);
			convertView.setTag(viewHolders);
		}else{
			viewHolders=(ViewHolders)convertView.getTag();
		}
		
		  final String url = urlList.get(position);
		  String name = nameList.get(position);
		  final String path;
		  // The check is case-sensitive: IMG_0001.JPG goes to the photo folder, while a name
		  // ending in lowercase jpg goes to the movie folder.
		  if (name.contains("JPG")) {
			  path = Util.local_photo_path + "/" + name;
		  }else {
			  path = Util.local_movie_path + "/" + name;
		  }
		viewHolders.tvName.setText(name);
		// A new HttpUtils and click listener are made on every getView call, and the listener
		// closes over this row's holder, url and path.
		final HttpUtils utils=new HttpUtils();
		viewHolders.down_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabling the label keeps a second tap from starting another download to the
				// same path.
				viewHolders.down_start.setClickable(false);
			  // httpHandler is a single field, so it holds only the download started last.
			  httpHandler=utils.download(url, path, true, true, new RequestCallBack<File>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed item is no longer waited for; "finish" follows once the others
					// have succeeded.
					viewHolders.down_start.setText(context.getString(R.string.fail_download));
					size=size-1;
					if (downLoadedcount==size){
						EventBus.getDefault().post("finish");
					}
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
						viewHolders.down_start.setText(context.getString(R.string.finish_download));
					// "finish" is posted when the successes equal the items not failed.
					downLoadedcount=downLoadedcount+1;
					// With three items, one failure and two successes meet at 2 equal to 2 in
					// either order. If the failure comes first, size drops to 2 before the second
					// success; if it comes last, the drop itself matches the count.
					if (downLoadedcount==size){
						EventBus.getDefault().post("finish");
					}
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
						viewHolders.down_start.setText(context.getString(R.string.downloding_download));
					viewHolders.progressBar.setMax((int) total);
					viewHolders.progressBar.setProgress((int) current);
					// The percent is computed in long before the int casts for the bar; for
					// example, 512 of 2048 bytes gives 25%.
					long percent = (current * 100) / total;
					viewHolders.textView.setText(percent + "%");
				}
				@Override
				public void onStart() {
					super.onStart();
						viewHolders.down_start.setText(context.getString(R.string.wait_download));
				}
			});
			}
		});
		return convertView;
	}

	class ViewHolders {
		ProgressBar progressBar;
		TextView textView;
		TextView tvName;
		TextView down_start;
		TextView down_cancel;
	}
	private HttpHandler httpHandler;
}
