/*
 * Renders elapsed game time as MM:SS from digit bitmaps, reading the start, stop and excluded time
 * fields of the GameScreen passed in. init must run before draw or the size getters. update
 * refreshes the four digit indexes once more than 300 time units have built up, and draw paints
 * them right-aligned at a given point. While setShowResult is false, update keeps setting
 * stopGameTime to the current clock so the display runs; setting it true freezes the shown time.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Digits{

	private Bitmap[] digits;
	private Bitmap colon;
	private GameScreen gameScreen;
	private Resources resources;
	private int lastUpdateTime=0;
	private int bigMin=0, smallMin=0;
	private int bigSec=0, smallSec=0;
	private boolean showFinalResult;
	
	public Digits(GameScreen gameScreen, Resources resources){
		this.gameScreen=gameScreen;
		this.resources=resources;
		showFinalResult=false;
	}
	
	public void setShowResult(boolean showResult){
		showFinalResult=showResult;
	}
	
	public void init(){
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		
		digits=new Bitmap[]{
				BitmapFactory.decodeResource(resources, R.drawable.number_0, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_1, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_2, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_3, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_4, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_5, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_6, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_7, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_8, ops),
				BitmapFactory.decodeResource(resources, R.drawable.number_9, ops),
		};
		colon=BitmapFactory.decodeResource(resources, R.drawable.dwukropek, ops);
	}

	public void dispose(){
		digits=null;
		colon=null;
	}
	
	public void update(int delta){
		lastUpdateTime+=delta;
		
		// Recomputes only once the summed delta exceeds 300, then counts again from zero.
		if(lastUpdateTime>300){
			lastUpdateTime=0;
			
			if(!showFinalResult){
				gameScreen.stopGameTime=System.currentTimeMillis();
			}
			
			// Whole seconds of play: 125400 ms left after subtracting nonGameTime gives 125
			// seconds, which is 2 minutes and 5 seconds and shows as 02:05. Minutes from 10 to 98
			// are split into tens and units through their decimal string; 99 or more shows as 99.
			double diff = Math.floor(
					(gameScreen.stopGameTime-gameScreen.startGameTime-gameScreen.nonGameTime)
					/1000.0);
			
			int min=(int) Math.floor((diff/60));
			int sek= (int)Math.abs( (min*60)-diff );
			
			if( min<10 ){
				bigMin=0;
				smallMin=min;
			}
			else if( min<99 ){
				String smin=String.valueOf(min);
				bigMin=Integer.parseInt(smin.substring(0,1));
				smallMin=Integer.parseInt(smin.substring(1));
			}
			else{
				bigMin=9;
				smallMin=9;
			}
			
			if( sek<10 ){
				bigSec=0;
				smallSec=sek;
			}
			else{
				String ssek=String.valueOf(sek);
				bigSec=Integer.parseInt(ssek.substring(0,1));
				smallSec=Integer.parseInt(ssek.substring(1));
			}
		}
	}
	
	public void draw(Canvas canvas, float x, float y){
		try {
			// Digits are laid out leftward from x in steps of a digit width, with smallSec at x.
			// If drawing throws, for example on an index outside the digit table, 99:99 is drawn
			// instead.
			canvas.drawBitmap(digits[bigMin], x-digits[bigMin].getWidth()*4, y, null);
			canvas.drawBitmap(digits[smallMin], x-digits[bigMin].getWidth()*3, y, null);
			canvas.drawBitmap(colon, x-colon.getWidth()*2, y, null);
			canvas.drawBitmap(digits[bigSec], x-digits[bigMin].getWidth(), y, null);
			canvas.drawBitmap(digits[smallSec], x, y, null);
	
		} catch (Exception e) {
			canvas.drawBitmap(digits[9], x-digits[bigMin].getWidth()*4, y, null);
			canvas.drawBitmap(digits[9], x-digits[bigMin].getWidth()*3, y, null);
			canvas.drawBitmap(colon, x-colon.getWidth()*2, y, null);
			canvas.drawBitmap(digits[9], x-digits[bigMin].getWidth(), y, null);
			canvas.drawBitmap(digits[9], x, y, null);
		}
	}
	
	/**
	 * Both getters need init to have run first.
	 */
	public int getDigitWidth(){
		return digits[0].getWidth();
	}
	public int getDigitHeight(){
		return digits[0].getHeight();
	}
}
