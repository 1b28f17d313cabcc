/*
 * Renders one node of the holiday tree and handles drag-and-drop moves and directory renaming.
 * updateItem fills one shared layout: directories show an icon and name and get a rename menu,
 * while files load their holiday record through HolidayDAO and show its name, holiday text,
 * description and tags as links that search on double-click. Only file cells start a drag; the
 * dragged model is put in the shared cache under its ID, and that ID travels as the drag string so
 * the target cell can look the model up. On drop the item is handed to the target's parent or to a
 * target directory, and when the drag ends the whole tree is saved through HolidayTreeDAO.
 */
package co.weldebex.view.series.holiday;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.holiday.HolidayDAO;
import co.weldebex.dao.series.holiday.HolidayModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.holiday.dao.HolidayTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Callback;

import utility.node.tree.FilterableTreeItem;

public class HolidayCell extends TreeCell<HolidayCellModel> {

	private HolidayPane subplotPane;

	private String seriesName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text holiday;
	private Text outline;
	private HBox tagContainer;
	/**
	 * Guards the width binding in updateItem so it is made once per cell, although updateItem runs
	 * every time the cell is reused.
	 */
	private boolean bound = false;

	protected final TreeView<HolidayCellModel> parentTree;
	/**
	 * Shared with the tree's other cells: maps an item ID to its model, filled when a drag starts
	 * and read by the cell that receives the drop.
	 */
	protected final Map<String, HolidayCellModel> cache;

	/**
	 * The item passed to the latest updateItem call; the drag handlers treat it as the source or
	 * the target depending on which event fires.
	 */
	private HolidayCellModel tempModel;
	private HolidayCell tempCell;

	/**
	 * Red line drawn along the bottom of the cell while a drag hovers over it, as a drop
	 * indicator.
	 */
	private Path moveLine;

	// ドラッグ開始を動作を定義
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only file items can be dragged; directories never start a drag. The model goes into
			// the shared cache before the ID check, so the receiving cell can find it by the ID on
			// the dragboard.
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				cache.put(tempModel.getID(), tempModel);

				if (tempModel.getID() == null) {
					return;
				}
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				// Only the ID travels, as plain text; the model itself is recovered from the cache
				// on drop.
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(content);
				event.consume();

			}
		};
	};

	// ドラッグ中の動作を定義
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// A cell never accepts its own item, so hovering over the source draws no line and
				// offers no MOVE transfer.
				if (tempModel != null && !id.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				if (tempModel != null) {
					// Clears the line only where onDragOverHandler could have drawn it, that is,
					// for a different item.
					if (!id.equals(tempModel.getID())) {
						tempCell.clearBackColler();
					}
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// A drop onto a cell whose item has no ID is ignored.
			if (tempModel.getID() == null) {
				return;
			}

			HolidayCellModel model = cache.get(event.getDragboard().getString());
			// Dropping an item onto itself changes nothing.
			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			// Both items are found by identity from the root, so the cached model must be the same
			// object that sits in the tree; if it is not found, a new TreeItem wraps it.
			TreeItem<HolidayCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<HolidayCellModel>(model);
			}
			TreeItem<HolidayCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			// The dragged item is removed from its old parent first, so when it moves within the
			// same folder it is not listed twice.
			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				((FilterableTreeItem<HolidayCellModel>) dragItem.getParent()).deleteItem(model.getID());
			}

			// A file target hands the dragged item to the target's parent together with the
			// target's ID; a directory target hands it to the directory itself.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<HolidayCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(),
						dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<HolidayCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);
			event.consume();

		}
	};

	/**
	 * 当該メソッドを呼び出すと変更された内容をファイルに反映する。 このメソッドを呼び出す前にオブジェクトは移動されていること
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Runs on the source cell after the drag ends. The tree is saved whether or not the
			// drop completed, since the only early return is for an item without an ID. If saving
			// fails, the error is only printed and the moved item stays where it was dropped in
			// the view.
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			try {
				(new HolidayTreeDAO(seriesName)).saveData((FilterableTreeItem<HolidayCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();

		}
	};

	/**
	 * Draws the indicator 3 px above the container's bottom, inset 5 px at each end: for a 300 by
	 * 60 container the line runs from (5, 57) to (295, 57). The path is cleared first so repeated
	 * drag-over events do not stack segments.
	 */
	private void setBackColler() {
		this.moveLine.getElements().clear();
		this.moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		this.moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}

	private TreeItem<HolidayCellModel> search(HolidayCellModel target) {
		TreeItem<HolidayCellModel> root = parentTree.getRoot();
		return search(root, target);
	}

	/**
	 * Depth-first search that compares models by identity, not equals, and returns the first
	 * matching item or null.
	 */
	private TreeItem<HolidayCellModel> search(TreeItem<HolidayCellModel> currentNode,
			HolidayCellModel targetCellModel) {
		TreeItem<HolidayCellModel> result = null;
		if (currentNode.getValue() == targetCellModel) {
			result = currentNode;
		} else if (!currentNode.isLeaf()) {
			for (TreeItem<HolidayCellModel> child : currentNode.getChildren()) {
				result = search(child, targetCellModel);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Handlers are attached once here; each reads tempModel when its event fires, so they follow
	 * whatever item the reused cell shows at that moment.
	 */
	public HolidayCell(HolidayPane subplotPane, TreeView<HolidayCellModel> parentTree,
			Map<String, HolidayCellModel> cache, String seriesName) {
		super();
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		initComponent();
		initStyle();

		this.setOnDragDetected(this.onDragDetectedHandler);
		this.setOnDragDone(this.onDragDoneHandler);
		this.setOnDragOver(this.onDragOverHandler);
		this.setOnDragDropped(this.onDragDroppedHandler);
		this.setOnDragExited(this.OnOnDragExitedHandler);
	}

	private void initStyle() {
		this.sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		cellContainer = new VBox();

		HBox titleContainer = new HBox();
		VBox.setVgrow(titleContainer, Priority.NEVER);
		titleContainer.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(titleContainer);

		ivCategory = new ImageView();
		titleContainer.getChildren().add(ivCategory);

		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		titleContainer.getChildren().add(sceneName);

		holiday = new Text();
		VBox.setVgrow(holiday, Priority.ALWAYS);
		cellContainer.getChildren().add(holiday);

		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);

	}

	@Override
	protected void updateItem(HolidayCellModel item, boolean empty) {
		super.updateItem(item, empty);

		this.tempModel = item;
		this.tempCell = this;

		if (!bound) {
			// The description wraps at the tree width minus 25 and follows the tree as it resizes:
			// a 400 px tree wraps at 375 px.
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		// Clearing the graphic keeps a reused empty cell from showing its previous item.
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// Unmanaged children take no space in the VBox, so a directory cell shrinks to its
			// title row; the texts are emptied too so nothing from a previous file item stays
			// visible.
			if (item.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(item.toString());
				holiday.setText("");
				holiday.setManaged(false);
				outline.setText("");
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				// Only directories get the rename menu; file cells set it to null below so a
				// reused cell drops a stale menu.
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {
					// The holiday record is read through HolidayDAO on every update of a file
					// cell.
					HolidayDAO dao = new HolidayDAO(seriesName, item.getFileName());
					HolidayModel holidayModel = dao.loadData();
					if (holidayModel != null) {
						sceneName.setText(holidayModel.getTextName());
						// The holiday line takes layout space only when it has text.
						if (holidayModel.getHolidayTxt().length() > 0) {
							holiday.setManaged(true);
							holiday.setText(holidayModel.getHolidayTxt());
						} else {
							holiday.setText("");
							holiday.setManaged(false);
						}
						outline.setText(holidayModel.getDescription());
						tagContainer.getChildren().clear();
						if (holidayModel.getTags() != null) {
							// Tags are split on single spaces and empty pieces are skipped, so "a
							// b" with a double space still gives two links.
							String[] tags = holidayModel.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}

						if (outline.getText().length() > 0) {
							outline.setManaged(true);
						} else {
							outline.setManaged(false);
						}
						if (tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						} else {
							tagContainer.setManaged(false);
						}
					} else {
						// With no record, the file name stands in as the title, and if the file is
						// gone the description slot shows a message asking for the entry to be
						// deleted.
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						holiday.setText("");
						if (!dao.existsFile()) {
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}

				} catch (Exception e) {
					// Load errors are only printed; the cell is still shown with whatever was set
					// before the failure.
					e.printStackTrace();
				}

				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	/**
	 * Double-clicking a tag with the primary button puts the tag into the pane's search text;
	 * single clicks do nothing.
	 */
	private Hyperlink createTagLink(String tagName) {
		Hyperlink link = new Hyperlink(tagName);
		link.setTextFill(Color.PALEVIOLETRED);
		// ダブルクリックでタグ検索
		link.setOnMouseClicked(event -> {
			boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
			if (doubleClick) {
				try {
					subplotPane.setSearchText(tagName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	/**
	 * The rename item hides itself while the dialog is open and shows again afterwards. An empty
	 * name or a cancelled dialog leaves the model unchanged; otherwise the new name is set on the
	 * model, the whole tree is saved and the view is refreshed.
	 */
	public ContextMenu getMenu(HolidayCellModel model) {
		ContextMenu cm = new ContextMenu();

		MenuItem item1 = new MenuItem("　祝日名の変更　");
		item1.setOnAction(e -> {
			item1.setVisible(false);
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				if (result.get().getName().length() > 0) {
					// Setting the property changes what the model's toString returns, which is the
					// name a directory cell displays.
					model.sceneNameProperty().set(result.get().getName());
					try {
						(new HolidayTreeDAO(seriesName)).saveData((FilterableTreeItem<HolidayCellModel>) parentTree.getRoot());
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
			}

			item1.setVisible(true);
		});
		cm.getItems().add(item1);

		return cm;
	}

	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();

		// The dialog opens 200 px right of and 300 px below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		// ダイアログの設定
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		// サイズ調整
		dialog.getDialogPane().setPrefSize(480, 320);
		// ラベルと入力フィールドを生成
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// ラベルと入力フィールドを配置し、ボタンのアクションを定義
		Label label = new Label("フォルダ名: ");
		final TextField text1 = new TextField();
		// Focus is requested later because the field is not shown yet at this point; showAndWait
		// below displays the dialog first.
		Platform.runLater(() -> text1.requestFocus());

		// テキストフィールドのサイズ調整
		text1.setPrefWidth(300);

		grid.add(label, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		// Only the OK button yields data; cancelling or closing gives null, which showAndWait
		// turns into an empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}
				return null;
			}
		});

		return dialog.showAndWait();
	}

	/**
	 * Carries the typed name out of the dialog; it may be empty, which getMenu ignores.
	 */
	private class DialogData {
		private String name;

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

}
