/*
 * Robolectric tests for the account screens, run against the server provided by AppTestCase:
 * login, registration with an SMS code, the licence page, password recovery, password change and
 * the server address setting. Each test drives real views with tap and setText, waits with waitFor
 * or waitForToast for the background request to finish, then checks toasts, started intents, the
 * saved user and the URL header. The tests rely on the server knowing account 13800000001 with
 * password abc123 and id 1, and on server.sentCode returning the code the server issued for a
 * phone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.ui.activity.FindPwdActivity;
import com.velvara.kingdo.yw.ui.activity.IPActivity;
import com.velvara.kingdo.yw.ui.activity.LisenceActivity;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.RegisterActivity;
import com.velvara.kingdo.yw.ui.activity.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

    /**
     * Fills phone and password on a freshly set-up LoginActivity, taps login and returns without
     * waiting, so each caller decides what to wait for.
     */
    private LoginActivity login(String phone, String pwd) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) a.findViewById(R.id.pwd_edit)).setText(pwd);
        tap(a.findViewById(R.id.login_btn));
        return a;
    }

    @Test
    public void loginSavesUserAndOpensMain() {
        LoginActivity a = login("13800000001", "abc123");
        // The activity finishes only after the request succeeds, and the user with id 1 must then
        // be stored.
        waitFor(a::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(1), savedUser().getId());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginStopsOnBadInputBeforeAnyCall() {
        login("", "abc123");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login("12345", "abc123");
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        login("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginShowsServerMessageOrNetworkError() {
        LoginActivity a = login("13800000001", "wrong1");
        waitForToast("手机号或密码错误");
        // A rejected password keeps the screen open and saves no user.
        assertFalse(a.isFinishing());
        assertNull(savedUser());

        // Stopping the server makes the next login fail at the network level, which must produce
        // the connection-failure toast.
        server.stop();
        login("13800000001", "abc123");
        waitForToast("网络连接失败，请检查网络设置");
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edit)).setText("13900000002");
        TextView getCode = a.findViewById(R.id.get_code_btn);
        tap(getCode);
        // The code button switches to a countdown label starting with 还剩 right after the tap,
        // before the server answers.
        assertTrue(getCode.getText().toString().startsWith("还剩"));
        waitForToast(a.getString(R.string.msg_getcode_success));
        String code = server.sentCode("13900000002");

        ImageView check = a.findViewById(R.id.check);
        // The agreement box starts ticked. The first tap unticks it, disabling register and
        // showing check_2; the second tap enables register again.
        tap(check);
        assertFalse(a.findViewById(R.id.register_btn).isEnabled());
        assertEquals(R.drawable.check_2, shadowOf(check.getDrawable()).getCreatedFromResId());
        tap(check);
        assertTrue(a.findViewById(R.id.register_btn).isEnabled());

        // Tapping the protocol text must open LisenceActivity.
        tap(a.findViewById(R.id.protocol_text));
        Intent licence = shadowOf(a).getNextStartedActivity();
        assertEquals(LisenceActivity.class.getName(), licence.getComponent().getClassName());

        ((EditText) a.findViewById(R.id.code_edit)).setText(code);
        ((EditText) a.findViewById(R.id.pwd_edit)).setText("pass1234");
        tap(a.findViewById(R.id.register_btn));
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.msg_reg_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", savedUser().getPhoneNo());
    }

    @Test
    public void registerRefusesWrongCodeAndKnownPhone() {
        // A phone that is already registered is refused when asking for a code, and the button
        // goes back to 获取验证码. Registering with a code the server never sent then fails with the
        // register-failure prefix plus the server message, and no user is saved.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edit)).setText("13800000001");
        tap(a.findViewById(R.id.get_code_btn));
        waitForToast("该手机号已注册");
        assertEquals("获取验证码", ((TextView) a.findViewById(R.id.get_code_btn)).getText().toString());

        ((EditText) a.findViewById(R.id.phone_edit)).setText("13900000003");
        ((EditText) a.findViewById(R.id.code_edit)).setText("000000x");
        ((EditText) a.findViewById(R.id.pwd_edit)).setText("pass1234");
        tap(a.findViewById(R.id.register_btn));
        waitForToast(a.getString(R.string.msg_reg_fail) + "验证码错误");
        assertNull(savedUser());
    }

    @Test
    public void licencePageLoadsBundledAsset() {
        LisenceActivity a = Robolectric.buildActivity(LisenceActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        // The licence is loaded from the bundled asset, with no network involved.
        assertEquals("file:///android_asset/licenses.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void findPasswordThenLoginWithNewOne() {
        // FindPwdActivity checks the SMS code and starts UpdatePwdActivity; that same intent then
        // launches UpdatePwdActivity here, so it must carry everything the second screen needs.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.phone_edit)).setText("13800000001");
        tap(find.findViewById(R.id.get_code));
        waitForToast(find.getString(R.string.msg_getcode_success));
        ((EditText) find.findViewById(R.id.code_edit)).setText(server.sentCode("13800000001"));
        tap(find.findViewById(R.id.sure_btn));
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(UpdatePwdActivity.class.getName(), next.getComponent().getClassName());

        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class, next).setup().get();
        ((EditText) update.findViewById(R.id.pwd_edit)).setText("newpass1");
        tap(update.findViewById(R.id.confirm_btn));
        waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // Activities built separately do not pass results to each other, so the result of
        // UpdatePwdActivity is delivered to FindPwdActivity by hand and must produce the success
        // toast.
        shadowOf(find).receiveResult(next, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // After the change, the old password must fail and the new one succeed.
        login("13800000001", "abc123");
        waitForToast("手机号或密码错误");
        LoginActivity ok = login("13800000001", "newpass1");
        waitFor(ok::isFinishing);
    }

    @Test
    public void updatePasswordChecksPatternAndWrongCode() {
        // Launches with the mobile and msgcode extras set directly; the code is one the server
        // never issued.
        Intent in = new Intent().putExtra("mobile", "13800000001").putExtra("msgcode", "999999x");
        UpdatePwdActivity a = Robolectric.buildActivity(UpdatePwdActivity.class, in).setup().get();
        EditText pwd = a.findViewById(R.id.pwd_edit);
        // Length is checked before the character rule. "abc" (3 chars) fails the length check,
        // "abc#1234" fails on '#', and "abc_1234" passes both locally and is then refused by the
        // server because of the code.
        pwd.setText("abc");
        tap(a.findViewById(R.id.confirm_btn));
        assertEquals("密码支持长度为6-16位，区分大小写", ShadowToast.getTextOfLatestToast());
        pwd.setText("abc#1234");
        tap(a.findViewById(R.id.confirm_btn));
        assertEquals("密码支持长度为6-16位数字、英文或下划线，区分大小写", ShadowToast.getTextOfLatestToast());
        pwd.setText("abc_1234");
        tap(a.findViewById(R.id.confirm_btn));
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverAddressIsSavedAndUsed() {
        IPActivity a = Robolectric.buildActivity(IPActivity.class).setup().get();
        EditText ip = a.findViewById(R.id.ip_edit);
        assertEquals(server.address(), ip.getText().toString());
        ip.setText("");
        tap(a.findViewById(R.id.ip_save));
        assertEquals("ip不能为空", ShadowToast.getTextOfLatestToast());

        // Points the header at an unreachable address first, so the login below can succeed only
        // if saving rebuilt the header from the entered address.
        KdApplication.setUrlHeader("http://127.0.0.1:1/kingdo");
        ip.setText(server.address());
        tap(a.findViewById(R.id.ip_save));
        assertTrue(a.isFinishing());
        assertEquals("http://" + server.address() + "/kingdo", KdApplication.getUrlHeader());
        assertEquals(server.address(), PreferencesHelper.getInstance(a).getIP());
        LoginActivity l = login("13800000001", "abc123");
        waitFor(l::isFinishing);
    }
}
