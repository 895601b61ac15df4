/*
 * Second page of the bulk freight plan. It adds shortage rate, sail cloth, cargo management type
 * and escort to the ScfCargoDto that page 1 passed under "data". onCreate reads the flags, builds
 * the spinners in initViews, then picks a source: in add mode it fills from the passed cargo when
 * editing, otherwise it loads the latest cargo. In read-only mode a plan-subtype cargo is filled
 * and locked, and other subtypes load the latest cargo. readFormIntoCargo and fillForm handle this
 * page's fields and then defer to the base class.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsMngType;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.util.ArrayList;

/**
 * 货主发[散货]运输计划第2页
 */
public class PlanSHFreightActivity2 extends BasePlanFreightActivity2 {

    private EditText shortageRateInput;// 亏舱率
    private Spinner sailClothSpinner;// 是否有苫布
    private Spinner cargoMngTypeSpinner;// 货物管理类型
    private Spinner escortSpinner;//押送

    private ArrayList<OptionItem> sailClothItems;//是否有苫布选项
    private ArrayList<OptionItem> cargoMngTypeItems;
    private ArrayList<OptionItem> escortItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_plan_freight2_sh);
        Intent intent = getIntent();
        cargo = (ScfCargoDto) intent.getSerializableExtra("data");
        addCargoMode = intent.getBooleanExtra("isAddCargo", true);
        // isEditCargo is true only when page 1 was editing an existing cargo.
        loaded = intent.getBooleanExtra("isEditCargo", false);

        initViews();
        loadCompanies();
        if (addCargoMode) {
            if (loaded) {
                fillForm(cargo);
            } else {
                loadLatestCargo();
            }
        } else {
            // In read-only mode a cargo with no subtype is neither filled nor loaded.
            if (cargo.getCargoSubType() != null) {
                if (cargo.getCargoSubType() == CargoSubType.plan) {
                    fillForm(cargo);
                    disableForm();
                } else {
                    loadLatestCargo();
                }
            }
        }
    }

    private void initViews() {
        shortageRateInput = (EditText) findViewById(R.id.et_shortageRate);
        sailClothSpinner = (Spinner) findViewById(R.id.sp_isFb);
        escortSpinner = (Spinner)findViewById(R.id.sp_hwgl);
        cargoMngTypeSpinner = (Spinner) findViewById(R.id.sp_cargo_mngtype);

        sailClothItems = new ArrayList<OptionItem>();
        for (ScfYesNoCode scfYesNoCode : ScfYesNoCode.values()) {
            OptionItem item = new OptionItem(scfYesNoCode.name(), scfYesNoCode.getDescription());
            sailClothItems.add(item);
        }
        bindSpinner(sailClothItems, sailClothSpinner);

        cargoMngTypeItems = new ArrayList<OptionItem>();
        for (ScfGoodsMngType cargoMngType : ScfGoodsMngType.values()) {
            OptionItem item = new OptionItem(cargoMngType.name(), cargoMngType.getDescription());
            cargoMngTypeItems.add(item);
        }

        bindSpinner(cargoMngTypeItems, cargoMngTypeSpinner);
        // When there is more than one option, the second one becomes the default. A later fillForm
        // can still override it.
        if(cargoMngTypeItems.size() > 1){
            cargoMngTypeSpinner.setSelection(1,true);
        }

        escortItems = new ArrayList<OptionItem>();
        for (ScfEscortCode escort : ScfEscortCode.values()) {
            OptionItem item = new OptionItem(escort.name(), escort.getDescription());
            escortItems.add(item);
        }
        bindSpinner(escortItems, escortSpinner);
        if (escortItems.size()>1){
            escortSpinner.setSelection(1,true);
        }

        if (cargo.getMeasure() != null) {
            // Shows the demurrage unit per measure per day, for example "元/" followed by the
            // measure description and "·天".
            demurrageUnitView.setText("元/" + cargo.getMeasure().getDescription() + "·天");
        }
        // Only read-only mode gets a right-hand "下一步" action. It reads the form into cargo first,
        // so the preview receives the current values, and passes a preview URL built from the
        // cargo role and the user id.
        if (!addCargoMode) {
            setRightText("下一步", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    readFormIntoCargo();
                    Logger.log("补充预览");
                    Intent summaryIntent = new Intent(PlanSHFreightActivity2.this, PreviewPlanActivity.class);
                    summaryIntent.putExtra("title", "预览");
                    summaryIntent.putExtra("isAddCargo", addCargoMode);
                    summaryIntent.putExtra("dto", cargo);
                    summaryIntent.putExtra("url", "/o/order/preview?role=" + ScfRoleCode.cargo + "&uid=" + GlobalApplication.getInstance().getUserData().getId());
                    startActivity(summaryIntent);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("");
    }

    /**
     * 从界面读取相关数据
     */
    @Override
    protected void readFormIntoCargo() {
        // With no cargo the method returns before the base class reads its fields either.
        if (cargo == null) {
            Logger.log("散货第二页  mCargoDto==null");
            return;
        }

        // An empty or unparseable rate is stored as 0. For example, "abc" becomes 0.0.
        if (!TextUtils.isEmpty(shortageRateInput.getText())) {
            try {
                cargo.setShortageRate(Double.parseDouble(shortageRateInput.getText().toString()));
            } catch (NumberFormatException e) {
                cargo.setShortageRate(0d);
            }
        } else {
            cargo.setShortageRate(0d);
        }
        // The spinner ids are enum names, so valueOf maps each selection back to its enum.
        cargo.setSailCloth(ScfYesNoCode.valueOf(((OptionItem) sailClothSpinner.getSelectedItem()).getId()));
        cargo.setCargoMngType(ScfGoodsMngType.valueOf(((OptionItem) cargoMngTypeSpinner.getSelectedItem()).getId()));
        cargo.setEscort(ScfEscortCode.valueOf(((OptionItem) escortSpinner.getSelectedItem()).getId()));

        super.readFormIntoCargo();
    }

    /**
     * 填充表格
     *
     * @param loadedCargo 货物数据
     */
    @Override
    protected void fillForm(ScfCargoDto loadedCargo) {
        super.fillForm(loadedCargo);

        // Only a positive rate is shown, so the 0 that readFormIntoCargo stores for an empty input
        // leaves the field blank again.
        if(loadedCargo.getShortageRate()>0){
            shortageRateInput.setText(loadedCargo.getShortageRate()+"");
        }
        if (loadedCargo.getSailCloth() != null) {
            // If indexOfCode finds no match it returns a negative index, and the spinner keeps its
            // default selection.
            int index = indexOfCode(sailClothItems, loadedCargo.getSailCloth().name());
            if (index >= 0) {
                sailClothSpinner.setSelection(index, true);
            }
        }
        if(loadedCargo.getCargoMngType() != null){
            int index = indexOfCode(cargoMngTypeItems, loadedCargo.getCargoMngType().name());
            if (index >= 0) {
                cargoMngTypeSpinner.setSelection(index, true);
            }
        }
        if (loadedCargo.getEscort()!=null){
            int index = indexOfCode(escortItems, loadedCargo.getEscort().name());
            if (index >= 0) {
                escortSpinner.setSelection(index, true);
            }
        }
    }

    @Override
    protected void disableForm() {
        // The base class locks its shared fields, and this override then locks the four bulk-only
        // inputs.
        super.disableForm();
        shortageRateInput.setEnabled(false);
        sailClothSpinner.setEnabled(false);
        cargoMngTypeSpinner.setEnabled(false);
        escortSpinner.setEnabled(false);
    }
}
