// Stand-in for the app's backend (stubs/server): the paths of the app's old screens, which send
// the session as the sessionId parameter (com.ta.util.http): an order seen as an old-style
// freight (its data, page, preview and appeals with photos), the ship-monitoring page, copying a
// cargo, the invite page, and the payment QR codes (scan).
// Paths: /scfreight/... (but /scfreight/wallet, /scfreight/pinganpay, /scfreight/download),
// /mobile/home/..., /mobile/qcode/...
// Test hook: issuePayCode (the text of a payment QR code for a wallet record, or for an amount a payee asks).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LegacyApi implements BackendServer.Endpoint {

    // an order's status as the old freight's (ScfFreightCode) and the cargo side's (ScfCargoOrderStatus)
    private static final Map<String, String> FREIGHT_STATUS = new LinkedHashMap<String, String>();
    private static final Map<String, String> CARGO_STATUS = new LinkedHashMap<String, String>();
    // the cargo keys copied into a freight as they are, and those that are enum names
    private static final List<String> ENUM_KEYS = Arrays.asList("taxRate", "payStyle", "fillFreight", "mdfSurety",
            "mdfDeposit", "mdfDemurrage");

    static {
        String[] freight = {"rushed", "rushed", "dropped", "close", "sended", "sended", "entered", "entered",
                "transporting", "transporting", "reported", "transporting", "finished", "close",
                "canceled", "close", "expired", "close"};
        for (int i = 0; i < freight.length; i += 2) {
            FREIGHT_STATUS.put(freight[i], freight[i + 1]);
        }
        String[] cargo = {"sended", "sended", "transporting", "transporting", "reported", "waitFeePaid",
                "finished", "end", "canceled", "bothCanceled", "expired", "selfTeminate"};
        for (int i = 0; i < cargo.length; i += 2) {
            CARGO_STATUS.put(cargo[i], cargo[i + 1]);
        }
    }

    public static void register() {
        LegacyApi api = new LegacyApi();
        BackendServer.route("/scfreight/", api);
        BackendServer.route("/mobile/home/", api);
        BackendServer.route("/mobile/qcode/", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        FreightRecords.sync(r.store());
        switch (r.path()) {
            case "/scfreight/cargo/freight/getFreight": getFreight(r, "cargo"); break;
            case "/scfreight/ship/freight/getFreight": getFreight(r, "ship"); break;
            case "/scfreight/cargo/freight/beef": beef(r, "cargo"); break;
            case "/scfreight/ship/freight/beef": beef(r, "ship"); break;
            case "/scfreight/cargo/freight/unbeef": unbeef(r, "cargo"); break;
            case "/scfreight/ship/freight/unbeef": unbeef(r, "ship"); break;
            case "/scfreight/cargo/cargo/newCargoList": newCargoList(r); break;
            case "/scfreight/cargo/cargo/copyCargo": copyCargo(r); break;
            case "/scfreight/view/freight/getFreight": freightPage(r, false); break;
            case "/scfreight/view/freight/freightPreview": freightPage(r, true); break;
            case "/scfreight/view/monitor": monitorPage(r); break;
            case "/scfreight/view/invite/generate": invitePage(r); break;
            case "/mobile/home/getMonitorUrl": monitorUrl(r); break;
            case "/mobile/qcode/scan": scan(r); break;
            default:
                r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    private static String role(String tag) {
        return "ship".equals(tag) ? "ship" : "cargo";
    }

    /** An order of the user's side as an old freight; freightId is the order's id. */
    private static Map<String, Object> freightOrder(Store store, Store.User user, String freightId, String tag) {
        Map<String, Object> order = FreightRecords.ownOrder(store, user, freightId, role(tag));
        if (FREIGHT_STATUS.get(FreightRecords.str(order.get("status"))) == null) {
            throw new ApiException("运单不存在");
        }
        return order;
    }

    // ----- the freight (ScfFreightData) -----

    private void getFreight(Request r, String tag) throws Exception {
        Store.User user = r.user();
        Map<String, Object> order = freightOrder(r.store(), user, r.text("freightId"), tag);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("freightData", freightData(r.store(), order));
        r.ok(null, content);
    }

    private static long digits(Object id) {
        String d = id == null ? "" : String.valueOf(id).replaceAll("\\D", "");
        return d.isEmpty() ? 0 : Long.parseLong(d);
    }

    private static void putName(Map<String, Object> map, String key, Object value) {
        if (value != null && !String.valueOf(value).trim().isEmpty()) {
            map.put(key, String.valueOf(value).trim());
        }
    }

    private static Map<String, Object> userMap(Store store, Object userId) {
        Store.User u = store.userById(FreightRecords.num(userId));
        return u == null ? null : u.toMap();
    }

    /** The order as ScfFreightData reads it: numbers as numbers, enums by name, the appeals of both sides. */
    static Map<String, Object> freightData(Store store, Map<String, Object> order) {
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        Store.User owner = store.userById(FreightRecords.num(order.get("cargoOwnerId")));
        String status = FreightRecords.str(order.get("status"));
        double tons = FreightRecords.dbl(order.get("tons"));
        double price = FreightRecords.dbl(order.get("price"));
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("id", (double) FreightRecords.num(order.get("id")));
        f.put("shipCompName", "");
        f.put("shipId", (double) digits(order.get("shipId")));
        f.put("arriveTime", null);
        f.put("contact", owner == null ? "" : owner.trueName);
        f.put("contactMobile", owner == null ? "" : owner.mobile);
        f.put("cargoId", (double) FreightRecords.num(order.get("cargoId")));
        for (String key : ENUM_KEYS) {
            putName(f, key, cargo.get(key));
        }
        double quote = cargo.get("quoteMoney") != null ? FreightRecords.dbl(cargo.get("quoteMoney")) : tons * price;
        f.put("quoteMoney", FreightRecords.round2(quote));
        f.put("squoteMoney", FreightRecords.amount(quote));
        f.put("payPeriod", 0.0);
        f.put("surety", cargo.get("surety") == null ? null : FreightRecords.dbl(cargo.get("surety")));
        f.put("deposit", cargo.get("deposit") == null ? null : FreightRecords.dbl(cargo.get("deposit")));
        f.put("status", FREIGHT_STATUS.get(status));
        f.put("createTime", FreightRecords.time(FreightRecords.num(order.get("createTime"))));
        long rest = "rushed".equals(status) ? (FreightRecords.num(order.get("endTime")) - System.currentTimeMillis()) / 1000 : 0;
        f.put("restTime", (double) Math.max(0, rest));
        f.put("owner", userMap(store, order.get("cargoOwnerId")));
        Map<String, Object> master = userMap(store, order.get("shipOwnerId"));
        if (master != null) {
            master.put("trueName", order.get("masterName") != null ? order.get("masterName") : master.get("trueName"));
        }
        f.put("master", master);
        Map<String, Object> ship = new LinkedHashMap<String, Object>();
        ship.put("shipName", order.get("shipName"));
        f.put("ship", ship);
        f.put("cargoBeefDatas", beefDatas(store, order, "cargo"));
        f.put("shipBeefDatas", beefDatas(store, order, "ship"));
        List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("id", (double) FreightRecords.num(order.get("id")));
        p.put("freightId", (double) FreightRecords.num(order.get("id")));
        p.put("startPortNo", cargo.get("startPortNo"));
        p.put("endPortNo", cargo.get("endPortNo"));
        p.put("startPortData", cargo.get("startPortData"));
        p.put("endPortData", cargo.get("endPortData"));
        for (String key : Arrays.asList("cargoBigType", "cargoType", "tradeType", "goodsType", "measure",
                "cargoMngType", "escort", "standard", "sailCloth", "mdfPrice", "mdfTonTeu", "mdfShortageRate")) {
            putName(p, key, cargo.get(key));
        }
        p.put("cargoName", cargo.get("cargoName"));
        p.put("tonTeu", tons);
        p.put("tonTeuMin", cargo.get("tonTeuMin") == null ? tons : FreightRecords.dbl(cargo.get("tonTeuMin")));
        p.put("sumTons", tons);
        p.put("price", price);
        p.put("subtotal", FreightRecords.round2(tons * price));
        p.put("shortageRate", cargo.get("shortageRate") == null ? null : FreightRecords.dbl(cargo.get("shortageRate")));
        p.put("content", cargo.get("description"));
        prices.add(p);
        f.put("freightPriceDatas", prices);
        f.put("freightStateDatas", new ArrayList<Object>());
        f.put("pdfFileName", null);
        f.put("content", cargo.get("description"));
        f.put("no", 1.0);
        putName(f, "cargoStatus", CARGO_STATUS.get(status));
        f.put("cargoStatusStr", FreightRecords.label("orderStatus", status));
        f.put("shipStatusStr", FreightRecords.label("orderStatus", status));
        f.put("createOrder", "yes");
        for (String key : Arrays.asList("demurrage", "upCargoTime", "downCargoTime")) {
            if (cargo.get(key) != null) {
                f.put(key, FreightRecords.dbl(cargo.get(key)));
            }
        }
        return f;
    }

    /** The appeals one side made on an order (ScfBeefData), oldest first. */
    private static List<Map<String, Object>> beefDatas(Store store, Map<String, Object> order, String role) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> beef : store.beefs.values()) {
            if (FreightRecords.str(order.get("id")).equals(beef.get("freightId")) && role.equals(beef.get("role"))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", (double) FreightRecords.num(beef.get("id")));
                item.put("freightId", (double) FreightRecords.num(beef.get("freightId")));
                item.put("beeferId", (double) FreightRecords.num(beef.get("beeferId")));
                item.put("beefederId", (double) FreightRecords.num(beef.get("beefederId")));
                List<Map<String, Object>> attrs = new ArrayList<Map<String, Object>>();
                for (Object url : (List<?>) beef.get("urls")) {
                    Map<String, Object> attr = new LinkedHashMap<String, Object>();
                    attr.put("url", url);
                    attrs.add(attr);
                }
                item.put("beefAttrDatas", attrs);
                item.put("beefContent", beef.get("beefContent"));
                item.put("createTime", beef.get("createTime"));
                item.put("beefer", userMap(store, beef.get("beeferId")));
                item.put("beefeder", userMap(store, beef.get("beefederId")));
                item.put("status", beef.get("status"));
                list.add(item);
            }
        }
        return list;
    }

    // ----- appeals -----

    /**
     * An appeal on an order under way or ended (not a bare order taking): the text (beefContent)
     * and the photos (file0, file1, ...; empty parts are skipped). The order stays as it is;
     * the platform handles the appeal.
     */
    private void beef(Request r, String tag) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> order = freightOrder(store, user, r.text("freightId"), tag);
        String status = FreightRecords.str(order.get("status"));
        if ("rushed".equals(status) || "dropped".equals(status)) {
            throw new ApiException("运单尚未生成，不能申诉");
        }
        String content = r.text("beefContent");
        if (content.isEmpty()) {
            throw new ApiException("申诉内容不能为空");
        }
        List<String> urls = new ArrayList<String>();
        for (Request.Part part : r.files()) {
            if (part.data != null && part.data.length > 0) {
                urls.add(store.saveFile(part));
            }
        }
        Map<String, Object> beef = new LinkedHashMap<String, Object>();
        beef.put("id", FreightRecords.newId(store, "beef", store.beefs));
        beef.put("freightId", FreightRecords.str(order.get("id")));
        beef.put("role", role(tag));
        beef.put("beeferId", String.valueOf(user.id));
        beef.put("beefederId", FreightRecords.str(order.get("ship".equals(role(tag)) ? "cargoOwnerId" : "shipOwnerId")));
        beef.put("beefContent", content);
        beef.put("urls", urls);
        beef.put("status", "open");
        beef.put("createTime", FreightRecords.now());
        store.beefs.put((String) beef.get("id"), beef);
        BackendServer.log("申诉 运单" + order.get("id") + " 用户" + user.id + ": " + content + " (" + urls.size() + "张照片)");
        r.ok("申诉已提交，平台将尽快处理", null);
    }

    /** Withdraws this side's open appeals on the order. */
    private void unbeef(Request r, String tag) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> order = freightOrder(store, user, r.text("freightId"), tag);
        int released = 0;
        for (Map<String, Object> beef : store.beefs.values()) {
            if (FreightRecords.str(order.get("id")).equals(beef.get("freightId")) && role(tag).equals(beef.get("role"))
                    && "open".equals(beef.get("status"))) {
                beef.put("status", "released");
                beef.put("releaseTime", FreightRecords.now());
                released++;
            }
        }
        if (released == 0) {
            throw new ApiException("没有可解除的申诉");
        }
        r.ok("申诉已解除", null);
    }

    // ----- copying a cargo -----

    /**
     * The user's cargos to copy from, whatever their status, newest first, paged:
     * content.pageData {result: CargoDTO rows, totalPages}.
     */
    private void newCargoList(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        int pageNo = FreightRecords.intParam(r, "pageNo", 1);
        int pageSize = FreightRecords.intParam(r, "pageSize", 5);
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cargo : store.cargos.values()) {
            if (FreightRecords.userId(user).equals(FreightRecords.str(cargo.get("userId")))) {
                mine.add(cargo);
            }
        }
        FreightRecords.newestFirst(mine);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cargo : FreightRecords.page(mine, pageNo, pageSize)) {
            rows.add(cargoRow(store, cargo));
        }
        Map<String, Object> pageData = new LinkedHashMap<String, Object>();
        pageData.put("result", rows);
        pageData.put("totalPages", FreightRecords.pages(mine.size(), pageSize));
        pageData.put("pageNo", pageNo);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("pageData", pageData);
        r.ok(null, content);
    }

    // a cargo as CargoDTO reads it (enums as ordinals, the sub type in remark)
    private static Map<String, Object> cargoRow(Store store, Map<String, Object> cargo) {
        List<Map<String, Object>> orders = FreightRecords.ordersOfCargo(store, (String) cargo.get("id"));
        int dispatched = 0;
        for (Map<String, Object> order : orders) {
            if (order.get("sentTime") != null) {
                dispatched++;
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("cargoId", cargo.get("id"));
        row.put("cargoGroupId", cargo.get("id"));
        row.put("cargoPriceNum", orders.size());
        row.put("publishTime", cargo.get("publishTime"));
        row.put("layStartDate", cargo.get("layStartDate"));
        row.put("layEndDate", cargo.get("layEndDate"));
        row.put("dispatchCount", dispatched);
        row.put("bindCount", orders.size());
        row.put("readCount", FreightRecords.list(cargo, "readers").size());
        ordinal(row, "scfFreightCode", FreightRecords.FREIGHT_CODES, cargo.get("status"));
        ordinal(row, "cargoBigType", FreightRecords.BIG_TYPES, cargo.get("cargoBigType"));
        ordinal(row, "cargoType", FreightRecords.CARGO_TYPES, cargo.get("cargoType"));
        row.put("cargoName", cargo.get("cargoName"));
        row.put("startPortData", cargo.get("startPortData"));
        row.put("endPortData", cargo.get("endPortData"));
        row.put("remark", cargo.get("subType"));
        return row;
    }

    private static void ordinal(Map<String, Object> row, String key, List<String> names, Object name) {
        int at = name == null ? -1 : names.indexOf(String.valueOf(name));
        if (at >= 0) {
            row.put(key, at);
        }
    }

    /** A new draft (status edit) with the fields of one of the user's cargos; content: its id, a number. */
    private void copyCargo(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> source = FreightRecords.ownCargo(store, user, r.text("cargoId"));
        Map<String, Object> copy = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : source.entrySet()) {
            if (!Arrays.asList("id", "publishTime", "createTime", "updateTime", "readers").contains(e.getKey())) {
                copy.put(e.getKey(), e.getValue());
            }
        }
        long now = System.currentTimeMillis();
        String id = FreightRecords.newId(store, "cargo", store.cargos);
        copy.put("id", id);
        copy.put("status", "edit");
        copy.put("createTime", now);
        copy.put("updateTime", now);
        store.cargos.put(id, copy);
        BackendServer.log("货盘 " + source.get("id") + " 复制为 " + id);
        r.ok("复制成功", (double) Long.parseLong(id));
    }

    // ----- pages -----

    private static String page(String title, String body) {
        return WalletApi.page(title, body);
    }

    private static void row(StringBuilder html, String name, Object value) {
        html.append("<tr><th align=\"left\">").append(FreightRecords.html(name)).append("</th><td>")
                .append(FreightRecords.html(value)).append("</td></tr>");
    }

    /**
     * An order's page as the old freight pages show it (the user's side by type=cargo|ship):
     * the waybill, the history, the appeals, and the links the app's web view handles (monitor,
     * appeal, pay the freight, edit the cargo). The preview has no links.
     */
    private void freightPage(Request r, boolean preview) throws Exception {
        Store.User user = r.store().userOfSession(r.sessionId());
        String title = preview ? "运单预览" : "运单信息";
        if (user == null) {
            r.html(200, page(title, "<p class=\"err\">登录已超时，请返回重新进入</p>"));
            return;
        }
        Store store = r.store();
        Map<String, Object> order;
        try {
            order = freightOrder(store, user, r.text("freightId"), r.text("type"));
        } catch (ApiException e) {
            r.html(200, page(title, "<p class=\"err\">" + FreightRecords.html(e.getMessage()) + "</p>"));
            return;
        }
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        String status = FreightRecords.str(order.get("status"));
        double tons = FreightRecords.dbl(order.get("tons"));
        double price = FreightRecords.dbl(order.get("price"));
        String unit = cargo.get("measure") == null ? "吨" : FreightRecords.label("measure", cargo.get("measure"));
        StringBuilder html = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\">");
        row(html, "运单号", order.get("id"));
        row(html, "状态", FreightRecords.label("orderStatus", status));
        row(html, "货名", cargo.get("cargoName"));
        row(html, "航线", FreightRecords.text(cargo.get("startPortData")) + " → " + FreightRecords.text(cargo.get("endPortData")));
        row(html, "受载期", FreightRecords.text(cargo.get("layStartDate")) + " 至 " + FreightRecords.text(cargo.get("layEndDate")));
        row(html, "船名", order.get("shipName"));
        row(html, "船长", FreightRecords.text(order.get("masterName")) + " " + FreightRecords.text(order.get("masterPhone")));
        row(html, "运量", FreightRecords.amount(tons) + unit);
        row(html, "运价", FreightRecords.amount(price) + "元/" + unit);
        row(html, "运费", FreightRecords.amount(tons * price) + "元");
        html.append("</table>");
        List<Map<String, Object>> opts = FreightRecords.list(order, "opts");
        if (!opts.isEmpty()) {
            html.append("<h4>运单记录</h4><ul>");
            for (Map<String, Object> opt : opts) {
                html.append("<li>").append(FreightRecords.html(opt.get("optTime"))).append(" ")
                        .append(FreightRecords.html(opt.get("optName"))).append("</li>");
            }
            html.append("</ul>");
        }
        List<Map<String, Object>> beefs = beefDatas(store, order, role(r.text("type")));
        if (!beefs.isEmpty()) {
            html.append("<h4>申诉</h4><ul>");
            for (Map<String, Object> beef : beefs) {
                html.append("<li>").append(FreightRecords.html(beef.get("createTime"))).append(" ")
                        .append(FreightRecords.html(beef.get("beefContent")))
                        .append("open".equals(beef.get("status")) ? "（处理中）" : "（已解除）").append("</li>");
            }
            html.append("</ul>");
        }
        if (!preview) {
            html.append("<p><a href=\"hy:monitor?freightId=").append(order.get("id")).append("\">船舶监控</a></p>");
            if (!"rushed".equals(status) && !"dropped".equals(status)) {
                html.append("<p><a href=\"scf://saveBeef?freightId=").append(order.get("id")).append("\">申诉</a></p>");
            }
            if ("cargo".equals(role(r.text("type")))) {
                for (Map<String, Object> task : store.tasks.values()) {
                    Map<String, Object> w = store.wallets.get(FreightRecords.str(task.get("walletId")));
                    if (FreightRecords.str(order.get("id")).equals(FreightRecords.str(task.get("orderId")))
                            && w != null && !Wallets.paid(w)) {
                        html.append("<p><a href=\"scf://payFreight?walletId=").append(w.get("id")).append("\">支付运费 ")
                                .append(Wallets.yuan(Wallets.money(w.get("totalFee")))).append("元</a></p>");
                    }
                }
                Map<String, Object> own = store.cargos.get(FreightRecords.str(order.get("cargoId")));
                if (own != null && FreightRecords.OPEN_CARGO.contains(own.get("status"))) {
                    html.append("<p><a href=\"scf://editFreight?cargoId=").append(own.get("id")).append("\">修改货盘</a></p>");
                }
            }
        }
        r.html(200, page(title, html.toString()));
    }

    /** The address of an order's ship-monitoring page; flag 1 the history, 2 the present position. */
    private void monitorUrl(Request r) throws Exception {
        Store.User user = r.user();
        String flag = r.text("flag");
        if (!flag.equals("1") && !flag.equals("2")) {
            throw new ApiException("监控类型错误");
        }
        Map<String, Object> order = r.store().orders.get(r.text("freightId"));
        if (order == null || !(FreightRecords.isParty(order, user, "cargo") || FreightRecords.isParty(order, user, "ship"))) {
            throw new ApiException("运单不存在");
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("url", Store.FILE_HOST + "/scfreight/view/monitor?flag=" + flag + "&freightId=" + order.get("id"));
        r.ok(null, content);
    }

    /**
     * The ship-monitoring page: the ship and where the order says it is (at the loading port
     * until it sails, under way, at the unloading port once reported or finished); flag 1 adds
     * the history of the order.
     */
    private void monitorPage(Request r) throws Exception {
        Store.User user = r.store().userOfSession(r.sessionId());
        Map<String, Object> order = r.store().orders.get(r.text("freightId"));
        if (user == null || order == null
                || !(FreightRecords.isParty(order, user, "cargo") || FreightRecords.isParty(order, user, "ship"))) {
            r.html(200, page("船舶监控", "<p class=\"err\">" + (user == null ? "登录已超时，请返回重新进入" : "运单不存在") + "</p>"));
            return;
        }
        Map<String, Object> cargo = FreightRecords.cargoView(r.store(), order);
        Map<String, Object> ship = FreightRecords.ship(r.store(), FreightRecords.str(order.get("shipId")));
        String status = FreightRecords.str(order.get("status"));
        String from = FreightRecords.text(cargo.get("startPortData"));
        String to = FreightRecords.text(cargo.get("endPortData"));
        String where;
        if ("transporting".equals(status)) {
            where = "航行中：" + from + " → " + to;
        } else if ("reported".equals(status) || "finished".equals(status)) {
            where = "已抵达 " + to;
        } else {
            where = "位于 " + from;
        }
        StringBuilder html = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\">");
        row(html, "船名", order.get("shipName"));
        row(html, "MMSI", ship == null ? "" : ship.get("mmsi"));
        row(html, "运单号", order.get("id"));
        row(html, "当前位置", where);
        row(html, "更新时间", FreightRecords.now());
        html.append("</table>");
        if ("1".equals(r.text("flag"))) {
            html.append("<h4>历史轨迹</h4><ul>");
            for (Map<String, Object> opt : FreightRecords.list(order, "opts")) {
                html.append("<li>").append(FreightRecords.html(opt.get("optTime"))).append(" ")
                        .append(FreightRecords.html(opt.get("optName"))).append("</li>");
            }
            html.append("</ul>");
        }
        r.html(200, page("1".equals(r.text("flag")) ? "历史轨迹" : "实时位置", html.toString()));
    }

    /** The page an invitation the app shares links to: who invites, and where to register. */
    private void invitePage(Request r) throws Exception {
        String name = r.text("userName");
        String mobile = r.text("mobile");
        Store.User inviter = r.store().userByName(mobile);
        if (inviter == null) {
            r.html(200, page("邀请注册", "<p class=\"err\">邀请链接无效</p>"));
            return;
        }
        r.html(200, page("邀请注册", "<p>" + FreightRecords.html(name.isEmpty() ? inviter.trueName : name)
                + "（" + FreightRecords.html(mobile.length() >= 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile)
                + "）邀请您注册货主版应用，在线请船、管理运单。</p><p>下载应用后，使用手机号注册即可。</p>"));
    }

    // ----- payment QR codes -----

    /**
     * Reads a scanned code: a payment code this server issued for an unpaid wallet record gives
     * content.result "fetch;walletId;sellerId;amount;remark;feeItem;paymentNo;suretyDays".
     */
    private void scan(Request r) throws Exception {
        r.user();
        Store store = r.store();
        Map<String, Object> code = store.qcodes.get(r.text("id"));
        if (code == null) {
            throw new ApiException("无法识别的二维码");
        }
        Map<String, Object> w = store.wallets.get(FreightRecords.str(code.get("walletId")));
        if (w == null) {
            throw new ApiException("该二维码已失效");
        }
        if (Wallets.paid(w)) {
            throw new ApiException("该订单已支付");
        }
        Map<String, Object> view = Wallets.view(w);
        String remark = FreightRecords.text(view.get("body")).replace(';', '，');
        String result = "fetch;" + w.get("id") + ";" + FreightRecords.text(w.get("sellerId")) + ";"
                + Wallets.yuan(Wallets.money(w.get("totalFee"))) + ";" + remark + ";" + view.get("feeItem") + ";"
                + view.get("paymentNo") + ";" + FreightRecords.num(w.get("suretyDays"));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("result", result);
        r.ok(null, content);
    }

    /** Issues the text of a payment QR code for a wallet record (as the payee's app would show it). */
    public static String issuePayCode(String walletId) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            if (!store.wallets.containsKey(walletId)) {
                throw new IllegalArgumentException("no wallet record " + walletId);
            }
            Map<String, Object> code = new LinkedHashMap<String, Object>();
            code.put("id", "SCFPAY-" + store.token(12));
            code.put("walletId", walletId);
            code.put("createTime", System.currentTimeMillis());
            store.qcodes.put((String) code.get("id"), code);
            return (String) code.get("id");
        }
    }

    /**
     * A payee asks for an amount by a payment code (扫码支付): a new unpaid record with no payer
     * yet, which whoever scans the code pays; returns the code's text.
     */
    public static String issuePayCode(String payeeLoginName, double amount, String body) {
        String walletId;
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Store.User payee = store.userByName(payeeLoginName);
            Map<String, Object> w = Wallets.newWallet(store, payee, "face", Wallets.amountParam(String.valueOf(amount)));
            w.put("buyerId", "");
            w.put("body", body);
            walletId = (String) w.get("id");
        }
        return issuePayCode(walletId);
    }
}
