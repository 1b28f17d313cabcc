/*
 * JAXB-mapped data for one battle file: six String fields are bound by field access to same-named
 * elements under a BattleModel root. The constructor starts every field as an empty string rather
 * than null, so JAXB writes every element of a new model instead of omitting it. clone returns a
 * shallow copy, which is enough because every field is an immutable String.
 */
package co.weldebex.dao.series.battle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD) // XML変換時にゲッター/セッターでなくフィールドを使う
@XmlRootElement(name = "BattleModel")
public class BattleModel implements java.lang.Cloneable {

	@XmlElement(name = "fileName")
	private String fileName;
	@XmlElement(name = "textName")
	private String textName;
	@XmlElement(name = "description")
	private String description;
	@XmlElement(name = "tags")
	private String tags;
	@XmlElement(name = "htmlFlag")
	private String htmlFlag;
	@XmlElement(name = "overview")
	private String overview;

	public BattleModel() {
		this.fileName = "";
		this.textName = "";
		this.description = "";
		this.tags = "";
		this.htmlFlag = "";
		this.overview = "";
	}

	@Override
	public BattleModel clone() {
		try {
			// Object.clone copies the six String references, so the copy and the original can be
			// changed independently through the setters.
			return (BattleModel) super.clone();
		} catch (Exception e) {
			// Cloneableを実装しているため、ここには到達しない
			throw new AssertionError();
		}
	}
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String value) {
		// Commas, full-width spaces and Japanese commas all become ASCII spaces; for example,
		// "a,b、c" becomes "a b c". A null value throws NullPointerException. Because of field
		// access, JAXB bypasses this setter, so tags read from a file are not normalized.
		tags = value.replace(",", " ").replace("　", " ").replace("、", " ");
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

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

}
