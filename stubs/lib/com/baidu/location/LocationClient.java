/*
 * Stand-in for the Baidu location SDK's LocationClient (a device service, not served by any
 * registry): start() delivers the platform LocationManager's last known position, GPS first, to
 * the registered listeners on the main thread, as a BDLocation. Without one nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here; the Baidu SDK applies the option's location mode and coordinate type.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (last == null) {
                try {
                    last = lm.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission or no such provider: no position from it
                }
            }
        }
        if (last == null) {
            return;
        }
        // Platform coordinates pass unconverted; the Baidu SDK converts them to the coordinate
        // type set in the options.
        final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
        handler.post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener l : listeners) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
