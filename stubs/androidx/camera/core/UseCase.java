// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;
import android.view.Surface;
import java.io.ByteArrayOutputStream;

/** What the use cases share: the camera they are bound to, their target size and rotation. */
public abstract class UseCase {
  private Camera camera;
  /**
   * Left unset, the size is 640 by 480 here, whereas CameraX chooses from the camera's supported
   * sizes.
   */
  private Size targetResolution = new Size(640, 480);
  private int targetRotation = Surface.ROTATION_0;

  UseCase(Size targetResolution, int targetRotation) {
    if (targetResolution != null) {
      this.targetResolution = targetResolution;
    }
    this.targetRotation = targetRotation;
  }

  /** Called by ProcessCameraProvider when it binds (camera) or unbinds (null) this use case. */
  public void setCamera(Camera camera) {
    this.camera = camera;
  }

  public Camera getCamera() {
    return camera;
  }

  public int getTargetRotation() {
    return targetRotation;
  }

  public void setTargetRotation(int rotation) {
    targetRotation = rotation;
  }

  /** The target size turned the way the lens's buffer lies. */
  Size bufferSize() {
    boolean sideways = camera.getRotationDegrees(targetRotation) % 180 != 0;
    return sideways
        ? new Size(targetResolution.getHeight(), targetResolution.getWidth())
        : targetResolution;
  }

  /** A JPEG of what the camera sees, at the given size. */
  byte[] jpegFrame(Size size, int quality) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    camera.frame(size.getWidth(), size.getHeight()).compress(Bitmap.CompressFormat.JPEG, quality, out);
    return out.toByteArray();
  }

  /** The target size and rotation that every use case's builder takes. */
  public abstract static class TargetBuilder<B extends TargetBuilder<B>> {
    protected Size targetResolution;
    /**
     * Left unset, this is 0, Surface.ROTATION_0, whereas CameraX defaults to the default display's
     * rotation.
     */
    protected int targetRotation;

    @SuppressWarnings("unchecked")
    public B setTargetResolution(Size size) {
      targetResolution = size;
      return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setTargetRotation(int rotation) {
      targetRotation = rotation;
      return (B) this;
    }
  }
}
