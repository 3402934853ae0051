/*
 * Draws one frame of a bitmap sequence, centred, rotated and scaled to fit the view. playAnimation
 * stores the frames and settings, raises a start flag and asks for a redraw. onDraw then picks the
 * frame from the time elapsed since that first redraw and keeps asking for redraws until the time
 * runs past the last frame. It then holds the last frame and sends the listener a message whose
 * what is userValue and whose arg1 is sequence.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class FPAnimationView extends ImageView {

	private static final String TAG = FPAnimationView.class.getSimpleName();
	
	private boolean mIsPlaying = false;
	private boolean mStartPlaying = false;
	private ArrayList<Bitmap> tiles = null;
	private float mRotation = 0;
	private Matrix mMatrix = null;
	private int mFrameTime = 0;
	private int mUserValue = 0;
	private int mSequence = 0;
	private Handler mListener = null;
	private long start_tick = 0;

	public FPAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if((tiles != null) && (tiles.size() != 0)) {

        	// When no animation is running, the last frame is shown.
        	int index = tiles.size() - 1;
        	if (mStartPlaying) {
        		// a new animation starts from its first frame
        		index = 0;
        		mStartPlaying = false;
        		mIsPlaying = true;
        		start_tick = SystemClock.elapsedRealtime();
        	} else {
        		if (mIsPlaying) {
        			long logic_tick = SystemClock.elapsedRealtime();
        			long tick_count = logic_tick - start_tick;
        			// Example: frameTime 50 ms and 10 frames; at 230 ms the index is 4, and from
        			// 500 ms on it reaches 10, which ends the run.
        			index = (int)(tick_count / mFrameTime);
        			
        			if (index >= tiles.size()) {
        				mIsPlaying = false;
        				index = tiles.size() - 1;
        				mListener.sendMessage(Message.obtain(mListener,
        						mUserValue, mSequence, 0));
        			}
        		}
        	}
        	
            Bitmap tile = tiles.get(index);

            mMatrix.reset();
            // Order matters: move the tile centre to the origin, rotate, scale by the smaller of
            // the two ratios so the tile fits, then move it to the canvas centre.
            mMatrix.postTranslate(-tile.getWidth() / 2, -tile.getHeight() / 2);
            mMatrix.postRotate(mRotation);
            float scale_x = ((float)canvas.getWidth() /(float) tile.getWidth());
            float scale_y = ((float)canvas.getHeight() /(float) tile.getHeight());
            float scale_f = scale_x > scale_y ? scale_y : scale_x;
            
            mMatrix.postScale(scale_f, scale_f);
            mMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(tile, mMatrix, null);
            
            if (mIsPlaying) {
            	postInvalidate();
            }
        }
    }

    public void playAnimation(Handler listener, int userValue, int sequence,
    		ArrayList<Bitmap> bitmaps, float degree, int frameTime) {
    	mListener = listener;
        mUserValue = userValue;
        mSequence = sequence;
    	tiles = bitmaps;
        mRotation = degree;
        mFrameTime = frameTime;
        
        mStartPlaying = true;
        postInvalidate();
    }
}
