/*
 * Drives a RadioGroup tab bar in which the radio child at position i selects fragments.get(i). A
 * fragment is added to the container on first use; after that it is shown while the others are
 * hidden. The constructor places the starting page with a replace transaction and then registers
 * itself for check changes. While recording is flagged, tab changes are refused with a toast.
 * Switching to a PhotoSetFragment or VideoFragment records page 1 or 0 in MyApp.page, and an
 * optional listener is told the new index.
 */
package com.tortetec;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tortetec.Rove.R;
import com.tortetec.util.ToastComon;

import java.util.List;

public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * currentTab starts at page and is updated only by showTab; it indexes fragments, so it must
	 * stay inside that list.
	 */
	private int currentTab,page;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	private ToastComon mToastComon;
	private boolean isRecording = false;

	/**
	 * Its method does nothing by default; callers subclass it to react to tab changes.
	 */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
		}
	}

	/**
	 * page must be a valid index into fragments, or the first get throws.
	 */
	public FragmentTabAdapter(int page,FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		this.page=page;
		this.currentTab=page;
		setCurrentFragment(page);
		rgs.setOnCheckedChangeListener(this);
	}

	/**
	 * Replaces whatever the container holds with the fragment at position.
	 */
	public void setCurrentFragment(int position) {
		FragmentTransaction ft = this.fragmentActivity
				.getSupportFragmentManager().beginTransaction();
		ft.replace(this.fragmentContentId, this.fragments.get(position));
		ft.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mToastComon = ToastComon.createToastConfig();
		// Forces the checks back onto the first button; children 0 and 1 must be RadioButtons.
		if (isRecording){
			mToastComon.ToastShow(this.fragmentActivity, Toast.LENGTH_SHORT, R.string.toast_stop_record);
			RadioButton rg0=(RadioButton) this.rgs.getChildAt(0);
			RadioButton rg1=(RadioButton) this.rgs.getChildAt(1);
			rg1.setChecked(false);
			rg0.setChecked(true);
		}else {
			// The matching child's position is used as the fragment index, so the radio children
			// and the fragments list must be in the same order.
			for (int i = 0; i < this.rgs.getChildCount(); i++) {
				if (this.rgs.getChildAt(i).getId() == checkedId) {
					Fragment fragment = this.fragments.get(i);
					if (fragment instanceof PhotoSetFragment){
						MyApp.page = 1;
					}else if (fragment instanceof VideoFragment){
						MyApp.page = 0;
					}
					FragmentTransaction ft = obtainFragmentTransaction(i);
					// Hide and show do not drive lifecycle callbacks, so onPause on the outgoing
					// fragment and onResume on an already-added target are called directly.
					getCurrentFragment().onPause();
					if (fragment.isAdded()) {
						fragment.onResume();
					} else {
						ft.add(this.fragmentContentId, fragment);

					}

					// showTab runs before this transaction commits, so currentTab already names
					// the new tab when the listener is called.
					showTab(i);
					ft.commit();

					if (this.onRgsExtraCheckedChangedListener != null) {
						this.onRgsExtraCheckedChangedListener
								.OnRgsExtraCheckedChanged(group, checkedId, i);
					}
				}
			}
		}

	}

	/**
	 * Commits a separate show or hide transaction for every fragment, then records idx as the
	 * current tab.
	 */
	private void showTab(int idx) {
		for (int i = 0; i < this.fragments.size(); i++) {
			Fragment fragment = this.fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		this.currentTab = idx;
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		return this.fragmentActivity
				.getSupportFragmentManager().beginTransaction();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return this.fragments.get(this.currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	/**
	 * While true, onCheckedChanged refuses every tab change.
	 */
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}
}
