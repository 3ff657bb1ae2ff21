/*
 * Fills a window of size weights in the constructor, choosing a Gaussian or a Hann shape by type.
 * Any other type throws.
 */
package unnamed;

public class WindowFunction {

    public final static int WINDOW_GAUSSIAN = 0;
    public final static int WINDOW_HANN = 1;
    public int size;
    public int type;
    public float[] window;

    public WindowFunction(int sizeIn, int typeIn) {

        window = new float[sizeIn];
        size = sizeIn;
        type = typeIn;

        //generate the selected window function
        if (type == WINDOW_GAUSSIAN) {
            fillGaussian();
        } else if (type == WINDOW_HANN) {
            fillHann();
        } else {
            //error
            throw new RuntimeException("Unknown sampling window type.");
        }
    }

    public void fillGaussian() {
        // Width factor: the Gaussian's sigma is a times center.
        float a = (float) .4;
        // integer division: the center is rounded down
        float center = (size - 1) / 2;
        for (int n = 0; n < size; n++) {
            // With size 1024, center is 511 and sigma 204.4, so n = 511 gets 1.0 and both ends get
            // about exp(-3.13), roughly 0.044.
            window[n] = (float) Math.exp(-0.5
                    * ((n - center) / (a * center))
                    * ((n - center) / (a * center)));
        }
    }

    public void fillHann() {
        for (int i = 0; i < size; i++) {
            // Zero at both ends and 1 at the middle; size 5 gives 0, 0.5, 1, 0.5, 0.
            window[i] = (float) (0.5f * (1 - Math.cos(2 * Math.PI * i / (size - 1))));
        }
    }
}
