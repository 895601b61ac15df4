/*
 * Shows the ship picked for a cargo order in read-only fields and prepares the matching cargo
 * record to be previewed and sent. onCreate reads the ship from the "dto" extra, and initViews
 * wires the preview button. When a ship is present, initViews also calls loadCargo to fetch the
 * cargo by the ship's cargoId. On a Success reply the cargo is built and fillCargoFields copies
 * the ship's details onto it. The preview button passes that cargo to PreviewPlanActivity in
 * send-order mode. The activity is registered on the EventBus from onCreate to onDestroy, so the
 * Event_Submit_Cargo message posted after a successful submit closes it.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.dto.ScfCargoDto;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlanSelectedShipActivity extends BaseActivity {
    private View shipInfoLayout;
    private Button previewButton;
    private EditText masterNameEdit;
    private EditText masterPhoneEdit;
    private EditText shipNameEdit;
    private EditText tonsEdit;
    /**
     * Ship chosen by the caller, read from the "dto" extra; when it is null no cargo is requested
     * and the ship fields stay empty.
     */
    private OrderTakingShipDto orderTakingShip; // 选定的船舶
    /**
     * Cargo record passed to the preview; it stays null until a getCargo reply with return code
     * Success arrives, and from then on it also carries the chosen ship's fields.
     */
    private ScfCargoDto cargo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_plan_selected_ship);
        orderTakingShip = (OrderTakingShipDto) getIntent().getSerializableExtra("dto");
        // initViews may already start the cargo request before the EventBus registration below;
        // registration is what lets onMessageEvent receive the submit event.
        initViews();

        //注册订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering pairs with the register in onCreate, so the EventBus stops holding this
     * activity and delivering events to it once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views, wires the preview button, makes the four ship fields display-only and
     * starts the cargo load when a ship was passed in.
     */
    private void initViews() {
        /***************************标题栏*****************************/
        setTitleText("选定船舶");

        /***************************主界面 **********************/
        shipInfoLayout = findViewById(R.id.layout_shipInfo);
        masterNameEdit = (EditText) findViewById(R.id.et_masterName);
        masterPhoneEdit = (EditText) findViewById(R.id.et_masterPhone);
        shipNameEdit = (EditText) findViewById(R.id.et_shipName);
        tonsEdit = (EditText) findViewById(R.id.et_tons);
        previewButton = (Button) findViewById(R.id.btn_preview);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预览计划
                Intent intent = new Intent(PlanSelectedShipActivity.this, PreviewPlanActivity.class);
                intent.putExtra("title", "预览");
                // isAddCargo为false表示选定船舶后发送订单，而不是发布新货源
                intent.putExtra("isAddCargo", false);
                // cargo is only set by a successful getCargo reply, so pressing preview before
                // that reply passes a null extra.
                intent.putExtra("dto", cargo);

                // The query carries the cargo role code and the current user's id;
                // PreviewPlanActivity posts the cargo JSON to this path and shows the returned
                // HTML.
                String url = "/o/order/preview?role=" + ScfRoleCode.cargo + "&uid="
                        + GlobalApplication.getInstance().getUserData().getId();
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        // The ship block is always visible here, and its fields only display the chosen ship, so
        // editing is switched off.
        shipInfoLayout.setVisibility(View.VISIBLE);
        masterNameEdit.setEnabled(false);
        masterPhoneEdit.setEnabled(false);
        shipNameEdit.setEnabled(false);
        tonsEdit.setEnabled(false);

        if (orderTakingShip != null) {
            Logger.log("选船情况");
            loadCargo(orderTakingShip.getCargoId());
        }
    }

    /**
     * 加载货源信息
     */
    private void loadCargo(String cargoId) {
        // GET by cargo id; every hook below posts its view work through runOnUiThread, so dialog
        // and field changes run on the UI thread whichever thread the callback uses.
        final String requestUrl = "/o/cargo/getCargo?cargoId=" + cargoId;
        AuthCallback authCallback = new AuthCallback(this, this.httpRequester, requestUrl) {

            @Override
            public void onRequestStart() {
                PlanSelectedShipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final String c) {
                Logger.log("获取getCargo c=" + c);
                PlanSelectedShipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();

                        ConvertData cd = new ConvertData(c);
                        // Only a Success reply builds the cargo from the content map and fills the
                        // fields; any other reply shows its message when there is one and leaves
                        // cargo as it was.
                        if (cd.getReturnCode().equals("Success")) {
                            cargo = new ScfCargoDto((Map<String, Object>) cd.getContent());
                            fillCargoFields();
                        } else if (null != cd.getMessage()) {
                            Toast.makeText(PlanSelectedShipActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                Logger.log("获取getCargo e=" + e.getMessage());
                PlanSelectedShipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(PlanSelectedShipActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(String message) {
                final String m = message;
                PlanSelectedShipActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /////对话框工具类/////
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        // Null or empty failure messages are not shown; the loading dialog is
                        // dismissed in either case.
                        if (m != null && !m.equals("")) {
                            Toast.makeText(PlanSelectedShipActivity.this, m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        this.httpRequester.getRequest(requestUrl, authCallback);
    }

    /**
     * 显示选定船舶信息，并写入货源
     */
    private void fillCargoFields() {

        // Runs only after cargo has been set from the reply; it shows the ship and copies its
        // name, tons, order id, cargo subtype and ship id onto the cargo, so both the preview and
        // the later sendOrder body carry the chosen ship.
        if (orderTakingShip != null) {
            masterNameEdit.setText(orderTakingShip.getMasterName());
            masterPhoneEdit.setText(orderTakingShip.getMasterPhone());
            shipNameEdit.setText(orderTakingShip.getShipName());
            // Tons and cargo unit are joined into one display string in a single field.
            tonsEdit.setText(orderTakingShip.getTons() + orderTakingShip.getCargoUnit());

            cargo.setShipName(orderTakingShip.getShipName());
            cargo.setTons(orderTakingShip.getTons());
            cargo.setOrderId(orderTakingShip.getOrderId());
            cargo.setCargoSubType(orderTakingShip.getCargoSubType());
            cargo.setShipId(orderTakingShip.getShipId());
        }
    }


    /**
     * Closes this screen only for the Event_Submit_Cargo event that PreviewPlanActivity.submitPlan
     * posts after a successful submit; a null name or any other name is ignored.
     */
    @Subscribe
    public void onMessageEvent(TagHolder msg) {
        if (null != msg.getName() && msg.getName().equals("Event_Submit_Cargo")) {
            Logger.log("EventBus--关闭PlanSelectedShipActivity");
            finish();
        }
    }
}
