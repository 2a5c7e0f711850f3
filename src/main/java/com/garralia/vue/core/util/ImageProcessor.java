/*
 * Makes a blurred copy of a bitmap on an executor thread and posts it to a Handler. blur submits
 * one task per call that runs blurNow and sends a Message whose obj is the result. blurNow scales
 * the bitmap, may center-crop it to a width/height ratio, copies its pixels into an int array,
 * blurs that array with a horizontal then a vertical boxBlur pass, and writes it into a new
 * ARGB_8888 bitmap.
 */
package com.garralia.vue.core.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;

/**
 * Image work off the main thread; each result is sent back to the caller's Handler as a Message.
 */
public class ImageProcessor {

    private static final int RADIUS = 8;

    private final ExecutorService executor;

    public ImageProcessor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Scales the bitmap by {@code scale}, crops it to {@code aspect} (width / height; 0 keeps the
     * shape), blurs it, and sends {@code Message(what, blurred bitmap or null)} to {@code target}.
     */
    public void blur(final Bitmap source, final float scale, final float aspect, final int what, final Handler target) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    result = blurNow(source, scale, aspect);
                } catch (RuntimeException e) {
                    Logger.log(ImageProcessor.class, "ImageProcessor", "blur failed", e);
                }
                // The message still goes out after a RuntimeException, with null as its obj, so
                // the receiver can tell a failed blur by the null.
                target.sendMessage(Message.obtain(target, what, result));
            }
        });
    }

    static Bitmap blurNow(Bitmap source, float scale, float aspect) {
        if (source == null) {
            return null;
        }
        // Each side is rounded and kept at least 1 pixel: a 1000x600 source at scale 0.1 gives
        // 100x60, and a tiny scale still gives 1x1.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        if (aspect > 0) {
            // Height is fitted to the width first, then width to that height, both clamped to the
            // scaled size: 200x150 with aspect 1 gives cropH 150 and cropW 150, cut from x 25, y
            // 0.
            int cropH = Math.min(h, Math.max(1, Math.round(w / aspect)));
            int cropW = Math.min(w, Math.max(1, Math.round(cropH * aspect)));
            scaled = Bitmap.createBitmap(scaled, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            w = cropW;
            h = cropH;
        }
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, true);
        boxBlur(pixels, w, h, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass of a box blur of RADIUS along rows (horizontal) or columns. */
    private static void boxBlur(int[] pixels, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first so the averages read the pass's input values while the
                // loop below overwrites pixels in place.
                line[i] = pixels[horizontal ? l * w + i : i * w + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so n shrinks there: for i 0 it spans 0..8 and
                // n is 9 instead of 17.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
