// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core.impl;

import androidx.camera.core.UseCase;
import androidx.camera.core.VideoCapture;

public final class VideoCaptureConfig {
  private VideoCaptureConfig() {
  }

  public static final class Builder extends UseCase.TargetBuilder<Builder> {
    public VideoCapture build() {
      return new VideoCapture(targetResolution, targetRotation);
    }
  }
}
