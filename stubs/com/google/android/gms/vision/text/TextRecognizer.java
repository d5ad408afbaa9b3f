// Stand-in for the Mobile Vision API's on-device TextRecognizer: the frame's picture is handed
// to the tesseract command (languages mar+eng) and its paragraphs come back as text blocks.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /**
     * True only where the tesseract command can be found.
     */
    public boolean isOperational() {
        return findTesseract() != null;
    }

    /**
     * Reads the text in the frame's picture. Each paragraph (text between blank lines) is one
     * block, keyed 0..n-1. Returns no blocks when there is no picture or tesseract fails.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<TextBlock>();
        String tesseract = findTesseract();
        if (frame == null || frame.getBitmap() == null || tesseract == null) {
            return blocks;
        }
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            OutputStream out = new FileOutputStream(png);
            try {
                if (!frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return blocks;
                }
            } finally {
                out.close();
            }
            // The API recognises text in-process; here detect blocks until an outside tesseract
            // process exits, with no time limit.
            String text = runTesseract(tesseract, png);
            if (text == null) {
                return blocks;
            }
            String[] paragraphs = text.replace("\r\n", "\n").split("\n\\s*\n");
            for (String paragraph : paragraphs) {
                String value = paragraph.trim();
                if (!value.isEmpty()) {
                    blocks.put(blocks.size(), new TextBlock(value));
                }
            }
        } catch (IOException e) {
            blocks.clear();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return blocks;
    }

    /** Tesseract's standard output as UTF-8, or null if it did not exit cleanly. */
    private static String runTesseract(String tesseract, File png) throws IOException {
        // The API reads Latin-script text only; here tesseract is given both Marathi and English
        // models.
        ProcessBuilder builder = new ProcessBuilder(
                tesseract, png.getAbsolutePath(), "stdout", "-l", "mar+eng");
        builder.redirectError(ProcessBuilder.Redirect.appendTo(new File("/dev/null")));
        Process process = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            if (process.waitFor() != 0) {
                return null;
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return null;
        }
        return new String(output.toByteArray(), "UTF-8");
    }

    /** Path of the tesseract executable on PATH (or /usr/bin), or null if there is none. */
    private static String findTesseract() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File candidate = new File(dir, "tesseract");
                if (!dir.isEmpty() && candidate.isFile() && candidate.canExecute()) {
                    return candidate.getAbsolutePath();
                }
            }
        }
        File fallback = new File("/usr/bin/tesseract");
        return fallback.isFile() && fallback.canExecute() ? fallback.getAbsolutePath() : null;
    }

    public static class Builder {

        /**
         * The context is ignored; the API's builder keeps it to load its detector.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
