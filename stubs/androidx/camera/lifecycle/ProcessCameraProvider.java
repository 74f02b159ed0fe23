// Stand-in for CameraX (androidx.camera), which Maven Central serves only in versions without the
// API this app calls, and for a camera device, which this host has none of. Written from the app's calls.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** The device's cameras, one provider per application: a back camera with a flash unit and a front one. */
public final class ProcessCameraProvider {
  private static ProcessCameraProvider instance;

  private final Context application;
  private final List<Camera> cameras = Arrays.asList(
      new Camera(CameraSelector.LENS_FACING_BACK, true),
      new Camera(CameraSelector.LENS_FACING_FRONT, false));
  private final Set<UseCase> bound = new LinkedHashSet<>();

  private ProcessCameraProvider(Context application) {
    this.application = application;
  }

  public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    Context application = context.getApplicationContext();
    // A different application context gets a fresh provider with nothing bound; CameraX keeps one
    // provider per process.
    if (instance == null || instance.application != application) {
      instance = new ProcessCameraProvider(application);
    }
    return new DoneFuture<>(instance);
  }

  public boolean hasCamera(CameraSelector selector) {
    return find(selector) != null;
  }

  /** Binds the use cases to the selected lens until the owner is destroyed. */
  public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    // No main-thread check here, whereas CameraX throws IllegalStateException when called off the
    // main thread.
    Lifecycle lifecycle = owner.getLifecycle();
    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
      throw new IllegalArgumentException("Cannot bind to a destroyed lifecycle");
    }
    Camera camera = find(selector);
    if (camera == null) {
      throw new IllegalArgumentException("No camera with lens facing " + selector.getLensFacing());
    }
    List<UseCase> added = new ArrayList<>();
    for (UseCase useCase : useCases) {
      if (useCase.getCamera() != null && useCase.getCamera() != camera) {
        throw new IllegalStateException("Use case already bound to another camera");
      }
      useCase.setCamera(camera);
      bound.add(useCase);
      added.add(useCase);
    }
    // Only ON_DESTROY is watched, so bound use cases get frames in any state, whereas CameraX runs
    // them only while the owner is started.
    lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) {
        for (UseCase useCase : added) {
          unbind(useCase);
        }
      }
    });
    return camera;
  }

  public boolean isBound(UseCase useCase) {
    return bound.contains(useCase);
  }

  public void unbindAll() {
    for (UseCase useCase : new ArrayList<>(bound)) {
      unbind(useCase);
    }
  }

  /**
   * Private here, whereas CameraX offers a public unbind taking any number of use cases.
   */
  private void unbind(UseCase useCase) {
    useCase.setCamera(null);
    bound.remove(useCase);
  }

  private Camera find(CameraSelector selector) {
    for (Camera camera : cameras) {
      if (camera.getLensFacing() == selector.getLensFacing()) {
        return camera;
      }
    }
    return null;
  }

  /** A future that already holds its value. */
  private static final class DoneFuture<V> implements ListenableFuture<V> {
    private final V value;

    DoneFuture(V value) {
      this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
      executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return true;
    }

    @Override
    public V get() {
      return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
      return value;
    }
  }
}
