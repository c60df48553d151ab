/*
 * Runs a QR scan loop in which at most one preview frame is in flight at a time. Once the preview
 * surface exists, initCamera opens the camera, starts the preview and a decode thread, then asks
 * for a single frame. previewCallback forwards that frame to the decode thread, and decode posts
 * success or failure back to resultHandler on the main thread. A failure asks for the next frame
 * at once, while a success calls handleDecode, which asks again only after RESTART_DELAY. onPause
 * stops the thread and releases the camera, and onResume restarts the loop if the surface
 * survived.
 */
package com.mm.dss.Zxing.Demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mm.dss.Zxing.camera.CameraManager;

import java.io.IOException;
import java.util.Collections;

/**
 * Scans QR codes: shows the camera preview on preview_view and decodes preview frames on a
 * background thread until one holds a code, which goes to handleDecode. Subclasses give the
 * layout and set up the title.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Milliseconds between a successful read and the next frame request: 1500 gives the user 1.5 s
	 * before scanning resumes.
	 */
	private static final long RESTART_DELAY = 1500;

	/**
	 * Tracks whether preview_view's surface exists. It outlives onPause, so onResume can start the
	 * camera at once instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Shared across frames and used only from decode, which runs on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/** Results of the decode thread, on the main thread. */
	private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A read goes to handleDecode with no bitmap. A miss, or the delayed restart after a
			// read, asks for one more frame.
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((Result) msg.obj, null);
			} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
				requestFrame();
			}
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The frame size comes from the camera's current parameters and travels in arg1 and
			// arg2, with the byte array in obj.
			Camera.Size size = camera.getParameters().getPreviewSize();
			// decodeHandler is null after onPause, so a frame arriving then is dropped and no new
			// request follows.
			if (decodeHandler != null) {
				decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
			}
		}
	};

	public abstract int getContentView();

	public abstract void setTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());
		CameraManager.init(getApplication());
		// Limiting the hints to QR_CODE keeps the reader from trying every other format on each
		// frame.
		reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
				Collections.singletonList(BarcodeFormat.QR_CODE)));
		setTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Drops a pending restart_preview so a delayed restart cannot ask for a frame after the
		// pause.
		resultHandler.removeCallbacksAndMessages(null);
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		// The preview is stopped, which also clears the one-shot callback, before the camera is
		// released.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// If the camera cannot be opened, the method returns before any preview or decode
			// thread exists, so nothing is scanned until the next resume or surface.
			CameraManager.get().openDriver(holder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		CameraManager.get().startPreview();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// This is the first frame request; later ones come only from resultHandler.
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(previewCallback);
	}

	/** On the decode thread: the frame's luminance is its first width x height bytes (NV21). */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// Treats the first width × height bytes of the NV21 frame as luminance over the whole
			// frame, unmirrored. For example, 640 × 480 reads 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// reset runs in finally, so the state left by decodeWithState is cleared after every
			// frame, found or not.
			reader.reset();
		}
		if (result != null) {
			resultHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} else {
			resultHandler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/**
	 * A code was read. Scanning goes on a little later, for when this screen stays open.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		// Subclasses override this to act on the result. The bitmap argument is always null when
		// called from this class.
		resultHandler.sendEmptyMessageDelayed(R.id.restart_preview, RESTART_DELAY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera and starting a second decode
		// thread.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera on a
		// surface that is gone.
		hasSurface = false;
	}
}
