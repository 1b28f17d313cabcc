/*
 * Records where one listed scene lives: a UUID plus title, scenario, scene file and script key
 * strings. JAXB maps each field to an XML element of the same name, and every field starts as an
 * empty string.
 */
package co.weldebex.editor.series.character.prodpane;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SceneListModel")
public class SceneListModel implements IModel {

	@XmlElement(name = "uuid")
	private String uuid = "";

	@XmlElement(name = "titleName")
	private String titleName = "";

	@XmlElement(name = "scenarioName")
	private String scenarioName = "";

	@XmlElement(name = "sceneFileName")
	private String sceneFileName = "";

	@XmlElement(name = "sceneKey")
	private String sceneKey = "";

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getLabelName() {
		// The scene file name also serves as the label name, which CharScenePane's list cells pass
		// to SceneDAO as the file to read.
		return sceneFileName;
	}

	@Override
	public SceneListModel clone() {
		try {
			// This is a shallow copy from Object.clone. All fields are immutable Strings, so the
			// copy and the original share no mutable state, and any exception becomes an
			// AssertionError.
			return (SceneListModel) super.clone();
		} catch (Exception e) {
			throw new AssertionError();
		}
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitleName() {
		return titleName;
	}



	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}



	public String getScenarioName() {
		return scenarioName;
	}



	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}



	public String getSceneFileName() {
		return sceneFileName;
	}



	public void setSceneFileName(String sceneFileName) {
		this.sceneFileName = sceneFileName;
	}



	public String getSceneKey() {
		return sceneKey;
	}



	public void setSceneKey(String sceneKey) {
		this.sceneKey = sceneKey;
	}

}
