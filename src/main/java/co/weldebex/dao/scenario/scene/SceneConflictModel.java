/*
 * Groups a scene's per-character ConflictModel entries under one uuid, with the conflicts element
 * repeated once per entry in the XML. clone is deep for the list: the copy gets a new ArrayList of
 * cloned entries.
 */
package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * キャラクターの葛藤リストを保持するModel
 *
 */
@XmlRootElement(name = "SceneConflictModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class SceneConflictModel
	implements IModel
{

	// UUID
	@XmlElement(name = "uuid")
	private String uuid = "";

	// キャラクターごとの葛藤リスト
	@XmlElement(name = "conflicts", type = ConflictModel.class)
	private ArrayList<ConflictModel> conflicts = new ArrayList<>();



	@Override
	public SceneConflictModel clone()
	{
		try
		{
			SceneConflictModel model = (SceneConflictModel)super.clone();
			// super.clone copies only the list reference, so without this new list the original
			// and the copy would share and mutate one list.
			final ArrayList<ConflictModel> list = new ArrayList<ConflictModel>();
			for (final ConflictModel conflict : conflicts)
			{
				list.add(conflict.clone());
			}
			model.setConflicts(list);
			return model;

		}
		catch (final Exception e)
		{
			throw new AssertionError();
		}
	}



	@Override
	public String getLabelName()
	{
		return uuid;
	}



	/**
	 * Uuidの取得
	 * @return Uuid
	 */
	@Override
	public String getUuid()
	{
		return uuid;
	}



	/**
	 * Uuidの設定
	 * @param uuid Uuid
	 */
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}



	/**
	 * 葛藤リストの取得
	 * @return 葛藤リスト
	 */
	public ArrayList<ConflictModel> getConflicts()
	{
		// Returns the live list, not a copy, so callers that add or remove entries change this
		// model directly.
		return conflicts;
	}



	/**
	 * 葛藤リストの設定
	 * @param conflicts 葛藤リスト
	 */
	public void setConflicts(ArrayList<ConflictModel> conflicts)
	{
		this.conflicts = conflicts;
	}
}
