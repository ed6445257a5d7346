/*
 * Loads an animation resource and attaches the given listener before returning it, through a
 * single enum instance.
 */
package com.galravio.main.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 载入动画
 */
public enum MyAnimationUnit {
	instance;

	public Animation getAnimation(Context context, int animRes, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(context, animRes);
		animation.setAnimationListener(listener);
		return animation;
	}
}
