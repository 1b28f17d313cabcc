/*
 * HakoModel is one JAXB-bound record of five strings, kept as a value in SeriesPlotModel's
 * hakoList and read or written as part of that file. Binding is by field, so the element names in
 * the annotations, not the getters, fix the XML layout. Each field starts as an empty string,
 * which is what stays when its element is missing from a file.
 */
package co.weldebex.dao.series.plot;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="HakoModel")
public class HakoModel implements IModel{
	
	/**
	 * 箱UUID
	 */
	@XmlElement(name = "uuid")
	private String uuid = "";
	
	/**
	 * 箱表示名
	 */
	@XmlElement(name = "hakoName")
	private String hakoName = "";
	
	/**
	 * 箱の役割
	 */
	@XmlElement(name = "role")
	private String role = "";
	
	/**
	 * 出来事ファイル名
	 */
	@XmlElement(name = "happningFileName")
	private String happningFileName = "";
	
	/**
	 * 内容説明文
	 */
	@XmlElement(name = "hakoText")
	private String hakoText = "";

	@Override
	public HakoModel clone(){
		// Every field is an immutable string, so the shallow copy from Object.clone is already
		// independent of the source. Any exception from it is turned into an AssertionError, so
		// callers handle no checked exception.
		HakoModel result = null;
		try{
			result = (HakoModel) super.clone();
		}
		catch (Exception e){
			throw new AssertionError();
		}
		return result;
	}
	
	@Override
	public String getUuid() {
		return this.uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	@Override
	public String getLabelName() {
		// The label given through IModel is the display name, the same value getHakoName returns.
		return this.hakoName;
	}
	
	public String getHakoName() {
		return this.hakoName;
	}
	
	public void setHakoName(String hakoName) {
		this.hakoName = hakoName;
	}

	/**
	 * 
	 * @return 役割の説明文
	 */
	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * 
	 * @return 内容説明
	 */
	public String getHakoText() {
		return hakoText;
	}

	public void setHakoText(String hakoText) {
		this.hakoText = hakoText;
	}

	/**
	 * @return happningFileName
	 */
	public String getHappningFileName() {
		return happningFileName;
	}

	/**
	 * @param happningFileName セットする happningFileName
	 */
	public void setHappningFileName(String happningFileName) {
		this.happningFileName = happningFileName;
	}

}
