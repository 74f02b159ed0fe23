// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.core;

import android.util.Size;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/**
 * Records the bound camera's frames, one JPEG after another, into the file while recording; the
 * stand-in has no video encoder.
 */
public final class VideoCapture extends UseCase {
  public static final int ERROR_FILE_IO = 4;
  public static final int ERROR_INVALID_CAMERA = 5;

  private OutputStream output;
  private File file;
  private Executor executor;
  private OnVideoSavedCallback callback;

  public VideoCapture(Size targetResolution, int targetRotation) {
    super(targetResolution, targetRotation);
  }

  public void startRecording(File file, Executor executor, OnVideoSavedCallback callback) {
    if (getCamera() == null) {
      executor.execute(() -> callback.onError(ERROR_INVALID_CAMERA, "Not bound to a camera", null));
      return;
    }
    // A second start while recording begins a new file here, whereas CameraX reports
    // ERROR_RECORDING_IN_PROGRESS.
    try {
      output = new FileOutputStream(file);
      // Only this frame and the one written on stop are recorded, with nothing in between.
      output.write(jpegFrame(bufferSize(), 75));
    } catch (IOException e) {
      output = null;
      executor.execute(() -> callback.onError(ERROR_FILE_IO, e.getMessage(), e));
      return;
    }
    this.file = file;
    this.executor = executor;
    this.callback = callback;
  }

  /** Writes the last frame, closes the file and reports it saved; does nothing when not recording. */
  public void stopRecording() {
    if (output == null) {
      return;
    }
    OutputStream recording = output;
    File saved = file;
    OnVideoSavedCallback done = callback;
    output = null;
    try {
      if (getCamera() != null) {
        recording.write(jpegFrame(bufferSize(), 75));
      }
      recording.close();
      executor.execute(() -> done.onVideoSaved(saved));
    } catch (IOException e) {
      executor.execute(() -> done.onError(ERROR_FILE_IO, e.getMessage(), e));
    }
  }

  public interface OnVideoSavedCallback {
    void onVideoSaved(File file);

    void onError(int videoCaptureError, String message, Throwable cause);
  }
}
