/*
 * A tree cell that shows one manuscript entry as three rows of text and lets file entries be moved
 * inside the tree by drag and drop. Starting a drag puts the model into the shared cache under its
 * ID and puts that ID on the dragboard as plain text. The drop cell gets the model back from the
 * cache by that ID. It finds both tree items by an identity search from the root, detaches the
 * dragged item and inserts it next to or inside the target. While a drag hovers over a cell, a red
 * line is drawn at the bottom of that cell, and when the drag ends the whole tree is saved under
 * the series, title and scenario names.
 */
package co.weldebex.view.scenario.script;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;

import java.util.Iterator;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import utility.node.tree.FilterableTreeItem;

public class ScriptCell extends TreeCell<ScriptCellModel> {
	/**
	 * The three names locate the manuscript and tree data for both DAOs used here.
	 */
	private String seriesName;
	private String titleName;
	private String scenarioName;

	private VBox cellContainer; // セルコンテナ
	private Text scriptName; // 原稿名
	private Text editType;// 編集状態
	private Text updateTime; // 更新時間
	private Text txtComment; // テキストコメント

	/**
	 * Makes sure the comment wrap width is bound only once, on the first updateItem, when
	 * getTreeView is available.
	 */
	private boolean bound = false;

	protected final TreeView<ScriptCellModel> parentTree;// ドラッグ＆ドロップのベースとなる、ツリービューへの参照（必須）

	/**
	 * Shared by all cells of the tree, so the drop cell can get back the source model object from
	 * the plain-text ID alone.
	 */
	protected final Map<String, ScriptCellModel> cache;// ドラッグ＆ドロップ時のref参照を格納するためのマップオブジェクト（必須）

	/**
	 * The item last passed to updateItem; null for an empty cell, which the drag handlers treat as
	 * no target.
	 */
	private ScriptCellModel tempModel;// このクラスを扱う為のダミー変数
	private ScriptCell tempCell;// ドロップ先の線の表示に使用するセル
	private Path moveLine;// ドロップ先に線を表示する

	/**
	 * イベントハンドラを定義
	 */

	/**
	 * onDragDetectedHandler ファイルのセルのドラッグを開始し、IDをドラッグボードに格納する。
	 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		public void handle(MouseEvent event) {
			// Only FILE entries start a drag; directories and empty cells do nothing.
			if (tempModel == null || tempModel.getFileType() != FileType.FILE)
				return;
			cache.put(tempModel.getID(), tempModel);
			if (tempModel.getID() == null) {
				return;
			}
			// Only MOVE is offered, which is the mode onDragDroppedHandler checks before detaching
			// the source.
			Dragboard db = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent content = new ClipboardContent();
			content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
			db.setContent(content);
			event.consume();
		}
	};

	/**
	 * ドラッグ対象が自身を捉えると自身に線を表示し、ドロップを許可できるか判定する。
	 * 判定結果がyesの場合はドロップを許可する。
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String droppedID = event.getDragboard().getString();// ドロップした要素（ソース）のID
				// A drag over the source cell itself, or over an empty cell, accepts no transfer
				// mode, so no drop can happen there.
				if (tempModel == null || droppedID.equals(tempModel.getID())) {
					// ソースとターゲットが同じ要素の場合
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
				String droppedID = event.getDragboard().getString();// ドロップした要素（ソース）のID
				// An empty cell (null tempModel) falls through to the clear branch, while the
				// source cell keeps its state because it never drew a line.
				if (tempModel != null && droppedID.equals(tempModel.getID())) {
					// ソースとターゲットが同じ要素の場合
				} else {
					// ここの判定順で挙動が変わるので注意
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				// 存在しないIDが指定された。
				return;
			}
			// ドロップした時点ですでにドラッグボードにファイルID（ドロップしたファイルの情報）が
			// 格納されているため、それを取得する。
			// それを受け取ったセルは受付用のマップから、入ってきたリソースを取得する。
			ScriptCellModel model = cache.get(event.getDragboard().getString());
			// The drop cell checks again for the same element, because the cache may hold the
			// dropped model under the target's own ID.
			if (tempModel.getID().equals(model.getID())) {
				// ソースとターゲットが同じ要素の場合
				return;
			}
			/**
			 * ドロップしたものがすでにツリーにある可能性を考える。
			 * 初出の場合は新しいツリーアイテムを作る。
			 */
			TreeItem<ScriptCellModel> dragItem = search(model);
			if (dragItem == null) {
				dragItem = new TreeItem<>(model);
			}

			TreeItem<ScriptCellModel> dropItem = search(tempModel);
			if (event.getTransferMode() == TransferMode.MOVE) {
				// The item is removed from its old parent by ID before it is reinserted, so it
				// never appears twice.
				if (dragItem.getParent() != null)// ドラッグ元が初出の場合はここはnullになる。
					((FilterableTreeItem<ScriptCellModel>) dragItem.getParent()).deleteItem(model.getID());
			}
			// A FILE target inserts the item into the target's parent next to the target's ID; a
			// DIRECTORY target inserts it into the directory itself.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<ScriptCellModel>) dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
			} else if (dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<ScriptCellModel>) dropItem).addNextItem(tempModel.getID(), dragItem);
			}
			/**
			 * ドロップの完了を通知する。
			 */
			event.setDropCompleted(true);
			event.consume();
		}

	};

	/**
	 * handle ドラッグ完了時にツリーデータを保存する。
	 * 
	 */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		public void handle(DragEvent event) {
			// This runs on the source cell after the drop ends.
			if (tempModel.getID() == null) {
				// 存在しないIDが指定された。
				return;
			}

			/* ツリーデータを保存する。 */
			try {
				// The whole tree from the root is saved; on failure the trace is printed and the
				// event is left unconsumed.
				ScriptTreeDAO dao = new ScriptTreeDAO(seriesName,titleName,scenarioName);
				dao.saveData((FilterableTreeItem<ScriptCellModel>) parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	/**
	 * 「ドラッグの対象」を描くことで問題ないときは表示
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		// The line sits 3 px above the container bottom with 5 px insets; for a 300x80 container
		// it runs from (5,77) to (295,77).
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth() - 5, cellContainer.getHeight() - 3));
	}

	/**
	 * 「ドラッグの対象」を消す
	 */
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	/**
	 * 指定された要素のツリーアイテムを探す
	 * 
	 * @param model
	 * @return
	 */
	private TreeItem<ScriptCellModel> search(ScriptCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * 
	 * 指定された要素のツリーアイテムを探す
	 * {@link #search(ScriptCellModel)} の再帰処理
	 * 
	 * @param item
	 * @param model
	 * @return
	 */
	private TreeItem<ScriptCellModel> search(TreeItem<ScriptCellModel> item, ScriptCellModel model) {
		TreeItem<ScriptCellModel> result = null;
		// The check uses identity, not equals, so two models with the same ID are still different
		// entries.
		if (item.getValue() == model) {
			result = item;
		} else if (!item.isLeaf()) {
			Iterator<TreeItem<ScriptCellModel>> iterator = item.getChildren().iterator();
			// Children are searched depth-first in order, and the loop stops at the first subtree
			// that returns a match.
			do {
				if (!iterator.hasNext())
					break;
				TreeItem<ScriptCellModel> child = iterator.next();
				result = search(child, model);
			} while (result == null);
		}
		return result;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param parentTree
	 * @param cache
	 */
	public ScriptCell(TreeView<ScriptCellModel> parentTree, Map<String, ScriptCellModel> cache,
			String seriesName,String titleName,String scenarioName) {
		// initComponent must run before the handlers can fire, because they draw on moveLine and
		// cellContainer.
		super();
		// クラス変数に代入
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName =seriesName;
		this.titleName = titleName;
		this.scenarioName =scenarioName;
		// 見た目を組み立てる
		initComponent();
		// スタイルをセット
		initStyle();
		// イベントハンドラをセット
		// ドラッグイベント中
		setOnDragDetected(onDragDetectedHandler);
		// ドラッグ完了時
		setOnDragDone(onDragDoneHandler);
		// ドラッグが対象をとらえた時
		setOnDragOver(onDragOverHandler);
		// ドロップ時
		setOnDragDropped(onDragDroppedHandler);
		// ドラッグ対象が離れた時
		setOnDragExited(OnOnDragExitedHandler);
	}

	/**
	 * スタイルをセット
	 */
	private void initStyle() {
		scriptName.setFont(new Font("System Bold", 18));
	}

	/**
	 * コンポーネントを画面上に組み立てる
	 */
	private void initComponent() {

		cellContainer = new VBox();

		/* セルの一段目 */
		scriptName = new Text();
		// Priority settings only affect nodes placed directly in a VBox; editType and updateTime
		// sit in an HBox.
		VBox.setVgrow(scriptName, Priority.NEVER);

		/* セルの二段目 */
		HBox box = new HBox();
		editType = new Text();
		VBox.setVgrow(editType, Priority.NEVER);
		box.getChildren().add(editType);
		updateTime = new Text();
		VBox.setVgrow(updateTime, Priority.ALWAYS);
		box.getChildren().add(updateTime);

		/* セルの三段目 */
		txtComment = new Text();
		VBox.setVgrow(txtComment, Priority.ALWAYS);

		cellContainer.getChildren().addAll(scriptName, box, txtComment);

		/* ドラッグ時に表示する線を生成する */
		moveLine = new Path();
		moveLine.setFill(null);// 変形オブジェクトの内部のカラー
		moveLine.setStroke(Color.RED);// 変形オブジェクトの外線のカラー
		moveLine.setStrokeWidth(5.0);
		// The line path is the last child of the container, below the comment row.
		cellContainer.getChildren().add(moveLine);

	}

	/**
	 * セルの状態が変化するとこのメソッドが読み出される
	 * 
	 * @param item
	 * @param empty
	 */
	@Override
	protected void updateItem(ScriptCellModel item, boolean empty) {
		super.updateItem(item, empty);

		// ダミー変数に格納
		tempModel = item;
		// Always this cell, so setBackColler and clearBackColler act on the cell that receives the
		// drag event.
		tempCell = this;
		if (!bound) {
			// The comment wraps at the tree width minus 25; a 400 px tree wraps it at 375 px.
			txtComment.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			bound = true;
		}

		// テキストを更新
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// Only FILE entries reload text; other entries show the container with whatever texts
			// the reused cell already holds.
			if (item.getFileType() == FileType.FILE) {
				try {
					ManuscriptDAO dao = new ManuscriptDAO(seriesName, titleName, scenarioName, item.getFileName());
					ManuscriptModel model = dao.loadData();
					scriptName.setText(model.getTextName());
					editType.setText(model.getEditType());
					updateTime.setText(model.getUpdateTime());
					txtComment.setText(model.getTxtComment());
				} catch (Exception e) {
					// If loading fails, the texts from the previous item remain.
					e.printStackTrace();
				}
				// An unmanaged comment row takes no layout space, so entries without a comment get
				// shorter.
				if (txtComment.getText().length() > 0) {
					txtComment.setManaged(true);
				} else {
					txtComment.setManaged(false);
				}
				// File entries have no context menu.
				setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

}
