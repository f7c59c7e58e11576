/*
 * Lets the user renew a flow card: it shows the card's id, expiry and expired state from the
 * launching Intent, loads the package list into a grid and pays for the chosen package with Alipay
 * or WeChat Pay. Picking a package sets packageId through the adapter's Listener callback.
 * confirm_pay then asks the server for a payment order for that package and order id and hands it
 * to PayUtil. The Alipay result comes back through mHandler, and a PayResultEvent on the bus also
 * triggers the check. Both routes call checkPayResult, which asks the server about out_trade_no
 * and, on success, posts CheckResultEvent and closes the screen.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.alipay.AliPayInfo;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.MobileDataPackageList;
import com.selnolix.safe.kangjia.bean.WxPayInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.FlowcardGridAdapter;
import com.selnolix.safe.kangjia.user.event.CheckResultEvent;
import com.selnolix.safe.kangjia.user.event.PayResultEvent;
import com.selnolix.safe.kangjia.user.widget.NoScrollGridView;
import com.selnolix.safe.utils.PayUtil;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class FlowCardRechargeActivity extends BaseActivity implements FlowcardGridAdapter.Listener {
    @BindView(R.id.icon_card)
    ImageView iconCard;
    @BindView(R.id.tv_flow_card)
    TextView mTvFlowCard;
    @BindView(R.id.tv_flow_card_time)
    TextView mTvFlowCardTime;
    @BindView(R.id.m_flow_card_package)
    NoScrollGridView mFlowCardPackage;
    @BindView(R.id.icon_confirm_alipay)
    ImageView mIconConfirmAlipay;
    @BindView(R.id.icon_confirm_wxpay)
    ImageView mIconConfirmWxpay;
    @BindView(R.id.confirm_pay)
    Button mConfirmPay;
    @BindView(R.id.icon_circle)
    CircleImageView iconCircle;
    @BindView(R.id.tv_renew)
    TextView tvRenew;

    /**
     * init reads these extras back under the same keys; is_expire selects the expired or active
     * card styling.
     */
    public static void toActivity(Context context, String orderId, String card_id, String expire_date,boolean is_expire) {
        Intent intent = new Intent(context, FlowCardRechargeActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("card_id", card_id);
        intent.putExtra("expire_date", expire_date);
        intent.putExtra("is_expire", is_expire);
        context.startActivity(intent);
    }

    private FlowcardGridAdapter mAdapter;

    /**
     * Selected payment method. It starts as alipay and is switched by the re_alipay and re_wxpay
     * rows, and confirm_pay treats any value other than alipay as WeChat Pay.
     */
    private String payType = "alipay";
    /**
     * Numeric type codes sent to the server with the payment request: 2 for Alipay, 1 for WeChat
     * Pay.
     */
    private int TYPE_ALIPAY = 2;
    private int TYPE_WXPAY = 1;

    private String orderId;
    private String cardId;

    /**
     * Id of the package last chosen in the grid; only setConfirmText assigns it, and it is sent
     * with either payment request.
     */
    private String packageId;

    private List<MobileDataPackageList> mData;

    private String orderInfo;

    /**
     * Trade number from the most recent payment order; checkPayResult queries the server with it,
     * so it has to be set before a result arrives.
     */
    private String out_trade_no;

    @Override
    public int getLayoutId() {
        return R.layout.activity_flowcard_recharge;
    }

    @Override
    public void init() {
        // The grid and its adapter are set up before the package request starts, so the response
        // always finds mAdapter in place.
        initGrid();
        getPakageList();

        orderId = getIntent().getStringExtra("order_id");
        expireDate = getIntent().getStringExtra("expire_date");
        cardId = getIntent().getStringExtra("card_id");
        // Defaults to false, so a launch without the extra shows the active card styling.
        is_expire = getIntent().getBooleanExtra("is_expire",false);

        if (is_expire){
            tvRenew.setText(getString(R.string.no_to_renew));
            iconCard.setImageResource(R.mipmap.user_icon_card_orange);
            iconCircle.setImageResource(R.color.color_f98die);
        }else {
            tvRenew.setText(getString(R.string.to_renew));
            iconCard.setImageResource(R.mipmap.user_icon_card_green);
            iconCircle.setImageResource(R.color.color_009f78);
        }
        mTvFlowCard.setText(getString(R.string.mobile_data) + cardId);
        mTvFlowCardTime.setText(expireDate + getString(R.string.expire));

        // Any PayResultEvent leads to a server-side check of the stored trade number.
        addRxBusSubscribe(PayResultEvent.class, new Action1<PayResultEvent>() {
            @Override
            public void call(PayResultEvent payResultEvent) {
                checkPayResult();
            }
        });
    }

    private String expireDate;
    private boolean is_expire;

    private void getPakageList() {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().getPackageList()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<MobileDataPackageList>>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<MobileDataPackageList>> listInfoDataInfo) {
                        dismiss();
                        if (listInfoDataInfo.success()) {
                            // An empty package list leaves mData null, which makes confirm_pay do
                            // nothing.
                            if (listInfoDataInfo.data().size > 0) {
                                mData = listInfoDataInfo.data().list;
                                mAdapter.setData(mData);
                            }
                        } else {
                            showToast(listInfoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    private void initGrid() {
        mAdapter = new FlowcardGridAdapter(this);
        mFlowCardPackage.setAdapter(mAdapter);
        mAdapter.setListener(this);
        mFlowCardPackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only marks the tapped cell in the adapter; packageId changes only through
                // setConfirmText.
                mAdapter.changeState(i);
            }
        });
    }

    @OnClick({R.id.recharge_back, R.id.confirm_pay, R.id.re_alipay, R.id.re_wxpay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.recharge_back:
                finish();
                break;
            case R.id.confirm_pay:
                // Nothing can be paid for until the package list has loaded.
                if (mData == null) {
                    return;
                } else {
                    // The string field picks the route; the method then receives the numeric type
                    // code, not the string.
                    if (payType.equals("alipay")) {
                        getAliPayId(TYPE_ALIPAY);
                    } else {
                        getWxPayId(TYPE_WXPAY);
                    }
                }
                break;
            case R.id.re_alipay:
                mIconConfirmAlipay.setVisibility(View.VISIBLE);
                mIconConfirmWxpay.setVisibility(View.GONE);
                payType = "alipay";
                break;
            case R.id.re_wxpay:
                mIconConfirmAlipay.setVisibility(View.GONE);
                mIconConfirmWxpay.setVisibility(View.VISIBLE);
                payType = "wxpay";
                break;
        }
    }

    public void getAliPayId(int payType) {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().getAliPayId(packageId, orderId,payType)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<AliPayInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<AliPayInfo> aliPayInfoDataInfo) {
                        dismiss();
                        if (aliPayInfoDataInfo.success()) {
                            // Stored before payment starts, so the later check asks about this
                            // order.
                            out_trade_no = aliPayInfoDataInfo.data().getOut_trade_no();
                            // mHandler is what receives the Alipay result map.
                            PayUtil.aliPay(FlowCardRechargeActivity.this, aliPayInfoDataInfo, mHandler);
                        } else {
                            showToast(aliPayInfoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    public void getWxPayId(int payType) {
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance().getWxPayId(packageId, orderId,payType)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<WxPayInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<WxPayInfo> wxPayInfoDataInfo) {
                        dismiss();
                        if (wxPayInfoDataInfo.success()) {
                            out_trade_no = wxPayInfoDataInfo.data().getOut_trade_no();
                            // Unlike the Alipay path, no handler is passed, so on this route the
                            // check depends on a PayResultEvent arriving on the bus.
                            PayUtil.wechatPay(FlowCardRechargeActivity.this, wxPayInfoDataInfo);
                        } else {
                            showToast(wxPayInfoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Handles the results for the Handler passed to PayUtil.aliPay: msg.obj is cast to a String
     * map, and its resultStatus entry picks the toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Map<String, String> map = (Map<String, String>) msg.obj;
            String resultStatus = map.get("resultStatus");
            switch (resultStatus) {
                // Only "9000" has the server check the order, which closes the screen. "8000" and
                // "6004" show the same message, and any unlisted code falls to default.
                case "9000":
                    Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                    checkPayResult();
                    break;
                case "8000":
                    Toast.makeText(mActivity, "正在处理中", Toast.LENGTH_SHORT).show();
                    break;
                case "4000":
                    Toast.makeText(mActivity, "订单支付失败", Toast.LENGTH_SHORT).show();
                    break;
                case "6001":
                    Toast.makeText(mActivity, "已取消支付", Toast.LENGTH_SHORT).show();
                    break;
                case "6002":
                    Toast.makeText(mActivity, "网络连接出错", Toast.LENGTH_SHORT).show();
                    break;
                case "6004":
                    Toast.makeText(mActivity, "正在处理中", Toast.LENGTH_SHORT).show();
                    break;
                case "5000":
                    Toast.makeText(mActivity, "重复请求", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Called from the 9000 case and from the PayResultEvent subscription, and shows no loading
     * dialog while it waits.
     */
    private void checkPayResult() {
        Subscription subscription = RetrofitHelper.getInstance().payCheck(out_trade_no)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        if (dataInfo.success()) {
                            showToast(dataInfo.msg());
                            // FlowCardActivity refreshes its list when it receives this event, so
                            // the renewal shows once this screen closes.
                            RxBus.getDefault().post(new CheckResultEvent(1));
                            finish();
                        } else {
                            // A failed check only shows the server message; the screen stays open
                            // so the user can try again.
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }


    @Override
    public void setConfirmText(int posistion) {
        // posistion indexes mData, the list the grid adapter was given. A package with fee 30
        // makes the button read the confirm text, then 30, then the currency text.
        packageId = mData.get(posistion).getId();
        mConfirmPay.setText(getString(R.string.confirm_pay_yuan) + mData.get(posistion).getFee() + getString(R.string.yuan));
    }
}
