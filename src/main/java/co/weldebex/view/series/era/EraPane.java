/*
 * Shows and edits one series' era tree as a JavaFX pane: a series button accordion, a breadcrumb,
 * a filter field, the tree and add/delete buttons. The tree comes from EraTreeDAO, and its root's
 * predicate is bound to the filter text so typing refilters it. Folders exist only as tree nodes.
 * Each era is also its own ".era" file written through EraDAO. Every add or delete changes the
 * in-memory tree first, then writes the whole root back through a new EraTreeDAO. Double-clicking
 * an era opens its editor through ResourceManager.
 */
package co.weldebex.view.series.era;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.era.dao.EraTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.Observable;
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

public class EraPane extends AnchorPane implements IViewPane
{
	/** シリーズ名 */
	private String seriesName;

	/** シリーズパス */
	private Path scenarioPath;

	/** テキストフィルター */
	private TextField filterField;

	/** 年号ツリー */
	private TreeView<EraCellModel> treeView;

	/** ルートItem */
	private FilterableTreeItem<EraCellModel> modelRoot;

	/**
	 * Kept so refresh can reload the tree with the same series name as the constructor.
	 */
	private EraTreeDAO treeDao;

	/**
	 * One map shared by every EraCell this tree view creates, passed to the cell factory.
	 */
	private Map<String, EraCellModel> cache = new HashMap<>();

	public EraPane(String seriesName)
	{
		// Child order matters: createFileter must run before createTreeView, because the tree's
		// predicate binding reads filterField.textProperty().
		this.seriesName = seriesName;

		HBox box = new HBox();
		box.setSpacing(10.0D);
		// The outer HBox is pinned 10 pixels from all four edges, so it fills the pane.
		setTopAnchor(box, 10.0D);
		setLeftAnchor(box, 10.0D);
		setRightAnchor(box, 10.0D);
		setBottomAnchor(box, 10.0D);
		getChildren().add(box);

		box.getChildren().add(createCategoryButton());

		VBox contentBox = new VBox();
		contentBox.setSpacing(10.0D);
		box.getChildren().add(contentBox);
		HBox.setHgrow(contentBox, Priority.ALWAYS);

		contentBox.getChildren().add(createPankuzu());
		contentBox.getChildren().add(createFileter());
		contentBox.getChildren().add(createTreeView());
		contentBox.getChildren().add(createActionButton());
	}

	private Node createCategoryButton()
	{
		Accordion accordion = new Accordion();
		SeriesButtonPane pane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(pane);
		accordion.setExpandedPane(pane);

		return accordion;
	}

	private Node createPankuzu()
	{
		HBox box = new HBox();
		// The negative top and bottom insets pull the breadcrumb row tighter against its
		// neighbours in the VBox.
		box.setPadding(new Insets(-5.0D, 0.0D, -5.0D, 0.0D));
		box.setAlignment(Pos.CENTER_LEFT);
		box.setSpacing(3.0D);

		Hyperlink hyperlink = new Hyperlink(seriesName);
		// Names longer than 17 characters, for example an 18-character one, get a -4 right inset,
		// which draws the ">" separator closer to the link.
		if (seriesName.length() > 17)
			hyperlink.setPadding(new Insets(0.0D, -4.0D, 0.0D, 0.0D));
		hyperlink.setFont(new Font(10.0D));
		hyperlink.setMaxWidth(150.0D);
		hyperlink.setOnMouseClicked(event ->
		{
			// Clicking the series link replaces the main centre content with the TITLE_LIST pane
			// for this series.
			CreatePaneArg arg = new CreatePaneArg(ResourceType.TITLE_LIST, seriesName);
			Node node = CreatePaneManage.createPane(arg);
			ResourceManager.getInstance().changeCenterContent(node);
		});
		box.getChildren().add(hyperlink);

		Label label = new Label(">");
		label.setFont(new Font(10.0D));
		box.getChildren().add(label);

		label = new Label("年号");
		label.setFont(new Font(12.0D));
		label.setTextFill(Color.RED);
		box.getChildren().add(label);

		return box;
	}

	private Node createFileter()
	{
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);

		Label label = new Label("検索：");
		box.getChildren().add(label);

		this.filterField = new TextField();
		HBox.setHgrow(this.filterField, Priority.ALWAYS);
		box.getChildren().add(this.filterField);
		return box;
	}

	/**
	 * Setting the text fires the bound predicate, so the tree refilters immediately.
	 */
	public void setSearchText(String search) { this.filterField.setText(search); }

	/**
	 * Returns null, not a predicate, when the field is null or empty. The bound predicate property
	 * is therefore cleared rather than set to something that matches everything.
	 */
	private TreeItemPredicate<EraCellModel> searchTreeItemPredicate()
	{
		if ((this.filterField.getText() == null) || (this.filterField.getText().isEmpty()))
			return null;
		return this::noticeSearch;
	}

	/**
	 * A name match is a case-insensitive substring test. Failing that, the raw, not lowercased,
	 * filter text is handed to SearchText.expr along with the model's tags.
	 */
	private boolean noticeSearch(TreeItem<EraCellModel> item, EraCellModel model)
	{
		String text = this.filterField.getText();
		if (model.getName().toLowerCase().contains(text.toLowerCase()))
			return true;
		return new SearchText().expr(model.getTags(), this.filterField.getText(), 0);
	}

	private Node createTreeView()
	{
		this.treeView = new TreeView();
		this.treeView.setShowRoot(false);
		VBox.setVgrow(this.treeView, Priority.ALWAYS);
		try
		{
			this.treeDao = new EraTreeDAO(this.seriesName);
			this.modelRoot = this.treeDao.loadData();
		}
		catch (Exception e) {
			e.printStackTrace();
			// If loading fails, an empty root with a null value is used so the pane can still be
			// built and the binding below has something to attach to.
			this.modelRoot = new FilterableTreeItem<EraCellModel>((EraCellModel) null); }
		// The binding recomputes searchTreeItemPredicate each time the filter text changes.
		// refresh must repeat it for any new root.
		this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, new Observable[] { this.filterField.textProperty() }));

		this.modelRoot.setExpanded(true);
		this.treeView.setRoot(this.modelRoot);

		// Each cell gets this pane, the view, the shared cache and the series name.
		this.treeView.setCellFactory(view -> new EraCell(this, view, this.cache, this.seriesName));

		this.treeView.setOnMouseClicked(event ->
		{
			// Only a primary-button click with a count of two or more counts. Folders are ignored,
			// and the event is consumed in every case.
			boolean doubleClick = (event.getButton().equals(MouseButton.PRIMARY)) && (event.getClickCount() >= 2);
			if (doubleClick)
				if (this.treeView.getSelectionModel().getSelectedItem() != null)
				{
					EraCellModel model = (EraCellModel)((TreeItem)this.treeView.getSelectionModel().getSelectedItem()).getValue();
					if (model.getFileType() == FileType.FILE)
					{
						// The editor is named by its fully qualified class name and receives the
						// series name and the era's file name.
						EditorArgs args = new EditorArgs("co.weldebex.editor.series.era.EraEditor", this.seriesName, model.getFileName());
						ResourceManager.getInstance().createEditor(args);
					}
				}
			event.consume();
		});
		return this.treeView;
	}

	private Node createActionButton()
	{
		HBox box = new HBox();
		box.setPadding(new Insets(10.0D, 10.0D, 10.0D, 10.0D));
		box.setSpacing(10.0D);

		Button addDirButton = new Button();
		Image addDirImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		addDirButton.setGraphic(new ImageView(addDirImage));
		addDirButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addDirButton, new Tooltip("フォルダを追加します"));
		addDirButton.setPrefWidth(200.0D);
		addDirButton.setPrefHeight(50.0D);

		addDirButton.setOnAction(event ->
		{
			Optional<EraPane.DialogData> ret = displayDirDialog();
			if (ret.isPresent())
				createDir(ret.get());
			event.consume();
		});

		Button addEraButton = new Button();
		Image addEraImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		addEraButton.setGraphic(new ImageView(addEraImage));
		addEraButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addEraButton, new Tooltip("新しい年号を追加します"));
		addEraButton.setPrefWidth(200.0D);
		addEraButton.setPrefHeight(50.0D);

		addEraButton.setOnAction(event ->
		{
			// 未登録版では登録数に制限がある
			if (!Utility.isProductVersion(this.modelRoot.getChildren().size()))
			{
				// Reached when Utility.isProductVersion rejects the number of top-level tree
				// children. Items nested inside folders are not part of that count.
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			// An empty Optional means the dialog was cancelled, so nothing is created.
			Optional<EraPane.DialogData> ret = displayDialog();
			if (ret.isPresent())
				createScene(ret.get());
			event.consume();
		});

		Button deleteButton = new Button();
		Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(deleteButton, new Tooltip("年号を削除します"));
		deleteButton.setPrefWidth(200.0D);
		deleteButton.setPrefHeight(50.0D);

		deleteButton.setOnAction(event ->
		{
			// With no selection there is nothing to delete, and no confirmation is shown.
			if (this.treeView.getSelectionModel().isEmpty()) {
				return;
			}

			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			if (alert.showAndWait().get() == ButtonType.OK)
				deleteFile();
			event.consume();
		});

		// The display order is era, folder, delete, which differs from the order the buttons are
		// built in.
		box.getChildren().addAll(new Node[] { addEraButton, addDirButton, deleteButton });
		return box;
	}

	/**
	 * Opens a window-modal dialog offset 200/300 from the main window's position. The result
	 * converter yields DialogData only for the OK button, so cancelling or closing gives an empty
	 * Optional. The entered name is passed on unvalidated, so an empty string is possible.
	 */
	private Optional<DialogData> displayDialog()
	{
		Dialog dialog = new Dialog();
		dialog.setX(ResourceManager.getInstance().getX() + 200.0D);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0D);
		dialog.setTitle("新規年号の作成");
		dialog.setHeaderText("新しい年号を作成します。 \n年号名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480.0D, 320.0D);

		GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10.0D);
		pane.setVgap(10.0D);
		pane.setPadding(new Insets(20.0D, 35.0D, 20.0D, 35.0D));
		dialog.getDialogPane().setContent(pane);

		Label label = new Label("年号名: ");
		TextField nameField = new TextField("新規年号");
		// Deferred with runLater so the focus request runs after the dialog is on screen.
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300.0D);

		pane.add(label, 1, 1);
		pane.add(nameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(new ButtonType[] { cancelButtonType, buttonTypeOk });

		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public EraPane.DialogData call(ButtonType buttonType) {
				if (buttonType == buttonTypeOk)
					return new EraPane.DialogData(nameField.getText());
				return null; } } );
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * Same dialog as displayDialog, with only the title, header and default text changed for
	 * naming a folder.
	 */
	private Optional<DialogData> displayDirDialog() {
		Dialog dialog = new Dialog();
		dialog.setX(ResourceManager.getInstance().getX() + 200.0D);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0D);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480.0D, 320.0D);

		GridPane pane = new GridPane();
		pane.setAlignment(Pos.CENTER);
		pane.setHgap(10.0D);
		pane.setVgap(10.0D);
		pane.setPadding(new Insets(20.0D, 35.0D, 20.0D, 35.0D));
		dialog.getDialogPane().setContent(pane);

		Label label = new Label("フォルダ名: ");
		TextField nameField = new TextField("新規フォルダ");
		Platform.runLater(() -> nameField.requestFocus());
		nameField.setPrefWidth(300.0D);

		pane.add(label, 1, 1);
		pane.add(nameField, 2, 1);

		ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(new ButtonType[] { cancelButtonType, buttonTypeOk });

		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public EraPane.DialogData call(ButtonType buttonType) {
				if (buttonType == buttonTypeOk)
					return new EraPane.DialogData(nameField.getText());
				return null; } } );
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	@Override
	public void refresh()
	{
		try
		{
			this.modelRoot = this.treeDao.loadData();

			this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate, new Observable[] { this.filterField.textProperty() }));

			this.treeView.setRoot(this.modelRoot);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a DIRECTORY model with a 7-character id from Utility.getUUID. Where it goes depends
	 * on the selection: a selected file puts it in that file's parent, a selected folder puts it
	 * inside that folder, and no selection puts it under the root. The whole tree is then saved. A
	 * save failure is only printed, and the model is still returned with the item already in the
	 * tree.
	 */
	private EraCellModel createDir(DialogData data)
	{
		String name = data.getName();

		String id = Utility.getUUID(7);
		EraCellModel model = new EraCellModel(FileType.DIRECTORY, id, name);
		FilterableTreeItem item = new FilterableTreeItem(model);
		try
		{
			EraTreeDAO dao = new EraTreeDAO(this.seriesName);

			if (!this.treeView.getSelectionModel().isEmpty())
			{
				FilterableTreeItem selectedItem = (FilterableTreeItem)this.treeView.getSelectionModel().getSelectedItem();
				if (((EraCellModel)selectedItem.getValue()).getFileType() == FileType.FILE) {
					((FilterableTreeItem)selectedItem.getParent()).getInternalChildren().add(item);
				} else {
					selectedItem.getInternalChildren().add(item);
				}
			} else {
				this.modelRoot.getInternalChildren().add(item);
			}

			dao.saveData(this.modelRoot);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Works in two phases. First it writes the era file (named id + ".era", so id X gives X.era)
	 * through EraDAO. Then it inserts the tree item with the same placement rule as createDir and
	 * saves the tree. If the file write fails, the method alerts and returns null without touching
	 * the tree. If the tree step fails, the file just written is deleted.
	 */
	private EraCellModel createScene(DialogData data)
	{
		String name = data.getName();

		String id = Utility.getUUID(7);
		String fileName = id + "." + "era";
		EraCellModel model = new EraCellModel(FileType.FILE, fileName, name);

		 String path = Utility.getSeriesPath(this.seriesName).toString();

		// Used only for alert text and for deleting the file when the tree step fails.
		Path filePath = Utility.getPath(path, "era", fileName);
		try
		{
			EraModel eraModel = new EraModel();
			eraModel.setFileName(fileName);
			eraModel.setTextName(name);
			eraModel.setDescription("");

			new EraDAO(this.seriesName, fileName).saveData(eraModel);
		}
		catch (Exception e) {
			e.printStackTrace();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(filePath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		try
		{
			EraTreeDAO dao = new EraTreeDAO(this.seriesName);
			FilterableTreeItem item = new FilterableTreeItem(model);

			if (!this.treeView.getSelectionModel().isEmpty())
			{
				FilterableTreeItem selectedItem = (FilterableTreeItem)this.treeView.getSelectionModel().getSelectedItem();
				if (((EraCellModel)selectedItem.getValue()).getFileType() == FileType.FILE) {
					((FilterableTreeItem)selectedItem.getParent()).getInternalChildren().add(item);
				} else {
					selectedItem.getInternalChildren().add(item);
				}
			} else {
				this.modelRoot.getInternalChildren().add(item);
			}

			dao.saveData(this.modelRoot);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// If this delete also throws, the inner catch tells the user to remove the file by
				// hand.
				Files.delete(filePath);
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(filePath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			} catch (Exception e1) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(filePath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		return model;
	}

	/**
	 * Expects a selection; the delete button checks for one before calling. The item is first
	 * detached from its parent by ID, then its files are removed, then the tree is saved, and
	 * finally the selection is cleared.
	 */
	public void deleteFile() {
		FilterableTreeItem selectedItem = (FilterableTreeItem)this.treeView.getSelectionModel().getSelectedItem();
		EraCellModel model = (EraCellModel)((TreeItem)this.treeView.getSelectionModel().getSelectedItem()).getValue();

		((FilterableTreeItem)((TreeItem)this.treeView.getSelectionModel().getSelectedItem()).getParent()).deleteItem(model.getID());

		if (model.getFileType() == FileType.FILE) {
			// The file path is series path, then "era", then the model's file name. A file that is
			// already missing just leads to saving the tree.
			this.scenarioPath = Utility.getSeriesPath(this.seriesName);

			Path file = Utility.getPath(this.scenarioPath, "era", model.getFileName());
			if (Files.exists(file))
			{
				try
				{
					Files.delete(file);
					new EraTreeDAO(this.seriesName).saveData(this.modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(file + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			} else {
				try
				{
					new EraTreeDAO(this.seriesName).saveData(this.modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// scenarioPath must be set before deletTreeItem runs, because the recursive method
			// reads it to build every file path.
			this.scenarioPath = Utility.getSeriesPath(this.seriesName);
			try
			{
				// Walks getInternalChildren rather than getChildren. The detached item still holds
				// its children, so they can be walked here. An IOException skips the remaining
				// children and the tree save.
				for (Iterator localIterator = selectedItem.getInternalChildren().iterator(); localIterator.hasNext(); ) { Object item = localIterator.next();
				deletTreeItem((TreeItem)item);
			}

				new EraTreeDAO(this.seriesName).saveData(this.modelRoot);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(((EraCellModel)selectedItem.getValue()).getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		this.treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Recursively deletes the era file of each FILE node under the given item. deleteIfExists
	 * means an already-missing file does not throw. Any other IOException propagates to
	 * deleteFile's catch.
	 */
	private void deletTreeItem(TreeItem<EraCellModel> treeItem) throws IOException {
		if (treeItem.getValue().getFileType() == FileType.FILE) {
			Files.deleteIfExists(Utility.getPath(this.scenarioPath, "era", treeItem.getValue().getFileName()));
		} else {
			for (Iterator localIterator = ((FilterableTreeItem<EraCellModel>) treeItem).getInternalChildren().iterator(); localIterator.hasNext(); ) { Object item = localIterator.next();
			deletTreeItem((TreeItem)item);
		}
		}
	}

	/**
	 * Carries the name typed into either creation dialog from its result converter to createDir or
	 * createScene.
	 */
	private class DialogData
	{
		private String name;

		DialogData(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return this.name;
		}
	}
}
