/*
 * Holds the game's tuning tables per chapter and stage, and turns stored stage times into star
 * ratings. getStars reads the persisted scores map and rates each of a chapter's three stages with
 * calculateStars. The other methods are plain lookups keyed by chapter and stage, or by chapter
 * and hotspot, each with a fallback for pairs not listed.
 */
package com.dorvaria.gs;

import android.content.Context;
import android.util.Log;

import com.velletra.game.PersistManager;

import java.util.Map;

public class DifficultyHelper {
	
	
	/**
	 * The rating depends only on time: up to 35000 gives 3 stars, 35001 to 49999 gives 2, and
	 * 50000 or more gives 1, so 42000 yields 2.
	 */
	public static int calculateStars(long time, int chapterId, int stageId){
		
		int ret=1;
		if(time<=35000){
			ret=3;
		}else if(time>35000 && time<50000){
			ret=2;
		}
		else{
			ret=1;
		}
		
		return ret;
	}
	
	public static int[] getStars(Context context, int chapterId){
		// Scores are keyed "<chapter>_<stage>", so "2_3" means chapter 2, stage 3. Each value must
		// be a Long or the cast throws ClassCastException. A missing map or key scores 0 stars, so
		// the result always has three entries.
		Map<String, Object> scores = PersistManager.loadParams(context, "scores");
		int[] ret=null;
		
		if(scores==null){
			ret=new int[3];
			ret[0]=0;
			ret[1]=0;
			ret[2]=0;
		}else{
			ret=new int[3];
			
			if(scores.get(chapterId+"_1")!=null){
				ret[0]=calculateStars((Long)scores.get(chapterId+"_1"), chapterId, 1);
			}else{
				ret[0]=0;
			}
			
			if(scores.get(chapterId+"_2")!=null){
				ret[1]=calculateStars((Long)scores.get(chapterId+"_2"), chapterId, 2);
			}else{
				ret[1]=0;
			}
			
			if(scores.get(chapterId+"_3")!=null){
				ret[2]=calculateStars((Long)scores.get(chapterId+"_3"), chapterId, 3);
			}else{
				ret[2]=0;
			}
		}
		return ret;

	}
	
	/**
	 * Values shrink from chapter to chapter and from hotspot 0 to 2; any other chapter or hotspot
	 * returns 0.
	 */
	public static int getInterval(int chapterId, int hotspotId){
		
		int ret=0;
		
		if(chapterId==1){
			if(hotspotId==0){
				ret=150;
			}else if(hotspotId==1){
				ret=120;
			}else if(hotspotId==2){
				ret=80;
			}
		}else if(chapterId==2){
			if(hotspotId==0){
				ret=110;
			}else if(hotspotId==1){
				ret=70;
			}else if(hotspotId==2){
				ret=50;
			}
		}else if(chapterId==3){
			if(hotspotId==0){
				ret=80;
			}else if(hotspotId==1){
				ret=60;
			}else if(hotspotId==2){
				ret=40;
			}
		}

		Log.i(DifficultyHelper.class.getSimpleName(), "!!!!!! getInterval:chapterId->"+chapterId+"|hotspotId->"+hotspotId+"| INTERVAL:"+ret);
		
		return ret;
	}
	
	/**
	 * Falls from 2000 for chapter 1 stage 1 to 800 for chapter 3 stages 2 and 3; pairs not listed
	 * keep the 2000 default.
	 */
	public static long getIdleFixed(int chapterId, int stageId){
		long IDLE_FIXED=2000;
		
		if(chapterId==1 && stageId==1){
			IDLE_FIXED=2000;
		}else if(chapterId==1 && stageId==2){
			IDLE_FIXED=1800;
		}else if(chapterId==1 && stageId==3){
			IDLE_FIXED=1600;
		}else if(chapterId==2 && stageId==1){
			IDLE_FIXED=1500;
		}else if(chapterId==2 && stageId==2){
			IDLE_FIXED=1300;
		}else if(chapterId==2 && stageId==3){
			IDLE_FIXED=1100;
		}else if(chapterId==3 && stageId==1){
			IDLE_FIXED=1000;
		}else if(chapterId==3 && stageId==2){
			IDLE_FIXED=800;
		}else if(chapterId==3 && stageId==3){
			IDLE_FIXED=800;
		}
		
		return IDLE_FIXED;
	}
	
	/**
	 * Every path assigns a value, so the initial 3000 never survives; pairs not listed get 1000.
	 */
	public static int getIdleRandom(int chapterId, int stageId){
		int IDLE_RANDOM=3000;
		
		if(chapterId==1 && stageId==1){
			IDLE_RANDOM=2000;
		}else if(chapterId==1 && stageId==2){
			IDLE_RANDOM=3000;
		}else if(chapterId==1 && stageId==3){
			IDLE_RANDOM=4000;
		}else if(chapterId==2 && stageId==1){
			IDLE_RANDOM=1000;
		}else if(chapterId==2 && stageId==2){
			IDLE_RANDOM=2000;
		}else if(chapterId==2 && stageId==3){
			IDLE_RANDOM=3000;
		}else if(chapterId==3 && stageId==1){
			IDLE_RANDOM=4000;
		}else if(chapterId==3 && stageId==2){
			IDLE_RANDOM=3000;
		}else if(chapterId==3 && stageId==3){
			IDLE_RANDOM=1200;
		}else{
			IDLE_RANDOM=1000;
		}
		
		return IDLE_RANDOM;
	}

	/**
	 * Rises by 100 per stage through chapter 2 (1500 to 2000), then by 200 per stage (2200 to
	 * 2600); pairs not listed keep 1000.
	 */
	public static int getWatchRandom(int chapterId, int stageId) {
		int watchRandom=1000;
		
		if(chapterId==1 && stageId==1){
			watchRandom=1500;
		}else if(chapterId==1 && stageId==2){
			watchRandom=1600;
		}else if(chapterId==1 && stageId==3){
			watchRandom=1700;
		}else if(chapterId==2 && stageId==1){
			watchRandom=1800;
		}else if(chapterId==2 && stageId==2){
			watchRandom=1900;
		}else if(chapterId==2 && stageId==3){
			watchRandom=2000;
		}else if(chapterId==3 && stageId==1){
			watchRandom=2200;
		}else if(chapterId==3 && stageId==2){
			watchRandom=2400;
		}else if(chapterId==3 && stageId==3){
			watchRandom=2600;
		}
		
		return watchRandom;
	}
	
	

	
}
