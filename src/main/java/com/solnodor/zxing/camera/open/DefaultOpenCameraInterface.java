/*
 * Uses the no-argument Camera.open, which returns null on devices without a back-facing camera.
 */
package com.solnodor.zxing.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

  @Override
  public Camera open() { // 默认开启后置摄像头
    return Camera.open();
  }

}
