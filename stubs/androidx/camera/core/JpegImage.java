// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.SystemClock;
import android.util.Size;
import java.nio.ByteBuffer;

/** A captured JPEG: one plane that holds the whole compressed picture, as CameraX gives it. */
final class JpegImage extends Image {
  private final Plane[] planes;
  private final Size size;
  private final long timestamp = SystemClock.elapsedRealtimeNanos();

  JpegImage(byte[] jpeg, Size size) {
    this.size = size;
    ByteBuffer buffer = ByteBuffer.wrap(jpeg);
    planes = new Plane[] {
      new Plane() {
        @Override
        public int getRowStride() {
          return 0;
        }

        @Override
        public int getPixelStride() {
          return 0;
        }

        @Override
        public ByteBuffer getBuffer() {
          return buffer;
        }
      }
    };
  }

  @Override
  public int getFormat() {
    return ImageFormat.JPEG;
  }

  @Override
  public int getWidth() {
    return size.getWidth();
  }

  @Override
  public int getHeight() {
    return size.getHeight();
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public int getTransform() {
    return 0;
  }

  @Override
  public int getScalingMode() {
    return 0;
  }

  @Override
  public Plane[] getPlanes() {
    return planes;
  }

  /**
   * close does nothing, so the plane and its buffer stay readable afterwards, whereas an Image
   * from ImageReader throws IllegalStateException once closed.
   */
  @Override
  public void close() {
  }
}
