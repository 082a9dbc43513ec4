package com.dorvaria.gs;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velletra.game.GameView;
import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test host: starts GirlSeducerActivity, gives its GameView a 480x800 bitmap surface (Robolectric's
 * holder has no canvas and never calls surfaceCreated) and moves the clock that the game loop reads.
 */
public class Host {

	/** Shadow of SurfaceView whose holder draws on a bitmap. */
	@Implements(SurfaceView.class)
	public static class ShadowSurface extends ShadowSurfaceView {
		private final Surface holder = new Surface();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** Holder whose canvas draws on a 480x800 bitmap; each posted frame is kept as shown. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Bitmap back = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		volatile Bitmap shown, first;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			shown = back.copy(Bitmap.Config.ARGB_8888, false);
			if (first == null) {
				first = shown;
			}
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
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		host.controller = Robolectric.buildActivity(GirlSeducerActivity.class).setup();
		host.activity = host.controller.get();
		host.view = (GameView) host.activity.findViewById(R.id.gameview);
		host.surface = (Surface) host.view.surfaceHolder;
		host.view.surfaceCreated(host.view.surfaceHolder);
		return host;
	}

	/** Starts the app and leaves it on the screen of the given class. */
	public static Host startAt(Class<?> screen) {
		Host host = start();
		host.screen(SoundScreen.class);
		if (screen != SoundScreen.class) {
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
		Thread.sleep(100);
	}

	/** Moves the clock by ms and waits for the loop to post a frame. */
	public void step(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		int seen = surface.posted;
		long end = System.nanoTime() + 2000000000L;
		while (surface.posted == seen && System.nanoTime() < end) {
			Thread.yield();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Steps the clock by ms until the condition holds. */
	public void until(long ms, BooleanSupplier condition) {
		for (int i = 0; i < 2000; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			step(ms);
		}
		fail("condition not reached; screen " + view.getCurrentScreen());
	}

	/** Waits for a new screen of the given class to be ready, and prints it. */
	@SuppressWarnings("unchecked")
	public <T extends ScreenObject> T screen(Class<T> type) {
		until(10, () -> {
			ScreenObject s = view.getCurrentScreen();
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

	/** The colour at x, y of the last frame posted after the clock moved by ms. */
	public int pixel(int x, int y) {
		step(1);
		step(1);
		return surface.shown.getPixel(x, y);
	}

	public Map<String, Object> load(String file) {
		return PersistManager.loadParams(RuntimeEnvironment.getApplication(), file);
	}

	public static void save(String file, Map<String, Object> params) {
		PersistManager.saveParams(RuntimeEnvironment.getApplication(), file, params);
	}

	/** A private field of the game's objects, read as the screens keep it. */
	public static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
