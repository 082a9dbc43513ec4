/*
 * Decodes chapter and stage artwork from drawable resources on demand, choosing the resource by
 * chapter and stage id. Every method decodes fresh bitmaps on each call, with no caching. Ids with
 * no matching image give null, or null array slots, so callers must check the result. All decodes
 * share one static options object, so changing it affects every image.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class GfxAdapter {

	/**
	 * inPurgeable lets older Android versions free a decoded bitmap's pixel memory under pressure
	 * and decode it again when drawn; newer versions ignore the flag.
	 */
	private static BitmapFactory.Options ops;

	static {
		ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
	}
	
	/**
	 * Any chapter id other than 1, 2 or 3 returns null.
	 */
	public static Bitmap getBg(Resources resources, int chapterId) {
		Bitmap result = null;
		
		if (chapterId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.chapter_1_bg, ops);
		} else if (chapterId == 2){
			result = BitmapFactory.decodeResource(resources, R.drawable.chapter_2_bg, ops);
		} else if (chapterId == 3){
			result = BitmapFactory.decodeResource(resources, R.drawable.chapter_3_bg, ops);
		}
		
		return result;
	}

	/**
	 * In chapter 1, stages 1 and 3 share one sofa image and stage 2 gets another. Chapter 3 uses
	 * the bench for any stage id, even one outside 1 to 3. Chapter 2 and unknown chapters get
	 * null, so callers must treat null as nothing to draw.
	 */
	public static Bitmap getSeat(Resources resources, int chapterId, int stageId) {
		Bitmap result = null;
		
		if (chapterId == 1 && (stageId == 1 || stageId == 3)) {
			result = BitmapFactory.decodeResource(resources, R.drawable.chapter_1_sofa, ops);
		} else if (chapterId == 1 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.kanapa_2, ops);
		} else if (chapterId == 3){
			result = BitmapFactory.decodeResource(resources, R.drawable.chapter_3_bench, ops);
		}
		
		return result;
	}
	
	/**
	 * For the same ids, this decodes the resource that getGirlfriend places at index 0, as a lone
	 * bitmap. Any pair outside 1 to 3 returns null.
	 */
	public static Bitmap getTutorialGirlfriend(Resources resources, int chapterId, int stageId) {
		Bitmap result = null;
		
		if (chapterId == 1 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_1, ops);
		} else if (chapterId == 1 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_1, ops);
		} else if (chapterId == 1 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_1, ops);
		} else if (chapterId == 2 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_1, ops);
		} else if (chapterId == 2 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_1, ops);
		} else if (chapterId == 2 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_1, ops);
		} else if (chapterId == 3 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_1, ops);
		} else if (chapterId == 3 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_1, ops);
		} else if (chapterId == 3 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_1, ops);
		}
		
		return result;
	}
	
	/**
	 * There is one image per chapter and stage pair, nine in all; any other pair returns null.
	 */
	public static Bitmap getSeduced(Resources resources, int chapterId, int stageId) {
		Bitmap result = null;
		
		if (chapterId == 1 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_1_1, ops);
		} else if (chapterId == 1 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_1_2, ops);
		} else if (chapterId == 1 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_1_3, ops);
		} else if (chapterId == 2 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_2_1, ops);
		} else if (chapterId == 2 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_2_2, ops);
		} else if (chapterId == 2 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_2_3, ops);
		} else if (chapterId == 3 && stageId == 1) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_3_1, ops);
		} else if (chapterId == 3 && stageId == 2) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_3_2, ops);
		} else if (chapterId == 3 && stageId == 3) {
			result = BitmapFactory.decodeResource(resources, R.drawable.s_3_3, ops);
		}
		
		return result;
	}
	
	/**
	 * The array always has length 6, even for unknown ids, where all six slots stay null. A null
	 * check on the array alone will not catch a missing image.
	 */
	public static Bitmap[] getGirlfriend(Resources resources, int chapterId, int stageId) {
		Log.i(GfxAdapter.class.getSimpleName(), "getGirlfriend:chapterId->" + chapterId + "|stageId->" + stageId);
		// Index n holds the resource whose name ends in n+1, so the array order follows the
		// resource suffixes _1 through _6.
		Bitmap[] result = new Bitmap[6];
		
		// A matched branch decodes all six images at once, so each call costs six full decodes.
		if (chapterId == 1 && stageId == 1) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_1_1_6, ops);
		} else if (chapterId == 1 && stageId == 2) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_1_2_6, ops);
		} else if (chapterId == 1 && stageId == 3) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_1_3_6, ops);
		} else if (chapterId == 2 && stageId == 1) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_2_1_6, ops);
		} else if (chapterId == 2 && stageId == 2) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_2_2_6, ops);
		} else if (chapterId == 2 && stageId == 3) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_2_3_6, ops);
		} else if (chapterId == 3 && stageId == 1) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_3_1_6, ops);
		} else if (chapterId == 3 && stageId == 2) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_3_2_6, ops);
		} else if (chapterId == 3 && stageId == 3) {
			result[0] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_1, ops);
			result[1] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_2, ops);
			result[2] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_3, ops);
			result[3] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_4, ops);
			result[4] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_5, ops);
			result[5] = BitmapFactory.decodeResource(resources, R.drawable.g_3_3_6, ops);
		}
		
		return result;
	}

}
