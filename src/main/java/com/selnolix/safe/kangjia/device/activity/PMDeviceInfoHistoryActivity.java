/*
 * Shows the stored readings of one measurement for one device as a pull-to-refresh list. The
 * caller starts it through toActivity with a device id and a type code, and init reads both back.
 * From the type code, initTitle derives a label and a unit that every row shares, so it runs
 * before the adapter is built. Each refresh asks the server for the history and replaces the list
 * contents with the answer.
 */
package com.selnolix.safe.kangjia.device.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.DataOffset;
import com.selnolix.safe.kangjia.bean.PMHistoryBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class PMDeviceInfoHistoryActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_pm_info_history_recycleview)
    RecyclerView mRecycleview;
    /**
     * device_id and type come from the intent extras and are sent unchanged with every history
     * request.
     */
    private String device_id;
    private String type;
    @BindView(R.id.activity_pm_history_refresh)
    SmartRefreshLayout mRefresh;
    /**
     * Offset sent with each history request as a decimal string; each refresh resets it to 0, so a
     * request always starts from the first record.
     */
    private int offset = 0;
    private List<PMHistoryBean> mList = new ArrayList<>();
    /**
     * Label and unit text shared by all rows; initTitle derives both once from type.
     */
    private String title;
    private String unit;
    private CommonAdapter mAdapter;

    /**
     * The extra keys "device_id" and "type" must match the keys init reads back.
     */
    public static void toActivity(Context context, String device_id, String type) {
        Intent intent = new Intent(context, PMDeviceInfoHistoryActivity.class);
        intent.putExtra("device_id", device_id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pm_info_history;
    }

    @Override
    public void init() {
        device_id = getIntent().getStringExtra("device_id");
        type = getIntent().getStringExtra("type");
        initTitle();
        mRecycleview.setLayoutManager(new LinearLayoutManager(this));
        // A refresh restarts from offset 0 and reloads the whole history, never a further page.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                offset = 0;
                getData();
            }
        });
        // Starts the first load by running the refresh listener above, so init makes no separate
        // data call.
        mRefresh.autoRefresh();
        mAdapter = new CommonAdapter<PMHistoryBean>(this, mList, R.layout.adapter_pm_history) {
            @Override
            public void convert(ViewHolder viewHolder, PMHistoryBean bean) {
                viewHolder.setText(R.id.adapter_pm_history_time, bean.getTime());
                viewHolder.setText(R.id.adapter_pm_history_type, title);
                viewHolder.setText(R.id.adapter_pm_history_valus, bean.getValue() + "");
                viewHolder.setText(R.id.adapter_pm_history_unit, unit);
                // A status of 0 draws the value in the normal text colour; any other status draws
                // it in the alert colour.
                viewHolder.setTextColorRes(R.id.adapter_pm_history_valus, bean.getStatus() == 0 ?
                        R.color.text_black : R.color.text_ren);
            }
        };
        mRecycleview.setAdapter(mAdapter);
    }

    private void initTitle() {
        // Type codes "1" to "6" pick the label; for example "4" gives the CO2 string. Any other
        // code leaves title null, so the header and each row label show no text.
        switch (type) {
            case "1":
                title = getString(R.string.info_pm25);
                break;
            case "2":
                title = getString(R.string.info_pm10);
                break;
            case "3":
                title = getString(R.string.info_tvoc);
                break;
            case "4":
                title = getString(R.string.info_CO2);
                break;
            case "5":
                title = getString(R.string.info_methanal);
                break;
            case "6":
                title = getString(R.string.info_aldehyde);
                break;
            default:
                break;
        }
        tvTitle.setText(title);
        unit = getUnit();
    }

    private String getUnit() {
        // Uses the same type codes as initTitle; an unknown code returns the empty string, so rows
        // show no unit.
        String unit = "";
        switch (type) {
            case "1":
                unit = getString(R.string.info_unit_pm25);
                break;
            case "2":
                unit = getString(R.string.info_unit_pm10);
                break;
            case "3":
                unit = getString(R.string.info_unit_tvoc);
                break;
            case "4":
                unit = getString(R.string.info_unit_CO2);
                break;
            case "5":
                unit = getString(R.string.info_unit_methanal);
                break;
            case "6":
                unit = getString(R.string.info_unit_aldehyde);
                break;
            default:
                break;
        }
        return unit;
    }

    private void getData() {
        // The server's list replaces mList as a whole rather than being appended, which matches a
        // refresh that always starts at offset 0.
        Subscription subscription = RetrofitHelper.getInstance().PMDeviceHistory(device_id, type, offset + "")
                .compose(RxUtil.rxSchedulerHelper()).subscribe(new CommonSubscriber<DataInfo<DataOffset<PMHistoryBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // finishRefresh runs on both the error path and the data path, so the
                        // spinner closes whatever the outcome.
                        mRefresh.finishRefresh();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo<DataOffset<PMHistoryBean>> dataInfo) {
                        mRefresh.finishRefresh();
                        if (dataInfo.success()) {
                            mList.clear();
                            mList.addAll(dataInfo.data().getList());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

}
