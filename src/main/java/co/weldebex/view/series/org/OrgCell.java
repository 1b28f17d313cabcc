/*
 * Renders one entry of the organization tree and lets the user move file entries by drag and drop.
 * Folder cells show only an icon and name, plus a rename menu. File cells load their OrgModel
 * through OrgDAO to show its name, time span, description and tag links. The drag handlers share
 * the cache map with the other cells: the source cell stores its model under its ID, and the
 * target cell looks it up from the dragboard text. The target then moves the tree item, and the
 * source's drag-done handler saves the whole tree through OrgTreeDAO.
 */
package co.weldebex.view.series.org;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.org.dao.OrgTreeDAO;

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

public class OrgCell extends TreeCell<OrgCellModel> {
	private OrgPane subplotPane;
	private String seriesName;

	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text txtEraTime;
	private Tooltip txtNetTime;
	private TooltipBehavior behavior;
	private Text outline;
	private HBox tagContainer;

	/**
	 * Cells are reused, so the outline's wrapping width is bound to the tree width only on the
	 * first updateItem.
	 */
	private boolean bound = false;

	/**
	 * Item currently shown by this cell, reset on every updateItem and null for empty cells; all
	 * drag handlers read it.
	 */
	private OrgCellModel tempModel;
	private OrgCell tempCell;
	/**
	 * Red line drawn along the bottom of a hovered cell to mark where a drop will land.
	 */
	private Path moveLine;

	protected final TreeView<OrgCellModel> parentTree;
	//ドラッグ元
	protected final Map<String, OrgCellModel> cache;

	//ドラッグイベント
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			//D&Dのノードはファイルのみのため
			if(tempModel == null || tempModel.getFileType() != FileType.FILE) {
				return;
			}
			cache.put(tempModel.getID(), tempModel);

			if(tempModel.getID() == null) {
				return;
			}

			Dragboard db = startDragAndDrop(TransferMode.MOVE);
			ClipboardContent cc = new ClipboardContent();

			// The dragboard carries just the model's ID as plain text; the drop target and
			// drag-over check read it back.
			cc.put(DataFormat.PLAIN_TEXT,tempModel.getID());
			db.setContent(cc);

			event.consume();
			return;
		}
	};

	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>(){
	    @Override
	    public void handle(final DragEvent event) {
	    	String str;
	        if(event.getDragboard().hasString()) {
	        	str = event.getDragboard().getString();
	        	//自分自身じゃないならば
	        	if(tempModel != null && !str.equals(tempModel.getID())) {
	        		//移動先の線を表示
	                tempCell.setBackColler();
	                event.acceptTransferModes(TransferMode.MOVE);
	        	}
	        }
	        event.consume();
	    }
	};

	protected EventHandler<DragEvent> OnOnDragExitedHandler= new EventHandler<DragEvent>() {
	    @Override
	    public void handle(DragEvent event) {
	    	String str;
	    	if(event.getDragboard().hasString()) {
	    		str = event.getDragboard().getString();
	            // Clears the marker when the pointer leaves a cell, except the drag's own source
	            // cell, which never drew one.
	            if(tempModel == null || !str.equals(tempModel.getID())) {
	              tempCell.clearBackColler();
	            }
	        }
	        event.consume();
	    }
	};

	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@SuppressWarnings("unchecked")
		@Override
		public void handle(DragEvent event) {
			if(tempModel.getID() == null) {
				return;
			}

			//動かされているファイルをとってくる
			OrgCellModel model = cache.get(event.getDragboard().getString());
			if(tempModel.getID().equals(model.getID())) {
				return;
			}

			//動かされているファイル
			TreeItem<OrgCellModel> dragItem = search(parentTree.getRoot(), model);
			//存在しない場合
			if(dragItem == null) {
				// If the dragged model is no longer in the tree, it is wrapped in a new TreeItem
				// and inserted as a fresh entry.
				dragItem = new TreeItem<OrgCellModel>(model);
			}

			TreeItem<OrgCellModel> dropItem = search(parentTree.getRoot(), tempModel);

			//移動のときは元の位置から削除
			if(event.getTransferMode() == TransferMode.MOVE) {
				// The target is found before the dragged item is removed, and removal goes through
				// the old parent's deleteItem by ID.
				if(dragItem.getParent() != null) {
					((FilterableTreeItem<OrgCellModel>)dragItem.getParent()).deleteItem(model.getID());
				}
			}

			//File情報であれば
			if(dropItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<OrgCellModel>)dropItem.getParent()).addNextItem(tempModel.getID(), dragItem);
				//フォルダであれば
			}else if(dropItem.getValue().getFileType() == FileType.DIRECTORY){
				((FilterableTreeItem<OrgCellModel>)dropItem).addNextItem(tempModel.getID(), dragItem);
			}

			event.setDropCompleted(true);

			event.consume();
			return;


		}
	};

	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
	    @Override
	    public void handle(DragEvent event) {

	    	// Runs on the source cell; it rewrites the whole tree from the root, so the new order
	    	// is saved. A save failure is only printed.
	    	if(tempModel != null && tempModel.getID() == null) {
	    		return;
	    	}

	    	try {
				new OrgTreeDAO(seriesName).saveData((FilterableTreeItem)parentTree.getRoot());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	    	event.consume();
	    }

	};

	/**
	 * Draws the marker 3 pixels above the cell bottom, inset 5 pixels on each side: a 200 by 60
	 * cell gets a line from (5,57) to (195,57).
	 */
	private void setBackColler() {
		moveLine.getElements().clear();
		moveLine.getElements().add(new MoveTo(5, cellContainer.getHeight() - 3));
		moveLine.getElements().add(new LineTo(cellContainer.getWidth()-5, cellContainer.getHeight() - 3));
	}

	private void clearBackColler() {
		moveLine.getElements().clear();
	}

	private TreeItem<OrgCellModel> search(OrgCellModel model) {
		return search(parentTree.getRoot(), model);
	}

	/**
	 * Depth-first search comparing values by identity, not equality; it returns the first match or
	 * null and does not descend into leaf items.
	 */
	private TreeItem<OrgCellModel> search(TreeItem<OrgCellModel> root, OrgCellModel model) {
		TreeItem<OrgCellModel> result = null;

		if (root.getValue() == model) {
			// found the item
			result = root;
		} else if (!root.isLeaf()) {// is a folder
			for (TreeItem<OrgCellModel> child : root.getChildren()) {
				result = search(child, model);
				if (result != null) {
					// found the item
					break;
				}
			}
		}
		return result;
	}

	public OrgCell(OrgPane subplotPane, TreeView<OrgCellModel> parentTree, Map<String, OrgCellModel> cache, String seriesName) {
		this.subplotPane = subplotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		// initComponent must run first because initStyle sets the font on the sceneName it
		// creates.
		this.initComponent();
		this.initStyle();
		setOnDragDetected(onDragDetectedHandler);
		setOnDragDone(onDragDoneHandler);
		setOnDragOver(onDragOverHandler);
		setOnDragDropped(onDragDroppedHandler);
		setOnDragExited(OnOnDragExitedHandler);

	}


	private void initStyle() {
		this.sceneName.setFont(new Font("System Bold",18));
	}

	/**
	 * Builds a column: a row of category icon and name, the time text (whose tooltip shows the net
	 * time), the outline, the tag row, and last the marker path.
	 */
	private void initComponent() {
		this.cellContainer = new VBox();

		HBox top = new HBox();
		VBox.setVgrow(top,Priority.NEVER);
		top.setStyle("-fx-spacing: 3;");
		cellContainer.getChildren().add(top);

		this.ivCategory = new ImageView();
		top.getChildren().add(ivCategory);
		this.sceneName = new Text();
		VBox.setVgrow(this.sceneName,Priority.NEVER);
		top.getChildren().add(sceneName);

		this.txtEraTime = new Text();
		VBox.setVgrow(this.txtEraTime,Priority.ALWAYS);
		cellContainer.getChildren().add(txtEraTime);

		this.behavior = new TooltipBehavior();
		this.txtNetTime = new Tooltip();
		behavior.install(txtEraTime, txtNetTime);

		this.outline = new Text();
		VBox.setVgrow(outline,Priority.ALWAYS);
		cellContainer.getChildren().add(outline);

		this.tagContainer = new HBox();
		VBox.setVgrow(tagContainer,Priority.NEVER);
		cellContainer.getChildren().add(tagContainer);

		moveLine = new Path();
		moveLine.setFill(null);
		moveLine.setStroke(Color.RED);
		moveLine.setStrokeWidth(5.0);

		this.cellContainer.getChildren().add(moveLine);
	}

	@Override
	protected void updateItem(OrgCellModel item, boolean empty) {
		super.updateItem(item,empty);

		this.tempModel = item;
		this.tempCell = this;

		if(!bound) {
			// Subtracting 25 leaves room for the tree's indent and padding so wrapped outline text
			// fits the row.
			outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
			bound = true;
		}


		if(empty) {
			setText(null);
			setGraphic(null);
		}else {
			//フォルダなら、名前以外は非表示
			if(item.getFileType() == FileType.DIRECTORY) {
				this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
				this.sceneName.setText(item.toString());

				this.txtEraTime.setText("");
				// Unmanaged nodes take no layout space, so a folder row shrinks to just its name
				// line.
				this.txtEraTime.setManaged(false);

				this.outline.setText("");
				this.outline.setManaged(false);

				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged(false);

				// A new menu is built for each update so its action renames this item's model.
				// File cells clear it below, because a reused cell may have held a folder.
				this.setContextMenu(getMenu(item));
			}else if(item.getFileType() == FileType.FILE) {
				this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());
				try {
					// Each update of a file cell reads its model again through OrgDAO from the
					// series and file name.
					OrgDAO dao = new OrgDAO(seriesName,item.getFileName());
					OrgModel model = dao.loadData();
					if(model != null) {
						this.sceneName.setText(model.getTextName());

						TimeModel startTime = model.getStartTime();
						TimeModel endTime = model.getEndTime();
						CalcTimeModel time = new CalcTimeModel(seriesName,startTime,endTime);

						this.txtEraTime.setText(time.getTimeTxt());
						this.txtNetTime.setText(time.getNetTimeTxt());
						this.txtEraTime.setManaged(true);

						this.outline.setText(model.getDescription());

						tagContainer.getChildren().clear();
						if(model.getTags() != null) {
							// Tags are space separated, and empty pieces from repeated spaces are
							// skipped: "a  b" splits into "a", "" and "b" and yields two links.
							String[] tags = model.getTags().split(" ", -1);
							for(int i=0;i < tags.length;i++) {
								if(tags[i].length() > 0) {
									tagContainer.getChildren().add(createTagLink(tags[i]));
								}
							}
						}

						if(this.outline.getText().length() > 0) {
							this.outline.setManaged(true);
						}else {
							this.outline.setManaged(false);
						}

						if(tagContainer.getChildren().size() > 0) {
							tagContainer.setManaged(true);
						}else {
							tagContainer.setManaged(false);
						}

					}else {
						// With no model, the row falls back to the raw file name. If the file
						// itself is missing, the outline shows a message asking the user to delete
						// the entry.
						this.sceneName.setText(item.getFileName());
						this.outline.setText("");
						this.outline.setManaged(false);
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged(false);
						this.txtEraTime.setText("");
						if(!dao.existsFile()) {
							this.outline.setManaged(true);
							this.outline.setText("ファイルがありませんので削除してください");

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.setContextMenu(null);
			}
			setGraphic(cellContainer);
		}
	}

	private Hyperlink createTagLink(String tag) {
        Hyperlink link = new Hyperlink(tag);
        link.setTextFill(Color.PALEVIOLETRED);
        // Only a primary double click acts, passing the tag to the pane as its search text.
        link.setOnMouseClicked(e -> {
			boolean doubleClick = (e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2);

			if (doubleClick) {
				try {
					subplotPane.setSearchText(tag);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
        });

        return link;
    }

	/**
	 * フォルダの右クリックメニュー作成
	 */
	public ContextMenu getMenu(OrgCellModel model) {

		final ContextMenu menu = new ContextMenu();

		final MenuItem changeNameDirItem = new MenuItem("　組織名の変更　");

		changeNameDirItem.setOnAction((ActionEvent e)-> {
			// The item is hidden while the dialog is open and shown again afterwards. An empty or
			// cancelled name changes nothing. Otherwise the model is renamed, the whole tree is
			// saved and the view pane is refreshed.
			changeNameDirItem.setVisible(false);
			Optional<DialogData> dialogData = displayDirDialog();
			if(dialogData.isPresent()) {
				if(dialogData.get().getName().length() > 0) {
					model.sceneNameProperty().set(dialogData.get().getName());
					try {
						new OrgTreeDAO(seriesName).saveData((FilterableTreeItem<OrgCellModel>)parentTree.getRoot());
						ResourceManager.getInstance().refreshViewPane();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			changeNameDirItem.setVisible(true);
		});
		menu.getItems().add(changeNameDirItem);

		return menu;

	}

	/**
	 * フォルダ名変更ダイアログ
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		//ダイアログの位置
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("フォルダ名の変更");
		dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		//入力用フィールド
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		//テキストフィールド
		final Label label = new Label("フォルダ名: ");
		TextField text1 = new TextField();
		//フォーカス
		Platform.runLater(() -> {
			text1.requestFocus();
	    });
		//サイズ
		text1.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(text1, 2, 1);

		//ボタンの設定
		final ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		final ButtonType ok = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancel, ok);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		   @Override
		   public DialogData call(ButtonType b) {

			   // Only the OK button yields data; cancel or closing returns null, which showAndWait
			   // turns into an empty Optional.
			   if (b == ok) {
				   return new DialogData(text1.getText());
			   }
			   return null;
		   }
		});

		//クリックされるまで待機
		return dialog.showAndWait();
	}

	private class DialogData{
		private String name;

		DialogData(String name){
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}
}
