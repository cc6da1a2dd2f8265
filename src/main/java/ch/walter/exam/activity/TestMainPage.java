/*
 * Shows one exam question at a time from the Statistics object passed in the launching intent,
 * lets the user toggle answer choices, and moves through questions by buttons, menus, popups,
 * swipes and child pages. The position is held in three counters (overall question index, topic
 * index, index within the topic) plus the current topic object, and the
 * getNext/Prev/Topic/Question helpers always update them together. Each goTo method first writes
 * the current selections into Statistics, then moves, then reloads the selections for the new
 * overall index and calls showQuestion. onCreate must run initModelData before initViews and
 * showQuestion, because views, labels and counters all read the statistics. Selections are written
 * and saved in onPause and onSaveInstanceState.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.bookmarks.Bookmark;
import ch.walter.exam.data.EDAnswersList;
import ch.walter.exam.data.EDQuestion;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.DataStorage;
import ch.walter.exam.util.FeedbackStatistics;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestMainPage extends Activity implements PopupMenu.OnMenuItemClickListener
	{
	protected final static int DLG_BOOKMARK = 0;
	protected final static int DLG_NAVIGATION = DLG_BOOKMARK + 1;
	protected final static int DLG_TOPIC_LIST = DLG_NAVIGATION + 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * SELECT_TEXT_SIZE has no case there, so the text size page's result changes nothing here.
	 */
	private final static int SELECT_BOOKMARK = 0;
	private final static int SELECT_QUESTION = SELECT_BOOKMARK + 1;
	private final static int SELECT_TEXT_SIZE = SELECT_QUESTION + 1;
	private final static int SELECT_TOPIC = SELECT_TEXT_SIZE + 1;
	private final static int SHOW_ADVERTISEMENT = SELECT_TOPIC + 1;
	private final static int SHOW_ADD_FEEDBACK_WEB = SHOW_ADVERTISEMENT + 1;
	/**
	 * Fling limits used by MyGestureDetector: a swipe counts only if its vertical drift is at most
	 * 250, its horizontal travel is over 120 and its horizontal speed is over 200.
	 */
	private final static int SWIPE_MAX_OFF_PATH = 250;
	private final static int SWIPE_MIN_DISTANCE = 120;
	private final static int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	protected AlertDialog mADBookmarkDlg;
	protected AlertDialog mADNavigationDlg;
	protected Button mBtnTotalQuestionNum;
	protected Button mBtnTotalQuestionNum2;
	protected FrameLayout mFLImageFrame;
	protected FrameLayout mFLQuestionNotextFrame;
	protected LinearLayout mLLQuestionLayout;
	protected RelativeLayout mRLQuestionFrame;
	protected TextView mTVTopicName;
	protected TextView mTVTopicQuestionNum;
	protected TextView mTVTotalQuestionNum;
	protected TextView mTVTotalQuestionNum2;
	/**
	 * Set by selectAnswer and cleared by showQuestion; while true, navigation first checks the
	 * selections and opens expert comments instead of moving if they are wrong.
	 */
	protected boolean isAnswered = false;
	/**
	 * Earliest time the next advertisement may open; initModelData sets it one minute after
	 * creation and showAdvertisement pushes it three hours ahead each time one is shown.
	 */
	protected Date advertShowTime = null;
	private AnswersListAdapter answersListAdapter = null;
	private ListView answersListView = null;
	/**
	 * One Boolean per answer row of the current question, true when chosen; the adapter colours
	 * its rows from it, and it is sent to the expert comments page and stored in Statistics on
	 * navigation.
	 */
	private ArrayList<Boolean> answersSelectionsList = null;
	/**
	 * Zero-based index of the current question across all topics, used as the key for stored
	 * selections; for topics of 10, 8 and 12 questions, question 5 of topic 1 has index 15.
	 */
	private int currentQuestionNum = 0;
	private EDTopic currentTopic = null;
	private int currentTopicNum = 0;
	/**
	 * Zero-based index of the current question inside currentTopic.
	 */
	private int currentTopicQuestionNum = 0;
	private String addFeedbackURL = "";
	private String examId = "";
	private ImageView imageView = null;
	private ImageView imageView2 = null;
	protected boolean isExamProtected = false;
	private EDQuestionsList questionsList = null;
	private Statistics statistics = null;
	private TextView textView = null;
    private TextView wrongAnswerTextView = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
		{
		// Only successful results are acted on; a cancelled child page leaves this page unchanged.
		if (resultCode == RESULT_OK)
			{
			switch (requestCode)
				{
				case SELECT_QUESTION:
					{
					goToQuestion(data.getIntExtra("TOPIC_INDEX", 0), data.getIntExtra("QUESTION_INDEX", 0));
					break;
					}
				case SELECT_BOOKMARK:
					{
					Bookmark bookmark = (Bookmark)data.getSerializableExtra("BOOKMARK");
					goToQuestion(bookmark.getTopicIndex(), bookmark.getQuestionIndex());
					break;
					}
				case SELECT_TOPIC:
					{
					goToTopic(data.getIntExtra("TOPIC_NUM", 0));
					break;
					}
				case SHOW_ADVERTISEMENT:
					{
					// If the advertisement page reports LOAD, that result is passed on to this
					// page's own caller through its launching intent and this page closes.
					String result = data.getStringExtra("RESULT");
					if (result.equals("LOAD"))
						{
						getIntent().putExtra("RESULT", "LOAD");
						setResult(RESULT_OK, getIntent());
						finish();
						}
					break;
					}
				// A successful return from the feedback web page ends this page as well.
				case SHOW_ADD_FEEDBACK_WEB:
					{
					finish();
					break;
					}
				}
			}
		} 

	@Override
	public void onBackPressed()
		{
		// For an unprotected exam the splash page is started before the normal back handling
		// closes this page; for a protected exam the feedback dialogs may be offered first.
		if (!isExamProtected)
			{
			Intent intent = new Intent(this, SplashPage.class);
			startActivity(intent);	
			super.onBackPressed();
			}
		else if (FeedbackStatistics.instance(this).mayRequestFeedback())
			{
			// Marking feedback as never to be requested again before showing the dialogs means
			// this chain appears at most once, whatever the user answers.
			FeedbackStatistics.instance(this).setNeverRequest(this, true);
			showFeedbackRequestDialog1();
			}	
		else finish();
		}

	/**
	 * Handles a subset of the option menu ids, with the same actions as onOptionsItemSelected.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
		{
		switch (item.getItemId())
			{
			case R.id.add_bookmark:
				{
				showAddBookmarkPage();
				return true;
				}
			case R.id.go_to_question:
				{
				showQuestionNumberSelect();
				return true;
				}
			case R.id.next_topic:
				{
				goToNextTopic();
				return true;
				}
			case R.id.previous_topic:
				{
				goToPreviousTopic();
				return true;
				}
			case R.id.select_bookmark:
				{
				showSelectBookmarkPage();
				return true;
				}
			case R.id.select_topic:
				{
				showTopicList(null);	
				return true;
				}
			}
		return super.onOptionsItemSelected(item);
		}

	/**
	 * Order matters: initModelData loads statistics, questions and selections that initViews and
	 * getCurrentQuestion need.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initModelData();
		this.initViews();
		this.showQuestion(this.getCurrentQuestion());
	}

	public void onGoToNextQuestion(View v)
		{
		goToNextQuestion();
		}

	public void onGoToPrevQuestion(View v)
		{
		goToPrevQuestion();
		}

	/**
	 * Stores the live selections and position in Statistics and persists them, so leaving the page
	 * keeps progress.
	 */
	@Override
	public void onPause()
		{
		getStatistics().setAnswersSelections(this, getAnswersSelectionsList(), getCurrentQuestionNum(), getCurrentTopicNum(), getCurrentTopicQuestionNum());
		getStatistics().save(this);
		super.onPause();
		}

	/**
	 * The zoom group is enabled only when the current question has a picture, since zoomPicture
	 * opens that picture.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
		{
		if (getCurrentQuestion().hasPicture(this))
			{
			menu.setGroupEnabled(R.id.zoom_group, true);
			}
		else
			{
			menu.setGroupEnabled(R.id.zoom_group, false);
			}
		return true;
		}

	/**
	 * Same store-and-save step as onPause, done again when the system saves instance state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		getStatistics().setAnswersSelections(this, getAnswersSelectionsList(), getCurrentQuestionNum(), getCurrentTopicNum(), getCurrentTopicQuestionNum());
		getStatistics().save(this);
		super.onSaveInstanceState(outState);
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
		{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test_main_page_options, menu);
		return true;
		}

	/**
	 * Serves the popup menus opened by showBookmarkMenu and showNavigationMenu; the ids and
	 * actions match those of the options menu.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) 
		{
		switch (item.getItemId())
			{
			case R.id.add_bookmark:
				{
				showAddBookmarkPage();
				return true;
				}
			case R.id.change_text_size:
				{
				changeTextSize();
				return true;
				}
			case R.id.expert_comments:
				{
				showExpertComments(null);
				return true;
				}
			case R.id.go_to_question:
				{
				showQuestionNumberSelect();
				return true;
				}
			case R.id.next_question:
				{
				goToNextQuestion();
				return true;
				}
			case R.id.next_topic:
				{
				goToNextTopic();
				return true;
				}
			case R.id.prev_question:
				{
				goToPrevQuestion();
				return true;
				}
			case R.id.previous_topic:
				{
				goToPreviousTopic();
				return true;
				}
			case R.id.select_bookmark:
				{
				showSelectBookmarkPage();
				return true;
				}
			case R.id.select_topic:
				{
				showTopicList(null);	
				return true;
				}
			case R.id.statistics:
				{
				showStatistics(null);
				return true;
				}
			case R.id.zoom:
				{
				zoomPicture();
				return true;
				}
			}
		return super.onOptionsItemSelected(item);
		}
	
	/**
	 * Options menu handler with the same id-to-action mapping as onMenuItemClick.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
		{
		switch (item.getItemId())
			{
			case R.id.add_bookmark:
				{
				showAddBookmarkPage();
				return true;
				}
			case R.id.change_text_size:
				{
				changeTextSize();
				return true;
				}
			case R.id.expert_comments:
				{
				showExpertComments(null);
				return true;
				}
			case R.id.go_to_question:
				{
				showQuestionNumberSelect();
				return true;
				}
			case R.id.next_question:
				{
				goToNextQuestion();
				return true;
				}
			case R.id.next_topic:
				{
				goToNextTopic();
				return true;
				}
			case R.id.prev_question:
				{
				goToPrevQuestion();
				return true;
				}
			case R.id.previous_topic:
				{
				goToPreviousTopic();
				return true;
				}
			case R.id.select_bookmark:
				{
				showSelectBookmarkPage();
				return true;
				}
			case R.id.select_topic:
				{
				showTopicList(null);	
				return true;
				}
			case R.id.statistics:
				{
				showStatistics(null);
				return true;
				}
			case R.id.zoom:
				{
				zoomPicture();
				return true;
				}
			}
		return super.onOptionsItemSelected(item);
		}

	/**
	 * Touches on the activity itself go to the gesture detector, so swipes outside the views that
	 * carry gestureListener also navigate.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) 
		{
			if (gestureDetector.onTouchEvent(event)) return true;
			else return false;
		}
	

	private void changeTextSize() 
		{
		startActivityForResult(new Intent(this, TextSizePage.class), SELECT_TEXT_SIZE);	
		}
	
	/**
	 * Resolves the question from the current topic object and the index within it, so both must
	 * already point at the same topic.
	 */
	protected EDQuestion getCurrentQuestion()
		{
		return this.getCurrentTopic().getQuestion(this, this.getCurrentTopicQuestionNum());
		}
	
	/**
	 * Advances inside the topic, or to question 0 of the next topic; returns null on the last
	 * question of the last topic and leaves the counters unchanged. The overall index always grows
	 * by one.
	 */
	protected EDQuestion getNextQuestion()
		{
		// Wenn nicht die letzte Frage im Topic
		if (this.getCurrentTopicQuestionNum() < this.getCurrentTopic().getQuestionsCount() - 1)
			{
			this.setCurrentTopicQuestionNum(this.getCurrentTopicQuestionNum() + 1);
			this.setCurrentQuestionNum(this.getCurrentQuestionNum() + 1);
			return this.getCurrentTopic().getQuestion(this, this.getCurrentTopicQuestionNum());
			}
		// Wenn nicht das letzte Topic
		else if (this.getCurrentTopicNum() < this.getQuestionsList().getTopicsCount() - 1)
			{
			// The topic object is replaced before setCurrentTopicQuestionNum so the header refresh
			// it triggers shows the new topic.
			this.setCurrentTopicNum(this.getCurrentTopicNum() + 1);
			this.setCurrentTopic(this.getQuestionsList().getTopic(this.getCurrentTopicNum()));
			this.setCurrentTopicQuestionNum(0);
			this.setCurrentQuestionNum(this.getCurrentQuestionNum() + 1);
			return this.getCurrentTopic().getQuestion(this, this.getCurrentTopicQuestionNum());
			}
		else return null;
		}


	/**
	 * Jumps to the first question of the next topic, or returns null without changes on the last
	 * topic.
	 */
	protected EDQuestion getNextTopicFirstQuestion()
		{
		// Wenn letztes Topic
		if (this.getCurrentTopicNum() == this.getQuestionsList().getTopicsCount() - 1) return null;
		// First overall index of the next topic: current overall index minus position in topic
		// plus topic size; with topics of 10, 8 and 12 and question 3 of topic 1 (overall 13),
		// this gives 13 + 8 - 3 = 18.
		int firstQuestionNum = this.getCurrentQuestionNum() + this.getCurrentTopic().getQuestionsCount() - this.getCurrentTopicQuestionNum();
		this.setCurrentTopicNum(this.getCurrentTopicNum() + 1);
		this.setCurrentTopic(this.getQuestionsList().getTopic(this.getCurrentTopicNum()));
		this.setCurrentQuestionNum(firstQuestionNum);
		this.setCurrentTopicQuestionNum(0);
		return this.getCurrentTopic().getQuestion(this, 0);
		}

	/**
	 * Steps back inside the topic, or to the last question of the previous topic; returns null on
	 * question 0 of topic 0. The overall index always drops by one.
	 */
	protected EDQuestion getPrevQuestion()
		{
		// Wenn nicht die Frage #0 im Topic
		if (this.getCurrentTopicQuestionNum() > 0)
			{
			this.setCurrentTopicQuestionNum(this.getCurrentTopicQuestionNum() - 1);
			this.setCurrentQuestionNum(this.getCurrentQuestionNum() - 1);
			return this.getCurrentTopic().getQuestion(this, this.getCurrentTopicQuestionNum());
			}
		// Wenn nicht das Topic #0
		else if (this.getCurrentTopicNum() > 0)
			{
			this.setCurrentTopicNum(this.getCurrentTopicNum() - 1);
			this.setCurrentTopic(this.getQuestionsList().getTopic(this.getCurrentTopicNum()));
			this.setCurrentTopicQuestionNum(this.getCurrentTopic().getQuestionsCount() - 1);
			this.setCurrentQuestionNum(this.getCurrentQuestionNum() - 1);
			return this.getCurrentTopic().getQuestion(this, this.getCurrentTopicQuestionNum());
			}
		else return null;
		}

	/**
	 * Jumps to the first question of the previous topic, or returns null without changes on topic
	 * 0.
	 */
	protected EDQuestion getPrevTopicFirstQuestion()
		{
		// Wenn Topic #0
		if (this.getCurrentTopicNum() == 0) return null;
		// Computed before the topic index changes: subtract the position in the current topic and
		// the previous topic's size; with topics of 10 and 8 and question 3 of topic 1 (overall
		// 13), this gives 13 - 3 - 10 = 0.
		int firstQuestionNum = this.getCurrentQuestionNum() - this.getCurrentTopicQuestionNum() - this.getQuestionsList().getTopic(this.getCurrentTopicNum() - 1).getQuestionsCount();
		this.setCurrentTopicNum(this.getCurrentTopicNum() - 1);
		this.setCurrentTopic(this.getQuestionsList().getTopic(this.getCurrentTopicNum()));
		this.setCurrentTopicQuestionNum(0);
		this.setCurrentQuestionNum(firstQuestionNum);
		return this.getCurrentTopic().getQuestion(this, 0);
		}

	/**
	 * Sums the sizes of all earlier topics to get the overall index of the topic's first question;
	 * with topics of 10 and 8, topic 2 starts at 18.
	 */
	protected EDQuestion getTopicFirstQuestion(int topicNum)
		{
		int questionNum = 0;
		for (int i = 0; i < topicNum; i++) questionNum += this.getQuestionsList().getTopic(i).getQuestionsCount();
		this.setCurrentTopicNum(topicNum);
		this.setCurrentTopic(this.getQuestionsList().getTopic(topicNum));
		this.setCurrentTopicQuestionNum(0);
		this.setCurrentQuestionNum(questionNum);
		return this.getCurrentTopic().getQuestion(this, 0);
		}
	
	/**
	 * Positions on a given question inside a topic; with topics of 10 and 8, topic 1 and index 5
	 * give overall index 10 + 5 = 15. Both arguments must be in range for getTopic and
	 * getQuestion.
	 */
	protected EDQuestion getQuestion(int topicNum, int topicQuestionNum)
		{
		int questionNum = 0;
		for (int i = 0; i < topicNum; i++) questionNum += this.getQuestionsList().getTopic(i).getQuestionsCount();
		this.setCurrentTopicNum(topicNum);
		this.setCurrentTopic(this.getQuestionsList().getTopic(topicNum));
		this.setCurrentTopicQuestionNum(topicQuestionNum);
		this.setCurrentQuestionNum(questionNum + topicQuestionNum);
		return this.getCurrentTopic().getQuestion(this, topicQuestionNum);
		}
	
	/**
	 * When the user has toggled an answer and the selections are wrong, expert comments open
	 * instead and isAnswered is cleared, so a second attempt moves on. Otherwise the selections
	 * are stored first, because the move changes the index they are stored under.
	 */
	protected void goToNextQuestion()
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern für die aktuelle Frage
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());

			// Neue Frage holen
			EDQuestion question = this.getNextQuestion();
			if (question != null)
				{
				ArrayList<Boolean> list = null;
				// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
				// Selektion an bisherigem Ort holen

				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					// Selections already stored for the new overall index are reused, so returning
					// to a question restores its marks; otherwise five unmarked entries are
					// created.
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else 
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}

	/**
	 * Same guard, store and reload steps as goToNextQuestion; on the last topic only the store
	 * happens and the position stays.
	 */
	protected void goToNextTopic()
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern für die aktuelle Frage
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());
			// Wenn letztes Topic
			if (this.getCurrentTopicNum() == this.getQuestionsList().getTopicsCount() - 1) return;

			// Erste Frage im nächsten Topic holen
			EDQuestion question = this.getNextTopicFirstQuestion();
			if (question != null)
				{
				ArrayList<Boolean> list = null;
				// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
				// Selektion an bisherigem Ort holen

				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}
		
	
	/**
	 * Mirror of goToNextQuestion that steps backwards; nothing moves on the first question of the
	 * first topic.
	 */
	protected void goToPrevQuestion()
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());

			// Neue Frage holen
			EDQuestion question = this.getPrevQuestion();
			if (question != null)
				{
				// Selektion an bisherigem Ort holen
				ArrayList<Boolean> list = null;
				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}
	
	/**
	 * Mirror of goToNextTopic; on topic 0 the selections are stored and the position stays.
	 */
	protected void goToPreviousTopic()
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern für die aktuelle Frage
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());
			// Wenn Topic #0
			if (this.getCurrentTopicNum() == 0) return;

			// Erste Frage im vorherigen Topic holen
			EDQuestion question = this.getPrevTopicFirstQuestion();
			if (question != null)
				{
				ArrayList<Boolean> list = null;
				// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
				// Selektion an bisherigem Ort holen

				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}
	
	/**
	 * Jumps to a question picked on the number page or taken from a bookmark, with the same guard
	 * and selection handling as the other goTo methods.
	 */
	protected void goToQuestion(int topicNum, int topicQuestionNum)
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern für die aktuelle Frage
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());

			EDQuestion question = null;
			// A topic of -1 means the second argument is an overall index and must be split into
			// topic and position in topic.
			if (topicNum == -1)
				{
				// Gesamtnummer der Frage in Topic und Nummer innerhalb des Topics umrechnen
				topicNum = 0;
				int questionNum = 0;
				for (int topicIndex = 0; topicIndex < this.getQuestionsList().getTopicsCount(); topicIndex++)
					{
					// Walks the topics with a running total of earlier questions; for topics of
					// 10, 8 and 12 and overall index 15, topic 0 fails (15 < 10), then topic 1
					// matches (15 < 18), giving position 15 - 10 = 5 in topic 1. If no topic
					// matches, topic 0 and the unchanged index are used.
					if (topicQuestionNum < this.getQuestionsList().getTopic(topicIndex).getQuestionsCount() + questionNum)
						{
						topicQuestionNum -= questionNum;
						topicNum = topicIndex;
						break;
						}
					questionNum += this.getQuestionsList().getTopic(topicIndex).getQuestionsCount();
					}
				question = this.getQuestion(topicNum, topicQuestionNum);
				}
			else
				{
				question = this.getQuestion(topicNum, topicQuestionNum);
				}
			if (question != null)
				{
				ArrayList<Boolean> list = null;
				// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
				// Selektion an bisherigem Ort holen

				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}

	/**
	 * Jumps to the first question of the chosen topic, with the same guard and selection handling
	 * as the other goTo methods.
	 */
	protected void goToTopic(int topicNum)
		{
		if (!isAnswered || getCurrentQuestion().checkSelections(getAnswersSelectionsList()))
			{
			// lokalen Antworten Selektion speichern für die aktuelle Frage
			this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());
			// Erste Frage im gewünschten Topic holen
			EDQuestion question = this.getTopicFirstQuestion(topicNum);
			if (question != null)
				{
				ArrayList<Boolean> list = null;
				// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
				// Selektion an bisherigem Ort holen

				if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getCurrentQuestionNum())) 
					{
					list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getCurrentQuestionNum()).getSelections();
					}
				else
					{
					list = new ArrayList<Boolean>();
					for (int i = 0; i < 5; i++) list.add(false);
					}
				this.setAnswersSelectionsList(list);
				this.showQuestion(question);
				}
			}
		else
			{
			showExpertComments(null);
			isAnswered = false;
			}
		}


	/**
	 * Reads the launch extras and restores the topic and its selections from Statistics. The
	 * overall and in-topic counters are set later in initViews, because their setters refresh
	 * header views that do not exist yet.
	 */
	protected void initModelData()
		{
		advertShowTime = new Date();
		// The first advertisement may open no earlier than 60 * 1000 ms, one minute, after the
		// page is created.
		advertShowTime.setTime(advertShowTime.getTime() + 60 * 1000);
		addFeedbackURL = getIntent().getStringExtra("ADD_FEEDBACK_URL");
		examId = getIntent().getStringExtra("EXAM_ID");
		isExamProtected = getIntent().getBooleanExtra("IS_EXAM_PROTECTED", false);
		this.setStatistics((Statistics)getIntent().getSerializableExtra("STATISTICS_DATA"));
		this.setQuestionsList(this.getStatistics().getQuestionsList());
		this.setCurrentTopic(this.getQuestionsList().getTopic(this.getStatistics().getCurrentTopicNum()));
		this.setCurrentTopicNum(this.getStatistics().getCurrentTopicNum());
		ArrayList<Boolean> list = null;
		// Das List muss hier noch anhand der Anzahl Antworten der Frage aufgebaut/modifiziert werden
		// Selektion an bisherigem Ort holen

		if (this.getStatistics().getAnswersSelectionsList().hasSelectionsAtIndex(this.getStatistics().getCurrentQuestionNum())) 
			{
			// Selections are looked up with the overall index kept in Statistics, since this
			// page's own counter is still 0 at this point.
			list = this.getStatistics().getAnswersSelectionsList().getSelections(this.getStatistics().getCurrentQuestionNum()).getSelections();
			}
		else
			{
			list = new ArrayList<Boolean>();
			for (int i = 0; i < 5; i++) list.add(false);
			}
		this.setAnswersSelectionsList(list);
		}

	/**
	 * Builds the layout, binds the views, sets the position counters and wires touch, gesture and
	 * click handling.
	 */
	protected void initViews() 
		{
		// The window feature must be requested before setContentView adds the content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.test_main_page);
		mTVTopicName = (TextView)findViewById(R.id.topic_name);
		mTVTopicQuestionNum = (TextView)findViewById(R.id.topic_question_num);
		mTVTotalQuestionNum = (TextView)findViewById(R.id.total_question_num);
		mTVTotalQuestionNum2 = (TextView)findViewById(R.id.total_question_num2);
		mBtnTotalQuestionNum = (Button)findViewById(R.id.test_main_page_qnum_btn);
		mBtnTotalQuestionNum2 = (Button)findViewById(R.id.test_main_page_qnum_btn2);
		mLLQuestionLayout = (LinearLayout) findViewById(R.id.test_main_page_question_layout);
		mFLImageFrame = (FrameLayout) findViewById(R.id.image_frame);	
		mRLQuestionFrame = (RelativeLayout) findViewById(R.id.question_frame);	
		mFLQuestionNotextFrame = (FrameLayout) findViewById(R.id.question_notext_frame);
		// These setters refresh the header labels, so they are called only after the label views
		// are bound.
		this.setCurrentQuestionNum(this.getStatistics().getCurrentQuestionNum());
		this.setCurrentTopicQuestionNum(this.getStatistics().getCurrentTopicQuestionNum());
		// A single touch listener sharing the gesture detector is attached to the answer list,
		// both images and the question text, so a swipe over any of them navigates.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() 
			{
			@Override
	        public boolean onTouch(View v, MotionEvent event) 
				{
	            if (gestureDetector.onTouchEvent(event)) return true;
	            else return false;
	        	}
			};

		// The adapter starts with the current question's answers; showQuestion replaces its list
		// on each move.
		this.setAnswersListAdapter(new AnswersListAdapter(this.getCurrentQuestion().getAnswersList()));
		this.setAnswersListView((ListView)(findViewById(R.id.test_main_page_answers_list)));
		this.getAnswersListView().setAdapter(this.getAnswersListAdapter());
		this.getAnswersListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
				{
				selectAnswer(position);
				}
			});
		this.getAnswersListView().setOnTouchListener(gestureListener);
		this.imageView = (ImageView) this.findViewById (R.id.test_main_page_image1);
		this.imageView.setOnTouchListener(gestureListener);
		this.imageView.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				zoomPicture();
				}
			});
		this.imageView2 = (ImageView) this.findViewById (R.id.test_main_page_image2);
		this.imageView2.setOnTouchListener(gestureListener);
		this.imageView2.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				zoomPicture();
				}
			});

		this.setTextView((TextView) findViewById (R.id.test_main_page_text));
		this.getTextView().setOnTouchListener(gestureListener);
        wrongAnswerTextView = (TextView) findViewById(R.id.wrong_answer_text);
		}

	
	/**
	 * Reads a picture from the exam data storage; returns null when opening or reading raises an
	 * IOException.
	 */
	protected Bitmap loadBitmap(String fileName)
		{
		Bitmap bitmap = null;
		try
			{
			InputStream inputStream = DataStorage.getExamDataStorage().openFileInput(this, fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			}
		catch (IOException e)
			{
			}
		return bitmap;
		}
	
	/**
	 * Toggles the selection of the tapped row and redraws the rows so its mark changes colour.
	 */
	protected void selectAnswer(int index)
		{
		isAnswered = true;
		this.getAnswersSelectionsList().set(index, !this.getAnswersSelectionsList().get(index));
		this.getAnswersListView().invalidateViews();
		}


	/**
	 * Passes the question text, its position and the topic names to the bookmark page, which is
	 * started without a result.
	 */
	protected void showAddBookmarkPage() 
		{
		Intent intent = new Intent(this, AddBookmarkPage.class);
		intent.putExtra("QUESTION_TEXT", this.getCurrentQuestion().getText());
		intent.putExtra("QUESTION_INDEX", this.getCurrentTopicQuestionNum());
		intent.putExtra("TOPIC_INDEX", this.getCurrentTopicNum());
		intent.putExtra("TOPICS_LIST", this.getQuestionsList().getTopicNamesList());
		startActivity(intent);
		}


	/**
	 * Opens the advertisement page only for unprotected exams, only after a fixed start date, and
	 * at most once per scheduled slot; any parse or launch error is swallowed.
	 */
	protected void showAdvertisement() 
		{
		if (!isExamProtected)
			{
			// Werbung erst ab dem Startdatum und frühestens zur nächsten geplanten Anzeigezeit
			try 
				{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				Date advertStartTime = sdf.parse("2020-03-25");
				Date now = new Date();
				if (advertStartTime.before(now))
					{
					if (advertShowTime.before(now))
						{
						// The next slot is 3 * 60 * 60 * 1000 ms, three hours, after now.
						advertShowTime.setTime(now.getTime() + 3 * 60 * 60 * 1000);
						Intent intent = new Intent(this, Advertisement.class);
						startActivityForResult(intent, SHOW_ADVERTISEMENT);
						}
					}
				}
			catch (Exception e) {}
			}
		}

	/**
	 * Popup of bookmark actions; clicks arrive in onMenuItemClick.
	 */
	public void showBookmarkMenu(View v) 
		{
		PopupMenu menu = new PopupMenu(this, v);
		menu.setOnMenuItemClickListener(this);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.test_main_page_bookmarks, menu.getMenu());
		menu.show();
		}

	/**
	 * Popup of navigation actions; clicks arrive in onMenuItemClick.
	 */
	public void showNavigationMenu(View v) 
		{
		PopupMenu menu = new PopupMenu(this, v);
		menu.setOnMenuItemClickListener(this);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.test_main_page_navigation, menu.getMenu());
		menu.show();
		}
	
	/**
	 * Sends the current question and the live selections so the comments page can show them
	 * against the answers.
	 */
	public void showExpertComments(View v)
		{
		Intent intent = new Intent(this, ExpertCommentsPage.class);
		intent.putExtra("QUESTION", this.getCurrentQuestion());
		intent.putExtra("SELECTIONS", this.getAnswersSelectionsList());
		startActivity(intent);
		}

	/**
	 * First feedback dialog: yes leads to the rating dialog, no to the written feedback dialog.
	 */
	public void showFeedbackRequestDialog1()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(AppVersionDependentRes.getFeedbackDialog1TitleId()));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				showFeedbackRequestDialog3();
				}
			});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				showFeedbackRequestDialog2();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();						
		}

	/**
	 * Rating dialog: both buttons close this page, yes after opening the app's store page.
	 */
	public void showFeedbackRequestDialog2()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.how_about_rating_on_google_play));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				dialog.cancel();
				finish();
				}
			});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				TestMainPage.openAppRating(TestMainPage.this);
				finish();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();						
		}

	/**
	 * Written feedback dialog: no closes this page; yes opens the feedback page for a result, and
	 * a successful return closes this page in onActivityResult.
	 */
	public void showFeedbackRequestDialog3()
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.would_you_mind_giving_us_some_feedback));
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				finish();
				}
			});
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
				{
				openFeedbackWebSite();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();						
		}

	protected void openFeedbackWebSite()
		{
		Intent intent = new Intent(TestMainPage.this, FeedbackRequestActivity.class);
		intent.putExtra("ADD_FEEDBACK_URL", addFeedbackURL);
		intent.putExtra("EXAM_ID", examId);
		startActivityForResult(intent,SHOW_ADD_FEEDBACK_WEB);
		}

	/**
	 * Opens the app's store listing, preferring the store app; without it the listing is opened as
	 * a web page.
	 */
	public static void openAppRating(Context context)
		{
	    String applicationID = context.getPackageName();
	    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationID));
	    boolean marketFound = false;
	    // Lists every activity that can handle the store link, then looks for the one belonging to
	    // the store app.
	    List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
	    for (ResolveInfo otherApp: otherApps)
			{
	        // Targeting the store app's component directly, with new-task and clear-top flags,
	        // keeps other handlers of the link out of the way.
	        if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
				{
	            ActivityInfo otherAppActivity = otherApp.activityInfo;
	            ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
	            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
	                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            rateIntent.setComponent(componentName);
	            context.startActivity(rateIntent);
	            marketFound = true;
	            break;
	        	}
	    	}
	    
	    if (!marketFound) 
			{
	        String webpage = "https://play.google.com/store/apps/details?id=" + applicationID;
	        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpage));
	        context.startActivity(webIntent);
	    	}
		}

	/**
	 * Renders a question: resets isAnswered, may show an advertisement, sets the wrong-answer
	 * hint, lays out text and picture, and swaps the answers into the list.
	 */
	protected void showQuestion(EDQuestion question)
		{
		isAnswered = false;
		showAdvertisement();
        // The hint is shown only if at least one answer is marked and the marks fail
        // checkSelections, so an unanswered question shows no hint.
        boolean isAnswerMarked = false;
        for (int i = 0; i < getAnswersSelectionsList().size(); i++) {
            if (getAnswersSelectionsList().get(i)) isAnswerMarked = true;
        }
        if (isAnswerMarked && !question.checkSelections(getAnswersSelectionsList())) wrongAnswerTextView.setVisibility(View.VISIBLE);
        else wrongAnswerTextView.setVisibility(View.GONE);
		// Three layouts: text with picture, text only, and picture only; a blank or
		// whitespace-only text counts as no text.
		if (question.getText().trim().length() > 0)
			{
			mRLQuestionFrame.setVisibility(View.VISIBLE);
			mFLQuestionNotextFrame.setVisibility(View.GONE);
			if (question.hasPicture(this))
				{
				// Height 0 with weight 3 makes the text frame share the column by weight with the
				// image frame.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRLQuestionFrame.getLayoutParams();
				lp.height = 0;
				lp.weight = 3;
				mRLQuestionFrame.setLayoutParams(lp);
				this.imageView.setImageBitmap(this.loadBitmap(question.getPictureFileName()));
				this.getTextView().setText(question.getText());
				this.getTextView().setVisibility(View.VISIBLE);
				mFLImageFrame.setVisibility(View.VISIBLE);
				}
			else
				{
				// Text only: the frame wraps its content and the image frame is hidden.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRLQuestionFrame.getLayoutParams();
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				lp.weight = 0;
				mRLQuestionFrame.setLayoutParams(lp);
				this.getTextView().setText(question.getText());
				mFLImageFrame.setVisibility(View.GONE);
				}
			}
		else
			{
			// No text: the picture-only frame replaces the question frame and shows the picture in
			// the second image view.
			mRLQuestionFrame.setVisibility(View.GONE);
			mFLQuestionNotextFrame.setVisibility(View.VISIBLE);
			this.imageView2.setImageBitmap(this.loadBitmap(question.getPictureFileName()));
			}
		// invalidateViews makes the list rebuild every row from the new answers and the current
		// selections.
		this.getAnswersListAdapter().setAnswersList(question.getAnswersList());
		this.getAnswersListView().invalidateViews();
		}

	public void onGoToQuestion(View v)
	{
		showQuestionNumberSelect();
	}
		
	private void showQuestionNumberSelect() 
		{
		Intent intent = new Intent(this, QuestionNumberSelectPage.class);
		intent.putExtra("QUESTIONS", this.getQuestionsList());
		startActivityForResult(intent, SELECT_QUESTION);
		}
	
	private void showSelectBookmarkPage() 
		{
		startActivityForResult(new Intent(this, SelectBookmarkPage.class), SELECT_BOOKMARK);
		}

	public void showStatistics(View v)
		{
		// lokalen Antworten Selektion speichern für die aktuelle Frage
		this.getStatistics().setAnswersSelections(this, this.getAnswersSelectionsList(), this.getCurrentQuestionNum(), this.getCurrentTopicNum(), this.getCurrentTopicQuestionNum());
		Intent intent = new Intent(this, ScoresPage.class);
		intent.putExtra("STATISTICS", this.getStatistics());
		startActivity(intent);
		}
	
	/**
	 * Popup with one entry per topic name, anchored at the topic counter; each entry's item id is
	 * its topic index, which goToTopic receives.
	 */
	public void showTopicList(View view) 
		{
		PopupMenu popup = new PopupMenu(TestMainPage.this, findViewById(R.id.topic_question_num));
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
			{
			@Override
			public boolean onMenuItemClick(MenuItem item) 
				{
				goToTopic(item.getItemId());
				return true;
				}
			});

		Menu menu = popup.getMenu();
		ArrayList<String> topicStringList = this.getQuestionsList().getTopicNamesList();
		for (int i = 0; i < topicStringList.size(); i++)
			{
			menu.add(0, i, 0, topicStringList.get(i));
			}
		popup.show();
		}
		    
	private void updateTopicTotalLabel()
		{
		this.updateTotalLabel();
		}

	/**
	 * Shows one-based numbers: question 3 of an 8-question topic at overall index 13 of 30 reads
	 * 4/8, 14 and /30.
	 */
	private void updateTotalLabel()
		{
		mTVTopicName.setText(this.getCurrentTopic().getShortName());
		mTVTopicQuestionNum.setText(String.format("%d/%d", this.getCurrentTopicQuestionNum() + 1, this.getCurrentTopic().getQuestionsCount()));
		mTVTotalQuestionNum.setText(String.format("/%d", this.getQuestionsList().getQuestionsCount()));
		mTVTotalQuestionNum2.setText(String.format("/%d", this.getQuestionsList().getQuestionsCount()));
		mBtnTotalQuestionNum.setText(String.format("%d", this.getCurrentQuestionNum() + 1));
		mBtnTotalQuestionNum2.setText(String.format("%d", this.getCurrentQuestionNum() + 1));
		}

	/**
	 * Opens the current picture full size; ROTATE_PICTURE is true only for landscape pictures.
	 */
	private void zoomPicture() 
		{
		Intent intent = new Intent(this, PicZoomPage.class);
		intent.putExtra("PICTURE_FILE_NAME", this.getCurrentQuestion().getPictureFileName());
		intent.putExtra("ROTATE_PICTURE", this.getCurrentQuestion().getPictureOrientation() == EDQuestion.PictureOrientation.Landscape);
		startActivity(intent);
		}

	protected GestureDetector getGestureDetector()
		{
		return gestureDetector;
		}

	protected void setGestureDetector(GestureDetector gestureDetector)
		{
		this.gestureDetector = gestureDetector;
		}

	protected View.OnTouchListener getGestureListener()
		{
		return gestureListener;
		}

	protected void setGestureListener(View.OnTouchListener gestureListener)
		{
		this.gestureListener = gestureListener;
		}
	
	protected AnswersListAdapter getAnswersListAdapter()
		{
		return answersListAdapter;
		}

	protected void setAnswersListAdapter(AnswersListAdapter listAdapter)
		{
		this.answersListAdapter = listAdapter;
		}
	
	protected ListView getAnswersListView() 
		{
		return answersListView;
		}
	
	protected void setAnswersListView(ListView answersListView) 
		{
		this.answersListView = answersListView;
		}

	protected ArrayList<Boolean> getAnswersSelectionsList()
		{
		return answersSelectionsList;
		}

	protected void setAnswersSelectionsList(ArrayList<Boolean> answersSelectionsList)
		{
		this.answersSelectionsList = answersSelectionsList;
		}


	protected int getCurrentQuestionNum() 
		{
		return currentQuestionNum;
		}

	/**
	 * Every change of the overall index also refreshes the header labels.
	 */
	protected void setCurrentQuestionNum(int questionNum) 
		{
		this.currentQuestionNum = questionNum;
		this.updateTotalLabel();
		}

	protected EDTopic getCurrentTopic()
		{
		return currentTopic;
		}

	protected void setCurrentTopic(EDTopic currentTopic)
		{
		this.currentTopic = currentTopic;
		}
	

	protected int getCurrentTopicNum()
		{
		return currentTopicNum;
		}

	protected void setCurrentTopicNum(int currentTopicNum)
		{
		this.currentTopicNum = currentTopicNum;
		}
	

	protected int getCurrentTopicQuestionNum()
		{
		return currentTopicQuestionNum;
		}

	/**
	 * Every change of the in-topic index also refreshes the header labels.
	 */
	protected void setCurrentTopicQuestionNum(int topicQuestionNum)
		{
		this.currentTopicQuestionNum = topicQuestionNum;
		this.updateTopicTotalLabel();
		}

	protected EDQuestionsList getQuestionsList()
		{
		return questionsList;
		}
	
	protected void setQuestionsList(EDQuestionsList questionsList)
		{
		this.questionsList = questionsList;
		}


	protected Statistics getStatistics()
		{
		return statistics;
		}

	protected void setStatistics(Statistics statistics)
		{
		this.statistics = statistics;
		}

	
	protected TextView getTextView()
		{
		return textView;
		}

	protected void setTextView(TextView textView)
		{
		this.textView = textView;
		}

	
	/**
	 * Turns horizontal flings into question steps: right to left moves forward, left to right
	 * moves back.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
		{
	    @Override
		public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) 
	    	{
	        try {
		            // Flings with too much vertical movement are rejected; any other fling is
		            // consumed, even if it does not move.
		            if (Math.abs(motionEvent1.getY() - motionEvent2.getY()) > SWIPE_MAX_OFF_PATH) return false;
		            // right to left swipe
		            if(motionEvent1.getX() - motionEvent2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
		            	{
		            	goToNextQuestion();
		            	} // left to right swipe
		            else if (motionEvent2.getX() - motionEvent1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
		            	{
		            	goToPrevQuestion();
		            	}
	            }
	        catch (Exception e)
		        {
	            // nothing
	        	}
	        return true;
	    	}
		} 

	/**
	 * Feeds the answers of the current question to the list; row state comes from the activity's
	 * selections list.
	 */
	protected class AnswersListAdapter extends BaseAdapter
		{
		private EDAnswersList answersList = null;
		/**
		 * Row labels by position, A for row 0, B for row 1, and so on.
		 */
		protected String[] markLetterList = {"A", "B", "C", "D", "E", "F", "G", "H", "I"};

		public AnswersListAdapter(EDAnswersList answersList)
			{
			this.setAnswersList(answersList);
			}
		
		@Override
		public int getCount() 
			{
			return this.getAnswersList().getCount();
			}

		@Override
		public String getItem(int index)
			{
			return null;
			}

		@Override
		public long getItemId(int index)
			{
			return index;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
			{
			// A new row is inflated on each call, and convertView is not reused.
			View viewItem = getLayoutInflater().inflate(R.layout.answers_list_item, parent, false);
			TextView markTextView = (TextView)viewItem.findViewById(R.id.answers_list_item_mark);
			markTextView.setText(markLetterList[position]);
			// Selected answers get the green mark background, unselected ones the blue.
			if (TestMainPage.this.getAnswersSelectionsList().get(position))
				markTextView.setBackgroundResource(R.drawable.answer_list_item_mark_green_bg);
			else
				markTextView.setBackgroundResource(R.drawable.answer_list_item_mark_blue_bg);
			((TextView)viewItem.findViewById(R.id.answers_list_item_label)).setText(this.getAnswersList().getAnswer(position).getText());
			ImageView imageView = (ImageView)viewItem.findViewById(R.id.answers_list_item_picture);
			// Answers with a picture load it from exam storage, and a read error leaves the image
			// empty; answers without one hide the image view.
			if (this.getAnswersList().getAnswer(position).hasPicture())
				{
				try
					{
					InputStream inputStream = DataStorage.getExamDataStorage().openFileInput(TestMainPage.this, this.getAnswersList().getAnswer(position).getPictureFileName());
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					imageView.setImageBitmap(bitmap);
					} 
				catch (IOException e)
					{
					}
				}
			else
				{
				imageView.setVisibility(View.GONE);
				}
			return viewItem;
			}

		public EDAnswersList getAnswersList()
			{
			return answersList;
			}

		public void setAnswersList(EDAnswersList answersList)
			{
			this.answersList = answersList;
			}

		}
	}
