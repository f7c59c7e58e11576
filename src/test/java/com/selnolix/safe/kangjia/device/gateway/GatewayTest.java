/*
 * Drives the gateway screens end to end under Robolectric: each test signs in the demo account,
 * builds MainActivity, clicks through real activities and fragments, and checks both the widgets
 * and the records held by StandInServer. Screens are chained by Intents: started takes the Intent
 * the previous screen launched and checks its target, and open builds the next activity from that
 * same Intent. As a result, every step relies on the one before it having started the expected
 * activity. Server state is seeded, edited and read back only while holding the
 * StandInServer.class lock, so test code never touches it while other holders of that lock are
 * inside.
 */
package com.selnolix.safe.kangjia.device.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.bean.GatewayInfo;
import com.selnolix.safe.kangjia.device.DeviceFragment;
import com.selnolix.safe.kangjia.doorlock.DoorLockFragment;
import com.selnolix.safe.kangjia.device.activity.SuccessResultActivity;
import com.selnolix.safe.kangjia.device.camera.AddCameraActivity;
import com.selnolix.safe.kangjia.device.cateye.activity.AddCatEyeActivity;
import com.selnolix.safe.kangjia.device.machine.ChoiceMachineActivity;
import com.selnolix.safe.kangjia.device.wifi.SettingGatewayWiFiActivity;
import com.selnolix.safe.kangjia.intelligent.bean.MachineInfo;
import com.selnolix.safe.kangjia.sql.SelnolixSqlHelper;
import com.selnolix.safe.kangjia.user.UserFragment;
import com.selnolix.safe.kangjia.user.activity.CheckGatewayStatusActivity;
import com.selnolix.safe.kangjia.user.activity.EditGatewayActivity;
import com.selnolix.safe.kangjia.user.activity.GatewayDetailActivity;
import com.selnolix.safe.kangjia.user.activity.UserGatewayListActivity;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class GatewayTest extends AppTestBase {

    /**
     * setup takes the activity through create, start and resume before it is returned, so its
     * views are laid out and its start-up requests are already under way.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits for the Intent that from launched and fails unless it names cls. The Intent is
     * returned so the caller can build the next screen from it or read its extras.
     */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        Intent next = waitForStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Renders the adapter row at pos with no recycled view, so the texts come from the adapter's
     * current data even if the ListView has not laid that row out.
     */
    private static List<String> listRow(ListView lv, int pos) {
        return texts(lv.getAdapter().getView(pos, null, lv));
    }

    /**
     * Clicks the tab, then returns the root view of the first attached fragment that is an
     * instance of cls. The AssertionError means the click did not attach that fragment.
     */
    private static View tab(MainActivity main, int tabId, Class<? extends Fragment> cls) {
        click(main, tabId);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * Returns the first record in collection whose field equals value; the deletion test asserts
     * null here once a record is gone.
     */
    private static JsonObject record(String collection, String field, String value) {
        synchronized (StandInServer.class) {
            return StandInServer.state().findBy(collection, field, value);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sensors are the only category shown here that swaps the product grid for a landscape list;
     * picking the water sensor goes to the gateway list with the chosen MachineInfo as the
     * machineInfo extra.
     */
    @Test
    public void catalogueRoutesEachModelToItsAddScreen() throws Exception {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View product = tab(main, R.id.tab_product, com.selnolix.safe.kangjia.product.ProductFragment.class);
        RecyclerView tabs = product.findViewById(R.id.fragment_product_recyclerView_tab);
        RecyclerView grid = product.findViewById(R.id.fragment_product_recyclerView_product);
        // Only confirms that the category shown first lists the lock entry, before any tab is
        // clicked.
        row(grid, "智能门锁");

        row(tabs, "摄像头").performClick();
        row(grid, "智能摄像头").performClick();
        started(main, AddCameraActivity.class);
        row(tabs, "智能猫眼").performClick();
        row(grid, "智能猫眼Pro").performClick();
        started(main, AddCatEyeActivity.class);

        row(tabs, "安防传感器").performClick();
        RecyclerView list = product.findViewById(R.id.fragment_product_recyclerView_product_landscape);
        // The grid is hidden rather than refilled, so later lookups must use the landscape list.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        View water = row(list, "水浸传感器");
        assertTrue(texts(water).contains("漏水即时报警"));
        water.performClick();
        // The chosen model reaches the gateway list as a Parcelable extra, which is read back
        // straight from the started Intent.
        MachineInfo chosen = started(main, GatewayListActivity.class).getParcelableExtra("machineInfo");
        assertEquals("K602", chosen.model);
    }

    @Test
    public void addsTheLockTheGatewayFoundListsAndOpensIt() throws Exception {
        synchronized (StandInServer.class) { // the lock is the one device of the gateway's in pairing mode
            StandInServer.state().find("gateways", "2").getAsJsonArray("pairable").remove(0);
        }
        signInDemo();
        // With device-operation auth off, the open at the end of this test is not stopped by the
        // password popup that DoorLockTest shows when auth is on.
        UserBean.getInstance().setIs_operate_device_auth(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.tab_device, DeviceFragment.class).findViewById(R.id.iv_right).performClick();
        ChoiceMachineActivity choice = open(ChoiceMachineActivity.class, started(main, ChoiceMachineActivity.class));
        RecyclerView types = choice.findViewById(R.id.activity_choice_machine_rv_type);
        row(types, "智能门锁").findViewById(R.id.tv_type_name).performClick();
        row(choice.findViewById(R.id.activity_choice_machine_rv_item_type), "智能门锁").performClick();
        // Picking the item finishes the chooser as it starts the gateway list, so the next Intent
        // is read from choice, not from main.
        assertTrue(choice.isFinishing());

        GatewayListActivity gateways = open(GatewayListActivity.class, started(choice, GatewayListActivity.class));
        ListView lv = gateways.findViewById(R.id.listview);
        // Rows load asynchronously; the demo account has two gateways, and the bedroom one sits at
        // row 1.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertTrue(listRow(lv, 1).contains("卧室网关"));
        // Position 1 and id 1 select the second row, gateway 2, whose pairable list was cut down
        // above so that only the lock is found.
        lv.performItemClick(null, 1, 1);
        waitFor(() -> gateways.findViewById(R.id.ll_found).getVisibility() == View.VISIBLE);
        assertTrue(texts(gateways.findViewById(R.id.ll_found)).contains("发现智能门锁：L50100000202"));
        type(gateways, R.id.edt_name, "后门门锁");
        click(gateways, R.id.btn_add);

        SuccessResultActivity result = open(SuccessResultActivity.class, started(gateways, SuccessResultActivity.class));
        assertTrue(texts(result.getWindow().getDecorView()).contains("设备绑定成功"));
        // Checks the server record, found by the lock's number, for the typed name and the chosen
        // gateway id 2.
        JsonObject device = record("devices", "device_no", "L50100000202");
        assertEquals("后门门锁", device.get("device_name").getAsString());
        assertEquals("2", device.getAsJsonObject("gateway").get("id").getAsString());

        // A fresh MainActivity is built so that the device list and the lock pages are fetched
        // again after the bind.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView devices = tab(home, R.id.tab_device, DeviceFragment.class).findViewById(R.id.listview);
        row(devices, "后门门锁");

        // the new lock's bound first body opens from the door-lock tab, past the offer to bind the second
        ViewPager pager = tab(home, R.id.tab_door_lock, DoorLockFragment.class).findViewById(R.id.door_open_viewpager);
        // Moves on only once both locks have pages and the next arrow is enabled; the new lock's
        // page is reached with a single step to the right.
        waitFor(() -> pager.getAdapter().getCount() == 2 && home.findViewById(R.id.door_open_img_next).isEnabled());
        click(home, R.id.door_open_img_next);
        String id = device.get("id").getAsString();
        waitFor(() -> {
            // later(16) is called on every poll, so time advances between checks until the new
            // lock's page is live.
            later(16);
            return lockPage(pager, id) != null;
        });
        lockPage(pager, id).findViewById(R.id.img_open_door).performClick();
        idle();
        // Tapping the info text in the bind offer goes on to the open. The test then waits for the
        // server to mark the lock open and checks that type "1" is recorded on its device command.
        popup().getContentView().findViewById(R.id.popup_bind_lock_tv_info).performClick();
        waitFor(() -> record("devices", "device_no", "L50100000202").get("state").getAsBoolean());
        assertEquals("1", record("device_commands", "device_id", id).get("type").getAsString());
    }

    @Test
    public void bindsANewGatewayByItsCode() throws Exception {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View product = tab(main, R.id.tab_product, com.selnolix.safe.kangjia.product.ProductFragment.class);
        row((RecyclerView) product.findViewById(R.id.fragment_product_recyclerView_tab), "安防传感器").performClick();
        row((RecyclerView) product.findViewById(R.id.fragment_product_recyclerView_product_landscape), "水浸传感器").performClick();
        ActivityController<GatewayListActivity> list = Robolectric.buildActivity(GatewayListActivity.class,
                started(main, GatewayListActivity.class)).setup();
        click(list.get(), R.id.iv_right);
        BindGatewayActivity bind = open(BindGatewayActivity.class, started(list.get(), BindGatewayActivity.class));

        type(bind, R.id.edt_code, "GW9999999999");
        type(bind, R.id.edt_password, "123456");
        click(bind, R.id.btn_bind);
        waitForToast("网关序列号不存在");
        type(bind, R.id.edt_code, "GW4000000003");
        type(bind, R.id.edt_password, "000000");
        click(bind, R.id.btn_bind);
        waitForToast("网关密码错误");
        // After two refusals the bind screen must stay open, so the user can retry.
        assertFalse(bind.isFinishing());

        // Only the password is retyped; the code field still holds GW4000000003 from the previous
        // attempt.
        type(bind, R.id.edt_password, "123456");
        click(bind, R.id.btn_bind);
        waitFor(bind::isFinishing);
        assertEquals("1", record("gateways", "code", "GW4000000003").get("user_id").getAsString());
        // Pause then resume is what makes the list fetch again; without it, the count would stay
        // at two.
        list.pause().resume();
        ListView lv = list.get().findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() == 3);
    }

    @Test
    public void myGatewaysPageAndSetWifi() throws Exception {
        synchronized (StandInServer.class) {
            for (int i = 0; i < 10; i++) {
                JsonObject g = new JsonObject();
                g.addProperty("user_id", "1");
                g.addProperty("name", "网关" + i);
                g.addProperty("code", "GWX" + i);
                g.addProperty("version", "2");
                // A network value of 1 is expected to show as the 2G label, while the demo's first
                // gateway shows the WiFi label.
                g.addProperty("network", 1);
                StandInServer.state().add("gateways", g);
            }
        }
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.tab_user, UserFragment.class).findViewById(R.id.re_gateway).performClick();
        UserGatewayListActivity mine = open(UserGatewayListActivity.class, started(main, UserGatewayListActivity.class));
        ListView lv = mine.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        assertEquals(List.of("客厅网关", "WiFi网络"), listRow(lv, 0));
        // Rows 0 and 1 hold the demo's own gateways, so the first added gateway, 网关0, is at row 2.
        assertEquals(List.of("网关0", "2G网络"), listRow(lv, 2));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) mine.findViewById(R.id.refreshLayout)).triggerLoadmore();
        waitFor(() -> lv.getAdapter().getCount() == 12);

        // Row 1 is gateway 2, which is why the server checks below look up id 2.
        lv.performItemClick(null, 1, 0);
        SettingGatewayWiFiActivity wifi = open(SettingGatewayWiFiActivity.class, started(mine, SettingGatewayWiFiActivity.class));
        type(wifi, R.id.edt_wifi_name, "home");
        type(wifi, R.id.edt_wifi_password, "pass1234");
        click(wifi, R.id.btn_sure);
        waitForToast("网关WiFi已设置");
        assertTrue(wifi.isFinishing());
        JsonObject bedroom = record("gateways", "id", "2");
        assertEquals("home", bedroom.get("wifi_name").getAsString());
        // Besides saving wifi_name, the server records a set_wifi command for that gateway.
        assertEquals("set_wifi", record("commands", "gateway_id", "2").get("command").getAsString());
    }

    @Test
    public void gatewayDetailRenamesChecksRebootsAndDeletes() throws Exception {
        signInDemo();
        Dao<GatewayInfo, String> dao = SelnolixSqlHelper.getHelper(app()).getDao(GatewayInfo.class);
        GatewayInfo cached = new GatewayInfo();
        cached.id = "1";
        cached.name = "客厅网关";
        dao.createOrUpdate(cached);

        MainActivity main = open(MainActivity.class, null);
        // toActivity is handed the name, code, address and id, and launches the detail screen from
        // main.
        GatewayDetailActivity.toActivity(main, "客厅网关", "GW4000000001", "演示小区1栋101", "1");
        Intent detailIntent = started(main, GatewayDetailActivity.class);
        GatewayDetailActivity detail = open(GatewayDetailActivity.class, detailIntent);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("GW4000000001"));
        click(detail, R.id.tv_right);
        EditGatewayActivity edit = open(EditGatewayActivity.class, started(detail, EditGatewayActivity.class));
        type(edit, R.id.edt_name, "玄关网关");
        click(edit, R.id.btn_sure);
        waitFor(edit::isFinishing);
        // Saving the name closes the detail screen as well, so a second detail screen is built
        // below from the same Intent.
        assertTrue(detail.isFinishing());
        assertEquals("玄关网关", record("gateways", "id", "1").get("name").getAsString());
        // The new name is copied into the gateway object held inside device 1 as well as into the
        // gateway record.
        assertEquals("玄关网关", record("devices", "id", "1").getAsJsonObject("gateway").get("name").getAsString());

        detail = open(GatewayDetailActivity.class, detailIntent);
        click(detail, R.id.btn_check);
        CheckGatewayStatusActivity check = open(CheckGatewayStatusActivity.class, started(detail, CheckGatewayStatusActivity.class));
        android.widget.TextView status = check.findViewById(R.id.tv_status);
        // Status text arrives asynchronously; waiting for the reboot count means the whole text is
        // filled in before its start is compared.
        waitFor(() -> status.getText().toString().contains("重启次数：0"));
        assertTrue(status.getText().toString().startsWith("状态：在线\n网络：WiFi网络\n设备数：3"));
        click(check, R.id.btn_reboot);
        // The reboot is sent only after the confirm popup's sure button; the count shown then
        // rises from 0 to 1.
        popup().getContentView().findViewById(R.id.tv_sure).performClick();
        waitForToast("重启指令已发送");
        waitFor(() -> status.getText().toString().contains("重启次数：1"));

        // On the rebuilt detail screen, btn_sure deletes the gateway and then finishes the screen.
        click(detail, R.id.btn_sure);
        GatewayDetailActivity deleting = detail;
        waitFor(deleting::isFinishing);
        // A delete removes the gateway, its device 1 and the cached local row.
        assertNull(record("gateways", "id", "1"));
        assertNull(record("devices", "id", "1"));
        assertNull(dao.queryForId("1"));
    }

    @Test
    public void bindsTheSecondLockOfADualLockDevice() throws Exception {
        synchronized (StandInServer.class) {
            JsonObject lock = StandInServer.state().find("devices", "1");
            lock.addProperty("is_more", 1);
            lock.addProperty("is_first", 1);
        }
        signInDemo();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        RecyclerView devices = tab(main, R.id.tab_device, DeviceFragment.class).findViewById(R.id.listview);
        View card = row(devices, "大门门锁");
        // the red tip belongs to the devices tab: once closed, a return to the door-lock tab leaves it closed
        quiet();
        PopupWindow tip = popup();
        assertTrue(tip.isShowing());
        tip.dismiss();
        click(main, R.id.tab_door_lock);
        // Pause and resume run the activity's resume path again, which must not bring the
        // dismissed tip back.
        home.pause().resume();
        assertFalse(tip.isShowing());
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_second_clock).getVisibility());
        card.findViewById(R.id.img_second_clock).performClick();

        SecondClockGatewayConnActivity conn = open(SecondClockGatewayConnActivity.class,
                started(main, SecondClockGatewayConnActivity.class));
        assertTrue(((android.widget.TextView) conn.findViewById(R.id.tv_tips)).getText().toString().contains("智能门锁"));
        click(conn, R.id.btn_start);
        started(conn, SuccessResultActivity.class);
        assertEquals("1", record("devices", "id", "1").get("is_second").getAsString());
        // The command is found by its name, and its params must name device 1.
        assertEquals("1", record("commands", "command", "go_banding_mode").getAsJsonObject("params").get("device_id").getAsString());
    }
}
