// Stands in for CameraX's ImageCaptureException (androidx.camera:camera-core), which the registry does not serve.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}
