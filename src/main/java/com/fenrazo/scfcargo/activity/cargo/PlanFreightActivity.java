/*
 * Runs the cargo owner's "publish freight plan" form: the user fills in cargo name, price, tonnage
 * range, loss rate, dates, ports and several enum choices, then submitPlan checks the fields and
 * posts them as JSON through postPlanCargo. onCreate calls initViews to wire views, date defaults
 * and spinners, and then loadCompanies fetches owner companies into companyItems, which backs the
 * company spinner. Port choice reads the port table lazily into three parallel lists that
 * showPortPicker and addPort share; a chosen port's number is kept as the port view's tag and read
 * back at submit. Network callbacks hop back through runOnUiThread before touching views or the
 * shared loadingDialog.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;

import com.fenrazo.picker.PickerBuilder;
import com.fenrazo.picker.listener.OnAddPortListener;
import com.fenrazo.picker.listener.OnOptionsSelectListener;
import com.fenrazo.picker.view.PickerView;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsMngType;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.domain.scfreight.ScfPortData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.util.PortRepository;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货方制定计划(发Order)
 */
public class PlanFreightActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These three date views hold yyyy-MM-dd text. The click handlers and submitPlan parse that
     * text back with dateFormat, so the text is the only store of the chosen days.
     */
    private TextView startTimeBeginView;
    private TextView startTimeEndView;
    private TextView validDateView;
    private EditText cargoNameEdit, unitPriceEdit, tonTeuMinEdit, tonTeuEdit, shortageRateEdit;
    private Spinner companySpinner, measureSpinner, sailClothSpinner, cargoMngTypeSpinner, escortSpinner;
    private TextView unitTextView;
    private Button saveButton, commitButton, addStartButton, addEndButton;
    /**
     * Each port view shows "city.port" text, and its tag holds the matching port number. Both the
     * picker and addPort set the tag, and submitPlan sends it as startPortNo or endPortNo when it
     * is present.
     */
    private TextView startPortView, endPortView;
    private ScfCargoDto cargoDto;

    /**
     * One pattern serves for both display and parsing. It is created in initViews, so it must
     * exist before any click handler or submitPlan runs.
     */
    private SimpleDateFormat dateFormat;
    /**
     * This is the backing list of companyAdapter, so loadCompanies clears and refills it in place
     * and then notifies the adapter, instead of replacing the list.
     */
    private List<OptionItem> companyItems;
    private ArrayAdapter<OptionItem> companyAdapter;
    /**
     * These are parallel lists: entry i of portCityNames is a city, portNames.get(i) holds its
     * port names, and portNos.get(i) holds the port numbers in the same positions. Picker indexes
     * (city, port) address all three at once.
     */
    private List<String> portCityNames;
    private List<ArrayList<String>> portNames;
    private List<ArrayList<String>> portNos;
    /**
     * This prefix is used when a price or loss-rate field receives a lone "."; the field is
     * rewritten as "0.".
     */
    private String defaultValue = "0";
    private boolean initialized = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_plan_freight);
        initViews();
        loadCompanies();
    }

    private void initViews() {
        this.startTimeBeginView = (TextView) findViewById(R.id.start_time_begain);
        this.startTimeEndView = (TextView) findViewById(R.id.start_time_end);
        this.validDateView = (TextView) findViewById(R.id.et_youxiaoqi);

        this.cargoNameEdit = (EditText) findViewById(R.id.et_cargo_name);
        this.tonTeuMinEdit = (EditText) findViewById(R.id.et_tonTeuMin);
        this.tonTeuEdit = (EditText) findViewById(R.id.et_tonTeu);
        this.unitPriceEdit = (EditText) findViewById(R.id.et_unit_price);
        this.shortageRateEdit = (EditText) findViewById(R.id.et_shortageRate);

        this.companySpinner = (Spinner) findViewById(R.id.sp_cargoCompNames);
        this.measureSpinner = (Spinner) findViewById(R.id.sp_measure);
        this.unitTextView = (TextView) findViewById(R.id.tv_unit);

        this.sailClothSpinner = (Spinner) findViewById(R.id.sp_sailCloth);
        this.cargoMngTypeSpinner = (Spinner) findViewById(R.id.sp_cargo_mngtype);
        this.escortSpinner = (Spinner) findViewById(R.id.sp_escort);

        this.startPortView = (TextView) findViewById(R.id.start_port);
        this.endPortView = (TextView) findViewById(R.id.end_port);
        this.addStartButton = (Button) findViewById(R.id.addStart);
        this.addEndButton = (Button) findViewById(R.id.addEnd);
        // Each add button opens the same picker but passes its own port view as the anchor, so the
        // chosen port lands in the start or the end field.
        this.addStartButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPortPicker(startPortView);
            }
        });
        this.addEndButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPortPicker(endPortView);
            }
        });

        this.saveButton = (Button)findViewById(R.id.btn_save);
        this.commitButton = (Button)findViewById(R.id.btn_commit);
        // The activity handles save, commit and the three date views in its own onClick and
        // switches on the view id.
        this.saveButton.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);
        this.startTimeBeginView.setOnClickListener(this);
        this.startTimeEndView.setOnClickListener(this);
        this.validDateView.setOnClickListener(this);

        // All three date views start at today's date. Later checks parse this same text, so a
        // freshly opened form passes the "not before today" rules.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String currentDate = dateFormat.format(new Date());
        this.startTimeBeginView.setText(currentDate);
        this.startTimeEndView.setText(currentDate);
        this.validDateView.setText(currentDate);
        this.portCityNames = new ArrayList<String>();
        this.portNames = new ArrayList<ArrayList<String>>();
        this.portNos = new ArrayList<ArrayList<String>>();

        this.companyItems = new ArrayList<OptionItem>();
        // The drop-down rows are recoloured by selection: the row at the spinner's current
        // position gets the primary colour with white text, and every other row gets white with
        // black text. Colouring happens only when the row view is a CheckedTextView.
        this.companyAdapter = new ArrayAdapter<OptionItem>(this, R.layout.my_simple_spinner_dropdown_item, companyItems) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(PlanFreightActivity.this);
                    convertView = inflater.inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                }
                int index = companySpinner.getSelectedItemPosition();
                if (index == position) {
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

                // The styled convertView is handed to super, so ArrayAdapter reuses it to bind the
                // item text rather than inflating a new row, and the colours set above stay on it.
                return super.getDropDownView(position, convertView, parent);
            }
        };
        this.companySpinner.setAdapter(companyAdapter);

        final ArrayList<OptionItem> measureItems = new ArrayList<OptionItem>();
        // teu is left out, so the measure spinner offers only the other ScfMeasureCode values.
        // Each option's id is the enum name, which submitPlan turns back into the enum with
        // valueOf.
        for (ScfMeasureCode one : ScfMeasureCode.values()) {
            if (ScfMeasureCode.teu != one) {
                OptionItem measure = new OptionItem(one.name(), one.getDescription());
                measureItems.add(measure);
            }
        }
        setupSpinner(measureItems, this.measureSpinner);
        this.measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The unit label follows the chosen measure; an option named X makes the label
                // read "元/X".
                OptionItem item = measureItems.get(position);
                unitTextView.setText("元/" + item.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final ArrayList<OptionItem> yesnoItems = new ArrayList<OptionItem>();
        for (ScfYesNoCode one : ScfYesNoCode.values()) {
            OptionItem item = new OptionItem(one.name(), one.getDescription());
            yesnoItems.add(item);
        }
        setupSpinner(yesnoItems, this.sailClothSpinner);

        final ArrayList<OptionItem> cargoMngTypeItems = new ArrayList<OptionItem>();
        for (ScfGoodsMngType one : ScfGoodsMngType.values()) {
            OptionItem item = new OptionItem(one.name(), one.getDescription());
            cargoMngTypeItems.add(item);
        }
        setupSpinner(cargoMngTypeItems, this.cargoMngTypeSpinner);

        final ArrayList<OptionItem> escortItems = new ArrayList<OptionItem>();
        for (ScfEscortCode one : ScfEscortCode.values()) {
            OptionItem item = new OptionItem(one.name(), one.getDescription());
            escortItems.add(item);
        }
        setupSpinner(escortItems, this.escortSpinner);

        //输入"."时自动补全为"0."
        unitPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lone "." becomes "0." with the cursor placed after it at position 2. setText
                // fires this watcher again, but "0." no longer equals ".", so the rewrite does not
                // repeat.
                if (editable.toString().equals(".")) {
                    unitPriceEdit.setText(defaultValue + ".");
                    unitPriceEdit.setSelection((defaultValue + ".").length());
                }
            }
        });

        //输入"."时自动补全为"0."，损耗率最大为20
        shortageRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This rewrites a lone "." as "0." and returns, leaving the range check to the
                // nested pass that setText triggers on the new text.
                if (editable.toString().equals(".")) {
                    shortageRateEdit.setText(defaultValue + ".");
                    shortageRateEdit.setSelection((defaultValue+".").length());
                    return;
                }
                if (editable.toString().isEmpty() == false) {
                    // Loss rate is capped at 20: typing "25" is replaced by "20", while "19.5" is
                    // left as typed. Empty text skips the check, so the field can be cleared.
                    if (Double.valueOf(editable.toString()) > 20) {
                        shortageRateEdit.setText(String.valueOf(20));
                        shortageRateEdit.setSelection(String.valueOf(20).length());
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is reapplied each time the activity becomes visible.
        setTitleText("发订单");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Commit sends the plan with status published.
                submitPlan(ScfFreightCode.published.name()); // 提交
                break;
            case R.id.btn_save:
                // Save submits only when the button label reads "保存草稿", and then it sends status
                // edit. With any other label the click does nothing.
                String statusName = ((Button) view).getText().toString();
                boolean isDraft = "保存草稿".equals(statusName);
                if (isDraft) submitPlan(ScfFreightCode.edit.name());
                break;
            // The begin-day dialog opens on today and sets no lower bound. After a pick, if the
            // begin day is later than the end day, the end day is set equal to it. For example,
            // choosing a begin day three days past the current end day moves the end day to that
            // same day.
            case R.id.start_time_begain:
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are replaced, so the calendar keeps the current
                        // time of day. dateFormat drops that time when formatting.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startTimeBeginView.setText(dateFormat.format(new Date(c.getTimeInMillis())));
                        try {
                            // Both texts are re-parsed as whole days for the comparison. If either
                            // text is not yyyy-MM-dd, ParseException is printed and the end day
                            // stays as it was.
                            Date beginDate = dateFormat.parse(startTimeBeginView.getText().toString());
                            Date endDate = dateFormat.parse(startTimeEndView.getText().toString());
                            if (beginDate.getTime() > endDate.getTime()) {
                                startTimeEndView.setText(startTimeBeginView.getText().toString());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.start_time_end:
                // The end-day dialog starts at the later of now and the begin day. The same
                // instant becomes its minimum, so the end day cannot be earlier than today or than
                // the begin day.
                Calendar current = Calendar.getInstance();
                try {
                    Date beginDate = dateFormat.parse(startTimeBeginView.getText().toString());
                    if (beginDate.getTime() > current.getTimeInMillis()) {
                        current.setTime(beginDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startTimeEndView.setText(dateFormat.format(new Date(c.getTimeInMillis())));
                    }
                }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
                datePickerDialog2.getDatePicker().setMinDate(current.getTimeInMillis());
                datePickerDialog2.show();
                break;
            case R.id.et_youxiaoqi:
                // The valid-day dialog runs from now up to the loading end day. If the parsed end
                // day (its midnight) is not after now, the maximum falls back to now. Example:
                // when the end day is today, its midnight is before now, so only today can be
                // picked.
                Calendar valid = Calendar.getInstance();
                DatePickerDialog datePickerDialog3 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        validDateView.setText(dateFormat.format(new Date(c.getTimeInMillis())));
                    }
                }, valid.get(Calendar.YEAR), valid.get(Calendar.MONTH), valid.get(Calendar.DAY_OF_MONTH));
                datePickerDialog3.getDatePicker().setMinDate(valid.getTimeInMillis());
                try {
                    Date endDate = dateFormat.parse(startTimeEndView.getText().toString());
                    if (endDate.getTime() > valid.getTimeInMillis()) {
                        datePickerDialog3.getDatePicker().setMaxDate(endDate.getTime());
                    }else{
                        datePickerDialog3.getDatePicker().setMaxDate(valid.getTimeInMillis());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                datePickerDialog3.show();
                break;
        }
    }

    private void showPortPicker(final View anchor) {
        // The port lists are built only while one of them is empty. addPort clears them after a
        // successful add, which makes the next opening rebuild them from PortRepository.
        if (portCityNames.size() <= 0 || portNames.size() <= 0) {
            Map<ScfPortCityCode, List<ScfPortData>> portsMap = PortRepository.loadPorts(anchor.getContext());
            ScfPortCityCode[] portCityCodes = ScfPortCityCode.values();
            final Map<ScfPortCityCode, List<ScfPortData>> citiesWithPorts = new HashMap<ScfPortCityCode, List<ScfPortData>>();
            try {
                // The outer loop walks ScfPortCityCode in declaration order, so cities appear in
                // enum order rather than HashMap order. A city code with no entry in portsMap adds
                // nothing, which keeps the three lists the same length.
                for (int i = 0; i < portCityCodes.length; i++) {
                    for (Map.Entry<ScfPortCityCode, List<ScfPortData>> one : portsMap.entrySet()) {
                        if (one.getKey() == portCityCodes[i]) {
                            // 城市名
                            this.portCityNames.add(one.getKey().getDescription());

                            // 码头名及码头号
                            List<ScfPortData> portDataList = one.getValue();
                            List<String> finalPortNames = new ArrayList<String>();
                            List<String> finalPortNos = new ArrayList<String>();
                            for (ScfPortData portData : portDataList) {
                                finalPortNames.add(portData.getPortName());
                                finalPortNos.add(portData.getPortNo());
                            }
                            // These casts hold because both lists are created as ArrayList just
                            // above.
                            this.portNames.add((ArrayList<String>) finalPortNames);
                            this.portNos.add((ArrayList<String>) finalPortNos);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // options1 is the city index and option2 the port index within that city. The view text
        // becomes "city.port", and the tag becomes the port number at the same indexes in portNos.
        PickerView pickerView = new PickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String portName = portCityNames.get(options1) + "." + portNames.get(options1).get(option2);
                ((TextView) anchor).setText(portName);
                anchor.setTag(portNos.get(options1).get(option2));
            }
        }).setAddPortButton("新增港口", new OnAddPortListener() {
            @Override
            public void onAddPort(View v) {
                showAddPortDialog(anchor);
            }
        }).setTitle("港口选择")
                .setTextColorOut(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .setCancelColor(getResources().getColor(R.color.colorPrimary))
                .build();

        // Only two levels are supplied, so the callback's third index is not used.
        pickerView.setPicker(portCityNames, portNames);
        pickerView.show();
    }

    /**
     * The dialog offers a free-text port name and a spinner of every ScfPortCityCode. Here the
     * option id is getCode(), not the enum name used by the other spinners, because addPort sends
     * it as portCityCode. Confirm passes the name and code straight on, with no check on the name.
     */
    private void showAddPortDialog(final View anchor) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.college_item, null);
        final EditText portEdit = (EditText) dialogView.findViewById(R.id.port);
        final Spinner portCitySpinner = (Spinner) dialogView.findViewById(R.id.city);
        ArrayList<OptionItem> cityItems = new ArrayList<>();
        for (ScfPortCityCode one : ScfPortCityCode.values()) {
            OptionItem item = new OptionItem(one.getCode(), one.getDescription());
            cityItems.add(item);
        }
        // A raw ArrayAdapter with the platform item layout shows each OptionItem through its
        // toString.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityItems);
        portCitySpinner.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("新增港口").setView(dialogView).setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String portName = portEdit.getText().toString();
                OptionItem selectedCity = (OptionItem) portCitySpinner.getSelectedItem();
                String cityCode = selectedCity.getId();
                addPort(portName, cityCode, anchor);
            }
        }).show();
    }

    /**
     * Attaches an adapter over the given options with the same selection highlighting as the
     * company spinner, but tracking this spinner's own position. If building the adapter throws,
     * the stack trace is printed and the spinner is left as it was.
     */
    private void setupSpinner(ArrayList<OptionItem> optionItems, final Spinner spinner) {
        try {
            ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(spinner.getContext(), R.layout.my_simple_spinner_dropdown_item, optionItems) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater inflater = LayoutInflater.from(spinner.getContext());
                        // Inflating with a null parent means layout params from the row XML's root
                        // are not applied to the row.
                        convertView = inflater.inflate(R.layout.my_simple_spinner_dropdown_item, null);
                    }
                    int index = spinner.getSelectedItemPosition();
                    if (index == position) {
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
                    return super.getDropDownView(position, convertView, parent);
                }
            };
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs the company list for the cargo role. On a "Success" return code it rebuilds the company
     * options; on any other code it shows the server's message. onRequestStart is empty, so no
     * loading dialog appears during this request.
     */
    private void loadCompanies() {
        final String orgCode = ScfRoleCode.cargo.name();
        final String url = "/u/user/company/companyList?roleCodeStr=" + orgCode;
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, final IOException e) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(PlanFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onFailureMessage(final String message) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PlanFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String responseString) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("公司List:" + responseString);
                        ConvertData data = new ConvertData(responseString);
                        if (data.getReturnCode().equals("Success")) {
                            Map<String, Object> content = (Map<String, Object>) data.getContent();
                            List<Map<String, Object>> companyDatas = (List<Map<String, Object>>) content.get("companyDatas");
                            companyItems.clear();
                            // The current user is placed first, at position 0, which makes it the
                            // spinner's default. submitPlan sends the chosen option's name as
                            // cargoCompName.
                            OptionItem userItem = new OptionItem(GlobalApplication.getInstance().getUserData().getId().toString(), GlobalApplication.getInstance().getUserData().getTrueName());
                            companyItems.add(userItem);
                            // Each server map is wrapped in ScfCompanyData. Its id becomes the
                            // option id, and the company name becomes the displayed text.
                            for (Map<String, Object> one : companyDatas) {
                                ScfCompanyData companyData = new ScfCompanyData(one);
                                OptionItem item = new OptionItem(companyData.getId().toString(), companyData.getCompName());
                                companyItems.add(item);
                            }
                            // notifyDataSetChanged is needed because companyItems was changed in
                            // place under the adapter.
                            companyAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(PlanFreightActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

            }

        };

        httpRequester.getRequest(url, authCallback);
    }

    private void addPort(String portName, String cityCode, final View tx) {
        // The port name is URL-encoded with Uri.encode so spaces and non-ASCII text survive the
        // query string. The city code is appended as is, and portNo is sent empty.
        String url = "/u/common/port/addPort?portCityCode=" + cityCode + "&portName=" + Uri.encode(portName) + "&portNo=";
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is shown only if it exists and is not already
                        // showing, and each of the three result callbacks below dismisses it the
                        // same guarded way.
                        if ((loadingDialog != null) && (!loadingDialog.isShowing())) loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String responseString) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        Logger.log("新增港口=" + responseString);
                        ConvertData data = new ConvertData(responseString);
                        if (data.getReturnCode().equals("Success")) {
                            PortRepository.loadPorts(PlanFreightActivity.this);
                            // Clearing all three lists together keeps them parallel, and it makes
                            // showPortPicker's emptiness check rebuild them on the next opening,
                            // so the new port is included.
                            PlanFreightActivity.this.portCityNames.clear();
                            PlanFreightActivity.this.portNames.clear();
                            PlanFreightActivity.this.portNos.clear();
                            Map<String, Object> portData = (HashMap<String, Object>) data.getContent();
                            String portNo = (String) portData.get("portNo");
                            String portName = (String) portData.get("portName");
                            if (!TextUtils.isEmpty(portNo) && !TextUtils.isEmpty(portName)) {
                                // Spaces in the returned name are turned into dots to match the
                                // picker's "city.port" format; "X Y" becomes "X.Y". The view is
                                // filled only when both the name and the number are non-empty.
                                portName = portName.replace(" ", ".");
                                ((TextView) tx).setText(portName);
                                // Like a picker choice, the server's port number is stored as the
                                // tag so submitPlan can send it.
                                tx.setTag(portNo);
                            }
                            Toast.makeText(PlanFreightActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (data.getMessage() != null)
                            Toast.makeText(PlanFreightActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        if (message != null) Toast.makeText(PlanFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        Toast.makeText(PlanFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, authCallback);
    }

    /**
     * POSTs the JSON plan. On a "Success" return code it shows the message and finishes the
     * activity. Otherwise it shows the message only when one is present, and the form stays open
     * for correction.
     */
    private void postPlanCargo(RequestBody body) {
        String url = "/o/cargo/addPlanCargo";
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url, body) {

            @Override
            public void onRequestStart() {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (!loadingDialog.isShowing())) loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String responseString) {
                // This log call runs on the callback's own thread, before the hop to the UI
                // thread.
                Logger.log("提交计划结果 c:" + responseString);
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        ConvertData data = new ConvertData(responseString);
                        if (data.getReturnCode().equals("Success")) {
                            Toast.makeText(PlanFreightActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                            PlanFreightActivity.this.finish();
                        } else if (data.getMessage() != null)
                            Toast.makeText(PlanFreightActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        if (message != null) Toast.makeText(PlanFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                PlanFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ((loadingDialog != null) && (loadingDialog.isShowing())) loadingDialog.dismiss();
                        Toast.makeText(PlanFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The commit button is registered with the callback through disableView before the request
        // is sent.
        authCallback.disableView(this.commitButton);
        httpRequester.postRequest(url, body, authCallback);
    }

    /**
     * Builds the request JSON in a fixed order and returns at the first failed rule with a toast,
     * so nothing is posted until every check passes. The order is: status, company, owner id,
     * loading days, valid day, ports, cargo name, enum choices, loss rate, price, tonnage range.
     */
    private void submitPlan(String status) {
        if (null == this.cargoDto)
            this.cargoDto = new ScfCargoDto();

        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            OptionItem company = (OptionItem) this.companySpinner.getSelectedItem();
            // A null selection occurs while the company list is still empty, for example before
            // loadCompanies has responded.
            if (company == null) {
                Toast.makeText(this, "提交参数有误,货主公司不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("cargoCompName", company.getName());
            json.put("ownerId", GlobalApplication.getInstance().getUserData().getId().toString());
            // Formatting and then re-parsing today strips the time, giving today's midnight. A day
            // equal to today therefore passes the checks below (its midnight equals currentTime),
            // and yesterday fails.
            long currentTime = dateFormat.parse(dateFormat.format(new Date())).getTime();
            String startTime = this.startTimeBeginView.getText().toString();
            String endTime = this.startTimeEndView.getText().toString();
            // Both loading days must be non-empty to be checked and sent. The views start filled
            // with today's date from initViews.
            if ((!"".equals(startTime)) && (!"".equals(endTime))) {
                long startTimeLong = dateFormat.parse(startTime).getTime();
                long endTimeLong = dateFormat.parse(endTime).getTime();
                if (startTimeLong < currentTime) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                json.put("layStartDate", this.startTimeBeginView.getText().toString());
                if (endTimeLong < currentTime) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                json.put("layEndDate", this.startTimeEndView.getText().toString());
            } else {
                Toast.makeText(this, "请选择受载日期", Toast.LENGTH_SHORT).show();
            }
            String validDate = this.validDateView.getText().toString();
            if (!"".equals(validDate)) {
                // The valid day uses the same whole-day comparison: today passes, and any earlier
                // day is rejected.
                if (dateFormat.parse(validDate).getTime() < currentTime) {
                    Toast.makeText(this, "有效日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The valid day's date text is sent under the key effectDays.
                json.put("effectDays", this.validDateView.getText().toString());
            } else {
                Toast.makeText(this, "请选择有效日期", Toast.LENGTH_SHORT).show();
            }
            // The port text is added when present, and the port number only when a tag was set by
            // the picker or by addPort.
            if (!TextUtils.isEmpty(this.startPortView.getText().toString())) {
                json.put("startPortData", this.startPortView.getText().toString());
                if (this.startPortView.getTag() != null) {
                    json.put("startPortNo", this.startPortView.getTag().toString());
                }
            }
            if (!TextUtils.isEmpty(this.endPortView.getText().toString())) {
                json.put("endPortData", this.endPortView.getText().toString());
                if (this.endPortView.getTag() != null) {
                    json.put("endPortNo", this.endPortView.getTag().toString());
                }
            }
            // These emptiness checks run after the optional puts above. The partly filled JSON is
            // dropped on return, so the order has no effect on what is sent.
            if (TextUtils.isEmpty(this.startPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物装货港不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(this.endPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物卸货港不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(this.cargoNameEdit.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("cargoName", this.cargoNameEdit.getText().toString());//货物
            // Each spinner's option id is the enum name, so valueOf turns it back into the enum
            // constant placed in the JSON.
            json.put("measure", ScfMeasureCode.valueOf(((OptionItem) this.measureSpinner.getSelectedItem()).getId()));

            // An empty loss rate is sent as 0.0. Otherwise the text, already capped at 20 by its
            // watcher, is parsed as a double.
            if(!TextUtils.isEmpty(this.shortageRateEdit.getText())){
                json.put("shortageRate", Double.parseDouble(this.shortageRateEdit.getText().toString()));
            }else{
                json.put("shortageRate", 0.0);
            }

            json.put("sailCloth", ScfYesNoCode.valueOf(((OptionItem) this.sailClothSpinner.getSelectedItem()).getId()));
            json.put("cargoMngType", ScfGoodsMngType.valueOf(((OptionItem) this.cargoMngTypeSpinner.getSelectedItem()).getId()));
            json.put("escort", ScfEscortCode.valueOf(((OptionItem) this.escortSpinner.getSelectedItem()).getId()));
            if(TextUtils.isEmpty(this.unitPriceEdit.getText())){
                Toast.makeText(this, "提交参数有误,运价不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("price", Double.parseDouble(this.unitPriceEdit.getText().toString()));

            if(TextUtils.isEmpty(this.tonTeuMinEdit.getText())){
                Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Both tonnage fields are required and parsed as whole numbers.
            int tonTeuMin = Integer.parseInt(this.tonTeuMinEdit.getText().toString());
            json.put("tonTeuMin", tonTeuMin);

            if(TextUtils.isEmpty(this.tonTeuEdit.getText())){
                Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            int tonTeu = Integer.parseInt(this.tonTeuEdit.getText().toString());
            // The minimum may equal the maximum but not exceed it: 500 and 500 pass, while 600 and
            // 500 are rejected.
            if(tonTeuMin > tonTeu)
            {
                Toast.makeText(this, "提交参数有误,单船货量范围大小填写错误", Toast.LENGTH_SHORT).show();
                return;
            }
            json.put("tonTeu", tonTeu);

            String data = json.toString();
            // The finished JSON string becomes the request body with ApiClient's JSON media type.
            RequestBody body = RequestBody.create(ApiClient.jsonType, data);
            Logger.log("货方发计划json:" + data);
            this.postPlanCargo(body);
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }


}
