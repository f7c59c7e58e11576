/*
 * Shows a paged list of intelligent scenes fetched through RetrofitHelper, where each row can
 * expand to show its tasks and can run its scene. refresh(true) starts at offset 0 and replaces
 * the list; refresh(false) uses the current row count as the offset and appends. Both paths go
 * through the two processResult overloads, which end the pull-to-refresh or load-more animation
 * and switch load-more on or off. mIntelligentInfos is shared by the adapter, the item click
 * handler and the offset calculation, so each change to it is followed by notifyDataSetChanged.
 * Add-scene and delete-device bus events trigger an automatic refresh.
 */
package com.selnolix.safe.kangjia.intelligent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.event.AddIntelligentEvent;
import com.selnolix.safe.kangjia.event.DelDevice;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.intelligent.bean.IntelligentInfo;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.lvgv.CommonAdapter;
import com.mcxtzhang.commonadapter.lvgv.ViewHolder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class IntelligentFragment extends BaseFragment {

    /**
     * The three bound views are filled by IntelligentFragment_ViewBinding during ButterKnife.bind
     * and set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.listview)
    ListView mListview;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.rela_empty)
    RelativeLayout mRelativeLayoutEmpty;

    /**
     * Backing list for the adapter. It is the same instance for the fragment's life: cleared on
     * refresh, appended on load more, and indexed by item-click positions.
     */
    private List<IntelligentInfo> mIntelligentInfos;
    private CommonAdapter<IntelligentInfo> mIntelligentInfoCommonAdapter;
    /**
     * Offset passed to getIntelligentList: 0 on refresh, the current row count on load more.
     */
    private int mOffset;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView; calling unbind a second time
     * throws.
     */
    Unbinder unbinder;


    /**
     * 创建当前Fragment实例
     *
     * @return
     */
    public static IntelligentFragment newInstance() {
        IntelligentFragment fragment = new IntelligentFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binding has to happen before init(), because init uses the bound views.
        mRootView = inflater.inflate(R.layout.fragment_intelligent,container,false);
        unbinder = ButterKnife.bind(this,mRootView);
        init();
        return mRootView;
    }

    @Override
    public void init() {
        super.init();
        initEmpty();
        initList();


    }

    /**
     * 初始化空页面
     */
    private void initEmpty() {
        // ListView shows this layout whenever the adapter has no rows, including right after a
        // refresh clears the list.
        mListview.setEmptyView(mRelativeLayoutEmpty);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mIntelligentInfos = new ArrayList<>();
        // convert runs for every visible row, including recycled views, so each piece of row state
        // is reset from the IntelligentInfo instead of kept from the previous binding.
        mIntelligentInfoCommonAdapter = new CommonAdapter<IntelligentInfo>(getActivity(),mIntelligentInfos,R.layout.item_intelligent) {
            @Override
            public void convert(final ViewHolder helper, final IntelligentInfo intelligentInfo, int position) {


                helper.setText(R.id.tv_title,intelligentInfo.name);
                // The size() call requires task to be non-null; with 3 tasks, the
                // intelligent_count format is filled with 3.
                int count = intelligentInfo.task.size();
                helper.setText(R.id.tv_count,String.format(getString(R.string.intelligent_count),count));

                //动态添加视图
                final LinearLayout linearLayout = helper.getView(R.id.linear_devices);
                // A recycled row can still hold device views from another scene, so they are
                // removed before the expanded state is applied again.
                linearLayout.removeAllViews();
                helper.setVisible(R.id.linear_devices_content,intelligentInfo.isSelected);
                if (intelligentInfo.isSelected){
                    addDevicesViews(intelligentInfo,linearLayout);
                }


                // The expanded state lives in the model's isSelected rather than in the view, so
                // it survives scrolling and recycling.
                helper.setSelected(R.id.frame_check,intelligentInfo.isSelected);
                helper.setText(R.id.tv_tips,getString(intelligentInfo.isSelected?R.string.intelligent_tips_putaway:R.string.intelligent_tips_view));

                helper.setOnClickListener(R.id.frame_check, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the view's current selected state, which convert set from the
                        // model, then writes it back to the model so a later rebind keeps it.
                        boolean isSel = !v.isSelected();
                        v.setSelected(isSel);
                        intelligentInfo.isSelected = isSel;

                        //刷新展示
                        helper.setVisible(R.id.linear_devices_content,isSel);
                        helper.setText(R.id.tv_tips,getString(isSel?R.string.intelligent_tips_putaway:R.string.intelligent_tips_view));

                        // Collapsing only hides the container and leaves the child views in place;
                        // addDevicesViews clears and rebuilds them on the next expand.
                        if (isSel){
                            addDevicesViews(intelligentInfo,linearLayout);
                        }

                    }
                });
                helper.setOnClickListener(R.id.tv_run, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        runIntelligent(intelligentInfo.id);



                    }
                });

            }
        };
        mListview.setAdapter(mIntelligentInfoCommonAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击跳转编辑页面
                EditIntelligentActivity.toActivity(getActivity(),mIntelligentInfos.get(position));
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh(true);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                refresh(false);
            }
        });
        //添加智能事件
        addRxBusSubscribe(AddIntelligentEvent.class, new Action1<AddIntelligentEvent>() {
            @Override
            public void call(AddIntelligentEvent addIntelligentEvent) {
                //添加成功刷新列表
                mRefreshLayout.autoRefresh();
            }
        });

        // Both bus handlers call autoRefresh, which plays the refresh animation and then calls
        // onRefresh, so the list reloads through refresh(true).
        addRxBusSubscribe(DelDevice.class, new Action1<DelDevice>() {
            @Override
            public void call(DelDevice delDevice) {
                //删除设备后刷新列表
                mRefreshLayout.autoRefresh();
            }
        });
        //初始化请求数据
        refresh(true);

    }

    /**
     * 添加设备视图
     * @param intelligentInfo
     * @param linearLayout
     */
    private void addDevicesViews(IntelligentInfo intelligentInfo, LinearLayout linearLayout) {
        // Clearing first means that expanding the same row again never duplicates task rows.
        linearLayout.removeAllViews();
        List<IntelligentInfo.TaskInfo> deviceInfos = intelligentInfo.task;
        for (int i = 0; i < deviceInfos.size(); i++) {
            final IntelligentInfo.TaskInfo deviceInfo = deviceInfos.get(i);
            // Passes false only for the last task, so only its divider is hidden; with 3 tasks,
            // indexes 0 and 1 show the line and index 2 does not.
            linearLayout.addView(bindItemDeviceView(deviceInfo,i!=deviceInfos.size()-1));

        }
    }

    /**
     * 绑定视图
     * @param deviceInfo
     * @param isShowLine
     * @return
     */
    private View bindItemDeviceView(IntelligentInfo.TaskInfo deviceInfo, boolean isShowLine) {
        // Inflated with a null parent, so the item root's layout_ attributes are ignored and
        // addView uses the LinearLayout's default params.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_intelligent_device,null);
        ImageView imageView = view.findViewById(R.id.iv_icon);
        // Picasso loads the type's picture asynchronously and crops it to a circle through
        // CircleTransform.
        Picasso.get().load(deviceInfo.type.pic).transform(new CircleTransform()).into(imageView);
        TextView textView = view.findViewById(R.id.tv_des);
        textView.setText(deviceInfo.name);
        View view_line = view.findViewById(R.id.view_line);
        view_line.setVisibility(isShowLine?View.VISIBLE : View.GONE);
        return view;
    }

    @OnClick({R.id.iv_right, R.id.btn_add})
    public void onClick(View view) {
        // iv_right and btn_add both open the same add screen.
        switch (view.getId()) {
            case R.id.iv_right:

                AddIntelligentActivity.toActivity(getActivity());
                break;
            case R.id.btn_add:
                AddIntelligentActivity.toActivity(getActivity());
                break;
            default:
                break;
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * 刷新列表
     * @param isRefresh
     */
    private void refresh(final boolean isRefresh) {
        if (isRefresh){
            mOffset = 0;
        }else { //加载更多
            // With 20 rows loaded, the next request asks from offset 20.
            mOffset = mIntelligentInfos.size();
        }
        Subscription subscription = RetrofitHelper
                .getInstance()
                .getIntelligentList(mOffset)
                .compose(RxUtil.<DataInfo<ListInfo<IntelligentInfo>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<IntelligentInfo>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // On an error, the boolean overload receives isOk false, so the animation
                        // ends as failed and the list contents are left unchanged.
                        processResult(false,isRefresh);
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<IntelligentInfo>> dataInfo) {
                        // processResult runs before addAll, so on refresh the old rows are cleared
                        // before the new page goes in; on load more the page is appended after the
                        // existing rows.
                        processResult(isRefresh, dataInfo);
                        if (dataInfo.success()){
                            mIntelligentInfos.addAll(dataInfo.data().list);
                            mIntelligentInfoCommonAdapter.notifyDataSetChanged();

                        }else {
                            // When the server reports failure, the list stays as processResult
                            // left it: emptied on refresh, unchanged on load more.
                            showToast(dataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * 处理结果
     * @param isOk
     * @param isRefresh
     */
    private void processResult(boolean isOk,boolean isRefresh){
        // Refresh turns load more back on, because an earlier short page may have turned it off.
        // Both finish calls wait 1000 ms and mark the result as success or failure.
        if (isRefresh){
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.finishRefresh(1000, isOk);
        }else {
            mRefreshLayout.finishLoadmore(1000, isOk);
        }
    }

    /**
     * 处理结果
     * @param isRefresh
     * @param dataInfo
     */
    private void processResult(boolean isRefresh, DataInfo<ListInfo<IntelligentInfo>> dataInfo){
        // The argument order is the reverse of this overload's: the success flag comes first, then
        // isRefresh.
        processResult(dataInfo.success(),isRefresh);
        if (isRefresh){
            mIntelligentInfos.clear();
            mIntelligentInfoCommonAdapter.notifyDataSetChanged();
        }
        // A null payload skips the page-size check, so load more stays as set above.
        if (dataInfo.data() == null) {
            return;
        }
        //不足一页时关闭加载更多
        if (dataInfo.data().size < 20){
            mRefreshLayout.setEnableLoadmore(false);
        }
    }

    /**
     * 运行智能
     * @param id
     */
    private void runIntelligent(String id) {
        // Both onError and onNext dismiss this dialog before doing anything else.
        showLoadingDialog();
        Subscription subscription = RetrofitHelper
                .getInstance()
                .runIntelligentScene(id)
                .compose(RxUtil.<DataInfo>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo>() {
                    @Override
                    public void onError(Throwable e) {
                        dismiss();
                        doFailed();

                    }

                    @Override
                    public void onNext(DataInfo dataInfo) {
                        dismiss();
                        if (dataInfo.success()){
                            doSuccess();
                        }else {
                            showToast(dataInfo.msg());
                        }
                    }
                });

        addSubscrebe(subscription);
    }
}
