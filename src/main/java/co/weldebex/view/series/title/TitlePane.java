/*
 * Shows one series' titles as a tree of folders and title entries, with buttons to add a folder,
 * add a title and delete the selection. TitleTreeDAO loads the tree into modelRoot, and the whole
 * tree is written back after each structural change. Creating or deleting a title also creates or
 * removes its directory under the workspace path series/title/name. Deleting or renaming a title
 * walks the character tree and edits each character's product map, so entries keyed by the old
 * title name are removed or rekeyed.
 */
package co.weldebex.view.series.title;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.character.CharProductModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.title.dao.TitleTreeDAO;
import co.weldebex.view.title.character.TitleCharacterCellModel;
import co.weldebex.view.title.character.dao.TitleCharacterTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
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

import utility.DeleteFileVisitor;
import utility.Utility;
import utility.node.editor.EditorArgs;
import utility.node.tree.FilterableTreeItem;
import utility.tooltip.TooltipBehavior;

/**
 * Implements IViewPane; its refresh reloads the tree from storage and replaces the view's root.
 */
public class TitlePane extends AnchorPane implements IViewPane{

	/**
	 * Series whose titles are shown; it keys every DAO, every workspace path and every pane opened
	 * from here.
	 */
	private String seriesName;

	private Path scenarioPath;

	/**
	 * 検索フィルタ欄
	 */
	private TextField filterField;

	/**
	 * ツリービュー
	 */
	private TreeView<TitleCellModel> treeView;

	/**
	 * ルート
	 */
	private FilterableTreeItem<TitleCellModel> modelRoot;

	/**
	 * ツリーデータのDAO
	 */
	private TitleTreeDAO treeDao;


	/**
	 * セルのデータを持つキャッシュ
	 */
	private Map<String, TitleCellModel> cache = new HashMap<>();


	/**
	 * Lays out a 10 px inset HBox with the series accordion on the left and a VBox holding the
	 * breadcrumb, the tree and the action buttons.
	 */
	public TitlePane(String seriesName){
		this.seriesName = seriesName;

		HBox box = new HBox();
	    box.setSpacing(10);
	    AnchorPane.setTopAnchor(box, 10.0);
	    AnchorPane.setLeftAnchor(box, 10.0);
	    AnchorPane.setRightAnchor(box, 10.0);
	    AnchorPane.setBottomAnchor(box, 10.0);
	    this.getChildren().add(box);

	    box.getChildren().add(this.createCategoryButton());

	    VBox contentBox = new VBox();
	    contentBox.setSpacing(10);
	    box.getChildren().add(contentBox);

	    // Only the content column grows horizontally, so the accordion keeps its preferred width.
	    HBox.setHgrow(contentBox, Priority.ALWAYS);

	    contentBox.getChildren().add(this.createPankuzu());
        contentBox.getChildren().add(this.createTreeView());
        contentBox.getChildren().add(this.createActionButton());

	}


	/**
	 * カテゴリに戻るボタンを生成する
	 */
	private Node createCategoryButton(){
		// The SeriesButtonPane is expanded at once, so its buttons show without a click.
		Accordion accordion = new Accordion();

        SeriesButtonPane seriesPane = new SeriesButtonPane(this.seriesName);
        accordion.getPanes().add(seriesPane);
        accordion.setExpandedPane(seriesPane);
        return accordion;
	}


	/**
	 * パンくずを生成する
	 */
	private Node createPankuzu(){
		HBox box = new HBox();
	    // Negative top and bottom insets of 5 px tighten this row against the VBox spacing of 10
	    // px.
	    box.setPadding(new Insets(-5.0,0,-5.0,0));

	    box.setAlignment(Pos.CENTER_LEFT);
	    box.setSpacing(3);

	    Hyperlink hyperlink = new Hyperlink(this.seriesName);
	    // For names over 17 characters a negative right inset of 4 px trims the gap before the
	    // separator; the link is also capped at 150 px wide below.
	    if(seriesName.length() > 17){
	    	// テキストが長い場合は周囲のパディングを編集
	    	hyperlink.setPadding(new Insets(0,-4,0, 0));
	    }
	    hyperlink.setFont(new Font(10));
	    hyperlink.setMaxWidth(150);
	    // Clicking the series name replaces the centre content with a newly created TITLE_LIST
	    // pane for this series.
	    hyperlink.setOnMouseClicked(event -> {
	    	Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, this.seriesName));
	    	ResourceManager.getInstance().changeCenterContent(node);
        });

	    box.getChildren().add(hyperlink);

	    Label label = new Label(">");
	    label.setFont(new Font(10));
	    box.getChildren().add(label);

	    // The last label is red plain text for the current page and has no handler.
	    Label titleLabel = new Label("作品");
	    titleLabel.setFont(new Font(12));
	    titleLabel.setTextFill(Color.RED);
	    box.getChildren().add(titleLabel);

		return box;
	}


	/**
	 * ツリービューを生成する
	 */
	private Node createTreeView(){
		// The root is hidden, so top-level folders and titles appear as the first visible level.
		this.treeView = new TreeView<>();
        this.treeView.setShowRoot(false);

        VBox.setVgrow(this.treeView, Priority.ALWAYS);


        // If the DAO cannot be built or loading throws, an empty root with a null value is used,
        // so the view still appears and later additions go under it.
        try {
			this.treeDao = new TitleTreeDAO(this.seriesName);
			this.modelRoot = this.treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			this.modelRoot = new FilterableTreeItem<>(null);
		}
        this.modelRoot.setExpanded(true);

        this.treeView.setRoot(this.modelRoot);
        // The factory passes the same cache map instance to every cell it creates.
        this.treeView.setCellFactory((TreeView<TitleCellModel> tv) -> new TitleCell(this, tv, cache, this.seriesName));

        // ダブルクリックでシナリオ一覧を開くようにする
        this.treeView.setOnMouseClicked(e -> {
            // A primary-button click with a count of 2 or more qualifies, so a triple click also
            // opens the list.
            boolean doubleClick = e.getButton().equals(MouseButton.PRIMARY)
                    && e.getClickCount() >= 2;

            if(doubleClick){
                if(this.treeView.getSelectionModel().getSelectedItem() != null){
                	TitleCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue();

                	if(model != null){
                		// Only FILE entries open a SCENARIO_LIST pane, which receives the title
                		// name; folders and a null value are ignored.
                		if(model.getFileType() == FileType.FILE ){
                        	Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, this.seriesName, model.titleNameProperty().get()));
                	    	ResourceManager.getInstance().changeCenterContent(node);
                		}
                	}
                }
            }

            // Every click on the tree is consumed, not only double clicks.
            e.consume();
        });

        return this.treeView;
	}


	/**
	 * アクションボタンを生成する
	 */
	private Node createActionButton(){
		HBox box = new HBox();
		box.setPadding(new Insets(10,10,10,10));
	    box.setSpacing(10);


	    Button addFolderBtn = new Button();
	    Image addFolderImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
	    addFolderBtn.setGraphic(new ImageView(addFolderImage));
	    addFolderBtn.setStyle("-fx-padding: 3 3 3 3;");
	    TooltipBehavior addFolderTooltip = new TooltipBehavior();
        addFolderTooltip.install(addFolderBtn, new Tooltip("フォルダを追加します"));


	    addFolderBtn.setPrefWidth(200);
	    addFolderBtn.setPrefHeight(50);
	    // An empty Optional from cancel or close creates nothing; on OK the folder is inserted
	    // with the typed name.
	    addFolderBtn.setOnAction(e ->{
	    	Optional<DialogData> data = this.displayDirDialog();
	    	if (data.isPresent()){
	    		this.createDir(data.get());
	    	}
	    	e.consume();
	    });


	    Button addFileBtn = new Button();
	    Image addFileImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
	    addFileBtn.setGraphic(new ImageView(addFileImage));
	    addFileBtn.setStyle("-fx-padding: 3 3 3 3;");
	    TooltipBehavior addFileTooltip = new TooltipBehavior();
        addFileTooltip.install(addFileBtn, new Tooltip("新しい作品を追加します"));

	    addFileBtn.setPrefWidth(200);
	    addFileBtn.setPrefHeight(50);
	    addFileBtn.setOnAction(e ->{

	    	// isProductVersion is given the number of top-level items; when it returns false the
	    	// title dialog is not shown and an information alert appears instead.
	    	if(Utility.isProductVersion(this.modelRoot.getChildren().size())){

		    	Optional<DialogData> data = this.displayDialog();
		    	if (data.isPresent()){

		    		// An empty name is skipped without a message.
		    		if(data.get().getName().length() > 0){

		    			try {

		    				// createTitle shows its own error alert and returns null when the name
		    				// already exists on disk or creation fails, so nothing is added to the
		    				// tree.
		    				TitleCellModel model = this.createTitle(data.get());

		    				if(model != null) {
		    					FilterableTreeItem<TitleCellModel> item = new FilterableTreeItem<TitleCellModel>(model);

		    					// Placement rule: with a FILE selected, the new item becomes its
		    					// sibling; with a folder selected, it becomes that folder's child;
		    					// with no selection, it goes at top level.
		    					if(this.treeView.getSelectionModel().isEmpty() == false) {
		    						FilterableTreeItem<TitleCellModel> selectItem = (FilterableTreeItem<TitleCellModel>)this.treeView.getSelectionModel().getSelectedItem();

		    						if(selectItem.getValue().getFileType() == FileType.FILE) {
		    							((FilterableTreeItem<TitleCellModel>)selectItem.getParent()).getInternalChildren().add(item);
		    						}else {
		    							selectItem.getInternalChildren().add(item);
		    						}

		    					}else {

		    						this.modelRoot.getInternalChildren().add(item);
		    					}

								// The tree is saved only after the title's directory has been
								// created.
								this.treeDao.saveData(modelRoot);
		    				}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
		    		}

		    	}
	    	}else{
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
	    	}
	    	e.consume();
	    });


	    Button deleteBtn = new Button();
	    Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
	    deleteBtn.setGraphic(new ImageView(deleteImage));
	    deleteBtn.setStyle("-fx-padding: 3 3 3 3;");
	    TooltipBehavior deleteTooltip = new TooltipBehavior();
	    deleteTooltip.install(deleteBtn, new Tooltip("作品を削除します"));

	    deleteBtn.setPrefWidth(200);
	    deleteBtn.setPrefHeight(50);
	    deleteBtn.setOnAction(e ->{

	    	// With nothing selected the button does nothing; otherwise a modal confirmation opens,
	    	// and deletion runs only if it returns OK.
	    	if(!this.treeView.getSelectionModel().isEmpty()) {
	    		Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				Optional<ButtonType> result = alert.showAndWait();

				if (result.get() == ButtonType.OK) {
				    this.deleteFile();
				}
	    	}

	    	e.consume();
	    });



	    // Buttons appear in the order add title, add folder, delete, whatever order they were
	    // built in.
	    box.getChildren().addAll(addFileBtn, addFolderBtn, deleteBtn);
		return box;
	}



	/**
	 * 作品ダイアログを表示する
	 */
	private Optional<DialogData> displayDialog(){
		// Opens a modal dialog placed 200 px right of and 300 px below ResourceManager's x and y,
		// with the name field prefilled. The result converter maps the OK button to a DialogData
		// holding the field text and any other button to null, so showAndWait returns an empty
		// Optional on cancel or close.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規作品の作成");
		dialog.setHeaderText("新しい作品を作成します。 \n作品名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("作品名: ");
		TextField nameField = new TextField("新規タイトル");

		// The focus request is deferred with runLater, so it runs once showAndWait has opened the
		// dialog.
		Platform.runLater(()-> nameField.requestFocus());

		nameField.setPrefWidth(300);

		grid.add(nameLabel, 1, 1);
        grid.add(nameField, 2, 1);


        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType button) {
				if (button == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		// initOwner reads this pane's scene window, so the dialog can be opened only while the
		// pane is attached to a scene.
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();

	}


	/**
	 * フォルダ作成ダイアログを表示する
	 */
	private Optional<DialogData> displayDirDialog(){
		// Same layout, placement and result mapping as displayDialog, with folder wording and a
		// different default name.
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

		Label nameLabel = new Label("フォルダ名: ");
		TextField nameField = new TextField("新規フォルダ");

		Platform.runLater(()-> nameField.requestFocus());

		nameField.setPrefWidth(300);

		grid.add(nameLabel, 1, 1);
        grid.add(nameField, 2, 1);


        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType button) {
				if (button == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();

	}


	@Override
	public void refresh() {
		try {
			this.treeDao = new TitleTreeDAO(this.seriesName);
			this.modelRoot = this.treeDao.loadData();
			this.treeView.setRoot(this.modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Writes the in-memory tree as it stands through a freshly built DAO; it changes no name
	 * itself, so callers must edit the models first.
	 */
	public void rename() {
		try {
			this.treeDao = new TitleTreeDAO(this.seriesName);
			this.treeDao.saveData(this.modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * フォルダを作成する
	 * @param data
	 */
	private TitleCellModel createDir(DialogData data){
		// Folders exist only in the tree data: a DIRECTORY model with an id from
		// Utility.getUUID(7) is inserted and the tree is saved, but nothing is created on disk.
		String directoryName = data.getName();

		String uuid = Utility.getUUID(7);

		TitleCellModel model = new TitleCellModel(FileType.DIRECTORY, uuid, directoryName);
		FilterableTreeItem<TitleCellModel> item = new FilterableTreeItem<TitleCellModel>(model);

		try {
			TitleTreeDAO dao = new TitleTreeDAO(this.seriesName);
			// Uses the same placement rule as title insertion: next to a selected FILE, inside a
			// selected folder, or at top level.
			if(this.treeView.getSelectionModel().isEmpty() == false) {
				FilterableTreeItem<TitleCellModel> selectItem = (FilterableTreeItem<TitleCellModel>)this.treeView.getSelectionModel().getSelectedItem();

	    		if(selectItem.getValue().getFileType() == FileType.FILE) {
	    			((FilterableTreeItem<TitleCellModel>)selectItem.getParent()).getInternalChildren().add(item);
	    		}else {
	    			selectItem.getInternalChildren().add(item);
	    		}

	    	}else {
	    		this.modelRoot.getInternalChildren().add(item);
	    	}

			dao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The model is returned even when saving throws, because the exception is only printed.
		return model;
	}



	/**
	 * 作品を作成する
	 * @param data
	 */
	private TitleCellModel createTitle(DialogData data){

		String titleName = data.getName();

		// Duplicates are detected by whether the workspace/series/title/name directory exists on
		// disk, not by searching the tree.
		if(Files.exists(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), this.seriesName, "title", titleName))){
			// すでに同じ作品名が存在する場合
			Alert alert = new Alert(AlertType.ERROR);
    		alert.setTitle("エラー");
    		alert.setHeaderText(null);
    		alert.setContentText(titleName + " が重複しているため作成できませんでした。");
    		alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
    		alert.showAndWait();

    		return null;
		}else{

			// The creation time is formatted as four-digit year, month and day separated by
			// slashes, then a space and 24-hour hour:minute.
			LocalDateTime dateTime = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
			String datetime = formatter.format(dateTime);

			// A title's id and display name are both the title name, so deleteItem by id and the
			// directory path both resolve from that name.
			TitleCellModel model = new TitleCellModel(FileType.FILE, titleName, titleName);


			CreateTitle c	= new CreateTitle();
			try {
				c.createTitle(this.seriesName, titleName, datetime);

			} catch (Exception e) {
				// If creation throws, the partly built directory is walked and deleted. If that
				// also throws, a second alert asks the user to remove it by hand; null is returned
				// either way.
				try {
					// 作成途中のディレクトリを削除する
					Files.walkFileTree(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), this.seriesName, "title", titleName), new DeleteFileVisitor());
					Alert alert = new Alert(AlertType.ERROR);
		    		alert.setTitle("エラー");
		    		alert.setHeaderText(null);
		    		alert.setContentText(titleName + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
		    		alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
		    		alert.showAndWait();


				} catch (Exception e2) {

					Alert alert = new Alert(AlertType.ERROR);
		    		alert.setTitle("エラー");
		    		alert.setHeaderText(null);
		    		alert.setContentText(titleName + "の作成に失敗しました。\n手動で削除してください。");
		    		alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
		    		alert.showAndWait();
				}

				return null;
			}

			return model;

		}

	}


	/**
	 * 選択中のアイテムを削除する
	 */
	public void deleteFile(){
		// Expects a selected item, which the delete button checks. The item is detached from its
		// parent by id before any file work, so the tree entry is gone even when the disk cleanup
		// below fails.
		FilterableTreeItem<TitleCellModel> selectItem = (FilterableTreeItem<TitleCellModel>)this.treeView.getSelectionModel().getSelectedItem();

		TitleCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue();
		((FilterableTreeItem<TitleCellModel>)this.treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(model.getID());

		// For a title, the tree is saved first, then its character references and its directory
		// are removed.
		if(model.getFileType() == FileType.FILE){

			try {
				this.treeDao.saveData(modelRoot);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Path path = Utility.getPath(
	    			ResourceManager.getInstance().getWorkspaceDir(),
	    			this.seriesName,
	    			"title",
	    			model.titleNameProperty().get()
	    		);

			// Character cleanup runs before the directory walk and prints its own errors, so only
			// a failure of the walk reaches this alert.
			try {
				this.deleteCharData(model.titleNameProperty().get());
				Files.walkFileTree(path, new DeleteFileVisitor());
			} catch (Exception e) {
				e.printStackTrace();

	    		Alert alert = new Alert(AlertType.ERROR);
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(path.toString() + " が削除できませんでした。");
	    		alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();

			}

			this.treeView.getSelectionModel().clearSelection();

		}else{
			// For a folder, every descendant title is cleaned recursively and the tree is saved
			// afterwards. The first exception stops the loop, skips the save and shows the alert.
			try {
				for(TreeItem<TitleCellModel> item : selectItem.getInternalChildren()){
					this.deletTreeItem(item);
				}

				TitleTreeDAO dao = new TitleTreeDAO(this.seriesName);
				dao.saveData(modelRoot);

			} catch (Exception e) {
				e.printStackTrace();

				Alert alert = new Alert(AlertType.ERROR);
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText("削除できませんでした。");
	    		alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
			}

			// Selection is cleared, so a later delete cannot target the detached item.
			this.treeView.getSelectionModel().clearSelection();

		}

	}



	/**
	 * Depth-first: a FILE clears its character references and removes its directory when it
	 * exists, and a folder recurses into its internal children. Errors from walkFileTree propagate
	 * as IOException to deleteFile.
	 */
	private void deletTreeItem(TreeItem<TitleCellModel> item) throws IOException{

		if(item.getValue().getFileType() == FileType.FILE){

			Path path = Utility.getPath(
					ResourceManager.getInstance().getWorkspaceDir(),
	    			this.seriesName,
	    			"title",
	    			item.getValue().titleNameProperty().get()
	    		);
			this.deleteCharData(item.getValue().titleNameProperty().get());
			if(Files.exists(path)){
				Files.walkFileTree(path, new DeleteFileVisitor());
			}

		}else{
			// The cast assumes each folder node is a FilterableTreeItem, like the items this pane
			// inserts.
			for(TreeItem<TitleCellModel> child : ((FilterableTreeItem<TitleCellModel>) item).getInternalChildren()){
				this.deletTreeItem(child);
			}
		}



	}


	/**
	 * キャラクターデータから作品名が一致する作品データを削除する
	 * @param titleName
	 */
	private void deleteCharData(String titleName){

		try {
			for(TreeItem<TitleCharacterCellModel> item : new TitleCharacterTreeDAO(this.seriesName, titleName).loadData().getInternalChildren()){
				this.deleteChar(item, titleName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * For each character FILE, any editor open on it, identified by the EditorArgs ID, is closed
	 * before the data is loaded. The titleName key is removed and the character is saved only when
	 * the key is present. Folder nodes recurse through getChildren.
	 */
	private void deleteChar(TreeItem<TitleCharacterCellModel> item, String titleName){

		TitleCharacterCellModel cellModel = item.getValue();

		if(cellModel.getFileType() == FileType.FILE){

			EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.series.character.CharacterEditor", seriesName, null, null, cellModel.getFileName());
			ResourceManager.getInstance().closeDirtyEditor(editorArgs.getID());

			CharacterDAO dao = new CharacterDAO(this.seriesName, cellModel.getFileName());
			CharacterModel model = dao.loadData();

			if(model.getCharProductModelList().containsKey(titleName)){
				model.getCharProductModelList().remove(titleName);
				dao.saveData(model);
			}


		}else{
			for(TreeItem<TitleCharacterCellModel> child : item.getChildren()){
				this.deleteChar(child, titleName);
			}
		}

	}


	/**
	 * 作品名が変更された際にキャラクターデータも更新する
	 * @param oldName
	 * @param newName
	 */
	public void changeCharData(String oldName, String newName){

		try {
			for(TreeItem<TitleCharacterCellModel> item : new TitleCharacterTreeDAO(this.seriesName, newName).loadData().getInternalChildren()){
				this.changeChar(item, oldName, newName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * A character holding oldName has that entry replaced by a new CharProductModel whose uuid and
	 * product name are both newName; nothing else from the old entry is copied. For example, a map
	 * {"A": old} becomes {"B": new(uuid "B", name "B")}. Characters without oldName are neither
	 * changed nor saved.
	 */
	private void changeChar(TreeItem<TitleCharacterCellModel> item, String oldName, String newName){

		TitleCharacterCellModel cellModel = item.getValue();

		if(cellModel.getFileType() == FileType.FILE){

			EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.series.character.CharacterEditor", seriesName, null, null, cellModel.getFileName());
			ResourceManager.getInstance().closeDirtyEditor(editorArgs.getID());

			CharacterDAO dao = new CharacterDAO(this.seriesName, cellModel.getFileName());
			CharacterModel model = dao.loadData();

			if(model.getCharProductModelList().containsKey(oldName)){
				model.getCharProductModelList().remove(oldName);
				CharProductModel productModel = new CharProductModel();
				productModel.setUuid(newName);
				productModel.setProductName(newName);
				model.getCharProductModelList().put(productModel.getUuid(), productModel);
				dao.saveData(model);
			}


		}else{
			for(TreeItem<TitleCharacterCellModel> child : item.getChildren()){
				this.changeChar(child, oldName, newName);
			}
		}

	}


	/**
	 * ダイアログで入力された名前の保持データ
	 */
	private class DialogData{
		private String name;

		DialogData(String name){
			this.name = name;
		}

		public String getName() {
			return name;
		}


	}


}
