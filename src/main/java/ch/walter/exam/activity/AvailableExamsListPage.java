/*
 * Lists the exams a server offers and downloads the one the user picks, then returns it to the
 * calling activity as the result. Every network step runs on a FileDownloadThread, which reports
 * file names, sizes, progress, errors and completion to a Handler on the UI thread. The handler's
 * DOWNLOAD_COMPLETE case reads downloadMode to pick the next step. Opening the page downloads the
 * exams list, parses it, filters it against the caller's local exams and then fetches the icons.
 * Tapping an exam downloads its files list, parses it and then downloads the exam files.
 * downloadMode, downloadedFileName, downloadThread and progressDialog are shared between these
 * steps, and each start method sets downloadMode before starting its thread.
 */
package ch.walter.exam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.walter.exam.R;
import ch.walter.exam.data.examdownload.DEDExam;
import ch.walter.exam.util.AppVersionDependentRes;
import ch.walter.exam.util.Config;
import ch.walter.exam.util.DataStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AvailableExamsListPage extends Activity 
{
 /**
  * Download modes. Each start method stores one in downloadMode, and handleDownloadComplete
  * switches on it to decide what follows the finished download.
  */
 public static final int DM_EXAM             = 0;
 public static final int DM_EXAM_ICONS       = 1;
 public static final int DM_EXAM_FILES_LIST  = 2;
 public static final int DM_EXAMS_LIST       = 3;

 public static final String examsListFileName = "exams.xml";	
 
 protected int downloadMode;
 protected DEDExam downloadedExam;
 /**
  * Name of the last file the download thread reported through MSG_ID_SET_FILE_NAME. The parse
  * methods open this file, so after a single-file download it names the downloaded list.
  */
 protected String downloadedFileName = "";
 protected ArrayList<DEDExam> examsList;
 /**
  * Exams already stored locally, passed in by the caller; used only to hide server exams that are
  * not newer.
  */
 protected ArrayList<DEDExam> existingExamsList;
 protected FileDownloadThread downloadThread = null;
 protected DownloadThreadMessageHandler downloadThreadMessageHandler = null;
 protected ListView examsListView = null;
 protected String examsListURL = "";  
 protected Button languageButton = null;
 protected ProgressDialog progressDialog = null;
  
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
 {
  // TextSizePage is the only activity started for a result here, so redrawing the rows lets
  // getView apply the changed text size.
  examsListView.invalidateViews();
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) 
 {
	  switch (item.getItemId()) 
	  {
	    case R.id.change_text_size5: 
		   changeTextSize();
		   return true;
	  }
	  return super.onOptionsItemSelected(item);
 }
	
 @Override
 public boolean onCreateOptionsMenu(Menu menu) 
 {
  MenuInflater menuInflater = getMenuInflater();
  menuInflater.inflate(R.menu.available_exam_list_options,menu);
	return true;
 }
  
 protected void changeTextSize()
 {
  startActivityForResult(new Intent(this,TextSizePage.class),0);		
 }
	

 /**
 * Downloads an exam
 * Before download starts the user is asked if he is sure if no WiFi is on
 */
protected void downloadExam(int examNr)
 {
  // The exam's storage folder is selected before any download, so its files list and files land in
  // that folder, and loadExamFileURLsList reads from there.
  downloadedExam = examsList.get(examNr);
  DataStorage.getExamDataStorage().setFolderName(downloadedExam.getStorageFolderName());
  if ( isWiFiOn() )
  {
   downloadExamFilesList();
  }
  else
  {
   // Off WiFi, the exam's own download prompt asks for confirmation; only Yes proceeds, and No
   // just closes the dialog.
   AlertDialog.Builder builder = new AlertDialog.Builder(AvailableExamsListPage.this);
   builder.setMessage(downloadedExam.getDownloadPrompt())
          .setCancelable(false)
          .setPositiveButton(getResourceString(R.string.yes),new DialogInterface.OnClickListener() 
          {
           public void onClick(DialogInterface dialog,int id) 
           {
            downloadExamFilesList();
           }
          })
          .setNegativeButton(getResourceString(R.string.no),new DialogInterface.OnClickListener() 
          {
           public void onClick(DialogInterface dialog,int id) 
           {
            dialog.cancel();
           }
          });
   builder.create().show();
  }
}

 
 protected void downloadExamFiles()
 {
  ArrayList<String> urlList = loadExamFileURLsList();
  // An unreadable files list downloads nothing, so no incomplete exam is returned.
  if ( urlList == null )
  {
   showAlertDialog("Invalid files list: "+downloadedFileName);
   return;
  }
  // This download is sized by the exam's total size, so setContentLength keeps this max instead of
  // taking each file's length, and the thread's byte count runs across all files.
  downloadMode = DM_EXAM;
  showProgressDialog(downloadedExam.getTotalSize());
  // With the file base URL, each file keeps the path that follows the base, so the exam's
  // subfolders are kept in storage.
  downloadThread = new FileDownloadThread(DataStorage.getExamDataStorage(),downloadThreadMessageHandler,urlList,downloadedExam.getFileBaseURL());
  downloadThread.start();  	 
 }
 
 protected void downloadExamFilesList()
 {
  downloadMode = DM_EXAM_FILES_LIST;
  showProgressDialog(0);
  downloadThread = new FileDownloadThread(DataStorage.getExamDataStorage(),downloadThreadMessageHandler,downloadedExam.getFileListURL());
  downloadThread.start();
 }
 
 protected void downloadExamIcons()
 {
  downloadMode = DM_EXAM_ICONS;
  showProgressDialog(0);
  ArrayList<String> urlList = new ArrayList<String>();
  // Icons go to global storage under flat names taken from the last URL segment, which is where
  // ExamListAdapter looks for them.
  for ( int i=0; i < examsList.size(); i++ )
   urlList.add(examsList.get(i).getIconFileURL());
  downloadThread = new FileDownloadThread(DataStorage.getGlobalDataStorage(),downloadThreadMessageHandler,urlList);
  downloadThread.start();
 }
 
 protected void downloadExamsList()
 {
  downloadMode = DM_EXAMS_LIST;
  showProgressDialog(0);
  downloadThread = new FileDownloadThread(DataStorage.getGlobalDataStorage(),downloadThreadMessageHandler,examsListURL);
  downloadThread.start();
 }
 
 protected String getResourceString(int resId)
 {
  return getResources().getString(resId);
 }

 protected void initModelData()
 {
  // The handler is created here, on the UI thread during onCreate, so the thread's messages run on
  // the UI thread. The list download starts before initViews, but its messages are queued until
  // onCreate returns, and examsListView exists by then.
  downloadThreadMessageHandler = new DownloadThreadMessageHandler();
  examsList = new ArrayList<DEDExam>();
  existingExamsList = (ArrayList<DEDExam>)getIntent().getSerializableExtra("EXISTING_EXAMS_LIST");
  examsListURL = getIntent().getStringExtra("EXAMS_LIST_URL");
  downloadExamsList();
 }

 protected void initViews()
 {
  examsListView = (ListView)findViewById(R.id.available_exams_list);
  examsListView.setAdapter(new ExamListAdapter());
  examsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
  {
   public void onItemClick(AdapterView<?> parent,View view,int position,long id)
   {
    downloadExam(position);	  
   }
  });

  // The language button is shown only when more than one exam language is offered.
  if (AppVersionDependentRes.getExamLanguageTitleList().length > 1)
  {
   languageButton = (Button)findViewById(R.id.main_navbar_language_btn);
   languageButton.setText(Config.getConfig().getExamLanguage());
  }
  else
  {
   languageButton = (Button)findViewById(R.id.main_navbar_language_btn);
   languageButton.setVisibility(View.GONE);
  }
 }
 
 protected boolean isWiFiOn()
 {
  Boolean result = false;
  ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo netInfo = cm.getActiveNetworkInfo();
  // No active network counts as no WiFi, so the user is asked before downloading.
  if ( netInfo == null )
   return false;
  else
   if ( netInfo.getType() == ConnectivityManager.TYPE_WIFI )
    result = true;
  return result;
 }
 
 protected ArrayList<String> loadExamFileURLsList()
 {
  ArrayList<String> result = new ArrayList<String>();
  try
  {
   // Reads the files list saved under downloadedFileName in the selected exam folder; a failed
   // open or close also yields null.
   InputStream istream = DataStorage.getExamDataStorage().openFileInput(this,downloadedFileName);  	  
   try
   {
    Document doc = (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(istream));
    NodeList list = doc.getElementsByTagName("file");
    for ( int i=0; i < list.getLength(); i++ )
    {
     // Each "file" element must carry a "url" attribute. Parsing stops at the first failure, and
     // null is returned instead of the URLs read so far.
     result.add((list.item(i)).getAttributes().getNamedItem("url").getNodeValue());
    }     
   }
   catch(Exception ex) { result = null; }
   istream.close();
  } 
  catch (IOException e) { result = null; }
  return result;
 }
  
 protected void loadExamsList()
 {
  try
  {
   InputStream istream = DataStorage.getGlobalDataStorage().openFileInput(this,downloadedFileName);  	  
   try
   {
    Document doc = (DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(istream));
    // Only direct children named exam (in any case) of each examgroup element are read.
    NodeList deList = doc.getElementsByTagName("examgroup");
    for ( int i=0; i < deList.getLength(); i ++ )
    {
     NodeList list = deList.item(i).getChildNodes();
     for ( int j=0; j < list.getLength(); j++ )
     {
      if ( (list.item(j).getNodeName()).equalsIgnoreCase("exam")) 	
      {
       boolean existsLocalVersion = false;
       DEDExam exam = new DEDExam(list.item(j));
       for ( DEDExam localVersion : existingExamsList )
       {  
    	// A server exam is hidden when a local exam with the same id (ignoring case) has an equal
    	// or higher version: server version 4 over local 3 stays listed, 3 over 3 is hidden.
    	if ( exam.getExamId().equalsIgnoreCase(localVersion.getExamId()) )
    	{
         if ( exam.getVersion() <= localVersion.getVersion() )
    	  existsLocalVersion = true;
    	}
       }
       if ( existsLocalVersion == false )
        examsList.add(exam);	   
      }
     }
    }
    // Icons are fetched only after a full successful parse; a parse failure shows its message and
    // skips them.
    downloadExamIcons();
   }
   catch(Exception ex)
   { 
    showAlertDialog(ex.getMessage());
   }
   istream.close(); 
  } 
  catch (IOException e) { showAlertDialog(e.getMessage()); }	
  // Shows the exams parsed, also when the icon download then fails or is canceled.
  ((BaseAdapter)examsListView.getAdapter()).notifyDataSetChanged();
 }

 @Override
 public void onCreate(Bundle savedInstanceState) 
 {
  super.onCreate(savedInstanceState);
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(R.layout.available_exams_list_page);
  initModelData();  
  initViews();
 }
 
 protected void onExamDownloadComplete()
 {
  // The chosen exam goes back to the caller in the result intent under EXAM.
  getIntent().putExtra("EXAM",downloadedExam);
  setResult(RESULT_OK,getIntent());
  finish();
 }
 
 protected void showAlertDialog(String message)
 {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setMessage(message);
  builder.setCancelable(false);
  builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() 
  {
   public void onClick(DialogInterface dialog,int id) {}
  } );
  builder.create().show();  	 
 }
 

 public void showLanguageList(View view)
 {
  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  builder.setItems(AppVersionDependentRes.getExamLanguageTitleList(),new DialogInterface.OnClickListener()
  {
   public void onClick(DialogInterface dialog,int which)
   {
    Config.getConfig().setExamLanguage(AppVersionDependentRes.getExamLanguageList()[which]);
    Config.save(AvailableExamsListPage.this);
    languageButton.setText(Config.getConfig().getExamLanguage());
    // Changing the language empties the list at once and reloads it from that language's list URL,
    // which runs the whole list-and-icons chain again.
    examsList = new ArrayList<DEDExam>();
    ((BaseAdapter)examsListView.getAdapter()).notifyDataSetChanged();
	examsListURL = AppVersionDependentRes.getExamsListURL();
    downloadExamsList();	   
   }
  });
  builder.create().show();
 }
 
 protected void dismissProgressDialog()
 {
  // Nulling the field marks that no dialog is open; the next step creates its own through
  // showProgressDialog.
  progressDialog.dismiss();
  progressDialog = null;
 }
 
 protected class DownloadThreadMessageHandler extends Handler
 {

  int ccc = 0;
  
  @Override
  public void handleMessage(Message msg)
  {
   // arg1 holds the message id; arg2 carries the integer values, and obj carries the file name or
   // the error text.
   switch (msg.arg1)
   {
    case FileDownloadThread.MSG_ID_DOWNLOAD_CANCELED         : handleDownloadCanceled(msg); break;
    case FileDownloadThread.MSG_ID_DOWNLOAD_COMPLETE         : handleDownloadComplete(msg); break;
    case FileDownloadThread.MSG_ID_ERROR                     : handleError(msg); break;
    case FileDownloadThread.MSG_ID_FILE_DOWNLOAD_COMPLETE    : handleFileDownloadComplete(msg); break;
    case FileDownloadThread.MSG_ID_SET_CONTENT_LENGTH        : setContentLength(msg.arg2); break;
    case FileDownloadThread.MSG_ID_SET_DOWNLOAD_PROGRESS     : setDownloadProgress(msg.arg2); break;
    case FileDownloadThread.MSG_ID_SET_FILE_NAME             : setDownloadedFileName((String)msg.obj); break;
   }
  }
  
  protected void handleDownloadCanceled(Message msg)
  {
   // Only a toast is shown: canceling already closed the dialog, and no completion message
   // follows, so the chain stops here.
   Toast.makeText(AvailableExamsListPage.this,getResources().getString(R.string.download_was_canceled),Toast.LENGTH_LONG).show();
  }
    
  protected void handleDownloadComplete(Message msg)
  {
   // The dialog is dismissed first because the next step may open a new one and overwrite
   // progressDialog.
   dismissProgressDialog();
   switch (downloadMode)
   {
    case DM_EXAM            : onExamDownloadComplete(); break;
    case DM_EXAM_FILES_LIST : downloadExamFiles(); break;
    case DM_EXAMS_LIST      : loadExamsList(); break;
    case DM_EXAM_ICONS      : ((BaseAdapter)examsListView.getAdapter()).notifyDataSetChanged();
   }
  }
  
  /**
   * msg.obj holds the message text of the exception that ended the download.
   */
  protected void handleError(Message msg)
  {
   dismissProgressDialog();
   showAlertDialog((String)msg.obj);
  }
  	
  protected void handleFileDownloadComplete(Message msg)
  {
   // No mode acts on a single finished file; only DOWNLOAD_COMPLETE moves the chain on.
   switch (downloadMode)
   {
    case DM_EXAM             : break;
    case DM_EXAM_FILES_LIST  : break;
    case DM_EXAMS_LIST       : break;
    case DM_EXAM_ICONS       : break;
   }
  }
  
  protected void setContentLength(int value)
  {
   // A max of 0 means the size was not known ahead, so the first reported content length becomes
   // the max; a preset exam total size is kept.
   if ( progressDialog.getMax() == 0 )
    progressDialog.setMax(value);
  }
  
  protected void setDownloadedFileName(String name)
  {
   downloadedFileName = name;
  }
    
  protected void setDownloadProgress(int value)
  {
   progressDialog.setProgress(value);
   
  }
 }
	

 /**
  * Shows a message during the download. 
  */
 protected void showProgressDialog(int maxProgress)
 {
  progressDialog = new ProgressDialog(this);
  progressDialog.setMax(maxProgress);
  progressDialog.setCancelable(true);
  progressDialog.setMessage(getResources().getString(R.string.loading));
  progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  // Canceling the dialog only flags the thread; the thread sees the flag after its next read and
  // stops before writing that chunk.
  progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
  {		  
   public void onCancel(DialogInterface dialog) 
   {
    if ( downloadThread != null )
     downloadThread.downloadState = FileDownloadThread.STATE_CANCELED;
   }
  });
  progressDialog.show();
 }

 
 /**
  * Runs in a own thread.
  * Downloads data (exams list, exam icons, exam files list or an exam) depending on the parameters in the constructor.
  */
  protected class FileDownloadThread extends Thread
  {
   public static final int MSG_ID_DOWNLOAD_CANCELED       = 0;
   public static final int MSG_ID_DOWNLOAD_COMPLETE       = 1;
   public static final int MSG_ID_ERROR                   = 2;
   public static final int MSG_ID_FILE_DOWNLOAD_COMPLETE  = 3;
   public static final int MSG_ID_SET_CONTENT_LENGTH      = 4;
   public static final int MSG_ID_SET_DOWNLOAD_PROGRESS   = 5;
   public static final int MSG_ID_SET_FILE_NAME           = 6;
   /**
    * downloadState is written by the UI thread's cancel listener and polled by run between reads.
    */
   public static final int STATE_CANCELED                 = 1;
   public static final int STATE_DOWNLOADING              = 0;
   
   protected String baseUrl;
   protected int downloadState;
   protected DataStorage dataStorage;
   protected Handler handler;
   protected ArrayList<String> urlStringList;

   
  public FileDownloadThread(DataStorage dstorage,Handler h,ArrayList<String> urls,String urlBase)
  {
   baseUrl = urlBase;
   dataStorage = dstorage;
   handler = h;
   urlStringList = urls;
  }   

  public FileDownloadThread(DataStorage dstorage,Handler h,ArrayList<String> urls)
  {
   dataStorage = dstorage;
   handler = h;
   urlStringList = urls;
  }   
  
  public FileDownloadThread(DataStorage dstorage,Handler h,String urlString)
  {
   dataStorage = dstorage;
   handler = h;
   urlStringList = new ArrayList<String>();
   urlStringList.add(urlString);    
  }
  
  @Override
  public void run()
  {
   downloadState = STATE_DOWNLOADING;
   try
   {
	int indexBaseURL = 0;
	if ( baseUrl != null )
	  indexBaseURL = baseUrl.length();
    int totalBytesRead = 0;
    for ( int i=0; i < urlStringList.size(); i++ )	  
    {
     String urlString = urlStringList.get(i);
     URL url = new URL(urlString);
     String fileName = "";
     Log.d("e.driver","Downloading "+urlString);
     if ( baseUrl == null )
     {
      fileName = url.getFile();
      fileName = fileName.substring(fileName.lastIndexOf("/")+1);
     }
     else
     {
      fileName = urlString.substring(indexBaseURL);  
     }
     // A name with a .. segment, e.g. img/../x, is rejected before any file is opened, so a name
     // cannot climb above the storage folder.
     if ( !isRelativeFileName(fileName) )
      throw new IOException("Invalid file name: "+fileName);
     // The name is sent before the download, so downloadedFileName already holds it when the later
     // completion message is handled.
     sendFileName(fileName);
     Log.d("e.driver","fileName = "+fileName);
     HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
     sendContentLength(urlConnection.getContentLength());
     byte[] buffer = new byte[1024];
     FileOutputStream fos = dataStorage.openFileOutput(AvailableExamsListPage.this,fileName);
     BufferedOutputStream bos = new BufferedOutputStream(fos);
     try
     {
     BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
	 for ( int bytesRead = bis.read(buffer); bytesRead >= 0; bytesRead = bis.read(buffer) )
	 {
	  // A cancel is checked after each read and before the chunk is written; the partly written
	  // file is then closed and no completion message is sent.
	  if ( downloadState == STATE_CANCELED )
	  {
	   bis.close();
       bos.close();
	   sendDownloadCanceled();
	   return;
	  }
	  // totalBytesRead is not reset between files, so the progress counts bytes across the whole
	  // list.
	  totalBytesRead += bytesRead;
      sendDownloadProgress(totalBytesRead);
      final int progress = totalBytesRead;
      runOnUiThread(new Runnable() 
      {
       public void run()
       {
        progressDialog.setProgress(progress);
       }
      });
      bos.write(buffer,0,bytesRead);
      
	 }
	 bis.close();
     bos.close();
     }
     finally
     {
      // The finally block closes the output and disconnects even when reading fails; the error
      // then reaches the catch below.
      try
      {
       bos.close();
      }
      finally
      {
       urlConnection.disconnect();
      }
     }
     sendFileDownloadComplete();
    }
    sendDownloadComplete();
   }
   catch (Exception ex)  
   { 
	// Any failure, including an invalid name or a bad URL, ends the whole list and is sent as
	// MSG_ID_ERROR with the exception's message in obj.
	Message msg = handler.obtainMessage();
    msg.arg1 = MSG_ID_ERROR;
    msg.obj = ex.getMessage();
    ex.getMessage();
    handler.sendMessage(msg);
   }
  }
  
  private boolean isRelativeFileName(String name)
  {
   // The pattern splits on slash and backslash: a/../b has a .. part and fails, while ..a passes.
   for ( String part : name.split("[/\\\\]") )
   {
    if ( part.equals("..") )
     return false;
   }
   return true;
  }
  
  protected void sendContentLength(int value)
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_SET_CONTENT_LENGTH;
   msg.arg2 = value;
   handler.sendMessage(msg);
   
  }
  
  protected void sendDownloadCanceled()
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_DOWNLOAD_CANCELED;
   handler.sendMessage(msg);
  }

  protected void sendDownloadComplete()
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_DOWNLOAD_COMPLETE;
   handler.sendMessage(msg);
  }
  
  protected void sendDownloadProgress(int value)
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_SET_DOWNLOAD_PROGRESS;
   msg.arg2 = value;
   handler.sendMessage(msg);
  }

  protected void sendFileDownloadComplete()
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_FILE_DOWNLOAD_COMPLETE;
   handler.sendMessage(msg);
  }
  
  protected void sendFileName(String fileName)
  {
   Message msg = handler.obtainMessage();
   msg.arg1 = MSG_ID_SET_FILE_NAME;
   msg.obj = fileName;
   handler.sendMessage(msg);
  }
 }

 
 protected class ExamListAdapter extends BaseAdapter
 {

  @Override
  public int getCount()
  {
   return examsList.size();
  }

  @Override
  public String getItem(int position)
  {
   return null;
  }

  @Override
  public long getItemId(int position)
  {
   return position;
  }

  @Override
  public View getView(int position,View convertView,ViewGroup parent)
  {
   DEDExam exam = examsList.get(position);
   // A new row is inflated on each call; convertView is not reused.
   View view = getLayoutInflater().inflate(R.layout.exam_list_item,parent,false);
   TextView tview = (TextView)view.findViewById(R.id.exam_list_item_label);
   // The configured text size is applied only above 12; otherwise the layout's size stays.
   if (Config.getConfig().getTextSize() > 12)
    tview.setTextSize(Config.getConfig().getTextSize());
   tview.setText(exam.getLabel()+"\n"+exam.getDetailLabel());
   if ( exam.isProtected() )
   {
    ImageView lockIconView = (ImageView)view.findViewById(R.id.exam_list_item_lock_icon);
    lockIconView.setImageResource(R.drawable.a_padlock);
   }
   // The icon is shown only once its file exists in global storage, so rows drawn before the icon
   // download show none; an unreadable icon is skipped.
   if (DataStorage.getGlobalDataStorage().fileExists(AvailableExamsListPage.this,exam.getIconFileName()))
   {
	try
	{
     InputStream istream = DataStorage.getGlobalDataStorage().openFileInput(AvailableExamsListPage.this,exam.getIconFileName());
     Bitmap bitmap = BitmapFactory.decodeStream(istream);
     istream.close();
     ImageView iconView = (ImageView)view.findViewById(R.id.exam_list_item_icon);
     iconView.setImageBitmap(bitmap);
	}
	catch (IOException e) {}
   }
   return view;
  }
 }

}
