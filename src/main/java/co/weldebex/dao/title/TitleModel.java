/*
 * Holds a title's settings as a JAXB-bound bean of five String fields, each starting empty and
 * bound through the field itself because of FIELD access, so setters do not run when a file is
 * loaded.
 */
package co.weldebex.dao.title;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TitleModel")
public class TitleModel{

	/**
	 * JAXB needs this no-argument constructor to create the object when unmarshalling a file.
	 */
	public TitleModel() {
	}

	/**
	 * Sets only the update time and the comment; seriesPlotFileName, htmlFlag and overview keep
	 * their empty defaults.
	 */
	public TitleModel(String updateTime, String comment) {
		this.updateTime = updateTime;
		this.comment = comment;
	}

	@XmlElement(name = "updateTime")
	private String updateTime = "";

	@XmlElement(name = "seriesPlotFileName")
	private String seriesPlotFileName = "";

	@XmlElement(name = "comment")
	private String comment = "";

	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name = "overview")
	private String overview = "";

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHtmlFlag() {
		return htmlFlag;
	}

	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public String getSeriesPlotFileName() {
		return seriesPlotFileName;
	}

	public void setSeriesPlotFileName(String seriesPlotFileName) {
		this.seriesPlotFileName = seriesPlotFileName;
	}

}
