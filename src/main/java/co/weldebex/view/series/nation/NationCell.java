/*
 * Renders one node of the nation tree and lets the user reorder nation files by drag and drop.
 * Each cell builds its controls once: an icon and name row, era-time text with a tooltip, a
 * description, tag links and a red indicator line. updateItem then fills or hides them for a
 * directory, or for a file whose NationModel is loaded through NationDAO. A drag starts from a
 * file cell and carries its ID as plain text; the shared cache map turns that ID back into the
 * model at the target. The drop moves the TreeItem, and the drag-done handler saves the whole tree
 * through NationTreeDAO, as the directory rename menu also does.
 */
package co.weldebex.view.series.nation;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.nation.NationDAO;
import co.weldebex.dao.series.nation.NationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.nation.dao.NationTreeDAO;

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
import javafx.scene.control.Tooltip;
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

import utility.date.CalcTimeModel;
import utility.node.tree.FilterableTreeItem;
import utility.tooltip.TooltipBehavior;

/**
 * ファイル表示用セルクラス
 *
 */
public class NationCell extends TreeCell<NationCellModel> {
	/**
	 * Pane that gets a tag as its search text when a tag link is double-clicked.
	 */
	private NationPane subplotPane;

	private String seriesName;

	// セル表示用コンテナ
	private VBox cellContainer;
	// フォルダアイコン
	private ImageView ivCategory;
	// フォルダ名
	private Text sceneName;
	// 制定日
	private Text txtEraTime;

	/**
	 * Tooltip on txtEraTime through behavior, holding the net-time text from CalcTimeModel.
	 */
	private Tooltip txtNetTime;

	private TooltipBehavior behavior;
	// ファイルあらすじ
	private Text outline;
	// ファイルに対するタグリンク
	private HBox tagContainer;
	// リスナバインド判定
	private boolean bound = false;

	// ツリービュー
	protected final TreeView<NationCellModel> parentTree;
	// 移動時の実データ格納先
	protected final Map<String, NationCellModel> cache;
	// ドラッグ(元)の実データ保持
	private NationCellModel tempModel;
	// ドロップ(先)セル保持
	private NationCell tempCell;
	/**
	 * Red line drawn along the bottom of the cell while a drag hovers over it. It stays a child of
	 * cellContainer and is emptied rather than removed.
	 */
	private Path moveLine;

	// --------------------------------------------------------------------
	// ドラッグイベント
	// --------------------------------------------------------------------
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		// Only non-empty file cells start a drag. The model goes into the shared cache under its
		// ID first, because the drop target receives only the ID string and must look the model
		// up.
		@Override
		public void handle(MouseEvent event) {
			/**
			 * 操作されたファイルをキャッシュに保持
			 */
			if (tempModel == null) {
				return;
			} else if (tempModel.getFileType() != FileType.FILE) {
				return;
			}

			// UUIDをキーに、モデルクラスをキャッシュ
			cache.put(tempModel.getID(), tempModel);

			if (tempModel.getID() == null) {
				return;
			}

			// ペーストボードにUUIDを詰めるD&D開始
			Dragboard db = startDragAndDrop(TransferMode.MOVE);

			// UUIDをペーストボードのデータに変換
			ClipboardContent content = new ClipboardContent();
			// The ID is the only payload; the drag-over and drop handlers read it back with
			// getString.
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());

			// ペーストボードに保存
			db.setContent(content);

			// event処理完了
			event.consume();
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		// A move is accepted only over a non-empty cell other than the one being dragged.
		// Otherwise no transfer mode is accepted, so JavaFX delivers no drop to this cell.
		// tempCell is always this cell, as set in updateItem.
		@Override
		public void handle(DragEvent event) {
			/**
			 * ドロップメッセージ表示
			 */
			if (event.getDragboard().hasString()) {
				String uuid = event.getDragboard().getString();

				// 自分自身へのドロップは受け付けない
				if (tempModel == null || uuid.equals(tempModel.getID())) {
				} else {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}

			// event処理完了
			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		// Removes the indicator drawn by onDragOverHandler when the pointer leaves the cell.
		@Override
		public void handle(DragEvent event) {
			/**
			 * ドロップ位置表示を消す
			 */
			if (event.getDragboard().hasString()) {
				String uuid = event.getDragboard().getString();

				if (tempModel == null || !uuid.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}

			// event処理完了
			event.consume();
		}
	};

	/**
	 * ドロップセル
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		// Runs on the target cell: tempModel is the target's item, and model is the dragged item
		// recovered from the cache. Both TreeItems are found by reference search from the root,
		// and a dragged model not in the tree is wrapped in a new TreeItem. For a move, the
		// dragged item is first removed from its old parent by ID. It is then inserted with
		// addNextItem keyed on the target ID: on the target's parent when the target is a file, on
		// the target itself when it is a directory.
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}

			/**
			 * 移動先のModelを取得(NOT-FOUND注意)
			 */
			NationCellModel model = cache.get(event.getDragboard().getString());

			/**
			 * ドロップ先自身をドラッグの場合、Cancel
			 */
			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			/**
			 * ツリーサーチ
			 */
			TreeItem<NationCellModel> dragItem = search(parentTree.getRoot(), model);

			if (dragItem == null) {
				dragItem = new TreeItem<NationCellModel>(model);
			}

			TreeItem<NationCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			if (event.getTransferMode() == TransferMode.MOVE) {
				// 呼び出し元の親要素に自分自身を削除するように依頼
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<NationCellModel>)dragItem.getParent()).deleteItem(model.getID());
				}
			}

			// ドロップ先がファイルなら同じ親の次に、ディレクトリなら自身の中に追加
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<NationCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<NationCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			// ドロップ完了を通知
			event.setDropCompleted(true);

			// event処理完了
			event.consume();
		}
	};

	/**
	 * ドロップ完了
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			// Runs on the source cell after the drag ends and writes the full tree through a new
			// NationTreeDAO, whether or not a drop happened. If saving throws, the error is
			// printed and the event is left unconsumed.
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}

			/**
			 * treeファイル保存
			 */
			try {
				NationTreeDAO dao = new NationTreeDAO(NationCell.this.seriesName);
				dao.saveData((FilterableTreeItem<NationCellModel>)parentTree.getRoot());

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// event処理完了
			event.consume();
		}
	};

	/**
	 * Draws the indicator 3 pixels above the bottom edge, inset 5 pixels on each side: a 200 by 60
	 * container gives a line from (5, 57) to (195, 57). Clearing first keeps repeated drag-over
	 * events from stacking lines.
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	/**
	 * ツリー検索
	 * @param model 検索するモデルオブジェクト
	 * @return 見つかった場合、TreeItem
	 */
	private TreeItem<NationCellModel> search(NationCellModel model) {
		return search(this.parentTree.getRoot(), model);
	}

	/**
	 * ツリーサーチ
	 * @param currentItem 開始するTreeItem
	 * @param model 検索するモデルオブジェクト
	 * @return 見つかった場合、TreeItem
	 */
	private TreeItem<NationCellModel> search(TreeItem<NationCellModel> currentItem, NationCellModel model) {
		// Depth-first search that compares values with ==, not equals, so it finds the TreeItem
		// holding this exact model instance. It walks getChildren, returns the first match in
		// child order or null, and does not descend into items that report isLeaf.
		TreeItem<NationCellModel> result = null;

		if (currentItem.getValue() == model) {
			result = currentItem;
		} else if (!currentItem.isLeaf()) {
			for (TreeItem<NationCellModel> child: currentItem.getChildren()) {
				result = search(child, model);
				if (result != null) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * コンストラクタ
	 */
	public NationCell(NationPane subplotPane, TreeView<NationCellModel> parentTree, Map<String, NationCellModel> cache, String seriesName) {
		// initComponent must run before initStyle, which sets the font on the sceneName text that
		// initComponent creates. All five drag handlers are registered on every cell, since any
		// cell can be both a drag source and a drop target.
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;

		initComponent();

		initStyle();

		// マウス操作
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	/**
	 * セルのスタイル初期化
	 */
	private void initStyle() {
		// セル初期化時のスタイル設定

		sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * セル初期化
	 */
	private void initComponent() {
		// 表示用コンテナ
		cellContainer = new VBox();

		// First row: the category icon followed by the name, spaced 3 pixels apart.
		HBox nameBox = new HBox();
		VBox.setVgrow(nameBox, Priority.NEVER);
		nameBox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(nameBox);

		ivCategory = new ImageView();
		nameBox.getChildren().add(ivCategory);

		// フォルダ・シーン名
		sceneName = new Text();
		// TextFieldの幅調整
		VBox.setVgrow(sceneName, Priority.NEVER);
		nameBox.getChildren().add(sceneName);

		// 紀元と時間
		txtEraTime = new Text();
		// TextFieldの幅調整
		VBox.setVgrow(txtEraTime, Priority.ALWAYS);
		cellContainer.getChildren().add(txtEraTime);

		// 紀元と時間ToolTip
		behavior = new TooltipBehavior();
		txtNetTime = new Tooltip();

		behavior.install(txtEraTime, txtNetTime);

		// あらすじ
		outline = new Text();
		// TextFieldの幅調整
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		// タグコンテナ
		tagContainer = new HBox();
		// TextFieldの幅調整
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		// Stroke-only path with no fill; it has no elements until setBackColler adds them.
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}


	/**
	 * セルのリスナ
	 */
	@Override
	protected void updateItem(NationCellModel item, boolean empty) {
		// Cells are reused for different items, so tempModel and tempCell are refreshed on every
		// call and the drag handlers act on the item currently shown.
		super.updateItem(item, empty);

		// ドラッグ(元)実データ保持
		tempModel = item;

		// ドロップ(先)実セル保持
		tempCell = this;

		// Bound once per cell, on the first update, so the description wraps at the tree width
		// minus 25 pixels and follows later resizes.
		if (this.bound == false) {
			this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {
			// 何も表示しない
			setText(null);
			setGraphic(null);
		} else {
			// シーン種別毎の画像表示
			if (item.getFileType() == FileType.DIRECTORY) {
				/**
				 * フォルダ表示用
				 */
				// フォルダアイコン
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				// アイテム名
				sceneName.setText(item.toString());
				// 制定日
				txtEraTime.setText("");
				// Turning off managed drops the empty parts from the VBox layout, so they take no
				// space in a directory cell.
				txtEraTime.setManaged(false);
				// あらすじ
				outline.setText("");
				outline.setManaged(false);
				// タグ
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);
				/**
				 * フォルダ名変更
				 */
				this.setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				/**
				 * ファイル表示用
				 */
				// ファイルアイコン
				ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				// ファイル情報取得
				try {
					// Loads the nation file named by the cell's file name. An exception from
					// loading or from CalcTimeModel is printed, and any controls not yet set keep
					// their earlier content.
					NationDAO dao = new NationDAO(this.seriesName, item.getFileName());
					NationModel model = dao.loadData();

					if (model != null) {
						// シーン名
						sceneName.setText(model.getTextName());
						// 年次
						TimeModel start = model.getStartDate();
						TimeModel end = model.getEndDate();

						CalcTimeModel time = new CalcTimeModel(this.seriesName, start, end);
						txtEraTime.setText(time.getTimeTxt());
						txtNetTime.setText(time.getNetTimeTxt());
						txtEraTime.setManaged(true);
						// あらすじ
						outline.setText(model.getDescription());
						// タグ
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// Tags are space-separated. The -1 limit keeps empty pieces and the
							// length check skips them, so "war  peace " yields two links, war and
							// peace.
							String[] tags = model.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}

						// The description and the tag row take layout space only when they have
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
					} else {
						// シーン名
						sceneName.setText(item.getFileName());
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						txtEraTime.setText("");
						// When the model can't be loaded and its file is missing, the description
						// shows a message telling the user to delete the entry.
						if (!dao.existsFile()) {
							// あらすじ
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				/**
				 * 最後に右クリックメニュー
				 */
				this.setContextMenu(null);
			}
			this.setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tagName) {
		Hyperlink link = new Hyperlink(tagName);

		link.setTextFill(Color.PALEVIOLETRED);

		link.setOnMouseClicked(event -> {
			// Only a double click with the primary button copies the tag into the pane's search
			// text; single clicks do nothing.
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
	 * フォルダ用の右クリックメニューを作成
	 * @param model 対象のモデル
	 * @return 右クリックメニュー
	 */
	public ContextMenu getMenu(NationCellModel model) {
		// Rename menu for directories. The item is hidden while the dialog is open, and only a
		// non-empty name is applied. The new name is set on the model's sceneName property, then
		// the whole tree is passed to NationTreeDAO.saveData and the view pane is refreshed. If
		// that throws, the error is printed and the name stays changed in memory.
		ContextMenu menu = new ContextMenu();

		// 国家名変更
		MenuItem changeName = new MenuItem("　国家名の変更　");

		// イベント発行
		changeName.setOnAction(event -> {
			changeName.setVisible(false);
			// テキスト入力モーダルを出す。
			Optional<DialogData> result = displayDirDialog();

			if (result.isPresent() && result.get().getName().length() > 0) {
				/**
				 * ファイル名をツリーに設定
				 */
				model.sceneNameProperty().set(result.get().getName());

				/**
				 * treeファイル保存
				 */
				try {
					NationTreeDAO dao = new NationTreeDAO(NationCell.this.seriesName);
					dao.saveData((FilterableTreeItem<NationCellModel>)parentTree.getRoot());
					ResourceManager.getInstance().refreshViewPane();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			changeName.setVisible(true);
		});

		menu.getItems().add(changeName);

		return menu;
	}

	private Optional<DialogData> displayDirDialog() {

		// Modal name prompt placed 200 and 300 pixels from the position ResourceManager reports.
		// The result converter returns DialogData only for the OK button, so cancelling or closing
		// gives an empty Optional.
		Dialog<DialogData> dialog = new Dialog<DialogData>();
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
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label label1 = new Label("フォルダ名: ");
		TextField text1 = new TextField();

		// Focus is requested later on the FX thread so it takes effect after the dialog is shown.
		Platform.runLater(() -> text1.requestFocus());
		text1.setPrefWidth(300);
		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, NationCell.DialogData>() {
            @Override
            public DialogData call(ButtonType b) {
                if (b == buttonTypeOk) {
                	// OK Clicked
                    return new DialogData(text1.getText());
                }

                return null;
            }
		});

		return dialog.showAndWait();
	}

	/**
	 * Holds the name typed in the rename dialog.
	 */
	private class DialogData {
		private String name;
		DialogData(String name) { this.name = name; }
		public String getName() { return this.name; }
	}
}
