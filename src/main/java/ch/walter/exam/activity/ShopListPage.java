/*
 * Shows a shop list text with an image, both taken from static fields that callers fill through
 * the static setters before the page starts. onCreate runs the initModelData hook first and then
 * initViews, which builds the layout, applies the configured text size when it is above 12, and
 * decodes the image file through DataStorage. The options menu opens TextSizePage for a result.
 * onActivityResult then compares the static size with Config and resizes both text views if the
 * size changed.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Page showing the shop list text together with an image.
 * 
 */
public class ShopListPage extends Activity {

	/**
	 * Shared by all instances. initViews reads it again from Config, and onActivityResult updates
	 * it after the size page returns.
	 */
	protected static int textSize = Config.getConfig().getTextSize();

	/**
	 * Name of the file that initViews opens through DataStorage; set it with setImageFileName
	 * before the page starts.
	 */
	protected static String imageFileName = "";

	/**
	 * Text for the shop list view; it stays null until setShopListText is called.
	 */
	protected static String shopListText = null;
	
	protected void changeTextSize() {
		Intent i = new Intent(this, TextSizePage.class);
		// onActivityResult ignores the request code and checks only the result code, so 0 has no
		// meaning there.
		this.startActivityForResult(i, 0);
	}
	
	protected void initViews() {
		// Disable title
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Display shop list
		this.setContentView(R.layout.shop_list_page);		
		TextView title = (TextView) this.findViewById(R.id.title);
		TextView listText = (TextView) this.findViewById(R.id.shop_list_text);
		listText.setText(shopListText);		
		textSize = Config.getConfig().getTextSize();
		// A size of 12 or less keeps the layout's own size, while 14 from TextSizePage is applied.
		if (textSize > 12) {
			title.setTextSize(textSize);
			listText.setTextSize(textSize);
		}
		
		ImageView iv = (ImageView) this.findViewById(R.id.packshot);

		InputStream is;
		try {
			is = DataStorage.getExamDataStorage().openFileInput(this, imageFileName);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			iv.setImageBitmap(bm);
		} catch (IOException e) {
			// No image found, ignore
		}
	
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only a size that differs from the one last applied causes a resize, so choosing the
			// same size again changes nothing.
			if (textSize != Config.getConfig().getTextSize()) {
				// Text size changed, refresh screen
				textSize = Config.getConfig().getTextSize();
				((TextView) this.findViewById(R.id.title)).setTextSize(textSize);
				((TextView) this.findViewById(R.id.shop_list_text)).setTextSize(textSize);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initModelData runs first so that a subclass can set the static text and file name before
		// initViews reads them.
		this.initModelData();
		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.topics_config_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only this item is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.change_text_size6) {
			this.changeTextSize();
			return true;
		}
		// Handle other options here
		return super.onOptionsItemSelected(item);
	}

	public static String getShopListText() {
		return shopListText;
	}

	public static void setShopListText(String shopListText) {
		ShopListPage.shopListText = shopListText;
	}

	public static String getImageFileName() {
		return imageFileName;
	}

	public static void setImageFileName(String imageFileName) {
		ShopListPage.imageFileName = imageFileName;
	}
	/**
	 * Initialize model data.
	 * 
	 * Override this method if necessary
	 */
	protected void initModelData() {
	}
}
