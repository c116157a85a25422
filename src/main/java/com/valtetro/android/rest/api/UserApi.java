/*
 * Retrofit interface for user account, promo, payment, cart and checkout calls; ApiClient turns it
 * into a proxy bound to the chosen base URL. Every method is void and asynchronous: the result or
 * a failure arrives through an ErrorMessageCallback, whose failure path reduces errors to a
 * message string. GETs carry arguments as query parameters, while the @FormUrlEncoded POSTs send
 * their @Field values as a form body. Each call passes api_key explicitly.
 */
package com.valtetro.android.rest.api;

import com.valtetro.android.data.ClientTokenResponse;
import com.valtetro.android.data.CreditCardDetail;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.PromoCode;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.StatusResult;
import com.valtetro.android.data.User;
import com.valtetro.android.rest.ErrorMessageCallback;

import java.util.ArrayList;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApi {
    /**
     * The user id is substituted into the path, while venue, status and start date are query
     * values that are dropped from the URL when null, so callers can skip a filter by passing
     * null.
     */
    @GET("/user/{user_id}/orders")
    public void getCurrentOrders(@Path("user_id") String userId, @Query("venue_id") String venueId, @Query("status") String status,
                                 @Query("start_date") String startDate, @Query("api_key") String apiKey, ErrorMessageCallback<ArrayList<Order>> callback);

    /**
     * The promo code travels in the form body while the user id is substituted into the path.
     */
    @FormUrlEncoded
    @POST("/user/{user_id}/promos")
    public void addPromoCode(@Path("user_id") String userId, @Field("promo_code") String promoCode, @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    /**
     * The boolean is written as text, so user 42 with redeemed false gives
     * /user/42/promos?redeemed=false&api_key=...
     */
    @GET("/user/{user_id}/promos")
    public void getActivePromoList(@Path("user_id") String userId, @Query("redeemed") boolean redeemed,
                                   @Query("api_key") String apiKey, ErrorMessageCallback<ArrayList<PromoItem>> callback);

    @FormUrlEncoded
    @POST("/user/{user_id}/promos/{promo_id}/redeem")
    public void redeemActivePromo(@Path("user_id") String userId, @Path("promo_id") String promoId,
                                  @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    @GET("/user/{user_id}/payment")
    public void getPaymentProfile(@Path("user_id") String userId, @Query("venue_id") String venueId,
                                  @Query("api_key") String apiKey, ErrorMessageCallback<CreditCardDetail> callback);

    /**
     * Unlike getPaymentProfile, the user id travels in the form body rather than the path. The
     * success value is typed Object, so no model class shapes it.
     */
    @FormUrlEncoded
    @POST("/user/payment")
    public void savePaymentMethod(@Field("user_id") String userId, @Field("venue_id") String venueId, @Field("encryption_type") String encryptionType,
                                  @Field("gateway_payment_token") String gatewayPaymentToken, @Field("card_number") String cardNumber,
                                  @Field("expiration_date") String expirationDate, @Field("api_key") String apiKey, ErrorMessageCallback<Object> callback);

    @FormUrlEncoded
    @POST("/user/email_receipt")
    public void sendEmail(@Field("order_id") String orderId, @Field("email") String email, @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    /**
     * A POST even though it fetches a token: the user id goes in the path, the venue id in the
     * body, and the reply is parsed as ClientTokenResponse.
     */
    @FormUrlEncoded
    @POST("/user/{user_id}/gateway_token")
    public void getBraintreeToken(@Path("user_id") String userId, @Field("venue_id") String venueId, @Field("api_key") String apiKey, ErrorMessageCallback<ClientTokenResponse> callback);

    @FormUrlEncoded
    @POST("/user/forgotpassword")
    public void forgotPassword(@Field("email") String email, @Field("platform") String platform, @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    /**
     * Both password copies are sent exactly as given; nothing in this interface compares them.
     */
    @FormUrlEncoded
    @POST("/user/setnewpassword")
    public void setNewPassword(@Field("new_password") String password, @Field("repeat_new_password") String repeatPassword, @Field("auth") String authKey, @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    @FormUrlEncoded
    @POST("/user/edit")
    public void editProfile(@Field("user_id") String userId, @Field("name") String name, @Field("email") String email, @Field("password") String password,
                            @Field("profile_photo") String profilePhoto, @Field("api_key") String apiKey, ErrorMessageCallback<StatusResult> callback);

    /**
     * Shares the /user/edit endpoint with editProfile but sends only the user id, current password
     * and new password, so the set of fields present is what distinguishes the two requests.
     */
    @FormUrlEncoded
    @POST("/user/edit")
    public void changePassword(@Field("user_id") String userId, @Field("password") String password, @Field("new_password") String newPassword,
                               @Field("api_key") String apiKey, ErrorMessageCallback<Object> callback);

    @FormUrlEncoded
    @POST("/user/login")
    public void login(@Field("email") String email, @Field("password") String password, @Field("venue_id") String venueId,
                      @Field("api_key") String apiKey, ErrorMessageCallback<User> callback);

    /**
     * A null field, such as an absent zip code, is left out of the form body rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("/user")
    public void signUp(@Field("name") String name, @Field("venue_id") String venueId, @Field("email") String email, @Field("password") String password,
                       @Field("zip_code") String zipCode, @Field("api_key") String apiKey, ErrorMessageCallback<User> callback);

    @FormUrlEncoded
    @POST("/user/cart")
    public void getCart(@Field("cart") String cart, @Field("user_id") String userId, @Field("vendor_id") String vendorId, @Field("promo_code") String promoCode,
                        @Field("user_seat_id") String userSeatId, @Field("api_key") String apiKey, ErrorMessageCallback<Object> callback);

    /**
     * Posts to the same /user/cart endpoint as getCart, adds fee, tax and
     * tax_charge_after_discount, and reads the reply as a PromoCode.
     */
    @FormUrlEncoded
    @POST("/user/cart")
    public void applyPromoCode(@Field("user_id") String userId, @Field("cart") String cart, @Field("vendor_id") String vendorId,
                               @Field("promo_code") String promoCode, @Field("fee") String fee, @Field("tax") String tax,
                               @Field("tax_charge_after_discount") String tax_charge_after_discount, @Field("user_seat_id") String userSeatId,
                               @Field("api_key") String apiKey, ErrorMessageCallback<PromoCode> callback);

    /**
     * Sends 21 string fields, including the amounts total, tip, fee and tax, so callers must
     * format numbers as text before the call. The result arrives typed only as Object.
     */
    @FormUrlEncoded
    @POST("/user/checkout")
    public void checkout(@Field("cart") String cart, @Field("user_id") String userId, @Field("venue_id") String venueId, @Field("vendor_id") String vendorId,
                         @Field("total") String total, @Field("tip") String tip, @Field("fee") String fee, @Field("tax") String tax,
                         @Field("order_mode") String orderMode, @Field("order_source") String orderSource, @Field("source") String source,
                         @Field("card_number") String cardNumber, @Field("save_payment_info") String savePaymentInfo, @Field("exp_date") String expDate,
                         @Field("encryption_type") String encryptionType, @Field("track_data") String trackData, @Field("user_seat_id") String userSeatId,
                         @Field("mobile") String mobile, @Field("secondary_email") String secondary_email, @Field("app_ver") String app_ver,
                         @Field("api_key") String apiKey, ErrorMessageCallback<Object> callback);
}
