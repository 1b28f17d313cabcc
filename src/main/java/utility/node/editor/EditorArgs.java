/*
 * Carries the names an editor is opened with and turns them into a colon-joined ID. EditorWindow
 * uses that ID to tell ResourceManager which editor has closed.
 */
package utility.node.editor;

/**
 *  Editor起動時の引数
 */
public class EditorArgs {
	public String className;
	public String seriesName;
	public String titleName;
	public String scenarioName;
	public String fileName;

	/**
	 * No constructor sets this field, so it stays null until setFileTitle is called.
	 */
	private String fileTitle;

	public EditorArgs(String className, String seriesName, String fileName) {
		this(className, seriesName, null, null, fileName);
	}

	public EditorArgs(String className, String seriesName, String titleName, String fileName) {
		this(className, seriesName, titleName, null, fileName);

	}

	public EditorArgs(String className, String seriesName, String titleName,
			String scenarioName, String fileName) {
		super();
		this.className = className;
		this.seriesName = seriesName;
		// Empty title and scenario names are stored as null, so getID and EditorWindow treat them
		// as absent. seriesName is not normalized this way, so an empty series still adds an extra
		// colon.
		if (titleName != null && titleName.length() > 0) {
			this.titleName = titleName;
		}
		if (scenarioName != null && scenarioName.length() > 0) {
			this.scenarioName = scenarioName;
		}
		this.fileName = fileName;
	}


	/**
	 * Appends each non-null part followed by a colon, with the file name last and no trailing
	 * colon. For example, class "A", series "S", no title or scenario, and file "f.txt" give
	 * "A:S:f.txt".
	 */
	public String getID() {
		String ret = className + ":";
		if (seriesName != null) {
			ret += seriesName + ":";
		}
		if (titleName != null) {
			ret += titleName + ":";
		}
		if (scenarioName != null) {
			ret += scenarioName + ":";
		}
		if (fileName != null) {
			ret += fileName;
		}
		return ret;
	}

	public String getClassName() {
		return className;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getScenarioName() {
		return scenarioName;
	}
	public String getFileName() {
		return fileName;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}


}
