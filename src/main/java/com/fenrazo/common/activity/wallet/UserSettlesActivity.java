/*
 * Shows a two-tab bill ledger. The "type" extra picks the tab pair: type 1 gives withdraw and
 * income, and any other value gives recharge and expense. Each tab is a BillListFragment built
 * with its settle code and the caller's accountType. A TabLayout linked to a ViewPager pages
 * between the tabs.
 */
package com.fenrazo.common.activity.wallet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter.TabPagerAdapter;
import com.fenrazo.common.domain.enumeric.SettleTypeCode;
import com.fenrazo.common.fragment.BillListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账务
 * 
 */
public class UserSettlesActivity extends BaseActivity {

	private TabLayout tabLayout;

	private ViewPager viewPager;

	private TabPagerAdapter pagerAdapter;

	private List<Fragment> fragments;

	private List<String> titles;

	private int settleType = 1;
	private String accountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scf_activity_wallet_user_settle);

		// Defaults to 1 when the extra is absent; WalletHomeInActivity sends 1 and
		// WalletHomeOutActivity sends 2.
		settleType = getIntent().getIntExtra("type", 1);
		accountType = getIntent().getStringExtra("accountType");
		// accountType must be read before initView, because createFragment copies the field into
		// every fragment's arguments.
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();

		setTitleText("我的账务");
	}

	public void initView() {

		// titles and fragments are parallel lists: entry i of each forms tab i, so they must be
		// filled in matching order.
		titles = new ArrayList<>();
		fragments = new ArrayList<>();
		if(settleType==1){
			titles.add("提现");
			titles.add("收入");
			fragments.add(createFragment(SettleTypeCode.withdraw.name()));
			fragments.add(createFragment(SettleTypeCode.income.name()));
		}else {
			titles.add("充值");
			titles.add("支出");
			fragments.add(createFragment(SettleTypeCode.recharge.name()));
			fragments.add(createFragment(SettleTypeCode.output.name()));
		}

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


	}
	private Fragment createFragment(String  settleType){
		Fragment fragment = new BillListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("settleType", settleType);
		bundle.putString("accountType", accountType);
		fragment.setArguments(bundle);
		return fragment;
	}
}
