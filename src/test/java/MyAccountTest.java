/*
 * Robolectric tests for the account screens: the user-info page with its nickname, sex, area,
 * password and avatar editors, logout, and the plate list in MyCarActivity. Each test logs in,
 * builds the screen, taps views, and then checks toasts, the saved user and what the server now
 * holds. Editors are started from the user-info page, and their result intents are handed back
 * with receiveResult, so both the editor and the page that shows the new value are checked.
 * MediaScanner and writePng supply the provider answer and the real PNG files that the avatar flow
 * reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.EditNickActivity;
import com.velvara.kingdo.yw.ui.activity.EditPwdActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.MyCarActivity;
import com.velvara.kingdo.yw.ui.activity.OtherChargeActivity;
import com.velvara.kingdo.yw.ui.activity.UserInfoActivity;
import com.velvara.kingdo.yw.ui.customview.dialog.CityDialog;
import com.velvara.kingdo.yw.ui.customview.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class MyAccountTest extends AppTestCase {

    /**
     * Reads a TextView's text by id; an id that is not a TextView throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs in with the shared test password and returns a newly created user-info page, so a
     * second call shows data from a fresh login.
     */
    private UserInfoActivity userInfo(String phone) {
        loginAs(phone, "abc123");
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    @Test
    public void userInfoShowsTheSavedUser() {
        UserInfoActivity a = userInfo("13800000001");
        assertEquals("13800000001", text(a, R.id.username_txt));
        assertEquals("张三", text(a, R.id.nickname_txt));
        assertEquals("男", text(a, R.id.sex_txt));
        assertEquals("浙江省 杭州市 西湖区", text(a, R.id.area_txt));
        // With no picture path, the avatar uses the no-login drawable. A second account is
        // expected to show the unfilled placeholder as its nickname.
        assertEquals(R.drawable.user_nologin, shadowOf(((ImageView) a.findViewById(R.id.headimg)).getDrawable()).getCreatedFromResId());
        assertEquals("未填写", text(userInfo("13800000003"), R.id.nickname_txt));
    }

    @Test
    public void nicknameIsCheckedSavedAndShown() {
        UserInfoActivity info = userInfo("13800000001");
        tap(info.findViewById(R.id.nickname_layout));
        Intent edit = shadowOf(info).getNextStartedActivity();
        // The editor is built from the intent the user-info page started, and it opens with the
        // current nickname already filled in.
        EditNickActivity a = Robolectric.buildActivity(EditNickActivity.class, edit).setup().get();
        EditText nick = a.findViewById(R.id.nick_edit);
        assertEquals("张三", nick.getText().toString());
        // Each pair is a rejected nickname and the toast it must raise: an empty name, eleven
        // characters, and a name containing a symbol.
        for (String[] bad : new String[][] {{"", "昵称不能为空"}, {"一二三四五六七八九十一", "昵称格式错误"}, {"王#五", "昵称格式错误"}}) {
            nick.setText(bad[0]);
            tap(a.findViewById(R.id.sure_btn));
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
        }
        nick.setText("王五");
        tap(a.findViewById(R.id.sure_btn));
        // A valid name finishes the editor and updates the saved user. Feeding the editor's result
        // intent back to the page makes it show the new name and the success toast.
        waitFor(a::isFinishing);
        assertEquals("王五", savedUser().getUserName());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("王五", text(info, R.id.nickname_txt));
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sexChangeIsSentOnlyWhenDifferent() {
        UserInfoActivity a = userInfo("13800000001");
        tap(a.findViewById(R.id.sex_layout));
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 matches the current value, so the pick opens no wait dialog and shows no toast;
        // item 0 differs, so it is sent to the server.
        shadowOf(sex).clickOnItem(1);
        // Passes only while the latest dialog is still the sex dialog itself, which means nothing
        // was opened after the pick.
        assertNull(ShadowDialog.getLatestDialog() == sex ? null : "a wait dialog");
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.sex_layout));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForToast("更新成功");
        assertEquals("女", text(a, R.id.sex_txt));
        // Item 0 is shown as its label and saved as the code 0.
        assertEquals("0", savedUser().getSex());
    }

    @Test
    public void areaWheelsFollowEachOtherAndSendCodes() {
        UserInfoActivity a = userInfo("13800000001");
        tap(a.findViewById(R.id.area_layout));
        // CityDialog keeps its dialog in a static field; the three wheels are found through the
        // root view of the province wheel.
        View picker = CityDialog.dialog.findViewById(R.id.province).getRootView();
        WheelView province = picker.findViewById(R.id.province);
        WheelView city = picker.findViewById(R.id.city);
        WheelView county = picker.findViewById(R.id.county);
        // Moving the province wheel refills the city wheel, and moving the city wheel refills the
        // county wheel. At province index 2 and city index 1, the county wheel holds a single
        // entry.
        province.setCurrentItem(2);
        assertEquals("南京市", city.getDisplayedValues()[0]);
        city.setCurrentItem(1);
        assertEquals(1, county.getDisplayedValues().length);
        assertEquals("姑苏区", county.getDisplayedValues()[0]);
        // Confirming sends the chosen area; the page joins the three names with spaces, and the
        // saved user keeps the province name.
        tap(picker.findViewById(R.id.btn_city_sure));
        waitForToast("更新成功");
        assertEquals("江苏省 苏州市 姑苏区", text(a, R.id.area_txt));
        assertEquals("江苏省", savedUser().getProvinceStr());
        // the server keeps the names: a new login shows them
        assertEquals("江苏省 苏州市 姑苏区", text(userInfo("13800000001"), R.id.area_txt));
    }

    @Test
    public void passwordChecksAndChange() {
        UserInfoActivity info = userInfo("13800000001");
        tap(info.findViewById(R.id.modifypwd_layout));
        Intent edit = shadowOf(info).getNextStartedActivity();
        EditPwdActivity a = Robolectric.buildActivity(EditPwdActivity.class, edit).setup().get();
        EditText old = a.findViewById(R.id.et_old_pwd);
        EditText pwd = a.findViewById(R.id.et_new_pwd);
        EditText confirm = a.findViewById(R.id.et_confirm_pwd);
        // The checks run in order: empty old password, then the new password format, then the two
        // new entries not matching. Each check stops with its own toast.
        tap(a.findViewById(R.id.confirm_btn));
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        old.setText("abc123");
        pwd.setText("abc");
        confirm.setText("abc");
        tap(a.findViewById(R.id.confirm_btn));
        assertEquals("密码支持长度为6-16位数字、英文或下划线，区分大小写", ShadowToast.getTextOfLatestToast());
        pwd.setText("newpass1");
        confirm.setText("newpass2");
        tap(a.findViewById(R.id.confirm_btn));
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.visible_check_box2)).setChecked(true);
        // Checking the second box shows the new password as plain text, and unchecking it restores
        // the password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        ((CheckBox) a.findViewById(R.id.visible_check_box2)).setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

        // A wrong old password passes every local check and is rejected by the server, so its
        // toast arrives later and has to be waited for.
        old.setText("wrong11");
        confirm.setText("newpass1");
        tap(a.findViewById(R.id.confirm_btn));
        waitForToast("原密码错误");
        old.setText("abc123");
        tap(a.findViewById(R.id.confirm_btn));
        // With the right old password the editor finishes and the saved user keeps the new
        // password. The result intent fed back to user-info gives the success toast.
        waitFor(a::isFinishing);
        assertEquals("newpass1", savedUser().getUserPass());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureFromAlbumIsCroppedUploadedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity a = userInfo("13800000001");
        tap(a.findViewById(R.id.headimg_layout));
        tap(a.findViewById(R.id.photo_album));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 400-pixel PNG in the cache directory is returned as the album pick, because the
        // crop step that follows works on that file.
        File chosen = new File(KdApplication.context().getCacheDir(), "chosen.png");
        writePng(chosen, 400);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));

        // The crop request names an output .png file; the test writes a 200-pixel image there
        // itself before returning the crop result.
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith(".png"));
        writePng(new File(output.getPath()), 200);
        // The data extra is only a string. The page is expected to upload the file at the output
        // path, save the returned picture URL and show it as a bitmap.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
        waitFor(() -> savedUser().getRealPicPath() != null);
        waitFor(() -> ((ImageView) a.findViewById(R.id.headimg)).getDrawable() instanceof BitmapDrawable);
        // Downloading the saved picture URL and matching its byte count with the cropped file
        // shows the upload carried that file whole.
        try (InputStream in = new URL(savedUser().getRealPicPath()).openStream()) {
            assertEquals(new File(output.getPath()).length(), in.readAllBytes().length);
        }

        // the device's media scanner, which the platform asks about a camera's output file
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The camera result carries no intent, yet the crop request that follows must point at a
        // new jpg named with 14 digits in a Kingdo/image folder.
        tap(a.findViewById(R.id.headimg_layout));
        tap(a.findViewById(R.id.photo_camera));
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropPhoto = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropPhoto.getAction());
        assertTrue(cropPhoto.getData().getPath().matches(".*/Kingdo/image/\\d{14}\\.jpg"));
    }

    /**
     * Registered under the MediaStore authority. call returns an empty Bundle and every other
     * operation returns null or 0, so any query made through it finds nothing.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a size-by-size solid PNG, creating the parent folders first because the crop output
     * folder may not exist yet.
     */
    private static void writePng(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        UserInfoActivity a = userInfo("13800000001");
        // Logout asks for confirmation; the positive button finishes the page, shows a toast,
        // clears the saved user and broadcasts the logout action.
        tap(a.findViewById(R.id.exit));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(a::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(savedUser());
        assertTrue(shadowOf(KdApplication.instance()).getBroadcastIntents().stream()
                .anyMatch(i -> KdActions.ACTION_LOGOUT.equals(i.getAction())));
        // After logout, a plate query for the old user id gets code 1000 back from the server.
        assertEquals(1000, NetClient.getUserCarNum(KdApplication.instance(), 1L).getCode());
    }

    @Test
    public void myPlatesAddDeleteAndEmpty() throws Exception {
        loginAs("13800000001", "abc123");
        MyCarActivity a = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.mycar_lv);
        // This account starts with one plate; the add button opens OtherChargeActivity with from
        // set to MyCar.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        tap(a.findViewById(R.id.add_btn));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherChargeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("MyCar", add.getStringExtra("from"));
        // The plate is added on the server directly, and the RESULT_OK handed back makes the list
        // reload to two entries.
        NetClient.addUserCarNum(KdApplication.instance(), 1L, "浙D22222");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 2);

        // A long press on row 0 opens an options dialog whose first item deletes that plate, so
        // both the list and the server go down to one plate.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // The options list is the first child of the dialog's content container.
        ListView options = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_container)).getChildAt(0);
        assertEquals("删除", options.getAdapter().getItem(0));
        options.performItemClick(null, 0, 0);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, NetClient.getUserCarNum(KdApplication.instance(), 1L).getData().size());

        loginAs("13800000003", "abc123");
        MyCarActivity empty = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        View hint = empty.findViewById(R.id.hintView);
        // An account with no plates shows the hint view with its content page.
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.findViewById(R.id.content) != null);

        // While the failing server answers, a load raises the busy toast and the hint shows its
        // load-failure page. Afterwards the URL header is set back to the normal server for the
        // rest of the test.
        HttpServer busy = failingServer();
        MyCarActivity failed = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        waitForToast("系统繁忙");
        assertTrue(showsLoadFailure(failed.findViewById(R.id.hintView)));
        busy.stop(0);
        KdApplication.setUrlHeader("http://" + server.address() + "/kingdo");

        // A login from another device ends this session: the screen shows a toast, starts
        // MainActivity and clears the saved user.
        NetClient.loginVerify(KdApplication.instance(), "13800000003", "abc123", "another-phone");
        MyCarActivity gone = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        waitForToast("您的账号已在其他设备登录");
        assertEquals(MainActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
        assertNull(savedUser());
        // the screen is still there: a pull asks again with nobody logged in
        ShadowToast.reset();
        // Because the toasts were reset just before, the awaited toast can only come from this
        // refresh.
        gone.onRefresh();
        waitForToast("请先登录");
    }
}
