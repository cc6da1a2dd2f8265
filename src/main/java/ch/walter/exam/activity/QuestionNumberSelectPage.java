/*
 * Lets the user pick a topic, or all questions together, from a spinner and type a 1-based
 * question number, then checks that number against the question counts in the EDQuestionsList from
 * the launching intent's "QUESTIONS" extra. initModelData must run before initViews, because the
 * spinner adapter reads the topics labels it builds. The spinner listener keeps topicNum equal to
 * the spinner position minus one, and go() reads it. When the number is valid, go() returns
 * TOPIC_INDEX and a zero-based QUESTION_INDEX with RESULT_OK; the cancel button returns
 * RESULT_CANCELED.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.util.Config;

import java.util.ArrayList;

public class QuestionNumberSelectPage extends Activity {

	/**
	 * Read from the intent in initModelData and null before then; go() sums its topic counts or
	 * reads one topic from it.
	 */
	protected EDQuestionsList questionsList = null;
	/**
	 * -1 means the number counts across all topics; otherwise it is a zero-based index into
	 * questionsList.
	 */
	protected int topicNum = -1;
	/**
	 * Spinner labels: position 0 is the all-questions entry and position i+1 is topic i, which is
	 * why the listener subtracts one.
	 */
	protected ArrayList<String> topics = null;
	protected AutoCompleteTextView questionNumberView;
	
	/**
	 * Empty text, text that is not a number, or a number outside the int range gives -1, which
	 * go() rejects as below 1.
	 */
	protected int getQuestionNumber(){
		String questionNumberString = questionNumberView.getText().toString();
		if(!questionNumberString.equalsIgnoreCase("")){
			try{
				return Integer.parseInt(questionNumberString);
			}catch(NumberFormatException e){
				return -1;
			}
		}else{
			return -1;
		}
	}
	
	/**
	 * Checks the lower bound first, then an upper bound that depends on topicNum, and shows a
	 * dialog and stays open on any failure. For example, with topics of 10 and 15 questions and
	 * topicNum -1 the limit is 25, so 25 passes and 26 is rejected; with topicNum 1 the limit is
	 * 15.
	 */
	protected void go(){
		
		int questionNumber = getQuestionNumber();
		if(questionNumber < 1){
			prompt(getResources().getString(R.string.the_question_number_is_incorrect));
			return;
		}

		if(topicNum == -1){
			int maxQuestionNum = 0;
			for(int i = 0; i < questionsList.getTopicsCount(); i++){
				maxQuestionNum += questionsList.getTopic(i).getQuestionsCount();
			}
			if(questionNumber > maxQuestionNum){
				// The message keeps the __QUESTIONS_COUNT__ placeholder, and it is replaced with
				// the computed total.
				prompt(getResources().getString(R.string.the_question_number_must_be_between_1_and_n).replace("__QUESTIONS_COUNT__", Integer.toString(maxQuestionNum)));
				return;
			}
		}else{
			EDTopic topic = questionsList.getTopic(topicNum);
			if(questionNumber > topic.getQuestionsCount()){
				prompt(getResources().getString(R.string.the_question_number_for_the_topic_must_be_between_1_and_n).replace("__TOPIC_NAME__", topic.getName()).replace("__QUESTIONS_COUNT__", Integer.toString(topic.getQuestionsCount())));
				return;
			}
		}
		
		// The result is written into the launching intent itself, so the caller gets back its own
		// extras plus these two. Entering 3 gives QUESTION_INDEX 2.
		getIntent().putExtra("TOPIC_INDEX", topicNum);
		getIntent().putExtra("QUESTION_INDEX", questionNumber - 1);
		setResult(Activity.RESULT_OK, getIntent());
		
		finish();		

	}
	
	protected void initModelData(){
		topicNum = -1; //<-- Total
		questionsList = (EDQuestionsList) getIntent().getSerializableExtra("QUESTIONS");
		int topicsCount = questionsList.getTopicsCount();
		topics = new ArrayList<String>(topicsCount);
		topics.add(getResources().getString(R.string.total_question_number)); //<-- Adding virtual topic to index 0, which describes all questions; it's index is -1
		for(int i=0; i < topicsCount; i++){
			topics.add(questionsList.getTopic(i).getName());
		}
	}	
	
	protected void initViews(){
		
		// Each label gets the configured size only when it is above 12; otherwise the layout's own
		// size stays.
		TextView lbl =(TextView) findViewById(R.id.question_number_select_page_select_topic);
		if(Config.getConfig().getTextSize() > 12){
			lbl.setTextSize(Config.getConfig().getTextSize());		
		}
		lbl =(TextView) findViewById(R.id.question_number_select_page_question_number_title);
		if(Config.getConfig().getTextSize() > 12){
			lbl.setTextSize(Config.getConfig().getTextSize());		
		}		
		lbl =(TextView) findViewById(R.id.title);
		if(Config.getConfig().getTextSize() > 12){
			lbl.setTextSize(Config.getConfig().getTextSize());		
		}		
		
		Spinner spinner = (Spinner) findViewById(R.id.question_number_select_page_topic_spinner);
		
		// registerDataSetObserver does nothing, so the spinner is never told of changes; topics is
		// filled once in initModelData before this adapter is set.
		spinner.setAdapter(new SpinnerAdapter() {
			
			@Override
			public boolean isEmpty() {
				return topics.size() == 0;
			}
			
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}
			
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused when given, and otherwise spinner_item is inflated;
				// either way it is cast to TextView, so that layout's root must be a TextView.
				TextView ret = (TextView) convertView;
				if(ret == null){
					ret = (TextView) View.inflate(QuestionNumberSelectPage.this, R.layout.spinner_item, null);
				}
				ret.setText(topics.get(position));
				if(Config.getConfig().getTextSize() > 12){
					ret.setTextSize(Config.getConfig().getTextSize());
				}
				return ret;
			}
			
			@Override
			public int getViewTypeCount() {
				return 1;
			}
			
			@Override
			public int getItemViewType(int position) {
				return 1;
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return topics.get(position);
			}
			
			@Override
			public int getCount() {
				return topics.size();
			}
			
			@Override
			public View getDropDownView(int position, View convertView,	ViewGroup parent) {
				TextView ret = (TextView) convertView;
				if(ret == null){
					ret = (TextView) View.inflate(QuestionNumberSelectPage.this, R.layout.spinner_item, null);
				}
				ret.setText(topics.get(position));
				if(Config.getConfig().getTextSize() > 12){
					ret.setTextSize(Config.getConfig().getTextSize());
				}
				return ret;
			}
			
			@Override
			public boolean hasStableIds() {
				return false;
			}
		});
		// Spinner position 0 maps to topicNum -1, matching the value set in initModelData.
		spinner.setOnItemSelectedListener(new OnTopicSelectedListener());
		
		questionNumberView = (AutoCompleteTextView) findViewById(R.id.question_number_select_page_question_number_autocomplete);
		if(Config.getConfig().getTextSize() > 12){
			questionNumberView.setTextSize(Config.getConfig().getTextSize());
		}
		// Only the key-down of Enter is acted on; returning true consumes it, and every other key
		// returns false so normal text entry still works.
		questionNumberView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Perform action on key press
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
					go();
					return true;
				}
				return false;
			}
		});
		
		
		Button button = (Button) findViewById(R.id.ok_button);
		if(Config.getConfig().getTextSize() > 12){
			button.setTextSize(Config.getConfig().getTextSize());		
		}
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				go();
			}
		});

		button = (Button) findViewById(R.id.cancel_button);
		if(Config.getConfig().getTextSize() > 12){
			button.setTextSize(Config.getConfig().getTextSize());		
		}
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Cancelling also hands back the launching intent unchanged.
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// initViews sets a fresh adapter, which would lose the selection, so the position is saved
		// first and restored without animation. This rebuild also re-applies the current
		// configured text size.
		if(resultCode == Activity.RESULT_OK){			
			Spinner spinner = (Spinner) findViewById(R.id.question_number_select_page_topic_spinner);
			int i = spinner.getSelectedItemPosition();	
			initViews();
			spinner.setSelection(i, false);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.question_number_select_page);
        initModelData();
        initViews();
    }

	protected class OnTopicSelectedListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			topicNum = pos - 1; //<-- virtual topic is index 0 in topics array; real topic num index starts with 0
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {			
		}
	}
 	
	/**
	 * The dialog cannot be dismissed by back or an outside touch, only by its OK button, and the
	 * activity stays open so the number can be corrected.
	 */
	protected void prompt(String str){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
				.setMessage(str)
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();
	}		
	
}
