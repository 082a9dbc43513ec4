/*
 * Drives the engine's bitmap font, parameter store, sprite animation and frame counter under
 * Robolectric with native graphics, so bitmaps hold real pixels that can be scanned. Font checks
 * render into an ARGB bitmap and look for non-transparent pixels to find where glyphs landed;
 * wrapping is measured against widths taken from the same font. The store check runs against the
 * application context's files, and the counter check runs in real time for just over a second.
 */
package com.dorvaria.gs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.velletra.game.FPSCounter;
import com.velletra.game.ImageFont;
import com.velletra.game.PersistManager;
import com.velletra.game.Spriteoid;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The engine's font, persistence, sprites and frame counter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each test builds its own font from the same glyph bitmap and metrics resources.
	 */
	private ImageFont font() {
		return new ImageFont(context, context.getResources(), R.drawable.font, R.raw.w480x_font_fnt, 1);
	}

	@Test
	public void imageFontDrawsEachGlyphFromItsOwnCellAndRestoresTheClip() {
		ImageFont font = font();
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A clip narrower than the bitmap lets the later asserts see whether write leaves the
		// caller's clip and save count as they were.
		canvas.clipRect(10, 10, 290, 290);
		int saves = canvas.getSaveCount();
		font.write(canvas, new String[] {"W"}, 100, 100, 20, 0, 0);
		assertEquals(new Rect(10, 10, 290, 290), canvas.getClipBounds());
		assertEquals(saves, canvas.getSaveCount());
		boolean drawn = false;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
					drawn = true;
					// Every drawn pixel must lie in the glyph's box below and right of 100,100, so
					// anchor 20 puts the text's top-left there; x may start two pixels early.
					assertTrue(x >= 98 && x < 100 + font.getCharWidth('W') && y >= 100 && y < 100 + font.getHeight());
				}
			}
		}
		assertTrue(drawn);

		// two lines anchored at their bottom end on y, the line height above it for each line
		bitmap.eraseColor(Color.TRANSPARENT);
		font.write(canvas, new String[] {"W", "W"}, 100, 200, 2, 0, 0);
		int lowest = 0;
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
					lowest = y;
				}
			}
		}
		// With a line height of 20, the lowest drawn row must fall in 190..199: just above y, and
		// within the bottom half of the last line.
		assertTrue(lowest < 200 && lowest >= 200 - font.getHeight() / 2);
	}

	@Test
	public void wrapBreaksAtSpacesAndHyphenatesAWordTooLongForTheLine() {
		ImageFont font = font();
		// The wrap width equals the width of "extra", so "go" fits on its own line and the longer
		// word must be split over several lines.
		String[] lines = font.wrap("go extraordinarily", font.getStringWidth("extra"));
		assertEquals("go", lines[0]);
		StringBuilder word = new StringBuilder();
		for (int i = 1; i < lines.length; i++) {
			// Every piece but the last ends with a hyphen; joining the pieces with hyphens removed
			// must give the word back, so no letter is lost or repeated.
			assertEquals(i < lines.length - 1, lines[i].endsWith("-"));
			word.append(lines[i].replace("-", ""));
		}
		assertTrue(lines.length > 3);
		assertEquals("extraordinarily", word.toString());
		// a last word that reaches the width goes to a line of its own
		assertArrayEquals(new String[] {"go", "extra"}, font.wrap("go extra", font.getStringWidth("go extr") + 1));
		// lines narrower than two glyphs, or than one, take a glyph each
		assertArrayEquals(new String[] {"a", "b"}, font.wrap("ab", 1));
		// One pixel wider than a 'w' leaves no room for a second glyph or a hyphen, so each letter
		// gets its own line with no hyphen.
		assertArrayEquals(new String[] {"w", "w", "w"}, font.wrap("www", font.getCharWidth('w') + 1));
	}

	@Test
	public void persistManagerLoadsNullFirstAndSavesByMerging() {
		// No "engine" file exists yet, so the first load gives null.
		assertNull(PersistManager.loadParams(context, "engine"));
		assertTrue(PersistManager.loadParams(context, "engine").isEmpty());
		// Two saves with different keys; the load below finds both, so a save merges into what is
		// stored instead of replacing it.
		PersistManager.saveParams(context, "engine", Collections.<String, Object>singletonMap("a", 1));
		PersistManager.saveParams(context, "engine", Collections.<String, Object>singletonMap("b", 2));
		Map<String, Object> params = PersistManager.loadParams(context, "engine");
		assertEquals(1, params.get("a"));
		assertEquals(2, params.get("b"));
		// each load closes its file
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 100; i++) {
			PersistManager.loadParams(context, "engine");
		}
		// The process's open descriptors are counted through /proc/self/fd; keeping one file open
		// per load would add 100, so growth under 50 leaves room for unrelated descriptors.
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}

	@Test
	public void spriteoidSingleStopsAfterItsLastFrameAndCyclicWraps() {
		Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Both sprites have two frames and the same interval, so an update of 101 moves each on by
		// one frame.
		Spriteoid single = new Spriteoid(new Bitmap[] {first, second}, Spriteoid.Type.SINGLE, 100);
		Spriteoid cyclic = new Spriteoid(new Bitmap[] {first, second}, Spriteoid.Type.CYCLIC, 100);
		single.start();
		cyclic.start();
		single.update(101);
		cyclic.update(101);
		assertSame(second, single.getCurrentSprite());
		assertSame(second, cyclic.getCurrentSprite());
		// A second step past the last frame ends the single sprite and stops it, while the cyclic
		// one wraps to its first frame and keeps running.
		single.update(101);
		cyclic.update(101);
		assertTrue(single.isSingleDone());
		assertFalse(single.isStarted());
		assertSame(first, cyclic.getCurrentSprite());
		assertTrue(cyclic.isStarted());
	}

	@Test
	public void fpsCounterShowsTheFramesOfTheLastSecond() throws Exception {
		FPSCounter counter = new FPSCounter();
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Running 1.1 s, past a full second, lets the counter finish at least one one-second
		// window and set its rate.
		long end = System.nanoTime() + 1100000000L;
		int frames = 0;
		while (System.nanoTime() < end) {
			counter.logFPS(canvas);
			frames++;
			Thread.sleep(10);
		}
		// The rate is read from the private field; it must be positive and cannot exceed the
		// number of logFPS calls made.
		int fps = (Integer) Host.field(counter, "fps");
		assertTrue(fps > 0 && fps <= frames);
		boolean drawn = false;
		// The counter's text is looked for as a magenta pixel in the 60x25 area starting at 20,30.
		for (int y = 30; y < 55; y++) {
			for (int x = 20; x < 80; x++) {
				drawn |= bitmap.getPixel(x, y) == Color.MAGENTA;
			}
		}
		assertTrue(drawn);
	}
}
