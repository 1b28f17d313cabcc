/*
 * Renders one node of the character tree and handles drag and drop between nodes. updateItem fills
 * a set of nodes built once per cell. Directories show an icon and name with a rename menu, while
 * files reload their saved character data on every update to show name, description and clickable
 * tags. A drag starts only from a file cell, which stores its model in the cache shared with other
 * cells and puts the model's ID on the dragboard. The cell dropped on looks the model up by that
 * ID and moves its tree item, and the source cell then saves the whole tree.
 */
package co.weldebex.view.series.character;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.character.dao.CharacterTreeDAO;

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
 * キャラクターツリーのセルクラス
 *
 */
public class CharacterCell extends TreeCell<CharacterCellModel> {

	/** ペインのテキストエリア 検索用に保持 */
	private CharacterPane subplotPane;
	private String seriesName;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Guards the width binding in updateItem, which calls getTreeView and so is made on the first
	 * update rather than in the constructor.
	 */
	private boolean bound = false;

	/** 紐付いたTreeView */
	protected final TreeView<CharacterCellModel> parentTree;
	/** 移動データ保持キャッシュ */
	protected final Map<String, CharacterCellModel> cache;
	/** cell用保持データ */
	private CharacterCellModel tempModel;
	/** cellを保持 */
	private CharacterCell tempCell;;

	/** ドラッグ中に適応する線 */
	private Path moveLine;

	/**
	 * ドラッグ開始要求
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// Only file entries can be dragged; directories and empty cells, whose tempModel is
			// null, start no drag.
			if (CharacterCell.this.tempModel == null || CharacterCell.this.tempModel.getFileType() != FileType.FILE) {
				return;
			}

			// ドラッグ開始、現在選択されているCellの中身とキャッシュに登録
			CharacterCell.this.cache.put(CharacterCell.this.tempModel.getID(), CharacterCell.this.tempModel);

			if (CharacterCell.this.tempModel.getID() == null) {
				return;
			}

			// The dragboard carries only the ID as plain text; the drop cell turns it back into
			// the model object through the shared cache filled just above.
			Dragboard db = startDragAndDrop(TransferMode.MOVE);

			// テンポラリーのデータを設定
			ClipboardContent cc = new ClipboardContent();
			cc.put(DataFormat.PLAIN_TEXT, CharacterCell.this.tempModel.getID());
			db.setContent(cc);
			event.consume();
		}
	};

	/**
	 * ドラッグ要求中
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			Dragboard db = event.getDragboard();

			if (db.hasString()) {
				String id = event.getDragboard().getString();

				// A move is accepted only over a cell showing a different ID from the dragged one,
				// so dropping a node on itself is refused; the red line drawn under this cell
				// marks the drop target.
				if (CharacterCell.this.tempModel != null && !id.equals(CharacterCell.this.tempModel.getID())) {
					// 対象となるcellの背景色を設定
					CharacterCell.this.tempCell.setBackColler();

					event.acceptTransferModes(TransferMode.MOVE);
				}
			}

			event.consume();
		}
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {

		@Override
		public void handle(DragEvent event) {
			Dragboard db = event.getDragboard();

			if (db.hasString()) {
				String id = event.getDragboard().getString();

				// The marker is also cleared when the pointer leaves an empty cell.
				if (CharacterCell.this.tempModel == null || !id.equals(CharacterCell.this.tempModel.getID())) {
					// 対象となるcellの背景色を解除
					CharacterCell.this.tempCell.clearBackColler();
				}
			}

			event.consume();

		}
	};

	/**
	 * ドロップ時
	 */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			if (CharacterCell.this.tempModel.getID() == null) {
				return;
			}

			CharacterCellModel model = CharacterCell.this.cache.get(event.getDragboard().getString());

			// Dropping onto the node being dragged does nothing.
			if (CharacterCell.this.tempModel.getID().equals(model.getID())) {
				return;
			}

			// The item is matched by identity with the cached model, the same object the source
			// cell held, so this finds the original item; if none matches, a new item wraps the
			// model.
			TreeItem<CharacterCellModel> dragItem = search(CharacterCell.this.parentTree.getRoot(), model);

			if (dragItem == null) {
				dragItem = new TreeItem<>(model);
			}

			TreeItem<CharacterCellModel> dropItem = search(CharacterCell.this.parentTree.getRoot(), CharacterCell.this.tempModel);

			// For a move, the item is first detached from its current parent by ID, so it does not
			// appear twice after the insert below.
			if (event.getTransferMode() == TransferMode.MOVE) {
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<CharacterCellModel>) dragItem.getParent()).deleteItem(model.getID());
				}
			}
			// On a file target the dragged item goes into the target's parent, and on a directory
			// target into the directory itself; either way the target's ID is passed to
			// addNextItem as the anchor.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<CharacterCellModel>) dropItem.getParent()).addNextItem(CharacterCell.this.tempModel.getID(), dragItem);

			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				// DIRの場合は内部リストに追加
				((FilterableTreeItem<CharacterCellModel>) dropItem).addNextItem(CharacterCell.this.tempModel.getID(), dragItem);
			}

			// 後始末
			event.setDropCompleted(true);
			event.consume();
		}
	};

	/**
	 * ドラッグ完了
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {

			// Runs on the source cell after the drop and saves the whole tree from the root so the
			// file holds the new order. If saving throws, the trace is printed and the event is
			// left unconsumed.
			if (CharacterCell.this.tempModel != null && CharacterCell.this.tempModel.getID() == null) {
				return;
			}

			try {
				CharacterTreeDAO dao = new CharacterTreeDAO(CharacterCell.this.seriesName);
				dao.saveData((FilterableTreeItem<CharacterCellModel>) CharacterCell.this.parentTree.getRoot());

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			event.consume();
		}
	};

	/**
	 * cellの配色線生成
	 */
	private void setBackColler() {
		// Replaces any earlier line with one 3 pixels above the container's bottom, inset 5 pixels
		// at each end; for a 300 by 60 container it runs from (5,57) to (295,57).
		this.moveLine.getElements().clear();
		this.moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		this.moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	/**
	 * cellの配色線削除
	 */
	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}

	/**
	 * 指定したmodelを保持しているtreeitemを検索
	 *
	 * @param model
	 * @return
	 */
	private TreeItem<CharacterCellModel> search(CharacterCellModel model) {
		return search(this.parentTree.getRoot(), model);
	}

	/**
	 * 指定したmodelを保持しているtreeitemを検索
	 *
	 * @param item
	 * @param model
	 * @return
	 */
	private TreeItem<CharacterCellModel> search(TreeItem<CharacterCellModel> item, CharacterCellModel model) {
		// Depth-first search that compares values by reference, not equals, and returns the first
		// matching item or null when none matches.
		TreeItem<CharacterCellModel> result = null;

		if (item.getValue() == model) {
			result = item;
			return result;
		} else if (!item.isLeaf()) {
			for (TreeItem<CharacterCellModel> child : item.getChildren()) {
				result = search(child, model);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The cache map is shared with the other cells of the same tree so a drop cell can resolve a
	 * model another cell began dragging. initComponent must run before initStyle, which styles the
	 * text node it creates.
	 */
	public CharacterCell(CharacterPane subplotPane, TreeView<CharacterCellModel> parentTree, Map<String, CharacterCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;

		// cell生成
		initComponent();

		// スタイル設定
		initStyle();

		setOnDragDetected(this.onDragDetectedHandler);
		setOnDragDone(this.onDragDoneHandler);
		setOnDragOver(this.onDragOverHandler);
		setOnDragDropped(this.onDragDroppedHandler);
		setOnDragExited(this.OnOnDragExitedHandler);
	}

	/**
	 * スタイル設定
	 */
	private void initStyle() {
		// ファイル名
		this.sceneName.setFont(new Font("System Bold", 18));
	}

	/**
	 * コンポーネント配置
	 */
	private void initComponent() {
		// Stacks, top to bottom, a row with icon and name, the outline text, a row of tag links
		// and the red path used as the drop marker.
		this.cellContainer = new VBox();

		HBox topContainer = new HBox();
		VBox.setVgrow(topContainer, Priority.NEVER);
		topContainer.setStyle("-fx-spacing: 3;");
		this.cellContainer.getChildren().add(topContainer);

		// カテゴリアイコン用
		this.ivCategory = new ImageView();
		topContainer.getChildren().add(this.ivCategory);

		// ファイル名
		this.sceneName = new Text();
		VBox.setVgrow(this.sceneName, Priority.NEVER);
		topContainer.getChildren().add(this.sceneName);

		// アウトライン
		this.outline = new Text();
		VBox.setVgrow(this.outline, Priority.ALWAYS);
		this.cellContainer.getChildren().add(this.outline);

		// タグ設定用
		this.tagContainer = new HBox();
		VBox.setVgrow(this.tagContainer, Priority.NEVER);
		this.cellContainer.getChildren().add(this.tagContainer);

		// 移動用に表示するやつ
		this.moveLine = new Path();
		this.moveLine.setFill(null);
		this.moveLine.setStroke(Color.RED);
		this.moveLine.setStrokeWidth(5);
		this.cellContainer.getChildren().add(this.moveLine);
	}

	@Override
	protected void updateItem(CharacterCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// Records what the cell now shows, null for an empty cell, so the drag handlers act on the
		// current item.
		this.tempModel = item;
		this.tempCell = this;

		if (!this.bound) {
			// Wraps the outline 25 pixels narrower than the tree and follows later resizes; a
			// 400-pixel tree wraps at 375.
			this.outline.wrappingWidthProperty().bind(getTreeView().widthProperty().subtract(25));
			this.bound = true;
		}

		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			if (item.getFileType() == FileType.DIRECTORY) {

				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());
				this.outline.setText("");
				// Unmanaged nodes take no space in the VBox, so a directory row shows only the
				// icon and name.
				this.outline.setManaged(false);
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);

				setContextMenu(getMenu(item));

			} else if (item.getFileType() == FileType.FILE) {

				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());

				// ファイル読込
				try {
					// The character file is read again on each update of a file cell.
					CharacterDAO dao = new CharacterDAO(this.seriesName, item.getFileName());
					CharacterModel model = dao.loadData();
					if (model != null) {

						this.sceneName.setText(model.getTextName());
						this.outline.setText(model.getDescription());

						// タグをテンプレートとして生成
						this.tagContainer.getChildren().clear();
						if (model.getTags() != null) {
							// 空白区切りのタグを分割
							String[] tags = model.getTags().split(" ", -1);
							for (int i = 0; i < tags.length; i++) {
								if (tags[i].length() > 0) {
									this.tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}

						// The outline and tag row are laid out only when they have content, so
						// empty sections collapse.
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
						// xmlデータ読めなかったら普通に表示
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						// When the data cannot be read, the file name is shown, and if the file is
						// also missing the outline shows a message asking for the entry to be
						// deleted.
						if (!dao.existsFile()) {
							// ファイルが存在しなかった場合
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");
						}
					}

				} catch (Exception e) {
					// On an exception the cell keeps whatever texts were already set.
					e.printStackTrace();
				}
				// File entries have no context menu; renaming is offered only for directories.
				setContextMenu(null);
			}

			setGraphic(this.cellContainer);
		}
	}

	private Hyperlink createTagLink(final String tag) {
		Hyperlink hyperlink = new Hyperlink(tag);
		hyperlink.setTextFill(Color.PALEVIOLETRED);
		hyperlink.setOnMouseClicked(t -> {
			// Only a double click with the primary button puts the tag into the pane's search
			// text.
			boolean isDoubleClick = t.getButton().equals(MouseButton.PRIMARY) && t.getClickCount() >= 2;
			if(isDoubleClick){
				try {
					this.subplotPane.setSearchText(tag);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return hyperlink;
	}

	/**
	 * ディレクトリの場合のコンテキストメニューを生成
	 *
	 * @return
	 */
	public ContextMenu getMenu(CharacterCellModel item) {
		ContextMenu menu = new ContextMenu();

		MenuItem changeName = new MenuItem("　キャラクター名の変更　");

		// ディレクトリ名変更
		changeName.setOnAction(t -> {
			// 一時的にメニューを非表示に
			changeName.setVisible(false);
			// ディレクトリ名変更用ダイアログ表示
			Optional<DialogData> result = displayDirDialog();

			// 名前が入力されていれば変更
			if (result.isPresent() && result.get().getName().length() > 0) {
				// ディレクトリ名を変更
				item.sceneNameProperty().set(result.get().getName());

				// After the model's name is changed, the whole tree is saved so the new name
				// persists, then the view pane is refreshed. A cancelled dialog or an empty name
				// changes nothing.
				try {
					// ルートのツリーデータをダンプ(emptyにならないように)
					CharacterTreeDAO dao = new CharacterTreeDAO(this.seriesName);
					dao.saveData((FilterableTreeItem<CharacterCellModel>) this.parentTree.getRoot());

					ResourceManager.getInstance().refreshViewPane();

				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			changeName.setVisible(true);
		});
		menu.getItems().add(changeName);
		return menu;
	}

	/**
	 * 名前変更用のダイアログ表示
	 *
	 */
	private Optional<DialogData> displayDirDialog() {

		// ダイアログを作成
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog 200 pixels right of and 300 pixels below the position ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		// 入力フォーム配置
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		// ディレクトリ名を入力するフォーム等を設定
		Label labelDirName = new Label("フォルダ名: ");
		TextField textDirName = new TextField();
		// Focus is requested later on the FX thread rather than while the dialog is still being
		// built.
		Platform.runLater(() -> textDirName.requestFocus());
		textDirName.setPrefWidth(300);

		grid.add(labelDirName, 1, 1);
		grid.add(textDirName, 2, 1);

		// ボタン配置
		ButtonType btnCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType btnOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(btnCancel, btnOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				// Only the OK button yields data; cancelling or closing returns null, which
				// showAndWait turns into an empty Optional.
				if (b == btnOk) {
					return new DialogData(textDirName.getText());
				}
				return null;
			}
		});

		return dialog.showAndWait();
	};

	/**
	 * Carries the name typed in the dialog back to the menu action.
	 */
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
