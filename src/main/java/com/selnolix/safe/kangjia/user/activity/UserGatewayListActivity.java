/*
 * Paged list of the user's gateways, fetched from the server ten at a time and shown with name,
 * connection type and a version-based icon. Pull-to-refresh and every onResume reload from the
 * first page, while load-more requests the next page. Both go through getGatewayList, which keeps
 * the page index in offset and rolls it back when a later page fails or comes back empty. Tapping
 * a row opens SettingGatewayWiFiActivity for that gateway, and the add icon opens
 * BindGatewayActivity.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.device.bean.GatewayInfoBean;
import com.selnolix.safe.kangjia.device.gateway.BindGatewayActivity;
import com.selnolix.safe.kangjia.device.wifi.SettingGatewayWiFiActivity;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.sql.SelnolixSqlHelper;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class UserGatewayListActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView mIvLeft;

    @BindView(R.id.iv_right)
    ImageView mIvRight;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * mGatewayInfos is the adapter's backing list; getGatewayList clears or appends to this same
     * object and then notifies the adapter, so it must not be replaced.
     */
    private CommonAdapter<GatewayInfoBean> mGatewayInfoCommonAdapter;
    private List<GatewayInfoBean> mGatewayInfos = new ArrayList<>();
    /**
     * Zero-based page index, not a row count: the request sends offset * 10, so offset 2 asks for
     * rows from 20.
     */
    int offset = 0;

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, UserGatewayListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_list_user;
    }

    @Override
    public void init() {
        setTitleText(R.string.text_gateway_list);
        mIvRight.setImageResource(R.mipmap.device_icon_add);
        mIvRight.setVisibility(View.VISIBLE);
        mGatewayInfoCommonAdapter = new CommonAdapter<GatewayInfoBean>(this, mGatewayInfos, R.layout.item_gateway_user) {
            @Override
            public void convert(ViewHolder viewHolder, GatewayInfoBean gatewayInfo, int i) {
                viewHolder.setText(R.id.tv_name, gatewayInfo.getName());
                // Network codes 1, 2 and 3 map to the 2G, WiFi and Ethernet labels; any other
                // value sets no text on tv_connect_way.
                switch (gatewayInfo.getNetwork()) {
                    case 1:
                        viewHolder.setText(R.id.tv_connect_way, getString(R.string.gateway_conn_2G));
                        break;
                    case 2:
                        viewHolder.setText(R.id.tv_connect_way, getString(R.string.gateway_conn_WiFi));
                        break;
                    case 3:
                        viewHolder.setText(R.id.tv_connect_way, getString(R.string.gateway_conn_Ethernet));
                        break;

                }
                // Version is parsed as an integer string: for example "3" picks the first gateway
                // icon and "4" or higher the second; text that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                viewHolder.setImageResource(R.id.img_gateway, Integer.valueOf(gatewayInfo.getVersion()) < 4 ?
                        R.mipmap.wangguan_1_72px_png : R.mipmap.wangguan_2_72px_png);
            }
        };

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mGatewayInfos directly, which holds because the list
                // view has no header rows.
                SettingGatewayWiFiActivity.toActivity(UserGatewayListActivity.this, mGatewayInfos.get(position).getId(),
                        mGatewayInfos.get(position).getVersion());

            }
        });

        mListview.setAdapter(mGatewayInfoCommonAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getGatewayList(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getGatewayList(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading the first page on every resume shows gateways added through
        // BindGatewayActivity when the user comes back.
        getGatewayList(true);
    }


    /**
     * 重启设备
     */
    private void reboot(String gateway_id){
        // Asks the server to restart the gateway with the given id and shows the server's message.
        // On failure the dialog is closed, and both the base failure handler and the error text
        // are shown.
        showLoadingDialog();
        Subscription  subscription = RetrofitHelper.getInstance()
                .reboot(gateway_id)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        showToast(dataInfo.msg());
                    }
                });
        addSubscrebe(subscription);
    }


    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                BindGatewayActivity.toActivity(this);
                break;
        }
    }

    /**
     * isRefresh true resets offset to 0 and replaces the list; false moves to the next page and
     * appends. Example: after two successful load-mores offset is 2, and a third moves it to 3 and
     * sends "30". If that call fails, offset returns to 2 so the next load-more asks for the same
     * page again.
     */
    private void getGatewayList(final boolean isRefresh) {
        if (isRefresh) {
            offset = 0;
        } else {
            offset++;
        }

        Subscription subscription = RetrofitHelper.getInstance().gatewayList(offset * 10 + "")
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<GatewayInfoBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only the indicator that started this call is finished; a failed
                        // load-more also undoes its offset++.
                        if (isRefresh) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            offset--;
                            mRefreshLayout.finishLoadmore();
                        }
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<GatewayInfoBean>> listInfoDataInfo) {
                        // Both indicators are finished here, whichever one started the call.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadmore();
                        if (listInfoDataInfo.success()) {
                            if (isRefresh) {
                                mGatewayInfos.clear();
                            } else {
                                // An empty later page undoes the offset++, so offset keeps
                                // pointing at the last page that held rows; addAll of the empty
                                // list changes nothing.
                                if (listInfoDataInfo.data().list.size() <= 0)
                                    offset--;
                            }
                            mGatewayInfos.addAll(listInfoDataInfo.data().list);
                            mGatewayInfoCommonAdapter.notifyDataSetChanged();
                        } else {
                            if (!isRefresh)
                                offset--;
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Replaces the local GatewayInfo table with the given list: the table is emptied and then
     * every item is inserted. A null or empty list returns early and leaves the old cache in
     * place; an SQLException is printed and not rethrown.
     */
    private void saveGatewayCache(List<GatewayInfo> list) {
        if (list == null || list.isEmpty())
            return;
        try {
            Dao<GatewayInfo, String> dao = SelnolixSqlHelper.getHelper(this).getDao(GatewayInfo.class);
            SelnolixSqlHelper.getHelper(this).deleteTable(GatewayInfo.class);
            dao.create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
