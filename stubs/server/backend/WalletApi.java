// Stand-in for the app's backend (stubs/server): the wallet. Each user has an income account
// (merchant) and a payment account (general); balances, bills, the pay password, bound bank
// cards, payments (from the payment account, or from a bound card confirmed by an SMS code),
// top-ups, sweeps, transfers out and withdrawals, and the bank's own pages (binding a card,
// paying by card) that the app shows in web views. Money moves only in Wallets.settle.
// Paths: /p/..., /scfreight/wallet/..., /scfreight/pinganpay/...
// SMS codes: check type "payPwd" (the pay password), "pay:<walletId>" (confirming a payment).
// Test hooks: setPayPassword, balance, bankBalance, bindCard.
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletApi implements BackendServer.Endpoint {

    static final int BILL_PAGE_SIZE = 10;
    static final String PAY_PWD_CODE = "payPwd";

    public static void register() {
        WalletApi api = new WalletApi();
        BackendServer.route("/p/", api);
        BackendServer.route("/scfreight/wallet", api);
        BackendServer.route("/scfreight/pinganpay/", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        String path = r.path();
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        switch (path) {
            case "/p/wallet/getAccoutNum": accountNum(r); break;
            case "/p/wallet/myWallet": bills(r); break;
            case "/p/wallet/myWallet/bindCardInit": bindCardInit(r); break;
            case "/p/wallet/myWallet/bindCard": bindCard(r); break;
            case "/p/payPwd/findPwd": findPwd(r); break;
            case "/p/payPwd/checkCode": payPwdCode(r); break;
            case "/p/payPwd/setPwd": setPwd(r, false); break;
            case "/p/payPwd/reSetPwd": setPwd(r, true); break;
            case "/p/pinganpay/payAction": payAction(r); break;
            case "/p/pinganpay/cashSweep": cashSweep(r); break;
            case "/p/pinganpay/getBindCards": bindCards(r); break;
            case "/p/pinganpay/api/createWallet": createWallet(r); break;
            case "/p/pinganpay/api/getMsg": getMsg(r); break;
            case "/p/pinganpay/api/confirmPay": confirmPay(r); break;
            case "/p/pinganpay/autoJump":
            case "/scfreight/pinganpay/autoJump": bankPayPage(r); break;
            case "/p/pinganpay/autoJump/confirm": bankPayConfirm(r); break;
            case "/p/pinganpay/autoJumpBindCard": bankBindPage(r); break;
            case "/p/pinganpay/autoJumpBindCard/submit": bankBindSubmit(r); break;
            case "/p/pinganpay/autoJumpBindCard/result": bankBindResult(r); break;
            case "/scfreight/wallet/payReturn/checkOneBackThirty": oneBackThirty(r); break;
            case "/scfreight/wallet/myWallet/findUserAccount": findUserAccount(r); break;
            case "/scfreight/wallet/myWallet/resetpw": resetPw(r); break;
            case "/scfreight/wallet/checkCode": legacyCheckCode(r); break;
            case "/scfreight/wallet/showAct": voucherPage(r); break;
            case "/scfreight/wallet/downloadPdf": voucherPdf(r); break;
            default:
                r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    // ----- balances and bills -----

    /** Both accounts: in_ the income account (merchant), out_ the payment account (general). */
    private void accountNum(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> in = Wallets.account(r.store(), user.id, Wallets.MERCHANT);
        Map<String, Object> out = Wallets.account(r.store(), user.id, Wallets.GENERAL);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("in_totalBalance", Wallets.balance(in).doubleValue());
        content.put("in_totalTranOutAmount", Wallets.available(in).doubleValue());
        content.put("out_totalBalance", Wallets.balance(out).doubleValue());
        content.put("out_totalTranOutAmount", Wallets.available(out).doubleValue());
        r.ok(null, content);
    }

    /** One page of the user's bills of one kind in one account, newest first (BillDto). */
    private void bills(Request r) throws Exception {
        Store.User user = r.user();
        String settleType = r.text("settleType");
        String accountType = r.text("accountType");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> bill : r.store().bills.values()) {
            if (String.valueOf(user.id).equals(Wallets.str(bill.get("userId")))
                    && settleType.equals(bill.get("settleType")) && accountType.equals(bill.get("accountType"))) {
                mine.add(bill);
            }
        }
        FreightRecords.newestFirst(mine);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> bill : FreightRecords.page(mine, FreightRecords.intParam(r, "pageNo", 1), BILL_PAGE_SIZE)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", bill.get("id"));
            row.put("gmtPayment", bill.get("gmtPayment"));
            row.put("body", bill.get("body") + "  " + ("income".equals(settleType) || "recharge".equals(settleType) ? "+" : "-")
                    + Wallets.yuan(Wallets.money(bill.get("amount"))) + "元");
            row.put("feeItem", bill.get("feeItem"));
            row.put("paymentStatus", bill.get("paymentStatus"));
            row.put("amount", bill.get("amount"));
            row.put("settleType", bill.get("settleType"));
            row.put("accountType", bill.get("accountType"));
            row.put("walletId", bill.get("walletId"));
            rows.add(row);
        }
        r.ok(null, rows);
    }

    // ----- withdrawal cards (bound in the app) -----

    /** The card money out of the account goes to: content.userBankData, null when none is bound. */
    private void bindCardInit(Request r) throws Exception {
        Store.User user = r.user();
        String accountType = r.param("accountType") == null ? Wallets.MERCHANT : r.text("accountType");
        Wallets.account(r.store(), user.id, accountType);
        Map<String, Object> card = Wallets.withdrawCard(r.store(), user.id, accountType);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("accountType", accountType);
        content.put("userBankData", card == null ? null : cardView(card));
        r.ok(null, content);
    }

    /** Binds the withdrawal card of an account: holder name, card number and bank name as typed. */
    private void bindCard(Request r) throws Exception {
        Store.User user = r.user();
        String accountType = r.param("accountType") == null ? Wallets.MERCHANT : r.text("accountType");
        Wallets.account(r.store(), user.id, accountType);
        String accName = r.text("accName");
        String accNo = r.text("accNo").replace(" ", "");
        String bankName = r.text("bankName");
        if (accName.isEmpty()) {
            throw new ApiException("持卡人姓名不能为空！");
        }
        if (accNo.isEmpty()) {
            throw new ApiException("银行卡号不能为空！");
        }
        if (bankName.isEmpty()) {
            throw new ApiException("开户银行不能为空！");
        }
        String[] bank = null;
        for (String[] b : Wallets.BANKS) {
            if (b[1].equals(bankName) || b[1].endsWith(bankName) || b[1].equals("中国" + bankName)
                    || b[2].equalsIgnoreCase(bankName)) {
                bank = b;
            }
        }
        if (bank == null) {
            throw new ApiException("暂不支持该银行");
        }
        Map<String, Object> card = Wallets.bind(r.store(), user, "withdraw", accountType, accNo, accName, bank, null);
        r.ok("绑定成功：" + Wallets.cardName(card), cardView(card));
    }

    private static Map<String, Object> cardView(Map<String, Object> card) {
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("openId", card.get("id"));
        view.put("accNo", card.get("accNo"));
        view.put("accName", card.get("accName"));
        view.put("bankName", card.get("bankName"));
        view.put("bankCode", card.get("bankCode"));
        view.put("plantBankId", card.get("plantBankId"));
        view.put("bindTime", card.get("bindTime"));
        return view;
    }

    // ----- pay password -----

    private void findPwd(Request r) throws Exception {
        Store.User user = r.user();
        r.ok(null, r.store().payPasswords.get(user.id) != null);
    }

    /** Sends an SMS code for setting the pay password to the user's mobile. */
    private void payPwdCode(Request r) throws Exception {
        Store.User user = r.user();
        sendPayPwdCode(r.store(), user);
        r.ok("验证码已发送至手机尾号" + Wallets.tail(user.mobile) + "，请注意查收", null);
    }

    private static void sendPayPwdCode(Store store, Store.User user) {
        if (user.mobile == null || user.mobile.isEmpty()) {
            throw new ApiException("请先绑定手机号");
        }
        store.sendSmsCode(user.mobile, PAY_PWD_CODE);
    }

    /** Sets the pay password (six digits, sent plain) after the SMS code; a first one only by setPwd. */
    private void setPwd(Request r, boolean reset) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        if (!reset && store.payPasswords.get(user.id) != null) {
            throw new ApiException("您已设置过支付密码，如需修改请重置支付密码");
        }
        String pwd = r.text("pwd");
        checkPayPwdFormat(pwd);
        if (!store.useSmsCode(user.mobile, PAY_PWD_CODE, r.param("checkCode"))) {
            throw new ApiException("验证码错误或已过期");
        }
        store.payPasswords.put(user.id, pwd);
        r.ok(reset ? "支付密码重置成功" : "支付密码设置成功", null);
    }

    private static void checkPayPwdFormat(String pwd) {
        if (pwd.isEmpty()) {
            throw new ApiException("密码不能为空！");
        }
        if (!pwd.matches("\\d{6}")) {
            throw new ApiException("支付密码只能为6位数字！");
        }
    }

    /** Checks the RSA-encrypted pay password the app sent. */
    private static void checkPayPwd(Store store, Store.User user, String encrypted) {
        String pwd = store.payPasswords.get(user.id);
        if (pwd == null) {
            throw new ApiException("您尚未设置支付密码，请前往设置!");
        }
        String given = BackendServer.rsa().decrypt(encrypted);
        if (given == null) {
            throw new ApiException("支付密码解密失败，请重试");
        }
        if (!pwd.equals(given)) {
            throw new ApiException("支付密码错误");
        }
    }

    // ----- payments -----

    /**
     * Makes ready a payment, or does it where the app asks nothing more: with walletId the
     * record itself; else by feeItem a top-up (inaccount), a sweep (cashsweep), the record of an
     * order or a scanned code (prefee, face, bona, ...), or a withdrawal (outaccount), which is
     * done at once. content: walletData, payReturnWalletData (none here).
     */
    private void payAction(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String walletId = r.text("walletId");
        String feeItem = Wallets.feeItem(r.param("feeItem"));
        Map<String, Object> w;
        String message = null;
        if (!walletId.isEmpty()) {
            w = Wallets.unpaidWallet(store, user, walletId);
        } else if (feeItem == null) {
            throw new ApiException("费项错误");
        } else if (feeItem.equals("inaccount")) {
            BigDecimal amount = Wallets.amountParam(r.text("payMoney"));
            w = Wallets.newWallet(store, user, feeItem, amount);
            w.put("accountType", Wallets.GENERAL);
            w.put("subject", "充值");
            w.put("body", "充值 " + Wallets.yuan(amount) + "元至支付钱包");
        } else if (feeItem.equals("cashsweep")) {
            BigDecimal amount = Wallets.amountParam(r.text("payMoney"));
            if (Wallets.available(Wallets.account(store, user.id, Wallets.GENERAL)).compareTo(amount) < 0) {
                throw new ApiException("账户余额不足");
            }
            w = Wallets.newWallet(store, user, feeItem, amount);
            w.put("accountType", Wallets.GENERAL);
            w.put("subject", "划款");
            w.put("body", "划款 " + Wallets.yuan(amount) + "元，支付钱包转入收入钱包");
        } else if (feeItem.equals("outaccount")) {
            String accountType = r.param("accountType") == null ? Wallets.MERCHANT : r.text("accountType");
            BigDecimal amount = Wallets.amountParam(r.text("payMoney"));
            Map<String, Object> card = Wallets.withdrawCard(store, user.id, accountType);
            if (card == null) {
                throw new ApiException("请先绑定提现银行卡");
            }
            if (Wallets.available(Wallets.account(store, user.id, accountType)).compareTo(amount) < 0) {
                throw new ApiException("提现金额不能大于可用余额");
            }
            w = Wallets.newWallet(store, user, feeItem, amount);
            w.put("accountType", accountType);
            w.put("cardId", card.get("id"));
            w.put("subject", "提现");
            w.put("body", "提现 " + Wallets.yuan(amount) + "元至" + Wallets.cardName(card));
            Wallets.settle(store, w, accountType, null, "withdraw");
            message = "提现成功，资金已转入" + Wallets.cardName(card);
        } else if (feeItem.equals("selfTranslate")) {
            throw new ApiException("请通过转出功能操作");
        } else {
            w = orderWallet(store, user, feeItem, r.text("orderId"), r.text("payMoney"));
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("walletData", Wallets.view(w));
        content.put("payReturnWalletData", null);
        r.ok(message, content);
    }

    /**
     * The unpaid record an order payment or a scanned code names: orderId is the record's id
     * for a scanned code (face), else its orderPayId (a task) or its orderId; the amount, when
     * given, must be the record's.
     */
    private static Map<String, Object> orderWallet(Store store, Store.User user, String feeItem, String orderId,
                                                   String payMoney) {
        if (orderId.isEmpty()) {
            throw new ApiException("订单不存在");
        }
        Map<String, Object> found = null;
        if ("face".equals(feeItem)) {
            // a scanned code names the record itself; one issued without a payer is paid by whoever scans it
            Map<String, Object> w = store.wallets.get(orderId);
            String buyerId = w == null ? null : Wallets.str(w.get("buyerId"));
            if (w != null && !Wallets.paid(w) && (buyerId == null || buyerId.isEmpty() || buyerId.equals(String.valueOf(user.id)))) {
                w.put("buyerId", String.valueOf(user.id));
                found = w;
            }
        } else {
            for (Map<String, Object> w : store.wallets.values()) {
                if (!Wallets.paid(w) && String.valueOf(user.id).equals(Wallets.str(w.get("buyerId")))
                        && feeItem.equals(Wallets.feeItem(w.get("feeItem")))
                        && (orderId.equals(Wallets.str(w.get("orderPayId"))) || orderId.equals(Wallets.str(w.get("orderId"))))) {
                    found = w;
                }
            }
        }
        if (found == null) {
            throw new ApiException("未找到待支付的订单");
        }
        if (!payMoney.isEmpty()) {
            BigDecimal amount;
            try {
                amount = Wallets.money(payMoney);
            } catch (NumberFormatException e) {
                throw new ApiException("金额格式不正确");
            }
            if (amount.signum() > 0 && amount.compareTo(Wallets.money(found.get("totalFee"))) != 0) {
                throw new ApiException("支付金额与订单金额不符");
            }
        }
        return found;
    }

    /** Sweeps a cashsweep record from the payment account to the income account, after the pay password. */
    private void cashSweep(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> w = Wallets.unpaidWallet(store, user, r.text("walletId"));
        if (!"cashsweep".equals(Wallets.feeItem(w.get("feeItem")))) {
            throw new ApiException("支付单类型错误");
        }
        checkPayPwd(store, user, r.param("pwd"));
        Wallets.settle(store, w, Wallets.GENERAL, null, "walletpay");
        r.ok("划款成功", Wallets.view(w));
    }

    /** The user's cards that pay and top up (ScfUserPinganBankData). */
    private void bindCards(Request r) throws Exception {
        Store.User user = r.user();
        String walletId = r.text("walletId");
        if (!walletId.isEmpty() && !walletId.equals("0")) {
            Wallets.ownWallet(r.store(), user, walletId);
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> card : Wallets.cards(r.store(), user.id, "pay", null)) {
            Map<String, Object> payCard = new LinkedHashMap<String, Object>();
            payCard.put("plantBankName", card.get("bankName"));
            payCard.put("plantBankId", card.get("plantBankId"));
            payCard.put("accNo", Wallets.tail(Wallets.str(card.get("accNo"))));
            payCard.put("openId", card.get("id"));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("openId", card.get("id"));
            item.put("bankCode", card.get("bankCode"));
            item.put("payCardData", payCard);
            list.add(item);
        }
        r.ok(null, list);
    }

    /**
     * A transfer out of the income account to the user's own withdrawal card (转出, 同名互转):
     * buyerId and sellerId are the user, feeItem and buyerRole come as descriptions. It is
     * confirmed by an SMS code (getMsg, confirmPay).
     */
    private void createWallet(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String buyerId = r.text("buyerId");
        if (!buyerId.isEmpty() && !buyerId.equals(String.valueOf(user.id))) {
            throw new ApiException("付款人信息错误");
        }
        String feeItem = Wallets.feeItem(r.param("feeItem"));
        if (!"selfTranslate".equals(feeItem)) {
            throw new ApiException("费项错误");
        }
        String sellerId = r.text("sellerId");
        if (!sellerId.isEmpty() && !sellerId.equals(String.valueOf(user.id))) {
            throw new ApiException("转出只能转入本人的银行卡");
        }
        BigDecimal amount = Wallets.amountParam(r.text("totalFee"));
        Map<String, Object> card = Wallets.withdrawCard(store, user.id, Wallets.MERCHANT);
        if (card == null) {
            throw new ApiException("请先绑定银行卡");
        }
        if (Wallets.available(Wallets.account(store, user.id, Wallets.MERCHANT)).compareTo(amount) < 0) {
            throw new ApiException("转出金额不能大于可用余额");
        }
        Map<String, Object> w = Wallets.newWallet(store, user, feeItem, amount);
        w.put("buyerRole", r.param("buyerRole"));
        w.put("accountType", Wallets.MERCHANT);
        w.put("cardId", card.get("id"));
        w.put("subject", "同名互转");
        w.put("body", "转出 " + Wallets.yuan(amount) + "元至" + Wallets.cardName(card));
        r.ok(null, Wallets.view(w));
    }

    /**
     * Sends the SMS code that confirms a payment: to the mobile the card was bound with when it
     * is paid by card (openId), else to the user's. content.serialNo names this code.
     */
    private void getMsg(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> w = Wallets.unpaidWallet(store, user, r.text("walletId"));
        String mobile = user.mobile;
        if (!r.text("openId").isEmpty()) {
            mobile = Wallets.str(payCard(store, user, r.text("openId")).get("mobile"));
        }
        if (mobile == null || mobile.isEmpty()) {
            throw new ApiException("请先绑定手机号");
        }
        String serialNo = store.token(8);
        w.put("serialNo", serialNo);
        w.put("smsMobile", mobile);
        store.sendSmsCode(mobile, "pay:" + w.get("id"));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("serialNo", serialNo);
        r.ok("验证码已发送至手机尾号" + Wallets.tail(mobile) + "，请注意查收", content);
    }

    private static Map<String, Object> payCard(Store store, Store.User user, String openId) {
        Map<String, Object> card = store.cards.get(openId);
        if (card == null || !String.valueOf(user.id).equals(Wallets.str(card.get("userId"))) || !"pay".equals(card.get("use"))) {
            throw new ApiException("银行卡不存在，请重新选择");
        }
        return card;
    }

    /**
     * Confirms a payment: payMode walletpay pays from the payment account after the pay
     * password; otherwise the SMS code of getMsg confirms a transfer out (from the income
     * account) or a payment by the bound card openId (fastpay).
     */
    private void confirmPay(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> w = Wallets.unpaidWallet(store, user, r.text("walletId"));
        String feeItem = Wallets.feeItem(w.get("feeItem"));
        if ("walletpay".equals(r.text("payMode"))) {
            if ("inaccount".equals(feeItem)) {
                throw new ApiException("充值请选择银行卡支付");
            }
            checkPayPwd(store, user, r.param("pwd"));
            Wallets.settle(store, w, Wallets.GENERAL, null, "walletpay");
            r.ok("支付成功", Wallets.view(w));
            return;
        }
        String serialNo = r.text("serialNo");
        if (w.get("serialNo") == null || !serialNo.equals(w.get("serialNo"))) {
            throw new ApiException("请先获取验证码");
        }
        if (!store.useSmsCode(Wallets.str(w.get("smsMobile")), "pay:" + w.get("id"), r.param("messageCode"))) {
            throw new ApiException("验证码错误或已过期");
        }
        w.remove("serialNo");
        if ("selfTranslate".equals(feeItem)) {
            Wallets.settle(store, w, Wallets.MERCHANT, null, "selfTranslate");
            r.ok("转出成功，资金已转入" + Wallets.cardName(store.cards.get(Wallets.str(w.get("cardId")))), Wallets.view(w));
            return;
        }
        if (r.text("openId").isEmpty()) {
            throw new ApiException("请选择银行卡");
        }
        Map<String, Object> card = payCard(store, user, r.text("openId"));
        Wallets.settle(store, w, null, card, "fastpay");
        r.ok("支付成功", Wallets.view(w));
    }

    // ----- the bank's pages (outside the app; shown in its web views) -----

    /** The user of a page: the Authorization header the web view sends, or a sessionId field. */
    private static Store.User pageUser(Request r) {
        return r.store().userOfSession(r.sessionId());
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + FreightRecords.html(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}label{display:block;margin:10px 0 4px}"
                + "input,select{width:100%;padding:8px;box-sizing:border-box}"
                + "button{margin-top:16px;width:100%;padding:10px;background:#f60;color:#fff;border:0}"
                + ".err{color:#c00}</style></head><body><h3>" + FreightRecords.html(title) + "</h3>"
                + body + "</body></html>";
    }

    private static String hidden(String name, Object value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + FreightRecords.html(value) + "\">";
    }

    private static String bankOptions(String selected) {
        StringBuilder sb = new StringBuilder("<select name=\"plantBankId\">");
        for (String[] bank : Wallets.BANKS) {
            sb.append("<option value=\"").append(bank[2]).append("\"")
                    .append(bank[2].equals(selected) ? " selected" : "").append(">")
                    .append(bank[1]).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /**
     * The bank's payment page for a wallet record (/p/pinganpay/autoJump/?type=&walletId=
     * &plantBankId=&feeItem=): the card number and holder at the chosen bank; its form posts
     * back to the confirm step.
     */
    private void bankPayPage(Request r) throws Exception {
        Store.User user = pageUser(r);
        if (user == null) {
            r.html(200, page("示例支付", "<p class=\"err\">登录已超时，请返回重新进入</p>"));
            return;
        }
        Map<String, Object> w;
        try {
            w = Wallets.unpaidWallet(r.store(), user, r.text("walletId"));
        } catch (ApiException e) {
            r.html(200, page("示例支付", "<p class=\"err\">" + FreightRecords.html(e.getMessage()) + "</p>"));
            return;
        }
        bankPayForm(r, user, w, r.text("plantBankId"), null);
    }

    private void bankPayForm(Request r, Store.User user, Map<String, Object> w, String plantBankId, String error)
            throws Exception {
        Map<String, Object> view = Wallets.view(w);
        String[] bank = Wallets.bank(plantBankId);
        StringBuilder body = new StringBuilder();
        if (error != null) {
            body.append("<p class=\"err\">").append(FreightRecords.html(error)).append("</p>");
        }
        body.append("<p>订单号：").append(FreightRecords.html(view.get("paymentNo"))).append("</p>")
                .append("<p>订单内容：").append(FreightRecords.html(view.get("body"))).append("</p>")
                .append("<p>支付金额：").append(Wallets.yuan(Wallets.money(view.get("totalFee")))).append("元</p>")
                .append("<form method=\"post\" action=\"/p/pinganpay/autoJump/confirm\">")
                .append(hidden("walletId", w.get("id")))
                .append(hidden("sessionId", r.sessionId()))
                .append("<label>付款银行</label>").append(bankOptions(bank == null ? "" : bank[2]))
                .append("<label>银行卡号</label><input name=\"accNo\" inputmode=\"numeric\">")
                .append("<label>持卡人姓名</label><input name=\"accName\">")
                .append("<button type=\"submit\">确认支付</button></form>");
        r.html(200, page("示例支付", body.toString()));
    }

    /** The bank's payment page posted: the card at that bank pays the record. */
    private void bankPayConfirm(Request r) throws Exception {
        Store.User user = pageUser(r);
        if (user == null) {
            r.html(200, page("示例支付", "<p class=\"err\">登录已超时，请返回重新进入</p>"));
            return;
        }
        Store store = r.store();
        Map<String, Object> w;
        try {
            w = Wallets.unpaidWallet(store, user, r.text("walletId"));
        } catch (ApiException e) {
            r.html(200, page("示例支付", "<p class=\"err\">" + FreightRecords.html(e.getMessage()) + "</p>"));
            return;
        }
        try {
            String accNo = r.text("accNo").replace(" ", "");
            Map<String, Object> ledger = store.bankCards.get(accNo);
            String[] bank = Wallets.bank(r.text("plantBankId"));
            if (ledger == null || bank == null || !bank[0].equals(ledger.get("bankCode"))) {
                throw new ApiException("银行卡号有误，请核对后重新输入");
            }
            if (!r.text("accName").equals(ledger.get("holder"))) {
                throw new ApiException("持卡人姓名与银行卡不符");
            }
            // the card as the bills name it; it need not be bound
            Map<String, Object> card = new LinkedHashMap<String, Object>();
            card.put("accNo", accNo);
            card.put("bankName", bank[1]);
            Wallets.settle(store, w, null, card, "bankpay");
        } catch (ApiException e) {
            bankPayForm(r, user, w, r.text("plantBankId"), e.getMessage());
            return;
        }
        Map<String, Object> view = Wallets.view(w);
        r.html(200, page("支付成功", "<p>已支付 " + Wallets.yuan(Wallets.money(view.get("totalFee"))) + "元</p>"
                + "<p>" + FreightRecords.html(view.get("body")) + "</p><p>请返回应用查看。</p>"));
    }

    /** The bank's page that binds a card for paying and topping up (绑定充值卡). */
    private void bankBindPage(Request r) throws Exception {
        Store.User user = pageUser(r);
        if (user == null) {
            r.html(200, page("绑定充值卡", "<p class=\"err\">登录已超时，请返回重新进入</p>"));
            return;
        }
        bankBindForm(r, user, null);
    }

    private void bankBindForm(Request r, Store.User user, String error) throws Exception {
        StringBuilder body = new StringBuilder();
        if (error != null) {
            body.append("<p class=\"err\">").append(FreightRecords.html(error)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"/p/pinganpay/autoJumpBindCard/submit\">")
                .append(hidden("sessionId", r.sessionId()))
                .append("<label>开户银行</label>").append(bankOptions(r.text("plantBankId")))
                .append("<label>银行卡号</label><input name=\"accNo\" inputmode=\"numeric\" value=\"")
                .append(FreightRecords.html(r.text("accNo"))).append("\">")
                .append("<label>持卡人姓名</label><input name=\"accName\" value=\"")
                .append(FreightRecords.html(r.param("accName") != null ? r.text("accName") : user.trueName)).append("\">")
                .append("<label>银行预留手机号</label><input name=\"mobile\" inputmode=\"numeric\" value=\"")
                .append(FreightRecords.html(r.param("mobile") != null ? r.text("mobile") : user.mobile)).append("\">")
                .append("<button type=\"submit\">确认绑定</button></form>");
        r.html(200, page("绑定充值卡", body.toString()));
    }

    /** The binding page posted: binds the card and goes on to the result page (its URL has "result?"). */
    private void bankBindSubmit(Request r) throws Exception {
        Store.User user = pageUser(r);
        if (user == null) {
            r.html(200, page("绑定充值卡", "<p class=\"err\">登录已超时，请返回重新进入</p>"));
            return;
        }
        Map<String, Object> card;
        try {
            String[] bank = Wallets.bank(r.text("plantBankId"));
            if (bank == null) {
                throw new ApiException("请选择开户银行");
            }
            if (r.text("accNo").isEmpty()) {
                throw new ApiException("银行卡号不能为空！");
            }
            if (r.text("accName").isEmpty()) {
                throw new ApiException("持卡人姓名不能为空！");
            }
            card = Wallets.bind(r.store(), user, "pay", Wallets.GENERAL, r.text("accNo"), r.text("accName"), bank,
                    r.text("mobile"));
        } catch (ApiException e) {
            bankBindForm(r, user, e.getMessage());
            return;
        }
        String location = "/p/pinganpay/autoJumpBindCard/result?openId=" + card.get("id") + "&sessionId=" + r.sessionId();
        r.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head><body>"
                + "<a href=\"" + location + "\">绑定成功，查看结果</a></body></html>");
    }

    private void bankBindResult(Request r) throws Exception {
        Store.User user = pageUser(r);
        Map<String, Object> card = r.store().cards.get(r.text("openId"));
        if (user == null || card == null || !String.valueOf(user.id).equals(Wallets.str(card.get("userId")))) {
            r.html(200, page("绑定结果", "<p class=\"err\">未找到该银行卡</p>"));
            return;
        }
        r.html(200, page("绑定成功", "<p>已绑定 " + FreightRecords.html(Wallets.cardName(card)) + "</p>"
                + "<p><a href=\"scf://finishActivity\">完成</a></p>"
                + "<p><a href=\"scf://goToBindCardActivityNoParam\">继续绑卡</a></p>"));
    }

    // ----- the old-style screens (session as the sessionId parameter) -----

    /**
     * The 1-yuan-returns-30 promotion for this user: ended outside its time or when off; joined
     * when the user already topped up at least its amount in its time; else canjoin.
     */
    private void oneBackThirty(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        Map<String, Object> activity = store.payReturnActivities.isEmpty() ? null : store.payReturnActivities.get(0);
        String now = Wallets.time(System.currentTimeMillis());
        if (activity == null || !"yes".equals(activity.get("status"))
                || now.compareTo(Wallets.str(activity.get("startTime"))) < 0
                || now.compareTo(Wallets.str(activity.get("endTime"))) > 0) {
            content.put("userAttenActivityStausCode", "ended");
            content.put("activity", null);
            r.ok(null, content);
            return;
        }
        boolean joined = false;
        for (Map<String, Object> w : store.wallets.values()) {
            if (String.valueOf(user.id).equals(Wallets.str(w.get("buyerId"))) && Wallets.paid(w)
                    && "inaccount".equals(Wallets.feeItem(w.get("feeItem")))
                    && Wallets.money(w.get("totalFee")).compareTo(Wallets.money(activity.get("inFee"))) >= 0
                    && w.get("gmtPayment") != null
                    && Wallets.str(w.get("gmtPayment")).compareTo(Wallets.str(activity.get("startTime"))) >= 0) {
                joined = true;
            }
        }
        content.put("userAttenActivityStausCode", joined ? "joined" : "canjoin");
        content.put("activity", new LinkedHashMap<String, Object>(activity));
        r.ok(null, content);
    }

    /** Users whose login name contains the text, with their income account (ScfAccountData). */
    private void findUserAccount(Request r) throws Exception {
        r.user();
        String text = r.text("loginName");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (!text.isEmpty()) {
            for (Store.User u : r.store().users.values()) {
                if (u.loginName != null && u.loginName.contains(text) && list.size() < 10) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("accounter", u.trueName != null && !u.trueName.isEmpty() ? u.trueName : u.nickName);
                    item.put("accountNo", Wallets.account(r.store(), u.id, Wallets.MERCHANT).get("accountNo"));
                    list.add(item);
                }
            }
        }
        r.ok(null, list);
    }

    /** The old screen's SMS code for resetting the pay password: the mobile must be the user's. */
    private void legacyCheckCode(Request r) throws Exception {
        Store.User user = r.user();
        String mobile = r.text("mobile");
        if (mobile.isEmpty()) {
            throw new ApiException("手机号不能为空！");
        }
        if (!mobile.equals(user.mobile)) {
            throw new ApiException("手机号与账号绑定的手机号不一致");
        }
        sendPayPwdCode(r.store(), user);
        r.ok("验证码已发送，请注意查收", null);
    }

    /** The old screens' pay password: type 2 sets the first one, type 1 resets it with the SMS code. */
    private void resetPw(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String type = r.text("type");
        String pwd = r.text("paypwd");
        checkPayPwdFormat(pwd);
        if (!pwd.equals(r.text("repaypwd"))) {
            throw new ApiException("两次输入密码不一致，请重新输入！");
        }
        if ("2".equals(type)) {
            if (store.payPasswords.get(user.id) != null) {
                throw new ApiException("您已设置过支付密码");
            }
        } else if ("1".equals(type)) {
            if (!r.text("mobile").equals(user.mobile)) {
                throw new ApiException("手机号与账号绑定的手机号不一致");
            }
            if (!store.useSmsCode(user.mobile, PAY_PWD_CODE, r.param("code"))) {
                throw new ApiException("验证码错误或已过期");
            }
        } else {
            throw new ApiException("参数错误");
        }
        store.payPasswords.put(user.id, pwd);
        r.ok("2".equals(type) ? "支付密码设置成功" : "支付密码重置成功", null);
    }

    // ----- accounting vouchers -----

    /** A bill of the user's, by id (and its settleType when given). */
    private static Map<String, Object> ownBill(Request r, Store.User user) {
        Map<String, Object> bill = r.store().bills.get(r.text("id"));
        if (bill == null || !String.valueOf(user.id).equals(Wallets.str(bill.get("userId")))
                || (!r.text("settleType").isEmpty() && !r.text("settleType").equals(bill.get("settleType")))) {
            return null;
        }
        return bill;
    }

    private static List<String[]> voucherRows(Store store, Store.User user, Map<String, Object> bill) {
        Map<String, Object> w = store.wallets.get(Wallets.str(bill.get("walletId")));
        Map<String, Object> account = Wallets.account(store, user.id, Wallets.str(bill.get("accountType")));
        String[][] settleTypes = {{"withdraw", "提现"}, {"income", "收入"}, {"recharge", "充值"}, {"output", "支出"}};
        String settle = Wallets.str(bill.get("settleType"));
        for (String[] s : settleTypes) {
            if (s[0].equals(settle)) {
                settle = s[1];
            }
        }
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[]{"凭证编号", "PZ" + bill.get("id")});
        rows.add(new String[]{"记账时间", Wallets.str(bill.get("gmtPayment"))});
        rows.add(new String[]{"户名", user.trueName != null && !user.trueName.isEmpty() ? user.trueName : user.loginName});
        rows.add(new String[]{"账户", (Wallets.MERCHANT.equals(bill.get("accountType")) ? "收入钱包" : "支付钱包")
                + " " + account.get("accountNo")});
        rows.add(new String[]{"类型", settle + "（" + Wallets.feeName(Wallets.str(bill.get("feeItem"))) + "）"});
        rows.add(new String[]{"金额", Wallets.yuan(Wallets.money(bill.get("amount"))) + "元"});
        rows.add(new String[]{"摘要", Wallets.str(bill.get("body"))});
        if (w != null) {
            rows.add(new String[]{"支付流水号", Wallets.str(Wallets.view(w).get("paymentNo"))});
        }
        rows.add(new String[]{"状态", "交易成功"});
        return rows;
    }

    /** The voucher page of a bill (WalletProofActivity). */
    private void voucherPage(Request r) throws Exception {
        Store.User user = pageUser(r);
        Map<String, Object> bill = user == null ? null : ownBill(r, user);
        if (bill == null) {
            r.html(200, page("记账凭证", "<p class=\"err\">" + (user == null ? "登录已超时，请重新登录" : "未找到该记账凭证") + "</p>"));
            return;
        }
        StringBuilder body = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\">");
        for (String[] row : voucherRows(r.store(), user, bill)) {
            body.append("<tr><th align=\"left\">").append(FreightRecords.html(row[0])).append("</th><td>")
                    .append(FreightRecords.html(row[1])).append("</td></tr>");
        }
        body.append("</table>");
        r.html(200, page("记账凭证", body.toString()));
    }

    /** The voucher of a bill as a PDF (ProofDownloadActivity). */
    private void voucherPdf(Request r) throws Exception {
        Store.User user = pageUser(r);
        Map<String, Object> bill = user == null ? null : ownBill(r, user);
        if (bill == null) {
            r.html(404, "<html><body>404 Not Found</body></html>");
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (String[] row : voucherRows(r.store(), user, bill)) {
            lines.add(row[0] + "：" + row[1]);
        }
        r.file("application/pdf", Pdf.page("记账凭证", lines));
    }

    // ----- test hooks -----

    /** Sets the pay password of the user with this login name or mobile (the seed has none). */
    public static void setPayPassword(String loginName, String pwd) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            store.payPasswords.put(store.userByName(loginName).id, pwd);
        }
    }

    /** The balance of a user's account (merchant or general). */
    public static double balance(String loginName, String accountType) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            return Wallets.balance(Wallets.account(store, store.userByName(loginName).id, accountType)).doubleValue();
        }
    }

    /** The balance of a card at its bank (the bank's ledger). */
    public static double bankBalance(String accNo) {
        synchronized (BackendServer.LOCK) {
            return Wallets.money(BackendServer.store().bankCards.get(accNo).get("balance")).doubleValue();
        }
    }

    /** Binds a card of the bank's ledger to a user as the bank's page would (use: pay or withdraw). */
    public static String bindCard(String loginName, String use, String accountType, String accNo) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Map<String, Object> ledger = store.bankCards.get(accNo);
            return (String) Wallets.bind(store, store.userByName(loginName), use, accountType, accNo,
                    (String) ledger.get("holder"), null, null).get("id");
        }
    }
}
