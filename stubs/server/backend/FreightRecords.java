// Stand-in for the app's backend (stubs/server): the cargo, order, task and wallet records that
// CargoApi and TaskApi share (maps in Store keyed by their "id"), their ids, an order's history
// and pushes, and the steps that follow the clock and the payments (sync).
//
// Records, as kept here:
//  cargo:  the ScfCargoDto keys as the app posts them, plus id (= cargoId), userId (owner, text),
//          subType (CargoSubType name), publishTime, createTime (ms), readers [{createTime,
//          userName, userPhone}].
//  order:  id, cargoId, shipId, shipName, masterName, masterPhone, shipOwnerId, cargoOwnerId,
//          tons, price, status (rushed, dropped, sended, entered, transporting, reported,
//          finished, canceled, expired), rushTime, endTime (rush valid until), sentTime,
//          createTime, cargo (what was sent: ScfCargoDto keys), opts [{optCode, optName,
//          optTime, linkName, linkUrl}], report {...}, files [], evaluations [], pdfKey.
//  task:   id (= orderPayId), orderId, itemName (ItemName), taskStatus (OrderTaskStatus),
//          fromUserRole (the side that acts), fromUserId, toUserId, appShow, itemContent,
//          payAmount, feeItem, taskType, expireTime (ms, 0 = none), createTime, done, doneTime,
//          result, walletId, waitWallet (shown once that wallet is paid), pushes [].
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FreightRecords {

    /** How long a ship's order taking (rush) stays open for the cargo owner to choose it. */
    static final long RUSH_VALID_MS = 2 * 60 * 60 * 1000L;
    /** How long a side has to confirm a waybill. */
    static final long CONFIRM_VALID_MS = 24 * 60 * 60 * 1000L;

    // constant orders of the app's enums, for the cargo list that sends ordinals (CargoDTO)
    static final List<String> FREIGHT_CODES = Arrays.asList(
            "edit", "published", "rushed", "sended", "entered", "loading", "transporting", "close");
    static final List<String> BIG_TYPES = Arrays.asList("bulk", "itemBulk", "container");
    static final List<String> CARGO_TYPES = Arrays.asList(
            "coal", "ore", "sand", "stone", "grain", "cement", "steel", "timber", "equipment", "bagged",
            "container20e", "container20f", "container40e", "container40f");

    /** Cargo statuses that may still be edited, rushed and listed (请船). */
    static final List<String> OPEN_CARGO = Arrays.asList("edit", "published", "rushed");
    /** Order statuses of an order that has ended. */
    static final List<String> ENDED_ORDER = Arrays.asList("finished", "canceled", "expired");

    // the Chinese descriptions of the app's enums, by the ScfCargoDto key that carries them
    private static final Map<String, Map<String, String>> LABELS = new LinkedHashMap<String, Map<String, String>>();

    static {
        labels("cargoBigType", "bulk", "大宗散货", "itemBulk", "件杂货", "container", "集装箱");
        labels("cargoType", "coal", "煤炭", "ore", "矿石", "sand", "黄沙", "stone", "石子", "grain", "粮食",
                "cement", "水泥", "steel", "钢材", "timber", "木材", "equipment", "设备", "bagged", "袋装货",
                "container20e", "20英尺吉箱", "container20f", "20英尺重箱", "container40e", "40英尺吉箱",
                "container40f", "40英尺重箱");
        labels("measure", "teu", "个", "ton", "吨", "stere", "方", "piece", "件");
        labels("yesNo", "no", "否", "yes", "是");
        labels("taxRate", "none", "不含税", "rate3", "3%", "rate6", "6%", "rate9", "9%");
        labels("payStyle", "cash", "现金", "transfer", "银行转账", "acceptance", "承兑汇票", "platform", "平台支付");
        labels("payPeriod", "onUnload", "卸货后结清", "days7", "卸货后7天", "days15", "卸货后15天", "days30", "卸货后30天");
        labels("fillFreight", "noFill", "不补亏舱费", "fill", "补足亏舱费");
        labels("tradeType", "domestic", "内贸", "foreign", "外贸");
        labels("goodsType", "ordinary", "普通货物", "dangerous", "危险品");
        labels("cargoMngType", "ordinary", "普通管理", "storage", "仓储", "pledge", "切结");
        labels("escort", "escort", "需要押运", "noEscort", "不需要押运");
        labels("standard", "ordinary", "普通", "moistureproof", "防潮防湿", "fragile", "易碎品");
        labels("subType", "plan", "订单", "simple", "简盘", "web", "网页发布");
        labels("orderStatus", "rushed", "船方已接单", "dropped", "未成交", "sended", "运单已发送，等待船方确认",
                "entered", "船方已确认，等待货方确认运单", "transporting", "运输中",
                "reported", "船方已申报运费，等待支付", "finished", "运单已完成", "canceled", "运单已取消",
                "expired", "运单已超时关闭");
    }

    private static void labels(String field, String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        LABELS.put(field, map);
    }

    private FreightRecords() {
    }

    /** The description of an enum name carried under field; the name itself if unknown, "" if null. */
    static String label(String field, Object name) {
        if (name == null) {
            return "";
        }
        Map<String, String> map = LABELS.get(field);
        String text = map == null ? null : map.get(String.valueOf(name));
        return text == null ? String.valueOf(name) : text;
    }

    // ----- values -----

    static String str(Object value) {
        return value == null ? null : Request.asText(value);
    }

    static String text(Object value) {
        return value == null ? "" : Request.asText(value).trim();
    }

    static long num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : (long) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as the pages show it: no ".0", at most two decimals. */
    static String amount(double value) {
        double rounded = Math.round(value * 100) / 100.0;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.valueOf(rounded);
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String userId(Store.User user) {
        return String.valueOf(user.id);
    }

    static boolean isTrue(Object value) {
        return Boolean.TRUE.equals(value);
    }

    /** A new record id of this kind, numeric text, not yet used in records. */
    static String newId(Store store, String kind, Map<String, ?> records) {
        String id;
        do {
            id = String.valueOf(store.nextId(kind));
        } while (records.containsKey(id));
        return id;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> record, String key) {
        Object value = record.get(key);
        if (!(value instanceof List)) {
            value = new ArrayList<Map<String, Object>>();
            record.put(key, value);
        }
        return (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** Records newest first (createTime, then numeric id). */
    static void newestFirst(List<Map<String, Object>> records) {
        Collections.sort(records, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int byTime = Long.compare(num(b.get("createTime")), num(a.get("createTime")));
                return byTime != 0 ? byTime : Long.compare(num(b.get("id")), num(a.get("id")));
            }
        });
    }

    /** One page of a list (pageNo from 1). */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        int from = Math.max(0, (pageNo - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** The number of pages (the lists' "total"). */
    static int pages(int count, int pageSize) {
        return (count + pageSize - 1) / pageSize;
    }

    static int intParam(Request r, String name, int fallback) {
        try {
            int value = Integer.parseInt(r.text(name));
            return value > 0 ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String html(Object value) {
        String s = value == null ? "" : String.valueOf(value);
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----- lookups -----

    static Map<String, Object> ship(Store store, String shipId) {
        return shipId == null ? null : store.ships.get(shipId);
    }

    /** The user's own cargo, or the failure the app shows. */
    static Map<String, Object> ownCargo(Store store, Store.User user, String cargoId) {
        Map<String, Object> cargo = cargoId == null ? null : store.cargos.get(cargoId);
        if (cargo == null || !userId(user).equals(str(cargo.get("userId")))) {
            throw new ApiException("货盘不存在");
        }
        return cargo;
    }

    /** An order the user takes part in on this side (role cargo or ship). */
    static Map<String, Object> ownOrder(Store store, Store.User user, String orderId, String role) {
        Map<String, Object> order = orderId == null ? null : store.orders.get(orderId);
        if (order == null || !isParty(order, user, role)) {
            throw new ApiException("运单不存在");
        }
        return order;
    }

    static boolean isParty(Map<String, Object> order, Store.User user, String role) {
        String id = userId(user);
        if ("ship".equals(role)) {
            return id.equals(str(order.get("shipOwnerId")));
        }
        return id.equals(str(order.get("cargoOwnerId")));
    }

    /** The orders that started as rushes on this cargo, newest first. */
    static List<Map<String, Object>> ordersOfCargo(Store store, String cargoId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : store.orders.values()) {
            if (cargoId.equals(str(order.get("cargoId")))) {
                list.add(order);
            }
        }
        newestFirst(list);
        return list;
    }

    /** A rush the cargo owner can still choose. */
    static boolean openRush(Map<String, Object> order) {
        return "rushed".equals(order.get("status")) && num(order.get("endTime")) > System.currentTimeMillis();
    }

    /** Ends the open rushes of a cargo (unpublished, deleted or another ship chosen). */
    static void dropRushes(Store store, String cargoId, String except) {
        for (Map<String, Object> order : ordersOfCargo(store, cargoId)) {
            if ("rushed".equals(order.get("status")) && !order.get("id").equals(except)) {
                order.put("status", "dropped");
            }
        }
    }

    /** The cargo as the order shows it: what was sent, else the cargo record, else nothing. */
    static Map<String, Object> cargoView(Store store, Map<String, Object> order) {
        Map<String, Object> sent = map(order.get("cargo"));
        if (sent != null) {
            return sent;
        }
        Map<String, Object> cargo = store.cargos.get(str(order.get("cargoId")));
        return cargo != null ? cargo : new LinkedHashMap<String, Object>();
    }

    // ----- history -----

    static void addOpt(Map<String, Object> order, int code, String name, String linkName, String linkUrl) {
        Map<String, Object> opt = new LinkedHashMap<String, Object>();
        opt.put("optCode", code);
        opt.put("optName", name);
        opt.put("optTime", now());
        opt.put("linkName", linkName == null ? "" : linkName);
        opt.put("linkUrl", linkUrl == null ? "" : linkUrl);
        list(order, "opts").add(opt);
    }

    /** The link of an order's PDF for one step; the key stands in for the session the download lacks. */
    static String pdfLink(Map<String, Object> order, int optCode) {
        return "/o/order/pdf?oid=" + order.get("id") + "&optCode=" + optCode + "&key=" + order.get("pdfKey");
    }

    // ----- tasks and pushes -----

    static Map<String, Object> newTask(Store store, Map<String, Object> order, String itemName, String taskStatus,
                                       String role, String fromUserId, String toUserId, String appShow) {
        Map<String, Object> task = new LinkedHashMap<String, Object>();
        task.put("id", newId(store, "task", store.tasks));
        task.put("orderId", order.get("id"));
        task.put("itemName", itemName);
        task.put("taskStatus", taskStatus);
        task.put("fromUserRole", role);
        task.put("fromUserId", fromUserId);
        task.put("toUserId", toUserId);
        task.put("appShow", appShow);
        task.put("itemContent", "");
        task.put("taskType", 0);
        task.put("expireTime", 0L);
        task.put("createTime", System.currentTimeMillis());
        task.put("done", false);
        store.tasks.put((String) task.get("id"), task);
        return task;
    }

    static void finishTask(Map<String, Object> task, String result) {
        task.put("done", true);
        task.put("doneTime", System.currentTimeMillis());
        task.put("result", result);
    }

    /** Ends every open task of an order. */
    static void finishTasks(Store store, String orderId, String result) {
        for (Map<String, Object> task : store.tasks.values()) {
            if (orderId.equals(task.get("orderId")) && !isTrue(task.get("done"))) {
                finishTask(task, result);
            }
        }
    }

    static boolean visible(Map<String, Object> task) {
        return !isTrue(task.get("done")) && task.get("waitWallet") == null;
    }

    /** "Pushes" a message about a task to a user: the server log and the task keep it. */
    static Map<String, Object> push(Store store, Map<String, Object> task, String userId, String title, String content) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("msgId", String.valueOf(store.nextId("push")));
        msg.put("taskId", task.get("id"));
        msg.put("userId", userId);
        msg.put("title", title);
        msg.put("content", content);
        msg.put("time", System.currentTimeMillis());
        msg.put("confirmed", false);
        list(task, "pushes").add(msg);
        BackendServer.log("推送 用户" + userId + ": " + title + " " + content
                + " (taskId " + task.get("id") + ", msgId " + msg.get("msgId") + ")");
        return msg;
    }

    // ----- wallets -----

    static boolean walletPaid(Map<String, Object> wallet) {
        return wallet != null && ("paid".equals(wallet.get("status"))
                || "TRADE_SUCCESS".equals(wallet.get("paymentStatus")));
    }

    // ----- the clock and the payments -----

    /**
     * Brings the records up to date: a waybill nobody confirmed in time closes (the cargo is open
     * again); a freight payment whose wallet record got paid ends the order and shows its
     * evaluation task.
     */
    static void sync(Store store) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> task : new ArrayList<Map<String, Object>>(store.tasks.values())) {
            if (isTrue(task.get("done"))) {
                continue;
            }
            Map<String, Object> order = store.orders.get(str(task.get("orderId")));
            if (order == null) {
                continue;
            }
            if ("contract".equals(task.get("itemName")) && "status1".equals(task.get("taskStatus"))
                    && num(task.get("expireTime")) > 0 && num(task.get("expireTime")) <= now) {
                finishTask(task, "expired");
                expire(store, order);
            } else if ("freight".equals(task.get("itemName")) && task.get("walletId") != null
                    && walletPaid(store.wallets.get(str(task.get("walletId"))))) {
                finishTask(task, "paid");
                freightPaid(store, order, task);
            }
        }
    }

    private static void expire(Store store, Map<String, Object> order) {
        order.put("status", "expired");
        finishTasks(store, (String) order.get("id"), "expired");
        addOpt(order, 9, "运单超时未确认，已关闭", "", "");
        reopenCargo(store, order);
    }

    /** After a waybill ended before loading, its cargo is open again (published). */
    static void reopenCargo(Store store, Map<String, Object> order) {
        Map<String, Object> cargo = store.cargos.get(str(order.get("cargoId")));
        if (cargo != null && !OPEN_CARGO.contains(cargo.get("status"))) {
            cargo.put("status", "published");
        }
    }

    private static void freightPaid(Store store, Map<String, Object> order, Map<String, Object> task) {
        String walletId = str(task.get("walletId"));
        order.put("status", "finished");
        order.put("finishTime", System.currentTimeMillis());
        addOpt(order, 6, "货方支付运费", "PDF", pdfLink(order, 6));
        Map<String, Object> cargo = store.cargos.get(str(order.get("cargoId")));
        if (cargo != null) {
            cargo.put("status", "close");
        }
        for (Map<String, Object> other : store.tasks.values()) {
            if (walletId.equals(other.get("waitWallet"))) {
                other.remove("waitWallet");
                push(store, other, str(other.get("fromUserId")), "运单评价", "运单" + order.get("id") + "已完成，请评价船方服务");
            }
        }
        push(store, task, str(order.get("shipOwnerId")), "运费已支付", "运单" + order.get("id") + "的运费已支付");
    }
}
