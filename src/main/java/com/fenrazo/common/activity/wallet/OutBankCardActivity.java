/*
 * Shows the user's bound payment cards in a vertical list and offers a toolbar button that opens
 * the card-binding screen. Each time the screen starts, loadBankCards sends a GET for the bound
 * cards. The callback moves every UI change onto the main thread: it shows the loading dialog when
 * the request starts and dismisses it on success or on either failure path. A successful response
 * is turned into OptionItem rows, which are written into the same bankCards list the adapter was
 * built with, and then the adapter is told to redraw.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter3.BankCardListAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.scfreight.ScfUserPinganBankData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class OutBankCardActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BankCardListAdapter adapter;

    /**
     * Backing list shared with the adapter; it must be changed in place with clear and add, never
     * reassigned, because the adapter keeps this exact instance.
     */
    private ArrayList<OptionItem> bankCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scf_activity_wallet_out_bankcard);
        initViews();
    }

    private void initViews() {
        this.bankCards = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the bankCards instance itself, so later clear and add calls show up
        // once notifyDataSetChanged runs.
        adapter = new BankCardListAdapter(this, bankCards, "bindedBankCard");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("支付卡列表");

        // Loading in onStart rather than onCreate means the list is fetched again when the user
        // returns from the bind-card screen, so a newly bound card appears.
        loadBankCards();

        // The listener is set again on every start, which replaces the earlier one rather than
        // adding a second.
        setRightIconButton(R.drawable.nav_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The bind-card screen lives in the cargo app or in the ship app
                if (getPackageName() != null && getPackageName().contains("com.fenrazo.scfcargo")) {
                    it.setClassName(getPackageName(), "com.fenrazo.scfcargo.activity.cargo.BindRechargecardcardActivity");
                } else {
                    it.setClassName(getPackageName(), "com.fenrazo.scfship.activity.ship.BindRechargecardcardActivity");
                }
                startActivity(it);
            }
        });
    }

    private void loadBankCards() {
        // The same path string is given to the callback and to the getRequest call at the end of
        // this method, so keep the two in step when changing the endpoint.
        AuthCallback callback = new AuthCallback(OutBankCardActivity.this, httpRequester, "/p/pinganpay/getBindCards?walletId=0") {
            @Override
            public void onRequestStart() {
                // Every callback hands its work to runOnUiThread because dialogs, toasts and the
                // adapter may only be touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call httpCall, final String resultJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Logger.log("获取绑卡列表结果:" + resultJson);
                        ConvertData convertData = new ConvertData(resultJson);
                        // Only the return code "Success" refreshes the list; any other code leaves
                        // the current rows in place and shows the server's message.
                        if (convertData.getReturnCode().equals("Success")) {
                            // Clearing before refilling stops repeated onStart loads from stacking
                            // duplicate rows.
                            bankCards.clear();
                            try {
                                // The cast is unchecked; content of another shape throws inside
                                // the try and its message is shown as a toast.
                                ArrayList<Map<String, Object>> bankCardList = (ArrayList<Map<String, Object>>) convertData.getContent();
                                // A null content counts as zero cards and leaves an empty list.
                                int size = bankCardList != null ? bankCardList.size() : 0;
                                if (size > 0) {
                                    for (int i = 0; i < size; i++) {
                                        ScfUserPinganBankData data = new ScfUserPinganBankData(bankCardList.get(i));
                                        // Entries without pay-card data are skipped, so a response
                                        // of three entries, one of them missing this data, yields
                                        // two rows.
                                        if (data.getPayCardData() != null) {
                                            OptionItem card = new OptionItem();
                                            // Field mapping: code holds the bank name, name holds
                                            // the "尾号：" label plus the account number, id holds
                                            // the open id, memo holds the bank id, and remark
                                            // holds the icon only when a bank code is present.
                                            card.setCode(data.getPayCardData().getPlantBankName());
                                            card.setName("尾号：" + data.getPayCardData().getAccNo());
                                            card.setId(data.getPayCardData().getOpenId());
                                            card.setMemo(data.getPayCardData().getPlantBankId());
                                            if(data.getBankCode() != null){
                                                card.setRemark(data.getBankCode().getIcon());
                                            }
                                            bankCards.add(card);
                                        }
                                    }
                                }
                                // A single redraw after the loop covers both the cleared and the
                                // refilled state, including the empty case.
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Toast.makeText(OutBankCardActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(OutBankCardActivity.this, convertData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onNetworkFailure(Call httpCall, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(OutBankCardActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailureMessage(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(OutBankCardActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });

            }
        };
        httpRequester.getRequest("/p/pinganpay/getBindCards?walletId=0", callback);
    }
}
