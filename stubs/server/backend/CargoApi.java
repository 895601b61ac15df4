// Stand-in for the app's backend (stubs/server): the cargo owner's cargos (publish, edit, draft,
// unpublish, delete, list with the ships that took them, readers), sending the order to a ship
// that took a cargo (with a verification code), and the order pages: the preview built from the
// posted cargo, an order's page and its PDF documents.
// Paths: /o/cargo/..., /o/order/...
// Test hooks: published (a cargo the user published earlier), rush (a seeded ship takes a
// cargo), shipReads (a ship owner looks at a cargo), lastVcode (the code getVcode "sent").
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CargoApi implements BackendServer.Endpoint {

    // the ScfCargoDto keys a cargo keeps, by the type the app reads them with
    private static final List<String> TEXT_KEYS = Arrays.asList(
            "status", "cargoCompName", "ownerId", "layStartDate", "layEndDate", "effectDays", "specifyShip",
            "description", "startPortData", "startPortNo", "endPortData", "endPortNo", "cargoName", "volume",
            "remark", "mdfTonTeu", "mdfDemurrage", "taxRate", "payStyle", "payPeriod", "fillFreight", "mdfSurety",
            "mdfDeposit", "tradeType", "cargoType", "goodsType", "mdfPrice", "cargoBigType", "measure",
            "mdfShortageRate", "sailCloth", "cargoMngType", "escort", "standard");
    private static final List<String> NUMBER_KEYS = Arrays.asList(
            "freightCount", "demurrage", "upCargoTime", "downCargoTime", "deposit", "surety", "quoteMoney",
            "tonTeuMin", "tonTeu", "price", "subtotal", "shortageRate", "piece", "weight", "sumTons");
    // kept by the server, not sent back as cargo fields
    private static final List<String> INTERNAL_KEYS = Arrays.asList(
            "id", "userId", "subType", "publishTime", "createTime", "updateTime", "readers");
    private static final List<String> SUB_TYPES = Arrays.asList("plan", "simple", "web");

    public static void register() {
        CargoApi api = new CargoApi();
        BackendServer.route("/o/cargo/", api);
        BackendServer.route("/o/order/", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        FreightRecords.sync(r.store());
        switch (r.path()) {
            case "/o/cargo/cargoList": cargoList(r); break;
            case "/o/cargo/unPublish": unPublish(r); break;
            case "/o/cargo/delete": delete(r); break;
            case "/o/cargo/getCargo": getCargo(r); break;
            case "/o/cargo/getLatestCargo": getLatestCargo(r); break;
            case "/o/cargo/addCargo": addCargo(r, false); break;
            case "/o/cargo/addPlanCargo": addCargo(r, true); break;
            case "/o/cargo/getVcode": getVcode(r); break;
            case "/o/cargo/sendOrder": sendOrder(r); break;
            case "/o/cargo/getShips": getShips(r); break;
            case "/o/cargo/readers": readers(r); break;
            case "/o/cargo/getRushedByCargoId": rushRecords(r); break;
            case "/o/order/preview": preview(r); break;
            case "/o/order/info": info(r); break;
            case "/o/order/pdf": pdf(r); break;
            default:
                r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    // ----- the cargo list -----

    /**
     * The user's cargos still open (draft, published, taken by ships), newest first, paged:
     * total (pages), datas (CargoDTO: enums as ordinals, the sub type in remark) and rushed (the
     * open order takings of those cargos, OrderTakingShipDto). type 0 lists cargos not published
     * on the web, 1 those published on the web, anything else all.
     */
    private void cargoList(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        int pageNo = FreightRecords.intParam(r, "pageNo", 1);
        int pageSize = FreightRecords.intParam(r, "pageSize", 5);
        String type = r.text("type");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cargo : store.cargos.values()) {
            if (!FreightRecords.userId(user).equals(FreightRecords.str(cargo.get("userId")))
                    || !FreightRecords.OPEN_CARGO.contains(cargo.get("status"))) {
                continue;
            }
            boolean web = "web".equals(cargo.get("subType"));
            if ((type.equals("0") && web) || (type.equals("1") && !web)) {
                continue;
            }
            mine.add(cargo);
        }
        FreightRecords.newestFirst(mine);
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> rushed = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cargo : FreightRecords.page(mine, pageNo, pageSize)) {
            datas.add(listItem(store, cargo));
            for (Map<String, Object> order : FreightRecords.ordersOfCargo(store, (String) cargo.get("id"))) {
                if (FreightRecords.openRush(order)) {
                    rushed.add(rushItem(cargo, order));
                }
            }
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("total", FreightRecords.pages(mine.size(), pageSize));
        content.put("rushed", rushed);
        content.put("datas", datas);
        r.ok(null, content);
    }

    private static Map<String, Object> listItem(Store store, Map<String, Object> cargo) {
        int rushes = 0;
        int dispatched = 0;
        for (Map<String, Object> order : FreightRecords.ordersOfCargo(store, (String) cargo.get("id"))) {
            rushes++;
            if (order.get("sentTime") != null) {
                dispatched++;
            }
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("cargoId", cargo.get("id"));
        item.put("cargoGroupId", cargo.get("id"));
        item.put("cargoPriceNum", rushes);
        item.put("publishTime", cargo.get("publishTime"));
        item.put("layStartDate", cargo.get("layStartDate"));
        item.put("layEndDate", cargo.get("layEndDate"));
        item.put("dispatchCount", dispatched);
        item.put("bindCount", rushes);
        item.put("readCount", FreightRecords.list(cargo, "readers").size());
        putOrdinal(item, "scfFreightCode", FreightRecords.FREIGHT_CODES, cargo.get("status"));
        putOrdinal(item, "cargoBigType", FreightRecords.BIG_TYPES, cargo.get("cargoBigType"));
        putOrdinal(item, "cargoType", FreightRecords.CARGO_TYPES, cargo.get("cargoType"));
        item.put("cargoName", cargo.get("cargoName"));
        item.put("startPortData", cargo.get("startPortData"));
        item.put("endPortData", cargo.get("endPortData"));
        item.put("remark", cargo.get("subType"));
        return item;
    }

    private static void putOrdinal(Map<String, Object> item, String key, List<String> names, Object name) {
        int ordinal = name == null ? -1 : names.indexOf(String.valueOf(name));
        if (ordinal >= 0) {
            item.put(key, ordinal);
        }
    }

    private static Map<String, Object> rushItem(Map<String, Object> cargo, Map<String, Object> order) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", order.get("id"));
        item.put("cargoId", order.get("cargoId"));
        item.put("shipId", order.get("shipId"));
        item.put("orderId", order.get("id"));
        item.put("masterName", order.get("masterName"));
        item.put("masterPhone", order.get("masterPhone"));
        item.put("shipName", order.get("shipName"));
        item.put("cargoUnit", unit(cargo));
        item.put("tons", FreightRecords.num(order.get("tons")));
        item.put("endTime", FreightRecords.num(order.get("endTime")));
        return item;
    }

    private static String unit(Map<String, Object> cargo) {
        Object measure = cargo.get("measure");
        return measure == null ? "吨" : FreightRecords.label("measure", measure);
    }

    // ----- one cargo -----

    private void getCargo(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> cargo = FreightRecords.ownCargo(r.store(), user, r.text("cargoId"));
        r.ok(null, cargoContent(cargo));
    }

    /** The user's latest cargo of a cargo type (to fill a new form), or null content. */
    private void getLatestCargo(Request r) throws Exception {
        Store.User user = r.user();
        String type = r.text("cargoTypeCode");
        Map<String, Object> latest = null;
        for (Map<String, Object> cargo : r.store().cargos.values()) {
            if (FreightRecords.userId(user).equals(FreightRecords.str(cargo.get("userId")))
                    && type.equals(cargo.get("cargoType"))
                    && (latest == null || FreightRecords.num(cargo.get("updateTime")) >= FreightRecords.num(latest.get("updateTime")))) {
                latest = cargo;
            }
        }
        r.ok(null, latest == null ? null : cargoContent(latest));
    }

    /** A cargo as ScfCargoDto reads it. */
    static Map<String, Object> cargoContent(Map<String, Object> cargo) {
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("cargoId", cargo.get("id"));
        content.put("cargoGroupId", cargo.get("id"));
        for (Map.Entry<String, Object> e : cargo.entrySet()) {
            if (!INTERNAL_KEYS.contains(e.getKey())) {
                content.put(e.getKey(), e.getValue());
            }
        }
        return content;
    }

    /** The ScfCargoDto fields of a posted cargo, texts as text and numbers as numbers. */
    private static Map<String, Object> cargoFields(Map<String, Object> body) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (String key : TEXT_KEYS) {
            Object value = body.get(key);
            fields.put(key, value == null ? null : FreightRecords.str(value));
        }
        for (String key : NUMBER_KEYS) {
            Object value = body.get(key);
            fields.put(key, value == null ? null : (Object) FreightRecords.dbl(value));
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonBody(Request r) {
        if (!(r.json() instanceof Map)) {
            throw new ApiException("请求数据格式错误");
        }
        return (Map<String, Object>) r.json();
    }

    /**
     * Publishes a cargo (status published) or keeps it as a draft (status edit); a new one when
     * the body has no cargoId, else the user's cargo of that id, while no order is under way for
     * it. Plans (addPlanCargo) are of sub type plan; addCargo keeps the sub type given, else
     * simple.
     */
    private void addCargo(Request r, boolean plan) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> body = jsonBody(r);
        Map<String, Object> fields = cargoFields(body);
        String status = fields.get("status") == null ? "published" : (String) fields.get("status");
        if (!status.equals("published") && !status.equals("edit")) {
            throw new ApiException("货盘状态错误");
        }
        String cargoId = FreightRecords.text(body.get("cargoId"));
        Map<String, Object> cargo = null;
        if (!cargoId.isEmpty() && !cargoId.equals("0")) {
            cargo = FreightRecords.ownCargo(store, user, cargoId);
            if (!FreightRecords.OPEN_CARGO.contains(cargo.get("status"))) {
                throw new ApiException("该货盘已派单，不能修改");
            }
        }
        if (status.equals("published")) {
            if (FreightRecords.text(fields.get("cargoName")).isEmpty()) {
                throw new ApiException("提交参数有误,货名不能为空");
            }
            if (FreightRecords.text(fields.get("startPortNo")).isEmpty()) {
                throw new ApiException("提交参数有误,货物装货港不能为空");
            }
        }
        String subType = plan ? "plan" : FreightRecords.text(body.get("cargoSubType"));
        if (!SUB_TYPES.contains(subType)) {
            subType = cargo != null && cargo.get("subType") != null ? (String) cargo.get("subType") : "simple";
        }
        long now = System.currentTimeMillis();
        if (cargo == null) {
            cargo = new LinkedHashMap<String, Object>();
            cargo.put("id", FreightRecords.newId(store, "cargo", store.cargos));
            cargo.put("userId", FreightRecords.userId(user));
            cargo.put("createTime", now);
            store.cargos.put((String) cargo.get("id"), cargo);
        }
        String id = (String) cargo.get("id");
        boolean wasPublished = !"edit".equals(cargo.get("status")) && cargo.get("status") != null;
        cargo.putAll(fields);
        cargo.put("subType", subType);
        cargo.put("updateTime", now);
        if (status.equals("edit")) {
            FreightRecords.dropRushes(store, id, null);
        } else {
            if (!wasPublished || cargo.get("publishTime") == null) {
                cargo.put("publishTime", FreightRecords.time(now));
            }
            boolean rushed = false;
            for (Map<String, Object> order : FreightRecords.ordersOfCargo(store, id)) {
                rushed |= FreightRecords.openRush(order);
            }
            cargo.put("status", rushed ? "rushed" : "published");
        }
        BackendServer.log("货盘 " + id + " (" + subType + ") " + cargo.get("status") + ": " + cargo.get("cargoName"));
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("cargoId", id);
        r.ok(status.equals("edit") ? "保存成功" : "发布成功", content);
    }

    private void unPublish(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> cargo = FreightRecords.ownCargo(store, user, r.text("cargoId"));
        if ("edit".equals(cargo.get("status"))) {
            throw new ApiException("该货盘未发布");
        }
        if (!FreightRecords.OPEN_CARGO.contains(cargo.get("status"))) {
            throw new ApiException("该货盘已派单，不能取消发布");
        }
        cargo.put("status", "edit");
        FreightRecords.dropRushes(store, (String) cargo.get("id"), null);
        r.ok("已取消发布", null);
    }

    private void delete(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> cargo = FreightRecords.ownCargo(store, user, r.text("cargoId"));
        if (!FreightRecords.OPEN_CARGO.contains(cargo.get("status"))) {
            throw new ApiException("该货盘已派单，不能删除");
        }
        FreightRecords.dropRushes(store, (String) cargo.get("id"), null);
        store.cargos.remove(cargo.get("id"));
        r.ok("删除成功", null);
    }

    // ----- ships -----

    /** Ship names matching the typed keywords (name, MMSI or the master's mobile), as JSON-array text in message. */
    private void getShips(Request r) throws Exception {
        r.user();
        String keyWords = r.text("keyWords");
        if (keyWords.isEmpty()) {
            throw new ApiException("请输入船名或手机号");
        }
        List<String> names = new ArrayList<String>();
        for (Map<String, Object> ship : r.store().ships.values()) {
            String name = FreightRecords.text(ship.get("shipName"));
            if (name.contains(keyWords) || FreightRecords.text(ship.get("mmsi")).contains(keyWords)
                    || FreightRecords.text(ship.get("masterPhone")).contains(keyWords)) {
                if (!name.isEmpty() && !names.contains(name)) {
                    names.add(name);
                }
            }
        }
        r.ok(Request.GSON.toJson(names), null);
    }

    /** Who looked at the cargo: VIP users only. */
    private void readers(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> cargo = FreightRecords.ownCargo(r.store(), user, r.text("cargoId"));
        if (!"yes".equals(user.isVip)) {
            throw new ApiException("VIP用户才可以查看数据详情");
        }
        List<Map<String, Object>> readers = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> reader : FreightRecords.list(cargo, "readers")) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("createTime", reader.get("createTime"));
            item.put("userName", reader.get("userName"));
            item.put("userPhone", reader.get("userPhone"));
            readers.add(0, item);
        }
        r.ok(null, readers);
    }

    /** Every order taking of a cargo; confirm 1 when the order was sent to that ship. */
    private void rushRecords(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> cargo = FreightRecords.ownCargo(store, user, r.text("cargoId"));
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> order : FreightRecords.ordersOfCargo(store, (String) cargo.get("id"))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("createTime", FreightRecords.time(FreightRecords.num(order.get("rushTime"))));
            item.put("shipName", order.get("shipName"));
            item.put("orderId", order.get("id"));
            item.put("confirm", order.get("sentTime") != null ? 1 : 0);
            records.add(item);
        }
        r.ok(null, records);
    }

    // ----- sending the order to a ship -----

    private static String vcodeType(String cargoId, String shipId) {
        return "sendOrder/" + cargoId + "/" + shipId;
    }

    private static String mobileOf(Store.User user) {
        return user.mobile != null && !user.mobile.isEmpty() ? user.mobile : user.loginName;
    }

    /** A code to confirm sending the order to the ship, "sent" by SMS to the cargo owner. */
    private void getVcode(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> cargo = FreightRecords.ownCargo(store, user, r.text("cargoId"));
        String shipId = r.text("shipId");
        if (openRushOf(store, cargo, shipId) == null) {
            throw new ApiException("该船舶没有有效的接单");
        }
        store.sendSmsCode(mobileOf(user), vcodeType((String) cargo.get("id"), shipId));
        r.ok("验证码已发送至您的手机，请注意查收", null);
    }

    private static Map<String, Object> openRushOf(Store store, Map<String, Object> cargo, String shipId) {
        for (Map<String, Object> order : FreightRecords.ordersOfCargo(store, (String) cargo.get("id"))) {
            if (shipId.equals(order.get("shipId")) && FreightRecords.openRush(order)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Sends the order to a ship that took the cargo: the body is the cargo as previewed, with the
     * ship (shipId, orderId, tons) and in specifyShip the code from getVcode. The order waits for
     * the ship to accept it (a task of the ship's); the other order takings end.
     */
    private void sendOrder(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Map<String, Object> body = jsonBody(r);
        Map<String, Object> cargo = FreightRecords.ownCargo(store, user, FreightRecords.text(body.get("cargoId")));
        String cargoId = (String) cargo.get("id");
        String shipId = FreightRecords.text(body.get("shipId"));
        Map<String, Object> order = store.orders.get(FreightRecords.text(body.get("orderId")));
        if (order == null || !cargoId.equals(order.get("cargoId")) || !shipId.equals(order.get("shipId"))) {
            throw new ApiException("接单记录不存在");
        }
        if (!FreightRecords.openRush(order)) {
            throw new ApiException("rushed".equals(order.get("status")) ? "该船舶接单已过期" : "该船舶接单已失效");
        }
        if (!store.useSmsCode(mobileOf(user), vcodeType(cargoId, shipId), FreightRecords.str(body.get("specifyShip")))) {
            throw new ApiException("验证码错误或已过期");
        }
        Map<String, Object> sent = cargoFields(body);
        sent.put("specifyShip", null);
        sent.put("status", "sended");
        sent.put("cargoId", cargoId);
        sent.put("cargoGroupId", cargoId);
        long now = System.currentTimeMillis();
        order.put("cargo", sent);
        if (FreightRecords.num(body.get("tons")) > 0) {
            order.put("tons", (double) FreightRecords.num(body.get("tons")));
        }
        if (sent.get("price") != null) {
            order.put("price", sent.get("price"));
        }
        order.put("status", "sended");
        order.put("sentTime", now);
        cargo.put("status", "sended");
        FreightRecords.dropRushes(store, cargoId, (String) order.get("id"));
        FreightRecords.addOpt(order, 2, "货方发送运单", "查看", "/o/order/info?oid=" + order.get("id") + "&role=cargo");
        Map<String, Object> task = FreightRecords.newTask(store, order, "contract", "status1", "ship",
                FreightRecords.str(order.get("shipOwnerId")), FreightRecords.userId(user), "待船方确认运单");
        task.put("expireTime", now + FreightRecords.CONFIRM_VALID_MS);
        FreightRecords.push(store, task, FreightRecords.str(order.get("shipOwnerId")), "新运单",
                "货方向" + order.get("shipName") + "发送了运单" + order.get("id") + "，请确认");
        r.ok("运单已发送，等待船方确认", null);
    }

    // ----- pages -----

    /** The order as it would be sent, built from the posted cargo (raw HTML, no envelope). */
    private void preview(Request r) throws Exception {
        Store.User user = r.store().userOfSession(r.sessionId());
        if (user == null) {
            r.html(200, page("运单预览", "<p>" + Store.NOT_LOGGED_IN + "</p>"));
            return;
        }
        if (!"cargo".equals(r.text("role")) || !FreightRecords.userId(user).equals(r.text("uid"))) {
            r.html(200, page("运单预览", "<p>参数错误</p>"));
            return;
        }
        if (!(r.json() instanceof Map)) {
            r.html(200, page("运单预览", "<p>没有货盘信息</p>"));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> body = (Map<String, Object>) r.json();
        StringBuilder html = new StringBuilder();
        html.append(cargoTable(cargoFields(body), unitOf(body)));
        if (!FreightRecords.text(body.get("shipName")).isEmpty()) {
            html.append("<h4>承运船舶</h4><table>");
            row(html, "船名", body.get("shipName"));
            if (FreightRecords.num(body.get("tons")) > 0) {
                row(html, "载货量", FreightRecords.num(body.get("tons")) + unitOf(body));
            }
            html.append("</table>");
        }
        r.html(200, page("运单预览", html.toString()));
    }

    private static String unitOf(Map<String, Object> cargo) {
        return unit(cargo);
    }

    /**
     * An order's page for one side (role cargo or ship), for the Authorization header's user:
     * the cargo, the ship, the freight report, the history, and the links the app's web view
     * handles (tel:, scf://payFreight with scf://setPayPassword and scf://bindCard while the user
     * has no pay password or no card to pay with, scf://saveBeef, scf://editFreight).
     */
    private void info(Request r) throws Exception {
        Store store = r.store();
        Store.User user = store.userOfSession(r.sessionId());
        if (user == null) {
            r.html(200, page("运单详情", "<p>" + Store.NOT_LOGGED_IN + "</p>"));
            return;
        }
        String role = r.text("role");
        Map<String, Object> order = store.orders.get(r.text("oid"));
        if (order == null || !(role.equals("cargo") || role.equals("ship")) || !FreightRecords.isParty(order, user, role)) {
            r.html(200, page("运单详情", "<p>运单不存在</p>"));
            return;
        }
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        String status = FreightRecords.text(order.get("status"));
        StringBuilder html = new StringBuilder();
        html.append("<table>");
        row(html, "运单号", order.get("id"));
        row(html, "状态", FreightRecords.label("orderStatus", status));
        html.append("</table>");
        html.append(cargoTable(cargo, unit(cargo)));
        html.append("<h4>承运船舶</h4><table>");
        row(html, "船名", order.get("shipName"));
        row(html, "载货量", FreightRecords.amount(FreightRecords.dbl(order.get("tons"))) + unit(cargo));
        if (order.get("price") != null) {
            row(html, "运价", FreightRecords.amount(FreightRecords.dbl(order.get("price"))) + " 元/" + unit(cargo));
        }
        row(html, "船长", order.get("masterName"));
        String phone = FreightRecords.text(order.get("masterPhone"));
        if (!phone.isEmpty()) {
            html.append("<tr><th>电话</th><td><a href=\"tel:").append(FreightRecords.html(phone)).append("\">")
                    .append(FreightRecords.html(phone)).append("</a></td></tr>");
        }
        html.append("</table>");
        Map<String, Object> report = FreightRecords.map(order.get("report"));
        if (report != null) {
            html.append("<h4>运费申报</h4><table>");
            row(html, "实际装载量", report.get("realTons") + unit(cargo));
            row(html, "实际运费", report.get("realCost") + " 元");
            row(html, "滞期时间", report.get("demurrageTime") + " 天");
            row(html, "滞期费", report.get("demurrageCost") + " 元");
            row(html, "合计", FreightRecords.amount(FreightRecords.dbl(report.get("totalCost"))) + " 元");
            html.append("</table>");
            String fileUrl = FreightRecords.text(report.get("fileUrl"));
            if (!fileUrl.isEmpty()) {
                html.append("<p><a href=\"").append(FreightRecords.html(fileUrl)).append("\">查看单证</a></p>");
            }
        }
        html.append("<h4>运单记录</h4><table>");
        for (Map<String, Object> opt : FreightRecords.list(order, "opts")) {
            html.append("<tr><th>").append(FreightRecords.html(opt.get("optTime"))).append("</th><td>")
                    .append(FreightRecords.html(opt.get("optName")));
            String link = FreightRecords.text(opt.get("linkUrl"));
            // a link to this page itself is left out (the web view would follow it without the session)
            if (!link.isEmpty() && !link.startsWith("/o/order/info")) {
                html.append(" <a href=\"").append(FreightRecords.html(link)).append("\">")
                        .append(FreightRecords.html(opt.get("linkName"))).append("</a>");
            }
            html.append("</td></tr>");
        }
        html.append("</table>");
        html.append(actions(store, user, order, role, status));
        r.html(200, page("运单详情", html.toString()));
    }

    // the links of the cargo side: pay the freight (first set a pay password, bind a card), appeal, edit the cargo again
    private static String actions(Store store, Store.User user, Map<String, Object> order, String role, String status) {
        if (!role.equals("cargo")) {
            return "";
        }
        StringBuilder html = new StringBuilder("<p>");
        for (Map<String, Object> task : store.tasks.values()) {
            if (order.get("id").equals(task.get("orderId")) && "freight".equals(task.get("itemName"))
                    && !FreightRecords.isTrue(task.get("done")) && task.get("walletId") != null) {
                Map<String, Object> wallet = store.wallets.get(FreightRecords.str(task.get("walletId")));
                if (wallet != null && !FreightRecords.walletPaid(wallet)) {
                    html.append("<a href=\"scf://payFreight?walletId=").append(FreightRecords.html(wallet.get("id")))
                            .append("\">支付运费</a> ");
                    if (!store.payPasswords.containsKey(user.id)) {
                        html.append("<a href=\"scf://setPayPassword\">设置支付密码</a> ");
                    }
                    if (Wallets.cards(store, user.id, "pay", null).isEmpty()) {
                        html.append("<a href=\"scf://bindCard\">绑定充值卡</a> ");
                    }
                }
            }
        }
        if (status.equals("transporting") || status.equals("reported") || status.equals("finished")) {
            html.append("<a href=\"scf://saveBeef?freightId=").append(FreightRecords.html(order.get("id")))
                    .append("\">申诉</a> ");
        }
        Map<String, Object> cargo = store.cargos.get(FreightRecords.str(order.get("cargoId")));
        if ((status.equals("canceled") || status.equals("expired")) && cargo != null
                && FreightRecords.OPEN_CARGO.contains(cargo.get("status"))) {
            html.append("<a href=\"scf://editFreight?cargoId=").append(FreightRecords.html(cargo.get("id")))
                    .append("\">重新编辑货盘</a>");
        }
        return html.append("</p>").toString();
    }

    private static String cargoTable(Map<String, Object> c, String unit) {
        StringBuilder html = new StringBuilder("<h4>货物信息</h4><table>");
        row(html, "货主", c.get("cargoCompName"));
        row(html, "货名", c.get("cargoName"));
        row(html, "货物大类", labelOrNull("cargoBigType", c.get("cargoBigType")));
        row(html, "货物种类", labelOrNull("cargoType", c.get("cargoType")));
        row(html, "装货港", c.get("startPortData"));
        row(html, "卸货港", c.get("endPortData"));
        if (c.get("layStartDate") != null || c.get("layEndDate") != null) {
            row(html, "受载期", FreightRecords.text(c.get("layStartDate")) + " ~ " + FreightRecords.text(c.get("layEndDate")));
        }
        row(html, "有效期", c.get("effectDays"));
        if (FreightRecords.dbl(c.get("tonTeu")) > 0) {
            String min = FreightRecords.dbl(c.get("tonTeuMin")) > 0
                    ? FreightRecords.amount(FreightRecords.dbl(c.get("tonTeuMin"))) + " ~ " : "";
            row(html, "货量", min + FreightRecords.amount(FreightRecords.dbl(c.get("tonTeu"))) + unit);
        }
        positive(html, "运价", c.get("price"), " 元/" + unit);
        positive(html, "滞期费", c.get("demurrage"), " 元/吨·天");
        positive(html, "装货时间", c.get("upCargoTime"), " 天");
        positive(html, "卸货时间", c.get("downCargoTime"), " 天");
        positive(html, "亏吨率", c.get("shortageRate"), "");
        positive(html, "成约金", c.get("deposit"), " 元");
        positive(html, "担保金", c.get("surety"), " 元");
        row(html, "税率", labelOrNull("taxRate", c.get("taxRate")));
        row(html, "付款方式", labelOrNull("payStyle", c.get("payStyle")));
        row(html, "结算期", labelOrNull("payPeriod", c.get("payPeriod")));
        row(html, "亏舱费", labelOrNull("fillFreight", c.get("fillFreight")));
        row(html, "贸易类型", labelOrNull("tradeType", c.get("tradeType")));
        row(html, "货物类型", labelOrNull("goodsType", c.get("goodsType")));
        row(html, "押运", labelOrNull("escort", c.get("escort")));
        row(html, "说明", c.get("description"));
        return html.append("</table>").toString();
    }

    private static String labelOrNull(String field, Object name) {
        return name == null ? null : FreightRecords.label(field, name);
    }

    private static void positive(StringBuilder html, String name, Object value, String suffix) {
        if (FreightRecords.dbl(value) > 0) {
            row(html, name, FreightRecords.amount(FreightRecords.dbl(value)) + suffix);
        }
    }

    private static void row(StringBuilder html, String name, Object value) {
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return;
        }
        html.append("<tr><th>").append(name).append("</th><td>").append(FreightRecords.html(value)).append("</td></tr>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title>"
                + "<style>th{text-align:left;color:#666;font-weight:normal;padding-right:12px}</style>"
                + "</head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /**
     * An order's document for one step of its history (the contract when the cargo owner
     * confirmed it, the settlement when the freight was paid). The download sends no session,
     * so the link carries the order's key.
     */
    private void pdf(Request r) throws Exception {
        Store store = r.store();
        Map<String, Object> order = store.orders.get(r.text("oid"));
        if (order == null || order.get("pdfKey") == null || !order.get("pdfKey").equals(r.text("key"))) {
            r.html(404, "<html><body>404 Not Found</body></html>");
            return;
        }
        Map<String, Object> step = null;
        for (Map<String, Object> opt : FreightRecords.list(order, "opts")) {
            if (String.valueOf(FreightRecords.num(opt.get("optCode"))).equals(r.text("optCode"))
                    && "PDF".equals(opt.get("linkName"))) {
                step = opt;
            }
        }
        if (step == null) {
            r.html(404, "<html><body>404 Not Found</body></html>");
            return;
        }
        r.file("application/pdf", Pdf.page(FreightRecords.num(step.get("optCode")) == 6 ? "运费结算单" : "水路货物运输合同",
                documentLines(store, order)));
    }

    private static List<String> documentLines(Store store, Map<String, Object> order) {
        Map<String, Object> cargo = FreightRecords.cargoView(store, order);
        String unit = unit(cargo);
        List<String> lines = new ArrayList<String>();
        lines.add("运单号: " + order.get("id"));
        lines.add("状态: " + FreightRecords.label("orderStatus", order.get("status")));
        lines.add("货主: " + FreightRecords.text(cargo.get("cargoCompName")));
        lines.add("货名: " + FreightRecords.text(cargo.get("cargoName")));
        lines.add("航线: " + FreightRecords.text(cargo.get("startPortData")) + " ~ " + FreightRecords.text(cargo.get("endPortData")));
        lines.add("受载期: " + FreightRecords.text(cargo.get("layStartDate")) + " ~ " + FreightRecords.text(cargo.get("layEndDate")));
        lines.add("船名: " + FreightRecords.text(order.get("shipName")) + "  船长: " + FreightRecords.text(order.get("masterName"))
                + "  电话: " + FreightRecords.text(order.get("masterPhone")));
        lines.add("载货量: " + FreightRecords.amount(FreightRecords.dbl(order.get("tons"))) + unit
                + "  运价: " + FreightRecords.amount(FreightRecords.dbl(order.get("price"))) + " 元/" + unit);
        if (FreightRecords.dbl(cargo.get("demurrage")) > 0) {
            lines.add("滞期费: " + FreightRecords.amount(FreightRecords.dbl(cargo.get("demurrage"))) + " 元/吨·天");
        }
        Map<String, Object> report = FreightRecords.map(order.get("report"));
        if (report != null) {
            lines.add("实际装载量: " + report.get("realTons") + unit + "  实际运费: " + report.get("realCost") + " 元");
            lines.add("滞期时间: " + report.get("demurrageTime") + " 天  滞期费: " + report.get("demurrageCost") + " 元");
            lines.add("合计: " + FreightRecords.amount(FreightRecords.dbl(report.get("totalCost"))) + " 元");
        }
        lines.add("");
        for (Map<String, Object> opt : FreightRecords.list(order, "opts")) {
            lines.add(FreightRecords.text(opt.get("optTime")) + "  " + FreightRecords.text(opt.get("optName")));
        }
        return lines;
    }

    // ----- test hooks (the ship side, which has no app here) -----

    /** A cargo the user published earlier, kept as addCargo keeps a posted one; returns its id. */
    public static String published(String loginName, Map<String, Object> cargo) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            long now = System.currentTimeMillis();
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("id", FreightRecords.newId(store, "cargo", store.cargos));
            record.put("userId", FreightRecords.userId(store.userByName(loginName)));
            record.put("createTime", now);
            record.putAll(cargoFields(cargo));
            record.put("status", "published");
            record.put("subType", "simple");
            record.put("updateTime", now);
            record.put("publishTime", FreightRecords.time(now));
            store.cargos.put((String) record.get("id"), record);
            return (String) record.get("id");
        }
    }

    /**
     * A ship takes (rushes) a published cargo, offering tons (0: the ship's tonnage) at a price
     * per unit; the cargo owner may choose it for RUSH_VALID_MS. Returns the order id.
     */
    public static String rush(String cargoId, String shipId, int tons, double price) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            FreightRecords.sync(store);
            Map<String, Object> cargo = store.cargos.get(cargoId);
            if (cargo == null || !("published".equals(cargo.get("status")) || "rushed".equals(cargo.get("status")))) {
                throw new IllegalStateException("cargo " + cargoId + " is not published");
            }
            Map<String, Object> ship = FreightRecords.ship(store, shipId);
            if (ship == null) {
                throw new IllegalStateException("no ship " + shipId);
            }
            if (openRushOf(store, cargo, shipId) != null) {
                throw new IllegalStateException("ship " + shipId + " has already taken cargo " + cargoId);
            }
            long now = System.currentTimeMillis();
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("id", FreightRecords.newId(store, "order", store.orders));
            order.put("cargoId", cargoId);
            order.put("shipId", shipId);
            order.put("shipName", ship.get("shipName"));
            order.put("masterName", ship.get("masterName"));
            order.put("masterPhone", ship.get("masterPhone"));
            order.put("shipOwnerId", String.valueOf(FreightRecords.num(ship.get("ownerId"))));
            order.put("cargoOwnerId", cargo.get("userId"));
            order.put("tons", (double) (tons > 0 ? tons : FreightRecords.num(ship.get("tons"))));
            order.put("price", price);
            order.put("status", "rushed");
            order.put("rushTime", now);
            order.put("endTime", now + FreightRecords.RUSH_VALID_MS);
            order.put("createTime", now);
            order.put("pdfKey", store.token(8));
            store.orders.put((String) order.get("id"), order);
            FreightRecords.addOpt(order, 1, "船方接单", "", "");
            cargo.put("status", "rushed");
            BackendServer.log("船舶 " + ship.get("shipName") + " 接单 货盘 " + cargoId + " (运单 " + order.get("id") + ")");
            return (String) order.get("id");
        }
    }

    /** A ship's owner looks at a cargo (its readers, which VIP users may see). */
    public static void shipReads(String cargoId, String shipId) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Map<String, Object> cargo = store.cargos.get(cargoId);
            Map<String, Object> ship = FreightRecords.ship(store, shipId);
            if (cargo == null || ship == null) {
                throw new IllegalStateException("no cargo " + cargoId + " or ship " + shipId);
            }
            Map<String, Object> reader = new LinkedHashMap<String, Object>();
            reader.put("createTime", FreightRecords.now());
            reader.put("userName", ship.get("masterName") + "(" + ship.get("shipName") + ")");
            reader.put("userPhone", ship.get("masterPhone"));
            FreightRecords.list(cargo, "readers").add(reader);
        }
    }

    /** The code getVcode sent for sending this cargo's order to this ship, or null. */
    public static String lastVcode(String cargoId, String shipId) {
        synchronized (BackendServer.LOCK) {
            Store store = BackendServer.store();
            Map<String, Object> cargo = store.cargos.get(cargoId);
            Store.User owner = cargo == null ? null : store.userById(FreightRecords.num(cargo.get("userId")));
            if (owner == null) {
                return null;
            }
            Store.Code code = store.smsCodes.get(mobileOf(owner) + "/" + vcodeType(cargoId, shipId));
            return code == null ? null : code.value;
        }
    }
}
