/*
 * Owns at most one Camera behind synchronized methods. The previewing flag makes start and stop
 * safe to repeat, and frames are requested only while previewing. Opening goes through the
 * OpenCameraInterface from OpenCameraManager, and a null result from it becomes an IOException.
 */
package com.solnodor.zxing.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.solnodor.zxing.camera.open.OpenCameraInterface;
import com.solnodor.zxing.camera.open.OpenCameraManager;

import java.io.IOException;

/**
 * 相机管理：开启/关闭相机，开始/停止预览，请求一帧预览数据
 */
public final class CameraManager {

	private final OpenCameraInterface openCameraInterface;
	private Camera camera;
	private boolean previewing;

	public CameraManager() {
		openCameraInterface = new OpenCameraManager().build();
	}

	/**
	 * 开启相机并设置预览界面
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An already open camera is reused, with the orientation and surface applied again.
		if (camera == null) {
			camera = openCameraInterface.open();
			if (camera == null) {
				throw new IOException("camera not available");
			}
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		camera.setPreviewDisplay(holder);
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so that no frame arrives after stopping.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据，交给callback的onPreviewFrame
	 */
	public synchronized void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null && previewing) {
			// One-shot: only the next frame is delivered, so the callback must ask again for each
			// later frame.
			camera.setOneShotPreviewCallback(callback);
		}
	}

}
