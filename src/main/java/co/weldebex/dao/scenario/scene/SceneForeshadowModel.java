/*
 * Holds one foreshadowing entry attached to a scene: its uuid, name, file name, type and
 * description, bound to XML with field access, plus a list of pending ForeshadowSaveCommand
 * objects. The label shown for the entry is its name, not its uuid. clone copies the text fields
 * but gives the copy its own empty command list.
 */
package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * シーンの伏線を表現するModel
 *
 */
@XmlRootElement(name = "SceneForeshadowModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class SceneForeshadowModel
	implements IModel
{

	// 伏線のUUID
	@XmlElement(name = "uuid")
	private String uuid = "";

	// 伏線の名前
	@XmlElement(name = "foreshadowName")
	private String foreshadowName = "";

	// 伏線のファイル名
	@XmlElement(name = "foreshadowFileName")
	private String foreshadowFileName = "";

	// 伏線の種類
	@XmlElement(name = "foreshadowType")
	private String foreshadowType = "";

	// 伏線の説明
	@XmlElement(name = "detailText")
	private String detailText = "";



	// 伏線保存コマンドの一時保存リスト
	private ArrayList<ForeshadowSaveCommand> tempSaveList = new ArrayList<>();



	@Override
	public SceneForeshadowModel clone()
	{
		try
		{
			SceneForeshadowModel clone = (SceneForeshadowModel)super.clone();
			// super.clone would leave the original and the copy sharing one list. Replacing it
			// with an empty list means a clone starts with no pending save commands instead of
			// inheriting or sharing the original's.
			clone.tempSaveList = new ArrayList<>();
			return clone;
		}
		catch (Exception e)
		{
			throw new AssertionError();
		}
	}



	/**
	 * UUIDの取得
	 * @return UUID
	 */
	@Override
	public String getUuid()
	{
		return uuid;
	}



	/**
	 * UUIDの設定
	 * @param uuid UUID
	 */
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}



	/**
	 * 表示名の取得
	 * @return 表示名
	 */
	@Override
	public String getLabelName()
	{
		return foreshadowName;
	}



	/**
	 * 伏線の名前取得
	 * @return 伏線の名前
	 */
	public String getForeshadowName()
	{
		return foreshadowName;
	}



	/**
	 * 伏線の名前の設定
	 * @param foreshadowName 伏線の名前
	 */
	public void setForeshadowName(String foreshadowName)
	{
		this.foreshadowName = foreshadowName;
	}



	/**
	 * 伏線のファイル名の取得
	 * @return 伏線のファイル名
	 */
	public String getForeshadowFileName()
	{
		return foreshadowFileName;
	}



	/**
	 * 伏線のファイル名の設定
	 * @param foreshadowFileName 伏線のファイル名
	 */
	public void setForeshadowFileName(String foreshadowFileName)
	{
		this.foreshadowFileName = foreshadowFileName;
	}



	/**
	 * 伏線の種類の取得
	 * @return 伏線の種類
	 */
	public String getForeshadowType()
	{
		return foreshadowType;
	}



	/**
	 * 伏線の種類の設定
	 * @param foreshadowType 伏線の種類
	 */
	public void setForeshadowType(String foreshadowType)
	{
		this.foreshadowType = foreshadowType;
	}



	/**
	 * 伏線の説明の取得
	 * @return 伏線の説明
	 */
	public String getDetailText()
	{
		return detailText;
	}



	/**
	 * 伏線の説明の設定
	 * @param detailText 伏線の説明
	 */
	public void setDetailText(String detailText)
	{
		this.detailText = detailText;
	}



	/**
	 * 一時保存コマンドリストの取得
	 * @return 一時保存コマンドリスト
	 */
	public ArrayList<ForeshadowSaveCommand> getTempSaveList()
	{
		// Returns the live list, so adding to it changes this model but not any clone of it.
		return tempSaveList;
	}



	/**
	 * 一時保存コマンドリストの設定
	 * @param tempSaveList 一時保存コマンドリスト
	 */
	public void setTempSaveList(ArrayList<ForeshadowSaveCommand> tempSaveList)
	{
		// Only the reference is stored, so the list passed in stays shared with the caller.
		this.tempSaveList = tempSaveList;
	}

}
