/*
 * Holds one time range's calendar bounds and its on-screen rectangle, and draws that rectangle
 * clipped to a horizontal window from x to x2; setBounds moves the rectangle without touching the
 * times.
 */
package com.talbemex.hyuvms.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

class TimeSpan {

	private float left = 0, top = 0;
	private float width = 0, height = 0;
	private int index = 0;
	private Calendar startTime;
	private Calendar endTime;
	

	TimeSpan(float left, float top, int width, int height, int index, Calendar startTime, Calendar endTime) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.index = index;
		this.startTime = startTime;
		this.endTime = endTime;
	}


	public long getStartMillis() {
		return startTime.getTimeInMillis();
	}


	public void setBounds(float left, float top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * Clips to the window and extends the right edge by one pixel. Example: a span from 10 to 30
	 * with window 15 to 100 draws from 15 to 31.
	 */
	public void draw(Canvas canvas, Paint paint, int x, int x2) {

		if (overlaps(x, x2)){
			if (left < x && left+width > x){
				canvas.drawRect(x, this.top, Math.min(left+width, x2)+1, this.top+height, paint);
			}
			else if(left < x2 && left+width > x2){
				canvas.drawRect(left, this.top, x2+1, this.top+height, paint);
			}
			else {
				canvas.drawRect(left, this.top, left+width+1, this.top+height, paint);
			}
		}

	}


	/**
	 * Touching edges count as an overlap: a span ending exactly at x returns true.
	 */
	public boolean overlaps(float x, float x2) {
		if (left + width < x) {
			return false;
		}
		if (left > x2) {
			return false;
		}
		return true;

	}


	public long getEndMillis() {
		return endTime.getTimeInMillis();
	}
}
