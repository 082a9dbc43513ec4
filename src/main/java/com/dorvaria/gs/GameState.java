/*
 * Looks up a stage's hotspot layout by chapter 1 to 3 and a 1-based stage number.
 */
package com.dorvaria.gs;

import java.util.List;

public class GameState {

	private List<GameStage> chapterStages1;
	private List<GameStage> chapterStages2;
	private List<GameStage> chapterStages3;
	
	public GameState(List<GameStage> chapterStages1, List<GameStage> chapterStages2, List<GameStage> chapterStages3){
		this.chapterStages1 = chapterStages1;
		this.chapterStages2 = chapterStages2;
		this.chapterStages3 = chapterStages3;
	}
	
	/**
	 * Stage ids start at 1, so getLevel(2, 3) reads chapterStages2.get(2). A stage past the list's
	 * end throws IndexOutOfBoundsException; any other chapter throws IllegalStateException.
	 */
	public GameStage getLevel(int chapterId, int stageId){
		GameStage result = null;
		
		if(chapterId == 1){
			result = chapterStages1.get(stageId - 1);
		}else if(chapterId == 2){
			result = chapterStages2.get(stageId - 1);
		}else if(chapterId == 3){
			result = chapterStages3.get(stageId - 1);
		}else{
			throw new IllegalStateException("No stage found for stage -> " + chapterId + " , level -> " + stageId);
		}
		
		return result;
	}
}
