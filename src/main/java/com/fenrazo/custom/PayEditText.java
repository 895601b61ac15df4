package com.fenrazo.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六位支付密码输入框：六个格子，每输入一位显示一个圆点。字符由 PasswordKeyboard 经
 * inputChar 送入，满六位后不再接收；getmPassword 返回已输入的密码。
 */
public class PayEditText extends LinearLayout implements View.OnClickListener {

    // 密码位数
    private static final int PASSWORD_LENGTH = 6;

    /**
     * 是否为当前输入焦点；初始为 true，键盘输入默认进入密码框
     */
    public boolean focused = true;

    private StringBuilder mPassword = new StringBuilder();
    private TextView[] boxes = new TextView[PASSWORD_LENGTH];
    private OnFocusListener mOnFocus;

    public PayEditText(Context context) {
        this(context, null);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = (int) (44 * context.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(0xFF333333);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = i == 0 ? 0 : -1;
            addView(box, lp);
            boxes[i] = box;
        }
        setOnClickListener(this);
        refresh();
    }

    /**
     * 点击密码框：取得焦点并通知监听者
     */
    @Override
    public void onClick(View v) {
        setFocuse(true);
        if (mOnFocus != null) {
            mOnFocus.onFocus();
        }
    }

    public void setmOnFocus(OnFocusListener onFocus) {
        this.mOnFocus = onFocus;
    }

    public void setFocuse(boolean focused) {
        this.focused = focused;
        refresh();
    }

    /**
     * 追加输入；已满六位时忽略
     */
    public void inputChar(String c) {
        if (c == null) {
            return;
        }
        for (int i = 0; i < c.length() && mPassword.length() < PASSWORD_LENGTH; i++) {
            mPassword.append(c.charAt(i));
        }
        refresh();
    }

    public void deleteLast() {
        if (mPassword.length() > 0) {
            mPassword.deleteCharAt(mPassword.length() - 1);
        }
        refresh();
    }

    public void clearPassword() {
        mPassword.setLength(0);
        refresh();
    }

    public String getmPassword() {
        return mPassword.toString();
    }

    private void refresh() {
        int borderColor = focused ? 0xFFFF8A00 : 0xFFCCCCCC;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFFFFFFF);
            bg.setStroke(1, borderColor);
            boxes[i].setBackgroundDrawable(bg);
            boxes[i].setText(i < mPassword.length() ? "●" : "");
        }
    }

    /**
     * 密码框获得焦点的回调
     */
    public interface OnFocusListener {
        void onFocus();
    }
}
