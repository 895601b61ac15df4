// Stand-in for the app's backend (stubs/server): its state, in memory, seeded from
// /backend/seed.json. Users, sessions, SMS and captcha codes, companies, ports, advisers and
// uploaded files are typed below; ships, cargos, orders, tasks, wallets and bills are kept as
// records (maps keyed by their "id") for the areas that use them.
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The message that makes the app log in again (AuthCallback) and replay the request. */
    public static final String NOT_LOGGED_IN = "未登录或许登录已超时,请重新登录";

    /** Base of the URLs of uploaded files. */
    public static final String FILE_HOST = "http://api.freight.example";

    static final long SESSION_IDLE_MS = 2 * 60 * 60 * 1000L;
    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long CAPTCHA_VALID_MS = 5 * 60 * 1000L;

    public static class User {
        public long id;
        public String loginName;
        public String mobile;
        public String password;
        public String trueName;
        public String nickName;
        public String email;
        public String idCardNo;
        public String userLogo;
        public String role = "cargo";
        public String isVip = "no";
        public String registrationId;

        /** The user as the app reads it (ScfUserData). */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", id);
            map.put("loginName", loginName);
            map.put("nickName", nickName);
            map.put("trueName", trueName);
            map.put("mobile", mobile);
            map.put("email", email);
            map.put("idCardNo", idCardNo);
            map.put("userLogo", userLogo);
            map.put("isVip", isVip);
            map.put("role", role);
            return map;
        }
    }

    public static class Session {
        public String id;
        public long userId;
        public String bindingCode;
        public long lastAccess;
    }

    /** A login's binding: the app keeps its code and logs in again with it (autoLogin). */
    public static class Binding {
        public String code;
        public long userId;
        public String simCardNo;
    }

    public static class Company {
        public long id;
        public long userId;
        public String role;
        public String compName;
        public String address;
        public String ctCodeStr;
        public String ctCode;
        public String url;
        public String verifyStatus;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", id);
            map.put("userId", userId);
            map.put("compName", compName);
            map.put("address", address);
            map.put("ctCodeStr", ctCodeStr);
            map.put("ctCode", ctCode);
            map.put("url", url);
            map.put("verifyStatus", verifyStatus);
            return map;
        }
    }

    /** A port city: code is what the app sends as portCityCode, name what the pickers show. */
    public static class City {
        public String code;
        public String name;
        public String province;
    }

    public static class Port {
        public String portNo;
        public String portName;
        public String portCityCode;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("portNo", portNo);
            map.put("portName", portName);
            map.put("portCityCode", portCityCode);
            return map;
        }
    }

    public static class Adviser {
        public String advisorId;
        public String advisorName;
        public String advisorMobile;
        public boolean leader;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("advisorId", advisorId);
            map.put("advisorName", advisorName);
            map.put("advisorMobile", advisorMobile);
            return map;
        }
    }

    /** A real-name authentication: state 1 passed, 2 refused (result says why). */
    public static class AuthRecord {
        public long userId;
        public String idCardNo;
        public String bankCard;
        public String cardFrontUrl;
        public String cardBackUrl;
        public int state;
        public String result;

        public Map<String, Object> toMap() {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("idCardNo", idCardNo);
            map.put("bankCard", bankCard);
            map.put("cardFrontUrl", cardFrontUrl);
            map.put("cardBackUrl", cardBackUrl);
            map.put("state", state);
            map.put("result", result);
            return map;
        }
    }

    public static class StoredFile {
        public String path;
        public String contentType;
        public byte[] data;
    }

    /** An SMS code or a captcha text and when it stops being valid. */
    public static class Code {
        public String value;
        public long expires;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> counters = new LinkedHashMap<String, Long>();

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    public final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
    public final Map<Long, Company> companies = new LinkedHashMap<Long, Company>();
    public final List<City> cities = new ArrayList<City>();
    public final List<Port> ports = new ArrayList<Port>();
    public final List<Adviser> advisers = new ArrayList<Adviser>();
    public final Map<Long, AuthRecord> auths = new LinkedHashMap<Long, AuthRecord>();
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    /** SMS codes by mobile + "/" + checkType. */
    public final Map<String, Code> smsCodes = new LinkedHashMap<String, Code>();
    /** The last SMS code sent to each mobile, whatever its type. */
    public final Map<String, String> lastSms = new LinkedHashMap<String, String>();
    public final Map<String, Code> captchas = new LinkedHashMap<String, Code>();
    public String lastCaptchaToken;
    /** Client public keys by "user:<id>" and "device:<deviceId>". */
    public final Map<String, String> clientKeys = new LinkedHashMap<String, String>();
    /** Latest release per app id (/u/mobile/update): version, url, note. */
    public final Map<String, Map<String, Object>> appVersions = new LinkedHashMap<String, Map<String, Object>>();
    /** Platform settings (/u/common/config), e.g. bonaScale. */
    public final Map<String, Object> config = new LinkedHashMap<String, Object>();
    /** When set, /mobile/info refuses with this message (the site is being upgraded). */
    public String upgradeMessage;

    // records of the other areas, keyed by their "id"
    public final Map<String, Map<String, Object>> ships = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> cargos = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> tasks = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> wallets = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> bills = new LinkedHashMap<String, Map<String, Object>>();
    public final List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();
    // wallet area (Wallets): accounts (userId + ":" + accountType), cards bound to users (by openId),
    // the bank's own card ledger (by card number), issued payment QR codes, appeals on orders
    public final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> cards = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> bankCards = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> qcodes = new LinkedHashMap<String, Map<String, Object>>();
    public final Map<String, Map<String, Object>> beefs = new LinkedHashMap<String, Map<String, Object>>();
    /** Pay passwords by user id; none is set in the seed. */
    public final Map<Long, String> payPasswords = new LinkedHashMap<Long, String>();
    /** The wallet's promotions (/scfreight/wallet/payReturn). */
    public final List<Map<String, Object>> payReturnActivities = new ArrayList<Map<String, Object>>();
    // what the app reports and asks for
    public final List<Map<String, Object>> appInfos = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> demands = new ArrayList<Map<String, Object>>();
    public final List<Map<String, Object>> payApplies = new ArrayList<Map<String, Object>>();

    // ----- seed -----

    /** Reads the seed data file (see seed.json). */
    public static Store seeded() {
        Store store = new Store();
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("/backend/seed.json not found on the class path");
        }
        Map<String, Object> seed = Request.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        store.load(seed);
        return store;
    }

    @SuppressWarnings("unchecked")
    private void load(Map<String, Object> seed) {
        for (Map<String, Object> m : list(seed.get("users"))) {
            User u = new User();
            u.id = number(m.get("id"));
            u.loginName = str(m.get("loginName"));
            u.mobile = str(m.get("mobile"));
            u.password = str(m.get("password"));
            u.trueName = str(m.get("trueName"));
            u.nickName = str(m.get("nickName"));
            u.email = str(m.get("email"));
            u.idCardNo = str(m.get("idCardNo"));
            u.userLogo = str(m.get("userLogo"));
            if (m.get("role") != null) u.role = str(m.get("role"));
            if (m.get("isVip") != null) u.isVip = str(m.get("isVip"));
            users.put(u.id, u);
            seen("user", u.id);
        }
        for (Map<String, Object> m : list(seed.get("companies"))) {
            Company c = new Company();
            c.id = number(m.get("id"));
            c.userId = number(m.get("userId"));
            c.role = str(m.get("role"));
            c.compName = str(m.get("compName"));
            c.address = str(m.get("address"));
            c.ctCodeStr = str(m.get("ctCodeStr"));
            c.ctCode = str(m.get("ctCode"));
            c.url = str(m.get("url"));
            c.verifyStatus = str(m.get("verifyStatus"));
            companies.put(c.id, c);
            seen("company", c.id);
        }
        for (Map<String, Object> m : list(seed.get("cities"))) {
            City c = new City();
            c.code = str(m.get("code"));
            c.name = str(m.get("name"));
            c.province = str(m.get("province"));
            cities.add(c);
        }
        for (Map<String, Object> m : list(seed.get("ports"))) {
            Port p = new Port();
            p.portNo = str(m.get("portNo"));
            p.portName = str(m.get("portName"));
            p.portCityCode = str(m.get("portCityCode"));
            ports.add(p);
        }
        Map<String, Object> adv = (Map<String, Object>) seed.get("advisers");
        if (adv != null) {
            addAdvisers(list(adv.get("platformLeaders")), true);
            addAdvisers(list(adv.get("advisors")), false);
        }
        if (seed.get("config") != null) config.putAll((Map<String, Object>) seed.get("config"));
        if (seed.get("appVersions") != null) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("appVersions")).entrySet()) {
                appVersions.put(e.getKey(), new LinkedHashMap<String, Object>((Map<String, Object>) e.getValue()));
            }
        }
        records(seed.get("ships"), ships);
        records(seed.get("cargos"), cargos);
        records(seed.get("orders"), orders);
        records(seed.get("tasks"), tasks);
        records(seed.get("wallets"), wallets);
        records(seed.get("bills"), bills);
        records(seed.get("accounts"), accounts);
        records(seed.get("cards"), cards);
        records(seed.get("bankCards"), bankCards);
        for (Map<String, Object> m : list(seed.get("payReturnActivities"))) {
            payReturnActivities.add(new LinkedHashMap<String, Object>(m));
        }
        for (Map<String, Object> m : list(seed.get("banks"))) {
            banks.add(new LinkedHashMap<String, Object>(m));
        }
    }

    private void addAdvisers(List<Map<String, Object>> maps, boolean leader) {
        for (Map<String, Object> m : maps) {
            Adviser a = new Adviser();
            a.advisorId = str(m.get("advisorId"));
            a.advisorName = str(m.get("advisorName"));
            a.advisorMobile = str(m.get("advisorMobile"));
            a.leader = leader;
            advisers.add(a);
        }
    }

    private void records(Object seedList, Map<String, Map<String, Object>> into) {
        for (Map<String, Object> m : list(seedList)) {
            into.put(str(m.get("id")), new LinkedHashMap<String, Object>(m));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
    }

    static String str(Object value) {
        return value == null ? null : Request.asText(value);
    }

    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    // ----- ids -----

    /** The next free number for a kind of record ("user", "company", "port", "file", ...). */
    public long nextId(String kind) {
        Long last = counters.get(kind);
        long next = last == null ? 1 : last + 1;
        counters.put(kind, next);
        return next;
    }

    private void seen(String kind, long id) {
        Long last = counters.get(kind);
        if (last == null || last < id) {
            counters.put(kind, id);
        }
    }

    /** A random token of hex digits. */
    public String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A random code of the given number of digits. */
    public String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ----- users and sessions -----

    public User userById(long id) {
        return users.get(id);
    }

    /** A user by login name or mobile number. */
    public User userByName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (name.equals(u.loginName) || name.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A new cargo-owner account whose login name is its mobile number. */
    public User addUser(String mobile, String password, String trueName) {
        User u = new User();
        u.id = nextId("user");
        u.loginName = mobile;
        u.mobile = mobile;
        u.password = password;
        u.trueName = trueName;
        u.nickName = mobile;
        users.put(u.id, u);
        return u;
    }

    /** Logs the user in on a device: a new binding code and a new session. */
    public Session login(User user, String simCardNo) {
        Binding binding = new Binding();
        binding.code = token(16);
        binding.userId = user.id;
        binding.simCardNo = simCardNo;
        bindings.put(binding.code, binding);
        return newSession(user, binding.code);
    }

    public Session newSession(User user, String bindingCode) {
        Session s = new Session();
        s.id = token(16);
        s.userId = user.id;
        s.bindingCode = bindingCode;
        s.lastAccess = System.currentTimeMillis();
        sessions.put(s.id, s);
        return s;
    }

    /** The user of a live session (and keeps it alive), or null. */
    public User userOfSession(String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            return null;
        }
        Session s = sessions.get(sessionId);
        long now = System.currentTimeMillis();
        if (s == null || now - s.lastAccess > SESSION_IDLE_MS) {
            sessions.remove(sessionId);
            return null;
        }
        s.lastAccess = now;
        return users.get(s.userId);
    }

    /** Ends every session and binding of a user (after a password change). */
    public void logoutEverywhere(long userId) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == userId) it.remove();
        }
        for (Iterator<Binding> it = bindings.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == userId) it.remove();
        }
    }

    /** The user map the login replies carry: the user, its session and binding code. */
    public Map<String, Object> loginContent(User user, Session session) {
        Map<String, Object> map = user.toMap();
        map.put("sessionId", session.id);
        map.put("bindingCode", session.bindingCode);
        return map;
    }

    // ----- SMS codes and captchas -----

    /** "Sends" an SMS code: writes it to the server log and keeps it. */
    public String sendSmsCode(String mobile, String checkType) {
        Code code = new Code();
        code.value = digits(6);
        code.expires = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put(mobile + "/" + checkType, code);
        lastSms.put(mobile, code.value);
        BackendServer.log("短信 " + mobile + " (" + checkType + "): 验证码 " + code.value);
        return code.value;
    }

    /** Checks an SMS code and uses it up when it matches. */
    public boolean useSmsCode(String mobile, String checkType, String value) {
        String key = mobile + "/" + checkType;
        Code code = smsCodes.get(key);
        if (code == null || value == null || System.currentTimeMillis() > code.expires
                || !code.value.equals(value.trim())) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    public String newCaptcha(String token, String text) {
        Code code = new Code();
        code.value = text;
        code.expires = System.currentTimeMillis() + CAPTCHA_VALID_MS;
        captchas.put(token, code);
        lastCaptchaToken = token;
        BackendServer.log("图形验证码 " + token + ": " + text);
        return token;
    }

    /** Checks a captcha text; a token serves for one try only. */
    public boolean useCaptcha(String token, String text) {
        Code code = token == null ? null : captchas.remove(token);
        return code != null && text != null && System.currentTimeMillis() <= code.expires
                && code.value.equalsIgnoreCase(text.trim());
    }

    // ----- files -----

    /** Keeps an uploaded file; returns its full URL (served under /files/). */
    public String saveFile(Request.Part part) {
        String name = part.fileName == null ? "" : part.fileName;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && dot >= name.length() - 6 ? name.substring(dot) : "";
        StoredFile f = new StoredFile();
        f.path = "/files/" + nextId("file") + "-" + token(4) + ext;
        f.contentType = part.contentType;
        f.data = part.data;
        files.put(f.path, f);
        return FILE_HOST + f.path;
    }

    /** A stored file by its path or full URL. */
    public StoredFile file(String pathOrUrl) {
        if (pathOrUrl == null) {
            return null;
        }
        int at = pathOrUrl.indexOf("/files/");
        return at < 0 ? null : files.get(pathOrUrl.substring(at));
    }

    // ----- companies, ports, advisers -----

    public List<Company> companiesOf(long userId) {
        List<Company> list = new ArrayList<Company>();
        for (Company c : companies.values()) {
            if (c.userId == userId) list.add(c);
        }
        return list;
    }

    public City city(String code) {
        for (City c : cities) {
            if (c.code.equals(code)) return c;
        }
        return null;
    }

    public Port port(String portNo) {
        for (Port p : ports) {
            if (p.portNo.equals(portNo)) return p;
        }
        return null;
    }

    public Adviser adviser(String advisorId) {
        for (Adviser a : advisers) {
            if (a.advisorId.equals(advisorId)) return a;
        }
        return null;
    }
}
