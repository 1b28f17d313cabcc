/*
 * Links a route to one scene by holding the scene's identifier, name, file name, summary and text
 * as JAXB-bound fields, each under its @XmlElement name. The uuid is the identifier and sceneName
 * the label, and clone gives a field-by-field copy.
 */
package co.weldebex.dao.scenario.route;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * ルート用シーンID紐付けデータ
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="RouteSceneModel")

public class RouteSceneModel implements IModel {


    /**
     * シーンID
     */
    @XmlElement(name="uuid")
    private String uuid = "";

    /**
     * シーン名
     */
    @XmlElement(name="sceneName")
    private String sceneName  = "";

    /**
     * シーンファイル名
     */
    @XmlElement(name="sceneFileName")
    private  String sceneFileName  = "";

    /**
     * 内容
     */
    @XmlElement(name="overviewText")
    private String overviewText = "";

    /**
     * シーンのテキスト
     */
    @XmlElement(name="sceneText")
    private String sceneText = "";

    @Override
    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String getLabelName() {
        return this.sceneName;
    }

    @Override
    public RouteSceneModel clone() {
        RouteSceneModel cloneModel;
        try {
            // All fields are Strings, so the field-by-field copy from super.clone shares no
            // mutable state with the original; any failure becomes an AssertionError.
            cloneModel = (RouteSceneModel)super.clone();
        } catch (Exception e) {
            throw new AssertionError();
        }
        return cloneModel;
    }

    /**
     * The uuid defaults to an empty string, so an entry never given a scene ID reports an empty
     * uuid.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSceneFileName() {
        return sceneFileName;
    }

    public void setSceneFileName(String sceneFileName) {
        this.sceneFileName = sceneFileName;
    }

    public String getOverviewText() {
        return overviewText;
    }

    public void setOverviewText(String overviewText) {
        this.overviewText = overviewText;
    }

    public String getSceneText() {
        return sceneText;
    }

    public void setSceneText(String sceneText) {
        this.sceneText = sceneText;
    }

}
