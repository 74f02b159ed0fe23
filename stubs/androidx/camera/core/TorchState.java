// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

public final class TorchState {
  public static final int OFF = 0;
  public static final int ON = 1;

  private TorchState() {
  }
}
