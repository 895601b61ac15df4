/*
 * Shows the cargo user's transport tasks of the kind named by the 'type' argument as a paged list
 * with pull-to-refresh; a tapped task opens its order details, and the monitor action opens a
 * tracking page. loadData requests page pageNo: a page-1 result replaces orderList, later pages
 * append, and an empty or failed load steps pageNo back. The adapter can also ask for a page-1
 * reload through its refresh callback. When type is 1, the fragment additionally receives EventBus
 * events and forwards them to the adapter. It also runs a one-second tick that removes expired
 * contract tasks and redraws the rows. That subscription and tick begin in onCreateView and end in
 * onDestroyView, so the two calls must stay paired.
 */
package com.fenrazo.scfcargo.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.adapter2.FreightTaskAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.OrderListDto;
import com.fenrazo.common.domain.enumeric.ItemName;
import com.fenrazo.common.domain.enumeric.OrderTaskStatus;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.cargo.FreightWebActivity;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskListFragment extends Fragment {

    /**
     * Created in onCreateView before any load can start, because loadData passes it both to the
     * AuthCallback and to getRequest.
     */
    private ApiClient requestManager;
    /**
     * Progress dialog, shown only for loads started with showLoading true; initView also hands it
     * to the adapter.
     */
    protected AlertDialog loadingDialog;
    private View emptyView;

    private RecyclerView recyclerView;
    private FreightTaskAdapter adapter;
    /**
     * Backs the list: item actions index into it by adapter position, the load handlers fill it,
     * and the tick removes expired entries from it.
     */
    private List<OrderListDto> orderList;

    private int pageNo = 1;
    /**
     * Items per page, sent to the server and also used as the divisor in pageAfterFailedLoad.
     */
    private int pageSize = 5;
    /**
     * Holds 100 until a successful page-1 response overwrites it from 'total'; load-more reports
     * no more data once pageNo reaches it.
     */
    private int totalPages = 100;

    /**
     * Selects the task list: sent as the 'type' query parameter and passed to the adapter, and the
     * value 1 also enables events and the tick.
     */
    private int listType;
    /**
     * Guards setUserVisibleHint, which can be called before onCreateView has built the views that
     * the load handlers touch.
     */
    private boolean isViewReady = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must not be null; a missing 'type' key gives 0, which means no
        // subscription and no tick.
        listType = getArguments().getInt("type");

        requestManager = new ApiClient();

        // Built before initView, because the adapter receives this dialog when it is constructed.
        loadingDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_noBackground).setView(
                R.layout.dialog_loading_progress).create();
        loadingDialog.setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.scf_activity_fragment_list, container, false);

        initView(view);
        isViewReady = true;

        // 类型1：订阅事件并启动每秒刷新
        if (listType == 1) {
            EventBus.getDefault().register(this);
            // The first tick runs one second after the view is built, and pollTask then
            // reschedules itself.
            handler.postDelayed(pollTask, 1000);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This and onStart can both fire for the same appearance; each resets to page 1 and sends
        // its own request.
        if (isVisibleToUser && isViewReady) {
            pageNo = 1;
            loadData(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getUserVisibleHint()) {
            pageNo = 1;
            loadData(true);
        }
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
        super.onDestroyView();
        // Dismissed so that a dialog still shown for an in-flight load does not outlive the view's
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // 类型1：取消订阅并停止刷新
        if (listType == 1) {
            // Stopping ticks works because pollTask is the very Runnable that keeps re-posting
            // itself, so removing it cancels the next scheduled run.
            EventBus.getDefault().unregister(this);
            handler.removeCallbacks(pollTask);
        }

        if (adapter != null) {
            // Adapter teardown runs for every list type, not only type 1.
            adapter.releaseResources();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private SmartRefreshLayout refreshLayout;

    public void initView(View view) {
        orderList = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FreightTaskAdapter(getActivity(), this.orderList, loadingDialog, listType);
        recyclerView.setAdapter(adapter);

        adapter.setItemActionListener(new FreightTaskAdapter.ItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DetailedOrderWebActivity.class);
                intent.putExtra("title", "详细运单");
                // A relative path carrying the tapped order's id and the cargo role name, handed
                // to DetailedOrderWebActivity as the 'url' extra.
                intent.putExtra("url", "/o/order/info?oid=" + orderList.get(position).getOrderId() + "&role="
                        + ScfRoleCode.cargo.name());
                startActivity(intent);
            }

            @Override
            public void onMonitorClick(View view, int position) {
                // 船舶监控：运单页面上的链接给出历史轨迹和实时位置
                Intent intent = new Intent(getActivity(), FreightWebActivity.class);
                // Long.parseLong throws NumberFormatException if the order id is not a plain
                // decimal number.
                intent.putExtra("freightId", Long.parseLong(orderList.get(position).getOrderId()));
                startActivity(intent);
            }
        });

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartrefresh);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//设置主题颜色
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pageNo = 1;
                loadData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                pageNo++;
                loadData(false);
            }
        });

        // Lets the adapter trigger a reload from page 1 with the dialog shown; pageNo belongs to
        // this fragment, so it is reset here before loadData.
        adapter.setRefreshCallback(new FreightTaskAdapter.RefreshCallback() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData(true);
            }
        });

        emptyView = view.findViewById(R.id.nodata_ll);
    }

    private void loadData(final boolean showLoading) {
        // No user id is sent here; listType, as the 'type' parameter, selects which tasks come
        // back.
        String url = "/o/task/taskList?type=" + listType + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&role=" + ScfRoleCode.cargo;
        AuthCallback authCallback = new AuthCallback(getActivity(), requestManager, url) {
            @Override
            public void onRequestStart() {
                // Every callback posts to the UI thread before touching views. A callback that
                // fires after the fragment has detached does nothing.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showLoading is false for pull gestures, because the refresh layout shows
                        // its own indicator; isShowing avoids a second show when loads overlap.
                        if (loadingDialog != null && !loadingDialog.isShowing() && showLoading) {
                            loadingDialog.show();
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, final String response) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // Ends whichever indicator the layout is showing, before the return code
                        // is checked, so error responses release it too.
                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            // Uses pageNo and totalPages as they were before this response. For
                            // example, with totalPages 2, pulling up to page 2 closes the footer
                            // with no more data.
                            if (pageNo >= totalPages) {
                                // 没有更多数据
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }

                        Logger.log("获取taskList=" + response);
                        ConvertData responseData = new ConvertData(response);
                        if (responseData.getReturnCode().equals("Success")) {

                            Map<String, Object> content = (HashMap<String, Object>) responseData.getContent();
                            if (pageNo == 1) {
                                orderList.clear();
                                // Only page-1 responses update totalPages; the cast requires
                                // 'total' to arrive as a Double, and intValue drops any fraction.
                                totalPages = ((Double) content.get("total")).intValue();
                            }

                            ArrayList<Map<String, Object>> tasks = (ArrayList<Map<String, Object>>) content.get("datas");
                            if (tasks != null && tasks.size() > 0) {
                                for (Map map : tasks) {
                                    OrderListDto orderDto = new OrderListDto(map);
                                    orderList.add(orderDto);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (pageNo == 1) { // 没有任何数据
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty page undoes the increment: an empty page 4 sets pageNo
                                // back to 3, so the next pull-up asks for 4 again, while an empty
                                // page 1 leaves 0.
                                --pageNo;
                            }

                            // Visibility changes only after page-1 loads. With items, pageNo is
                            // still 1 and the list shows; with none, pageNo is already 0, and the
                            // empty view replaces the list.
                            if (pageNo == 1 && orderList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (pageNo <= 1 && orderList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            // A non-Success code moves pageNo back the same way a transport
                            // failure does; orderList keeps its items.
                            pageNo = pageAfterFailedLoad();
                            if (responseData.getMessage() != null) {
                                Toast.makeText(activity, responseData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }

                        pageNo = pageAfterFailedLoad();
                        if (message != null) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }

                        Logger.log("获取taskList ResponseFailure" + message);
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call call, final IOException e) {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }

                        pageNo = pageAfterFailedLoad();
                        Logger.log("获取taskList Failure2" + e.getMessage());
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        requestManager.getRequest(url, authCallback);
    }

    /**
     * EventBus响应方法。
     *
     * @param event 事件
     */
    @Subscribe
    public void onMessageEvent(TagHolder event) {
        // Runs on whichever thread posts the event, which is EventBus's default mode, and only
        // while registered, which happens only when listType is 1. Event names other than these
        // two are ignored.
        if ("Event_PhotoUpload_Picture".equals(event.getName())) { // 图库选择图片路径
            // The cast requires the value of a picture event to be a String.
            String filePath = (String) event.getValue();
            Logger.log("EventBus收到图库选择图片路径：" + filePath);
            adapter.openPicturePreview(filePath);
        } else if ("Event_TaskPay".equals(event.getName())) { // 运输任务已支付完成事件
            Logger.log("EventBus收到任务支付完成事件");
            adapter.openEvaluateActivity();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. handleMessage never reads what or obj, so every message triggers
     * the same sweep.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean updated = false;
            // Iterator.remove lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            for (Iterator<OrderListDto> it = orderList.iterator(); it.hasNext(); ) {
                OrderListDto task = it.next();
                // A task is dropped only if it is a contract item in status1 whose expireTime is
                // now or already past; an expireTime 1 ms ago gives -1 and is removed.
                if (task.getItemName() == ItemName.contract && task.getTaskStatus() == OrderTaskStatus.status1 && task.getExpireTime() - System.currentTimeMillis() <= 0) {
                    it.remove();
                    updated = true;
                    Logger.log("提前移除过期任务");
                }
            }
            // A removal shifts positions, so the whole list is rebound. Otherwise every row
            // receives the "RefreshTime" payload, which RecyclerView passes to the adapter's
            // payload-aware bind, allowing a partial update.
            if (updated)
                adapter.notifyDataSetChanged();
            else
                adapter.notifyItemRangeChanged(0, orderList.size(), "RefreshTime");
        }
    };

    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = "Handler任务";
            // Re-posts itself before sending the message, so the next tick is queued every second
            // until onDestroyView removes this Runnable.
            handler.postDelayed(this, 1000);
            handler.sendMessage(message);
        }
    };

    /**
     * The page counter after a failed load: one back after a load-more, so the failed page is asked
     * for again, and after a failed page-1 load the pages still listed (0 when none).
     */
    private int pageAfterFailedLoad() {
        // With pageSize 5: a failed load-more of page 2 returns 1. A failed page-1 reload with 7
        // tasks listed returns (7 + 4) / 5 = 2, so the next pull-up asks for page 3. With no tasks
        // it returns 0.
        return pageNo > 1 ? pageNo - 1 : (orderList.size() + pageSize - 1) / pageSize;
    }
}
