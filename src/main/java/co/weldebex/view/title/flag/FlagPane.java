/*
 * Builds a JavaFX pane that lists the flags of one series and title as a filterable tree, with
 * breadcrumb links, a search field and buttons to add folders, add flags and delete entries. The
 * constructor builds the parts in a fixed order, and createFileter must run before createTreeView
 * because the tree's filter binds to filterField's text. The tree comes from FlagTreeDAO.loadData.
 * Every add or delete changes modelRoot's internal children and then writes the whole tree back
 * with FlagTreeDAO.saveData. Flag files are written by FlagDAO and removed from the "flag"
 * directory under the title path. refresh reloads the tree, and double-clicking a flag opens an
 * editor through ResourceManager.
 */
package co.weldebex.view.title.flag;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.title.flag.FlagDAO;
import co.weldebex.dao.title.flag.FlagModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.flag.dao.FlagTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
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

public class FlagPane extends AnchorPane implements IViewPane {
	/**
	 * Series and title names select which data every DAO, path, breadcrumb link and editor
	 * argument refers to.
	 */
	private String seriesName;
	private String titleName;

	/**
	 * Set only by deleteFile, just before the recursive deletTreeItem calls that read it, so it
	 * must be assigned before that recursion starts.
	 */
	private Path scenarioPath;
	
	// UI描画
	private TextField filterField;
	private TreeView<FlagCellModel> treeView;
	/**
	 * Hidden root of the tree (showRoot is false); refresh replaces it, and every save writes it
	 * out as a whole.
	 */
	private FilterableTreeItem<FlagCellModel> modelRoot;
	/**
	 * Kept so refresh can reload with the same DAO; the add and delete paths build their own
	 * FlagTreeDAO instead.
	 */
	private FlagTreeDAO treeDao;
	/**
	 * One map shared by every FlagCell the cell factory creates; this class only passes it along
	 * and never reads it.
	 */
	private Map<String, FlagCellModel> cache = new HashMap<>();

	public FlagPane(String seriesName, String titleName) {
		this.seriesName = seriesName;
		this.titleName = titleName;

		// 基本のレイアウト
		HBox baseBox = new HBox();
		baseBox.setSpacing(10);
		AnchorPane.setTopAnchor(baseBox, 10.0);
		AnchorPane.setLeftAnchor(baseBox, 10.0);
		AnchorPane.setRightAnchor(baseBox, 10.0);
		AnchorPane.setBottomAnchor(baseBox, 10.0);
		// Anchoring 10 on all four sides keeps baseBox stretched to the pane's size with a fixed
		// margin.
		this.getChildren().add(baseBox);
		
		// 分類(左側ボタン)
		baseBox.getChildren().add(createCategoryButton());

		// 本文
		// とりあえずVBoxのレイアウト
		VBox mainBox = new VBox();
		mainBox.setSpacing(10);
		baseBox.getChildren().add(mainBox);
		// Lets the main column take all width left over beside the category accordion.
		HBox.setHgrow(mainBox, Priority.ALWAYS);
		
		// 本文 -> パンくず(>の表示)
		mainBox.getChildren().add(createPankuzu());
		
		// 本文 -> 検索フィルター
		mainBox.getChildren().add(createFileter());

		// 本文 -> ナビゲーションバー用のTreeItem
		mainBox.getChildren().add(createTreeView());

		// 本文 -> アクション(追加削除)のボタン
		mainBox.getChildren().add(createActionButton());		
	}
	
	/**
	 * 分類
	 */
	private Node createCategoryButton() {		
		// アコーディオンペインの展開
		Accordion accordion = new Accordion();
		
		// アコーディオンペインの一覧
		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);
		
		// アコーディオンペインのタイトル
		TitleButtonPane titlePane = new TitleButtonPane(this.seriesName, this.titleName);
		accordion.getPanes().add(titlePane);
		
		// AccordionのexpandedPaneの設定
		accordion.setExpandedPane(titlePane);
		return accordion;
	}

	/**
	 * パンくず
	 */
	private Node createPankuzu() {
		HBox baseBox = new HBox();
		// Negative top and bottom insets pull the breadcrumb row tighter against its neighbours in
		// mainBox.
		baseBox.setPadding(new Insets(-5, 0, -5, 0));
		baseBox.setAlignment(Pos.CENTER_LEFT);
		baseBox.setSpacing(3.0);
		  
		// シリーズ名
		Hyperlink seriesLink = new Hyperlink(this.seriesName);
		// Names longer than 8 characters get a -4 right padding; together with the 70 px max
		// width, a long name is clipped by the Hyperlink's default overrun handling.
		if(seriesName.length() > 8) { 
			seriesLink.setPadding(new Insets(0, -4, 0, 0));
		 }
		seriesLink.setFont(new Font(10.0));
		seriesLink.setMaxWidth(70.0);
		// Clicking the series link swaps the center content for the title list of this series.
		seriesLink.setOnMouseClicked(event -> {  
			// タイトルリストの表示イベント   	
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});

		baseBox.getChildren().add(seriesLink); 
		// 区切り線
		Label sepLav0 = new Label(">");
		sepLav0.setFont(new Font(10.0));

		baseBox.getChildren().add(sepLav0); 
		
		// タイトル名
		Hyperlink titleLink = new Hyperlink(this.titleName);
		if(titleName.length() > 8) { 
			titleLink.setPadding(new Insets(0, -4, 0, 0));
		 }
		titleLink.setFont(new Font(10.0));
		titleLink.setMaxWidth(70.0);
		// Clicking the title link swaps the center content for the scenario list of this series
		// and title.
		titleLink.setOnMouseClicked(event -> { 
			// シナリオリストの表示イベント    	
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, this.seriesName, this.titleName));
			ResourceManager.getInstance().changeCenterContent(node);
		});

		baseBox.getChildren().add(titleLink);

		// 区切り線
		Label sepLav1 = new Label(">");
		sepLav1.setFont(new Font(10.0));

		baseBox.getChildren().add(sepLav1);

		// 自分自身, パンくずは, そのファイルの一つ上の文字
		Label currentLabel = new Label("フラグ");
		currentLabel.setFont(new Font(12.0));
		// The last crumb is a plain red label, not a link, marking the page currently shown.
		currentLabel.setTextFill(Color.RED);

		baseBox.getChildren().add(currentLabel);
		return baseBox;
	}

	/**
	 * 検索
	 */
	private Node createFileter() {		
		HBox baseBox = new HBox();
		baseBox.setAlignment(Pos.CENTER);
		
		// 検索ラベル
		Label fileterLav = new Label("検索：");
		baseBox.getChildren().add(fileterLav);

		// 検索フィールド
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		baseBox.getChildren().add(filterField);
		return baseBox;
	}
	
	/**
	 * Setting the text fires the predicate binding, so callers can filter the tree from outside.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}


	/**
	 * 本文 -> ナビゲーションバー用のTreeItem
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		// If the DAO fails, an empty root holding a null value is used, so the pane still builds
		// with an empty tree.
		try {
			treeDao = new FlagTreeDAO(this.seriesName, this.titleName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) { // TODO: つかまえきれてない
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}

		// フィルター用
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
																										filterField.textProperty()));

		// The predicate binding above recomputes searchTreeItemPredicate on each change of the
		// filter text; the root is expanded so top-level entries show, since the root itself is
		// hidden.
		modelRoot.setExpanded(true);

		treeView.setRoot(modelRoot);
		// Every cell gets this pane, the TreeView, the shared cache and both names.
		treeView.setCellFactory(p -> new FlagCell(this, p, cache, this.seriesName, this.titleName));
		
		treeView.setOnMouseClicked(event -> {
			boolean isLeftButton = event.getButton().equals(MouseButton.PRIMARY);
			boolean isdoubleClick = event.getClickCount() >= 2;

			// Only a primary-button double click with a selected item acts; other clicks are
			// consumed without effect.
			if (isLeftButton && isdoubleClick) {
				if (treeView.getSelectionModel().getSelectedItem() != null) {
					FlagCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					// ファイルが選題されている
					if (model.getFileType() == FileType.FILE) {						
						// The editor class is given by its fully qualified name, and the flag's
						// file name tells the editor which flag to load.
						String className = "co.weldebex.editor.title.flag.FlagEditor";
						EditorArgs arg = new EditorArgs(className, this.seriesName, this.titleName, model.getFileName());
						ResourceManager.getInstance().createEditor(arg);
					}
				}
			}
			event.consume();
		});
		
		return treeView;
	}	

	/**
	 * Returns no predicate for null or empty text; otherwise it returns noticeSearch as a method
	 * reference, which the tree then applies to its items.
	 */
	private TreeItemPredicate<FlagCellModel> searchTreeItemPredicate() {
		if (filterField.getText() == null || filterField.getText().isEmpty() ) {
			return null;
		}
		return this::noticeSearch;
	}

	/**
	 * Matches when the item's name contains the text, ignoring case: the name "Boss Defeated"
	 * matches "boss". Otherwise it falls back to SearchText.expr over the item's tags with the raw
	 * text and a start of 0.
	 */
	private boolean noticeSearch(TreeItem<FlagCellModel> treeItem, FlagCellModel value) {
		String text = filterField.getText();

		if (value.getName().toLowerCase().contains(text.toLowerCase())) return true;

		return new SearchText().expr(value.getTags(), filterField.getText(), 0);
	}

	/**
	 * 本文 -> アクション(追加削除)のボタン
	 */
	private Node createActionButton() {
		HBox baseBox = new HBox();
		baseBox.setPadding(new Insets(10, 10, 10, 10));
		baseBox.setSpacing(10.0);

		// フォルダを追加
		Button addFolderBtn = new Button();
		// Icons load from classpath resources, and the Image URL comes from getResource.
		Image addFolderImg = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());		
		
		addFolderBtn.setGraphic(new ImageView(addFolderImg)); 				
		addFolderBtn.setStyle("-fx-padding: 3 3 3 3;");
		// Each button gets its own TooltipBehavior and Tooltip; the local variables are reused
		// only as names.
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		Tooltip tooltip = new Tooltip("フォルダを追加します");
		tooltipBehavior.install(addFolderBtn, tooltip);
		addFolderBtn.setPrefWidth(200);
		addFolderBtn.setPrefHeight(50);
		addFolderBtn.setOnAction(event -> {
			// Cancelling the folder dialog gives an empty Optional, so nothing is created.
			Optional<DialogData> returnOpt = displayDirDialog();
			if(returnOpt.isPresent()) {
				createDir(returnOpt.get());					
			}
			event.consume();	
		});

		// 新しいフラグ
		Button addNewBtn = new Button();
		Image addNewImg = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());		

		addNewBtn.setGraphic(new ImageView(addNewImg)); 		
		addNewBtn.setStyle("-fx-padding: 3 3 3 3;");
		tooltipBehavior = new TooltipBehavior();
		tooltip = new Tooltip("新しいフラグを追加します");
		tooltipBehavior.install(addNewBtn, tooltip);
		addNewBtn.setPrefWidth(200);
		addNewBtn.setPrefHeight(50);
		addNewBtn.setOnAction(event -> {
			// The check is passed the count of top-level children only, not of nested flags. When
			// it fails, an information alert is shown and the new-flag dialog never opens.
			if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);			    
		    alert.setTitle("確認");
		    alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
		    alert.showAndWait();				
				return;
			}
			Optional<DialogData> returnOpt = displayDialog();
			if(returnOpt.isPresent()) {
				createScene(returnOpt.get());
			}
			event.consume();	
		});

		// 削除
		Button deleteBtn = new Button();
		Image deleteImg = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());		
		
		deleteBtn.setGraphic(new ImageView(deleteImg)); 				
		deleteBtn.setStyle("-fx-padding: 3 3 3 3;");
		tooltipBehavior = new TooltipBehavior();
		tooltip = new Tooltip("フラグを削除します");
		tooltipBehavior.install(deleteBtn, tooltip);
		deleteBtn.setPrefWidth(200);
		deleteBtn.setPrefHeight(50);
		deleteBtn.setOnAction(event -> {
			// With nothing selected the click is ignored, which ensures deleteFile has a selection
			// to work on.
			if(treeView.getSelectionModel().isEmpty()) return;

			Alert alert = new Alert(AlertType.CONFIRMATION);
		  alert.setTitle("削除確認");
	    alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			      
		  // Deletion only runs when the user confirms with OK.
		  if(alert.showAndWait().get() == ButtonType.OK) {
		  	deleteFile();
		  } 
			event.consume();			
		});

		// Buttons appear as new flag, add folder, delete, whatever order they were built in.
		baseBox.getChildren().addAll(addNewBtn, addFolderBtn, deleteBtn);

		return baseBox;
	}
	

	/**
	 * フラグの作成・変更
	 */
	private class DialogData {
		private String name;
		DialogData(String name) {
			this.name = name;
		}

		public String getName() { return this.name; }
	}

	/**
	 * The dialog is placed 200 and 300 pixels right of and below the ResourceManager's
	 * coordinates, with the name field prefilled. Its result converter builds a DialogData only
	 * for the OK button, so cancelling or closing gives an empty Optional.
	 */
	private Optional<DialogData> displayDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規サブプロットの作成");
		dialog.setHeaderText("新しいサブプロットを作成します。 \nサブプロット名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("サブプロット名: ");
		TextField text = new TextField("新規サブプロット");
		// Focus is requested on a later pulse, after the dialog is shown; a direct call before
		// showAndWait would have no window to focus in.
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300);
		grid.add(label, 1, 1);
    grid.add(text, 2, 1);

    ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
    ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
    dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

    dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType param) {
				if (param == buttonTypeOk) {
					return new DialogData(text.getText());
				}
				return null;
			}
		});
    // Needs the pane to be in a scene, because getScene().getWindow() becomes the modal owner.
    dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);		

    return dialog.showAndWait();	
	}

	/**
	 * フォルダの作成
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField text = new TextField("新規フォルダ");
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300);
		grid.add(label, 1, 1);
    grid.add(text, 2, 1);

    ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
    ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
    dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

    dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType param) {
				if (param == buttonTypeOk) {
					return new DialogData(text.getText());
				}
				return null;
			}
		});
    dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);		

    return dialog.showAndWait();
  }

	
	/**
	 * Reloads through the stored treeDao and rebinds the filter, because the new root has no
	 * binding. If loading throws, the previous root stays on screen.
	 */
	@Override
	public void refresh() {
		try { 
			modelRoot = treeDao.loadData();

			// フィルター用
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
																											filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) { // TODO: つかまえきれてない
			e.printStackTrace();
		}
	}
	

	/**
	 * フォルダの作成 
	 */
	private FlagCellModel createDir(DialogData returnData) {
		String folderName = returnData.getName();
		String id = Utility.getUUID(7);

		// For a folder the second FlagCellModel argument is the value of Utility.getUUID(7); for a
		// flag it is the file name.
		FlagCellModel modelValue = new FlagCellModel(FileType.DIRECTORY, id, folderName);
		FilterableTreeItem<FlagCellModel> item = new FilterableTreeItem<>(modelValue);
		
		try {
			FlagTreeDAO dao = new FlagTreeDAO(this.seriesName, this.titleName);
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<FlagCellModel> selItem = (FilterableTreeItem<FlagCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<FlagCellModel> parent = (FilterableTreeItem<FlagCellModel>)selItem.getParent();
					parent.getInternalChildren().add(item);
				} else {
					selItem.getInternalChildren().add(item);
				}
			} else {	
				modelRoot.getInternalChildren().add(item);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) { // TODO: つかまえきれてない
			e.printStackTrace();
		}

		return modelValue;
	}

	/**
	 * シーンファイルの作成と情報の登録
	 */
	private FlagCellModel createScene(DialogData returnData) {
		String name = returnData.getName();
		String newID = Utility.getUUID(7);
		// An id X from Utility.getUUID(7) gives the file name X.flg, which is also the node's
		// identifier.
		String fileName = newID + "." + "flg";

		// 表示に必要な情報		  
		FlagCellModel modelValue = new FlagCellModel(FileType.FILE, fileName, name);
				
		// シーンファイルの実体を作成
		String titlePath = Utility.getTitlePath(this.seriesName, this.titleName).toString();
		// Path of the new file, title path / flag / X.flg, used in error messages and to undo the
		// write.
		Path path = Utility.getPath(titlePath, "flag", fileName);

		// 実体の作成
		try {			
			FlagModel model = new FlagModel();
			model.setFileName(fileName);
			model.setTextName(name);
			model.setDescription("");
			
			FlagDAO flagDao = new FlagDAO(this.seriesName, this.titleName, fileName);
			flagDao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();		    				

		  Alert alert = new Alert(AlertType.ERROR);
	    alert.setTitle("エラー");
	    alert.setHeaderText(null);
	    alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);			      
		  alert.showAndWait();

	    return null;
		}

		try {
			FlagTreeDAO treeDao = new FlagTreeDAO(this.seriesName, this.titleName);
			FilterableTreeItem<FlagCellModel> item = new FilterableTreeItem<>(modelValue);

			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<FlagCellModel> selItem = (FilterableTreeItem<FlagCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<FlagCellModel> parent = (FilterableTreeItem<FlagCellModel>)selItem.getParent();
					parent.getInternalChildren().add(item);
				} else {
					selItem.getInternalChildren().add(item);
				}
			} else {	
				modelRoot.getInternalChildren().add(item);
			}
			treeDao.saveData(modelRoot);
		} catch (Exception e) { // TODO: つかまえきれてない
			// If saving the tree fails, the flag file written in the first phase is deleted so no
			// file is left without a tree entry. If that delete also fails, the alert asks the
			// user to remove the file by hand.
			try {
				e.printStackTrace();
				
				Files.delete(path);
	
			  Alert alert = new Alert(AlertType.ERROR);
		    alert.setTitle("エラー");
		    alert.setHeaderText(null);
		    alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);			      
			  alert.showAndWait();
		  } catch (Exception ee) { // TODO: つかまえきれてない
		  	e.printStackTrace();
			  Alert alert = new Alert(AlertType.ERROR);
		    alert.setTitle("エラー");
		    alert.setHeaderText(null);
		    alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);			      
			  alert.showAndWait();
		  }
		}

		return modelValue;
	}


	/**
	 * ファイルの削除
	 */ 
	public void deleteFile() {	
		FlagCellModel selModel = treeView.getSelectionModel().getSelectedItem().getValue();
		FilterableTreeItem<FlagCellModel> selItem = (FilterableTreeItem<FlagCellModel>)treeView.getSelectionModel().getSelectedItem();
		FilterableTreeItem<FlagCellModel> dirItem = (FilterableTreeItem<FlagCellModel>)selItem.getParent();

		dirItem.deleteItem(selModel.getID());
		// Must be set before any deletTreeItem call, which builds paths from it.
		scenarioPath = Utility.getTitlePath(this.seriesName, this.titleName);
		// For a flag, the file is deleted if present and the tree is saved. If the delete throws,
		// the save is skipped and an alert names the path. If the file is already gone, the tree
		// is still saved.
		if(selModel.getFileType() == FileType.FILE) {
			Path target = Utility.getPath(scenarioPath, "flag", selModel.getFileName());
		  if(Files.exists(target)) {				
				try {
			  	Files.delete(target);  
			  	new FlagTreeDAO(this.seriesName, this.titleName).saveData(modelRoot);
				} catch (Exception e) { // TODO: つかまえきれてない
					e.printStackTrace();
	  			Alert alert = new Alert(AlertType.ERROR);
			    alert.setTitle("エラー");
			    alert.setHeaderText(null);
			    alert.setContentText(target + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);			      
				  alert.showAndWait();
				}
		  } else {
		  	// ファイルが無い場合でもツリー情報は保存する
				try {
					new FlagTreeDAO(this.seriesName, this.titleName).saveData(modelRoot);
				} catch (Exception e) { // TODO: つかまえきれてない
					e.printStackTrace();
				}
		  }
		} else {
			// For a folder, the flag files of every descendant are deleted first and the tree is
			// saved afterwards; an exception from any delete skips the save and shows an alert
			// naming the folder.
			try {
				Iterator<TreeItem<FlagCellModel>> ite = selItem.getInternalChildren().iterator();
				
				while(ite.hasNext()) {
					TreeItem<FlagCellModel> item = ite.next();
					deletTreeItem(item);
				}
				new FlagTreeDAO(this.seriesName, this.titleName).saveData(modelRoot);
			} catch (Exception e) { // TODO: つかまえきれてない
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
			  alert.setTitle("エラー");
			  alert.setHeaderText(null);
			  alert.setContentText(selModel.getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);			      
				alert.showAndWait();
		  }
		}

		// Clearing the selection means a following add goes to the top level unless the user
		// selects again.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Walks depth-first: a FILE deletes its flag file with deleteIfExists, so a missing file is
	 * not an error, and a folder only recurses into its children. For example, folder A holding
	 * x.flg and folder B with y.flg deletes both files.
	 */
	private void deletTreeItem(TreeItem<FlagCellModel> item) throws IOException {
		if(item.getValue().getFileType() == FileType.FILE) {
			Files.deleteIfExists(Utility.getPath(scenarioPath, "flag", item.getValue().getFileName()));
		} else {
			Iterator<TreeItem<FlagCellModel>> ite = ((FilterableTreeItem<FlagCellModel>) item).getInternalChildren().iterator();
			
			while(ite.hasNext()) {
				TreeItem<FlagCellModel> childItem = ite.next();
				deletTreeItem(childItem);
			}
		}
	}
}
