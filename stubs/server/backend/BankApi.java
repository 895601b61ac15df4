// Stand-in for the bank's fund-verify server, which the vendored SDK com.pingan.bank.libs.fundverify
// calls at https://www.fundverify.example/corporbank/ (https://test.fundverify.example/corporbank/
// when the SDK is in test mode): BackendServer serves it over https on port 443 (Tls) and the hosts
// file points both hosts here. It checks what it is sent against the platform's wallet accounts
// (Store.accounts): cardNo is the account number, bizOrgNo the platform's code, idNo the
// platform's customer id (the user id), mobile the user's mobile. Each account's fund password is
// kept on its account record. SMS codes go to the log (check type fundVerify). Passwords come as
// the secure keyboard sends them (SAEditText.getPinValue): Base64 of a 16-byte IV and AES/CBC
// under the first 16 bytes of SHA-256 of the SDK's pin key. A refused request gets HTTP 400 and
// {code, msg}; an accepted one code 000000 and a ticket, which the SDK posts on to the result
// address (nonpartyVerify_sdk_R.do, as data) for the final result it hands its caller.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BankApi implements BackendServer.Endpoint {

    /** The code the bank gave the platform (the SDK caller's P2PCode). */
    public static final String PLATFORM_CODE = "FRZ0001";
    public static final String CHECK_TYPE = "fundVerify";

    // the pin keys the SDK encrypts passwords under (its Config.publicKey), by host
    private static final String PIN_KEY = "D34E8935D58322F7D26F9F234F32367C4ABE364DFA0476D1711FD46DF7326FA8"
            + "6B94D728858377AA967CC2C1778AA2ED738F1F9FB91B0E7E8CD02671B033204330FB074C6E32F41B8AC6AE8EE0F0BCFD"
            + "CBC820982BB477D4DF43C18B5005BFE8770A5353075C357107535ACB39AF95156349D6F705E770181A0034B1D2393F1B";
    private static final String TEST_PIN_KEY = "C979990C2EB208766DD25E450F1ADBEBDAB9F1BD77D6EAFCC6CE801DED11AE37"
            + "C0C90C93FCE2D0ADC04CB006FFC4EF561DE00B7CB24487861CB835304AADDEB5C6AF2FCBDD829EDFB9F822CFC2D8042F"
            + "7179E2D96075F42B3787C864983B16B06C7A0085FE319B52877CEEB82A3EEDAF362319698B6E203BD4A4F41E253DA7C3";

    public static void register() {
        BackendServer.route("/corporbank/", new BankApi());
    }

    @Override
    public void handle(Request r) throws Exception {
        Map<String, Object> reply;
        try {
            switch (r.path()) {
                case "/corporbank/nonpartyVerify_sdk_S.do": reply = sendCode(r); break;
                case "/corporbank/nonpartyVerify_sdk_V.do": reply = verify(r); break;
                case "/corporbank/nonpartyVerify_sdk_SetPwd.do": reply = setPassword(r); break;
                case "/corporbank/nonpartyVerify_sdk_ModifyPwd.do": reply = modifyPassword(r); break;
                case "/corporbank/nonpartyVerify_sdk_ResetPwd.do": reply = resetPassword(r); break;
                case "/corporbank/nonpartyVerify_sdk_R.do": reply = result(r); break;
                default:
                    r.html(404, "<html><body>404 Not Found</body></html>");
                    return;
            }
        } catch (ApiException e) {
            reply(r, 400, "999999", e.getMessage(), null);
            return;
        }
        reply(r, 200, "000000", null, reply);
    }

    private static void reply(Request r, int status, String code, String msg, Map<String, Object> fields) throws Exception {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", code);
        if (msg != null) {
            body.put("msg", msg);
        }
        if (fields != null) {
            body.putAll(fields);
        }
        BackendServer.log("银行 " + r.path() + " -> " + status + " " + Request.GSON.toJson(body));
        r.send(status, "application/json;charset=UTF-8", Request.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> sendCode(Request r) {
        account(r);
        r.store().sendSmsCode(r.text("mobile"), CHECK_TYPE);
        return fields("验证码已发送", null);
    }

    /** Checks the code and the password; the caller learns the customer knows it. */
    private Map<String, Object> verify(Request r) {
        Map<String, Object> account = account(r);
        checkCode(r);
        if (account.get("fundPassword") == null) {
            throw new ApiException("尚未设置交易密码");
        }
        if (!account.get("fundPassword").equals(pin(r, "paPassword"))) {
            throw new ApiException("交易密码错误");
        }
        return ticket(r, account, "verify", "验证成功");
    }

    private Map<String, Object> setPassword(Request r) {
        Map<String, Object> account = account(r);
        checkCode(r);
        if (account.get("fundPassword") != null) {
            throw new ApiException("交易密码已设置");
        }
        account.put("fundPassword", newPassword(r));
        return ticket(r, account, "setPwd", "交易密码设置成功");
    }

    private Map<String, Object> modifyPassword(Request r) {
        Map<String, Object> account = account(r);
        checkCode(r);
        if (account.get("fundPassword") == null || !account.get("fundPassword").equals(pin(r, "passwordOld"))) {
            throw new ApiException("原交易密码错误");
        }
        account.put("fundPassword", newPassword(r));
        return ticket(r, account, "modifyPwd", "交易密码修改成功");
    }

    private Map<String, Object> resetPassword(Request r) {
        Map<String, Object> account = account(r);
        checkCode(r);
        account.put("fundPassword", newPassword(r));
        return ticket(r, account, "resetPwd", "交易密码重置成功");
    }

    /** The second packet: the first reply as data; its ticket, used once, gives the final result. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> result(Request r) {
        Map<String, Object> first;
        try {
            first = Request.GSON.fromJson(r.text("data"), Map.class);
        } catch (RuntimeException e) {
            first = null;
        }
        Map<String, Object> account = first == null ? null : accountByNo(r.store(), Wallets.str(first.get("cardNo")));
        if (account == null || account.get("fundTicket") == null || !account.get("fundTicket").equals(first.get("ticket"))) {
            throw new ApiException("交易不存在或已完成");
        }
        account.remove("fundTicket");
        Map<String, Object> result = fields((String) first.get("msg"), first.get("termOutMsgId"));
        result.put("type", account.remove("fundTicketType"));
        result.put("cardNo", first.get("cardNo"));
        result.put("status", "success");
        return result;
    }

    // ----- checks -----

    // the account the request names, with the platform, customer and mobile it belongs to
    private static Map<String, Object> account(Request r) {
        if (!PLATFORM_CODE.equals(r.text("bizOrgNo"))) {
            throw new ApiException("机构号错误");
        }
        Map<String, Object> account = accountByNo(r.store(), r.text("cardNo"));
        if (account == null) {
            throw new ApiException("账户不存在");
        }
        Store.User user = r.store().userById(FreightRecords.num(account.get("userId")));
        if (user == null || !r.text("idNo").equals(String.valueOf(user.id)) || !r.text("mobile").equals(user.mobile)) {
            throw new ApiException("客户信息与账户不符");
        }
        return account;
    }

    private static Map<String, Object> accountByNo(Store store, String accountNo) {
        for (Map<String, Object> account : store.accounts.values()) {
            if (accountNo != null && accountNo.equals(Wallets.str(account.get("accountNo")))) {
                return account;
            }
        }
        return null;
    }

    private static void checkCode(Request r) {
        if (!r.store().useSmsCode(r.text("mobile"), CHECK_TYPE, r.text("valiCode"))) {
            throw new ApiException("短信验证码错误或已失效");
        }
    }

    private static String newPassword(Request r) {
        String password = pin(r, "paPassword");
        if (!password.matches("[0-9]{6}")) {
            throw new ApiException("交易密码须为6位数字");
        }
        return password;
    }

    // a password as SAEditText.getPinValue sends it, decrypted under the pin key of the host asked
    private static String pin(Request r, String name) {
        String host = r.header("Host") == null ? "" : r.header("Host").replaceAll(":.*", "");
        String key = host.equalsIgnoreCase("test.fundverify.example") ? TEST_PIN_KEY : PIN_KEY;
        try {
            byte[] packet = Base64.getDecoder().decode(r.text(name));
            byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(packet, 0, 16));
            return new String(cipher.doFinal(packet, 16, packet.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiException("交易密码无法识别");
        }
    }

    private static Map<String, Object> fields(String msg, Object termOutMsgId) {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("msg", msg);
        if (termOutMsgId != null) {
            fields.put("termOutMsgId", termOutMsgId);
        }
        return fields;
    }

    private static Map<String, Object> ticket(Request r, Map<String, Object> account, String type, String msg) {
        String ticket = r.store().token(16);
        account.put("fundTicket", ticket);
        account.put("fundTicketType", type);
        Map<String, Object> fields = fields(msg, r.text("termOutMsgId"));
        fields.put("cardNo", account.get("accountNo"));
        fields.put("ticket", ticket);
        return fields;
    }

    // ----- test hooks -----

    /** Sets an account's fund password as the bank would have it (the seed has none). */
    public static void setPassword(String accountNo, String password) {
        synchronized (BackendServer.LOCK) {
            accountByNo(BackendServer.store(), accountNo).put("fundPassword", password);
        }
    }

    /** An account's fund password, or null. */
    public static String password(String accountNo) {
        synchronized (BackendServer.LOCK) {
            return (String) accountByNo(BackendServer.store(), accountNo).get("fundPassword");
        }
    }
}
