/*
 * Shows a series' theme files and folders in a filterable tree, with a breadcrumb link back to the
 * title list, a search field and buttons to add a theme, add a folder or delete the selection. The
 * constructor builds the layout, and the filter field must exist before the tree, because the tree
 * root's predicate is bound to that field's text. Tree data comes from ThemeTreeDAO. Each add or
 * delete first changes the in-memory FilterableTreeItem tree, then saves the whole modelRoot
 * through a new ThemeTreeDAO. Theme files live under the series path in "theme" as uuid.tem, and
 * double-clicking a file row opens it in the theme editor.
 */
package co.weldebex.view.series.theme;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.theme.ThemeDAO;
import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.theme.dao.ThemeTreeDAO;

import java.io.IOException;
import java.net.URL;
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
 * As an IViewPane this pane offers refresh(), which rebuilds the tree from the stored tree data
 * rather than from what is on screen.
 */
public class ThemePane extends AnchorPane implements IViewPane {

	/**
	 * Set once in the constructor and read by every builder, the DAOs, the file paths, the
	 * breadcrumb link and the editor arguments.
	 */
	private String seriesName;

	/**
	 * Assigned only inside deleteFile, just before any recursive deletion, because deletTreeItem
	 * builds its file paths from this value.
	 */
	private Path scenarioPath;
		
	/**
	 * Created by createFileter. searchTreeItemPredicate and noticeSearch read its text, and the
	 * root's predicate binding listens to its textProperty.
	 */
	private TextField filterField;

	private TreeView<ThemeCellModel> treeView;
	/**
	 * 絞り込み可能なTreeItem
	 */
	private FilterableTreeItem<ThemeCellModel> modelRoot;
	/**
	 * ファイルをTreeViewで表現可能なデータに変換するビジネスロジックインスタンス
	 */
	private ThemeTreeDAO treeDao;

	/**
	 * Handed to every ThemeCell the cell factory makes, so all cells share one map. This class
	 * itself neither reads nor writes it.
	 */
	private Map<String, ThemeCellModel> cache = new HashMap<>(); 

	/**
	 * コンストラクタ。
	 * @param seriesName
	 */
	public ThemePane(String seriesName) {
		// Must be assigned before the builder calls below, since each of them reads seriesName.
		this.seriesName = seriesName;
		
        HBox box = new HBox();
        box.setSpacing(10);
        AnchorPane.setTopAnchor(box, 10.0);
        AnchorPane.setLeftAnchor(box, 10.0);
        AnchorPane.setRightAnchor(box, 10.0);
        AnchorPane.setBottomAnchor(box, 10.0);
        this.getChildren().add(box);

        // The accordion sits on the left. The VBox to its right takes all remaining width via
        // Hgrow ALWAYS.
        Node button = createCategoryButton();
        box.getChildren().add(button);
        
        VBox vbox = new VBox();
        vbox.setSpacing(10.0);
        box.getChildren().add(vbox);
        HBox.setHgrow(vbox, Priority.ALWAYS);
		Node pankuzu = createPankuzu();
	   	vbox.getChildren().add(pankuzu);
        // The filter has to be built before createTreeView, which binds to
        // filterField.textProperty(). With the order reversed, filterField would still be null at
        // that point.
        Node filter = createFileter();
        vbox.getChildren().add(filter);
        Node treeView = createTreeView();
        vbox.getChildren().add(treeView);
        
        Node actionBar = createActionButton();
        vbox.getChildren().add(actionBar);
	}

	/**
	 * Wraps the series' SeriesButtonPane in an Accordion and opens it, so the button list is
	 * expanded from the start.
	 */
	private Node createCategoryButton() {
        Accordion accordion = new Accordion();
        SeriesButtonPane pane = new SeriesButtonPane(seriesName);
        accordion.getPanes().add(pane);
        accordion.setExpandedPane(pane);
        return accordion;
	}

	/**
	 * パンくずフィルタを実装。
	 * @return パンくずフィルタ（HBox）
	 */
	private Node createPankuzu() {
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(-5, 0, -5, 0));
		hbox.setAlignment(Pos.CENTER_LEFT);
		hbox.setSpacing(3);
		
		Hyperlink link = new Hyperlink(seriesName);
		// Names longer than 17 characters get a right padding of -4, which pulls the following ">"
		// label closer to the link.
		if (seriesName.length() > 17) {
			link.setPadding(new Insets(0, -4, 0, 0));
		}
		link.setFont(new Font(10));
		link.setMaxWidth(150);
		// Clicking the series name swaps the main center content for the TITLE_LIST pane of the
		// same series.
		link.setOnMouseClicked((event) -> {
			CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
        	Node pane = CreatePaneManage.createPane(arg);
        	ResourceManager.getInstance().changeCenterContent(pane);
		});
		hbox.getChildren().add(link);

		Label label2 = new Label(">");
        label2.setFont(new Font(10));
		hbox.getChildren().add(label2);

		Label label3 = new Label("テーマ");
        label3.setFont(new Font(12));
        label3.setTextFill(Color.RED);
		hbox.getChildren().add(label3);
		
		return hbox;
	}
	
	/**
	 * 絞り込みフィルタを実装。
	 * @return フィルタ用ペイン（HBox）
	 */
	private Node createFileter() {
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
	 * 絞り込み用検索テキストをセットする。
	 * @param text 検索するテキスト
	 */
	public void setSearchText(String text) {
		filterField.setText(text);
	}
	
	/**
	 * ツリービューを実装。
	 * @return ツリービュー
	 */
	private Node createTreeView() {
		// The root is hidden, so its children appear as the top-level rows. The fallback root
		// below has a null value, and that value is never drawn.
		treeView = new TreeView<ThemeCellModel>();
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		
        FilterableTreeItem<ThemeCellModel> rootItem = null;
		try {
			treeDao = new ThemeTreeDAO(this.seriesName);
			rootItem = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			rootItem = new FilterableTreeItem<ThemeCellModel>((ThemeCellModel) null);
		}
		modelRoot = rootItem;

		// The binding reruns searchTreeItemPredicate on every change to the filter text and pushes
		// the result into the root's predicateProperty.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
		        this::searchTreeItemPredicate,
		        filterField.textProperty()));
        modelRoot.setExpanded(true);
        
        treeView.setRoot(modelRoot);
        
		// Each cell is given this pane, the tree view, the shared cache and the series name.
		treeView.setCellFactory(view -> {
			return new ThemeCell(this, view, cache, seriesName);
		});
		
		treeView.setOnMouseClicked(event -> {
			// A double click means the primary button with a click count of at least 2, so a
			// triple click (count 3) also counts.
			boolean dclick = (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() >= 2);
			
			if (dclick && treeView.getSelectionModel().getSelectedItem() != null) {
				TreeItem<ThemeCellModel> item = treeView.getSelectionModel().getSelectedItem();
				ThemeCellModel model = item.getValue();
		
				// Only FILE rows open an editor, and folder rows are ignored. The editor class is
				// named by its fully qualified string and receives the series and the file name.
				if (model.getFileType() == FileType.FILE) {
					EditorArgs args = new EditorArgs("co.weldebex.editor.series.theme.ThemeEditor"
							, seriesName, model.getFileName());
					ResourceManager.getInstance().createEditor(args);
				}
			}
			
			// The click is consumed on every path, whether or not an editor was opened.
			event.consume();
		});
		
		return treeView;
	}
	
	/**
	 * 検索に適用するイベントをセット。
	 * @return イベント
	 */
	private TreeItemPredicate<ThemeCellModel> searchTreeItemPredicate() {
		// Null or empty text yields a null predicate instead of a method reference, so
		// noticeSearch only ever runs with a non-empty needle.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		return this::noticeSearch;
	}
	
	/**
	 * 指定行が検索条件に合致するか？
	 * @param parent 指定行
	 * @param value 指定行のセルモデル
	 * @return 合致するか
	 */
	private boolean noticeSearch(TreeItem<ThemeCellModel> parent, ThemeCellModel value) {
		// The name check is a case-insensitive substring test, so "bat" matches a name like
		// "Battle Theme". If the name does not match, SearchText.expr checks the tags against the
		// raw filter text.
		String needle = filterField.getText();
		
		if (value.getName().toLowerCase().contains(needle.toLowerCase())) {
			return true;
		}
		
		return new SearchText().expr(value.getTags(), filterField.getText(), 0);
	}

	
	/**
	 * 機能ボタン群一式を実装。
	 * @return 機能ボタン群（HBox）
	 */
	private Node createActionButton() {
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(10, 10, 10, 10));
		hbox.setSpacing(10);
    	
		/****** Addボタン ******/
        Button addDirButton = new Button();
        URL url = this.getClass().getResource("/assets/image/common/folder_add.png");
        Image image = new Image(url.toString());
        addDirButton.setGraphic(new ImageView(image));
        addDirButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(addDirButton, new Tooltip("フォルダを追加します"));

        addDirButton.setPrefWidth(200);
        addDirButton.setPrefHeight(50);
        addDirButton.setOnAction((ActionEvent t) -> {
			Optional<DialogData> data = displayDirDialog();
			
			if (data.isPresent()) {
				createDir(data.get());
			}
			t.consume();
        });
        
        /****** Addボタン ******/
        Button addButton = new Button();
        URL url0 = this.getClass().getResource("/assets/image/common/page_add.png");
        Image image0 = new Image(url0.toString());
        addButton.setGraphic(new ImageView(image0));
        addButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(addButton, new Tooltip("新しいテーマを追加します"));

        addButton.setPrefWidth(200);
        addButton.setPrefHeight(50);
        addButton.setOnAction((ActionEvent t) -> {
        	// The limit check is given only the number of top-level rows, not the nested ones.
        	// When it fails, an information alert is shown and no dialog opens.
        	if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
    			Alert alert = new Alert(Alert.AlertType.INFORMATION);
    			alert.initOwner(this.getScene().getWindow());
    			alert.initModality(Modality.WINDOW_MODAL);
    			alert.setTitle("確認");
    			alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
    			alert.showAndWait();
        		return;
        	}

			
			// An empty Optional (cancel or window close) means nothing is created.
			Optional<DialogData> data = displayDialog();
			
			if (data.isPresent()) {
				createScene(data.get());
			}
			t.consume();
        });
        
        /****** 削除ボタン ******/
        Button deleteButton = new Button();
        URL url2 = this.getClass().getResource("/assets/image/scenario/script/delete.png");
        Image image2 = new Image(url2.toString());
        deleteButton.setGraphic(new ImageView(image2));
        deleteButton.setStyle("-fx-padding: 3 3 3 3;");
        new TooltipBehavior().install(deleteButton, new Tooltip("テーマを削除します"));

        deleteButton.setPrefWidth(200);
        deleteButton.setPrefHeight(50);
        deleteButton.setOnAction((ActionEvent t) -> {
			// With nothing selected the delete button does nothing, which is the precondition
			// deleteFile relies on.
			if (treeView.getSelectionModel().isEmpty()) {
				return;
			}
			// OK ボタンと Cancel ボタンを表示
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			// 結果を表す Optional をすぐに呼ぶので showAndWait で OK
			if (alert.showAndWait().get() == ButtonType.OK) {
				deleteFile();
			}
			t.consume();
        });

        // The buttons are added in the order theme, folder, delete, which differs from the order
        // they were built in.
        hbox.getChildren().addAll(addButton, addDirButton, deleteButton);
		return hbox;
	}
	
	/**
	 * Modal name prompt offset by (+200, +300) from the ResourceManager position. The result
	 * converter returns DialogData only for the decide button and null otherwise, so cancelling
	 * gives an empty Optional.
	 */
	private Optional<DialogData> displayDialog() {
		final Dialog<DialogData> dialog = new Dialog<>();
		
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規テーマの作成");
		dialog.setHeaderText("新しいテーマを作成します。 \n" + "テーマ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		
		Label label1 = new Label("テーマ名: ");
		final TextField text1 = new TextField("新規テーマ");
        // Requesting focus is deferred with runLater so it runs after the current handler, by
        // which time the dialog is showing.
        Platform.runLater(() -> {
            text1.requestFocus();
        });
		text1.setPrefWidth(300);
		
		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);
		
		// Cancel, Decideボタンを作成
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		
		// ボタンが押されたときの結果(ユーザーの入力結果)を設定
		dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == buttonTypeOk) {
					return new DialogData(text1.getText());
				}
				return null;
			}
		});
		
		// initOwner reads this pane's scene window, so the pane must already be attached to a
		// shown scene. Modality blocks only that owner window.
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
    }
	
	/**
	 * Same flow as displayDialog, but with folder wording and a default name of "新規フォルダ".
	 */
	private Optional<DialogData> displayDirDialog() {
		final Dialog<DialogData> dialog = new Dialog<>();
		
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \n" + "フォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);
		
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);
		
		Label label1 = new Label("フォルダ名: ");
		final TextField text1 = new TextField("新規フォルダ");
        Platform.runLater(() -> {
            text1.requestFocus();
        });
		text1.setPrefWidth(300);
		
		grid.add(label1, 1, 1);
		grid.add(text1, 2, 1);
		
		// Cancel, Decideボタンを作成
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		
		// ボタンが押されたときの結果(ユーザーの入力結果)を設定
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
	 * データの再作成
	 */
	@Override
	public void refresh() {
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(
					this::searchTreeItemPredicate,
					filterField.textProperty()));
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * フォルダ作成
	 */
	private ThemeCellModel createDir(DialogData dialogData) {
		String name = dialogData.getName();
		String uuid = Utility.getUUID(7);
		ThemeCellModel model = new ThemeCellModel(FileType.DIRECTORY, uuid, name);
		FilterableTreeItem<ThemeCellModel> newNode = new FilterableTreeItem<>(model);
			
		try {
			ThemeTreeDAO tdao = new ThemeTreeDAO(this.seriesName);

			// 選択がある
			if (!treeView.getSelectionModel().isEmpty()) {
				// The cast assumes every item in the tree is a FilterableTreeItem, so that items
				// can be added through getInternalChildren.
				FilterableTreeItem<ThemeCellModel> selectedItem = (FilterableTreeItem<ThemeCellModel>)treeView.getSelectionModel().getSelectedItem();
				ThemeCellModel selectedValue = selectedItem.getValue();

				// ファイルを選択している→フォルダに対する追加
				if (selectedValue.getFileType() == FileType.FILE) {
					FilterableTreeItem<ThemeCellModel> parent = (FilterableTreeItem<ThemeCellModel>) selectedItem.getParent();
					parent.getInternalChildren().add(newNode);
				}
				// フォルダを選択している→フォルダ配下への追加
				else {
					selectedItem.getInternalChildren().add(newNode);
				}
			}
			// 選択がない
			else {
				modelRoot.getInternalChildren().add(newNode);
			}
			// The whole tree is saved, not just the new node.
			tdao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * テーマファイル作成
	 */
	private ThemeCellModel createScene(DialogData dialogData) {
		String name = dialogData.getName();
		String uuid = Utility.getUUID(7);
		// For example, the UUID "a1b2c3d" gives the file name "a1b2c3d.tem", which serves as both
		// the model's ID and its file name.
		String fileName = String.format("%s.%s", uuid, "tem");
		ThemeCellModel model = new ThemeCellModel(FileType.FILE, fileName, name);
		String seriesPathStr = Utility.getSeriesPath(seriesName).toString();
		// This path is used here only in error messages and for the rollback delete. The file
		// itself is written by ThemeDAO from the series and file name.
		Path path = Utility.getPath(seriesPathStr, "theme", fileName);

		// テーマファイルを作る
		try {
			ThemeModel themeModel = new ThemeModel();
			themeModel.setFileName(fileName);
			themeModel.setTextName(name);
			themeModel.setDescription("");
			// The relation model is initialised before the first save, so a new theme is stored
			// with an empty relation set rather than none.
			themeModel.initRelationModel();
			
			ThemeDAO dao = new ThemeDAO(seriesName, fileName);
			dao.saveData(themeModel);
		} catch (Exception e) {
			e.printStackTrace();
    		Alert alert = new Alert(AlertType.ERROR);
    		alert.setTitle("エラー");
    		alert.setHeaderText(null);
    		alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
    		
    		alert.initOwner(this.getScene().getWindow());
    		alert.initModality(Modality.WINDOW_MODAL);
    		alert.showAndWait();
			// Nothing has been added to the tree yet, so leaving here needs no rollback.
			return null;
		}
		
		// ツリービューに登録
		try {
			ThemeTreeDAO tdao = new ThemeTreeDAO(this.seriesName);
			FilterableTreeItem<ThemeCellModel> newNode = new FilterableTreeItem<>(model);	
			// 選択がある
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<ThemeCellModel> selectedItem = (FilterableTreeItem<ThemeCellModel>)treeView.getSelectionModel().getSelectedItem();
				ThemeCellModel selectedValue = selectedItem.getValue();

				// ファイルを選択している→フォルダに対する追加
				if (selectedValue.getFileType() == FileType.FILE) {
					FilterableTreeItem<ThemeCellModel> parent = (FilterableTreeItem<ThemeCellModel>) selectedItem.getParent();
					parent.getInternalChildren().add(newNode);
				}
				// フォルダを選択している→フォルダ配下への追加
				else {
					selectedItem.getInternalChildren().add(newNode);
				}
			}
			// 選択がない
			else {
				modelRoot.getInternalChildren().add(newNode);
			}
			tdao.saveData(modelRoot);
		} catch (Exception e) {
			// ツリーへの登録に失敗。作成したファイルは削除
			try {
				e.printStackTrace();
				Files.delete(path);
				
	    		Alert alert = new Alert(AlertType.ERROR);
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
	    		
	    		alert.initOwner(this.getScene().getWindow());
	    		alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
			} catch (Exception e2) {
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
	 * 行の削除を実行。
	 */
	public void deleteFile() {
		// selItem and select hold the same item. selItem is the cast form, needed for
		// getInternalChildren in the folder branch.
		FilterableTreeItem<ThemeCellModel> selItem = (FilterableTreeItem<ThemeCellModel>) treeView.getSelectionModel().getSelectedItem();
		TreeItem<ThemeCellModel> select = treeView.getSelectionModel().getSelectedItem();
		
		ThemeCellModel selectModel = select.getValue();
		// 親のTreeItemから当該行を削除
		FilterableTreeItem<ThemeCellModel> parent = (FilterableTreeItem<ThemeCellModel>) select.getParent();
		// The row leaves the in-memory tree before any disk work. If Files.delete then throws, the
		// save is skipped, so the saved tree data still lists the item.
		parent.deleteItem(selectModel.getID());
		
		// Must be set before the folder branch calls deletTreeItem, which reads scenarioPath.
		scenarioPath = Utility.getSeriesPath(seriesName);
		// 削除＝親Itemからの除去＋実体ファイルの除去
		// ファイルかフォルダかで挙動が違う
		if (selectModel.getFileType() == FileType.FILE) {
			Path filePath = Utility.getPath(scenarioPath, "theme", selectModel.getFileName());
			
			if (Files.exists(filePath)) {
				// 実体ファイルを削除
				try {
					Files.delete(filePath);
					ThemeTreeDAO tdao = new ThemeTreeDAO(this.seriesName);
					tdao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					
		    		Alert alert = new Alert(AlertType.ERROR);
		    		alert.setTitle("エラー");
		    		alert.setHeaderText(null);
		    		alert.setContentText(filePath + " が削除できませんでした。");
		    		
		    		alert.initOwner(this.getScene().getWindow());
		    		alert.initModality(Modality.WINDOW_MODAL);
		    		alert.showAndWait();
				}
			} else {
				// A tree entry whose file is already gone is simply dropped from the saved tree.
				try {
					ThemeTreeDAO tdao = new ThemeTreeDAO(this.seriesName);
					tdao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				for (TreeItem<ThemeCellModel> child : selItem.getInternalChildren()) {
					// ファイルの削除
					deletTreeItem(child);
				}
				ThemeTreeDAO tdao = new ThemeTreeDAO(this.seriesName);
				tdao.saveData(modelRoot);
				
			} catch (Exception e) {
				e.printStackTrace();
				
	    		Alert alert = new Alert(AlertType.ERROR);
	    		alert.setTitle("エラー");
	    		alert.setHeaderText(null);
	    		alert.setContentText(selItem.getValue().getName()+ " が削除できませんでした。");
	    		
	    		alert.initOwner(this.getScene().getWindow());
	    		alert.initModality(Modality.WINDOW_MODAL);
	    		alert.showAndWait();
			}
		}
		// The selection is cleared because the selected row has just been removed.
		treeView.getSelectionModel().clearSelection();
	}
	
	/**
	 * ディレクトリ削除時の下位ファイルクリア処理
	 * @param item 削除対象ファイルを表すTreeItem
	 * @throws IOException ファイルアクセス時のエラー
	 */
	private void deletTreeItem(TreeItem<ThemeCellModel> item) throws IOException {
		if (item.getValue().getFileType() == FileType.FILE) {
			Path path = Utility.getPath(scenarioPath, "theme", item.getValue().getFileName());
			Files.deleteIfExists(path);
		}
		// フォルダの場合は再帰的に各ファイルを削除
		else {
			// The cast assumes every folder item is a FilterableTreeItem, the same as everywhere
			// else in the tree.
			for (TreeItem<ThemeCellModel> child : ((FilterableTreeItem<ThemeCellModel>) item).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}
	
	
	/**
	 * Carries the name typed into either dialog. When the converter returns null, showAndWait
	 * yields an empty Optional.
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
