/*
 * Takes a top-up amount on a screen that reuses the shared fill/fetch layout and forwards it to
 * the general payment screen. The layout is set in onCreate, but the views are looked up and wired
 * in onStart, so each return to the screen hides the balance widgets again and re-attaches the
 * click listener. Only the next button is handled: a blank amount shows a toast, and any other
 * text is passed on as a string.
 */
package com.fenrazo.common.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.domain.enumeric.FeeItemCode;

public class FillMoneyActivity extends BaseActivity implements View.OnClickListener {

    // 充值金额
    private EditText feeEditText;
    private Button nextButton;
    private TextView balanceView, balanceTv;
    private LinearLayout balanceLayout;

    String titleText = null;

    String amountText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scf_activity_wallet_fillfetch);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleText("充值");
        this.initViews();
    }

    // 初始化控件
    private void initViews() {
        this.feeEditText = (EditText) findViewById(R.id.totalFee);
        this.nextButton = (Button) findViewById(R.id.next_btn);
        // 隐藏未使用的控件
        balanceView = (TextView) findViewById(R.id.balance);
        balanceTv = (TextView) findViewById(R.id.balancetv);
        balanceLayout = (LinearLayout) findViewById(R.id.linear2);
        balanceView.setVisibility(View.GONE);
        balanceTv.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.GONE);
        TextView tipView = (TextView) findViewById(R.id.tip_tv);
        tipView.setText("");
        this.nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next_btn) {
            // Trimming first means input made only of spaces counts as empty and is rejected.
            String totalFeeStr = this.feeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(totalFeeStr)) {
                Toast.makeText(this, "请填写充值金额", Toast.LENGTH_SHORT).show();
            } else {

                // 携带输入的金额跳转到支付页面
                Intent i = new Intent(this, GeneralPayActivity.class);
                i.putExtra("title", "充值"); // 充值标题
                i.putExtra("payMoney", totalFeeStr); // 充值金额
                // The fee type travels as the enum constant's name string, so the payment screen
                // gets "inaccount".
                i.putExtra("type", FeeItemCode.inaccount.name());// 充值类型
                startActivity(i);
                // Finishing here means pressing back on the payment screen skips this form.
                this.finish();
            }
        }
    }
}
