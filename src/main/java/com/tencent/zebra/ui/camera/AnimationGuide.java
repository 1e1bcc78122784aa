/*
 * Builds looping on-screen hints inside a caller-supplied RelativeLayout: a hand swiping right, a
 * hand swiping left, or a hand tapping a point. The static curGuideTag records which hint is
 * showing. Each add method returns early if its own hint is already current, but it does not
 * remove views left by another hint. stopGuideAnimation is the only method that clears the root
 * and resets the tag to noguideTag. The tags are compared with ==, which works because only these
 * static fields are ever assigned to curGuideTag.
 */
package com.tencent.zebra.ui.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.CameraActivity;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebraqzonesdk.R;

public class AnimationGuide {

	public static String guide1Tag = "guide1Tag";
	public static String guide2Tag = "guide2Tag";
	public static String guide3Tag = "guide3Tag";

	public static String noguideTag = "noguideTag";
	
	public static String curGuideTag = noguideTag; 
	
	public static void addFlip2RightGuide(final RelativeLayout guideRoot,Context context){
		if(curGuideTag == guide1Tag)
			return;
		curGuideTag = guide1Tag;
		guideRoot.setVisibility(View.VISIBLE);
		// 提示
		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.zebra_guide_l2r);
		RelativeLayout.LayoutParams lparrow = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lparrow.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		arrow.setLayoutParams(lparrow);
		// The arrow is centered, and the bottom padding pushes its image up by the bottom bar
		// height plus half its own height.
		arrow.setPadding(0, 0, 0, CameraActivity.bottomBarHeight + arrow.getDrawable().getIntrinsicHeight() / 2);
		guideRoot.addView(arrow);

		// 放一个透明容器，放手在里面以划过实现平移效果
		final RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		guideRoot.addView(container, lp);

		// 手
		final ImageView finger = new ImageView(context);
		
		RelativeLayout.LayoutParams lpfinger = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lpfinger.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		finger.setImageResource(R.drawable.zebra_guide_hand_left2right);
		// Places the hand's left edge at the arrow's left edge. For example, with Screen_w 720 and
		// an arrow 400 wide, the margin is 360-200=160.
		lpfinger.leftMargin = WatermarkShow.getInstance().Screen_w/2 - arrow.getDrawable().getIntrinsicWidth()/2;
		finger.setLayoutParams(lpfinger);

		container.addView(finger);

		// 从左到右动画的具体实：弹出，平移，消失
		final AnimationSet set = new AnimationSet(false);
		AlphaAnimation begin = new AlphaAnimation(0, 1);
		begin.setDuration(1000);
		// The hand slides by the arrow width minus the hand width, ending flush with the arrow's
		// right edge. A 400-wide arrow and a 100-wide hand give a 300 px slide.
		TranslateAnimation ani = new TranslateAnimation(0, arrow.getDrawable().getIntrinsicWidth()- finger.getDrawable().getIntrinsicWidth(), 0, 0);
		// The timeline is fade in over 0–1000 ms, slide over 1000–2500 ms, and fade out over
		// 2500–3500 ms.
		ani.setStartOffset(1000);
		ani.setDuration(1500);

		AlphaAnimation end = new AlphaAnimation(1, 0);
		end.setStartOffset(2500);
		
		end.setDuration(1000);

		set.addAnimation(begin);
		set.addAnimation(ani);
		set.addAnimation(end);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				finger.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finger.setVisibility(View.GONE);
				// 用容器放手的方式，实现循环
				container.startAnimation(set);
			}
		});
		// The set runs on the container rather than the hand. onAnimationEnd restarts it on the
		// same container, which loops the hint until stopGuideAnimation clears it.
		container.startAnimation(set);

	}

	public static void addFlip2LeftGuide(final RelativeLayout guideRoot,Context context){
		if(curGuideTag == guide2Tag)
			return;
		curGuideTag = guide2Tag;
		guideRoot.setVisibility(View.VISIBLE);
		// 提示文案
		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.zebra_guide_r2l);
		RelativeLayout.LayoutParams lparrow = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lparrow.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		arrow.setLayoutParams(lparrow);
		arrow.setPadding(0, 0, 0, CameraActivity.bottomBarHeight + arrow.getDrawable().getIntrinsicHeight() / 2);
		guideRoot.addView(arrow);

		// 放一个透明容器，放手在里面以划过实现平移效果
		final RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		guideRoot.addView(container, lp);

		// 手
		final ImageView finger = new ImageView(context);
		RelativeLayout.LayoutParams lpfinger = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpfinger.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		finger.setImageResource(R.drawable.zebra_guide_hand_right2left);
		finger.setLayoutParams(lpfinger);
		
		// lpfinger is the same object already passed to setLayoutParams, so this margin still
		// applies at layout. It gives the same starting position as the right-swipe guide.
		lpfinger.leftMargin = WatermarkShow.getInstance().Screen_w/2 - arrow.getDrawable().getIntrinsicWidth()/2;
		container.addView(finger);

		// 从右到左动画，具体实现：弹出，平移，消失
		final AnimationSet set = new AnimationSet(false);
		AlphaAnimation begin = new AlphaAnimation(0, 1);
		begin.setDuration(1000);
		// This reverses the right-swipe motion: the hand starts offset by arrow width minus hand
		// width and slides back to the arrow's left edge.
		TranslateAnimation ani = new TranslateAnimation(
				arrow.getDrawable().getIntrinsicWidth() - finger.getDrawable().getIntrinsicWidth(), 0, 0, 0);
		ani.setStartOffset(1000);
		ani.setDuration(1500);

		AlphaAnimation end = new AlphaAnimation(1, 0);
		end.setStartOffset(2500);
		end.setDuration(1000);

		set.addAnimation(begin);
		set.addAnimation(ani);
		set.addAnimation(end);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				finger.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finger.setVisibility(View.GONE);
				// 容器加入动画，重复播放
				container.startAnimation(set);
			}
		});
		container.startAnimation(set);
	}
	
	/**
	 * left and top are the tap point in pixels inside guideRoot. Images are positioned by padding
	 * from the root's top-left corner.
	 */
	public static void addWMTouchGuide(final RelativeLayout guideRoot,Context context,int left,int top){
		if(curGuideTag == guide3Tag)
			return;
		guideRoot.setVisibility(View.VISIBLE);
		curGuideTag = guide3Tag;
		// Offsets are designed for a 320-wide viewport. With Camera_viewport_w 640 the scale is 2,
		// so the arrow sits at (left-120, top-240).
		float scale = WatermarkShow.getInstance().Camera_viewport_w / 320.0f;
		
		ImageView arrow = new ImageView(context);
		arrow.setImageResource(R.drawable.zebra_guide_click);
		RelativeLayout.LayoutParams lparrow = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		arrow.setLayoutParams(lparrow);
		arrow.setPadding(left - (int)(60 * scale), top - (int)(120 * scale), 0, 0);
		guideRoot.addView(arrow);

		final ImageView finger_hover = new ImageView(context);
		RelativeLayout.LayoutParams lpfinger = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		finger_hover.setImageResource(R.drawable.zebra_guide_hand_hover);
		finger_hover.setLayoutParams(lpfinger);
		finger_hover.setPadding(left, top, 0, 0);
		guideRoot.addView(finger_hover);

		final ImageView finger_press = new ImageView(context);
		RelativeLayout.LayoutParams lpfinger1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		finger_press.setImageResource(R.drawable.zebra_guide_hand_press);
		finger_press.setLayoutParams(lpfinger1);
		// The pressed hand is drawn 3 px up and left of the hovering hand.
		finger_press.setPadding(left - 3, top - 3, 0, 0);
		guideRoot.addView(finger_press);
		// A zero-distance translation is used only as a 500 ms timer. Each start toggles between
		// the two hand images.
		final TranslateAnimation ani = new TranslateAnimation(0, 0, 0, 0);

		ani.setDuration(500);
		ani.setAnimationListener(new Animation.AnimationListener() {
			int count = 0;
			@Override
			public void onAnimationStart(Animation animation) {
				// count rises by one each time the animation ends. Even counts show the hover
				// image and odd counts show the press image, so the hand alternates every 500 ms.
				if(count % 2 == 1)
				{
					finger_press.setVisibility(View.VISIBLE);
					finger_hover.setVisibility(View.GONE);
				}
				else
				{
					finger_press.setVisibility(View.GONE);
					finger_hover.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				count++;
				// This animation runs on guideRoot itself, not on a child view.
				guideRoot.startAnimation(ani);
			}
		});
		guideRoot.startAnimation(ani);
	}
	
	public static void stopGuideAnimation(RelativeLayout guideRoot,Context context){
		curGuideTag = noguideTag;
		// Clears the animation on each direct child, which includes the containers holding the
		// looping swipe sets, before all children are removed and the root is hidden.
		for(int i =0 ;i< guideRoot.getChildCount();i++){
			View view = guideRoot.getChildAt(i);
			view.clearAnimation();
		}
		guideRoot.removeAllViews();
		guideRoot.setVisibility(View.GONE);
	}
	
	
}
