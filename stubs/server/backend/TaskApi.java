// Stand-in for the app's backend (stubs/server): the waybill's tasks once a cargo owner sent an
// order to a ship: the list of open tasks and of ended orders (with their history and PDFs),
// confirming and cancelling a waybill, paying the freight (a wallet record the payment area
// pays), the ship's freight report, uploads, evaluations and push confirmations.
// Paths: /o/task/..., /o/ship/..., /o/evaluate, /o/evaluate/save
// Test hooks (the ship side and the platform, which have no app here): shipAccepts, shipReports,
// askWeighbill, tip; lastPush.
//
// The flow: sendOrder gives the ship a contract task; shipAccepts ends it and gives the cargo
// owner a contract task (confirm within a day, /o/task/sure, or /o/task/cancel); confirming gives
// the ship a report task; shipReports (or /o/ship/uploadReport by the ship) ends it and gives the
// cargo owner a freight task (status4); /o/task/pay makes the wallet record and a hidden
// evaluation task; once the wallet record is paid the order is finished and the evaluation
// task shows (status10); /o/evaluate/save ends it.
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class TaskApi implements BackendServer.Endpoint {

    // the items each side is rated on (/o/evaluate?toRole=)
    private static final String[][] SHIP_ITEMS = {{"1", "服务态度"}, {"2", "准时到港"}, {"3", "货物安全"}};
    private static final String[][] CARGO_ITEMS = {{"4", "付款及时"}, {"5", "信息真实"}, {"6", "装卸配合"}};

    public static void register() {
        TaskApi api = new TaskApi();
        BackendServer.route("/o/task/", api);
        BackendServer.route("/o/ship/", api);
        BackendServer.route("/o/evaluate", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        FreightRecords.sync(r.store());
        switch (r.path()) {
            case "/o/task/taskList": taskList(r); break;
            case "/o/task/orderList": orderList(r); break;
            case "/o/task/sure": sure(r); break;
            case "/o/task/cancel": cancel(r); break;
            case "/o/task/pay": pay(r); break;
            case "/o/task/uploadTaskFile": uploadTaskFile(r); break;
            case "/o/ship/getReport": getReport(r); break;
            case "/o/ship/uploadReport": uploadReport(r); break;
            case "/o/ship/feedback": feedback(r); break;
            case "/o/evaluate": evaluateItems(r); break;
            case "/o/evaluate/save": saveEvaluation(r); break;
            default:
                r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    private static String role(Request r) {
        return r.text("role").equals("ship") ? "ship" : "cargo";
    }

    // ----- lists -----

    /**
     * The open tasks of the orders the user takes part in on this side (both sides' tasks, so
     * the owner sees what the ship has to do), newest first, paged: total (pages) and datas
     * (OrderListDto).
     */
    private void taskList(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String role = role(r);
        int pageNo = FreightRecords.intParam(r, "pageNo", 1);
        int pageSize = FreightRecords.intParam(r, "pageSize", 5);
        List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : store.tasks.values()) {
            Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
            if (order != null && FreightRecords.visible(task) && FreightRecords.isParty(order, user, role)) {
                open.add(task);
            }
        }
        FreightRecords.newestFirst(open);
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> task : FreightRecords.page(open, pageNo, pageSize)) {
            datas.add(taskItem(store, task));
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("total", FreightRecords.pages(open.size(), pageSize));
        content.put("datas", datas);
        r.ok(null, content);
    }

    private static Map<String, Object> taskItem(Store store, Map<String, Object> task) {
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        Store.User owner = store.userById(FreightRecords.num(order.get("cargoOwnerId")));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("orderId", order.get("id"));
        item.put("orderPayId", task.get("id"));
        item.put("cargoUserName", owner == null ? "" : displayName(owner));
        item.put("cargoCompany", cargo.get("cargoCompName"));
        item.put("shipUserName", order.get("masterName"));
        item.put("carrierShip", order.get("shipName"));
        item.put("startPort", cargo.get("startPortData"));
        item.put("endPort", cargo.get("endPortData"));
        item.put("fromUserRole", task.get("fromUserRole"));
        item.put("cargoName", cargo.get("cargoName"));
        item.put("layStartDate", cargo.get("layStartDate"));
        item.put("layEndDate", cargo.get("layEndDate"));
        if (cargo.get("cargoBigType") != null) {
            item.put("cargoBigType", FreightRecords.label("cargoBigType", cargo.get("cargoBigType")));
        }
        item.put("appShow", task.get("appShow"));
        item.put("itemContent", task.get("itemContent"));
        item.put("taskStatus", task.get("taskStatus"));
        if (task.get("payAmount") != null) {
            item.put("payAmount", FreightRecords.dbl(task.get("payAmount")));
        }
        item.put("fromUserId", task.get("fromUserId"));
        item.put("toUserId", task.get("toUserId"));
        item.put("expireTime", FreightRecords.num(task.get("expireTime")));
        item.put("taskType", FreightRecords.num(task.get("taskType")));
        item.put("itemName", task.get("itemName"));
        return item;
    }

    private static String displayName(Store.User user) {
        if (user.trueName != null && !user.trueName.isEmpty()) return user.trueName;
        if (user.nickName != null && !user.nickName.isEmpty()) return user.nickName;
        return user.loginName;
    }

    /**
     * The user's ended orders (finished, cancelled, expired) with their history, newest first,
     * paged: total (pages) and datas (FreightListDto with optList).
     */
    private void orderList(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String uid = r.text("uid");
        if (!uid.isEmpty() && !uid.equals(FreightRecords.userId(user))) {
            throw new ApiException("不能查看其他用户的运单");
        }
        String role = role(r);
        int pageNo = FreightRecords.intParam(r, "pageNo", 1);
        int pageSize = FreightRecords.intParam(r, "pageSize", 5);
        List<Map<String, Object>> ended = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : store.orders.values()) {
            if (order.get("sentTime") != null && FreightRecords.ENDED_ORDER.contains(order.get("status"))
                    && FreightRecords.isParty(order, user, role)) {
                ended.add(order);
            }
        }
        FreightRecords.newestFirst(ended);
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : FreightRecords.page(ended, pageNo, pageSize)) {
            datas.add(orderItem(store, order));
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("total", FreightRecords.pages(ended.size(), pageSize));
        content.put("datas", datas);
        r.ok(null, content);
    }

    private static Map<String, Object> orderItem(Store store, Map<String, Object> order) {
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        String unit = cargo.get("measure") == null ? "吨" : FreightRecords.label("measure", cargo.get("measure"));
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("orderId", order.get("id"));
        item.put("cargoName", cargo.get("cargoName"));
        item.put("cargoBigType", FreightRecords.label("cargoBigType", cargo.get("cargoBigType")));
        item.put("cargoType", FreightRecords.label("cargoType", cargo.get("cargoType")));
        item.put("startPort", cargo.get("startPortData"));
        item.put("endPort", cargo.get("endPortData"));
        item.put("layStartDate", cargo.get("layStartDate"));
        item.put("layEndDate", cargo.get("layEndDate"));
        item.put("tonTeu", FreightRecords.amount(FreightRecords.dbl(order.get("tons"))));
        item.put("price", FreightRecords.amount(FreightRecords.dbl(order.get("price"))));
        item.put("measure", unit);
        List<Map<String, Object>> opts = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> opt : FreightRecords.list(order, "opts")) {
            opts.add(new LinkedHashMap<String, Object>(opt));
        }
        item.put("optList", opts);
        return item;
    }

    // ----- acting on a task -----

    /** A task of this order that the user has to act on, still open. */
    private static Map<String, Object> ownOpenTask(Store store, Store.User user, String taskId, String orderId) {
        Map<String, Object> task = store.tasks.get(taskId);
        if (task == null || (orderId != null && !orderId.isEmpty() && !orderId.equals(task.get("orderId")))) {
            throw new ApiException("任务不存在");
        }
        if (!FreightRecords.userId(user).equals(FreightRecords.str(task.get("fromUserId")))) {
            throw new ApiException("不能处理其他用户的任务");
        }
        if (!FreightRecords.visible(task)) {
            throw new ApiException("该任务已处理");
        }
        return task;
    }

    /**
     * Confirms a waybill (contract task) or acknowledges a system tip; a tip answers the id of
     * the evaluation task of the order, when one is open.
     */
    private void sure(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> task = ownOpenTask(store, user, r.text("orderPayId"), r.text("orderId"));
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        if (!r.text("role").isEmpty() && !r.text("role").equals(task.get("fromUserRole"))) {
            throw new ApiException("不能处理其他用户的任务");
        }
        String item = (String) task.get("itemName");
        if ("contract".equals(item) && "status1".equals(task.get("taskStatus"))) {
            if ("ship".equals(task.get("fromUserRole"))) {
                accept(store, order, task);
                r.ok("运单已确认", null);
            } else {
                confirm(store, order, task);
                r.ok("运单已确认", null);
            }
        } else if ("tips".equals(item) && "status1".equals(task.get("taskStatus"))) {
            FreightRecords.finishTask(task, "read");
            Map<String, Object> content = null;
            for (Map<String, Object> other : store.tasks.values()) {
                if (order.get("id").equals(other.get("orderId")) && "evaluate".equals(other.get("itemName"))
                        && FreightRecords.visible(other) && FreightRecords.userId(user).equals(other.get("fromUserId"))) {
                    content = new LinkedHashMap<String, Object>();
                    content.put("evaTaskId", other.get("id"));
                }
            }
            r.ok("已确认", content);
        } else {
            throw new ApiException("该任务不需要确认");
        }
    }

    // the ship accepts the waybill: the cargo owner has a day to confirm it
    private static void accept(Store store, Map<String, Object> order, Map<String, Object> task) {
        if (!"sended".equals(order.get("status"))) {
            throw new ApiException("运单状态已改变");
        }
        FreightRecords.finishTask(task, "accepted");
        order.put("status", "entered");
        setCargoStatus(store, order, "entered");
        FreightRecords.addOpt(order, 3, "船方确认运单", "", "");
        Map<String, Object> confirm = FreightRecords.newTask(store, order, "contract", "status1", "cargo",
                FreightRecords.str(order.get("cargoOwnerId")), FreightRecords.str(order.get("shipOwnerId")), "待确认运单");
        confirm.put("itemContent", "运单");
        confirm.put("expireTime", System.currentTimeMillis() + FreightRecords.CONFIRM_VALID_MS);
        FreightRecords.push(store, confirm, FreightRecords.str(order.get("cargoOwnerId")), "船方已确认运单",
                order.get("shipName") + "已确认运单" + order.get("id") + "，请在24小时内确认");
    }

    // the cargo owner confirms the waybill: the ship loads, carries and then reports the freight
    private static void confirm(Store store, Map<String, Object> order, Map<String, Object> task) {
        if (!"entered".equals(order.get("status"))) {
            throw new ApiException("运单状态已改变");
        }
        FreightRecords.finishTask(task, "confirmed");
        order.put("status", "transporting");
        setCargoStatus(store, order, "transporting");
        FreightRecords.addOpt(order, 4, "货方确认运单", "PDF", FreightRecords.pdfLink(order, 4));
        Map<String, Object> report = FreightRecords.newTask(store, order, "report", "status8", "ship",
                FreightRecords.str(order.get("shipOwnerId")), FreightRecords.str(order.get("cargoOwnerId")), "待船方申报运费");
        report.put("itemContent", "运费");
        FreightRecords.push(store, report, FreightRecords.str(order.get("shipOwnerId")), "货方已确认运单",
                "运单" + order.get("id") + "已生效，卸货后请上传码头单证并申报运费");
    }

    private static void setCargoStatus(Store store, Map<String, Object> order, String status) {
        Map<String, Object> cargo = store.cargos.get(FreightRecords.str(order.get("cargoId")));
        if (cargo != null) {
            cargo.put("status", status);
        }
    }

    /** Cancels (cargo side) or returns (ship side) a waybill still waiting for that side's confirmation. */
    private void cancel(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> task = ownOpenTask(store, user, r.text("orderPayId"), r.text("orderId"));
        if (!"contract".equals(task.get("itemName")) || !"status1".equals(task.get("taskStatus"))) {
            throw new ApiException("该运单不能取消");
        }
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        boolean cargoSide = "cargo".equals(task.get("fromUserRole"));
        order.put("status", "canceled");
        FreightRecords.finishTasks(store, (String) order.get("id"), "canceled");
        FreightRecords.addOpt(order, 8, cargoSide ? "货方取消运单" : "船方退回运单", "", "");
        FreightRecords.reopenCargo(store, order);
        r.ok("运单已取消", null);
    }

    /**
     * Pays a task of status4: makes the wallet record the payment area pays (content.walletData)
     * and, for the freight, the evaluation task that shows once it is paid (content.evaTaskId).
     * A payMoney other than the amount asked is refused.
     */
    private void pay(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> task = ownOpenTask(store, user, r.text("orderPayId"), null);
        if (!"status4".equals(task.get("taskStatus"))) {
            throw new ApiException("该任务不需要支付");
        }
        double amount = FreightRecords.dbl(task.get("payAmount"));
        if (!r.text("payMoney").isEmpty()) {
            double payMoney;
            try {
                payMoney = Double.parseDouble(r.text("payMoney"));
            } catch (NumberFormatException e) {
                throw new ApiException("支付金额格式错误");
            }
            if (Math.abs(payMoney - amount) >= 0.005) {
                throw new ApiException("你输入的金额和船方要求的金额不一致");
            }
        }
        if (amount <= 0) {
            throw new ApiException("支付金额错误");
        }
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        Map<String, Object> wallet = store.wallets.get(FreightRecords.str(task.get("walletId")));
        if (wallet == null) {
            wallet = new LinkedHashMap<String, Object>();
            wallet.put("id", FreightRecords.newId(store, "wallet", store.wallets));
            wallet.put("orderPayId", task.get("id"));
            wallet.put("orderId", order.get("id"));
            wallet.put("buyerId", FreightRecords.userId(user));
            wallet.put("sellerId", task.get("toUserId"));
            wallet.put("feeItem", task.get("feeItem") == null ? "prefee" : task.get("feeItem"));
            wallet.put("totalFee", amount);
            wallet.put("buyerRole", task.get("fromUserRole"));
            wallet.put("status", "unpaid");
            wallet.put("body", "运单" + order.get("id") + task.get("itemContent"));
            wallet.put("createTime", System.currentTimeMillis());
            store.wallets.put((String) wallet.get("id"), wallet);
            task.put("walletId", wallet.get("id"));
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        if ("freight".equals(task.get("itemName"))) {
            Map<String, Object> evaluate = null;
            for (Map<String, Object> other : store.tasks.values()) {
                if (order.get("id").equals(other.get("orderId")) && "evaluate".equals(other.get("itemName"))
                        && !FreightRecords.isTrue(other.get("done")) && FreightRecords.userId(user).equals(other.get("fromUserId"))) {
                    evaluate = other;
                }
            }
            if (evaluate == null) {
                evaluate = FreightRecords.newTask(store, order, "evaluate", "status10", task.get("fromUserRole").toString(),
                        FreightRecords.userId(user), FreightRecords.str(task.get("toUserId")), "待评价");
                evaluate.put("itemContent", "评价");
            }
            evaluate.put("waitWallet", wallet.get("id"));
            content.put("evaTaskId", evaluate.get("id"));
        }
        content.put("walletData", new LinkedHashMap<String, Object>(wallet));
        r.ok("请完成支付", content);
    }

    /** Keeps a photo for an open task of an order the user takes part in. */
    private void uploadTaskFile(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> task = store.tasks.get(r.text("orderPayId"));
        Map<String, Object> order = task == null ? null : store.orders.get(FreightRecords.str(task.get("orderId")));
        if (order == null || !order.get("id").equals(r.text("orderId"))
                || !(FreightRecords.isParty(order, user, "cargo") || FreightRecords.isParty(order, user, "ship"))) {
            throw new ApiException("任务不存在");
        }
        if (!FreightRecords.visible(task)) {
            throw new ApiException("该任务已处理");
        }
        if (r.files().isEmpty() || r.files().get(0).data.length == 0) {
            throw new ApiException("请选择图片文件");
        }
        Map<String, Object> file = new LinkedHashMap<String, Object>();
        file.put("url", store.saveFile(r.files().get(0)));
        file.put("userId", FreightRecords.userId(user));
        file.put("taskId", task.get("id"));
        file.put("time", FreightRecords.now());
        FreightRecords.list(task, "files").add(file);
        FreightRecords.list(order, "files").add(file);
        r.ok("上传成功", null);
    }

    // ----- the freight report -----

    /** The freight report of an order; before it, only the demurrage price of the waybill. */
    private void getReport(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> order = store.orders.get(r.text("orderId"));
        if (order == null || !(FreightRecords.isParty(order, user, "cargo") || FreightRecords.isParty(order, user, "ship"))) {
            throw new ApiException("运单不存在");
        }
        Map<String, Object> report = FreightRecords.map(order.get("report"));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        if (report == null) {
            content.put("demurrage", FreightRecords.amount(FreightRecords.dbl(FreightRecords.cargoView(store, order).get("demurrage"))));
        } else {
            for (String key : new String[]{"demurrageTime", "demurrage", "demurrageCost", "realTons", "realCost", "totalCost", "fileUrl"}) {
                content.put(key, report.get(key));
            }
        }
        r.ok(null, content);
    }

    /**
     * The ship's freight report (report task) or a weighbill (upload task): demurrage days,
     * real tons and freight, and the document image (part "file").
     */
    private void uploadReport(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> task = ownOpenTask(store, user, r.text("orderPayId"), null);
        String item = (String) task.get("itemName");
        if (!"status8".equals(task.get("taskStatus")) || !("report".equals(item) || "upload".equals(item))) {
            throw new ApiException("该任务不需要申报运费");
        }
        double demurrageTime = number(r, "demurrageTime", "请输入滞期时间");
        double realTons = number(r, "realTons", "请输入实际装载量");
        double realCost = number(r, "realCost", "请输入实际运费");
        if (r.files().isEmpty() || r.files().get(0).data.length == 0) {
            throw new ApiException("请选择图片文件");
        }
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        String fileUrl = store.saveFile(r.files().get(0));
        if ("report".equals(item)) {
            report(store, order, task, realTons, realCost, demurrageTime, null, fileUrl);
        } else {
            Map<String, Object> weighbill = new LinkedHashMap<String, Object>();
            weighbill.put("demurrageTime", FreightRecords.amount(demurrageTime));
            weighbill.put("realTons", FreightRecords.amount(realTons));
            weighbill.put("realCost", FreightRecords.amount(realCost));
            weighbill.put("fileUrl", fileUrl);
            order.put("weighbill", weighbill);
            FreightRecords.finishTask(task, "uploaded");
            FreightRecords.addOpt(order, 10, "上传磅单", "磅单", pathOf(fileUrl));
        }
        r.ok("提交成功", null);
    }

    private static double number(Request r, String name, String missing) {
        String text = r.text(name);
        if (text.isEmpty()) {
            throw new ApiException(missing);
        }
        try {
            double value = Double.parseDouble(text);
            if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException e) {
            throw new ApiException("请输入正确的数字");
        }
    }

    private static String pathOf(String url) {
        int at = url == null ? -1 : url.indexOf("/files/");
        return at < 0 ? "" : url.substring(at);
    }

    /**
     * Keeps the freight report (demurrage cost = days x price per ton and day x real tons; total =
     * that + real freight) and gives the cargo owner the freight to pay.
     */
    private static void report(Store store, Map<String, Object> order, Map<String, Object> task, double realTons,
                               double realCost, double demurrageTime, Double demurragePrice, String fileUrl) {
        if (!"transporting".equals(order.get("status"))) {
            throw new ApiException("运单状态已改变");
        }
        double price = demurragePrice != null ? demurragePrice
                : FreightRecords.dbl(FreightRecords.cargoView(store, order).get("demurrage"));
        double demurrageCost = FreightRecords.round2(demurrageTime * price * realTons);
        double total = FreightRecords.round2(demurrageCost + realCost);
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("demurrageTime", FreightRecords.amount(demurrageTime));
        report.put("demurrage", FreightRecords.amount(price));
        report.put("demurrageCost", FreightRecords.amount(demurrageCost));
        report.put("realTons", FreightRecords.amount(realTons));
        report.put("realCost", FreightRecords.amount(realCost));
        report.put("totalCost", total);
        report.put("fileUrl", fileUrl);
        report.put("time", FreightRecords.now());
        order.put("report", report);
        order.put("status", "reported");
        FreightRecords.finishTask(task, "reported");
        FreightRecords.addOpt(order, 5, "船方申报运费", "单证", pathOf(fileUrl));
        Map<String, Object> freight = FreightRecords.newTask(store, order, "freight", "status4", "cargo",
                FreightRecords.str(order.get("cargoOwnerId")), FreightRecords.str(order.get("shipOwnerId")), "待支付运费");
        freight.put("itemContent", "运费");
        freight.put("payAmount", total);
        freight.put("feeItem", "prefee");
        FreightRecords.push(store, freight, FreightRecords.str(order.get("cargoOwnerId")), "船方已申报运费",
                "运单" + order.get("id") + "运费合计" + FreightRecords.amount(total) + "元，请核对后支付");
    }

    // ----- evaluations -----

    /** The items to rate the other side on (toRole ship or cargo). */
    private void evaluateItems(Request r) throws Exception {
        r.user();
        String[][] items = itemsFor(r.text("toRole"));
        if (items == null) {
            throw new ApiException("评价对象错误");
        }
        List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
        for (String[] item : items) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", item[0]);
            map.put("itemName", item[1]);
            content.add(map);
        }
        r.ok(null, content);
    }

    private static String[][] itemsFor(String role) {
        if ("ship".equals(role)) return SHIP_ITEMS;
        if ("cargo".equals(role)) return CARGO_ITEMS;
        return null;
    }

    /**
     * Saves an evaluation: a JSON array of EvaluateDto, every item of the rated side with 1 to 5
     * stars, and optionally the "其他" row (no item id) with its text. orderPayId is the
     * evaluation task.
     */
    @SuppressWarnings("unchecked")
    private void saveEvaluation(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        if (!(r.json() instanceof List) || ((List<Object>) r.json()).isEmpty()) {
            throw new ApiException("请填写评价内容");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Object row : (List<Object>) r.json()) {
            if (!(row instanceof Map)) {
                throw new ApiException("请求数据格式错误");
            }
            rows.add((Map<String, Object>) row);
        }
        String taskId = FreightRecords.text(rows.get(0).get("orderPayId"));
        Map<String, Object> task = store.tasks.get(taskId);
        if (task == null || !"evaluate".equals(task.get("itemName"))) {
            throw new ApiException("评价任务不存在");
        }
        task = ownOpenTask(store, user, taskId, null);
        Map<String, Object> order = store.orders.get(FreightRecords.str(task.get("orderId")));
        String toRole = "cargo".equals(task.get("fromUserRole")) ? "ship" : "cargo";
        String[][] items = itemsFor(toRole);
        List<Map<String, Object>> evaluation = new ArrayList<Map<String, Object>>();
        List<String> rated = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            if (!taskId.equals(FreightRecords.text(row.get("orderPayId")))
                    || !FreightRecords.userId(user).equals(FreightRecords.text(row.get("fromUserId")))
                    || !FreightRecords.text(task.get("toUserId")).equals(FreightRecords.text(row.get("toUserId")))) {
                throw new ApiException("评价信息不匹配");
            }
            String itemId = FreightRecords.text(row.get("evaluateItemId"));
            Map<String, Object> saved = new LinkedHashMap<String, Object>();
            if (itemId.isEmpty()) {
                String other = FreightRecords.text(row.get("otherEval"));
                if (other.isEmpty()) {
                    throw new ApiException("请填写其他评价内容");
                }
                saved.put("itemName", "其他");
                saved.put("otherEval", other);
            } else {
                String name = null;
                for (String[] item : items) {
                    if (item[0].equals(itemId)) name = item[1];
                }
                if (name == null || rated.contains(itemId)) {
                    throw new ApiException("评价项目错误");
                }
                double stars = FreightRecords.dbl(row.get("starValue"));
                if (stars < 1) {
                    throw new ApiException("请输入评分值，评分最低为1星");
                }
                if (stars > 5 || stars != Math.rint(stars)) {
                    throw new ApiException("评分值应为1到5星");
                }
                rated.add(itemId);
                saved.put("evaluateItemId", itemId);
                saved.put("itemName", name);
                saved.put("starValue", (int) stars);
            }
            saved.put("fromUserId", FreightRecords.userId(user));
            saved.put("toUserId", task.get("toUserId"));
            saved.put("time", FreightRecords.now());
            evaluation.add(saved);
        }
        if (rated.size() < items.length) {
            throw new ApiException("请对所有评价项目评分");
        }
        FreightRecords.list(order, "evaluations").addAll(evaluation);
        FreightRecords.finishTask(task, "evaluated");
        FreightRecords.addOpt(order, 7, "cargo".equals(task.get("fromUserRole")) ? "货方评价" : "船方评价", "", "");
        r.ok("评价成功", null);
    }

    // ----- pushes -----

    /** The user confirms a pushed message (taskId, msgId). */
    private void feedback(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> task = r.store().tasks.get(r.text("taskId"));
        Map<String, Object> msg = null;
        if (task != null) {
            for (Map<String, Object> m : FreightRecords.list(task, "pushes")) {
                if (r.text("msgId").equals(m.get("msgId")) && FreightRecords.userId(user).equals(m.get("userId"))) {
                    msg = m;
                }
            }
        }
        if (msg == null) {
            throw new ApiException("消息不存在");
        }
        if (!FreightRecords.isTrue(msg.get("confirmed"))) {
            msg.put("confirmed", true);
            msg.put("confirmTime", System.currentTimeMillis());
        }
        r.ok("已收到", null);
    }

    // ----- test hooks (the ship side, which has no app here) -----

    /** The ship accepts the waybill sent to it; the cargo owner then has a contract task. */
    public static void shipAccepts(String orderId) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            FreightRecords.sync(store);
            Map<String, Object> order = store.orders.get(orderId);
            Map<String, Object> task = openTask(store, orderId, "contract", "ship");
            if (order == null || task == null) {
                throw new IllegalStateException("order " + orderId + " waits for no ship confirmation");
            }
            accept(store, order, task);
        }
    }

    /**
     * The ship reports the freight after unloading: real tons, real freight, demurrage days and
     * the demurrage price per ton and day (null: the waybill's). A document image is kept with
     * it. The cargo owner then has the freight to pay.
     */
    public static void shipReports(String orderId, double realTons, double realCost, double demurrageTime, Double demurrage) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            FreightRecords.sync(store);
            Map<String, Object> order = store.orders.get(orderId);
            Map<String, Object> task = openTask(store, orderId, "report", "ship");
            if (order == null || task == null) {
                throw new IllegalStateException("order " + orderId + " waits for no freight report");
            }
            Request.Part part = new Request.Part();
            part.name = "file";
            part.fileName = "report-" + orderId + ".png";
            part.contentType = "image/png";
            part.data = documentImage();
            report(store, order, task, realTons, realCost, demurrageTime, demurrage, store.saveFile(part));
        }
    }

    /**
     * The platform asks the cargo owner of an order under way for the weighbill (an upload task,
     * "上传磅单", which /o/ship/uploadReport ends); returns the task id.
     */
    public static String askWeighbill(String orderId) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Map<String, Object> order = store.orders.get(orderId);
            if (order == null || !"transporting".equals(order.get("status"))) {
                throw new IllegalStateException("order " + orderId + " is not under way");
            }
            Map<String, Object> task = FreightRecords.newTask(store, order, "upload", "status8", "cargo",
                    FreightRecords.str(order.get("cargoOwnerId")), FreightRecords.str(order.get("shipOwnerId")), "待上传磅单");
            task.put("itemContent", "磅单");
            FreightRecords.push(store, task, FreightRecords.str(order.get("cargoOwnerId")), "上传磅单",
                    "请上传运单" + orderId + "的磅单");
            return (String) task.get("id");
        }
    }

    /** A system tip for the cargo owner of an order (the task list's "确定"); returns the task id. */
    public static String tip(String orderId, String text) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Map<String, Object> order = store.orders.get(orderId);
            if (order == null) {
                throw new IllegalStateException("no order " + orderId);
            }
            Map<String, Object> task = FreightRecords.newTask(store, order, "tips", "status1", "cargo",
                    FreightRecords.str(order.get("cargoOwnerId")), FreightRecords.str(order.get("shipOwnerId")), text);
            task.put("itemContent", text);
            FreightRecords.push(store, task, FreightRecords.str(order.get("cargoOwnerId")), "系统提示", text);
            return (String) task.get("id");
        }
    }

    /** The last message pushed to a user: taskId, msgId, title, content; null if none. */
    public static Map<String, Object> lastPush(long userId) {
        synchronized (BackendServer.LOCK) {
            Map<String, Object> last = null;
            for (Map<String, Object> task : BackendServer.store().tasks.values()) {
                for (Map<String, Object> msg : FreightRecords.list(task, "pushes")) {
                    if (String.valueOf(userId).equals(msg.get("userId"))
                            && (last == null || FreightRecords.num(msg.get("msgId")) > FreightRecords.num(last.get("msgId")))) {
                        last = msg;
                    }
                }
            }
            return last == null ? null : new LinkedHashMap<String, Object>(last);
        }
    }

    private static Map<String, Object> openTask(Store store, String orderId, String itemName, String role) {
        for (Map<String, Object> task : store.tasks.values()) {
            if (orderId.equals(task.get("orderId")) && itemName.equals(task.get("itemName"))
                    && role.equals(task.get("fromUserRole")) && FreightRecords.visible(task)) {
                return task;
            }
        }
        return null;
    }

    // a plain picture of a document (ruled lines and a stamp), drawn without fonts
    private static byte[] documentImage() {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 320);
        g.setColor(new Color(120, 120, 120));
        g.drawRect(10, 10, 219, 299);
        for (int y = 50; y < 260; y += 20) {
            g.drawLine(25, y, 215, y);
        }
        g.setColor(new Color(200, 30, 30));
        g.setStroke(new BasicStroke(3f));
        g.drawOval(150, 250, 50, 50);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
