/*
 * Declares the server endpoints as Retrofit asynchronous methods: each returns void and delivers
 * its parsed body to the Callback given last. GET methods send their map as query parameters, and
 * form POST methods send it as form fields; methods without a map send nothing extra. The string
 * constants equal their method names and serve as call names for ApiEngine, which looks methods up
 * reflectively by name and by whether they take a map.
 */
package app.gardetec.com.manager;

import app.gardetec.com.manager.modle.Result;
import app.gardetec.com.manager.modle.user.User;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

/**
 * Paths are relative to the endpoint set in ApiLoader, so "/shop" is requested under that base.
 */
public interface OkAPIs {

    //1. login
    @FormUrlEncoded
    @POST ("/login.json")
    void login(@FieldMap Map<String,Object> params, Callback<User> callback);

    //2. register
    @FormUrlEncoded
    @POST ("/signup.json")
    void register(@FieldMap Map<String,Object> params, Callback<User> callback);

    //3. updateNickName
    @FormUrlEncoded
    @POST ("/update_nickname.json")
    void updateNickName(@FieldMap Map<String,Object> params, Callback<User> callback);

    //4. updatePassWord
    @FormUrlEncoded
    @POST ("/change_pwd.json")
    void updatePassWord(@FieldMap Map<String,Object> params, Callback<User> callback);

    //5. follow
    @FormUrlEncoded
    @POST ("/post_fav.json")
    void follow(@FieldMap Map<String,Object> params, Callback<User> callback);
    


    //6. 发送验证码
    @FormUrlEncoded
    @POST ("/users/login/verify")
    void getVerify(@FieldMap Map<String,Object> params, Callback<Result> callback);

    //7. 获取七牛token
    @GET ("/qiniu/token")
    void getQinuToken(Callback<Result> callback);

    //8. 更新用户头像
    @FormUrlEncoded
    @POST ("/users/update/avatar")
    void updateAvatar(@FieldMap Map<String,Object> params,Callback<Result> callback);

    //9. 更新用户名称
    @FormUrlEncoded
    @POST ("/users/update/name")
    void updateName(@FieldMap Map<String,Object> params,Callback<Result> callback);

    //10.获取昨日推荐
    @GET ("/get_comments.json")
    void getRecommentIndex(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //11.获取首页详情
    @GET ("/get_post.json")
    void getIndexDetail(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //12.获取根据关键词获取首页详情
    @GET ("/get_post.json")
    void search(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //13.获取广告
    @GET ("/carousel")
    void getBanner(Callback<Result> callback);

    /**
     * Serves as ApiEngine's call name; renaming getShopList without this constant makes the
     * reflective lookup throw NoSuchMethodException.
     */
    public static final String GET_SHOP_LIST = "getShopList";
    //14.获取店铺列表
    @GET("/shop")
    void getShopList(@QueryMap Map<String, Object> params, Callback<Result> callback);

    /**
     * Takes only a callback, so ApiEngine invokes it without parameters and any page or pageSize
     * in the map is not sent.
     */
    public static final String GET_TESTED_LIST = "getTestedList";
    //14.获取热门测试列表
    @GET("/shop/tested")
    void getTestedList(Callback<Result> callback);

    /**
     * Both child lists take only a callback; ApiEngine finds no two-parameter method under these
     * names and calls the one-argument form.
     */
    public static final String GET_CHILD_LIST = "getChildList";
    //15.获取孩子列表
    @GET("/users/student")
    void getChildList(Callback<Result> callback);

    public static final String GET_CHILD_PAID_LIST = "getChildPaidList";
    //16.获取已付费孩子列表
    @GET("/users/student/paid")
    void getChildPaidList(Callback<Result> callback);


    /**
     * Takes a map, so ApiEngine sends its parameters, including any paging keys, as query
     * parameters.
     */
    public static final String GET_BABY_STATUS = "getBabyStatus";
    //17.获取孩子订单Status　
    @GET("/student/status")
    void getBabyStatus(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //18.获取老师信息
    @GET("/shop/class/teacher")
    void getTeacherDetail(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //19.获取头部信息
    @GET("/shop/info")
    void getShopByCode(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //20. 添加评论
    @FormUrlEncoded
    @POST ("/users/comment")
    void comment(@FieldMap Map<String,Object> params, Callback<Result> callback);

    //21. 预约
    @FormUrlEncoded
    @POST ("/shop/reserve")
    void reserve(@FieldMap Map<String,Object> params, Callback<Result> callback);

    /**
     * With no map parameter, the request is the same whatever page ApiEngine has reached.
     */
    public static final String GET_ORDER_LIST = "getOrderList";
    //22.获取订单列表
    @GET("/users/order/list")
    void getOrderList(Callback<Result> callback);

    //23.获取订单详情
    @GET("/users/order/detail")
    void getOrderDetail(@QueryMap Map<String, Object> params, Callback<Result> callback);

    //24. 创建订单
    @FormUrlEncoded
    @POST ("/users/order/create")
    void order(@FieldMap Map<String,Object> params, Callback<Result> callback);

    //25. 下单 / 支付
    @FormUrlEncoded
    @POST ("/users/order/paid")
    void paid(@FieldMap Map<String,Object> params, Callback<Result> callback);

    /**
     * A query map call: with paging enabled, ApiEngine adds page and pageSize to these query
     * parameters.
     */
    public static final String GET_CLASS_LIST = "getClassList";
    //26.获取课程列表
    @GET("/shop/class")
    void getClassList(@QueryMap Map<String, Object> params, Callback<Result> callback);

    /**
     * Follows the same pattern as the class list, so comment pages are selected through the page
     * and pageSize query keys.
     */
    public static final String GET_COMMENT_LIST = "getCommentList";
    //27.获取评论列表
    @GET("/shop/comment")
    void getCommentList(@QueryMap Map<String, Object> params, Callback<Result> callback);

    /**
     * Like the order list, it takes no map, so paging keys are not sent.
     */
    public static final String GET_MESSAGE_LIST = "getMessageList";
    //28.消息列表
    @GET("/user/message")
    void getMessageList(Callback<Result> callback);

}
