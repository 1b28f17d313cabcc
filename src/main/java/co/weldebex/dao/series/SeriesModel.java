/*
 * JAXB model for a series settings file that maps the series name, update time and comment to XML
 * elements of the same names through field access. Every field starts as an empty string, and
 * clone gives an independent copy.
 */
package co.weldebex.dao.series;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * xml保存時のデータモデル：シリーズの設定（series.conf）
 */
@XmlRootElement(name = "SeriesModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class SeriesModel implements Cloneable {

	/** シリーズ名 */
	@XmlElement(name = "seriesName")
	private String seriesName = "";

	/** 更新日時 */
	@XmlElement(name = "updateTime")
	private String updateTime = "";

	/** コメント */
	@XmlElement(name = "comment")
	private String comment = "";

	/**
	 * JAXB needs this no-argument constructor to create the object when reading XML; each field
	 * keeps its empty-string default until an element fills it.
	 */
	public SeriesModel() {
	}

	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @param updateTime 更新日時
	 * @param comment コメント
	 */
	public SeriesModel(String seriesName, String updateTime, String comment) {
		this.seriesName = seriesName;
		this.updateTime = updateTime;
		this.comment = comment;
	}

	@Override
	public SeriesModel clone() {
		try {
			// A shallow copy is enough because every field holds an immutable String.
			return (SeriesModel) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new AssertionError();
		}
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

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
}
