/*
 * Holds one character's conflict text, keyed by that character's file name, and maps its two
 * fields to the XML elements charFileName and ctext. Both the label and the identifier are the
 * file name. clone makes a shallow copy, which is enough here because both fields are immutable
 * strings.
 */
package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * キャラクターの葛藤テキストを保持するModel
 *
 */
@XmlRootElement(name = "ConflictModel")
@XmlAccessorType(XmlAccessType.FIELD)
public class ConflictModel
	implements IModel
{

	// キャラクターファイル名
	@XmlElement(name = "charFileName")
	private String charFileName = "";

	// 葛藤テキスト
	@XmlElement(name = "ctext")
	private String confText = "";



	@Override
	public ConflictModel clone()
	{
		try
		{
			return (ConflictModel)super.clone();

		}
		catch (Exception e)
		{
			throw new AssertionError();
		}
	}



	@Override
	public String getLabelName()
	{
		return charFileName;
	}



	/**
	 * This is the same value as getLabelName, so two conflicts for one character file share an
	 * identifier.
	 */
	@Override
	public String getUuid()
	{
		return charFileName;
	}



	/**
	 * キャラクターファイル名の取得
	 * @return キャラクターファイル名
	 */
	public String getCharFileName()
	{
		return charFileName;
	}



	/**
	 * キャラクターファイル名の設定
	 * @param charFileName キャラクターファイル名
	 */
	public void setCharFileName(String charFileName)
	{
		this.charFileName = charFileName;
	}



	/**
	 * 葛藤テキストの取得
	 * @return 葛藤テキスト
	 */
	public String getConfText()
	{
		return confText;
	}



	/**
	 * 葛藤テキストの設定
	 * @param confText 葛藤テキスト
	 */
	public void setConfText(String confText)
	{
		this.confText = confText;
	}

}
