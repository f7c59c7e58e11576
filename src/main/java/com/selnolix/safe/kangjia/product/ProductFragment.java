/*
 * Shows device products in two linked lists: a horizontal row of type tabs and, below it, the
 * products of the chosen tab. The data comes from the device type list, fetched on
 * pull-to-refresh. init wires three RecyclerViews and their adapters, then starts a refresh. The
 * refresh callback fills mTabList, selects the first tab and copies its products into
 * mProductList. mProductList is shared by a three-column grid and a single-column list: a tab
 * whose no is "111" shows the single-column list, and any other tab shows the grid. Tapping a
 * product hands it to an add-device screen chosen by its model.
 */
package com.selnolix.safe.kangjia.product;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseFragment;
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

public class ProductFragment extends BaseFragment {

    View mView;
    @BindView(R.id.fragment_product_recyclerView_tab)
    RecyclerView mRVTab;
    @BindView(R.id.fragment_product_recyclerView_product)
    RecyclerView mRVProduct;
    @BindView(R.id.fragment_product_recyclerView_product_landscape)
    RecyclerView mRVPLandscape;
    @BindView(R.id.fragment_product_smartRefreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * Tabs from the last successful refresh; the tab adapter renders this list directly.
     */
    private List<MachineTypeListBean> mTabList = new ArrayList<>();
    /**
     * Products of the selected tab, copied from its getList. Both product adapters read this same
     * list, so every change must be followed by notifying whichever of them is visible.
     */
    private List<MachineInfo> mProductList = new ArrayList<>();
    private CommonAdapter<MachineTypeListBean> mTabAdapter;
    private CommonAdapter<MachineInfo> mProductAdapter;
    private CommonAdapter<MachineInfo> mPLAdapter;

    /**
     * Id of the selected tab, compared in the tab adapter to mark that tab selected; empty until a
     * refresh returns at least one tab.
     */
    private String chooseTypeId = "";

    private Unbinder mUnbinder;

    /**
     * Selected tab bean; null until a refresh returns at least one tab, which is why getData
     * checks it before reading its no.
     */
    private MachineTypeListBean chooseTab;

    public static ProductFragment newInstance() {
        ProductFragment fragment = new ProductFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_product, container, false);
        // Views must be bound before init, which configures the bound RecyclerViews; the Unbinder
        // is kept so onDestroyView can clear them.
        mUnbinder = ButterKnife.bind(this, mView);
        init();
        return mView;
    }

    @Override
    public void init() {
        super.init();
        // The tab row scrolls horizontally, products use a three-column grid, and the alternate
        // product list is vertical.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRVTab.setLayoutManager(linearLayoutManager);
        mRVProduct.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRVPLandscape.setLayoutManager(new LinearLayoutManager(getContext()));

        mTabAdapter = new CommonAdapter<MachineTypeListBean>(getContext(),
                mTabList, R.layout.adapter_product_tab) {
            @Override
            public void convert(ViewHolder holder, final MachineTypeListBean bean) {
                holder.setText(R.id.adapter_product_tv_tab, bean.getName());
                // Only the tab whose id equals chooseTypeId is shown selected; the others are
                // drawn unselected whenever the whole tab list is notified.
                holder.setSelected(R.id.adapter_product_tv_tab,
                        bean.getId().equals(chooseTypeId) ? true : false);
                holder.setOnClickListener(R.id.adapter_product_tv_tab, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab records it as the selection and replaces the shared
                        // product list with that tab's products.
                        chooseTypeId = bean.getId();
                        chooseTab = bean;
                        mProductList.clear();
                        mProductList.addAll(bean.getList());

                        // Rebinds every tab so the old selection loses its highlight and the new
                        // one gains it.
                        mTabAdapter.notifyDataSetChanged();

                        // Shows one product view, hides the other and notifies only the visible
                        // one, the same choice getData makes after a refresh.
                        if (bean.getNo().equals("111")) {
                            mRVProduct.setVisibility(View.GONE);
                            mRVPLandscape.setVisibility(View.VISIBLE);
                            mPLAdapter.notifyDataSetChanged();
                        } else {
                            mRVProduct.setVisibility(View.VISIBLE);
                            mRVPLandscape.setVisibility(View.GONE);
                            mProductAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };

        mProductAdapter = new CommonAdapter<MachineInfo>(getContext(),
                mProductList, R.layout.adapter_product_item) {
            @Override
            public void convert(ViewHolder holder, final MachineInfo machineInfo) {
                int position = getPosition(holder);
                // Position 4 gives 4 % 3 = 1, so that item is centred. Positions 0, 3 and 6 go to
                // the end of their cell, and 2, 5 and 8 go to the start. Every case sets gravity,
                // so a recycled row never keeps an earlier column's value.
                int i = position % 3;
                LinearLayout linearLayout = holder.getView(R.id.adapter_product_ll);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                // Align items by their column in the three-column grid
                switch (i) {
                    case 0:
                        lp.gravity = Gravity.END;
                        linearLayout.setLayoutParams(lp);
                        break;
                    case 1:
                        lp.gravity = Gravity.CENTER;
                        linearLayout.setLayoutParams(lp);
                        break;
                    case 2:
                        lp.gravity = Gravity.START;
                        linearLayout.setLayoutParams(lp);
                        break;
                }

                holder.setText(R.id.adapter_product_tv_name, machineInfo.name);
                ImageView img = holder.getView(R.id.adapter_product_img_pic);
                // A cached copy of the picture is loaded from CacheUtils.getFile. Otherwise a
                // non-empty pic is loaded from its address and then passed to CacheUtils.saveFile.
                // An empty pic loads nothing. Either way the image is resized to the dp_72
                // dimension on both sides.
                if (CacheUtils.checkFileExist(machineInfo.pic)) {
                    Picasso.get().load(CacheUtils.getFile(machineInfo.pic))
                            .resizeDimen(R.dimen.dp_72, R.dimen.dp_72)
                            .into(img);
                } else {
                    if (!TextUtils.isEmpty(machineInfo.pic)) {
                        Picasso.get().load(machineInfo.pic)
                                .resizeDimen(R.dimen.dp_72, R.dimen.dp_72)
                                .into(img);
                        CacheUtils.saveFile(machineInfo.pic, mActivity);
                    }
                }
                // The listener is set on every bind so a recycled row passes the product it now
                // shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickItem(machineInfo);
                    }
                });
            }
        };

        // Single-column layout over the same products; it also shows each intro text and sets no
        // column gravity.
        mPLAdapter = new CommonAdapter<MachineInfo>(getContext(),
                mProductList, R.layout.adapter_product_l_item) {
            @Override
            public void convert(ViewHolder holder, final MachineInfo machineInfo) {
                holder.setText(R.id.adapter_product_tv_name, machineInfo.name);
                holder.setText(R.id.adapter_product_tv_intro, machineInfo.getIntro());
                ImageView img = holder.getView(R.id.adapter_product_img_pic);
                if (CacheUtils.checkFileExist(machineInfo.pic)) {
                    Picasso.get().load(CacheUtils.getFile(machineInfo.pic))
                            .resizeDimen(R.dimen.dp_72, R.dimen.dp_72)
                            .into(img);
                } else {
                    if (!TextUtils.isEmpty(machineInfo.pic)) {
                        Picasso.get().load(machineInfo.pic)
                                .resizeDimen(R.dimen.dp_72, R.dimen.dp_72)
                                .into(img);
                        CacheUtils.saveFile(machineInfo.pic, mActivity);
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickItem(machineInfo);
                    }
                });
            }
        };

        mRVProduct.addItemDecoration(new SpaceItemDecoration(0));
        mRVTab.setAdapter(mTabAdapter);
        mRVProduct.setAdapter(mProductAdapter);
        mRVPLandscape.setAdapter(mPLAdapter);

        // Only pull-to-refresh is used, with loading more turned off; autoRefresh starts the first
        // fetch as soon as the views are set up.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
            }
        });
        mRefreshLayout.autoRefresh();
    }

    private MachineInfo findK501() {
        MachineInfo machineInfo = null;
        int size = mTabList.size();
        MachineTypeListBean type;
        List<MachineInfo> dataList;
        for (int i = 0; i < size; i++) {
            type = mTabList.get(i);
            dataList = type.getList();
            if (dataList != null) {
                int size2 = dataList.size();
                for (int j = 0; j < size2; j++) {
                    if (dataList.get(j).model.equals("K501")) {
                        return dataList.get(j);
                    }
                }
            }
        }
        return machineInfo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields when the view is torn down; they are set again only when
        // onCreateView binds a new view.
        mUnbinder.unbind();
    }

    private void getData() {
        // Requests the device type list through RetrofitHelper, composed with
        // RxUtil.rxSchedulerHelper; the resulting subscription is passed to addSubscrebe.
        Subscription subscription = RetrofitHelper.getInstance().getDeviceTypeList()
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<List<MachineTypeListBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed request ends the refresh as failed after a 100 ms delay and
                        // leaves the current tabs and products unchanged.
                        mRefreshLayout.finishRefresh(100, false);
                    }

                    @Override
                    public void onNext(DataInfo<List<MachineTypeListBean>> listDataInfo) {
                        // The refresh ends as success or failure according to the response's
                        // success flag; an unsuccessful response also leaves both lists untouched.
                        mRefreshLayout.finishRefresh(100, listDataInfo.success());
                        if (listDataInfo.success()) {
                            // Each successful refresh resets the selection to the first tab and
                            // shows its products; an empty result empties the product list.
                            mTabList.clear();
                            mTabList.addAll(listDataInfo.data());
                            mProductList.clear();
                            if (mTabList.size() > 0) {
                                chooseTypeId = mTabList.get(0).getId();
                                chooseTab = mTabList.get(0);
                                mProductList.addAll(mTabList.get(0).getList());
                            }

                            if (chooseTab != null && chooseTab.getNo().equals("111")) {
                                mRVProduct.setVisibility(View.GONE);
                                mRVPLandscape.setVisibility(View.VISIBLE);
                                mPLAdapter.notifyDataSetChanged();
                            } else {
                                mRVProduct.setVisibility(View.VISIBLE);
                                mRVPLandscape.setVisibility(View.GONE);
                                mProductAdapter.notifyDataSetChanged();
                            }
                            // Tabs are notified after chooseTypeId is set, so the first tab is
                            // drawn selected.
                            mTabAdapter.notifyDataSetChanged();
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Null is ignored. Models KE01 and KE02 go to AddCatEyeActivity, K901 goes to
     * AddCameraActivity, and every other model goes to GatewayListActivity, each given the host
     * activity and the tapped product.
     */
    private void clickItem(MachineInfo machineInfo) {
        if (machineInfo == null) {
            return;
        }
        switch (machineInfo.model) {
            case "KE01":
            case "KE02":
                AddCatEyeActivity.toActivity(mActivity, machineInfo);
                break;
            case "K901":
                AddCameraActivity.toActivity(mActivity, machineInfo);
                break;
            default:
                GatewayListActivity.toActivity(mActivity, machineInfo);
                break;
        }
    }
}
