// Stand-in for the app's backend (stubs/server): start-up checks, accounts (register, three
// ways to log in, password reset, logout, profile, avatar, real-name authentication),
// companies, ports, settings, advisers and demands, company certification and pay requests.
// Paths: /mobile/info, /u/..., /a/..., /f/...
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserApi implements BackendServer.Endpoint {

    private static final String[] CHECK_TYPES = {"register", "findPassword", "login"};

    public static void register() {
        UserApi api = new UserApi();
        BackendServer.route("/mobile/info", api);
        BackendServer.route("/u/", api);
        BackendServer.route("/a/", api);
        BackendServer.route("/f/", api);
    }

    @Override
    public void handle(Request r) throws Exception {
        switch (r.path()) {
            case "/mobile/info": mobileInfo(r); break;
            case "/u/mobile/app/info": appInfo(r); break;
            case "/u/mobile/update": update(r); break;
            case "/u/user/syncPubKey": syncPubKey(r); break;
            case "/u/user/autoLogin": autoLogin(r); break;
            case "/u/user/login": login(r); break;
            case "/u/user/captcha": captcha(r); break;
            case "/u/user/checkCode": checkCode(r); break;
            case "/u/user/loginWithSms": loginWithSms(r); break;
            case "/u/user/findPassword": findPassword(r); break;
            case "/u/user/register": registerUser(r); break;
            case "/u/user/logout": logout(r); break;
            case "/u/user/userUpdate": userUpdate(r); break;
            case "/u/user/upload/logo": uploadLogo(r); break;
            case "/u/userAuth/get": authGet(r); break;
            case "/u/userAuth/save": authSave(r); break;
            case "/u/userAuth/isAuth": isAuth(r); break;
            case "/u/user/company/companyList": companyList(r); break;
            case "/u/user/company/getEnterCompanys": enterCompanies(r); break;
            case "/u/user/company/getCompany": getCompany(r); break;
            case "/u/user/company/save": saveCompany(r); break;
            case "/u/user/company/delete": deleteCompany(r); break;
            case "/u/common/port/allPorts": allPorts(r); break;
            case "/u/common/port/addPort": addPort(r); break;
            case "/u/common/config": config(r); break;
            case "/u/user/saveDemand": saveDemand(r); break;
            case "/a/advisor/api/getServiceAdvisors": advisers(r); break;
            case "/f/api/companyAuth_apply": companyAuthApply(r); break;
            case "/f/api/pay_apply": payApply(r); break;
            default:
                r.html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    // ----- start-up -----

    /** Whether the site is open; refused with a notice while it is being upgraded. */
    private void mobileInfo(Request r) throws Exception {
        String notice = r.store().upgradeMessage;
        if (notice != null) {
            r.failure(notice);
        } else {
            r.ok(null, null);
        }
    }

    /** The device's details, sent on the app's first start. */
    private void appInfo(Request r) throws Exception {
        Map<String, Object> info = new LinkedHashMap<String, Object>(r.params());
        info.put("time", System.currentTimeMillis());
        r.store().appInfos.add(info);
        r.ok("保存成功", null);
    }

    /** The latest release of an app (id=cargo): version, url, note. */
    private void update(Request r) throws Exception {
        Map<String, Object> release = r.store().appVersions.get(r.text("id"));
        if (release == null) {
            throw new ApiException("未找到该应用的版本信息");
        }
        r.ok(null, release);
    }

    /** Keeps the client's public key and answers the server's own in message. */
    private void syncPubKey(Request r) throws Exception {
        String clientKey = r.text("clientPubkey");
        if (Rsa.readPublicKey(clientKey) == null) {
            throw new ApiException("公钥格式错误");
        }
        Store store = r.store();
        if (!r.text("deviceId").isEmpty()) {
            store.clientKeys.put("device:" + r.text("deviceId"), clientKey);
        }
        if (!r.text("userId").isEmpty() && !r.text("userId").equals("0")) {
            store.clientKeys.put("user:" + r.text("userId"), clientKey);
        }
        r.ok(BackendServer.rsa().publicKeyBase64(), null);
    }

    // ----- logging in -----

    /** Logs in again with the binding code issued at a login. */
    private void autoLogin(Request r) throws Exception {
        Store store = r.store();
        Store.Binding binding = store.bindings.get(r.text("bindingCode"));
        String uid = r.text("uid");
        if (binding == null || (!uid.isEmpty() && !uid.equals(String.valueOf(binding.userId)))) {
            throw new ApiException("登录信息已失效，请重新登录");
        }
        Store.User user = store.userById(binding.userId);
        if (user == null) {
            throw new ApiException("用户不存在，请重新登录");
        }
        user.registrationId = r.param("registrationId");
        Store.Session session = store.newSession(user, binding.code);
        r.ok("登录成功", store.loginContent(user, session));
    }

    /** Password login: the password comes RSA-encrypted under the server's key. */
    private void login(Request r) throws Exception {
        Store store = r.store();
        String userName = r.text("userName");
        if (userName.isEmpty()) {
            throw new ApiException("用户名不能为空！");
        }
        String password = BackendServer.rsa().decrypt(r.param("password"));
        if (password == null) {
            throw new ApiException("密码解密失败，请重新登录");
        }
        Store.User user = store.userByName(userName);
        if (user == null || !password.equals(user.password)) {
            throw new ApiException("用户名或密码错误");
        }
        user.registrationId = r.param("registrationId");
        Store.Session session = store.login(user, r.param("simCardNo"));
        r.ok("登录成功", store.loginContent(user, session));
    }

    /** A captcha image of a random code and its token. */
    private void captcha(Request r) throws Exception {
        Store store = r.store();
        String code = store.digits(4);
        String token = store.newCaptcha(store.token(16), code);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("cToken", token);
        content.put("img", "data:image/png;base64," + Base64.getEncoder().encodeToString(Captcha.png(code)));
        r.ok(null, content);
    }

    /** Sends an SMS code for a mobile and a check type (login, findPassword, register). */
    private void checkCode(Request r) throws Exception {
        Store store = r.store();
        String mobile = r.text("mobile");
        String checkType = r.text("checkType");
        if (mobile.isEmpty()) {
            throw new ApiException("手机号不能为空！");
        }
        boolean known = false;
        for (String type : CHECK_TYPES) {
            known |= type.equals(checkType);
        }
        if (!known) {
            throw new ApiException("验证码类型错误");
        }
        boolean registered = store.userByName(mobile) != null;
        if (checkType.equals("register") && registered) {
            throw new ApiException("该手机号已注册");
        }
        if (!checkType.equals("register") && !registered) {
            throw new ApiException("该手机号未注册");
        }
        store.sendSmsCode(mobile, checkType);
        r.ok("验证码已发送，请注意查收", null);
    }

    /** SMS login: the captcha text and the SMS code of type login. */
    private void loginWithSms(Request r) throws Exception {
        Store store = r.store();
        String mobile = r.text("mobile");
        if (!store.useCaptcha(r.param("cToken"), r.param("vcode"))) {
            throw new ApiException("随机验证码错误或已过期");
        }
        Store.User user = store.userByName(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        if (!store.useSmsCode(mobile, "login", r.param("sms"))) {
            throw new ApiException("手机短信码错误或已过期");
        }
        user.registrationId = r.param("registrationId");
        Store.Session session = store.login(user, r.param("simCardNo"));
        r.ok("登录成功", store.loginContent(user, session));
    }

    /**
     * Sets a new password (sent plain by the app) after the SMS code of type findPassword; the
     * "trueName" field must name the user: the true name or the last six of the ID-card number.
     * Every login of the user ends.
     */
    private void findPassword(Request r) throws Exception {
        Store store = r.store();
        String mobile = r.text("mobile");
        String password = r.text("password");
        Store.User user = store.userByName(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        if (password.isEmpty()) {
            throw new ApiException("密码不能为空！");
        }
        if (!identifies(user, r.text("trueName"))) {
            throw new ApiException("身份信息不匹配");
        }
        if (!store.useSmsCode(mobile, "findPassword", r.param("checkCode"))) {
            throw new ApiException("验证码错误或已过期");
        }
        user.password = password;
        store.logoutEverywhere(user.id);
        r.ok("密码修改成功，请重新登录", null);
    }

    private static boolean identifies(Store.User user, String given) {
        if (given.isEmpty()) {
            return false;
        }
        if (given.equals(user.trueName)) {
            return true;
        }
        String idCard = user.idCardNo;
        return idCard != null && idCard.length() >= 6 && given.equalsIgnoreCase(idCard.substring(idCard.length() - 6));
    }

    /**
     * Registers a cargo owner: loginName (the mobile number), password (RSA-encrypted) and
     * smsCode (an SMS code of type register sent to that mobile).
     */
    private void registerUser(Request r) throws Exception {
        Store store = r.store();
        String loginName = r.text("loginName");
        if (loginName.isEmpty()) {
            throw new ApiException("手机号不能为空！");
        }
        if (store.userByName(loginName) != null) {
            throw new ApiException("该手机号已注册");
        }
        String password = BackendServer.rsa().decrypt(r.param("password"));
        if (password == null) {
            throw new ApiException("密码解密失败，请重试");
        }
        if (password.trim().isEmpty()) {
            throw new ApiException("密码不能为空！");
        }
        if (!store.useSmsCode(loginName, "register", r.param("smsCode"))) {
            throw new ApiException("验证码错误或已过期");
        }
        Store.User user = store.addUser(loginName, password, null);
        BackendServer.log("注册新用户 " + loginName + " (id " + user.id + ")");
        r.ok("注册成功", user.toMap());
    }

    /** Ends this session and the login (binding) it came from. */
    private void logout(Request r) throws Exception {
        r.user();
        Store store = r.store();
        Store.Session session = store.sessions.remove(r.sessionId());
        if (session != null && session.bindingCode != null) {
            store.bindings.remove(session.bindingCode);
        }
        r.ok("退出成功", null);
    }

    // ----- profile and real-name authentication -----

    private void userUpdate(Request r) throws Exception {
        Store.User user = r.user();
        String uid = r.text("uid");
        if (!uid.isEmpty() && !uid.equals(String.valueOf(user.id))) {
            throw new ApiException("不能修改其他用户的信息");
        }
        String mobile = r.text("mobile");
        if (!mobile.isEmpty()) {
            Store.User other = r.store().userByName(mobile);
            if (other != null && other != user) {
                throw new ApiException("该手机号已被其他账号使用");
            }
            user.mobile = mobile;
        }
        if (r.param("trueName") != null) user.trueName = r.text("trueName");
        if (r.param("nickName") != null) user.nickName = r.text("nickName");
        if (r.param("email") != null) user.email = r.text("email");
        if (r.param("idCardNo") != null) user.idCardNo = r.text("idCardNo");
        r.ok("修改成功", null);
    }

    /** Keeps the uploaded avatar and answers its URL in message. */
    private void uploadLogo(Request r) throws Exception {
        Store.User user = r.user();
        if (r.files().isEmpty() || r.files().get(0).data.length == 0) {
            throw new ApiException("请选择要上传的图片");
        }
        user.userLogo = r.store().saveFile(r.files().get(0));
        r.ok(user.userLogo, null);
    }

    /** The user's real-name authentication, or null when there is none. */
    private void authGet(Request r) throws Exception {
        Store.User user = r.user();
        Store.AuthRecord record = r.store().auths.get(user.id);
        r.ok(null, record == null ? null : record.toMap());
    }

    /**
     * Keeps a real-name submission (ID-card front and back images, ID-card and bank-card
     * numbers) and reviews it at once: a well-formed submission passes.
     */
    private void authSave(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Store.AuthRecord old = store.auths.get(user.id);
        if (old != null && old.state == 1) {
            throw new ApiException("您已通过实名认证");
        }
        if (r.files().size() < 2) {
            throw new ApiException("请提交身份证正反面图片");
        }
        if (r.text("idCardNo").isEmpty()) {
            throw new ApiException("请填写身份证号码");
        }
        if (r.text("bankCard").isEmpty()) {
            throw new ApiException("请填写银行卡号码");
        }
        Store.AuthRecord record = new Store.AuthRecord();
        record.userId = user.id;
        record.idCardNo = r.text("idCardNo");
        record.bankCard = r.text("bankCard");
        record.cardFrontUrl = store.saveFile(r.files().get(0));
        record.cardBackUrl = store.saveFile(r.files().get(1));
        review(record);
        store.auths.put(user.id, record);
        if (record.state == 1) {
            user.idCardNo = record.idCardNo;
            r.ok("认证成功", null);
        } else {
            r.ok("认证未通过：" + record.result, null);
        }
    }

    // the platform's review, here a plain check of the numbers
    private static void review(Store.AuthRecord record) {
        if (!record.idCardNo.matches("\\d{17}[\\dXx]|\\d{15}")) {
            record.state = 2;
            record.result = "身份证号码格式不正确";
        } else if (!record.bankCard.replace(" ", "").matches("\\d{12,19}")) {
            record.state = 2;
            record.result = "银行卡号码格式不正确";
        } else {
            record.state = 1;
            record.result = "认证通过";
        }
    }

    private void isAuth(Request r) throws Exception {
        Store.User user = r.user();
        Store.AuthRecord record = r.store().auths.get(user.id);
        r.ok(null, record != null && record.state == 1);
    }

    // ----- companies -----

    private List<Map<String, Object>> companyMaps(Request r, Store.User user) {
        String role = r.text("roleCodeStr");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Company c : r.store().companiesOf(user.id)) {
            if (role.isEmpty() || c.role == null || role.equals(c.role)) {
                list.add(c.toMap());
            }
        }
        return list;
    }

    private void companyList(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("companyDatas", companyMaps(r, user));
        r.ok(null, content);
    }

    /** The companies the user can publish cargo for (the bare list). */
    private void enterCompanies(Request r) throws Exception {
        Store.User user = r.user();
        r.ok(null, companyMaps(r, user));
    }

    private Store.Company ownCompany(Request r, Store.User user, String id) {
        Store.Company company = null;
        try {
            company = r.store().companies.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // no such company
        }
        if (company == null || company.userId != user.id) {
            throw new ApiException("公司不存在");
        }
        return company;
    }

    private void getCompany(Request r) throws Exception {
        Store.User user = r.user();
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("compData", ownCompany(r, user, r.text("compId")).toMap());
        r.ok(null, content);
    }

    /** Adds a company, or changes one (id given); a changed name or number needs certifying again. */
    private void saveCompany(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        String compName = r.text("compName");
        String address = r.text("address");
        String ctCodeStr = r.text("ctCodeStr");
        if (compName.isEmpty()) {
            throw new ApiException("公司名不能为空！");
        }
        if (address.isEmpty()) {
            throw new ApiException("公司地址不能为空！");
        }
        if (ctCodeStr.isEmpty()) {
            throw new ApiException("证件号不能为空！");
        }
        String id = r.text("id");
        Store.Company company = id.isEmpty() || id.equals("0") ? null : ownCompany(r, user, id);
        for (Store.Company other : store.companiesOf(user.id)) {
            if (other != company && ctCodeStr.equals(other.ctCodeStr)) {
                throw new ApiException("该证件号的公司已存在");
            }
        }
        if (company == null) {
            company = new Store.Company();
            company.id = store.nextId("company");
            company.userId = user.id;
            store.companies.put(company.id, company);
        } else if (!compName.equals(company.compName) || !ctCodeStr.equals(company.ctCodeStr)) {
            company.verifyStatus = null;
        }
        company.role = r.param("role") == null ? "cargo" : r.text("role");
        company.compName = compName;
        company.address = address;
        company.ctCodeStr = ctCodeStr;
        company.ctCode = r.param("ctCode");
        r.ok("保存成功", company.toMap());
    }

    private void deleteCompany(Request r) throws Exception {
        Store.User user = r.user();
        Store.Company company = ownCompany(r, user, r.text("compId"));
        r.store().companies.remove(company.id);
        r.ok("删除成功", null);
    }

    /** Certifies the user's company with this certificate number when its details are complete. */
    private void companyAuthApply(Request r) throws Exception {
        Store.User user = r.user();
        Store.Company company = companyByCode(r, user, r.text("ctCodeStr"));
        if ("pass".equals(company.verifyStatus)) {
            throw new ApiException("该公司已通过认证");
        }
        if (company.compName == null || company.compName.isEmpty()
                || company.address == null || company.address.isEmpty()) {
            throw new ApiException("公司信息不完整，请先完善公司信息");
        }
        company.verifyStatus = "pass";
        r.ok("认证申请已通过", null);
    }

    private Store.Company companyByCode(Request r, Store.User user, String ctCodeStr) {
        for (Store.Company c : r.store().companiesOf(user.id)) {
            if (!ctCodeStr.isEmpty() && ctCodeStr.equals(c.ctCodeStr)) {
                return c;
            }
        }
        throw new ApiException("未找到该证件号的公司");
    }

    /** A request that a certified company of the user pays a task of the user's. */
    private void payApply(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        Store.Company company = companyByCode(r, user, r.text("compCodeStr"));
        if (!"pass".equals(company.verifyStatus)) {
            throw new ApiException("该公司未通过认证，不能申请企业支付");
        }
        String taskId = r.text("taskId");
        Map<String, Object> task = store.tasks.get(taskId);
        // the task the user is to pay (its freight, say)
        if (task == null || !FreightRecords.userId(user).equals(FreightRecords.str(task.get("fromUserId")))) {
            throw new ApiException("任务不存在");
        }
        Map<String, Object> apply = new LinkedHashMap<String, Object>();
        apply.put("userId", user.id);
        apply.put("companyId", company.id);
        apply.put("taskId", taskId);
        apply.put("time", System.currentTimeMillis());
        store.payApplies.add(apply);
        r.ok("企业支付申请已提交", null);
    }

    // ----- ports, settings, advisers, demands -----

    /**
     * Every port, in the order of the cities: a list of {portNo, portName, portCityCode}, the
     * city code as the app's ScfPortCityCode.getCode(). The app saves the whole reply to its
     * file "area".
     */
    private void allPorts(Request r) throws Exception {
        Store store = r.store();
        List<Map<String, Object>> ports = new ArrayList<Map<String, Object>>();
        for (Store.City city : store.cities) {
            for (Store.Port port : store.ports) {
                if (city.code.equals(port.portCityCode)) {
                    ports.add(port.toMap());
                }
            }
        }
        r.ok(null, ports);
    }

    /** Adds a port to a city; the reply names it as every caller reads it. */
    private void addPort(Request r) throws Exception {
        r.user();
        Store store = r.store();
        Store.City city = store.city(r.text("portCityCode"));
        String name = r.text("portName");
        if (city == null) {
            throw new ApiException("港口所在城市不存在");
        }
        if (name.isEmpty()) {
            throw new ApiException("港口名称不能为空");
        }
        for (Store.Port p : store.ports) {
            if (p.portCityCode.equals(city.code) && p.portName.equals(name)) {
                throw new ApiException("该港口已存在");
            }
        }
        String portNo = r.text("portNo");
        if (!portNo.isEmpty() && store.port(portNo) != null) {
            throw new ApiException("港口编号已存在");
        }
        while (portNo.isEmpty() || store.port(portNo) != null) {
            portNo = String.format("P%04d", store.nextId("port"));
        }
        Store.Port port = new Store.Port();
        port.portNo = portNo;
        port.portName = name;
        port.portCityCode = city.code;
        store.ports.add(port);
        Map<String, Object> content = port.toMap();
        content.put("portName", city.name + " " + name);
        content.put("fullPortName", city.name + "." + name);
        r.ok("新增港口成功", content);
    }

    private void config(Request r) throws Exception {
        r.ok(null, new LinkedHashMap<String, Object>(r.store().config));
    }

    private void advisers(Request r) throws Exception {
        List<Map<String, Object>> leaders = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> advisors = new ArrayList<Map<String, Object>>();
        for (Store.Adviser a : r.store().advisers) {
            (a.leader ? leaders : advisors).add(a.toMap());
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("platformLeaders", leaders);
        content.put("advisors", advisors);
        r.ok(null, content);
    }

    /** Keeps a demand for the platform (a simple ship demand or a contact request). */
    private void saveDemand(Request r) throws Exception {
        Store.User user = r.user();
        Store store = r.store();
        if (r.text("content").isEmpty()) {
            throw new ApiException("需求内容不能为空");
        }
        String advisorId = r.text("advisorId");
        if (!advisorId.isEmpty() && store.adviser(advisorId) == null) {
            throw new ApiException("顾问不存在");
        }
        Map<String, Object> demand = new LinkedHashMap<String, Object>();
        demand.put("id", String.valueOf(store.nextId("demand")));
        demand.put("userId", user.id);
        demand.put("content", r.text("content"));
        demand.put("advisorId", advisorId);
        demand.put("advisorName", r.param("advisorName"));
        // the app sends the adviser's mobile under the key "getAdvisorMobile"
        demand.put("advisorMobile", r.param("getAdvisorMobile"));
        demand.put("roleCode", r.param("roleCode"));
        demand.put("demandType", r.param("demandType"));
        demand.put("time", System.currentTimeMillis());
        store.demands.add(demand);
        BackendServer.log("需求 " + demand.get("demandType") + " 来自 " + user.loginName + ": " + demand.get("content"));
        r.ok("提交成功，顾问会尽快与您联系", null);
    }
}
