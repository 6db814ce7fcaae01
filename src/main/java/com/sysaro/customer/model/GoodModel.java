/*
 * Serializable order line item: image, name, specification, delivery time, price, original price
 * and quantity as strings, plus an int goodsCount. Being Serializable lets an OrderModel holding a
 * list of these be serialized. Fields are public; only some have getters or setters.
 */
package com.sysaro.customer.model;

import java.io.Serializable;
import java.util.Objects;

public class GoodModel implements Serializable {

    public String imageUrl;
    public String name;
    public String specification;
    public String deliveryTime;

    public String price;
    public String quantity;

    public String origPrice;
    public int goodsCount;

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOrigPrice(String origPrice) {
        this.origPrice = origPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getSpecification() {
        return specification;
    }


    /**
     * Equal only when the runtime class is exactly GoodModel and all eight fields match. A
     * subclass instance is therefore never equal to a GoodModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GoodModel.class != o.getClass()) return false;
        GoodModel goodModel = (GoodModel) o;
        return imageUrl.equals(goodModel.imageUrl) &&
                name.equals(goodModel.name) &&
                specification.equals(goodModel.specification) &&
                deliveryTime.equals(goodModel.deliveryTime) &&
                price.equals(goodModel.price) &&
                origPrice.equals(goodModel.origPrice) &&
                goodsCount == goodModel.goodsCount &&
                quantity.equals(goodModel.quantity);
    }

    /**
     * Hashes six of the fields and leaves out origPrice and goodsCount. Objects equal under equals
     * share those six, so they still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(imageUrl, name, specification, deliveryTime, price, quantity);
    }

    @Override
    public String toString() {
        return "GoodModel{" +
                "imageUrl='" + imageUrl + '\'' +
                ", name='" + name + '\'' +
                ", specification='" + specification + '\'' +
                ", deliveryTime='" + deliveryTime + '\'' +
                ", price='" + price + '\'' +
                ", quantity='" + quantity + '\'' +
                ", origPrice='" + origPrice + '\'' +
                ", goodsCount=" + goodsCount +
                '}';
    }
}
