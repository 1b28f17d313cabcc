/*
 * An XML-mapped record that ties an episode to one scene through the series, product, scenario and
 * scene-file names plus a key. Its label is built by loading that scene through SceneDAO. Each
 * field starts as an empty string, so an unset value is written as an empty element rather than
 * left out.
 */
package co.weldebex.dao.title.episode;

import co.weldebex.dao.IModel;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="EpisodeSceneModel")
public class EpisodeSceneModel implements IModel{
	@XmlElement(name="uuid")
	private String uuid = "";

	@XmlElement(name="seriesName")
	private String seriesName = "";

	@XmlElement(name="productName")
	private String productName = "";

	@XmlElement(name="scenarioName")
	private String scenarioName = "";

	@XmlElement(name="sceneName")
	private String sceneFile = "";

	@XmlElement(name="sceneKey")
	private String sceneKey = "";

	@Override
	public EpisodeSceneModel clone(){
		try{
			// Object.clone gives a shallow copy, so the copy shares the same String references.
			return (EpisodeSceneModel)super.clone();
		}catch(Exception e){
			throw new AssertionError(); // ありえない！
		}
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getLabelName() {
		// 「作品名：シナリオ名：シーン名」の形式
		SceneDAO dao = new SceneDAO(this.seriesName, this.productName, this.scenarioName, this.sceneFile);
		// Each call builds a new SceneDAO from the four name fields and calls loadData on it.
		SceneModel model = dao.loadData();
		if(model != null){
			return productName + "：" + scenarioName + "：" + model.getTextName();

		}else{
			// When no scene model is returned, only two parts are joined, e.g. product "P" and
			// scenario "S" give "P：S".
			return productName + "：" + scenarioName;

		}

	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getScenarioName() {
		return scenarioName;
	}

	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}

	public String getSceneFile() {
		return sceneFile;
	}

	public void setSceneFile(String sceneFile) {
		this.sceneFile = sceneFile;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getSceneKey() {
		return sceneKey;
	}

	public void setSceneKey(String sceneKey) {
		this.sceneKey = sceneKey;
	}
}
