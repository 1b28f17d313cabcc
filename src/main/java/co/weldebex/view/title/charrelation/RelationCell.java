/*
 * Renders one node of a TreeView of character relations and handles drag and drop and renaming.
 * Directory cells show a name and a rename menu. File cells load their relation data on every
 * update to show a name, a description and clickable tag links. A drag starts only on a file cell:
 * it puts its model into the cache map under its id and its id on the dragboard. The drop target
 * looks the model up there, finds both items in the tree by identity and moves the dragged item.
 * After a drag ends and after a rename, the whole tree is saved through RelationTreeDAO.
 */
package co.weldebex.view.title.charrelation;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.charrelation.CharRelationDAO;
import co.weldebex.dao.title.charrelation.CharRelationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.charrelation.dao.RelationTreeDAO;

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

public class RelationCell extends TreeCell<RelationCellModel> {
	private RelationPane relationPane;
	private String seriesName;
	private String titleName;
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	/**
	 * Makes sure the outline's wrapping width is bound only on the first updateItem, when
	 * getTreeView is available.
	 */
	private boolean bound = false;

	protected final TreeView<RelationCellModel> parentTree;
	/**
	 * Passed in by the creator, so every cell given the same map can find the dragged model by the
	 * id placed on the dragboard.
	 */
	protected final Map<String, RelationCellModel> cache;
	/**
	 * The model and cell currently shown; cells are reused, so updateItem resets these and every
	 * handler reads them.
	 */
	private RelationCellModel tempModel;
	private RelationCell tempCell;
	/**
	 * Red horizontal line at the bottom of the cell, drawn while a drag hovers over it as the drop
	 * indicator.
	 */
	private Path moveLine;

	// Drugを検知
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		// Only file cells start a drag. The model goes into the cache before the null-id check,
		// and its id is put on the dragboard as plain text for the target to read back.
		@Override
		public void handle(MouseEvent event) {
			// 選択されたセル上で、ドラッグがスタートされたらキャッシュに格納
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				cache.put(tempModel.getID(), tempModel);

				// idがなければドラッグしない
				if (tempModel.getID() == null) {
					return;
				}
				
				Dragboard db = startDragAndDrop(TransferMode.MOVE);

				ClipboardContent content = new ClipboardContent();
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(content);

				event.consume();
			}
		}
	};

	// Drugover
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		// Accepts the move only when the dragged id differs from this cell's id, so a cell never
		// accepts a drop of itself; accepting also draws the indicator line.
		@Override
		public void handle(DragEvent event) {
			// ドラッグが検知されたら
			// 同じところでなければ
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				if (tempModel != null && !id.equals(tempModel.getID())) {
					// 移動先を示す線を描く
					tempCell.setBackColler();

					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	// DragExitedイベント
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		// Clears the indicator unless this cell holds the dragged item itself.
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				if (!(tempModel != null && id.equals(tempModel.getID()))) {
					// 移動先を示す線を消す
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	// DragDropイベント
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		// Runs on the target cell. A file target inserts the dragged item into the file's parent,
		// and a directory target inserts it into the directory itself; both pass the target's id
		// to addNextItem.
		@Override
		public void handle(DragEvent event) {
			// 移動先のIDのnullチェック
			if (tempModel.getID() == null) {
				return;
			}

			// 移動元の取得
			RelationCellModel model = cache.get(event.getDragboard().getString());
			
			// 同じ所への移動は何もしない
			if (tempModel.getID().equals(model.getID())) {
				return;
			}
			
			TreeItem<RelationCellModel> dragItem;
			// The cached model is searched for by identity; if no item in the tree holds it, a
			// fresh, unparented item wraps it.
			dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<RelationCellModel>(model);
			}

			// 移動先の取得
			TreeItem<RelationCellModel> dropItem;
			dropItem = search(parentTree.getRoot(), tempModel);

			// The item is detached from its old parent only for a move. A freshly created item has
			// no parent, so nothing is removed for it.
			if (event.getTransferMode() == TransferMode.MOVE && dragItem.getParent() != null) {
				((FilterableTreeItem<RelationCellModel>)dragItem.getParent()).deleteItem(model.getID());
			}

			// 移動先がファイルアイテムの場合は、一つ上の階層に挿入する.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<RelationCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<RelationCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			// ドロップ完了を通知
			event.setDropCompleted(true);
			event.consume();
		}
	};

	// DragDoneイベント
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		// Runs on the source cell after the drop, or after the drag is abandoned. A null tempModel
		// does not stop the save.
		@Override
		public void handle(DragEvent event) {
			RelationTreeDAO dao;
			// 移動先のIDのnullチェック
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			try {
				// 保存してそのまま終了
				dao = new RelationTreeDAO(seriesName, titleName);
				// Saves the entire tree from the root, which must be a FilterableTreeItem. Errors
				// are printed and the handler returns without consuming the event.
				dao.saveData((FilterableTreeItem<RelationCellModel>)parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	};

	/*
	 * TreeView上のセルに移動先を示す線を描くメソッド
	 */
	private void setBackColler() {
		// The line sits 3 px above the cell bottom and is inset 5 px on each side, using the
		// current size. For a 300 x 60 container it runs from (5, 57) to (295, 57).
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3 ));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}



	/*
	 * 木構造の検索
	 */
	private TreeItem<RelationCellModel> search(RelationCellModel model) {
		return this.search(this.parentTree.getRoot(), model);
	}

	/*
	 * 木構造の検索
	 */
	private TreeItem<RelationCellModel> search(TreeItem<RelationCellModel> item, RelationCellModel model) {
		// Depth-first search that compares values by identity, not equals, and returns the first
		// matching item or null.
		TreeItem<RelationCellModel> result = null;

		if (item.getValue() == model) {
			result = item;
		} else if (!item.isLeaf()) {
			for (TreeItem<RelationCellModel> ch : item.getChildren()) {
				result = search(ch, model);

				if (result != null) {
					break;
				}
			}
		}

		return result;
	}


	public RelationCell(RelationPane relationPane, TreeView<RelationCellModel> tree, Map<String, RelationCellModel> cache, String seriesName, String titleName) {
		this.relationPane = relationPane;
		this.parentTree = tree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		
		// initComponent must run first because initStyle sets the font on the Text it creates.
		this.initComponent();
		this.initStyle();

		// Handlers are registered once per cell; since they read tempModel, they follow whatever
		// item the cell currently shows.
		this.setOnDragDetected(this.onDragDetectedHandler);
		this.setOnDragDone(this.onDragDoneHandler);
		this.setOnDragOver(this.onDragOverHandler);
		this.setOnDragDropped(this.onDragDroppedHandler);
		this.setOnDragExited(this.OnOnDragExitedHandler);
	}

	private void initStyle() {
		// シーン名のフォント設定
		sceneName.setFont(new Font("System Bold", 18));
	}

	private void initComponent() {
		// セル全体を分けるVBOX
		this.cellContainer = new VBox();

		// 「サムネイル+シーン名」用HBOX
		HBox thumbnailBox = new HBox();
		VBox.setVgrow(thumbnailBox, Priority.NEVER);
		thumbnailBox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(thumbnailBox);

		// サムネイル用ImageView
		this.ivCategory = new ImageView();
		thumbnailBox.getChildren().add(ivCategory);

		// シーン名用Text
		this.sceneName = new Text();
		VBox.setVgrow(this.sceneName, Priority.NEVER);
		thumbnailBox.getChildren().add(sceneName);

		// あらすじ用text
		this.outline = new Text();
		VBox.setVgrow(this.outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		// タグ用HBOX
		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(this.tagContainer);
		
		this.moveLine = new Path();
		this.moveLine.setFill(null);
		this.moveLine.setStroke(Color.RED);
		this.moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(this.moveLine);
	}

	@Override
	protected void updateItem(RelationCellModel item, boolean empty) {
		super.updateItem(item, empty);
		// クラス内変数にセットしなおす
		this.tempModel = item;
		// Reset on every call because a recycled cell may now show a different item or be empty.
		this.tempCell = this;

		if (!this.bound) {
			// Wrapping follows the tree width minus 25 px; for example, a 400 px tree wraps the
			// outline at 375 px.
			this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {

			// An empty cell shows no graphic, which hides the container and its indicator line.
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) {
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());

				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// setManaged(false) removes the empty outline and tag box from layout, so
				// directory cells take only one row of height.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);

				// Only directory cells get the rename menu; file cells have it cleared below.
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				try {
					// 関係データを取得
					CharRelationDAO dao = new CharRelationDAO(this.seriesName, this.titleName, item.getFileName());
					CharRelationModel model = dao.loadData();
	
					if (model != null) {
						this.sceneName.setText(model.getTextName());
						this.outline.setText(model.getDescription());
	
						// タグのデータをリセット
						this.tagContainer.getChildren().clear();
	
						// タグ用HBOXにタグクラスを入れ込む
						if (model.getTags() != null) {
							// Tags are separated by single spaces; the empty tokens from repeated
							// spaces are skipped. For example, "a  b" splits into "a", "" and "b"
							// and gives two links.
							String[] tags = model.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									this.tagContainer.getChildren().add(this.createTagLink(tags[i]));
								}
							}
						}

						// The outline and the tag box take layout space only when they have
						// content.
						if (this.outline.getText().length() > 0) {
							this.outline.setManaged(true);
						} else {
							this.outline.setManaged(false);
						}
						
						if (this.tagContainer.getChildren().size() > 0) {
							this.tagContainer.setManaged(true);
						} else {
							this.tagContainer.setManaged(false);
						}
					} else {
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						// With no model and no backing file, the cell shows a message in place of
						// the description.
						if (!dao.existsFile()) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e1) {
					// 未実装
					e1.printStackTrace();
				}

				this.setContextMenu(null);
			}

			setGraphic(cellContainer);
		}
	}

	/*
	 * タグリンクを作成する
	 */
	private Hyperlink createTagLink(String text) {
		// A double primary click on a tag puts that tag into the pane's search field.
		Hyperlink link = new Hyperlink(text);
		link.setTextFill(Color.PALEVIOLETRED);

		link.setOnMouseClicked(new EventHandler<MouseEvent>() {  
			@Override 
			public void handle(MouseEvent event) {

				if (event.getButton().equals(MouseButton.PRIMARY)) {  

					if (event.getClickCount() >= 2) {  

						try {

							// 検索窓に入力
							relationPane.setSearchText(text);

						} catch (Exception e) {
							// 未実装
							e.printStackTrace();
						}
					}  
				}  
			}  
		});

		return link;
	}

	public ContextMenu getMenu(RelationCellModel item) {
		ContextMenu menu = new ContextMenu();
		// Full-width spaces pad the menu label on both sides.
		MenuItem item1 = new MenuItem("\u3000サブプロット名の変更\u3000");
		item1.setOnAction(event -> {
			// サブプロット名変更ダイアログ
			item1.setVisible(false);
			Optional<DialogData> data = displayDirDialog();
			// Cancel yields an empty Optional; an empty name also leaves the item unchanged.
			if(data.isPresent() && data.get().getName().length() > 0) {
				// Changing the property changes toString, which saveData writes as the node name,
				// so the new name is persisted by the save below.
				item.sceneNameProperty().set(data.get().getName());
				RelationTreeDAO dao;
				try {
					dao = new RelationTreeDAO(this.seriesName, this.titleName);
					dao.saveData((FilterableTreeItem<RelationCellModel>)this.parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					// 未実装
					e.printStackTrace();
				}
			}
			item1.setVisible(true);
		});
		menu.getItems().add(item1);

		return menu;
	}

	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed at a fixed offset from the position kept by ResourceManager.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20,35,20,35));
		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("フォルダ名: ");
		final TextField nameField = new TextField();
		// Focus is requested after the dialog has been shown, since the field cannot take focus
		// before it is displayed.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				// Only the OK button produces data; any other button closes the dialog with an
				// empty result.
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		// Blocks until the dialog closes.
		return dialog.showAndWait();
	}

	private class DialogData {
		private String name;

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}
