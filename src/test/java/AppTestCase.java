import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.velvara.kingdo.yw.application.KdApplication;
import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.bean.ResultBean;
import com.velvara.kingdo.yw.bean.User;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.common.Utils;
import com.velvara.kingdo.yw.exception.KdException;
import com.velvara.kingdo.yw.net.NetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts ParkServer on loopback and points the app at it the way IPActivity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ParkServer server;

    @Before
    public void startServer() throws Exception {
        // The clock starts afresh in each test, while the app's double-tap guard keeps the time
        // of the last tap of the test before: forget it.
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // PreferencesHelper keeps the preferences of the first application it met: drop them, so
        // that it reads this test's.
        Field config = PreferencesHelper.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        config.set(PreferencesHelper.getInstance(KdApplication.context()), null);
        server = new ParkServer(0);
        PreferencesHelper.getInstance(KdApplication.context()).setIP(server.address());
        KdApplication.setUrlHeader("http://" + server.address() + "/kingdo");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (replies come back on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the replies of calls already started come in (about a second). */
    protected static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tap, after the app's double-click guard has let go. */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on the same address as a stopped one, with its sample data. */
    protected static ParkServer restart(String address) throws Exception {
        return new ParkServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
    }

    /** Logs in as the app does (LoginActivity's calls), so that the session is this device's. */
    protected static void loginAs(String phone, String pwd) {
        try {
            KdApplication app = KdApplication.instance();
            ResultBean<User> res = NetClient.loginVerify(app, phone, pwd, JPushInterface.getRegistrationID(app));
            app.saveLoginInfo(res.getData());
        } catch (KdException e) {
            throw new AssertionError(e);
        }
    }

    protected static User savedUser() {
        return PreferencesHelper.getInstance(KdApplication.context()).getUserInfo();
    }
}
