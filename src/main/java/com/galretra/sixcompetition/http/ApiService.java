/*
 * Declares the app's Retrofit endpoints as one interface. HttpRequestUtils and RetrofitUtils turn
 * it into live proxies bound to BuildConfig.API_URL, and RequestPresent or RequestAddHeaderPresent
 * run the returned Call objects. GET methods take a HashMap whose entries become URL query
 * parameters, while @FormUrlEncoded POST methods send the map as a form body. Every response body
 * is a BaseBean wrapping the payload type, so the presenters can read its code (10001 starts
 * LoginService) before handing the typed response to the listener. Each Call runs once: execute or
 * enqueue it a single time, or clone it to resend.
 */
package com.galretra.sixcompetition.http;

import com.galretra.sixcompetition.bean.BaseBean;
import com.galretra.sixcompetition.bean.MatchTypeBean;
import com.galretra.sixcompetition.home.bean.BannerBean;
import com.galretra.sixcompetition.home.bean.MatchNewsBean;
import com.galretra.sixcompetition.home.bean.MatchRaceBean;
import com.galretra.sixcompetition.home.bean.RecommendMatchBean;
import com.galretra.sixcompetition.home.bean.SearchResultBean;
import com.galretra.sixcompetition.login.bean.AgreementBean;
import com.galretra.sixcompetition.login.bean.LoginBean;
import com.galretra.sixcompetition.mine.bean.AddressListBean;
import com.galretra.sixcompetition.mine.bean.BindAccountStatusBean;
import com.galretra.sixcompetition.mine.bean.ChannelBean;
import com.galretra.sixcompetition.mine.bean.CityBean;
import com.galretra.sixcompetition.mine.bean.CommodityBean;
import com.galretra.sixcompetition.mine.bean.DiamondBean;
import com.galretra.sixcompetition.mine.bean.MyGuessBean;
import com.galretra.sixcompetition.mine.bean.RechargeBean;
import com.galretra.sixcompetition.mine.bean.UploadImgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * The caller's params map supplies every query value; an empty map sends the bare path with no
     * query string, and the result is a list inside BaseBean.
     */
    @GET("match/recommend")
    Call<BaseBean<ArrayList<RecommendMatchBean>>> getRecommendMatches(@QueryMap HashMap<String, String> params);

    @GET("home/slides")
    Call<BaseBean<ArrayList<BannerBean>>> getBanners(@QueryMap HashMap<String, String> params);

    /**
     * Several methods share element types. getDiamondLog and getPropLog both decode to
     * DiamondBean.JewelListBean, and the province, city and county lookups all decode to CityBean.
     * A field change in one of those beans affects every method that shares it.
     */
    @GET("game/menu")
    Call<BaseBean<ArrayList<MatchTypeBean>>> getMatchTypes(@QueryMap HashMap<String, String> params);


    /*
     * @Description: 用户-忘记密码
     */
    @FormUrlEncoded
    @POST("user/pwdforget")
    Call<BaseBean<String>> forgetPassword(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 用户-验证码
     */
    @FormUrlEncoded
    @POST("user/code")
    Call<BaseBean<String>> sendVerificationCode(@FieldMap HashMap<String, String> map);

    /*
     * @Description: 通用接口-注册
     */
    @FormUrlEncoded
    @POST("user/public/register")
    Call<BaseBean<String>> register(@FieldMap HashMap<String, String> map);

    /*
     * @Description: 通用接口-注册协议
     */
    @GET("registAgreement")
    Call<BaseBean<AgreementBean>> getRegisterAgreement(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-获取充值渠道
     */
    @GET("user/recharge/channel")
    Call<BaseBean<List<ChannelBean>>> getRechargeChannels(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 道具-列表
     */
    @GET("prop/list")
    Call<BaseBean<List<CommodityBean>>> getCommodities(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-充值
     */
    @FormUrlEncoded
    @POST("user/recharge")
    Call<BaseBean<RechargeBean>> recharge(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-编辑收货地址
     */
    @FormUrlEncoded
    @POST("user/address/edit")
    Call<BaseBean<String>> editAddress(@Query("id") String id, @FieldMap HashMap<String, String> map);

    /**
     * @Description: 用户-下注历史
     */
    @GET("user/bet/history")
    Call<BaseBean<ArrayList<MyGuessBean>>> getBetHistory(@QueryMap HashMap<String, String> map);


    /**
     * @Description: 通用接口-图片上传
     */
    @Multipart
    @POST("user/upload")
    Call<BaseBean<UploadImgBean>> uploadImage(@Part List<MultipartBody.Part> partList);

    /**
     * @Description: 用户-绑定账号-微信
     */
    @FormUrlEncoded
    @POST("user/bingWechat")
    Call<BaseBean<String>> bindWechat(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 用户-解绑账号-微信
     */
    @FormUrlEncoded
    @POST("user/unbindWechat")
    Call<BaseBean<String>> unbindWechat(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 用户-绑定账号-账号信息
     */
    @GET("user/bingUserInfo")
    Call<BaseBean<BindAccountStatusBean>> getBindAccountStatus(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-个人中心-钻石记录
     */
    @GET("user/profile/diamond_log")
    Call<BaseBean<ArrayList<DiamondBean.JewelListBean>>> getDiamondLog(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-微信登录
     */
    @FormUrlEncoded
    @POST("user/wechatlogin")
    Call<BaseBean<LoginBean>> wechatLogin(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 用户-微信登录检查
     */
    @FormUrlEncoded
    @POST("user/checkwechatlogin")
    Call<BaseBean<LoginBean>> checkWechatLogin(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 用户-个人中心-道具记录
     */
    @GET("user/profile/prop_log")
    Call<BaseBean<ArrayList<DiamondBean.JewelListBean>>> getPropLog(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-删除收货地址
     */
    @FormUrlEncoded
    @POST("user/address/delete")
    Call<BaseBean<ArrayList<AddressListBean>>> deleteAddress(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 个人中心-保存收货地址
     */
    @FormUrlEncoded
    @POST("user/address/save")
    Call<BaseBean<String>> saveAddress(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-收货地址-区
     */
    @GET("user/address/county")
    Call<BaseBean<ArrayList<CityBean>>> getCounties(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-收货地址-市
     */
    @GET("user/address/city")
    Call<BaseBean<ArrayList<CityBean>>> getCities(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-收货地址-省
     */
    @GET("user/address/province")
    Call<BaseBean<ArrayList<CityBean>>> getProvinces(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 个人中心-收货地址-列表
     */
    @GET("user/address")
    Call<BaseBean<List<AddressListBean>>> getAddresses(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-重置密码
     */
    @FormUrlEncoded
    @POST("user/pwdreset")
    Call<BaseBean<String>> resetPassword(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 用户-更换手机号
     */
    @FormUrlEncoded
    @POST("user/changemobile")
    Call<BaseBean<String>> changeMobile(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 用户-退出登录
     */
    @FormUrlEncoded
    @POST("user/logout")
    Call<BaseBean<String>> logout(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 用户-个人信息
     */
    @GET("user/userInfo")
    Call<BaseBean<LoginBean.UserBean>> getUserInfo(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户-更新用户信息
     */
    @FormUrlEncoded
    @POST("user/userInfo")
    Call<BaseBean<LoginBean.UserBean>> updateUserInfo(@FieldMap HashMap<String, String> map);


    /**
     * @Description: 比赛-赛果
     */
    @GET("match/result")
    Call<BaseBean<ArrayList<MatchRaceBean>>> getMatchResults(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 赛程
     */
    @GET("match/schedule")
    Call<BaseBean<ArrayList<MatchRaceBean>>> getMatchSchedule(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 提交意见
     */
    @FormUrlEncoded
    @POST("user/advice")
    Call<BaseBean<String>> submitAdvice(@FieldMap HashMap<String, String> map);

    /**
     * @Description: 帮助
     */
    @GET("help")
    Call<BaseBean<AgreementBean>> getHelp(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 搜索
     */
    @GET("portal/search")
    Call<BaseBean<ArrayList<SearchResultBean>>> search(@QueryMap HashMap<String, String> map);

    /**
     * @Description: 用户登录
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<BaseBean<LoginBean>> login(@FieldMap HashMap<String, String> map);

    @GET("portal/lists/getCategoryPostLists")
    Call<BaseBean<MatchNewsBean>> getCategoryPosts(@QueryMap HashMap<String,String> hashMap);
}
