/*
 * Base screen for publishing a cargo plan: it binds the shared form views, fills the dates and
 * ports, and sends the finished ScfCargoDto to the server. setContentView must run first, because
 * it creates cargoDto, finds every view and wires the date pickers, the port picker and the VIP
 * link. onStart asks the server on every start whether the user may publish; the answer sets
 * canPublish and shows or hides the authentication prompts. The port picker builds three parallel
 * lists from PortRepository on first use, and adding a port clears them so the next picker
 * rebuilds them. Subclasses fill orderTakingShip and cargoDto, call refreshView, then call
 * submitCargo; a "Event_Submit_Cargo" TagHolder on EventBus closes the page.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.picker.PickerBuilder;
import com.fenrazo.picker.listener.OnAddPortListener;
import com.fenrazo.picker.listener.OnOptionsSelectListener;
import com.fenrazo.picker.view.PickerView;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.AuthMemberActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.common.domain.scfreight.ScfPortData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.WebActivity;
import com.fenrazo.util.PortRepository;
import com.google.gson.GsonBuilder;

import okhttp3.Call;
import okhttp3.RequestBody;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发货盘--基类
 *
 */
public class BasePlanFreightActivity1 extends BaseActivity {

    protected String cargoNo;

    /**
     * Created again on every setContentView call. refreshView copies ship data into it and reads
     * dates and ports back out of it, and submitCargo serializes every field of it, nulls
     * included.
     */
    protected ScfCargoDto cargoDto;

    /**
     * Each port view shows "city.port" text, and its tag holds the port number set by the picker
     * or by a newly added port.
     */
    protected TextView startPortView;
    protected TextView endPortView;

    /**
     * Each holds a date in dateFormat's pattern; the click handlers keep the begin date no later
     * than the end date.
     */
    protected TextView startBeginView;
    protected TextView startEndView;

    protected Button addStartButton;
    protected Button addEndButton;

    /**
     * The picker for this field only offers dates from today up to the loading end date, or just
     * today when the end date is not later than now.
     */
    protected TextView validityView;

    protected View shipInfoLayout;

    protected EditText masterNameEdit;
    protected EditText masterPhoneEdit;

    protected EditText shipNameEdit;
    protected EditText tonsEdit;

    /**
     * When it is non-null, refreshView copies the master, ship and tonnage fields from it into the
     * edit texts and into cargoDto.
     */
    protected OrderTakingShipDto orderTakingShip;

    /**
     * Used both to show and to parse the date views, so the date checks only work while the views
     * hold text in this pattern.
     */
    protected SimpleDateFormat dateFormat;

    // 认证标志
    private TextView authTipsView;

    /**
     * Authentication and VIP prompts; queryAuthStatus and setContentView only ever hide them and
     * never show them again.
     */
    private TextView authView;

    private TextView vipTipsView;

    private TextView vipView;

    // 是否允许发货盘
    protected boolean canPublish;

    protected boolean enabled = true;

    /**
     * Registers on the default EventBus before the layout is set; onDestroy unregisters it, so the
     * pair must stay in step or the bus keeps a reference to a destroyed activity.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // 注册EventBus，收到提交货源事件时关闭本页面
        EventBus.getDefault().register(this);
    }

    /**
     * Because this runs on every start and not only on create, coming back from AuthMemberActivity
     * sends a fresh authentication query.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 发货盘是否认证
        this.queryAuthStatus();
    }

    /**
     * Unregisters from EventBus after super.onDestroy, the counterpart of the registration in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Subclasses pass a layout that must contain every id looked up here; a missing id gives null,
     * and the first setOnClickListener on it throws. This call also resets cargoDto to a new empty
     * object.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // 初始化
        this.cargoDto = new ScfCargoDto();

        // Ship fields are filled by refreshView only when orderTakingShip is present.
        shipInfoLayout = this.findViewById(R.id.layout_shipInfo);
        masterNameEdit = (EditText) findViewById(R.id.et_masterName);
        masterPhoneEdit = (EditText) findViewById(R.id.et_masterPhone);
        shipNameEdit = (EditText) findViewById(R.id.et_shipName);
        tonsEdit = (EditText) findViewById(R.id.et_tons);

        startBeginView = (TextView) this.findViewById(R.id.start_time_begain);
        startEndView = (TextView) this.findViewById(R.id.start_time_end);

        validityView = (TextView) this.findViewById(R.id.et_youxiaoqi);

        startPortView = (TextView) this.findViewById(R.id.start_port);
        endPortView = (TextView) this.findViewById(R.id.end_port);

        addStartButton = (Button) this.findViewById(R.id.addStart);
        addEndButton = (Button) this.findViewById(R.id.addEnd);

        // Both port buttons hide the soft keyboard first, then open the same picker and pass the
        // view that should receive the result.
        addStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showPortPicker(startPortView);
            }
        });

        addEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showPortPicker(endPortView);
            }
        });

        // The picker caches must exist before any button press, because showPortPicker checks
        // their size before it fills them.
        cityNames = new ArrayList<>();
        portNames = new ArrayList<>();
        portNos = new ArrayList<>();

        // With Locale.CHINA the pattern yields a four-digit year and two-digit month and day. All
        // three date fields start at today's date, so begin equals end at first.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = dateFormat.format(new Date());
        startBeginView.setText(date);
        startEndView.setText(date);
        validityView.setText(date);

        // The begin-date picker opens on today and has no lower or upper limit, so past dates can
        // be chosen here.
        startBeginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(BasePlanFreightActivity1.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                        // A fresh Calendar keeps the current time of day, and only year, month and
                        // day are replaced; the format then drops the time.
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startBeginView.setText(dateFormat.format(new Date(cal.getTimeInMillis())));

                        // The new begin date is read back from the view and compared with the end
                        // date, so the two views always hold dates that parse.
                        try {
                            Date beginDate = dateFormat.parse(startBeginView.getText().toString());
                            Date endDate = dateFormat.parse(startEndView.getText().toString());

                            // Keeps begin no later than end: if the end shows day 10 and the user
                            // picks day 15 as begin, the end view is moved to day 15 too.
                            if (beginDate.getTime() > endDate.getTime()) {
                                startEndView.setText(startBeginView.getText().toString());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // The end-date picker opens on the later of now and the begin date, and earlier days are
        // blocked.
        startEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                try {
                    // Example: if begin is day 20 and today is day 10, cal becomes day 20 and the
                    // dialog opens there. If begin is earlier than now, cal stays at now.
                    Date date = dateFormat.parse(startBeginView.getText().toString());
                    if (date.getTime() > cal.getTimeInMillis()) {
                        cal.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog dialog = new DatePickerDialog(BasePlanFreightActivity1.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startEndView.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // The minimum is cal's instant, so no day before max(today, begin) can be picked.
                // If the parse failed, cal stays at now.
                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
                dialog.show();
            }
        });

        // The validity date is kept between today and the loading end date.
        validityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(BasePlanFreightActivity1.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        validityView.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // cal is still now, so days before today are disabled.
                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());

                // The upper limit comes from the end date. A parse failure leaves no maximum set.
                try {
                    Date date = dateFormat.parse(startEndView.getText().toString());
                    // Example: end is day 20 and today is day 10, so the picker allows days 10 to
                    // 20.
                    if (date.getTime() > cal.getTimeInMillis()) {
                        dialog.getDatePicker().setMaxDate(date.getTime());
                    } else {
                        // An end date of today or earlier parses to midnight, which is before now,
                        // so the maximum becomes now and only today can be picked.
                        dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                dialog.show();
            }
        });

        authTipsView = (TextView) findViewById(R.id.tv_authTips);
        this.vipTipsView = (TextView) this.findViewById(R.id.tv_vipTips);
        this.authView = (TextView) this.findViewById(R.id.tv_auth);
        this.vipView = (TextView) this.findViewById(R.id.tv_vip);

        // 已是VIP
        if (ScfYesNoCode.yes == GlobalApplication.getInstance().getUserData().getIsVip()) {
            // A VIP user gets neither the VIP tip nor the button. Everyone else gets a button that
            // opens WebActivity, with title and url passed as extras.
            this.vipTipsView.setVisibility(View.GONE);
            this.vipView.setVisibility(View.GONE);
        } else {
            this.vipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BasePlanFreightActivity1.this, WebActivity.class);
                    intent.putExtra("title", "VIP用户");
                    intent.putExtra("url", "http://www.freight-app.example/protocol/vip");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Parallel caches for the two-level picker: cityNames[i] goes with portNames[i] and
     * portNos[i], and portNames[i][j] is the port whose number is portNos[i][j].
     */
    private List<String> cityNames;
    private List<ArrayList<String>> portNames;
    private List<ArrayList<String>> portNos;

    /**
     * Shows a city/port picker for the given view and writes the chosen port's text and number
     * back into that view.
     */
    private void showPortPicker(final View anchor) {
        // The lists are built lazily on first use and again after addPort clears them. If the
        // repository map is empty, they stay empty and the picker shows nothing.
        if (cityNames.size() <= 0 || portNames.size() <= 0) {
            // The outer loop over enum values with an inner scan of the map gives the lists enum
            // order, whatever order the map iterates in.
            Map<ScfPortCityCode, List<ScfPortData>> ports = PortRepository.loadPorts(anchor.getContext());
            ScfPortCityCode[] items = ScfPortCityCode.values();
            Map<ScfPortCityCode, String> names = new HashMap<>();
            try {
                // Cities come in enum order and only when the map has an entry for them, so a
                // picker index is not an enum ordinal.
                for (int i = 0; i < items.length; i++) {
                    //通过迭代器遍历map每个条目的键和值
                    for (Map.Entry<ScfPortCityCode, List<ScfPortData>> entry : ports.entrySet()) {
                        if (entry.getKey() == items[i]) {
                            cityNames.add(entry.getKey().getDescription());
                            List<ScfPortData> entryValue = entry.getValue();
                            ArrayList<String> nameArray = new ArrayList<>();
                            ArrayList<String> codeArray = new ArrayList<>();

                            for (ScfPortData portData : entryValue) {
                                nameArray.add(portData.getPortName());
                                codeArray.add(portData.getPortNo());
                            }
                            portNames.add(nameArray);
                            portNos.add(codeArray);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // options1 is the city index and option2 the port index within that city; the third level
        // is not used.
        PickerView pickerView = new PickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String text = cityNames.get(options1) + "." + portNames.get(options1).get(option2);
                // Example: cityNames[1] = "A" and portNames[1][2] = "B" show "A.B", and the view's
                // tag becomes portNos[1][2].
                TextView textView = (TextView) anchor;
                textView.setText(text);
                anchor.setTag(portNos.get(options1).get(option2));
            }
        }).addExtraButton("新增港口", new OnAddPortListener() {
            // The extra button opens the add-port dialog for the same view, so a new port lands in
            // the field the picker was opened for.
            @Override
            public void onAddPort(View v) {
                showAddPortDialog(anchor);
            }
        }).setTitleText("港口选择").setDividerColor(0xFF000000).setCenterTextColor(0xFF000000).setContentTextSize(20).setSubmitColor(getResources().getColor(R.color.colorPrimary)).setCancelColor(getResources().getColor(R.color.colorPrimary)).build();
        // A two-level picker: the first column is cityNames, and the second shows the portNames
        // list of the selected city.
        pickerView.setPicker(cityNames, portNames);//二级选择器

        pickerView.show();

    }

    /**
     * Asks for a port name and a city, then hands them to addPort together with the target view.
     * Cancel closes the dialog and nothing else happens.
     */
    private void showAddPortDialog(final View anchor) {
        LayoutInflater factory = LayoutInflater.from(this);
        View addPortView = factory.inflate(R.layout.college_item, null);
        final EditText portEdit = (EditText) addPortView.findViewById(R.id.port);
        final Spinner citySpinner = (Spinner) addPortView.findViewById(R.id.city);

        // The spinner offers every ScfPortCityCode value, not only cities that already have ports
        // in the picker. Each item's id is the enum code and its label is the description.
        ArrayList<OptionItem> optionItems = new ArrayList<>();
        // 港口所在城市
        for (ScfPortCityCode cityCode : ScfPortCityCode.values()) {
            optionItems.add(new OptionItem(cityCode.getCode(), cityCode.getDescription()));
        }
        citySpinner.setAdapter(new ArrayAdapter<OptionItem>(this, android.R.layout.simple_spinner_item, optionItems));

        new AlertDialog.Builder(this).setTitle("新增港口")
                .setView(addPortView).setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is passed on as typed, even when empty; the server response
                        // decides the outcome.
                        String portName = portEdit.getText().toString();
                        String cityCode = ((OptionItem) citySpinner.getSelectedItem()).getId();
                        addPort(portName, cityCode, anchor);
                    }
                }).show();
    }

    private void addPort(String portName, String portCityCode, View anchor) {
        final View view = anchor;
        // The encoded name and the city code are appended to the query, with portNo left empty.
        // The assigned number comes back in the response content.
        String url = "/u/common/port/addPort?portCityCode=" + portCityCode + "&portName=" + Uri.encode(portName) + "&portNo=";

        // AuthCallback receives the same url as getRequest below. Each callback posts its UI work
        // through runOnUiThread, because views, toasts and the loading dialog may only be touched
        // on the main thread.
        AuthCallback callback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The null and isShowing checks keep the shared loadingDialog from being
                        // shown twice or dismissed when it is not showing.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String responseBodyStr) {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        Logger.log("新增港口=" + responseBodyStr);
                        ConvertData convertData = new ConvertData(responseBodyStr);
                        String returnCode = convertData.getReturnCode();
                        // Only the literal return code "Success" counts as success; any other code
                        // shows the server message if there is one.
                        if (returnCode.equals("Success")) {
                            // The return value is not kept. Clearing the three caches below makes
                            // the next showPortPicker call rebuild them from
                            // PortRepository.loadPorts.
                            PortRepository.loadPorts(BasePlanFreightActivity1.this);
                            // 清空缓存
                            cityNames.clear();
                            // All three lists must be cleared together, or the parallel indexes
                            // would no longer match.
                            portNames.clear();
                            portNos.clear();

                            // The content is read as a string map with the keys portNo and
                            // fullPortName.
                            HashMap<String, String> map = (HashMap<String, String>) convertData.getContent();
                            String portNo = map.get("portNo");
                            String fullPortName = map.get("fullPortName");
                            // The target view is only updated when both values are non-empty;
                            // otherwise the field keeps its old text and tag, and only the toast
                            // appears.
                            if (!TextUtils.isEmpty(portNo) && !TextUtils.isEmpty(fullPortName)) {
                                TextView tv = (TextView) view;
                                tv.setText(fullPortName);
                                anchor.setTag(portNo);
                            }
                            Toast.makeText(BasePlanFreightActivity1.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (convertData.getMessage() != null) {
                            Toast.makeText(BasePlanFreightActivity1.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                // A server-side failure closes the loading dialog and shows the message when one
                // is given.
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (message != null) {
                            Toast.makeText(BasePlanFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                // A network error closes the loading dialog and shows a fixed connection-error
                // toast.
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        Toast.makeText(BasePlanFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        };

        // A GET with the query built above; the result arrives through the callback methods.
        httpRequester.getRequest(url, callback);
    }

    // 是否有发货盘的权限
    private void queryAuthStatus() {

        // No loading dialog is shown for this check. Every failure path leaves canPublish at its
        // previous value, which is false unless an earlier response set it.
        AuthCallback callback = new AuthCallback(this, this.httpRequester, "/u/userAuth/isAuth") {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Call call, final String responseBodyStr) {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Logger.log("获取是否可以发货盘=" + responseBodyStr);
                        ConvertData convertData = new ConvertData(responseBodyStr);
                        String returnCode = convertData.getReturnCode();
                        if (returnCode.equals("Success")) {
                            // The content is cast to Boolean and unboxed: true hides the tip and
                            // the button, and false wires the button to open AuthMemberActivity.
                            BasePlanFreightActivity1.this.canPublish = (Boolean) convertData.getContent();
                            // 已认证
                            if (BasePlanFreightActivity1.this.canPublish) {
                                authTipsView.setVisibility(View.GONE);
                                authView.setVisibility(View.GONE);
                            } else {
                                authView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(BasePlanFreightActivity1.this, AuthMemberActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else if (convertData.getMessage() != null) {
                            Toast.makeText(BasePlanFreightActivity1.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                // Unlike the other requests, this toast is shown without a null check on message.
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BasePlanFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BasePlanFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        this.httpRequester.getRequest("/u/userAuth/isAuth", callback);
    }

    /**
     * For subclasses: sets a dropdown adapter whose open list marks the selected city with the
     * primary colour and white text, and shows the other rows as black on white.
     */
    protected void bindCityAdapter(ArrayList<OptionItem> optionItems, Spinner citySpinner) {
        try {
            citySpinner.setAdapter(new ArrayAdapter<OptionItem>(citySpinner.getContext(), R.layout.my_simple_spinner_dropdown_item, optionItems) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    // A row is inflated only when none can be reused. Colours are then set on that
                    // view before super.getDropDownView reuses it and binds the item text.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(citySpinner.getContext()).inflate(R.layout.my_simple_spinner_dropdown_item, null);
                    }
                    // The check compares with the spinner's current selection, so the highlight
                    // follows the selected item each time the list is drawn.
                    if (citySpinner.getSelectedItemPosition() == position) {
                        if (convertView instanceof CheckedTextView) {
                            convertView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            ((CheckedTextView) convertView).setTextColor(Color.parseColor("#ffffffff"));
                        }
                    } else {
                        if (convertView instanceof CheckedTextView) {
                            convertView.setBackgroundColor(Color.parseColor("#ffffffff"));
                            ((CheckedTextView) convertView).setTextColor(Color.parseColor("#ff000000"));
                        }
                    }
                    // Because convertView is now non-null, ArrayAdapter reuses it, so the colours
                    // set above are kept.
                    return super.getDropDownView(position, convertView, parent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Uses the window token of the decor view. peekDecorView returns null before a decor
        // exists, and then nothing happens.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(BasePlanFreightActivity1.this.INPUT_METHOD_SERVICE);
        View view = getWindow().peekDecorView();
        if (view != null) {
            IBinder binder = view.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Linear search on OptionItem id that returns the first match. Example: ids ["A", "B"] with
     * code "B" give 1, and a code not in the list gives -1.
     */
    protected int indexOfCode(ArrayList<OptionItem> optionItems, String code) {
        for (int i = 0; i < optionItems.size(); i++) {
            OptionItem optionItem = optionItems.get(i);
            if (optionItem.getId().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    protected void refreshView() {
        // 初始化界面
        if (orderTakingShip != null) {
            masterNameEdit.setText(orderTakingShip.getMasterName());
            masterPhoneEdit.setText(orderTakingShip.getMasterPhone());

            shipNameEdit.setText(orderTakingShip.getShipName());
            // Tons and unit are joined with no separator: tons 500 and unit "t" show "500t".
            // cargoDto gets the number alone.
            tonsEdit.setText(orderTakingShip.getTons() + orderTakingShip.getCargoUnit());

            // These ship and order ids are copied only when orderTakingShip is set; without it,
            // cargoDto keeps whatever values it had.
            this.cargoDto.setShipName(orderTakingShip.getShipName());
            this.cargoDto.setTons(orderTakingShip.getTons());
            this.cargoDto.setOrderId(orderTakingShip.getOrderId());
            this.cargoDto.setCargoSubType(orderTakingShip.getCargoSubType());
            this.cargoDto.setShipId(orderTakingShip.getShipId());
        }
        // These setText calls always run, so null dates or ports in cargoDto replace today's
        // defaults with empty text. Only text is set here; the port views' tags are left as they
        // were.
        startBeginView.setText(cargoDto.getLayStartDate());
        startEndView.setText(cargoDto.getLayEndDate());
        validityView.setText(cargoDto.getEffectDays());
        startPortView.setText(cargoDto.getStartPortData());
        endPortView.setText(cargoDto.getEndPortData());
    }

    /**
     * 本页直接提交货盘（提交按钮）：cargoDto 发往 /o/cargo/addCargo，成功后关闭本页
     */
    protected void submitCargo(Button button) {
        // serializeNulls makes every unset field appear as JSON null in the request body instead
        // of being left out.
        String json = new GsonBuilder().serializeNulls().create().toJson(cargoDto);
        Logger.log("提交数据:" + json);
        // The body is built once and passed both to AuthCallback and to postRequest.
        RequestBody body = RequestBody.create(ApiClient.jsonType, json);
        String subUrl = "/o/cargo/addCargo";
        AuthCallback callback = new AuthCallback(this, httpRequester, subUrl, body) {
            @Override
            public void onRequestStart() {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call c, final String response) {
                Logger.log("提交计划结果 c:" + response);
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ConvertData cd = new ConvertData(response);
                        if (cd.getReturnCode().equals("Success")) {
                            Toast.makeText(BasePlanFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                            // On success the message is shown and the page closes; on any other
                            // code it stays open so the data can be changed and sent again.
                            BasePlanFreightActivity1.this.finish();
                        } else if (cd.getMessage() != null) {
                            Toast.makeText(BasePlanFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (message != null) {
                            Toast.makeText(BasePlanFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call c, IOException e) {
                BasePlanFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(BasePlanFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The button is handed to the callback before the request starts.
        callback.disableView(button);
        httpRequester.postRequest(subUrl, body, callback);
    }

    /**
     * Shows a notice that the user is not authenticated; both dialog buttons only dismiss it.
     */
    protected void showUnauthDialog() {
        (new CommonDialog(BasePlanFreightActivity1.this, 1, "您还没有认证，无法发订单", new CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog dialog, boolean isOk) {
                if (isOk) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        })).show();
    }

    /**
     * Without a threadMode, EventBus calls this on the thread that posted the event. Any TagHolder
     * with another name is ignored.
     */
    @Subscribe
    public void onMessageEvent(TagHolder message) {

        // 收到提交货源事件后关闭本界面
        if (message.getName() != null && message.getName().equals("Event_Submit_Cargo")) {
            Logger.log("EventBus--关闭P1");
            this.finish();
        }
    }

}
