// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
  private Preview(Size targetResolution, int targetRotation) {
    super(targetResolution, targetRotation);
  }

  /** The provider is handed this preview, and shows its camera's frames while it is bound. */
  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    // Calls the provider at once with this preview, whereas CameraX requests a surface only once
    // bound.
    surfaceProvider.onSurfaceRequested(this);
  }

  public interface SurfaceProvider {
    void onSurfaceRequested(Preview preview);
  }

  public static final class Builder extends UseCase.TargetBuilder<Builder> {
    public Preview build() {
      return new Preview(targetResolution, targetRotation);
    }
  }
}
