/*
 * Holds the static slot bookkeeping for the audio ring: one state code and one list of reporting
 * consumers per slot, plus the ready, last consumed and current slot indices, each starting at the
 * last slot.
 */
package unnamed;

import java.util.ArrayList;

public class RingBufferState {
    
    // per-slot state codes
    public static int[] states = new int[AudioBuffers.bufferCount];
    public static ArrayList[] consumers = new ArrayList[AudioBuffers.bufferCount];

    public static int readyIndex = AudioBuffers.bufferCount - 1;

    public static int lastConsumed = AudioBuffers.bufferCount - 1;
    public static int currentBuffer = AudioBuffers.bufferCount - 1;

    static {
        // Each slot gets its list up front, so AudioHub can add and clear reports without null
        // checks.
        for (int i = 0; i < AudioBuffers.bufferCount; i++) {
            consumers[i] = new ArrayList();
        }
    }
}
