/*
 * Listener that receives an int index through onIndex.
 */
package unnamed;

public interface IndexListener extends Listener {
    void onIndex(int index);
}
