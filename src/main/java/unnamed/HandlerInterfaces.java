/*
 * HashSet that fills itself on construction with the Class objects of nine listener interfaces, so
 * it can be checked for whether a type is one of them.
 */
package unnamed;

import java.util.HashSet;

class HandlerInterfaces extends HashSet {
    HandlerInterfaces() {
        add(CalibrationProgressListener.class);
        add(CancellableTask.class);
        add(PlainListener.class);
        add(IndexListener.class);
        add(VolumeTimerListener.class);
        add(StartStopListener.class);
        add(ToggleListener.class);
        add(SimpleListener.class);
        add(DoneListener.class);
    }
}
