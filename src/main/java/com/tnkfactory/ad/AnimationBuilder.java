/*
 * Maps an integer animation type to an Animation for showing or closing a view. Types 2 to 8
 * select fade, slides at the bottom, top, left and right, spin and flip, and any other value falls
 * back to fade. Slide offsets are fractions of the parent's size, so 1.0 moves a full parent width
 * or height. Spin and flip are AnimationSets built by private helpers, and the duration set by the
 * caller is pushed down to every child animation.
 */
package com.tnkfactory.ad;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

class AnimationBuilder
{
	public static Animation animationForShowing(int animType)
	{
		Animation anim;
		
		switch(animType)
		{
		// Show durations are 300 ms for fade, 200 ms for slides, 500 ms for spin and 550 ms for
		// flip.
		case 2 : // fade
			anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(300);
			break;
		case 3 : // slide from bottom
			// Arguments run fromX, toX, fromY, toY: here the view starts one parent height below
			// and rises to its place.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(200);
			break;
		case 4 : // slide from top
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(200);
			break;
		case 5 : // slide from left
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(200);
			break;
		case 6 : // slide from right
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(200);
			break;
		case 7 : // spin
			anim = getSpinGrowAnimation();
			anim.setDuration(500);
			break;
		case 8 : // flip
			anim = getFlipOnAnimation();
			anim.setDuration(550);
			break;
		default :
			anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(300);
		}
		
		return anim;
	}
	
	public static Animation animationForClosing(int animType)
	{
		Animation anim;
		
		switch(animType)
		{
		// Close durations are 300 ms for fade and slides and 600 ms for spin and flip.
		case 2 : // fade
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(300);
			break;
		case 3 : // slide to bottom
			// Moves from rest to one parent height below, the reverse of the matching show case.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			anim.setDuration(300);
			break;
		case 4 : // slide to top
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
			anim.setDuration(300);
			break;
		case 5 : // slide to left
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(300);
			break;
		case 6 : // slide to right
			anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, 
									    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			anim.setDuration(300);
			break;
		case 7 : // spin
			anim = getSpinShrinkAnimation();
			anim.setDuration(600);
			break;
		case 8 : // flip
			anim = getFlipOffAnimation();
			anim.setDuration(600);
			break;
		default :
			anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(300);
		}
		
		return anim;
	}
	
	private static Animation getSpinGrowAnimation()
	{
        // Two full turns (720 degrees) about the view's center while scaling from 0 to full size.
        // With false, each child keeps its own interpolator.
        RotateAnimation ra = new RotateAnimation(0f, 360f*2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        Animation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(ra);
        animationSet.addAnimation(scale);
        
		return animationSet;
	}
	
	private static Animation getSpinShrinkAnimation()
	{
        // The reverse of the grow spin: -720 degrees while shrinking from full size to 0 about the
        // center.
        RotateAnimation ra = new RotateAnimation(0f, -360f*2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(ra);
        animationSet.addAnimation(scale);
        
		return animationSet;
	}
	
	private static Animation getFlipOnAnimation()
	{
 		// FlipAnimation is given -86 and 0 as its start and end values. Together with it, the view
 		// slides in from 0.6 parent widths to the left and grows from 40% size, pivoting on the
 		// middle of its left edge.
 		FlipAnimation fa = new FlipAnimation(-86.0f, 0.0f, 0.5f, 0.5f, 0.75f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
    	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.6f, Animation.RELATIVE_TO_PARENT, 0.0f, 
    											 Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    	ScaleAnimation sa1 = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
    	AnimationSet as = new AnimationSet(false);

    	as.addAnimation(fa);
    	as.addAnimation(ta);
    	as.addAnimation(sa1);
    	as.setInterpolator(new AccelerateInterpolator());
    	
    	return as;
	}

	private static Animation getFlipOffAnimation()
	{
    	// FlipAnimation runs from 0 to 90 while the view slides 1.2 parent widths to the right;
    	// only the slide gets the decelerate interpolator.
    	FlipAnimation fa2 = new FlipAnimation(0.0f, 90.0f, 0.0f, 0.5f, 0.75f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
    	Animation ta2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    	
    	ta2.setInterpolator(new DecelerateInterpolator());
    	
    	AnimationSet as2 = new AnimationSet(false);
    	as2.addAnimation(fa2);
    	as2.addAnimation(ta2);

    	return as2;
	}
}
