/*
 * Base for the game's screens: passes resources and size to ScreenObject and keeps the GameManager
 * for subclasses.
 */
package com.dorvaria.gs;

import android.content.res.Resources;

import com.velletra.game.ScreenObject;

public abstract class AbstractScreen extends ScreenObject{
	
	protected GameManager manager;
	
	public AbstractScreen(GameManager manager, Resources res, float width, float height) {
		super(res, width, height);
		this.manager=manager;
	}

}
