/*
 * Base class for the app's Robolectric tests: before each test it clears two pieces of static app
 * state, starts a ParkServer on loopback and points both the saved server IP and the URL header at
 * it, and after each test it stops that server. The helpers then drive screens the way a user and
 * the network would. waitFor and settle alternate idling the main looper with real sleeps, because
 * replies arrive on real background threads and are then posted back to the looper. A subclass may
 * replace server (restart) or the URL header (failingServer), but it must leave server pointing at
 * a running instance so that stopServer can stop it, and it must put the header back.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import cn.jpush.android.api.JPushInterface;

import com.velvara.kingdo.yw.bean.Order;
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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts ParkServer on loopback and points the app at it the way IPActivity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Replaced by subclasses when they stop and restart the backend in the middle of a test, so
     * stopServer always stops the latest one.
     */
    protected ParkServer server;

    @Before
    public void startServer() throws Exception {
        // The clock starts afresh in each test, while the app's double-tap guard keeps the time
        // of the last tap of the test before: forget it.
        Field lastClick = Utils.class.getDeclaredField("lastClickTime");
        // The field is static, which is why setLong below passes null as the target object.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // PreferencesHelper keeps the preferences of the first application it met: drop them, so
        // that it reads this test's.
        Field config = PreferencesHelper.class.getDeclaredField("mConfig");
        config.setAccessible(true);
        // This must run before setIP below; otherwise the IP would be written into the preferences
        // object the singleton kept from an earlier test.
        config.set(PreferencesHelper.getInstance(KdApplication.context()), null);
        // Port 0 is passed here; the port actually used is read back through address(), which has
        // the form host:port (restart parses the part after the colon).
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
        // At most 500 rounds of 10 ms of looper time plus 10 ms of real sleep, so a condition that
        // never holds fails after about five real seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The latest toast is put into the failure message because the app reports most network
        // errors as toasts.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the replies of calls already started come in (about a second). */
    protected static void settle() {
        // Fifty rounds of 20 ms each: about one second of looper time and one second of real time,
        // whether or not anything arrives.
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
        // Advancing the clock by a full second first keeps two taps made close together in a test
        // from being swallowed by the app's double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        // Runs whatever the click posted to the main thread, so callers can check started
        // activities or toasts at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A backend that fails every call with an error of its own (code 1), as a busy one does. */
    protected static HttpServer failingServer() throws IOException {
        // Port 0 lets the system choose a free port; a backlog of 0 leaves the system default in
        // place.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // The reply is HTTP 200, so the call succeeds at the transport level and the failure
            // shows up only through the code and errMsg fields the app reads.
            byte[] body = "{\"code\":1,\"errMsg\":\"系统繁忙\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        // Only the URL header is redirected, not the saved IP, so a caller restores the old header
        // and stops the returned server when it is done.
        KdApplication.setUrlHeader("http://127.0.0.1:" + busy.getAddress().getPort() + "/kingdo");
        return busy;
    }

    /** A server on the same address as a stopped one, with its sample data. */
    protected static ParkServer restart(String address) throws Exception {
        return new ParkServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
    }

    /** Logs in as the app does (LoginActivity's calls), so that the session is this device's. */
    protected static void loginAs(String phone, String pwd) {
        try {
            KdApplication app = KdApplication.instance();
            // Runs synchronously on the test thread, with no looper involved; a failed call fails
            // the test through the catch below.
            ResultBean<User> res = NetClient.loginVerify(app, phone, pwd, JPushInterface.getRegistrationID(app));
            app.saveLoginInfo(res.getData());
        } catch (KdException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls to the end, which asks for the next page. */
    protected static void scrollToEnd(ListView lv) {
        // The row two before the last; setSelection only records it, and the layout below at a
        // fixed size of 720 by 600 is what actually shows those rows.
        lv.setSelection(lv.getAdapter().getCount() - 2);
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 600);
    }

    /** Whether the hint view shows its network error page (its other pages have texts too). */
    protected static boolean showsNetworkError(View hint) {
        TextView text = hint.findViewById(R.id.content);
        // The null check covers a hint view whose page has not been inflated yet, so waitFor can
        // poll this before any error page appears.
        return hint.getVisibility() == View.VISIBLE && text != null && text.getText().toString()
                .equals(hint.getContext().getString(R.string.error_view_network_error_click_to_refresh));
    }

    /** Whether the hint view shows its load failure page, which offers a retry. */
    protected static boolean showsLoadFailure(View hint) {
        TextView text = hint.findViewById(R.id.load_msg);
        return hint.getVisibility() == View.VISIBLE && text != null && text.getText().toString()
                .equals(hint.getContext().getString(R.string.error_view_load_error_click_to_refresh));
    }

    /** The order's status as the server has it, -1 when it has none. */
    protected static int orderStatus(String serial) {
        try {
            ResultBean<Order> order = NetClient.getOrderByCode(KdApplication.instance(), serial);
            // Only the status is returned, so callers can compare it directly against the numbers
            // the server uses.
            return order.isSuccess() ? order.getData().getStatus() : -1;
        } catch (KdException e) {
            throw new AssertionError(e);
        }
    }

    protected static User savedUser() {
        // Read from the current preferences; LotsTest expects null here after the app logs the
        // user out.
        return PreferencesHelper.getInstance(KdApplication.context()).getUserInfo();
    }
}
