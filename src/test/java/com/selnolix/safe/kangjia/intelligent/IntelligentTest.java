/*
 * Robolectric tests of the scenes tab and its add and edit screens, run against the scene, device
 * and run records held in StandInServer's state. Each test goes through openScenesTab, which signs
 * in, builds MainActivity, switches to the intelligent tab and waits for the list to hold an exact
 * row count. After that, row and clickItem find list rows by their displayed title. Tests seed or
 * remove records under the StandInServer class lock before any screen opens, and read them back
 * under the same lock to check what the app saved. Screens the app starts are built by hand from
 * the next started intent, so each build must come after the click that started it.
 */
package com.selnolix.safe.kangjia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.intelligent.bean.IntelligentInfo;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.standin.State;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IntelligentTest extends AppTestBase {

    /** Signs in and opens the scenes tab; returns the tab's view once its list has n rows. */
    private View openScenesTab(MainActivity[] main, int n) throws Exception {
        signInDemo();
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main[0], R.id.tab_intelligent);
        View tab = null;
        for (Fragment f : main[0].getSupportFragmentManager().getFragments()) {
            if (f instanceof IntelligentFragment) tab = f.getView();
        }
        ListView list = tab.findViewById(R.id.listview);
        // The count must match exactly, so n is the size of the first page: 20 in the paging test,
        // where 21 scenes exist, and 1 in the others.
        waitFor(() -> list.getAdapter().getCount() == n);
        return tab;
    }

    /** The row of the list whose title is title (laid out). */
    private static View row(ListView list, String title) throws InterruptedException {
        // A one-element array lets the polling lambda hand back the matching row, since a lambda
        // may only capture effectively final locals.
        View[] found = new View[1];
        waitFor(() -> {
            // Only laid-out children are searched, so a title scrolled off screen is never found.
            // If two rows share a title, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                if (title.equals(((TextView) r.findViewById(R.id.tv_title)).getText().toString())) found[0] = r;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void clickItem(ListView list, String title) throws InterruptedException {
        View r = row(list, title);
        // The position is taken from the row view so the click reaches the right adapter item even
        // when the list is scrolled. The same value is passed as both position and id.
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, pos);
        idle();
    }

    private static JsonObject scene(String name) {
        // Reads take the same class lock that the tests' writes use. findBy answers null once the
        // scene is gone, which editThenDeleteScene relies on.
        synchronized (StandInServer.class) {
            return StandInServer.state().findBy("scenes", "name", name);
        }
    }

    @Test
    public void scenesTabPagesAndRunsAScene() throws Exception {
        synchronized (StandInServer.class) {
            // Adds scenes named 2 to 21 for user 1, each with one task on device 2. With the
            // seeded scene this makes 21, one more than the first page holds.
            for (int i = 2; i <= 21; i++) {
                StandInServer.state().add("scenes", JsonParser.parseString("{\"user_id\":\"1\",\"name\":\"场景" + i
                        + "\",\"created_at\":\"2024-06-02 08:00:00\",\"task\":[{\"device_id\":\"2\",\"action\":1}]}").getAsJsonObject());
            }
        }
        MainActivity[] main = new MainActivity[1];
        View tab = openScenesTab(main, 20);
        ListView list = tab.findViewById(R.id.listview);
        // triggerLoadmore returns true only if the layout accepted the request to load the next
        // page.
        assertTrue(((SmartRefreshLayout) tab.findViewById(R.id.refreshLayout)).triggerLoadmore());
        waitFor(() -> list.getAdapter().getCount() >= 21);
        idle();
        // A set of ids catches a second page that repeats rows from the first: 21 rows with 21
        // distinct ids means the pages do not overlap.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((IntelligentInfo) list.getAdapter().getItem(i)).id);
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(21, ids.size());

        View first = row(list, "离家模式");
        assertEquals("共2个任务", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        // Running the seeded two-task scene must record a run for scene 1 and apply both tasks,
        // leaving device 1 off and device 3 on.
        first.findViewById(R.id.tv_run).performClick();
        waitForToast("操作成功");
        synchronized (StandInServer.class) {
            State st = StandInServer.state();
            assertEquals("1", State.s(st.list("scene_runs").get(0), "scene_id"));
            assertFalse(State.b(st.find("devices", "1"), "state"));
            assertTrue(State.b(st.find("devices", "3"), "state"));
        }
    }

    @Test
    public void createSceneNeedsTitleAndTaskPickedOnce() throws Exception {
        MainActivity[] main = new MainActivity[1];
        View tab = openScenesTab(main, 1);
        tab.findViewById(R.id.iv_right).performClick();
        Intent intent = shadowOf(main[0]).getNextStartedActivity();
        AddIntelligentActivity add = Robolectric.buildActivity(AddIntelligentActivity.class, intent).setup().get();

        // Saving fails twice, first with no title and then with no tasks, each time with a toast.
        // The log check proves the first attempt sent no put request.
        click(add, R.id.tv_right);
        waitForToast("请输入场景名称");
        assertFalse(StandInServer.log().contains("POST intelligence_scene/put"));
        type(add, R.id.edit_title, "回家模式");
        click(add, R.id.tv_right);
        waitForToast("请添加任务");

        // The same device is picked twice. The first pick closes the chooser. The second is
        // refused with a toast and leaves the chooser open, so the task list ends with one entry.
        for (int pick = 0; pick < 2; pick++) {
            click(add, R.id.tv_add_task);
            ChoiceDevicesActivity choice = Robolectric.buildActivity(ChoiceDevicesActivity.class,
                    shadowOf(add).getNextStartedActivity()).setup().get();
            ListView devices = choice.findViewById(R.id.listview);
            // The chooser lists seven devices. The loop keeps the last laid-out row whose texts
            // contain 前门门磁.
            waitFor(() -> devices.getAdapter().getCount() == 7);
            View r = null;
            for (int i = 0; i < devices.getChildCount(); i++) {
                if (texts(devices.getChildAt(i)).contains("前门门磁")) r = devices.getChildAt(i);
            }
            devices.performItemClick(r, devices.getPositionForView(r), 0);
            idle();
            if (pick == 0) {
                assertTrue(choice.isFinishing());
            } else {
                waitForToast("该设备已在任务中");
                assertFalse(choice.isFinishing());
            }
        }
        assertEquals(1, ((ListView) add.findViewById(R.id.listview)).getAdapter().getCount());
        assertTrue(texts(add.findViewById(R.id.listview)).contains("前门门磁"));

        click(add, R.id.tv_right);
        waitFor(add::isFinishing);
        // Device id 3 is the one picked above, so the saved scene's only task points to it.
        JsonArray task = scene("回家模式").getAsJsonArray("task");
        assertEquals(1, task.size());
        assertEquals("3", State.s(task.get(0).getAsJsonObject(), "device_id"));
        // Waiting for the new title in the tab's list proves the list reloaded after the add
        // screen finished.
        row((ListView) tab.findViewById(R.id.listview), "回家模式");
    }

    @Test
    public void editThenDeleteScene() throws Exception {
        MainActivity[] main = new MainActivity[1];
        View tab = openScenesTab(main, 1);
        ListView list = tab.findViewById(R.id.listview);
        clickItem(list, "离家模式");
        EditIntelligentActivity edit = Robolectric.buildActivity(EditIntelligentActivity.class,
                shadowOf(main[0]).getNextStartedActivity()).setup().get();
        assertEquals("离家模式", ((TextView) edit.findViewById(R.id.edit_title)).getText().toString());
        ListView tasks = edit.findViewById(R.id.listview);
        // Both task rows must be laid out before their device names can be read in order.
        waitFor(() -> tasks.getChildCount() == 2);
        assertEquals(List.of("大门门锁", "前门门磁"), List.of(texts(tasks.getChildAt(0)).get(0), texts(tasks.getChildAt(1)).get(0)));
        // Deleting the first task row and renaming leaves only the device 3 task, which the record
        // saved under the new title must show.
        tasks.getChildAt(0).findViewById(R.id.btn_del).performClick();
        type(edit, R.id.edit_title, "外出模式");
        click(edit, R.id.tv_right);
        waitFor(edit::isFinishing);
        JsonObject saved = scene("外出模式");
        assertEquals(1, saved.getAsJsonArray("task").size());
        assertEquals("3", State.s(saved.getAsJsonArray("task").get(0).getAsJsonObject(), "device_id"));

        // Two seconds of main-looper time pass before the renamed row is clicked, since clickItem
        // can only find it once the list shows the new title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickItem(list, "外出模式");
        EditIntelligentActivity again = Robolectric.buildActivity(EditIntelligentActivity.class,
                shadowOf(main[0]).getNextStartedActivity()).setup().get();
        // Deleting the only scene removes its record and leaves the tab showing its empty view.
        again.mBtnDel.performClick();
        waitFor(again::isFinishing);
        assertNull(scene("外出模式"));
        waitFor(() -> tab.findViewById(R.id.rela_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void editingASceneWhoseDevicesAreGoneOffersToAddOne() throws Exception {
        synchronized (StandInServer.class) {
            // These are the two devices the seeded scene's tasks use, as the run test shows with
            // ids 1 and 3.
            StandInServer.state().remove("devices", "1");
            StandInServer.state().remove("devices", "3");
        }
        MainActivity[] main = new MainActivity[1];
        View tab = openScenesTab(main, 1);
        clickItem(tab.findViewById(R.id.listview), "离家模式");
        EditIntelligentActivity edit = Robolectric.buildActivity(EditIntelligentActivity.class,
                shadowOf(main[0]).getNextStartedActivity()).setup().get();
        // Opening the editor shows a dialog. Its single button must close it and start
        // ChoiceDevicesActivity from the edit screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_single).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ChoiceDevicesActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
