/*
 * Shows a paged, pull-to-refresh list of shared devices loaded from RetrofitHelper's share_list
 * call. Each row shows the device name, category, share picture and the avatars of up to six other
 * users. onCreateView binds the views and calls init, which builds the adapter, wires refresh and
 * load-more, runs the first refresh and reloads whenever a CancelEvent arrives. refresh and
 * loadMore share page, offset and mData. Each result passes through removeSelf to drop the
 * signed-in user before the adapter is notified.
 */
package com.selnolix.safe.kangjia.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.ShareDevListBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.sharedev.activity.ShareDevInfoActivity;
import com.selnolix.safe.kangjia.user.event.CancelEvent;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.utils.CacheUtils;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * description：接收分享页面
 * <p>
 */
public class RecieveShareFragment extends BaseFragment {
    /**
     * Empty-state view, shown in place of the list when a successful refresh returns no rows.
     */
    @BindView(R.id.re_null)
    LinearLayout mReNull;
    @BindView(R.id.rv_recieve_share)
    RecyclerView mRvRecieveShare;
    /**
     * Drives both pull-to-refresh and load-more; its load-more switch is turned on only after a
     * full page arrives.
     */
    @BindView(R.id.recieve_share_refresh)
    SmartRefreshLayout mRecieveShareRefresh;
    private Unbinder mUnbinder;
    /**
     * Passed unchanged as the first argument of every share_list request.
     */
    private int type = 1;
    /**
     * 1-based page number; refresh resets it to 1 and loadMore advances it before requesting.
     */
    private int page;
    /**
     * Page size sent to the server, and the threshold for deciding whether another page may exist.
     */
    private int size = 50;
    /**
     * Row offset derived from page as (page - 1) * size, e.g. page 3 gives 100.
     */
    private int offset;
    /**
     * Backing rows for the adapter; changed in place by clear/addAll and removeSelf, followed by
     * notifyDataSetChanged.
     */
    private List<ShareDevListBean> mData;
    CommonAdapter<ShareDevListBean> commonAdapter;
    private Intent mIntent;

    public static RecieveShareFragment newInstance() {
        RecieveShareFragment fragment = new RecieveShareFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recieve_share, container, false);
        // Views must be bound before init, because init touches the RecyclerView and the refresh
        // layout.
        mUnbinder = ButterKnife.bind(this, view);

        init();
        return view;
    }
    @Override
    public void init() {
        super.init();
        // initList must run before initRefresh, since initRefresh calls refresh, whose callback
        // writes into mData and commonAdapter.
        initList();
        initRefresh();
        // A CancelEvent on the bus calls autoRefresh, which fires the refresh listener, so the
        // list reloads from page 1.
        addRxBusSubscribe(CancelEvent.class, new Action1<CancelEvent>() {
            @Override
            public void call(CancelEvent event) {
               mRecieveShareRefresh.autoRefresh();
            }
        });
    }

    private void initRefresh() {
        mRecieveShareRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mRecieveShareRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // Loads the first page as soon as both listeners are in place.
        refresh();
    }

    /**
     * Requests the next page and appends it; page is advanced before the request so offset points
     * at the new page, e.g. after a refresh page becomes 2 and offset 50.
     */
    private void loadMore() {
        page++;
        offset = (page - 1) * size;
        Subscription subscription = RetrofitHelper.getInstance().share_list(type, offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<ShareDevListBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ShareDevListBean>>>() {

                    @Override
                    public void onError(Throwable t) {
                        // The page advance is undone on error so the next load-more asks for the
                        // same page again; from page 2 it drops back to 1, offset 0.
                        doFailed();
                        mRecieveShareRefresh.finishLoadmore();
                        page--;
                        offset = (page - 1) * size;
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ShareDevListBean>> dataInfoDataInfo) {
                        // The footer spinner is stopped first, so it ends whatever the response
                        // holds.
                        mRecieveShareRefresh.finishLoadmore();
                        if (dataInfoDataInfo.success()) {
                            if (dataInfoDataInfo.data().list != null) {
                                if (dataInfoDataInfo.data().list.size() > 0) {
                                    // A short page means no further rows, so load-more is
                                    // disabled; exactly 50 rows leave it enabled for another
                                    // request.
                                    if (dataInfoDataInfo.data().list.size() < size) {
                                        mRecieveShareRefresh.setEnableLoadmore(false);
                                    } else {
                                        mRecieveShareRefresh.setEnableLoadmore(true);
                                    }
                                    // New rows are appended, then removeSelf scans all of mData,
                                    // not only the new page.
                                    mData.addAll(dataInfoDataInfo.data().list);
                                    removeSelf();
                                    commonAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast(dataInfoDataInfo.msg());
                            // An unsuccessful response also steps page back, like the error path,
                            // after showing the server message.
                            page--;
                            offset = (page - 1) * size;
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Reloads from the first page and replaces the current rows, or shows the empty view when
     * nothing comes back.
     */
    private void refresh() {
        page = 1;
        offset = 0;
        Subscription subscription = RetrofitHelper.getInstance().share_list(type, offset, size)
                .compose(RxUtil.<DataInfo<ListInfo<ShareDevListBean>>>rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ShareDevListBean>>>() {
                    @Override
                    public void onError(Throwable t) {
                        // When the call errors, the current rows and visibility stay as they were;
                        // only the spinner is stopped.
                        doFailed();
                        mRecieveShareRefresh.finishRefresh();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ShareDevListBean>> dataInfoDataInfo) {
                        // The spinner is stopped before the result is inspected, so it ends on
                        // every outcome.
                        mRecieveShareRefresh.finishRefresh();
                        if (dataInfoDataInfo.success()) {
                            if (dataInfoDataInfo.data().list != null && dataInfoDataInfo.data().list.size() > 0) {
                                if (dataInfoDataInfo.data().list.size() < size) {
                                    mRecieveShareRefresh.setEnableLoadmore(false);
                                } else {
                                    mRecieveShareRefresh.setEnableLoadmore(true);
                                }
                                mReNull.setVisibility(View.GONE);
                                mRvRecieveShare.setVisibility(View.VISIBLE);
                                // clear comes before addAll so a refresh replaces rows rather than
                                // adding to them.
                                mData.clear();
                                mData.addAll(dataInfoDataInfo.data().list);
                                removeSelf();
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                // A successful but null or empty list swaps the RecyclerView for
                                // the empty view and turns load-more off.
                                mRecieveShareRefresh.setEnableLoadmore(false);
                                mReNull.setVisibility(View.VISIBLE);
                                mRvRecieveShare.setVisibility(View.GONE);
                            }
                        } else {
                            // An unsuccessful response keeps the existing rows, turns load-more
                            // off and shows the server message.
                            mRecieveShareRefresh.setEnableLoadmore(false);
                            showToast(dataInfoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

/**
 * Removes the signed-in user from each device's user list so only other users' avatars are drawn.
 * The inner loop stops at the first match, so at most one entry per device is removed per call,
 * and removing inside the loop is sound only because of that break.
 */
private void removeSelf(){
    for (int i=0;i<mData.size();i++){
        ShareDevListBean shareDevListBean=mData.get(i);
        for(int j = 0;j<shareDevListBean.getUsers().size();j++){
            // UserBean's id is a String while the entry's id is turned into text with +"", so ids
            // compare as text, e.g. "42" matches an entry whose getId() is 42.
            if(UserBean.getInstance().getId().equals(shareDevListBean.getUsers().get(j).getId()+"")){
                mData.get(i).getUsers().remove(j);
                break;
            }
        }

    }
}

    /**
     * Returns the access token held by LoginUserBean.
     */
    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /**
     * Creates mData and an adapter over it that binds each row from adapter_send_share_dev. The
     * adapter is attached to the RecyclerView with a vertical LinearLayoutManager.
     */
    private void initList() {
        mData = new ArrayList<>();
        commonAdapter = new CommonAdapter<ShareDevListBean>(this.getActivity(), mData, R.layout.adapter_send_share_dev) {

            @Override
            public void convert(ViewHolder viewHolder, final ShareDevListBean bean) {
                viewHolder.setText(R.id.adapter_send_share_dev_tv_name, bean.getDevice_name());
                viewHolder.setText(R.id.adapter_send_share_dev_tv_type, bean.getDevice_category_name());
                ImageView img_share = viewHolder.getView(R.id.adapter_send_share_dev_img_pic);
                ImageView recieve_pic_one = viewHolder.getView(R.id.img_pic_1);
                ImageView recieve_pic_two = viewHolder.getView(R.id.img_pic_2);
                ImageView recieve_pic_three = viewHolder.getView(R.id.img_pic_3);
                ImageView recieve_pic_four = viewHolder.getView(R.id.img_pic_4);
                ImageView recieve_pic_five = viewHolder.getView(R.id.img_pic_5);
                ImageView recieve_pic_six = viewHolder.getView(R.id.img_pic_6);
                ImageView recieve_omit = viewHolder.getView(R.id.img_pic_7);
                // Rows are recycled, so Picasso loads still pending for these avatar views from an
                // earlier binding are cancelled first; otherwise a late image could land in this
                // row.
                for (ImageView pic : new ImageView[]{recieve_pic_one, recieve_pic_two, recieve_pic_three, recieve_pic_four, recieve_pic_five, recieve_pic_six, recieve_omit}) {
                    Picasso.get().cancelRequest(pic);
                }

                // The share picture comes from the local cache when CacheUtils has the file.
                // Otherwise a non-empty URL is loaded from the network and handed to
                // CacheUtils.saveFile for later binds. With no cached file and an empty URL,
                // img_share is left as it was.
                if (CacheUtils.checkFileExist(bean.getDevice_share_pic())) {
                    Picasso.get().load(CacheUtils.getFile(bean.getDevice_share_pic())).into(img_share);
                } else {
                    if(!TextUtils.isEmpty(bean.getDevice_share_pic())) {
                        Picasso.get().load(bean.getDevice_share_pic()).into(img_share);
                        CacheUtils.saveFile(bean.getDevice_share_pic(), getContext());
                    }
                }
                // Avatar slots are chosen by how many users remain after removeSelf, filled from
                // slot 7 (recieve_omit) downward: 1 user goes to slot 7; 2 to slots 7 and 4; 3 to
                // 7, 4 and 1; 4 to 7, 5, 3 and 1. Each case blanks the slots it does not fill. An
                // empty head_pic gets the default photo, which is also Picasso's error image.
                switch (bean.getUsers().size()) {
                    case 0:
                        recieve_pic_one.setImageBitmap(null);
                        recieve_pic_two.setImageBitmap(null);
                        recieve_pic_three.setImageBitmap(null);
                        recieve_pic_four.setImageBitmap(null);
                        recieve_pic_five.setImageBitmap(null);
                        recieve_pic_six.setImageBitmap(null);
                        recieve_omit.setImageBitmap(null);
                        break;
                    case 1:
                        recieve_pic_one.setImageBitmap(null);
                        recieve_pic_two.setImageBitmap(null);
                        recieve_pic_three.setImageBitmap(null);
                        recieve_pic_four.setImageBitmap(null);
                        recieve_pic_five.setImageBitmap(null);
                        recieve_pic_six.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_omit);
                        }else{
                            recieve_omit.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;

                    case 2:
                        recieve_pic_one.setImageBitmap(null);
                        recieve_pic_two.setImageBitmap(null);
                        recieve_pic_three.setImageBitmap(null);
                        recieve_pic_five.setImageBitmap(null);
                        recieve_pic_six.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_omit);
                        }else{
                            recieve_omit.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(1).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_four);
                        }else{
                            recieve_pic_four.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    case 3:
                        recieve_pic_two.setImageBitmap(null);
                        recieve_pic_three.setImageBitmap(null);
                        recieve_pic_five.setImageBitmap(null);
                        recieve_pic_six.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_omit);
                        }else{
                            recieve_omit.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(1).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_four);
                        }else{
                            recieve_pic_four.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(2).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_one);
                        }else{
                            recieve_pic_one.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    case 4:
                        recieve_pic_two.setImageBitmap(null);
                        recieve_pic_four.setImageBitmap(null);
                        recieve_pic_six.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_omit);
                        }else{
                            recieve_omit.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(1).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_five);
                        }else{
                            recieve_pic_five.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(2).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_three);
                        }else{
                            recieve_pic_three.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(3).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_one);
                        }else{
                            recieve_pic_one.setImageResource(R.mipmap.ic_default_photo);
                        }

                        break;

                    // With exactly five users, slot 7 shows the omit icon instead of an avatar,
                    // users 0 to 4 go to slots 6 down to 2, and slot 1 is blanked.
                    case 5:
                        recieve_pic_one.setImageBitmap(null);
                        recieve_omit.setImageResource(R.mipmap.omit);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_six);
                        }else{
                            recieve_pic_six.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(1).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_five);
                        }else{
                            recieve_pic_five.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(2).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_four);
                        }else{
                            recieve_pic_four.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(3).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_three);
                        }else{
                            recieve_pic_three.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(4).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(4).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_two);
                        }else{
                            recieve_pic_two.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;

                    // Six or more users: slot 7 shows the omit icon and users 0 to 5 fill slots 6
                    // down to 1; users past index 5 are not drawn.
                    default:
                        recieve_omit.setImageResource(R.mipmap.omit);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(0).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_six);
                        }else{
                            recieve_pic_six.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(1).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_five);
                        }else{
                            recieve_pic_five.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(2).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_four);
                        }else{
                            recieve_pic_four.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(3).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_three);
                        }else{
                            recieve_pic_three.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(4).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(4).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_two);
                        }else{
                            recieve_pic_two.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(5).getHead_pic())) {
                            Picasso.get().load(bean.getUsers().get(5).getHead_pic()).error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform()).into(recieve_pic_one);
                        }else{
                            recieve_pic_one.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                }
                // The listener is set again on every bind, so a recycled row always opens the
                // device it currently shows.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareDevInfoActivity.toActivity(getActivity(), bean,false);
                    }
                });
            }
        };
        mRvRecieveShare.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvRecieveShare.setAdapter(commonAdapter);
    }

    /**
     * Unbinding sets the three bound view fields to null; a second unbind would throw
     * IllegalStateException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();

    }
}
