/*
 * A pager adapter that builds one door-lock page per DeviceInfo and keeps every live page in
 * mViews, so later calls can update pages in place. instantiateItem inflates a page, fills in the
 * name, expiry and alarm indicator, sets up the first/second lock menu for version "2" devices,
 * and attaches click handlers. The open button posts an OpenDoorViewPagerEvent on RxBus instead of
 * opening the lock itself. The open-enabled flag and the countdown seconds are shared by all
 * pages: the setters store them for future pages and rewrite the live ones. Pages for entries with
 * an empty id are tagged so that getItemPosition rebuilds them.
 */
package com.selnolix.safe.kangjia.doorlock;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.device.bean.DeviceInfo;
import com.selnolix.safe.kangjia.event.OpenDoorViewPagerEvent;
import com.selnolix.safe.utils.RxBus;

import java.util.ArrayList;
import java.util.List;

public class DoorLockPagerAdapter extends PagerAdapter {
    /**
     * The caller's list is held as passed, and setmDeviceInfos replaces it.
     */
    private List<DeviceInfo> mDeviceInfos;
    /**
     * Pages are added in instantiateItem and removed in destroyItem, so the setters reach only the
     * pages that currently exist.
     */
    private List<View> mViews;
    Activity activity;
    private final String NEED_REFRESH = "NEED_REFRESH";
    /**
     * By default opening is enabled and the countdown label reads "15S".
     */
    private boolean isEnableOpen = true;
    private int enableOpenTime = 15;
    /**
     * This value is 1 or 2 and decides which lock label comes first. It is shared by all pages and
     * reset from each version "2" device as its page is built.
     */
    private int chooseOtherClock = 1;
    /**
     * current is only stored and returned here.
     */
    private int current = 0;

    public DoorLockPagerAdapter(List<DeviceInfo> mDeviceInfos, Activity activity) {
        this.mDeviceInfos = mDeviceInfos;
        this.activity = activity;
        this.mViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return mDeviceInfos == null ? 0 : mDeviceInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must index into mDeviceInfos.
        final DeviceInfo deviceInfo = mDeviceInfos.get(position);
        View view = View.inflate(activity, R.layout.viewpager_open_door, null);
        container.addView(view);
        final RelativeLayout rlInfo = (RelativeLayout) view.findViewById(R.id.rl_info);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_alias);
        final TextView tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        final TextView tvOpenTime = (TextView) view.findViewById(R.id.tv_open_time);
        final ImageView imgDoubt = (ImageView) view.findViewById(R.id.img_doubt);
        final ImageView imgOpenDoor = (ImageView) view.findViewById(R.id.img_open_door);
        final OpenDoorArmView armview = (OpenDoorArmView) view.findViewById(R.id.armview);
        final LinearLayout llFirstSecond = (LinearLayout) view.findViewById(R.id.ll_first_second);
        LinearLayout llFirst = (LinearLayout) view.findViewById(R.id.ll_first);
        final TextView tvFirst = (TextView) view.findViewById(R.id.tv_first);
        final ImageView imgFirst = (ImageView) view.findViewById(R.id.img_first);
        final TextView tvSecond = (TextView) view.findViewById(R.id.tv_second);

        // An empty id marks a placeholder page: the info row is hidden, the name shows the
        // empty-lock text and the expiry shows "- -".
        rlInfo.setVisibility(TextUtils.isEmpty(deviceInfo.id) ? View.GONE : View.VISIBLE);
        tvName.setText(TextUtils.isEmpty(deviceInfo.id) ? getString(R.string.doorlock_empty) : deviceInfo.device_name);
        // gateway is dereferenced only when id is non-empty.
        tvEndTime.setText(String.format(activity.getString(R.string.door_open_end_time), TextUtils.isEmpty(deviceInfo.id) ? "- -" : deviceInfo.gateway.expire_at));

        // The alarm indicator is shown only for a real device whose is_alarm is true. Its
        // animation starts only through setArm.
        armview.setVisibility((!TextUtils.isEmpty(deviceInfo.id) && deviceInfo.is_alarm == true) ? View.VISIBLE : View.GONE);

        // A new page copies the shared open state as it stands at creation.
        imgOpenDoor.setEnabled(isEnableOpen);
        tvOpenTime.setVisibility(isEnableOpen ? View.GONE : View.VISIBLE);
        tvOpenTime.setText(enableOpenTime + "S");
        //设置标识
        armview.setTag(deviceInfo.id);
        // Only placeholder pages carry NEED_REFRESH, which getItemPosition checks.
        if (TextUtils.isEmpty(deviceInfo.id)) view.setTag(NEED_REFRESH);


        if (!TextUtils.isEmpty(deviceInfo.id)) {
            // version must be non-null for any page with an id. For example, version "2" with
            // is_first 1 and is_second 1 shows the menu, while is_second 0 hides it.
            if (deviceInfo.version.equals("2")) {
                chooseOtherClock = deviceInfo.is_select;
                llFirstSecond.setVisibility((deviceInfo.is_first == 1 && deviceInfo.is_second == 1) ? View.VISIBLE : View.GONE);
                // The menu starts collapsed, with the second entry hidden.
                switchFirstSecondMenu(false, llFirstSecond, imgFirst, tvSecond);
                chooseClock(tvFirst, tvSecond);
            } else {
                llFirstSecond.setVisibility(View.GONE);
            }
        }


        // Each tap toggles the menu: a hidden second entry means the menu is collapsed, so the tap
        // opens it.
        llFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFirstSecondMenu(tvSecond.getVisibility() == View.GONE, llFirstSecond, imgFirst, tvSecond);
            }
        });

        tvSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other body of this page's own lock: 2 switches to 1, any other value to 2.
                chooseOtherClock = deviceInfo.is_select == 2 ? 1 : 2;
                // The lock keeps the choice, and DoorLockFragment.open sends it.
                deviceInfo.is_select = chooseOtherClock;
                // After a choice, the menu collapses and both labels are swapped.
                switchFirstSecondMenu(false, llFirstSecond, imgFirst, tvSecond);
                chooseClock(tvFirst, tvSecond);
            }
        });

        imgDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(deviceInfo.id)) {
                    // The doubt icon shows this device's expiry in the shared renew popup.
                    showRenewPopup(imgDoubt, deviceInfo.gateway.expire_at);
                } else {
                    showToast(getString(R.string.doorlock_empty));
                }
            }
        });

        imgOpenDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(deviceInfo.id)) {
                    OpenDoorViewPagerEvent event = new OpenDoorViewPagerEvent();
                    event.setOpen(true);
                    // The event carries no device id, so its subscriber has to work out which lock
                    // to open.
                    RxBus.getDefault().post(event);
                } else {
                    showToast(getString(R.string.doorlock_empty));
                }
            }
        });

        // Recorded so that the setters and setArm can reach this page later.
        mViews.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        OpenDoorArmView armview = ((View) object).findViewById(R.id.armview);
        // Stopping the animator also removes its pending restart runnable before the page goes
        // away.
        armview.stopAnimator();
        armview.setVisibility(View.GONE);
        // Because object is typed Object, this calls List.remove(Object) and removes the view
        // itself, not an index.
        mViews.remove(object);
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View) object;
        //数据源为空时所有页面都需要重建
        if (mDeviceInfos != null && mDeviceInfos.size() == 0)
            return POSITION_NONE;
        //带刷新标识的页面需要重建
        if (NEED_REFRESH.equals(view.getTag()))
            return POSITION_NONE;

        // Any other page keeps its place, since PagerAdapter's default is POSITION_UNCHANGED.
        // After setmDeviceInfos, pages for real devices keep their old content and only
        // placeholders are rebuilt.
        return super.getItemPosition(object);
    }

    private Resources getResources() {
        return activity.getResources();
    }

    private String getString(int id) {
        return activity.getResources().getString(id);
    }

    private void showToast(String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    public void setmDeviceInfos(List<DeviceInfo> mDeviceInfos) {
        this.mDeviceInfos = mDeviceInfos;
        // notifyDataSetChanged makes the pager consult getCount and getItemPosition again.
        notifyDataSetChanged();
    }

    /**
     * 设置可否开门和开门间隔全局属性，并更新每个Viewpager
     *
     * @param isEnableOpen   可否开门
     * @param enableOpenTime 可否开门间隔时间
     */
    public void setEnableOpen(boolean isEnableOpen, int enableOpenTime) {
        this.isEnableOpen = isEnableOpen;
        this.enableOpenTime = enableOpenTime;
        // For example, setEnableOpen(false, 10) disables every live open button and shows "10S" on
        // each.
        for (int i = 0, size = mViews.size(); i < size; i++) {
            View view = mViews.get(i);
            TextView tvOpenTime = (TextView) view.findViewById(R.id.tv_open_time);
            ImageView imgOpenDoor = (ImageView) view.findViewById(R.id.img_open_door);
            imgOpenDoor.setEnabled(isEnableOpen);
            tvOpenTime.setVisibility(isEnableOpen ? View.GONE : View.VISIBLE);
            tvOpenTime.setText(enableOpenTime + "S");

        }
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * 设置多个ViewPager是否可点击，倒计时时间显示
     */
    public void setEnableOpen(boolean isEnableOpen) {
        this.isEnableOpen = isEnableOpen;
        for (int i = 0, size = mViews.size(); i < size; i++) {
            View view = mViews.get(i);
            TextView tvOpenTime = (TextView) view.findViewById(R.id.tv_open_time);
            ImageView imgOpenDoor = (ImageView) view.findViewById(R.id.img_open_door);
            imgOpenDoor.setEnabled(isEnableOpen);
            tvOpenTime.setVisibility(isEnableOpen ? View.GONE : View.VISIBLE);
            // The label uses the stored seconds, so it shows whatever the last setEnableOpenTime
            // or two-argument call set.
            tvOpenTime.setText(enableOpenTime + "S");
        }
    }

    /**
     * 设置多个ViewPager的倒计时时间显示
     */
    public void setEnableOpenTime(int enableOpenTime) {
        this.enableOpenTime = enableOpenTime;
        for (int i = 0, size = mViews.size(); i < size; i++) {
            View view = mViews.get(i);
            TextView tvOpenTime = (TextView) view.findViewById(R.id.tv_open_time);
            // Only the text changes; whether the label is visible still depends on the open flag.
            tvOpenTime.setText(enableOpenTime + "S");
        }
    }

    /**
     * description:ViewPager是否开启布防
     */
    public void setArm(String deviceId, boolean isArm) {
        for (int i = 0, size = mViews.size(); i < size; i++) {
            View view = mViews.get(i);
            OpenDoorArmView armview = view.findViewById(R.id.armview);
            // Pages are matched by the device id stored in the arm view's tag, and the loop stops
            // at the first page that matches.
            if (armview.getTag().equals(deviceId)) {
                armview.setVisibility(isArm ? View.VISIBLE : View.GONE);
                if (isArm) startArmAnimator(armview);
                else stopArmAnimator(armview);
                break;
            }
        }
    }

    private void switchFirstSecondMenu(boolean isOpen, LinearLayout llFirstSecond, ImageView imgFirst, TextView tvSecond) {
        // isOpen true means expanded: pushed background, up arrow, and the second entry visible.
        llFirstSecond.setBackgroundResource(isOpen ? R.mipmap.bgframe_push_blue : R.mipmap.bgframe_normal_blue);
        imgFirst.setImageResource(isOpen ? R.mipmap.trigon_push_up : R.mipmap.trigon_push_down);
        tvSecond.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    private void chooseClock(TextView tvFirst, TextView tvSecond) {
        // With a value of 1 the first slot reads first lock and the second slot reads second lock.
        // A value of 2 swaps them.
        tvFirst.setText(chooseOtherClock == 1 ? R.string.device_first_clock : R.string.device_second_clock);
        tvSecond.setText(chooseOtherClock == 2 ? R.string.device_first_clock : R.string.device_second_clock);
    }

    /**
     * Created lazily and reused for every page.
     */
    OpenRenewPopup openRenewPopup;

    private void showRenewPopup(View v, String time) {
        if (openRenewPopup == null)
            openRenewPopup = new OpenRenewPopup(activity);
        openRenewPopup.setTime(String.format(activity.getString(R.string.door_open_popup_end_time), time));
        // The popup drops below the anchor, shifted left by the dp_148 dimension.
        openRenewPopup.showAsDropDown(v, -(activity.getResources().getDimensionPixelSize(R.dimen.dp_148)), 0);
    }

    /**
     * 开始播放动画
     *
     * @param armview
     */
    public void startArmAnimator(OpenDoorArmView armview) {
        // Sweeps from 135 to 495 degrees, one full turn starting at 135, over 15000 ms.
        armview.startAnimator(135f, 135f + 360, 15000);
    }

    public void stopArmAnimator(OpenDoorArmView armview) {
        armview.stopAnimator();
    }

}
