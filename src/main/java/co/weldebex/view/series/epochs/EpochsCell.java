/*
 * Renders each node of the epochs tree and lets the user rearrange the tree by drag and drop.
 * Folder rows show an icon and a name and offer a rename menu. File rows read their EpochsModel
 * through EpochsDAO on every update and show its name, its period text with a tooltip holding the
 * net duration, its description and one hyperlink per tag. updateItem records the cell's current
 * model in tempModel, which every drag handler reads, while the shared cache maps a dragged ID to
 * its model between the source and target cells. After a drag ends or a folder is renamed, the
 * whole tree is written back through EpochsTreeDAO.
 */
package co.weldebex.view.series.epochs;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TimeModel;
import co.weldebex.dao.series.epochs.EpochsDAO;
import co.weldebex.dao.series.epochs.EpochsModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.epochs.dao.EpochsTreeDAO;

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

public class EpochsCell extends TreeCell<EpochsCellModel> {

  private EpochsPane subplotPane;
  private String seriesName;
  private VBox cellContainer;     //セル全体の格納に使用する
  private ImageView ivCategory;
  private Text sceneName;
  private Text txtEraTime; // 時代区分の期間
  private Tooltip txtNetTime; // 時代区分の期間中についての総時間長
  private TooltipBehavior behavior;
  private Text outline;
  private HBox tagContainer;  //タグの格納に使用する
  /**
   * Guards the one-time binding of the outline wrap width made in the first updateItem.
   */
  private boolean bound = false;

  /////////// ドラッグ関係宣言ここから //////////////
  // 親のツリー
  protected final TreeView<EpochsCellModel> parentTree;
  // ドラッグ中のモデルをIDで保持する
  protected final Map<String, EpochsCellModel> cache;
  // セルの処理をするので「処理するモデル」を保持。移動の場合は「自分のモデル」だし、押し込む場合は「ターゲットのモデル」という感じ
  private EpochsCellModel tempModel;
  /**
   * This is always this cell, set in updateItem. The drag handlers draw and clear the drop line
   * through it.
   */
  private EpochsCell tempCell;
  // ドロップ位置を示すライン
  private Path moveLine;

  private void setBackColler() {
    this.moveLine.getElements().clear();
    this.moveLine.getElements().add(new MoveTo(5,this.cellContainer.getHeight() - 3));
    this.moveLine.getElements().add(new LineTo(this.cellContainer.getWidth() - 5,this.cellContainer.getHeight() - 3));
  }

  private void clearBackColler() {
    this.moveLine.getElements().clear();
  }

  /**
   * Only rows holding a file model start a drag. The model is stored in the shared cache under its
   * ID, and the ID goes on the dragboard as plain text so the target cell can fetch the model
   * back.
   */
  protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
    @Override public void handle(MouseEvent event) {
      // ファイルのみドラッグ可能
      if(tempModel !=null) {
        if(tempModel.getFileType()== FileType.FILE) {
          cache.put(tempModel.getID(), tempModel);
          if(tempModel.getID() == null) return;

          Dragboard db = startDragAndDrop(TransferMode.MOVE);
          ClipboardContent content = new ClipboardContent();
          content.put(DataFormat.PLAIN_TEXT,tempModel.getID());
          db.setContent(content);
          event.consume();
        }
      }
    }
  };

  /**
   * A cell accepts the drop only when it holds a model whose ID differs from the dragged one.
   * Empty cells and the dragged row itself therefore refuse it and show no line.
   */
  protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
    public void handle(DragEvent event) {
      if (event.getDragboard().hasString()) {
        String id = event.getDragboard().getString();
        if(tempModel != null && !id.equals(tempModel.getID())) {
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
        String id = event.getDragboard().getString();
        // Clears the line when the pointer leaves. The dragged row itself is skipped because it
        // never drew one.
        if(tempModel == null || !id.equals(tempModel.getID())) {
          tempCell.clearBackColler();
        }
      }
      event.consume();
    }
  };

  protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
    @Override public void handle(DragEvent event) {
      if(tempModel.getID() == null) return;
      EpochsCellModel model = cache.get(event.getDragboard().getString());
      if(tempModel.getID().equals(model.getID())) return;

      // search compares models by reference from the root. A model that is not found is wrapped in
      // a new plain TreeItem so it can still be inserted.
      TreeItem<EpochsCellModel> dragItem = search(parentTree.getRoot(), model);
      if(dragItem==null) {
        dragItem = new TreeItem<EpochsCellModel>(model);
      }
      TreeItem<EpochsCellModel> dropItem = search(parentTree.getRoot(), tempModel);

      // With a MOVE transfer the item is first removed by ID from its current parent, so it is not
      // listed under two parents once it is added below.
      if(event.getTransferMode() == TransferMode.MOVE) {
        if (dragItem.getParent() != null) {
          FilterableTreeItem<EpochsCellModel> parentItem = (FilterableTreeItem<EpochsCellModel>) dragItem.getParent();
          parentItem.deleteItem(model.getID());
        }
      }

      // Dropping on a file hands the dragged item to that file's parent through addNextItem, keyed
      // by the target's ID. Dropping on a folder makes the same call on the folder itself. Both
      // casts need FilterableTreeItem nodes.
      if(dropItem.getValue().getFileType()==FileType.FILE) { // ファイルなら親フォルダに入れる
        FilterableTreeItem<EpochsCellModel> parentItem = (FilterableTreeItem<EpochsCellModel>) dropItem.getParent();
        parentItem.addNextItem(tempModel.getID(), dragItem);
      } else if(dropItem.getValue().getFileType()==FileType.DIRECTORY) { // ディレクトリなら無条件に入れる
        FilterableTreeItem<EpochsCellModel> parentItem = (FilterableTreeItem<EpochsCellModel>) dropItem;
        parentItem.addNextItem(tempModel.getID(), dragItem);
      }

      event.setDropCompleted(true);

      event.consume();
    }
  };

  /**
   * Runs on the source cell when the drag ends and saves the whole tree from the root without
   * checking whether the drop completed. A save failure is printed and the event is left
   * unconsumed.
   */
  protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
    @Override public void handle(DragEvent event) {
      if(tempModel != null && tempModel.getID() == null) return;
      try {
        new EpochsTreeDAO(seriesName).saveData((FilterableTreeItem<EpochsCellModel>) parentTree.getRoot());
      } catch(Exception e) {
        e.printStackTrace();
        return;
      }
      event.consume();
    }
  };

  private TreeItem<EpochsCellModel> search(EpochsCellModel model) {
    return search(this.parentTree.getRoot(), model);
  }
  /**
   * Depth-first search by reference equality that returns the first match or null. It walks
   * getChildren, not the internal children list that saving uses.
   */
  private TreeItem<EpochsCellModel> search(TreeItem<EpochsCellModel> current, EpochsCellModel model) {

    TreeItem<EpochsCellModel> result = null;

    if (current.getValue() == model) {
      result = current;
    } else if (!current.isLeaf()) {
      for(TreeItem<EpochsCellModel> child: current.getChildren()) {
        result = search(child, model);
        if(result != null) {
          break;
        }
      }
    }

    return result;
  }

  ////////////////// ドラッグ関係宣言ここまで //////////////

  public EpochsCell(EpochsPane subplotPane, TreeView<EpochsCellModel> parentTree, Map<String, EpochsCellModel> cache,String seriesName) {

    // The controls are built before the style step, which sets a font on sceneName and needs it to
    // exist. The handlers then register this cell both as a drag source and as a drop target.
    this.subplotPane = subplotPane;
    this.parentTree = parentTree;
    this.cache = cache;
    this.seriesName = seriesName;

    //コントロール初期化
    initComponent();

    //コントロールスタイル初期化
    initStyle();

    /////// ドラッグ関係イベント紐づけここから ///////////////
    setOnDragDetected(onDragDetectedHandler);
    setOnDragDone(onDragDoneHandler);

    setOnDragOver(onDragOverHandler);
    setOnDragDropped(onDragDroppedHandler);
    setOnDragExited(OnOnDragExitedHandler);
    /////// ドラッグ関係イベント紐づけここまで ///////////////

  }

  private void initStyle() {

    sceneName.setFont(new Font("System Bold",18));

  }

  /**
   * Builds the layout once per cell: a VBox holding a title row with the icon and name, the period
   * text with the net-time tooltip installed by TooltipBehavior, the description, the tag row and,
   * last, the red 5 px drop-line path.
   */
  private void initComponent() {

    this.cellContainer = new VBox();

    HBox titleContainer = new HBox();
    VBox.setVgrow(titleContainer, Priority.NEVER);
    titleContainer.setStyle("-fx-spacing: 3;");
    this.cellContainer.getChildren().add(titleContainer);
    this.ivCategory = new ImageView();
    titleContainer.getChildren().add(this.ivCategory);
    this.sceneName = new Text();
    VBox.setVgrow(this.sceneName, Priority.NEVER);
    titleContainer.getChildren().add(this.sceneName);

    this.txtEraTime = new Text();
    VBox.setVgrow(this.txtEraTime, Priority.ALWAYS);
    this.cellContainer.getChildren().add(this.txtEraTime);

    this.behavior = new TooltipBehavior();
    this.txtNetTime = new Tooltip();
    this.behavior.install(this.txtEraTime, this.txtNetTime);

    this.outline = new Text();
    VBox.setVgrow(this.outline, Priority.ALWAYS);
    this.cellContainer.getChildren().add(this.outline);

    this.tagContainer = new HBox();
    VBox.setVgrow(this.tagContainer, Priority.NEVER);
    this.cellContainer.getChildren().add(this.tagContainer);

    /* 線コントロールを動的生成 */
    this.moveLine = new Path();
    this.moveLine.setFill(null);
    this.moveLine.setStroke(Color.RED);
    this.moveLine.setStrokeWidth(5);

    this.cellContainer.getChildren().add(this.moveLine);

  }

  @Override
  protected void updateItem(EpochsCellModel cellModel, boolean empty) {

    // After the base update, the model is recorded for the drag handlers even when the cell is
    // empty, so an empty cell holds null and refuses drops.
    super.updateItem(cellModel, empty);

    /* ドラッグ用 */
    this.tempModel = cellModel;
    this.tempCell = this;

    // The wrap width follows the tree width minus 25 px and is bound only once. getTreeView must
    // already be set at the first update.
    if(!this.bound) {
      this.outline.wrappingWidthProperty().bind(this.getTreeView().widthProperty().subtract(25));
      this.bound = true;
    }

    if (empty) {
      this.setText(null);
      this.setGraphic(null);
    } else {

      // Folder rows blank and unmanage the period, description and tag rows so that they take no
      // layout space, leaving only the icon and the name.
      if(cellModel.getFileType()==FileType.DIRECTORY) {
          this.ivCategory.setImage(ResourceManager.getInstance().getDirImage());
          this.sceneName.setText(cellModel.toString());
          this.txtEraTime.setText("");
          this.txtEraTime.setManaged(false);

          this.outline.setText("");
          this.outline.setManaged(false);

          this.tagContainer.getChildren().clear();
          this.tagContainer.setManaged(false);

          /* コンテキストメニュー生成 */
          this.setContextMenu(this.getMenu(cellModel));

      } else if(cellModel.getFileType()==FileType.FILE) {

        this.ivCategory.setImage(ResourceManager.getInstance().getFileImage());
        try {
          // The model is read through EpochsDAO on every update of a file row rather than being
          // kept in the cell.
          EpochsDAO dao = new EpochsDAO(this.seriesName,cellModel.getFileName());
          EpochsModel model = dao.loadData();
          if(model != null) {

            this.sceneName.setText(model.getTextName());

            //期間情報設定
            TimeModel startDate = model.getStartDate();
            TimeModel endDate = model.getEndDate();

            //経過時間情報初期化
            CalcTimeModel calcTimeModel = new CalcTimeModel(this.seriesName,startDate,endDate);
            String timeTxt = calcTimeModel.getTimeTxt();
            // The period text and its tooltip are shown only when the computed text is not empty.
            if(timeTxt.length() > 0 ) {
              this.txtEraTime.setText(calcTimeModel.getTimeTxt());
              this.txtNetTime.setText(calcTimeModel.getNetTimeTxt());
              this.txtEraTime.setManaged(true);
            } else {
              this.txtEraTime.setText("");
              this.txtEraTime.setManaged(false);
            }

            //概要部分
            this.outline.setText(model.getDescription());

            //タグ初期化
            this.tagContainer.getChildren().clear();
            if(model.getTags() != null) {
              // Tags are separated by single spaces, and empty pieces from doubled or trailing
              // spaces are skipped. For example, "a  b " yields links for a and b only.
              String[] tags = model.getTags().split(" ", -1);
              for (int i = 0; i < tags.length; i++) {
                if (tags[i].length() > 0)
                  this.tagContainer.getChildren().add(createTagLink(tags[i]));
              }
            }

            // The description and tag rows are managed only when they have content, so an empty
            // row adds no height.
            if(this.outline.getText().length() > 0) this.outline.setManaged(true);
            else this.outline.setManaged(false);

            if(this.tagContainer.getChildren().size() > 0) this.tagContainer.setManaged(true);
            else this.tagContainer.setManaged(false);

          } else {
            // When no model comes back, the row falls back to the file name. If the file itself is
            // missing, the description shows a message asking for the entry to be deleted.
            this.sceneName.setText(cellModel.getFileName());
            this.outline.setText("");
            this.outline.setManaged(false);
            this.tagContainer.getChildren().clear();
            this.tagContainer.setManaged(false);
            this.txtEraTime.setText("");
            if (!dao.existsFile()) {
              this.outline.setManaged(true);
              this.outline.setText("ファイルがありませんので削除してください");
            }
          }
        } catch (Exception e) {
          // Load errors are only printed, and any controls not yet updated keep their previous
          // values.
          e.printStackTrace();
        }

        this.setContextMenu(null);
      }

      this.setGraphic(cellContainer);
    }

  }

  private Hyperlink createTagLink(String linkName) {

    final Hyperlink link = new Hyperlink(linkName);
    link.setTextFill(Color.PALEVIOLETRED);
    //ダブルクリック時処理
    link.setOnMouseClicked(event -> {
      // Only a primary-button click with a count of two or more puts the tag into the pane's
      // search text.
      boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY)&&event.getClickCount() >= 2;
      if(doubleClick) {
        try {
          this.subplotPane.setSearchText(linkName);
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });

    return link;
  }

  /**
   * Carries the name typed in the rename dialog out of the result converter.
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

  public ContextMenu getMenu(EpochsCellModel model) {

    final ContextMenu contextMenu = new ContextMenu();
    final MenuItem renameMenu = new MenuItem("　時代区分名の変更　");
    renameMenu.setOnAction(evt -> {

      // The item is hidden while the dialog is open and is shown again afterwards, whatever the
      // outcome.
      renameMenu.setVisible(false);
      Optional<DialogData> result = this.displayDirDialog();

      /* ディレクトリ名を再設定 */
      if(result.isPresent() && result.get().getName().length() > 0) {
        // Only a non-empty name from the OK button is applied. The model's name property is
        // changed in place, so the row's text follows, and then the whole tree is saved and the
        // view pane refreshed.
        model.sceneNameProperty().set(result.get().getName());
        try {
          EpochsTreeDAO treeDao = new EpochsTreeDAO(this.seriesName);
          treeDao.saveData((FilterableTreeItem<EpochsCellModel>) this.parentTree.getRoot());
          ResourceManager.getInstance().refreshViewPane();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }

      renameMenu.setVisible(true);
    });
    contextMenu.getItems().add(renameMenu);
    return  contextMenu;

  }

  /*
    TODO:フォルダ用ダイアログ　共通化したい
   */
  private Optional<DialogData> displayDirDialog() {

    // The dialog opens 200 px right of and 300 px below the position held by ResourceManager.
    Dialog<DialogData> dialog = new Dialog<>();

    // Create the custom dialog.
    dialog.setX(ResourceManager.getInstance().getX() + 200);
    dialog.setY(ResourceManager.getInstance().getY() + 300);
    dialog.setTitle("フォルダ名の変更");
    dialog.setHeaderText("フォルダ名を変更します。 \nフォルダ名を入力してください。");
    dialog.setResizable(true);
    dialog.getDialogPane().setPrefSize(480, 320);

    GridPane mainContent = new GridPane();
    mainContent.setAlignment(Pos.CENTER);
    mainContent.setHgap(10);
    mainContent.setVgap(10);
    mainContent.setPadding(new Insets(20, 35, 20, 35));
    dialog.getDialogPane().setContent(mainContent);

    Label label1 = new Label("フォルダ名: ");
    TextField text1 = new TextField();
    // runLater defers the focus request until showAndWait has opened the dialog.
    Platform.runLater(() -> text1.requestFocus()); // テキストボックスにフォーカス
    text1.setPrefWidth(300);

    // mainContent.add(<コントロール>, <列番号(１～)>, <行番号>);
    mainContent.add(label1, 1, 1);
    mainContent.add(text1, 2, 1);

    // Add buttons.
    ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
    ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

    dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);

    dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
      @Override
      public DialogData call(ButtonType b) {

        // Only the OK button yields data. Cancel or closing returns null, which showAndWait
        // reports as an empty Optional.
        if (b == buttonTypeOk) {
          return new DialogData(text1.getText());
        }

        return null;
      }
    });

    return dialog.showAndWait();

  }
}
