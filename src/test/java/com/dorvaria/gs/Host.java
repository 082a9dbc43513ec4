package com.dorvaria.gs;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velletra.game.GameView;
import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test host: starts GirlSeducerActivity and gives its GameView a bitmap surface
 * (Robolectric's holder has no canvas and never calls surfaceCreated); the game runs in real time.
 */
public class Host {

	/** Shadow of SurfaceView whose holder draws on a bitmap. */
	@Implements(SurfaceView.class)
	public static class ShadowSurface extends ShadowSurfaceView {
		/**
		 * One holder per shadowed view, so the view's surfaceHolder and the cast in start() are
		 * the same Surface.
		 */
		private final Surface holder = new Surface();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/**
	 * Holder whose canvas draws on a bitmap of the display's size; each posted frame is kept as
	 * shown. With lost set, one lock gets no canvas, as when the surface is going.
	 */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		private Bitmap back;
		volatile Bitmap shown, first;
		volatile int posted;
		volatile boolean lost;

		@Override
		public Canvas lockCanvas() {
			// lost is cleared here, so only the next lock fails.
			if (lost) {
				lost = false;
				return null;
			}
			if (back == null) {
				back = Bitmap.createBitmap((int) GirlSeducerActivity.DISP_WIDTH,
						(int) GirlSeducerActivity.DISP_HEIGHT, Bitmap.Config.ARGB_8888);
			}
			// Each lock wraps the same back bitmap, so a frame is drawn over the one before it.
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// A copy, so drawing on back during the next frame leaves the posted frame as it was.
			shown = back.copy(Bitmap.Config.ARGB_8888, false);
			if (first == null) {
				first = shown;
			}
			// step() waits on this count; volatile because the game loop writes it and the test
			// thread reads it.
			posted++;
		}
	}

	public ActivityController<GirlSeducerActivity> controller;
	public GirlSeducerActivity activity;
	public GameView view;
	public Surface surface;
	private ScreenObject last;

	/** Starts the activity and its game loop. */
	public static Host start() {
		Host host = new Host();
		// Gives every data source a media info, so the shadow player can load the game's music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		host.controller = Robolectric.buildActivity(GirlSeducerActivity.class).setup();
		host.activity = host.controller.get();
		host.view = (GameView) host.activity.findViewById(R.id.gameview);
		host.surface = (Surface) host.view.surfaceHolder;
		// Robolectric never calls surfaceCreated, so it is called here to start the loop.
		host.view.surfaceCreated(host.view.surfaceHolder);
		return host;
	}

	/** Starts the app and leaves it on the screen of the given class. */
	public static Host startAt(Class<?> screen) {
		Host host = start();
		host.screen(SoundScreen.class);
		if (screen != SoundScreen.class) {
			// Taps are in the 480x800 layout the tests use.
			host.tap(140, 440); // yes
			host.screen(MainMenu.class);
			if (screen != MainMenu.class) {
				host.tap(130, 230); // play
				host.screen(SelectionMenu.class);
			}
		}
		return host;
	}

	public void stop() throws InterruptedException {
		view.stopView();
		// Gives the loop thread time to end before the next test starts.
		Thread.sleep(100);
	}

	/** Waits for the loop to post a frame. */
	public void step() {
		int seen = surface.posted;
		// Waits at most 2 s for a frame and then returns without failing; until() is what reports
		// a stall.
		long end = System.nanoTime() + 2000000000L;
		while (surface.posted == seen && System.nanoTime() < end) {
			Thread.yield();
		}
		// Runs what has been posted to the main thread since the last step.
		ShadowLooper.idleMainLooper();
	}

	/** Waits, frame by frame, up to a minute, until the condition holds. */
	public void until(BooleanSupplier condition) {
		long end = System.nanoTime() + 60000000000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				fail("condition not reached; screen " + view.getCurrentScreen());
			}
			step();
		}
	}

	/** Waits ms, frame by frame. */
	public void sleep(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		until(() -> System.nanoTime() > end);
	}

	/** Waits for a new screen of the given class to be ready, and prints it. */
	@SuppressWarnings("unchecked")
	public <T extends ScreenObject> T screen(Class<T> type) {
		until(() -> {
			ScreenObject s = view.getCurrentScreen();
			// s != last keeps the screen already returned from matching again; isReady waits for
			// it to finish loading.
			return s != last && type.isInstance(s) && s.isReady();
		});
		last = view.getCurrentScreen();
		System.out.println("screen: " + type.getSimpleName());
		return (T) last;
	}

	public void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The colour at x, y of the next whole frame. */
	public int pixel(int x, int y) {
		step();
		// The first frame may have been drawn in part before the last change; the second is drawn
		// wholly after it.
		step();
		return surface.shown.getPixel(x, y);
	}

	public Map<String, Object> load(String file) {
		return PersistManager.loadParams(RuntimeEnvironment.getApplication(), file);
	}

	public static void save(String file, Map<String, Object> params) {
		PersistManager.saveParams(RuntimeEnvironment.getApplication(), file, params);
	}

	public GameManager manager() {
		return (GameManager) field(activity, "manager");
	}

	/** The number of times the sound pool has played the raw resource (read between frames). */
	public int played(int rawId) {
		synchronized (view.surfaceHolder) {
			return Shadows.shadowOf(manager().soundPool).getResourcePlaybacks(rawId).size();
		}
	}

	/**
	 * Holds a finger on the level's current hotspot as a player would: lets go when the look sound
	 * warns, and holds again once she has watched and turned away, until the level ends (or, with
	 * ignoreLook, holds on). Returns the screen that follows.
	 */
	public GameScreen play(GameScreen game, boolean ignoreLook) {
		// Only look sounds played from here on count as warnings.
		int looks = played(R.raw.gflook);
		boolean holding = false, warned = false, seen = false;
		int spot = -1;
		// The level is given at most 3 minutes.
		long end = System.nanoTime() + 180000000000L;
		while (view.getCurrentScreen() == game && System.nanoTime() < end) {
			boolean watching = (Boolean) field(game, "watching");
			// A new look sound starts a warning: the finger is lifted and must stay off until she
			// has watched.
			if (played(R.raw.gflook) > looks && !ignoreLook) {
				looks = played(R.raw.gflook);
				warned = true;
				seen = false;
				if (holding) {
					touch(MotionEvent.ACTION_UP, 0, 0);
					holding = false;
				}
			}
			// The warning ends once she has been seen watching and then stops.
			if (warned && watching) {
				seen = true;
			} else if (warned && seen) {
				warned = false;
			}
			int id = (Integer) field(game, "currentHotspotId");
			// A finger goes down when none is held, and it moves whenever the current hotspot
			// changes.
			if (!warned && (!holding || id != spot)) {
				Rect r = ((Hotspot[]) field(game, "hotspots"))[id].rect;
				if (!holding) {
					touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
				}
				touch(MotionEvent.ACTION_MOVE, r.centerX(), r.centerY());
				holding = true;
				spot = id;
			}
			step();
		}
		// The loop ends when the screen changes; the result is a new GameScreen object, since
		// screen() skips the level's own.
		return screen(GameScreen.class);
	}

	/** A private field of the game's objects, read as the screens keep it. */
	public static Object field(Object owner, String name) {
		try {
			// getDeclaredField searches only the runtime class, so fields declared in a superclass
			// are not found.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
