package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static stub.server.Util.empty;
import static stub.server.Util.find;
import static stub.server.Util.str;

/**
 * Discovery, community and task calls. Community: the feed by pages
 * (UrlHelper.CommunityGet), one user's posts (MyCommunityGet), a post by id (the hard-coded
 * .../Interface/getaeaboutmebyid), a new post with its picture (PosCommunityPost, multipart),
 * praise (CommunityZanPost) and comments (CommunityReviewPost). Tasks: the hall's carousel
 * (ployGetTaskLunBo) and list with its operate filters and search (ployGetTask), a task's
 * comments (ployGetTaskComment), accept / collect (ployAcceptOrGood), commenting
 * (ployCommentTask), my released and my joined tasks (ployMyrelTask, ployMyTakeTask), release or
 * edit (ployReleaseTask) with uploaded images (uploadImage), submitting work (ploySubmitTask),
 * the bids and their operations (ployGetBidInfo, PloyMyTaskOperManage), deletion with a reason
 * (PloyMyTaskDeleteReason) and deleting a joined task (ployDeletePartTask).
 *
 * A user's id is the token: a post's pt_article_userid, a task's zy_task_uid and
 * userinfo.pt_customer_id hold the author's token. A task's zy_task_statue: 1 under review,
 * 2 passed (open, listed in the hall), 3 refused, 4 finished (its places all passed). There is no
 * reviewer here: a released or edited task stays "1" until the back office (a test) sets it.
 * A bid's zy_taskaccp_statue: 0 not reviewed, 1 marked, 2 refused, 3 passed; its "submitted"
 * flag tells a taken task from one whose work was sent. Task answers never carry a "success"
 * key: the task screens look for the word "success" anywhere in the text.
 */
public final class TaskApi {
    private static final String INTERFACE = "/MicroShop/Interface/";
    private static final int PAGE_SIZE = 10;
    private static final AtomicLong IDS = new AtomicLong();

    private TaskApi() {
    }

    static void register(Router r) {
        r.get(INTERFACE + "getaeaboutme", TaskApi::feed);
        r.get(INTERFACE + "my_community_json", TaskApi::userPosts);
        r.post(INTERFACE + "getaeaboutmebyid", TaskApi::postById);
        r.post(INTERFACE + "addarticle", TaskApi::addPost);
        r.post(INTERFACE + "community_praise", TaskApi::praise);
        r.post(INTERFACE + "addarticleevaluate", TaskApi::commentPost);

        r.post(INTERFACE + "gettaskadver", TaskApi::carousel);
        r.get(INTERFACE + "gettask", TaskApi::hall);
        r.post(INTERFACE + "gettask", TaskApi::hall);
        r.post(INTERFACE + "gettaskeval", TaskApi::taskComments);
        r.post(INTERFACE + "taskPraise", TaskApi::acceptOrCollect);
        r.post(INTERFACE + "instaskeval", TaskApi::commentTask);
        r.post(INTERFACE + "myreltask", TaskApi::myReleased);
        r.post(INTERFACE + "mytasklist", TaskApi::myJoined);
        r.post(INTERFACE + "uploadimgfile", TaskApi::upload);
        r.post(INTERFACE + "instask", TaskApi::release);
        r.post(INTERFACE + "completetask", TaskApi::submitWork);
        r.post(INTERFACE + "gettaskpartake", TaskApi::bids);
        r.post(INTERFACE + "modifybidtask", TaskApi::operateBid);
        r.post(INTERFACE + "delteapply", TaskApi::applyDelete);
        r.post(INTERFACE + "delmytask", TaskApi::deleteJoined);
    }

    // ---------------------------------------------------------------- community

    /** The feed, newest first, 10 a page: {success, msg, data: [CommunityModel.data]}. */
    static Reply feed(Request req) {
        List<JsonObject> posts = newestFirst(State.get().communityPosts);
        return Reply.ok(page(posts, req.intParam("page", 1)));
    }

    /** The posts of the user whose token is the "uid" query parameter (MyCommunityModel.data). */
    static Reply userPosts(Request req) {
        String author = req.query.get("uid");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : newestFirst(State.get().communityPosts)) {
            if (p.get("pt_article_userid").getAsString().equals(author)) {
                mine.add(p);
            }
        }
        return Reply.ok(numbered(mine));
    }

    static Reply postById(Request req) {
        JsonObject post = find(State.get().communityPosts, "pt_article_id", req.param("id"));
        return post == null ? Reply.fail("没有这条社区") : Reply.ok(post);
    }

    /** A post: userid (token), title, text and the picture img1; answers msg "success". */
    static Reply addPost(Request req) {
        Account user = State.get().user(req.param("userid"));
        String text = req.param("text");
        Forms.Part img = req.files.get("img1");
        if (user == null) {
            return Reply.fail("请先登录");
        }
        if (empty(text) || img == null) {
            return Reply.fail("请填写内容并选择图片");
        }
        String imageUrl = req.url(store("postImg-" + IDS.incrementAndGet(), img));
        return Reply.ok(newPost(user, req.param("title"), text.trim(), imageUrl));
    }

    /** A new post of the author with its picture's URL, added to State.communityPosts; tests seed posts with it. */
    public static JsonObject newPost(Account author, String title, String text, String imageUrl) {
        JsonObject post = new JsonObject();
        post.addProperty("pt_article_id", "post-" + IDS.incrementAndGet());
        post.addProperty("pt_article_aid", "co");
        post.addProperty("pt_article_img", imageUrl);
        post.addProperty("pt_article_title", title);
        post.addProperty("pt_article_text", text);
        post.addProperty("pt_article_ctime", State.get().nowText());
        post.addProperty("pt_article_userid", author.token);
        post.addProperty("username", author.nickname);
        post.addProperty("image", author.avatar);
        post.add("praise_list", new JsonArray());
        post.add("evaluate", new JsonArray());
        post.addProperty("praise_sum", "0");
        State.get().communityPosts.add(post);
        return post;
    }

    /** Praises a post, or takes the user's praise back; answers the praisers (CommunityZanModel). */
    static Reply praise(Request req) {
        Account user = State.get().user(req.param("uid"));
        JsonObject post = find(State.get().communityPosts, "pt_article_id", req.param("article_id"));
        if (user == null || post == null) {
            return Reply.fail(user == null ? "请先登录" : "没有这条社区");
        }
        JsonArray praises = post.getAsJsonArray("praise_list");
        JsonElement mine = null;
        for (JsonElement e : praises) {
            if (user.mobile.equals(e.getAsJsonObject().get("pt_customer_account").getAsString())) {
                mine = e;
            }
        }
        if (mine != null) {
            praises.remove(mine);
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("article_id", post.get("pt_article_id").getAsString());
            p.addProperty("pt_customer_name", user.nickname);
            p.addProperty("pt_customer_account", user.mobile);
            praises.add(p);
        }
        renumber(praises);
        post.addProperty("praise_sum", String.valueOf(praises.size()));
        return Reply.ok(praises);
    }

    /** A comment on a post (aid), to its author or, with touserid, in reply to another user. */
    static Reply commentPost(Request req) {
        Account user = State.get().user(req.param("userid"));
        JsonObject post = find(State.get().communityPosts, "pt_article_id", req.param("aid"));
        String content = req.param("content");
        if (user == null || post == null || empty(content)) {
            return Reply.fail(user == null ? "请先登录" : "评论失败");
        }
        String to = empty(req.param("touserid")) ? null : req.param("touserid");
        return Reply.ok(addComment(user, post, content.trim(), to));
    }

    /** The user's comment on a post, in reply to the user whose token is "to" (null: to the post). */
    public static JsonObject addComment(Account user, JsonObject post, String content, String to) {
        Account toUser = State.get().user(to);
        JsonObject e = new JsonObject();
        e.addProperty("pt_article_evaluate_id", "postEval-" + IDS.incrementAndGet());
        e.addProperty("pt_article_evaluate_fid", post.get("pt_article_id").getAsString());
        e.addProperty("pt_article_evaluate_userid", user.token);
        e.addProperty("pt_article_evaluate_touserid", to);
        e.addProperty("pt_article_evaluate_content", content);
        e.addProperty("pt_article_evaluate_ctime", State.get().nowText());
        e.addProperty("name", user.nickname);
        e.addProperty("toname", toUser == null ? null : toUser.nickname);
        JsonArray all = post.getAsJsonArray("evaluate");
        all.add(e);
        renumber(all);
        return e;
    }

    // ---------------------------------------------------------------- task hall

    /** Open tasks that are topped and have a picture, as carousel slides (PloyTaskLunBoTu). */
    static Reply carousel(Request req) {
        List<JsonObject> slides = new ArrayList<>();
        for (JsonObject t : newestFirst(State.get().tasks)) {
            JsonArray imgs = t.getAsJsonArray("imgall");
            if (isOpen(t) && "1".equals(str(t, "zy_task_topifs")) && imgs.size() > 0) {
                JsonObject s = new JsonObject();
                s.addProperty("zy_advertising_id", "ad-" + str(t, "zy_task_id"));
                s.addProperty("zy_advertising_aid", str(t, "zy_task_id"));
                s.addProperty("zy_advertising_img", str(imgs.get(0).getAsJsonObject(), "zy_taskimg_url"));
                s.addProperty("zy_advertising_type", "task");
                s.addProperty("zy_advertising_ctime", str(t, "zy_task_ctime"));
                slides.add(s);
            }
        }
        return Reply.json(answer("data", numbered(slides)));
    }

    /**
     * Open tasks, 10 a page ("page" in the query). No operate: newest first. operate 4: most
     * takers first; 2: published by users of type ustype (3 brand, 9 designer, 1 user); 3: in
     * province (and city); 5: by price, rev 0 high to low, 1 low to high; 1: title contains title.
     */
    static Reply hall(Request req) {
        List<JsonObject> found = new ArrayList<>();
        String operate = req.form.get("operate");
        for (JsonObject t : newestFirst(State.get().tasks)) {
            if (isOpen(t) && matches(t, operate, req)) {
                found.add(shown(t));
            }
        }
        if ("4".equals(operate)) {
            found.sort(Comparator.comparingInt((JsonObject t) -> -Integer.parseInt(str(t, "alresum")))
                    .thenComparingInt(t -> -Integer.parseInt(str(t, "zy_task_collection"))));
        } else if ("5".equals(operate)) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(TaskApi::price);
            found.sort("1".equals(req.param("rev")) ? byPrice : byPrice.reversed());
        }
        return Reply.json(answer("taskall", page(found, req.intParam("page", 1))));
    }

    private static boolean matches(JsonObject t, String operate, Request req) {
        if ("2".equals(operate)) {
            Account publisher = State.get().user(str(t, "zy_task_uid"));
            String type = publisher == null || publisher.typeId == null ? "1" : publisher.typeId;
            return type.equals(req.param("ustype"));
        }
        if ("3".equals(operate)) {
            String province = req.param("province");
            String city = req.param("city");
            return (empty(province) || province.equals(first(t, "province")))
                    && (empty(city) || city.equals(first(t, "city")));
        }
        if ("1".equals(operate)) {
            String title = req.param("title");
            return title != null && str(t, "zy_task_title").contains(title);
        }
        return true;
    }

    /** A task's comments: {code, msg, date: the task with its evaluate list} (PloyComment). */
    static Reply taskComments(Request req) {
        JsonObject task = find(State.get().tasks, "zy_task_id", req.param("taskid"));
        if (task == null) {
            return Reply.json(answer("msg", "没有该任务"));
        }
        JsonObject date = shown(task);
        JsonArray evaluate = new JsonArray();
        for (JsonObject c : State.get().taskComments) {
            if (str(c, "pt_article_evaluate_fid").equals(str(task, "zy_task_id"))) {
                evaluate.add(c);
            }
        }
        renumber(evaluate);
        date.add("evaluate", evaluate);
        return Reply.json(answer("date", date));
    }

    /**
     * req 1 accepts the task, req 2 asks whether it may be accepted ("success" when it may),
     * req 0 collects it (type 1) or takes the collection back (type 0). "statue" tells the
     * outcome: 0 done; accept refused with 1 (task not open), 2 (the user's own task), 3 (already
     * taken), 4 (no places left); collect refused with 5 (already collected).
     */
    static Reply acceptOrCollect(Request req) {
        Account user = State.get().user(req.param("uid"));
        JsonObject task = find(State.get().tasks, "zy_task_id", req.param("taskid"));
        if (user == null || task == null) {
            return Reply.json(status(user == null ? "请先登录" : "没有该任务", 1));
        }
        String id = str(task, "zy_task_id");
        if ("0".equals(req.param("req"))) {
            List<String> collectors = State.get().taskCollectors.computeIfAbsent(id, k -> new ArrayList<>());
            boolean collect = "1".equals(req.param("type"));
            if (collect && collectors.contains(user.token)) {
                return Reply.json(status("已经收藏过", 5));
            }
            if (collect) {
                collectors.add(user.token);
            } else {
                collectors.remove(user.token);
            }
            return Reply.json(status("success", 0));
        }
        int refused = "1".equals(req.param("req")) ? accept(task, user) : acceptRefusal(task, user);
        return Reply.json(status(refused == 0 ? "success" : "fail", refused));
    }

    /**
     * The user takes the task (a refused earlier take is replaced): answers 0, or the refusal
     * (1-4, see acceptOrCollect). Tests seed takers with it too.
     */
    public static int accept(JsonObject task, Account user) {
        int refused = acceptRefusal(task, user);
        if (refused == 0) {
            JsonObject old = acceptOf(str(task, "zy_task_id"), user.token);
            if (old != null) {
                State.get().taskAccepts.remove(old);
            }
            State.get().taskAccepts.add(newAccept(task, user));
        }
        return refused;
    }

    private static int acceptRefusal(JsonObject task, Account user) {
        String id = str(task, "zy_task_id");
        JsonObject mine = acceptOf(id, user.token);
        int others = accepts(id).size() - (mine == null ? 0 : 1);
        String number = str(task, "zy_task_number");
        if (!isOpen(task)) {
            return 1;
        }
        if (user.token.equals(str(task, "zy_task_uid"))) {
            return 2;
        }
        if (mine != null && !"2".equals(str(mine, "zy_taskaccp_statue"))) {
            return 3;
        }
        if (number != null && others >= Integer.parseInt(number.trim())) {
            return 4;
        }
        return 0;
    }

    private static JsonObject newAccept(JsonObject task, Account user) {
        JsonObject a = new JsonObject();
        a.addProperty("zy_taskaccp_id", "accp-" + IDS.incrementAndGet());
        a.addProperty("zy_task_id", str(task, "zy_task_id"));
        a.addProperty("zy_taskaccp_uid", user.token);
        a.addProperty("zy_taskaccp_name", user.nickname);
        a.addProperty("zy_taskaccp_ctime", State.get().nowText());
        a.addProperty("zy_taskaccp_statue", "0");
        a.addProperty("zy_taskaccp_mark", "0");
        a.addProperty("zy_taskaccp_unread", "1");
        a.addProperty("zy_taskaccp_collection", "0");
        a.addProperty("zy_taskaccp_sumcoll", "0");
        a.add("userinfo", userInfo(user));
        a.add("imgall", new JsonArray());
        a.addProperty("submitted", false);
        return a;
    }

    /** A comment on a task: content, taskid, userid (token), touserid (the publisher). */
    static Reply commentTask(Request req) {
        Account user = State.get().user(req.param("userid"));
        JsonObject task = find(State.get().tasks, "zy_task_id", req.param("taskid"));
        String content = req.param("content");
        if (user == null || task == null || empty(content)) {
            return Reply.json(answer("msg", user == null ? "请先登录" : "评论失败"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("pt_article_evaluate_id", "taskEval-" + IDS.incrementAndGet());
        c.addProperty("pt_article_evaluate_fid", str(task, "zy_task_id"));
        c.addProperty("pt_article_evaluate_userid", user.token);
        c.addProperty("pt_article_evaluate_content", content.trim());
        c.addProperty("pt_article_evaluate_ctime", State.get().nowText());
        c.addProperty("name", user.nickname);
        c.addProperty("userimg", user.avatar);
        State.get().taskComments.add(c);
        return Reply.json(answer("msg", "success"));
    }

    // ---------------------------------------------------------------- my tasks

    /** The user's released tasks in status "type" (1-4), with the stage reached ("current"). */
    static Reply myReleased(Request req) {
        Account user = State.get().user(req.param("uid"));
        if (user == null) {
            return Reply.json(answer("msg", "请先登录"));
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject t : newestFirst(State.get().tasks)) {
            if (user.token.equals(str(t, "zy_task_uid")) && str(t, "zy_task_statue").equals(req.param("type"))) {
                JsonObject shown = shown(t);
                shown.addProperty("current", stage(str(t, "zy_task_id")));
                mine.add(shown);
            }
        }
        Map<String, Object> a = answer("mytask", numbered(mine));
        a.put("pagesum", "1");
        return Reply.json(a);
    }

    /** 4 a work passed, 3 one marked, 2 one submitted, 1 only released. */
    private static String stage(String taskId) {
        int stage = 1;
        for (JsonObject a : accepts(taskId)) {
            int s = "3".equals(str(a, "zy_taskaccp_statue")) ? 4
                    : "1".equals(str(a, "zy_taskaccp_mark")) ? 3
                    : a.get("submitted").getAsBoolean() ? 2 : 1;
            stage = Math.max(stage, s);
        }
        return String.valueOf(stage);
    }

    /**
     * The tasks the user took, by "type": 1 taken (no work sent), 2 work under review, 3 work
     * refused, 4 work passed; each with its bid (zy_taskaccp_id, zy_taskaccp_info).
     */
    static Reply myJoined(Request req) {
        Account user = State.get().user(req.param("uid"));
        if (user == null) {
            return Reply.json(answer("msg", "请先登录"));
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : newestFirst(State.get().taskAccepts)) {
            JsonObject task = find(State.get().tasks, "zy_task_id", str(a, "zy_task_id"));
            if (task != null && user.token.equals(str(a, "zy_taskaccp_uid"))
                    && joinedType(a).equals(req.param("type"))) {
                JsonObject shown = shown(task);
                shown.addProperty("zy_taskaccp_id", str(a, "zy_taskaccp_id"));
                shown.add("zy_taskaccp_info", acceptInfo(a, user));
                mine.add(shown);
            }
        }
        Map<String, Object> answer = answer("taskall", numbered(mine));
        answer.put("pagesum", "1");
        return Reply.json(answer);
    }

    private static String joinedType(JsonObject a) {
        String statue = str(a, "zy_taskaccp_statue");
        if (!a.get("submitted").getAsBoolean()) {
            return "1";
        }
        return "2".equals(statue) ? "3" : "3".equals(statue) ? "4" : "2";
    }

    /** A bid in the shape of PloyPartTaskAll.AccpInfo. */
    private static JsonObject acceptInfo(JsonObject a, Account user) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"zy_taskaccp_id", "zy_task_id", "zy_taskaccp_uid", "zy_taskaccp_title",
                "zy_taskaccp_name", "zy_taskaccp_ctime", "zy_taskaccp_statue", "zy_taskaccp_finaltime",
                "zy_taskaccp_tel", "zy_taskaccp_detail", "zy_taskaccp_collection", "zy_taskaccp_qq"}) {
            info.add(key, a.get(key));
        }
        info.add("zy_taskimg_url_data", a.get("imgall"));
        info.add("zy_taskaccp_userinfo", userInfo(user));
        return info;
    }

    // ---------------------------------------------------------------- release, submit, upload

    /** An uploaded image (multipart "image", appid = token): answers its URL as "state". */
    static Reply upload(Request req) {
        Forms.Part image = req.files.get("image");
        if (State.get().user(req.param("appid")) == null || image == null) {
            return Reply.json(answer("msg", "上传失败"));
        }
        Map<String, Object> a = answer("state", req.url(store("img-" + IDS.incrementAndGet(), image)));
        return Reply.json(a);
    }

    /**
     * Releases a task, or edits the user's task named by "taskid" in the query: title, detail,
     * province[, city], number, price, valid (days), type, imgarrl (image URLs). Either way the
     * task goes (back) to review.
     */
    static Reply release(Request req) {
        Account user = State.get().user(req.param("uid"));
        String title = req.param("title");
        String detail = req.param("detail");
        if (user == null || empty(title) || empty(detail)) {
            return Reply.json(answer("msg", user == null ? "请先登录" : "没有填写完数据"));
        }
        String editId = req.query.get("taskid");
        JsonObject task;
        if (editId == null) {
            task = newTask(user, title, detail, null, 0);
        } else {
            task = find(State.get().tasks, "zy_task_id", editId);
            if (task == null || !user.token.equals(str(task, "zy_task_uid"))) {
                return Reply.json(answer("msg", "没有该任务"));
            }
            task.addProperty("zy_task_title", title);
            task.addProperty("zy_task_center", detail);
            task.addProperty("zy_task_statue", "1");
            task.add("zy_task_reason", null);
        }
        task.addProperty("zy_task_price", req.param("price"));
        task.addProperty("zy_task_number", empty(req.param("number")) ? null : req.param("number"));
        task.addProperty("zy_task_publishtype", req.param("type"));
        area(task, req.param("province"), req.param("city"));
        if (!empty(req.param("valid"))) {
            setValid(task, Integer.parseInt(req.param("valid").trim()));
        }
        if (!empty(req.param("imgarrl"))) {
            pictures(task, req.param("imgarrl").split(","));
        }
        Map<String, Object> a = answer("msg", "success");
        a.put("taskid", str(task, "zy_task_id"));
        return Reply.json(a);
    }

    /**
     * A new task of the publisher, under review (statue "1"), nationwide, without price, number,
     * images or end date until set; added to State.tasks. Tests seed tasks with it too.
     */
    public static JsonObject newTask(Account publisher, String title, String detail, String price, int validDays) {
        String id = "task-" + IDS.incrementAndGet();
        JsonObject t = new JsonObject();
        t.addProperty("zy_task_id", id);
        t.addProperty("zy_task_title", title);
        t.addProperty("zy_task_center", detail);
        t.addProperty("zy_task_price", price);
        t.add("zy_task_number", null);
        t.addProperty("zy_task_ctime", State.get().nowText());
        t.addProperty("zy_task_statue", "1");
        t.addProperty("zy_task_uid", publisher.token);
        t.addProperty("zy_task_publishtype", "2");
        t.addProperty("zy_task_collection", "0");
        t.addProperty("zy_task_delifs", "0");
        t.addProperty("zy_task_topifs", "0");
        t.add("imgall", new JsonArray());
        t.add("userinfo", userInfo(publisher));
        area(t, null, null);
        if (validDays > 0) {
            setValid(t, validDays);
        }
        State.get().tasks.add(t);
        return t;
    }

    /** Sets where the task is to be done: a province (none: 全国) and a city (none: ""). */
    public static void area(JsonObject task, String province, String city) {
        String p = empty(province) ? "全国" : province;
        String c = empty(city) ? "" : city;
        task.add("province", single(p));
        task.add("city", single(c));
        task.addProperty("zy_task_addr", p + c);
    }

    /** Sets the task's pictures. */
    public static void pictures(JsonObject task, String... urls) {
        task.add("imgall", images(str(task, "zy_task_id"), urls));
    }

    private static void setValid(JsonObject task, int days) {
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date((State.get().nowSeconds() + days * 86400L) * 1000));
        task.addProperty("zy_task_valid", end);
        task.addProperty("zy_task_dateofcomp", end);
    }

    /** Work for the user's taken task (accpid): detail, title, tel, name, qq, imgarrl. */
    static Reply submitWork(Request req) {
        Account user = State.get().user(req.param("uid"));
        JsonObject a = find(State.get().taskAccepts, "zy_taskaccp_id", req.param("accpid"));
        if (user == null || a == null || !user.token.equals(str(a, "zy_taskaccp_uid"))
                || a.get("submitted").getAsBoolean() || empty(req.param("imgarrl"))) {
            return Reply.json(status("提交失败", 1));
        }
        submit(a, req.param("title"), req.param("detail"), req.param("imgarrl").split(","));
        a.addProperty("zy_taskaccp_tel", req.param("tel"));
        a.addProperty("zy_taskaccp_name", req.param("name"));
        a.addProperty("zy_taskaccp_qq", req.param("qq"));
        return Reply.json(status("success", 0));
    }

    /** The taker's work for a taken task: unread, unmarked, not reviewed. Tests seed works with it too. */
    public static void submit(JsonObject accept, String title, String detail, String... imageUrls) {
        accept.addProperty("submitted", true);
        accept.addProperty("zy_taskaccp_statue", "0");
        accept.addProperty("zy_taskaccp_mark", "0");
        accept.addProperty("zy_taskaccp_unread", "1");
        accept.addProperty("zy_taskaccp_finaltime", State.get().nowText());
        accept.addProperty("zy_taskaccp_detail", detail);
        accept.addProperty("zy_taskaccp_title", title);
        accept.add("imgall", images(str(accept, "zy_task_id"), imageUrls));
    }

    // ---------------------------------------------------------------- bids, deletion

    /** The works sent for a task (PloyTaskBidInfo); with type 1 only the passed ones. */
    static Reply bids(Request req) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject a : accepts(req.param("taskid"))) {
            if (a.get("submitted").getAsBoolean()
                    && (!"1".equals(req.param("type")) || "3".equals(str(a, "zy_taskaccp_statue")))) {
                works.add(a.deepCopy());
            }
        }
        Map<String, Object> a = answer("data", numbered(works));
        a.put("statue", "0");
        return Reply.json(a);
    }

    /**
     * oper 1 marks a work, 2 unmarks it, 3 records it as seen, 4 refuses it, 5 passes it; when
     * the passed works fill the task's places the task is finished (statue "4").
     */
    static Reply operateBid(Request req) {
        JsonObject a = find(State.get().taskAccepts, "zy_taskaccp_id", req.param("accpid"));
        JsonObject task = find(State.get().tasks, "zy_task_id", req.param("taskid"));
        String oper = req.param("oper");
        if (a == null || task == null || !str(a, "zy_task_id").equals(str(task, "zy_task_id"))
                || !a.get("submitted").getAsBoolean()) {
            return Reply.json(answer("msg", "操作失败"));
        }
        String statue = str(a, "zy_taskaccp_statue");
        switch (oper == null ? "" : oper) {
            case "1":
                a.addProperty("zy_taskaccp_mark", "1");
                a.addProperty("zy_taskaccp_statue", "0".equals(statue) ? "1" : statue);
                break;
            case "2":
                a.addProperty("zy_taskaccp_mark", "0");
                a.addProperty("zy_taskaccp_statue", "1".equals(statue) ? "0" : statue);
                break;
            case "3":
                a.addProperty("zy_taskaccp_unread", "0");
                break;
            case "4":
                a.addProperty("zy_taskaccp_statue", "2");
                break;
            case "5":
                a.addProperty("zy_taskaccp_statue", "3");
                int passed = 0;
                for (JsonObject other : accepts(str(task, "zy_task_id"))) {
                    passed += "3".equals(str(other, "zy_taskaccp_statue")) ? 1 : 0;
                }
                String number = str(task, "zy_task_number");
                if (number != null && passed >= Integer.parseInt(number.trim())) {
                    task.addProperty("zy_task_statue", "4");
                }
                break;
            default:
                return Reply.json(answer("msg", "操作失败"));
        }
        return Reply.json(answer("msg", "success"));
    }

    /** The publisher asks for the task's deletion with a reason; refused (1) when finished or asked. */
    static Reply applyDelete(Request req) {
        Account user = State.get().user(req.param("uid"));
        JsonObject task = find(State.get().tasks, "zy_task_id", req.param("taskid"));
        if (user == null || task == null || !user.token.equals(str(task, "zy_task_uid"))
                || "4".equals(str(task, "zy_task_statue")) || "1".equals(str(task, "zy_task_delifs"))
                || empty(req.param("delreason"))) {
            return Reply.json(status("申请删除失败", 1));
        }
        task.addProperty("zy_task_delifs", "1");
        task.addProperty("zy_task_delreason", req.param("delreason"));
        return Reply.json(status("success", 0));
    }

    /** The taker drops a task taken (accpid). */
    static Reply deleteJoined(Request req) {
        Account user = State.get().user(req.param("uid"));
        JsonObject a = find(State.get().taskAccepts, "zy_taskaccp_id", req.param("accpid"));
        if (user == null || a == null || !user.token.equals(str(a, "zy_taskaccp_uid"))) {
            return Reply.json(answer("msg", "删除失败"));
        }
        State.get().taskAccepts.remove(a);
        return Reply.json(answer("msg", "success"));
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isOpen(JsonObject task) {
        return "2".equals(str(task, "zy_task_statue"));
    }

    /** The task as answered: takers (alresum) and collections counted now. */
    private static JsonObject shown(JsonObject task) {
        JsonObject t = task.deepCopy();
        String id = str(task, "zy_task_id");
        List<String> collectors = State.get().taskCollectors.get(id);
        t.addProperty("alresum", String.valueOf(accepts(id).size()));
        t.addProperty("zy_task_collection", String.valueOf(collectors == null ? 0 : collectors.size()));
        return t;
    }

    private static List<JsonObject> accepts(String taskId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : State.get().taskAccepts) {
            if (str(a, "zy_task_id").equals(taskId)) {
                out.add(a);
            }
        }
        return out;
    }

    private static JsonObject acceptOf(String taskId, String token) {
        for (JsonObject a : accepts(taskId)) {
            if (token.equals(str(a, "zy_taskaccp_uid"))) {
                return a;
            }
        }
        return null;
    }

    /** PloyTaskAll.UserInfo of an account (its id is the token). */
    private static JsonObject userInfo(Account user) {
        JsonObject u = new JsonObject();
        u.addProperty("pt_customer_id", user.token);
        u.addProperty("pt_customer_account", user.mobile);
        u.addProperty("pt_customer_name", user.nickname);
        u.addProperty("pt_customer_image", user.avatar);
        u.addProperty("pt_customer_truename", user.name);
        u.addProperty("pt_customer_tel", user.mobile);
        return u;
    }

    private static JsonArray images(String taskId, String[] urls) {
        JsonArray out = new JsonArray();
        for (String url : urls) {
            JsonObject img = new JsonObject();
            img.addProperty("zy_taskimg_id", "taskImg-" + IDS.incrementAndGet());
            img.addProperty("zy_task_id", taskId);
            img.addProperty("zy_taskimg_url", url.trim());
            img.addProperty("zy_taskimg_ctime", State.get().nowText());
            out.add(img);
        }
        renumber(out);
        return out;
    }

    /** Keeps an uploaded file under /upload/ and answers its server path. */
    private static String store(String name, Forms.Part part) {
        String file = part.filename == null ? "" : part.filename;
        String path = "/upload/" + name + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".jpg");
        State.get().uploads.put(path, part.bytes);
        return path;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", "1");
        a.put("msg", "success");
        a.put(key, value);
        return a;
    }

    private static Map<String, Object> status(String msg, int statue) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("msg", msg);
        a.put("statue", String.valueOf(statue));
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        List<JsonObject> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) {
            JsonObject o = all.get(i).deepCopy();
            o.addProperty("ROW_NUMBER", String.valueOf(i + 1));
            out.add(o);
        }
        return out;
    }

    /** Copies with ROW_NUMBER 1, 2, ... */
    private static List<JsonObject> numbered(List<JsonObject> all) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            JsonObject o = all.get(i).deepCopy();
            o.addProperty("ROW_NUMBER", String.valueOf(i + 1));
            out.add(o);
        }
        return out;
    }

    private static void renumber(JsonArray list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getAsJsonObject().addProperty("ROW_NUMBER", String.valueOf(i + 1));
        }
    }

    private static String first(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        return a == null || a.size() == 0 ? null : a.get(0).getAsString();
    }

    private static JsonArray single(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static double price(JsonObject task) {
        String p = str(task, "zy_task_price");
        try {
            return p == null ? 0 : Double.parseDouble(p.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
