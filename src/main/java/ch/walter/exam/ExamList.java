/*
 * Shows the stored exams in a list, keeps that list serialized in global storage, and opens the
 * pages for taking an exam, downloading exams and changing the text size. The first time a
 * language code is seen, it adds the exams from a raw XML resource to the list and copies bundled
 * exam files. Deletion runs on an ExamDeletionThread that walks a list of indices and asks the
 * authentication server to unregister the device for protected exams. The thread reports each step
 * to MessageHandler on the main thread, which removes entries, saves the list and shows dialogs.
 * Many steps share the exam data storage's current folder, so each one sets it before use.
 */
package ch.walter.exam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.walter.authentication.AuthenticationServer;
import ch.walter.authentication.AuthenticationServerDelegate;
import ch.walter.authentication.UserCredentials;
import ch.walter.exam.activity.AvailableExamsListPage;
import ch.walter.exam.activity.StartPageActivity;
import ch.walter.exam.activity.TextSizePage;
import ch.walter.exam.data.EDExam;
import ch.walter.exam.data.examdownload.DEDExam;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;
import ch.walter.exam.util.NetworkUtils;
import ch.walter.exam.util.UserSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ExamList extends Activity {
   /**
    * Request codes for startActivityForResult; onActivityResult switches on them to tell which
    * page returned.
    */
   public static final int RC_CHANGE_TEXT_SIZE = 0;
   public static final int RC_DOWNLOAD_EXAM = 1;
   public static final int RC_START_EXAM = 2;

   /**
    * Exams in display order, where an adapter position is the index here; changes to it are
    * followed by saveExamsList and an adapter refresh.
    */
   protected ArrayList<DEDExam> examsList;
   private ListView examListView = null;

   /**
    * Last text size applied, shared by all instances because it is static; onResume compares it
    * with the configured size to decide whether the rows need redrawing.
    */
   public static int textSize = 14;

   /**
    * Replaced on each deletion request; a fresh thread is built each time because a Thread can
    * only be started once.
    */
   protected ExamDeletionThread examDeletionThread;
   /**
    * Created lazily on the main thread by the delete methods, so its messages are handled on that
    * thread's looper.
    */
   protected MessageHandler messageHandler;

   // -------------------------------------------------------------------------------------------------------------------------
   // --   public methods
   // -------------------------------------------------------------------------------------------------------------------------
   public boolean onContextItemSelected(MenuItem item) {
      // The context menu was registered on the list, so its menu info carries the position of the
      // row that was pressed.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      switch (item.getItemId()) {
         case R.id.delete:
            deleteExamIfConfirmed(info.position);
            return true;
         case R.id.delete_all:
            deleteAllExamsIfConfirmed();
            return true;
      }
      return super.onOptionsItemSelected(item);
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      initModelData();
      initViews();
   }

   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.exam_list_context, menu);
      menu.setHeaderTitle(getResourceString(R.string.exams_list));
   }

   public void onResume() {
      super.onResume();

      // The text size may have been changed while this page was hidden; only on a change are the
      // visible rows rebuilt, which makes getView read the new size.
      if (getTextSize() != Config.getConfig().getTextSize()) {
         setTextSize(Config.getConfig().getTextSize());
         getExamListView().invalidateViews();
      }
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.exam_list_options, menu);
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) {
         case R.id.change_text_size5:
            // Opens the text size page; its choice comes back under RC_CHANGE_TEXT_SIZE.
            changeTextSize();
            return true;

         case R.id.optional_download:
            // show a popup with a text field, allowing download of different exams by specifying a code
            showURLPrompt();
            return true;

         default:
            return super.onOptionsItemSelected(item);
      }
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any other result code, such as a page closed with back, leaves everything unchanged.
      if (resultCode == RESULT_OK) {
         switch (requestCode) {
            case RC_CHANGE_TEXT_SIZE:
               // Falls back to 14 when the text size page returns no value.
               setTextSize(data.getIntExtra("TEXT_SIZE", 14));
               getExamListView().invalidateViews();
               break;

            case RC_DOWNLOAD_EXAM:

               // The download page returns the downloaded exam as a serializable extra; addExam
               // replaces an older version of it in the list.
               DEDExam exam = (DEDExam) data.getSerializableExtra("EXAM");
               addExam(exam);
               break;

            case RC_START_EXAM:
               // The start page asks for the download list by returning LOAD; null is passed as
               // the view because showAvailableExamsList does not read it.
               if (data.getStringExtra("RESULT").equals("LOAD")) {
                  showAvailableExamsList(null);
               }
               break;

         }
      }
   }

   protected ListView getExamListView() {
      return examListView;
   }

   protected void setExamListView(ListView examListView) {
      this.examListView = examListView;
   }

   public static int getTextSize() {
      return textSize;
   }

   public static void setTextSize(int textSize) {
      ExamList.textSize = textSize;
   }

   /**
    * Only the first entry with the same id (case ignored) and a lower version is removed, e.g.
    * stored version 2 and incoming 3 drops the 2. If the stored version is equal or higher,
    * nothing is removed and the incoming exam is still appended at the end.
    */
   protected void addExam(DEDExam exam) {
      // remove a previous version of the same exam
      for (int i = 0; i < examsList.size(); i++) {
         DEDExam oldExam = examsList.get(i);

         if (exam.getExamId().equalsIgnoreCase(oldExam.getExamId()) && exam.getVersion() > oldExam.getVersion()) {
            // a newer version was added - delete the old one
            examsList.remove(i);
            break;
         }
      }

      examsList.add(exam);
      saveExamsList();

      ((BaseAdapter) examListView.getAdapter()).notifyDataSetChanged();
   }

   /**
    * Queues every index in ascending order; the thread works from the end of this list, so the
    * highest positions are deleted first and the lower ones still point at the same exams when
    * their turn comes.
    */
   protected void deleteAllExams() {
      if (messageHandler == null) {
         messageHandler = new MessageHandler();
      }
      ArrayList<Integer> idxList = new ArrayList<Integer>();
      for (int i = 0; i < examsList.size(); i++) {
         idxList.add(i);
      }
      examDeletionThread = new ExamDeletionThread(idxList, messageHandler);
      // The server gets the thread as its delegate, so its replies arrive in
      // userCredentialsReceived or authenticationSeverErrorReceived; it is built before start
      // because unregisterDevice uses it.
      ldapServer = new AuthenticationServer(this, examDeletionThread);
      examDeletionThread.start();
   }

   protected void deleteAllExamsIfConfirmed() {
      // show a yes/no dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getResourceString(R.string.are_you_sure_you_want_to_delete_all_exams));
      builder.setCancelable(false);

      builder.setPositiveButton(getResourceString(R.string.yes), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();

            deleteAllExams();
         }
      });

      builder.setNegativeButton(getResourceString(R.string.no), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();

      alert.show();
   }

   /**
    * Same flow as deleteAllExams, with a one-element index list.
    */
   protected void deleteExam(int idx) {
      if (messageHandler == null) {
         messageHandler = new MessageHandler();
      }
      ArrayList<Integer> idxList = new ArrayList<Integer>();
      idxList.add(idx);
      examDeletionThread = new ExamDeletionThread(idxList, messageHandler);
      ldapServer = new AuthenticationServer(this, examDeletionThread);
      examDeletionThread.start();
   }

   protected void deleteExamIfConfirmed(final int idx) {
      // A position equal to the list size matches no exam, so no dialog is shown.
      if (idx == examsList.size()) {
         return;
      }

      // show a yes/no dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // The exam's label replaces the __EXAM_NAME__ placeholder in the confirmation text.
      builder.setMessage(getResourceString(R.string.are_you_sure_you_want_to_delete_the_exam).replace("__EXAM_NAME__",
            examsList.get(idx).getLabel())).setCancelable(false).setPositiveButton(getResourceString(R.string.yes),
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();

                  // idx is the position captured when the dialog was built.
                  deleteExam(idx);
               }
            }).setNegativeButton(getResourceString(R.string.no), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
   }

   // -------------------------------------------------------------------------------------------------------------------------
   // --   public methods
   // -------------------------------------------------------------------------------------------------------------------------

   // -------------------------------------------------------------------------------------------------------------------------
   // --   protected/private methods
   // -------------------------------------------------------------------------------------------------------------------------

   private void changeTextSize() {
      Intent intent = new Intent(this, TextSizePage.class);

      startActivityForResult(intent, RC_CHANGE_TEXT_SIZE);
   }

   /**
    * Copies bundled raw resources into the folder of the last exam in the list, which after
    * first-time loading is the last exam read from the default list. Resource ids and file names
    * are paired by index, so both arrays must be in the same order. An IOException stops the
    * remaining copies and is only printed.
    */
   private void copyInitialExamFiles() {
      int[] initialExamFilesResourceIdList = AppVersionDependentRes.getInitialExamFilesResourceIdList();
      String[] initialExamFilesFileNameList = AppVersionDependentRes.getInitialExamFilesFileNameList();

      DataStorage eds = DataStorage.getExamDataStorage();
      eds.setFolderName(examsList.get(examsList.size() - 1).getStorageFolderName());

      // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop without
      // a write.
      byte buf[] = new byte[1024];
      int len;

      Resources res = getResources();

      try {
         for (int i = 0; i < initialExamFilesResourceIdList.length; i++) {
            InputStream in = res.openRawResource(initialExamFilesResourceIdList[i]);
            OutputStream out = eds.openFileOutput(this, initialExamFilesFileNameList[i]);

            len = 0;
            while (len != -1) {
               len = in.read(buf);
               if (len != -1) {
                  out.write(buf, 0, len);
               }
            }

            in.close();
            out.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   protected void initViews() {
      // Window features must be requested before setContentView, so this comes first.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      setTextSize(Config.getConfig().getTextSize());

      setContentView(R.layout.exam_list_page);
      // set title
      setTitle(AppVersionDependentRes.getAppName());

      setExamListView((ListView) findViewById(R.id.exam_list));
      // The adapter reads examsList directly, so onCreate runs initModelData before this.
      getExamListView().setAdapter(new ExamListAdapter());
      // A transparent hint keeps the list background visible while scrolling.
      getExamListView().setCacheColorHint(Color.TRANSPARENT);
      getExamListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onExamClick(position);
         }
      });

      // A long press on a row then opens the menu built in onCreateContextMenu.
      registerForContextMenu(getExamListView());
   }

   protected void deleteAllExamsData() {
   }

   /**
    * Config gets the context before anything reads it. The exam language defaults to DE and is
    * replaced by the device language when the app's list contains it, e.g. locale fr with FR in
    * the list gives FR. Config.load runs after these defaults, and loadExamsList comes last
    * because it uses the language code.
    */
   protected void initModelData() {
      Config.setContext(this);

      // Starting folder of the shared exam data storage; later steps change it per exam.
      DataStorage.getExamDataStorage().setFolderName("e.driver_0");
      Config.setDefaultLanguage(getResources().getConfiguration().locale.getLanguage().toLowerCase());
      // the default is connected to the GERMAN exam
      Config.getConfig().setExamLanguage("DE");

      // set the correct default language
      String[] languageList = AppVersionDependentRes.getExamLanguageList();
      for (String item : languageList) {
         if (item.equalsIgnoreCase(Config.getDefaultLanguage())) {
            Config.getConfig().setExamLanguage(Config.getDefaultLanguage().toUpperCase());
            break;
         }
      }

      Config.load(this);
      loadExamsList();
   }

   /**
    * Reads the serialized list from global storage, or starts with an empty list when the file is
    * absent. Separately, the first time a language code is seen, it appends the exams from the raw
    * default list, saves, and copies the bundled files.
    */
   protected void loadExamsList() {
      try {
         if (DataStorage.getGlobalDataStorage().fileExists(this, "exam_list.ser")) {
            FileInputStream fis = DataStorage.getGlobalDataStorage().openFileInput(this, "exam_list.ser");
            ObjectInputStream in = new ObjectInputStream(fis);
            examsList = (ArrayList<DEDExam>) in.readObject();
            in.close();
         } else {
            examsList = new ArrayList<DEDExam>();
         }

         // load the default exam list once per language
         if (!DataStorage.getGlobalDataStorage().fileExists(this, "default_exam_list_" + Config.getLanguageCode())) {
            // write the marker file
            FileOutputStream fos = DataStorage.getGlobalDataStorage().openFileOutput(this, "default_exam_list_" + Config.getLanguageCode());

            fos.write("default_exam_list".getBytes());
            fos.close();

            // parse the default exam list from the raw folder
            InputStream is = getResources().openRawResource(AppVersionDependentRes.getDefaultExamListId());
            try {
               DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
               DocumentBuilder db = dbf.newDocumentBuilder();
               Document doc = db.parse(is);

               NodeList elements = doc.getElementsByTagName("exam");

               // Each exam element builds one DEDExam; after a parse error the entries added so
               // far stay, and the code still saves them and copies the files.
               for (int i = 0; i < elements.getLength(); i++) {
                  if (elements.item(i).getNodeName().equalsIgnoreCase("exam")) {
                     examsList.add(new DEDExam(elements.item(i)));
                  }
               }
            } catch (Exception ex) {

            }
            is.close();

            saveExamsList();

            copyInitialExamFiles();
         }
      } catch (Exception e) {
         // Errors from any step are only printed.
         e.printStackTrace();
      }
   }

   protected void onExamClick(int idx) {
      // The exam data folder is shared state that other code changes, e.g. the deletion thread, so
      // it is set again right before opening an exam.
      DataStorage.getExamDataStorage().setFolderName(examsList.get(idx).getStorageFolderName());
      Intent intent = new Intent(this, StartPageActivity.class);
      // The start page gets the exam's data file name and reports back under RC_START_EXAM.
      intent.putExtra("EXAM_FILE_NAME", examsList.get(idx).getDataFileName());
      startActivityForResult(intent, RC_START_EXAM);
   }

   /**
    * Overwrites exam_list.ser with the whole list; exceptions are caught without action, and the
    * in-memory list is kept either way.
    */
   protected void saveExamsList() {
      try {
         FileOutputStream fos = DataStorage.getGlobalDataStorage().openFileOutput(this, "exam_list.ser");
         ObjectOutputStream out = new ObjectOutputStream(fos);
         out.writeObject(examsList);
         out.close();
      } catch (Exception e) {

      }
   }

   protected void showAlertDialog(String message) {
      // show a dialog with a single cancel button
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setCancelable(false);

      builder.setNegativeButton(getResourceString(R.string.cancel), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();

      alert.show();
   }

   /**
    * When offline, shows an alert instead of opening the page. The page gets the current exams
    * with the default list address, and a chosen exam comes back under RC_DOWNLOAD_EXAM.
    */
   public void showAvailableExamsList(View view) {
      if (!NetworkUtils.isNetworkAvailable(this)) {
         showAlertDialog(getResourceString(R.string.connection_failed));
         return;
      }

      Intent intent = new Intent(this, AvailableExamsListPage.class);

      // pass the list of existing exams
      intent.putExtra("EXISTING_EXAMS_LIST", examsList);
      intent.putExtra("EXAMS_LIST_URL", AppVersionDependentRes.getExamsListURL());

      startActivityForResult(intent, RC_DOWNLOAD_EXAM);
   }

   protected void showMessage(String message) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      // A cancelable dialog whose OK button only closes it.
      builder.setCancelable(true);

      builder.setPositiveButton("OK", null);

      AlertDialog alert = builder.create();

      alert.show();
   }

   protected void showURLPrompt() {
      AlertDialog.Builder alert = new AlertDialog.Builder(this);

      alert.setTitle(R.string.optional_download);
      alert.setMessage(R.string.please_enter_the_code);

      final EditText input = new EditText(this);
      alert.setView(input);

      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            // The typed code is appended to a fixed base address, and the result is passed to the
            // download page in place of the app's default exam list address.
            String value = input.getText().toString();

            Intent intent = new Intent(ExamList.this, AvailableExamsListPage.class);

            // pass the list of existing exams
            intent.putExtra("EXISTING_EXAMS_LIST", examsList);
            intent.putExtra("EXAMS_LIST_URL", "http://mobile.examhost.example/" + value);

            startActivityForResult(intent, RC_DOWNLOAD_EXAM);
         }
      });

      alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
         }
      });

      alert.show();
   }

   protected String getResourceString(int id) {
      return getResources().getString(id);
   }

   // -------------------------------------------------------------------------------------------------------------------------
   // --   protected/private methods
   // -------------------------------------------------------------------------------------------------------------------------

   // -------------------------------------------------------------------------------------------------------------------------
   // --   private/protected inner classes
   // -------------------------------------------------------------------------------------------------------------------------
   protected class ExamListAdapter extends BaseAdapter {
      /**
       * Row count follows examsList directly, so notifyDataSetChanged after each list change is
       * enough to refresh.
       */
      public int getCount() {
         return examsList.size();
      }

      public String getItem(int position) {
         // Rows are built from examsList by position, so no item object is returned.
         return null;
      }

      public long getItemId(int position) {
         return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {
         // A new row is inflated on every call; convertView is not reused.
         View examListItem = getLayoutInflater().inflate(R.layout.exam_list_item, parent, false);

         TextView labelView = (TextView) examListItem.findViewById(R.id.exam_list_item_label);
         // The configured size is applied only above 12, e.g. 14 is set, while 12 or less keeps
         // the layout's size.
         if (Config.getConfig().getTextSize() > 12) {
            labelView.setTextSize(Config.getConfig().getTextSize());
         }
         ImageView iconView = (ImageView) examListItem.findViewById(R.id.exam_list_item_icon);

         DEDExam exam = examsList.get(position);

         labelView.setText(exam.getLabel() + "\n" + exam.getDetailLabel());

         // protected exam - show the lock icon
         if (exam.isProtected()) {
            // The lock image is set only for protected exams; other rows keep the layout's
            // default.
            ImageView iconLockView = (ImageView) examListItem.findViewById(R.id.exam_list_item_lock_icon);
            iconLockView.setImageResource(R.drawable.a_padlock);
         }

         // load the exam icon from a file, by its path in the exam's folder: the shared exam data
         // folder is left alone, as the deletion thread may be using it
         File iconFile = new File(getDir(exam.getStorageFolderName(), MODE_PRIVATE), exam.getIconFileName());
         // A missing icon file leaves the layout's default image, and a read error is caught with
         // the same result.
         if (iconFile.exists()) {
            try {
               InputStream in = new FileInputStream(iconFile);
               Bitmap bitmap = BitmapFactory.decodeStream(in);
               in.close();

               iconView.setImageBitmap(bitmap);
            } catch (IOException e) {

            }
         }

         return examListItem;
      }
   }

   protected class MessageHandler extends Handler {
      /**
       * arg1 holds the message kind defined in ExamDeletionThread, arg2 an exam index, and obj a
       * text to show.
       */
      public void handleMessage(Message msg) {
         switch (msg.arg1) {
            case ExamDeletionThread.MSG_DELETE_EXAM_FROM_LIST:
               int deletedExamIdx = msg.arg2;
               deleteExamFromList(deletedExamIdx);
               break;               

            case ExamDeletionThread.MSG_DELETION_COMPLETE:
               // Closes the dialog opened by the last show-progress message.
               progressDialog.dismiss();
               break;

            case ExamDeletionThread.MSG_SHOW_ERROR_MESSAGE:
               if (progressDialog != null) {
                  progressDialog.dismiss();
               }
               String errorMsg = (String) msg.obj;
               showAlertDialog(errorMsg);
               break;

            case ExamDeletionThread.MSG_SHOW_PROGRESS_DIALOG:
               // Any open dialog is closed first so only one progress dialog shows; the new one is
               // indeterminate and cannot be cancelled.
               if (progressDialog != null) {
                  progressDialog.dismiss();
               }

               String messageStr = (String)msg.obj;
               progressDialog = ProgressDialog.show(ExamList.this, "", messageStr, true, false);
         }
      }

      /**
       * Removes the entry at the index the thread sent, then saves and refreshes; that index still
       * matches because the thread handles higher indices first.
       */
      protected void deleteExamFromList(int deletedExamIdx) {
         examsList.remove(deletedExamIdx);
         saveExamsList();

         ((BaseAdapter) examListView.getAdapter()).notifyDataSetChanged();
      }
   }
   
   /**
    * Built per deletion in deleteExam and deleteAllExams, with the current ExamDeletionThread as
    * its delegate.
    */
   protected AuthenticationServer ldapServer;
   /**
    * Only touched by MessageHandler on the main thread.
    */
   protected ProgressDialog progressDialog;
   /**
    * Deletes the exams at the queued indices off the main thread and posts each step to the
    * handler. Unprotected exams are deleted in a loop; a protected one pauses the loop until the
    * authentication server answers, and the answer resumes it.
    */
   protected class ExamDeletionThread extends Thread implements AuthenticationServerDelegate {
      /**
       * Message kinds put in arg1 and switched on by MessageHandler.
       */
      public static final int MSG_DELETE_EXAM_FROM_LIST = 0;
      public static final int MSG_DELETION_COMPLETE = 1;
      public static final int MSG_SHOW_ERROR_MESSAGE = 2;
      public static final int MSG_SHOW_PROGRESS_DIALOG = 3;

      // the exam being deleted and its user settings
      protected EDExam deletedExam;
      protected UserSettings deletedExamUserSettings;
      /**
       * Index of the protected exam waiting for the server's reply; userCredentialsReceived
       * deletes this one.
       */
      protected int deletedExamIdx;

      /**
       * Indices still to handle; the current one is the last element, because deleteExams walks
       * from the end and removes each finished index.
       */
      protected ArrayList<Integer> deletedExamIdxList;

      protected MessageHandler handler;

      public ExamDeletionThread(ArrayList<Integer> deletedExamIdxList, MessageHandler handler) {
         this.deletedExamIdxList = deletedExamIdxList;
         this.handler = handler;
      }

      // -----------------------------------------------------------------------------------------------------------------------
      // -- public
      // -----------------------------------------------------------------------------------------------------------------------
      public void authenticationSeverErrorReceived(String errorText) {
         // An error is shown and no further index is handled, so no completion message is sent.
         sendShowErrorMessage(getResourceString(R.string.device_unregistering_failed));
      }

      public void run() {
         deleteExams();
      }
      
      public void userCredentialsReceived(UserCredentials userCredentials) {
         if (userCredentials.isError()) {
            // The server's description is appended to the message, and the remaining indices are
            // left as they are.
            sendShowErrorMessage(getResourceString(R.string.device_unregistering_failed) + userCredentials.getErrorDescription());
         }
         else {
            // On success, delete the exam that waited for the reply, drop its index (the last
            // element) and resume the loop with the rest.
            deleteExamData(deletedExamIdx);
            
            if (deletedExamIdxList.size() > 0) {
               deletedExamIdxList.remove(deletedExamIdxList.size() - 1);
               deleteExams();
            }
            else {
               sendDeletionComplete();
            }
         }
      }

      // -----------------------------------------------------------------------------------------------------------------------
      // -- protected 
      // -----------------------------------------------------------------------------------------------------------------------
      protected void deleteExamData(int examIdx) {
         DEDExam deletedExam = examsList.get(examIdx);
         // Settings go first because deleteUserSettings moves the shared folder; the folder is
         // then set back to this exam's before all its files are deleted.
         deleteUserSettings(deletedExamUserSettings, deletedExam.getExamId());
         
         DataStorage dataStorage = DataStorage.getExamDataStorage();
         dataStorage.setFolderName(deletedExam.getStorageFolderName());
         dataStorage.deleteAllFiles(ExamList.this);

         // The list entry itself is removed later on the main thread by MessageHandler.
         sendDeleteExamFromList(examIdx);
      }
      
      protected void deleteExams() {
         // Walks from the end, e.g. indices [0,1,2] are handled as 2, 1, 0; each finished index is
         // removed, so the size shrinks in step with i.
         for (int i = deletedExamIdxList.size() - 1; i >= 0; i--) {
            int examIdx = deletedExamIdxList.get(i);
            DEDExam deletedExam = examsList.get(examIdx);
            
            sendShowProgressDialog(getResourceString(R.string.deleting_exam).replace("__EXAM_NAME__", deletedExam.getLabel()));

            if (deletedExam.isProtected()) {
               //  1.  check if user is logged in
               //  2.  if yes - remove device ID for the exam
               //  3.  after the device ID is removed - delete the exam + remove settings

               unregisterDevice(examIdx);
               
               // Returns without the completion message; the server's reply continues with the
               // remaining indices.
               return;
            }
            
            // delete exam data AND remove the exam from the list of exams
            deleteExamData(examIdx);
            
            deletedExamIdxList.remove(i);
         }
         
         // job done. Tell the main thread to close the progress dialog and refresh the exam's list
         sendDeletionComplete();
      }

      /**
       * Some exam ids share one settings dataset. Deleting any id in the e.driver list deletes the
       * settings of every id in that list, and an id in either truck list deletes the settings of
       * every id in both truck lists. Each deletion points the shared folder at that id, so the
       * folder ends at the last one handled.
       */
      protected void deleteUserSettings(UserSettings userSettings, String deletedExamId) {
         if (Config.getEDriverExamIDList().contains(deletedExamId)) {
            for (String examId : Config.getEDriverExamIDList()) {
               DataStorage.getExamDataStorage().setFolderName(examId);
               UserSettings.Builder.deleteUserSettings(ExamList.this);
            }
         }
         else if (Config.getEDriverTruckExamIDList().contains(deletedExamId) || Config.getEDriverTruckCZVExamIDList().contains(deletedExamId)) {
            for (String examId : Config.getEDriverTruckExamIDList()) {
               DataStorage.getExamDataStorage().setFolderName(examId);
               UserSettings.Builder.deleteUserSettings(ExamList.this);
            }
            for (String examId : Config.getEDriverTruckCZVExamIDList()) {
               DataStorage.getExamDataStorage().setFolderName(examId);
               UserSettings.Builder.deleteUserSettings(ExamList.this);
            }
         }
         else {
            // regular, one exam = one settings dataset case
            DataStorage.getExamDataStorage().setFolderName(deletedExamId);
            UserSettings.Builder.deleteUserSettings(ExamList.this);
         }
      }
      
      protected void sendDeleteExamFromList(int deletedExamIdx) {
         // obtainMessage takes a pooled Message already targeted at this handler; sendMessage
         // queues it for the main thread.
         Message msg = handler.obtainMessage();

         msg.arg1 = ExamDeletionThread.MSG_DELETE_EXAM_FROM_LIST;
         msg.arg2 = deletedExamIdx;

         handler.sendMessage(msg);
      }
      
      protected void sendDeletionComplete() {
         Message msg = handler.obtainMessage();

         msg.arg1 = ExamDeletionThread.MSG_DELETION_COMPLETE;

         handler.sendMessage(msg);         
      }
      
      protected void sendShowErrorMessage(String errorMessage) {
         Message msg = handler.obtainMessage();

         msg.arg1 = ExamDeletionThread.MSG_SHOW_ERROR_MESSAGE;
         msg.obj = errorMessage;

         handler.sendMessage(msg);         
      }
      
      protected void sendShowProgressDialog(String message) {
         Message msg = handler.obtainMessage();

         msg.arg1 = ExamDeletionThread.MSG_SHOW_PROGRESS_DIALOG;
         msg.obj = message;

         handler.sendMessage(msg);         
      }

      protected void unregisterDevice(int examIdx) {
         // Stored so the server's reply knows which exam to delete.
         deletedExamIdx = examIdx;
         
         // set the exam's folder so that the user settings of this exam are loaded
         DataStorage.getExamDataStorage().setFolderName(examsList.get(examIdx).getStorageFolderName());
         
         // The full exam is loaded for the id sent to the server, and the settings are read from
         // the folder set just above.
         deletedExam = new EDExam(ExamList.this, examsList.get(examIdx).getDataFileName());
         deletedExamUserSettings = UserSettings.Builder.createUserSettings(ExamList.this.getApplicationContext());
         
         if (!"".equals(deletedExamUserSettings.getUserId())) {
            sendShowProgressDialog(getResourceString(R.string.unregistering_device));
            // The reply arrives in userCredentialsReceived or authenticationSeverErrorReceived,
            // which continue the deletion.
            ldapServer.sendRemoveDeviceId(deletedExamUserSettings.getUserId(), deletedExam.getId());            
         }
         else {            
            // no login was performed before - nothing to unregister, just delete the files
            deleteExamData(examIdx);
                        
            // Same continuation as a successful server reply: drop this exam's index (the last
            // element) and go on with the rest.
            if (deletedExamIdxList.size() > 0) {
               deletedExamIdxList.remove(deletedExamIdxList.size() - 1);
               deleteExams();
            }
            else {
               sendDeletionComplete();
            }
         }
      }
   }
   // -------------------------------------------------------------------------------------------------------------------------
   // --   private/protected inner classes
   // -------------------------------------------------------------------------------------------------------------------------
}
