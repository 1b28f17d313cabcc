/*
 * Builds the scenario list screen for one series and title: a left accordion with series and title
 * navigation, a breadcrumb row, a tree of scenarios loaded through ScenarioTreeDAO, and add and
 * delete buttons. The tree root is loaded in the constructor and reloaded by refresh, and adding,
 * deleting or rename writes the whole root back through the DAO. Adding shows a name dialog,
 * checks the workspace for an existing scenario folder, creates the files with CreateScenario,
 * then appends a tree item. Deleting removes the item, saves the tree, then deletes the scenario
 * folder. Double-clicking a scenario swaps the center content for that scenario's route pane.
 */
package co.weldebex.view.title.scenario;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.scenario.dao.ScenarioTreeDAO;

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
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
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
import utility.node.tree.FilterableTreeItem;
import utility.tooltip.TooltipBehavior;

/**
 * As an IViewPane it offers refresh, which rebuilds the tree from stored data; cells are produced
 * by ScenarioCell, which receives this pane and the shared cache map.
 */
public class ScenarioPane extends AnchorPane implements IViewPane {

	
	/**
	 * シリーズ名
	 */
	private String seriesName;
	
	/**
	 * タイトル名
	 */
	private String titleName;

	/**
	 * ツリー
	 */
	private TreeView<ScenarioCellModel> treeView;

	/**
	 * ツリーのルート
	 */
	private FilterableTreeItem<ScenarioCellModel> modelRoot;

	/**
	 * DAO
	 */
	private ScenarioTreeDAO treeDao;

	/***
	 * キャッシュ
	 */
	private Map<String, ScenarioCellModel> cache = new HashMap<String, ScenarioCellModel>();
	
	

	/**
	 * コンストラクタ
	 */
	public ScenarioPane(String seriesName, String titleName) {
		
		// Kept in fields because refresh, rename and createScenario rebuild the DAO and workspace
		// paths from these names after construction.
		this.seriesName = seriesName;
		this.titleName = titleName;

		/**
		 * メインコンテンツ
		 */
		HBox mainBox = new HBox();
		mainBox.setSpacing(10);
		// Anchoring all four sides at 10 makes the main box fill the pane with a fixed margin.
		AnchorPane.setTopAnchor(mainBox, 10.0);
		AnchorPane.setLeftAnchor(mainBox, 10.0);
		AnchorPane.setRightAnchor(mainBox, 10.0);
		AnchorPane.setBottomAnchor(mainBox, 10.0);
		this.getChildren().add(mainBox);

		/**
		 * 左ナビゲーション
		 */
		Accordion accordion = new Accordion();
		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);
		TitleButtonPane titlePane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titlePane);
		// The title pane is opened by default because this screen sits under a title.
		accordion.setExpandedPane(titlePane);
		mainBox.getChildren().add(accordion);

		/**
		 * 右コンテンツ
		 */
		VBox contentBox = new VBox();
		contentBox.setSpacing(10);
		mainBox.getChildren().add(contentBox);
		// The content box takes all width the accordion leaves, so the tree widens with the
		// window.
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		HBox breadcrumbBox = new HBox();
		// Negative top and bottom padding tightens the breadcrumb row against its neighbours.
		breadcrumbBox.setPadding(new Insets(-5, 0, -5, 0));
		breadcrumbBox.setAlignment(Pos.CENTER_LEFT);
		breadcrumbBox.setSpacing(3);
		Hyperlink seriesLink = new Hyperlink(seriesName);
		// Names over 8 characters, e.g. a 9-character series name, get a right padding of -4,
		// pulling the ">" separator closer; shorter names keep the default padding.
		if (seriesName.length() > 8) {
			seriesLink.setPadding(new Insets(0, -4, 0, 0));
		}
		seriesLink.setFont(new Font(10));
		seriesLink.setMaxWidth(70);
		seriesLink.setOnMouseClicked(event -> {
			
			// Clicking the series link builds the title list pane for this series and makes it the
			// center content.
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
								ResourceType.TITLE_LIST, 
								seriesName));		
			ResourceManager.getInstance().changeCenterContent(node);
			
		});
		breadcrumbBox.getChildren().add(seriesLink);
		Label seriesSeparator = new Label(">");
		seriesSeparator.setFont(new Font(10));
		breadcrumbBox.getChildren().add(seriesSeparator);
		Hyperlink titleLink = new Hyperlink(titleName);
		if (titleName.length() > 8) {
			titleLink.setPadding(new Insets(0, -4, 0, 0));
		}
		titleLink.setFont(new Font(10));
		titleLink.setMaxWidth(70);
		titleLink.setOnMouseClicked(event -> {
			
			// The title link rebuilds this same scenario list level through SCENARIO_LIST.
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
							ResourceType.SCENARIO_LIST, 
							seriesName, titleName));		
			ResourceManager.getInstance().changeCenterContent(node);
			
		});
		breadcrumbBox.getChildren().add(titleLink);
		Label titleSeparator = new Label(">");
		titleSeparator.setFont(new Font(10));
		breadcrumbBox.getChildren().add(titleSeparator);
		// The current level is a red label rather than a link.
		Label scenarioLabel = new Label("シナリオ");
		scenarioLabel.setFont(new Font(12));
		scenarioLabel.setTextFill(Color.RED);
		breadcrumbBox.getChildren().add(scenarioLabel);
		contentBox.getChildren().add(breadcrumbBox);

		/**
		 * ツリーを生成
		 */
		this.treeView = new TreeView<ScenarioCellModel>();
		// With the root hidden, the top-level scenarios appear as a flat list.
		this.treeView.setShowRoot(false);
		contentBox.getChildren().add(treeView);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		/**
		 * ツリー用DAOクラスを生成
		 */
		try {
			// If creating the DAO or loading fails, the tree falls back to a root with a null
			// value so the rest of the constructor can still build the view.
			this.treeDao = new ScenarioTreeDAO(seriesName, titleName);

			// データー取り出し
			this.modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			this.modelRoot = new FilterableTreeItem<>(null);
		}
		// Expanding the hidden root is what makes its children visible.
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		/**
		 * フォルダ用とファイル用のセルを設定するコールバックをTreeViewに設定します。
		 */
		treeView.setCellFactory(view -> {
			// Every cell gets this pane, the view, the shared cache and the names.
			return new ScenarioCell(this, view, cache, seriesName, titleName);
		});

		/**
		 * ツリービュー クリック時のイベント
		 */
		treeView.setOnMouseClicked(event -> {
			// Only a primary-button double-click, click count 2 or more, opens a scenario.
			if (event.getButton().equals(MouseButton.PRIMARY)
					&& event.getClickCount() >= 2) {

				// A double-click with nothing selected does nothing.
				if (treeView.getSelectionModel().getSelectedItem() == null) {
					event.consume();
					return;
				}

				ScenarioCellModel value = treeView.getSelectionModel()
						.getSelectedItem().getValue();
				// Guards against items without a value, such as the fallback root.
				if (value != null) {

					// The selected scenario's name becomes the argument for the ROUTE pane.
					Node node = CreatePaneManage.createPane(
							new CreatePaneArg(
										ResourceType.ROUTE, 
										seriesName, 
										titleName, 
										value.scenarioNameProperty().get()));
					ResourceManager.getInstance().changeCenterContent(node);
					
				}
			}

			// Consumed on every path so the click does not propagate further.
			event.consume();
		});

		/**
		 * ボタン配置用
		 */
		HBox buttonBox = new HBox();
		buttonBox.setPadding(new Insets(10, 10, 10, 10));
		buttonBox.setSpacing(10);

		/**
		 * 追加ボタン
		 */
		Button addButton = new Button();
		// The icon is read from the classpath resources.
		Image addImage = new Image(this.getClass()
				.getResource("/assets/image/common/page_add.png").toString());
		addButton.setGraphic(new ImageView(addImage));
		addButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		Tooltip tooltip = new Tooltip("新しいシナリオを追加します");
		tooltipBehavior.install(addButton, tooltip);
		addButton.setPrefWidth(200);
		addButton.setPrefHeight(50);
		addButton.setOnAction(event -> {

			// Utility.isProductVersion is given the current count of top-level scenarios; when it
			// returns false, an information alert about the license key is shown and no dialog
			// opens.
			if ( !Utility.isProductVersion( modelRoot.getChildren().size()) ) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				
				return;
			}
			
			// The Optional is empty when the dialog is cancelled or closed, since the converter
			// then returns null.
			Optional<DialogData> optional = displayDialog();

			if (optional.isPresent()) {
				// An empty name is ignored without any message; a name of spaces passes this
				// check.
				if (optional.get().getName().length() > 0) {
					try {
						// createScenario returns null after showing its own alert on a duplicate
						// or a failed creation, so the tree stays unchanged.
						ScenarioCellModel model = createScenario(optional.get());
						if (model == null) {
							return;
						}

						FilterableTreeItem<ScenarioCellModel> item = new FilterableTreeItem<ScenarioCellModel>(
								model);
						
						// The item goes into the root's internal children list, then the whole
						// tree is saved.
						modelRoot.getInternalChildren().add(item);
						treeDao.saveData(modelRoot);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			event.consume();
		});

		/**
		 * 削除ボタン
		 */
		Button deleteButton = new Button();
		Image deleteImage = new Image(this.getClass()
				.getResource("/assets/image/scenario/script/delete.png")
				.toString());
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		tooltipBehavior = new TooltipBehavior();
		tooltip = new Tooltip("シナリオを削除します");
		tooltipBehavior.install(deleteButton, tooltip);
		deleteButton.setPrefWidth(200);
		deleteButton.setPrefHeight(50);
		deleteButton.setOnAction(event -> {
			// Nothing selected means nothing to delete, so no confirmation is shown.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}

			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			
			if (alert.showAndWait().get() == ButtonType.OK) {

				// The selection is read only after confirmation; its parent's deleteItem matches
				// by getID, which is the scenario name.
				ScenarioCellModel selectedModel = treeView.getSelectionModel()
						.getSelectedItem().getValue();

				// 削除対象の親を取得します
				FilterableTreeItem<ScenarioCellModel> parent = (FilterableTreeItem<ScenarioCellModel>) treeView
						.getSelectionModel().getSelectedItem().getParent();

				// 削除します
				parent.deleteItem(selectedModel.getID());

				// 保存します
				try {
					// The tree is saved before the folder is removed, so a failed folder delete
					// leaves the saved tree already without the scenario.
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}

				//ファイルを削除します
				Path path = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName,
						"title", titleName, "scenario",
						selectedModel.scenarioNameProperty().get());

				try {
					
					// DeleteFileVisitor walks workspace/series/title/titleName/scenario/name and
					// deletes it; any failure is reported with the path in an error alert.
					Files.walkFileTree(path, new DeleteFileVisitor());
					
				} catch (Exception e) {
					
					Alert errorAlert = new Alert(AlertType.ERROR);
					errorAlert.setTitle("エラー");
					errorAlert.setHeaderText(null);
					errorAlert.setContentText(path.toString() + " が削除できませんでした。");
					errorAlert.initOwner(this.getScene().getWindow());
					errorAlert.initModality(Modality.WINDOW_MODAL);
					errorAlert.showAndWait();
				}
				
				// The selection is cleared because the removed item is gone.
				treeView.getSelectionModel().clearSelection();

			}

			event.consume();
		});

		buttonBox.getChildren().addAll(addButton, deleteButton);
		contentBox.getChildren().add(buttonBox);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see co.weldebex.view.IViewPane#refresh()
	 */
	@Override
	public void refresh() {

		// A fresh DAO reloads the saved tree; on failure the previous root and DAO remain shown.
		try {
			this.treeDao = new ScenarioTreeDAO(seriesName, titleName);

			// データー取り出し
			this.modelRoot = treeDao.loadData();
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ツリーの内容を保存します
	 */
	public void rename() {
		
		// Despite its name, it only writes the current tree through a new DAO.
		try {
			this.treeDao = new ScenarioTreeDAO(seriesName, titleName);
			// データー保存します
			treeDao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * ダイアログを表示します
	 * 
	 * @return 画面の結果
	 */
	private Optional<DialogData> displayDialog() {

		/**
		 * ダイアログを生成します
		 */
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed 200 and 300 pixels right of and below the position held by
		// ResourceManager.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規シナリオの作成");
		dialog.setHeaderText("新しいシナリオ（話や章）を作成します。 \nシナリオ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		/**
		 * レイアウト
		 */
		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(gridPane);

		/**
		 * シナリオ名
		 */
		Label label = new Label("シナリオ名: ");
		TextField nameField = new TextField();
		// runLater defers the focus request until after the dialog is shown, so the name field
		// receives it.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);
		// Column 1 and row 1 are used, leaving column 0 and row 0 empty.
		gridPane.add(label, 1, 1);
		gridPane.add(nameField, 2, 1);

		/**
		 * ボタンを追加
		 */
		ButtonType cancelType = new ButtonType("キャンセル",
				ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelType, okType);

		/**
		 * 変換
		 */
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {

			@Override
			public DialogData call(ButtonType clicked) {
				// Only the OK button produces DialogData; the cancel button leads to null and an
				// empty Optional.
				if (clicked == okType) {
					return new DialogData(nameField.getText());
				}

				return null;
			}
		});

		/**
		 * Modal指定
		 */
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * データ用
	 */
	private class DialogData {
		/**
		 * シナリオ名
		 */
		private String name;

		/**
		 * コンストラクタ
		 */
		DialogData(String name) {
			this.name = name;
		}

		/**
		 * シナリオ名
		 * 
		 * @return the name
		 */
		public String getName() {
			return name;
		}
	}

	/**
	 * 新規シナリオを作成します
	 * 
	 * @param data
	 *            ダイアログの入力内容
	 * @return ツリーの基礎情報
	 */
	private ScenarioCellModel createScenario(DialogData data) {

		// シナリオ名を取得します
		String name = data.getName();

		// 日付を取得します
		LocalDateTime time = LocalDateTime.now();
		// The timestamp uses year/month/day hour:minute and is handed to CreateScenario with the
		// names.
		String updateTime = DateTimeFormatter.ofPattern(
				"yyyy/MM/dd HH:mm").format(time);

		// ツリー情報を生成します
		ScenarioCellModel model = new ScenarioCellModel(FileType.FILE, name);

		// A scenario counts as duplicate when its folder already exists in the workspace, even if
		// the tree lacks it.
		if (Files.exists(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName,
				"title", titleName, "scenario", name))) {
			// すでに同じシナリオ名が存在する場合
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(name + " が重複しているため作成できませんでした。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		try {
			// ファイルを作成します

			new CreateScenario().createScenario(seriesName, titleName, name,
					updateTime);

		} catch (Exception e) {
			e.printStackTrace();

			// After a failed creation the partly made folder is removed; if that also fails, the
			// alert asks for manual deletion instead. Both paths return null.
			try {
				Files.walkFileTree(Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName,
						"title", titleName, "scenario", name),
						new DeleteFileVisitor());

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(name
						+ " が作成できませんでした。\n"
						+ "ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
				
			} catch (Exception ex) {
				
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(name
						+ "の作成に失敗しました。\n"
						+ "手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
				
			}
			return null;
		}

		// The model is returned only after the files were created, so the caller adds it to the
		// tree.
		return model;
	}
}
