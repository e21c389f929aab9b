// Stands in for CameraX's ImageCapture (androidx.camera:camera-core), which the registry does not serve: takes the
// stand-in camera's next frame as the picture.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    private final List<Executor> executors = new ArrayList<>();
    private final List<OnImageCapturedCallback> callbacks = new ArrayList<>();

    private ImageCapture() {
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    /**
     * A request made before binding waits here for a frame or unbind; CameraX's ImageCapture
     * reports an error when not bound.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        executors.add(executor);
        callbacks.add(callback);
    }

    @Override
    protected void onFrame(Bitmap frame) {
        for (int i = 0; i < callbacks.size(); i++) {
            OnImageCapturedCallback callback = callbacks.get(i);
            executors.get(i).execute(() -> callback.onCaptureSuccess(ImageProxy.of(frame)));
        }
        executors.clear();
        callbacks.clear();
    }

    @Override
    protected void onUnbind() {
        for (int i = 0; i < callbacks.size(); i++) {
            OnImageCapturedCallback callback = callbacks.get(i);
            executors.get(i).execute(() -> callback.onError(new ImageCaptureException("Camera is closed.")));
        }
        executors.clear();
        callbacks.clear();
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
