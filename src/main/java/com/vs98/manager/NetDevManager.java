package com.vs98.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfoEx;
import com.vs98.Structs.JavaStruct;
import com.vs98.Structs.StructUnpacker;
import com.vs98.tsclient.dao.DevItem;
import com.vs98.vscore.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <b>智能终端连接管理类</b><br />
 * 负责终端连接状态(在线、断线)的维护、音视频数据的获取及信令数据的发送<br />
 * 子类AVChannel是与终端通道的接口；
 * 子类DevNode是一个终端实例，管理SDK的sessionid和clienthandle，
 * 并由clienthandle维护与终端的连接
 */
public class NetDevManager {
    private static final String TAG = "NetDevManager";

    private static final int REC_FILE_MAX_SEC = 3600; // 录像存储策略:一次最大时长

    // 内部定义的错误码
    public static final int ERR_QF_NO_ERROR = 0;
    /**
     * Base for the derived codes below, each an offset from -2: NOT_FIND_DEV is -3, USER_PASSWORD
     * -4, DEVICE_OFFLINE -5, ODM_DIFFERENT -6 and EXCEED_MAX_SESSION -7. UNKNOW stays at -1, so
     * none of them collide with ERR_QF_NO_ERROR (0) or with each other.
     */
    public static final int ERR_QF_BASE = -2;
    public static final int ERR_QF_UNKNOW = -1;
    public static final int ERR_QF_NOT_FIND_DEV = ERR_QF_BASE - 1;
    public static final int ERR_QF_USER_PASSWORD = ERR_QF_BASE - 2;
    public static final int ERR_QF_DEVICE_OFFLINE = ERR_QF_BASE - 3;
    public static final int ERR_QF_ODM_DIFFERENT = ERR_QF_BASE - 4;
    public static final int ERR_QF_EXCEED_MAX_SESSION = ERR_QF_BASE - 5;

    /**
     * Message.what values posted to mMsgHander; handleMessage switches on them to pick which
     * callback receives the Intent extras.
     */
    private static final int WHAT_ON_CFG = 101;
    // 网络连接状态
    private static final int WHAT_ON_MSG_CONNECT = 201;
    private static final int WHAT_ON_MSG_ERR = 202;
    private static final int WHAT_ON_TALK_START = 301;
    private static final int WHAT_ON_TALK_STOP = 302;

    // 下行命令
    private static final int DN_CMD_BASE_PAIR = 0x01 << 12;
    private static final int DN_CMD_OPEN_AV = 0x01;
    private static final int DN_CMD_OPEN_TALK = 0x02;
    private static final int DN_CMD_CONFIG_GET = 0x03;
    private static final int DN_CMD_CONFIG_SET = 0x04;
    private static final int DN_CMD_PTZ_CTRL = 0x05;
    private static final int DN_CMD_RELOGIN = 0x06;
    private static final int DN_CMD_HARTBEAT = 0x07;
    private static final int DN_CMD_RECORD_SEARCH = 0x08;
    private static final int DN_CMD_REPLAY_START = 0x09;
    private static final int DN_CMD_CONTROL_MSG = 0x0b;
    private static final int DN_CMD_CHANNEL_CONTROL_MSG = 0x0c;

    /**
     * Derived codes: CLOSE_AV is 4097, CLOSE_TALK 4098 and REPLAY_STOP 4105, each 4096 above its
     * partner.
     */
    private static final int DN_CMD_CLOSE_AV = DN_CMD_BASE_PAIR + DN_CMD_OPEN_AV;
    private static final int DN_CMD_CLOSE_TALK = DN_CMD_BASE_PAIR + DN_CMD_OPEN_TALK;
    private static final int DN_CMD_REPLAY_STOP = DN_CMD_BASE_PAIR + DN_CMD_REPLAY_START;

    // 底层SDK命令
    private static final int MSG_CMD_GK = 0x03F6;

    /**
     * Matches the -1 that mSessionID starts with and is reset to; getSessionInfo and stopMsgDeal
     * compare against it.
     */
    private static final int INVALID_SESSION_ID = -1;

    /**
     * 操作设备的上下文对象
     */
    private static NetDevManager smNetDev = new NetDevManager();

    /**
     * Static and created at most once by initMsgHandler on the main looper. While it is null,
     * sendMsgToHandler and sendErrToHandler drop everything, so no connect, error, talk or config
     * callback fires.
     */
    private static Handler mMsgHander;

    /**
     * 配置消息回调
     */
    public interface CBOnCfgMsg {
        /**
         * 配置消息回调
         *
         * @param devID
         *            设备唯一标识
         * @param msgType
         *            消息码
         * @param msgBody
         *            消息体
         */
        void onCfgMsg(String devID, int msgType, byte[] msgBody);
    }

    /**
     * 回调提示接口
     */
    public interface CBOnMessage {
        /**
         * 登录云服务结果回调
         *
         * @param devID 设备唯一标识
         * @param bLogin true表示登录成功
         */
        void onConnect(String devID, boolean bLogin);

        /**
         * 错误回调
         *
         * @param devID 设备唯一标识
         * @param detail 错误明细信息
         * @param code   错误码，见ERR_QF_*
         */
        void onError(String devID, String detail, int code);
    }

    /**
     * 文件录像搜索回调接口
     */
    public interface CBRemoteFileSearch {
        /**
         * 搜索录像的结果
         */
        void onFetch(ArrayList<CppStruct.SAvEvent> event);
        /**
         * 搜索录像当天结束
         */
        void onEnd();
    }
    /**
     * 音视频数据回调接口
     */
    public interface CBOnAVData {
        /**
         * 初始化解码器参数
         * @param type 帧头类型
         * @param subtype 音频头类型子标识
         * @param samplerate 采样率
         * @param chLayout 子通道数量
         * @param sampleSelectSize 采样大小
         */
        void onHeadFrame(int type, int subtype, int samplerate, int chLayout, int sampleSelectSize);

        /**
         * 视音频帧数据
         * @param pbytData 帧数据缓冲区
         * @param length 帧数据长度
         * @param ismedia 是否媒体
         * @param isIframe 是否I帧
         * @param timestamp 时间戳
         */
        void onFrameData(byte[] pbytData, int length, int ismedia,
                         int isIframe, long timestamp);
    }
    /**
     * 播放已录像文件状态回调接口
     */
    public interface CBPlayState {
        /**
         * 回调处理
         * @param code 状态码：0表示出错,1表示播完了
         */
        void onError(int code);
    }
    /**
     * 设备通话回调
     */
    public interface CBOnTalk {
        /**
         * 开始对讲回调
         */
        void onTalkStart(boolean succ);
        /**
         * 停止对讲回调
         */
        void onTalkStop();
    }

    /**
     * 搜索设备回调
     */
    public interface CBOnDevSearch {
        /**
         * 搜索设备回调
         * @param cloudID 云ID
         * @param ipaddr 设备IP
         */
        void onSearch(String cloudID, String ipaddr);
    }

    /**
     * Receives each LAN search hit that wifiCheckOutDevice lets through its filter.
     */
    public interface WifiCallBack {
        void wifiSearchCallBack(String cloudID, String ipAddr, String model, int devType);
    }

    /**
     * Masks to the low 32 bits so a negative int becomes its unsigned value, e.g. -1 becomes
     * 4294967295. The audio and video threads use it before placing utctime in the high word of a
     * 64-bit timestamp.
     */
    public static final long toUnsignedInt(int value) {
        return value & 0xffffffffL;
    }

    /**
     * Returns the eagerly built singleton. Building it at class load already initialised the SDK
     * and started the work thread.
     */
    public static NetDevManager getInstance() {
        return smNetDev;
    }

    private WifiCallBack wifiCallBack;  //wifi SmartConfig后搜索设备的回调

    /**
     * Expected ODM id. isDiffODM and isValidDevice compare it with the odmID in a device's
     * capacity reply, and the LAN search filter compares it with cam_num.
     */
    private int odmFlag = 0;
    /**
     * Copied into Param of replay start and seek requests; initialize keeps it at 0 or 1.
     */
    private int replayMode = 1;

    private CBOnCfgMsg onCfgMsg;
    private CBOnMessage onMessage;

    /**
     * 初始化
     *
     * @param value ODM标识
     * @param mode 回放模式,仅0或1,其他值按1处理
     */
    public void initialize(int value, int mode) {
        // The handler is only created when this runs on the main looper. Calling it from a worker
        // thread leaves callbacks undelivered until one of the setters runs on the main thread.
        initMsgHandler();

        odmFlag = value;
        // Any other mode, e.g. 5, is coerced to 1 before being stored.
        if (0 != mode && 1 != mode) {
            mode = 1;
        }
        replayMode = mode;
    }

    public void setConfigCB(CBOnCfgMsg pCallBack) {
        // Same main-looper rule as in initialize: registering the callback from the main thread is
        // what creates the handler that delivers it.
        initMsgHandler();

        onCfgMsg = pCallBack;
    }

    /** Clears the config callback only while it is still pCallBack (a screen closing after another took it). */
    public void clearConfigCB(CBOnCfgMsg pCallBack) {
        if (onCfgMsg == pCallBack) onCfgMsg = null;
    }

    public void setWifiCallBack(WifiCallBack callBack) {
        wifiCallBack = callBack;
    }

    /**
     * 局域网搜索终端信息回调
     * @param context 上下文
     */
    public void wifiCheckOutDevice(Context context) {
        // Scan results arrive on the search's own callback thread and are handed to wifiCallBack
        // from there, without going through mMsgHander.
        NetUtils.lanSearchStart(4000, new NetUtils.CBScanEvent() {
            @Override
            public void onEvent(String cloudID, String ipAddr, int devType, String state, String devModel, int cam_num, int NetFamily) {
                // A hit is reported only when its cam_num equals odmFlag, its NetFamily is 2 and a
                // WifiCallBack is registered. All other hits are dropped silently.
                if (NetDevManager.getInstance().odmFlag == cam_num && wifiCallBack != null && NetFamily == 2) {
                    wifiCallBack.wifiSearchCallBack(cloudID, ipAddr, devModel, devType);
                }
            }
        });
    }

    /**
     * 停止局域网搜索设备
     */
    public void stopWifiSearch() {
        NetUtils.lanSearchStop();
    }

    public void setMessageCB(CBOnMessage pCallBack) {
        // As with setConfigCB, this creates the handler only when called on the main thread, so
        // onConnect and onError depend on it.
        initMsgHandler();

        this.onMessage = pCallBack;
    }
    /**
     * 各个设备列表的Node
     */
    private Map<String, DevNode> mMapDev = new HashMap<>();
    /**
     * 设备列表的锁
     */
    private ReentrantReadWriteLock mLocker = new ReentrantReadWriteLock();
    /**
     * 工作线程
     */
    private Thread mWorkThread;
    /**
     * 改变了任务状态,可以激活工作线程
     */
    private Object mEvent = new Object();

    /**
     * 把设备添加到列表中
     *
     * @param item 设备实例
     */
    public DevNode addDev(DevItem item) {
        // A null item yields null and nothing is queued.
        if(item == null) {
            return null;
        }
        boolean needLogin = false;
        mLocker.readLock().lock();
        DevNode devNode = mMapDev.get(item.getDevID());
        mLocker.readLock().unlock();
        // A new node starts offline, and pushCmd accepts DN_CMD_RELOGIN even then, so needLogin
        // forces the reset below for every new node.
        if (devNode == null) {
            devNode = new DevNode(item);
            mLocker.writeLock().lock();
            mMapDev.put(devNode.getDevID(), devNode);
            mLocker.writeLock().unlock();
            needLogin = true;
        } else {
            // Null user or password become empty strings so the equals() calls below cannot throw
            // on the incoming item.
            if (item.getUser() == null) {
                item.setUser("");
            }
            if (item.getPass() == null) {
                item.setPass("");
            }
            // Only a change of user or password triggers a relogin. Other fields, such as the
            // name, are just copied onto the node by setDevItem.
            if (!item.getUser().equals(devNode.getUser())
                    || !item.getPass().equals(devNode.getPass())) {
                needLogin = true;
            }
            devNode.setDevItem(item);
        }
        if (needLogin) {
            // Clearing lastErrCode lifts the isLoginFail block in needReconnect, so a node that
            // stopped after a password error is retried with the new credentials.
            devNode.setLastErrCode(0);
            // When online, a CmdRunnable runs this relogin: it zeroes mLastConnTime and waits for
            // the session to end, and the work thread then reconnects at once. When offline, doCmd
            // never runs it and devConnect clears it, so the retry comes from needReconnect alone.
            devNode.pushCmd(new DNCmd(DN_CMD_RELOGIN));
        }

        return devNode;
    }
    /**
     * 更新设备状态到列表中
     *
     * @param item 设备实例
     */
    public void updateDev(DevItem item) {
        // Identical to addDev, including queuing a relogin when the credentials differ.
        addDev(item);
    }
    /**
     * 从设备列表中删除
     *
     * @param dev devID
     */
    public <T> void delDev(T dev) {
        // The read lock is released before the write lock is taken, because a held read lock
        // cannot be upgraded to a write lock. The lookup passes dev straight to the map, so only a
        // String ID finds a node here.
        mLocker.readLock().lock();
        DevNode devNode = mMapDev.get(dev);
        if (devNode != null) {
            mLocker.readLock().unlock();
            mLocker.writeLock().lock();
            mMapDev.remove(devNode.getDevID());
            mLocker.writeLock().unlock();
            // Runs after removal and blocks the caller until the node's message thread has closed
            // its session. It returns at once for a node that never connected.
            devNode.stopMsgDeal();
        }else{
            mLocker.readLock().unlock();
        }
    }

    /**
     * True only for a registered node that is currently online. Unlike isReady, it does not check
     * the ODM match.
     */
    public boolean devIsOk(String devID) {
        boolean ret = false;

        mLocker.readLock().lock();
        DevNode node = mMapDev.get(devID);
        mLocker.readLock().unlock();
        if (node == null) {
            return ret;
        }

        ret = node.isOnline() ? true : false;
        return ret;
    }

    /**
     * 设备是否存在
     *
     * @param dev 设备ID|设备信息|设备节点
     * @return true表示设备存在
     */
    public <T> boolean devExist(T dev) {
        // getDevID accepts a String, DevItem or DevNode; any other type resolves to the empty ID.
        mLocker.readLock().lock();
        boolean ret = mMapDev.containsKey(getDevID(dev));
        mLocker.readLock().unlock();

        return ret;
    }

    /**
     * 通过devID或DevItem获取DevNode
     *
     * @param dev devID|DevItem
     * @return DevNode 终端对象
     */
    public <T> DevNode getNode(T dev) {
        // Returns the node whether or not it is online, unlike findOKDev.
        mLocker.readLock().lock();
        DevNode node = mMapDev.get(getDevID(dev));
        mLocker.readLock().unlock();

        return node;
    }

    /**
     * 按设备列表同步DevNode,不在列表中的设备会被删除;
     * @param lstItem 设备列表,为null时直接返回全部DevNode
     * @return ArrayList<DevNode> DevNode对象列表
     */
    public List<DevNode> getAllNode(List<DevItem> lstItem) {
        // Each listed item is passed through addDev, which creates missing nodes, refreshes
        // existing ones and queues relogins where credentials changed.
        List<DevNode> lstNode = new ArrayList<>();

        if (null != lstItem) {
            Set<String> setNodes = new HashSet<>();
            Iterator<DevItem> pos = lstItem.iterator();
            while (pos.hasNext()) {
                DevNode node = addDev(pos.next());
                lstNode.add(node);

                setNodes.add(node.getDevID());
            }

            // Keys are copied under the read lock, so delDev can later take the write lock while
            // this copy is iterated.
            mLocker.readLock().lock();
            Set<String> delSet = new HashSet<>(mMapDev.keySet());
            mLocker.readLock().unlock();

            // Keys left after removal are nodes absent from lstItem. For example, map {A,B,C} and
            // list {A,C} leave {B}, which is deleted and has its session stopped.
            delSet.removeAll(setNodes);
            if (!delSet.isEmpty()) {
                Iterator<?> pos1 = delSet.iterator();
                while (pos1.hasNext()) {
                    delDev(pos1.next());
                }
            }
        } else {
            // With no list, every node is returned and nothing is added or removed.
            lstNode.addAll(mMapDev.values());
        }

        return lstNode;
    }

    /**
     * 打开实时视频流
     *
     * @param dev 设备ID|设备信息|设备节点
     * @param streamType 码流类型
     * @return true表示操作成功
     */
    public <T> boolean openAVStream(T dev, int channelNo, int streamType, CBOnAVData pDataCB, CBPlayState pStateCB) {
        // findOKDev returns null for unknown devices and for nodes not yet online, so streams
        // cannot be requested before the capacity reply.
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            return false;
        }

        // Channels exist only after a capacity reply created them, so a channel number at or
        // beyond that count fails here.
        AVChannel avChannel = node.getAVChannel(channelNo);
        if (avChannel == null) {
            return false;
        }

        // The data callback takes effect immediately. The play-state callback travels inside the
        // command and is attached only when doCmd runs it.
        avChannel.onAVData = pDataCB;
        // Returns whether the command was queued, not whether the stream opened. The stream starts
        // later on a CmdRunnable thread.
        return node.pushCmd(new DNCmd(DN_CMD_OPEN_AV, channelNo, streamType, pStateCB));
    }

    /**
     * 关闭实时视频流
     *
     * @param dev 设备ID|设备信息|设备节点
     */
    public <T> void closeAVStream(T dev, int channelNo) {
        // Offline or unknown devices are ignored; their streams are stopped by stopMsgDeal when
        // the session ends.
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            return;
        }
        AVChannel avChannel = node.getAVChannel(channelNo);
        if (avChannel != null) {
            // Clearing both callbacks here stops frames and the final play-state report from
            // reaching the caller even before the queued close is executed.
            avChannel.onAVData = null;
            avChannel.onPlayState = null;
        }

        // doCmd later calls stopAVDataDeal for this channel, which waits until the stream thread
        // has released its port.
        node.pushCmd(new DNCmd(DN_CMD_CLOSE_AV, channelNo));
    }

    /**
     * 语音对讲，向终端发起对讲请求。<br />
     *
     * @param dev 设备ID|设备信息|设备节点
     * @param channelNo 通道号
     * @param cb 对讲回调
     * @return true表示请求已加入队列，之后会回调onTalkStart
     */
    public <T> boolean startTalk(T dev, int channelNo, CBOnTalk cb) {
        DevNode node = findOKDev(getDevID(dev));
        boolean bForSucc = false;
        do {
            // Refuses when the node is offline or its capacity reply shows no audio output.
            // devType 3 counts as supported; the channel number is not checked against the channel
            // list here.
            if(null == node || !node.isSuppChat(channelNo)) {
                break;
            }
            // onTalk is held per node, not per channel, so a later startTalk on any channel
            // replaces this callback.
            node.onTalk = cb;
            // The outcome arrives later as onTalkStart(succ) on the main thread, posted by
            // TalkRunnable after its server start.
            bForSucc = node.pushCmd(new DNCmd(DN_CMD_OPEN_TALK, channelNo));
        } while (false);

        return bForSucc;
    }

    /**
     * 关闭语音对讲
     * @param dev 设备ID|设备信息|设备节点
     */
    public <T> void stopTalk(T dev, int channelNo) {
        DevNode node = findOKDev(getDevID(dev));
        if(null == node) {
            return;
        }
        // Asynchronous: doCmd only clears isTalk, and TalkRunnable notices within one 300 ms
        // receive timeout and does its own stop and cleanup.
        node.pushCmd(new DNCmd(DN_CMD_CLOSE_TALK, channelNo));
    }

    /**
     * 设置设备配置信息
     * @param dev 设备ID|设备信息|设备节点
     * @param msgCode   消息类型码
     * @param msgBody   消息内容
     * @return true成功
     */
    public <T> boolean setConfig(T dev, int msgCode, byte[] msgBody) {
        DevNode node = findOKDev(getDevID(dev));
        if(null == node) {
            return false;
        }
        // Always channel 0. msgCode is param1, so doCmd hands it with msgBody directly to
        // sendIOMsg on the node's main client handle.
        return node.pushCmd(new DNCmd(DN_CMD_CONFIG_SET, 0, msgCode, msgBody));
    }

    /**
     * 获取设备配置信息
     * @param dev 设备ID|设备信息|设备节点
     * @param msgCode   消息类型码
     * @param msgBody   消息内容
     * @return true表示成功
     */
    public <T> boolean getConfig(T dev, int msgCode, byte[] msgBody) {
        DevNode node = findOKDev(getDevID(dev));
        if(null == node) {
            return false;
        }
        // Replies whose message type is in MsgRunnable's forward list reach onCfgMsg on the main
        // thread with their raw body.
        return node.pushCmd(new DNCmd(DN_CMD_CONFIG_GET, 0, msgCode, msgBody));
    }

    /**
     * 发送音频数据到终端
     * @param dev 设备ID|设备信息|设备节点
     * @param channelNo 通道号
     * @param body 音频数据
     */
    public <T> void sendTalkData(T dev, int channelNo, byte[] body) {
        DevNode node = findOKDev(getDevID(dev));
        if (null == node) {
            return;
        }

        // Audio is sent from the caller's thread, bypassing the command queue. It is dropped while
        // no talk server handle exists, i.e. before TalkRunnable's start succeeds or after it
        // stops.
        node.sendTalkData(channelNo, body);
    }

    /**
     * 发送PTZ控制命令到终端
     * @param dev 设备ID|设备信息|设备节点
     * @param channelNo 通道号
     * @param iCmd 控制命令
     * @param iParam1 参数1
     * @param iParam2 参数2
     */
    public <T> void sendPTZCtrl(T dev, int channelNo, int iCmd, byte iParam1, int iParam2) {
        DevNode node = findOKDev(getDevID(dev));
        if (null == node) {
            return;
        }

        // The struct is serialised with CppStruct.toBuffer below and sent through the command
        // queue.
        CppStruct.SMsgAVIoctrlPtzCmd ptzCmd = new CppStruct.SMsgAVIoctrlPtzCmd();
        ptzCmd.channel = (byte) channelNo;
        // Maps the caller's command number to the device's control value. Most cases put iParam1
        // into speed, while 33 and 35 put it into point; iParam2 is only used in the log line.
        switch (iCmd)
        {
            case 0:
                ptzCmd.control = 0;
                ptzCmd.speed = iParam1;
                break;
            case 1:
                ptzCmd.control = 2;
                ptzCmd.speed = iParam1;
                break;
            case 2:
                ptzCmd.control = 7;
                ptzCmd.speed = iParam1;
                break;
            case 3:
                ptzCmd.control = 6;
                ptzCmd.speed = iParam1;
                break;
            case 4:
                ptzCmd.control = 8;
                ptzCmd.speed = iParam1;
                break;
            case 5:
                ptzCmd.control = 1;
                ptzCmd.speed = iParam1;
                break;
            case 6:
                ptzCmd.control = 5;
                ptzCmd.speed = iParam1;
                break;
            case 7:
                ptzCmd.control = 3;
                ptzCmd.speed = iParam1;
                break;
            case 8:
                ptzCmd.control = 4;
                ptzCmd.speed = iParam1;
                break;
            case 12:
                ptzCmd.control = 21;
                ptzCmd.speed = iParam1;
                break;
            case 13:
                ptzCmd.control = 22;
                ptzCmd.speed = iParam1;
                break;
            case 14:
                ptzCmd.control = 23;
                ptzCmd.speed = iParam1;
                break;
            case 15:
                ptzCmd.control = 24;
                ptzCmd.speed = iParam1;
                break;
            case 16:
                ptzCmd.control = 26;
                ptzCmd.speed = iParam1;
                break;
            case 17:
                ptzCmd.control = 25;
                ptzCmd.speed = iParam1;
                break;
            case 33:
                ptzCmd.control = 10;
                ptzCmd.point = iParam1;
                break;
            case 35:
                ptzCmd.control = 12;
                ptzCmd.point = iParam1;
                break;
            default:
                // Unmapped command numbers, e.g. 9 or 10, are logged and nothing is sent.
                eLog(TAG, 0, "sendPTZCtrl(cmd=%d, param1=%d, param2=%d)未处理", iCmd, iParam1, iParam2);
                return;
        }
        // 4097 is the msgCode that doCmd passes to sendIOMsg; the serialised struct is the
        // payload.
        node.pushCmd(new DNCmd(DN_CMD_PTZ_CTRL, channelNo, 4097, CppStruct.toBuffer(ptzCmd)));
    }

    /**
     * 查询录像文件
     *
     * @param dev 设备ID|设备信息|设备节点
     * @param channelNo 通道号
     * @param date 搜索录像当天具体日期
     * @param fileSearch 查询录像回调函数
     */
    public <T> boolean searchRecordFile(T dev, int channelNo, CppStruct.STimeDay date,
                                        CBRemoteFileSearch fileSearch) {
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            Log.e(TAG, "searchRecordFile: 获取的Devnode为空!");
            return false;
        }
        // A channel number not yet created from the capacity reply makes the search fail.
        AVChannel avChannel = node.getAVChannel(channelNo);

        if (avChannel == null) {
            return false;
        }

        // The callback is stored per node, so a new search replaces the previous listener.
        // MsgRunnable drops list replies while it is null.
        node.onFileSearch = fileSearch;

        CppStruct.SMsgAVIoctrlListEventReq listReq = new CppStruct.SMsgAVIoctrlListEventReq();
        listReq.channel = channelNo;

        // The window spans the whole given day. The start time gets only the date, and the end
        // time is 23:59:59 of that same date.
        listReq.event = 0;
        listReq.stStartTime.year = date.year;
        listReq.stStartTime.month = date.month;
        listReq.stStartTime.day = date.day;
        listReq.stEndTime.year = date.year;
        listReq.stEndTime.month = date.month;
        listReq.stEndTime.day = date.day;
        listReq.stEndTime.hour = 23;
        listReq.stEndTime.minute = 59;
        listReq.stEndTime.second = 59;

        iLog(TAG, "searchRecordFile(%s, channel:%d )", node.getDevID(), channelNo);
        // 792 goes out as the message code. Results come back as type 793 and can span several
        // replies until one carries endflag 1; they are delivered on the message thread.
        return node.pushCmd(new DNCmd(DN_CMD_RECORD_SEARCH, channelNo, 792, CppStruct.toBuffer(listReq)));
    }

    /**
     * 停止查询录像文件
     *
     * @param dev 设备ID|设备信息|设备节点
     */
    public <T> void searchRecordFileStop(T dev) {
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            return;
        }
        // Only detaches the callback. No stop request is sent, so later list replies are still
        // parsed and then discarded.
        node.onFileSearch = null;
    }

    /**
     * 播放录像数据
     *
     * @param dev 设备ID|设备信息|设备节点
     * @param channelNo 通道号
     * @param date 录像中当天具体时间 0:00:00 ~ 23:59:59
     * @param cbOnAVData 视音频数据接收回调
     * @param cbOnPlayState 播放已录像状态回调
     * @return 回放句柄(WeakReference<AVChannel>)，失败返回null
     */
    public <T> Object replayStart(T dev, int channelNo, CppStruct.STimeDay date,
                                  CBOnAVData cbOnAVData, CBPlayState cbOnPlayState) {
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            return null;
        }
        AVChannel avChannel = node.getAVChannel(channelNo);

        if (avChannel == null) {
            return null;
        }

        avChannel.onPlayState = null; // the channel's live stream stops: replay takes the channel over
        // Blocks until any live VideoRunnable on this channel has returned its port and reset
        // avHandle to -1. Without this, the replay client would share the channel with a running
        // live stream.
        avChannel.stopAVDataDeal();
        avChannel.onAVData = cbOnAVData;
        avChannel.onPlayState = cbOnPlayState;
        CppStruct.SMsgAVIoctrlPlayRecord playCtrl = new CppStruct.SMsgAVIoctrlPlayRecord();
        playCtrl.channel = channelNo;
        // Command 16 is also the value MsgRunnable's 795 handler treats as the replay-start reply
        // (its own comment marks it 回放开始).
        playCtrl.command = 16;
        playCtrl.stTimeDay = date;
        playCtrl.Param = replayMode;

        iLog(TAG, "replayStart(%s, channel:%d)", node.getDevID(), channelNo);
        // replayChannel marks the node as in replay mode. The 795 handler in MsgRunnable uses it
        // to decide which channel gets the replay VideoRunnable.
        node.replayChannel = new WeakReference<>(avChannel);
        if (!node.pushCmd(new DNCmd(DN_CMD_REPLAY_START, channelNo, 794,
                CppStruct.toBuffer(playCtrl)))) {
            return null;
        }

        // The handle returned is the very WeakReference stored in replayChannel; replayStop,
        // replayPause and replaySeek cast their handle back to it.
        return node.replayChannel;
    }

    /**
     * 停止播放录像数据
     */
    public void replayStop(Object playHandle) {
        if (null == playHandle) {
            return;
        }

        // Unchecked cast: any handle other than the one replayStart returned throws
        // ClassCastException.
        AVChannel avChannel = ((WeakReference<AVChannel>) playHandle).get();
        // Returns silently if the channel was collected or the replay was already stopped, so a
        // second replayStop call on the same handle does nothing.
        if (null == avChannel || null == avChannel.owner.replayChannel) {
            return;
        }
        // Cleared before queueing, so later pause or seek calls on this handle fail and
        // MsgRunnable ignores further 795 replies.
        avChannel.owner.replayChannel = null;

        iLog(TAG, "replayStop(%s, channel:%d)",
                avChannel.owner.getDevID(), avChannel.getChannelNo());
        // The queued DN_CMD_REPLAY_STOP clears onPlayState and calls stopAVDataDeal. The replay
        // VideoRunnable then sends control command 1 and stops its own client on exit.
        avChannel.owner.pushCmd(new DNCmd(DN_CMD_REPLAY_STOP, avChannel.getChannelNo()));
    }

    /**
     * 暂停播放录像数据
     *
     * @return true表示成功
     */
    public boolean replayPause(Object playHandle, boolean pause) {
        if (null == playHandle) {
            return false;
        }

        AVChannel avChannel = ((WeakReference<AVChannel>) playHandle).get();
        if (null == avChannel || null == avChannel.owner.replayChannel) {
            return false;
        }
        CppStruct.SMsgAVIoctrlPlayRecord playCtrl = new CppStruct.SMsgAVIoctrlPlayRecord();
        playCtrl.channel = avChannel.getChannelNo();
        // Command 0 with Param 1 pauses and Param 0 resumes, as chosen from the pause argument.
        playCtrl.command = 0;
        playCtrl.Param = pause ? 1 : 0;

        avChannel.replayPause = pause; // 暂停时无数据不按超时处理

        iLog(TAG, "replayPause(%s, channel:%d)",
                avChannel.owner.getDevID(), avChannel.getChannelNo());
        // Sent as a node-level control message, so doCmd uses sendIOMsg on the main client handle
        // with code 794, the same code replayStart used.
        return avChannel.owner.pushCmd(new DNCmd(DN_CMD_CONTROL_MSG, avChannel.getChannelNo(),
                794, CppStruct.toBuffer(playCtrl)));
    }

    /**
     * Seek播放I帧录像
     *
     * @return true表示成功
     */
    public boolean replaySeek(Object playHandle, CppStruct.STimeDay date, long seekTime) {
        if (null == playHandle) {
            return false;
        }

        AVChannel avChannel = ((WeakReference<AVChannel>) playHandle).get();
        if (null == avChannel || null == avChannel.owner.replayChannel) {
            return false;
        }

        CppStruct.SMsgAVIoctrlPlayRecord playCtrl = new CppStruct.SMsgAVIoctrlPlayRecord();
        playCtrl.channel = avChannel.getChannelNo();
        // Command 6 carries the new position in stTimeDay, while Param repeats replayMode as in
        // replayStart.
        playCtrl.command = 6;
        playCtrl.stTimeDay = date;
        playCtrl.Param = replayMode;

        // Clears pause so the 20 s no-data timeout in VideoRunnable applies again after the seek.
        avChannel.replayPause = false;
        iLog(TAG, "replaySeek(%s, channel:%d)",
                avChannel.owner.getDevID(), avChannel.getChannelNo());
        // Drops the client's buffered frames and records seekTime. VideoRunnable compares seekTime
        // directly with each frame's utctime, so it must be in the same units; nothing is stored
        // if the channel has no handle.
        avChannel.cleanBuffer(seekTime);
        return avChannel.owner.pushCmd(new DNCmd(DN_CMD_CONTROL_MSG, avChannel.getChannelNo(),
                794, CppStruct.toBuffer(playCtrl)));

    }

    /**
     * 重连设备
     *
     * @param reconnectAll true强制重新登录,false仅发送心跳
     */
    public void reconnectAll(boolean reconnectAll) {

        iLog(TAG, "reconnectAll: " + reconnectAll);

        if (reconnectAll) {
            // A forced reconnect first stops the SDK's pending connects, the same family of call
            // needReconnect uses per session when a connect times out.
            IOTCAPIs.IOTC_Connect_Stop();
        }

        // After disconnectAll the thread reference is null, so this call only restarts the work
        // thread. That thread then reconnects nodes through needReconnect instead of through
        // queued commands.
        if (null == mWorkThread) {
            mWorkThread = new Thread(new WorkRunnable(this), "mWorkThread");
            mWorkThread.setPriority(Thread.NORM_PRIORITY + 2);
            mWorkThread.start();
        } else {
            Iterator<Map.Entry<String, DevNode>> pos = mMapDev.entrySet().iterator();
            while (pos != null && pos.hasNext()) {
                Map.Entry<?, DevNode> entry = pos.next();
                if (null == entry) {
                    break;
                }
                DevNode node = entry.getValue();

                // Offline nodes accept the relogin but reject the heartbeat, and the relogin only
                // executes once the node is online.
                if (reconnectAll) {
                    node.pushCmd(new DNCmd(DN_CMD_RELOGIN));
                    iLog(TAG, "reconnectAll() DN_CMD_RELOGIN, devID=%s", node.getDevID());
                } else {
                    node.pushCmd(new DNCmd(DN_CMD_HARTBEAT));
                    iLog(TAG, "reconnectAll() DN_CMD_HARTBEAT, devID=%s", node.getDevID());
                }
            }
        }
    }

    /**
     * 断开所有终端连接
     */
    public void disconnectAll() {
        iLog(TAG, "disconnectAll: " );

        if (mWorkThread != null) {
            // Interrupting ends the work thread's loop at its next node check or during its timed
            // wait. Tasks already in its pool keep running until they finish.
            mWorkThread.interrupt();
            mWorkThread = null;
        }

        // Stops pending SDK connects before the sessions are torn down.
        IOTCAPIs.IOTC_Connect_Stop();

        // stopMsgDeal blocks per node until its session closes, so it runs on a separate thread
        // that the caller waits on for at most 3 s. Nodes still closing after that keep going in
        // the background.
        Thread myThead = new Thread(new Runnable() {
            @Override
            public void run() {
                Iterator<Map.Entry<String, DevNode>> pos = mMapDev.entrySet().iterator();
                while (pos != null && pos.hasNext()) {
                    Map.Entry<?, DevNode> entry = pos.next();
                    if (null == entry) {
                        break;
                    }
                    DevNode node = entry.getValue();
                    node.stopMsgDeal();
                }
            }
        });
        myThead.setPriority(Thread.MAX_PRIORITY);
        myThead.start();
        try {
            myThead.join(3000);
        } catch (InterruptedException e) {
            iLog(TAG, "disconnectAll() Exception, thread exit timeout");
        }
    }

    /**
     * 返回当前Session的状态信息
     *
     * @param dev 设备ID|设备信息|设备节点
     */
    public <T> St_SInfoEx getSessionInfo(T dev) {
        // Null for offline or unknown devices, as well as when the SDK check fails.
        DevNode node = findOKDev(getDevID(dev));
        if (node == null) {
            return null;
        }
        return node.getSessionInfo();
    }
    /**
     * Runs once at class load through smNetDev. Because initMsgHandler only builds the handler on
     * the main looper, first touching this class from a worker thread leaves mMsgHander null.
     */
    private NetDevManager() {
        sdkInit();
        initMsgHandler();

        mWorkThread = new Thread(new WorkRunnable(this), "mWorkThread");
        mWorkThread.setPriority(Thread.NORM_PRIORITY + 2);
        mWorkThread.start();
    }

    private void sdkInit() {
        // These settings are applied in this order: the session alive timeout is set before
        // IOTC_Initialize2, and the connection timeouts after the AV layer is initialised.
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(3);
        int fnRet = IOTCAPIs.IOTC_Initialize2(0);
        // A failed initialise is only logged; the remaining setup calls still run.
        if (sdkError(fnRet)) {
            eLog(TAG, fnRet, "IOTC_Initialize2()");
        }
        AVAPIs.avInitialize(100);
        IOTCAPIs.IOTC_Setup_P2PConnection_Timeout(5 * 1000);
        IOTCAPIs.IOTC_Setup_LANConnection_Timeout(2500);
    }

    /**
     * Empties the registry without calling stopMsgDeal on the nodes, stops the work thread, then
     * deinitialises the AV layer before the IOTC layer.
     */
    public void finalize() {
        mLocker.writeLock().lock();
        mMapDev.clear();
        mLocker.writeLock().unlock();
        if (null != mWorkThread) {
            mWorkThread.interrupt();
            mWorkThread = null;
        }
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }

    /**
     * Any negative return counts as an error. Zero and positive values are the handles, session
     * ids or lengths the SDK calls return.
     */
    private static boolean sdkError(int errCode) {
        return errCode < 0;
    }

    /**
     * Returns false when interrupted, which the receive loops treat as a reason to exit.
     * Thread.sleep clears the interrupt flag when it throws.
     */
    public static boolean msSleep(int msec) {
        try {
            Thread.sleep(msec);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Compares exact runtime classes: a DevNode matches the third branch, not the DevItem one. Any
     * other type, and null, give the empty string.
     */
    private <T> String getDevID(T dev) {
        String devID = "";
        if (null == dev) {
            return devID;
        }
        if (dev.getClass().equals(String.class)) {
            devID = (String) dev;
        } else if (dev.getClass().equals(DevItem.class)) {
            devID = ((DevItem) dev).getDevID();
        } else if (dev.getClass().equals(DevNode.class)) {
            devID = ((DevNode) dev).getDevID();
        }
        return devID;
    }

    /**
     * One remote device. It extends DevItem for identity and credentials and holds the SDK session
     * id, the main client handle on port slot 0, a pool of per-channel port handles, the channel
     * list built from the capacity reply, and the queue of pending DNCmds that CmdRunnable drains.
     */
    public static class DevNode extends DevItem {
        // 服务器连接
        public static final int TUTK_MAX_PORT_NUM = 0x10;
        public static final int TUTK_RECV_TIMEOUT = 300; // ms, 接收消息超时
        public static final int TUTK_RECV_VIDEO_TIMEOUT = 20 * 1000; // ms, 大于该超时时间没能收到视频数据，播放停止

        public static final int TUTK_NOREADY_TIMEOUT = 5; // 秒, 重连间隔
        public static final int TUTK_CONNECT_TIMEOUT = 10; // 秒, 连接超时

        /**
         * 各端口状态
         */
        private int[] portList = new int[TUTK_MAX_PORT_NUM];
        /**
         * 端口占用列表，true则表示端口被占用
         */
        private boolean[] portBusy = new boolean[TUTK_MAX_PORT_NUM];

        /**
         * 通道列表
         */
        private List<AVChannel> chnlList = new ArrayList<>();
        /**
         * 对讲回调
         */
        private CBOnTalk onTalk;
        /**
         * 搜索录像回调
         */
        private CBRemoteFileSearch onFileSearch;
        /**
         * 记录当前在回放状态的一个通道,为null表示当前还没进入回放模式
         */
        private WeakReference<AVChannel> replayChannel;
        /**
         * 协议层的SessionID
         */
        private int mSessionID = -1;
        /**
         * 正在连接中的SessionID
         */
        private int mFreeConnSID = -1;
        /**
         * 客户端控制句柄
         */
        private int mClientHandle = -1;
        /**
         * 当前聊天句柄
         */
        private int mTalkHandle = -1;
        /**
         * 消息命令处理的线程是否工作中
         */
        private boolean msgThreadWork = false;
        /**
         * 待执行命令队列
         */
        private List<DNCmd> mCmdList = new ArrayList<>();
        /**
         * Guards mCmdList. pushCmd, needDoCmd, doCmd and devConnect hold it only around list
         * access, never across SDK calls.
         */
        private ReentrantLock mCmdLock = new ReentrantLock();
        /**
         * 最后一次连接服务器时间,单位:ms
         */
        private long mLastConnTime = 0;
        /**
         * 最后一次心跳时间,单位:ms
         */
        private long mLastHeartTime = 0;
        /**
         * 设备能力
         */
        private CppStruct.SMsgAVIoctrlGetCapacityResp mCapacityResp;
        /**
         * 已发送几次心跳，发第一次记1，收到服务器消息清0
         */
        private int mHeartRequNum = 0;
        /**
         * 任务有可能比较长,设置任务激活标记
         */
        private boolean mThreadWorking = false;
        /**
         * 状态标记: false未连接
         */
        private boolean isOnline = false;
        /**
         * 上次重新登录错误码
         */
        private int lastErrCode;
        /**
         * 对象管理
         */
        private NetDevManager mManager;

        public DevNode(DevItem item) {
            // Every node is bound to the singleton, whose mEvent its pushCmd notifies.
            mManager = NetDevManager.getInstance();

            setDevItem(item);

            // portLock must exist before clearAllPort, which locks it. clearAllPort(false) only
            // marks all 16 slots free with handle -1 and stops nothing.
            portLock = new ReentrantLock();
            clearAllPort(false);
        }

        private void setDevItem(DevItem item) {
            // Copies identity, credentials and name. The channel count is set separately by
            // MsgRunnable through setCamNum.
            setId(item.getId());
            setDevID(item.getDevID());
            setUser(item.getUser());
            setPass(item.getPass());
            setDevName(item.getDevName());
        }

        /**
         * 是否登录失败
         *
         * @return true登录失败
         */
        public boolean isLoginFail() {
            // lastErrCode is set by sendErrToHandler, and only while the handler exists. While
            // this returns true, needReconnect stops retrying until addDev or setOnline clears the
            // code.
            return (lastErrCode == ERR_QF_USER_PASSWORD);
        }

        public int getLastErrCode() {
            return lastErrCode;
        }

        public void setLastErrCode(int lastErrCode) {
            this.lastErrCode = lastErrCode;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public boolean isReady() {
            // Online and confirmed to be of the expected ODM; false before any capacity reply.
            return (isOnline && isValidDevice());
        }

        public void setOnline(boolean online) {
           isOnline = online;
           // Clears lastErrCode in both directions. devClear goes through here, so the ODM error
           // set in MsgRunnable is cleared on exit, and reconnects stay blocked by isDiffODM
           // through mCapacityResp instead.
           lastErrCode = 0;

           resetHeart();  // 手动强制设置在线时，需要重置心跳
        }

        /**
         * 是否支持音频
         *
         * @return true表示支持
         */
        public boolean isSuppAudio(int chNo) {
            // chNo is not used, because the capability is device-wide. With no capacity reply yet
            // the answer is false, and devType 3 counts as supporting audio regardless of the
            // flag.
            if (null == mCapacityResp) {
                return false;
            }

            if (mCapacityResp.devType == 3) {
                return true;
            }

            return (mCapacityResp.suportAudioIn != 0);
        }

        /**
         * 是否支持双向语音对讲
         *
         * @return true表示支持
         */
        public boolean isSuppChat(int chNo) {
            // Same rule as isSuppAudio but for audio output: false before the capacity reply, true
            // for devType 3, otherwise the suportAudioOut flag.
            if (null == mCapacityResp) {
                return false;
            }

            if (mCapacityResp.devType == 3) {
                return true;
            }

            return (mCapacityResp.suportAudioOut != 0);
        }

        /**
         * 是否支持带PTZ控制
         *
         * @return true表示支持
         */
        public boolean isSuppPTZ(int chNo) {
            // Same pattern for PTZ: false before the capacity reply, true for devType 3, otherwise
            // suportPTZ.
            if (null == mCapacityResp) {
                return false;
            }

            if (mCapacityResp.devType == 3) {
                return true;
            }

            return (mCapacityResp.suportPTZ != 0);
        }
        /**
         * 是否支持全景摄像头
         *
         * @return true表示支持
         */
        public boolean isPanorama(int chNo) {
            // devType 3 is never panoramic; otherwise only devType 2 is, so 0, 1 or any other type
            // gives false.
            if (null == mCapacityResp) {
                return false;
            }

            if (mCapacityResp.devType == 3) {
                return false;
            }

            return (mCapacityResp.devType == 2);
        }

        public int panoramaMode(int chNo) {
            // Returns 1 without a capacity reply or for devType 3. Otherwise it returns 1 only
            // when panoramaMode is 1 and 0 for any other value, e.g. 2 gives 0.
            if (null == mCapacityResp) {
                return 1;
            }

            if (mCapacityResp.devType == 3) {
                return 1;
            }

            return (mCapacityResp.panoramaMode == 1) ? 1 : 0;
        }

        /**
         * 检查不同方案设备
         * @return true表示设备和正式方案不符
         */
        private boolean isDiffODM() {
            // False before the capacity reply, so a device not yet identified is still retried.
            // Both this and isValidDevice read odmFlag through the singleton.
            return (mCapacityResp != null && mCapacityResp.odmID != smNetDev.odmFlag);
        }
        /**
         * 是否正规方案设备
         * @return true表示设备ok
         */
        public boolean isValidDevice() {
            return (mCapacityResp != null && mCapacityResp.odmID == smNetDev.odmFlag);
        }

        /**
         * 返回设备能力
         *
         * @return SMsgAVIoctrlGetCapacityResp
         */
        public CppStruct.SMsgAVIoctrlGetCapacityResp getmCapacityResp() {
            return mCapacityResp;
        }

        /**
         * 端口信息
         */
        private ReentrantLock portLock;
        /**
         * Slot where getFreePort starts its next scan, so consecutive streams take slots in turn.
         */
        private int portCursor;

        private void clearAllPort(boolean delClient) {
            portLock.lock();
            portCursor = 0;
            for (int i = 0; i < TUTK_MAX_PORT_NUM; i++) {
                if (delClient) {
                    // With delClient, the extra channel ports are stopped, but the slot holding
                    // mClientHandle is skipped because devClear stops that handle itself right
                    // after.
                    if (portList[i] != mClientHandle && portList[i] != -1) {
                        AVAPIs.avClientStop(portList[i]);
                    }
                }
                portList[i] = -1;
                portBusy[i] = false;
            }
            portLock.unlock();
        }

        /**
         * Port count is the channel count plus one, capped at 16, and stays 1 for zero or one
         * channel. For example, 4 channels give 5 slots (0 to 4) and 20 channels give 16. It needs
         * a capacity reply to have arrived.
         */
        private int getMaxPortValue() {
            int videoPortNum = 1;
            if (mCapacityResp.suportChannelNum > videoPortNum) {
                videoPortNum = mCapacityResp.suportChannelNum + 1;
                if (videoPortNum > TUTK_MAX_PORT_NUM) {
                    videoPortNum = TUTK_MAX_PORT_NUM;
                }
            }
            return videoPortNum;
        }

        /**
         * Scans from portCursor, wrapping within the allowed slot count, marks the first free slot
         * busy and returns its stored handle. For example, with 3 slots and the cursor at 2, it
         * tries 2, 0, then 1. The handle is -1 if that slot never got a client, which callers see
         * like the no-free-slot result.
         */
        public int getFreePort() {
            int allCh = getMaxPortValue();
            portLock.lock();
            for (int i = 0; i < allCh; i++) {
                int pos = (portCursor + i) % allCh;
                if (!portBusy[pos]) {
                    portBusy[pos] = true;
                    portCursor = pos + 1;
                    portLock.unlock();
                    return portList[pos];
                }
            }
            portLock.unlock();
            return -1;
        }

        /**
         * Frees the first slot holding this handle. -1 is ignored because every unopened slot
         * holds that value.
         */
        public void recyclePort(int port) {
            portLock.lock();

            if (port != -1) {
                for (int i = 0; i < TUTK_MAX_PORT_NUM; i++) {
                    if (portList[i] == port) {
                        portBusy[i] = false;
                        break;
                    }
                }
            }
            portLock.unlock();
        }

        /**
         * 通过通道号获取通道实例
         *
         * @return 通道实例
         */
        AVChannel getAVChannel(int chNo) {
            // Returns null for numbers at or beyond the channel count. The count is 0 until the
            // first capacity reply, and the list only ever grows.
            if (chNo >= chnlList.size()) {
                return null;
            }
            return chnlList.get(chNo);
        }

        /**
         * 通道状态:true忙
         *
         * @return 是否连接工作中
         */
        public boolean isWorking() {
            // True while a MsgRunnable is connecting or a CmdRunnable is draining commands; the
            // work thread relies on it to avoid starting a second task for the node.
            return mThreadWorking;
        }

        public void setWorking(boolean value) {
            mThreadWorking = value;
        }

        /**
         * 放入一个命令到队列
         *
         * @param cmd  命令
         * @return true | false
         */
        public boolean pushCmd(DNCmd cmd) {
            // Offline nodes accept only the relogin and return false for everything else. The
            // result is true whenever the command is accepted, even if it cancelled against a
            // pending counterpart instead of being added.
            if (!isOnline() && DN_CMD_RELOGIN != cmd.cmdCode) {
                return false;
            }

            boolean insert = true;
            mCmdLock.lock();
            Iterator<DNCmd> i = mCmdList.iterator();
            while (i.hasNext()) {
                DNCmd posCmd = i.next();
                // A pending command with the same code, channel and param1 (compared by reference)
                // is dropped, so the new one replaces it at the tail. A pending command whose code
                // is this one plus DN_CMD_BASE_PAIR is removed and the new one is not added. For
                // example, a queued DN_CMD_CLOSE_TALK for channel 0 followed by DN_CMD_OPEN_TALK
                // for channel 0 leaves neither queued.
                if (posCmd.cmdCode == cmd.cmdCode && posCmd.channelNo == cmd.channelNo && posCmd.param1 == cmd.param1) {
                    i.remove();
                } else if ((posCmd.cmdCode == (cmd.cmdCode + DN_CMD_BASE_PAIR)) &&
                        (posCmd.channelNo == cmd.channelNo) &&
                        posCmd.param1 == cmd.param1) {
                    insert = false;
                    i.remove();
                }
            }

            if (insert) {
                mCmdList.add(cmd);
                // Wakes the work thread so a CmdRunnable can start without waiting out the rest of
                // the 2 s timed wait.
                synchronized (mManager.mEvent) {
                    mManager.mEvent.notify();
                }
            }

            mCmdLock.unlock();

            return true;
        }

        /**
         * 是否需要执行命令
         *
         * @return true 需要
         */
        public boolean needDoCmd() {
            // Offline nodes report nothing to do, so commands queued before the connection sit
            // until devConnect clears them.
            if (!isOnline()) {
                return false;
            }
            mCmdLock.lock();
            boolean result = !mCmdList.isEmpty();
            mCmdLock.unlock();

            return result;
        }

        /**
         * 是否需要重连
         *
         * @return true 需要
         */
        public boolean needReconnect() {
            // No reconnect while online, after a password error, for a device of another ODM, or
            // while the message loop still runs.
            if (isOnline() || isLoginFail() || isDiffODM() || msgThreadWork) {
                return false;
            }

            // A connect is already in flight. Once TUTK_CONNECT_TIMEOUT (10 s) has passed since
            // mLastConnTime, the SDK connect for that session id is aborted; isWorking is then
            // re-read, so this is true only if the task ended meanwhile.
            if (isWorking()) {
                if (mFreeConnSID != -1
                        && System.currentTimeMillis() - mLastConnTime >= TUTK_CONNECT_TIMEOUT * 1000) {
                    IOTCAPIs.IOTC_Connect_Stop_BySID(mFreeConnSID); // 连接超时,停止本次连接尝试
                }
                return !isWorking();
            }

            // Idle and offline: retry once TUTK_NOREADY_TIMEOUT (5 s) has passed since the last
            // attempt. A relogin sets mLastConnTime to 0, which makes the retry immediate.
            return System.currentTimeMillis() - mLastConnTime >= TUTK_NOREADY_TIMEOUT * 1000;
        }

        /**
         * 是否需要发送心跳包
         *
         * @return true 需要
         */
        public boolean needSendHeart() {
            // Checked on each work-thread pass while online and idle, acting at most once every 4
            // s. mHeartRequNum counts heartbeats sent since traffic was last received; resetHeart
            // zeroes it on each message or video frame.
            if (isOnline() && !isWorking()) {
                long lCurTime = System.currentTimeMillis();
                if (lCurTime - mLastHeartTime >= 1000 * 4) {
                    mLastHeartTime = lCurTime;

                    // A count still above zero means the heartbeat sent 4 s ago got no traffic
                    // back, so a relogin is queued instead of another heartbeat. For example, a
                    // heartbeat at t=0 sets the count to 1, and with silence until t=4 s the
                    // relogin follows.
                    if (mHeartRequNum > 0) {
                        pushCmd(new DNCmd(DN_CMD_RELOGIN)); // 服务器未回心跳包，重连

                        iLog(TAG, "needSendHeart() DN_CMD_RELOGIN");
                        return false;
                    } else {
                        return true;
                    }
                }
            }

            return false;
        }

        private void resetHeart() {
            mLastHeartTime = System.currentTimeMillis();
            mHeartRequNum = 0;
        }

        /**
         * 处理一个命令
         */
        public void doCmd() {
            if (!isOnline()) {
                return;
            }
            DNCmd posCmd = null;
            mCmdLock.lock();
            // Takes the head command. A heartbeat is discarded whenever more commands follow it,
            // so a run of queued heartbeats collapses to the last one, or to none if anything else
            // is pending.
            while (!mCmdList.isEmpty()) {
                posCmd = mCmdList.remove(0);
                if (posCmd.cmdCode == DN_CMD_HARTBEAT && !mCmdList.isEmpty()) {
                    continue; // 丢失多余的心跳包
                }
                break;
            }
            // The lock is released before executing, so other threads can keep queueing while a
            // slow SDK call runs. This includes startAVDataDeal pushing its stream-control command
            // from inside this method.
            mCmdLock.unlock();

            if (posCmd == null) {
                return;
            }

            switch (posCmd.cmdCode) {
                case DN_CMD_CONTROL_MSG:
                case DN_CMD_PTZ_CTRL:
                case DN_CMD_CONFIG_SET:
                case DN_CMD_CONFIG_GET:
                case DN_CMD_RECORD_SEARCH:
                case DN_CMD_REPLAY_START:
                    // These commands carry the message code in param1 and the payload in param2,
                    // and are sent on the node's main client handle.
                    sendIOMsg((Integer) posCmd.param1, (byte[]) posCmd.param2);
                    break;
                case DN_CMD_RELOGIN:
                    // Zeroing mLastConnTime makes needReconnect pass as soon as the session ends.
                    // stopMsgDeal blocks this CmdRunnable until MsgRunnable's devClear has reset
                    // mSessionID.
                    mLastConnTime = 0; // 强制再重连
                    if (isOnline()) {
                        stopMsgDeal();
                    }
                    break;
                case DN_CMD_HARTBEAT:
                    CppStruct.SMsgAVIoctrlHeartbeatReq heartbeatReq = new CppStruct.SMsgAVIoctrlHeartbeatReq();
                    // seqNo counts up from 1 after each resetHeart, and needSendHeart reads the
                    // same counter. timeStamp is the low 32 bits of the millisecond clock.
                    heartbeatReq.seqNo = ++mHeartRequNum;
                    heartbeatReq.timeStamp = (int) System.currentTimeMillis();
                    sendIOMsg(2192, CppStruct.toBuffer(heartbeatReq));
                    break;
                default: {
                    // Channel commands for a channel number the device does not have are dropped
                    // silently.
                    AVChannel avChannel = getAVChannel(posCmd.channelNo);
                    if (avChannel == null) {
                        break;
                    }

                    switch (posCmd.cmdCode) {
                        case DN_CMD_OPEN_AV:
                            // The play-state callback from openAVStream is attached here, just
                            // before the stream thread starts.
                            avChannel.onPlayState = (CBPlayState) posCmd.param2;
                            avChannel.startAVDataDeal((Integer) posCmd.param1);
                            break;
                        case DN_CMD_CLOSE_AV:
                            avChannel.onPlayState = null;
                            avChannel.stopAVDataDeal();
                            break;
                        case DN_CMD_OPEN_TALK:
                            // A talk already running on this channel is not started twice.
                            // TalkRunnable sets isTalk itself after sending its speaker request.
                            if (!avChannel.isTalk) {
                                new Thread(new AVChannel.TalkRunnable(avChannel), String.format("TalkRunnable(id=%s, ch=%d)", getDevID(), posCmd.channelNo)).start();
                            }
                            break;
                        case DN_CMD_CLOSE_TALK:
                            // Only clears the flag; TalkRunnable sees it, sends its stop request
                            // and releases the talk handle itself.
                            avChannel.isTalk = false;
                            break;
                        case DN_CMD_CHANNEL_CONTROL_MSG:
                            // Channel-level messages go out on the channel's own handle, e.g. the
                            // stream-control request that startAVDataDeal queues with code 800.
                            avChannel.sendCtrlMsg((Integer) posCmd.param1, (byte[]) posCmd.param2);
                            break;
                        case DN_CMD_REPLAY_STOP:
                            avChannel.onPlayState = null;
                            avChannel.stopAVDataDeal();
                            break;
                    }
                }
                    break;
            }
        }

        public St_SInfoEx getSessionInfo() {
            // Null when no session is held or the SDK check fails, so callers must not assume a
            // result.
            if (INVALID_SESSION_ID != mSessionID) {
                St_SInfoEx sinfo = new St_SInfoEx();
                int fnRet = IOTCAPIs.IOTC_Session_Check_Ex(mSessionID, sinfo);
                if (!sdkError(fnRet)) {
                    return sinfo;
                }
            }
            return null;
        }

        private boolean sendIOMsg(int msgCode, byte[] body) {
            // Fails without a main client handle, i.e. before devConnect succeeds or after
            // devClear.
            if (mClientHandle == -1) {
                return false;
            }
            // A null payload becomes a zero-length array, as with the capability request sent with
            // no body.
            if (null == body) {
                body = new byte[0];
            }
            // 心跳请求不打印日志
            if (2192 != msgCode) {
                iLog(TAG, "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)",
                        getDevID(), mClientHandle, msgCode, body.length);
            }
            int fnRet = AVAPIs.avSendIOCtrl(mClientHandle, msgCode, body, body.length);
            if (sdkError(fnRet)) {
                eLog(TAG, fnRet, "sendIOMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, length=%d)",
                        getDevID(), mClientHandle, msgCode, body.length);
                return false;
            }
            return true;
        }

        private void sendTalkData(int channelNo, byte[] body) {
            if (mTalkHandle == -1) {
                return;
            }

            CppStruct.FrameInfo frame = new CppStruct.FrameInfo();
            // Each packet gets a frame header with fixed codec id and flags and the low 32 bits of
            // the millisecond clock, serialised and sent alongside the audio.
            frame.codec_id = 138;
            frame.flags = 2;
            frame.timestamp = (int) System.currentTimeMillis();
            byte[] fiBuff = CppStruct.toBuffer(frame);

            int fnRet = AVAPIs.avSendAudioData(mTalkHandle, body, body.length, fiBuff, fiBuff.length);
            if (sdkError(fnRet)) {
                eLog(TAG, fnRet, "avSendAudioData(length=%d)", body.length);
                return;
            }
        }

        /**
         * 设备连接
         *
         * @return true表示连接成功
         */
        private boolean devConnect() {
            // Stamped first so that even a failed attempt waits the 5 s retry interval;
            // MsgRunnable stamps it again on failure.
            mLastConnTime = System.currentTimeMillis();

            // Only connects when no session is held. Both devClear and the client-start failure
            // below reset mSessionID, so a fresh session id is fetched on each normal reconnect.
            if (mSessionID == -1) {
                int freeSID = IOTCAPIs.IOTC_Get_SessionID();
                if (freeSID < 0) {
                    eLog(TAG, freeSID, "IOTC_Initialize2()");
                    return false;
                }

                // Set only while the blocking connect runs, which lets needReconnect abort it by
                // this session id after the connect timeout.
                mFreeConnSID = freeSID;
                int fnRet = IOTCAPIs.IOTC_Connect_ByUID_Parallel(getDevID(), freeSID);
                mFreeConnSID = -1;
                if (sdkError(fnRet)) {

                    // Inside devConnect, getFuncName returns "devConnect", which becomes the from
                    // text in onError.
                    mManager.sendErrToHandler(DevNode.this, getFuncName(), fnRet);
                    eLog(TAG, fnRet, "IOTC_Connect_ByUID_Parallel(%s, %d)",
                            getDevID(), freeSID);
                    return false;
                }
                mSessionID = fnRet;

                // Mode indexes this table, e.g. 1 gives RELAY. A negative Mode is shown as the
                // last entry, and a Mode past the table skips the log line.
                String mode[] = {"P2P", "RELAY", "LAN", "UNKNOW"};
                St_SInfoEx sinfo = getSessionInfo();
                if (sinfo != null && sinfo.Mode < mode.length) {
                    if (sinfo.Mode < 0) {
                        sinfo.Mode = (byte) (mode.length - 1);
                    }
                    // IOTCVersion packs four bytes, printed high byte first; e.g. 0x01020304
                    // prints 1.2.3.4.
                    iLog(TAG, "startMsgDeal() sid=%d, uid: %s, remote:%s:%d, wan:%s:%d, Mode=%s, "
                                    + "NAT[%d], RemoteNAT[%d], Relaytype[%d], IOTCVersion[%d.%d.%d.%d], ",
                            mSessionID,
                            getDevID(), new String(sinfo.RemoteIP).trim(), sinfo.RemotePort,
                            new String(sinfo.RemoteWANIP).trim(), sinfo.RemoteWANPort, mode[sinfo.Mode],
                            sinfo.LocalNatType, sinfo.RemoteNatType, sinfo.RelayType,
                            (sinfo.IOTCVersion >> 24) & 0xFF,
                            (sinfo.IOTCVersion >> 16) & 0xFF,
                            (sinfo.IOTCVersion >> 8) & 0xFF,
                            sinfo.IOTCVersion & 0xFF);
                }
            }

            // Commands queued while offline, such as the relogin from addDev, are discarded so
            // they do not run against the fresh connection.
            mCmdLock.lock();
            mCmdList.clear();
            mCmdLock.unlock();

            int[] srvType = new int[1];
            int[] resend = new int[1];
            // Opens client port 0 with the stored credentials and TUTK_CONNECT_TIMEOUT. The
            // srvType and resend outputs are not used afterwards.
            int fnRet = AVAPIs.avClientStart2(mSessionID, getUser(), getPass(),
                    TUTK_CONNECT_TIMEOUT, srvType, 0, resend);
            if (sdkError(fnRet)) {
                // On failure the session is closed and reset, so the next attempt starts with a
                // new connect.
                IOTCAPIs.IOTC_Session_Close(mSessionID);
                mSessionID = -1;

                mManager.sendErrToHandler(DevNode.this, getFuncName(), fnRet);
                eLog(TAG, fnRet, "avClientStart2: [%s], sid[%d],  user[%s]",
                        getDevID(),
                        mSessionID,
                        getUser());
                return false;
            } else {
                mClientHandle = fnRet;
            }

            // Slot 0 of the port pool holds the main client handle, so getFreePort can give it to
            // a stream. sendCtrlMsg then routes that channel's messages through sendIOMsg.
            portList[0] = fnRet;
            return true;
        }

        /**
         * 设备连接断开
         */
        private void devClear() {
            msgThreadWork = false; //let recv thread close soon
            setOnline(false); //let others see offline
            Intent intent = new Intent();
            intent.putExtra("succ", false);
            // Reports onConnect(false) on the main thread before any handle is stopped.
            mManager.sendMsgToHandler(WHAT_ON_MSG_CONNECT, getDevID(), intent);

            clearAllPort(true); //stop other ports

            if (mClientHandle != -1) {
                AVAPIs.avClientStop(mClientHandle);
                mClientHandle = -1;
            }

            // The session is closed last, after the client handles. Resetting mSessionID to -1 is
            // what stopMsgDeal waits for.
            if (mSessionID != -1) {
                IOTCAPIs.IOTC_Session_Close(mSessionID);
                mSessionID = -1;
            }
        }

        /**
         * 设备消息停止处理
         */
        private void stopMsgDeal() {
            // 同步等待各线程停止
            for (int i = 0; i < chnlList.size(); i++) {
                // Each call blocks until that channel's VideoRunnable has returned its port, so
                // all streams end before the session is torn down.
                AVChannel avChnl = chnlList.get(i);
                avChnl.stopAVDataDeal();
            }

            // Then it clears msgThreadWork and polls every 50 ms until devClear resets the
            // session. It returns at once when no session is held and has no time limit otherwise.
            while (INVALID_SESSION_ID != mSessionID) {
                if (msgThreadWork) {
                    msgThreadWork = false;
                }
                msSleep(50);
            }
        }

        /**
         * Connection task run on the work thread's pool. It connects, requests capabilities, then
         * receives control messages on the main client handle until disconnected, stopped or
         * interrupted, and always finishes with devClear once connected.
         */
        private static class MsgRunnable implements Runnable {
            static final int MSG_BUF_SIZE = 2048;
            private DevNode devNode;

            public MsgRunnable(DevNode node) {
                devNode = node;
            }

            @Override
            public void run() {
                int[] msgType = new int[1];
                byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
                boolean loop = true;

                // Renames the pool thread for the connection's lifetime so log and thread dumps
                // show the device ID.
                Thread.currentThread().setName(
                        String.format("MsgRunnable(id = %s)", devNode.getDevID()));

                devNode.setWorking(true);
                // On failure the node stays offline and idle. Restamping mLastConnTime makes the
                // next try come 5 s after this failure rather than after its start.
                if (!devNode.devConnect()) {
                    devNode.mLastConnTime = System.currentTimeMillis();
                    devNode.setWorking(false);
                    return;
                }

                devNode.resetHeart();
                devNode.setWorking(false); // 要第一包获取能力才为真正OK
                // While this is true, needReconnect refuses for the node. stopMsgDeal and devClear
                // clear it.
                devNode.msgThreadWork = true;

                devNode.sendIOMsg(2176, null); // 请求设备能力
                while (loop && devNode.msgThreadWork && !Thread.currentThread().isInterrupted()) {

                    // Waits up to 300 ms per call so msgThreadWork and interruption are checked
                    // several times a second.
                    int fnRet = AVAPIs.avRecvIOCtrl(devNode.mClientHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, TUTK_RECV_TIMEOUT);
                    if (fnRet < 0) {
                        // 连接断开时退出,其余错误继续接收
                        if (-20015 == fnRet
                                || -20016 == fnRet
                                || -20010 == fnRet) {
                            eLog(TAG, fnRet, "MsgRunnable() exit, devID=%s", devNode.getDevID());
                            loop = false;
                        }
                        continue;
                    }
                    // Any received message counts as liveness for the heartbeat check.
                    devNode.resetHeart();
                    switch (msgType[0]) {
                        // 转发给UI的配置消息
                        case 785:
                        case 787:
                        case 817:
                        case 819:
                        case 833:
                        case 835:
                        case 881:
                        case 883:
                        case 897:
                        case 929:
                        case 945:
                        case 2071:
                        case 2131:
                        case 2135:
                        case 2179:
                        case 2181:
                        case 2183:
                        case 2185:
                        case 2187:
                        case 2189: {
                            // The reply is copied into an array of its exact length before
                            // posting, because ioCtrlBuf is overwritten by the next receive.
                            Intent intent = new Intent();
                            byte[] bufferByte = new byte[fnRet];
                            System.arraycopy(ioCtrlBuf, 0, bufferByte, 0, fnRet);
                            intent.putExtra("msgType", msgType[0]);
                            intent.putExtra("body", bufferByte);
                            sendMsgToHandler(WHAT_ON_CFG, devNode.getDevID(), intent);
                            break;
                        }
                        case 2177: { // 设备能力
                            devNode.mCapacityResp = CppStruct.fromBuffer(ioCtrlBuf, CppStruct.SMsgAVIoctrlGetCapacityResp.class);

                            // A device of another ODM ends the loop. The error code set here is
                            // cleared again by devClear's setOnline(false), while isDiffODM keeps
                            // blocking reconnects.
                            if (devNode.isDiffODM()) {
                                devNode.setLastErrCode(ERR_QF_ODM_DIFFERENT);
                                loop = false;
                                break;
                            }

                            // Zero channels is treated as one, so the device always gets at least
                            // channel 0.
                            if (devNode.mCapacityResp.suportChannelNum == 0) {
                                devNode.mCapacityResp.suportChannelNum = 1;
                            }

                            // Channels are only appended, so a reconnect keeps the existing
                            // AVChannel objects and their callbacks. For example, 1 existing
                            // channel and 4 reported adds channels 1 to 3.
                            for (int i = devNode.chnlList.size(); i < devNode.mCapacityResp.suportChannelNum; i++) {
                                devNode.chnlList.add(new AVChannel(devNode, i));
                            }
                            devNode.setCamNum(devNode.chnlList.size());

                            // 仅在其余端口未建立时建立
                            boolean first = (devNode.portList[1] == -1);
                            int allCh = devNode.getMaxPortValue();
                            // Opens client ports 1 to allCh-1 on the same session, stopping at the
                            // first failure and leaving the remaining slots at -1. For example, 4
                            // channels give allCh 5 and ports 1 to 4.
                            for (int i = 1; first && i < allCh; i++) {
                                int[] srvType = new int[1];
                                int[] bResend = new int[1];
                                fnRet = AVAPIs.avClientStart2(devNode.mSessionID, devNode.getUser(), devNode.getPass(), TUTK_CONNECT_TIMEOUT, srvType, i, bResend);
                                if (sdkError(fnRet)) {
                                    break;
                                }
                                devNode.portLock.lock();
                                devNode.portList[i] = fnRet;
                                devNode.portLock.unlock();
                            }

                            devNode.resetHeart();
                            // Set only after channels and ports are ready, so public calls fail
                            // until then. It writes the field directly rather than calling
                            // setOnline, so lastErrCode is kept.
                            devNode.isOnline = true;

                            Intent intent = new Intent();
                            intent.putExtra("succ", true);
                            devNode.mManager.sendMsgToHandler(WHAT_ON_MSG_CONNECT, devNode.getDevID(), intent);
                            break;
                        }
                        case 793: { // 录像列表
                            // One little-endian unpacker reads the header and then the events that
                            // follow it in sequence from the same buffer.
                            InputStream input = new ByteArrayInputStream(ioCtrlBuf);
                            StructUnpacker up = JavaStruct.getUnpacker(input, ByteOrder.LITTLE_ENDIAN);
                            CppStruct.SMsgAVIoctrlListEventResp resp = CppStruct.readObj(up, CppStruct.SMsgAVIoctrlListEventResp.class);

                            // The header is parsed even with no listener; the events are then
                            // dropped.
                            if (devNode.onFileSearch == null) {
                                break;
                            }

                            ArrayList<CppStruct.SAvEvent> listEvent = new ArrayList<>();
                            // Reads at most count events and stops early when one cannot be
                            // decoded.
                            for (int i = 0; i < resp.count; i++) {
                                CppStruct.SAvEvent event = CppStruct.readObj(up, CppStruct.SAvEvent.class);
                                if (null == event) {
                                    break;
                                }
                                listEvent.add(event);
                            }

                            // onFetch and onEnd run on this message thread, not on the main thread
                            // like the config and connect callbacks.
                            devNode.onFileSearch.onFetch(listEvent);
                            if (resp.endflag == 1) {
                                devNode.onFileSearch.onEnd();
                            }
                            break;
                        }
                        case 795: { // 回放控制应答
                            CppStruct.SMsgAVIoctrlPlayRecordResp resp = CppStruct.fromBuffer(ioCtrlBuf,
                                    CppStruct.SMsgAVIoctrlPlayRecordResp.class);
                            if (resp == null) {
                                Log.e(TAG, "run: resp is empty" );
                                break;
                            }
                            // Replies are ignored unless a replay is active, i.e. replayStart set
                            // replayChannel and replayStop has not cleared it.
                            if (devNode.replayChannel == null) {
                                break;
                            }

                            switch (resp.command) {
                                case 16: // 回放开始
                                    // A negative result is an error and is reported as onError(0).
                                    // Otherwise the result is the SDK channel index that
                                    // VideoRunnable passes to avClientStart2 for the replay
                                    // client.
                                    if (resp.result < 0) {
                                        eLog(TAG, resp.result, "AVIOCTRL_RECORD_PLAY_START error devid=%s, ch=%d", devNode.getDevID(), devNode.replayChannel.get().getChannelNo());
                                        AVChannel avChannel = devNode.replayChannel.get();
                                        if (avChannel != null && avChannel.onPlayState != null) {
                                            avChannel.onPlayState.onError(0);
                                        }
                                        break;
                                    }
                                    // The replay VideoRunnable opens its own client on that index
                                    // and starts the audio and replay-message threads.
                                    new Thread(new AVChannel.VideoRunnable(devNode.replayChannel.get(), resp.result), String.format("VideoRunnable(id=%s, ch=%d, replay)", devNode.getDevID(), devNode.replayChannel.get().getChannelNo())).start();
                                    break;
                                case 7: { // 回放结束
                                    AVChannel avChannel = devNode.replayChannel.get();
                                    if (avChannel != null && avChannel.onPlayState != null) {
                                        // 1 tells the caller that playback finished.
                                        avChannel.onPlayState.onError(1);
                                    }
                                    break;
                                }
                                default:
                                    iLog(TAG, "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP devid=%s, ch=%d, unknow msgcode: %d ",
                                            devNode.getDevID(), devNode.replayChannel.get().getChannelNo(), resp.command);
                                    break;
                            }
                            break;
                        }
                        case 801:
                        case 2193: // 无需处理
                            break;
                        default:
                            iLog(TAG, "avRecvIOCtrl(unknow msgcode=0x%x) = %d, devID=%s", msgType[0], fnRet, devNode.getDevID());
                            break;
                    }
                }

                // Reached on disconnect, ODM mismatch, a stop request or interrupt. devClear frees
                // the ports, the client and the session and reports the node offline.
                devNode.devClear();
                iLog(TAG, "MsgRunnable() exit, devID=%s", devNode.getDevID());
            }
        }
    }

    /**
     * One channel of a device. avHandle is the SDK client handle while a stream runs and -1
     * otherwise; stopAVDataDeal waits on it, so the thread ending a stream must reset it.
     * avDataThreadWork is the run flag shared by the video, audio, replay-message and talk
     * threads.
     */
    public static class AVChannel {
        private int channelNo;
        /**
         * Set by replayPause. While true, VideoRunnable restarts its no-data clock instead of
         * ending the stream.
         */
        private boolean replayPause;
        private int avHandle;
        private DevNode owner;
        private int streamType;
        /**
         * Threshold set by replaySeek. VideoRunnable skips replay frames whose utctime is below it
         * and then zeroes it.
         */
        private long seekReplayTime;
        public CBOnAVData onAVData;
        public CBPlayState onPlayState;
        /**
         * True while a TalkRunnable runs. Clearing it from doCmd or a stream's teardown ends that
         * talk.
         */
        private boolean isTalk;
        private boolean avDataThreadWork;

        public AVChannel(DevNode node, int chNo) {
            onAVData = null;
            channelNo = chNo;
            avHandle = -1;
            owner = node;
            streamType = 0;
            isTalk = false;
            avDataThreadWork = false;
        }
        public int getChannelNo() {
            return channelNo;
        }

        /**
         * 是否支持音频
         *
         * @return true表示支持
         */
        public boolean isSuppAudio() {
            // Unlike DevNode's version there is no null check and no devType 3 rule: it reads the
            // capacity reply directly, so one must have arrived.
            return (owner.mCapacityResp.suportAudioIn != 0);
        }

        /**
         * 是否支持双向语音对讲
         *
         * @return true表示支持
         */
        public boolean isSuppChat() {
            return (owner.mCapacityResp.suportAudioOut != 0);
        }

        /**
         * 是否支持带PTZ控制
         *
         * @return true表示支持
         */
        public boolean isSuppPTZ() {
            return (owner.mCapacityResp.suportPTZ != 0);
        }

        /**
         * 是否支持全景摄像头
         *
         * @return true表示支持
         */
        public boolean isPanorama() {
            // Only devType 2, without DevNode's devType 3 exception.
            return (owner.mCapacityResp.devType == 2);
        }

        public int panoramaMode() {
            // Returns the raw value, unlike DevNode.panoramaMode, which folds it to 0 or 1.
            return owner.mCapacityResp.panoramaMode;
        }

        public void cleanBuffer(long seekTime) {
            // Only acts while a stream holds a handle; otherwise seekTime is not stored either.
            if (avHandle != -1) {
                AVAPIs.avClientCleanLocalBuf(this.avHandle);
                seekReplayTime = seekTime;
            }
        }

        private boolean sendCtrlMsg(int msgCode, byte[] body) {
            // Without a handle there is no stream to address, so nothing is sent.
            if (avHandle == -1) {
                return false;
            }
            // A channel using the main client handle (slot 0) sends through the node's sendIOMsg.
            if (avHandle == owner.mClientHandle) {
                return owner.sendIOMsg(msgCode, body);
            }

            // A null payload is sent as a zero-length array.
            if (null == body) {
                body = new byte[0];
            }
            iLog(TAG, "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)",
                    owner.getDevID(), avHandle, msgCode, getChannelNo(), body.length);
            int fnRet = AVAPIs.avSendIOCtrl(avHandle, msgCode, body, body.length);
            if (sdkError(fnRet)) {
                eLog(TAG, fnRet, "sendCtrlMsg.avSendIOCtrl(ID=%s, handle=%x, msgCode=0x%x, ch=%d, length=%d)",
                        owner.getDevID(), avHandle, msgCode, getChannelNo(), body.length);
                return false;
            }
            return true;
        }


        public boolean startAVDataDeal(int streaType) {
            // Stops any running stream first and waits for it, so the channel never runs two
            // stream threads.
            stopAVDataDeal();
            // Takes the next free port slot. -1 means none is free or the slot never got a client.
            avHandle = owner.getFreePort();
            if (avHandle == -1) {
                return false;
            }
            iLog(TAG, "startAVDataDeal()  [%s], sid[%d], ch:%d, ioport:%d",
                    owner.getDevID(),
                    owner.mSessionID,
                    getChannelNo(),
                    avHandle);

            streamType = streaType;
            CppStruct.SMsgAVIoctrlAVStream avIoctrlAVStream = new CppStruct.SMsgAVIoctrlAVStream();
            avIoctrlAVStream.channel = getChannelNo();
            avIoctrlAVStream.streamNo = (byte) streamType;
            // The audio flag follows the capacity reply, so this needs mCapacityResp set.
            avIoctrlAVStream.sendAudio = (byte) (isSuppAudio() ? 1 : 0);
            // Stream request with code 511. On send failure the port goes back to the pool, the
            // handle is reset and any talk on the channel is flagged to end.
            if (!sendCtrlMsg(511, CppStruct.toBuffer(avIoctrlAVStream))) {
                if (avHandle != -1) {
                    owner.recyclePort(avHandle);
                }
                avHandle = -1;
                if (isTalk) {
                    isTalk = false;
                }
                return false;
            }

            CppStruct.SMsgAVIoctrlSetStreamCtrlReq streamCtrlReq = new CppStruct.SMsgAVIoctrlSetStreamCtrlReq();
            streamCtrlReq.channel = getChannelNo();
            streamCtrlReq.streamNo = (byte) streamType;
            // quality is 2 for stream type 1 and 1 for any other, e.g. streamType 0 gives quality
            // 1.
            streamCtrlReq.quality = (byte) ((streamType == 1) ? 2 : 1);
            // Queued rather than sent, so it goes out on this channel's handle in a later doCmd
            // pass of the same CmdRunnable.
            owner.pushCmd(new DNCmd(DN_CMD_CHANNEL_CONTROL_MSG, getChannelNo(), 800, CppStruct.toBuffer(streamCtrlReq)));

            // replayIndex -1 puts VideoRunnable in live mode on the handle just taken.
            new Thread(new VideoRunnable(this, -1), String.format("VideoRunnable(id=%s, ch=%d)", owner.getDevID(), getChannelNo())).start();

            return true;
        }

        /**
         * Clears the run flag and polls every 50 ms until the stream's VideoRunnable resets
         * avHandle; it returns at once when idle. It waits on that thread, so calling it from the
         * stream thread itself would never return.
         */
        public void stopAVDataDeal() {
            // 同步等待数据线程停止
            while (avHandle != -1) {
                if (avDataThreadWork) {
                    avDataThreadWork = false;
                }
                msSleep(50);
            }
        }

        /**
         * Talk task for one channel. It sends a speaker request (848) naming a free session
         * channel, starts an AV server on that channel for outgoing audio, and watches it until
         * talk is cleared, the channel's stream stops or the connection ends.
         */
        private static class TalkRunnable implements Runnable {
            static final int MSG_BUF_SIZE = 2048;
            private AVChannel avChannel;

            public TalkRunnable(AVChannel chnl) {
                avChannel = chnl;
            }

            @Override
            public void run() {
                int[] msgType = new int[1];
                byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
                boolean loop = true;


                CppStruct.SMsgAVIoctrlSpeakerReq speakerReq = new CppStruct.SMsgAVIoctrlSpeakerReq();
                // The chosen free session channel goes into the request, and avServStart3 below
                // starts on that same channel.
                speakerReq.channel = IOTCAPIs.IOTC_Session_Get_Free_Channel(avChannel.owner.mSessionID);
                speakerReq.avChannel = (short) avChannel.channelNo;
                avChannel.sendCtrlMsg(848, CppStruct.toBuffer(speakerReq));

                avChannel.isTalk = true;
                int[] nResend = new int[1];
                // Empty credentials with TUTK_CONNECT_TIMEOUT. The returned handle is what
                // sendTalkData uses.
                int fnRet = AVAPIs.avServStart3(avChannel.owner.mSessionID,
                        "", "", DevNode.TUTK_CONNECT_TIMEOUT, 0, speakerReq.channel, nResend);
                Intent talkIntent = new Intent();
                // onTalkStart receives the success flag whether or not the start worked.
                talkIntent.putExtra("succ", !sdkError(fnRet));
                NetDevManager.getInstance().sendMsgToHandler(WHAT_ON_TALK_START, avChannel.owner.getDevID(), talkIntent);
                if (sdkError(fnRet)) {
                    eLog(TAG, fnRet, "avServStart3() error, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
                } else {
                    avChannel.owner.mTalkHandle = fnRet;
                    // The loop also requires avDataThreadWork, so talk lasts only while the
                    // channel's stream runs. Without a stream it ends at once and sends the stop
                    // request.
                    while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork && avChannel.isTalk) {
                        // Messages received on the talk handle are only logged.
                        fnRet = AVAPIs.avRecvIOCtrl(avChannel.owner.mTalkHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, DevNode.TUTK_RECV_TIMEOUT);
                        if (fnRet >= 0) {
                            iLog(TAG, "avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d", msgType[0], fnRet, avChannel.owner.getDevID(), avChannel.getChannelNo());
                            continue;
                        }

                        if (-20015 == fnRet
                                || -20016 == fnRet
                                || -20010 == fnRet) {
                            eLog(TAG, fnRet, "TalkRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
                            loop = false;
                        }
                    }
                    avChannel.isTalk = false;

                    // 正常的停止
                    if (loop) {
                        avChannel.sendCtrlMsg(849, CppStruct.toBuffer(speakerReq));
                    }

                    // Resetting mTalkHandle makes sendTalkData drop audio from now on.
                    if (avChannel.owner.mTalkHandle != -1) {
                        AVAPIs.avServStop(avChannel.owner.mTalkHandle);
                        avChannel.owner.mTalkHandle = -1;
                    }
                }

                // onTalkStop is posted on every exit, including after a failed start.
                Intent stopIntent = new Intent();
                NetDevManager.getInstance().sendMsgToHandler(WHAT_ON_TALK_STOP, avChannel.owner.getDevID(), stopIntent);
                iLog(TAG, "TalkRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
            }
        }

        /**
         * 回放通道的消息处理线程
         */
        public static class ReplayMsgRunnable implements Runnable {
            static final int MSG_BUF_SIZE = 2048;
            private AVChannel avChannel;

            public ReplayMsgRunnable(AVChannel chnl) {
                avChannel = chnl;
            }

            @Override
            public void run() {
                int[] msgType = new int[1];
                byte[] ioCtrlBuf = new byte[MSG_BUF_SIZE];
                boolean loop = true;

                // Watches the replay client handle for control replies while the replay stream
                // runs. Type 795 with command 7 reports the end once and stops the loop.
                while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {

                    int fnRet = AVAPIs.avRecvIOCtrl(avChannel.avHandle, msgType, ioCtrlBuf, MSG_BUF_SIZE, DevNode.TUTK_RECV_TIMEOUT);
                    if (fnRet >= 0) {
                        if (msgType[0] == 795) {
                            CppStruct.SMsgAVIoctrlPlayRecordResp resp = CppStruct.fromBuffer(ioCtrlBuf,
                                    CppStruct.SMsgAVIoctrlPlayRecordResp.class);
                            if (resp == null) {
                                Log.e(TAG, "run: resp is empty");
                                continue;
                            }
                            if (resp.command == 7) {
                                // 回放结束
                                if (avChannel.onPlayState != null) {
                                    avChannel.onPlayState.onError(1);
                                    // Nulled so VideoRunnable's exit does not report the end a
                                    // second time.
                                    avChannel.onPlayState = null;
                                }
                                loop = false;
                            } else {
                                iLog(TAG, "AVIOCTRL_RECORD_PLAY_START devid=%s, ch=%d, unknow msgcode: %d ",
                                        avChannel.owner.getDevID(), avChannel.getChannelNo(), resp.command);
                            }
                        } else {
                            iLog(TAG, "ReplayMsgRunnable.avRecvIOCtrl(unknow msgcode=%d) = %d, devID=%s, ch=%d", msgType[0], fnRet, avChannel.owner.getDevID(), avChannel.getChannelNo());
                        }
                        continue;
                    }

                    if (-20015 == fnRet
                            || -20016 == fnRet
                            || -20010 == fnRet) {
                        eLog(TAG, fnRet, "ReplayMsgRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
                        loop = false;
                    }
                }

                // Clearing the shared flag also stops the replay VideoRunnable and AudioRunnable,
                // and VideoRunnable then tears down the handle.
                avChannel.avDataThreadWork = false;
                iLog(TAG, "ReplayMsgRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
            }
        }

        /**
         * 音频数据接收线程
         */
        private static class AudioRunnable implements Runnable {
            static final int AV_BUF_SIZE = 20480;
            static final int FRAME_INFO_SIZE = 24;
            /**
             * id is the live-stream flag; false makes timestamps carry utctime in the high word.
             */
            private AudioRunnable(AVChannel chnl, boolean id) {
                avChannel = chnl;
                isLiveStream = id;
            }
            private AVChannel avChannel;
            private boolean isLiveStream;

            @Override
            public void run() {
                byte[] frameInfo = new byte[FRAME_INFO_SIZE];
                byte[] avDataBuffer = new byte[AV_BUF_SIZE];

                int[] frameNumber = new int[1];
                boolean loop = true;

                // Remembers the last codec so onHeadFrame fires only for the first audio frame and
                // on codec changes.
                int codecid = 0;
                while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {
                    int fnRet = AVAPIs.avRecvAudioData(avChannel.avHandle, avDataBuffer,
                            AV_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, frameNumber);
                    if (fnRet >= 0) {
                        CppStruct.FrameInfo frame = CppStruct.fromBuffer(frameInfo, CppStruct.FrameInfo.class);
                        // Frames tagged with another camera index are skipped.
                        if (frame.cam_index != avChannel.getChannelNo()) {
                            continue;
                        }
                        if (avChannel.onAVData != null) {
                            if (codecid != frame.codec_id) {
                                codecid = frame.codec_id;

                                int audioCodecID = 0;
                                // Maps the frame's codec id to the decoder id passed to
                                // onHeadFrame; an unlisted codec gives 0.
                                switch (codecid) {
                                    case 140:
                                        audioCodecID = 983040;
                                        break;
                                    case 143:
                                        audioCodecID = 983043;
                                        break;
                                    case 136:
                                        audioCodecID = 983044;
                                        break;
                                    case 137:
                                        audioCodecID = 983045;
                                        break;
                                    case 138:
                                        audioCodecID = 983042;
                                        break;
                                }
                                // flags bit 0 selects 2 channels, bit 1 16-bit samples, and bits 2
                                // and up index the sample rate, with unlisted indexes falling back
                                // to 8000. For example, flags 0x0E (binary 1110) gives mono,
                                // 16-bit and index 3, i.e. 16000.
                                int audioChnlNum = ((frame.flags & 0x01) == 1) ? 2 : 1;
                                int audioFormat = (((frame.flags >> 1) & 0x01) == 1) ? 16 : 8;
                                int audioSampleRate;
                                switch (frame.flags >> 2) {
                                    case 0:
                                        audioSampleRate = 8000;
                                        break;
                                    case 3:
                                        audioSampleRate = 16000;
                                        break;
                                    case 5:
                                        audioSampleRate = 24000;
                                        break;
                                    case 6:
                                        audioSampleRate = 32000;
                                        break;
                                    case 7:
                                        audioSampleRate = 44100;
                                        break;
                                    case 8:
                                        audioSampleRate = 48000;
                                        break;
                                    default:
                                        audioSampleRate = 8000;
                                        break;
                                }
                                // Type 0, then codec, rate, channel count and sample size, in the
                                // order of the interface's parameters.
                                avChannel.onAVData.onHeadFrame(0,
                                        audioCodecID, audioSampleRate, audioChnlNum, audioFormat);
                            }

                            // Live streams use the unsigned 32-bit timestamp. Replay puts utctime
                            // in the upper 32 bits and timestamp in the lower; e.g. utctime 2 and
                            // timestamp 5 give 8589934597.
                            long timeStamp = toUnsignedInt(frame.timestamp);
                            if (!isLiveStream) {
                                timeStamp = (toUnsignedInt(frame.utctime) << 32) | toUnsignedInt(frame.timestamp);
                            }

                            if (avChannel.onAVData != null) {
                                // ismedia 1 and isIframe 0 mark audio; the video thread passes 0
                                // and the I-frame flag instead.
                                avChannel.onAVData.onFrameData(avDataBuffer, fnRet, 1, 0, timeStamp);
                            }
                        }
                    } else if (-20012 == fnRet) {
                        // Treated like the video loop's receive timeout: wait 5 ms and retry,
                        // exiting only when interrupted.
                        if (msSleep(5)) {
                            continue;
                        }
                        break;
                    } else if (-20015 == fnRet || -20016 == fnRet
                            || -20010 == fnRet) {
                        eLog(TAG, fnRet, "AudioRunnable().avRecvAudioData() exit, devID=%s, ch=%d",
                                avChannel.owner.getDevID(), avChannel.getChannelNo());
                        break;

                    } else if (fnRet == -20014) {
                        iLog(TAG, "AudioRunnable().avRecvAudioData() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
                                avChannel.owner.getDevID(), avChannel.getChannelNo());
                    } else if (fnRet == -20013) {
                        iLog(TAG, "AudioRunnable().avRecvAudioData() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
                                avChannel.owner.getDevID(), avChannel.getChannelNo());
                    } else {
                        iLog(TAG, "AudioRunnable().avRecvAudioData() = %d, devID=%s, ch=%d, org size= > %d", fnRet, avChannel.owner.getDevID(), avChannel.getChannelNo(), fnRet, AV_BUF_SIZE);
                        continue;
                    }
                }

                // Exits without touching avHandle, since VideoRunnable owns the handle's teardown.
                iLog(TAG, "AudioRunnable() exit, devID=%s, ch=%d", avChannel.owner.getDevID(), avChannel.getChannelNo());
            }
        }

        /**
         * 视频数据接收线程,实时流与回放共用
         */
        private static class VideoRunnable implements Runnable {
            /**
             * 1 MiB frame buffer, reused for every frame handed to onFrameData.
             */
            static final int AV_BUF_SIZE = 1048576;
            static final int FRAME_INFO_SIZE = 24;
            /**
             * -1 for a live stream; otherwise the SDK channel index from the replay-start reply.
             */
            private int replayHandle;
            private AVChannel avChannel;

            public VideoRunnable(AVChannel chnl, int replayIndex) {
                avChannel = chnl;
                replayHandle = replayIndex;
            }

            @Override
            public void run() {

                byte[] frameInfo = new byte[FRAME_INFO_SIZE];
                byte[] avDataBuffer = new byte[AV_BUF_SIZE];

                int[] outBufSize = new int[1];
                int[] outFrameSize = new int[1];
                int[] outFrmInfoBufSize = new int[1];
                int[] frameNumber = new int[1];
                boolean loop = true;
                // Frames are dropped until an I-frame (flags 1) arrives after start, after a codec
                // change and after a seek.
                boolean jumpToIFrame = true;
                int codecid = 0;
                // Last delivered utctime. Frames skipped during a seek do not update it.
                int lastFrameTimestamp = 0;

                CppStruct.SMsgAVIoctrlAVStream avIoctrlAVStream = new CppStruct.SMsgAVIoctrlAVStream();
                boolean isLiveStream = (-1 == replayHandle);
                // Live mode only rebuilds the request here so it can be sent again with code 767
                // on exit.
                if (isLiveStream) {
                    avIoctrlAVStream.channel = avChannel.getChannelNo();
                    avIoctrlAVStream.streamNo = (byte) avChannel.streamType;
                    avIoctrlAVStream.sendAudio = (byte) (avChannel.isSuppAudio() ? 1 : 0);
                } else {
                    // Replay opens its own client on the reply's index, on the node's session,
                    // with resend set to 1.
                    int[] srvType = new int[1];
                    int[] bResend = new int[1];
                    bResend[0] = 1;
                    int fnRet = AVAPIs.avClientStart2(avChannel.owner.mSessionID,
                            avChannel.owner.getUser(), avChannel.owner.getPass(), DevNode.TUTK_CONNECT_TIMEOUT, srvType, replayHandle, bResend);

                    // On failure the caller gets onError(0) and an error report whose from text is
                    // "run", the method getFuncName sees here.
                    if (sdkError(fnRet)) {
                        avChannel.owner.mManager.sendErrToHandler(avChannel.owner,
                                getFuncName(), fnRet);
                        eLog(TAG, fnRet, "avClientStart2: [%s], sid[%d],  user[%s], replay avindex:%d",
                                avChannel.owner.getDevID(),
                                avChannel.owner.mSessionID,
                                avChannel.owner.getUser(),
                                replayHandle);
                        if (avChannel.onPlayState != null) {
                            avChannel.onPlayState.onError(0);
                        }
                        return;
                    }

                    // Stores the replay handle on the channel, clears pause and seek state, and
                    // starts the replay message watcher on the same handle.
                    avChannel.avHandle = fnRet;
                    avChannel.replayPause = false;
                    avChannel.seekReplayTime = 0;

                    new Thread(new ReplayMsgRunnable(avChannel), String.format("ReplayMsgRunnable(id=%s, ch=%d)", avChannel.owner.getDevID(), avChannel.getChannelNo())).start();
                }
                // The flag is set before AudioRunnable starts, because its loop exits immediately
                // while the flag is false.
                avChannel.avDataThreadWork = true;
                new Thread(new AudioRunnable(avChannel, isLiveStream), String.format("AudioRunnable(id=%s, ch=%d)", avChannel.owner.getDevID(), avChannel.getChannelNo())).start();
                long lastRecvTime = System.currentTimeMillis();

                while (loop && !Thread.currentThread().isInterrupted() && avChannel.avDataThreadWork) {
                    int fnRet = AVAPIs.avRecvFrameData2(avChannel.avHandle, avDataBuffer,
                            AV_BUF_SIZE, outBufSize, outFrameSize, frameInfo, FRAME_INFO_SIZE,
                            outFrmInfoBufSize, frameNumber);
                    if (fnRet < 0) {
                        // This code is the receive timeout. After TUTK_RECV_VIDEO_TIMEOUT (20 s)
                        // without a frame the stream ends, except while paused, where the clock
                        // restarts; between tries the loop sleeps 5 ms.
                        if (fnRet == -20012) {
                            // received timeout
                            if (System.currentTimeMillis() - lastRecvTime > DevNode.TUTK_RECV_VIDEO_TIMEOUT) {
                                if (avChannel.replayPause) { //wait Pause Recv NODATA
                                    lastRecvTime = System.currentTimeMillis();
                                    continue;
                                }
                                eLog(TAG, 0, "VideoRunnable().avRecvFrameData2(), devID=%s, ch=%d, 超时没数据",
                                        avChannel.owner.getDevID(), avChannel.getChannelNo());
                                break;
                            }

                            if (msSleep(5)) {
                                continue;
                            }
                            break;
                        } else if (fnRet == -20015 ||
                                fnRet == -20016 ||
                                fnRet == -20010) {
                            // A dropped connection sets loop false, so teardown skips the stop
                            // requests that would go over the lost link.
                            eLog(TAG, fnRet, "VideoRunnable().avRecvFrameData2() exit, devID=%s, ch=%d",
                                    avChannel.owner.getDevID(), avChannel.getChannelNo());
                            loop = false;
                        } else if (fnRet == -20014) {
                            iLog(TAG, "VideoRunnable().avRecvFrameData2() AV_ER_LOSED_THIS_FRAME, devID=%s, ch=%d",
                                    avChannel.owner.getDevID(), avChannel.getChannelNo());
                        } else if (fnRet == -20013) {
                            iLog(TAG, "VideoRunnable().avRecvFrameData2() AV_ER_INCOMPLETE_FRAME, devID=%s, ch=%d",
                                    avChannel.owner.getDevID(), avChannel.getChannelNo());
                        } else {
                            iLog(TAG, "VideoRunnable().avRecvFrameData2() = %d, devID=%s, org size=%d > %d",
                                    fnRet, avChannel.owner.getDevID(), avChannel.getChannelNo(),
                                    outBufSize[0], AV_BUF_SIZE);
                        }
                    } else {
                        // Each delivered frame also refreshes the node's heartbeat state.
                        lastRecvTime = System.currentTimeMillis();
                        avChannel.owner.resetHeart();

                        CppStruct.FrameInfo frame = CppStruct.fromBuffer(frameInfo, CppStruct.FrameInfo.class);
                        if (frame.cam_index != avChannel.getChannelNo() || avChannel.onAVData == null) {
                            continue;
                        }

                        // After a seek, replay frames are skipped until utctime reaches
                        // seekReplayTime and differs by at least 30 from the last delivered frame.
                        // For example, with seek 1000 and last 990, a frame at 995 is below the
                        // seek, one at 1005 is within 30 of 990, and one at 1020 is kept.
                        if (!isLiveStream && avChannel.seekReplayTime > 0) {
                            if (Math.abs(frame.utctime - lastFrameTimestamp) < 30
                                    || frame.utctime < avChannel.seekReplayTime) { //30 block
                                continue;
                            }
                            // The seek is then finished, and delivery waits for the next I-frame.
                            avChannel.seekReplayTime = 0;
                            jumpToIFrame = true; //seek jump I
                        }
                        lastFrameTimestamp = frame.utctime;

                        // A codec change reports a header type only for ids 78 and 80; any codec
                        // change forces a wait for the next I-frame.
                        if (codecid != frame.codec_id) {
                            codecid = frame.codec_id;
                            switch (codecid) {
                                case 78:
                                    avChannel.onAVData.onHeadFrame(
                                            28, 0, 0, 0, 0);
                                    break;
                                case 80:
                                    avChannel.onAVData.onHeadFrame(
                                            29, 0, 0, 0, 0);
                                    break;
                            default:
                                break;
                            }
                            jumpToIFrame = true;
                        }
                        if (jumpToIFrame) {
                            if (frame.flags != 1) {
                                iLog(TAG, "VideoRunnable().avRecvFrameData2() = %d, devID=%s, ch=%d, org size=%d, not IPC_FRAME_FLAG_IFRAME",
                                        fnRet, avChannel.owner.getDevID(), avChannel.getChannelNo(), outBufSize[0]);
                                continue;
                            }
                            jumpToIFrame = false;
                        }

                        // Same timestamp rule as the audio thread: unsigned for live, utctime in
                        // the high word for replay.
                        long timeStamp = toUnsignedInt(frame.timestamp);
                        if (!isLiveStream) {
                            timeStamp = (toUnsignedInt(frame.utctime) << 32) | toUnsignedInt(frame.timestamp);
                        }

                        if (avChannel.onAVData != null) {
                            // ismedia 0 marks video, and isIframe is 1 only for frames with flags
                            // 1.
                            avChannel.onAVData.onFrameData(avDataBuffer, fnRet,
                                    0, (frame.flags == 1 ? 1 : 0), timeStamp);
                        }
                    }
                }
                // Clearing the flag also stops AudioRunnable, the replay watcher and any talk on
                // this channel.
                avChannel.avDataThreadWork = false;

                // Live teardown: when the loop ended by request, timeout or interrupt (not a
                // dropped connection), request 767 is sent and the buffer cleaned. The port goes
                // back to the pool without being stopped, since DevNode stops port handles in
                // clearAllPort.
                if (isLiveStream) {
                    if (loop) {
                        avChannel.sendCtrlMsg(767, CppStruct.toBuffer(avIoctrlAVStream));
                        AVAPIs.avClientCleanBuf(avChannel.avHandle);
                    }
                    if (avChannel.avHandle != -1) {
                        avChannel.owner.recyclePort(avChannel.avHandle);
                    }
                    // Resetting avHandle releases any stopAVDataDeal waiting on this channel.
                    avChannel.avHandle = -1;
                    if (avChannel.isTalk) {
                        avChannel.isTalk = false;
                    }
                } else {
                    // Replay teardown sends control command 1 on the node's main handle, then
                    // stops the replay client, which this thread opened itself.
                    if (loop) {
                        CppStruct.SMsgAVIoctrlPlayRecord playCtrl = new CppStruct.SMsgAVIoctrlPlayRecord();
                        playCtrl.channel = avChannel.getChannelNo();
                        playCtrl.command = 1;
                        avChannel.owner.sendIOMsg(794, CppStruct.toBuffer(playCtrl));
                    }
                    if (avChannel.avHandle != -1) {
                        AVAPIs.avClientStop(avChannel.avHandle);
                    }
                    avChannel.avHandle = -1;
                }
                // Reports 0 for live and 1 for replay. Nothing is reported when the callback was
                // already cleared by closeAVStream, DN_CMD_REPLAY_STOP or ReplayMsgRunnable.
                if (avChannel.onPlayState != null) {
                    avChannel.onPlayState.onError(isLiveStream ? 0 : 1);
                }
                iLog(TAG, "VideoRunnable() exit, devID=%s, ch=%d, liveStream:%s", avChannel.owner.getDevID(), avChannel.getChannelNo(), String.valueOf(isLiveStream));
            }
        }
    }

    /**
     * 内部使用的命令
     */
    public static class DNCmd {
        /**
         * 命令码
         */
        public int cmdCode;
        /**
         * 子通道
         */
        public int channelNo;
        /**
         * seqNo,msgCode
         */
        public Object param1;
        /**
         * 参数
         */
        public Object param2;

        /**
         * The constructors differ only in which fields stay 0 or null. pushCmd matches commands on
         * cmdCode, channelNo and param1, the last by reference.
         */
        public DNCmd(int code) {
            cmdCode = code;
            channelNo = 0;
            param1 = null;
            param2 = null;
        }

        public DNCmd(int code, int ch) {
            cmdCode = code;
            channelNo = ch;
            param1 = null;
            param2 = null;
        }

        public DNCmd(int code, int ch, Object p1) {
            cmdCode = code;
            channelNo = ch;
            param1 = p1;
            param2 = null;
        }

        public DNCmd(int code, int ch, Object p1, Object p2) {
            cmdCode = code;
            channelNo = ch;
            param1 = p1;
            param2 = p2;
        }
    }

    /**
     * 工作线程
     */
    private class WorkRunnable implements Runnable {
        private NetDevManager mManager;
        public WorkRunnable(NetDevManager manager) {
            mManager = manager;
        }

        @Override
        public void run() {
            // Cached pool: each MsgRunnable or CmdRunnable gets a thread, reused once idle.
            ExecutorService threadPool = Executors.newCachedThreadPool();
            boolean loop = true;

            while (loop) {
                // The read lock is held for the whole pass, so delDev's write lock waits until the
                // scan ends. The tasks started here run outside the lock.
                mLocker.readLock().lock();
                Iterator<Map.Entry<String, DevNode>> pos = mManager.mMapDev.entrySet().iterator();

                while (pos != null && pos.hasNext()) {
                    if (Thread.currentThread().isInterrupted()){
                        loop = false;
                        break;
                    }
                    Map.Entry<?, DevNode> entry = pos.next();
                    if (null == entry) {
                        break;
                    }
                    DevNode node = entry.getValue();

                    // Reconnect takes precedence. Marking the node working before execute stops
                    // the next pass from starting a second task for it.
                    if (node.needReconnect()) {
                        node.setWorking(true);
                        threadPool.execute(new DevNode.MsgRunnable(node));
                        continue;
                    }
                    // A heartbeat queued here for an idle online node makes needDoCmd true, so the
                    // branch below starts its CmdRunnable in the same pass.
                    if (node.needSendHeart()) {
                        node.pushCmd(new DNCmd(DN_CMD_HARTBEAT));
                    }

                    // A CmdRunnable starts only when no connect or command task is running for the
                    // node.
                    if (!node.isWorking() && node.needDoCmd()) {
                        threadPool.execute(new CmdRunnable(node));
                    }
                }

                mLocker.readLock().unlock();

                try {
                    synchronized (mEvent) {
                        // Sleeps up to 2 s or until pushCmd notifies. A notify that comes while
                        // the scan runs is not remembered, so the 2 s timeout still bounds the
                        // delay.
                        mEvent.wait(2 * 1000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends the loop just like one seen during the
                    // scan.
                    break;
                }
            }

            // shutdown lets running tasks finish; only new submissions are refused.
            threadPool.shutdown();
            iLog(TAG, "WorkRunnable() exit");
        }

        private class CmdRunnable implements Runnable {
            private DevNode mDevNode;

            CmdRunnable(DevNode node) {
                mDevNode = node;
                // Marks the node busy in the constructor, on the work thread, before the task
                // reaches the pool.
                mDevNode.setWorking(true);
            }

            @Override
            public void run() {
                Thread.currentThread().setName(
                        String.format("CmdRunnable(id = %s)", mDevNode.getDevID()));
                // Drains the whole queue in one task, including commands pushed while it runs,
                // such as those startAVDataDeal adds.
                while (mDevNode.needDoCmd() && !Thread.currentThread().isInterrupted()) {
                    mDevNode.doCmd();
                }
                // Clearing the flag lets the work thread start the next task for this node.
                mDevNode.setWorking(false);
            }
        }
    }
    private void initMsgHandler() {
        if (null == mMsgHander) {
            // Handler() binds to the calling thread's looper, so creating it only on the main
            // thread makes every callback below run there.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                return;
            }
            mMsgHander = new Handler() {
                public void handleMessage(Message msg) {
                    Intent intent = (Intent) msg.obj;
                    // Every message posted here carries an Intent; a missing one is logged and
                    // ignored.
                    if(intent == null) {
                        eLog(TAG, 0, "handleMessage: 消息来源错误,消息码[%d]", msg.what);
                        return;
                    }
                    String devID = intent.getStringExtra("devID");
                    mLocker.readLock().lock();
                    DevNode node = mMapDev.get(devID);
                    mLocker.readLock().unlock();

                    // Messages for devices deleted before delivery are dropped.
                    if (null == node) {
                        eLog(TAG, 0, "handleMessage: 设备ID不存在[%s]", devID);
                        return;
                    }

                    switch (msg.what) {
                        case WHAT_ON_CFG:
                            if (onCfgMsg != null) {
                                onCfgMsg.onCfgMsg(node.getDevID(), intent.getIntExtra("msgType", 0),
                                        intent.getByteArrayExtra("body"));
                            }
                            break;
                        case WHAT_ON_MSG_CONNECT:
                            if (onMessage != null) {
                                onMessage.onConnect(node.getDevID(), intent.getBooleanExtra("succ", false));
                            }
                            break;
                        case WHAT_ON_MSG_ERR:
                            if (onMessage != null) {
                                // arg1 carries the mapped ERR_QF_* code, and the from extra names
                                // the function that failed.
                                onMessage.onError(node.getDevID(), intent.getStringExtra("from"), msg.arg1);
                            }
                            break;
                        case WHAT_ON_TALK_START:
                            if (null != node.onTalk) {
                                node.onTalk.onTalkStart(intent.getBooleanExtra("succ", false));
                            }
                            break;
                        case WHAT_ON_TALK_STOP:
                            if (null != node.onTalk) {
                                node.onTalk.onTalkStop();
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Adds devID to the given Intent and posts it. It can be called from any thread and does
     * nothing while no handler exists.
     */
    private static void sendMsgToHandler(int what, String devID, Intent intent) {
        if (mMsgHander == null) {
            return;
        }

        Message msg = Message.obtain();
        intent.putExtra("devID", devID);
        msg.what = what;
        msg.obj = intent;
        mMsgHander.sendMessage(msg);
    }

    /**
     * Starts at index 2, skips frames whose method name contains getFuncName, and returns the
     * first other name, i.e. the method that called it. It returns an empty string if no such
     * frame exists.
     */
    private static final String getFuncName() {
        String funcName = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < stackTrace.length; i++) {
            StackTraceElement e = stackTrace[i];
            if (e.getMethodName().contains("getFuncName")) {
                continue;
            }
            return e.getMethodName();
        }
        return funcName;
    }

    private void sendErrToHandler(DevNode devNode, String from, int errCode) {
        // Without a handler nothing is recorded, not even lastErrCode, so isLoginFail stays false.
        if (mMsgHander == null) {
            return;
        }

        int qfErr = ERR_QF_UNKNOW;
        // Maps SDK codes to ERR_QF_* values. Any unlisted code is logged and reported as
        // ERR_QF_DEVICE_OFFLINE, so qfErr never stays ERR_QF_UNKNOW.
        switch (errCode) {
            case -20009:
                qfErr = ERR_QF_USER_PASSWORD;
                break;
            case -90:
                qfErr = ERR_QF_DEVICE_OFFLINE;
                break;
            case -10:
                qfErr = ERR_QF_NOT_FIND_DEV;
                break;
            case -48:
                qfErr = ERR_QF_EXCEED_MAX_SESSION;
                break;
            default:
                eLog(TAG, 0, "sendErrToHandler(), 未转义的错误码[%d], devid[%s]",
                        errCode, devNode.getDevID());
                qfErr = ERR_QF_DEVICE_OFFLINE;
                break;
        }

        if (qfErr != ERR_QF_UNKNOW) {
            // Because every code is mapped, this always applies: a repeat of the node's current
            // error is suppressed. For example, two failures mapped to ERR_QF_DEVICE_OFFLINE in a
            // row are reported once, until addDev, setOnline or a different error changes
            // lastErrCode.
            if (qfErr == devNode.getLastErrCode()) {
                return;
            }
            devNode.setLastErrCode(qfErr); // 不支持连续出同样的错误
        }

        Intent intent = new Intent();

        Message msg = Message.obtain();
        intent.putExtra("devID", devNode.getDevID());
        intent.putExtra("from", from);

        msg.arg1 = qfErr;
        msg.what = WHAT_ON_MSG_ERR;
        msg.obj = intent;

        mMsgHander.sendMessage(msg);
    }

    /**
     * 获取在线的设备节点
     *
     * @param devID IOTCloundID
     * @return DevNode,不存在或不在线时返回null
     */
    private DevNode findOKDev(String devID) {
        // Null for unknown devices and for known ones not yet online, i.e. before their capacity
        // reply.
        DevNode node = mMapDev.get(devID);
        if (null == node) {
            return null;
        }

        if (!node.isOnline()) {
            return null;
        }

        return node;
    }

    /**
     * Logged at warning level with the error code prepended. fmt is a String.format pattern, so
     * args must match its placeholders.
     */
    private static void eLog(String TAG, int errCode, String fmt, Object... args) {
        Log.w(TAG, "eLog: errCode[" + errCode + "], " + String.format(fmt, args));
    }

    /**
     * Info-level counterpart of eLog, with the same String.format rule for fmt and args.
     */
    private static void iLog(String TAG, String fmt, Object... args) {
        Log.i(TAG, "iLog: " + String.format(fmt, args));
    }
}
