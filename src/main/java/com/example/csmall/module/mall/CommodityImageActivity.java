/*
 * Shows a list of image URLs from the launching Intent as a full-screen, swipeable pager of
 * zoomable PhotoViews, starting at a requested index. onCreate reads the extras and closes the
 * screen when the list is empty. Otherwise it sets up up to four indicator dots before attaching
 * the page listener and adapter. CarouselPageChangeListener moves the focused dot as pages change,
 * and SamplePagerAdapter creates one PhotoView per page, closing the activity when an image is
 * tapped.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.ListUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.toolers.photoview.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager for commodity images
 */
public class CommodityImageActivity extends BaseActivity {


    private HackyViewPager mViewPager;
    public ArrayList<String> imgUrlList;
    /**
     * Current page index; starts from BUNDLE_KEY_IMAGE_NUMBER and follows page changes.
     */
    private int imageNo ;
    private ImageView point1,point2,point3,point4;
    public static final String BUNDLE_KEY_IMAGE_URL = "imgUrl";
    public static final String BUNDLE_KEY_IMAGE_NUMBER = "BUNDLE_KEY_IMAGE_NUMBER";

    /**
     * One shared ImageLoader singleton, fetched once when the class is loaded.
     */
    public static final ImageLoader sfImageLoader;

    static {
        sfImageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Intent intent = getIntent();
        imgUrlList = intent.getStringArrayListExtra(BUNDLE_KEY_IMAGE_URL);
        imageNo = intent.getIntExtra(BUNDLE_KEY_IMAGE_NUMBER, 0);
        // When ListUtil.isEmpty reports the list empty, a toast is shown and the activity finishes
        // without building the pager.
        if(ListUtil.isEmpty(imgUrlList)){
            ToastUtil.show(MyApplication.getApplication(), "图片列表为空，无法展示图片");
            finish();
        }else {
            // An index past the end falls back to the first page, e.g. index 5 with three images
            // becomes 0.
            if(imageNo >= imgUrlList.size()) {
                imageNo = 0;
            }

            // initView reads imgUrlList, so it runs only in this non-empty branch.
            initView();

            mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
            mViewPager.setOnPageChangeListener(new CarouselPageChangeListener());
            mViewPager.setAdapter(new SamplePagerAdapter(this));
            mViewPager.setCurrentItem(imageNo);

        }
    }
    private void initView() {
        point1 = (ImageView) findViewById(R.id.point1);
        point2 = (ImageView) findViewById(R.id.point2);
        point3 = (ImageView) findViewById(R.id.point3);
        point4 = (ImageView) findViewById(R.id.point4);
        // Only the dot for the starting index is switched to the focus image; indexes above 3 have
        // no dot to highlight.
        switch (imageNo){
            case 0:
                point1.setImageResource(R.drawable.image_comment_indicator_focus);
                break;
            case 1:
                point2.setImageResource(R.drawable.image_comment_indicator_focus);
                break;
            case 2:
                point3.setImageResource(R.drawable.image_comment_indicator_focus);
                break;
            case 3:
                point4.setImageResource(R.drawable.image_comment_indicator_focus);
                break;
        }
        // Dots beyond the image count are hidden, e.g. two images hide point3 and point4; with
        // four or more images all dots stay visible.
        switch (imgUrlList.size()){
            case 1:
                point2.setVisibility(View.GONE);
                point3.setVisibility(View.GONE);
                point4.setVisibility(View.GONE);
                break;
            case 2:
                point3.setVisibility(View.GONE);
                point4.setVisibility(View.GONE);
                break;
            case 3:
                point4.setVisibility(View.GONE);
                break;
        }

    }
    public class CarouselPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // One of the four dots gets the focus image for pages 0 to 3; higher page numbers
            // leave the dots unchanged but still update imageNo.
            switch (arg0) {
                case 0 :
                    point1.setImageResource(R.drawable.image_comment_indicator_focus);
                    point2.setImageResource(R.drawable.image_comment_indicator);
                    point3.setImageResource(R.drawable.image_comment_indicator);
                    point4.setImageResource(R.drawable.image_comment_indicator);
                    break;
                case 1:
                    point1.setImageResource(R.drawable.image_comment_indicator);
                    point2.setImageResource(R.drawable.image_comment_indicator_focus);
                    point3.setImageResource(R.drawable.image_comment_indicator);
                    point4.setImageResource(R.drawable.image_comment_indicator);
                    break;
                case 2:
                    point1.setImageResource(R.drawable.image_comment_indicator);
                    point2.setImageResource(R.drawable.image_comment_indicator);
                    point3.setImageResource(R.drawable.image_comment_indicator_focus);
                    point4.setImageResource(R.drawable.image_comment_indicator);
                    break;
                case 3:
                    point1.setImageResource(R.drawable.image_comment_indicator);
                    point2.setImageResource(R.drawable.image_comment_indicator);
                    point3.setImageResource(R.drawable.image_comment_indicator);
                    point4.setImageResource(R.drawable.image_comment_indicator_focus);
                    break;
            }
            // Keeps imageNo in step with the selected page.
            imageNo = arg0;
        }

    }

    class SamplePagerAdapter extends PagerAdapter {


        /**
         * Activity whose onBackPressed runs when a page is tapped.
         */
        private Activity activity;

        public SamplePagerAdapter(Activity activity){
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imgUrlList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Each page is a new PhotoView, which supports pinch zoom; a tap on it acts like the
            // back button.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    activity.onBackPressed();
                }
            });

            sfImageLoader.displayImage(imgUrlList.get(position), photoView,
                    DisplayImageOptionsUnits.getIns().displayImageOptions());
            // The view is added to the container and returned as the page key, which
            // isViewFromObject compares by identity and destroyItem removes.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }
}
