package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * シーンに登場するキャラクター単位のModel
 *
 */
@XmlRootElement(name = "SceneCharacterModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class SceneCharacterModel
	implements IModel
{

	// キャラクターファイル名
	@XmlElement(name = "fileName")
	private String fileName = "";

	// 目的テキスト
	@XmlElement(name = "goalText")
	private String goalText = "";

	// 行動テキスト
	@XmlElement(name = "actionText")
	private String actionText = "";

	// 得られるもの
	@XmlElement(name = "obtainText")
	private String obtainText = "";

	// 失われるもの
	@XmlElement(name = "loseText")
	private String loseText = "";

	// 状況テキスト
	@XmlElement(name = "statusText")
	private String statusText = "";

	// 感情テキスト
	@XmlElement(name = "emotionText")
	private String emotionText = "";



	/**
	 * コンストラクタ
	 */
	public SceneCharacterModel()
	{
	}



	/**
	 * コンストラクタ
	 * @param fileName キャラクターファイル名
	 */
	public SceneCharacterModel(String fileName)
	{
		// Only the file name is set; every text field keeps its empty-string default. JAXB needs
		// the no-argument constructor above for loading, because this constructor exists as well.
		this.fileName = fileName;
	}



	/**
	 * Always null. Entries cannot be told apart by id; the file name returned by getLabelName is
	 * the only key this model carries.
	 */
	@Override
	public String getUuid()
	{
		return null;
	}



	@Override
	public String getLabelName()
	{
		return fileName;
	}



	/**
	 * Shallow copy. Every field is an immutable String, so editing the copy through its setters
	 * leaves the original unchanged.
	 */
	@Override
	public SceneCharacterModel clone()
	{
		try
		{
			return (SceneCharacterModel)super.clone();
		}
		catch (Exception e)
		{
			throw new AssertionError();
		}
	}



	/**
	 * キャラクターファイル名の取得
	 * @return キャラクターファイル名
	 */
	public String getFileName()
	{
		return fileName;
	}



	/**
	 * キャラクターファイル名の設定
	 * @param fileName キャラクターファイル名
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}



	/**
	 * 目的テキストの取得
	 * @return 目的テキスト
	 */
	public String getGoalText()
	{
		return goalText;
	}



	/**
	 * 目的テキストの設定
	 * @param goalText 目的テキスト
	 */
	public void setGoalText(String goalText)
	{
		this.goalText = goalText;
	}



	/**
	 * 行動テキストの取得
	 * @return 行動テキスト
	 */
	public String getActionText()
	{
		return actionText;
	}



	/**
	 * 行動テキストの設定
	 * @param actionText 行動テキスト
	 */
	public void setActionText(String actionText)
	{
		this.actionText = actionText;
	}



	/**
	 * 得られるものテキストの取得
	 * @return 得られるものテキスト
	 */
	public String getObtainText()
	{
		return obtainText;
	}



	/**
	 * 得られるものテキストの設定
	 * @param obtainText 得られるものテキスト
	 */
	public void setObtainText(String obtainText)
	{
		this.obtainText = obtainText;
	}



	/**
	 * 失われるものテキストの取得
	 * @return 失われるものテキスト
	 */
	public String getLoseText()
	{
		return loseText;
	}



	/**
	 * 失われるものテキストの設定
	 * @param loseText 失われるものテキスト
	 */
	public void setLoseText(String loseText)
	{
		this.loseText = loseText;
	}



	/**
	 * 状況テキストの取得
	 * @return 状況テキスト
	 */
	public String getStatusText()
	{
		return statusText;
	}



	/**
	 * 状況テキストの設定
	 * @param statusText 状況テキスト
	 */
	public void setStatusText(String statusText)
	{
		this.statusText = statusText;
	}



	/**
	 * 感情テキストの取得
	 * @return 感情テキスト
	 */
	public String getEmotionText()
	{
		return emotionText;
	}



	/**
	 * 感情テキストの設定
	 * @param emotionText 感情テキスト
	 */
	public void setEmotionText(String emotionText)
	{
		this.emotionText = emotionText;
	}

}
