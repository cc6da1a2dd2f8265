/*
 * Builds and drives the lecture screen: it makes the parent Activity full screen, inflates the
 * lectures layout, looks up its buttons, seek bar, time labels and web view, and turns taps on
 * them into calls on the Listener. The code behind that Listener answers by calling back into this
 * class, for example showAudioMenu with one flag per menu item, or setCurrentPosition with a
 * position in the units buildTimeString divides by 1000. Each popup menu is built fresh on every
 * request and reports the chosen item's id through its own click listener. Horizontal flings on
 * the web view arrive through WebViewOnGestureListener and become page changes.
 */
package ch.walter.exam.activity.lectures;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.walter.exam.R;

import java.util.ArrayList;

/**
 * Serves both as the seek bar's change listener and as the swipe listener behind the web view's
 * gesture detector, so both kinds of input are turned into Listener calls here.
 */
public class LecturesActivityView implements SeekBar.OnSeekBarChangeListener, WebViewOnGestureListener.Listener {

    /* ********************************************************* */
    /* Interfaces                                                */
    /* ********************************************************* */

    /**
     * Callbacks for LecturesActivity.
     *
     */
    public interface Listener {

        /**
         * Bookmarks the current page.
         * Callback: interaction bookmark menu
         */
        void onAddBookmark();

        /**
         * Pauses current playing audio.
         * Callback: interaction audio menu.
         */
        void onPauseAudio();

        /**
         * Resumes audio at the current position in lecture.
         * Callback: interaction audio menu
         */
        void onResumeAudio();

        /**
         * Goes to the next page in lecture.
         * Callback: interaction next button
         *           interaction swipe gesture
         */
        void onNextPage();

        /**
         * Goes to the next topic in lecture.
         * Callback: interaction navigation menu (next topic item)
         */
        void onNextTopic();

        /**
         * Goes to the previous page in lecture.
         * Callback: interaction prev button
         *           interaction swipe gesture
         */
        void onPrevPage();

        /**
         * Goes to the previous topic in lecture.
         * Callback: interaction navigation menu (prev topic item)
         */
        void onPrevTopic();

        /**
         * Handles the navigation menu view.
         */
        void onNavigationMenu(View sourceView);

        /**
         * Goes to the selected page in lecture.
         * Callback: interaction bookmark list menu
         */
        void onSelectPage(int page);

        /**
         * Starts playing this audio.
         * Callback: interaction Audio Menu
         */
        void onStartAudio();

        /**
         * Stops playing this audio
         * Callback: interaction Audio Menu
         */
        void onStopAudio();

        /**
         * Navigate to the selected topic in lecture.
         * Callback: interaction topicList menu
         */
        void onSelectTopic(int topic);

        /**
         * Handles the position selected on the seek bar.
         */
        void onProgressChanged(int position);

        /**
         *  Handles audio menu view.
         */
        void onAudioButtonClick(View sourceView);

        /**
         * Handles bookmark menu view.
         */
        void onBookmarkMenu(View sourceView);

        /**
         * Handles lecture topic menu view.
         */
        void onTopicList(View sourceView);

        /**
         * Handles bookmark list view.
         */
        void onBookmarkListMenu();

    }

    /* ********************************************************* */
    /* Variables                                                 */
    /* ********************************************************* */

    private Context context;

    /**
     * Receives the user actions from this view; it is set once in the constructor and used by the
     * click, seek and swipe handlers.
     */
    private Listener listener;

    /**
     * Its icon reflects the playing state through setAudioButtonIcon, and a click passes the
     * button itself to onAudioButtonClick.
     */
    private ImageButton audioButton;
    /**
     * Fixed anchor of the bookmark list popup, because showBookmarkListMenu takes no source view,
     * unlike the other menus.
     */
    private ImageButton bookmarkButton;
    private Button lecturesTopicButton;
    /**
     * Also used as the source view when the navigation menu's select-topic item opens the topic
     * list.
     */
    private ImageButton navigationButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * Its max is the duration and its progress the current position, both in the same units as
     * buildTimeString's input.
     */
    private SeekBar seekBar;
    private LinearLayout progressBar;
    private TextView currentPositionView;
    private TextView durationView;
    /**
     * Gets its gesture detector in initWebView; until then LecturesWebView reports every touch as
     * unhandled.
     */
    private LecturesWebView webView;

    /* ********************************************************* */
    /* LectureActivtyView                                        */
    /* ********************************************************* */

    public LecturesActivityView(Activity parent, Listener listener)
    {
        // Stored before initViews so that every handler wired there can reach it.
        this.listener = listener;
        // The context must be set before initViews, because initWebView passes it to the
        // GestureDetector.
        context = parent;
        // requestWindowFeature inside initViews only works while the Activity has not yet set its
        // content view, so this must run before any other content is set.
        initViews(parent);
    }

    public void enableNextButton()
    {
        // Disabling only blocks the button; a right-to-left swipe still calls onNextPage whatever
        // this state is.
        nextButton.setEnabled(true);
    }

    public void disableNextButton()
    {
        nextButton.setEnabled(false);
    }

    public void enablePrevButton()
    {
        // The same holds here: a left-to-right swipe still calls onPrevPage while the button is
        // disabled.
        prevButton.setEnabled(true);
    }

    public void disablePrevButton()
    {
        prevButton.setEnabled(false);
    }

    /**
     * The web view loads the page asynchronously, so this returns before the page is shown.
     */
    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    public void setTopicName(String name)
    {
        lecturesTopicButton.setText(name);
    }

    /**
     * True shows the playing drawable, false the audio-off drawable.
     */
    public void setAudioButtonIcon(boolean isPlaying)
    {
        if( isPlaying ) {
            audioButton.setImageResource(R.drawable.audio_btn_bg);
        } else {
            audioButton.setImageResource(R.drawable.audio_off_btn_bg);
        }
    }

    /**
     * setProgress can also fire onProgressChanged with fromUser false, which writes the same label
     * again; the listener is not notified, since that only happens in onStopTrackingTouch.
     */
    public void setCurrentPosition(int position)
    {
        String time = buildTimeString(position);
        currentPositionView.setText(time);
        seekBar.setProgress(position);
    }

    /**
     * The seek bar clamps progress to its max, so set the duration first: with the default max of
     * 100, setCurrentPosition(5000) would leave the bar at 100.
     */
    public void setDuration(int duration)
    {
        String time = buildTimeString(duration);
        durationView.setText(time);
        seekBar.setMax(duration);
    }

    /**
     * GONE, unlike INVISIBLE, also gives up the layout space.
     */
    public void setProgressBarVisibility(boolean isVisible)
    {
        if(isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * options holds one flag per item of the inflated audio menu, in inflation order, and false
     * removes that item; every index of options must exist in the menu.
     */
    public void showAudioMenu(View sourceView, boolean[] options)
    {
        PopupMenu popupMenu = new PopupMenu(context, sourceView);
        Menu menu = popupMenu.getMenu();
        popupMenu.setOnMenuItemClickListener( getAudioMenuItemClickListener() );

        MenuInflater inflator = popupMenu.getMenuInflater();
        inflator.inflate(R.menu.lectures_page_audio, menu);

        // Walks backwards so removals don't shift the items still to be checked: with four items
        // and {true,false,true,false}, index 3 and then index 1 are removed, leaving items 0 and
        // 2, while a forward loop would shift item 3 to index 2 and then ask for a missing index
        // 3.
        for(int i = options.length-1 ; i >= 0; i--) {
            if( !options[i] ) {
                menu.removeItem( menu.getItem(i).getItemId() );
            }
        }

        popupMenu.show();
    }

    /**
     * Builds one sub-menu per topic; each inner list must be non-empty, because its first bookmark
     * supplies the topic title and get(0) on an empty ArrayList throws.
     */
    public void showBookmarkListMenu( ArrayList<ArrayList<LectureBookmark>> bookmarks )
    {
        PopupMenu popupMenu = new PopupMenu(context, bookmarkButton);
        popupMenu.setOnMenuItemClickListener(getBookmarkListMenuItemClickListener());

        Menu menu = popupMenu.getMenu();

        for(int i = 0; i < bookmarks.size(); i++) {
            ArrayList<LectureBookmark> topicBookmarks = bookmarks.get(i);
            SubMenu subMenu = menu.addSubMenu(topicBookmarks.get(0).getTopicTitle());
            for(int a = 0; a < topicBookmarks.size(); a++) {
                LectureBookmark bookmarkItem = topicBookmarks.get(a);
                // The item id is the bookmark's menu id, which the click listener passes unchanged
                // to onSelectPage, so these ids must differ across all topics; the empty-string
                // concatenation turns a null page title into the text null.
                subMenu.add(
                        Menu.NONE,
                        bookmarkItem.getMenuID().getValue(),
                        0,
                        ""+bookmarkItem.getPageTitle()
                );
            }
        }

        popupMenu.show();
    }

    /**
     * Unlike showAudioMenu, a false flag only disables the i-th inflated item, which stays listed
     * but cannot be chosen.
     */
    public void showBookmarkMenu( View sourceView, boolean[] options)
    {
        PopupMenu popupMenu = new PopupMenu(context, sourceView);
        popupMenu.setOnMenuItemClickListener(getBookmarkMenuItemClickListener());

        MenuInflater inflator = popupMenu.getMenuInflater();
        inflator.inflate(R.menu.lectures_page_bookmark, popupMenu.getMenu());

        for(int i = 0 ; i < options.length; i++) {
            popupMenu.getMenu().getItem(i).setEnabled(options[i]);
        }

        popupMenu.show();
    }

    /**
     * Uses the same flag scheme as showBookmarkMenu, applied to the navigation menu's items.
     */
    public void showNavigationMenu( View sourceView, boolean[] options )
    {
        PopupMenu popupMenu = new PopupMenu(context, sourceView);
        popupMenu.setOnMenuItemClickListener(getNavigationMenuItemClickListener());

        MenuInflater inflator = popupMenu.getMenuInflater();
        inflator.inflate(R.menu.lectures_page_navigation, popupMenu.getMenu());

        for(int i = 0 ; i < options.length; i++) {
            popupMenu.getMenu().getItem(i).setEnabled(options[i]);
        }

        popupMenu.show();
    }

    /**
     * Item ids are list positions, so onSelectTopic receives the zero-based index of the chosen
     * title in titles.
     */
    public void showTopicListMenu(View sourceView, ArrayList<String> titles)
    {
        PopupMenu popupMenu = new PopupMenu(context, sourceView);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                listener.onSelectTopic( menuItem.getItemId() );
                return true;
            }
        });

        Menu menu = popupMenu.getMenu();

        for( int i = 0 ; i < titles.size(); i++) {
            menu.add( Menu.NONE, i, 0, titles.get(i) );
        }

        popupMenu.show();
    }

    /* ********************************************************* */
    /* Listeners                                                 */
    /* ********************************************************* */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Runs on each progress change, from a drag or from setProgress, and only refreshes the
        // label; the listener hears of the change once, on release, so a drag doesn't seek the
        // audio at every step.
        String time = buildTimeString(progress);
        currentPositionView.setText(time);
    }

    /**
     * Nothing needs to happen when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Reports only the final position after the finger is lifted, in the same units as
        // setDuration.
        listener.onProgressChanged( seekBar.getProgress() );
    }

    @Override
    public void onLeftToRightSwipe()
    {
        // A finger moving left to right turns back a page, and right to left turns forward.
        listener.onPrevPage();
    }

    @Override
    public void onRightToLeftSwipe()
    {
        listener.onNextPage();
    }

    /* ********************************************************* */
    /* Private methods & menu item click listeners               */
    /* ********************************************************* */

    private PopupMenu.OnMenuItemClickListener getAudioMenuItemClickListener()
    {
        // Maps each audio item id to its callback; any other id is ignored, and returning true
        // marks every click as handled.
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                switch( menuItem.getItemId()) {
                    case R.id.audio_pause:
                        listener.onPauseAudio();
                        break;
                    case R.id.audio_resume:
                        listener.onResumeAudio();
                        break;
                    case R.id.audio_start:
                        listener.onStartAudio();
                        break;
                    case R.id.audio_stop:
                        listener.onStopAudio();
                        break;
                }

                return true;
            }
        };
    }

    private PopupMenu.OnMenuItemClickListener getBookmarkListMenuItemClickListener()
    {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick( MenuItem item )
            {
                // A topic's sub-menu header only opens its bookmarks.
                if (!item.hasSubMenu()) listener.onSelectPage( item.getItemId() );

                return true;
            }
        };
    }

    /**
     * select_bookmark only notifies the listener; the list itself is built by
     * showBookmarkListMenu.
     */
    private PopupMenu.OnMenuItemClickListener getBookmarkMenuItemClickListener()
    {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                switch(menuItem.getItemId()) {

                    case R.id.add_bookmark:
                        listener.onAddBookmark();
                        break;
                    case R.id.select_bookmark:
                        listener.onBookmarkListMenu();
                        break;
                }

                return true;
            }
        };
    }

    private PopupMenu.OnMenuItemClickListener getNavigationMenuItemClickListener()
    {
        return new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                int itemID = menuItem.getItemId();
                switch ( itemID ) {

                    case R.id.next_topic:
                        listener.onNextTopic();
                        break;
                    case R.id.previous_topic:
                        listener.onPrevTopic();
                        break;
                    case R.id.select_topic:
                        // A menu item has no view, so the navigation button serves as the source
                        // view for the topic list.
                        listener.onTopicList(navigationButton);
                        break;
                }

                return true;
            }
        };
    }

    /**
     * The window feature and flags must come before setContentView, and views can only be found
     * once the layout is set.
     */
    private void initViews(Activity parent)
    {
        //full screen
        parent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        parent.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //views
        parent.setContentView(R.layout.lectures);
        // Each init method looks its view up in the lectures layout and casts it, so the layout
        // must hold each id with a matching view type, or the cast or the listener setup fails.
        initAudioButton(parent);
        initBookmarkButton(parent);
        initLecturesTopicButton(parent);
        initNavigationButton(parent);
        initNextButton(parent);
        initPrevButton(parent);
        // Relies on the context field, which the constructor sets before calling initViews.
        initWebView(parent);
        initProgressBar(parent);
    }

    private void initAudioButton(Activity parent)
    {
        this.audioButton = (ImageButton) parent.findViewById(R.id.audio_btn);
        audioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onAudioButtonClick(view);
            }
        });
    }

    private void initBookmarkButton(Activity parent)
    {
        this.bookmarkButton = (ImageButton) parent.findViewById(R.id.bookmark_btn);
        bookmarkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onBookmarkMenu(view);
            }
        });
    }

    private void initLecturesTopicButton(Activity parent)
    {
        this.lecturesTopicButton = (Button) parent.findViewById(R.id.lectures_topic_name);
        lecturesTopicButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onTopicList(lecturesTopicButton);
            }
        });
    }

    private void initNavigationButton(Activity parent)
    {
        this.navigationButton = (ImageButton) parent.findViewById(R.id.navigation_btn);
        navigationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onNavigationMenu(navigationButton);
            }
        });
    }

    private void initNextButton(Activity parent)
    {
        this.nextButton = (ImageButton) parent.findViewById(R.id.lectures_navbar_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onNextPage();
            }
        });
    }

    private void initPrevButton(Activity parent)
    {
        this.prevButton = (ImageButton) parent.findViewById(R.id.lectures_navbar_prev_btn);
        prevButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listener.onPrevPage();
            }
        });
    }

    private void initProgressBar(Activity parent)
    {
        this.progressBar = (LinearLayout) parent.findViewById(R.id.progress_bar);
        this.currentPositionView = (TextView) parent.findViewById(R.id.current_position);
        this.durationView = (TextView) parent.findViewById(R.id.duration);
        this.seekBar = (SeekBar) parent.findViewById(R.id.seek_bar);

        // Sends the seek bar's progress and touch events to this class's SeekBar callbacks.
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void initWebView(Activity parent)
    {
        this.webView = (LecturesWebView) parent.findViewById(R.id.lectures_webview);
        // Zoom works next to the swipe detector, because LecturesWebView hands a touch to WebView
        // only when the detector doesn't consume it.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Flings recognised by WebViewOnGestureListener call back onLeftToRightSwipe and
        // onRightToLeftSwipe on this view.
        webView.setGestureDetector(new GestureDetector(context, new WebViewOnGestureListener(this)));
    }

    /**
     * Formats a value as minutes:seconds: 125000 becomes 125 seconds, so 2 minutes and 5 seconds,
     * giving 2:05. Leftover thousandths are cut off (1999 gives 0:01), and minutes don't roll over
     * into hours (3725000 gives 62:05).
     */
    private String buildTimeString(int value)
    {
        value = value / 1000;
        int minutes = value / 60;
        int seconds = value % 60;

        // Seconds below 10 get a leading zero; minutes are never padded.
        return  ""+minutes+":"+((seconds > 9) ? "" : "0")+seconds;
    }

}
