/*
 * Shows a doorbell's message records as a paged list grouped by date, with a choose mode for
 * deleting many records at once. The server returns each page as a list of per-date lists, which
 * are kept in mMsgDatas. sycnDatas flattens those lists into mAdapterDatas, the list the
 * RecyclerView renders, and a date header is drawn above the record that opens each group.
 * Pull-to-refresh reloads page 1 and replaces everything, while load-more fetches the next page
 * and merges a group that continues the last date. In choose mode each record's select flag drives
 * the checkboxes, and deleting sends the selected ids and then refreshes.
 */
package com.selnolix.safe.kangjia.device.cateye.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.garlefen.nimlib.entity.Doorbell;
import cn.garlefen.nimlib.entity.DoorbellMsgRecord;
import cn.garlefen.nimlib.entity.DoorbellRecordRequest;
import cn.garlefen.nimlib.entity.DoorbellRecords;
import cn.garlefen.nimlib.entity.JsonDataRequest;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.cateye.activity.PicActivity;
import com.selnolix.safe.kangjia.device.cateye.base.BaseCateyePushFragment;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.widget.CommonPopupWindow;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * ============================================
 * 描 述：门铃消息
 * ============================================
 **/
public class DoorbellRecordMsgFragment extends BaseCateyePushFragment {

    @BindView(R.id.cb_choose_all)
    CheckBox cbChooseAll;
    @BindView(R.id.ll_all_choose)
    LinearLayout llAllChoose;
    @BindView(R.id.ll_delete)
    LinearLayout llDelete;
    @BindView(R.id.fl_bottom)
    FrameLayout flBottom;
    @BindView(R.id.ll_none)
    LinearLayout llNone;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.srl_refresh)
    SmartRefreshLayout srlRefresh;
    CommonAdapter<DoorbellMsgRecord> commonAdapter;
    /**
     * Bound to the adapter as this exact instance, so sycnDatas clears and refills it in place
     * rather than assigning a new list.
     */
    List<DoorbellMsgRecord> mAdapterDatas;//适配器所需的数据对象
    /**
     * One inner list per date, in server order; this is the source of the flat list, and isFirst
     * reads the first record of each inner list.
     */
    List<List<DoorbellMsgRecord>> mMsgDatas;

    CommonPopupWindow commonPopupWindow;

    List<String> firstIds = new ArrayList<>();

    /**
     * Number of the last page loaded successfully, starting at 1; load-more requests mPage + 1 and
     * increments only on success, so a failed load-more retries the same page.
     */
    private int mPage;
    private int mTotalPage;
    /**
     * True while mPage < mTotalPage; it decides whether load-more stays enabled.
     */
    private boolean mHasNext;
    /**
     * Read from the "doorbell" argument; its device id goes into every record request.
     */
    private Doorbell mDoorbell;

    @Override
    public void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDoorbell = (Doorbell) bundle.getSerializable("doorbell");
        }
        mMsgDatas = new ArrayList<>();
        mAdapterDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<DoorbellMsgRecord>(getActivity(), mAdapterDatas, R.layout.adapter_cat_eye_push_msg) {

            @Override
            public void convert(ViewHolder viewHolder, DoorbellMsgRecord doorbellMsgRecord) {
                // A null entry in the flat list is bound as a hidden row, not removed.
                if (doorbellMsgRecord == null) {
                    viewHolder.itemView.setVisibility(View.GONE);
                } else {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    // The header appears only on a record that opens a date group; for groups
                    // [[A,B],[C]] headers sit above A and C and not above B.
                    if (isFirst(doorbellMsgRecord.getId())) {
                        viewHolder.setVisible(R.id.adapter_rl_title, true);
                        viewHolder.setText(R.id.adapter_tv_data, doorbellMsgRecord.getDate());
                        viewHolder.setVisible(R.id.adapter_tv_choose_all, isChoose());
                        viewHolder.setText(R.id.adapter_tv_choose_all, getString(R.string.cat_eye_push_msg_all_choose));
                        // Per-date select-all scans the whole flat list and selects every record
                        // whose date string equals this one; it only selects and never clears.
                        viewHolder.setOnClickListener(R.id.adapter_tv_choose_all, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int count = mAdapterDatas.size();
                                for (int i = 0; i < count; i++) {
                                    if (mAdapterDatas.get(i).getDate().equals(doorbellMsgRecord.getDate())) {
                                        mAdapterDatas.get(i).setSelect(true);
                                    }
                                }
                                commonAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        viewHolder.setVisible(R.id.adapter_rl_title, false);
                    }
                    viewHolder.setText(R.id.item_push_msg_tv_title, doorbellMsgRecord.getTitle());
                    viewHolder.setText(R.id.item_push_msg_tv_content, doorbellMsgRecord.getContent());
                    viewHolder.setText(R.id.item_push_msg_tv_time, doorbellMsgRecord.getTime());
                    viewHolder.setVisible(R.id.item_push_msg_cb_choose, isChoose());
                    viewHolder.setChecked(R.id.item_push_msg_cb_choose, doorbellMsgRecord.isSelect());
                    CheckBox checkBox = viewHolder.getView(R.id.item_push_msg_cb_choose);
                    // The checkbox only shows the record's flag; taps go to the row listener
                    // below, which does the toggling.
                    checkBox.setClickable(false);
                    ImageView imageView = viewHolder.getView(R.id.item_img_push_msg);
                    // An empty or null URL loads the placeholder instead; both images are resized
                    // to the same dimensions.
                    if (!TextUtils.isEmpty(doorbellMsgRecord.getImageUrl())) {
                        Picasso.get().load(doorbellMsgRecord.getImageUrl()).resizeDimen(R.dimen.dp_130, R.dimen.dp_90).into(imageView);
                    } else {
                        Picasso.get().load(R.mipmap.loading_picture).resizeDimen(R.dimen.dp_130, R.dimen.dp_90).into(imageView);
                    }
                    viewHolder.setOnClickListener(R.id.adapter_rl_item_push_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In choose mode a tap flips the record's flag and updates only this
                            // row's checkbox; otherwise it opens PicActivity with the record's
                            // image URL.
                            if (isChoose()) {
                                doorbellMsgRecord.setSelect(!doorbellMsgRecord.isSelect());
                                viewHolder.setChecked(R.id.item_push_msg_cb_choose, doorbellMsgRecord.isSelect());
                            } else {
                                PicActivity.toActivity(getActivity(), doorbellMsgRecord.getImageUrl(), true);
                            }
                        }
                    });
                }

            }
        };

        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvContent.setAdapter(commonAdapter);

        // This also fires on programmatic setChecked calls, for example from setChoose and
        // onViewClicked, but it acts only while isChoose() is true.
        cbChooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChoose()) {
                    setAllSelect(cbChooseAll.isChecked());
                    commonAdapter.notifyDataSetChanged();
                }
            }
        });

        srlRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDoorbellMsgRecords();
            }
        });

        srlRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getMoreDatas();
            }
        });

        // Enabled at the start; the first-page response then sets it from the total page count.
        srlRefresh.setEnableLoadmore(true);
        getDoorbellMsgRecords();
    }

    @Override
    public void setChoose(boolean isChoose) {
        super.setChoose(isChoose);
        // The bottom bar holding choose-all and delete shows only in choose mode.
        flBottom.setVisibility(isChoose ? View.VISIBLE : View.GONE);
        // Leaving choose mode clears every flag and the all box, so the next time choose mode
        // opens nothing is selected.
        if (!isChoose) {
            setAllSelect(false);
            cbChooseAll.setChecked(false);
        }
        // Rebinding shows or hides each row's checkbox and the per-date choose-all text.
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * Scans the groups linearly, skipping null or empty ones, and compares the id with each
     * group's first record; this runs on every bind, so its cost grows with the number of groups.
     */
    private boolean isFirst(long id) {
        boolean isFirst = false;
        int count = mMsgDatas.size();
        for (int i = 0; i < count; i++) {
            if (mMsgDatas.get(i) == null) {
                continue;
            }
            if (mMsgDatas.get(i).size() > 0) {
                if (mMsgDatas.get(i).get(0).getId() == id) {
                    isFirst = true;
                    break;
                }
            }
        }
        return isFirst;
    }

    /**
     * Sets the flag on every record in the flat list; callers must notify the adapter afterwards.
     */
    private void setAllSelect(boolean isSelect) {
        int count = mAdapterDatas.size();
        for (int i = 0; i < count; i++) {
            mAdapterDatas.get(i).setSelect(isSelect);
        }
    }

    private void sycnDatas() {
        // A snapshot of the rows shown before the rebuild, used below to tell new records from
        // old; the contains check relies on DoorbellMsgRecord's equals.
        List<DoorbellMsgRecord> shown = new ArrayList<>(mAdapterDatas);
        mAdapterDatas.clear();
        int count = mMsgDatas.size();
        for (int i = 0; i < count; i++) {
            if (mMsgDatas.get(i) == null) {
                continue;
            }
            // Groups are appended in order, so records keep their date grouping in the flat list.
            mAdapterDatas.addAll(mMsgDatas.get(i));
        }
        // Records loaded while all-choose is on are selected as well, so the box stays accurate
        // after paging; records already shown keep the user's choice.
        if (isChoose()) {
            if (cbChooseAll.isChecked()) {
                for (DoorbellMsgRecord record : mAdapterDatas) {
                    if (!shown.contains(record)) record.setSelect(true);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_doorbell_record_msg;
    }

    @Override
    public boolean existDatas() {
        return false;
    }

    @OnClick({R.id.ll_all_choose, R.id.ll_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_all_choose:
                // Flipping the box also fires its change listener; the setAllSelect here then
                // applies the box's new state to every record.
                cbChooseAll.setChecked(!cbChooseAll.isChecked());
                setAllSelect(cbChooseAll.isChecked());
                commonAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_delete:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void deleteChoose() {

    }

    /**
     * 获得第一页数据
     */
    public void getDoorbellMsgRecords() {
        // Page is reset before the request, and each request asks for 20 records per page.
        mPage = 1;
        DoorbellRecordRequest doorbellRecordRequest = new DoorbellRecordRequest(UserBean.getInstance().getCateye_userid(), mDoorbell.getDeviceId(), mPage, 20);
        HttpAction.getHttpAction().getDoorbellMsgRecords(doorbellRecordRequest, new OnHttpRequestListener<DoorbellRecords>() {
            @Override
            public void onFailure(int i, String s) {
                // On failure only the spinner stops, and the list already shown is kept.
                srlRefresh.finishRefresh();
            }

            @Override
            public void onSuccess(DoorbellRecords doorbellRecords) {
                srlRefresh.finishRefresh();
                mTotalPage = doorbellRecords.getTotalPage();
                // A first page replaces all groups, so a refresh after a delete drops the removed
                // rows.
                mMsgDatas.clear();
                mMsgDatas.addAll(doorbellRecords.getRecords());
                sycnDatas();
                commonAdapter.notifyDataSetChanged();
                // The empty view shows when there are no groups at all.
                llNone.setVisibility(mMsgDatas.size() > 0 ? View.GONE : View.VISIBLE);
                // For example, a total of 3 pages gives mHasNext true after page 1, so load-more
                // stays on.
                mHasNext = mPage < mTotalPage;
                srlRefresh.setEnableLoadmore(mHasNext);
            }
        });
    }

    /**
     * 获得更多数据
     */
    public void getMoreDatas() {
        // Asks for the next page without changing mPage, which moves only when the response
        // succeeds.
        DoorbellRecordRequest doorbellRecordRequest = new DoorbellRecordRequest(UserBean.getInstance().getCateye_userid(), mDoorbell.getDeviceId(), mPage + 1, 20);
        HttpAction.getHttpAction().getDoorbellMsgRecords(doorbellRecordRequest, new OnHttpRequestListener<DoorbellRecords>() {
            @Override
            public void onFailure(int i, String s) {
                srlRefresh.finishLoadmore();
            }

            @Override
            public void onSuccess(DoorbellRecords doorbellRecords) {
                srlRefresh.finishLoadmore();
                // After page 1, load-more asks for page 2 and sets mPage to 2 on success; if the
                // total is 2, mHasNext becomes false and load-more is turned off.
                mPage++;
                mTotalPage = doorbellRecords.getTotalPage();
                manageMoreData(doorbellRecords.getRecords());
                commonAdapter.notifyDataSetChanged();
                llNone.setVisibility(mMsgDatas.size() > 0 ? View.GONE : View.VISIBLE);
                mHasNext = mPage < mTotalPage;
                srlRefresh.setEnableLoadmore(mHasNext);
            }
        });
    }

    /**
     * 加载更多时处理数据（合并相同日期的数据）
     */
    private void manageMoreData(List<List<DoorbellMsgRecord>> data) {
        // A null or empty page leaves the list unchanged.
        if (data == null || data.size() <= 0) {
            return;
        }
        int size = mMsgDatas.size();
        // With no groups loaded yet, the page is added as it stands, with no merging.
        if (size <= 0) {
            mMsgDatas.addAll(data);
            sycnDatas();
            return;
        }
        // If the page's first group has the same date as the last loaded group, it continues that
        // date and is merged so only one header shows; for example, last group D [x,y] plus a new
        // group D [z] becomes D [x,y,z], and the other new groups are appended after it.
        if (data.get(0).get(0).getDate().equals(mMsgDatas.get(size - 1).get(0).getDate())) {
            // The first new record is dropped when its id equals the id of the first record in the
            // existing last group.
            if (data.get(0).get(0).getId() == mMsgDatas.get(size - 1).get(0).getId()) {
                data.get(0).remove(0);
            }
            mMsgDatas.get(size - 1).addAll(data.get(0));
            data.remove(0);
        }
        mMsgDatas.addAll(data);
        sycnDatas();
    }

    /**
     * 执行删除
     */
    public void deleteChooseDatas() {
        // The loading dialog is dismissed on every exit path below: no selection, failure and
        // success.
        showLoadingDialog();
        List<DoorbellMsgRecord> datas = new ArrayList<>();
        int count = mAdapterDatas.size();
        for (int i = 0; i < count; i++) {
            // Selected records are collected in their display order.
            if (mAdapterDatas.get(i).isSelect()) {
                datas.add(mAdapterDatas.get(i));
            }
        }
        if (datas.size() <= 0) {
            dismiss();
            showToast(getString(R.string.cat_eye_push_msg_tips_no_choose_delete));
            return;
        }
        // only the "id" field is serialized for the delete request
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                return !"id".equals(fieldAttributes.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        };
        // The result is a JSON array of objects that keep only the field named "id", such as
        // [{"id":5},{"id":9}].
        Gson gson = new GsonBuilder().setExclusionStrategies(strategy).create();
        JsonDataRequest jsonDataRequest = new JsonDataRequest(gson.toJson(datas));

        HttpAction.getHttpAction().deleteDoorbellMsgRecords(jsonDataRequest, new OnHttpRequestListener<Boolean>() {
            @Override
            public void onFailure(int i, String s) {
                dismiss();
                // On failure the server's message is shown and the selection is kept, so the user
                // can try again.
                showToast(s);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                dismiss();
                // autoRefresh runs the refresh listener, which reloads page 1 so the deleted
                // records vanish once the server has confirmed.
                srlRefresh.autoRefresh();
            }
        });
    }

    private void showDeleteDialog() {
        // The confirm button runs the deletion and then dismisses the popup, which triggers the
        // dismiss listener that restores the window.
        commonPopupWindow = new CommonPopupWindow.Builder(getActivity()).setTitle(getString(R.string.tips))
                .setContent(getString(R.string.cat_eye_push_msg_popup_tips_delete))
                .setRightBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteChooseDatas();
                        commonPopupWindow.dismiss();
                    }
                }).create();
        showPopup(commonPopupWindow);
    }

    private void showPopup(PopupWindow popupWindow) {
        // The activity window is dimmed to alpha 0.4 while the popup is open; onDismiss restores
        // alpha 1.0 and clears the dim flag.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The parent of the empty view serves as the anchor; the popup is centered and shifted up
        // by 100 pixels.
        popupWindow.showAtLocation((View) llNone.getParent(), Gravity.CENTER, 0, -100);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

}
