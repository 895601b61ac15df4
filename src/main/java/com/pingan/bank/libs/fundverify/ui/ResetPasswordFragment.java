/*
 * Runs a password-reset screen where the user asks for an SMS code, enters a new password twice in
 * secure fields along with the code, and the fragment posts the result to the reset endpoint.
 * onCreate reads the form data from the form_data argument, and reads type_from to decide what
 * back navigation does. Sending and submitting lock the UI with showLockRequest, and each response
 * path unlocks it. A 60-second CountDownTimer limits code resends and is cancelled on each resend
 * and in onDestroy.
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

@SuppressLint("NewApi")
public class ResetPasswordFragment extends VerifyFragment {

    /**
     * Holds the fragment most recently built by newInstance; onDestroy clears it only while it
     * still refers to the fragment being destroyed.
     */
    private static ResetPasswordFragment instance;

    /**
     * Created after each successful send and cancelled before a new send and in onDestroy, so
     * ticks never write to a torn-down button.
     */
    private CountDownTimer countDownTimer;

    /**
     * Kept so onBack can add a type code and return this same bundle to the host.
     */
    private Bundle args;

    private SAEditText newPinEdit;
    /**
     * Bound to the view id that the password field uses on the verify screen; its encrypted
     * content is what gets submitted.
     */
    private SAEditText confirmPinEdit;
    private EditText verifyCodeEdit;
    private Button btnSend;
    private Button btnConfirm;
    private Button btnNext;
    private TextView hintText;

    private VerifyForm formData;
    /**
     * True only when type_from equals 512; it makes onBack return to the host instead of showing
     * the exit dialog.
     */
    private boolean fromVerify;

    public ResetPasswordFragment() {
    }

    /**
     * Stores the new fragment in the static instance; passing null leaves it without arguments, so
     * onCreate will throw.
     */
    public static ResetPasswordFragment newInstance(Bundle args) {
        instance = new ResetPasswordFragment();
        if (args != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super.onAttach; a host that does not implement ResultCallback throws
        // ClassCastException here.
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

        fromVerify = false;
        if (args != null && args.containsKey("type_from")) {
            // When type_from is missing, fromVerify stays false and back shows the exit dialog.
            fromVerify = 512 == args.getInt("type_from") ? true : false;
        }

        // Missing form_data, or a null args, stops creation here with IllegalArgumentException.
        if (formData == null) {
            throw new IllegalArgumentException("No Data Info!!!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resolves the layout by name from the host package's resources at run time.
        rootView = inflater.inflate(getResources().getIdentifier("pa_x_fragment_forgetpsw", "layout", getActivity().getPackageName()), container, false);
        confirmPinEdit = (SAEditText) rootView.findViewById(R.id.Button_crop);
        newPinEdit = (SAEditText) rootView.findViewById(R.id.FixedFront);
        verifyCodeEdit = (EditText) rootView.findViewById(R.id.CTRL);
        btnSend = (Button) rootView.findViewById(R.id.Button_rotate);
        btnConfirm = (Button) rootView.findViewById(R.id.CropOverlayView);
        btnNext = (Button) rootView.findViewById(R.id.ImageView_image);
        hintText = (TextView) rootView.findViewById(R.id.CropImageView);

        // Both secure fields are replaced by the objects init returns, and all later calls use
        // these references.
        confirmPinEdit = SecureInputHelper.init(confirmPinEdit);
        newPinEdit = SecureInputHelper.init(newPinEdit);
        confirmPinEdit.setCompoundDrawables(loadPasswordIcon(), null, null, null);
        newPinEdit.setCompoundDrawables(loadPasswordIcon(), null, null, null);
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
                // Validation runs before any lock or network work, so rejected input only shows a
                // toast.
                if (validateInput()) {
                    fetchSecureInput();
                }
            }
        });

        // This button does not move forward; it runs the same logic as the back key, which depends
        // on fromVerify.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (hintText != null) {
            // Shows the last four characters of the mobile number, so 87654321 gives 4321; fewer
            // than four characters makes subSequence throw.
            hintText.setText(String.format("手机号码后4位：%s", formData.getMobileNo()
                    .subSequence(formData.getMobileNo().length() - 4, formData.getMobileNo().length())));
        }

        if (btnSend != null)
            btnSend.requestFocus();

        if (btnConfirm != null) {
            // API 16 and above use setBackground, and older versions use setBackgroundDrawable;
            // the later background changes repeat this split.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnConfirm.setBackground(createButtonBackground());
            } else {
                btnConfirm.setBackgroundDrawable(createButtonBackground());
            }
        }

        if (btnNext != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnNext.setBackground(createPanelBackground());
            } else {
                btnNext.setBackgroundDrawable(createPanelBackground());
            }
        }

        if (btnSend != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                btnSend.setBackground(createPanelBackground());
            } else {
                btnSend.setBackgroundDrawable(createPanelBackground());
            }
        }

        // Restores the send button's idle label and click state each time the activity is created.
        if (btnSend != null) {
            btnSend.setText("发送");
            btnSend.setClickable(true);
        }
    }

    private void sendVerifyCode() {
        // A running countdown is stopped first so two timers never update the button together.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        showLockRequest();
        // Clears the code field so an old code is not sent with the new request.
        verifyCodeEdit.setText("");

        // In Volley, method 1 is POST; the form fields come from getParams below.
        StringRequest request = new StringRequest(1, Config.SEND_CODE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLockRequest();
                Toast.makeText(getActivity(), "验证码已发送,请注意查收", Toast.LENGTH_SHORT).show();
                if (btnSend == null) return;
                // Runs for 60000 ms with a tick every 1000 ms. Each tick disables the button and
                // shows seconds left by integer division, so 30800 ms shows 30. onFinish puts back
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
                // On failure only the click state is restored, leaving background and label
                // unchanged.
                btnSend.setClickable(true);
                NetErrorHandler.handle(getActivity(), error);
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable does not accept null values, so any null field in formData throws
                // NullPointerException when Volley asks for the body.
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
     * Encrypts the confirm field's content with the given key. Because validateInput has already
     * required both fields to report equal measure values, this stands for the new password. A
     * null or empty key, or an empty packet, unlocks the UI and shows a toast instead of posting.
     */
    private void submitNewPin(String retryPin) {
        if (retryPin != null && !TextUtils.isEmpty(retryPin)) {
            String pinPacket = confirmPinEdit.getPinValue(retryPin);
            if (TextUtils.isEmpty(pinPacket)) {
                //密码控件异常
                hideLockRequest();
                Toast.makeText(getActivity(), "密码控件异常，请退出重试", Toast.LENGTH_SHORT).show();
                return;
            }

            // The trimmed code and the pin packet are stored in formData first, because getParams
            // reads them back from there.
            formData.setVerifyCode(verifyCodeEdit.getText().toString().trim());
            formData.setPinValue(pinPacket);
            StringRequest request = new StringRequest(1, Config.RESET_PASSWORD_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hideLockRequest();
                    // Success hands the raw response to sendSecondPacket, and errors go to
                    // NetErrorHandler; both unlock the UI first.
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
     * Locks the UI, then waits on PinFetcher. The callback's own argument is not used;
     * submitNewPin receives formData's pin key.
     */
    private void fetchSecureInput() {
        showLockRequest();
        PinFetcher.fetch(getActivity(), new PinFetcher.PinCallback() {
            @Override
            public void onFetched(String retryPin) {
                String key = formData.getPinKey();
                submitNewPin(key);
            }
        }, false);
    }

    /**
     * Checks in order that the new field exists and passes SecureInputHelper, that the confirm
     * field exists and passes, that both fields report equal measure values, that the code field
     * exists, and that its trimmed text is not empty. The first failure shows a toast and returns
     * false. verify() codes -1, -2 and -3 mean empty, too short and unacceptable characters; any
     * other code gives an empty message.
     */
    private boolean validateInput() {
        if (newPinEdit != null) {
            if (!SecureInputHelper.isValid(newPinEdit, getActivity())) {
                String errMsg = "";
                if (newPinEdit.verify() == -1) {
                    errMsg = "新密码不能为空";
                } else if (newPinEdit.verify() == -2) {
                    errMsg = "新密码小于最小长度";
                } else if (newPinEdit.verify() == -3) {
                    errMsg = "新密码字符不可接受";
                }
                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                return false;
            } else if (confirmPinEdit != null) {
                if (!SecureInputHelper.isValid(confirmPinEdit, getActivity())) {
                    String errMsg = "";
                    if (confirmPinEdit.verify() == -1) {
                        errMsg = "确认密码不能为空";
                    } else if (confirmPinEdit.verify() == -2) {
                        errMsg = "确认密码小于最小长度";
                    } else if (confirmPinEdit.verify() == -3) {
                        errMsg = "确认密码字符不可接受";
                    }
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Both fields are already known to be non-null inside this branch, so the equality
                // check on getMeasureValue is what decides; a mismatch blocks the submit.
                boolean isContinueVerify = newPinEdit != null & confirmPinEdit != null;
                if (isContinueVerify && !(confirmPinEdit.getMeasureValue().equals(newPinEdit.getMeasureValue()))) {
                    Toast.makeText(getActivity(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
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
                //确认密码为空(System Error)
                Toast.makeText(getActivity(), "确认密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            //新密码为空(System Error)
            Toast.makeText(getActivity(), "新密码输入问题(System Error)", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onBack() {
        // When opened from the verify screen, type 516 is written into the shared args and passed
        // back to the host. Any exception from that call is swallowed, so the screen simply stays
        // open. Otherwise the exit dialog decides.
        if (fromVerify) {//验证界面过来的
            try {
                if (callback != null) {
                    args.putInt("type", 516);
                    callback.callback(args);
                }
            } catch (Exception e) {
            }

        } else {
            showExitDialog();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps timer callbacks from reaching the destroyed button; the static
        // instance is cleared only when it is this fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onExitConfirmed() {
        try {
            // Cancels pending requests, then finishes the Activity with result code 4096.
            // Failures, such as getActivity() being null after detach, are only logged.
            HttpManager.cancelAll(null);
            getActivity().setResult(4096);
            getActivity().finish();

        } catch (Exception e) {
            VolleyLog.e("Back Error: %s", e.getMessage());
        }
    }
}
