/*
 * Holds one character record as a JAXB-bound bean that can be written to and read from XML, plus a
 * deep-copying clone. The record has free-text fields, two TimeModel dates, a block of Double
 * slider values, each paired with a free-text field of the same stem, and five insertion-ordered
 * String-keyed maps of nested models. Values enter mainly through setters that store the given
 * reference as is; only setTags reshapes its input. When a copy is needed, clone first copies
 * every field shallowly, then replaces the dates and each map with fresh copies whose values are
 * cloned one by one.
 */
package co.weldebex.dao.series.character;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.AttachPageModel;
import co.weldebex.dao.common.NotePageModel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly through reflection instead of
 * going through the getters and setters. So the separator rewriting in setTags is skipped when a
 * record is unmarshalled, and tags read back from XML keep whatever separators the file holds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CharacterModel")
public class CharacterModel implements Cloneable {
	/**
	 * Every String field starts as "", so an unset field is written as an empty element rather
	 * than left out, as JAXB does for null. The XML name comes from the annotation string, not the
	 * Java name. Renaming a field is harmless, but changing an annotation name stops files written
	 * with the old name from filling that field.
	 */
	@XmlElement(name = "fileName")
	private String fileName = "";
	@XmlElement(name = "textName")
	private String textName = "";
	@XmlElement(name = "serifName")
	private String serifName = "";
	@XmlElement(name = "description")
	private String description = "";
	@XmlElement(name = "tags")
	private String tags = "";
	/**
	 * Kept as a plain String; nothing in this class parses it or checks it against a set of
	 * allowed values.
	 */
	@XmlElement(name = "htmlFlag")
	private String htmlFlag = "";
	@XmlElement(name = "overview")
	private String overview = "";
	@XmlElement(name = "sex")
	private String sex = "";
	@XmlElement(name = "charaType")
	private String charaType = "";
	@XmlElement(name = "tribeFileName")
	private String tribeFileName = "";//種族
	/**
	 * Both dates start as fresh TimeModel instances, so a new record never holds null here. The
	 * setters do accept null, though, which is why clone tests each date before copying it.
	 */
	@XmlElement(name = "startDate", type = TimeModel.class)
	private TimeModel startDate = new TimeModel();
	@XmlElement(name = "endDate" , type = TimeModel.class)
	private TimeModel endDate = new TimeModel();
	@XmlElement(name = "referenceChar")
	private String referenceChar = "";
	@XmlElement(name = "obverseChar")
	private String obverseChar = "";
	@XmlElement(name = "reverseChar")
	private String reverseChar = "";

	/**
	 * LinkedHashMap keeps entries in insertion order, and clone rebuilds it by iterating in that
	 * order, so a copy lists ages in the same sequence as the source.
	 */
	@XmlElement(name = "charAgeList")
	private LinkedHashMap<String, CharAgeModel> charAgeList = new LinkedHashMap<>();

	/**
	 * The numbered fields are separate scalar elements rather than a list. Each suffix maps
	 * one-to-one to the element of the same name, and a new slot needs its own field, annotation
	 * and accessor pair.
	 */
	@XmlElement(name = "attitude_01")
	private String attitude_01 = "";
	@XmlElement(name = "attitude_02")
	private String attitude_02 = "";
	@XmlElement(name = "attitude_03")
	private String attitude_03 = "";
	
	@XmlElement(name = "personality_01")
	private String personality_01 = "";
	@XmlElement(name = "personality_02")
	private String personality_02 = "";
	@XmlElement(name = "personality_03")
	private String personality_03 = "";
	@XmlElement(name = "personality_04")
	private String personality_04 = "";
	
	@XmlElement(name = "goal_01")
	private String goal_01 = "";
	@XmlElement(name = "goal_02")
	private String goal_02 = "";
	@XmlElement(name = "goal_03")
	private String goal_03 = "";
	@XmlElement(name = "goal_04")
	private String goal_04 = "";
	
	@XmlElement(name = "conflict_01")
	private String conflict_01 = "";
	@XmlElement(name = "conflict_02")
	private String conflict_02 = "";
	
	@XmlElement(name = "shortcoming_01")
	private String shortcoming_01 = "";
	@XmlElement(name = "shortcoming_02")
	private String shortcoming_02 = "";
	
	@XmlElement(name = "belief_01")
	private String belief_01 = "";
	@XmlElement(name = "belief_02")
	private String belief_02 = "";
	
	@XmlElement(name = "trauma_01")
	private String trauma_01 = "";
	@XmlElement(name = "trauma_02")
	private String trauma_02 = "";
	@XmlElement(name = "trauma_03")
	private String trauma_03 = "";
	@XmlElement(name = "trauma_04")
	private String trauma_04 = "";
	@XmlElement(name = "trauma_05")
	private String trauma_05 = "";
	

	//スライダー
	@XmlElement(name = "acquisitionSlider")
	private Double acquisitionSlider = 0.0;
	/**
	 * Sliders are boxed Doubles starting at 0.0. No range is enforced anywhere in this class, so
	 * any value, including negative, NaN or null, is stored as given. A null slider is dropped
	 * from the XML on marshal, and on unmarshal the field then keeps its 0.0 initializer.
	 */
	@XmlElement(name = "preserveSlider")
	private Double preserveSlider = 0.0;
	@XmlElement(name = "orderSlider")
	private Double orderSlider = 0.0;
	@XmlElement(name = "keepSlider")
	private Double keepSlider = 0.0;
	@XmlElement(name = "makingSlider")
	private Double makingSlider = 0.0;
	//superioritySlider
	@XmlElement(name = "superioritySlider")
	private Double superioritySlider = 0.0;
	@XmlElement(name = "achievementSlider")
	private Double achievementSlider = 0.0;
	@XmlElement(name = "approvalSlider")
	private Double approvalSlider = 0.0;
	@XmlElement(name = "displaySlider")
	private Double displaySlider = 0.0;
	@XmlElement(name = "protectionSlider")
	private Double protectionSlider = 0.0;
	  //inferioritySlider
	@XmlElement(name = "inferioritySlider")
	private Double inferioritySlider = 0.0;
	@XmlElement(name = "defenceSlider")
	private Double defenceSlider = 0.0;
	@XmlElement(name = "repulsionSlider")
	private Double repulsionSlider = 0.0;
	@XmlElement(name = "controlSlider")
	private Double controlSlider = 0.0;
	@XmlElement(name = "submissionSlider")
	private Double submissionSlider = 0.0;
	  //imitationSlider
	@XmlElement(name = "imitationSlider")
	private Double imitationSlider = 0.0;
	@XmlElement(name = "autonomousSlider")
	private Double autonomousSlider = 0.0;
	@XmlElement(name = "allelismSlider")
	private Double allelismSlider = 0.0;
	@XmlElement(name = "aggressionSlider")
	private Double aggressionSlider = 0.0;
	@XmlElement(name = "subservienceSlider")
	private Double subservienceSlider = 0.0;
	//reproachSlider
	@XmlElement(name = "reproachSlider")
	private Double reproachSlider = 0.0;
	@XmlElement(name = "affinitySlider")
	private Double affinitySlider = 0.0;
	@XmlElement(name = "rejectionSlider")
	private Double rejectionSlider = 0.0;
	@XmlElement(name = "nursingSlider")
	private Double nursingSlider = 0.0;
	@XmlElement(name = "helpSlider")
	private Double helpSlider = 0.0;
	//amusementSlider
	@XmlElement(name = "amusementSlider")
	private Double amusementSlider = 0.0;
	@XmlElement(name = "knowledgeSlider")
	private Double knowledgeSlider = 0.0;
	@XmlElement(name = "elucidationSlider")
	private Double elucidationSlider = 0.0;

	//テキストエリア
	@XmlElement(name = "acquisitionText")
	private String acquisitionTextArea = "";
	/**
	 * From here on, the element name drops the "Area" suffix of the field name. For example,
	 * preserveTextArea is written as <preserveText>, so XML files and Java code use different
	 * spellings for the same value.
	 */
	@XmlElement(name = "preserveText")
	private String preserveTextArea = "";
	@XmlElement(name = "orderText")
	private String orderTextArea = "";
	@XmlElement(name = "keepText")
	private String keepTextArea = "";
	@XmlElement(name = "makingText")
	private String makingTextArea = "";
	//superiorityText
	@XmlElement(name = "superiorityText")
	private String superiorityTextArea = "";
	@XmlElement(name = "achievementText")
	private String achievementTextArea = "";
	@XmlElement(name = "approvalText")
	private String approvalTextArea = "";
	@XmlElement(name = "displayText")
	private String displayTextArea = "";
	@XmlElement(name = "protectionText")
	private String protectionTextArea = "";
	  //inferiorityText
	@XmlElement(name = "inferiorityText")
	private String inferiorityTextArea = "";
	@XmlElement(name = "defenceText")
	private String defenceTextArea = "";
	@XmlElement(name = "repulsionText")
	private String repulsionTextArea = "";
	@XmlElement(name = "controlText")
	private String controlTextArea = "";
	@XmlElement(name = "submissionText")
	private String submissionTextArea = "";
	  //imitationText
	@XmlElement(name = "imitationText")
	private String imitationTextArea = "";
	@XmlElement(name = "autonomousText")
	private String autonomousTextArea = "";
	@XmlElement(name = "allelismText")
	private String allelismTextArea = "";
	@XmlElement(name = "aggressionText")
	private String aggressionTextArea = "";
	@XmlElement(name = "subservienceText")
	private String subservienceTextArea = "";
	//reproachText
	@XmlElement(name = "reproachText")
	private String reproachTextArea = "";
	@XmlElement(name = "affinityText")
	private String affinityTextArea = "";
	@XmlElement(name = "rejectionText")
	private String rejectionTextArea = "";
	@XmlElement(name = "nursingText")
	private String nursingTextArea = "";
	@XmlElement(name = "helpText")
	private String helpTextArea = "";
	//amusementText
	@XmlElement(name = "amusementText")
	private String amusementTextArea = "";
	@XmlElement(name = "knowledgeText")
	private String knowledgeTextArea = "";
	@XmlElement(name = "elucidationText")
	private String elucidationTextArea = "";

	/**
	 * The chronology and product maps follow the same pattern as charAgeList. Each is
	 * String-keyed, keeps insertion order and is deep-copied entry by entry in clone.
	 */
	@XmlElement(name = "charChronologyList")
	private LinkedHashMap<String, CharChronologyModel> charChronologyList = new LinkedHashMap<>();
	@XmlElement(name = "charProductModelList")
	private LinkedHashMap<String, CharProductModel> charProductModelList = new LinkedHashMap<>();
	//分類項目
	@XmlElement(name = "noteModelItemList")
	private LinkedHashMap<String, NotePageModel> noteModelItemList = new LinkedHashMap<>();
	/**
	 * The element name starts with a capital letter and differs from the field name
	 * attachModelItemList. Existing XML depends on this exact string, not on the field name.
	 */
	@XmlElement(name = "AttachPageModelItemList")
	private LinkedHashMap<String, AttachPageModel> attachModelItemList = new LinkedHashMap<>();

	/**
	 * The no-argument constructor is what JAXB uses to build the object before it fills fields
	 * from XML. Because of the field initializers, any element missing from the file leaves its
	 * field at "", 0.0, a fresh TimeModel or an empty map.
	 */
	public CharacterModel() {
	}

	/**
	 * Produces a copy that shares no mutable state reachable through this class's fields. Strings
	 * and Doubles are immutable, so the shallow copy of them is enough. The dates and every map
	 * value are cloned, so editing a nested model on the copy leaves the source untouched.
	 */
	@Override
	public CharacterModel clone() {
		try {
			// Object.clone copies every field reference in one step. Before the lines below run,
			// the copy still points at the source's dates and maps.
			CharacterModel model = (CharacterModel) super.clone();
			// 複製したモデルに対して、deepcopyのための複製をしたものを設定していく
			if(this.startDate != null){
				// Only the date reference was duplicated by super.clone. Cloning it here keeps
				// later edits to one record's start date out of the other.
				model.startDate = this.startDate.clone();//StartDate
			}
			// If endDate was set to null, the copy simply keeps the null from super.clone.
			if(this.endDate != null){
				model.endDate = this.endDate.clone();//EndDate
			}
			//charAgeList
			LinkedHashMap<String, CharAgeModel> pageMap = new LinkedHashMap<>();
			// Builds a new map in the source's iteration order and clones each value, while the
			// String keys are shared because they are immutable. A null value in the map makes
			// getValue().clone() throw NullPointerException, which the catch below turns into
			// AssertionError.
			for (Map.Entry<String, CharAgeModel> entry : this.charAgeList.entrySet()) {
				pageMap.put(entry.getKey(), entry.getValue().clone());
			}
			// Replaces the map reference copied by super.clone. Without this, the copy and the
			// source would share one map, and putting or removing an age on either would show up
			// on both.
			model.setCharAgeList(pageMap);
			//charChronologyList
			LinkedHashMap<String, CharChronologyModel> chronologyMap = new LinkedHashMap<>();
			// Same rebuild as for ages: the order is kept, each chronology entry is cloned, and
			// the keys are shared.
			for (Map.Entry<String, CharChronologyModel> entry : this.charChronologyList.entrySet()) {
				chronologyMap.put(entry.getKey(), entry.getValue().clone());
			}
			model.setCharChronologyList(chronologyMap);
			//charProductModelList
			LinkedHashMap<String, CharProductModel> productMap = new LinkedHashMap<>();
			// Same rebuild for product entries; each CharProductModel is cloned so edits stay with
			// one record.
			for (Map.Entry<String, CharProductModel> entry : this.charProductModelList.entrySet()) {
				productMap.put(entry.getKey(), entry.getValue().clone());
			}
			model.setCharProductModelList(productMap);
			//noteModelItemList
			LinkedHashMap<String, NotePageModel> noteMap = new LinkedHashMap<>();
			// Same rebuild for note pages; each NotePageModel is cloned.
			for (Map.Entry<String, NotePageModel> entry : this.noteModelItemList.entrySet()) {
				noteMap.put(entry.getKey(), entry.getValue().clone());
			}
			model.setNoteModelItemList(noteMap);
			//attachModelItemList
			LinkedHashMap<String, AttachPageModel> attachMap = new LinkedHashMap<>();
			// Same rebuild for attachment pages, the last map replaced before the copy is
			// returned.
			for (Map.Entry<String, AttachPageModel> entry : this.attachModelItemList.entrySet()) {
				attachMap.put(entry.getKey(), entry.getValue().clone());
			}
			model.setAttachModelItemList(attachMap);
			return model;
		} catch (Exception e) {
			// Object.clone cannot throw CloneNotSupportedException here because the class
			// implements Cloneable. The catch also takes any runtime exception from the nested
			// clones, such as a null map value, and rethrows it as AssertionError without
			// attaching the original exception.
			throw new AssertionError();
		}
	}

	/**
	 * The plain accessors below return and store field references unchanged, with no validation,
	 * trimming or copying.
	 */
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTags() {
		return tags;
	}
	public void setTags(String tags) {
		this.tags = tags
				.replace(",", " ")
				.replace("　", " ")
				.replace("、", " ");
	}
	public String getHtmlFlag() {
		return htmlFlag;
	}
	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}
	public String getOverview() {
		return overview;
	}
	public void setOverview(String overview) {
		this.overview = overview;
	}
	public String getTextName() {
		return textName;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}
	/**
	 * Returns the live map, not a copy, so a caller that puts or removes entries changes this
	 * record directly.
	 */
	public LinkedHashMap<String, CharAgeModel> getCharAgeList() {
		return charAgeList;
	}
	/**
	 * Stores the caller's map itself, so later changes the caller makes to that map are seen here.
	 * clone uses this setter to attach its freshly built copy.
	 */
	public void setCharAgeList(
			LinkedHashMap<String, CharAgeModel> charAgeList) {
		this.charAgeList = charAgeList;
	}
	public String getAttitude_01() {
		return attitude_01;
	}
	public void setAttitude_01(String attitude_01) {
		this.attitude_01 = attitude_01;
	}
	public String getAttitude_02() {
		return attitude_02;
	}
	public void setAttitude_02(String attitude_02) {
		this.attitude_02 = attitude_02;
	}
	public String getAttitude_03() {
		return attitude_03;
	}
	public void setAttitude_03(String attitude_03) {
		this.attitude_03 = attitude_03;
	}
	public String getPersonality_01() {
		return personality_01;
	}
	public void setPersonality_01(String personality_01) {
		this.personality_01 = personality_01;
	}
	public String getPersonality_02() {
		return personality_02;
	}
	public void setPersonality_02(String personality_02) {
		this.personality_02 = personality_02;
	}
	public String getPersonality_03() {
		return personality_03;
	}
	public void setPersonality_03(String personality_03) {
		this.personality_03 = personality_03;
	}
	public String getPersonality_04() {
		return personality_04;
	}
	public void setPersonality_04(String personality_04) {
		this.personality_04 = personality_04;
	}
	public String getGoal_01() {
		return goal_01;
	}
	public void setGoal_01(String goal_01) {
		this.goal_01 = goal_01;
	}
	public String getGoal_02() {
		return goal_02;
	}
	public void setGoal_02(String goal_02) {
		this.goal_02 = goal_02;
	}
	public String getGoal_03() {
		return goal_03;
	}
	public void setGoal_03(String goal_03) {
		this.goal_03 = goal_03;
	}
	public String getGoal_04() {
		return goal_04;
	}
	public void setGoal_04(String goal_04) {
		this.goal_04 = goal_04;
	}
	public String getConflict_01() {
		return conflict_01;
	}
	public void setConflict_01(String conflict_01) {
		this.conflict_01 = conflict_01;
	}
	public String getConflict_02() {
		return conflict_02;
	}
	public void setConflict_02(String conflict_02) {
		this.conflict_02 = conflict_02;
	}
	public String getShortcoming_01() {
		return shortcoming_01;
	}
	public void setShortcoming_01(String shortcoming_01) {
		this.shortcoming_01 = shortcoming_01;
	}
	public String getShortcoming_02() {
		return shortcoming_02;
	}
	public void setShortcoming_02(String shortcoming_02) {
		this.shortcoming_02 = shortcoming_02;
	}
	public String getBelief_01() {
		return belief_01;
	}
	public void setBelief_01(String belief_01) {
		this.belief_01 = belief_01;
	}
	public String getBelief_02() {
		return belief_02;
	}
	public void setBelief_02(String belief_02) {
		this.belief_02 = belief_02;
	}
	public String getTrauma_01() {
		return trauma_01;
	}
	public void setTrauma_01(String trauma_01) {
		this.trauma_01 = trauma_01;
	}
	public String getTrauma_02() {
		return trauma_02;
	}
	public void setTrauma_02(String trauma_02) {
		this.trauma_02 = trauma_02;
	}
	public String getTrauma_03() {
		return trauma_03;
	}
	public void setTrauma_03(String trauma_03) {
		this.trauma_03 = trauma_03;
	}
	public String getTrauma_04() {
		return trauma_04;
	}
	public void setTrauma_04(String trauma_04) {
		this.trauma_04 = trauma_04;
	}
	public String getTrauma_05() {
		return trauma_05;
	}
	public void setTrauma_05(String trauma_05) {
		this.trauma_05 = trauma_05;
	}
	/**
	 * Live map returned; edits through it change this record's chronology.
	 */
	public LinkedHashMap<String, CharChronologyModel> getCharChronologyList() {
		return charChronologyList;
	}
	public void setCharChronologyList(
			LinkedHashMap<String, CharChronologyModel> charChronologyList) {
		this.charChronologyList = charChronologyList;
	}
	/**
	 * Live map returned; edits through it change this record's products.
	 */
	public LinkedHashMap<String, CharProductModel> getCharProductModelList() {
		return charProductModelList;
	}
	public void setCharProductModelList(
			LinkedHashMap<String, CharProductModel> charProductModelList) {
		this.charProductModelList = charProductModelList;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTribeFileName() {
		return tribeFileName;
	}
	public void setTribeFileName(String tribeFileName) {
		this.tribeFileName = tribeFileName;
	}
	/**
	 * Returns the TimeModel instance held here. Mutating it changes this record, and the value can
	 * be null if setStartDate was given null.
	 */
	public TimeModel getStartDate() {
		return startDate;
	}
	/**
	 * Accepts null; clone tolerates that by leaving the copy's date null too.
	 */
	public void setStartDate(TimeModel startDate) {
		this.startDate = startDate;
	}
	public TimeModel getEndDate() {
		return endDate;
	}
	public void setEndDate(TimeModel endDate) {
		this.endDate = endDate;
	}
	public String getReferenceChar() {
		return referenceChar;
	}
	public void setReferenceChar(String referenceChar) {
		this.referenceChar = referenceChar;
	}
	public String getObverseChar() {
		return obverseChar;
	}
	public void setObverseChar(String obverseChar) {
		this.obverseChar = obverseChar;
	}
	public String getReverseChar() {
		return reverseChar;
	}
	public void setReverseChar(String reverseChar) {
		this.reverseChar = reverseChar;
	}
	public String getCharaType() {
		return charaType;
	}
	public void setCharaType(String charaType) {
		this.charaType = charaType;
	}
	
	//スライダー
	public Double getAcquisitionSlider() {
		return acquisitionSlider;
	}
	/**
	 * Stores the boxed value without clamping or a null check. Any code that unboxes a null slider
	 * to double gets NullPointerException.
	 */
	public void setAcquisitionSlider(Double acquisitionSlider) {
		this.acquisitionSlider = acquisitionSlider;
	}
	public Double getPreserveSlider() {
		return preserveSlider;
	}
	public void setPreserveSlider(Double preserveSlider) {
		this.preserveSlider = preserveSlider;
	}
	public Double getOrderSlider() {
		return orderSlider;
	}
	public void setOrderSlider(Double orderSlider) {
		this.orderSlider = orderSlider;
	}
	public Double getKeepSlider() {
		return keepSlider;
	}
	public void setKeepSlider(Double keepSlider) {
		this.keepSlider = keepSlider;
	}
	public Double getMakingSlider() {
		return makingSlider;
	}
	public void setMakingSlider(Double makingSlider) {
		this.makingSlider = makingSlider;
	}
	public Double getSuperioritySlider() {
		return superioritySlider;
	}
	public void setSuperioritySlider(Double superioritySlider) {
		this.superioritySlider = superioritySlider;
	}
	public Double getAchievementSlider() {
		return achievementSlider;
	}
	public void setAchievementSlider(Double achievementSlider) {
		this.achievementSlider = achievementSlider;
	}
	public Double getApprovalSlider() {
		return approvalSlider;
	}
	public void setApprovalSlider(Double approvalSlider) {
		this.approvalSlider = approvalSlider;
	}
	public Double getDisplaySlider() {
		return displaySlider;
	}
	public void setDisplaySlider(Double displaySlider) {
		this.displaySlider = displaySlider;
	}
	public Double getProtectionSlider() {
		return protectionSlider;
	}
	public void setProtectionSlider(Double protectionSlider) {
		this.protectionSlider = protectionSlider;
	}
	public Double getInferioritySlider() {
		return inferioritySlider;
	}
	public void setInferioritySlider(Double inferioritySlider) {
		this.inferioritySlider = inferioritySlider;
	}
	public Double getDefenceSlider() {
		return defenceSlider;
	}
	public void setDefenceSlider(Double defenceSlider) {
		this.defenceSlider = defenceSlider;
	}
	public Double getRepulsionSlider() {
		return repulsionSlider;
	}
	public void setRepulsionSlider(Double repulsionSlider) {
		this.repulsionSlider = repulsionSlider;
	}
	public Double getControlSlider() {
		return controlSlider;
	}
	public void setControlSlider(Double controlSlider) {
		this.controlSlider = controlSlider;
	}
	public Double getSubmissionSlider() {
		return submissionSlider;
	}
	public void setSubmissionSlider(Double submissionSlider) {
		this.submissionSlider = submissionSlider;
	}
	public Double getImitationSlider() {
		return imitationSlider;
	}
	public void setImitationSlider(Double imitationSlider) {
		this.imitationSlider = imitationSlider;
	}
	public Double getAutonomousSlider() {
		return autonomousSlider;
	}
	public void setAutonomousSlider(Double autonomousSlider) {
		this.autonomousSlider = autonomousSlider;
	}
	public Double getAllelismSlider() {
		return allelismSlider;
	}
	public void setAllelismSlider(Double allelismSlider) {
		this.allelismSlider = allelismSlider;
	}
	public Double getAggressionSlider() {
		return aggressionSlider;
	}
	public void setAggressionSlider(Double aggressionSlider) {
		this.aggressionSlider = aggressionSlider;
	}
	public Double getSubservienceSlider() {
		return subservienceSlider;
	}
	public void setSubservienceSlider(Double subservienceSlider) {
		this.subservienceSlider = subservienceSlider;
	}
	public Double getReproachSlider() {
		return reproachSlider;
	}
	public void setReproachSlider(Double reproachSlider) {
		this.reproachSlider = reproachSlider;
	}
	public Double getAffinitySlider() {
		return affinitySlider;
	}
	public void setAffinitySlider(Double affinitySlider) {
		this.affinitySlider = affinitySlider;
	}
	public Double getRejectionSlider() {
		return rejectionSlider;
	}
	public void setRejectionSlider(Double rejectionSlider) {
		this.rejectionSlider = rejectionSlider;
	}
	public Double getNursingSlider() {
		return nursingSlider;
	}
	public void setNursingSlider(Double nursingSlider) {
		this.nursingSlider = nursingSlider;
	}
	public Double getHelpSlider() {
		return helpSlider;
	}
	public void setHelpSlider(Double helpSlider) {
		this.helpSlider = helpSlider;
	}
	public Double getAmusementSlider() {
		return amusementSlider;
	}
	public void setAmusementSlider(Double amusementSlider) {
		this.amusementSlider = amusementSlider;
	}
	public Double getKnowledgeSlider() {
		return knowledgeSlider;
	}
	public void setKnowledgeSlider(Double knowledgeSlider) {
		this.knowledgeSlider = knowledgeSlider;
	}
	public Double getElucidationSlider() {
		return elucidationSlider;
	}
	public void setElucidationSlider(Double elucidationSlider) {
		this.elucidationSlider = elucidationSlider;
	}

	//テキストエリア
	public String getAcquisitionTextArea() {
		return acquisitionTextArea;
	}
	/**
	 * Stored exactly as given. Unlike setTags, no separator or whitespace rewriting is applied to
	 * the text-area fields.
	 */
	public void setAcquisitionTextArea(String acquisitionTextArea) {
		this.acquisitionTextArea = acquisitionTextArea;
	}
	public String getPreserveTextArea() {
		return preserveTextArea;
	}
	public void setPreserveTextArea(String preserveTextArea) {
		this.preserveTextArea = preserveTextArea;
	}
	public String getOrderTextArea() {
		return orderTextArea;
	}
	public void setOrderTextArea(String orderTextArea) {
		this.orderTextArea = orderTextArea;
	}
	public String getKeepTextArea() {
		return keepTextArea;
	}
	public void setKeepTextArea(String keepTextArea) {
		this.keepTextArea = keepTextArea;
	}
	public String getMakingTextArea() {
		return makingTextArea;
	}
	public void setMakingTextArea(String makingTextArea) {
		this.makingTextArea = makingTextArea;
	}
	public String getSuperiorityTextArea() {
		return superiorityTextArea;
	}
	public void setSuperiorityTextArea(String superiorityTextArea) {
		this.superiorityTextArea = superiorityTextArea;
	}
	public String getAchievementTextArea() {
		return achievementTextArea;
	}
	public void setAchievementTextArea(String achievementTextArea) {
		this.achievementTextArea = achievementTextArea;
	}
	public String getApprovalTextArea() {
		return approvalTextArea;
	}
	public void setApprovalTextArea(String approvalTextArea) {
		this.approvalTextArea = approvalTextArea;
	}
	public String getDisplayTextArea() {
		return displayTextArea;
	}
	public void setDisplayTextArea(String displayTextArea) {
		this.displayTextArea = displayTextArea;
	}
	public String getProtectionTextArea() {
		return protectionTextArea;
	}
	public void setProtectionTextArea(String protectionTextArea) {
		this.protectionTextArea = protectionTextArea;
	}
	public String getInferiorityTextArea() {
		return inferiorityTextArea;
	}
	public void setInferiorityTextArea(String inferiorityTextArea) {
		this.inferiorityTextArea = inferiorityTextArea;
	}
	public String getDefenceTextArea() {
		return defenceTextArea;
	}
	public void setDefenceTextArea(String defenceTextArea) {
		this.defenceTextArea = defenceTextArea;
	}
	public String getRepulsionTextArea() {
		return repulsionTextArea;
	}
	public void setRepulsionTextArea(String repulsionTextArea) {
		this.repulsionTextArea = repulsionTextArea;
	}
	public String getControlTextArea() {
		return controlTextArea;
	}
	public void setControlTextArea(String controlTextArea) {
		this.controlTextArea = controlTextArea;
	}
	public String getSubmissionTextArea() {
		return submissionTextArea;
	}
	public void setSubmissionTextArea(String submissionTextArea) {
		this.submissionTextArea = submissionTextArea;
	}
	public String getImitationTextArea() {
		return imitationTextArea;
	}
	public void setImitationTextArea(String imitationTextArea) {
		this.imitationTextArea = imitationTextArea;
	}
	public String getAutonomousTextArea() {
		return autonomousTextArea;
	}
	public void setAutonomousTextArea(String autonomousTextArea) {
		this.autonomousTextArea = autonomousTextArea;
	}
	public String getAllelismTextArea() {
		return allelismTextArea;
	}
	public void setAllelismTextArea(String allelismTextArea) {
		this.allelismTextArea = allelismTextArea;
	}
	public String getAggressionTextArea() {
		return aggressionTextArea;
	}
	public void setAggressionTextArea(String aggressionTextArea) {
		this.aggressionTextArea = aggressionTextArea;
	}
	public String getSubservienceTextArea() {
		return subservienceTextArea;
	}
	public void setSubservienceTextArea(String subservienceTextArea) {
		this.subservienceTextArea = subservienceTextArea;
	}
	public String getReproachTextArea() {
		return reproachTextArea;
	}
	public void setReproachTextArea(String reproachTextArea) {
		this.reproachTextArea = reproachTextArea;
	}
	public String getAffinityTextArea() {
		return affinityTextArea;
	}
	public void setAffinityTextArea(String affinityTextArea) {
		this.affinityTextArea = affinityTextArea;
	}
	public String getRejectionTextArea() {
		return rejectionTextArea;
	}
	public void setRejectionTextArea(String rejectionTextArea) {
		this.rejectionTextArea = rejectionTextArea;
	}
	public String getNursingTextArea() {
		return nursingTextArea;
	}
	public void setNursingTextArea(String nursingTextArea) {
		this.nursingTextArea = nursingTextArea;
	}
	public String getHelpTextArea() {
		return helpTextArea;
	}
	public void setHelpTextArea(String helpTextArea) {
		this.helpTextArea = helpTextArea;
	}
	public String getAmusementTextArea() {
		return amusementTextArea;
	}
	public void setAmusementTextArea(String amusementTextArea) {
		this.amusementTextArea = amusementTextArea;
	}
	public String getKnowledgeTextArea() {
		return knowledgeTextArea;
	}
	public void setKnowledgeTextArea(String knowledgeTextArea) {
		this.knowledgeTextArea = knowledgeTextArea;
	}
	public String getElucidationTextArea() {
		return elucidationTextArea;
	}
	public void setElucidationTextArea(String elucidationTextArea) {
		this.elucidationTextArea = elucidationTextArea;
	}

	//分類項目
	public LinkedHashMap<String, NotePageModel> getNoteModelItemList() {
		return noteModelItemList;
	}
	public void setNoteModelItemList(
			LinkedHashMap<String, NotePageModel> noteModelItemList) {
		this.noteModelItemList = noteModelItemList;
	}
	//Attach
	public LinkedHashMap<String, AttachPageModel> getAttachModelItemList() {
		return attachModelItemList;
	}
	/**
	 * Stores the given map reference; clone relies on this to attach its rebuilt attachment map to
	 * the copy.
	 */
	public void setAttachModelItemList(
			LinkedHashMap<String, AttachPageModel> attachModelItemList) {
		this.attachModelItemList = attachModelItemList;
	}
	public String getSerifName() {
		return serifName;
	}
	/**
	 * Plain setter like the others; serifName is written under the element name "serifName".
	 */
	public void setSerifName(String serifName) {
		this.serifName = serifName;
	}


}// end class
