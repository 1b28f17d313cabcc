/*
 * JAXB model for one national policy with an ID, a name, its content, a merit and a demerit, each
 * stored as an XML element of the same name and empty by default. Through IModel it exposes the ID
 * and uses the policy name as its label.
 */
package co.weldebex.dao.series.nation;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 国家の施策を表現するModel
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "NationPolicyModel")
public class NationPolicyModel implements IModel
{
	@XmlElement(name = "uuid")
	private String uuid = "";		// ユニークID(uuid)
	@XmlElement(name = "policyName")
	private String policyName = "";	// 施策名
	@XmlElement(name = "program")
	private String program = "";	// 施策内容
	@XmlElement(name = "merit")
	private String merit = "";		// メリット
	@XmlElement(name = "demerit")
	private String demerit = "";	// デメリット

	@Override
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * The label is the policy name itself, so renaming the policy also changes what is shown as
	 * its label.
	 */
	@Override
	public String getLabelName() {
		return policyName;
	}

	@Override
	public NationPolicyModel clone() {
		// A shallow copy suffices because every field is an immutable String; any exception is
		// turned into an AssertionError.
		try {
			return (NationPolicyModel) super.clone();
		} catch (Exception e) {
			throw new AssertionError();
		}
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}

	public String getMerit() {
		return merit;
	}

	public void setMerit(String merit) {
		this.merit = merit;
	}

	public String getDemerit() {
		return demerit;
	}

	public void setDemerit(String demerit) {
		this.demerit = demerit;
	}
}
