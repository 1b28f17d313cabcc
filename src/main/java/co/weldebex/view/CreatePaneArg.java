package co.weldebex.view;

import co.weldebex.constant.ResourceType;

/**
 * ペイン生成に用いる引数
 *
 */
public class CreatePaneArg {

	/**
	 * Public and mutable; CreatePaneManage reads these fields directly, and which of them it uses
	 * depends on resourceType.
	 */
	public ResourceType resourceType;
	public String seriesName;
	public String titleName;
	public String scenarioName;

	/**
	 * コンストラクタ
	 * @param resourceType 対象リソースタイプ
	 * @param seriesName 作品名
	 */
	public CreatePaneArg(ResourceType resourceType, String seriesName) {
		// Title and scenario names stay null, so this form fits only types whose pane takes just
		// the series name.
		this(resourceType, seriesName, null, null);
	}


	/**
	 * コンストラクタ
	 * @param resourceType 対象リソースタイプ
	 * @param seriesName 作品名
	 * @param titleName タイトル名
	 */
	public CreatePaneArg(ResourceType resourceType, String seriesName, String titleName) {
		this(resourceType, seriesName, titleName, null);
	}

	/**
	 * コンストラクタ
	 * @param resourceType 対象リソースタイプ
	 * @param seriesName 作品名
	 * @param titleName タイトル名
	 * @param scenarioName シナリオ名（ルート名）
	 */
	public CreatePaneArg(ResourceType resourceType, String seriesName, String titleName, String scenarioName) {
		this.resourceType = resourceType;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
	}
}
