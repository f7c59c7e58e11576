/*
 * Screen for finding a user to share a device with. A submitted SearchView query goes to
 * userSearch on RetrofitHelper, and the first page of matches fills the list through
 * NewShareMachineAdapter. Tapping a row opens ChoiceShareMachineActivity with that user's id, and
 * a ShareEvent on RxBus closes this screen. There is also a delayed search path: SearchTipThread
 * runs on the scheduled pool and posts the text to MyHandler. MyHandler then runs the search on
 * the thread that created it.
 */
package com.selnolix.safe.kangjia.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.selnolix.safe.R;
import com.selnolix.safe.base.BaseActivity;
import com.selnolix.safe.kangjia.bean.DataInfo;
import com.selnolix.safe.kangjia.bean.ListInfo;
import com.selnolix.safe.kangjia.bean.LoginUserBean;
import com.selnolix.safe.kangjia.bean.UserSearchBean;
import com.selnolix.safe.kangjia.http.RetrofitHelper;
import com.selnolix.safe.kangjia.http.subscriber.CommonSubscriber;
import com.selnolix.safe.kangjia.user.adapter.NewShareMachineAdapter;
import com.selnolix.safe.kangjia.user.event.ShareEvent;
import com.selnolix.safe.utils.RxUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 分享设备
 */
public class NewShareMachineActivity extends BaseActivity {

    @BindView(R.id.new_share_search)
    SearchView mNewShareSearch;
    @BindView(R.id.list_add_share)
    ListView mListAddShare;
    /**
     * Text that a pending SearchTipThread must still match when it runs; a tip whose text differs
     * is dropped.
     */
    private String currentSearchTip;
    private MyHandler handler;
    /**
     * Results from the last non-empty search; row clicks index into this list.
     */
    private List<UserSearchBean> mData;
    /**
     * offset and size are not changed anywhere here, so every search asks for the first 10
     * matches.
     */
    private int offset = 0;
    private int size = 10;
    private NewShareMachineAdapter adapter;
    //定义一个维护线程的池子scheduled
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(10);

    public static void toActivity(Context context) {
        Intent intent = new Intent(context, NewShareMachineActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_share_machine;
    }

    @Override
    public void init() {
        // The handler is bound to the looper of the thread running init, so messages sent from
        // pool threads are handled there.
        handler = new MyHandler();
        initSearch();
        initList();
        // Any ShareEvent posted on RxBus closes this screen.
        addRxBusSubscribe(ShareEvent.class, new Action1<ShareEvent>() {
            @Override
            public void call(ShareEvent shareEvent) {
                finish();
            }
        });
    }

    private void initList() {
        adapter = new NewShareMachineAdapter(this);
        mListAddShare.setAdapter(adapter);
        mListAddShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, is used as an index into mData. This relies on the
                // adapter reporting item ids equal to positions in the current mData.
                ChoiceShareMachineActivity.toActivity(NewShareMachineActivity.this, mData.get((int) id).getId());
            }
        });
    }

    private void initSearch() {
        // The platform's ids for the query text view and the magnifier icon are looked up by name,
        // because SearchView exposes no accessor for those child views.
        int id = mNewShareSearch.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        int mag_id = mNewShareSearch.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        TextView tv = (TextView) mNewShareSearch.findViewById(id);
        ImageView image = (ImageView) mNewShareSearch.findViewById(mag_id);
        tv.setTextSize(13);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setHintTextColor(Color.parseColor("#515151"));
        image.setColorFilter(Color.parseColor("#000000"));
        // The search plate background is replaced through reflection on the private mSearchPlate
        // field. Any failure is only logged, and the default plate stays.
        if (null != mNewShareSearch) {
            try {
                Field underlineField = mNewShareSearch.getClass().getDeclaredField("mSearchPlate");
                underlineField.setAccessible(true);
                View mView = (View) underlineField.get(mNewShareSearch);
                mView.setBackground(getDrawable(R.drawable.shape_search));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNewShareSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            /**
             * 当点击搜索按钮时触发该方法
             *
             * @param query 当前搜索框中的内容
             */
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search starts immediately; returning false leaves the SearchView's own
                // default submit handling in place.
                searchUser(query);
                return false;
            }

            /**
             * 当搜索内容改变时触发该方法
             *
             * @param newText 搜索框中新变化后的内容
             */
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks text changes as handled, so typing alone starts no search
                // from this listener.
                return true;
            }
        });
    }

    private void searchUser(String query) {
        Subscription subscription = RetrofitHelper.getInstance()
                .userSearch(getToken(), offset, size, query)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(new CommonSubscriber<DataInfo<ListInfo<UserSearchBean>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors surface through showError with the throwable's message; no
                        // loading dialog is involved on this path.
                        showError(e.getMessage());
                    }

                    @Override
                    public void onNext(DataInfo<ListInfo<UserSearchBean>> userSearchBean) {
                        if (userSearchBean.success()) {
                            // Only a positive reported size replaces the list. With no matches a
                            // toast is shown and the previous results stay visible.
                            if (userSearchBean.data().size>0) {
                                mData = userSearchBean.data().list;
                                adapter.setData(mData);
                            } else {
                                showToast(R.string.no_user);
                            }

                        } else {
                            showToast(userSearchBean.msg());
                        }
                    }
                });
        addSubscrebe(subscription);
    }

    /**
     * Runs command on the ten-thread pool after delayTimeMills milliseconds and returns the
     * future, which can be used to cancel it.
     */
    public ScheduledFuture<?> schedule(Runnable command, long delayTimeMills) {
        return scheduledExecutor.schedule(command, delayTimeMills,
                TimeUnit.MILLISECONDS);
    }

    class SearchTipThread implements Runnable {

        String newText;

        public SearchTipThread(String newText) {
            this.newText = newText;
        }

        @Override
        public void run() {
            // Sends only if the text still equals currentSearchTip, so a tip overtaken by newer
            // input does nothing. The message moves the search onto the handler's thread because
            // the search updates views.
            if (newText != null && newText.equals(currentSearchTip)) {
                handler.sendMessage(handler.obtainMessage(1, this.newText));
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 carries the query string in obj, as sent by SearchTipThread.
            if (msg.what == 1) {
                searchUser((String) msg.obj);
            }
        }
    }

    /**
     * Reads the current access token from the LoginUserBean singleton on every search.
     */
    private String getToken() {
        return LoginUserBean.getInstance().getAccess_token();
    }

    /**
     * The cancel text only closes the screen.
     */
    @OnClick(R.id.m_tv_cancel)
    public void onViewClicked() {
        finish();
    }
}
