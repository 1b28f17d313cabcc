/*
 * Renders one node of an area tree and lets the user move file nodes by drag and drop. Directory
 * cells show an icon, the name and a rename menu. File cells load their AreaModel through AreaDAO
 * on every update to show its name, description and clickable tags. A drag puts the file's model
 * into the cache map handed to the constructor and puts its ID on the dragboard. The drop target
 * looks the model up by that ID and relinks its tree item, and the source cell then saves the
 * whole tree through AreaTreeDAO.
 */
package co.weldebex.view.series.area;

import co.weldebex.constant.FileType;
import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.area.dao.AreaTreeDAO;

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

public class AreaCell extends TreeCell<AreaCellModel> {
	private AreaPane subplotPane;
	
	private String seriesName;
	
	private VBox cellContainer;
	private ImageView ivCategory;
	private Text sceneName;
	private Text outline;
	private HBox tagContainer;
	
	/**
	 * Set once the outline's wrapping width is bound, so updateItem binds only on its first call.
	 */
	private boolean bound = false;
	
	//このセルを含むTreeView
	protected final TreeView<AreaCellModel> parentTree;
	//Drag&Dropの一時的なキャッシュを TreeView より持ってくる
	protected final Map<String, AreaCellModel> cache;
	
	//自身をD&Dするための一時変数
	private AreaCellModel tempModel;
	//自身のセル(D&Dのエフェクト描画用)
	private AreaCell tempCell ;
	
	//区切り線
	private javafx.scene.shape.Path moveLine;
	
	/***** ドラッグイベント　*****/
	protected EventHandler<MouseEvent> onDragDetectedHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle( MouseEvent event ){

			// Only file items start a drag; directories and empty cells do nothing.
			if( tempModel == null ||
						tempModel.getFileType() != FileType.FILE
			) {
				return;
			}
			// The model is stored in the cache under its ID because the dragboard carries only
			// that ID as text, and the drop handler fetches the model back from the cache.
			cache.put( tempModel.getID(), tempModel );
			if( tempModel.getID() == null ) {
				return;
			}
			// MOVE is the only mode offered, and the drop handler checks for it before detaching
			// the item from its old parent.
			Dragboard dragboard = startDragAndDrop( TransferMode.MOVE );
			
			//ドラッグしたものを特定するためにModelのUUIDを記録
			ClipboardContent content = new ClipboardContent();
			content.put( DataFormat.PLAIN_TEXT, tempModel.getID() );
			dragboard.setContent( content );
			event.consume();
		}
	};
	/**
	 * ドラッグしているものが自分のItemではない場合にエフェクトをかける
	 */
	protected EventHandler<DragEvent> onDragOverHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle( DragEvent event ) {
			if( event.getDragboard().hasString() ) {
				String id = event.getDragboard().getString();

				// The red drop line and MOVE acceptance apply only to a different item. Hovering
				// over the dragged item's own cell, or over an empty cell, accepts nothing.
				if( tempModel != null && !id.equals( tempModel.getID() ) ) {
					tempCell.setBackColler();
					event.acceptTransferModes( TransferMode.MOVE );
				}
			}
			event.consume();
		}
	};
	
	/**
	 * ドラッグをやめて, Cellから外れた場合にエフェクトを解除する.
	 */
	protected EventHandler<DragEvent> OnOnDragExitedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle( DragEvent event ) {
			if( event.getDragboard().hasString() ) {
				String id = event.getDragboard().getString();
				if( tempModel == null || !id.equals( tempModel.getID() ) ) {
					tempCell.clearBackColler();
				}
			}
			event.consume();
		}
	};
	//Dropイベント
	protected EventHandler<DragEvent> onDragDroppedHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle( DragEvent event ) {
			// tempModel is this cell's own item, the drop target. The dragged model comes from the
			// cache by the dragboard ID, and a drop onto the same ID does nothing.
			if( tempModel.getID() == null ) {
				return;
			}
			AreaCellModel model = cache.get( event.getDragboard().getString() );
			if( tempModel.getID().equals( model.getID() ) ){
				return;
			}
			// search matches values by reference, so it finds the item holding this exact model
			// instance; when none does, a new TreeItem wraps the model.
			TreeItem<AreaCellModel> dragItem = search( parentTree.getRoot() , model );
			if( dragItem == null ) {
				dragItem = new TreeItem<AreaCellModel>( model );
			}
			TreeItem<AreaCellModel> dropItem = search( parentTree.getRoot() , tempModel );
			//ドラッグしたものを元の場所から削除
			if( event.getTransferMode() == TransferMode.MOVE &&
					dragItem.getParent() != null
			) {
				( (FilterableTreeItem<AreaCellModel> )dragItem.getParent() ).deleteItem( model.getID() );
			}

			// A file target gives the dragged item to its parent's addNextItem, and a directory
			// target gives it to its own; both calls pass the target's ID. The dragged item has
			// already been passed to deleteItem of its old parent above.
			if( dropItem.getValue().getFileType() == FileType.FILE ) {
				//ドロップしたときのアイテムがファイルの場合(要は自分)
				( ( FilterableTreeItem<AreaCellModel> )dropItem.getParent() ).addNextItem( tempModel.getID(), dragItem );
			}else if( dropItem.getValue().getFileType() == FileType.DIRECTORY ) {
				//ドロップしたときのアイテムがフォルダの場合(要は親)
				( (FilterableTreeItem<AreaCellModel> )dropItem ).addNextItem( tempModel.getID(), dragItem );
			}
			event.setDropCompleted( true );
			event.consume();
		}
	};
	//ドラッグ終了イベント
	protected EventHandler<DragEvent> onDragDoneHandler = new EventHandler<DragEvent>() {
		@Override
		public void handle( DragEvent event ) {
			// After a drag from this cell ends, the whole tree is written with AreaTreeDAO whether
			// or not a drop was completed. A save error is printed and the event is left
			// unconsumed.
			if( tempModel != null && tempModel.getID() == null ) {
				return;
			}
			AreaTreeDAO dao = null;
			try {
				dao = new AreaTreeDAO( seriesName );
				dao.saveData( (FilterableTreeItem< AreaCellModel > )parentTree.getRoot() );
			}catch( Exception e ) {
				e.printStackTrace();
				return;
			}
			event.consume();
		}
	};
	
	/**
	 * ドロップ位置を示す下線を描画する
	 */
	private void setBackColler() {
		// Draws the drop marker from the cell's current size. For a 300 by 60 container the line
		// runs from (5, 57) to (295, 57), five pixels in from each side and three above the
		// bottom.
		this.moveLine.getElements().clear();
		this.moveLine.getElements().add( new MoveTo( 5, this.cellContainer.getHeight() - 3 ) );
		this.moveLine.getElements().add( new LineTo( this.cellContainer.getWidth() - 5 , this.cellContainer.getHeight() - 3 ) );
	}
	
	private void clearBackColler() {
		this.moveLine.getElements().clear();
	}
	
	private TreeItem<AreaCellModel> search( AreaCellModel model ){
		return search( this.parentTree.getRoot() , model );
	}
	
	/**
	 * Depth-first search from item through getChildren that returns the first item whose value is
	 * the same instance as model, or null.
	 */
	private TreeItem<AreaCellModel> search( TreeItem<AreaCellModel> item, AreaCellModel model ){
		TreeItem<AreaCellModel> result = null;
		if( item.getValue() == model ) {
			result = item;
		}else {
			if( !item.isLeaf() ) {
				for( TreeItem<AreaCellModel> cur: item.getChildren() ) {
					result = this.search( cur, model );
					if( result != null ) {
						break;
					}
				}
			}
		}		
		return result;
	}
	
	public AreaCell( 
			final AreaPane subPlotPane, 
			final TreeView<AreaCellModel> parentTree, final Map<String, AreaCellModel> cache,
			final String seriesName
	) {
		this.subplotPane = subPlotPane;
		this.parentTree = parentTree;
		this.cache = cache;
		this.seriesName = seriesName;
		
		this.initComponent();
		this.initStyle();
		this.setOnDragDetected( this.onDragDetectedHandler );
		this.setOnDragDone( onDragDoneHandler );
		this.setOnDragOver( onDragOverHandler );
		this.setOnDragDropped( onDragDroppedHandler );
		this.setOnDragExited( this.OnOnDragExitedHandler );
	}
	
	private void initStyle() {
		this.sceneName.setFont( new Font( "System Bold", 18 ) );
	}
	
	private void initComponent() {
		//セル全体は VBoxで縦に並ぶ.
		this.cellContainer = new VBox();
		
		HBox innerContainer = new HBox();
		VBox.setVgrow( innerContainer, Priority.NEVER );
		innerContainer.setStyle( "-fx-spacing: 3;" );
		this.cellContainer.getChildren().add( innerContainer );
		
		this.ivCategory = new ImageView();
		innerContainer.getChildren().add( this.ivCategory );
		this.sceneName = new Text();
		VBox.setVgrow( this.sceneName, Priority.NEVER );
		innerContainer.getChildren().add( this.sceneName );
		
		this.outline = new Text();
		VBox.setVgrow( this.outline, Priority.ALWAYS );
		this.cellContainer.getChildren().add( this.outline );
		
		this.tagContainer = new HBox();
		VBox.setVgrow( this.tagContainer, Priority.NEVER );		
		this.cellContainer.getChildren().add( this.tagContainer );
		
		//セルの下線
		this.moveLine = new Path();
		this.moveLine.setFill( null );
		this.moveLine.setStroke( Color.RED );
		this.moveLine.setStrokeWidth( 5 );
		this.cellContainer.getChildren().add( this.moveLine );
	}
	
	@Override
	protected void updateItem( AreaCellModel model, boolean empty ) {
		super.updateItem( model, empty );

		this.tempModel = model;
		this.tempCell = this;
		if( !this.bound ) {
			// The outline's wrapping width follows the tree's width minus 25 pixels as the tree
			// resizes.
			this.outline.wrappingWidthProperty().bind( this.getTreeView().widthProperty().subtract( 25 ) );
			//treeCell の余白から再計算する.
			this.bound = true;
		}
		
		// An empty cell shows nothing; the handlers above treat a null tempModel as no item.
		if( empty ) {
			this.setText( null );
			this.setGraphic( null );
		}else {
			if( model.getFileType() == FileType.DIRECTORY ) {
				this.ivCategory.setImage( ResourceManager.getInstance().getDirImage() );
				this.sceneName.setText( model.toString() );
				this.outline.setText( "" );
				// setManaged(false) leaves the empty outline and tag row out of the VBox layout,
				// so a directory cell takes only the height of its name line.
				this.outline.setManaged( false );
				this.tagContainer.getChildren().clear();
				this.tagContainer.setManaged( false );
				this.setContextMenu( this.getMenu( model ) );
			}else if( model.getFileType() == FileType.FILE ) {
				this.ivCategory.setImage( ResourceManager.getInstance().getFileImage() );
				try {
					final String fileName = model.getFileName();
					// A new AreaDAO loads the area data again on every update of a file cell.
					AreaDAO dao = new AreaDAO( this.seriesName, fileName );
					AreaModel areaModel = dao.loadData();
					if( areaModel != null ) {
						this.sceneName.setText( areaModel.getTextName() );
						this.outline.setText( areaModel.getDescription() );

						this.tagContainer.getChildren().clear();
						if( areaModel.getTags() != null ) {
							// Tags are split on single spaces and empty tokens are skipped, so "a
							// b" splits into a, an empty token and b, giving two links.
							String[] tags = areaModel.getTags().split( " ", -1 );
							for( int i = 0; i < tags.length; i++ ) {
								if( tags[i].length() > 0 ) {
									this.tagContainer.getChildren().add(
											this.createTagLink( tags[i] )
									);
								}
							}
						}

						// The outline and the tag row take layout space only when they have
						// content.
						if( this.outline.getText().length() > 0 ) {
							this.outline.setManaged( true );
						}else {
							this.outline.setManaged( false );
						}
						if( this.tagContainer.getChildren().size() > 0 ) {
							this.tagContainer.setManaged( true );
						}else {
							this.tagContainer.setManaged( false );
						}
					}else {
						this.sceneName.setText( model.getFileName() );
						this.outline.setText( "" );
						this.outline.setManaged( false );
						this.tagContainer.getChildren().clear();
						this.tagContainer.setManaged( false );
						// When the loader returns null and the file does not exist, the outline is
						// shown with a message asking the user to delete the entry.
						if( !dao.existsFile() ) {
							this.outline.setManaged( true );
							this.outline.setText( "ファイルがありませんので削除してください" );
						}
					}
				}catch( Exception e ) {
					e.printStackTrace();
				}
				// File cells get no context menu; renaming is offered for directories only.
				this.setContextMenu( null );
			}
			this.setGraphic( this.cellContainer );
		}
	}

	
	private Hyperlink createTagLink( String tag ) {
		Hyperlink link = new Hyperlink( tag );
		link.setTextFill( Color.PALEVIOLETRED );
		// A primary-button double-click passes the tag to the pane's setSearchText.
		link.setOnMouseClicked( event -> {
			boolean doubleClick = ( event.getButton().equals( MouseButton.PRIMARY ) &&
					event.getClickCount() >= 2
			);
			if( doubleClick ) {
				try {
					this.subplotPane.setSearchText( tag);
				}catch( Exception e ) {
					e.printStackTrace();
				}
			}
		});
		return link;
	}

	public ContextMenu getMenu( AreaCellModel model ) {
		ContextMenu menu = new ContextMenu();
		MenuItem changeItem = new MenuItem( "　地域名の変更　" );
		changeItem.setOnAction( event -> {
			// The menu item is hidden while the dialog is open and shown again afterwards. A
			// cancelled dialog or an empty name changes nothing; otherwise the name property is
			// set, the tree is saved and the view pane is refreshed.
			changeItem.setVisible( false );
			Optional<DialogData> result = this.displayDirDialog();
			if( result.isPresent() && result.get().getName().length() > 0 ) {
				model.sceneNameProperty().set( result.get().getName() );
				try {
					new AreaTreeDAO( this.seriesName ).saveData( (FilterableTreeItem< AreaCellModel > )this.parentTree.getRoot() );
					ResourceManager.getInstance().refreshViewPane();
					
				}catch( Exception e ) {
					e.printStackTrace();
				}
			}
			changeItem.setVisible( true );
		});
		menu.getItems().add( changeItem );
		
		return menu;
	}
	private Optional<DialogData> displayDirDialog(){
		Dialog<DialogData> dialog = new Dialog<DialogData>();
		// The dialog is placed 200 and 300 pixels from the position ResourceManager reports.
		dialog.setX( ResourceManager.getInstance().getX() + 200 );
		dialog.setY( ResourceManager.getInstance().getY() + 300 );
		dialog.setTitle( "フォルダ名の変更" );
		dialog.setHeaderText( "フォルダ名を変更します。 \nフォルダ名を入力してください。" );
		dialog.setResizable( true );
		dialog.getDialogPane().setPrefSize( 480, 320 );
		
		GridPane gridPane = new GridPane();
		gridPane.setAlignment( Pos.CENTER );
		gridPane.setHgap( 10 );
		gridPane.setVgap( 10 );
		gridPane.setPadding( new Insets( 20, 35, 20, 35 ) );
		dialog.getDialogPane().setContent( gridPane );
		
		final Label folderL = new Label( "フォルダ名: " );
		final TextField folderN = new TextField();
		// Focus is requested later on the FX thread, once the dialog is showing, since showAndWait
		// below blocks until the dialog closes.
		Platform.runLater( () -> folderN.requestFocus() );
		folderN.setPrefWidth( 300 );
		gridPane.add( folderL, 1, 1 );
		gridPane.add( folderN, 2, 1 );
		
		ButtonType buttonTypeCancel = new ButtonType( "キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE );
		ButtonType buttonTypeOk = new ButtonType( "決定", ButtonBar.ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll( buttonTypeCancel, buttonTypeOk );

		dialog.setResultConverter( new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call( ButtonType b ) {
				// Only the OK button yields a DialogData. Cancel or closing gives null, which
				// showAndWait turns into an empty Optional.
				if( b == buttonTypeOk ) {
					return new DialogData( folderN.getText() );
				}
				return null;
			}
		});

		return dialog.showAndWait();
	}
	/**
	 * Carries the entered folder name out of the dialog.
	 */
	private class DialogData{
		private String name;
		DialogData( final String name ){ 
			this.name = name;
		}
		public String getName() { 
			return this.name; 
		}
	}
}
