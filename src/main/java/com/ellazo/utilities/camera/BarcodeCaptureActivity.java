/*
 * Scans barcodes from the live camera preview. The camera is opened in onResume and released in
 * onPause, while the surface callbacks track whether the preview surface exists; the preview
 * starts at whichever of the two comes second. A failed decode waits for the next frame, while a
 * success stops frame delivery, opens the result screen and finishes this one.
 */
package com.ellazo.utilities.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ellazo.merchant.R;
import com.ellazo.merchant.activities.barcode.BarcodeScanResultActivity;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames with zxing; the first barcode found opens
 * BarcodeScanResultActivity with "text" and "format".
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True once the preview surface exists; the preview starts only then.
	 */
	private boolean hasSurface = false;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_capture);
		ImageView ivBack = (ImageView) findViewById(R.id.btn_barcode_capture_back);
		ivBack.setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The frames are asked for right away; the preview itself waits for the surface.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// If the surface already exists, surfaceCreated will not fire again, so the preview must
		// start here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame reaches onPreviewFrame with a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The frame is NV21 at the preview size; its luminance plane is what zxing reads.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame: left 0, top 0, full width and height; for a 640x480
		// preview that is the first 307200 bytes, and the final false means no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A frame with no readable barcode ends here, and the next frame is tried.
			return;
		} finally {
			reader.reset();
		}
		// Stops further frames, so a second decode cannot open the result screen again before
		// finish takes effect.
		camera.setPreviewCallback(null);
		Intent intent = new Intent(this, BarcodeScanResultActivity.class);
		intent.putExtra("text", result.getText());
		intent.putExtra("format", result.getBarcodeFormat().toString());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_barcode_capture_back:
			finish();
			break;
		default:
			break;
		}
	}
}
