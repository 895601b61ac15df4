/*
 * Counts down on a TextView. Each tick disables the view and shows the remaining whole seconds
 * followed by countingText. When the countdown finishes, the view is enabled again and shows
 * finishedText. The caller must call start().
 */
package com.fenrazo.custom;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer {

	private TextView textView;
	
	private String countingText = "秒后可重新发送";
	
	private String finishedText = "重新获取验证码";
	
	public SmsCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.textView = textView;
	}

	public void setCountingText(String countingText) {
		this.countingText = countingText;
	}

	public void setFinishedText(String finishedText) {
		this.finishedText = finishedText;
	}

	@Override
	public void onTick(long millisUntilFinished) {	
		textView.setEnabled(false);
		// Integer division truncates, so 59500 ms remaining shows as 59.
		String text = (millisUntilFinished / 1000) + countingText;
		textView.setText(text);
	}

	@Override
	public void onFinish() {	
		textView.setEnabled(true);
		textView.setText(finishedText);
	}
}
