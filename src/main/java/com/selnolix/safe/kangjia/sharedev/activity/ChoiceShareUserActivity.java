/*
 * Lets the user search for another account by keyword and pick one to share the devices received
 * from the caller. Search results come from a server call and fill one list. Users picked earlier
 * are read from a local database into a second list, which is shown when the screen opens. Picking
 * a search result first rewrites that stored history, kept at about five entries, and then opens
 * AddShareDevActivity. Picking a history entry opens it directly. The in-memory history is always
 * rebuilt from the database after a change rather than edited in place.
 */
package com.selnolix.safe.kangjia.sharedev.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.utils.CircleTransform;
import com.selnolix.safe.utils.DBManager;
import com.selnolix.safe.utils.RxUtil;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.mcxtzhang.commonadapter.rv.ViewHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

public class ChoiceShareUserActivity extends BaseActivity{

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.activity_choice_share_user_sv_search)
    SearchView mSvSearch;
    @BindView(R.id.activity_choice_share_user_rv_search_result)
    RecyclerView mRvSearchResult;
    @BindView(R.id.activity_choice_share_user_rv_history)
    RecyclerView mRvHistory;
    @BindView(R.id.activity_choice_share_user_ll_del_history)
    LinearLayout mLlDelHistory;


    /**
     * Backing list of search results, shared with commonAdapter, so it must be cleared and
     * refilled in place, never reassigned, for notifyDataSetChanged to show the new rows.
     */
    private List<UserSearchBean> mData;
    CommonAdapter<UserSearchBean> commonAdapter;
    // 分页查询参数
    private int offset = 0;//起始
    private int size = 10;//每页数量

    /**
     * Picked users in reverse of the order the database query returns them, shared with
     * commonHistoryAdapter and rebuilt after every history change.
     */
    private List<UserSearchBean> mHistoryData;
    CommonAdapter<UserSearchBean> commonHistoryAdapter;

    DBManager dbManager;

    private ArrayList<DeviceInfo> checkDeviceInfos;

    /**
     * The device list travels as a parcelable extra under "checkDeviceInfos", the same key init
     * reads back, so both must change together.
     */
    public static void toActivity(Context context, ArrayList<DeviceInfo> checkDeviceInfos) {
        Intent intent = new Intent(context, ChoiceShareUserActivity.class);
        intent.putExtra("checkDeviceInfos", checkDeviceInfos);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_share_user;
    }

    @Override
    public void init() {
        // Stays null if the activity was started without the extra; it is only passed on to
        // AddShareDevActivity.
        checkDeviceInfos = getIntent().getParcelableArrayListExtra("checkDeviceInfos");
        // dbManager must exist before initHistory, which queries it immediately.
        dbManager = new DBManager(this);
        tvTitle.setVisibility(View.GONE);

        // initHistory runs before initData so that mHistoryData and commonHistoryAdapter are set
        // before any search-result click handler can use them.
        initSearchView();
        initHistory();
        initData();
    }

    private void initData() {
        mData = new ArrayList<UserSearchBean>();

        commonAdapter = new CommonAdapter<UserSearchBean>(this, mData, R.layout.adapter_choice_share_user) {
            @Override
            public void convert(ViewHolder holder, final UserSearchBean userSearchBean) {
                holder.setText(R.id.adapter_choice_share_tv_name, userSearchBean.getNickname());
                holder.setText(R.id.adapter_choice_share_tv_phone, userSearchBean.getMobile());
                ImageView img = holder.getView(R.id.adapter_choice_share_img);
                // Rows are recycled, so each branch must set the image; an empty head_pic gets the
                // default photo.
                if (!TextUtils.isEmpty(userSearchBean.getHead_pic())) {
                    Picasso.get()
                            .load(userSearchBean.getHead_pic())
                            .error(R.mipmap.ic_default_photo)
                            .transform(new CircleTransform())
                            .into(img);
                } else {
                    // Cancelling drops any load still pending for this recycled view, so an
                    // earlier user's picture cannot arrive later and replace the default.
                    Picasso.get().cancelRequest(img);
                    img.setImageResource(R.mipmap.ic_default_photo);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With fewer than five stored entries, an existing user's record is
                        // updated in place and a new user is simply added.
                        if (mHistoryData.size() < 5) {
                            if (dbManager.querySearchHistoryData(userSearchBean.getId()) != null) {
                                // 更新本地历史记录
                                dbManager.updateSearchHistoryData(userSearchBean.getId(), userSearchBean.getNickname(),
                                        userSearchBean.getHead_pic());
                            } else {
                                // 插入搜索历史
                                dbManager.insertSearchHistoryData(userSearchBean.getId(), userSearchBean.getNickname(),
                                        userSearchBean.getHead_pic(), userSearchBean.getMobile());
                            }
                        }else {
                            // At five or more, a user already in history is deleted and
                            // reinserted. Otherwise the last displayed entry is deleted to make
                            // room, so the count stays the same. For example, five entries plus a
                            // new pick gives four old entries and the new one.
                            if (dbManager.querySearchHistoryData(userSearchBean.getId()) != null) {
                                // 移除已有记录
                                dbManager.deleteSearchHistoryData(userSearchBean.getId());
                                // 插入搜索记录
                                dbManager.insertSearchHistoryData(userSearchBean.getId(), userSearchBean.getNickname(),
                                        userSearchBean.getHead_pic(), userSearchBean.getMobile());
                            } else {
                                dbManager.deleteSearchHistoryData(mHistoryData.get(mHistoryData.size() - 1).getId());

                                dbManager.insertSearchHistoryData(userSearchBean.getId(), userSearchBean.getNickname(),
                                        userSearchBean.getHead_pic(), userSearchBean.getMobile());
                            }
                        }
                        // The history is reloaded from the database instead of patched, so the
                        // list matches whatever the insert, update or delete left there.
                        mHistoryData.clear();
                        mHistoryData.addAll(dbManager.queryAlllSearchHistoryData());
                        // Reversal puts the record the query returned last at the top of the list;
                        // the eviction above relies on this, since it removes the bottom entry.
                        Collections.reverse(mHistoryData);
                        commonHistoryAdapter.notifyDataSetChanged();
                        // Navigation happens only after history is saved, so returning to this
                        // screen shows the pick.
                        AddShareDevActivity.toActivity(mActivity, userSearchBean, checkDeviceInfos);
                    }
                });
            }
        };

        mRvSearchResult.setLayoutManager(new LinearLayoutManager(this));
        mRvSearchResult.setAdapter(commonAdapter);
    }

    private void initHistory() {
        mHistoryData = new ArrayList<UserSearchBean>();
        mHistoryData.addAll(dbManager.queryAlllSearchHistoryData());
        Collections.reverse(mHistoryData);

        // With an empty history, the three views keep the visibility set in the layout.
        if (mHistoryData.size() > 0) {
            mLlDelHistory.setVisibility(View.VISIBLE);
            mRvHistory.setVisibility(View.VISIBLE);
            mRvSearchResult.setVisibility(View.GONE);
        }

        commonHistoryAdapter = new CommonAdapter<UserSearchBean>(this, mHistoryData, R.layout.adapter_choice_share_user) {
            @Override
            public void convert(ViewHolder holder, final UserSearchBean userSearchBean) {
                holder.setText(R.id.adapter_choice_share_tv_name, userSearchBean.getNickname());
                holder.setText(R.id.adapter_choice_share_tv_phone, userSearchBean.getMobile());
                ImageView img = holder.getView(R.id.adapter_choice_share_img);
                if (!TextUtils.isEmpty(userSearchBean.getHead_pic())) {
                    // Unlike the search adapter, no error drawable is set here, so a failed load
                    // shows no default photo.
                    Picasso.get()
                            .load(userSearchBean.getHead_pic())
                            .transform(new CircleTransform())
                            .into(img);
                } else {
                    Picasso.get().cancelRequest(img);
                    img.setImageResource(R.mipmap.ic_default_photo);
                }
                // History rows skip the database bookkeeping and open the share screen with the
                // stored user.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddShareDevActivity.toActivity(mActivity, userSearchBean, checkDeviceInfos);
                    }
                });
            }
        };

        mRvHistory.setLayoutManager(new LinearLayoutManager(this));
        mRvHistory.setAdapter(commonHistoryAdapter);
    }

    private void initSearchView() {
        // 默认展开搜索框
        mSvSearch.setIconifiedByDefault(false);
        // 设置输入框文字样式
        int id = mSvSearch.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = mSvSearch
                .findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getResources().getColor(R.color.text_black));
        textView.setHintTextColor(getResources().getColor(R.color.text_gray));

        // SearchView背景设置透明
        try {
            // Reads the private mSearchPlate field by reflection to clear its background; if the
            // field is missing, the exception is printed and the default background stays.
            Field ownField = mSvSearch.getClass().getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(mSvSearch);
            mView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSvSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored, so no request is sent.
                if (!TextUtils.isEmpty(query)){
                    searchUser(query);
                }
                // Returning false leaves the submit event to the search view's own default
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers no search; only submitting does.
                return false;
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.activity_choice_share_user_ll_del_history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_choice_share_user_ll_del_history:
                // The local count shadows the page-size field. It is read before the loop, and
                // deleting from the database does not shrink mHistoryData, so the indexes stay
                // valid.
                int size = mHistoryData.size();
                for (int i = 0; i < size; i++) {
                    dbManager.deleteSearchHistoryData(mHistoryData.get(i).getId());
                }
                mHistoryData.clear();
                // The cleared list remains the adapter's data, so the history view empties while
                // staying visible; only the delete bar is hidden.
                commonHistoryAdapter.notifyDataSetChanged();
                mLlDelHistory.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 搜索用户
     *
     * @param s 搜索关键字
     */
    private void searchUser(String s) {
        // Sends the login token, paging values and keyword; the response is delivered on the
        // schedulers set by RxUtil.rxSchedulerHelper.
        Subscription subscription = RetrofitHelper.getInstance().userSearch(LoginUserBean.getInstance().getAccess_token(),
                offset, size, s)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<UserSearchBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<UserSearchBean>> userSearchBean) {
                        if (userSearchBean.success()) {
                            // Results replace the list and switch the screen from history to
                            // results only when the reported size is positive. An empty result
                            // keeps the current view and shows a toast.
                            if (userSearchBean.data().size > 0) {
                                mData.clear();
                                mData.addAll(userSearchBean.data().list);
                                commonAdapter.notifyDataSetChanged();

                                mLlDelHistory.setVisibility(View.GONE);
                                mRvHistory.setVisibility(View.GONE);
                                mRvSearchResult.setVisibility(View.VISIBLE);
                            } else {
                                showToast(R.string.no_user);
                            }
                        } else {
                            // A response with a failed status shows its message and leaves both
                            // lists untouched.
                            showToast(userSearchBean.msg());
                        }
                    }
                });
        // Hands the subscription to the base activity's addSubscrebe.
        addSubscrebe(subscription);
    }

}
