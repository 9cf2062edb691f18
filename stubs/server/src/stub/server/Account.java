package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One user of the backend stand-in. Its JSON (Reply.ok(account)) is the app's model.User.data:
 * the profile fields below. The transient fields (password and the user's own containers) stay
 * out of that JSON; each area fills and answers its container.
 */
public final class Account {
    public String token;
    public String typeId;
    public String levelId;
    public String customerId;
    public String nickname;
    public String username;
    public String familyName;
    public String name;
    public String sex;
    public String birthday;
    public String birthplace;
    public String mobile;
    public String tel;
    public String email;
    public String avatar;
    public String qq;
    public String msn;
    public String weibo;
    public String regTime;
    public String lastLoginTime;
    public String mobileVerification;
    public String emailVerification;
    public String referrerMobile;
    public String wx;
    public String address;
    public String signature;
    public String levelName;

    public transient String password;
    public final transient List<JsonObject> addresses = new ArrayList<>();
    public final transient List<JsonObject> cart = new ArrayList<>();
    /** Crowd-funding and diamond "carts": what the user is about to check out (cart item shape). */
    public final transient List<JsonObject> cartCrowdFund = new ArrayList<>();
    public final transient List<JsonObject> cartDiamond = new ArrayList<>();
    public final transient List<JsonObject> orders = new ArrayList<>();
    public final transient List<JsonObject> crowdFundOrders = new ArrayList<>();
    /** Product ids and brand ids the user keeps as favourites. */
    public final transient List<String> favouriteGoods = new ArrayList<>();
    public final transient List<String> favouriteBrands = new ArrayList<>();
    /** Sign-in days (yyyy-MM-dd) and the point movements. */
    public final transient List<String> signIns = new ArrayList<>();
    public final transient List<JsonObject> points = new ArrayList<>();
    public final transient List<JsonObject> coupons = new ArrayList<>();
    public final transient List<JsonObject> notices = new ArrayList<>();
}
