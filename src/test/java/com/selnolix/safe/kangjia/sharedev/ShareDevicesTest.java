/*
 * Drives the device-sharing screens end to end under Robolectric, signing in through the
 * ShareTestBase helpers and then clicking through real activities whose requests change the server
 * state that the tests read back. Screens are chained by taking the intent an activity last
 * started with waitForStarted and building the next activity from it with open. A screen must
 * therefore have started its successor before the successor can be opened. Each flow is checked on
 * the views and in the server's shares list, which holds one JSON object per share with owner_id,
 * user_id, device_id and is_push.
 */
package com.selnolix.safe.kangjia.sharedev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.sharedev.activity.AddShareDevActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ChoiceShareDevActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ChoiceShareUserActivity;
import com.selnolix.safe.kangjia.sharedev.activity.EditSharePermissionActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ShareDevInfoActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ShareDevPermissionActivity;
import com.selnolix.safe.kangjia.sharedev.activity.ShareResultActivity;
import com.selnolix.safe.kangjia.user.activity.ChoiceShareMachineActivity;
import com.selnolix.safe.kangjia.user.activity.NewShareMachineActivity;
import com.selnolix.safe.kangjia.user.activity.ShareMachineActivity;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;
import com.selnolix.safe.utils.DBManager;
import com.selnolix.safe.utils.EncryptUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The asserted owner_id and user_id show that the demo account is user "1" and the second account
 * is user "2"; every test signs in before it opens its first screen.
 */
public class ShareDevicesTest extends ShareTestBase {

    /**
     * Picks two devices, finds the second account by mobile after an unknown number gives a toast,
     * turns push off for the door lock only, and submits both shares in one go.
     */
    @Test
    public void shareTwoDevicesWithTheSecondAccount() throws Exception {
        signIn(DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_device); // it caches the gateways in the app's database first
        click(main, R.id.tab_user);
        click(main, R.id.re_share_machine);
        ShareMachineActivity machine = open(ShareMachineActivity.class, waitForStarted(main));
        click(machine, R.id.iv_right);
        ChoiceShareDevActivity devices = open(ChoiceShareDevActivity.class, waitForStarted(machine));
        RecyclerView grid = devices.findViewById(R.id.activity_choice_share_dev_rv_recycler_view);
        // row finds the grid item by its visible text, and tapping both items selects two devices,
        // which is why two shares are expected after submitting.
        row(grid, "大门门锁").performClick();
        row(grid, "书房保险箱").performClick();
        click(devices, R.id.tv_right);
        Intent toUsers = waitForStarted(devices);
        ChoiceShareUserActivity users = open(ChoiceShareUserActivity.class, toUsers);
        SearchView search = users.findViewById(R.id.activity_choice_share_user_sv_search);
        // The second argument submits the query, so the search runs at once; a number with no
        // account yields the not-found toast instead of a result row.
        search.setQuery("13700000000", true);
        waitForToast("该用户不存在");
        search.setQuery(SECOND_MOBILE, true);
        row(users.findViewById(R.id.activity_choice_share_user_rv_search_result), "第二用户").performClick();

        AddShareDevActivity add = open(AddShareDevActivity.class, waitForStarted(users));
        assertTrue(texts(add.getWindow().getDecorView()).containsAll(List.of("第二用户", SECOND_MOBILE)));
        row(add.findViewById(R.id.activity_add_share_dev_rv_dev), "大门门锁").performClick();
        ShareDevPermissionActivity permission = open(ShareDevPermissionActivity.class, waitForStarted(add));
        // The push checkbox is polled until it reads checked, because the default arrives with the
        // screen's load. Tapping its row then unchecks it for the door lock only.
        CheckBox push = permission.findViewById(R.id.activity_choice_share_pre_cb_share);
        waitFor(push::isChecked);
        click(permission, R.id.activity_choice_share_pre_ll_share);
        click(permission, R.id.tv_right);
        // Confirming with tv_right finishes the permission screen and leaves the add screen in
        // front, whose own tv_right sends the shares.
        assertTrue(permission.isFinishing());
        click(add, R.id.tv_right);

        Intent result = waitForStarted(add);
        assertTrue(result.getBooleanExtra("isSuccess", false));
        assertEquals(2, shares().size());
        // Worked case: device "1" is the door lock whose push was turned off, so its share must
        // hold is_push 0 while the other device keeps 1. The -1 default makes a missing field fail
        // either way.
        for (JsonObject share : shares()) {
            assertEquals("1", State.s(share, "owner_id"));
            assertEquals("2", State.s(share, "user_id"));
            assertEquals(State.s(share, "device_id").equals("1") ? 0 : 1, State.i(share, "is_push", -1));
        }
        ShareResultActivity done = open(ShareResultActivity.class, result);
        assertTrue(texts(done.getWindow().getDecorView()).contains("分享成功"));
        // After a successful share the earlier picker screens are finishing as well.
        assertTrue(users.isFinishing() && devices.isFinishing());

        // The picked user is kept in the search history until it is cleared.
        ChoiceShareUserActivity again = open(ChoiceShareUserActivity.class, toUsers);
        // The saved start intent opens a fresh user picker. The history row for the picked user
        // shows it was stored, and the clear control is visible while history exists.
        View clear = again.findViewById(R.id.activity_choice_share_user_ll_del_history);
        assertEquals(View.VISIBLE, clear.getVisibility());
        row(again.findViewById(R.id.activity_choice_share_user_rv_history), "第二用户");
        click(again, R.id.activity_choice_share_user_ll_del_history);
        assertEquals(View.GONE, clear.getVisibility());
        // Clearing must empty the local search-history table, not only hide the list.
        assertTrue(new DBManager(again).queryAlllSearchHistoryData().isEmpty());
    }

    /**
     * Starts from one share of device 1 sent by the demo account to the second account, then edits
     * and removes it from the sender's side.
     */
    @Test
    public void sentShareIsEditedAndItsRecipientRemoved() throws Exception {
        demoSharesDevice("1");
        signIn(DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_user);
        click(main, R.id.re_share_machine);
        ShareMachineActivity machine = open(ShareMachineActivity.class, waitForStarted(main));
        View device = row(machine.findViewById(R.id.rv_send_share), "大门门锁");
        // A non-null drawable in slot 7 of the sent-share row shows that an avatar was set.
        assertNotNull(((ImageView) device.findViewById(R.id.img_pic_7)).getDrawable());
        device.performClick();
        ShareDevInfoActivity info = open(ShareDevInfoActivity.class, waitForStarted(machine));
        RecyclerView persons = info.findViewById(R.id.activity_share_dev_info_rv_persons);
        View recipient = row(persons, "第二用户");
        // Exactly one recipient is listed for the device, the second account.
        assertEquals(1, persons.getAdapter().getItemCount());
        recipient.findViewById(R.id.adapter_share_dev_info_tv_manager).performClick();

        EditSharePermissionActivity edit = open(EditSharePermissionActivity.class, waitForStarted(info));
        CheckBox push = edit.findViewById(R.id.activity_edit_share_pre_cb_share);
        // Push starts on because demoSharesDevice sent is_push=1, and one tap turns it off. The
        // poll uses default 1, so a missing field keeps waiting rather than passing.
        assertTrue(push.isChecked());
        push.performClick();
        waitFor(() -> State.i(shares().get(0), "is_push", 1) == 0);
        // Removing needs the confirm popup. After it, the share is gone from the server, and both
        // the edit screen and the info screen close.
        click(edit, R.id.activity_edit_share_pre_tv_remove);
        confirmPopup();
        waitFor(() -> shares().isEmpty() && edit.isFinishing());
        waitFor(info::isFinishing);
    }

    /**
     * Looks at the same share from the recipient's side and leaves it.
     */
    @Test
    public void receivedShareShowsItsOwnerAndCanBeLeft() throws Exception {
        demoSharesDevice("1");
        signIn(SECOND_MOBILE);
        // Opened with a null intent, the share screen starts on its first page, so the pager is
        // moved to index 1 to show the received list.
        ShareMachineActivity machine = open(ShareMachineActivity.class, null);
        ((ViewPager) machine.findViewById(R.id.vp_share_machine)).setCurrentItem(1);
        RecyclerView received = machine.findViewById(R.id.rv_recieve_share);
        View share = row(received, "大门门锁");
        // only the owner's avatar shows (slot 7), not the viewer's own (slot 4)
        assertEquals(-1, ((ImageView) share.findViewById(R.id.img_pic_4)).getDrawable().getIntrinsicWidth());
        share.performClick();
        ShareDevInfoActivity info = open(ShareDevInfoActivity.class, waitForStarted(machine));
        View owner = row(info.findViewById(R.id.activity_share_dev_info_rv_persons), "演示用户");
        // For a received share the owner row shows the main marker and the add-recipient button is
        // hidden.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.adapter_share_dev_info_tv_main).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.activity_share_dev_info_img_add).getVisibility());

        // On the recipient's info screen tv_right leaves the share; once confirmed, the server
        // list is empty and the screen finishes.
        click(info, R.id.tv_right);
        confirmPopup();
        waitFor(() -> shares().isEmpty() && info.isFinishing());
        // The empty-state view sits two levels above the received list in the same page and
        // becomes visible once that list has no rows.
        View empty = ((View) received.getParent().getParent()).findViewById(R.id.re_null);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    /**
     * NewShareMachineActivity and ChoiceShareMachineActivity form a separate path that searches
     * for the user first and picks a single device afterwards.
     */
    @Test
    public void olderFlowFindsTheUserThenSharesThePickedDevice() throws Exception {
        signIn(DEMO_MOBILE);
        NewShareMachineActivity search = open(NewShareMachineActivity.class, null);
        ((SearchView) search.findViewById(R.id.new_share_search)).setQuery(SECOND_MOBILE, true);
        ListView people = search.findViewById(R.id.list_add_share);
        // The result list is polled until it holds exactly one row, the second account.
        waitFor(() -> people.getAdapter().getCount() == 1);
        assertTrue(texts(people.getAdapter().getView(0, null, people)).contains("第二用户"));
        // performItemClick with the row view at position 0 imitates a tap on that list item.
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);

        ChoiceShareMachineActivity choice = open(ChoiceShareMachineActivity.class, waitForStarted(search));
        ListView devices = choice.findViewById(R.id.listview);
        waitFor(() -> devices.getAdapter().getCount() > 0);
        View first = devices.getAdapter().getView(0, null, devices);
        // The first text in the row is kept as the device name, to compare later with the server's
        // record for the shared device.
        String name = texts(first).get(0);
        first.performClick();
        click(choice, R.id.save);
        waitForToast("分享成功");
        waitFor(() -> choice.isFinishing() && search.isFinishing());
        assertEquals(1, shares().size());
        assertEquals("2", State.s(shares().get(0), "user_id"));
        // The share's device_id is resolved through the server's devices list, so the check proves
        // that the tapped device was shared, not just any device.
        assertEquals(name, server(st -> State.s(st.find("devices", State.s(shares().get(0), "device_id")), "device_name")));
    }

    /**
     * Shares the cat-eye device with none of its record users ticked and checks that the recipient
     * still gets bound to the doorbell.
     */
    @Test
    public void sharedCatEyeBindsTheRecipientWithOnlyTheTickedRecords() throws Exception {
        signIn(DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "100001".equals(UserBean.getInstance().getCateye_userid())); // the start's doorbell-cloud session
        click(main, R.id.tab_user);
        click(main, R.id.re_share_machine);
        ShareMachineActivity machine = open(ShareMachineActivity.class, waitForStarted(main));
        click(machine, R.id.iv_right);
        ChoiceShareDevActivity devices = open(ChoiceShareDevActivity.class, waitForStarted(machine));
        row(devices.findViewById(R.id.activity_choice_share_dev_rv_recycler_view), "门口猫眼").performClick();
        click(devices, R.id.tv_right);
        ChoiceShareUserActivity users = open(ChoiceShareUserActivity.class, waitForStarted(devices));
        ((SearchView) users.findViewById(R.id.activity_choice_share_user_sv_search)).setQuery(SECOND_MOBILE, true);
        row(users.findViewById(R.id.activity_choice_share_user_rv_search_result), "第二用户").performClick();

        AddShareDevActivity add = open(AddShareDevActivity.class, waitForStarted(users));
        row(add.findViewById(R.id.activity_add_share_dev_rv_dev), "门口猫眼").performClick();
        ShareDevPermissionActivity permission = open(ShareDevPermissionActivity.class, waitForStarted(add));
        // Tapping the demo user's row toggles that user out of the record list, which is why
        // record_user_ids comes back empty.
        row(permission.findViewById(R.id.activity_share_choice_premission_rv_users), "演示用户").performClick();
        click(permission, R.id.tv_right);
        click(add, R.id.tv_right);

        assertTrue(waitForStarted(add).getBooleanExtra("isSuccess", false));
        assertEquals(0, shares().get(0).getAsJsonArray("record_user_ids").size());
        // The recipient's cat-eye account is looked up by nickname, which is
        // EncryptUtils.getCatEyeAccountCode of the recipient's id "2". Its id must then appear
        // among the doorbell's users once the bind has run.
        String account = server(st -> State.s(st.findBy("cateye_accounts", "nickname", EncryptUtils.getCatEyeAccountCode("2")), "id"));
        waitFor(() -> server(st -> st.find("doorbells", "ke01a1000001").getAsJsonArray("users").toString()).contains(account));
    }
}
