/*
 * Shows a series' ideology entries as a searchable tree of folders and ".idg" files, with a
 * breadcrumb, a category accordion and buttons to add a folder, add a file or delete the
 * selection. The constructor builds the layout top to bottom; the tree root comes from
 * IdeologyTreeDAO, and its predicate is bound to the search field's text. Every add or delete
 * first changes the in-memory tree under modelRoot, then writes the whole tree back through a
 * fresh IdeologyTreeDAO. File entries also have a data file under the series' "ideology" folder,
 * which is written before the tree on create and deleted on delete.
 */
package co.weldebex.view.series.ideology;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.ideology.IdeologyDAO;
import co.weldebex.dao.series.ideology.IdeologyModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.ideology.dao.IdeologyTreeDAO;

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
 * Event handlers share the search field, tree view, root item, DAO and scenarioPath fields, so
 * each must be set before the handler that reads it runs.
 */
public class IdeologyPane extends AnchorPane implements IViewPane {

	/** 系譜ファイル名 */
	private String seriesName;
	/** 系譜パス */
	private Path scenarioPath;

	/** 検索フィールド */
	private TextField filterField;

	/** TreeView */
	private TreeView<IdeologyCellModel> treeView;

	/** model root */
	private FilterableTreeItem<IdeologyCellModel> modelRoot;

	/** IdeologyTreeDAO */
	private IdeologyTreeDAO treeDao;
	
	/** キャッシュ */
	private Map<String, IdeologyCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 *
	 * @param seriesName 系譜ファイル名
	 */
	public IdeologyPane(String seriesName) {

		// 系譜ファイル名
		this.seriesName = seriesName;

		// Anchoring 10 px on all four sides makes the outer row stretch with the pane.
		HBox rootBox = new HBox();
		rootBox.setSpacing(10.0);
		AnchorPane.setTopAnchor(rootBox, 10.0);
		AnchorPane.setLeftAnchor(rootBox, 10.0);
		AnchorPane.setRightAnchor(rootBox, 10.0);
		AnchorPane.setBottomAnchor(rootBox, 10.0);
		getChildren().add(rootBox);

		// ButtonPane
		Node left = createCategoryButton();
		rootBox.getChildren().add(left);

		VBox box = new VBox();
		box.setSpacing(10.0);
		rootBox.getChildren().add(box);
		// The right column takes all width left over beside the category accordion.
		HBox.setHgrow(box, Priority.ALWAYS);

		// パンくず
		Node pankuzu = createPankuzu();
		box.getChildren().add(pankuzu);

		// フィルター
		Node filter = createFileter();
		// The filter must be built before the tree view, because createTreeView binds the root's
		// predicate to filterField's text and would fail on a null field.
		box.getChildren().add(filter);

		// TreeView
		Node treeView = createTreeView();
		box.getChildren().add(treeView);

		// 各種ボタン
		Node button = createActionButton();
		box.getChildren().add(button);
	}

	/**
	 * カテゴリーボタンを作成する。
	 *
	 * @return カテゴリーボタン
	 */
	private Node createCategoryButton() {
		// The accordion holds a single SeriesButtonPane and opens it from the start.
		var accordion = new Accordion();

		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);

		return accordion;
	}

	/**
	 * パンくずを作成する。
	 *
	 * @return パンくず
	 */
	private Node createPankuzu() {

		HBox box = new HBox();
		// Negative top and bottom padding trims the breadcrumb row's height.
		box.setPadding(new Insets(-5,0,-5,0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3.0);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Names longer than 17 characters get -4 right padding, which pulls the ">" closer. A
		// 20-character name qualifies; a 17-character one does not.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10.0));
		hyperlink.setMaxWidth(150.0);
		// Clicking the series name replaces the central content with the TITLE_LIST pane for the
		// same series.
		hyperlink.setOnMouseClicked(event -> {
			CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
			Node node = CreatePaneManage.createPane(arg);
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);

		Label label = new Label(">");
		label.setFont(new Font(10.0));
		box.getChildren().add(label);

		// The current page label is larger and red, which sets it apart from the link.
		Label currentLabel = new Label("思想");
		currentLabel.setFont(new Font(12.0));
		currentLabel.setTextFill(Color.RED);
		box.getChildren().add(currentLabel);

		return box;
	}

	/**
	 * フィルターを作成する。
	 *
	 * @return フィルター
	 */
	private Node createFileter() {

		HBox hBox = new HBox();
		hBox.setAlignment(Pos.CENTER);

		Label label = new Label("検索：");
		hBox.getChildren().add(label);

		// Kept as a field because the predicate binding, noticeSearch and setSearchText all read
		// or write it.
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);

		hBox.getChildren().add(filterField);

		return hBox;
	}

	/**
	 * 検索テキストを設定する
	 *
	 * @param text 検索テキスト
	 */
	public void setSearchText(String text) {
		// Changing the text re-evaluates the predicate binding, so callers can filter the tree
		// from code just as typing would.
		filterField.setText(text);
	}

	/**
	 * TreeViewを作成する。
	 *
	 * @return TreeView
	 */
	private Node createTreeView() {

		treeView = new TreeView();
		// The root is hidden, so its children show as the top rows.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If loading fails, an empty root with a null value is used, so the pane still builds and
		// shows an empty tree.
		try {
			treeDao = new IdeologyTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}

		// The binding recomputes searchTreeItemPredicate whenever the search text changes.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty() ));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// Each cell gets this pane, the view, the shared cache map and the series name.
		treeView.setCellFactory((TreeView<IdeologyCellModel> view) -> new IdeologyCell(this, view, cache, seriesName));
		treeView.setOnMouseClicked(event -> {

			// Only a primary-button double click (or more) with a selected item is handled.
			if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2
						&& treeView.getSelectionModel().getSelectedItem() != null) {

				IdeologyCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();

				// Only FILE entries open an editor; a double click on a directory does nothing
				// here.
				if (model.getFileType() == FileType.FILE) {

					// file
					EditorArgs args = new EditorArgs("co.weldebex.editor.series.ideology.IdeologyEditor", seriesName, model.getFileName());
					// The editor is named by its fully qualified class name and gets the series
					// and data file name.
					ResourceManager.getInstance().createEditor(args);

				}
			}
			// The click is consumed in every case, handled or not.
			event.consume();
		});

		return treeView;
	}

	/**
	 * 検索のPredicateを返す。
	 *
	 * @return TreeItemPredicate
	 */
	private TreeItemPredicate<IdeologyCellModel> searchTreeItemPredicate() {
		// A null or empty search text yields a null predicate; any other text yields noticeSearch.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		} else {
			return this::noticeSearch;
		}
	}

	/**
	 * TreeItem検索
	 * @param treeItem TreeItem
	 * @param value IdeologyCellModel
	 * @return true(検索結果一致), false(検索結果不一致)
	 */
	private boolean noticeSearch(@SuppressWarnings("rawtypes") TreeItem treeItem, IdeologyCellModel value) {

		// Name matching is a case-insensitive substring test; for example "Lib" matches
		// "liberalism". If the name fails, tags are tested with the raw, unlowercased text.
		String searchText = filterField.getText();

		// 名前検索
		if (value.getName().toLowerCase().contains(searchText.toLowerCase())) {
			return true;
		}

		// タグ検索
		if (new SearchText().expr(value.getTags(), filterField.getText(), 0)) { return true; }

		return false;
	}

	/**
	 * 各種ボタンを作成する。
	 *
	 * @return 各種ボタン
	 */
	private Node createActionButton() {

		HBox hBox = new HBox();
		hBox.setPadding(new Insets(10, 10, 10, 10));
		hBox.setSpacing(10.0);

		// フォルダ追加
		Button folderAddButton = new Button();
		// Each icon is loaded from the classpath under /assets/image.
		Image folderAddImage = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
		folderAddButton.setGraphic(new ImageView(folderAddImage));
		folderAddButton.setStyle("-fx-padding: 3 3 3 3;");
		// The same variable is reused, but each button gets its own TooltipBehavior instance.
		TooltipBehavior behavior = new TooltipBehavior();
		behavior.install(folderAddButton, new Tooltip("フォルダを追加します"));
		folderAddButton.setPrefWidth(200.0);
		folderAddButton.setPrefHeight(50.0);
		// createDir runs only when the dialog returns data, which happens only when the OK button
		// is pressed.
		folderAddButton.setOnAction(event -> {
			final Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				createDir(result.get());
			}
			event.consume();
		});

		// ファイル追加
		Button fileAddButton = new Button();
		Image fileAddImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
		fileAddButton.setGraphic(new ImageView(fileAddImage));
		fileAddButton.setStyle("-fx-padding: 3 3 3 3;");
		behavior = new TooltipBehavior();
		behavior.install(fileAddButton, new Tooltip("新しい思想を追加します"));
		fileAddButton.setPrefWidth(200.0);
		fileAddButton.setPrefHeight(50.0);
		fileAddButton.setOnAction(event -> {
			// The current count of top-level items is passed to Utility.isProductVersion. If that
			// returns false, an information alert is shown and the handler returns before any
			// dialog opens.
			if ( !Utility.isProductVersion(modelRoot.getChildren().size()) ) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			final Optional<DialogData> result = displayDialog();
			if (result.isPresent()) {
				createScene(result.get());
			}
			event.consume();
		});

		// ファイル削除
		Button deleteButton = new Button();
		Image deleteImage = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		behavior = new TooltipBehavior();
		behavior.install(deleteButton, new Tooltip("思想を削除します"));
		deleteButton.setPrefWidth(200.0);
		deleteButton.setPrefHeight(50.0);
		deleteButton.setOnAction(event -> {
			// With nothing selected the button does nothing, so deleteFile is never reached
			// without a selection.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			} else {
				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				Optional<ButtonType> optional = alert.showAndWait();
				// Deletion goes ahead only when OK is the button pressed.
				if (optional.get() == ButtonType.OK){
					deleteFile();
				}
			}

			event.consume();
		});

		// Buttons are shown as file add, folder add, delete, which is not the order they are built
		// in.
		hBox.getChildren().addAll(fileAddButton, folderAddButton, deleteButton);

		return hBox;
	}

	/**
	 * 新規思想作成ダイアログを表示する
	 * @return Optional
	 */
	private Optional<DialogData> displayDialog() {

		// The dialog is placed 200 px right of and 300 px below the coordinates ResourceManager
		// reports.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);
		dialog.setTitle("新規思想の作成");
		dialog.setHeaderText("新しい思想を作成します。"
				+ " \n" + "思想名を入力してください。");

		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(gridPane);

		Label label = new Label("思想名: ");
	    TextField nameField = new TextField("新規思想");
	    // Focus is requested later, once the dialog is showing, so the name field takes the
	    // initial focus.
	    Platform.runLater(() -> nameField.requestFocus());
	    nameField.setPrefWidth(300.0);
	    gridPane.add(label, 1, 1);
	    gridPane.add(nameField, 2, 1);

        ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

        // OK maps to a DialogData holding the field text; any other button maps to null, so
        // showAndWait returns an empty Optional. The name is not checked, so an empty name is
        // accepted.
        dialog.setResultConverter(new Callback<>() {
       	 	@Override
			public DialogData call(ButtonType b) {
       	 		if (b == buttonTypeOk) {
       	 			return new DialogData(nameField.getText());
       	 		}
       	 		return null;
       	 	}
        });

        // Window-modal ownership blocks the owning window until closed; it needs this pane to
        // already be in a scene.
        dialog.initOwner(getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
        return dialog.showAndWait();
   }

	/**
	 * フォルダ作成ダイアログを表示する
	 * @return Optional
	 */
	private Optional<DialogData> displayDirDialog() {

		// Same layout and result handling as displayDialog, with folder wording.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。"
				+ " \n" + "フォルダ名を入力してください。");

		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(gridPane);

		Label label = new Label("フォルダ名: ");
	    TextField nameField = new TextField("新規フォルダ");
	    Platform.runLater(() -> nameField.requestFocus());
	    nameField.setPrefWidth(300.0);
	    gridPane.add(label, 1, 1);
	    gridPane.add(nameField, 2, 1);

        ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<>() {
       	 	@Override
			public DialogData call(ButtonType b) {
       	 		if (b == buttonTypeOk) {
       	 			return new DialogData(nameField.getText());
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
		// Reloads through the DAO made in createTreeView and rebinds the predicate to the new root
		// before swapping it in. Failures are only printed and leave the old root in place.
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty() ));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成する
	 * @param data データクラス
	 * @return IdeologyCellModel
	 */
	private IdeologyCellModel createDir(DialogData data) {

		// A 7-character value from Utility.getUUID becomes the directory code, which is passed as
		// the model's second argument.
		String name = data.getName();
		String dirCode = Utility.getUUID(7);
		IdeologyCellModel model = new IdeologyCellModel(FileType.DIRECTORY, dirCode,  name);
		FilterableTreeItem<IdeologyCellModel> modelItem = new FilterableTreeItem<>(model);

		try {

			IdeologyTreeDAO dao = new IdeologyTreeDAO(seriesName);

			// Placement rule: with a FILE selected the new item goes under that file's parent,
			// with a folder selected it goes inside that folder, and with no selection it goes
			// under the root.
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<IdeologyCellModel> currentItem = (FilterableTreeItem<IdeologyCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (currentItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<IdeologyCellModel>) currentItem.getParent()).getInternalChildren().add(modelItem);
				} else {
					currentItem.getInternalChildren().add(modelItem);
				}
			} else {
				modelRoot.getInternalChildren().add(modelItem);
			}

			// The whole tree from modelRoot is saved, not only the changed branch. A failure is
			// only printed, and the model is returned either way.
			dao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * 新しい思想ファイルを作成して、TreeViewに新規作成するファイルを追加する
	 * まず、ファイルを作成してから、TreeViewに新規作成するファイルを追加する
	 *
	 * @param data データクラス
	 * @return IdeologyCellModel(ファイル作成に失敗した場合はnull)
	 */
	private IdeologyCellModel createScene(DialogData data) {

		// Works in two phases: the data file is written first, then the tree entry is added and
		// saved. A failure in the second phase tries to delete the file again so that no file
		// without an entry is left behind.
		String name = data.getName();

		// The file name is a 7-character value from Utility.getUUID plus ".idg", for example
		// "ab12cd3.idg". The user's name is stored only as the display name.
		String fileName = Utility.getUUID(7) + "." + "idg";
		IdeologyCellModel model = new IdeologyCellModel(FileType.FILE, fileName, name);

		String seriesPath = Utility.getSeriesPath(seriesName).toString();

		// This path is used only in error messages and in the rollback delete.
		Path path = Utility.getPath(seriesPath, "ideology", fileName);

		// create ideology data
		try {
			// A new ideology starts with its file name, display name and an empty description.
			IdeologyModel ideologyModel = new IdeologyModel();
			ideologyModel.setFileName(fileName);
			ideologyModel.setTextName(name);
			ideologyModel.setDescription("");

			IdeologyDAO ideologyDAO = new IdeologyDAO(seriesName, fileName);
			ideologyDAO.saveData(ideologyModel);

		} catch (Exception e) {
			e.printStackTrace();

			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。"
					+ "\n" + "ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();

			// Returning before the second phase means no tree item is added for a file that could
			// not be written.
			return null;
		}

		try {

			IdeologyTreeDAO dao = new IdeologyTreeDAO(seriesName);
			FilterableTreeItem<IdeologyCellModel> modelItem = new FilterableTreeItem<>(model);

			// Uses the same placement rule as createDir.
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<IdeologyCellModel> currentItem = (FilterableTreeItem<IdeologyCellModel>) treeView.getSelectionModel().getSelectedItem();
				if (currentItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<IdeologyCellModel>) currentItem.getParent()).getInternalChildren().add(modelItem);
				} else {
					currentItem.getInternalChildren().add(modelItem);
				}
			} else {
				modelRoot.getInternalChildren().add(modelItem);
			}

			dao.saveData(modelRoot);

		} catch (Exception e) {

			// Rollback: the written data file is removed and an error is shown. If that delete
			// itself throws, a second alert asks the user to remove the file by hand.
			try {

				e.printStackTrace();

				// delete ideology file
				Files.delete(path);

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。"
						+ "\n" + "ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();

			} catch (Exception ie) {
				e.printStackTrace();

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + "の作成に失敗しました。"
						+ "\n" + "手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// The model is returned even when saving the tree failed.
		return model;
	}

	/**
	 * ファイルを削除する
	 */
	public void deleteFile() {
		// Expects a selected item; the delete button checks this before calling.
		FilterableTreeItem<IdeologyCellModel> folder = (FilterableTreeItem<IdeologyCellModel>) treeView.getSelectionModel().getSelectedItem();

		// The item is removed from its parent by ID before any disk work, so it leaves the tree
		// even if deleting the file later fails.
		IdeologyCellModel ideologyCellModel = treeView.getSelectionModel().getSelectedItem().getValue();

		// remove item in modelRoot
		((FilterableTreeItem<IdeologyCellModel>) treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(ideologyCellModel.getID());

		if (ideologyCellModel.getFileType() == FileType.FILE) {
			// ファイル

			scenarioPath = Utility.getSeriesPath(seriesName);

			// scenarioPath is stored in the field here; deletTreeItem also reads it.
			Path deletePath = Utility.getPath(scenarioPath, "ideology", ideologyCellModel.getFileName());
			// If the data file is already gone, only the tree is saved.
			if (Files.exists(deletePath)) {

				// ファイルが存在する
				try {

					// delete file
					Files.delete(deletePath);

					// save tree data
					new IdeologyTreeDAO(seriesName).saveData(modelRoot);

				} catch (Exception ie) {
					ie.printStackTrace();

					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(deletePath + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}

			} else {
				// ファイルが存在しない

				try {

					// save tree data
					new IdeologyTreeDAO(seriesName).saveData(modelRoot);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			// フォルダ
			scenarioPath = Utility.getSeriesPath(seriesName);

			// A folder has no data file of its own; the files of every entry beneath it are
			// deleted recursively. The first IOException stops the loop and skips saving the tree.
			try {

				// フォルダ内のファイルを再帰的にクリア
				for (TreeItem<IdeologyCellModel> item : folder.getInternalChildren()) {
					deletTreeItem(item);
				}

				// save tree data
				new IdeologyTreeDAO(seriesName).saveData(modelRoot);

			} catch (Exception e) {
				e.printStackTrace();

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(folder.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// The selection is cleared because the selected item has just been removed.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * 再帰的にファイルを削除する
	 *
	 * @param item TreeItem<IdeologyCellModel>
	 * @throws IOException IOException
	 */
	private void deletTreeItem(TreeItem<IdeologyCellModel> item) throws IOException {

		// Relies on scenarioPath being set by deleteFile first. deleteIfExists accepts files that
		// are already missing, and directories recurse into their internal children.
		if (item.getValue().getFileType() == FileType.FILE) {
			Path deletePath = Utility.getPath(scenarioPath, "ideology", item.getValue().getFileName());
			Files.deleteIfExists(deletePath);
		} else {
			for (TreeItem<IdeologyCellModel> it : ((FilterableTreeItem<IdeologyCellModel>) item).getInternalChildren()) {
				deletTreeItem(it);
			}
		}
	}

	/**
	 * ダイアログデータ
	 */
	private class DialogData {

		/** ファイル名(表記名) */
		private String name;

		/**
		 * コンストラクタ
		 *
		 * @param name 名前
		 */
		DialogData(String name) {
			// Holds the name typed in either dialog, unchanged.
			this.name = name;
		}

		/**
		 * 名前を取得する
		 *
		 * @return 名前
		 */
		public String getName() {
			return name;
		}
	}
}
