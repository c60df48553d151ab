/*
 * Shows a parking-lot map for a device serial number, marks the user's position on it, and draws
 * the path to a parked car. On start, the serial number from the intent is compared with the one
 * saved in private preferences: a match with a saved car offers to reload that car's route,
 * otherwise GetMapInfoTask fetches the map. The image loads asynchronously, after which a handler
 * message draws the location marker. A plate search runs GetCarPicsTask, PhotoListActivity returns
 * the chosen car, and the road from GetRoadTask is drawn over mBitmap.
 */
package com.mm.vehicle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.kingdo.yw.R;
import com.google.inject.Inject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.mm.common.BaseActivity;
import com.mm.dss.webservice.entity.Area;
import com.mm.dss.webservice.entity.Car;
import com.mm.dss.webservice.entity.Map;
import com.mm.dss.webservice.entity.Point;
import com.mm.dss.webservice.entity.Road;
import com.mm.dss.webservice.module.IDssServiceStub;
import com.mm.view.CommonTitle;
import com.mm.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class CarParkingActivity extends BaseActivity implements GetMapInfoTask.ITaskResult, GetCarPicsTask.ITaskResult, GetRoadTask.ITaskResult, CommonTitle.OnTitleClickListener,
        GetPreCarParkingInfoTask.ITaskResult
{
    /**
     * Request code for PhotoListActivity, matched in onActivityResult.
     */
    private final int CAR_PARKING_CODE = 0;
    private final int MESSAGE_LOCATION = 1001;
    private final int MESSAGE_GET_PRE_LOCATION = 1002;
    private final String SHARE_PREFERENCES = "CAR_PARKING_SHAVE_PREFRENCES";
    private final String SERIAL_NUM = "Serial_Num";

    /**
     * Read from the intent; every task uses it, and it is stored for comparison on the next
     * launch.
     */
    private String serialNumber = "";
    private Button button;
    /**
     * Holds the downloaded map image. drawLocation reads it, and the handler then replaces it with
     * the marked copy, so later road drawings include the location marker.
     */
    private Bitmap mBitmap;
    /**
     * Position as fractions of the image width and height, kept as strings, used by showMyLocation
     * to scroll the view.
     */
    private Point mMyLocationPoint;
    private CommonTitle mTitle;
    private Handler mMessageHandler;

    private Map mCurrentMap;
    /**
     * Set once the previous car's route has been fetched; the handler then draws mPreRoad right
     * after marking the location.
     */
    private boolean mIsGetPreLocation = false;
    private Road mPreRoad;

    @Inject
    private IDssServiceStub mServiceStub;
    private EditText mSearchBar = null;
    private PhotoView mParkingMap = null;

    private TextView mNoRecordTip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_parking);
        mParkingMap = (PhotoView) findViewById(R.id.parking_img);

        button = (Button) findViewById(R.id.locationBtn);
        mSearchBar = (EditText) findViewById(R.id.SearchBar);

        mNoRecordTip = (TextView) findViewById(R.id.noRecordTxt);
        mNoRecordTip.setVisibility(View.GONE);

        mTitle = (CommonTitle) findViewById(R.id.title);
        mTitle.setOnTitleClickListener(this);

        setListener();
        initHandler();
        setServiceInfo();
    }

    /**
     * Null or empty values are ignored, so the preference keeps the previous serial number.
     */
    private void saveSerialNum(String serialNum)
    {
        if(serialNum == null || serialNum.equals(""))
        {
            return;
        }
        SharedPreferences mSharedPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SERIAL_NUM, serialNum);
        editor.commit();
    }

    private String getSerialNum()
    {
        SharedPreferences mSharedPreferences = getSharedPreferences();
        return mSharedPreferences.getString(SERIAL_NUM, "");
    }

    private SharedPreferences getSharedPreferences()
    {
        return getSharedPreferences(SHARE_PREFERENCES, MODE_PRIVATE);
    }

    /**
     * The intent must carry "serialNumber", since equals is called on it. A missing port (-1)
     * becomes "", so the service URL has no port part. The previous-car dialog appears only when
     * the serial matches the stored one and a car is stored.
     */
    private void setServiceInfo()
    {
        String host = getIntent().getStringExtra("host");
        int port = getIntent().getIntExtra("port", -1);
        serialNumber = getIntent().getStringExtra("serialNumber");
        String poString = (-1 == port) ? "" : "" + port;
        mServiceStub.setServiceUrl(host, poString);
        String preSerialNum = getSerialNum();
        Car car = getCurrentCar();
        if(serialNumber.equals(preSerialNum) && car != null)
        {
            showSettingsAlert();
        } 
        else
        {
            saveSerialNum(serialNumber);
            new GetMapInfoTask(this, serialNumber, this).execute();
        }
    }

    private void initHandler()
    {
        // Created in onCreate on the main thread, so handleMessage runs there and can update the
        // image view after a download callback.
        this.mMessageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case MESSAGE_LOCATION: {
                    // Relies on mCurrentMap having been set by onSuccess(Map) before the image
                    // load that sends this message.
                    mBitmap = drawLocation(mCurrentMap.getArea());
                    if (mBitmap != null && mParkingMap != null)
                    {
                        mParkingMap.setImageBitmap(mBitmap);
                        // Draws the previous car's road on top of the freshly marked bitmap.
                        if (mIsGetPreLocation)
                        {
                            onSuccess(mPreRoad);
                        }
                    }
                    break;
                }

                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void setListener()
    {
        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false leaves the editor's default action handling in place; an empty
                // search makes the task return an empty list, which is ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO)
                {
                    new GetCarPicsTask(CarParkingActivity.this, v.getText().toString().trim(), CarParkingActivity.this).execute();
                }
                return false;
            }
        });

    }

    @Override
    public void onSuccess(Map map)
    {
        Log.e("CarParking", "" + map);
        // An empty id or URL means no map was found, so the tip is shown and no image is loaded.
        if (map == null || map.getId().equals("") || map.getUrl().equals(""))
        {
            mNoRecordTip.setVisibility(View.VISIBLE);
        }
        else
        {
            mCurrentMap = map;
            getLoad(map.getUrl());
        }
    }

    /**
     * Returns null for a null area, otherwise a new ARGB copy of mBitmap with the marker centred
     * on the area point. For example, a 800x600 image with point (100, 50) puts the marker at
     * (500, 250), stored as fractions 0.625 and about 0.4167.
     */
    private Bitmap drawLocation(Area area)
    {
        if (null == area)
        {
            return null;
        }

        final int width = this.mBitmap.getWidth();
        final int height = this.mBitmap.getHeight();
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(newb);
        canvasTemp.drawBitmap(this.mBitmap, 0, 0, null);

        // area coordinates are relative to the image centre, y pointing up
        float locationX = Float.parseFloat(area.getPointX()) + width / 2.0F;
        float locationY = Float.parseFloat(area.getPointY()) * (-1) + height / 2.0F;
        mMyLocationPoint = new Point();
        mMyLocationPoint.x = "" + (locationX / width);
        mMyLocationPoint.y = "" + (locationY / height);
        Paint paint = getPaint();
        Bitmap mlb = getMyLocationBitmap();
        canvasTemp.drawBitmap(mlb, locationX - mlb.getWidth() / 2, locationY - mlb.getHeight() / 2, paint);
        // The save and restore are balanced with no drawing between them, leaving the canvas state
        // unchanged.
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvasTemp.restore();

        return newb;
    }

    @Override
    public void onSuccess(Road road)
    {
        // The road is drawn over mBitmap without storing the result, so each new road replaces the
        // previous one on screen while the marker stays.
        if (road != null && mParkingMap != null)
        {
            Bitmap bitmap = getBitmap(road, mBitmap);
            if (bitmap != null)
            {
                mParkingMap.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns null when either argument is null, the input bitmap itself when there are fewer than
     * two points, and otherwise a new bitmap with the path and the car icon.
     */
    private Bitmap getBitmap(Road road, Bitmap bitmap)
    {
        if (road == null || bitmap == null)
        {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(newb);
        canvasTemp.drawBitmap(bitmap, 0, 0, null);

        List<Point> points = road.getAreaPoints();
        // With one point the array would have 0 floats, and with none it would have -4, so there
        // is nothing to draw.
        if (points.size() * 4 - 4 <= 0)
        {
            return bitmap;
        }

        // n points become 2n-2 entries and 4n-4 floats. For example, A, B, C becomes A, B, B, C: 8
        // floats, drawn as lines A-B and B-C.
        float[] ps = new float[points.size() * 4 - 4];
        int index = 0;
        int pointIndex = 0;
        // inner points are doubled so that drawLines draws a connected path
        List<Point> newPoints = new ArrayList<Point>();
        for (Point point : points)
        {
            pointIndex++;
            if (pointIndex == 1)
            {
                newPoints.add(point);
            }
            else if (pointIndex == points.size())
            {
                newPoints.add(point);
            }
            else
            {
                newPoints.add(point);
                newPoints.add(point);
            }

        }

        for (Point point : newPoints)
        {
            // Road points use the same centred, y-up coordinates as the area point in
            // drawLocation.
            ps[index++] = Float.parseFloat(point.x) + width / 2.0F;
            ps[index++] = Float.parseFloat(point.y) * (-1) + height / 2.0F;
        }
        Paint paint = getPaint();
        Bitmap mcb = getCarPlaceBitmap();
        // The last two floats are the final point, where the car icon is centred.
        canvasTemp.drawBitmap(mcb, ps[ps.length - 2] - mcb.getWidth() / 2, ps[ps.length - 1] - mcb.getHeight() / 2, paint);
        canvasTemp.drawLines(ps, paint);
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);// 保存
        canvasTemp.restore();

        return newb;
    }

    private Paint getPaint()
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        return paint;
    }

    /**
     * A failed load leaves mBitmap unchanged and sends no message, so no marker is drawn; a null
     * or empty URL is ignored.
     */
    private void getLoad(String url)
    {
        if (url == null || url.equals(""))
        {
            return;
        }
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        BitmapDisplayConfig bitmapConfig = new BitmapDisplayConfig();
        bitmapConfig.setShowOriginal(true);
        bitmapUtils.display(mParkingMap, StringUtils.getUtf8Url(url), bitmapConfig, new BitmapLoadCallBack<ImageView>()
        {
            @Override
            public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4)
            {
                // Stored before the message is sent, so the handler's drawLocation draws on this
                // image.
                mBitmap = arg2;
                sendMessage(MESSAGE_LOCATION);
            }

            @Override
            public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2)
            {
            }
        });
    }

    private void sendMessage(int message)
    {
        Message msg = new Message();
        msg.what = message;
        this.mMessageHandler.sendMessage(msg);
    }

    @Override
    public void onSuccess(final List<Car> res)
    {
        // An empty result does nothing, and no tip is shown.
        if (res == null || res.size() == 0)
        {
            return;
        }
        else
        {
            goToCarPicView(res);
        }
    }

    private void goToCarPicView(List<Car> res)
    {
        // The list is handed over through the DataManager singleton, not the intent.
        DataManager.get().setCarList(res);
        Intent intent = new Intent(CarParkingActivity.this, PhotoListActivity.class);
        startActivityForResult(intent, CAR_PARKING_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results with data are handled, and the result must carry a Car under "car".
        if (requestCode == CAR_PARKING_CODE && resultCode == RESULT_OK && data != null)
        {
            final Car car = (Car) data.getSerializableExtra("car");
            Area area = new Area();
            area.setAreaId(car.getAreaId());
            area.setPointX(car.getPointX());
            area.setPointY(car.getPointY());
            // Saved before the road request, so a later launch with the same serial can offer this
            // car again.
            saveCurrentCar(car);
            new GetRoadTask(this, serialNumber, area, this).execute();

        }
    }

    private void saveCurrentCar(Car car)
    {
        SharedPreferences spPreferences = getSharedPreferences();
        SharedPreferences.Editor editor = spPreferences.edit();
        editor.putString("Car_Area_Id", car.getAreaId());
        editor.putString("Car_Point_X", car.getPointX());
        editor.putString("Car_Point_Y", car.getPointY());
        editor.commit();
    }

    /**
     * Returns a Car when any of the three stored strings is non-empty, and null only when all are
     * empty.
     */
    private Car getCurrentCar()
    {
        Car car = null;
        SharedPreferences spPreferences = getSharedPreferences();
        String areaId = spPreferences.getString("Car_Area_Id", "");
        String pointX = spPreferences.getString("Car_Point_X", "");
        String pointY = spPreferences.getString("Car_Point_Y", "");
        if(!areaId.equals("") || !pointX.equals("") || !pointY.equals(""))
        {
            car = new Car();
            car.setAreaId(areaId);
            car.setPointX(pointX);
            car.setPointY(pointY);
        }
        return car;
    }

    private Bitmap getMyLocationBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.map_body_myplace);
    }

    private Bitmap getCarPlaceBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.map_body_carplace);
    }

    /**
     * Does nothing until drawLocation has set mMyLocationPoint.
     */
    private void showMyLocation()
    {
        if (mParkingMap != null && mMyLocationPoint != null)
        {
            // For example, fractions 0.625 and 0.4167 with a view 1080 wide and an 800x600 bitmap
            // give tx 675 and ty about 337.
            float x = Float.parseFloat(mMyLocationPoint.x);
            float y = Float.parseFloat(mMyLocationPoint.y);
            int tx = (int) (mParkingMap.getWidth() * x);
            // the map spans the view's width and keeps its bitmap's proportions
            int ty = (int) (mParkingMap.getWidth() * y * mBitmap.getHeight() / mBitmap.getWidth());
            mParkingMap.toLocation(tx, ty);
        }

    }

    public void onClick(View v)
    {
        if (v == button)
        {
            showMyLocation();
        }
    }

    @Override
    public void onCommonTitleClick(int index)
    {
        // Index 0 closes the activity, and other indices are ignored.
        switch (index)
        {
        case 0: {
            finish();
            break;
        }

        default:
            break;
        }
    }

    public void showSettingsAlert()
    {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(R.string.tip_title));

        alertDialog.setMessage(getString(R.string.get_pre_carLocation_tip));

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK fetches the map together with the previous road for the stored car.
                new GetPreCarParkingInfoTask(CarParkingActivity.this, serialNumber, getCurrentCar(), CarParkingActivity.this).execute();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel ignores the stored car and loads the map as for a new serial.
                dialog.cancel();
                new GetMapInfoTask(CarParkingActivity.this, serialNumber, CarParkingActivity.this).execute();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onSuccess(Map map, Road road)
    {
        // onSuccess(map) only starts the image load. The flag and road set afterwards are read
        // when the location message is handled, so the road is drawn after the marker.
        onSuccess(map);
        mIsGetPreLocation = true;
        mPreRoad = road;
    }
}
