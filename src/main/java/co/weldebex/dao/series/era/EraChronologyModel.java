/*
 * Holds one chronology entry of an era (a uuid, a dating text and an event text), bound field by
 * field to XML through JAXB. Its label is the dating text, and clone gives a separate copy.
 */
package co.weldebex.dao.series.era;

import co.weldebex.dao.IModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "EraChronologyModel")
public class EraChronologyModel implements IModel {


	/**
	 * These XML element names fix the file format, so renaming one breaks reading files already
	 * saved.
	 */
	@XmlElement(name = "uuid")
	private String uuid = "";
	@XmlElement(name = "dating")
	private String dating = "";
	@XmlElement(name = "event")
	private String event = "";

	@Override
	public String getUuid() {
		return this.uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String getLabelName() {
		return this.dating;
	}

	@Override
	public EraChronologyModel clone() {
		try {
			return (EraChronologyModel) super.clone();
		} catch (Exception e) {
			throw new AssertionError();
		}
	}
	public String getDating() {
		return dating;
	}
	public void setDating(String dating) {
		this.dating = dating;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}

}
