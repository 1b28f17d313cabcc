package co.weldebex.dao.scenario.map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @memo
 *
 * マップセリフコンテンツをデータモデル上で保存、定義する役割を請け負う。<br>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="MapModel")

public class MapModel implements Cloneable {

	// Methods - clone
	@Override
	public MapModel clone() {
		try {
			// A shallow copy is sufficient because all fields are immutable Strings.
			return (MapModel) super.clone();
		} catch(Exception ex) {
			// Unreachable while the class implements Cloneable.
			throw new AssertionError();
		}
	}

////////////////////////////////////////////////////////////////////////////////

	// Constructor - Default
	/**
	 * @memo
	 * MapModel constructor
	 */
	public MapModel() {

	}

	// Private Members - Model
	/**
	 * ファイル名
	 */
	@XmlElement(name="fileName")
	private String fileName = "";
	/**
	 * テキスト名
	 */
	@XmlElement(name="textName")
	private String textName = "";

	/**
	 * 説明
	 */
	@XmlElement(name="description")
	private String description = "";

	/**
	 * タグ
	 */
	@XmlElement(name="tags")
	private String tags = "";

	/**
	 * HTMLフラグ
	 */
	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";
	/**
	 * 概要
	 */
	@XmlElement(name="overview")
	private String overview = "";

	// Getter & Setter
	/**
	 * FileNameを提供する.<br>
	 *
	 * @return fileName
	 */
	public String getFileName() {
		// Fields default to "", so a new model returns "" rather than null until a setter stores
		// null.
		return fileName;
	}
	/**
	 * FileNameを設定する.<br>
	 *
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Descriptionを提供する.<br>
	 *
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * Descriptionを設定する.<br>
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Tagsを提供する.<br>
	 *
	 * @return tags
	 */
	public String getTags() {
		return tags;
	}
	/**
	 * Tagsを設定する.<br>
	 * 区切り文字（カンマ、全角スペース、読点）は半角スペースに置き換える。
	 *
	 * @param tags
	 */
	public void setTags(String tags) {
		this.tags = tags.replace(",", " ").replace("　", " ").replace("、", " ");
	}
	
	/**
	 * HtmlFlagを提供する.<br>
	 *
	 * @return htmlFlag
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * HtmlFlagを設定する.<br>
	 *
	 * @param htmlFlag
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * Overviewを提供する.<br>
	 *
	 * @return overview
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * Overviewを設定する.<br>
	 *
	 * @param overview
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}
	
	/**
	 * TextNameを提供する.<br>
	 *
	 * @return textName
	 */
	public String getTextName() {
		return textName;
	}
	
	/**
	 * TextNameを設定する.<br>
	 *
	 * @param textName
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

}
