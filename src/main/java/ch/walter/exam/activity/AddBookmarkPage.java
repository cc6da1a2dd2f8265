/*
 * Lets the user name and save a bookmark for one question. The topic list, the topic and question
 * indices and a prefilled title all come from the launching intent. onCreate hides the title bar,
 * inflates the layout, loads topicsList and then wires the views. Add stores the bookmark in the
 * shared BookmarksList and closes the screen. Cancel closes it with RESULT_CANCELED. Text sizes
 * follow the configured size.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.walter.exam.R;
import ch.walter.exam.bookmarks.BookmarksList;
import ch.walter.exam.util.Config;

import java.util.ArrayList;

public class AddBookmarkPage extends Activity {

    /**
     * Topic names from the TOPICS_LIST extra, indexed by TOPIC_INDEX when a bookmark is saved.
     */
    protected ArrayList<String> topicsList;

    protected EditText editText;

    /**
     * Initialize the model data structures from the intent data.
     */
    protected void initModelData() {
        // Unchecked cast of the serializable extra; a missing extra leaves this null.
        topicsList = (ArrayList<String>)
                getIntent().getSerializableExtra("TOPICS_LIST");
    }

    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        // Configured sizes of 12 or less keep the layout's size, so a configured 16 sets the title
        // to 16 while 10 changes nothing.
        if(Config.getConfig().getTextSize() > 12)
            title.setTextSize(Config.getConfig().getTextSize());
        TextView title_label = (TextView) findViewById(R.id.add_bookmark_title_label);
        if(Config.getConfig().getTextSize() > 12)
            title_label.setTextSize(Config.getConfig().getTextSize());
        editText = (EditText) findViewById(R.id.add_bookmark_title_edit);
        // Prefills the title with the question text; a missing extra gives null, which shows as
        // empty.
        editText.setText(getIntent().getStringExtra("QUESTION_TEXT"));
        Button addButton = (Button) findViewById(R.id.add_bookmark_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indices are read on each click; missing extras default to 0, giving topic 0
                // and question 0.
                int topicIndex = getIntent().getIntExtra("TOPIC_INDEX", 0);
                int questionIndex = getIntent().getIntExtra("QUESTION_INDEX", 0);
                String title = editText.getText().toString();
                // The bookmark gets both the topic index and the topic name looked up at that
                // index in topicsList.
                BookmarksList.sharedInstance(AddBookmarkPage.this).addBookmark(
                        AddBookmarkPage.this,
                        topicIndex,
                        topicsList.get(topicIndex),
                        questionIndex,
                        title
                );
                finish();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.add_bookmark_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the launching intent back unchanged as the result data.
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });

        if(Config.getConfig().getTextSize() > 12) {
            editText.setTextSize(Config.getConfig().getTextSize());
            addButton.setTextSize(Config.getConfig().getTextSize());
            cancelButton.setTextSize(Config.getConfig().getTextSize());
        }
    }

    /**
     * When a child activity returns RESULT_OK, this reapplies the configured text size to every
     * view, without the above-12 check that initViews uses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextSize(Config.getConfig().getTextSize());
            TextView title_label = (TextView) findViewById(R.id.add_bookmark_title_label);
            title_label.setTextSize(Config.getConfig().getTextSize());
            editText.setTextSize(Config.getConfig().getTextSize());
            Button addButton = (Button) findViewById(R.id.add_bookmark_add_button);
            addButton.setTextSize(Config.getConfig().getTextSize());
            Button cancelButton = (Button) findViewById(R.id.add_bookmark_cancel_button);
            cancelButton.setTextSize(Config.getConfig().getTextSize());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE) ;

        setContentView(R.layout.add_bookmark_page);

        // Loads topicsList before the add button's handler, which reads it, is wired.
        initModelData();

        initViews();
    }
}
