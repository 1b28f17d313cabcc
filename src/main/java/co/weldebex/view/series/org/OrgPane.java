/*
 * Builds the organization screen for one series: a series button accordion on the left, a
 * breadcrumb back to the title list, a search box, a tree of folder and organization entries
 * loaded through OrgTreeDAO, and add-organization, add-folder and delete buttons. The search box
 * text drives a predicate bound to the root FilterableTreeItem, so the tree refilters as the user
 * types. Adding or deleting first changes the in-memory tree under the selected item or the root,
 * then writes the whole tree back with OrgTreeDAO.saveData. Organization files are written with
 * OrgDAO and removed with Files under the series' "org" directory. Double-clicking a file entry
 * opens it in the editor through ResourceManager.
 */
package co.weldebex.view.series.org;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.org.dao.OrgTreeDAO;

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

/**
 * 組織初期表示画面
 *
 */
public class OrgPane extends AnchorPane implements IViewPane {
	/** シリーズ名*/
	private String seriesName;
	/** シナリオパス*/
	private Path scenarioPath;
	/** 検索ボックス*/
	private TextField filterField;
	/** ツリービュー*/
	private TreeView<OrgCellModel> treeView;
	/** 組織ツリーモデルルート*/
	private FilterableTreeItem<OrgCellModel> modelRoot;
	/** 組織ツリーDAO*/
	private OrgTreeDAO treeDao;
	/** ツリーセル用キャッシュ*/
	private Map<String, OrgCellModel> cache = new HashMap<String, OrgCellModel>();

	/**
	 * コンストラクタ
	 *
	 * @param seriesName シリーズ名
	 */
	public OrgPane(String seriesName) {
		// Set first because the category button, breadcrumb, tree DAO and cell factory built below
		// all read seriesName.
		this.seriesName = seriesName;

		HBox box = new HBox();
		box.setSpacing(10);
		// Anchoring all four sides at 10 makes the outer box fill the pane with a 10-pixel margin
		// and resize with it.
		AnchorPane.setTopAnchor(box, 10d);
		AnchorPane.setLeftAnchor(box, 10d);
		AnchorPane.setRightAnchor(box, 10d);
		AnchorPane.setBottomAnchor(box, 10d);
		this.getChildren().add(box);

		// The accordion sits on the left, and contentBox to its right takes the remaining width
		// through Hgrow ALWAYS.
		box.getChildren().add(this.createCategoryButton());

		VBox contentBox = new VBox();
		contentBox.setSpacing(10);
		box.getChildren().add(contentBox);
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		contentBox.getChildren().add(createPankuzu());

		// The search box must be built before the tree view, because createTreeView binds the root
		// predicate to filterField's text property and would hit a null field otherwise.
		contentBox.getChildren().add(this.createFileter());
		contentBox.getChildren().add(this.createTreeView());
		contentBox.getChildren().add(this.createActionButton());

	}

	/**
	 * 組織カテゴリボタン生成
	 *
	 * @return 組織カテゴリボタンViewノード
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion();

        SeriesButtonPane pane = new SeriesButtonPane(this.seriesName);
        accordion.getPanes().add(pane);

        // Expanding the only pane up front means the series buttons are already open on first
        // display.
        accordion.setExpandedPane(pane);

        return accordion;
	}

	/**
	 * パンくずリスト作成
	 *
	 * @return パンくずリストViewノード
	 */
	private Node createPankuzu() {
		HBox box = new HBox();
		// Insets of -5 at top and bottom pull the breadcrumb row closer to the nodes above and
		// below it.
		box.setPadding(new Insets(-5d, 0d, -5d, 0d));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		Hyperlink hyperlink = new Hyperlink(this.seriesName);
		// For names longer than 17 characters, such as an 18-character name, the right padding
		// becomes -4 so the ">" separator sits closer; the link is also capped at 150 pixels wide
		// below.
		if (this.seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4.0, 0, 0));
		}
		hyperlink.setFont(new Font(10d));
		hyperlink.setMaxWidth(150);
		// マウスクリック時イベント
		hyperlink.setOnMouseClicked((e) -> {
			// Clicking the series name builds a TITLE_LIST pane for the same series and swaps it
			// into the center area, which is the breadcrumb's step back.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, this.seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);

		Label div = new Label(">");
		div.setFont(new Font(10d));
		box.getChildren().add(div);

		// The label for the current screen is larger and red, and it has no click handler.
		Label currentLabel = new Label("組織");
		currentLabel.setFont(new Font(12d));
        currentLabel.setTextFill(Color.RED);
		box.getChildren().add(currentLabel);

		return box;
	}

	/**
	 * 検索作成
	 *
	 * @return 検索Viewノード
	 */
	private Node createFileter() {
        HBox box = new HBox();
        box.setAlignment(Pos.CENTER);

        Label label = new Label("検索：");
        box.getChildren().add(label);

        // Kept in a field so setSearchText, the predicate methods and the tree binding all read
        // the same box.
        this.filterField = new TextField();
        HBox.setHgrow(this.filterField, Priority.ALWAYS);
        box.getChildren().add(this.filterField);

        return box;
	}

	/**
	 * 検索ボックスにテキストを設定する。
	 *
	 * @param text 検索文字列
	 */
	public void setSearchText(String text) {
		// Changing the text fires the bound predicate, so the tree refilters at once; the
		// constructor must have run, since filterField is created there.
		this.filterField.setText(text);
	}

	/**
	 * 木構造表示ノード作成
	 *
	 * @return 木構造表示Viewノード
	 */
	private Node createTreeView() {
		// ツリービューインスタンス生成
		this.treeView = new TreeView<OrgCellModel>();
		// トップレベルを非表示にする
		this.treeView.setShowRoot(false);
		// 拡張可能に設定する
		VBox.setVgrow(this.treeView, Priority.ALWAYS);
		// 組織ツリーDAOインスタンス生成
		try {
			// Kept in a field because refresh reuses this DAO to reload, while the create and
			// delete paths build new OrgTreeDAO instances.
			this.treeDao = new OrgTreeDAO(this.seriesName);
			// データを読み込む
			this.modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			// On any load failure the pane still opens with an empty root holding null, so the
			// predicate binding and setRoot below still have a root to work on.
			this.modelRoot = new FilterableTreeItem<>(null);
		}

		// テキストフィルタを設定
		this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
                this.filterField.textProperty()));
		// The root row is hidden but expanded, so its children appear as the top-level rows.
		this.modelRoot.setExpanded(true);

		this.treeView.setRoot(this.modelRoot);

		// ツリービューセル設定
		this.treeView.setCellFactory(
					(TreeView<OrgCellModel> tv) -> new OrgCell(this, tv, this.cache, this.seriesName));

		// マウスクリック時イベント
		treeView.setOnMouseClicked((MouseEvent event) -> {

			// A primary-button press with a click count of 2 or more counts here, so a triple
			// click also qualifies.
			boolean doubleClick = (event.getButton().equals(MouseButton.PRIMARY) &&
			    event.getClickCount() >= 2);
			// 左ボタンのダブルクリック（未選択時は何もしない）
			if (doubleClick && this.treeView.getSelectionModel().getSelectedItem() != null) {
				// Folders are ignored; only FILE entries open an editor, identified by the series
				// name and the entry's file name, with the editor class given as a string.
				OrgCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue();

				if (model.getFileType() == FileType.FILE) {
					// エディタ引数生成
					EditorArgs editorArgs = new EditorArgs("co.weldebex.editor.series.org.OrgEditor",
							this.seriesName, model.getFileName());
					// エディタを開く
					ResourceManager.getInstance().createEditor(editorArgs);
				}
			}
			// Consumed in every case, including single and secondary clicks.
			event.consume();
		});

		return this.treeView;
	}


    /**
     *  ツリーアイテム用テキストフィルタ
     *
     * @return predicate
     */
    @SuppressWarnings("unused")
	private TreeItemPredicate<OrgCellModel> searchTreeItemPredicate() {
    	// 検索文字列が無い場合は全表示
    	if (this.filterField.getText() == null || this.filterField.getText().isEmpty()) {
    		// Returning null instead of a predicate is how a null or empty search is passed on to
    		// the root item.
    		return null;
    	}
    	// The binding recomputes this on every text change; for example, typing "ab" after "a"
    	// produces a new predicate, and noticeSearch reads the current text again on each test.
    	return this::noticeSearch;
    }

    /**
     * An entry matches when its name contains the search text, ignoring case, so the name "Guild"
     * matches "gui". Otherwise the whole search text is evaluated against the entry's tags by
     * SearchText.expr, with a third argument of 0. The parent argument is not consulted.
     */
    @SuppressWarnings("unused")
	private boolean noticeSearch(TreeItem<OrgCellModel> parent, OrgCellModel model) {
    	String searchText = this.filterField.getText();

		// キーワード部分一致
		if (model.getName().toLowerCase().contains(searchText.toLowerCase())) {
			return true;
		}

		// 式判定
		boolean canImmutable = true;

    	return new SearchText().expr(model.getTags(), this.filterField.getText(), 0);
    }


	/**
	 * アクションボタン作成
	 *
	 * @return アクションボタンViewノード
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10d, 10d, 10d, 10d));
		box.setSpacing(10);

		// フォルダ追加ボタン
		Button dirButton = new Button();
		// Class.getResource returns null for a missing path, so calling toString would throw; each
		// icon must exist on the classpath.
		Image image = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		dirButton.setGraphic(new ImageView(image));
		dirButton.setStyle("-fx-padding: 3 3 3 3;");
		// Each of the three buttons gets its own TooltipBehavior instance.
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(dirButton, new Tooltip("フォルダを追加します"));
		dirButton.setPrefWidth(200);
		dirButton.setPrefHeight(50);
		// ボタン押下時イベント
		dirButton.setOnAction((t) -> {
			// The Optional is empty when the dialog is cancelled or closed, because the result
			// converter returns null for any button other than 決定.
			Optional<DialogData> result = displayDirDialog();
			if (result.isPresent()) {
				this.createDir(result.get());
			}
			t.consume();
		});

		// 追加ボタン
		Button addButton = new Button();
		image = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		addButton.setGraphic(new ImageView(image));
		addButton.setStyle("-fx-padding: 3 3 3 3;");
		tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(addButton, new Tooltip("新しい組織を追加します"));
		addButton.setPrefWidth(200);
		addButton.setPrefHeight(50);
		// ボタン押下時イベント
		addButton.setOnAction((t) -> {
			// The number of top-level entries under the root, with nested ones not counted, is
			// passed to Utility.isProductVersion. When it returns false, an information alert is
			// shown and the handler returns without opening the dialog.
			if (!Utility.isProductVersion(this.modelRoot.getChildren().size())) {
				// ライセンスキーなしの場合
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
			t.consume();
		});

		// 削除ボタン
		Button deleteButton = new Button();
		image = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteButton.setGraphic(new ImageView(image));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(deleteButton, new Tooltip("組織を削除します"));
		deleteButton.setPrefWidth(200);
		deleteButton.setPrefHeight(50);
		// ボタン押下時イベント
		deleteButton.setOnAction((t) -> {
			// 未選択時は処理しない
			if (this.treeView.getSelectionModel().isEmpty()) {
				// Nothing happens without a selection, because deleteFile reads the selected item
				// unconditionally.
				return;
			}

			Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("削除確認");
            alert.setContentText("本当に削除してよろしいですか？");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            // Only OK goes on to delete; Cancel or closing the alert leaves the tree and the disk
            // untouched.
            if (alert.showAndWait().get() == ButtonType.OK) {
            	this.deleteFile();
            }
			t.consume();
		});
		// The buttons are shown as add, folder, delete, which is not the order they are built in.
		box.getChildren().addAll(addButton, dirButton, deleteButton);

		return box;
	}

	/**
	 * ダイアログ表示
	 *
	 * @return ダイアログデータ
	 */
	private Optional<DialogData> displayDialog() {
		// 新しいダイアログ生成
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed 200 to the right of and 300 below the coordinates ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規組織の作成");
		dialog.setHeaderText("新しい組織を作成します。 \n組織名を入力してください。");
		dialog.setResizable(true);

		// ダイアログペインサイズ設定
		dialog.getDialogPane().setPrefSize(480, 320);

		// グリッドパネル生成
		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(gridPane);

		// ラベルと入力ボックス生成
		Label nameLabel = new Label("組織名: ");
		final TextField nameText = new TextField("新規組織");
		// The focus request is queued with runLater, so it runs inside showAndWait's event loop
		// after the dialog is on screen.
		Platform.runLater(() -> nameText.requestFocus());
		nameText.setPrefWidth(300);
		gridPane.add(nameLabel, 1, 1);
		gridPane.add(nameText, 2, 1);

		// ボタンタイプを設定
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		// 結果コンバータを設定する
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType button) {
				// Buttons are compared by identity with buttonTypeOk, so only 決定 yields data; the
				// entered text is passed on as is, even when it is empty.
				if (button == buttonTypeOk) {
					return new DialogData(nameText.getText());
				}
				return null;
			}
		});

        // Window-modal ownership blocks input to the owning window until the dialog closes;
        // getScene() requires the pane to already be in a scene.
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}
	/**
	 * ダイアログ表示
	 *
	 * @return ダイアログデータ
	 */
	private Optional<DialogData> displayDirDialog() {
		// 新しいダイアログ生成
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);

		// ダイアログペインサイズ設定
		dialog.getDialogPane().setPrefSize(480, 320);

		// グリッドパネル生成
		GridPane gridPane = new GridPane();
		gridPane.setAlignment(Pos.CENTER);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		gridPane.setPadding(new Insets(20, 35, 20, 35));

		dialog.getDialogPane().setContent(gridPane);

		// ラベルと入力ボックス生成
		Label nameLabel = new Label("フォルダ名: ");
		// Works the same way as displayDialog apart from its texts, and returns the same
		// DialogData type.
		final TextField nameText = new TextField("新規フォルダ");
		Platform.runLater(() -> nameText.requestFocus());
		nameText.setPrefWidth(300);
		gridPane.add(nameLabel, 1, 1);
		gridPane.add(nameText, 2, 1);

		// ボタンタイプを設定
		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, buttonTypeOk);

		// 結果コンバータを設定する
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType button) {
				if (button == buttonTypeOk) {
					return new DialogData(nameText.getText());
				}
				return null;
			}
		});

        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * 再表示
	 */
	@Override
	public void refresh() {
		// Replaces modelRoot with a freshly loaded tree and binds the new root's predicate to the
		// same search box, so the current search text also filters the reloaded tree; on failure
		// the previous root stays in the view.
		try {
			// モデルを読み込む
			this.modelRoot = this.treeDao.loadData();
			// テキストフィルタを設定
			this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
	                this.filterField.textProperty()));
			this.treeView.setRoot(this.modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダ作成
	 *
	 * @param data ダイアログデータ
	 * @return 組織セルモデルノード
	 */
	private OrgCellModel createDir(DialogData data) {
		// ダイアログデータを元にテキストスクに設定
		String textName = data.getName();

		// Utility.getUUID(7) supplies the folder's key, which goes into the slot that holds the
		// file name for FILE entries; no file is created on disk for a folder.
		String uniqueKey = Utility.getUUID(7);
		// ノードを生成
		OrgCellModel model = new OrgCellModel(FileType.DIRECTORY, uniqueKey, textName);
		FilterableTreeItem<OrgCellModel> treeItem = new FilterableTreeItem<OrgCellModel>(model);

		try {
			// DAO生成
			OrgTreeDAO dao = new OrgTreeDAO(this.seriesName);

			// 選択されている場合、選択要素に配下に追加
			if (!this.treeView.getSelectionModel().isEmpty()) {
				// With a FILE selected, the new item becomes its sibling under the same parent;
				// with a folder selected, it goes inside that folder.
				TreeItem<OrgCellModel> selectedItem =
						this.treeView.getSelectionModel().getSelectedItem();
				// 要素がファイルの場合
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<OrgCellModel>) selectedItem.getParent())
										.getInternalChildren().add(treeItem);
				} else {
					// ディレクトリの場合は付け替えを行う
					((FilterableTreeItem<OrgCellModel>) selectedItem)
										.getInternalChildren().add(treeItem);
				}
			}
			else {
				// 未選択の場合、ルートに配下に追加
				this.modelRoot.getInternalChildren().add(treeItem);
			}
			// The whole tree from the root is saved, not only the new branch.
			dao.saveData(this.modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The model is returned even when saving failed; the button handler does not use the
		// return value.
		return model;
	}

	/**
	 * 組織作成
	 *
	 * @param data ダイアログデータ
	 * @return 組織セルモデル
	 */
	private OrgCellModel createScene(DialogData data) {
		// ダイアログデータを元にテキストスクに設定
		String textName = data.getName();

		String uniqueKey = Utility.getUUID(7);

		// The file name is the key plus ".onz"; for example, the key abc1234 gives abc1234.onz.
		String fileName = uniqueKey + "." + "onz";

		// ノードを生成
		OrgCellModel model = new OrgCellModel(FileType.FILE, fileName, textName);

		// ファイル作成
		String path = Utility.getSeriesPath(this.seriesName).toString();
		// This path is used only in error messages and for the cleanup delete; OrgDAO is given the
		// series name and file name separately.
		Path file = Utility.getPath(path, "org", fileName);
		// The organization file is written first; if that fails, an error alert is shown and null
		// is returned before the tree is touched.
		try {
			// 組織モデルを生成
			OrgModel orgModel = new OrgModel();
			orgModel.setFileName(fileName);
			orgModel.setTextName(textName);
			orgModel.setDescription("");

			OrgDAO dao = new OrgDAO(this.seriesName, fileName);
			dao.saveData(orgModel);

		} catch (Exception e) {
			e.printStackTrace();
			// アラートボックス生成
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(
					file.toString() + " が作成できませんでした。\n" +
					"ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();

			return null;
		}

		// The tree entry is added only after its file has been written, using the same
		// sibling-or-child placement as createDir.
		try {
			// DAO生成
			OrgTreeDAO dao = new OrgTreeDAO(this.seriesName);

			// ノードを生成
			FilterableTreeItem<OrgCellModel> treeItem = new FilterableTreeItem<OrgCellModel>(model);

			// 選択されている場合、選択要素に配下に追加
			if (!this.treeView.getSelectionModel().isEmpty()) {
				TreeItem<OrgCellModel> selectedItem =
						this.treeView.getSelectionModel().getSelectedItem();

				// 要素がファイルの場合
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					((FilterableTreeItem<OrgCellModel>) selectedItem.getParent())
										.getInternalChildren().add(treeItem);
				} else {
					// ディレクトリの場合は付け替えを行う
					((FilterableTreeItem<OrgCellModel>) selectedItem)
										.getInternalChildren().add(treeItem);
				}
			}
			else {
				// 未選択の場合、ルートに配下に追加
				this.modelRoot.getInternalChildren().add(treeItem);
			}
			dao.saveData(this.modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// If saving the tree fails, the file written above is deleted again, while the
				// item already added to the in-memory tree stays in place.
				Files.delete(file);
				// アラートボックス生成
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(
						file + " が作成できませんでした。\n" +
						"ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
				// When the cleanup delete itself fails, the alert tells the user to remove the
				// file by hand.
				e.printStackTrace();
				// アラートボックス生成
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(
						file + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// Returns the model whenever the file was written, whether or not the tree save succeeded.
		return model;
	}

	/**
	 * 選択されたファイルの削除を行う
	 */
	public void deleteFile() {
		// The delete button guarantees a selection before this runs; the casts require every tree
		// item to be a FilterableTreeItem.
		FilterableTreeItem<OrgCellModel> selectedItem =
			(FilterableTreeItem<OrgCellModel>)this.treeView.getSelectionModel().
				getSelectedItem();
		OrgCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue();

		// 選択された要素をツリーモデルから削除する
		((FilterableTreeItem<OrgCellModel>) this.treeView.
				getSelectionModel().getSelectedItem().getParent()).deleteItem(model.getID());


		// For a FILE, the entry is removed from its parent first, then its file under "org" is
		// deleted if present, then the tree is saved; if the file is already gone, only the tree
		// is saved.
		if (model.getFileType() == FileType.FILE) {
			// 組織フォルダパスを取得
			this.scenarioPath = Utility.getSeriesPath(this.seriesName);
			// フルパスに変換
			Path path = Utility.getPath(this.scenarioPath, "org", model.getFileName());

			// ファイル存在判別
			if (Files.exists(path)) {
				// The save runs only after the file delete succeeds, because both calls share this
				// try.
				try {
					// 物理ファイルを削除する
					Files.delete(path);

					// ツリーモデルをテキストファイルに保存
					(new OrgTreeDAO(this.seriesName)).saveData(this.modelRoot);

				} catch (Exception e) {
					e.printStackTrace();
					// アラートボックス生成
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				try {
					(new OrgTreeDAO(this.seriesName)).saveData(this.modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// 組織フォルダパスを取得
			this.scenarioPath = Utility.getSeriesPath(this.seriesName);

			try {
				// The folder has already been detached from its parent, but its own children are
				// still readable, so every FILE under it at any depth is deleted from disk before
				// the tree is saved.
				for (TreeItem<OrgCellModel> item : selectedItem.getInternalChildren()) {
					this.deletTreeItem(item);
				}
				// ツリーモデルをテキストファイルに保存
				(new OrgTreeDAO(this.seriesName)).saveData(this.modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				// アラートボックス生成
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(selectedItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// ツリービューの選択状態を解除する
		this.treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ノード配下の組織ファイルを削除する
	 *
	 * @param node ツリーノード
	 */
	private void deletTreeItem(TreeItem<OrgCellModel> node) throws IOException {
		// Relies on deleteFile having set scenarioPath first. Walks folders recursively, and
		// deleteIfExists skips files that are already gone; any IOException stops the walk and
		// reaches deleteFile's catch.
		if (node.getValue().getFileType() == FileType.FILE) {
			Path file = Utility.getPath(this.scenarioPath,
					"org",
					node.getValue().getFileName());
			Files.deleteIfExists(file);
		} else {
			for (TreeItem<OrgCellModel> item : ((FilterableTreeItem<OrgCellModel>) node).getInternalChildren()) {
				this.deletTreeItem(item);
			}
		}
	}

	/**
	 * ダイアログデータ
	 */
    private class DialogData {
    	/**
    	 * Holds the name entered in either dialog, used as the display name of the new folder or
    	 * organization.
    	 */
    	private String name;
    	DialogData(String name) {
    		this.name = name;
    	}
		public String getName() {
			return this.name;
		}
    }

}
