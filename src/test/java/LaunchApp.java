/*
 * Boots a FindCarServer next to the inherited ParkServer and prints their addresses and the lot's
 * QR text, so the two can be reached by hand. It then asks the package manager for every launcher
 * activity of the app's package, starts each one with the launcher intent aimed at it, gives
 * pending network calls about a second, and saves a 720 by 1280 screenshot of it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velvara.kingdo.yw.application.KdApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command: boots the stand-in servers with their sample data, saves the
 * server address in the app's settings, opens each launcher entry and writes a screenshot of it
 * to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestCase {

    @Test
    public void launch() throws Exception {
        FindCarServer findCar = new FindCarServer(0);
        System.out.println("ParkServer at " + server.address() + "; find-car QR code text: " + findCar.qrText("D001"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(KdApplication.context().getPackageName());
        List<ResolveInfo> entries = KdApplication.context().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo entry : entries) {
            // The class comes from the manifest entry, so an entry that is not an Activity
            // subclass fails here with a ClassCastException.
            Class<? extends Activity> cls = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, new Intent(main).setClassName(
                    KdApplication.context(), entry.activityInfo.name)).setup().get();
            // Gives the network replies started during setup time to arrive before the screenshot
            // is taken.
            settle();
            File png = screenshot(a, cls.getSimpleName());
            System.out.println("launched " + cls.getName() + ", screenshot " + png);
        }
        findCar.stop();
    }

    /** Lays the window out at a phone's size and draws it into a PNG under target/. */
    static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // EXACTLY specs fix the size at 720 by 1280 whatever the default display is; without this
        // layout pass the window would draw at no size at all.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Paths are relative to the working directory; mkdirs creates target/screenshots on first
        // use.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out.getAbsoluteFile();
    }
}
