package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Account calls of the app: SMS codes (register, dynamic password, password reset), register,
 * password / dynamic / third-party login, logout, profile update, avatar upload, change password
 * and feedback. The profile itself (UrlHelper.PersonInfoGet) is StartApi's. Users are kept by
 * mobile (State.users), the SMS code last sent to a number in State.smsCodes (used up by the call
 * it was sent for), sessions by token (State.sessions).
 */
final class AccountApi {
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 20;
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(Router r) {
        r.get("/user/reg_verification_code", AccountApi::registerCode);
        r.post("/user/reg", AccountApi::register);
        r.get("/user/dynamic_password", AccountApi::dynamicPassword);
        r.post("/user/login", AccountApi::login);
        r.post("/user/thirdLogin", AccountApi::thirdLogin);
        r.get("/user/logout", AccountApi::logout);
        r.get("/user/password/mobile/validate", AccountApi::resetCode);
        r.get("/user/password/validate/result", AccountApi::validateResetCode);
        r.post("/user/password/bycode/reset", AccountApi::resetPassword);
        r.post("/user/self", AccountApi::updateSelf);
        r.post("/user/self/headImg", AccountApi::uploadHead);
        r.put("/user/self/password", AccountApi::changePassword);
        r.post("/user/feedback", AccountApi::feedback);
    }

    /** A new code for an unregistered number (to register with). */
    static Reply registerCode(Request req) {
        String mobile = req.param("mobile");
        if (!isMobile(mobile)) {
            return Reply.fail("手机号码格式不对");
        }
        if (State.get().users.containsKey(mobile)) {
            return Reply.fail("该手机号已注册");
        }
        return sendCode(mobile);
    }

    /** {mobile, password, verificationCode}: a new account, not signed in. */
    static Reply register(Request req) {
        String mobile = req.param("mobile");
        String password = req.param("password");
        if (!isMobile(mobile)) {
            return Reply.fail("手机号码格式不对");
        }
        if (State.get().users.containsKey(mobile)) {
            return Reply.fail("该手机号已注册");
        }
        if (!useCode(mobile, req.param("verificationCode"))) {
            return Reply.fail("验证码错误");
        }
        if (!isPassword(password)) {
            return Reply.fail("密码长度为6-20位");
        }
        Account account = new Account();
        account.mobile = mobile;
        account.username = mobile;
        account.password = password;
        account.regTime = State.get().nowText();
        State.get().users.put(mobile, account);
        return Reply.envelope(true, "注册成功", null);
    }

    /** A login code for a registered number. */
    static Reply dynamicPassword(Request req) {
        String mobile = req.param("mobile");
        if (!State.get().users.containsKey(mobile)) {
            return Reply.fail("该手机号未注册");
        }
        return sendCode(mobile);
    }

    /**
     * {account, password[, passwordType=dynamic]}: the password, or with "dynamic" the SMS code
     * last sent to the number. The answer is the profile with a new token and the events waiting
     * for this login (always an array).
     */
    static Reply login(Request req) {
        String mobile = req.param("account");
        String password = req.param("password");
        Account account = mobile == null ? null : State.get().users.get(mobile);
        if ("dynamic".equals(req.param("passwordType"))) {
            if (account == null || !useCode(mobile, password)) {
                return Reply.fail("动态密码错误");
            }
        } else if (account == null) {
            return Reply.fail("账号不存在");
        } else if (password == null || !password.equals(account.password)) {
            return Reply.fail("密码错误");
        }
        return signIn(account);
    }

    /** {openid}: the account bound to this QQ or WeChat id. */
    static Reply thirdLogin(Request req) {
        String openid = req.param("openid");
        if (openid != null && !openid.isEmpty()) {
            for (Account account : State.get().users.values()) {
                if (openid.equals(account.qq) || openid.equals(account.wx)) {
                    return signIn(account);
                }
            }
        }
        return Reply.fail("该账号未绑定");
    }

    private static Reply signIn(Account account) {
        State state = State.get();
        if (account.token != null) {
            state.sessions.remove(account.token);
        }
        account.token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        account.lastLoginTime = State.get().nowText();
        state.sessions.put(account.token, account);
        JsonObject data = Reply.GSON.toJsonTree(account).getAsJsonObject();
        JsonArray events = new JsonArray();
        for (JsonObject event : account.loginEvents) {
            events.add(event);
        }
        account.loginEvents.clear();
        data.add("events", events);
        return Reply.envelope(true, "登录成功", data);
    }

    static Reply logout(Request req) {
        Account account = req.signedIn();
        State.get().sessions.remove(account.token);
        account.token = null;
        return Reply.envelope(true, "退出成功", null);
    }

    /** A reset code for a registered number. */
    static Reply resetCode(Request req) {
        String mobile = req.param("mobile");
        if (!State.get().users.containsKey(mobile)) {
            return Reply.fail("该手机号未注册");
        }
        return sendCode(mobile);
    }

    /** {mobile, code}: whether the code is the one last sent (it stays for the reset). */
    static Reply validateResetCode(Request req) {
        String code = State.get().smsCodes.get(req.param("mobile"));
        if (code == null || !code.equals(req.param("code"))) {
            return Reply.fail("验证码错误");
        }
        return Reply.envelope(true, "验证成功", null);
    }

    /** {mobile, code, password}: the new password; the number's sessions end. */
    static Reply resetPassword(Request req) {
        String mobile = req.param("mobile");
        Account account = mobile == null ? null : State.get().users.get(mobile);
        if (account == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!isPassword(req.param("password"))) {
            return Reply.fail("密码长度为6-20位");
        }
        if (!useCode(mobile, req.param("code"))) {
            return Reply.fail("验证码错误");
        }
        account.password = req.param("password");
        if (account.token != null) {
            State.get().sessions.remove(account.token);
            account.token = null;
        }
        return Reply.envelope(true, "密码重置成功", null);
    }

    /** The profile fields sent (nickname, sex, mobile, email, wx, signature, address). */
    static Reply updateSelf(Request req) {
        Account account = req.signedIn();
        String mobile = req.param("mobile");
        if (mobile != null && !mobile.equals(account.mobile)) {
            if (!isMobile(mobile)) {
                return Reply.fail("手机号码格式不对");
            }
            if (State.get().users.containsKey(mobile)) {
                return Reply.fail("该手机号已被使用");
            }
            State.get().users.remove(account.mobile);
            State.get().users.put(mobile, account);
            account.mobile = mobile;
        }
        String v;
        if ((v = req.param("nickname")) != null) {
            account.nickname = v;
        }
        if ((v = req.param("sex")) != null) {
            account.sex = v;
        }
        if ((v = req.param("email")) != null) {
            account.email = v;
        }
        if ((v = req.param("wx")) != null) {
            account.wx = v;
        }
        if ((v = req.param("signature")) != null) {
            account.signature = v;
        }
        if ((v = req.param("address")) != null) {
            account.address = v;
        }
        return Reply.envelope(true, "修改成功", account);
    }

    /** Multipart "file": the new head picture; answers its address as data.img. */
    static Reply uploadHead(Request req) {
        Account account = req.signedIn();
        Forms.Part file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail("请选择图片");
        }
        account.avatarImage = file.bytes;
        String path = "/img/head/" + account.mobile + "-" + System.currentTimeMillis() + ".jpg";
        State.get().uploads.put(path, file.bytes);
        account.avatar = req.url(path);
        JsonObject data = new JsonObject();
        data.addProperty("img", account.avatar);
        return Reply.envelope(true, "上传成功", data);
    }

    /** {oldPassword, password}. */
    static Reply changePassword(Request req) {
        Account account = req.signedIn();
        if (!String.valueOf(account.password).equals(req.param("oldPassword"))) {
            return Reply.fail("原密码错误");
        }
        if (!isPassword(req.param("password"))) {
            return Reply.fail("密码长度为6-20位");
        }
        account.password = req.param("password");
        return Reply.envelope(true, "密码修改成功", null);
    }

    /** {content, contact}: kept with the user. */
    static Reply feedback(Request req) {
        Account account = req.signedIn();
        String content = req.param("content");
        if (Util.empty(content)) {
            return Reply.fail("请填写反馈内容");
        }
        JsonObject item = new JsonObject();
        item.addProperty("content", content);
        item.addProperty("contact", req.param("contact"));
        item.addProperty("time", State.get().nowText());
        account.feedback.add(item);
        return Reply.envelope(true, "感谢您的反馈", null);
    }

    private static Reply sendCode(String mobile) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        State.get().smsCodes.put(mobile, code);
        return Reply.envelope(true, "验证码已发送", null);
    }

    /** Whether the code is the one last sent to the number; a right code is used up. */
    private static boolean useCode(String mobile, String code) {
        String sent = mobile == null ? null : State.get().smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        State.get().smsCodes.remove(mobile);
        return true;
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static boolean isPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
    }
}
