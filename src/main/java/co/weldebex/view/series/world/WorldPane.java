/*
 * Builds the world tab for one series: an accordion of series buttons on the left and, on the
 * right, a breadcrumb, a search field, a tree of world files and folders, and buttons to add a
 * world, add a folder or delete. The tree is loaded through WorldTreeDAO, and its root's filter
 * predicate is bound to the search field's text. Double-clicking a file opens it in an editor
 * through ResourceManager. Each add or delete first changes the in-memory tree, then saves the
 * whole modelRoot again. The constructor must build the search field before the tree view, because
 * the tree's filter binding reads filterField.
 */
package co.weldebex.view.series.world;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.world.WorldDAO;
import co.weldebex.dao.series.world.WorldModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.world.dao.WorldTreeDAO;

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
 * 世界編集のファイル操作を担うタブを生成
 *
 */
public class WorldPane extends AnchorPane implements IViewPane {

	/** 連載名 */
	private String seriesName;
	
	/** シナリオフォルダパス */
	private Path scenarioPath;
	
	/** フィルタ用テキストボックス */
	private TextField filterField;
	
	/** ツリービュー */
	private TreeView<WorldCellModel> treeView;
	
	/** ツリービュールートモデル */
	private FilterableTreeItem<WorldCellModel> modelRoot;
	
	/** ツリー構造DAO */
	private WorldTreeDAO treeDao;
	
	/**
	 * Passed to every WorldCell the cell factory builds, so all cells share this one map.
	 */
	private Map<String, WorldCellModel> cache = new HashMap<>();
	
	/**
	 * コンストラクタ
	 * 
	 */
	public WorldPane(String seriesName) {
		// Set first, because the create helpers called below all read seriesName.
		this.seriesName = seriesName;
		
		HBox box = new HBox();
		box.setSpacing(10.0d);
		// Anchoring all four sides at 10 makes the box fill the pane with a 10-pixel margin.
		AnchorPane.setTopAnchor(box, 10.0d);
		AnchorPane.setLeftAnchor(box, 10.0d);
		AnchorPane.setRightAnchor(box, 10.0d);
		AnchorPane.setBottomAnchor(box, 10.0d);
		getChildren().add(box);
		
		//カテゴリーボタン作成
		Node navi = createCategoryButton();
		box.getChildren().add(navi);
	
		VBox vbox = new VBox();
		vbox.setSpacing(10.0d);
		box.getChildren().add(vbox);
		// The right-hand column takes all width not used by the accordion.
		HBox.setHgrow(vbox, Priority.ALWAYS);
		
		//パンくずリスト作成
		Node pankuzu = createPankuzu();
		vbox.getChildren().add(pankuzu);
		
		//フィルター作成
		Node filter = createFileter();
		// createFileter has already run above, so filterField exists when createTreeView binds the
		// tree's predicate to its text; swapping these two calls would fail with a null field.
		vbox.getChildren().add(filter);

		//ツリービュー作成
		Node treeView = createTreeView();
		vbox.getChildren().add(treeView);
		
		//ファイル操作ボタン作成
		Node action = createActionButton();
		vbox.getChildren().add(action);
	}
	
	/**
	 * カテゴリーボタンを追加
	 * 
	 * @return カテゴリーボタンを格納したペイン
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		// Opens the series button pane from the start instead of leaving the accordion collapsed.
		accordion.setExpandedPane(pane);
		return accordion;
	}
	
	/**
	 * パンくずリストを追加
	 * 
	 * @return パンくずリストを格納したペイン
	 */
	private Node createPankuzu() {
		//ペイン作成
		HBox pankuzuBox = new HBox();
		// Negative top and bottom padding pulls the breadcrumb row closer to its neighbours.
		pankuzuBox.setPadding(new Insets(-5, 0, -5, 0));
		pankuzuBox.setAlignment(Pos.CENTER_LEFT);
		pankuzuBox.setSpacing(3);
		
		//タイトルボタン作成
		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Titles over 17 characters get -4 right padding so the ">" sits closer to them; the link
		// is also capped at 150 pixels wide.
		if(seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series name replaces the centre content with this series' title list pane.
		hyperlink.setOnMouseClicked(e -> {
			CreatePaneArg paneArg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
			Node node = CreatePaneManage.createPane(paneArg);
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pankuzuBox.getChildren().add(hyperlink);
		
		//アイコン作成
		Label label = new Label(">");
		label.setFont(new Font(10));
		pankuzuBox.getChildren().add(label);
		
		//タブ名ラベル作成
		Label tabNameLabel = new Label("世界");
		tabNameLabel.setFont(new Font(12));
		tabNameLabel.setTextFill(Color.RED);
		pankuzuBox.getChildren().add(tabNameLabel);
		return pankuzuBox;
	}
	
	/**
	 * フィレター要素を追加
	 * 
	 * @return フィレTextFieldを格納したペイン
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
	 * Changing the text fires the predicate binding set in createTreeView, so the tree is filtered
	 * at once.
	 */
	public void setSearchText(String str) {
		filterField.setText(str);
	}
	
	/**
	 * ツリービューを作成
	 * ツリー構造の読み込み、セルの上書き、フィルター機能の適応、ダブルクリックイベント
	 * 
	 * @return ツリービューを格納したペイン
	 */
	private Node createTreeView() {
		//ツリービュー作成開始処理
		treeView = new TreeView<>();
		// The root holds no world data of its own, so only its children are shown, as top-level
		// rows.
		treeView.setShowRoot(false);
		//縦方向に伸ばす
		VBox.setVgrow(treeView, Priority.ALWAYS);
		
		//ツリー構造読み込み
		try {
			// The loaded tree becomes modelRoot, and below its predicate is bound to the search
			// text, so it is rebuilt on every keystroke.
			treeDao = new WorldTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			// On a load failure, an empty root with a null value lets the rest of the setup finish
			// with an empty tree.
			modelRoot = new FilterableTreeItem<>(null);
		}
		
		//フィルター設定
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
                filterField.textProperty()));
		
		//ルートノード展開
		modelRoot.setExpanded(true);
		
		//ツリービューにルートを設定
		treeView.setRoot(modelRoot);
		
		//カスタムしたセルの表示設定
		treeView.setCellFactory(param -> {
			// Each cell gets this pane, the tree view, the shared cache and the series name.
			return new WorldCell(this, param, cache, seriesName);
		});
		
		//ダブルクリックイベント
		treeView.setOnMouseClicked(event -> {
			// A double click is the primary button with a click count of 2 or more; a triple click
			// also counts.
			boolean doubleClicked = event.getButton().equals(MouseButton.PRIMARY)
					&& event.getClickCount() >= 2;
			// A double click on empty space with nothing selected does nothing.
			if(doubleClicked && treeView.getSelectionModel().getSelectedItem() != null) {
				TreeItem<WorldCellModel> selectItem  = treeView.getSelectionModel().getSelectedItem();
				WorldCellModel model = selectItem.getValue();
				// Only FILE items open the editor, which is named by class string and given the
				// series and file name; folder items are skipped here.
				if(model.getFileType() == FileType.FILE) {
					EditorArgs editArg = new EditorArgs("co.weldebex.editor.series.world.WorldEditor",
							seriesName, model.getFileName());
					ResourceManager.getInstance().createEditor(editArg);
				}
			}
			event.consume();
		});
		return treeView;
	}
	
	/**
	 * ツリーアイテムのPredicate条件を定義
	 * 
	 * @return 検索条件。検索文字列が未入力の場合はnull
	 */
	private TreeItemPredicate<WorldCellModel> searchTreeItemPredicate() {
		// Called by the binding whenever the text changes; a null or empty text gives a null
		// predicate, so no search condition is set.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
            return null;
        }
        // The returned reference reads filterField again each time an item is tested.
        return this::noticeSearch;
	}
	
	/**
	 * An item matches if its name contains the text ignoring case, e.g. "cas" matches "Castle", or
	 * if SearchText.expr accepts its tags for the text as typed, with a start value of 0.
	 */
	private boolean noticeSearch(TreeItem<WorldCellModel> item, WorldCellModel model) {
		String text = filterField.getText();
		if(model.getName().toLowerCase().contains(text.toLowerCase())
			|| new SearchText().expr(model.getTags(), filterField.getText(), 0)) {
			return true;
		}
		return false;
	}
	
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);
		
		Button addFolder = new Button();
		Image folderImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		addFolder.setGraphic(new ImageView(folderImage));
		addFolder.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addFolder, new Tooltip("フォルダを追加します"));
		addFolder.setPrefWidth(200);
		addFolder.setPrefHeight(50);
		addFolder.setOnAction(e -> {
			Optional<DialogData> result = displayDirDialog();
			if(result.isPresent()) {
				createDir(result.get());
			}
			e.consume();
		});
		
		Button addNode = new Button();
		Image pageImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		addNode.setGraphic(new ImageView(pageImage));
		addNode.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addNode, new Tooltip("新しい世界を追加します"));
		addNode.setPrefWidth(200);
		addNode.setPrefHeight(50);
		addNode.setOnAction(e -> {
			//制限版の場合
			boolean isProduct = Utility.isProductVersion(modelRoot.getChildren().size());
			if(!isProduct) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			// An empty Optional means the dialog was cancelled, so nothing is created.
			Optional<DialogData> result = displayDialog();
			if(result.isPresent()) {
				createScene(result.get());
			}
			e.consume();
		});
		
		Button deleteNode = new Button();
		Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteNode.setGraphic(new ImageView(deleteImage));
		deleteNode.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(deleteNode, new Tooltip("世界を削除します"));
		deleteNode.setPrefWidth(200);
		deleteNode.setPrefHeight(50);
		deleteNode.setOnAction(e -> {
			// Without a selection there is nothing to delete, so no confirmation is shown.
			if(treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

			Optional<ButtonType> alResult = alert.showAndWait();
			// Only an OK answer deletes; any other button leaves the tree and files unchanged.
			if (alResult.get() == ButtonType.OK) {
				deleteFile();
			}
			e.consume();
		});
		// The buttons are laid out as add world, add folder, delete, whatever order they were
		// built in.
		box.getChildren().addAll(addNode, addFolder, deleteNode);
		return box;
	}
	
	private Optional<DialogData> displayDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		// Placed 200 and 300 pixels from the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規世界の作成");
		dialog.setHeaderText("新しい世界を作成します。 \n世界名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		
		Label label = new Label("世界名: ");
		TextField nameField = new TextField("新規世界");
		// Queued with runLater so the focus request runs once the dialog is showing.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);
		
		ButtonType cancelType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelType, buttonTypeOk);
		
		// Only the OK button produces a DialogData; cancel returns null, which showAndWait turns
		// into an empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});
		dialog.initOwner(WorldPane.this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}
	
	/**
	 * Same layout and result rules as displayDialog; only the titles, label and default name
	 * differ.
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
		TextField nameField = new TextField("新規フォルダ");
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);
		
		ButtonType cancelType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelType, buttonTypeOk);
		
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});
		dialog.initOwner(WorldPane.this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}
	
	/**
	 * Carries the name typed in either dialog back to createDir or createScene.
	 */
	private class DialogData {
		private String name;
		DialogData(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}
	
	/**
	 * 再表示処理
	 */
	@Override
	public void refresh() {
		//ツリー構造読み込み
		try {
			// modelRoot is replaced only if loadData succeeds; on an exception the old tree stays
			// shown.
			modelRoot = treeDao.loadData();
			//フィルター設定
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
					filterField.textProperty()));
			// The predicate is bound again because the new root has no binding of its own yet.
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A folder exists only in the tree data: no file or directory is written. Its 7-character
	 * generated id goes in the same constructor slot that holds the file name for files.
	 */
	private WorldCellModel createDir(DialogData data) {
		String name = data.getName();
		String uuid = Utility.getUUID(7);
		WorldCellModel cellModel = new WorldCellModel(FileType.DIRECTORY, uuid, name);
		FilterableTreeItem<WorldCellModel> newItem = new FilterableTreeItem<>(cellModel);
		try {
			WorldTreeDAO dao = new WorldTreeDAO(seriesName);
			// Placement: a selected file gets the new item as a sibling under the file's parent; a
			// selected folder gets it as a child; with no selection it goes to the top level.
			if(!treeView.getSelectionModel().isEmpty()) {
				// The cast holds because every item in this tree is built as a FilterableTreeItem.
				FilterableTreeItem<WorldCellModel> selectedItem = (FilterableTreeItem<WorldCellModel>) treeView.getSelectionModel().getSelectedItem();
				if(selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<WorldCellModel>) selectedItem.getParent()).getInternalChildren().add(newItem);
				}else {
					selectedItem.getInternalChildren().add(newItem);
				}
			}else {
				modelRoot.getInternalChildren().add(newItem);
			}
			// The whole tree is saved; if saving fails, the new item stays in memory, but the
			// stored tree lacks it.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cellModel;
	}
	
	private WorldCellModel createScene(DialogData data) {
		String name = data.getName();
		String uuid = Utility.getUUID(7);
		// The world file name is the 7-character id plus ".wld", and the same name identifies the
		// tree item.
		String fileName = uuid + "." + "wld";
		
		WorldCellModel cellModel = new WorldCellModel(FileType.FILE, fileName, name);
		
		
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		// The path is built here so both error messages and the cleanup below can name the file.
		Path path = Utility.getPath(seriesPath, "world", fileName);
		try {
			//ファイル内部情報
			WorldModel model = new WorldModel();
			model.setFileName(fileName);
			model.setTextName(name);
			model.setDescription("");
			//ファイル作成
			WorldDAO worldDao = new WorldDAO(seriesName, fileName);
			worldDao.saveData(model);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(WorldPane.this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}
		
		//新しいノードを作成できたら設定ツリーデータを更新
		try {
			//ツリービューに追加するアイテムを作成
			WorldTreeDAO dao = new WorldTreeDAO(seriesName);
			FilterableTreeItem<WorldCellModel> newItem = new FilterableTreeItem<>(cellModel);

			// Same placement rule as in createDir.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<WorldCellModel> selectedItem = (FilterableTreeItem<WorldCellModel>) treeView.getSelectionModel().getSelectedItem();
				if(selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<WorldCellModel>) selectedItem.getParent()).getInternalChildren().add(newItem);
				}else {
					selectedItem.getInternalChildren().add(newItem);
				}
			}else {
				modelRoot.getInternalChildren().add(newItem);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			//ノードの登録に失敗した場合、作成したファイルを削除して登録失敗を通知する
			try {
				e.printStackTrace();
				// If saving the tree fails, the new world file is deleted again so that no file
				// exists without a tree entry.
				Files.delete(path);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(WorldPane.this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception ee) {
				//作成したファイルの削除に失敗した場合
				e.printStackTrace();
				// Reached when that cleanup delete itself fails, so the user is told to remove the
				// file by hand.
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(WorldPane.this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// The model is returned even when the tree could not be saved.
		return cellModel;
	}
	
	/**
	 * ツリーアイテムを削除する
	 */
	@SuppressWarnings("unchecked")
	public void deleteFile() {
		// Assumes a selection exists; the delete button checks this before calling.
		TreeItem<WorldCellModel> cellItem = treeView.getSelectionModel().getSelectedItem();
		WorldCellModel cellModel = cellItem.getValue();
		
		((FilterableTreeItem<WorldCellModel>)cellItem.getParent()).deleteItem(cellModel.getID());
		
		// Set here because deletTreeItem builds its paths from scenarioPath, so it must be
		// assigned before the recursion runs.
		scenarioPath = Utility.getSeriesPath(seriesName);
		// ファイルを削除
		if (cellModel.getFileType() == FileType.FILE) {
			//ファイルのみの場合
			Path path = Utility.getPath(scenarioPath, "world", cellModel.getFileName());
			// If the file is already missing, saving the tree alone completes the delete.
			if (Files.exists(path)) {
				try {
					// The file is deleted before the tree is saved; if the delete throws, the save
					// is skipped.
					Files.delete(path);
					WorldTreeDAO dao = new WorldTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(WorldPane.this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			}else {
				//ツリーデータの保存だけで削除が完了となる場合
				try {
					WorldTreeDAO dao = new WorldTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			//フォルダーの場合以下のファイルを削除
			FilterableTreeItem<WorldCellModel> dirItem = (FilterableTreeItem<WorldCellModel>) cellItem;
			try {
				//子ファイル以下のファイルを削除
				for(TreeItem<WorldCellModel> child : dirItem.getInternalChildren()) {
					deletTreeItem(child);
				}
				//削除できたら階層付きでツリーデータを更新
				WorldTreeDAO dao = new WorldTreeDAO(seriesName);
				dao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(dirItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(WorldPane.this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// Cleared so the removed item is no longer the selection for a later add or delete.
		treeView.getSelectionModel().clearSelection();
	}
	
	/**
	 * 引数のツリーアイテムが格納しているファイルを削除する
	 * 
	 * @param cellItem 格納しているファイルを削除するTreeItem
	 * @throws IOException ファイルが削除できない場合に発生させる
	 */
	private void deletTreeItem(TreeItem<WorldCellModel> cellItem) throws IOException {
		// Recurses through folders and deletes only FILE entries, with deleteIfExists so a missing
		// file is no error. Folders need no delete of their own, because createDir writes no file
		// for them.
		if(cellItem.getValue().getFileType() == FileType.FILE) {
			Path path = Utility.getPath(scenarioPath, "world", cellItem.getValue().getFileName());
			Files.deleteIfExists(path);
		}else {
			for(TreeItem<WorldCellModel> child : ((FilterableTreeItem<WorldCellModel>) cellItem).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}
}
