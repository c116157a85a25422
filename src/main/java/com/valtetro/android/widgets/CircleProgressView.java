package com.valtetro.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.valtetro.android.AppUtils;
import com.valtetro.android.SessionManager;

import java.util.Timer;

/**
 * Ring-style progress indicator that advances its arc on each draw and reports the halfway and
 * nearly-complete points to a FlipListener.
 */
public final class CircleProgressView extends View {
	private Paint fillPaint;
	private Paint arcPaint;
	private int numberOfTicks;
	private double tickAngle;
	double sweepAngle;
	private double startAngle; 
	public static int ringWidth; 
	public static int ringInset;
	private double stepDuration;
	double stepSeconds;
	private double frameRate;	
	private double stepSweep;
	int tickIndex;
	private FlipListener stateListener;
	boolean halfwayReached, nearlyDone;
	Timer animationTimer;
    private int cornerRadius;
	
	public CircleProgressView(Context context) {
		super(context);
	}

	public final void setNumberOfTicks(int numberOfTicks) {
		this.numberOfTicks = numberOfTicks;
		// frameRate must be set before these setters run, or the step values come out infinite or
		// NaN. For example, 12 ticks give ceil(360/12) = 30 degrees per tick.
		this.tickAngle = Math.ceil(360.0/this.numberOfTicks);//our angle for each tick
		this.stepSweep = this.tickAngle/frameRate;//calculate our angle step for rendering
	}

	public final void setStepAnimationDuration(double duration) {
		this.stepDuration = duration;
		// Seconds per frame. FlipCardLayout turns this into the timer period in milliseconds.
		this.stepSeconds = this.stepDuration/frameRate;//calculate seconds per frame
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This takes the minimum of the MeasureSpec.getSize values, so the mode bits are not part
		// of the comparison.
		int measuredHeight = Math.min(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(measuredHeight, measuredHeight);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected final void onDraw(Canvas canvas) {
		double angleSway;
		
		// Chooses between a circular and a rounded-rectangle ring depending on the session
		// setting.
		if (SessionManager.getInstance(this.getContext()).instance.circularRevolvingImage) {
			int w = this.getWidth();
			int h = this.getHeight();
			
			//set clipping to view circle
			Path clipPath = new Path();
			RectF  clipRect = new RectF(0,0,w,h);
			clipPath.addArc(clipRect, 0, 360);
			canvas.clipPath(clipPath);
			
			//draw the rim around the view circle
			Path rimPath = new Path();
			// The rim oval extends ringWidth beyond the view on each side, so only its inner part
			// shows inside the clip.
			RectF rimRect = new RectF(-ringWidth,-ringWidth,w+ringWidth,h+ringWidth);
			rimPath.addArc(rimRect, 0, 360);
			
			//set even/odd fill type for the rim path
			rimPath.setFillType(Path.FillType.EVEN_ODD);
			canvas.drawPath(rimPath,fillPaint);
			
			//set our progress angle
			sweepAngle += stepSweep;
			angleSway = sweepAngle;
			// Past 360 the sweep wraps once. For example, 365 becomes 5. Only one wrap is applied.
			if (sweepAngle > 360.0) {
				angleSway -= 360;
			}
			
			angleSway = Math.abs(angleSway);
			
			//calculate and draw progress arc
			RectF  oval = new RectF(0,0,w,h);
			oval.inset((ringWidth+ringInset)/2, (ringWidth+ringInset)/2);
			canvas.drawArc(oval, (float)startAngle, (float)angleSway, false, arcPaint);
		}
		else {
			int w = this.getWidth();
			int h = this.getHeight();
			
			//set entire rim path, and clip to exclude it
			Path rimPath = new Path();
			RectF  rimRect = new RectF(-ringWidth,-ringWidth,w+ringWidth,h+ringWidth);
			rimPath.addRoundRect(rimRect,cornerRadius,cornerRadius,Path.Direction.CW);
			
			//set even/odd fill type for the clip path, and clipping
			rimPath.setFillType(Path.FillType.EVEN_ODD);
			canvas.clipPath(rimPath);
			
			//clip to the inner rim opening and fill the rim
			Path bgPath = new Path();
			RectF bgRect = new RectF(0,0,w,h);
			bgPath.addRoundRect(bgRect,cornerRadius,cornerRadius,Path.Direction.CW);
			canvas.clipPath(bgPath);
			canvas.drawRoundRect(rimRect,cornerRadius,cornerRadius,fillPaint);
			
			//set our progress angle
			sweepAngle += stepSweep;
			angleSway = sweepAngle;
			if (sweepAngle > 360.0) {
				angleSway -= 360;
			}
			
			angleSway = Math.abs(angleSway);
			
			//calculate and draw progress arc
			final int outsetDip = 17;
			final int outset = AppUtils.dipToPxScaled(outsetDip,this.getContext());
			// The oval is first pushed outward by 17 dp, then pulled back in by 10 dp, so the arc
			// ends up 7 dp outside the view bounds.
			final int inset = AppUtils.dipToPxScaled((outsetDip-7),this.getContext());
			RectF oval = new RectF(-outset,-outset,w+outset,h+outset);
			oval.inset(inset, inset);
			canvas.drawArc(oval, (float)startAngle, (float)angleSway, false, arcPaint);
			
			canvas.clipPath(bgPath);
		}
		
		//fire on state switches...
		if (!halfwayReached) {
			if (angleSway >= 180) {
				halfwayReached = true;
				// stateListener is notified only when it has been set.
				if (stateListener != null) {
					stateListener.onStateChanged(FlipListener.State2.STATE_FRONT);
				}
			}
		} else {
			if (!nearlyDone) {
				// 358 rather than 360 lets the cycle finish even when the stepped angle never
				// lands exactly on 360.
				if (angleSway >= 358) {
					nearlyDone = true;
					if (stateListener != null) {
						stateListener.onStateChanged(FlipListener.State2.STATE_BACK);
					}
				}
			}
		}
		
		super.onDraw(canvas);
	}

}
