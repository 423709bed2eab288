/*
 * Holds the products a user has picked from one shop, keyed by product id, together with the diner
 * count and delivery details. setShop binds the cart to a shop and empties it when the shop
 * changes. The total, count, list and string methods each walk the map in HashMap order, so their
 * output order is not fixed.
 */
package com.evrelin.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//购物车。保存用户的选择的商品
public class ShoppingCart {
    /**
     * Keyed by ProductVO.id, so selecting a product whose id is already present replaces the
     * stored object rather than adding a second entry.
     */
    public Map<Long, ProductVO> prodMap = new HashMap<Long, ProductVO>();
    public ShopDetailVO mShopDetail;
    public int dinnerNum = 1;
    /**
     * 商家配送地址
     */
    public String orderSendAddr;
    /**
     * 商家配送时间
     */
    public String orderSendTime;
    public String orderLinkMan;
    public String orderLinkTel;
    /**
     * 订单备注信息
     */
    public String remark;

    // 选择店家
    public void setShop(ShopDetailVO selShopDetail) {
        // A null shop clears the products and the diner count but keeps the previous mShopDetail
        // reference.
        if (selShopDetail == null) {
            prodMap.clear();
            dinnerNum = 1;
        } else {
            // On the first call mShopDetail is null, so existing products stay. Switching to a
            // shop with a different id empties the cart and resets diners to 1. The same id keeps
            // the products and only swaps in the new detail object.
            if (mShopDetail != null) {
                if (mShopDetail.id.longValue() != selShopDetail.id.longValue()) {
                    prodMap.clear();
                    dinnerNum = 1;
                }
            }

            mShopDetail = selShopDetail;
        }
    }

    public void selectProd(ProductVO prod) {
        prodMap.put(prod.id, prod);
    }

    public void removeProd(ProductVO prod) {
        prodMap.remove(prod.id);
    }

    public boolean isEmpty() {
        return prodMap.isEmpty();
    }

    public boolean contains(ProductVO prod) {
        return prodMap.containsKey(prod.id);
    }

    public ProductVO get(ProductVO prod) {
        return prodMap.get(prod.id);
    }

    // 获取购物车商品总价
    public float getSum() {
        float sum = 0;
        for (Iterator<Map.Entry<Long, ProductVO>> iter = prodMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Long, ProductVO> entry = iter.next();
            ProductVO val = entry.getValue();
            // Each product adds unit price times quantity, e.g. price 12.5 with amount 3 adds
            // 37.5. A float total can carry rounding error.
            sum += (val.GetCurrentPrice() * val.amount.intValue());
        }

        return sum;
    }

    /**
     * Total item count across products, not the number of distinct products: amounts 2 and 3 give
     * 5.
     */
    public int getAmout() {
        int sum = 0;
        for (Iterator<Map.Entry<Long, ProductVO>> iter = prodMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Long, ProductVO> entry = iter.next();
            ProductVO val = entry.getValue();
            sum += val.amount.intValue();
        }
        return sum;

    }

    // 获取购物车商品
    public List<ProductVO> getProducts() {
        // A new list is built on each call, so adding to it or removing from it leaves the cart
        // map unchanged, though the product objects are shared.
        List<ProductVO> list = new ArrayList<ProductVO>(prodMap.size());
        for (Iterator<Map.Entry<Long, ProductVO>> iter = prodMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Long, ProductVO> entry = iter.next();
            ProductVO val = entry.getValue();
            list.add(val);
        }
        return list;
    }

    public String getProductStr() {
        StringBuffer buffer = new StringBuffer();
        for (Iterator<Map.Entry<Long, ProductVO>> iter = prodMap.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<Long, ProductVO> entry = iter.next();
            ProductVO val = entry.getValue();
            // Each product is written as id, current price, amount, current price times amount and
            // price, then "||". For example, id 7 at current price 10.0 with amount 2 has a line
            // total of 20.0.
            buffer.append(val.getId()).append(",")
                    .append(val.GetCurrentPrice()).append(",")
                    .append(val.amount).append(",")
                    .append(val.GetCurrentPrice() * val.amount.intValue()).append(",")
                    .append(val.getPrice()).append("||");
        }
        // 去掉末尾的"||"
        if (buffer.length() > 2) {
            // The two deletions drop the final "||". The length check skips an empty cart, which
            // returns an empty string.
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();

    }
}
