/*
 * Shows one title's episodes as a filterable tree, with navigation back to the series and title
 * lists, a search field and buttons to add a folder, add an episode or delete the selection. The
 * tree is read through EpisodeTreeDAO into modelRoot, and its filter predicate is bound to the
 * search field's text, so each keystroke re-filters the tree. Adding or deleting changes the
 * in-memory tree first and then writes the whole tree back with EpisodeTreeDAO.saveData. Episode
 * files live under the title path in an "episode" folder: EpisodeDAO writes them and this class
 * deletes them. The constructor must build the search field before the tree, and deleteFile must
 * set scenarioPath before deletTreeItem reads it.
 */
package co.weldebex.view.title.episode;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.episode.dao.EpisodeTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Accordion;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.tree.FilterableTreeItem;
import utility.node.tree.SearchText;
import utility.node.tree.TreeItemPredicate;
import utility.tooltip.TooltipBehavior;

public class EpisodePane extends AnchorPane implements IViewPane
{
  /**
   * Fixed at construction. Together with titleName it is passed to every DAO, navigation link and
   * editor this pane creates.
   */
  private String seriesName;
  private String titleName;
  /**
   * Assigned only in deleteFile, just before deletTreeItem uses it to resolve episode file paths.
   */
  private Path scenarioPath;
  /**
   * Created in createFileter. Both the tree's filter binding and noticeSearch read its text live.
   */
  private TextField filterField;
  private TreeView<EpisodeCellModel> treeView;
  /**
   * Holds the whole unfiltered tree. refresh replaces it with a newly loaded object, so its filter
   * binding has to be made again each time.
   */
  private FilterableTreeItem<EpisodeCellModel> modelRoot;
  /**
   * Kept from createTreeView so refresh can reload through the same DAO. The add and delete
   * methods each build their own local DAO to save.
   */
  private EpisodeTreeDAO treeDao;
  /**
   * A single map handed to every EpisodeCell the cell factory creates, so all cells share the same
   * instance.
   */
  private Map<String, EpisodeCellModel> cache =  new HashMap<>();  

  /**
   * 
   * @param seriesName シリーズ名
   * @param titleName タイトル名 */
  public EpisodePane(final String seriesName, final String titleName)
  {
    this.seriesName = seriesName;
    this.titleName = titleName;

    // The outer row is anchored 10 px from every edge, so it stretches with the pane. Category
    // buttons go on the left and the main column on the right.
    final HBox box = new HBox();
    box.setSpacing(10);
    AnchorPane.setTopAnchor(box, 10.0);
    AnchorPane.setLeftAnchor(box, 10.0);
    AnchorPane.setRightAnchor(box, 10.0);
    AnchorPane.setBottomAnchor(box, 10.0);
    getChildren().add(box);

    // カテゴリボタン
    final Node buttons = createCategoryButton();
    box.getChildren().add(buttons);

    // メイン
    final VBox vbox =new VBox();
    vbox.setSpacing(10);
    box.getChildren().add(vbox);
    HBox.setHgrow(vbox, Priority.ALWAYS);
    
    // パンくずリスト
    final Node pankuzuPane = createPankuzu();
    vbox.getChildren().add(pankuzuPane);
    
    // 検索ボックス
    final Node filterPanel = createFileter();
    // createFileter has to run before createTreeView, because the tree's filter binding reads
    // filterField, which stays null until this point.
    vbox.getChildren().add(filterPanel);

    // ツリービューの作成
    final Node view = createTreeView();
    vbox.getChildren().add(view);

    final Node buttonBox = createActionButton();
    vbox.getChildren().add(buttonBox);
  }

  /**
   * ボタンを生成する */
  private Node createCategoryButton()
  {
    final Accordion accordion = new Accordion();

    // シリーズ選択ボタン
    final SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
    accordion.getPanes().add(seriesPane);

    // タイトル選択ボタン
    final TitleButtonPane pane = new TitleButtonPane(seriesName, titleName);
    accordion.getPanes().add(pane);

    // The title pane starts expanded, because the user is already inside this title.
    accordion.setExpandedPane(pane);

    return accordion;
  }

  // パンくずリスト
  private Node createPankuzu()
  {
    // パンくずリスト
    final HBox pankuzuBox = new HBox();
    // Negative top and bottom padding pulls the 10-pt links and separators into a tighter row.
    pankuzuBox.setPadding(new Insets(-5.0, 0.0, -5.0, 0.0));
    pankuzuBox.setAlignment(Pos.CENTER_LEFT);
    pankuzuBox.setSpacing(3.0);

    // シリース名
    final Hyperlink seriesHLink = new Hyperlink(seriesName);
    // Names over 8 characters get -4 px right padding to pull the ">" separator closer, and both
    // links are capped at 70 px wide.
    if (seriesName.length() > 8)
    {
      // padding(top, right, bottom, left)
      seriesHLink.setPadding(new Insets(0.0, -4.0, 0.0, 0.0));
    }
    seriesHLink.setFont(new Font(10.0));
    seriesHLink.setMaxWidth(70.0);
    // Clicking the series name swaps the centre content for the TITLE_LIST pane of this series.
    seriesHLink.setOnMouseClicked(event ->
    {
      final Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
      ResourceManager.getInstance().changeCenterContent(node);
    });
    pankuzuBox.getChildren().add(seriesHLink);
    
    final Label label1= new Label(">");
    label1.setFont(new Font(10.0));
    pankuzuBox.getChildren().add(label1);

    // タイトル名
    final Hyperlink titleHLink = new Hyperlink(titleName);
    if (titleName.length() > 8)
    {
      titleHLink.setPadding(new Insets(0.0, -4.0, 0.0, 0.0));
    }
    titleHLink.setFont(new Font(10.0));
    titleHLink.setMaxWidth(70.0);
    // Clicking the title name opens the SCENARIO_LIST pane for this series and title.
    titleHLink.setOnMouseClicked(event ->
    {
      final Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
      ResourceManager.getInstance().changeCenterContent(node);
    });
    pankuzuBox.getChildren().add(titleHLink);
    
    final Label label2 = new Label(">");
    label2.setFont(new Font(10.0));
    pankuzuBox.getChildren().add(label2);
    
    // The current level is plain text, not a link, and is marked with a larger red font.
    final Label currentLabel = new Label("エピソード");
    currentLabel.setFont(new Font(12.0));
    currentLabel.setTextFill(Color.RED);
    pankuzuBox.getChildren().add(currentLabel);

    return pankuzuBox;
  }

  // 検索ボックス
  private Node createFileter()
  {
    final HBox box = new HBox();
    box.setAlignment(Pos.CENTER);
    final Label  filterLabel = new Label("検索：");
    box.getChildren().add(filterLabel);

    // Grows to fill the row. Its textProperty drives the tree filter once createTreeView binds it.
    filterField = new TextField();
    HBox.setHgrow(filterField, Priority.ALWAYS);
    box.getChildren().add(filterField);

    return box;
  }

  // 検索テキストのセット
  public void setSearchText(final String searchText)
  {
    // Setting the text fires the predicate binding, so the tree filters straight away, just as if
    // the user had typed.
    filterField.setText(searchText);
  }

  private Node createTreeView()
  {
    /* ツリービューの生成 */
    treeView = new TreeView<>();
    // The root is hidden, so its children appear as the top-level rows.
    treeView.setShowRoot(false);

    // ツリービューに優先順位Alwaysを設定する。
    VBox.setVgrow(treeView, Priority.ALWAYS);

    /* モデル作成 */
    try
    {
      // tree生成
      treeDao = new EpisodeTreeDAO(seriesName, titleName);
      // Loads the saved tree for this series and title. Any failure, including in the DAO
      // constructor, falls through to an empty root.
      modelRoot = treeDao.loadData();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A root with a null value keeps the view and the filter binding working with nothing in the
      // tree.
      modelRoot = new FilterableTreeItem<>(null);
    }

    // 検索ボックスの入力に合わせてフィルタを更新する
    modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
        filterField.textProperty()));

    modelRoot.setExpanded(true);
    // The root is installed after its predicate is bound, so the first display is already filtered
    // by any existing text.
    treeView.setRoot(modelRoot);

    /* セルファクトリー */
    treeView.setCellFactory(p -> new EpisodeCell(this, p, cache, seriesName, titleName));

    // ダブルクリックでエディタを開く
    treeView.setOnMouseClicked(event ->
    {
      // Only a primary-button click with a click count of 2 or more counts. A single click just
      // selects.
      final boolean doubleClicked = (event.getButton().equals(MouseButton.PRIMARY) && event
          .getClickCount() >= 2);

      // A double-click on empty space can leave nothing selected, and that case is ignored.
      if (doubleClicked && treeView.getSelectionModel().getSelectedItem() != null)
      {
        @SuppressWarnings("unchecked")
        final EpisodeCellModel cellModel =
            treeView.getSelectionModel().getSelectedItem().getValue();

        // ファイルの場合のみエディタを表示する
        if (cellModel.getFileType() == FileType.FILE)
        {
          // Editor Argsを生成する, Managerを呼び出し画面を表示
          final EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.title.episode.EpisodeEditor", seriesName,
              titleName, cellModel.getFileName());
          // The editor is named by class string and given the series, title and episode file name.
          // Folders never reach this call.
          ResourceManager.getInstance().createEditor(editorArgs);
        }
      }
      // The event is consumed on every click, not only when an editor is opened.
      event.consume();
    });

    return treeView;
  }

  /**
   * TreeView/TextFieldで使える処理model
   * 
   * @return TreeView/TextFieldで使える処理model
   */
  private TreeItemPredicate<EpisodeCellModel> searchTreeItemPredicate()
  {
    // Empty or null text returns null, so no predicate is installed. Any non-empty text returns
    // noticeSearch.
    if (!(filterField.getText() == null || filterField.getText().isEmpty()))
    {
      return this::noticeSearch;
    }
    return null;
  }

  /**
   * ノーティス検索.
   * 
   * - 名称<br>
   * - タグ
   * 
   * @param parent 対象アイテム
   * @param model 元になるモデルOBJ
   * @return ヒットした場合true
   */
  private boolean noticeSearch(final TreeItem<EpisodeCellModel> parent, final EpisodeCellModel model)
  {
    // A name match is a case-insensitive substring test: filter "EP" matches the name "Prologue
    // episode" because "ep" appears in it. Otherwise the raw, not lowercased, text goes to
    // SearchText.expr against the tags.
    final String txt = filterField.getText();

    // 名称から検索
    if (model.getName().toLowerCase().contains(txt.toLowerCase()))
    {
      return true;
    }

    // タグを検索
    return new SearchText().expr(model.getTags(), filterField.getText(), 0);
  }

  /**
   * アクションボタンBOXを返す
   * 
   * @return アクションボタンBOX
   */
  private Node createActionButton()
  {
    final HBox box = new HBox();
    box.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
    box.setSpacing(10.0);

    /* ディレクトリボタン */
    final Button addFolderButton = new Button();
    // The icon is loaded from the classpath. getResource returns null if the asset is missing, so
    // toString would then throw.
    final Image dirImage =
        new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
    addFolderButton.setGraphic(new ImageView(dirImage));
    addFolderButton.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(addFolderButton, new Tooltip("フォルダを追加します"));
    addFolderButton.setPrefWidth(200.0);
    addFolderButton.setPrefHeight(50.0);

    // Cancelling the dialog gives an empty Optional and creates nothing.
    addFolderButton.setOnAction(event ->
    {
      final Optional<DialogData> result = displayDirDialog();
      if (result.isPresent())
      {
        createDir(result.get());
      }
      event.consume();
    });

    /* シーン追加ボタン */
    final Button addButton = new Button();
    final Image addImage =
        new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
    addButton.setGraphic(new ImageView(addImage));
    addButton.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(addButton, new Tooltip("新しいエピソードを追加します"));
    addButton.setPrefWidth(200.0);
    addButton.setPrefHeight(50.0);

    // ファイルを追加した場合
    addButton.setOnAction(event ->
    {
      // getChildren of the root is counted, so only top-level entries count and folder contents do
      // not.
      final int treeSize = modelRoot.getChildren().size();
      // When Utility.isProductVersion rejects the count, an information alert is shown and no
      // episode dialog opens.
      if (!Utility.isProductVersion(treeSize))
      {
        final Alert alert = new Alert(AlertType.INFORMATION);
        alert.initOwner(EpisodePane.this.getScene().getWindow());
        alert.initModality(Modality.WINDOW_MODAL);
        alert.setTitle("確認");
        alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
        alert.showAndWait();
        // This early return skips event.consume().
        return;
      }

      // The episode is created only when the dialog returns a name through its OK button.
      final Optional<DialogData> result = displayDialog();
      if (result.isPresent())
      {
        createScene(result.get());
      }
      event.consume();
    });

    /* 削除ボタン */
    final Button deleteButton = new Button();
    final Image deleteImage =
        new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
    deleteButton.setGraphic(new ImageView(deleteImage));
    deleteButton.setStyle("-fx-padding: 3 3 3 3;");
    new TooltipBehavior().install(deleteButton,  new Tooltip("エピソードを削除します"));
    deleteButton.setPrefWidth(200.0);
    deleteButton.setPrefHeight(50.0);

    deleteButton.setOnAction(event ->
    {
      // 未選択の場合は処理なし
      if (treeView.getSelectionModel().isEmpty())
      {
        // With nothing selected there is nothing to delete, and no confirmation is shown.
        return;
      }

      final Alert alert = new Alert(AlertType.CONFIRMATION);
      alert.setTitle("削除確認");
      alert.setContentText("本当に削除してよろしいですか？");
      alert.initOwner(EpisodePane.this.getScene().getWindow());
      alert.initModality(Modality.WINDOW_MODAL);

      // Only OK runs deleteFile. Any other answer leaves both the tree and the files untouched.
      if (alert.showAndWait().get() == ButtonType.OK)
      {
        // ファイル削除, カテゴリからアイテム削除, 設定保存
        deleteFile();
      }

      event.consume();
    });

    // The add-episode button comes first on screen, even though the folder button is built before
    // it.
    box.getChildren().addAll(addButton, addFolderButton, deleteButton);

    return box;
  }

  /**
   * エピソード作成ダイアログ.
   * 
   * @return ダイアログに入力されたエピソード名
   */
  private Optional<DialogData> displayDialog()
  {
    // 画面表示位置修正
    final Dialog<DialogData> dialog = new Dialog<>();
    // The dialog is placed 200 px right of and 300 px below the position ResourceManager reports.
    dialog.setX(ResourceManager.getInstance().getX()+200);
    dialog.setY(ResourceManager.getInstance().getY()+300);

    // Create the custom dialog.
    dialog.setTitle("新規エピソードの作成");
    dialog.setHeaderText("新しいエピソードを作成します。 \nエピソード名を入力してください。");
    dialog.setResizable(true);// サイズ変更可能
    dialog.getDialogPane().setPrefSize(480, 320);// デフォルトサイズ設定
    final GridPane grid = new GridPane();
    grid.setAlignment(Pos.CENTER);
    grid.setHgap(10);
    grid.setVgap(10);
    grid.setPadding(new Insets(20, 35, 20, 35));

    dialog.getDialogPane().setContent(grid);

    final Label label = new Label("エピソード名: ");
    final TextField text = new TextField("新規エピソード");
    // Focus is requested later on the FX thread, so it lands after the dialog is shown rather than
    // before it exists.
    Platform.runLater(() -> text.requestFocus());
    text.setPrefWidth(300.00);
    grid.add(label, 1, 1);
    grid.add(text, 2, 1);

    // 決定ボタンが押された場合に入力結果を返す
    final ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
    final ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
    dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);

    // OK gives a DialogData with the current field text, possibly empty. Cancel gives null, which
    // showAndWait turns into an empty Optional.
    dialog.setResultConverter(new Callback<ButtonType, DialogData>()
    {
      @Override
      public DialogData call(ButtonType b)
      {
        if (b == okButton)
        {
          return new DialogData(text.getText());
        }
        return null;
      }
    });

    // The dialog is modal to this pane's window. showAndWait blocks until it closes, so the pane
    // must already be in a scene.
    dialog.initOwner(EpisodePane.this.getScene().getWindow());
    dialog.initModality(Modality.WINDOW_MODAL);
    return dialog.showAndWait();
  }

  /**
   * フォルダ作成ダイアログ.
   * 
   * @return ダイアログに入力されたフォルダ名(名前のみ)
   */
  private Optional<DialogData> displayDirDialog()
  {
    // 画面表示位置修正
    final Dialog<DialogData> dialog = new Dialog<>();
    // Same layout and result rules as displayDialog, with folder wording and a default of
    // "新規フォルダ".
    dialog.setX(ResourceManager.getInstance().getX()+200);
    dialog.setY(ResourceManager.getInstance().getY()+300);
    
    // Create the custom dialog.
    dialog.setTitle("フォルダの作成");
    dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
    dialog.setResizable(true);// サイズ変更可能
    dialog.getDialogPane().setPrefSize(480, 320);// デフォルトサイズ設定
    final GridPane grid = new GridPane();
    grid.setAlignment(Pos.CENTER);
    grid.setHgap(10);
    grid.setVgap(10);
    grid.setPadding(new Insets(20, 35, 20, 35));

    dialog.getDialogPane().setContent(grid);

    final Label label = new Label("フォルダ名: ");
    final TextField text = new TextField("新規フォルダ");
    Platform.runLater(() -> text.requestFocus());
    text.setPrefWidth(300.00);
    grid.add(label, 1, 1);
    grid.add(text, 2, 1);

    // 決定ボタンが押された場合に入力結果を返す
    final ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
    final ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
    dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);

    dialog.setResultConverter(new Callback<ButtonType, DialogData>()
    {
      @Override
      public DialogData call(ButtonType b)
      {
        if (b == okButton)
        {
          return new DialogData(text.getText());
        }
        return null;
      }
    });

    dialog.initOwner(EpisodePane.this.getScene().getWindow());
    dialog.initModality(Modality.WINDOW_MODAL);
    return dialog.showAndWait();
  }

  /**
   * CreateDialog Model
   */
  private class DialogData
  {
    /**
     * The text typed in the dialog, taken as is with no trimming or checks.
     */
    private String name;

    DialogData(final String name)
    {
      this.name = name;
    }

    public String getName()
    {
      return name;
    }
  }

  @Override
  public void refresh()
  {
    // エクスプローラ更新
    try
    {
      // Reloads from the saved tree data, discarding the current in-memory tree.
      modelRoot = treeDao.loadData();
      // The new root is a new object, so the filter must be bound again or typing would stop
      // filtering.
      modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
          filterField.textProperty()));
      // Installing the new root drops the old expansion and selection state.
      treeView.setRoot(modelRoot);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * フォルダ追加
   * 
   * @param dialogData ダイアログ入力内容
   */
  @SuppressWarnings("unchecked")
  private EpisodeCellModel createDir(final DialogData dialogData)
  {
    // 内部データ追加
    final String name = dialogData.getName();
    // A folder has no file on disk. The generated ID sits in the slot where createScene puts the
    // file name.
    final String uuid7 = Utility.getUUID(7);
    final EpisodeCellModel episodeCellModel =
        new EpisodeCellModel(FileType.DIRECTORY, uuid7, name);
    final FilterableTreeItem<EpisodeCellModel> item = new FilterableTreeItem<>(episodeCellModel);

    try
    {
      // This local DAO shadows the field, and is used only to save.
      EpisodeTreeDAO treeDao = new EpisodeTreeDAO(seriesName, titleName);

      // フォルダ非選択
      if (treeView.getSelectionModel().isEmpty())
      {
        // With no selection the folder goes at the top level.
        modelRoot.getInternalChildren().add(item);
      }
      else
      {
        // 選択チェイルがファイルの場合
        FilterableTreeItem<EpisodeCellModel> selectedItem=
            (FilterableTreeItem<EpisodeCellModel>) treeView.getSelectionModel().getSelectedItem();

        // Selecting an episode places the new folder beside it, under that episode's parent, which
        // for a top-level episode is modelRoot. Selecting a folder places the new one inside it.
        if (selectedItem.getValue().getFileType() == FileType.FILE)
        {
          FilterableTreeItem<EpisodeCellModel> parent=
              (FilterableTreeItem<EpisodeCellModel>) selectedItem.getParent();
          parent.getInternalChildren().add(item);
        }
        else
        {
          selectedItem.getInternalChildren().add(item);
        }
      }

      // The whole tree is saved, not just the new item. A failure is only printed, and the item
      // stays in the view.
      treeDao.saveData(modelRoot);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The model is returned even if the save failed.
    return episodeCellModel;
  }

  /**
   * シーン追加
   * 
   * @param dialogData ダイアログ入力内容
   */
  @SuppressWarnings("unchecked")
  private EpisodeCellModel createScene(final DialogData dialogData)
  {
    // 内部データ追加
    final String name = dialogData.getName();
    final String uuid7 = Utility.getUUID(7);
    // If getUUID returned "k3f9a2b", the file would be "k3f9a2b.epi", stored as <title
    // path>/episode/k3f9a2b.epi.
    final String fileName = uuid7 + "." + "epi";
    final EpisodeCellModel episodeCellModel = new EpisodeCellModel(FileType.FILE, fileName, name);

    final String pathStr = Utility.getTitlePath(seriesName, titleName).toString();
    // Used for the error messages and for removing the file again if saving the tree fails.
    final Path path = Utility.getPath(pathStr, "episode", fileName);
    
    // ファイル保存
    try
    {
      // A new episode starts with the typed name and an empty description.
      final EpisodeModel model = new EpisodeModel();
      model.setFileName(fileName);
      model.setTextName(name);
      model.setDescription("");
      
      EpisodeDAO episodeDao = new EpisodeDAO(seriesName, titleName, fileName);
      // The file is written before the tree is touched. If writing fails, an alert names the path
      // and the method returns null, so the tree never refers to a file that is not there.
      episodeDao.saveData(model);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      final Alert alert = new Alert(AlertType.ERROR);
      alert.setTitle("エラー");
      alert.setHeaderText(null);
      alert.setContentText(path.toString() + " が作成できませんでした。\n" + "ディレクトリが無いかアクセス権が無いか確認してください。");
      alert.initOwner(EpisodePane.this.getScene().getWindow());
      alert.initModality(Modality.WINDOW_MODAL);
      alert.showAndWait();

      return null;
    }

    // ツリーへ追加して保存
    try
    {
      // tree生成
      EpisodeTreeDAO treeDao = new EpisodeTreeDAO(seriesName, titleName);

      // 選択したツリーへcell追加
      FilterableTreeItem<EpisodeCellModel> item = new FilterableTreeItem<>(episodeCellModel);
      // Same placement rule as createDir: top level with no selection, beside a selected episode,
      // inside a selected folder.
      if (treeView.getSelectionModel().isEmpty())
      {
        modelRoot.getInternalChildren().add(item);
      }
      else
      {
        // 選択チェイルがファイルの場合
        FilterableTreeItem<EpisodeCellModel> selectedItem=
            (FilterableTreeItem<EpisodeCellModel>) treeView.getSelectionModel().getSelectedItem();

        if (selectedItem.getValue().getFileType() == FileType.FILE)
        {
          FilterableTreeItem<EpisodeCellModel> parent=
              (FilterableTreeItem<EpisodeCellModel>) selectedItem.getParent();
          parent.getInternalChildren().add(item);
        }
        else
        {
          selectedItem.getInternalChildren().add(item);
        }
      }

      // If adding or saving throws, the catch below removes the file that was just written.
      treeDao.saveData(modelRoot);
    }
    catch (Exception e)
    {
      // ファイルの作成に成功している場合はファイルを削除
      try
      {
        e.printStackTrace();
        // Removing the file keeps the disk in step with the saved tree. The alert is then the same
        // creation-failure message.
        Files.delete(path);

        final Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("エラー");
        alert.setHeaderText(null);
        alert.setContentText(path + " が作成できませんでした。\n" + "ディレクトリが無いかアクセス権が無いか確認してください。");
        alert.initOwner(EpisodePane.this.getScene().getWindow());
        alert.initModality(Modality.WINDOW_MODAL);
        alert.showAndWait();
      }
      catch (Exception ee)
      {
        // The file could not be removed either, so the user is told to delete it by hand.
        e.printStackTrace();
        final Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("エラー");
        alert.setHeaderText(null);
        alert.setContentText(path + "の作成に失敗しました。\n" + "手動で削除してください。");
        alert.initOwner(EpisodePane.this.getScene().getWindow());
        alert.initModality(Modality.WINDOW_MODAL);
        alert.showAndWait();
      }
    }

    // On a tree-save failure the model is still returned, and the item stays in the in-memory
    // tree.
    return episodeCellModel;
  }


  /**
   * 選択しているファイルを削除する (ファイル｜フォルダ)
   */
  @SuppressWarnings("unchecked")
  public void deleteFile()
  {
    // Expects a selected item that has a parent. With no selection, getValue below would throw.
    final FilterableTreeItem<EpisodeCellModel> selectedItem =
        (FilterableTreeItem<EpisodeCellModel>) treeView.getSelectionModel().getSelectedItem();
    final EpisodeCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
    final FilterableTreeItem<EpisodeCellModel> parent =  (FilterableTreeItem<EpisodeCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();

    // viewの削除
    parent.deleteItem(model.getID());
    // Must be set here because deletTreeItem resolves every path from this field.
    scenarioPath = Utility.getTitlePath(seriesName, titleName);

    if (model.getFileType() == FileType.FILE)
    {
      // The episode file sits in the "episode" folder under the title path, named by the model's
      // file name.
      final Path path = Utility.getPath(scenarioPath, "episode", model.getFileName());
      if (Files.exists(path))
      {
        // ファイル削除
        try
        {
          // The tree is saved only after the file is gone. If the delete throws, the save is
          // skipped and an error alert names the path.
          Files.delete(path);

          // 設定保存
          EpisodeTreeDAO treeDao = new EpisodeTreeDAO(seriesName, titleName);
          treeDao.saveData(modelRoot);
        }
        catch (Exception e)
        {
          e.printStackTrace();

          final Alert alert = new Alert(AlertType.ERROR);
          alert.setTitle("エラー");
          alert.setHeaderText(null);
          alert.setContentText(path + " が削除できませんでした。");
          alert.initOwner(EpisodePane.this.getScene().getWindow());
          alert.initModality(Modality.WINDOW_MODAL);
          alert.showAndWait();
        }
      }
      // ファイルがない場合は設定保存のみ
      else
      {
        // 設定保存
        try
        {
          // The file is already missing from disk, so only the tree without the item is saved, and
          // errors are just printed.
          EpisodeTreeDAO treeDao = new EpisodeTreeDAO(seriesName, titleName);
          treeDao.saveData(modelRoot);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      // ディレクトリ内のファイルを再帰的に削除する
      try
      {
        // Every episode file under the folder, at any depth, is deleted before the tree is saved.
        // The first IOException stops the walk and skips the save.
        List<TreeItem<EpisodeCellModel>> children = selectedItem.getInternalChildren();
        for (TreeItem<EpisodeCellModel> child : children)
        {
          deletTreeItem(child);
        }

        EpisodeTreeDAO treeDao = new EpisodeTreeDAO(seriesName, titleName);
        treeDao.saveData(modelRoot);
      }
      catch (Exception e)
      {
        e.printStackTrace();

        final Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("エラー");
        alert.setHeaderText(null);
        alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
        alert.initOwner(EpisodePane.this.getScene().getWindow());
        alert.initModality(Modality.WINDOW_MODAL);
        alert.showAndWait();
      }
    }
    // Clearing the selection stops a second delete from acting on the item just removed.
    treeView.getSelectionModel().clearSelection();
  }

  /**
   * TreeItemを削除する 
   * 再帰的に行う
   * @param treeItem 削除対象
   */
  private void deletTreeItem(final TreeItem<EpisodeCellModel> treeItem) throws IOException
  {
    // Changes only files on disk, never the tree. deleteFile has already detached the item itself.
    if (treeItem.getValue().getFileType() == FileType.FILE)
    {
      final String fileName = treeItem.getValue().getFileName();
      Path path = Utility.getPath(scenarioPath, "episode", fileName);
      // A file that is already missing is skipped rather than treated as an error.
      Files.deleteIfExists(path);
    }
    else
    {
      // ディレクトリの場合は中身に対して行う
      for (TreeItem<EpisodeCellModel> child : ((FilterableTreeItem<EpisodeCellModel>) treeItem).getInternalChildren())
      {
        // Folders have no file of their own, so only their contents are visited, with nested
        // folders handled recursively.
        deletTreeItem(child);
      }
    }
  }
}
