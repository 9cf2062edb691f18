/*
 * Shows the order-confirmation screen for the items currently checked in the cart, with a
 * delivery-address header above them and a total price below. onCreate checks login and
 * onGetParam, builds the views, attaches mCartAdpater to the list and calls getData, which asks
 * for the default address through mAddressListener. Changing a quantity in any row shows
 * mDialogSync and syncs the cart, and mCartListener then rebuilds mListCart from the checked items
 * and refreshes the price views. An address picked or created in another screen arrives in
 * onActivityResult, and mDontResumeAddress then keeps the default-address lookup from overwriting
 * it.
 */
package com.example.csmall.module.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.FunctionUtil;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.AddressDataHelper;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.user.LoginManager;
import com.example.csmall.model.address.AddressListModel;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.module.address.AddressNewActivity;
import com.example.csmall.module.address.AddressOperateActivity;
import com.example.csmall.ui.BaseActivity;
import com.example.csmall.ui.util.DensityUtil;
import com.example.csmall.ui.view.NumberPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its cart rows, address and totals in fields so the adapter, the listeners and the
 * lifecycle callbacks all read the same state; the protected members let a subclass change the
 * layout pieces and the data loading.
 */
public class NoPayCommitActivity extends BaseActivity
{

    /**
     * Last cart snapshot from a sync reply; null until the first reply arrives and replaced whole
     * on each one.
     */
    protected CartResult                           mCartResult;
    /**
     * Shows totalAmount; it is looked up in onCreate, so it stays null if onCreate finishes early.
     */
    protected TextView                             tvPriceTotal;
    private static final String                    TAG                           = "CommitOrderActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick the extra key
     * that holds the returned address, RESULT_KEY_CHOOSE for 1 and RESULT_KEY for 2.
     */
    private static final int                       REQUEST_CODE_ADDRESS_CHOOSE   = 1;
    private static final int                       REQUEST_CODE_ADDRESS_NEW      = 2;

    /**
     * tvPriceSale is written only under the null check on this view, so a subclass that sets one
     * of them must set both.
     */
    protected TextView                             tvPriceTotalList;

    protected TextView                             tvPriceSale;

    /**
     * Stays hidden until a sync returns a non-empty offerList, then shows the first offer's
     * activity text.
     */
    protected TextView                             tvPriceSaleName;
    protected TextView                             topBar_titleTv;
    /**
     * Created in onCreate after the login and parameter checks, so it stays null if the screen
     * finishes early; shown before each cart sync and dismissed by either mCartListener callback.
     */
    protected Dialog                               mDialogSync                   = null;

    private TextView                               tvAddressDetail, tvAddressName, tvAddressPhone;
    View                                           vFinish;

    /**
     * Address used for the order: the default from mAddressListener, or the one returned by the
     * address screens.
     */
    protected AddressListModel.AddressInfo         mAddress;
    View                                           layoutAddressCurrent;

    /**
     * Set once the user picks or adds an address; from then on getData skips the default lookup
     * and late default-address replies are dropped, so a slow reply cannot replace the user's
     * choice.
     */
    private boolean                                mDontResumeAddress            = false;

    /**
     * Holds only the checked entries of mCartResult.list, in their order; it is cleared and
     * refilled in place, so the adapter always reads the same list instance.
     */
    protected List<CartResult.CartItem>            mListCart                     = new ArrayList<CartResult.CartItem>();

    /**
     * Thumbnail edge in pixels, read once when the class loads, so the application object must
     * already exist by then; passed as both width and height to ImageUrlHelper.checkUrl.
     */
    private static       final int    sItemImageSquare     = MyApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.commit_header_square);
    
    /**
     * One row per entry of mListCart; getItem and getItemId carry no data, so a row click reports
     * a null item and id 0.
     */
    protected BaseAdapter mCartAdpater = new BaseAdapter()
    {

        @Override
        public int getCount() 
        {
            return mListCart.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return null;
        }

        @Override
        public long getItemId(int position) 
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) 
        {
            // Reuses convertView when the ListView offers one; the child views are looked up again
            // on every call because no holder is kept.
            if (convertView == null) 
            {
                convertView = View.inflate(MyApplication.getApplication(), R.layout.item_commitorder, null);
            }
            ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_item_commit_head);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_item_commit_name);
            TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_item_commit_price);
            TextView tvSpecification = (TextView) convertView.findViewById(R.id.tv_item_commit_specification);
            NumberPicker np = (NumberPicker) convertView.findViewById(R.id.np_item_commitorder);
            np.setStorageInvisible();

            final CartResult.CartItem item = mListCart.get(position);

            String url = ImageUrlHelper.checkUrl(item.image, sItemImageSquare, sItemImageSquare);
            ImageLoader.getInstance().displayImage(url, ivHead);
            tvName.setText(item.name);
            tvPrice.setText(item.price);
            tvSpecification.setText(item.specValue);
            // Clearing the listener before setValue means that filling a recycled row cannot reach
            // the listener left over from the row it showed before and start a sync with that
            // row's specId.
            np.setOnValueChangeListener(null);
            LogHelper.i(TAG, "item.count:" + item.count);
            // count is a string; a value that does not parse, such as null or "2.0", shows as 1
            // while item.count itself is left unchanged.
            try
            {
                np.setValue(Integer.parseInt(item.count));
            }
            catch (NumberFormatException e)
            {
                np.setValue(1);
            }
            np.setOnValueChangeListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker view, int oldValue, int newValue) 
                {
                    // Each change sends the new absolute count for this specId; the dialog is
                    // closed only by mCartListener, and because the listener is passed as a
                    // WeakReference, the mCartListener field is what keeps it reachable.
                    mDialogSync.show();
                    String specId = item.specId;
                    CartHelper.syncCart(specId, newValue, new WeakReference<DataListener<CartResult>>(mCartListener));

                }
            });
            return convertView;
        }

    };
    /**
     * Handles every cart sync reply: replaces mCartResult, keeps only the checked items in
     * mListCart and writes the totals.
     */
    protected DataListener<CartResult>        mCartListener     = new DataListener<CartResult>()
                                                                {

                                                                    @Override
                                                                    public void onFailure(int errorCode, String msg) 
                                                                    {
                                                                        ToastUtil.show("同步失败");
                                                                        mDialogSync.dismiss();
                                                                    }

                                                                    @Override
                                                                    public void onSucess(boolean isLocal, CartResult data)
                                                                    {
                                                                        ToastUtil.show("同步购物车数据成功");
                                                                        mDialogSync.dismiss();
                                                                        // A null reply is passed to onFailure, which shows
                                                                        // the failure toast and dismisses the dialog.
                                                                        if (data == null)
                                                                        {
                                                                            onFailure(0, "数据为空");
                                                                            return;
                                                                        }
                                                                        // mCartResult is replaced before the list check, so
                                                                        // a reply with a null list still becomes the current
                                                                        // snapshot even though it is then treated as a
                                                                        // failure.
                                                                        mCartResult = data;
                                                                        if (mCartResult.list == null)
                                                                        {
                                                                            onFailure(0, "数据为空");
                                                                            return;
                                                                        }
                                                                        // Example: a list of three items with only the first
                                                                        // and third checked leaves two rows, and
                                                                        // notifyDataSetChanged redraws the list with them.
                                                                        mListCart.clear();
                                                                        for (int i = 0; i < mCartResult.list.size(); i++)
                                                                        {
                                                                            CartResult.CartItem item = mCartResult.list.get(i);
                                                                            if (item.isCheck)
                                                                            {
                                                                                mListCart.add(item);
                                                                            }
                                                                        }
                                                                        mCartAdpater.notifyDataSetChanged();
                                                                        tvPriceTotal.setText(String.valueOf(mCartResult.totalAmount));
                                                                        // Only a subclass with the price footer sets these views; this screen has none.
                                                                        if (tvPriceTotalList != null)
                                                                        {
                                                                            tvPriceTotalList.setText(String.valueOf(mCartResult.marketAmount));
                                                                            tvPriceSale.setText(String.valueOf(mCartResult.offerForShow));
                                                                        }
                                                                        // Only the first offer's name is shown; when
                                                                        // offerList is null or empty the view keeps whatever
                                                                        // it showed before.
                                                                        if (tvPriceSaleName != null && mCartResult.offerList != null && mCartResult.offerList.size() != 0)
                                                                        {
                                                                            CartResult.Offer offer = mCartResult.offerList.get(0);
                                                                            tvPriceSaleName.setText(offer.activity);
                                                                            tvPriceSaleName.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                };

    /**
     * Order matters: the login check and onGetParam run before any view exists, and on failure the
     * activity finishes without a layout, so nothing below is reached in those paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (!LoginManager.getInstance().checkLogin())
        {
            ToastUtil.show("请先登录");
            finish();
            return;
        }
        if (!onGetParam())
        {
            finish();
            return;
        }

        // The dialog is built before any sync can start; touches outside do not close it, so it
        // stays up until a cart callback dismisses it.
        mDialogSync = FunctionUtil.createLoadingDialog(this, "与后台同步数据..");
        mDialogSync.setCanceledOnTouchOutside(false);
        setContentView(R.layout.activity_commit_order);
        View vTop = findViewById(R.id.layout_commit_top);
        topBar_titleTv = (TextView) vTop.findViewById(R.id.top_bar_title);
        topBar_titleTv.setText("提交订单");
        ImageView backView = (ImageView) vTop.findViewById(R.id.top_bar_left_img);
        backView.setImageResource(R.drawable.btn_back);
        backView.setOnClickListener(new View.OnClickListener() 
        {

            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        ListView lvOrder = (ListView) findViewById(R.id.lv_commitorder_commodity);
        tvPriceTotal = (TextView) findViewById(R.id.tv_commit_price);

        // The address section is added as a list header, so it scrolls with the items; ListView
        // positions count the header, while getView still receives item positions starting at 0.
        View header = View.inflate(this, R.layout.header_commit_order, null);
        layoutAddressCurrent = header.findViewById(R.id.layout_address_current);
        TextView tvAddressNew = (TextView) header.findViewById(R.id.tv_address_new);
        tvAddressDetail = (TextView) header.findViewById(R.id.tv_address_detail);
        tvAddressName = (TextView) header.findViewById(R.id.tv_address_name);
        tvAddressPhone = (TextView) header.findViewById(R.id.tv_address_phone);

        vFinish  = findViewById(R.id.tv_commitorder_finish);
        // mClickListener is declared further down, but field initializers run before onCreate, so
        // it is already set here.
        layoutAddressCurrent.setOnClickListener(mClickListener);
        tvAddressNew.setOnClickListener(mClickListener);
        vFinish.setOnClickListener(mClickListener);

        lvOrder.addHeaderView(header);
        lvOrder.setAdapter(mCartAdpater);
        // In this class getData only looks up the default address, so the item list stays empty
        // until a cart sync reply fills mListCart.
        getData();
    }

    /**
     * Opens the address picker or the new-address form and waits for a result; any other view id
     * does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        switch (v.getId())
                                                        {
                                                        
                                                        case R.id.layout_address_current:
                                                            Intent intent = new Intent(MyApplication.getApplication(), AddressOperateActivity.class);
                                                            startActivityForResult(intent, REQUEST_CODE_ADDRESS_CHOOSE);
                                                            break;
                                                        case R.id.tv_address_new:
                                                            Intent addIntent = new Intent(MyApplication.getApplication(), AddressNewActivity.class);
                                                            startActivityForResult(addIntent, REQUEST_CODE_ADDRESS_NEW);
                                                            break;
                                                        }
                                                    }
                                                };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are logged and ignored, leaving the current address in
        // place.
        if (resultCode != Activity.RESULT_OK)
        {
            LogHelper.e(TAG, "resultCode:" + resultCode);
            return;
        }
        switch (requestCode)
        {
        case REQUEST_CODE_ADDRESS_CHOOSE:
            AddressListModel.AddressInfo result = data.getParcelableExtra("RESULT_KEY_CHOOSE");
            updateAddress(result);
            break;
        case REQUEST_CODE_ADDRESS_NEW:
            // The address block is made visible again because a failed default lookup may have
            // hidden it.
            layoutAddressCurrent.setVisibility(View.VISIBLE);
            AddressListModel.AddressInfo newAddress = data.getParcelableExtra("RESULT_KEY");
            updateAddress(newAddress);
            break;

        default:
            break;
        }
    }

    /**
     * Shows the returned address and sets mDontResumeAddress, so a default-address reply arriving
     * afterwards, or a later getData, does not replace it; result must not be null.
     */
    private void updateAddress(AddressListModel.AddressInfo result)
    {
        mAddress = result;
        tvAddressDetail.setText(result.area + result.address);
        tvAddressName.setText(result.consignee);
        tvAddressPhone.setText(result.mobile);
        mDontResumeAddress = true;
    }

    /**
     * Fills the address header from the default address unless the user has already chosen one;
     * when there is no default it shows a toast and hides the address block.
     */
    private DataListener<AddressListModel.AddressInfo> mAddressListener = new DataListener<AddressListModel.AddressInfo>()
                                                    {

                                                        @Override
                                                        public void onFailure(int errorCode, String msg) 
                                                        {
                                                            if (mDontResumeAddress)
                                                            {
                                                                return;
                                                            }
                                                            ToastUtil.show("默认地址获取失败");
                                                            layoutAddressCurrent.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onSucess(boolean isLocal, AddressListModel.AddressInfo data) 
                                                        {
                                                            if (mDontResumeAddress)
                                                            {
                                                                return;
                                                            }
                                                            if (data == null)
                                                            {
                                                                onFailure(0, "数据为空");
                                                                return;
                                                            }
                                                            mAddress = data;
                                                            layoutAddressCurrent.setVisibility(View.VISIBLE);
                                                            tvAddressName.setText(mAddress.consignee);
                                                            tvAddressPhone.setText(mAddress.mobile);
                                                            tvAddressDetail.setText(mAddress.area + mAddress.address);
                                                        }
                                                    };

    /**
     * Overridable loader; the base version only requests the default address, and only while the
     * user has not picked one.
     */
    protected void getData()
    {
        if (!mDontResumeAddress)
        {
            AddressDataHelper.getDefault(new WeakReference<DataListener<AddressListModel.AddressInfo>>(mAddressListener));
        }
    }

    /**
     * Hook run in onCreate before any view is built; returning false finishes the activity. Here
     * it always returns true.
     */
    protected boolean onGetParam() 
    {
        return true;
    }

}
