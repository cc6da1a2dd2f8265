/*
 * Downloads a list of URLs one after another on a background thread. Each file is saved into
 * DataStorage under its URL with the base prefix removed. Progress goes to a Handler: per file,
 * its name, content length and completion; then cumulative progress, and finally one complete,
 * canceled or error message. cancelDownload may be called from another thread, and the loop polls
 * the volatile state after each read. Callers build a new thread per download, since a Thread
 * starts only once.
 */
package ch.walter.exam.activity.start_page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ch.walter.exam.util.DataStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Download thread
 */
public class DownloadThread extends Thread
{
	private ArrayList<String> urlStringList;
	private String baseUrl;
	
	private DataStorage dataStorage;
	private Context context;
	private Handler handler;
	/**
	 * volatile, so a cancel set on the UI thread is seen by the download loop without further
	 * synchronization.
	 */
	private volatile DownloadState downloadState;
	
	public DownloadThread(Context context, DataStorage dataStorage, Handler handler, String fileURL, String baseURI)
	{
		// The single-URL form delegates with a new empty list, then adds fileURL as its only
		// element.
		this(context, dataStorage, handler, new ArrayList<String>(), baseURI);
		this.urlStringList.add(fileURL);
	}
	
	public DownloadThread(Context context, DataStorage dataStorage, Handler handler, ArrayList<String> fileURLList, String baseURI)
	{
		this.downloadState = DownloadState.IDLE;
		this.baseUrl = baseURI;
		this.context = context;
		this.dataStorage = dataStorage;
		this.handler = handler;
		this.urlStringList = fileURLList;
	}
	
	public void cancelDownload()
	{
		this.downloadState = DownloadState.CANCELED;
	}
	
	@Override
	public void run()
	{
		// Update download state
		downloadState = DownloadState.DOWNLOADING;
		
		// Start download
		HttpURLConnection urlConnection = null;
		BufferedInputStream bufferedStream = null;
		BufferedOutputStream downloadedFileStream = null;
		try
		{
			URL downloadURL;
			String fileName;
			byte[] contentBuffer;
			FileOutputStream fileStream;

			int fileSize, bytesReaded, downloadedBytesCount, baseUrlLength;
			
			// Counts bytes over all files and is never reset per file, so the progress it reports
			// is cumulative across the whole list.
			downloadedBytesCount = 0;
			if (baseUrl == null)
			{
				baseUrlLength = 0;
			}
			else
			{
				baseUrlLength = baseUrl.length();
			}
			
			for (int i = 0; i < urlStringList.size(); i++) 
			{
				downloadURL = new URL(urlStringList.get(i));
				
				// Create current file name
				fileName = urlStringList.get(i).substring(baseUrlLength);
				if (containsParentReference(fileName))
				{
					throw new IOException("Invalid file name: " + fileName);
				}

				// Send current downloaded file name
				sendMessage(DownloadThreadMessage.SET_FILE_NAME, fileName);
				
				// Get connection to download
				urlConnection = (HttpURLConnection)downloadURL.openConnection();
				
				// Send current downloaded file size 
				fileSize = urlConnection.getContentLength();
				// getContentLength returns -1 when the server sends no length, and that value is
				// forwarded as is.
				sendMessage(DownloadThreadMessage.SET_CONTENT_LENGTH, fileSize);
				
				// Download file!
				contentBuffer = new byte[1024];
				fileStream = dataStorage.openFileOutput(context, fileName);
				downloadedFileStream = new BufferedOutputStream(fileStream);
				bufferedStream = new BufferedInputStream(urlConnection.getInputStream());
				
				bytesReaded = bufferedStream.read(contentBuffer);
				while (bytesReaded >= 0)
				{
					// The flag is checked once per buffer after each read. On cancel the streams
					// are closed and the thread returns without sending DOWNLOAD_COMPLETE.
					if (downloadState == DownloadState.CANCELED)
					{
						sendMessage(DownloadThreadMessage.DOWNLOAD_CANCELED);
						bufferedStream.close();
						downloadedFileStream.close();
						
						return;
					}
					
					downloadedBytesCount += bytesReaded;

					// Update progress bar
					sendMessage(DownloadThreadMessage.SET_DOWNLOAD_PROGRESS, downloadedBytesCount);

					// Write data to file
					downloadedFileStream.write(contentBuffer, 0, bytesReaded);
					
					bytesReaded = bufferedStream.read(contentBuffer);
				}

				// Close and flush streams
				bufferedStream.close();
				downloadedFileStream.flush();
				downloadedFileStream.close();
				
				sendMessage(DownloadThreadMessage.FILE_DOWNLOAD_COMPLETE);
			}

			// Sent only after every URL finished; an empty list sends it at once.
			sendMessage(DownloadThreadMessage.DOWNLOAD_COMPLETE);
		}
		catch (Exception e)
		{
			// Any exception, including a rejected file name, stops the remaining files and reports
			// its message, which can be null.
			sendMessage(DownloadThreadMessage.ERROR, e.getMessage());
		}
		finally
		{
			// Closes what an exception left open; closing a closed stream again does nothing
			try
			{
				if (bufferedStream != null) bufferedStream.close();
				if (downloadedFileStream != null) downloadedFileStream.close();
			}
			catch (IOException e)
			{
			}
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
	
	private static boolean containsParentReference(String fileName)
	{
		// Splits on both / and \, so a/../b and a\..\b are rejected, while a..b passes.
		for (String segment : fileName.split("[/\\\\]"))
		{
			if (segment.equals(".."))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void sendMessage(DownloadThreadMessage messageID)
	{
		sendMessage(messageID, 0, null);
	}
	
	private void sendMessage(DownloadThreadMessage messageID, int arg2)
	{
		sendMessage(messageID, arg2, null);
	}
	
	private void sendMessage(DownloadThreadMessage messageID, Object obj)
	{
		sendMessage(messageID, 0, obj);
	}
	
	private void sendMessage(DownloadThreadMessage messageID, int arg2, Object obj)
	{
		// arg1 carries the message type's integer, which the handler decodes with
		// DownloadThreadMessage.valueOf; arg2 holds a byte count and obj a string.
		Message msg = handler.obtainMessage();
		msg.arg1 = messageID.getValue();
		msg.arg2 = arg2;
		msg.obj = obj;
		  
		handler.sendMessage(msg);
	}
}
