// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.util.Size;

public final class ImageAnalysis extends UseCase {
  private ImageAnalysis(Size targetResolution, int targetRotation) {
    super(targetResolution, targetRotation);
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

    public ImageAnalysis build() {
      return new ImageAnalysis(targetResolution, targetRotation);
    }
  }
}
