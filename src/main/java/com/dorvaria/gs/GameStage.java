/*
 * Holds one stage's hotspots, copied from the constructor's array into a list that getHotspots
 * returns directly.
 */
package com.dorvaria.gs;

import java.util.ArrayList;
import java.util.List;

public class GameStage {

	private List<Hotspot> hotspots = new ArrayList<Hotspot>();
	
	public GameStage(Hotspot[] hotspots){
		for(int i = 0; i < hotspots.length; i++){
			this.hotspots.add(hotspots[i]);
		}
	}
	
	public List<Hotspot> getHotspots() {
		return hotspots;
	}
	
}
