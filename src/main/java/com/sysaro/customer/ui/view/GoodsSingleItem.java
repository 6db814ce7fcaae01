/*
 * Full-width goods row with an image, name, specification, delivery time, price and quantity. The
 * constructor inflates item_goods_single and looks up each child once. bind either shows the
 * default colour or loads the image through LoadImage, and then fills the texts using the same
 * null-to-empty and price-prefix helpers as the order row.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.network.LoadImage;

public class GoodsSingleItem extends ConstraintLayout {
    public ImageView image;
    public TextView goodsName;
    public TextView specification;
    public TextView deliveryTime;
    public TextView price;
    public TextView quantity;

    public GoodsSingleItem(Context context) {
        // Uses the three-argument constructor with no attribute set and no default style.
        super(context, null, 0);
        LayoutInflater.from(getContext()).inflate(R.layout.item_goods_single, this, true);
        image = findViewById(R.id.goods_image);
        goodsName = findViewById(R.id.goods_name);
        specification = findViewById(R.id.goods_specification);
        deliveryTime = findViewById(R.id.goods_delivery_time);
        price = findViewById(R.id.goods_price);
        quantity = findViewById(R.id.goods_quantity);
    }

    public void bind(int position, GoodModel goods){
        if (TextUtils.isEmpty(goods.getImageUrl())) {
            image.setImageResource(R.color.img_def);
        } else {
            // Unlike GoodsMultipleItem, no placeholder is set on this builder.
            LoadImage.getInstance().getBuilder(getContext())
                    .load(goods.getImageUrl())
                    .build()
                    .into(image);
        }
        setTextOrEmpty(goodsName, goods.getName());
        setTextOrEmpty(specification, goods.getSpecification());
        setTextOrEmpty(deliveryTime, goods.getDeliveryTime());
        setPriceText(price, goods.getPrice(), "￥");
        // The quantity gets an "x" prefix, so a count of 3 shows as "x3".
        setTextOrEmpty(quantity, "x" + goods.goodsCount);
    }

    /**
     * Null text becomes "", and a missing view is skipped.
     */
    public void setTextOrEmpty(TextView view, String text){
        if (view != null)
            view.setText(text == null ? "" : text);
    }

    /**
     * The prefix is added only to a non-empty price, for example "8" with "￥" gives "￥8", and null
     * gives "".
     */
    public void setPriceText(TextView view, String price, String prefix) {
        if (view != null)
            view.setText(TextUtils.isEmpty(price) ? "" : prefix + price);
    }
}
