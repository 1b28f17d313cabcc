/*
 * Renders one route entry of a scenario tree and lets the user reorder entries by drag and drop.
 * Folder rows show an icon, the name and a rename menu; file rows load their RouteModel through
 * RouteDAO on each update and show its name, description and clickable tags. A drag carries the
 * source model's id as plain text, and the cache map turns it back into the model on the drop
 * target, where the tree is rearranged. The source's drag-done handler then saves the whole tree
 * through RouteTreeDAO, and a red line at a row's bottom marks the current drop target.
 */
package co.weldebex.view.scenario.route;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.route.dao.RouteTreeDAO;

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

public class RouteCell extends TreeCell<RouteCellModel> {
	/** 親パネル */
	private RoutePane scenePane;
	private String seriesName;
	private String titleName;
	private String scenarioName;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Lets the wrapping-width binding be made once, in the first updateItem rather than the
	 * constructor, using the cell's tree view.
	 */
	private boolean bound = false;

	/** 親のTreeView、モデルからTreeItemを探すのに使う */
	protected final TreeView<RouteCellModel> parentTree;
	/** models and their UUID */
	protected final Map<String, RouteCellModel> cache;

	/**
	 * The item last given to updateItem; each handler reads it to know what this cell shows as
	 * drag source or drop target.
	 */
	private RouteCellModel tempModel;
	private RouteCell tempCell;
	private Path moveLine;

	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			// Only file rows can start a drag; folders and empty cells ignore the gesture.
			if (tempModel != null) {
				if (tempModel.getFileType() == FileType.FILE) {
					/** キャッシュ的なの */
					cache.put(tempModel.getID(), tempModel);
					if (tempModel.getID() == null) {
						return;
					}

					/** dad(drag and drop)でmodel.uuidを渡す, モードはMOVE */
					Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
					ClipboardContent cc = new ClipboardContent();
					cc.put(DataFormat.PLAIN_TEXT, tempModel.getID());
					dragboard.setContent(cc);
					event.consume();
				}
			}
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String uuid = event.getDragboard().getString();

				/** dropを受け入れる */
				if (tempModel != null && !uuid.equals(tempModel.getID())) {
					// A row accepts the drag only when it shows a different item from the one
					// dragged, so a row dropped on itself is refused and draws no marker.
					tempCell.setBackColler();
					event.acceptTransferModes(new TransferMode[] { TransferMode.MOVE });
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String uuid = event.getDragboard().getString();
				/** ドロップ位置の線を消す */
				if ((tempModel == null) || (!uuid.equals(tempModel.getID()))) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}

			// The dragged model comes from the cache by the dragboard id; a drop on the same item
			// does nothing and leaves the drop uncompleted.
			RouteCellModel model = cache.get(event.getDragboard().getString());
			/** dropのデータが異なる場合のみ */
			if (!tempModel.getID().equals(model.getID())) {
				/** 移動するアイテムを構築する */
				TreeItem<RouteCellModel> dragItem = search(parentTree.getRoot(), model);

				// If the dragged model is not found in the tree, a new item is wrapped around it
				// so it can still be inserted.
				if (dragItem == null) {
					dragItem = new TreeItem<RouteCellModel>(model);
				}

				TreeItem<RouteCellModel> dropItem = search(parentTree.getRoot(), tempModel);

				/** コピーモード以外の場合は移動元の親ノードから現在ノードを削除 */
				if (event.getTransferMode() == TransferMode.MOVE) {
					// Removes the dragged item from its old parent before inserting it, so it is
					// not held by two parents.
					if (dragItem.getParent() != null) {
						((FilterableTreeItem<RouteCellModel>) dragItem.getParent()).deleteItem(model.getID());
					}
				}

				// Dropping on a file inserts into that file's parent, passing the target id to
				// addNextItem; dropping on a folder calls addNextItem on the folder itself.
				if (dropItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<RouteCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
				} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
					((FilterableTreeItem<RouteCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
				}

				/** ドロップの完了を通知する */
				event.setDropCompleted(true);

				event.consume();
			}
		}
	};

	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			// Runs on the source cell after the gesture ends and saves the whole tree whether or
			// not the drop completed; save errors are only printed.
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			try {
				RouteTreeDAO dao = new RouteTreeDAO(seriesName, titleName, scenarioName);
				dao.saveData((FilterableTreeItem<RouteCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	};

	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<RouteCellModel> search(RouteCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search from node that compares values by identity, not equals, and returns the
	 * first matching item or null.
	 */
	private TreeItem<RouteCellModel> search(TreeItem<RouteCellModel> node, RouteCellModel model) {
		TreeItem<RouteCellModel> result = null;
		if (node.getValue() == model) {
			result = node;
		} else if (!node.isLeaf()) {
			for (TreeItem<RouteCellModel> item : node.getChildren()) {
				result = search(item, model);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The drag handlers pass models between cells through cache, so every cell of one tree needs
	 * the same map.
	 */
	public RouteCell(RoutePane scenePane, TreeView<RouteCellModel> parentTree, Map<String, RouteCellModel> cache, String seriesName, String titleName, String scenarioName) {
		this.scenePane = scenePane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		initComponent();
		initStyle();

		/** drag and drop detected */
		setOnDragDetected(onDragDetectedHandler);

		/** drag and drop done */
		setOnDragDone(onDragDoneHandler);

		setOnDragOver(onDragOverHandler);

		/** drag and drop dropped */
		setOnDragDropped(onDragDroppedHandler);

		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		cellContainer = new VBox();

		/** アイコンと名前を入れるBox */
		HBox categoryBox = new HBox();
		VBox.setVgrow(categoryBox, Priority.NEVER);
		categoryBox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(categoryBox);

		ivCategory = new ImageView();
		categoryBox.getChildren().add(ivCategory);
		sceneName = new Text();
		VBox.setVgrow(sceneName, Priority.NEVER);
		categoryBox.getChildren().add(sceneName);

		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		// Added last to the container, so the drop marker sits below the name, outline and tags.
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(RouteCellModel model, boolean empty) {
		super.updateItem(model, empty);

		// Cells are reused for different items, so the model reference is refreshed here and each
		// branch below resets the sub-nodes it shows.
		tempModel = model;
		tempCell = this;
		
		if (bound == false) {
			// Outline text wraps at 25 pixels less than the tree's width and follows resizes
			// through the binding.
			outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (model.getFileType() == FileType.DIRECTORY) {
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				sceneName.setText(model.toString());
				outline.setText("");
				// Unmanaged nodes take no space in the VBox layout, so folder rows collapse to the
				// name line.
				outline.setManaged(false);
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				setContextMenu(getMenu(model));
			} else if (model.getFileType() == FileType.FILE) {
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				// Reads the route file on every update; a null result leads to the error display
				// below.
				RouteModel dto = new RouteDAO(seriesName, titleName, scenarioName, model.getFileName()).loadData();

				if (dto != null) {
					sceneName.setText(dto.getTextName());
					outline.setText(dto.getDescription());
					tagContainer.getChildren().clear();

					if (dto.getTags() != null) {
						// Tags are separated by single spaces; the -1 limit keeps empty pieces,
						// which the length check skips, so "a  b" yields links a and b.
						String[] tagNames = dto.getTags().split(" ", -1);

						for (int i = 0; i < tagNames.length; i++) {
							if (tagNames[i].length() > 0) {
								Hyperlink hyperlink = createTagLink(tagNames[i]);
								tagContainer.getChildren().add(hyperlink);
							}
						}

						// The outline and the tag row take layout space only when they have
						// content.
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
					}
				} else {
					sceneName.setText(model.getFileName());
					outline.setText("ファイルが読み込めませんでした");
					outline.setManaged(true);
					tagContainer.getChildren().clear();
					tagContainer.setManaged(false);
				}

				setContextMenu(null);
			}

			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tagName) {
		Hyperlink link = new Hyperlink(tagName);
		link.setTextFill(Color.PALEVIOLETRED);
		// A double click with the primary button puts the tag into the parent pane's search text.
		link.setOnMouseClicked((event) -> {
			boolean bMousePrimary = (event.getButton().equals(MouseButton.PRIMARY));
			boolean bMouseClick2nd = (event.getClickCount() >= 2);

			if (bMousePrimary && bMouseClick2nd) {
				try {
					scenePane.setSearchText(tagName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	public ContextMenu getMenu(RouteCellModel model) {
		ContextMenu menu = new ContextMenu();

		MenuItem changeName = new MenuItem("　シーン名の変更　");

		changeName.setOnAction((event) -> {
			// The menu item is hidden while the dialog is open and shown again afterwards.
			changeName.setVisible(false);
			Optional<DialogData> result = displayDirDialog();

			if (result.isPresent()) {
				// An empty name leaves the model unchanged; otherwise the name is set, the whole
				// tree saved and the view refreshed.
				if (result.get().getName().length() > 0) {
					model.routeNameProperty().set(result.get().getName());
					try {
						RouteTreeDAO dao = new RouteTreeDAO(seriesName, titleName, scenarioName);
						dao.saveData((FilterableTreeItem<RouteCellModel>) parentTree.getRoot());
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			changeName.setVisible(true);
		});

		menu.getItems().add(changeName);

		return menu;
	}

	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<DialogData>();
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label dirNameLabel = new Label("フォルダ名: ");
		TextField dirNameField = new TextField();
		// Focus is requested later on the FX thread, after the dialog has been shown.
		Platform.runLater(() -> dirNameField.requestFocus());
		dirNameField.setPrefWidth(300);

		grid.add(dirNameLabel, 1, 1);
		grid.add(dirNameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		// Only the OK button produces a result; Cancel or closing the dialog gives an empty
		// Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(dirNameField.getText());
				}

				return null;
			}
		});

		return dialog.showAndWait();
	}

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
