/*
 * Runs a change-password screen where the user types the old password, a new password twice and an
 * SMS code, then posts them to the server. The send button posts the card, phone and ID details
 * from the VerifyForm to SEND_CODE_URL. On success it starts a 60-second countdown that keeps the
 * button disabled. The next button runs validateForm and, only when that passes,
 * startVerification, which locks the screen, calls PinFetcher and then submitPasswords.
 * submitPasswords stores the passwords and code in formData, posts them to MODIFY_PASSWORD_URL and
 * passes the reply to sendSecondPacket. formData is read from the arguments in onCreate, and every
 * later step depends on it.
 */
package com.pingan.bank.libs.fundverify.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.scfcargo.R;
import com.pingan.bank.libs.http.HttpManager;
import com.pingan.bank.libs.fundverify.Config;
import com.pingan.bank.libs.fundverify.ResultCallback;
import com.pingan.bank.libs.fundverify.VerifyFragment;
import com.pingan.bank.libs.fundverify.model.VerifyForm;
import com.pingan.bank.libs.fundverify.util.PinFetcher;
import com.pingan.bank.libs.fundverify.util.SecureInputHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.sa.isecurity.plugin.SAEditText;

import java.util.Hashtable;
import java.util.Map;

@SuppressLint("NewApi")
public class ModifyPasswordFragment extends VerifyFragment {

    /**
     * Arguments bundle kept from onCreate; onBack later writes a type into this same bundle and
     * hands it to the callback.
     */
    private Bundle args;
    /**
     * Carries the card, organisation, phone, ID and message id; submitPasswords fills in the
     * password and code fields just before getParams reads them.
     */
    private VerifyForm formData;
    /**
     * Countdown started after a code is sent; it is cancelled before each new send and in
     * onDestroyView.
     */
    private CountDownTimer countDownTimer;
    private TextView hintView;
    private Button code;
    private Button nextStep;
    private Button cancel;
    private EditText codeInput;
    /**
     * True only when the arguments hold type_from equal to 512; onBack uses it to choose between
     * the callback and the exit dialog.
     */
    private boolean fromCaller;
    /**
     * Not assigned; newInstance returns each new fragment without keeping it here.
     */
    private static ModifyPasswordFragment instance;
    /**
     * Secure input widgets; onCreateView replaces them with the results of
     * SecureInputHelper.secure, and the values sent come from their getPinValue.
     */
    private SAEditText oldPassword, newPassword, confirmPassword;

    public ModifyPasswordFragment() {

    }

    /**
     * Attaches args only when they are not null; with no args onCreate finds no form_data and
     * throws.
     */
    public static ModifyPasswordFragment newInstance(Bundle args) {
        ModifyPasswordFragment fragment = new ModifyPasswordFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement ResultCallback, otherwise this cast throws
        // ClassCastException during attach.
        callback = (ResultCallback) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        if (args != null && args.containsKey("form_data")) {
            formData = (VerifyForm) args.getSerializable("form_data");
        }
        fromCaller = false;
        if (args != null && args.containsKey("type_from")) {
            if (512 == args.getInt("type_from")) fromCaller = true;
        }
        // Stops here when there is no form, because the phone hint and every request parameter
        // read from formData.
        if (formData == null) throw new IllegalArgumentException("No Data Info!!!");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name in the host's package at run time rather than through a
        // generated R constant.
        rootView = inflater.inflate(
                getResources().getIdentifier("pa_x_fragment_modifypsw", "layout", getActivity().getPackageName()), container, false);

        confirmPassword = (SAEditText) rootView.findViewById(R.id.Button_crop);
        newPassword = (SAEditText) rootView.findViewById(R.id.FixedFront);
        oldPassword = (SAEditText) rootView.findViewById(R.id.Layout_custom_dialog_content);
        codeInput = (EditText) rootView.findViewById(R.id.CTRL);
        code = (Button) rootView.findViewById(R.id.Button_rotate);
        nextStep = (Button) rootView.findViewById(R.id.CropOverlayView);
        cancel = (Button) rootView.findViewById(R.id.ImageView_image);
        hintView = (TextView) rootView.findViewById(R.id.CropImageView);
        // secure returns the widget to use from now on, so each field is reassigned before icons
        // are set on it.
        confirmPassword = SecureInputHelper.secure(confirmPassword);
        newPassword = SecureInputHelper.secure(newPassword);
        oldPassword = SecureInputHelper.secure(oldPassword);
        confirmPassword.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        newPassword.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        oldPassword.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        codeInput.setCompoundDrawables(loadPhoneIcon(), null, null, null);

        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode();
            }
        });
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm shows its own toast on failure, so nothing is sent unless every
                // field passes.
                if (validateForm()) {
                    startVerification();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hintView != null) {
            // Shows the last four characters of the phone number, e.g. 13800001234 gives 1234; a
            // number shorter than four characters makes subSequence throw.
            hintView.setText(String.format("手机号码后4位：%s",
                    formData.getPhoneNumber().subSequence(formData.getPhoneNumber().length() - 4, formData.getPhoneNumber().length())));
        }
        if (code != null) {
            code.requestFocus();
        }
        if (nextStep != null) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable;
            // this split is why the class suppresses NewApi.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nextStep.setBackground(createButtonBackground());
            } else {
                nextStep.setBackgroundDrawable(createButtonBackground());
            }
        }
        if (cancel != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cancel.setBackground(createPanelBackground());
            } else {
                cancel.setBackgroundDrawable(createPanelBackground());
            }
        }
        if (code != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                code.setBackground(createPanelBackground());
            } else {
                code.setBackgroundDrawable(createPanelBackground());
            }
        }
        // Puts the send button back in its ready state, with the text meaning "Send", each time
        // the activity is created.
        if (code != null) {
            code.setText("发送");
            code.setClickable(true);
        }
    }

    private void sendVerificationCode() {
        // Cancelling first means only one timer updates the button at a time.
        if (countDownTimer != null) countDownTimer.cancel();
        // This lock is released when the request answers, with success or error.
        showLockRequest();
        // Clears a previously typed code because a new one is being requested.
        codeInput.setText("");
        // Volley method 1 is POST; the body comes from getParams below.
        HttpManager.addToQueue(new StringRequest(1, Config.SEND_CODE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLockRequest();
                        Toast.makeText(getActivity(), "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
                        // The view may have been torn down while the request was in flight, and
                        // then there is no button to count down on.
                        if (code == null) return;
                        // Ticks once a second for 60 seconds; the button stays unclickable until
                        // onFinish.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    code.setBackground(createDisabledButtonBackground());
                                } else {
                                    code.setBackgroundDrawable(createDisabledButtonBackground());
                                }
                                code.setClickable(false);
                                if (code != null) {
                                    // Shows the whole seconds left, e.g. 42500 ms left gives 42 in
                                    // the text "please wait (42 s left)".
                                    code.setText(String.format("请稍后(剩%d秒)", millisUntilFinished / 1000));
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Restores the panel background, clickability and "Send" text so
                                // another code can be requested.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    code.setBackground(createPanelBackground());
                                } else {
                                    code.setBackgroundDrawable(createPanelBackground());
                                }
                                code.setClickable(true);
                                if (code != null) {
                                    code.setText("发送");
                                }
                            }
                        };
                        countDownTimer.start();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Releases the lock and makes the send button clickable again so the user
                        // can retry, then passes the error to NetErrorHandler.
                        hideLockRequest();
                        if (code != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                code.setBackground(createButtonBackground());
                            } else {
                                code.setBackgroundDrawable(createButtonBackground());
                            }
                        }
                        code.setClickable(true);
                        NetErrorHandler.handle(getActivity(), error);
                    }
                }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so any null form field throws
                // NullPointerException here.
                Map<String, String> params = new Hashtable<>();
                params.put("cardNo", formData.getBankCardNumber());
                params.put("bizOrgNo", formData.getOrgNumber());
                params.put("mobile", formData.getPhoneNumber());
                params.put("idNo", formData.getIdentifyNumber());
                params.put("idType", formData.getIdType());
                params.put("termOutMsgId", formData.getMessageId());
                return params;
            }
        });
    }

    private void submitPasswords(String pin) {
        // Every early exit calls hideLockRequest because startVerification took the lock, and only
        // the request callbacks would otherwise release it.
        if (pin == null || TextUtils.isEmpty(pin)) {
            hideLockRequest();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // getPinValue derives the value sent to the server from the widget's input and the given
        // pin; an empty result gets a toast asking the user to leave and retry.
        final String op = oldPassword.getPinValue(pin);
        if (TextUtils.isEmpty(op)) {
            hideLockRequest();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The new password is read from the confirm field; validateForm has already required it to
        // match the new-password field.
        final String np = confirmPassword.getPinValue(pin);
        if (TextUtils.isEmpty(np)) {
            hideLockRequest();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // formData must be filled before queuing because getParams reads these values from the
        // form.
        formData.setOldPassword(op);
        formData.setCode(codeInput.getText().toString().trim());
        formData.setPassword(np);
        HttpManager.addToQueue(new StringRequest(1, Config.MODIFY_PASSWORD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLockRequest();
                        // The lock is released before the reply is handed on to sendSecondPacket.
                        sendSecondPacket(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLockRequest();
                        NetErrorHandler.handle(getActivity(), error);
                    }
                }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                params.put("cardNo", formData.getBankCardNumber());
                params.put("bizOrgNo", formData.getOrgNumber());
                params.put("mobile", formData.getPhoneNumber());
                params.put("valiCode", formData.getCode());
                params.put("idNo", formData.getIdentifyNumber());
                params.put("idType", formData.getIdType());
                params.put("paPassword", formData.getPassword());
                params.put("passwordOld", formData.getOldPassword());
                params.put("termOutMsgId", formData.getMessageId());
                return params;
            }
        });
    }

    /**
     * The lock taken here is released in submitPasswords, either on an early return or by its
     * request callbacks.
     */
    private void startVerification() {
        showLockRequest();
        PinFetcher.fetchPin(getActivity(), new PinFetcher.PinCallback() {
            @Override
            public void onPinReceived(String pin) {
                // submitPasswords receives formData.getKey() as its pin, so an empty or null key
                // ends the flow with a retry toast.
                String key = formData.getKey();
                submitPasswords(key);
            }
        }, false);
    }

    /**
     * Checks the fields in screen order: old password, new password, confirm password, the match
     * between them, then the code. The first failure shows one toast and returns false, and true
     * means every check passed.
     */
    private boolean validateForm() {
        String msg = "";
        if (oldPassword != null) {
            if (SecureInputHelper.isValid(oldPassword, getActivity())) {
                if (newPassword != null) {
                    if (SecureInputHelper.isValid(newPassword, getActivity())) {
                        if (confirmPassword != null) {
                            if (SecureInputHelper.isValid(confirmPassword, getActivity())) {
                                if (newPassword != null & confirmPassword != null) {
                                    // The two new-password fields are compared by getMeasureValue,
                                    // not by their text, and must agree before anything is sent.
                                    if (!confirmPassword.getMeasureValue().equals(newPassword.getMeasureValue())) {
                                        msg = "两次输入新密码不一致";
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                }
                                // A blank code after trimming moves focus to the code field so the
                                // user can type it.
                                if (codeInput != null) {
                                    if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                                        codeInput.requestFocus();
                                        msg = "验证码不能为空";
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                        return false;
                                    }
                                } else {
                                    msg = "验证码不能为空(System Error)";
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            } else {
                                // verify() codes pick the message: -1 empty, -2 shorter than the
                                // minimum length, -3 unacceptable characters; any other code
                                // leaves msg empty.
                                if (confirmPassword.verify() == -1) {
                                    msg = "确认新密码不能为空";
                                } else if (confirmPassword.verify() == -2) {
                                    msg = "确认新密码小于最小长度";
                                } else if (confirmPassword.verify() == -3) {
                                    msg = "确认新密码字符不可接受";
                                }
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        } else {
                            msg = "确认密码输入问题(System Error)";
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        // Uses the same verify() code mapping as the confirm field, with messages
                        // naming the new password.
                        if (newPassword.verify() == -1) {
                            msg = "新密码不能为空";
                        } else if (newPassword.verify() == -2) {
                            msg = "新密码小于最小长度";
                        } else if (newPassword.verify() == -3) {
                            msg = "新密码字符不可接受";
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    msg = "新密码输入问题(System Error)";
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // Uses the same verify() code mapping, with messages naming the original password.
                if (oldPassword.verify() == -1) {
                    msg = "原密码不能为空";
                } else if (oldPassword.verify() == -2) {
                    msg = "原密码小于最小长度";
                } else if (oldPassword.verify() == -3) {
                    msg = "原密码字符不可接受";

                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            msg = "原密码输入问题(System Error)";
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancels the countdown so its callbacks no longer touch the button once the view is gone;
        // the lock is released in the same branch.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            hideLockRequest();
        }
        super.onDestroyView();
    }

    // Hands control back to the caller when started from it, otherwise asks to leave
    @Override
    public void onBack() {
        if (fromCaller) {
            try {
                if (callback != null) {
                    // Adds type 516 to the original arguments so the callback receives them
                    // together.
                    args.putInt("type", 516);
                    callback.callback(args);
                }
            } catch (Exception ignored) {

            }
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onExitConfirmed() {
        try {
            // Cancels queued requests through HttpManager, then sets result 0x1000 and finishes
            // the host; any exception on the way is only logged.
            HttpManager.cancelAll(null);
            getActivity().setResult(0x1000);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
