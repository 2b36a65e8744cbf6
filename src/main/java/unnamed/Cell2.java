/*
 * Mutable holder pairing an action value with a delay and a marked flag, all public for direct
 * access.
 */
package unnamed;

public final class Cell2 {
    public int action;
    public int delay;
    public boolean marked;

    /**
     * Every entry starts unmarked.
     */
    public Cell2(int action, int delay) {
        this.action = action;
        this.delay = delay;
        this.marked = false;
    }
}
