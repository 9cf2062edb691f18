/*
 * Lets the user choose one value for each specification key of a commodity, plus a quantity, and
 * then add it to the cart, buy it directly or hand the choice back to the host. onCreateView reads
 * a SpecificationFragmentParam from the arguments, builds mResult either from the first values or
 * from an earlier result, finds the matching stock entry and builds a list of keys, each with a
 * grid of toggle buttons. Tapping a value updates mResult.mMap, looks up mStock again and
 * refreshes the price, the picker maximum and the head image. Button clicks copy the picker value
 * into mResult and then route by view id and mode to CartHelper or to the host's FragmentListener.
 * The host activity must implement FragmentListener.
 */
package com.example.csmall.module.mall;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.DebugHelper;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.dao.mall.CommodityDataHelper;
import com.example.csmall.business.decisiontree.SpecificationImageHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.specification.SpecificationHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.component.ReportManager;
import com.example.csmall.model.mall.CommodityModel;
import com.example.csmall.model.mall.CommodityModel.SpecificationValue;
import com.example.csmall.module.cart.OrdinaryCommitActivity;
import com.example.csmall.ui.SimpleAdapter;
import com.example.csmall.ui.fragmentmanage.FragmentListener;
import com.example.csmall.ui.view.NumberPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class SpecificationFragment extends Fragment {
    /**
     * Key under which mResult is placed in the Bundle passed to FragmentListener.onFinish.
     */
    public static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";
    /**
     * Argument key holding the SpecificationFragmentParam.
     */
    public static final String BUNDLE_KEY = "BUNDLE_KEY";
    private static final String TAG = "SpecificationFragment";
    NumberPicker np;
    TextView tvPrice;
    Dialog mProgressDialog;
    /**
     * Stock entry for the current selection; it becomes null when a tapped combination has no
     * entry, and checkStorageAndToast guards against that.
     */
    private CommodityModel.SpecificationStock mStock;
    private SpecificationFragmentParam mParam;
    /**
     * Selection being edited; replaced by the param's own result when one is passed in.
     */
    private SpecificationFragmentResult mResult=new SpecificationFragmentResult();
    private SpecificationImageHelper mSpecificationHelper;
    private ImageView ivHead;
    private ImageLoader mImageLoader=ImageLoader.getInstance();
    private FragmentListener mListener;
    /**
     * CartHelper receives only a WeakReference to this listener, so this field is what keeps it
     * reachable. Both outcomes return the result to the host.
     */
    private AsyncListener mCartListener = new AsyncListener() {

        @Override
        public void onSucceed() {
            ToastUtil.show("添加到购物车成功");
            mProgressDialog.dismiss();
            Bundle result=new Bundle();
            result.putParcelable(BUNDLE_KEY_RESULT, mResult);
            if(mListener != null) mListener.onFinish(SpecificationFragment.this, result);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            ToastUtil.show("添加到购物车失败");
            mProgressDialog.dismiss();
            Bundle result=new Bundle();
            result.putParcelable(BUNDLE_KEY_RESULT, mResult);
            if(mListener != null) mListener.onFinish(SpecificationFragment.this, result);
        }
    };

    /**
     * Also held here because CartHelper gets only a weak reference; on success the login check and
     * the jump to OrdinaryCommitActivity happen only while the fragment still has an activity.
     */
    private AsyncListener mPurchaseListener=new AsyncListener() {

        @Override
        public void onSucceed() {
            mProgressDialog.dismiss();
            Activity act=getActivity();
            if(act==null){
                LogHelper.e(TAG, "activity == null");
                return;
            }
            LoginManager.getInstance().checkLoginAndJump(act, OrdinaryCommitActivity.class);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            ToastUtil.show("立即购买失败");
            mProgressDialog.dismiss();
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The quantity is copied before branching, so every path, including cancel, reports
            // the picker's current value.
            mResult.quality = np.getValue();
            Bundle result=new Bundle();
            result.putParcelable(BUNDLE_KEY_RESULT, mResult);
            switch (v.getId()) {
                case R.id.v_specification_cancel:
                    mListener.onFinish(SpecificationFragment.this, result);
                    break;
                case R.id.tv_purchase:
                    purchaseDirect();
                    break;
                case R.id.tv_specification_confirm://加入购物车或者立即购买
                    // Confirm depends on the mode. Choose mode is not handled here because that
                    // mode hides the confirm button.
                    switch (mParam.mMode) {
                        case SpecificationFragmentParam.BUNDLE_VALUE_MODE_TO_CART:
                            toCart();
                            break;
                        case SpecificationFragmentParam.BUNDLE_VALUE_MODE_PURCHASSE:
                            purchaseDirect();
                            break;
                        case SpecificationFragmentParam.BUNDLE_VALUE_MODE_FROM_CART:
                            mListener.onFinish(SpecificationFragment.this, result);
                            break;
                    }

                    break;
                case R.id.tv_add_to_cart:
                    toCart();
                    break;
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentListener.
        mListener=(FragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that cart callbacks arriving after detach skip onFinish.
        mListener=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning null here and below leaves the fragment without a view.
        if(getArguments() == null){
            LogHelper.e(TAG, "getArguments() == null");
            return null;
        }

        mParam = getArguments().getParcelable(BUNDLE_KEY);

        if(mParam == null || mParam.mSpecification==null){
            LogHelper.e(TAG, "mParam == null || mParam.mSpecification == null");
            Log.i(TAG,"mParam或mSpecification为空");
            return null;
        }

        mProgressDialog=FunctionUtil.createLoadingDialog(getActivity(), "同步购物车...");

        if(mParam.mResult == null){
            // Each key's values list must be non-empty, otherwise get(0) throws.
            for(SpecificationValue value:mParam.mSpecification.value){
                //初始显示第一个key-values
                mResult.mMap.put(value.key, value.values.get(0));
            }

            // Looked up by the key-to-value map; with no match the fragment reports the commodity
            // name and shows nothing.
            mStock = SpecificationHelper.findSpecificationStock(mParam.mSpecification, mResult);
            if(mStock == null){
                LogHelper.e(TAG, "mStock == null");
                ReportManager.getInstance().reportFail(TAG, "mStock == null:" + mParam.mName);
                return null;
            } else {
                mResult.specificationId = mStock.id;
            }


        }else {
            mResult = mParam.mResult;
            // Looked up by the stored id rather than by the map.
            mStock = SpecificationHelper.findSpecificationStock(mParam.mSpecification, mResult.specificationId);

            if(mStock == null){
                LogHelper.e(TAG, "mStock == null");
                return null;
            }

            // The stock entry's values line up with the specification keys by index. For example,
            // keys [color, size] with stock values [red] give color=red, while size throws, is
            // logged and stays unset.
            for(int i=0; i<mParam.mSpecification.value.size(); i++){
                SpecificationValue value = mParam.mSpecification.value.get(i);
                try {
                    mResult.mMap.put(value.key, mStock.values.get(i));
                } catch (IndexOutOfBoundsException e) {
                    LogHelper.e(TAG, e);
                }
            }
        }


        if(mStock == null){
            LogHelper.e(TAG, "mStock == null");
            return null;
        }

        // Used by changeHead to pick an image for the current selection.
        mSpecificationHelper=new SpecificationImageHelper(mParam.mSpecification);

        View v;
        v = inflater.inflate(R.layout.fragment_specification_cart, container, false);
        // Inflated with no parent because it is attached as the list's footer below.
        View footer=inflater.inflate(R.layout.footer_specification,null);

        TextView tvConfirm = (TextView) v.findViewById(R.id.tv_specification_confirm);
        TextView tvAddToCart=(TextView) v.findViewById(R.id.tv_add_to_cart);
        TextView tvPurchase=(TextView) v.findViewById(R.id.tv_purchase);
        View layPurchase = v.findViewById(R.id.layout_purchase);
        ListView lvSpecification= (ListView) v.findViewById(R.id.lv_specification);
        TextView tvName=(TextView) v.findViewById(R.id.tv_specification_name);
        tvPrice = (TextView) v.findViewById(R.id.tv_specification_price);
        View vCancel = v.findViewById(R.id.v_specification_cancel);
        ivHead=(ImageView) v.findViewById(R.id.iv_commodity_head);

        vCancel.setOnClickListener(mClickListener);
        tvConfirm.setOnClickListener(mClickListener);
        tvAddToCart.setOnClickListener(mClickListener);
        tvPurchase.setOnClickListener(mClickListener);

        tvName.setText(mParam.mName);
        tvPrice.setText(String.valueOf(mStock.price));

        // Choose mode shows the add-to-cart and purchase buttons and hides confirm; every other
        // mode hides that purchase layout, leaving only confirm.
        switch (mParam.mMode) {
            case SpecificationFragmentParam.BUNDLE_VALUE_MODE_CHOOSE:
                tvConfirm.setVisibility(View.GONE);
                break;
            default:
                layPurchase.setVisibility(View.GONE);
                break;
        }

        np=(NumberPicker) footer.findViewById(R.id.np_specification);

        lvSpecification.addFooterView(footer);

        // The maximum is set before the value, so the picker's limit is the current stock when the
        // saved quantity is applied.
        np.setMax(mStock.stock);
        np.setValue(mResult.quality);

        // One row per specification key, each holding a grid of that key's values.
        lvSpecification.setAdapter(new BaseAdapter(){

            @Override
            public int getCount() {
                return mParam.mSpecification.value.size();
            }

            @Override
            public Object getItem(int position) {
                return mParam.mSpecification.value.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                if(convertView==null){
                    convertView=LayoutInflater.from(getActivity()).
                            inflate(R.layout.item_specification, parent, false);
                }
                final TextView tvKey=(TextView) convertView.findViewById(R.id.tv_item_specification_key);
                final TextView tvValue=(TextView) convertView.findViewById(R.id.tv_item_specification_value);
                final CommodityModel.SpecificationValue specifications = mParam.mSpecification.value.get(position);
                tvKey.setText(specifications.name);
                final GridView gvValues=(GridView) convertView.findViewById(R.id.gv_item_specification_value);


                // A new adapter is created on every bind of a row, starting from the value
                // currently stored in mResult for that key.
                final class SpecificationValueAdapter extends com.example.csmall.ui.SimpleAdapter {

                    private SpecificationValue specificationValue;
                    /**
                     * Index of the selected value; it stays 0 when there is no default or when the
                     * default matches no value.
                     */
                    private int mChecked=0;

                    public SpecificationValueAdapter(SpecificationValue specificationValue,String valueDefault){
                        this.specificationValue=specificationValue;
                        if(valueDefault==null) return;
                        for(int i=0;i<specificationValue.values.size();i++){
                            // The match ignores case, and the first match wins.
                            if(valueDefault.equalsIgnoreCase(specificationValue.values.get(i))){
                                mChecked=i;
                                break;
                            }
                        }
                    }

                    @Override
                    public int getCount() {
                        return specificationValue.values.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return specificationValue.values.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(final int position, View convertView,
                                        ViewGroup parent) {
                        if(convertView==null){
                            convertView=LayoutInflater.from(getActivity())
                                    .inflate(R.layout.item_specification_value,parent,false);
                        }
                        ToggleButton tb=(ToggleButton) convertView;
                        tb.setText(specificationValue.values.get(position));
                        tb.setTextOff(specificationValue.values.get(position));
                        tb.setTextOn(specificationValue.values.get(position));
                        tb.setOnClickListener(new OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // The label, the checked index and the map are updated first, so
                                // the stock lookup below sees the new combination.
                                tvValue.setText(specificationValue.values.get(position));
                                mChecked=position;
                                notifyDataSetChanged();
                                mResult.mMap.put(specificationValue.key, specificationValue.values.get(position));
                                mStock = SpecificationHelper.findSpecificationStock(mParam.mSpecification, mResult);

                                // With no matching entry, the price, picker maximum, id and image
                                // keep showing the previous selection, while mStock stays null and
                                // blocks cart and purchase.
                                if(mStock == null){
                                    LogHelper.e(TAG, "不存在改规格。mStock == null");
                                } else {
                                    np.setMax(mStock.stock);
                                    mResult.specificationId = mStock.id;
                                    // The key that just changed is passed so the image helper can
                                    // decide based on it.
                                    changeHead(specificationValue.key);
                                    tvPrice.setText(String.valueOf(mStock.price));
                                }

                            }
                        });

                        // The checked state is recomputed on every bind because the toggle views
                        // are recycled.
                        if(position==mChecked){
                            tb.setChecked(true);
                            tvValue.setText(specificationValue.values.get(position));
                        }else {
                            tb.setChecked(false);
                        }
                        return convertView;
                    }

                }

                gvValues.setAdapter(new SpecificationValueAdapter
                        (specifications, mResult.mMap.get(specifications.key)));

                return convertView;
            }
        });

        // The first image shown is the commodity's default, not the one for the selected
        // specification.
        setHeadDefault();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if it is still showing when the fragment is destroyed.
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }

    /**
     * 更改图片
     */
    private void changeHead(String lastKey) {
        // Asks the image helper for an image for the full selection and the last changed key; an
        // empty answer falls back to the commodity's locally stored default image.
        String url = mSpecificationHelper.decideImage(mResult.mMap, lastKey, mResult.mMap.get(lastKey));

        if (TextUtils.isEmpty(url)) {
             url = CommodityDataHelper.getLocalCommodityImageDefaultString(mParam.mCode, mParam.mId);
        }

        url = ImageUrlHelper.checkUrl(url, 0);

        mImageLoader.displayImage(url, ivHead);

    }

    /**
     * 设置商品默认图片
     */
    private void setHeadDefault() {
        String headUrl = CommodityDataHelper.getLocalCommodityImageDefaultString(mParam.mCode, mParam.mId);
        headUrl = ImageUrlHelper.checkUrl(headUrl, 0);
        mImageLoader.displayImage(headUrl, ivHead);
    }

    /**
     * Returns true only when both mStock and mResult exist and the stock covers the quantity. For
     * example, stock 3 with quantity 5 shows a toast and returns false, while stock 5 with
     * quantity 5 passes. A missing entry throws in debuggable builds and is only logged otherwise.
     */
    private boolean checkStorageAndToast(){
        //此时可能mStock == null，因为选择规格时，如果不存在该规格则置为null
        if(mStock == null || mResult == null){
            if(DebugHelper.isDebuggable()){
                throw new RuntimeException("mStock == null || mResult == null");
            } else {
                LogHelper.e(TAG, "mStock == null || mResult == null");
                return false;
            }

        } else if(mStock.stock < mResult.quality){
            ToastUtil.show("库存不足");
            LogHelper.e(TAG, "库存不足：" + mStock.stock + " mResult.quality:" +
                    mResult.quality);
            return false;
        }

        return true;
    }

    /**
     * The dialog is shown before the asynchronous call, and mCartListener dismisses it on either
     * outcome.
     */
    private void toCart() {
        if(checkStorageAndToast()){
            mProgressDialog.show();
            CartHelper.toCart(mParam.mSpecification, mResult, new WeakReference<AsyncListener>(mCartListener));

        }

    }

    /**
     * Runs the same stock check as toCart; mPurchaseListener dismisses the dialog, and only
     * success moves on.
     */
    private void purchaseDirect() {

        if(checkStorageAndToast()){
            mProgressDialog.show();
            CartHelper.purchaseDirectly(mParam.mSpecification,mResult, new
                    WeakReference<AsyncListener>(mPurchaseListener));
        }

    }
}
