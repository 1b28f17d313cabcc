/*
 * Builds the city list screen for one series: a breadcrumb, a text filter, a tree of city files
 * and folders, and buttons to add a city, add a folder or delete the selection. The tree is loaded
 * from CityTreeDAO and saved back to it as a whole, so each add or delete edits the in-memory
 * FilterableTreeItem tree and then writes the full root again. A city also has its own file, which
 * CityDAO writes and deleteFile removes from the series city directory, while folders exist only
 * as tree entries. The filter field's text drives the root's predicate through a binding, so
 * typing re-filters the tree, and double-clicking a city opens its editor.
 */
package co.weldebex.view.series.city;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.city.CityDAO;
import co.weldebex.dao.series.city.CityModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.city.dao.CityTreeDAO;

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

public class CityPane extends AnchorPane implements IViewPane {
	/**
	 * Series whose cities are shown; it feeds the breadcrumb, every DAO and the editor arguments.
	 */
	private String seriesName;
	/**
	 * Series directory, set by deleteFile just before deletTreeItem runs, which reads it to build
	 * file paths.
	 */
	private Path scenarioPath;
	// 検索フィルタ
	private TextField filterField;
	// ツリービュー本体
	private TreeView<CityCellModel> treeView;
	/**
	 * Root of the displayed tree. It is hidden by setShowRoot(false), so its children are the
	 * top-level entries, and refresh replaces it with a freshly loaded root.
	 */
	private FilterableTreeItem<CityCellModel> modelRoot;
	// ツリーDAO
	private CityTreeDAO treeDao;
	// キャッシュ
	private Map<String, CityCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 */
	public CityPane(String seriesName) {
		// The layout is an outer HBox anchored 10 px from every edge, with the series accordion on
		// the left and a growing VBox on the right.
		this.seriesName = seriesName;
		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10d);
		AnchorPane.setLeftAnchor(box, 10d);
		AnchorPane.setRightAnchor(box, 10d);
		AnchorPane.setBottomAnchor(box, 10d);
		this.getChildren().add(box);
		box.getChildren().add(createButtonNode());
		VBox vbox = new VBox();
		vbox.setSpacing(10);
		box.getChildren().add(vbox);
		HBox.setHgrow(vbox, Priority.ALWAYS);
		vbox.getChildren().add(createPankuzu());
		// The filter node must be built before the tree, because createTreeViewNode binds the
		// root's predicate to filterField's text and would fail if the field were still null.
		vbox.getChildren().add(createFileterNode());
		vbox.getChildren().add(createTreeViewNode());
		vbox.getChildren().add(createActionButtonNode());
	}

	/**
	 * 左側のシリーズ紹介ボタン
	 */
	private Node createButtonNode() {
		Accordion accordion = new Accordion();
		SeriesButtonPane seriesPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesPane);
		accordion.setExpandedPane(seriesPane);
		return accordion;
	}
	/**
	 * パンくずリスト
	 * @return
	 */
	private Node createPankuzu() {
		HBox pankuzu = new HBox();
		pankuzu.setPadding(new Insets(-5, 0, -5, 0));
		pankuzu.setAlignment(Pos.CENTER_LEFT);
		pankuzu.setSpacing(3);
		Hyperlink seriesNameLink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a negative right padding of 4, pulling the separator
		// closer to a link that is capped at 150 px wide.
		if(seriesName.length() > 17) {
			seriesNameLink.setPadding(new Insets(0, -4, 0, 0));
		}
		seriesNameLink.setFont(new Font(10));
		seriesNameLink.setMaxWidth(150);
		// Clicking the series name replaces the main center content with that series' title list
		// pane.
		seriesNameLink.setOnMouseClicked(eve -> {
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pankuzu.getChildren().add(seriesNameLink);
		// 区切り部分
		Label label = new Label(">");
		label.setFont(new Font(10));
		pankuzu.getChildren().add(label);
		// 中央・TextName
		Label currentLabel = new Label("都市");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		pankuzu.getChildren().add(currentLabel);
		return pankuzu;
	}

	/**
	 * 検索フィルタノード生成
	 * @return
	 */
	private Node createFileterNode() {
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		Label label = new Label("検索：");
		hbox.getChildren().add(label);
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		hbox.getChildren().add(filterField);
		return hbox;
	}

	/**
	 * Writes into the filter field, which triggers the predicate binding and re-filters the tree
	 * just as typing would.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}
	/**
	 * ツリービュー生成
	 * @return
	 */
	private Node createTreeViewNode() {
		// ツリービュー生成
		treeView = new TreeView<>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		// If loading fails, the stack trace is printed and the view falls back to an empty root
		// holding a null value, so the rest of the setup can still run.
		try {
			treeDao = new CityTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}
		// ツリーアイテムにフィルタを設定します。
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(() -> {
			return searchTreeItemPredicate();
		}, filterField.textProperty()));
		modelRoot.setExpanded(true);

		//ルートアイテムをTreeViewにセットする。
		treeView.setRoot(modelRoot);
		// Every cell receives the shared cache map, this pane and the series name.
		treeView.setCellFactory((TreeView<CityCellModel> p) -> {
			return new CityCell(CityPane.this, p, cache, seriesName);
		});
		treeView.setOnMouseClicked(e ->{
			// Only a primary-button click with a count of 2 or more counts as a double click.
			boolean doubleclick = e.getButton().equals(MouseButton.PRIMARY) && e.getClickCount() >=2;
			if(doubleclick) {
				if(treeView.getSelectionModel().getSelectedItem() != null) {
					CityCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					// 選択項目がファイルの場合
					if(model.getFileType() == FileType.FILE) {
						// The editor is named by its fully qualified class name and is given the
						// series and the city's file name.
						EditorArgs editoreArgs = new EditorArgs("co.weldebex.editor.series.city.CityEditor", seriesName, model.getFileName());
						ResourceManager.getInstance().createEditor(editoreArgs);
					}
				}
			}
			e.consume();
		});
		return treeView;
	}

	/**
	 * フィルタプレディケート生成関数
	 * @return
	 */
	private TreeItemPredicate<CityCellModel> searchTreeItemPredicate(){
		// Null or empty text yields a null predicate, which clears the filter; any other text
		// yields a predicate that delegates to noticeSearch.
		if(filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		} else {
			return new TreeItemPredicate<CityCellModel>(){
				public boolean test(TreeItem<CityCellModel> parent, CityCellModel value) {
					return noticeSearch(parent, value);
				}
			};
		}
	}
	/**
	 * フィルタ処理
	 * @param parent
	 * @param value
	 * @return
	 */
	private boolean noticeSearch(TreeItem<CityCellModel> parent, CityCellModel value) {
		// The text is read again on each test, so the predicate always uses the current field
		// value.
		String filterText = filterField.getText();
		// The name match is a case-insensitive substring test: for example, the filter "KY"
		// lowercases to "ky" and matches the name "Tokyo" through "tokyo".
		if(value.getName().toLowerCase().contains(filterText.toLowerCase())) {
			return true;
		}
		// When the name does not match, the raw filter text is checked against the item's tags
		// through SearchText starting at offset 0.
		if(new SearchText().expr(value.getTags(), filterField.getText(), 0)) {
			return true;
		}
		return false;
	}

	/**
	 * アクションボタン生成
	 * @return
	 */
	private Node createActionButtonNode() {
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(10, 10, 10, 10));
		hbox.setSpacing(10);
		// フォルダ追加ボタン
		Button createDirButton = new Button();
		Image dirImage = new Image(this.getClass().getResource("/assets/image/common/folder_add.png")
				.toString());
		// ボタン画像を設定します。
		createDirButton.setGraphic(new ImageView(dirImage));
		createDirButton.setStyle("-fx-padding: 3 3 3 3;");
		// ボタンのツールチップ
		TooltipBehavior behavior = new TooltipBehavior();
		behavior.install(createDirButton, new Tooltip("フォルダを追加します"));
		createDirButton.setPrefWidth(200);
		createDirButton.setPrefHeight(50);
		createDirButton.setOnAction(e -> {
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				// 登録処理を行います。
				createDir(result.get());
			}
			e.consume();
			});
		// 都市追加ボタン
		Button createCityButton = new Button();
		Image cityImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png")
				.toString());
		// ボタン画像を設定します。
		createCityButton.setGraphic(new ImageView(cityImage));
		createCityButton.setStyle("-fx-padding: 3 3 3 3;");
		// ボタンのツールチップ
		TooltipBehavior behavior2 = new TooltipBehavior();
		behavior2.install(createCityButton, new Tooltip("新しい都市を追加します"));
		createCityButton.setPrefWidth(200);
		createCityButton.setPrefHeight(50);
		createCityButton.setOnAction(e -> {
			// Utility.isProductVersion is given the number of top-level entries. When it returns
			// false, an information alert about the unregistered license key is shown and the
			// handler returns before any dialog opens.
			if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			Optional<DialogData> result = displayDialog();
			if (result.isPresent()) {
				// 登録処理を行います。
				createScene(result.get());
			}
			e.consume();
			});
		// 削除ボタン
		Button deleteButton = new Button();
		Image deleteImage = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png")
				.toString());
		// ボタン画像を設定します。
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		// ボタンのツールチップ
		TooltipBehavior behavior3 = new TooltipBehavior();
		behavior3.install(deleteButton, new Tooltip("都市を削除します"));
		deleteButton.setPrefWidth(200);
		deleteButton.setPrefHeight(50);
		deleteButton.setOnAction(e -> {
			// With nothing selected the button does nothing, because deleteFile reads the selected
			// item without checking for it.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// ダイアログを表示します。
			Alert dialog = new Alert(Alert.AlertType.CONFIRMATION);
			dialog.setTitle("削除確認");
			dialog.setContentText("本当に削除してよろしいですか？");
			dialog.initOwner(getScene().getWindow());
			dialog.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> response = dialog.showAndWait();
			ButtonType buttonType = response.get();
			// Only the OK button leads to deletion; any other choice leaves the tree and the files
			// untouched.
			if(buttonType == ButtonType.OK) {
				deleteFile();
			}
			e.consume();
		});
		// The buttons are added in the order city, folder, delete, which differs from the order in
		// which they are built.
		hbox.getChildren().addAll(createCityButton, createDirButton, deleteButton);
		return hbox;
	}
	/**
	 * ダイアログ表示を行います。
	 */
	private Optional<DialogData> displayDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed 200 px right of and 300 px below the position that ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX()+200);
		dialog.setY(ResourceManager.getInstance().getY()+300);
		dialog.setTitle("新規都市の作成");
		dialog.setHeaderText("新しい都市を作成します。 \n都市名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		// 都市名
		Label fileNameLabel = new Label("都市名: ");
		final TextField fileNameField = new TextField("新規都市");
		// フォーカスを設定します。
		Platform.runLater(() -> {
			fileNameField.requestFocus();
		});
		fileNameField.setPrefWidth(300);
		grid.add(fileNameLabel, 1, 1);
		grid.add(fileNameField, 2, 1);
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		// Only the OK button produces a DialogData. Cancel or closing the window gives null, which
		// showAndWait turns into an empty Optional. The name is passed on unchanged, so an empty
		// name is accepted.
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override public DialogData call(ButtonType b) {
		        if(b == buttonTypeOk) {
		            return new DialogData(fileNameField.getText());
		        }
		        return null;
		    }
		});
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}
	/**
	 * ダイアログ表示を行います。
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX()+200);
		dialog.setY(ResourceManager.getInstance().getY()+300);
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
		// フォルダ名
		Label fileNameLabel = new Label("フォルダ名: ");
		final TextField fileNameField = new TextField("新規フォルダ");
		// フォーカスを設定します。
		Platform.runLater(() -> {
			fileNameField.requestFocus();
		});
		fileNameField.setPrefWidth(300);
		grid.add(fileNameLabel, 1, 1);
		grid.add(fileNameField, 2, 1);
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
		    @Override public DialogData call(ButtonType b) {
		        if(b == buttonTypeOk) {
		            return new DialogData(fileNameField.getText());
		        }
		        return null;
		    }
		});
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}


	/**
	 * 最新の状態に更新を行います。
	 */
	@Override
	public void refresh() {
		// 最新の状態にします。
		try {
			// A new root object is loaded, so the filter binding has to be attached to it again
			// before it is shown. On failure the old root stays in place.
			modelRoot = treeDao.loadData();
			// ツリーアイテムにフィルタを設定します。
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(() -> {
				return searchTreeItemPredicate();
			}, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成します。
	 * @param data
	 * @return
	 */
	private CityCellModel createDir(DialogData data) {
		// ID を生成します。
		String name = data.getName();
		// The folder's file name is a UUID string of length 7 from Utility. No file or directory
		// is created on disk, only the tree entry.
		String id = Utility.getUUID(7);
		String fileName = id;
		CityCellModel model = new CityCellModel(FileType.DIRECTORY, fileName, name);
		FilterableTreeItem<CityCellModel> item = new FilterableTreeItem<>(model);
		try {
			// ツリーDAOを用意します。
			CityTreeDAO dao = new CityTreeDAO(seriesName);
			// Placement rule: with a city selected, the folder becomes its sibling under the same
			// parent; with a folder selected, it goes inside that folder; with nothing selected,
			// it goes under the root.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<CityCellModel> selItem = (FilterableTreeItem<CityCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<CityCellModel> parItem = (FilterableTreeItem<CityCellModel>)selItem.getParent();
					parItem.getInternalChildren().add(item);
				} else {
					selItem.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item);
			}
			// The whole tree from modelRoot is saved, not just the new item. If saving fails, the
			// stack trace is printed and the model is still returned.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}



	/**
	 * 都市ファイルを作成します。
	 * @param data
	 * @return
	 */
	private CityCellModel createScene(DialogData data) {
		// ファイル名を生成します。
		String name = data.getName();
		String id = Utility.getUUID(7);
		// City files are named by the 7-character UUID plus the "cty" extension, for example
		// "abc1234.cty".
		String fileName = id + "." + "cty";
		CityCellModel model = new CityCellModel(FileType.FILE, fileName, name);
		Path seriesPath = Utility.getSeriesPath(seriesName);
		// ファイルを作成します。
		Path path = Utility.getPath(seriesPath.toString(), "city", fileName);
		// ファイルを書き込む。
		try {
			// データを生成します。
			CityModel cityModel = new CityModel();
			cityModel.setFileName(fileName);
			cityModel.setTextName(name);
			cityModel.setDescription("");
			CityDAO cityDao = new CityDAO(seriesName, fileName);
			// The city file is written first. If this fails, an alert is shown and null is
			// returned before the tree is touched.
			cityDao.saveData(cityModel);
		} catch (Exception e) {
			e.printStackTrace();
			// 作成に失敗した旨のアラートを表示します。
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
			// ツリーDAOを用意します。
			CityTreeDAO dao = new CityTreeDAO(seriesName);
			FilterableTreeItem<CityCellModel> item = new FilterableTreeItem<>(model);
			// New cities follow the same placement rule as folders in createDir.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<CityCellModel> selItem = (FilterableTreeItem<CityCellModel>)treeView.getSelectionModel().getSelectedItem();
				if(selItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<CityCellModel> parItem = (FilterableTreeItem<CityCellModel>)selItem.getParent();
					parItem.getInternalChildren().add(item);
				} else {
					selItem.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// If the tree cannot be saved, the city file written above is deleted so that no
				// file is left outside the tree. If that deletion also fails, a different alert
				// asks the user to delete the file by hand.
				Files.delete(path);
				// 作成に失敗した旨のアラートを表示します。
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception ex) {
				e.printStackTrace();
				// 作成に失敗した旨のアラートを表示します。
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
	 * ファイルを削除します。
	 */
	public void deleteFile() {
		// Requires a selection. The item is removed from its parent first, and the saves below
		// then write modelRoot without it.
		FilterableTreeItem<CityCellModel> dirItem = (FilterableTreeItem<CityCellModel>)treeView.getSelectionModel().getSelectedItem();
		CityCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
		FilterableTreeItem<CityCellModel> parent = (FilterableTreeItem<CityCellModel>)treeView.getSelectionModel().getSelectedItem().getParent();
		parent.deleteItem(model.getID());
		// For a city, its file under the series city directory is deleted before the tree is
		// saved. If that deletion throws, the tree is not saved and an alert names the path.
		if(model.getFileType() == FileType.FILE) {
			scenarioPath = Utility.getSeriesPath(seriesName);
			Path path = Utility.getPath(scenarioPath, "city", model.getFileName());
			if(Files.exists(path)) {
				try {
					Files.delete(path);
					CityTreeDAO treeDao = new CityTreeDAO(seriesName);
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					// 削除に失敗した旨のアラートを表示します。
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				try {
					CityTreeDAO treeDao = new CityTreeDAO(seriesName);
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// For a folder, scenarioPath must be set before the recursion, because deletTreeItem
			// builds each path from it. The detached folder item still holds its children, so
			// every city file beneath it can be reached.
			scenarioPath = Utility.getSeriesPath(seriesName);
			try {
				for(TreeItem<CityCellModel> child : dirItem.getInternalChildren()){
					deletTreeItem(child);
				}
				CityTreeDAO treeDao = new CityTreeDAO(seriesName);
				treeDao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				// 削除に失敗した旨のアラートを表示します。
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(model.getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// 選択を解除します。
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ツリー配下の都市ファイルを再帰的に削除します。
	 */
	private void deletTreeItem(TreeItem<CityCellModel> item) throws IOException {
		// Cities map to files and have them deleted, skipping files that no longer exist; folders
		// have no file and only recurse into their children, so a whole subtree of city files is
		// removed.
		if(item.getValue().getFileType() == FileType.FILE) {
			Path path = Utility.getPath(scenarioPath, "city", item.getValue().getFileName());
			Files.deleteIfExists(path);
		} else {
			for(TreeItem<CityCellModel> child : ((FilterableTreeItem<CityCellModel>) item).getInternalChildren()){
				deletTreeItem(child);
			}
		}
	}

	/**
	 * Carries the name entered in a create dialog to createDir or createScene.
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
