/*
 * Edits the drama entries of an ability: a list of entries on the left and, on the right, a form
 * for the selected entry with a premise, an overturn, two opposing parties with their reasons, and
 * a result. load fills the list node from an AbilityModel and save writes the node's list back
 * into it. getModification, updateModel and createModel are the DramaModel-typed overrides that
 * carry data between the form and the list: updateModel pushes an entry into the form,
 * getModification reads the form back out, and createModel makes a new entry. The form stays
 * read-only until updateModel receives a non-null entry, and every text change calls fireDirty
 * once setDirtyListener has run.
 */
package co.weldebex.editor.series.ability;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.ability.AbilityModel;

import java.awt.Point;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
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

/**
 * Form page for the drama entries of one AbilityModel; it serves both as an editor page and as the
 * observer the list node is built with.
 */
public class AbilityDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {

	// Model系
	private AbilityModel abilityModel;
	/**
	 * Built with this page as its observer; its current list is what save copies into
	 * abilityModel.
	 */
	private ListNode<DramaModel> listNode;

	// view系
	private String uuid;
	private TextField titleField;
	private TextArea premiseArea;
	private TextArea overturnArea;

	private TextField conflict1Field;
	private TextArea reason1Area;
	private TextField conflict2Field;
	private TextArea reason2Area;
	private TextArea conjunction;

	public AbilityDramaPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {

		// Left column takes 20% of the width for the list, right column 80% for the form.
		TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
		twoColumnLayout.setPadding(new Insets(10.0, 15.0, 10.0, 15.0));

		// 左：リスト部分
		listNode = new ListNode<DramaModel>(this);
		listNode.init();
		listNode.setLabel("ドラマ");
		twoColumnLayout.addLeftContent(listNode);

		// 右：テープ部分

		// title
		HBox topBox = new HBox();
		topBox.setPadding(new Insets(10.0, 5.0, 5.0, 10.0));
		topBox.setAlignment(Pos.CENTER_LEFT);
		twoColumnLayout.addRightContent(topBox);
		titleField = new TextField();
		HBox.setHgrow(titleField, Priority.ALWAYS);
		topBox.getChildren().addAll(new Label("ドラマ名："), titleField);
		// タブキーで次へ
		titleField.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> premiseArea.requestFocus());
				e.consume();
			}
		});

		// 前提
		{
			CustomTitlePane premisePane = new CustomTitlePane("前提");
			twoColumnLayout.addRightContent(premisePane);

			HBox premiseBox = new HBox();
			premiseBox.setSpacing(20);
			premisePane.addContent(premiseBox);

			VBox premiseLeft = new VBox();
			premiseBox.getChildren().add(premiseLeft);
			premiseArea = new TextArea();
			premiseArea.setWrapText(true);
			premiseArea.setMinHeight(100);
			premiseArea.setPrefHeight(1000);
			premiseLeft.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
			// タブキーで次へ
			premiseArea.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> overturnArea.requestFocus());
					e.consume();
				}
			});

			VBox premiseRight = new VBox();
			premiseBox.getChildren().add(premiseRight);
			overturnArea = new TextArea();
			overturnArea.setWrapText(true);
			overturnArea.setMinHeight(100);
			overturnArea.setPrefHeight(1000);
			premiseRight.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
			// タブキーで次へ
			overturnArea.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> conflict1Field.requestFocus());
					e.consume();
				}
			});

		}

		// 対立
		CustomTitlePane conflictPane = new CustomTitlePane("対立");
		conflictPane.setMinHeight(500);
		conflictPane.setPrefHeight(1000);
		twoColumnLayout.addRightContent(conflictPane);

		conflictPane.setDescription("この能力の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

		// Plain Pane with no layout of its own, so each child sits at its setLayoutX/Y offset and
		// the two arrows below can be drawn at fixed coordinates that line up with those boxes.
		Pane parentPane = new Pane();
		conflictPane.addContent(parentPane);

		VBox mostLeftBox = new VBox();
		mostLeftBox.setLayoutX(10);
		mostLeftBox.setLayoutY(0);
		mostLeftBox.setSpacing(3);
		parentPane.getChildren().add(mostLeftBox);

		{
			HBox conflict1Box = new HBox();
			mostLeftBox.getChildren().add(conflict1Box);
			conflict1Field = new TextField();
			conflict1Field.setPrefWidth(350);
			conflict1Box.getChildren().addAll(new Label("対立者："), conflict1Field);
			// タブキーで次へ
			conflict1Field.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> reason1Area.requestFocus());
					e.consume();
				}
			});

			HBox reason1Box = new HBox();
			mostLeftBox.getChildren().add(reason1Box);
			reason1Area = new TextArea();
			reason1Area.setWrapText(true);
			reason1Area.setPrefWidth(350);
			reason1Area.setPrefHeight(150);
			reason1Box.getChildren().addAll(new Label("理　由："), reason1Area);
			// タブキーで次へ
			reason1Area.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> conflict2Field.requestFocus());
					e.consume();
				}
			});

		}

		VBox mostBottomBox = new VBox();
		mostBottomBox.setLayoutX(10);
		// Second party box starts at y=280, the same y at which the vertical arrow ends, so the
		// arrow points down onto it.
		mostBottomBox.setLayoutY(280);
		mostBottomBox.setSpacing(3);
		parentPane.getChildren().add(mostBottomBox);
		{

			HBox conflict2Box = new HBox();
			mostBottomBox.getChildren().add(conflict2Box);
			conflict2Field = new TextField();
			conflict2Field.setPrefWidth(350);
			conflict2Box.getChildren().addAll(new Label("対立者："), conflict2Field);
			// タブキーで次へ
			conflict2Field.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> reason2Area.requestFocus());
					e.consume();
				}
			});

			HBox reason2Box = new HBox();
			mostBottomBox.getChildren().add(reason2Box);
			reason2Area = new TextArea();
			reason2Area.setWrapText(true);
			reason2Area.setPrefWidth(350);
			reason2Area.setPrefHeight(150);
			reason2Box.getChildren().addAll(new Label("理　由："), reason2Area);
			// タブキーで次へ
			reason2Area.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> conjunction.requestFocus());
					e.consume();
				}
			});
		}

		HBox conjunctionBox = new HBox();
		// Result box sits to the right at x=500, y=150, between the two party boxes in height.
		conjunctionBox.setLayoutX(500);
		conjunctionBox.setLayoutY(150);
		parentPane.getChildren().add(conjunctionBox);
		{
			conjunction = new TextArea();
			conjunction.setWrapText(true);
			conjunction.setPrefWidth(350);
			conjunction.setPrefHeight(150);
			conjunctionBox.getChildren().addAll(new Label("結果："), conjunction);
			// タブキーで次へ
			conjunction.setOnKeyPressed(e -> {
				if (e.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> titleField.requestFocus());
					e.consume();
				}
			});
		}

		// Vertical arrow from (230,180) to (230,280), running from the first party's reason area
		// down to the second party box.
		ArrowShape conjunctionArrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
		conjunctionArrow1.setArrowPosition(new Point(230, 180), new Point(230, 280));
		parentPane.getChildren().add(conjunctionArrow1);

		// Horizontal arrow along y=230 from x=230 to x=535, reaching across to the result box at
		// x=500.
		ArrowShape conjunctionArrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
		conjunctionArrow2.setArrowPosition(new Point(230, 230), new Point(535, 230));
		parentPane.getChildren().add(conjunctionArrow2);

		// 初期状態は編集不可
		titleField.setEditable(false);
		premiseArea.setEditable(false);
		overturnArea.setEditable(false);
		conflict1Field.setEditable(false);
		reason1Area.setEditable(false);
		conflict2Field.setEditable(false);
		reason2Area.setEditable(false);
		conjunction.setEditable(false);

		return twoColumnLayout;

	}

	/**
	 * 変更通知受信対象となるElementにリスナーを設定する。
	 *
	 */
	@Override
	public void setDirtyListener() {

		titleField.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		premiseArea.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		overturnArea.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		conflict1Field.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		reason1Area.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		conflict2Field.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		reason2Area.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});
		conjunction.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> o, String oldVal, String newVal) {
				fireDirty();
			}
		});

	}

	/**
	 * Disables the page while the list node is refilled from model's drama list, then enables it
	 * again. The model is kept so save can write back into it.
	 */
	public void load(AbilityModel model) {
		setEnable(false);
		abilityModel = model;
		listNode.load(model.getDramaModelItemList());
		setEnable(true);
	}

	public void save() {

		// Replaces the model's drama list with the list node's current list.
		abilityModel.getDramaModelItemList().clear();
		abilityModel.setDramaModelItemList(listNode.getList());

	}

	@Override
	public DramaModel getModification() {

		// No entry is on screen, so there is nothing to report.
		if (uuid == null || uuid.length() <= 0) {
			return null;
		}

		// Builds a new DramaModel from the current text of every field, keeping the UUID of the
		// entry being shown.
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

	@Override
	public void updateModel(DramaModel model) {

		// setText below triggers the dirty listeners, so all form updates are bracketed by
		// noFireDirty here and setFireDirty at the end.
		noFireDirty();

		// A null entry clears the UUID, empties every field and locks them all; this brings the
		// form back to its just-built state.
		if (model == null) {
			// 選択がない場合は、編集不可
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
		} else {
			// 選択された場合
			titleField.setEditable(true);
			premiseArea.setEditable(true);
			overturnArea.setEditable(true);
			conflict1Field.setEditable(true);
			reason1Area.setEditable(true);
			conflict2Field.setEditable(true);
			reason2Area.setEditable(true);
			conjunction.setEditable(true);

			// The UUID is stored along with the texts, so the next getModification returns this
			// entry's UUID with whatever the user has typed.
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

	@Override
	public DramaModel createModel() {

		// 1.新しいモデルを作成する。
		DramaModel model = new DramaModel();
		// Each new entry gets a fresh UUID from Utility.getUUID(5) and a default name; all other
		// fields are left unset.
		model.setUuid(Utility.getUUID(5));
		model.setDramaName("新しいドラマ");

		// 必須：変更通知
		fireDirty();

		return model;
	}

}
