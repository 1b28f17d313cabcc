/*
 * Builds and binds the overview tab of the character editor: name, dialogue name, sex, type,
 * tribe, birth and death dates, reference character, public and hidden faces, summary, tags and a
 * rich-text memo. initial lays the controls out on a scrollable grid, and load copies a
 * CharacterModel into them and keeps that model. setDirtyListener hooks text and selection changes
 * to fireDirty, and save writes every control back into the kept model. load and setDirtyListener
 * need the controls created by initial, and save needs the model supplied by load.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import utility.node.LinkModelNode.TribeLinkNode;
import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class CharacterOverViewPage extends EditorPage {
	/**
	 * Set by load and filled by save. The editor passes its own instance rather than a copy, so
	 * save updates the editor's model in place.
	 */
	private CharacterModel characterModel;
	private TextField title_field, serif_field;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	/**
	 * Holds the selected sex label. The radio buttons set it on action, load sets it from the
	 * model, and save stores it unchanged. It stays null until load or a click, even though the
	 * male button starts selected.
	 */
	private String sex;
	private ComboBox<String> charaTypeComboBox;
	private TribeLinkNode tribeLinkNode;
	private DateTimeBox startTimeBox, endTimeBox;

	private TextField referenceChar_field, obverse_field, reverse_field;

	private RadioButton manBtn, womanBtn, otherBtn;

	public CharacterOverViewPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		// scrollPane integration
		ScrollPane scrollPane = new ScrollPane();

		// Column layout: 0 holds labels, 1 fields, 2 a 100px spacer, 3 second-column labels and 4
		// second-column fields. Wide controls span five columns starting at column 1.
		GridPane gridPane = new GridPane();
		scrollPane.setContent(gridPane);

		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setPrefWidth(1150);
		gridPane.setPrefHeight(770);
		gridPane.setHgap(10);
		gridPane.setVgap(10);

		// Form the "title_field" prompt and field:
		Label label = new Label("キャラクター名：");
		gridPane.add(label, 0, 0);
		title_field = new TextField();
		title_field.setPrefWidth(300);
		gridPane.add(title_field, 1, 0);
		//Tabキーを検出
		title_field.setOnKeyPressed((event) -> {
			KeyCode keyCode = event.getCode();
			if (keyCode == KeyCode.TAB) {
				// move focus to the next field
				Platform.runLater(() -> serif_field.requestFocus());
				event.consume();
			}
		});

		// 間隔
		Region region1 = new Region();
		region1.setMinWidth(100);
		gridPane.add(region1, 2, 0);

		gridPane.add(new Label("性別："), 3, 0);
		HBox sexHBox = new HBox();
		sexHBox.setAlignment(Pos.CENTER_LEFT);
		gridPane.add(sexHBox, 4, 0);

		ToggleGroup toggleGroup = new ToggleGroup();

		manBtn = new RadioButton("男性");
		manBtn.setToggleGroup(toggleGroup);
		manBtn.setSelected(true);
		sexHBox.getChildren().add(manBtn);

		womanBtn = new RadioButton("女性");
		womanBtn.setToggleGroup(toggleGroup);
		sexHBox.getChildren().add(womanBtn);

		otherBtn = new RadioButton("その他");
		otherBtn.setToggleGroup(toggleGroup);
		sexHBox.getChildren().add(otherBtn);

		// The buttons set sex and fire dirty themselves, because setDirtyListener registers
		// nothing for the toggle group.
		manBtn.setOnAction(e -> {
			sex = "男性";
			fireDirty();
		});
		womanBtn.setOnAction(e -> {
			sex = "女性";
			fireDirty();
		});
		otherBtn.setOnAction(e -> {
			sex = "その他";
			fireDirty();
		});

		// Form the "serif_field" prompt and field:第2行
		gridPane.add(new Label("セリフ名："), 0, 1);
		serif_field = new TextField();
		serif_field.setPrefWidth(300);
		gridPane.add(serif_field, 1, 1);

		//Tabキーを検出
		serif_field.setOnKeyPressed((event) -> {
			KeyCode keyCode = event.getCode();
			if (keyCode == KeyCode.TAB) {
				// move focus to the next field
				Platform.runLater(() -> summaryTextArea.requestFocus());
				event.consume();
			}
		});

		// Form the "タイプ" prompt and field:第3行
		gridPane.add(new Label("タイプ："), 0, 2);

		// Form the combobox
		ObservableList<String> charaTypes = FXCollections.observableArrayList("");
		charaTypes.add("英雄");
		charaTypes.add("ヒロイン");
		charaTypes.add("凡人");
		charaTypes.add("負け犬");
		charaTypes.add("アンチヒーロー");
		charaTypes.add("罪深き者");
		charaTypes.add("救いがたい悪人");

		charaTypeComboBox = new ComboBox<>(charaTypes);
		charaTypeComboBox.setMinWidth(200);
		gridPane.add(charaTypeComboBox, 1, 2);

		// 種族
		gridPane.add(new Label("種族："), 3, 2);
		tribeLinkNode = new TribeLinkNode();
		// The tribe selector is built for the current series and reports changes through its own
		// observer rather than through setDirtyListener.
		gridPane.add(tribeLinkNode.create(this.dirtyListener.getSeriesName()), 4, 2);
		tribeLinkNode.addObserver((newValue) -> {
			this.dirtyListener.fireDirty();
		});
		// Form the "開始" prompt and field:第4行
		gridPane.add(new Label("誕生日："), 0, 3);
		// Form the"開始時刻"
		startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
		gridPane.add(startTimeBox.getNode(), 1, 3, 4, 1);

		// Form the "終了" prompt and field:第5行
		gridPane.add(new Label("死亡日："), 0, 4);
		// Form the "終了時刻"
		endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
		gridPane.add(endTimeBox.getNode(), 1, 4, 4, 1);

		// Form the"参考キャラ"
		gridPane.add(new Label("参考キャラ："), 0, 5);
		referenceChar_field = new TextField();
		referenceChar_field.setPrefWidth(300);
		gridPane.add(referenceChar_field, 1, 5);

		// Form the"表の顔"
		gridPane.add(new Label("表の顔："), 0, 6);
		obverse_field = new TextField();
		obverse_field.setPrefWidth(300);
		gridPane.add(obverse_field, 1, 6);

		// Form the"裏の顔"
		gridPane.add(new Label("裏の顔："), 3, 6);
		reverse_field = new TextField();
		reverse_field.setPrefWidth(300);
		gridPane.add(reverse_field, 4, 6);

		// Form the"概要" prompt and field:第8行
		gridPane.add(new Label("概要："), 0, 7);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		gridPane.add(summaryTextArea, 1, 7, 5, 1);
		//Tabキーを検出
		summaryTextArea.setOnKeyPressed((event) -> {
			KeyCode keyCode = event.getCode();
			if (keyCode == KeyCode.TAB) {
				// move focus to the next field
				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});

		// Form the"タグ" prompt and field:第9行
		gridPane.add(new Label("タグ："), 0, 8);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		gridPane.add(tags_field, 1, 8, 5, 1);
		//Tabキーを検出
		tags_field.setOnKeyPressed((event) -> {
			KeyCode keyCode = event.getCode();
			if (keyCode == KeyCode.TAB) {
				// move focus to the next field
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});

		// Form the"メモ" prompt and field:第10行
		gridPane.add(new Label("メモ："), 0, 9);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		gridPane.add(htmlEditor.getNode(), 1, 9, 5, 1);
		// Whenever the memo editor notifies this observer, focus returns to the name field, which
		// closes the manual focus cycle that starts at title_field.
		htmlEditor.addObserver(() -> {
			Platform.runLater(() -> title_field.requestFocus());
		});

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		// These listeners fire on every change, including setText calls made by later loads such
		// as an import.
		title_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		serif_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		summaryTextArea.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		tags_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		// The memo editor and both date boxes register their own change hooks rather than being
		// listened to here.
		htmlEditor.setDirtyListener();

		charaTypeComboBox.getSelectionModel().selectedItemProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		startTimeBox.setDirtyListener();

		endTimeBox.setDirtyListener();

		referenceChar_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		obverse_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));

		reverse_field.textProperty().addListener(((observable, oldValue, newValue) -> {
			fireDirty();
		}));
	}

	public void load(CharacterModel characterModel) {
		// load
		setEnable(false);
		// keep
		this.characterModel = characterModel;
		title_field.setText(characterModel.getTextName());
		serif_field.setText(characterModel.getSerifName());
		summaryTextArea.setText(characterModel.getDescription());
		tags_field.setText(characterModel.getTags());
		try {
			htmlEditor.load(characterModel.getHtmlFlag(), characterModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		sex = characterModel.getSex();
		// Only the three known labels select a button. Any other value leaves the previous
		// selection on screen while sex still holds the model's value, which save writes back
		// unchanged.
		if (sex.equals("男性")) {
			manBtn.setSelected(true);
		} else if (sex.equals("女性")) {
			womanBtn.setSelected(true);
		} else if (sex.equals("その他")) {
			otherBtn.setSelected(true);
		}
		charaTypeComboBox.setValue(characterModel.getCharaType());

		// The tribe is linked by file name, which save reads back through getFileName.
		tribeLinkNode.setFileName(characterModel.getTribeFileName());

		startTimeBox.setDateTime(characterModel.getStartDate());
		endTimeBox.setDateTime(characterModel.getEndDate());

		referenceChar_field.setText(characterModel.getReferenceChar());
		obverse_field.setText(characterModel.getObverseChar());
		reverse_field.setText(characterModel.getReverseChar());

		setEnable(true);
	}

	public void save() {
		// Every field is written back whether or not it changed. The memo's HTML flag and text are
		// taken from the editor together so they stay consistent.
		characterModel.setTextName(title_field.getText());
		characterModel.setSerifName(serif_field.getText());
		characterModel.setDescription(summaryTextArea.getText());
		characterModel.setTags(tags_field.getText());
		characterModel.setHtmlFlag(htmlEditor.getFlag());
		characterModel.setOverview(htmlEditor.getText());

		characterModel.setSex(sex);

		characterModel.setCharaType(charaTypeComboBox.getValue());
		characterModel.setTribeFileName(tribeLinkNode.getFileName());

		characterModel.setStartDate(startTimeBox.getDateTime());
		characterModel.setEndDate(endTimeBox.getDateTime());

		characterModel.setReferenceChar(referenceChar_field.getText());
		characterModel.setObverseChar(obverse_field.getText());
		characterModel.setReverseChar(reverse_field.getText());
	}
}
