/*
 * Ordinary cart checkout screen built on CommitOrderActivity: it loads the whole cart, shows the
 * checked items with a price footer and submits the order through CartHelper.commitOrder. onCreate
 * sets the payment list, the pay listener and the row adapter before handing over to the parent's
 * onCreate. getData adds a cart fetch to the parent's address lookup, and mCartListener passes
 * each cart reply to onCartResult before writing the count, the totals and the offer name. After
 * payment, success closes the screen and failure opens the order list.
 */
package com.example.csmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.csmall.Activity.OrderManagement.OrderManagementActivity;
import com.example.csmall.LogHelper;
import com.example.csmall.MyApplication;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;
import com.example.csmall.business.dao.DataListener;
import com.example.csmall.business.dao.cart.CartHelper;
import com.example.csmall.business.network.ImageUrlHelper;
import com.example.csmall.business.pay.PayManager;
import com.example.csmall.component.AsyncListener;
import com.example.csmall.model.cart.CartResult;
import com.example.csmall.model.cart.CommitOrderParam;
import com.example.csmall.model.cart.CommitOrderResult;
import com.example.csmall.ui.view.NumberPicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class OrdinaryCommitActivity extends CommitOrderActivity
{

    private static final String                    TAG                           = "OrdinaryCommitActivity";

    /**
     * 初始化界面
     */
    @Override
    protected void initView()
    {
        // Uses the same layout as the base screen and inflates the price footer; the footer is
        // only inflated here.
        setContentView(R.layout.activity_commit_order);
        footer = View.inflate(this, R.layout.footer_commitorder, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These fields are assigned before super.onCreate, so they are already set when the
        // inherited creation steps run.
        mListPayWayUiInfo = PayManager.getPayList();

        mPayListener = new AsyncListener()
        {

            // A finished payment closes the screen; a failed one opens the order list without
            // finishing this screen.
            @Override
            public void onSucceed()
            {
                finish();
            }

            @Override
            public void onFail(int errorCode, String message)
            {
                Intent intent = new Intent(MyApplication.getApplication(), OrderManagementActivity.class);
                startActivity(intent);
            }
        };
        // Same row logic as the base adapter, but declared in this class, so its quantity listener
        // syncs through this class's mCartListener.
        mCartAdpater = new BaseAdapter()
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
                // The listener is cleared before setValue so that filling a recycled row cannot
                // reach the listener bound for the row it showed before; a count that does not
                // parse shows as 1.
                np.setOnValueChangeListener(null);
                LogHelper.i(TAG, "item.count:" + item.count);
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
                        mDialogSync.show();
                        String specId = item.specId;
                        CartHelper.syncCart(specId, newValue, new WeakReference<DataListener<CartResult>>(mCartListener));

                    }
                });
                return convertView;
            }

        };
        super.onCreate(savedInstanceState);

    }

    /**
     * Lets onCartResult handle the reply first, null included, then reads the totals from
     * mCartResult rather than from data, so it relies on that field being current; the footer
     * price views are written without null checks, so they must exist before any reply arrives.
     */
    protected DataListener<CartResult> mCartListener = new DataListener<CartResult>()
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
                                                             onCartResult(data);
                                                             if (data == null) {
                                                                 return;
                                                             }
                                                             tvCountKind.setText(data.checkedCount);
                                                             tvPriceTotal.setText(String.valueOf(mCartResult.totalAmount));
                                                             tvPriceTotalList.setText(String.valueOf(mCartResult.marketAmount));
                                                             tvPriceSale.setText(String.valueOf(mCartResult.offerForShow));
                                                             if (mCartResult.offerList != null && mCartResult.offerList.size() != 0)
                                                             {
                                                                 CartResult.Offer offer = mCartResult.offerList.get(0);
                                                                 tvPriceSaleName.setText(offer.activity);
                                                                 tvPriceSaleName.setVisibility(View.VISIBLE);
                                                             }
                                                         }
                                                     };

    @Override
    protected void getData()
    {
        // Keeps the parent's address lookup and also requests the cart list, whose reply goes to
        // mCartListener.
        super.getData();
        CartHelper.getCartList(new WeakReference<DataListener<CartResult>>(mCartListener));
    }
    @Override
    protected void filterData()
    {
        // Rebuilds the rows from mCartResult, which must be set and have a non-null list; for
        // example items A checked, B unchecked and C checked leave A and C.
        mListCart.clear();
        for (int i = 0; i < mCartResult.list.size(); i++)
        {
            CartResult.CartItem item = mCartResult.list.get(i);
            if (item.isCheck)
            {
                mListCart.add(item) ;
            }
        }
    }

    @Override
    protected void commitOrder(CommitOrderParam param)
    {
        // The order result goes to mOrderListener through a WeakReference, so that field must keep
        // holding the listener until the reply arrives.
        CartHelper.commitOrder(param, new WeakReference<DataListener<CommitOrderResult.Data>>(mOrderListener));
    }
    @Override
    protected int getPayType()
    {
        // Reports ORDINARY_PAY_TYPE as this screen's pay type.
        return ORDINARY_PAY_TYPE;
    }


}
