/*
 * Builds and owns the shared game services. While it is constructed, it reads or seeds the
 * persisted sound flags, creates a looping theme player and a sound pool with four loaded effects,
 * builds the hotspot layouts for all three chapters scaled to the screen, and picks a font metrics
 * file by display width. Screens are created through getScreen, which hands this manager to each
 * one; screens then use it for music, effects, vibration and the shared GameState. killMusic
 * releases both audio objects, and from then on the playback methods do nothing. Hotspot scaling
 * reads GirlSeducerActivity's static display size, so that size must be set before construction.
 */
package com.dorvaria.gs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import com.velletra.game.GameView;
import com.velletra.game.ImageFont;
import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameManager {

	/**
	 * With the trailing `&& false`, FREE is false whatever FULL_MENU holds.
	 */
	public static final boolean FULL_MENU = false;
	public static final boolean FREE = !FULL_MENU && false;
	
	private Resources resources;
	public Activity activity;
	public GameView view;
	private float displayWidth;
	private float displayHeight;
	public boolean musicEnabled;
	public boolean soundEnabled;

	private MediaPlayer player;
	public SoundPool soundPool;

	/**
	 * These are ids returned by soundPool.load and are passed to playSound. They only work with
	 * this pool and are useless once killMusic releases it.
	 */
	public int notifySound;
	public int lost;
	public int win;
	public int heartBeat;
	
	private Vibrator vibrator;
	private GameState gameState;

	public ImageFont imageFont;
	
	
	public static final int SPLASH = 1;
	public static final int SOUND_SCREEN = 2;
	public static final int MENU_SCREEN = 3;
	public static final int SELECTION_SCREEN = 4;
	public static final int GAME = 5;

	
	@SuppressWarnings("deprecation")
	public GameManager(Resources resources, Activity activity, GameView view, float displayWidth, float displayHeight){
		this.resources = resources;
		this.displayWidth = displayWidth;
		this.displayHeight = displayHeight;
		this.activity = activity;
		this.view = view;
		
		Map<String, Object> settings = PersistManager.loadParams(activity, "settings");
		
		Log.i(getClass().getSimpleName(), "loaded settings:" + settings);
		
		// A null map, or a map missing either key, ends with both flags true and written back.
		// When only one key is missing, the other's stored value is read first and then
		// overwritten to true as well.
		if(settings != null){
			boolean reSave = false;
			if(settings.get("musicEnabled") != null){
				musicEnabled = (Boolean)settings.get("musicEnabled");
			}else{
				//first launch
				reSave = true;
			}
			if(settings.get("soundEnabled") != null){
				soundEnabled = (Boolean)settings.get("soundEnabled");
			}else{
				//first launch
				reSave = true;
			}
			if(reSave){
				musicEnabled = true;
				soundEnabled = true;
				
				Map<String, Object> newSettings = new HashMap<String, Object>();
	
				newSettings.put("musicEnabled", musicEnabled);
				newSettings.put("soundEnabled", soundEnabled);
				
				PersistManager.saveParams(activity, "settings", newSettings);
				
				Log.e(getClass().getSimpleName(), "[0]saved settings:" + newSettings);
			}
		}else{
			musicEnabled = true;
			soundEnabled = true;
			
			Map<String, Object> newSettings = new HashMap<String, Object>();

			newSettings.put("musicEnabled", musicEnabled);
			newSettings.put("soundEnabled", soundEnabled);
			
			PersistManager.saveParams(activity, "settings", newSettings);
			
			Log.e(getClass().getSimpleName(), "[1]saved settings:" + newSettings);
		}
		
		// The player is created only here. After killMusic nulls it, nothing recreates it, so
		// music stays off for the rest of this manager's life.
		player = MediaPlayer.create(activity, R.raw.theme);
		player.setLooping(true);

		// Up to 8 effects can sound at once. They play on the music stream, so the media volume
		// controls them.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		
		notifySound = soundPool.load(activity, R.raw.newchapt2, 1);
		lost = soundPool.load(activity, R.raw.lost, 1);
		win = soundPool.load(activity, R.raw.win2, 1);
		heartBeat = soundPool.load(activity, R.raw.heart, 1);
		
		// Each chapter gets exactly three stages, so GameState.getLevel accepts stage ids 1 to 3
		// for chapters 1 to 3.
		gameState = new GameState(getStagesFor1(), getStagesFor2(), getStagesFor3());
		
		int fontId;
		int configFontId;

		// Only the glyph metrics file changes; the font bitmap is the same for every width. For
		// example, width 300 takes the second branch and uses the w320x config, while width 720
		// uses w480x.
		if (displayWidth <= 240) {
			fontId = R.drawable.font;
			configFontId = R.raw.w240x_font_fnt;
		} else if (displayWidth > 240 && displayWidth <= 320) {
			fontId = R.drawable.font;
			configFontId = R.raw.w320x_font_fnt;
		} else {
			fontId = R.drawable.font;
			configFontId = R.raw.w480x_font_fnt;
		}
		
		int outlineWidth = 1;
		
		imageFont = new ImageFont(activity, resources, fontId, configFontId, outlineWidth);
	}
	
	
	/**
	 * Coordinates are given on a 480x800 layout and converted by getPoint. Each stage lists its
	 * EASY, MEDIUM and HARD spot in that order.
	 */
	private List<GameStage> getStagesFor1() {
		List<GameStage> stages = new ArrayList<GameStage>();
			GameStage stage = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(209, 533)), new Hotspot(Hotspot.MEDIUM, getPoint(395, 615)), new Hotspot(Hotspot.HARD, getPoint(369, 453))}
					);
			GameStage stage1 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(374, 609)), new Hotspot(Hotspot.MEDIUM, getPoint(270, 615)), new Hotspot(Hotspot.HARD, getPoint(277, 450))}
					);
			GameStage stage2 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(218, 533)), new Hotspot(Hotspot.MEDIUM, getPoint(408, 640)), new Hotspot(Hotspot.HARD, getPoint(380, 460))}
					);
			stages.add(stage);
			stages.add(stage1);
			stages.add(stage2);
		return stages;
	}

	private List<GameStage> getStagesFor2() {
		List<GameStage> stages = new ArrayList<GameStage>();
			GameStage stage = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(191, 620)), new Hotspot(Hotspot.MEDIUM, getPoint(308, 590)), new Hotspot(Hotspot.HARD, getPoint(367, 485))}
					);
			GameStage stage1 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(60, 530)), new Hotspot(Hotspot.MEDIUM, getPoint(360, 630)), new Hotspot(Hotspot.HARD, getPoint(170, 505))}
					);
			GameStage stage2 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(270, 650)), new Hotspot(Hotspot.MEDIUM, getPoint(398, 592)), new Hotspot(Hotspot.HARD, getPoint(328, 445))}
					);
			stages.add(stage);
			stages.add(stage1);
			stages.add(stage2);
		return stages;
	}
	
	private List<GameStage> getStagesFor3() {
		List<GameStage> stages = new ArrayList<GameStage>();
			GameStage stage = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(45, 685)), new Hotspot(Hotspot.MEDIUM, getPoint(235, 660)), new Hotspot(Hotspot.HARD, getPoint(117, 490))}
					);
			GameStage stage1 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(232, 645)), new Hotspot(Hotspot.MEDIUM, getPoint(360, 610)), new Hotspot(Hotspot.HARD, getPoint(252, 485))}
					);
			GameStage stage2 = new GameStage(
					new Hotspot[]{new Hotspot(Hotspot.EASY, getPoint(160, 650)), new Hotspot(Hotspot.MEDIUM, getPoint(317, 660)), new Hotspot(Hotspot.HARD, getPoint(270, 509))}
					);
			stages.add(stage);
			stages.add(stage1);
			stages.add(stage2);
		return stages;
	}
	
	/**
	 * Each call creates a new screen and gives it this manager plus the resources and display
	 * size. Any id other than SPLASH through GAME returns null.
	 */
	public ScreenObject getScreen(int screenId) {
		ScreenObject result = null;
		
		if(screenId == SPLASH){
			result = new SplashScreen(this, resources, displayWidth, displayHeight);
		}else if(screenId == SOUND_SCREEN){
			result = new SoundScreen(this, resources, displayWidth, displayHeight);
		}else if(screenId == MENU_SCREEN){
			result = new MainMenu(this, resources, displayWidth, displayHeight);
		}else if(screenId == SELECTION_SCREEN){
			result = new SelectionMenu(this, resources, displayWidth, displayHeight);
		}else if(screenId == GAME){
			result = new GameScreen(this, resources, displayWidth, displayHeight);
		}
		
		return result;
	}
	
	/**
	 * Nothing happens when music is off, after killMusic, or while the track is already playing,
	 * so repeated resume calls do not restart it. After pauseMusic, start continues from the
	 * paused position.
	 */
	public void playMusic(){
		if(musicEnabled){
			try{
				if(player != null){
					if(!player.isPlaying()){
						player.setVolume(1, 1);
						player.start();
					}
				}
			}catch(Throwable t){
				Log.e(getClass().getSimpleName(), "Failed to play music", t);
			}
		}
	}
	
	/**
	 * Returns the id of the stream that plays, for stop, or 0 when none does.
	 */
	public int playSound(int soundId){
		if(soundPool != null && soundEnabled){
			// Left and right volume are 2 and priority is 0. Loop 0 plays the effect once, and
			// rate 1 is normal speed.
			return soundPool.play(soundId, 2, 2, 0, 0, 1);
		}
		return 0;
	}
	
	public void pauseMusic(){
		if(player != null){
			if(player.isPlaying()){
				player.pause();
			}
		}
	}
	
	public boolean isPlaying(){
		return player != null ? player.isPlaying() : false;
	}
	
	/**
	 * Stops and releases both audio objects, then nulls the fields. Later calls to playMusic,
	 * pauseMusic, isPlaying and playSound see null and return nothing, false or 0 instead of
	 * touching released objects.
	 */
	public void killMusic(){
		if(player != null){
			player.stop();
			player.release();
			player = null;
		}
		if(soundPool != null){
			soundPool.release();
			soundPool = null;
		}
	}
	
	/**
	 * The vibrator service is fetched on first use and cached. Any failure, including a null
	 * service, is caught and logged, so callers never see an exception.
	 */
	public void vibra(long duration){
		try{
			if(vibrator == null){
				vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(duration);
		}catch(Throwable t){
			Log.e(getClass().getSimpleName(), "Failed to vibra", t);
		}
	}
	
	public GameState getGameState() {
		return gameState;
	}
	
	
	/**
	 * Scales a 480x800 layout point with integer division, which truncates. Up to width 240, x
	 * scales to 192 plus 48 and y to 320, so (209, 533) becomes (131, 213). From 240 to 360, x
	 * scales to 288 plus 32 and y to 480, giving (157, 319). At exactly 480x854, only y stretches,
	 * to 568. Any other size keeps the point as given. The size comes from the activity's statics,
	 * not the constructor's arguments.
	 */
	private static final Point getPoint(int xAdapt, int yAdapt) {
		Point result = null;
		
		if (GirlSeducerActivity.DISP_WIDTH <= 240) {
			int xDiff = 48;			
			result = new Point(
					(xAdapt * 192) / 480 + xDiff,
					(yAdapt * 320) / 800
			);
		} else if (GirlSeducerActivity.DISP_WIDTH > 240 && GirlSeducerActivity.DISP_WIDTH <= 360) {
			int xDiff = 32;
			result = new Point(
					(xAdapt * 288) / 480 + xDiff,
					(yAdapt * 480) / 800 
			);
		} else if (GirlSeducerActivity.DISP_WIDTH == 480 && GirlSeducerActivity.DISP_HEIGHT == 854) {
			result = new Point(
					(xAdapt * 480) / 480,
					(yAdapt * 854) / 800
			);
		}else {
			result = new Point(xAdapt, yAdapt);
		}
		
		return result;
	}
}
