/*
 * Formats a start and an end TimeModel of one series into display text with Japanese unit
 * suffixes, and compares the start date with another date. Each side's era file is loaded through
 * EraDAO. The era's start year is added to the entered year to give an absolute year, and the
 * era's abbreviation, or its text name when the abbreviation is blank, becomes the era label.
 * parse fills the string fields and sets parseFlag, and both text getters call it on first use.
 * isUnder does not use the parsed fields and loads the era data again on every call.
 */
package utility.date;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;

import utility.Utility;

public class CalcTimeModel {

    private String seriesName;
	/**
	 * Both constructors replace a null argument with a new TimeModel, so later code calls its
	 * getters without null checks.
	 */
	private TimeModel startDateTime;
	private TimeModel endDateTime;

	/**
	 * The getters run parse only while this is false, so changes made to the TimeModels after the
	 * first getter call do not show in the text.
	 */
	private boolean parseFlag = false;

	/**
	 * Each start or end field holds one part with its unit suffix, or "" when the source part is
	 * null or empty, so concatenation simply skips missing parts.
	 */
	private String startEraName="";
	private String startYear = "";
	private String startNetYear = "";
	private String startMonthName = "";
	private String startDay = "";
	private String startHour = "";
	private String startMin = "";

	private String endEraName="";
	private String endtYear = "";
	private String endtNetYear = "";
	private String endtMonthName = "";
	private String endDay = "";
	private String endHour = "";
	private String endMin = "";


	/**
	 * With this constructor the end side gets a fresh TimeModel instead of a supplied value.
	 */
	public CalcTimeModel(String seriesName, TimeModel startTM){
		this.seriesName = seriesName;
		if(startTM ==null){
			this.startDateTime = new TimeModel();
		}else{
			this.startDateTime = startTM;
		}
		this.endDateTime = new TimeModel();

	}
	public CalcTimeModel(String seriesName, TimeModel startTM, TimeModel endTM){
		this.seriesName = seriesName;
		if(startTM ==null){
			this.startDateTime = new TimeModel();
		}else{
			this.startDateTime = startTM;
		}
		if(endTM ==null){
			this.endDateTime = new TimeModel();
		}else{
			this.endDateTime = endTM;
		}
	}
	/**
	 * Fills the start fields and then the end fields with the same steps. For example, an era
	 * start year of 1988 and a year of 5 give a year of "5年" and a net year of "1993年".
	 */
	public void parse(){

		if(startDateTime!=null){
			// Stays 0 when no era file is set or the era fails to load, so the net year then
			// equals the entered year.
			int eraDiffYear = 0;
			if(startDateTime.getEraFileName() != null && startDateTime.getEraFileName().length() > 0){
				EraDAO eraDAO  = new EraDAO(seriesName,startDateTime.getEraFileName());
				EraModel era = eraDAO.loadData();
				if(era != null){
					eraDiffYear = Utility.parseInt(era.getStartYear());
					if(era.getAbbreviation().length() > 0){
						startEraName = era.getAbbreviation();
					}else{
						startEraName = era.getTextName();
					}
				}else{
					// If the era fails to load, a fixed error label replaces the era name.
					startEraName = "読み込みエラー";
				}
			}
			if(startDateTime.getYear() != null && startDateTime.getYear().length() > 0){
				startYear = startDateTime.getYear() + "年";
				int int_dYear = Utility.parseInt(startDateTime.getYear());
				startNetYear = Integer.toString(int_dYear + eraDiffYear) + "年";
			}
			if(startDateTime.getMonth() != null && startDateTime.getMonth().length() > 0){
				startMonthName = startDateTime.getMonth()+"月";
			}
			if(startDateTime.getDay() != null && startDateTime.getDay().length() > 0){
				startDay = startDateTime.getDay()+"日";
			}
			if(startDateTime.getHour() != null && startDateTime.getHour().length() > 0){
				startHour = startDateTime.getHour()+"時";
			}
			if(startDateTime.getMinute() != null && startDateTime.getMinute().length() > 0){
				startMin = startDateTime.getMinute()+"分";
			}
		}
		// Mirrors the start block into the end-prefixed fields.
		if(endDateTime!=null){
			int eraDiffYear = 0;
			if(endDateTime.getEraFileName() != null && endDateTime.getEraFileName().length() > 0){
				EraDAO eraDAO  = new EraDAO(seriesName,endDateTime.getEraFileName());
				EraModel era = eraDAO.loadData();
				if(era != null){
					eraDiffYear = Utility.parseInt(era.getStartYear());
					if(era.getAbbreviation().length() > 0){
						endEraName = era.getAbbreviation();
					}else{
						endEraName = era.getTextName();
					}
				}else{
					endEraName = "読み込みエラー";
				}
			}
			if(endDateTime.getYear() != null && endDateTime.getYear().length() > 0){
				endtYear = endDateTime.getYear() + "年";
				int int_dYear = Utility.parseInt(endDateTime.getYear());
				endtNetYear = Integer.toString(int_dYear + eraDiffYear) + "年";
			}
			if(endDateTime.getMonth() != null && endDateTime.getMonth().length() > 0){
				endtMonthName = endDateTime.getMonth()+"月";
			}
			if(endDateTime.getDay() != null && endDateTime.getDay().length() > 0){
				endDay = endDateTime.getDay()+"日";
			}
			if(endDateTime.getHour() != null && endDateTime.getHour().length() > 0){
				endHour = endDateTime.getHour()+"時";
			}
			if(endDateTime.getMinute() != null && endDateTime.getMinute().length() > 0){
				endMin = endDateTime.getMinute()+"分";
			}
		}
		// Set even when no part was filled, so the getters run parse at most once.
		parseFlag = true;
	}

    /**
     *
     * @return　テキスト化した日付
     */
	public String getTimeTxt(){
		// Any exception from parse or formatting is printed and the method returns an empty
		// string.
		try{
			if(!parseFlag) parse();
			// When both sides are empty, this returns "" rather than a lone separator.
			if(startDateTime.isEmpty() && endDateTime.isEmpty()){
				return "";
			}
			String txt = "";
			// Only the era, year and month appear here. Day, hour and minute are left out.
			if(endDateTime != null){
				txt = startEraName+startYear+startMonthName
						 +" ～ "
						 +endEraName+endtYear +endtMonthName;
			}else if(endDateTime ==null){
				txt = startEraName+startYear+startMonthName;
			}

			return txt;
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Uses the absolute years and adds day, hour and minute. Unlike getTimeTxt, it does not catch
	 * exceptions from parse.
	 */
	public String getNetTimeTxt(){
		if(!parseFlag) parse();
		if(startDateTime.isEmpty() && endDateTime.isEmpty()){
			return "";
		}
		return startNetYear+startMonthName+startDay+startHour+startMin
			  +" ～ "
			  +endtNetYear +endtMonthName +endDay +endHour +endMin;
	}

    /**
     *  startと引数の日付を素直に比較する。
     */
	public boolean isUnder(TimeModel model){
		// Returns true when the start is strictly earlier than model, comparing absolute year,
		// then month, day, hour and minute. At each level, a missing or invalid start part gives
		// false and a missing or invalid model part gives true. For example, start 1988+5=1993
		// against model 1990+2=1992 returns false at the year step.
		if(startDateTime.getEraFileName() == null || startDateTime.getEraFileName().isEmpty()){
			return false;
		}else{
			int int_sYear = 0;
			try {
				EraDAO eraDAO = new EraDAO(seriesName,startDateTime.getEraFileName());
				EraModel eraModel = eraDAO.loadData();
				// A load failure, such as loadData returning null, is caught and makes the method
				// return false.
				int_sYear = Utility.parseInt(eraModel.getStartYear())+Utility.parseInt(startDateTime.getYear());

			} catch (Exception e) {
				return false;
			}
			// A model with no era counts as later than any start that has one.
			if(model == null || model.getEraFileName() ==null ||  model.getEraFileName().isEmpty())return true;

			int int_eYear = 0;
			try {
				EraDAO eraDAO = new EraDAO(seriesName,model.getEraFileName());
				EraModel eraModel = eraDAO.loadData();
				int_eYear = Utility.parseInt(eraModel.getStartYear())+Utility.parseInt(model.getYear());
			} catch (Exception e) {
				// If model's era fails to load, model is treated as later.
				return true;
			}

			if(int_sYear < int_eYear){
				return true;
			}else if(int_sYear > int_eYear){
				return false;
			}
			if(startDateTime.getMonth() ==null || startDateTime.getMonth().isEmpty())return false;
			int int_sMonth = Utility.parseInt(startDateTime.getMonth());
			// Months and days below 1 count as missing. Hours and minutes count as missing only
			// below 0, because 0 is a valid hour or minute.
			if(int_sMonth <1) return false;

			if(model.getMonth() ==null || model.getMonth().isEmpty())return true;
			int int_eMonth = Utility.parseInt(model.getMonth());
			if(int_eMonth <1) return true;

			if(int_sMonth < int_eMonth){
				return true;
			}else if(int_sMonth > int_eMonth){
				return false;
			}
			if(startDateTime.getDay() ==null || startDateTime.getDay().isEmpty())return false;
			int int_sDay = Utility.parseInt(startDateTime.getDay());
			if(int_sDay <1) return false;

			if(model.getDay() ==null || model.getDay().isEmpty()) return true;
			int int_eDay = Utility.parseInt(model.getDay());
			if(int_eDay <1) return true;

			if(int_sDay < int_eDay){
				return true;
			}else if(int_sDay > int_eDay){
				return false;
			}
			if(startDateTime.getHour() ==null || startDateTime.getHour().isEmpty()) return false;
			int int_sHour = Utility.parseInt(startDateTime.getHour());
			if(int_sHour <0) return false;

			if(model.getHour() ==null || model.getHour().isEmpty()) return true;
			int int_eHour = Utility.parseInt(model.getHour());
			if(int_eHour <0) return true;

			if(int_sHour < int_eHour){
				return true;
			}else if(int_sHour > int_eHour){
				return false;
			}
			if(startDateTime.getMinute() ==null || startDateTime.getMinute().isEmpty()) return false;
			int int_sMin = Utility.parseInt(startDateTime.getMinute());
			if(int_sMin <0) return false;

			if(model.getMinute() ==null || model.getMinute().isEmpty()) return true;
			int int_eMin = Utility.parseInt(model.getMinute());
			if(int_eMin <0) return true;

			if(int_sMin < int_eMin){
				return true;
			}else if(int_sMin > int_eMin){
				return false;
			}
			//とくになければ違うものとみなす
			return false;
		}
	}
}
