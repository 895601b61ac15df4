/*
 * Runs a set-password screen where the user types a new password twice and an SMS code, then posts
 * them to the server. The send button posts the card, phone and ID details from the VerifyForm to
 * SEND_CODE_URL. On success it starts a 60-second countdown that keeps the button disabled. The
 * next button runs validateForm and, only when that passes, startVerification, which locks the
 * screen, calls PinFetcher and then submitPassword. submitPassword posts the confirmed password
 * and code to SET_PASSWORD_URL and passes the reply to sendSecondPacket. onCreate requires
 * form_data in the arguments, and every request reads from it.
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
public class SetPasswordFragment extends VerifyFragment {

    /**
     * Arguments kept from onCreate; onBack writes a type into this bundle before returning it
     * through the callback.
     */
    private Bundle args;
    /**
     * Source of every request parameter; submitPassword writes the code and password into it right
     * before queuing.
     */
    private VerifyForm formData;
    /**
     * Set once a code has been sent; it is cancelled before the next send and in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private TextView hintView;
    private Button code;
    private Button nextStep;
    private Button cancel;
    private EditText codeInput;
    /**
     * Set only when type_from in the arguments equals 512; onBack branches on it.
     */
    private boolean fromCaller;
    /**
     * Holds the most recently created fragment. It is set by newInstance and cleared when that
     * fragment is destroyed.
     */
    private static SetPasswordFragment instance;
    /**
     * Secure widgets that onCreateView swaps for the objects returned by SecureInputHelper.secure.
     */
    private SAEditText newPassword, confirmPassword;

    public SetPasswordFragment() {

    }

    public static SetPasswordFragment newInstance(Bundle args) {
        // Assigns the static field before attaching the optional args, so it always names the
        // latest fragment built here.
        instance = new SetPasswordFragment();
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement ResultCallback.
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
        // Without form_data the fragment cannot build any request, so creation fails here.
        if (formData == null) throw new IllegalArgumentException("No Data Info!!!");
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so it no longer runs against a destroyed fragment.
        if (countDownTimer != null) countDownTimer.cancel();
        // Clears the static field only if it still points to this fragment, so destroying an older
        // one leaves a newer one in place.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resolves the layout by name in the host's package at run time.
        rootView = inflater.inflate(
                getResources().getIdentifier("pa_x_fragment_setpsw", "layout", getActivity().getPackageName()), container, false);

        confirmPassword = (SAEditText) rootView.findViewById(R.id.Button_crop);
        newPassword = (SAEditText) rootView.findViewById(R.id.FixedFront);
        codeInput = (EditText) rootView.findViewById(R.id.CTRL);
        code = (Button) rootView.findViewById(R.id.Button_rotate);
        nextStep = (Button) rootView.findViewById(R.id.CropOverlayView);
        cancel = (Button) rootView.findViewById(R.id.ImageView_image);
        hintView = (TextView) rootView.findViewById(R.id.CropImageView);
        // secure returns the widget that is used afterwards, so both fields are reassigned before
        // icons are set on them.
        confirmPassword = SecureInputHelper.secure(confirmPassword);
        newPassword = SecureInputHelper.secure(newPassword);
        confirmPassword.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        newPassword.setCompoundDrawables(loadPasswordIcon(), null, null, null);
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
                // Only a fully valid form reaches startVerification; failures are reported by
                // validateForm's toast.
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
            // Shows the last four characters of the phone, e.g. 13912345678 gives 5678; fewer than
            // four characters makes subSequence throw.
            hintView.setText(String.format("手机号码后4位：%s",
                    formData.getPhoneNumber().subSequence(formData.getPhoneNumber().length() - 4, formData.getPhoneNumber().length())));
        }
        if (code != null) {
            code.requestFocus();
        }
        if (nextStep != null) {
            // API 16 and above use setBackground; older versions use the deprecated
            // setBackgroundDrawable.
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
        // The send button starts clickable with the text meaning "Send".
        if (code != null) {
            code.setText("发送");
            code.setClickable(true);
        }
    }

    private void sendVerificationCode() {
        // Cancels any running timer so two countdowns never write to the button.
        if (countDownTimer != null) countDownTimer.cancel();
        // Released when the request answers, with success or error.
        showLockRequest();
        // Empties the code field because a fresh code is being requested.
        codeInput.setText("");
        // Volley method 1 is POST; the body comes from getParams.
        HttpManager.addToQueue(new StringRequest(1, Config.SEND_CODE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideLockRequest();
                        Toast.makeText(getActivity(), "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
                        // No countdown if the button is already gone when the reply arrives.
                        if (code == null) return;
                        // Counts down 60000 ms with a tick every 1000 ms, keeping the button
                        // unclickable.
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
                                    // Shows the whole seconds left, e.g. 7900 ms left gives 7.
                                    code.setText(String.format("请稍后(剩%d秒)", millisUntilFinished / 1000));
                                }
                            }

                            @Override
                            public void onFinish() {
                                // When the minute is up, the panel background, clickability and
                                // "Send" text come back.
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
                        // On failure the button is made usable again at once, then the error goes
                        // to NetErrorHandler.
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
                // A null value from the form makes Hashtable.put throw NullPointerException.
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

    private void submitPassword(String pin) {
        // An empty pin releases the lock taken in startVerification and asks the user to retry.
        if (pin == null || TextUtils.isEmpty(pin)) {
            hideLockRequest();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the confirm field is read; validateForm has already required it to match the first
        // password field.
        String op = confirmPassword.getPinValue(pin);
        // An empty result from the widget releases the lock and asks the user to leave and retry.
        if (TextUtils.isEmpty(op)) {
            hideLockRequest();
            Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values go into formData first because getParams reads them from there.
        formData.setCode(codeInput.getText().toString().trim());
        formData.setPassword(op);
        HttpManager.addToQueue(new StringRequest(1, Config.SET_PASSWORD_URL,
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
                params.put("termOutMsgId", formData.getMessageId());
                return params;
            }
        });
    }

    private void startVerification() {
        // The lock stays until submitPassword returns early or its request answers.
        showLockRequest();
        PinFetcher.fetchPin(getActivity(), new PinFetcher.PinCallback() {
            @Override
            public void onPinReceived(String pin) {
                // submitPassword receives formData.getKey() as its pin, so an empty or null key
                // ends the flow with a retry toast.
                String key = formData.getKey();
                submitPassword(key);
            }
        }, false);
    }


    /**
     * Checks the password, then the confirm password, then that they match, then the code. It
     * stops at the first failure with one toast, and returns true only when all checks pass.
     */
    private boolean validateForm() {
        String msg = "";
        if (newPassword != null) {
            if (SecureInputHelper.isValid(newPassword, getActivity())) {
                if (confirmPassword != null) {
                    if (SecureInputHelper.isValid(confirmPassword, getActivity())) {
                        if (newPassword != null & confirmPassword != null) {
                            // The two fields are compared by getMeasureValue and must be equal.
                            if (!confirmPassword.getMeasureValue().equals(newPassword.getMeasureValue())) {
                                msg = "两次输入密码不一致";
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        // A blank trimmed code moves focus to the code field and blocks
                        // submission.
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
                        // verify() codes choose the message: -1 empty, -2 shorter than the
                        // minimum, -3 unacceptable characters; any other code leaves msg empty.
                        if (confirmPassword.verify() == -1) {
                            msg = "确认密码不能为空";
                        } else if (confirmPassword.verify() == -2) {
                            msg = "确认密码小于最小长度";
                        } else if (confirmPassword.verify() == -3) {
                            msg = "确认密码字符不可接受";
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
                // Uses the same verify() code mapping, with messages naming the password.
                if (newPassword.verify() == -1) {
                    msg = "密码不能为空";
                } else if (newPassword.verify() == -2) {
                    msg = "密码小于最小长度";
                } else if (newPassword.verify() == -3) {
                    msg = "密码字符不可接受";
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            msg = "密码输入问题(System Error)";
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    // Hands control back to the caller when started from it, otherwise asks to leave
    @Override
    public void onBack() {
        if (fromCaller) {
            try {
                if (callback != null) {
                    // Puts type 516 into the original arguments before they go back to the
                    // callback.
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
            // Cancels queued requests through HttpManager, then finishes the host with result
            // 0x1000; any exception here is only logged.
            HttpManager.cancelAll(null);
            getActivity().setResult(0x1000);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
