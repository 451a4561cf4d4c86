/*
 * Turns an image into a bitmap by running a zero-sum high-pass kernel over grey values, with each
 * tap scaled by that pixel's alpha so transparent pixels add little. Rows sit in a ring cache of
 * diameter slots holding grey and ARGB data, so each row is read once as the window slides down.
 * Each row of inverted edge strength goes to Binarizer.thresholdEdges along with the threshold and
 * target bitmap.
 */
package stirling.software.officeconvert.lineart;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

import lombok.experimental.UtilityClass;

/**
 * Edge map weighted by the opacity of each pixel.
 */
@UtilityClass
class AlphaEdges {

    Bitmap binarize(BufferedImage image, LineArt.Options options) throws IOException {
        int width = image.getWidth();
        int height = image.getHeight();
        int radius = options.edgeLevel();
        int diameter = 2 * radius + 1;
        float[][] lumCache = new float[diameter][];
        int[][] argbCache = new int[diameter][width];
        int[] cachedRows = new int[diameter];
        float[] edges = new float[width];
        Bitmap bitmap = Bitmap.blank(width, height);
        Binarizer.thresholdEdges(out -> {
            Arrays.fill(cachedRows, -1);
            for (int y = 0; y < height; y++) {
                LineArt.checkpoint();
                for (int yy = y - radius; yy <= y + radius; yy++) {
                    int row = Math.clamp(yy, 0, height - 1);
                    // Any diameter consecutive rows land in distinct slots; edge clamping repeats
                    // a row, e.g. y=0 with radius 1 asks for rows 0,0,1, and the second 0 is
                    // already cached.
                    int slot = row % diameter;
                    if (cachedRows[slot] != row) {
                        lumCache[slot] = Binarizer.grey(image.getSubimage(0, row, width, 1), lumCache[slot]);
                        image.getRGB(0, row, width, 1, argbCache[slot], 0, width);
                        cachedRows[slot] = row;
                    }
                }
                for (int x = 0; x < width; x++) {
                    if ((x & 0xFFF) == 0) {
                        LineArt.checkpoint();
                    }
                    double response = 0.0d;
                    double energy = 0.0d;
                    for (int kernelRow = -radius; kernelRow <= radius; kernelRow++) {
                        int slot = Math.clamp(y + kernelRow, 0, height - 1) % diameter;
                        for (int kernelCol = -radius; kernelCol <= radius; kernelCol++) {
                            int col = Math.clamp(x + kernelCol, 0, width - 1);
                            // Centre weight diameter²−1 against −1 elsewhere makes the kernel sum
                            // to zero; radius 1 gives 8 and eight −1s.
                            double weight = (kernelCol == 0 && kernelRow == 0) ? diameter * diameter - 1d : -1d;
                            // Scales the alpha byte to 0..1: 255*257/65535 = 1.0.
                            double opacity = (argbCache[slot][col] >>> 24) * 257 * (1d / 65535d);
                            double value = weight * opacity;
                            response += value * lumCache[slot][col];
                            energy += value;
                        }
                    }
                    // Near-zero energy, as in fully transparent areas, yields a huge value that
                    // the clamp below caps.
                    double reciprocal = Math.abs(energy) < 1e-12 ? 1e12 : 1d / energy;
                    float edge = (float) (response * reciprocal);
                    // Inverted so strong edges come out dark and flat areas white at 65535.
                    edges[x] = 65535f - Math.clamp(edge, 0, 65535f);
                }
                out.accept(y, edges, 1);
            }
        }, width, height, options.threshold(), bitmap);
        return bitmap;
    }
}
