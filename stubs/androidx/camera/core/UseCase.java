// Stands in for CameraX's UseCase (androidx.camera:camera-core), which the registry does not serve: what a camera
// is bound to. The stand-in camera (ProcessCameraProvider) hands each bound use case its frames.
package androidx.camera.core;

import android.graphics.Bitmap;

public abstract class UseCase {
    /** Called by the stand-in camera with each frame, upright and as the lens sees it. */
    protected void onFrame(Bitmap frame) {
    }

    protected void onUnbind() {
    }

    public static void deliver(UseCase useCase, Bitmap frame) {
        useCase.onFrame(frame);
    }

    public static void unbind(UseCase useCase) {
        useCase.onUnbind();
    }
}
