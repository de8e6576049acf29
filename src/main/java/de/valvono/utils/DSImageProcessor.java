/*
 * All methods are static and share no state; each reads a Bitmap's pixels into int arrays and
 * works there. Detection shrinks the image to grey levels, splits them with an Otsu threshold,
 * keeps the largest 4-connected bright region and takes its extreme cells as corners, scaled back
 * to full size. warpPerspective takes such corners, or the frame from fullFrameCorners in the same
 * x,y order, and solves a homography from the output rectangle onto them. rotate and sharpness
 * stand on their own.
 */
package de.valvono.utils;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * The image work of the scan done on plain pixel arrays: finding the page in a photo, cutting it
 * out with a perspective correction, turning it and judging its sharpness.
 */
public class DSImageProcessor {
    /**
     * Detection runs on a copy whose longer side has at most this many pixels.
     */
    private static final int DETECTION_SIZE = 240;
    /**
     * Bounds on the region's share of the shrunk grid. Below 8 % the region is too small to be a
     * page; above 98.5 % it is the whole frame, as with a uniformly bright picture.
     */
    private static final float MIN_PAGE_AREA = 0.08f;
    private static final float MAX_PAGE_AREA = 0.985f;

    /**
     * Finds the four corners of the page in the image, in image pixels, ordered top-left,
     * top-right, bottom-right, bottom-left (x0,y0,...,x3,y3). The page is the largest connected
     * region on the bright side of an Otsu threshold. Returns null if no region of page size is
     * found.
     */
    public static float[] detectPageCorners(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() < 2 || bitmap.getHeight() < 2) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The image is only ever shrunk, never enlarged. A 4000x3000 photo gives scale 0.06 and a
        // 240x180 grid, while a 200x100 image keeps scale 1; both sides stay at least 2.
        float scale = Math.min(1f, DETECTION_SIZE / (float) Math.max(width, height));
        int w = Math.max(2, Math.round(width * scale));
        int h = Math.max(2, Math.round(height * scale));
        int[] gray = grayscale(bitmap, w, h);

        // Pixels strictly above the threshold count as page. A uniform image gets threshold 127,
        // so uniform grey 200 is all page (area 1.0, rejected below) and uniform grey 100 has no
        // page at all.
        int threshold = otsuThreshold(gray);
        boolean[] bright = new boolean[w * h];
        for (int i = 0; i < gray.length; i++) {
            bright[i] = gray[i] > threshold;
        }

        int[] region = largestRegion(bright, w, h);
        if (region == null) {
            return null;
        }
        // The area is a fraction of the grid. In the 240x180 case that grid has 43200 cells, so
        // about 3456 region cells are needed.
        float area = region.length / (float) (w * h);
        if (area < MIN_PAGE_AREA || area > MAX_PAGE_AREA) {
            return null;
        }

        // Each corner is the region cell that lies furthest along a diagonal: smallest x+y is
        // top-left, largest x+y bottom-right, largest x-y top-right and smallest x-y bottom-left.
        // Strict comparisons keep the first such cell in region order when several tie.
        int tl = -1, tr = -1, br = -1, bl = -1;
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        for (int index : region) {
            int x = index % w;
            int y = index / w;
            int sum = x + y;
            int diff = x - y;
            if (sum < minSum) { minSum = sum; tl = index; }
            if (sum > maxSum) { maxSum = sum; br = index; }
            if (diff > maxDiff) { maxDiff = diff; tr = index; }
            if (diff < minDiff) { minDiff = diff; bl = index; }
        }
        // Grid cells are mapped back to image pixels. Right and bottom corners take the cell's far
        // edge (+1), so a region reaching cell 239 of a 240-wide grid ends exactly at the image
        // width.
        float sx = width / (float) w;
        float sy = height / (float) h;
        return new float[] {
                (tl % w) * sx, (tl / w) * sy,
                (tr % w + 1) * sx, (tr / w) * sy,
                (br % w + 1) * sx, (br / w + 1) * sy,
                (bl % w) * sx, (bl / w + 1) * sy
        };
    }

    /**
     * The corners of the whole image, in the order of detectPageCorners.
     */
    public static float[] fullFrameCorners(int width, int height) {
        return new float[] {0, 0, width, 0, width, height, 0, height};
    }

    /**
     * Cuts the quadrilateral out of the image and straightens it into a rectangle whose sides are
     * the longer of the opposite quadrilateral sides.
     */
    public static Bitmap warpPerspective(Bitmap source, float[] corners) {
        // The output size is the longer of each pair of opposite edges, e.g. top 300 and bottom
        // 280 give width 300, with at least 1 pixel per side.
        int outWidth = Math.max(1, Math.round(Math.max(distance(corners, 0, 1), distance(corners, 3, 2))));
        int outHeight = Math.max(1, Math.round(Math.max(distance(corners, 0, 3), distance(corners, 1, 2))));
        // The map goes from output to source coordinates, so every output pixel is fetched from
        // the source rather than pushed into it, which leaves no holes.
        double[] h = homography(new float[] {0, 0, outWidth, 0, outWidth, outHeight, 0, outHeight}, corners);

        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int[] src = new int[srcWidth * srcHeight];
        source.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] out = new int[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                double px = x + 0.5, py = y + 0.5;
                double d = h[6] * px + h[7] * py + 1.0;
                double sxp = (h[0] * px + h[1] * py + h[2]) / d;
                double syp = (h[3] * px + h[4] * py + h[5]) / d;
                // Nearest-neighbour lookup at the pixel centre: the projected position is
                // truncated and clamped into the source, so points slightly outside it repeat the
                // edge pixels.
                int sx = Math.min(srcWidth - 1, Math.max(0, (int) sxp));
                int sy = Math.min(srcHeight - 1, Math.max(0, (int) syp));
                out[y * outWidth + x] = src[sy * srcWidth + sx];
            }
        }
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight);
        return result;
    }

    /**
     * Turns the image clockwise by a multiple of 90 degrees; other angles are rounded to one.
     */
    public static Bitmap rotate(Bitmap source, int degrees) {
        // Normalises to 0..3 clockwise quarter turns, negative input included. -90 gives -1, then
        // (-1 + 4) % 4 = 3; 135 rounds 1.5 up to 2 turns.
        int turns = ((Math.round(degrees / 90f) % 4) + 4) % 4;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] src = new int[width * height];
        source.getPixels(src, 0, width, 0, 0, width, height);
        // Zero turns still returns a new ARGB_8888 bitmap, so the caller owns the result in every
        // case.
        if (turns == 0) {
            Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            copy.setPixels(src, 0, width, 0, 0, width, height);
            return copy;
        }
        int outWidth = turns == 2 ? width : height;
        int outHeight = turns == 2 ? height : width;
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx, ny;
                // One turn sends (x, y) to (height-1-y, x). In a 4x3 image the top-left pixel
                // (0,0) lands at (2,0), the top-right of the 3-wide output.
                if (turns == 1) {
                    nx = height - 1 - y;
                    ny = x;
                } else if (turns == 2) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else {
                    nx = y;
                    ny = width - 1 - x;
                }
                out[ny * outWidth + nx] = src[y * width + x];
            }
        }
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outWidth, 0, 0, outWidth, outHeight);
        return result;
    }

    /**
     * Variance of the Laplacian of the grey image: low values mean a blurred or empty picture.
     */
    public static double sharpness(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The grid is shrunk to at most 640 pixels on the longer side and kept at least 3x3, so at
        // least one interior pixel exists.
        float scale = Math.min(1f, 640f / Math.max(width, height));
        int w = Math.max(3, Math.round(width * scale));
        int h = Math.max(3, Math.round(height * scale));
        int[] gray = grayscale(bitmap, w, h);
        double sum = 0, sumSquares = 0;
        int count = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                // Four-neighbour Laplacian over interior pixels only. A flat area gives 0, and a
                // lone pixel of 255 on black gives -1020 at its own position.
                int laplacian = gray[i - 1] + gray[i + 1] + gray[i - w] + gray[i + w] - 4 * gray[i];
                sum += laplacian;
                sumSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        double mean = sum / count;
        return sumSquares / count - mean * mean;
    }

    private static int[] grayscale(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++) {
            // The source pixel under each cell's centre is picked. For example, cell 0 of a
            // 100-wide grid over a 4000-wide image reads column 20.
            int sy = Math.min(height - 1, (int) ((y + 0.5f) * height / h));
            for (int x = 0; x < w; x++) {
                int sx = Math.min(width - 1, (int) ((x + 0.5f) * width / w));
                int c = pixels[sy * width + sx];
                // Integer luma from the red, green and blue bytes weighted 299, 587 and 114 per
                // mille, ignoring alpha. White gives 255 and pure red gives 76.
                gray[y * w + x] = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
            }
        }
        return gray;
    }

    /**
     * Picks the t that maximises wB*wF*(meanB - meanF)^2, where the background holds values up to
     * t and strict > keeps the lowest t among ties. 127 comes back when no split has two non-empty
     * classes, i.e. when all pixels share one value.
     */
    private static int otsuThreshold(int[] gray) {
        int[] histogram = new int[256];
        for (int value : gray) {
            histogram[value]++;
        }
        long total = gray.length;
        double sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (double) i * histogram[i];
        }
        double sumBackground = 0, bestVariance = -1;
        long weightBackground = 0;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            weightBackground += histogram[t];
            if (weightBackground == 0) {
                continue;
            }
            long weightForeground = total - weightBackground;
            if (weightForeground == 0) {
                break;
            }
            sumBackground += (double) t * histogram[t];
            double meanBackground = sumBackground / weightBackground;
            double meanForeground = (sumAll - sumBackground) / weightForeground;
            double variance = (double) weightBackground * weightForeground
                    * (meanBackground - meanForeground) * (meanBackground - meanForeground);
            if (variance > bestVariance) {
                bestVariance = variance;
                threshold = t;
            }
        }
        return threshold;
    }

    /**
     * Breadth-first flood fill with 4-connectivity that returns the cell indices of the largest
     * bright region, or null when no cell is bright. On a size tie, the region met first in row
     * order wins.
     */
    private static int[] largestRegion(boolean[] mask, int w, int h) {
        int[] label = new int[w * h];
        int[] best = null;
        int nextLabel = 1;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // One scratch buffer serves all regions, because each cell is labelled once and so joins
        // exactly one region. Only the current winner is copied out.
        int[] buffer = new int[w * h];
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || label[start] != 0) {
                continue;
            }
            int size = 0;
            label[start] = nextLabel;
            queue.add(start);
            while (!queue.isEmpty()) {
                int index = queue.poll();
                buffer[size++] = index;
                int x = index % w;
                int y = index / w;
                if (x > 0) visit(mask, label, queue, index - 1, nextLabel);
                if (x < w - 1) visit(mask, label, queue, index + 1, nextLabel);
                if (y > 0) visit(mask, label, queue, index - w, nextLabel);
                if (y < h - 1) visit(mask, label, queue, index + w, nextLabel);
            }
            if (best == null || size > best.length) {
                best = new int[size];
                System.arraycopy(buffer, 0, best, 0, size);
            }
            nextLabel++;
        }
        return best;
    }

    /**
     * Labelling at enqueue time rather than at dequeue keeps a cell from entering the queue twice.
     */
    private static void visit(boolean[] mask, int[] label, ArrayDeque<Integer> queue, int index, int currentLabel) {
        if (mask[index] && label[index] == 0) {
            label[index] = currentLabel;
            queue.add(index);
        }
    }

    private static float distance(float[] corners, int a, int b) {
        float dx = corners[2 * a] - corners[2 * b];
        float dy = corners[2 * a + 1] - corners[2 * b + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The 3x3 projective map (h8 = 1) that takes the four from-points onto the four to-points.
     */
    private static double[] homography(float[] from, float[] to) {
        // Each point pair gives two linear equations in h0..h7, from u = (h0x + h1y + h2)/(h6x +
        // h7y + 1) and likewise for v. Column 8 holds the right-hand side.
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double x = from[2 * i], y = from[2 * i + 1], u = to[2 * i], v = to[2 * i + 1];
            a[2 * i] = new double[] {x, y, 1, 0, 0, 0, -u * x, -u * y, u};
            a[2 * i + 1] = new double[] {0, 0, 0, x, y, 1, -v * x, -v * y, v};
        }
        // Gauss-Jordan elimination with partial pivoting leaves a unit pivot in each row and the
        // solution in column 8. A column whose largest pivot is below 1e-12 is left unreduced.
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            double divisor = a[col][col];
            if (Math.abs(divisor) < 1e-12) {
                continue;
            }
            for (int k = col; k < 9; k++) {
                a[col][k] /= divisor;
            }
            for (int row = 0; row < 8; row++) {
                if (row != col && a[row][col] != 0) {
                    double factor = a[row][col];
                    for (int k = col; k < 9; k++) {
                        a[row][k] -= factor * a[col][k];
                    }
                }
            }
        }
        double[] h = new double[8];
        for (int i = 0; i < 8; i++) {
            h[i] = a[i][8];
        }
        return h;
    }
}
