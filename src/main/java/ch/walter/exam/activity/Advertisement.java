package ch.walter.exam.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Page showing an advertisement image and text during a test. A tap answers RESULT_OK with
 * RESULT "LOAD", which makes the calling pages close and the exam list open the download list.
 * Back answers RESULT_CANCELED, the default result.
 */
public class Advertisement extends Activity {

	/**
	 * Static, so EDExam sets them while parsing an exam, before the page starts.
	 */
	protected static String advertImageFileName = "";

	protected static String advertText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.advertisement);
		ImageView imgView = (ImageView) this.findViewById(R.id.advert_image);

		// The image is read from the exam data storage like the splash image. If it cannot be
		// opened, the image stays empty but the page still opens.
		try {
			InputStream is = DataStorage.getExamDataStorage().openFileInput(this, Advertisement.advertImageFileName);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			imgView.setImageBitmap(bm);
		} catch (IOException e) {
			// No image found, display empty image
		}

		TextView tv = (TextView) this.findViewById(R.id.advert_text);
		tv.setText(advertText);
	}

	/**
	 * Called by the layout (android:onClick) when the advertisement is tapped.
	 */
	public void onAdvertClick(View v) {
		getIntent().putExtra("RESULT", "LOAD");
		setResult(RESULT_OK, getIntent());
		finish();
	}

	public static void setAdvertImageFileName(String advertImageFileName) {
		Advertisement.advertImageFileName = advertImageFileName;
	}

	public static void setAdvertText(String advertText) {
		Advertisement.advertText = advertText;
	}
}
