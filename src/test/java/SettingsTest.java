/*
 * Covers the settings screen, the update download, the notification switches, feedback, the about
 * screen, and the system and push message lists. settings() builds a fresh SettingActivity
 * whenever a value read at creation must be current. started() pops the class of the next started
 * activity, so each tap is checked against its own launch. push() delivers a broadcast the way the
 * push SDK does and runs the main looper, so receivers have updated the lists and caches before
 * the caller asserts. System messages are cached per user id through SysMessages, which lets tests
 * seed and read that cache directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.PushMessage;
import com.velvara.kingdo.yw.bean.SysMessage;
import com.velvara.kingdo.yw.bean.SysMessages;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.ui.activity.AboutActivity;
import com.velvara.kingdo.yw.ui.activity.FeedBackActivity;
import com.velvara.kingdo.yw.ui.activity.IPActivity;
import com.velvara.kingdo.yw.ui.activity.LisenceActivity;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;
import com.velvara.kingdo.yw.ui.activity.NotifyActivity;
import com.velvara.kingdo.yw.ui.activity.PushMsgDetailActivity;
import com.velvara.kingdo.yw.ui.activity.SettingActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

public class SettingsTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void settingsShowVersionCacheAndOpenScreens() throws Exception {
        SettingActivity a = settings();
        // 2048 bytes are written into filesDir, and the screen is rebuilt so the cache size is
        // measured after the write: 2048 / 1024 shows as "2.00KB".
        try (FileOutputStream out = new FileOutputStream(new File(a.getFilesDir(), "kept.bin"))) {
            out.write(new byte[2048]);
        }
        a = settings();
        assertEquals("当前版本：1.0", text(a, R.id.version_no));
        assertEquals("2.00KB", text(a, R.id.tv_cache_size));
        // Clearing toasts success, resets the label to "0KB" and leaves filesDir empty.
        tap(a.findViewById(R.id.clearcache_layout));
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", text(a, R.id.tv_cache_size));
        assertEquals(0, a.getFilesDir().list().length);

        // IP and about open without a login, while notifications and feedback are sent to
        // LoginActivity.
        tap(a.findViewById(R.id.ip_layout));
        assertEquals(IPActivity.class.getName(), started(a));
        tap(a.findViewById(R.id.notify_layout));
        assertEquals(LoginActivity.class.getName(), started(a));
        tap(a.findViewById(R.id.feedback_layout));
        assertEquals(LoginActivity.class.getName(), started(a));
        tap(a.findViewById(R.id.about_layout));
        assertEquals(AboutActivity.class.getName(), started(a));
        // The same activity is reused after logging in, so the login state is read at tap time,
        // and the two rows now open their own screens.
        loginAs("13800000001", "abc123");
        tap(a.findViewById(R.id.notify_layout));
        assertEquals(NotifyActivity.class.getName(), started(a));
        tap(a.findViewById(R.id.feedback_layout));
        assertEquals(FeedBackActivity.class.getName(), started(a));
    }

    @Test
    public void versionRowOffersUpdateDownloadsAndInstalls() throws Exception {
        SettingActivity a = settings();
        // The update check runs off the main thread, so the test waits for the offer dialog, whose
        // message names the newer version.
        tap(a.findViewById(R.id.version_layout));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.app_update_title), shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        tap(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming starts the download, and a second dialog replaces the first once it is done.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.app_update_tip_isInstall), shadowOf(install).getMessage().toString());
        // Confirming the install starts ACTION_VIEW with the APK MIME type on a local file. That
        // file opens as a zip holding version.txt, so the whole download reached disk.
        tap(install.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        try (ZipFile apk = new ZipFile(view.getData().getPath())) {
            assertTrue(apk.getEntry("version.txt") != null);
        }

        // Asking again offers the update once more, and the negative button just dismisses the
        // dialog.
        tap(a.findViewById(R.id.version_layout));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != install);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        tap(again.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(again.isShowing());
    }

    @Test
    public void versionRowSaysNewestOrFailure() {
        // The server is made to release "1.0", the version the about screen shows as installed, so
        // the check toasts app_update_tip1. With the server stopped, it toasts
        // network_not_connected instead.
        server.releaseVersion(1, "1.0");
        SettingActivity a = settings();
        tap(a.findViewById(R.id.version_layout));
        waitForToast(a.getString(R.string.app_update_tip1));
        server.stop();
        tap(a.findViewById(R.id.version_layout));
        waitForToast(a.getString(R.string.network_not_connected));
    }

    @Test
    public void notificationSwitchesSaveOrRollBack() throws Exception {
        loginAs("13800000001", "abc123");
        PreferencesHelper prefs = PreferencesHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // issys is set before the activity is built, so all three boxes start checked.
        prefs.setNF("issys", true);
        NotifyActivity a = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        CheckBox sound = a.findViewById(R.id.settings_message_sound_iv);
        CheckBox push = a.findViewById(R.id.settings_message_push_iv);
        CheckBox sys = a.findViewById(R.id.settings_message_sys_iv);
        assertTrue(sound.isChecked() && push.isChecked() && sys.isChecked());
        // Sound is only a local preference and is saved at once.
        tap(sound);
        assertFalse(prefs.isNF("issound"));
        tap(push);
        // Push is saved only after a request completes, so the preference is polled.
        waitFor(() -> !prefs.isNF("ispush"));

        String address = server.address();
        server.stop();
        // When the request behind the system switch fails, the switch rolls back: the box and the
        // stored value both stay true.
        tap(sys);
        waitForToast(a.getString(R.string.network_not_connected));
        assertTrue(sys.isChecked());
        assertTrue(prefs.isNF("issys"));

        server = restart(address);
        // Against the restarted server the same tap ends in the "please log in" toast and a jump
        // to MainActivity.
        tap(sys);
        waitForToast("请先登录");
        assertEquals(MainActivity.class.getName(), started(a));
    }

    @Test
    public void feedbackIsCheckedAndStored() {
        loginAs("13800000001", "abc123");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText edit = a.findViewById(R.id.feedback_edit);
        tap(a.findViewById(R.id.commit_txt));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Converting 301 '\0' chars to '好' gives a 301-character text, one over the 300 limit.
        edit.setText(new String(new char[301]).replace('\0', '好'));
        tap(a.findViewById(R.id.commit_txt));
        assertEquals("反馈内容不能为超过300字", ShadowToast.getTextOfLatestToast());
        edit.setText("停车场入口指示不清楚");
        // Valid content finishes the screen with the success toast. The server stores a JSON body
        // carrying the account's name, mobile number and the text.
        tap(a.findViewById(R.id.commit_txt));
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.about_feedback_option_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.suggestions().contains("\"userName\":\"张三\",\"mobileNo\":\"13800000001\",\"content\":\"停车场入口指示不清楚\""));
    }

    @Test
    public void aboutShowsAppAgreementAndPhone() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(a.getString(R.string.app_name), text(a, R.id.appname));
        assertEquals("版本 1.0", text(a, R.id.appversion));
        // The agreement row opens LisenceActivity, and the phone row starts an intent with a tel:
        // URI.
        tap(a.findViewById(R.id.user_protocol));
        assertEquals(LisenceActivity.class.getName(), started(a));
        tap(a.findViewById(R.id.tel));
        assertEquals("tel:400-826-0571", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void systemMessagesListedNewestFirstAndDeleted() {
        loginAs("13800000001", "abc123");
        SysMessages cache = new SysMessages();
        // Three messages with ids 1 to 3 are cached under user id 1L before the screen is built,
        // so it lists them without a request.
        for (int i = 1; i <= 3; i++) {
            SysMessage m = new SysMessage();
            m.setId(i);
            m.setContent("系统消息" + i);
            m.setMsgDate("2026-12-0" + i);
            cache.getSmlist().add(m);
        }
        SysMessages.setCacheSysMessage(org.robolectric.RuntimeEnvironment.getApplication(), 1L, cache);
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.sysmsglist_lv);
        assertEquals(3, lv.getAdapter().getCount());
        // Row 0 shows message 3 because the list puts the newest first.
        assertEquals("系统消息3", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.msg_content)).getText().toString());

        tap(a.findViewById(R.id.delmsg_btn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sysmsg_oper).getVisibility());
        // Select all checks every row, so the delete label counts 3 and the toggle turns into
        // "select none". Tapping the toggle again counts 0.
        tap(a.findViewById(R.id.check_message));
        assertEquals("删除(3)", text(a, R.id.del_message));
        assertEquals("全不选", text(a, R.id.check_message));
        tap(a.findViewById(R.id.check_message));
        assertEquals("删除(0)", text(a, R.id.del_message));
        View first = lv.getAdapter().getView(0, null, lv);
        // Clicking a row in edit mode toggles only that row, and the count becomes 1.
        lv.performItemClick(first, 0, 0);
        assertEquals("删除(1)", text(a, R.id.del_message));
        tap(a.findViewById(R.id.del_message));
        // Deleting the checked row 0 removes message 3, leaving 2 rows.
        assertEquals(2, lv.getAdapter().getCount());
        // the cache keeps the order they came in: 1, 2
        assertEquals(2, (int) SysMessages.getCacheSysMessage(a, 1L).getSmlist().get(1).getId());
        // The edit bar closes after a delete.
        assertEquals(View.GONE, a.findViewById(R.id.sysmsg_oper).getVisibility());
    }

    /** A custom message of the push service, delivered to the app as its SDK does on a device. */
    private static void push(int type, int id, String title, String message, String date) {
        // The category and the EXTRA_EXTRA JSON of type, id and msgDate are what the receiver
        // reads. Idling the main looper runs the queued broadcast before returning.
        KdApplication.context().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(KdApplication.context().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":" + type + ",\"id\":" + id + ",\"msgDate\":\"" + date + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedMessagesReachBothTabsAndTheDetail() {
        loginAs("13800000001", "abc123");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Type 4 pushes go to the push tab and type 3 to the system tab, so after three pushes the
        // system list holds the single type 3 message.
        push(4, 1, "银泰停车优惠", "消费满1000元免费停车2小时", "2026-12-14");
        push(3, 7, null, "您的车辆浙A12345已入场", "2026-12-15");
        push(4, 2, "春节停车优惠", "春节期间首小时免费", "2026-12-15");
        ListView sys = a.findViewById(R.id.sysmsglist_lv);
        assertEquals(1, sys.getAdapter().getCount());
        assertEquals("您的车辆浙A12345已入场", ((TextView) sys.getAdapter().getView(0, null, sys).findViewById(R.id.msg_content)).getText().toString());

        // Edit mode is opened and closed before switching tabs, so the switch happens from the
        // normal state.
        tap(a.findViewById(R.id.delmsg_btn));
        tap(a.findViewById(R.id.cancelmsg_txt));
        tap(a.findViewById(R.id.pushmsg_btn));
        ListView lv = a.findViewById(R.id.pushmsglist_lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Item 1 is the earlier type 4 push, so the push list also shows the newest first.
        assertEquals("银泰停车优惠", ((PushMessage) lv.getAdapter().getItem(1)).getTitle());
        // checked, then edit mode left: nothing is checked when it comes back
        tap(a.findViewById(R.id.delmsg_btn));
        ((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.pushmsg_item_check)).setChecked(true);
        tap(a.findViewById(R.id.cancelmsg_txt));
        tap(a.findViewById(R.id.delmsg_btn));
        // Leaving edit mode cleared the check, so delete removes nothing and 2 rows stay.
        tap(a.findViewById(R.id.del_pushmessage));
        assertEquals(2, lv.getAdapter().getCount());
        tap(a.findViewById(R.id.cancelmsg_txt));
        // Row 0 is the latest push. Its detail shows the title in the header and loads a page
        // holding the pushed date and text.
        lv.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PushMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        PushMsgDetailActivity d = Robolectric.buildActivity(PushMsgDetailActivity.class, detail).setup().get();
        assertEquals("春节停车优惠", text(d, R.id.left_title));
        String page = shadowOf((WebView) d.findViewById(R.id.pushmsg_detail_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("2026-12-15") && page.contains("春节期间首小时免费"));

        // After logout, a pushed system message is not added to user 1L's cache, which keeps its
        // one message.
        KdApplication.instance().Logout();
        push(3, 8, null, "无人登录时的系统消息", "2026-12-15");
        assertEquals(1, SysMessages.getCacheSysMessage(a, 1L).getSmlist().size());
    }
}
