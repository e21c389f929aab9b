// Stands in for CameraX's SurfaceRequest (androidx.camera:camera-core), which the registry does not serve: here it
// carries the frame to show.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class SurfaceRequest {
    private final Bitmap frame;

    SurfaceRequest(Bitmap frame) {
        this.frame = frame;
    }

    public Bitmap getFrame() {
        return frame;
    }
}
