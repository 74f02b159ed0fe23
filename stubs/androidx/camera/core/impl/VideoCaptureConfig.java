// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core.impl;

import android.util.Size;
import androidx.camera.core.VideoCapture;

public final class VideoCaptureConfig {
  private VideoCaptureConfig() {
  }

  public static final class Builder {
    private Size targetResolution;
    private int targetRotation;

    public Builder setTargetResolution(Size size) {
      targetResolution = size;
      return this;
    }

    public Builder setTargetRotation(int rotation) {
      targetRotation = rotation;
      return this;
    }

    public VideoCapture build() {
      return new VideoCapture(targetResolution, targetRotation);
    }
  }
}
