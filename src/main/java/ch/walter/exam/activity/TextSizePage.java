/*
 * Lists the available text sizes, and each row shows a sample string in its own size. Tapping a
 * row stores that size in Config and saves it with Config.save. It then puts the size into the
 * starting intent under "TEXT_SIZE" and returns it with RESULT_OK before finishing. The pages in
 * this package read the new size back from Config, not from the extra.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.util.Config;

/**
 * Select a different text size.
 * 
 *
 */
public class TextSizePage extends Activity {

	/**
	 * The row position indexes this array, so both the adapter count and the click lookup follow
	 * it; setTextSizeList replaces it.
	 */
	private int[] textSizeList = { 14, 16, 18, 20, 22 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Disable title
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Display text size list
		this.setContentView(R.layout.text_size_page);
		ListView textSizeListView = (ListView) this.findViewById(R.id.text_size_page_list);
		textSizeListView.setAdapter(new TextSizeListAdapter());
		textSizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position is the row index, so the third row gives 18.
				int textSize = TextSizePage.this.getTextSizeList()[position];

				// Save new text size
				Config.getConfig().setTextSize(textSize);
				Config.save(TextSizePage.this);

				// Notify parent activity about new text size
				TextSizePage.this.getIntent().putExtra("TEXT_SIZE", textSize);
				// The activity's own starting intent is returned, now carrying the extra.
				TextSizePage.this.setResult(Activity.RESULT_OK, TextSizePage.this.getIntent());
				TextSizePage.this.finish();
			}

		});

	}

	protected class TextSizeListAdapter extends BaseAdapter {

		public int getCount() {
			return TextSizePage.this.getTextSizeList().length;
		}

		public String getItem(int position) {
			// No item object is needed, because getView builds each row from the position alone.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every row, and convertView is not reused.
			TextView v = new TextView(TextSizePage.this);
			v.setText(R.string.text_size_sample);
			v.setTextSize(TextSizePage.this.getTextSizeList()[position]);
			v.setMinHeight(75);
			// The two flags are separate bits, so adding them works like OR and centres the text
			// on both axes.
			v.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
			return v;
		}

	}

	protected int[] getTextSizeList() {
		return textSizeList;
	}

	protected void setTextSizeList(int[] textSizeList) {
		this.textSizeList = textSizeList;
	}

}
