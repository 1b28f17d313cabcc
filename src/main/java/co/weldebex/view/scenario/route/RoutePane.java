/*
 * Builds a JavaFX pane for one scenario, showing its sequences and folders as a tree loaded
 * through RouteTreeDAO, with breadcrumb links, a filter field, a chart button and add, folder and
 * delete buttons. Text typed in the filter field feeds the predicate of the root
 * FilterableTreeItem through a binding, so each change recomputes the filter. The add, folder and
 * delete actions change the root's internal children, then write the whole root back with
 * RouteTreeDAO.saveData. New sequences also get a file under the scenario's "route" folder through
 * RouteDAO. refresh reloads the tree and binds the new root to the same field again.
 */
package co.weldebex.view.scenario.route;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.ScenarioButtonPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.scenario.route.dao.RouteTreeDAO;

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
 * シナリオのシークエンス一覧
 *
 * シークエンスを一覧化してツリービューに表示する。
 * ディレクトリ構造で表現できる。
 * フィルタリングは、名前 と タグ で行う。
 */
public class RoutePane extends AnchorPane implements IViewPane {

	/** シリーズ名 */
	private String seriesName;
	/** タイトル名 */
	private String titleName;
	/** シナリオ名 */
	private String scenarioName;
	/** シナリオパス */
	private Path scenarioPath;

	/** 検索窓 */
	private TextField filterField;

	/** ツリービュー */
	private TreeView<RouteCellModel> treeView;

	/** ツリービューのルート */
	private FilterableTreeItem<RouteCellModel> modelRoot;
	/**
	 * Set in createTreeView and reused by refresh to reload the tree; the add and delete actions
	 * build their own RouteTreeDAO instances instead of using this one.
	 */
	private RouteTreeDAO treeDao;

	/**
	 * Passed to every RouteCell the cell factory creates, so all cells share one map; this class
	 * only hands it on and never reads it.
	 */
	private Map<String, RouteCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 *
	 * @param seriesName
	 * @param titleName
	 * @param scenarioName
	 */
	public RoutePane(String seriesName, String titleName, String scenarioName) {
		// The names are stored before any child node is built, because every create method below
		// reads them.
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		// 初期化
		HBox box = new HBox();
		box.setSpacing(10);

		// レイアウト設定
		AnchorPane.setTopAnchor(box, 10d);
		AnchorPane.setLeftAnchor(box, 10d);
		AnchorPane.setRightAnchor(box, 10d);
		AnchorPane.setBottomAnchor(box, 10d);

		// The single HBox is anchored 10 from every edge, so it fills the pane with a fixed
		// margin.
		super.getChildren().add(box);

		// 左ペイン
		box.getChildren().add(createCategoryButton());

		// 右ペイン
		VBox contentBox = new VBox();
		contentBox.setSpacing(10);
		box.getChildren().add(contentBox);
		// contentBox takes all width left over after the accordion, so the filter field and tree
		// stretch with the pane.
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		// パンくず
		contentBox.getChildren().add(createPankuzu());

		// 検索欄
		contentBox.getChildren().add(createFileter());

		// フロー
		contentBox.getChildren().add(createRouteChart());

		// createFileter has to run before createTreeView, because the tree's predicate binding
		// reads filterField, which is only assigned in createFileter.
		contentBox.getChildren().add(new Label("シークエンス・リスト"));

		// シナリオツリー
		contentBox.getChildren().add(createTreeView());

		// アクションボタン
		contentBox.getChildren().add(createActionButton());
	}

	//=========================================

	/**
	 * カテゴリボタンを作る
	 * @return
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion();

		// シリーズ
		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);

		// タイトル
		TitleButtonPane titlePane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titlePane);

		// シナリオ
		ScenarioButtonPane scenarioPane = new ScenarioButtonPane(seriesName, titleName, scenarioName);
		accordion.getPanes().add(scenarioPane);

		// The scenario pane is opened by default because this view works at scenario level; the
		// series and title panes start collapsed.
		accordion.setExpandedPane(scenarioPane);

		return accordion;
	}

	/**
	 * パンくずを作る
	 *
	 * @return
	 */
	private Node createPankuzu() {
		HBox box = new HBox();
		// Negative top and bottom padding pulls the breadcrumb row closer to the rows above and
		// below it.
		box.setPadding(new Insets(-5,0,-5,0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		{
			Hyperlink link = new Hyperlink(seriesName);
			// A name longer than 6 characters gets -4 right padding, and each link is capped at
			// width 50, so a name such as "LongSeriesName" is cut short and sits closer to the ">"
			// after it.
			if (seriesName.length() > 6) {
				link.setPadding(new Insets(0, -4, 0, 0));
			}
			link.setFont(new Font(10));
			link.setMaxWidth(50);

			link.setOnMouseClicked(event -> {
				// Clicking the series link replaces the centre content with the title list for
				// that series.
				Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
				ResourceManager.getInstance().changeCenterContent(node);
			});

			box.getChildren().add(link);
		}
		{
			Label label = new Label(">");
			label.setFont(new Font(10));

			box.getChildren().add(label);
		}
		{
			Hyperlink link = new Hyperlink(titleName);
			if (titleName.length() > 6) {
				link.setPadding(new Insets(0, -4, 0, 0));
			}
			link.setFont(new Font(10));
			link.setMaxWidth(50);

			link.setOnMouseClicked(event -> {
				// Clicking the title link opens the scenario list for this series and title.
				Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
				ResourceManager.getInstance().changeCenterContent(node);
			});
			box.getChildren().add(link);
		}
		{
			Label label = new Label(">");
			label.setFont(new Font(10));

			box.getChildren().add(label);
		}
		{
			Hyperlink link = new Hyperlink(scenarioName);
			if (scenarioName.length() > 6) {
				link.setPadding(new Insets(0, -4, 0, 0));
			}
			link.setFont(new Font(10));
			link.setMaxWidth(50);

			link.setOnMouseClicked(event -> {
				// Clicking the scenario link builds a new route pane for the same scenario, which
				// reloads this view.
				Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ROUTE, seriesName, titleName, scenarioName));
				ResourceManager.getInstance().changeCenterContent(node);
			});

			box.getChildren().add(link);
		}
		{
			Label label = new Label(">");
			label.setFont(new Font(10));

			box.getChildren().add(label);
		}
		{
			Label label = new Label("シナリオチャート");
			label.setFont(new Font(12));
			label.setTextFill(Color.RED);

			box.getChildren().add(label);
		}

		return box;
	}

	/**
	 * 検索欄を作る
	 *
	 * @return
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

		Label label = new Label("検索：");
		box.getChildren().add(label);

		// 検索ボックス
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);

		return box;
	}

	/**
	 * Setting the text fires the binding on filterField's text property, so the tree is filtered
	 * again at once.
	 */
	public void setSearchText(String str) {
		filterField.setText(str);
	}

	/**
	 * 検索用の述語を返す
	 * 検索文字列が空の場合は null
	 *
	 * @return
	 */
	private TreeItemPredicate<RouteCellModel> searchTreeItemPredicate() {
		// An empty or null field gives a null predicate instead of one that matches everything;
		// the binding calls this method again on every text change.
		if (filterField.getText() != null &&
				!filterField.getText().isEmpty()) {
			return this::noticeSearch;
		}

		return null;
	}

	/**
	 * 検索条件に合致するかを判定する
	 *
	 * @param model
	 * @return
	 */
	private boolean noticeSearch(TreeItem<RouteCellModel> item, RouteCellModel model) {
		// 名前 または タグ がMatchしたら true

		String text = filterField.getText().toLowerCase();

		// The name test ignores case: filter "Intro" matches name "intro scene" because both sides
		// are lowercased first.
		if (model.getName().toLowerCase().contains(text)) {
			return true;
		}

		// When the name does not match, the tags are checked by SearchText with the filter text as
		// typed, not lowercased, so any case handling there belongs to SearchText.
		return (new SearchText()).expr(
				model.getTags(),
				filterField.getText(),
				0);

	}

	/**
	 * シナリオチャート
	 * @return
	 */
	private Node createRouteChart() {
		Button button = new Button("シナリオチャート");
		button.setAlignment(Pos.CENTER);
		(new TooltipBehavior()).install(button, new Tooltip("シナリオ全体のフロー図"));
		button.setPrefWidth(500);
		button.setPrefHeight(50);

		button.setOnMouseClicked(event -> {
			// Only the primary button opens the chart editor; the editor class is passed by its
			// full name, and every scenario uses the fixed chart file "mainroutechart.cht".
			if (event.getButton().equals(MouseButton.PRIMARY)) {
				EditorArgs arg = new EditorArgs("co.weldebex.editor.scenario.routechart.RouteChartEditor",
						seriesName, titleName, scenarioName, "mainroutechart.cht");
				ResourceManager.getInstance().createEditor(arg);
			}
		});

		return button;
	}

	/**
	 * ツリービュー
	 * @return
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		// The root is hidden, so the top-level sequences and folders show as the first level of
		// the tree.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// TreeViewのデータを読み込む
		try {
			// If the DAO throws or returns null, an empty root with a null value is used, so the
			// view still builds and the add buttons have a root to insert into.
			treeDao = new RouteTreeDAO(seriesName, titleName, scenarioName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (modelRoot == null) {
			modelRoot = new FilterableTreeItem<>(null);
		}

		// createObjectBinding calls searchTreeItemPredicate each time filterField's text changes
		// and pushes the result into the root's predicate.
		modelRoot.predicateProperty().bind(
				Bindings.createObjectBinding(
						this::searchTreeItemPredicate,
						filterField.textProperty()
				)
		);
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// セル生成
		treeView.setCellFactory(v -> new RouteCell(this, v, cache,
				seriesName, titleName, scenarioName));

		// イベント
		treeView.setOnMouseClicked(event -> {
			// Only a primary double click with a selected item acts, and only FILE entries open
			// RouteEditor with their file name; double-clicking a folder does nothing here.
			if (event.getButton().equals(MouseButton.PRIMARY)) {
				// プライマリ(左ボタン)
				if (event.getClickCount() >= 2) {
					if (treeView.getSelectionModel().getSelectedItem() != null) {
						RouteCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
						if (model.getFileType() == FileType.FILE) {
							// 編集イベント
							EditorArgs arg = new EditorArgs(
									"co.weldebex.editor.scenario.route.RouteEditor", seriesName, titleName, scenarioName, model.getFileName());
							ResourceManager.getInstance().createEditor(arg);
						}
					}
				}
			}
			// Every click on the tree is consumed, whichever button or count, so it does not pass
			// on to parent nodes.
			event.consume();
		});

		return treeView;
	}

	/**
	 * アクションボタン
	 * @return
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		{
			Button button = new Button();
			// The icon is loaded as a classpath resource from the assets folder.
			Image image = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
			button.setGraphic(new ImageView(image));
			button.setStyle("-fx-padding: 3 3 3 3;");
			(new TooltipBehavior()).install(button, new Tooltip("新しいシークエンスを追加します"));

			button.setPrefWidth(200);
			button.setPrefHeight(50);
			button.setOnAction(event -> {
				// ライセンス未登録時は追加に制限がある
				if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
					Alert alert = new Alert(Alert.AlertType.INFORMATION);
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
				}

				// The Optional is empty when the dialog is closed or cancelled, so nothing is
				// created.
				Optional<DialogData> result = displayDialog();

				if (result.isPresent()) {
					createScene(result.get());
				}

				event.consume();
			});

			box.getChildren().add(button);
		}
		{
			Button button = new Button();
			Image image = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
			button.setGraphic(new ImageView(image));
			button.setStyle("-fx-padding: 3 3 3 3;");

			(new TooltipBehavior()).install(button, new Tooltip("フォルダを追加します"));

			button.setPrefWidth(200);
			button.setPrefHeight(50);
			button.setOnAction(event -> {
				Optional<DialogData> result = displayDirDialog();

				if (result.isPresent()) {
					createDir(result.get());
				}

				event.consume();
			});

			box.getChildren().add(button);
		}
		{
			Button button = new Button();
			Image image = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
			button.setGraphic(new ImageView(image));
			button.setStyle("-fx-padding: 3 3 3 3;");
			(new TooltipBehavior()).install(button, new Tooltip("シークエンスを削除します"));

			button.setPrefWidth(200);
			button.setPrefHeight(50);
			button.setOnAction(event -> {
				// With nothing selected the delete button does nothing and shows no confirmation.
				if (treeView.getSelectionModel().isEmpty()) {
					return;
				}

				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");

				Optional<ButtonType> result = alert.showAndWait();
				// Only OK goes on to delete; any other button leaves the tree and files as they
				// are.
				if (result.get() == ButtonType.OK) {
					// 表示から削除
					RouteCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					FilterableTreeItem<RouteCellModel> item = (FilterableTreeItem<RouteCellModel>) treeView.getSelectionModel().getSelectedItem();

					FilterableTreeItem<RouteCellModel> parent = (FilterableTreeItem<RouteCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
					// The entry is removed from its parent by ID before any file is touched, so it
					// leaves the tree even if deleting its file fails below.
					parent.deleteItem(model.getID());

					// ファイル削除
					scenarioPath = Utility.getScenarioPath(seriesName, titleName, scenarioName);
					Path path = Utility.getPath(scenarioPath,"route", model.getFileName());
					try {
						// A file entry is deleted with Files.delete, which throws when the file is
						// missing and so leads to the error alert; a folder has no file of its
						// own, and everything under it is deleted through deletTreeItem.
						if (model.getFileType() == FileType.FILE) {
							java.nio.file.Files.delete(path);
						} else {
							// 子供もすべて削除する
							for (TreeItem<RouteCellModel> it : item.getInternalChildren()) {
								deletTreeItem(it);
							}
						}

						// The whole root, now without the deleted entry, is saved again; an
						// exception from the save also shows the path alert.
						RouteTreeDAO dao = new RouteTreeDAO(seriesName, titleName, scenarioName);
						dao.saveData(modelRoot);
					} catch (Exception e) {
						e.printStackTrace();

						// エラー
						alert = new Alert(Alert.AlertType.ERROR);
						alert.initOwner(this.getScene().getWindow());
						alert.initModality(Modality.WINDOW_MODAL);
						alert.setTitle("エラー");
						alert.setHeaderText(null);
						alert.setContentText(path.toString() + " が削除できませんでした。");
						alert.showAndWait();
					}

					// 選択解除
					treeView.getSelectionModel().clearSelection();
				}

				event.consume();
			});

			box.getChildren().add(button);
		}

		return box;
	}

	/**
	 * ツリーアイテムを削除する
	 * 削除対象がフォルダは再帰的に処理する
	 *
	 * @param item
	 */
	private void deletTreeItem(TreeItem<RouteCellModel> item) throws IOException {
		// 実ファイルを削除
		if (item.getValue().getFileType() == FileType.FILE) {
			// ファイル削除
			Path path = Utility.getPath(scenarioPath,"route", item.getValue().getFileName());
			// deleteIfExists lets the walk go on past files that are already gone, where the
			// top-level delete would throw.
			Files.deleteIfExists(path);

		} else {
			// A folder is walked through getInternalChildren, the same list the add actions insert
			// into, and each child is handled the same way, recursively.
			for (TreeItem<RouteCellModel> child : ((FilterableTreeItem<RouteCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

	/**
	 * ダイアログ
	 */
	private class DialogData {
		/**
		 * Holds the name typed into a create dialog; it is passed on as typed, with no check, so
		 * an empty name is accepted.
		 */
		private String name;
		DialogData(String name){
			this.name = name;
		}

		public String getName() { return name; }
	}

	/**
	 * ファイル新規追加時のダイアログ表示
	 */
	private Optional<DialogData> displayDialog() {
		// The dialog is modal to this pane's window and placed 200 right and 300 down from the
		// position ResourceManager reports.
		Dialog dialog = new Dialog();
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("新規シークエンスの作成");
		dialog.setHeaderText("新しいシークエンスを作成します。 \nシークエンス名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// フォームを作る
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("シークエンス名: ");
		TextField textName = new TextField("新規シークエンス");

		// Focus is requested in runLater, so it happens after the dialog is shown; asking for it
		// before the dialog is shown would not stick.
		Platform.runLater(() -> textName.requestFocus());
		textName.setPrefWidth(300);

		grid.add(label, 1, 1);
		grid.add(textName, 2, 1);

		// ボタン
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		// Only the OK button produces a DialogData; cancel or close return null, which showAndWait
		// turns into an empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(textName.getText());
				}

				return null;
			}
		});


		return dialog.showAndWait();
	}

	/**
	 * フォルダ新規作成時のダイアログ
	 * @return
	 */
	private Optional<DialogData> displayDirDialog() {
		// Works the same way as displayDialog, including the position, focus and result converter,
		// but asks for a folder name.
		Dialog dialog = new Dialog();
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);

		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// フォームを作る
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label = new Label("フォルダ名: ");
		TextField textName = new TextField("新規フォルダ");

		Platform.runLater(() -> textName.requestFocus());
		textName.setPrefWidth(300);

		grid.add(label, 1, 1);
		grid.add(textName, 2, 1);

		// ボタン
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(textName.getText());
				}

				return null;
			}
		});


		return dialog.showAndWait();

	}

	/**
	 * リフレッシュ
	 */
	@Override
	public void refresh() {
		// Reloads through treeDao and binds the new root to the same filter field, so the current
		// filter text applies at once; if loading throws, the error is printed and the old root
		// stays.
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(
					Bindings.createObjectBinding(
							this::searchTreeItemPredicate,
							filterField.textProperty()
					)
			);
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * ディレクトリを生成する
	 *
	 * @param data
	 * @return
	 */
	private RouteCellModel createDir(DialogData data) {
		// A folder gets a 7-character id from Utility.getUUID(7) in the model's second argument
		// and has no file of its own.
		String name = data.getName();
		String uuid = Utility.getUUID(7);

		RouteCellModel model = new RouteCellModel(FileType.DIRECTORY, uuid, name);
		FilterableTreeItem<RouteCellModel> item = new FilterableTreeItem<>(model);

		RouteTreeDAO dao = new RouteTreeDAO(seriesName, titleName, scenarioName);

		// Placement: with nothing selected the item goes to the top level; with a file selected it
		// becomes a sibling in that file's parent; with a folder selected it goes inside that
		// folder.
		if (treeView.getSelectionModel().isEmpty()) {
			modelRoot.getInternalChildren().add(item);
		} else {
			FilterableTreeItem<RouteCellModel> selectItem = (FilterableTreeItem<RouteCellModel>) treeView.getSelectionModel().getSelectedItem();

			if (selectItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<RouteCellModel>) selectItem.getParent()).getInternalChildren().add(item);
			} else {
				selectItem.getInternalChildren().add(item);
			}
		}

		dao.saveData(modelRoot);

		// The alert shows when saveData returns false; the new folder is still left in the tree on
		// screen.
		if (!dao.saveData(modelRoot)) {
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("フォルダの作成に失敗しました");
			alert.showAndWait();
		}

		return model;
	}

	/**
	 * シークエンスを生成する
	 *
	 * @param data
	 * @return
	 */
	private RouteCellModel createScene(DialogData data) {
		String name = data.getName();
		String uuid = Utility.getUUID(7);
		// The file name is the 7-character id plus ".rut", so an id like abc1234 gives
		// "abc1234.rut"; it serves as both the file name and the tree entry's identifier.
		String fileName = String.format("%s.%s", uuid, "rut");

		RouteCellModel model = new RouteCellModel(FileType.FILE, fileName, name);

		// ファイル生成
		String scenarioPathName = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		// The path is used only in the error message further down; RouteDAO works out where the
		// file goes.
		Path path = Utility.getPath(scenarioPathName, "route", fileName);

		RouteModel routeModel = new RouteModel();
		routeModel.setFileName(fileName);
		routeModel.setTextName(name);
		routeModel.setDescription("");

		RouteDAO dao = new RouteDAO(seriesName, titleName, scenarioName, fileName);
		// RouteDAO.create returns null on failure; then an error alert shows and no tree node is
		// added.
		routeModel = dao.create(routeModel);

		if (routeModel == null) {
			// 作成に失敗
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("問題が発生しました、アラートを確認してください");
			alert.showAndWait();
			return null;
		}

		// ノードの追加
		RouteTreeDAO treeDAO = new RouteTreeDAO(seriesName, titleName, scenarioName);

		// The new node is placed by the same rules as in createDir: at the top level, next to a
		// selected file, or inside a selected folder.
		FilterableTreeItem<RouteCellModel> item = new FilterableTreeItem<>(model);

		if (treeView.getSelectionModel().isEmpty()) {
			modelRoot.getInternalChildren().add(item);
		} else {
			FilterableTreeItem<RouteCellModel> selectItem = (FilterableTreeItem<RouteCellModel>) treeView.getSelectionModel().getSelectedItem();

			if (selectItem.getValue().getFileType() == FileType.FILE) {
				((FilterableTreeItem<RouteCellModel>) selectItem.getParent()).getInternalChildren().add(item);
			} else {
				selectItem.getInternalChildren().add(item);
			}
		}

		// If saving the tree fails, dao.delete removes the sequence file just created; the node
		// stays in the tree shown on screen, and the alert names the path.
		if (!treeDAO.saveData(modelRoot)) {
			dao.delete();
			// 作成に失敗
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
			alert.showAndWait();
		}

		return model;
	}
}
