/*
 * JAXB-bound holder for a string-to-string tag map, read and written whole by TagsDAO through
 * XmlResourceManager.
 */
package co.weldebex.dao;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TagsModel")
/**
 * タグ情報
 *
 */
public class TagsModel implements Cloneable {
	@XmlElement(name = "tags")
	private HashMap<String, String> tags;

	/**
	 * コンストラクタ
	 */
	public TagsModel() {
		super();
		// Starts as an empty map, so a new model serializes with no tags rather than null.
		this.tags = new HashMap<>();
	}

	@Override
	public TagsModel clone(){
		try {
			// Object.clone copies the field reference, so the clone and its source share one
			// HashMap.
			return (TagsModel)super.clone();
		} catch(Exception e) {
			throw new AssertionError(); // ありえない
		}
	}
	


	public HashMap<String, String> getTags() {
		return tags;
	}

	public void setTags(HashMap<String, String> tags) {
		this.tags = tags;
	}
	

}
