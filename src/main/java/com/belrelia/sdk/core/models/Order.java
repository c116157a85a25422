package com.belrelia.sdk.core.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.managers.ResourceManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * An AXS order of the signed-in user, built from the order history reply or a database row.
 */
public class Order extends BaseModel {

    private String orderId;
    private String userId;
    private String orderNumber;
    private String ticketingSystem;
    private String orderStatus;
    private String orderDate;
    private Boolean isMultiDay = false;
    private List<Product> products = new ArrayList<>();

    public Order(Cursor cursor) {
        this.orderId = cursor.getString(cursor.getColumnIndex("order_id"));
        this.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        this.orderNumber = cursor.getString(cursor.getColumnIndex("order_number"));
        this.ticketingSystem = cursor.getString(cursor.getColumnIndex("ticketing_system"));
        this.orderStatus = cursor.getString(cursor.getColumnIndex("order_status"));
        this.orderDate = cursor.getString(cursor.getColumnIndex("order_date"));
        this.isMultiDay = cursor.getInt(cursor.getColumnIndex("is_multi_day")) == 1;
    }

    public Order(LinkedTreeMap map) {
        this.orderNumber = (String) map.get("orderNumber");
        this.orderId = this.orderNumber;
        this.ticketingSystem = (String) map.get("ticketingSystem");
        this.orderStatus = (String) map.get("orderStatus");
        this.orderDate = (String) map.get("orderDate");
        this.userId = UserPreference.getInstance().getUserId();
        for (Object productData : (List) map.get("products")) {
            products.add(new Product(this.orderId, (LinkedTreeMap) productData));
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getTicketingSystem() {
        return ticketingSystem;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public Boolean getIsMultiDay() {
        return isMultiDay;
    }

    public void setIsMultiDay(Boolean isMultiDay) {
        this.isMultiDay = isMultiDay;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        List<String> productIds = new ArrayList<>();
        for (Product product : products) {
            productIds.add(product.getProductId());
        }
        values.put("order_id", orderId);
        values.put("user_id", userId);
        values.put("product_ids", ResourceManager.getInstance().getGsonInstance().toJson(productIds));
        values.put("order_date", orderDate);
        values.put("order_number", orderNumber);
        values.put("ticketing_system", ticketingSystem);
        values.put("order_status", orderStatus);
        values.put("is_multi_day", Boolean.TRUE.equals(isMultiDay) ? 1 : 0);
        return values;
    }
}
