/*
 * Shows and edits the main plot tree of one series and title. On the left is an accordion of
 * category buttons. On the right are a breadcrumb, a search field, a filterable tree of plot files
 * and folders, and add/delete buttons. The tree is loaded through MainplotTreeDAO into modelRoot,
 * whose filter predicate is bound to the search field's text. Each add or delete changes
 * modelRoot's internal children and then saves the whole root through a new MainplotTreeDAO. A new
 * plot also gets its own file through MainPlotDAO, and deleting a plot removes its file.
 * Double-clicking a plot opens the editor through ResourceManager.
 */
package co.weldebex.view.title.mainplot;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.title.mainplot.MainPlotDAO;
import co.weldebex.dao.title.mainplot.MainPlotModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.mainplot.dao.MainplotTreeDAO;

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
import javafx.scene.layout.VBox;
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
 * Acts as a center view for IViewPane; refresh() reloads the tree from the same place the
 * constructor loaded it from.
 */
public class MainplotPane extends AnchorPane implements IViewPane {

	/**
	 * Together with titleName, this picks the data location passed to every DAO, editor argument
	 * and Utility path call in this pane.
	 */
	private String seriesName;
	private String titleName;

	/**
	 * Set by deleteFile just before deletTreeItem runs, because deletTreeItem builds file paths
	 * from it; the two methods share it in that order.
	 */
	private Path scenarioPath;

	/**
	 * Created by createFileter and read by the predicate binding, searchTreeItemPredicate and
	 * noticeSearch, so it must exist before createTreeView runs.
	 */
	private TextField filterField;
	private TreeView<MainplotCellModel> treeView;
	/**
	 * Root of the displayed tree; it is hidden, so its children appear as the top level, and
	 * refresh replaces it with a freshly loaded root.
	 */
	private FilterableTreeItem<MainplotCellModel> modelRoot;

	/**
	 * Kept so refresh can reload from the same series and title; assigned inside createTreeView's
	 * try block.
	 */
	private MainplotTreeDAO treeDao;

	/**
	 * Handed to every MainplotCell the cell factory creates, so all cells share one map; this
	 * class itself never reads it.
	 */
	private Map<String, MainplotCellModel> cache = new HashMap<String, MainplotCellModel>();

	/**
	 * コンストラクタ
	 * @param seriesName シリーズ名
	 * @param titleName タイトル名
	 */
	public MainplotPane(String seriesName, String titleName) {

		this.seriesName = seriesName;
		this.titleName = titleName;

		// 基準ノード
		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);
		// Anchoring 10 pixels on every side makes the layout resize with this pane.
		this.getChildren().add(box);

			// カテゴリーボタン
			box.getChildren().add(createCategoryButton());

			// 基準ノード
			VBox box1 = new VBox();
			box1.setSpacing(10);
			box.getChildren().add(box1);
			// The right column takes all width left over by the accordion. Its children are added
			// in display order: breadcrumb, filter, tree, buttons. The filter comes before the
			// tree because createTreeView binds to filterField.
			HBox.setHgrow(box1, javafx.scene.layout.Priority.ALWAYS);

				// パンくず
				box1.getChildren().add(createPankuzu());

				// フィルター
				box1.getChildren().add(createFileter());

				// ツリー
				box1.getChildren().add(createTreeView());

				// アクションボタン
				box1.getChildren().add(createActionButton());

	}

	/**
	 * カテゴリーボタン
	 * @return {@link Accordion}
	 */
	private Node createCategoryButton() {

		// Holds a series pane and a title pane for navigation, and opens the title pane since this
		// page belongs to a title.
		Accordion accordion = new Accordion();

			// シリーズパーン
			SeriesButtonPane seriesButtonPane = new SeriesButtonPane(seriesName);
			accordion.getPanes().add(seriesButtonPane);

			// タイトルパーン
			TitleButtonPane titleButtonPane = new TitleButtonPane(seriesName, titleName);
			accordion.getPanes().add(titleButtonPane);

			// タイトルパーンをオープン
			accordion.setExpandedPane(titleButtonPane);

		return accordion;
	}

	/**
	 * パンくずを作成
	 * @return {@link HBox}
	 */
	private Node createPankuzu() {

		HBox box = new HBox();
		// Negative top and bottom padding keeps the breadcrumb row tight against the rows around
		// it.
		box.setPadding(new Insets(-5, 0, -5, 0));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3);

			// シリーズリンク
			Hyperlink seriesLink = new Hyperlink(seriesName);
			// A name longer than 8 characters is cut off by the 70-pixel maximum width, and the -4
			// right padding pulls the following ">" closer to it. For example, a 12-character
			// series name gets the padding, while a 5-character one does not.
			if(seriesName.length() > 8)
				seriesLink.setPadding(new Insets( 0, -4, 0, 0));
			seriesLink.setFont(new Font(10));
			seriesLink.setMaxWidth(70);
			// Clicking replaces the window's center content with the title list of this series.
			seriesLink.setOnMouseClicked(e->{
				Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
				ResourceManager.getInstance().changeCenterContent(node);
			});
			box.getChildren().add(seriesLink);

			// ＞
			Label greaterThanLabel1 = new Label(">");
			greaterThanLabel1.setFont(new Font(10));
			box.getChildren().add(greaterThanLabel1);

			// タイトルリンク
			Hyperlink titleLink = new Hyperlink(titleName);
			if(titleName.length() > 8)
				titleLink.setPadding(new Insets( 0, -4, 0, 0));
			titleLink.setFont(new Font(10));
			titleLink.setMaxWidth(70);
			// Clicking opens the scenario list of this series and title in the center area.
			titleLink.setOnMouseClicked(e->{
				Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
				ResourceManager.getInstance().changeCenterContent(node);
			});
			box.getChildren().add(titleLink);

			// ＞
			Label greaterThanLabel2 = new Label(">");
			greaterThanLabel2.setFont(new Font(10));
			box.getChildren().add(greaterThanLabel2);

			// 現在のページ名
			Label pageLabel = new Label("プロット");
			pageLabel.setFont(new Font(12));
			// The current page is shown larger and in red so it stands out from the two links.
			pageLabel.setTextFill(javafx.scene.paint.Color.RED);
			box.getChildren().add(pageLabel);

		return box;
	}

	/**
	 * フィルター部品の作成
	 * @return {@link HBox}
	 */
	private Node createFileter() {

		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

			// フィルラベル
			Label label = new Label("検索：");
			box.getChildren().add(label);

			// フィルター入力欄
			filterField = new TextField();
			// The text field grows to fill the row beside the fixed label.
			HBox.setHgrow(filterField, javafx.scene.layout.Priority.ALWAYS);
			box.getChildren().add(filterField);

		return box;
	}

	/**
	 * Setting the text fires the binding on the tree's predicate, so the tree is refiltered at
	 * once.
	 */
	public void setSearchText(String text) {
		this.filterField.setText(text);
	}

	/**
	 * ツリーを作成
	 * @return {@link TreeView}
	 */
	private Node createTreeView() {

		// ツリービューを作成
		treeView = new TreeView<>();
		// With the root hidden, the top-level plots and folders look like separate roots.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, javafx.scene.layout.Priority.ALWAYS);

			// ツリー構造を作成
			try {

				// ツリーDAO
				treeDao = new MainplotTreeDAO(seriesName, titleName);
				// If loading throws, the pane still builds with an empty root whose value is null,
				// so the page opens with an empty tree.
				modelRoot = treeDao.loadData();

			} catch (Exception e) {
				e.printStackTrace();
				modelRoot = new FilterableTreeItem<>(null);
			}

		// フィルター条件
		modelRoot.predicateProperty()
			.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));

		// The binding just above recomputes the predicate whenever the filter text changes, giving
		// null for empty text. Expanding the root keeps its children visible.
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// セルファクトリ
		treeView.setCellFactory(param -> new MainplotCell( this, param, cache, seriesName, titleName));

		// ダブルクリックイベント
		treeView.setOnMouseClicked((MouseEvent event)-> {
			// Only a primary-button click with a count of 2 or more counts as a double click.
			boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2 ? true : false;

			if(doubleClick) {
				// Clicking empty space can leave nothing selected, so the handler checks for a
				// selection before reading it.
				if(treeView.getSelectionModel().getSelectedItem() != null) {

					MainplotCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
					// Only plot files open the editor; a double-click on a folder does nothing
					// here.
					if(model.getFileType() == FileType.FILE) {
						// The editor class is named by a string, and the plot's generated file
						// name tells the editor which plot to load.
						EditorArgs args = new EditorArgs("co.weldebex.editor.title.mainplot.MainplotEditor", seriesName, titleName, model.getFileName());

						ResourceManager.getInstance().createEditor(args);
					}
				}
			}
			// The event is consumed whether or not an editor was opened.
			event.consume();
		});

		return treeView;
	}

	/**
	 * 検索ツリーアイテムを取得
	 * @return {@link TreeItemPredicate}
	 */
	private TreeItemPredicate<MainplotCellModel> searchTreeItemPredicate() {

		// Null or empty text gives a null predicate, which the binding passes on to modelRoot to
		// clear the filter.
		if(filterField.getText() == null || filterField.getText().isEmpty()) return null;

		return this::noticeSearch;
	}

	/**
	 * 検索
	 * @param parent 親
	 * @param model 検索対象
	 * @return 合致条件
	 */
	private boolean noticeSearch(TreeItem<MainplotCellModel> parent, MainplotCellModel model) {

		// Matching ignores case for the name: a plot named "Opening" matches the text "open". If
		// the name does not match, the tags are checked with SearchText.expr starting at index 0.
		String text = filterField.getText();

		if(model.getName().toLowerCase().contains(text.toLowerCase()))
			return true;

		return new SearchText().expr(model.getTags(), filterField.getText(), 0);
	}

	/**
	 * アクションボタンを生成
	 * @return {@link HBox}
	 */
	private Node createActionButton() {

		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

			// フォルダ追加ボタン
			Button buttonAddDir = new Button();
			Image imageAddDir = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
		    ImageView viewAddDir = new ImageView(imageAddDir);
		    buttonAddDir.setGraphic(viewAddDir);
		    buttonAddDir.setStyle("-fx-padding: 3 3 3 3;");
		    TooltipBehavior tipAddDir = new TooltipBehavior();
			tipAddDir.install(buttonAddDir, new Tooltip("フォルダを追加します"));
		    buttonAddDir.setPrefWidth(200);
		    buttonAddDir.setPrefHeight(50);
		    // Cancelling the dialog gives an empty Optional because its converter returns null, so
		    // createDir runs only when the user presses OK.
		    buttonAddDir.setOnAction(e->{

				Optional<DialogData> optional = displayDirDialog();
			    optional.ifPresent(data->{
			    	createDir(data);
			    });
		    	e.consume();
		    });

			// プロット追加ボタン
			Button buttonAddScene = new Button();
			Image imageAddScene = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
		    ImageView viewAddScene = new ImageView(imageAddScene);
		    buttonAddScene.setGraphic(viewAddScene);
		    buttonAddScene.setStyle("-fx-padding: 3 3 3 3;");
		    TooltipBehavior tipAddScene = new TooltipBehavior();
			tipAddScene.install(buttonAddScene, new Tooltip("新しいプロットを追加します"));
		    buttonAddScene.setPrefWidth(200);
		    buttonAddScene.setPrefHeight(50);
		    buttonAddScene.setOnAction(e->{

		    	// Utility.isProductVersion receives only the number of top-level items, not items
		    	// inside folders. When it returns false, an information alert is shown and no
		    	// dialog opens.
		    	if(!Utility.isProductVersion(modelRoot.getChildren().size())) {
					Alert alert = new Alert(AlertType.INFORMATION);
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
		    	}

				Optional<DialogData> optional = displayDialog();
			    optional.ifPresent(data->{
			    	createScene(data);
			    });
		    	e.consume();
		    });

			// プロット削除ボタン
			Button buttonDelete = new Button();
			Image imageDelete = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		    ImageView viewDelete = new ImageView(imageDelete);
		    buttonDelete.setGraphic(viewDelete);
		    buttonDelete.setStyle("-fx-padding: 3 3 3 3;");
		    TooltipBehavior tipDelete = new TooltipBehavior();
			tipDelete.install(buttonDelete, new Tooltip("プロットを削除します"));
		    buttonDelete.setPrefWidth(200);
		    buttonDelete.setPrefHeight(50);
		    buttonDelete.setOnAction(e->{

		    	// With nothing selected, pressing delete does nothing; deleteFile depends on this
		    	// check because it reads the selection without testing it.
		    	if(treeView.getSelectionModel().isEmpty()) return;

				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				Optional<ButtonType> optional = alert.showAndWait();
				// deleteFile runs only when the user confirms with OK.
				if(optional.get() == ButtonType.OK) {
			    	deleteFile();
				}
		    	e.consume();
		    });

		    // The buttons are shown as add plot, add folder, delete, which is not the order they
		    // were built in.
		    box.getChildren().addAll(buttonAddScene, buttonAddDir, buttonDelete);

		return box;
	}

	/**
	 * プロット新規作成ダイアログを表示する
	 * @return {@link Optional<DialogData>}
	 */
	private Optional<DialogData> displayDialog() {

		// ダイアログを作成
		final Dialog<DialogData> dialog = new Dialog<>();
		// The dialog opens 200 pixels right of and 300 pixels below the position ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規プロットの作成");
		dialog.setHeaderText("新しいプロットを作成します。 \nプロット名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480,320);

			// 基準ノード
			GridPane grid = new GridPane();
			grid.setAlignment(Pos.CENTER);
			grid.setHgap(10);
			grid.setVgap(10);
			grid.setPadding(new Insets(20, 35, 20, 35));

			// 基準ノードをコンテンツに設定
			dialog.getDialogPane().setContent(grid);

				// プロット名入力ラベル
				Label titleLabel = new Label("プロット名: ");

				// プロット名入力欄
				TextField textField = new TextField("新規プロット");
				// runLater delays the focus request until after the dialog is on screen;
				// showAndWait keeps processing FX events, so the queued request still runs.
				Platform.runLater(()->textField.requestFocus());
				textField.setPrefWidth(300);

				// 入力ラベルをセット
				grid.add(titleLabel, 1, 1);
				// 入力欄をセット
				grid.add(textField, 2, 1);

			ButtonType cancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
			ButtonType ok = new ButtonType("決定", ButtonData.OK_DONE);

			// ボタンをセット
			dialog.getDialogPane().getButtonTypes().addAll(cancel, ok);

			// 戻り値を設定
			dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
				@Override
				public DialogData call(ButtonType button) {
					// Only the OK button yields data, and the name is passed on unchecked, so an
					// empty name is accepted.
					if (button == ok) {
						return new DialogData(textField.getText());
					}
					return null;
				}
			});

		// 親を設定
		dialog.initOwner(this.getScene().getWindow());

		// モーダルに設定
		dialog.initModality(Modality.WINDOW_MODAL);

		// Blocks until the dialog closes; the dialog is window-modal to this pane's window.
		return dialog.showAndWait();
	}

	/**
	 * フォルダ新規作成ダイアログを表示する
	 * @return {@link Optional<DialogData>}
	 */
	private Optional<DialogData> displayDirDialog() {

		// ダイアログを作成
		final Dialog<DialogData> dialog = new Dialog<>();
		// Built the same way as displayDialog; only the title, header, label and default text
		// differ.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480,320);

			// 基準ノード
			GridPane grid = new GridPane();
			grid.setAlignment(Pos.CENTER);
			grid.setHgap(10);
			grid.setVgap(10);
			grid.setPadding(new Insets(20, 35, 20, 35));

			// 基準ノードをコンテンツに設定
			dialog.getDialogPane().setContent(grid);

				// フォルダ名入力ラベル
				Label titleLabel = new Label("フォルダ名: ");

				// フォルダ名入力欄
				TextField textField = new TextField("新規フォルダ");
				Platform.runLater(()->textField.requestFocus());
				textField.setPrefWidth(300);

				// 入力ラベルをセット
				grid.add(titleLabel, 1, 1);
				// 入力欄をセット
				grid.add(textField, 2, 1);

			ButtonType cancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
			ButtonType ok = new ButtonType("決定", ButtonData.OK_DONE);

			// ボタンをセット
			dialog.getDialogPane().getButtonTypes().addAll(cancel, ok);

			// 戻り値を設定
			dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
				@Override
				public DialogData call(ButtonType button) {
					if (button == ok) {
						return new DialogData(textField.getText());
					}
					return null;
				}
			});

		// 親を設定
		dialog.initOwner(this.getScene().getWindow());

		// モーダルに設定
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * 更新を行う
	 */
	@Override
	public void refresh() {

		try {

			// A failed reload is only printed, and the tree shown before stays in place.
			modelRoot = treeDao.loadData();

			// The new root needs its own binding, because the binding set up earlier belongs to
			// the root this call replaces.
			modelRoot.predicateProperty()
				.bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));

			treeView.setRoot(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ダイアログの入力データを保持するクラス
	 *
	 */
	private class DialogData {

		/**
		 * Holds the text typed into a create dialog, read back by createDir or createScene.
		 */
		private String name;

		/**
		 * コンストラクタ
		 * @param name 名前
		 */
		DialogData(String name) {
			this.name = name;
		}

		/**
		 * 名前を取得する
		 * @return 名前
		 */
		public String getName() { return name; }
	}

	/**
	 * フォルダを作成する
	 * @param data 新フォルダのデータ
	 * @return {@link MainplotCellModel}
	 */
	private MainplotCellModel createDir(DialogData data) {

		// A folder is only a tree entry: it gets a 7-character generated id as its file name and
		// the typed text as its display name, and no file is written to disk.
		String directoryName = data.getName();

		// FileNameを作成
		String fileName = Utility.getUUID(7);

		MainplotCellModel model = new MainplotCellModel(FileType.DIRECTORY, fileName, directoryName);
		FilterableTreeItem<MainplotCellModel> treeItemNew = new FilterableTreeItem<MainplotCellModel>(model);

		try {

			// ツリーDAO
			MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);

			// ターゲットを決定(ターゲットがなかったらルートツリーの最下層へ)
			if(!treeView.getSelectionModel().isEmpty()) {

				// Insertion target: a selected folder takes the new item as a child, and a
				// selected file passes it to its parent. For example, selecting plot x inside
				// folder A adds the new folder to A; with nothing selected it goes under the root.
				FilterableTreeItem<MainplotCellModel> target =((FilterableTreeItem<MainplotCellModel> )treeView.getSelectionModel().getSelectedItem());

				// 選択対象がファイルならさらにその親を対象とする
				if(target.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<MainplotCellModel> parent = (FilterableTreeItem<MainplotCellModel>) target.getParent();
					// Items are added to the internal children, the unfiltered list, so a folder
					// added while a filter is active is still kept.
					parent.getInternalChildren().add(treeItemNew);
				}
				// フォルダ
				else {
					target.getInternalChildren().add(treeItemNew);
				}

			}
			// どこも選択していない
			else {
				modelRoot.getInternalChildren().add(treeItemNew);
			}

			// The whole tree is saved from modelRoot. A failure is only printed, and the new item
			// stays in the tree on screen.
			dao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The model is returned even if saving failed.
		return model;
	}

	/**
	 * ダイアログの入力データからプロットを作成する
	 * @param data 新プロットのデータ
	 * @return {@link MainplotCellModel}
	 */
	private MainplotCellModel createScene(DialogData data) {

		String name = data.getName();

		// FileNameを作成
		String fileName = Utility.getUUID(7);
		// The file name is a 7-character generated id with the ".mplt" extension, for example
		// "abc1234.mplt". The typed name is kept separately as the display name.
		fileName = fileName + "." + "mplt";
		MainplotCellModel model = new MainplotCellModel(FileType.FILE, fileName, name);

		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		// Used for the error messages and for rolling back if the tree cannot be saved.
		Path path = Utility.getPath(titlePath, "mainplot", fileName);

		try {

			// モデルを保存
			MainPlotModel plotModel = new MainPlotModel();
			plotModel.setFileName(fileName);
			plotModel.setTextName(name);
			plotModel.setDescription("");

			MainPlotDAO dao = new MainPlotDAO(seriesName, titleName, fileName);
			dao.saveData(plotModel);

		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		try {

			// ツリーDAO
			MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
			// ツリーアイテムを生成
			FilterableTreeItem<MainplotCellModel> item = new FilterableTreeItem<MainplotCellModel>( model );

			// ターゲットを決定(ターゲットがなかったらルートツリーの最下層へ)
			if(!treeView.getSelectionModel().isEmpty()) {

				FilterableTreeItem<MainplotCellModel> target =((FilterableTreeItem<MainplotCellModel> )treeView.getSelectionModel().getSelectedItem());

				// 選択対象がファイルならさらにその親を対象とする
				if(target.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<MainplotCellModel> parent = (FilterableTreeItem<MainplotCellModel>) target.getParent();
					parent.getInternalChildren().add(item);
				}
				// フォルダ
				else {
					target.getInternalChildren().add(item);
				}

			}
			// どこも選択していない
			else {
				modelRoot.getInternalChildren().add( item );
			}

			dao.saveData(modelRoot);

		} catch (Exception e) {

			// If saving the tree fails, the plot file written above is deleted so no file is left
			// without a tree entry. If that delete also fails, a second alert asks the user to
			// remove the file by hand.
			try {
				e.printStackTrace();
				// ツリーの保存に失敗した場合は作成済みのファイルを削除する
				Files.delete( path );

				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();


			} catch (Exception f) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}

		}

		return model;
	}

	/**
	 * ファイル削除
	 */
	public void deleteFile() {
		// This method requires a selection; the delete button checks for one before calling it.
		FilterableTreeItem<MainplotCellModel> target = (FilterableTreeItem<MainplotCellModel>) treeView.getSelectionModel().getSelectedItem();

		MainplotCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();

		// ツリーから削除
		FilterableTreeItem<MainplotCellModel> parent = (FilterableTreeItem<MainplotCellModel>) treeView.getSelectionModel().getSelectedItem().getParent();
		// The item is removed from its parent by the model's ID before any file work, so it leaves
		// the screen even if a later step fails.
		parent.deleteItem(model.getID());

		// ファイルなら削除
		if(model.getFileType() == FileType.FILE) {

			scenarioPath = Utility.getTitlePath(seriesName, titleName);

			Path path = Utility.getPath(scenarioPath, "mainplot", model.getFileName());

			// The save comes after the delete in the same try. If the delete throws, the tree file
			// is not saved, but the item has already left the tree on screen. If the file is
			// already missing, only the tree is saved.
			if(Files.exists(path)) {
				try {

					Files.delete(path);

					// ツリーを更新
					MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
					dao.saveData(modelRoot);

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
			}
			// ファイルが存在しない場合
			else {
				try {
					// ツリーを更新
					MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
					dao.saveData(modelRoot);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		// フォルダなら再帰的に削除
		else {
			// Must be set before the loop, because deletTreeItem builds each file path from
			// scenarioPath.
			scenarioPath = Utility.getTitlePath(seriesName, titleName);

			try {
				// The loop walks the internal children, so items hidden by the current filter are
				// deleted too.
				for(TreeItem<MainplotCellModel> child : target.getInternalChildren()) {
					deletTreeItem(child);
				}

				// ツリーを更新
				MainplotTreeDAO dao = new MainplotTreeDAO(seriesName, titleName);
				dao.saveData(modelRoot);

			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(target.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}

		}

		// 選択を解除
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * ツリーアイテムを削除する
	 * @param item 削除するツリーアイテム
	 * @throws IOException
	 */
	private void deletTreeItem(TreeItem<MainplotCellModel> item) throws IOException {

		// ファイルなら削除
		if(item.getValue().getFileType() == FileType.FILE) {

			// Files are deleted with deleteIfExists, so a missing file does not stop the
			// recursion. Folders have no file of their own and are only walked. For example,
			// folder A holding x.mplt and folder B with y.mplt deletes x.mplt and y.mplt.
			Path filePath = Utility.getPath(scenarioPath, "mainplot", item.getValue().getFileName());

			Files.deleteIfExists(filePath);

		}
		// フォルダなら再帰的に削除
		else {
			// The cast expects every folder item to be a FilterableTreeItem, as the items created
			// in this pane are.
			for(TreeItem<MainplotCellModel> child : ((FilterableTreeItem<MainplotCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}

}
