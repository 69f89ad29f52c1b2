/*
 * Shows a splash screen for three seconds, records in shared preferences whether later screens
 * should use their large layouts, then opens the Family screen and finishes itself. The size
 * choice is written with commit, so "ScreenSize" is stored before the delayed task starts the next
 * screen. The delayed launch runs on a static Handler shared by every instance, and onDestroy
 * removes this instance's task so a departed splash launches nothing.
 */
package com.soldanex.femi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.widget.TextView;

public class SplashActivity extends Activity {
	
    private static final String APP_NAME = "FEMI";
    SharedPreferences mSettings;

    /**
     * Delay in milliseconds before the Family screen opens.
     */
    private static final int SPLASH_DELAY = 3000;
    private static Handler mHandler = new Handler();
    
    private Context mCtx;
	private static Typeface myTypeface;
	private static Typeface myTypeface2;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        mCtx = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mSettings = getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        
    	Display display = getWindowManager().getDefaultDisplay(); 
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int width = display.getWidth();
    	int orien = display.getOrientation();

    	// Record whether the large layouts should be used
    	if (metrics.densityDpi >= 230 ){
    		SharedPreferences.Editor editor = mSettings.edit();
    		editor.putString("ScreenSize", "0");
    		editor.commit();
    	} else if (width > 500 && orien == Surface.ROTATION_0){
    		SharedPreferences.Editor editor = mSettings.edit();
    		editor.putString("ScreenSize", "1");
    		editor.commit();
    	} else if (width > 800 && orien == Surface.ROTATION_90){
    		SharedPreferences.Editor editor = mSettings.edit();
    		editor.putString("ScreenSize", "1");
    		editor.commit();
    	} else {
    		SharedPreferences.Editor editor = mSettings.edit();
    		editor.putString("ScreenSize", "0");
    		editor.commit();
    	}

	    // Both fonts come from the app's assets. The first styles the three title views and the
	    // second styles the four others.
	    myTypeface = Typeface.createFromAsset(getAssets(), "fonts/titles.ttf");
	    myTypeface2 = Typeface.createFromAsset(getAssets(), "fonts/tnr.ttf");
	    
	    TextView tv1 = (TextView) findViewById(R.id.tvsplash1);
	    TextView tv2 = (TextView) findViewById(R.id.tvsplash2);
	    TextView tv3 = (TextView) findViewById(R.id.tvsplash8);
	    tv1.setTypeface(myTypeface);
	    tv2.setTypeface(myTypeface);
	    tv3.setTypeface(myTypeface);
	    
	    TextView tv4 = (TextView) findViewById(R.id.tvsplash3);
	    TextView tv5 = (TextView) findViewById(R.id.tvsplash4);
	    TextView tv6 = (TextView) findViewById(R.id.tvsplash5);
	    TextView tv7 = (TextView) findViewById(R.id.tvsplash6);
	    tv4.setTypeface(myTypeface2);
	    tv5.setTypeface(myTypeface2);
	    tv6.setTypeface(myTypeface2);
	    tv7.setTypeface(myTypeface2);

        // Clearing before posting keeps at most one copy of this instance's task queued.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, SPLASH_DELAY);
	    
	}

	/**
	 * A splash left by Back, or destroyed to be recreated, drops its pending task, so Family opens
	 * only from the splash still showing.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDestroy();
	}
	
	/**
	 * Uses mCtx, set in onCreate, to start Family and then finish this splash so that Back does
	 * not return to it.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            Intent i = new Intent();
            i.setClass(mCtx, Family.class);
            startActivity(i);
    		((Activity)mCtx).finish();
        }
    };
	
}
