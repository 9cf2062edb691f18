/*
 * Binds a list of home-page items to rows that each hold one image, loaded through the shared
 * ImageLoader. Tapping an image opens ShareWebActivity with the item's url, title, description and
 * a second image URL. setData swaps the list and addNewItem extends it, and both work on the same
 * productInfo field.
 */
package com.example.csmall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.csmall.Activity.WebView.ShareWebActivity;
import com.example.csmall.R;
import com.example.csmall.Util.DisplayImageOptionsUnits;
import com.example.csmall.Util.Utils;
import com.example.csmall.model.HomeFragmentInfo;
import com.example.csmall.ui.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeImageAdapter extends BaseAdapter {
    private static final String TAG = "HomeImageAdapter";
    private Activity activity;
    private List<HomeFragmentInfo.data> productInfo;

    public HomeImageAdapter(Activity activity, List<HomeFragmentInfo.data> productInfo) {
        this.activity = activity;
        this.productInfo = productInfo;
    }

    @Override
    public int getCount() {
        return productInfo.size();
    }

    @Override
    public HomeFragmentInfo.data getItem(int i) {
        return productInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.ly_homepage_image_item, null);
            holder.shareTother = (ImageView) view.findViewById(R.id.home_productiv1);
            // Sizing through ViewUtil is applied only when the row is inflated; recycled rows keep
            // it.
            ViewUtil.modifyMatchView(holder.shareTother, 0.625f);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The display URL is built with the arguments 600, 400 and 90. The click handler builds a
        // second URL from the same img with 100, 100 and 90.
        String srcUrl = Utils.LoadImgHaveHead(productInfo.get(position).img, 600, 400, 90);
        imageLoader.displayImage(srcUrl, holder.shareTother, DisplayImageOptionsUnits.getIns().displayImageOptions2(), null);

        // A new listener is set on each bind, so a recycled image view opens the item at its
        // current position.
        holder.shareTother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imgUrl = Utils.LoadImgHaveHead(productInfo.get(position).img, 100, 100, 90);
                goToWebView(position, imgUrl);
            }
        });
        return view;
    }

    public class ViewHolder {
        public ImageView shareTother;
    }

    /**
     * Replaces the list reference, and a later addNewItem appends into this new list. In both
     * cases the caller must notify the adapter.
     */
    public void setData(List<HomeFragmentInfo.data> productInfo) {
        this.productInfo = productInfo;
    }

    public void addNewItem(List<HomeFragmentInfo.data> productInfo){
        this.productInfo.addAll(productInfo);
    }

    /**
     * Reads the item again at click time, so if setData has swapped the list, the extras come from
     * the new list at that position.
     */
    private void goToWebView(int position, String imageUrl) {
        Intent intent = new Intent(activity, ShareWebActivity.class);
        intent.putExtra("webUrl", productInfo.get(position).url);
        intent.putExtra("titlename", productInfo.get(position).title);
        intent.putExtra("PARAM_DESCRIPTION", productInfo.get(position).desc);
        intent.putExtra("imgUrl", imageUrl);
        activity.startActivity(intent);
    }
}
