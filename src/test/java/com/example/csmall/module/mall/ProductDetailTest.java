/*
 * Covers the product page of the stub catalogue: its header; its detail, comment, brand and
 * service tabs; the comment image viewer; how a load the server refuses ends; and the local image
 * cache. The open helper builds the page for a product code and is reused by the other mall tests.
 * The tab helper clicks a tab inside the page's tab bar and then waits for the backend, so each
 * tab's content has loaded before it is checked.
 */
package com.example.csmall.module.mall;

import static com.example.csmall.testutil.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.csmall.R;
import com.example.csmall.component.db.CSMallDBHelper;
import com.example.csmall.testutil.Backend;
import com.example.csmall.testutil.Pull;
import com.example.csmall.testutil.Ui;
import com.example.csmall.ui.view.CommentListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meetme.android.horizontallistview.HorizontalListView;

import uk.co.senab.photoview.PhotoView;

import stub.server.Catalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The product page with its four tabs; what a failed load and the image cache do. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Package-visible so that the favourite and spec picker tests open products the same way.
     */
    static CommodityDetailActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class)
                .putExtra(CommodityDetailActivity.BUNDLE_KEY_PARAM, code);
        return Ui.open(CommodityDetailActivity.class, intent);
    }

    private static void tab(CommodityDetailActivity a, int id) {
        // Tabs are looked up inside the tab bar view.
        a.findViewById(R.id.cdb_move).findViewById(id).performClick();
        Backend.waitForHttp();
    }

    @Test
    public void productPageShowsPricesSpecsAndTabs() throws Exception {
        CommodityDetailActivity a = open("P001");
        assertEquals("玫瑰金手链", text(a, R.id.commoditydetail_tv_name));
        assertEquals("1299.00", text(a, R.id.commoditydetail_tv_price_real));
        assertEquals("1599.00", text(a, R.id.commoditydetail_tv_price_original));
        // The values of a spec row are joined with 、; here they are the two sizes.
        assertEquals("16cm、18cm", text(a, R.id.tv_item_commodity_value));
        // The comment tab label carries the total comment count, 4, which the paging below
        // reaches.
        assertEquals("累计评价(4)", text(a.findViewById(R.id.cdb_move), R.id.commoditydetail_tv_evaluate));

        // detail tab: parameters, and the same brand's other products as recommendations
        PullToRefreshListView detail = (PullToRefreshListView) a.findViewById(R.id.lv_commodity_image);
        ListView list = detail.getRefreshableView();
        assertEquals("18K玫瑰金", text(list, R.id.tv_item_commodity_value));
        // Selecting the last row and populating the items makes the list create its bottom row,
        // where the brand recommendations sit.
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        HorizontalListView recommend = (HorizontalListView) list.findViewById(R.id.hlv_commodity_history);
        // Two other products of the same brand are recommended.
        assertEquals(2, recommend.getAdapter().getCount());

        // comments: newest first, three a page; pulling up loads the next page
        tab(a, R.id.commoditydetail_tv_evaluate);
        CommentListView comments = (CommentListView) a.findViewById(R.id.id_list_commment);
        // The adapter count includes two entries that are not comments, hence the minus 2. The
        // first page shows 3 of the 4 comments, newest first.
        assertEquals(3, comments.getRefreshableView().getAdapter().getCount() - 2);
        assertEquals("七七", text(comments, R.id.tv_comUserId));
        Pull.up(comments);
        Backend.waitForHttp();
        // The second page brings the fourth comment. A further pull-up finds no more, and the
        // count stays at 4.
        assertEquals(4, comments.getRefreshableView().getAdapter().getCount() - 2);
        Pull.up(comments);
        Backend.waitForHttp();
        assertEquals(4, comments.getRefreshableView().getAdapter().getCount() - 2);

        tab(a, R.id.commoditydetail_tv_brand);
        assertEquals("专注钻石镶嵌二十年", text(a, R.id.tv_brand));
        a.findViewById(R.id.iv_brand_ex).performClick();
        // The brand banner opens another product page, for P002.
        Intent promo = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("P002", promo.getStringExtra(CommodityDetailActivity.BUNDLE_KEY_PARAM));

        tab(a, R.id.commoditydetail_tv_service);
        View service = a.findViewById(R.id.dalv_commodity_service_short);
        // The service tab shows key and value pairs, here the first guarantee.
        assertEquals("正品保障", text(service, R.id.tv_item_commodity_key));
        assertEquals("国检证书、假一赔十", text(service, R.id.tv_item_commodity_value));
    }

    @Test
    public void commentPictureOpensTheImageViewer() {
        CommodityDetailActivity a = open("P001");
        tab(a, R.id.commoditydetail_tv_evaluate);
        ViewGroup pictures = (ViewGroup) a.findViewById(R.id.dalv_comment_images);
        // The first comment carries two pictures, and tapping the second one opens the viewer.
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityImageActivity.class.getName(), intent.getComponent().getClassName());

        CommodityImageActivity viewer = Robolectric.buildActivity(CommodityImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer has one page per picture and starts on the one tapped, index 1. With two
        // pictures, the third page dot stays hidden.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.point3).getVisibility());
        PhotoView page = (PhotoView) pager.getChildAt(0);
        // A tap on a picture closes the viewer.
        page.getOnViewTapListener().onViewTap(page, 10, 10);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aPullUpThatTheServerRefusesStillEnds() {
        CommodityDetailActivity a = open("P001");
        tab(a, R.id.commoditydetail_tv_evaluate);
        CommentListView comments = (CommentListView) a.findViewById(R.id.id_list_commment);
        Catalog.Product product = Backend.state().catalog.products.stream()
                .filter(p -> p.code.equals("P001")).findFirst().get();
        Backend.state().catalog.products.remove(product); // taken off sale while the page is open
        try {
            comments.setRefreshing(false); // what the list shows while the pull-up loads
            Pull.up(comments);
            Backend.waitForHttp();
            // The server refuses the next page, yet the list still leaves its refreshing state.
            assertFalse(comments.isRefreshing());
        } finally {
            // Put back in finally, so the catalogue is left as it was found even when the
            // assertion fails.
            Backend.state().catalog.products.add(product);
        }
    }

    @Test
    public void unknownProductClosesThePageWithAToast() {
        CommodityDetailActivity a = open("NO-SUCH-CODE");
        // An unknown code gets the failed-load toast, and the page finishes.
        assertEquals("商品数据获取失败。没有网络，或该商品已下架", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void reopeningReplacesTheCachedImages() throws Exception {
        open("P001");
        open("P001");
        // After two opens only two image rows are cached for P001, so the second open's images
        // replace the first's instead of adding to them.
        assertEquals(2, CSMallDBHelper.getHelper().getCommodityImageDao().queryForEq("codeServer", "P001").size());
    }
}
