package unnamed;

/**
 * All buffer consumers must implement this interface in order to communicate with the AudioHub. - setActiveBuffer method is called whenever a buffer is ready and consumers may act on it - lock is used to ensure thread synchronization. AudioHub grabs every consumer's lock (passing to it the new buffer index via setActiveBuffer) - hasPendingData is used to check existence of consumers that are ready to consume data
 *
 */
public interface BufferConsumer {

    /**
     * AudioHub synchronizes on this object and calls notify on it after setting a new slot, waking
     * a consumer waiting on it.
     */
    public Object getLock();

    public void setActiveBuffer(int slotPosition);

    public void setConsuming(boolean consuming);

    public boolean hasPendingData();
}
