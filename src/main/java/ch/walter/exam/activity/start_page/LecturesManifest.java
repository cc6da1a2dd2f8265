/*
 * Reads a downloaded XML manifest into an immutable record of four values: a base URL, a file list
 * name, a lecture topic list name and a total size. The static load method is the only way to get
 * an instance, since the constructor is private. load opens the file through the exam data
 * storage, parses it with a DOM parser and hands the resulting document to getDataFromDocument.
 * That method copies the attributes of the first manifest element into the fields. Any attribute
 * that is absent keeps its default.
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

public class LecturesManifest {

	/**
	 * Opens the named file through the exam data storage and parses it as XML. Parser and I/O
	 * errors propagate to the caller. The stream is closed after the fields have been extracted, or on an error.
	 */
	public static LecturesManifest load(Context context, String fileName) throws IOException, ParserConfigurationException, SAXException {
		InputStream input = DataStorage.getExamDataStorage().openFileInput(context, fileName);		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not expand entity references from the parsed document
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		try {
			Document document = builder.parse(input);
			return LecturesManifest.getDataFromDocument(document);
		} finally {
			input.close();
		}
	}

	/**
	 * Uses only the first element named manifest found anywhere in the document. If there is no
	 * such element, every field keeps its default of "" or 0.
	 */
	private static LecturesManifest getDataFromDocument(Document document) {
		LecturesManifest lecturesManifest = new LecturesManifest();
		NodeList nodeList = document.getElementsByTagName("manifest");
		if (nodeList.getLength() > 0) {
			Node node = nodeList.item(0);
			NamedNodeMap attributes = node.getAttributes();			
			Node attr = attributes.getNamedItem("fileBaseUrl");
			lecturesManifest.fileBaseUrl = attr == null ? "" : attr.getNodeValue();
			attr = attributes.getNamedItem("fileListFileName");
			lecturesManifest.fileListFileName = attr == null ? "" : attr.getNodeValue();
			attr = attributes.getNamedItem("lecturesTopicListFileName");
			lecturesManifest.lecturesTopicListFileName = attr == null ? "" : attr.getNodeValue();
			attr = attributes.getNamedItem("totalSize");
			// A non-numeric value makes Integer.parseInt throw NumberFormatException. That
			// exception is unchecked and leaves load uncaught. For example, totalSize="2048"
			// yields 2048.
			lecturesManifest.totalSize = attr == null ? 0 : Integer.parseInt(attr.getNodeValue()); 

		}
		return lecturesManifest;
	}
	
	/**
	 * These defaults stand whenever the matching attribute or the manifest element is missing.
	 */
	private String fileBaseUrl = "";
	
	private String fileListFileName = "";
	
	private String lecturesTopicListFileName = "";
	
	private int totalSize = 0;
	
	private LecturesManifest(){
	}

	public String getFileBaseUrl() {
		return fileBaseUrl;
	}

	public String getFileListFileName() {
		return fileListFileName;
	}

	public String getLecturesTopicListFileName() {
		return lecturesTopicListFileName;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
