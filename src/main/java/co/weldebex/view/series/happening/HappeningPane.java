/*
 * Shows one series' happening entries as a filterable folder tree, with controls to add folders
 * and entries and to delete them. The constructor stacks a category accordion beside a column
 * holding a breadcrumb, a filter box, the tree and the action buttons. The tree's root comes from
 * HappeningTreeDAO and is kept in modelRoot. Its filter predicate is bound to the filter box text.
 * Each add or delete edits modelRoot's internal children and then saves the whole tree through a
 * fresh HappeningTreeDAO, while entry files are written by HappeningDAO and removed with Files
 * under the series path's "happening" folder.
 */
package co.weldebex.view.series.happening;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.happening.dao.HappeningTreeDAO;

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
 * refresh, required by IViewPane, rebuilds the tree from disk through the same DAO the tree view
 * was built with.
 */
public class HappeningPane extends AnchorPane implements IViewPane {

	private String seriesName;
	/**
	 * Set by deleteFile just before deletTreeItem runs, because deletTreeItem resolves file paths
	 * from this field.
	 */
	private Path scenarioPath;
	private TextField filterField;					//検索ボックス
	private TreeView<HappeningCellModel> treeView;	//ファイルツリー
	/**
	 * Replaced on every refresh. All create and delete paths save the tree from this field, so it
	 * must be the root currently shown.
	 */
	private FilterableTreeItem<HappeningCellModel> modelRoot;	//検索可能なツリーのルート
	/**
	 * Assigned in createTreeView and reused by refresh. If its construction throws there, it stays
	 * unassigned.
	 */
	private HappeningTreeDAO treeDao;

	// ツリーのキャッシュ
	private Map<String, HappeningCellModel> cache = new HashMap<>();

	public HappeningPane(String seriesName) {
		this.seriesName = seriesName;

		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);
		getChildren().add(box);

		box.getChildren().add(createCategoryButton());

		//パンくずとイベント一覧からなるエリア
		VBox box1 = new VBox();
		box1.setSpacing(10);
		box.getChildren().add(box1);
		HBox.setHgrow(box1, Priority.ALWAYS);	//エリアをパネル全体までのばす
		// The order matters: createFileter must run before createTreeView, because the tree binds
		// its predicate to filterField's text property and would find the field null otherwise.
		box1.getChildren().add(createPankuzu());
		box1.getChildren().add(createFileter());
		box1.getChildren().add(createTreeView());
		box1.getChildren().add(createActionButton());
	}

	/**
	 * カテゴリ表示エリア作成
	 * @return
	 */
	private Node createCategoryButton() {
		Accordion accordion = new Accordion( );

		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);

		return accordion;
	}

	/**
	 * パンくず作成
	 *
	 * @return
	 */
	private Node createPankuzu() {
		// パンくず
		HBox box = new HBox();
		// Negative top and bottom insets of 5 draw the breadcrumb row closer to its neighbours,
		// offsetting the 10-pixel VBox spacing.
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

		// 所属するタイトルを表示する
		// 押すとページに飛ぶ
		Hyperlink hyperlink = new Hyperlink(seriesName);
		// パディング調整(17文字を超える場合)
		if (seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		// Caps the link at 150 pixels so a long series name cannot widen the breadcrumb row
		// without limit.
		hyperlink.setMaxWidth(150);
		// Builds the TITLE_LIST pane for this series and swaps it into the main window's centre
		// through the ResourceManager singleton.
		hyperlink.setOnMouseClicked(eh -> {
			Node node = CreatePaneManage.createPane(
					new CreatePaneArg(
							ResourceType.TITLE_LIST,
							seriesName 
					)
			);
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);

		// 矢印
		Label label = new Label(">");
		label.setFont(new Font(10));
		box.getChildren().add(label);
		// 出来事
		Label label1 = new Label("出来事");
		label1.setFont(new Font(12));
		label1.setTextFill(Color.RED);
		box.getChildren().add(label1);
		return box;
	}

	/**
	 * 検索ボックス作成
	 * @return
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

		// 左の「検索：」表示
		Label label = new Label("検索：");
		box.getChildren().add(label);
		// 右の検索ボックス
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);

		return box;
	}

	/**
	 * Changing the text fires the predicate binding, so the tree refilters at once. Only valid
	 * after the constructor has created filterField.
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}

	/**
	 * ツリー表示エリア作成
	 * @return
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		treeView.setShowRoot(false);	//ルートを非表示にする
		VBox.setVgrow(treeView, Priority.ALWAYS);	//パネルいっぱいにのばす

		// ルート
		try {
			// If loading or DAO construction throws, the tree falls back to an empty root with a
			// null value, so the pane still builds.
			treeDao = new HappeningTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>((HappeningCellModel) null);
		}

		// The binding is recomputed on every keystroke. For empty or null text
		// searchTreeItemPredicate yields null instead of a predicate.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
				this::searchTreeItemPredicate, filterField.textProperty()));

		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// Each cell receives this pane, the tree view, the shared cache and the series name.
		treeView.setCellFactory((TreeView<HappeningCellModel> p) -> 
		new HappeningCell(this, p, cache, seriesName));

		//ダブルクリックでエディタを開く
		treeView.setOnMouseClicked( event -> {
			// A click count of two or more is accepted, so a triple click also opens the editor.
			boolean isPrimaryDoubleClick = event.getButton().equals(MouseButton.PRIMARY)
					&& event.getClickCount() >= 2;

			if(isPrimaryDoubleClick &&
				treeView.getSelectionModel().getSelectedItem()!=null){
				TreeItem<HappeningCellModel> selectedItem = treeView.getSelectionModel().getSelectedItem();
				HappeningCellModel cell = selectedItem.getValue();
				// Only FILE entries open an editor; double-clicking a folder does nothing. The
				// editor is named by a fully qualified class-name string, and the entry is
				// identified by its file name.
				if(cell.getFileType()==FileType.FILE){
					EditorArgs args = new EditorArgs(
							"co.weldebex.editor.series.happening.HappeningEditor", 
							seriesName,
							cell.getFileName());
					ResourceManager.getInstance().createEditor(args);
				}
			}
			// Consumed whether or not an editor was opened.
			event.consume();
		});

		return treeView;
	}

	/**
	 * ツリーの検索条件を設定する
	 * @return
	 */
	private TreeItemPredicate<HappeningCellModel> searchTreeItemPredicate(){
		if(filterField.getText() != null && !filterField.getText().isEmpty()){
			return this::noticeSearch;
		}
		return null;
	}

	/**
	 * 出来事の名前とタグに対して検索を行う
	 * @param parent
	 * @param model
	 * @return
	 */
	private boolean noticeSearch(TreeItem<HappeningCellModel> parent, HappeningCellModel model) {
		String text = filterField.getText();
		// Matches first on a case-insensitive substring of the name, e.g. filter "Rain" matches
		// the name "heavy rain". Otherwise the raw filter text is handed to SearchText.expr
		// together with the tags, starting at index 0.
		if(model.getName().toLowerCase().contains(text.toLowerCase()))
			return true;

		return new SearchText().expr(model.getTags(), filterField.getText(), 0);
	}
	
	/**
	 * 追加ボタン作成
	 * @return
	 */
	private Node createActionButton() {
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		// ディレクトリ作成
		Button button = new Button();
		// The icon must be on the classpath. If it is missing, getResource returns null and
		// toString throws while the pane is being built.
		Image image = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		button.setGraphic(new ImageView(image));
		button.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(button, new Tooltip("フォルダを追加します"));
		button.setPrefWidth(200); //ボタンの幅
		button.setPrefHeight(50); //ボタンの高さ
		button.setOnAction(eh -> {
			Optional<DialogData> res = displayDirDialog();
			if(res.isPresent()) {
				createDir(res.get());
			}
			eh.consume();
		});
		
		// 出来事作成
		Button button1 = new Button();
		Image image1 = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		button1.setGraphic(new ImageView(image1));
		button1.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior1 = new TooltipBehavior();
		tooltipBehavior1.install(button1, new Tooltip("新しい出来事を追加します"));
		button1.setPrefWidth(200); //ボタンの幅
		button1.setPrefHeight(50); //ボタンの高さ
		button1.setOnAction( event -> {
			// Passes only the count of the root's direct children, so entries nested in folders
			// are not counted. A false result shows an information alert and creates nothing.
			if(!Utility.isProductVersion(modelRoot.getChildren().size())){
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}
			Optional<DialogData> res = displayDialog();
			if(res.isPresent()) {
				createScene(res.get());
			}
			event.consume();
		});

		// 削除
		Button button2 = new Button();
		Image image2 = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		button2.setGraphic(new ImageView(image2));
		button2.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior2 = new TooltipBehavior();
		tooltipBehavior2.install(button2, new Tooltip("出来事を削除します"));
		button2.setPrefWidth(200); //ボタンの幅
		button2.setPrefHeight(50); //ボタンの高さ
		button2.setOnAction( e -> {
			// Without a selection the button does nothing. With one, deleteFile runs only after
			// the user confirms with OK.
			if(treeView.getSelectionModel().isEmpty())
				return;
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			ButtonType buttonType = alert.showAndWait().get();
			if(buttonType == ButtonType.OK) {
				deleteFile();
			}
			e.consume();
		});

		// Buttons appear in the order add entry, add folder, delete, not in the order they were
		// built.
		box.getChildren().addAll(button1, button, button2);

		return box;
	}

	/**
	 * 出来事作成ダイアログを表示する
	 * @return
	 */
	private Optional<DialogData> displayDialog() {
		Dialog dialog = new Dialog();
		// Places the dialog 200 and 300 pixels from the coordinates ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規出来事の作成");
		dialog.setHeaderText("新しい出来事を作成します。 \n出来事名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		Label label1 = new Label("出来事名: ");
		TextField nameField = new TextField("新規出来事");
		// フォーカス制御
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(nameField, 2, 1);

		var cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE );
		var buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);

		//ダイアログの返り値を設定する
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				// Identity check against this dialog's own OK ButtonType. Cancel or closing the
				// window yields null, which showAndWait turns into an empty Optional.
				if (b == buttonTypeOk ) {
					return new DialogData(
							nameField.getText()
							);
				}
				return null;
			}
		});

		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		// Blocks until the dialog closes; WINDOW_MODAL locks only the owner window.
		return dialog.showAndWait();
	}

	/**
	 * Same flow as displayDialog, with folder wording and a typed Dialog.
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
		TextField nameField = new TextField("新規フォルダ");
		// フォーカス制御
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300);

		grid.add(label1, 1, 1);
		grid.add(nameField, 2, 1);

		var cancelButton = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE );
		var buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE );
		dialog.getDialogPane().getButtonTypes().addAll(cancelButton, buttonTypeOk);

		//ダイアログの返り値を設定する
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk ) {
					return new DialogData(
							nameField.getText()
							);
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
		try {
			// Loads a new root object, so the predicate binding has to be set up again on it
			// before it is shown. A load failure is printed and the old root stays in place.
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
					this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ダイアログに入力された情報を保持するためのクラス
	 */
	private class DialogData {
		/**
		 * Holds the name exactly as typed; an empty string is passed on unchecked.
		 */
		private String name;

		DialogData(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Creates a folder node whose id comes from Utility.getUUID(7). No file is written on disk;
	 * folders exist only in the saved tree.
	 */
	private HappeningCellModel createDir(DialogData dialogData) {

		String name = dialogData.getName();
		String id = Utility.getUUID(7);

		HappeningCellModel model = new HappeningCellModel(
				FileType.DIRECTORY,
				id,
				name
		);

		FilterableTreeItem<HappeningCellModel> treeItem = new FilterableTreeItem<>(model);
		try {

			HappeningTreeDAO dao = new HappeningTreeDAO(seriesName);

			// Placement rule: a selected file gets the new item as a sibling under the file's
			// parent, a selected folder gets it as a child, and with no selection it goes at top
			// level.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<HappeningCellModel> selectedItem
				= (FilterableTreeItem<HappeningCellModel>) treeView.getSelectionModel().getSelectedItem();
				HappeningCellModel cell = selectedItem.getValue(); 

				// ファイルをクリックしていた場合
				if(cell.getFileType()==FileType.FILE) {
					// For a top-level file this parent is modelRoot itself.
					FilterableTreeItem<HappeningCellModel> parent =  (FilterableTreeItem<HappeningCellModel>)selectedItem.getParent();
					parent.getInternalChildren().add(treeItem);
					// ディレクトリにファイルを追加する
				}
				else {
					selectedItem.getInternalChildren().add(treeItem);
				}
			}else {
				modelRoot.getInternalChildren().add(treeItem);
			}
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		// The model is returned even when saving failed; the exception is only printed.
		return model;
	}

	/**
	 * 出来事ファイルを作成
	 * @param dialogData
	 * @return
	 */
	private HappeningCellModel createScene(DialogData dialogData) {
		// Works in two phases. First the entry file is written through HappeningDAO, then the node
		// is inserted into the tree and the tree is saved. A failure in the first phase shows an
		// error and returns null with the tree untouched.
		String name = dialogData.getName();
		String uuid = Utility.getUUID(7);
		// For an entry the second model argument is this file name, e.g. "a1b2c3d" becomes
		// "a1b2c3d.hap". Folders get a bare id in that position instead.
		String fileName = uuid + "." + "hap";

		HappeningCellModel model = new HappeningCellModel(
				FileType.FILE,
				fileName,
				name
		);

		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		// Used for the error messages and for rollback. It is built the same way deleteFile
		// locates entry files.
		Path path = Utility.getPath(
				seriesPath, "happening", fileName
		);

		try {
			//新しいファイルでHappeningModelを初期化
			HappeningModel happening = new HappeningModel();
			happening.setFileName(fileName);
			happening.setTextName(name);
			happening.setDescription("");
			HappeningDAO dao = new HappeningDAO(seriesName, fileName);
			dao.saveData(happening);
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

		try {
			HappeningTreeDAO dao = new HappeningTreeDAO(seriesName);
			FilterableTreeItem<HappeningCellModel> treeItem = new FilterableTreeItem<>(model);

			// Same placement rule as createDir: beside a selected file, inside a selected folder,
			// or at top level.
			if(!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<HappeningCellModel> selectedItem
				= (FilterableTreeItem<HappeningCellModel>) treeView.getSelectionModel().getSelectedItem();
				HappeningCellModel cell = selectedItem.getValue(); 
				// ファイルをクリックしていた場合
				if(cell.getFileType()==FileType.FILE) {
					FilterableTreeItem<HappeningCellModel> parent =  (FilterableTreeItem<HappeningCellModel>)selectedItem.getParent();
					parent.getInternalChildren().add(treeItem);
					// ディレクトリにファイルを追加する
				}else {
					selectedItem.getInternalChildren().add(treeItem);
				}
			}else {
				modelRoot.getInternalChildren().add(treeItem);
			}
			dao.saveData(modelRoot);

		} catch (Exception e) {

			// Rolls back the entry file written in the first phase when the tree could not be
			// updated or saved.
			try {
				e.printStackTrace();
				// Files.delete throws if the file is missing or locked. Control then moves to the
				// inner catch, which asks the user to remove the file by hand.
				Files.delete(path);

				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();

			} catch (Exception ex) {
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

		return model;
	}

	/**
	 * クリックしたファイルを削除する
	 */
	public void deleteFile() {
		// Precondition: an item is selected. The button checks this before calling, but outside
		// callers must too. The node is removed from its parent by ID before anything on disk is
		// touched.
		FilterableTreeItem<HappeningCellModel> selectedItem
		= (FilterableTreeItem<HappeningCellModel>) 
		treeView.getSelectionModel().getSelectedItem();

		HappeningCellModel cell = treeView.getSelectionModel().getSelectedItem().getValue();
		FilterableTreeItem<HappeningCellModel> parent =  (FilterableTreeItem<HappeningCellModel>)treeView.getSelectionModel().getSelectedItem().getParent();

		//ツリーアイテムからターゲットのIDを探して削除
		parent.deleteItem(cell.getID());

		// クリックしていたのがファイルだった場合
		if(cell.getFileType()==FileType.FILE) {
			scenarioPath = Utility.getSeriesPath(seriesName);
			Path path = Utility.getPath(scenarioPath, "happening", cell.getFileName());

			//対象のファイルが存在するなら
			if(Files.exists(path)) {
				//ファイルを削除する
				try {
					Files.delete(path);
					new HappeningTreeDAO(seriesName).saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();

					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			}else{
				//ツリーファイルだけ削除する(ファイルはみつからないから)
				try {
					new HappeningTreeDAO(seriesName).saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}else { // ディレクトリの場合
			// Must be set before deletTreeItem runs, since the recursion reads scenarioPath.
			scenarioPath = Utility.getSeriesPath(seriesName);
			try {
				// Walks getInternalChildren, as deletTreeItem does, and only files found inside
				// the folder are deleted. The folder itself has no file on disk.
				for(TreeItem item :selectedItem.getInternalChildren()) {			
					deletTreeItem(item);
				}
				new HappeningTreeDAO(seriesName).saveData(modelRoot);
			}catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(cell.getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// Clears the selection so a later add or delete does not act on the removed node.
		treeView.getSelectionModel().clearSelection();
	}
	
	/**
	 * フォルダを再帰的にさかのぼって中身のついているときは中身も消す
	 * @param item
	 * @throws IOException 
	 */
	private void deletTreeItem(TreeItem<HappeningCellModel> item) throws IOException {
		// Recursive walk: a file node deletes its entry file, and a missing file is ignored. A
		// folder node recurses into its children. The first IOException stops the walk and reaches
		// deleteFile's catch, leaving the rest of the files in place and the tree unsaved.
		if(item.getValue().getFileType()==FileType.FILE) {
			Files.deleteIfExists(Utility.getPath(scenarioPath, "happening", item.getValue().getFileName()));
		}else {
			for(TreeItem child : ((FilterableTreeItem<HappeningCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}
}
