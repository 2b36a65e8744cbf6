/*
 * Holds a section title and a growing Vector of Cell2 entries, appended in call order.
 */
package unnamed;

import java.util.Vector;

public final class MenuSection
{
	public Vector entries;
	public String title;

	public MenuSection (String title)
	{
		this.title = title;
		entries = new Vector ();
	}

	public final void addEntry (Cell2 entry)
	{
		entries.addElement(entry);
	}
}
