/*
 * Shows one chapter's three stages as a row of lockable image buttons, each with up to three
 * earned stars along its bottom edge. The constructor stores the chapter, how many stages are
 * unlocked and the per-stage star counts. init must run before draw: it decodes the bitmaps that
 * match those values, computes the row's position and builds the buttons. Input goes through
 * stageTouched, which presses an unlocked button under a point, and then stageSelected, which
 * reports and clears the pressed one.
 */
package com.dorvaria.gs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import com.velletra.game.StateImageButton;

import java.util.ArrayList;
import java.util.List;

public class ChapterScreen extends AbstractScreen{

	private int chapterId;
	private int stagesUnlocked;
	/**
	 * Star count per stage in stage order; it needs at least three entries, since the constructor
	 * log and draw read indexes 0 to 2.
	 */
	private int[] starsNum;
	private List<StateImageButton> stages;
	/**
	 * left and top are the row's origin; oneThird is a third of the first stage bitmap's width,
	 * which is the width of each button.
	 */
	private int left, top, oneThird; 
	private Bitmap label;
	private Bitmap smallStar;

	/**
	 * stagesUnlocked is unboxed on assignment, so passing null throws a NullPointerException.
	 */
	public ChapterScreen(GameManager manager, Resources res, float width,float height, int chapterId, Integer stagesUnlocked, int[] starsNum) {
		super(manager, res, width, height);
		this.chapterId=chapterId;
		this.stagesUnlocked=stagesUnlocked;
		this.starsNum=starsNum;
		Log.i(getClass().getSimpleName(), "*********** ChapterScreen ***********");
		Log.i(getClass().getSimpleName(), "chapterId -> "+chapterId);
		Log.i(getClass().getSimpleName(), "stagesUnlocked -> "+stagesUnlocked);
		Log.i(getClass().getSimpleName(), "starsNum -> "+starsNum[0]+","+starsNum[1]+","+starsNum[2]);
	}

	/**
	 * Each branch gives an unlocked stage its normal and selected bitmaps, and a locked stage the
	 * same lock bitmap twice, so a locked button looks the same pressed or not. Chapter 1 has
	 * branches for 1 to 3 unlocked stages; chapters 2 and 3 have branches for 0 to 3.
	 */
	@Override
	public void init(){
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim decoded pixel memory and decode again on demand;
		// newer Android versions ignore it.
		ops.inPurgeable = true;
		Bitmap stage1Gfx[]=null;
		Bitmap stage2Gfx[]=null;
		Bitmap stage3Gfx[]=null;
		
		
		if(chapterId==1){
			if(stagesUnlocked==1){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1_select, ops)};
				Bitmap smallST=BitmapFactory.decodeResource(resources, R.drawable.chapter_1_2_lock, ops);
				stage2Gfx=new Bitmap[]{smallST, smallST};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_1_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==2){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_2_select, ops)};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_1_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==3){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_2_select, ops)};
				stage3Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_1_3, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_1_3_select, ops)};
			}
		}else if(chapterId==2){
			if(stagesUnlocked==0){
				Bitmap ST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1_lock, ops);
				stage1Gfx=new Bitmap[]{ST,ST};
				Bitmap smallST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2_locka, ops);
				stage2Gfx=new Bitmap[]{smallST, smallST};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==1){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1_select, ops)};
				Bitmap smallST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2_locka, ops);
				stage2Gfx=new Bitmap[]{smallST, smallST};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==2){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2_select, ops)};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_2_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==3){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_2_select, ops)};
				stage3Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_2_3, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_2_3_select, ops)};
			}
		}else if(chapterId==3){
			if(stagesUnlocked==0){
				Bitmap ST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1_lock, ops);
				stage1Gfx=new Bitmap[]{ST,ST};
				Bitmap smallST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2_locka, ops);
				stage2Gfx=new Bitmap[]{smallST, smallST};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==1){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1_select, ops)};
				Bitmap smallST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2_locka, ops);
				stage2Gfx=new Bitmap[]{smallST, smallST};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==2){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2_select, ops)};
				Bitmap bigST=BitmapFactory.decodeResource(resources, R.drawable.chapter_3_3_lock, ops);
				stage3Gfx=new Bitmap[]{bigST,bigST};
			}else if(stagesUnlocked==3){
				stage1Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_1_select, ops)};
				stage2Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_2_select, ops)};
				stage3Gfx=new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.chapter_3_3, ops),BitmapFactory.decodeResource(resources, R.drawable.chapter_3_3_select, ops)};
			}
		}
		// Centres the first stage bitmap horizontally; width is cast before the division, so width
		// 800 and a 300-pixel bitmap give 400-150=250.
		left=(int)width/2-stage1Gfx[0].getWidth()/2;
		top=0;
		// Chapter rows stack downward from height/7. On displays up to 320 high they sit one
		// bitmap height apart: height 320 and a 60-pixel bitmap put chapter 2 at 45+60=105. Taller
		// displays add a third of a bitmap height between rows: height 480 and a 90-pixel bitmap
		// put chapter 3 at 68+(90+30)*2=308.
		if(GirlSeducerActivity.DISP_HEIGHT<=320){
			if(chapterId==1){
				top=(int)height/7;
			}else if(chapterId==2){
				top=(int)height/7+stage1Gfx[0].getHeight();
			}else if(chapterId==3){
				top=(int)height/7+stage1Gfx[0].getHeight()*2;
			}
		}else{
			if(chapterId==1){
				top=(int)height/7;
			}else if(chapterId==2){
				top=(int)height/7+stage1Gfx[0].getHeight()+stage1Gfx[0].getHeight()/3;
			}else if(chapterId==3){
				top=(int)height/7+(stage1Gfx[0].getHeight()+stage1Gfx[0].getHeight()/3)*2;
			}
		}

		if(chapterId==1){
			label=BitmapFactory.decodeResource(resources, R.drawable.sophie, ops);
		}else if(chapterId==2){
			label=BitmapFactory.decodeResource(resources, R.drawable.melanie, ops);
		}else if(chapterId==3){
			label=BitmapFactory.decodeResource(resources, R.drawable.scarlet, ops);
		}
		
		stages=new ArrayList<StateImageButton>();
		// The three buttons split the first bitmap's width into equal thirds, side by side; with
		// oneThird 100 and left 250 they span 250-350, 350-450 and 450-550. Each button's height
		// comes from its own stage bitmap.
		oneThird=stage1Gfx[0].getWidth()/3;
		StateImageButton stage1=new StateImageButton(left, top, 
				left+oneThird, top+stage1Gfx[0].getHeight(), 
				false, stage1Gfx);
		// Stage n is unlocked only when at least n stages are unlocked.
		stage1.setLocked(stagesUnlocked<1);
		
		StateImageButton stage2=new StateImageButton(left+oneThird, top, 
				left+(oneThird*2), top+stage2Gfx[0].getHeight(), 
				false, stage2Gfx);
		stage2.setLocked(stagesUnlocked<2);
		
		StateImageButton stage3=new StateImageButton(left+(oneThird*2), top, 
				left+(oneThird*3), top+stage3Gfx[0].getHeight(), 
				false, stage3Gfx);
		stage3.setLocked(stagesUnlocked<3);
		
		stages.add(stage1);
		stages.add(stage2);
		stages.add(stage3);

		smallStar=BitmapFactory.decodeResource(resources, R.drawable.star_little_active, ops);
		
		// Marks the screen ready only after all bitmaps and buttons exist.
		screenState=State.READY;
	}

	@Override
	public void dispose() {
		// draw, stageTouched and stageSelected all iterate stages, so none of them may run after
		// this.
		screenState=State.TO_REMOVE;
		stages=null;
		label=null;
	}

	@Override
	public void update(int delta) {
	}

	@Override
	public void draw(Canvas canvas) {
		int st=0;
		for(StateImageButton stage:stages){
			// Every stage bitmap is drawn at the row origin, not at its button's rect, so the
			// bitmaps layer in list order. The rects serve for hit-testing and for placing stars.
			canvas.drawBitmap(stage.bitmap(), left, top, null);
			canvas.drawBitmap(label, left-label.getWidth()*2/3, top, null);
			
			// st follows list order, so starsNum[0] belongs to stage 1. The first star sits one
			// star width in from the left, the second is centred, and the third sits two star
			// widths in from the right. Counts above three add nothing.
			int starCount=starsNum[st];
			for(int i=0; i<starCount; i++){
				if(i==0){
					canvas.drawBitmap(smallStar, stage.rect().left+smallStar.getWidth(), stage.rect().bottom-smallStar.getHeight(), null);
				}else if(i==1){
					canvas.drawBitmap(smallStar, stage.rect().left+(stage.rect().right-stage.rect().left)/2-smallStar.getWidth()/2, stage.rect().bottom-smallStar.getHeight(), null);
				}else if(i==2){
					canvas.drawBitmap(smallStar, stage.rect().right-smallStar.getWidth()*2, stage.rect().bottom-smallStar.getHeight(), null);
				}
			}
			st++;
		}
	}

	@Override
	public void input() {
	}

	@Override
	protected void touchDown(int x, int y) {
		
	}

	@Override
	protected void touchUp(int x, int y) {
	}

	@Override
	protected void touchMove(int x, int y) {
		
	}

	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Presses every unlocked button whose rect contains the point; a locked one is only logged, so
	 * it can never become selected.
	 */
	public void stageTouched(int x, int y){
		for(StateImageButton stage:stages){
			if(stage.rect().contains(x, y)){
				if(!stage.isLocked()){
					stage.setPressed(true);
				}else{
					Log.i(getClass().getSimpleName(), "State is locked !!!!");
				}
			}
		}
	}
	
	/**
	 * Returns the 1-based number of the first pressed button in list order and clears its pressed
	 * state, or -1 if none is pressed. x and y are not read, so stageTouched must have pressed a
	 * stage beforehand.
	 */
	public int stageSelected(int x, int y){
		int stageNum=-1, it=0;
		for(StateImageButton stage:stages){
			it++;
			if(stage.isPressed()){
				stage.setPressed(false);
				stageNum=it;
				break;
			}
		}
		return stageNum;
	}

}
