/*
 * Exercises the user tab and the profile, security, feedback, install, about and update screens as
 * the demo account, using AppTestBase helpers such as userTab, click, type, popup and
 * waitForStarted. Screens are chained with next, which checks that the last started intent targets
 * the expected class before building it, so a wrong destination fails at once. Results are read
 * both from the views and from the server's lists (users, pictures, feedback, install_records,
 * versions). Picker results are fed back with Robolectric's receiveResult after small files have
 * been written into the cache directory.
 */
package com.selnolix.safe.kangjia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnolix.safe.AppTestBase;
import com.selnolix.safe.MainActivity;
import com.selnolix.safe.R;
import com.selnolix.safe.kangjia.login.LoginActivity;
import com.selnolix.safe.kangjia.user.activity.AddFeedbackActivity;
import com.selnolix.safe.kangjia.user.activity.AppIncroductionActivity;
import com.selnolix.safe.kangjia.user.activity.ConnectAddressActivity;
import com.selnolix.safe.kangjia.user.activity.FeedBackActivity;
import com.selnolix.safe.kangjia.user.activity.FeedbackDetailActivity;
import com.selnolix.safe.kangjia.user.activity.InstallRegisterActivity;
import com.selnolix.safe.kangjia.user.activity.NewInstallctivity;
import com.selnolix.safe.kangjia.user.activity.PrivacyActivity;
import com.selnolix.safe.kangjia.user.activity.Problemctivity;
import com.selnolix.safe.kangjia.user.activity.ProtrocolActivity;
import com.selnolix.safe.kangjia.user.activity.ReviseMobileActivity;
import com.selnolix.safe.kangjia.user.activity.RevisePasswordActivity;
import com.selnolix.safe.kangjia.user.activity.UseProtrocolActivity;
import com.selnolix.safe.kangjia.user.activity.UserDetailActivity;
import com.selnolix.safe.kangjia.user.activity.VersionActivity;
import com.selnolix.safe.kangjia.user.info.UserBean;
import com.selnolix.safe.standin.StandInServer;
import com.selnolix.safe.widget.PrivacyTreatyDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Most checks read the demo user's record, id "1", back through demoUser.
 */
public class UserCentreTest extends AppTestBase {

    /**
     * Looks the record up afresh on each call, so it reflects the latest changes made by the
     * screens.
     */
    private static JsonObject demoUser() {
        return StandInServer.state().find("users", "1");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds the activity with its default launch intent instead of a given one.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The screen the activity started last, opened. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = waitForStarted(from);
        // A mismatched component fails here, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Clicks the view in the popup whose text is text. */
    private static void clickText(View root, String text) {
        // Depth-first walk: return stops only the matching node's branch, so the siblings after it
        // are still visited, and any further TextView with the same text is clicked too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            idle();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The profile screen, opened from the user tab's settings icon. */
    private static UserDetailActivity profile() throws Exception {
        // The intent comes from tapping the user tab's img_set and must target UserDetailActivity.
        return open(UserDetailActivity.class, fromUserTab(R.id.img_set, UserDetailActivity.class));
    }

    /** Taps the profile screen's row: the screen it opens. */
    private static <T extends Activity> T row(UserDetailActivity detail, int id, Class<T> type) throws InterruptedException {
        // The profile row must start exactly the given screen, or next fails.
        click(detail, id);
        return next(detail, type);
    }

    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A tiny file whose first bytes mark it as PNG, enough to be uploaded as a picture.
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return f;
    }

    @Test
    public void userTabShowsTheProfileSummary() throws Exception {
        MainActivity main = userTab();
        // The tab shows the mobile masked, keeping the first two and the last four digits.
        assertEquals("13******0000", ((TextView) main.findViewById(R.id.tv_phone_number)).getText().toString());
        // The device count must equal the server's devices whose user_id is "1".
        assertEquals(String.valueOf(StandInServer.state().where("devices", "user_id", "1").size()),
                ((TextView) main.findViewById(R.id.tv_device_number)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_gateway_number)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.re_install).getVisibility());
        assertEquals(2131297493, R.id.user_photo);
        click(main, R.id.user_photo);
        // Tapping the photo on the tab starts no activity.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        click(main, R.id.re_device);
        // re_device switches MainActivity to its device tab instead of starting a screen.
        assertTrue(main.findViewById(R.id.tab_device).isSelected());
    }

    @Test
    public void profileScreenChangesNicknamePhotoAndAddress() throws Exception {
        MainActivity main = userTab();
        click(main, R.id.img_set);
        UserDetailActivity detail = next(main, UserDetailActivity.class);
        waitFor(() -> "演示用户".equals(((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString()));

        click(detail, R.id.re_nickname);
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.m_et_neekname)).setText("  ");
        popup.findViewById(R.id.confirem).performClick();
        waitForToast("昵称不能为空");
        ((EditText) popup.findViewById(R.id.m_et_neekname)).setText("新昵称");
        popup.findViewById(R.id.confirem).performClick();
        // The new nickname appears on the main tab as well as in the server record.
        waitFor(() -> "新昵称".equals(((TextView) main.findViewById(R.id.tv_neekname)).getText().toString()));
        assertEquals("新昵称", demoUser().get("nickname").getAsString());

        click(detail, R.id.re_photo);
        Intent picker = waitForStarted(detail);
        // The chooser's first initial intent is the camera option, and its EXTRA_OUTPUT names the
        // Uri the picture is read from.
        Intent camera = (Intent) picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]; // 拍照
        // Writing the file to that Uri and then returning RESULT_OK with null data imitates a shot
        // that the camera has just taken.
        try (OutputStream shot = detail.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(picture("me.png").toPath(), shot);
        }
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, null);
        // The upload is done once UserBean's head_pic points at the upload path. The server must
        // then hold the same value and exactly one picture.
        waitFor(() -> UserBean.getInstance().getHead_pic().contains("upload/pic?id="));
        assertEquals(demoUser().get("head_pic").getAsString(), UserBean.getInstance().getHead_pic());
        assertEquals(1, StandInServer.state().list("pictures").size());

        click(detail, R.id.re_address);
        // Confirms the address popup with its default selection; the chosen region is then saved
        // on the server and shown on the profile.
        clickText(popup().getContentView(), "确定");
        waitFor(() -> "广东省深圳市南山区".equals(demoUser().get("address").getAsString()));
        waitFor(() -> "广东省深圳市南山区".equals(((TextView) detail.findViewById(R.id.tv_address)).getText().toString()));
    }

    @Test
    public void changingTheMobileNeedsTheCodeSentToIt() throws Exception {
        ReviseMobileActivity revise = row(profile(), R.id.re_mobile, ReviseMobileActivity.class);
        type(revise, R.id.input_new_mobile, "13700000001");
        click(revise, R.id.m_get_code);
        // codeFromLog gives the verification code that was sent to the new number, or null until
        // one has been sent.
        waitFor(() -> codeFromLog("13700000001") != null);
        String code = codeFromLog("13700000001");
        type(revise, R.id.input_password, DEMO_PASSWORD);
        // Picks a code that cannot match: 111111 if the real one is 000000, otherwise 000000.
        type(revise, R.id.input_code, "000000".equals(code) ? "111111" : "000000");
        click(revise, R.id.confirm_revise);
        waitForToast("验证码错误");
        // A wrong code keeps the screen open.
        assertFalse(revise.isFinishing());

        type(revise, R.id.input_code, code);
        click(revise, R.id.confirm_revise);
        waitFor(revise::isFinishing);
        // Both the server record and the local UserBean carry the new number.
        assertEquals("13700000001", demoUser().get("mobile").getAsString());
        assertEquals("13700000001", UserBean.getInstance().getMobile());
    }

    @Test
    public void changingTheLoginPasswordSignsInWithTheNewOne() throws Exception {
        RevisePasswordActivity revise = row(profile(), R.id.re_password, RevisePasswordActivity.class);
        // The current account is shown in the same masked form as on the tab.
        assertEquals("13******0000", ((TextView) revise.findViewById(R.id.tv_current_user)).getText().toString());
        click(revise, R.id.m_get_code);
        waitFor(() -> codeFromLog(DEMO_MOBILE) != null);
        type(revise, R.id.input_password, "abcdef");
        type(revise, R.id.input_code, codeFromLog(DEMO_MOBILE));
        click(revise, R.id.confirm_revise);
        waitFor(revise::isFinishing);
        // Login with the new password must return code 0.
        assertEquals(0, post("user/login", "type=0&mobile=" + DEMO_MOBILE + "&password=abcdef").get("code").getAsInt());
    }

    @Test
    public void customerServiceOpensTheDiallerWithTheServersNumber() throws Exception {
        MainActivity main = userTab();
        click(main, R.id.re_service);
        // The popup's dial button starts the dialler with the number the server supplied.
        popup().getContentView().findViewById(R.id.dial).performClick();
        Intent dial = waitForStarted(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void installRequestNeedsNameAndPhoneAndIsListed() throws Exception {
        MainActivity main = userTab();
        click(main, R.id.re_install);
        InstallRegisterActivity list = next(main, InstallRegisterActivity.class);
        // With no install records the empty view is shown.
        waitFor(() -> list.findViewById(R.id.re_null).getVisibility() == View.VISIBLE);
        click(list, R.id.install_to_register);
        NewInstallctivity add = next(list, NewInstallctivity.class);

        type(add, R.id.et_name, "张三");
        type(add, R.id.et_specifiy, "1栋101");
        type(add, R.id.et_phone, "13600000000");
        // Name, detail and phone are filled but no address is picked, so commit is not clickable.
        // The phone is then cleared before an address is chosen.
        assertFalse("no address picked yet", add.findViewById(R.id.btn_commit_normal).isClickable());
        type(add, R.id.et_phone, "");
        click(add, R.id.re_select_address);
        clickText(popup().getContentView(), "确定");
        assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.tv_adress)).getText().toString());
        // The address is set now, but the phone is empty, so commit is still unclickable.
        assertFalse(add.findViewById(R.id.btn_commit_normal).isClickable());

        type(add, R.id.et_phone, "13600000000");
        // All four fields are filled, and commit becomes clickable.
        assertTrue(add.findViewById(R.id.btn_commit_normal).isClickable());
        click(add, R.id.btn_commit_normal);
        waitFor(add::isFinishing);
        // The stored record carries the typed phone and the picked address.
        JsonObject rec = StandInServer.state().list("install_records").get(0);
        assertEquals("13600000000", rec.get("mobile").getAsString());
        assertEquals("广东省深圳市南山区", rec.get("address").getAsString());
        ListView rows = list.findViewById(R.id.install_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // After the add screen closes the list reloads, and the empty view hides.
        assertEquals(View.GONE, list.findViewById(R.id.re_null).getVisibility());
    }

    @Test
    public void feedbackWithPicturesIsSentListedAndShown() throws Exception {
        // Grants storage and camera permissions to the app before the feedback screens ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FeedBackActivity list = row(profile(), R.id.re_feedback, FeedBackActivity.class);
        waitFor(() -> list.findViewById(R.id.m_re_null).getVisibility() == View.VISIBLE);
        click(list, R.id.feedback_add);
        AddFeedbackActivity add = next(list, AddFeedbackActivity.class);
        click(add, R.id.m_select_photo);
        Intent picker = waitForStarted(add);
        Intent picked = new Intent();
        // Two files returned as ClipData imitate a multi-select result; the grid shows one cell
        // per picked picture.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture("a.png")));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture("b.png"))));
        picked.setClipData(clip);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(2, ((android.widget.GridView) add.findViewById(R.id.m_grid_image)).getAdapter().getCount());
        type(add, R.id.m_content, "门锁很好用");
        click(add, R.id.fb_up_btn);
        waitFor(add::isFinishing);

        JsonObject fb = StandInServer.state().list("feedback").get(0);
        assertEquals("门锁很好用", fb.get("content").getAsString());
        // The two pictures are stored on the server and listed in the feedback's pic array.
        assertEquals(2, fb.getAsJsonArray("pic").size());
        assertEquals(2, StandInServer.state().list("pictures").size());

        ListView rows = list.findViewById(R.id.feedback_list);
        waitFor(() -> texts(rows).contains("门锁很好用"));
        // The first list row is opened through its inner container view.
        rows.getChildAt(0).findViewById(R.id.re_feedback_list).performClick();
        FeedbackDetailActivity detail = next(list, FeedbackDetailActivity.class);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("门锁很好用"));
        assertEquals(2, ((android.widget.GridView) detail.findViewById(R.id.m_feedback_image)).getAdapter().getCount());
    }

    @Test
    public void feedbackTakesNoMoreThanNinePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        FeedBackActivity list = row(profile(), R.id.re_feedback, FeedBackActivity.class);
        click(list, R.id.feedback_add);
        AddFeedbackActivity add = next(list, AddFeedbackActivity.class);
        // Two picks of five pictures each would make 10, but the grid stops at 9.
        for (int pick = 0; pick < 2; pick++) {
            click(add, R.id.m_select_photo);
            Intent picker = waitForStarted(add);
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(picture(pick + "-0.png")));
            for (int i = 1; i < 5; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(picture(pick + "-" + i + ".png"))));
            }
            Intent picked = new Intent();
            picked.setClipData(clip);
            shadowOf(add).receiveResult(picker, Activity.RESULT_OK, picked);
        }
        assertEquals(9, ((android.widget.GridView) add.findViewById(R.id.m_grid_image)).getAdapter().getCount());
    }

    @Test
    public void feedbackListLoadsTheNextPage() throws Exception {
        // Puts twelve feedback entries for user "1" on the server before the list opens.
        for (int i = 1; i <= 12; i++) {
            JsonObject fb = new JsonObject();
            fb.addProperty("user_id", "1");
            fb.addProperty("content", "反馈" + i);
            fb.add("pic", new com.google.gson.JsonArray());
            StandInServer.state().add("feedback", fb);
        }
        FeedBackActivity list = row(profile(), R.id.re_feedback, FeedBackActivity.class);
        ListView rows = list.findViewById(R.id.feedback_list);
        // The first page holds 10 rows, and load-more adds the other 2.
        waitFor(() -> rows.getCount() == 10);
        assertTrue(((com.scwang.smartrefresh.layout.SmartRefreshLayout) list.findViewById(R.id.m_feedback_list_refresh)).triggerLoadmore());
        waitFor(() -> rows.getCount() == 12);
    }

    @Test
    public void faqAndVersionHistoryListTheServersEntries() throws Exception {
        UserDetailActivity detail = profile();
        Problemctivity faq = row(detail, R.id.re_problem, Problemctivity.class);
        ListView problems = faq.findViewById(R.id.list_problem);
        // The FAQ list shows the server's two entries, the first being the gateway-connection
        // question.
        waitFor(() -> problems.getAdapter().getCount() == 2);
        assertTrue(texts(problems.getAdapter().getView(0, null, problems)).contains("网关无法连接怎么办？"));

        VersionActivity versions = row(detail, R.id.re_version, VersionActivity.class);
        waitFor(() -> "1.4.5".equals(((TextView) versions.findViewById(R.id.version_num)).getText().toString()));
        ListView list = versions.findViewById(R.id.version_list);
        // The adapter count includes header rows, so two server versions give 2 plus the header
        // count.
        assertEquals(2 + list.getHeaderViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void startOffersANewerVersionAndOpensItsUrl() throws Exception {
        JsonObject v = new JsonObject();
        v.addProperty("os", "1");
        v.addProperty("number", "1.5.0");
        v.addProperty("content", "新增人脸识别");
        v.addProperty("url", "http://127.0.0.1/app-1.5.0.apk");
        v.addProperty("upgrade_type", 1);
        // The newer entry is added before sign-in, so the check at start-up finds it.
        StandInServer.state().add("versions", v);
        signInDemo();
        MainActivity main = open(MainActivity.class);
        // The update popup appears on start and shows the new number and its notes.
        waitFor(() -> popup() != null && popup().isShowing());
        View popup = popup().getContentView();
        assertTrue(texts(popup).contains("1.5.0"));
        assertTrue(texts(popup).contains("新增人脸识别"));
        // btn_try opens the version's url with ACTION_VIEW.
        popup.findViewById(R.id.btn_try).performClick();
        Intent view = waitForStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app-1.5.0.apk", view.getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aboutPagesLoadTheirUrlsFromTheServer() throws Exception {
        UserDetailActivity detail = profile();
        // Page urls are the api.base.url system property plus about/page with a type parameter.
        String base = System.getProperty("api.base.url") + "about/page?type=";
        // Each row holds the profile row id, the screen it opens, that screen's WebView id and the
        // expected type; both protocol rows expect user_protocol.
        Object[][] pages = {
                {R.id.re_protocol, ProtrocolActivity.class, R.id.protrocol_web, "user_protocol"},
                {R.id.re_use_protocol, UseProtrocolActivity.class, R.id.protrocol_web, "user_protocol"},
                {R.id.re_privacy, PrivacyActivity.class, R.id.protrocol_web, "app_privacy"},
                {R.id.re_app_info, AppIncroductionActivity.class, R.id.app_info_web, "app_info"},
                {R.id.re_connect_address, ConnectAddressActivity.class, R.id.address_web, "address"}};
        Activity page = null;
        for (Object[] p : pages) {
            // Every page is opened from the same profile screen, and page keeps the last one for
            // the back check.
            page = row(detail, (Integer) p[0], (Class<? extends Activity>) p[1]);
            WebView web = page.findViewById((Integer) p[2]);
            waitFor(() -> (base + p[3]).equals(shadowOf(web).getLastLoadedUrl()));
        }
        assertEquals(2131296754, R.id.connect_address_back);
        // The last page, the contact-address screen, finishes from its own back control.
        click(page, R.id.connect_address_back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyAgreementOnFirstStart() throws Exception {
        LoginActivity first = open(LoginActivity.class);
        // The first start shows the privacy dialog, which loads the app_privacy page.
        PrivacyTreatyDialog dialog = (PrivacyTreatyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.protrocol_web);
        waitFor(() -> (System.getProperty("api.base.url") + "about/page?type=app_privacy").equals(shadowOf(web).getLastLoadedUrl()));
        dialog.findViewById(R.id.dialog_btn_no_agree).performClick();
        // Declining finishes the login screen.
        assertTrue(first.isFinishing());

        LoginActivity second = open(LoginActivity.class);
        PrivacyTreatyDialog again = (PrivacyTreatyDialog) ShadowDialog.getLatestDialog();
        again.findViewById(R.id.dialog_btn_agree).performClick();
        // Agreeing closes the dialog and keeps the screen open.
        assertFalse(again.isShowing());
        assertFalse(second.isFinishing());

        open(LoginActivity.class);
        // The third start shows no new dialog, since the latest dialog is still the one agreed to,
        // so the agreement is remembered.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void shareAppOffersTheServersShareText() throws Exception {
        MainActivity main = userTab();
        click(main, R.id.re_share_app);
        // Waits until the share popup shows the share text from the server.
        waitFor(() -> popup() != null && popup().isShowing() && texts(popup().getContentView()).contains("赛诺安防"));
        popup().getContentView().findViewById(R.id.tv_share).performClick();
        Intent chooser = waitForStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the share_url page address built from api.base.url.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(System.getProperty("api.base.url") + "about/page?type=share_url"));
    }
}
