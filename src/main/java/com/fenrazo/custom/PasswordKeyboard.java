package com.fenrazo.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 支付密码数字键盘：1-9、0，以及“删除”和“OK”两个功能键。每次按键把按键文字
 * 交给 OnPasswordInputListener.onKeyPressed。
 */
public class PasswordKeyboard extends LinearLayout implements View.OnClickListener {

    private static final String[] KEYS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "删除", "0", "OK"
    };

    private TextView[] keyViews = new TextView[KEYS.length];
    private OnPasswordInputListener listener;

    public PasswordKeyboard(Context context) {
        this(context, null);
    }

    public PasswordKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFD2D5DB);
        int height = (int) (52 * context.getResources().getDisplayMetrics().density + 0.5f);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                rowLp.topMargin = 1;
                addView(row, rowLp);
            }
            TextView key = new TextView(context);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(0xFF000000);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, KEYS[i].length() == 1 ? 22 : 16);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFBBBBBB));
            bg.addState(new int[]{}, new ColorDrawable(0xFFFFFFFF));
            key.setBackgroundDrawable(bg);
            key.setClickable(true);
            key.setOnClickListener(this);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = i % 3 == 0 ? 0 : 1;
            row.addView(key, lp);
            keyViews[i] = key;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onKeyPressed(((TextView) v).getText().toString());
        }
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.listener = listener;
    }

    /**
     * 恢复键盘初始状态：清除按键的按下状态
     */
    public void reset() {
        for (TextView key : keyViews) {
            key.setPressed(false);
        }
    }

    /**
     * 按键回调，code 为按键文字（数字、"删除"或"OK"）
     */
    public interface OnPasswordInputListener {
        void onKeyPressed(String code);
    }
}
