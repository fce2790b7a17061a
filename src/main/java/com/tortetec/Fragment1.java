/*
 * A list screen that, each time it resumes, refreshes the shared video-resolution lists, decides
 * whether to hand off to MainActivity, and fills its list with the SSIDs from the last Wi-Fi scan.
 * Background work goes through one single-thread executor, which runs tasks in submission order,
 * so the resolution refresh queued first in onResume runs before the device check queued after it.
 * Tapping the header area or any list row opens the system Wi-Fi picker. The bottom radio buttons
 * show toasts or open the local file browser.
 */
package com.tortetec;

import Decoder.BASE64Decoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.Rove.LocalFileActivity;
import com.tortetec.Rove.R;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.SaxService;
import com.tortetec.util.ToastComon;
import com.tortetec.util.WifiAPUtil1;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fragment1 extends ListFragment implements View.OnClickListener {
	/**
	 * 提示框
	 */
	private ProgressDialog psDialog;
	List<ScanResult> listb;
	WifiConfiguration wifiConfiguration;
	private WifiManager wifiManager;
	private TextView Tv;
	private RelativeLayout touch;

	private SimpleAdapter adapter;
	private String TAG = Fragment1.class.getName();
	private ToastComon mToastComon;
	private List<HashMap<String, String>> list2 = new ArrayList<>();
	/**
	 * Request sent to the device in onResume; the XML reply carries a String element whose Base64
	 * text is decoded with decryptBASE64.
	 */
	private String path = "http://192.168.1.254/?custom=1&cmd=9999&str=87654321";

	private List<HashMap<String, String>> sizeList = new ArrayList<>();
	private List<HashMap<String, String>> fpsList = new ArrayList<>();
	private List<HashMap<String, String>> indexList = new ArrayList<>();
	private Map<String, String> sizeMap = new HashMap<>();
	private Map<String, String> fpsMap = new HashMap<>();
	private Map<String, String> indexMap = new HashMap<>();
	/**
	 * Built together by getRec, so each label and the index at the same position describe the same
	 * video mode.
	 */
	private List<String> secList = new ArrayList<>();
	private List<String> secIndexList = new ArrayList<>();
	/**
	 * Created with the fragment and shut down in onDestroy; after that no new task can be queued.
	 */
	ExecutorService single = Executors.newSingleThreadExecutor();
	private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
	private VideoInfoBean videoInfoBean = new VideoInfoBean();
	private WifiAPUtil1 mWifiAPUtil;
	private RadioButton rbRecord,rbPhoto,rbFile,rbSetting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment1, container, false);
		mWifiAPUtil = new WifiAPUtil1(getActivity());
		mToastComon = ToastComon.createToastConfig();
		touch=(RelativeLayout)view.findViewById(R.id.touch);
		rbRecord = (RadioButton)view.findViewById(R.id.rg_recoder2);
		rbPhoto = (RadioButton)view.findViewById(R.id.rg_photo2);
		rbFile = (RadioButton)view.findViewById(R.id.rg_file2);
		rbSetting = (RadioButton)view.findViewById(R.id.rg_setting2);
		rbRecord.setOnClickListener(this);
		rbPhoto.setOnClickListener(this);
		rbFile.setOnClickListener(this);
		rbSetting.setOnClickListener(this);
		touch.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View view) {
				getSystemWifi();
			}
		});
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
/**
 * Reparses the video-mode list through ParseXMLSAX and copies it into MyApp.movieList and
 * MyApp.movieIndexList. The shared lists are cleared first, so both size checks always pass and
 * the lists become exact copies of this parse. If the parse throws, the trace is printed and the
 * shared lists keep their earlier content.
 */
private void getRec(){
	single.execute(new Runnable() {
		@Override
		public void run() {
			try {

				videoInfoBeanList.clear();
				// The parser's list replaces the field, so the clear above only empties the
				// previous list object.
				videoInfoBeanList = ParseXMLSAX.getInstance().parse();
				Log.e("数据----",videoInfoBeanList.toString());
				secList.clear();
				secIndexList.clear();
				for (int i = 0; i < videoInfoBeanList.size(); i++) {
					videoInfoBean = videoInfoBeanList.get(i);
					String size = videoInfoBean.getSize();
					String frameRate = videoInfoBean.getFrameRate();
					String index = videoInfoBean.getIndex();
					// For example, size "1920x1080" and frame rate "30" give the label "1920x1080
					// 30P".
					secList.add(size + " " + frameRate + "P");
					secIndexList.add(index);
				}

				MyApp.movieList.clear();
				MyApp.movieIndexList.clear();
				if (MyApp.movieList.size() == 0) {
					MyApp.movieList.addAll(secList);
				}
				if (MyApp.movieIndexList.size() == 0) {
					MyApp.movieIndexList.addAll(secIndexList);
				}
				Log.e("引导视频分辨率",MyApp.movieList.toString()+"  "+MyApp.movieIndexList.toString());


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
}



	// 当activity可见时
	@Override
	public void onResume() {
		super.onResume();
		getRec();
		try {
            // Blocks the calling thread for 500 ms after queuing getRec and before the
            // access-point check.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		// When WifiAPUtil1 reports the enabled access-point state, MainActivity replaces this
		// screen at once. Otherwise a device check is queued.
		if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil1.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)){
			Intent intent = new Intent();
			intent.setClass(getActivity(),MainActivity.class);
			startActivity(intent);
			getActivity().finish();
		}else {
			single.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// get_pofile fills ProfileItem.list_capturesize; the HTTP request is made
						// only when that list is non-empty.
						new ProfileItem().get_pofile();
						if (!ProfileItem.list_capturesize.isEmpty()) {
							InputStream inputStream = HttpUtilXml.getXML(path);// 得到XML文件流
							// Entries are inserted at index 0, so list2.get(0) comes from this
							// reply even though list2 keeps entries from earlier resumes.
							list2.addAll(0, SaxService.readXML(inputStream, "String"));// 用SAX解析XML文件
							String code = Fragment1.decryptBASE64(list2.get(0).get("String"));
							// A decoded reply containing this marker selects page 0 and switches
							// to MainActivity; any failure on the way is only printed.
							if (code.contains("\u78ee\ue6de\ufffd\u0017\u9cf2")) {
								MyApp.page=0;
								Intent intent = new Intent();
								intent.setClass(getActivity(), MainActivity.class);
								startActivity(intent);
								getActivity().finish();

							}

						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}


		psDialog = new ProgressDialog(getActivity());
		// 获取一个WIFI管理器
		wifiManager = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// 通过 WIFI 管理理器获取搜索到的 wifi 列表
		listb = wifiManager.getScanResults();
		// A null scan list gives an empty array that goes unused, because the single "NoWiFi" row
		// is shown instead. An empty but non-null list shows no rows.
		String[] ssids = new String[listb == null ? 0 : listb.size()];
		if (listb != null) {
			for (int i = 0; i < listb.size(); i++) {
				// 将获取的 wifi 列表通过 SSID 拿出来
				ssids[i] = listb.get(i).SSID;
			}
		}
		String[] noWifi = new String[1];
		if (listb == null) {
			noWifi[0] = "NoWiFi";
			adapter = new SimpleAdapter(getActivity(), getData(noWifi),
					R.layout.listtest, new String[] { "title" },
					new int[] { R.id.title });
			setListAdapter(adapter);
		} else {
			adapter = new SimpleAdapter(getActivity(), getData(ssids),
					R.layout.listtest, new String[] { "title" },
					new int[] { R.id.title });
			setListAdapter(adapter);
		}
	}
	/**
	 * Decodes Base64 text and reads the bytes as GBK. On IOException it prints the trace and
	 * returns null.
	 */
	public   static   String decryptBASE64(String  key)   {
		try  {
			byte  [] bt = new BASE64Decoder().decodeBuffer(key);
			String s = new  String(bt, "GBK" );
			return  s;

		}   catch  (IOException e) {
			e.printStackTrace();
		}
		return   null ;
		}

	// 获取wifi搜索列表 + 点击事件
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ScanResult scanRet = listb.get(position);
		// Whatever row is tapped, the system picker opens; the chosen SSID is not used to join a
		// network here.
		getSystemWifi();
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) l.getItemAtPosition(position);
	}

	/**
	 * Starts the PICK_WIFI_NETWORK action with two boolean extras for the settings screen.
	 */
	void getSystemWifi() {
		Intent wifiSettingsIntent = new Intent();
		wifiSettingsIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");

		wifiSettingsIntent.putExtra("extra_prefs_show_button_bar", true);
		wifiSettingsIntent.putExtra("wifi_enable_next_on_connect", true);
		startActivity(wifiSettingsIntent);
	}

	/**
	 * Wraps each title in a one-entry map under "title", the key both adapters bind to R.id.title.
	 * An empty array gives an empty list.
	 */
	private List<? extends Map<String, ?>> getData(String[] titles) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (int i = 0; i < titles.length; i++) {
			map = new HashMap<String, String>();
			map.put("title", titles[i]);
			list.add(map);
		}

		return list;
	}

	// 当activity创建完成时
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "--------onActivityCreated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops new submissions; a task already queued still runs.
		single.shutdown();
	}

	// 当fragment被附加到activity时
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "----------onAttach");
	}

	// 底部按钮点击事件
	@Override
	public void onClick(View view) {
		// The record and photo buttons only show a toast here. The file button opens
		// LocalFileActivity with connect set to "0", and settings shows the app's version name.
		switch (view.getId()) {
		case R.id.rg_recoder2:
			mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_introduce);
			break;
		case R.id.rg_photo2:
			mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_introduce);
			break;
		case R.id.rg_file2:
			Intent intentfile = new Intent(getActivity(), LocalFileActivity.class);
			intentfile.putExtra("connect","0");
			startActivity(intentfile);
			break;
		case R.id.rg_setting2:
			try {
				// For example, version name "1.2" yields the set_app_version text followed by
				// "：ROVE (1.2)".
				mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, getString(R.string.set_app_version)+"："+"ROVE (" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + ")");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
