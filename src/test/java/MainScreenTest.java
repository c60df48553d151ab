/*
 * Robolectric tests that drive the main screen's park, charge and my-account fragments against the
 * test server held in the inherited server field. They check which fragment is shown, which
 * activity each tap starts and what extras it carries. Most tests build a fresh MainActivity with
 * main(), sometimes after loginAs, and then wait on view state, since lists and badges fill in
 * from server replies. Several tests stop the server and bring it back at the same address to
 * exercise the failure and retry paths. The helpers shorten the fragment lookups, reading the next
 * launched activity and counting list rows without footers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.ParkInfo;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.ChargeDetailActivity;
import com.velvara.kingdo.yw.ui.activity.ChargeSucActivity;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.MessageActivity;
import com.velvara.kingdo.yw.ui.activity.MyAppointmentActivity;
import com.velvara.kingdo.yw.ui.activity.MyCarActivity;
import com.velvara.kingdo.yw.ui.activity.OrderActivity;
import com.velvara.kingdo.yw.ui.activity.OtherChargeActivity;
import com.velvara.kingdo.yw.ui.activity.ParkDetailActivity;
import com.velvara.kingdo.yw.ui.activity.ParkLogActivity;
import com.velvara.kingdo.yw.ui.activity.SearchActivity;
import com.velvara.kingdo.yw.ui.activity.SettingActivity;
import com.velvara.kingdo.yw.ui.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestCase {

    /**
     * Builds MainActivity and runs it through setup, so it is created, started and resumed. Each
     * call gives a new instance that reflects whatever login state is current at that moment.
     */
    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Finds the fragment attached at the given container id and returns its root view; a container
     * with no fragment makes this throw NullPointerException.
     */
    private static View fragment(MainActivity a, int id) {
        return a.getSupportFragmentManager().findFragmentById(id).getView();
    }

    /**
     * Takes the next started-activity intent off the shadow's queue, so consecutive calls check
     * consecutive launches in order; if nothing was started it throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Counts data rows only, because the adapter count includes footers such as the load-state
     * view: 10 lots plus one footer gives 11 - 1 = 10. Headers are not subtracted, so this assumes
     * the list has none.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /**
     * The hint view puts its current page as the first child of its container; the tests below tap
     * that child to retry or to log in.
     */
    private static View hintPage(View hint) {
        return ((ViewGroup) hint.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void tabsSwitchCountUnpaidAndBackTwiceExits() {
        // Logged in so the charge tab has an order to count; the badge is filled from a server
        // reply, so the test waits for it rather than reading it at once.
        loginAs("13800000001", "abc123");
        MainActivity a = main();
        ViewGroup chargeTab = a.findViewById(R.id.tabbutton_charge);
        assertEquals("缴费", ((TextView) chargeTab.findViewById(R.id.tab_btn_title)).getText().toString());
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.fragment_park).isHidden());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_charge).isHidden());
        // getCreatedFromResId tells which drawable the tab icon was built from; this is how the
        // selected tab is checked.
        assertEquals(R.drawable.menu_tingche_pressed, shadowOf(((ImageView) a.findViewById(R.id.tabbutton_park)
                .findViewById(R.id.tab_btn_default)).getDrawable()).getCreatedFromResId());
        TextView unread = chargeTab.findViewById(R.id.tab_unread_notify);
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());

        // Tapping the tab's container swaps the fragments: park is hidden, charge is shown, and
        // the charge icon takes its pressed drawable.
        tap(chargeTab.findViewById(R.id.tab_btn_container));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_park).isHidden());
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.fragment_charge).isHidden());
        assertEquals(R.drawable.menu_jiaofei_pressed, shadowOf(((ImageView) chargeTab
                .findViewById(R.id.tab_btn_default)).getDrawable()).getCreatedFromResId());

        // A second activity is opened before the back presses, so the test can check that exiting
        // finishes every open activity and not just the main one.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint and leaves the activity running; the
        // second press that follows finishes both activities.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.home_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void versionCheckAtStartOffersUpdateOrStaysSilent() {
        // With the server up, start-up runs a version check whose reply opens the update dialog
        // some time later.
        MainActivity a = main();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.app_update_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The dialog record is cleared and the server stopped, so the second start-up's check
        // fails. settle then lets pending work run, and neither a dialog nor a toast may appear.
        ShadowAlertDialog.reset();
        server.stop();
        main();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lotListPagesAndOpensSearchAndDetail() {
        MainActivity a = main();
        View park = fragment(a, R.id.fragment_park);
        ListView lv = park.findViewById(R.id.parklist_lv);
        // The first page holds 10 lots; scrolling to the end asks for the next page, which brings
        // the count to 12.
        waitFor(() -> rows(lv) == 10);
        // Binding row 0 straight through the adapter needs no layout pass. The idle view shows the
        // idle count followed by a slash.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("西湖文化广场停车场", ((TextView) row.findViewById(R.id.ParkItemTextView)).getText().toString());
        assertEquals("56/", ((TextView) row.findViewById(R.id.NoParkItemTextView)).getText().toString());
        // a lot that gives no idle count, bound to that row again, shows none
        ((ParkInfo) lv.getAdapter().getItem(1)).setIdleLot(null);
        // Passing row as the convertView makes the adapter reuse a view that already shows 56/, so
        // the empty text proves the binder clears the field instead of leaving the old value.
        assertEquals("", ((TextView) lv.getAdapter().getView(1, row, lv).findViewById(R.id.NoParkItemTextView)).getText().toString());
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 12);

        // Both the title search entry and the search button open SearchActivity; each started()
        // call consumes one launch.
        tap(park.findViewById(R.id.park_title_search));
        assertEquals(SearchActivity.class.getName(), started(a));
        tap(park.findViewById(R.id.search_btn));
        assertEquals(SearchActivity.class.getName(), started(a));
        // Position 1 is the second lot, and its code reaches ParkDetailActivity in the extra named
        // code.
        lv.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("330100000000000002", detail.getStringExtra("code"));
    }

    @Test
    public void lotListNetworkViewRetries() throws Exception {
        // The address is kept so restart can bring the server back where the app already points.
        String address = server.address();
        server.stop();
        MainActivity a = main();
        View hint = fragment(a, R.id.fragment_park).findViewById(R.id.hintView);
        // The list first loads with the server down, so the hint shows its network-error page.
        // Tapping that page once the server is back must load the first 10 lots.
        waitFor(() -> showsNetworkError(hint));
        server = restart(address);
        tap(hintPage(hint));
        ListView lv = fragment(a, R.id.fragment_park).findViewById(R.id.parklist_lv);
        waitFor(() -> rows(lv) == 10);
    }

    @Test
    public void lotListLoadsMoreAfterAFailedPageAndARefresh() throws Exception {
        MainActivity a = main();
        ListView lv = fragment(a, R.id.fragment_park).findViewById(R.id.parklist_lv);
        waitFor(() -> rows(lv) == 10);
        // The server stops after a good first page, so the load-more request fails and the footer
        // shows the refresh-fail text.
        String address = server.address();
        server.stop();
        scrollToEnd(lv);
        TextView footer = lv.findViewById(R.id.loadstate_tv);
        waitFor(() -> a.getString(R.string.refresh_fail).equals(footer.getText().toString()));
        server = restart(address);
        // Calling the fragment's onRefresh directly runs the same reload a pull would. Once
        // refreshing ends, load-more must work again, which shows the earlier failed page did not
        // leave paging stuck.
        SwipeRefreshLayout pull = fragment(a, R.id.fragment_park).findViewById(R.id.parklist_content_pd);
        ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().findFragmentById(R.id.fragment_park)).onRefresh();
        waitFor(() -> !pull.isRefreshing());
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 12);
    }

    @Test
    public void lotListRefreshDropsAPageAskedForDuringIt() throws Exception {
        MainActivity a = main();
        ListView lv = fragment(a, R.id.fragment_park).findViewById(R.id.parklist_lv);
        waitFor(() -> rows(lv) == 10);
        SwipeRefreshLayout pull = fragment(a, R.id.fragment_park).findViewById(R.id.parklist_content_pd);
        // the server holds the refresh while the end of the list asks for more
        synchronized (server) {
            ((SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().findFragmentById(R.id.fragment_park)).onRefresh();
            // The sleeps give the refresh request time to reach the server and block, and then
            // give the load-more request time to be issued, before the monitor is released.
            Thread.sleep(300);
            scrollToEnd(lv);
            Thread.sleep(300);
        }
        // After the refresh, the list must hold exactly one fresh page of 10, so the page asked
        // for during the refresh was dropped and not appended. A later scroll still loads page two
        // and brings the count to 12.
        waitFor(() -> !pull.isRefreshing());
        settle();
        assertEquals(10, rows(lv));
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 12);
    }

    @Test
    public void chargeTabLoggedOutAsksToLogIn() {
        MainActivity a = main();
        View hint = fragment(a, R.id.fragment_charge).findViewById(R.id.hintView);
        // With no login, the charge fragment shows this hint message, and tapping the hint page
        // opens LoginActivity.
        assertEquals("您还未登录\r\n点击屏幕登录", ((TextView) hint.findViewById(R.id.load_msg)).getText().toString());
        tap(hintPage(hint));
        assertEquals(LoginActivity.class.getName(), started(a));
    }

    @Test
    public void chargeTabListsUnpaidOrdersPaysOneAndReloads() throws Exception {
        loginAs("13800000001", "abc123");
        // The controller is kept so the activity can be paused and resumed later, as when coming
        // back from the receipt screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = screen.get();
        View charge = fragment(a, R.id.fragment_charge);
        ListView lv = charge.findViewById(R.id.charge_lv);
        waitFor(() -> rows(lv) == 1);
        // With one data row, position 1 is the footer; clicking it opens OtherChargeActivity with
        // from set to Charge.
        lv.getAdapter().getView(1, null, lv).performClick();
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherChargeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Charge", other.getStringExtra("from"));

        // Clicking the order row passes the plate and the order serial number to
        // ChargeDetailActivity, which is then built from that same intent.
        lv.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("浙C99999", detail.getStringExtra("carNum"));
        assertEquals("D20260000000001", detail.getStringExtra("orderSerialNo"));
        ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class, detail).setup().get();
        waitFor(() -> d.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
        // The fee is read after the detail has loaded, so it can be compared with the amount on
        // the receipt.
        String fee = ((TextView) d.findViewById(R.id.Charge_amount)).getText().toString();
        // PayTask is given the answer for its next payment, so the pay tap completes without a
        // payment screen. The detail screen then finishes and starts the receipt activity.
        PayTask.answerNextPayForTest("resultStatus={9000};memo={};result={}");
        tap(d.findViewById(R.id.Charge_pay));
        waitFor(d::isFinishing);
        ChargeSucActivity receipt = Robolectric.buildActivity(ChargeSucActivity.class,
                shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals("D20260000000001", ((TextView) receipt.findViewById(R.id.orderNo_tv)).getText().toString());
        assertEquals(fee, ((TextView) receipt.findViewById(R.id.chargeFee_tv)).getText().toString());
        // Waits until the server reports status 1 for the order before checking the main screen.
        waitFor(() -> orderStatus("D20260000000001") == 1);
        // back from the receipt: the paid order has left the tab and its badge
        screen.pause().resume();
        TextView unread = a.findViewById(R.id.tabbutton_charge).findViewById(R.id.tab_unread_notify);
        waitFor(() -> rows(lv) == 0 && unread.getVisibility() == View.GONE);

        // Creates a new unpaid payment on the server. The update-order broadcast alone, with no
        // pause or resume, must then make the tab reload to one row.
        NetClient.initPayment(KdApplication.instance(), "13800000001", null, "浙A12345", "330100000000000001");
        KdApplication.instance().sendBroadcast(new Intent(KdActions.ACTION_MAIN_UPDATE_ORDER));
        waitFor(() -> rows(lv) == 1);
        // Logging out must put the charge tab back on its hint page and hide the badge.
        KdApplication.instance().Logout();
        waitFor(() -> charge.findViewById(R.id.load_msg) != null && unread.getVisibility() == View.GONE);
    }

    @Test
    public void chargeTabWithoutUnpaidOffersOtherPlate() {
        loginAs("13800000003", "abc123");
        MainActivity a = main();
        View hint = fragment(a, R.id.fragment_charge).findViewById(R.id.hintView);
        // For this account the charge hint offers the other_charge button, which opens
        // OtherChargeActivity with from set to Charge.
        waitFor(() -> hint.findViewById(R.id.other_charge) != null);
        tap(hint.findViewById(R.id.other_charge));
        Intent other = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherChargeActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Charge", other.getStringExtra("from"));
    }

    @Test
    public void myTabOpensEachScreen() {
        // While logged out, the login button shows; the bill row leads to LoginActivity, but the
        // settings row opens SettingActivity directly.
        MainActivity out = main();
        View my = fragment(out, R.id.fragment_my);
        assertEquals(View.VISIBLE, my.findViewById(R.id.btn_tologin).getVisibility());
        tap(my.findViewById(R.id.bill_layout));
        assertEquals(LoginActivity.class.getName(), started(out));
        tap(my.findViewById(R.id.setting_layout));
        assertEquals(SettingActivity.class.getName(), started(out));

        loginAs("13800000001", "abc123");
        MainActivity a = main();
        View mine = fragment(a, R.id.fragment_my);
        assertEquals("张三", ((TextView) mine.findViewById(R.id.account_text)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_tologin).getVisibility());
        // rows and screens are parallel arrays: tapping the view id at each index must start the
        // activity at the same index.
        int[] rows = {R.id.carNo_layout, R.id.head_image, R.id.message_image, R.id.bill_layout,
                R.id.myappointment_layout, R.id.park_record_layout, R.id.setting_layout};
        Class<?>[] screens = {MyCarActivity.class, UserInfoActivity.class, MessageActivity.class, OrderActivity.class,
                MyAppointmentActivity.class, ParkLogActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(mine.findViewById(rows[i]));
            assertEquals(screens[i].getName(), started(a));
        }
    }

    @Test
    public void sessionEndedElsewhereLogsOut() throws Exception {
        loginAs("13800000001", "abc123");
        // Logging the same account in with another device id makes the session the app holds
        // stale, so the main screen's first request is expected to end it.
        NetClient.loginVerify(KdApplication.instance(), "13800000001", "abc123", "another-phone");
        MainActivity a = main();
        waitForToast("您的账号已在其他设备登录");
        assertNull(savedUser());
        // After the forced logout the app restarts MainActivity, and the rebuilt screen shows the
        // logged-out state on both the my tab and the charge tab.
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, fragment(again, R.id.fragment_my).findViewById(R.id.btn_tologin).getVisibility());
        assertEquals("您还未登录\r\n点击屏幕登录", ((TextView) fragment(again, R.id.fragment_charge)
                .findViewById(R.id.load_msg)).getText().toString());
    }
}
