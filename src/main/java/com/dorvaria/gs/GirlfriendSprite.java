/*
 * Plays a frame animation that runs forward to its last frame, holds, runs back to the first
 * frame, holds again and repeats. Hold lengths are redrawn from DifficultyHelper at each turn. The
 * constructor calls reset, but update and the one-argument draw do nothing until start is called.
 * After the start delay, each update tells the GameScreen whether the last frame is showing, and a
 * sound plays four frames before the end of each forward pass.
 */
package com.dorvaria.gs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.util.Random;

public class GirlfriendSprite {

	private static enum Direction {
		FWD, REV
	}

	private GameManager manager;
	
	private Bitmap[] sprites;
	
	private int spriteIndex;
	private int left, top;
	private boolean started;
		
	private Direction dir;
	
	//Random move
	private long firstTimeUpdate;
	/**
	 * Stays true until the random start delay has passed; no frame moves before then.
	 */
	private boolean firstTime = true;
	private int elapsedTime = 0;
	/**
	 * Hold times at the first and last frame, counted in the same units as delta.
	 */
	private long idleTime, watchTime;
	private int watchElapsedTime = 0, idleElapsedTime = 0;
	private boolean playLook = true; //played once per forward pass
	private int lookSound;
	private int lookStream;
	/**
	 * Time per frame step; setInterval can change it mid-game.
	 */
	private int interval;
	private int chapterId;
	private int stageId;
	private Random random;
	private GameScreen gameScreen;

	public GirlfriendSprite(GameManager manager,
							GameScreen gameScreen,
							Bitmap[] sprites, 
							int left, 
							int top, 
							int chapterId, int stageId) {
		this.manager = manager;
		this.gameScreen = gameScreen;
		this.sprites = sprites;
		this.left = left;
		this.top = top;
		this.interval = DifficultyHelper.getInterval(chapterId, 1);
		this.chapterId = chapterId;
		this.stageId = stageId;
		this.random = new Random(System.currentTimeMillis());
		this.lookSound = manager.soundPool.load(manager.activity, R.raw.gflook, 1);
		
		reset();
	}
	
	public void reset() {
		this.spriteIndex = 0;
		this.started = false;
		this.dir = Direction.FWD;
		this.firstTime = true;
		this.playLook = true;
		this.elapsedTime = 0;
		this.watchElapsedTime = 0;
		this.idleElapsedTime = 0;
		// nextInt(4000) gives 0 to 3999, so the start delay is 3000 to 6999.
		this.firstTimeUpdate = random.nextInt(4000) + 3000;
		Log.i(getClass().getSimpleName(), "firstTimeUpdate -> " + firstTimeUpdate);
		
		randomize(chapterId, stageId);
	}
	
	public void start() {
		this.started = true;
	}

	public void randomize(int chapterId, int stageId) {
		// nextInt needs a positive bound, so each random part from DifficultyHelper must be above
		// zero or this throws IllegalArgumentException.
		idleTime  =  DifficultyHelper.getIdleFixed(chapterId, stageId)  + random.nextInt(DifficultyHelper.getIdleRandom(chapterId, stageId));
		watchTime =  500 + random.nextInt(DifficultyHelper.getWatchRandom(chapterId, stageId));
		Log.i(getClass().getSimpleName(), "randomize: watchTime->" + this.watchTime + " | idleTime->" + idleTime);
	}
	
	public void setInterval(int chapterId, int hotspotId) {		
		this.interval = DifficultyHelper.getInterval(chapterId, hotspotId);
	}
	
	public void update(int delta) {
		if(started) {
		    elapsedTime += delta;
		    if(elapsedTime > firstTimeUpdate) {
		    	firstTime = false;
		    }
		    if(!firstTime) {
			    // At most one frame step per update; any time beyond one interval is dropped when
			    // elapsedTime is reset below.
			    if(elapsedTime >= interval) {
			    	if(dir == Direction.FWD) {
				    	spriteIndex++;
				    	// With 10 frames the sound starts when the index reaches 6.
				    	if(spriteIndex == sprites.length - 4 && playLook) {
				    		playLook = false;
				    		if(manager.soundEnabled) {
				    			lookStream = manager.playSound(lookSound);
				    		}
				    	}
			    		if(spriteIndex == sprites.length) {
			    			spriteIndex = sprites.length - 1;
			    			
			    			//delay before reverse
			    			watchElapsedTime += elapsedTime;
			    			if(watchElapsedTime > watchTime) {
			    				playLook = true;
			    				watchElapsedTime = 0;
			    				dir = Direction.REV;		    				
			    				randomize(chapterId, stageId);			    				
			    			}		    			
			    		}
			    	} else if(dir == Direction.REV) {
			    		spriteIndex--;
				    	if(spriteIndex == -1) {
				    		spriteIndex = 0;
				    		
				    		//delay before forward
				    		idleElapsedTime += elapsedTime;
				    		if(idleElapsedTime > idleTime) {
				    			idleElapsedTime = 0;
				    			dir = Direction.FWD;
				    			randomize(chapterId, stageId);
				    		}		    	
				    	}	    
			    	}
			    	elapsedTime = 0;
			    }
			    
			    // Checked on every update, not only on steps, so watching stays true for the whole
			    // hold.
			    if(spriteIndex == sprites.length - 1) {
			    	gameScreen.setWatching(true);
			    } else {
			    	gameScreen.setWatching(false);
			    }
		    }
		}
	}
	
	public void draw(Canvas canvas) {
		if(started) {
			canvas.drawBitmap(sprites[spriteIndex], left, top, null);
		}
	}
	
	/**
	 * Draws any frame, even before start.
	 */
	public void draw(Canvas canvas, int index) {
		canvas.drawBitmap(sprites[index], left, top, null);
	}
	
	/**
	 * Stops the look sound if it is still playing and frees it from the pool.
	 */
	public void dispose() {
		sprites = null;
		manager.soundPool.stop(lookStream);
		manager.soundPool.unload(lookSound);
	}

	public boolean isStarted() {
		return started;
	}	

}
