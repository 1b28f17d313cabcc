/*
 * Builds a JavaFX pane for one series that shows its reference works (参考作品) as a searchable tree
 * of folders and work files, loaded from and saved back through ProductionTreeDAO. The constructor
 * lays out a series accordion, a breadcrumb, a search field, the tree and a row of action buttons.
 * Adding a folder or work inserts a FilterableTreeItem next to the selected file, inside the
 * selected folder, or at the root, then saves the whole modelRoot; a new work first writes its own
 * .oth file through ProductionDAO. Deleting removes the selected item from its parent, deletes the
 * backing files, then saves the tree. refresh reloads modelRoot and binds the search filter to the
 * new root.
 */
package co.weldebex.view.series.production;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.production.ProductionDAO;
import co.weldebex.dao.series.production.ProductionModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.production.dao.ProductionTreeDAO;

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

public class ProductionPane extends AnchorPane implements IViewPane {
	private String seriesName;
	/**
	 * Assigned in deleteFile just before deletTreeItem reads it, so the recursive delete resolves
	 * file paths against the current series folder.
	 */
	private Path scenarioPath;
	private TextField filterField;
	private TreeView<ProductionCellModel> treeView;
	/**
	 * Replaced by refresh; createDir, createScene and deleteFile all save the tree starting from
	 * whatever root this field holds at that moment.
	 */
	private FilterableTreeItem<ProductionCellModel> modelRoot;
	/**
	 * Kept so refresh can reload the tree with the same series name it was first loaded with.
	 */
	private ProductionTreeDAO treeDao;
	/**
	 * Handed to every ProductionCell built by the cell factory, so all cells share one map; this
	 * class never reads or writes it itself.
	 */
	private Map<String, ProductionCellModel> cache = new HashMap<>();

	public ProductionPane(String seriesName) {
		this.seriesName = seriesName;
		HBox box = new HBox();
		box.setSpacing(10);

		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);

		this.getChildren().add(box);

		box.getChildren().add(createCategoryButton());

		VBox box1 = new VBox();
		box1.setSpacing(10);
		box.getChildren().add(box1);
		HBox.setHgrow(box1, Priority.ALWAYS);

		box1.getChildren().add(createPankuzu());
		// The search field must be created before the tree view, because createTreeView binds the
		// root's predicate to filterField's text property.
		box1.getChildren().add(createFileter());
		box1.getChildren().add(createTreeView());
		box1.getChildren().add(createActionButton());
	}

	private Node createCategoryButton() {
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}

	private Node createPankuzu() {
		HBox box = new HBox();
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// A series name longer than 17 characters gets a right padding of -4, pulling the
		// following ">" label closer; setMaxWidth(150) caps the link's width.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}

		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series name replaces the main center content with the title-list pane for
		// this same series.
		hyperlink.setOnMouseClicked(event -> {
			// タイトルリストにシリーズを展開して開く
					Node node = CreatePaneManage.createPane(
							new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
					ResourceManager.getInstance().changeCenterContent(node);
				});
		box.getChildren().add(hyperlink);

		Label label = new Label(">");
		label.setFont(new Font(10));
		box.getChildren().add(label);

		Label label1 = new Label("参考作品");
		label1.setFont(new Font(12));
		label1.setTextFill(Color.RED);
		box.getChildren().add(label1);

		return box;
	}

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

	public void setSearchText(String text) {
		filterField.setText(text);
	}

	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If loading fails, the root becomes an item with a null value, so the tree is still
		// shown, just empty.
		try {
			treeDao = new ProductionTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<ProductionCellModel>((ProductionCellModel) null);
		}

		// The binding recomputes the predicate on every keystroke in the search field;
		// searchTreeItemPredicate yields null for empty text and noticeSearch otherwise.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
				filterField.textProperty()));

		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// Each cell receives this pane, the tree view, the shared cache and the series name.
		treeView.setCellFactory(view -> {
			return new ProductionCell(this, view, cache, seriesName);
		});

		// A double click with the primary button opens the production editor, passing the series
		// name and the item's file name, but only for FILE items; folders are ignored here. The
		// event is consumed in every case.
		treeView.setOnMouseClicked(event -> {
			boolean isDoubleClicked = event.getButton().equals(MouseButton.PRIMARY)
					&& event.getClickCount() >= 2;
			if (isDoubleClicked && treeView.getSelectionModel().getSelectedItem() != null) {
				ProductionCellModel model = treeView.getSelectionModel().getSelectedItem()
						.getValue();
				if (model.getFileType() == FileType.FILE) {
					EditorArgs args = new EditorArgs(
							"co.weldebex.editor.series.production.ProductionEditor", seriesName,
							model.getFileName());
					ResourceManager.getInstance().createEditor(args);
				}
			}

			event.consume();
		});

		return treeView;
	}

	private TreeItemPredicate<ProductionCellModel> searchTreeItemPredicate() {

		// Both null and empty text give a null predicate rather than a match-all lambda.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}

		return this::noticeSearch;
	}

	/**
	 * Matches first on the display name as a case-insensitive substring: a filter of "Sea" matches
	 * "summer sea". Otherwise it falls back to SearchText.expr over the model's tags, using the
	 * raw filter text and 0 as its third argument.
	 */
	private boolean noticeSearch(TreeItem<ProductionCellModel> treeItem,
			ProductionCellModel model) {
		String filteText = filterField.getText();
		if (model.getName().toLowerCase().contains(filteText.toLowerCase())) {
			return true;
		} else {
			if (new SearchText().expr(model.getTags(), filterField.getText(), 0)) {
				return true;
			}
		}

		return false;
	}

	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		Button button = new Button();
		Image image = new Image(getClass().getResource("/assets/image/common/folder_add.png")
				.toString());
		button.setGraphic(new ImageView(image));
		button.setStyle("-fx-padding: 3 3 3 3;");

		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(button, new Tooltip("フォルダを追加します"));

		button.setPrefWidth(200);
		button.setPrefHeight(50);
		// Opens the folder dialog and creates the folder only when the dialog returns a name, that
		// is, when 決定 was pressed.
		button.setOnAction(event -> {
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				createDir(result.get());
			}

			event.consume();
		});

		Button button1 = new Button();
		Image image1 = new Image(getClass().getResource("/assets/image/common/page_add.png")
				.toString());
		button1.setGraphic(new ImageView(image1));
		button1.setStyle("-fx-padding: 3 3 3 3;");

		TooltipBehavior tooltipBehavior1 = new TooltipBehavior();
		tooltipBehavior1.install(button1, new Tooltip("新しい参考作品を追加します"));

		button1.setPrefWidth(200);
		button1.setPrefHeight(50);
		button1.setOnAction(event -> {
			// Utility.isProductVersion is given the number of top-level items. When it returns
			// false, an information alert says a restriction applies because no license key is
			// registered, and no dialog opens.
			if (!Utility.isProductVersion(this.modelRoot.getChildren().size())) {
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");

				alert.showAndWait();
				return;
			}

			Optional<DialogData> result = displayDialog();
			if (result.isPresent()) {
				createScene(result.get());
			}

			event.consume();
		});

		Button button2 = new Button();
		Image image2 = new Image(getClass().getResource("/assets/image/scenario/script/delete.png")
				.toString());
		button2.setGraphic(new ImageView(image2));
		button2.setStyle("-fx-padding: 3 3 3 3;");

		TooltipBehavior tooltipBehavior2 = new TooltipBehavior();
		tooltipBehavior2.install(button2, new Tooltip("参考作品を削除します"));

		button2.setPrefWidth(200);
		button2.setPrefHeight(50);
		// Does nothing without a selection. deleteFile runs only when the confirmation alert
		// returns OK.
		button2.setOnAction(event -> {
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}

			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

			Optional<ButtonType> optional = alert.showAndWait();
			if (optional.get() == ButtonType.OK) {
				deleteFile();
			}
			event.consume();
		});

		// The buttons appear left to right as new work, new folder, delete.
		box.getChildren().addAll(button1, button, button2);
		return box;
	}

	//ダイアログ表示
		private Optional<DialogData> displayDialog() {

			// The dialog is placed 200 and 300 pixels from the position reported by
			// ResourceManager, and the name field is pre-filled with "新規参考作品".
			Dialog dialog = new Dialog(); //インスタンス作成
			dialog.setX(ResourceManager.getInstance().getX() + 200);
			dialog.setY(ResourceManager.getInstance().getY() + 300);

			dialog.setTitle("新規参考作品の作成");
			dialog.setHeaderText("新しい参考作品を作成します。 \n参考作品名を入力してください。");
			dialog.setResizable(true);
			dialog.getDialogPane().setPrefSize(480, 320);

			GridPane pane = new GridPane();
			pane.setAlignment(Pos.CENTER); //レイアウト中央
			pane.setHgap(10); //ペイン縦横のボーダー幅
			pane.setVgap(10);
			pane.setPadding(new Insets(20, 35, 20, 35));
			dialog.getDialogPane().setContent(pane);

			//コントロールを作成
			Label label = new Label("参考作品名: ");
			TextField text = new TextField("新規参考作品");
			// Focus is requested through runLater. It then runs from the event loop that
			// showAndWait spins, after the dialog is on screen, instead of during construction.
			Platform.runLater(() -> {text.requestFocus();});

			text.setPrefWidth(300);

			pane.add(label, 1, 1);
			pane.add(text, 2, 1);

			//ボタンのタイプ2つ(キャンセル、OK)
			ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
			ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

			dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

			//ボタンがクリックされた時の処理
			dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
				@Override
				public DialogData call(ButtonType buttonType) {
					// Only the 決定 button yields data. Cancel or closing the window yields null,
					// which showAndWait turns into an empty Optional, so callers create nothing.
					if(buttonType == buttonTypeOk) {
						//戻り値を返す
						return new DialogData(text.getText());
					} else {
						return null;
					}
				}
			});

			dialog.initOwner(getScene().getWindow());
			dialog.initModality(Modality.WINDOW_MODAL);

			//結果を返す
			return dialog.showAndWait();
		}

		// ダイアログ表示
		private Optional<DialogData> displayDirDialog() {
			// Identical to displayDialog apart from the texts, which ask for a folder name; the
			// default is "新規フォルダ".
			Dialog dialog = new Dialog(); // インスタンス作成
			dialog.setX(ResourceManager.getInstance().getX() + 200);
			dialog.setY(ResourceManager.getInstance().getY() + 300);

			dialog.setTitle("フォルダの作成");
			dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
			dialog.setResizable(true);
			dialog.getDialogPane().setPrefSize(480, 320);

			GridPane pane = new GridPane();
			pane.setAlignment(Pos.CENTER); // レイアウト中央
			pane.setHgap(10); // ペイン縦横のボーダー幅
			pane.setVgap(10);
			pane.setPadding(new Insets(20, 35, 20, 35));
			dialog.getDialogPane().setContent(pane);

			// コントロールを作成
			Label label = new Label("フォルダ名: ");
			TextField text = new TextField("新規フォルダ");
			Platform.runLater(() -> {
				text.requestFocus();
			});

			text.setPrefWidth(300);

			pane.add(label, 1, 1);
			pane.add(text, 2, 1);

			// ボタンのタイプ2つ(キャンセル、OK)
			ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
			ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

			dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel,
					buttonTypeOk);

			// ボタンがクリックされた時の処理
			dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
				@Override
				public DialogData call(ButtonType buttonType) {
					if (buttonType == buttonTypeOk) {
						// 戻り値を返す
						return new DialogData(text.getText());
					} else {
						return null;
					}
				}
			});

			dialog.initOwner(getScene().getWindow());
			dialog.initModality(Modality.WINDOW_MODAL);

			// 結果を返す
			return dialog.showAndWait();
		}

	@Override
	public void refresh() {
		try {
			modelRoot = treeDao.loadData();

			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
					filterField.textProperty()));

			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A folder exists only in the tree data: its file name is an id from Utility.getUUID(7), the
	 * dialog text becomes its display name, and nothing is written to disk except the saved tree.
	 */
	private ProductionCellModel createDir(DialogData data) {
		String name = data.getName();
		String fileName = Utility.getUUID(7);

		ProductionCellModel model = new ProductionCellModel(FileType.DIRECTORY, fileName, name);
		FilterableTreeItem<ProductionCellModel> item = new FilterableTreeItem<ProductionCellModel>(
				model);

		try {
			ProductionTreeDAO dao = new ProductionTreeDAO(seriesName);

			// Placement rule: with a FILE selected, the item becomes that file's sibling; with a
			// DIRECTORY selected, it goes inside it; with nothing selected, it goes under the
			// root.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<ProductionCellModel> selectItem = (FilterableTreeItem<ProductionCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selectItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<ProductionCellModel> parentItem = (FilterableTreeItem<ProductionCellModel>) selectItem.getParent();
					parentItem.getInternalChildren().add(item);
				} else {
					selectItem.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item);
			}

			// The whole tree is saved from modelRoot. If this or the insertion throws, the error
			// is only printed and the model is still returned.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Creates a work in two steps: first its data file, then its tree entry. If the id were
	 * "a1b2c3d", the file name would be "a1b2c3d.oth" under the series folder's "production"
	 * directory.
	 */
	private ProductionCellModel createScene(DialogData data) {
		String name = data.getName();
		String id = Utility.getUUID(7);
		String fileName = id + "." + "oth";

		ProductionCellModel model = new ProductionCellModel(FileType.FILE, fileName, name);

		String rootPath = Utility.getSeriesPath(seriesName).toString();
		// This path is used only in error messages and for removing the file again; writing goes
		// through ProductionDAO.
		Path path = Utility.getPath(rootPath, "production", fileName);

		try {
			ProductionModel productionModel = new ProductionModel();
			productionModel.setFileName(fileName);
			productionModel.setTextName(name);
			productionModel.setDescription("");

			ProductionDAO dao = new ProductionDAO(seriesName, fileName);
			// The new work starts with an empty description. If writing fails, an error alert is
			// shown and null is returned before the tree is touched.
			dao.saveData(productionModel);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(
					path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");

			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);

			alert.showAndWait();
			return null;
		}

		try {
			ProductionTreeDAO treeDao = new ProductionTreeDAO(seriesName);
			FilterableTreeItem<ProductionCellModel> item = new FilterableTreeItem<ProductionCellModel>(
					model);
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<ProductionCellModel> selectItem = (FilterableTreeItem<ProductionCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selectItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<ProductionCellModel> parentItem = (FilterableTreeItem<ProductionCellModel>) selectItem.getParent();
					parentItem.getInternalChildren().add(item);
				} else {
					selectItem.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item);
			}
			// Insertion follows the same placement rule as createDir.
			treeDao.saveData(modelRoot);
		} catch (Exception e) {
			// ファイル削除
			try {
				e.printStackTrace();
				// If inserting or saving the tree fails, the .oth file just written is deleted, so
				// no file remains that the tree does not list.
				Files.delete(path);

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path
						+ " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");

				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);

				alert.showAndWait();
			} catch (Exception deleteException) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				// Reached only when that deletion also fails; the alert asks the user to remove
				// the file by hand.
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");

				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);

				alert.showAndWait();
			}
		}

		return model;
	}

	/**
	 * ファイルの削除
	 */
	public void deleteFile() {
		FilterableTreeItem<ProductionCellModel> selectedItem = (FilterableTreeItem<ProductionCellModel>) treeView.getSelectionModel().getSelectedItem();
		TreeItem<ProductionCellModel> item = treeView.getSelectionModel().getSelectedItem();
		ProductionCellModel model = item.getValue();

		FilterableTreeItem<ProductionCellModel> parent = (FilterableTreeItem<ProductionCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
		parent.deleteItem(model.getID());

		// deletTreeItem reads this field, so it has to be set before the folder branch runs.
		scenarioPath = Utility.getSeriesPath(seriesName);
		if(model.getFileType() == FileType.FILE) {
			Path filePath = Utility.getPath(scenarioPath, "production", model.getFileName());

			if(Files.exists(filePath)) {
				try {
					// The file is deleted before the tree is saved, inside the same try, so a
					// failed delete skips the save and shows an error alert instead.
					Files.delete(filePath);
					// ツリーデータの保存
					ProductionTreeDAO dao = new ProductionTreeDAO(seriesName);
					dao.saveData(modelRoot);
				}
				catch (Exception e) {
					e.printStackTrace();

					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(filePath + " が削除できませんでした。");

					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);

					alert.showAndWait();
				}
			}
			else {
				try {
					// ファイルが存在しないなら消しておく
					ProductionTreeDAO pTreeDao = new ProductionTreeDAO(seriesName);
					// When the work's file is already missing, only the tree is saved, which
					// removes the dangling entry.
					pTreeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			try {
				// The detached folder item still holds its children, so its whole subtree can be
				// walked and every work file under it deleted before the tree is saved.
				for (TreeItem<ProductionCellModel> childItem : selectedItem.getInternalChildren()) {
					deletTreeItem(childItem);
				}

				// ツリーデータの保存
				ProductionTreeDAO dao = new ProductionTreeDAO(seriesName);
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

		// Clearing the selection makes the next added folder or work go under the root.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Walks the subtree depth-first. FILE items have their .oth file removed with deleteIfExists,
	 * so files that are already gone do not throw. Folders recurse into their children, each of
	 * which is cast to FilterableTreeItem. An IOException goes back to deleteFile's catch, which
	 * stops the remaining deletions and the tree save.
	 */
	private void deletTreeItem(TreeItem<ProductionCellModel> item) throws IOException {
		if(item.getValue().getFileType() == FileType.FILE) {
			Path filePath = Utility.getPath(scenarioPath, "production", item.getValue().getFileName());

			Files.deleteIfExists(filePath);
		}
		else {
			for (TreeItem<ProductionCellModel> childItem : ((FilterableTreeItem<ProductionCellModel>) item).getInternalChildren()) {
				deletTreeItem(childItem);
			}
		}
	}

	// ダイアログデータ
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
