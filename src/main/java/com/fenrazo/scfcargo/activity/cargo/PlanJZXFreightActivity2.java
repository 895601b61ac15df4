/*
 * Second step of the container plan-freight flow, using only the inherited base form. It reads
 * "data", "isAddCargo" and "isEditCargo", then shows the passed cargo when editing, loads the
 * latest cargo for a new order, or shows the passed cargo locked when not adding. The overrides
 * only delegate to the superclass.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;

import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.scfcargo.R;

/**
 * <p>描述：集装箱运输计划，发布运输计划第2步，输入货物属性</p>
 */
public class PlanJZXFreightActivity2 extends BasePlanFreightActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scf_activity_plan_freight2_jzx);

		Intent intent = getIntent();
		cargo = (ScfCargoDto) intent.getSerializableExtra("data");
		addCargoMode = intent.getBooleanExtra("isAddCargo", true);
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
			fillForm(cargo);
			disableForm();
		}
	}

	private void initViews() {
        // For TEU cargo from step 1, the label reads "元/<TEU description>·天".
        if (cargo.getMeasure() != null)
            demurrageUnitView.setText("元/" + cargo.getMeasure().getDescription() + "·天");
	}

	@Override
	public void onStart() {
		super.onStart();

		setTitleText("");
	}

	@Override
	protected void readFormIntoCargo() {
		// A missing cargo skips the superclass read entirely.
		if (cargo == null)
			return;

		super.readFormIntoCargo();
	}

	@Override
	protected void fillForm(ScfCargoDto cargo) {
		super.fillForm(cargo);
	}

	@Override
	protected void disableForm() {
		super.disableForm();
	}
}
