// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.camera.core.Camera;
import androidx.camera.core.Preview;

/** Shows the frames of the camera that its Preview is bound to. */
public class PreviewView extends FrameLayout {
  private ImplementationMode preferredImplementationMode = ImplementationMode.SURFACE_VIEW;
  private Preview preview;

  public PreviewView(Context context) {
    this(context, null);
  }

  public PreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
  }

  public ImplementationMode getPreferredImplementationMode() {
    return preferredImplementationMode;
  }

  public void setPreferredImplementationMode(ImplementationMode mode) {
    // Stored only: drawing is the same for either mode, whereas CameraX chooses its surface by it.
    preferredImplementationMode = mode;
  }

  public Preview.SurfaceProvider createSurfaceProvider() {
    return preview -> {
      this.preview = preview;
      // One redraw per request, so the frame shown doesn't refresh as CameraX's stream does.
      postInvalidate();
    };
  }

  /** The frame shown now, of the view's size; null while nothing streams. */
  public Bitmap getBitmap() {
    Camera camera = preview == null ? null : preview.getCamera();
    if (camera == null || getWidth() == 0 || getHeight() == 0) {
      return null;
    }
    return camera.frame(getWidth(), getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Bitmap frame = getBitmap();
    if (frame != null) {
      canvas.drawBitmap(frame, 0f, 0f, null);
    }
  }

  public enum ImplementationMode {
    SURFACE_VIEW,
    TEXTURE_VIEW
  }
}
