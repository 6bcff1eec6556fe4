/*
 * A factory whose build returns a new DefaultOpenCameraInterface on every call.
 */
package com.solnodor.zxing.camera.open;

/**
 * 提供开启相机的实现
 */
public final class OpenCameraManager {

	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}
