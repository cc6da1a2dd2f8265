/*
 * Drives a lecture download in three chained stages: a manifest, the file list it names, then each
 * lecture file from that list. This Handler receives DownloadThread messages; downloadStage picks
 * what a DOWNLOAD_COMPLETE leads to, and every stage uses its own progress dialog and thread. The
 * client hears about success with the topic list name, errors with a message, or cancellation.
 */
package ch.walter.exam.activity.start_page;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import ch.walter.exam.R;
import ch.walter.exam.util.DataStorage;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Lectures downloader.
 * 
 */
public class LecturesDownloader extends Handler
{
	/**
	 * Records the current stage so a completion message starts the correct follow-up download.
	 */
	private enum DownloadStage
	{
		DOWNLOADING_MANIFEST,
		DOWNLOADING_FILE_LIST,
		DOWNLOADING_LECTURES_FILES
	}
	
	private Context context;
	private LecturesDownloaderClient client;
	private DownloadStage downloadStage;
	
	private DataStorage dataStorage;
	private ProgressDialog progressDialog;
	private DownloadThread downloadThread;
	
	/**
	 * Set by download and read by LecturesManifest.load; it matches the name DownloadThread saves
	 * under, the URL with baseURI removed.
	 */
	private String manifestFileName = "";

	private LecturesManifest manifest;
	
	public LecturesDownloader(Context context, DataStorage dataStorage, LecturesDownloaderClient client)
	{
		this.context = context;
		this.dataStorage = dataStorage;
		this.client = client;
	}
	
	public void download(String fileURL)
	{
		downloadStage = DownloadStage.DOWNLOADING_MANIFEST;

		// Show progress dialog
		showProgressDialog(0);
		
		// Download manifest
		String baseURI = fileURL.substring(0, fileURL.lastIndexOf("/") + 1);
		manifestFileName = fileURL.substring(baseURI.length());
		downloadThread = new DownloadThread(context, dataStorage, this, fileURL, baseURI);
		downloadThread.start();
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// The message type arrives in arg1. Handling runs on the Looper thread this handler was
		// built on, which is why dialogs can be touched here.
		DownloadThreadMessage messageID = DownloadThreadMessage.valueOf(msg.arg1);
		switch (messageID)
		{
		case DOWNLOAD_CANCELED:
			_handleDownloadCanceled();
			break;
		case DOWNLOAD_COMPLETE:
			_handleDownloadComplete();
			break;
		case ERROR:
			_handleError(msg);
			break;
		case FILE_DOWNLOAD_COMPLETE:
			_handleFileDownloadComplete();
			break;
		case SET_CONTENT_LENGTH:
			_handleSetContentLength(msg);
			break;
		case SET_DOWNLOAD_PROGRESS:
			_handleSetDownloadProgress(msg);
			break;
		case SET_FILE_NAME:
			_handleSetDownloadedFileName(msg);
			break;
		}
	}

	private void dismissProgressDialog()
	{
		// The field is cleared after dismissal; showProgressDialog assigns a new dialog for the
		// next stage.
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	private void downloadFileList()
	{
		downloadStage = DownloadStage.DOWNLOADING_FILE_LIST;

		// Show progress dialog
		showProgressDialog(0);
		
		// Download file list
		String fileURL = manifest.getFileBaseUrl() + manifest.getFileListFileName();
		// Passing the manifest's base URL as the thread's base makes the list land under
		// fileListFileName, which _loadFileURLsList then opens.
		String baseURI = manifest.getFileBaseUrl();
		downloadThread = new DownloadThread(context, dataStorage, this, fileURL, baseURI);
		downloadThread.start();
	}
	
	private void downloadLecturesFiles(ArrayList<String> fileURLList)
	{
		downloadStage = DownloadStage.DOWNLOADING_LECTURES_FILES;

		// Show progress dialog
		showProgressDialog(manifest.getTotalSize());
		
		// Download lectures files
		downloadThread = new DownloadThread(context, dataStorage, this, fileURLList, manifest.getFileBaseUrl());
		downloadThread.start();
	}
	
	private void showProgressDialog(int maxProgress)
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(maxProgress);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(context.getResources().getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (downloadThread != null)
				{
					// Sets the thread's cancel flag; after its next read the thread posts
					// DOWNLOAD_CANCELED, which reaches OnLecturesDownloadCanceled.
					downloadThread.cancelDownload();
				}
		    }
		});
		progressDialog.show();
	}
	
	private void _handleDownloadCanceled()
	{
		client.OnLecturesDownloadCanceled();
	}
	
	private void _handleDownloadComplete()
	{
		dismissProgressDialog();
		
		// Each completion moves to the next stage in the order manifest, file list, lecture files;
		// the last one notifies the client.
		switch (downloadStage)
		{
		case DOWNLOADING_MANIFEST:
			_handleDownloadManifestComplete();
			break;
		case DOWNLOADING_FILE_LIST:
			_handleDownloadFileListComplete();
			break;
		case DOWNLOADING_LECTURES_FILES:
			_handleDownloadLecturesFilesComplete();
			break;
		}
	}
	
	private void _handleDownloadManifestComplete()
	{
		try
		{
			// Load manifest
			manifest = LecturesManifest.load(context, manifestFileName);
			
			downloadFileList();
		}
		catch(Exception error)
		{
			// Failures reading the manifest, for instance a totalSize that is not an integer, stop
			// the download here and are reported with the exception's message.
			client.OnLecturesDownloadError(error.getMessage());
		}
	}
	
	private void _handleDownloadFileListComplete()
	{
		try
		{
			downloadLecturesFiles(_loadFileURLsList());
		}
		catch(Exception error)
		{
			// A file list that cannot be opened or parsed, or that has a file element with no url,
			// stops the download here.
			client.OnLecturesDownloadError(error.getMessage());
		}
	}
	
	private void _handleDownloadLecturesFilesComplete()
	{
		String lecturesTopicListFileName = manifest.getLecturesTopicListFileName();
		client.OnLecturesDownloadComplete(lecturesTopicListFileName);
	}
	
	private void _handleError(Message msg)
	{
		// Close progress dialog
		dismissProgressDialog();

		// Create message and propagate to client for presentation
		String errorMessage = (String)msg.obj;
		// The string in obj is the exception message from DownloadThread and may be null.
		client.OnLecturesDownloadError(errorMessage);
	}
	
	private void _handleFileDownloadComplete()
	{
	}
	
	private void _handleSetContentLength(Message msg)
	{
		// The final stage keeps the manifest's total size as the maximum and ignores each file's
		// length; the single-file stages use that length instead.
		if (downloadStage != DownloadStage.DOWNLOADING_LECTURES_FILES)
		{
			progressDialog.setMax(msg.arg2);
		}
	}
	
	private void _handleSetDownloadedFileName(Message msg)
	{
	}
	
	private void _handleSetDownloadProgress(Message msg)
	{
		progressDialog.setProgress(msg.arg2);
	}
	
	/**
	 * Returns the url attribute of each file element in document order. An element lacking url
	 * leads to a NullPointerException that the caller reports as an error.
	 */
	private ArrayList<String> _loadFileURLsList() throws IOException, ParserConfigurationException, SAXException
	{
		ArrayList<String> fileURLList = new ArrayList<String>();
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Keep external entities out of the downloaded document
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException error)
		{
			// Parser does not support these features
		}
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		
		// Parse file list
		Document doc;
		// The stream is closed by try-with-resources even if parsing fails.
		try (FileInputStream fileStream = dataStorage.openFileInput(context, manifest.getFileListFileName()))
		{
			doc = docBuilder.parse(fileStream);
		}
		
		// Read file URL list
		NodeList nodeList = doc.getElementsByTagName("file");
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node fileNode = nodeList.item(i);
			NamedNodeMap fileNodeAttributes = fileNode.getAttributes();
			String urlAttr = fileNodeAttributes.getNamedItem("url").getNodeValue();
			fileURLList.add(urlAttr);
		}
		
		return fileURLList;
	}
}
