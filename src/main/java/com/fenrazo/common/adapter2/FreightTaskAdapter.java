/*
 * Shows freight-order tasks in a RecyclerView and decides, for each row, which actions the user
 * may take based on the task's item kind, its status and which side started it. A full bind fills
 * the row's text and picks this app's role (ship or cargo, judged from the package name). It then
 * wires click handlers that either open another screen or send a GET through one shared ApiClient.
 * Each request shows the shared progress dialog, dismisses it on the UI thread, toasts the server
 * message and, on success, asks the host to reload through RefreshCallback. Fields carry results
 * between calls: pay and confirm responses set the evaluate ids that openEvaluateActivity reads,
 * and an upload tap sets the ids that openPicturePreview reads.
 */
package com.fenrazo.common.adapter2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.R;
import com.fenrazo.common.activity.EvaluateActivity;
import com.fenrazo.common.activity.PhotoViewActivity;
import com.fenrazo.common.activity.PicturePreviewActivity;
import com.fenrazo.common.activity.freight.ReportFreightActivity;
import com.fenrazo.common.activity.wallet.GeneralPayActivity;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderListDto;
import com.fenrazo.common.domain.dto.ReportCostDto;
import com.fenrazo.common.domain.enumeric.ItemName;
import com.fenrazo.common.domain.enumeric.OrderTaskStatus;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.util.TimeUtils;
import com.fenrazo.log.Logger;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单任务的滚动列表适配器
 */
public class FreightTaskAdapter extends RecyclerView.Adapter {

    /**
     * Shared by all four request methods: shown in onRequestStart if not already showing, and
     * dismissed on every response or failure. It may be null, and every use checks for that.
     */
    protected AlertDialog progressDialog;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list reference is kept without copying, and every position indexes straight
     * into it, so the host must keep its changes and adapter notifications in step.
     */
    private List<OrderListDto> orders;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    /**
     * True when the running package name contains the ship-app marker. It decides the role sent to
     * the server, which party's name a row shows, and whether a pending contract is confirmed in a
     * dialog or on a detail screen.
     */
    private boolean isShipApp;

    /**
     * Only mode 1 touches the countdown row during a full bind; in any other mode that row keeps
     * whatever visibility the layout gives it.
     */
    private int mode;//1:显示合同确认倒计时
    private ItemActionListener itemActionListener;
    /**
     * Must be set before any confirm or cancel request succeeds, because both success paths call
     * onRefresh without a null check.
     */
    private RefreshCallback refreshCallback;

    /**
     * One client instance is reused for every request this adapter sends.
     */
    private ApiClient requestSender;
    /**
     * Set from an evaTaskId in a pay response for a freight item or a confirm response for a tips
     * item, and read by openEvaluateActivity. It is cleared before each pay request and at the
     * start of tips handling, so a stale id cannot open the evaluate screen.
     */
    private String evaluateTaskId;
    /**
     * Set together with uploadOrderPayId when a row's upload text is tapped, so that a later
     * picture result can be tied to that task. Both stay set until the next upload tap overwrites
     * them.
     */
    private String uploadOrderId;
    private String uploadOrderPayId;
    /**
     * These two ids are only meaningful while evaluateTaskId is non-null; they come from the same
     * task row that produced that id.
     */
    private String evaluateFromUserId;
    private String evaluateToUserId;

    /**
     * Held so releaseResources can dismiss them. The cancel prompt and the ship-side contract
     * prompt both reuse confirmDialog, so only the most recently created one is held.
     */
    private com.fenrazo.custom.CommonDialog confirmDialog, mismatchDialog;
    /**
     * Dismissed by its own cancel button, after a matching payment, or when the user continues
     * past the mismatch dialog.
     */
    private com.fenrazo.custom.FreightDialog payDialog;

    /**
     * progressDialog may be null. The ImageLoader singleton is initialised from the application's
     * configuration every time an adapter is constructed.
     */
    public FreightTaskAdapter(Activity activity, List<OrderListDto> orders, AlertDialog progressDialog, int mode) {
        this.activity = activity;
        this.orders = orders;
        this.progressDialog = progressDialog;
        this.mode = mode;
        this.inflater = LayoutInflater.from(this.activity);
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.imageLoader.init(GlobalApplication.getInstance().getImageLoaderConfiguration());
        // The role is decided by a substring test on the package name; any package without the
        // marker is treated as the cargo side.
        if (this.activity.getPackageName().contains("com.fenrazo.scfship")) {
            isShipApp = true;
        } else {
            isShipApp = false;
        }
        requestSender = new ApiClient();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so adding or removing orders needs a
        // matching notify call from the host.
        return this.orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createTaskViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FreightTaskViewHolder.
        this.bindTaskViewHolder((FreightTaskViewHolder) viewHolder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // This payload overload receives every bind. updateCountdown handles a non-empty payload
        // list itself and passes an empty one on to a full bind.
        this.updateCountdown((FreightTaskViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        this.recycleTaskViewHolder((FreightTaskViewHolder) viewHolder);
    }

    public FreightTaskViewHolder createTaskViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // only passed for layout parameters.
        View itemView = inflater.inflate(R.layout.adapter_freight_task, viewGroup, false);
        FreightTaskViewHolder holder = new FreightTaskViewHolder(itemView);
        return holder;
    }

    /**
     * A non-empty payload list means a countdown tick: only a pending contract row has its
     * countdown text refreshed, and nothing else in the row is rebound. When time has run out the
     * old text stays as it is, whereas a full bind blanks it. An empty list goes to super, which
     * RecyclerView routes to the two-argument onBindViewHolder, so a full bind runs.
     */
    public void updateCountdown(@NonNull FreightTaskViewHolder holder, int position, @NonNull List payloads) {
        if (payloads != null && payloads.size() > 0) {
            OrderListDto dto = orders.get(position);
            if (dto.getItemName() == ItemName.contract && dto.getTaskStatus() == OrderTaskStatus.status1) {
                // expireTime must be in the same epoch milliseconds as System.currentTimeMillis.
                // For example, a contract expiring 90,000 ms from now gives remainTimeMillis
                // 90000, and that value is formatted and shown.
                long remainTimeMillis = dto.getExpireTime() - System.currentTimeMillis();
                if (remainTimeMillis > 0) {
                    String remainTime = TimeUtils.formatDuration(remainTimeMillis);
                    holder.countdownText.setText(remainTime);
                }
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Every text field is set on every bind, using an empty string when the value is null, because
     * holders are reused and would otherwise keep another row's text. Click listeners are also
     * replaced on each bind, so they always refer to this row's dto.
     */
    public void bindTaskViewHolder(FreightTaskViewHolder holder, int position) {
        final OrderListDto dto = orders.get(position);

        // Example: orderId "A1", cargoType "T" and cargoName "N" give "A1(T.N)"; if either cargo
        // part is null, only "A1" is shown.
        if (dto.getOrderId() != null) {
            if (dto.getCargoType() != null && dto.getCargoName() != null) {
                holder.freightIdText.setText(dto.getOrderId() + "(" + dto.getCargoType() + "." + dto.getCargoName() + ")");
            } else {
                holder.freightIdText.setText(dto.getOrderId());
            }
        } else {
            holder.freightIdText.setText("");
        }
        if (dto.getAppShow() != null) {
            holder.statusText.setText(dto.getAppShow());
        } else {
            holder.statusText.setText("");
        }
        if (dto.getCarrierShip() != null) {
            holder.shipNameText.setText(dto.getCarrierShip());
        } else {
            holder.shipNameText.setText("");
        }

        // Holds the enum name of this app's side. It is later compared with the task's
        // fromUserRole to decide whether this side may act on the task.
        String myRole;
        // The ship app shows the cargo party, preferring the company and falling back to the user
        // name. The cargo app does the same for the ship party.
        if (isShipApp) {
            myRole = ScfRoleCode.ship.name();
            holder.otherPartyText.setText("货方");
            if (dto.getCargoCompany() != null) {
                holder.otherNameText.setText(dto.getCargoCompany());
            } else if (dto.getCargoUserName() != null) {
                holder.otherNameText.setText(dto.getCargoUserName());
            } else {
                holder.otherNameText.setText("");
            }
        } else {
            myRole = ScfRoleCode.cargo.name();
            holder.otherPartyText.setText("船方");
            if (dto.getShipCompany() != null) {
                holder.otherNameText.setText(dto.getShipCompany());
            } else if (dto.getShipUserName() != null) {
                holder.otherNameText.setText(dto.getShipUserName());
            } else {
                holder.otherNameText.setText("");
            }
        }
        // A date range is shown only when both ends exist; a single date alone leaves the field
        // blank.
        if (dto.getLayStartDate() != null && dto.getLayEndDate() != null) {
            holder.dateText.setText(dto.getLayStartDate() + " ~ " + dto.getLayEndDate());
        } else {
            holder.dateText.setText("");
        }
        if (dto.getStartPort() != null) {
            holder.startPortText.setText(dto.getStartPort());
        } else {
            holder.startPortText.setText("");
        }
        if (dto.getEndPort() != null) {
            holder.endPortText.setText(dto.getEndPort());
        } else {
            holder.endPortText.setText("");
        }

        if (this.mode == 1) {
            // 任务清单
            if (dto.getItemName() == ItemName.contract && dto.getTaskStatus() == OrderTaskStatus.status1) {
                holder.countdownLayout.setVisibility(View.VISIBLE);
                long remainTimeMillis = dto.getExpireTime() - System.currentTimeMillis();
                if (remainTimeMillis > 0) {
                    String remainTime = TimeUtils.formatDuration(remainTimeMillis);
                    holder.countdownText.setText(remainTime);
                } else {
                    holder.countdownText.setText("");
                }
            } else {
                holder.countdownLayout.setVisibility(View.GONE);
            }
        }

        // When the other side started the task, both buttons are hidden whatever its kind. A null
        // fromUserRole also lands here, because equals returns false for null.
        if (!myRole.equals(dto.getFromUserRole())) {
            // 任务不是我方发起的，不能操作
            holder.confirmButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            // A pending contract shows both buttons and overwrites the ship name and counterpart
            // name set above with a placeholder, hiding them until the contract is signed.
            if (dto.getItemName() == ItemName.contract && dto.getTaskStatus() == OrderTaskStatus.status1) {
                // 运单/合同 待确认
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("确认运单");
                holder.cancelButton.setText("取消运单");
                holder.shipNameText.setText("签订运单后可看");
                holder.otherNameText.setText("签订运单后可看");
            } else if (dto.getItemName() == ItemName.report && dto.getTaskStatus() == OrderTaskStatus.status8) {
                // 上传码头单证并申报运费
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("申报运费");
            } else if (dto.getItemName() == ItemName.tips && dto.getTaskStatus() == OrderTaskStatus.status1) {
                // 系统提示 确定
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("确定");
            } else if (dto.getItemName() == ItemName.evaluate && dto.getTaskStatus() == OrderTaskStatus.status10) {
                // 去评价
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("评价");
            } else if (dto.getItemName() == ItemName.upload && dto.getTaskStatus() == OrderTaskStatus.status8) {
                // 上传磅单
                holder.cancelButton.setVisibility(View.GONE);
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setText("上传磅单");
            } else {
                holder.cancelButton.setVisibility(View.GONE);
                // Any other kind of task shows a pay button only at status4, with the item content
                // appended to the label. For example, itemContent "X" gives "支付X"; at any other
                // status the button is hidden.
                if (dto.getTaskStatus() == OrderTaskStatus.status4) {
                    holder.confirmButton.setVisibility(View.VISIBLE);
                    holder.confirmButton.setText("支付" + dto.getItemContent());
                } else {
                    holder.confirmButton.setVisibility(View.GONE);
                }
            }
        }

        // The handler re-checks kind and status from the captured dto at click time, mirroring the
        // visibility branches above. The status4 check comes last, so any status4 task not matched
        // earlier reaches payment.
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemName itemName = dto.getItemName();
                OrderTaskStatus taskStatus = dto.getTaskStatus();
                if (itemName == ItemName.upload && taskStatus == OrderTaskStatus.status8) {
                    // 上传磅单
                    Intent intent = new Intent();
                    intent.setClass(activity, ReportFreightActivity.class);
                    intent.putExtra("orderPayId", dto.getOrderPayId());
                    intent.putExtra("orderId", dto.getOrderId());
                    intent.putExtra("title", "上传磅单");
                    activity.startActivity(intent);
                } else if (itemName == ItemName.evaluate && taskStatus == OrderTaskStatus.status10) {
                    // 去评价
                    Intent intent = new Intent();
                    intent.setClass(activity, EvaluateActivity.class);
                    intent.putExtra("orderPayId", dto.getOrderPayId());
                    intent.putExtra("fromUserId", dto.getFromUserId());
                    intent.putExtra("toUserId", dto.getToUserId());
                    activity.startActivity(intent);
                } else if (itemName == ItemName.tips && taskStatus == OrderTaskStatus.status1) {
                    // 系统提示 确定
                    sendConfirmRequest(position);
                } else if (itemName == ItemName.report && taskStatus == OrderTaskStatus.status8) {
                    // 上传码头单证并申报运费
                    Intent intent = new Intent();
                    intent.setClass(activity, ReportFreightActivity.class);
                    intent.putExtra("orderPayId", dto.getOrderPayId());
                    intent.putExtra("orderId", dto.getOrderId());
                    intent.putExtra("title", "上传码头单证并申报运费");
                    activity.startActivity(intent);
                } else if (itemName == ItemName.contract && taskStatus == OrderTaskStatus.status1) {
                    // The ship side confirms in place through a dialog. The cargo side opens the
                    // detailed order page, named by class string in this package, and passes the
                    // same prompt text and ids so the contract can be confirmed there.
                    if (isShipApp) {
                        // The prompt reuses the button label, so a contract row asks "是否确认运单?".
                        showConfirmDialog("是否" + holder.confirmButton.getText().toString() + "?", position);
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(), "com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity");
                        intent.putExtra("title", "详细运单及合同");
                        // The page URL carries the order id and always the cargo role, since only
                        // the cargo side reaches this branch.
                        intent.putExtra("url", "/o/order/info?oid=" + dto.getOrderId() + "&role=" + ScfRoleCode.cargo.name());
                        intent.putExtra("isType2", true);
                        intent.putExtra("content", "是否" + holder.confirmButton.getText().toString() + "?");
                        intent.putExtra("orderId", dto.getOrderId());
                        intent.putExtra("orderPayId", dto.getOrderPayId());
                        activity.startActivity(intent);
                    }
                } else if (taskStatus == OrderTaskStatus.status4) {
                    // A freight task with taskType 0 first fetches its report so the user can
                    // enter an amount in the pay dialog. Any other status4 task pays at once with
                    // 0.00, which leaves the amount out of the URL.
                    if (itemName == ItemName.freight && dto.getTaskType() == 0) {
                        requestReportInfo(orders.get(position));
                    } else {
                        sendPayRequest(orders.get(position), 0.00D);
                    }
                }
            }
        });

        // Cancelling asks for confirmation first. A "yes" sends the cancel request for the
        // position captured at bind time, then closes the prompt.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.fenrazo.custom.CommonDialog.OnDialogClickListener dialogClickListener = new com.fenrazo.custom.CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog d, boolean yes) {
                        if (yes) {
                            sendCancelRequest(position);
                            if (d != null && d.isShowing())
                                d.dismiss();
                        } else {
                            if (d != null && d.isShowing())
                                d.dismiss();
                        }
                    }
                };
                String message = "是否取消运单？";
                // This dialog is stored in the confirmDialog field, so releaseResources
                // can dismiss it.
                confirmDialog = new com.fenrazo.custom.CommonDialog(activity, 2, message, dialogClickListener);
                confirmDialog.show();
            }
        });

        // 上传图片：记下该任务，选图结果由MenuActivity(188)经EventBus交回openPicturePreview
        holder.uploadText.setText("上传图片");
        // The row's ids are saved before the gallery opens, so openPicturePreview can tie the
        // chosen picture to this task. The selector allows one image with cropping and returns its
        // result to the activity under PictureConfig.CHOOSE_REQUEST.
        holder.uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadOrderId = dto.getOrderId();
                uploadOrderPayId = dto.getOrderPayId();
                PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).maxSelectNum(1)
                        .selectionMode(PictureConfig.SINGLE).enableCrop(true).forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });
    }

    public void recycleTaskViewHolder(FreightTaskViewHolder holder) {
        // Nothing is released here beyond RecyclerView's default handling; no per-row resource
        // needs freeing.
        super.onViewRecycled(holder);
    }

    /**
     * Reads the task at the given index when called, so the list must still hold that task at that
     * position. It then sends a GET confirming it for this app's side.
     */
    private void sendConfirmRequest(int position) {
        final OrderListDto dto = orders.get(position);

        String serviceURL;
        if (isShipApp) {
            // Example: orderId "A1" and orderPayId "P1" give
            // "/o/task/sure?orderId=A1&orderPayId=P1&role=" followed by the ship constant's string
            // form, because the enum itself is concatenated.
            serviceURL = "/o/task/sure?orderId=" + dto.getOrderId() + "&orderPayId=" + dto.getOrderPayId() + "&role=" + ScfRoleCode.ship;
        } else {
            serviceURL = "/o/task/sure?orderId=" + dto.getOrderId() + "&orderPayId=" + dto.getOrderPayId() + "&role=" + ScfRoleCode.cargo;
        }
        // Every callback below posts to the UI thread, so that dialog and toast calls run on the
        // main thread whatever thread the client calls back on.
        AuthCallback actionCallback = new AuthCallback(activity, this.requestSender, serviceURL) {

            @Override
            public void onRequestStart() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String c) {
                Logger.log("确认运单/提示 c=" + c);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ConvertData jsonData = new ConvertData(c);
                        // Only the literal return code "Success" counts as success. The refresh is
                        // requested before the response content is examined.
                        if (jsonData.getReturnCode().equals("Success")) {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            refreshCallback.onRefresh();
                            if (jsonData.getContent() != null) {
                                // Content that is not a map ends handling here, after the toast
                                // and refresh have already happened.
                                if (!(jsonData.getContent() instanceof Map))
                                    return;

                                Map<String, Object> dataMap = (HashMap) jsonData.getContent();
                                // Only tips tasks look for a follow-up evaluation. The fields are
                                // cleared first, so an id left from an earlier response cannot
                                // open the evaluate screen.
                                if (dto.getItemName() == ItemName.tips) {
                                    evaluateTaskId = null;
                                    evaluateFromUserId = null;
                                    evaluateToUserId = null;
                                    if (dataMap.get("evaTaskId") != null) {
                                        evaluateTaskId = (String) dataMap.get("evaTaskId");
                                        evaluateFromUserId = dto.getFromUserId();
                                        evaluateToUserId = dto.getToUserId();
                                        openEvaluateActivity();
                                    }
                                }
                            }
                        } else {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The request is sent asynchronously, and every outcome arrives through actionCallback.
        this.requestSender.getRequest(serviceURL, actionCallback);
    }

    private void sendCancelRequest(int position) {
        // Unlike confirm, no role is sent. On success the response content is not read; the server
        // message is toasted and a refresh is requested.
        String serviceURL = "/o/task/cancel?orderId=" + orders.get(position).getOrderId() + "&orderPayId=" + orders.get(position).getOrderPayId();
        AuthCallback actionCallback = new AuthCallback(activity, this.requestSender, serviceURL) {

            @Override
            public void onRequestStart() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String c) {
                Logger.log("取消运单=" + c);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ConvertData jsonData = new ConvertData(c);
                        if (jsonData.getReturnCode().equals("Success")) {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            refreshCallback.onRefresh();
                        } else {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        this.requestSender.getRequest(serviceURL, actionCallback);
    }

    /**
     * A payMoney of exactly 0.00 leaves the amount parameter out of the URL. On success the
     * response's wallet id opens the general pay screen; freight items may also record evaluate
     * info for later.
     */
    private void sendPayRequest(final OrderListDto dto, final double payMoney) {
        String serviceURL;
        if (payMoney == 0.00D) {
            serviceURL = "/o/task/pay?orderPayId=" + dto.getOrderPayId();
        } else {
            // Example: orderPayId "P1" with payMoney 1500.0 gives
            // "/o/task/pay?orderPayId=P1&payMoney=1500.0", using Java's double-to-string form.
            serviceURL = "/o/task/pay?orderPayId=" + dto.getOrderPayId() + "&payMoney=" + payMoney;
        }

        AuthCallback actionCallback = new AuthCallback(activity, this.requestSender, serviceURL) {

            @Override
            public void onRequestStart() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String c) {
                Logger.log("运单支付=" + c);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ConvertData jsonData = new ConvertData(c);
                        if (jsonData.getReturnCode().equals("Success")) {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            if (jsonData.getContent() != null) {
                                // The content is cast straight to a map, so a successful pay
                                // response is expected to carry a map here.
                                Map<String, Object> dataMap = (HashMap) jsonData.getContent();

                                // Only freight items record the evaluate ids here. The evaluate
                                // screen is not opened by this method; that is left to
                                // openEvaluateActivity.
                                if (dto.getItemName() == ItemName.freight && dataMap.get("evaTaskId") != null) {
                                    evaluateTaskId = (String) dataMap.get("evaTaskId");
                                    evaluateFromUserId = dto.getFromUserId();
                                    evaluateToUserId = dto.getToUserId();
                                }
                                // A successful pay response is expected to include walletData with
                                // an id, which GeneralPayActivity receives as walletId.
                                Map<String, Object> wallet = (HashMap<String, Object>) dataMap.get("walletData");
                                String walletID = (String) wallet.get("id");
                                Logger.log("运单支付evaTaskId=" + evaluateTaskId);
                                Logger.log("运单支付walletId=" + walletID);

                                Intent newIntent = new Intent(activity, GeneralPayActivity.class);
                                newIntent.putExtra("walletId", walletID);
                                newIntent.putExtra("title", "支付");
                                activity.startActivity(newIntent);
                            }
                        } else {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // Cleared before sending, so only this request's response can set them again. The callback
        // body runs only after getRequest, even though it was created first.
        this.evaluateTaskId = null;
        this.evaluateFromUserId = null;
        this.evaluateToUserId = null;
        this.requestSender.getRequest(serviceURL, actionCallback);
    }

    /**
     * Fetches the reported cost for the order. On success with content it opens the pay dialog
     * built from it; otherwise it only toasts the server message or failure.
     */
    private void requestReportInfo(final OrderListDto dto) {
        String serviceURL = "/o/ship/getReport?orderId=" + dto.getOrderId();
        AuthCallback actionCallback = new AuthCallback(activity, this.requestSender, serviceURL) {

            @Override
            public void onRequestStart() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final String c) {
                Logger.log("获取上传码头单证地址以及申报运费信息  c=" + c);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ConvertData jsonData = new ConvertData(c);
                        if (jsonData.getReturnCode().equals("Success")) {
                            if (jsonData.getContent() != null) {
                                HashMap dataMap = (HashMap) jsonData.getContent();
                                // The raw response map is turned into ReportCostDto, which
                                // supplies both the dialog's figures and the expected total.
                                ReportCostDto reportCost = new ReportCostDto(dataMap);
                                showPayDialog(dto, reportCost);
                            }
                        } else {
                            if (jsonData.getMessage() != null) {
                                Toast.makeText(activity, jsonData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onNetworkFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        this.requestSender.getRequest(serviceURL, actionCallback);
    }

    /**
     * Shows a freight dialog where the user checks the reported figures and documents and enters
     * an amount. Confirmed amounts go to sendPayRequest, directly or through the mismatch dialog.
     */
    private void showPayDialog(final OrderListDto dto, final ReportCostDto reportCost) {
        com.fenrazo.custom.FreightDialog.OnFreightClickListener freightClickListener = new com.fenrazo.custom.FreightDialog.OnFreightClickListener() {
            @Override
            public void onSeeClick(com.fenrazo.custom.FreightDialog dialog) {
                //查看单证
                Intent intent = new Intent();
                intent.setClass(activity, PhotoViewActivity.class);
                intent.putExtra("fileUrl", reportCost.getFileUrl());
                intent.putExtra("title", "查看单证");
                activity.startActivity(intent);
            }

            @Override
            public void onSubmitClick(com.fenrazo.custom.FreightDialog dialog) {
                //提交支付
                double payCost = dialog.getPayCost();
                // The amount must be positive. Zero or a negative entry only shows a toast asking
                // for an amount, and the dialog stays open.
                if (payCost > 0) {
                    // The amounts are compared as doubles for exact equality. For example, a total
                    // of 12000.0 with 12000.0 entered pays at once and closes the dialog; 11500.0
                    // entered opens the mismatch dialog and leaves this dialog open.
                    if (reportCost.getTotalCost() != payCost) {
                        showMismatchDialog(dto, payCost);
                    } else {
                        sendPayRequest(dto, payCost);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "请输入支付金额", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelClick(com.fenrazo.custom.FreightDialog dialog) {
                //取消支付
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        };
        payDialog = new com.fenrazo.custom.FreightDialog(activity, "支付运费", freightClickListener);
        // The total cost is passed as text through string concatenation, so 12000.0 appears as
        // "12000.0".
        payDialog.setDemurrageInfo(reportCost.getDemurrageTime(), reportCost.getDemurrage(), reportCost.getRealTons(), reportCost.getRealCost(), "" + reportCost.getTotalCost(), reportCost.getFileUrl());
        payDialog.show();
    }

    /**
     * Asks whether to pay an amount that differs from the reported total. "Continue" pays the
     * entered amount and closes both dialogs; "back" closes only this dialog, so the amount can be
     * edited.
     */
    private void showMismatchDialog(final OrderListDto dto, final double payCost) {
        com.fenrazo.custom.CommonDialog.OnDialogClickListener dialogClickListener = new com.fenrazo.custom.CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog d, boolean yes) {
                if (yes) {
                    sendPayRequest(dto, payCost);
                    if (d != null && d.isShowing())
                        d.dismiss();
                    if (payDialog != null && payDialog.isShowing())
                        payDialog.dismiss();
                } else {
                    if (d != null && d.isShowing())
                        d.dismiss();
                }
            }
        };
        mismatchDialog = new com.fenrazo.custom.CommonDialog(activity, 2, "你输入的金额和船方要求的金额不一致", dialogClickListener);
        // setSubmitText returns the dialog itself, which lets the cancel text and show calls be
        // chained.
        mismatchDialog.setSubmitText("继续支付").setCancelText("返回修改").show();
    }

    /**
     * Used only for a ship-side pending contract. A "yes" confirms the task at the position
     * captured at bind time.
     */
    private void showConfirmDialog(String text, final int position) {
        com.fenrazo.custom.CommonDialog.OnDialogClickListener dialogClickListener = new com.fenrazo.custom.CommonDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(Dialog d, boolean yes) {
                if (yes) {
                    sendConfirmRequest(position);
                    if (d != null && d.isShowing())
                        d.dismiss();
                } else {
                    if (d != null && d.isShowing())
                        d.dismiss();
                }
            }
        };
        confirmDialog = new com.fenrazo.custom.CommonDialog(activity, 2, text, dialogClickListener);
        confirmDialog.show();
    }

    // 有evaTaskId时打开评价页面
    public void openEvaluateActivity() {
        // It does nothing until a pay or tips-confirm response has stored an id. The evaluate task
        // id is then sent under the "orderPayId" key, the same key the row's evaluate button fills
        // with the row's orderPayId.
        if (this.evaluateTaskId == null)
            return;

        Intent intent = new Intent();
        intent.setClass(this.activity, EvaluateActivity.class);
        intent.putExtra("orderPayId", this.evaluateTaskId);
        intent.putExtra("fromUserId", this.evaluateFromUserId);
        intent.putExtra("toUserId", this.evaluateToUserId);
        activity.startActivity(intent);
    }

    // 预览选中的图片
    public void openPicturePreview(String path) {
        // Both upload ids must come from an earlier upload tap; missing ids and a null path give
        // the same retry toast. The ids are not cleared after use, so the last tapped task is used
        // again.
        Logger.log("使用的-upload_orderId=" + uploadOrderId);
        Logger.log("使用的-upload_orderPayId=" + uploadOrderPayId);
        if (this.uploadOrderId == null || this.uploadOrderPayId == null) {
            Toast.makeText(activity, "图片获取失败，请重新选择", Toast.LENGTH_SHORT).show();
        } else {
            if (path != null) {
                Intent intent = new Intent();
                intent.setClass(this.activity, PicturePreviewActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("orderId", this.uploadOrderId);
                intent.putExtra("orderPayId", this.uploadOrderPayId);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "图片获取失败，请重新选择", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each dialog is dismissed only if it exists and is showing. The selector's internal and
     * external cache directories are also emptied, so this should be called only once previews no
     * longer need those files.
     */
    public void releaseResources() {
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        if (mismatchDialog != null && mismatchDialog.isShowing())
            mismatchDialog.dismiss();
        if (payDialog != null && payDialog.isShowing())
            payDialog.dismiss();
        // 删除图片缓存
        PictureFileUtils.deleteCacheDirFile(this.activity);
        PictureFileUtils.deleteExternalCacheDirFile(this.activity);
    }

    /**
     * The row body and the monitor button share this one listener. The confirm and cancel buttons
     * are wired on each bind instead, because their handlers need the row's data.
     */
    class FreightTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View layoutView;
        TextView freightIdText;
        TextView startPortText;
        TextView endPortText;
        TextView uploadText;
        TextView dateText;
        TextView shipNameText;
        TextView statusText;
        TextView otherNameText;
        TextView otherPartyText;

        TextView countdownText;
        View countdownLayout;
        ImageButton monitorButton;

        private Button confirmButton;
        private Button cancelButton;

        public FreightTaskViewHolder(View itemView) {
            super(itemView);
            this.layoutView = itemView.findViewById(R.id.freight_task_layout_1);
            this.freightIdText = (TextView) itemView.findViewById(R.id.freight_task_freightId);
            this.statusText = (TextView) itemView.findViewById(R.id.freight_task_status);
            this.shipNameText = (TextView) itemView.findViewById(R.id.freight_task_shipName);
            this.otherNameText = (TextView) itemView.findViewById(R.id.freight_task_otherName);
            this.otherPartyText = (TextView) itemView.findViewById(R.id.freight_task_otherParty);
            this.dateText = (TextView) itemView.findViewById(R.id.freight_task_date);
            this.startPortText = (TextView) itemView.findViewById(R.id.freight_task_startPort);
            this.endPortText = (TextView) itemView.findViewById(R.id.freight_task_endPort);
            this.uploadText = (TextView) itemView.findViewById(R.id.freight_task_upload);

            this.countdownText = (TextView) itemView.findViewById(R.id.freight_task_countdown);
            this.countdownLayout = itemView.findViewById(R.id.freight_task_countdownLayout);
            this.monitorButton = (ImageButton) itemView.findViewById(R.id.freight_task_monitor);
            this.monitorButton.setOnClickListener(this);
            this.layoutView.setOnClickListener(this);

            this.confirmButton = (Button) itemView.findViewById(R.id.freight_task_btn1);
            this.cancelButton = (Button) itemView.findViewById(R.id.freight_task_btn2);
        }

        /**
         * Does nothing when no listener is set. The monitor button is told apart by its id, and
         * every other click counts as a row click.
         */
        @Override
        public void onClick(final View v) {
            if (itemActionListener != null) {
                if (v.getId() == R.id.freight_task_monitor) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or a layout is pending, and that value is passed on unchanged.
                    itemActionListener.onMonitorClick(v, getAdapterPosition());
                } else {
                    itemActionListener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Implemented by the host to handle row and monitor taps, using the adapter position of the
     * tapped row.
     */
    public interface ItemActionListener {

        void onItemClick(View v, int position);

        void onMonitorClick(View v, int position);
    }

    public interface RefreshCallback {

        /**
         * Called after a confirm or cancel succeeds, so the host can reload the task list and
         * rebind.
         */
        void onRefresh();
    }
}
