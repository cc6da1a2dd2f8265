/*
 * Runs an exam's start screen: it loads the exam named by the launching intent, builds a sectioned
 * list of actions (lessons, practice, registration) and turns each tap into a child activity, a
 * download or an authentication-server request. Server calls are asynchronous, so before each send
 * the activity stores the pending operation in asRequestCode, and the delegate callbacks
 * userCredentialsReceived and authenticationSeverErrorReceived switch on that field; a second
 * request sent before the first answers would overwrite the tag. Protected exams gate entry on
 * stored user settings: without a user id the credentials page opens, and startMode records which
 * screen to open once credentials return. Several settings writes walk groups of sibling exam ids
 * from Config, pointing the shared DataStorage folder at each one in turn and restoring the
 * original folder afterwards.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.walter.authentication.AuthenticationServer;
import ch.walter.authentication.AuthenticationServerDelegate;
import ch.walter.authentication.UserCredentials;
import ch.walter.authentication.UserCredentialsExam;
import ch.walter.authentication.UserCredentialsExamModule;
import ch.walter.exam.R;
import ch.walter.exam.activity.start_page.Action;
import ch.walter.exam.activity.start_page.ActionID;
import ch.walter.exam.activity.start_page.ActionList;
import ch.walter.exam.activity.start_page.ActionsListAdapter;
import ch.walter.exam.activity.start_page.AudioBookDownloader;
import ch.walter.exam.activity.start_page.AudioBookDownloaderClient;
import ch.walter.exam.activity.start_page.AuthenticationServerRequestCode;
import ch.walter.exam.activity.start_page.LecturesDownloader;
import ch.walter.exam.activity.start_page.LecturesDownloaderClient;
import ch.walter.exam.activity.start_page.PFCommunicationThread;
import ch.walter.exam.activity.start_page.PFCommunicationThreadHandler;
import ch.walter.exam.activity.start_page.RequestCode;
import ch.walter.exam.activity.start_page.StartMode;
import ch.walter.exam.activity.start_page.StartPagePreferences;
import ch.walter.exam.bookmarks.BookmarksList;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.EDQuestionsList;
import ch.walter.exam.data.EDTopic;
import ch.walter.exam.statistics.Statistics;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;
import ch.walter.exam.util.FeedbackStatistics;
import ch.walter.exam.util.FilterSettings;
import ch.walter.exam.util.NetworkUtils;
import ch.walter.exam.util.UserSettings;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements the authentication delegate and both downloader client interfaces so that server
 * replies and download outcomes come back as calls on this activity, where they update the fields
 * below and the visible list.
 */
public class StartPageActivity extends Activity implements
AuthenticationServerDelegate, AudioBookDownloaderClient, LecturesDownloaderClient {
    
    private ListView            actionsListView;
    /**
     * Backing list for the adapter of actionsListView; after any change to it,
     * notifyDataSetChanged has to be called on that adapter for the screen to reflect the change.
     */
    private ActionList          actionList;
    /**
     * Persisted flags and topic list file names for downloaded lectures and audio book; read when
     * the lessons section is built and written by the download-complete callbacks.
     */
    private StartPagePreferences preferences;
    /**
     * Current modal progress dialog, shown before a server request or payment check; the callbacks
     * dismiss it and set it to null so later checks skip a second dismiss.
     */
    private ProgressDialog      progressDialog;

    private EDExam              exam;
    /**
     * Created on first use by getLDAPServer, so every request goes through one instance that
     * reports back to this activity.
     */
    private AuthenticationServer ldapServer;
    /**
     * Settings stored in the current exam's folder; replaced whenever saveUserSettings or the
     * device-id and subscription writers store an entry for this exam id, and reloaded after
     * unregistering.
     */
    private UserSettings        userSettings;
    /**
     * Tag of the pending server operation; it is set before each send and read by both delegate
     * callbacks, which switch on it, so it has to be set before any reply can arrive.
     */
    private AuthenticationServerRequestCode asRequestCode;
    /**
     * Screen to open once credentials are available; set by the start and select methods before
     * they may hand off to the credentials page, and read again by the GET_USER_CREDENTIALS result
     * and registerOnLDAPServer.
     */
    private StartMode           startMode;

    /**
     * Name of the module whose subscription start was requested, kept until the success reply so
     * setUserSettingsSubscriptionStart knows which module to date.
     */
    private String              moduleToSubscribe           = "";
    /**
     * Held while a download runs; each of the completion, cancel and error callbacks clears it.
     */
    private AudioBookDownloader audioBookDownloader;
    private LecturesDownloader  lecturesDownloader;
    /**
     * Polling state for a pending payment request id; reused when handlePFCommunicationSuccess
     * starts another polling thread for the same request.
     */
    private PFCommunicationThreadHandler pfCommunicationThreadHandler;
    private PFCommunicationThread pfCommunicationThread;

    
    /*  Activity lifecycle logic. 
     * --------------------------------------------------------------------------------------------- */
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // DataStorage is static and needs a context before the exam or any stored data is read;
        // the application context is passed so the reference does not hold this activity.
        DataStorage.setContext(this.getApplicationContext());
        
        
        // Model failures are only logged, and the view is built whether or not loading succeeded.
        try {
            this.initModelData();
        } catch (Exception e) {
            Log.d("e.driver","StartPageActivity.onCreate() : "+e.getMessage());
        }        
        this.initView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // DataStorage gets its context again before the result handling below touches stored
        // settings.
        DataStorage.setContext(this.getApplicationContext());
        
        // Only RESULT_OK is handled; a cancelled child leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            // RequestCode.valueOf maps the int back to the enum value whose getValue was passed
            // when the child was started.
            switch (RequestCode.valueOf(requestCode)) {
               
                // Credentials from the login page: if they grant this device access to this exam,
                // stale filter settings are cleared, the credentials are stored, the registration
                // entries are adjusted and the screen chosen by startMode opens. PLAY_AUDIO_BOOK
                // has no case here, so a login started from the audio-book entry ends after saving
                // credentials.
                case GET_USER_CREDENTIALS:
                    UserCredentials userCredentials = (UserCredentials) data.getSerializableExtra("USER_CREDENTIALS");
                    if ( this.checkNewUserCredentials(userCredentials) ) {
                        this.deleteFilterSettings(this.exam.getId(),this.exam.getVersion());
                        this.saveUserSettings(userCredentials);
                        updateActionsList();
                        switch ( this.startMode ) {
                            case START_EXAM        : this.showTestMainPage(); break;
                            case SELECT_TOPICS     : this.showTopicsConfig(); break;
                            case SHOW_LECTURES     : this.showLectures(); break;
                            default                : break;
                        }
                    }
                    break;
                    
                case ADDITIONAL_MODULES_PURCHASE : this.onAdditionalModulesPurchase(data); break;
                // A test page returning RESULT "LOAD" is passed up the chain: this activity puts
                // the same extra on its own intent, returns RESULT_OK to its caller and finishes.
                // Any other RESULT value keeps this page open.
                case START_TEST : 
                    if (data.getStringExtra("RESULT").equals("LOAD")) {
                        getIntent().putExtra("RESULT", "LOAD");
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
                // Same pass-up as for START_TEST, for a LOAD result from the topics configuration
                // page.
                case TOPICS_CONFIG : 
                    if (data.getStringExtra("RESULT").equals("LOAD")) {
                        getIntent().putExtra("RESULT", "LOAD");
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
                default: break;
            }
        }
    }
    
    /**
     * Handles a completed purchase from LoginPurchasePage. Filter settings are cleared first
     * because the set of usable topics can change. For the PayPal payment type the pay key,
     * payment mail and chosen topic indexes are sent as an update tagged UPDATE_USER_SETTINGS,
     * whose reply saves the new credentials. Otherwise a payment request id, if present, is polled
     * on a PFCommunicationThread whose handler reports back through handlePFCommunicationSuccess.
     */
    protected void onAdditionalModulesPurchase( Intent data ) {

        this.deleteFilterSettings(this.exam.getId(),this.exam.getVersion());
        if ( data.getStringExtra("PAYMENT_TYPE").equals("PayPal") ) {
            Toast.makeText(this,"The payment succeded.",Toast.LENGTH_LONG).show();
            // The dialog is indeterminate and not cancelable (final argument false), so it stays
            // until a server callback dismisses it.
            this.progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.checking_settings), true, false);
            this.asRequestCode = AuthenticationServerRequestCode.UPDATE_USER_SETTINGS;
            String payKey = data.getStringExtra("EXTRA_PAY_KEY");
            String paymentMail = data.getStringExtra("EMAIL_ADDRESS");
            @SuppressWarnings("unchecked")
            ArrayList<String> selectedTopicIndexList = (ArrayList<String>) data.getSerializableExtra("TOPIC_INDEX_LIST");
            // The device identity (unique id, device name, Android version) is sent with the
            // payment data so the server can tie the purchase to this registration.
            this.getLDAPServer().sendUpdateUserCredentials(this.userSettings.getUserId(), 
                    this.exam.getId(), 
                    Config.getUniqueID(this), 
                    Config.getDeviceName(), 
                    Config.getAndroidVersion(), 
                    payKey, 
                    paymentMail,
                    selectedTopicIndexList);
        }
        else {
            // With no request id there is nothing to poll, so neither a dialog nor a thread is
            // started.
            String requestID = data.getStringExtra("REQUEST_ID");
            boolean didPressClose = data.getBooleanExtra("PRESSED_CLOSE", false);
            
            if ( requestID != null ) {
                this.progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.checking_settings), true, false);
                this.pfCommunicationThreadHandler = new PFCommunicationThreadHandler(requestID,this);
                // An acceptable period of 5000 is given to the handler only when the user left the
                // payment page without pressing close; otherwise the handler keeps whatever it was
                // constructed with.
                if ( !didPressClose) {
                    this.pfCommunicationThreadHandler.setAcceptablePeriod(5000L);
                }
                this.pfCommunicationThread = new PFCommunicationThread(requestID,pfCommunicationThreadHandler);
                pfCommunicationThread.start();
            }
        }
    }
    
    
    /**
     * Re-adds the RESUME_TEST entry after returning from a test that saved progress; the contains
     * check keeps it from being added twice, and ActionList.add is given START_TEST together with
     * the new action.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( !this.actionList.contains(ActionID.RESUME_TEST) ) {
            if ( Statistics.savedDataExists(this, this.exam.getId(), this.exam.getVersion()) ) {
                this.actionList.add(ActionID.START_TEST, new Action( ActionID.RESUME_TEST,this.getResourceString(R.string.resume_test),R.drawable.icon_reload_32,"") );
                ((BaseAdapter)this.actionsListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }
    

    /* -------------------------------------------------------------------------------------------
     * Controller. 
     * --------------------------------------------------------------------------------------------- */

    
    protected void addBuyAdditionalModulesAction() {
        // Adds the buy entry only when at least one topic is unsubscribed; with every topic
        // subscribed, or no topics at all, nothing is added. The topic flags have to be synced
        // from user settings before this runs.
        EDQuestionsList questionsList = this.exam.getQuestionsList();
        boolean enable = false; 
        for ( int i = 0; i < questionsList.getTopicsCount(); ++i ) {
            if ( questionsList.getTopic(i).isSubscribed() == false ) { enable = true; break; }
        }
        if ( enable ) {
            this.actionList.add( new Action(ActionID.BUY_ADDITIONAL_MODULES,this.getResourceString(R.string.buy_additional_modules),R.drawable.a_main_page_item_icon_buy,"") );
        }
    }
    
    
    /**
     * Opens the purchase page after re-syncing each topic's subscribed, expired and
     * expiration-date values from the stored modules, so the page sees current ownership. Without
     * a network only the connection-failed message is shown. The outcome returns through
     * onActivityResult as ADDITIONAL_MODULES_PURCHASE.
     */
    protected void buyAdditionalModules() {
        if ( !NetworkUtils.isNetworkAvailable(this) ) {
            this.showMessage(this.getResources().getString(R.string.connection_failed));
        } else {
            ArrayList<EDTopic> edTopicList = this.exam.getQuestionsList().getTopicList();
            UserCredentialsExam userCredentialsExam = this.userSettings.getExam();
            for ( int i = 0; i < edTopicList.size(); ++i ) {
                EDTopic edTopic = edTopicList.get(i);
                // Reset first so a topic with no module of the same name ends up unsubscribed; a
                // match copies the module's state and stops the inner scan.
                edTopic.setSubscribed(false);
                for ( UserCredentialsExamModule userCredentialsExamModule : userCredentialsExam.getModulesList() ) { 
                    if ( userCredentialsExamModule.getName().equals(edTopic.getTopicID())) {
                        edTopic.setSubscribed(true);
                        edTopic.setExpired(userCredentialsExamModule.isExpired());
                        edTopic.setExpirationDateString(userCredentialsExamModule.getExpirationDateString());
                        break;
                    }
                }
            }
            Intent intent = new Intent(this,LoginPurchasePage.class);
            intent.putExtra("CREATE_USER", false);
            intent.putExtra("EXAM", this.exam);
            intent.putExtra("USER_ID", this.userSettings.getUserId());
            this.startActivityForResult(intent, RequestCode.ADDITIONAL_MODULES_PURCHASE.getValue());
        }    
    }

    
    /**
     * An empty stored device id means the exam is not yet bound to a device, so any device passes;
     * otherwise the stored id must equal this device's Config.getUniqueID.
     */
    protected boolean checkDeviceId(String deviceId) {
        if ( "".equals(deviceId) ) { 
            return true; 
        } else 
            if ( (Config.getUniqueID(this)).equals(deviceId)) {
                return true; 
            } else {
                return false;
            } 
    }

    
    /**
     * Accepts credentials only if they list this exam (name compared to the exam id ignoring
     * case), bind it to no device or to this one, and hold at least one unexpired module. The
     * first matching exam entry decides. Each failure shows a message with __USER_NAME__ replaced
     * by the user id and returns false. Example: a matching entry whose two modules are both
     * expired, or that has no modules, falls through the module loop and shows the expired
     * message.
     */
    protected boolean checkNewUserCredentials( UserCredentials userCredentials )
    {
        for ( int i = 0; i < userCredentials.getExamsList().size(); ++i )
        {
            UserCredentialsExam userCredentialsExam = userCredentials.getExamsList().get(i);
            if ( this.exam.getId().equalsIgnoreCase( userCredentialsExam.getName()) )
            {
                if ( !this.checkDeviceId( userCredentialsExam.getDeviceId()) )
                {
                    this.showMessage(
                            this.getResourceString(R.string.the_user_has_registered_another_device_for_the_exam)
                            .replace("__USER_NAME__",userCredentials.getUserId()));
                    return false;
                }
                for ( UserCredentialsExamModule ucem : userCredentialsExam.getModulesList()) {
                    if ( !ucem.isExpired() ) { return true; } 
                }
                this.showMessage(
                        this.getResourceString(R.string.the_exam_subscription_of_the_user_has_expired)
                        .replace("__USER_NAME__",userCredentials.getUserId()));
                return false;
            }
        }
        this.showMessage(
                this.getResourceString(R.string.the_user_has_no_access_to_this_exam)
                .replace("__USER_NAME__",userCredentials.getUserId()));
        return false;        
    }
    
    
    /**
     * Clears filter settings for the whole group the exam belongs to: every id in the EDriver
     * list, or every id in both truck lists when the exam is in either one, else just this exam.
     * Each group deletion runs with the DataStorage folder set to that sibling id, and the same
     * examVersion is used for every sibling.
     */
    protected void deleteFilterSettings( String examId, String examVersion ) {
        String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
        if (Config.getEDriverExamIDList().contains(examId)) {
            for ( String eDExamId : Config.getEDriverExamIDList() ) {
                DataStorage.getExamDataStorage().setFolderName(eDExamId);
                FilterSettings.Builder.deleteFilterSettings(this,eDExamId,examVersion);
            }
        } else if (Config.getEDriverTruckExamIDList().contains(examId) 
                || Config.getEDriverTruckCZVExamIDList().contains(examId)) {
            for ( String eDExamId : Config.getEDriverTruckExamIDList() ) {
                DataStorage.getExamDataStorage().setFolderName(eDExamId);
                FilterSettings.Builder.deleteFilterSettings(this,eDExamId,examVersion);
            }
            for ( String eDExamId : Config.getEDriverTruckCZVExamIDList() ) {
                DataStorage.getExamDataStorage().setFolderName(eDExamId);
                FilterSettings.Builder.deleteFilterSettings(this,eDExamId,examVersion);
            }
        } else {
            FilterSettings.Builder.deleteFilterSettings(this,examId,examVersion);
        }
        // The saved folder is restored so later storage calls for this exam read from its own
        // folder again.
        DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
    }
    
    
    /**
     * Clears stored user settings through UserSettings.Builder.deleteAllUserSettings; callers
     * rebuild userSettings from storage afterwards.
     */
    protected void deleteUserSettings( UserSettings userSettings ) {
        UserSettings.Builder.deleteAllUserSettings(this);
    }
    
    
    /**
     * Callback from the payment polling handler. NOT_FOUND with didFail set starts a fresh thread
     * with the same request id and handler, so polling repeats; NOT_FOUND without it ends polling
     * and drops the dialog. Any other result is split on "~" into the user id and password that
     * sendGetUserCredentials takes, and fresh credentials are requested under
     * UPDATE_USER_SETTINGS. Example: "u1~p1" requests credentials for user u1 with password p1.
     */
    public void handlePFCommunicationSuccess(String transactionResult, boolean didFail, String requestID ) {
        
        if ( transactionResult.equals("NOT_FOUND") ) {
            if ( didFail ) {
                this.pfCommunicationThread = new PFCommunicationThread(requestID,pfCommunicationThreadHandler);
                pfCommunicationThread.start();            
            } else {
                this.progressDialog.dismiss();
            }
        } else {
            String[] transactionResultList = transactionResult.split("~");
            this.asRequestCode = AuthenticationServerRequestCode.UPDATE_USER_SETTINGS;
            this.getLDAPServer().sendGetUserCredentials(this.exam.getId(), transactionResultList[0], transactionResultList[1]);
        }
    }
    
    /* -------------------------------------------------------------------------------------------
     * Model interface 
     * --------------------------------------------------------------------------------------------- */

    private void _initActionsListLessonsSection() {
        // Lessons section: a lectures entry and then an audio-book entry, each shown as a start
        // action once downloaded and as a download action otherwise. The section header text is
        // placed on the first entry of the section only, which is why the audio-book entry gets it
        // only when the exam has no lectures.
        if (this.exam.doesContainLectures()) {
            if (this.preferences.isLecturesDownloaded()) {
                this.actionList.add(new Action(ActionID.START_LECTURES, this.getResourceString(R.string.lessons_button), R.drawable.icon_book_32, this.getResourceString(R.string.lessons_section_header)) );
            } else {
                this.actionList.add(new Action(ActionID.DOWNLOAD_LECTURES, this.getResourceString(R.string.start_page_download_lectures_button), R.drawable.icon_book_32, this.getResourceString(R.string.lessons_section_header)) );
            }
        }
        if (this.exam.doesContainAudioBook()) {
            String lessonsSectionHeader = "";
            if ( !this.exam.doesContainLectures() ) {
                lessonsSectionHeader = this.getResourceString(R.string.lessons_section_header);
            }
            if (this.preferences.isAudioBookDownloaded()) {
                this.actionList.add(new Action(ActionID.START_AUDIO_BOOK, this.getResourceString(R.string.start_page_audio_book_button), R.drawable.icon_audio_32, lessonsSectionHeader) );
            } else {
                this.actionList.add(new Action(ActionID.DOWNLOAD_AUDIO_BOOK, this.getResourceString(R.string.start_page_download_audio_book_button), R.drawable.icon_audio_32, lessonsSectionHeader) );
            }
        }
    }
    
    
    private void _initActionsListPractiseSection() {
        // Start test always carries the practice header; resume is added only when statistics were
        // saved for this exam id and version, the same check onResume uses.
        this.actionList.add(new Action(ActionID.START_TEST, this.getResourceString(R.string.start_test),R.drawable.icon_play_32,this.getResourceString(R.string.practise_section_header)) );
        if (Statistics.savedDataExists(this,this.exam.getId(),this.exam.getVersion()))
        {
            this.actionList.add( new Action( ActionID.RESUME_TEST,this.getResourceString(R.string.resume_test),R.drawable.icon_reload_32,"") );
        }
        this.actionList.add( new Action( ActionID.TEST_SETTINGS,this.getResourceString(R.string.test_settings),R.drawable.icon_cog_32,"") );
    }

        
    /**
     * Unregister and buy entries appear only for a registered device: stored settings exist for
     * this exam and their device id is non-empty.
     */
    private void _initActionsListRegisterSection() {
        
        if ( this.userSettings.getExam() != null && !this.userSettings.getExam().getDeviceId().equals("") ) {
            this.actionList.add(new Action(ActionID.UNREGISTER_DEVICE, this.getResourceString(R.string.unregister_device),R.drawable.icon_x_32,this.getResourceString(R.string.register_section_header)) );
            this.addBuyAdditionalModulesAction();
        }
    }

    
    /**
     * Creates the ActionList instance that _initListView later hands to the adapter, so this has
     * to run before initView. Later rebuilds go through _reinitActionsList, which clears this same
     * instance instead of replacing it.
     */
    private void _initActionsList() {

        //In this method the list is initialized for the first time.
        
        this.actionList = new ActionList();
        this._initActionsListLessonsSection();
        this._initActionsListPractiseSection();
        this._initActionsListRegisterSection();
    }

    
    /**
     * Loads preferences, the exam file named by the EXAM_FILE_NAME extra and the stored user
     * settings, then, for a protected exam, marks each topic subscribed or not from the stored
     * modules, and finally builds the action list from that state. Bookmarks go to a file named
     * from exam name plus version, so name "B" with version "2" gives "B2.bookmarks".
     */
    private void initModelData() 
            throws IOException,
            ClassNotFoundException  
    {
        
        // The exam is initialized using the intent information.
        new StartPagePreferences.Builder();
        this.preferences = StartPagePreferences.Builder.create();
        String examFileName = getIntent().getStringExtra("EXAM_FILE_NAME");
        this.exam = new EDExam(this,examFileName);
        BookmarksList.setFileName(this.exam.getName() + this.exam.getVersion() + ".bookmarks");
        
        // The user settings is read from the local storage.
        this.userSettings = UserSettings.Builder.createUserSettings(this);
        
        // If the user have added/removed modules, then this need to be set in the exam.
        if ( this.userSettings.getExam() != null
                && this.exam.isProtected()
                ) {
            // Topic flags are recomputed only for protected exams with stored exam settings; any
            // other exam keeps the flags it was loaded with.
            EDQuestionsList questionsList = this.exam.getQuestionsList();
            for ( int i = 0; i < questionsList.getTopicsCount(); ++i ) {
                EDTopic edTopic = questionsList.getTopic(i);
                edTopic.setSubscribed(false);
                for ( UserCredentialsExamModule userCredentialsExamModule : userSettings.getExam().getModulesList() ) { 
                    if ( userCredentialsExamModule.getName().equals(edTopic.getTopicID())) {
                        edTopic.setSubscribed(true);
                        edTopic.setExpired(userCredentialsExamModule.isExpired());
                        edTopic.setExpirationDateString(userCredentialsExamModule.getExpirationDateString());
                        break;
                    }
                }
            }
        }
        this._initActionsList();
    }
    
    
    /**
     * requestFeature has to be called before setContentView, since Android rejects window features
     * once content is set; the list and title steps then look up views in the inflated main_page
     * layout.
     */
    private void initView() {

        // Hide the title bar.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The layout is specified.
        this.setContentView(R.layout.main_page);
        this._initListView();
        this._initTitleView();
    }

   
    // In this method the list is refreshed. 
    
    private void _reinitActionsList() {
        // Clears the list object the adapter already holds and rebuilds the three sections in
        // their fixed order, so the caller only needs to notify the adapter.
        this.actionList.clear();
        this._initActionsListLessonsSection();
        this._initActionsListPractiseSection();
        this._initActionsListRegisterSection();
    }


    /* -------------------------------------------------------------------------------------------
     * View interface
     * --------------------------------------------------------------------------------------------- */
   
    
    private void _initListView() {
        this.setActionsListView((ListView) findViewById(R.id.mainPage_actionsList));
        this.getActionsListView().setAdapter( new ActionsListAdapter(this,this.actionList) );            
        // A transparent cache color hint stops the list from painting a solid background behind
        // rows while scrolling.
        this.getActionsListView().setCacheColorHint(Color.TRANSPARENT);
        this.getActionsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
                // The item id is cast and used as an index into actionList, so the adapter's item
                // ids have to match list positions for the tapped row to map to the right action.
                switch (actionList.get((int) id).getId()) {
                case START_AUDIO_BOOK: startAudioBookPlayer(); break;
                case START_LECTURES: startLectures(); break;
                case START_TEST:  startExam(); break;
                case RESUME_TEST: resumeExam(); break;
                case DOWNLOAD_AUDIO_BOOK: downloadAudioBook(); break;
                case DOWNLOAD_LECTURES: downloadLectures(); break;
                case TEST_SETTINGS: selectTopics(); break;
                case BUY_ADDITIONAL_MODULES: buyAdditionalModules(); break;
                case UNREGISTER_DEVICE:  unregisterDevice(); break;
                default : break;                    
                } 
            }
        });
    }    
    
    
    private void _initTitleView() {
        final TextView examTitle = (TextView) findViewById(R.id.exam_title_label);
        examTitle.setText(this.exam.getName());
    }
    
    
    /**
     * Rebuilds the list from current preferences and settings and refreshes the view; the
     * download-complete callbacks use it so a download entry turns into a start entry.
     */
    public void _reloadActionsList() {
        this._reinitActionsList();
        ((BaseAdapter)this.actionsListView.getAdapter()).notifyDataSetChanged();
    }


    /**
     * Transport-level failure for whichever request asRequestCode names. The dialog is dismissed
     * first. With no network the server's description is replaced by the connection-failed text.
     * For UPDATE_USER_SETTINGS nothing is shown unless userSettings.isExpired reports true for the
     * exam's no-credentials-update tolerance; then the exam's own message is shown and any child
     * started with START_TEST is finished.
     */
    @Override
    public void authenticationSeverErrorReceived(String errorDescription) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        
        if ( !NetworkUtils.isNetworkAvailable(this) ) {
            errorDescription = this.getResourceString(R.string.connection_failed);
        }
        switch ( this.asRequestCode ) {
        // Each message is the localized prefix followed directly by the description.
        case REGISTER_DEVICE: this.showMessage(this.getResourceString(R.string.device_registering_failed) + errorDescription); break;
        case START_MODULE_SUBSCRIPTION: this.showMessage(this.getResourceString(R.string.starting_subscription_failed) + errorDescription);break;
        case UNREGISTER_DEVICE: this.showMessage(this.getResourceString(R.string.device_unregistering_failed) + errorDescription); break;
        case UPDATE_USER_SETTINGS:
            if ( this.userSettings.isExpired(this.exam.getNoCredentialsUpdateTolerance() ) ) {
                this.showMessage(this.exam.getNoCredentialsUpdateErrorMessage());
                this.finishActivity(RequestCode.START_TEST.getValue()); 
            }
            break;
        default: break;
        }
    }

    
    /**
     * Completes registration one step per server round trip: register the device if no device id
     * is stored, else start the first module whose subscription start is empty, else open the
     * screen for startMode. Each successful reply calls back here through userCredentialsReceived,
     * so with two unstarted modules the order is device, first module, second module, then the
     * screen.
     */
    protected void registerOnLDAPServer() {
        if ( this.userSettings.getExam().getDeviceId().equals("") ) {
            this.registerDevice();
        } else {
            for ( UserCredentialsExamModule module : this.userSettings.getExam().getModulesList() ) {
                if ( module.getSubscriptionStart().equals("") ) {
                    this.startModuleSubscription( module.getName() );
                    return;
                }
            }
            switch (this.startMode) {
                case START_EXAM: this.showTestMainPage(); break;
                case SELECT_TOPICS: this.showTopicsConfig(); break;
                case SHOW_LECTURES: this.showLectures(); break;
                default: break;
            }
        }
    }

    
    protected void registerDevice() {
        this.asRequestCode = AuthenticationServerRequestCode.REGISTER_DEVICE;
        this.progressDialog = ProgressDialog.show(this, "",getResourceString(R.string.registering_the_device), true, false);
        // Sends this device's unique id, device name and Android version for the stored user and
        // exam; the success branch then stores the id and continues registerOnLDAPServer.
        this.getLDAPServer().sendSetDeviceId(
                this.userSettings.getUserId(), 
                this.exam.getId(), 
                Config.getUniqueID(this), 
                Config.getDeviceName(),
                Config.getAndroidVersion());
    }
    
    
    /**
     * Stores one settings entry per exam in the credentials, each under a folder named after that
     * exam, and adopts the entry whose name equals this exam's id exactly, unlike the
     * case-insensitive match in checkNewUserCredentials. If no entry matches, userSettings keeps
     * its previous value. The original folder is restored at the end.
     */
    protected void saveUserSettings(UserCredentials userCredentials) {
        String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
        for (UserCredentialsExam userCredentialsExam : userCredentials.getExamsList()) {
            DataStorage.getExamDataStorage().setFolderName(userCredentialsExam.getName());
            UserSettings userSettings = UserSettings.Builder.createUserSettings(userCredentialsExam.getName(), userCredentials);
            UserSettings.Builder.saveUserSettings(this,userSettings);
            if (userCredentialsExam.getName().equals(this.exam.getId())) {
                this.userSettings = userSettings;
            }
        }
        DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
    }
    

    /**
     * Writes the device id into stored settings for every exam in this exam's group, following the
     * same grouping as deleteFilterSettings. EDriver siblings are loaded and saved without a
     * saved-data check, while truck siblings are touched only where saved data exists. Outside any
     * group the passed settings object is changed and saved in the current folder. The entry for
     * this exam id becomes userSettings.
     */
    protected void setUserSettingsDeviceID( UserSettings userSettings, String deviceID ) {
        if (Config.getEDriverExamIDList().contains(this.exam.getId())) {
            String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
            for (String examId : Config.getEDriverExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                tempUserSettings.getExam().setDeviceId(deviceID);
                UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                if (examId.equals(this.exam.getId())) {
                    this.userSettings = tempUserSettings;
                }
            }
            DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
        } else if (Config.getEDriverTruckExamIDList().contains(this.exam.getId())
                || Config.getEDriverTruckCZVExamIDList().contains(this.exam.getId())) {
            String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
            for (String examId : Config.getEDriverTruckExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                if (UserSettings.Builder.savedDataExists(this)) {
                    UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                    tempUserSettings.getExam().setDeviceId(deviceID);
                    UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                    if (examId.equals(this.exam.getId())) {
                        this.userSettings = tempUserSettings;
                    }
                }
            }
            for (String examId : Config.getEDriverTruckCZVExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                if (UserSettings.Builder.savedDataExists(this)) {
                    UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                    tempUserSettings.getExam().setDeviceId(deviceID);
                    UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                    if (examId.equals(this.exam.getId())) {
                        this.userSettings = tempUserSettings;
                    }
                }
            }
            DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
        } else {
            userSettings.getExam().setDeviceId(deviceID);
            UserSettings.Builder.saveUserSettings(this,userSettings);
        }
    }

    
    /**
     * Records the current date, formatted yyyy/MM/dd, as the subscription start of the module
     * named moduleName in stored settings for the exam's group. A truck exam walks both truck
     * lists, checking saved data only for the CZV folders; a CZV exam walks only the CZV list; an
     * EDriver exam walks the EDriver list. The entry for this exam id becomes userSettings and the
     * folder is restored.
     */
    protected void setUserSettingsSubscriptionStart( UserSettings userSettings, String moduleName ) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        dateFormat.format(new Date());
        UserCredentialsExamModule module;
        if (Config.getEDriverExamIDList().contains(this.exam.getId())) {
            String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
            for (String examId : Config.getEDriverExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                for (Iterator<UserCredentialsExamModule> iter = tempUserSettings.getExam().getModulesList().iterator(); iter.hasNext(); ) {
                    module = iter.next();
                    if (module.getName().equals(moduleName)) {
                        // Only the first module with this name gets the date; the break leaves any
                        // later ones as they were.
                        module.setSubscriptionStart( dateFormat.format(new Date()) );
                        break;
                    }
                }
                UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                if (examId.equals(this.exam.getId())) {
                    this.userSettings = tempUserSettings;
                }
            }
            DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
        } else if (Config.getEDriverTruckExamIDList().contains(this.exam.getId())) {
            String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
            for (String examId : Config.getEDriverTruckExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                for (Iterator<UserCredentialsExamModule> iter = tempUserSettings.getExam().getModulesList().iterator(); iter.hasNext(); ) {
                    module = iter.next();
                    if (module.getName().equals(moduleName)) {
                        module.setSubscriptionStart( dateFormat.format(new Date()) );
                        break;
                    }
                }
                UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                if (examId.equals(this.exam.getId())) {
                    this.userSettings = tempUserSettings;
                }
            }
            for (String examId : Config.getEDriverTruckCZVExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                if (UserSettings.Builder.savedDataExists(this)) {
                    UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                    for (Iterator<UserCredentialsExamModule> iter = tempUserSettings.getExam().getModulesList().iterator(); iter.hasNext(); ) {
                        module = iter.next();
                        if (module.getName().equals(moduleName)) {
                            module.setSubscriptionStart( dateFormat.format(new Date()) );
                            break;
                        }
                    }
                    UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                    if (examId.equals(this.exam.getId())) {
                        this.userSettings = tempUserSettings;
                    }
                }
            }
            DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
        } else if (Config.getEDriverTruckCZVExamIDList().contains(this.exam.getId())) {
            String tempDataFolderName = DataStorage.getExamDataStorage().getFolderName();
            for (String examId : Config.getEDriverTruckCZVExamIDList()) {
                DataStorage.getExamDataStorage().setFolderName(examId);
                UserSettings tempUserSettings = UserSettings.Builder.createUserSettings(this);
                for (Iterator<UserCredentialsExamModule> iter = tempUserSettings.getExam().getModulesList().iterator(); iter.hasNext(); ) {
                    module = iter.next();
                    if (module.getName().equals(moduleName)) {
                        module.setSubscriptionStart( dateFormat.format(new Date()) );
                        break;
                    }
                }
                UserSettings.Builder.saveUserSettings(this,tempUserSettings);
                if (examId.equals(this.exam.getId())) {
                    this.userSettings = tempUserSettings;
                }
            }
            DataStorage.getExamDataStorage().setFolderName(tempDataFolderName);
        } else {
            // Outside any group only the passed settings object is updated and saved in the
            // current folder.
            for (Iterator<UserCredentialsExamModule> iter = userSettings.getExam().getModulesList().iterator(); iter.hasNext(); ) {
                module = iter.next();
                if (module.getName().equals(moduleName)) {
                    module.setSubscriptionStart( dateFormat.format(new Date()) );
                    break;
                }
            }
            UserSettings.Builder.saveUserSettings(this,userSettings);
        }
    }

    
    /**
     * For a protected exam with no stored user id, the credentials page opens and its
     * GET_USER_CREDENTIALS result later opens the topics page via startMode. With a user id, an
     * update request is sent and the topics page opens at once without waiting; the reply arrives
     * later through userCredentialsReceived.
     */
    protected void selectTopics() {
        this.startMode = StartMode.SELECT_TOPICS;
        if ( this.exam.isProtected() ) {
            if ("".equals(userSettings.getUserId())) {
                Intent intent = new Intent(this,UserSettingsPage.class);
                intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
                intent.putExtra("EXAM", this.exam);
                this.startActivityForResult(intent, RequestCode.GET_USER_CREDENTIALS.getValue());
                return;
            }
            this.updateUserSettings();
        }
        this.showTopicsConfig();
    }

    
    /**
     * Counts a start, sends a credentials refresh for protected exams without waiting for it, then
     * opens the test page with the statistics saved for this exam id and version, or with new
     * statistics over the exam's question list when none load. Unlike startExam there is no
     * user-id check and no filter or expiry pruning.
     */
    protected void resumeExam() {
        
        FeedbackStatistics.instance(this).incrementStartCount(this);
        
        this.startMode = StartMode.START_EXAM;
        if ( this.exam.isProtected() ) {
            this.updateUserSettings();
        }
        
        Statistics statistics = Statistics.loadInstance(this,this.exam.getId(),this.exam.getVersion());
        if ( statistics == null ) {
            EDQuestionsList questionsList = this.exam.getQuestionsList();
            statistics = new Statistics(questionsList, this.exam.getId(),this.exam.getVersion());
        }
        Intent intent = new Intent(this, TestMainPage.class);
        intent.putExtra("ADD_FEEDBACK_URL", this.exam.getAddFeedbackURL());
        intent.putExtra("EXAM_ID", this.exam.getId());
        intent.putExtra("STATISTICS_DATA", statistics);
        intent.putExtra("IS_EXAM_PROTECTED", this.exam.isProtected());
        this.startActivityForResult(intent, RequestCode.START_TEST.getValue());
        
    }
    

    
    /**
     * Passes the stored audio-book topic list file name to the player; a result with request code
     * AUDIO_BOOK reaches the default case in onActivityResult.
     */
    protected void showAudioBookPlayer() {
        String audioBookTopicListFileName = this.preferences.getAudioBookTopicListFileName();
        Intent intent = new Intent(this, AudioBookPlayerActivity.class);
        intent.putExtra("AUDIO_BOOK_TOPIC_LIST_FILE_NAME", audioBookTopicListFileName);
        this.startActivityForResult(intent, RequestCode.AUDIO_BOOK.getValue());        
    }

    
    /**
     * Passes the stored lecture topic list file name; a LECTURES result reaches the default case
     * in onActivityResult.
     */
    protected void showLectures() {
        String lectureTopicListFileName = this.preferences.getLecturesTopicListFileName();
        Intent intent = new Intent(this, LecturesActivity.class);
        intent.putExtra("LECTURE_TOPIC_LIST_FILE_NAME", lectureTopicListFileName);
        this.startActivityForResult(intent, RequestCode.LECTURES.getValue());        
    }

    
    /**
     * Cancelable dialog whose single OK button just closes it; used for credential and server
     * messages.
     */
    protected void showMessage( String message ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(this.getResourceString(R.string.ok), null);
        builder.create().show();
    }

    
    /**
     * Builds a new test from an EDQuestionsList constructed from the exam's list, applies the
     * stored filter settings, and for a protected exam removes every topic that lacks an unexpired
     * module of the same name. Walking from the last index down keeps the remaining indexes valid
     * while removing. Example: topics A, B, C with only B live: C goes at index 2, B stays, A goes
     * at index 0, leaving B.
     */
    protected void showTestMainPage() {
        EDQuestionsList questionsList = new EDQuestionsList(this.exam.getQuestionsList());
        FilterSettings filterSettings = FilterSettings.Builder.createFilterSettings(this, this.exam.getId(),this.exam.getVersion(),questionsList.getTopicsCount());
        questionsList.applyFilter(this,filterSettings);
        if ( this.exam.isProtected() ) {
            for ( int i = questionsList.getTopicsCount() - 1; i >= 0; --i ) {
                EDTopic edTopic = questionsList.getTopic(i);
                // A topic counts as expired unless a module named like its id exists and is not
                // expired; the first module with that name decides.
                boolean isExpired = true;
                for ( UserCredentialsExamModule userCredentialsExamModule : userSettings.getExam().getModulesList() ) { 
                    if ( userCredentialsExamModule.getName().equals(edTopic.getTopicID())) {
                        if ( !userCredentialsExamModule.isExpired()) {
                            isExpired = false;
                        }
                        break;
                    }
                }
                if ( isExpired ) { questionsList.removeTopic(i); }
            }
        }
        Statistics statistics = new Statistics(questionsList, this.exam.getId(),this.exam.getVersion());
        Intent intent = new Intent(this, TestMainPage.class);
        intent.putExtra("ADD_FEEDBACK_URL", this.exam.getAddFeedbackURL());
        intent.putExtra("EXAM_ID", this.exam.getId());
        intent.putExtra("IS_EXAM_PROTECTED", this.exam.isProtected());
        intent.putExtra("STATISTICS_DATA", statistics);
        this.startActivityForResult(intent, RequestCode.START_TEST.getValue());
    }
    

    
    /**
     * Gives the topics page the stored exam settings as protection info plus the exam; a LOAD
     * result is passed up in onActivityResult.
     */
    protected void showTopicsConfig() {
        Intent intent = new Intent(this, TopicsConfigPage.class);
        intent.putExtra("PROTECTION_INFO", userSettings.getExam());
        intent.putExtra("EXAM", this.exam);
        this.startActivityForResult(intent, RequestCode.TOPICS_CONFIG.getValue());
    }
    

    
    /**
     * Counts a start, then for a protected exam either asks for credentials, resuming later
     * through startMode START_EXAM, or sends a refresh without waiting; finally a new test is
     * built from the filtered question list.
     */
    protected void startExam() {

        FeedbackStatistics.instance(this).incrementStartCount(this);
        
        this.startMode = StartMode.START_EXAM;
        if ( this.exam.isProtected() ) {
            if ("".equals(this.userSettings.getUserId())) {
                Intent intent = new Intent(this,UserSettingsPage.class);
                intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
                intent.putExtra("EXAM", this.exam);
                this.startActivityForResult(intent, RequestCode.GET_USER_CREDENTIALS.getValue());
                return;
            }
            this.updateUserSettings();
        }
        this.showTestMainPage();
    }

    
    protected void downloadAudioBook() {
        
        // Starts an asynchronous download from the exam's audio-book manifest URL into the exam
        // data storage; the downloader reports through the OnAudioBookDownload callbacks. Without
        // a network the dialog offers only Cancel.
        if ( !NetworkUtils.isNetworkAvailable(this) ) {
            this.showAlertDialog(this.getResourceString(R.string.connection_failed));
        } else {
            this.audioBookDownloader = new AudioBookDownloader(this,DataStorage.getExamDataStorage(),this);
            this.audioBookDownloader.download(this.exam.getAudioBookManifestUrl());
        }
    }
    
    
    
    protected void downloadLectures() {
        
        // Same pattern for lectures, reporting through the OnLecturesDownload callbacks.
        if ( !NetworkUtils.isNetworkAvailable(this) ) {
            this.showAlertDialog(this.getResourceString(R.string.connection_failed));
        } else {
            this.lecturesDownloader = new LecturesDownloader(this,DataStorage.getExamDataStorage(),this);
            this.lecturesDownloader.download(this.exam.getLecturesManifestUrl());
        }
    }
    
    @Override
    public void OnAudioBookDownloadCanceled() {
        // Clearing the reference on cancel lets a later tap create a fresh downloader.
        this.audioBookDownloader = null;
        Toast.makeText(this, this.getResourceString(R.string.download_was_canceled), Toast.LENGTH_LONG).show();
    }


    /**
     * Marks the audio book downloaded and stores its topic list file name, then rebuilds the list
     * so the download entry becomes a start entry. A failure while saving preferences is only
     * logged, and the list is rebuilt from whatever the preferences then hold.
     */
    @Override
    public void OnAudioBookDownloadComplete(String audioBookTopicListFileName) {
        this.audioBookDownloader = null;
        try {
            this.preferences.setAudioBookDownloaded(true);
            this.preferences.setAudioBookTopicListFileName(audioBookTopicListFileName);
        } catch (Exception e) {
            Log.d("e.driver","OnAudioBookDownloadComplete() : "+e.getMessage());
        } 
        _reloadActionsList();
        Toast.makeText(this, this.getResourceString(R.string.download_complete), Toast.LENGTH_LONG).show();
    }


    /**
     * Shows the connection-failed text in place of the downloader's message.
     */
    @Override
    public void OnAudioBookDownloadError(String message) {
        this.audioBookDownloader = null;
        Toast.makeText(this, this.getResourceString(R.string.connection_failed), Toast.LENGTH_LONG).show();
    }
    
    
    @Override
    public void OnLecturesDownloadCanceled() {
        this.lecturesDownloader = null;
        Toast.makeText(this, this.getResourceString(R.string.download_was_canceled), Toast.LENGTH_LONG).show();
    }


    /**
     * Lecture counterpart of the audio-book completion: a logged preference failure still leads to
     * a rebuild from the current preference values.
     */
    @Override
    public void OnLecturesDownloadComplete(String lecturesTopicListFileName) {
        this.lecturesDownloader = null;
        try {
            this.preferences.setLecturesDownloaded(true);
            this.preferences.setLecturesTopicListFileName(lecturesTopicListFileName);
        } catch (Exception e) {
            Log.d("e.driver","OnLecturesDownloadComplete() : "+e.getMessage());
        } 
        _reloadActionsList();
        Toast.makeText(this, this.getResourceString(R.string.download_complete), Toast.LENGTH_LONG).show();
    }


    @Override
    public void OnLecturesDownloadError(String message) {
        this.lecturesDownloader = null;
        Toast.makeText(this, this.getResourceString(R.string.connection_failed), Toast.LENGTH_LONG).show();
    }
    

    
    /**
     * Same gate as startExam with startMode PLAY_AUDIO_BOOK; the GET_USER_CREDENTIALS handler has
     * no case for this mode, so after logging in the player opens only on a later tap.
     */
    protected void startAudioBookPlayer() {
        
        FeedbackStatistics.instance(this).incrementStartCount(this);
        
        this.startMode = StartMode.PLAY_AUDIO_BOOK;
        if ( this.exam.isProtected() ) {
            if ("".equals(this.userSettings.getUserId())) {
                Intent intent = new Intent(this,UserSettingsPage.class);
                intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
                intent.putExtra("EXAM", this.exam);
                this.startActivityForResult(intent, RequestCode.GET_USER_CREDENTIALS.getValue());
                return;
            }
            this.updateUserSettings();
        }
        this.showAudioBookPlayer();
    }

    
    /**
     * Same gate with startMode SHOW_LECTURES, which the credentials result handles by opening the
     * lectures page.
     */
    protected void startLectures() {
        
        FeedbackStatistics.instance(this).incrementStartCount(this);
        
        this.startMode = StartMode.SHOW_LECTURES;
        if ( this.exam.isProtected() ) {
            if ("".equals(this.userSettings.getUserId())) {
                Intent intent = new Intent(this,UserSettingsPage.class);
                intent.putExtra("DEVICE_ID", Config.getUniqueID(this));
                intent.putExtra("EXAM", this.exam);
                this.startActivityForResult(intent, RequestCode.GET_USER_CREDENTIALS.getValue());
                return;
            }
            this.updateUserSettings();
        }
        this.showLectures();
    }

    
    /**
     * Keeps the module name because the success reply carries only credentials, and
     * setUserSettingsSubscriptionStart needs the name to record the start date.
     */
    protected void startModuleSubscription( String name ) {
        this.asRequestCode = AuthenticationServerRequestCode.START_MODULE_SUBSCRIPTION;
        this.moduleToSubscribe = name;
        this.progressDialog = ProgressDialog.show(this, "", getResourceString(R.string.starting_subscription), true, false);
        this.getLDAPServer().sendSetSubscriptionStartTime(this.userSettings.getUserId(), this.exam.getId(), name);
    }

    
    /**
     * Asks for confirmation first. On yes, filter settings and all saved statistics are deleted
     * before the request is sent, so they are gone whatever the server answers; the reply is
     * handled in userCredentialsReceived under UNREGISTER_DEVICE.
     */
    protected void unregisterDevice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResourceString(R.string.are_you_sure_you_want_to_unregister_this_device));
        builder.setCancelable(true);
        builder.setPositiveButton(this.getResourceString(R.string.yes), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reset the Filter preferences.
                StartPageActivity.this.deleteFilterSettings(exam.getId(),exam.getVersion());
                Statistics.deleteAllSavedData(StartPageActivity.this);
                StartPageActivity.this.asRequestCode = AuthenticationServerRequestCode.UNREGISTER_DEVICE;
                StartPageActivity.this.progressDialog = ProgressDialog.show(StartPageActivity.this, "", StartPageActivity.this.getResourceString(R.string.unregistering_device), true, false);
                StartPageActivity.this.getLDAPServer().sendUnregisterUser(StartPageActivity.this.exam.getId(), StartPageActivity.this.userSettings.getUserId());
            }
        });
        builder.setNegativeButton(this.getResourceString(R.string.no), null);
        builder.create().show();
    }

    
    /**
     * Re-syncs topic flags from userSettings, then adjusts the registration entries: the buy entry
     * is dropped once every topic is subscribed; with only unregister present, buy is added if
     * needed; with neither present, unregister is added followed by buy if needed. Example: after
     * a first login with one of three topics bought, both unregister and buy are added.
     */
    protected void updateActionsList() {
        ArrayList<EDTopic> edTopicList = this.exam.getQuestionsList().getTopicList();
        UserCredentialsExam userCredentialsExam = this.userSettings.getExam();
        for ( int i = 0; i < edTopicList.size(); ++i ) {
            EDTopic edTopic = edTopicList.get(i);
            edTopic.setSubscribed(false);
            for ( UserCredentialsExamModule userCredentialsExamModule : userCredentialsExam.getModulesList() ) { 
                if ( userCredentialsExamModule.getName().equals(edTopic.getTopicID())) {
                    edTopic.setSubscribed(true);
                    edTopic.setExpired(userCredentialsExamModule.isExpired());
                    edTopic.setExpirationDateString(userCredentialsExamModule.getExpirationDateString());
                    break;
                }
            }
        }
        if (this.actionList.contains(ActionID.BUY_ADDITIONAL_MODULES)) {
            EDQuestionsList questionsList = this.exam.getQuestionsList();
            boolean removeBuyModulesButton = true; 
            for ( int i = 0; i < questionsList.getTopicsCount(); ++i ) {
                if ( questionsList.getTopic(i).isSubscribed() == false ) { removeBuyModulesButton = false; break; }
            }
            if ( removeBuyModulesButton ) {
                this.actionList.remove(ActionID.BUY_ADDITIONAL_MODULES);
            } 
        } else if ( this.actionList.contains(ActionID.UNREGISTER_DEVICE) ){
            this.addBuyAdditionalModulesAction();
        } else {
            this.actionList.add(new Action(ActionID.UNREGISTER_DEVICE, this.getResourceString(R.string.unregister_device),R.drawable.a_main_page_item_icon_unregister,this.getResourceString(R.string.register_section_header)) );
            this.addBuyAdditionalModulesAction();
        }
        ((BaseAdapter)this.actionsListView.getAdapter()).notifyDataSetChanged();
    }
    
    
    /**
     * Refresh with the stored id and password; no progress dialog is opened here, and the reply
     * saves the returned credentials and re-syncs the list.
     */
    protected void updateUserSettings() {
        this.asRequestCode = AuthenticationServerRequestCode.UPDATE_USER_SETTINGS;
        this.getLDAPServer().sendGetUserCredentials(this.exam.getId(), this.userSettings.getUserId(), this.userSettings.getPassword());
    }
    


    /**
     * Server reply for the operation in asRequestCode. Errors carried inside the credentials show
     * a prefixed message for every tagged operation, including UPDATE_USER_SETTINGS. On success,
     * device registration stores this device's id across the group and a subscription start
     * records today's date, both continuing the registration chain; unregistering removes the
     * resume, buy and unregister entries; an update saves the returned credentials and re-syncs
     * the list.
     */
    @Override
    public void userCredentialsReceived(UserCredentials userCredentials) {
        if (this.progressDialog != null ) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        
        if (userCredentials.isError()) {
            switch ( this.asRequestCode ) {
            case REGISTER_DEVICE: this.showMessage(this.getResourceString(R.string.device_registering_failed) + userCredentials.getErrorDescription()); break;
            case START_MODULE_SUBSCRIPTION: this.showMessage(this.getResourceString(R.string.starting_subscription_failed) + userCredentials.getErrorDescription());break;
            case UNREGISTER_DEVICE: this.showMessage(this.getResourceString(R.string.device_unregistering_failed) + userCredentials.getErrorDescription()); break;
            case UPDATE_USER_SETTINGS: this.showMessage(this.getResourceString(R.string.user_settings_update_failed) + userCredentials.getErrorDescription()); break;
            default: break;
            }
        } else {
            switch ( this.asRequestCode ) {
                case REGISTER_DEVICE: 
                    this.setUserSettingsDeviceID(this.userSettings,Config.getUniqueID(this));
                    this.registerOnLDAPServer();
                    break;
                case START_MODULE_SUBSCRIPTION:
                    this.setUserSettingsSubscriptionStart(this.userSettings,this.moduleToSubscribe);
                    this.registerOnLDAPServer();
                    break;
                case UNREGISTER_DEVICE: 
                    if ( this.actionList.contains(ActionID.RESUME_TEST) ) {
                        this.actionList.remove(ActionID.RESUME_TEST);
                    }
                    // Stored settings are removed first, then reloaded so userSettings reflects
                    // the cleared storage rather than the old object.
                    this.deleteUserSettings(this.userSettings);
                    
                    this.userSettings = UserSettings.Builder.createUserSettings(this);

                    if ( this.actionList.contains(ActionID.BUY_ADDITIONAL_MODULES) ) {
                        this.actionList.remove(ActionID.BUY_ADDITIONAL_MODULES);
                    }
                    // No contains check is needed because this branch is reached only through the
                    // unregister entry's own tap.
                    this.actionList.remove(ActionID.UNREGISTER_DEVICE);
                    ((BaseAdapter)this.actionsListView.getAdapter()).notifyDataSetChanged();
                    break;
                case UPDATE_USER_SETTINGS:
                    this.saveUserSettings(userCredentials);
                    if (this.progressDialog != null ) {
                        this.progressDialog.dismiss();
                        this.progressDialog = null;
                    }
                    this.updateActionsList();
                    break;
                default: break;
            }
        }
    }
    


    
    /* -------------------------------------------------------------------------------------------
     * Helper methods 
     * --------------------------------------------------------------------------------------------- */
 
    
    protected String getResourceString( int resourceId ) {
        return this.getResources().getString(resourceId);
    }
    
    
    protected AuthenticationServer getLDAPServer() {
        // The server is given this activity both as context and as the delegate that receives its
        // replies.
        if ( this.ldapServer == null ) {
            this.ldapServer = new AuthenticationServer(this,this);
        }
        return this.ldapServer;
    }
    

    
    protected ListView getActionsListView() {
        return actionsListView;
    }

    
    protected void setActionsListView(ListView actionsListView) {
        this.actionsListView = actionsListView;
    }

    
    /**
     * Non-cancelable dialog whose only button cancels it, so unlike showMessage the back key does
     * not close it.
     */
    protected void showAlertDialog( String message ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton( this.getResourceString(R.string.cancel), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
            }
        });
        builder.create().show();        
    }

}
