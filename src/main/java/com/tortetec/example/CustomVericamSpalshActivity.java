/*
 * Shows a fixed splash image for three seconds and then hands over to SplashActivity.
 */
package com.tortetec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.vericam.sz.R;

public class CustomVericamSpalshActivity extends Activity {
  private ImageView customImage;
  private AnimationSet mAnimationSet;
  private AlphaAnimation mAlpha;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vericam_splash);
    customImage = (ImageView)findViewById(R.id.custom_Image);
    
    // Passing true makes the animations in the set share the set's interpolator.
    mAnimationSet = new AnimationSet(true);
    // Alpha runs from 1.0 to 1.0, so the image stays fully opaque; the animation only times the
    // 3000 ms delay before onAnimationEnd fires.
    mAlpha = new AlphaAnimation(1.0f, 1.0f);
    mAlpha.setDuration(3000);// 设定透明度变化的执行时长
    mAnimationSet.addAnimation(mAlpha);// 往动画集里面添加透明度渐变动画;

    customImage.setImageResource(R.drawable.vericam_image);
    
    mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

        // 启动动画开始
        public void onAnimationStart(Animation animation) {
          System.out.println("启动动画开始");
        }

        // 启动动画重复
        public void onAnimationRepeat(Animation animation) {
          System.out.println("启动动画不执行重复");
        }

        // 启动动画结束
        public void onAnimationEnd(Animation animation) {
          // Finishing after starting SplashActivity removes this screen from the back stack, so
          // Back does not return to it.
          Intent intent = new Intent(CustomVericamSpalshActivity.this, SplashActivity.class);
          CustomVericamSpalshActivity.this.startActivity(intent);
          CustomVericamSpalshActivity.this.finish();
        }
  });
  customImage.startAnimation(mAnimationSet);
  }	
}
