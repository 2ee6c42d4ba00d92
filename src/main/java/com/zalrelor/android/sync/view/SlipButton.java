/*
 * Draws a two-state slide switch from four bitmaps: an on background, an off background, and an on
 * and off thumb. Callers must supply the bitmaps through setBitmapResource or setImageResource
 * before the first touch, because onTouch reads the background size on ACTION_DOWN. onTouch
 * records the finger position in currentX and the dragging flag in isSlipping, flips isSwitchOn on
 * release, and calls invalidate. onDraw then reads those three fields to place the background and
 * thumb. destroyResources recycles the bitmaps and nulls them, which makes drawing stop and lets
 * the setters load new images.
 */
package com.zalrelor.android.sync.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//繼承View重寫onDraw方法
public class SlipButton extends View implements View.OnTouchListener {
	//開:true//關:false
	private boolean isSwitchOn=false;
	//用來標記是否正在滑動
	private boolean isSlipping=false;
	/**
	 * Set to true by setOnSwitchListener, and onTouch checks it before calling the listener.
	 */
	private boolean isSwitchListenerOn=false;
	private OnSwitchListener onSwitchListener;
	//定義滑動變數。
	private float previousX;
	/**
	 * Finger x in view coordinates; onDraw centres the thumb on it only while isSlipping is true.
	 */
	private float currentX;
	//這些是控制開關位置的類,分別對應開和關時滑動按鈕的位置
	private Rect on_Rect;
	private Rect off_Rect;
	//定義4個Bitmap對象,例項化SlipButton時把這些圖片背景顯示出來
	private Bitmap switch_on_Bkg;
	private Bitmap switch_off_Bkg;
	private Bitmap slip_Btn_on ;
	private Bitmap slip_Btn_off ;
	 
	public SlipButton(Context context) {
		super(context);
		init();
	}
	public SlipButton(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	private void init(){
		//為SlipSwitch設置touch事件監聽器
		setOnTouchListener(this);
	}
	//圖片資源配置方法
	public void setBitmapResource(Bitmap switchOnBkg,Bitmap switchOffBkg,Bitmap slipBtnOn,Bitmap slipBtnOff){
		// Each field is filled only while it is still null, so a second call keeps the earlier
		// bitmaps unless destroyResources has cleared them.
		if(switch_on_Bkg==null){
			switch_on_Bkg = switchOnBkg;
		}
		if(switch_off_Bkg==null){
			switch_off_Bkg = switchOffBkg;
		}
		if(slip_Btn_on==null){
			slip_Btn_on = slipBtnOn;
		}
		if(slip_Btn_off==null){
			slip_Btn_off = slipBtnOff;
		}
		if(on_Rect==null){
			// A null background or thumb makes getWidth throw a NullPointerException here.
			on_Rect = new Rect(switch_off_Bkg.getWidth()-slip_Btn_on.getWidth(),0,switch_off_Bkg.getWidth(),slip_Btn_on.getHeight());
		}
		if(off_Rect==null){
			off_Rect = new Rect(0,0,slip_Btn_on.getWidth(),slip_Btn_on.getHeight());
		}
	}
	//圖片資源配置方法
	public void setImageResource(int switchOnBkg,int switchOffBkg,int slipBtnOn,int slipBtnOff){
		// The same fill-only-if-null rule as setBitmapResource, but with resources decoded through
		// this view's Resources.
		if(switch_on_Bkg==null){
			switch_on_Bkg = BitmapFactory.decodeResource(getResources(),switchOnBkg);
		}
		if(switch_off_Bkg==null){
			switch_off_Bkg = BitmapFactory.decodeResource(getResources(),switchOffBkg);
		}
		if(slip_Btn_on==null){
			slip_Btn_on = BitmapFactory.decodeResource(getResources(),slipBtnOn);
		}
		if(slip_Btn_off==null){
			slip_Btn_off = BitmapFactory.decodeResource(getResources(),slipBtnOff);
		}
		if(on_Rect==null){
			on_Rect = new Rect(switch_off_Bkg.getWidth()-slip_Btn_on.getWidth(),0,switch_off_Bkg.getWidth(),slip_Btn_on.getHeight());
		}
		if(off_Rect==null){
			off_Rect = new Rect(0,0,slip_Btn_on.getWidth(),slip_Btn_on.getHeight());
		}
	}
	//設定開關狀態(在這利用方法函數setSwitchState修改開關狀態。)
	public void setSwitchState(boolean switchState){
		this.isSwitchOn=switchState;
		if(this.isSwitchOn){
			// onDraw ignores currentX unless a drag is in progress, and ACTION_DOWN overwrites it.
			// The resting thumb therefore comes from on_Rect or off_Rect. No redraw is requested
			// here.
			currentX = 1000.f;
		}else{
			currentX = 0.f;
		}
	}
	//獲得開關狀態
	protected boolean getSwitchState(){
		return this.isSwitchOn;
	}
	//通過修改currentX的值來更新開關
	public void updateSwitchState(boolean switchState){
		this.isSwitchOn=switchState;
		if(this.isSwitchOn){
			currentX = 1000.f;
		}else{
			currentX = 0.f;
		}
		// Unlike setSwitchState, this requests a repaint so the change shows at once.
		invalidate();
	}
	//重繪view元件
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(switch_on_Bkg!=null&&switch_off_Bkg!=null&&slip_Btn_on!=null){
			//滑動時依滑動位置選擇背景並計算滑動按鈕的左邊位置,否則依開關狀態繪製
            Matrix matrix = new Matrix();
            Paint paint  = new Paint();
            float left_SlipBtn;
            if (isSlipping) {
                // The integer half width picks the background: with width 100, currentX 49 gives
                // off and 50 gives on.
                if (currentX < switch_on_Bkg.getWidth() / 2) 
                {
                    canvas.drawBitmap(switch_off_Bkg, matrix, paint);
                } else 
                {
                    canvas.drawBitmap(switch_on_Bkg, matrix, paint);
                }
                if (currentX > switch_on_Bkg.getWidth()) 
                {
                    left_SlipBtn = switch_on_Bkg.getWidth() - slip_Btn_on.getWidth();
                } else 
                {
                    // The thumb is centred on the finger and then clamped. With width 100 and
                    // thumb 40, x 30 gives left 10, x 10 gives -10 and becomes 0, and x 90 gives
                    // 70 and becomes 60.
                    left_SlipBtn = currentX - slip_Btn_on.getWidth()/2;
                }
                if (left_SlipBtn < 0) {
                    left_SlipBtn = 0;
                } else if (left_SlipBtn > switch_on_Bkg.getWidth() - slip_Btn_on.getWidth()) {
                    left_SlipBtn = switch_on_Bkg.getWidth() - slip_Btn_on.getWidth();
                }
            } else {
            	//這條繪出是滑動按鈕 的左邊端點
                if (isSwitchOn) {
                    canvas.drawBitmap(switch_on_Bkg, matrix, paint);
                    left_SlipBtn = on_Rect.left;
                } else {
                    canvas.drawBitmap(switch_off_Bkg, matrix, paint);
                    left_SlipBtn = off_Rect.left;
                }
            }

            // The thumb image follows isSwitchOn, not the drag position. During a drag the
            // background can change while the thumb keeps its earlier image.
            if (isSwitchOn) {
                canvas.drawBitmap(slip_Btn_on, left_SlipBtn, 0, paint);
            } else {
                canvas.drawBitmap(slip_Btn_off, left_SlipBtn, 0, paint);
            }
        
		}
	}
	//決定SlipButton控制元件的大小
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		if(switch_on_Bkg==null||switch_on_Bkg==null){
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}else{
			// The view takes exactly the on-background size, whatever the parent's measure specs
			// allow.
			setMeasuredDimension(switch_on_Bkg.getWidth(), switch_on_Bkg.getHeight());
		}
	}
	//以下方法是對觸控的處理,觸控螢幕式重寫OnTouchListener介面中的onTouch方法
	//這個方法有兩個參數,一個式控制元件本身v,一個式事件event。  
	// onTouch方法中返回true或者false。True表示對該事件進行處理,完畢。False,需要對該事件繼續處理
	public boolean onTouch(View v, MotionEvent event) {
		boolean isChange = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press beyond the background's width or height returns false before the repaint and
			// leaves isSlipping false.
			if (event.getX() > switch_on_Bkg.getWidth() || event.getY() > switch_on_Bkg.getHeight()) {
                isSlipping = false;
                return false;
            }
			isSlipping = true;
			//存入當前觸控的位置。
			previousX = event.getX();
			// Starting currentX at the press point makes the first dragging frame put the thumb
			// under the finger.
			currentX = previousX;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A gesture taken over by a parent leaves the state as it was.
			isSlipping = false;
			break;
		case MotionEvent.ACTION_UP:
			isSlipping = false;
			// The state flips on every release, whether or not the finger moved, so a tap
			// toggles too. The old and new values always differ, so a set listener always fires.
			isChange = isSwitchOn;
			//放開時切換開關狀態
			isSwitchOn = !isSwitchOn;
			if(isSwitchListenerOn&&(isChange!=isSwitchOn)){
				onSwitchListener.onSwitched(isSwitchOn,this);
				//把滑動對象和狀態傳遞到內部介面,onSwitched方法中。利用內部介面改變螢幕當前的狀態資訊
			}
			break;
		}
		// Every action that reaches here is repainted and consumed by returning true.
		invalidate();
		return true;
	}
	//回收資源
	public void destroyResources(){
		// The isRecycled check avoids recycling a bitmap twice.
		if(switch_on_Bkg!=null&&!switch_on_Bkg.isRecycled()){
			switch_on_Bkg.recycle();
			switch_on_Bkg = null;
		}
		if(switch_off_Bkg!=null&&!switch_off_Bkg.isRecycled()){
			switch_off_Bkg.recycle();
			switch_off_Bkg = null;
		}
		if(slip_Btn_on!=null&&!slip_Btn_on.isRecycled()){
			slip_Btn_on.recycle();
			slip_Btn_on = null;
		}
		if(slip_Btn_off!=null&&!slip_Btn_off.isRecycled()){
			slip_Btn_off.recycle();
			slip_Btn_off = null;
		}
		on_Rect = null;
		off_Rect = null;
		onSwitchListener = null;
	}
	//回調的方法
	public void setOnSwitchListener(OnSwitchListener onSwitchListener){
		this.onSwitchListener = onSwitchListener;
		isSwitchListenerOn = true;
	}
	//內部介面(onSwitched)
	public interface OnSwitchListener{
		/**
		 * Receives the new state and the switch that changed.
		 */
		abstract public void onSwitched(boolean isSwitchOn,View view);
	}

}
