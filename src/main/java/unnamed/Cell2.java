package unnamed;

public final class Cell2 {
    public int col;
    public int row;
    public boolean marked;

    /**
     * Every cell starts unmarked.
     */
    public Cell2(int col, int row) {
        this.col = col;
        this.row = row;
        this.marked = false;
    }
}
