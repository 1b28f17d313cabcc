/*
 * Builds the JavaFX pane that lists one series' nations and folders. The pane has a category
 * accordion, a breadcrumb, a search field, a tree, and add and delete buttons. The tree root comes
 * from NationTreeDAO, and its predicate is bound to the search field text, so every edit refilters
 * the tree. Adding a nation first writes its file through NationDAO, then inserts a tree item and
 * saves the whole tree. Adding a folder touches only the tree. Deleting removes the selected item,
 * deletes the backing files (recursively for folders) and saves the tree. Double-clicking a file
 * entry opens an editor through ResourceManager.
 */
package co.weldebex.view.series.nation;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.nation.NationDAO;
import co.weldebex.dao.series.nation.NationModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.nation.dao.NationTreeDAO;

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

public class NationPane extends AnchorPane implements IViewPane {

	/**
	 * Series name passed to every DAO, to the path lookups, to the breadcrumb link and to the
	 * editor arguments.
	 */
	private String seriesName;

	/**
	 * Series folder path, assigned inside deleteFile just before deletTreeItem reads it, so
	 * deletTreeItem relies on deleteFile having set it first.
	 */
	private Path scenarioPath;

	/**
	 * Created in createFileter and read by the predicate code and setSearchText; it stays null
	 * until the constructor has run createFileter.
	 */
	private TextField filterField;

	private TreeView<NationCellModel> treeView;

	/**
	 * Root of the displayed tree. New items are added under it, it is the object handed to
	 * saveData, and refresh replaces it.
	 */
	private FilterableTreeItem<NationCellModel> modelRoot;

	/**
	 * Kept only so refresh can reload; it stays null if the NationTreeDAO constructor threw in
	 * createTreeView.
	 */
	private NationTreeDAO treeDao;

	/**
	 * Handed to every NationCell the cell factory creates, so all cells share one map; this class
	 * never reads it itself.
	 */
	private Map<String, NationCellModel> cache = new HashMap<>();

	public NationPane(String seriesName) {
		this.seriesName = seriesName;

		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);
		getChildren().add(box);

		box.getChildren().add(createCategoryButton());

		VBox contentBox = new VBox();
		contentBox.setSpacing(10);
		box.getChildren().add(contentBox);
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		// Order matters: createFileter must run before createTreeView, because the tree's
		// predicate binding reads filterField.textProperty() and filterField would otherwise still
		// be null.
		contentBox.getChildren().add(createPankuzu());
		contentBox.getChildren().add(createFileter());
		contentBox.getChildren().add(createTreeView());
		contentBox.getChildren().add(createActionButton());
	}

	private Node createCategoryButton() {
		Accordion accordion = new Accordion();

		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}

	/**
	 * パンくずリスト.
	 */
	private Node createPankuzu() {
		HBox box = new HBox();
		// The negative top and bottom insets of -5 pull the breadcrumb row closer to its
		// neighbours in the VBox.
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// A name of 18 or more characters gets a right inset of -4; shorter names keep the default
		// padding.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont( new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series link swaps the main content area for the title-list pane of this
		// same series.
		hyperlink.setOnMouseClicked(event-> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);
		Label label = new Label(">");
		label.setFont(new Font(10));
		box.getChildren().add(label);
		Label countryLabel = new Label("国家");
		countryLabel.setFont(new Font(12));
		countryLabel.setTextFill(Color.RED);
		box.getChildren().add(countryLabel);
		return box;
	}

	/**
	 * フィルター.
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
	 * Setting the text fires the predicate binding made in createTreeView, so callers can refilter
	 * the tree from outside.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}

	/**
	 * ツリービュー.
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If loading fails, an empty root holding a null value is used so the view can still be
		// built; treeDao may then be null.
		try {
			treeDao = new NationTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch(Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}

		// The binding recomputes searchTreeItemPredicate each time the search text changes,
		// yielding either null or a new predicate.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
				filterField.textProperty()));

		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		treeView.setCellFactory(view -> new NationCell(this, view, cache, seriesName));

		treeView.setOnMouseClicked(event -> {
			// Only a primary-button click with a count of 2 or more counts as a double click, and
			// only FILE entries open the nation editor; folders are ignored.
			boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2;
			if(doubleClick) {
				if(treeView.getSelectionModel().getSelectedItem() != null) {
					NationCellModel cellModel = treeView.getSelectionModel().getSelectedItem().getValue();
					if(cellModel.getFileType() == FileType.FILE) {
						EditorArgs args =
							new EditorArgs("co.weldebex.editor.series.nation.NationEditor", seriesName, cellModel.getFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
			// Every click is consumed, whether or not it was a double click.
			event.consume();
		});

		return treeView;
	}

	/**
	 * 検索文字列が含まれるか判定するPredicateを作成します.
	 */
	private TreeItemPredicate<NationCellModel> searchTreeItemPredicate() {

		// Null or empty text yields a null predicate instead of a predicate that matches
		// everything.
		if(filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		return this::noticeSearch;
	}

	/**
	 * Matches when the name contains the search text ignoring case, so "Kingdom" matches "king".
	 * Otherwise the tags and the raw, case-preserved text are passed to SearchText.expr with a
	 * start of 0.
	 */
	private boolean noticeSearch(TreeItem<NationCellModel> parent, NationCellModel model) {

		final String filterText = filterField.getText();

		if(model.getName().toLowerCase().contains(filterText.toLowerCase())) {
			return true;
		}

		boolean found = false;
		found = (new SearchText().expr(model.getTags(), filterField.getText(), 0));

		return found;
	}

	/**
	 * ボタン作成.
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		// Buttons are created as folder, nation, delete, but the box adds them in the order
		// nation, folder, delete.
		Button addFolderButton = new Button();
		Image image = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		addFolderButton.setGraphic(new ImageView(image));
		addFolderButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addFolderButton, new Tooltip("フォルダを追加します"));
		addFolderButton.setPrefWidth(200);
		addFolderButton.setPrefHeight(50);

		// Cancelling makes the converter return null, so showAndWait gives an empty Optional and
		// no folder is created.
		addFolderButton.setOnAction(event -> {
			Optional<DialogData> optional = displayDirDialog();
			if(optional.isPresent()) {

				createDir(optional.get());
			}
			event.consume();
		});

		Button addPageButton = new Button();
		image = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		addPageButton.setGraphic(new ImageView(image));
		addPageButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addPageButton, new Tooltip("新しい国家を追加します"));
		addPageButton.setPrefWidth(200);
		addPageButton.setPrefHeight(50);

		addPageButton.setOnAction(event -> {
			// Only the number of top-level children is passed to the check. When it returns false,
			// an information alert is shown and the handler returns before any dialog opens.
			if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}


			Optional<DialogData> optional = displayDialog();
			if(optional.isPresent()) {

				createScene(optional.get());
			}
			event.consume();
		});

		Button deleteButton = new Button();
		image = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteButton.setGraphic(new ImageView(image));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(deleteButton, new Tooltip("国家を削除します"));
		deleteButton.setPrefWidth(200);
		deleteButton.setPrefHeight(50);

		deleteButton.setOnAction((event -> {
			// Does nothing without a selection; with one, the item is deleted only after the user
			// confirms with OK.
			if(treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			if(alert.showAndWait().get() == ButtonType.OK) {
				deleteFile();
			}
			event.consume();
		}));

		box.getChildren().addAll(addPageButton, addFolderButton, deleteButton);
		return box;
	}

	/**
	 * ダイアログ表示 . 国家を追加します.
	 */
	private Optional<DialogData> displayDialog() {
		// Create the custom dialog.
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog at an offset of 200 and 300 from the coordinates ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規国家の作成");
		dialog.setHeaderText("新しい国家を作成します。 \n国家名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label nameLabel = new Label("国家名: ");
		TextField nameField = new TextField("新規国家");
		// Deferred with runLater so the focus request runs once showAndWait has shown the dialog
		// and is processing events.
		Platform.runLater(() -> {
			nameField.requestFocus();
		});
		nameField.setPrefWidth(300);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);
		// Returns DialogData only for the 決定 button. The name is not checked, so an empty name
		// passes through.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(nameField.getText());
				}

				return null;
			}
		});
		// Owner and modality are set before showAndWait, because JavaFX rejects initModality once
		// a window is shown.
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * ダイアログ表示 . フォルダを追加します.
	 */
	private Optional<DialogData> displayDirDialog() {
		// Create the custom dialog.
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
		Platform.runLater(() -> {
			nameField.requestFocus();
		});
		nameField.setPrefWidth(300);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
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

	/**
	 * Holds only the name typed into either dialog.
	 */
	private class DialogData {

		DialogData(String name) {
			this.name = name;
		}

		private String name;

		public String getName() {
			return name;
		}
	}

	/**
	 * Reloads through treeDao and binds the search predicate again, since the previous binding
	 * belongs to the discarded root. On any exception the old root stays displayed.
	 */
	@Override
	public void refresh() {
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
					filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成します.
	 */
	private NationCellModel createDir(DialogData data) {

		String name = data.getName();
		// Folders get a random 7-character id as their identifier, while files use their file name
		// in that position.
		final String id = Utility.getUUID(7);

		final NationCellModel cellModel = new NationCellModel(FileType.DIRECTORY, id, name);
		var child = new FilterableTreeItem<NationCellModel>(cellModel);

		try {
			final NationTreeDAO dao = new NationTreeDAO(seriesName);
			// Placement rule: with a FILE selected, the new item becomes its sibling under the
			// file's parent; with a folder selected, it goes inside that folder; with nothing
			// selected, it goes at the top level.
			if(!treeView.getSelectionModel().isEmpty()) {
				var selected = (FilterableTreeItem<NationCellModel>) treeView.getSelectionModel().getSelectedItem();

				if(selected.getValue().getFileType() == FileType.FILE) {

					// For a top-level file the parent is modelRoot itself, which is why the cast
					// to FilterableTreeItem holds.
					selected = (FilterableTreeItem<NationCellModel>) selected.getParent();
					selected.getInternalChildren().add(child);
				}else {
					selected.getInternalChildren().add(child);
				}
			}else {
				modelRoot.getInternalChildren().add(child);
			}
			// The whole tree is saved after the insert. A failure is only printed, and cellModel
			// is returned either way.
			dao.saveData(modelRoot);

		} catch(Exception e) {
			e.printStackTrace();
		}

		return cellModel;
	}

	/**
	 * 国家を作成します.
	 */
	private NationCellModel createScene(DialogData data) {
		String name = data.getName();
		final String id = Utility.getUUID(7);
		final String extension = "nti";
		// An id such as X gives the file name X.nti, which serves as both the tree item's key and
		// the file NationDAO saves.
		final String fileName = id + "." + extension;
		NationCellModel cellModel = new NationCellModel(FileType.FILE, fileName, name);

		final String path = Utility.getSeriesPath(seriesName).toString();
		// This path is used in the error messages and as the file to remove if saving the tree
		// fails.
		final Path filepath = Utility.getPath(path, "nation", fileName);
		// Step one writes the nation file. On failure an alert is shown and null is returned
		// before the tree is touched.
		try {
			NationModel model = new NationModel();
			model.setFileName(fileName);
			model.setTextName(name);
			model.setDescription("");
			final NationDAO dao = new NationDAO(seriesName, fileName);
			dao.saveData(model);

		} catch(Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(filepath.toString() + " が作成できませんでした。\n" +
					"ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		// Step two inserts the tree item using the same placement rule as createDir, then saves
		// the tree.
		try {
			final NationTreeDAO dao = new NationTreeDAO(seriesName);
			var child = new FilterableTreeItem<>(cellModel);

			if(!treeView.getSelectionModel().isEmpty()) {
				var selected = (FilterableTreeItem<NationCellModel>) treeView.getSelectionModel().getSelectedItem();

				if(selected.getValue().getFileType() == FileType.FILE) {

					selected = (FilterableTreeItem<NationCellModel>) selected.getParent();
					selected.getInternalChildren().add(child);
				}else {
					selected.getInternalChildren().add(child);
				}
			}else {
				modelRoot.getInternalChildren().add(child);
			}
			dao.saveData(modelRoot);

		}catch(Exception e) {
			// If saving the tree fails, the nation file from step one is deleted. If that deletion
			// also throws, a second alert asks the user to delete the file by hand.
			try {
				e.printStackTrace();
				Files.delete(filepath);
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(filepath + " が作成できませんでした。\n" +
						"ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch(Exception e2) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(filepath +
						"の作成に失敗しました。\n" +
						"手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// cellModel is returned even when step two failed and was rolled back.
		return cellModel;
	}

	/**
	 * 選択状態の項目を削除します.
	 */
	public void deleteFile() {
		// Precondition: an item must be selected. The delete button checks this, but any other
		// caller of this public method must check it too.
		var selectedItem = (FilterableTreeItem<NationCellModel>) treeView.getSelectionModel().getSelectedItem();
		final var cellModel = treeView.getSelectionModel().getSelectedItem().getValue();
		var parent = (FilterableTreeItem<NationCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
		// The item is removed from its parent by ID before any file is deleted, so it leaves the
		// tree even if a file deletion fails later.
		parent.deleteItem(cellModel.getID());

		if(cellModel.getFileType() == FileType.FILE) {
			this.scenarioPath = Utility.getSeriesPath(seriesName);
			var filePath = Utility.getPath(scenarioPath, "nation", cellModel.getFileName());
			// An existing file is deleted and then the tree is saved; one alert covers a failure
			// in either step. A missing file only triggers the tree save.
			if (Files.exists(filePath)) {
				try {
					Files.delete(filePath);
					NationTreeDAO dao = new NationTreeDAO(seriesName);
					dao.saveData(modelRoot);
				}catch(Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(filePath + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			}else {
				try {
					NationTreeDAO dao = new NationTreeDAO(seriesName);
					dao.saveData(modelRoot);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}else {	// includes dir
			// Must be set before deletTreeItem runs, because deletTreeItem builds its paths from
			// this field.
			this.scenarioPath = Utility.getSeriesPath(seriesName);
			// 削除処理.
			try {
				/*
				 * ツリー項目の削除.
				 */
				for(var child : selectedItem.getInternalChildren()) {
					// Deletes the files of every descendant; the folder entry itself was already
					// removed from its parent above.
					deletTreeItem(child);
				}
				var dao = new NationTreeDAO(seriesName);
				dao.saveData(modelRoot);
			} catch(Exception e) {
				e.printStackTrace();
				// アラートを表示して処理を継続.
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(cellModel.getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// Selection is cleared in every path, so the next delete needs a fresh selection.
		treeView.getSelectionModel().clearSelection();
	}

	/*
	 * ツリー項目を再帰的に削除する.
	 */
	private void deletTreeItem(TreeItem<NationCellModel> item) throws IOException {
		// Files are removed with deleteIfExists, so a missing file is not an error, and folders
		// recurse into their children. An IOException propagates to deleteFile's catch, which
		// skips the remaining items and the tree save.
		if(item.getValue().getFileType() == FileType.FILE) {
			final Path filePath = Utility.getPath(scenarioPath, "nation", item.getValue().getFileName());
			Files.deleteIfExists(filePath);
		}else {
			for(var child : ((FilterableTreeItem<NationCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

}
