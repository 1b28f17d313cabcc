/*
 * Builds the character list screen of a series: a category accordion on the left, and on the right
 * a breadcrumb, a search field, a tree of character files and folders, and buttons to add a
 * character, add a folder or delete. The tree is loaded through CharacterTreeDAO, and the root's
 * predicate is bound to the search field, so typing re-filters the tree by character name or tags.
 * Each create or delete action changes the in-memory tree around the current selection and then
 * saves the whole modelRoot through a new CharacterTreeDAO. Character files are written by
 * CharacterDAO or removed from the series' character folder. Double-clicking a file entry opens it
 * in an editor through ResourceManager.
 */
package co.weldebex.view.series.character;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.character.dao.CharacterTreeDAO;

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
 * The button handlers share the tree state below. modelRoot is replaced on refresh, and every save
 * in this class writes modelRoot, so handlers always act on whatever root is current.
 */
public class CharacterPane extends AnchorPane implements IViewPane {
	private String seriesName;
	/**
	 * Assigned only in deleteFile, just before deletTreeItem reads it, so deletTreeItem depends on
	 * deleteFile running first.
	 */
	private Path scenarioPath;// シリーズのPath
	private TextField filterField;
	private TreeView<CharacterCellModel> treeView;
	/**
	 * Comes from treeDao, or is an item with a null value if loading throws. refresh replaces it
	 * and binds the new root's predicate again.
	 */
	private FilterableTreeItem<CharacterCellModel> modelRoot;// ルートの要素
	private CharacterTreeDAO treeDao;
	/**
	 * Passed to every CharacterCell the factory creates, so all cells share one map. This class
	 * only hands it on.
	 */
	private Map<String, CharacterCellModel> cache = new HashMap<>();

	/**
	 * The children are built in a fixed order. createFileter must run before createTreeView,
	 * because the tree binds its predicate to filterField.textProperty(), which needs the field to
	 * exist.
	 */
	public CharacterPane(String seriesName) {
		this.seriesName = seriesName;

		HBox hBox = new HBox();
		hBox.setSpacing(10);
		// Anchoring all four sides at 10 makes the HBox fill this pane, less a 10px margin.
		AnchorPane.setTopAnchor(hBox, 10.0);
		AnchorPane.setLeftAnchor(hBox, 10.0);
		AnchorPane.setRightAnchor(hBox, 10.0);
		AnchorPane.setBottomAnchor(hBox, 10.0);
		getChildren().add(hBox);
		hBox.getChildren().add(createCategoryButton());
		VBox vBox = new VBox();// ルート
		vBox.setSpacing(10);
		hBox.getChildren().add(vBox);
		// Gives the right column all the width the accordion leaves.
		HBox.setHgrow(vBox, Priority.ALWAYS);
		vBox.getChildren().add(createPankuzu());
		vBox.getChildren().add(createFileter());
		vBox.getChildren().add(createTreeView());
		vBox.getChildren().add(createActionButton());

	}

	/**
	 * カテゴリーのaccordionを作成します
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion();
		// The series pane is expanded by default, so its category buttons show at once.
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}

	/**
	 * パンくずを作成します
	 */
	private Node createPankuzu() {
		HBox root = new HBox();
		// Negative top and bottom padding pulls the breadcrumb 5px closer to its neighbours in the
		// VBox.
		root.setPadding(new Insets(-5, 0, -5, 0));
		root.setAlignment(Pos.CENTER_LEFT);
		root.setSpacing(3);
		Hyperlink hyperlink = new Hyperlink(seriesName);
		// For names longer than 17 characters, the right padding shrinks by 4, pulling the '>'
		// closer. The link is still capped at 150px wide.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series name replaces the centre content with the series' title list, built
		// by CreatePaneManage.
		hyperlink.setOnMouseClicked(event -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		root.getChildren().add(hyperlink);
		Label label = new Label(">");
		label.setFont(new Font(10));
		root.getChildren().add(label);
		Label currentLabel = new Label("キャラクター");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		root.getChildren().add(currentLabel);
		return root;
	}

	/**
	 * 検索フィールドを作成します
	 */
	private Node createFileter() {
		HBox root = new HBox();
		root.setAlignment(Pos.CENTER);
		Label label = new Label("検索：");
		root.getChildren().add(label);
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		root.getChildren().add(filterField);
		return root;
	}

	/**
	 * Setting the text changes the bound predicate, so callers can filter the tree from outside.
	 * filterField must already exist, which the constructor ensures.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}

	/**
	 * TreeViewを作成します
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		try {
			// treeDao is kept so that refresh can reload the tree later.
			treeDao = new CharacterTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}
		// The binding recreates the predicate on every change of the search text, so the filter
		// follows typing without a separate listener.
		modelRoot.predicateProperty()
				.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// Every cell receives this pane, the tree, the shared cache and the series name.
		treeView.setCellFactory(tv -> {
			return new CharacterCell(this, tv, cache, seriesName);
		});
		treeView.setOnMouseClicked(event -> {
			// Only a primary-button double click on a FILE item opens the editor. Folders and
			// single clicks do nothing, and the click is consumed in every case.
			if (event.getButton().equals(MouseButton.PRIMARY) && (event.getClickCount() >= 2)) {
				if (treeView.getSelectionModel().getSelectedItem() != null) {
					CharacterCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					if (model.getFileType() == FileType.FILE) {
						// The editor is named by its class name string, which goes with the series
						// and file name in EditorArgs to ResourceManager.createEditor.
						final String CLASS_PATH = "co.weldebex.editor.series.character.CharacterEditor";
						EditorArgs args = new EditorArgs(CLASS_PATH, seriesName, model.getFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
			event.consume();
		});
		return treeView;
	}

	/**
	 * フィルタ用の述語を作成します
	 */
	private TreeItemPredicate<CharacterCellModel> searchTreeItemPredicate() {

		// 検索テキストが空なら評価をしないのでnullを返す
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		// Otherwise noticeSearch is the predicate. It reads the field text again on each call
		// instead of capturing it here.
		return this::noticeSearch;
	}

	/**
	 * 検索テキストで要素を絞り込む述語
	 */
	private boolean noticeSearch(TreeItem<CharacterCellModel> parent, CharacterCellModel noticeModel) {
		// The name match ignores case. For example, the text "ali" matches a character named
		// "Alice", since "alice" contains "ali".
		String text = filterField.getText();
		// キャラクター名に一致するものがある
		if (noticeModel.getName().toLowerCase().contains(text.toLowerCase())) {
			return true;
		}
		// When the name misses, the result equals SearchText.expr called on the tags with the raw
		// text and 0 as its third argument, because flag starts false.
		boolean flag = false;// 論理和

		// タグ名に一致するものがある
		flag |= new SearchText().expr(noticeModel.getTags(), filterField.getText(), 0);
		return flag;
	}

	/**
	 * 新規作成や削除ボタンなどを作成します
	 */
	private Node createActionButton() {
		HBox root = new HBox();
		root.setPadding(new Insets(10, 10, 10, 10));
		root.setSpacing(10);
		// フォルダ追加
		Button folderAdd = new Button();
		// Each button gets an icon loaded from the classpath, a tooltip installed through
		// TooltipBehavior, and a 200x50 preferred size.
		Image image1 = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		folderAdd.setGraphic(new ImageView(image1));
		folderAdd.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltip1 = new TooltipBehavior();
		tooltip1.install(folderAdd, new Tooltip("フォルダを追加します"));
		folderAdd.setPrefWidth(200);
		folderAdd.setPrefHeight(50);
		// A folder is created only when the dialog returns data, that is, when the user pressed
		// 決定. Cancelling gives an empty Optional.
		folderAdd.setOnAction(event -> {
			Optional<DialogData> data = displayDirDialog();
			if (data.isPresent()) {
				createDir(data.get());
			}
			event.consume();
		});
		// 新規登録
		Button add = new Button();
		Image image2 = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		add.setGraphic(new ImageView(image2));
		add.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltip2 = new TooltipBehavior();
		tooltip2.install(add, new Tooltip("新しいキャラクターを追加します"));
		add.setPrefWidth(200);
		add.setPrefHeight(50);
		// The number of top-level children of modelRoot is passed to Utility.isProductVersion.
		// When it returns false, an information alert is shown and no dialog opens.
		add.setOnAction(event -> {
			// ↓ライセンスキーが登録されていないと制限がかかる
			if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
				// 警告ダイアログの作成
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			// On OK, createScene writes the new character file and places it in the tree.
			Optional<DialogData> data = displayDialog();
			if (data.isPresent()) {
				createScene(data.get());
			}
			event.consume();
		});
		// 削除ボタン
		Button trash = new Button();
		Image image3 = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		trash.setGraphic(new ImageView(image3));
		trash.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltip3 = new TooltipBehavior();
		tooltip3.install(trash, new Tooltip("キャラクターを削除します"));
		trash.setPrefWidth(200);
		trash.setPrefHeight(50);
		trash.setOnAction(event -> {
			// With nothing selected the button does nothing, so deleteFile always has a selected
			// item when reached from here.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			// Only OK proceeds to deleteFile. Any other result leaves the tree and files
			// unchanged.
			if (alert.showAndWait().get() == ButtonType.OK) {
				// ファイルを削除
				deleteFile();
			}
			event.consume();
		});
		// The buttons display in the order: add character, add folder, delete.
		root.getChildren().addAll(add, folderAdd, trash);
		return root;
	}

	/**
	 * ダイアログを表示します。
	 */
	private Optional<DialogData> displayDialog() {
		// キャラクター名を入力させる
		Dialog<DialogData> dialog = new Dialog<>();
		// Places the dialog 200px right of and 300px below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規キャラクターの作成");
		dialog.setHeaderText("新しいキャラクターを作成します。 \nキャラクター名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		// ↓入力フォーム作成
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		Label label = new Label("キャラクター名: ");
		TextField textName = new TextField("新規キャラクター");
		// Focus is requested later on the FX thread, after the dialog has appeared, so typing goes
		// straight into the name field.
		Platform.runLater(() -> {
			textName.requestFocus();
		});
		textName.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(textName, 2, 1);
		ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);
		// OK returns the typed text, even if it is empty. Cancel returns null, which showAndWait
		// turns into an empty Optional.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == okButton) {
					return new DialogData(textName.getText());
				}
				return null;
			}
		});
		// The dialog is window-modal on this pane's window, so the pane must be attached to a
		// scene when this is called.
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * フォルダ作成ダイアログを表示します
	 */
	private Optional<DialogData> displayDirDialog() {

		// フォルダ名を入力させる
		Dialog<DialogData> dialog = new Dialog<>();
		// Same layout, position and result rules as displayDialog. Only the texts and the default
		// name differ.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		// ↓入力フォーム作成
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		Label label = new Label("フォルダ名: ");
		TextField textName = new TextField("新規フォルダ");
		Platform.runLater(() -> {
			textName.requestFocus();
		});
		textName.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(textName, 2, 1);
		ButtonType cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButton = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, okButton);
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == okButton) {
					return new DialogData(textName.getText());
				}
				return null;
			}
		});
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * ツリービューを再読み込みします
	 */
	@Override
	public void refresh() {
		try {
			// A new root needs a new predicate binding, because the old binding stays on the
			// discarded root. Without it, the reloaded tree would ignore the search text. If
			// loading fails, the previous root stays shown.
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty()
					.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a folder node with a generated id and the typed name. Only the tree structure is
	 * written to disk, and the model is returned even if that save failed.
	 */
	private CharacterCellModel createDir(DialogData data) {
		String name = data.getName();
		String uuid = Utility.getUUID(7);
		// For a folder, the second constructor argument is the bare id. For a character,
		// createScene passes the file name instead.
		CharacterCellModel model = new CharacterCellModel(FileType.DIRECTORY, uuid, name);
		FilterableTreeItem<CharacterCellModel> newItem = new FilterableTreeItem<>(model);
		try {
			CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
			// 選択位置にツリー要素を追加する
			if (!treeView.getSelectionModel().isEmpty()) {
				// ↓選択されているモデル
				FilterableTreeItem<CharacterCellModel> selectedItem = (FilterableTreeItem<CharacterCellModel>) treeView
						.getSelectionModel().getSelectedItem();
				// A new item goes beside a selected file (into that file's parent) or inside a
				// selected folder. With no selection it goes at the top level. For example, with
				// file A selected inside folder F, the new folder lands in F.
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					// ↓親モデル
					((FilterableTreeItem<CharacterCellModel>) selectedItem.getParent()).getInternalChildren()
							.add(newItem);
				} else {
					selectedItem.getInternalChildren().add(newItem);
				}
			} else {
				modelRoot.getInternalChildren().add(newItem);
			}
			// ツリー構造を保存
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * キャラクターファイルを作成してツリーに追加し、そのモデルを返します。
	 */
	private CharacterCellModel createScene(DialogData data) {
		String name = data.getName();
		String uuid = Utility.getUUID(7);
		// The character file name is the generated id plus the extension chrm. The same name is
		// the model's second argument and is used later to find the file.
		String fileName = uuid + "." + "chrm";
		CharacterCellModel model = new CharacterCellModel(FileType.FILE, fileName, name);
		String root = Utility.getSeriesPath(seriesName).toString();
		// path is used only in error messages and for rollback. CharacterDAO, given the series and
		// file name, does the actual writing.
		Path path = Utility.getPath(root, "character", fileName);
		// ↓初期化してdaoでファイルに書き込む
		try {
			// The character is written first, with an empty description. If this throws, an alert
			// names path and the method returns null before the tree is touched.
			CharacterModel entity = new CharacterModel();
			entity.setFileName(fileName);
			entity.setTextName(name);
			entity.setDescription("");
			CharacterDAO characterDAO = new CharacterDAO(seriesName, fileName);
			characterDAO.saveData(entity);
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
		// The tree is changed and saved only after the file exists. If that fails, the file just
		// written is deleted and an error is shown. If the deletion fails too, a second alert asks
		// the user to remove the file by hand.
		try {
			CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
			FilterableTreeItem<CharacterCellModel> newItem = new FilterableTreeItem<>(model);
			// 選択位置にツリー要素を追加する
			if (!treeView.getSelectionModel().isEmpty()) {
				// ↓選択されているモデル
				FilterableTreeItem<CharacterCellModel> selectedItem = (FilterableTreeItem<CharacterCellModel>) treeView
						.getSelectionModel().getSelectedItem();
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					// ↓親モデル
					((FilterableTreeItem<CharacterCellModel>) selectedItem.getParent()).getInternalChildren()
							.add(newItem);
				} else {
					selectedItem.getInternalChildren().add(newItem);
				}
			} else {
				modelRoot.getInternalChildren().add(newItem);
			}
			// ツリー構造を保存
			dao.saveData(modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				Files.delete(path);
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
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
		// The model is returned even when the tree save failed and the file was rolled back.
		return model;
	}

	/**
	 * ファイルを削除します
	 */
	public void deleteFile() {
		// Needs a selected item. The order is: ask the parent to delete the item by the model's
		// ID, then remove files from disk, then save the tree.
		FilterableTreeItem<CharacterCellModel> selectedItem = (FilterableTreeItem<CharacterCellModel>) treeView
				.getSelectionModel().getSelectedItem();
		// 要素指定
		TreeItem<CharacterCellModel> item = treeView.getSelectionModel().getSelectedItem();
		CharacterCellModel model = item.getValue();
		FilterableTreeItem<CharacterCellModel> parent = (FilterableTreeItem<CharacterCellModel>) treeView
				.getSelectionModel().getSelectedItem().getParent();
		parent.deleteItem(model.getID());
		// Set here so that deletTreeItem can build file paths for the folder case.
		scenarioPath = Utility.getSeriesPath(seriesName);
		if (model.getFileType() == FileType.FILE) {
			Path path = Utility.getPath(scenarioPath, "character", model.getFileName());
			// For a file entry that exists on disk, the file is deleted and the tree saved, with
			// an alert if either fails. If the file is already gone, only the tree is saved.
			if (Files.exists(path)) {
				try {
					Files.delete(path);
					// ツリー構造を保存
					CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					// 警告ダイアログの作成
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					// 表示
					alert.showAndWait();
				}
			} else {
				try {
					// ツリー構造を保存
					CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
					dao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// For a folder, each entry beneath it is handled recursively. The first
				// IOException stops the loop, skips the save, and shows an alert with the folder's
				// name.
				for (TreeItem<CharacterCellModel> child : selectedItem.getInternalChildren()) {
					deletTreeItem(child);
				}
				// ツリー構造を保存
				CharacterTreeDAO dao = new CharacterTreeDAO(seriesName);
				dao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				// 警告ダイアログの作成
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				// 表示
				alert.showAndWait();
			}
		}
		// Clears the selection so the next action does not refer to the removed item.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Walks a subtree depth first. FILE items are deleted from the character folder if present,
	 * and folders recurse into their internal children. For example, folder F holding a.chrm and
	 * subfolder G with b.chrm deletes a.chrm, then b.chrm.
	 */
	private void deletTreeItem(TreeItem<CharacterCellModel> item) throws IOException {
		if (item.getValue().getFileType() == FileType.FILE) {
			Files.deleteIfExists(Utility.getPath(scenarioPath, "character", item.getValue().getFileName()));
		} else {
			for (TreeItem<CharacterCellModel> child : ((FilterableTreeItem<CharacterCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

	/**
	 * ダイアログの入力データ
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
}
