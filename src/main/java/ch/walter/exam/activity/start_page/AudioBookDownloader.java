/*
 * Runs a three-stage audio book download as a Handler: the manifest, then the file list named in
 * the manifest, then every file listed there. Each stage opens a fresh progress dialog and starts
 * a new DownloadThread, whose messages come back through handleMessage. downloadStage records the
 * running stage, so each DOWNLOAD_COMPLETE starts the next one, and the last reports to the
 * client. Errors and cancellation end the chain through the client callbacks.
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
 * Audio book downloader.
 * 
 */
public class AudioBookDownloader extends Handler
{
	/**
	 * Tracks which of the three sequential downloads is running, so a DOWNLOAD_COMPLETE message is
	 * routed to the right next step.
	 */
	private enum DownloadStage
	{
		DOWNLOADING_MANIFEST,
		DOWNLOADING_FILE_LIST,
		DOWNLOADING_AUDIO_BOOK_FILES
	}
	
	private Context context;
	private AudioBookDownloaderClient client;
	private DownloadStage downloadStage;
	
	private DataStorage dataStorage;
	private ProgressDialog progressDialog;
	private DownloadThread downloadThread;
	
	/**
	 * Local name of the manifest; DownloadThread saves each file under its URL minus the base URI,
	 * so this equals that remainder.
	 */
	private String manifestFileName = "";

	private AudioBookManifest manifest;
	
	public AudioBookDownloader(Context context, DataStorage dataStorage, AudioBookDownloaderClient client)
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
		// For a URL ending in .../books/manifest.xml, baseURI ends in .../books/ and
		// manifestFileName is manifest.xml. With no slash at all, lastIndexOf gives -1, baseURI is
		// empty and the whole string becomes the name.
		manifestFileName = fileURL.substring(baseURI.length());
		downloadThread = new DownloadThread(context, dataStorage, this, fileURL, baseURI);
		downloadThread.start();
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// arg1 carries the integer set by DownloadThread.sendMessage. Messages run on the thread
		// whose Looper this handler was created with, so all dialog updates happen there.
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

	/**
	 * Clearing the field leaves no stale dialog; the next stage builds its own through
	 * showProgressDialog.
	 */
	private void dismissProgressDialog()
	{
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
		// The file list URL is built from the manifest's base URL, and that same base is passed to
		// the thread, so the list is saved under fileListFileName, the name _loadFileURLsList
		// later opens.
		String baseURI = manifest.getFileBaseUrl();
		downloadThread = new DownloadThread(context, dataStorage, this, fileURL, baseURI);
		downloadThread.start();
	}
	
	private void downloadAudioBookFiles(ArrayList<String> fileURLList)
	{
		downloadStage = DownloadStage.DOWNLOADING_AUDIO_BOOK_FILES;

		// Show progress dialog
		showProgressDialog(manifest.getTotalSize());
		
		// Download audio book files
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
					// Cancelling only sets a flag; the thread checks it after each buffer read,
					// then posts DOWNLOAD_CANCELED, which _handleDownloadCanceled forwards to the
					// client.
					downloadThread.cancelDownload();
				}
		    }
		});
		progressDialog.show();
	}
	
	private void _handleDownloadCanceled()
	{
		client.OnAudioBookDownloadCanceled();
	}
	
	private void _handleDownloadComplete()
	{
		dismissProgressDialog();
		
		// downloadStage was set by whichever method started the finishing thread, so each
		// completion advances the chain manifest, file list, audio book files.
		switch (downloadStage)
		{
		case DOWNLOADING_MANIFEST:
			_handleDownloadManifestComplete();
			break;
		case DOWNLOADING_FILE_LIST:
			_handleDownloadFileListComplete();
			break;
		case DOWNLOADING_AUDIO_BOOK_FILES:
			_handleDownloadAudioBookFilesComplete();
			break;
		}
	}
	
	private void _handleDownloadManifestComplete()
	{
		try
		{
			// Load manifest
			manifest = AudioBookManifest.load(context, manifestFileName);
			
			downloadFileList();
		}
		catch(Exception error)
		{
			// Any failure loading or parsing the manifest, such as a non-numeric totalSize, ends
			// the chain here and goes to the client; the dialog was already dismissed above.
			client.OnAudioBookDownloadError(error.getMessage());
		}
	}
	
	private void _handleDownloadFileListComplete()
	{
		try
		{
			downloadAudioBookFiles(_loadFileURLsList());
		}
		catch(Exception error)
		{
			// A missing or unparsable file list, or a file element without a url attribute, ends
			// the chain here with the exception's message.
			client.OnAudioBookDownloadError(error.getMessage());
		}
	}
	
	private void _handleDownloadAudioBookFilesComplete()
	{
		String audioBookTopicListFileName = manifest.getAudioBookTopicListFileName();
		client.OnAudioBookDownloadComplete(audioBookTopicListFileName);
	}
	
	private void _handleError(Message msg)
	{
		// Close progress dialog
		dismissProgressDialog();

		// Create message and propagate to client for presentation
		String errorMessage = (String)msg.obj;
		// obj holds the exception message sent by DownloadThread, which can be null.
		client.OnAudioBookDownloadError(errorMessage);
	}
	
	private void _handleFileDownloadComplete()
	{
	}
	
	private void _handleSetContentLength(Message msg)
	{
		// In the final stage the per-file content length is ignored, so the maximum stays at the
		// manifest's total size. Earlier stages fetch one file each, so that file's length is the
		// right maximum.
		if (downloadStage != DownloadStage.DOWNLOADING_AUDIO_BOOK_FILES)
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
	 * Collects the url attribute of every file element in document order. A file element without
	 * url makes getNamedItem return null, and the resulting exception reaches the caller's catch.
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
		// try-with-resources closes the stream even when parsing throws.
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
