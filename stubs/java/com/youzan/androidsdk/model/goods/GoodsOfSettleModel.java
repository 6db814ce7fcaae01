// Stand-in for the Youzan SDK's com.youzan.androidsdk.model.goods.GoodsOfSettleModel (not served):
// one of the goods a shop page settles. The app only passes it on, reading nothing of it.
package com.youzan.androidsdk.model.goods;

/**
 * Holds no fields, unlike the SDK's model.
 */
public class GoodsOfSettleModel {
}
