/*
 * Holds one "hako" entry of an episode: an id, a name, start and end TimeModel values, and two
 * texts, mapped field by field to XML through JAXB. EpisodeModel keeps these entries in a map and
 * copies them with clone. clone gives each copy its own TimeModel objects, while the strings stay
 * shared because they are immutable.
 */
package co.weldebex.dao.title.episode;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EpisodeHakoModel")
public class EpisodeHakoModel implements IModel {


	//uuid
	@XmlElement(name = "uuid")
	private String uuid = "";

	//箱の名前
	@XmlElement(name = "hakoName")
	private String hakoName = "";

	//開始日時
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();

	//終了日時
	@XmlElement(name = "endDate", type = TimeModel.class)
	private TimeModel endDate = new TimeModel();

	//概要文
	@XmlElement(name = "overviewText")
	private String overviewText = "";

	//箱作成文章
	@XmlElement(name = "hakoText")
	private String hakoText = "";



	public EpisodeHakoModel() {
		super();
	}

	@Override
	public EpisodeHakoModel clone() {
		// Any exception from super.clone or the TimeModel copies becomes an AssertionError, so
		// callers never handle a checked exception.
		try {
			EpisodeHakoModel result = (EpisodeHakoModel) super.clone() ;
			if (this.startDate != null)
				result.startDate = this.startDate.clone() ;
			if (this.endDate != null)
				result.endDate = this.endDate.clone() ;
			return result ;
		}
		catch (Exception e) {
			throw new AssertionError() ;
		}
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getLabelName() {
		return hakoName;
	}

	public String getHakoName() {
		return hakoName;
	}

	public void setHakoName(String hakoName) {
		this.hakoName = hakoName;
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

	public String getOverviewText() {
		return overviewText;
	}

	public void setOverviewText(String overviewText) {
		this.overviewText = overviewText;
	}

	public String getHakoText() {
		return hakoText;
	}

	public void setHakoText(String hakoText) {
		this.hakoText = hakoText;
	}

}
