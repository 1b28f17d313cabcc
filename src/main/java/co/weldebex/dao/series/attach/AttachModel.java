/*
 * JAXB root element that holds one insertion-ordered map from string keys to Integer values,
 * written as the attachFileList element. clone copies the entries into a new LinkedHashMap, so
 * adding or removing entries on the copy leaves the original untouched. Keys and Integer values
 * are shared with the copy, which is harmless because both are immutable.
 */
package co.weldebex.dao.series.attach;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 添付リストモデル
 * ・マネージャに登録されます
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="AttachModel")
public class AttachModel implements Cloneable{

    /** 添付リストモデルの要素 */
    @XmlElement(name="attachFileList")
    private LinkedHashMap<String, Integer> attachFileList = new LinkedHashMap<String, Integer>();

    /**
     * 保持するファイルリストも複製します。
     */
    @Override
    public AttachModel clone(){

        AttachModel model = null;

        try{

            // 自身をクローン
            model = (AttachModel) super.clone();

            // ファイルリストの要素クローンを格納する用。
            LinkedHashMap<String, Integer> cloneItemList = new LinkedHashMap<String, Integer>();

            // ファイルリストの要素を複製します。
            for(Map.Entry<String, Integer> entry : attachFileList.entrySet()){
                cloneItemList.put(entry.getKey(), entry.getValue());
            }
            model.setAttachFileList(cloneItemList);

        }catch(Exception e){
            throw new AssertionError();
        }

        return model;
    }

    /**
     * Returns the live map, so edits through it change this model itself.
     */
    public LinkedHashMap<String, Integer> getAttachFileList() {
        return attachFileList;
    }

    public void setAttachFileList(LinkedHashMap<String, Integer> attachFileList) {
        this.attachFileList = attachFileList;
    }

}
