package unnamed;

/**
 * Fixed-point radix-2 FFT working on 16-bit sine tables.
 */
public final class FFT {

    /**
     * Each instance keeps the tables for its own size, so an FFT of another size leaves them alone.
     */
    public short[] sinTable;
    public short[] bitReverseTable;
    public short size;
    /**
     * The only sizes accepted. All are powers of two, so log2Size and the bit-reverse table are
     * exact.
     */
    public final static short[] validSizes = new short[]{512, 1024, 2048, 4096, 8192};

    /**
     * The Log2 of the specified size, which is necessary to do FFTs.
     */
    public short log2Size;

    public FFT(short size) {

        // check if size is valid
        boolean valid = false;
        for (short validSize : validSizes) {
            if (size == validSize) {
                valid = true;
            }
        }
        if (!valid) {
            throw new RuntimeException("CANNOT CREATE requested FFT object, window size not supported");
        }
        this.size = size;

        // precompute variables
        log2Size = countTrailingZeros(this.size);
        initBitReverse(size);
        initSinTable(size);
    }

    /**
     * Initializes a reusable array <code>sinTable</code> with values equal
     * to <i>sin(2 * pi * k / size)</i>, scaled to 16 bit and halved. The size
     * of this array is <code>.75 * size</code>.
     *
     * @param size    the size of the FFT desired.
     */
    public void initSinTable(short size) {

        // only the first three quadrants of the sine function need to be
        // stored.

        // dont need to create this array if its the same size as before
        int length = (int) (.75 * size);
        if (sinTable == null || sinTable.length != length) {

            sinTable = new short[length];

            for (int k = 0; k < sinTable.length; k++) {
                // After halving, values reach about ±16383, so a product with one shifted right by
                // 15 gives half the operand.
                sinTable[k] = (short) Math.round(Short.MAX_VALUE * Math.sin(2 * Math.PI * k / size));
                sinTable[k] = (short) (sinTable[k] >> 1);
            }
        }
    }

    /**
     * Populates the array <code>bitReverseTable</code> with the bit-reversed
     * index of each position. The size of this array is <code>size</code>.
     * For example, given <code>size = 8</code>, the array is
     * <code>[0, 4, 2, 6, 1, 5, 3, 7]</code>.
     *
     * @param size the size of the FFT desired.
     */
    public void initBitReverse(short size) {

        // dont need to create this array if its the same size as before
        if (bitReverseTable == null || bitReverseTable.length != size) {

            bitReverseTable = new short[size];

            // Set up the bit-reverse array.
            int logN = (int) (Math.log(size) / Math.log(2));
            for (short i = 1; i < size; i++) {
                int x = i;
                int d = x >> 1;

                // bit length of x == logN;
                for (int k = 1; k <= logN; k++) {

                    // x - d * 2 is the low bit of x, and shifting it in logN times reverses the
                    // bits. Index 0 keeps its zero default.
                    bitReverseTable[i] = (short) (bitReverseTable[i] * 2 + x - d * 2);
                    x = d;
                    d = x >> 1;
                }
            }

        }
    }


    /**
     * Performs the FFT in place. Only the real parts are reordered by the
     * bit-reversal step.
     *
     * @param x the real parts, of length <code>size</code>
     * @param y the imaginary parts, of length <code>size</code>
     */
    public void transform(int[] x, int[] y) {
        short[] sinTable = this.sinTable;
        short[] revTable = this.bitReverseTable;
        short N = this.size;
        int d = this.size / 4;

        // Both arrays must be exactly size long, and both are modified in place.
        if (x.length != N || y.length != N) {
            throw new RuntimeException("Input array size does not match the expected value.");
        }

        // bit reversal sorting
        for (int i = 1; i < N; i++) {

            short revi = revTable[i];
            if (revi > i) {
                int tmp = x[i];
                x[i] = x[revi];
                x[revi] = tmp;
            }
        }

        // assume small window size at start, meaning LOG2 size is low
        int size2step = log2Size - 1;

        // one by one size2 + small step
        // so step is the count of the points to modify at each step
        for (int size2 = 1, step; size2 < N; size2 = step) {

            step = size2 << 1;

            // j is the index of the pair point to modify
            for (int j = 0; j < size2; j++) {

                int twiddleIndex = j << size2step;
                // Cosine is read as the sine a quarter period later (index + size / 4), which
                // keeps every index below .75 * size.
                short co = sinTable[twiddleIndex + d];
                short si = sinTable[twiddleIndex];

                for (int i = j; i < N; i += step) {

                    int pairIndex = i + size2;

                    int complextmprealCof = x[pairIndex] * co >> 15;
                    int complextmprealSif = y[pairIndex] * si >> 15;

                    int complextmpimagCof = y[pairIndex] * co >> 15;
                    int complextmpimagSif = x[pairIndex] * si >> 15;

                    int complextmpreal = complextmprealCof - complextmprealSif;
                    int complextmpimag = complextmpimagCof + complextmpimagSif;

                    int re = x[i];
                    int im = y[i];
                    // Each stage halves the data and the halved twiddle halves the product, so the
                    // output is the transform divided by N, e.g. by 1024.
                    re = re >> 1; //scale
                    im = im >> 1;

                    x[pairIndex] = re - complextmpreal;
                    y[pairIndex] = im - complextmpimag;
                    x[i] = re + complextmpreal;
                    y[i] = im + complextmpimag;
                }
            }

            // The twiddle stride halves each stage, e.g. for N = 1024 it goes 512, 256, ..., 1.
            size2step--;
        }

        // scaling was done in the butterfly calculation
    }

    /**
     * Counts the number of trailing zeros in the binary representation of the
     * number.
     *
     * @param n the integer whose trailing zeros are to be counted.
     * @return a number f, such that 2^f = n.
     */
    private short countTrailingZeros(short n) {
        // Valid only for n > 0, since zero would loop forever. Example: 1024 gives 10.
        int cnt = 0;
        while (((n & 1) == 0)) {
            n >>= 1;
            cnt++;
        }

        return (short) cnt;

    }


}
