/*
 * Square goods tile showing one image. The constructor inflates item_goods_multiple and finds
 * goods_image. bind shows the img_def colour when the URL is null or empty, and otherwise loads
 * the URL through LoadImage with that colour as the placeholder.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysaro.customer.R;
import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.network.LoadImage;

public class GoodsMultipleItem extends FrameLayout {
    public ImageView image;
    public GoodsMultipleItem(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_goods_multiple, this, true);
        image = findViewById(R.id.goods_image);
    }

    public void bind(int position, GoodModel goods){
        // Setting the default colour directly also replaces any image left in the view from its
        // previous goods.
        if (TextUtils.isEmpty(goods.getImageUrl())) {
            image.setImageResource(R.color.img_def);
        } else {
            LoadImage.getInstance().getBuilder(getContext())
                    .setPlaceholderId(R.color.img_def)
                    .load(goods.getImageUrl())
                    .build()
                    .into(image);
        }
    }
}
