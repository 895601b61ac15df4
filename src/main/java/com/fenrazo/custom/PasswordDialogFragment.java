/*
 * Bottom-anchored dialog that takes a password and a second code through the in-layout
 * PasswordKeyboard instead of the system soft keyboard. Keys arrive in onKeyPressed and go to
 * whichever field is focused: the PayEditText password box, or the code EditText, whose text is
 * rebuilt from inputBuffer. The host hears about events through ViewActionListener: onViewClick
 * when the view is ready, onTextSubmit with the whole password after each key while the password
 * box is focused, onReset on cancel, and onDismiss when the progress bar reports success.
 * showStatus switches between a loading spinner and the input area with a message. It uses views
 * bound in onViewCreated, so it must only be called after that.
 */
package com.fenrazo.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrazo.common.R;
import com.fenrazo.common.listeners.ViewActionListener;

import java.lang.reflect.Method;

public class PasswordDialogFragment extends DialogFragment implements View.OnClickListener, MDProgressBar.OnPasswordCorrectlyListener, PasswordKeyboard.OnPasswordInputListener {

    private ViewActionListener listener;
    private PasswordKeyboard keyboard;
    private TextView errorText;
    private RelativeLayout container;
    private MDProgressBar progressBar;
    /**
     * Starts true, so onKeyPressed does not clear the message text until showStatus(false, ...)
     * has run once.
     */
    private boolean loading = true;
    private EditText codeEdit;
    private PayEditText passwordInput;
    /**
     * Holds the typed code, and refreshInputText copies it into codeEdit. Deleting and appending
     * change this buffer, not the EditText directly.
     */
    private StringBuffer inputBuffer = new StringBuffer();


    /**
     * 当Fragment与Activity发生关联时调用。
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener only if it implements the interface. setListener
        // can replace it later.
        if (context instanceof ViewActionListener) {
            this.listener = (ViewActionListener) context;
        }
    }

    /**
     * 为Fragment加载布局时调用
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation fails, null is returned and no view is created. onViewCreated then does
            // not run, and the view fields stay null.
            return inflater.inflate(R.layout.password_keypad, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * 在dialog的show之前
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the full display width, so the dialog spans the screen edge to edge.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = this.getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 设置宽度为屏宽、位置靠近屏幕底部
        dialogWindow.setLayout(dm.widthPixels, dialogWindow.getAttributes().height);
        dialogWindow.setWindowAnimations(R.style.exist_menu_animstyle);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * 在dialog的View初始化完毕之后
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A touch outside does not close the dialog. Only the cancel view or the OK key dismisses
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        if (listener != null) {
            // The listener gets the root view before any child view below is looked up.
            listener.onViewClick(view);
        }
        RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        TextView cancelDialog = (TextView) view.findViewById(R.id.cancel_dialog);
        errorText = (TextView) view.findViewById(R.id.error_msg);
        container = (RelativeLayout) view.findViewById(R.id.password_content);
        progressBar = (MDProgressBar) view.findViewById(R.id.password_progressBar);
        progressBar.setOnPasswordCorrectlyListener(this);
        passwordInput = (PayEditText) view.findViewById(R.id.password_inputBox);
        // When the password box takes focus, the code field loses it, so onKeyPressed sends keys
        // to the password. codeEdit is assigned only a few lines later, but the callback runs
        // after that.
        passwordInput.setmOnFocus(new PayEditText.OnFocusListener() {
            @Override
            public void onFocus() {
                codeEdit.clearFocus();
            }
        });
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        // On API 10 and lower, TYPE_NULL stops the system keyboard from opening. On newer versions
        // the activity's soft input is hidden, and setShowSoftInputOnFocus(false) is called
        // through reflection. If that call fails, the error is only logged and the system keyboard
        // may appear.
        if (Build.VERSION.SDK_INT <= 10) {
            codeEdit.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(codeEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Focusing the code field takes focus from the password box and resets the
                // on-screen keyboard, so both fields are never targeted at once.
                if (hasFocus) {
                    passwordInput.setFocuse(false);
                    keyboard.reset();
                }
            }
        });
        keyboard = (PasswordKeyboard) view.findViewById(R.id.password_keyboard);
        keyboard.setOnPasswordInputListener(this);
        cancelDialog.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Cancel tells the listener, clears both inputs and the buffer, then dismisses. The
        // dismiss happens even if the clearing throws, because the catch only logs.
        if (R.id.cancel_dialog == v.getId()) {
            try {
                if (listener != null) {
                    listener.onReset();
                }
                if (codeEdit != null) {
                    codeEdit.setText("");
                }
                if (inputBuffer != null) {
                    inputBuffer.setLength(0);
                }
                if (passwordInput != null) {
                    passwordInput.clearPassword();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        }
    }

    /**
     * 设置监听
     */
    public void setListener(ViewActionListener listener) {
        this.listener = listener;
    }

    /**
     * 设置加载状态
     */
    public void setLoading(boolean loading) {
        // setLoading(false) shows the input area with an empty message.
        showStatus(loading, "");
    }

    /**
     * 显示加载状态
     */
    public void showStatus(boolean loading, String status) {
        // While loading, the message is stored but hidden. The input area becomes INVISIBLE, so it
        // keeps its space, and the spinner starts. Otherwise the keyboard is reset, the spinner is
        // removed and the message is shown.
        this.loading = loading;
        if (this.loading) {
            this.errorText.setText(status);
            this.errorText.setVisibility(View.GONE);
            this.container.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.startLoading();
        } else {
            this.keyboard.reset();
            this.progressBar.setVisibility(View.GONE);
            this.container.setVisibility(View.VISIBLE);
            this.errorText.setText(status);
            this.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载成功的回调
     */
    @Override
    public void onPasswordCorrectly() {
        // Only notifies the host. The fragment does not dismiss itself here.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onKeyPressed(String code) {

        // The delete key removes the last character of the focused field, and does nothing if that
        // field is empty. If the password box is not focused, the buffer is trimmed and copied
        // back into codeEdit.
        if ("删除".equals(code)) {
            if (passwordInput.focused) {
                if (passwordInput.getmPassword().length() > 0) {
                    passwordInput.deleteLast();
                }
            } else {
                if (inputBuffer.length() > 0) {
                    inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
                    refreshInputText();
                }
            }
        } else if ("OK".equals(code)) {
            // OK only closes the dialog. It does not submit anything itself.
            dismiss();
        } else {
            // Once a result message is showing (not loading), the next typed character clears it.
            if (!this.loading && !TextUtils.isEmpty(this.errorText.getText())) {
                this.errorText.setText("");
            }
            // If neither field has focus, the character is dropped.
            if (passwordInput.focused) {
                passwordInput.inputChar(code);
            } else if (this.codeEdit.hasFocus()) {
                inputBuffer.append(code);
                refreshInputText();
            }
        }
        // Runs after every key, including delete and OK, while the password box is focused. Typing
        // 1 then 2 sends "1" and then "12", so the listener decides when the password is complete.
        if (passwordInput.focused) {
            if (listener != null) {
                listener.onTextSubmit(passwordInput.getmPassword());
            }
        }
    }

    /**
     * 刷新输入
     */
    private void refreshInputText() {
        try {
            // The field is emptied and then refilled from the buffer. setSelection puts the cursor
            // at the end: for a buffer of "123", the cursor goes to 3.
            this.codeEdit.setText("");
            this.codeEdit.setText(inputBuffer);
            this.codeEdit.setSelection(inputBuffer.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
