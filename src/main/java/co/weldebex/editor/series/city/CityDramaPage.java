/*
 * Edits the city's list of dramas, with a ListNode of DramaModel items on the left and a form for
 * the selected item on the right. As the list's observer, the page receives updateModel when a
 * model is to be shown, or null when none is, and fills or clears and locks the eight fields. It
 * returns the shown item's current field values through getModification and builds new items in
 * createModel. The uuid field links the form to one item: getModification returns nothing while it
 * is null or empty. load hands the city's list to the ListNode, and save copies the ListNode's
 * list back into the model.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.city.CityModel;

import java.awt.Point;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;
import utility.node.shape.ArrowShape;

public class CityDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {
	private CityModel cityModel;
	/**
	 * Created in initial with this page as its observer, so its callbacks arrive at
	 * getModification, updateModel and createModel.
	 */
	private ListNode<DramaModel> listNode;
	/**
	 * Identifier of the item currently shown in the form. It is set only by updateModel and is
	 * cleared when updateModel receives null.
	 */
	private String uuid;
	private TextField titleField;
	private TextArea premiseArea;
	private TextArea overturnArea;
	private TextField conflict1Field;
	private TextArea reason1Area;
	private TextField conflict2Field;
	private TextArea reason2Area;
	/**
	 * Holds the result of the conflict, which DramaModel stores as conjunction. It is the last
	 * stop of the Tab cycle, whose next step returns focus to titleField.
	 */
	private TextArea conjunction;

	public CityDramaPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		// 2列のレイアウトを確保
		TwoColumnLayout layout = new TwoColumnLayout(0.2, 0.8);
		layout.setPadding(new Insets(10, 15, 10, 15));

		// リストノードを作成
		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("ドラマ");
		layout.addLeftContent(listNode);

		// ドラマ名
		HBox box = new HBox();
		box.setPadding(new Insets(10, 5, 5, 10));
		box.setAlignment(Pos.CENTER_LEFT);
		layout.addRightContent(box);
		titleField = new TextField();
		HBox.setHgrow(titleField, Priority.ALWAYS);
		box.getChildren().addAll(new Label("ドラマ名："), titleField);
		// Tab focus runs through all eight fields in this order: title, premise, overturn, first
		// opponent, first reason, second opponent, second reason, result, then back to title. Each
		// step is deferred with Platform.runLater and the key event is consumed so that no tab
		// character is inserted.
		titleField.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					premiseArea.requestFocus();
				});
				event.consume();
			}
		});

		// 前提があるタイトルペイン
		CustomTitlePane pane = new CustomTitlePane("前提");
		layout.addRightContent(pane);
		HBox box1 = new HBox();
		box1.setSpacing(20);
		pane.addContent(box1);
		VBox box2 = new VBox();
		box1.getChildren().add(box2);
		premiseArea = new TextArea();
		premiseArea.setWrapText(true);
		premiseArea.setMinHeight(100);
		premiseArea.setPrefHeight(1000);
		box2.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
		premiseArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					overturnArea.requestFocus();
				});
				event.consume();
			}
		});
		VBox box3 = new VBox();
		box1.getChildren().add(box3);
		overturnArea = new TextArea();
		overturnArea.setWrapText(true);
		overturnArea.setMinHeight(100);
		overturnArea.setPrefHeight(1000);
		box3.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
		overturnArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conflict1Field.requestFocus();
				});
				event.consume();
			}
		});

		// 対立があるタイトルペイン
		CustomTitlePane pane1 = new CustomTitlePane("対立");
		pane1.setMinHeight(500);
		pane1.setPrefHeight(1000);
		layout.addRightContent(pane1);
		pane1.setDescription("この都市の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

		// 対立内容エリア
		Pane pane2 = new Pane();
		pane1.addContent(pane2);
		VBox box4 = new VBox();
		box4.setLayoutX(10);
		box4.setLayoutY(0);
		box4.setSpacing(3);
		pane2.getChildren().add(box4);
		HBox box5 = new HBox();
		box4.getChildren().add(box5);
		conflict1Field = new TextField();
		conflict1Field.setPrefWidth(350);
		box5.getChildren().addAll(new Label("対立者："), conflict1Field);
		conflict1Field.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					reason1Area.requestFocus();
				});
				event.consume();
			}
		});
		HBox box6 = new HBox();
		box4.getChildren().add(box6);
		reason1Area = new TextArea();
		reason1Area.setWrapText(true);
		reason1Area.setPrefWidth(350);
		reason1Area.setPrefHeight(150);
		box6.getChildren().addAll(new Label("理　由："), reason1Area);
		reason1Area.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conflict2Field.requestFocus();
				});
				event.consume();
			}
		});

		// 対立内容エリア
		VBox box7 = new VBox();
		box7.setLayoutX(10);
		// The second conflict box starts 280 pixels down, below the first box, which sits at y 0
		// and holds a one-line field plus a 150-pixel-high reason area.
		box7.setLayoutY(280);
		box7.setSpacing(3);
		pane2.getChildren().add(box7);
		HBox box8 = new HBox();
		box7.getChildren().add(box8);
		conflict2Field = new TextField();
		conflict2Field.setPrefWidth(350);
		box8.getChildren().addAll(new Label("対立者："), conflict2Field);
		conflict2Field.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					reason2Area.requestFocus();
				});
				event.consume();
			}
		});
		HBox box9 = new HBox();
		box7.getChildren().add(box9);
		reason2Area = new TextArea();
		reason2Area.setWrapText(true);
		reason2Area.setPrefWidth(350);
		reason2Area.setPrefHeight(150);
		box9.getChildren().addAll(new Label("理　由："), reason2Area);
		reason2Area.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conjunction.requestFocus();
				});
				event.consume();
			}
		});

		// 結果エリア
		HBox box10 = new HBox();
		// The result box sits to the right at x 500 and y 150, which places it beside the gap
		// between the two conflict boxes.
		box10.setLayoutX(500);
		box10.setLayoutY(150);
		pane2.getChildren().add(box10);
		conjunction = new TextArea();
		conjunction.setWrapText(true);
		conjunction.setPrefWidth(350);
		conjunction.setPrefHeight(150);
		box10.getChildren().addAll(new Label("結果："), conjunction);
		conjunction.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					titleField.requestFocus();
				});
				event.consume();
			}
		});

		// 線を描画
		ArrowShape shape = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
		// The first arrow runs vertically at x 230 from y 180 to y 280, ending at the top of the
		// second conflict box at y 280.
		shape.setArrowPosition(new Point(230, 180), new Point(230, 280));
		pane2.getChildren().add(shape);
		ArrowShape shape1 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
		// The second arrow runs horizontally at y 230 from x 230 to x 535, crossing the vertical
		// arrow and reaching past the result box's left edge at x 500.
		shape1.setArrowPosition(new Point(230, 230), new Point(535, 230));
		pane2.getChildren().add(shape1);

		// 入力不許可
		titleField.setEditable(false);
		premiseArea.setEditable(false);
		overturnArea.setEditable(false);
		conflict1Field.setEditable(false);
		reason1Area.setEditable(false);
		conflict2Field.setEditable(false);
		reason2Area.setEditable(false);
		conjunction.setEditable(false);

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Every text change in each of the eight fields calls fireDirty, including the setText
		// calls that updateModel makes.
		titleField.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		premiseArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		overturnArea.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		conflict1Field.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		reason1Area.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		conflict2Field.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		reason2Area.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
		conjunction.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
			fireDirty();
		});
	}

	/**
	 * 都市を読み込む
	 * @param cityModel
	 */
	public void load(CityModel cityModel) {
		setEnable(false);
		this.cityModel = cityModel;
		// The list node receives the city's drama list as it stands. Switching items in the list
		// then goes through updateModel and getModification, not through this page's load.
		listNode.load(cityModel.getDramaModelItemList());
		setEnable(true);
	}

	/**
	 * 都市を保存する
	 */
	public void save() {
		// The model's current list is cleared first, and then the model's list is set to what the
		// list node returns.
		cityModel.getDramaModelItemList().clear();
		cityModel.setDramaModelItemList(listNode.getList());
	}

	/**
	 * 取得されたときに呼び出される。
	 * 更新されたモデルを返す
	 * @return モデル
	 */
	@Override
	public DramaModel getModification() {
		// With no item shown, there is nothing to report, so the method returns null and builds no
		// model.
		if (uuid == null || uuid.length() <= 0) return null;

		// A new DramaModel is built from the current field texts under the shown item's uuid each
		// time, rather than being edited in place.
		DramaModel model = new DramaModel();
		model.setUuid(uuid);
		model.setDramaName(titleField.getText());
		model.setPremise(premiseArea.getText());
		model.setOverturn(overturnArea.getText());
		model.setConflict1(conflict1Field.getText());
		model.setReason1(reason1Area.getText());
		model.setConflict2(conflict2Field.getText());
		model.setReason2(reason2Area.getText());
		model.setConjunction(conjunction.getText());
		return model;
	}

	/**
	 * 指定のモデルを編集対象として更新する。
	 * 指定されたモデルには、このページが更新された内容が表示されている。
	 * @param model モデル
	 */
	@Override
	public void updateModel(DramaModel model) {
		// Every setText below would trigger the dirty listeners. These resets are placed between
		// noFireDirty and setFireDirty at the end.
		noFireDirty();
		// A null model clears the uuid, empties every field and locks every field, so no edits can
		// be made until an item is shown.
		if (model == null) {
			// 入力不許可
			titleField.setEditable(false);
			premiseArea.setEditable(false);
			overturnArea.setEditable(false);
			conflict1Field.setEditable(false);
			reason1Area.setEditable(false);
			conflict2Field.setEditable(false);
			reason2Area.setEditable(false);
			conjunction.setEditable(false);
			uuid = null;
			titleField.setText("");
			premiseArea.setText("");
			overturnArea.setText("");
			conflict1Field.setText("");
			reason1Area.setText("");
			conflict2Field.setText("");
			reason2Area.setText("");
			conjunction.setText("");
		}else {
			// 入力許可
			titleField.setEditable(true);
			premiseArea.setEditable(true);
			overturnArea.setEditable(true);
			conflict1Field.setEditable(true);
			reason1Area.setEditable(true);
			conflict2Field.setEditable(true);
			reason2Area.setEditable(true);
			conjunction.setEditable(true);
			// The uuid is taken from the shown model so that the form's later changes are reported
			// under that same identifier by getModification.
			uuid = model.getUuid();
			titleField.setText(model.getDramaName());
			premiseArea.setText(model.getPremise());
			overturnArea.setText(model.getOverturn());
			conflict1Field.setText(model.getConflict1());
			reason1Area.setText(model.getReason1());
			conflict2Field.setText(model.getConflict2());
			reason2Area.setText(model.getReason2());
			conjunction.setText(model.getConjunction());
		}
		setFireDirty();
	}

	/**
	 * 新規のアイテムを作成したときに呼び出される。
	 * 作成したアイテムを返す
	 * @return アイテム
	 */
	@Override
	public DramaModel createModel() {
		DramaModel model = new DramaModel();
		// The new item gets a fresh identifier from Utility.getUUID(5) and a default title. The
		// other text fields of the model are left unset here.
		model.setUuid(Utility.getUUID(5));
		model.setDramaName("新しいドラマ");
		// Adding an item changes the city's data, so the page is marked dirty even before the new
		// item is edited.
		fireDirty();
		return model;
	}

}
