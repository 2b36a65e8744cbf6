package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of a menu; an item with options also shows its chosen option at a second place.
 */
public final class MenuItem
{
	/** fonts as the main menu draws its rows: large when selected, black when disabled */
	private static TextRenderer font = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);
	private static TextRenderer selectedFont = new TextRenderer ("/sprites/fonts/Font_9outlined.png", 9, 9);
	private static TextRenderer disabledFont = new TextRenderer ("/sprites/fonts/Font_7black.png", 7, 7);

	public int x, y;
	public boolean enabled = true, adjustable, dirty;

	private String label;
	private int anchor;
	private int valueX, valueY, valueAnchor;

	/** option labels and their values, and the chosen option's index */
	private Vector optionLabels = new Vector (), optionValues = new Vector ();
	private int option;

	public MenuItem (String label, int x, int y, int anchor)
	{
		this.label = label;
		this.x = x;
		this.y = y;
		this.anchor = anchor;
	}

	public MenuItem (String label, int x, int y, int anchor, int valueX, int valueY, int valueAnchor)
	{
		this (label, x, y, anchor);
		this.valueX = valueX;
		this.valueY = valueY;
		this.valueAnchor = valueAnchor;
		// Only this constructor sets adjustable, so only items given a value position paint an
		// option.
		adjustable = true;
	}

	public final void addOption (String label, int value)
	{
		optionLabels.addElement (label);
		optionValues.addElement (new Integer (value));
	}

	/** chooses the next (step 1) or previous (step -1) option, wrapping around */
	public final void adjust (int step)
	{
		int count = optionValues.size ();
		// Adding count before the second modulo keeps the index non-negative: with 3 options,
		// option 0 and step -1 give (-1 % 3 + 3) % 3 = 2. With no options count is 0 and the
		// modulo throws ArithmeticException.
		option = ((option + step) % count + count) % count;
	}

	public final void setValue (int index)
	{
		// The index must lie within the added options, or getValue and paint fail.
		option = index;
	}

	/** the chosen option's value */
	public final int getValue ()
	{
		return ((Integer)optionValues.elementAt (option)).intValue ();
	}

	public final void paint (Graphics g, boolean selected)
	{
		// Disabled wins over selected: a disabled row is drawn black even while selected.
		TextRenderer f = !enabled ? disabledFont : (selected ? selectedFont : font);

		f.drawText (g, label, x, y, anchor);

		if (adjustable)
		{
			// The option text uses the label's font, so it grows and greys with the row.
			f.drawText (g, (String)optionLabels.elementAt (option), valueX, valueY, valueAnchor);
		}
	}
}
