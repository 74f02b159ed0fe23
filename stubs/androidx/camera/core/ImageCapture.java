// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.util.Rational;
import android.util.Size;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

  private final int captureMode;

  private ImageCapture(Size targetResolution, int targetRotation, int captureMode) {
    super(targetResolution, targetRotation);
    this.captureMode = captureMode;
  }

  public int getCaptureMode() {
    return captureMode;
  }

  /** Takes a JPEG of the bound camera's frame and hands it to the callback on the executor. */
  public void takePicture(Executor executor, OnImageCapturedCallback callback) {
    Camera camera = getCamera();
    if (camera == null) {
      executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a camera")));
      return;
    }
    int degrees = camera.getRotationDegrees(getTargetRotation());
    executor.execute(() -> {
      Size size = bufferSize();
      // CameraX encodes at quality 100 in maximize-quality mode and 95 in minimize-latency mode;
      // this stub uses 75 for the latter.
      int quality = captureMode == CAPTURE_MODE_MAXIMIZE_QUALITY ? 100 : 75;
      JpegImage image = new JpegImage(jpegFrame(size, quality), size);
      callback.onCaptureSuccess(new ImageProxy() {
        @Override
        public android.media.Image getImage() {
          return image;
        }

        @Override
        public ImageInfo getImageInfo() {
          return () -> degrees;
        }

        @Override
        public void close() {
          image.close();
        }
      });
    });
  }

  public abstract static class OnImageCapturedCallback {
    public void onCaptureSuccess(ImageProxy image) {
      image.close();
    }

    public void onError(ImageCaptureException exception) {
    }
  }

  public static final class Builder extends UseCase.TargetBuilder<Builder> {
    private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;

    public Builder setCaptureMode(int mode) {
      captureMode = mode;
      return this;
    }

    /** The size already fixes the shape of the stand-in's frames. */
    public Builder setTargetAspectRatioCustom(Rational aspectRatio) {
      return this;
    }

    public ImageCapture build() {
      return new ImageCapture(targetResolution, targetRotation, captureMode);
    }
  }
}
