/*
 * Holds the dialog's display values in fields until its layout views exist. After that, every max
 * or progress change goes through a handler message that recomputes the bold percent label from
 * the bar's own progress and max. A tap on the cancel button is passed to a listener that the
 * caller registers.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Rove.R;

import java.text.NumberFormat;

/**
 * Progress dialog with a bar, a percent label, a message, a title and a cancel button. Values set
 * before onCreate are kept in fields, and onCreate applies them once the views exist; progress is
 * applied when the dialog starts.
 */
public class CommonDialog extends AlertDialog {

	private String TAG = "CommonProgressDialog";

	private Handler mViewUpdateHandler;
	private ProgressBar mProgress;
	private String mProgressNumberFormat;
	private TextView mProgressPercent;
	private NumberFormat mProgressPercentFormat;
	private int mMax;
	private int mProgressVal;
	private boolean mHasStarted;
	private TextView mProgressMessage;
	private CharSequence mMessage;
	private TextView tvTitlle;
	private CharSequence mTitle;
	private Button button;

	public CommonDialog(Context context) {
		super(context);
		initFormats();
	}

	/**
	 * The listener field is read only when the button is tapped, so setOnClickCancel can be called
	 * before or after onCreate.
	 */
	public void setClick() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				listener.MyOnclick();
			}
		});
	}

	MyOnClickListener listener;

	public void setProgressStyle(int style) {
	}

	public void setOnClickCancel(MyOnClickListener listener) {
		this.listener = listener;
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dow_progress_dialog);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgressPercent = (TextView) findViewById(R.id.progress_percent);
		mProgressMessage = (TextView) findViewById(R.id.message);
		tvTitlle = (TextView) findViewById(R.id.hint_title);
		button = (Button) findViewById(R.id.cancel_button);

		setClick();

		// The Handler is built without a looper, so it binds to the thread running onCreate. Each
		// label redraw happens on a later pass of that thread's loop, not inside the setter that
		// asked for it.
		mViewUpdateHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int progress = mProgress.getProgress();
				int max = mProgress.getMax();
				double dProgress = progress;
				double dMax = max;
				if (mProgressPercentFormat != null) {
					// Worked value: progress 50 of max 200 gives 0.25, which the percent format,
					// limited to zero fraction digits, prints as 25%.
					double percent = dProgress / dMax;
					SpannableString tmp = new SpannableString(
							mProgressPercentFormat.format(percent));
					tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mProgressPercent.setText(tmp);
				} else {
					mProgressPercent.setText("");
				}

			}
		};
		// This must come after the handler is built, because onProgressChanged sends to it. This
		// first send draws the label for the bar's starting values.
		onProgressChanged();

		if (mMessage != null) {
			setMessage(mMessage);
		}

		if (mTitle != null) {
			setTitle(mTitle);
		}

		// A stored max of zero or less is not replayed, so the layout's own max stays. Replaying
		// through setMax now reaches the bar because mProgress is set.
		if (mMax > 0) {
			setMax(mMax);
		}

		// On first creation mHasStarted is still false, so this only stores the value again;
		// onStart is what puts it on the bar.
		if (mProgressVal > 0) {
			setProgress(mProgressVal);
		}
	}

	private void initFormats() {
		mProgressNumberFormat = "%1.2fM/%2.2fM";
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		mProgressPercentFormat.setMaximumFractionDigits(0);
	}

	private void onProgressChanged() {
		mViewUpdateHandler.sendEmptyMessage(0);
	}

	/**
	 * Before onCreate this returns the stored value, or 0 if setMax was never called; afterwards
	 * it asks the bar.
	 */
	public int getMax() {
		if (mProgress != null) {
			return mProgress.getMax();
		}
		return mMax;
	}

	public void setMax(int max) {
		if (mProgress != null) {
			mProgress.setMax(max);
			onProgressChanged();
		} else {
			mMax = max;
		}
	}

	/**
	 * Before onCreate the flag is dropped, not stored, unlike max, message and title.
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (mProgress != null) {
			mProgress.setIndeterminate(indeterminate);
		}
	}

	/**
	 * This checks mHasStarted, not mProgress. The value is always stored; between onStop and the
	 * next onStart it is only stored, and onStart applies it.
	 */
	public void setProgress(int value) {
		mProgressVal = value;
		if (mHasStarted) {
			mProgress.setProgress(value);
			onProgressChanged();
		}
	}

	public void setMessage(CharSequence message) {
		if (mProgressMessage != null) {
			mProgressMessage.setText(message);
		} else {
			mMessage = message;
		}
	}

	/**
	 * Writes to the layout's own title view and never calls the AlertDialog title setter. A null
	 * title set before onCreate is treated the same as no title.
	 */
	public void setTitle(CharSequence title) {
		if (tvTitlle != null) {
			tvTitlle.setText(title);
		} else {
			mTitle = title;
		}
	}

	protected void onStart() {
		super.onStart();
		mHasStarted = true;
		setProgress(mProgressVal);
	}

	protected void onStop() {
		super.onStop();
		mHasStarted = false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface MyOnClickListener {
		void MyOnclick();
	}
}
