// Stands in for CameraX's Preview (androidx.camera:camera-core), which the registry does not serve: shows the
// stand-in camera's frames on the surface provider (a PreviewView).
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    protected void onFrame(Bitmap frame) {
        if (surfaceProvider != null) surfaceProvider.onSurfaceRequested(new SurfaceRequest(frame));
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
