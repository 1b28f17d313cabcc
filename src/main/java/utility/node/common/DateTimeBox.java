/*
 * Builds a row holding an era drop-down and year, month, day, hour and minute text fields, shows
 * only the parts chosen by the constructor flags, and converts between that row and a TimeModel.
 * The era drop-down stores era file names and shows era names through eraNameMap, with an empty
 * first item for no era. Field text is copied to and from the model without checks. Change notices
 * reach the DirtyListener only after setDirtyListener attaches them.
 */
package utility.node.common;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.ResourceManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import utility.Utility;
import utility.node.editor.DirtyListener;

/**
 * 日時入力ボックス（紀元・年・月・日・時・分）
 */
public class DateTimeBox {

	private DirtyListener dirtyListener;
	private String seriesName;

	private HBox mainBox;
	/** 紀元（値は紀元のファイル名） */
	private ComboBox<String> eraComboBox;
	private TextField yearField;
	private TextField monthField;
	private TextField dayField;
	private TextField hourField;
	private TextField minuteField;

	/** ファイル名から紀元名への対応 */
	private HashMap<String, String> eraNameMap = new HashMap<>();

	/**
	 * コンストラクタ
	 * @param dirtyListener 変更フラグ通知先
	 * @param seriesName シリーズ名
	 * @param yearFlag 紀元・年を表示する
	 * @param monthFlag 月を表示する
	 * @param dayFlag 日を表示する
	 * @param hourFlag 時を表示する
	 * @param minuteFlag 分を表示する
	 */
	public DateTimeBox(DirtyListener dirtyListener, String seriesName, boolean yearFlag, boolean monthFlag,
			boolean dayFlag, boolean hourFlag, boolean minuteFlag) {
		this.dirtyListener = dirtyListener;
		this.seriesName = seriesName;

		mainBox = new HBox();
		mainBox.setAlignment(Pos.CENTER_LEFT);
		mainBox.setSpacing(5);

		// 紀元
		eraComboBox = new ComboBox<>();
		eraComboBox.setPrefWidth(150);
		// The empty item lets the user choose no era, and getDateTime stores it as an empty file
		// name.
		eraComboBox.getItems().add("");
		ArrayList<EraModel> eraList = ResourceManager.getInstance().getEraList(seriesName);
		if (eraList != null) {
			// Eras are listed by start year as parsed by Utility.parseInt, earliest first.
			eraList.sort(Comparator.comparingInt(era -> Utility.parseInt(era.getStartYear())));
			for (EraModel era : eraList) {
				eraNameMap.put(era.getFileName(), era.getTextName());
				eraComboBox.getItems().add(era.getFileName());
			}
		}
		eraComboBox.setConverter(new StringConverter<String>() {
			@Override
			public String toString(String fileName) {
				if (fileName == null) return "";
				// A file name missing from the map, such as one added by setDateTime, is shown as
				// the raw file name.
				return eraNameMap.getOrDefault(fileName, fileName);
			}

			@Override
			public String fromString(String name) {
				return name;
			}
		});

		yearField = createField(60);
		monthField = createField(40);
		dayField = createField(40);
		hourField = createField(40);
		minuteField = createField(40);

		// yearFlag controls both the era drop-down and the year field; fields left out still exist
		// and are still read by getDateTime.
		if (yearFlag) {
			mainBox.getChildren().addAll(eraComboBox, yearField, new Label("年"));
		}
		if (monthFlag) {
			mainBox.getChildren().addAll(monthField, new Label("月"));
		}
		if (dayFlag) {
			mainBox.getChildren().addAll(dayField, new Label("日"));
		}
		if (hourFlag) {
			mainBox.getChildren().addAll(hourField, new Label("時"));
		}
		if (minuteFlag) {
			mainBox.getChildren().addAll(minuteField, new Label("分"));
		}
	}

	private TextField createField(double width) {
		TextField field = new TextField();
		field.setPrefWidth(width);
		return field;
	}

	/**
	 * 表示ノードを取得
	 * @return ノード
	 */
	public Node getNode() {
		return mainBox;
	}

	/**
	 * 日時を設定（nullの場合はクリア）
	 * @param model 日時
	 */
	public void setDateTime(TimeModel model) {
		// A null model resets every part to the values of a fresh TimeModel.
		if (model == null) model = new TimeModel();
		String eraFileName = model.getEraFileName();
		// An era file that is not among the loaded eras is added as an item, so the stored value
		// stays selected and shown.
		if (eraFileName != null && !eraComboBox.getItems().contains(eraFileName)) {
			eraComboBox.getItems().add(eraFileName);
		}
		eraComboBox.setValue(eraFileName);
		yearField.setText(model.getYear());
		monthField.setText(model.getMonth());
		dayField.setText(model.getDay());
		hourField.setText(model.getHour());
		minuteField.setText(model.getMinute());
	}

	/**
	 * 日時を取得
	 * @return 日時（未入力の場合は空の日時）
	 */
	public TimeModel getDateTime() {
		TimeModel model = new TimeModel();
		model.setSeriesName(seriesName);
		// A null selection is saved as an empty file name, which matches the empty first item.
		model.setEraFileName(eraComboBox.getValue() == null ? "" : eraComboBox.getValue());
		model.setYear(yearField.getText());
		model.setMonth(monthField.getText());
		model.setDay(dayField.getText());
		model.setHour(hourField.getText());
		model.setMinute(minuteField.getText());
		return model;
	}

	/**
	 * 編集可否を設定
	 * @param flag 編集可能ならtrue
	 */
	public void setEditable(boolean flag) {
		// Disabling the drop-down blocks selection, while the text fields only become read-only.
		eraComboBox.setDisable(!flag);
		yearField.setEditable(flag);
		monthField.setEditable(flag);
		dayField.setEditable(flag);
		hourField.setEditable(flag);
		minuteField.setEditable(flag);
	}

	/**
	 * 紀元の表示有無を設定
	 * @param flag 表示するならtrue
	 */
	public void setEraVisible(boolean flag) {
		eraComboBox.setVisible(flag);
		// Setting managed to false takes it out of the layout, so the year field moves left
		// instead of leaving a gap.
		eraComboBox.setManaged(flag);
	}

	/**
	 * 変更フラグを操作するためのリスナーを設定
	 */
	public void setDirtyListener() {
		// Values set before this call fire no notice; calling it twice attaches a second set of
		// listeners and doubles each notice.
		eraComboBox.valueProperty().addListener((obs, oldValue, newValue) -> dirtyListener.fireDirty());
		for (TextField field : new TextField[] { yearField, monthField, dayField, hourField, minuteField }) {
			field.textProperty().addListener((obs, oldValue, newValue) -> dirtyListener.fireDirty());
		}
	}

	/**
	 * 先頭の入力欄にフォーカスを設定
	 */
	public void requestFocus() {
		for (Node node : mainBox.getChildren()) {
			// Picks the first visible input in display order and skips labels, so a hidden era
			// drop-down is passed over.
			if (node.isVisible() && !(node instanceof Label)) {
				node.requestFocus();
				return;
			}
		}
	}
}
