/*
 * Tests for the lot screens against the inherited ParkServer: keyword search with its history, lot
 * details with distance, dialling and map hand-off, booking a space, and the user's plate list.
 * Each test builds activities with Robolectric, feeds them intents and activity results by hand,
 * and waits for network-driven views with waitFor or settle. Taps that go through the app's
 * double-tap guard use tap so the guard's time has passed. Some tests change the backend in the
 * middle: they stop it and restart it on the same address, or swap in a failing server and then
 * restore the URL header, so later calls reach the sample data again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.sun.net.httpserver.HttpServer;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.common.PreferencesHelper;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.AppointmentActivity;
import com.velvara.kingdo.yw.ui.activity.CarNoSelectActivity;
import com.velvara.kingdo.yw.ui.customview.DateTimePickDialogUtil;
import com.velvara.kingdo.yw.ui.activity.LocationActivity;
import com.velvara.kingdo.yw.ui.activity.LoginActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.OtherChargeActivity;
import com.velvara.kingdo.yw.ui.activity.ParkDetailActivity;
import com.velvara.kingdo.yw.ui.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LotsTest extends AppTestCase {

    /**
     * Code of the lot the detail and booking tests use; the server's sample data gives it 56 free
     * spaces out of 200.
     */
    private static final String WEST_LAKE = "330100000000000001";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private ParkDetailActivity lot(String code) {
        return Robolectric.buildActivity(ParkDetailActivity.class, new Intent().putExtra("code", code)).setup().get();
    }

    /**
     * Many screens keep their content hidden until the reply is shown, so visibility marks that
     * data has arrived.
     */
    private static void waitShown(Activity a, int id) {
        waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchHighlightsSavesHistoryAndOpensLot() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = a.findViewById(R.id.lv_searchlist);
        // cleared before the answer came back: no results come up
        ((TextView) a.findViewById(R.id.keyword_search)).setText("广场");
        ((TextView) a.findViewById(R.id.keyword_search)).setText("");
        settle();
        assertEquals(View.GONE, results.getVisibility());
        ((TextView) a.findViewById(R.id.keyword_search)).setText("广场");
        waitShown(a, R.id.lv_searchlist);
        // Three lots match this keyword in the sample data.
        assertEquals(3, results.getAdapter().getCount());
        TextView row = results.getAdapter().getView(0, null, results).findViewById(R.id.searchitem_name);
        Spanned name = (Spanned) row.getText();
        // The first colour span must cover exactly the typed keyword within the lot name.
        ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals("广场", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());

        ((TextView) a.findViewById(R.id.keyword_search)).setText("");
        assertEquals(View.GONE, results.getVisibility());
        ((TextView) a.findViewById(R.id.keyword_search)).setText("武林");
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        // Clicking a result opens its detail, closes the search, and stores the lot as the current
        // lot in preferences.
        results.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ParkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("330100000000000002", detail.getStringExtra("code"));
        assertTrue(a.isFinishing());
        assertEquals("武林广场地下停车场", PreferencesHelper.getInstance(a).getParkInfo().getName());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.keyword_search)).setText("湖滨");
        waitFor(() -> ((ListView) again.findViewById(R.id.lv_searchlist)).getAdapter().getCount() == 1);
        ((ListView) again.findViewById(R.id.lv_searchlist)).performItemClick(null, 0, 0);

        // After two picks the history is newest first: the last lot chosen is at position 0 and
        // the first at position 1.
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = third.findViewById(R.id.lv_historylist);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("湖滨银泰停车场", history.getAdapter().getView(0, null, history)
                .<TextView>findViewById(R.id.hisitem_name).getText().toString());
        history.performItemClick(null, 1, 1);
        assertEquals("330100000000000002", shadowOf(third).getNextStartedActivity().getStringExtra("code"));
        // Position 2 is the row after the two entries; clicking it empties the history and hides
        // the list.
        history.getAdapter().getView(2, null, history).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals("", PreferencesHelper.getInstance(third).getHistoryInfo());
    }

    @Test
    public void lotDetailShowsLotAndDistance() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1651);
        LocationManager lm = (LocationManager) KdApplication.context().getSystemService(Context.LOCATION_SERVICE);
        // Set before the detail opens, so the screen has a position when it computes the distance.
        shadowOf(lm).simulateLocation(here);
        ParkDetailActivity a = lot(WEST_LAKE);
        waitShown(a, R.id.sv_detail);
        assertEquals("西湖文化广场停车场", text(a, R.id.ParkDetailName));
        assertEquals("杭州市西湖区环城北路1号", text(a, R.id.ParkDetailAddress));
        // Free spaces and the total are shown in separate views; this count gets the colour used
        // when many spaces are free.
        assertEquals("56/", text(a, R.id.nopark));
        assertEquals("200", text(a, R.id.sumpark));
        // Colour of the free-space count when many spaces are free; the lot in the next test gets
        // the other colour.
        assertEquals(a.getResources().getColor(R.color.moreNoParkmore_color), ((TextView) a.findViewById(R.id.nopark)).getCurrentTextColor());
        assertEquals("首小时5元，之后每小时3元", text(a, R.id.parkDetailCharge));
        assertEquals("支持预约", text(a, R.id.book_tv));
        // a hundredth of a degree of longitude here: a little under a kilometre
        assertTrue(text(a, R.id.ParkDetailJuli).matches("距您9\\d\\d\\.\\d*m"));

        tap(a.findViewById(R.id.tel));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88000001", dial.getDataString());
        tap(a.findViewById(R.id.addr));
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.2741", map.getStringExtra("lat"));

        // Booking without a login sends the user to login; after loginAs the same button opens
        // booking with the lot's code and name.
        tap(a.findViewById(R.id.bookCarPortBtn));
        assertEquals(LoginActivity.class.getName(), started(a));
        loginAs("13800000001", "abc123");
        tap(a.findViewById(R.id.bookCarPortBtn));
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(WEST_LAKE, book.getStringExtra("parkinglotCode"));
        assertEquals("西湖文化广场停车场", book.getStringExtra("parkinglotName"));
    }

    @Test
    public void lotDetailWithoutPositionFewSpacesNoPhone() {
        // No simulated location here, so the distance text falls back to its message, and this lot
        // has no phone number.
        ParkDetailActivity a = lot("330100000000000012");
        waitShown(a, R.id.sv_detail);
        assertEquals("暂时无法获取距离", text(a, R.id.ParkDetailJuli));
        assertEquals("暂无", text(a, R.id.telphone));
        ParkDetailActivity few = lot("330100000000000002");
        waitShown(few, R.id.sv_detail);
        // Lot ...002 has few free spaces, so its count takes the other colour.
        assertEquals(few.getResources().getColor(R.color.lessNoParkmore_color), ((TextView) few.findViewById(R.id.nopark)).getCurrentTextColor());
    }

    @Test
    public void lotDetailUnknownCodeAndNoServerThenRetry() throws Exception {
        // An unknown code yields the hint view's no-data page.
        ParkDetailActivity a = lot("000");
        View hint = a.findViewById(R.id.hintView);
        // The hint's content view exists only after a page is shown, so the wait is on its
        // presence.
        waitFor(() -> hint.findViewById(R.id.content) != null);
        assertEquals(a.getString(R.string.error_view_no_data), ((TextView) hint.findViewById(R.id.content)).getText().toString());

        // Kept so the restarted server can take the same port that the app's saved IP and URL
        // header still point at.
        String address = server.address();
        server.stop();
        ParkDetailActivity b = lot(WEST_LAKE);
        View netHint = b.findViewById(R.id.hintView);
        waitFor(() -> showsNetworkError(netHint));
        server = restart(address);
        // The first child of the hint's container is tapped as the retry control; detail then
        // loads from the restarted server.
        tap(((ViewGroup) netHint.findViewById(R.id.container)).getChildAt(0));
        waitShown(b, R.id.sv_detail);
    }

    @Test
    public void locationScreenHandsDestinationToMapApp() {
        Intent in = new Intent().putExtra("lat", "30.2741").putExtra("lon", "120.1551")
                .putExtra("addr", "杭州市西湖区环城北路1号").putExtra("name", "西湖文化广场停车场");
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class, in).setup().get();
        assertEquals("西湖文化广场停车场\n杭州市西湖区环城北路1号", text(a, R.id.info_name));
        tap(a.findViewById(R.id.go_btn));
        Intent go = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // A geo URI with the destination both as the point and as the query, followed by a label
        // in parentheses that the test leaves unchecked.
        assertTrue(go.getDataString().startsWith("geo:30.2741,120.1551?q=30.2741,120.1551("));
        tap(a.findViewById(R.id.location_back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void bookingWithPlateAndTime() throws Exception {
        // Booking and the plate list need a logged-in user, so the login runs before the screen is
        // built.
        loginAs("13800000001", "abc123");
        Intent in = new Intent().putExtra("parkinglotCode", WEST_LAKE).putExtra("parkinglotName", "西湖文化广场停车场");
        AppointmentActivity a = Robolectric.buildActivity(AppointmentActivity.class, in).setup().get();
        assertEquals("西湖文化广场停车场", text(a, R.id.appointment_title));
        tap(a.findViewById(R.id.appointmentBtn));
        // The checks run in order: the plate is required before the time.
        assertEquals("请选择车牌", ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.appointmentCarNo_layout));
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(CarNoSelectActivity.class.getName(), select.getComponent().getClassName());
        CarNoSelectActivity plates = Robolectric.buildActivity(CarNoSelectActivity.class, select).setup().get();
        ListView lv = plates.findViewById(R.id.mycarNo_lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        lv.performItemClick(null, 0, 0);
        assertTrue(plates.isFinishing());
        // The plate list's result is delivered to booking as if the list had closed.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, shadowOf(plates).getResultIntent());
        assertEquals("浙A12345", text(a, R.id.appointmentCarNo_tv));

        tap(a.findViewById(R.id.appointmentBtn));
        assertEquals("请选择到达时间", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.arriveTime_layout));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        android.widget.NumberPicker np = times.findViewById(R.id.np_time);
        // The sample data offers eight arrival times for this lot.
        assertEquals(8, np.getDisplayedValues().length);
        tap(times.getButton(AlertDialog.BUTTON_POSITIVE));
        // 19 characters is the length of a full date and time with seconds, as in the list below.
        assertEquals(19, text(a, R.id.arriveTime_tv).length());
        // fewer times left in the day: one place each
        TextView field = new TextView(a);
        // Built directly with two times to check the picker's range when few times remain.
        new DateTimePickDialogUtil(a, java.util.Arrays.asList("2026-12-16 21:00:00", "2026-12-16 21:30:00"))
                .dateTimePicKDialog(field);
        AlertDialog few = ShadowAlertDialog.getLatestAlertDialog();
        // The maximum value is an index, so 1 means two choices.
        assertEquals(1, ((android.widget.NumberPicker) few.findViewById(R.id.np_time)).getMaxValue());
        tap(few.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2026-12-16 21:00:00", field.getText().toString());

        tap(a.findViewById(R.id.appointmentBtn));
        waitFor(a::isFinishing);
        assertEquals("预约成功，车位号：A145", ShadowToast.getTextOfLatestToast());
        // The lot started with 56 free spaces, so the booking leaves 55.
        assertEquals(Integer.valueOf(55), NetClient.getParksByCode(KdApplication.instance(), WEST_LAKE).getData().getIdleLot());
    }

    @Test
    public void plateListAddsReloadsAndLogsOutOnSessionEnd() throws Exception {
        loginAs("13800000001", "abc123");
        CarNoSelectActivity a = Robolectric.buildActivity(CarNoSelectActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.mycarNo_lv);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        tap(a.findViewById(R.id.addcarNo_btn));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherChargeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("MyCar", add.getStringExtra("from"));
        // The plate is added through the API instead of through the add screen, and an OK result
        // with no data then makes the list reload.
        NetClient.addUserCarNum(KdApplication.instance(), 1L, "浙C11111");
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> lv.getAdapter().getCount() == 2);

        // Points the app at a backend that answers every call with an error; the new list must
        // show the error toast and the load-failure page.
        HttpServer busy = failingServer();
        CarNoSelectActivity failed = Robolectric.buildActivity(CarNoSelectActivity.class).setup().get();
        waitForToast("系统繁忙");
        assertTrue(showsLoadFailure(failed.findViewById(R.id.hintView)));
        busy.stop(0);
        // Restores the normal backend for the rest of the test.
        KdApplication.setUrlHeader("http://" + server.address() + "/kingdo");

        // Logging in again with another registration id moves the session to that device, so the
        // app's next call is refused.
        NetClient.loginVerify(KdApplication.instance(), "13800000001", "abc123", "another-phone");
        CarNoSelectActivity b = Robolectric.buildActivity(CarNoSelectActivity.class).setup().get();
        waitForToast("您的账号已在其他设备登录");
        assertEquals(MainActivity.class.getName(), started(b));
        // Ending the session also clears the saved user.
        assertNull(savedUser());
    }
}
