/*
 * Describes one downloadable exam, built from the attributes of a single XML element. A missing
 * string attribute becomes "", a missing number becomes 0 and a missing protected attribute
 * becomes false. The icon file name is derived from the icon URL rather than read from its own
 * attribute. After construction the object is read-only through its getters.
 */
package ch.walter.exam.data.examdownload;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DEDExam implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	protected String examId;
	protected int version;
	protected String label;
	protected String detailLabel;
	protected String dataFileName;
	protected String fileBaseURL;
	protected String fileListURL;
	protected String iconFileURL;
	protected String iconFileName;
	protected boolean isProtected;
	protected String downloadPrompt;
	protected int totalSize;

	/**
	 * The exam id is used as the folder name, so two exams with the same id map to the same
	 * folder.
	 */
	public String getStorageFolderName() {
		return examId;
	}
	
	public DEDExam(Node exam) {
		super();
		
		NamedNodeMap map = exam.getAttributes(); 
		
		Node examIdNode = map.getNamedItem("id"); 
		examId = examIdNode == null ? "" : examIdNode.getNodeValue();

		Node versionNode = map.getNamedItem("version"); 
		// Integer.parseInt throws NumberFormatException if a present version or totalSize
		// attribute is not a whole number.
		version = versionNode == null ? 0 : Integer.parseInt(versionNode.getNodeValue());
		
        Node labelNode = map.getNamedItem("label"); 
        label = labelNode == null ? "" : labelNode.getNodeValue();

        Node detailLabelNode = map.getNamedItem("detailLabel"); 
        detailLabel = detailLabelNode == null ? "" : detailLabelNode.getNodeValue();

        Node dataFileNode = map.getNamedItem("dataFileName"); 
        dataFileName = dataFileNode == null ? "" : dataFileNode.getNodeValue();
        
        // Attribute names are matched exactly, so this value is read from fileBaseUrl while the
        // two below are read from names ending in URL.
        Node fileBaseUrlNode = map.getNamedItem("fileBaseUrl"); 
        fileBaseURL = fileBaseUrlNode == null ? "" : fileBaseUrlNode.getNodeValue();
        
        Node fileListUrlNode = map.getNamedItem("fileListURL"); 
        fileListURL = fileListUrlNode == null ? "" : fileListUrlNode.getNodeValue();
        
        Node iconFileUrlNode = map.getNamedItem("iconFileURL"); 
        iconFileURL = iconFileUrlNode == null ? "" : iconFileUrlNode.getNodeValue();
        
        // Keeps the text after the last slash, so "a/b/icon.png" gives "icon.png"; with no slash
        // lastIndexOf returns -1, the start becomes 0 and the whole string is kept, and "" stays
        // "".
        iconFileName = iconFileURL.substring(iconFileURL.lastIndexOf("/")+1);
        
        Node isProtectedNode = map.getNamedItem("protected"); 
        // Only the value "yes", in any letter case, makes the exam protected; any other value,
        // such as "true", counts as not protected.
        isProtected = isProtectedNode == null ? false : isProtectedNode.getNodeValue().equalsIgnoreCase("yes");
        
        Node downloadPromptNode = map.getNamedItem("downloadPrompt"); 
        downloadPrompt = downloadPromptNode == null ? "" : downloadPromptNode.getNodeValue();
        
        Node totalSizeNode = map.getNamedItem("totalSize"); 
        totalSize = totalSizeNode == null ? 0 : Integer.parseInt(totalSizeNode.getNodeValue());
	}
	
	public String getExamId() {
		return examId;
	}
	
	public int getVersion() {
		return version;
	}

	public String getLabel() {
		return label;
	}

	public String getDetailLabel() {
		return detailLabel;
	}

	public String getDataFileName() {
		return dataFileName;
	}

	public String getFileListURL() {
		return fileListURL;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public String getIconFileURL() {
		return iconFileURL;
	}

	public boolean isProtected() {
		return isProtected;
	}

	public String getDownloadPrompt() {
		return downloadPrompt;
	}

	public int getTotalSize() {
		return totalSize;
	}
	
	public String getFileBaseURL() {
		return fileBaseURL;
	}
}
