/*
 * Wraps '&'-separated text with GameUtils.wrapText for two separate displays: fixed pages
 * (layoutText or layoutTextAt, then drawPage and nextPage) and a scroll that rises one pixel per
 * drawScroll call after startScroll until isFinished turns true. Both use a 20-pixel cell and a
 * 22-pixel line pitch.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

public class ScrollingText
{
	public static ScrollingText  instance = new ScrollingText();
	private Vector pages = new Vector();

	private String[] currentLines;
	private String[] wrappedLines;
	private String text;
	public int pageCount;
	public int pageIndex;
	private int color = -1;

	private char separator = 38;
	private final int padding = 2;
	private int lineIndex = 0;
	private int charIndex = 0;
	private int segmentIndex = 0;
	private int drawX;
	private int drawY;
	private int marginY;
	private int marginX;
	private int linesPerPage;
	private int columns;
	private int scrollLine;
	private int scrollPage = 0;
	private int scrollOffset = 0;
	private int scrollRemaining = 0;
	private int originX;
	private int originY;
	private int width;
	private int height;
	private boolean finished = false;

	private int textSize = 20;
	private int cellSize = 20;

	public ScrollingText()
	{

	}   

	public void nextPage()
	 {
		// Stops at pageCount, the index of the last page layoutText builds.
		if(pageIndex < pageCount)
		{
			++pageIndex;
			currentLines = null;
			currentLines = (String[])pages.elementAt(pageIndex);
		}

	}

	public void setTextSize(int size) 
	{
		textSize = size;
		// cellSize stays 20 whatever the text size, so line spacing never follows size.
		cellSize = 20;
	}

	public void layoutText(int size, String text, int width, int height) 
	{
		setTextSize(size);
		pages.removeAllElements();
		pageIndex = 0;
		pageCount = 0;
		this.text = text;
		lineIndex = 0;
		charIndex = 0;
		segmentIndex = 0;
		columns = width / cellSize;
		marginX = (width - columns * cellSize) / 2;
		// Height 100 gives 4 lines and marginY (100-88)/2 = 6; a height under 22 gives 0 lines and
		// the division below throws.
		linesPerPage = height / (cellSize + 2);
		marginY = (height - (cellSize + 2) * linesPerPage) / 2;
		String[] lines = GameUtils.wrapText(size, text, '&', width);

		for(int i = 0; i < lines.length; ++i)
		{
			System.out.println("str" + i + "= " + lines[i] + " length=" + lines[i].length() * 20);
		}

		// pageCount+1 pages are built, so 8 lines at 4 per page make pages of 4, 4 and 0 lines.
		pageCount = lines.length / linesPerPage;
		int line = 0;

		for(int page = 0; page <= pageCount; ++page)
		{
			if(lines.length - line < linesPerPage)
			{
				String[] lastPage = new String[lines.length - line];

				for(int k = 0; k < lines.length - line; ++k)
				{
					lastPage[k] = lines[k + line];
				}

				pages.addElement(lastPage);
			}
			else
			{
				String[] fullPage = new String[linesPerPage];

				for(int k = 0; k < linesPerPage; ++k)
				{
					fullPage[k] = lines[k + line];
				}

				pages.addElement(fullPage);
				line += linesPerPage;
			}
		}

		currentLines = (String[])pages.elementAt(0);
		System.out.println((new StringBuilder(String.valueOf(currentLines.length))).toString());
		System.out.println((new StringBuilder(String.valueOf(pageIndex))).append("    ").append(pageCount).toString());

	}

	public void layoutTextAt(int size, String text, int drawX, int drawY, int width, int height)
	 {
		this.drawX = drawX;
		this.drawY = drawY;
		this.layoutText(size, text, width, height);
	}

	public void drawScroll(Canvas canvas)
	{
		drawScrollAt(canvas, scrollLine, originY);
	}

	/**
	 * line is the clip's x and scrollLines its y; lines start scrollRemaining pixels low, so the
	 * first call puts the top baseline on the bottom edge.
	 */
	public void drawScrollAt(Canvas canvas, int line, int scrollLines) 
	{
		if(wrappedLines != null)
		{
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.setColor(Color.WHITE);
			canvas.save();
			canvas.clipRect(line, scrollLines, width + line, height + scrollLines);

			for(int i = 0; i < linesPerPage; ++i)
			{
				if(scrollPage + i < wrappedLines.length)
				{
					canvas.drawText(wrappedLines[scrollPage + i], width / 2 + line - paint.measureText(wrappedLines[scrollPage + i]) / 2.0F, i * (cellSize + 2) + scrollLines + scrollOffset + scrollRemaining, paint);
				}
			}

			// Each call raises the text one pixel, first by counting scrollRemaining down, then by
			// lowering scrollOffset; every 22 pixels the offset resets and scrollPage drops the
			// top line. Height 100 with 3 lines sets finished on call 167.
			if(scrollRemaining > 0) 
			{
				--scrollRemaining;
			}
			else
			{
				--scrollOffset;
				if(scrollPage < wrappedLines.length) 
				{

					if(scrollOffset <= -(cellSize + 2)) 
					{
						scrollOffset += cellSize + 2;
						++scrollPage;
					}
				}
				else
				{
					finished = true;
				}
			}

			canvas.restore();
		}
	}

	public void drawPage(Canvas canvas, Paint paint)
	 {
		drawPageAt(canvas, paint, drawX, drawY);
	}

	/**
	 * The first int is x and the second the first baseline; white, size 20 and 22-pixel steps are
	 * fixed, whatever textSize holds.
	 */
	public void drawPageAt(Canvas canvas, Paint paint, int line, int scrollLine)
	{
		paint.setColor(-1);
		paint.setTextSize(20);

		for(int i = 0; i < currentLines.length; i++)
		{
			canvas.drawText(currentLines[i], line, i * 22 + scrollLine, paint);
		}
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public void startScroll(int size, String content, int startX, int startY, int areaWidth, int areaHeight) 
	{
		setTextSize(size);
		finished = false;
		scrollLine = startX;
		originY = startY;
		width = areaWidth;
		height = areaHeight;
		wrappedLines = GameUtils.wrapText(size, content, '&', width);
		// One extra row covers the partial line entering at the bottom, so height 100 gives 5.
		linesPerPage = areaHeight / (cellSize + 2) + 1;
		scrollPage = 0;
		scrollOffset = 0;
		scrollRemaining = areaHeight;
	}

	public boolean isFinished()
	{
		return finished;
	}
}
