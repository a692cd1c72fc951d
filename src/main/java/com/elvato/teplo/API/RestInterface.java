/*
 * Declares the app's backend calls as a Retrofit 1 interface: every method POSTs to the path in
 * its annotation, relative to the endpoint set in ServiceGenerator, and hands the decoded response
 * or a RetrofitError to the Callback, so no method blocks or returns a value. Request bodies come
 * in three kinds: Send_Data, a parameters map used by the user, tea, brew and notification calls,
 * which all answer Get_Data; Post_Data for the shop and cart calls, which answer typed objects or
 * lists; and ShippingAddress for saving or updating an address. The four list calls at the end
 * send no body.
 */
package com.elvato.teplo.API;

import com.elvato.teplo.Classes.AllProducts;
import com.elvato.teplo.Classes.AllTeaData;
import com.elvato.teplo.Classes.CartDetails;
import com.elvato.teplo.Classes.Data;
import com.elvato.teplo.Classes.Get_Data;
import com.elvato.teplo.Classes.Post_Data;
import com.elvato.teplo.Classes.ProductDetailsMain;
import com.elvato.teplo.Classes.ResponseData;
import com.elvato.teplo.Classes.Send_Data;
import com.elvato.teplo.Classes.ShippingAddress;
import com.elvato.teplo.Classes.ShippingDetails;
import com.elvato.teplo.Classes.Value_resp;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RestInterface {

    /**
     * The same Send_Data shape serves every Get_Data call, so which keys a call needs is set by
     * what the caller puts in the parameters map, not by this signature.
     */
    @POST("/login_user")
    void login_user(@Body Send_Data send_data, Callback<Get_Data> callback);

     @POST("/signup_user")
    void signup_user(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/forgot_password")
    void forgot_password(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_user_tea")
    void save_user_tea(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/update_user_tea")
    void update_user_tea(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/update_user_brew")
    void update_user_brew(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_user_location")
    void save_user_location(@Body Send_Data send_data, Callback<Get_Data> callback);

    /**
     * Separate paths from get_teas and get_tea_images below; the "2" variants reach a different
     * server route with the same body and response types.
     */
    @POST("/get_teas2")
    void get_teas2(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/get_tea_images2")
    void get_tea_images2(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_user_brew")
    void save_user_brew(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_user")
    void save_user(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/get_version_update")
    void get_version_update(@Body Send_Data send_data, Callback<Get_Data> callback);

    /**
     * Answers a single ProductDetailsMain object, unlike the brand, function and taste calls
     * below, which answer a JSON array decoded into ArrayList<ResponseData>.
     */
    @POST("/get_product_details")
    void get_product_details(@Body Post_Data post_data, Callback<ProductDetailsMain> callback);

    @POST("/brandwise_product")
    void brandwise_product(@Body Post_Data post_data, Callback<ArrayList<ResponseData>> callback);

    @POST("/functionwise_product")
    void functionwise_product(@Body Post_Data post_data, Callback<ArrayList<ResponseData>> callback);

    @POST("/tastewise_product")
    void tastewise_product(@Body Post_Data post_data, Callback<ArrayList<ResponseData>> callback);

    /**
     * Value_resp is the plain result type shared by add_to_cart and the delete, update and save
     * shipping calls.
     */
    @POST("/add_to_cart")
    void add_to_cart(@Body Post_Data post_data, Callback<Value_resp> callback);

    @POST("/get_cart_details")
    void get_cart_details(@Body Post_Data post_data, Callback<ArrayList<CartDetails>> callback);

    @POST("/get_shipping_details")
    void get_shipping_details(@Body Post_Data post_data, Callback<ArrayList<ShippingDetails>> callback);

    @POST("/delete_shipping_details")
    void delete_shipping_details(@Body Post_Data post_data, Callback<Value_resp> callback);

    /**
     * Takes the full ShippingAddress as the body rather than a Post_Data wrapper;
     * save_shipping_details below uses the same shape.
     */
    @POST("/update_shipping_details")
    void update_shipping_details(@Body ShippingAddress post_data, Callback<Value_resp> callback);

    @POST("/save_shipping_details")
    void save_shipping_details(@Body ShippingAddress post_data, Callback<Value_resp> callback);

    @POST("/get_my_teas")
    void get_my_teas(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_device_id")
    void save_device_id(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/save_bottle_connection")
    void save_bottle_connection(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/get_notification_list")
    void get_notification_list(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/update_notification_flag")
    void update_notification_flag(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/get_all_products")
    void get_all_products(@Body Post_Data post_data, Callback<AllProducts> callback);

    /**
     * BaseActivity.get_notification_count calls this with a device_id parameter and reads a
     * numeric count from the returned data map.
     */
    @POST("/get_notification_count")
    void get_notification_count(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/delete_my_tea")
    void delete_my_tea(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/update_rating")
    void update_rating(@Body Send_Data send_data, Callback<Get_Data> callback);

    /**
     * Decodes into AllTeaData instead of the ArrayList<ResponseData> used by the other "wise"
     * product calls.
     */
    @POST("/typewise_product")
    void typewise_product(@Body Post_Data post_data, Callback<AllTeaData> callback);

    @POST("/search_tea")
    void search_tea(@Body Send_Data send_data, Callback<Get_Data> callback);

    @POST("/get_tea_images")
    void  get_tea_images(@Body Send_Data send_data, Callback<Get_Data> callback);

    /**
     * The Java name brand maps to the /vendor_list path; this and the three calls after it send an
     * empty POST and decode a Data object.
     */
    @POST("/vendor_list")
    void brand(Callback<Data> callback);

    @POST("/function_list")
    void function_list(Callback<Data> callback);

    @POST("/type_list")
    void type_list(Callback<Data> callback);

    @POST("/ingredient_list")
    void ingredient_list(Callback<Data> callback);
}
