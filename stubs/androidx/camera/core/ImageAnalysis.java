// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.util.Size;

public final class ImageAnalysis extends UseCase {
  private ImageAnalysis(Size targetResolution, int targetRotation) {
    super(targetResolution, targetRotation);
  }

  public static final class Builder extends UseCase.TargetBuilder<Builder> {
    public ImageAnalysis build() {
      return new ImageAnalysis(targetResolution, targetRotation);
    }
  }
}
