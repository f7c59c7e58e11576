/*
 * Shows one message in full. The MessageBean passed in the intent extras under "data" supplies the
 * id and action type. init then fetches the detail from the server by that id and fills title,
 * time and content. A successful load posts a ReadMessageEvent on RxBus so the unread count can be
 * updated elsewhere. The link text, when shown, opens a follow-up screen chosen by m_type.
 */
package com.selnolix.safe.kangjia.message;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.MessageBean;
import com.selnolix.safe.kangjia.event.ReadMessageEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.activity.FlowCardActivity;
import com.selnolix.safe.kangjia.user.activity.ShareMachineActivity;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;

import rx.Subscription;

public class MessageDetailActivity extends BaseActivity {
    @BindView(R.id.content_tv)
    TextView content_tv;
    @BindView(R.id.time_tv)
    TextView time_tv;
    @BindView(R.id.title_tv)
    TextView title_tv;

    @BindView(R.id.link_tv)
    TextView link_tv;


    private MessageBean mMessageBean;

    @Override
    public void init() {
        setTitleText(R.string.message_detail);
        // Launching without extras fails here, because getExtras returns null and the chained call
        // throws.
        mMessageBean = getIntent().getExtras().getParcelable("data");
        // m_type 动作 1：设备绑定 3：流量卡绑定激活
        link_tv.setVisibility(View.GONE);
        switch (mMessageBean.getM_type()) {
            case "1":
                link_tv.setText(R.string.message_link_device);
                link_tv.setVisibility(View.GONE);
                break;
            case "3":
                link_tv.setText(R.string.message_link_money);
                link_tv.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after mMessageBean is set, since the request needs its id.
        getData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }


    @OnClick({R.id.iv_back, R.id.link_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.link_tv:
                // m_type 动作 1：设备绑定 3：流量卡绑定激活
                switch (mMessageBean.getM_type()) {
                    // Routing follows the same m_type codes as the label set in init. Any other
                    // type does nothing on click.
                    case "1":
                        ShareMachineActivity.toActivity(mActivity);
                        break;
                    case "3":
                        FlowCardActivity.toActivity(mActivity);
                        break;
                }
                break;
        }
    }

    // 消息详情
    private void getData() {
        // The subscription is registered through addSubscrebe instead of being dropped.
        Subscription subscription = RetrofitHelper.getInstance().getMessageDetail(mMessageBean.getId())
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<MessageBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Any request error goes to doFailed. The fields keep their layout
                        // defaults.
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<MessageBean> data) {
                        if (data.success()) {
                            // Fields are filled from the server response, not from the bean in the
                            // intent.
                            time_tv.setText(data.data().getCreated_at());
                            title_tv.setText(data.data().getTitle());
                            content_tv.setText(data.data().getContent());

                            // 通知更新未读消息数
                            RxBus.getDefault().post(new ReadMessageEvent(mMessageBean.getId(), true));
                        } else {
                            // A non-success response shows the server message as a toast and fills
                            // nothing.
                            showToast(data.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }


}
