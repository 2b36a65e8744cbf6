package unnamed;

/**
 * One puzzle of the library: its file and whether it has been solved.
 */
public final class Cell
{
	public String path;
	public boolean solved;

	public Cell (String path)
	{
		this.path = path;
	}

	/**
	 * A result marks the puzzle solved; 99:59, the result of erased savegames, marks it unsolved again.
	 */
	public final void setResult (int minutes, int seconds)
	{
		// Only exactly 99:59 clears the mark; any other result, 0:00 included, counts as solved.
		solved = minutes != 99 || seconds != 59;
	}
}
