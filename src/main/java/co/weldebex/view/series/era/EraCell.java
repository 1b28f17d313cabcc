/*
 * Renders one node of the era tree and moves nodes by drag and drop. A directory shows its icon
 * and name and gets a rename menu. A file loads its era record through EraDAO and shows its name,
 * year range with length, description and tag links that feed the pane's search. Dragging a file
 * puts its ID on the dragboard and its model in the cache map passed to the cell. The hovered
 * target draws a red line; on drop it takes the model from the cache and moves its tree item next
 * to or into the target. The source cell then saves the whole tree with EraTreeDAO.
 */
package co.weldebex.view.series.era;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.era.dao.EraTreeDAO;

import java.util.Iterator;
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

/**
 * <pre>
 * 仕様:
 *  年号用セルの表示を制御する.
 * </pre>
 */
public class EraCell extends TreeCell<EraCellModel> {

	/**
	 * 親ペイン.
	 */
	private EraPane subplotPane;

	/**
	 * コンテナ.
	 */
	private VBox cellContainer;

	/**
	 * アイコン.
	 */
	private ImageView ivCategory;

	/**
	 * 名前.
	 */
	private Text name;
	/**
	 * 紀元前後.
	 */
	private Text txtTime;
	/**
	 * 説明文.
	 */
	private Text outline;
	/**
	 * タグコンテナ.
	 */
	private HBox tagContainer;

	/**
	 * 幅拘束フラグ.
	 */
	private boolean bound = false;

	/**
	 * 親ツリー.
	 */
	protected final TreeView<EraCellModel> parentTree;

	/**
	 * ノードモデルキャッシュ.
	 */
	protected final Map<String, EraCellModel> cache;

	/**
	 * ドラッグ移動用モデル.
	 */
	private EraCellModel tempModel;

	/**
	 * 対象セル.
	 */
	private EraCell tempCell;
	/**
	 * 移動線.
	 */
	private Path moveLine;
	/**
	 * シリーズ名.
	 */
	private String seriesName;

	// EventHandler
	/**
	 * <pre>
	 * 仕様:
	 *  ドラッグ開始処理イベント
	 * </pre>
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

		/**
		 * <pre>
		 * 仕様: 
		 *  マウスドラッグ時の開始レイヤー内のイベント.
		 * </pre>
		 * @param event
		 *            マウスイベント
		 */
		public void handle(MouseEvent event) {

			// Only file items start a drag; directories and empty cells, whose model is null,
			// return without touching the dragboard.
			if (tempModel == null
					|| tempModel.getFileType() != FileType.FILE) {
				return;
			}

			// キャッシュに登録する
			cache.put(tempModel.getID(), tempModel);
			if (tempModel.getID() == null) {
				return;
			}

			// 開始
			Dragboard db = startDragAndDrop(TransferMode.MOVE);

			// クリップボード
			ClipboardContent cc = new ClipboardContent();
			// Only the ID travels on the dragboard; the drop handler turns it back into a model
			// through the cache filled above, so source and target cells must share the same cache
			// map.
			cc.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(cc);

			event.consume(); // end
		}
	};

	/**
	 * <pre>
	 * 仕様:
	 *  ドラッグの途中のイベント.
	 * </pre>
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

		/**
		 * <pre>
		 * 仕様:
		 *  ドラッグの途中の処理.
		 * </pre>
		 * @param event
		 *            ドラッグイベント
		 */
		public void handle(DragEvent event) {
			// A move is accepted only when the dragged ID differs from this cell's own ID, so a
			// cell never accepts itself and empty cells accept nothing. The line is drawn under
			// this cell, since updateItem sets tempCell to this.
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();

				if (tempModel != null && !id.equals(tempModel.getID())) {
					// 前の要素に設定
					tempCell.setBackColler();
					// 接受
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	/**
	 * 選択を外す.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

		/**
		 * <pre>
		 * 仕様:
		 *  ドラッグが外れた時の処理.
		 * </pre>
		 * @param event
		 *            ドラッグイベント
		 */
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// Leaving a cell clears its line, except on the dragged cell itself, where no line
				// was drawn.
				if (tempModel == null || !id.equals(tempModel.getID())) {
					// 移動線を外す
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	/**
	 * <pre>
	 * 仕様:
	 *  紀元セルのドロップ処理.
	 * </pre>
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

		public void handle(DragEvent event) {
			// Here tempModel is the target cell's model; the dragged model is looked up in the
			// cache by the dragboard ID.
			if (tempModel.getID() == null) {
				return;
			}

			// ドラッグ元のモデルを取得
			EraCellModel model = cache.get(event
					.getDragboard().getString());

			if (tempModel.getID().equals(model.getID())) {
				return;
			}

			// search compares models by reference, so it finds the tree item holding the exact
			// object stored in the cache; if there is none, a new detached TreeItem wraps the
			// model.
			TreeItem<EraCellModel> dragItem = search(
					parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<EraCellModel>(model);
			}
			TreeItem<EraCellModel> dropItem = search(tempModel);

			// The dragged item is first removed from its old parent by ID, so it does not end up
			// in the tree twice.
			if (event.getTransferMode() == TransferMode.MOVE
					&& dragItem.getParent() != null) {
				// 親から削除
				((FilterableTreeItem<EraCellModel>) dragItem
						.getParent()).deleteItem(model.getID());
			}

			// For a file target the item goes into the target's parent, keyed by the target's ID;
			// for a directory target it goes into the directory itself, keyed by the directory's
			// ID.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				// 次のアイテムとして設定
				((FilterableTreeItem<EraCellModel>) dropItem
						.getParent()).addNextItem(tempModel.getID(),
						dragItem);

			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				// 子として設定
				((FilterableTreeItem<EraCellModel>) dropItem)
						.addNextItem(tempModel.getID(), dragItem);
			}
			// ドロップ完了
			event.setDropCompleted(true);
			event.consume();
		}
	};

	/**
	 * <pre>
	 * 仕様:
	 *  ドラッグ終了処理.
	 * </pre>
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

		/**
		 * <pre>
		 * 仕様:
		 *  ドラッグ終了処理.
		 * </pre>
		 * @param event
		 *            ドラッグイベント
		 */
		@Override
		public void handle(DragEvent event) {
			// IDがある場合のみ処理を行う
			if (tempModel != null && tempModel.getID() == null) {
				// This runs on the source cell after the drop. Saving is skipped only when the
				// cell has a model whose ID is null; a null model still saves.
				return;
			}
			// ツリー保存
			EraTreeDAO treeDAO;
			try {
				// The whole tree from the root is rewritten, not just the moved branch; a failed
				// save is printed and the event is left unconsumed.
				treeDAO = new EraTreeDAO(seriesName);
				treeDAO.saveData((FilterableTreeItem<EraCellModel>) parentTree
						.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// ツリーを保存するだけ
			event.consume();
		}
	};


	/**
	 * <pre>
	 * 仕様:
	 *  移動指示線.
	 * </pre>
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		// 移動指示線の更新
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(
				new LineTo(cellContainer.getWidth() - 5,
						cellContainer.getHeight() - 3));
	}

	/**
	 * <pre>
	 * 仕様:
	 *  移動線を外す.
	 * </pre>
	 */
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	/**
	 * ツリーに対象アイテムがあるか確認.
	 * @param valueItem
	 *            モデルインスタンス
	 * @return 対象アイテム
	 */
	private TreeItem<EraCellModel> search(
			EraCellModel valueItem) {
		return search(parentTree.getRoot(), valueItem);
	}

	/**
	 * ツリーに対象アイテムがあるか確認.
	 * @param parent
	 *            親アイテム
	 * @param valueItem
	 *            モデルインスタンス
	 * @return 対象アイテム
	 */
	private TreeItem<EraCellModel> search(TreeItem<EraCellModel> parent,
			EraCellModel valueItem) {

		// Depth-first search from parent through getChildren, comparing values with ==. The first
		// match in preorder is returned, or null if none; equal but distinct models do not match.
		TreeItem<EraCellModel> result = null;
		// キーがValueが一致する
		if (parent.getValue() == valueItem) {
			result = parent;
		} else if (!parent.isLeaf()) {
			// この下を検索することが可能.
			Iterator<?> children = parent.getChildren().iterator();
			while (children.hasNext()) {
				TreeItem<EraCellModel> child = (TreeItem<EraCellModel>) children
						.next();
				result = search(child, valueItem);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * <pre>
	 *  コンストラクタ.
	 * </pre>
	 * @param subplotPane 親ペイン
	 * @param parentTree
	 *            親ツリー
	 */
	public EraCell(EraPane subplotPane, TreeView<EraCellModel> parentTree,
			Map<String, EraCellModel> cache, String seriesName) {

		// 親ツリーを設定
		this.subplotPane = subplotPane;
		// The cache is the caller's map, not a copy, so a model cached by one cell's drag start
		// can be found by the cell that takes the drop.
		this.parentTree = parentTree;

		this.cache = cache;
		// seriesName locates the era files and tree file read and saved below. initComponent must
		// run before initStyle, which sets the font on the name Text it creates.
		this.seriesName = seriesName;

		// コンポーネントの初期化.
		initComponent();

		// スタイルの初期化
		initStyle();

		// ドラッグ＆ドロップ
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	/**
	 * スタイルの初期化.
	 */
	private void initStyle() {
		// 名前フォントを設定
		name.setFont(new Font("System Bold", 18));
	}

	/**
	 * TreeCellが表示する内容を初期化.
	 */
	private void initComponent() {
		// コンテナ
		cellContainer = new VBox();
		// アイコン、名前コンテナ
		HBox hbox = new HBox();
		// Icon and name share one row that never grows; time, description and tags stack below it,
		// and the move line comes last.
		VBox.setVgrow(hbox, Priority.NEVER);
		hbox.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(hbox);
		// アイコン
		ivCategory = new ImageView();
		hbox.getChildren().add(ivCategory);
		// 名前
		name = new Text();
		VBox.setVgrow(name, Priority.NEVER);
		hbox.getChildren().add(name);
		// 開始、終了時間
		txtTime = new Text();
		VBox.setVgrow(txtTime, Priority.ALWAYS);
		cellContainer.getChildren().add(txtTime);
		// 説明文
		outline = new Text();
		VBox.setVgrow(outline, Priority.ALWAYS);
		cellContainer.getChildren().add(outline);
		// タグコンテナ
		tagContainer = new HBox();
		VBox.setVgrow(tagContainer, Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		// 移動用線
		moveLine = new Path();
		// A null fill and a 5-wide red stroke make the path a plain bar, empty until a drag hovers
		// over the cell.
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(EraCellModel item, boolean empty) {
		// 親メソッドを呼び出す
		super.updateItem(item, empty);
		// The drag handlers read these two fields; they are refreshed on every call, empty ones
		// included, where the item is null.
		tempModel = item;
		tempCell = this;
		// The wrap width is bound once per cell because cells are reused: a 300-wide tree wraps
		// descriptions at 275. getTreeView must be set by the first call.
		if (!bound) {
			// 説明文の幅を設定
			outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			bound = true;
		}
		// データが無ければ処理を終了
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// A directory shows only icon and name; setManaged(false) takes the other rows out of
			// the VBox layout so they leave no gap.
			if (item.getFileType() == FileType.DIRECTORY) {
				// ディレクトリ画像
				ivCategory.setImage(ResourceManager.getInstance()
						.getDirImage());
				name.setText(item.toString());

				// 年数の表示はしない
				txtTime.setText("");
				txtTime.setManaged(false);

				// 説明文の表示はしない
				outline.setText("");
				outline.setManaged(false);

				// タグの表示はしない
				tagContainer.getChildren().clear();
				tagContainer.setManaged(false);

				// メインメニュー
				ContextMenu menu = getMenu(item);
				setContextMenu(menu);
			} else if (item.getFileType() == FileType.FILE) {

				// ファイル画像
				ivCategory.setImage(ResourceManager.getInstance()
						.getFileImage());

				// 年号ファイルの取得
				try {
					// 年号DAOを作成
					EraDAO dao = new EraDAO(seriesName, item
							.getFileName());
					// 検索
					EraModel model = dao.loadData();
					if (model != null) {
						// This local hides the name field, hence this.name below.
						String name = "";
						// A non-empty abbreviation is added in parentheses: name Alpha with
						// abbreviation A shows as Alpha ( A ).
						if (model.getAbbreviation().length() >  0) {
							name = model.getTextName() + " ( "
									+ model.getAbbreviation() + " )";
						} else {
							name = model.getTextName();
						}
						this.name.setText(name);

						// 年数を表示する
						txtTime.setText("");
						txtTime.setManaged(true);
						
						// 開始・終了があれば
						if (model.getStartYear().length() > 0 && model.getEndYear().length() > 0) {
							// Years show only when both are filled; a value that is not an integer
							// throws NumberFormatException, which the outer catch prints.
							Integer start = Integer.parseInt(model.getStartYear());
							Integer end = Integer.parseInt(model.getEndYear());

							// 年数の設定
							String yearSpan= "";
							// A span that crosses the missing year zero counts one year fewer: -5
							// to 3 gives 8, shown as -5 ～ 3 : 8 年, while 1 to 10 gives 10.
							if (start < 0 && end > 0) {
								// 存続年 (0年がないため1引いておく)
								yearSpan = Integer.valueOf(end - start).toString();
							} else {
								// 存続年
								yearSpan = Integer.valueOf(end - start + 1).toString();
							}
							// 年数の設定
							if (yearSpan.length()> 0 ){
								yearSpan = " : " + yearSpan + " 年";
							}
							txtTime.setText(start.toString() + " ～ " + end.toString() + yearSpan);
						}

						// 説明文の設定
						outline.setText(model.getDescription());

						// Tags are split on single spaces and empty pieces skipped, so "war
						// peace" with two spaces gives two links.
						tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// スペースで区切る
							String[] tags = model.getTags().split(" ", -1);

							// タグ表示
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									tagContainer.getChildren().add(
											createTagLink(tags[i]));
								}
							}
						}

						// 説明文の設定
						if (outline.getText().length() > 0) {
							// Each optional row takes up space only when it has content.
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
						// ファイル名を設定
						name.setText(item.getFileName());
						// With no model the cell falls back to the file name (here name is the
						// Text field) and clears the optional rows. If the era file is also
						// missing on disk, the description row carries the deletion prompt.
						outline.setText("");
						outline.setManaged(false);
						tagContainer.getChildren().clear();
						tagContainer.setManaged(false);
						txtTime.setText("");

						if (!dao.existsFile()) {
							// 削除を促すメッセージ
							outline.setManaged(true);
							outline.setText("ファイルがありませんので削除してください");
						}
					}
				} catch (Exception e) {
					// Any failure while loading or parsing is printed; the cell keeps what it had
					// set before the failure and still gets its graphic.
					e.printStackTrace();
				}
				ContextMenu menu = null;
				// File items get no context menu, so only directories can be renamed here.
				setContextMenu(menu);
			}
			// コンテナ
			setGraphic(cellContainer);
		}
	}

	/**
	 * <pre>
	 * 仕様:
	 *  タグリンクアイテムを生成して返す.
	 * </pre>
	 * @param text タグ文字列
	 * @return タグリンクアイテム
	 */
	private Hyperlink createTagLink(String text) {
		Hyperlink link = new Hyperlink(text);
		link.setTextFill(Color.PALEVIOLETRED);
		link.setOnMouseClicked(event -> {

			// A primary-button click with a count of two or more puts the tag text into the pane's
			// search.
			if (event.getButton().equals(MouseButton.PRIMARY)) {
				if (event.getClickCount() >= 2) {
					try {
						subplotPane.setSearchText(text);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return link;
	}

	public ContextMenu getMenu(EraCellModel item) {
		// メニューの作成
		ContextMenu menu = new ContextMenu();
		// 名前変更
		MenuItem reNaming = new MenuItem("　年号名の変更　");
		reNaming.setOnAction(ev -> {
			// The menu item hides while the dialog is open and shows again when it closes.
			reNaming.setVisible(false);

			// ダイアログからフォルダ名を取得
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {

				// Cancelling or entering nothing changes nothing. Otherwise the model takes the
				// new name, the whole tree is saved and the view pane refreshed. If the save
				// fails, the error is printed and the new name stays only in memory.
				if (result.get().getName().length() > 0) {
					// 名前を変更
					item.sceneNameProperty().set(
							result.get().getName());

					// ツリー保存
					EraTreeDAO treeDAO;
					try {
						treeDAO = new EraTreeDAO(seriesName);
						treeDAO.saveData(
								(FilterableTreeItem<EraCellModel>) parentTree
										.getRoot());

						// 再表示
						ResourceManager.getInstance()
								.refreshViewPane();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			reNaming.setVisible(true);
		});
		menu.getItems().add(reNaming);
		return menu;
	}

	/**
	 * <pre>
	 * 仕様:
	 *  年号名の変更ダイアログを表示する.
	 * </pre>
	 * @return 名前
	 */
	private Optional<DialogData> displayDirDialog() {
		// 表示位置の決定
		Dialog<DialogData> dialog = new Dialog<DialogData>();
		// The dialog is placed 200 right of and 300 below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// 入力欄
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		// 列幅設定
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("フォルダ名: ");
		grid.add(nameLabel, 1, 1);
		TextField name = new TextField();
		// Focus is requested later on the FX thread, so it lands once the dialog is showing.
		Platform.runLater(() -> name.requestFocus());
		name.setPrefWidth(300);
		grid.add(name, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル",
				ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定",
				ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes()
				.addAll(buttonTypeCancel, buttonTypeOk);

		// 決定時のみ入力値を返す
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType dialogButton) {
				// Only the OK button yields a DialogData; cancel or close gives null, which
				// showAndWait returns as an empty Optional.
				if (dialogButton == buttonTypeOk) {
					return new DialogData(name.getText());
				}
				return null;
			}
		});
		return dialog.showAndWait();
	}

	private class DialogData {
		private String name;

		/**
		 * Carries the text field's content out of the dialog; it may be empty, which getMenu
		 * ignores.
		 */
		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
