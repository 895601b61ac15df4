/*
 * Runs a verification screen where the user asks for an SMS code, then enters that code and a
 * password in a secure field, and the fragment posts both to the password-verify endpoint. Form
 * data comes serialized in the arguments bundle under form_data and is read once in onCreate. The
 * same args bundle is later changed and handed back to the host Activity through callback to
 * switch screens. Sending and submitting both lock the UI with showLockRequest, and each response
 * path unlocks it with hideLockRequest. A 60-second CountDownTimer limits resends and is cancelled
 * on each resend and in onDestroy.
 */
package com.pingan.bank.libs.fundverify.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.pingan.bank.libs.fundverify.Config;
import com.pingan.bank.libs.fundverify.ResultCallback;
import com.pingan.bank.libs.fundverify.VerifyFragment;
import com.pingan.bank.libs.fundverify.model.VerifyForm;
import com.pingan.bank.libs.fundverify.util.PinFetcher;
import com.pingan.bank.libs.fundverify.util.SecureInputHelper;
import com.pingan.bank.libs.http.HttpManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.sa.isecurity.plugin.SAEditText;

import java.util.Hashtable;
import java.util.Map;

/**
 * 基金手机号验证页
 */

@SuppressLint("NewApi")
public class PhoneVerifyFragment extends VerifyFragment {

    /**
     * Holds the fragment most recently built by newInstance; onDestroy clears it only while it
     * still points at the fragment being destroyed, so an instance created later is not wiped.
     */
    private static PhoneVerifyFragment instance;
    /**
     * Created on each successful send, cancelled before every new send and in onDestroy, so no
     * tick touches the button after teardown.
     */
    private CountDownTimer countDownTimer;

    /**
     * The arguments bundle itself, kept so the option buttons can add type keys to it and pass the
     * same bundle to the host.
     */
    private Bundle args;

    private SAEditText pinEdit;
    private EditText verifyCodeEdit;
    private Button btnSend;
    private Button btnConfirm;
    private Button btnOptionOne;
    private Button btnOptionTwo;
    private TextView hintText;

    /**
     * Required, because onCreate throws when it is absent. It supplies the request fields and the
     * mobile number shown in the hint, and it receives the verify code and the encrypted pin
     * before submitting.
     */
    private VerifyForm formData;

    public PhoneVerifyFragment() {
    }

    /**
     * Stores the new fragment in the static instance before returning it; a null args leaves the
     * fragment without arguments, so onCreate will throw.
     */
    public static PhoneVerifyFragment newInstance(Bundle args) {
        instance = new PhoneVerifyFragment();
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast happens before super.onAttach; a host Activity that does not implement
        // ResultCallback fails here with ClassCastException.
        callback = (ResultCallback) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
        // formData stays null when args is null or the key is missing, and the check below turns
        // either case into an IllegalArgumentException at creation time.
        if (args != null && args.containsKey("form_data")) {
            formData = (VerifyForm) args.getSerializable("form_data");
        }

        if (formData == null) {
            throw new IllegalArgumentException("No Data Info!!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name in the host package's resources at run time, not through
        // a generated R constant.
        rootView = inflater.inflate(getResources().getIdentifier("pa_x_fragment_default", "layout", getActivity().getPackageName()), container, false);
        pinEdit = (SAEditText) rootView.findViewById(R.id.Button_crop);
        verifyCodeEdit = (EditText) rootView.findViewById(R.id.CTRL);
        btnSend = (Button) rootView.findViewById(R.id.Button_rotate);
        btnConfirm = (Button) rootView.findViewById(R.id.CropOverlayView);
        btnOptionOne = (Button) rootView.findViewById(R.id.FUNCTION);
        btnOptionTwo = (Button) rootView.findViewById(R.id.FixedBehind);
        hintText = (TextView) rootView.findViewById(R.id.CropImageView);

        // The secure field is replaced by whatever SecureInputHelper.init returns, so later calls
        // must use this reassigned reference.
        pinEdit = SecureInputHelper.init(pinEdit);
        pinEdit.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        verifyCodeEdit.setCompoundDrawables(loadPhoneIcon(), null, null, null);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the lock is shown, so rejected input produces only a
                // toast and no loading state.
                if (validateInput()) {
                    fetchSecureInput();
                }
            }
        });

        btnOptionOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Writes type 514 and type_from 512 into the shared arguments bundle before
                    // passing it to the host. Pressing the other option button later overwrites
                    // the same keys in the same bundle.
                    args.putInt("type", 514);
                    args.putInt("type_from", 512);
                    callback.callback(args);
                }
            }
        });

        btnOptionTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Same as the first option, except that type is 515.
                    args.putInt("type", 515);
                    args.putInt("type_from", 512);
                    callback.callback(args);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hintText != null) {
            // Shows the last four characters of the mobile number, so 12345678 gives 5678; a
            // number shorter than four characters makes subSequence throw.
            hintText.setText(String.format("手机号码后4位：%s", formData.getMobileNo()
                    .subSequence(formData.getMobileNo().length() - 4, formData.getMobileNo().length())));
        }

        if (btnSend != null)
            btnSend.requestFocus();

        if (btnConfirm != null) {
            // API 16 and above use setBackground, and older versions fall back to
            // setBackgroundDrawable; every background change below repeats this split.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnConfirm.setBackground(createButtonBackground());
            } else {
                btnConfirm.setBackgroundDrawable(createButtonBackground());
            }
        }

        if (btnOptionOne != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnOptionOne.setBackground(createPanelBackground());
            } else {
                btnOptionOne.setBackgroundDrawable(createPanelBackground());
            }
        }

        if (btnOptionTwo != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnOptionTwo.setBackground(createPanelBackground());
            } else {
                btnOptionTwo.setBackgroundDrawable(createPanelBackground());
            }
        }

        if (btnSend != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnSend.setBackground(createPanelBackground());
            } else {
                btnSend.setBackgroundDrawable(createPanelBackground());
            }
        }

        // Puts the send button back to its idle label and clickable state each time the activity
        // is created.
        if (btnSend != null) {
            btnSend.setText("发送");
            btnSend.setClickable(true);
        }
    }

    private void sendVerifyCode() {
        // Cancelling the old timer first means a resend cannot leave two timers writing the button
        // label.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showLockRequest();
        // Clears any earlier code so a stale one cannot be submitted after a new code is
        // requested.
        verifyCodeEdit.setText("");

        // In Volley, method 1 is POST; the body fields come from getParams below.
        StringRequest request = new StringRequest(1, Config.SEND_CODE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLockRequest();
                Toast.makeText(getActivity(), "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
                // The toast still shows when the button is gone; only the countdown is skipped.
                if (btnSend == null) return;
                // Counts 60000 ms in 1000 ms ticks. Each tick disables the button and shows the
                // whole seconds left by integer division, so 59400 ms shows 59. onFinish restores
                // the panel background, the click state and the idle label.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            btnSend.setBackground(createDisabledButtonBackground());
                        } else {
                            btnSend.setBackgroundDrawable(createDisabledButtonBackground());
                        }
                        btnSend.setClickable(false);
                        btnSend.setText(String.format("请稍后(剩%d秒)", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            btnSend.setBackground(createPanelBackground());
                        } else {
                            btnSend.setBackgroundDrawable(createPanelBackground());
                        }
                        btnSend.setClickable(true);
                        btnSend.setText("发送");
                    }
                };
                countDownTimer.start();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLockRequest();
                // A failed send restores only the click state; background and label are left as
                // they were.
                btnSend.setClickable(true);
                NetErrorHandler.handle(getActivity(), error);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a null field in formData throws
                // NullPointerException here when Volley builds the body.
                Map<String, String> params = new Hashtable<>();
                params.put("cardNo", formData.getBankCardNumber());
                params.put("bizOrgNo", formData.getOrgNumber());
                params.put("mobile", formData.getPhoneNumber());
                params.put("idNo", formData.getIdentifyNumber());
                params.put("idType", formData.getIdType());
                params.put("termOutMsgId", formData.getMessageId());
                return params;
            }
        };
        HttpManager.addToQueue(request);
    }


    /**
     * Uses the given key to turn the secure field's content into a pin packet, stores it and the
     * trimmed verify code in formData, then posts them. A null or empty key, or an empty packet,
     * unlocks the UI and shows a toast instead of sending.
     */
    private void submitPin(String retryPin) {
        if (retryPin != null && !TextUtils.isEmpty(retryPin)) {
            String pinPacket = pinEdit.getPinValue(retryPin);
            if (TextUtils.isEmpty(pinPacket)) {
                //密码控件异常
                hideLockRequest();
                Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
                return;
            }

            formData.setVerifyCode(verifyCodeEdit.getText().toString().trim());
            formData.setPinValue(pinPacket);
            // Success passes the raw response string to sendSecondPacket, and failure goes to
            // NetErrorHandler; both paths unlock first.
            StringRequest request = new StringRequest(1, Config.VERIFY_PASSWORD_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideLockRequest();
                    sendSecondPacket(response);
                }
            }, new Response.ErrorListener() {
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
                    params.put("valiCode", formData.getVerifyCode());
                    params.put("idNo", formData.getIdentifyNumber());
                    params.put("idType", formData.getIdType());
                    params.put("paPassword", formData.getPinValue());
                    params.put("termOutMsgId", formData.getMessageId());
                    return params;
                }
            };
            HttpManager.addToQueue(request);

        } else {
            //请求失败，请重试
            hideLockRequest();
            Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Locks the UI and waits for PinFetcher. Its callback does not use the string it receives;
     * submitPin is given formData's pin key instead.
     */
    private void fetchSecureInput() {
        showLockRequest();
        PinFetcher.fetch(getActivity(), new PinFetcher.PinCallback() {
            @Override
            public void onFetched(String retryPin) {
                String key = formData.getPinKey();
                submitPin(key);
            }
        }, false);
    }

    /**
     * Checks in order that the secure field exists, that SecureInputHelper accepts it, that the
     * code field exists and that its trimmed text is not empty. The first failure shows a toast
     * and returns false. verify() codes -1, -2 and -3 map to empty, too short and unacceptable
     * characters; any other code leaves the message empty.
     */
    private boolean validateInput() {
        if (pinEdit != null) {
            if (!SecureInputHelper.isValid(pinEdit, getActivity())) {
                String errMsg = "";
                if (pinEdit.verify() == -1) {
                    errMsg = "密码不能为空";
                } else if (pinEdit.verify() == -2) {
                    errMsg = "密码小于最小长度";
                } else if (pinEdit.verify() == -3) {
                    errMsg = "密码字符不可接受";
                }
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (verifyCodeEdit == null) {
                //验证码为空
                Toast.makeText(getActivity(), "验证码不能为空(System Error)", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (verifyCodeEdit != null && TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
                //验证码为空
                verifyCodeEdit.requestFocus();
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        } else {
            //密码为空(System Error)
            Toast.makeText(getActivity(), "密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the timer here keeps its callbacks from running against a destroyed view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBack() {
        // Back always asks for confirmation first; leaving happens in onExitConfirmed.
        showExitDialog();
    }

    @Override
    protected void onExitConfirmed() {
        try {
            // Pending requests are cancelled before the Activity finishes with result code 4096.
            // An exception, such as getActivity() returning null after detach, is only logged.
            HttpManager.cancelAll(null);
            getActivity().setResult(4096);
            getActivity().finish();
        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
