/*
 * Lifecycle of BaseSensorMonitor's first-reading queue, ending in SENSOR_STOPPED after stopSensor.
 */
package unnamed;

enum SensorState {
    WAITING_FOR_FIRST_EVENT,
    FIRST_EVENT_ENQUEUED,
    FIRST_EVENT_PROCESSED,
    SENSOR_STOPPED;
}
