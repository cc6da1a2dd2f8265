/*
 * Shows the expert commentary for one exam question as a list with one row per answer. onCreate
 * reads the question and the user's per-answer selections from the launching intent. initViews
 * then sets the title and attaches the inner adapter, whose getView reads both back through
 * getQuestion and the selections field. Each row is marked green or red by whether the question
 * accepts that answer, and its background is tinted only if the user had selected it. The options
 * menu opens a text-size page, whose result updates the static text size and makes every row
 * rebind, or opens a zoomed view of the question's picture.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.data.EDAnswer;
import ch.walter.exam.data.EDQuestion;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ExpertCommentsPage extends Activity 
{
	
	//------------------------------------------------------------------------------------------
	//--------------------------------------- sub classes --------------------------------------
	//------------------------------------------------------------------------------------------
	protected class ExpertCommentsListAdapter extends BaseAdapter
	{

		/**
		 * Letters are picked by row position, so position 0 shows A and position 3 shows D; only
		 * the first nine positions have a letter.
		 */
		protected String[]		markLetterList				=
		{
				"A",
				"B",
				"C",
				"D",
				"E",
				"F",
				"G",
				"H",
				"I",
		};
		
		@Override
		public int getCount()
		{
			// The row count follows the question's answer list, so the adapter needs the question
			// to be set before the list view asks for rows.
			return getQuestion().getAnswersList().getCount();
		}
		
		@Override
		public String getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			// The row position serves as the item id.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			EDAnswer answer = getQuestion().getAnswersList().getAnswer(position);
			
			// A new row is inflated on every call instead of reusing convertView, so each bind
			// reads the answer's picture from storage again.
			View rowView = getLayoutInflater().inflate(R.layout.expert_comments_list_item, parent, false);
			
			//--- set picture ---
			ImageView pict = (ImageView) rowView.findViewById(R.id.answers_list_item_picture);
			if (answer.hasPicture())
			{
				try
				{
					// The picture is read by file name from the exam data storage. If opening
					// fails, the ImageView stays visible but empty.
					InputStream is = DataStorage.getExamDataStorage().openFileInput(ExpertCommentsPage.this, answer.getPictureFileName());
					Bitmap image = BitmapFactory.decodeStream(is);
					is.close();
					pict.setImageBitmap(image);
				}
				catch (IOException e)
				{
					//-- image does not exist --
				}
			}
			else
			{
				// Answers without a picture hide the ImageView with GONE, so it takes no space in
				// the row.
				pict.setVisibility(View.GONE);
			}
			
			//--- set mark letter ---
			TextView markLetter = (TextView) rowView.findViewById(R.id.answers_list_item_mark);
			markLetter.setText(markLetterList[position]);
			
			//--- set explanation ---
			TextView explanation = (TextView) rowView.findViewById(R.id.expert_comments_list_row_explanation);
			explanation.setText(answer.getExplanation());
			// The guard reads the configured size, while the applied size is this page's static
			// one, which onActivityResult may have changed.
			if (Config.getConfig().getTextSize() > 12)
			{
				explanation.setTextSize(ExpertCommentsPage.getTextSize());
			}
			
			//--- set colors ---
			if (getQuestion().checkAnswer(position))
			{
				// checkAnswer(position) decides the colour. An accepted answer gets the green
				// mark, and its explanation gets the text colour that goes with it.
				markLetter.setBackgroundResource(R.drawable.answer_list_item_mark_green_bg);
				explanation.setTextColor(0xff16c112);
				// selections is indexed by the same position as the answers, one Boolean per
				// answer. The whole row is tinted only when the user had picked this answer.
				if (selections.get(position).booleanValue())
				{
					LinearLayout aLayout = (LinearLayout) rowView.findViewById(R.id.answer_layout);
					aLayout.setBackgroundResource(R.drawable.a_answer_list_item_green_bg);
				}
			}
			else
			{
				// Answers the question does not accept get the red mark and red explanation text,
				// and a selected one also gets the red row background.
				markLetter.setBackgroundResource(R.drawable.a_answer_list_item_mark_red_bg);
				explanation.setTextColor(0xfffd2020);
				if (selections.get(position).booleanValue())
				{
					LinearLayout aLayout = (LinearLayout) rowView.findViewById(R.id.answer_layout);
					aLayout.setBackgroundResource(R.drawable.a_answer_list_item_red_bg);
				}
			}
			
			//--- set text ---
			TextView label = (TextView) rowView.findViewById(R.id.answers_list_item_label);
			if (Config.getConfig().getTextSize() > 12)
			{
				label.setTextSize(ExpertCommentsPage.getTextSize());
			}
			if (!answer.getText().equalsIgnoreCase(""))
			{
				label.setText(answer.getText());
			}
			else
			{
				// An answer with no text gets a zero-height label, so only the picture, letter and
				// explanation take space.
				label.setHeight(0);
			}
			
			return rowView;
		}

	}

	//------------------------------------------------------------------------------------------
	//----------------------------------------- vars ------------------------------------------
	//------------------------------------------------------------------------------------------
	private static int									textSize					= 14;
	/**
	 * Read from the launching intent's QUESTION extra; the adapter and the menu both rely on it.
	 */
	private EDQuestion									question;
	/**
	 * One flag per answer position, telling whether the user chose that answer; it comes from the
	 * SELECTIONS extra.
	 */
	private ArrayList<Boolean>							selections;
	private ListView									commentsListView			= null;
	
	//------------------------------------------------------------------------------------------
	//------------------------------------- public methods -------------------------------------
	//------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Android requires requestFeature before setContentView, so this order has to stay.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expert_comments_page);
		
		// Model data is loaded first because initViews and the adapter read the question.
		initModelData();
		initViews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.expert_comments_page_options, menu);
		
		// The picture menu item is dropped when the question has no picture, so showPicture is
		// only reachable when there is one.
		if (!question.hasPicture(this))
		{
			menu.removeItem(R.id.picture2);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.change_text_size2:
	            changeTextSize();
	            return true;
	        case R.id.picture2:
	            showPicture();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		// Only an OK result changes anything. The size comes from the TEXT_SIZE extra, and 14 is
		// used if it is absent.
		if (resultCode == RESULT_OK)
		{
			//--- update text size ---
			setTextSize(intent.getIntExtra("TEXT_SIZE", 14));
			
			TextView tv = (TextView) findViewById(R.id.title);
			if (textSize > 12)
				tv.setTextSize(getTextSize());
			
			// invalidateViews makes the list draw its rows again through getView, so labels and
			// explanations pick up the new size.
			getCommentsListView().invalidateViews();
		}
    }
	
	//------------------------------------------------------------------------------------------
	//------------------------------------ protected methods -----------------------------------
	//------------------------------------------------------------------------------------------
	private void changeTextSize()
	{
		Intent i = new Intent(this, TextSizePage.class);
		startActivityForResult(i, 0);
	}

	private void initModelData()
	{
		setQuestion((EDQuestion) getIntent().getSerializableExtra("QUESTION"));
		setSelections((ArrayList<Boolean>) getIntent().getSerializableExtra("SELECTIONS"));
	}
	
	private void initViews()
	{
		TextView tv;
		
		// The static size is reseeded from the configuration each time the page is created. All
		// instances share it.
		setTextSize(Config.getConfig().getTextSize());
		
		//--- set title ---
		tv = (TextView) findViewById(R.id.title);
		
		if (question.isAsa())  // official title only for ASA questions
		{
			tv.setText(Config.getResString(R.string.official_question));
		}
		if (Config.getConfig().getTextSize() > 12)
		{
			tv.setTextSize(getTextSize());
		}
		
		//--- set list view adapter ---
		setCommentsListView((ListView) findViewById(R.id.expert_comments_list));
		getCommentsListView().setAdapter(new ExpertCommentsListAdapter());
		// A transparent cache colour hint lets the list's own background show while scrolling.
		getCommentsListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	private void showPicture()
	{
		//--- start show picture activity ---
		Intent intent = new Intent(this, PicZoomPage.class);
	    // The zoom page receives only the question's picture file name.
	    intent.putExtra("PICTURE_FILE_NAME", question.getPictureFileName());
	    startActivity(intent);
	}
	
	protected EDQuestion getQuestion()
	{
		return question;
	}

	protected void setQuestion(EDQuestion question)
	{
		this.question = question;
	}
	
	protected ArrayList<Boolean> getSelections()
	{
		return selections;
	}
	
	protected void setSelections(ArrayList<Boolean> selections)
	{
		this.selections = selections;
	}

	/**
	 * Static, so the inner adapter reads the same value that onActivityResult and initViews set.
	 */
	public static int getTextSize()
	{
		return textSize;
	}

	public static void setTextSize(int textSize)
	{
		ExpertCommentsPage.textSize = textSize;
	}
	
	protected ListView getCommentsListView()
	{
		return commentsListView;
	}
	
	protected void setCommentsListView(ListView commentsListView)
	{
		this.commentsListView = commentsListView;
	}
	
}
