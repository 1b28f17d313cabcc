/*
 * Shows the targets of one series as a filterable tree, with a breadcrumb back to the series title
 * list, a search field and buttons to add a target, add a folder or delete. The tree is loaded
 * through TargetTreeDAO into modelRoot, and the filter field's text is bound to the root's
 * predicate so typing refilters it. Adding a target first writes a TargetModel file through
 * TargetDAO, then inserts a tree item and saves the whole tree. Adding a folder only changes the
 * tree before saving it. Deleting removes the item from its parent, deletes the target files on
 * disk and saves the tree again. A primary-button double-click on a target opens it in the target
 * editor.
 */
package co.weldebex.view.series.target;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.target.TargetDAO;
import co.weldebex.dao.series.target.TargetModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.target.dao.TargetTreeDAO;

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
 * Root view of the series' target page, built once per series name. As an IViewPane it exposes
 * refresh, which reloads the tree from disk.
 */
public class TargetPane extends AnchorPane implements IViewPane {
	
	/**
	 * Series whose tree is loaded and saved. It is also passed to the category pane, the
	 * breadcrumb link, each cell and the editor arguments.
	 */
	private String							seriesName;
	/**
	 * Series folder, set by deleteFile just before deletTreeItem resolves file paths against it.
	 * It stays null until the first delete.
	 */
	private Path							scenarioPath;
	private TextField						filterField;
	/**
	 * Hidden root of the tree. refresh replaces it, and every save in this class writes the whole
	 * tree starting from this root.
	 */
	private TreeView<TargetCellModel>		treeView;
	private FilterableTreeItem<TargetCellModel>	modelRoot;
	/**
	 * Set only in createTreeView and reused by refresh. The create and delete paths build their
	 * own TargetTreeDAO instances instead.
	 */
	private TargetTreeDAO						treeDao;
	/**
	 * Handed to every TargetCell the factory creates; this class does not read it itself.
	 */
	private Map<String, TargetCellModel>		cache = new HashMap<>();
	
	/**
	 * Builds the layout in a fixed order: the category accordion on the left, then a growing
	 * column with the breadcrumb, filter, tree and action buttons. createFileter must run before
	 * createTreeView, because the tree's predicate binding reads filterField.
	 */
	public TargetPane(final String seriesName) {		
		this.seriesName = seriesName;
		
		final HBox hRoot = new HBox();
		hRoot.setSpacing(10);
		// Anchoring all four sides at 10 stretches the row with the pane and leaves a 10-pixel
		// margin.
		AnchorPane.setTopAnchor(hRoot, 10.0);
		AnchorPane.setLeftAnchor(hRoot, 10.0);
		AnchorPane.setRightAnchor(hRoot, 10.0);
		AnchorPane.setBottomAnchor(hRoot, 10.0);		
		getChildren().add(hRoot);
		
		// ボタンペイン
		hRoot.getChildren().add(createCategoryButton());
				
		VBox vBox = new VBox();
		vBox.setSpacing(10);
		hRoot.getChildren().add(vBox);
		// Gives the column all the width left over after the accordion.
		HBox.setHgrow(vBox, Priority.ALWAYS);
		
		// パンクズ
		vBox.getChildren().add(createPankuzu());
		
		// フィルタ
		vBox.getChildren().add(createFileter());

		vBox.getChildren().add(createTreeView());
		
		// Create action button
		vBox.getChildren().add(createActionButton());

	}

	/**
	 * カテゴリボタン作成
	 */
	private Node createCategoryButton() {
		// Wraps the series button pane in an accordion where it is the only pane, already
		// expanded.
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);
		return accordion;
	}
	
	/**
	 * パンクズ
	 */
	private Node createPankuzu() {
		HBox hBox = new HBox();
		// Negative top and bottom padding pulls the breadcrumb row tighter against its neighbours.
		hBox.setPadding(new Insets(-5,0,-5,0));
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setSpacing(3);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a -4 right padding so the link sits closer to the
		// separator. The link width is also capped at 150.
		if(seriesName.length() > 17) {
			hyperlink.setPadding(new Insets(0, -4, 0, 0));
		}
		hyperlink.setFont(new Font(10));
		hyperlink.setMaxWidth(150);
		// Clicking the series link replaces the center content with that series' title list pane.
		hyperlink.setOnMouseClicked(e -> {
			Node pane = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(pane);
		});
		hBox.getChildren().add(hyperlink);
		
		Label label = new Label(">");
		label.setFont(new Font(10));
		hBox.getChildren().add(label);
		
		// The last crumb is a plain red label for the current page, so it is not clickable.
		Label currentLabel = new Label("ターゲット");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		hBox.getChildren().add(currentLabel);
		
		return hBox;
	}
	
	/**
	 * フィルタ
	 */
	private Node createFileter() {
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.CENTER);
		
		Label label = new Label("検索：");
		hBox.getChildren().add(label);
		
		// Kept in a field because the predicate binding and noticeSearch read its text later.
		this.filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		hBox.getChildren().add(filterField);
		
		return hBox;
	}

	/**
	 * Set the value of the filter text-field.
	 * @param filter value to set.
	 */
	public void setSearchText(final String filter) {
		// Setting the text fires the binding on the root, so the tree is refiltered at once.
		this.filterField.setText(filter);
	}
	
	/**
	 * ツリービュー
	 */

	private Node createTreeView() {
		this.treeView = new TreeView<>();
		// With the root hidden, its children appear as the top rows of the tree.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If loading fails, the trace is printed and an empty root holding null is used, so the
		// pane still opens with an empty tree.
		try {
			this.treeDao = new TargetTreeDAO(seriesName);
			this.modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			this.modelRoot = new FilterableTreeItem<>(null);
		}

		// The binding rebuilds the predicate on every text change. This is how an empty filter
		// switches the predicate back to null.
		modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		treeView.setCellFactory(p -> new TargetCell(this, p, cache, seriesName));
		
		// Only a primary-button double-click with a selected FILE item opens the editor, using
		// that item's file name. Folders and other clicks do nothing.
		treeView.setOnMouseClicked(event ->  {
			if(event.getButton().equals(MouseButton.PRIMARY)) {
				if(event.getClickCount() >= 2) {
					if(treeView.getSelectionModel().getSelectedItem() != null) {
						TargetCellModel model = treeView.getSelectionModel().getSelectedItem().getValue();
						if(model.getFileType() == FileType.FILE) {
							EditorArgs args = new EditorArgs("co.weldebex.editor.series.target.TargetEditor", seriesName, model.getFileName());
							ResourceManager.getInstance().createEditor(args);
						}
					}
				}
			}
			// Every click is consumed, whatever the button or click count.
			event.consume();
		});
		return treeView;
	}
	
	/**
	 * A null or empty filter yields a null predicate for the root. Any other text yields
	 * noticeSearch.
	 */
	private TreeItemPredicate<TargetCellModel> searchTreeItemPredicate() {

		// Return predicate which matches the name or the tags against the filter text.
		if (this.filterField.getText() == null || this.filterField.getText().isEmpty()) {
			return null;
		} else {
			return this::noticeSearch;
		}
	}
	
	/**
	 * Matches the name first, ignoring case; for example, filter "Boss" matches "final boss". Only
	 * when the name fails are the tags checked through SearchText.expr, with the raw filter text
	 * and a start of 0.
	 */
	private boolean noticeSearch(TreeItem<TargetCellModel> parent, TargetCellModel model) {
		
		String filter = this.filterField.getText();
		if (model.getName().toLowerCase().contains(filter.toLowerCase())) {
			return true;
		}
		
		return new SearchText().expr(model.getTags(), this.filterField.getText(), 0);
	}

	/**
	 * Three 200 by 50 icon buttons, each with a tooltip. They are placed in the order add, add
	 * folder, delete, which differs from the order they are created.
	 */
	private Node createActionButton() {
		HBox hBox = new HBox();
		hBox.setPadding(new Insets(10,10,10,10));
		hBox.setSpacing(10);
		
		// フォルダ追加ボタン
		Button btnAddFolder = new Button();		
		Image iAddFolder = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
        btnAddFolder.setGraphic(new ImageView(iAddFolder));
        btnAddFolder.setStyle("-fx-padding: 3 3 3 3;");
		Tooltip tooltipAddFolder = new Tooltip("フォルダを追加します");
		new TooltipBehavior().install(btnAddFolder, tooltipAddFolder);
        btnAddFolder.setPrefWidth(200);
        btnAddFolder.setPrefHeight(50);
        
		// A cancelled dialog returns an empty Optional, so createDir runs only after the OK
		// button.
		btnAddFolder.setOnAction(event -> {
			// モーダルダイアログの表示
	        Optional<DialogData> data = displayDirDialog();
	        if (data.isPresent()) {
	            createDir(data.get());
	        }	
	        event.consume();
		});


		// 追加ボタン
		Button btnAdd = new Button();		
		Image iAdd = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
        btnAdd.setGraphic(new ImageView(iAdd));
        btnAdd.setStyle("-fx-padding: 3 3 3 3;");
		Tooltip tooltipAdd = new Tooltip("新しいターゲットを追加します");
		new TooltipBehavior().install(btnAdd, tooltipAdd);
        btnAdd.setPrefWidth(200);
        btnAdd.setPrefHeight(50);
        
		btnAdd.setOnAction(event -> {
			// The number of top-level items is passed to Utility.isProductVersion; items inside
			// folders are not counted. When it returns false, an information alert is shown and no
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
        	
			// モーダルダイアログの表示
	        Optional<DialogData> data = displayDialog();
	        if (data.isPresent()) {
	            createScene(data.get());
	        }	
	        event.consume();
		});
		
		// 削除ボタン
		Button btnDelete = new Button();		
		Image iRemove = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		btnDelete.setGraphic(new ImageView(iRemove));
		btnDelete.setStyle("-fx-padding: 3 3 3 3;");
		Tooltip tooltipDelete = new Tooltip("ターゲットを削除します");
		new TooltipBehavior().install(btnDelete, tooltipDelete);
		btnDelete.setPrefWidth(200);
		btnDelete.setPrefHeight(50);
		btnDelete.setOnAction(event -> {
			// Does nothing when no tree item is selected.
			if(treeView.getSelectionModel().isEmpty()) {
				return;
			}
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			// The item is deleted only when the user presses OK in the confirmation.
			Optional<ButtonType> result = alert.showAndWait();
			ButtonType buttonType = result.get();
			if(buttonType == ButtonType.OK){
				deleteFile();
			}
	        event.consume();

		});
		
		hBox.getChildren().addAll(btnAdd, btnAddFolder, btnDelete);
		
		return hBox;
	}

	// ダイアログ
	private Optional<DialogData> displayDialog() {
        // ダイアログの作成
        Dialog<DialogData> dialog = new Dialog<>();
        // Places the dialog 200 right of and 300 below the position reported by ResourceManager.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("新規ターゲットの作成");
        dialog.setHeaderText("新しいターゲットを作成します。 \nターゲット名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        // 入力フォーム
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

        
    	dialog.getDialogPane().setContent(grid);

        {
            Label label = new Label("ターゲット名: ");
            TextField field = new TextField("新規ターゲット");
            // Deferred with runLater so focus is requested after the dialog is showing. Before
            // that, the field has no scene to take focus.
            Platform.runLater(() -> field.requestFocus());
            field.setPrefWidth(300);
            grid.add(label, 1, 1);
            grid.add(field, 2, 1);

            ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
            ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

            // Only the OK button becomes a DialogData holding the typed text. Cancel yields null,
            // which showAndWait reports as an empty Optional.
            dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            	@Override
            	public DialogData call(ButtonType b) {

            		if (b == buttonTypeOk) {
            			return new DialogData(field.getText());
            		}

            		return null;
            	}
            });
        }

       	// The owner window is blocked while the dialog is open, and showAndWait blocks the calling
       	// handler until it closes.
       	dialog.initOwner(this.getScene().getWindow());
   		dialog.initModality(Modality.WINDOW_MODAL);
       	return dialog.showAndWait();
    }
	
	// ディレクトリ作成のダイアログ
	private Optional<DialogData> displayDirDialog() {
        // ダイアログの作成
        Dialog<DialogData> dialog = new Dialog<>();
        // Same layout and result rules as displayDialog, with folder labels and a folder default
        // name.
        dialog.setX(ResourceManager.getInstance().getX() + 200);
        dialog.setY(ResourceManager.getInstance().getY() + 300);
        dialog.setTitle("フォルダの作成");
        dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
        dialog.setResizable(true);
        dialog.getDialogPane().setPrefSize(480, 320);

        // 入力フォーム
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));

    	dialog.getDialogPane().setContent(grid);

        {
            Label label = new Label("フォルダ名: ");
            TextField field = new TextField("新規フォルダ");
            Platform.runLater(() -> field.requestFocus());
            field.setPrefWidth(300);
            grid.add(label, 1, 1);
            grid.add(field, 2, 1);

            ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
            ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
            dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

            dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            	@Override
            	public DialogData call(ButtonType b) {

            		if (b == buttonTypeOk) {
            			return new DialogData(field.getText());
            		}

            		return null;
            	}
            });
        }

       	dialog.initOwner(this.getScene().getWindow());
   		dialog.initModality(Modality.WINDOW_MODAL);
       	return dialog.showAndWait();
    }
	
	/**
	 * ダイアログからの取得プロパティ
	 */
	private class DialogData {
		/**
		 * Holds the text exactly as typed, without trimming or any emptiness check, so an empty
		 * name reaches createDir or createScene unchanged.
		 */
		private String name;

		/**
		 * コンストラクタ
		 */
		DialogData(final String textName) {
			this.name = textName;
		}

		/**
		 * プロパティゲッタ：名前
		 */
		public String getName() {
			return this.name;
		}

	}
		
	/**
	 * 更新
	 */
	@Override
	public void refresh() {
		try {
			
			// Reloads the tree from treeDao and binds the filter to the new root. If loading
			// fails, only the trace is printed and the old root stays shown.
			this.modelRoot = treeDao.loadData();

			modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty()));
			treeView.setRoot(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * ディレクトリ作成
	 */
	private TargetCellModel createDir(DialogData data) {
		String name = data.getName();
		// A folder gets a generated id from Utility.getUUID(7) as its file name and the dialog
		// text as its display name. No file is written for it; only the tree is saved.
		StringBuilder file = new StringBuilder(Utility.getUUID(7));

		TargetCellModel model = new TargetCellModel(FileType.DIRECTORY, file.toString(), name);
		FilterableTreeItem<TargetCellModel> item = new FilterableTreeItem<TargetCellModel>(model);

		try {
			TargetTreeDAO dao = new TargetTreeDAO(seriesName);
			// Placement rule: with a FILE selected, the new item becomes its sibling under the
			// same parent. With a folder selected, it is appended to that folder. With nothing
			// selected, it goes at the top level.
			if (treeView.getSelectionModel().isEmpty() == false) {
				FilterableTreeItem<TargetCellModel> selectedItem = (FilterableTreeItem<TargetCellModel>) this.treeView.getSelectionModel().getSelectedItem();
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<TargetCellModel> parent = (FilterableTreeItem<TargetCellModel>) selectedItem.getParent();
					parent.getInternalChildren().add(item);
				} else {
					FilterableTreeItem<TargetCellModel> current = selectedItem;
					current.getInternalChildren().add(item);
				}
			} else {
				this.modelRoot.getInternalChildren().add(item);
			}

			// Saves the whole tree from modelRoot. On failure the item stays in the view and only
			// a trace is printed.
			dao.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * ファイル保存
	 */
	private TargetCellModel createScene(DialogData data) {

		// Create target cell
		String name = data.getName();
		StringBuilder file = new StringBuilder(Utility.getUUID(7));
		// The file name is the generated id plus ".tge"; for example, an id X gives X.tge.
		file.append(".").append("tge");

		TargetCellModel model = new TargetCellModel(FileType.FILE, file.toString(), name);
		
		String basePath = Utility.getSeriesPath(seriesName).toString();
		// The series folder's target subfolder plus the file name. It is used in the error
		// messages and for the rollback delete.
		Path createPath = Utility.getPath(basePath, "target", file.toString());
		
		// Editorとして開くためにTargetModelを書き込む
		try {
			// The target file is written before the tree changes so the editor has a file to open.
			// If writing fails, an error alert is shown and null is returned with the tree
			// untouched.
			TargetModel target = new TargetModel();
			target.setFileName(file.toString());
			target.setTextName(name);

			// デフォルト値
			target.setDescription("");

			TargetDAO dao = new TargetDAO(seriesName, file.toString());
			dao.saveData(target);
		} catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(createPath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}
		
		// TreeItemへの追加
		try {
			TargetTreeDAO dao = new TargetTreeDAO(seriesName);
			// Same placement rule as createDir.
			FilterableTreeItem<TargetCellModel> item = new FilterableTreeItem<TargetCellModel>(model);
			if (treeView.getSelectionModel().isEmpty() == false) {
				FilterableTreeItem<TargetCellModel> selectedItem = (FilterableTreeItem<TargetCellModel>) this.treeView.getSelectionModel().getSelectedItem();
				if (selectedItem.getValue().getFileType() == FileType.FILE) {
					FilterableTreeItem<TargetCellModel> parent = (FilterableTreeItem<TargetCellModel>) selectedItem.getParent();
					parent.getInternalChildren().add(item);
				} else {
					FilterableTreeItem<TargetCellModel> current = selectedItem;
					current.getInternalChildren().add(item);
				}
			} else {
				this.modelRoot.getInternalChildren().add(item);
			}

			dao.saveData(modelRoot);
		} catch (Exception e) {
			// If inserting or saving the tree fails, the target file written above is deleted so
			// no file is left without a tree entry. If that delete also fails, the alert asks the
			// user to remove the file by hand. Either way the item may already be in the view.
			try {
				e.printStackTrace();
				Files.delete(createPath);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(createPath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e2) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(createPath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();				
			}
		}

		// Returns the model after a rollback too; the button handler ignores the return value.
		return model;
	}

	/**
	 * 選択中のターゲットまたはフォルダを削除
	 */
	public void deleteFile() {
		// Needs a selected item, which the delete button checks before calling.
		FilterableTreeItem<TargetCellModel> treeItem = (FilterableTreeItem<TargetCellModel>) treeView.getSelectionModel().getSelectedItem();
	
		// The item is removed from its parent by the model's ID before any file is touched.
		TargetCellModel selectedModel = treeView.getSelectionModel().getSelectedItem().getValue();
		((FilterableTreeItem<TargetCellModel>)treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(selectedModel.getID());
		// For a target, its file is deleted if present and the tree is saved. If either step
		// fails, an alert is shown, but the item is already gone from the view.
		if (selectedModel.getFileType() == FileType.FILE) {		
			scenarioPath = Utility.getSeriesPath(seriesName);
			final Path targetFile = Utility.getPath(scenarioPath, "target", selectedModel.getFileName());
			if (Files.exists(targetFile)) {
				try {
					Files.delete(targetFile);
					TargetTreeDAO treeDao = new TargetTreeDAO(seriesName);
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(targetFile + " が削除できませんでした。");
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				// With no file on disk, only the tree is saved, and a failure prints just the
				// trace.
				try {
					TargetTreeDAO treeDao = new TargetTreeDAO(seriesName);
					treeDao.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// For a folder, scenarioPath must be set before deletTreeItem runs because that method
			// reads it. Every descendant target file is removed, then the tree is saved.
			scenarioPath = Utility.getSeriesPath(seriesName);
			try {
				for(TreeItem<TargetCellModel> item : treeItem.getInternalChildren()) {
					deletTreeItem(item);
				}
				TargetTreeDAO treeDao = new TargetTreeDAO(seriesName);
				treeDao.saveData(modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(treeItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// Clears the selection so the removed item does not stay selected.
		treeView.getSelectionModel().clearSelection();
	}
	

	/**
	 * Walks the subtree depth-first. A FILE deletes its file under scenarioPath's target
	 * subfolder, with no error if it is missing. A folder recurses into all its children and has
	 * no file of its own. An IOException stops the walk, leaving any later files in place.
	 */
	private void deletTreeItem(TreeItem<TargetCellModel> treeItem) throws IOException {
		if(treeItem.getValue().getFileType() == FileType.FILE) {
			final Path targetFile = Utility.getPath(scenarioPath, "target", treeItem.getValue().getFileName());
			Files.deleteIfExists(targetFile);			
		} else {
			for(TreeItem<TargetCellModel> child: ((FilterableTreeItem<TargetCellModel>) treeItem).getInternalChildren()) {
				deletTreeItem(child);
			}
		}
	}
}
