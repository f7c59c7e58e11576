/*
 * Shows the sharing list requested with type 0, loaded from the server 50 rows at a time with
 * pull-to-refresh and load-more. onCreateView binds the views, then init builds the adapter, wires
 * the refresh listeners and loads the first page. A ShareEvent or CancelEvent on the bus triggers
 * the same reload. refresh and loadMore share page, offset and mData: refresh replaces the rows
 * and loadMore appends them. Both then drop the logged-in user from every row's user list before
 * notifying the adapter, which draws each device picture with up to six avatars beside it.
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
import butterknife.OnClick;
import butterknife.Unbinder;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.ShareDevListBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.sharedev.activity.ChoiceShareDevActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ShareDevInfoActivity;
import com.selnolix.safe.kangjia.user.event.CancelEvent;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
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

public class SendShareFragment extends BaseFragment {


    /**
     * These fields are filled by SendShareFragment_ViewBinding inside onCreateView and set back to
     * null by unbind, so they are only usable between onCreateView and onDestroyView.
     */
    @BindView(R.id.rv_send_share)
    RecyclerView mRvSendShare;
    @BindView(R.id.re_null)
    LinearLayout mReNull;
    @BindView(R.id.send_share_refresh)
    SmartRefreshLayout mSendShareRefresh;
    private Unbinder mUnbinder;
    /**
     * The adapter is built over mData itself, not a copy, so every change to mData must be
     * followed by notifyDataSetChanged, as refresh and loadMore do.
     */
    CommonAdapter<ShareDevListBean> commonAdapter;
    /**
     * Rows currently listed. refresh clears and refills it, loadMore appends to it, and removeSelf
     * edits each bean's user list in place.
     */
    private List<ShareDevListBean> mData;
    /**
     * 1-based page index. Page 1 maps to offset 0 and page n to (n - 1) * size, so with size 50
     * page 3 starts at offset 100.
     */
    private int page;
    private int type = 0; //0发出分享

    /**
     * 查询条数
     */
    private int size = 50;
    /**
     * 查询偏移量
     */
    private int offset;


    private Intent mIntent;

    public static SendShareFragment newInstance() {
        SendShareFragment fragment = new SendShareFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_share, container, false);
        // Binding must happen before init, because init and the first refresh it starts read the
        // bound views.
        mUnbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void init() {
        super.init();
        // initList must run before initRefresh. initRefresh starts the first request at once, and
        // its callback fills mData and notifies commonAdapter, which must both already exist.
        initList();
        initRefresh();
        // 接收发出分享成功事件
        addRxBusSubscribe(ShareEvent.class, new Action1<ShareEvent>() {
            @Override
            public void call(ShareEvent shareEvent) {
                // autoRefresh plays the pull-down animation and calls the OnRefreshListener set in
                // initRefresh, so the list reloads from page 1 through refresh().
                mSendShareRefresh.autoRefresh();
            }
        });
        // 接收取消分享事件
        addRxBusSubscribe(CancelEvent.class, new Action1<CancelEvent>() {
            @Override
            public void call(CancelEvent cancelEvent) {
                // Same path as the ShareEvent handler: a full reload from page 1 rather than an
                // edit of the local list.
                mSendShareRefresh.autoRefresh();
            }
        });
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        mSendShareRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });
        mSendShareRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadMore();
            }
        });
        // Loads the first page straight away rather than waiting for a pull gesture.
        refresh();
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Advance the page before computing the offset. The first load-more after a refresh gives
        // page 2 and offset 50, and the next gives page 3 and offset 100.
        page = page + 1;
        offset = (page - 1) * size;
        Subscription subscribe = RetrofitHelper.getInstance()
                .share_list(type, offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ShareDevListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        mSendShareRefresh.finishLoadmore();
                        // Roll page and offset back so the next load-more asks for the same page
                        // again. If page 3 fails, page returns to 2 and offset to 50.
                        page = page - 1;
                        offset = (page - 1) * size;
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ShareDevListBean>> infoDataInfo) {
                        // Stop the load-more indicator before inspecting the result, so it stops
                        // on every response, success or not.
                        mSendShareRefresh.finishLoadmore();
                        if (infoDataInfo.success()) {
                            if (infoDataInfo.data().list != null && infoDataInfo.data().list.size() > 0) {
                                // A short page means there are no more rows. 30 rows against size
                                // 50 turns load-more off, while a full 50 leaves it on for the
                                // next page.
                                if (infoDataInfo.data().list.size() < size) {
                                    mSendShareRefresh.setEnableLoadmore(false);
                                } else {
                                    mSendShareRefresh.setEnableLoadmore(true);
                                }
                                // Append first, then filter, since removeSelf walks the whole of
                                // mData, including rows from earlier pages.
                                mData.addAll(infoDataInfo.data().list);
                                removeSelf();
                                commonAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The server reported failure: show its message and roll page and
                            // offset back, as in onError.
                            showToast(infoDataInfo.msg());
                            page = page - 1;
                            offset = (page - 1) * size;
                        }
                    }
                });
        addSubscrebe(subscribe);
    }

    /**
     * 重新加载  下拉刷新
     */
    private void refresh() {
        // Refresh always restarts from page 1. The rows already shown stay until a successful,
        // non-empty response replaces them.
        page = 1;
        offset = 0;
        Subscription subscribe = RetrofitHelper.getInstance()
                .share_list(type, offset, size)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<ShareDevListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        doFailed();
                        // On a request error only the indicator stops; mData and the load-more
                        // setting keep their previous values.
                        mSendShareRefresh.finishRefresh();
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<ShareDevListBean>> infoDataInfo) {
                        mSendShareRefresh.finishRefresh();
                        if (infoDataInfo.success()) {
                            if (infoDataInfo.data().list != null && infoDataInfo.data().list.size() > 0) {
                                if (infoDataInfo.data().list.size() < size) {
                                    mSendShareRefresh.setEnableLoadmore(false);
                                } else {
                                    mSendShareRefresh.setEnableLoadmore(true);
                                }
                                // Non-empty first page: show the list instead of the empty view,
                                // and replace mData wholesale rather than appending.
                                mReNull.setVisibility(View.GONE);
                                mRvSendShare.setVisibility(View.VISIBLE);
                                mData.clear();
                                mData.addAll(infoDataInfo.data().list);
                                removeSelf();
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                // Empty first page: show the empty view and turn load-more off.
                                // mData is not cleared here; the list view is only hidden.
                                mSendShareRefresh.setEnableLoadmore(false);
                                mReNull.setVisibility(View.VISIBLE);
                                mRvSendShare.setVisibility(View.GONE);
                            }
                        } else {
                            // Server-reported failure: toast its message and stop paging, leaving
                            // whatever rows were on screen.
                            mSendShareRefresh.setEnableLoadmore(false);
                            showToast(infoDataInfo.msg());
                        }
                    }
                });
        addSubscrebe(subscribe);
    }


    /**
     * 去除自己 自己不显示
     */
    private void removeSelf() {
        // Removes the logged-in user from each bean's users so only the other parties get avatars.
        // This local size shadows the paging field of the same name.
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            ShareDevListBean shareDevListBean = mData.get(i);
            int l = shareDevListBean.getUsers().size();
            for (int i1 = 0; i1 < l; i1++) {
                // UserBean's id is a String, while the user id is turned into text with + ""
                // before comparing; for example 12 becomes "12". Only the first match in each bean
                // is removed, and the break leaves the inner loop right after removal, so the
                // cached count l is never used on the shrunken list.
                if (UserBean.getInstance().getId().equals(shareDevListBean.getUsers().get(i1).getId() + "")) {
                    mData.get(i).getUsers().remove(i1);
                    break;
                }
            }

        }
    }

    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }


    private void initList() {
        mData = new ArrayList<>();
        // convert binds one ShareDevListBean to a row. Rows are recycled, so each view it touches
        // has to be set again on every call.
        commonAdapter = new CommonAdapter<ShareDevListBean>(getActivity(), mData, R.layout.adapter_send_share_dev) {
            @Override
            public void convert(ViewHolder viewHolder, ShareDevListBean bean) {
                // 设备名
                viewHolder.setText(R.id.adapter_send_share_dev_tv_name, bean.getDevice_name());
                // 设备类型
                viewHolder.setText(R.id.adapter_send_share_dev_tv_type, bean.getDevice_category_name());
                // 设备图片
                ImageView imageView = viewHolder.getView(R.id.adapter_send_share_dev_img_pic);
                // Seven avatar slots overlay the device image. Their pending loads are cancelled,
                // and every branch of the switch below either sets or clears all seven, so a
                // recycled row never shows the previous bean's avatars.
                ImageView img_pic1 = viewHolder.getView(R.id.img_pic_1);
                ImageView img_pic2 = viewHolder.getView(R.id.img_pic_2);
                ImageView img_pic3 = viewHolder.getView(R.id.img_pic_3);
                ImageView img_pic4 = viewHolder.getView(R.id.img_pic_4);
                ImageView img_pic5 = viewHolder.getView(R.id.img_pic_5);
                ImageView img_pic6 = viewHolder.getView(R.id.img_pic_6);
                ImageView img_pic7 = viewHolder.getView(R.id.img_pic_7);
                for (ImageView pic : new ImageView[]{img_pic1, img_pic2, img_pic3, img_pic4, img_pic5, img_pic6, img_pic7}) {
                    Picasso.get().cancelRequest(pic);
                }
                //加载设备图片 检测之前是否下载过
                if (CacheUtils.checkFileExist(bean.getDevice_share_pic())) {
                    Picasso.get().load(CacheUtils.getFile(bean.getDevice_share_pic())).into(imageView);
                } else {
                    if (!TextUtils.isEmpty(bean.getDevice_share_pic())){
                        Picasso.get().load(bean.getDevice_share_pic()).into(imageView);
                        CacheUtils.saveFile(bean.getDevice_share_pic(), getContext());
                    }

                }
                //动态换图  显示分享人的头像  设备头像的左下角显示
                int size = bean.getUsers().size();
                switch (size) {
                    case 0:
                        img_pic1.setImageBitmap(null);
                        img_pic2.setImageBitmap(null);
                        img_pic3.setImageBitmap(null);
                        img_pic4.setImageBitmap(null);
                        img_pic5.setImageBitmap(null);
                        img_pic6.setImageBitmap(null);
                        img_pic7.setImageBitmap(null);

                        break;
                    // One user: slot 7 only, all other slots cleared.
                    case 1:
                        //上下左右 只显示左下角
                        img_pic1.setImageBitmap(null);
                        img_pic2.setImageBitmap(null);
                        img_pic3.setImageBitmap(null);
                        img_pic4.setImageBitmap(null);
                        img_pic5.setImageBitmap(null);
                        img_pic6.setImageBitmap(null);
                        // A non-empty URL is loaded, cropped by CircleTransform, and falls back to
                        // the default photo via error() if loading fails. An empty URL skips
                        // Picasso and sets the default photo directly. Every branch below follows
                        // this same pattern.
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic7);
                        } else {
                            img_pic7.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    // Two users: user 0 in slot 7 and user 1 in slot 4. Those two slots are not
                    // cleared because both are loaded below.
                    case 2:
                        //只显示两个
                        img_pic1.setImageBitmap(null);
                        img_pic2.setImageBitmap(null);
                        img_pic3.setImageBitmap(null);
                        img_pic5.setImageBitmap(null);
                        img_pic6.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic7);
                        } else {
                            img_pic7.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(1).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic4);
                        } else {
                            img_pic4.setImageResource(R.mipmap.ic_default_photo);
                        }

                        break;
                    // Three users: users 0, 1 and 2 go to slots 7, 4 and 1.
                    case 3:
                        //前三个显示
                        img_pic2.setImageBitmap(null);
                        img_pic3.setImageBitmap(null);
                        img_pic5.setImageBitmap(null);
                        img_pic6.setImageBitmap(null);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic7);
                        } else {
                            img_pic7.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(1).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic4);
                        } else {
                            img_pic4.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(2).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic1);
                        } else {
                            img_pic1.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    // Four users: users 0 to 3 go to slots 7, 5, 3 and 1, and the even slots 2, 4
                    // and 6 are cleared.
                    case 4:
                        //前四个显示
                        img_pic2.setImageBitmap(null);
                        img_pic4.setImageBitmap(null);
                        img_pic6.setImageBitmap(null);

                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic7);
                        } else {
                            img_pic7.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(1).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic5);
                        } else {
                            img_pic5.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(2).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic3);
                        } else {
                            img_pic3.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(3).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic1);
                        } else {
                            img_pic1.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    // Five users: slot 7 becomes the omit marker, users 0 to 4 fill slots 6 down
                    // to 2, and slot 1 is cleared.
                    case 5:
                        //剩下5个
                        img_pic1.setImageBitmap(null);
                        img_pic7.setImageResource(R.mipmap.omit);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic6);
                        } else {
                            img_pic6.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(1).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic5);
                        } else {
                            img_pic5.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(2).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic4);
                        } else {
                            img_pic4.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(3).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic3);
                        } else {
                            img_pic3.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(4).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(4).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic2);
                        } else {
                            img_pic2.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;
                    // Six or more users: the same as five, plus user 5 in slot 1. Users from index
                    // 6 on are not drawn, so with 9 users, 3 have no avatar.
                    default:
                        img_pic7.setImageResource(R.mipmap.omit);
                        if (!TextUtils.isEmpty(bean.getUsers().get(0).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(0).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic6);
                        } else {
                            img_pic6.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(1).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(1).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic5);
                        } else {
                            img_pic5.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(2).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(2).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic4);
                        } else {
                            img_pic4.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(3).getHead_pic())) {
                            Picasso.get()
                                    .load(bean.getUsers().get(3).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic3);
                        } else {
                            img_pic3.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(4).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(4).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic2);
                        } else {
                            img_pic2.setImageResource(R.mipmap.ic_default_photo);
                        }
                        if (!TextUtils.isEmpty(bean.getUsers().get(5).getHead_pic())) {
                            Picasso
                                    .get()
                                    .load(bean.getUsers().get(5).getHead_pic())
                                    .error(R.mipmap.ic_default_photo)
                                    .transform(new CircleTransform())//图片圆度转换器
                                    .into(img_pic1);
                        } else {
                            img_pic1.setImageResource(R.mipmap.ic_default_photo);
                        }
                        break;

                }


                //点击事件
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareDevInfoActivity.toActivity(getActivity(), bean, true);
                    }
                });
            }
        };
        // Uses a vertical single-column list; the adapter is attached once and then refreshed only
        // through notifyDataSetChanged.
        mRvSendShare.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvSendShare.setAdapter(commonAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields back to null and detaches the add-share click listener
        // through the generated binding.
        mUnbinder.unbind();
    }

    /**
     * 点击添加新的设备
     */
    @OnClick(R.id.btn_to_add_share)
    public void onViewClicked() {
        // Opens the screen for choosing a device to share. This list itself reloads only on a
        // ShareEvent, a CancelEvent or a pull gesture.
        ChoiceShareDevActivity.toActivity(getContext());
    }
}
