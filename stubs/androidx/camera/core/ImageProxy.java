// Stands in for CameraX's ImageProxy (androidx.camera:camera-core), which the registry does not serve: one frame.
package androidx.camera.core;

import android.graphics.Bitmap;

public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    Bitmap toBitmap();

    @Override
    void close();

    /** The stand-in camera's frames are upright bitmaps. */
    static ImageProxy of(Bitmap frame) {
        return new ImageProxy() {
            public int getWidth() { return frame.getWidth(); }
            public int getHeight() { return frame.getHeight(); }
            public ImageInfo getImageInfo() { return () -> 0; }
            public Bitmap toBitmap() { return frame.copy(Bitmap.Config.ARGB_8888, false); }
            public void close() { }
        };
    }
}
