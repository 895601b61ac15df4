/*
 * Drives a form that creates a new cargo offer or edits an existing one and posts it to the server
 * as JSON. The first onStart fires three requests: the owner company list, the deposit rate and,
 * unless cargoId is "0", the stored cargo, which fillForm copies into the shared fields before
 * adding a detail card. That card is one of three layouts chosen by cargo big type and is kept as
 * the single child of freightContainer, with a ViewHolder in its tag. Apart from the chosen type
 * and ship, cargoDto is written from the views only in submitFreight, which validates, derives
 * deposit, surety and quote money, and hands the JSON to submitCargo.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.enumeric.ScfCargoStandardCode;
import com.fenrazo.common.domain.enumeric.ScfCargoTypeCode;
import com.fenrazo.common.domain.enumeric.ScfEscortCode;
import com.fenrazo.common.domain.enumeric.ScfFillFreightCode;
import com.fenrazo.common.domain.enumeric.ScfFreightCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsMngType;
import com.fenrazo.common.domain.enumeric.ScfGoodsTypeCode;
import com.fenrazo.common.domain.enumeric.ScfMeasureCode;
import com.fenrazo.common.domain.enumeric.ScfPayStyleCode;
import com.fenrazo.common.domain.enumeric.ScfPortCityCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.ScfTaxRateCode;
import com.fenrazo.common.domain.enumeric.ScfTradeTypeCode;
import com.fenrazo.common.domain.enumeric.ScfYesNoCode;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.domain.scfreight.ScfPortData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.MyRecyclerView;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.picker.PickerBuilder;
import com.fenrazo.picker.listener.OnAddPortListener;
import com.fenrazo.picker.listener.OnOptionsSelectListener;
import com.fenrazo.picker.view.PickerView;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.AgreementActivity;
import com.fenrazo.util.PortRepository;
import com.fenrazo.util.ToastUtil;
import com.fenrazo.util.ViewUtils;
import com.fenrazo.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能描述：新增货盘
 */
public class EditFreightActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * Lists the ship names returned by searchShips. Its adapter is created lazily in sendFeedback
     * on the first non-empty result and is reused after that, so later results only refill
     * shipNames.
     */
    private MyRecyclerView shipListView;
    /**
     * Backing list of that adapter. It is cleared and refilled in place and never reassigned after
     * initViews, because the adapter keeps a reference to this same list instance.
     */
    private List<String> shipNames;
    /**
     * Characters of the latest search keyword, one string per char, rebuilt by each successful
     * search. Rows read this field when they bind, so they highlight with the newest keyword.
     */
    private String[] shipChars;

    /**
     * Holds at most one freight detail card. addFreightPriceView refuses to add a second, and
     * submitFreight reads only child 0 and the ViewHolder stored in its tag.
     */
    private LinearLayout freightContainer;
    /**
     * Hidden while a card is present and shown again by delFreightPriceView, so the type sheet can
     * only be opened while the container is empty.
     */
    private Button addButton;
    /**
     * Its click saves a draft only while its label reads 保存草稿; with any other label the click does
     * nothing.
     */
    private Button saveButton;
    private Button commitButton;

    /**
     * These hold dates as yyyy-MM-dd text, which dateFormat parses back in the pickers and in
     * submitFreight. Anything written here must keep that pattern or the parsing fails.
     */
    private TextView startBeginText, startEndText, expiryText;
    /**
     * shipEdit doubles as state. Once a ship is chosen from the list or loaded with the cargo, the
     * field is disabled, and submitFreight sends its text only while it is disabled.
     */
    private EditText freightCountEdit, shipEdit, payTimeEdit, termsEdit;
    /**
     * The form-level spinners hold OptionItems. For the tax, pay-style and fill spinners the ids
     * are enum names that submitFreight turns back into values; for the company spinner only the
     * item's name is sent.
     */
    private Spinner companySpinner, ticketSpinner, payStyleSpinner, fillSpinner;

    /**
     * Parallel lists for the port picker. They are built lazily on the first port pick and cleared
     * after a successful port add, which makes the next pick rebuild them.
     */
    private List<String> cityNames;
    private List<ArrayList<String>> portNames;
    private List<ArrayList<String>> portNos;

    /**
     * Bottom sheet for picking a cargo type. A new Dialog is built on every click of addButton,
     * and this field lets its button handlers cancel the current one.
     */
    private Dialog chooseDialog;

    //货盘的统一信息
    private SwitchButton suretySwitch;
    private TextView depositText, suretyText;
    private LinearLayout suretyContainer;
    /**
     * Backing list of companyAdapter. After a successful load its first entry is the logged-in
     * user (id, true name), followed by each company from the server in response order.
     */
    private List<OptionItem> companyItems;
    private ArrayAdapter<OptionItem> companyAdapter;
    /**
     * Shared by every date field, picker and date check in submitFreight. It is created in
     * initViews, so those paths need initViews to have run.
     */
    private SimpleDateFormat dateFormat;
    /**
     * The record being edited. loadCargo creates an empty one on the first onStart and replaces it
     * with the server copy when editing; the type and ship choices write to it at once, everything
     * else only at submit.
     */
    private ScfCargoDto cargoDto;
    private String cargoId = "0";
    /**
     * Rate multiplied by the summed tonnage to get the deposit. It stays 0.0 until loadDepositRate
     * succeeds, so a submit before then, or after a failed parse, sends a deposit of 0.
     */
    private Double depositRate = 0.0D;
    /**
     * True only until the first onStart, so coming back to this screen, for example from
     * AgreementActivity, does not reload the lists and the cargo and overwrite what the user has
     * entered.
     */
    private boolean needsLoad = true;
    /**
     * Shows the deposit formula text once loadDepositRate receives bonaScale.
     */
    private TextView referenceCargoText;
    /**
     * Bound in initViews before any card is inflated, so these point at the activity layout's
     * fields. The fill methods write to the card's views with the same ids through the card's
     * ViewHolder, and submitFreight reads these activity-level ones.
     */
    private EditText demurrageEdit, upCargoEdit, downCargoEdit;
    private SwitchButton demurrageSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_freight);
        Intent intent = getIntent();
        // A cargoId of "0" means a new cargo, and any other value is loaded from the server in
        // loadCargo. Callers put the id as a long; without the extra it is 0, a new cargo.
        cargoId = String.valueOf(intent.getLongExtra("cargoId", 0));
        initViews();
    }

    /**
     * Binds views, installs the input guards on the demurrage and cargo-time fields, seeds the
     * three date fields with today and gives the four form-level spinners their adapters. No
     * network work happens here; onStart starts it, and cargoDto does not exist until then.
     */
    private void initViews() {
        depositText = (TextView) findViewById(R.id.tv_deposit);
        suretyText = (TextView) findViewById(R.id.tv_surety);
        suretyContainer = (LinearLayout) findViewById(R.id.ll_surety);
        depositText.setOnClickListener(this);
        suretyText.setOnClickListener(this);

        referenceCargoText = (TextView) findViewById(R.id.tv_dbj);
        startBeginText = (TextView) findViewById(R.id.start_time_begain);
        startEndText = (TextView) findViewById(R.id.start_time_end);
        freightCountEdit = (EditText) findViewById(R.id.et_freightCount);
        expiryText = (TextView) findViewById(R.id.et_youxiaoqi);
        shipEdit = (EditText) findViewById(R.id.et_appoint_ship);
        payTimeEdit = (EditText) findViewById(R.id.et_pay_time);
        termsEdit = (EditText) findViewById(R.id.cargo_tiaokuan);

        companySpinner = (Spinner) findViewById(R.id.sp_cargoCompNames);
        ticketSpinner = (Spinner) findViewById(R.id.sp_askTicket);
        payStyleSpinner = (Spinner) findViewById(R.id.sp_payStyle);
        fillSpinner = (Spinner) findViewById(R.id.sp_bgfy);
        suretySwitch = (SwitchButton) findViewById(R.id.switch_button);

        shipListView = (MyRecyclerView) findViewById(R.id.rcl_popwindow);
        freightContainer = (LinearLayout) findViewById(R.id.ll_cargoPriceDatas);
        addButton = (Button) findViewById(R.id.btn_add);
        saveButton = (Button) findViewById(R.id.btn_save);
        commitButton = (Button) findViewById(R.id.btn_commit);
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);

        demurrageEdit = (EditText) findViewById(R.id.et_demurrage);
        demurrageSwitch = (SwitchButton) findViewById(R.id.switch_button_zqfl);

        upCargoEdit = (EditText) findViewById(R.id.et_up_cargotime);
        downCargoEdit = (EditText) findViewById(R.id.et_down_cargotime);


        // Rewrites a lone "." to "0." and clamps values above 5 to "5", so typing 7 leaves 5. The
        // setText call re-enters this watcher, but the rewritten text passes both checks
        // unchanged, so the recursion ends after one extra pass.
        demurrageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    demurrageEdit.setText("0.");
                    demurrageEdit.setSelection("0.".length());
                } else {
                    // Double.valueOf accepts partial input such as "3." or "0.", so a decimal can
                    // be typed digit by digit without tripping the clamp.
                    if (!s.toString().isEmpty() && Double.valueOf(s.toString()) > 5) {
                        demurrageEdit.setText(String.valueOf(5));
                        demurrageEdit.setSelection(String.valueOf(5).length());
                    }
                }

            }
        });
        // Only the lone "." rewrite applies here, with no upper bound; submitFreight later parses
        // this field with Integer.parseInt.
        upCargoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    upCargoEdit.setText("0.");
                    upCargoEdit.setSelection("0.".length());
                }

            }
        });
        // Same "." rewrite as upCargoEdit, and this field is also parsed as an integer on submit.
        downCargoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    downCargoEdit.setText("0.");
                    downCargoEdit.setSelection("0.".length());
                }

            }
        });
        // Every click registered here is routed to onClick, which dispatches on the view id.
        addButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        startBeginText.setOnClickListener(this);
        startEndText.setOnClickListener(this);
        expiryText.setOnClickListener(this);

        // The pattern has no time part, so every parse yields midnight of that day; the date
        // checks and pickers depend on that.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // All three dates start at today, which passes the not-before-today checks in
        // submitFreight as-is; fillForm overwrites them when editing.
        String todayStr = dateFormat.format(new Date());
        startBeginText.setText(todayStr);
        startEndText.setText(todayStr);
        expiryText.setText(todayStr);

        shipNames = new ArrayList<>();
        shipListView.setLayoutManager(new LinearLayoutManager(this));
        shipListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The activity itself watches shipEdit; its afterTextChanged starts the ship searches.
        shipEdit.addTextChangedListener(this);

        // Empty until the first port pick; showPortPicker fills them only while cityNames or
        // portNames is empty.
        cityNames = new ArrayList<>();
        portNames = new ArrayList<>();
        portNos = new ArrayList<>();

        companyItems = new ArrayList<>();
        // The dropdown paints the currently selected row with the primary color and white text,
        // and every other row white with black text. Both branches must set colors because rows
        // are recycled: a reused row would otherwise keep an old highlight. The same adapter shape
        // repeats for the other spinners and in setSpinnerItems.
        companyAdapter = new ArrayAdapter<OptionItem>(this, R.layout.my_simple_spinner_dropdown_item, companyItems) {
            @Override
            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(EditFreightActivity.this).inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                }

                if (companySpinner.getSelectedItemPosition() == position) {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(Color.parseColor("#ffffffff"));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ff000000"));
                    }
                }
                // With a non-null view ArrayAdapter reuses it and only binds the item text, so the
                // colors set above stay.
                return super.getDropDownView(position, view, parent);
            }
        };
        companySpinner.setAdapter(companyAdapter);

        // Items follow enum declaration order with the enum name as id, so submitFreight can call
        // valueOf on the id and fillForm can select by counting positions through values().
        ArrayList<OptionItem> taxRateItems = new ArrayList<>();
        for (final ScfTaxRateCode taxRate : ScfTaxRateCode.values()) {
            taxRateItems.add(new OptionItem(taxRate.name(), taxRate.getDescription()));
        }
        ArrayAdapter<OptionItem> ticketAdapter = new ArrayAdapter<OptionItem>(this, R.layout.my_simple_spinner_dropdown_item, taxRateItems) {
            @Override
            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(EditFreightActivity.this).inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                }

                if (ticketSpinner.getSelectedItemPosition() == position) {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(Color.parseColor("#ffffffff"));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ff000000"));
                    }
                }
                return super.getDropDownView(position, view, parent);
            }
        };
        ticketSpinner.setAdapter(ticketAdapter);

        // Same id and order rules as the tax items; fillForm selects position 3 when the loaded
        // cargo has no pay style.
        ArrayList<OptionItem> payStyleItems = new ArrayList<>();
        for (final ScfPayStyleCode payStyle : ScfPayStyleCode.values()) {
            payStyleItems.add(new OptionItem(payStyle.name(), payStyle.getDescription()));
        }

        ArrayAdapter<OptionItem> payStyleAdapter = new ArrayAdapter<OptionItem>(this, R.layout.my_simple_spinner_dropdown_item, payStyleItems) {
            @Override
            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(EditFreightActivity.this).inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                }

                if (payStyleSpinner.getSelectedItemPosition() == position) {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(Color.parseColor("#ffffffff"));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ff000000"));
                    }
                }
                return super.getDropDownView(position, view, parent);
            }
        };
        payStyleSpinner.setAdapter(payStyleAdapter);

        // Same id and order rules; fillForm selects position 0 when no fill-freight value is
        // loaded.
        ArrayList<OptionItem> fillFreightItems = new ArrayList<>();
        for (final ScfFillFreightCode fillFreight : ScfFillFreightCode.values()) {
            fillFreightItems.add(new OptionItem(fillFreight.name(), fillFreight.getDescription()));
        }

        ArrayAdapter<OptionItem> fillFreightAdapter = new ArrayAdapter<OptionItem>(this, R.layout.my_simple_spinner_dropdown_item, fillFreightItems) {
            @Override
            public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(EditFreightActivity.this).inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                }

                if (fillSpinner.getSelectedItemPosition() == position) {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ffffffff"));
                    }
                } else {
                    if (view instanceof CheckedTextView) {
                        view.setBackgroundColor(Color.parseColor("#ffffffff"));
                        ((CheckedTextView) view).setTextColor(Color.parseColor("#ff000000"));
                    }
                }
                return super.getDropDownView(position, view, parent);
            }
        };
        fillSpinner.setAdapter(fillFreightAdapter);
    }

    /**
     * Sets the title and the preview label on every start, but loads data only once per activity
     * instance. The three requests run concurrently and may answer in any order. loadCargo creates
     * cargoDto before it sends anything, so cargoDto exists once the first call returns. fillForm
     * selects the company by matching names in companyItems, so that selection depends on the
     * company list having arrived first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("货盘发布");
        setRightText("预览", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rightTextView.setBackgroundResource(R.drawable.text_background);
        if (needsLoad) {
            needsLoad = false;
            loadCompanies();
            loadDepositRate();
            loadCargo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Single click handler for the buttons and date fields registered in initViews, dispatching on
     * the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                showChooseDialog();
                break;
            case R.id.btn_commit:
                // Publishing and saving share submitFreight and differ only in status. A
                // ParseException from the dates or a NumberFormatException from an int field, such
                // as 1.5 typed in upCargoEdit, ends the submit with a stack trace and no message.
                try {
                    submitFreight(ScfFreightCode.published.name());
                } catch (ParseException | NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_save:
                // The save action is gated on the button label, so changing that text in the
                // layout stops drafts from being saved.
                String btnText = ((Button) view).getText().toString();
                if ("保存草稿".equals(btnText)) {
                    try {
                        submitFreight(ScfFreightCode.edit.name());
                    } catch (ParseException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_cancel:
                // Undoes a ship choice: clears the text, re-enables typing and blanks specifyShip
                // in cargoDto right away. The empty setText also runs afterTextChanged, which
                // empties the result list.
                shipEdit.setText("");
                shipEdit.setEnabled(true);
                cargoDto.setSpecifyShip("");
                break;
            case R.id.tv_deposit:
                // Both rule pages open AgreementActivity with a title and a server-relative url.
                Intent intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("title", "成约金规则");
                intent.putExtra("url", "/protocol/deposit");
                startActivity(intent);
                break;
            case R.id.tv_surety:
                intent = new Intent(this, AgreementActivity.class);
                intent.putExtra("title", "担保金规则");
                intent.putExtra("url", "/protocol/surety");
                startActivity(intent);
                break;
            case R.id.et_youxiaoqi:
                // The validity picker opens on today and allows today up to the laycan end date.
                // If that end date is not later than now, the max falls back to now and only today
                // is selectable; an end date three days out gives a range from today to that day.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Starts from the current time and replaces only the date, so the
                        // formatted result simply drops the time of day.
                        Calendar newTime = Calendar.getInstance();
                        newTime.set(Calendar.YEAR, year);
                        newTime.set(Calendar.MONTH, month);
                        newTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        expiryText.setText(dateFormat.format(new Date(newTime.getTimeInMillis())));
                    }
                };
                DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                try {
                    Date date = dateFormat.parse(startEndText.getText().toString());
                    if (date.getTime() > calendar.getTimeInMillis()) {
                        dialog.getDatePicker().setMaxDate(date.getTime());
                    } else {
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.show();
                break;
            case R.id.start_time_begain:
                // The start picker sets no min or max. A start later than the current end pushes
                // the end to the same day, keeping the start on or before the end.
                final Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar newTime = Calendar.getInstance();
                        newTime.set(Calendar.YEAR, year);
                        newTime.set(Calendar.MONTH, month);
                        newTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startBeginText.setText(dateFormat.format(new Date(newTime.getTimeInMillis())));
                        // 若开始日期大于结束日期，将结束日期设置成开始时间
                        try {
                            Date date = dateFormat.parse(startBeginText.getText().toString());
                            Date date1 = dateFormat.parse(startEndText.getText().toString());
                            if (date.getTime() > date1.getTime()) {
                                startEndText.setText(startBeginText.getText().toString());
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog1.show();
                break;
            case R.id.start_time_end:
                // The end picker opens on, and cannot go below, the later of now and the start
                // date. A start five days ahead opens the picker there with earlier days disabled;
                // a start in the past opens it on today.
                final Calendar cale = Calendar.getInstance();
                try {
                    Date startBeginDate = dateFormat.parse(startBeginText.getText().toString());
                    if (startBeginDate.getTime() > cale.getTimeInMillis()) {
                        cale.setTime(startBeginDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DatePickerDialog dialog2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar newTime = Calendar.getInstance();
                        newTime.set(Calendar.YEAR, year);
                        newTime.set(Calendar.MONTH, month);
                        newTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        startEndText.setText(dateFormat.format(new Date(newTime.getTimeInMillis())));
                    }
                }, cale.get(Calendar.YEAR), cale.get(Calendar.MONTH), cale.get(Calendar.DAY_OF_MONTH));
                dialog2.getDatePicker().setMinDate(cale.getTimeInMillis());
                dialog2.show();
                break;
        }
    }

    /**
     * Shows a full-width bottom sheet with three cargo types. Each choice records the type in
     * cargoDto before calling addFreightPriceView, which reads that type to pick the layout; the
     * outside area and the cancel button just close the sheet.
     */
    private void showChooseDialog() {
        chooseDialog = new Dialog(this, R.style.MyDialogStyle);
        chooseDialog.setContentView(R.layout.dialog_choose_img1);
        chooseDialog.setCanceledOnTouchOutside(true);

        chooseDialog.findViewById(R.id.other_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.cancel();
            }
        });
        chooseDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.cancel();
            }
        });
        chooseDialog.findViewById(R.id.choose_by_sh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.cancel();
                cargoDto.setCargoBigType(ScfCargoBigTypeCode.bulk);
                addFreightPriceView();
            }
        });
        chooseDialog.findViewById(R.id.choose_by_jzh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.cancel();
                cargoDto.setCargoBigType(ScfCargoBigTypeCode.itemBulk);
                addFreightPriceView();
            }
        });
        chooseDialog.findViewById(R.id.choose_by_jzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDialog.cancel();
                cargoDto.setCargoBigType(ScfCargoBigTypeCode.container);
                addFreightPriceView();
            }
        });

        // Width comes from the display metrics so the sheet spans the full screen; height keeps
        // the window's current attribute.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = chooseDialog.getWindow();
        window.setLayout(dm.widthPixels, window.getAttributes().height);
        window.setWindowAnimations(R.style.exist_menu_animstyle);
        window.setGravity(Gravity.BOTTOM);
        chooseDialog.show();
    }

    /**
     * Builds the single detail card for cargoDto's big type, stores a ViewHolder in its tag and
     * fills it from cargoDto. Called from the type sheet and at the end of fillForm.
     */
    private void addFreightPriceView() {
        // With no type, for example a loaded cargo without one, nothing changes and the add button
        // stays visible.
        if (cargoDto.getCargoBigType() == null) return;
        // The button is hidden before the one-card check, so a repeat call with a card present
        // only hides the button and returns.
        addButton.setVisibility(View.GONE);
        if (freightContainer.getChildCount() >= 1) return;

        int layoutId = 0;
        switch (cargoDto.getCargoBigType()) {
            case bulk:
                layoutId = R.layout.activity_edit_freightsh;
                break;
            case itemBulk:
                layoutId = R.layout.activity_edit_freightjzh;
                break;
            case container:
                layoutId = R.layout.activity_edit_freightjzx;
                break;
        }
        View freightView = getLayoutInflater().inflate(layoutId, freightContainer, false);
        // The tag is the hand-off point: submitFreight and the card listeners reach the card's
        // views through this holder.
        freightView.setTag(new ViewHolder(this, freightView));
        freightContainer.addView(freightView);
        final ViewHolder holder = (ViewHolder) freightView.getTag();
        // For a new cargo, cargoDto holds defaults, so the fill methods leave the number fields
        // empty and the spinners at their default positions.
        switch (cargoDto.getCargoBigType()) {
            case bulk:
                fillFreightPriceView(holder, cargoDto);
                break;
            case itemBulk:
                fillItemBulkView(holder, cargoDto);
                break;
            case container:
                fillContainerView(holder, cargoDto);
                break;
        }
    }

    /**
     * Asks the server for ships matching the keyword. afterTextChanged calls this only for trimmed
     * text longer than 7 characters that ViewUtils.isNumeric accepts, and the keyword is appended
     * to the URL without encoding. Each qualifying keystroke sends another request.
     */
    private void searchShips(final String keyword) {
        final String url = "/o/cargo/getShips?keyWords=" + keyword;
        AuthCallback ac = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onResponse(Call call, final String json) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData convData = new ConvertData(json);
                        // On Success the message field carries the ship list text, which
                        // sendFeedback parses; other codes show the message if there is one.
                        if (convData.getReturnCode().equals("Success")) {
                            sendFeedback(convData.getMessage(), keyword);
                        } else {
                            if (convData.getMessage() != null)
                                Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onFailureMessage(final String message) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(EditFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, ac);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Drives the ship search from shipEdit. More than 7 trimmed characters that isNumeric accepts
     * start a search, as an 8-digit entry does; anything shorter or non-numeric empties the list.
     * Programmatic setText calls, such as those in fillForm, the cancel button or a row click,
     * also land here.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() > 7 && ViewUtils.isNumeric(s.toString().trim())) {
            searchShips(s.toString().trim());
        } else {
            shipNames.clear();
            if (shipListView.getAdapter() != null)
                shipListView.getAdapter().notifyDataSetChanged();
        }
        // Empty text re-enables the field; this matters when the text is cleared programmatically
        // while a chosen ship has the field disabled.
        if (s.toString().trim().length() == 0) {
            shipEdit.setEnabled(true);
        }
    }

    /**
     * Removes a card and brings back the add button; each card's trash icon calls this. cargoDto
     * is not reset, so a card added afterwards is filled from whatever cargoDto still holds, such
     * as the loaded cargo's values.
     */
    public void delFreightPriceView(View view) {
        freightContainer.removeView(view);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Wires a bulk card: expand and collapse, port pickers, enum spinners and input watchers, then
     * restores saved values from cargoDto. The watchers are attached before the restore, so
     * setting tonnage and price recomputes the subtotal, which the stored subtotal, or empty text
     * when it is 0, then replaces.
     */
    private void fillFreightPriceView(final ViewHolder holder, ScfCargoDto cargoDto) {
        holder.setOnClickListener(R.id.iv_trash, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFreightPriceView(holder.getConvertView());
            }
        });
        // Toggles the card body. Hiding it rotates the arrow with expand=true (0 to 180) and
        // showing it uses false (-180 to 0), and the tip text switches to match.
        holder.setOnClickListener(R.id.rl_bottom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getView(R.id.ll_main_layout).getVisibility() == View.GONE) {
                    holder.setVisible(R.id.ll_main_layout, true);
                    rotateArrow(false, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击收起");
                } else {
                    holder.setVisible(R.id.ll_main_layout, false);
                    rotateArrow(true, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击展开");
                }
            }
        });
        // Both port buttons open the shared picker for their own text view, which receives the
        // "city.port" text and the port number as its tag.
        holder.setOnClickListener(R.id.addStart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.start_port));
            }
        });
        holder.setOnClickListener(R.id.addEnd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.end_port));
            }
        });

        // Trade-type options in enum order with the enum name as id; submitFreight rebuilds the
        // value with valueOf, and the restore loop below relies on this order.
        Spinner figureCodeSpinner = (Spinner) holder.getView(R.id.sp_figureCode);
        ArrayList<OptionItem> figureCodeItems = new ArrayList<>();
        for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
            figureCodeItems.add(new OptionItem(figureCode.name(), figureCode.getDescription()));
        }
        setSpinnerItems(figureCodeItems, figureCodeSpinner);

        final Spinner cargoTypeSpinner = (Spinner) holder.getView(R.id.sp_cargo_types);
        final ArrayList<OptionItem> cargoTypeItems = new ArrayList<>();
        // Only the cargo types of the bulk big type are offered; the restore loop iterates the
        // same list, so its counter is a spinner position.
        for (final ScfCargoTypeCode cargoType : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
            cargoTypeItems.add(new OptionItem(cargoType.name(), cargoType.getDescription()));
        }
        setSpinnerItems(cargoTypeItems, cargoTypeSpinner);
        // Choosing a cargo type copies its name into the cargo name field, except once after a
        // restore: the restore sets that field's tag to true, and the next selection event clears
        // the flag and keeps the saved name. Later choices overwrite whatever was typed.
        cargoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final OptionItem cargoType = cargoTypeItems.get(position);
                if (holder.getView(R.id.et_cargo_name).getTag() != null && (boolean) holder.getView(R.id.et_cargo_name).getTag()) {
                    holder.getView(R.id.et_cargo_name).setTag(false);
                    return;
                }
                holder.setText(R.id.et_cargo_name, cargoType.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner goodsTypeSpinner = (Spinner) holder.getView(R.id.sp_cargo_attribute);
        final ArrayList<OptionItem> goodsTypeItems = new ArrayList<>();
        for (final ScfGoodsTypeCode goodsType : ScfGoodsTypeCode.values()) {
            goodsTypeItems.add(new OptionItem(goodsType.name(), goodsType.getDescription()));
        }
        setSpinnerItems(goodsTypeItems, goodsTypeSpinner);


        // teu is left out, so positions no longer equal enum ordinals; the restore loop below
        // counts only non-teu values to match.
        final Spinner measureSpinner = (Spinner) holder.getView(R.id.sp_measure);
        final ArrayList<OptionItem> measureItems = new ArrayList<>();
        for (ScfMeasureCode measure : ScfMeasureCode.values()) {
            if (ScfMeasureCode.teu != measure)
                measureItems.add(new OptionItem(measure.name(), measure.getDescription()));
        }
        setSpinnerItems(measureItems, measureSpinner);
        // Updates the unit labels from the chosen measure; a measure named X gives 元/X for the
        // price and 元/X/天 for demurrage.
        measureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OptionItem measureCode = measureItems.get(position);
                holder.setText(R.id.tv_unit, "元/" + measureCode.getName());
                holder.setText(R.id.tv_hint_zqfl, "元/" + measureCode.getName() + "/天");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner ifBookSpinner = (Spinner) holder.getView(R.id.sp_isFb);
        ArrayList<OptionItem> isFbItems = new ArrayList<>();
        for (final ScfYesNoCode isFb : ScfYesNoCode.values()) {
            isFbItems.add(new OptionItem(isFb.name(), isFb.getDescription()));
        }
        setSpinnerItems(isFbItems, ifBookSpinner);

        // Both of these spinners list every enum value in declaration order, which the restore
        // loops below count through.
        Spinner cargoMngType = (Spinner) holder.getView(R.id.sp_cargo_mngtype);//货物管理
        ArrayList<OptionItem> mngTypeItems = new ArrayList<>();
        for (final ScfGoodsMngType mngType : ScfGoodsMngType.values()) {
            mngTypeItems.add(new OptionItem(mngType.name(), mngType.getDescription()));
        }
        setSpinnerItems(mngTypeItems, cargoMngType);

        Spinner hwglEd = (Spinner) holder.getView(R.id.sp_hwgl);
        ArrayList<OptionItem> hwglItems = new ArrayList<>();
        for (ScfEscortCode escort : ScfEscortCode.values()) {
            hwglItems.add(new OptionItem(escort.name(), escort.getDescription()));
        }
        setSpinnerItems(hwglItems, hwglEd);


        // Subtotal is tonnage times unit price, passed through ViewUtils.roundTo with 3; 1000 and
        // 35.5 give 35500.0. Both fields are parsed as doubles here, while submitFreight parses
        // tonnage with Integer.parseInt, so a tonnage such as 10.5 shows a subtotal but fails at
        // submit.
        final EditText tonTeuEd = (EditText) holder.getView(R.id.et_tonTeu);
        final EditText priceEd = (EditText) holder.getView(R.id.et_unit_price);
        final EditText subtotalEd = (EditText) holder.getView(R.id.tv_total_price);

        tonTeuEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first, so if either field is empty the subtotal is blank rather than
                // stale.
                subtotalEd.setText("");// 点击要重新计算
                String tonTeuStr = s.toString();
                if (!TextUtils.isEmpty(tonTeuStr) && !TextUtils.isEmpty(priceEd.getText().toString())) {
                    double subtotal = Double.parseDouble(tonTeuStr) * Double.parseDouble(priceEd.getText().toString());
                    subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                }
            }
        });

        priceEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." becomes "0."; the re-entered watcher then computes with a price of 0
                // when tonnage is set.
                if (s.toString().equals(".")) {
                    priceEd.setText("0.");
                    priceEd.setSelection("0.".length());
                } else {
                    subtotalEd.setText("");// 点击要重新计算
                    String priceStr = s.toString();
                    if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(tonTeuEd.getText().toString())) {
                        double subtotal = Double.parseDouble(priceStr) * Double.parseDouble(tonTeuEd.getText().toString());
                        subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                    }
                }

            }
        });

        final EditText huosunRateEd = (EditText) holder.getView(R.id.et_shortageRate); //货损率
        // Same "." rewrite as the price field; as with demurrage, a rewrite re-enters the watcher
        // once and the new text then passes unchanged.
        huosunRateEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    huosunRateEd.setText("0.");
                    huosunRateEd.setSelection("0.".length());
                } else {
                    // 货损率大于20%时，变为20%
                    if (!s.toString().isEmpty() && Double.valueOf(s.toString()) > 20) {
                        huosunRateEd.setText(String.valueOf(20));
                        huosunRateEd.setSelection(String.valueOf(20).length());
                    }
                }
            }
        });

        // 编辑货盘时加载货盘项内容
        if (cargoDto.getStartPortData() != null) {
            ((TextView) holder.getView(R.id.start_port)).setText(cargoDto.getStartPortData());
        } else {
            ((TextView) holder.getView(R.id.start_port)).setText("");
        }
        // Port text is restored but not the port-number tag; submitFreight then keeps the start
        // and end port numbers already in cargoDto unless the user picks again.
        if (cargoDto.getEndPortData() != null) {
            ((TextView) holder.getView(R.id.end_port)).setText(cargoDto.getEndPortData());
        } else {
            ((TextView) holder.getView(R.id.end_port)).setText("");
        }

        // Each enum restore walks values() with a counter until it finds the saved value. A null
        // value selects position 0, and a value not in the list leaves the adapter's default.
        if (cargoDto.getTradeType() != null) {
            int idx = 0;
            for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
                if (cargoDto.getTradeType().equals(figureCode)) {
                    ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(0);
        }


        if (cargoDto.getGoodsType() != null) {
            int idx = 0;
            for (final ScfGoodsTypeCode goodsTypeCode : ScfGoodsTypeCode.values()) {
                if (cargoDto.getGoodsType().equals(goodsTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(0);
        }

        // Counts through the same bulk-filtered list as the spinner items, so idx is a valid
        // spinner position.
        if (cargoDto.getCargoType() != null) {
            int idx = 0;
            for (final ScfCargoTypeCode cargoTypeCode : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
                if (cargoDto.getCargoType().equals(cargoTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(0);
        }

        // Numbers are shown only when above 0; a stored 0 shows as empty so the hint stays
        // visible, which makes 0 and blank look the same.
        if (cargoDto.getTonTeuMin() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText(String.valueOf(cargoDto.getTonTeuMin()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText("");
        }
        if (cargoDto.getTonTeu() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText(String.valueOf(cargoDto.getTonTeu()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText("");
        }
        if (cargoDto.getPrice() > 0) {
            ((EditText) holder.getView(R.id.et_unit_price)).setText(String.valueOf(cargoDto.getPrice()));
        } else {
            ((EditText) holder.getView(R.id.et_unit_price)).setText("");
        }
        // Switches mirror the yes/no flags; anything other than yes, including null, turns the
        // switch off.
        if (cargoDto.getMdfPrice() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(false);
        }

        // Runs after tonnage and price were set, so it overrides the subtotal their watchers just
        // computed.
        if (cargoDto.getSubtotal() > 0) {
            ((EditText) holder.getView(R.id.tv_total_price)).setText(String.valueOf(cargoDto.getSubtotal()));
        } else {
            ((EditText) holder.getView(R.id.tv_total_price)).setText("");
        }
        //滞期费率
        if (cargoDto.getDemurrage() > 0) {
            ((EditText) holder.getView(R.id.et_demurrage)).setText(String.valueOf(cargoDto.getDemurrage()));
        } else {
            ((EditText) holder.getView(R.id.et_demurrage)).setText("");
        }
        if (cargoDto.getMdfDemurrage() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(false);
        }
        // Setting the tag to true makes the cargo-type listener skip its next event, so the saved
        // name is not replaced by the restored type's name.
        if (cargoDto.getCargoName() != null && !cargoDto.getCargoName().equals("")) {
            ((EditText) holder.getView(R.id.et_cargo_name)).setText(cargoDto.getCargoName());
            holder.getView(R.id.et_cargo_name).setTag(true);
        } else {
            ((EditText) holder.getView(R.id.et_cargo_name)).setText("");
            holder.getView(R.id.et_cargo_name).setTag(false);
        }

        if (cargoDto.getMeasure() == null) {
            ((Spinner) holder.getView(R.id.sp_measure)).setSelection(0);
        } else {
            // idx advances only on non-teu values, matching the filtered spinner; a saved teu
            // matches nothing and leaves the default.
            int idx = 0;
            for (final ScfMeasureCode measure : ScfMeasureCode.values()) {
                if (ScfMeasureCode.teu != measure) {
                    if (cargoDto.getMeasure().equals(measure)) {
                        ((Spinner) holder.getView(R.id.sp_measure)).setSelection(idx);
                        break;
                    }
                    idx += 1;
                }
            }
        }

        if (cargoDto.getShortageRate() > 0) {
            ((EditText) holder.getView(R.id.et_shortageRate)).setText(String.valueOf(cargoDto.getShortageRate()));
        } else {
            ((EditText) holder.getView(R.id.et_shortageRate)).setText("");
        }
        if (cargoDto.getMdfShortageRate() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(false);
        }
        if (cargoDto.getUpCargoTime() > 0) {
            ((EditText) holder.getView(R.id.et_up_cargotime)).setText(String.valueOf(cargoDto.getUpCargoTime()));
        } else {
            ((EditText) holder.getView(R.id.et_up_cargotime)).setText("");
        }
        if (cargoDto.getDownCargoTime() > 0) {
            ((EditText) holder.getView(R.id.et_down_cargotime)).setText(String.valueOf(cargoDto.getDownCargoTime()));
        } else {
            ((EditText) holder.getView(R.id.et_down_cargotime)).setText("");
        }

        if (cargoDto.getSailCloth() != null) {
            int idx = 0;
            for (final ScfYesNoCode sailCloth : ScfYesNoCode.values()) {
                if (cargoDto.getSailCloth().equals(sailCloth)) {
                    ((Spinner) holder.getView(R.id.sp_isFb)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_isFb)).setSelection(0);
        }

        if (cargoDto.getCargoMngType() != null) {
            int idx = 0;
            for (final ScfGoodsMngType cargoMngTypeEx : ScfGoodsMngType.values()) {
                if (cargoDto.getCargoMngType().equals(cargoMngTypeEx)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).setSelection(0);
        }
        // Unlike the other spinners, a missing escort selects position 1, not 0.
        if (cargoDto.getEscort() != null) {
            int idx = 0;
            for (final ScfEscortCode escortEx : ScfEscortCode.values()) {
                if (cargoDto.getEscort().equals(escortEx)) {
                    ((Spinner) holder.getView(R.id.sp_hwgl)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_hwgl)).setSelection(1);
        }
    }

    /**
     * Same wiring as the bulk card plus piece count, standard, volume and weight. The cargo-type
     * spinner and its restore loop both use the bulk type list, so their positions match each
     * other.
     */
    private void fillItemBulkView(final ViewHolder holder, ScfCargoDto cargoDto) {
        holder.setOnClickListener(R.id.iv_trash, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFreightPriceView(holder.getConvertView());
            }
        });
        holder.setOnClickListener(R.id.rl_bottom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getView(R.id.ll_main_layout).getVisibility() == View.GONE) {
                    holder.setVisible(R.id.ll_main_layout, true);
                    rotateArrow(false, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击收起");
                } else {
                    holder.setVisible(R.id.ll_main_layout, false);
                    rotateArrow(true, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击展开");
                }
            }
        });
        holder.setOnClickListener(R.id.addStart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.start_port));
            }
        });
        holder.setOnClickListener(R.id.addEnd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.end_port));
            }
        });

        Spinner figureCodes = (Spinner) holder.getView(R.id.sp_figureCode);
        ArrayList<OptionItem> figureCodesItems = new ArrayList<>();
        for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
            figureCodesItems.add(new OptionItem(figureCode.name(), figureCode.getDescription()));
        }
        setSpinnerItems(figureCodesItems, figureCodes);

        Spinner cargoTypes = (Spinner) holder.getView(R.id.sp_cargo_types); //品名
        final ArrayList<OptionItem> cargoTypesItems = new ArrayList<>();
        for (ScfCargoTypeCode cargoTypeEx : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
            cargoTypesItems.add(new OptionItem(cargoTypeEx.name(), cargoTypeEx.getDescription()));
        }
        setSpinnerItems(cargoTypesItems, cargoTypes);
        // Same name-copy rule as in the bulk card, using the et_cargo_name tag flag.
        cargoTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final OptionItem item = cargoTypesItems.get(position);
                if (holder.getView(R.id.et_cargo_name).getTag() != null && (boolean) holder.getView(R.id.et_cargo_name).getTag()) {
                    holder.getView(R.id.et_cargo_name).setTag(false);
                    return;
                }
                holder.setText(R.id.et_cargo_name, item.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner attribute = (Spinner) holder.getView(R.id.sp_cargo_attribute); //货物属性
        ArrayList<OptionItem> attributeItems = new ArrayList<>();
        for (final ScfGoodsTypeCode attributeEx : ScfGoodsTypeCode.values()) {
            attributeItems.add(new OptionItem(attributeEx.name(), attributeEx.getDescription()));
        }
        setSpinnerItems(attributeItems, attribute);

        // Standard options in enum order with enum-name ids, restored below by counting positions.
        Spinner standard = (Spinner) holder.getView(R.id.sp_cargo_standard); //标准
        ArrayList<OptionItem> standardItems = new ArrayList<>();
        for (final ScfCargoStandardCode cargoStandard : ScfCargoStandardCode.values()) {
            standardItems.add(new OptionItem(cargoStandard.name(), cargoStandard.getDescription()));
        }
        setSpinnerItems(standardItems, standard);
        // teu is excluded here too; the restore loop skips it when counting.
        Spinner measureSp = (Spinner) holder.getView(R.id.sp_measure); //单位类型
        final ArrayList<OptionItem> measureItems = new ArrayList<>();
        for (final ScfMeasureCode measureEx : ScfMeasureCode.values()) {
            if (ScfMeasureCode.teu != measureEx) {
                measureItems.add(new OptionItem(measureEx.name(), measureEx.getDescription()));
            }
        }
        setSpinnerItems(measureItems, measureSp);
        measureSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OptionItem item = measureItems.get(position);
                holder.setText(R.id.tv_unit, "元/" + item.getName());
                holder.setText(R.id.tv_hint_zqfl, "元/" + item.getName() + "/天");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner ifBookSpinner = (Spinner) holder.getView(R.id.sp_isFb);
        ArrayList<OptionItem> isFbItems = new ArrayList<>();
        for (final ScfYesNoCode isFb : ScfYesNoCode.values()) {
            isFbItems.add(new OptionItem(isFb.name(), isFb.getDescription()));
        }
        setSpinnerItems(isFbItems, ifBookSpinner);
        Spinner cargoMngType = (Spinner) holder.getView(R.id.sp_cargo_mngtype);//货物管理
        ArrayList<OptionItem> mngTypeItems = new ArrayList<>();
        for (final ScfGoodsMngType mngType : ScfGoodsMngType.values()) {
            mngTypeItems.add(new OptionItem(mngType.name(), mngType.getDescription()));
        }
        setSpinnerItems(mngTypeItems, cargoMngType);


        Spinner hwglEd = (Spinner) holder.getView(R.id.sp_hwgl);
        ArrayList<OptionItem> hwglItems = new ArrayList<>();
        for (ScfEscortCode escort : ScfEscortCode.values()) {
            hwglItems.add(new OptionItem(escort.name(), escort.getDescription()));
        }
        setSpinnerItems(hwglItems, hwglEd);


        // Same subtotal rule as the bulk card: blank unless both fields are filled, then tonnage
        // times price through roundTo.
        final EditText tonTeuEd = (EditText) holder.getView(R.id.et_tonTeu);//吨位
        final EditText priceEd = (EditText) holder.getView(R.id.et_unit_price);//单价
        final EditText subtotalEd = (EditText) holder.getView(R.id.tv_total_price);//小计
        tonTeuEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                subtotalEd.setText("");// 点击要重新计算
                String tonTeuStr = s.toString();
                if (!TextUtils.isEmpty(tonTeuStr) && !TextUtils.isEmpty(priceEd.getText().toString())) {
                    double subtotal = Double.parseDouble(tonTeuStr) * Double.parseDouble(priceEd.getText().toString());
                    subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                }
            }
        });

        // Same "." rewrite and recompute as the bulk price watcher.
        priceEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    priceEd.setText("0.");
                    priceEd.setSelection("0.".length());
                } else {
                    subtotalEd.setText("");// 点击要重新计算
                    String priceStr = s.toString();
                    if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(tonTeuEd.getText().toString())) {
                        double subtotal = Double.parseDouble(priceStr) * Double.parseDouble(tonTeuEd.getText().toString());
                        subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                    }
                }
            }
        });

        final EditText huosunRateEd = (EditText) holder.getView(R.id.et_shortageRate); //货损率
        // Same 20 cap and single re-entry as the bulk card's shortage rate.
        huosunRateEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    huosunRateEd.setText("0.");
                    huosunRateEd.setSelection("0.".length());
                } else {
                    // 货损率大于20%时，变为20%
                    if (!s.toString().isEmpty() && Double.valueOf(s.toString()) > 20) {
                        huosunRateEd.setText(String.valueOf(20));
                        huosunRateEd.setSelection(String.valueOf(20).length());
                    }
                }
            }
        });

        // 编辑货盘时加载货盘项内容
        if (cargoDto.getStartPortData() != null) {
            ((TextView) holder.getView(R.id.start_port)).setText(cargoDto.getStartPortData());
        } else {
            ((TextView) holder.getView(R.id.start_port)).setText("");
        }
        if (cargoDto.getEndPortData() != null) {
            ((TextView) holder.getView(R.id.end_port)).setText(cargoDto.getEndPortData());
        } else {
            ((TextView) holder.getView(R.id.end_port)).setText("");
        }
        if (cargoDto.getTradeType() != null) {
            int idx = 0;
            for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
                if (cargoDto.getTradeType().equals(figureCode)) {
                    ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(0);
        }

        if (cargoDto.getGoodsType() != null) {
            int idx = 0;
            for (final ScfGoodsTypeCode goodsTypeCode : ScfGoodsTypeCode.values()) {
                if (cargoDto.getGoodsType() != null && cargoDto.getGoodsType().equals(goodsTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(0);
        }

        if (cargoDto.getCargoType() != null) {
            int idx = 0;
            for (final ScfCargoTypeCode cargoTypeCode : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.bulk)) {
                if (cargoDto.getCargoType() != null && cargoDto.getCargoType().equals(cargoTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(0);
        }

        if (cargoDto.getTonTeuMin() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText(String.valueOf(cargoDto.getTonTeuMin()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText("");
        }
        if (cargoDto.getTonTeu() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText(String.valueOf(cargoDto.getTonTeu()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText("");
        }
        if (cargoDto.getPrice() > 0) {
            ((EditText) holder.getView(R.id.et_unit_price)).setText(String.valueOf(cargoDto.getPrice()));
        } else {
            ((EditText) holder.getView(R.id.et_unit_price)).setText("");
        }
        if (cargoDto.getMdfPrice() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(false);
        }
        // Piece count is restored only when above 0.
        if (cargoDto.getPiece() > 0) {
            ((EditText) holder.getView(R.id.et_cargo_piece)).setText(String.valueOf(cargoDto.getPiece()));
        } else {
            ((EditText) holder.getView(R.id.et_cargo_piece)).setText("");
        }
        if (cargoDto.getStandard() != null) {
            int idx = 0;
            for (final ScfCargoStandardCode standardEx : ScfCargoStandardCode.values()) {
                if (cargoDto.getStandard().equals(standardEx)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_standard)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_standard)).setSelection(0);
        }
        // Volume is stored as "L,W,H", for example "2,1.5,3". The three fields are filled only
        // when the split gives exactly three parts. Trailing empty parts are kept, so ",," and
        // "2,1.5," both give three parts and empty fields are restored as empty.
        if (cargoDto.getVolume() != null) {
            String[] vols = cargoDto.getVolume().split(",", -1);
            if (vols.length == 3) {
                ((EditText) holder.getView(R.id.et_cargo_volume_l)).setText(vols[0]);
                ((EditText) holder.getView(R.id.et_cargo_volume_w)).setText(vols[1]);
                ((EditText) holder.getView(R.id.et_cargo_volume_h)).setText(vols[2]);
            }
        }
        // Weight is a double and is shown only when above 0.
        if (cargoDto.getWeight() > 0) {
            ((EditText) holder.getView(R.id.et_cargo_weight)).setText(String.valueOf(cargoDto.getWeight()));
        } else {
            ((EditText) holder.getView(R.id.et_cargo_weight)).setText("");
        }
        // Written after tonnage and price, so the stored subtotal wins over the computed one.
        if (cargoDto.getSubtotal() > 0) {
            ((EditText) holder.getView(R.id.tv_total_price)).setText(String.valueOf(cargoDto.getSubtotal()));
        } else {
            ((EditText) holder.getView(R.id.tv_total_price)).setText("");
        }

        //滞期费率
        if (cargoDto.getDemurrage() > 0) {
            ((EditText) holder.getView(R.id.et_demurrage)).setText(String.valueOf(cargoDto.getDemurrage()));
        } else {
            ((EditText) holder.getView(R.id.et_demurrage)).setText("");
        }
        if (cargoDto.getMdfDemurrage() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(false);
        }
        // Same tag flag as in the bulk card, so the saved name survives the first cargo-type
        // event.
        if (cargoDto.getCargoName() != null && !cargoDto.getCargoName().equals("")) {
            ((EditText) holder.getView(R.id.et_cargo_name)).setText(cargoDto.getCargoName());
            holder.getView(R.id.et_cargo_name).setTag(true);
        } else {
            ((EditText) holder.getView(R.id.et_cargo_name)).setText("");
            holder.getView(R.id.et_cargo_name).setTag(false);
        }

        if (cargoDto.getMeasure() == null) {
            ((Spinner) holder.getView(R.id.sp_measure)).setSelection(0);
        } else {
            int idx = 0;
            for (ScfMeasureCode measure : ScfMeasureCode.values()) {
                if (ScfMeasureCode.teu != measure) {
                    if (cargoDto.getMeasure().equals(measure)) {
                        ((Spinner) holder.getView(R.id.sp_measure)).setSelection(idx);
                        break;
                    }
                    idx += 1;
                }
            }
        }

        if (cargoDto.getShortageRate() > 0) {
            ((EditText) holder.getView(R.id.et_shortageRate)).setText(String.valueOf(cargoDto.getShortageRate()));
        } else {
            ((EditText) holder.getView(R.id.et_shortageRate)).setText("");
        }
        if (cargoDto.getMdfShortageRate() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(false);
        }
        if (cargoDto.getUpCargoTime() > 0) {
            ((EditText) holder.getView(R.id.et_up_cargotime)).setText(String.valueOf(cargoDto.getUpCargoTime()));
        } else {
            ((EditText) holder.getView(R.id.et_up_cargotime)).setText("");
        }
        if (cargoDto.getDownCargoTime() > 0) {
            ((EditText) holder.getView(R.id.et_down_cargotime)).setText(String.valueOf(cargoDto.getDownCargoTime()));
        } else {
            ((EditText) holder.getView(R.id.et_down_cargotime)).setText("");
        }
        if (cargoDto.getSailCloth() != null) {
            int idx = 0;
            for (final ScfYesNoCode sailCloth : ScfYesNoCode.values()) {
                if (cargoDto.getSailCloth().equals(sailCloth)) {
                    ((Spinner) holder.getView(R.id.sp_isFb)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_isFb)).setSelection(0);
        }

        if (cargoDto.getCargoMngType() != null) {
            int idx = 0;
            for (final ScfGoodsMngType cargoMngTypeEx : ScfGoodsMngType.values()) {
                if (cargoDto.getCargoMngType().equals(cargoMngTypeEx)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).setSelection(0);
        }
        // Escort falls back to position 1 when missing, as in the bulk card.
        if (cargoDto.getEscort() != null) {
            int idx = 0;
            for (final ScfEscortCode escortEx : ScfEscortCode.values()) {
                if (cargoDto.getEscort().equals(escortEx)) {
                    ((Spinner) holder.getView(R.id.sp_hwgl)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_hwgl)).setSelection(1);
        }
    }

    /**
     * Container card without any of the cargo name, measure, shortage-rate, sp_isFb,
     * sp_cargo_mngtype or sp_hwgl controls. Cargo types come from the container list, and the card
     * adds a unit-weight field that maps to sumTons; the cargo name sent on submit is the selected
     * type's name.
     */
    private void fillContainerView(final ViewHolder holder, ScfCargoDto cargoDto) {
        holder.setOnClickListener(R.id.iv_trash, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFreightPriceView(holder.getConvertView());
            }
        });
        holder.setOnClickListener(R.id.rl_bottom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getView(R.id.ll_main_layout).getVisibility() == View.GONE) {
                    holder.setVisible(R.id.ll_main_layout, true);
                    rotateArrow(false, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击收起");
                } else {
                    holder.setVisible(R.id.ll_main_layout, false);
                    rotateArrow(true, holder.getView(R.id.iv_arrow));
                    holder.setText(R.id.tv_tip, "点击展开");
                }
            }
        });
        holder.setOnClickListener(R.id.addStart, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.start_port));
            }
        });
        holder.setOnClickListener(R.id.addEnd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPortPicker(holder.getView(R.id.end_port));
            }
        });

        Spinner figureCodes = (Spinner) holder.getView(R.id.sp_figureCode);
        ArrayList<OptionItem> figureCodesItems = new ArrayList<>();
        for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
            figureCodesItems.add(new OptionItem(figureCode.name(), figureCode.getDescription()));
        }
        setSpinnerItems(figureCodesItems, figureCodes);

        // No selection listener here, since this card has no cargo name field to fill.
        final Spinner cargoTypes = (Spinner) holder.getView(R.id.sp_cargo_types);
        final ArrayList<OptionItem> cargoTypesItems = new ArrayList<>();
        for (ScfCargoTypeCode cargoTypeEx : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.container)) {
            cargoTypesItems.add(new OptionItem(cargoTypeEx.name(), cargoTypeEx.getDescription()));
        }
        setSpinnerItems(cargoTypesItems, cargoTypes);

        Spinner attribute = (Spinner) holder.getView(R.id.sp_cargo_attribute);
        ArrayList<OptionItem> attributeItems = new ArrayList<>();
        for (final ScfGoodsTypeCode attributeEx : ScfGoodsTypeCode.values()) {
            attributeItems.add(new OptionItem(attributeEx.name(), attributeEx.getDescription()));
        }
        setSpinnerItems(attributeItems, attribute);

        // Same subtotal rule as the other cards.
        final EditText tonTeuEd = (EditText) holder.getView(R.id.et_tonTeu);//吨位
        final EditText priceEd = (EditText) holder.getView(R.id.et_unit_price);//单价
        final EditText subtotalEd = (EditText) holder.getView(R.id.tv_total_price);//小计
        tonTeuEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                subtotalEd.setText("");// 点击要重新计算
                String tonTeuStr = s.toString();
                if (!TextUtils.isEmpty(tonTeuStr) && !TextUtils.isEmpty(priceEd.getText().toString())) {
                    double subtotal = Double.parseDouble(tonTeuStr) * Double.parseDouble(priceEd.getText().toString());
                    subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                }
            }
        });

        priceEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals(".")) {
                    priceEd.setText("0.");
                    priceEd.setSelection("0.".length());
                } else {
                    subtotalEd.setText("");// 点击要重新计算
                    String priceStr = s.toString();
                    if (!TextUtils.isEmpty(priceStr) && !TextUtils.isEmpty(tonTeuEd.getText().toString())) {
                        double subtotal = Double.parseDouble(priceStr) * Double.parseDouble(tonTeuEd.getText().toString());
                        subtotalEd.setText(String.valueOf(ViewUtils.roundTo(subtotal, 3)));
                    }
                }

            }
        });

        // 编辑货盘时加载货盘项内容
        if (cargoDto.getStartPortData() != null) {
            ((TextView) holder.getView(R.id.start_port)).setText(cargoDto.getStartPortData());
        } else {
            ((TextView) holder.getView(R.id.start_port)).setText("");
        }
        if (cargoDto.getEndPortData() != null) {
            ((TextView) holder.getView(R.id.end_port)).setText(cargoDto.getEndPortData());
        } else {
            ((TextView) holder.getView(R.id.end_port)).setText("");
        }

        if (cargoDto.getTradeType() != null) {
            int idx = 0;
            for (final ScfTradeTypeCode figureCode : ScfTradeTypeCode.values()) {
                if (cargoDto.getTradeType().equals(figureCode)) {
                    ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_figureCode)).setSelection(0);
        }


        if (cargoDto.getGoodsType() != null) {
            int idx = 0;
            for (final ScfGoodsTypeCode goodsTypeCode : ScfGoodsTypeCode.values()) {
                if (cargoDto.getGoodsType() != null && cargoDto.getGoodsType().equals(goodsTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_attribute)).setSelection(0);
        }

        // A missing container cargo type selects position 1 of this list.
        if (cargoDto.getCargoType() != null) {
            int idx = 0;
            for (final ScfCargoTypeCode cargoTypeCode : ScfCargoTypeCode.getCodesByCargoBigType(ScfCargoBigTypeCode.container)) {
                if (cargoDto.getCargoType() != null && cargoDto.getCargoType().equals(cargoTypeCode)) {
                    ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(idx);
                    break;
                }
                idx += 1;
            }
        } else {
            ((Spinner) holder.getView(R.id.sp_cargo_types)).setSelection(1);
        }

        if (cargoDto.getTonTeuMin() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText(String.valueOf(cargoDto.getTonTeuMin()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeuMin)).setText("");
        }
        if (cargoDto.getTonTeu() > 0) {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText(String.valueOf(cargoDto.getTonTeu()));
        } else {
            ((EditText) holder.getView(R.id.et_tonTeu)).setText("");
        }
        if (cargoDto.getPrice() > 0) {
            ((EditText) holder.getView(R.id.et_unit_price)).setText(String.valueOf(cargoDto.getPrice()));
        } else {
            ((EditText) holder.getView(R.id.et_unit_price)).setText("");
        }
        if (cargoDto.getMdfPrice() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_yunjia)).setChecked(false);
        }
        if (cargoDto.getSubtotal() > 0) {
            ((EditText) holder.getView(R.id.tv_total_price)).setText(String.valueOf(cargoDto.getSubtotal()));
        } else {
            ((EditText) holder.getView(R.id.tv_total_price)).setText("");
        }
        //滞期费率
        if (cargoDto.getDemurrage() > 0) {
            ((EditText) holder.getView(R.id.et_demurrage)).setText(String.valueOf(cargoDto.getDemurrage()));
        } else {
            ((EditText) holder.getView(R.id.et_demurrage)).setText("");
        }
        if (cargoDto.getMdfDemurrage() == ScfYesNoCode.yes) {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(true);
        } else {
            ((SwitchButton) holder.getView(R.id.switch_button_zqfl)).setChecked(false);
        }
        // Holds the unit weight per container, which submitFreight reads back from et_weight_unit
        // into sumTons.
        if (cargoDto.getSumTons() > 0) {
            ((EditText) holder.getView(R.id.et_weight_unit)).setText(String.valueOf(cargoDto.getSumTons()));
        } else {
            ((EditText) holder.getView(R.id.et_weight_unit)).setText("");
        }
    }

    /**
     * Animates the arrow's rotation: expand=true turns 0 to 180, false turns -180 to 0. Since 180
     * and -180 are the same angle, each animation starts where the other ended, with no jump.
     */
    private void rotateArrow(boolean expand, View arrowView) {
        if (expand) {
            ObjectAnimator.ofFloat(arrowView, "rotation", 0, 180).start();
        } else {
            ObjectAnimator.ofFloat(arrowView, "rotation", -180, 0).start();
        }
    }

    /**
     * Gives a card spinner an adapter with the same selected-row highlighting as the form
     * spinners. Any exception is only printed, leaving the spinner without the new adapter.
     */
    private void setSpinnerItems(final ArrayList<OptionItem> items, final Spinner spinner) {
        try {
            ArrayAdapter<OptionItem> myAdapter = new ArrayAdapter<OptionItem>(spinner.getContext(), R.layout.my_simple_spinner_dropdown_item, items) {
                @Override
                public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        view = LayoutInflater.from(spinner.getContext()).inflate(R.layout.my_simple_spinner_dropdown_item,
                                null);
                    }
                    if (spinner.getSelectedItemPosition() == position) {
                        if (view instanceof CheckedTextView) {
                            view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            ((CheckedTextView) view).setTextColor(Color.parseColor("#ffffffff"));
                        }
                    } else {
                        if (view instanceof CheckedTextView) {
                            view.setBackgroundColor(Color.parseColor("#ffffffff"));
                            ((CheckedTextView) view).setTextColor(Color.parseColor("#ff000000"));
                        }
                    }
                    return super.getDropDownView(position, view, parent);
                }
            };
            spinner.setAdapter(myAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the two-level city and port picker for targetView, building the lists from
     * PortRepository on first use. A pick writes "city.port" as the text and the port number as
     * the view's tag, which submitFreight reads as the port number; the add button opens
     * showAddPortDialog for the same view.
     */
    private void showPortPicker(final View targetView) {
        // 避免重复加载港
        if (cityNames.size() <= 0 || portNames.size() <= 0) {
            // Loaded only while the lists are empty because the loop below appends to them;
            // requestAddPort clears all three to force a rebuild.
            Map<ScfPortCityCode, List<ScfPortData>> cityPortDatas = PortRepository.loadPorts(targetView.getContext());
            // Builds three parallel lists. cityNames[i] is a city, and portNames[i] and portNos[i]
            // are that city's port names and numbers in the same order. The picker callback
            // indexes all three with the same option1 and option2, so they must stay aligned.
            // Cities follow the ScfPortCityCode declaration order. The outer loop covers every
            // declared code. A city with no entry in the cached map is skipped entirely.
            ScfPortCityCode[] codes = ScfPortCityCode.values();
            Map<ScfPortCityCode, List<ScfPortData>> newCityPortDatas = new HashMap<>();
            try {
                //新增城市信息到列表中
                for (int idx1 = 0; idx1 < codes.length; idx1++) {
                    // The scan is codes times entries; enum constants are singletons, so ==
                    // compares them correctly.
                    for (Map.Entry<ScfPortCityCode, List<ScfPortData>> entry : cityPortDatas.entrySet()) {
                        if (entry.getKey() == codes[idx1]) {

                            cityNames.add(entry.getKey().getDescription());
                            List<ScfPortData> scfPortDates = entry.getValue();
                            List<String> portNameList = new ArrayList<>();
                            List<String> portNoList = new ArrayList<>();
                            for (ScfPortData portData : scfPortDates) {
                                portNameList.add(portData.getPortName());
                                portNoList.add(portData.getPortNo());
                            }
                            // The casts hold because both lists were created as ArrayList just
                            // above.
                            portNames.add((ArrayList<String>) portNameList);
                            portNos.add((ArrayList<String>) portNoList);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception here is only printed, and the lists keep whatever was appended
                // before it.
                e.printStackTrace();
            }
        }
        final PickerView chooseCityPv = new PickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                // option1 picks the city and option2 the port within it; city A with port B gives
                // the text A.B.
                String city = cityNames.get(option1);
                String port = portNames.get(option1).get(option2);
                String pickedPort = city + "." + port;
                ((TextView) targetView).setText(pickedPort);
                // The tag carries the port number from the same indexes, which is what
                // submitFreight sends; the text is only for display.
                targetView.setTag(portNos.get(option1).get(option2));
            }
        }).setAddButton("新增港口", new OnAddPortListener() {
            @Override
            public void onAddPort(View v) {
                showAddPortDialog(targetView);
            }
        }).setTitleText("港口选择").setDividerColor(Color.BLACK)
                .setCenterTextColor(Color.BLACK).setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.colorPrimary))
                .setCancelColor(getResources().getColor(R.color.colorPrimary))
                .build();
        // The picker receives names only; the port numbers stay in portNos and are looked up by
        // the same indexes on selection.
        chooseCityPv.setPicker(cityNames, portNames);
        chooseCityPv.show();
    }

    /**
     * Asks for a new port name and city. City items use getCode() as the id rather than the enum
     * name, and that code is what requestAddPort sends as portCityCode.
     */
    private void showAddPortDialog(final View targetView) {
        View inputLayout = LayoutInflater.from(this).inflate(R.layout.college_item, null);
        final EditText portNameEd = (EditText) inputLayout.findViewById(R.id.port);
        final Spinner cityCodeSp = (Spinner) inputLayout.findViewById(R.id.city);
        List<OptionItem> portCityItems = new ArrayList<>();
        for (ScfPortCityCode cityCode : ScfPortCityCode.values()) {
            portCityItems.add(new OptionItem(cityCode.getCode(), cityCode.getDescription()));
        }
        cityCodeSp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, portCityItems));
        new AlertDialog.Builder(this)
                .setTitle("新增港口")
                .setView(inputLayout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The name is sent as typed, including an empty string; no check happens
                        // before the request.
                        String portName = portNameEd.getText().toString();
                        String cityCode = ((OptionItem) cityCodeSp.getSelectedItem()).getId();
                        //请求后台
                        requestAddPort(portName, cityCode, targetView);
                    }
                }).show();
    }

    /**
     * Posts the cargo JSON to addCargo. A loading dialog shows when the request starts and is
     * dismissed on every outcome; success shows the server message and closes the screen, while
     * failures keep the form so the user can try again.
     */
    private void submitCargo(String json) {
        RequestBody formBody = RequestBody.create(ApiClient.jsonType, json);
        String url = "/o/cargo/addCargo";
        AuthCallback ac = new AuthCallback(this, httpRequester, url, formBody) {
            @Override
            public void onResponse(Call call, final String json) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("提交货盘结果：" + json);
                        ConvertData convData = new ConvertData(json);
                        if (convData.getReturnCode().equals("Success")) {
                            Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            if (convData.getMessage() != null)
                                Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onRequestStart() {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(EditFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.postRequest(url, formBody, ac);
    }

    /**
     * Copies the form into cargoDto, validates, derives the money fields and submits. Checks run
     * in order and stop at the first failure with a toast; fields set before a failed check stay
     * in cargoDto and are rewritten on the next attempt. status is a ScfFreightCode name chosen by
     * the caller.
     */
    private void submitFreight(String status) throws ParseException {
        cargoDto.setStatus(status);
        // A blank count defaults to 5, the same value fillForm shows for a stored 0. The other
        // branch parses the untrimmed text, so surrounding spaces make parseInt throw.
        if (TextUtils.isEmpty(freightCountEdit.getText().toString().trim())) {
            cargoDto.setFreightCount(5);
        } else {
            cargoDto.setFreightCount(Integer.parseInt(freightCountEdit.getText().toString()));
        }
        // Null when the company list is empty, for example before loadCompanies has answered.
        OptionItem company = (OptionItem) companySpinner.getSelectedItem();
        if (company == null) {
            Toast.makeText(this, "提交参数有误,货主公司不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        cargoDto.setCargoCompName(company.getName());
        // ownerId is the logged-in user's id whichever company is selected; only the company name
        // comes from the spinner.
        String companyId = GlobalApplication.getInstance().getUserData().getId().toString();
        cargoDto.setOwnerId(companyId);
        // Formatting then parsing today gives midnight, so a date equal to today is not earlier
        // than it; picking today yields the same millis and passes.
        long curDate = dateFormat.parse(dateFormat.format(new Date())).getTime();
        String startDateStr = startBeginText.getText().toString();
        String endDateStr = startEndText.getText().toString();
        // Both laycan dates are required and each must be today or later; their relative order is
        // kept by the pickers, not checked here.
        if (!startDateStr.equals("") && !endDateStr.equals("")) {
            long startDate = dateFormat.parse(startDateStr).getTime();
            long endDate = dateFormat.parse(endDateStr).getTime();
            if (startDate < curDate) {
                Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                return;
            }
            cargoDto.setLayStartDate(startBeginText.getText().toString());
            if (endDate < curDate) {
                Toast.makeText(this, "受载日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                return;
            }
            cargoDto.setLayEndDate(startEndText.getText().toString());
        } else {
            Toast.makeText(this, "请选择受载日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // 校验有效日期
        String effectDays = expiryText.getText().toString();
        // The validity date is required and must not be before today; the picker also caps it at
        // the laycan end.
        if (!effectDays.equals("")) {
            long time = dateFormat.parse(effectDays).getTime();
            if (time < curDate) {
                Toast.makeText(this, "有效日期不能小于当前日期", Toast.LENGTH_SHORT).show();
                return;
            }
            cargoDto.setEffectDays(effectDays);
        } else {
            Toast.makeText(this, "请选择有效日期", Toast.LENGTH_SHORT).show();
            return;
        }

        // Typed text that was never picked from the list is dropped, because only a chosen or
        // loaded ship disables the field.
        if (shipEdit.isEnabled()) {
            cargoDto.setSpecifyShip("");
        } else {
            cargoDto.setSpecifyShip(shipEdit.getText().toString());
        }
        // These three come from the activity-level fields bound in initViews, and blank means 0. A
        // decimal such as 2.5 in a cargo-time field throws in parseInt and ends the submit.
        if (!TextUtils.isEmpty(demurrageEdit.getText())) {
            cargoDto.setDemurrage(Double.parseDouble(demurrageEdit.getText().toString()));
        } else {
            cargoDto.setDemurrage(0D);
        }
        if (demurrageSwitch.isChecked()) {
            cargoDto.setMdfDemurrage(ScfYesNoCode.yes);
        } else {
            cargoDto.setMdfDemurrage(ScfYesNoCode.no);
        }
        if (!TextUtils.isEmpty(upCargoEdit.getText())) {
            cargoDto.setUpCargoTime(Integer.parseInt(upCargoEdit.getText().toString()));
        } else {
            cargoDto.setUpCargoTime(0);
        }
        if (!TextUtils.isEmpty(downCargoEdit.getText())) {
            cargoDto.setDownCargoTime(Integer.parseInt(downCargoEdit.getText().toString()));
        } else {
            cargoDto.setDownCargoTime(0);
        }

        // valueOf works because each of these spinners uses the enum name as item id.
        cargoDto.setTaxRate(ScfTaxRateCode.valueOf(((OptionItem) ticketSpinner.getSelectedItem()).getId()));
        cargoDto.setPayStyle(ScfPayStyleCode.valueOf(((OptionItem) payStyleSpinner.getSelectedItem()).getId())); //付款方式
        cargoDto.setFillFreight(ScfFillFreightCode.valueOf(((OptionItem) fillSpinner.getSelectedItem()).getId()));
        if (suretySwitch.isChecked()) {
            cargoDto.setMdfSurety(ScfYesNoCode.yes);
        } else {
            cargoDto.setMdfSurety(ScfYesNoCode.no);
        }
        // mdfDeposit is set to yes whenever a submit gets this far.
        cargoDto.setMdfDeposit(ScfYesNoCode.yes);
        cargoDto.setDescription(termsEdit.getText().toString());
        // 保存子货盘当中的总吨数
        Double sumTons = 0.0;


        //货盘信息:不能为空
        if (freightContainer.getChildCount() == 0) {
            // At least one card is required; only the first child is read below.
            Toast.makeText(this, "请至少添加一票货物信息", Toast.LENGTH_SHORT).show();
            return;
        }

        View freightView = freightContainer.getChildAt(0);
        ViewHolder holder = (ViewHolder) freightView.getTag();
        // Port text is copied only when present, and the number comes from the view tag that the
        // picker or a port add sets. Without a new pick the tag is null and the number already in
        // cargoDto stays.
        if (!TextUtils.isEmpty(((TextView) holder.getView(R.id.start_port)).getText().toString())) {
            cargoDto.setStartPortData(((TextView) holder.getView(R.id.start_port)).getText().toString());
            if (holder.getView(R.id.start_port).getTag() != null)
                cargoDto.setStartPortNo(holder.getView(R.id.start_port).getTag().toString());
        }
        if (!TextUtils.isEmpty(((TextView) holder.getView(R.id.end_port)).getText().toString())) {
            cargoDto.setEndPortData(((TextView) holder.getView(R.id.end_port)).getText().toString());
            if (holder.getView(R.id.end_port).getTag() != null)
                cargoDto.setEndPortNo(holder.getView(R.id.end_port).getTag().toString());
        }
        // Both port numbers must be present after that merge.
        if (TextUtils.isEmpty(cargoDto.getStartPortNo())) {
            Toast.makeText(this, "提交参数有误,货物装货港不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(cargoDto.getEndPortNo())) {
            Toast.makeText(this, "提交参数有误,货物卸货港不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // These three spinners exist in every card layout, so they are read before the
        // type-specific branch.
        cargoDto.setTradeType(ScfTradeTypeCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_figureCode)).getSelectedItem()).getId())); //贸易方式
        cargoDto.setCargoType(ScfCargoTypeCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_types)).getSelectedItem()).getId())); //品名
        cargoDto.setGoodsType(ScfGoodsTypeCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_attribute)).getSelectedItem()).getId())); //货物属性
        //  不校验数字
        if (!TextUtils.isEmpty(((EditText) holder.getView(R.id.et_tonTeuMin)).getText().toString())) {
            // A blank tonnage field leaves the previous cargoDto value instead of resetting it to
            // 0, unlike the demurrage and cargo-time fields.
            cargoDto.setTonTeuMin(Integer.parseInt(((EditText) holder.getView(R.id.et_tonTeuMin)).getText().toString())); // 允许最少吨数
        }
        if (!TextUtils.isEmpty(((EditText) holder.getView(R.id.et_tonTeu)).getText().toString())) {
            cargoDto.setTonTeu(Integer.parseInt(((EditText) holder.getView(R.id.et_tonTeu)).getText().toString())); //吨位
        }
        if (!TextUtils.isEmpty(((EditText) holder.getView(R.id.et_unit_price)).getText().toString())) {
            cargoDto.setPrice(Double.parseDouble(((EditText) holder.getView(R.id.et_unit_price)).getText().toString()));// 单价
        }
        if (((SwitchButton) holder.getView(R.id.switch_button_yunjia)).isChecked()) {
            cargoDto.setMdfPrice(ScfYesNoCode.yes);
        } else {
            cargoDto.setMdfPrice(ScfYesNoCode.no);
        }
        // The subtotal is sent as displayed, whether it came from the watchers or from a restored
        // value.
        if (!TextUtils.isEmpty(((EditText) holder.getView(R.id.tv_total_price)).getText().toString())) {
            cargoDto.setSubtotal(Double.parseDouble(((EditText) holder.getView(R.id.tv_total_price)).getText().toString())); //小计
        }

        // Type-specific fields follow; each branch also adds its tonnage to sumTons for the
        // deposit.
        ScfCargoBigTypeCode cargoBigType = cargoDto.getCargoBigType();

        if (cargoBigType == ScfCargoBigTypeCode.bulk) {
            cargoDto.setCargoName(((EditText) holder.getView(R.id.et_cargo_name)).getText().toString());
            cargoDto.setMeasure(ScfMeasureCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_measure)).getSelectedItem()).getId()));//单位类型
            EditText shortageRateEd = (EditText) holder.getView(R.id.et_shortageRate);
            // A blank shortage rate forces the card's switch off, so mdfShortageRate is sent as
            // no.
            if (!TextUtils.isEmpty(shortageRateEd.getText())) {
                cargoDto.setShortageRate(Double.parseDouble(shortageRateEd.getText().toString()));//货损率
            } else {
                cargoDto.setShortageRate(0D);
                ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(false);
            }
            if (((SwitchButton) holder.getView(R.id.switch_button_huosun)).isChecked()) {
                cargoDto.setMdfShortageRate(ScfYesNoCode.yes);
            } else {
                cargoDto.setMdfShortageRate(ScfYesNoCode.no);
            }
            cargoDto.setSailCloth(ScfYesNoCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_isFb)).getSelectedItem()).getId())); //是否需要封舱布
            cargoDto.setCargoMngType(ScfGoodsMngType.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).getSelectedItem()).getId())); //货物管理
            cargoDto.setEscort(ScfEscortCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_hwgl)).getSelectedItem()).getId()));

            // For bulk, sumTons is just the tonnage, such as 1000.
            sumTons = sumTons + cargoDto.getTonTeu();

        } else if (cargoBigType == ScfCargoBigTypeCode.itemBulk) {
            cargoDto.setCargoName(((EditText) holder.getView(R.id.et_cargo_name)).getText().toString());
            cargoDto.setMeasure(ScfMeasureCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_measure)).getSelectedItem()).getId()));//单位类型
            EditText shortageRateEd = (EditText) holder.getView(R.id.et_shortageRate);
            if (!TextUtils.isEmpty(shortageRateEd.getText())) {
                cargoDto.setShortageRate(Double.parseDouble(shortageRateEd.getText().toString()));//货损率
            } else {
                cargoDto.setShortageRate(0D);
                ((SwitchButton) holder.getView(R.id.switch_button_huosun)).setChecked(false);
            }
            if (((SwitchButton) holder.getView(R.id.switch_button_huosun)).isChecked()) {
                cargoDto.setMdfShortageRate(ScfYesNoCode.yes);
            } else {
                cargoDto.setMdfShortageRate(ScfYesNoCode.no);
            }
            cargoDto.setSailCloth(ScfYesNoCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_isFb)).getSelectedItem()).getId())); //是否需要封舱布
            cargoDto.setCargoMngType(ScfGoodsMngType.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_mngtype)).getSelectedItem()).getId())); //货物管理
            cargoDto.setEscort(ScfEscortCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_hwgl)).getSelectedItem()).getId()));

            // Piece count and weight default to 0 when blank.
            EditText pieceEd = (EditText) holder.getView(R.id.et_cargo_piece);
            if (!TextUtils.isEmpty(pieceEd.getText())) {
                cargoDto.setPiece(Integer.parseInt(pieceEd.getText().toString()));
            } else {
                cargoDto.setPiece(0);
            }
            cargoDto.setStandard(ScfCargoStandardCode.valueOf(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_standard)).getSelectedItem()).getId()));

            EditText volumeEdL = (EditText) holder.getView(R.id.et_cargo_volume_l);
            EditText volumeEdW = (EditText) holder.getView(R.id.et_cargo_volume_w);
            EditText volumeEdH = (EditText) holder.getView(R.id.et_cargo_volume_h);
            // Joins the three sizes with commas and keeps empties, so 2, blank and 3 give "2,,3";
            // fillItemBulkView splits with limit -1 to restore them.
            cargoDto.setVolume(volumeEdL.getText() + "," + volumeEdW.getText() + "," + volumeEdH.getText());

            EditText weightEd = (EditText) holder.getView(R.id.et_cargo_weight);
            if (!TextUtils.isEmpty(weightEd.getText())) {
                cargoDto.setWeight(Double.parseDouble(weightEd.getText().toString()));
            } else {
                cargoDto.setWeight(0D);
            }
            sumTons = sumTons + cargoDto.getTonTeu();
        } else if (cargoBigType == ScfCargoBigTypeCode.container) {
            // A container cargo has no name field, so the selected type's name becomes the cargo
            // name.
            cargoDto.setCargoName(((OptionItem) ((Spinner) holder.getView(R.id.sp_cargo_types)).getSelectedItem()).getName());
            EditText weightUnitText = (EditText) holder.getView(R.id.et_weight_unit);
            // The unit-weight field goes into sumTons; blank means 0.
            if (!TextUtils.isEmpty(weightUnitText.getText())) {
                cargoDto.setSumTons(Integer.parseInt(weightUnitText.getText().toString()));//集装箱单位重量
            } else {
                cargoDto.setSumTons(0);
            }
            // The measure is set to teu for containers, whatever cargoDto held before.
            cargoDto.setMeasure(ScfMeasureCode.teu);


            // 集装箱类型乘总箱数
            sumTons = sumTons + cargoDto.getCargoType().getNumber() * cargoDto.getTonTeu();
            // A cargo type whose getNumber() is 2 with a tonnage of 10 gives sumTons 20.
            Logger.log("集装箱-单位重量=" + cargoDto.getCargoType().getNumber());
        }
        // 成约金 = 总吨数 * 成约金率
        cargoDto.setDeposit(sumTons * depositRate);
        // The deposit above is sumTons times depositRate, so 1000 at 0.5 gives 500. Surety and
        // quote money are both tonnage times unit price from cargoDto, so 1000 at 35.5 gives
        // 35500, unrounded and independent of the subtotal field.
        cargoDto.setSurety(cargoDto.getTonTeu() * cargoDto.getPrice());
        cargoDto.setQuoteMoney(cargoDto.getTonTeu() * cargoDto.getPrice());

        // serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String json = gson.toJson(cargoDto);
        Logger.log("提交数据:" + json);
        submitCargo(json);
    }

    /**
     * Loads the companies for the cargo role into the company spinner, putting the logged-in user
     * first, and notifies the adapter. Failures only show a toast and leave the list as it was.
     */
    private void loadCompanies() {
        String url = "/u/user/company/companyList?roleCodeStr=" + ScfRoleCode.cargo.name();
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("网络失败:" + e.getMessage());
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onFailureMessage(final String message) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String json) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        Logger.log("公司List:" + json);
                        ConvertData convData = new ConvertData(json);
                        if (convData.getReturnCode().equals("Success")) {
                            Map<String, Object> retContent = (Map<String, Object>) convData.getContent();
                            List<Map<String, Object>> companyList = (List<Map<String, Object>>) retContent.get("companyDatas");
                            companyItems.clear();
                            // The user is added first on every successful load, so the spinner has
                            // an item even when the server returns no companies.
                            OptionItem companyItem = new OptionItem(GlobalApplication.getInstance().getUserData().getId().toString(), GlobalApplication.getInstance().getUserData().getTrueName());
                            companyItems.add(companyItem);
                            for (Map<String, Object> aCompanyMap : companyList) {
                                ScfCompanyData companyData = new ScfCompanyData(aCompanyMap);
                                companyItem = new OptionItem(companyData.getId().toString(), companyData.getCompName());
                                companyItems.add(companyItem);
                            }
                            companyAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        httpRequester.getRequest(url, authCallback);
    }

    /**
     * Fetches the common config, takes bonaScale as the deposit rate and shows it in
     * referenceCargoText. The text is set before the number is parsed, so a non-numeric value
     * still shows while depositRate keeps its previous value and the exception message is toasted.
     */
    private void loadDepositRate() {
        AuthCallback authCallback = new AuthCallback(this, httpRequester, "/u/common/config") {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onFailureMessage(final String message) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                Logger.log("成约金e=" + e.getMessage());
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String json) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        Logger.log("成约金c=" + json);
                        ConvertData convData = new ConvertData(json);
                        if (convData.getReturnCode().equals("Success")) {
                            try {
                                Map<String, Object> retContent = (HashMap<String, Object>) convData.getContent();
                                // bonaScale must arrive as a string; any other type fails the cast
                                // and lands in the same catch.
                                String bonaRateStr = (String) retContent.get("bonaScale");
                                Logger.log("成约金率=" + bonaRateStr);
                                referenceCargoText.setText("船舶参考载货量 * " + bonaRateStr + " 元");
                                depositRate = Double.parseDouble(bonaRateStr);
                            } catch (Exception e) {
                                Toast.makeText(EditFreightActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (convData.getMessage() != null)
                                Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        httpRequester.getRequest("/u/common/config", authCallback);
    }

    /**
     * Creates an empty cargoDto first, so the new-cargo path and early clicks have an object to
     * write into. For a non-zero id it fetches the cargo, replaces cargoDto with one built from
     * the response and fills the form; until then the form shows its defaults.
     */
    private void loadCargo() {
        cargoDto = new ScfCargoDto();
        if (cargoId.equals("0")) {
            Logger.log("新增货盘-不用加载货盘信息");
            return;
        }
        String url = "/o/cargo/getCargo?cargoId=" + cargoId;
        AuthCallback authCallback = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String json) {
                Logger.log("货盘信息c=" + json);
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        ConvertData convData = new ConvertData(json);
                        if (convData.getReturnCode().equals("Success")) {
                            //获取资料成功，返回数据
                            Map<String, Object> retContent = (Map<String, Object>) convData.getContent();
                            // The server copy replaces the empty object outright, so anything
                            // written to the old one before the response, such as a chosen ship,
                            // is lost.
                            cargoDto = new ScfCargoDto(retContent);
                            fillForm();
                        } else {
                            if (convData.getMessage() != null)
                                Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(String message) {
                Logger.log("货盘信息m=" + message);
                final String toastMsg = message;
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toastMsg != null) {
                            Toast.makeText(EditFreightActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                final String toastMsg = e.getMessage();
                Logger.log("货盘信息e=" + toastMsg);
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, authCallback);
    }

    /**
     * Adds a port on the server through a GET with the URL-encoded name, the city code and an
     * empty portNo. On success it clears the cached picker lists so the next pick rebuilds them,
     * and writes the returned port to targetView.
     */
    private void requestAddPort(String providerName, String cityCode, final View targetView) {
        // 港口名为用户输入，需编码后再拼入查询串
        String encodedName;
        try {
            // Java requires every platform to support UTF-8, so the fallback to the raw name is
            // not expected to run.
            encodedName = URLEncoder.encode(providerName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = providerName;
        }
        String url = "/u/common/port/addPort?portCityCode=" + cityCode + "&portName=" + encodedName + "&portNo=";
        AuthCallback ac = new AuthCallback(this, httpRequester, url) {
            @Override
            public void onRequestStart() {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String json) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("新增港口=" + json);
                        ConvertData convData = new ConvertData(json);
                        if (convData.getReturnCode().equals("Success")) {
                            // Its return value is ignored here; clearing the three lists below
                            // makes the next showPortPicker call load and rebuild them.
                            PortRepository.loadPorts(EditFreightActivity.this);
                            cityNames.clear();
                            portNames.clear();
                            portNos.clear();
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> contentMap = (HashMap<String, Object>) convData.getContent();
                            String portNoStr = (String) contentMap.get("portNo");
                            String portName = (String) contentMap.get("portName");
                            if (!TextUtils.isEmpty(portNoStr) && !TextUtils.isEmpty(portName)) {
                                // Spaces become dots, so a returned name "A B" is shown as "A.B",
                                // the same shape the picker writes; the tag gets the returned port
                                // number for submitFreight.
                                String dotNamePort = portName.replace(" ", ".");
                                ((TextView) targetView).setText(dotNamePort);
                                targetView.setTag(portNoStr);
                            }
                            Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (convData.getMessage() != null)
                                Toast.makeText(EditFreightActivity.this, convData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        if (message != null) {
                            Toast.makeText(EditFreightActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                EditFreightActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(EditFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, ac);
    }

    //加载货盘信息到页面
    private void fillForm() {
        // Copies the loaded cargo into the form-level fields, then builds the detail card through
        // addFreightPriceView. The company is selected by name, so the selection does not change
        // if the company list has not loaded yet or lacks that name.
        String companyName = cargoDto.getCargoCompName();
        int idx = 0;
        for (OptionItem item : companyItems) {
            if (item.getName() != null && item.getName().equals(companyName)) {
                companySpinner.setSelection(idx);
                break;
            }
            idx += 1;
        }

        // Missing dates blank the field, which makes submitFreight ask for a date instead of
        // sending an empty one.
        if (cargoDto.getLayStartDate() != null && !cargoDto.getLayStartDate().equals(""))
            startBeginText.setText(cargoDto.getLayStartDate());
        else {
            startBeginText.setText("");
        }
        if (cargoDto.getLayEndDate() != null && !cargoDto.getLayEndDate().equals(""))
            startEndText.setText(cargoDto.getLayEndDate());
        else {
            startEndText.setText("");
        }
        // A stored 0 shows 5, matching the default submitFreight applies to a blank count.
        if (cargoDto.getFreightCount() != 0)
            freightCountEdit.setText(String.valueOf(cargoDto.getFreightCount()));
        else {
            freightCountEdit.setText("5");
        }
        if (cargoDto.getEffectDays() != null && !cargoDto.getEffectDays().equals(""))
            expiryText.setText(cargoDto.getEffectDays());
        else {
            expiryText.setText("");
        }
        // A stored ship is shown and locked as if picked from the search list, so submitFreight
        // sends it again.
        if (!TextUtils.isEmpty(cargoDto.getSpecifyShip())) {
            shipEdit.setText(cargoDto.getSpecifyShip());
            shipEdit.setEnabled(false);
        }
        // Tax rate, pay style and fill freight are selected by counting through values(), which
        // matches the item order built in initViews.
        if (cargoDto.getTaxRate() != null) {
            int tempInd = 0;
            for (ScfTaxRateCode taxRate : ScfTaxRateCode.values()) {
                if (cargoDto.getTaxRate().equals(taxRate)) {
                    ticketSpinner.setSelection(tempInd);
                    break;
                }
                tempInd += 1;
            }
        } else {
            ticketSpinner.setSelection(0);
        }

        if (cargoDto.getPayStyle() != null) {
            int tempInd = 0;
            for (ScfPayStyleCode payStyle : ScfPayStyleCode.values()) {
                if (cargoDto.getPayStyle().equals(payStyle)) {
                    payStyleSpinner.setSelection(tempInd);
                    break;
                }
                tempInd += 1;
            }
        } else {
            // A missing pay style selects position 3 instead of 0.
            payStyleSpinner.setSelection(3);
        }

        if (cargoDto.getFillFreight() != null) {
            int tempInd = 0;
            for (ScfFillFreightCode fillFreight : ScfFillFreightCode.values()) {
                if (cargoDto.getFillFreight().equals(fillFreight)) {
                    fillSpinner.setSelection(tempInd);
                    break;
                }
                tempInd += 1;
            }
        } else {
            fillSpinner.setSelection(0);
        }

        // The surety views are made visible only on this edit path; for a new cargo they keep the
        // layout's visibility.
        suretyContainer.setVisibility(View.VISIBLE);
        suretyText.setVisibility(View.VISIBLE);
        suretySwitch.setVisibility(View.VISIBLE);
        if (cargoDto.getMdfSurety() == ScfYesNoCode.yes) {
            suretySwitch.setChecked(true);
        } else {
            suretySwitch.setChecked(false);
        }
        if (cargoDto.getDescription() != null) {
            termsEdit.setText(cargoDto.getDescription());
        }
        if (cargoDto.getDemurrage() > 0) {
            demurrageEdit.setText("" + cargoDto.getDemurrage());
        } else {
            demurrageEdit.setText("");
        }
        if (cargoDto.getMdfDemurrage() == ScfYesNoCode.yes) {
            demurrageSwitch.setChecked(true);
        } else {
            demurrageSwitch.setChecked(false);
        }
        if (cargoDto.getUpCargoTime() > 0) {
            upCargoEdit.setText("" + cargoDto.getUpCargoTime());
        } else {
            upCargoEdit.setText("");
        }
        if (cargoDto.getDownCargoTime() > 0) {
            downCargoEdit.setText("" + cargoDto.getDownCargoTime());
        } else {
            downCargoEdit.setText("");
        }

        addFreightPriceView();
    }

    /**
     * 反馈搜索的list, 高亮keyword中的字符
     *
     * @param shipNamesStr 返回的船list
     */
    private void sendFeedback(String shipNamesStr, String keyword) {
        // Parses the ship list text, for example ["AB","CD"]: the first character and everything
        // from the last quote are cut, leaving "AB","CD; the quotes are removed and the commas
        // split it into AB and CD. Text of length 2 or less, such as [], shows 搜索不到船舶 instead.
        try {
            shipNames.clear();
            if (!TextUtils.isEmpty(shipNamesStr) && shipNamesStr.length() > 2) {
                // Text without any quote makes substring throw, and the catch at the end reports
                // that as a toast.
                int lastQMIdx = shipNamesStr.lastIndexOf("\"");
                String shipNamesTmp = shipNamesStr.substring(1, lastQMIdx);
                shipNamesTmp = shipNamesTmp.replaceAll("\"", "");
                String[] shipNames1 = shipNamesTmp.split(",");
                Collections.addAll(shipNames, shipNames1);
                // Each keyword character becomes its own string; highlightKeywords receives this
                // array when the rows bind.
                char[] keyWordChars = keyword.toCharArray();
                shipChars = null;
                shipChars = new String[keyWordChars.length];
                for (int i = 0; i < keyWordChars.length; i++) {
                    char keyWordChar = keyWordChars[i];
                    String keyWordCharStr = String.valueOf(keyWordChar);
                    shipChars[i] = keyWordCharStr;
                }
                // The adapter is created once, on the first non-empty result, around the shipNames
                // list; later calls only refill that list and notify.
                if (shipNames.size() > 0 && shipListView.getAdapter() == null) {
                    shipListView.setAdapter(new CommonAdapter<String>(this, R.layout.item_list, shipNames) {

                        @Override
                        protected void convert(ViewHolder holder, String data, int position) {
                            final SpannableString highlight = ViewUtils.highlightKeywords(getResources().getColor(R.color.colorPrimary), data,
                                    shipChars);
                            TextView alarmText = (TextView) holder.getView(R.id.tv_shipname);
                            alarmText.setText(highlight);
                            // Picking a row fills and locks shipEdit and records specifyShip at
                            // once. The setText re-runs afterTextChanged, which empties the list
                            // unless the name itself passes the numeric search check.
                            alarmText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    shipEdit.setText(highlight.toString());
                                    shipEdit.setSelection(highlight.toString().length());
                                    shipEdit.setEnabled(false);
                                    cargoDto.setSpecifyShip(highlight.toString());
                                }
                            });
                        }

                    });
                }
            } else {
                ToastUtil.showToast(this, "搜索不到船舶");
            }
            // Notifies even after the else branch, so the list cleared at the top shows as empty.
            if (shipListView.getAdapter() != null)
                shipListView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
