/*
 * Feeds the graph canvas three received copies of its own drawing, then tries every pair of date
 * style and time format set in TextItem's statics. For each pair it rebuilds the inbox menu and
 * checks the date-and-time cell of each row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

import MG.MathGraph;

/** The inbox list shows each drawing's receive time in the setup's date and time formats. */
public class InboxMenuTest {
	@Test
	public void inboxTimesFollowDateAndTimeFormats() {
		Phone.startPastSplash(false);
		GraphCanvas c = MathGraph.graphCanvas;
		String text = c.buildDrawing().serialize();
		Calendar at = Calendar.getInstance();
		// Only the hour differs, so the time format alone changes the text: in the 12-hour format
		// 13:05 reads 1:05, while 0:05 and 12:05 both read 12:05.
		for (int hour : new int[] { 0, 12, 13 }) {
			at.set(2024, Calendar.MARCH, 7, hour, 5);
			c.HandleEvent(10008, text, "5550100", at.getTime());
		}
		ListCanvas screen = (ListCanvas) Phone.field(c, "screen");
		String[] dates = { "7.3.2024", "3.7.2024", "2024.3.7" };
		// Rows are newest first: 13:05, 12:05, 0:05.
		String[][] times = { { "13:05", "12:05", "0:05" }, { "1:05", "12:05", "12:05" } };
		for (short style = 0; style < 3; style++)
			for (short height = 0; height < 2; height++) {
				TextItem.dateFormat = style;
				TextItem.timeFormat = height;
				c.updateInboxMenu();
				for (int row = 1; row <= 3; row++)
					assertEquals("    " + dates[style] + " " + times[height][row - 1], screen.getItem(4).cells[1][row]);
			}
	}
}
