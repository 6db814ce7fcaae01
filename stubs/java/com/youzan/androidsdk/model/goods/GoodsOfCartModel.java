// Stand-in for the Youzan SDK's com.youzan.androidsdk.model.goods.GoodsOfCartModel (not served):
// the goods a shop page put into the cart. The app only passes it on, reading nothing of it.
package com.youzan.androidsdk.model.goods;

/**
 * Holds no fields, unlike the SDK's model.
 */
public class GoodsOfCartModel {
}
