/*
 * Holds the request addresses and local file paths the app uses as one set of string constants, so
 * callers read a field instead of building a URL. Most entries are the ip base joined to a server
 * path when the class is first loaded. A few are absolute, a few are bare paths, and three are
 * external-storage file paths. Several end in "=", "?" or a marker so the caller can append an
 * identifier or page number. The share pieces are meant to be concatenated in order around a
 * redirect link.
 */
package com.example.csmall.Util;

import android.os.Environment;

/**
 * Every public member is a static final string, so the class is read without an instance, and the
 * values are fixed once class initialization finishes.
 */
public class Urls {
	/**
	 * These three addresses are absolute and do not use ip, so changing ip leaves them pointing at
	 * the external map data-management service. Create, list and update differ only in the last
	 * path segment.
	 */
	public static final String createStylistUrl = "http://yuntuapi.amap.com/datamanage/data/create";
	public static final String queryWeidianLocation = "http://yuntuapi.amap.com/datamanage/data/list";
	public static final String updateStylistUrl = "http://yuntuapi.amap.com/datamanage/data/update";

	/**
	 * mainUrl has no trailing slash and each relative path below begins with one, so joining them
	 * by plain concatenation gives exactly one slash between host and path.
	 */
	public static final String mainUrl = "http://portal.example";

	/**
	 * Unlike most entries, shopInfo and the three management paths carry no scheme or host, so on
	 * their own they are not complete request addresses.
	 */
	public static final String shopInfo = "/MicroShop/Message/index";

	public static final String sellManage = "/MicroShop/SaleMange";
	public static final String orderManage = "/MicroShop/OrderMange";
	public static final String myIncome = "/MicroShop/Income";

	/**
	 * shareURL, then a redirect link, then shareEndUrl form one OAuth 2.0 authorize request.
	 * shareURL stops right after redirect_uri= and shareEndUrl starts with &, so only the link
	 * goes between them. Because the link itself contains ? and &, it needs percent-encoding, or
	 * its own parameters would be read as parameters of the authorize request.
	 */
	public static final String shareURL = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=";
	public static final String shareEndUrl = "&response_type=code&scope=snsapi_base&state=0#wechat_redirect";

	/**
	 * ip is private and is not reassigned here, but it is not final, so the fields built from it
	 * are not compile-time constants. Each is concatenated once during class initialization, in
	 * textual order. ip has to stay declared above every field that reads it, and the compiler
	 * rejects such forward references by simple name.
	 */
	private static String ip = "http://api.store.example";
	public static final String logoUrl = ip + "/Public/MicroShop/img/shoplogo.jpg";
	public static final String getDiyCategory = ip + "/MicroShop/Interface/getcategory";
	public static final String getGoods = ip + "/MicroShop/Interface/getgoods";
	public static final String getGoodsMore = ip + "/MicroShop/Interface/getgoodsmore";
	public static final String forgettps = ip + "/MicroShop/Interface/forgettps";
	/**
	 * The query value APPID is part of the literal string. Entries that already hold ?appid=APPID
	 * have started a query, so further parameters are added with &, while entries without a query
	 * need ? first.
	 */
	public static final String login = ip + "/MicroShop/Interface/login?appid=APPID";
	/**
	 * getUserImage ends at appid= with no value, so the caller supplies the appid itself, unlike
	 * login and getModifyUserInfo.
	 */
	public static final String getUserImage = ip + "/MicroShop/Interface/modifyuserimg?appid=";
	public static final String getModifyUserInfo = ip + "/MicroShop/Interface/modifyuserinfo?appid=APPID";
	// 获取收货地址
	public static final String getUserAddress = ip + "/MicroShop/Interface/getuseraddress?appid=APPID";
	public static final String adduseraddress = ip + "/MicroShop/Interface/adduseraddress?appid=APPID";
	public static final String modifyuseraddress = ip + "/MicroShop/Interface/modifyuseraddress?appid=APPID";
	public static final String getAdImage = ip + "/MicroShop/Interface/getadimage";
	public static final String getBoutiqueCategory = ip + "/MicroShop/Interface/getboutiquecategory";
	public static final String getOrder = ip + "/MicroShop/Interface/getorder";
	public static final String getSalePlace = ip + "/MicroShop/Interface/searchdistributor";
	public static final String get360 = ip + "/MicroShop/Interface/get360";
	/**
	 * imageAddress and get360Image are directory prefixes ending in a slash, so a file or folder
	 * name is appended directly.
	 */
	public static final String imageAddress = ip + "/Public/MicroMall/360/GoosID/";
	public static final String getAllGoods = ip + "/MicroShop/Interface/getallgoods";
	/**
	 * ModifyUserInfo and getModifyUserInfo share one path, and only getModifyUserInfo carries the
	 * appid query. GetColorCategory and the later getColorCategory differ only by case but point
	 * at different paths (getcolorcategory versus getcolorcategory1), so picking by case matters.
	 */
	public static final String ModifyUserInfo = ip + "/MicroShop/Interface/modifyuserinfo";
	public static final String GetColorCategory = ip + "/MicroShop/Interface/getcolorcategory";
	public static final String CreateOrder = ip + "/MicroShop/Interface/createorder";
	public static final String get360Image = ip + "/Public/MicroMall/360/";
	public static final String getMusicData = ip + "/MicroShop/Interface/getmusic";

	public static final String agentLogin = ip + "/MicroShop/Interface/agentlogin";
	public static final String agentRegister = ip + "/MicroShop/Interface/applyagents";
	public static final String getAgentRule = ip + "/MicroShop/Interface/getagentsrule";

	public static final String getIntegralRule = ip + "/MicroShop/Interface/getintegralrule";

	/**
	 * shareUrl holds two literal angle-bracket markers in its query, so any code using it has to
	 * substitute a goods ID and an agent ID for them before sending. shareRedirectUri instead
	 * stops at PID= so the goods ID is appended: shareRedirectUri + "123" ends in ?PID=123.
	 */
	public static final String shareUrl = ip + "/MicroMall/Goods/?PID=<商品ID>&agentsid=<代理商ID>";
	public static final String shareRedirectUri = ip + "/MicroMall/Goods/?PID=";
	public static final String discountUrl = ip + "/MicroShop/Interface/getdiscont";
	public static final String cartAdUrl = ip + "/MicroShop/Interface/getshopcartad";
	public static final String uploadDiyUrl = ip + "/MicroShop/Interface/adddiyattr";
	public static final String getPayInfo = ip + "/MicroShop/Interface/getpayinfo";
	public static final String getArticle = ip + "/MicroShop/Interface/getarticle";
	public static final String getDiyWall = ip + "/MicroShop/Interface/getdiyattrbypage";
	/**
	 * diZan and diyPraise resolve to the same path, as do selectDiy/deleteDiy and the later
	 * selectdiyattr/deldiyattr apart from their appid query. A change to one string does not carry
	 * over to its twin.
	 */
	public static final String diZan = ip + "/MicroShop/Interface/praisediyattr";
	public static final String selectDiy = ip + "/MicroShop/Interface/selectdiyattr";
	public static final String deleteDiy = ip + "/MicroShop/Interface/deldiyattr";

	public static final String getChains = ip + "/MicroShop/Interface/getchains";
	public static final String tytUrl = ip + "/YGBH/Threedime/showExhibition_tree";
	public static final String weiDianShareUrl = ip + "/MicroShop/Interface/RecurdState";

	/**
	 * These three paths call Environment.getExternalStorageDirectory() during class
	 * initialization, so the first access to any field of Urls, even a web address, resolves the
	 * external storage root. Each result is an absolute file path rather than a URL, and it stays
	 * fixed for the life of the loaded class.
	 */
	public static final String musicAdress = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/jewerly/bg.mp4";
	public static final String shareImageAddress = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ygbh/share.jpg";
	public static final String camerImageAddress = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ygbh/camera.jpg";

	/**
	 * getCode points at a script path directly rather than the /MicroShop/Interface route used by
	 * most entries.
	 */
	public static final String getCode = ip + "/sms/sendSms.php";
	/**
	 * getCommunity resolves to exactly the same string as getArticle.
	 */
	public static final String getCommunity = ip + "/MicroShop/Interface/getarticle";
	public static final String addEvaluate = ip + "/MicroShop/Interface/addarticleevaluate";
	public static final String addArticle = ip + "/MicroShop/Interface/addarticle";
	public static final String inscollection = ip + "/MicroShop/Interface/inscollect";
	public static final String getCollection = ip + "/MicroShop/Interface/selectcollect";
	public static final String cancelCollection = ip + "/MicroShop/Interface/delcollect";
	/**
	 * getorder differs from getOrder only by letter case and by the appid query it carries.
	 */
	public static final String getorder = ip + "/MicroShop/Interface/getorder?appid=APPID";

	public static final String getNotice = ip + "/MicroShop/Interface/getAllnotice";
	public static final String getExplosin = ip + "/MicroShop/Interface/getexplosin";

	public static final String delorder = ip + "/MicroShop/Interface/delorder";
	public static final String selectInetgr = ip + "/MicroShop/Interface/seleInetgr";
	public static final String addPoint = ip + "/MicroShop/Interface/addpoint";
	public static final String selectdiyattr = ip + "/MicroShop/Interface/selectdiyattr?appid=APPID";
	public static final String deldiyattr = ip + "/MicroShop/Interface/deldiyattr?appid=APPID";
	/**
	 * getexplosin repeats getExplosin's path exactly, so either name yields the same request
	 * address.
	 */
	public static final String getexplosin = ip + "/MicroShop/Interface/getexplosin";

	public static final String diyPraise = ip + "/MicroShop/Interface/praisediyattr";

	public static final String newestGoods = ip + "/MicroShop/Interface/newestGoods";
	public static final String seleOrder = ip + "/MicroShop/Interface/seleOrder";
	
	public static final String addComment = ip + "/MicroShop/Interface/addCommentInftc";
	
    public static final String getColorCategory = ip + "/MicroShop/Interface/getcolorcategory1";
    public static final String getChains1 = ip + "/MicroShop/Interface/getchains1";
    public static final String getAllGoods1 = ip + "/MicroShop/Interface/getallgoods1";
    
    public static final String updateGood = ip + "/MicroShop/Interface/updategoodsinfo";
    public static final String checkOrder = ip + "/MicroShop/Interface/checkorder";
    public static final String applyRefund = ip + "/MicroShop/Interface/applysafeguard";
    public static final String changeOrderStatu = ip + "/MicroShop/Interface/changeorderstatu";
    public static final String getGoodsStoryInfo = ip + "/MicroShop/Interface/getgoodsstoryinfo";
    public static final String getAddress = ip + "/MicroShop/Interface/getuseraddress";
    public static final String deleteAddress = ip + "/MicroShop/Interface/deluseraddress";
    public static final String setUserDefaultAddress = ip + "/MicroShop/Interface/setuserdefaultaddress";
    
    public final static String aboutUrl = ip +"/MicroShop/AboutInfo";
    public final static String showDbImage = ip +"/YGBH/Threedime/showParent_tree";
    public final static String getWeidianInfo = ip +"/MicroShop/Interface/getgoodsinfo";
    /**
     * Entries ending in = expect the caller to finish the query: getShopInfo + "42" ends in
     * getshopinfo?id=42, and getRecomment plus a group value fills group=.
     */
    public final static String getShopInfo = ip +"/MicroShop/Interface/getshopinfo?id=";
    public final static String getRecomment = ip +"/MicroShop/Interface/getrecommend?group=";
    public final static String getBrand = ip +"/MicroShop/Interface/getbrand";
    public final static String getTheBrandList = ip +"/MicroShop/Interface/brandlist";
    public final static String getChooseGood = ip +"/MicroShop/Interface/chooseGoods";
    public final static String getBrandSearchPrompt = ip +"/MicroShop/Interface/fuzzyselect";
    public final static String getBrandSearch = ip +"/MicroShop/Interface/selectBrandlist";
    public final static String getMyCommunityNews = ip +"/MicroShop/Interface/getaeaboutme";
    public final static String getDesigner = ip +"/MicroShop/Interface/getdesigner";
    public final static String setAddcustomize = ip +"/MicroShop/Interface/Addcustomize";
    public final static String praiseDesigner = ip +"/MicroShop/Interface/praisedesigner?appid=APPID";
    public final static String getCustomize = ip +"/MicroShop/Interface/getcustomize";
    /**
     * bookingReply carries a fixed uid in its query, so every request built from it names that
     * same uid.
     */
    public final static String bookingReply = ip +"/MicroShop/Chat?uid=3C71008B-4F5D-481B-95B1-C4C856067B53";
    public final static String setSendmsg = ip +"/MicroShop/Interface/Sendmsg";
    /**
     * weidianUrl and loginWeb are identical strings.
     */
    public final static String weidianUrl = ip +"/MicroShop/Interface/applogin";
    public final static String weidianinfo = ip +"/MicroShop/Interface/ManageGoods?appid=APPID";
    /**
     * StroreNewMessageinfo and getShoporderinfo end in a bare ?, so their first appended parameter
     * must not start with &.
     */
    public final static String StroreNewMessageinfo = ip +"/MicroShop/Interface/getChat?";
    public final static String getShoporderinfo = ip +"/MicroShop/Interface/getShoporder?";
    
    public final static String chooseGoods = ip +"/MicroShop/Interface/selectByPage?appid=APPID";
    public final static String saveAppInfoUrl = ip +"/MicroShop/Interface/saveappinfo";
    /**
     * shunfengInfo and sfUrl are the same string.
     */
    public final static String shunfengInfo = ip +"/MicroShop/Interface/ShunfBoutique?appid=APPID";
    public final static String uploadingImage = ip+"/MicroShop/Interface/modifyshop?appid=APPID";
    /**
     * getmoreinfo and getOpenShopInfo already include appid=APPID&, so the appended value fills
     * goodsid= or uid= directly: getmoreinfo + "7" ends in goodsid=7.
     */
    public final static String getmoreinfo = ip+"/MicroShop/Interface/getgoodsmore?appid=APPID&goodsid=";
    public final static String getOpenShopInfo = ip+"/MicroShop/Interface/myshopinfo?appid=APPID&uid=";
    
    public final static String loginWeb = ip+"/MicroShop/Interface/applogin";
    public final static String makeMoney = ip+"/MicroShop/Interface/myadvinfo?appid=APPID";
    public final static String chooseGood = ip+"/MicroShop/Interface/chooseGoods?appid=APPID";
    /**
     * getStory and saveMark share the ShopStoryinfo path. getStory ends at uid= for an appended
     * id, while saveMark stops after the appid query.
     */
    public final static String getStory = ip+"/MicroShop/Interface/ShopStoryinfo?appid=APPID&uid=";
    public final static String delStory = ip+"/MicroShop/Interface/delShopSbyone?appid=APPID";
    public final static String saveMark = ip+"/MicroShop/Interface/ShopStoryinfo?appid=APPID";
    public final static String sfUrl = ip+"/MicroShop/Interface/ShunfBoutique?appid=APPID";
    public final static String uploadImage = ip+"/MicroShop/Interface/uploadimgfile?appid=APPID";
    
    public final static String uploadStory = ip+"/MicroShop/Interface/editShopStory?appid=APPID";
    public final static String newShareUrl = ip+"/MicroShop?uid=";
    
    public final static String currentMyIncome = ip+"/MicroShop/Interface/myinconme?appid=APPID";
    
    public final static String selectbybranduser = ip+"/MicroShop/Interface/selectbybranduser?appid=APPID";
    
    public final static String goWeidian = ip+"/MicroShop/?uid=";
    
    /**
     * ployGetTask ends at page=, so the page number is appended as text: ployGetTask + 2 ends in
     * &page=2. ployGetPhotoWall does the same after ?page=.
     */
    public final static String ployGetTask = ip+"/MicroShop/Interface/gettask?appid=APPID&page=";
    /**
     * ployGetTaskCarousel and ployGetTaskLunBo are identical strings, as are ployGetMyTaskId and
     * ployGetBidInfo.
     */
    public final static String ployGetTaskCarousel = ip+"/MicroShop/Interface/gettaskadver?appid=APPID";
    public final static String ployReleaseTask = ip+"/MicroShop/Interface/instask?appid=APPID";
    
	public final static String ploySubmitTask = ip +"/MicroShop/Interface/completetask?appid=APPID";
	public final static String ployMyTakeTask = ip +"/MicroShop/Interface/mytasklist";
	public final static String ployMyrelTask = ip +"/MicroShop/Interface/myreltask";
	public final static String ployCommentTask = ip +"/MicroShop/Interface/instaskeval";
	public final static String ployGetTaskComment = ip +"/MicroShop/Interface/gettaskeval";
	public final static String ployAcceptOrGood = ip +"/MicroShop/Interface/taskPraise?appid=APPID";
	public final static String ployDeletePartTask = ip +"/MicroShop/Interface/delmytask";
	public final static String ployGetMyTaskId = ip +"/MicroShop/Interface/gettaskpartake";
	
	public final static String ployGetPhotoWall = ip +"/MicroShop/Interface/photowall?page=";
	public final static String ployReleaseDisplayWall = ip +"/MicroShop/Interface/desirelework";
	public final static String ployGetTaskLunBo = ip +"/MicroShop/Interface/gettaskadver?appid=APPID";
	public final static String ployGetBidInfo = ip +"/MicroShop/Interface/gettaskpartake";
	public final static String MyDisplayWallInterface = ip +"/MicroShop/Interface/myphtopwall";
	
	public final static String AllCouponsInterfac = ip +"/MicroShop/Interface/Couponslist";
	public final static String MyCouponsInterfac = ip +"/MicroShop/Interface/mycouponslist";
	public final static String GetCouponsInfo = ip +"/MicroShop/Interface/getcoupons";
	
	public final static String PloyMyTaskDeleteReason = ip +"/MicroShop/Interface/delteapply";
	public final static String PloyMyTaskOperManage = ip +"/MicroShop/Interface/modifybidtask";
	
	public final static String PloyDisplayWallPraise = ip +"/MicroShop/Interface/PhotowallPraise";
	public final static String ployGetWatchList = ip +"/MicroShop/Interface/getcontestlist";
	public final static String ployTopInfo = ip +"/MicroShop/Interface/gettaskTOP";
	
	public final static String tempOrderInfo = ip +"/MicroShop/Interface/temporder";
	
	public final static String photoWallDelete = ip +"/MicroShop/Interface/photowall_delete";
	
	public final static String DesignerWeiDian = ip +"/MicroShop/Interface/get_designer_goods_category?appid=APPID";
	
	/**
	 * The wallet paths use underscores and a _json suffix, unlike the names above, so each server
	 * path has to be copied character for character.
	 */
	public final static String MyWalletInter = ip +"/MicroShop/Interface/my_wallet_json";
	public final static String BindBankInfo = ip +"/MicroShop/Interface/binding_bank_json";
	public final static String MyWallIncomeDetail = ip +"/MicroShop/Interface/spending_list_json";
	public final static String SetPass = ip +"/MicroShop/Interface/updata_pay_pass";
	public final static String WithdrawalsInterface = ip +"/MicroShop/Interface/withdrawal_json";
	public final static String TopupOrderInterface = ip +"/MicroShop/Interface/topup_order_json";
	public final static String RedPacketInterface = ip +"/MicroShop/Interface/red_packet_order_json";
	
	public final static String getAllDesignerShop = ip +"/MicroShop/Interface/allshopinfo?appid=APPID";
	
	
	/**
	 * test shows the full authorize URL that shareURL, a share link and shareEndUrl add up to,
	 * with the link's position held by a literal marker. It is an instance field, so it exists
	 * only inside an Urls object and not for the static readers of this class.
	 */
	private String test = "https://open.weixin.qq.com/connect/oauth2/authorize?appid"
			+ "=YOUR_WECHAT_APP_ID&redirect_uri=<分享链接>&response_type=code&scope=snsapi_base&state=0#wechat_redirect";

	/**
	 * test2 has the same shape, filled with a goods link whose PID and agentsid are fixed
	 * identifiers. It shows where the redirect value sits between the appid and response_type
	 * parameters.
	 */
	private String test2 = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&"
			+ "redirect_uri=http://www.portal.example/MicroMall/Goods/?PID=6F07E3A0-97D6-61FA-3E99-19658D3B53E7&"
			+ "agentsid=23E212EA-7D76-EA3A-6199-1A30D0E63B3A&response_type=code&scope=snsapi_base&state=0#wechat_redirect";
}
