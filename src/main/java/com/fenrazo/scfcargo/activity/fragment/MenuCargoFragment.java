/*
 * Shows a paged, pull-to-refresh list of the user's cargo demands fetched from the server, with
 * each cargo's rushed ship orders attached to it and removed once their end time passes.
 * createView builds the list, loads page 1, registers with EventBus and starts a one-second tick,
 * and onDestroyView undoes the last two. Refresh resets the page counter to 1 and load-more
 * increments it before calling loadCargoList, whose callbacks replace or extend cargoList and roll
 * the counter back on empty or failed responses. Delete and unpublish ask for confirmation, post
 * the cargo id and reload from page 1 on success, and an add button opens a bottom dialog for new
 * demands, invitations and contacting the platform.
 */
package com.fenrazo.scfcargo.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.RequestBody;

import com.fenrazo.common.BaseFragment;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.ContactPlatformActivity;
import com.fenrazo.common.adapter2.RushedCargoAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.CargoDTO;
import com.fenrazo.common.domain.dto.OrderTakingShipDto;
import com.fenrazo.common.domain.enumeric.CargoSubType;
import com.fenrazo.common.domain.enumeric.ScfCargoBigTypeCode;
import com.fenrazo.common.domain.scfreight.ScfUserData;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.cargo.PlanJZHFreightActivity1;
import com.fenrazo.scfcargo.activity.cargo.PlanJZXFreightActivity1;
import com.fenrazo.scfcargo.activity.cargo.PlanSHFreightActivity1;
import com.fenrazo.scfcargo.activity.cargo.SimpleFreightActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 请船页面：货盘列表
 */
public class MenuCargoFragment extends BaseFragment {

    /**
     * Backing list shared by the adapter, the click handlers and the expiry tick; it is created
     * once in initTitleBar and then only cleared and refilled in place, so the adapter keeps
     * seeing the same instance.
     */
    private List<CargoDTO> cargoList;
    /**
     * Bound to cargoList and cargoType in initTitleBar; every change to cargoList is followed by a
     * notify call on it.
     */
    private RushedCargoAdapter adapter;

    private RecyclerView recyclerView;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Floating contact button whose visibility follows a stored preference and is re-read when an
     * Event_On_Off_Call event arrives.
     */
    private ImageView callButton;

    private ApiClient httpClient;

    /**
     * Incremented before a load-more request and reset to 1 before a refresh, so it already names
     * the page being requested when loadCargoList builds its URL.
     */
    private int page = 1; // 设置当前所在的页数，默认是第一页
    /**
     * Holds 100 until the first successful response overwrites it with the server's total, and is
     * only used to decide when load-more reports no more data.
     */
    private int totalPages = 100; // 最大的总页数
    /**
     * Sent as the type query parameter of the list request and also passed to the adapter, so both
     * work with the same category.
     */
    private int cargoType = 2;
    /**
     * Used for the pageSize query parameter and, in pageAfterFailedLoad, to turn the number of
     * listed items back into a page count.
     */
    private int pageSize = 5; // 每页数量

    private Dialog dialog;

    /**
     * Runs once per tick from tickRunnable on the looper of the thread that created the fragment:
     * it removes every rushed order whose end time has passed from its cargo, then updates the
     * whole list if something was removed or only rebinds rows with the RefreshTime payload
     * otherwise.
     */
    Handler expiryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean rushedExpired = false; // 接单过期
            for (CargoDTO cargoDTO : cargoList) {
                Iterator<OrderTakingShipDto> rushedIterator = cargoDTO.getOrderDtos().iterator();
                while (rushedIterator.hasNext()) {
                    OrderTakingShipDto dto = rushedIterator.next();
                    // Remaining time in milliseconds; an order is dropped as soon as this reaches
                    // zero, e.g. an end time 300 ms in the past gives -300 and is removed.
                    long endTime = dto.getEndTime() - System.currentTimeMillis();
                    if (endTime <= 0) {
                        // Removing through the iterator is what allows deletion while walking the
                        // order list; removing through the list itself would throw
                        // ConcurrentModificationException on the next step.
                        rushedIterator.remove();// 当前对象从集合中删除！
                        rushedExpired = true;
                        Logger.log("提前移除过期船舶");
                    }
                }
            }
            // A removed order can change a row's content and size, so a full rebind is used;
            // without removals only the countdown text needs updating.
            if (rushedExpired) {
                adapter.notifyDataSetChanged();
            } else {
                // The RefreshTime payload lets the adapter do a partial bind of the visible rows
                // instead of rebinding them completely every second.
                adapter.notifyItemRangeChanged(0, cargoList.size(), "RefreshTime");
            }
        }
    };
    /**
     * Self-rescheduling one-second tick: it queues its own next run before sending the message, so
     * the loop keeps going until onDestroyView removes it from the handler.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = "Handler任务";
            expiryHandler.postDelayed(this, 1000);
            expiryHandler.sendMessage(message);
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // The ApiClient is created before initTitleBar and loadCargoList because the first list
        // request below already uses it.
        View view = inflater.inflate(R.layout.scf_activity_fragment_menu0, container, false);
        httpClient = new ApiClient();
        initTitleBar(view);
        // Resetting the counter here means a recreated view always starts again from the first
        // page rather than the page reached before.
        page = 1;
        loadCargoList(); // 初始化列表
        // 在被订阅者中，通过EventBus.getDefault()得到EventBus对象以后，把当前对象（this）注册进去
        EventBus.getDefault().register(this);
        // 定制化 Handler 任务定时器
        expiryHandler.postDelayed(tickRunnable, 1000);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText("请船");
        // The plus icon opens a fresh dialog on every tap and stores it in the dialog field, which
        // each option's handler cancels before acting.
        setRightIconButton(R.drawable.nav_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
                dialog.setContentView(R.layout.dialog_choose_cargo);
                dialog.setCanceledOnTouchOutside(false);// 点击不消失

                //邀请货主
                View inviteShipper = dialog.findViewById(R.id.choose_share);
                inviteShipper.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        shareInvitation();
                    }

                });
                // 联系客服
                View contactPlatform = dialog.findViewById(R.id.choose_contact_platform);
                contactPlatform.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, ContactPlatformActivity.class);
                        startActivity(intent);
                    }
                });
                // Opens the plan form with activityType 1 and no cargoId, which is the same
                // activity and type used when an existing plan of another big type is opened from
                // the list.
                View addCargoPlan = dialog.findViewById(R.id.choose_add_plan);
                addCargoPlan.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, PlanSHFreightActivity1.class);
                        intent.putExtra("activityType", 1);
                        startActivity(intent);
                    }
                });

                // Opens the container plan form without a cargoId, i.e. for a new demand rather
                // than an existing one.
                View addXItemHeaveyDemand = dialog.findViewById(R.id.choose_add_plan3);
                addXItemHeaveyDemand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, PlanJZXFreightActivity1.class);
                        startActivity(intent);
                    }
                });

                // 简易请船需求
                View addCargoDemand = dialog.findViewById(R.id.choose_add_demand);
                addCargoDemand.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                        Intent intent = new Intent(activity, SimpleFreightActivity.class);
                        startActivity(intent);
                    }
                });
                // 显示对话框
                DisplayMetrics windowMetrics = new DisplayMetrics(); // 创建一个DisplayMetrics对象
                // The display width is read so the dialog can span the full screen width; the
                // height is taken unchanged from the window's current attributes.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(windowMetrics); // 获取窗口管理器信息
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributesParam = window.getAttributes();
                window.setLayout(windowMetrics.widthPixels, attributesParam.height);
                window.setWindowAnimations(R.style.exist_menu_animstyle);
                // Anchoring at the bottom together with the full width makes the dialog appear as
                // a bottom sheet with its own enter and exit animation style.
                window.setGravity(Gravity.BOTTOM);
                dialog.show();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register call in createView; EventBus rejects
        // registering the same subscriber twice, so a recreated view would fail without this.
        super.onDestroyView();
        // 在结束订阅者时，通过EventBus.getDefault()得到EventBus对象以后，把当前对象（this）从注册列表中解除
        EventBus.getDefault().unregister(this);
        // 结束定时任务器
        expiryHandler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Besides the title bar, sets up the list, its adapter and click routing, the refresh and
     * load-more listeners and the contact button; it must run before loadCargoList because the
     * load callbacks use cargoList, adapter, refreshLayout and the empty view.
     */
    public void initTitleBar(View view) {
        emptyView = view.findViewById(R.id.menu0_nodata_ll);
        cargoList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.menu0_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        adapter = new RushedCargoAdapter(getActivity(), cargoList, cargoType);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new RushedCargoAdapter.OnCargoItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter and indexes cargoList directly, so the
                // adapter's rows must stay in the same order as the list.
                CargoDTO cargoDTO = cargoList.get(position);

                // Plans are routed by big type: itemBulk opens the JZH form, container opens the
                // JZX form, and any other big type opens the plan form with activityType 1; every
                // non-plan cargo opens that form with activityType 2.
                if (cargoDTO.getCargoSubType() == CargoSubType.plan) {
                    if (cargoDTO.getCargoBigType() == ScfCargoBigTypeCode.itemBulk) {
                        Intent intent = new Intent(activity, PlanJZHFreightActivity1.class);
                        intent.putExtra("cargoId", cargoDTO.getCargoId());// 设置在intent中
                        startActivity(intent);
                    } else if (cargoDTO.getCargoBigType() == ScfCargoBigTypeCode.container) {
                        Intent intent = new Intent(activity, PlanJZXFreightActivity1.class);
                        intent.putExtra("cargoId", cargoDTO.getCargoId());// 设置在intent中
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, PlanSHFreightActivity1.class);
                        intent.putExtra("activityType", 1);
                        intent.putExtra("cargoId", cargoDTO.getCargoId());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(activity, PlanSHFreightActivity1.class);
                    intent.putExtra("activityType", 2);
                    intent.putExtra("cargoId", cargoDTO.getCargoId());
                    startActivity(intent);
                }
            }

            @Override
            public void onFreightItemClick(View view, int position, int operation) {
            }

            // Delete asks for confirmation first; the confirm branch calls deleteCargo and closes
            // the dialog, while cancel only closes it.
            @Override
            public void onDeleteClick(View view, final int position) {
                CommonDialog commonDialog3 = new CommonDialog(activity, 2,
                        "是否删除该需求？", new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // The cargo is looked up when the user confirms, so the id is read
                            // from whatever sits at that position in cargoList at that moment.
                            deleteCargo(cargoList.get(position).getCargoId());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                commonDialog3.show();
            }

            // The operation button unpublishes the demand after the same kind of confirmation
            // dialog used for delete.
            @Override
            public void onOperationClick(View view, final int position) {
                CommonDialog commonDialog3 = new CommonDialog(activity, 2,
                        "是否取消发布该需求？", new CommonDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            CargoDTO cargoDTO = cargoList.get(position);
                            unpublishCargo(cargoDTO.getCargoId());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
                commonDialog3.show();
            }
        });

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.menu0_smartrefresh);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // 刷新加载监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts from the first page; the response handler clears the
                // list because page is 1.
                page = 1;
                loadCargoList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request; if that page comes back empty or the
                // request fails, the response handlers move it back down.
                page++;
                loadCargoList();
            }
        });

        callButton = (ImageView) view.findViewById(R.id.menu0_call);
        // Visibility is set from the stored preference before the click listener is attached, so
        // the button's first appearance already matches the setting.
        refreshCallVisibility();
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 联系客服
                Intent intent = new Intent(activity, ContactPlatformActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the current page and, on success, merges its rushed orders into the matching cargos
     * before adding them to cargoList; every outcome, including errors, finishes the refresh or
     * load-more animation and keeps page consistent with what is shown.
     */
    private void loadCargoList() {
        Logger.log("获取cargoList");
        // With page 2 and the default fields this builds pageNo=2, pageSize=5 and type=2; the same
        // string is given to the callback and to getRequest.
        final String url = "/o/cargo/cargoList?pageNo=" + page + "&pageSize=" + pageSize + "&type=" + cargoType;
        final AuthCallback callback = new AuthCallback(getActivity(), httpClient, url) {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call call, final String c) {
                // Callbacks arrive off the main thread, so every list, adapter and view change is
                // posted to the UI thread; runOnUi drops them once the fragment has detached.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Only the animation that is actually running is finished; a load started
                        // from createView or an event runs in neither state and skips both
                        // branches.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == RefreshState.Loading) {
                            // totalPages still holds the value read from the previous successful
                            // response (initially 100), because the new total is parsed further
                            // down.
                            if (page == totalPages) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else
                                refreshLayout.finishLoadMore();
                        }
                        Logger.log("获取cargoList c=" + c);
                        ConvertData data = new ConvertData(c);
                        if (data.getReturnCode().equals("Success")) {
                            // Only a first-page response replaces the list; later pages are
                            // appended below the rows already shown.
                            if (page == 1) cargoList.clear();

                            HashMap content = (HashMap) data.getContent();
                            // The total arrives as a Double in the parsed content map, so it is
                            // cast to Double and truncated to an int.
                            totalPages = ((Double) content.get("total")).intValue();

                            // Rushed orders come in a separate array for the whole page and are
                            // matched to their cargos by id below; orders whose cargo is not in
                            // this page's datas are never shown.
                            ArrayList<Map> rushedMaps = (ArrayList<Map>) content.get("rushed");

                            List<OrderTakingShipDto> rushedList = new ArrayList<>();
                            if (rushedMaps != null && rushedMaps.size() > 0) {
                                for (Map m : rushedMaps) {
                                    OrderTakingShipDto orderDto = new OrderTakingShipDto(m);
                                    rushedList.add(orderDto);
                                }
                            }

                            ArrayList<Map> datas = (ArrayList<Map>) content.get("datas");
                            if (datas != null && datas.size() > 0) {
                                for (Map m : datas) {
                                    CargoDTO cargoDTO = new CargoDTO(m);
                                    Logger.log("接单集合 size=" + rushedList.size());
                                    // The iterator walks the rushed orders left unmatched so far,
                                    // so each order is attached to at most one cargo.
                                    Iterator<OrderTakingShipDto> rushedIterator = rushedList.iterator();
                                    while (rushedIterator.hasNext()) {
                                        OrderTakingShipDto orderDto = rushedIterator.next();
                                        // Each matched order takes its cargo's sub type and big
                                        // type, is appended to the cargo's own order list and is
                                        // removed from rushedList, which makes later cargos in the
                                        // page scan fewer orders.
                                        if (cargoDTO.getCargoId().equals(orderDto.getCargoId())) {
                                            orderDto.setCargoSubType(cargoDTO.getCargoSubType());
                                            orderDto.setCargoBigType(cargoDTO.getCargoBigType());
                                            cargoDTO.getOrderDtos().add(orderDto);
                                            Logger.log("接单数据匹配到货盘中");
                                            rushedIterator.remove();
                                        }
                                    }
                                    // Cargos are appended in the server's order whether or not any
                                    // rushed order matched them.
                                    cargoList.add(cargoDTO);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty first page still needs a notify because the list was
                                // cleared above; an empty later page changed nothing.
                                if (page == 1) adapter.notifyDataSetChanged();
                                // An empty page rolls the counter back, e.g. load-more to page 4
                                // with no data leaves page at 3; an empty first page leaves it at
                                // 0, so the next load-more asks for page 1 again.
                                page = page - 1;
                            }

                            // The first branch shows the list after a non-empty first page; the
                            // second also matches page 0, which is where an empty first page
                            // leaves the counter. For later pages visibility stays as it was.
                            if (page == 1 && cargoList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (page <= 1 && cargoList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success return code counts as a failed load, so the counter is
                            // rolled back exactly as on a network failure.
                            page = pageAfterFailedLoad();
                            if (data.getMessage() != null) {
                                Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Failure messages from the callback still have to stop the running
                        // animation, or the refresh header or load-more footer would keep
                        // spinning.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }
                        // For a failed load-more from page 3 the counter goes back to 2; for a
                        // failed refresh with 7 rows still listed it becomes (7 + 4) / 5 = 2, so
                        // the next load-more asks for page 3.
                        page = pageAfterFailedLoad();
                        if (m != null) {
                            Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
                        }
                        Logger.log("获取cargoList m=" + m);
                    }
                });
            }

            @Override
            public void onNetworkFailure(final Call call, final IOException e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Same cleanup as onFailureMessage, but for transport errors where no
                        // server message exists, so a fixed text is shown instead.
                        if (refreshLayout.getState() == RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }
                        page = pageAfterFailedLoad();
                        Logger.log("获取cargoList e=" + e.getMessage());
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        // The request is sent asynchronously; all results come back through the callback above and
        // reach the views only through runOnUi.
        httpClient.getRequest(url, callback);
    }

    /**
     * 取消发布需求
     */
    private void unpublishCargo(String cargoId) {
        // The cargo id is the only form field; on success the list is reloaded from page 1 so the
        // unpublished cargo's new state is shown.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cargoId", cargoId);
        final RequestBody body = httpClient.buildFormBody(params);
        final String path = "/o/cargo/unPublish";
        AuthCallback callback = new AuthCallback(getActivity(), httpClient, path, body) {
            @Override
            public void onRequestStart() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final String c) {

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData data = null;
                        try {
                            data = new ConvertData(c);
                            if (data.getReturnCode().equals("Success")) {
                                Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                                page = 1;
                                // resetNoMoreData re-enables load-more in case an earlier load had
                                // reached the last page, since the reload starts over from page 1.
                                refreshLayout.resetNoMoreData();
                                loadCargoList();
                            } else {
                                if (data.getMessage() != null)
                                    Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Anything thrown while parsing or handling the response is caught
                            // here and its message shown as a toast rather than escaping the UI
                            // runnable.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                // A failure leaves the list and page untouched; only the server's message, when
                // present, is shown.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (m != null) {
                            Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(final Call call, final IOException e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpClient.postRequest(path, body, callback);
    }

    /**
     * 删除货单
     *
     * @param cargoId
     */
    private void deleteCargo(String cargoId) {
        // Works like unpublishCargo but posts to the delete path; on success it resets to page 1,
        // re-enables load-more and reloads so the removed cargo disappears from the list.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cargoId", cargoId);
        final RequestBody body = httpClient.buildFormBody(params);
        final String path = "/o/cargo/delete";
        AuthCallback callback = new AuthCallback(getActivity(), httpClient, path, body) {
            @Override
            public void onRequestStart() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final String c) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ConvertData data = null;
                        try {
                            data = new ConvertData(c);
                            if (data.getReturnCode().equals("Success")) {
                                Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                                page = 1;
                                // Without this reset a list that had reached its last page would
                                // keep load-more disabled after the reload.
                                refreshLayout.resetNoMoreData();
                                loadCargoList();
                            } else {
                                if (data.getMessage() != null)
                                    Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (m != null) {
                            Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, IOException e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpClient.postRequest(path, body, callback);
    }

    /**
     * Builds an invitation text from the logged-in user's real name and mobile and hands it to the
     * system share chooser as plain text.
     */
    public void shareInvitation() {
        try {
            ScfUserData userData = GlobalApplication.getInstance().getUserData();
            // The name is URL-encoded only for the query string; the readable sentence below uses
            // the raw name.
            String trueName = URLEncoder.encode(userData.getTrueName(), "utf-8");
            String SERVER_URL = "http://api.freight.example:80";
            Logger.log("分享 SERVER_URL=" + "http://api.freight.example:80");

            if ("http://api.freight.example:80".equals("http://192.168.1.75:8000")) {
                SERVER_URL = "http://192.168.1.75:8110";
            } else if ("http://api.freight.example:80".equals("http://api.freight.example:80")) {
                SERVER_URL = "http://www.freight.example";
            }

            String str = userData.getTrueName() + "诚意邀请您使用货运通，点击查看";
            // The link is made of the server address chosen above, the invite path, the encoded
            // name and the mobile number as query parameters.
            str += " " + SERVER_URL + "/scfreight/view/invite/generate?userName=" + trueName + "&mobile=" + userData.getMobile();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, str);

            // FLAG_ACTIVITY_NEW_TASK lets the chooser start in its own task rather than on top of
            // the host activity's task.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(Intent.createChooser(sendIntent, ""));
        } catch (final IllegalArgumentException e) {
            // URLEncoder.encode declares UnsupportedEncodingException, and both it and
            // IllegalArgumentException are caught and only logged, so a failed share leaves the
            // screen unchanged.
            e.printStackTrace();
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据设置显示或隐藏联系客服按钮
     */
    private void refreshCallVisibility() {
        // Called once from initTitleBar and again for each Event_On_Off_Call event; GONE rather
        // than INVISIBLE also frees the button's space.
        if (isCallShown()) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }
    }

    /**
     * Network callbacks use this for all view and list work; getActivity returns null once the
     * fragment is detached, and in that case the runnable is dropped without running.
     */
    private void runOnUi(Runnable runnable) {
        Activity host = getActivity();
        if (host != null) {
            host.runOnUiThread(runnable);
        }
    }

    private boolean isCallShown() {
        // The key defaults to true, so the contact button is shown until the setting has been
        // stored as false.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("fenrazo", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isShowCall", true);
    }

    /**
     * 实现对应的订阅者方法，用于接收相应的信息，并做相应的处理
     */
    @Subscribe
    public void onMessageEvent(TagHolder tagHolder) {
        // Events with a null name, or with a name other than the two handled ones, are ignored.
        if (tagHolder.getName() != null) {
            // 根据事件类型，执行事件处理
            if (tagHolder.getName().equals("Event_On_Off_Call")) {
                Logger.log("EventBus--刷新悬浮图标显示");
                refreshCallVisibility();
            } else if (tagHolder.getName().equals("Event_Submit_Cargo")) {
                Logger.log("EventBus--刷新货盘");
                // A submitted cargo triggers the same full reload as a successful delete: page 1,
                // load-more re-enabled, then a new request.
                page = 1;
                refreshLayout.resetNoMoreData();
                loadCargoList();
            }
        }
    }

    /**
     * The page counter after a failed load: one back after a load-more, so the failed page is asked
     * for again, and after a failed page-1 load the pages still listed (0 when none).
     */
    private int pageAfterFailedLoad() {
        // Uses integer ceiling division: with 12 rows and pageSize 5 it gives (12 + 4) / 5 = 3,
        // with 5 rows it gives 1, and with 0 rows it gives 0.
        return page > 1 ? page - 1 : (cargoList.size() + pageSize - 1) / pageSize;
    }
}
