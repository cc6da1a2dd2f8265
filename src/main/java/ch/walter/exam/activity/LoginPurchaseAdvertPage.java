/*
 * Shows an advert page for buying access to an exam. Its club text and image are static values set
 * before the page opens, and a button leads to LoginPurchasePage. The exam comes from the
 * launching intent and is passed on to the purchase page. When that page returns OK, its payment
 * details are copied into this page's own intent, which is returned as the result before the page
 * closes. A second button opens the shop list, except in the MARKOM and TK app versions, where it
 * is hidden. Text size is kept in a static field and compared with the configured size on resume
 * and after the text-size page returns.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

public class LoginPurchaseAdvertPage extends Activity
{

	/**
	 * Request codes that let onActivityResult tell the purchase result from the text-size result.
	 */
	protected final static int	RC_BUY_ONLINE	= 0;
	protected final static int	RC_CHANGE_TEXT_SIZE	= 1;

	/**
	 * Static and read from the configuration once when the class loads. After that only
	 * resizeTextViews updates it, so all instances share the last applied value.
	 */
	protected static int	textSize	= Config.getConfig().getTextSize();
	/**
	 * Set through the static setters before the page is shown. The texts are read as HTML.
	 */
	protected static String	clubImage	= "";
	protected static String	clubText	= "";
	protected static String	clubText2	= "";
	
	//------------------------------------------------------------------------------------------
	//----------------------------------------- vars -------------------------------------------
	//------------------------------------------------------------------------------------------
	protected EDExam			exam;
	
	//------------------------------------------------------------------------------------------
	//------------------------------------ protected methods -------------------------------------
	//------------------------------------------------------------------------------------------
	protected void changeTextSize()
	{
		Intent i = new Intent(this, TextSizePage.class);
		startActivityForResult(i, RC_CHANGE_TEXT_SIZE);
	}

	protected void initModelData()
	{
		exam = (EDExam) getIntent().getSerializableExtra("EXAM");
	}

	protected void initViews()
	{
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_purchase_advert_page);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(AppVersionDependentRes.getLoginPurchaseAdvertPageTitleId()));
		
		TextView clubTV = (TextView) findViewById(R.id.club_text);
		// Html.fromHtml makes markup in the club text render as styled text.
		clubTV.setText(Html.fromHtml(clubText));
		
		TextView clubTV2 = (TextView) findViewById(R.id.club_text2);
		clubTV2.setText(Html.fromHtml(clubText2));
		
		ImageView advertImgView = (ImageView) findViewById(R.id.club_image);
		try
		{
			// The image is looked up by file name in the exam data storage. If it cannot be
			// opened, the image view stays empty.
			InputStream is = DataStorage.getExamDataStorage().openFileInput(this, clubImage);
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			advertImgView.setImageBitmap(image);
		}
		catch(IOException ex)
		{
			//do nothing
		}
		
		Button shopListButton = (Button) findViewById(R.id.shop_list_button);
		// Both the MARKOM and TK versions hide the shop button, and the other versions wire it to
		// the shop list.
		if (AppVersionDependentRes.getAppVersion() == AppVersionDependentRes.AppVersion.MARKOM || AppVersionDependentRes.getAppVersion() == AppVersionDependentRes.AppVersion.TK)
		{
			shopListButton.setVisibility(View.GONE);
		}
		else
		{
			shopListButton.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showShopList();
				}
			});
		}
		
		Button buyOnlineButton = (Button) findViewById(R.id.buy_online_button);
		buyOnlineButton.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				showLoginPurchasePage();
			}
		});
		
		//--- set text size ---
		if (textSize > 12)
		{
			// The static size is applied at creation only when it is above 12; otherwise the
			// layout sizes stay.
			title.setTextSize(textSize);
			clubTV.setTextSize(textSize);
			clubTV2.setTextSize(textSize);
			shopListButton.setTextSize(textSize);
			buyOnlineButton.setTextSize(textSize);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than OK leaves the page open and unchanged.
		if (resultCode == Activity.RESULT_OK)
	    {
			switch (requestCode)
			{
				case RC_BUY_ONLINE:
		            //--- enroll topics ---
		            String pt = data.getStringExtra("PAYMENT_TYPE");
		            getIntent().putExtra("PAYMENT_TYPE", pt);
		            // PayPal results forward the e-mail, pay key, topic index list and create-user
		            // flag, which defaults to true. Other payment types forward the request id and
		            // whether close was pressed, which defaults to false.
		            if (pt.equals("PayPal"))
		            {
		            	getIntent().putExtra("EMAIL_ADDRESS", data.getStringExtra("EMAIL_ADDRESS"));
		            	getIntent().putExtra("EXTRA_PAY_KEY", data.getStringExtra("EXTRA_PAY_KEY"));
		            	getIntent().putExtra("CREATE_USER", data.getBooleanExtra("CREATE_USER", true));
		            	getIntent().putExtra("TOPIC_INDEX_LIST", data.getSerializableExtra("TOPIC_INDEX_LIST"));
		            	// The result is this page's own launching intent with the payment extras
		            	// added, so the caller gets its original extras back too.
		            	setResult(RESULT_OK, getIntent());
			            finish();
		            }
		            else
		            {
			            String reqId = data.getStringExtra("REQUEST_ID");
			            getIntent().putExtra("REQUEST_ID", reqId);
			            getIntent().putExtra("PRESSED_CLOSE", data.getBooleanExtra("PRESSED_CLOSE", false));
			            setResult(RESULT_OK, getIntent());
			            finish();
		            }
					break;
				// After the text-size page returns OK, the views are compared with the configured
				// size again.
				case RC_CHANGE_TEXT_SIZE:
					//--- update text size ---
					resizeTextViews();
			}
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initModelData();
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Shares the topics configuration menu resource, of which only change_text_size6 is
		// handled here.
		inflater.inflate(R.menu.topics_config_options, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.change_text_size6:
	            changeTextSize();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Checking on resume also catches a size changed elsewhere while this page was in the
		// background.
		resizeTextViews();
	}
	
	protected void resizeTextViews()
	{
		// A changed size is stored, and applied only above 12. Otherwise the views keep their
		// layout size.
		if (textSize != Config.getConfig().getTextSize())
		{
			// For example, with the static size at 14 and the configuration at 18, the size
			// becomes 18 and all five views are set to it. If the configuration is later 10, the
			// size becomes 10 but the views keep 18.
			textSize = Config.getConfig().getTextSize();
			if (textSize > 12)
			{
				((TextView) findViewById(R.id.title)).setTextSize(textSize);
				((TextView) findViewById(R.id.club_text)).setTextSize(textSize);
				((TextView) findViewById(R.id.club_text2)).setTextSize(textSize);
				((Button) findViewById(R.id.shop_list_button)).setTextSize(textSize);
				((Button) findViewById(R.id.buy_online_button)).setTextSize(textSize);
			}
		}
	}
	
	protected void showLoginPurchasePage()
	{
		Intent i = new Intent(this, LoginPurchasePage.class);
		i.putExtra("EXAM", exam);
		// Started for a result so that the payment outcome comes back to onActivityResult under
		// RC_BUY_ONLINE.
		startActivityForResult(i, RC_BUY_ONLINE);
	}

	protected void showShopList()
	{
		Intent i = new Intent(this, ShopListPage.class);
		startActivity(i);
	}
	
	public static String getClubText()
	{
		return clubText;
	}

	public static void setClubText(String clubText)
	{
		LoginPurchaseAdvertPage.clubText = clubText;
	}

	public static String getClubImage()
	{
		return clubImage;
	}

	public static void setClubImage(String clubImage)
	{
		LoginPurchaseAdvertPage.clubImage = clubImage;
	}

	public static String getClubText2()
	{
		return clubText2;
	}

	public static void setClubText2(String clubText2)
	{
		LoginPurchaseAdvertPage.clubText2 = clubText2;
	}

}
