/*
 * Editor pane for a character's abilities: a free-text area on top, with a list of attached
 * abilities below it on the left and, on the right, the selected ability's name link and read-only
 * description. Abilities are attached by clicking the add button. That click loads the series'
 * ability tree into a TreeView, which appears in a popup at the click point, and double-clicking a
 * file entry creates a list entry. load() fills the text area and the list from a
 * CharAbilityModel, and getModel() builds a new model from the current list contents. update() is
 * the one path that refreshes the right-hand detail view from an ability file name.
 */
package co.weldebex.editor.series.character.pane;

import co.weldebex.constant.FileType;
import co.weldebex.dao.common.AbilityListModel;
import co.weldebex.dao.series.ability.AbilityDAO;
import co.weldebex.dao.series.ability.AbilityModel;
import co.weldebex.dao.series.character.CharAbilityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.popup.AbilityPopupCell;
import co.weldebex.view.series.ability.AbilityCellModel;
import co.weldebex.view.series.ability.dao.AbilityTreeDAO;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Popup;
import javafx.util.Callback;

import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;

/**
 * キャラクターエディタの特技ペーン
 */
public class CharAbilityPane extends VBox
{
  /**
   * Window callback used to mark the editor dirty and to look up the current series name for every
   * DAO.
   */
  private IWindow  dirtyListener;
  private TextArea abilityTextArea;

  /**
   * indexItems is both what the list shows and what getModel() saves; entries are added and
   * removed only through it.
   */
  private ListView<AbilityListModel> indexList;    // 特技リスト
  private ObservableList<AbilityListModel> indexItems = FXCollections.observableArrayList();

  private Button attachAddButton;
  private Button attachDeletButton;

  /**
   * File name of the ability shown on the right, or null when nothing is shown; the hyperlink
   * opens this file.
   */
  private String     abilityFileName;
  private Hyperlink  abilityName;
  private TextArea   descriptionTextArea;
  /**
   * Keyed by each entry's UUID in insertion order. load() replaces it with the model's map and the
   * add handler puts into it, but deletion and saving use indexItems only.
   */
  private LinkedHashMap<String, AbilityListModel> abilityListModel;

  private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";    //comboboxがもつデフォルトスタイル

  // アビリティコンボボックス用設定
  Popup                                       popup = new Popup();
  /**
   * Tree of the series' abilities, reloaded from AbilityTreeDAO on each click of the add button
   * and shown inside the popup.
   */
  TreeView<AbilityCellModel>                  treeView;
  TreeItem<AbilityCellModel>                  treeRoot;
  /**
   * Screen coordinates of the last primary click on the add button, where createPopupTree() places
   * the popup.
   */
  private double                              popupXlocation = 0;
  private double                              popupYlocation = 0;

  public CharAbilityPane( IWindow dirtyListener )
  {
    this.dirtyListener = dirtyListener;
    abilityListModel = new LinkedHashMap<>();

    this.setSpacing( 10 );

    {
      Label title = new Label("特技");
      title.getStyleClass().add("titlePaneLabel");
      this.getChildren().addAll( title );
    }

    // 概要
    abilityTextArea = new TextArea();
    abilityTextArea.setMinHeight( 200 );
    this.getChildren().add( abilityTextArea );
    // Every edit to the free text marks the editor dirty, including the setText call in load().
    abilityTextArea.textProperty().addListener(( observable, oldValue, newValue ) -> this.dirtyListener.fireDirty());

    TwoColumnLayout layout = new TwoColumnLayout();
    layout.setPrefHeight( 1000 );
    this.getChildren().add( layout );
    {
      BorderPane indexPane = new BorderPane();
      layout.addLeftContent( indexPane );
      indexPane.setStyle( "-fx-background-color: white;" );

      // 特技リスト
      {
        Label label = new Label("特技");
        label.setPadding( new Insets( 5, 5, 3, 5 ) );
        label.setFont( new Font( 14 ) );
        indexPane.setTop( label );

        indexList = new ListView<>();
        indexList.setPrefHeight( 1000 );
        indexList.setPrefWidth(1000);
        indexList.setItems( indexItems );
        indexPane.setCenter( indexList );
        indexList.setCellFactory( new Callback<>()
        {
          @Override
          public ListCell<AbilityListModel> call( ListView<AbilityListModel> view )
          {
            return new ListCell<>()
            {
              @Override
              protected void updateItem( AbilityListModel model, boolean empty )
              {
                super.updateItem( model, empty );
                if( model == null || empty )
                {
                  setText( "" );
                } else
                {
                  if( model != null )
                  {
                    final String seriesName = dirtyListener.getSeriesName();
                    AbilityDAO dao = new AbilityDAO( seriesName, model.getLabelName() );
                    setText( dao.loadData().getTextName() );
                  }
                }
              }
            };
          }
        });
        // Any click on the list refreshes the detail view from the current selection, even a click
        // on empty space, and clears the view when nothing is selected.
        indexList.setOnMouseClicked( event ->
        {
          {
            AbilityListModel model = indexList.getSelectionModel().getSelectedItem();
            if( model != null )
            {
              update( model.getAbilityFileName() );
            } else
            {
              update( null );
            }
          }
        });

        // アビリティコンボボックス用設定
        treeView = new TreeView<AbilityCellModel>(  );
        treeView.setCellFactory( (p) ->
        {
          return new AbilityPopupCell( this.dirtyListener.getSeriesName() );
        } );
        treeView.setShowRoot( false );
        treeView.setOnMouseClicked( event -> {
          // Only a primary-button double click on an entry of type FILE attaches an ability; other
          // file types are ignored.
          boolean doubleClick = event.getButton().equals( MouseButton.PRIMARY ) && event.getClickCount() >= 2;
          if ( doubleClick )
          {
            TreeItem<AbilityCellModel> selectedNode = treeView.getSelectionModel().getSelectedItem();
            AbilityCellModel cellModel = selectedNode.getValue();

            if ( cellModel.getFileType() == FileType.FILE )
            {
              // アビリティから選択された場合

              // アビリティのファイル名取得
              String abilityFileName = cellModel.getFileName();

              // モデル作って追加する。
              {
                // 選択されたのアビリティをアビリティリストに追加する。
                AbilityListModel abilityItemModel = new AbilityListModel();
                // A new UUID per entry lets the same ability file be attached more than once. The
                // entry goes into both the map and the list, is selected and shown, the editor is
                // marked dirty, and then the popup closes.
                abilityItemModel.setUuid( Utility.getUUID( 5 ) );
                abilityItemModel.setAbilityFileName( abilityFileName);
                abilityListModel.put( abilityItemModel.getUuid(), abilityItemModel );
                indexItems.add( abilityItemModel );
                indexList.getSelectionModel().select( abilityItemModel );
                update( abilityItemModel.getAbilityFileName() );

                this.dirtyListener.fireDirty();
                popup.hide();
              }
            }
          }
        } );
        // Moving the mouse out of the tree closes the popup without attaching anything.
        treeView.setOnMouseExited( event ->
        {
          popup.hide();
        });

        // 追加削除ボタン
        VBox attachBox = new VBox();
        indexPane.setRight( attachBox );
        attachBox.setStyle( "-fx-padding: 3 3 3 3; -fx-spacing: 3;" );
        {
          Image image = null;

          attachAddButton = new Button();
          image = new Image( this.getClass().getResource( "/assets/image/common/plus.png" ).toString() );
          attachAddButton.setGraphic( new ImageView( image ) );
          attachAddButton.setStyle( "-fx-padding: 3 3 3 3;" );
          attachBox.getChildren().add( attachAddButton );

          // Steps run in order: check the entry limit against the current count, reload the
          // ability tree, then open the popup at the click point if the primary button was used.
          // If the tree fails to load, the error is printed and the popup still opens with the
          // previous root.
          attachAddButton.setOnMouseClicked( event ->
          {

            // アビリティが制限数を超えているかチェック
            if ( !Utility.isProductVersion( this.indexItems.size() ))
            {
              // Reached when Utility.isProductVersion rejects the current number of entries; the
              // modal information alert ends the handler before any popup opens.
              Alert alert = new Alert( Alert.AlertType.INFORMATION );
              alert.initOwner( this.getScene().getWindow() );
              alert.initModality( Modality.WINDOW_MODAL );
              alert.setTitle( "確認" );
              alert.setContentText( "ライセンスキーが登録されていないため制限がかかっています" );
              alert.showAndWait();

              return;
            }

            // アビリティ一覧検索
            try
            {
              final String seriesName = dirtyListener.getSeriesName();
              AbilityTreeDAO dao = new AbilityTreeDAO( seriesName );
              treeRoot = dao.loadData();
              treeRoot.setExpanded( true );
              treeView.setRoot( treeRoot );

            } catch( Exception e )
            {
              e.printStackTrace();
            }

            // ポップアップ用
            if( event.getButton() == MouseButton.PRIMARY )
            {
              // クリック位置でエントリ表示
              popupXlocation = event.getScreenX();
              popupYlocation = event.getScreenY();
              createPopupTree();
            }
          });

          attachDeletButton = new Button();
          image = new Image( this.getClass().getResource( "/assets/image/common/delete.png" ).toString() );
          attachDeletButton.setGraphic( new ImageView( image ) );
          attachDeletButton.setStyle( "-fx-padding: 3 3 3 3;" );
          attachBox.getChildren().add( attachDeletButton );
          // Removes the entry only from indexItems, which is what getModel() saves. Clearing the
          // selection and calling update(null) then empties the detail view.
          attachDeletButton.setOnAction( event ->
          {
            AbilityListModel model = indexList.getSelectionModel().getSelectedItem();
            if( model != null )
            {
              indexItems.remove( model );
              indexList.getSelectionModel().clearSelection();

              this.dirtyListener.fireDirty();

              update( null );
            }
          });
        }
      }
    }
    {
      HBox nameBox = new HBox();
      {
        abilityName = new Hyperlink();
        {
          // Opens the ability editor for the shown file through ResourceManager, and does nothing
          // when no ability is displayed.
          abilityName.setOnMouseClicked( event -> {
            if( this.abilityFileName != null )
            {
              EditorArgs editorArgs = new EditorArgs( "co.weldebex.editor.series.ability.AbilityEditor", this.dirtyListener.getSeriesName(), this.abilityFileName );
              ResourceManager.getInstance().createEditor( editorArgs );
            }
          });
        }
        nameBox.getChildren().addAll(
          new Label( "特技名：" ), abilityName );
        layout.addRightContent( nameBox );
      }

      descriptionTextArea = new TextArea();
      {
        // Read-only, because it only mirrors the description of the selected ability as loaded in
        // update().
        descriptionTextArea.setEditable( false );
        descriptionTextArea.setPrefWidth( 400 );
        descriptionTextArea.setPrefHeight( 1000 );
        layout.addRightContent( descriptionTextArea );
      }
    }
  }

  /**
   * アビリティ一覧用ポップアップのセット
   */
  private void createPopupTree()
  {
    // 一覧機構作成
    popup = new Popup();
    popup.setX( popupXlocation );
    popup.setY( popupYlocation );

    popup.getContent().add( treeView );
    popup.show(getScene().getWindow() );
  }

  /**
   * ロード
   * @param model 特技モデル
   */
  public void load( CharAbilityModel model )
  {
    // A null model leaves the pane unchanged. Otherwise update(null) clears the details of any
    // previously selected ability, and the list is rebuilt from the model's map in that map's
    // iteration order.
    if( model != null )
    {
      abilityTextArea.setText( model.getAbilityText() );

      // 特技リストの取得
      abilityListModel = model.getAbilityItemList();

      indexItems.clear();

      update( null );

      if( abilityListModel == null )
      {
        indexItems.clear();
        indexList.setItems( indexItems );
      } else
      {
        for( Map.Entry<String, AbilityListModel> entry : abilityListModel.entrySet() )
        {
          indexItems.add( entry.getValue() );
        }
        indexList.setItems( indexItems );

      }
    }
  }

  /**
   * アビリティの更新
   * @param abilityFileName アビリティファイル名
   */
  private void update( String abilityFileName )
  {
    // Dirty firing is switched off while the detail controls are written and switched back on at
    // the end, on both the loaded and the cleared path. An empty file name is handled the same way
    // as null.
    dirtyListener.noFireDirty();

    this.abilityFileName = abilityFileName;

    if( this.abilityFileName != null &&
        this.abilityFileName.length() > 0 )
    {
      final String seriesName = dirtyListener.getSeriesName();
      AbilityDAO dao = new AbilityDAO( seriesName, abilityFileName );

      AbilityModel model = dao.loadData();
      abilityName.setText( model.getTextName() );
      descriptionTextArea.setText( model.getDescription() );
    } else
    {
      abilityName.setText( "" );
      descriptionTextArea.setText( "" );
    }

    dirtyListener.setFireDirty();
  }


  /**
   * 保存するブロックを取得
   * @return 特技モデル
   */
  public CharAbilityModel getModel()
  {
    // Always returns a new model with the fixed UUID "charAbilityModel". Entries are re-keyed by
    // their own UUIDs in the list's current order, so if two entries shared a UUID, only one would
    // remain.
    CharAbilityModel model = new CharAbilityModel();

    // モデル作成
    model.setUuid( "charAbilityModel" );
    model.setAbilityText( abilityTextArea.getText() );

    // Itemリスト
    model.getAbilityItemList().clear();
    LinkedHashMap<String, AbilityListModel> itemList = new LinkedHashMap<>();
    for( AbilityListModel item : indexItems )
    {
      itemList.put( item.getUuid(), item );
    }
    model.setAbilityItemList( itemList );

    return model;
  }

  /**
   * 編集可。不可の設定
   * @param isEditable true:編集可, false：編集不可
   */
  public void setEditable( boolean isEditable )
  {
    // Only the free-text area and the add and delete buttons are toggled; the list selection and
    // the hyperlink stay usable.
    if( isEditable )
    {
      abilityTextArea.setEditable( true );
      attachAddButton.setDisable( false );
      attachDeletButton.setDisable( false );
    } else
    {
      abilityTextArea.setEditable( false );
      attachAddButton.setDisable( true );
      attachDeletButton.setDisable( true );
    }
  }
}
