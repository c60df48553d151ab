/*
 * Tests for the find-car screens: the QR scanner, the lot map, and the photo list with its detail
 * page, all backed by a FindCarServer started fresh for each test next to the inherited
 * ParkServer. Scanner tests feed the camera a synthetic NV21 preview frame that contains a QR code
 * and check which activity, if any, is started. Map tests open CarParkingActivity with the same
 * extras the scanner sends, wait for the map bitmap, and then read single pixels to find the
 * position markers and the route. The pixel helpers use map coordinates relative to the image
 * centre with y pointing up, so the expected points can be written the way the lot's layout gives
 * them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.dss.Zxing.camera.CameraManager;
import com.mm.dss.webservice.entity.Car;
import com.mm.view.jazzyviewpager.JazzyViewPager;
import com.mm.vehicle.CarParkingActivity;
import com.mm.vehicle.DataManager;
import com.mm.vehicle.PhotoDetailActivity;
import com.mm.vehicle.PhotoListActivity;
import com.mm.vehicle.ScanAcitity;
import com.velvara.kingdo.yw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Native graphics mode makes drawing real, so getPixel on the map bitmap returns the colours the
 * app actually painted.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindCarTest extends AppTestCase {

    /**
     * Created in startFindCar and stopped in stopFindCar, so each test starts with the server's
     * sample data and no earlier searches.
     */
    private FindCarServer findCar;

    @Before
    public void startFindCar() throws Exception {
        // Port 0 is passed here, so tests get the real port through port() and the scanned text
        // through qrText().
        findCar = new FindCarServer(0);
    }

    @After
    public void stopFindCar() {
        findCar.stop();
    }

    // ---- the device: a camera that sees a QR code

    private static Camera camera() throws Exception {
        // Reads the private camera field of the CameraManager singleton; it only holds a camera
        // after the scanner's surface callbacks have run.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(CameraManager.get());
    }

    private static ScanAcitity scanner() {
        ScanAcitity a = Robolectric.buildActivity(ScanAcitity.class).setup().get();
        SurfaceView preview = a.findViewById(R.id.preview_view);
        // The fake surface holder only records callbacks, so the test fires surfaceCreated itself;
        // code in the activity that waits for the surface would otherwise never run.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        return a;
    }

    /** An NV21 preview frame of the camera's size that shows the text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        // The frame has to match the preview size the activity configured, or the decoder would
        // read the buffer with the wrong dimensions.
        Camera.Size size = camera().getParameters().getPreviewSize();
        // For example, a 640 by 480 preview gives side = 480 * 3 / 4 = 360, which leaves a quiet
        // margin around the code.
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luma plane (w * h bytes) followed by interleaved chroma at half
        // resolution, which adds half as much again: 640 by 480 gives 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so after the loop writes the luma plane the frame is pure
        // greyscale.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Centres the code: with 640 by 480 and side 360 it starts at x = 140, y = 60.
                int qx = x - (w - side) / 2, qy = y - (h - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                // Only the first w * h bytes, the luma plane, are written; dark modules are 0 and
                // everything else, including the margin, is 255.
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    private static void show(ScanAcitity a, String text) throws Exception {
        // Delivers the frame through the camera's preview callback as if the camera had captured
        // it; the activity argument is not used.
        shadowOf(camera()).invokePreviewCallback(frame(text));
    }

    @Test
    public void scanningTheLotCodeOpensItsMap() throws Exception {
        ScanAcitity a = scanner();
        show(a, findCar.qrText("D001"));
        // Decoding and the start of the next activity may arrive after the frame call returns, so
        // the test polls for the intent instead of checking once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(CarParkingActivity.class.getName(), map.getComponent().getClassName());
        // The host, port and serial number come from the scanned text, so they must match the
        // FindCarServer that qrText belongs to.
        assertEquals("127.0.0.1", map.getStringExtra("host"));
        assertEquals(findCar.port(), map.getIntExtra("port", 0));
        assertEquals("D001", map.getStringExtra("serialNumber"));
    }

    @Test
    public void scanningOtherCodesShowsTheError() throws Exception {
        ScanAcitity a = scanner();
        String error = a.getString(R.string.error_code);
        // A QR code that holds plain text, which the scanner must reject.
        show(a, "停车场欢迎您");
        waitForToast(error);
        // Clearing the first toast keeps the second wait from passing on a stale toast; settle
        // then lets a second go by before the next frame.
        ShadowToast.reset();
        settle();
        // A URL-shaped code whose port and path are not this server's must also be rejected with
        // the same error.
        show(a, "http://127.0.0.1:8084/findcar?floor=1");
        waitForToast(error);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void titleTurnsTheTorchAndCloses() throws Exception {
        ScanAcitity a = scanner();
        ImageView right = a.findViewById(R.id.right);
        // The torch icon is identified by the drawable resource it was created from, since the two
        // icons cannot be told apart otherwise.
        assertEquals(R.drawable.scan_title_flash_n, shadowOf(right.getDrawable()).getCreatedFromResId());
        right.performClick();
        // Read back from the camera's parameters, so the test checks the setting the camera
        // received and not only the icon.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.scan_title_flash_h, shadowOf(right.getDrawable()).getCreatedFromResId());
        right.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.scan_title_flash_n, shadowOf(right.getDrawable()).getCreatedFromResId());
        // The left title button closes the scanner.
        a.findViewById(R.id.left).performClick();
        assertTrue(a.isFinishing());
    }

    // ---- the lot map

    private CarParkingActivity lotMap(String serial) {
        // The same three extras the scanner puts on the intent in scanningTheLotCodeOpensItsMap,
        // so the map can be tested without scanning.
        Intent in = new Intent().putExtra("host", "127.0.0.1").putExtra("port", findCar.port()).putExtra("serialNumber", serial);
        return Robolectric.buildActivity(CarParkingActivity.class, in).setup().get();
    }

    private static Bitmap shown(Activity a) {
        android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(R.id.parking_img)).getDrawable();
        // Returns null until a bitmap drawable is set, so waits can poll it safely while the map
        // is still loading.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Colour at a map point (relative to the image centre, y up). */
    private static int pixel(Bitmap b, int x, int y) {
        // For an 800 by 600 map, (-300, -200) becomes pixel (100, 500): x is shifted by half the
        // width, and y is flipped and shifted by half the height.
        return b.getPixel(b.getWidth() / 2 + x, b.getHeight() / 2 - y);
    }

    /** The route's red line, drawn smooth. */
    private static boolean red(int pixel) {
        // Tests the red and green channels of the ARGB value against thresholds instead of one
        // exact colour, because the smoothed line blends its edge pixels with the background.
        return (pixel >> 16 & 0xff) > 0xe0 && (pixel >> 8 & 0xff) < 0x90;
    }

    /**
     * Opaque ARGB values compared with ==; the markers are flat fills, so exact equality holds at
     * their points.
     */
    private static final int MY_PLACE = 0xFF1E88E5;
    private static final int CAR_PLACE = 0xFFE53935;

    @Test
    public void lotMapShowsMyPosition() {
        CarParkingActivity a = lotMap("D002");
        // D002 stands right of the centre of its 800x600 map, at (300, 100): pixel (700, 200)
        waitFor(() -> shown(a) != null && pixel(shown(a), 300, 100) == MY_PLACE);
        assertEquals(800, shown(a).getWidth());
        assertEquals(View.GONE, a.findViewById(R.id.noRecordTxt).getVisibility());
        ImageView map = a.findViewById(R.id.parking_img);
        float[] fit = new float[9];
        map.getImageMatrix().getValues(fit);
        // two fingers spread to five times their distance, past the largest zoom (four times),
        // and back to three times, then one drags the map right until my place has left the view
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
        // The second finger goes down at index 1, encoded into the action's pointer-index bits;
        // the fingers then start 100 px apart.
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 150, 200, 150));
        // The gap grows by 20 px per step, from 100 to 500, which is five times the start.
        for (int d = 10; d <= 200; d += 10) {
            map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - d, 150, 200 + d, 150));
        }
        // The gap shrinks back to 300, three times the start; the scale must follow it down from
        // the four-times cap.
        for (int d = 190; d >= 100; d -= 10) {
            map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - d, 150, 200 + d, 150));
        }
        // Compared with the fitted scale read before the gesture, so the check holds whatever size
        // the view laid the map out at.
        assertEquals(3 * fit[Matrix.MSCALE_X], scale(map), 0.01f);
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 150, 300, 150));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, 150));
        // A one-finger drag of 280 px to the right.
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 150));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 150));
        map.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 150));
        // Point (700, 200) is where D002's position marker lies in the bitmap (see above).
        assertFalse(inView(map, 700, 200));
        // The location button must bring that point back into the view without resetting the zoom.
        a.findViewById(R.id.locationBtn).performClick();
        assertTrue(inView(map, 700, 200));
        // my place is brought to where the top of the map was before zooming
        float[] p = {700, 200};
        map.getImageMatrix().mapPoints(p);
        // Allows 2 px of rounding in the matrix arithmetic.
        assertEquals(fit[Matrix.MTRANS_Y], p[1], 2);
    }

    private static float scale(ImageView map) {
        float[] v = new float[9];
        map.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** A touch of one or two fingers at the given points. */
    private static MotionEvent touch(int action, float... xy) {
        // The arguments are x, y pairs, so one pair makes one finger and two pairs make two.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, which keeps ids stable across the events of one
            // gesture.
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Times, meta state, buttons, device, edge flags, source and flags are all 0, and the
        // precisions are 1; only the action and the pointers matter to the map.
        return MotionEvent.obtain(0, 0, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Whether the map's pixel is on the screen, where the view's matrix puts it. */
    private static boolean inView(ImageView map, float x, float y) {
        float[] p = {x, y};
        // Maps a bitmap pixel through the image matrix into view coordinates, then compares it
        // with the view's bounds.
        map.getImageMatrix().mapPoints(p);
        return p[0] >= 0 && p[0] < map.getWidth() && p[1] >= 0 && p[1] < map.getHeight();
    }

    @Test
    public void unknownDeviceShowsNoRecord() {
        CarParkingActivity a = lotMap("D999");
        // An unknown device number yields the no-record text and no map at all.
        waitFor(() -> a.findViewById(R.id.noRecordTxt).getVisibility() == View.VISIBLE);
        assertNull(shown(a));
    }

    private static void search(CarParkingActivity a, String plate) {
        EditText bar = a.findViewById(R.id.SearchBar);
        bar.setText(plate);
        // Acts as the keyboard's search key; setting the text alone does not start a search.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchingMyCarListsPhotosAndDrawsTheRoute() {
        CarParkingActivity a = lotMap("D001");
        waitFor(() -> shown(a) != null && pixel(shown(a), -300, -200) == MY_PLACE);
        // A partial plate in lower case; the test expects it to find two cars.
        search(a, "浙a12");
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoListActivity.class.getName(), list.getComponent().getClassName());
        // The search result is handed to the photo list through the DataManager singleton and not
        // through the intent.
        assertEquals(2, DataManager.get().getCarList().size());

        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, list).setup().get();
        JazzyViewPager pager = photos.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 is the first car in the list.
        View page = pager.findViewFromObject(0);
        assertEquals("车牌：浙A12345\n车位：B1-A区12号\n停车时间：2026-12-15 08:30",
                ((TextView) page.findViewById(R.id.text)).getText().toString());
        // Tapping a page opens the large photo, whose URL is built from that car's plate.
        page.performClick();
        Intent detail = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("url").endsWith("/admin/cars/浙A12345.png"));
        PhotoDetailActivity big = Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get();
        waitFor(() -> ((ImageView) big.findViewById(R.id.image)).getDrawable() != null);

        // The find button finishes the list and returns the chosen car as a serializable extra
        // named "car".
        photos.findViewById(R.id.find_btn).performClick();
        assertTrue(photos.isFinishing());
        Intent found = shadowOf(photos).getResultIntent();
        assertEquals("浙A12345", ((Car) found.getSerializableExtra("car")).getCarNumber());
        // Delivers the list's result to the map as if the list had closed, which triggers drawing
        // the route.
        shadowOf(a).receiveResult(list, Activity.RESULT_OK, found);
        // the car at (250, 200); both aisles make ways of one length, the first (y = -150) is taken
        waitFor(() -> pixel(shown(a), 260, 200) == CAR_PLACE);
        // Traced from my place at (-300, -200): up through (-300, -175) to the aisle at y = -150,
        // along it through (0, -150), then up through (250, 0) to the car.
        assertTrue(red(pixel(shown(a), -300, -175)));
        assertTrue(red(pixel(shown(a), 0, -150)));
        assertTrue(red(pixel(shown(a), 250, 0)));
        // A point on the other aisle, at y = 150, which the route does not take.
        assertFalse(red(pixel(shown(a), 0, 150)));
    }

    @Test
    public void searchWithoutMatchStaysOnTheMap() {
        CarParkingActivity a = lotMap("D001");
        waitFor(() -> shown(a) != null);
        search(a, "XYZ");
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rememberedCarIsOfferedAgain() {
        CarParkingActivity first = lotMap("D001");
        waitFor(() -> shown(first) != null);
        // A full plate this time, which the test expects to put the car at (-90, 220).
        search(first, "浙A12888");
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent list = shadowOf(first).getNextStartedActivity();
        PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class, list).setup().get();
        photos.findViewById(R.id.find_btn).performClick();
        shadowOf(first).receiveResult(list, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        // Once the car is drawn, the found car is kept and offered the next time the same device's
        // map opens.
        waitFor(() -> pixel(shown(first), -90, 220) == CAR_PLACE);

        CarParkingActivity again = lotMap("D001");
        // The offer comes as a dialog while the second map is being created, before its bitmap has
        // loaded.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.tip_title), shadowOf(ask).getTitle().toString());
        assertEquals(again.getString(R.string.get_pre_carLocation_tip), shadowOf(ask).getMessage().toString());
        // Accepting the offer must draw the remembered car together with my own place.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(again) != null && pixel(shown(again), -90, 220) == CAR_PLACE);
        assertEquals(MY_PLACE, pixel(shown(again), -300, -200));

        CarParkingActivity fresh = lotMap("D001");
        // Declining the offer must give a map without the car.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(fresh) != null && pixel(shown(fresh), -300, -200) == MY_PLACE);
        settle();
        // The settle first lets any late redraw happen, so a car drawn after the bitmap appeared
        // would still be caught.
        assertTrue(pixel(shown(fresh), -90, 220) != CAR_PLACE);
    }
}
