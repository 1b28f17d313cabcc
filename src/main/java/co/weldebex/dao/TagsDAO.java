package co.weldebex.dao;

import java.nio.file.Path;

import co.weldebex.constant.PathConstantList;
import utility.Utility;
import utility.XmlResourceManager;

/**
 * タグファイルを取得・保存するクラス
 *
 */
public class TagsDAO {
	/**
	 * Fixed by the constructor used; decides whether this instance reads and writes the series,
	 * title or scenario tag file.
	 */
	private Path filePath;
	
	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @throws Exception ファイルの読み込みに失敗
	 */
	public TagsDAO(String seriesName) throws Exception {
		// Series level: SERIES_TAGS_FILE directly under the series directory.
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		this.filePath = Utility.getPath(seriesPath, PathConstantList.SERIES_TAGS_FILE);
	}

	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @throws Exception ファイルの読み込みに失敗
	 */
	public TagsDAO(String seriesName, String titleName) throws Exception {
		// Title level: TITLE_TAGS_FILE under the title directory.
		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		this.filePath = Utility.getPath(titlePath, PathConstantList.TITLE_TAGS_FILE);
	}
	
	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名
	 * @throws Exception ファイルの読み込みに失敗
	 */
	public TagsDAO(String seriesName, String titleName, String scenarioName) throws Exception {
		// Scenario level: SCENARIO_TAGS_FILE under the scenario directory.
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		this.filePath = Utility.getPath(scenarioPath, PathConstantList.SCENARIO_TAGS_FILE);
	}
	
	/**
	 * タグファイルを読み込み
	 * @throws Exception ファイルの読み込みに失敗
	 */
	public TagsModel loadData() throws Exception {
		// A new manager is made on every call and nothing is cached, so each load reads the file
		// again. Failures reach the caller as Exception.
		return new XmlResourceManager<TagsModel>(TagsModel.class, this.filePath.toString())
				.load();
	}


	/**
	 * タグファイルを保存
	 * @param model 現在のタグ情報
	 * @throws Exception ファイルの保存に失敗
	 */
	public void saveData(TagsModel model) throws Exception {
		new XmlResourceManager<TagsModel>(TagsModel.class, this.filePath.toString())
			.save(model);
	}
}
