/*
 * Lists the video recordings a camera device holds for one chosen day, and opens playback for a
 * tapped recording. init reads the DeviceInfo from the intent, sets the search date to today and
 * starts a pull-to-refresh. The refresh listener calls searchFile, and the device manager reports
 * back through this class as its search callback. onFetch gathers each batch into addList, and
 * onEnd then copies it, on the main thread, into timeSlot, the list the adapter shows. Picking
 * another date from the calendar icon replaces sTimeDay and starts the same refresh cycle again.
 */
package com.selnolix.safe.kangjia.device.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.addapp.pickers.picker.DatePicker;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.utils.DateTimeUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.vs98.manager.CppStruct;
import com.vs98.manager.NetDevManager;

import java.util.ArrayList;
import java.util.List;

public class CameraVideoListActivity extends BaseActivity implements NetDevManager.CBRemoteFileSearch {


    /**
     * The DeviceInfo travels under the "device_info" key, which init reads back, so the two keys
     * must stay the same.
     */
    public static void toActivity(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, CameraVideoListActivity.class);
        intent.putExtra("device_info", deviceInfo);
        context.startActivity(intent);
    }

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.activity_camera_video_list_tv_date)
    TextView tvDate;
    @BindView(R.id.activity_camera_video_list_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.activity_camera_video_list_smartRefreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;

    CommonAdapter<CppStruct.SAvEvent> commonAdapter;
    private DeviceInfo mDeviceInfo;
    DatePicker picker;
    /**
     * Today's date parts as strings from init. They become the picker's last selectable day and
     * its first selection, and they are not updated when another date is picked.
     */
    String year,month,day;
    /**
     * Date searched by every refresh; only year, month and day are set, and the time fields stay
     * at their defaults.
     */
    CppStruct.STimeDay sTimeDay;

    private NetDevManager.DevNode devNode;
    /**
     * Backing list of the adapter, changed only inside the Runnable posted by onEnd or by the
     * date-pick listener, both on the main thread.
     */
    private List<CppStruct.SAvEvent> timeSlot = new ArrayList<>();
    /**
     * Collects results of the running search until onEnd moves them to timeSlot.
     */
    private List<CppStruct.SAvEvent> addList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_video_list;
    }

    @Override
    public void init() {
        // The extra must be present, because mDeviceInfo is dereferenced on the next line and
        // again in every search.
        mDeviceInfo = getIntent().getParcelableExtra("device_info");
        devNode = NetDevManager.getInstance().getNode(mDeviceInfo.device_no);
        tvTitle.setText(R.string.camera_video_record);
        ivRight.setImageResource(R.mipmap.calendar);
        ivRight.setVisibility(View.VISIBLE);
        String currDate = DateTimeUtil.getFormatToday("yyyy-MM-dd");
        tvDate.setText(currDate);
        // The "yyyy-MM-dd" pattern always gives three parts; a padded month such as "03" parses to
        // the byte 3.
        String[] time = currDate.split("-");
        year = time[0];
        month = time[1];
        day = time[2];
        sTimeDay = new CppStruct.STimeDay();
        sTimeDay.year = Short.parseShort(year);
        sTimeDay.month = Byte.parseByte(month);
        sTimeDay.day = Byte.parseByte(day);
        
        initAdapter();
        initRefresh();
        // autoRefresh fires onRefresh, which runs the first search, so the adapter and listener
        // must be set up before this call.
        mSmartRefreshLayout.autoRefresh();
    }

    private void initAdapter() {
        // Each row reads "HH:mm:ss-HH:mm:ss" from the event's begin and end times. A tap copies
        // both times field by field into two Bundles and passes them, with the row's two labels,
        // to the play screen.
        commonAdapter = new CommonAdapter<CppStruct.SAvEvent>(this, timeSlot, R.layout.adapter_camera_video_list) {
            @Override
            public void convert(ViewHolder holder, CppStruct.SAvEvent sAvEvent) {
                CppStruct.STimeDay stBeginTime = sAvEvent.stBeginTime;
                CppStruct.STimeDay stEndTime = sAvEvent.stEndTime;
                holder.setText(R.id.adapter_tv_name, strTime(stBeginTime) + "-" + strTime(stEndTime));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundleStart = new Bundle();
                        bundleStart.putShort("year", sAvEvent.stBeginTime.year);
                        bundleStart.putByte("month", sAvEvent.stBeginTime.month);
                        bundleStart.putByte("day", sAvEvent.stBeginTime.day);
                        bundleStart.putByte("wday", sAvEvent.stBeginTime.wday);
                        bundleStart.putByte("hour", sAvEvent.stBeginTime.hour);
                        bundleStart.putByte("minute", sAvEvent.stBeginTime.minute);
                        bundleStart.putByte("second", sAvEvent.stBeginTime.second);
                        Bundle bundleEnd = new Bundle();
                        bundleEnd.putShort("year", sAvEvent.stEndTime.year);
                        bundleEnd.putByte("month", sAvEvent.stEndTime.month);
                        bundleEnd.putByte("day", sAvEvent.stEndTime.day);
                        bundleEnd.putByte("wday", sAvEvent.stEndTime.wday);
                        bundleEnd.putByte("hour", sAvEvent.stEndTime.hour);
                        bundleEnd.putByte("minute", sAvEvent.stEndTime.minute);
                        bundleEnd.putByte("second", sAvEvent.stEndTime.second);
                        CameraVideoPlayActivity.toActivity(mActivity, mDeviceInfo, bundleStart, bundleEnd,strTime(stBeginTime),strTime(stEndTime));
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(commonAdapter);
    }

    private void initRefresh() {
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                searchFile(sTimeDay);
            }
        });
        // A refresh always loads the whole day, so there is no paging.
        mSmartRefreshLayout.setEnableLoadmore(false);
    }

    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // Opening the picker is refused during a refresh, so sTimeDay and timeSlot are not
                // replaced while a search is still reporting.
                if (!mSmartRefreshLayout.isRefreshing())
                    onYearMonthDayPicker();
                break;
        }
    }

    /**
     * Clears addList first so batches from an earlier search are not shown again. A false result
     * ends the refresh here with a toast. Otherwise the refresh stays open until onEnd finishes
     * it.
     */
    private void searchFile(CppStruct.STimeDay sTimeDay) {
        addList.clear();
        boolean result = NetDevManager.getInstance().searchRecordFile(mDeviceInfo.device_no, 0, sTimeDay, this);
        if (!result) {
            showToast(R.string.search_remote_recod_fail);
            mSmartRefreshLayout.finishRefresh();
        }
    }

    public void onYearMonthDayPicker() {
        // The picker is built once and reused. Its range runs from the start of 2010 to the day
        // read in init, so later days can't be chosen.
        if (picker == null) {
            picker = new DatePicker(this);
            picker.setCanLoop(false);
            picker.setWheelModeEnable(true);
            picker.setTopPadding(15);
            picker.setRangeStart(2010, 1, 1);//起始日期
            picker.setRangeEnd(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));//终止日期
            picker.setSelectedItem(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
            picker.setWeightEnable(true);
            picker.setLineColor(Color.BLACK);
            picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    tvDate.setText(year + "-" + month + "-" + day);
                    sTimeDay = new CppStruct.STimeDay();
                    // The picker's strings go through Integer.valueOf and back to plain text
                    // before the Short and Byte parsing, so "07" becomes "7".
                    sTimeDay.year = Short.parseShort("" + Integer.valueOf(year));
                    sTimeDay.month = Byte.parseByte("" + Integer.valueOf(month));
                    sTimeDay.day = Byte.parseByte("" + Integer.valueOf(day));
                    // Empties the shown list at once, so the old day's rows are not visible while
                    // the new day's search runs.
                    timeSlot.clear();
                    commonAdapter.notifyDataSetChanged();
                    mSmartRefreshLayout.autoRefresh();
                }
            });
            // While a wheel turns, the title shows the full date with the moved part taken from
            // the callback and the others from the picker.
            picker.setOnWheelListener(new DatePicker.OnWheelListener() {
                @Override
                public void onYearWheeled(int index, String year) {
                    picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
                }

                @Override
                public void onMonthWheeled(int index, String month) {
                    picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
                }

                @Override
                public void onDayWheeled(int index, String day) {
                    picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
                }
            });
        }
        picker.show();
    }

    /**
     * Built on the main thread, so its messages and posted Runnables run there. Message 1 means
     * the search found nothing and shows a toast before redrawing the emptied list; message 2 only
     * redraws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showToast(R.string.no_remote_recod);
                    commonAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    commonAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onFetch(ArrayList<CppStruct.SAvEvent> arrayList) {
        // A search may deliver several batches, which are appended here; nothing is shown until
        // onEnd.
        if (!addList.contains(arrayList))
            addList.addAll(arrayList);
    }

    @Override
    public void onEnd() {
        // The list is changed on the main thread through handler, where the adapter reads it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ends the refresh before rebuilding the list, whether or not anything was found.
                mSmartRefreshLayout.finishRefresh();
                timeSlot.clear();
                if (addList.size() == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    // Copies addList in reverse order: batches delivering A, B, C appear as C, B,
                    // A. addList is then cleared for the next search.
                    int size = addList.size();
                    for (int i = size - 1; i >= 0; i--)
                        timeSlot.add(addList.get(i));
                    addList.clear();
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Seconds since midnight from the time fields: 01:02:03 gives 3600 + 120 + 3 = 3723. A null
     * time gives 0.
     */
    private long STimeDay2M(CppStruct.STimeDay sTimeDay) {
        if (null == sTimeDay)
            return 0;

        return sTimeDay.hour * 3600 + sTimeDay.minute * 60 + sTimeDay.second;
    }

    /**
     * Builds "HH:mm:ss" by padding each part below 10 with a zero, so 9, 5 and 30 give "09:05:30".
     * A null time yields the text "empty".
     */
    private String strTime(CppStruct.STimeDay time) {
        if(time == null){
            return "empty";
        }
        int h = time.hour;
        int m = time.minute;
        int s = time.second;
        String hs = h < 10 ? ("0" + h) : ("" + h);
        String ms = m < 10 ? ("0" + m) : ("" + m);
        String ss = s < 10 ? ("0" + s) : ("" + s);
        return hs + ":" + ms + ":" + ss;
    }
}
