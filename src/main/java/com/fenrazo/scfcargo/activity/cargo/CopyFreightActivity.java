/*
 * Lists cargo entries of type 2, five per page. The list has pull-to-refresh and a load-more
 * footer, shown as a null entry at the end of cargoList. Tapping a row opens its detail screen.
 * The adapter's delete action asks the server to copy that cargo and opens EditFreightActivity
 * with the new id. pageNo is shared state: onStart and refresh set it to 1, the footer increments
 * it, and failed loads roll it back.
 */
package com.fenrazo.scfcargo.activity.cargo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.adapter2.LoadMoreCargoAdapter;
import com.fenrazo.common.http.ProgressResponseHandler;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.Page;
import com.fenrazo.common.domain.dto.CargoDTO;
import com.fenrazo.scfcargo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 复制货源,使用下拉刷新样式
 */
public class CopyFreightActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreCargoAdapter adapter;
    /**
     * A one-based page number, sent as the "pageNo" request parameter.
     */
    private int pageNo = 1;
    /**
     * The adapter uses this same list. A trailing null stands for the load-more footer.
     */
    private List<CargoDTO> cargoList;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_freight);

        initViews();
    }

    private void initViews() {
        // 初始化数据列表
        cargoList = new ArrayList<>();
        // 查找控件对象
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 设置适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is given cargoList itself, so changing the list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        adapter = new LoadMoreCargoAdapter(this, cargoList);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new LoadMoreCargoAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 查看货盘详情
                startActivity(new Intent(CopyFreightActivity.this, DetailedCargoActivity.class).putExtra("cargoId", cargoList.get(position).getCargoId())
                        .putExtra("cargoSubType", String.valueOf(cargoList.get(position).getCargoSubType())));
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // Despite the listener name, this action copies the cargo at that position.
                copyCargo(cargoList.get(position).getCargoId());
            }

            @Override
            public void onFreightItemClick(View view, int position, int index) {
            }
        });

        // 设置加载更多事件
        adapter.setFooterClickListener(new LoadMoreCargoAdapter.OnFooterClickListener() {
            @Override
            public void onLoadMoreClick(View view) {
                // pageNo is incremented before the request and is rolled back if the request
                // fails.
                pageNo++;
                loadCargoList();
            }
        });

        // 设置下拉刷新事件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimaryDark), getResources()
                .getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryLight));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from the first page, which replaces the list when
                // it arrives.
                pageNo = 1;
                loadCargoList();
            }
        });

        emptyView = findViewById(R.id.nodata_ll);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("货盘复制");

        // Every time the screen becomes visible, including on return from detail, the list reloads
        // from page one.
        pageNo = 1;
        loadCargoList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 加载货源列表
     */
    private void loadCargoList() {
        Map<String, Object> requestParams = new HashMap<>();
        String requestPath = "/scfreight/cargo/cargo/newCargoList";
        ProgressResponseHandler responseHandler = new ProgressResponseHandler(
                this, httpRequester, requestPath, requestParams, "get") {
            @Override
            public void handleSuccess(String arg0) {
                // The spinner is stopped in both callbacks, whether the load succeeds or fails.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                try {
                    ConvertData convertData = new ConvertData(arg0, requestPath, requestParams);
                    if (convertData.getReturnCode().equals("Success")) {
                        Map<?, ?> result = (Map<?, ?>) convertData.getContent();
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> pageMap = (HashMap<String, Object>) result.get("pageData");

                        // The page map is turned into CargoDTO items using the class name given
                        // here.
                        Page<CargoDTO> page = new Page<>(pageMap, "com.fenrazo.common.domain.dto.CargoDTO");
                        List<CargoDTO> aList = page.getResult();
                        long totalPages = page.getTotalPages();

                        // 如果是第一页需要清空一次记录
                        if (pageNo == 1) {
                            // The first page replaces the whole list, footer included.
                            cargoList.clear();
                            cargoList.addAll(aList);
                        } else {
                            // 判断最后一条记录是否是空，如果是则先移除
                            if (cargoList.size() > 0 && cargoList.get(cargoList.size() - 1) == null) {
                                // Example: 5 rows plus the footer make 6 entries. The footer is
                                // removed, page 2 adds 5 rows for 10, and a footer is added again
                                // below if more pages remain.
                                cargoList.remove(cargoList.size() - 1);
                            }
                            cargoList.addAll(aList);
                        }

                        // 如果是分页取的数据且总页数> pageNo,在记录列表最后面增加一个加载更多按钮
                        if (cargoList.size() > 0 && pageNo < totalPages) {
                            // The footer is added only for a non-empty list that is below
                            // totalPages. With 3 pages, pages 1 and 2 end with a footer and page 3
                            // does not.
                            cargoList.add(null);
                        }

                        adapter.notifyDataSetChanged();
                        if (cargoList.size() == 0) {
                            // The empty view shows only when nothing, not even a footer, is in the
                            // list.
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A non-Success reply rolls pageNo back by the same rule as handleError.
                        // For example, 10 rows plus the footer make 11 entries, and 11 / 5 gives
                        // 2.
                        pageNo = pageNo > 1 ? pageNo - 1 : cargoList.size() / 5;
                        Toast.makeText(CopyFreightActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CopyFreightActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(Throwable arg0, String arg1) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Roll back the page counter so the failed page is requested again; a failed
                // refresh keeps the pages still listed (rows plus the null footer: size / 5).
                pageNo = pageNo > 1 ? pageNo - 1 : cargoList.size() / 5;
                // Only the "can't resolve host" error shows a message. Other load errors just roll
                // back pageNo silently.
                if (arg1 != null && arg1.equals("can't resolve host")) {
                    Toast.makeText(CopyFreightActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }
        };
        requestParams.put("type", 2);
        requestParams.put("pageNo", pageNo);
        // The page size of 5 is the divisor used by the rollback when pageNo is 1.
        requestParams.put("pageSize", 5);

        httpRequester.logDeprecatedRequest(responseHandler, requestPath, requestParams, "get");
    }

    /**
     * 复制货源
     */
    private void copyCargo(String cargoId) {
        Map<String, Object> requestParams = new HashMap<>();
        String requestPath = "/scfreight/cargo/cargo/copyCargo";
        ProgressResponseHandler responseHandler = new ProgressResponseHandler(
                this, httpRequester, requestPath, requestParams, "get") {
            @Override
            public void handleSuccess(String arg0) {
                ConvertData convertData = new ConvertData(arg0, requestPath, requestParams);
                if (convertData.getReturnCode().equals("Success")) {
                    try {
                        // The new id comes back as a Double and is cut to a long, so 1234.0
                        // becomes 1234.
                        Long newCargoId = ((Double) convertData.getContent()).longValue();
                        startActivity(new Intent(CopyFreightActivity.this, EditFreightActivity.class).putExtra("cargoId", newCargoId));
                        // This screen is finished, so leaving the editor does not come back to the
                        // copy list.
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(CopyFreightActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (convertData.getReturnCode().equals("Failure")) {
                    Toast.makeText(CopyFreightActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void handleError(Throwable arg0, String arg1) {
                // Known error strings become fixed messages. Any other non-null text is shown as
                // is, and a null one becomes a generic failure message.
                if (arg1 != null && arg1.equals("can't resolve host")) {
                    Toast.makeText(CopyFreightActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                } else if (arg1 != null && arg1.equals("socket time out")) {
                    Toast.makeText(CopyFreightActivity.this, "连接服务器超时", Toast.LENGTH_LONG).show();
                } else if (arg1 != null) {
                    Toast.makeText(CopyFreightActivity.this, arg1, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CopyFreightActivity.this, "请求失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        requestParams.put("cargoId", cargoId);
        httpRequester.logDeprecatedRequest(responseHandler, requestPath, requestParams, "get");
    }
}
