/*
 * Drives the pay path: entering a plate, the parking charge detail with its photo zoom, paying,
 * and the receipt. plateEntry builds OtherChargeActivity with title, button text and a "from"
 * extra. "Charge" makes the button open the charge detail, and "MyCar" makes it add the plate to
 * the account. chargeDetail opens ChargeDetailActivity for a plate. PayTask.answerNextPayForTest
 * scripts the next payment result; without it, a pay attempt ends cancelled, as the first tap in
 * the last test shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alipay.sdk.app.PayTask;
import com.velvara.kingdo.yw.R;
import com.velvara.kingdo.yw.application.KdApplication;
import com.velvara.kingdo.yw.bean.Order;
import com.velvara.kingdo.yw.bean.Payment;
import com.velvara.kingdo.yw.common.KdActions;
import com.velvara.kingdo.yw.net.NetClient;
import com.velvara.kingdo.yw.ui.activity.ChargeDetailActivity;
import com.velvara.kingdo.yw.ui.activity.ChargeSucActivity;
import com.velvara.kingdo.yw.ui.activity.MainActivity;
import com.velvara.kingdo.yw.ui.activity.OtherChargeActivity;
import com.velvara.kingdo.yw.ui.customview.ImageZoomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestCase {

    private OtherChargeActivity plateEntry(String from) {
        // The title and button labels come from these extras, which the first test checks on
        // screen.
        Intent in = new Intent().putExtra("title", "其他车牌交费").putExtra("btn", "交费").putExtra("from", from);
        return Robolectric.buildActivity(OtherChargeActivity.class, in).setup().get();
    }

    private ChargeDetailActivity chargeDetail(String carNum) {
        return Robolectric.buildActivity(ChargeDetailActivity.class,
                new Intent().putExtra("carNum", carNum)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void plateEntryPicksProvinceAndOpensChargeDetail() {
        // No login is needed on the "Charge" path; an empty plate is stopped with a toast asking
        // for the plate number.
        OtherChargeActivity a = plateEntry("Charge");
        assertEquals("其他车牌交费", text(a, R.id.addcar_txt));
        assertEquals("交费", text(a, R.id.sure_btn));
        tap(a.findViewById(R.id.sure_btn));
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());

        tap(a.findViewById(R.id.province));
        GridView grid = a.findViewById(R.id.provinceGridView);
        // Grid position 1 holds "浙". Picking it sets the province label and hides the grid again.
        grid.performItemClick(null, 1, 1);
        assertEquals("浙", text(a, R.id.province));
        assertEquals(View.GONE, grid.getVisibility());
        ((EditText) a.findViewById(R.id.carNo_edit)).setText("a12345");
        // Lower-case input is upper-cased and prefixed with the province, so "浙" and "a12345"
        // become the "浙A12345" extra.
        tap(a.findViewById(R.id.sure_btn));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("浙A12345", next.getStringExtra("carNum"));
    }

    @Test
    public void plateEntryAddsToMyPlatesOrShowsServerMessage() {
        loginAs("13800000001", "abc123");
        OtherChargeActivity a = plateEntry("MyCar");
        ((EditText) a.findViewById(R.id.carNo_edit)).setText("C77777");
        tap(a.findViewById(R.id.sure_btn));
        // On the "MyCar" path the plate is sent to the server, and a success finishes the screen
        // with RESULT_OK.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        OtherChargeActivity again = plateEntry("MyCar");
        ((EditText) again.findViewById(R.id.carNo_edit)).setText("C77777");
        tap(again.findViewById(R.id.sure_btn));
        // The same plate a second time is refused. The server's message is toasted and the screen
        // stays open.
        waitForToast("该车牌已添加");
        assertFalse(again.isFinishing());
    }

    @Test
    public void chargeDetailShowsFeeAndPhoto() {
        // The plate is passed in lower case but shown upper-cased.
        ChargeDetailActivity a = chargeDetail("浙a12345");
        waitFor(() -> a.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
        assertEquals("浙A12345", text(a, R.id.Charge_carNo));
        assertEquals("西湖文化广场停车场", text(a, R.id.Charge_pAddress));
        assertTrue(text(a, R.id.Charge_carIntime).startsWith("进场时间："));
        // The duration is only checked by prefix; the amount below rests on the same 135 minutes.
        assertTrue(text(a, R.id.Charge_pTime).startsWith("2小时15分"));
        // 135 minutes: three hours begun, 5 + 3 + 3
        assertEquals("￥11.00", text(a, R.id.Charge_amount));
        tap(a.findViewById(R.id.Charge_carImage));
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageZoomDialog.class.getName(), zoom.getComponent().getClassName());
        // The zoom intent's "pic" extra points at the server's original-image endpoint, not at the
        // thumbnail.
        assertTrue(zoom.getStringExtra("pic").contains("/imageConvert/originalImage?fileUrl="));
        ImageZoomDialog big = Robolectric.buildActivity(ImageZoomDialog.class, zoom).setup().get();
        ViewSwitcher switcher = big.findViewById(R.id.imagezoomdialog_view_switcher);
        // The switcher moves to child 1 only once the image has loaded into the view.
        waitFor(() -> switcher.getDisplayedChild() == 1);
        assertNotNull(((ImageView) big.findViewById(R.id.imagezoomdialog_image)).getDrawable());
        tap(big.findViewById(R.id.btn_close));
        assertTrue(big.isFinishing());

        // the entry camera took no photo of this car: the placeholder shows
        ChargeDetailActivity none = chargeDetail("浙D11111");
        waitFor(() -> none.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
        // The placeholder is checked by the resource id the drawable was created from.
        assertEquals(R.drawable.zanwu, shadowOf(((ImageView) none.findViewById(R.id.Charge_carImage)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chargeDetailNoRecordAndNoServerThenRetry() throws Exception {
        ChargeDetailActivity a = chargeDetail("浙Z00000");
        View hint = a.findViewById(R.id.hintView);
        waitFor(() -> ((TextView) hint.findViewById(R.id.load_msg)) != null);
        // A plate the server has no record for shows its message in the hint's load_msg.
        assertEquals("未查询到该车辆的停车记录", ((TextView) hint.findViewById(R.id.load_msg)).getText().toString());

        String address = server.address();
        server.stop();
        ChargeDetailActivity b = chargeDetail("浙A12345");
        View netHint = b.findViewById(R.id.hintView);
        waitFor(() -> showsNetworkError(netHint));
        // The app's URL header is set again to the saved address before the restart, so the retry
        // reaches the new server instance.
        KdApplication.setUrlHeader("http://" + address + "/kingdo");
        server = restart(address);
        // The first child of the hint's container is the retry control, and a successful reload
        // reveals the charge panel.
        tap(((ViewGroup) netHint.findViewById(R.id.container)).getChildAt(0));
        waitFor(() -> b.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void payWhenLoggedOutGoesToMainScreen() {
        ChargeDetailActivity a = chargeDetail("浙A12345");
        waitFor(() -> a.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
        // With nobody logged in, paying sends the user to MainActivity instead of starting a
        // payment.
        tap(a.findViewById(R.id.Charge_pay));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payUnpaidStaysThenPaidOpensReceiptAndMarksOrderPaid() throws Exception {
        loginAs("13800000001", "abc123");
        ChargeDetailActivity a = chargeDetail("浙A12345");
        waitFor(() -> a.findViewById(R.id.Charge_info).getVisibility() == View.VISIBLE);
        // No result is scripted, so this attempt ends cancelled and the charge screen stays.
        tap(a.findViewById(R.id.Charge_pay));
        waitForToast("支付已取消");
        assertFalse(a.isFinishing());

        // This scripted result is one the app treats as paid, as the finish and receipt below
        // confirm.
        PayTask.answerNextPayForTest("resultStatus={9000};memo={};result={}");
        tap(a.findViewById(R.id.Charge_pay));
        waitFor(a::isFinishing);
        Intent receipt = shadowOf(a).getNextStartedActivity();
        assertEquals(ChargeSucActivity.class.getName(), receipt.getComponent().getClassName());
        // A paid order also broadcasts ACTION_MAIN_UPDATE_ORDER from the application context.
        assertTrue(shadowOf(KdApplication.instance()).getBroadcastIntents().stream()
                .anyMatch(i -> KdActions.ACTION_MAIN_UPDATE_ORDER.equals(i.getAction())));
        // The receipt screen is built from the same intent, so every field it shows comes from the
        // serialized Payment and related extras.
        Payment payment = (Payment) receipt.getSerializableExtra("payment");

        ChargeSucActivity suc = Robolectric.buildActivity(ChargeSucActivity.class, receipt).setup().get();
        assertEquals(payment.getOrderSerialNo(), text(suc, R.id.orderNo_tv));
        assertEquals("浙A12345", text(suc, R.id.carNum_tv));
        // The receipt amount must match the 11.00 the charge detail computed.
        assertEquals("￥11.00", text(suc, R.id.chargeFee_tv));
        assertFalse(text(suc, R.id.chargeTime_tv).isEmpty());
        // The order's status reaches 1 on the server asynchronously, so it is polled.
        waitFor(() -> orderStatus(payment.getOrderSerialNo()) == 1);
        // the cancelled try paid the same order: none is left open for the car
        for (Order open : NetClient.getLastOrdersList(KdApplication.instance(), 1L, 1, 7, 10).getData().getPageData()) {
            // No open order may remain for the paid plate.
            assertFalse("浙A12345".equals(open.getCarNum()));
        }
    }
}
