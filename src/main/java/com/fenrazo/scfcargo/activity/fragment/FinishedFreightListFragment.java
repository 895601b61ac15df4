/*
 * Shows the logged-in cargo user's finished freight orders as a paged list with pull-to-refresh,
 * and opens an order's detail page when a row is tapped. A load starts in four cases: the fragment
 * becomes visible after its view is built, it starts while flagged visible, the user pulls down,
 * or the user pulls up. Each loadData call builds a GET for page pageNo and hands the result to an
 * AuthCallback, whose handlers switch to the UI thread before touching any view. The listeners and
 * these handlers share pageNo, totalPages and freightList. A page-1 result replaces the list,
 * later pages append to it, and an empty or failed load steps pageNo back so the same page is
 * requested again.
 */
package com.fenrazo.scfcargo.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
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

import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.adapter2.FreightListAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.FreightListDto;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.order.DetailedOrderWebActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishedFreightListFragment extends Fragment {

    /**
     * Created in onCreateView before any load can start, because loadData passes it both to the
     * AuthCallback and to getRequest.
     */
    private ApiClient requestManager;
    /**
     * Modal progress dialog, shown only for loads started with showLoading true; initView also
     * hands it to the adapter.
     */
    protected AlertDialog loadingDialog;

    private View emptyView;
    private RecyclerView recyclerView;
    private FreightListAdapter adapter;
    private List<FreightListDto> freightList;

    /**
     * Read from the 'type' argument and only passed on to the adapter; the request URL here does
     * not use it.
     */
    private int listType;
    /**
     * The 1-based page that the next loadData call requests; listeners set or increment it before
     * calling loadData, and the response handlers may move it back.
     */
    private int pageNo = 1;
    /**
     * Items per page, sent to the server and also used as the divisor in pageAfterFailedLoad.
     */
    private int pageSize = 5;
    /**
     * Holds 100 until the first successful page-1 response overwrites it from the 'total' field;
     * load-more reports no more data once pageNo reaches it.
     */
    private int totalPages = 100;

    /**
     * Guards setUserVisibleHint, which a pager can call before onCreateView has built the views
     * that loadData's handlers touch.
     */
    private boolean isViewReady = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must not be null here; if the 'type' key is missing, listType becomes 0.
        listType = getArguments().getInt("type");

        requestManager = new ApiClient();

        // Built before initView, because the adapter receives this dialog when it is constructed.
        loadingDialog = new AlertDialog.Builder(getActivity(), R.style.Dialog_noBackground).setView(
                R.layout.dialog_loading_progress).create();
        // Tapping outside does not close it, so it stays up until a response or failure handler
        // dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.scf_activity_fragment_list, container, false);

        initView(view);

        isViewReady = true;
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
        // Dismissed here so that a dialog still shown for an in-flight load does not outlive the
        // view's window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (adapter != null) {
            adapter.refresh();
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
        // A new list is created each time the view is built; the click listener indexes it by
        // adapter position.
        freightList = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FreightListAdapter(getActivity(), this.freightList, loadingDialog, listType);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new FreightListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DetailedOrderWebActivity.class);
                intent.putExtra("title", "详细运单");
                // A relative path carrying the tapped order's id and the cargo role name, handed
                // to DetailedOrderWebActivity as the 'url' extra.
                intent.putExtra("url", "/o/order/info?oid=" + freightList.get(position).getOrderId() + "&role="
                        + ScfRoleCode.cargo.name());
                startActivity(intent);
            }
        });

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartrefresh);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//设置主题颜色
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-down restarts from page 1 without the dialog; the response handlers end the
                // header's refreshing state.
                pageNo = 1;
                loadData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Pull-up requests the next page; if that page comes back empty or fails, the
                // handlers undo this increment.
                pageNo++;
                loadData(false);
            }
        });

        emptyView = view.findViewById(R.id.nodata_ll);
    }

    private void loadData(final boolean showLoading) {
        // The uid comes from the logged-in user held by GlobalApplication, and ScfRoleCode.cargo
        // is appended through its string form.
        String url = "/o/task/orderList?uid=" + GlobalApplication.getInstance().getUserData().getId() + "&pageNo="
                + pageNo + "&pageSize=" + pageSize + "&role=" + ScfRoleCode.cargo;
        AuthCallback authCallback = new AuthCallback(getActivity(), requestManager, url) {
            @Override
            public void onRequestStart() {
                // Callbacks post to the UI thread before touching views. A callback that fires
                // after the fragment has detached does nothing.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // showLoading is true only for loads started by visibility or onStart; the
                        // isShowing check avoids a second show when two such loads overlap.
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

                        // The layout's own state, not pageNo, decides which indicator to end; this
                        // runs before the return code is checked, so an error response ends it
                        // too.
                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            // Compared before this response updates pageNo or totalPages. For
                            // example, with totalPages 3, a pull-up to page 3 closes the footer
                            // with no more data.
                            if (pageNo >= totalPages) {
                                // 没有更多数据
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }

                        Logger.log("获取 已结束运单List=" + response);
                        ConvertData responseData = new ConvertData(response);
                        // Only the exact return code "Success" counts; every other code goes to
                        // the else branch.
                        if (responseData.getReturnCode().equals("Success")) {
                            Map<String, Object> content = (HashMap<String, Object>) responseData.getContent();
                            if (pageNo == 1) {
                                freightList.clear();
                                // Only page-1 responses update totalPages; the cast requires
                                // 'total' to arrive as a Double, and intValue drops any fraction.
                                totalPages = ((Double) content.get("total")).intValue();
                            }

                            ArrayList<Map<String, Object>> freights = (ArrayList<Map<String, Object>>) content.get("datas");
                            if (freights != null && freights.size() > 0) {
                                for (Map map : freights) {
                                    FreightListDto freight = new FreightListDto(map);
                                    freightList.add(freight);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (pageNo == 1) { // 没有任何数据
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty page undoes the increment: an empty page 3 sets pageNo
                                // back to 2, so the next pull-up asks for 3 again, while an empty
                                // page 1 leaves 0.
                                --pageNo;
                            }

                            // Visibility changes only after page-1 loads. If items arrived, pageNo
                            // is still 1 and the list shows; if none did, pageNo is already 0, so
                            // the second branch shows the empty view.
                            if (pageNo == 1 && freightList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (pageNo <= 1 && freightList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            // A non-Success code moves pageNo back the same way a transport
                            // failure does; the list keeps its current items.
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

                        Logger.log("获取 已结束运单List ResponseFailure" + message);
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
                        Logger.log("获取 已结束运单List Failure2" + e.getMessage());
                        Toast.makeText(activity, "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        requestManager.getRequest(url, authCallback);
    }

    /**
     * The page counter after a failed load: one back after a load-more, so the failed page is asked
     * for again, and after a failed page-1 load the pages still listed (0 when none).
     */
    private int pageAfterFailedLoad() {
        // With pageSize 5: a failed load-more of page 4 returns 3. A failed page-1 reload with 12
        // items still listed returns (12 + 4) / 5 = 3, so the next pull-up asks for page 4. With
        // an empty list it returns 0.
        return pageNo > 1 ? pageNo - 1 : (freightList.size() + pageSize - 1) / pageSize;
    }
}
