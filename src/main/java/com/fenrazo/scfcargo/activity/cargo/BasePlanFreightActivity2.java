/*
 * Builds a cargo freight-plan form and hands the filled result to a preview screen. setContentView
 * looks up every control, fills each option spinner from an enum's constants, and wires the header
 * "next" action, which copies the form into cargo with readFormIntoCargo and starts
 * PreviewPlanActivity. loadCompanies and loadLatestCargo fetch server data on the UI thread's
 * behalf and push it into the spinners, with fillForm and the two index lookups mapping stored
 * values back to positions. EventBus is registered for the activity's lifetime so other screens
 * can close it or make it reload companies. setContentView must run before any other method
 * touches the controls, and cargo must be non-null before the next action or loadLatestCargo runs.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfFillFreightCode;
import com.fenrazo.common.domain.enumeric.ScfGoodsTypeCode;
import com.fenrazo.common.domain.enumeric.ScfPayStyleCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.enumeric.ScfTaxRateCode;
import com.fenrazo.common.domain.enumeric.ScfTradeTypeCode;
import com.fenrazo.common.domain.enumeric.SettlementTerm;
import com.fenrazo.common.domain.scfreight.ScfCompanyData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.user.CompanyInfoActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BasePlanFreightActivity2 extends BaseActivity implements TextWatcher {

    /**
     * Option lists for the enum-backed spinners. Each holds one item per enum constant, with the
     * constant's name() as id and its description as label, in declaration order.
     */
    private ArrayList<OptionItem> taxRateItems;
    private ArrayList<OptionItem> payStyleItems;
    private ArrayList<OptionItem> fillFreightItems;
    private ArrayList<OptionItem> payPeriodItems;
    /**
     * Target DTO written by readFormIntoCargo and passed to the preview screen. loadLatestCargo
     * reads its cargo type, and loadCompanies reads its company name. Nothing shown here assigns
     * it.
     */
    protected ScfCargoDto cargo;
    /**
     * Most recent cargo fetched from the server. When loadCompanies finishes, this takes
     * precedence over cargo for choosing the preselected company.
     */
    protected ScfCargoDto latestCargo;
    protected Spinner companySpinner;
    protected Spinner tradeTypeSpinner;
    protected Spinner goodsTypeSpinner;

    protected EditText demurrageEdit;
    protected TextView demurrageUnitView;
    protected EditText upCargoTimeEdit;
    protected EditText downCargoTimeEdit;
    protected Spinner taxRateSpinner;
    protected Spinner payStyleSpinner;
    protected Spinner payPeriodSpinner;
    protected Spinner fillFreightSpinner;

    protected EditText descriptionEdit;
    /**
     * Backing list of companyAdapter. After a successful load, entry 0 is the current user's own
     * name, followed by the server's companies. Because the adapter shares this list, it is edited
     * in place and then notifyDataSetChanged is called.
     */
    private ArrayList<OptionItem> companyItems;
    private ArrayAdapter<OptionItem> companyAdapter;
    private TextView addCompanyView;
    private ArrayList<OptionItem> tradeTypeItems;
    private ArrayList<OptionItem> goodsTypeItems;
    /**
     * Passed to the preview screen as the isAddCargo extra.
     */
    protected boolean addCargoMode = true;
    protected boolean loaded = false;

    /**
     * Registration lets onMessageEvent receive TagHolder posts. It is paired with the unregister
     * in onDestroy so the bus drops its reference when the activity goes away.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Views exist only after super.setContentView inflates the layout. Every control field is
     * assigned here, so readFormIntoCargo, fillForm, disableForm and the loaders all depend on
     * this having run first.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        setRightText("下一步", new View.OnClickListener() {
            public void onClick(View v) {
                // Must run before the intent is built, because the intent carries the cargo object
                // itself and that object needs the current form values. Number fields holding
                // non-numeric text make this call throw.
                readFormIntoCargo();
                Intent pci = new Intent(BasePlanFreightActivity2.this, PreviewPlanActivity.class);
                pci.putExtra("title", "预览");
                pci.putExtra("isAddCargo", BasePlanFreightActivity2.this.addCargoMode);
                pci.putExtra("dto", BasePlanFreightActivity2.this.cargo);
                // The preview URL carries the cargo role code and the logged-in user's id as query
                // parameters.
                pci.putExtra("url", "/o/order/preview?role=" + ScfRoleCode.cargo + "&uid=" + GlobalApplication.getInstance().getUserData().getId());
                BasePlanFreightActivity2.this.startActivity(pci);
            }
        });

        //绑定货源公司列表
        companySpinner = (Spinner) findViewById(R.id.sp_cargoCompNames);
        addCompanyView = (TextView) findViewById(R.id.tv_addCompany);
        companyItems = new ArrayList<>();
        // Highlights the currently selected company in the dropdown: primary-colour background
        // with white text for the selected row, white background with black text for the others.
        // Both branches set both colours, so a recycled convertView never keeps a stale highlight.
        // The view is then handed to super as convertView, so ArrayAdapter reuses it and sets its
        // text.
        companyAdapter = new ArrayAdapter<OptionItem>(BasePlanFreightActivity2.this, R.layout.my_simple_spinner_dropdown_item, companyItems) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = convertView;
                if (view == null)
                    view = LayoutInflater.from(BasePlanFreightActivity2.this).inflate(R.layout.my_simple_spinner_dropdown_item, parent, false);
                // Compares against the spinner's current selection each time a dropdown row is
                // drawn, so the highlight follows changes made by setSelection.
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
                return super.getDropDownView(position, view, parent);
            }
        };
        companySpinner.setAdapter(companyAdapter);
        // Opens the company editor in add mode with id 0. A successful add is expected to come
        // back as an Event_Add_Company post, which reloads this list.
        addCompanyView.setOnClickListener(new View.OnClickListener() {//添加货源单位
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BasePlanFreightActivity2.this, CompanyInfoActivity.class);
                intent.putExtra("flag", "添加");
                intent.putExtra("cmpId", 0L);
                BasePlanFreightActivity2.this.startActivity(intent);
            }
        });

        tradeTypeSpinner = (Spinner) findViewById(R.id.sp_figureCode);
        goodsTypeSpinner = (Spinner) findViewById(R.id.sp_cargo_attribute);

        tradeTypeItems = new ArrayList<>();
        // Builds the options from the enum constants so that each item's id equals name().
        // readFormIntoCargo turns an id back into a constant with valueOf, and fillForm finds a
        // position with indexOfCode; both rely on this id format.
        for (ScfTradeTypeCode tradeTypeCode : ScfTradeTypeCode.values()) {
            OptionItem optionItem = new OptionItem(tradeTypeCode.name(), tradeTypeCode.getDescription());
            tradeTypeItems.add(optionItem);
        }
        this.bindSpinner(tradeTypeItems, tradeTypeSpinner);

        goodsTypeItems = new ArrayList<>();
        for (ScfGoodsTypeCode cargoTypeCode : ScfGoodsTypeCode.values()) {
            OptionItem optionItem = new OptionItem(cargoTypeCode.name(), cargoTypeCode.getDescription());
            goodsTypeItems.add(optionItem);
        }
        this.bindSpinner(goodsTypeItems, goodsTypeSpinner);

        demurrageEdit = (EditText) findViewById(R.id.et_demurrage);
        demurrageUnitView = (TextView) findViewById(R.id.tv_demurrage_unit);
        upCargoTimeEdit = (EditText) findViewById(R.id.et_up_cargotime);
        downCargoTimeEdit = (EditText) findViewById(R.id.et_down_cargotime);
        payPeriodSpinner = (Spinner) findViewById(R.id.sp_pay_time);
        descriptionEdit = (EditText) findViewById(R.id.et_description);

        taxRateSpinner = (Spinner) findViewById(R.id.sp_askTicket);
        payStyleSpinner = (Spinner) findViewById(R.id.sp_payStyle);

        fillFreightSpinner = (Spinner) findViewById(R.id.sp_bgfy);

        // 创建元素
        taxRateItems = new ArrayList<>();
        // Same pattern as the trade-type list: the id is name() and the label is the description.
        // For example, a constant X gives an item whose id is "X", which valueOf maps back to X.
        for (ScfTaxRateCode taxRateCode : ScfTaxRateCode.values()) {
            OptionItem optionItem = new OptionItem(taxRateCode.name(), taxRateCode.getDescription());
            taxRateItems.add(optionItem);
        }
        this.bindSpinner(taxRateItems, taxRateSpinner);

        // 创建元素
        payStyleItems = new ArrayList<>();
        for (ScfPayStyleCode payStyleCode : ScfPayStyleCode.values()) {
            OptionItem optionItem = new OptionItem(payStyleCode.name(), payStyleCode.getDescription());
            payStyleItems.add(optionItem);
        }
        this.bindSpinner(payStyleItems, payStyleSpinner);

        // 创建元素
        fillFreightItems = new ArrayList<>();
        for (ScfFillFreightCode fillCode : ScfFillFreightCode.values()) {
            OptionItem optionItem = new OptionItem(fillCode.name(), fillCode.getDescription());
            fillFreightItems.add(optionItem);
        }
        this.bindSpinner(fillFreightItems, fillFreightSpinner);

        payPeriodItems = new ArrayList<>();
        for (SettlementTerm settlementTerm : SettlementTerm.values()) {
            OptionItem optionItem = new OptionItem(settlementTerm.name(), settlementTerm.getDescription());
            payPeriodItems.add(optionItem);
        }
        this.bindSpinner(payPeriodItems, payPeriodSpinner);
    }

    /**
     * Copies every control into cargo, overwriting its fields. Company name and remark are set
     * only when the spinner has a selection. Empty number fields become 0, while text that does
     * not parse makes parseDouble or parseInt throw NumberFormatException, which is not caught
     * here. For example, "2.5" in an up-time field throws, and "2.5" in the demurrage field
     * becomes 2.5.
     */
    protected void readFormIntoCargo() {

        // 选择的货源单位
        if (companySpinner.getSelectedItem() != null) {
            // The company's label goes into the name, and its id, the company code string, goes
            // into remark. For the user's own entry, remark gets that entry's id.
            this.cargo.setCargoCompName(((OptionItem) companySpinner.getSelectedItem()).getName());
            this.cargo.setRemark(((OptionItem) companySpinner.getSelectedItem()).getId());//id为公司的ctCodeStr
        }
        // The owner id is always replaced with the logged-in user's id, whatever cargo held
        // before.
        this.cargo.setOwnerId(GlobalApplication.getInstance().getUserData().getId().toString());

        // 交易类型
        this.cargo.setTradeType(ScfTradeTypeCode.valueOf(((OptionItem) tradeTypeSpinner.getSelectedItem()).getId()));

        // 货物类型
        this.cargo.setGoodsType(ScfGoodsTypeCode.valueOf(((OptionItem) goodsTypeSpinner.getSelectedItem()).getId()));

        // 滞期费
        if (!TextUtils.isEmpty(demurrageEdit.getText()))
            this.cargo.setDemurrage(Double.parseDouble(demurrageEdit.getText().toString()));
        else
            this.cargo.setDemurrage(0.0);

        // 上货时间
        if (!TextUtils.isEmpty(upCargoTimeEdit.getText()))
            this.cargo.setUpCargoTime(Integer.parseInt(upCargoTimeEdit.getText().toString()));
        else
            this.cargo.setUpCargoTime(0);

        // 卸货时间
        if (!TextUtils.isEmpty(downCargoTimeEdit.getText()))
            this.cargo.setDownCargoTime(Integer.parseInt(downCargoTimeEdit.getText().toString()));
        else
            this.cargo.setDownCargoTime(0);

        // 开票
        this.cargo.setTaxRate(ScfTaxRateCode.valueOf(((OptionItem) taxRateSpinner.getSelectedItem()).getId()));

        // 付款方式
        this.cargo.setPayStyle(ScfPayStyleCode.valueOf(((OptionItem) payStyleSpinner.getSelectedItem()).getId()));

        // Like the other enum spinners, this assumes the selected item is an OptionItem whose id
        // is a constant name. An empty adapter would give a null selection and throw here.
        this.cargo.setPayPeriod(SettlementTerm.valueOf(((OptionItem) payPeriodSpinner.getSelectedItem()).getId()));

        // 报关费用
        this.cargo.setFillFreight(ScfFillFreightCode.valueOf(((OptionItem) fillFreightSpinner.getSelectedItem()).getId()));

        //描述
        this.cargo.setDescription(descriptionEdit.getText().toString());
    }

    // 绑定元素到下拉框
    protected void bindSpinner(ArrayList<OptionItem> list, final Spinner spinner) {

        // Any failure while building or setting the adapter is only printed, which leaves the
        // spinner without an adapter.
        try {
            // ArrayAdapter keeps the given list rather than a copy, so later changes to that list
            // show up after notifyDataSetChanged. The dropdown highlighting matches the company
            // adapter, but rows are inflated without a parent.
            ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(spinner.getContext(), R.layout.my_simple_spinner_dropdown_item, list) {
                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = convertView;
                    if (view == null)
                        view = LayoutInflater.from(spinner.getContext()).inflate(R.layout.my_simple_spinner_dropdown_item, null);
                    // The spinner is captured as final so each adapter compares against its own
                    // spinner's selection.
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
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three TextWatcher callbacks do nothing, so registering this activity as a watcher has no
     * effect unless a subclass overrides them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fetches the cargo-role companies and rebuilds companyItems. The user's own name comes first,
     * then each company with its code string as id and company name as label. A company is then
     * preselected by name, from latestCargo if it has one, otherwise from cargo.
     */
    protected void loadCompanies() {
        final String url = "/u/user/company/getEnterCompanys?roleCodeStr=" + ScfRoleCode.cargo.name();
        AuthCallback cb = new AuthCallback(this, this.httpRequester, url) {
            @Override
            public void onResponse(Call call, final String response) {
                // All handling is posted to the UI thread because it mutates the adapter's list
                // and the spinner.
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("公司List:" + response);
                        ConvertData cd = new ConvertData(response);
                        if (cd.getReturnCode().equals("Success")) {
                            // Clearing first means a reload, for example after Event_Add_Company,
                            // replaces the list instead of appending duplicates.
                            BasePlanFreightActivity2.this.companyItems.clear();
                            OptionItem item = new OptionItem("", GlobalApplication.getInstance().getUserData().getTrueName());
                            BasePlanFreightActivity2.this.companyItems.add(item);
                            // Null content leaves only the user's own entry, so the spinner still
                            // has one choice.
                            List<Map> companyMap = (List<Map>) cd.getContent();
                            if (companyMap != null) {
                                for (Map m : companyMap) {
                                    ScfCompanyData gsinfo = new ScfCompanyData(m);
                                    item = new OptionItem(gsinfo.getCtCodeStr(), gsinfo.getCompName());
                                    BasePlanFreightActivity2.this.companyItems.add(item);
                                }
                            }
                            // loadCompanies and loadLatestCargo can finish in either order.
                            // fillForm selects the company only if the list is already filled, so
                            // this branch covers the case where the latest cargo arrived first. A
                            // name not in the list returns -1 and the selection is left unchanged.
                            if (latestCargo != null && latestCargo.getCargoCompName() != null && companyItems.size()>0) {
                                Logger.log("公司接口完成---填充公司");
                                int cl = indexOfCompany(BasePlanFreightActivity2.this.companyItems, BasePlanFreightActivity2.this.latestCargo.getCargoCompName());
                                if (cl >= 0) {
                                    BasePlanFreightActivity2.this.companySpinner.setSelection(cl);
                                }
                            } else if (BasePlanFreightActivity2.this.cargo != null && BasePlanFreightActivity2.this.cargo.getCargoCompName() != null && companyItems.size()>0) {
                                Logger.log("公司接口完成(编辑情况)---填充公司");
                                Logger.log("公司="+ BasePlanFreightActivity2.this.cargo.getCargoCompName());
                                int cl = indexOfCompany(BasePlanFreightActivity2.this.companyItems, BasePlanFreightActivity2.this.cargo.getCargoCompName());
                                if (cl >= 0)
                                    BasePlanFreightActivity2.this.companySpinner.setSelection(cl);
                            }
                            // Tells the spinner the shared list changed in place, after both the
                            // clear and the adds.
                            BasePlanFreightActivity2.this.companyAdapter.notifyDataSetChanged();
                        } else {
                            // A non-success return code only shows the server's message, and the
                            // previous list stays in place.
                            Toast.makeText(BasePlanFreightActivity2.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // No loading dialog is shown for this request.
            @Override
            public void onRequestStart() {

            }

            // Failure paths toast on the UI thread and leave the company list untouched.
            @Override
            public void onFailureMessage(final String msg) {
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BasePlanFreightActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException exception) {
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("网络失败:" + exception.getMessage());
                        Toast.makeText(BasePlanFreightActivity2.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, cb);
    }

    /**
     * Needs cargo to be non-null, since its cargo type is part of the query. The loading dialog is
     * shown at request start and dismissed in every outcome branch: response, failure message and
     * network failure. On success the response becomes latestCargo and is written into the form.
     */
    protected void loadLatestCargo() {
        final String url = "/o/cargo/getLatestCargo?cargoTypeCode=" + this.cargo.getCargoType();
        AuthCallback cb = new AuthCallback(this, this.httpRequester, url) {
            @Override
            public void onRequestStart() {
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check keeps the show from being repeated while the dialog
                        // is already up.
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String response) {
                Logger.log("获取最后一个货盘  c=" + response);
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        ConvertData cd = new ConvertData(response);
                        if (cd.getReturnCode().equals("Success")) {
                            // latestCargo is stored before fillForm so that a company list
                            // arriving later can still select its company.
                            BasePlanFreightActivity2.this.latestCargo = new ScfCargoDto((Map) cd.getContent());
                            BasePlanFreightActivity2.this.fillForm(BasePlanFreightActivity2.this.latestCargo);
                        } else {
                            // A non-success response with no message fails silently apart from
                            // dismissing the dialog.
                            if (cd.getMessage() != null)
                                Toast.makeText(BasePlanFreightActivity2.this, cd.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String msg) {
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(BasePlanFreightActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException exception) {
                BasePlanFreightActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(BasePlanFreightActivity2.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        httpRequester.getRequest(url, cb);
    }

    /**
     * Applies a DTO to the controls, changing only fields that carry a value. Null enums, zero or
     * negative numbers and a null description leave the control as it was. For example, demurrage
     * 0.0 keeps the field empty, while 3 becomes "3.0" through string concatenation. Spinner
     * values are matched by constant name, and any value with no matching item is skipped.
     */
    protected void fillForm(ScfCargoDto latest) {
        // When companies are not loaded yet, this is skipped; loadCompanies applies the selection
        // once its list arrives.
        if(latest.getCargoCompName()!=null && companyItems.size()>0){
            Logger.log("填充数据---填充公司");
            int cl = indexOfCompany(companyItems, latest.getCargoCompName());
            if (cl >= 0)
                companySpinner.setSelection(cl, true);

        }
        if (latest.getTradeType() != null) {
            int tt = indexOfCode(tradeTypeItems, latest.getTradeType().name());
            if (tt >= 0)
                tradeTypeSpinner.setSelection(tt, true);
        }

        if (latest.getGoodsType() != null) {
            int gt = indexOfCode(goodsTypeItems, latest.getGoodsType().name());
            if (gt >= 0)
                goodsTypeSpinner.setSelection(gt, true);
        }

        // Concatenating with "" formats the double with Java's default conversion, so whole
        // numbers gain a ".0" suffix.
        if (latest.getDemurrage() > 0)
            demurrageEdit.setText("" + latest.getDemurrage());
        if (latest.getUpCargoTime() > 0)
            upCargoTimeEdit.setText("" + latest.getUpCargoTime());
        if (latest.getDownCargoTime() > 0)
            downCargoTimeEdit.setText("" + latest.getDownCargoTime());
        if (latest.getTaxRate() != null) {
            int tr = indexOfCode(taxRateItems, latest.getTaxRate().name());
            if (tr >= 0)
                taxRateSpinner.setSelection(tr, true);
        }
        if (latest.getPayStyle() != null) {
            int ps = indexOfCode(payStyleItems, latest.getPayStyle().name());
            if (ps >= 0)
                payStyleSpinner.setSelection(ps, true);
        }

        if (latest.getPayPeriod() != null) {
            int ps = indexOfCode(payPeriodItems, latest.getPayPeriod().name());
            if (ps >= 0)
                payPeriodSpinner.setSelection(ps, true);
        }

        if (latest.getFillFreight() != null) {
            int ff = indexOfCode(fillFreightItems, latest.getFillFreight().name());
            if (ff >= 0)
                fillFreightSpinner.setSelection(ff, true);
        }

        if (latest.getDescription() != null)
            descriptionEdit.setText(latest.getDescription());

    }

    /**
     * Linear search comparing each item's id with the constant name. It returns the first matching
     * position or -1, and every caller skips the selection on -1.
     */
    protected int indexOfCode(ArrayList<OptionItem> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            OptionItem option = items.get(i);
            if (option.getId().equals(name))
                return i;
        }
        return -1;
    }


    /**
     * Matches by label, not id, because DTOs store the company name. The first match wins, so with
     * duplicate labels the earlier one is chosen, including the user's own entry at position 0 if
     * its name is equal.
     */
    private int indexOfCompany(ArrayList<OptionItem> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            OptionItem option = items.get(i);
            if (option.getName().equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Disables every input control read by readFormIntoCargo. The add-company link and the header
     * next action are not changed here.
     */
    protected void disableForm() {
        companySpinner.setEnabled(false);
        tradeTypeSpinner.setEnabled(false);
        goodsTypeSpinner.setEnabled(false);
        demurrageEdit.setEnabled(false);
        upCargoTimeEdit.setEnabled(false);
        downCargoTimeEdit.setEnabled(false);
        taxRateSpinner.setEnabled(false);
        payStyleSpinner.setEnabled(false);
        payPeriodSpinner.setEnabled(false);
        fillFreightSpinner.setEnabled(false);
        descriptionEdit.setEnabled(false);
    }

    /**
     * Event_Submit_Cargo closes this screen, Event_Add_Company reloads the company list, and any
     * other name or a null name is ignored.
     */
    @Subscribe
    public void onMessageEvent(TagHolder tagHolder) {
        if (tagHolder.getName() != null) {
            if (tagHolder.getName().equals("Event_Submit_Cargo")) {
                Logger.log("EventBus--关闭P2");
                finish();
            } else if (tagHolder.getName().equals("Event_Add_Company")) {
                Logger.log("EventBus--新增公司");
                loadCompanies();
            }
        }

    }
}
