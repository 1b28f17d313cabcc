/*
 * Builds the map-and-dialogue screen for one scenario: an accordion of series, title and scenario
 * buttons beside a column with breadcrumb links, a search field, a tree of map entries, and
 * buttons to add folders, add maps and delete. The tree is loaded from MapTreeDAO into modelRoot.
 * Each structural change edits modelRoot's internal children and then saves the whole root through
 * a new MapTreeDAO. Map files live under the scenario's mapserif directory. The filter field
 * drives the tree's predicate through a binding, so it must exist before the tree is built, and
 * refresh rebinds it on every reloaded root.
 */
package co.weldebex.view.scenario.map;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.scenario.map.MapDAO;
import co.weldebex.dao.scenario.map.MapModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.ScenarioButtonPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.scenario.map.dao.MapTreeDAO;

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

public class MapPane extends AnchorPane implements IViewPane{

	private String seriesName;
	private String titleName;
	private String scenarioName;
	/**
	 * Set only by the delete handler, just before deletTreeItem runs, because deletTreeItem
	 * resolves file paths from it.
	 */
	private Path scenarioPath;
	/**
	 * Created in createFileter; createTreeView, refresh and the search predicate all read it, so
	 * createFileter must run first.
	 */
	private TextField filterField;
	private TreeView<MapCellModel> treeView;
	/**
	 * Root of the whole tree and the object every save writes. It is hidden (showRoot is false),
	 * so its children appear as the top level.
	 */
	private FilterableTreeItem<MapCellModel> modelRoot;
	private MapTreeDAO treeDao;
	/**
	 * Shared by reference with every MapCell the cell factory creates; this class only passes it
	 * on.
	 */
	private Map<String, MapCellModel> cache = new HashMap<>();

	public MapPane(String seriesName, String titleName, String scenarioName){
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10d);
		AnchorPane.setLeftAnchor(box, 10d);
		AnchorPane.setRightAnchor(box, 10d);
		AnchorPane.setBottomAnchor(box, 10d);
		this.getChildren().add(box);

		//カテゴリ選択
		box.getChildren().add(createCategoryButton());

		//パンくず表示
		VBox contentBox = new VBox();
		contentBox.setSpacing(10);
		box.getChildren().add(contentBox);
		HBox.setHgrow(contentBox, Priority.ALWAYS);
		contentBox.getChildren().add(createPankuzu());
		// Must be added before createTreeView, whose predicate binding reads filterField.
		contentBox.getChildren().add(createFileter());
		contentBox.getChildren().add(createTreeView());
		contentBox.getChildren().add(createActionButton());
	}

	/**
	 * カテゴリボタンを表示
	 *
	 * @return Node ボタン
	 */
	private Node createCategoryButton(){
		Accordion accordion = new Accordion();

		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);

		TitleButtonPane titlePane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titlePane);

		ScenarioButtonPane scenarioPane = new ScenarioButtonPane(seriesName, titleName, scenarioName);
		accordion.getPanes().add(scenarioPane);

		// Opens the scenario section, since this pane belongs to that scenario.
		accordion.setExpandedPane(scenarioPane);

		return accordion;
	}

	/**
	 * パンくず表示
	 *
	 * @return Node
	 */
	private Node createPankuzu(){
		// Negative vertical padding tightens the breadcrumb row against its neighbours inside the
		// 10px-spaced column.
		HBox box = new HBox();
		box.setPadding(new Insets(-5d, 0d, -5d, 0d));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3d);

		Hyperlink seriesLink = new Hyperlink(seriesName);
		// Names over six characters get a -4px right inset; with the 50px maximum width, the
		// link's text is cut off rather than widening the row.
		if(seriesName.length() > 6)
			seriesLink.setPadding(new Insets(0d, -4d, 0d, 0d));
		seriesLink.setFont(new Font(10d));
		seriesLink.setMaxWidth(50d);
		// Each link replaces the centre content with the list one level up: the series link shows
		// its titles, the title link shows its scenarios, and the scenario link shows its route
		// pane.
		seriesLink.setOnMouseClicked(event->{
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
							ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(seriesLink);
		Label arrow1 = new Label(">");
		arrow1.setFont(new Font(10d));
		box.getChildren().add(arrow1);
		Hyperlink titleLink = new Hyperlink(titleName);
		if(titleName.length() > 6)
			titleLink.setPadding(new Insets(0d, -4d, 0d, 0d));
		titleLink.setFont(new Font(10d));
		titleLink.setMaxWidth(50d);
		titleLink.setOnMouseClicked(event->{
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
							ResourceType.SCENARIO_LIST, seriesName, titleName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(titleLink);
		Label arrow2 = new Label(">");
		arrow2.setFont(new Font(10d));
		box.getChildren().add(arrow2);
		Hyperlink scenarioLink = new Hyperlink(scenarioName);
		if(scenarioName.length() > 6)
			scenarioLink.setPadding(new Insets(0d, -4d, 0d, 0d));
		scenarioLink.setFont(new Font(10d));
		scenarioLink.setMaxWidth(50d);
		scenarioLink.setOnMouseClicked(event->{
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
							ResourceType.ROUTE, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(scenarioLink);
		Label arrow3 = new Label(">");
		arrow3.setFont(new Font(10d));
		box.getChildren().add(arrow3);
		Label label = new Label("マップ＆セリフ");
		label.setFont(new Font(12d));
		label.setTextFill(Color.RED);
		box.getChildren().add(label);

		return box;
	}

	/**
	 * フィルター表示
	 *
	 * @return Node
	 */
	private Node createFileter(){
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
	 * 検索テキスト設定
	 *
	 * @param searchText 検索テキスト
	 */
	public void setSearchText(String searchText){
		// Writing the field fires the predicate binding, so the tree refilters at once; it throws
		// if called before the constructor has built filterField.
		filterField.setText(searchText);
	}

	/**
	 * ツリー表示
	 *
	 * @return Node
	 */
	@SuppressWarnings("unchecked")
	private Node createTreeView(){
		treeView = new TreeView<MapCellModel>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If the DAO cannot load, the pane falls back to an empty root with a null value so the
		// rest of the UI still builds; treeDao stays null when the constructor itself threw.
		try{
			treeDao = new MapTreeDAO(seriesName, titleName, scenarioName);
			modelRoot = treeDao.loadData();
		}catch(Exception e){
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}
		// The binding recomputes searchTreeItemPredicate whenever the filter text changes,
		// replacing the root's predicate.
		modelRoot.predicateProperty().bind(
				Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		treeView.setCellFactory((view)->{
			return new MapCell(this, view, cache, seriesName, titleName, scenarioName);
		});

		treeView.setOnMouseClicked((event)->{
			// Only a primary-button double click counts; a triple click also qualifies because
			// clickCount is compared with >= 2.
			boolean doubleClicked = (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2);
			if (doubleClicked
					&& treeView.getSelectionModel().getSelectedItem() != null) {
				MapCellModel item = (MapCellModel)((TreeItem<?>)treeView.getSelectionModel().getSelectedItem()).getValue();
				// Folders are ignored here; only file entries open the map editor, named by a
				// class-name string and the entry's file name.
				if(item.getFileType() == FileType.FILE){
					EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.map.MapEditor", seriesName, titleName, scenarioName, item.getFileName());
					ResourceManager.getInstance().createEditor(args);
				}
			}
			// Consumed on every click, including single clicks and non-primary buttons.
			event.consume();
		});
		return treeView;
	}

	/**
	 * ツリーアイテムの検索条件を作成
	 *
	 * @return TreeItemPredicate 検索テキストが空の場合はnull
	 */
	private TreeItemPredicate<MapCellModel> searchTreeItemPredicate(){
		// A null or empty filter gives a null predicate; any other text gives a reference to
		// noticeSearch, which reads the current text each time it runs.
		if(filterField.getText() == null || filterField.getText().isEmpty())
			return null;
		return this::noticeSearch;
	}

	/**
	 * ツリーアイテムが一致するか判定
	 *
	 * @param parent 親アイテム
	 * @param model 判定するモデル
	 * @return boolean
	 */
	private boolean noticeSearch(TreeItem<MapCellModel> parent, MapCellModel model){
		String text = filterField.getText();
		// Case-insensitive substring test on the display name: a name of "Forest Map" matches a
		// filter of "map".
		if(model.getName().toLowerCase().contains(text.toLowerCase()))
			return true;

		// Used only when the name does not match; the tags are tested against the raw filter text,
		// starting at position 0.
		return new SearchText().expr(model.getTags(), filterField.getText(), 0);
	}

	/**
	 * アクションボタン作成
	 *
	 * @return Node ボタンリスト
	 */
	private Node createActionButton(){
		HBox box = new HBox();
		box.setPadding(new Insets(10d, 10d, 10d, 10d));
		box.setSpacing(10d);

		Button button1 = new Button("フォルダ\n 追加");
		button1.setAlignment(Pos.CENTER);
		new TooltipBehavior().install(button1, new Tooltip("フォルダを追加します"));
		button1.setPrefWidth(200d);button1.setPrefHeight(50d);
		button1.setOnAction(event->{
			Optional<DialogData> result = displayDirDialog();
			if(result.isPresent())
				createDir(result.get());
			event.consume();
		});

		Button button2 = new Button("マップ\n追加");
		button2.setAlignment(Pos.CENTER);
		new TooltipBehavior().install(button2, new Tooltip("新しいマップ＆セリフを追加します"));
		button2.setPrefWidth(200d);button2.setPrefHeight(50d);
		button2.setOnAction(event->{
			// The limit check is passed the count of the root's direct children, so entries inside
			// folders do not add to it. When it fails, an information alert is shown and no dialog
			// opens.
			if(!Utility.isProductVersion(modelRoot.getChildren().size()))
			{
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			// Cancelling or closing the dialog gives an empty Optional, and nothing is created.
			Optional<DialogData> result = displayDialog();
			if(result.isPresent())
				createScene(result.get());
			event.consume();
		});

		Button button3 = new Button("削除");
		button3.setAlignment(Pos.CENTER);
		new TooltipBehavior().install(button3, new Tooltip("マップ＆セリフを削除します"));
		button3.setPrefWidth(200d);button3.setPrefHeight(50d);
		button3.setOnAction(event->{
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

			// Only OK proceeds; any other button leaves the tree and files untouched.
			if(alert.showAndWait().get() == ButtonType.OK){
				MapCellModel model = (MapCellModel)((TreeItem<?>)treeView.getSelectionModel().getSelectedItem()).getValue();
				FilterableTreeItem<MapCellModel> targetItem = ((FilterableTreeItem<MapCellModel>)treeView.getSelectionModel().getSelectedItem());
				((FilterableTreeItem<MapCellModel>)treeView.getSelectionModel().getSelectedItem().getParent())
					.deleteItem(model.getID());

				scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName);
				Path path = Utility.getPath(scenarioPath, "mapserif", model.getFileName());
				try {
					// A single file uses Files.delete, so a file that is already missing raises an
					// error and shows the alert. Folder contents go through deletTreeItem, which
					// tolerates missing files.
					if(model.getFileType() == FileType.FILE){
						Files.delete(path);
					}else{
						for(TreeItem<MapCellModel> child : targetItem.getInternalChildren())
						{
							deletTreeItem(child);
						}
					}
					MapTreeDAO dao = new MapTreeDAO(seriesName, titleName, scenarioName);
					// Saves the entire root, which no longer contains the removed branch.
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert2 = new Alert(Alert.AlertType.ERROR);
					alert2.setTitle("エラー");
					alert2.setHeaderText(null);
					alert2.setContentText(path.toString() + " が削除できませんでした。");
					alert2.initOwner(getScene().getWindow());
					alert2.initModality(Modality.WINDOW_MODAL);
					alert2.showAndWait();
				}
				// Cleared so that a later add or delete does not act on the removed item.
				treeView.getSelectionModel().clearSelection();
			}
			event.consume();
		});

		box.getChildren().addAll(button1, button2, button3);

		return box;
	}

	/**
	 * ツリーアイテムを削除
	 *
	 * @param item 削除するアイテム
	 * @throws IOException
	 */
	private void deletTreeItem(TreeItem<MapCellModel> item) throws IOException{
		// Recurses depth-first through a folder's internal children and deletes only file entries;
		// folders have no file of their own to remove. It relies on scenarioPath having been set
		// by the delete handler.
		if(item.getValue().getFileType() == FileType.FILE){
			Files.deleteIfExists(Utility.getPath(scenarioPath, "mapserif", item.getValue().getFileName()));
		}else{
			// Internal children are used instead of getChildren, so entries hidden by the current
			// filter are deleted as well.
			for(TreeItem<MapCellModel> child : ((FilterableTreeItem<MapCellModel>) item).getInternalChildren())
			{
				deletTreeItem(child);
			}
		}
	}

	/**
	 * 新規マップ追加ダイアログ表示
	 *
	 * @return DialogData
	 */
	private Optional<DialogData> displayDialog(){
		Dialog<DialogData> dialog = new Dialog<>();
		// Placed at a fixed offset of 200 and 300 from the ResourceManager's coordinates instead
		// of being centred on the owner.
		dialog.setX(ResourceManager.getInstance().getX() + 200d);
		dialog.setY(ResourceManager.getInstance().getY() + 300d);
        dialog.setTitle("新規マップ＆セリフの作成");
        dialog.setHeaderText("新しいマップ＆セリフを作成します。 \nマップ＆セリフ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label nameLabel = new Label("マップ＆セリフ名: ");
        TextField nameText = new TextField("新規マップ＆セリフ");
        // Deferred so the focus request runs after the dialog has been shown.
        Platform.runLater(() -> nameText.requestFocus());
        nameText.setPrefWidth(300d);
        grid.add(nameLabel, 1, 1);
        grid.add(nameText, 2, 1);


        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        // Only the OK button yields a DialogData with the typed text, which may be empty since
        // there is no validation; Cancel or closing gives null, so showAndWait returns an empty
        // Optional.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
	            @Override
	            public DialogData call(ButtonType b) {
	                if (b == buttonTypeOk) {
	                    return new	DialogData(nameText.getText());
	                }
	                return null;
	            }
		});

        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
	}

	/**
	 * フォルダ追加ダイアログ表示
	 *
	 * @return Optional<DialogData>
	 */
	private Optional<DialogData> displayDirDialog(){
		// Same layout and result handling as displayDialog, with folder wording and default text.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200d);
		dialog.setY(ResourceManager.getInstance().getY() + 300d);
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
        TextField nameText = new TextField("新規フォルダ");
        Platform.runLater(() -> nameText.requestFocus());
        nameText.setPrefWidth(300d);
        grid.add(nameLabel, 1, 1);
        grid.add(nameText, 2, 1);


        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
	            @Override
	            public DialogData call(ButtonType b) {
	                if (b == buttonTypeOk) {
	                    return new	DialogData(nameText.getText());
	                }
	                return null;
	            }
		});

        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
	}

	/**
	 * @see IViewPane
	 */
	@Override
	public void refresh(){
		try {
			// Reloads through the DAO kept from construction and rebinds the filter on the new
			// root, because the old root's binding does not carry over. The new root is not set
			// expanded here. On failure the previous root stays shown.
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(
					Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ディレクトリを作成
	 *
	 * @param data DialogData
	 * @return MapCellModel
	 */
	@SuppressWarnings("unchecked")
	private MapCellModel createDir(DialogData data){
		String dirName = data.getName();
		// The folder's id is a fresh seven-character value from Utility.getUUID; the name is
		// whatever the user typed, and duplicates are allowed.
		String id = Utility.getUUID(7);
		MapCellModel dir = new MapCellModel(FileType.DIRECTORY, id, dirName);

		FilterableTreeItem<MapCellModel> newDir = new FilterableTreeItem<>(dir);
		try {
			MapTreeDAO dao = new MapTreeDAO(seriesName, titleName, scenarioName);

			// Placement follows the selection: a selected file gets the new entry as a sibling
			// under its parent, a selected folder gets it as a child, and with no selection it
			// goes to the top level.
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<MapCellModel> selectedItem = (FilterableTreeItem<MapCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selectedItem.getValue().getFileType() == FileType.FILE){
					((FilterableTreeItem<MapCellModel>)selectedItem.getParent()).getInternalChildren().add(newDir);
				}else{
					selectedItem.getInternalChildren().add(newDir);
				}
			}else
				modelRoot.getInternalChildren().add(newDir);
			// Errors are only printed, so the folder may appear in the tree even when the save
			// failed.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dir;
	}

	/**
	 * 新規マップ＆セリフ作成
	 *
	 * @param data DialogData
	 * @return MapCellModel
	 */
	@SuppressWarnings("unchecked")
	private MapCellModel createScene(DialogData data){
		String textName = data.getName();
		String id = Utility.getUUID(7);
		// The file name is the generated id plus ".msf", and it is also passed as the model's
		// second constructor argument, where createDir passes a bare id.
		String fileName = id + "." + "msf";

		MapCellModel model = new MapCellModel(FileType.FILE, fileName, textName);

		// This local String shadows the scenarioPath field, which stays unchanged here. The
		// resulting path is used only in messages and for cleanup.
		String scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Path path = Utility.getPath(scenarioPath, "mapserif", fileName);
		// The map file is written before the tree is touched. If writing fails, an alert is shown,
		// null is returned, and the tree stays unchanged.
		try {
			MapModel mapModel = new MapModel();
			mapModel.setFileName(fileName);
			mapModel.setTextName(textName);
			mapModel.setDescription("");
			MapDAO dao = new MapDAO(seriesName, titleName, scenarioName, fileName);
			dao.saveData(mapModel);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();

			return null;
		}
		try {
			MapTreeDAO dao = new MapTreeDAO(seriesName, titleName, scenarioName);
			FilterableTreeItem<MapCellModel> item = new FilterableTreeItem<>(model);
			// Uses the same placement rule as createDir: next to a selected file, inside a
			// selected folder, or at the top level.
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<MapCellModel> selectedItem = (FilterableTreeItem<MapCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selectedItem.getValue().getFileType() == FileType.FILE){
					((FilterableTreeItem<MapCellModel>)selectedItem.getParent()).getInternalChildren().add(item);
				}else{
					selectedItem.getInternalChildren().add(item);
				}
			}else{
				modelRoot.getInternalChildren().add(item);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// If saving the tree fails, the file just written is deleted so it is not left
				// without an entry. The in-memory item stays added, and the model is still
				// returned.
				Files.delete(path);
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e1) {
				// Reached when the cleanup delete also fails; the user is asked to remove the file
				// by hand.
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		return model;
	}

	/**
	 * DialogData内部クラス
	 */
	private class DialogData{
		/**
		 * Holds the name typed in either dialog, as returned by their result converters.
		 */
		private String name;

		DialogData(String name){
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
