/*
 * Builds one Retrofit client per process, backed by OkHttp with a 50 MB disk cache and a single
 * interceptor. It exposes backend calls as Observable-returning methods that forward straight to
 * the SelnolixApiService proxy. getInstance must run first: it creates the OkHttp client, the
 * Retrofit instance and the service proxy, which all the public methods read from static fields.
 * Every request sent through the proxy passes the interceptor. The interceptor attaches the stored
 * access token, forces cache reads when offline, rewrites the response cache headers and inspects
 * the JSON body. A code of -100 in that body logs the user out and fails the call.
 */
package com.selnolix.safe.kangjia.http;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.PushManager;
import com.selnolix.safe.alipay.AliPayInfo;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.base.BaseApplication;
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
import com.selnolix.safe.kangjia.bean.LoginUserBean;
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
import com.selnolix.safe.kangjia.event.LoginAgainEvent;
import com.selnolix.safe.kangjia.event.NoNetworkEvent;
import com.selnolix.safe.kangjia.http.api.SelnolixApiService;
import com.selnolix.safe.kangjia.intelligent.bean.IntelligentInfo;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.kangjia.login.LoginActivity;
import com.selnolix.safe.kangjia.user.bean.UserInfoBean;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.EncryptUtils;
import com.selnolix.safe.utils.NetWorkUtil;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/**
 * 描述  Retrofit生成实例辅助类
 */
public class RetrofitHelper {
    /**
     * 网络缓存文件存储路径
     */
    public static final String PATH_DATA = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "data";
    /**
     * PATH_DATA is computed when the class loads, from BaseApplication.getInstance(), so the
     * application object must exist before anything touches this class. The OkHttp Cache in
     * createOkHttpClient is created on this directory.
     */
    public static final String PATH_CACHE = PATH_DATA + "/NetCache";
    /**
     * Volatile so that the unlocked first check in getInstance sees either null or a fully built
     * helper. Because the helper is assigned after mRetrofit and mApiService, a thread that sees
     * it non-null also sees both of those set.
     */
    private static volatile RetrofitHelper mRetrofitHelper = null;

    /**
     * Read only in getInstance, to create the service proxy; the forwarding methods do not touch
     * it.
     */
    private static Retrofit mRetrofit;
    /**
     * Set just before the helper itself is created, so any helper returned by getInstance already
     * has a usable proxy. Retrofit turns each interface call into an HTTP request against the base
     * URL.
     */
    private static SelnolixApiService mApiService;

    private RetrofitHelper() {
    }

    /**
     * The first call builds the helper, the OkHttp client and the SelnolixApiService proxy under the
     * class lock. Later calls return the same helper without locking.
     */
    public static RetrofitHelper getInstance() {
        // The first check runs without the lock, which keeps the common path cheap once the helper
        // exists.
        if (mRetrofitHelper == null) {
            /* 保证线程安全*/
            synchronized (RetrofitHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two clients and two caches on the same directory.
                if (mRetrofitHelper == null) {
                    // The base URL comes from the api.base.url system property when it is set,
                    // else from the literal default. Retrofit requires the URL to end with a
                    // slash, as the default does.
                    mRetrofit = createRetrofit(new Retrofit.Builder(), createOkHttpClient(new OkHttpClient.Builder()), System.getProperty("api.base.url", "https://api.example/"));
                    mApiService = mRetrofit.create(SelnolixApiService.class);
                    // Assigned last on purpose; see mRetrofitHelper for why the order matters.
                    mRetrofitHelper = new RetrofitHelper();
                }
            }
        }
        return mRetrofitHelper;
    }

    /**
     * 生成OkHttpClient对象
     *
     * @return OkHttpClient对象
     */
    private static OkHttpClient createOkHttpClient(OkHttpClient.Builder builder) {
        /* 创建拦截器处理请求头句设置缓存方式*/
        File cacheFile = new File(PATH_CACHE);
        // 1024 * 1024 * 50 = 52,428,800 bytes is the most OkHttp keeps under PATH_CACHE before it
        // evicts older entries.
        builder.cache(new Cache(cacheFile, 1024 * 1024 * 50)); //50Mb
        // Registered with addInterceptor, so it runs once per call around OkHttp's own cache and
        // network handling. It can change the outgoing request and replace the response handed
        // back.
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // With no network, FORCE_CACHE makes OkHttp answer from the disk cache only. When
                // nothing suitable is cached, OkHttp returns a 504 response instead of going to
                // the network.
                if (!NetWorkUtil.isNetworkConnected()) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .header("x-access-token", LoginUserBean.getInstance().getAccess_token())
                            .build();
                    // The event is posted before the request continues, so subscribers hear about
                    // the offline state even when the cached answer succeeds.
                    RxBus.getDefault().post(new NoNetworkEvent());
                } else if (!TextUtils.isEmpty(LoginUserBean.getInstance().getAccess_token())) {
                    // header() replaces any existing x-access-token value rather than adding a
                    // second one. When online with no stored token, the request goes out
                    // unchanged.
                    Request.Builder requestBuilder = request.newBuilder()
                            .header("x-access-token", LoginUserBean.getInstance().getAccess_token());
                    request = requestBuilder.build();
                }

                // This runs the rest of the OkHttp chain, including its cache. An IOException from
                // the network propagates out of intercept to the caller, and the body check below
                // is then skipped.
                Response response = chain.proceed(request);

                // Connectivity is checked again here instead of reusing the first result. A
                // connection that drops or returns during the call therefore picks the branch for
                // the state after the response.
                if (NetWorkUtil.isNetworkConnected()) {
                    int maxAge = 0;
                    // 有网络时 设置缓存超时时间0个小时
                    response = response.newBuilder()
                            .header("Cache-Control", "public, max-age=" + maxAge)
                            .removeHeader("Pragma")
                            .build();
                } else {
                    // 无网络时，设置超时为4周
                    int maxStale = 60 * 60 * 24 * 28;
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds. Combined with only-if-cached, this
                    // lets a cached entry be used up to 28 days past its expiry.
                    response = response.newBuilder()
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma")
                            .build();
                }
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                // The whole body is therefore held in memory before Retrofit's converter sees it,
                // however large it is.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                // Reading from a clone leaves the original bytes in the buffer, so Gson later
                // parses the same body. Decoding uses the platform default charset, not any
                // charset named in Content-Type.
                String s = source.buffer().clone().readString(Charset.defaultCharset());
                JSONObject jsonObject = null;
                try {
                    // Bodies that are not a JSON object, such as an array, an HTML page or an
                    // empty body, throw JSONException, which is only printed. jsonObject then
                    // stays null and the response is returned untouched.
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optInt yields 0 when "code" is missing or not numeric, so a body like {"code":0}
                // passes through. {"code":-100} triggers the logout, and so does the string
                // "-100", because optInt coerces numeric strings.
                if (null != jsonObject && jsonObject.optInt("code") == -100) {
                    // Posted whether or not any activity is in the foreground.
                    RxBus.getDefault().post(new LoginAgainEvent());
                    // The logout steps below run only when a foreground activity exists. In the
                    // background, stored credentials are left alone, and only the event and the
                    // exception report the expired session.
                    if (BaseActivity.getForegroundActivity() != null) {
                        if (!TextUtils.isEmpty(UserBean.getInstance().getMobile())) {
                            // The alias is the lowercase MD5 hex of the stored mobile. It is read
                            // from UserBean, so this step must stay ahead of UserBean.reset()
                            // below.
                            PushManager.getInstance().unBindAlias(UIUtils.getContext(), EncryptUtils.encryptMD5ToString(UserBean.getInstance().getMobile()).toLowerCase(), true);
                        }
                        PushManager.getInstance().stopService(UIUtils.getContext());
                        // Each bean is reset and then saved in that order; swapping the two would
                        // store the old values.
                        LoginUserBean.getInstance().reset();
                        LoginUserBean.getInstance().save();
                        UserBean.getInstance().reset();
                        UserBean.getInstance().reset_cateye();
                        UserBean.getInstance().save();
                        // The foreground activity serves as the context for launching
                        // LoginActivity. This happens before the loop below finishes the tracked
                        // activities.
                        BaseActivity.getForegroundActivity().startActivity(new Intent(BaseActivity.getForegroundActivity(), LoginActivity.class));
                        // Finishes each tracked activity that is non-null and not already
                        // finishing. An entry that is null or already finishing is skipped.
                        for (int i = 0; i < BaseActivity.mActivities.size(); i++) {
                            if (BaseActivity.mActivities.get(i) != null && !BaseActivity.mActivities.get(i).isFinishing())
                                BaseActivity.mActivities.get(i).finish();
                        }

                    }
                    // Thrown on every -100 body, foreground or not, so Retrofit never converts
                    // that body. With the RxJava adapter, this exception and its message reach the
                    // subscriber's onError.
                    throw new RuntimeException("登录失效，请重新登录");
                }

                // The body is still fully readable here, because only a clone of the buffer was
                // consumed above.
                return response;
            }
        };
        /* 设置拦截器*/
        builder.addInterceptor(cacheInterceptor);

        /* 设置超时时间*/
        builder.connectTimeout(10, TimeUnit.SECONDS);
        // The read and write limits apply to each socket operation, not to the whole call;
        // connecting gets 10 seconds.
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        /* 错误重连*/
        builder.retryOnConnectionFailure(true);
        // getInstance calls this once, so a single client owns the cache directory and the
        // interceptor.
        return builder.build();
    }

    /**
     * 生成Retrofit对象
     *
     * @return Retrofit对象
     */
    private static Retrofit createRetrofit(Retrofit.Builder retrofitBuilder, OkHttpClient okHttpClient, String baseUrl) {
        // Date fields are read and written with this pattern when Gson converts request and
        // response bodies.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        // The RxJava adapter lets service methods return rx.Observable. create() runs each call
        // synchronously on the subscribing thread, so callers choose the thread with subscribeOn.
        return retrofitBuilder.baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Each method returns the service's Observable unchanged. Nothing is sent until it is
     * subscribed, and each subscription sends a fresh request through the interceptor.
     */
    public Observable<DataInfo<User>> login(int type, String mobile, String password, String authorization_code, String openId, String token) {
        return mApiService.login(type, mobile, password, authorization_code, openId, token);
    }

    public Observable<DataInfo> sendVerCode(String mobile, String is_voice, String zone_code) {
        return mApiService.sendVerCode(mobile, is_voice, zone_code);
    }

    public Observable<RegisterBean> register(String mobile, String password, String veriyCode) {
        return mApiService.register(mobile, password, veriyCode);
    }

    public Observable<RegisterBean> bindPhone(String openId, String type, String mobile, String password, String veriyCode) {
        return mApiService.bindPhone(openId, type, mobile, password, veriyCode);
    }

    public Observable<RegisterBean> retakePassword(String mobile, String password, String verifyCode) {
        return mApiService.retakePassword(mobile, password, verifyCode);
    }

    public Observable<LoginBean> loginWithPassword(String mobile, String password) {
        // The fixed "0" goes to the service as its first argument, ahead of mobile and password.
        return mApiService.loginWithPassword("0", mobile, password);
    }

    public Observable<LoginBean> loginWithThird(String platform, String openid) {
        return mApiService.loginWithThird(platform, openid);
    }

    public Observable<DataInfo<ListInfo<MessageBean>>> notificationList(String access_token, String offset, String size, String type) {
        return mApiService.notificationList(access_token, offset, size, type);
    }

    public Observable<DataInfo<DeviceIdInfo>> addDevice(String device_name, String type_id, String gateway_id, String server_device_id, String device_id) {
        // This overload passes empty strings for conn_user and conn_pwd to the same seven-argument
        // service call used below.
        return mApiService.addDevice(device_name, type_id, gateway_id, server_device_id, device_id, "", "");
    }

    public Observable<DataInfo<DeviceIdInfo>> addDevice(String device_name, String type_id, String gateway_id, String server_device_id, String device_id, String conn_user, String conn_pwd) {
        return mApiService.addDevice(device_name, type_id, gateway_id, server_device_id, device_id, conn_user, conn_pwd);
    }

    public Observable<DataInfo> updateAlarm(int is_sms_alarm, int is_phone_alarm) {
        return mApiService.updateAlarm(is_sms_alarm, is_phone_alarm);
    }

    public Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceList(int offset) {
        // The page size is fixed at 20 here and in the other single-offset list methods, so
        // callers cannot change it through these methods.
        return mApiService.getDeviceList(offset, 20);
    }

    public Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceList(int offset, int has_share) {
        return mApiService.getDeviceList(offset, 20, has_share);
    }

    public Observable<DataInfo> editDeviceName(String device_id, String device_name) {
        return mApiService.editDeviceName(device_id, device_name);
    }

    public Observable<DataInfo> editDevice(String device_name, String device_id, String name, String door_type_id) {
        return mApiService.editDevice(device_name, device_id, name, door_type_id);
    }

    public Observable<DataInfo<List<MachineTypeListBean>>> getDeviceTypeList() {
        return mApiService.getDeviceTypeList();
    }

    public Observable<DataInfo<ListInfo<MachineInfo>>> getDoorTypeList() {
        return mApiService.getDoorTypeList();
    }

    public Observable<DataInfo> delDevice(String device_id) {
        return mApiService.delDevice(device_id);
    }

    public Observable<DataInfo<ListInfo<DeviceHistoryInfo>>> getDeviceTraceList(String device_id, int offset) {
        return mApiService.getDeviceTraceList(device_id, offset, 20);
    }

    /**
     * The token passed here travels as an argument in addition to the x-access-token header the
     * interceptor attaches. The two can differ if the caller passes another value.
     */
    public Observable<DataInfo<UserInfoBean>> getUserInfo(String access_token) {
        return mApiService.getUserInfo(access_token);
    }

    public Observable<DataInfo> updateNeekname(String access_token, String nick_name) {
        return mApiService.updateNeekname(access_token, nick_name);
    }

    public Observable<DataInfo> updateAddress(String access_token, String address) {
        return mApiService.updateAddress(access_token, address);
    }

    public Observable<DataInfo> updatePhoto(String access_token, MultipartBody.Part photo) {
        return mApiService.updatePhoto(access_token, photo);
    }

    public Observable<DataInfo> updatePassword(String mobile, String password, String verify_code) {
        return mApiService.updatePassword(mobile, password, verify_code);
    }

    public Observable<DataInfo> updateMobile(String access_token, String mobile, String password, String verify_code) {
        return mApiService.updateMobile(access_token, mobile, password, verify_code);
    }

    public Observable<DataInfo> addIntelligentScene(String name, String task) {
        return mApiService.addIntelligence_scene(name, task);
    }

    public Observable<DataInfo> putIntelligentScene(String id, String name, String task) {
        return mApiService.putIntelligence_scene(id, name, task);
    }

    public Observable<DataInfo> delIntelligentScene(String id) {
        return mApiService.delIntelligence(id);
    }

    public Observable<DataInfo> runIntelligentScene(String id) {
        return mApiService.runIntelligence(id);
    }

    public Observable<DataInfo<ListInfo<IntelligentInfo>>> getIntelligentList(int offset) {
        return mApiService.getIntelligentceList(offset, 20);
    }

    public Observable<DataInfo<ListInfo<ProblemListBean>>> getProblemList(String access_token, int offset, int size) {
        return mApiService.getProblemList(access_token, offset, size);
    }

    public Observable<DataInfo<ListInfo<InstallRecordBean>>> getInstallRecord(String access_token, int offset, int size) {
        return mApiService.getInstallRecord(access_token, offset, size);
    }

    public Observable<DataInfo> addInstall(String access_token, String contact_user, String contact_mobile, String address, String remark) {
        return mApiService.addInstall(access_token, contact_user, contact_mobile, address, remark);
    }

    public Observable<ShareUserBean> shareList(String access_token, int offset, int size, int type) {
        return mApiService.shareList(access_token, offset, size, type);
    }

    public Observable<ShareMachineListBean> getSharemachineList(int type, int user_id, int offset, int size) {
        return mApiService.getSharemachineList(type, user_id, offset, size);
    }

    public Observable<DataInfo<ListInfo<UserSearchBean>>> userSearch(String access_token, int offset, int size, String keyWord) {
        return mApiService.userSearch(access_token, offset, size, keyWord);
    }

    public Observable<DataInfo<ListInfo<FeedbackListBean>>> getFeedbackList(String access_token, int offset, int size) {
        return mApiService.getFeedbackList(access_token, offset, size);
    }

    public Observable<DataInfo> addFeedback(String access_token, String desc, List<MultipartBody.Part> img) {
        return mApiService.addFeedback(access_token, desc, img);
    }

    public Observable<DataInfo<ListInfo<MobileDataOrderListBean>>> getOrderList(String access_token, int offset, int size) {
        return mApiService.getOrderList(access_token, offset, size);
    }

    public Observable<DataInfo<ListInfo<MobileDataPackageList>>> getPackageList() {
        return mApiService.getPackageList();
    }

    public Observable<DataInfo> shareDevice(String device_id, String user_id) {
        return mApiService.shareDevice(device_id, user_id);
    }

    public Observable<DataInfo<WxPayInfo>> getWxPayId(String package_id, String order_id, int pay_type) {
        return mApiService.getWxPayId(package_id, order_id, pay_type);
    }

    public Observable<DataInfo<AliPayInfo>> getAliPayId(String package_id, String order_id, int pay_type) {
        return mApiService.getAliPayId(package_id, order_id, pay_type);
    }

    public Observable<DataInfo> payCheck(String out_trade_no) {
        return mApiService.payCheck(out_trade_no);
    }

    public Observable<DataInfo<ListInfo<VersionListBean>>> getVersionList(int offset, int size) {
        return mApiService.getVersionList(offset, size);
    }

    public Observable<DataInfo<ListInfo<ServiceBean>>> getService(int offset) {
        return mApiService.getService(offset, 20);
    }

    public Observable<DataInfo> addGateway(String name, String code, String password, String address) {
        return mApiService.addGateway(name, code, password, address);
    }

    public Observable<DataInfo<ListInfo<GatewayInfo>>> getGatewayList(int offset) {
        return mApiService.getGatewayList(offset, 20);
    }

    public Observable<DataInfo<AboutUrlBean>> getAboutUrls() {
        return mApiService.getAboutUrl();
    }

    /**
     * Calls a four-argument getDeviceList with fixed 0, 1 and 50 ahead of has_share. The
     * getDeviceList methods above use the two- and three-argument forms instead.
     */
    public Observable<DataInfo<ListInfo<DeviceInfo>>> getDeviceMenSuoList(int has_share){
        return mApiService.getDeviceList(0,1,50,has_share);
    }

    public Observable<DataInfo> goBandingMode(String gateway_id) {
        return mApiService.goBandingMode(gateway_id);
    }

    public Observable<DataInfo> goBandingMode(String gateway_id, String device_id) {
        return mApiService.goBandingMode(gateway_id, device_id);
    }

    public Observable<DataInfo<ServerDeviceInfo>> checkBandingStatus(String gateway_id) {
        return mApiService.checkBandingStatus(gateway_id);
    }

    public Observable<DataInfo> deviceOpen(String device_id, String type) {
        return mApiService.deviceOpen(device_id, type);
    }

    public Observable<DataInfo> deviceClose(String device_id, String type) {
        return mApiService.deviceClose(device_id, type);
    }

    public Observable<DataInfo> cancelShare(String share_id) {
        // Forwards to the service method spelled cacelShare.
        return mApiService.cacelShare(share_id);
    }

    public Observable<DataInfo> delGateway(String gateway_id) {
        // Forwards to the service method spelled delGatway.
        return mApiService.delGatway(gateway_id);
    }

    /**
     * Uses the same service name as getVersionList above, with an extra token argument. The
     * checkVersion(int, String) overload below goes to a different service method and returns
     * CheckVersionBean.
     */
    public Observable<DataInfo<ListInfo<VersionListBean>>> checkVersion(int offset, int size, String token) {
        return mApiService.getVersionList(offset, size, token);
    }

    public Observable<DataInfo> authAdd(String pwd) {
        return mApiService.authAdd(pwd);
    }

    public Observable<DataInfo> updateStatus(int status) {
        return mApiService.updateStatus(status);
    }


    public Observable<DataInfo> updatePwd(String verify_code, String pwd) {
        // Goes to the service's two-argument updateStatus with verify_code and pwd; the service
        // has no updatePwd call here.
        return mApiService.updateStatus(verify_code, pwd);
    }


    public Observable<DataInfo> authCheck(String pwd) {
        return mApiService.authCheck(pwd);
    }

    public Observable<DataInfo<ListInfo<FlowCardRecordBean>>> getFlowCardRecord(String gateway_id, int offset, int size) {
        return mApiService.getFlowCardRecord(gateway_id, offset, size);
    }

    public Observable<DataInfo> config_alarm(String device_id, int alarm_flag) {
        return mApiService.config_alarm(device_id, alarm_flag);
    }

    public Observable<DataInfo<DeviceInfo>> check_status(String device_id) {
        return mApiService.check_status(device_id);
    }

    public Observable<DataInfo> reboot(String gateway_id) {
        return mApiService.reboot(gateway_id);
    }

    /**
     * Shares its name with the three-argument checkVersion above, but the argument types select
     * this overload and the CheckVersionBean result.
     */
    public Observable<DataInfo<CheckVersionBean>> checkVersion(int os, String version) {
        return mApiService.checkVersion(os, version);
    }

    /**
     * Arguments keep the order device_id, size, offset, which matches the service signature rather
     * than the offset-first order of most other list methods.
     */
    public Observable<DataInfo<RemoteControlListBean>> getRemoteControlList(String device_id, String size, String offset) {
        return mApiService.getRemoteControlList(device_id, size, offset);
    }

    public Observable<DataInfo> renameRemoteControl(String device_id, String control_id, String name) {
        return mApiService.renameRemoteControl(device_id, control_id, name);
    }

    public Observable<DataInfo> delRemoteControl(String device_id, String type, String control_id) {
        return mApiService.delRemoteControl(device_id, type, control_id);
    }

    public Observable<DataInfo> checkDelRemoteControlResult(String device_id, String type, String control_id) {
        return mApiService.checkDelRemoteControlResult(device_id, type, control_id);
    }

    public Observable<DataInfo<CheckGatewayStatusBean>> queryGatewayStatus(String gateway_id) {
        return mApiService.queryGatewayStatus(gateway_id);
    }

    public Observable<DataInfo<SetAlarmStatusBean>> get_alarm() {
        return mApiService.get_alarm();
    }


    public Observable<DataInfo> set_alarm(String device_id, int alarm) {
        return mApiService.set_alarm(device_id, alarm);
    }

    public Observable<DataInfo> deviceDetail(String device_id) {
        return mApiService.deviceDetail(device_id);
    }

    public Observable<DataInfo> searchPMDevice(String device_id) {
        return mApiService.searchPMDevice(device_id);
    }

    /**
     * --------------------环境检测仪-------------------
     */
    public Observable<DataInfo<PMDeviceInfoBean>> PMDeviceDetail(String device_id) {
        // Returns a typed PMDeviceInfoBean, while searchPMDevice above returns an untyped DataInfo
        // for the same device_id.
        return mApiService.PMDeviceDetail(device_id);
    }


    /**
     * History comes back wrapped in DataOffset rather than ListInfo, and offset is a String here.
     */
    public Observable<DataInfo<DataOffset<PMHistoryBean>>> PMDeviceHistory(String device_id, String type, String offset) {
        return mApiService.PMDeviceHistory(device_id, type, offset);
    }

    public Observable<DataInfo> setPMDeviceReportTime(String device_id, String time) {
        return mApiService.setPMDeviceReportTime(device_id, time);
    }

    public Observable<DataInfo> setPMDeviceReportTimeResult(String device_id) {
        return mApiService.setPMDeviceReportTimeResult(device_id);
    }

    /**
     * The six threshold values pass through as strings, with no checks, in the order PM25, PM10,
     * TVOC, CO2, jiaquan, yichun.
     */
    public Observable<DataInfo> setPMDeviceAlarmValue(String device_id, String PM25, String PM10, String TVOC, String CO2, String jiaquan, String yichun) {
        return mApiService.setPMDeviceAlarmValue(device_id, PM25, PM10, TVOC, CO2, jiaquan, yichun);
    }

    public Observable<DataInfo> setPMDeviceAlarmValueResult(String device_id) {
        return mApiService.setPMDeviceAlarmValueResult(device_id);
    }

    /**
     * --------------------网关-------------------
     */

    /**
     * 绑定网关
     * @param code 序列号
     * @param password 密码
     */
    public Observable<DataInfo> bindGateway(String code,String password) {
        // Sends code and password unchanged; the interceptor supplies the user's token header.
        return mApiService.bindGateway(code,password);
    }

    /**
     * 解绑网关
     * @param gateway_id 网关id
     */
    public Observable<DataInfo> unbindGateway(String gateway_id) {
        return mApiService.unbindGateway(gateway_id);
    }

    /**
     * 搜索网关序列号
     * @param code 序列号
     */
    public Observable<DataInfo<BindGatewaySearchBean>> searchGateway(String code) {
        return mApiService.searchGateway(code);
    }

    /**
     * 查询已绑定网关列表
     * @param offset 偏移量
     */
    public Observable<DataInfo<ListInfo<GatewayInfoBean>>> gatewayList(String offset) {
        // offset is a String here and no size is sent, unlike getGatewayList(int) above, which
        // passes 20.
        return mApiService.gatewayList(offset);
    }


    /**
     * 编辑网关
     * @param gateway_id 网关id
     * @param name 名称
     */
    public Observable<DataInfo> editGateway(String gateway_id,String name) {
        return mApiService.editGateway(gateway_id,name);
    }


    /**
     * 查看网关详情
     * @param gateway_id 网关id
     * @return 网关详情
     */
    public Observable<DataInfo<GatewayDetailBean>> detailGateway(String gateway_id) {
        return mApiService.detailGateway(gateway_id);
    }

    /**
     * 网关替换接口
     * @param gateway_id 旧的网关id
     * @param code 新的网关序列号
     * @param password 新的网关密码
     * @param verify 验证码
     */
    public Observable<DataInfo> replaceGateway(String gateway_id,String code,String password,String verify) {
        return mApiService.replaceGateway(gateway_id,code,password,verify);
    }

    /**
     * 同步/修改wifi
     * @param gateway_id 网关id
     * @param wifi_name wifi名
     * @param wifi_password wifi密码
     */
    public Observable<DataInfo> set_wifi(String gateway_id,String wifi_name,String wifi_password ) {
        return mApiService.set_wifi(gateway_id,wifi_name,wifi_password);
    }

    /**
     * 修改遥控器名称
     * @param control_id 遥控器id
     * @param device_id 设备id
     * @param name 名称
     */
    public Observable<DataInfo> setDeviceControlName(String control_id,String device_id,String name ) {
        return mApiService.setDeviceControlName(control_id,device_id,name);
    }

    /**
     * 同步服务到期时间
     * @param gateway_id 网关id
     * @param device_id 设备id
     */
    public Observable<DataInfo> syncServiceExpire(String gateway_id,String device_id ) {
        return mApiService.syncServiceExpire(gateway_id,device_id);
    }

    /**
     * 设置网关工作方式
     * @param gateway_id 网关id
     * @param type 工作方式
     */
    public Observable<DataInfo> set_work(String gateway_id,String type ) {
        return mApiService.set_work(gateway_id,type);
    }

    /**
     * 声控打断
     * @param gateway_id 网关id
     */
    public Observable<DataInfo> stop_voice(String gateway_id ) {
        return mApiService.stop_voice(gateway_id);
    }

    public Observable<DataInfo<DeviceInfo>> clockDetail(String deviceId) {
        return mApiService.clockDetail(deviceId);
    }

    public Observable<DataInfo<SecurityDevInfoBean>> security_detail(String deviceId) {
        return mApiService.security_detail(deviceId);
    }

    /**
     * Pages with page and limit instead of offset and size, and the payload is a plain List rather
     * than ListInfo.
     */
    public Observable<DataInfo<List<MessageBean>>> getMessageList(String page, String limit) {
        return mApiService.getMessageList(page, limit);
    }

    public Observable<DataInfo<MessageBean>> getMessageDetail(String id) {
        return mApiService.getMessageDetail(id);
    }

    public Observable<DataInfo> setMessageRead() {
        return mApiService.setMessageRead();
    }

    public Observable<DataInfo<UnReadMsgBean>> getMessageUnRead() {
        return mApiService.getMessageUnRead();
    }

    /**
     * Takes a ready-made RequestBody and file part; building both, including the content type, is
     * up to the caller.
     */
    public Observable<DataInfo<UploadPicBean>> upload(RequestBody description, MultipartBody.Part filePart) {
        return mApiService.upload(description, filePart);
    }

    public Observable<DataInfo> camera_update_password(String device_id, String password) {
        return mApiService.camera_update_password(device_id, password);
    }

    public Observable<DataInfo> camera_add_update(String device_id, String placeName, String placeNum, String imagePath) {
        return mApiService.camera_add_update(device_id, placeName, placeNum, imagePath);
    }

    public Observable<DataInfo<CameraInfoBean>> camera_detail(String device_id) {
        return mApiService.camera_detail(device_id);
    }

    public Observable<DataInfo> update_head(String image_url) {
        return mApiService.update_head(image_url);
    }

    /**
     * The result is wrapped in ShareListInfo rather than ListInfo.
     */
    public Observable<DataInfo<ShareListInfo<DeviceShareUserBean>>> get_device_share_users(String device_id, String user_id, int offset, int size) {
        return mApiService.get_device_share_users(device_id, user_id, offset, size);
    }

    public Observable<DataInfo> share(String device_id, String user_id, String is_push, String record_user_id) {
        return mApiService.share(device_id, user_id, is_push, record_user_id);
    }

    public Observable<DataInfo<ListInfo<ShareDevListBean>>> share_list(int type, int offset, int size) {
        return mApiService.share_list(type, offset, size);
    }

    public Observable<DataInfo> delAllDeviceControl(String device_id, String type) {
        return mApiService.delAllDeviceControl(device_id, type);
    }

    public Observable<DataInfo<AboutUrlBean>> privacy_treaty() {
        // Returns the same AboutUrlBean type as getAboutUrls, but through a separate service call.
        return mApiService.privacy_treaty();
    }

}
