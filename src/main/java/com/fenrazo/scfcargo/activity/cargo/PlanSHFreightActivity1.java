/*
 * Collects the first page of a bulk-cargo freight posting: cargo type, name, quantity range,
 * pricing method and unit price, plus the dates, ports and ship fields held by
 * BasePlanFreightActivity1. onCreate reads the intent extras before queryAuthStatus binds the
 * views, because the enabled flag, cargoNo and orderTakingShip decide whether loadCargo fetches an
 * existing cargo, which refreshView then copies into the form. Both buttons go through checkInput,
 * which fills the shared cargoDto. In simple mode the commit button posts it as JSON through
 * submitCargo; in plan mode the next button hands it to PlanSHFreightActivity2. Request callbacks
 * move all dialog and view work onto the UI thread with runOnUiThread.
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

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 货主发[散货]运输计划第1页
 */
public class PlanSHFreightActivity1 extends BasePlanFreightActivity1 implements View.OnClickListener {

	// 发简盘：本页直接提交
	public static final int SIMPLE = 2;
	// 发运输计划：需进入下一页继续录入
	public static final int PLAN = 1;

	// 输入数据部分
	private EditText cargoNameInput;// 货物信息
	private EditText tonTeuMinInput;// 数量从
	private EditText tonTeuInput;// 数量至
	private EditText unitPriceInput;// 运费单价
	private Spinner cargoTypeSpinner;// 货物品名
	private Spinner measureSpinner;//计价方式
	private TextView unitView;//单位

	private Button nextButton;
	private Button commitButton;

	private ArrayList<OptionItem> cargoTypeItems;
	private ArrayList<OptionItem> measureItems;
	/**
	 * Defaults to PLAN (1) and is replaced by the intent extra. It decides which button is hidden
	 * and which CargoSubType checkInput assigns to a new cargo.
	 */
	private int activityType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scf_activity_plan_freight1_sh);
        Intent intent = getIntent();
        activityType = intent.getIntExtra("activityType", PLAN);
        enabled = intent.getBooleanExtra("isAddCargo",true);
        cargoNo = intent.getStringExtra("cargoId");
        orderTakingShip = (OrderTakingShipDto) intent.getSerializableExtra("dto");
		// Must run after the extras are read, because it chooses between the read-only and editing
		// paths from enabled, cargoNo and orderTakingShip. It also binds nextButton and
		// commitButton, which the branch below dereferences, so it must come first.
		queryAuthStatus();
        // Only the value SIMPLE shows the commit button. Any other activityType, including the
        // default, shows only the next button.
        if (activityType == SIMPLE) {//发简盘不需要下一步
            nextButton.setVisibility(View.GONE);
            setTitleText("发简盘");
        } else {
            commitButton.setVisibility(View.GONE);
            setTitleText("发[散货]运输订单");
        }
	}
	/**
	 * 初始化控件，并按需加载货物数据
	 */
	private void queryAuthStatus() {
        cargoNameInput = (EditText) findViewById(R.id.et_cargo_name);
		tonTeuMinInput = (EditText) findViewById(R.id.et_tonTeuMin);
		tonTeuInput = (EditText) findViewById(R.id.et_tonTeu);
		unitPriceInput = (EditText) findViewById(R.id.et_unit_price);
		cargoTypeSpinner = (Spinner) findViewById(R.id.spCargoTypes);
		measureSpinner = (Spinner) findViewById(R.id.sp_measure);
		unitView=(TextView) findViewById(R.id.tv_unit);
		nextButton = (Button) findViewById(R.id.btn_next);
		commitButton = (Button) findViewById(R.id.btn_commit);

		nextButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		cargoTypeItems = new ArrayList<OptionItem>();
		// Only the bulk subset of cargo types is offered. Each option's id is the enum name, so
		// checkInput can turn the selection back into the enum with valueOf.
		for (ScfCargoTypeCode cargoType : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
			OptionItem item = new OptionItem(cargoType.name(), cargoType.getDescription());
			cargoTypeItems.add(item);
		}
		bindCityAdapter(cargoTypeItems, cargoTypeSpinner);

		measureItems = new ArrayList<OptionItem>();
		for (ScfMeasureCode code : ScfMeasureCode.values()) {
			// The teu measure is left out of the pricing choices on this bulk page.
			if (ScfMeasureCode.teu != code){
				OptionItem item = new OptionItem(code.name(), code.getDescription());
				measureItems.add(item);
			}
		}
		bindCityAdapter(measureItems, measureSpinner);
		// Keeps the price unit label in step with the chosen measure: an option named X shows
		// "元/X".
		measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				OptionItem optionItem = measureItems.get(position);
				unitView.setText("元/"+optionItem.getName());
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		unitPriceInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 只输入小数点时补全为 "0."
				if (s.toString().equals(".")) {
					unitPriceInput.setText("0.");
					unitPriceInput.setSelection("0.".length());
				}
			}
		});

		// When enabled is false the page is read-only: ship info is shown and every input is
		// locked. The cargo is then loaded from the cargo id carried by orderTakingShip, if one
		// was passed. Otherwise a non-null cargoNo means an existing cargo is being edited, and
		// with neither the form starts blank.
		if (!enabled) {
			shipInfoLayout.setVisibility(View.VISIBLE);
			masterNameEdit.setEnabled(false);
			masterPhoneEdit.setEnabled(false);
			shipNameEdit.setEnabled(false);
			tonsEdit.setEnabled(false);
			startBeginView.setEnabled(false);
			startEndView.setEnabled(false);
			validityView.setEnabled(false);
			addStartButton.setEnabled(false);
			addEndButton.setEnabled(false);
			cargoTypeSpinner.setEnabled(false);
            cargoNameInput.setEnabled(false);
			tonTeuMinInput.setEnabled(false);
			tonTeuInput.setEnabled(false);
			measureSpinner.setEnabled(false);
			unitPriceInput.setEnabled(false);

            if (orderTakingShip != null) {
                Logger.log("选船情况");
                loadCargo(orderTakingShip.getCargoId());
            }
        } else {
            if (cargoNo != null) {
                Logger.log("编辑情况");
                loadCargo(cargoNo);
            }
        }
	}
	@Override
	public void onStart() {
        super.onStart();
	}

    /**
	 * 监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:// 提交
			if (checkInput()) {
                // serializeNulls makes unset DTO fields appear as explicit JSON nulls rather than
                // being omitted from the request.
                String json = new GsonBuilder().serializeNulls().create().toJson(cargoDto);
				RequestBody body = RequestBody.create(ApiClient.jsonType, json);
				Logger.log("提交数据:" + json);
				submitCargo(body);
			}
			break;
		case R.id.btn_next:// 下一步
			// Only the next path checks the inherited canPublish flag. When it is false, the
			// unauthorized dialog is shown and the input is not validated at all.
			if (canPublish) {
				if (checkInput()) {
					Intent plan2Intent = new Intent(this, PlanSHFreightActivity2.class);
					plan2Intent.putExtra("data", cargoDto);
					plan2Intent.putExtra("isAddCargo", enabled);
					// A non-null cargoNo tells page 2 it is editing, so it fills its form from the
					// passed data instead of loading the latest cargo.
					if (cargoNo != null) {
						Logger.log("编辑情况");
						plan2Intent.putExtra("isEditCargo", true);
					}
					startActivity(plan2Intent);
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
	 * 提交货物信息
	 *
	 * @param body 请求体
	 */
	private void submitCargo(final RequestBody body) {

		String subUrl = "/o/cargo/addCargo";

		// Shows the loading dialog when the request starts, and each outcome dismisses it. On a
		// "Success" return code the server message is toasted and the page closes; on any other
		// result the message is shown only if it is non-null.
		AuthCallback callback = new AuthCallback(this, httpRequester, subUrl, body) {

			@Override
			public void onRequestStart() {

				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
					}
				});
			}

			@Override
			public void onResponse(Call c, String response) {

				Logger.log("提交计划结果 c:" + response);
				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ConvertData cd = new ConvertData(response);
						if (cd.getReturnCode().equals("Success")) {
                            Toast.makeText(PlanSHFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
							// 关闭当前Activity
							PlanSHFreightActivity1.this.finish();
						} else {
							if (cd.getMessage() != null) {
                                Toast.makeText(PlanSHFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

			@Override
			public void onFailureMessage(final String message) {

				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (message != null) {
                            Toast.makeText(PlanSHFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onNetworkFailure(Call c, IOException e) {

				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(PlanSHFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		// The commit button is handed to the callback before the post is sent.
		callback.disableView(commitButton);
		httpRequester.postRequest(subUrl, body, callback);
	}

	/**
	 * 检查数据完整性
	 */
	private boolean checkInput() {

		// cargoDto is either created here for a new posting or was already set by loadCargo. It is
		// reused on later clicks, so values written by an earlier failed validation stay on it.
		if (cargoDto == null) {
			cargoDto = new ScfCargoDto();
		}

		try {
			// The subtype is set only when it is missing, so a loaded cargo keeps the subtype it
			// already had.
			if (cargoDto.getCargoSubType() == null) {
				if (activityType == PLAN) {
					cargoDto.setCargoSubType(CargoSubType.plan);
				} else {
					cargoDto.setCargoSubType(CargoSubType.simple);
				}
			}
			// Every validated cargo is marked published and given the bulk big type, whatever it
			// had before.
			cargoDto.setStatus(ScfFreightCode.published.name());
			cargoDto.setCargoBigType(ScfCargoBigTypeCode.bulk);
			cargoDto.setCargoType(ScfCargoTypeCode.valueOf(((OptionItem) cargoTypeSpinner.getSelectedItem()).getId()));


			// All other checks are nested under a non-empty cargo name. An empty name skips
			// straight to the final else with its own message.
			if (!TextUtils.isEmpty(cargoNameInput.getText().toString())) {
				cargoDto.setCargoName(cargoNameInput.getText().toString());

				// Formatting now and parsing it back through dateFormat drops any precision the
				// format lacks. A date picked as today then compares equal to systemNow rather
				// than earlier.
				long systemNow = dateFormat.parse(dateFormat.format(new Date())).getTime();
				String startDate = startBeginView.getText().toString();
				String endDate = startEndView.getText().toString();
				if (!startDate.equals("") && !endDate.equals("")) {
					long start = dateFormat.parse(startDate).getTime();
					long end = dateFormat.parse(endDate).getTime();

					// The start date is checked and stored before the end date is checked. If only
					// the end date fails, layStartDate has already been written to cargoDto.
					if (start < systemNow) {
						Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
						return false;
					}
					cargoDto.setLayStartDate(startBeginView.getText().toString());

					if (end < systemNow) {
						Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
						return false;
					}
					cargoDto.setLayEndDate(startEndView.getText().toString());
				} else {
					Toast.makeText(this, "请选择受载日期", Toast.LENGTH_SHORT).show();
					return false;
				}

				String validityDate = validityView.getText().toString();
				if (!validityDate.equals("")) {
					long validity = dateFormat.parse(validityDate).getTime();
					if (validity < systemNow) {
						Toast.makeText(this, "有效日期不能小于当前日期", Toast.LENGTH_SHORT).show();
						return false;
					}
					cargoDto.setEffectDays(validityDate);
				} else {
					Toast.makeText(this, "请选择有效日期", Toast.LENGTH_SHORT).show();
					return false;
				}

				// Port text is copied when present, and the view's tag, if any, supplies the port
				// number. Emptiness is rejected only afterwards, below.
				if (!TextUtils.isEmpty(startPortView.getText().toString())) {
					cargoDto.setStartPortData(startPortView.getText().toString());
					if (startPortView.getTag() != null) {
						cargoDto.setStartPortNo(startPortView.getTag().toString());
					}
				}
				if (!TextUtils.isEmpty(endPortView.getText().toString())) {
					cargoDto.setEndPortData(endPortView.getText().toString());
					if (endPortView.getTag() != null) {
						cargoDto.setEndPortNo(endPortView.getTag().toString());
					}
				}


				if (TextUtils.isEmpty(startPortView.getText().toString())) {
					Toast.makeText(this, "提交参数有误,货物装货港不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
				if (TextUtils.isEmpty(endPortView.getText().toString())) {
					Toast.makeText(this, "提交参数有误,货物卸货港不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}

				cargoDto.setMeasure(ScfMeasureCode.valueOf(((OptionItem) measureSpinner.getSelectedItem()).getId()));
				if (TextUtils.isEmpty(tonTeuMinInput.getText())) {
					Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
				int tonTeuMin = Integer.parseInt(tonTeuMinInput.getText().toString());
				cargoDto.setTonTeuMin(tonTeuMin);
				if (TextUtils.isEmpty(tonTeuInput.getText())) {
					Toast.makeText(this, "提交参数有误,单船货量范围大小不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
				int tonTeu = Integer.parseInt(tonTeuInput.getText().toString());
				// A reversed range is rejected: 500 to 300 fails, while 300 to 300 passes.
				if (tonTeuMin > tonTeu){
					Toast.makeText(this, "提交参数有误,单船货量范围大小填写错误", Toast.LENGTH_SHORT).show();
					return false;
				}
				cargoDto.setTonTeu(tonTeu);

				if (TextUtils.isEmpty(unitPriceInput.getText())) {
					Toast.makeText(this, "提交参数有误,运价不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}else {
					// The unit price is parsed as a double, so a value completed by the watcher,
					// such as "0.5", is stored as 0.5.
					cargoDto.setPrice(Double.parseDouble(unitPriceInput.getText().toString()));
				}
			} else {
				Toast.makeText(this, "提交参数有误,货名不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 获取货物情况
	 */
	private void loadCargo(String cargoId) {
		// The cargo id is appended to the query string as is.
		String subUrl = "/o/cargo/getCargo?cargoId=" + cargoId;

		AuthCallback callback = new AuthCallback(this, httpRequester, subUrl) {
			@Override
			public void onRequestStart() {

				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
					}
				});
			}

			@Override
			public void onResponse(Call c, String response) {

				Logger.log("获取getCargo c=" + response);
				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ConvertData cd = new ConvertData(response);
						if (cd.getReturnCode().equals("Success")) {
							// The response content map becomes a new ScfCargoDto that replaces
							// cargoDto, and it is then shown through refreshView.
							cargoDto = new ScfCargoDto((Map) cd.getContent());
							// 刷新界面数据
							refreshView();
						} else {
							if (cd.getMessage() != null) {
                                Toast.makeText(PlanSHFreightActivity1.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}

			@Override
			public void onFailureMessage(final String message) {

				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Unlike the submit path, this path also suppresses empty messages.
						if (message != null && !message.equals("")) {
                            Toast.makeText(PlanSHFreightActivity1.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void onNetworkFailure(Call c, IOException e) {
				Logger.log("获取getCargo e=" + e.getMessage());
				PlanSHFreightActivity1.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
                        Toast.makeText(PlanSHFreightActivity1.this, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		httpRequester.getRequest(subUrl, callback);
	}
	
	@Override
	protected void refreshView() {
		// The base class fills its shared fields first. This override then sets the bulk-specific
		// controls.
		super.refreshView();
		if (cargoDto.getCargoType() != null) {
			int index = indexOfCode(cargoTypeItems, cargoDto.getCargoType().name());
			if (index >= 0) {
				cargoTypeSpinner.setSelection(index, true);
			}
		}
        cargoNameInput.setText(cargoDto.getCargoName());
        // Concatenating an empty string turns the numbers into the text shown in the inputs.
        tonTeuMinInput.setText(cargoDto.getTonTeuMin()+"");
        tonTeuInput.setText(cargoDto.getTonTeu()+"");

		if (cargoDto.getMeasure() != null) {
			int index = indexOfCode(measureItems, cargoDto.getMeasure().name());
			if (index >= 0) {
				measureSpinner.setSelection(index, true);
			}
		}
		unitPriceInput.setText(cargoDto.getPrice()+"");
		// The label here uses the measure's description, whereas the spinner listener uses the
		// option name.
		if (cargoDto.getMeasure() != null) {
			unitView.setText("元/" + cargoDto.getMeasure().getDescription());
		}
	}
}
