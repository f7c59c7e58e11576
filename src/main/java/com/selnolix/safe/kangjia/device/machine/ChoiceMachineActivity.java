/*
 * Shows a two-pane device chooser: a vertical list of device types fetched from the server, and a
 * three-column grid of the models that belong to the highlighted type. getData fills mTypeList and
 * highlights the first type, a type tap swaps the grid contents, and a model tap opens a setup
 * screen picked by the model code and then closes this one. Both adapters are built over mTypeList
 * and mMachineInfoList, so those lists are cleared and refilled in place, never reassigned, and
 * each change is followed by notifyDataSetChanged.
 */
package com.selnolix.safe.kangjia.device.machine;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.MachineTypeListBean;
import com.selnolix.safe.kangjia.device.camera.AddCameraActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.AddCatEyeActivity;
import com.selnolix.safe.kangjia.device.gateway.GatewayListActivity;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class ChoiceMachineActivity extends BaseActivity  {

    @BindView(R.id.iv_left)
    ImageView mIvLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.activity_choice_machine_rv_type)
    RecyclerView rvType;
    @BindView(R.id.activity_choice_machine_rv_item_type)
    RecyclerView rvItemType;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    private CommonAdapter<MachineTypeListBean> mTypeAdapter;
    private CommonAdapter<MachineInfo> mChoiceDeviceAdapter;

    private List<MachineTypeListBean> mTypeList = new ArrayList<>();
    private List<MachineInfo> mMachineInfoList = new ArrayList<>();
    /**
     * Id of the highlighted type. It is set to the first type (or emptied when there is none) on
     * each successful load and to the tapped type on a row click.
     */
    private String chooseTypeId ="";

    /**
     * Starts the chooser with no extras; the screen reads nothing from its Intent.
     */
    public static void toActivity(Activity context){
        Intent intent = new Intent(context,ChoiceMachineActivity.class);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_machine;
    }

    @Override
    public void init() {
        mIvLeft.setImageResource(R.mipmap.login_close_icon);
        // The right icon is hidden, so its click case in onViewClicked never runs in practice.
        mIvRight.setVisibility(View.GONE);
        setTitleText(R.string.device_model_title);
        rvType.setLayoutManager(new LinearLayoutManager(this));
        rvItemType.setLayoutManager(new GridLayoutManager(this, 3));
        mTypeAdapter = new CommonAdapter<MachineTypeListBean>(ChoiceMachineActivity.this, mTypeList, R.layout.item_choice_machine_type) {
            @Override
            public void convert(ViewHolder viewHolder, MachineTypeListBean bean) {
                viewHolder.setText(R.id.tv_type_name, bean.getName());
                // Colour and background are set again on every bind, so a recycled row never keeps
                // the highlight of the type it showed before.
                viewHolder.setTextColorRes(R.id.tv_type_name, bean.getId().equals(chooseTypeId)?R.color.text_ren:R.color.text_black);
                viewHolder.setBackgroundRes(R.id.tv_type_name, bean.getId().equals(chooseTypeId)?R.color.color_interval:R.color.color_translate);
                viewHolder.setOnClickListener(R.id.tv_type_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped type becomes the selection and its models replace the grid
                        // contents. Both adapters are notified: the type list moves the highlight,
                        // and the grid shows the new models.
                        chooseTypeId = bean.getId();
                        mMachineInfoList.clear();
                        mMachineInfoList.addAll(bean.getList());
                        mTypeAdapter.notifyDataSetChanged();
                        mChoiceDeviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        mChoiceDeviceAdapter = new CommonAdapter<MachineInfo>(ChoiceMachineActivity.this, mMachineInfoList, R.layout.item_choice_device) {
            @Override
            public void convert(ViewHolder viewHolder, MachineInfo machineInfo) {
                viewHolder.setText(R.id.tv_des, machineInfo.name);
                ImageView img = viewHolder.getView(R.id.iv_icon);
                // A cached file for the picture is used first. Otherwise a non-empty URL is loaded
                // from the network and saved through CacheUtils, so later binds take the file
                // branch. An empty pic loads nothing.
                if(CacheUtils.checkFileExist(machineInfo.pic)){
                    Picasso.get().load(CacheUtils.getFile(machineInfo.pic)).into(img);
                }
                else if(!TextUtils.isEmpty(machineInfo.pic))
                {
                    Picasso.get().load(machineInfo.pic).into(img);
                    CacheUtils.saveFile(machineInfo.pic,mActivity);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model code picks the next screen. KE01 and KE02 go to
                        // AddCatEyeActivity, K901 goes to AddCameraActivity, and any other code
                        // goes to GatewayListActivity, with the MachineInfo passed along in each
                        // case.
                        switch (machineInfo.model)
                        {
                            case "KE01"://猫眼
                            case "KE02":
                                AddCatEyeActivity.toActivity(mActivity,machineInfo);
                                break;
                            case "K901":
                                //摄像头
                                AddCameraActivity.toActivity(mActivity,machineInfo);
                                break;
                            default:
                                GatewayListActivity.toActivity(mActivity,machineInfo);
                                break;
                        }
                        // Finishing after the launch takes the chooser off the back stack, so back
                        // from the next screen skips it.
                        finish();
                    }
                });
            }
        };

        rvType.setAdapter(mTypeAdapter);
        rvItemType.setAdapter(mChoiceDeviceAdapter);

        // Only pull-to-refresh is enabled, and each pull runs getData again; load-more paging is
        // turned off.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });

        // Runs the first load when the screen opens, without a pull gesture.
        getData();

    }

    /**
     * Requests the type list, each type carrying its own model list. The subscription goes to
     * addSubscrebe in BaseActivity, and the results are applied in onNext.
     */
    private void getData(){
        Subscription subscription = RetrofitHelper.getInstance().getDeviceTypeList()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<List<MachineTypeListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // On a failed request the refresh indicator stops after a 100 ms delay and
                        // is marked failed. The lists are left unchanged, so the previous content
                        // stays on screen.
                        mRefreshLayout.finishRefresh(100,false);
                    }

                    @Override
                    public void onNext(DataInfo<List<MachineTypeListBean>> listDataInfo) {
                        // The refresh ends with the server's success flag. An unsuccessful
                        // response leaves every list and the selection as they were.
                        mRefreshLayout.finishRefresh(100,listDataInfo.success());
                        if(listDataInfo.success()){
                            // A successful load always resets the selection to the first type,
                            // even if the user had tapped another one. For example, three types
                            // returned means row 0 is highlighted and the grid shows its models.
                            // An empty result sets chooseTypeId to "" and leaves both panes empty.
                            mTypeList.clear();
                            mTypeList.addAll(listDataInfo.data());
                            mMachineInfoList.clear();
                            if(mTypeList.size()>0)
                            {
                                chooseTypeId = mTypeList.get(0).getId();
                                mMachineInfoList.addAll(mTypeList.get(0).getList());
                            }
                            else
                            {
                                chooseTypeId = "";
                            }
                            // Both adapters must be notified here, because both backing lists were
                            // rebuilt in place.
                            mTypeAdapter.notifyDataSetChanged();
                            mChoiceDeviceAdapter.notifyDataSetChanged();
                        }
                    }
                });

        addSubscrebe(subscription);

    }


    /**
     * The left icon, set to a close image in init, finishes the screen. The right-icon and default
     * cases do nothing.
     */
    @OnClick({R.id.iv_left, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                break;
            default:
                break;
        }
    }
}
