/*
 * Declares the app's calls to its back end as a Retrofit interface; a Retrofit instance builds the
 * implementation, and each method turns its arguments into one HTTP request. Paths are relative,
 * so they resolve against the base URL that instance is built with. Each call returns an RxJava 1
 * Observable, and the caller subscribes to it to get the parsed reply, which is usually wrapped in
 * DataInfo. Annotations decide whether an argument becomes a form field, query parameter, header
 * or multipart part, and they also give its name on the wire, so renaming a Java parameter changes
 * nothing sent. Several methods share one path and differ only in which fields they send or in how
 * the reply is parsed.
 */
package com.selnolix.safe.kangjia.http.api;

import com.selnolix.safe.alipay.AliPayInfo;
import com.selnolix.safe.kangjia.bean.AboutUrlBean;
import com.selnolix.safe.kangjia.bean.BindGatewaySearchBean;
import com.selnolix.safe.kangjia.bean.CheckGatewayStatusBean;
import com.selnolix.safe.kangjia.bean.CheckVersionBean;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DataOffset;
import com.selnolix.safe.kangjia.bean.DeviceHistoryInfo;
import com.selnolix.safe.kangjia.bean.DeviceShareUserBean;
import com.selnolix.safe.kangjia.bean.FeedbackListBean;
import com.selnolix.safe.kangjia.bean.FlowCardRecordBean;
import com.selnolix.safe.kangjia.bean.GatewayDetailBean;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.bean.InstallRecordBean;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginBean;
import com.selnolix.safe.kangjia.bean.MachineTypeListBean;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.bean.MobileDataOrderListBean;
import com.selnolix.safe.kangjia.bean.MobileDataPackageList;
import com.selnolix.safe.kangjia.bean.PMDeviceInfoBean;
import com.selnolix.safe.kangjia.bean.PMHistoryBean;
import com.selnolix.safe.kangjia.bean.ProblemListBean;
import com.selnolix.safe.kangjia.bean.RegisterBean;
import com.selnolix.safe.kangjia.bean.SecurityDevInfoBean;
import com.selnolix.safe.kangjia.bean.ServerDeviceInfo;
import com.selnolix.safe.kangjia.bean.ServiceBean;
import com.selnolix.safe.kangjia.bean.SetAlarmStatusBean;
import com.selnolix.safe.kangjia.bean.ShareDevListBean;
import com.selnolix.safe.kangjia.bean.ShareListInfo;
import com.selnolix.safe.kangjia.bean.ShareMachineListBean;
import com.selnolix.safe.kangjia.bean.ShareUserBean;
import com.selnolix.safe.kangjia.bean.UnReadMsgBean;
import com.selnolix.safe.kangjia.bean.User;
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.selnolix.safe.kangjia.bean.VersionListBean;
import com.selnolix.safe.kangjia.bean.WxPayInfo;
import com.selnolix.safe.kangjia.device.bean.CameraInfoBean;
import com.selnolix.safe.kangjia.device.bean.DeviceIdInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.bean.GatewayInfoBean;
import com.selnolix.safe.kangjia.device.bean.RemoteControlListBean;
import com.selnolix.safe.kangjia.device.bean.UploadPicBean;
import com.selnolix.safe.kangjia.intelligent.bean.IntelligentInfo;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit builds implementations only for interfaces, and every method here must carry exactly
 * one HTTP method annotation. An Observable return type only works when an RxJava 1 call adapter
 * is registered on the Retrofit builder; without one, invoking the method throws instead of
 * returning.
 */
public interface SelnolixApiService {

    /**
     * If this is used as the base URL, the trailing slash is required by Retrofit, and relative
     * paths such as user/login are appended after it. A path beginning with a slash would instead
     * replace any path part of the base.
     */
    String HOST = "https://api.appservice.example/";

    @FormUrlEncoded
    @POST("user/register")
    Observable<RegisterBean> register(@Field("mobile") String mobile, @Field("password") String password, @Field("verify") String verify);

    /**
     * There are no arguments, so the request carries no parameters of its own. The converter on
     * the Retrofit instance parses the reply into DataInfo wrapping a ListInfo of MachineInfo.
     */
    @GET("device/door_type_list")
    Observable<DataInfo<ListInfo<MachineInfo>>> getDoorTypeList();

    @FormUrlEncoded
    @POST("user/update_password")
    Observable<DataInfo> updatePassword(@Field("mobile") String mobile, @Field("password") String password, @Field("verify") String verify);

    @FormUrlEncoded
    @POST("user/retake_password")
    Observable<RegisterBean> retakePassword(@Field("mobile") String mobile, @Field("password") String password, @Field("verify") String verify);

    /**
     * loginWithPassword, loginWithThird and login all post to user/login. loginWithPassword sends
     * type, mobile and password, while loginWithThird sends only type and openid.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginBean> loginWithPassword(@Field("type") String type, @Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginBean> loginWithThird(@Field("type") String type, @Field("openid") String openid);

    /**
     * Here type is an int and is sent as decimal text, so login(2, ...) puts type=2 in the body.
     * Any of the five strings passed as null is omitted, so this one method can send any subset of
     * them.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<DataInfo<User>> login(@Field("type") int type, @Field("mobile") String mobile, @Field("password") String password,
                                      @Field("authorization_code") String authorization_code, @Field("openid") String openid, @Field("token") String token);


    /**
     * The string passed as feedbackListBean is sent as the x-access-token request header; a null
     * value leaves that header out.
     */
    @GET("user/me")
    Observable<DataInfo<UserInfoBean>> getUserInfo(@Header("x-access-token") String feedbackListBean);

    @FormUrlEncoded
    @POST("user/update_mobile")
    Observable<DataInfo> updateMobile(@Header("x-access-token") String feedbackListBean, @Field("mobile") String mobile, @Field("password") String password, @Field("verify") String verify);

    /**
     * This method and the next three all post to user/update_info, and each sends only its own
     * fields. updateAlarm sends the two ints as decimal text and has no token header parameter.
     */
    @FormUrlEncoded
    @POST("user/update_info")
    Observable<DataInfo> updateAlarm(@Field("is_sms_alarm") int isSmsAlarm, @Field("is_phone_alarm") int isPhoneAlarm);

    @FormUrlEncoded
    @POST("user/update_info")
    Observable<DataInfo> updateNeekname(@Header("x-access-token") String feedbackListBean, @Field("nickname") String isPhoneAlarm);

    @FormUrlEncoded
    @POST("user/update_info")
    Observable<DataInfo> updateAddress(@Header("x-access-token") String feedbackListBean, @Field("address") String isPhoneAlarm);

    @Multipart
    @POST("user/update_info")
    Observable<DataInfo> updatePhoto(@Header("x-access-token") String feedbackListBean, @Part MultipartBody.Part file);


    /**
     * The is_voice value arrives in a parameter named code; it and zone_code are sent as the
     * strings given.
     */
    @FormUrlEncoded
    @POST("user/send_verify_code")
    Observable<DataInfo> sendVerCode(@Field("mobile") String mobile, @Field("is_voice") String code, @Field("zone_code") String zone_code);


    /**
     * Query parameters are appended in parameter order and URL-encoded. For example,
     * checkVersion(1, "2.0") requests version/check?os=1&version_num=2.0.
     */
    @GET("version/check")
    Observable<DataInfo<CheckVersionBean>> checkVersion(@Query("os") int os, @Query("version_num") String version);


    @GET("device_gateway/list")
    Observable<DataInfo<ListInfo<GatewayInfo>>> getGatewayList(@Query("offset") int offset, @Query("size") int size);


    @GET("device/trace_list")
    Observable<DataInfo<ListInfo<DeviceHistoryInfo>>> getDeviceTraceList(@Query("device_id") String deviceId, @Query("offset") int offset, @Query("size") int size);

    /**
     * Three overloads of getDeviceList hit device/list, and Java chooses between them by argument
     * count. The two-int form sends only offset and size.
     */
    @GET("device/list")
    Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceList(@Query("offset") int offset, @Query("size") int size);


    @GET("device/list")
    Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceList(@Query("offset") int offset, @Query("size") int size, @Query("has_share") int has_share);

    /**
     * The four ints are sent positionally as offset, type_id, size, has_share, so getDeviceList(0,
     * 3, 20, 1) requests device/list?offset=0&type_id=3&size=20&has_share=1. Swapping the middle
     * two arguments would silently swap type_id and size.
     */
    @GET("device/list")
    Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceList(@Query("offset") int offset, @Query("type_id") int type_id, @Query("size") int size, @Query("has_share") int has_share);

    @GET("device/type_list")
    Observable<DataInfo<List<MachineTypeListBean>>> getDeviceTypeList();

    @FormUrlEncoded
    @POST("device_gateway/add")
    Observable<DataInfo> addGateway(@Field("name") String name, @Field("code") String code, @Field("password") String password, @Field("address") String address);

    /**
     * Paths with the index.php/ prefix and paths without it are different URLs under the base.
     * Here device_gateway/update is reached through the prefixed form, while addGateway above uses
     * the plain device_gateway/add.
     */
    @FormUrlEncoded
    @POST("index.php/device_gateway/update")
    Observable<DataInfo> editGateway(@Field("gateway_id") String id, @Field("name") String name);

    /**
     * All seven fields are strings, and any passed as null is left out of the body.
     */
    @FormUrlEncoded
    @POST("device/add")
    Observable<DataInfo<DeviceIdInfo>> addDevice(@Field("device_name") String device_name, @Field("type_id") String type_id, @Field("gateway_id") String gateway_id,
                                                  @Field("server_device_id") String server_device_id, @Field("device_id") String device_id,
                                                  @Field("conn_user") String conn_user, @Field("conn_pwd") String conn_pwd);


    /**
     * Both editDevice and editDeviceName post to device/update. editDevice sends device_name and
     * name as two separate fields, plus door_type_id.
     */
    @FormUrlEncoded
    @POST("device/update")
    Observable<DataInfo> editDevice(@Field("device_name") String device_name, @Field("device_id") String device_id, @Field("name") String name, @Field("door_type_id") String door_type_id);

    @FormUrlEncoded
    @POST("device_gateway/del")
    Observable<DataInfo> delGatway(@Field("gateway_id") String id);

    @FormUrlEncoded
    @POST("device/del")
    Observable<DataInfo> delDevice(@Field("device_id") String id);

    @FormUrlEncoded
    @POST("device/update")
    Observable<DataInfo> editDeviceName(@Field("device_id") String id, @Field("device_name") String name);

    /**
     * Here the token is sent as an x-access-token query parameter rather than as a header, so it
     * becomes part of the request URL. notificationList, getProblemList and shareList do the same.
     */
    @GET("install_record/list")
    Observable<DataInfo<ListInfo<InstallRecordBean>>> getInstallRecord(@Query("x-access-token") String feedbackListBean, @Query("offset") int offset, @Query("size") int size);

    /**
     * The token goes in the form body as an x-access-token field, next to the record fields.
     */
    @FormUrlEncoded
    @POST("install_record/add")
    Observable<DataInfo> addInstall(@Field("x-access-token") String feedbackListBean, @Field("name") String name, @Field("mobile") String mobile, @Field("address") String address, @Field("description") String description);

    /**
     * This call and getFeedbackList send the token as a header and page with int offset and size
     * query parameters.
     */
    @GET("mobile_data/card_list")
    Observable<DataInfo<ListInfo<MobileDataOrderListBean>>> getOrderList(@Header("x-access-token") String feedbackListBean, @Query("offset") int offset, @Query("size") int size);

    @GET("feedback/list")
    Observable<DataInfo<ListInfo<FeedbackListBean>>> getFeedbackList(@Header("x-access-token") String feedbackListBean, @Query("offset") int offset, @Query("size") int size);

    @GET("mobile_data/pay_log_list")
    Observable<DataInfo<ListInfo<FlowCardRecordBean>>> getFlowCardRecord(@Query("gateway_id") String gateway_id, @Query("offset") int offset, @Query("size") int size);

    @GET("about/urls")
    Observable<DataInfo<AboutUrlBean>> getAboutUrl();

    @GET("intelligence_scene/list")
    Observable<DataInfo<ListInfo<IntelligentInfo>>> getIntelligentceList(@Query("offset") int offset, @Query("size") int size);

    @GET("customer_service/list")
    Observable<DataInfo<ListInfo<ServiceBean>>> getService(@Query("offset") int offset, @Query("size") int size);

    /**
     * addIntelligence_scene and putIntelligence_scene both post to intelligence_scene/put. Only
     * put sends intelligence_scene_id; task is sent as whatever string the caller has already
     * built.
     */
    @FormUrlEncoded
    @POST("intelligence_scene/put")
    Observable<DataInfo> addIntelligence_scene(@Field("name") String name, @Field("task") String task);

    @FormUrlEncoded
    @POST("intelligence_scene/put")
    Observable<DataInfo> putIntelligence_scene(@Field("intelligence_scene_id") String id, @Field("name") String name, @Field("task") String task);

    @FormUrlEncoded
    @POST("intelligence_scene/run")
    Observable<DataInfo> runIntelligence(@Field("intelligence_scene_id") String id);

    @FormUrlEncoded
    @POST("intelligence_scene/del")
    Observable<DataInfo> delIntelligence(@Field("intelligence_scene_id") String intelligenceId);

    /**
     * Every parameter is a String, so paging values must be formatted by the caller, and a null
     * one is dropped from the query.
     */
    @GET("notification/list")
    Observable<DataInfo<ListInfo<MessageBean>>> notificationList(@Query("x-access-token") String feedbackListBean, @Query("offset") String offset, @Query("size") String size, @Query("type") String type);

    @FormUrlEncoded
    @POST("device_gateway/get_banding_device")
    Observable<DataInfo<ServerDeviceInfo>> checkBandingStatus(@Field("gateway_id") String id);

    /**
     * Two overloads of goBandingMode: this one sends only gateway_id, and the next one also sends
     * device_id.
     */
    @FormUrlEncoded
    @POST("device_gateway/go_banding_mode")
    Observable<DataInfo> goBandingMode(@Field("gateway_id") String gateway_id);

    @FormUrlEncoded
    @POST("device_gateway/go_banding_mode")
    Observable<DataInfo> goBandingMode(@Field("gateway_id") String gateway_id, @Field("device_id") String device_id);

    /**
     * getAliPayId and getWxPayId post the same three fields to mobile_data/pay. They differ only
     * in the declared reply type, so the converter reads the body as AliPayInfo or WxPayInfo. The
     * caller must pick the method whose reply type fits the pay_type it sends.
     */
    @FormUrlEncoded
    @POST("mobile_data/pay")
    Observable<DataInfo<AliPayInfo>> getAliPayId(@Field("package_id") String package_id, @Field("card_id") String card_id, @Field("pay_type") int pay_type);

    @FormUrlEncoded
    @POST("mobile_data/pay")
    Observable<DataInfo<WxPayInfo>> getWxPayId(@Field("package_id") String package_id, @Field("card_id") String card_id, @Field("pay_type") int pay_type);

    /**
     * Sends only the trade number as out_trade_no, and the reply is read as a bare DataInfo.
     */
    @FormUrlEncoded
    @POST("mobile_data/pay_check")
    Observable<DataInfo> payCheck(@Field("out_trade_no") String out_trade_no);

    @GET("mobile_data/package_list")
    Observable<DataInfo<ListInfo<MobileDataPackageList>>> getPackageList();

    @GET("problem/list")
    Observable<DataInfo<ListInfo<ProblemListBean>>> getProblemList(@Query("x-access-token") String feedbackListBean, @Query("offset") int offset, @Query("size") int size);

    /**
     * The content string becomes a part named content, and the registered converter turns it into
     * a request body. Each element of the list is added as its own part carrying its own name, so
     * an empty list sends content alone.
     */
    @Multipart
    @POST("feedback/add")
    Observable<DataInfo> addFeedback(@Header("x-access-token") String feedbackListBean, @Part("content") String content, @Part List<MultipartBody.Part> path);


    @FormUrlEncoded
    @POST("user/bind_mobile")
    Observable<RegisterBean> bindPhone(@Field("openid") String openid, @Field("type") String type, @Field("mobile") String mobile, @Field("password") String password, @Field("verify") String verify);


    /**
     * Two overloads of getVersionList: this one also sends the token header, and the next one
     * sends only offset and size.
     */
    @GET("version/list")
    Observable<DataInfo<ListInfo<VersionListBean>>> getVersionList(@Query("offset") int offset, @Query("size") int size, @Header("x-access-token") String feedbackListBean);

    @GET("version/list")
    Observable<DataInfo<ListInfo<VersionListBean>>> getVersionList(@Query("offset") int offset, @Query("size") int size);


    /**
     * The unread count, message list, detail and mark-read calls all use index.php/user paths.
     * getMessageUnRead and setMessageRead take no arguments.
     */
    @GET("index.php/user/unread")
    Observable<DataInfo<UnReadMsgBean>> getMessageUnRead();


    /**
     * page and limit are strings and travel as form fields, not as query parameters.
     */
    @FormUrlEncoded
    @POST("index.php/user/message_list")
    Observable<DataInfo<List<MessageBean>>> getMessageList(@Field("page") String page, @Field("limit") String limit);

    @FormUrlEncoded
    @POST("index.php/user/message_detail")
    Observable<DataInfo<MessageBean>> getMessageDetail(@Field("id") String limit);

    @GET("index.php/user/read")
    Observable<DataInfo> setMessageRead();

    /**
     * Same about/urls resource as getAboutUrl, but requested through the index.php/ prefix.
     */
    @GET("index.php/about/urls")
    Observable<DataInfo<AboutUrlBean>> privacy_treaty();


    @FormUrlEncoded
    @POST("device_gateway/query_gateway_status")
    Observable<DataInfo<CheckGatewayStatusBean>> queryGatewayStatus(@Field("gateway_id") String gateway_id);

    @FormUrlEncoded
    @POST("device_gateway/reboot")
    Observable<DataInfo> reboot(@Field("gateway_id") String gateway_id);//重启网关

    /**
     * Sends only code and password to the prefixed gateway add path, whereas addGateway also sends
     * name and address to the unprefixed one.
     */
    @FormUrlEncoded
    @POST("index.php/device_gateway/add")
    Observable<DataInfo> bindGateway(@Field("code") String code, @Field("password") String password);

    /**
     * The argument named phone is sent as the code field.
     */
    @FormUrlEncoded
    @POST("index.php/device_gateway/search")
    Observable<DataInfo<BindGatewaySearchBean>> searchGateway(@Field("code") String phone);

    @FormUrlEncoded
    @POST("index.php/device_gateway/replace")
    Observable<DataInfo> replaceGateway(@Field("gateway_id") String gateway_id, @Field("code") String code, @Field("password") String password, @Field("verify") String verify);

    @FormUrlEncoded
    @POST("index.php/device_gateway/del")
    Observable<DataInfo> unbindGateway(@Field("gateway_id") String id);


    /**
     * Both renameRemoteControl and setDeviceControlName send device_id, control_id and name to
     * device_control/update, one without and one with the index.php/ prefix. Their parameter
     * orders differ, so callers must match each signature.
     */
    @FormUrlEncoded
    @POST("device_control/update")
    Observable<DataInfo> renameRemoteControl(@Field("device_id") String deviceId, @Field("control_id") String controlId, @Field("name") String name);

    @FormUrlEncoded
    @POST("device/set_alarm")
    Observable<DataInfo> set_alarm(@Field("device_id") String deviceId, @Field("alarm") int alarm);

    @FormUrlEncoded
    @POST("device/config_alarm")
    Observable<DataInfo> config_alarm(@Field("device_id") String deviceId, @Field("is_alarm") int isAlarm);

    /**
     * get_alarm takes no arguments, so the request holds no device id.
     */
    @GET("device/get_alarm")
    Observable<DataInfo<SetAlarmStatusBean>> get_alarm();



    /**
     * All four values go in the query string; offset and size are ints, and the ids are strings.
     */
    @GET("index.php/device/get_device_share_users")
    Observable<DataInfo<ShareListInfo<DeviceShareUserBean>>> get_device_share_users(@Query("device_id") String deviceId, @Query("user_id") String user_id, @Query("offset") int offset, @Query("size") int size);


    /**
     * size comes before offset in the parameter list, so the caller passes the page size second.
     * Both are strings.
     */
    @GET("device_control/list")
    Observable<DataInfo<RemoteControlListBean>> getRemoteControlList(@Query("device_id") String deviceId, @Query("size") String size, @Query("offset") String offset);


    @FormUrlEncoded
    @POST("index.php/device_control/update")
    Observable<DataInfo> setDeviceControlName(@Field("control_id") String device_control_id, @Field("device_id") String device_id, @Field("name") String name);


    /**
     * The deleting call posts device_id, type and control_id as fields.
     * checkDelRemoteControlResult further down sends the same three values as GET query
     * parameters.
     */
    @FormUrlEncoded
    @POST("device_control/del")
    Observable<DataInfo> delRemoteControl(@Field("device_id") String device_id, @Field("type") String type, @Field("control_id") String control_id);


    /**
     * The camera field names placeName, placeNum and imagePath are sent exactly as written,
     * including their case.
     */
    @FormUrlEncoded
    @POST("index.php/camera/add_update")
    Observable<DataInfo> camera_add_update(@Field("device_id") String device_id, @Field("placeName") String placeName, @Field("placeNum") String placeNum, @Field("imagePath") String imagePath);


    @FormUrlEncoded
    @POST("index.php/camera/detail")
    Observable<DataInfo<CameraInfoBean>> camera_detail(@Field("device_id") String device_id);


    @FormUrlEncoded
    @POST("index.php/device/camera_update_password")
    Observable<DataInfo> camera_update_password(@Field("device_id") String device_id, @Field("conn_pwd") String conn_pwd);


    /**
     * shareDevice sends only device_id and user_id to device/share. share sends two more fields to
     * the index.php/ form of that path.
     */
    @FormUrlEncoded
    @POST("device/share")
    Observable<DataInfo> shareDevice(@Field("device_id") String device_id, @Field("user_id") String user_id);


    @FormUrlEncoded
    @POST("index.php/device/share")
    Observable<DataInfo> share(@Field("device_id") String deviceId, @Field("user_id") String userId, @Field("is_push") String isPush, @Field("record_user_id") String record_user_id);

    @FormUrlEncoded
    @POST("device/unshare")
    Observable<DataInfo> cacelShare(@Field("share_id") String cameraId);

    /**
     * The reply is parsed straight into ShareUserBean, not wrapped in DataInfo;
     * getSharemachineList below does the same with ShareMachineListBean.
     */
    @GET("device/share_users_list")
    Observable<ShareUserBean> shareList(@Query("x-access-token") String feedbackListBean, @Query("offset") int offset, @Query("size") int size, @Query("type") int type);

    @GET("device/share_list")
    Observable<ShareMachineListBean> getSharemachineList(@Query("type") int type, @Query("user_id") int user_id, @Query("offset") int offset, @Query("size") int size);

    /**
     * Paging for share_list is offset then size, after type.
     */
    @GET("index.php/device/share_list")
    Observable<DataInfo<ListInfo<ShareDevListBean>>> share_list(@Query("type") int type, @Query("offset") int offset, @Query("size") int size);

    @FormUrlEncoded
    @POST("index.php/device/security_detail")
    Observable<DataInfo<SecurityDevInfoBean>> security_detail(@Field("device_id") String device_id);


    @FormUrlEncoded
    @POST("index.php/device_gateway/stop_voice")
    Observable<DataInfo> stop_voice(@Field("gateway_id") String gateway_id);//停止语音识别


    @FormUrlEncoded
    @POST("index.php/device_gateway/set_wifi")
    Observable<DataInfo> set_wifi(@Field("gateway_id") String gateway_id, @Field("wifi_name") String wifi_name, @Field("wifi_password") String wifi_password);//设置网关wifi状态


    @FormUrlEncoded
    @POST("index.php/device_gateway/set_work")
    Observable<DataInfo> set_work(@Field("gateway_id") String gateway_id, @Field("type") String type);


    @FormUrlEncoded
    @POST("index.php/device_gateway/sync_service_expire")
    Observable<DataInfo> syncServiceExpire(@Field("gateway_id") String gateway_id, @Field("device_id") String device_id);//同步网关搭载设备业务到期时间


    @FormUrlEncoded
    @POST("index.php/device_gateway/detail")
    Observable<DataInfo<GatewayDetailBean>> detailGateway(@Field("gateway_id") String id);


    /**
     * Only offset is sent, as a string, with no size parameter.
     */
    @GET("index.php/device_gateway/list")
    Observable<DataInfo<ListInfo<GatewayInfoBean>>> gatewayList(@Query("offset") String offset);


    /**
     * The annotations set the wire names. The first argument, declared as offset, is sent as
     * device_id, and the second, declared as device_id, is sent as type; deviceClose follows the
     * same pattern.
     */
    @FormUrlEncoded
    @POST("device/open")
    Observable<DataInfo> deviceOpen(@Field("device_id") String offset, @Field("type") String device_id);


    /**
     * Posts to the same device/detail path as PMDeviceDetail, but this method reads the reply as a
     * bare DataInfo with no typed payload.
     */
    @FormUrlEncoded
    @POST("device/detail")
    Observable<DataInfo> deviceDetail(@Field("device_id") String offset);


    @FormUrlEncoded
    @POST("device/close")
    Observable<DataInfo> deviceClose(@Field("device_id") String offset, @Field("type") String device_id);


    /**
     * Two overloads of updateStatus hit device/auth_update. This one sends verify and password as
     * strings, and the other sends only is_auth as an int.
     */
    @FormUrlEncoded
    @POST("device/auth_update")
    Observable<DataInfo> updateStatus(@Field("verify") String verify, @Field("password") String password);


    @FormUrlEncoded
    @POST("device/auth_update")
    Observable<DataInfo> updateStatus(@Field("is_auth") int auth);


    @FormUrlEncoded
    @POST("device/auth_add")
    Observable<DataInfo> authAdd(@Field("password") String password);

    /**
     * A GET to device_control/result with the three values delRemoteControl posts, carried as
     * query parameters.
     */
    @GET("device_control/result")
    Observable<DataInfo> checkDelRemoteControlResult(@Query("device_id") String deviceId, @Query("type") String type, @Query("control_id") String control_id);


    @FormUrlEncoded
    @POST("device/auth_check")
    Observable<DataInfo> authCheck(@Field("password") String password);


    @FormUrlEncoded
    @POST("index.php/device_control/del_all")
    Observable<DataInfo> delAllDeviceControl(@Field("device_id") String device_id, @Field("type") String type);


    /**
     * check_status and clockDetail both read the reply as DataInfo of DeviceInfo, but they post to
     * different paths.
     */
    @FormUrlEncoded
    @POST("device/check_status")
    Observable<DataInfo<DeviceInfo>> check_status(@Field("device_id") String device_id);


    @FormUrlEncoded
    @POST("device/device_detail")
    Observable<DataInfo<DeviceInfo>> clockDetail(@Field("device_id") String device_id);



    @FormUrlEncoded
    @POST("device/search")
    Observable<DataInfo> searchPMDevice(@Field("device_id") String device_id);


    @FormUrlEncoded
    @POST("device/detail")
    Observable<DataInfo<PMDeviceInfoBean>> PMDeviceDetail(@Field("device_id") String device_id);


    /**
     * set_time sends device_id and time; the matching set_time_result call below sends device_id
     * alone.
     */
    @FormUrlEncoded
    @POST("device/set_time")
    Observable<DataInfo> setPMDeviceReportTime(@Field("device_id") String device_id, @Field("time") String time);


    @FormUrlEncoded
    @POST("device/set_time_result")
    Observable<DataInfo> setPMDeviceReportTimeResult(@Field("device_id") String device_id);


    /**
     * The six threshold values are strings sent under the field names given, case included. Any
     * passed as null is left out of the body.
     */
    @FormUrlEncoded
    @POST("device/set_alarm_value")
    Observable<DataInfo> setPMDeviceAlarmValue(@Field("device_id") String device_id, @Field("PM25") String PM25 ,@Field("PM10") String PM10, @Field("TVOC") String TVOC, @Field("CO2") String CO2, @Field("jiaquan") String jiaquan, @Field("yichun") String yichun);


    @FormUrlEncoded
    @POST("device/set_alarm_value_result")
    Observable<DataInfo> setPMDeviceAlarmValueResult(@Field("device_id") String device_id);


    /**
     * The reply is read as DataInfo of DataOffset rather than ListInfo, and offset is sent as a
     * form string.
     */
    @FormUrlEncoded
    @POST("device/history")
    Observable<DataInfo<DataOffset<PMHistoryBean>>> PMDeviceHistory(@Field("device_id") String device_id, @Field("type") String type, @Field("offset") String offset);


    /**
     * description is sent as a part named pic, and the file part carries its own name, so both
     * have to be prepared before the call.
     */
    @Multipart
    @POST("index.php/index/upload")
    Observable<DataInfo<UploadPicBean>> upload(@Part ("pic") RequestBody description, @Part MultipartBody.Part file);


    /**
     * The token is a form field here. offset and size are sent as decimal text, and keyword as the
     * given string.
     */
    @FormUrlEncoded
    @POST("user/search")
    Observable<DataInfo<ListInfo<UserSearchBean>>> userSearch(@Field("x-access-token") String token, @Field("offset") int offset, @Field("size") int size, @Field("keyword") String keyword);


    /**
     * Sends head_pic as one form field; no token parameter is declared.
     */
    @FormUrlEncoded
    @POST("index.php/user/update_head")
    Observable<DataInfo> update_head(@Field("head_pic") String head_pic);




}
