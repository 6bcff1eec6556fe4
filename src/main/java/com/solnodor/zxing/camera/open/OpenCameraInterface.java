package com.solnodor.zxing.camera.open;

import android.hardware.Camera;

/**
 * Abstraction over opening a {@link Camera}.
 */
public interface OpenCameraInterface {
	/**
	 * @return a {@link Camera} instance that is ready for use
	 */
	Camera open();
}
