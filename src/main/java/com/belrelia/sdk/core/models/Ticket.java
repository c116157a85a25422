/*
 * Holds one seat and its barcode details, parsed from a Gson response map or read back from a
 * database cursor, and written to a row by toContentValues. The map constructor reads the seat
 * fields, then hands the nested "barcode" map to setUpBarcodeDetails for the status, the rendered
 * image and the forwarding customer. The cursor constructor and toContentValues use the same
 * column names, so a column renamed in one must be renamed in the other. getTicketImage decodes
 * the stored Base64 image data into a Bitmap.
 */
package com.belrelia.sdk.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Ticket extends BaseModel {

    //Major
    private String ticketId;
    /**
     * orderId, fulfillmentHeldUntilDate and products are set only through setters; no constructor
     * reads them and toContentValues does not store them, so they are lost across a database round
     * trip.
     */
    private String orderId;
    private Boolean barcodeIsValid;
    private int itemNumber;
    private String name;
    private String seatSection;
    private String seatRow;
    private String seatNumber;
    private Boolean forwardAllowed;
    private String ticketState;
    private String fulfillmentId;
    private Date fulfillmentHeldUntilDate;
    //Barcode item type details
    private int barcodeStatusId;
    private String barcodeOriginalCustomerName;
    private String barcodeStatus;
    private String barcodeForwardedEmail;
    private String barcodeForwardedFirstName;
    private String barcodeForwardedLastName;

    //Barcode mobileTicket item type details
    private String barcodeImageData;

    private List<Product> products = new ArrayList<>();


    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setBarcodeForwardedEmail(String barcodeForwardedEmail) {
        this.barcodeForwardedEmail = barcodeForwardedEmail;
    }

    public void setBarcodeForwardedFirstName(String barcodeForwardedFirstName) {
        this.barcodeForwardedFirstName = barcodeForwardedFirstName;
    }

    public void setBarcodeForwardedLastName(String barcodeForwardedLastName) {
        this.barcodeForwardedLastName = barcodeForwardedLastName;
    }

    public void setBarcodeImageData(String barcodeImageData) {
        this.barcodeImageData = barcodeImageData;
    }

    public void setBarcodeIsValid(Boolean barcodeIsValid) {
        this.barcodeIsValid = barcodeIsValid;
    }

    public void setBarcodeStatus(String barcodeStatus) {
        this.barcodeStatus = barcodeStatus;
    }

    public void setForwardAllowed(Boolean forwardAllowed) {
        this.forwardAllowed = forwardAllowed;
    }

    public void setItemNumber(int itemNumber) {
        this.itemNumber = itemNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public void setSeatRow(String seatRow) {
        this.seatRow = seatRow;
    }

    public void setSeatSection(String seatSection) {
        this.seatSection = seatSection;
    }

    public void setTicketState(String ticketState) {
        this.ticketState = ticketState;
    }

    public void setBarcodeStatusId(int barcodeStatusId) {
        this.barcodeStatusId = barcodeStatusId;
    }

    public void setFulfillmentId(String fulfillmentId) {
        this.fulfillmentId = fulfillmentId;
    }

    public Date getFulfillmentHeldUntilDate() {
        return fulfillmentHeldUntilDate;
    }

    public void setFulfillmentHeldUntilDate(Date fulfillmentHeldUntilDate) {
        this.fulfillmentHeldUntilDate = fulfillmentHeldUntilDate;
    }

    public void setBarcodeOriginalCustomerName(String barcodeOriginalCustomerName) {
        this.barcodeOriginalCustomerName = barcodeOriginalCustomerName;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBarcodeForwardedEmail() {
        return barcodeForwardedEmail;
    }

    public String getBarcodeForwardedFirstName() {
        return barcodeForwardedFirstName;
    }

    public String getBarcodeForwardedLastName() {
        return barcodeForwardedLastName;
    }

    public String getBarcodeImageData() {
        return barcodeImageData;
    }

    public Boolean getBarcodeIsValid() {
        return barcodeIsValid;
    }

    public String getBarcodeStatus() {
        return barcodeStatus;
    }

    public Boolean getForwardAllowed() {
        return forwardAllowed;
    }

    public int getItemNumber() {
        return itemNumber;
    }

    public String getName() {
        return name;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public String getSeatRow() {
        return seatRow;
    }

    public String getSeatSection() {
        return seatSection;
    }

    public String getTicketState() {
        return ticketState;
    }

    public int getBarcodeStatusId() {
        return barcodeStatusId;
    }

    public String getFulfillmentId() {
        return fulfillmentId;
    }

    public String getBarcodeOriginalCustomerName() {
        return barcodeOriginalCustomerName;
    }

    public List<Product> getProducts() {
        return products;
    }

    // == Constructors ==
    public Ticket() {}

    /**
     * The cursor must already be positioned on a ticket row and carry every column listed here; a
     * missing column makes getColumnIndex return -1, and the getter then fails.
     */
    public Ticket(Cursor cursor) {
        this.ticketId = cursor.getString(cursor.getColumnIndex("ticket_id"));
        // A stored 1 reads as true; 0 or any other value reads as false.
        this.barcodeIsValid = cursor.getInt(cursor.getColumnIndex("barcode_is_valid"))==1 ? true: false;
        this.itemNumber = cursor.getInt(cursor.getColumnIndex("item_number"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.seatSection = cursor.getString(cursor.getColumnIndex("seat_section"));
        this.seatRow = cursor.getString(cursor.getColumnIndex("seat_row"));
        this.seatNumber = cursor.getString(cursor.getColumnIndex("seat_number"));
        this.forwardAllowed = cursor.getInt(cursor.getColumnIndex("forward_allowed"))==1 ? true: false;
        // The ticket state lives in the seat_state column, matching the key used by
        // toContentValues.
        this.ticketState = cursor.getString(cursor.getColumnIndex("seat_state"));
        this.fulfillmentId = cursor.getString(cursor.getColumnIndex("fulfillment_id"));
        this.barcodeStatusId = cursor.getInt(cursor.getColumnIndex("barcode_status_id"));
        this.barcodeOriginalCustomerName = cursor.getString(cursor.getColumnIndex("barcode_original_customer_name"));
        this.barcodeStatus = cursor.getString(cursor.getColumnIndex("barcode_status"));
        this.barcodeImageData = cursor.getString(cursor.getColumnIndex("barcode_image_data"));
        this.barcodeForwardedEmail = cursor.getString(cursor.getColumnIndex("barcode_forwarded_email"));
        this.barcodeForwardedFirstName = cursor.getString(cursor.getColumnIndex("barcode_forwarded_first_name"));
        this.barcodeForwardedLastName = cursor.getString(cursor.getColumnIndex("barcode_forwarded_last_name"));
    }

    /**
     * @param map response map containing all the attributes to be set up
     */
    public Ticket(LinkedTreeMap map){

        this.barcodeIsValid = (Boolean) map.get("barcodeIsValid");
        // Gson's untyped parsing gives JSON numbers as Double, so 3.0 becomes item number 3; a
        // missing itemNumber throws NullPointerException on unboxing.
        this.itemNumber = ((Double) map.get("itemNumber")).intValue();
        this.name = (String) map.get("name");
        this.seatSection = (String) map.get("section");
        this.seatRow = (String) map.get("row");
        this.seatNumber = (String) map.get("number");
        // The response must carry a forwardInformation object; without it the cast yields null and
        // the get call throws NullPointerException.
        this.forwardAllowed = (Boolean) ((LinkedTreeMap) map.get("forwardInformation")).get("forwardAllowed");

        this.ticketState = (String) map.get("state");
        // Reset before the try so that a missing fulfillment object, whose exception is swallowed
        // below, leaves the id null.
        this.fulfillmentId = null;
        try {this.fulfillmentId = (String) ((LinkedTreeMap) map.get("fulfillment")).get("fulfillmentId");} catch (Exception e) {}

        // The barcode map must be present, because setUpBarcodeDetails dereferences it at once.
        setUpBarcodeDetails((LinkedTreeMap)map.get("barcode"));
    }

    // == Getters & Setters ==

    public Bitmap getTicketImage(){
        // Decodes afresh on each call; null image data returns null without decoding.
        if(barcodeImageData != null ) {
            // Flag 0 is Base64.DEFAULT. Malformed data makes decode throw
            // IllegalArgumentException, and BitmapFactory returns null when the bytes are not an
            // image, as with the empty string stored when no mobileTicket object was sent.
            byte[] decodedBytes = Base64.decode(this.barcodeImageData, 0);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
        return(null);
    }

    // == Private Methods ==

    private void setUpBarcodeDetails(LinkedTreeMap map){

        // statusId arrives as a Double like the other numbers, so 2.0 gives status id 2; a missing
        // statusId throws NullPointerException.
        this.barcodeStatusId = ((Double)map.get("statusId")).intValue();
        this.barcodeOriginalCustomerName = (String) map.get("originalCustomerName");
        this.barcodeStatus = (String) map.get("status");

        LinkedTreeMap mobileTicket = (LinkedTreeMap) map.get("mobileTicket");
        // With no mobileTicket object the image data becomes an empty string rather than null, so
        // getTicketImage still attempts a decode.
        this.barcodeImageData = mobileTicket!=null?(String) mobileTicket.get("renderedTicketData"):"";

        LinkedTreeMap customer =  (LinkedTreeMap) map.get("customer");
        // Without a customer object the three forwarded fields keep their prior values, which are
        // null on a freshly built ticket.
        if(customer!=null) {
            this.barcodeForwardedEmail = (String) customer.get("email");
            this.barcodeForwardedFirstName = (String) customer.get("firstName");
            this.barcodeForwardedLastName = (String) customer.get("lastName");
        }

    }

    // == Database Methods ==

    @Override
    public ContentValues toContentValues () {

        ContentValues values = new ContentValues();
        // Writes ticketId as it stands, so it is null unless setTicketId was called first, as
        // Product.toContentValues does for its tickets.
        values.put("ticket_id", this.ticketId);
        // Boolean fields go in as Boolean and are expected back as 1 or 0 by the cursor
        // constructor.
        values.put("barcode_is_valid", this.barcodeIsValid);
        // itemNumber and barcodeStatusId are primitive ints, so an unset value is stored as 0
        // rather than null.
        values.put("item_number", this.itemNumber);
        values.put("name", this.name);
        values.put("seat_section", this.seatSection);
        values.put("seat_row", this.seatRow);
        values.put("seat_number", this.seatNumber);
        values.put("forward_allowed", this.forwardAllowed);
        values.put("seat_state", this.ticketState);
        values.put("fulfillment_id", this.fulfillmentId);
        values.put("barcode_status_id", this.barcodeStatusId);
        values.put("barcode_original_customer_name", this.barcodeOriginalCustomerName);
        values.put("barcode_status", this.barcodeStatus);
        values.put("barcode_image_data", this.barcodeImageData);
        values.put("barcode_forwarded_email", this.barcodeForwardedEmail);
        values.put("barcode_forwarded_first_name", this.barcodeForwardedFirstName);
        values.put("barcode_forwarded_last_name", this.barcodeForwardedLastName);

        return values;
    }
}
