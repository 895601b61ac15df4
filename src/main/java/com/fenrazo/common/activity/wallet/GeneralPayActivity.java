/*
 * Creates or reloads a payment record for a fee, then lets the user choose how to pay it. onCreate
 * reads the intent extras and posts them at once through submitPayment. Its response fills
 * walletData and payReturnWalletData, refreshes the order view and calls loadBoundCards, which
 * fills the bound-card list and decides whether the pay buttons or a status tip are shown. Each
 * pay button first goes through checkPayPassword, which asks the server whether a payment password
 * exists and then either shows the set-password dialog or calls handlePayChoice. The choice and
 * picker paths read walletData and feeItem, so they depend on submitPayment having succeeded, and
 * every path that opens a web or confirm screen finishes this activity.
 */
package com.fenrazo.common.activity.wallet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.Call;

import com.fenrazo.common.BaseActivity;
import com.fenrazo.common.R;
import com.fenrazo.common.adapter3.BankCardListAdapter;
import com.fenrazo.common.adapter3.PopupListAdapter;
import com.fenrazo.common.domain.ConvertData;
import com.fenrazo.common.domain.enumeric.BankCode2;
import com.fenrazo.common.domain.enumeric.FeeItemCode;
import com.fenrazo.common.domain.enumeric.PayStatusCode;
import com.fenrazo.common.domain.enumeric.ScfPayModeCode;
import com.fenrazo.common.domain.enumeric.ScfRoleCode;
import com.fenrazo.common.domain.scfreight.ScfUserPinganBankData;
import com.fenrazo.common.domain.scfreight.ScfWalletData;
import com.fenrazo.common.http.AuthCallback;
import com.fenrazo.custom.CommonDialog;
import com.fenrazo.custom.OptionItem;
import com.fenrazo.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView orderNoView;
	private TextView orderNumView;
	private TextView orderDescView;

	private Button walletPayButton;
	private Button nonBandingPayButton;
	private Button bandingPayButton;
	private Button bandCardPayButton;

	/**
	 * Offers every BankCode2 value as a debit-card option; built once in initViews and reused each
	 * time showBankCardPicker opens.
	 */
	private PopupListAdapter bankAdapter;
	private BankCardListAdapter boundCardAdapter;
	/**
	 * Same order as the adapter's rows, so a clicked position indexes straight into this list.
	 */
	private ArrayList<OptionItem> bankItems;
	/**
	 * The adapter holds this same list instance, so loadBoundCards refills it in place and only
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<OptionItem> boundCardItems;

	/**
	 * Holds the most recently created card-picker dialog; each picker replaces it, and onDestroy
	 * dismisses it if it is still showing.
	 */
	private Dialog payDialog = null;
	/**
	 * One builder is shared by both pickers; each call sets the title, view and negative button
	 * again before create, so no stale view carries over.
	 */
	private AlertDialog.Builder dialogBuilder = null;
	/**
	 * Created on first need in showSetPasswordDialog and reused after that.
	 */
	private CommonDialog setPwdDialog;
	private LinearLayout layoutButtons;
	private TextView tipView;
	/**
	 * Payment record parsed from the "walletData" map of the payAction response; null until that
	 * response succeeds.
	 */
	private ScfWalletData walletData;
	/**
	 * Parsed from "payReturnWalletData"; only its id is used, passed to the confirm screen on the
	 * bound-card path.
	 */
	private ScfWalletData payReturnWalletData;

	// 是否传入了已有的钱包ID
	private Boolean hasWallet = false;
	// 页面标题
	private String title;

	// 订单id
	private String orderId;

	// 支付的金额
	private String payMoney;

	// 钱包id
	private String walletId;

	// 服务类型
	private String feeType;

	// 附加信息
	private String remark;

	// 费用种类
	private FeeItemCode feeItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scf_activity_wallet_general_pay);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		orderId = intent.getStringExtra("valueId");
		payMoney = intent.getStringExtra("payMoney");
		walletId = intent.getStringExtra("walletId");
		// An empty string counts as no wallet, the same as an absent extra.
		if (walletId != null && !walletId.equals("")) {
			hasWallet = true;
		}
		feeType = intent.getStringExtra("type");
		// Defaults to an empty string, so submitPayment never puts a null remark into the form.
		if (intent.getStringExtra("remark") != null) {
			remark = intent.getStringExtra("remark");
		} else {
			remark = "";
		}
		if (feeType != null) {
			// valueOf throws IllegalArgumentException when the extra does not match a constant
			// name; with no "type" extra, feeItem stays null.
			feeItem = FeeItemCode.valueOf(feeType);
		}
		initViews();
		disableNonBandingPay();

		// The request starts during creation, after initViews, because its callbacks write to the
		// views found there.
		submitPayment();
	}

	private void initViews() {
		orderNoView = (TextView) findViewById(R.id.orderNo);
		orderNumView = (TextView) findViewById(R.id.orderNum);
		orderDescView = (TextView) findViewById(R.id.orderDesc);

		walletPayButton = (Button) findViewById(R.id.walletPay);
		nonBandingPayButton = (Button) findViewById(R.id.nonBandingPay);
		bandingPayButton = (Button) findViewById(R.id.bandingPay);
		bandCardPayButton = (Button) findViewById(R.id.bandCardPay);
		tipView = (TextView) findViewById(R.id.tv_pay_tip);
		layoutButtons = (LinearLayout) findViewById(R.id.ll_btns);
		nonBandingPayButton.setOnClickListener(this);
		bandingPayButton.setOnClickListener(this);
		bandCardPayButton.setOnClickListener(this);
		walletPayButton.setOnClickListener(this);

		dialogBuilder = new AlertDialog.Builder(this);

		bankItems = new ArrayList<>();
		for (BankCode2 bankCode2 : BankCode2.values()) {
			// Each option keeps the enum name, a label of the description plus a debit-card
			// suffix, the code plus "-D" (code "X" becomes "X-D") and the icon; the code is later
			// sent as plantBankId.
			OptionItem item = new OptionItem(bankCode2.name(), bankCode2.getDescription() + "-借记卡",
					bankCode2.getCode() + "-D", bankCode2.getIcon());
			bankItems.add(item);
		}
		bankAdapter = new PopupListAdapter(this, bankItems);

		boundCardItems = new ArrayList<>();
		boundCardAdapter = new BankCardListAdapter(this, boundCardItems, "bindedBankCard");
	}

	private void disableNonBandingPay() {
		nonBandingPayButton.setVisibility(View.GONE);
		nonBandingPayButton.setClickable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart, so the title is applied again each time the activity comes back to the
		// foreground.
		setTitleText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing when the activity is destroyed are dismissed here so their windows
		// do not outlive it.
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}
		if (setPwdDialog != null && setPwdDialog.isShowing()) {
			setPwdDialog.dismiss();
		}
	}

	@Override
	public void onClick(final View v) {
		// All four buttons take the same route; the clicked id is carried through the password
		// check so the choice resumes once the server answers.
		int id = v.getId();
		if (id == R.id.nonBandingPay) {
			checkPayPassword(id);
		} else if (id == R.id.bandingPay) {
			checkPayPassword(id);
		} else if (id == R.id.bandCardPay) {
			checkPayPassword(id);
		} else if (id == R.id.walletPay) {
			checkPayPassword(id);
		}
	}

	// 如果没有支付密码，则需要先跳到另外页面设置密码
	private void checkPayPassword(final int id) {
		// The GET returns a Boolean as content: false means no payment password has been set yet.
		final String url = "/p/payPwd/findPwd";
		final AuthCallback restCallback = new AuthCallback(GeneralPayActivity.this, httpRequester, url) {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onResponse(final Call call, final String c) {
				// Work is posted with runOnUiThread so that dialogs, toasts and activity launches
				// run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.log("是否设置过支付密码 c=" + c);
						ConvertData cd = new ConvertData(c);
						// A non-success reply with a null message shows nothing, and the tap is
						// simply dropped.
						if (cd.getReturnCode().equals("Success")) {
							if (!(Boolean) cd.getContent()) {
								showSetPasswordDialog();
							} else {
								handlePayChoice(id);
							}
						} else if (cd.getMessage() != null) {
							Toast.makeText(GeneralPayActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			@Override
			public void onFailureMessage(final String errMessage) {
				Logger.log("是否设置过支付密码 m=" + errMessage);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GeneralPayActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onNetworkFailure(final Call call, final IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GeneralPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
					}
				});

			}
		};
		httpRequester.getRequest(url, restCallback);
	}

	private void handlePayChoice(int id) {
		if (id == R.id.nonBandingPay) {
			// Opens the web pay page with a GET whose query holds type 1, the wallet id and the
			// fee item name.
			startActivity(new Intent(getApplicationContext(), WebPayActivity.class).putExtra("params", "")
					.putExtra("method", "get").putExtra("url", "http://api.pay.example:80/scfreight/pinganpay/autoJump/?type=" + 1 + "&walletId=" + walletData.getId() + "&feeItem=" + feeItem.name())
					.putExtra("title", "示例支付"));
			finish();
		} else if (id == R.id.bandingPay) {
			showBankCardPicker();
		} else if (id == R.id.bandCardPay) {
			showBoundCardPicker();
		} else if (id == R.id.walletPay) {
			// Wallet payment goes to the confirm screen with source 1, walletpay mode and an empty
			// bindId, copying the order number, amount and description from walletData.
			startActivity(new Intent(this, ConfirmPayActivity.class).putExtra("orderNoVal", walletData.getPaymentNo())
					.putExtra("orderNumVal", walletData.getTotalFee().toString())
					.putExtra("orderDescVal", walletData.getBody()).putExtra("payTypeVal", "示例支付钱包")
					.putExtra("type", feeItem.name()).putExtra("walletId", walletData.getId()).putExtra("source", 1)
					.putExtra("payMode", ScfPayModeCode.walletpay.toString()).putExtra("bindId", ""));
			finish();
		}
	}

	/**
	 * Builds the payAction form from the intent values. The response sets up the state that every
	 * later pay path reads.
	 */
	private void submitPayment() {
		try {
			Map<String, Object> map = new HashMap<>();
			if (feeItem != null) {
				map.put("feeItem", feeItem);
			}
			// With an existing wallet, only the wallet id, fee item and buyer role are sent.
			if (this.hasWallet) {
				map.put("walletId", walletId);
			} else {
				// Example: prefee with payMoney "12.5" and orderId "A1" sends walletId "", orderId
				// "A1", payMoney 12.5 and the remark; inaccount sends an empty orderId and no
				// remark.
				switch (feeItem) {
					case prefee:
						map.put("walletId", "");
						map.put("orderId", orderId);
						// parseDouble throws on a null or non-numeric amount; the outer catch then
						// shows the exception text and no request is sent.
						map.put("payMoney", Double.parseDouble(payMoney));
						map.put("remark", remark);
						break;
					case inaccount:
						map.put("walletId", "");
						map.put("orderId", "");
						map.put("payMoney", Double.parseDouble(payMoney));
						break;
					case face:
						map.put("walletId", "");
						map.put("orderId", orderId);
						map.put("payMoney", Double.parseDouble(payMoney));
						map.put("remark", remark);
						break;
					// These four fee items always send payMoney 0.0, whatever amount came in the
					// intent.
					case bona:
					case guarantee:
					case charges:
					case used:
						map.put("walletId", "");
						map.put("orderId", orderId);
						map.put("payMoney", 0.0);
						map.put("remark", remark);
						break;
				}
			}
			ScfRoleCode roleCode;
			// 根据应用包名判断买方是船方还是货方
			if (getPackageName().contains("com.fenrazo.scfship")) {
				roleCode = ScfRoleCode.ship;
			} else {
				roleCode = ScfRoleCode.cargo;
			}
			map.put("buyerRole", roleCode);
			final String url = "/p/pinganpay/payAction";
			// The same body is handed to the callback and to postRequest.
			final RequestBody rb = httpRequester.buildFormBody(map);
			final AuthCallback restCallback = new AuthCallback(GeneralPayActivity.this, httpRequester, url, rb) {
				@Override
				public void onRequestStart() {
					// The loading dialog is shown at the start of the request and hidden in each
					// outcome handler below.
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
				public void onResponse(final Call call, final String c) {
					Logger.log("支付动作结果 c=" + c);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							ConvertData cd = new ConvertData(c);
							if (cd.getReturnCode().equals("Success")) {
								try {
									// Content must be a map holding two nested maps; a wrong type
									// or a failed parse lands in the catch and is shown as a
									// toast.
									HashMap<String, Object> wrapperData = (HashMap<String, Object>) cd.getContent();
									HashMap<String, Object> data = (HashMap<String, Object>) wrapperData.get("walletData");
									walletData = new ScfWalletData(data);
									HashMap<String, Object> returnData = (HashMap<String, Object>) wrapperData.get("payReturnWalletData");
									payReturnWalletData = new ScfWalletData(returnData);
									// The server's fee item overrides the intent value and drives
									// updateOrderView and the later pay URLs and extras.
									feeItem = walletData.getFeeItem();
									updateOrderView();
									// A record that is still trading or waiting for confirmation
									// makes loadBoundCards hide the buttons and show the refresh
									// tip instead.
									if (walletData.getPaymentStatus() == PayStatusCode.TRADE_ING || walletData.getPaymentStatus() == PayStatusCode.WAIT_CONFIRM) {
										loadBoundCards(true);
									} else {
										loadBoundCards(false);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(GeneralPayActivity.this, e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(GeneralPayActivity.this, cd.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

				@Override
				public void onFailureMessage(final String errMessage) {
					Logger.log("支付动作结果 m=" + errMessage);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							Toast.makeText(GeneralPayActivity.this, errMessage, Toast.LENGTH_LONG).show();
						}
					});

				}

				@Override
				public void onNetworkFailure(final Call call, final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							Toast.makeText(GeneralPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
						}
					});

				}
			};
			httpRequester.postRequest(url, rb, restCallback);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills the order fields from walletData. The wallet pay button is hidden only for inaccount
	 * and shown for every other fee item.
	 */
	private void updateOrderView() {
		if (walletData != null) {
			orderNoView.setText(walletData.getPaymentNo());
			orderNumView.setText(walletData.getTotalFee().toString());
			orderDescView.setText(walletData.getBody());
		}
		if (feeItem.equals(FeeItemCode.inaccount)) {
			walletPayButton.setVisibility(View.GONE);
		} else {
			walletPayButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows every supported bank in a list dialog; the click listener is replaced each time the
	 * picker opens.
	 */
	private void showBankCardPicker() {
		RecyclerView rv = new RecyclerView(this);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		rv.setAdapter(bankAdapter);
		bankAdapter.setItemClickListener(new PopupListAdapter.PopupItemClickListener() {

			@Override
			public void onItemClick(View view, int postion) {

				OptionItem item = bankItems.get(postion);
				payDialog.dismiss();
				// The web pay URL uses type 2 and adds the chosen bank's code as plantBankId next
				// to the wallet id and fee item.
				startActivity(new Intent(GeneralPayActivity.this, WebPayActivity.class).putExtra("params", "")
						.putExtra("method", "get")
						.putExtra("url", "http://api.pay.example:80/p/pinganpay/autoJump/?type=" + 2 + "&walletId=" + walletData.getId() + "&plantBankId=" + item.getCode() + "&feeItem=" + feeItem.name())
						.putExtra("title", "示例支付"));
				finish();
				payDialog.dismiss();
			}
		});

		// A new dialog is created on each open; only the builder is shared.
		payDialog = null;
		payDialog = dialogBuilder.setTitle("选择银行卡").setView(rv)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		payDialog.show();
	}

	// 显示已绑定的银行卡列表
	private void showBoundCardPicker() {
		RecyclerView rv = new RecyclerView(this);
		rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rv.setAdapter(boundCardAdapter);
		boundCardAdapter.setItemClickListener(new BankCardListAdapter.BankItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// The item fields were set in loadBoundCards: code is the bank name, name the card
				// tail text, id the openId and memo the bank id sent as issInsCode.
				OptionItem item = boundCardItems.get(position);
				// 这里跳到确认支付页面,同时传入要支付的信息
				startActivity(new Intent(GeneralPayActivity.this, ConfirmPayActivity.class)
						.putExtra("orderNoVal", walletData.getPaymentNo())
						.putExtra("orderNumVal", walletData.getTotalFee().toString())
						.putExtra("orderDescVal", walletData.getBody())
						.putExtra("payTypeVal", item.getCode() + "(" + item.getName() + ")")
						.putExtra("type", feeItem.name()).putExtra("walletId", walletData.getId()).putExtra("source", 2)
						.putExtra("payMode", ScfPayModeCode.fastpay.toString())
						.putExtra("issInsCode", item.getMemo())
						.putExtra("payReturnWalletId", payReturnWalletData.getId())
						.putExtra("openId", item.getId()));
				finish();
				payDialog.dismiss();
			}
		});

		payDialog = null;
		payDialog = dialogBuilder.setTitle("选择银行卡").setView(rv)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		payDialog.show();
	}

	/**
	 * Needs walletData to be set, because its id is in the query. orderChanged chooses between
	 * showing the pay buttons and showing the refresh tip.
	 */
	protected void loadBoundCards(boolean orderChanged) {
		final String url = "/p/pinganpay/getBindCards?walletId=" + walletData.getId();
		final AuthCallback restCallback = new AuthCallback(this, httpRequester, url) {
			@Override
			public void onRequestStart() {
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
			public void onResponse(final Call call, final String c) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Logger.log("获取支付卡列表结果 c=" + c);
						ConvertData cd = new ConvertData(c);
						if (cd.getReturnCode().equals("Success")) {
							try {
								// Cleared first so that repeated loads do not add the same cards
								// twice.
								boundCardItems.clear();
								List content = (ArrayList) cd.getContent();
								// A null content list counts as zero cards.
								int boundCardNum = (content != null ? content.size() : 0);
								if (boundCardNum > 0) {
									for (int i = 0; i < boundCardNum; i++) {
										ScfUserPinganBankData bankCardItem = new ScfUserPinganBankData(
												(Map) content.get(i));
										// Entries without pay card data are skipped, and an icon
										// is set only when the bank code is known.
										if (bankCardItem.getPayCardData() != null) {
											OptionItem item = new OptionItem();
											item.setCode(bankCardItem.getPayCardData().getPlantBankName());
											item.setName("尾号：" + bankCardItem.getPayCardData().getAccNo());
											item.setId(bankCardItem.getPayCardData().getOpenId());
											item.setMemo(bankCardItem.getPayCardData().getPlantBankId());
											if (bankCardItem.getBankCode() != null) {
												item.setRemark(bankCardItem.getBankCode().getIcon());
											}
											boundCardItems.add(item);
										}
									}
								}
								// With no usable cards, both card buttons are hidden and a toast
								// asks the user to bind one.
								if (boundCardItems.size() > 0) {
									updateBindCardButton(true);
								} else {
									updateBindCardButton(false);
								}
								boundCardAdapter.notifyDataSetChanged();
								// The status tip replaces the whole button row, so no payment can
								// start from this screen in that state.
								if (orderChanged) {
									layoutButtons.setVisibility(View.GONE);
									tipView.setVisibility(View.VISIBLE);
									tipView.setText("运单状态已发生改变，返回刷新页面！");
								} else {
									layoutButtons.setVisibility(View.VISIBLE);
									tipView.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								Toast.makeText(GeneralPayActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						} else if (cd.getMessage() != null) {
							Toast.makeText(GeneralPayActivity.this, cd.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});

			}

			@Override
			public void onFailureMessage(final String errMessage) {
				Logger.log("获取支付卡列表结果 m=" + errMessage);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(GeneralPayActivity.this, errMessage, Toast.LENGTH_LONG).show();
					}
				});

			}

			@Override
			public void onNetworkFailure(final Call call, final IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						Toast.makeText(GeneralPayActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
					}
				});

			}
		};
		httpRequester.getRequest(url, restCallback);
	}

	/**
	 * true shows the bound-card button with the picker label; false hides both card buttons and
	 * shows a toast. The bandingPay button is hidden in both cases.
	 */
	protected void updateBindCardButton(boolean isBounded) {
		if (isBounded) {
			bandCardPayButton.setVisibility(View.VISIBLE);
			bandCardPayButton.setText("选择已绑定银行卡");
			bandingPayButton.setVisibility(View.GONE);
		} else {
			bandCardPayButton.setVisibility(View.GONE);
			bandingPayButton.setVisibility(View.GONE);
			Toast.makeText(this, "您还没有绑定充值卡无法充值,请前去绑卡!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shown when the server reports no payment password. The left button opens
	 * SetPayPasswordActivity with a title and button text, and either button closes the dialog.
	 * This activity stays open, so a later tap runs the password check again.
	 */
	private void showSetPasswordDialog() {
		// 弹出提示框，询问是否设置支付密码，如果选择是，则跳转到设置页面，否则关闭提示框
		if (setPwdDialog == null) {
			setPwdDialog = new CommonDialog(this, 1, "您尚未设置支付密码，请前往设置!",
					new CommonDialog.OnDialogClickListener() {
						@Override
						public void onDialogClick(Dialog dialog, boolean isLeftClick) {
							if (isLeftClick) {
								// 在这里跳转到设置密码页面
								Intent intent = new Intent(GeneralPayActivity.this, SetPayPasswordActivity.class);
								intent.putExtra("title", "设置支付密码");
								intent.putExtra("btnTips", "设置密码");
								startActivity(intent);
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
		}
		setPwdDialog.show();
	}
}
