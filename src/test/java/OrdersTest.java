/*
 * Exercises the bill screen, its order tabs, the order detail, the parking records and the
 * bookings list under Robolectric, against the test server the base class provides. The helpers
 * find a tab's ListView by the "status" argument of its OrderFragment, count rows without the
 * load-more footer, and read the footer's state text. Because loading runs off the main thread,
 * every test logs in, builds the activity with setup() and then polls with waitFor. Failure cases
 * stop the shared server, then restart it at the saved address and log in again before retrying.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.MyAppointmentActivity;
import com.velvara.kingdo.yw.ui.activity.OrderActivity;
import com.velvara.kingdo.yw.ui.activity.OrderDetailActivity;
import com.velvara.kingdo.yw.ui.activity.ParkLogActivity;
import com.velvara.kingdo.yw.ui.customview.ImageZoomDialog;
import com.velvara.kingdo.yw.ui.customview.wheel.WheelView;
import com.velvara.kingdo.yw.ui.fragment.OrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class OrdersTest extends AppTestCase {

    /**
     * The cast means the id must name a TextView, or the call throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list of the bill screen's tab: 0 all, 1 paid. */
    private static ListView orderList(OrderActivity a, int status) {
        // The tab is matched by the int "status" in the fragment's arguments, not by pager
        // position, so callers pass the status value: -1 for the all tab and 1 for the paid tab in
        // these tests. The fragment's view must already exist, so this is only called after
        // setup().
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("status") == status) {
                return f.getView().findViewById(R.id.orderlist_lv);
            }
        }
        // Failing here names the missing status instead of letting a null list fail later.
        throw new AssertionError("no tab for status " + status);
    }

    /** Rows without the load_more footer. */
    private static int rows(ListView lv) {
        // A ListView with footers wraps its adapter, and the wrapper's count includes footer
        // views. For example, 10 orders plus the load-more footer count 11, and subtracting the
        // footer leaves 10.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    /**
     * The search runs from the ListView, so it finds the footer's text only while the footer is
     * attached as a child.
     */
    private static String footer(ListView lv) {
        return ((TextView) lv.findViewById(R.id.loadstate_tv)).getText().toString();
    }

    @Test
    public void billShowsTotalTabsAndMonthPicker() throws Exception {
        loginAs("13800000001", "abc123");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The total arrives asynchronously, and sumFee is shown only once the request has
        // answered.
        waitFor(() -> a.findViewById(R.id.sumFee).getVisibility() == View.VISIBLE);
        // The expected total is rebuilt by asking the running server directly through NetClient
        // with the same arguments and summing each order's fee.
        double paid = 0;
        for (Order o : NetClient.getOrdersList(KdApplication.instance(), 1L, 1, 1, 100).getData().getPageData()) {
            paid += o.getFee();
        }
        // The screen formats the sum with the yuan sign and two decimals, so fees of 8 and 11 must
        // show "￥19.00".
        assertEquals(String.format("￥%.2f", paid), text(a, R.id.sumFee));
        ViewGroup tabs = a.findViewById(R.id.tabs);
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("已交费", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Tapping the second tab must move the content pager to item 1.
        tap(tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.content_pager)).getCurrentItem());

        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年", text(a, R.id.year_tv));
        tap(a.findViewById(R.id.date_view));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        WheelView year = picker.findViewById(R.id.year);
        WheelView month = picker.findViewById(R.id.month);
        // The month wheel is zero-based like Calendar.MONTH, so item 0 is January.
        assertEquals(now.get(Calendar.MONTH), month.getCurrentItem());
        year.setCurrentItem(year.getCurrentItem() - 1);
        // Wheel item 2 is labelled "3月" after confirming, because the label is one-based. The year
        // wheel is stepped back one item, so its label must read the previous year.
        month.setCurrentItem(2);
        tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals((now.get(Calendar.YEAR) - 1) + "年", text(a, R.id.year_tv));
        assertEquals("3月", text(a, R.id.month_tv));
    }

    @Test
    public void billTotalFailsWithoutServer() {
        loginAs("13800000001", "abc123");
        // The server is stopped before the activity is built, so the very first total request
        // fails and the label falls back to "---".
        server.stop();
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitFor(() -> "---".equals(text(a, R.id.sumFee)));
    }

    @Test
    public void orderListPagesRefreshesAndOpensDetail() throws Exception {
        loginAs("13800000001", "abc123");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView all = orderList(a, -1);
        // The first page fills 10 rows. Scrolling to the end fetches the next page, which adds 3
        // rows to reach 13, and then the footer reports that nothing more is left.
        waitFor(() -> rows(all) == 10);
        scrollToEnd(all);
        waitFor(() -> rows(all) == 13);
        assertEquals(a.getString(R.string.loading_no_more), footer(all));
        ListView paid = orderList(a, 1);
        // The paid tab pages on its own: 10 rows, then 11 after its load-more.
        waitFor(() -> rows(paid) == 10);
        scrollToEnd(paid);
        waitFor(() -> rows(paid) == 11);

        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // The refresh is called on fragment 0 and reloads from the first page, so the all list
        // drops from 13 rows back to 10 and the footer text is cleared to "".
        waitFor(() -> rows(orderList(a, -1)) == 10);
        assertEquals("", footer(all));

        // Clicking row 0 must start the detail screen with that order's serial as the "SerialNo"
        // extra.
        all.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("SerialNo").startsWith("D2026"));

        // the session ended elsewhere: a refresh logs out and offers a retry, which asks again
        NetClient.loginVerify(KdApplication.instance(), "13800000001", "abc123", "another-phone");
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // A login from another device invalidates this session, so the next refresh is refused and
        // the app toasts that the account is in use elsewhere.
        waitForToast("您的账号已在其他设备登录");
        // The stored user is cleared as part of that forced logout.
        assertNull(savedUser());
        View hint = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.hintView);
        assertTrue(showsLoadFailure(hint));
        // The first child of the hint's container is the retry control. With no user left,
        // retrying ends in the "please log in" toast instead of a request.
        tap(((ViewGroup) hint.findViewById(R.id.container)).getChildAt(0));
        waitForToast("请先登录");
    }

    @Test
    public void orderListNoDataAndNoServerThenRetry() throws Exception {
        // This account has no orders, so the hint shows error_view_no_data rather than an empty
        // list.
        loginAs("13800000003", "abc123");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View hint = a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.hintView);
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.findViewById(R.id.content) != null);
        assertEquals(a.getString(R.string.error_view_no_data), ((TextView) hint.findViewById(R.id.content)).getText().toString());

        loginAs("13800000001", "abc123");
        String address = server.address();
        server.stop();
        // A second activity is built with the server down, so its first page fails and the hint
        // offers a tap to refresh.
        OrderActivity b = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View netHint = b.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.hintView);
        waitFor(() -> netHint.getVisibility() == View.VISIBLE && netHint.findViewById(R.id.content) != null);
        assertEquals(b.getString(R.string.error_view_network_error_click_to_refresh),
                ((TextView) netHint.findViewById(R.id.content)).getText().toString());
        // The server is restarted at the address saved before stopping, and the login is repeated
        // before tapping retry, which must then load the first 10 rows.
        server = restart(address);
        loginAs("13800000001", "abc123");
        tap(((ViewGroup) netHint.findViewById(R.id.container)).getChildAt(0));
        waitFor(() -> rows(orderList(b, -1)) == 10);
    }

    @Test
    public void loadMoreFailureShowsRetryFooter() throws Exception {
        loginAs("13800000001", "abc123");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        ListView all = orderList(a, -1);
        waitFor(() -> rows(all) == 10);
        String address = server.address();
        server.stop();
        // The first page loaded while the server was up. Only the load-more fails, and the footer
        // turns into the refresh_fail retry row.
        scrollToEnd(all);
        waitFor(() -> a.getString(R.string.refresh_fail).equals(footer(all)));
        server = restart(address);
        loginAs("13800000001", "abc123");
        ((View) all.findViewById(R.id.loadstate_tv).getParent()).performClick();
        waitFor(() -> rows(all) == 13);
    }

    @Test
    public void orderDetailShowsOrder() {
        loginAs("13800000001", "abc123");
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("SerialNo", "D20260000000003")).setup().get();
        // The detail panel becomes visible only after the order has loaded.
        waitFor(() -> a.findViewById(R.id.order_detail).getVisibility() == View.VISIBLE);
        assertEquals("浙A12345", text(a, R.id.Order_carNo));
        assertEquals("湖滨银泰停车场", text(a, R.id.Order_pAddress));
        assertTrue(text(a, R.id.Order_carIntime).startsWith("进场时间："));
        // 59 minutes parked: one hour begun at 8 yuan
        assertEquals("59分", text(a, R.id.Order_pTime));
        assertEquals("￥8.00", text(a, R.id.Order_fee));
        assertEquals("支付宝", text(a, R.id.Order_chargeType));
        assertEquals("D20260000000003", text(a, R.id.Order_tradeNo));
        assertEquals("交易成功", text(a, R.id.Order_tradeState));
        // The car photo opens ImageZoomDialog, which is started as an activity.
        tap(a.findViewById(R.id.Order_carImage));
        assertEquals(ImageZoomDialog.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // An unknown serial leaves the panel hidden and shows the server's "order does not exist"
        // text in the hint's load_msg.
        OrderDetailActivity none = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("SerialNo", "X")).setup().get();
        View hint = none.findViewById(R.id.hintView);
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.findViewById(R.id.load_msg) != null);
        assertEquals("订单不存在", ((TextView) hint.findViewById(R.id.load_msg)).getText().toString());
    }

    @Test
    public void parkRecordsPageByPage() throws Exception {
        loginAs("13800000001", "abc123");
        ParkLogActivity a = Robolectric.buildActivity(ParkLogActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.parklog_lv);
        // Park records use the same paging: 10 rows first, then 12 after scrolling to the end.
        waitFor(() -> rows(lv) == 10);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("浙A12345", ((TextView) row.findViewById(R.id.carNum_tv)).getText().toString());
        assertEquals("西湖文化广场停车场", ((TextView) row.findViewById(R.id.parklot_name_tv)).getText().toString());
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 12);

        // the server holds a refresh while the end of the list asks for more
        synchronized (server) {
            // Both the refresh and the load-more are issued while the test holds the server's
            // monitor. The sleeps give each request time to reach the server before the lock is
            // released.
            a.onRefresh();
            Thread.sleep(300);
            scrollToEnd(lv);
            Thread.sleep(300);
        }
        // Once everything settles, the refresh's first page must be all that is left: 10 rows,
        // with no rows added by the load-more that raced it.
        settle();
        assertEquals(10, rows(lv));
        // Another scroll must still page normally to 12, so the race did not leave the list stuck
        // in a loading state.
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 12);
    }

    @Test
    public void myBookingsListed() {
        loginAs("13800000001", "abc123");
        MyAppointmentActivity a = Robolectric.buildActivity(MyAppointmentActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.myappointment_lv);
        // Two bookings are fewer than a page, so the footer reads loading_no_more at once.
        waitFor(() -> rows(lv) == 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("车位号:A120", ((TextView) row.findViewById(R.id.appointment_carport)).getText().toString());
        assertEquals(a.getString(R.string.loading_no_more), footer(lv));
    }
}
