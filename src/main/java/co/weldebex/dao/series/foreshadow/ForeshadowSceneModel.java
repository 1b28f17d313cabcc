package co.weldebex.dao.series.foreshadow;

import co.weldebex.dao.IModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 【ForeshadowSceneModel】
 * 伏線シーンのモデル
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ForeshadowSceneModel")
public class ForeshadowSceneModel implements IModel {

	// UUID
	@XmlElement(name = "uuid")
	private String uuid = "";

	// シリーズ名
	@XmlElement(name = "seriesName")
	private String seriesName = "";

	// 商品名
	@XmlElement(name = "productName")
	private String productName = "";

	// シナリオ名
	@XmlElement(name = "scenarioName")
	private String scenarioName = "";

	// シーン名
	@XmlElement(name = "sceneName")
	private String sceneFile = "";

	// フォアシャドウのキー
	@XmlElement(name = "foreshadowKey")
	private String foreshadowKey = "";
	
	
	@Override
	public ForeshadowSceneModel clone() {

		try {
			
			// A shallow copy is enough here because every field is an immutable String.
			return (ForeshadowSceneModel) super.clone();
			
		} catch (Exception e) {
			// super.clone succeeds only if this class is Cloneable through IModel. Otherwise
			// CloneNotSupportedException becomes an AssertionError here.
			throw new AssertionError();
		}
	}
	
	/**
	 * @return the uuid
	 */
	@Override
	public String getUuid() {
		return uuid;
	}

	/**
	 * @param uuid the uuid to set
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * @return 表示名を取得する（例：絶望編：０１：暗転）
	 */
	@Override
	public String getLabelName() {

		// シーンファイル
		SceneDAO sceneDAO = new SceneDAO(seriesName, productName, scenarioName, sceneFile);

		// シーンモデル
		SceneModel sceneModel = sceneDAO.loadData();

		// 取得できた場合
		if (sceneModel != null) {
			// 例：絶望編：０１：暗転
			return productName + "：" + scenarioName + "：" + sceneModel.getTextName();
		}
		// 失敗の場合
		else {
			// 例：絶望編：０１（シーン名を付けない）
			return productName + "：" + scenarioName;
		}
	}
	
	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @param productName the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @return the scenarioName
	 */
	public String getScenarioName() {
		return scenarioName;
	}

	/**
	 * @param scenarioName the scenarioName to set
	 */
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	/**
	 * @return the sceneFile
	 */
	public String getSceneFile() {
		return sceneFile;
	}

	/**
	 * @param sceneFile the sceneFile to set
	 */
	public void setSceneFile(String sceneFile) {
		// This value is written as the XML element "sceneName". getLabelName passes it to SceneDAO
		// as the scene file and loads that scene on every call. If the load fails, the label drops
		// the scene name.
		this.sceneFile = sceneFile;
	}

	/**
	 * @return the foreshadowKey
	 */
	public String getForeshadowKey() {
		return foreshadowKey;
	}

	/**
	 * @param foreshadowKey the foreshadowKey to set
	 */
	public void setForeshadowKey(String foreshadowKey) {
		this.foreshadowKey = foreshadowKey;
	}

	/**
	 * @return the seriesName
	 */
	public String getSeriesName() {
		return seriesName;
	}

	/**
	 * @param seriesName the seriesName to set
	 */
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	
}
