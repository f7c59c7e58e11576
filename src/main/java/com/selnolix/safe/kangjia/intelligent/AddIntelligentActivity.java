/*
 * Screen for building a new scene from a title and a list of devices, then saving it to the
 * server. Devices come from ChoiceDevicesActivity, which posts a ChoiceDeviceEvent that this
 * screen's RxBus subscription appends to mDeviceInfos. A data-set observer on the adapter switches
 * between the empty placeholder and the list whenever the adapter is notified. On save, taskToJson
 * turns the list into the task array, the request runs through Retrofit, and on success an
 * AddIntelligentEvent is posted before the screen closes. EditIntelligentActivity reuses this
 * setup and the package-private fields.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.AddIntelligentEvent;
import com.selnolix.safe.kangjia.event.ChoiceDeviceEvent;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.RxBus;
import com.selnolix.safe.utils.RxUtil;
import com.selnolix.safe.utils.UIUtils;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.mob.wrappers.PaySDKWrapper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class AddIntelligentActivity extends BaseActivity {

    @BindView(R.id.edit_title)
    EditText mEditTitle;
    @BindView(R.id.tv_add_task)
    TextView mTvAddTask;
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.view_line)
    View mViewLine;
    @BindView(R.id.frame_container)
    FrameLayout mFrameContainer;
    @BindView(R.id.activity_add_intelligent)
    LinearLayout mActivityAddIntelligent;
    /**
     * Package-private so EditIntelligentActivity can fill the list and refresh the adapter after
     * calling init.
     */
    CommonAdapter<DeviceInfo> mDeviceInfoCommonAdapter;
    /**
     * The adapter's backing list, which every add and remove changes in place; declared as
     * ArrayList because it is handed to ChoiceDevicesActivity as a parcelable list extra.
     */
    ArrayList<DeviceInfo> mDeviceInfos;
    private DataSetObserver mDataSetObserver;

    /**
     * Starts the screen with no extras, so it opens with an empty title and no devices.
     */
    public static void toActivity(Context context) {
        Intent intent = new Intent(context, AddIntelligentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_intelligent;
    }

    @Override
    public void init() {
        setTitleText(R.string.intelligent_title);
        setRightText(R.string.common_save);
        mDeviceInfos = new ArrayList<>();
        // Each row shows the device name and a circular icon loaded from its type picture, with a
        // swipe menu that holds a delete button.
        mDeviceInfoCommonAdapter = new CommonAdapter<DeviceInfo>(this, mDeviceInfos, R.layout.item_choice_device_del) {
            @Override
            public void convert(ViewHolder viewHolder, final DeviceInfo deviceInfo, final int position) {
                viewHolder.setText(R.id.tv_des, deviceInfo.device_name);
                Picasso.get().load(deviceInfo.type.pic).transform(new CircleTransform()).into((ImageView) viewHolder.getView(R.id.iv_icon));
                // Hides the divider under the last row only; with three devices, rows 0 and 1 show
                // it and row 2 does not.
                viewHolder.setVisible(R.id.view_line, position != mDeviceInfos.size() - 1 ? true : false);

                SwipeMenuLayout swipeMenuLayout = viewHolder.getView(R.id.swipemenulayout);
                // Rows are reused as the list scrolls, so closing the menu here stops a reused row
                // from appearing with the delete button still open.
                swipeMenuLayout.smoothClose();

                viewHolder.setOnClickListener(R.id.btn_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row's captured position; notifying the adapter then redraws
                        // the list and runs the observer, which shows the placeholder again when
                        // the last device is gone.
                        mDeviceInfos.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        };

        PaySDKWrapper.PayOrder order = new PaySDKWrapper.PayOrder();
        order.setOrderNo("订单号");
        order.setSubject("支付标题");
        order.setBody("支付主体");

        // Empty-state visibility is updated only through this observer, so every change to
        // mDeviceInfos must be followed by notifyDataSetChanged for the placeholder and divider to
        // stay in step.
        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkListCount();
            }
        };
        mDeviceInfoCommonAdapter.registerDataSetObserver(mDataSetObserver);
        mListview.setAdapter(mDeviceInfoCommonAdapter);

        // Receives the device picked in ChoiceDevicesActivity. Duplicates are stopped there, not
        // here, by checking the list passed when the chooser was opened.
        addRxBusSubscribe(ChoiceDeviceEvent.class, new Action1<ChoiceDeviceEvent>() {
            @Override
            public void call(ChoiceDeviceEvent choiceDeviceEvent) {
                mDeviceInfos.add(choiceDeviceEvent.mDeviceInfo);
                mDeviceInfoCommonAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.frame_container, R.id.tv_add_task, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The placeholder frame and the add-task text both open the chooser with the current
            // list, so devices already added can't be picked again.
            case R.id.frame_container:
            case R.id.tv_add_task:
                ChoiceDevicesActivity.toActivity(this, mDeviceInfos);
                break;
            case R.id.tv_right:
                addIntelligentData();
                break;
            default:
                break;
        }
    }

    /**
     * Stops early when UIUtils.showHint reports the title field, then sends the title and the task
     * array as a JSON string. An empty device list still goes out as "[]".
     */
    private void addIntelligentData() {

        //先检查标题
        if (UIUtils.showHint(mEditTitle)) {
            return;
        }

        String name = mEditTitle.getText().toString();
        JSONArray task = taskToJson();
        showLoadingDialog();
        Subscription subscription = RetrofitHelper.getInstance()
                .addIntelligentScene(name, task.toString())
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    // On a failed request the loading dialog is closed and the base failure
                    // handling runs; the screen stays open so the user can retry.
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();
                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        // Posting AddIntelligentEvent before finishing lets any screen that
                        // listens for it reload its scene list; on a server-side failure the
                        // server message is shown instead.
                        if (dataInfo.success()) {
                            RxBus.getDefault().post(new AddIntelligentEvent());
                            finish();
                        } else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }

    /**
     * Builds one object per device, in list order, with its id and an action of 1 when state is
     * true and 0 otherwise. For example, device "a" on and device "b" off give
     * [{"device_id":"a","action":1},{"device_id":"b","action":0}].
     */
    public JSONArray taskToJson() {

        JSONArray jsonArray = new JSONArray();
        for (DeviceInfo deviceInfo : mDeviceInfos) {
            JSONObject object = new JSONObject();
            try {
                object.put("device_id", deviceInfo.id);
                object.put("action", deviceInfo.state == true ? 1 : 0);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * An empty list shows the placeholder frame and hides the divider line; any entries reverse
     * both.
     */
    private void checkListCount() {
        boolean isFrameVisible = mDeviceInfos.size() == 0;
        if (isFrameVisible) {
            mViewLine.setVisibility(View.GONE);
            mFrameContainer.setVisibility(View.VISIBLE);
        } else {
            mViewLine.setVisibility(View.VISIBLE);
            mFrameContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the observer that the adapter still holds a reference to.
        mDeviceInfoCommonAdapter.unregisterDataSetObserver(mDataSetObserver);
    }
}
