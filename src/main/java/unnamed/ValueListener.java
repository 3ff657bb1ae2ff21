/*
 * Receives a sensor value; timeout is true when a timeout delivered it.
 */
package unnamed;

public interface ValueListener {
    void onValue(double value, boolean timeout);
}
