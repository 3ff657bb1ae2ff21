/*
 * Trigger kinds; isFlipFlop separates the two threshold crossings from DIFF.
 */
package unnamed;

public enum TriggerType {
    DIFF,
    FLIP_FLOP_POSITIVE,
    FLIP_FLOP_NEGATIVE;

    public boolean isFlipFlop() {
        return this == FLIP_FLOP_NEGATIVE || this == FLIP_FLOP_POSITIVE;
    }
}
