/*
 * Activity that scans a QR code with the camera. onCreate registers for surface events.
 * surfaceCreated opens the camera at once, or asks for the camera permission first. Each preview
 * frame goes to onPreviewFrame, which tries to decode it. The first success releases the camera
 * and returns the text. A refused permission or a camera failure ends the activity, and
 * surfaceDestroyed releases the camera.
 */
package com.pritevo.anycam.activity.device;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.pritevo.anycam.R;

/**
 * 扫描二维码：相机预览的每一帧（NV21）交给 zxing 解码，解出后以 extra "scanresult" 返回
 */
public class ScanQRCode extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * The request code sent with the permission request and checked again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrcode);
		SurfaceView preview = (SurfaceView) findViewById(R.id.scan_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so openCamera can attach the preview later, after a permission grant.
		mHolder = holder;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The mHolder check covers a surface destroyed while the permission dialog was open. A
		// denial, or a missing surface, finishes the activity.
		if (requestCode == REQUEST_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && mHolder != null) {
			openCamera();
		} else {
			finish();
		}
	}

	private void openCamera() {
		try {
			mCamera = Camera.open();
			// setDisplayOrientation(90) rotates only the on-screen preview. The frame bytes passed
			// to onPreviewFrame keep the sensor orientation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mCamera.setDisplayOrientation(90);
			}
			mCamera.setPreviewDisplay(mHolder);
			// Delivers every preview frame to onPreviewFrame. Camera callbacks come on the looper
			// of the thread that called open(), here the UI thread.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.scan_qr_no_camera, Toast.LENGTH_SHORT).show();
			releaseCamera();
			finish();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// For NV21 data, PlanarYUVLuminanceSource reads only the first width*height bytes, the
			// Y plane, as luminance. For 640x480, that is 307200 of the 460800 bytes. The crop
			// covers the whole frame with no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Releasing first stops further frames from arriving while the activity finishes.
			releaseCamera();
			Intent intent = new Intent();
			intent.putExtra("scanresult", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有可读的二维码，等下一帧
		} finally {
			// Runs for every frame, whether it decoded or not, so the reader starts fresh for the
			// next one.
			mReader.reset();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A null holder tells onRequestPermissionsResult that there is no surface to preview on.
		mHolder = null;
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopPreview, so no frame reaches onPreviewFrame on a
			// camera that is being released. mCamera is set to null so later calls skip the
			// release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
