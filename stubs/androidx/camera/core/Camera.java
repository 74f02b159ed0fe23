// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** One lens of the stand-in device: its torch, its zoom and the frames it sees. */
public final class Camera implements CameraInfo, CameraControl {
  private static final float MIN_ZOOM = 1f;
  private static final float MAX_ZOOM = 4f;

  private final int lensFacing;
  private final boolean flashUnit;
  private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);
  private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(new Zoom(MIN_ZOOM));

  /**
   * CameraX's Camera is an interface that binding returns; here it is a final class built directly
   * from a lens facing and a flash flag.
   */
  public Camera(int lensFacing, boolean flashUnit) {
    this.lensFacing = lensFacing;
    this.flashUnit = flashUnit;
  }

  public int getLensFacing() {
    return lensFacing;
  }

  public CameraInfo getCameraInfo() {
    return this;
  }

  public CameraControl getCameraControl() {
    return this;
  }

  @Override
  public boolean hasFlashUnit() {
    return flashUnit;
  }

  @Override
  public LiveData<Integer> getTorchState() {
    return torchState;
  }

  @Override
  public LiveData<ZoomState> getZoomState() {
    return zoomState;
  }

  /**
   * In CameraX these controls return a ListenableFuture that completes or fails; here they return
   * nothing, so a refused call has no visible result.
   */
  @Override
  public void enableTorch(boolean torch) {
    if (flashUnit) {
      update(torchState, torch ? TorchState.ON : TorchState.OFF);
    }
  }

  /** A ratio outside the lens's range is refused and the zoom stays, as on a device. */
  @Override
  public void setZoomRatio(float ratio) {
    if (ratio >= MIN_ZOOM && ratio <= MAX_ZOOM) {
      update(zoomState, new Zoom(ratio));
    }
  }

  @Override
  public void setLinearZoom(float linearZoom) {
    if (linearZoom >= 0f && linearZoom <= 1f) {
      update(zoomState, new Zoom(MIN_ZOOM + linearZoom * (MAX_ZOOM - MIN_ZOOM)));
    }
  }

  /** Degrees that turn a buffer of this lens upright for the given Surface rotation. */
  public int getRotationDegrees(int surfaceRotation) {
    int degrees = surfaceRotation * 90;
    return lensFacing == CameraSelector.LENS_FACING_BACK
        ? (90 - degrees + 360) % 360
        : (270 + degrees) % 360;
  }

  /** What the lens sees: its own colour, brighter while the torch is on. */
  public Bitmap frame(int width, int height) {
    Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    boolean lit = Integer.valueOf(TorchState.ON).equals(torchState.getValue());
    int level = lit ? 240 : 96;
    frame.eraseColor(lensFacing == CameraSelector.LENS_FACING_BACK
        ? Color.rgb(level / 2, level / 2, level)
        : Color.rgb(level, level / 2, level / 2));
    return frame;
  }

  private static <T> void update(MutableLiveData<T> data, T value) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      data.setValue(value);
    } else {
      data.postValue(value);
    }
  }

  private static final class Zoom implements ZoomState {
    private final float ratio;

    Zoom(float ratio) {
      this.ratio = ratio;
    }

    @Override
    public float getZoomRatio() {
      return ratio;
    }

    @Override
    public float getLinearZoom() {
      return (ratio - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM);
    }
  }
}
