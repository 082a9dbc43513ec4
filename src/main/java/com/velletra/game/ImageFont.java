/*
 * Loads a bitmap font from two resources, an atlas image and a binary descriptor. It draws text by
 * clipping to each glyph's box and drawing the whole atlas offset so that the glyph lands in that
 * box. The constructor parses the descriptor into one ten-field row per glyph and a table from
 * character code to row, and width, wrap and write all find glyphs through that table. The
 * single-string write anchors and draws glyph by glyph, the array writes stack lines vertically,
 * and wrap produces such arrays. Clip saving uses a static stack shared by every instance.
 */
package com.velletra.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageFont {

	private static final int BMF_CHAR_ID = 0;
	private static final int BMF_CHAR_X = 1;
	private static final int BMF_CHAR_Y = 2;
	private static final int BMF_CHAR_WIDTH = 3;
	private static final int BMF_CHAR_HEIGHT = 4;
	private static final int BMF_CHAR_XOFFSET = 5;
	private static final int BMF_CHAR_YOFFSET = 6;
	private static final int BMF_CHAR_XADVANCE = 7;
	private static final int BMF_CHAR_PAGE = 8;
	private static final int BMF_CHAR_CHNL = 9;

	private String bmfFontName;
	private int bmfFontSize;
	private int bmfBitField;
	private int bmfCharSet;
	private int bmfStretchH;
	private int bmfaa;
	private int bmfPaddingUp;
	private int bmfPaddingRight;
	private int bmfPaddingDown;
	private int bmfPaddingLeft;
	private int bmfSpacingHoriz;
	private int bmfSpacingVert;
	private int bmfOutline;
	private int bmfLineHeight;
	private int bmfBase;
	private int bmfScaleW;
	private int bmfScaleH;
	private int bmfPages;
	private int bmfCommonBitField;
	private int bmfAlphaChannel;
	private int bmfRedChannel;
	private int bmfGreenChannel;
	private int bmfBlueChannel;
	private int[][] bmfChars;
	/**
	 * Indexed by character code up to the highest glyph id, with -1 for codes that have no glyph.
	 */
	private int[] charMapping;
	int[][] pxPos;
	int[] charPos;
	int[] charsWidth;

	private Bitmap bmfBitmap;

	protected int width_;
	int height;
	protected int hSpacing_; // pixels
	protected int vSpacing_; // pixels

	private static final int CLIP_STACK_SIZE = 100;
	/**
	 * Shared by every instance; saveClip and loadClip must be paired, and no more than 100 saves
	 * may be outstanding at once.
	 */
	private static int[][] clipStack = new int[CLIP_STACK_SIZE][4];
	private static int stackPos = 0;

	private Context context;

	private int outlineWidth;

	public ImageFont(Context context, Resources res, int bmfBitmapId,
			int bmfDataId, int outlineWidth) {
		this.outlineWidth = outlineWidth;

		InputStream fis = null;
		try {
			bmfBitmap = BitmapFactory.decodeResource(res, bmfBitmapId);
			fis = res.openRawResource(bmfDataId);
			bmfFontName = "";
			DataInputStream in = new DataInputStream(fis);

			// Skips the 4-byte file header; the byte and int that follow are the info block's type
			// and size, and both are discarded.
			in.readInt();

			in.read();
			in.readInt();
			bmfFontSize = in.readShort();
			bmfBitField = in.read();
			bmfCharSet = in.read();
			bmfStretchH = in.read() | in.read() << 16;
			bmfaa = in.read();
			bmfPaddingUp = in.read();
			bmfPaddingRight = in.read();
			bmfPaddingDown = in.read();
			bmfPaddingLeft = in.read();
			bmfSpacingHoriz = in.read();
			bmfSpacingVert = in.read();
			bmfOutline = in.read();

			// font name is terminated by a 0 byte
			char c = 0;
			while (true) {
				c = (char) in.read();
				if (c == 0)
					break;
				bmfFontName += c;
			}

			in.read(); // Read header info
			in.readInt(); // Read size

			// Multi-byte fields are assembled little-endian from single bytes, so the bytes 0x10,
			// 0x01 give 0x0110 = 272.
			bmfLineHeight = in.read() | in.read() << 8;
			bmfBase = in.read() | in.read() << 8;
			bmfScaleW = in.read() | in.read() << 8;
			bmfScaleH = in.read() | in.read() << 8;
			bmfPages = in.read() | in.read() << 8;
			bmfCommonBitField = in.read();

			bmfAlphaChannel = in.read();
			bmfRedChannel = in.read();
			bmfGreenChannel = in.read();
			bmfBlueChannel = in.read();

			in.read(); // read page id info

			// The page-name block is skipped using its 4-byte length, so the atlas comes only from
			// bmfBitmapId.
			int pageNameLen = in.read() | in.read() << 8 | in.read() << 16
					| in.read() << 24;

			for (int i = 0; i < pageNameLen; i++) {
				in.read();
			}

			in.read(); // read char info

			// Each glyph record is 20 bytes: a 4-byte id, seven 2-byte fields and two single
			// bytes. A 1900-byte block therefore holds 95 glyphs.
			int len = (in.read() | in.read() << 8 | in.read() << 16
					| in.read() << 24) / 20;

			bmfChars = new int[len][10];

			int maxId = 0;
			for (int i = 0; i < len; i++) {
				bmfChars[i][BMF_CHAR_ID] = in.read() | in.read() << 8 | in.read()
						<< 16 | in.read() << 24;
				maxId = Math.max(maxId, bmfChars[i][BMF_CHAR_ID]);
				bmfChars[i][BMF_CHAR_X] = in.read() | in.read() << 8;
				bmfChars[i][BMF_CHAR_Y] = in.read() | in.read() << 8;
				bmfChars[i][BMF_CHAR_WIDTH] = in.read() | in.read() << 8;
				bmfChars[i][BMF_CHAR_HEIGHT] = in.read() | in.read() << 8;
				bmfChars[i][BMF_CHAR_XOFFSET] = convertFrom16Bit(in.read()
						| in.read() << 8);
				bmfChars[i][BMF_CHAR_YOFFSET] = convertFrom16Bit(in.read()
						| in.read() << 8);
				
				// The glyph with id 0xfffd has its box extended upward by outlineWidth: its height
				// grows, and its atlas y and draw offset both move up by the same amount.
				if (bmfChars[i][BMF_CHAR_ID] == 0xfffd) {
					bmfChars[i][BMF_CHAR_HEIGHT] += outlineWidth;
					bmfChars[i][BMF_CHAR_Y] -= outlineWidth;
					bmfChars[i][BMF_CHAR_YOFFSET] -= outlineWidth;
				}
				
				// Every glyph's advance, and so every string width, includes outlineWidth.
				bmfChars[i][BMF_CHAR_XADVANCE] = (in.read() | in.read() << 8)
						+ outlineWidth;
				bmfChars[i][BMF_CHAR_PAGE] = in.read();
				bmfChars[i][BMF_CHAR_CHNL] = in.read();
			}

			charMapping = new int[maxId + 1];
			for (int i = 0; i < maxId + 1; i++) {
				charMapping[i] = -1;
			}
			for (int i = 0; i < len; i++) {
				// If two records share an id, the later one wins.
				charMapping[bmfChars[i][BMF_CHAR_ID]] = i;
			}

			height = bmfLineHeight;
			width_ = getCharWidth('W');
			hSpacing_ = bmfSpacingHoriz;
			vSpacing_ = bmfSpacingVert;

		} catch (Throwable e) {
			Log.e(getClass().getSimpleName(), "failed to load fonts");
			throw new RuntimeException(e);
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) { }
		}

	}

	int convertFrom16Bit(int value) {
		// Reads a 16-bit value as two's complement: 65535 gives -1 and 32768 gives -32768.
		if (value < 32768) {
			return value;
		}
		return value - 65536;
	}

	public int getHeight() {
		return height;
	}

	public int getCharWidth(char ch) {
		// Codes past the table, or codes without a glyph, fall back to the space glyph's advance,
		// so the font must contain a space (code 32).
		int pos = -1;
		if (ch < charMapping.length) {
			pos = charMapping[ch];
		}
		if (pos == -1) {
			pos = charMapping[' '];
		}
		return bmfChars[pos][BMF_CHAR_XADVANCE];
	}

	public void write(Graphics g, String str, int x, int y, int anchor) {
		// The entry clip is pushed here; peekClip restores it after each glyph and loadClip pops
		// it at the end, so the caller gets its clip back.
		saveClip(g);
		// anchor adjustment
		if ((anchor & 8) == 8) {
			// Bit 8 moves x left by the full string width and bit 0x40 by half of it; bit 2 moves
			// y up by the height minus one and bit 0x20 by half the height. A 60-pixel string with
			// 0x40 starts 30 pixels left of x.
			x -= getStringWidth(str);
		}

		if ((anchor & 0x40) == 0x40) {
			x -= getStringWidth(str) / 2;
		}

		if ((anchor & 2) == 2) {
			y -= getHeight() - 1;
		}

		if ((anchor & 0x20) == 0x20) {
			y -= getHeight() / 2;
		}

		// draw char by char
		for (int i = 0; i < str.length(); i++) {
			int pos = -1;
			if (str.charAt(i) < charMapping.length) {
				pos = charMapping[str.charAt(i)];
			}
			if (pos != -1) {
				// The glyph's destination box is clipped and the whole atlas is drawn shifted by
				// the glyph's atlas position, so only this glyph shows.
				g.clipRect(x + bmfChars[pos][BMF_CHAR_XOFFSET], y
						+ bmfChars[pos][BMF_CHAR_YOFFSET],
						bmfChars[pos][BMF_CHAR_WIDTH],
						bmfChars[pos][BMF_CHAR_HEIGHT]);

				g.drawImage(bmfBitmap, x - bmfChars[pos][BMF_CHAR_X]
						+ bmfChars[pos][BMF_CHAR_XOFFSET], y
						- bmfChars[pos][BMF_CHAR_Y]
						+ bmfChars[pos][BMF_CHAR_YOFFSET],
						20);

				peekClip(g);
			}
			// Unmapped characters draw nothing but still advance by the space width.
			x += getCharWidth(str.charAt(i));
		}
		loadClip(g);
	}

	public int getStringWidth(String str) {
		int x = 0;
		for (int i = 0; i < str.length(); i++) {
			x += getCharWidth(str.charAt(i));
		}
		return x;
	}

	public void write(Canvas canvas, String[] str, int x, int y, int anchor,
			int fc, int nStrLen) {

		Graphics g = new Graphics(canvas);

		// The vertical bits move the whole block by its line count: with 4 lines of height 20, bit
		// 2 lifts y by 80 and bit 0x20 by 40.
		if ((anchor & 2) > 0) {
			y -= this.height * str.length;
		}
		if ((anchor & 0x20) > 0) {
			y -= this.height * str.length / 2;
		}

		// nStrLen 0 means every line from fc to the end.
		if (nStrLen == 0) {
			nStrLen = str.length - fc;
		}

		// The block has been moved for the vertical bits, so each line keeps the horizontal ones only.
		for (int i = fc; i < fc + nStrLen; i++) {
			write(g, str[i], x, y + ((i - fc) * getHeight()), anchor & 0x4c);
		}
	}

	/**
	 * Lines are grown until they reach w pixels, then broken at the last whitespace. With no
	 * usable break, the last two characters move to the next line and a hyphen is added; a line
	 * of two characters or fewer keeps only its first.
	 */
	public String[] wrap(String s, int w) {
		String[] array;
		if (s != null) {
			List<String> ls = new ArrayList<String>();
			String scurr = "";
			int i = 0;
			char c;

			do {
				// A '\n' ends a line at once without a width check. Otherwise characters are added
				// until the line reaches w, so a line handed to the break search is usually one
				// glyph too wide.
				while (getStringWidth(scurr) < w && i < s.length()) {
					c = s.charAt(i++);
					if (c == '\n') {
						ls.add(scurr);
						scurr = "";
					} else {
						scurr += c;
					}
				}

				// Wrapping ends when the text is used up and the remainder fits.
				if (i == s.length() && getStringWidth(scurr) < w) {
					break;
				}
				// possible word separators.
				int breakChar = scurr.length() - 1;
				while (breakChar >= 0 && scurr.charAt(breakChar) != ' '
						&& scurr.charAt(breakChar) != '\n'
						&& scurr.charAt(breakChar) != '\r'
						&& scurr.charAt(breakChar) != '\t')
					--breakChar;

				// A whitespace at index 0 is not used as a break. If "hello wor" reaches w, the
				// space at index 5 splits it into the line "hello" and the carried, trimmed "wor".
				if (breakChar > 0) {
					ls.add(scurr.substring(0, breakChar));
					scurr = scurr.substring(breakChar).trim();
				} else if (scurr.length() > 2) {
					ls.add(scurr.substring(0, scurr.length() - 2) + '-');
					scurr = scurr.substring(scurr.length() - 2, scurr.length());
				} else {
					// Two glyphs or fewer already reach w: one glyph goes on the line, with no
					// room for a hyphen.
					ls.add(scurr.substring(0, 1));
					scurr = scurr.substring(1);
				}
			} while (true);

			if (scurr.length() > 0) {
				ls.add(scurr);
			}

			array = new String[ls.size()];
			for (i = 0; i < ls.size(); i++) {
				array[i] = ls.get(i);
			}
		} else {
			// Null input gives an empty array.
			array = new String[0];
		}
		return array;
	}

	public void write(Graphics g, String[] str, int x, int y, int anchor,
			int fc, int nStrLen, int align, int width) {

		if (nStrLen == 0) {
			nStrLen = str.length - fc;
		}

		// Here the vertical shift counts only the nStrLen lines that are drawn.
		if ((anchor & 2) > 0) {
			y -= this.height * nStrLen;
		}
		if ((anchor & 0x20) > 0) {
			y -= this.height * nStrLen / 2;
		}

		// The horizontal bits move the whole box of the given width, not each line; halign then
		// places each line inside the box.
		if ((anchor & 8) == 8) {
			x -= width;
		}

		if ((anchor & 0x40) == 0x40) {
			x -= width / 2;
		}

		anchor = (anchor & 0x4c) | 0x10;
		// draw lines one by one
		for (int i = fc; i < fc + nStrLen
				&& y <= g.getClipY() + g.getClipHeight(); i++, y += getHeight()) {
			// skip lines lying entirely above the clip
			if (y + getHeight() <= g.getClipY()) {
				continue;
			}

			// With a 200-pixel box and a 150-pixel line, align 0x40 offsets the line by 25 and
			// align 8 by 50.
			int tx = halign(width, align, getStringWidth(str[i]));
			write(g, str[i], x + tx, y, 20);
		}
	}

	public static void saveClip(Graphics g) {
		clipStack[stackPos][0] = g.getClipX();
		clipStack[stackPos][1] = g.getClipY();
		clipStack[stackPos][2] = g.getClipWidth();
		clipStack[stackPos][3] = g.getClipHeight();
		stackPos++;
	}

	public static void loadClip(Graphics g) {
		stackPos--;
		// Popping an empty stack keeps the position at 0 and sets an effectively unbounded clip.
		if (stackPos < 0) {
			stackPos = 0;
			// bottom of the stack
			g.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
		} else {
			g.setClip(clipStack[stackPos][0], clipStack[stackPos][1],
					clipStack[stackPos][2], clipStack[stackPos][3]);
		}
	}

	public static void peekClip(Graphics g) {
		// Restores the top saved clip without popping it, so at least one saveClip must come
		// first.
		g.setClip(clipStack[stackPos - 1][0], clipStack[stackPos - 1][1],
				clipStack[stackPos - 1][2], clipStack[stackPos - 1][3]);
	}

	public static void resetClipStack() {
		stackPos = 0;
	}

	public static final int halign(int containerWidth, int align, int objWidth) {
		// Bit 0x40 is checked first, so it wins when both bits are set.
		if ((align & 0x40) != 0) {
			return (containerWidth - objWidth) >> 1;
		}

		if ((align & 8) != 0) {
			return containerWidth - objWidth;
		}

		return 0;
	}
}
