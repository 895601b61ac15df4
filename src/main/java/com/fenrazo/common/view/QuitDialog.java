/*
 * Builds a quit confirmation panel entirely in code. It has a title row with an info icon and the
 * title text, then a white body holding a message and a row with a confirm button and a cancel
 * button. The constructor only stores the context. buildLayout must be called to create the
 * children, and it returns this for chaining. The text views and buttons are public fields, so
 * callers can attach click listeners or change texts after building. Each further call to
 * buildLayout adds another full set of views.
 */
package com.fenrazo.common.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuitDialog extends LinearLayout {

    public TextView titleView;
    public TextView messageView;
    public Button confirmButton;
    public Button cancelButton;
    /**
     * Added to every text size. It stays 0 here, so the sizes are 20, 18 and 16.
     */
    private float textSizeOffset = 0;
    Context context;

    public QuitDialog(Context context) {
        super(context);
        this.context = context;
    }

    public QuitDialog buildLayout() {

        this.setOrientation(LinearLayout.VERTICAL);

        // The title row is given FILL_PARENT in both directions within this vertical panel.
        LinearLayout.LayoutParams HMParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LinearLayout titleLinearLayout = new LinearLayout(context);
        titleLinearLayout.setPadding(0, 5, 0, 5);
        titleLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout bodyLinearLayout = new LinearLayout(context);
        bodyLinearLayout.setOrientation(VERTICAL);

        this.addView(titleLinearLayout, HMParams);

        LinearLayout.LayoutParams WMParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bodyLinearLayout.setPadding(5, 5, 5, 5);

        this.addView(bodyLinearLayout, WMParams);

        LinearLayout.LayoutParams LWParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(android.R.drawable.ic_dialog_info);
        LWParams.setMargins(5, 0, 0, 0);
        titleLinearLayout.addView(imageView, LWParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20.0f + textSizeOffset);
        titleView.setText("退出");
        LWParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LWParams.setMargins(5, 0, 0, 0);
        titleLinearLayout.addView(titleView, LWParams);

        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setTextSize(18.0f + textSizeOffset);
        messageView.setText("是否退出？ ");
        // Integer arithmetic multiplies before dividing, so a screenWidth of 1080 gives a minimum
        // width of 864 pixels.
        messageView.setMinWidth(AppUtils.screenWidth * 4 / 5);

        bodyLinearLayout.setBackgroundColor(Color.WHITE);
        // A weight of 1 lets the message take the space left over in the body.
        LWParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        LWParams.setMargins(5, 8, 5, 5);
        bodyLinearLayout.addView(messageView, LWParams);

        LinearLayout linearLayout = new LinearLayout(context);
        WMParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        WMParams.setMargins(0, 10, 0, 0);
        bodyLinearLayout.addView(linearLayout, WMParams);

        confirmButton = new Button(context);
        confirmButton.setText("确定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(Color.BLACK);
        confirmButton.setTextSize(16.0f + textSizeOffset);
        confirmButton.setPadding(5, 5, 5, 5);

        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setPadding(5, 5, 5, 5);
        cancelButton.setTextSize(16.0f + textSizeOffset);
        cancelButton.setGravity(Gravity.CENTER);

        // Both buttons use weight 1, so they split the row equally, with a 10-pixel gap at each
        // outer edge.
        LWParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        LWParams.leftMargin = 10;
        linearLayout.addView(confirmButton, LWParams);

        LWParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        LWParams.rightMargin = 10;
        linearLayout.addView(cancelButton, LWParams);

        // Returns the same instance so the caller can chain the call or use the panel as a content
        // view.
        return this;
    }

}
