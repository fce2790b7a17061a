/*
 * Hosts a Fragment1 in the fragments container and turns the back button into a double-press exit.
 * A press within 2000 ms of the previous one ends the process with System.exit; any other press
 * shows the exit toast.
 */
package com.tortetec;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.Toast;

import com.tortetec.Rove.R;
import com.tortetec.util.ToastComon;

import java.util.List;

public class ConnectionActivity extends FragmentActivity {
	Button but;
	private WifiManager wifiManager;
	List<ScanResult> list;
	String[] Flist = null;
	private ToastComon mToastComon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connetcion);
		mToastComon=ToastComon.createToastConfig();
		// a recreated screen gets its Fragment1 back from the saved state
		if (savedInstanceState == null) {
			Fragment1 fragment1 = new Fragment1();
			getSupportFragmentManager().beginTransaction().
					add(R.id.fragments, fragment1).commit();
		}

	}
	private boolean isFirst = true;
	private long lastTimeMillis;
	@Override
	public void onBackPressed() {
		// isFirst is never set back to true, so after the first press each later press is timed
		// from the last toast. For example, presses at 0 and 1500 ms exit, while a press at 2500
		// ms shows the toast again and restarts the window.
		if (isFirst) {
			mToastComon.ToastShow(ConnectionActivity.this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
			isFirst = false;
			lastTimeMillis = System.currentTimeMillis();
		} else {
			if ((System.currentTimeMillis() - lastTimeMillis) < 2000) {
				System.exit(0);
			} else {
				mToastComon.ToastShow(ConnectionActivity.this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
				lastTimeMillis = System.currentTimeMillis();
			}
		}
	}
}
