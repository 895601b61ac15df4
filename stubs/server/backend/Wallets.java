// Stand-in for the app's backend (stubs/server): the wallet records that WalletApi and LegacyApi
// share (maps in Store keyed by their "id"), and the one place where money moves (settle).
//
// Records, as kept here:
//  account:  id (userId + ":" + accountType), userId, accountType (merchant: the income account,
//            general: the payment account), accountNo, balance, frozen.
//  wallet:   (a payment; TaskApi makes them for tasks) id, orderPayId, orderId, buyerId, sellerId,
//            feeItem (FeeItemCode name; a description is read too), totalFee, buyerRole,
//            status (unpaid, paid), paymentStatus (PayStatusCode name), paymentNo, body, subject,
//            accountType (the account it concerns), cardId (the bound card it goes to or comes
//            from), serialNo (of the last SMS code), payMode, createTime (ms), gmtPayment.
//  bill:     id, userId, accountType, settleType (withdraw, income, recharge, output), walletId,
//            feeItem, body, amount, paymentStatus, gmtPayment, createTime (ms).
//  card:     (a bank card bound to a user) id (openId), userId, use (pay: pays and tops up,
//            withdraw: receives money out of accountType), accountType, accNo, accName,
//            bankCode (BankCode2 name), bankName, plantBankId, mobile, bindTime.
//  bankCard: (the bank's own ledger, outside the platform) id (card number), bankCode, holder,
//            mobile, balance.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wallets {

    /** The fee items (FeeItemCode) and their descriptions. */
    static final String[][] FEE_ITEMS = {
            {"prefee", "预付款"}, {"inaccount", "充值"}, {"outaccount", "提现"}, {"face", "扫码支付"},
            {"bona", "诚约金"}, {"guarantee", "担保金"}, {"charges", "手续费"}, {"used", "使用费"},
            {"selfTranslate", "转出"}, {"cashsweep", "划款"}};

    /** The banks cards can be bound at (BankCode2): name, bank name, code. */
    static final String[][] BANKS = {
            {"icbc", "中国工商银行", "ICBC"}, {"abc", "中国农业银行", "ABC"}, {"boc", "中国银行", "BOC"},
            {"ccb", "中国建设银行", "CCB"}, {"comm", "交通银行", "COMM"}, {"cmb", "招商银行", "CMB"},
            {"spabank", "平安银行", "SPABANK"}};

    static final String MERCHANT = "merchant";
    static final String GENERAL = "general";
    /** The platform's own income account belongs to this user id. */
    static final long PLATFORM = 0;

    private Wallets() {
    }

    // ----- values -----

    static String str(Object value) {
        return value == null ? null : Request.asText(value);
    }

    static BigDecimal money(Object value) {
        if (value == null) {
            return BigDecimal.ZERO.setScale(2);
        }
        return new BigDecimal(Request.asText(value).trim()).setScale(2, RoundingMode.HALF_UP);
    }

    /** An amount the app sent: a positive number of yuan. */
    static BigDecimal amountParam(String text) {
        BigDecimal amount;
        try {
            amount = money(text);
        } catch (NumberFormatException e) {
            throw new ApiException("金额格式不正确");
        }
        if (amount.signum() <= 0) {
            throw new ApiException("填入金额需要大于0");
        }
        return amount;
    }

    static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String tail(String number) {
        return number == null ? "" : number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    /** The FeeItemCode name of a name or description; null if it is neither. */
    static String feeItem(Object value) {
        String text = value == null ? "" : String.valueOf(value).trim();
        for (String[] item : FEE_ITEMS) {
            if (item[0].equals(text) || item[1].equals(text)) {
                return item[0];
            }
        }
        return null;
    }

    static String feeName(String feeItem) {
        for (String[] item : FEE_ITEMS) {
            if (item[0].equals(feeItem)) {
                return item[1];
            }
        }
        return feeItem == null ? "" : feeItem;
    }

    /** A bank (BankCode2 row) by its name or code, "ICBC-D" (a debit card) included. */
    static String[] bank(String nameOrCode) {
        if (nameOrCode == null) {
            return null;
        }
        String key = nameOrCode.trim();
        if (key.endsWith("-D")) {
            key = key.substring(0, key.length() - 2);
        }
        for (String[] bank : BANKS) {
            if (bank[0].equalsIgnoreCase(key) || bank[2].equalsIgnoreCase(key)) {
                return bank;
            }
        }
        return null;
    }

    // ----- accounts -----

    /** The user's account of this type, opened with nothing in it when the user has none yet. */
    static Map<String, Object> account(Store store, long userId, String accountType) {
        if (!MERCHANT.equals(accountType) && !GENERAL.equals(accountType)) {
            throw new ApiException("账户类型错误");
        }
        String id = userId + ":" + accountType;
        Map<String, Object> account = store.accounts.get(id);
        if (account == null) {
            account = new LinkedHashMap<String, Object>();
            account.put("id", id);
            account.put("userId", userId);
            account.put("accountType", accountType);
            account.put("accountNo", String.format("6216%08d%s", userId, MERCHANT.equals(accountType) ? "02" : "01"));
            account.put("balance", 0.0);
            account.put("frozen", 0.0);
            store.accounts.put(id, account);
        }
        return account;
    }

    static BigDecimal balance(Map<String, Object> account) {
        return money(account.get("balance"));
    }

    /** What can be paid or moved out: the balance less what is frozen. */
    static BigDecimal available(Map<String, Object> account) {
        return balance(account).subtract(money(account.get("frozen")));
    }

    private static void add(Map<String, Object> record, String key, BigDecimal amount) {
        record.put(key, money(record.get(key)).add(amount).doubleValue());
    }

    // ----- wallet records -----

    static Map<String, Object> newWallet(Store store, Store.User buyer, String feeItem, BigDecimal amount) {
        Map<String, Object> w = new LinkedHashMap<String, Object>();
        String id;
        do {
            id = String.valueOf(store.nextId("wallet"));
        } while (store.wallets.containsKey(id));
        w.put("id", id);
        w.put("buyerId", String.valueOf(buyer.id));
        w.put("sellerId", String.valueOf(buyer.id));
        w.put("feeItem", feeItem);
        w.put("totalFee", amount.doubleValue());
        w.put("buyerRole", "cargo");
        w.put("status", "unpaid");
        w.put("createTime", System.currentTimeMillis());
        store.wallets.put(id, w);
        return w;
    }

    static boolean paid(Map<String, Object> w) {
        return "paid".equals(w.get("status")) || "TRADE_SUCCESS".equals(w.get("paymentStatus"));
    }

    /** A wallet record the user pays, or the failure the app shows. */
    static Map<String, Object> ownWallet(Store store, Store.User user, String walletId) {
        Map<String, Object> w = walletId == null ? null : store.wallets.get(walletId.trim());
        if (w == null || !String.valueOf(user.id).equals(str(w.get("buyerId")))) {
            throw new ApiException("支付单不存在");
        }
        return w;
    }

    static Map<String, Object> unpaidWallet(Store store, Store.User user, String walletId) {
        Map<String, Object> w = ownWallet(store, user, walletId);
        if (paid(w)) {
            throw new ApiException("该支付单已支付，请勿重复支付");
        }
        return w;
    }

    /** The record as the app reads it (ScfWalletData); fills in its number and text once. */
    static Map<String, Object> view(Map<String, Object> w) {
        String feeItem = feeItem(w.get("feeItem"));
        if (w.get("paymentNo") == null) {
            w.put("paymentNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + w.get("id"));
        }
        if (w.get("body") == null) {
            String order = w.get("orderId") != null ? "，运单" + w.get("orderId") : "";
            w.put("body", feeName(feeItem) + " " + yuan(money(w.get("totalFee"))) + "元" + order);
        }
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("id", str(w.get("id")));
        view.put("paymentNo", w.get("paymentNo"));
        view.put("body", w.get("body"));
        view.put("subject", w.get("subject") != null ? w.get("subject") : feeName(feeItem));
        view.put("totalFee", money(w.get("totalFee")).doubleValue());
        view.put("feeItem", feeItem);
        view.put("paymentStatus", w.get("paymentStatus") != null ? w.get("paymentStatus")
                : paid(w) ? "TRADE_SUCCESS" : "WAIT_PAY");
        view.put("orderPayId", str(w.get("orderPayId")));
        view.put("orderId", str(w.get("orderId")));
        view.put("gmtPayment", w.get("gmtPayment"));
        return view;
    }

    // ----- cards -----

    static List<Map<String, Object>> cards(Store store, long userId, String use, String accountType) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> card : store.cards.values()) {
            if (String.valueOf(userId).equals(str(card.get("userId"))) && use.equals(card.get("use"))
                    && (accountType == null || accountType.equals(card.get("accountType")))) {
                list.add(card);
            }
        }
        return list;
    }

    /** The card money out of this account goes to, or null. */
    static Map<String, Object> withdrawCard(Store store, long userId, String accountType) {
        List<Map<String, Object>> list = cards(store, userId, "withdraw", accountType);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Binds a card the bank knows: its holder and bank must be those given, the holder the user
     * (when the user's real name is known). A withdrawal card replaces the account's old one.
     */
    static Map<String, Object> bind(Store store, Store.User user, String use, String accountType, String accNo,
                                    String accName, String[] bank, String mobile) {
        Map<String, Object> ledger = store.bankCards.get(accNo.replace(" ", ""));
        if (ledger == null) {
            throw new ApiException("银行卡号有误，请核对后重新输入");
        }
        if (bank != null && !bank[0].equals(ledger.get("bankCode"))) {
            throw new ApiException("开户银行与卡号不符");
        }
        if (!accName.equals(ledger.get("holder"))) {
            throw new ApiException("持卡人姓名与银行卡不符");
        }
        if (user.trueName != null && !user.trueName.isEmpty() && !user.trueName.equals(accName)) {
            throw new ApiException("只能绑定本人的银行卡");
        }
        if (mobile != null && !mobile.equals(ledger.get("mobile"))) {
            throw new ApiException("手机号与银行预留手机号不符");
        }
        String accNumber = str(ledger.get("id"));
        for (Map<String, Object> card : new ArrayList<Map<String, Object>>(store.cards.values())) {
            if (String.valueOf(user.id).equals(str(card.get("userId"))) && use.equals(card.get("use"))) {
                if (accNumber.equals(card.get("accNo")) && "pay".equals(use)) {
                    throw new ApiException("该银行卡已绑定");
                }
                if ("withdraw".equals(use) && accountType.equals(card.get("accountType"))) {
                    store.cards.remove(str(card.get("id")));
                }
            }
        }
        String[] ledgerBank = bank(str(ledger.get("bankCode")));
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("id", store.token(8));
        card.put("userId", String.valueOf(user.id));
        card.put("use", use);
        card.put("accountType", accountType);
        card.put("accNo", accNumber);
        card.put("accName", accName);
        card.put("bankCode", ledgerBank[0]);
        card.put("bankName", ledgerBank[1]);
        card.put("plantBankId", ledgerBank[2]);
        card.put("mobile", ledger.get("mobile"));
        card.put("bindTime", time(System.currentTimeMillis()));
        store.cards.put(str(card.get("id")), card);
        BackendServer.log("绑卡 用户" + user.id + " " + use + " " + ledgerBank[1] + " 尾号" + tail(accNumber));
        return card;
    }

    static String cardName(Map<String, Object> card) {
        return card.get("bankName") + "(尾号" + tail(str(card.get("accNo"))) + ")";
    }

    // ----- money -----

    /**
     * Pays a wallet record. The money comes from the buyer's account fromAccount (merchant or
     * general) or, when fromCard is given, from that bound card at its bank; it goes where the
     * fee item says: a top-up to the buyer's payment account, a sweep to the buyer's income
     * account, a transfer out or withdrawal to the account's withdrawal card, any other payment
     * to the seller's income account (the platform's when there is no seller). Every check runs
     * before anything moves; the bills of both sides are written.
     */
    static void settle(Store store, Map<String, Object> w, String fromAccount, Map<String, Object> fromCard, String payMode) {
        if (paid(w)) {
            throw new ApiException("该支付单已支付，请勿重复支付");
        }
        String feeItem = feeItem(w.get("feeItem"));
        if (feeItem == null) {
            throw new ApiException("支付单费项错误");
        }
        BigDecimal amount = money(w.get("totalFee"));
        if (amount.signum() <= 0) {
            throw new ApiException("支付金额需要大于0");
        }
        long buyerId = Long.parseLong(str(w.get("buyerId")));
        String body = str(view(w).get("body"));

        // where it comes from
        Map<String, Object> source = null;
        Map<String, Object> sourceLedger = null;
        if (fromCard != null) {
            sourceLedger = store.bankCards.get(str(fromCard.get("accNo")));
            if (sourceLedger == null) {
                throw new ApiException("银行卡不可用");
            }
            if (money(sourceLedger.get("balance")).compareTo(amount) < 0) {
                throw new ApiException("银行卡余额不足");
            }
        } else {
            source = account(store, buyerId, fromAccount);
            if (available(source).compareTo(amount) < 0) {
                throw new ApiException("账户余额不足");
            }
        }

        // where it goes
        Map<String, Object> target = null;
        Map<String, Object> targetLedger = null;
        Map<String, Object> targetCard = null;
        long payee = buyerId;
        String targetSettle = "income";
        if ("inaccount".equals(feeItem)) {
            if (fromCard == null) {
                throw new ApiException("充值请选择银行卡支付");
            }
            target = account(store, buyerId, GENERAL);
            targetSettle = "recharge";
        } else if ("cashsweep".equals(feeItem)) {
            target = account(store, buyerId, MERCHANT);
        } else if ("selfTranslate".equals(feeItem) || "outaccount".equals(feeItem)) {
            String accountType = w.get("accountType") != null ? str(w.get("accountType")) : MERCHANT;
            targetCard = store.cards.get(str(w.get("cardId")));
            if (targetCard == null) {
                targetCard = withdrawCard(store, buyerId, accountType);
            }
            if (targetCard == null) {
                throw new ApiException("请先绑定银行卡");
            }
            targetLedger = store.bankCards.get(str(targetCard.get("accNo")));
            if (targetLedger == null) {
                throw new ApiException("银行卡不可用");
            }
        } else {
            String seller = str(w.get("sellerId"));
            payee = seller == null || seller.isEmpty() ? PLATFORM : Long.parseLong(seller);
            target = account(store, payee, MERCHANT);
        }

        // the move
        long now = System.currentTimeMillis();
        if (sourceLedger != null) {
            add(sourceLedger, "balance", amount.negate());
        } else {
            add(source, "balance", amount.negate());
        }
        if (targetLedger != null) {
            add(targetLedger, "balance", amount);
        } else {
            add(target, "balance", amount);
        }
        w.put("status", "paid");
        w.put("paymentStatus", "TRADE_SUCCESS");
        w.put("payMode", payMode);
        w.put("gmtPayment", time(now));
        if (targetCard != null) {
            w.put("cardId", targetCard.get("id"));
        }

        // the bills
        String sourceType = source != null ? str(source.get("accountType")) : GENERAL;
        if (targetLedger != null) {
            bill(store, buyerId, sourceType, MERCHANT.equals(sourceType) ? "withdraw" : "output", w, feeItem,
                    body, amount);
        } else if ("inaccount".equals(feeItem)) {
            bill(store, buyerId, GENERAL, targetSettle, w, feeItem, body + "，" + cardName(fromCard), amount);
        } else {
            String via = fromCard != null ? "（" + cardName(fromCard) + "支付）" : "";
            bill(store, buyerId, sourceType, "output", w, feeItem, body + via, amount);
            bill(store, payee, MERCHANT, "income", w, feeItem, body, amount);
        }
        BackendServer.log("支付 " + w.get("id") + " " + feeItem + " " + yuan(amount) + "元 用户" + buyerId
                + (fromCard != null ? " 银行卡尾号" + tail(str(fromCard.get("accNo"))) : " " + fromAccount + "账户")
                + " -> " + (targetLedger != null ? "银行卡尾号" + tail(str(targetCard.get("accNo")))
                : "用户" + payee + " " + target.get("accountType") + "账户"));
        // a paid freight ends its order (TaskApi's records)
        FreightRecords.sync(store);
    }

    private static void bill(Store store, long userId, String accountType, String settleType, Map<String, Object> w,
                             String feeItem, String body, BigDecimal amount) {
        Map<String, Object> bill = new LinkedHashMap<String, Object>();
        String id;
        do {
            id = String.valueOf(store.nextId("bill"));
        } while (store.bills.containsKey(id));
        long now = System.currentTimeMillis();
        bill.put("id", id);
        bill.put("userId", String.valueOf(userId));
        bill.put("accountType", accountType);
        bill.put("settleType", settleType);
        bill.put("walletId", str(w.get("id")));
        bill.put("feeItem", feeItem);
        bill.put("body", body);
        bill.put("amount", amount.doubleValue());
        bill.put("paymentStatus", "TRADE_SUCCESS");
        bill.put("gmtPayment", time(now));
        bill.put("createTime", now);
        store.bills.put(id, bill);
    }
}
