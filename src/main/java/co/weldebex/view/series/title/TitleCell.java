/*
 * Renders one entry of a title tree as a cell with an icon, a name, an update time and a comment,
 * lets the user reorder file entries by drag and drop, and renames entries through context menus.
 * updateItem stores the shown model and the cell in tempModel and tempCell, which every drag
 * handler reads. A drag carries the model's ID as plain text, and the shared cache maps that ID
 * back to the model when it is dropped. On drop the item is detached from its parent and passed to
 * the target's parent or the target directory. When the drag ends, the whole tree is saved for the
 * series.
 */
package co.weldebex.view.series.title;

import co.weldebex.constant.FileType;
import co.weldebex.dao.title.TitleDAO;
import co.weldebex.dao.title.TitleModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.dao.TitleTreeDAO;

import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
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

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class TitleCell extends TreeCell<TitleCellModel> {

	// メインの画面タブペイン
	private TitlePane titlePane;

	// シリーズ名(ディレクトリ名)
	private String seriesName;

	// セル内のデータレイアウト
	private VBox cellContainer;

	// アイテム種別アイコン
	private ImageView ivCategory;

	// タイトル名
	private Text titleName;

	// 更新日
	private Text updateTime;

	// 説明内容
	private Text txtComment;

	// フラグ
	// TreeCellを継承した TitleCell クラスの updateItem メソッドは何度も呼ばれるが、 bind は一度だけ呼びたいので、
	// bound フラグがtrueになっていたら bind が呼ばれないようにしている
	private boolean bound = false;

	// 右クリックメニュー
	private ContextMenu contextMenu;

	// 親<code>TreeView</code>
	protected final TreeView<TitleCellModel> parentTree;

	// ドラッグ中のアイテムを ID から引くためのキャッシュ
	// Map<String tempModel.getID(), TitleCellModel>
	protected final Map<String, TitleCellModel> cache;

	// updateItemメソッドにより更新されたアイテムモデルのテンポラリ変数
	private TitleCellModel tempModel;

	// updateItem メソッドにより更新されたselfオブジェクトのテンポラリ変数
	private TitleCell tempCell;

	// ドラッグアンドドロップ先を示すアンダーライン
	private Path moveLine;

	// ドラッグアンドドロップ開始時
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {

		// Only file entries start a drag; directories never do. The model is put in the shared
		// cache under its ID, because the drop target receives only the ID string and must look
		// the model up from it.
		@Override
		public void handle(MouseEvent event) {
			if (tempModel != null) {
				if (tempModel.getFileType() == FileType.FILE) {

					// cacheに現在選択してるItemをセットする（DnDで後からどのItemから実行したメソッドか判断するため）
					cache.put(tempModel.getID(), tempModel);
					// A null ID returns here, before any dragboard exists, so no drag gesture
					// begins.
					if (tempModel.getID() == null) {
						return;
					}

					// MOVE is the only mode offered, which is the mode onDragDroppedHandler checks
					// before removing the item from its old parent.
					Dragboard dragboard = startDragAndDrop(TransferMode.MOVE);
					ClipboardContent content = new ClipboardContent();
					// ドラッグするアイテムのidを渡す
					content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
					dragboard.setContent(content);

					event.consume();
				}
			}
		}
	};

	// 項目上でドラッグアンドドロップ中の処理
	// MoveTo(移動を表す)やLineTo(直線を表す)という命令を利用してアンダーラインでドラッグアンドドロップ先を表現している
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {

		// Accepts the drop only when the dragged ID differs from this cell's ID, so an entry
		// cannot be dropped onto itself. Accepting also draws the red underline on this cell as
		// the drop marker.
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String ID = event.getDragboard().getString();

				if (tempModel != null && !ID.equals(tempModel.getID())) {

					// tempCell is this cell, because updateItem assigns it on every call.
					tempCell.setBackColler();

					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	// ドラッグアンドドロップ項目から別項目へ移る時の処理
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

		// Clears the underline when the pointer leaves. The cell the drag started from never drew
		// one, so it is skipped. A cell with no item is always cleared.
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String ID = event.getDragboard().getString();
				if (tempModel != null) {
					if (!ID.equals(tempModel.getID())) {
						tempCell.clearBackColler();
					}
				} else {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	// 項目上にドロップした時
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {

		// The dragged model comes from the cache by ID, and its tree item is found by identity
		// from the root; if no item holds it, the model is wrapped in a new item. A file target
		// passes the item to its parent's addNextItem with the target's ID, and a directory target
		// receives it directly. For example, dropping B on file A inside folder X hands B to X
		// with A's ID, while dropping B on X hands it to X.
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				return;
			}
			TitleCellModel model = cache.get(event.getDragboard().getString());

			// ドラッグ元のツリーアイテムを探す
			TreeItem<TitleCellModel> dragItem = search(parentTree.getRoot(), model);
			if (dragItem == null) {
				dragItem = new TreeItem<TitleCellModel>(model);
			}
			TreeItem<TitleCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					// The cast requires every parent to be a FilterableTreeItem; a parent of any
					// other type throws ClassCastException here.
					FilterableTreeItem<TitleCellModel> topParent = (FilterableTreeItem<TitleCellModel>) dragItem.getParent();
					topParent.deleteItem(model.getID());
				}
			}
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				FilterableTreeItem<TitleCellModel> targetTree = (FilterableTreeItem<TitleCellModel>) dropItem.getParent();
				targetTree.addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				FilterableTreeItem<TitleCellModel> targetTree = (FilterableTreeItem<TitleCellModel>) dropItem;
				targetTree.addNextItem(tempModel.getID(), dragItem);
			}
			// Marking completion reports the drop to the source, whose onDragDone handler then
			// saves the tree.
			event.setDropCompleted(true);

			event.consume();
		}
	};

	// ドラッグアンドドロップ後の処理
	// 変更後のツリー構造を保存する
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {

		// Runs on the source cell and writes the whole tree from the root through TitleTreeDAO for
		// this series. On failure the stack trace is printed and the event is left unconsumed.
		@Override
		public void handle(DragEvent event) {
			if (tempModel != null && tempModel.getID() == null) {
				return;
			}
			try {
				// ドラッグアンドドロップ時の親リンク更新後、データを再保存
				new TitleTreeDAO(seriesName).saveData((FilterableTreeItem<TitleCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	};

	// ドラッグアンドドロップ中発火 処理
	public void setBackColler() {
		// セルの下端から少し上に横線を引く
		moveLine.getElements().clear();
		// The line sits 3 px above the container's bottom and is inset 5 px from each side. A 300
		// × 40 container gets a line from (5, 37) to (295, 37).
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	// ドラッグアンドドロップ終了時発火 処理
	public void clearBackColler() {
		// Emptying the elements hides the line, but the Path node stays in the container for the
		// next drag.
		moveLine.getElements().clear();
	}

	// TreeViewからtargetItemを探しだす
	private TreeItem<TitleCellModel> search(TitleCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	// <code:search>の下請け
	private TreeItem<TitleCellModel> search(TreeItem<TitleCellModel> item, TitleCellModel model) {
		TreeItem<TitleCellModel> result = null;
		// Compares with == so only the same model instance matches, not an equal one. The search
		// is depth-first and returns the first match, or null if none is found.
		if (item.getValue() == model) {
			result = item;
		} else {
			if (!item.isLeaf()) {
				for (TreeItem<TitleCellModel> child : item.getChildren()) {
					result = search(child, model);
					if (result != null) {
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 生成時、セルのスタイルを設定する
	 *
	 * @param titlePane
	 *            タイトルペイン
	 * @param parentTree
	 *            親<code>TreeView</code>
	 * @param cache
	 *            キャッシュ
	 * @param seriesName
	 *            シリーズ名
	 */
	public TitleCell(TitlePane titlePane, TreeView<TitleCellModel> parentTree, Map<String, TitleCellModel> cache,
			String seriesName) {
		this.titlePane = titlePane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		// initComponent must run before initStyle, which sets the font of the titleName node that
		// initComponent creates.
		initComponent();
		initStyle();

		// 右クリックメニュー作成
		createContextMenu();

		// ドラッグアンドドロップのイベントを設定する
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	/**
	 * コンポーネントごとのスタイルを設定する
	 */
	private void initStyle() {

		// cssでの強制上書きができないので、個別に設定する
		titleName.setFont(new Font("System Bold", 18));
	}

	/**
	 * このセル内の各コンポーネントを生成し、構造化する ファイル生成時、(動的な)updateItemメソッドを必要とせず、静的なものを予め記述してしまう
	 */
	private void initComponent() {

		// セル内構造設定
		cellContainer = new VBox();
		// The icon and title share one row; the update time and comment stack below it, and only
		// the comment may grow vertically.
		HBox bannerContainer = new HBox();
		ivCategory = new ImageView();
		bannerContainer.getChildren().add(ivCategory);
		titleName = new Text();
		VBox.setVgrow(titleName, Priority.NEVER);
		bannerContainer.getChildren().add(titleName);
		updateTime = new Text();
		VBox.setVgrow(updateTime, Priority.NEVER);
		txtComment = new Text();
		VBox.setVgrow(txtComment, Priority.ALWAYS);
		cellContainer.getChildren().addAll(bannerContainer, updateTime, txtComment);

		// The underline path is added last and starts with no elements, so it stays invisible
		// until setBackColler gives it a segment.
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	/**
	 * タイトル名変更の右クリックメニューを作成する
	 */
	private void createContextMenu() {
		// Built once per cell and reused for every file entry the cell shows.
		contextMenu = new ContextMenu();

		// タイトル名を編集する
		MenuItem renameMenu = new MenuItem("　タイトル名変更　");
		renameMenu.setOnAction(event -> {

			Optional<DialogData> response;
			response = displayDialog();

			// リネーム選択時、新しいタイトル名を入力、またはキャンセルを選択
			if (response.isPresent() && response.get().getName().length() > 0) {
				java.nio.file.Path oldDirectory;
				java.nio.file.Path newDirectory;
				// The target is workspace/series/title/newName. The move happens only if nothing
				// exists there; otherwise an error alert is shown and nothing changes.
				newDirectory = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName, "title",
						response.get().getName());
				if (Files.notExists(newDirectory)) {
					// The old path comes from the displayed title text, so the label must still
					// hold the old name here; it is overwritten only after the move.
					oldDirectory = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName, "title",
							titleName.getText());
					// ファイル名を変更する
					try {
						Files.move(oldDirectory, newDirectory);
					} catch (Exception e) {
						e.printStackTrace();
						Alert alert = new Alert(Alert.AlertType.ERROR);
						alert.setTitle("エラー");
						alert.setHeaderText(null);
						alert.setContentText(response.get().getName() + "の変更に失敗しました。");
						alert.showAndWait();
						// A failed move returns before the model, the label or the pane are
						// touched.
						return;
					}
					// キャラクター画像ディレクトリ内、関連ファイルのタイトル名を変更する
					// タイトル一覧ペインのセルを変更する
					if (tempModel.getFileType() == FileType.FILE) {
						// Called before titleName is updated, so getText still returns the old
						// name and changeCharData receives both the old and the new name.
						titlePane.changeCharData(titleName.getText(), response.get().getName());
					}
					tempModel.titleNameProperty().set(response.get().getName());
					titleName.setText(response.get().getName());
					titlePane.rename();
					ResourceManager.getInstance().clearCenterContent();

				} else {
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(response.get().getName() + "が、すでに存在するため、変更できませんでした。");
					alert.showAndWait();
				}
			}
		});
		contextMenu.getItems().add(renameMenu);
	}

	/**
	 * 項目更新時のコンポーネント描画設定 ファイル生成後も再利用可能な(アイテム毎に変わる)ものはこちらのメソッドで記述する
	 */
	@Override
	protected void updateItem(TitleCellModel item, boolean empty) {
		// super.updateItem must run first so the cell's item and empty state are current before
		// the graphic is rebuilt.
		super.updateItem(item, empty);

		/*
		 * テンポラリモデルをセットアップ 背景色を編纂する(ドラッグアンドドロップ時の操作) で使用
		 */
		tempModel = item;
		tempCell = this;
		// The binding is made once per cell. The comment wraps at the tree width minus 25 px, so a
		// 400 px tree wraps at 375 px.
		if (!bound) {
			txtComment.wrappingWidthProperty()
					.bind((ObservableValue<? extends Number>) getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		// Empty cells drop the graphic and the menu, so a recycled cell shows nothing from its
		// previous item.
		if (empty) {
			setText(null);
			setGraphic(null);
			setContextMenu(null);
		} else {
			// Directories have no title file, so the date and comment are blanked and unmanaged to
			// take no layout space, and a fresh folder menu is built.
			if (item.getFileType() == FileType.DIRECTORY) {
				// ディレクトリの場合

				// ディレクトリ画像設定
				ivCategory.setImage(ResourceManager.getInstance().getDirImage());

				// フォルダ名をセットする
				titleName.setText(item.toString());

				// タイトル情報はないため空文字セット
				updateTime.setText("");
				updateTime.setManaged(false);
				txtComment.setText("");
				txtComment.setManaged(false);

				// ディレクトリメニュー追加
				setContextMenu(getMenu(item));
			} else if (item.getFileType() == FileType.FILE) {
				// ファイルの場合
				// 画像設定
				ivCategory.setImage(null);

				// タイトル名
				titleName.setText(item.titleNameProperty().get());

				// タイトルファイルを読み込んで更新日・説明setText
				try {
					// The title file is read by series and title name on each update. A field is
					// managed only when its text is non-empty. On failure the stack trace is
					// printed and the texts stay as they were.
					TitleModel model = new TitleDAO(seriesName, item.titleNameProperty().get()).loadData();
					updateTime.setText(model.getUpdateTime());
					txtComment.setText(model.getComment());

					if (updateTime.getText().length() > 0) {
						updateTime.setManaged(true);
					} else {
						updateTime.setManaged(false);
					}
					if (txtComment.getText().length() > 0) {
						txtComment.setManaged(true);
					} else {
						txtComment.setManaged(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// メニュー追加
				setContextMenu(contextMenu);
			}
			// The same container is reused for every item that the cell shows.
			setGraphic(cellContainer);
		}
	}

	/**
	 * Builds a new menu on each call. Renaming changes only the title property, not the file name
	 * that serves as the ID. The whole tree is then saved and the view pane refreshed. No
	 * filesystem path is touched here.
	 */
	public ContextMenu getMenu(TitleCellModel item) {

		ContextMenu menu = new ContextMenu();
		MenuItem changeName = new MenuItem("　フォルダ名の変更　");
		changeName.setOnAction(event -> {
			// The item is hidden while the dialog is open and shown again afterwards, whatever the
			// outcome.
			changeName.setVisible(false);
			Optional<DialogData> response = displayDirDialog();
			if (response.isPresent() && response.get().getName().length() > 0) {
				item.titleNameProperty().set(response.get().getName());
				try {
					new TitleTreeDAO(seriesName).saveData((FilterableTreeItem<TitleCellModel>) parentTree.getRoot());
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

	/**
	 * フォルダ名を更新する際に表示するダイアログ
	 * 
	 * @return 変更後の更新値
	 */
	private Optional<DialogData> displayDirDialog() {
		// The dialog is placed 200 px right and 300 px below the position that ResourceManager
		// reports. The result converter returns data only for the OK button, so Cancel or closing
		// the dialog yields an empty Optional. The text may still be empty, and callers check its
		// length.
		Dialog<DialogData> dialog = new Dialog<>();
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

		final Label namelabel = new Label("フォルダ名: ");

		// フォルダ名の入力欄
		final TextField nameField = new TextField();
		// Focus is requested later because the field is not yet on screen while the dialog is
		// being built.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);

		// グリッドペインの定型的な流れ
		grid.add(namelabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel;
		buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);

		final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				// Button types are compared by identity with the instance added to the pane.
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});
		return dialog.showAndWait();
	}

	/**
	 * 編集時に表示するダイアログを生成して表示する
	 *
	 * @return 変更後の更新値
	 */
	private Optional<DialogData> displayDialog() {
		// Uses the same layout and result rules as displayDirDialog, with title wording; the
		// entered text becomes the new directory name and title.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		// ダイアログのメインとなる情報を設定
		dialog.setTitle("タイトル名の変更");
		dialog.setHeaderText("タイトル名を変更します。 \n新しいタイトル名を入力してください。");
		dialog.setResizable(true);

		// ダイアログのサイズ設定
		dialog.getDialogPane().setPrefSize(480, 320);

		// グリッドぺイン生成
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// グリッドペイン設定
		final Label namelabel = new Label("タイトル名: ");

		// テキストエディット(ここに入れられた文字列がファイル名と[タイトル名]になる)の設定
		final TextField nameField = new TextField();
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);

		// グリッドペインの定型的な流れ
		grid.add(namelabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel;
		buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);

		final ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});
		return dialog.showAndWait();
	}

	/**
	 * ダイアログの入力結果
	 */
	private class DialogData {
		/**
		 * Holds the raw field text untrimmed, so it can be empty.
		 */
		private String name;

		/**
		 * コンストラクタ
		 *
		 * @param name
		 *            入力された名前
		 */
		DialogData(String name) {
			this.name = name;
		}

		// ゲッター
		public String getName() {
			return name;
		}
	}
}
