/*
 * Builds the character-relation screen for one series and title: a left accordion of series and
 * title buttons, and on the right a breadcrumb, a search field, a tree of relation files and
 * folders, and add, folder and delete buttons. The tree is loaded through RelationTreeDAO and held
 * in modelRoot, whose filter predicate is bound to the search field text, so each edit re-filters
 * it. Create and delete actions change modelRoot in memory and then save the whole tree back
 * through a fresh RelationTreeDAO. A new relation entry first gets its own file, written by
 * CharRelationDAO. Double-clicking a file entry opens it in an editor through ResourceManager.
 */
package co.weldebex.view.title.charrelation;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.title.charrelation.CharRelationDAO;
import co.weldebex.dao.title.charrelation.CharRelationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.charrelation.dao.RelationTreeDAO;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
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

public class RelationPane extends AnchorPane implements IViewPane {

	// タイトル名
	private String seriesName;

	// 作品名
	private String titleName;

	// シナリオディレクトリパス
	private Path scenarioPath;

	// Filter field
	private TextField filterField;

	// Tree view
	private TreeView<RelationCellModel> treeView;

	// Model root
	private FilterableTreeItem<RelationCellModel> modelRoot;

	// Tree DAO
	private RelationTreeDAO treeDao;

	// Cell cache
	private Map<String, RelationCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 * @param seriesName タイトル名
	 * @param titleName 作品名
	 */
	public RelationPane(String seriesName, String titleName) {

		// タイトル名取得
		this.seriesName = seriesName;

		// 作品名設定
		this.titleName = titleName;

		// ボックス
		HBox box = new HBox();
		box.setSpacing(10);

		// Anchoring all four sides 10px in makes the box stretch with the pane, so the tree inside
		// can grow when the window is resized.
		setTopAnchor(box, 10.0);
		setLeftAnchor(box, 10.0);
		setRightAnchor(box, 10.0);
		setBottomAnchor(box, 10.0);
		getChildren().add(box);

		// カテゴリボタン
		box.getChildren().add(createCategoryButton());

		// 右のボックス
		VBox rightBox = new VBox();
		rightBox.setSpacing(10);
		box.getChildren().add(rightBox);
		// Lets the right column take all width left after the accordion. The calls below run in a
		// fixed order: createFileter must run before createTreeView, because createTreeView binds
		// the tree filter to filterField and would fail on a null field.
		HBox.setHgrow(rightBox, Priority.ALWAYS);

		// Pankuz
		rightBox.getChildren().add(createPankuzu());

		// Filter field
		rightBox.getChildren().add(createFileter());

		// Scenario tree view
		rightBox.getChildren().add(createTreeView());

		// Action button
		rightBox.getChildren().add(createActionButton());
	}

	/**
	 * カテゴリボタン作成
	 * @return カテゴリボタン
	 */
	private Node createCategoryButton() {

		// アコーディオンを生成
		Accordion accordion = new Accordion();

		// ユニットボタンペイン
		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);

		// タイトルボタンペイン
		TitleButtonPane titlePane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titlePane);
		// Starts with the title pane expanded and the series pane collapsed, since an Accordion
		// shows at most one expanded pane.
		accordion.setExpandedPane(titlePane);

		return accordion;
	}

	/**
	 * パンくず作成
	 * @return パンくず
	 */
	private Node createPankuzu() {
		HBox box = new HBox();
		// Negative top and bottom insets pull the breadcrumb row closer to its neighbours in the
		// VBox.
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		// ユニット名
		Hyperlink seriesLink = new Hyperlink(seriesName);
		// A name longer than 8 characters, for example one of 9, gets a negative right inset,
		// which pulls it closer to the following arrow. Every link is capped at 70px wide.
		if (seriesName.length() > 8)
			seriesLink.setPadding(new Insets(0, -4, 0, 0));
		seriesLink.setFont(new Font(10));
		seriesLink.setMaxWidth(70);
		// Clicking the series link replaces the center content with the TITLE_LIST pane of this
		// series, leaving this screen.
		seriesLink.setOnMouseClicked(evt -> {
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(seriesLink);

		// 矢印
		Label arrow1 = new Label(">");
		arrow1.setFont(new Font(10));
		box.getChildren().add(arrow1);

		// 作品名
		Hyperlink titleLink = new Hyperlink(titleName);
		if (titleName.length() > 8)
			titleLink.setPadding(new Insets(0, -4, 0, 0));
		titleLink.setFont(new Font(10));
		titleLink.setMaxWidth(70);
		// The title link goes one level down instead, to this title's SCENARIO_LIST pane.
		titleLink.setOnMouseClicked(evt -> {
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(titleLink);

		// 矢印
		Label arrow2 = new Label(">");
		arrow2.setFont(new Font(10));
		box.getChildren().add(arrow2);

		// フォルダ名
		Label currentLabel = new Label("人物関係");
		// The current page is a plain red label rather than a link, so it has no click action.
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		box.getChildren().add(currentLabel);

		return box;
	}

	/**
	 * 検索フィルター作成
	 * @return フィルター
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

		// 検索ラベル作成
		Label label = new Label("検索：");
		box.getChildren().add(label);

		// テキストフィールド作成
		filterField = new TextField();
		// The field is kept in filterField because the predicate binding, noticeSearch and
		// setSearchText all read it.
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);

		return box;
	}

	/**
	 * 検索テキストをセット.
	 * @param txt 検索テキスト
	 */
	public void setSearchText(String txt) {
		// Setting the text triggers the bound predicate, so callers can filter the tree from
		// outside. This is only valid after the constructor has built the field.
		filterField.setText(txt);
	}

	/**
	 * ツリービュー作成
	 * @return ツリービュー
	 */
	private Node createTreeView() {

		// ツリービュー作成
		treeView = new TreeView<>();
		// The root has no visible value of its own, which also hides the null-valued fallback root
		// made when loading fails.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// First load attempt. Any exception, such as a missing tree file, falls into the recovery
		// branch below.
		try {
			treeDao = new RelationTreeDAO(seriesName, titleName);
			modelRoot = treeDao.loadData();
		} catch (Exception ex) {

			// ディレクトリ作成
			ex.printStackTrace();
			try {

				// プロジェクトのワークスペースを取得
				String workspace = ResourceManager.getInstance().getWorkspaceDir();

				String titleDir = Utility.getPath(
						workspace, seriesName, "title", titleName).toString();
				// Creates the chararelation folder, with any missing parents, under
				// workspace/series/title/titleName, then an empty chararelation.tree, and retries
				// the load once. If the tree file already exists, createFile throws and the empty
				// fallback root is used.
				Files.createDirectories(Utility.getPath(titleDir, "chararelation"));
				Files.createFile(Utility.getPath(titleDir, "chararelation", "chararelation.tree"));

				treeDao = new RelationTreeDAO(seriesName, titleName);
				modelRoot = treeDao.loadData();

			} catch (Exception ex2) {
				ex2.printStackTrace();
				// Last resort: an empty root holding null, so the rest of the method still has a
				// non-null modelRoot to bind and show.
				modelRoot = new FilterableTreeItem<RelationCellModel>((RelationCellModel) null);
			}
		}

		// フィルタリングを設定
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
				this::searchTreeItemPredicate, filterField.textProperty()));

		// root表示
		modelRoot.setExpanded(true);
		// The binding above recomputes searchTreeItemPredicate on every text change. refresh must
		// repeat that binding for any new root it installs.
		treeView.setRoot(modelRoot);

		// セルファクトリを設定する
		treeView.setCellFactory(view ->
			// ツリーセル反映
			new RelationCell(this, view, cache, seriesName, titleName));

		// ツリークリックイベント
		treeView.setOnMouseClicked(evt -> {

			// ダブルクリックの場合
			boolean doubleClick = evt.getButton().equals(MouseButton.PRIMARY) &&
					evt.getClickCount() >= 2;
			// Only a primary-button click with a click count of two or more can open anything.
			// Every other click goes straight to the consume below.
			if (doubleClick) {

				// 現在の選択項目を取得
				if (treeView.getSelectionModel().getSelectedItem() == null) {
					// 何もしない
				} else {

					// シナリオエディタの場合
					RelationCellModel model = treeView.getSelectionModel()
							.getSelectedItem().getValue();
					// Only FILE entries open an editor, so double-clicking a folder does nothing.
					// The editor is named by its fully qualified class name and receives the
					// series, the title and the entry's file name through EditorArgs.
					if (model.getFileType() == FileType.FILE) {
						String className = "co.weldebex.editor.title.charrelation.CharaRelationEditor";
						EditorArgs arg = new EditorArgs(className,
								seriesName, titleName, model.getFileName());
						ResourceManager.getInstance().createEditor(arg);
					}
				}
			}
			// The click is consumed whether or not an editor was opened.
			evt.consume();
		});
		return treeView;
	}

	/**
	 * サーチテキストを使用してツリービューのフィルタリング.
	 * @return フィルタリングした結果
	 */
	private TreeItemPredicate<RelationCellModel> searchTreeItemPredicate() {

		// テキストフィルター未入力の場合、nullを返却
		if (filterField.getText() != null) {
			// Returns the method reference while there is text, and null for an empty or null
			// field. Typing "a" and then deleting it switches the predicate from noticeSearch back
			// to null.
			return !filterField.getText().isEmpty() ?
					this::noticeSearch : null;
		}
		return null;
	}

	/**
	 * 通常文検索
	 * @param treeItem ツリー
	 * @param model モデル
	 * @return マッチングした結果
	 */
	private boolean noticeSearch(TreeItem<RelationCellModel> treeItem,
			RelationCellModel model) {

		// 検索文字
		String query = filterField.getText();

		// ファイル名で検索
		if (model.getName().toLowerCase().contains(query.toLowerCase())) {
			// Case-insensitive substring match on the display name: the query "tar" matches
			// "Taro". Only when the name fails are the tags tested, with SearchText.expr on the
			// raw field text from index 0.
			return true;
		}

		// タグで検索
		return new SearchText().expr(model.getTags(), filterField.getText(), 0);
	}

	/**
	 * アクションボタン作成
	 * @return アクションボタン
	 */
	private Node createActionButton() {

		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		// ディレクトリ追加ボタン
		Button btnAddFolder = new Button();
		// getResource yields the classpath URL of the bundled icon, and its string form feeds the
		// Image. All three button icons load this way.
		URL addFolderUrl = this.getClass().getResource("/assets/image/common/folder_add.png");
		Image addFolderIm = new Image(addFolderUrl.toString());
		btnAddFolder.setGraphic(new ImageView(addFolderIm));
		btnAddFolder.setStyle("-fx-padding: 3 3 3 3;");

		TooltipBehavior addFolderTooltip = new TooltipBehavior();
		addFolderTooltip.install(btnAddFolder, new Tooltip("フォルダを追加します"));
		btnAddFolder.setPrefWidth(200);
		btnAddFolder.setPrefHeight(50);
		// Unlike the add button, folder creation has no entry limit. A cancelled dialog returns an
		// empty Optional, and then nothing is created.
		btnAddFolder.setOnAction(evt -> {
			Optional<DialogData> data = displayDirDialog();
			if (data.isPresent())
				createDir(data.get());
			evt.consume();
		});

		// ファイル作成ボタン
		Button btnAdd = new Button();
		URL addPageUrl = this.getClass().getResource("/assets/image/common/page_add.png");
		Image addPageIm = new Image(addPageUrl.toString());
		btnAdd.setGraphic(new ImageView(addPageIm));
		btnAdd.setStyle("-fx-padding: 3 3 3 3;");

		// ツールチップ設定
		TooltipBehavior addFileTooltip = new TooltipBehavior();
		addFileTooltip.install(btnAdd, new Tooltip("新しい人間関係を追加します"));
		btnAdd.setPrefWidth(200);
		btnAdd.setPrefHeight(50);
		btnAdd.setOnAction(evt -> {

			// バージョン制限
			if (!Utility.isProductVersion(modelRoot.getChildren().size())) {

				// Utility.isProductVersion is given the root's current child count. When it
				// answers false, this notice is shown and the handler returns before the create
				// dialog opens.
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			// On OK, createScene writes the relation file and then adds the entry to the tree.
			Optional<DialogData> data = displayDialog();
			if (data.isPresent())
				createScene(data.get());
			evt.consume();
		});

		// 削除ボタン
		final Button btnDelete = new Button();
		URL deleteUrl = this.getClass().getResource("/assets/image/scenario/script/delete.png");
		Image deleteIm = new Image(deleteUrl.toString());
		btnDelete.setGraphic(new ImageView(deleteIm));
		btnDelete.setStyle("-fx-padding: 3 3 3 3;");

		// ツールチップ設定
		TooltipBehavior deleteTooltip = new TooltipBehavior();
		deleteTooltip.install(btnDelete, new Tooltip("人物関係を削除します"));
		btnDelete.setPrefWidth(200);
		btnDelete.setPrefHeight(50);
		// Does nothing without a selection. Otherwise it asks for confirmation before deleteFile
		// runs.
		btnDelete.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent evt) {
				// 選択されたノードが存在しない
				if (treeView.getSelectionModel().isEmpty())
					return;

				// 確認ダイアログ
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				Optional<ButtonType> result = alert.showAndWait();
				// Only OK deletes. Any other answer leaves the tree and the files as they are.
				if (result.get() == ButtonType.OK) {
					deleteFile();
				}
				evt.consume();
			}
		});

		// ボタンを追加する
		box.getChildren().addAll(btnAdd, btnAddFolder, btnDelete);
		// Added in the order add, folder, delete, so the add button appears first even though it
		// is built second.
		return box;
	}

	/**
	 * 登録ダイアログを表示する
	 * 
	 * @return 入力データを返却
	 */
	private Optional<DialogData> displayDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed 200px right of and 300px below the X/Y position given by
		// ResourceManager.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規人物関係の作成");
		dialog.setHeaderText("新しい人物関係を作成します。 \n人物関係名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// Create the custom dialog.
		// Create GridPane.
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// Label
		Label nameLabel = new Label("人物関係名: ");

		// TextField
		TextField nameTextField = new TextField("新規人物関係");

		// Request focus on the name field by default (so you can type
		// right away).
		Platform.runLater(() -> nameTextField.requestFocus());
		nameTextField.setPrefWidth(300);

		grid.add(nameLabel, 1, 1);
		grid.add(nameTextField, 2, 1);

		// Button
		ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		// Cancel is listed first, but ButtonBar arranges buttons by their ButtonData, not by list
		// order.
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);

		// Return DialogData.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {

			@Override
			public DialogData call(ButtonType b) {
				// Only the OK button yields a DialogData. Cancelling or closing gives null, which
				// showAndWait turns into an empty Optional. The text is not checked, so an empty
				// name is passed on as it is.
				if (b == okButton) {
					return new DialogData(nameTextField.getText());
				}
				return null;
			}
		});

		// The dialog is window-modal to this pane's window and blocks it until closed. getScene()
		// must be non-null here, so the pane has to be showing first.
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * ディレクトリダイアログを表示する
	 * 
	 * @return 入力データを返却
	 */
	private Optional<DialogData> displayDirDialog() {
		// Same layout and result rules as displayDialog; only the title, header, label and default
		// text differ.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// Create the custom dialog.
		// Create GridPane.
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// Label
		Label nameLabel = new Label("フォルダ名: ");

		// TextField
		TextField nameTextField = new TextField("新規フォルダ");

		// Request focus on the name field by default (so you can type
		// right away).
		Platform.runLater(() -> nameTextField.requestFocus());
		nameTextField.setPrefWidth(300);

		grid.add(nameLabel, 1, 1);
		grid.add(nameTextField, 2, 1);

		// Button
		ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);

		// Return DialogData.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {

			@Override
			public DialogData call(ButtonType b) {
				if (b == okButton) {
					return new DialogData(nameTextField.getText());
				}
				return null;
			}
		});

		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * ディレクトリをリフレッシュします.
	 */
	@Override
	public void refresh() {
		try {
			// Reloads from the DAO made in createTreeView and rebinds the filter, since the old
			// binding belongs to the replaced root. If the load fails, the current root stays
			// shown.
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
					this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成します.
	 * @param data ダイアログデータ
	 * @return 作成したモデル
	 */
	private RelationCellModel createDir(RelationPane.DialogData data) {
		String name = data.getName();

		// UUID作成
		String uuid = Utility.getUUID(7);
		// Folders have no file on disk. The model is built from Utility.getUUID(7) and the entered
		// name, and it exists only in the tree file.
		RelationCellModel model = new RelationCellModel(FileType.DIRECTORY, uuid, name);
		FilterableTreeItem<RelationCellModel> item = new FilterableTreeItem<>(model);

		try {
			RelationTreeDAO dao = new RelationTreeDAO(seriesName, titleName);

			// 選択項目が存在する場合
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<RelationCellModel> selectedItem =
						(FilterableTreeItem<RelationCellModel>) treeView.getSelectionModel().getSelectedItem();

				// ファイルの場合は親に追加
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<RelationCellModel>) selectedItem.getParent()).getInternalChildren().add(item);
				}
				// ディレクトリの場合はその下に追加
				else {
					selectedItem.getInternalChildren().add(item);
				}
			}
			// 現在は何も選択していない
			else {
				modelRoot.getInternalChildren().add(item);
			}
			// The whole tree from modelRoot is saved, not just the new item. On failure the trace
			// is printed and the item stays in the shown tree.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * シーンを作成します.
	 * @param data タイトルデータ
	 * @return タイトルデータ
	 */
	private RelationCellModel createScene(DialogData data) {
		String name = data.getName();

		// UUID作成
		String uuid = Utility.getUUID(7);
		// Each relation gets its own file: an id such as "ab12cd3" becomes "ab12cd3.crel" under
		// the title's chararelation folder.
		String fileName = uuid + "." + "crel";
		RelationCellModel model = new RelationCellModel(FileType.FILE, fileName, name);

		// タイトルファイル名
		String titleDir = Utility.getTitlePath(seriesName, titleName).toString();
		Path file = Utility.getPath(titleDir, "chararelation", fileName);

		// デフォルトのモデルを作成し保存
		try {
			// The relation file is written before the tree entry is added. If writing fails, an
			// error is shown and the method returns null with the tree unchanged.
			CharRelationModel charModel = new CharRelationModel();
			charModel.setFileName(fileName);
			charModel.setTextName(name);
			charModel.setDescription("");

			CharRelationDAO dao = new CharRelationDAO(seriesName, titleName, fileName);
			dao.saveData(charModel);
		} catch (Exception e) {
			e.printStackTrace();

			Alert alert = new Alert( Alert.AlertType.ERROR );
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(file.toString() + " が作成できませんでした。\n" +
					"ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		// ツリー保存
		try {
			// The entry is placed by the same rule as in createDir, and then the whole tree is
			// saved.
			RelationTreeDAO dao = new RelationTreeDAO(seriesName, titleName);

			FilterableTreeItem<RelationCellModel> item = new FilterableTreeItem<>(model);

			// 選択項目が存在する場合
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<RelationCellModel> selectedItem =
						(FilterableTreeItem<RelationCellModel>) treeView.getSelectionModel().getSelectedItem();

				// ファイルの場合は親に追加
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<RelationCellModel>) selectedItem.getParent()).getInternalChildren().add(item);
				}
				// ディレクトリの場合はその下に追加
				else {
					selectedItem.getInternalChildren().add(item);
				}
			}
			// 現在は何も選択していない
			else {
				modelRoot.getInternalChildren().add(item);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// If saving the tree fails, the relation file just written is removed, so it is
				// not left on disk without a tree entry.
				Files.delete(file);

				Alert alert = new Alert( Alert.AlertType.ERROR );
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(file + " が作成できませんでした。\n" +
						"ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
				// If that removal also fails, the alert asks the user to delete the file by hand.
				e.printStackTrace();

				Alert alert = new Alert( Alert.AlertType.ERROR );
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(file + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		return model;
	}

	/**
	 * 選択項目のファイルを削除します.
	 */
	public void deleteFile() {
		// Precondition: an item is selected, which the delete button's handler checks before
		// calling. The entry is removed from its parent first, and the disk and tree-file changes
		// follow.
		FilterableTreeItem<RelationCellModel> selectedItem = (FilterableTreeItem<RelationCellModel>)
				treeView.getSelectionModel().getSelectedItem();
		TreeItem<RelationCellModel> item =
				treeView.getSelectionModel().getSelectedItem();
		RelationCellModel model = item.getValue();

		FilterableTreeItem<RelationCellModel> parent = (FilterableTreeItem<RelationCellModel>)
				treeView
				.getSelectionModel().getSelectedItem().getParent();
		// deleteItem receives the model's ID to remove the entry from the parent's children.
		parent.deleteItem(model.getID());
		// scenarioPath must be set before deletTreeItem runs, because that method uses it as its
		// base folder.
		scenarioPath = Utility.getTitlePath(seriesName, titleName);

		// ファイルの場合
		if (model.getFileType() == FileType.FILE) {
			// ファイル存在するか
			Path file = Utility.getPath(scenarioPath, "chararelation", model.getFileName());
			// When the file exists, it is deleted and then the tree is saved. If the deletion
			// throws, the save is skipped and an error is shown. A file that is already missing
			// just leads to a save.
			if (Files.exists(file)) {

				// ファイルを削除する
				try {
					Files.delete(file);

					RelationTreeDAO dao = new RelationTreeDAO(seriesName, titleName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();

					Alert alert = new Alert( Alert.AlertType.ERROR );
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(file + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			}
			// 存在しない
			else {

				// 保存をかける
				try {
					RelationTreeDAO dao = new RelationTreeDAO(seriesName, titleName);
					dao.saveData(modelRoot);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// ディレクトリの場合
		else {

			// ディレクトリ配下のファイルを削除
			try {
				// A folder has no file of its own. Every relation file below it, at any depth, is
				// deleted through deletTreeItem, and then the tree is saved.
				for (TreeItem<RelationCellModel> child : selectedItem.getInternalChildren()) {
					deletTreeItem(child);
				}

				RelationTreeDAO dao = new RelationTreeDAO(seriesName, titleName);
				dao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();

				Alert alert = new Alert( Alert.AlertType.ERROR );
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// Clears the selection so later add actions do not place items relative to the removed
		// entry.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ツリーアイテムを削除します.
	 * @param item 削除するアイテム
	 * @throws IOException IOエラー
	 */
	private void deletTreeItem(TreeItem<RelationCellModel> item) throws IOException {

		// 削除するアイテムがファイルの場合
		if (item.getValue().getFileType() == FileType.FILE) {
			// Files are resolved by file name under scenarioPath/chararelation. deleteIfExists
			// skips entries whose file is already gone.
			Path file = Utility.getPath(scenarioPath, "chararelation", item.getValue().getFileName());
			Files.deleteIfExists(file);
		}
		// 削除するアイテムがディレクトリの場合
		else {

			// Folders recurse into their internal children. The cast relies on every tree item
			// being a FilterableTreeItem, as all items created in this class are.
			for (TreeItem<RelationCellModel> child : ((FilterableTreeItem<RelationCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

	/**
	 * ダイアログデータ.
	 * <ul>
	 * <li> フォルダ名/シナリオ名.
	 * </ul>
	 */
	private class DialogData {
		/**
		 * The name entered in a dialog, kept exactly as typed and possibly empty.
		 */
		private String name;
		DialogData(String name) {this.name = name;}
		public String getName() {return name;}
	}
}
