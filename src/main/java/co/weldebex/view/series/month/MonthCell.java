/*
 * Renders one month tree entry, either a directory or a file whose title, description and tags are
 * read through MonthDAO. It also handles drag-and-drop moves and directory renaming. Each
 * updateItem stores the shown model in tempModel, which the drag handlers treat as this cell's
 * item. The source cell puts its model in the shared cache and its ID on the dragboard. The target
 * cell looks the model up, detaches its tree item and reinserts it beside or under itself. The
 * source cell then saves the whole tree with MonthTreeDAO. Renaming a directory also saves the
 * tree and refreshes the view pane.
 */
package co.weldebex.view.series.month;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.month.MonthDAO;
import co.weldebex.dao.series.month.MonthModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.month.dao.MonthTreeDAO;

import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.ActionEvent;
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

public class MonthCell extends TreeCell<MonthCellModel> {


	/**
	 * Tree searched from its root during a drop and saved after a move or rename.
	 */
	protected final 		TreeView<MonthCellModel> parentTree;
	/**
	 * Shared across cells: the drag source stores its model here under its ID so the drop target
	 * can turn the dragboard text back into that model.
	 */
	protected final Map<String, MonthCellModel>		cache;

	/**
	 * Lets the outline's wrapping width be bound only once, on the first updateItem.
	 */
	private boolean bound = false;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Pane whose search text a double-clicked tag sets.
	 */
	private MonthPane subplotPane;
	private String seriesName;

	public MonthCell(MonthPane pane, TreeView<MonthCellModel> parentTree, Map<String, MonthCellModel> cache, String series) {

		this.subplotPane = pane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = series;
		this.initComponent();
		this.initStyle();

		// Source-side handlers start the drag and save afterwards; target-side handlers draw the
		// drop line, accept the drag and perform the move.
		this.setOnDragDetected(onDragDetectedHandler);
		this.setOnDragDone(onDragDoneHandler);

		this.setOnDragOver(onDragOverHandler);
		this.setOnDragDropped(onDragDroppedHandler);
		this.setOnDragExited(OnOnDragExitedHandler);

	}

	private void initStyle() {
		sceneName.setFont(new Font("System Bold",18));
	}

	private void initComponent() {

		cellContainer = new VBox();

		// 題名とラベルのライン。
		HBox header = new HBox();
		VBox.setVgrow(header, Priority.NEVER);
		header.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(header);
			this.ivCategory = new ImageView();
			header.getChildren().add(this.ivCategory);
			this.sceneName = new Text();
			VBox.setVgrow(this.sceneName, Priority.NEVER);
			header.getChildren().add(this.sceneName);

		// 概要
		this.outline = new Text();
		VBox.setVgrow(this.outline, Priority.ALWAYS);
		cellContainer.getChildren().add(this.outline);

		// タグ
		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(this.tagContainer);

		// Red line drawn along the bottom of a cell while a drag hovers over it, marking it as the
		// drop target.
		this.moveLine = new Path();
		this.moveLine.setFill(null);
		this.moveLine.setStroke(Color.RED);
		this.moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(this.moveLine);

	}

	@Override
	protected void updateItem(MonthCellModel item, boolean empty) {

		super.updateItem(item, empty);

		// Cells are reused for different items, so the drag handlers read the current item from
		// these fields rather than capturing one.
		this.tempModel = item;
		this.tempCell = this;

		if (bound == false) {
			// Text wraps at the tree width minus 25, and the binding follows later resizes of the
			// tree.
			this.outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {

			if (item.getFileType() == FileType.DIRECTORY) {
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// setManaged(false) takes the empty outline and tag row out of the VBox layout, so
				// a directory cell needs only the header's height.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);
				// Only directory cells get the rename menu; file cells have theirs cleared below.
				this.setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {

				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				// 既存のファイルがあれば読み取る。
				try {
					// The month file is read again on every update of the cell.
					MonthDAO dao = new MonthDAO(this.seriesName, item.getFileName());

					MonthModel model = dao.loadData();
					if(model != null) {

						this.sceneName.setText(model.getTextName());
						this.outline.setText(model.getDescription());

						// タグを解析。 TODO: タグでは、同じタグ名が重複しても統合しないので修正する余地あり。
						this.tagContainer.getChildren().clear();
						if(model.getTags() != null) {
							// Tags are separated by single spaces and empty pieces are skipped, so
							// "a  b " gives links a and b.
							String[] tags = model.getTags().split(" ", -1);
							for(int i = 0; i < tags.length; i++) {
								if(tags[i].length() > 0) {
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}

						// 子の状態をもと、自分の状態を設定。
						if(this.outline.getText().length() > 0) {
							// The outline and tag row take layout space only when they have
							// content.
							this.outline.setManaged(true);
						} else {
							this.outline.setManaged(false);
						}

						if(tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						} else {
							tagContainer.setManaged(false);
						}

					} else {
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						// With no model but an existing file the cell shows just the file name;
						// with the file missing, a message asks for the entry to be deleted.
						if(!dao.existsFile()) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				this.setContextMenu(null);
			}

			setGraphic(cellContainer);

		}
	}

	// タグのリンクを生成します。ダブルクリックでそのタグを検索します。
	private Hyperlink createTagLink(String tag) {
		Hyperlink hyperlink = new Hyperlink(tag);
		hyperlink.setTextFill(Color.PALEVIOLETRED);
		hyperlink.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				boolean isPrimary = event.getButton().equals(MouseButton.PRIMARY);
				if (isPrimary) {
					// Only a primary-button double click starts a search.
					if (event.getClickCount() >= 2) {
						try {
							subplotPane.setSearchText(tag);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		return hyperlink;
	}

	//
	// Drag And Drop Handler
	//

	private MonthCellModel tempModel;
	private MonthCell tempCell;
	private Path moveLine;

	private void setBackColler() {
		this.moveLine.getElements().clear();
		// The line runs 3 pixels above the container's bottom, inset 5 on each side, from its
		// current size; a 300×60 container gets a line from (5,57) to (295,57).
		this.moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		this.moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}

	/**
	 * Finds the tree item holding this very model object (==), depth-first from the root, or null
	 * if none does.
	 */
	private TreeItem<MonthCellModel> search(MonthCellModel model) {
		return this.search(this.parentTree.getRoot(), model);
	}

	private TreeItem<MonthCellModel> search(TreeItem<MonthCellModel> item, MonthCellModel model) {

		TreeItem<MonthCellModel> searchHit = null;

		if(item.getValue() == model) {
			searchHit = item;
		} else if(!item.isLeaf()) {
			// Walks getChildren and stops at the first subtree that returns a hit.
			for(TreeItem<MonthCellModel> child: item.getChildren()) {
				searchHit = search(child, model);
				if(searchHit != null) {
					break;
				}
			}
		}

		return searchHit;
	}

    protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
        public void handle(MouseEvent event) {

            // Only file cells can be dragged; empty and directory cells return without starting a
            // drag.
            if (tempModel == null) {
                return;
            } else if (tempModel.getFileType() != FileType.FILE) {
                return;
            }

            // The model is cached before the null-ID check so the drop target can look it up by
            // the ID placed on the dragboard.
            cache.put(tempModel.getID(), tempModel);
            if (tempModel.getID() == null) {
                return;
            }

            // MOVE is the only mode offered; the drop handler checks for it before detaching the
            // item from its old parent.
            Dragboard db = startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
            db.setContent(content);

            event.consume();
        }
    };

    protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String compareID = event.getDragboard().getString();
                // A drop on an empty cell or on the dragged item itself is refused, and no line is
                // drawn there.
                if((tempModel == null) || compareID.equals(tempModel.getID())) {
                } else {
                    tempCell.setBackColler();
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
            event.consume();
        }
    };

    protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
        public void handle(DragEvent event) {
            if (event.getDragboard().hasString()) {
                String compareID = event.getDragboard().getString();
                // The line is cleared when the drag leaves any cell other than the source, which
                // refused itself as a target and drew none.
                if ((tempModel == null) || !compareID.equals(tempModel.getID())) {
                    tempCell.clearBackColler();
                }
            }
            event.consume();
        }
    };

    protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
        public void handle(DragEvent event) {

            // Runs on the target cell: tempModel is the item dropped on, and the cache entry under
            // the dragboard text is the dragged one.
            if (tempModel.getID() == null) {
                return;
            }

            MonthCellModel model = cache.get(event.getDragboard().getString());
            if(tempModel.getID().equals(model.getID())) {
                // 自分の中に入ってきたのなら、移動は発生しません。
                return;
            }

            // 移動元TreeItemを参照する。
            TreeItem<MonthCellModel> dragItem = search(parentTree.getRoot(), model);
            // If the dragged model is not found in the tree, a new plain TreeItem wraps it. For a
            // MOVE the item is then removed from its parent by ID. A drop on a file calls
            // addNextItem on that file's parent with the file's ID; a drop on a directory calls
            // addNextItem on the directory itself.
            if(dragItem == null) {
                dragItem = new TreeItem<MonthCellModel>(model);
            }
            // 移動先TreeItemを参照する。
            TreeItem<MonthCellModel> dropItem = search(parentTree.getRoot(), tempModel);

            // もし移動モードの場合、一度itemから親階層で削除する。
            if(event.getTransferMode() == TransferMode.MOVE &&
                dragItem.getParent() != null) {
                ((FilterableTreeItem<MonthCellModel>)dragItem.getParent()).deleteItem(model.getID());
            }

            // 候補のItemが「ファイル」の場合、その親のTreeItemを参照するようにする。
            if(dropItem.getValue().getFileType() == FileType.FILE) {
                ((FilterableTreeItem<MonthCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);

            } else if(dropItem.getValue().getFileType() == FileType.DIRECTORY) {
                // もし親フォルダのTreeItemなら、Itemをtargetにぶら下げればいいので以下の通りにする。
                ((FilterableTreeItem<MonthCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
            }

            // Tells the source cell the drop was handled.
            event.setDropCompleted(true);

            event.consume();
        }
    };

    protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
        public void handle(DragEvent event) {
            // Runs on the source cell after a drag it started, whether or not the drop succeeded,
            // and writes the whole tree so a move is persisted.
            if (tempModel != null && tempModel.getID() == null) {
                return;
            }
            try {
                MonthTreeDAO dao = new MonthTreeDAO(seriesName);
                dao.saveData((FilterableTreeItem)parentTree.getRoot());
            } catch (Exception e) {
                e.printStackTrace();
                // On a save error the event is left unconsumed.
                return;
            }
            event.consume();
        }
    };

	//
	// メニューハンドラ。
	//

	public ContextMenu getMenu(MonthCellModel model) {
		ContextMenu menu = new ContextMenu();

		// Dialog - Rename
		MenuItem change = new MenuItem("　月名の変更　");
		change.setOnAction(
				(ActionEvent event) -> {

					// The menu item is hidden while the dialog is open and shown again afterwards.
					change.setVisible(false);

					Optional<DialogData> res = displayDirDialog();
					if (res.isPresent()) {
						// 文字数が合致してるなら編集を受け付ける。
						if (res.get().getName().length() > 0) {
							// An empty name leaves the model unchanged; otherwise the new name,
							// which toString returns, is set and the tree is saved and the view
							// pane refreshed.
							model.sceneNameProperty().set(res.get().getName());
							// 名前の書き換えを保存します。
							try {

								MonthTreeDAO dao = new MonthTreeDAO(seriesName);
								dao.saveData((FilterableTreeItem<MonthCellModel>) parentTree.getRoot());

								// ViewPaneの再表示。
								ResourceManager.getInstance().refreshViewPane();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					change.setVisible(true);
				});
		menu.getItems().add(change);

		return menu;
	}

	private Optional<DialogData> displayDirDialog() {

		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog 200 right and 300 down from the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		// 大きさ設定と中央配置の微調整
		dialog.getDialogPane().setPrefSize(480, 320);

		//
		// ダイアログ画面の構築
		//
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField nameField = new TextField();
		// runLater defers the focus request until the dialog has been shown by showAndWait.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		// 結果コンバータ
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			public DialogData call(ButtonType b) {
				// Only the OK button yields a DialogData; cancel or closing gives null, so
				// showAndWait returns an empty Optional.
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		return dialog.showAndWait();
	}

	/**
	 * Carries the name typed into the rename dialog.
	 */
	private class DialogData {

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		private String name;
	}


}
