/*
 * Paints gradient backgrounds onto the border strips and corner pieces of an activity's layout,
 * chosen by an angle that names one existing side: 0 top, 90 right, 180 bottom, 270 left. The
 * constructor reads the two colours and, unless the type is BT_1SIDE, the corner radius.
 * setGradient then looks up each view by id, gets a drawable from createGradient and applies it
 * through setBackground. BT_1SIDE paints only that side; BT_3SIDE also paints its two corners and
 * the two sides that meet it.
 */
package com.garletra.android.sample.tm.fpSamsung;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.view.View;

import com.garletra.android.utils.Logger;

public class BorderGradient {

	public enum BORDER_TYPE {
		BT_3SIDE,
		BT_1SIDE
	}

	private static final String TAG = BorderGradient.class.getName();
	private Activity mActivity = null;
	private BORDER_TYPE mBorderType = null;
	/**
	 * Used only by the radial corner gradients; it stays 0 for BT_1SIDE, which never paints
	 * corners.
	 */
	private float mRadius = 0;
	/**
	 * Two stops, with gradient_end first, so it lies at the starting side of a linear orientation
	 * or at the centre of a radial gradient.
	 */
	private int[] mColors = null;
	
	public BorderGradient(Activity activity, BORDER_TYPE bt) {
		mActivity = activity;
		// With a null activity no other field is set, and setGradient later does nothing.
		if (mActivity == null) {
			Logger.e(TAG, "Invalid parameter: activity is null");
		} else {
			Resources res = mActivity.getResources();
			
			mColors = new int[2];
			mColors[0] = res.getColor(R.color.gradient_end);
			mColors[1] = res.getColor(R.color.gradient_start);
			
			mBorderType = bt;
			if (mBorderType != BORDER_TYPE.BT_1SIDE) {
				mRadius = res.getDimension(R.dimen.borderWidth);
			}
		}
	}
	
	public void setGradient(int angle) {
		if (mActivity != null) {
			
			// Any angle other than 0, 90, 180 or 270 paints nothing. Example: 180 with BT_3SIDE
			// paints border_bottom, corners lb and rb, then border_left and border_right.
			switch (angle) {
			case 90: // right border is existing
				setBackground(mActivity.findViewById(R.id.border_right),
						createGradient(Orientation.LEFT_RIGHT));
				
				if (mBorderType == BORDER_TYPE.BT_3SIDE) {
					setBackground(mActivity.findViewById(R.id.corner_rt),
							createGradient(Orientation.BL_TR));
					setBackground(mActivity.findViewById(R.id.corner_rb),
							createGradient(Orientation.TL_BR));
					
					setBackground(mActivity.findViewById(R.id.border_bottom),
							createGradient(Orientation.TOP_BOTTOM));
					setBackground(mActivity.findViewById(R.id.border_top),
							createGradient(Orientation.BOTTOM_TOP));
				}
				break;
				
			case 180: // bottom border is existing
				setBackground(mActivity.findViewById(R.id.border_bottom),
						createGradient(Orientation.TOP_BOTTOM));
				
				if (mBorderType == BORDER_TYPE.BT_3SIDE) {
					setBackground(mActivity.findViewById(R.id.corner_lb),
							createGradient(Orientation.TR_BL));
					setBackground(mActivity.findViewById(R.id.corner_rb),
							createGradient(Orientation.TL_BR));
					
					setBackground(mActivity.findViewById(R.id.border_left),
							createGradient(Orientation.RIGHT_LEFT));
					setBackground(mActivity.findViewById(R.id.border_right),
							createGradient(Orientation.LEFT_RIGHT));
				}
				break;
				
			case 270: // left border is existing
				setBackground(mActivity.findViewById(R.id.border_left),
						createGradient(Orientation.RIGHT_LEFT));
				
				if (mBorderType == BORDER_TYPE.BT_3SIDE) {
					setBackground(mActivity.findViewById(R.id.corner_lt),
							createGradient(Orientation.BR_TL));
					setBackground(mActivity.findViewById(R.id.corner_lb),
							createGradient(Orientation.TR_BL));
					
					setBackground(mActivity.findViewById(R.id.border_top),
							createGradient(Orientation.BOTTOM_TOP));
					setBackground(mActivity.findViewById(R.id.border_bottom),
							createGradient(Orientation.TOP_BOTTOM));
				}
				break;
				
			case 0: // top border is existing
				setBackground(mActivity.findViewById(R.id.border_top),
						createGradient(Orientation.BOTTOM_TOP));
				
				if (mBorderType == BORDER_TYPE.BT_3SIDE) {
					setBackground(mActivity.findViewById(R.id.corner_lt),
							createGradient(Orientation.BR_TL));
					setBackground(mActivity.findViewById(R.id.corner_rt),
							createGradient(Orientation.BL_TR));
					
					setBackground(mActivity.findViewById(R.id.border_left),
							createGradient(Orientation.RIGHT_LEFT));
					setBackground(mActivity.findViewById(R.id.border_right),
							createGradient(Orientation.LEFT_RIGHT));
				}
				break;
			}
		}
	}
	
	private GradientDrawable createGradient(Orientation orientation) {
		
		// The values 0 and 1 are GradientDrawable.LINEAR_GRADIENT and RADIAL_GRADIENT: the four
		// side orientations get linear fills, and the four diagonals get radial ones.
		int gradientType = 0;
		float centerX = 0;
		float centerY = 0;
		switch (orientation) {
		// Diagonal cases put the radial centre at the corner the orientation starts from, in 0 to
		// 1 fractions of the view; TL_BR puts it at (0, 0), the top left.
		case TL_BR:
			centerX = 0;
			centerY = 0;
			gradientType = 1;
			break;
		case BL_TR:
			centerX = 0;
			centerY = 1;
			gradientType = 1;
			break;
		case TR_BL:
			centerX = 1;
			centerY = 0;
			gradientType = 1;
			break;
		case BR_TL:
			centerX = 1;
			centerY = 1;
			gradientType = 1;
			break;
			
		case TOP_BOTTOM:
			centerX = 0;
			centerY = 0;
			break;
		case BOTTOM_TOP:
			centerX = 0;
			centerY = 1;
			break;
		case LEFT_RIGHT:
			centerX = 0;
			centerY = 0;
			break;
		case RIGHT_LEFT:
			centerX = 1;
			centerY = 0;
			break;
		default:
			centerX = 0;
			centerY = 0;
			gradientType = 1;
			break;
		}
		
		GradientDrawable grad = new GradientDrawable(orientation, mColors);
		grad.setGradientType(gradientType);
		// Centre and radius are applied only for radial gradients; the centre values chosen in the
		// linear cases are not passed on.
		if (gradientType == 1) {
			grad.setGradientRadius(mRadius);
			grad.setGradientCenter(centerX, centerY);
		}
		return grad;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void setBackground(View v, GradientDrawable background) {
		if (v != null) {
			// View.setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable; an id absent from the layout gives a null view,
			// which is skipped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				v.setBackgroundDrawable(background);
			} else {
				v.setBackground(background);
			}
		}
	}	
}
