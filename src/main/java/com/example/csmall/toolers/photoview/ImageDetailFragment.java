/*
 * Shows one picture from a URL in a zoomable PhotoView, with a progress spinner while Universal
 * Image Loader fetches it. newInstance stores the URL in the arguments bundle, and onCreate reads
 * it back. onCreateView inflates the layout and makes a tap finish the hosting activity.
 * onActivityCreated then starts the load, which needs both the URL and the views to be set
 * already. The loading listener shows the spinner when a load starts and hides it on every
 * outcome: done, failed or cancelled.
 */
package com.example.csmall.toolers.photoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the image pager: a zoomable picture loaded from a URL. A tap on the picture closes
 * the pager.
 */
public class ImageDetailFragment extends Fragment {
    private static final String TAG = "ImageDetailFragment";
    private static final String ARG_URL = "url";

    private String mImageUrl;
    private PhotoView mImageView;
    private ProgressBar progressBar;

    /**
     * The URL goes through setArguments rather than a constructor, so the system can recreate the
     * fragment with the no-argument constructor and still have the same URL in its kept arguments
     * bundle.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so mImageUrl is left null here
        // instead of throwing.
        mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (PhotoView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        // The tap closes the whole activity, not just this page, so one tap leaves the pager.
        // getActivity() returns null once the fragment is detached, which is why it is checked
        // first.
        mImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mImageView and progressBar are already assigned when the
        // listener callbacks touch them.
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
                DisplayImageOptionsUnits.getIns().displayImageOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        LogHelper.e(TAG, "图片加载失败:" + imageUri);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
