/*
 * Shows score statistics from a Statistics object passed under "STATISTICS": totals at the top
 * (correct count, incorrect count, percent and a progress bar) and one list row per entry in its
 * ScoresList. Tapping a row opens ScoresQuestionsListPage with the whole Statistics object and the
 * row position. The text size is kept in a static field that initModelData seeds from Config. It
 * is updated from TextSizePage's result or in onResume when Config differs. The adapter reads it
 * each time it builds a row, so invalidateViews is what carries a new size into the list.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.Config;

public class ScoresPage extends Activity {

    protected ListView scoresListView;
    private Statistics statistics = null;
	/**
	 * Static, so every instance shares this value; 14 is also the fallback used when TEXT_SIZE is
	 * missing from a result.
	 */
	private static int textSize = 14;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.statistic_page);
        initModelData();
        initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.scores_page_options, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.change_text_size3:
            	changeTextSize();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == Activity.RESULT_OK){
    		// Unlike initViews, the returned size is applied here without the above-12 check.
    		ScoresPage.setTextSize(data.getIntExtra("TEXT_SIZE", 14));
			((TextView)findViewById(R.id.title)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_scores_label)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_correct)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_incorrect)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_percent)).setTextSize(ScoresPage.getTextSize());
			// Forces every visible row back through getView, which reads the new static size.
			scoresListView.invalidateViews();
    	}
    }
    
    private void changeTextSize(){
    	Intent intent = new Intent(ScoresPage.this, TextSizePage.class);
		// Request code 0; onActivityResult reacts to any OK result whatever the code.
		ScoresPage.this.startActivityForResult(intent, 0);
    }

    private void initModelData(){
    	setStatistics((Statistics) getIntent().getSerializableExtra("STATISTICS"));
    	setTextSize(Config.getConfig().getTextSize());
    }

    private void initViews(){
        TextView tv = (TextView) findViewById(R.id.total_correct);
		// "%3d" right-aligns in three characters, so 7 shows as "  7".
		tv.setText(String.format("%3d", new Object[]{getStatistics().getScoresList().getTotalScores().getCorrectAnswersCnt()}));
		tv = (TextView) findViewById(R.id.total_incorrect);
		// Incorrect is derived as total minus correct: 20 answers with 15 correct shows "  5".
		tv.setText(String.format("%3d", new Object[]{getStatistics().getScoresList().getTotalScores().getTotalAnswersCnt() - getStatistics().getScoresList().getTotalScores().getCorrectAnswersCnt()}));
		tv = (TextView) findViewById(R.id.total_percent);
		tv.setText(String.format("%3d%%", new Object[]{getStatistics().getScoresList().getTotalScores().getPercent()}));
		if(ScoresPage.getTextSize() > 12){
			((TextView)findViewById(R.id.title)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_scores_label)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_correct)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_incorrect)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_percent)).setTextSize(ScoresPage.getTextSize());
		}
		ProgressBar pb = (ProgressBar) findViewById(R.id.total_progress_bar);
		// The percent value is used directly as the bar's progress.
		pb.setProgress(getStatistics().getScoresList().getTotalScores().getPercent());
		scoresListView = (ListView) findViewById(R.id.scores_list);
        scoresListView.setAdapter(new ScoresListAdapter());  
        scoresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showQuestionsList(position);
			}
		});
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	// onActivityResult runs before onResume, so if the TEXT_SIZE it set differs from Config,
    	// this check sets the size back to Config's value.
    	if(getTextSize() != Config.getConfig().getTextSize()){
    		ScoresPage.setTextSize(Config.getConfig().getTextSize());
    		((TextView)findViewById(R.id.title)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_scores_label)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_correct)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_incorrect)).setTextSize(ScoresPage.getTextSize());
			((TextView)findViewById(R.id.total_percent)).setTextSize(ScoresPage.getTextSize());
			scoresListView.invalidateViews();
    	}
    }
	
	/**
	 * topicNum is the tapped list position, used as an index into the scores list.
	 */
	protected void showQuestionsList(int topicNum){
		Intent intent = new Intent(ScoresPage.this, ScoresQuestionsListPage.class);
		intent.putExtra("STATISTICS_DATA",getStatistics());
		intent.putExtra("TOPIC_NUM", topicNum);
		startActivity(intent);
	}
    
    protected class ScoresListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getStatistics().getScoresList().getCount();
		}
		
		@Override
		public String getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row re-reads
			// the current text size and statistics.
			View view = getLayoutInflater().inflate(R.layout.statistic_list_item, parent, false);
			TextView tv= (TextView) view.findViewById(R.id.title);
			tv.setText(getStatistics().getScoresList().getScores(position).getTitle());
			tv = (TextView) view.findViewById(R.id.correct);
			tv.setText(String.format("%3d", new Object[]{getStatistics().getScoresList().getScores(position).getCorrectAnswersCnt()}));
			tv = (TextView) view.findViewById(R.id.incorrect);
			tv.setText(String.format("%3d", new Object[]{getStatistics().getScoresList().getScores(position).getTotalAnswersCnt() - getStatistics().getScoresList().getScores(position).getCorrectAnswersCnt()}));
			tv = (TextView) view.findViewById(R.id.percent);
			// Rows pad the percent to four characters, and the total above pads it to three.
			tv.setText(String.format("%4d%%", new Object[]{getStatistics().getScoresList().getScores(position).getPercent()}));
			if(ScoresPage.getTextSize() > 12){
				((TextView)view.findViewById(R.id.title)).setTextSize(ScoresPage.getTextSize());
				((TextView)view.findViewById(R.id.correct)).setTextSize(ScoresPage.getTextSize());
				((TextView)view.findViewById(R.id.incorrect)).setTextSize(ScoresPage.getTextSize());
				((TextView)view.findViewById(R.id.percent)).setTextSize(ScoresPage.getTextSize());
			}
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
			pb.setProgress(getStatistics().getScoresList().getScores(position).getPercent());
			return view;
		}
    }

    protected Statistics getStatistics() {
		return statistics;
	}

	protected void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

    public static int getTextSize() {
		return textSize;
	}
	
	public static void setTextSize(int textSize) {
		ScoresPage.textSize = textSize;
	}
    
}
