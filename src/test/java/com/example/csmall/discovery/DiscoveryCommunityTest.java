/*
 * Drives the community screens against the backend: the paged feed with praise, comment and share,
 * a user's grid of posts, a post's detail and posting a photo. Each test signs in accounts through
 * Backend and creates posts with TaskApi before opening a screen, then checks both the views and
 * the stored JSON in Backend.state().communityPosts. Backend.waitForHttp() is called after each
 * action that sends a request, so the views and the state are checked only after the answers
 * arrive.
 */
package com.example.csmall.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.Activity.Discovery.CommunityActivity;
import com.example.csmall.Activity.Discovery.CommunityDetailActivity;
import com.example.csmall.Activity.Discovery.MyCommunityActivity;
import com.example.csmall.Activity.Discovery.PostComunityActivity;
import com.example.csmall.R;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.example.csmall.testutil.Ui;
import com.example.csmall.toolers.choosephoto.ChoosePhotoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.server.Account;
import stub.server.TaskApi;

/** The community feed, a post's detail, a user's posts and posting a photo. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryCommunityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        Screens.forgetLoginManager();
    }

    @Test
    public void feedPagesPraiseCommentAndShare() {
        Account author = Backend.signIn();
        // Eleven posts are one more than a page. The newest, 晒单11, comes first, and the first page
        // holds ten rows.
        for (int i = 1; i <= 11; i++) {
            TaskApi.newPost(author, "1", "晒单" + i, "http://app.shop.example/upload/p" + i + ".jpg");
        }
        Account viewer = Backend.signIn();
        CommunityActivity feed = Ui.open(CommunityActivity.class);
        PullToRefreshListView ptr = feed.findViewById(R.id.community_lv);
        ListView list = ptr.getRefreshableView();
        assertEquals(10, Ui.adapter(list).getCount());
        View row = Ui.row(list, 0);
        assertEquals("晒单11", Ui.text(row, R.id.community_show_text));

        int total = Backend.state().communityPosts.size();
        // Pulling up loads the next page. min(20, total) allows for posts the backend held before
        // this test.
        Pull.up(ptr);
        Backend.waitForHttp();
        assertEquals(Math.min(20, total), Ui.adapter(list).getCount());

        // Praise, then take it back.
        JsonObject post = Backend.state().communityPosts.get(total - 1);
        row.findViewById(R.id.community_zan_bt).performClick();
        Backend.waitForHttp();
        // After a praise the row shows the viewer's nickname. Praising again removes it: the
        // people line is hidden and the stored list is empty again.
        assertEquals(viewer.nickname, Ui.text(row, R.id.community_zan_people));
        assertEquals(1, post.getAsJsonArray("praise_list").size());
        row.findViewById(R.id.community_zan_bt).performClick();
        Backend.waitForHttp();
        assertEquals(View.GONE, row.findViewById(R.id.community_zan_peopleRv).getVisibility());
        assertEquals(0, post.getAsJsonArray("praise_list").size());

        // Comment on the post from the panel under the list.
        row.findViewById(R.id.community_message_bt).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.community_review).getVisibility());
        ((EditText) feed.findViewById(R.id.community_review_ev)).setText("好看");
        feed.findViewById(R.id.community_review_lv).performClick();
        Backend.waitForHttp();
        JsonArray comments = post.getAsJsonArray("evaluate");
        assertEquals(1, comments.size());
        assertEquals("好看", comments.get(0).getAsJsonObject().get("pt_article_evaluate_content").getAsString());
        // A comment sent from the panel is a top-level one, so its reply-to user is JSON null.
        assertTrue(comments.get(0).getAsJsonObject().get("pt_article_evaluate_touserid").isJsonNull());
        ListView reviews = row.findViewById(R.id.community_reviewlist);
        assertEquals(1, reviews.getAdapter().getCount());

        // Sharing goes through the ShareSDK stand-in, which shares nothing.
        ShadowLog.clear();
        row.findViewById(R.id.community_share_bt).performClick();
        // The share button logs a message containing the post's topic page path, built from the
        // post's id.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg
                .contains("/community/topic/" + post.get("pt_article_id").getAsString() + ".html"));
    }

    @Test
    public void commentStaysOnItsPostWhenAnotherPostIsOpenedBeforeTheAnswer() {
        Account author = Backend.signIn();
        TaskApi.newPost(author, "1", "项链", "http://app.shop.example/upload/necklace.jpg");
        // Posted last, the ring post is the newest, so it sits in row 0.
        JsonObject ring = TaskApi.newPost(author, "1", "戒指", "http://app.shop.example/upload/ring.jpg");
        Backend.signIn();
        CommunityActivity feed = Ui.open(CommunityActivity.class);
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.community_lv)).getRefreshableView();
        View top = Ui.row(list, 0);
        View next = Ui.row(list, 1);

        top.findViewById(R.id.community_message_bt).performClick();
        ((EditText) feed.findViewById(R.id.community_review_ev)).setText("好看");
        feed.findViewById(R.id.community_review_lv).performClick();
        // The second post's comment button is pressed before the first comment's answer comes
        // back. The comment must still be stored on the ring post and shown only in row 0's review
        // list.
        next.findViewById(R.id.community_message_bt).performClick();
        Backend.waitForHttp();
        assertEquals(1, ring.getAsJsonArray("evaluate").size());
        ListView reviews = Ui.row(list, 0).findViewById(R.id.community_reviewlist);
        assertEquals(1, reviews.getAdapter().getCount());
        assertEquals("好看", Ui.text(Ui.row(reviews, 0), R.id.review_content));
        assertEquals(0, ((ListView) Ui.row(list, 1).findViewById(R.id.community_reviewlist)).getAdapter().getCount());
    }

    @Test
    public void authorsPostsOpenTheDetailWhereOneRepliesAndPraises() {
        Account author = Backend.signIn();
        JsonObject post = TaskApi.newPost(author, "1", "新戒指", "http://app.shop.example/upload/ring.jpg");
        TaskApi.addComment(author, post, "自己先顶", null);
        Account viewer = Backend.signIn();
        CommunityActivity feed = Ui.open(CommunityActivity.class);
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.community_lv)).getRefreshableView();

        // The avatar opens the author's posts.
        Ui.row(list, 0).findViewById(R.id.community_user_img).performClick();
        Intent mine = shadowOf(feed).getNextStartedActivity();
        // The avatar passes the author's token under "token" to the user's post grid.
        assertEquals(author.token, mine.getStringExtra("token"));
        MyCommunityActivity grid = Ui.open(MyCommunityActivity.class, mine);
        assertEquals(author.nickname, ((TextView) grid.findViewById(R.id.mycommunity_name)).getText().toString());
        GridView cells = grid.findViewById(R.id.mycommunity_gridview);
        assertEquals(1, cells.getAdapter().getCount());

        // A cell fetches the post by id and opens its detail.
        Ui.row(cells, 0).findViewById(R.id.mycommunity_cciv).performClick();
        // Tapping a cell first fetches the post by id, so the answer must arrive before the detail
        // screen is started.
        Backend.waitForHttp();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), open.getComponent().getClassName());
        CommunityDetailActivity detail = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().get();
        assertEquals("新戒指", ((TextView) detail.findViewById(R.id.community_show_text)).getText().toString());
        ListView comments = detail.findViewById(R.id.community_reviewlist);
        assertEquals(1, comments.getAdapter().getCount());

        // Tapping the author's comment makes the next comment a reply to that author, as the "回复"
        // hint shows.
        comments.performItemClick(null, 0, 0);
        EditText box = detail.findViewById(R.id.community_review_ev);
        assertEquals("回复" + author.nickname, box.getHint().toString());
        box.setText("真漂亮");
        detail.findViewById(R.id.community_review_lv).performClick();
        detail.findViewById(R.id.community_zan_bt).performClick();
        Backend.waitForHttp();
        // Index 1 is the reply, coming after the author's own comment. It records the author's
        // token as the reply-to user and the author's nickname as toname.
        JsonObject reply = post.getAsJsonArray("evaluate").get(1).getAsJsonObject();
        assertEquals(author.token, reply.get("pt_article_evaluate_touserid").getAsString());
        assertEquals(author.nickname, reply.get("toname").getAsString());
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals(viewer.nickname, ((TextView) detail.findViewById(R.id.community_zan_people)).getText().toString());

        // The detail's avatar opens the author's posts too, with the author's name.
        detail.findViewById(R.id.community_user_img).performClick();
        grid = Ui.open(MyCommunityActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(author.nickname, ((TextView) grid.findViewById(R.id.mycommunity_name)).getText().toString());
    }

    @Test
    public void postAPhotoFromTheAlbumOrTheCamera() throws Exception {
        Account user = Backend.signIn();
        ActivityController<CommunityActivity> controller = Robolectric.buildActivity(CommunityActivity.class).setup();
        CommunityActivity feed = controller.get();
        Backend.waitForHttp();

        // Choosing from the album opens ChoosePhotoActivity limited to one photo. The picked file
        // "ring" in the cache dir is then passed to the post screen under "bitmap".
        Intent pick = Screens.fromAlbum(feed, R.id.top_bar_right_text, "ring");
        assertEquals(ChoosePhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("limit", 0));
        Intent toPost = shadowOf(feed).getNextStartedActivity();
        assertEquals(new File(feed.getCacheDir(), "ring").getPath(), toPost.getStringExtra("bitmap"));

        PostComunityActivity post = Robolectric.buildActivity(PostComunityActivity.class, toPost).setup().get();
        post.findViewById(R.id.top_bar_right_text).performClick();
        // Sending without text only shows a toast. Once text is entered, sending stores the post
        // and finishes the screen.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.community_postev)).setText("新买的戒指");
        post.findViewById(R.id.top_bar_right_text).performClick();
        Backend.waitForHttp();
        assertTrue(post.isFinishing());
        JsonObject stored = Backend.state().communityPosts.get(Backend.state().communityPosts.size() - 1);
        assertEquals(user.token, stored.get("pt_article_userid").getAsString());
        String image = stored.get("pt_article_img").getAsString();
        // The stored image path, from "/upload/" on, has to be among the files the backend
        // received.
        assertTrue(Backend.state().uploads.containsKey(image.substring(image.indexOf("/upload/"))));

        // Back on the feed, the new post is on top.
        controller.pause().resume();
        Backend.waitForHttp();
        ListView list = ((PullToRefreshListView) feed.findViewById(R.id.community_lv)).getRefreshableView();
        assertEquals("新买的戒指", Ui.text(Ui.row(list, 0), R.id.community_show_text));

        // The camera path passes the new photo's file under "bitmap" too, and starts nothing more
        // after it.
        File shot = Screens.fromCamera(feed, R.id.top_bar_right_text);
        assertEquals(shot.getPath(), shadowOf(feed).getNextStartedActivity().getStringExtra("bitmap"));
        assertNull(shadowOf(feed).getNextStartedActivity());
    }
}
