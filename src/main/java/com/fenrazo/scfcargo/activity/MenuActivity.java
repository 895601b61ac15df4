/*
 * Hosts the main screen: a bottom navigation bar switches among three fragments in one content
 * area. Each fragment is created the first time its tab is picked, and afterwards it is only
 * hidden or shown, so it keeps its state. initViews selects the first tab during onCreate, and
 * onRestoreInstanceState selects it again after a restore. While the activity is started it is
 * registered on the default EventBus, so a "first_show_pay_dialog" event opens a payment
 * confirmation screen built from the wallet and bank fields. A cropped image returned from the
 * picker is posted back onto the bus for photo-upload subscribers.
 */
package com.fenrazo.scfcargo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.GlobalApplication;
import com.fenrazo.common.activity.wallet.ConfirmPayActivity;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.ScfPayModeCode;
import com.fenrazo.common.domain.scfreight.ScfUserPinganBankData;
import com.fenrazo.common.domain.scfreight.ScfWalletData;
import com.fenrazo.custom.TagHolder;
import com.fenrazo.log.Logger;
import com.fenrazo.scfcargo.R;
import com.fenrazo.scfcargo.activity.fragment.MenuCargoFragment;
import com.fenrazo.scfcargo.activity.fragment.MineFragment;
import com.fenrazo.scfcargo.activity.fragment.TaskTabFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页面
 */
public class MenuActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * 底部导航
     */
    private BottomNavigationView bottomNavigation;
    /**
     * fragment管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Amount sent to the confirmation screen as text; the float is widened to double first, so
     * 0.1f is sent as "0.10000000149011612".
     */
    private float amount;
    /**
     * Supplies the payment number, body and id for the payment intent; the pay event does nothing
     * while this is null.
     */
    private ScfWalletData wallet;
    /**
     * Supplies the card's bank name, account tail, bank id and open id; it must also be non-null
     * for the pay event to act.
     */
    private ScfUserPinganBankData pinganBank;
    /**
     * 刷新或者切换显示标识
     */
    private int selectedIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_menu);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest intent, not
        // the one that first created this activity.
        this.setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onMessageEvent only receives events
        // while the activity is started.
        EventBus.getDefault().register(this);
        // The flag is raised on every start but cleared only in onDestroy, so it stays true while
        // the activity sits stopped in the background.
        GlobalApplication.getInstance().logined = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance().logined = false;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        //开启事物
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //隐藏所有fragment
        MenuCargoFragment fragmentC = (MenuCargoFragment) fragmentManager.findFragmentByTag("MenuFragment0");
        // The tags run 0, 2, 4 while selectedIndex runs 0, 1, 2; each lookup tag must match the
        // tag used in the add call below, or a second copy of that fragment would be created.
        TaskTabFragment fragmentT = (TaskTabFragment) fragmentManager.findFragmentByTag("MenuFragment2");
        MineFragment fragmentM = (MineFragment) fragmentManager.findFragmentByTag("MenuFragment4");
        // Hiding every existing fragment first leaves only the one shown or added below visible; a
        // null lookup just means that tab has not been opened yet.
        if (fragmentC != null)
            fragmentTransaction.hide(fragmentC);
        if (fragmentT != null)
            fragmentTransaction.hide(fragmentT);
        if (fragmentM != null) {
            fragmentTransaction.hide(fragmentM);
        }
        // Example: tapping the second item for the first time hides the existing first fragment,
        // adds a new task fragment tagged "MenuFragment2" and sets selectedIndex to 1; tapping it
        // again later only shows the same fragment.
        switch (item.getItemId()) {
            case R.id.navigation_menu1:
                //切换物流服务
                if (fragmentC == null) {
                    fragmentC = new MenuCargoFragment();
                    fragmentTransaction.add(R.id.content_id, fragmentC, "MenuFragment0");
                } else {
                    fragmentTransaction.show(fragmentC);
                }
                // Returning true after the commit lets the navigation bar display the tapped item
                // as selected.
                fragmentTransaction.commit();
                selectedIndex = 0;
                return true;
            case R.id.navigation_menu2:
                //切换任务模块
                if (fragmentT == null) {
                    fragmentT = new TaskTabFragment();
                    fragmentTransaction.add(R.id.content_id, fragmentT, "MenuFragment2");
                } else {
                    fragmentTransaction.show(fragmentT);
                }
                fragmentTransaction.commit();
                selectedIndex = 1;
                return true;
            case R.id.navigation_menu3:
                //切换我的界面
                if (fragmentM == null) {
                    fragmentM = new MineFragment();
                    fragmentTransaction.add(R.id.content_id, fragmentM, "MenuFragment4");
                } else {
                    fragmentTransaction.show(fragmentM);
                }
                fragmentTransaction.commit();
                selectedIndex = 2;
                return true;
        }
        // An unmatched item id returns false, so the bar does not mark it selected, and the queued
        // hides are never committed.
        return false;
    }

    /**
     * 用在新开启页面传值
     *
     * @param tagHolder
     */
    @Subscribe
    public void onMessageEvent(TagHolder tagHolder) {
        // Acts only on this one tag name and only when both wallet and bank data are present; any
        // other TagHolder on the bus is ignored here.
        if ("first_show_pay_dialog".equals(tagHolder.getName()) && wallet != null && pinganBank != null) {
            Intent intent = new Intent(this, ConfirmPayActivity.class);
            // The wallet id is sent twice, as "walletId" and "payReturnWalletId"; the pay-type
            // label joins the bank name and account tail, so name "X" with tail "1234" gives
            // "X(尾号1234)".
            intent.putExtra("orderNoVal", wallet.getPaymentNo())
                    .putExtra("orderNumVal", new Double(amount).toString())
                    .putExtra("orderDescVal", wallet.getBody() + "(活动返现)")
                    .putExtra("payTypeVal", pinganBank.getPayCardData().getPlantBankName() + "(尾号" + pinganBank.getPayCardData().getAccNo() + ")")
                    .putExtra("type", FeeItemCode.inaccount.name())
                    .putExtra("walletId", wallet.getId())
                    .putExtra("source", 2)
                    .putExtra("payMode", ScfPayModeCode.fastpay.toString())
                    .putExtra("issInsCode", pinganBank.getPayCardData().getPlantBankId())
                    .putExtra("payReturnWalletId", wallet.getId())
                    .putExtra("openId", pinganBank.getOpenId());
            startActivity(intent);
        }
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // This selection fires onNavigationItemSelected through the listener set just above, which
        // adds the first fragment at start-up; the listener must be set before this call.
        bottomNavigation.setSelectedItemId(R.id.navigation_menu1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 188, the image picker's result; other codes just go to super.
        switch (requestCode) {
            // 图片选择
            case 188:
                if (resultCode == RESULT_OK) {
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    Logger.log("size=" + selectList.size());
                    if (selectList.size() > 0) {
                        // 1.media.getPath(); 为原图path
                        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                        LocalMedia media = selectList.get(0);
                        Logger.log("原图path=" + media.getPath());
                        // Only a cropped image is forwarded: its cut path is posted as an
                        // "Event_PhotoUpload_Picture" TagHolder, while an uncropped pick is only
                        // logged.
                        if (media.isCut()) {
                            Logger.log("裁剪后path=" + media.getCutPath());
                            String path = media.getCutPath();
                            TagHolder tagHolder = new TagHolder();
                            tagHolder.setName("Event_PhotoUpload_Picture");
                            tagHolder.setValue(path);
                            EventBus.getDefault().post(tagHolder);
                        }
                        // The compressed path is logged only and is not posted.
                        if (media.isCompressed()) {
                            Logger.log("压缩后path=" + media.getCompressPath());
                        }
                    }
                    break;
                }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.log("回复 实例状态");
        super.onRestoreInstanceState(savedInstanceState);
        if (bottomNavigation != null) {
            // After a restore, the fragment manager brings back the tagged fragments; reselecting
            // the first item hides them all and shows the first tab, so a restored screen opens on
            // the first tab.
            bottomNavigation.setSelectedItemId(R.id.navigation_menu1);
        }
    }
}
