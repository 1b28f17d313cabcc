/*
 * A tree cell that shows one scenario as a bold name over update-time and comment text. It lets a
 * file entry be dragged to a new position and offers a context menu that renames the scenario's
 * directory. On drag, the model's ID goes onto the dragboard and the model into a cache map shared
 * with other cells. The drop handler finds both items in the tree, detaches the dragged one and
 * inserts it next to the target, and the drag-done handler saves the whole tree through
 * ScenarioTreeDAO. A red line at the bottom of the cell marks the drop position while a drag
 * hovers over it.
 */
package co.weldebex.view.title.scenario;

import co.weldebex.constant.FileType;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.scenario.dao.ScenarioTreeDAO;

import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Callback;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class ScenarioCell extends TreeCell<ScenarioCellModel> {

	private ScenarioPane scenarioPane;

	private String seriesName;
	private String titleName;

	private VBox vbox;
	private Text scenarioName;
	private Text updateTime;
	private Text txtComment;

	/**
	 * Ensures the comment's wrapping width is bound to the tree view only once per cell, however
	 * often updateItem runs.
	 */
	private boolean bound = false;

	private ContextMenu contextMenu;

	protected final TreeView<ScenarioCellModel> parentTree;
	/**
	 * Map keyed by model ID, shared between cells, so the cell receiving a drop can turn the ID
	 * string on the dragboard back into the dragged model.
	 */
	protected final Map<String, ScenarioCellModel> cache;

	private ScenarioCellModel model;
	private ScenarioCell cell;
	/**
	 * Drop indicator path added at the bottom of the vbox; it is empty except while a drag hovers
	 * over this cell.
	 */
	private Path moveLine;

	/**
	 * Only FILE entries can be dragged, and a drag starts only when the ID is not null. The event
	 * is consumed only when a drag starts.
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			if (model != null && model.getFileType() == FileType.FILE) {
				cache.put(model.getID(), model);

				if (model.getID() == null) {
					return;
				}

				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent cc = new ClipboardContent();
				cc.put(DataFormat.PLAIN_TEXT, model.getID());
				db.setContent(cc);
				event.consume();
			}
		}
	};

	/**
	 * MOVE is accepted and the indicator line drawn only when the hovered cell has a model whose
	 * ID differs from the dragged ID, so an item is not offered as a drop target onto itself. Any
	 * string on the dragboard passes the first check.
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String draggedID = event.getDragboard().getString();
				if (model != null && !draggedID.equals(model.getID())) {
					cell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	/**
	 * Clears the indicator when the drag leaves; the condition is the inverse of the drag-over
	 * check, so a null model also clears it.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String draggedID = event.getDragboard().getString();
				if (model == null || !draggedID.equals(model.getID())) {
					cell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	/**
	 * The dragged model comes from the cache by ID. search compares by reference, so a model not
	 * found in the tree is wrapped in a new plain TreeItem. A moved item is removed from its old
	 * parent by ID first. A FILE target gets it inserted in the target's parent, passing the
	 * target's ID; a DIRECTORY target receives it among its own children, also passing the
	 * target's ID.
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (model.getID() == null) {
				return;
			}

			ScenarioCellModel movedModel = cache.get(event.getDragboard().getString());
			TreeItem<ScenarioCellModel> dragItem = search(parentTree.getRoot(), movedModel);
			if (dragItem == null) {
				dragItem = new TreeItem<ScenarioCellModel>(movedModel);
			}

			TreeItem<ScenarioCellModel> dropItem = search(parentTree.getRoot(), cell.model);

			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				((FilterableTreeItem<ScenarioCellModel>) dragItem.getParent()).deleteItem(movedModel.getID());
			}

			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<ScenarioCellModel>) dropItem.getParent()).addNextItem(model.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<ScenarioCellModel>) dropItem).addNextItem(model.getID(), dragItem);
			}

			event.setDropCompleted(true);
			event.consume();
		}
	};

	/**
	 * Runs on the source cell after the drop and saves the tree from its root. If the save throws,
	 * the trace is printed and the event is left unconsumed.
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (model.getID() == null) {
				return;
			}
			try {
				new ScenarioTreeDAO(seriesName, titleName).saveData((FilterableTreeItem<ScenarioCellModel>) parentTree
						.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	public void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, vbox.getHeight() - 3));
		moveLine.getElements().add(new LineTo(vbox.getWidth() - 5, vbox.getHeight() - 3));
	}

	public void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<ScenarioCellModel> search(ScenarioCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search by reference equality. It returns the first item holding that exact model
	 * object, or null.
	 */
	private TreeItem<ScenarioCellModel> search(TreeItem<ScenarioCellModel> treeItem, ScenarioCellModel model) {
		TreeItem<ScenarioCellModel> result = null;
		if (treeItem.getValue() == model) {
			result = treeItem;
		} else if (!treeItem.isLeaf()) {
			for (TreeItem<ScenarioCellModel> child : treeItem.getChildren()) {
				result = search(child, model);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public ScenarioCell(ScenarioPane scenarioPane, TreeView<ScenarioCellModel> parentTree,
			Map<String, ScenarioCellModel> cache, String seriesName, String titleName) {
		this.scenarioPane = scenarioPane;
		this.parentTree = parentTree;
		this.cache = cache;

		this.seriesName = seriesName;
		this.titleName = titleName;

		// The nodes must exist before initStyle sets the name font and before the handlers or
		// updateItem use them.
		this.initComponent();
		this.initStyle();
		this.createContextMenu();

		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		scenarioName.setFont(new Font("System Bold", 18.0));

	}

	private void initComponent() {
		vbox = new VBox();
		scenarioName = new Text();
		VBox.setVgrow(scenarioName, Priority.NEVER);
		updateTime = new Text();
		VBox.setVgrow(updateTime, Priority.NEVER);
		txtComment = new Text();
		VBox.setVgrow(txtComment, Priority.ALWAYS);
		vbox.getChildren().addAll(scenarioName, updateTime, txtComment);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);

		vbox.getChildren().add(moveLine);
	}

	private void createContextMenu() {
		contextMenu = new ContextMenu();
		MenuItem renameMenu = new MenuItem("　シナリオ名変更　");
		// Acts only on a non-empty name whose target directory does not yet exist. The source path
		// is built from the displayed name text, so that text must match the current directory
		// name. The model, the label, the pane and the centre content are updated only after the
		// move succeeds; a failed move shows an error and returns.
		renameMenu.setOnAction(event -> {
			Optional<DialogData> result = displayDialog();

			if (result.isPresent()) {
				if (result.get().getName().length() > 0) {
					java.nio.file.Path target = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(),
							seriesName, "title", titleName, "scenario", result.get().getName());
					if (Files.notExists(target)) {
						java.nio.file.Path source = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(),
								seriesName, "title", titleName, "scenario", scenarioName.getText());

						try {
							Files.move(source, target);
						} catch (Exception e) {
							e.printStackTrace();
							Alert alert = new Alert(Alert.AlertType.ERROR);
							alert.setTitle("エラー");
							alert.setHeaderText(null);
							alert.setContentText(result.get().getName() + "の変更に失敗しました。");
							alert.showAndWait();
							return;
						}
						this.model.scenarioNameProperty().set(result.get().getName());
						scenarioName.setText(result.get().getName());

						scenarioPane.rename();

						ResourceManager.getInstance().clearCenterContent();
					} else {
						Alert alert = new Alert(Alert.AlertType.ERROR);
						alert.setTitle("エラー");
						alert.setHeaderText(null);
						alert.setContentText(result.get().getName() + "が、すでに存在するため、変更できませんでした。");
						alert.showAndWait();
					}
				}
			}
		});
		contextMenu.getItems().add(renameMenu);
	}

	/**
	 * The model and cell fields are refreshed on every reuse of this cell, because the handlers
	 * read them. Empty rows lose their graphic and context menu, so a blank row offers no rename.
	 */
	@Override
	protected void updateItem(ScenarioCellModel item, boolean empty) {
		super.updateItem(item, empty);
		this.model = item;
		this.cell = this;

		/* Bind label's width to tree view's width minus a buffer */
		if (!bound) {
			txtComment.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
			setContextMenu(null);
		} else {
			scenarioName.setText(item.scenarioNameProperty().get());
			setContextMenu(contextMenu);
			setGraphic(vbox);
		}
	}

	private Optional<DialogData> displayDialog() {
		Dialog<DialogData> dialog = new Dialog<>();

		// Places the dialog at an offset of 200 and 300 from the coordinates ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("シナリオ名の変更");
		dialog.setHeaderText("シナリオ名を変更します。 \n新しいシナリオ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane dialogLayout = new GridPane();

		dialogLayout.setAlignment(Pos.CENTER);
		dialogLayout.setHgap(10);
		dialogLayout.setVgap(10);
		dialogLayout.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(dialogLayout);

		Label label1 = new Label("シナリオ名: ");
		final TextField text1 = new TextField();

		// The focus request is deferred with runLater, so it runs on the FX thread once
		// showAndWait has opened the dialog.
		Platform.runLater(() -> text1.requestFocus());

		text1.setPrefWidth(300);
		dialogLayout.add(label1, 1, 1);
		dialogLayout.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		// Only the OK button yields DialogData; cancel or closing returns null, so the Optional
		// comes back empty.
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
	 * Carries the name typed into the dialog back to the rename action.
	 */
	private class DialogData {

		DialogData(String name) {
			super();
			this.name = name;
		}

		public String getName() {
			return name;
		}

		private String name;

	}
}
