/*
 * Draws and handles one page of the main menu at a time, chosen by mode: the main buttons, music
 * settings, an about submenu, the about text or a free-games list. init decodes the shared
 * background, exit and back buttons plus only the current page's controls. Touch input works in
 * two steps: touchDown marks the button under the finger as pressed, and touchUp acts on whatever
 * is marked. Switching pages never changes mode in place; changeMenu gives the view a MENU_SCREEN
 * set to the new mode.
 */
package com.dorvaria.gs;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;

import com.velletra.game.PersistManager;
import com.velletra.game.ScreenObject;
import com.velletra.game.SingleImageButton;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

public class MainMenu extends AbstractScreen
{
	/**
	 * Page ids held in mode; init, draw, touchDown, touchUp and onBackPressed each branch on them.
	 */
	public static final int MAIN = 0;
	public static final int SETTINGS = 1;
	public static final int MAIN_ABOUT = 2;
	public static final int ABOUT = 3;
	public static final int HELP = 4;
	public static final int FREE_GAMES = 5;
	
	
	
	/**
	 * init reads this to choose which page's bitmaps to decode, so set it through setMode before
	 * init; the draw and touch methods then use only that page's fields.
	 */
	private int mode = MAIN;
	
	
	//MAIN MODE
	private Bitmap background;
	private Bitmap logo;
	
	/**
	 * Main-page buttons in row order play, settings, about, free games; touchUp maps the pressed
	 * index to an action in that same order.
	 */
	private StateImageButton buttons[];
	private StateImageButton exit;
	
	private Bitmap sofa, lady;
	
	//------------
	//SETTINGS MODE
	private Bitmap settingsLabel;
	private Bitmap musicLabel;
	private StateImageButton on;
	private StateImageButton off;
	private StateImageButton back;
	
	
	//ABOUT MODE
	private Bitmap aboutLabel;
	private String aboutLines[];
	private Bitmap textFrame;	
	private StateImageButton help;
	private StateImageButton about;
	
	//------------------
	//FREE GAMES MODE
	private Bitmap freeGamesLabel;
	/**
	 * One banner button per index handled by goToFreeGame, in the same order.
	 */
	private SingleImageButton[] freeGames;

	/**
	 * Decodes nothing; bitmaps and buttons are made in init.
	 */
	public MainMenu(GameManager manager,
					Resources resources,
					float width, float height)
	{
		super(manager, resources, width, height);			
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Each field is null-checked because init creates only the current page's controls, so most
	 * are still null here.
	 */
	@Override
	public void dispose()
	{
		screenState = ScreenObject.State.TO_REMOVE;
		
		background = null;
		logo = null;
		for(int i = 0; buttons != null && i < buttons.length; i++) {
			buttons[i].dispose();
		}
		buttons = null;
		if(exit != null) {
			exit.dispose();
			exit = null;
		}
		sofa = null;
		lady = null;
		
		settingsLabel = null;
		musicLabel = null;
		
		if(on != null) {
			on.dispose();
			on = null;
		}
		if(off != null) {
			off.dispose();
			off = null;
		}
		
		
		if(back != null) {
			back.dispose();
			back = null;
		}
		
		aboutLabel = null;
		if(help != null) {
			help.dispose();
		}		
		if(about != null) {
			about.dispose();
			about = null;
		}		
		textFrame = null;
		
		
		freeGamesLabel = null;
		for(int i = 0; freeGames != null && i < freeGames.length; i++) {
			freeGames[i].dispose();
		}
		freeGames = null;
	}

	@Override
	public void init()
	{
		// inPurgeable lets the system free a decoded bitmap's pixels under memory pressure and
		// decode them again when needed.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		
		{
			background = BitmapFactory.decodeResource(resources, R.drawable.menu_bg, ops);
			logo =  BitmapFactory.decodeResource(resources, R.drawable.game_logo, ops);
			
			sofa = BitmapFactory.decodeResource(resources, R.drawable.sofa_menu, ops);
			lady = BitmapFactory.decodeResource(resources, R.drawable.girl_menu, ops);
			
			
			Bitmap exit[] = {
					BitmapFactory.decodeResource(resources, R.drawable.exit_btn, ops),
					BitmapFactory.decodeResource(resources, R.drawable.exit_btn_select, ops)
			};
			
			// Exit sits at the right edge, two of its own heights above the bottom: on a 480x320
			// screen with a 100x40 image it lands at (380, 240).
			this.exit = StateImageButton.create(exit,
					(int)width - exit[0].getWidth(), 
					(int)height - exit[0].getHeight() * 2, 
					false);
			
			Bitmap back[] = {
					BitmapFactory.decodeResource(resources, R.drawable.back_btn, ops),
					BitmapFactory.decodeResource(resources, R.drawable.back_btn_select, ops)
			};
			
			// Back takes exit's exact spot; only the main page draws exit and only the other pages
			// draw back, so they never overlap on screen.
			this.back = StateImageButton.create(back,
					this.exit.rect().left, 
					this.exit.rect().top, 
					false);
			
			
			// Decoded only to size the layout: its height sets the row spacing for the main, about
			// and free-games pages.
			Bitmap tempButton = BitmapFactory.decodeResource(resources, R.drawable.play_btn, ops);
			
			// On a 480x320 screen with 40 px buttons: leftX 30, topY 80, spacing 20, so rows start
			// at y 80, 140, 200 and 260.
			int leftX = (int)width/16;
			int topY = (int)height/4;
			int spacing = tempButton.getHeight()/2;
				
			if(mode == MAIN)
			{
				buttons = new StateImageButton[4];
				
				Bitmap play[] = { 
						BitmapFactory.decodeResource(resources, R.drawable.play_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.play_btn_select, ops)
				};	
				
				Bitmap settings[] = { 
						BitmapFactory.decodeResource(resources, R.drawable.settings_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.settings_btn_select, ops)
				};
				
				Bitmap about[] = { 
						BitmapFactory.decodeResource(resources, R.drawable.about_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.about_btn_select, ops)
				};
				
				Bitmap freeGames[] = {
						BitmapFactory.decodeResource(resources, R.drawable.free_games_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.free_games_btn_select, ops)						
				};
				
				for(int i = 0; i < buttons.length; i++) {
					// All four hit rects take the play bitmap's size; each row gets its own images
					// afterwards through setStates.
					buttons[i] = StateImageButton.create(play[0].getWidth(), play[0].getHeight(), leftX, topY + i*(spacing + play[0].getHeight()), false);
				}
				
				buttons[0].setStates(play);
				buttons[1].setStates(settings);
				buttons[2].setStates(about);
				buttons[3].setStates(freeGames);
				
			}
			else if(mode == SETTINGS)
			{
				settingsLabel = BitmapFactory.decodeResource(resources, R.drawable.settings_sign, ops);
				musicLabel = BitmapFactory.decodeResource(resources, R.drawable.music_sign, ops);
				
				Bitmap on[] = {
					BitmapFactory.decodeResource(resources, R.drawable.on_btn, ops),
					BitmapFactory.decodeResource(resources, R.drawable.on_btn_select, ops)
				};
				
				this.on = StateImageButton.create(on,
							(int)width/8 - on[0].getWidth()/2, 
							(int)height/2, 
							false);
				
				Bitmap off[] = {
						BitmapFactory.decodeResource(resources, R.drawable.off_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.off_btn_select, ops)
				};			
				
					this.off = StateImageButton.create(off,
							(int)width*3/8 - off[0].getWidth()/2, 
							(int)height/2, 
							false);
					
					// Shows the current music setting as the pressed choice when the page opens.
					if(manager.musicEnabled) {
						this.on.setPressed(true);
						this.off.setPressed(false);
					} else {
						this.on.setPressed(false);
						this.off.setPressed(true);
					}
						
			}
			else if(mode == MAIN_ABOUT)
			{
				aboutLabel = BitmapFactory.decodeResource(resources, R.drawable.about_sign, ops);
				
				Bitmap help[] = {
						BitmapFactory.decodeResource(resources, R.drawable.help_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.help_btn_select, ops)
				};
				
				Bitmap about[] = {
						BitmapFactory.decodeResource(resources, R.drawable.about_btn, ops),
						BitmapFactory.decodeResource(resources, R.drawable.about_btn_select, ops)
				};
				
				// Help and about fill the first two rows of the same grid the main page uses.
				this.help = StateImageButton.create(help, 
						leftX, 
						topY + 0*(spacing + tempButton.getHeight()), 
				false);
				
				this.about = StateImageButton.create(about, 
						leftX, 
						topY + 1*(spacing + tempButton.getHeight()), 
				false);
			}
			else if(mode == FREE_GAMES) {
				freeGamesLabel = BitmapFactory.decodeResource(resources, R.drawable.freegames_sign, ops);
				
				freeGames = new SingleImageButton[4];
				Bitmap banners[] = {
						BitmapFactory.decodeResource(resources, R.drawable.banner_touchme, ops),
						BitmapFactory.decodeResource(resources, R.drawable.banner_bj, ops),
						BitmapFactory.decodeResource(resources, R.drawable.banner_vampires, ops),
						BitmapFactory.decodeResource(resources, R.drawable.banner_bg2, ops)
				};

				for(int i = 0; i < freeGames.length; i++) {
					// Rows are spaced by the first banner's height, so every banner is laid out as
					// if it had that height.
					freeGames[i] = new SingleImageButton(
							leftX, 
							topY + i*(spacing + banners[0].getHeight()), 
							banners[i]);
				}
			}
			else if(mode == HELP || mode == ABOUT)
			{
				aboutLabel = BitmapFactory.decodeResource(resources, R.drawable.about_sign, ops);
				textFrame = BitmapFactory.decodeResource(resources, R.drawable.menu_frame, ops);	
				String aboutText = resources.getString(R.string.about_text);
				
				// The text is split into lines that fit the frame width; HELP and ABOUT both load
				// this same about text.
				aboutLines = manager.imageFont.wrap(aboutText, textFrame.getWidth());
			}
		}
		
		this.screenState = ScreenObject.State.READY;
	}

	@Override
	public void input() {
	}	

	@Override
	public void update(int delta)
	{
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The background layer is drawn for every mode, and the page's own controls go on top.
		drawBackground(canvas);

		if(mode == MAIN) {
			drawMain(canvas);
		} else if(mode == SETTINGS) {
			drawSettings(canvas);
		} else if(mode == MAIN_ABOUT) {
			drawMainAbout(canvas);
		} else if(mode == FREE_GAMES) {
			drawFreeGames(canvas);
		} else if(mode == ABOUT) {
			drawAbout(canvas);
		}
	}

	private void drawFreeGames(Canvas canvas) {
		for(int i = 0; i < freeGames.length; i++) {
			canvas.drawBitmap(freeGames[i].bitmap(), freeGames[i].rect().left, freeGames[i].rect().top, null);
		}
		
		// Back is drawn at exit's top, which equals back's own top since back was created there.
		canvas.drawBitmap(back.bitmap(), back.rect().left, exit.rect().top, null);
	}

	private void drawMainAbout(Canvas canvas) {
		canvas.drawBitmap(aboutLabel, width/4 - aboutLabel.getWidth()/2, 
				height/3 - height/12, null);
		
		canvas.drawBitmap(help.bitmap(), help.rect().left, help.rect().top, null);
		canvas.drawBitmap(about.bitmap(), about.rect().left, about.rect().top, null);
		
		canvas.drawBitmap(back.bitmap(), back.rect().left, exit.rect().top, null);
	}

	private void drawAbout(Canvas canvas)
	{
		canvas.drawBitmap(aboutLabel, width/4 - aboutLabel.getWidth()/2, 
				height/3 - height/12, null);
		
		canvas.drawBitmap(textFrame, width/16, height/3, null);
		// The x passed is the frame's horizontal centre and the y is its top edge.
		manager.imageFont.write(canvas, aboutLines, (int)width/16 + textFrame.getWidth()/2, (int)height/3, 64, 0, 0);
		
	
		canvas.drawBitmap(back.bitmap(), back.rect().left, exit.rect().top, null);
	}
	
	private void drawSettings(Canvas canvas)
	{
		canvas.drawBitmap(settingsLabel, width/4 - settingsLabel.getWidth()/2, 
				height/3 - height/12, null);
		
		canvas.drawBitmap(musicLabel, width/4 - musicLabel.getWidth()/2, 
				height/3 + height/12, null);
		
		canvas.drawBitmap(on.bitmap(), on.rect().left, on.rect().top, null);
		canvas.drawBitmap(off.bitmap(), off.rect().left, off.rect().top, null);
		
		canvas.drawBitmap(back.bitmap(), back.rect().left, back.rect().top, null);
	}

	private void drawMain(Canvas canvas)
	{
		for(int i = 0; i < buttons.length;i ++) {
			canvas.drawBitmap(buttons[i].bitmap(),
					buttons[i].rect().left, 
					buttons[i].rect().top, null);
		}
		
		canvas.drawBitmap(exit.bitmap(), exit.rect().left, exit.rect().top, null);
	}

	private void drawBackground(Canvas canvas)
	{
		// Background is centred; the logo is centred horizontally and shares the background's top
		// edge.
		canvas.drawBitmap(background, width/2 - background.getWidth()/2, 
				height/2 - background.getHeight()/2, null);
		
		canvas.drawBitmap(logo, width/2 - logo.getWidth()/2, 
				height/2 - background.getHeight()/2, null);
		
		// Sofa sits at the bottom centre, the lady in the bottom-right corner.
		canvas.drawBitmap(sofa, width/2 - sofa.getWidth()/2, height - sofa.getHeight(), null);
		canvas.drawBitmap(lady, width - lady.getWidth(), height - lady.getHeight(), null);
	}

	/**
	 * Only marks a button as pressed; the action runs in touchUp. On the main page the first
	 * button containing the point wins, and exit is tested on its own.
	 */
	@Override
	protected void touchDown(int x, int y)
	{
		if(mode == MAIN)
		{
			for(int i = 0; i < buttons.length; i++) {
				if(buttons[i].rect().contains(x,y)) {
					buttons[i].setPressed(true);
					break;
				}
			}
			if(exit.rect().contains(x, y)) {
				exit.setPressed(true);
			}	
		}
		else
		if(mode == SETTINGS)
		{
			if(on.rect().contains(x, y))
			{
				// On and off act as a radio pair: pressing one releases the other, but the setting
				// itself changes only on touchUp.
				on.setPressed(true);
				off.setPressed(false);
			}
			else if(off.rect().contains(x, y))
			{
				off.setPressed(true);
				on.setPressed(false);
			}
			else if(back.rect().contains(x, y)) back.setPressed(true);
		}
		else 
		if(mode == MAIN_ABOUT) 
		{
			if(help.rect().contains(x, y)) {
				help.setPressed(true);
			} else if(about.rect().contains(x, y)) {
				about.setPressed(true);
			} else if(back.rect().contains(x, y)) {
				back.setPressed(true);
			}
		}
		else
		if(mode == ABOUT)
		{
			if(back.rect().contains(x, y)) {
				back.setPressed(true);
			}
		}
		else 
		if(mode == FREE_GAMES) 
		{
			for(int i = 0; i < freeGames.length; i++) {
				if(freeGames[i].rect().contains(x,y)) {
					freeGames[i].setPressed(true);
					break;
				}
			}
			if(back.rect().contains(x, y)) {
				back.setPressed(true);
			}	
		}
	}

	@Override
	protected void touchMove(int x, int y) {}

	/**
	 * Acts on the button marked in touchDown wherever the finger is lifted, and clears its pressed
	 * state first.
	 */
	@Override
	protected void touchUp(int x, int y)
	{
		if(mode == MAIN)
		{
			int which = -1;
			for(int i = 0; i < buttons.length; i++)
			{
				if(buttons[i].isPressed())
				{
					buttons[i].setPressed(false);
					which = i;
					break;
				}
			}
			if(which != -1)
			{
				if(which == 0) {
					// Play leaves the menu for the selection screen; the other rows open menu
					// pages, and the about row opens ABOUT directly.
					manager.view.setNextScreen(manager.getScreen(GameManager.SELECTION_SCREEN));					
				} else if(which == 1) {
					changeMenu(SETTINGS);
				} else if(which == 2) {
					changeMenu(ABOUT);
				} else if(which == 3) {
					changeMenu(FREE_GAMES);
				}
			}					
			if(exit.isPressed()) {
				exit.setPressed(false);
				Log.i(getClass().getSimpleName(), "onTouch:About to kill the app ...");
				// Ends the whole process, not just the activity.
				System.exit(0);
			}
		}
		else
		if(mode == SETTINGS)
		{
			// Settings are saved and music toggled only when the choice differs from the current
			// value: pressing on while music is already enabled writes nothing.
			boolean updatePrefs = false;
			if(on.isPressed())
			{
				off.setPressed(false);
				if(!manager.musicEnabled) {
					updatePrefs = true;
					manager.musicEnabled = true;
				}
			}
			else if(off.isPressed())
			{
				on.setPressed(false);
				if(manager.musicEnabled) {
					updatePrefs = true;
					manager.musicEnabled = false;
				}
			}
			if(updatePrefs) {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("musicEnabled", manager.musicEnabled);
				// Stores the new value under the name settings with key musicEnabled.
				PersistManager.saveParams(manager.activity, "settings", params);
				
				if(manager.musicEnabled) {
					manager.playMusic();
				} else {
					manager.pauseMusic();
				}
			}
			
			if(back.isPressed())		
			{
				back.setPressed(false);
				changeMenu(MAIN);
			}
		}
		else
		if(mode == MAIN_ABOUT)
		{
			if(help.isPressed()) {
				help.setPressed(false);
			} else if(about.isPressed()) {
				about.setPressed(false);
			} else if(back.isPressed()) {
				back.setPressed(false);
				changeMenu(MAIN);
			}
			
		}
		else
		if(mode == ABOUT)
		{
			if(back.isPressed())		
			{
				back.setPressed(false);
				changeMenu(MAIN);
			}
		}
		else 
		if(mode == FREE_GAMES) 
		{
			int which = -1;
			for(int i = 0; i < freeGames.length; i++)
			{
				if(freeGames[i].isPressed())
				{
					freeGames[i].setPressed(false);
					which = i;
					break;
				}
			}
			if(which != -1) {
				goToFreeGame(which);
			}
			if(back.isPressed())		
			{
				back.setPressed(false);
				changeMenu(MAIN);
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mode == MAIN) {
			Log.i(getClass().getSimpleName(), "onBackPressed:About to kill the app ...");
			System.exit(0);
		} else if( mode == ABOUT || mode == MAIN_ABOUT || mode == HELP
				|| mode == SETTINGS || mode == FREE_GAMES) {
			changeMenu(MAIN);
		}		
	}
	
	/**
	 * Switching pages takes a new MENU_SCREEN, which is expected to be a MainMenu, and sets its
	 * mode before it is shown. A wrong type there throws ClassCastException.
	 */
	private void changeMenu(int menu) {
		MainMenu nextMenu = (MainMenu)(manager.getScreen(GameManager.MENU_SCREEN));
		nextMenu.setMode(menu);
		
		manager.view.setNextScreen(nextMenu);
	}

	/**
	 * Maps a banner index to an app package id and opens its store page with ACTION_VIEW on a
	 * market: URI. Index 1 picks a different package on displays 240 px wide or less, and any
	 * index above 3 falls back to index 0's package.
	 */
	private void goToFreeGame(int which) {
		String pname = "";
		
		if(which == 0) pname = "com.example.touchmeads";
		else if(which == 1) 
		{
			if(GirlSeducerActivity.DISP_WIDTH <= 240) {
				pname = "com.example.smack3";
			} else {
				pname = "com.example.blackjack";
			}			
		}
		else if(which == 2) pname = "com.example.vampsfr1";
		else if(which == 3) pname = "com.example.smack2";
		else pname = "com.example.touchmeads";
		
		// Any failure to start the store activity, such as no app handling market: URIs, is logged
		// and ignored so the menu stays up.
		try {
			Uri uri = Uri.parse("market://details?id=" + pname);
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
			manager.activity.startActivity(intent);		
		} catch (Throwable t) {
			Log.e(getClass().getSimpleName(), "Failed to load ads", t);
		}
	}
}
