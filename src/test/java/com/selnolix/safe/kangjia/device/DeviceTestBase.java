package com.selnolix.safe.kangjia.device;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;

import java.util.function.Consumer;

import org.robolectric.Robolectric;

/** The devices tab of the home screen, reached signed in as the demo account. */
public abstract class DeviceTestBase extends AppTestBase {
    protected MainActivity main;
    protected RecyclerView list;
    /** The devices tab's view. */
    protected View tab;

    /** Signs in, lets change the server's data first, opens the devices tab and waits for count rows. */
    protected void openDevices(int count, Consumer<com.selnolix.safe.standin.State> setUp) throws Exception {
        signInDemo();
        UserBean.getInstance().setIs_operate_device_auth(false);
        synchronized (StandInServer.class) {
            setUp.accept(StandInServer.state());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_device);
        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) root = f.getView();
        }
        tab = root;
        list = root.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    /** The bound row at the position (scrolled to it). */
    protected View row(int position) {
        list.scrollToPosition(position);
        try {
            // a frame passes at each try, so a pending layout binds the row
            waitFor(() -> {
                later(16);
                return list.findViewHolderForAdapterPosition(position) != null;
            });
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and returns the screen it starts. */
    protected Intent tapRow(int position) throws Exception {
        row(position).performClick();
        idle();
        return waitForStarted(main);
    }

    protected static JsonObject device(String id) {
        synchronized (StandInServer.class) {
            return StandInServer.state().find("devices", id);
        }
    }

    /** Taps entry position of a detail screen's drop-down menu (opened with iv_right). */
    protected static void menu(android.app.Activity activity, int position) throws Exception {
        click(activity, R.id.iv_right);
        RecyclerView items = popup().getContentView().findViewById(R.id.pop_list);
        items.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
