package co.weldebex.dao.scenario.scene;

/**
 * 保存時に反映する伏線リンク変更の一時保存コマンド
 * (1 = 登録、-1 = 削除)
 */
public class ForeshadowSaveCommand
{

	// コマンド(1 = 登録、-1 = 削除)
	private int command = 0;

	// 伏線のファイル名
	private String fileName = "";



	/**
	 * コマンドの取得
	 * @return コマンド
	 */
	public int getCommand()
	{
		return command;
	}



	/**
	 * コマンドの設定
	 * @param command コマンド
	 */
	public void setCommand(int command)
	{
		this.command = command;
	}



	/**
	 * 伏線のファイル名の取得
	 * @return 伏線のファイル名
	 */
	public String getFileName()
	{
		return fileName;
	}



	/**
	 * 伏線のファイル名の設定
	 * @param fileName 伏線のファイル名
	 */
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

}
