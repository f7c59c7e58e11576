/*
 * Shows a paged list of flow-card recharge records for one gateway, whose id arrives as the
 * "gateway_id" extra. init builds the adapter over mData, hooks SmartRefreshLayout's
 * pull-to-refresh and load-more callbacks to initData, and starts an automatic refresh. initData
 * works out the page offset, fetches ten records at a time, and either replaces or appends to
 * mData before notifying the adapter. page is the cursor that successive calls share.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.FlowCardRecordBean;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FlowCardRecordActivity extends BaseActivity {

  @BindView(R.id.list_record)
  ListView mListRecord;
  @BindView(R.id.refresh)
  SmartRefreshLayout mRefresh;

  private CommonAdapter<FlowCardRecordBean> mAdapter;

  private String gateway_id;

  /**
   * page is one-based, and offset is the record index sent to the server, derived as (page - 1) *
   * 10.
   */
  private int page;
  private int offset;

  List<FlowCardRecordBean> mData = new ArrayList<>();

  /**
   * Mode flags for initData: REFRESH restarts at page 1, and LOADMORE advances one page.
   */
  private int REFRESH = 0;
  private int LOADMORE = 1;

  public static void toActivity(Context mContext, String gateway_id) {
    Intent intent = new Intent(mContext, FlowCardRecordActivity.class);
    intent.putExtra("gateway_id", gateway_id);
    mContext.startActivity(intent);
  }

  @Override public int getLayoutId() {
    return R.layout.activity_flow_card_record;
  }

  @Override public void init() {

    gateway_id = getIntent().getStringExtra("gateway_id");

    setTitleText(R.string.flow_card_record);

    initList();

    mRefresh.setOnRefreshListener(new OnRefreshListener() {
      @Override public void onRefresh(RefreshLayout refreshlayout) {
        initData(REFRESH);
      }
    });
    mRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
      @Override public void onLoadmore(RefreshLayout refreshlayout) {
        initData(LOADMORE);
      }
    });
    // Triggers the refresh listener, so the first page loads through the same REFRESH path as a
    // manual pull.
    mRefresh.autoRefresh();
  }

  private void initData(int type) {

    if (type == REFRESH) {
      page = 1;
      offset = (page - 1) * 10;
    } else {
      // Example: after a refresh (page 1), the first load more makes page 2 and offset 10, and the
      // next makes page 3 and offset 20.
      page++;
      offset = (page - 1) * 10;
    }

    RetrofitHelper.getInstance()
        .getFlowCardRecord(gateway_id, offset, 10)
        .compose(RxUtil.rxSchedulerHelper())
        .subscribe(new CommonSubscriber<DataInfo<ListInfo<FlowCardRecordBean>>>() {
          @Override public void onError(Throwable e) {
            if (type == REFRESH) {
              mRefresh.finishRefresh();
            } else {
              mRefresh.finishLoadmore();
              // Undoes the advance so the next load more asks for the same page again.
              page--;
            }
            doFailed();
          }

          @Override public void onNext(DataInfo<ListInfo<FlowCardRecordBean>> listInfoDataInfo) {
            if (type == REFRESH) {
              mRefresh.finishRefresh();
              // Cleared only when the response arrives, so the old rows stay visible while a
              // refresh is in flight.
              mData.clear();
            } else {
              mRefresh.finishLoadmore();
            }

            // A full page of ten keeps load more on; a short page, such as seven rows, turns it
            // off.
            if (listInfoDataInfo.data().list.size() == 10) {
              mRefresh.setEnableLoadmore(true);
            } else {
              mRefresh.setEnableLoadmore(false);
            }

            if (listInfoDataInfo.success()) {
              mData.addAll(listInfoDataInfo.data().list);
              mAdapter.notifyDataSetChanged();
            } else {
              showToast(listInfoDataInfo.msg());
            }
          }
        });
  }

  private void initList() {

    mAdapter = new CommonAdapter<FlowCardRecordBean>(this, mData, R.layout.item_flow_card_record) {

      @Override public void convert(ViewHolder viewHolder, FlowCardRecordBean s, int i) {
        viewHolder.setImageResource(R.id.icon_card, R.mipmap.user_icon_card_green);
        viewHolder.setText(R.id.tv_flow_card, getString(R.string.mobile_data) + s.card_id);
        // Describes the purchase as the number of months recharged and the expiry date, in fixed
        // Chinese wording.
        viewHolder.setText(R.id.tv_pay, "充值" + s.month + "个月 " + s.expire_at + "到期");
        viewHolder.setText(R.id.tv_renew, s.fee + "元");
        // A pay_type of "1" is labelled WeChat Pay; every other value is labelled Alipay.
        if (s.pay_type.equals("1")) {
          viewHolder.setText(R.id.tv_pay_way, "微信支付");
        } else {
          viewHolder.setText(R.id.tv_pay_way, "支付宝支付");
        }
        viewHolder.setText(R.id.tv_time, s.created_at);
      }
    };
    mListRecord.setAdapter(mAdapter);
  }

  @OnClick(R.id.iv_back) public void onViewClicked() {
    finish();
  }
}
