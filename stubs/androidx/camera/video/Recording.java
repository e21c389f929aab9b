// Stands in for CameraX's Recording (androidx.camera:camera-video), which the registry does not serve: a running
// recording; stop ends it and writes nothing more.
package androidx.camera.video;

public final class Recording implements AutoCloseable {
    private final Recorder recorder;

    Recording(Recorder recorder) {
        this.recorder = recorder;
    }

    public void stop() {
        recorder.finish(this);
    }

    @Override
    public void close() {
        stop();
    }
}
