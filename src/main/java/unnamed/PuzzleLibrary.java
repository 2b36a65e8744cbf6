/*
 * Keeps one static table of 100 puzzle Cells, built from numbered .pzl resource paths, with saved
 * times restored from record 7 and a running count of solved puzzles. initialize fills the table
 * once, guarded by a flag, and the constructor only triggers it. The other methods read or update
 * the same static state, so initialize must run before resetPuzzles or setPuzzleResult. getPuzzle
 * maps grid coordinates onto the table and falls back to a shared blank Cell.
 */
package unnamed;

public final class PuzzleLibrary {
    private static Cell[] puzzles;
    private static int loadedCount = 0;
    private static Cell blankPuzzle;
    private static int solvedCount = 0;
    private static boolean initialized = false;

    public PuzzleLibrary() {
        initialize();
    }

    public static void initialize() {
        if (!initialized) {
            loadedCount = 0;
            puzzles = new Cell[100];
            blankPuzzle = new Cell("null");
            byte[] puzzleTimes = SaveStore.readRecord(7);
            for (int i = 0; i < 100; i++) {
                // Paths are zero-padded to two digits: i = 4 gives /puzzles/05.pzl and i = 9 gives
                // /puzzles/10.pzl.
                String path = (i < 9) ? "/puzzles/0" : "/puzzles/";
                path = path + (i + 1) + ".pzl";
                
                Cell c = new Cell(path);
                // Each puzzle uses two bytes, minutes then seconds. When both are zero, no time is
                // applied and the Cell keeps its initial state.
                if (puzzleTimes[i * 2] != 0 || puzzleTimes[(i * 2) + 1] != 0) {
                    c.setResult(puzzleTimes[i * 2], puzzleTimes[(i * 2) + 1]);
                }

                if (c.solved) {
                    solvedCount++;
                }
                addPuzzle(c);
            }
            initialized = true;
        }
    }

    public static void resetPuzzles() {
        for (int i = 0; i < 100; i++) {
            // Every puzzle gets 99 minutes 59 seconds, which marks it unsolved.
            puzzles[i].setResult(99, 59);
        }
        solvedCount = 0;
    }

    private static void addPuzzle(Cell p) {
        if (loadedCount < 100) {
            puzzles[loadedCount] = p;
            loadedCount++;
        }
    }

    public static Cell getPuzzle(int x, int y) {
        if (loadedCount == 0) {
            return blankPuzzle;
        }
        // Puzzles are laid out in rows of ten.
        int index;
        // For example, x = 3 and y = 2 give index 23. Any index at or past loadedCount returns the
        // blank Cell.
        if ((index = y * 10 + x) < loadedCount) {
            return puzzles[index];
        }
        return blankPuzzle;
    }

    public static boolean isAllSolved() {
        if (solvedCount == loadedCount) {
            return true;
        }
        return false;
    }

    public static void setPuzzleResult(int index, int minutes, int seconds) {
        if (index < 100) {
            Cell puzzle = puzzles[index];
            // The solved flag is checked before setResult, so the count rises only when the
            // previous state was unsolved and a repeat result is not counted twice.
            if (!puzzle.solved) {
                solvedCount++;
            }
            puzzle.setResult(minutes, seconds);
        }
    }
}
