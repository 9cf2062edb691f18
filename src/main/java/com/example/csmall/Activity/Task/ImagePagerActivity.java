/*
 * Shows a swipeable full-screen gallery of images whose addresses arrive as one comma-separated
 * string extra, and can share it. onCreate splits that string and hands the array to a
 * FragmentStatePagerAdapter, which builds one ImageDetailFragment per address. It fills two
 * caption views from the title extras and jumps to a starting index taken from the intent or from
 * saved state. A share button appears only when an "appcid" extra is present; tapping it builds a
 * ShareSDK one-key share whose page address carries that appcid and whose image is the first
 * address. ShareContentCustomize then joins both captions into the title for WeChat Moments and
 * Sina Weibo.
 */
package com.example.csmall.Activity.Task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.toolers.photoview.HackyViewPager;
import com.example.csmall.toolers.photoview.ImageDetailFragment;
import com.example.csmall.ui.BaseActivity;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImagePagerActivity";

    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Index of the page to open first; defaults to 0 when absent.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * All image addresses in one comma-separated string, not a string array.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * Text shown in the indicator view and used as the share text.
     */
    public static final String EXTRA_IMAGE_Title = "image_title";
    /**
     * Text shown in the title view and used as the share title.
     */
    public static final String EXTRA_IMAGE_Title1 = "image_title1";
    private HackyViewPager mPager;
    private TextView indicator;
    private int pagerPosition;
    /**
     * appcid also switches the share button: non-null shows it.
     */
    private String title,title1,appcid;
    private String[] urls;
    private ImageView click_share;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String url = getIntent().getStringExtra(EXTRA_IMAGE_URLS);
        // A missing or empty address string closes the screen at once with a toast, before any
        // view is set up.
        if (TextUtils.isEmpty(url)) {
            LogHelper.e(TAG, "TextUtils.isEmpty(url)");
            ToastUtil.show("图片地址为空。");
            finish();
        } else {
            title = getIntent().getStringExtra(EXTRA_IMAGE_Title);
            title1 = getIntent().getStringExtra(EXTRA_IMAGE_Title1);
            appcid = getIntent().getStringExtra("appcid");
            // E.g. "a.jpg,b.jpg,c.jpg" gives three pages; a string with no comma gives a single
            // page.
            urls = url.split(",");

            mPager = (HackyViewPager) findViewById(R.id.pager);
            ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
            mPager.setAdapter(mAdapter);
            indicator = (TextView) findViewById(R.id.indicator);
            TextView image_pager_title = (TextView) findViewById(R.id.image_pager_title);
            click_share = (ImageView) findViewById(R.id.click_share);
            // Hidden by default; the check below shows it only when appcid was supplied.
            click_share.setVisibility(View.GONE);
            click_share.setOnClickListener(this);
            if(appcid!=null){
                click_share.setVisibility(View.VISIBLE);
                click_share.setOnClickListener(this);
            }else
                click_share.setVisibility(View.GONE);
            // Null titles are shown as empty text.
            if (title != null) {
                indicator.setText(title);
            } else {
                indicator.setText("");
            }
            if (title1 != null) {
                image_pager_title.setText(title1);
            } else {
                image_pager_title.setText("");
            }
            findViewById(R.id.imageview_back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePagerActivity.this.finish();
                }
            });

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                }

            });
            // After recreation the saved page overrides the intent's index, so the screen stays on
            // the page the user had reached.
            if (savedInstanceState != null) {
                pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            }

            // Runs after setAdapter so the pager has pages to move to.
            mPager.setCurrentItem(pagerPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page under STATE_POSITION so onCreate can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_share:
                shareUtil();
                break;
        }
    }
    /**
     * 分享图片
     */
    private void shareUtil(){

        OnekeyShare oks=new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        if(title1 !=null){
            oks.setTitle(title1);
        }
        if(title !=null){
            oks.setText(title);
        }
        // All three link fields use the same share-page address with appcid appended; this path
        // runs only with a non-null appcid, since the button stays gone otherwise.
        oks.setUrl("http://www.share.example/MicroShop/Sharephotowall?appcid="+ appcid);
        oks.setTitleUrl("http://www.share.example/MicroShop/Sharephotowall?appcid="+ appcid);
        oks.setSiteUrl("http://www.share.example/MicroShop/Sharephotowall?appcid="+ appcid);
        // Only the first image of the gallery is attached to the share.
        oks.setImageUrl(urls[0]);
        // WeChat Favorites is left out of the platform list.
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setVenueDescription("示例商城,让你轻松购物");
        // 令编辑页面显示为Dialog模式
        oks.setDialogMode();
        // 在自动授权时可以禁用SSO方式
        oks.disableSSOWhenAuthorize();
        oks.setShareContentCustomizeCallback(new ShareContentCustomize());
        oks.show(ImagePagerActivity.this);

    }

    /**
     * 重写分享此内容的callback
     */
    public class ShareContentCustomize implements ShareContentCustomizeCallback{
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // For WeChat Moments the title is title1 followed directly by title, with no
            // separator: "Sale" and "Day 1" give "SaleDay 1". If only one is set it is used alone;
            // if both are null the title is set to null.
            if (WechatMoments.NAME.equals(platform.getName())) {
                String title_str = null;
                if(title1 !=null){
                    title_str=title1;
                }
                if(title !=null){
                    if(title_str!=null){
                        title_str+=title;
                    }else{
                        title_str=title;
                    }
                }
                paramsToShare.setTitle(title_str);
            }
            // Sina Weibo gets the same joined title; other platforms keep the values set in
            // shareUtil.
            if (SinaWeibo.NAME.equals(platform.getName())) {
                String title_str = null;
                if(title1 !=null){
                    title_str=title1;
                }
                if(title !=null){
                    if(title_str!=null){
                        title_str+=title;
                    }else{
                        title_str=title;
                    }
                }
                paramsToShare.setTitle(title_str );

            }
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own fragment for one address; FragmentStatePagerAdapter can
            // destroy off-screen fragments and rebuild them through this method.
            String url = fileList[position];
            return ImageDetailFragment.newInstance(url);
        }

    }

}
