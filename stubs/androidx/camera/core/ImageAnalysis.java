// Stands in for CameraX's ImageAnalysis (androidx.camera:camera-core), which the registry does not serve: hands
// each frame of the stand-in camera to the analyzer, dropping frames while the analyzer is still busy.
package androidx.camera.core;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    private boolean busy;

    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        analyzer = null;
    }

    @Override
    protected void onFrame(Bitmap frame) {
        Analyzer current = analyzer;
        if (current == null || busy) return;
        busy = true;
        executor.execute(() -> {
            try {
                current.analyze(ImageProxy.of(frame));
            } finally {
                busy = false;
            }
        });
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
