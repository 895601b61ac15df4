/*
 * Help menu that opens AgreementActivity for one of four agreement pages. initViews sets this
 * activity as click listener on four rows, and onClick picks the title and relative URL path for
 * the tapped row and passes both as extras.
 */
package com.fenrazo.scfcargo.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.scfcargo.R;

/**
 * 帮助
 */
public class HelpListActivity extends BaseActivity implements View.OnClickListener {

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_user_helplist);
        initViews();// 控件初始化
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText("帮助");
        // Runs on every onStart, after the title is set.
        initData();

    }

    // 初始化控件
    private void initViews() {
        findViewById(R.id.mine_left1).setOnClickListener(this);
        findViewById(R.id.mine_left2).setOnClickListener(this);
        findViewById(R.id.mine_left3).setOnClickListener(this);
        findViewById(R.id.mine_left4).setOnClickListener(this);
    }

    // 初始化数据
    private void initData() {

    }

    // 打开对应的协议页面
    @Override
    public void onClick(View view) {

        // The intent is created before the switch and started after it, so all rows share one
        // target and one start call; only the extras differ.
        Intent intent = new Intent(HelpListActivity.this, AgreementActivity.class);
        switch (view.getId()) {
            case R.id.mine_left1:
                intent.putExtra("title","请船易服务协议");
                // The "url" extra is a path such as /protocol/register rather than a full address.
                intent.putExtra("url","/protocol/register");
                break;
            case R.id.mine_left2:
                intent.putExtra("title","担保金规则");
                intent.putExtra("url","/protocol/surety");
                break;
            case R.id.mine_left3:
                intent.putExtra("title","成约金规则");
                intent.putExtra("url","/protocol/deposit");
                break;
            case R.id.mine_left4:
                intent.putExtra("title","请船易服务费用标准");
                intent.putExtra("url","/protocol/service-fee");
                break;
            default:
                break;
        }
        startActivity(intent);
    }
}
