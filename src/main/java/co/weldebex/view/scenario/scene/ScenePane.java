package co.weldebex.view.scenario.scene;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.scenario.scene.SceneDAO;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.ScenarioButtonPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.scenario.scene.dao.SceneTreeDAO;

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
 * シーンリストペーン：シーンを追加・削除します<br>
 */
public class ScenePane extends AnchorPane implements IViewPane {

	private String seriesName;
	private String titleName;
	private String scenarioName;

	/**
	 * Assigned by the delete handlers just before deletTreeItem runs, and deletTreeItem reads this
	 * field to build each file path. Before the first delete it is still unset.
	 */
	private Path scenarioPath;

	private TextField filterField;

	// シーンツリー表示
	private TreeView<SceneCellModel> treeView;
	private FilterableTreeItem<SceneCellModel> modelRoot;
	private SceneTreeDAO treeDao;

	/**
	 * セルの値の管理
	 */
	private Map<String, SceneCellModel> cache = new HashMap<String, SceneCellModel>();


	/** コンストラクタ */
	public ScenePane(String seriesName, String titleName, String scenarioName) {

		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		HBox hBox = new HBox();
		hBox.setSpacing(10.0);

		AnchorPane.setTopAnchor(hBox, 10.0);
		AnchorPane.setLeftAnchor(hBox, 10.0);
		AnchorPane.setRightAnchor(hBox, 10.0);
		AnchorPane.setBottomAnchor(hBox, 10.0);

		getChildren().add(hBox);

		Accordion accordion = new Accordion();

		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);

		TitleButtonPane titlePane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titlePane);

		ScenarioButtonPane scenarioPane = new ScenarioButtonPane(seriesName, titleName, scenarioName);
		accordion.getPanes().add(scenarioPane);

		accordion.setExpandedPane(scenarioPane);

		hBox.getChildren().add(accordion);


		VBox vBox = new VBox();
		vBox.setSpacing(10.0);

		hBox.getChildren().add(vBox);
		HBox.setHgrow(vBox, Priority.ALWAYS);


		/** ファイルパス表示 */
		HBox pathHBox = new HBox();
		pathHBox.setPadding(new Insets(-5.0, 0.0, -5.0, 0.0));
		pathHBox.setAlignment(Pos.CENTER_LEFT);
		pathHBox.setSpacing(3.0);

		Hyperlink series_link = new Hyperlink(seriesName);
		// A name longer than six characters gets a negative right inset, which together with the
		// 50 px maximum width keeps the breadcrumb short.
		if(seriesName.length() > 6) {
			series_link.setPadding(new Insets(0.0 , -4.0,0.0, 0.0));
		}
		series_link.setFont(new Font(10.0));
		series_link.setMaxWidth(50.0);
		// Each breadcrumb link replaces the centre content with the level it names: the title
		// list, the scenario list, then the route view.
		series_link.setOnMouseClicked(e -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pathHBox.getChildren().add(series_link);

		Label s_label = new Label(">");
		s_label.setFont(new Font(10.0));
		pathHBox.getChildren().add(s_label);

		Hyperlink title_link = new Hyperlink(titleName);
		if(titleName.length() > 6) {
			title_link.setPadding(new Insets(0.0 , -4.0,0.0, 0.0));
		}
		title_link.setFont(new Font(10.0));
		title_link.setMaxWidth(50.0);
		title_link.setOnMouseClicked(e -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pathHBox.getChildren().add(title_link);

		Label t_label = new Label(">");
		t_label.setFont(new Font(10.0));
		pathHBox.getChildren().add(t_label);

		Hyperlink scene_link = new Hyperlink(scenarioName);
		if(scenarioName.length() > 6) {
			scene_link.setPadding(new Insets(0.0 , -4.0,0.0, 0.0));
		}
		scene_link.setFont(new Font(10.0));
		scene_link.setMaxWidth(50.0);
		scene_link.setOnMouseClicked(e -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ROUTE, seriesName, titleName, scenarioName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pathHBox.getChildren().add(scene_link);

		Label s_label2 = new Label(">");
		s_label2.setFont(new Font(10.0));
		pathHBox.getChildren().add(s_label2);

		Label currentLabel = new Label("シーン");
		currentLabel.setFont(new Font(12.0));
		currentLabel.setTextFill(Color.RED);
		pathHBox.getChildren().add(currentLabel);

		vBox.getChildren().add(pathHBox);


		HBox searchHBox = new HBox();
		searchHBox.setAlignment(Pos.CENTER);
		Label label = new Label("検索：");
		searchHBox.getChildren().add(label);
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		searchHBox.getChildren().add(filterField);

		vBox.getChildren().add(searchHBox);


		Button  timeLine = new Button("タイムライン");
		timeLine.setAlignment(Pos.CENTER);
		TooltipBehavior tb = new TooltipBehavior();
		tb.install(timeLine, new Tooltip("シーンのタイムライン"));
		timeLine.setPrefWidth(500.0);
		timeLine.setPrefHeight(50.0);
		// ルートチャートエディタを開く
		timeLine.setOnAction(e -> {

			// The timeline button always opens the fixed chart file "mainroutechart.cht" of this
			// scenario, whatever scene is selected.
			EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.routechart.RouteChartEditor",
							seriesName,
							titleName,
							scenarioName,
							"mainroutechart.cht");
			ResourceManager.getInstance().createEditor(args);

		});

		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		vBox.getChildren().add(treeView);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		// ツリーデータの呼出し
		try {
			// treeDao is assigned before loadData is called. refresh can then reuse it even when
			// this first load throws.
			treeDao = new SceneTreeDAO(seriesName, titleName, scenarioName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			// If loading fails, the tree starts from an empty root whose value is null. The filter
			// binding and the tree view still have a root to attach to.
			modelRoot = new FilterableTreeItem<>(null);
		}
		// The binding recomputes the predicate each time the search field's text changes, so the
		// tree filters as the user types.
		modelRoot.predicateProperty()
			.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
			filterField.textProperty()));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// セルの詳細は別クラスで処理
		treeView.setCellFactory(tree -> new SceneCell(this, tree, cache, seriesName, titleName, scenarioName));
		treeView.setOnMouseClicked(e -> {
			// ダブルクリックの場合
			if(e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2
					&& treeView.getSelectionModel().getSelectedItem() != null) {
				SceneCellModel cellData = treeView.getSelectionModel().getSelectedItem().getValue();
				// Only FILE entries open the scene editor. Double-clicking a folder does nothing
				// here, and an empty selection is already excluded above.
				if(cellData.getFileType() == FileType.FILE) {
					// シーンエディタオーダー
					EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.scene.SceneEditor",
								seriesName,
								titleName,
								scenarioName,
								cellData.getFileName());

					ResourceManager.getInstance().createEditor(args);
				}
			}
			e.consume();
		});

		HBox hBox2 = new HBox();
		hBox2.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		hBox2.setSpacing(10.0);

		/** フォルダボタン */
		Button folder = new Button();
		Image folderImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		folder.setGraphic(new ImageView(folderImage));
		folder.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltip1 = new TooltipBehavior();
		tooltip1.install(folder, new Tooltip("フォルダを追加します"));
		folder.setPrefWidth(200.0);
		folder.setPrefHeight(50.0);
		folder.setOnAction(e -> {
			Optional<DialogData> data = displayDirDialog();
			if (data.isPresent()) {
				// モデルを作成してツリーに追加する
				createDir(data.get());
			}
			e.consume();
		});

		/** シーン追加ボタン */
		Button newScenario = new Button();
		Image newScenarioImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		newScenario.setGraphic(new ImageView(newScenarioImage));
		newScenario.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltip2 = new TooltipBehavior();
		tooltip2.install(newScenario, new Tooltip("新しいシーンを追加します"));
		newScenario.setPrefWidth(200.0);
		newScenario.setPrefHeight(50.0);
		newScenario.setOnAction(e -> {
			// The licence check is given only the number of direct children of the root, so scenes
			// placed inside folders do not add to the count.
			if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			Optional<DialogData> data = displayDialog();
			if (data.isPresent()) {
				// モデルを作成してツリーに追加する
				createScene(data.get());
			}
			e.consume();
		});

		/** シーン削除ボタン */
		Button deleteScenario = new Button();
		Image imgDeleteScenario = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteScenario.setGraphic(new ImageView(imgDeleteScenario));
		deleteScenario.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior deleteScenarioTip = new TooltipBehavior();
		deleteScenarioTip.install(deleteScenario, new Tooltip("シーンを削除します"));
		deleteScenario.setPrefWidth(200.0);
		deleteScenario.setPrefHeight(50.0);
		deleteScenario.setOnAction(e -> {
			if(treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// 確認ポップアップ作成
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");

			// 入力待ち
			Optional<ButtonType> optional = alert.showAndWait();

			// Only the OK button deletes anything. Any other choice leaves both the tree and the
			// files unchanged.
			if (optional.get() == ButtonType.OK) {
				SceneCellModel cellData = treeView.getSelectionModel().getSelectedItem().getValue();
				FilterableTreeItem<SceneCellModel> selectedItem = (FilterableTreeItem<SceneCellModel>)treeView.getSelectionModel().getSelectedItem();

				((FilterableTreeItem<SceneCellModel>)(treeView.getSelectionModel().getSelectedItem().getParent())).deleteItem(cellData.getID());

				scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName);
				Path filePath = Utility.getPath(scenarioPath, "scene", cellData.getFileName());
				// 実ファイルの削除
				try {
					// A folder has no file of its own. Deleting one removes the scene files of all
					// its descendants, and the folder itself exists only in the saved tree.
					if(cellData.getFileType() == FileType.FILE) {
						Files.delete(filePath);
					}else { // ディレクトリの場合
						for(TreeItem<SceneCellModel> item : selectedItem.getInternalChildren()) {
							deletTreeItem(item);
						}
					}
					// ツリー構造の保存
					new SceneTreeDAO(seriesName, titleName, scenarioName).saveData(modelRoot);

				}catch(Exception ex) {
					ex.printStackTrace();
					Alert error = new Alert(AlertType.ERROR);
					error.initOwner(getScene().getWindow());
					error.initModality(Modality.WINDOW_MODAL);
					error.setTitle("エラー");
					error.setHeaderText(null);
					error.setContentText(filePath.toString() + " が削除できませんでした。");
					error.showAndWait();
				}
				// Clearing the selection afterwards means the next add goes to the root unless the
				// user selects again.
				treeView.getSelectionModel().clearSelection();
			}
			e.consume();
		});

		hBox2.getChildren().addAll(newScenario, folder, deleteScenario);

		vBox.getChildren().add(hBox2);

	}

	/**
	 *	外部から検索フィールドに文字列を設定
	 * 	@param text : 設定する文字列
	 *
	 */
	public void setSearchText(String text) {
		this.filterField.setText(text);
	}

	/**
	 * チェックするためのTreeItemPredicate: フィルター
	 */
	private TreeItemPredicate<SceneCellModel> searchTreeItemPredicate() {
		// With no search text, no predicate is returned. That null value is what the binding hands
		// to the root.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		return (parent, item) -> noticeSearch(parent, item);
	}

	/**
	 * A name matches case-insensitively as a substring, for example "op" matches "Opening". If the
	 * name does not match, the tags are checked through SearchText.
	 */
	private boolean noticeSearch(TreeItem<SceneCellModel> parent, SceneCellModel model) {
		String text = filterField.getText();

		/** 名前で検索 */
		if(model.getName().toLowerCase().contains(text.toLowerCase())) {
			return true;
		}

		/** タグで検索 */

		return new SearchText().expr(model.getTags(),filterField.getText(), 0);
	}

	private Node createTreeView() {

		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// ツリーデータの呼出し
		try {
			treeDao = new SceneTreeDAO(seriesName, titleName, scenarioName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		modelRoot.predicateProperty()
			.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
			filterField.textProperty()));

		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// セルの詳細は別クラスで処理
		treeView.setCellFactory(tree -> new SceneCell(this, tree, cache, seriesName, titleName, scenarioName));
		treeView.setOnMouseClicked(e -> {
			// ダブルクリックの場合
			if(e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >= 2) {
				if(treeView.getSelectionModel().getSelectedItem() != null ) {
					SceneCellModel cellData = treeView.getSelectionModel().getSelectedItem().getValue();
					if(cellData.getFileType() == FileType.FILE) {
						// シーンエディタオーダー
						EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.scene.SceneEditor",
								seriesName,
								titleName,
								scenarioName,
								cellData.getFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
			e.consume();
		});

		return treeView;
	}

	private Node createActionButton() {
		HBox pane = new HBox();
		pane.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		pane.setSpacing(10.0);

		/** フォルダボタン */
		Button newFolder = new Button("フォルダ\n 追加");
		newFolder.setAlignment(Pos.CENTER);
		TooltipBehavior folderTip = new TooltipBehavior();
		folderTip.install(newFolder, new Tooltip("フォルダを追加します"));
		newFolder.setPrefWidth(200.0);
		newFolder.setPrefHeight(50.0);
		newFolder.setOnAction(e -> {
			Optional<DialogData> data = displayDirDialog();
			if (data.isPresent()) {
				// モデルを作成してツリーに追加する
				createDir(data.get());
			}
			e.consume();
		});

		/** シーン追加ボタン */
		Button newScene = new Button("シーン\n追加");
		newScene.setAlignment(Pos.CENTER);
		TooltipBehavior sceneTip = new TooltipBehavior();
		sceneTip.install(newScene, new Tooltip("新しいシーンを追加します"));
		newScene.setPrefWidth(200.0);
		newScene.setPrefHeight(50.0);
		newScene.setOnAction(e -> {
			Optional<DialogData> data = displayDialog();
			if (data.isPresent()) {
				// モデルを作成してツリーに追加する
				createScene(data.get());
			}
			e.consume();
		});

		/** 削除ボタン */
		Button deleteScenario = new Button("削除");
		deleteScenario.setAlignment(Pos.CENTER);
		TooltipBehavior deleteScenarioTip = new TooltipBehavior();
		deleteScenarioTip.install(deleteScenario, new Tooltip("シーンを削除します"));
		deleteScenario.setPrefWidth(200.0);
		deleteScenario.setPrefHeight(50.0);
		deleteScenario.setOnAction(e -> {
			if(treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// 確認ポップアップ作成
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");

			// 入力待ち
			Optional<ButtonType> optional = alert.showAndWait();

			if (optional.get() == ButtonType.OK) {
				SceneCellModel cellData = treeView.getSelectionModel().getSelectedItem().getValue();
				FilterableTreeItem<SceneCellModel> selectedItem = (FilterableTreeItem<SceneCellModel>)treeView.getSelectionModel().getSelectedItem();

				((FilterableTreeItem<SceneCellModel>)(treeView.getSelectionModel().getSelectedItem().getParent())).deleteItem(cellData.getID());

				scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName);
				Path filePath = Utility.getPath(scenarioPath, "scene", cellData.getFileName());
				// 実ファイルの削除
				try {
					if(cellData.getFileType() == FileType.FILE) {
						Files.delete(filePath);
					}else { // ディレクトリの場合
						for(TreeItem<SceneCellModel> item : selectedItem.getInternalChildren()) {
							deletTreeItem(item);
						}
					}
					// ツリー構造の保存
					new SceneTreeDAO(seriesName, titleName, scenarioName).saveData(modelRoot);

				}catch(Exception ex) {
					ex.printStackTrace();
					Alert error = new Alert(AlertType.ERROR);
					error.initOwner(getScene().getWindow());
					error.initModality(Modality.WINDOW_MODAL);
					error.setTitle("エラー");
					error.setHeaderText(null);
					error.setContentText(filePath.toString() + " が削除できませんでした。");
					error.showAndWait();
				}
				treeView.getSelectionModel().clearSelection();
			}
			e.consume();
		});

		pane.getChildren().addAll(newScene, newFolder, deleteScenario);
		return pane;
	}

	/**
	 * TreeItem内のSceneModelのファイル実態を再帰的に削除する
	 * @param item : 削除対象のTreeItem
	 * @throws IOException
	 */
	private void deletTreeItem(TreeItem<SceneCellModel> item) throws IOException {
		// Only FILE items map to files on disk. deleteIfExists lets a file that is already gone
		// pass without an exception, so the recursion goes on; folders recurse into their internal
		// children.
		if(item.getValue().getFileType() == FileType.FILE) {
			Files.deleteIfExists(Utility.getPath(scenarioPath, "scene", item.getValue().getFileName()));
		}else {
			for(TreeItem<SceneCellModel> childItem : ((FilterableTreeItem<SceneCellModel>) item).getInternalChildren()) {
				deletTreeItem(childItem);
			}
		}
	}

	/**
	 * The scene name dialog opens 200 px right of and 300 px below the position ResourceManager
	 * reports. Cancelling yields an empty Optional.
	 */
	private Optional<DialogData> displayDialog() {

		// Create the custom dialog.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);


		dialog.setTitle("新規シーンの作成");
		dialog.setHeaderText(
				   "新しいシーンを作成します。 \n" +
				   "シーン名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480.0, 320.0);


		// Create the name label and field.
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label label = new Label("シーン名: ");
		TextField nameText = new TextField("新規シーン");
		// The focus request is deferred with runLater so that it runs after the dialog is on
		// screen.
		Platform.runLater(() -> nameText.requestFocus());
		nameText.setPrefWidth(300.0);

		grid.add(label, 1, 1);
		grid.add(nameText, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);


		// Convert the result to the entered name when the OK button is clicked.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override
		    public DialogData call(ButtonType b) {

		        // Any button other than OK gives null, and showAndWait turns a null result into an
		        // empty Optional, so callers create nothing.
		        if (b == buttonTypeOk) {
		            return new DialogData(nameText.getText());
		        }

		        return null;
		    }
		});

		return dialog.showAndWait();

	}

	/**
	 * The folder name dialog has the same layout and result rules as displayDialog, with folder
	 * wording and a different default name.
	 */
	private Optional<DialogData> displayDirDialog() {

		// Create the custom dialog.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);


		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText(
				   "新しいフォルダを作成します。 \n" +
				   "フォルダ名を入力してください。");
		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480.0, 320.0);


		// Create the name label and field.
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField nameText = new TextField("新規フォルダ");
		Platform.runLater(() -> nameText.requestFocus());
		nameText.setPrefWidth(300.0);

		grid.add(label, 1, 1);
		grid.add(nameText, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);


		// Convert the result to the entered name when the OK button is clicked.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override
		    public DialogData call(ButtonType b) {

		        if (b == buttonTypeOk) {
		            return new DialogData(nameText.getText());
		        }

		        return null;
		    }
		});

		return dialog.showAndWait();

	}

	@Override
	public void refresh() {
		try {
			// loadData returns a new root, so the predicate binding has to be attached again.
			// Without that, the search filter would stop working after a refresh. If loading
			// throws, the previous root stays shown.
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty()
				.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
										filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Holds the name typed in a dialog. The text is passed on as entered, so it can be empty.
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
	 * フォルダの作成を行う
	 * @param data : テキスト入力によるDTO
	 * @return : 作成されたフォルダモデル
	 */
	private SceneCellModel createDir(DialogData data) {
		/** フォルダ追加 */
		String name = data.getName();
		// A folder gets an identifier from Utility.getUUID(7) with no extension. No directory is
		// created on disk; the folder lives only in the tree data.
		String fileName = Utility.getUUID(7);;
		FileType type = FileType.DIRECTORY;
		SceneCellModel model = new SceneCellModel(type, fileName, name);
		FilterableTreeItem<SceneCellModel> dirItem = new FilterableTreeItem<SceneCellModel>(model);


		// ツリー構造の追加を行う
		SceneTreeDAO tDAO = new SceneTreeDAO(seriesName, titleName, scenarioName);

		// Insertion target: the selected folder, or the parent of the selected file, or the root
		// when nothing is selected. createScene uses the same rule.
		if(!treeView.getSelectionModel().isEmpty()) {
			FilterableTreeItem<SceneCellModel> selectedItem = (FilterableTreeItem<SceneCellModel>)treeView.getSelectionModel().getSelectedItem();
			//選択アイテムがファイルならば、その親フォルダに追加
			if(selectedItem.getValue().getFileType() == FileType.FILE) {
				selectedItem = (FilterableTreeItem<SceneCellModel>)selectedItem.getParent();
			}
			selectedItem.getInternalChildren().add(dirItem);
		}else {
			modelRoot.getInternalChildren().add(dirItem);
		}

		tDAO.saveData(modelRoot);
		if(!tDAO.saveData(modelRoot)) {
			Alert alert = new Alert(AlertType.ERROR);
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("フォルダの作成に失敗しました");
			alert.showAndWait();
		}

		return model;
	}


	/**
	 * シーンの作成を行う
	 * @param data : テキスト入力によるDTO
	 * @return : 作成されたシーンモデル(ファイル作成に失敗した場合はnull)
	 */
	private SceneCellModel createScene(DialogData data) {
		/** シーン追加 */
		String name = data.getName();
		// A scene file name is the generated identifier plus ".sen". The name typed in the dialog
		// is stored separately as the display and text name.
		String fileName = Utility.getUUID(7) + "." + "sen";
		FileType type = FileType.FILE;
		SceneCellModel model = new SceneCellModel(type, fileName, name);
		String scenarioPathName = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Path filePath = Utility.getPath(scenarioPathName, "scene", fileName);

		SceneModel sceneModel = new SceneModel();
		sceneModel.setFileName(fileName);
		sceneModel.setTextName(name);
		sceneModel.setDescription("");

		// シーンファイルを追加する
		SceneDAO sceneDAO = new SceneDAO(seriesName, titleName, scenarioName, fileName);
		// The scene file is written before the tree entry is added. A null result from create
		// returns early, so nothing has been added to the tree yet and the method returns null.
		if(sceneDAO.create(sceneModel) == null) {
			Alert alert = new Alert(AlertType.ERROR);
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("問題が発生しました、アラートを確認してください");
			alert.showAndWait();
			return null;
		}


		/** ツリー構造の追加を行う */
		SceneTreeDAO tDAO = new SceneTreeDAO(seriesName, titleName, scenarioName);
		FilterableTreeItem<SceneCellModel> fileItem = new FilterableTreeItem<SceneCellModel>(model);

		if(!treeView.getSelectionModel().isEmpty()) {
			FilterableTreeItem<SceneCellModel> selectedItem = (FilterableTreeItem<SceneCellModel>)treeView.getSelectionModel().getSelectedItem();
			//選択アイテムがファイルならば、その親フォルダに追加
			if(selectedItem.getValue().getFileType() == FileType.FILE) {
				selectedItem = (FilterableTreeItem<SceneCellModel>)selectedItem.getParent();
			}
			selectedItem.getInternalChildren().add(fileItem);
		}else {
			modelRoot.getInternalChildren().add(fileItem);
		}
		// If saving the tree fails, the scene file just written is deleted again through sceneDAO.
		// The new item has already been added to the in-memory tree by this point.
		if(!tDAO.saveData(modelRoot)) {
			sceneDAO.delete();
			Alert alert = new Alert(AlertType.ERROR);
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(filePath + "の作成に失敗しました。\n手動で削除してください。");
			alert.showAndWait();
		}return model;

	}

}
