/*
 * Shows the cargo offer tied to a chosen ship as a read-only form and passes it on to
 * PlanSHFreightActivity2. onCreate reads the OrderTakingShipDto and the isAddCargo flag from the
 * intent. queryAuthStatus then binds the views, fills the two spinners and disables every input,
 * and loadCargo fetches the cargo by the ship's cargoId. A successful reply is stored in the
 * shared cargoDto and drawn by refreshView. The next button does nothing until cargoDto is set.
 * The dialog, flags, ship and route inputs and cargoDto are not declared here and come from
 * BasePlanFreightActivity1.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 显示选定船舶的货盘信息（只读），下一步进入PlanSHFreightActivity2
 */

public class ShipInfoActivity extends BasePlanFreightActivity1 {


    /**
     * Only the cargo inputs are declared in this class; the ship, route and validity inputs
     * disabled below are inherited.
     */
    private EditText cargoNameEdit, tonTeuMinEdit, tonTeuEdit, unitPriceEdit;
    private Spinner cargoTypeSpinner, measureSpinner;
    private TextView unitTextView;
    private Button nextButton;
    /**
     * These are the option lists behind the two spinners. refreshView looks enum names up in them
     * to find a position, so the list order is the spinner order.
     */
    private ArrayList<OptionItem> cargoTypeItems, measureItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_ship_info);

        Intent intent = getIntent();
        // This is null when the extra is absent; loadCargo then returns without a request and the
        // form stays unfilled.
        orderTakingShip = (OrderTakingShipDto) intent.getSerializableExtra("dto");
        // Defaults to true when the caller passed no isAddCargo. In this class it is only
        // forwarded to PlanSHFreightActivity2.
        enabled = intent.getBooleanExtra("isAddCargo", true);
        // Must run before loadCargo, because it looks up the views and builds the spinner lists
        // that refreshView writes into when the response arrives.
        queryAuthStatus();

        loadCargo();//加载货盘数据
    }

    private void queryAuthStatus() {
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canPublish is not set in this class. When it is false, the unauthorised dialog
                // is shown instead of moving on.
                if (canPublish) {
                    // cargoDto stays null until getCargo succeeds, so a tap before the reply, or
                    // after a failed load, does nothing.
                    if (cargoDto == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(ShipInfoActivity.this, PlanSHFreightActivity2.class);
                    intent.putExtra("data", cargoDto);
                    intent.putExtra("isAddCargo", enabled);
                    startActivity(intent);
                } else {
                    showUnauthDialog();
                }
            }
        });

        cargoNameEdit = (EditText) findViewById(R.id.et_cargo_name);
        tonTeuMinEdit = (EditText) findViewById(R.id.et_tonTeuMin);
        tonTeuEdit = (EditText) findViewById(R.id.et_tonTeu);

        unitPriceEdit = (EditText) findViewById(R.id.et_unit_price);

        cargoTypeSpinner = (Spinner) findViewById(R.id.spCargoTypes);
        measureSpinner = (Spinner) findViewById(R.id.sp_measure);
        unitTextView = (TextView) findViewById(R.id.tv_unit);

        //cargoTypeSpinner
        cargoTypeItems = new ArrayList<OptionItem>();
        // Only bulk cargo types are offered. A cargo whose type is outside the bulk group finds no
        // position in refreshView, and the spinner keeps its first item.
        for (ScfCargoTypeCode codeEnum : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
            OptionItem optionItem = new OptionItem(codeEnum.name(), codeEnum.getDescription());
            cargoTypeItems.add(optionItem);
        }
        bindCityAdapter(cargoTypeItems, cargoTypeSpinner);

        //measureSpinner
        measureItems = new ArrayList<OptionItem>();
        for (ScfMeasureCode codeEnum : ScfMeasureCode.values()) {
            // teu is left out of the measure choices, so a cargo measured in teu also finds no
            // position and leaves the measure spinner unchanged.
            if (ScfMeasureCode.teu != codeEnum) {
                OptionItem optionItem = new OptionItem(codeEnum.name(), codeEnum.getDescription());
                measureItems.add(optionItem);
            }
        }
        bindCityAdapter(measureItems, measureSpinner);

        //本来已经填写好的布局值现在不可填写和更改
        shipInfoLayout.setVisibility(View.VISIBLE);

        masterNameEdit.setEnabled(false);
        masterPhoneEdit.setEnabled(false);
        shipNameEdit.setEnabled(false);
        tonsEdit.setEnabled(false);

        cargoTypeSpinner.setEnabled(false);
        cargoNameEdit.setEnabled(false);

        startBeginView.setEnabled(false);
        startEndView.setEnabled(false);
        validityView.setEnabled(false);
        addStartButton.setEnabled(false);
        addEndButton.setEnabled(false);

        tonTeuMinEdit.setEnabled(false);
        tonTeuEdit.setEnabled(false);
        measureSpinner.setEnabled(false);
        unitPriceEdit.setEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("选定船舶");
    }

    // 加载货盘
    private void loadCargo() {
        if (orderTakingShip == null) {
            return;
        }
        // The cargo id travels as a query parameter; for example, cargo id 42 gives
        // /o/cargo/getCargo?cargoId=42.
        String url = "/o/cargo/getCargo" + "?cargoId=" + orderTakingShip.getCargoId();
        // Each override below posts its work through runOnUiThread before it touches the loading
        // dialog or the views.
        AuthCallback callback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is shown only if it exists and is not already up, so a
                        // repeated start does not show it twice.
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final String c) {
                Logger.log("获取getCargo c=" + c);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ConvertData resultData = new ConvertData(c);
                        // Only the returnCode Success fills cargoDto. Any other code leaves the
                        // previous cargoDto in place and toasts the server message when there is
                        // one.
                        if (resultData.getReturnCode().equals("Success")) {
                            // The content is read as a key-value map and wrapped in ScfCargoDto,
                            // replacing the cargoDto that the next button sends.
                            cargoDto = new ScfCargoDto((Map<String, Object>) resultData.getContent());
                            refreshView();
                        } else if (resultData.getMessage() != null) {
                            Toast.makeText(ShipInfoActivity.this, resultData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String returnMessage) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // A null or empty failure message gives no toast, but the dialog is still
                        // dismissed.
                        if (returnMessage != null && !returnMessage.equals("")) {
                            Toast.makeText(ShipInfoActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(final Call call, final IOException e) {
                // The exception text goes only to the log; the user sees a fixed network message.
                Logger.log("获取getCargo e=" + e.getMessage());
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(ShipInfoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, callback);
    }

    @Override
    protected void refreshView() {
        // The superclass refresh runs first. This override then fills the cargo-specific fields
        // from cargoDto, which must already be set.
        super.refreshView();

        if (cargoDto.getCargoType() != null) {
            // Each OptionItem is keyed by the enum name, so the index in cargoTypeItems is the
            // spinner position. A negative result means no match, and the current selection is
            // kept.
            int cargoTypePosition = indexOfCode(cargoTypeItems, cargoDto.getCargoType().name());
            if (cargoTypePosition >= 0) {
                cargoTypeSpinner.setSelection(cargoTypePosition, true);
            }
        }
        cargoNameEdit.setText(cargoDto.getCargoName());

        // Appending an empty string turns each value into its plain text form, with no number
        // formatting applied.
        tonTeuMinEdit.setText(cargoDto.getTonTeuMin() + "");
        tonTeuEdit.setText(cargoDto.getTonTeu() + "");


        if (cargoDto.getMeasure() != null) {
            int measurePosition = indexOfCode(measureItems, cargoDto.getMeasure().name());
            if (measurePosition >= 0) {
                measureSpinner.setSelection(measurePosition, true);
            }
        }
        unitPriceEdit.setText(cargoDto.getPrice() + "");
        if (cargoDto.getMeasure() != null) {
            // The unit label becomes 元/ followed by the measure's description. It keeps its layout
            // text when the cargo has no measure.
            unitTextView.setText("元/" + cargoDto.getMeasure().getDescription());
        }
    }
}
