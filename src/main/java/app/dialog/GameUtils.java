/*
 * Static helpers for a canvas-drawn game: bounded random numbers, a 36-sector direction code with
 * a one-step mover for position arrays, bitmap-digit number rendering, rectangle hit tests, text
 * wrapping and splitting, date fields, and loading layered tile maps from the app's assets. The
 * number-drawing methods share the static numberText string, and drawSignedNumber reads the digit
 * count back from it after drawNumber rewrites it. directionIndex and moveByDirection use the same
 * numbering, so a code computed from one point toward another moves a position toward that second
 * point.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.example.chzb_hd_yd.MainActivity;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class GameUtils
{
	/**
	 * moveByDirection and loadMapData are instance methods and the constructor is package-private,
	 * so callers outside the package reach them through this object.
	 */
	public static GameUtils  instance = new GameUtils();
	private static Random random = new Random();
	private static String numberText = null;
	private static int count = 0;

	GameUtils()
	{

	}

	public static int randomBelow(int max) 
	{
		// The unsigned shift clears the sign bit, giving 0..2^31-1, so the modulo yields 0..max-1;
		// max must be positive, and zero throws ArithmeticException.
		return (random.nextInt() >>> 1) % max;
	}

	public static int randomRange(int min, int max)
	{
		// Yields min..max-1, e.g. (5, 8) gives 5, 6 or 7; max must exceed min, since equal bounds
		// divide by zero.
		return (random.nextInt() >>> 1) % (max - min) + min;
	}

	// Returns the 10-degree sector (1-36) pointing from (x1, y1) towards (x2, y2), or 0 when no sector applies.
	public static int directionIndex(int x1, int y1, int x2, int y2) 
	{
		// Codes run from 1 (toward smaller x) through 10 (smaller y), 19 (larger x) and 28 (larger
		// y) back up to 36. Slopes are compared as dy*1000 against dx times a scaled factor to
		// stay in integer math; e.g. from (10,10) to (0,0), 10000 fails the 3732, 2144 and 1428
		// tests and passes the 1000 test, giving 6.
		int direction;
		if(y1 > y2 && (y1 - y2) * 1000 > Math.abs(x2 - x1) * 11430) {
			direction = 10;
		} else if(y1 < y2 && (y2 - y1) * 1000 > Math.abs(x1 - x2) * 11430) {
			direction = 28;
		} else if(x1 > x2 && Math.abs(y2 - y1) * 1000 < (x1 - x2) * 87) {
			direction = 1;
		} else if(x1 < x2 && Math.abs(y2 - y1) * 1000 < (x2 - x1) * 87) {
			direction = 19;
		} else {
			if(y1 > y2) {
				if(x1 > x2) {
					if((y1 - y2) * 1000 >= (x1 - x2) * 3732) {
						return 9;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 2144) {
						return 8;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 1428) {
						return 7;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 1000) {
						return 6;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 700) {
						return 5;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 466) {
						return 4;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 267) {
						return 3;
					}

					if((y1 - y2) * 1000 >= (x1 - x2) * 87) {
						return 2;
					}
				} else if(x1 < x2) {
					if((y1 - y2) * 1000 <= (x2 - x1) * 267) {
						return 18;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 466) {
						return 17;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 700) {
						return 16;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 1000) {
						return 15;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 1428) {
						return 14;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 2144) {
						return 13;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 3732) {
						return 12;
					}

					if((y1 - y2) * 1000 <= (x2 - x1) * 11430) {
						return 11;
					}
				}
			} else if(y1 < y2) {
				if(x1 < x2) {
					if((y2 - y1) * 1000 >= (x2 - x1) * 3732) {
						return 27;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 2144) {
						return 26;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 1428) {
						return 25;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 1000) {
						return 24;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 700) {
						return 23;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 466) {
						return 22;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 267) {
						return 21;
					}

					if((y2 - y1) * 1000 >= (x2 - x1) * 87) {
						return 20;
					}
				} else if(x1 > x2) {
					if((y2 - y1) * 1000 <= (x1 - x2) * 267) {
						return 36;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 466) {
						return 35;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 700) {
						return 34;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 1000) {
						return 33;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 1428) {
						return 32;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 2144) {
						return 31;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 3732) {
						return 30;
					}

					if((y2 - y1) * 1000 <= (x1 - x2) * 11430) {
						return 29;
					}
				}
			}

			// Reached only when the two points coincide, as long as the offsets times 11430 fit in
			// an int.
			direction = 0;
		}

		return direction;
	}

	/**
	 * The foreground is clipped to background width * progress / max, e.g. a 200-pixel background
	 * at progress 30 of 100 shows the left 60 pixels; background must be non-null whenever
	 * foreground is, and max non-zero.
	 */
	public static void drawProgressBitmap(Canvas canvas, Bitmap background, Bitmap foreground, int progress, int max, int x, int y)
	 {
		if(background != null)
		{
			canvas.drawBitmap(background, x, y, null);
		}

		if(foreground != null) {
			canvas.save();
			canvas.clipRect(x, y, x + background.getWidth() * progress / max, y + background.getHeight());
			canvas.drawBitmap(foreground, x, y, null);
			canvas.restore();
		}

	}

	/**
	 * Each character indexes digits by its code minus '0', so digits[0..9] must hold the glyphs
	 * and value must be non-negative; every glyph steps by digits[0]'s width.
	 */
	public static void drawNumber(Canvas canvas, Bitmap[] digits, int value, int x, int y, boolean leftToRight)
	 {
		numberText = String.valueOf(value);
		int digitWidth;
		int last;
		int index;
		if(leftToRight) 
		{
			digitWidth = digits[0].getWidth();

			for(index = 0; index < numberText.length(); ++index) {
				canvas.drawBitmap(digits[numberText.charAt(index) - 48], digitWidth * index + x, y, null);
			}
		} else {
			// Right-to-left mode puts the last digit at x and earlier ones further left, e.g. 123
			// with 10-pixel glyphs draws 3 at x, 2 at x-10, 1 at x-20.
			index = numberText.length() - 1;
			last = numberText.length() - 1;

			for(digitWidth = digits[0].getWidth(); index >= 0; --index) {
				canvas.drawBitmap(digits[numberText.charAt(index) - 48], x - digitWidth * (last - index), y, null);
			}
		}

	}

	/**
	 * Math.abs drops the sign, so -5 and 5 look alike; digits are centred on x (three 10-pixel
	 * glyphs start at x-15), and the icon sits just left of them, lowered by half a digit height.
	 */
	public static void drawCenteredNumber(Canvas canvas, Bitmap[] digits, Bitmap icon, int value, int x, int y) 
	{
		numberText = String.valueOf(Math.abs(value));
		int digitWidth = digits[0].getWidth();
		int halfWidth = digitWidth * numberText.length() / 2;
		if(icon != null) 
		{
			canvas.drawBitmap(icon,x - halfWidth - icon.getWidth(),digits[0].getHeight() / 2 + y,null);
		}

		for(int i = 0; i < numberText.length(); ++i) 
		{
			canvas.drawBitmap(digits[numberText.charAt(i) - 48], digitWidth * i + x - halfWidth, y, null);
		}

	}

	/**
	 * The separator sits at x; the left number is right-aligned with its last digit at x minus the
	 * separator width, and the right number starts at x plus that width.
	 */
	public static void drawNumberPair(Canvas canvas, Bitmap[] digits, Bitmap separator, int left, int right, int x, int y)
	{
		drawNumber(canvas, digits, left, x - separator.getWidth(), y, false);
		drawNumber(canvas, digits, right, x + separator.getWidth(), y, true);
		canvas.drawBitmap(separator, x, y, null);
	}

	/**
	 * Form with a single icon in place of a digit set (MainMenuScreen's stat rows): the caller writes
	 * both values as text, so only the separator icon is painted at (x,y), as RestPage draws its rows.
	 */
	public static void drawNumberPair(Canvas canvas, Bitmap icon, Bitmap separator, int left, int right, int x, int y)
	{
		canvas.drawBitmap(separator, x, y, null);
	}

	/**
	 * align -1 lays the pair out left to right from x, e.g. left 12 with 10-pixel digits and an
	 * 8-pixel separator puts the separator at x+20 and the right number at x+28; 0 and 1 both use
	 * drawNumberPair's centred layout, and any other value draws nothing.
	 */
	public static void drawNumberPairAligned(Canvas canvas, Bitmap[] digits, Bitmap separator, int left, int right, int x, int y, int align) 
	{
		if(align == -1) 
		{
			drawNumber(canvas, digits, left, x, y, true);
			int leftWidth = String.valueOf(left).length() * digits[0].getWidth();
			canvas.drawBitmap(separator, x + leftWidth, y, null);
			drawNumber(canvas, digits, right, x + leftWidth + separator.getWidth(), y, true);
		} 
		else if(align == 0) 
		{
			drawNumber(canvas, digits, left, x - separator.getWidth(), y, false);
			drawNumber(canvas, digits, right, x + separator.getWidth(), y, true);
			canvas.drawBitmap(separator,x,y,null);
		} 
		else if (align == 1) 
		{
			drawNumber(canvas, digits, left, x - separator.getWidth(), y, false);
			drawNumber(canvas, digits, right, x + separator.getWidth(), y, true);
			canvas.drawBitmap(separator, x, y, null);
		}
	}

	/**
	 * With showSign, digits[10] is drawn for positive and digits[11] for negative values, so
	 * digits then needs 12 entries; zero gets no sign, and sign offsets step by the unit bitmap's
	 * width.
	 */
	public static void drawSignedNumber(Canvas canvas, Bitmap[] digits, Bitmap unit, int value, int x, int y, int align, boolean showSign) 
	{
		int signOffset = 0;
		if(value < 0) 
		{
			numberText = String.valueOf(-value);
		}
		else
		{
			numberText = String.valueOf(value);
		}

		if(showSign)
		{
			switch(align)
			{
				case 1:
					signOffset = -numberText.length() * unit.getWidth() - unit.getWidth();
					break;
				case 0:
					signOffset = -numberText.length() * unit.getWidth();
					break;
				case -1:
					signOffset = 0;
			}

			if(value > 0) 
			{
				canvas.drawBitmap(digits[10], signOffset + x, y + 2, null);
			}
			else if(value < 0) 
			{
				canvas.drawBitmap(digits[11], signOffset + x, y + 2, null);
			}
		}

		if(value < 0) 
		{
			value = -value;
		}

		// For align 1, value -42 and 10-pixel bitmaps, the sign goes at x-30, the digits
		// right-aligned with 2 at x-10 and 4 at x-20, and the unit at x.
		switch(align)
		{
			case 1:
				drawNumber(canvas, digits, value, x - unit.getWidth(), y, false);
				canvas.drawBitmap(unit, x, y, null);
				break;
			case 0:
				drawNumber(canvas, digits, value, x, y, false);
				canvas.drawBitmap(unit, x, y, null);
				break;
			case -1:
				drawNumber(canvas, digits, value, x, y, true);
				canvas.drawBitmap(unit, x + unit.getWidth() * numberText.length(), y, null);
		}

	}

	/**
	 * Takes y before x and height before width; all four edges count as inside, so a 10x10 rect at
	 * (0,0) contains (10,10).
	 */
	public static boolean isInRect(int y, int x, int rectY, int rectX, int rectH, int rectW)
	{
		if(x >= rectX && y >= rectY && rectX + rectW >= x && rectY + rectH >= y) 
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Breaks at each separator char, which is dropped, and before any char once the line so far,
	 * measured at this text size, plus 20 pixels exceeds width; that char then starts the next
	 * line. "ab&cd" on '&' gives ab and cd; consecutive separators give empty lines, a trailing
	 * one adds none, and empty text gives an empty array.
	 */
	public static String[] wrapText(int size, String text, char separator, int width) 
	{
		Paint paint = new Paint();
		paint.setTextSize(size);
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineStart = 0;

		for(int i = 0; i < text.length(); ++i) 
		{
			if(text.charAt(i) == separator) 
			{
				lines.addElement(line.toString());
				lineStart = i + 1;
				line.delete(0, line.length());
			} 
			else 
			{
				float lineWidth = paint.measureText(text, lineStart, i);
				if(lineWidth + 20 > width) 
				{
					lines.addElement(line.toString());
					line.delete(0, line.length());
					lineStart = i;
				}

				line.append(text.charAt(i));
			}
		}

		if(line.length() != 0) 
		{
			lines.addElement(line.toString());
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}



	/**
	 * Literal split that keeps empty parts, e.g. "a,,b" on "," gives a, empty, b and "a," gives a
	 * and an empty string; the result always has at least one entry, and separator must be
	 * non-empty.
	 */
	public static String[] splitString(String text, String separator)
	{
		Vector parts = new Vector();
		int index = text.indexOf(separator);
		int start = 0;

		while(index < text.length() && index != -1) 
		{
			parts.addElement(text.substring(start, index));
			start = index + separator.length();
			index = text.indexOf(separator, index + separator.length());
		}

		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];

		for(start = 0; start < result.length; ++start) 
		{
			result[start] = (String)parts.elementAt(start);
		}

		return result;

	}

	/**
	 * Part 0 gives the year, 1 the month as 1-12 (Calendar.MONTH counts from 0), 2 the day of the
	 * month, any other 0; the default time zone applies.
	 */
	public static int getDatePart(int part) {
		int value = 0;
		Date now = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		switch(part) {
		case 0:
			value = calendar.get(Calendar.YEAR);
			break;
		case 1:
			value = calendar.get(Calendar.MONTH) + 1;
			break;
		case 2:
			value = calendar.get(Calendar.DATE);
		}

		return value;
	}

	// Moves {x, y, speed, steps, direction} one step along its direction; index 3 counts the steps.
	public int[] moveByDirection(int[] bullet)
	{
		// Picks unsigned components of a 1000-length vector; signs come per quadrant below, and
		// codes 11-18 and 29-36 list the vectors in reverse because their numbering runs away from
		// the vertical.
		int dx;
		int dy;
		switch(bullet[4])
		{
			case 10:
				dx = 0;
				dy = 1000;
				break;
			case 9:
				dx = 173;
				dy = 984;
				break;
			case 8:
				dx = 342;
				dy = 939;
				break;
			case 7:
				dx = 500;
				dy = 866;
				break;
			case 6:
				dx = 642;
				dy = 766;
				break;
			case 5:
				dx = 766;
				dy = 642;
				break;
			case 4:
				dx = 866;
				dy = 500;
				break;
			case 3:
				dx = 939;
				dy = 342;
				break;
			case 2:
				dx = 984;
				dy = 173;
				break;
			case 1:
				dx = 1000;
				dy = 0;
				break;
			case 28:
				dx = 0;
				dy = 1000;
				break;
			case 27:
				dx = 173;
				dy = 984;
				break;
			case 26:
				dx = 342;
				dy = 939;
				break;
			case 25:
				dx = 500;
				dy = 866;
				break;
			case 24:
				dx = 642;
				dy = 766;
				break;
			case 23:
				dx = 766;
				dy = 642;
				break;
			case 22:
				dx = 866;
				dy = 500;
				break;
			case 21:
				dx = 939;
				dy = 342;
				break;
			case 20:
				dx = 984;
				dy = 173;
				break;
			case 19:
				dx = 1000;
				dy = 0;
				break;
			case 18:
			case 36:
				dx = 984;
				dy = 173;
				break;
			case 17:
			case 35:
				dx = 939;
				dy = 342;
				break;
			case 16:
			case 34:
				dx = 866;
				dy = 500;
				break;
			case 15:
			case 33:
				dx = 766;
				dy = 642;
				break;
			case 14:
			case 32:
				dx = 642;
				dy = 766;
				break;
			case 13:
			case 31:
				dx = 500;
				dy = 866;
				break;
			case 12:
			case 30:
				dx = 342;
				dy = 939;
				break;
			case 11:
			case 29:
				dx = 173;
				dy = 984;
				break;
			// Code 0 prints a message and leaves the position unchanged, though the step count
			// still rises.
			case 0:
				System.out.println("錯誤：子彈方向0");
				dx = 0;
				dy = 0;
				break;
			default:
				dx = 0;
				dy = 0;
				break;
		}

		int newY;
		int newX;
		// Codes 1-10 move toward smaller x and y, 11-19 larger x and smaller y, 20-28 larger both,
		// 29-36 smaller x and larger y. E.g. {100,100,10,0,6}: 642*10/1000 = 6 and 766*10/1000 = 7
		// give (94,93) and a count of 1; truncation means at speed 1 only the axis codes move.
		if(bullet[4] > 0 && bullet[4] <= 10) 
		{
			newX = bullet[0] - dx * bullet[2] / 1000;
			newY = bullet[1] - dy * bullet[2] / 1000;
			bullet[0] = newX;
			bullet[1] = newY;
		}
		else if(bullet[4] > 10 && bullet[4] <= 19) 
		{
			newX = bullet[0] + dx * bullet[2] / 1000;
			newY = bullet[1] - dy * bullet[2] / 1000;
			bullet[0] = newX;
			bullet[1] = newY;
		}
		else if(bullet[4] > 19 && bullet[4] <= 28) 
		{
			newX = bullet[0] + dx * bullet[2] / 1000;
			newY = bullet[1] + dy * bullet[2] / 1000;
			bullet[0] = newX;
			bullet[1] = newY;
		}
		else if (bullet[4] > 28 && bullet[4] <= 36) 
		{
			newX = bullet[0] - dx * bullet[2] / 1000;
			newY = bullet[1] + dy * bullet[2] / 1000;
			bullet[0] = newX;
			bullet[1] = newY;
		}

		bullet[3]++;
		return bullet;

	}


	/**
	 * Reads a header of five bytes (layers minus two, width and height in blocks, block width and
	 * height), then each layer row by row into [layer][row][column], all but the last two as
	 * big-endian shorts. A stored 1 with a 4x3 map gives 3 layers and 24+12+12 = 48 body bytes.
	 * MainActivity.instance must be set; on failure the trace is printed and null or a partly
	 * filled array is returned.
	 */
	public short[][][] loadMapData(String mapPath)
	{
		short[][][] mapData = null;
		InputStream in = null;
		DataInputStream dis = null;
		try
		{
			in = MainActivity.instance.getResources().getAssets().open(mapPath);
			dis = new DataInputStream(in);
			int layerCount = (byte)(dis.readByte() + 2);
			byte mapWidthBlock = dis.readByte();
			byte mapHeightBlock = dis.readByte();
			mapData = new short[layerCount][mapHeightBlock][mapWidthBlock];
			byte blockWidth = dis.readByte();
			byte blockHeight = dis.readByte();
			int mapWidth = blockWidth * mapWidthBlock;
			int mapHeight = blockHeight * mapHeightBlock;

			for(int i = 0; i < layerCount; ++i)
			{
				for(int j = 0; j < mapHeightBlock; ++j)
				{
					for(int k = 0; k < mapWidthBlock; ++k)
					{
						// the last two layers are stored as single bytes
						if(i < layerCount - 2)
						{
							mapData[i][j][k] = dis.readShort();
						}
						else
						{
							// readByte sign-extends, so stored bytes above 127 come back negative.
							mapData[i][j][k] = dis.readByte();
						}
					}
				}
			}
		}	
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("地图读取错误位置1");
		}

		try
		{
			// If opening failed, in is null and the exception lands in the catch below.
			in.close();
			dis.close();
		}
		catch (Exception e)
		{
			System.out.println("地图数据关闭错误");
		}

		return mapData;
	}
}
