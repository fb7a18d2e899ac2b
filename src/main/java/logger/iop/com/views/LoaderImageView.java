/*
 * Shows a rotating loading image, a fixed picture named in XML, or neither. The XML constructor
 * reads an unprefixed image attribute and builds both child image views. Callers then switch
 * between states with setSpinnerDrawable, setImageDrawable and hideAllDrawable, starting from the
 * hidden state.
 */
package logger.iop.com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import logger.iop.com.R;

public class LoaderImageView extends LinearLayout{
	private Context mContext;
	private ImageView mImage;
	private ImageView mSpinner;
	Animation mRotateAnimation;

	public LoaderImageView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		// The attribute is read with no namespace, so it is written as a plain image attribute
		// without a prefix; attrSet itself must not be null.
		String str = attrSet.getAttributeValue(null, "image");
		if(str != null){
			instantiate(context, str);
		}else{
			instantiate(context, null);
		}
		
	}
	
	private void instantiate(Context context,String image)
	{	
		mContext = context;
		mImage = new ImageView(mContext);
		mImage.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// A missing attribute, or a name with no matching drawable in the app package, gives 0 and
		// leaves the picture empty.
		int resId = image != null ? getResources().getIdentifier(image, "drawable", context.getPackageName()) : 0;
		if(resId != 0){
			mImage.setImageDrawable(getResources().getDrawable(resId));
		}
		
		mSpinner = new ImageView(mContext);
		mSpinner.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		mSpinner.setImageResource(R.mipmap.loading_gris);
		mSpinner.setScaleType(ImageView.ScaleType.FIT_CENTER); 
		
		// One full turn around the view's centre every 1000 ms at constant speed, repeating until
		// the animation is cleared.
		mRotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setDuration(1000);
		
		// The spinner is INVISIBLE and keeps its space, while the picture is GONE.
		hideAllDrawable();
		addView(mSpinner);
		addView(mImage);
	}
	
	public void setImageDrawable(){
		mSpinner.clearAnimation();
		mSpinner.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
	}
	
	public void setSpinnerDrawable(){
		mSpinner.startAnimation(mRotateAnimation);
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
	}
	
	public void hideAllDrawable()
	{
		mSpinner.clearAnimation();
		mSpinner.setVisibility(View.INVISIBLE);
		mImage.setVisibility(View.GONE);
	}
}
