// Stands in for ML Kit's FaceDetector (com.google.mlkit:face-detection), which the registry does not serve, nor
// its on-device model. This plain detector takes each connected region of skin-coloured pixels (on a grid of at
// most 96 cells across) that covers at least 2% of the image as one face, largest first.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike ML Kit, which runs detection in the background and completes the task later, process
 * searches on the calling thread and returns a finished task; the options and the image's rotation
 * are not read.
 */
public class FaceDetector {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        Task<List<Face>> task = new Task<>();
        if (closed) {
            task.setException(new IllegalStateException("This detector is already closed!"));
            return task;
        }
        try {
            task.setResult(findFaces(image.getBitmapInternal()));
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return task;
    }

    public void close() {
        closed = true;
    }

    static boolean isSkin(int pixel) {
        int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    private static List<Face> findFaces(Bitmap bitmap) {
        int step = Math.max(1, (bitmap.getWidth() + 95) / 96);
        int cols = bitmap.getWidth() / step, rows = bitmap.getHeight() / step;
        boolean[] skin = new boolean[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) skin[y * cols + x] = isSkin(bitmap.getPixel(x * step, y * step));
        }
        List<int[]> regions = new ArrayList<>();
        boolean[] seen = new boolean[skin.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) continue;
            int left = cols, top = rows, right = 0, bottom = 0, count = 0;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int x = cell % cols, y = cell / cols;
                count++;
                left = Math.min(left, x); right = Math.max(right, x);
                top = Math.min(top, y); bottom = Math.max(bottom, y);
                int[] next = {x > 0 ? cell - 1 : -1, x < cols - 1 ? cell + 1 : -1, y > 0 ? cell - cols : -1, y < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (count * 50 >= skin.length) regions.add(new int[]{count, left, top, right, bottom});
        }
        regions.sort((a, b) -> b[0] - a[0]);
        List<Face> faces = new ArrayList<>();
        for (int[] r : regions) {
            faces.add(new Face(new Rect(r[1] * step, r[2] * step, (r[3] + 1) * step, (r[4] + 1) * step)));
        }
        return faces;
    }
}
