/*
 * Shows one series' foreshadowing entries as a filterable tree of files and folders, loaded from
 * and saved through ForeshadowTreeDAO. Beside a series button accordion, it stacks a breadcrumb, a
 * search field, the tree and three action buttons. Text typed in the search field drives the root
 * item's predicate through a binding. The add buttons open a name dialog, then insert a new node
 * under the selected folder, the selected file's parent or the root, and save the whole tree.
 * Delete removes the selected node, deletes its backing files under the series' foreshadow
 * directory, and saves the tree again.
 */
package co.weldebex.view.series.foreshadow;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.foreshadow.ForeshadowDAO;
import co.weldebex.dao.series.foreshadow.ForeshadowModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.foreshadow.dao.ForeshadowTreeDAO;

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

public class ForeshadowPane extends AnchorPane implements IViewPane {
	
	/** シリーズ名 */
	private String seriesName;
	
	/** フィールド */
	private TextField filterField;
	/**
	 * Tree control whose root is replaced by modelRoot on construction and again on each
	 * refresh().
	 */
	private TreeView<ForeshadowCellModel> treeView;
	/**
	 * Root of the whole tree; every create and delete edits it in memory, and the tree DAO then
	 * saves it as a whole.
	 */
	private FilterableTreeItem<ForeshadowCellModel> modelRoot;
	
	/** ツリーDAO */
	private ForeshadowTreeDAO treeDao;
	
	/**
	 * Set by deleteFile() just before deletTreeItem() runs, because the recursion reads this field
	 * rather than taking the path as an argument.
	 */
	private Path scenarioPath;
	/** キャッシュ */
	private Map<String, ForeshadowCellModel> cache = new HashMap<String, ForeshadowCellModel>();
	
	//================================================
	// 画面生成
	//================================================
	/**
	 * コンストラクタ
	 * @param seriesName
	 */
	public ForeshadowPane(String seriesName) {
		this.seriesName = seriesName;
		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10D);
		AnchorPane.setLeftAnchor(box, 10D);
		AnchorPane.setRightAnchor(box, 10D);
		AnchorPane.setBottomAnchor(box, 10D);
		getChildren().add(box);

		box.getChildren().add(createCategoryButton());

		VBox box2 = new VBox();
		box2.setSpacing(10);
		box.getChildren().add(box2);
		HBox.setHgrow(box2, Priority.ALWAYS);
		
		// createFileter() must run before createTreeView(), because the tree's search binding
		// reads filterField.textProperty() and would fail on a null field.
		box2.getChildren().add(createPankuzu());
		box2.getChildren().add(createFileter());
		box2.getChildren().add(createTreeView());
		box2.getChildren().add(createActionButton());
		
	}
	
	/**
	 * カテゴリボタン生成
	 * @return
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion();
		SeriesButtonPane buttonPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(buttonPane);
		accordion.setExpandedPane(buttonPane);
		return accordion;
	}
	
	/**
	 * パンくずの生成
	 * @return
	 */
	private Node createPankuzu() {
		HBox box = new HBox();
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);
		// ハイパーリンク
		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Series names longer than 17 characters get 4 pixels less right padding on the hyperlink.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series name replaces the centre content with that series' title list pane.
		hyperlink.setOnMouseClicked(e -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);

		Label arrow = new Label(">");
		arrow.setFont(new Font(10));
		box.getChildren().add(arrow);

		Label currentLabel = new Label("伏線＆謎");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		box.getChildren().add(currentLabel);
		return box;
	}
	
	/** 
	 * フィルター生成
	 * @return
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);
		Label label = new Label("検索：");
		box.getChildren().add(label);
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);
		return box;
	}
	
	/**
	 * 検索文字設定
	 * @param search
	 */
	public void setSearchText(String search) {
		// Changing the text fires the predicate binding set up in createTreeView(), so the tree is
		// filtered at once.
		filterField.setText(search);
	}
	

	/**
	 * TreeView生成
	 * @return
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		try {
			treeDao = new ForeshadowTreeDAO(seriesName);
			// If loading fails, an empty root with a null value stands in, so the binding and the
			// tree still have a root to work on.
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}
		// 検索バインド
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty())); 
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// リスト生成
		treeView.setCellFactory(tv -> new ForeshadowCell(ForeshadowPane.this, tv, cache, seriesName));
		// イベント設定
		treeView.setOnMouseClicked(event -> {
			// Only a primary-button double-click on a FILE entry opens the editor; folders and
			// single clicks do nothing, and the event is consumed either way.
			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2) {
				if (treeView.getSelectionModel().getSelectedItem() != null) {
					ForeshadowCellModel cell = treeView.getSelectionModel().getSelectedItem().getValue();
					// The editor is identified by its class name string plus the series name and
					// the entry's file name.
					if (cell.getFileType() == FileType.FILE) {
						// エディタを開く
						EditorArgs args = new EditorArgs("co.weldebex.editor.series.foreshadow.ForeshadowEditor", seriesName, cell.getFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
			event.consume();
		});
		return treeView;
	}
	
	/**
	 * 検索定義
	 * @return
	 */
	private TreeItemPredicate<ForeshadowCellModel> searchTreeItemPredicate() {
		// Returning null here, rather than a predicate, is how an empty search is expressed.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		return this::noticeSearch;
	}

	/**
	 * 検索判定
	 * @param parent
	 * @param model
	 * @return
	 */
	private boolean noticeSearch(TreeItem<ForeshadowCellModel> parent, ForeshadowCellModel model) {
		String text = filterField.getText();
		// Case-insensitive substring match on the display name: a filter of "Key" matches the name
		// "the key scene". When the name does not match, the entry's tags are checked through
		// SearchText.
		if (model.getName().toLowerCase().contains(text.toLowerCase())) {
			return true;
		}
		
		/** タグ検索 */
		if (new SearchText().expr(model.getTags(), filterField.getText(), 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * アクションボタン設定
	 * @return
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		Button btn1 = new Button();
		Image img1 = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		btn1.setGraphic(new ImageView(img1));
		btn1.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tb1 = new TooltipBehavior();
		tb1.install(btn1, new Tooltip("フォルダを追加します"));

		btn1.setPrefWidth(200);
		btn1.setPrefHeight(50);
		btn1.setOnAction(e -> {
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				createDir(result.get());
			}
			e.consume();
		});

		Button btn2 = new Button();
		Image img2 = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		btn2.setGraphic(new ImageView(img2));
		btn2.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tb2 = new TooltipBehavior();
		tb2.install(btn2, new Tooltip("新しい伏線＆謎を追加します"));

		btn2.setPrefWidth(200);
		btn2.setPrefHeight(50);
		btn2.setOnAction(e -> {
			// ライセンスキー未登録なら作成を制限する
			if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);					
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				// Returning here skips the dialog, so no entry is created.
				return;
			}
			Optional<DialogData> result = displayDialog();
			if (result.isPresent()) {
				createScene(result.get());
			}
			e.consume();
		});

		Button btn4 = new Button();
		Image img4 = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		btn4.setGraphic(new ImageView(img4));
		btn4.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tb4 = new TooltipBehavior();
		tb4.install(btn4, new Tooltip("伏線＆謎を削除します"));

		btn4.setPrefWidth(200);
		btn4.setPrefHeight(50);
		btn4.setOnAction(e -> {
			// 選択されてないなら処理しない
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);					
			Optional<ButtonType> result = alert.showAndWait();
			// Only the OK button leads to deleteFile(); any other choice leaves the tree
			// untouched.
			if (result.get() == ButtonType.OK){
			    deleteFile();
			}
			e.consume();
		});
		// The buttons are laid out as add entry, add folder, delete, which differs from the order
		// they are built in.
		box.getChildren().addAll(btn2, btn1, btn4);
		return box;
	}
	
	/**
	 * ダイアログ表示
	 * @return
	 */
	private Optional<DialogData> displayDialog() {
		// Opens a window-modal name dialog offset 200 by 300 from the ResourceManager's position.
		// It returns an empty Optional on cancel; the name is not validated, so an empty string is
		// passed on as is.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200D);
		dialog.setY(ResourceManager.getInstance().getY() + 300D);
		dialog.setTitle("新規伏線＆謎の作成");
		dialog.setHeaderText("新しい伏線＆謎を作成します。 \n伏線＆謎名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480D, 320D);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10D);
		grid.setVgap(10D);
		grid.setPadding(new Insets(20D, 35D, 20D, 35D));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("伏線＆謎名: ");
		TextField text = new TextField("新規伏線＆謎");
		// Focus is requested through runLater so that it happens after the dialog has been shown.
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300D);
		grid.add(label, 1, 1);
		grid.add(text, 2, 1);

		ButtonType cancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				// Only the 決定 button produces data; cancel or closing the window converts to null,
				// which showAndWait turns into an empty Optional.
				if (b == buttonTypeOk) {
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
	 * ディレクトリ ダイアログ表示
	 * @return
	 */
	private Optional<DialogData> displayDirDialog() {
		// Same dialog as displayDialog() but with folder wording and a different default name; the
		// result goes to createDir().
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200D);
		dialog.setY(ResourceManager.getInstance().getY() + 300D);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480D, 320D);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10D);
		grid.setVgap(10D);
		grid.setPadding(new Insets(20D, 35D, 20D, 35D));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField text = new TextField("新規フォルダ");
		Platform.runLater(() -> text.requestFocus());
		text.setPrefWidth(300D);
		grid.add(label, 1, 1);
		grid.add(text, 2, 1);

		ButtonType cancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(text.getText());
				}
				return null;
			}
		});
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}
	
	@Override
	public void refresh() {
		try {
			modelRoot = treeDao.loadData();
			// 検索バインド
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty())); 
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ダイヤログデータクラス
	 */
	private class DialogData{
		private String name;

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}
	
	/**
	 * 新しく伏線＆謎を作る
	 * @param data
	 * @return
	 */
	private ForeshadowCellModel createScene(DialogData data) {
		// Creates the entry in two steps: it first writes the entry file, then inserts the node
		// and saves the tree. If the tree save fails, it deletes the written file so that no file
		// is left which the tree does not list.
		String name = data.getName();
		// The file name is Utility.getUUID(7) followed by the .fsd extension.
		String fileName = Utility.getUUID(7);
		fileName += "." + "fsd";
		ForeshadowCellModel model = new ForeshadowCellModel(FileType.FILE, fileName, name);
		// シリーズのディレクトリのパスを取得
		String scenarioPath = Utility.getSeriesPath(seriesName).toString();
		// 作成場所を取得
		Path path = Utility.getPath(scenarioPath, "foreshadow", fileName);
		// 作成開始
		try {
			ForeshadowModel foreshadowModel = new ForeshadowModel();
			foreshadowModel.setFileName(fileName);
			foreshadowModel.setTextName(name);
			// A new entry starts with an empty description.
			foreshadowModel.setDescription("");

			ForeshadowDAO dao = new ForeshadowDAO(seriesName, fileName);
			dao.saveData(foreshadowModel);

		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\n" + 
										"ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);					
			alert.showAndWait();
			// If the file could not be written, the tree is left unchanged and null is returned.
			return null;
		}

		// ファイルが出来たのでツリーを更新
		try {
			ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
			FilterableTreeItem<ForeshadowCellModel> item = new FilterableTreeItem<>(model);
			// 選択されているアイテムが存在するなら選択アイテムの子として追加。無いならルートの子にする
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<ForeshadowCellModel> select = (FilterableTreeItem<ForeshadowCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (select.getValue().getFileType() == FileType.FILE) {
					// 選択アイテムがファイルなら親が追加出来るので親に追加
					FilterableTreeItem<ForeshadowCellModel> parent 
					= (FilterableTreeItem<ForeshadowCellModel>) select.getParent();
					parent.getInternalChildren().add(item);
				} else {
					// 選択アイテムがディレクトリなら選べるのでそのまま追加
					select.getInternalChildren().add(item);
				}
				
			} else {
				modelRoot.getInternalChildren().add(item);
			}
			// The whole tree from modelRoot is saved, not only the new node.
			dao.saveData(modelRoot);

		} catch (Exception e) {
			try {
				e.printStackTrace();
				// Rolls back the file written above, so the failed entry does not remain on disk.
				Files.delete(path);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\n" + 
											"ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);					
				alert.showAndWait();
			} catch (Exception e2) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				// Reached only when the rollback delete itself failed, so the user is asked to
				// remove the file by hand.
				alert.setContentText(path + "の作成に失敗しました。\n" + "手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);					
				alert.showAndWait();
			}
		}
		// The model is returned even when the tree save failed and the file was removed; the
		// button handler ignores the return value.
		return model;
	}
	
	/**
	 * ディレクトリを作成
	 * @param data
	 * @return
	 */
	private ForeshadowCellModel createDir(DialogData data) {
		// A folder exists only as a tree node: its generated name has no extension and no file is
		// written for it. Placement follows the same rule as createScene(), and failures are only
		// printed.
		String name = data.getName();
		String fileName = Utility.getUUID(7);
		ForeshadowCellModel model = new ForeshadowCellModel(FileType.DIRECTORY, fileName, name);

		// ツリー作成
		FilterableTreeItem<ForeshadowCellModel> item = new FilterableTreeItem<ForeshadowCellModel>(model);

		try {
			ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
			// 選択されているアイテムが存在するなら選択アイテムの子として追加。無いならルートの子にする
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<ForeshadowCellModel> select = (FilterableTreeItem<ForeshadowCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (select.getValue().getFileType() == FileType.FILE) {
					// 選択アイテムがファイルなら親が追加出来るので親に追加
					FilterableTreeItem<ForeshadowCellModel> parent 
							= (FilterableTreeItem<ForeshadowCellModel>) select.getParent();
					parent.getInternalChildren().add(item);
				} else {
					// 選択アイテムがディレクトリなら選べるのでそのまま追加
					select.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item); 
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * ファイル関連を削除
	 */
	public void deleteFile() {
		// Expects a selection; the delete button checks for one before calling this method.
		FilterableTreeItem<ForeshadowCellModel> delItem = (FilterableTreeItem<ForeshadowCellModel>) treeView.getSelectionModel().getSelectedItem();
		ForeshadowCellModel cell = treeView.getSelectionModel().getSelectedItem().getValue();
		// まずツリーから消す。その後実際のファイルを削除してセーブ
		FilterableTreeItem<ForeshadowCellModel> parent = (FilterableTreeItem<ForeshadowCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
		// The node is removed from its parent by ID before anything on disk is touched; a
		// top-level node's parent is modelRoot.
		parent.deleteItem(cell.getID());

		if (cell.getFileType() == FileType.FILE) {
			// このファイルが実在するか確認する
			scenarioPath = Utility.getSeriesPath(seriesName);
			Path path = Utility.getPath(scenarioPath, "foreshadow", cell.getFileName());
			if (Files.exists(path)) {
				try {
					// ファイルを削除→ツリーのストラクチャを保存
					Files.delete(path);
					ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);					
					alert.showAndWait();
				}
			} else {
				try {
					// 存在しないのでストラクチャのみ更新
					ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
					// A missing file is not an error; only the tree structure is saved.
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// Must be set before the loop below, since deletTreeItem() builds its paths from
				// this field.
				scenarioPath = Utility.getSeriesPath(seriesName);
				// まず子孫のファイルを削除
				for(TreeItem<ForeshadowCellModel> child : delItem.getInternalChildren()) {
					// Descendant files are deleted before the tree is saved; the first IOException
					// stops the remaining deletions and the save.
					deletTreeItem(child);
				}
				// その後ストラクチャを更新
				ForeshadowTreeDAO dao = new ForeshadowTreeDAO(seriesName);
				dao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(delItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);					
				alert.showAndWait();
			}
		}
		// Clearing the selection stops later actions from using the node that has just been
		// removed.
		treeView.getSelectionModel().clearSelection();
	}
	
	/**
	 * ツリーアイテムを削除
	 * @param item
	 * @throws IOException
	 */
	private void deletTreeItem(TreeItem<ForeshadowCellModel> item) throws IOException {
		// Walks the subtree depth-first: FILE nodes have their file deleted, and folder nodes only
		// recurse, since no file exists for them. deleteIfExists lets a missing file pass without
		// an exception.
		if (item.getValue().getFileType() == FileType.FILE) {
			Path path = Utility.getPath(scenarioPath, "foreshadow", item.getValue().getFileName());
			Files.deleteIfExists(path);
		} else {
			// Casts to FilterableTreeItem to reach the internal children, so every node in the
			// subtree is expected to be of that type.
			for(TreeItem<ForeshadowCellModel> child : ((FilterableTreeItem<ForeshadowCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}
}
