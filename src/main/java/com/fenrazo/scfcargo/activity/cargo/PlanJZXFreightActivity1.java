/*
 * First step of a container plan-freight order. It collects the laycan dates, validity date,
 * ports, container-count range, average box weight, freight price and container cargo type into
 * cargoDto. validateInput checks the form and fills the DTO. The next button then hands it to
 * PlanJZXFreightActivity2 through the "data", "isAddCargo" and "isEditCargo" extras, and the
 * commit button submits it directly; both are gated by the inherited canPublish flag. In read-only
 * mode (isAddCargo false), the inputs are locked and the cargo is loaded by the id held in the
 * OrderTakingShipDto. In edit mode, the cargo is loaded by the "cargoId" extra. loadCargo fetches
 * the cargo over HTTP, replaces cargoDto and calls refreshView to redisplay it.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * @description：集装箱运输计划
 */
public class PlanJZXFreightActivity1 extends BasePlanFreightActivity1 implements View.OnClickListener {
    private Button nextButton;
    private Button commitButton;
    private EditText tonTeuMinInput;
    private EditText tonTeuInput;
    private EditText weightUnitInput;
    private EditText unitPriceInput;
    private Spinner cargoTypeSpinner;
    private ArrayList<OptionItem> cargoTypeItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_plan_freight1_jzx);

        Intent intent = getIntent();
        // enabled false marks an already-published order that is only being viewed.
        enabled = intent.getBooleanExtra("isAddCargo", true);
        cargoNo = intent.getStringExtra("cargoId");
        orderTakingShip = (OrderTakingShipDto) intent.getSerializableExtra("dto");

        // Despite its name, this binds the views, wires the listeners and builds the options, then
        // locks the form or loads a cargo depending on the extras.
        queryAuthStatus();
    }

    private void queryAuthStatus() {
        this.tonTeuMinInput = (EditText) findViewById(R.id.et_tonTeuMin);
        this.tonTeuInput = (EditText) findViewById(R.id.et_tonTeu);
        this.unitPriceInput = (EditText) findViewById(R.id.et_unit_price);
        this.weightUnitInput = (EditText) findViewById(R.id.et_weight_unit);
        this.cargoTypeSpinner = (Spinner) findViewById(R.id.spCargoTypes);

        this.nextButton = (Button) findViewById(R.id.btn_next);
        this.commitButton = (Button) findViewById(R.id.btn_commit);

        this.nextButton.setOnClickListener(this);
        this.commitButton.setOnClickListener(this);

        cargoTypeItems = new ArrayList<>();
        // Only the cargo type codes belonging to the container big type are offered.
        for (ScfCargoTypeCode code : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.container)) {
            OptionItem item = new OptionItem(code.name(), code.getDescription());
            cargoTypeItems.add(item);
        }
        bindCityAdapter(this.cargoTypeItems, this.cargoTypeSpinner);

        this.unitPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A lone "." is rewritten to "0.", with the cursor placed after it, so the price
                // always starts with a digit. The nested setText calls this watcher again with
                // "0.", which no longer matches, so it does not loop.
                if (editable.toString().equals("."))
                {
                    unitPriceInput.setText("0.");
                    unitPriceInput.setSelection("0.".length());
                }
            }
        });

        if (!this.enabled) {//已发布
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
            this.tonTeuMinInput.setEnabled(false);
            this.tonTeuInput.setEnabled(false);
            this.weightUnitInput.setEnabled(false);
            this.unitPriceInput.setEnabled(false);

            // Without an OrderTakingShipDto, the locked form stays empty.
            if (this.orderTakingShip != null) {
                Logger.log("选船情况");
                this.loadCargo(this.orderTakingShip.getCargoId());
            }
        } else if (this.cargoNo != null) {
            Logger.log("编辑情况");
            this.loadCargo(this.cargoNo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.setTitleText("发[集装箱]运输订单");
    }

    /* 跳转页面 */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // When canPublish is false, neither validation nor navigation happens; the
                // unauthorised dialog is shown instead.
                if (canPublish) {
                    if (validateInput()) {
                        Intent intent = new Intent(this, PlanJZXFreightActivity2.class);
                        // cargoDto has just been filled by validateInput, so step 2 receives the
                        // validated values.
                        intent.putExtra("data", this.cargoDto);
                        intent.putExtra("isAddCargo", this.enabled);
                        // Step 2 treats isEditCargo true as "show the passed cargo" instead of
                        // loading the latest cargo.
                        if (cargoNo != null)//编辑情况
                        {
                            Logger.log("编辑情况");
                            intent.putExtra("isEditCargo", true);
                        }
                        startActivity(intent);
                    }
                } else {
                    showUnauthDialog();
                }
                break;
            case R.id.btn_commit:// 提交
                if (canPublish) {
                    if (validateInput()) {
                        submitCargo(commitButton);
                    }
                } else {
                    showUnauthDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the form into cargoDto and returns true only when every required field is valid. Each
     * failure shows a toast and returns false. A malformed date or number is caught and returns
     * false with no toast.
     */
    private boolean validateInput() {
        // Created lazily on first validation. An existing DTO, such as one from loadCargo, is
        // updated in place.
        if (this.cargoDto == null)
            cargoDto = new ScfCargoDto();

        try {
            this.cargoDto.setCargoSubType(CargoSubType.plan);//计划订单标识
            // Every order validated here is marked as a published plan order, whatever its earlier
            // status.
            this.cargoDto.setStatus(ScfFreightCode.published.name());
            // 货物类型
            this.cargoDto.setCargoBigType(ScfCargoBigTypeCode.container);
            ScfCargoTypeCode code = ScfCargoTypeCode.valueOf(((OptionItem) this.cargoTypeSpinner.getSelectedItem()).getId());
            this.cargoDto.setCargoType(code);
            this.cargoDto.setCargoName("集装箱");
            // Formatting and then parsing the current time drops whatever precision dateFormat
            // does not keep, so a chosen date equal to today compares as equal rather than
            // earlier.
            long today = dateFormat.parse(dateFormat.format(new Date())).getTime();
            /* 封装货物受载期 */
            String start = startBeginView.getText().toString();//受载期开始时间
            String end = startEndView.getText().toString();//受载期结束时间
            // Both laycan dates are required. The start date is written before the end date is
            // checked, so a failing end date leaves the new start already on cargoDto.
            if (!start.equals("") && !end.equals("")) {
                long startLong = dateFormat.parse(start).getTime();
                long endLong = dateFormat.parse(end).getTime();

                if (startLong < today) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                }
                this.cargoDto.setLayStartDate(startBeginView.getText().toString());

                if (endLong < today) {
                    Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                }
                this.cargoDto.setLayEndDate(startEndView.getText().toString());
            } else {
                Toast.makeText(this, "请选择受载日期", Toast.LENGTH_SHORT).show();
                return false;
            }
            /* 封装有效日期 */
            String validate = validityView.getText().toString();//有效日期
            if (!validate.equals("")) {
                long validateLong = dateFormat.parse(validate).getTime();
                if (validateLong < today) {
                    Toast.makeText(this, "有效日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                    return false;
                } else
                    this.cargoDto.setEffectDays(validate);
            } else {
                Toast.makeText(this, "请选择有效日期", Toast.LENGTH_SHORT).show();
                return false;
            }

            // 装货港口
            if (!TextUtils.isEmpty(this.startPortView.getText().toString())) {
                this.cargoDto.setStartPortData(this.startPortView.getText().toString());
                if(startPortView.getTag()!=null)
                    this.cargoDto.setStartPortNo(this.startPortView.getTag().toString());
            }
            // 卸货港口
            if (!TextUtils.isEmpty(this.endPortView.getText().toString())) {
                this.cargoDto.setEndPortData(this.endPortView.getText().toString());
                if(endPortView.getTag()!=null)
                    this.cargoDto.setEndPortNo(this.endPortView.getTag().toString());
            }

            // The emptiness checks come after the copy, so an error here has already updated
            // whichever port was filled.
            if (TextUtils.isEmpty(this.startPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物装货港不能为空", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(this.endPortView.getText().toString())) {
                Toast.makeText(this, "提交参数有误,货物卸货港不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Container orders always use TEU as the measure, which step 2 shows in its demurrage
            // unit label.
            this.cargoDto.setMeasure(ScfMeasureCode.teu);
            // 箱数
            if (!TextUtils.isEmpty(this.tonTeuMinInput.getText())) {
                int tonTeuMin = Integer.parseInt(this.tonTeuMinInput.getText().toString());
                this.cargoDto.setTonTeuMin(tonTeuMin);
                if (!TextUtils.isEmpty(this.tonTeuInput.getText())) {
                    int tonTeu = Integer.parseInt(this.tonTeuInput.getText().toString());
                    if(tonTeuMin>tonTeu){
                        Toast.makeText(this, "提交参数有误,单船货量范围大小填写错误", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    this.cargoDto.setTonTeu(tonTeu);
                    if (!TextUtils.isEmpty(this.weightUnitInput.getText())) {
                        this.cargoDto.setSumTons(Integer.parseInt(this.weightUnitInput.getText().toString()));
                        if (!TextUtils.isEmpty(this.unitPriceInput.getText())) {
                            this.cargoDto.setPrice(Double.parseDouble(this.unitPriceInput.getText().toString()));
                            return true;
                        } else {
                            Toast.makeText(this, "提交参数有误,运价不能为空", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else {
                        Toast.makeText(this, "提交参数有误,平均箱重不能为空", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (ParseException | NumberFormatException e) {
            // Parse failures only print a stack trace, then fall through to the final false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Issues a GET for one cargo through the inherited httpRequester. The AuthCallback hooks show
     * a loading dialog, then either load the result or report the error.
     */
    private void loadCargo(String cargoId) {
        String url = "/o/cargo/getCargo?cargoId=" + cargoId;
        AuthCallback httpCallback = new AuthCallback(this, httpRequester, url) {

            @Override
            public void onRequestStart() {
                // UI work is posted with runOnUiThread so dialogs and toasts are handled on the
                // main thread, whichever thread invokes the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String responseText) {
                Logger.log("获取getCargo c=" + responseText);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        ConvertData convertData = new ConvertData(responseText);
                        String returnCode = convertData.getReturnCode();
                        // Only the return code "Success" replaces cargoDto and refreshes the form.
                        // Any other code shows the server message, when there is one, and keeps
                        // the current DTO.
                        if (returnCode.equals("Success")) {
                            Map<String, Object> c = (Map<String, Object>) convertData.getContent();
                            cargoDto = new ScfCargoDto(c);
                            refreshView();
                        } else if (convertData.getMessage() != null)
                            Toast.makeText(PlanJZXFreightActivity1.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        // A null or empty failure message dismisses the dialog without a toast.
                        if (message != null && !message.equals(""))
                            Toast.makeText(PlanJZXFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                Logger.log("获取getCargo e=" + e.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        Toast.makeText(PlanJZXFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        };
        this.httpRequester.getRequest(url, httpCallback);
    }

    /**
     * The superclass redraws the shared fields; this method then adds the container-specific ones.
     */
    @Override
    protected void refreshView() {
        super.refreshView();

        if (this.cargoDto.getCargoType() != null) {
            int index = indexOfCode(this.cargoTypeItems, this.cargoDto.getCargoType().name());
            if (index >= 0) {
                this.cargoTypeSpinner.setSelection(index, true);
            }
        }
        // Numbers are shown as Java prints them, so unset counts appear as "0" and a price of 12
        // appears as "12.0".
        this.tonTeuMinInput.setText("" + this.cargoDto.getTonTeuMin());
        this.tonTeuInput.setText("" + this.cargoDto.getTonTeu());
        this.weightUnitInput.setText("" + this.cargoDto.getSumTons());
        this.unitPriceInput.setText("" + this.cargoDto.getPrice());
    }
}
