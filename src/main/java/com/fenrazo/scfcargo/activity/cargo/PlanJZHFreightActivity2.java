/*
 * Second step of a plan-freight form: it takes the ScfCargoDto passed under the "data" extra and
 * shows piece count, L×W×H volume, weight and three enum-backed dropdowns (sail cloth, escort,
 * cargo standard) on top of the inherited base form. The fields cargo, addCargoMode, loaded and
 * demurrageUnitView, and helpers such as bindSpinner, indexOfCode, loadCompanies and
 * loadLatestCargo, come from the superclass. readFormIntoCargo and fillForm are inverses: one
 * copies the widgets into cargo, the other pushes cargo back into the widgets, and each delegates
 * the shared fields to the superclass. initViews must run before fillForm, because fillForm uses
 * the spinners and option lists it builds.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfCargoStandardCode;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.scfcargo.R;

import java.util.ArrayList;

public class PlanJZHFreightActivity2 extends BasePlanFreightActivity2 {
	private EditText pieceInput;
	private EditText volumeLengthInput;
	private EditText volumeWidthInput;
	private EditText volumeHeightInput;
	private EditText weightInput;
	private Spinner sailClothSpinner;
	private ArrayList<OptionItem> sailClothItems;
	private Spinner escortSpinner;
	private ArrayList<OptionItem> escortItems;
	private Spinner standardSpinner;
	private ArrayList<OptionItem> standardItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scf_activity_plan_freight2_jzh);

		Intent intent = getIntent();
		// cargo must be non-null here: initViews dereferences it when it builds the demurrage unit
		// label.
		cargo = (ScfCargoDto) intent.getSerializableExtra("data");
		addCargoMode = intent.getBooleanExtra("isAddCargo", true);
        // In add mode, true means the passed cargo is being edited and is shown as is; false means
        // the form is prefilled from loadLatestCargo instead.
        loaded = intent.getBooleanExtra("isEditCargo", false);

		initViews();
		loadCompanies();

		// Three cases: add with edit shows the passed cargo; plain add loads the latest cargo;
		// anything else is read-only, so the passed cargo is shown and every control is locked.
		if (addCargoMode) {
            if (loaded) {
                fillForm(cargo); //属性显示
            } else {
                loadLatestCargo();
            }
		} else {
			fillForm(cargo);
			disableForm();
		}
	}

	private void initViews() {
		pieceInput = (EditText) findViewById(R.id.et_cargo_piece);
		volumeLengthInput = (EditText) findViewById(R.id.et_cargo_volume_l);
		volumeWidthInput = (EditText) findViewById(R.id.et_cargo_volume_w);
		volumeHeightInput = (EditText) findViewById(R.id.et_cargo_volume_h);
		weightInput = (EditText) findViewById(R.id.et_cargo_weight);
		sailClothSpinner = (Spinner) findViewById(R.id.sp_isFb);
		escortSpinner = (Spinner) findViewById(R.id.sp_hwgl);
		standardSpinner = (Spinner) findViewById(R.id.sp_cargo_standard);

        //初始化下拉列表，（是否苫布）
		sailClothItems = new ArrayList<>();
		// Each option's id is the enum constant name, so readFormIntoCargo can turn the selected
		// id back into a constant with valueOf.
		for (ScfYesNoCode code : ScfYesNoCode.values()) {
			OptionItem item = new OptionItem(code.name(), code.getDescription());
			sailClothItems.add(item);
		}
		bindSpinner(sailClothItems, sailClothSpinner);

        //初始化下拉列表，（是否押护）
		escortItems = new ArrayList<>();
		for (ScfEscortCode code : ScfEscortCode.values()) {
			OptionItem item = new OptionItem(code.name(), code.getDescription());
			escortItems.add(item);
		}
		bindSpinner(escortItems, escortSpinner);
		// The escort dropdown defaults to its second option when there is one; fillForm later
		// overrides this if the cargo already has an escort value.
		if (escortItems.size() > 1) {
			escortSpinner.setSelection(1, true);
		}

        //货物要求下拉列表
		standardItems = new ArrayList<>();
		for (ScfCargoStandardCode code : ScfCargoStandardCode.values()) {
			OptionItem item = new OptionItem(code.name(), code.getDescription());
			standardItems.add(item);
		}
		bindSpinner(standardItems, standardSpinner);

		// The label reads "元/<measure description>·天"; with no measure set, it keeps whatever text
		// the layout gave it.
		if (cargo.getMeasure() != null) {
			demurrageUnitView.setText("元" + "/" + cargo.getMeasure().getDescription() + "·天");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitleText("");
	}

	@Override
	protected void readFormIntoCargo() {
		// With no cargo nothing is read, and the superclass read is skipped as well.
		if (cargo == null)
			return;

		// An empty piece field is stored as 0, which fillForm then leaves blank. Integer.parseInt
		// throws NumberFormatException on non-integer text, and nothing in this method catches it.
		if (!TextUtils.isEmpty(pieceInput.getText()))
			cargo.setPiece(Integer.parseInt(pieceInput.getText().toString()));
		else
			cargo.setPiece(0);

        //货物要求
		ScfCargoStandardCode standardCode = ScfCargoStandardCode.valueOf(((OptionItem) standardSpinner.getSelectedItem()).getId());
		cargo.setStandard(standardCode);

		// Stored as "L,W,H" even when parts are empty, e.g. "2,1.5,3" or "2,,". fillForm keeps
		// trailing empty parts when splitting, so "2,," yields three elements.
		String volume = volumeLengthInput.getText() + "," + volumeWidthInput.getText() + "," + volumeHeightInput.getText();
		cargo.setVolume(volume);

		// Empty weight is stored as 0.0. Non-numeric text makes Double.parseDouble throw.
		if (!TextUtils.isEmpty(weightInput.getText())) {
			double weight = Double.parseDouble(weightInput.getText().toString());
			cargo.setWeight(weight);
		} else {
			cargo.setWeight(0.0);
		}

        //是否苫布
		ScfYesNoCode yesNoCode = ScfYesNoCode.valueOf(((OptionItem) sailClothSpinner.getSelectedItem()).getId());
		cargo.setSailCloth(yesNoCode);

        //是否押护
		ScfEscortCode escortCode = ScfEscortCode.valueOf(((OptionItem) escortSpinner.getSelectedItem()).getId());
		cargo.setEscort(escortCode);

		// Called last, so the superclass reads its own fields after this class's fields are
		// already on cargo.
		super.readFormIntoCargo();
	}

	@Override
	protected void fillForm(ScfCargoDto cargo) {
		// The superclass fills the shared fields first; this method then fills only the fields
		// this screen adds.
		super.fillForm(cargo);

		// A piece count of 0 or less leaves the input untouched, so a stored 0 shows as blank
		// rather than "0".
		if (cargo.getPiece() > 0)
			pieceInput.setText(cargo.getPiece() + "");
		if (cargo.getVolume() != null) {
			String[] volumeValues = cargo.getVolume().split(",", -1);
			// Any value without exactly three parts is ignored: "2,1.5" splits into two parts and
			// fills nothing.
			if (volumeValues.length == 3) {
				volumeLengthInput.setText(volumeValues[0]);
				volumeWidthInput.setText(volumeValues[1]);
				volumeHeightInput.setText(volumeValues[2]);
			}
		}
		if (cargo.getWeight() > 0) {
			weightInput.setText(cargo.getWeight() + "");
		}
		if (cargo.getStandard() != null) {
			// indexOfCode matches by enum name. A result of -1 means no matching option, and the
			// current selection is kept.
			int index = indexOfCode(standardItems, cargo.getStandard().name());
			if (index >= 0) {
				standardSpinner.setSelection(index, true);
			}
		}
		if (cargo.getSailCloth() != null) {
			int index = indexOfCode(sailClothItems, cargo.getSailCloth().name());
			if (index >= 0) {
				sailClothSpinner.setSelection(index, true);
			}
		}
		if (cargo.getEscort() != null) {
			int index = indexOfCode(escortItems, cargo.getEscort().name());
			if (index >= 0) {
				escortSpinner.setSelection(index, true);
			}
		}
	}

	@Override
	protected void disableForm() {
		super.disableForm();

		// Runs after the superclass has locked the shared controls, so that in read-only mode
		// every input on the screen is disabled.
		pieceInput.setEnabled(false);
		volumeLengthInput.setEnabled(false);
		volumeWidthInput.setEnabled(false);
		volumeHeightInput.setEnabled(false);
		weightInput.setEnabled(false);
		standardSpinner.setEnabled(false);
		sailClothSpinner.setEnabled(false);
		escortSpinner.setEnabled(false);
	}
}
