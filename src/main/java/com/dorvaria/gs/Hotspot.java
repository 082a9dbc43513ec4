/*
 * Holds a difficulty type and a square touch area centred on a point, sized by display width: 30
 * px across up to 240 wide, 50 below 400 and 80 from 400 up.
 */
package com.dorvaria.gs;

import android.graphics.Point;
import android.graphics.Rect;

public class Hotspot {
	public static final int EASY = 1;
	public static final int MEDIUM = 2;
	public static final int HARD = 3;
	
	public int type;
	public Rect rect;
	
	public Hotspot(int type, Point p) {
		this.type = type;

		//TODO add some dynamic for tablets
		if(GirlSeducerActivity.DISP_WIDTH <= 240) {
			rect = new Rect(p.x-15, p.y-15, p.x+15, p.y+15);
		} else if (GirlSeducerActivity.DISP_WIDTH > 240 && GirlSeducerActivity.DISP_WIDTH < 400) {
			rect = new Rect(p.x-25, p.y-25, p.x+25, p.y+25);
		} else {
			rect = new Rect(p.x-40, p.y-40, p.x+40, p.y+40);
		}
	}
}
