/*
 * Shows the questions of one topic from a Statistics object received through the launching intent,
 * one page of up to ten rows at a time, and marks each row by whether it was answered and whether
 * the answer was correct. initModelData sets the topic, its scores and the first page bounds. The
 * adapter turns list positions into question numbers by adding firstRowQuestionNum.
 * getNextQuestionsSet and getPreviousQuestionsSet move those bounds and refresh the list. Tapping
 * a row opens ExpertCommentsPage with the question and its recorded answer selections, and the
 * text size is kept in a static field that is reapplied whenever the configured size differs.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.data.EDQuestion;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.statistics.AnswersSelections;
import ch.walter.exam.statistics.Scores;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScoresQuestionsListPage extends Activity {

	protected QuestionsListAdapter questionsListAdapter = null;
	private ListView questionsListView = null;
	/**
	 * Static, so every instance of this page shares it; onResume compares it with the configured
	 * size to decide whether the views must be redrawn.
	 */
	private static int textSize = 14;

	// Model data
	protected Statistics statistics; 
	protected Scores scores;
	protected EDTopic topic;
	protected int topicNum;
	
	// Paging data
	protected int firstRowQuestionNum;
	/**
	 * Zero-based question numbers of the first and last rows on the current page, both inclusive;
	 * the adapter shows lastRowQuestionNum - firstRowQuestionNum + 1 rows.
	 */
	protected int lastRowQuestionNum;
	protected int maxRowsCount;
		
	/**
	 * Moves forward one page only while questions remain after the last shown row, and caps the
	 * new last row at the topic's final question. With 25 questions and 10 rows, rows 10-19 move
	 * to 20-24 because n = 5.
	 */
	public void getNextQuestionsSet(View v)
	{
		if (getLastRowQuestionNum() < getTopic().getQuestionsCount()-1)
		{
			setFirstRowQuestionNum(getLastRowQuestionNum() + 1);
			int n = getTopic().getQuestionsCount() - getFirstRowQuestionNum();
			if (n > getMaxRowsCount())
				setLastRowQuestionNum(getFirstRowQuestionNum() + getMaxRowsCount() - 1);
			else 
				setLastRowQuestionNum(getFirstRowQuestionNum() + n - 1);
		}
		// This runs even when the bounds did not move, so the list is refreshed on every call.
		getQuestionsListAdapter().notifyDataSetChanged();
	}
	

	/**
	 * Steps back a full page and resets the last row to a full page. Forward moves start each page
	 * at a multiple of maxRowsCount, so rows 20-24 step back to 10-19.
	 */
	public void getPreviousQuestionsSet(View v)
	{
		if (getFirstRowQuestionNum() > 0)
		{
			setFirstRowQuestionNum(getFirstRowQuestionNum() - getMaxRowsCount());
			setLastRowQuestionNum(getFirstRowQuestionNum() + getMaxRowsCount() - 1);
			getQuestionsListAdapter().notifyDataSetChanged();
		}
	}
	
	protected void initModelData()
	{
		// Requires the STATISTICS_DATA extra. TOPIC_NUM defaults to 0 and picks both the scores
		// and the topic out of the statistics.
		setStatistics((Statistics) getIntent().getSerializableExtra("STATISTICS_DATA"));
		setTopicNum(getIntent().getIntExtra("TOPIC_NUM", 0));
		setScores(getStatistics().getScoresList().getScores(getTopicNum()));
		setTopic(getStatistics().getQuestionsList().getTopic(getTopicNum()));
		
		setMaxRowsCount(10);
		setFirstRowQuestionNum(0);
		// The first page holds at most maxRowsCount questions: 25 questions give rows 0-9 and 4
		// questions give rows 0-3. With no questions the last row is -1 and the list is empty.
		if (getTopic().getQuestionsCount() > getMaxRowsCount())
			setLastRowQuestionNum(getMaxRowsCount()-1);
		else
			setLastRowQuestionNum(getTopic().getQuestionsCount()-1);
	}

	private void initViews()
	{
		// Set text size
		setTextSize(Config.getConfig().getTextSize());
		// A size of 12 or less leaves the layout's own title size in place.
		if (getTextSize() > 12)
			((TextView)findViewById(R.id.title)).setTextSize(getTextSize());
		
		// Init list adapter
		setQuestionsListAdapter(new QuestionsListAdapter());
		setQuestionsListView((ListView)findViewById(R.id.scores_questions_list));
		getQuestionsListView().setAdapter(getQuestionsListAdapter());
		// Set other list properties
		getQuestionsListView().setCacheColorHint(Color.TRANSPARENT);
		getQuestionsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showExpertComments(position);
			}
		});		
	}

	protected void showExpertComments(int position)
	{
		// Positions count from the top of the current page, so position 3 on the page that starts
		// at question 10 is question 13.
		int questionNum = getFirstRowQuestionNum() + position;
		
		EDQuestion question = getTopic().getQuestion(this, questionNum);
		Intent intent = new Intent(this, ExpertCommentsPage.class);
		intent.putExtra("QUESTION", question);
		
		// Add selections data
		ArrayList<Boolean> selections;
		AnswersSelections answersSelections;
		answersSelections = getStatistics().getAnswersSelectionsList().getSelections(getTopicNum(), questionNum);
		// If no selections were recorded for this question, a list of false values with one entry
		// per answer is sent in their place.
		if (answersSelections != null)
			selections = answersSelections.getSelections();
		else // Create an empty selections array
		{
			int answersCount;
			answersCount = question.getAnswersList().getCount();
			selections = new ArrayList<Boolean>(answersCount);
			for (int i =  0; i < answersCount; i++)
				selections.add(false);
		}
		intent.putExtra("SELECTIONS", selections);
		
		// Start expert comments page
		startActivity(intent);
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Applies the configured size to the title without the > 12 check used elsewhere, then
		// redraws the rows so the adapter picks up the new size.
		if (resultCode == RESULT_OK)
		{	// Apply  new text size for the page title and the list
			setTextSize(Config.getConfig().getTextSize());
			((TextView)findViewById(R.id.title)).setTextSize(getTextSize());
			questionsListView.invalidateViews();
		}
	}	    

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.statistic_quesion_list_page);
        
        // The model data must be ready before initViews, because the adapter reads the topic and
        // the paging bounds as soon as it is attached.
        initModelData();
        
        initViews();
    }

	
	@Override
    public void onResume() 
	{
		super.onResume(); 
		
		if (getTextSize() != Config.getConfig().getTextSize()) // Check if text size has changed
		{			
			// Apply  new text size for the page title and the list
			setTextSize(Config.getConfig().getTextSize());
			if (getTextSize() > 12)
				((TextView)findViewById(R.id.title)).setTextSize(getTextSize());
			questionsListView.invalidateViews();
		}
	}
	
	

	public static int getTextSize()
	{
		return textSize;
	}


	public static void setTextSize(int textSize)
	{
		ScoresQuestionsListPage.textSize = textSize;
	}
	
	protected ListView getQuestionsListView()
	{
		return questionsListView;
	}


	protected void setQuestionsListView(ListView questionsListView)
	{
		this.questionsListView = questionsListView;
	}


	protected Statistics getStatistics()
	{
		return statistics;
	}


	protected void setStatistics(Statistics statistics)
	{
		this.statistics = statistics;
	}


	protected Scores getScores()
	{
		return scores;
	}


	protected void setScores(Scores scores)
	{
		this.scores = scores;
	}


	protected EDTopic getTopic()
	{
		return topic;
	}


	protected void setTopic(EDTopic topic)
	{
		this.topic = topic;
	}


	protected int getTopicNum()
	{
		return topicNum;
	}


	protected void setTopicNum(int topicNum)
	{
		this.topicNum = topicNum;
	}


	protected int getFirstRowQuestionNum()
	{
		return firstRowQuestionNum;
	}


	protected void setFirstRowQuestionNum(int firstRowQuestionNum)
	{
		this.firstRowQuestionNum = firstRowQuestionNum;
	}


	protected int getLastRowQuestionNum()
	{
		return lastRowQuestionNum;
	}


	protected void setLastRowQuestionNum(int lastRowQuestionNum)
	{
		this.lastRowQuestionNum = lastRowQuestionNum;
	}


	protected int getMaxRowsCount()
	{
		return maxRowsCount;
	}


	protected void setMaxRowsCount(int maxRowsCount)
	{
		this.maxRowsCount = maxRowsCount;
	}


	protected QuestionsListAdapter getQuestionsListAdapter()
	{
		return questionsListAdapter;
	}


	protected void setQuestionsListAdapter(QuestionsListAdapter questionsListAdapter)
	{
		this.questionsListAdapter = questionsListAdapter;
	}


	/**
	 * Inflates a new row on every call and does not reuse convertView. Items carry no data object;
	 * only the position serves as the id.
	 */
	protected class QuestionsListAdapter extends BaseAdapter
	{
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int questionNum = getFirstRowQuestionNum() + position;
			EDQuestion question = getTopic().getQuestion(ScoresQuestionsListPage.this, questionNum);
			
			// Create view from layout
			View v = getLayoutInflater().inflate(R.layout.statistic_question_list_item, parent, false);
			
			TextView tv = (TextView)v.findViewById(R.id.answers_list_item_mark);
			// The row label shows the question number counted from 1.
			tv.setText(Integer.toString(questionNum + 1));
			// Green marks a correct answer, red a wrong one and blue an unanswered question.
			if (getScores().isAnswered(questionNum))
				if (getScores().isCorrect(questionNum))
					tv.setBackgroundResource(R.drawable.answer_list_item_mark_green_bg);
				else
					tv.setBackgroundResource(R.drawable.a_answer_list_item_mark_red_bg);
			else
				tv.setBackgroundResource(R.drawable.answer_list_item_mark_blue_bg);
			
			tv = (TextView)v.findViewById(R.id.answers_list_item_label);
			if (getTextSize() > 12)
				tv.setTextSize(getTextSize());
			tv.setText(question.getText());
			
			ImageView iv = (ImageView)v.findViewById(R.id.answers_list_item_picture);
			if (question.hasPicture(ScoresQuestionsListPage.this))
			{
				try
				{
					InputStream is = DataStorage.getExamDataStorage().openFileInput(ScoresQuestionsListPage.this, question.getPictureFileName());
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					
					// Scale down the picture if too large
					if (Math.min(bitmap.getWidth(), bitmap.getHeight()) > 100.0f)
					{
						float scaleFactor = 100.0f / ((bitmap.getWidth() > bitmap.getHeight()) ? bitmap.getHeight() : bitmap.getWidth());
						Matrix matrix = new Matrix();
						matrix.postScale(scaleFactor, scaleFactor);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					}
					iv.setImageBitmap(bitmap);
				} 
				catch (IOException e)
				{
					// The picture could not be read; the row is shown without it
				};			
				// The image view is made visible whenever the question has a picture, even when
				// reading the picture failed.
				iv.setVisibility(View.VISIBLE);
			}
			else
				iv.setVisibility(View.GONE);
			
			return v;
		}

		public int getCount()
		{
			// Rows 20-24 give 5 items.
			return getLastRowQuestionNum() - getFirstRowQuestionNum() + 1;
		}

		public String getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}
	}
}
