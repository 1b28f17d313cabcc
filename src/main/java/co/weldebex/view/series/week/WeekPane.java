/*
 * Builds a JavaFX pane for managing the week entries of one series. A series accordion sits on the
 * left, and a breadcrumb, search field, tree view and action buttons are stacked on the right. The
 * tree is loaded through WeekTreeDAO into modelRoot, and its filter predicate is bound to the
 * search field text. The add and delete buttons change modelRoot in memory, write or remove the
 * .week files under the series "week" directory, and then save the whole tree again. refresh()
 * reloads the tree from storage, and double-clicking a file item opens it in the week editor.
 */
package co.weldebex.view.series.week;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.week.WeekDAO;
import co.weldebex.dao.series.week.WeekModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.week.dao.WeekTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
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
import javafx.scene.input.MouseEvent;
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

public class WeekPane extends AnchorPane implements IViewPane {

	/** シリーズ名 */
	private String seriesName;

	/** ツリービューに表示するデータが保存されているパス */
	private Path scenarioPath;

	/** フィルター テキスト */
	private TextField filterField;
	/** ツリービュー */
	private TreeView<WeekCellModel> treeView;
	/** ルートノード */
	private FilterableTreeItem<WeekCellModel> modelRoot;

	/**
	 * Created in createTreeView() and reused by refresh(); if that creation throws, it stays null.
	 */
	private WeekTreeDAO treeDao;
	/** データキャッシュ */
	private Map<String, WeekCellModel> cache = new HashMap<>();

	public WeekPane(String seriesName) {
		this.seriesName = seriesName;

		// Outer row with a 10px margin on every side; the series accordion goes on the left and
		// the growing column box2 on the right.
		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);
		this.getChildren().add(box);

		// カテゴリ選択部分の追加
		box.getChildren().add(this.createCategoryButton());

		VBox box2 = new VBox();
		box2.setSpacing(10);
		box.getChildren().add(box2);
		HBox.setHgrow(box2, Priority.ALWAYS);

		// パンクズ部分の追加
		box2.getChildren().add(this.createPankuzu());

		// 検索説明部分の追加
		box2.getChildren().add(this.createFileter());

		// ツリー表示部分の追加
		box2.getChildren().add(this.createTreeView());

		// アクションボタン
		box2.getChildren().add(this.createActionButton());
	}

	/**
	 * カテゴリ選択部分の作成
	 * @return
	 */
	private Node createCategoryButton() {
		// The series button pane is added and expanded at once, so the accordion opens showing it.
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}

	/**
	 * パンくずの作成
	 * @return
	 */
	private Node createPankuzu() {

		HBox box = new HBox();
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3.0);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a negative right padding, which pulls the ">"
		// separator closer to the link capped at 150px wide.
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// リンクのクリック設定
		hyperlink.setOnMouseClicked((MouseEvent event) -> {
			// Clicking the series name swaps the centre content for the series title list, which
			// is one level up in the breadcrumb.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});

		box.getChildren().add(hyperlink);

		// >
		Label label = new Label(">");
		label.setFont(new Font(10));
		box.getChildren().add(label);
		// 曜日
		Label label2 = new Label("曜日");
		label2.setFont(new Font(12));
		label2.setTextFill(Color.RED);
		box.getChildren().add(label2);

		return box;
	}


	/**
	 * 検索フィルターの作成
	 * @return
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
	 * Setting the text fires the predicate binding made in createTreeView(), so the tree is
	 * filtered at once; call it only after construction has created filterField.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}

	/**
	 * ツリービューを作成する
	 * @return
	 */
	private Node createTreeView() {

		treeView = new TreeView<WeekCellModel>();
		// ルートを非表示
		treeView.setShowRoot(false);
		// 高さを100％にする
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If loading fails, the pane still builds with an empty root whose value is null, so the
		// tree shows nothing instead of throwing out of the constructor.
		try {
			// DAOの作成
			treeDao = new WeekTreeDAO(seriesName);

			// シーンのツリーデータを設定する
			modelRoot = treeDao.loadData();

		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<WeekCellModel>(null);
		}

		// 名前とタグで検索を可能にする
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(() -> this.searchTreeItemPredicate(), filterField.textProperty()));
		modelRoot.setExpanded(true);

		treeView.setRoot(modelRoot);
		// ツリービューのセル設定
		treeView.setCellFactory((TreeView<WeekCellModel> p) -> {
			// Each cell gets this pane, the tree, the shared cache and the series name.
			return new WeekCell(this, p, cache, seriesName);
		});

		// ハンドラ登録
		treeView.setOnMouseClicked((MouseEvent event) -> {
			// Only a primary-button double click counts; single clicks and other buttons fall
			// through to event.consume().
			if (event.getButton().equals(MouseButton.PRIMARY) &&
				event.getClickCount() >= 2) {

				// 曜日エディタをオープンする
				if (treeView.getSelectionModel().getSelectedItem() != null) {
					WeekCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					// Directory items are ignored, so the editor only opens for items of type
					// FILE; their file name (for example "abc1234.week") becomes the editor
					// argument.
					if (model.getFileType() == FileType.FILE) {
						EditorArgs arg = new EditorArgs("co.weldebex.editor.series.week.WeekEditor", seriesName, model.getFileName());
						ResourceManager.getInstance().createEditor(arg);
					}
				}
			}
			// このイベント以降の処理をキャンセルする
			event.consume();
		});

		return treeView;
	}

	/**
	 * ツリービューの検索条件
	 * @return
	 */
	private TreeItemPredicate<WeekCellModel> searchTreeItemPredicate() {
		// An empty or null filter gives a null predicate instead of one that always returns true.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		} else {
			// The returned method reference reads filterField itself on every call, so it always
			// matches against the current text.
			return this::noticeSearch;
		}
	}

	/**
	 * タグ検索用の検索式
	 * @param parent
	 * @param value
	 * @return
	 */
	private boolean noticeSearch(TreeItem<WeekCellModel> parent, WeekCellModel value) {
		String text = filterField.getText();

		// テキスト名に保持するキーワードを含んでいるかチェック
		if (value.getName().toLowerCase().contains(text.toLowerCase())) {
			return true;
		}

		// タグを使った検索
		return new SearchText().expr(value.getTags(), filterField.getText(), 0);
	}

	/**
	 * Builds the button row: add week, add folder and delete. They are added to the box in that
	 * order, not the order they are created.
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10.0);

		// ======================
		// 追加ボタン
		Button btnAddFolder = new Button();

		Image image1 = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
		ImageView imageView1 = new ImageView(image1);
		btnAddFolder.setGraphic(imageView1);
		btnAddFolder.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior behavior = new TooltipBehavior();
		Tooltip tip = new Tooltip("フォルダを追加します");
		behavior.install(btnAddFolder, tip);
		btnAddFolder.setPrefWidth(200);
		btnAddFolder.setPrefHeight(50);
		// クリック時の処理
		btnAddFolder.setOnAction((ActionEvent event) -> {
			// An empty Optional means the dialog was cancelled, because the result converter
			// returns null for any button but OK.
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				// フォルダーを作成する
				this.createDir(result.get());
			}
			// このイベント以降の処理をキャンセルする
			event.consume();
		});

		Button btnAdd = new Button();
		Image image2 = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
		ImageView imageView2 = new ImageView(image2);
		btnAdd.setGraphic(imageView2);
		btnAdd.setStyle("-fx-padding: 3 3 3 3;");
		behavior = new TooltipBehavior();
		tip = new Tooltip("新しい曜日を追加します");
		behavior.install(btnAdd, tip);
		btnAdd.setPrefWidth(200);
		btnAdd.setPrefHeight(50);
		// クリック時の処理
		btnAdd.setOnAction((ActionEvent event) -> {
			// 項目数が上限を超えていないかチェック
			if (!Utility.isProductVersion(modelRoot.getChildren().size())) {

				// 件数の上限
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			Optional<DialogData> result = displayDialog();
			if (result.isPresent()) {
				this.createScene(result.get());
			}
			// このイベント以降の処理をキャンセルする
			event.consume();
		});

		// ======================
		// 削除ボタン
		Button btnDelete = new Button();
		Image image3 = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		ImageView imageView3 = new ImageView(image3);
		btnDelete.setGraphic(imageView3);
		btnDelete.setStyle("-fx-padding: 3 3 3 3;");
		behavior = new TooltipBehavior();
		tip = new Tooltip("曜日を削除します");
		behavior.install(btnDelete, tip);
		btnDelete.setPrefWidth(200);
		btnDelete.setPrefHeight(50);
		// クリック時の処理
		btnDelete.setOnAction((ActionEvent event) -> {

			// Nothing happens when no item is selected, so deleteFile() can read the selection
			// without checking it again.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// 本当に削除するかの確認を行う
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> result = alert.showAndWait();
			// Only an explicit OK deletes; a cancel or a closed dialog leaves the tree and the
			// files untouched.
			if (result.get() == ButtonType.OK) {
				// 削除を実行する
				this.deleteFile();
			}
			// このイベント以降の処理をキャンセルする
			event.consume();
		});

		box.getChildren().addAll(btnAdd, btnAddFolder, btnDelete);

		return box;
	}

	/**
	 * Shows the modal name dialog for a new week, placed 200px right and 300px below the
	 * ResourceManager position; it returns the typed name, or empty on cancel.
	 */
	private Optional<DialogData> displayDialog() {

		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規曜日の作成");
		dialog.setHeaderText("新しい曜日を作成します。 \n曜日名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(grid);

		Label label1 = new Label("曜日名: ");
		TextField text1 = new TextField("新規曜日");

		// Focus is requested later, after the dialog is shown, because a control that is not yet
		// displayed does not take focus.
		Platform.runLater(() -> {
			text1.requestFocus();
		});
		text1.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}

				return null;
			}
		});
		// The dialog needs an owner window, so this pane must be attached to a scene before the
		// button is pressed.
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * Same layout and result rules as displayDialog(), but the labels and default text are for a
	 * folder name.
	 */
	private Optional<DialogData> displayDirDialog() {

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

		Label label1 = new Label("フォルダ名: ");
		TextField text1 = new TextField("新規フォルダ");

		Platform.runLater(() -> {
			text1.requestFocus();
		});
		text1.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {

				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}

				return null;
			}
		});
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * このパネルが最前面に表示された際に呼び出される
	 */
	@Override
	public void refresh() {
        // A new root object comes back each time, so the filter binding is made again on it;
        // otherwise the reloaded tree would ignore the search field. If loading fails, the old
        // root stays shown.
        try {
			// ツリーモデルを再度再設定する
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(() ->
				this.searchTreeItemPredicate(), filterField.textProperty()));
			treeView.setRoot(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * フォルダを作成する
	 * @param data
	 * @return
	 */
	private WeekCellModel createDir(DialogData data) {

		// Directories get an id from Utility.getUUID(7) with no extension as their identifier, and
		// no file is written for them; they exist only in the saved tree.
		String textName = data.getName();
		String fileID = Utility.getUUID(7);
		WeekCellModel newModel = new WeekCellModel(FileType.DIRECTORY, fileID, textName);

		// 新しいツリーアイテムを作成
		FilterableTreeItem<WeekCellModel> item = new FilterableTreeItem<WeekCellModel>(newModel);

		// ツリーモデル保存のDAOを生成する
		WeekTreeDAO dao;
		try {
			dao = new WeekTreeDAO(seriesName);
			// Placement rule: if a FILE is selected the new item becomes its sibling, if a
			// directory is selected it becomes that directory's child, and with no selection it
			// goes under the root.
			if (!treeView.getSelectionModel().isEmpty()) {

				FilterableTreeItem<WeekCellModel> selectItem = (FilterableTreeItem<WeekCellModel>) treeView.getSelectionModel().getSelectedItem();

				if (selectItem.getValue().getFileType() == FileType.FILE) {

					FilterableTreeItem<WeekCellModel> pItem = (FilterableTreeItem<WeekCellModel>) selectItem.getParent();
					// 選択項目と同じ階層にアイテムを追加する
					pItem.getInternalChildren().add(item);
				} else {
					// 選択項目の子階層に追加する
					selectItem.getInternalChildren().add(item);
				}
			} else {
				// ルートにアイテムを追加する
				modelRoot.getInternalChildren().add(item);
			}
			// The whole tree is saved from modelRoot, whichever level the item was added at.
			dao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newModel;
	}

	/**
	 * 曜日を作成する
	 * @param data
	 * @return
	 */
	private WeekCellModel createScene(DialogData data) {

		// Two steps: first the week file is written, then the tree is saved. A failure in step one
		// returns null before the tree is changed.
		String textName = data.getName();
		String fileID = Utility.getUUID(7);
		// The file name is the generated id plus ".week"; for example id "abc1234" gives
		// "abc1234.week", stored at <series path>/week/abc1234.week, which is also the tree item's
		// file name.
		String fileName = fileID + "." + "week";
		WeekCellModel newModel = new WeekCellModel(FileType.FILE, fileName, textName);

		// シリーズ保存ディレクトリ
		String parentDir = Utility.getSeriesPath(seriesName).toString();
		// ファイル名
		Path path = Utility.getPath(parentDir, "week", fileName);

		// 新しいファイルを作成する
		try {
			WeekModel model = new WeekModel();
			// ファイル名
			model.setFileName(fileName);
			// 名前
			model.setTextName(textName);
			// 説明
			model.setDescription("");

			// DAOの作成
			WeekDAO dao = new WeekDAO(seriesName, fileName);
			// 保存 ファイルを作成する
			dao.saveData(model);

		} catch (Exception e) {
			e.printStackTrace();

			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() +" が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();

			/// 処理を抜ける
			return null;
		}

		// ツリーモデル保存のDAOを生成する
		WeekTreeDAO dao;
		// Same placement rule as createDir(): beside a selected FILE, inside a selected directory,
		// or at the root.
		try {
			dao = new WeekTreeDAO(seriesName);
			// 新しいツリーアイテムを作成
			FilterableTreeItem<WeekCellModel> item = new FilterableTreeItem<WeekCellModel>(newModel);

			if (!treeView.getSelectionModel().isEmpty()) {

				FilterableTreeItem<WeekCellModel> selectItem = (FilterableTreeItem<WeekCellModel>) treeView.getSelectionModel().getSelectedItem();

				if (selectItem.getValue().getFileType() == FileType.FILE) {

					FilterableTreeItem<WeekCellModel> pItem = (FilterableTreeItem<WeekCellModel>) selectItem.getParent();
					// 選択項目と同じ階層にアイテムを追加する
					pItem.getInternalChildren().add(item);
				} else {
					// 選択項目の子階層に追加する
					selectItem.getInternalChildren().add(item);
				}
			} else {
				// ルートにアイテムを追加する
				modelRoot.getInternalChildren().add(item);
			}
			dao.saveData(modelRoot);

		} catch (Exception e) {
			try {
				e.printStackTrace();

				// ツリー情報の保存に失敗した場合、ファイル削除
				Files.delete(path);

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();

			} catch (Exception e2) {
				// ファイルの削除のみ失敗
				e.printStackTrace();


				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				// Reached when that clean-up delete also fails, so the user is asked to delete the
				// file by hand.
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		return newModel;
	}

	/**
	 * ファイル削除
	 */
	public void deleteFile() {
		FilterableTreeItem<WeekCellModel> deleteItem = (FilterableTreeItem<WeekCellModel>)treeView.getSelectionModel().getSelectedItem();
		WeekCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
		// 選択項目の親要素（必ず  FilterableTreeItem になっている）
		FilterableTreeItem<WeekCellModel> parent = (FilterableTreeItem<WeekCellModel>)treeView.getSelectionModel().getSelectedItem().getParent();
		// The item is removed from its parent by its ID before any file is touched, so the tree
		// saved later no longer holds it.
		parent.deleteItem(model.getID());

		if (model.getFileType() == FileType.FILE) {

			// 削除対象　ファイル
			scenarioPath = Utility.getSeriesPath(seriesName);
			// ファイル名
			Path path = Utility.getPath(scenarioPath, "week", model.getFileName());
			// ファイル存在チェック
			if (Files.exists(path)) {
				// 削除処理
				try {
					Files.delete(path);
					WeekTreeDAO treeDao = new WeekTreeDAO(seriesName);
					// ディレクトリ内情報を保存する
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();

					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				// ファイルが存在しなければツリー情報の保存のみ行う
				try {
					WeekTreeDAO treeDao = new WeekTreeDAO(seriesName);
					// ディレクトリ内情報を保存する
					treeDao.saveData(modelRoot);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {

			// 削除対象のファイルがあるディレクトリ
			scenarioPath = Utility.getSeriesPath(seriesName);
			// 子アイテムのファイルを削除する
			try {

				// Iterating getInternalChildren() covers every child, not just those passing the
				// current filter, so hidden week files inside the folder are deleted too.
				for (TreeItem<WeekCellModel> item : deleteItem.getInternalChildren()) {
					// 再帰的に削除する
					deletTreeItem(item);
				}
				WeekTreeDAO treeDao = new WeekTreeDAO(seriesName);
				// ディレクトリ内情報を保存する
				treeDao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(deleteItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// 選択解除する
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * 再帰的に削除する
	 */
	private void deletTreeItem(TreeItem<WeekCellModel> item) throws IOException {

		if (item.getValue().getFileType() == FileType.FILE) {

			// ファイル名
			Path path = Utility.getPath(scenarioPath, "week", item.getValue().getFileName());
			// 削除
			Files.deleteIfExists(path);

		} else {
			for (TreeItem<WeekCellModel> childItem : ((FilterableTreeItem<WeekCellModel>) item).getInternalChildren()) {
				// 子アイテムを再帰的に削除する
				deletTreeItem(childItem);
			}
		}
	}


	/**
	 * Carries the single name typed in either dialog from the result converter to createDir() or
	 * createScene().
	 */
	private class DialogData {

		private String name;

		/**
		 * コンストラクタ
		 * @param name 名前
		 */
		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
