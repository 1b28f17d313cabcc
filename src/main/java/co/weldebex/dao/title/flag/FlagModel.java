/*
 * An XML-mapped flag record of six string fields, each starting as an empty string, with a shallow
 * clone. Only the tag setter changes its input: it turns several separators into spaces, while the
 * other setters store values as given.
 */
package co.weldebex.dao.title.flag;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="FlagModel")
public class FlagModel implements Cloneable{
	@XmlElement(name="fileName")
	private String fileName = "";

	@XmlElement(name="textName")
	private String textName = "";

	@XmlElement(name="description")
	private String description = "";

	@XmlElement(name="tags")
	private String tags = "";

	@XmlElement(name="htmlFlag")
	private String htmlFlag = "";

	@XmlElement(name="overview")
	private String overview = "";

	@Override
	public FlagModel clone(){
		try{
			// The cast is safe because the class implements Cloneable, and the copy shares its
			// String references with the original.
			return (FlagModel)super.clone();
		}catch(Exception e){
			throw new AssertionError(); // ありえない！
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

	public void setTags(String tags) {
		// スペースに置換
		this.tags = tags.replace(",", " ");
		this.tags = this.tags.replace("　", " ");
		this.tags = this.tags.replace("、", " ");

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
