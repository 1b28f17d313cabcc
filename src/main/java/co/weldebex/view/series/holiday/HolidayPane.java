/*
 * Shows one series' holidays as a filterable tree of folders and holiday files, with buttons to
 * add a folder, add a holiday or delete the selection. The constructor builds the layout top to
 * bottom, and the filter field must exist before the tree is built, because the tree root's
 * predicate is bound to the field's text. Double-clicking a file item opens the holiday editor.
 * Each change edits the shared modelRoot and then writes the whole tree back through a new
 * HolidayTreeDAO. Holiday files live under the series path in a "holiday" folder, while folders
 * exist only as tree entries.
 */
package co.weldebex.view.series.holiday;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.holiday.HolidayDAO;
import co.weldebex.dao.series.holiday.HolidayModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.holiday.dao.HolidayTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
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
import javafx.scene.control.ButtonBar.ButtonData;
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

/**
 * Used as a center view pane through IViewPane, whose refresh() reloads the tree from disk.
 */
public class HolidayPane extends AnchorPane implements IViewPane {

	/**
	 * Its root is replaced both when the pane is built and on every refresh().
	 */
	private TreeView<HolidayCellModel> treeView ;
	/**
	 * The hidden root whose internal children are the top-level folders and holidays; saveData
	 * always receives this whole tree.
	 */
	private FilterableTreeItem<HolidayCellModel> modelRoot ;
	/**
	 * Kept only for refresh(); the create and delete paths each build a fresh HolidayTreeDAO
	 * instead.
	 */
	private HolidayTreeDAO treeDao ;
	private String seriesName ;
	private TextField filterField ;
	/**
	 * Written by deleteFile before a folder is removed recursively, because deletTreeItem reads it
	 * rather than taking the path as an argument.
	 */
	private Path scenarioPath ;
	// キャッシュ
	private Map<String,HolidayCellModel> cache = new HashMap<>() ;

	/**
	 * The order of the create calls below fixes the top-to-bottom order of the content column.
	 */
	public HolidayPane(String seriesName ){
		this.seriesName = seriesName ;

		// ボックス
		HBox itemBox = new HBox() ;
		itemBox.setSpacing(10);
		// With all four anchors at 10 the row stretches with the pane and keeps a 10-pixel margin
		// on every side.
		AnchorPane.setTopAnchor(itemBox,10.0) ;
		AnchorPane.setLeftAnchor(itemBox,10.0) ;
		AnchorPane.setRightAnchor(itemBox, 10.0) ;
		AnchorPane.setBottomAnchor(itemBox, 10.0) ;
		this.getChildren().add(itemBox) ;

		// ボタン
		Node buttonPanel = this.createCategoryButton() ;
		itemBox.getChildren().add(buttonPanel) ;

		// content
		VBox contentBox = new VBox() ;
		contentBox.setSpacing(10);
		itemBox.getChildren().add(contentBox) ;
		// Only the content column grows, so the accordion on the left keeps its preferred width.
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		// パンくず
		Node pankuzsList = this.createPankuzu() ;
		contentBox.getChildren().add(pankuzsList) ;
		// フィルター
		Node filterBox = this.createFileter() ;
		contentBox.getChildren().add(filterBox);
		// ツリーコントロール
		Node treeControl = this.createTreeView() ;
		// createTreeView binds to filterField.textProperty(), so it has to run after createFileter
		// has assigned the field, or the binding would hit a null field.
		contentBox.getChildren().add(treeControl) ;

		// アクションボタン
		Node actionButtons = this.createActionButton() ;
		contentBox.getChildren().add(actionButtons) ;
	}

	/**
	 * ボタンコントロール
	 * @return
	 */
	private Node createCategoryButton(){
		Accordion accordion = new Accordion() ;
		SeriesButtonPane sbPane = new SeriesButtonPane(this.seriesName) ;

		accordion.getPanes().add(sbPane) ;
		accordion.setExpandedPane(sbPane);
		return accordion ;
	}

	/**
	 * パンくずのコントロールを構築
	 * @return
	 */
	private Node createPankuzu(){
		// パンくず
		HBox pankuzu = new HBox() ;
		pankuzu.setPadding(new Insets(-5, 0, -5, 0));
		pankuzu.setAlignment(Pos.CENTER_LEFT);
		pankuzu.setSpacing(3);
		Hyperlink seriesLink = new Hyperlink(this.seriesName) ;

		// A name longer than 17 characters gets a negative right padding of 4; a name of 18
		// characters triggers it, one of 17 does not.
		if( this.seriesName.length() > 17 ){
			seriesLink.setPadding(new Insets(0.0,-4.0,0.0,0.0));
		}

		seriesLink.setFont(new Font(10));
		seriesLink.setMaxWidth(150.0);
		// Clicking the series name replaces the application's center content with the title list
		// pane for the same series.
		seriesLink.setOnMouseClicked((e) -> {
			CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST,
					this.seriesName) ;
			Node node = CreatePaneManage.createPane(arg) ;
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pankuzu.getChildren().add(seriesLink) ;
		Label separator = new Label(">");
		separator.setFont(new Font(10.0));
		pankuzu.getChildren().add(separator);
		Label currentLabel = new Label("祝日");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);;

		pankuzu.getChildren().add(currentLabel);

		return pankuzu ;
	}


	/**
	 * ヒントフィルター
	 * @return
	 */
	private Node createFileter(){
		HBox hintBox = new HBox() ;
		hintBox.setAlignment(Pos.CENTER);
		Label hint = new Label("検索：") ;
		hintBox.getChildren().add(hint) ;
		filterField = new TextField() ;
		HBox.setHgrow(filterField, Priority.ALWAYS);
		hintBox.getChildren().add(filterField);

		return hintBox;
	}

	/**
	 * Setting the text fires the text property, so the predicate binding re-evaluates and the tree
	 * is filtered at once, just as if the user had typed.
	 */
	public void setSearchText( String searchText ){
		this.filterField.setText(searchText);
	}

	/**
	 * ツリーコントロールを作成する
	 * @return
	 */
	private Node createTreeView() {
		treeView = new TreeView<HolidayCellModel>();
		// With the root hidden, the root's children show as the top level of the tree.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		try{
			this.treeDao = new HolidayTreeDAO(this.seriesName) ;
			// loadData returns a ready-made FilterableTreeItem root; any failure, including
			// building the DAO, is only printed.
			this.modelRoot = this.treeDao.loadData() ;
		}catch( Exception ex ){
			ex.printStackTrace();
			// On failure the root is an item with a null value, so the binding and setRoot below
			// still have a root to work on and the tree starts empty.
			this.modelRoot = new FilterableTreeItem<>(null);
		}

		// searchField のテキストプロパティがリスナーを持つことを可能にするのに必要
        modelRoot.predicateProperty().bind(
       		 Bindings.createObjectBinding(
       				 () -> searchTreeItemPredicate(),
       				 filterField.textProperty()));
		// 初期オープンの状態
		modelRoot.setExpanded( true );

		// By this point the root's predicate is already bound to the filter text, so any text set
		// before display is applied.
		treeView.setRoot(this.modelRoot );
        // Every cell gets this pane, the tree view, the one shared cache map and the series name;
        // the tree view is passed as a raw TreeView.
        treeView.setCellFactory(view -> new HolidayCell(this,(TreeView) view, cache, seriesName) );
		treeView.setOnMouseClicked(click -> {
			// A double-click is the primary button with a click count of 2 or more; a third rapid
			// click also counts.
			final boolean doubleClick = click.getButton().equals(MouseButton.PRIMARY) && click.getClickCount() >= 2;

			if (doubleClick ) {
				if(this.treeView.getSelectionModel().getSelectedItem() != null ){
					HolidayCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue() ;
					// Only FILE items open an editor, so double-clicking a folder does nothing
					// here, and the click is consumed either way.
					if( model.getFileType() == FileType.FILE ){
						// エディタペインを開く
						EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.series.holiday.HolidayEditor",
								this.seriesName,model.getFileName()) ;
						ResourceManager.getInstance().createEditor(editorArgs);
					}
				}
			}
			click.consume();
		});

		return treeView;
	}

	/**
	 * 検索処理のラムダ式
	 * @return
	 */
	private TreeItemPredicate<HolidayCellModel> searchTreeItemPredicate(){
		// With null or empty text no predicate is supplied; otherwise the returned method
		// reference reads the field's current text each time it is called.
		if( this.filterField.getText() == null || this.filterField.getText().isEmpty() ){
			return null ;
		}else{
			return this::noticeSearch ;
		}
	};

	/**
	 * The search is a case-insensitive substring test on the display name, so "Spr" matches
	 * "spring day"; if the name does not match, the text is tried as a SearchText expression
	 * against the item's tags, starting at index 0.
	 */
	private boolean noticeSearch( TreeItem<HolidayCellModel> parent, HolidayCellModel resourceCellModel ){
		String txt = this.filterField.getText() ;
		if( resourceCellModel.getName().toLowerCase().contains(txt.toLowerCase()) ){
			return true ;
		}
		// expression search
		if( new SearchText().expr(resourceCellModel.getTags(), this.filterField.getText(), 0 ) ){
			return true ;
		}
		return false ;
	}

	/**
	 * アクションボタンを作成する
	 * @return
	 */
	private Node createActionButton(){
		HBox buttonBar = new HBox() ;
		buttonBar.setPadding(new Insets(10,10,10,10)) ;
		buttonBar.setSpacing(10) ;

		Button addButtonFolder = new Button() ;
		Image addImageFolder = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString()) ;
		addButtonFolder.setGraphic( new ImageView(addImageFolder)) ;
		addButtonFolder.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior folderTt = new TooltipBehavior();
		folderTt.install(addButtonFolder,new Tooltip("フォルダを追加します"));

		addButtonFolder.setPrefWidth(200);
		addButtonFolder.setPrefHeight(50);

		// The created folder model returned by createDir is not used; the new item is already in
		// the tree.
		addButtonFolder.setOnAction(e -> {
			Optional<DialogData> result = this.displayDirDialog() ;
			if( result.isPresent() ){
				DialogData data = result.get() ;
				this.createDir( data );
			}
			e.consume();
		});

		Button addButtonFile = new Button() ;
		Image addImageFile = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString()) ;
		addButtonFile.setGraphic(new ImageView(addImageFile));
		addButtonFile.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior fileTt = new TooltipBehavior();
		fileTt.install(addButtonFile, new Tooltip("新しい祝日を追加します"));

		addButtonFile.setPrefWidth(200);
		addButtonFile.setPrefHeight(50);

		addButtonFile.setOnAction(e -> {
			// The current number of top-level items is passed to Utility.isProductVersion; when it
			// returns false a license notice is shown and no dialog opens, and items inside
			// folders are not counted.
			if( !Utility.isProductVersion(this.modelRoot.getChildren().size()) ){

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return ;
			}

			Optional<DialogData> result = this.displayDialog() ;
			if( result.isPresent() ){
				DialogData data = result.get() ;
				this.createScene(data) ;
			}
			e.consume();
		});

		Button delButtonFile = new javafx.scene.control.Button() ;
		javafx.scene.image.Image delImageFile = new javafx.scene.image.Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString()) ;
		delButtonFile.setGraphic(new javafx.scene.image.ImageView(delImageFile));
		delButtonFile.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior delTt = new TooltipBehavior();
		delTt.install(delButtonFile, new javafx.scene.control.Tooltip("祝日を削除します"));

		delButtonFile.setPrefWidth(200);
		delButtonFile.setPrefHeight(50);

		delButtonFile.setOnAction( e -> {
			// With nothing selected the click is ignored; deleteFile relies on this because it
			// reads the selected item without a null check.
			if( this.treeView.getSelectionModel().isEmpty() ){
				return ;
			}
			Alert confirm = new Alert(Alert.AlertType.CONFIRMATION) ;
			confirm.setTitle("削除確認");
			confirm.setContentText("本当に削除してよろしいですか？");
			confirm.initOwner(this.getScene().getWindow());
			confirm.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> res = confirm.showAndWait();
			// Only the OK button deletes; any other result leaves the tree and the files
			// untouched.
			if( res.get() == ButtonType.OK ){
				this.deleteFile();
			}

			e.consume();
		});

		// The buttons are shown in the order file, folder, delete, not in the order they are built
		// above.
		buttonBar.getChildren().addAll(addButtonFile,addButtonFolder,delButtonFile);

		return buttonBar;
	}

	/**
	 * ダイアログを出す（祝日用）
	 * @return
	 */
	private Optional<DialogData> displayDialog(){
		// The dialog is placed 200 to the right of and 300 below the position reported by
		// ResourceManager.
		Dialog<DialogData> dialog = new Dialog<DialogData>() ;
		dialog.setX(ResourceManager.getInstance().getX() + 200); // 200
		dialog.setY(ResourceManager.getInstance().getY() + 300); // 300

		dialog.setTitle("新規祝日の作成");
		dialog.setHeaderText("新しい祝日を作成します。 \n祝日名を入力してください。");
		dialog.setResizable(true);

		// ダイアログのサイズ
		dialog.getDialogPane().setPrefSize(480,320);

		// グリッド
		GridPane grid = new GridPane() ;
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20,35,20,35));
		dialog.getDialogPane().setContent(grid);

		// ダイアログの中のコントロールなど
		Label label = new Label("祝日名: ") ;

		TextField textField = new TextField("新規祝日") ;
		// 表示されたと同時に実行
		Platform.runLater(()->textField.requestFocus() );
		textField.setPrefWidth(300.0);

		grid.add(label, 1, 1);
		grid.add(textField, 2, 1);

		ButtonType cancelButton = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE) ;
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE) ;

		dialog.getDialogPane().getButtonTypes().addAll(cancelButton,buttonTypeOk);
		// OK returns the typed text unchecked, so an empty name is accepted; Cancel or closing the
		// window returns null, which showAndWait reports as an empty Optional.
		dialog.setResultConverter( new Callback<ButtonType,DialogData>(){
			@Override
			public DialogData call(ButtonType b) {
				// OKが押された時の処理
				if( b == buttonTypeOk ){
					return new DialogData(textField.getText()) ;
				}
				return null;
			}
		});
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait() ;
	}

	/**
	 * ダイアログを出す（フォルダ用）
	 * @return
	 */
	private Optional<DialogData> displayDirDialog(){
		// Builds the same dialog as displayDialog with folder wording and a folder default name;
		// the text is again passed on without checks.
		Dialog<DialogData> dialog = new Dialog<DialogData>() ;
		dialog.setX(ResourceManager.getInstance().getX() + 200); // 200
		dialog.setY(ResourceManager.getInstance().getY() + 300); // 300

		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		// ダイアログのサイズ
		dialog.getDialogPane().setPrefSize(480,320);

		// グリッド
		GridPane grid = new GridPane() ;
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20,35,20,35));
		dialog.getDialogPane().setContent(grid);

		// ダイアログの中のコントロールなど
		Label label = new Label("フォルダ名: ") ;

		TextField textField = new TextField("新規フォルダ") ;
		// 表示されたと同時に実行
		Platform.runLater(()->textField.requestFocus() );
		textField.setPrefWidth(300.0);

		grid.add(label, 1, 1);
		grid.add(textField, 2, 1);

		ButtonType cancelButton = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE) ;
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE) ;

		dialog.getDialogPane().getButtonTypes().addAll(cancelButton,buttonTypeOk);
		dialog.setResultConverter( new Callback<ButtonType,DialogData>(){
			@Override
			public DialogData call(ButtonType b) {
				// OKが押された時の処理
				if( b == buttonTypeOk ){
					return new DialogData(textField.getText()) ;
				}
				return null;
			}
		});
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait() ;
	}

	@Override
	public void refresh() {
		// The reloaded root gets a new binding to the filter field, so the current search text is
		// applied to it; if loading fails, the old root stays shown.
		try{
			this.modelRoot = this.treeDao.loadData(); // ツリー DAO
			this.modelRoot.predicateProperty().bind(
				Bindings.createObjectBinding(
						// filterField の変更があったときのみ calculateValue() メソッドを
						// 呼び出す。これをしなければ何も変更されない。
						 () -> searchTreeItemPredicate(),
						 this.filterField.textProperty()));
			this.treeView.setRoot( this.modelRoot );
		}catch( Exception ex ){
			ex.printStackTrace();
		}
	}
	/**
	 * A folder gets a 7-character id from Utility.getUUID stored as its file name, and no
	 * directory is created on disk; it exists only as a tree entry saved with the tree.
	 */
	private HolidayCellModel createDir(DialogData data ){
		String name = data.getName() ;
		// IDをUUIDで決定
		String fileName = Utility.getUUID(7);
		// 表示用のデータ構造
		HolidayCellModel cellModel = new HolidayCellModel(FileType.DIRECTORY,fileName,name) ;
		// treemodel tmp
		FilterableTreeItem<HolidayCellModel> item = new FilterableTreeItem<HolidayCellModel>(cellModel) ;
		// ツリー構造に追加
		try{
			HolidayTreeDAO holidayTreeDAO = new HolidayTreeDAO(this.seriesName) ;
			// Placement follows the selection: a selected folder receives the new item, a selected
			// file passes it to the file's parent, and with no selection it goes to the root.
			if( !this.treeView.getSelectionModel().isEmpty() ){
				FilterableTreeItem<HolidayCellModel> selectItem = (FilterableTreeItem<HolidayCellModel>)this.treeView.getSelectionModel().getSelectedItem() ;
				HolidayCellModel selectedModel = selectItem.getValue() ;
				if( selectedModel.getFileType() == FileType.FILE ){
					// For a top-level file the parent is the hidden modelRoot, so the new item
					// lands at the top level.
					selectItem = (FilterableTreeItem<HolidayCellModel>)selectItem.getParent() ;
					selectItem.getInternalChildren().add(item) ;
				}else{
					selectItem.getInternalChildren().add(item) ;
				}
			}else {
				this.modelRoot.getInternalChildren().add(item) ;
			}
			// The whole tree is saved, not just the new item; an error is only printed and the
			// model is still returned.
			holidayTreeDAO.saveData(this.modelRoot);
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		return cellModel ;
	}
	/**
	 * 祝日を作成して終了
	 */
	private HolidayCellModel createScene(DialogData data ){
		// The holiday file is written first and the tree second, so a failure to write the file
		// leaves the tree untouched and returns null.
		String name = data.getName() ;
		// ﾌｧｲﾙ名をUUIDで決定
		String fileName = Utility.getUUID(7) ;
		// For example a 7-character id of abc1234 gives the file name abc1234.holi.
		fileName = fileName + "." + "holi" ;

		// 表示用のデータ構造
		HolidayCellModel model = new HolidayCellModel(FileType.FILE,fileName,name);

		// This local holds the series directory as a string and hides the field of the same name;
		// HolidayDAO below still receives the field, the series name.
		String seriesName = Utility.getSeriesPath(this.seriesName).toString() ;
		// This local path is used only in the error messages and to delete the file if the tree
		// cannot be saved; it hides the scenarioPath field.
		Path scenarioPath  = Utility.getPath(seriesName, "holiday",fileName) ;

		// ファイルを生成する
		try{
			HolidayModel holidayModel = new HolidayModel() ;
			holidayModel.setFileName(fileName);
			holidayModel.setTextName(name);
			// A new holiday starts with an empty description; its file name and display name match
			// the tree model.
			holidayModel.setDescription("");
			HolidayDAO dao = new HolidayDAO(this.seriesName,fileName) ;
			dao.saveData(holidayModel) ;
		}catch( Exception ex ){
			ex.printStackTrace();

			Alert alert = new Alert(AlertType.ERROR) ;
	    	alert.setTitle("エラー");
 			alert.setHeaderText(null);
 			alert.setContentText( scenarioPath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
 			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

 			alert.showAndWait() ;
 			return null ;
		}
		// ツリーに要素を追加する
		try{
			HolidayTreeDAO holidayTreeDAO = new HolidayTreeDAO(this.seriesName) ;
			FilterableTreeItem<HolidayCellModel> item = new FilterableTreeItem<HolidayCellModel>(model);
			if( !this.treeView.getSelectionModel().isEmpty() ){
				FilterableTreeItem<HolidayCellModel> selectItem = (FilterableTreeItem<HolidayCellModel>)this.treeView.getSelectionModel().getSelectedItem() ;
				HolidayCellModel selectedModel = selectItem.getValue() ;
				if( selectedModel.getFileType() == FileType.FILE ){
					selectItem = (FilterableTreeItem<HolidayCellModel>)selectItem.getParent() ;
					selectItem.getInternalChildren().add(item) ;
				}else{
					selectItem.getInternalChildren().add(item) ;
				}
			}else {
				this.modelRoot.getInternalChildren().add(item) ;
			}
			holidayTreeDAO.saveData(this.modelRoot);
		}catch( Exception ex ){

			// If the tree cannot be saved, the file written above is deleted so that no holiday
			// file is left without a tree entry; if that deletion also fails, the user is asked to
			// remove it by hand.
			try{
				ex.printStackTrace();
				// できなければ消す
				Files.delete(scenarioPath);
				Alert alert = new Alert(AlertType.ERROR) ;
		    	alert.setTitle("エラー");
	 			alert.setHeaderText(null);
	 			alert.setContentText( scenarioPath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
	 			alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);

	 			alert.showAndWait() ;
			}catch( Exception ex2 ){
				ex.printStackTrace() ;
 				Alert alert = new Alert(AlertType.ERROR) ;
  	    	alert.setTitle("エラー");
   			alert.setHeaderText(null);
   			alert.setContentText( scenarioPath + "の作成に失敗しました。\n手動で削除してください。");
   			alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);

   			alert.showAndWait() ;
			}
		}
		// The model is returned even when the tree step failed.
		return model ;

	}

	/**
	 * 選択ツリーのデータを削除する
	 */
	public void deleteFile(){
		// The item is removed from its parent by ID before anything on disk is touched, so it
		// leaves the view even if a later file step fails.
		FilterableTreeItem<HolidayCellModel> dirItem = (FilterableTreeItem<HolidayCellModel>)
				this.treeView.getSelectionModel().getSelectedItem();
		HolidayCellModel cellModel = this.treeView.getSelectionModel().getSelectedItem().getValue() ;

		// TreeViewから削除
		FilterableTreeItem<HolidayCellModel> delItem =
				(FilterableTreeItem<HolidayCellModel>)this.treeView.getSelectionModel().getSelectedItem() ;
		FilterableTreeItem<HolidayCellModel> parentItem =
				(FilterableTreeItem<HolidayCellModel>)delItem.getParent() ;
		parentItem.deleteItem(cellModel.getID());

		// ファイルを削除
		if( cellModel.getFileType() == FileType.FILE){
			// The field is set here because the folder branch and deletTreeItem both build file
			// paths from it.
			this.scenarioPath  = Utility.getSeriesPath(seriesName);
			Path filepath = Utility.getPath(scenarioPath, "holiday",
					cellModel.getFileName()) ;
			// When the file is already missing only the tree is saved; when deletion throws, the
			// alert is shown and the tree is not saved.
			if( Files.exists(filepath) ){
				try{
					Files.delete(filepath);
					// TreeViewをセーブ
					HolidayTreeDAO dao = new HolidayTreeDAO( this.seriesName ) ;
					dao.saveData(this.modelRoot);
				}catch( Exception ex ){
					ex.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR) ;
			    	alert.setTitle("エラー");
		 			alert.setHeaderText(null);
		 			alert.setContentText( filepath + " が削除できませんでした。");
		 			alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);

		 			alert.showAndWait() ;
				}
			}else{
				try{
					// TreeViewをセーブ
					HolidayTreeDAO dao = new HolidayTreeDAO( this.seriesName ) ;
					dao.saveData(this.modelRoot);
				}catch( Exception ex ){
					ex.printStackTrace();
				}
			}
		}else{ // ディレクトリの場合
			try{
				this.scenarioPath  = Utility.getSeriesPath(seriesName);
				// dirItem still holds its children after being removed from its parent, so this
				// walks the detached subtree and deletes the holiday file of every descendant.
				for( TreeItem<HolidayCellModel> item : dirItem.getInternalChildren() ){
					this.deletTreeItem(item);
				}
				// TreeViewをセーブ
				HolidayTreeDAO dao = new HolidayTreeDAO( this.seriesName ) ;
				dao.saveData(this.modelRoot);
			}catch( Exception ex ){
				ex.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR) ;
		    	alert.setTitle("エラー");
	 			alert.setHeaderText(null);
	 			alert.setContentText( cellModel.getName() + " が削除できませんでした。");
	 			alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);

	 			alert.showAndWait() ;
			}
		}

		// 選択を解除
		this.treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Recurses through folders and deletes each holiday file beneath them with deleteIfExists, so
	 * missing files are skipped; any IOException stops the walk and reaches deleteFile, which
	 * shows an alert and does not save the tree.
	 */
	private void deletTreeItem( TreeItem<HolidayCellModel> tItem ) throws IOException{
		if( tItem.getValue().getFileType() == FileType.FILE ){
			Files.deleteIfExists( Utility.getPath(this.scenarioPath, "holiday",
					tItem.getValue().getFileName()));
		}else{
			for( TreeItem<HolidayCellModel> item : ((FilterableTreeItem<HolidayCellModel>) tItem).getInternalChildren() ){
				this.deletTreeItem(item) ;
			}
		}

	}

	/**
	 * ダイアログのデータ
	 *
	 */
	private class DialogData{
		/**
		 * Holds the name exactly as typed in either dialog, with no trimming or check, so it may
		 * be empty.
		 */
		private String name ;
		DialogData(String inName ){
			this.name = inName ;
		}
		public String getName(){
			return this.name ;
		}
	}

}
