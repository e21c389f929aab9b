// Stands in for CameraX's VideoRecordEvent (androidx.camera:camera-video), which the registry does not serve.
package androidx.camera.video;

import android.net.Uri;

public abstract class VideoRecordEvent {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_VALID_DATA = 8;

    public static final class Start extends VideoRecordEvent {
        Start() {
        }
    }

    /**
     * Unlike CameraX, Finalize here keeps no error cause, and no event carries recording stats or
     * output options.
     */
    public static final class Finalize extends VideoRecordEvent {
        private final OutputResults outputResults;
        private final int error;

        Finalize(OutputResults outputResults, int error) {
            this.outputResults = outputResults;
            this.error = error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public OutputResults getOutputResults() {
            return outputResults;
        }
    }

    public static final class OutputResults {
        private final Uri outputUri;

        OutputResults(Uri outputUri) {
            this.outputUri = outputUri;
        }

        public Uri getOutputUri() {
            return outputUri;
        }
    }
}
