/*
 * Loads an audio book manifest from local storage and exposes four values read from the attributes
 * of the first manifest element: file base URL, file list name, topic list name and total size in
 * bytes. Instances come only from load, since the constructor is private.
 */
package ch.walter.exam.activity.start_page;

import android.content.Context;

import ch.walter.exam.util.DataStorage;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Audio book manifest class.
 * 
 */
public class AudioBookManifest
{
	public static AudioBookManifest load(Context context, String fileName) throws IOException, ParserConfigurationException, SAXException
	{
		AudioBookManifest manifest = null;
		
		// Load XML document
		InputStream manifestInputStream = DataStorage.getExamDataStorage().openFileInput(context, fileName);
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
		try
		{
			Document doc = docBuilder.parse(manifestInputStream);
			manifest = getDataFromDocument(doc);
		}
		finally
		{
			manifestInputStream.close();
		}
		
		return manifest;
	}
	
	/**
	 * These defaults remain when the document has no manifest element or lacks an attribute, so
	 * getters return empty strings or 0 rather than null.
	 */
	private String fileBaseUrl = "";
	private String fileListFileName = "";
	private String audioBookTopicListFileName = "";
	private int totalSize = 0;
	
	private static AudioBookManifest getDataFromDocument(Document doc)
	{
		AudioBookManifest manifest = new AudioBookManifest();
		
		// Only the first manifest element is read; any further ones are ignored.
		NodeList nodeList = doc.getElementsByTagName("manifest");
		if (nodeList.getLength() > 0)
		{
			Node currentNode = nodeList.item(0);
			NamedNodeMap currentNodeAttributes = currentNode.getAttributes();
			
			Node node = currentNodeAttributes.getNamedItem("fileBaseUrl");
			manifest.fileBaseUrl = node == null ? "" : node.getNodeValue();

			node = currentNodeAttributes.getNamedItem("fileListFileName");
			manifest.fileListFileName = node == null ? "" : node.getNodeValue();
			
			node = currentNodeAttributes.getNamedItem("audioBookTopicListFileName");
			manifest.audioBookTopicListFileName = node == null ? "" : node.getNodeValue();
			
			node = currentNodeAttributes.getNamedItem("totalSize");
			// A totalSize that is not a decimal integer makes parseInt throw
			// NumberFormatException, which propagates out of load.
			manifest.totalSize = node == null ? 0 : Integer.parseInt(node.getNodeValue());
		}
		
		return manifest;
	}
	
	private AudioBookManifest()
	{
	}

	public String getFileBaseUrl()
	{
		return fileBaseUrl;
	}

	public String getFileListFileName()
	{
		return fileListFileName;
	}

	public String getAudioBookTopicListFileName()
	{
		return audioBookTopicListFileName;
	}

	public int getTotalSize()
	{
		return totalSize;
	}
}
