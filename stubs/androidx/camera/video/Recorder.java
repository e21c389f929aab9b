// Stands in for CameraX's Recorder (androidx.camera:camera-video), which the registry does not serve: records the
// stand-in camera's frames into the output file as a motion JPEG (one JPEG after the other, a frame each).
package androidx.camera.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.util.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class Recorder {
    private Recording active;
    private OutputStream out;
    private FileOutputOptions options;
    private Executor executor;
    private Consumer<VideoRecordEvent> listener;
    private int frames;

    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(this, options);
    }

    Recording begin(FileOutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        if (active != null) throw new IllegalStateException("A recording is already in progress");
        this.options = options;
        this.executor = executor;
        this.listener = listener;
        frames = 0;
        active = new Recording(this);
        try {
            out = new FileOutputStream(options.getFile());
            // Only Start here and Finalize from finish reach the listener; CameraX's Recorder also
            // sends Status events while recording.
            executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        } catch (IOException e) {
            finish(active);
        }
        return active;
    }

    void onFrame(Bitmap frame) {
        if (active == null || out == null) return;
        frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        frames++;
    }

    void finish(Recording recording) {
        if (recording != active) return;
        active = null;
        boolean ok = out != null;
        try {
            if (out != null) out.close();
        } catch (IOException e) {
            ok = false;
        }
        out = null;
        int error = ok && frames > 0 ? VideoRecordEvent.ERROR_NONE : VideoRecordEvent.ERROR_NO_VALID_DATA;
        VideoRecordEvent.Finalize event = new VideoRecordEvent.Finalize(
                new VideoRecordEvent.OutputResults(Uri.fromFile(options.getFile())), error);
        Consumer<VideoRecordEvent> current = listener;
        executor.execute(() -> current.accept(event));
    }

    public static final class Builder {
        public Recorder build() {
            return new Recorder();
        }
    }
}
