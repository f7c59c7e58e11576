/*
 * Shows a live stream from one network camera and lets the user control it: pan and tilt, switch
 * stream quality, talk, toggle sound, flip the picture, take snapshots and store up to five preset
 * positions. init reads the DeviceInfo extra and registers this activity with NetDevManager for
 * wifi, message and config callbacks. It then adds the device and starts a loading animation. When
 * onConnect reports success, the stream is attached to the AVPlayer on channel 0 and a video-mode
 * query goes out; the reply arrives in onCfgMsg and fills modeReq, which the flip buttons edit.
 * Preset slots are loaded from the server through camera_detail and initPreset; saving one sends a
 * camera command, grabs a frame, uploads it, then registers name and image URL with
 * camera_add_update. Rotating to landscape swaps the portrait controls for full-screen video with
 * a touch overlay, and onDestroy detaches the stream and clears every callback.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.Utils;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.CameraInfoBean;
import com.selnolix.safe.kangjia.device.bean.CameraPresetBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.device.bean.UploadPicBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.FilePathUtils;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;
import com.vs98.tsclient.dao.DevItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Through these interfaces the activity receives connection and config events from the manager,
 * and direction gestures from both DirectionKeyView and TouchView, so the same toTop, toLeft and
 * stop methods serve portrait and landscape.
 */
public class CameraInfoActivity extends BaseActivity implements NetDevManager.WifiCallBack, NetDevManager.CBOnMessage, NetDevManager.CBOnCfgMsg, View.OnLongClickListener, TouchDirectionCall {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_camera_info_glview)
    GLView mGlview;

    @BindView(R.id.activity_camera_info_tv_video_quality)
    TextView tvVideoQuality;
    @BindView(R.id.activity_camera_info_img_full)
    ImageView imgFull;

    @BindView(R.id.activity_camera_info_rl_menu)
    RelativeLayout rlMenu;
    @BindView(R.id.activity_camera_info_viewpager_menu)
    ViewPager viewpagerMenu;
    @BindView(R.id.activity_camera_info_view_menu_1)
    View viewMenu1;
    @BindView(R.id.activity_camera_info_view_menu_2)
    View viewMenu2;
    @BindView(R.id.activity_camera_info_include_title)
    FrameLayout titleLayout;

    @BindView(R.id.activity_camera_info_dv_direction_key)
    DirectionKeyView mDirectionKey;

    @BindView(R.id.activity_camera_info_ll_direction_key)
    LinearLayout llDirectionKey;
    @BindView(R.id.activity_camera_info_img_set_position_1)
    ImageView imgSetPosition1;
    @BindView(R.id.activity_camera_info_img_set_position_2)
    ImageView imgSetPosition2;
    @BindView(R.id.activity_camera_info_img_set_position_3)
    ImageView imgSetPosition3;
    @BindView(R.id.activity_camera_info_img_set_position_4)
    ImageView imgSetPosition4;
    @BindView(R.id.activity_camera_info_img_set_position_5)
    ImageView imgSetPosition5;
    @BindView(R.id.activity_camera_info_tv_set_position_1)
    TextView tvSetPosition1;
    @BindView(R.id.activity_camera_info_tv_set_position_2)
    TextView tvSetPosition2;
    @BindView(R.id.activity_camera_info_tv_set_position_3)
    TextView tvSetPosition3;
    @BindView(R.id.activity_camera_info_tv_set_position_4)
    TextView tvSetPosition4;
    @BindView(R.id.activity_camera_info_tv_set_position_5)
    TextView tvSetPosition5;
    @BindView(R.id.activity_camera_info_ll_set_position)
    LinearLayout llSetPosition;

    @BindView(R.id.ctivity_camera_info_img_full_back)
    ImageView imgFullBack;
    @BindView(R.id.ctivity_camera_info_tv_full_video_quality)
    TextView tvFullVideoQuality;

    @BindView(R.id.ctivity_camera_info_img_full_up_down)
    ImageView imgFullUpDown;
    @BindView(R.id.ctivity_camera_info_img_full_left_right)
    ImageView imgFullLeftRight;
    /**
     * Visible only in landscape, as set in onConfigurationChanged; it reports swipes as direction
     * calls and taps through onClick, which shows or hides the full-screen title bar.
     */
    @BindView(R.id.activity_camera_info_touchview)
    TouchView touchView;
    @BindView(R.id.activity_camera_info_iv_load_bg)
    ImageView ivLoadBg;
    @BindView(R.id.activity_camera_info_rl_glview)
    RelativeLayout rlGlview;
    @BindView(R.id.activity_camera_info_ll_full_title)
    LinearLayout llFullTitle;
    @BindView(R.id.activity_camera_info_ll_set_position_1)
    LinearLayout llSetPosition1;
    @BindView(R.id.activity_camera_info_ll_set_position_2)
    LinearLayout llSetPosition2;
    /**
     * Obtained from getInstance; onDestroy sets this reference to null after clearing the
     * callbacks, so nothing may use it after destroy.
     */
    private NetDevManager manager = NetDevManager.getInstance();
    private AVPlayer avPlayer;
    private DevItem devItem;
    /**
     * Node for the single device this screen shows; onConnect compares incoming IDs with it, and a
     * RestartAddDevEvent replaces it after the credentials change.
     */
    private NetDevManager.DevNode devNode;
    /**
     * Channel for capability checks and PTZ commands; video itself is opened on channel 0 by every
     * caller of openVideo.
     */
    private int chNo = 0;
    /**
     * True while the stream should be attached; it stops onConnect from reopening a stream that
     * already plays, and onConfigurationChanged uses it to decide whether a quality label is
     * shown.
     */
    private boolean isPlay = false;
    private DeviceInfo mDeviceInfo;

    /**
     * Local mirrors of the sound and talk state; each flips only after the player reports that the
     * change worked, so the icons' selected state follows the player.
     */
    boolean isToPlaySound;
    boolean isToTalk;
    private AnimationDrawable mAudioAnim;
    /**
     * Last video-mode reply parsed in onCfgMsg; it is null until the first reply arrives, and the
     * flip buttons do nothing while it is null.
     */
    private CppStruct.SMsgAVIoctrlGetVideoModeResp modeReq;

    /**
     * Set to true once a slot is known to hold a preset, either from the server list or after a
     * successful save; nothing sets them back to false, and clicking a slot whose flag is false
     * only shows a toast.
     */
    boolean isPreset1, isPreset2, isPreset3, isPreset4, isPreset5;
    /**
     * Menu buttons found inside the ViewPager pages in instantiateItem; each stays null until the
     * page that holds it has been created.
     */
    ImageView imgRecording, imgTakephoto, imgVoice, imgMute, imgLocation;
    ImageView imgUpDown, imgLeftRight;

    @BindView(R.id.activity_camera_info_c_record_time)
    Chronometer cRecordTime;

    /**
     * Created on the first long press and reused after that; its click callback is bound once and
     * takes slot and name from the values the popup passes back.
     */
    CameraPresetPopupWindow cameraPresetPopupWindow;
    boolean isShare;

    /**
     * The extra keys written here must match the ones init reads; if the isShare extra is missing,
     * init reads false.
     */
    public static void toActivity(Context context, DeviceInfo bean, boolean isShare) {
        Intent intent = new Intent(context, CameraInfoActivity.class);
        intent.putExtra("device_info", bean);
        intent.putExtra("isShare", isShare);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_info;
    }

    @Override
    public void init() {
        // Every later step reads fields of this device info, so the activity depends on the
        // device_info extra being present.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        isShare = getIntent().getBooleanExtra("isShare", false);
        tvTitle.setText(mDeviceInfo.device_name);
        ivRight.setImageResource(R.mipmap.device_setting);
        // For shared devices the settings icon is hidden, so CameraSetActivity cannot be opened
        // from this screen.
        ivRight.setVisibility(isShare?View.GONE:View.VISIBLE);

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                .Builder(this)
                .memoryCacheSizePercentage(10)// 内存缓存大小为剩余内存的10%
                .memoryCacheExtraOptions(480, 800) // 内存缓存图片的最大宽高
                .diskCacheExtraOptions(480, 800, null)// 本地缓存图片的最大宽高
                .diskCacheSize(50 * 1024 * 1024) // 50M 本地缓存大小
                .diskCacheFileCount(200)// 缓存的文件数目
                .build();//开始构建
        ImageLoader.getInstance().init(configuration);

        Utils.init(this);
        // initData must run first: it registers the callbacks and creates the player before any
        // connection result can arrive. initAdapter then builds the menu pages whose buttons
        // clickListener handles.
        initData();
        initListener();
        initAdapter();
        // Keeps the title in step when another screen posts an updated DeviceInfo.
        addRxBusSubscribe(DeviceInfo.class, new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deviceInfo) {
                mDeviceInfo = deviceInfo;
                tvTitle.setText(mDeviceInfo.device_name);
            }
        });

        // The new credentials replace those on both the device info and the DevItem, and the node
        // is fetched again for the updated item; this handler neither opens nor closes the stream.
        addRxBusSubscribe(RestartAddDevEvent.class, new Action1<RestartAddDevEvent>() {
            @Override
            public void call(RestartAddDevEvent restartAddDevEvent) {
                mDeviceInfo.conn_user = restartAddDevEvent.conn_user;
                mDeviceInfo.conn_pwd = restartAddDevEvent.conn_pwd;
                devItem.setUser(restartAddDevEvent.conn_user);
                devItem.setPass(restartAddDevEvent.conn_pwd);
                devNode = manager.getNode(devItem);
            }
        });

        // The stored presets are fetched last, after all the views the reply fills have been
        // bound.
        camera_detail();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering the config callback on each resume makes config replies land here whenever
        // this screen comes back to the front.
        manager.setConfigCB(this);
        manager.reconnectAll(false);
        // The GL view follows the activity lifecycle; onPause pauses it in turn.
        mGlview.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A recording played meanwhile took channel 0 over from the live stream: open it again.
        if (isPlay) openVideo(devNode, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGlview.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is detached before the device is removed and all connections are closed, then
        // every callback is cleared so the manager keeps none pointing at this activity.
        closeVideo();
        manager.delDev(devNode);
        manager.disconnectAll();
        manager.setWifiCallBack(null);
        manager.setMessageCB(null);
        manager.setConfigCB(null);
        manager = null;
        devNode = null;
        devItem = null;
        super.onDestroy();
    }

    /**
     * The callbacks are set before the device is added, so the connection result reaches
     * onConnect. The node fetched after addDev is the one every later call uses, and the loading
     * animation runs until onConnect reports success.
     */
    private void initData() {
        manager.initialize(0, 1);

        manager.setWifiCallBack(this);
        manager.setMessageCB(this);
        manager.setConfigCB(this);

        devItem = new DevItem();
        devItem.setDevID(mDeviceInfo.device_no);
        devItem.setDevName(mDeviceInfo.device_name);
        devItem.setUser(mDeviceInfo.conn_user);
        devItem.setPass(mDeviceInfo.conn_pwd);
        manager.addDev(devItem);
        devNode = manager.getNode(devItem);
        // The player draws into mGlview; openVideo and closeVideo attach it to the node and detach
        // it.
        avPlayer = new AVPlayer(mGlview, this, 1);

        startLoadAnim();

    }

    private void initListener() {
        mDirectionKey.setTouchDirectionCall(this);
        touchView.setTouchDirectionCall(this);
    }

    /**
     * Fills the slots from the server list by placeNum "1" to "5" and skips any other number; if a
     * number repeats, the later entry's name and picture win. A null list leaves every slot
     * unchanged. NO_CACHE makes Picasso skip its memory cache, so each load fetches the picture
     * again instead of reusing a cached copy.
     */
    private void initPreset(List<CameraPresetBean> datas) {
        if (datas == null) {
            return;
        }
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            CameraPresetBean dataBean = datas.get(i);
            switch (dataBean.getPlaceNum()) {
                case "1":
                    isPreset1 = true;
                    tvSetPosition1.setText(dataBean.getPlaceName());
                    Picasso.get().load(dataBean.getImagePath()).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition1);
                    break;
                case "2":
                    isPreset2 = true;
                    tvSetPosition2.setText(dataBean.getPlaceName());
                    Picasso.get().load(dataBean.getImagePath()).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition2);
                    break;
                case "3":
                    isPreset3 = true;
                    tvSetPosition3.setText(dataBean.getPlaceName());
                    Picasso.get().load(dataBean.getImagePath()).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition3);
                    break;
                case "4":
                    isPreset4 = true;
                    tvSetPosition4.setText(dataBean.getPlaceName());
                    Picasso.get().load(dataBean.getImagePath()).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition4);
                    break;
                case "5":
                    isPreset5 = true;
                    tvSetPosition5.setText(dataBean.getPlaceName());
                    Picasso.get().load(dataBean.getImagePath()).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition5);
                    break;
            }
        }
    }

    /**
     * There are two fixed pages: page 0 holds the recording, photo, talk, sound and location
     * buttons, and page 1 holds the two flip buttons. Each inflated page wires its buttons to
     * clickListener and stores them in the fields, so those fields always point at the most
     * recently inflated views.
     */
    private void initAdapter() {
        viewpagerMenu.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    view = View.inflate(CameraInfoActivity.this.getBaseContext(), R.layout.adapter_camera_info_menu_1, null);
                    imgRecording = view.findViewById(R.id.activity_camera_info_img_recording);
                    imgTakephoto = view.findViewById(R.id.activity_camera_info_img_takephoto);
                    imgVoice = view.findViewById(R.id.activity_camera_info_img_voice);
                    imgMute = view.findViewById(R.id.activity_camera_info_img_mute);
                    imgLocation = view.findViewById(R.id.activity_camera_info_img_location);
                    imgRecording.setOnClickListener(clickListener);
                    imgTakephoto.setOnClickListener(clickListener);
                    imgVoice.setOnClickListener(clickListener);
                    imgMute.setOnClickListener(clickListener);
                    imgLocation.setOnClickListener(clickListener);

                } else {
                    view = View.inflate(CameraInfoActivity.this.getBaseContext(), R.layout.adapter_camera_info_menu_2, null);
                    imgUpDown = view.findViewById(R.id.activity_camera_info_img_up_down);
                    imgLeftRight = view.findViewById(R.id.activity_camera_info_img_left_right);
                    imgUpDown.setOnClickListener(clickListener);
                    imgLeftRight.setOnClickListener(clickListener);
                }
                container.addView(view);
                return view;

            }
        });

        viewpagerMenu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Two dots mark the current page; the line after this listener marks page 0 on
                // start.
                viewMenu1.setSelected(position == 0);
                viewMenu2.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewMenu1.setSelected(true);

    }

    /**
     * Handles the buttons on the ViewPager pages, which are inflated by the adapter after the
     * ButterKnife bindings are set up and so get their listener by hand.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_camera_info_img_recording:
                    //录像
                    CameraVideoListActivity.toActivity(mActivity, mDeviceInfo);
                    break;
                case R.id.activity_camera_info_img_takephoto:
                    // The snapshot is taken only if both storage permissions are granted; a denial
                    // does nothing.
                    new RxPermissions(mActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        //拍照
                                        takePhoto();
                                    }
                                }
                            });
                    break;
                case R.id.activity_camera_info_img_voice:
                    // Talk needs device support on chNo and the microphone permission. The state
                    // flips only when toTalk returns true, so a failed switch leaves the icon and
                    // flag unchanged.
                    if (!devNode.isSuppChat(chNo)) {
                        ToastUtils.showShortToastSafe("不支持对讲");
                        return;
                    }
                    new RxPermissions(mActivity).request(Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        //对讲
                                        if (avPlayer.toTalk(!isToTalk)) {
                                            isToTalk = !isToTalk;
                                            imgVoice.setSelected(isToTalk);
                                            showToast(isToTalk ? R.string.camera_talkback_open : R.string.camera_talkback_close);
                                        }
                                    }
                                }
                            });
                    break;
                case R.id.activity_camera_info_img_mute:
                    // Sound needs no permission; as with talk, the flag and icon change only when
                    // playSound succeeds.
                    if (!devNode.isSuppAudio(chNo)) {
                        ToastUtils.showShortToastSafe("不支持开启声音");
                        return;
                    }
                    if (avPlayer.playSound(!isToPlaySound)) {
                        isToPlaySound = !isToPlaySound;
                        imgMute.setSelected(isToPlaySound);
                        showToast(isToPlaySound ? R.string.camera_silence_open : R.string.camera_silence_close);
                    }
                    break;
                case R.id.activity_camera_info_img_location:
                    // Swaps the panel below the video: when selected it shows the five preset
                    // slots, when unselected the direction keys.
                    if (imgLocation.isSelected()) {
                        imgLocation.setSelected(false);
                        llDirectionKey.setVisibility(View.VISIBLE);
                        llSetPosition.setVisibility(View.GONE);
                    } else {
                        imgLocation.setSelected(true);
                        llDirectionKey.setVisibility(View.GONE);
                        llSetPosition.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.activity_camera_info_img_up_down:
                    // The flip needs both a node and a video-mode reply. XOR with 1 toggles bit 0
                    // and keeps the other bits: mode 0 becomes 1, and 3 becomes 2. modeReq is
                    // changed locally first, then the whole struct is sent with config type 880.
                    if (devNode == null) return;
                    if (modeReq == null) return;
                    modeReq.mode ^= 1;
                    manager.setConfig(devNode, 880, CppStruct.toBuffer(modeReq));
                    break;
                case R.id.activity_camera_info_img_left_right:
                    if (devNode == null) return;
                    if (modeReq == null) return;
                    // Same flip on bit 1: mode 1 becomes 3, and 2 becomes 0; starting from 0,
                    // pressing both buttons once gives 3.
                    modeReq.mode ^= 2;
                    manager.setConfig(devNode, 880, CppStruct.toBuffer(modeReq));
                    break;
            }

        }
    };


    @Override
    public void wifiSearchCallBack(String deviceId, String ip, String model, int type) {

    }

    @Override
    public void onConnect(String devID, boolean success) {
        // Events for other devices are ignored; this screen handles only its own node.
        if (!devID.equals(devNode.getDevID())) return;

        // The isPlay check makes repeated success reports open the stream only once. A failure
        // resets isPlay, so the next success opens it again.
        if (success && !isPlay) {

            isPlay = true;

            openVideo(devNode, 0);

            endLoadAnim();
            // Stream type 1 is labelled fluency and every other value HD; the portrait and
            // landscape labels are kept in step.
            tvVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);
            tvFullVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);

            tvVideoQuality.setVisibility(View.VISIBLE);
            tvFullVideoQuality.setVisibility(View.VISIBLE);

        } else if (!success) {

            isPlay = false;

            tvVideoQuality.setVisibility(View.GONE);
            tvFullVideoQuality.setVisibility(View.GONE);

            // After a failure the player is detached and both quality labels stay hidden until a
            // later success.
            closeVideo();
        }
    }

    @Override
    public void onError(String devID, String from, int errCode) {
    }

    @Override
    public void onCfgMsg(String devID, int type, byte[] cfg) {
        Log.e("onCfgMsg", "=======devID======" + devID + "=====type====" + type);
        // Only type 883 is used: its payload is parsed as the reply to the video-mode query
        // openVideo sends with type 882, and each reply replaces the previous object.
        if (type == 883) {
            if (modeReq != null) modeReq = null;
            modeReq = CppStruct.fromBuffer(cfg, CppStruct.SMsgAVIoctrlGetVideoModeResp.class);
        }
    }

    /**
     * Direction calls come from both the direction pad and the landscape touch overlay. Each sends
     * a PTZ command on chNo with a fixed code per direction (5, 1, 7, 3) and the constant 40; stop
     * sends code 0 with the same arguments.
     */
    @Override
    public void toTop() {
        manager.sendPTZCtrl(devNode, chNo, 5, (byte) 40, 0);
    }

    @Override
    public void toButton() {
        manager.sendPTZCtrl(devNode, chNo, 1, (byte) 40, 0);
    }

    @Override
    public void toLeft() {
        manager.sendPTZCtrl(devNode, chNo, 7, (byte) 40, 0);
    }

    @Override
    public void toRight() {
        manager.sendPTZCtrl(devNode, chNo, 3, (byte) 40, 0);
    }

    @Override
    public void stop() {
        manager.sendPTZCtrl(devNode, chNo, 0, (byte) 40, 0);
    }

    @Override
    public void onClick() {
        // A tap on the touch overlay toggles the landscape title bar, which onConfigurationChanged
        // hides on entry.
        llFullTitle.setVisibility(llFullTitle.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // In landscape the window goes full screen, the portrait controls hide, the touch overlay
        // shows and the video box is stretched to the display height. For example, if the display
        // reports 2340 x 1080 pixels, the box becomes 1080 pixels high. The landscape quality
        // label shows only while a stream is playing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UIUtils.setFitSystemWindow(false, this);

            titleLayout.setVisibility(View.GONE);
            rlMenu.setVisibility(View.GONE);
            llDirectionKey.setVisibility(View.GONE);
            llSetPosition.setVisibility(View.GONE);
            tvVideoQuality.setVisibility(View.GONE);
            tvFullVideoQuality.setVisibility(isPlay ? View.VISIBLE : View.GONE);
            imgFull.setVisibility(View.GONE);
            llFullTitle.setVisibility(View.GONE);
            touchView.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlGlview.getLayoutParams();
            lp.height = dm.heightPixels;
            rlGlview.setLayoutParams(lp);
        } else {
            // In portrait the title, menu and direction pad come back, the preset panel and touch
            // overlay hide, and the box returns to the fixed dp_243 height.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UIUtils.setFitSystemWindow(true, this);

            titleLayout.setVisibility(View.VISIBLE);
            rlMenu.setVisibility(View.VISIBLE);
            llDirectionKey.setVisibility(View.VISIBLE);
            llSetPosition.setVisibility(View.GONE);
            tvVideoQuality.setVisibility(isPlay ? View.VISIBLE : View.GONE);
            imgFull.setVisibility(View.VISIBLE);
            llFullTitle.setVisibility(View.GONE);
            touchView.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlGlview.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.dp_243);
            rlGlview.setLayoutParams(lp);

        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // A hidden title bar means the landscape layout is showing, so back first turns the screen
        // to portrait and only a second back leaves.
        if (titleLayout.getVisibility() == View.GONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Shows the frame animation over the video until endLoadAnim is called. endLoadAnim relies on
     * mAudioAnim being set here, which initData does before any connection can report.
     */
    private void startLoadAnim() {
        ivLoadBg.setVisibility(View.VISIBLE);
        ivLoadBg.setBackgroundResource(R.drawable.loading_anim);
        mAudioAnim = (AnimationDrawable) ivLoadBg.getBackground();
        mAudioAnim.start();
    }


    /**
     * Stops the animation only if it is running, then hides the overlay.
     */
    private void endLoadAnim() {
        if (mAudioAnim.isRunning()) {
            mAudioAnim.stop();
        }
        ivLoadBg.setVisibility(View.GONE);
    }

    /**
     * A click on a slot image moves to that preset if the slot holds one; a long press, handled in
     * onLongClick, opens the naming popup to save one.
     */
    @OnClick({R.id.iv_back, R.id.iv_right, R.id.activity_camera_info_img_full, R.id.activity_camera_info_img_set_position_1, R.id.activity_camera_info_img_set_position_2, R.id.activity_camera_info_img_set_position_3, R.id.activity_camera_info_img_set_position_4, R.id.activity_camera_info_img_set_position_5, R.id.activity_camera_info_tv_video_quality, R.id.ctivity_camera_info_img_full_back, R.id.ctivity_camera_info_tv_full_video_quality, R.id.ctivity_camera_info_img_full_up_down, R.id.ctivity_camera_info_img_full_left_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                CameraSetActivity.toActivity(this, mDeviceInfo, isShare);
                break;
            case R.id.activity_camera_info_img_full:
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.activity_camera_info_img_set_position_1:
                if (isPreset1) {
                    //跳转预置点1
                    switchPreset(1);
                } else {
                    showToast(R.string.camera_no_preset);
                }
                break;
            case R.id.activity_camera_info_img_set_position_2:
                if (isPreset2) {
                    //跳转预置点2
                    switchPreset(2);
                } else {
                    showToast(R.string.camera_no_preset);
                }
                break;
            case R.id.activity_camera_info_img_set_position_3:
                if (isPreset3) {
                    //跳转预置点3
                    switchPreset(3);
                } else {
                    showToast(R.string.camera_no_preset);
                }
                break;
            case R.id.activity_camera_info_img_set_position_4:
                if (isPreset4) {
                    //跳转预置点4
                    switchPreset(4);
                } else {
                    showToast(R.string.camera_no_preset);
                }
                break;
            case R.id.activity_camera_info_img_set_position_5:
                if (isPreset5) {
                    //跳转预置点5
                    switchPreset(5);
                } else {
                    showToast(R.string.camera_no_preset);
                }
                break;
            case R.id.activity_camera_info_tv_video_quality:
                // Changing the stream type needs the stream closed and opened again: isPlay is
                // false while detached and true again before openVideo. Type 1 becomes 0 and any
                // other value becomes 1, so type 0 gives 1 (fluency) and type 1 gives 0 (HD).
                isPlay = false;
                closeVideo();
                avPlayer.setStreamType(avPlayer.getStreamType() == 1 ? 0 : 1);
                tvVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);
                tvFullVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);
                isPlay = true;
                openVideo(devNode, 0);
                break;
            case R.id.ctivity_camera_info_img_full_back:
                // Takes the same path as the system back key, so in landscape it returns to
                // portrait.
                onBackPressed();
                break;
            case R.id.ctivity_camera_info_img_full_up_down:
                // Same bit flips as the page-two menu buttons, offered in the landscape title bar.
                if (devNode == null) return;
                if (modeReq == null) return;
                modeReq.mode ^= 1;
                manager.setConfig(devNode, 880, CppStruct.toBuffer(modeReq));
                break;
            case R.id.ctivity_camera_info_img_full_left_right:
                if (devNode == null) return;
                if (modeReq == null) return;
                modeReq.mode ^= 2;
                manager.setConfig(devNode, 880, CppStruct.toBuffer(modeReq));
                break;
            case R.id.ctivity_camera_info_tv_full_video_quality:
                // Like the portrait control, this closes and reopens the stream around the change.
                isPlay = false;
                closeVideo();
                avPlayer.setStreamType(avPlayer.getStreamType() == 1 ? 0 : 1);
                tvVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);
                tvFullVideoQuality.setText(avPlayer.getStreamType() == 1 ? R.string.fluency : R.string.HDV);
                isPlay = true;
                openVideo(devNode, 0);
                break;
        }

    }

    /**
     * Returning true consumes the long press, so the slot's click handler does not also run. The
     * slot's current label is passed in as the default name.
     */
    @Override
    @OnLongClick({R.id.activity_camera_info_img_set_position_1, R.id.activity_camera_info_img_set_position_2, R.id.activity_camera_info_img_set_position_3, R.id.activity_camera_info_img_set_position_4, R.id.activity_camera_info_img_set_position_5})
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.activity_camera_info_img_set_position_1:
                showPresetPop(1, tvSetPosition1.getText().toString());
                break;
            case R.id.activity_camera_info_img_set_position_2:
                showPresetPop(2, tvSetPosition2.getText().toString());
                //设置预置点2
                break;
            case R.id.activity_camera_info_img_set_position_3:
                showPresetPop(3, tvSetPosition3.getText().toString());
                //设置预置点3
                break;
            case R.id.activity_camera_info_img_set_position_4:
                showPresetPop(4, tvSetPosition4.getText().toString());
                //设置预置点4
                break;
            case R.id.activity_camera_info_img_set_position_5:
                showPresetPop(5, tvSetPosition5.getText().toString());
                //设置预置点5
                break;
        }
        return true;
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // Snapshots are named by the current time to the second with the pattern
        // yyyy-MM-dd-HH-mm-ss, so two shots within one second get the same path. The folder is
        // created if missing, and only success shows a toast.
        if (avPlayer != null) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String str_time = sdf.format(date);
            String pathImg = FilePathUtils.getBaseRecordFileSrc() + File.separator + str_time + ".png";
            File file = new File(pathImg);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            boolean result = avPlayer.takePicture(pathImg);
            if (result) {
                showToast(R.string.cut_picture_success);
            }
        }
    }

    /**
     * 打开视频
     *
     * @param devNode node
     * @param chnId   ch
     */
    private void openVideo(final NetDevManager.DevNode devNode, int chnId) {
        // Queries the video mode first, with config type 882 on channel 0 whatever chnId is. The
        // reply comes back as type 883 in onCfgMsg, and that is the struct the flip buttons edit.
        CppStruct.SMsgAVIoctrlGetVideoModeReq st = new CppStruct.SMsgAVIoctrlGetVideoModeReq();
        st.channel = 0;
        manager.getConfig(devNode, 882, CppStruct.toBuffer(st));
        // 播放
        boolean bRetPlay = avPlayer.attachCamera(devNode, chnId,
                new NetDevManager.CBPlayState() {
                    @Override
                    public void onError(int errCode) {
                        ToastUtils.showShortToastSafe(R.string.request_video_error_info);

                    }
                });

        // A false attach result only shows a toast, and isPlay stays as the caller set it. Errors
        // during playback arrive later through the CBPlayState callback, which also shows a toast.
        if (!bRetPlay) {
            ToastUtils.showShortToastSafe(R.string.huoqu_video_erroy);
        }

        Log.i(TAG, "openVideo: success ... ");

    }

    /**
     * 断开摄像头视频
     */
    private void closeVideo() {
        // Only the player is detached here; the quality toggles call openVideo on the same node
        // right after.
        avPlayer.deattachCamera();
    }

    /**
     * 设置预置点
     *
     * @param preset
     * @param name
     */
    private void setPreset(int preset, String name) {
        // Saving needs a prepared player, because the slot's picture is a frame grabbed from it,
        // and a ready node for the command. Slots 1 to 8 pass the range check (greater than 0 and
        // less than 9); the UI passes 1 to 5, and any other number is ignored without a message.
        if (!avPlayer.ismPrepareOK()) {
            showToast(R.string.camera_video_fail);
            return;
        }
        if (devNode.isReady()) {
            if (preset > 0 && preset < 9) {
                //如果之前保存过预置点，则修改，如果从来没保存则添加
                manager.sendPTZCtrl(devNode, chNo, 33, (byte) preset, 0);
                // Command 33 with the slot as byte argument has gone out before the frame is
                // captured. The frame goes to a per-device file named preset_N.jpg, replacing the
                // slot's earlier file, and is uploaded only if the capture succeeds.
                String pathImg = FilePathUtils.getBasePresetFileSrc() + File.separator + mDeviceInfo.device_no + File.separator + "preset_" + (preset) + ".jpg";
                File file = new File(pathImg);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                boolean result = avPlayer.takePicture(pathImg);
                if (result) {
                    uploadPic(file, file.getName(), preset, name);
                }
            }
        } else {
            showToast(R.string.camera_set_preset_fail);
        }
    }

    /**
     * 切换预置
     *
     * @param preset
     */
    private void switchPreset(int preset) {
        // Same checks as setPreset, then command code 35 with the slot number; the toast only
        // reports that the command was sent.
        if (!avPlayer.ismPrepareOK()) {
            showToast(R.string.camera_video_fail);
            return;
        }
        if (devNode.isReady()) {
            if (preset > 0 && preset < 9) {
                manager.sendPTZCtrl(devNode, chNo, 35, (byte) preset, 0);
                showToast(R.string.camera_goto_preset_start);
            }
        } else {
            showToast(R.string.camera_set_preset_fail);
        }
    }


    /**
     * When the SDK returns 0, recording goes to a timestamped mp4 in the record folder and the
     * on-screen timer starts from zero.
     */
    private void startRecord() {
        if (avPlayer == null) {
            return;
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String str_time = sdf.format(date);
        String pathVideo = FilePathUtils.getBaseRecordFileSrc() + File.separator + str_time + ".mp4";
        File file = new File(pathVideo);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (AVPlaySDK.getInstance().PlayerStartRecord(avPlayer.getVideoPort(), pathVideo) == 0) {
            ToastUtils.showShortToast("开始录像");
            imgRecording.setSelected(true);

            cRecordTime.setVisibility(View.VISIBLE);
            if (cRecordTime != null) {
                cRecordTime.setBase(SystemClock.elapsedRealtime());
            }
            // The format is computed right after setBase, so the minute count is 0 and the format
            // becomes "00:%s". Chronometer puts its own MM:SS text in place of %s, so 5 seconds in
            // it shows 00:00:05, and the leading part never changes during the recording.
            cRecordTime.setFormat("0"
                    + (int) ((SystemClock.elapsedRealtime() - cRecordTime.getBase()) / 1000 / 60)
                    + ":%s");
            cRecordTime.start();
        }
    }

    private void endRecord() {
        if (avPlayer == null) {
            return;
        }

        // A return of 0 means the recording stopped; the timer is then hidden and its base reset
        // to now.
        if (AVPlaySDK.getInstance().PlayerStopRecord(avPlayer.getVideoPort()) == 0) {
            ToastUtils.showShortToast("停止录像");
            imgRecording.setSelected(false);

            cRecordTime.setVisibility(View.INVISIBLE);
            cRecordTime.setBase(SystemClock.elapsedRealtime());
        }
    }

    private void showPresetPop(int position, String name) {
        // The popup is built once. Its callback checks the name and only then saves and closes, so
        // an empty or all-space name keeps it open with a toast. Only spaces are removed for that
        // test, so a name made only of tabs passes.
        if (cameraPresetPopupWindow == null) {
            cameraPresetPopupWindow = new CameraPresetPopupWindow(this);
            cameraPresetPopupWindow.setRightClickCall(new CameraPresetPopupWindow.OnRightClickCall() {
                @Override
                public void onClick(String name, int position) {
                    if (TextUtils.isEmpty(name)) {
                        showToast(R.string.please_input_dev_name);
                    } else if (TextUtils.isEmpty(name.replace(" ", ""))) {
                        showToast(R.string.input_no_all_space);
                    } else {
                        setPreset(position, name);
                        cameraPresetPopupWindow.dismiss();
                    }
                }
            });
        }
        String s = name;
        // Names longer than 7 characters are cut for the input field: "Front gate left" becomes
        // "Front g".
        if (name.length() > 7) {
            s = name.substring(0, 7);
        }
        cameraPresetPopupWindow.setName(s);
        cameraPresetPopupWindow.setPosition(position);
        showPopup(cameraPresetPopupWindow);
    }

    private void showPopup(PopupWindow popupWindow) {
        // Dims the whole window to alpha 0.4 while the popup is up and sets it back to 1 on
        // dismiss; the dismiss listener is set again on each call. The popup is placed at the
        // centre, shifted 200 pixels up.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        popupWindow.showAtLocation((View) tvTitle.getParent().getParent(), Gravity.CENTER, 0, -200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    private void uploadPic(File file, String name, int position, String objName) {
        // Uploads the grabbed frame as multipart part "pic", together with a second body made from
        // the same file. The loading dialog shown here is closed by this call's error and failure
        // paths, or after success by camera_add_update, which receives the returned URL.
        showLoadingDialog();
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("pic", file.getName(), requestBody);
        RequestBody file1 = RequestBody.create(MediaType.parse("multipart/form-data"), file);


        Subscription subscription = RetrofitHelper.getInstance()
                .upload(file1, part)
                .compose(RxUtil.<DataInfo<UploadPicBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<UploadPicBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(DataInfo<UploadPicBean> dataInfo) {
                        if (dataInfo.success()) {
                            camera_add_update(objName, position, dataInfo.data().getUrl());
                        } else {
                            dismiss();
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 摄像头点位设置
     *
     * @param placeNum  点位
     * @param placeName 点位名称
     * @param imgPath   点位图片
     */
    private void camera_add_update(final String placeName, final int placeNum, final String imgPath) {
        // Stores the slot number (as text), name and image URL for this device. On success the
        // matching slot's label, picture and flag update at once without reloading the list; a
        // slot number outside 1 to 5 is stored but changes nothing on screen.
        Subscription subscription = RetrofitHelper.getInstance()
                .camera_add_update(mDeviceInfo.id, placeName, placeNum + "", imgPath)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            switch (placeNum) {
                                case 1:
                                    isPreset1 = true;
                                    tvSetPosition1.setText(placeName);
                                    Picasso.get().load(imgPath).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition1);
                                    break;
                                case 2:
                                    isPreset2 = true;
                                    tvSetPosition2.setText(placeName);
                                    Picasso.get().load(imgPath).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition2);
                                    break;
                                case 3:
                                    isPreset3 = true;
                                    tvSetPosition3.setText(placeName);
                                    Picasso.get().load(imgPath).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition3);
                                    break;
                                case 4:
                                    isPreset4 = true;
                                    tvSetPosition4.setText(placeName);
                                    Picasso.get().load(imgPath).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition4);
                                    break;
                                case 5:
                                    isPreset5 = true;
                                    tvSetPosition5.setText(placeName);
                                    Picasso.get().load(imgPath).resizeDimen(R.dimen.dp_96, R.dimen.dp_66).memoryPolicy(MemoryPolicy.NO_CACHE).into(imgSetPosition5);
                                    break;
                            }
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }


    //摄像机详情
    private void camera_detail() {
        // Loads the camera detail once, from init; only its preset list is used here. A failed
        // reply shows the server message and leaves the slots empty.
        Subscription subscription = RetrofitHelper.getInstance()
                .camera_detail(mDeviceInfo.id)
                .compose(RxUtil.<DataInfo<CameraInfoBean>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<CameraInfoBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        dismiss();
                    }

                    @Override
                    public void onNext(DataInfo<CameraInfoBean> dataInfo) {
                        dismiss();
                        if (dataInfo.success()) {
                            // The list may be null, in which case initPreset changes nothing.
                            initPreset(dataInfo.data().getList());
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }
}
