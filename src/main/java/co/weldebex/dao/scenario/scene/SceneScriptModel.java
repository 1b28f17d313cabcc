/*
 * Represents one saved script entry of a scene as five string fields that JAXB maps to XML
 * elements of the same names. SceneModel keeps these in its script map and clones each one when
 * the scene is copied.
 */
package co.weldebex.dao.scenario.scene;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SceneScriptModel")
public class SceneScriptModel implements IModel {

	@XmlElement(name = "uuid")
	private String uuid       = "";

	@XmlElement(name = "saveTime")
	private String saveTime = "";

	@XmlElement(name = "comment")
	private String comment = "";

	@XmlElement(name = "todo")
	private String todo = "";

	@XmlElement(name = "sceneText")
	private String sceneText = "";

	@Override
	public SceneScriptModel clone() {
		try {
			// A shallow copy is already independent, because every field is an immutable String.
			// Any failure becomes an AssertionError.
			return (SceneScriptModel)super.clone();
		} catch (Exception e) {
			throw new AssertionError();
		}
	}

	@Override
	public String getLabelName() {
		return saveTime;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTodo() {
		return todo;
	}

	public void setTodo(String todo) {
		this.todo = todo;
	}

	public String getSceneText() {
		return sceneText;
	}

	public void setSceneText(String sceneText) {
		this.sceneText = sceneText;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}
}
