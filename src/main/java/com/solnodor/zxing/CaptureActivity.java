/*
 * A barcode scanning screen: once the preview surface exists, it opens the camera, starts the
 * preview and asks for one frame. DecodeTask decodes that frame on a pool thread, first as
 * delivered and then rotated. A miss asks for the next one-shot frame, and decodeTask also serves
 * as the guard that skips frames while a decode is pending; a hit returns the text and finishes.
 * hasSurface decides whether onResume may open the camera at once or must wait for surfaceCreated.
 */
package com.solnodor.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solnodor.zxing.camera.CameraManager;
import com.solnodor.zxing.common.executor.AsyncTaskExecInterface;
import com.solnodor.zxing.common.executor.DefaultAsyncTaskExecInterface;

/**
 * 扫码界面：相机预览，逐帧在后台线程解码，解出后以 ZXingConstant.ResultCodeSuc 返回，
 * extra "result" 为条码内容
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private CameraManager cameraManager;
	private AsyncTaskExecInterface taskExec;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private DecodeTask decodeTask;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sr_zxing_capture);
		findViewById(R.id.id_plugin_header_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cameraManager = new CameraManager();
		taskExec = new DefaultAsyncTaskExecInterface();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			// The surface survived the pause, so surfaceCreated will not fire again and the camera
			// is opened here.
			initCamera(holder);
		} else {
			// 等surfaceCreated后再开启相机
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (decodeTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no further frame
			// is requested after pausing.
			decodeTask.cancel(true);
			decodeTask = null;
		}
		cameraManager.stopPreview();
		cameraManager.closeDriver();
		// The callback is only registered while the surface is still awaited.
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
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
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder);
			cameraManager.startPreview();
			cameraManager.requestPreviewFrame(this);
		} catch (Exception e) {
			// 相机不可用（无权限或被占用）
			e.printStackTrace();
			cameraManager.closeDriver();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 一帧预览数据（默认NV21，前 宽*高 字节为亮度），交给后台线程解码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || decodeTask != null) {
			return;
		}
		// Dimensions come from the current preview size; data must hold at least width * height
		// luminance bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeTask = new DecodeTask(size.width, size.height);
		taskExec.execute(decodeTask, data);
	}

	/**
	 * 解码成功：返回结果并关闭
	 */
	private void handleDecode(String text) {
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(ZXingConstant.ResultCodeSuc, intent);
		finish();
	}

	private Result decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		try {
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Cleared after every attempt, hit or miss, because the reader is reused for each
			// frame.
			multiFormatReader.reset();
		}
	}

	/**
	 * 相机画面横向，竖持手机时条码在帧中是竖的：亮度数据顺时针转90度
	 */
	private static byte[] rotate(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source (x, y) goes to row x, column height-1-y of an image that is height wide.
				// With width 4 and height 2, (0,0) lands at index 1 and (3,1) at index 6.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return rotated;
	}

	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... params) {
			Result result = decode(params[0], width, height);
			if (result == null && !isCancelled()) {
				// The rotated image is height wide and width high, hence the swapped arguments;
				// this pass is skipped once the task is cancelled.
				result = decode(rotate(params[0], width, height), height, width);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Cleared before either branch so that onPreviewFrame accepts the next frame.
			decodeTask = null;
			if (result != null) {
				handleDecode(result.getText());
			} else {
				// 未解出，再取下一帧
				cameraManager.requestPreviewFrame(CaptureActivity.this);
			}
		}
	}

}
