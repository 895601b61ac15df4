/*
 * Shows one cargo record as a read-only page. onCreate reads the cargo id and subtype from the
 * launching Intent, wires six collapsible sections, then asks the server for the record and fills
 * the text fields once the reply arrives. The subtype decides whether sections 2, 3, 5 and 6 have
 * their open state flipped at start (plan) or lose their bodies and tips, and it also picks the
 * title in onStart. Each network callback posts its work through runOnUiThread before touching
 * views, and bindCargo shows or hides the type-specific rows by the cargo's big type.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.util.Map;

/**
 * Handles taps on all six section headers itself; onClick maps each header id to its body view and
 * arrow view.
 */
public class DetailedCargoActivity extends BaseActivity implements OnClickListener {

    /**
     * Read from the "cargoId" extra and appended as-is to the getCargo query string in loadCargo.
     */
    private String cargoId;
    /**
     * Read from the "cargoSubType" extra and compared with CargoSubType.plan.name() in both
     * initViews and onStart, so it must be set before either runs.
     */
    private String cargoSubType;

    /**
     * Arrow icons rotated by rotateArrow; arrowViewN always pairs with dividerN and header
     * detailed_rl_bottomN.
     */
    private View arrowView1;
    private View arrowView2;
    private View arrowView3;
    private View arrowView4;
    private View arrowView5;
    private View arrowView6;

    /**
     * Despite the name, these are the collapsible section bodies whose visibility toggleSection
     * flips.
     */
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    private View divider6;

    /**
     * Only sections 2, 3, 5 and 6 have a tips view; these are removed for every non-plan subtype.
     */
    private View tips2;
    private View tips3;
    private View tips5;
    private View tips6;

    private TextView cargoCompNameText; // 货盘所属公司名称
    private TextView portText; // 起运港和目的港
    private TextView cargoNameText; // 品名品类
    private TextView cargoTypeText;
    private TextView laydaysText; // 受载期起止日期
    private TextView downUpTimeText;//装卸时间
    private TextView tonTeuText; // 载重量方量箱量
    private TextView unitPriceText; // 运费
    private TextView demurrageText; // 滞期费
    private TextView cargoMngTypeText;  // 理货方
    private TextView goodsTypeText;
    private TextView shortageRateText; // 合理损耗
    private TextView payPeriodText;
    private TextView escortText; // 押运
    private TextView sailClothText; // 苫垫
    private TextView taxRateText; // 税率
    private TextView descriptionText;
    private TextView validityText; // 有效期
    private TextView suretyText; // 信用保证金
    private TextView mdfShortageRateText; // 损耗要求
    private TextView payStyleText; // 付费方式
    private TextView mdfDemurrageText; // 滞期费要求
    private TextView fillFreightText;
    private TextView depositText; // 押金
    private TextView tradeTypeText; // 交易方式

    /**
     * Rows that bindCargo hides by cargo big type; they are only ever hidden, never made visible
     * again, so each row keeps whatever visibility it last had.
     */
    private View llShortageRate;
    private View llMdfShortageRate;
    private View llSailCloth;
    private View llCargoMngType;
    private View llEscort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there looks
        // views up in it.
        setContentView(R.layout.scf_activity_cargo_detailedcargo);

        Intent intent = getIntent();
        cargoId = intent.getStringExtra("cargoId");
        cargoSubType = intent.getStringExtra("cargoSubType");

        // initViews must run before loadCargo so the TextView fields are set when bindCargo fills
        // them from the reply.
        initViews();
        loadCargo();    // 获得货盘信息，并绑定
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // 底部按钮1
        View rlBottom1 = findViewById(R.id.detailed_rl_bottom1);
        // Section 1 has no tips view and is never flipped at start, so its first open or closed
        // state comes straight from the layout.
        arrowView1 = findViewById(R.id.detailed_iv_arrow1);
        divider1 = findViewById(R.id.detailed_div1);
        rlBottom1.setOnClickListener(this);

        // 底部按钮2
        View rlBottom2 = findViewById(R.id.detailed_rl_bottom2);
        arrowView2 = findViewById(R.id.detailed_iv_arrow2);
        divider2 = findViewById(R.id.detailed_div2);
        tips2 = findViewById(R.id.detailed_tips2);
        rlBottom2.setOnClickListener(this);

        // 底部按钮3
        View rlBottom3 = findViewById(R.id.detailed_rl_bottom3);
        arrowView3 = findViewById(R.id.detailed_iv_arrow3);
        divider3 = findViewById(R.id.detailed_div3);
        tips3 = findViewById(R.id.detailed_tips3);
        rlBottom3.setOnClickListener(this);

        // 底部按钮4
        View rlBottom4 = findViewById(R.id.detailed_rl_bottom4);
        arrowView4 = findViewById(R.id.detailed_iv_arrow4);
        divider4 = findViewById(R.id.detailed_div4);
        rlBottom4.setOnClickListener(this);

        // 底部按钮5
        View rlBottom5 = findViewById(R.id.detailed_rl_bottom5);
        arrowView5 = findViewById(R.id.detailed_iv_arrow5);
        divider5 = findViewById(R.id.detailed_div5);
        tips5 = findViewById(R.id.detailed_tips5);
        rlBottom5.setOnClickListener(this);

        // 底部按钮6
        View rlBottom6 = findViewById(R.id.detailed_rl_bottom6);
        arrowView6 = findViewById(R.id.detailed_iv_arrow6);
        divider6 = findViewById(R.id.detailed_div6);
        tips6 = findViewById(R.id.detailed_tips6);
        rlBottom6.setOnClickListener(this);

        // 货盘基本信息
        cargoTypeText = (TextView) findViewById(R.id.detailed_tv_cargoType);
        validityText = (TextView) findViewById(R.id.detailed_tv_validity);
        tonTeuText = (TextView) findViewById(R.id.detailed_tv_tonTeu);
        unitPriceText = (TextView) findViewById(R.id.detailed_tv_unitPrice);
        portText = (TextView) findViewById(R.id.detailed_tv_port);
        cargoNameText = (TextView) findViewById(R.id.detailed_tv_cargoName);
        laydaysText = (TextView) findViewById(R.id.detailed_tv_laydays);
        demurrageText = (TextView) findViewById(R.id.detailed_tv_demurrage);
        mdfDemurrageText = (TextView) findViewById(R.id.detailed_tv_mdfDemurrage);
        taxRateText = (TextView) findViewById(R.id.detailed_tv_taxRate);
        fillFreightText = (TextView) findViewById(R.id.detailed_tv_fillFreight);
        payStyleText = (TextView) findViewById(R.id.detailed_tv_payStyle);
        payPeriodText = (TextView) findViewById(R.id.detailed_tv_payPeriod);
        suretyText = (TextView) findViewById(R.id.detailed_tv_surety);
        depositText = (TextView) findViewById(R.id.detailed_tv_deposit);
        tradeTypeText = (TextView) findViewById(R.id.detailed_tv_tradeType);
        goodsTypeText = (TextView) findViewById(R.id.detailed_tv_goodsType);
        shortageRateText = (TextView) findViewById(R.id.detailed_tv_shortageRate);
        mdfShortageRateText = (TextView) findViewById(R.id.detailed_tv_mdfShortageRate);
        sailClothText = (TextView) findViewById(R.id.detailed_tv_sailCloth);
        cargoMngTypeText = (TextView) findViewById(R.id.detailed_tv_cargoMngType);
        escortText = (TextView) findViewById(R.id.detailed_tv_escort);
        descriptionText = (TextView) findViewById(R.id.detailed_tv_description);
        llShortageRate = findViewById(R.id.detailed_ll_shortageRate);
        llMdfShortageRate = findViewById(R.id.detailed_ll_mdfShortageRate);
        llSailCloth = findViewById(R.id.detailed_ll_sailCloth);
        llCargoMngType = findViewById(R.id.detailed_ll_cargoMngType);
        llEscort = findViewById(R.id.detailed_ll_escort);
        cargoCompNameText = (TextView) findViewById(R.id.detailed_tv_cargoCompName);
        downUpTimeText = (TextView) findViewById(R.id.detailed_tv_down_up_time);

        // 计划盘时切换这些折叠部分，其它情况隐藏折叠部分及提示
        if (cargoSubType.equals(CargoSubType.plan.name())) {
            // Each call inverts the layout's initial state; for example, a body inflated as GONE
            // becomes VISIBLE and its arrow animates from -180 to 0 degrees.
            toggleSection(divider2, arrowView2);
            toggleSection(divider3, arrowView3);
            toggleSection(divider5, arrowView5);
            toggleSection(divider6, arrowView6);
        } else {
            // For other subtypes the bodies and tips are removed, but the headers keep their click
            // listener, so tapping one still opens its section through onClick.
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
            divider6.setVisibility(View.GONE);
            tips2.setVisibility(View.GONE);
            tips3.setVisibility(View.GONE);
            tips5.setVisibility(View.GONE);
            tips6.setVisibility(View.GONE);
        }

        setRightText("预览", new OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(DetailedCargoActivity.this, "功能未开放，敬请期待", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // 标题
        if (cargoSubType.equals(CargoSubType.plan.name())) {
            setTitleText("订单查看");
        } else {
            setTitleText("简盘查看");
        }
    }

    /**
     * 绑定货盘到页面
     */
    private void bindCargo(final ScfCargoDto dto) {
        // Each field is written only when its source value is non-null, so a missing value leaves
        // the layout's default text in place.
        if (dto.getCargoCompName() != null)
            cargoCompNameText.setText(dto.getCargoCompName());
        // 起运港到目的港
        if (dto.getStartPortData() != null && dto.getEndPortData() != null)
            portText.setText(dto.getStartPortData() + "--->" + dto.getEndPortData());
        // 品名品类
        if (dto.getCargoName() != null)
            cargoNameText.setText(dto.getCargoName());
        // 受载期
        if (dto.getLayStartDate() != null && dto.getLayEndDate() != null)
            laydaysText.setText(dto.getLayStartDate() + "--" + dto.getLayEndDate());
        // Written unconditionally by string concatenation; for example, up 4 and down 6 give
        // "装4小时,卸6小时".
        downUpTimeText.setText("装" + dto.getUpCargoTime() + "小时,卸" + dto.getDownCargoTime() + "小时");
        if (dto.getEffectDays() != null)
            validityText.setText(dto.getEffectDays());
        // Shows a min-max range followed by the measure's description; for example, 1000 and 2000
        // give "1000-2000" plus that description.
        if (dto.getMeasure() != null)
            tonTeuText.setText(dto.getTonTeuMin() + "-" + dto.getTonTeu() + dto.getMeasure().getDescription());
        // The price is shown only when greater than zero; a zero or negative price, or a missing
        // measure, leaves the default text.
        if (dto.getPrice() > 0 && dto.getMeasure() != null)
            unitPriceText.setText(dto.getPrice() + "元/" + dto.getMeasure().getDescription());
        // 滞期费
        if (dto.getMeasure() != null)
            demurrageText.setText(dto.getDemurrage() + "元/" + dto.getMeasure().getDescription() + "·天");
        if (dto.getMdfDemurrage() != null)
            mdfDemurrageText.setText(dto.getMdfDemurrage().getDescription());
        if (dto.getTaxRate() != null)
            taxRateText.setText(dto.getTaxRate().getDescription());
        if (dto.getFillFreight() != null)
            fillFreightText.setText(dto.getFillFreight().getDescription());
        if (dto.getPayStyle() != null)
            payStyleText.setText(dto.getPayStyle().getDescription());
        if (dto.getPayPeriod() != null)
            payPeriodText.setText(dto.getPayPeriod().getDescription());
        // Surety and deposit are always written with a 元 suffix, with no null or range check.
        suretyText.setText(dto.getSurety() + "元");
        depositText.setText(dto.getDeposit() + "元");
        if (dto.getTradeType() != null)
            tradeTypeText.setText(dto.getTradeType().getDescription());
        if (dto.getCargoType() != null)
            cargoTypeText.setText(dto.getCargoType().getDescription());
        if (dto.getGoodsType() != null)
            goodsTypeText.setText(dto.getGoodsType().getDescription());

        // 根据不同品类动态调整
        if (dto.getCargoBigType() == ScfCargoBigTypeCode.bulk) { // 大宗散货
            // The shortage rate is shown per mille without a null check; for example, 3 gives
            // "千分之3".
            shortageRateText.setText("千分之" + dto.getShortageRate());
            if (dto.getMdfShortageRate() != null)
                mdfShortageRateText.setText(dto.getMdfShortageRate().getDescription());
            if (dto.getSailCloth() != null)
                sailClothText.setText(dto.getSailCloth().getDescription());
            if (dto.getCargoMngType() != null)
                cargoMngTypeText.setText(dto.getCargoMngType().getDescription());
            if (dto.getEscort() != null)
                escortText.setText(dto.getEscort().getDescription());
        } else if (dto.getCargoBigType() == ScfCargoBigTypeCode.itemBulk) { // 件杂货
            if (dto.getSailCloth() != null)
                sailClothText.setText(dto.getSailCloth().getDescription());
            if (dto.getEscort() != null)
                escortText.setText(dto.getEscort().getDescription());
            llShortageRate.setVisibility(View.GONE);
            llMdfShortageRate.setVisibility(View.GONE);
            llCargoMngType.setVisibility(View.GONE);
        } else if (dto.getCargoBigType() == ScfCargoBigTypeCode.container) { //集装箱
            llShortageRate.setVisibility(View.GONE);
            llMdfShortageRate.setVisibility(View.GONE);
            llSailCloth.setVisibility(View.GONE);
            llCargoMngType.setVisibility(View.GONE);
            llEscort.setVisibility(View.GONE);
        }
        // A null or empty description is shown as "无" rather than leaving the field blank.
        if (dto.getDescription() != null && !dto.getDescription().equals("")) {
            descriptionText.setText(dto.getDescription());
        } else {
            descriptionText.setText("无");
        }
    }

    /**
     * 旋转箭头动画
     */
    private void rotateArrow(boolean expanded, View arrowView) {
        // Both branches use fixed start angles instead of the arrow's current rotation, so opening
        // runs -180 to 0 degrees and closing runs 0 to 180 degrees.
        if (expanded) {
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", -180, 0);
            rotateAnimator.start();
        } else {
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 0, 180);
            rotateAnimator.start();
        }
    }

    /**
     * 显示/隐藏折叠部分
     */
    private void toggleSection(View sectionView, View arrowView) {
        // Only VISIBLE counts as open, so a body that is INVISIBLE or GONE is treated as closed
        // and becomes VISIBLE.
        if (sectionView.getVisibility() == View.VISIBLE) {
            sectionView.setVisibility(View.GONE);
            rotateArrow(false, arrowView);
        } else {
            sectionView.setVisibility(View.VISIBLE);
            rotateArrow(true, arrowView);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click whose id is not one of the six headers falls to default and does nothing.
        switch (v.getId()) {
            case R.id.detailed_rl_bottom1:
                toggleSection(divider1, arrowView1);
                break;
            case R.id.detailed_rl_bottom2:
                toggleSection(divider2, arrowView2);
                break;
            case R.id.detailed_rl_bottom3:
                toggleSection(divider3, arrowView3);
                break;
            case R.id.detailed_rl_bottom4:
                toggleSection(divider4, arrowView4);
                break;
            case R.id.detailed_rl_bottom5:
                toggleSection(divider5, arrowView5);
                break;
            case R.id.detailed_rl_bottom6:
                toggleSection(divider6, arrowView6);
                break;
            default:
                break;
        }
    }

    /**
     * 加载货盘信息
     */
    private void loadCargo() {
        // The id is concatenated without encoding, so it must already be a valid query value.
        String url = "/o/cargo/getCargo?cargoId=" + cargoId;

        httpRequester.getRequest(url, new AuthCallback(this, httpRequester, url) {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(Call call, final String response) {
                Logger.log("获取getCargo c=" + response);
                // Views may only be changed on the main thread, so parsing and binding are posted
                // there from the network callback.
                DetailedCargoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ConvertData data = new ConvertData(response);
                        // Only the exact return code "Success" binds the record; the content is
                        // cast to a Map and wrapped in ScfCargoDto.
                        if (data.getReturnCode().equals("Success")) {
                            ScfCargoDto cargo = new ScfCargoDto((Map) data.getContent());
                            bindCargo(cargo);
                        } else if (data.getMessage() != null) {
                            Toast.makeText(DetailedCargoActivity.this, data.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                DetailedCargoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Null or empty failure messages are dropped silently.
                        if (message != null && !message.equals("")) {
                            Toast.makeText(DetailedCargoActivity.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                // A transport error is logged and the user sees a generic network toast, whatever
                // the exception.
                Logger.log("获取getCargo e=" + e.getMessage());
                DetailedCargoActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(DetailedCargoActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        });
    }
}
