/*
 * Shows a splash image above a text, both set through static setters, and closes when the image is
 * tapped. The image is read by name through DataStorage, and a missing file leaves the screen
 * without an image. The configured text size is applied when it is above 12, both in onCreate and
 * again on each resume. onActivityResult also applies it when a RESULT_OK comes back for
 * RC_CHANGE_TEXT_SIZE. showMessage shows a cancelable dialog that has a single OK button.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Page showing a splash image.
 * 
 *
 */
public class SplashPage extends Activity {

	/**
	 * onActivityResult matches this code, so a size page started with any other code does not
	 * resize the text here.
	 */
	public static final int RC_CHANGE_TEXT_SIZE = 1;

	protected static String imageFileName = "";

	protected static String splashText = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case RC_CHANGE_TEXT_SIZE:
					TextView tv = (TextView) findViewById(R.id.splash_text);
					// Unlike onCreate and onResume, this applies the size without the above-12
					// check.
					tv.setTextSize(Config.getConfig().getTextSize());
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable title
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Display splash page
		this.setContentView(R.layout.splash_page);
		// Get the image view
		ImageView imgView = (ImageView) this.findViewById(R.id.splash_image);

		InputStream is;
		try {
			is = DataStorage.getExamDataStorage().openFileInput(this, SplashPage.imageFileName);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			imgView.setImageBitmap(bm);
		} catch (IOException e) {
			// No image found, display empty screen
		}
		imgView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// finish closes the splash page and returns to the activity below it in the stack.
				SplashPage.this.finish();
			}
		});

		TextView tv = (TextView) this.findViewById(R.id.splash_text);
		tv.setText(splashText);
		
		if (Config.getConfig().getTextSize() > 12) {
			tv.setTextSize(Config.getConfig().getTextSize());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView tv = (TextView) this.findViewById(R.id.splash_text);
		// Repeats the check from onCreate, so a size saved while the page was paused is shown when
		// it comes back.
		if (Config.getConfig().getTextSize() > 12) {
			tv.setTextSize(Config.getConfig().getTextSize());
		}
	}

	/**
	 * Show a message
	 */
	protected void showMessage(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(true);
		// A null listener means the OK button only dismisses the dialog.
		builder.setPositiveButton(this.getResources().getString(R.string.ok), null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static String getImageFileName() {
		return imageFileName;
	}

	public static void setImageFileName(String imageFileName) {
		SplashPage.imageFileName = imageFileName;
	}

	public static String getSplashText() {
		return splashText;
	}

	public static void setSplashText(String splashText) {
		SplashPage.splashText = splashText;
	}
}
