package com.minemex.merrychristmasphotoframes;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

public class ExitAd extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_exitad);

		final ImageView bg = findViewById(R.id.imageView1);
		final ImageView icon = findViewById(R.id.imageView2);
		final TextView desc = findViewById(R.id.textView1);
		final TextView name = findViewById(R.id.textView2);
		final TextView size = findViewById(R.id.textView3);
		final DBhelper DbHelper = new DBhelper(this);
		DbHelper.open();
		final Vector<Employee> employees = DbHelper.retriveEmpDetails();
		// nothing stored yet: no ad to show
		if (employees.isEmpty()) {
			finish();
			return;
		}
		Random random = new Random();
		// The index is picked once and reused later by the install click handler, so the button
		// opens the entry that is shown.
		final int index = random.nextInt(employees.size());
		bg.setImageBitmap(employees.elementAt(index).getBg1());
		icon.setImageBitmap(employees.elementAt(index).getBitmap());
		desc.setText(employees.elementAt(index).getDesc());
		name.setText(employees.elementAt(index).getName());
		size.setText(employees.elementAt(index).getSize());

		// Draws the bitmap a second time one width to the right, so shifting left by a full width
		// over one cycle wraps with no visible gap.
		BitmapDrawable bgDrawable = new BitmapDrawable(getResources(),
				employees.elementAt(index).getBg1()) {
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				// draw a second copy
				canvas.drawBitmap(getBitmap(), getIntrinsicWidth(), 0, null);
			}
		};

		// set the bgDrawable to be the image displayed by imageView
		bg.setImageDrawable(bgDrawable);
		// put the image matrix in MATRIX mode
		bg.setScaleType(ImageView.ScaleType.MATRIX);

		// The animated value itself is never read; only the fraction from 0 to 1 drives the
		// offset. With width 800 and fraction 0.5 the shift is -400.
		ValueAnimator translation = ValueAnimator
				.ofFloat(0);
		translation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					// allocate a new matrix to do our transforms
					private Matrix matrix = new Matrix();

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {

						// reset the matrix
						matrix.reset();

						// get the bitmap's width
						int bitmapWidth = bg.getDrawable()
								.getIntrinsicWidth();

						// multiply by the current value (percent done)
						float translationX = -bitmapWidth
								* animator.getAnimatedFraction();

						// translate the image
						matrix.postTranslate(translationX, 0);

						// scale the image so that its height fills the view's height

						// get drawable's bitmap height
						float bitmapHeight = bg.getDrawable()
								.getIntrinsicHeight();

						// compute the scaling needed - view height divided by bitmap height
						
						float scale = bg.getHeight()
								/ bitmapHeight;
						// postScale runs after the translation, so the offset is scaled too.
						// Offset -400 at scale 2 moves 800 view pixels, still one scaled width per
						// cycle. If the view height is still 0, the scale is 0.
						matrix.postScale(scale, scale);

						// finally set the matrix on the image - this should render
						// the image right away
						bg.setImageMatrix(matrix);
					}
				});

		// use linear interpolation and repeat infinitely
		translation.setInterpolator(new LinearInterpolator());
		translation.setRepeatCount(ValueAnimator.INFINITE);
		translation.setRepeatMode(ValueAnimator.RESTART);
		translation.setDuration(10000);

		translation.start();
		
		final ImageButton install = findViewById(R.id.button1);
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs on its own thread because Android refuses network calls on the
				// main thread.
				new Thread(new Runnable() {
			  public void run() {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			  String deviceId = tm.getDeviceId();
			  
			 try {
			    ConnectionUtil.getData("https://frames-stats.example/saveappcount.php?name=funnyfacesupdatedadclicked&imei="+deviceId);
			  } catch (CustomException e) {
			    e.printStackTrace();
			  }
			  }
			}).start();
				
				// The stored "package" value is parsed as a full URI. startActivity throws if no
				// installed app can view it.
				String appPackageName = employees.elementAt(index).getLINK(); 
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
		    startActivity(intent);
			}
		});
		ImageView clossbtn = findViewById(R.id.imageView3);
		clossbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close finishes this screen and sends the user to the home screen instead of the
				// previous activity.
				finish();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				
				}
		});
	}	
}
