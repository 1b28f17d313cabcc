/*
 * Renders one node of the scenario completion tree and lets the user reorder script files by drag
 * and drop. Each updateItem stores the cell's model in tempModel, which every drag handler reads.
 * A drag starts only on FILE items and puts the item's ID on the dragboard and its model in the
 * shared cache. A hovered target draws a red line, a drop moves the tree item next to the target,
 * and drag-done saves the whole tree through CompletionTreeDAO. The series, title and scenario
 * names select both the per-file CompletionDAO data and the saved tree.
 */
package co.weldebex.view.scenario.completion;

import co.weldebex.constant.FileType;
import co.weldebex.dao.scenario.completion.CompletionDAO;
import co.weldebex.dao.scenario.completion.CompletionModel;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;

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

/**
 * シナリオメイン画面のカスタムセル
 */
public class CompletionCell extends TreeCell<CompletionCellModel> {

	/** 親画面から渡されるシリーズ */
	private String seriesName;
	/** 親画面から渡されるタイトル */
	private String titleName;
	/** 親画面から渡されるシナリオ */
	private String scenarioName;

	/** セルのコンテナ */
	private VBox cellContainer;
	/** 台本ファイル名表示エリア */
	private Text scriptName;
	/** 進捗表示エリア */
	private Text editType;
	/** 更新日時表示エリア */
	private Text updateTime;
	/** 備考表示エリア */
	private Text txtComment;
	/** 幅のバインディングをしたかどうかのフラグ */
	private boolean bound = false;

	/** 親ツリーオブジェクト ドロップ時に先頭をひっかけるのに使う */
	protected final TreeView<CompletionCellModel> parentTree;

	/** ドラッグしたセルを入れるキャッシュ */
	protected final Map<String, CompletionCellModel> cache;

	/**
	 * Both are set on every updateItem; tempCell is always this cell, so the handlers draw on the
	 * cell they are attached to.
	 */
	private CompletionCellModel tempModel;
	private CompletionCell tempCell;
	// 移動する場所を示す直線
	private Path moveLine;

	/** ドラッグが検出されたときの処理 */
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			// フォルダのときはイベントを出さない
			if (tempModel != null && tempModel.getFileType() == FileType.FILE) {
				// The cache, passed in by the caller and keyed by ID, is how the drop target gets
				// back the dragged model from the dragboard string.
				cache.put(tempModel.getID(), tempModel);
				if (tempModel.getID() == null) {
					// TreeViewにセットされていないなら無視
					return;
				}
				// Only MOVE is offered, and the plain-text ID is what the over and drop handlers
				// read back.
				Dragboard db = startDragAndDrop(TransferMode.MOVE);
				ClipboardContent content = new ClipboardContent();
				content.put(DataFormat.PLAIN_TEXT, tempModel.getID());
				db.setContent(content);
				event.consume();
			}
		}
	};

	/** ドラッグがあたっているとき */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				@SuppressWarnings("unused")
				CompletionCellModel model = cache.get(event.getDragboard()
						.getString());
				// 自分は受け付けない
				if (tempModel != null && !id.equals(tempModel.getID())) {
					tempCell.setBackColler();
					event.acceptTransferModes(TransferMode.MOVE);
				}
			}
			event.consume();
		}
	};

	/** ドラッグがあたっているセルから外れたとき */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (event.getDragboard().hasString()) {
				String id = event.getDragboard().getString();
				// 自分は受け付けない
				if (tempModel == null || !id.equals(tempModel.getID())) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};

	/** ドラッグしたものをドロップしたとき */
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				// TreeViewにセットされていないなら無視
				return;
			}
			String id = event.getDragboard().getString();
			CompletionCellModel model = cache.get(id);
			// 台本ファイルが同じ順番なのかどうか
			String movingScriptName = tempModel.scriptNameProperty().get();
			String beforeScriptName = model.scriptNameProperty().get();
			// 違うファイル名なら処理を抜ける
			if (!movingScriptName.equals(beforeScriptName)) {
				return;
			}
			// search compares by reference, so the item is found only if this exact model instance
			// is in the tree; otherwise a new item wrapping it is created.
			TreeItem<CompletionCellModel> dragItem = search(
					parentTree.getRoot(), model);

			if (dragItem == null) {
				// 先頭にない場合新たに作成
				dragItem = new TreeItem<CompletionCellModel>(model);
			}
			TreeItem<CompletionCellModel> dropItem = search(parentTree.getRoot(), tempModel);
			if (event.getTransferMode() == TransferMode.MOVE) {
				// With MOVE, the item is removed from its current parent by ID before being
				// inserted again; an item without a parent is left as is.
				if (dragItem.getParent() != null) {
					((FilterableTreeItem<CompletionCellModel>) dragItem.getParent())
							.deleteItem(model.getID());
				} else {
					// nullの場合依然先頭要素なので無視
				}
			}
			// For a FILE target, the target ID and the dragged item go to addNextItem of the
			// target's parent; for a DIRECTORY target, to the directory's own addNextItem.
			if (dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<CompletionCellModel>) dropItem.getParent()).addNextItem(
						tempModel.getID(), dragItem);
			} else if(dropItem.getValue().getFileType() == FileType.DIRECTORY) {
				((FilterableTreeItem<CompletionCellModel>) dropItem).addNextItem(
						tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);
			event.consume();
		}
	};

	/** ドラッグやドロップが完了したとき */
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle(DragEvent event) {
			if (tempModel.getID() == null) {
				// TreeViewにセットされていないなら無視
				return;
			}
			try {
				// Saves the whole tree from its root; on failure the trace is printed and the
				// event is not consumed.
				new CompletionTreeDAO(seriesName, titleName, scenarioName)
						.saveData((FilterableTreeItem<CompletionCellModel>) parentTree
								.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};

	/**
	 * 線を表示します。
	 */
	private void setBackColler() {
		moveLine.getElements().clear();

		// The line sits 3 px above the bottom edge, inset 5 px on each side; for a 200×60 cell it
		// runs from (5,57) to (195,57).
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(
				new LineTo(cellContainer.getWidth() - 5,
						cellContainer.getHeight() - 3));

	}

	/**
	 * 線を消します
	 */
	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<CompletionCellModel> search(CompletionCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	private TreeItem<CompletionCellModel> search(
			TreeItem<CompletionCellModel> item, CompletionCellModel model) {
		TreeItem<CompletionCellModel> result = null;
		// Depth-first with reference equality: returns the first matching item, or null when no
		// item holds this exact model.
		if (item.getValue() == model) {
			result = item;
		} else if (item.isLeaf()) {
		} else {
			for (TreeItem<CompletionCellModel> child : item.getChildren()) {
				result = search(child, model);
				if (result != null)
					break;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param tree
	 *            親ツリーオブジェクト
	 * @param cache
	 *            ドラッグしたセルを入れるキャッシュ
	 * @param seriesName
	 *            シリーズ
	 * @param titleName
	 *            タイトル
	 * @param scenarioName
	 *            シナリオ
	 */
	public CompletionCell(TreeView<CompletionCellModel> tree,
			Map<String, CompletionCellModel> cache, String seriesName,
			String titleName, String scenarioName) {
		super();

		this.parentTree = tree;
		this.cache = cache;
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		// コンポーネントの初期化を行う
		initComponent();
		// コンポーネントのスタイルを設定する。
		initStyle();
		// Handlers are registered after initComponent, because the line drawing uses moveLine and
		// cellContainer created there.
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);
	}

	private void initStyle() {
		scriptName.setFont(new Font("System Bold", 18.0));
	}

	private void initComponent() {
		// 初期化
		cellContainer = new VBox();

		scriptName = new Text();
		VBox.setVgrow(scriptName, Priority.NEVER);
		HBox box = new HBox();
		editType = new Text();
		VBox.setVgrow(editType, Priority.NEVER);
		box.getChildren().add(editType);
		updateTime = new Text();
		VBox.setVgrow(updateTime, Priority.ALWAYS);
		box.getChildren().add(updateTime);
		txtComment = new Text();
		VBox.setVgrow(txtComment, Priority.ALWAYS);
		cellContainer.getChildren().addAll(scriptName, box, txtComment);

		// The path starts with no elements and is added last, so the drop line appears below the
		// texts.
		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5);
		cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(CompletionCellModel item, boolean empty) {
		super.updateItem(item, empty); // これは省略不可能
		tempModel = item;
		tempCell = this;

		if (!bound) {
			// Bound only once per cell through the bound flag; the comment wraps at tree width
			// minus 25, e.g. a 400 px tree wraps at 375.
			txtComment.wrappingWidthProperty().bind(
					((TreeView<?>) getTreeView()).widthProperty().subtract(
							25));
			bound = true;
		}
		if (empty) {
			setText(null);
			setGraphic(null);
		} else {
			// 値セット処理
			if (item.getFileType() == FileType.FILE) {
				try {
					// For FILE items the metadata is reloaded from CompletionDAO on every update;
					// if loading throws, the texts keep their earlier values.
					CompletionDAO compDAO = new CompletionDAO(seriesName,
							titleName, scenarioName,
							item.getFileName());
					CompletionModel model = compDAO.loadData();
					scriptName.setText(model.getTextName());
					editType.setText(model.getEditType());
					updateTime.setText(model
							.getUpdateTime());
					txtComment.setText(model.getTxtComment());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A comment with no text is taken out of layout so it uses no height.
				if (txtComment.getText().length() > 0) {
					txtComment.setManaged(true);
				} else {
					txtComment.setManaged(false);
				}
				setContextMenu(null);
			}
			// Only FILE items refresh the texts; other non-empty items show the same container
			// without reloading it.
			setGraphic(cellContainer);
		}
	}
}
