/*
 * Shows an exam's topics as a checklist where the user picks topics and an optional "official
 * questions only" filter, then starts the exam. onCreate first loads the model: the exam and its
 * access info come from the launching intent, stored selections are rebuilt into FilterSettings,
 * and topics are marked subscribed, expired or disabled. Row clicks go to selectFilter,
 * selectAllTopics or selectTopic, which edit the shared FilterSettings lists and redraw the list.
 * Selections are saved in onPause. startExam launches the test screen, and when that returns this
 * screen finishes, passing "LOAD" back to its caller on success.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.authentication.UserCredentialsExam;
import ch.walter.authentication.UserCredentialsExamModule;
import ch.walter.exam.R;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.FeedbackStatistics;
import ch.walter.exam.util.FilterSettings;

/**
 * In FilterSettings, topic selection index 0 is the "all questions" row and index i+1 is topic i;
 * filter selection index 0 is the "official questions only" row.
 */
public class TopicsConfigPage extends Activity {
	/**
	 * Request codes told apart in onActivityResult.
	 */
	protected static final int RC_START_EXAM = 1;
	protected static final int RC_CHANGE_TEXT_SIZE = 0;
	protected ListView topicsListView;
	protected Button startBtn;
	protected EDQuestionsList questionsList;
	/**
	 * Static, so every instance shares the last size applied; onResume compares it with Config to
	 * catch changes made elsewhere.
	 */
	private static int textSize = 14;
	protected FilterSettings filterSettings;
	protected EDExam exam;
	protected UserCredentialsExam protectionInfo;
	/**
	 * True when the question list has filtered questions, which adds the filter header and filter
	 * row at the top of the list.
	 */
	protected boolean questionsFilterVisible;
	/**
	 * List position of topic 0: 4 with the filter rows (filter header, filter row, topics header,
	 * all-questions row), otherwise 2 (topics header, all-questions row).
	 */
	protected int firstTopicItemOffset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The model must be ready first, because the adapter set up in initViews reads
		// questionsFilterVisible, firstTopicItemOffset and the topic list.
		initModelData();
		initViews();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The size may have been changed by another screen while this one was paused, so the list,
		// button and title are refreshed only on a mismatch.
		if (getTextSize()!=Config.getConfig().getTextSize()) {
			setTextSize(Config.getConfig().getTextSize());
			getTopicsListView().invalidateViews();
			getStartBtn().setTextSize(getTextSize());
			((TextView) findViewById(R.id.topics_config_page_title)).setTextSize(Config.getConfig().getTextSize());
		}
	}
	@Override
	protected void onPause() {
		
		// Stores the current topic and filter selections so createFilterSettings can restore them
		// next time.
		FilterSettings.Builder.saveFilterSettings(this, filterSettings);
		
		super.onPause();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.topics_config_options, menu);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.change_text_size6:
			changeTextSize();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case RC_START_EXAM:
			if (resultCode==RESULT_OK) {
				// The caller of this screen receives "RESULT"="LOAD" in the returned intent.
				getIntent().putExtra("RESULT", "LOAD");
				setResult(RESULT_OK, getIntent());
			}
			// Finishes whether or not the exam returned RESULT_OK, so the user never comes back to
			// this screen from the exam.
			finish();
			break;
		case RC_CHANGE_TEXT_SIZE:
			if (RESULT_OK==resultCode) {
				// Falls back to 14 if the result has no "TEXT_SIZE"; the title takes its size from
				// Config rather than from this value.
				setTextSize(data.getIntExtra("TEXT_SIZE", 14));
				((TextView) findViewById(R.id.topics_config_page_title)).setTextSize(Config.getConfig().getTextSize());
				getTopicsListView().invalidateViews();
				getStartBtn().setTextSize(getTextSize());
			}
		}
		
	}
	private void changeTextSize() {
		startActivityForResult(new Intent(this,TextSizePage.class), RC_CHANGE_TEXT_SIZE);
	}

	private void initModelData() {
		setTextSize(Config.getConfig().getTextSize());
		
		// Requires "EXAM" and "PROTECTION_INFO" extras; a protected exam reads the module list
		// from protectionInfo.
		exam = (EDExam) this.getIntent().getSerializableExtra("EXAM");
		setQuestionsList(exam.getQuestionsList());
		protectionInfo = (UserCredentialsExam) getIntent().getSerializableExtra("PROTECTION_INFO");
		// The exam id, version and topic count are passed so stored selections match this exam and
		// its number of topics.
		filterSettings = FilterSettings.Builder.createFilterSettings(this, exam.getId(), exam.getVersion(), getQuestionsList().getTopicsCount());
		
		questionsFilterVisible = getQuestionsList().getFilteredQuestionsCount()>0;
		firstTopicItemOffset = (questionsFilterVisible?4:2);
		
		// A topic counts as subscribed only when a module name equals its topic id; that module's
		// expiry flag and date are copied onto it. Unsubscribed or expired topics are deselected
		// at i+1.
		if (exam.isProtected()) {
			for (int i=0;i<getQuestionsList().getTopicsCount();i++) {
				EDTopic topic = getQuestionsList().getTopic(i);
				topic.setSubscribed(false);
				for (UserCredentialsExamModule module : protectionInfo.getModulesList()) {
					if (module.getName().equals(topic.getTopicID())) {
						topic.setSubscribed(true);
						topic.setExpired(module.isExpired());
						topic.setExpirationDateString(module.getExpirationDateString());
						break;
					}
				}
				if (!topic.isSubscribed() || topic.isExpired()) {
					filterSettings.getTopicSelections().set(i+1, false);
				}
			}
		}
		// When the official-only filter is on, topics with no filtered questions are disabled and
		// deselected, and the others are re-enabled. When it is off, enabled flags are left
		// unchanged.
		if (filterSettings.getFilterSelections().get(0)) {
			for (int i=0;i<getQuestionsList().getTopicsCount();i++) {
				EDTopic topic = getQuestionsList().getTopic(i);
				if (topic.getFilteredQuestionsCount()==0) {
					topic.setEnabled(false);
					filterSettings.getTopicSelections().set(i+1, false);
				} else {
					topic.setEnabled(true);
				}
			}
		}
	}
	private void initViews() {
		
		// requestFeature must be called before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topics_config_page);
		
		TextView titleView = (TextView) findViewById(R.id.topics_config_page_title);
		// Sizes of 12 or less keep the layout's default text size; the same rule is used for every
		// row and the button.
		if (Config.getConfig().getTextSize()>12) titleView.setTextSize(Config.getConfig().getTextSize());
		
		setTopicsListView((ListView) findViewById(R.id.topics_config_page_topics_list));
		getTopicsListView().setAdapter(new TopicsListAdapter());
		getTopicsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 1 is the filter row only when the filter is visible; otherwise the
				// all-questions row sits at offset-1 (3 or 1). Header rows report isEnabled false,
				// so ListView does not treat them as clickable.
				if (position==1 && questionsFilterVisible) {
					selectFilter(position-1);
				} else if (position==firstTopicItemOffset-1) {
					selectAllTopics();
				} else {
					// Example: with the filter visible, position 5 gives topic index 1.
					selectTopic(position-firstTopicItemOffset);
				}
				
			}
		});
		
		setStartBtn((Button) findViewById(R.id.start_exam_btn));
		if (Config.getConfig().getTextSize()>12) getStartBtn().setTextSize(getTextSize());
		
	}
	/**
	 * Toggles the "all questions" row. Turning it off clears every topic; turning it on selects
	 * only topics that can be chosen: enabled (or any topic when the filter is hidden) and, for
	 * protected lists, subscribed and not expired.
	 */
	protected void selectAllTopics() {
		
		if (filterSettings.getTopicSelections().get(0)) {
			filterSettings.getTopicSelections().set(0, false);
			for (int i=1;i<filterSettings.getTopicSelections().size();i++) {
				filterSettings.getTopicSelections().set(i, false);
			}
		} else {
			filterSettings.getTopicSelections().set(0, true);
			for (int i=1;i<filterSettings.getTopicSelections().size();i++) {
				EDTopic topic = getQuestionsList().getTopic(i-1);
				if (topic.isEnabled() || !questionsFilterVisible) {
					if (!getQuestionsList().isProtected()) {
						filterSettings.getTopicSelections().set(i, true);
					} else if (topic.isSubscribed() && !topic.isExpired()) {
						filterSettings.getTopicSelections().set(i, true);
					}
				}
			}
		}
		topicsListView.invalidateViews();
		
	}
	/**
	 * Toggles filter index before its flag is flipped at the end. Turning it on disables and
	 * deselects topics with no filtered questions, then sets "all" if every remaining choosable
	 * topic is already selected. Turning it off re-enables all topics; because those come back
	 * unselected, "all" is cleared if any was re-enabled.
	 */
	protected void selectFilter(int index) {
		boolean selected = filterSettings.getFilterSelections().get(index);

		if (!selected) {
			boolean resetAll = true;
			for (int i=0;i<getQuestionsList().getTopicsCount();i++) {
				EDTopic topic = getQuestionsList().getTopic(i);
				if (topic.getFilteredQuestionsCount()==0) {
					topic.setEnabled(false);
					filterSettings.getTopicSelections().set(i+1, false);
				}
			}
			// This check matches the one in selectTopic: one enabled, choosable, unselected topic
			// is enough to keep "all" off.
			for (int i=1;i<filterSettings.getTopicSelections().size();i++) {
				if (!filterSettings.getTopicSelections().get(i)) {
					EDTopic topic = getQuestionsList().getTopic(i-1);
					if (topic.isEnabled()) {
						if (!getQuestionsList().isProtected() || (topic.isSubscribed() && !topic.isExpired())) {
							resetAll = false;
							break;
						}
					}
				}
			}
			if (resetAll) {
				filterSettings.getTopicSelections().set(0, true);
			}
		} else {
			boolean atLeastOneTopicEnabled = false;
			for (int i=0;i<getQuestionsList().getTopicsCount();i++) {
				if (!getQuestionsList().getTopic(i).isEnabled()) {
					getQuestionsList().getTopic(i).setEnabled(true);
					atLeastOneTopicEnabled = true;
				}
			}
			if (atLeastOneTopicEnabled) {
				if (filterSettings.getTopicSelections().get(0)) {
					filterSettings.getTopicSelections().set(0, false);
				}
			}
		}
		
		filterSettings.getFilterSelections().set(index, !selected);
		topicsListView.invalidateViews();
		
	}
	/**
	 * Clicks on unsubscribed or expired topics of a protected list are ignored.
	 */
	protected void selectTopic(int index) {
		
		if (getQuestionsList().isProtected()) {
			EDTopic topic = getQuestionsList().getTopic(index);
			if (!topic.isSubscribed() || topic.isExpired()) return;
		}
		
		// Selecting a topic sets "all" once no choosable topic remains unselected. Example: three
		// open topics with 0 and 1 selected; selecting 2 leaves none unselected, so index 0
		// becomes true. Deselecting a topic always clears "all".
		if (!filterSettings.getTopicSelections().get(index+1)) {
			filterSettings.getTopicSelections().set(index+1, true);
			boolean resetAll = true;
			for (int i=1;i<filterSettings.getTopicSelections().size();i++) {
				if (!filterSettings.getTopicSelections().get(i)) {
					EDTopic topic = getQuestionsList().getTopic(i-1);
					if (topic.isEnabled()) {
						if (!getQuestionsList().isProtected() || (topic.isSubscribed() && !topic.isExpired())) {
							resetAll = false;
							break;
						}
					}
				}
			}
			if (resetAll) {
				filterSettings.getTopicSelections().set(0, true);
			}
		} else {
			filterSettings.getTopicSelections().set(index+1, false);
			filterSettings.getTopicSelections().set(0, false);
		}
		
		getTopicsListView().invalidateViews();
		
	}
	/**
	 * Takes a View, as a click handler for the start button does. The filter is applied to a copy,
	 * so the topic list shown here keeps its unfiltered questions.
	 */
	public void startExam(View view) {
		
		FeedbackStatistics.instance(this).incrementStartCount(this);
		
		EDQuestionsList filteredList = new EDQuestionsList(getQuestionsList());
		filteredList.applyFilter(this, filterSettings);
		Statistics statisticsData = new Statistics(filteredList,exam.getId(),exam.getVersion());
		Intent intent = new Intent(this,TestMainPage.class);
		intent.putExtra("ADD_FEEDBACK_URL", exam.getAddFeedbackURL());
		intent.putExtra("EXAM_ID", exam.getId());
		intent.putExtra("STATISTICS_DATA", statisticsData);
		intent.putExtra("IS_EXAM_PROTECTED", exam.isProtected());
		// Result comes back to onActivityResult as RC_START_EXAM.
		startActivityForResult(intent,RC_START_EXAM);
		
	}
	/**
	 * Row layout with the questions filter visible: 0 questions filter header, 1 official questions
	 * only, 2 topics header, 3 all questions, then the topics. Without it: 0 topics header, 1 all
	 * questions, then the topics.
	 */
	protected class TopicsListAdapter extends BaseAdapter {
		
		/**
		 * View type labels for rows; getView itself picks the layout by position.
		 */
		public static final int VT_FILTER_ITEM = 0;
		public static final int VT_HEADER = 1;
		public static final int VT_ITEM = 2;
		
		@Override
		public String getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			// The position is used as the id; getItem returns null, so the click handler works
			// from positions only.
			return position;
		}
		@Override
		public int getCount() {
			// Topic rows plus the fixed rows before them.
			return getQuestionsList().getTopicsCount()+firstTopicItemOffset;
		}
		protected View getFilterRow(ViewGroup parent, View convertView, int position, String title) {
			// Each call inflates a new row and ignores convertView.
			View result = getLayoutInflater().inflate(R.layout.topics_list_filter_item, parent,false);
			ImageView iconView = (ImageView) result.findViewById(R.id.topics_list_item_icon);
			// The filter row is at position 1, so this reads filter index 0.
			if (filterSettings.getFilterSelections().get(position-1)) {
				iconView.setImageResource(R.drawable.a_topic_list_check);
			} else {
				iconView.setImageResource(R.drawable.a_topic_list_uncheck);
			}
			TextView labelView = (TextView) result.findViewById(R.id.topics_list_item_label);
			labelView.setText(title);
			if (Config.getConfig().getTextSize()>12) labelView.setTextSize(getTextSize());
			return result;
		}
		protected View getHeaderRow(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) getLayoutInflater().inflate(R.layout.topics_list_group_header, parent,false);
			if (Config.getConfig().getTextSize()>12) view.setTextSize(getTextSize());
			if (position==0 && questionsFilterVisible) {
				view.setText(Html.fromHtml("<B>"+getResources().getString(R.string.questions_filter)+"</B>"));
			} else {
				view.setText(Html.fromHtml("<B>"+getResources().getString(R.string.topics_filter)+"</B>"));
			}
			return view;
		}
		/**
		 * Used for topics that cannot be selected: shows an error icon and a reason in place of a
		 * checkbox.
		 */
		protected View getProtectedRow(ViewGroup parent, String title, String subscriptionInfo) {
			LinearLayout result = (LinearLayout) getLayoutInflater().inflate(R.layout.topics_config_topics_list_item, parent,false);
			((ImageView) result.findViewById(R.id.topics_list_item_icon)).setImageResource(R.drawable.error);
			TextView labelView = (TextView) result.findViewById(R.id.topics_list_item_label);
			if (Config.getConfig().getTextSize()>12) labelView.setTextSize(getTextSize());
			labelView.setText(title);

			TextView subscriptionInfoView = (TextView) result.findViewById(R.id.topics_list_item_subscription_info);
			if (Config.getConfig().getTextSize()>12) subscriptionInfoView.setTextSize(getTextSize());
			subscriptionInfoView.setText(subscriptionInfo);

			return result;
		}
		protected View getUnprotectedRow(ViewGroup parent, View convertView, int position, boolean enabled, String title, String subscriptionInfo) {
			View result = getLayoutInflater().inflate(R.layout.topics_config_topics_list_item, parent,false);
			ImageView iconView = (ImageView) result.findViewById(R.id.topics_list_item_icon);
			// Maps the position to a topic selection index: the all-questions row at offset-1
			// reads index 0, topic row offset+i reads index i+1.
			if (filterSettings.getTopicSelections().get(position-firstTopicItemOffset+1)) {
				iconView.setImageResource(R.drawable.a_topic_list_check);
			} else {
				iconView.setImageResource(R.drawable.a_topic_list_uncheck);
			}
			TextView labelView = (TextView) result.findViewById(R.id.topics_list_item_label);
			labelView.setText(title);
			if (Config.getConfig().getTextSize()>12) labelView.setTextSize(getTextSize());

			TextView subscriptionInfoView = (TextView) result.findViewById(R.id.topics_list_item_subscription_info);
			// Null hides the second line; protected topics pass an expiry date or a "new
			// subscription" text here.
			if (subscriptionInfo==null) {
				subscriptionInfoView.setVisibility(View.GONE);
			} else {
				subscriptionInfoView.setVisibility(View.VISIBLE);
				if (Config.getConfig().getTextSize()>12) subscriptionInfoView.setTextSize(getTextSize());
				subscriptionInfoView.setText(subscriptionInfo);
			}
			return result;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Position 0 is always a header; position 2 is the topics header only when the filter
			// rows are shown.
			if (position==0 || (position==2 && (questionsFilterVisible))) {
				return getHeaderRow(position,convertView,parent);
			} else if ((position==1 && questionsFilterVisible)) {
				return getFilterRow(parent,convertView,position,getResources().getString(R.string.show_only_official_questions));
			} else if ((position==1 && !questionsFilterVisible) || (position==3 && questionsFilterVisible)) {
				return getUnprotectedRow(parent,convertView,position,true,getResources().getString(R.string.all_questions),null);
			} else {
				EDTopic topic = getQuestionsList().getTopic(position-firstTopicItemOffset);
				
				// For an open exam, a topic is shown locked only when the filter is visible and
				// the topic was disabled for lacking official questions.
				if (!exam.isProtected()) {
					if (!topic.isEnabled() && questionsFilterVisible) {
						return getProtectedRow(parent,topic.getName(),getResources().getString(R.string.contains_no_official_questions));
					} else {
						return getUnprotectedRow(parent,convertView,position,topic.isEnabled(),topic.getName(),null);
					}
				} else {
					if (!topic.isSubscribed()) {
						return getProtectedRow(parent,topic.getName(),getResources().getString(R.string.no_subscription));
					} else if (topic.isExpired()) {
						return getProtectedRow(parent,topic.getName(),topic.getExpirationDateString());
					} else if (!topic.isEnabled()) {
						return getProtectedRow(parent,topic.getName(),getResources().getString(R.string.contains_no_official_questions));
					} else {
						// An empty expiry date shows the "new subscription" text instead.
						if (!topic.getExpirationDateString().equals("")) {
							return getUnprotectedRow(parent,convertView,position,topic.isEnabled(),topic.getName(),topic.getExpirationDateString());
						} else {
							return getUnprotectedRow(parent,convertView,position,topic.isEnabled(),topic.getName(),getResources().getString(R.string.new_subscription));
						}
					}
				}
			}
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public boolean isEnabled(int position) {
			// Headers are never clickable. Position 1 is the filter row or the all-questions row,
			// and position 3 is the all-questions row when the filter is visible.
			if (position==0 || (position==2 && (questionsFilterVisible))) {
				return false;
			} else if (position==1 || (position==3 && (questionsFilterVisible))) {
				return true;
			} else {
				
				EDTopic topic = getQuestionsList().getTopic(position-firstTopicItemOffset);

				// The rules match getView: a topic shown locked with the error row cannot be
				// clicked.
				if (questionsFilterVisible && !topic.isEnabled()) {
					return false;
				} else if (!exam.isProtected() || (topic.isSubscribed() && !topic.isExpired())) {
					return true;
				} else {
					return false;
				}
			}
		}
	}
	protected EDQuestionsList getQuestionsList() {
		return questionsList;
	}
	protected void setQuestionsList(EDQuestionsList questionsList) {
		this.questionsList = questionsList;
	}
	protected ListView getTopicsListView() {
		return topicsListView;
	}
	protected void setTopicsListView(ListView topicsListView) {
		this.topicsListView = topicsListView;
	}
	/**
	 * Static, so every instance of this screen reads and writes the same value.
	 */
	protected static int getTextSize() {
		return textSize;
	}
	protected static void setTextSize(int newTextSize) {
		textSize = newTextSize;
	}
	
	protected Button getStartBtn() {
		return startBtn;
	}
	
	protected void setStartBtn(Button startBtn) {
		this.startBtn = startBtn;
	}
	
}
