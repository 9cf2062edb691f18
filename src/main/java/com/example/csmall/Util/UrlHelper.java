/*
 * Holds the absolute server URLs the app's requests use, as public static strings, and can point
 * all of them at either of two hosts. Most fields start out built from NORMAL_HOST, and some start
 * out null. When the class loads, its static block reads the stored server choice and calls
 * setServerNormal or setServerTest. Both of those call setHost, which rebuilds every switchable
 * URL from the chosen host and then saves the choice. Callers read the fields directly and add
 * ids, query values or format arguments themselves.
 */
package com.example.csmall.Util;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.business.CommonPrefHelper;

/**
 * Not meant to be instantiated; all state is static and shared by the whole process, so a host
 * switch is seen by every later read of any field.
 */
public class UrlHelper {
    /**
     * Log tag used only by the static block's load message.
     */
    private static final String TAG = "Url";

    /**
     * Default host, and the base of every field initializer below; setHost replaces those values,
     * so they only matter until the static block has run.
     */
    public static final String NORMAL_HOST = "http://app.shop.example";
    /**
     * Host chosen when the stored server value is 1, either at class load or through
     * setServerTest.
     */
    public static final String TEST_HOST = "http://app.test.shop.example";
    /**
     * This field and the other fields declared without an initializer stay null until setHost
     * runs; the static block always calls setHost, so they are filled before any outside code can
     * read them.
     */
    public static String DiamondAlipay;
    public static String DiamondWeixinpay;
    public static String DiamondOrderDetail;
    public static String sToCartDiamondRing;
    public static String sCartListDiamond;
    public static String sCartListCrowdFund;
    public static String sToCartCrowdFund;
    public static String sToCartDiamond;
    public static String sCrowdFundDetail;
    public static String sDiamondDetail;
    public static String sPayConfig;
    public static String sIsFavoite;
    public static String sCartItemNumber;
    public static String sCartList;
    public static String sCommitDiamond;
    public static String sCommitCrowdFund;
    public static String sCommitOrder;
    public static String sToCart;
    public static String sAddressList;
    public static String sProductService;
    public static String sCommentInfo;
    public static String sBrandInfo;
    public static String sRecommend;
    public static String sCommodityInfo;
    public static String MallProduct;

    /**
     * 版本检测接口
     */
    public final static String sVersion = NORMAL_HOST + "/apk/version";
    /**
     * 注册接口
     */
    public static String RegisterPost = NORMAL_HOST + "/user/reg";
    /**
     * 登录接口
     */
    public static String LoginPost = NORMAL_HOST + "/user/login";
    /**
     * 第三方登录接口
     */
    public static String ThirdLoginPost = NORMAL_HOST + "/user/thirdLogin";
    /**
     * 支付宝支付接口
     */
    public static String AliPayGet = NORMAL_HOST + "/pay/alipay/";
    /**
     * 获取用户信息接口
     */
    public static String PersonInfoGet = NORMAL_HOST + "/user/info?uid=";
    /**
     * 修改用户个人信息
     */
    public static String SelfChangePost = NORMAL_HOST + "/user/self";
    /**
     * 上传头像接口
     */
    public static String PhotoImgPost = NORMAL_HOST + "/user/self/headImg";
    /**
     * 界面左侧menu列表接口
     */
    public static String LeftMenuListGet = NORMAL_HOST + "/home/lefMenuList";
    /**
     * 我的收藏列表接口
     */
    public static String FavoriteGoodsGet = NORMAL_HOST + "/user/favorite/";
    /**
     * 删除我的收藏列表商品接口
     */
    public static String FavoriteGoodsDelect = NORMAL_HOST + "/user/favorite/";
    /**
     * 积分兑换商品分页列表
     */
    public static String TransitionGoodsPost = NORMAL_HOST + "/integral/transition/goods/list";
    /**
     * 积分兑换商品列表
     */
    public static String TransitionGoodsGet = NORMAL_HOST + "/integral/transition/goods/list";
    /**
     * 积分兑换或取消兑换商品
     */
    public static String TransitionGoodPost = NORMAL_HOST + "/integral/transition/goods";
    /**
     * 修改登录密码
     */
    public static String ChangePasswordPut = NORMAL_HOST + "/user/self/password";
    /**
     * 退出登录接口
     */
    public static String LogoutGet = NORMAL_HOST + "/user/logout?uid=";
    /**
     * 微店相关接口
     */
    public static String getOpenShopInfo = NORMAL_HOST + "/MicroShop/Interface/myshopinfo?appid=APPID&uid=";
    /**
     * The appid query value is sent exactly as written in these literals; nothing in this class
     * substitutes it.
     */
    public static String chooseGood = NORMAL_HOST + "/MicroShop/Interface/chooseGoods?appid=APPID";
    public static String uploadImage = NORMAL_HOST + "/MicroShop/Interface/uploadimgfile?appid=APPID";
    public static String sfUrl = NORMAL_HOST + "/MicroShop/Interface/ShunfBoutique?appid=APPID";
    public static String chooseGoods = NORMAL_HOST + "/MicroShop/Interface/selectByPage?appid=APPID";
    public static String ployGetTask = NORMAL_HOST + "/MicroShop/Interface/gettask?appid=APPID&page=";
    public static String ployGetTaskCarousel = NORMAL_HOST + "/MicroShop/Interface/gettaskadver?appid=APPID";
    public static String ployReleaseTask = NORMAL_HOST + "/MicroShop/Interface/instask?appid=APPID";
    public static String ploySubmitTask = NORMAL_HOST + "/MicroShop/Interface/completetask?appid=APPID";
    /**
     * Fields with no query string get their parameters from the caller, either as request
     * parameters or as a query the caller appends.
     */
    public static String ployMyTakeTask = NORMAL_HOST + "/MicroShop/Interface/mytasklist";//我的任务列表

    /**
     * Several fields share one path, for example ployGetTaskCarousel and ployGetTaskLunBo, or
     * ployGetMyTaskId and ployGetBidInfo; they are still separate variables, so setHost must
     * assign each one.
     */
    public static String ployMyrelTask = NORMAL_HOST + "/MicroShop/Interface/myreltask";//我发布的任务
    public static String ployCommentTask = NORMAL_HOST + "/MicroShop/Interface/instaskeval";

    public static String ployGetTaskComment = NORMAL_HOST + "/MicroShop/Interface/gettaskeval";

    /**
     * Literals that already hold a "?" take further parameters with "&", not "?".
     */
    public static String ployAcceptOrGood = NORMAL_HOST + "/MicroShop/Interface/taskPraise?appid=APPID";

    public static String ployDeletePartTask = NORMAL_HOST + "/MicroShop/Interface/delmytask";//删除我参与的任务

    public static String ployGetMyTaskId = NORMAL_HOST + "/MicroShop/Interface/gettaskpartake";

    /**
     * Ends in "page=", so the caller appends the page value; for page 3 the result is host +
     * "/MicroShop/Interface/photowall?page=3".
     */
    public static String ployGetPhotoWall = NORMAL_HOST + "/MicroShop/Interface/photowall?page=";

    public static String ployReleaseDisplayWall = NORMAL_HOST + "/MicroShop/Interface/desirelework";

    public static String ployGetTaskLunBo = NORMAL_HOST + "/MicroShop/Interface/gettaskadver?appid=APPID";

    public static String ployGetBidInfo = NORMAL_HOST + "/MicroShop/Interface/gettaskpartake";

    public static String MyDisplayWallInterface = NORMAL_HOST + "/MicroShop/Interface/myphtopwall";

    /**
     * Shares its path with nothing else in the class; unlike the coupon fields below, it is not
     * under /MicroShop/Interface.
     */
    public static String AllCouponsInterfac = NORMAL_HOST + "/voucher/list";

    /**
     * My-coupons and coupon-info calls go to the shop interface path, while the full coupon list
     * above uses /voucher/list.
     */
    public static String MyCouponsInterfac = NORMAL_HOST + "/MicroShop/Interface/mycouponslist";
    public static String GetCouponsInfo = NORMAL_HOST + "/MicroShop/Interface/getcoupons";

    public static String PloyMyTaskDeleteReason = NORMAL_HOST + "/MicroShop/Interface/delteapply";
    public static String PloyMyTaskOperManage = NORMAL_HOST + "/MicroShop/Interface/modifybidtask";
    public static String PloyDisplayWallPraise = NORMAL_HOST + "/MicroShop/Interface/PhotowallPraise";
    public static String ployGetWatchList = NORMAL_HOST + "/MicroShop/Interface/getcontestlist";
    public static String ployTopInfo = NORMAL_HOST + "/MicroShop/Interface/gettaskTOP";
    public static String tempOrderInfo = NORMAL_HOST + "/MicroShop/Interface/temporder";
    public static String photoWallDelete = NORMAL_HOST + "/MicroShop/Interface/photowall_delete";
    /**
     * Like the other appid literals, this one has its query string already started, so the caller
     * adds any further parameter with "&".
     */
    public static String DesignerWeiDian = NORMAL_HOST + "/MicroShop/Interface/get_designer_goods_category?appid=APPID";
    public static String MyWalletInter = NORMAL_HOST + "/MicroShop/Interface/my_wallet_json";

    public static String BindBankInfo = NORMAL_HOST + "/MicroShop/Interface/binding_bank_json";
    public static String MyWallIncomeDetail = NORMAL_HOST + "/MicroShop/Interface/spending_list_json";
    public static String SetPass = NORMAL_HOST + "/MicroShop/Interface/updata_pay_pass";
    public static String WithdrawalsInterface = NORMAL_HOST + "/MicroShop/Interface/withdrawal_json";
    public static String TopupOrderInterface = NORMAL_HOST + "/MicroShop/Interface/topup_order_json";
    public static String RedPacketInterface = NORMAL_HOST + "/MicroShop/Interface/red_packet_order_json";
    public static String getAllDesignerShop = NORMAL_HOST + "/MicroShop/Interface/allshopinfo?appid=APPID";
    public static String setSendmsg = NORMAL_HOST + "/MicroShop/Interface/Sendmsg";
    public static String getDesigner = NORMAL_HOST + "/MicroShop/Interface/getdesigner";
    /**
     * The uid or page value is appended directly after "=" by the caller.
     */
    public static String CommunityGet = NORMAL_HOST + "/MicroShop/Interface/getaeaboutme?page=";//社区列表
    public static String MyCommunityGet = NORMAL_HOST + "/MicroShop/Interface/my_community_json?uid=";//我的社区列表
    /**
     * Same URL as MyCommunityGet; both resolve to whichever host setHost last used.
     */
    public static String CommunityHeadGet = NORMAL_HOST + "/MicroShop/Interface/my_community_json?uid=";//我的社区头像列表

    /**
     * Same path as sAddressList, which setHost assigns separately.
     */
    public static String getAddressList = NORMAL_HOST + "/user/address/list";//获取地址列表
    /**
     * Null until setHost runs, because it has no initializer.
     */
    public static String getDefaultAddress;//获取默认地址
    /**
     * One URL serves two operations; the HTTP method the caller chooses decides whether an address
     * is added or changed.
     */
    public static String sAddressOperation;//新增地址(post)或 修改地址(put)
    /**
     * Kept equal to sAddressOperation by setHost.
     */
    public static String put_Change_Address = NORMAL_HOST + "/user/address";

    public static String PosCommunityPost = NORMAL_HOST + "/MicroShop/Interface/addarticle";

    /*****
     * 积分商城相关接口
     ******/
    /**
     * 签到积分接口
     */
    public static String SigninGet = NORMAL_HOST + "/user/signin";
    /**
     * 订单列表
     */
    public static String OrderGet = NORMAL_HOST + "/user/order/list";
    /**
     * 本周签到记录
     */
    public static String SigninWeekGet = NORMAL_HOST + "/user/signin/log/week";
    /**
     * 积分列表
     */
    public static String IntegralListGet = NORMAL_HOST + "/user/integral";
    /**
     * 消息中心接口
     */
    public static String NoticeGet = NORMAL_HOST + "/user/notice";
    /**
     * 消息列表接口
     */
    public static String NoticeListGet = NORMAL_HOST + "/user/notice/list";
    /**
     * 订单详情接口
     */
    public static String PayListGet = NORMAL_HOST + "/user/order/list/";
    /**
     * 取消订单接口
     */
    public static String canclePayGet = NORMAL_HOST + "/user/order/cancel/";
    /**
     * 确认收货接口
     */
    public static String take_goods = NORMAL_HOST + "/user/order/confirm_received/";
    /**
     * 社区点赞接口
     */
    public static String CommunityZanPost = NORMAL_HOST + "/MicroShop/Interface/community_praise";
    /**
     * 社区评论接口
     */
    public static String CommunityReviewPost = NORMAL_HOST + "/MicroShop/Interface/addarticleevaluate";
    /**
     * 积分可兑换商品列表接口
     */
    public static String ProductlistGet = NORMAL_HOST + "/integral/exchangeable/product/list";
    /**
     * 订单状态
     */
    public static String thePayCount = NORMAL_HOST + "/user/order/status_count";
    /**
     * 领取优惠券
     */
    public static String VoucherGet = NORMAL_HOST + "/voucher/get/";
    /**
     * 商城首页接口
     */
    public static String mallTopData = NORMAL_HOST + "/mall/index_top";
    /**
     * Together with mallTopData and mallProducts, these are the mall home page data endpoints.
     */
    public static String mallMiddleData = NORMAL_HOST + "/mall/index_middle";
    /**
     * Differs from the MallProduct field, which is a format template under /home/image_list.
     */
    public static String mallProducts = NORMAL_HOST + "/mall/products";
    /**
     * 商品列表（搜索、品牌、排序、筛选），参数 ?page=N&key=value
     */
    public static String commodityList = NORMAL_HOST + "/mall/product/list";
    /***
     * 商品详情相关接口
     *******/
    public static String commodityDetailFavorite;
    /***
     * 定制相关接口
     *******/
    public static String diamondList = NORMAL_HOST + "/diamond/list";
    /**
     * Lives under the same /diamond base as diamondList.
     */
    public static String diamondLogoImage = NORMAL_HOST + "/diamond/banner/top";

    /*****＊＊＊＊＊预售＊＊＊＊*******/
    public static String preSales = NORMAL_HOST + "/crowdfunding/list";
    /**
     * Null until setHost runs; this field and the next field get their values only from setHost.
     */
    public static String cforderList;
    public static String diyorderList;

    /********* 预售支付链接********************/

    public static String CrowdFoundAliPayGet;
    /**
     * The pay URLs ending in "/" expect the caller to append an order identifier.
     */
    public static String WeiXinPayGet;
    public static String WeiXinCrowdFundPayGet;
    public static String CrowdFundDetail;
    /**
     * Gets its value only from setHost.
     */
    public static String serviceNowtime;

    /**
     * Declared before the static block on purpose: static initializers run in text order, so
     * placing that block above this line would leave this reference null when setServerNormal or
     * setServerTest first uses it.
     */
    private static final CommonPrefHelper sfCommonPrefHelper = CommonPrefHelper.getInstance();

    /**
     * Rebuilds all switchable URLs on NORMAL_HOST and stores 0, so the next class load also picks
     * the normal server.
     */
    public static void setServerNormal() {
        setHost(NORMAL_HOST);
        // Written after setHost, so the stored choice is saved only once the URLs have been
        // rebuilt.
        sfCommonPrefHelper.setServer(0);
    }

    /**
     * Rebuilds all switchable URLs on TEST_HOST and stores 1. When the static block calls this at
     * class load, the toast also shows at that point.
     */
    public static void setServerTest() {
        setHost(TEST_HOST);
        // Stored value 1 is the only value the static block maps to the test host.
        sfCommonPrefHelper.setServer(1);
        // Shows the active test host on screen through the application context.
        ToastUtil.show(MyApplication.getApplication(), "setHost:" + TEST_HOST);
    }

    /**
     * Overwrites every switchable field with the same path on the given host. A field declared
     * above but missing here keeps its NORMAL_HOST value even on the test server, so new URLs need
     * a line in both places. Strings a caller built from an earlier value keep the old host.
     * sVersion is final and never changes.
     */
    private static void setHost(String host) {

        // No trailing slash, unlike the item and detail URLs below that end in "/".
        sToCartDiamondRing = host + "/diyorder/cart/batchAdd";
        sCartListDiamond = host + "/diyorder/cartList";
        sCartListCrowdFund = host + "/cforder/cartList";
        sToCartCrowdFund = host + "/cforder/cart/add";
        sToCartDiamond = host + "/diyorder/cart/add";
        // Ends in "/", so the caller appends the crowdfunding id; for id 42 this gives host +
        // "/crowdfunding/42".
        sCrowdFundDetail = host + "/crowdfunding/";
        sDiamondDetail = host + "/diamond/item/";
        sPayConfig = host + "/mall/order/check_out/config";
        sIsFavoite = host + "/mall/isFavorite/";
        // Base path only; the caller completes it with whatever follows "/mall/order/".
        sCartItemNumber = host + "/mall/order/";
        sCartList = host + "/mall/cart/list";
        sCommitDiamond = host + "/diyorder/checkout";
        sCommitCrowdFund = host + "/cforder/checkout";
        sCommitOrder = host + "/mall/cart/checkout";
        // Base path for cart calls; the caller appends the rest.
        sToCart = host + "/mall/cart/";
        sAddressList = host + "/user/address/list";
        sProductService = host + "/mall/product/service/";
        sCommentInfo = host + "/mall/product/comment/";
        sBrandInfo = host + "/mall/brand/summary/";
        sRecommend = host + "/mall/product/recommend/";
        sCommodityInfo = host + "/mall/product/";
        // A String.format template: String.format(MallProduct, 2, 20) gives host +
        // "/home/image_list?page=2&size=20". Concatenating it without formatting would send the
        // literal "%d".
        MallProduct = host + "/home/image_list?page=%d&size=%d";
        // From here on, the fields that already had NORMAL_HOST initializers are reassigned on the
        // new host.
        RegisterPost = host + "/user/reg";
        LoginPost = host + "/user/login";
        ThirdLoginPost = host + "/user/thirdLogin";
        AliPayGet = host + "/pay/alipay/";
        PersonInfoGet = host + "/user/info?uid=";
        SelfChangePost = host + "/user/self";
        PhotoImgPost = host + "/user/self/headImg";
        LeftMenuListGet = host + "/home/lefMenuList";
        FavoriteGoodsGet = host + "/user/favorite/";
        FavoriteGoodsDelect = host + "/user/favorite/";
        TransitionGoodsPost = host + "/integral/transition/goods/list";
        TransitionGoodsGet = host + "/integral/transition/goods/list";
        TransitionGoodPost = host + "/integral/transition/goods";
        ChangePasswordPut = host + "/user/self/password";
        LogoutGet = host + "/user/logout?uid=";
        // Ends in "uid=", so the caller appends the user id.
        getOpenShopInfo = host + "/MicroShop/Interface/myshopinfo?appid=APPID&uid=";
        chooseGood = host + "/MicroShop/Interface/chooseGoods?appid=APPID";
        uploadImage = host + "/MicroShop/Interface/uploadimgfile?appid=APPID";
        sfUrl = host + "/MicroShop/Interface/ShunfBoutique?appid=APPID";
        chooseGoods = host + "/MicroShop/Interface/selectByPage?appid=APPID";
        ployGetTask = host + "/MicroShop/Interface/gettask?appid=APPID&page=";
        ployGetTaskCarousel = host + "/MicroShop/Interface/gettaskadver?appid=APPID";
        ployReleaseTask = host + "/MicroShop/Interface/instask?appid=APPID";
        ploySubmitTask = host + "/MicroShop/Interface/completetask?appid=APPID";
        ployMyTakeTask = host + "/MicroShop/Interface/mytasklist";
        ployMyrelTask = host + "/MicroShop/Interface/myreltask";
        ployCommentTask = host + "/MicroShop/Interface/instaskeval";
        ployGetTaskComment = host + "/MicroShop/Interface/gettaskeval";
        ployAcceptOrGood = host + "/MicroShop/Interface/taskPraise?appid=APPID";
        ployDeletePartTask = host + "/MicroShop/Interface/delmytask";
        ployGetMyTaskId = host + "/MicroShop/Interface/gettaskpartake";
        ployGetPhotoWall = host + "/MicroShop/Interface/photowall?page=";
        ployReleaseDisplayWall = host + "/MicroShop/Interface/desirelework";
        ployGetTaskLunBo = host + "/MicroShop/Interface/gettaskadver?appid=APPID";
        ployGetBidInfo = host + "/MicroShop/Interface/gettaskpartake";
        MyDisplayWallInterface = host + "/MicroShop/Interface/myphtopwall";
        AllCouponsInterfac = host + "/voucher/list";
        MyCouponsInterfac = host + "/MicroShop/Interface/mycouponslist";
        GetCouponsInfo = host + "/MicroShop/Interface/getcoupons";
        PloyMyTaskDeleteReason = host + "/MicroShop/Interface/delteapply";
        PloyMyTaskOperManage = host + "/MicroShop/Interface/modifybidtask";
        PloyDisplayWallPraise = host + "/MicroShop/Interface/PhotowallPraise";
        ployGetWatchList = host + "/MicroShop/Interface/getcontestlist";
        ployTopInfo = host + "/MicroShop/Interface/gettaskTOP";
        tempOrderInfo = host + "/MicroShop/Interface/temporder";
        photoWallDelete = host + "/MicroShop/Interface/photowall_delete";
        DesignerWeiDian = host + "/MicroShop/Interface/get_designer_goods_category?appid=APPID";
        MyWalletInter = host + "/MicroShop/Interface/my_wallet_json";
        BindBankInfo = host + "/MicroShop/Interface/binding_bank_json";
        MyWallIncomeDetail = host + "/MicroShop/Interface/spending_list_json";
        SetPass = host + "/MicroShop/Interface/updata_pay_pass";
        WithdrawalsInterface = host + "/MicroShop/Interface/withdrawal_json";
        TopupOrderInterface = host + "/MicroShop/Interface/topup_order_json";
        RedPacketInterface = host + "/MicroShop/Interface/red_packet_order_json";
        getAllDesignerShop = host + "/MicroShop/Interface/allshopinfo?appid=APPID";
        setSendmsg = host + "/MicroShop/Interface/Sendmsg";
        getDesigner = host + "/MicroShop/Interface/getdesigner";
        CommunityGet = host + "/MicroShop/Interface/getaeaboutme?page=";
        MyCommunityGet = host + "/MicroShop/Interface/my_community_json?uid=";
        CommunityHeadGet = host + "/MicroShop/Interface/my_community_json?uid=";
        getAddressList = host + "/user/address/list";
        // This field, the next two and several fields below were null before the first setHost
        // call, because they have no initializer.
        getDefaultAddress = host + "/user/address/default";
        // Same URL as put_Change_Address on the next line.
        sAddressOperation = host + "/user/address";
        put_Change_Address = host + "/user/address";
        PosCommunityPost = host + "/MicroShop/Interface/addarticle";
        SigninGet = host + "/user/signin";
        OrderGet = host + "/user/order/list";
        SigninWeekGet = host + "/user/signin/log/week";
        IntegralListGet = host + "/user/integral";
        NoticeGet = host + "/user/notice";
        NoticeListGet = host + "/user/notice/list";
        PayListGet = host + "/user/order/list/";
        canclePayGet = host + "/user/order/cancel/";
        take_goods = host + "/user/order/confirm_received/";
        CommunityZanPost = host + "/MicroShop/Interface/community_praise";
        CommunityReviewPost = host + "/MicroShop/Interface/addarticleevaluate";
        ProductlistGet = host + "/integral/exchangeable/product/list";
        thePayCount = host + "/user/order/status_count";
        VoucherGet = host + "/voucher/get/";
        mallTopData = host + "/mall/index_top";
        mallMiddleData = host + "/mall/index_middle";
        mallProducts = host + "/mall/products";
        commodityList = host + "/mall/product/list";
        // Assigned only here; the field is declared with no initializer.
        commodityDetailFavorite = host + "/mall/favorite";
        diamondList = host + "/diamond/list";
        diamondLogoImage = host + "/diamond/banner/top";
        preSales = host + "/crowdfunding/list";
        cforderList = host + "/cforder/list";
        diyorderList = host + "/diyorder/list";
        // Crowdfunding pay URLs use the /subscription paths, while the plain order WeChat URL
        // below uses /pay/weiXin/.
        CrowdFoundAliPayGet = host + "/subscription/aliPay/";
        WeiXinPayGet = host + "/pay/weiXin/";
        WeiXinCrowdFundPayGet = host + "/subscription/wechatPay/";
        CrowdFundDetail = host + "/cforder/detail/";
        // Gets the server's current time; the caller uses the plain URL with nothing appended.
        serviceNowtime = host + "/utils/now";
        DiamondAlipay = host + "/diyorder/aliPay/";
        DiamondWeixinpay = host + "/diyorder/wechatPay/";
        // Ends in "/", so the caller appends the order id to get one order's details.
        DiamondOrderDetail = host + "/diyorder/";
    }

    static {
        // Runs once, the first time any field or method of this class is used.
        LogHelper.d(TAG, "init url");
        // 1 selects the test server, anything else the normal one
        int server = CommonPrefHelper.getInstance().getServer();
        // Any stored value other than 1 falls through to the normal host, including 0 and any
        // unexpected number.
        switch (server) {
            // Also rewrites the stored choice as 1 and shows the test-host toast during class
            // loading.
            case 1:
                setServerTest();
                break;
            // Rewrites the stored value as 0 even when it was something else, so later loads read
            // 0.
            default:
                setServerNormal();
                break;
        }
    }

}
