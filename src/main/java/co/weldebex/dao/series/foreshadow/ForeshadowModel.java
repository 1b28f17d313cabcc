package co.weldebex.dao.series.foreshadow;

import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 【ForeshadowModel】
 * 伏線DAOのモデル
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ForeshadowModel")
public class ForeshadowModel implements Cloneable {

	// ファイル名
	@XmlElement(name = "fileName")
	private String fileName = "";

	// ツリービューに表示するテキスト名
	@XmlElement(name = "textName")
	private String textName = "";

	// 伏線の概要
	@XmlElement(name = "description")
	private String description = "";

	// タグ
	@XmlElement(name = "tags")
	private String tags = "";

	// HTMLフラグ
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";

	// 概要
	@XmlElement(name = "overview")
	private String overview = "";

	// 回収
	@XmlElement(name = "recovery")
	private String recovery = "";

	// 謎
	@XmlElement(name = "mystery")
	private String mystery = "";

	// 真の伏線
	@XmlElement(name = "trueForeshadow")
	private String trueForeshadow = "";

	// ミスリードの伏線
	@XmlElement(name = "misleadForeshadow")
	private String misleadForeshadow = "";

	// ミスリード
	@XmlElement(name = "mislead")
	private String mislead = "";

	// 伏線シーンリスト
	@XmlElement(name = "foreshadowSceneModelList")
	private LinkedHashMap<String, ForeshadowSceneModel> foreshadowSceneModelList = new LinkedHashMap<>();

	// ポストイットのモデルリスト
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();

	// 添付ファイルのモデルリスト
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();


	/**
	 * super.clone copies the String fields by reference, which is enough because Strings are
	 * immutable. The three maps are rebuilt below so the clone gets its own entries.
	 */
	@Override
	public ForeshadowModel clone() {

		// Each value is cloned, so edits to the clone's notes, attachments and scenes do not reach
		// this model. Keys are shared, and insertion order is kept because entries are copied in
		// iteration order.
		try {
			
			// 伏線
			ForeshadowModel clonedForeshadowModel = (ForeshadowModel) super.clone();
			
			// ------------------------------------------------------------------------
			// ポストイットのモデルリスト
			// ------------------------------------------------------------------------
			// リスト
			LinkedHashMap<String, NotePageModel> cloneNoteModelItemList = new LinkedHashMap<>();

			// ポストイットのモデルリストを、全てクローンする
			for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()) {
				// リストへセット
				cloneNoteModelItemList.put(entry.getKey(), entry.getValue().clone());
			}

			// リストへセット
			clonedForeshadowModel.setNoteModelItemList(cloneNoteModelItemList);
			
			
			// ------------------------------------------------------------------------
			// 添付ファイルのモデルリスト
			// ------------------------------------------------------------------------
			// リスト
			LinkedHashMap<String, AttachPageModel> cloneAttachModelItemList = new LinkedHashMap<>();

			// 添付ファイルのモデルリストを、全てクローンする
			for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()) {
				// リストへセット
				cloneAttachModelItemList.put(entry.getKey(), entry.getValue().clone());
			}

			// リストへセット
			clonedForeshadowModel.setAttachModelItemList(cloneAttachModelItemList);
			
			
			// ------------------------------------------------------------------------
			// 伏線のシーンリスト
			// ------------------------------------------------------------------------
			// リスト
			LinkedHashMap<String, ForeshadowSceneModel> cloneForeshadowSceneModelList = new LinkedHashMap<>();

			// 伏線のシーンリストを、全てクローンする
			for (Map.Entry<String, ForeshadowSceneModel> entry : this.foreshadowSceneModelList.entrySet()) {
				// リストへセット
				cloneForeshadowSceneModelList.put(entry.getKey(), entry.getValue().clone());
			}

			// リストへセット
			clonedForeshadowModel.setForeshadowSceneModelList(cloneForeshadowSceneModelList);
			

			return clonedForeshadowModel;

		} catch (Exception e) {
			// This also turns an exception from an entry's clone into an AssertionError, including
			// the NullPointerException thrown when a map holds a null value.
			throw new AssertionError();
		}
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * @param tags ,(半角カンマ)を、半角スペース一文字に置換
	 */
	public void setTags(String tags) {

		// ,(半角カンマ)を、半角スペース一文字に置換
		tags = tags.replace(",", " ");
		
		// 　(全角スペース)
		tags = tags.replace("　", " ");
		
		// 、(読点)
		tags = tags.replace("、", " ");
		
		// Commas, full-width spaces and ideographic commas all become one half-width space, with
		// no trimming or merging. For example, "伏線, 謎" is stored as "伏線  謎" with two spaces. A
		// null argument throws NullPointerException.
		this.tags = tags;
	}

	/**
	 * @return the htmlFlag
	 */
	public String getHtmlFlag() {
		return htmlFlag;
	}

	/**
	 * @param htmlFlag the htmlFlag to set
	 */
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	/**
	 * @return the overview
	 */
	public String getOverview() {
		return overview;
	}

	/**
	 * @param overview the overview to set
	 */
	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * @return the textName
	 */
	public String getTextName() {
		return textName;
	}

	/**
	 * @param textName the textName to set
	 */
	public void setTextName(String textName) {
		this.textName = textName;
	}

	/**
	 * @return the recovery
	 */
	public String getRecovery() {
		return recovery;
	}

	/**
	 * @param recovery the recovery to set
	 */
	public void setRecovery(String recovery) {
		this.recovery = recovery;
	}

	/**
	 * @return the mystery
	 */
	public String getMystery() {
		return mystery;
	}

	/**
	 * @param mystery the mystery to set
	 */
	public void setMystery(String mystery) {
		this.mystery = mystery;
	}

	/**
	 * @return the trueForeshadow
	 */
	public String getTrueForeshadow() {
		return trueForeshadow;
	}

	/**
	 * @param trueForeshadow the trueForeshadow to set
	 */
	public void setTrueForeshadow(String trueForeshadow) {
		this.trueForeshadow = trueForeshadow;
	}

	/**
	 * @return the misleadForeshadow
	 */
	public String getMisleadForeshadow() {
		return misleadForeshadow;
	}

	/**
	 * @param misleadForeshadow the misleadForeshadow to set
	 */
	public void setMisleadForeshadow(String misleadForeshadow) {
		this.misleadForeshadow = misleadForeshadow;
	}

	/**
	 * @return the mislead
	 */
	public String getMislead() {
		return mislead;
	}

	/**
	 * @param mislead the mislead to set
	 */
	public void setMislead(String mislead) {
		this.mislead = mislead;
	}

	/**
	 * @return the noteModelItemList
	 */
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}

	/**
	 * @param noteModelItemList the noteModelItemList to set
	 */
	public void setNoteModelItemList(LinkedHashMap<String, NotePageModel> noteModelItemList) {
		// The map is stored as given, with no copy. clone relies on this setter to install its own
		// copies.
		this.noteModelItemList = noteModelItemList;
	}

	/**
	 * @return the attachModelItemList
	 */
	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}

	/**
	 * @param attachModelItemList the attachModelItemList to set
	 */
	public void setAttachModelItemList(LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		// In the XML this map is written as AttachPageModelItemList rather than under the field
		// name, so existing files depend on that annotation name.
		this.attachModelItemList = attachModelItemList;
	}

	/**
	 * @return the foreshadowSceneModelList
	 */
	public LinkedHashMap<String, ForeshadowSceneModel> getForeshadowSceneModelList() {
		return foreshadowSceneModelList;
	}

	/**
	 * @param foreshadowSceneModelList the foreshadowSceneModelList to set
	 */
	public void setForeshadowSceneModelList(LinkedHashMap<String, ForeshadowSceneModel> foreshadowSceneModelList) {
		this.foreshadowSceneModelList = foreshadowSceneModelList;
	}
}
