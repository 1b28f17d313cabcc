/*
 * Scene time stored as separate string parts (era reference, year, month, day, hour, minute) and
 * JAXB-serialized by field. seriesName plus eraFileName locate an era loaded through EraDAO.
 * toString puts the era's text name before the parts, while toNetString adds the era's start year
 * to the year. Both print only non-empty parts, each followed by a Japanese unit and a space. When
 * both names are set, both methods read the era from storage on every call.
 */
package co.weldebex.dao;

import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TimeModel")
/**
 * シーン時系列情報
 *
 */
public class TimeModel implements Cloneable {
	@XmlElement(name = "seriesName")
	private String seriesName;

	@XmlElement(name = "eraFileName")
	private String eraFileName;
	@XmlElement(name = "year")
	private String year;
	@XmlElement(name = "month")
	private String month;
	@XmlElement(name = "day")
	private String day;
	@XmlElement(name = "hour")
	private String hour;
	@XmlElement(name = "minute")
	private String minute;

	/**
	 * コンストラクタ
	 */
	public TimeModel() {
		// Every field starts as an empty string, so the isEmpty and length checks below do not
		// meet null on a fresh model.
		super();
		this.seriesName = "";
		this.eraFileName = "";
		this.year = "";
		this.month = "";
		this.day = "";
		this.hour = "";
		this.minute = "";
	}

	/**
	 * コンストラクタ
	 */
	public TimeModel(String filename, String year) {
		// Sets only era and year; seriesName stays empty until setSeriesName is called, and era
		// lookups need it.
		this();
		this.eraFileName = filename;
		this.year = year;
	}

	@Override
	public TimeModel clone(){
		try {
			// Every field is an immutable String, so this shallow copy and the original can be
			// changed through setters independently.
			return (TimeModel)super.clone();
		} catch(Exception e) {
			throw new AssertionError(); // ありえない
		}
	}

	/**
	 * seriesName is not checked: a model with only a series name still counts as empty.
	 */
	public boolean isEmpty() {
		if (!this.eraFileName.isEmpty()) return false;
		if (!this.year.isEmpty()) return false;
		if (!this.month.isEmpty()) return false;
		if (!this.day.isEmpty()) return false;
		if (!this.hour.isEmpty()) return false;
		if (!this.minute.isEmpty()) return false;
		return true;
	}

	public String getEraFileName() {
		return eraFileName;
	}
	public void setEraFileName(String eraFileName) {
		this.eraFileName = eraFileName;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
	public String getMinute() {
		return minute;
	}
	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	@Override
	public String toString() {
		String text = "";
		// The era name is added only when both seriesName and eraFileName are non-null and
		// non-empty; otherwise the text starts with the year part.
		if (this.seriesName != null && this.eraFileName != null) {
			if (this.seriesName.length() > 0 && this.eraFileName.length() > 0) {
				EraDAO eraDAO = new EraDAO(this.seriesName, this.eraFileName);
				EraModel model = eraDAO.loadData();
				text = model.getTextName() + " ";
			}
		}
		// Example: year "3", month "4", others empty, no era gives "3年 4月 ", with a trailing space
		// kept.
		if (this.year.length() > 0) text += this.year + "年 ";
		if (this.month.length() > 0) text += this.month + "月 ";
		if (this.day.length() > 0) text += this.day + "日 ";
		if (this.hour.length() > 0) text += this.hour + "時 ";
		if (this.minute.length() > 0) text += this.minute + "分 ";
		return text;
	}

	public String toNetString() {
		String text = "";
		int startYear = 0;
		// Without an era, startYear stays 0 and the year is printed unchanged.
		if (this.seriesName.length() > 0 && this.eraFileName.length() > 0) {
			EraDAO eraDAO = new EraDAO(this.seriesName, this.eraFileName);
			EraModel model = eraDAO.loadData();
			// Integer.parseInt throws NumberFormatException when the era's start year is not a
			// plain integer.
			startYear = Integer.parseInt(model.getStartYear());
		}
		if (this.year.length() > 0) {
			// Example: era start year "100" and year "5" give "105年 "; an empty year skips this,
			// so text begins with the month part.
			int totalYear = startYear + Integer.parseInt(this.year);
			text = Integer.toString(totalYear) + "年 ";
		}
		if (this.month.length() > 0) text += this.month + "月 ";
		if (this.day.length() > 0) text += this.day + "日 ";
		if (this.hour.length() > 0) text += this.hour + "時 ";
		if (this.minute.length() > 0) text += this.minute + "分 ";
		return text;
	}

}
