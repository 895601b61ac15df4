/*
 * Shows a paged list of bill records for the settleType and accountType given in the fragment
 * arguments. Pages are loaded from a wallet endpoint into a RecyclerView inside a pull-to-refresh
 * layout. Pull-to-refresh saves pageNo in pageNoBeforeRefresh and resets it to 1, while load-more
 * asks for the current pageNo. Every reply is handled on the UI thread: the running refresh or
 * load-more animation is ended, then a non-empty page is appended (replacing the list on page 1)
 * and pageNo advances, or an empty page turns off further loading. Failed replies restore pageNo
 * through keepListedPagesIfRefreshFailed.
 */
package com.fenrazo.common.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.R;
import com.fenrazo.common.adapter3.BillListAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.dto.BillDto;
import com.fenrazo.common.http.ApiClient;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.log.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 账单列表
 */

public class BillListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<BillDto> bills;
    private BillListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request; after pages 1 and 2 have loaded it holds 3.
     */
    private int pageNo = 1;
    /**
     * Holds the page a refresh interrupted, so a failed refresh can go back to it.
     */
    private int pageNoBeforeRefresh = 1;
    private View emptyView;

    private ApiClient httpRequester;
    private String settleType, accountType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set; a missing key yields null, which the URL concatenation turns into
        // the text "null".
        Bundle b = getArguments();
        settleType = b.getString("settleType");
        accountType = b.getString("accountType");
        httpRequester = new ApiClient();
        View view = inflater.inflate(R.layout.scf_bill_fragment_list, container, false);
        initViews(view);
        // initViews must run before this first load, because the reply handlers use refreshLayout,
        // emptyView and the adapter it sets up.
        loadBills();
        return view;
    }

    public void initViews(View view) {
        emptyView = view.findViewById(R.id.bill_nodata_ll);
        // This list is given to the adapter; the reply handler changes it and then calls
        // notifyDataSetChanged.
        bills = new ArrayList<>();
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new BillListAdapter(getActivity(), bills);
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.smartrefresh);
        //刷新颜色
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With pages 1 to 3 listed, pageNo is 4; the refresh asks for page 1, and if it
                // fails pageNo goes back to 4.
                pageNoBeforeRefresh = pageNo;
                pageNo = 1;
                loadBills();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more leaves pageNo as it is, because each successful page already moved it
                // forward.
                loadBills();
            }
        });
    }

    private void loadBills() {
        // Values are joined as they are; settleType "A", accountType "B" and pageNo 2 give
        // "/p/wallet/myWallet?settleType=A&accountType=B&pageNo=2".
        String url = "/p/wallet/myWallet?settleType=" + settleType + "&accountType=" + accountType + "&pageNo=" + pageNo;
        AuthCallback callback = new AuthCallback(getActivity(), httpRequester, url) {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Call hc, String c) {
                Logger.log("获取账单记录 c=" + c);
                // A detached fragment has no activity, so the reply is dropped without touching
                // any view.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same callback serves refresh and load-more, so the layout state
                        // decides which animation to finish.
                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }
                        ConvertData convertData = new ConvertData(c);
                        if (convertData.getReturnCode().equals("Success")) {
                            List<Object> contentArray = (ArrayList) convertData.getContent();
                            if (contentArray != null && contentArray.size() > 0) {
                                // Only a non-empty first page clears the list, so a refresh reply
                                // with items replaces the old pages.
                                if (pageNo == 1) {
                                    emptyView.setVisibility(View.GONE);
                                    bills.clear(); // 刷新时重新开始列表
                                }
                                // pageNo moves forward once per non-empty page, whatever its size.
                                pageNo++;
                                for (Map<String, Object> c_js : (List<Map<String, Object>>) (List) contentArray) {

                                    BillDto billDto = new BillDto(c_js);
                                    bills.add(billDto);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // 显示无数据的界面
                                if (pageNo == 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                                // Tells the refresh layout there is nothing after this page, so
                                // load-more stops asking.
                                refreshLayout.setNoMoreData(true);
                            }
                        } else {
                            // A reply that is not Success counts as a failed load for the page
                            // counter.
                            keepListedPagesIfRefreshFailed();
                            if (convertData.getMessage() != null) {
                                Toast.makeText(getActivity(), convertData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailureMessage(final String m) {
                Logger.log("获取账单记录 m=" + m);

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }
                        keepListedPagesIfRefreshFailed();
                        if (m != null) {
                            Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call hc, IOException ex) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            refreshLayout.finishLoadMore();
                        }
                        keepListedPagesIfRefreshFailed();
                        // Fixed message meaning "network connection error".
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        httpRequester.getRequest(url, callback);
    }

    /** A failed refresh keeps the pages still listed, so the next load asks for the page after them. */
    private void keepListedPagesIfRefreshFailed() {
        // This acts only after a refresh left pageNo at 1 with old bills still shown; with an
        // empty list the next load asks for page 1 again, and with pageNo above 1 nothing changes.
        if (pageNo == 1 && !bills.isEmpty()) pageNo = pageNoBeforeRefresh;
    }
}
