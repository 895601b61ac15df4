/*
 * First step of a plan freight form for bulk cargo: it builds the cargo type and measure spinners,
 * checks the form into cargoDto, then either passes that DTO to PlanJZHFreightActivity2 or submits
 * it. Fields not declared here, such as enabled, cargoNo, orderTakingShip, cargoDto, canPublish,
 * the date and port views, dateFormat, httpRequester and loadingDialog, are inherited from
 * BasePlanFreightActivity1. Opened with isAddCargo false, every input is disabled and the cargo
 * named by the dto is loaded; opened with a cargoId, that cargo is loaded for editing. loadCargo
 * replaces cargoDto with the server's copy and refreshView writes it back into the fields, while
 * buildCargoFromForm goes the other way. Both buttons need canPublish and a successful
 * buildCargoFromForm.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.log.Logger;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 发件杂货运单第一步
 * 1.航线 -- 装货港+卸货港
 * 2.货物 -- 货物名称+货物类型+计量方式+运价
 */
public class PlanJZHFreightActivity1 extends BasePlanFreightActivity1 implements View.OnClickListener {

    private Spinner cargoTypeSpinner; // 货类选择框

    private EditText cargoNameEdit;   // 货名
    /**
     * Minimum and maximum load per ship are read as integers, and buildCargoFromForm requires the
     * minimum to be no larger than the maximum.
     */
    private EditText minTonTeuEdit;   // 最少运载量
    private EditText tonTeuEdit;      // 最大运载量
    private EditText unitPriceEdit;   // 运价

    // 数据准备
    private ArrayList<OptionItem> cargoTypeItems;
    private Spinner measureSpinner;     // 计量方式选择框

    /**
     * The spinner listener looks entries up by spinner position, so this list has to keep the same
     * order as the adapter built from it.
     */
    private ArrayList<OptionItem> measureItems;
    private TextView unitLabel; //计量标签
    private Button nextButton; //下一步
    private Button commitButton; //提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scf_activity_plan_freight1_jzh);
        Intent intent = this.getIntent();

        // Defaults to true, so an intent without the extra opens an editable form.
        enabled = intent.getBooleanExtra("isAddCargo", true);
        cargoNo = intent.getStringExtra("cargoId");

        orderTakingShip = (OrderTakingShipDto) intent.getSerializableExtra("dto");
        // Binds the views, fills both spinners, attaches listeners and then, depending on the
        // intent extras, loads an existing cargo.
        this.queryAuthStatus();
    }

    private void queryAuthStatus() {
        this.cargoNameEdit = (EditText) findViewById(R.id.et_cargo_name);
        this.minTonTeuEdit = (EditText) findViewById(R.id.et_tonTeuMin);
        this.tonTeuEdit = (EditText) findViewById(R.id.et_tonTeu);
        this.unitPriceEdit = (EditText) findViewById(R.id.et_unit_price);
        this.cargoTypeSpinner = (Spinner) findViewById(R.id.spCargoTypes);
        this.measureSpinner = (Spinner) findViewById(R.id.sp_measure);
        this.unitLabel = (TextView) findViewById(R.id.tv_unit);
        this.nextButton = (Button) findViewById(R.id.btn_next);
        this.commitButton = (Button) findViewById(R.id.btn_commit);
        nextButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // 货类选项
        cargoTypeItems = new ArrayList<OptionItem>();
        // Only the cargo type codes that ScfCargoTypeCode returns for the bulk big type are
        // offered; each option takes the enum name as id and its description as label.
        for (ScfCargoTypeCode cargoTypeCode : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
            OptionItem optionItem = new OptionItem(cargoTypeCode.name(), cargoTypeCode.getDescription());
            cargoTypeItems.add(optionItem);
        }

        this.bindCityAdapter(cargoTypeItems, this.cargoTypeSpinner);
        // 计量方式选项
        measureItems = new ArrayList<OptionItem>();
        for (ScfMeasureCode measureCode : ScfMeasureCode.values()) {
            // The teu measure is left out of the choices.
            if (ScfMeasureCode.teu != measureCode) {
                OptionItem optionItem = new OptionItem(measureCode.name(), measureCode.getDescription());
                measureItems.add(optionItem);
            }
        }

        this.bindCityAdapter(measureItems, this.measureSpinner);
        this.measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                OptionItem item = measureItems.get(arg2);
                // The unit label becomes 元/ followed by the selected item's name and follows every
                // change of the measure spinner.
                unitLabel.setText("元/" + item.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // 运价小数点优化
        this.unitPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a lone decimal point turns it into 0. and puts the cursor after it at
                // position 2; the resulting second callback sees 0. and changes nothing, so it
                // does not loop.
                if (s.toString().equals(".")) {
                    unitPriceEdit.setText("0.");
                    unitPriceEdit.setSelection("0.".length());
                }
            }
        });

        // Read-only mode: ship details are shown and every inherited and local input is disabled.
        if (!enabled) {
            this.shipInfoLayout.setVisibility(View.VISIBLE);

            this.masterNameEdit.setEnabled(false);
            this.masterPhoneEdit.setEnabled(false);

            this.shipNameEdit.setEnabled(false);
            this.tonsEdit.setEnabled(false);
            this.startBeginView.setEnabled(false);
            this.startEndView.setEnabled(false);
            this.validityView.setEnabled(false);
            this.addStartButton.setEnabled(false);
            this.addEndButton.setEnabled(false);


            this.cargoTypeSpinner.setEnabled(false);
            this.cargoNameEdit.setEnabled(false);
            this.minTonTeuEdit.setEnabled(false);
            this.tonTeuEdit.setEnabled(false);
            this.measureSpinner.setEnabled(false);
            this.unitPriceEdit.setEnabled(false);

            // The cargo is only loaded when a dto was passed, using its cargoId.
            if (orderTakingShip != null) {
                Logger.log("选船情况");
                this.loadCargo(orderTakingShip.getCargoId());
            }
        } else if (cargoNo != null) {
            Logger.log("编辑情况");
            this.loadCargo(cargoNo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setTitleText("发[件杂货]运输订单");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_next) {
            // Without publish permission the form is not checked and an unauthorized dialog is
            // shown.
            if (canPublish) {
                if (this.buildCargoFromForm()) {
                    Intent intent = new Intent(this, PlanJZHFreightActivity2.class);
                    intent.putExtra("data", this.cargoDto);
                    intent.putExtra("isAddCargo", this.enabled);
                    // isEditCargo is only added when an existing cargo id was given, so the next
                    // step can tell editing from a new cargo.
                    if (this.cargoNo != null) {
                        Logger.log("编辑情况");
                        intent.putExtra("isEditCargo", true);
                    }

                    startActivity(intent);
                }
            } else {
                this.showUnauthDialog();
            }
        } else if (view.getId() == R.id.btn_commit) {// 提交
            if (canPublish) {
                if (this.buildCargoFromForm()) {
                    this.submitCargo(this.commitButton);
                }
            } else {
                this.showUnauthDialog();
            }
        }
    }

    /**
     * Reuses a cargoDto already loaded from the server, so values this method does not set are
     * kept. Checks run in order and the first failure shows a toast and returns false, leaving
     * whatever was already written into cargoDto in place.
     */
    private boolean buildCargoFromForm() {
        if (this.cargoDto == null) {
            this.cargoDto = new ScfCargoDto();
        }

        try {
            // Sub type, published status and big type are fixed values set on every call, whatever
            // was loaded.
            this.cargoDto.setCargoSubType(CargoSubType.plan);
            // 设置订单状态为已发布
            this.cargoDto.setStatus(ScfFreightCode.published.name());
            // 货物大类
            this.cargoDto.setCargoBigType(ScfCargoBigTypeCode.itemBulk);
            // 货物小类
            this.cargoDto.setCargoType(ScfCargoTypeCode.valueOf(((OptionItem) this.cargoTypeSpinner.getSelectedItem()).getId()));

            // 货名
            if (!TextUtils.isEmpty(this.cargoNameEdit.getText().toString())) {
                this.cargoDto.setCargoName(this.cargoNameEdit.getText().toString());
            } else {
                Toast.makeText(this, "提交参数有误,货名不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            //取当前时间
            long currentTime = dateFormat.parse(dateFormat.format(new Date())).getTime();

            //受载日期
            String beginDate = this.startBeginView.getText().toString();
            String endDate = this.startEndView.getText().toString();
            // Both laycan dates are required, and each is compared with today on its own.
            if (!beginDate.equals("") && !endDate.equals("")) {
                long beginDateDate = dateFormat.parse(beginDate).getTime();
                long endDateDate = dateFormat.parse(endDate).getTime();

                // The start date is only stored once it is not earlier than today, and the same
                // rule applies to the end date below.
                if (beginDateDate < currentTime) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    this.cargoDto.setLayStartDate(this.startBeginView.getText().toString());
                }

                if (endDateDate < currentTime) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    this.cargoDto.setLayEndDate(this.startEndView.getText().toString());
                }
            } else {
                Toast.makeText(this, "请选择受载日期", Toast.LENGTH_SHORT).show();
                return false;
            }

            //有效日期
            String validity = this.validityView.getText().toString();
            // The validity date is required, must not be earlier than today and is stored as the
            // date string itself.
            if (!validity.equals("")) {
                if (dateFormat.parse(validity).getTime() < currentTime) {
                    Toast.makeText(this, "有效日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    this.cargoDto.setEffectDays(validity);
                }
            } else {
                Toast.makeText(this, "请选择有效日期", Toast.LENGTH_SHORT).show();
                return false;
            }

            // 装货港口
            if (!TextUtils.isEmpty(this.startPortView.getText().toString())) {
                this.cargoDto.setStartPortData(this.startPortView.getText().toString());
                if (this.startPortView.getTag() != null) {
                    this.cargoDto.setStartPortNo(this.startPortView.getTag().toString());
                }
            }

            // 卸货港口
            if (!TextUtils.isEmpty(this.endPortView.getText().toString())) {
                this.cargoDto.setEndPortData(this.endPortView.getText().toString());
                if (this.endPortView.getTag() != null) {
                    this.cargoDto.setEndPortNo(this.endPortView.getTag().toString());
                }
            }

            int tonTeuMin = 0;
            // The empty-port checks come after the copies above, so a filled start port is already
            // in cargoDto when an empty end port is rejected.
            if (TextUtils.isEmpty(this.startPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物装货港不能为空", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(this.endPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物卸货港不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            // 计量方式
            this.cargoDto.setMeasure(ScfMeasureCode.valueOf(((OptionItem) this.measureSpinner.getSelectedItem()).getId()));
            // 载重量
            if (!TextUtils.isEmpty(this.minTonTeuEdit.getText())) {
                tonTeuMin = Integer.parseInt(this.minTonTeuEdit.getText().toString());
                this.cargoDto.setTonTeuMin(tonTeuMin);
                if (!TextUtils.isEmpty(this.tonTeuEdit.getText())) {
                    // For example, minimum 500 and maximum 300 is rejected, while 300 and 500, or
                    // two equal values, store both.
                    if (tonTeuMin > Integer.parseInt(this.tonTeuEdit.getText().toString())) {
                        Toast.makeText(this, "提交参数有误,单船货量范围大小填写错误", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        this.cargoDto.setTonTeu(Integer.parseInt(this.tonTeuEdit.getText().toString()));
                    }
                } else {
                    Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
            // 运价
            if (!TextUtils.isEmpty(this.unitPriceEdit.getText())) {
                // Parsed as a double, so the 0. produced by the price watcher is read as 0.0.
                this.cargoDto.setPrice(Double.parseDouble(this.unitPriceEdit.getText().toString()));
            } else {
                Toast.makeText(this, "提交参数有误,运价不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 加载货物信息
     */
    private void loadCargo(String cargoId) {
        // The cargo id is appended to the request path as the cargoId query parameter.
        String url = "/o/cargo/getCargo?cargoId=" + cargoId;
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                // Every callback posts its work with runOnUiThread before it touches the dialog,
                // toasts or views.
                PlanJZHFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is only shown when it is not already showing and only
                        // dismissed when it is, so repeated calls do no harm.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("获取getCargo c=" + c);
                PlanJZHFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ConvertData cd = new ConvertData(c);
                        if (cd.getReturnCode().equals("Success")) {
                            // The server content replaces cargoDto entirely, and refreshView then
                            // copies it into the form.
                            PlanJZHFreightActivity1.this.cargoDto = new ScfCargoDto((Map<String, Object>) cd.getContent());
                            PlanJZHFreightActivity1.this.refreshView();
                        } else if (cd.getMessage() != null) {
                            Toast.makeText(PlanJZHFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String c) {
                PlanJZHFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Null or empty failure text is not shown.
                        if (c != null && !c.equals("")) {
                            Toast.makeText(PlanJZHFreightActivity1.this, c, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                Logger.log("获取getCargo e=" + e.getMessage());
                PlanJZHFreightActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Any IOException gets the same network error toast; its message only goes
                        // to the log.
                        Toast.makeText(PlanJZHFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, authCallback);
    }

    @Override
    protected void refreshView() {
        // The base class runs first, and then this class fills in its own cargo fields.
        super.refreshView();
        if (this.cargoDto.getCargoType() != null) {
            // indexOfCode finds the option whose id equals the enum name; when it is not found the
            // spinner keeps its current selection.
            int findIndex = this.indexOfCode(cargoTypeItems, this.cargoDto.getCargoType().name());
            if (findIndex >= 0) {
                this.cargoTypeSpinner.setSelection(findIndex, true);
            }
        }

        this.cargoNameEdit.setText(this.cargoDto.getCargoName());
        // Numbers are turned into strings by concatenation, so a minimum of 0 is shown as the text
        // 0.
        this.minTonTeuEdit.setText(this.cargoDto.getTonTeuMin() + "");
        this.tonTeuEdit.setText(this.cargoDto.getTonTeu() + "");

        if (this.cargoDto.getMeasure() != null) {
            int findIndex = this.indexOfCode(measureItems, this.cargoDto.getMeasure().name());
            if (findIndex >= 0) {
                this.measureSpinner.setSelection(findIndex, true);
            }
        }

        // The price is shown as a double, so 120 appears as 120.0.
        this.unitPriceEdit.setText(this.cargoDto.getPrice() + "");

        if (this.cargoDto.getMeasure() != null) {
            // Here the unit label is set from the measure's description rather than the option
            // name used by the spinner listener.
            this.unitLabel.setText("元/" + this.cargoDto.getMeasure().getDescription());
        }
    }
}
