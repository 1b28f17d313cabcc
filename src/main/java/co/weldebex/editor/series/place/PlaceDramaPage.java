/*
 * Edits the list of dramas that belongs to a place. The left column is a ListNode of DramaModel
 * items, and this page is its observer. updateModel fills the right-hand fields from the selected
 * item, or clears and locks them on null. getModification packs the field texts into a new
 * DramaModel under the stored uuid, and createModel supplies new items. load hands the place's
 * list to the ListNode, and save puts the ListNode's list back. Tab moves focus through the fields
 * in a fixed loop: title, premise, overturn, conflict 1, reason 1, conflict 2, reason 2, result
 * and back to title.
 */
package co.weldebex.editor.series.place;

import co.weldebex.dao.common.DramaModel;
import co.weldebex.dao.series.place.PlaceModel;

import java.awt.Point;

import javafx.application.Platform;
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

public class PlaceDramaPage extends EditorPage implements IListNodeObserver<DramaModel> {
	private PlaceModel placeModel;
	private ListNode<DramaModel> listNode;
	/**
	 * Identifies the drama shown in the fields; it is null when nothing is selected, and
	 * getModification then returns null.
	 */
	private String uuid;
	private TextField titleField;
	private TextArea premiseArea;
	private TextArea overturnArea;
	private TextField conflict1Field;
	private TextArea reason1Area;
	private TextField conflict2Field;
	private TextArea reason2Area;
	private TextArea conjunction;

	public PlaceDramaPage(final IWindow parent) {
		super(parent);
	}

	@Override
	public Node initial() {
		final TwoColumnLayout root = new TwoColumnLayout(0.2, 0.8);
		root.setPadding(new Insets(10, 15, 10, 15));
		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("ドラマ");
		root.addLeftContent(listNode);

		final HBox titleLayout = new HBox();
		titleLayout.setPadding(new Insets(10, 5, 5, 10));
		titleLayout.setAlignment(Pos.CENTER_LEFT);
		root.addRightContent(titleLayout);
		titleField = new TextField();
		HBox.setHgrow(titleField, Priority.ALWAYS);
		titleLayout.getChildren().addAll(new Label("ドラマ名："), titleField);
		// runLater moves focus after the key event finishes, and consuming the event stops the
		// control's own Tab handling, such as a text area inserting a tab character.
		titleField.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					premiseArea.requestFocus();
				});
				event.consume();
			}
		});

		final CustomTitlePane premisePane = new CustomTitlePane("前提");
		root.addRightContent(premisePane);
		final HBox premiseBox = new HBox();
		premiseBox.setSpacing(20);
		premisePane.addContent(premiseBox);

		final VBox left = new VBox();
		premiseBox.getChildren().add(left);
		premiseArea = new TextArea();
		premiseArea.setWrapText(true);
		premiseArea.setMinHeight(100);
		premiseArea.setPrefHeight(1000);
		left.getChildren().addAll(new Label("対立を生んでいる既存の常識（大前提）は何ですか？"), premiseArea);
		premiseArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					overturnArea.requestFocus();
				});
				event.consume();
			}
		});

		final VBox right = new VBox();
		premiseBox.getChildren().add(right);
		overturnArea = new TextArea();
		overturnArea.setWrapText(true);
		overturnArea.setMinHeight(100);
		overturnArea.setPrefHeight(1000);
		right.getChildren().addAll(new Label("既存の常識（大前提）を覆す内容はありますか？"), overturnArea);
		overturnArea.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conflict1Field.requestFocus();
				});
				event.consume();
			}
		});

		final CustomTitlePane conflictPane = new CustomTitlePane("対立");
		conflictPane.setMinHeight(500);
		conflictPane.setPrefHeight(1000);
		root.addRightContent(conflictPane);
		conflictPane.setDescription("この場所の特徴を活かした対立（社会との対立、他人との対立、自分の中の対立）と、その結果はどうなりますか？");

		// The canvas places its children at absolute coordinates: conflict 1 at (10, 0), conflict
		// 2 at (10, 280) and the result at (500, 150). The arrows below use fixed points that
		// match these positions, so moving a box means moving its arrow points too.
		final Pane canvas = new Pane();
		conflictPane.addContent(canvas);

		// 対立１
		final VBox conflict1Box = new VBox();
		conflict1Box.setLayoutX(10);
		conflict1Box.setLayoutY(0);
		conflict1Box.setSpacing(3);
		canvas.getChildren().add(conflict1Box);

		final HBox conflictBox = new HBox();
		conflict1Box.getChildren().add(conflictBox);
		conflict1Field = new TextField();
		conflict1Field.setPrefWidth(350);
		conflictBox.getChildren().addAll(new Label("対立者："), conflict1Field);
		conflict1Field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					reason1Area.requestFocus();
				});
				event.consume();
			}
		});

		final HBox reasonBox = new HBox();
		conflict1Box.getChildren().add(reasonBox);
		reason1Area = new TextArea();
		reason1Area.setWrapText(true);
		reason1Area.setPrefWidth(350);
		reason1Area.setPrefHeight(150);
		reasonBox.getChildren().addAll(new Label("理　由："), reason1Area);
		reason1Area.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conflict2Field.requestFocus();
				});
				event.consume();
			}
		});

		// 対立２
		final VBox conflict2Box = new VBox();
		conflict2Box.setLayoutX(10);
		conflict2Box.setLayoutY(280);
		conflict2Box.setSpacing(3);
		canvas.getChildren().add(conflict2Box);

		final HBox conflict2Row = new HBox();
		conflict2Box.getChildren().add(conflict2Row);
		conflict2Field = new TextField();
		conflict2Field.setPrefWidth(350);
		conflict2Row.getChildren().addAll(new Label("対立者："), conflict2Field);
		conflict2Field.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					reason2Area.requestFocus();
				});
				event.consume();
			}
		});

		final HBox reason2Row = new HBox();
		conflict2Box.getChildren().add(reason2Row);
		reason2Area = new TextArea();
		reason2Area.setWrapText(true);
		reason2Area.setPrefWidth(350);
		reason2Area.setPrefHeight(150);
		reason2Row.getChildren().addAll(new Label("理　由："), reason2Area);
		reason2Area.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					conjunction.requestFocus();
				});
				event.consume();
			}
		});

		// 結果
		final HBox conjunctionRow = new HBox();
		conjunctionRow.setLayoutX(500);
		conjunctionRow.setLayoutY(150);
		canvas.getChildren().add(conjunctionRow);
		conjunction = new TextArea();
		conjunction.setWrapText(true);
		conjunction.setPrefWidth(350);
		conjunction.setPrefHeight(150);
		conjunctionRow.getChildren().addAll(new Label("結果："), conjunction);
		conjunction.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					titleField.requestFocus();
				});
				event.consume();
			}
		});

		// Arrow
		final ArrowShape arrow1 = new ArrowShape(10, 5, 1, Color.BLACK, 2, 2, 1, 1);
		arrow1.setArrowPosition(new Point(230, 180), new Point(230, 280));
		canvas.getChildren().add(arrow1);

		final ArrowShape arrow2 = new ArrowShape(10, 5, 1, Color.BLACK, 1, 2, 1, 1);
		// Horizontal arrow at y = 230 from x = 230 to x = 535, pointing from the conflicts toward
		// the result row.
		arrow2.setArrowPosition(new Point(230, 230), new Point(535, 230));
		canvas.getChildren().add(arrow2);

		// Every field starts read-only; only updateModel with a non-null selection makes them
		// editable.
		titleField.setEditable(false);
		premiseArea.setEditable(false);
		overturnArea.setEditable(false);
		conflict1Field.setEditable(false);
		reason1Area.setEditable(false);
		conflict2Field.setEditable(false);
		reason2Area.setEditable(false);
		conjunction.setEditable(false);

		return root;
	}

	@Override
	public void setDirtyListener() {
		// Each of the eight fields fires dirty when its text changes, so any edit marks the page
		// as modified.
		this.titleField.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});

		this.premiseArea.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});

		this.overturnArea.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});

		this.conflict1Field.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
		this.reason1Area.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
		this.conflict2Field.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
		this.reason2Area.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
		this.conjunction.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
	}

	public void load(final PlaceModel placeModel) {
		setEnable(false);
		this.placeModel = placeModel;
		// The ListNode takes the place's drama list as its items, and selection then drives
		// updateModel.
		this.listNode.load(placeModel.getDramaModelItemList());
		setEnable(true);
	}

	public void save() {
		// The place's current list is cleared before the ListNode's list is set in its place.
		this.placeModel.getDramaModelItemList().clear();
		this.placeModel.setDramaModelItemList(listNode.getList());
	}

	@Override
	public DramaModel getModification() {
		if (uuid != null && uuid.length() > 0) {
			// A fresh object is built each time from the current field texts; it is never the
			// instance the ListNode holds.
			final DramaModel model = new DramaModel();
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
		return null;
	}

	@Override
	public void updateModel(final DramaModel model) {
		// These setText calls come from a change of selection, not from the user. They are placed
		// between noFireDirty() and setFireDirty(), which bracket the text listeners' fireDirty
		// calls.
		noFireDirty();
		if (model == null) {
			titleField.setEditable(false);
			premiseArea.setEditable(false);
			overturnArea.setEditable(false);

			conflict1Field.setEditable(false);
			reason1Area.setEditable(false);
			conflict2Field.setEditable(false);
			reason2Area.setEditable(false);
			conjunction.setEditable(false);

			// Clearing uuid together with the fields means getModification reports nothing until
			// another item is selected.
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
			titleField.setEditable(true);
			premiseArea.setEditable(true);
			overturnArea.setEditable(true);

			conflict1Field.setEditable(true);
			reason1Area.setEditable(true);
			conflict2Field.setEditable(true);
			reason2Area.setEditable(true);
			conjunction.setEditable(true);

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
		final DramaModel model = new DramaModel();
		// A new drama gets a generated id and a default name. fireDirty marks the page as changed,
		// because a new item is being added.
		model.setUuid(Utility.getUUID(5));
		model.setDramaName("新しいドラマ");
		fireDirty();
		return model;
	}
}
