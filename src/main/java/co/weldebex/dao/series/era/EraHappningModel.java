/*
 * Holds one happening of an era: a uuid, a name, a file name, start and end TimeModel values and
 * two texts, bound field by field to XML through JAXB. getLabelName gives the happening name.
 * clone gives both dates their own copies, so a copy can change them without touching the
 * original.
 */
package co.weldebex.dao.series.era;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EraHappningModel")
public class EraHappningModel implements IModel {


	@XmlElement(name = "uuid")
	private String uuid = "";
	@XmlElement(name = "happningName")
	private String happningName = "";
	@XmlElement(name = "happningFileName")
	private String happningFileName = "";
	/**
	 * The type attribute makes JAXB bind these elements as TimeModel. Each date starts as a new
	 * TimeModel rather than null.
	 */
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();
	@XmlElement(name = "endDate", type = TimeModel.class)
	private TimeModel endDate = new TimeModel();
	@XmlElement(name = "overviewText")
	private String overviewText = "";
	@XmlElement(name = "happningText")
	private String happningText = "";

	@Override
	public String getUuid() {
		return this.uuid;
	}

	@Override
	public String getLabelName() {
		return this.happningName;
	}


	@Override
	public EraHappningModel clone() {
		try {
			// super.clone shares every field; the strings need no copying, but the two TimeModel
			// objects are replaced by their own clones so the copy does not share them.
			EraHappningModel clone = (EraHappningModel) super.clone();
			// A date set to null through its setter stays null in the copy, because the shallow
			// copy already holds null.
			if ( this.startDate != null ) {
				clone.startDate = this.startDate.clone();
			}
			if ( this.endDate != null ) {
				clone.endDate = this.endDate.clone();
			}
			return clone;
		} catch (Exception e) {
			throw new AssertionError();
		}
	}


	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getHappningName() {
		return happningName;
	}

	public void setHappningName(String happningName) {
		this.happningName = happningName;
	}

	public String getHappningFileName() {
		return happningFileName;
	}

	public void setHappningFileName(String happningFileName) {
		this.happningFileName = happningFileName;
	}

	public String getOverviewText() {
		return overviewText;
	}

	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	public String getHappningText() {
		return happningText;
	}

	public void setHappningText(String happningText) {
		this.happningText = happningText;
	}

	public TimeModel getStartDate() {
		return startDate;
	}

	public void setStartDate(TimeModel startDate) {
		this.startDate = startDate;
	}

	public TimeModel getEndDate() {
		return endDate;
	}

	public void setEndDate(TimeModel endDate) {
		this.endDate = endDate;
	}

}
