/*
 * Carries what a link node passes to its observers: a resource type and the series, title,
 * scenario and file names, any of which may be null.
 */
package utility.node.LinkModelNode;

import co.weldebex.constant.ResourceType;

/************************************************/
/*			リンクノードのObserverへ渡す値を保持する		*/
/************************************************/

public class LinkNodeArg {
	/**
	 * The link nodes shown fill only type, series and file; a CLEAR argument has all four names
	 * null.
	 */
	private ResourceType resourceType;
	private String seriesName;
	private String titleName;
	private String scenarioName;
	private String fileName;
	
	/**
	 * The same instance goes to every observer, and its setters let one observer change what the
	 * later ones see.
	 */
	public LinkNodeArg(
			ResourceType resourceType,
			String seriesName,
			String titleName,
			String scenarioName,
			String fileName
	) {
		this.resourceType = resourceType;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		this.fileName = fileName;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
}
