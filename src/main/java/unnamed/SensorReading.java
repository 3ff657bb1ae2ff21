/*
 * Holds one sensor event's value array and accuracy, filled from an event or copied from another
 * reading.
 */
package unnamed;

import android.hardware.SensorEvent;

public class SensorReading {
    float[] values;
    int accuracy;

    public void setFromEvent(SensorEvent event) {
        // The array is reallocated only when the length differs, so repeated events reuse it and
        // any reference to values sees later overwrites.
        if (this.values == null || this.values.length != event.values.length) {
            this.values = new float[event.values.length];
        }

        for(int i = 0; i < this.values.length; ++i) {
            this.values[i] = event.values[i];
        }

        this.accuracy = event.accuracy;
    }

    public void copyFrom(SensorReading other) {
        if (this.values == null || this.values.length != other.values.length) {
            this.values = new float[other.values.length];
        }

        for(int i = 0; i < this.values.length; ++i) {
            this.values[i] = other.values[i];
        }

        this.accuracy = other.accuracy;
    }
}
