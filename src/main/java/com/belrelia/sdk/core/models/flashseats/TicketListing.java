/*
 * Holds a ticket listing's price, quantity, fees, expiry and notes, saved through ContentValues
 * and read back from a Cursor. Both sides use the same column keys, with the spellings fee_Wavied
 * and split_foramt as they stand; renaming one side alone breaks the round trip. Dates are stored
 * as epoch milliseconds and flags as integers. Fee fields can be filled in bulk from a
 * SellerFeesResponse, while price per ticket, quantity, expiry and notes come only through setters
 * or the Cursor.
 */
package com.belrelia.sdk.core.models.flashseats;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrelia.sdk.core.models.BaseModel;

import java.util.Date;

public class TicketListing extends BaseModel
{
    private float admissionTax;
    private String connectionFee;
    private Date expirationDate;
    private boolean isAlertsForNewBidsEnabled;
    private boolean isFeeWaived;
    private long listingId;
    private float pricePerTicket;
    private float quantity;
    private float salesTaxOnFee;
    private String sellerNotes;
    /**
     * Plain ints stored and read unchanged; no mapping to meaning is done here.
     */
    private int expirationFormat;
    private int splitFormat;
    private float purchasePrice;
    private float totalPrice;
    private Date createdDate;

    /**
     * Overwrites only the six fee and total fields; listing id, price per ticket, quantity, dates
     * and notes keep their values. feeDetail must be non-null.
     */
    public void populateSellerFeeDetails(SellerFeesResponse feeDetail)
    {
        admissionTax = feeDetail.admissionTax;
        connectionFee = feeDetail.connectionFee;
        isFeeWaived = feeDetail.isFeeWaived;
        salesTaxOnFee = feeDetail.salesTaxOnFee;
        totalPrice = feeDetail.totalPrice;
        purchasePrice = feeDetail.purchasePrice;
    }

    public void setAdmissionTax(float admissionTax) {
        this.admissionTax = admissionTax;
    }

    public float getAdmissionTax() {
        return admissionTax;
    }

    public void setConnectionFee(String connectionFee) {
        this.connectionFee = connectionFee;
    }

    public String getConnectionFee() {
        return connectionFee;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setIsAlertsForNewBidsEnabled(boolean isAlertsForNewBidsEnabled) {
        this.isAlertsForNewBidsEnabled = isAlertsForNewBidsEnabled;
    }

    public boolean getIsAlertsForNewBidsEnabled() {
        return isAlertsForNewBidsEnabled;
    }

    public void setIsFeeWaived(boolean isFeeWaived) {
        this.isFeeWaived = isFeeWaived;
    }

    public boolean getIsFeeWaived() {
        return isFeeWaived;
    }

    public void setListingId(long listingId) {
        this.listingId = listingId;
    }

    public long getListingId() {
        return listingId;
    }

    public void setPricePerTicket(float pricePerTicket) {
        this.pricePerTicket = pricePerTicket;
    }

    public float getPricePerTicket() {
        return pricePerTicket;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setSalesTaxOnFee(float salesTaxOnFee) {
        this.salesTaxOnFee = salesTaxOnFee;
    }

    public float getSalesTaxOnFee() {
        return salesTaxOnFee;
    }

    public void setSellerNotes(String sellerNotes) {
        this.sellerNotes = sellerNotes;
    }

    public String getSellerNotes() {
        return sellerNotes;
    }

    public void setExpirationFormat(int ExpirationFormat) {
        this.expirationFormat = ExpirationFormat;
    }

    public int getExpirationFormat() {
        return expirationFormat;
    }

    public void setSplitFormat(int splitFormat)
    {
        this.splitFormat = splitFormat;
    }

    public int getSplitFormat()
    {
        return splitFormat;
    }

    public void setPurchasePrice(float purchasePrice)
    {
        this.purchasePrice = purchasePrice;
    }

    public float getPurchasePrice()
    {
        return purchasePrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }


    public TicketListing()
    {

    }
    /**
     * Reads every persisted column by name; getColumnIndex returns -1 for a missing column, and
     * the typed getters then fail.
     */
    public TicketListing(Cursor cursor)
    {
        listingId = cursor.getLong(cursor.getColumnIndex("listing_id"));
        admissionTax = cursor.getFloat(cursor.getColumnIndex("admission_tax"));
        connectionFee = cursor.getString(cursor.getColumnIndex("connection_fee"));
        // Built without a zero check, so an expiration saved as null (stored as 0) reads back as a
        // Date at epoch 0, not null.
        expirationDate = new Date(cursor.getLong(cursor.getColumnIndex("expiration_date")));
        // Only a stored 1 becomes true; 0, null-read-as-0 or any other number gives false,
        // matching the 1/0 that put(Boolean) writes.
        isAlertsForNewBidsEnabled = cursor.getInt(cursor.getColumnIndex("alerts_for_new_bid")) == 1;
        isFeeWaived = cursor.getInt(cursor.getColumnIndex("fee_Wavied")) == 1;
        pricePerTicket = cursor.getFloat(cursor.getColumnIndex("price_per_ticket"));
        quantity = cursor.getFloat(cursor.getColumnIndex("quantity"));
        salesTaxOnFee = cursor.getFloat(cursor.getColumnIndex("sales_tax_on_fee"));
        sellerNotes = cursor.getString(cursor.getColumnIndex("seller_notes"));
        expirationFormat = cursor.getInt(cursor.getColumnIndex("expiration_format"));
        splitFormat = cursor.getInt(cursor.getColumnIndex("split_foramt"));
        purchasePrice = cursor.getFloat(cursor.getColumnIndex("purchase_price"));
        totalPrice = cursor.getFloat(cursor.getColumnIndex("total_price"));
        // A 0 written for a null created date leaves createdDate null here; a negative value is
        // also treated as absent.
        long createdDateEpoch = cursor.getLong(cursor.getColumnIndex("created_date"));
        if(createdDateEpoch > 0)
        {
            createdDate = new Date(createdDateEpoch);
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("listing_id",listingId);
        cv.put("admission_tax",admissionTax);
        cv.put("connection_fee",connectionFee);
        // Null dates become 0L so the long column is always filled; see the Cursor constructor for
        // how 0 is read back.
        cv.put("expiration_date",expirationDate!= null ? expirationDate.getTime() : 0L);
        // Boolean values are written as 1 or 0 in SQLite, which the Cursor constructor compares
        // against 1.
        cv.put("alerts_for_new_bid",isAlertsForNewBidsEnabled);
        cv.put("fee_Wavied",isFeeWaived);
        cv.put("price_per_ticket",pricePerTicket);
        cv.put("quantity",quantity);
        cv.put("sales_tax_on_fee",salesTaxOnFee);
        cv.put("seller_notes",sellerNotes);
        cv.put("expiration_format",expirationFormat);
        cv.put("split_foramt",splitFormat);
        cv.put("purchase_price",purchasePrice);
        cv.put("total_price",totalPrice);
        cv.put("created_date",createdDate!= null ? createdDate.getTime() : 0L);
        return cv;
    }
}
