/*
 * Describes one reign of a nation: a king name, a character file name, start and end TimeModel
 * values, detail text and an insertion-ordered map of NationPolicyModel entries. It meets IModel
 * by exposing the uuid and using the king name as its label. clone produces a copy whose times and
 * policies are independent of the source.
 */
package co.weldebex.dao.series.nation;

import co.weldebex.dao.IModel;
import co.weldebex.dao.TimeModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "NationReignModel")
public class NationReignModel implements IModel {
    @XmlElement(name = "uuid")
    private String uuid;

    @XmlElement(name = "kingName")
    private String kingName;

    @XmlElement(name = "charFileName")
    private String charFileName;

    @XmlElement(name = "startTime")
    private TimeModel startTime;

    @XmlElement(name = "endTime")
    private TimeModel endTime;

    @XmlElement(name = "detail")
    private String detail;

    @XmlElement(name = "policyItemList")
    private LinkedHashMap<String, NationPolicyModel> policyItemList = new LinkedHashMap<>();

    /**
     * Strings start empty and both times as new TimeModel objects, which clone depends on because
     * it clones the times without null checks. uuid stays empty until setUuid is called.
     */
    public NationReignModel() {
		this.uuid = "";
		this.kingName = "";
		this.charFileName = "";
		this.startTime = new TimeModel();
		this.endTime = new TimeModel();
		this.detail = "";
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The label IModel asks for is the king name, so renaming the ruler changes how this reign is
     * labelled.
     */
    @Override
	public String getLabelName() {
		return kingName;
	}

    @Override
    public NationReignModel clone() {
        try {
            NationReignModel clone = (NationReignModel) super.clone();

            // Unlike NationModel.clone these calls have no null guard, so a time set to null makes
            // clone throw and end in AssertionError.
            clone.setStartTime(startTime.clone());
            clone.setEndTime(endTime.clone());

            // Policies are copied into a new map in the same key order, each value cloned, so
            // editing the copy's policies leaves this reign untouched.
            LinkedHashMap<String, NationPolicyModel> mapPolicyModel = new LinkedHashMap<>();
            for (Map.Entry<String, NationPolicyModel> e : policyItemList.entrySet()) {
                mapPolicyModel.put(e.getKey(), e.getValue().clone());
            }
            clone.setPolicyItemList(mapPolicyModel);

            return clone;
        } catch (Exception e) {
            throw new AssertionError();
        }
    }

	public String getKingName() {
		return kingName;
	}

	public void setKingName(String kingName) {
		this.kingName = kingName;
	}

	public TimeModel getStartTime() {
		return startTime;
	}

	public void setStartTime(TimeModel startTime) {
		this.startTime = startTime;
	}

	public TimeModel getEndTime() {
		return endTime;
	}

	public void setEndTime(TimeModel endTime) {
		this.endTime = endTime;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public LinkedHashMap<String, NationPolicyModel> getPolicyItemList() {
		return policyItemList;
	}

	public void setPolicyItemList(LinkedHashMap<String, NationPolicyModel> policyItemList) {
		this.policyItemList = policyItemList;
	}

	public String getCharFileName() {
		return charFileName;
	}

	public void setCharFileName(String charFileName) {
		this.charFileName = charFileName;
	}

}
