/*
 * Full-screen list view that shows one selected TextStyle item at a time: a title, scrolling text
 * lines with optional sub-lines from cells, a yellow highlight on the cursor row, up and down
 * markers and two footer texts. A full layout refreshes backBuffer from frontBuffer and lays text
 * out through the BaseCanvas renderer; each paint then fills the highlight and draws backBuffer
 * over it as an alpha RGB image. Keys move cursor and topIndex or cycle subIndex, and keys without
 * a game action are handed to renderer.onAction. addItem, select, setPixelBuffers and setSize must
 * all have run before the first paint, since paint reads the selected item, both buffers and
 * width, height and visibleRows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListCanvas extends Canvas
{
	private static final short fontHeight = BaseCanvas.computeFontSize();
	private static final short itemHeight = BaseCanvas.computeLineHeight(fontHeight);
	/**
	 * Height of the title area; rows and the top marker are placed below it.
	 */
	private static final int headerHeight = 17 + 1 * itemHeight + 1;
	private Vector items = new Vector();
	private boolean needsRepaint = true;
	/**
	 * topIndex at the last paint; a change forces a full layout.
	 */
	private int lastTopIndex = -1;
	private int topIndex = 0;
	/**
	 * -1 forces a full layout on the next paint.
	 */
	private int prevSelected = -1;
	private int selected = -1;
	/**
	 * Highlight row counted from the top visible row; set by paint and read by DOWN in keyPressed.
	 */
	private int cursorOffset = 0;
	private int cursor = 0;
	private int visibleRows = 0;
	/**
	 * Rows laid out by the last full layout, sub-lines included; DOWN compares against it.
	 */
	private int drawnRows = 0;
	private int width;
	private int height;
	private BaseCanvas renderer;
	private Display display;
	/**
	 * Which column of cells supplies the sub-lines.
	 */
	private int subIndex = 0;
	private int[] frontBuffer = null;
	private int[] backBuffer = null;
	/**
	 * Set by showScreen so the next paint only blanks the canvas.
	 */
	private boolean clearPending = false;

	public ListCanvas(Display display, BaseCanvas br)
	{
		setFullScreenMode(true);

		this.display = display;
		this.renderer = br;
	}

	protected final void paint(Graphics g)
	{
		if (clearPending)
		{
			g.setClip(0, 0, width, height);
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
			clearPending = false;
			return;
		}

		if (needsRepaint || lastTopIndex != topIndex || prevSelected == -1)
		{
			needsRepaint = true;
			
			g.setClip(0, 0, width, height);
			int top;

			TextStyle temp = (TextStyle)items.elementAt(selected);
			// Resets backBuffer to frontBuffer's content before the new text is laid out.
			System.arraycopy(frontBuffer, 0, backBuffer, 0, frontBuffer.length);
			
			renderer.layoutText(temp.title,fontHeight, temp.titleColor, 2, 15 + itemHeight);

			String[] str = temp.lines;
			int maxTop = str.length;
			top = topIndex;
			drawnRows = 0;
			//when scrolled to the top, the first line is drawn in gray
			if (top == 0)
			{
				renderer.layoutText(str[0], fontHeight, 0xffaaaaaa, TextStyle.rowX, TextStyle.firstRowY);
				top++;
				drawnRows++;
			}
			// A line with a sub-line takes two rows, so drawnRows can end at visibleRows + 1.
			for (; drawnRows < visibleRows;)
			{
				if (top < maxTop)
				{
					int color;
					if (temp.rowColors != null)
					{
						color = temp.rowColors[top];
					}
					else
					{
						color = temp.textColor;
					}
					renderer.layoutText(str[top], fontHeight, color, TextStyle.rowX, TextStyle.firstRowY + drawnRows * TextStyle.rowStep);
					drawnRows++;
					
					// cells is indexed [subIndex][line]; a null entry means that line has no
					// sub-line.
					if (temp.cells != null && temp.cells[subIndex][top] != null){
						renderer.layoutText(temp.cells[subIndex][top], fontHeight, 0xff888888, TextStyle.rowX, TextStyle.firstRowY + drawnRows * TextStyle.rowStep);
						drawnRows++;
					}
					
					top++;
				}
				else
				{
					break;
				}
			}
			int markerColor;
			// The bottom marker is dark only while lines remain below the last one laid out.
			if (top < maxTop)
			{
				markerColor = 0xff000000;
			}
			else
			{
				markerColor = 0xffaaaaaa;
			}
			
			renderer.drawMarker(height - 11-9, height - 11-9, height - 11-7, markerColor);
			// The top marker is dark only while scrolled down.
			if (this.topIndex > 0)
			{
				markerColor = 0xff000000;
			}
			else
			{
				markerColor = 0xffaaaaaa;
			}
			renderer.drawMarker(headerHeight + 9, headerHeight + 9, headerHeight + 7, markerColor);

			renderer.layoutText(temp.hint, 12, 0xbb000000,7, height - 1);
			renderer.layoutText(temp.note, 12, 0xbb000000, width - 67, height - 1);
			
			needsRepaint = false;
			
			// A newly selected item starts on its first sub-line set after its first draw; select
			// has reset its scroll, which a setCursor since then may have moved.
			if (prevSelected != selected)
			{
				items.elementAt(selected);
				prevSelected = selected;
				
				lastTopIndex = 0;
				subIndex = 0;
			}
		}
		else
		{
			// Without a layout the white fill below is clipped to start at x 11, leaving the left
			// strip as it was.
			g.setClip(11, 0, width, height);
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		
		String[][] cells = ((TextStyle)items.elementAt(selected)).cells;
		
		g.setColor(0xffff55);
		// With sub-lines each line takes two rows, so the offset is (cursor - topIndex) * 2, minus
		// one at the top where the gray first line has no sub-line: cursor 1 at topIndex 0 gives
		// row 1. Cursor 0 falls to the single-row branch.
		if (cells != null && cursor > 0){
			cursorOffset = cursor - topIndex << 1;
			if (topIndex == 0)
				cursorOffset--;
			g.fillRect(11, headerHeight + 2 + cursorOffset * (itemHeight + 1), width,  2 * (fontHeight + 2));
		}
		else{
			cursorOffset = cursor - topIndex;
			g.fillRect(11, headerHeight + 2 + cursorOffset * (itemHeight + 1), width,  (fontHeight + 2));
		}
		g.setClip(0, 0, width, height);
		// The text image is drawn over the highlight with alpha, so the highlight shows behind the
		// text.
		// Drawn as an RGB image: MicroEmulator's drawRGB stores the alpha instead of blending it.
		g.drawImage(Image.createRGBImage(backBuffer, width, height, true), 0, 0, Graphics.TOP | Graphics.LEFT);
		
		
		// Recorded so the next paint skips layout unless scrolling changed.
		lastTopIndex = topIndex;
		if (isShown())
			needsRepaint = false;
	}

	protected final void keyPressed(int keyCode)
	{
		int gameAction = 0;
		// An invalid key code leaves gameAction 0, so the key goes to the renderer in the default
		// branch.
		try
		{
			gameAction = getGameAction(keyCode);
		}
		catch (IllegalArgumentException e)
		{
		}
		
		TextStyle temp = (TextStyle)items.elementAt(selected);

		String[] lines = temp.lines;
		int itemCount = lines == null ? 0 : lines.length;
		
		String[][] cells = temp.cells;
		int subItemCount = cells == null ? 0 : cells.length;

		switch (gameAction)
		{
		case Canvas.UP:
			if (subItemCount > 0){
				cursor--;
				int inc = 1;
				if (topIndex > 0)
					inc = 0;
				// Wrapping from the first line goes to the last, with topIndex worked out as in
				// setCursor.
				if (cursor < 0){
					cursor = itemCount - 1;
					topIndex = 2 * (cursor) - visibleRows - 1;
					if (topIndex <= 0)
						topIndex = 0;
					else
						if (topIndex == 1)
							topIndex = 2;
					if (topIndex < 0){
						topIndex = 0;
					}
				}
				else
					if (cursor < topIndex){
						topIndex -= inc + 1;
					}
			}
			else{
				cursor--;
				if (cursor < 0){
					cursor = itemCount - 1;
					// Plain wrap shows the last visibleRows lines: 10 items and 8 rows give
					// topIndex 2.
					topIndex = itemCount - visibleRows;
					if (topIndex < 0){
						topIndex = 0;
					}
				}
				else if (cursor < topIndex){
					topIndex--;
				}
			}
			break;
		case Canvas.DOWN:
			if (subItemCount > 0){
				cursor++;
				int inc = 1;
				if (topIndex > 0)
					inc = 0;
				if (cursor >= itemCount){
					topIndex = 0;
					cursor = 0;
				}
				else if (cursorOffset + 2 >= drawnRows){
					topIndex += inc + 1;
				}
			}
			else{
				cursor++;
				if (cursor >= itemCount){
					topIndex = 0;
					cursor = 0;
				}
				else if (cursor >= topIndex + visibleRows){
					topIndex++;
				}
			}
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			if (cells != null){
				// LEFT and RIGHT both step forward through the cells columns, wrapping back to 0.
				subIndex = (subIndex + 1) % subItemCount;
				needsRepaint = true;
			}
			break;
		default:
			// Returns without repainting; the renderer handles the key.
			this.renderer.onAction(keyCode);
			return;
		}
		
		if (isShown())
			repaint();
	}

	protected final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	public final TextStyle getItem(int index)
	{
		return (TextStyle)items.elementAt(index);
	}

	/**
	 * Scroll, cursor and sub-line are reset only for a new index of 0 or more. The discarded
	 * elementAt call throws ArrayIndexOutOfBoundsException for an index past the last item.
	 */
	public final void select(int index)
	{
		prevSelected = selected;
		selected = index;
		if (selected != prevSelected)
		{
			if (index >= 0)
			{
				subIndex = 0;
				items.elementAt(index);
				cursorOffset = 0;
				topIndex = 0;
				cursor = 0;
				
				needsRepaint = true;
				if (isShown())
					repaint();
			}
		}
	}

	public final int getSelected()
	{
		return selected;
	}

	public final void setCursor(int index)
	{
		cursor = index;
		String[][] cells = ((TextStyle)items.elementAt(selected)).cells;
		int subItemCount = cells == null ? 0 : cells.length;
		if (subItemCount > 0){
			// Puts the cursor near the bottom of the view: cursor 6 with 8 rows gives 12 - 8 - 1 =
			// 3.
			topIndex = 2 * (cursor) - visibleRows - 1;
			if (topIndex <= 0)
				topIndex = 0;
			else
				if (topIndex == 1)
					topIndex = 2;
			if (topIndex < 0){
				topIndex = 0;
			}
		}
		else{
			// Makes the cursor the last visible line: cursor 12 with 8 rows gives topIndex 5.
			topIndex = cursor - visibleRows + 1;
			if (topIndex < 0){
				topIndex = 0;
			}
		}
		if (isShown())
			repaint();
	}

	public final int getCursor()
	{
		return cursor;
	}

	public final void addItem(TextStyle item)
	{
		items.addElement(item);
	}

	/**
	 * createRGBImage needs at least width*height ints, and the copy in paint uses frontBuffer's
	 * length, so backBuffer must be at least as long.
	 */
	public final void setPixelBuffers(int[] frontBuffer, int[] backBuffer)
	{
		this.frontBuffer = frontBuffer;
		this.backBuffer = backBuffer;
	}

	protected final void showNotify()
	{
		setFullScreenMode(true);
		needsRepaint = true;
		repaint();
	}

	protected final void sizeChanged(int w, int h)
	{
		setSize(w, h, true);
	}

	public final void setSize(int w, int h, boolean refresh)
	{

		// Acts only when the width changes or the height grows; a smaller height alone is ignored.
		if (w != width || h > height)
		{
			if (renderer != null)
			{
				width = w;
				height = h;
				// Example with itemHeight 18: headerHeight is 36, so height 320 gives (320 - 36 -
				// 11) / 20 = 13 rows.
				visibleRows = (short)((height - headerHeight - 11) / (itemHeight + 2));
				if (refresh) renderer.onSizeChanged(w, h, false);
				needsRepaint = true;
				
				repaint();
			}
		}
	}

	public final void show()
	{
		needsRepaint = true;
		display.setCurrent(this);
		if (isShown()) repaint();
	}



	/**
	 * Does nothing unless shown; serviceRepaints makes the blanking paint finish before the other
	 * screen is set.
	 */
	public final void showScreen(Displayable displayable)
	{
		if (isShown())
		{
			clearPending = true;
			repaint();
			serviceRepaints();

			display.setCurrent(displayable);
		}
	}
}
