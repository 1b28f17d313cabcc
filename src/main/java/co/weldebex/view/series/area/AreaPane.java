/*
 * Shows a series' areas as a filterable tree and lets the user add areas and folders and delete
 * entries. The constructor builds the layout: a series button accordion on the left, then a column
 * with a breadcrumb, the filter field, the tree and the action buttons. The tree's structure is
 * loaded and saved as a whole through AreaTreeDAO, while each area's content is a separate ".ara"
 * file written by AreaDAO under the series' "area" directory. Adding and deleting first change the
 * in-memory modelRoot and then save the whole tree. refresh reloads the tree and re-binds the
 * filter to the new root.
 */
package co.weldebex.view.series.area;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.area.AreaDAO;
import co.weldebex.dao.series.area.AreaModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.area.dao.AreaTreeDAO;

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
 * State shared across methods: modelRoot is the current root and is replaced by refresh,
 * filterField drives filtering, and cache is handed to every AreaCell built by the cell factory;
 * this class itself never reads or writes cache.
 */
public class AreaPane extends AnchorPane implements IViewPane {

	/** シリーズ名 */
	private String seriesName;

	/** シリーズのパス */
	private Path scenarioPath;

	/** フィルターフィールド */
	private TextField filterField;

	/** ツリービュー */
	private TreeView<AreaCellModel> treeView;

	/** ツリーデータ */
	private FilterableTreeItem<AreaCellModel> modelRoot;

	/** ツリーダオ */
	private AreaTreeDAO treeDao;

	/** キャッシュ */
	private Map<String, AreaCellModel> cache = new HashMap<>();


	/**
	 * コンストラクタです。
	 */
	public AreaPane(String seriesName) {
		// Must be set before the create* calls below, since each of them reads seriesName.
		this.seriesName = seriesName;

		// Anchoring 10 px from all four edges makes the outer row fill the pane.
		HBox box = new HBox();
		box.setSpacing(10);
		setTopAnchor(box, 10.0);
		setLeftAnchor(box, 10.0);
		setRightAnchor(box, 10.0);
		setBottomAnchor(box, 10.0);
		getChildren().add(box);

		// ボタン
		box.getChildren().add(createCategoryButton());
		// The column's children are added in order, and createFileter has to run before
		// createTreeView: the tree root's predicate binds to filterField's text property, and
		// filterField is still null until createFileter assigns it.
		VBox vBox = new VBox();
		vBox.setSpacing(10);
		box.getChildren().add(vBox);
		// The column takes all horizontal space left over beside the accordion.
		HBox.setHgrow(vBox, Priority.ALWAYS);

		// パンくず
		vBox.getChildren().add(createPankuzu());
		// フィルター
		vBox.getChildren().add(createFileter());
		// ツリー
		vBox.getChildren().add(createTreeView());
		// アクションボタン
		vBox.getChildren().add(createActionButton());
	}

	/**
	 * ボタンペインを作成します。
	 * @return ボタンペイン
	 */
	private Node createCategoryButton() {
		// A single SeriesButtonPane, expanded from the start.
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}

	/**
	 * パンくずペインを作成します。
	 * @return パンくずペイン
	 */
	private Node createPankuzu() {
		HBox topBox = new HBox();
		// Negative top and bottom insets tighten the breadcrumb row vertically.
		topBox.setPadding(new Insets(-5.0, 0.0, -5.0, 0.0));
		topBox.setAlignment(Pos.CENTER_LEFT);
		topBox.setSpacing(3);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a -4 px right inset; the link is also capped at 150
		// px wide with a 10-pt font.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0.0, -4.0, 0.0, 0.0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series name replaces the main content with that series' title list pane.
		hyperlink.setOnMouseClicked(event -> {
			Node pane = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(pane);
		});
		topBox.getChildren().add(hyperlink);

		Label pankuzuLabel2 = new Label(">");
		pankuzuLabel2.setFont(new Font(10));
		topBox.getChildren().add(pankuzuLabel2);

		// The last crumb names the current page and is set apart in red at a larger size.
		Label pankuzuLabel3 = new Label("地域");
		pankuzuLabel3.setFont(new Font(12));
		pankuzuLabel3.setTextFill(Color.RED);
		topBox.getChildren().add(pankuzuLabel3);
		return topBox;
	}

	/**
	 * フィルターを作成します。
	 * @return フィルター
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

		Label tagLabel = new Label("検索：");
		box.getChildren().add(tagLabel);

		// Kept in a field because the search predicate and setSearchText read it later.
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);

		return box;
	}

	/**
	 * 検索文字列を設定します。
	 * @param text 検索文字列
	 */
	public void setSearchText(String text) {
		// Changing the text re-evaluates the predicate binding, so the tree is filtered at once.
		filterField.setText(text);
	}

	/**
	 * ツリービューを作成します。
	 * @return ツリービュー
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		// The root is hidden, so its children show as the top level.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		// If loading fails, the pane falls back to an empty root with a null value, so the binding
		// and tree below can still be built.
		try {
			treeDao = new AreaTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}

		// The binding calls searchTreeItemPredicate again on each change of the filter text and
		// gives its result, either a predicate or null, to the root.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// ツリーのセルを見やすく
		treeView.setCellFactory((TreeView<AreaCellModel> p) -> new AreaCell(this, p, cache, seriesName));
		// ダブルクリックで選択した地域のエディタを開く
		treeView.setOnMouseClicked(event -> {
			// Acts only on a primary-button double click with an item selected; folders are
			// ignored and the event is consumed in every case.
			if(event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2 && treeView.getSelectionModel().getSelectedItem() != null) {
				TreeItem<AreaCellModel> selectItem = treeView.getSelectionModel().getSelectedItem();
				AreaCellModel value = selectItem.getValue();
				if (value.getFileType() == FileType.FILE) {
					// The editor is named by its fully qualified class name and gets the series
					// and the area's file name.
					EditorArgs args = new EditorArgs("co.weldebex.editor.series.area.AreaEditor", seriesName, value.getFileName());
					ResourceManager.getInstance().createEditor(args);
				}
			}
			event.consume();
		});

		return treeView;
	}

	/**
	 * ツリーデータを検索します。
	 * @return 検索されたツリーデータ
	 */
	private TreeItemPredicate<AreaCellModel> searchTreeItemPredicate() {
		// A null or empty filter gives a null predicate; any other text selects noticeSearch.
		if(filterField.getText() != null && !filterField.getText().isEmpty()) {
			return this::noticeSearch;
		}
		return null;
	}

	/**
	 * 検索を行います。
	 * @param parent ツリー項目
	 * @param model 項目の値
	 * @return 結果
	 */
	private boolean noticeSearch(TreeItem<AreaCellModel> parent, AreaCellModel model) {
		// Matches first on a case-insensitive substring of the name, so "nor" matches "North
		// Gate"; only if that fails are the item's tags passed with the raw filter text to
		// SearchText.expr.
		String filter = filterField.getText();
		// 対象は名前
		if (model.getName().toLowerCase().contains(filter.toLowerCase())) {
			return true;
		}
		// 名前に一致しなければタグを検索
		return new SearchText().expr(model.getTags(), filterField.getText(), 0);
	}

	/**
	 * アクションボタンを作成します。
	 * @return アクションノード
	 */
	private Node createActionButton() {
		// Builds three buttons: new area, new folder and delete.
		HBox actionBox = new HBox();
		actionBox.setPadding(new Insets(10, 10, 10, 10));
		actionBox.setSpacing(10);

		Button newFileButton = new Button();
		Image iconImage1 = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		newFileButton.setGraphic(new ImageView(iconImage1));
		newFileButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tip = new TooltipBehavior();
		tip.install(newFileButton, new Tooltip("新しい地域を追加します")); // ツールチップ設定
		newFileButton.setPrefWidth(200);
		newFileButton.setPrefHeight(50);
		// Utility.isProductVersion receives the size of modelRoot.getChildren(), the top-level
		// item list; if it returns false, an information alert is shown and no dialog opens.
		newFileButton.setOnAction(event -> {
			// ライセンス未登録時の制限
			if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			//ダイアログ表示
			Optional<DialogData> dialogData = displayDialog();
			//入力データ取得
			if(dialogData.isPresent()) {
				// An empty Optional, from cancel, skips creation.
				createScene(dialogData.get());
			}
			event.consume();
		});

		Button newFolderButton = new Button();
		Image iconImage2 = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		newFolderButton.setGraphic(new ImageView(iconImage2));
		newFolderButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tip2 = new TooltipBehavior();
		tip2.install(newFolderButton, new Tooltip("フォルダを追加します")); // ツールチップ設定
		newFolderButton.setPrefWidth(200);
		newFolderButton.setPrefHeight(50);
		newFolderButton.setOnAction(event -> {
			//ダイアログ表示
			Optional<DialogData> dialogData = displayDirDialog();
			//入力データ取得
			if(dialogData.isPresent()) {
				// The new folder is placed by the same selection rules as a new area.
				createDir(dialogData.get());
			}
			event.consume();
		});

		Button deleteFolderButton = new Button();
		Image iconImage3 = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteFolderButton.setGraphic(new ImageView(iconImage3));
		deleteFolderButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tip3 = new TooltipBehavior();
		tip3.install(deleteFolderButton, new Tooltip("地域を削除します")); // ツールチップ設定
		deleteFolderButton.setPrefWidth(200);
		deleteFolderButton.setPrefHeight(50);
		deleteFolderButton.setOnAction(event -> {
			// With no selection the button does nothing, not even the confirmation.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// 確認
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> ret = alert.showAndWait();
			// Only OK deletes; deleteFile acts on the current selection.
			if (ret.get() == ButtonType.OK) {
				// 削除
				deleteFile();
			}
			event.consume();
		});

		actionBox.getChildren().addAll(newFileButton, newFolderButton, deleteFolderButton);

		return actionBox;
	}

	/**
	 * ダイヤログを表示します。
	 * @return ダイアログ入力内容
	 */
	private Optional<DialogData> displayDialog(){
		//ダイアログ生成
		Dialog dialog = new Dialog<DialogData>();
		// The dialog is placed 200 px right of and 300 px below ResourceManager's X and Y
		// position.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規地域の作成");
		dialog.setHeaderText("新しい地域を作成します。 \n地域名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10);
		pane.setVgap(10);
		pane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(pane);

		Label nameLabel = new Label("地域名: ");
		//地域名
		TextField nameField = new TextField("新規地域");
		// Focus is requested later on the FX thread, so the request runs once showAndWait has put
		// the field in a showing window.
		Platform.runLater(() -> {
			nameField.requestFocus();
		});
		nameField.setPrefWidth(300);
		pane.add(nameLabel, 1, 1);
		pane.add(nameField, 2, 1);

		//ボタン
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);

		//戻り値設定
		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public DialogData call(ButtonType clickedButtonType)
			{
				// Any button other than OK leaves the result null, which makes showAndWait return
				// an empty Optional. The name text is passed on unchecked, so an empty name is
				// accepted.
				DialogData data = null;

				//入力された名前を保持
				if (clickedButtonType == okButtonType)
				{
					data = new DialogData(nameField.getText());
				}
				return data;
			}
		});

		//ダイアログ表示
		dialog.initOwner(getScene().getWindow());
		// Window-modal to the pane's window, so showAndWait blocks until the dialog closes.
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * ダイヤログを表示します。
	 * @return ダイアログ入力内容
	 */
	private Optional<DialogData> displayDirDialog(){
		//ダイアログ生成
		Dialog dialog = new Dialog<DialogData>();
		// Same dialog as displayDialog except for the texts; the returned DialogData carries a
		// folder name.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10);
		pane.setVgap(10);
		pane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(pane);

		Label nameLabel = new Label("フォルダ名: ");
		//フォルダ名
		TextField nameField = new TextField("新規フォルダ");
		Platform.runLater(() -> {
			nameField.requestFocus();
		});
		nameField.setPrefWidth(300);
		pane.add(nameLabel, 1, 1);
		pane.add(nameField, 2, 1);

		//ボタン
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);

		//戻り値設定
		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public DialogData call(ButtonType clickedButtonType)
			{
				DialogData data = null;

				//入力された名前を保持
				if (clickedButtonType == okButtonType)
				{
					data = new DialogData(nameField.getText());
				}
				return data;
			}
		});

		//ダイアログ表示
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	@Override
	public void refresh() {
		// Reuses the treeDao made in createTreeView. Because the root is a new object, its
		// predicate must be bound again; the filter text is kept, so the current filter applies to
		// the reloaded tree. On failure the old root stays shown.
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成します。
	 * @param data ダイアログデータ
	 * @return ツリーモデル
	 */
	private AreaCellModel createDir(DialogData data) {
		// A folder model takes the ID from Utility.getUUID(7) as its second argument, where an
		// area model takes its file name. Placement: with a file selected, the folder becomes that
		// file's sibling; with a folder selected, its child; with nothing selected, a top-level
		// item. Errors are only printed, and the returned model is not used by the caller.
		String name = data.getName();
		String id = Utility.getUUID(7);
		AreaCellModel model = new AreaCellModel(FileType.DIRECTORY, id, name);
		FilterableTreeItem<AreaCellModel> treeItem = new FilterableTreeItem<>(model);
		try {
			AreaTreeDAO dao = new AreaTreeDAO(seriesName);
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<AreaCellModel> selectItem = (FilterableTreeItem<AreaCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (selectItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<AreaCellModel>)selectItem.getParent()).getInternalChildren().add(treeItem);
				} else {
					selectItem.getInternalChildren().add(treeItem);
				}
			} else {
				modelRoot.getInternalChildren().add(treeItem);
			}

			// The whole tree, including the new item, is written in one save.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * 地域を作成します。
	 * @param data ダイアログデータ
	 * @return ツリーモデル
	 */
	private AreaCellModel createScene(DialogData data) {
		// Works in two phases. First the area file is written through AreaDAO; if that fails, an
		// alert is shown and null is returned before the tree is touched. Then the item is
		// inserted into the tree and the tree is saved; if that fails, the area file is deleted so
		// no file is left without a tree entry.
		String name = data.getName();
		String id = Utility.getUUID(7);
		// The file name is the generated ID plus ".ara", and it doubles as the model's second
		// argument.
		String filename = id + "." + "ara";
		AreaCellModel model = new AreaCellModel(FileType.FILE, filename, name);
		Path seriesPath = Utility.getSeriesPath(seriesName);
		// This path is only used in error messages and for the rollback delete below.
		Path areaPath = Utility.getPath(seriesPath.toString(), "area", filename);
		try {
			AreaModel areaModel = new AreaModel();
			areaModel.setFileName(filename);
			areaModel.setTextName(name);
			areaModel.setDescription("");

			AreaDAO dao = new AreaDAO(seriesName, filename);
			dao.saveData(areaModel);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(areaPath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}
		try {
			// The item is placed by the same selection rules as in createDir.
			AreaTreeDAO dao = new AreaTreeDAO(seriesName);
			FilterableTreeItem<AreaCellModel> treeItem = new FilterableTreeItem<>(model);

			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<AreaCellModel> selectItem = (FilterableTreeItem<AreaCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (selectItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<AreaCellModel>)selectItem.getParent()).getInternalChildren().add(treeItem);
				} else {
					selectItem.getInternalChildren().add(treeItem);
				}
			} else {
				modelRoot.getInternalChildren().add(treeItem);
			}

			dao.saveData(modelRoot);
		} catch (Exception e) {
			// Rollback: the area file from the first phase is deleted. If that delete also throws,
			// a second alert asks the user to remove the file by hand.
			try {
				e.printStackTrace();
				Files.delete(areaPath);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(areaPath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(areaPath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		return model;
	}

	/**
	 * ファイルを削除します。
	 */
	public void deleteFile() {
		// The item is detached from its parent, via deleteItem with its ID, before any file is
		// touched; selectedItem still refers to it, so a folder's contents can still be walked
		// afterwards.
		FilterableTreeItem<AreaCellModel> selectedItem = (FilterableTreeItem<AreaCellModel>) treeView.getSelectionModel().getSelectedItem();
		// 自分を削除
		TreeItem<AreaCellModel> selectItem = treeView.getSelectionModel().getSelectedItem();
		AreaCellModel value = selectItem.getValue();
		((FilterableTreeItem<AreaCellModel>)selectItem.getParent()).deleteItem(value.getID());

		// それぞれの処理
		if (value.getFileType() == FileType.FILE) {
			// For a file, the area file is deleted only if it exists, and the tree is saved either
			// way; a failed delete skips the save and shows an alert.
			scenarioPath = Utility.getSeriesPath(seriesName);
			Path areaPath = Utility.getPath(scenarioPath, "area", value.getFileName());
			if (Files.exists(areaPath)) {
				try {
					// ファイルを削除
					Files.delete(areaPath);
					// ツリーの構成を保存
					AreaTreeDAO dao = new AreaTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(areaPath + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				// ツリーの構成を保存
				try {
					AreaTreeDAO dao = new AreaTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// scenarioPath must be set before the recursion, because deletTreeItem reads this
			// field and not a parameter.
			scenarioPath = Utility.getSeriesPath(seriesName);
			try {
				// Deletes the area files beneath the folder recursively, then saves the tree once.
				// For example, folder A holding x.ara and folder B, with B holding y.ara, deletes
				// both files.
				for (TreeItem<AreaCellModel> item : selectedItem.getInternalChildren()) {
					deletTreeItem(item);
				}
				// ツリーの構成を保存
				AreaTreeDAO dao = new AreaTreeDAO(seriesName);
				dao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// Clearing the selection stops later actions from acting on the item just removed.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ツリー項目配下の地域ファイルを再帰的に削除します。
	 * @param item ツリー項目
	 * @throws IOException 削除に失敗した場合
	 */
	private void deletTreeItem(TreeItem<AreaCellModel> item) throws IOException {
		// Files use deleteIfExists, so a file that is already missing is not an error; folders
		// recurse through their internal children, and folders themselves have no file to delete.
		if (item.getValue().getFileType() == FileType.FILE) {
			Path areaPath = Utility.getPath(scenarioPath, "area", item.getValue().getFileName());
			Files.deleteIfExists(areaPath);
		} else {
			for (TreeItem<AreaCellModel> child : ((FilterableTreeItem<AreaCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

	/**
	 * ダイアログデータです。
	 */
	private class DialogData
	{
		/** 名前 */
		private String name;

		DialogData(String name)
		{
			// Holds the text exactly as typed, which may be empty.
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

	}

}
