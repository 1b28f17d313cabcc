/*
 * Shows the manuscripts of one scenario as a tree whose root is hidden, and lets the user open,
 * create, copy, delete and commit them. The constructor builds the breadcrumb, the tree and a
 * button bar, and loads the root through a ScriptTreeDAO. Each button handler reads the current
 * selection and the modelRoot field at the moment it fires. Create and copy write a manuscript
 * file through ManuscriptDAO and then record it at the head of the saved tree. Commit instead
 * writes a completion file and records it in the completion tree. The in-memory root and the saved
 * tree are updated separately, each with the new item at index 0, so their order matches.
 */
package co.weldebex.view.scenario.script;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.scenario.completion.CompletionDAO;
import co.weldebex.dao.scenario.completion.CompletionModel;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.ScenarioButtonPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.scenario.completion.CompletionCellModel;
import co.weldebex.view.scenario.completion.dao.CompletionTreeDAO;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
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
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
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
import utility.tooltip.TooltipBehavior;

public class ScriptPane extends AnchorPane implements IViewPane
{
	/**
	 * The three names identify the scenario; every DAO, path and editor call in this class passes
	 * them in this series, title, scenario order.
	 */
	private String seriesName;
	private String titleName;
	private String scenarioName;

	private TreeView<ScriptCellModel> treeView;
	/**
	 * Root of the displayed tree, replaced by refresh; handlers read this field when they run, so
	 * they always act on the current root.
	 */
	private FilterableTreeItem<ScriptCellModel> modelRoot;
	private ScriptTreeDAO treeDao;
	/**
	 * One map handed to every ScriptCell the cell factory creates, so all cells of this view share
	 * it.
	 */
	private Map<String, ScriptCellModel> cache = new HashMap<String, ScriptCellModel>();

	public ScriptPane(String seriesName, String titleName, String scenarioName)
	{
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;

		HBox rootPane = new HBox();
		rootPane.setSpacing(10.0);
		AnchorPane.setTopAnchor(rootPane, 10.0);
		AnchorPane.setLeftAnchor(rootPane, 10.0);
		AnchorPane.setRightAnchor(rootPane, 10.0);
		AnchorPane.setBottomAnchor(rootPane, 10.0);
		this.getChildren().add(rootPane);


		Accordion menu = new Accordion();
		SeriesButtonPane seriesBtn = new SeriesButtonPane(seriesName);
		menu.getPanes().add(seriesBtn);
		TitleButtonPane titleBtn = new TitleButtonPane(seriesName, titleName);
		menu.getPanes().add(titleBtn);
		ScenarioButtonPane scenarioBtn = new ScenarioButtonPane(seriesName, titleName, scenarioName);
		menu.getPanes().add(scenarioBtn);
		menu.setExpandedPane(scenarioBtn);
		rootPane.getChildren().add(menu);

		VBox content = new VBox();
		content.setSpacing(10.0);
		rootPane.getChildren().add(content);
		HBox.setHgrow(content, Priority.ALWAYS);

		HBox topPane = new HBox();
		topPane.setPadding(new Insets(-5, 0, -5, 0));
		topPane.setAlignment(Pos.CENTER_LEFT);
		topPane.setSpacing(3.0);
			Hyperlink seriesLink = new Hyperlink(seriesName);
			// Names longer than 6 characters get a negative right inset, and every link is capped
			// at 50 pixels wide, so long names are cut rather than widening the breadcrumb.
			if(seriesName.length() > 6) seriesLink.setPadding(new Insets(0,-4,0,0));
			seriesLink.setFont(new Font(10.0));
			seriesLink.setMaxWidth(50.0);
			seriesLink.setOnMouseClicked(event -> {
				// Each breadcrumb link replaces the centre content with the pane one level up: the
				// title list for the series, the scenario list for the title, and the route pane
				// for the scenario.
				Node p = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
				ResourceManager.getInstance().changeCenterContent(p);
			});
			topPane.getChildren().add(seriesLink);
				Label breadLabel1 = new Label(">");
				breadLabel1.setFont(new Font(10.0));
				topPane.getChildren().add(breadLabel1);
			Hyperlink titleLink = new Hyperlink(titleName);
			if(titleName.length() > 6) titleLink.setPadding(new Insets(0,-4,0,0));
			titleLink.setFont(new Font(10.0));
			titleLink.setMaxWidth(50.0);
			titleLink.setOnMouseClicked(event -> {
				Node p = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
				ResourceManager.getInstance().changeCenterContent(p);
			});
			topPane.getChildren().add(titleLink);
				Label breadLabel2 = new Label(">");
				breadLabel2.setFont(new Font(10.0));
				topPane.getChildren().add(breadLabel2);
			Hyperlink scenarioLink = new Hyperlink(scenarioName);
			if(scenarioName.length() > 6) scenarioLink.setPadding(new Insets(0,-4,0,0));
			scenarioLink.setFont(new Font(10.0));
			scenarioLink.setMaxWidth(50.0);
			scenarioLink.setOnMouseClicked(event -> {
				Node p = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.ROUTE, seriesName, titleName, scenarioName));
				ResourceManager.getInstance().changeCenterContent(p);
			});
			topPane.getChildren().add(scenarioLink);
				Label breadLabel3 = new Label(">");
				breadLabel3.setFont(new Font(10.0));
				topPane.getChildren().add(breadLabel3);
			Label breadLabel5 = new Label("原稿");
			breadLabel5.setFont(new Font(12.0));
			breadLabel5.setTextFill(Color.RED);
			topPane.getChildren().add(breadLabel5);
		content.getChildren().add(topPane);

		treeView = new TreeView<ScriptCellModel>();
		treeView.setShowRoot(false);
		content.getChildren().add(treeView);
		VBox.setVgrow(treeView, Priority.ALWAYS);; // ツリービューの縦幅を可変に設定

		// If the DAO cannot be built or cannot load, the view falls back to an empty root holding
		// a null value; that value is never drawn because the root is hidden.
		try
		{
			treeDao = new ScriptTreeDAO(this.seriesName, this.titleName, this.scenarioName);
			modelRoot = treeDao.loadData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<ScriptCellModel>((ScriptCellModel) null);
		}
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot); // ルートノードをツリービューに設定

		treeView.setCellFactory(new Callback<TreeView<ScriptCellModel>, TreeCell<ScriptCellModel>>()
		{
			@Override
			public TreeCell<ScriptCellModel> call(TreeView<ScriptCellModel> param)
			{
				// A new cell receives the shared cache and the scenario names, so each cell can
				// work out its own file location.
				return new ScriptCell(param, cache, seriesName, titleName, scenarioName);
			}
		});

		// Only a primary-button click with a count of 2 or more, made while an item is selected,
		// opens the editor. The editor class is named by string and given the selected entry's
		// file name. Every click is consumed, whether or not it opened anything.
		treeView.setOnMouseClicked(event-> {
			boolean doubleClicked = event.getButton().equals(MouseButton.PRIMARY) && (event.getClickCount() >= 2);
			if(doubleClicked && !treeView.getSelectionModel().isEmpty())
			{
				ScriptCellModel data = treeView.getSelectionModel().getSelectedItem().getValue();
				EditorArgs args = new EditorArgs("co.weldebex.editor.scenario.script.ScriptEditor", seriesName,
						titleName, scenarioName, data.getFileName());
				ResourceManager.getInstance().createEditor(args);
			}
			event.consume();
		});

		HBox btnBar = new HBox();
		btnBar.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		btnBar.setSpacing(10.0);

			Button newBtn = new Button("新規");
			newBtn.setAlignment(Pos.CENTER);
			new TooltipBehavior().install(newBtn, new Tooltip("空の原稿を生成します"));
			newBtn.setPrefWidth(200.0);
			newBtn.setPrefHeight(50.0);
			newBtn.setOnAction(event -> {
				// Utility.isProductVersion is given the number of entries now in the list; when it
				// returns false, an information alert is shown and nothing is created.
				if(!Utility.isProductVersion(modelRoot.getChildren().size()))
				{
					Alert alert = new Alert(AlertType.INFORMATION);
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
				}
				Optional<DialogData> result = displayDialog();
				if(result.isPresent())
				{
					// createScript returns null only when writing the manuscript file fails, so
					// nothing is added to the view in that case.
					ScriptCellModel model = createScript(result.get());
					if(model != null)
					{
						FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<ScriptCellModel>(model);
						// Insert at index 0 to match createScript, which puts the same entry at
						// the head of the saved tree.
						modelRoot.getInternalChildren().add(0, item);
					}
				}
				event.consume();
			});
			btnBar.getChildren().add(newBtn);

			Button completeBtn = new Button("コミット");
			completeBtn.setAlignment(Pos.CENTER);
			new TooltipBehavior().install(completeBtn, new Tooltip("原稿を完成稿（編集不可）に確定します"));
			completeBtn.setPrefWidth(200.0);
			completeBtn.setPrefHeight(50.0);
			completeBtn.setOnAction(event -> {
				try
				{
					// With nothing selected there is nothing to commit; the early return skips
					// event.consume.
					if(treeView.getSelectionModel().isEmpty()) return;
					// 選択されている場合
					Alert alert = new Alert(AlertType.CONFIRMATION);
					alert.setTitle("コミット確認");
					alert.setContentText("本当にコミットしてよろしいですか？");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					if(alert.showAndWait().get() == ButtonType.OK)
					{
						ScriptCellModel scriptData = 
								treeView.getSelectionModel().getSelectedItem().getValue();
						// Commit leaves the manuscript and this view unchanged; it only adds a
						// completion file and a completion tree entry.
						createCompletion(scriptData);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				event.consume();
			});
			btnBar.getChildren().add(completeBtn);

			Button copyBtn = new Button("コピー");
			copyBtn.setAlignment(Pos.CENTER);
			new TooltipBehavior().install(copyBtn, new Tooltip("原稿を編集可能な状態でコピーします"));
			copyBtn.setPrefWidth(200.0);
			copyBtn.setPrefHeight(50.0);
			copyBtn.setOnAction(event -> {
				// Same entry-count gate as the New button, checked before the name dialog opens.
				if(!Utility.isProductVersion(modelRoot.getChildren().size()))
				{
					Alert alert = new Alert(AlertType.INFORMATION);
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.setTitle("確認");
					alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
					alert.showAndWait();
					return;
				}
				Optional<DialogData> result = displayDialog();
				if(result.isPresent())
				{
					// copyScript reads the selection again when it runs, and returns null when
					// nothing is selected or the source cannot be read.
					ScriptCellModel model = copyScript(result.get());
					if(model != null)
					{
						FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<ScriptCellModel>(model);
						modelRoot.getInternalChildren().add(0, item);
					}
				}
				event.consume();
			});
			btnBar.getChildren().add(copyBtn);

			Button deleteBtn = new Button("削除");
			deleteBtn.setAlignment(Pos.CENTER);
			new TooltipBehavior().install(deleteBtn, new Tooltip("原稿を削除します"));
			deleteBtn.setPrefWidth(200.0);
			deleteBtn.setPrefHeight(50.0);
			deleteBtn.setOnAction(event -> {
				if(treeView.getSelectionModel().isEmpty()) return;
				// 選択されている場合
				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setTitle("削除確認");
				alert.setContentText("本当に削除してよろしいですか？");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				if(alert.showAndWait().get() == ButtonType.OK)
				{
					ScriptCellModel data =  treeView.getSelectionModel().getSelectedItem().getValue();
					((FilterableTreeItem<ScriptCellModel>)treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(data.getID());
					Path deletePath = Utility.getPath(Utility.getScenarioPath(seriesName, titleName, scenarioName), "manuscript", data.getFileName());
					try
					{
						// Files.delete comes first in this try, so when it throws, saveData does
						// not run and the alert names the path that could not be removed.
						Files.delete(deletePath);
						ScriptTreeDAO dao = new ScriptTreeDAO(seriesName, titleName, scenarioName);
						// The whole current modelRoot, now without the entry, is written back as
						// the saved tree.
						dao.saveData(modelRoot);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Alert errorAlert = new Alert(AlertType.ERROR);
						errorAlert.setTitle("エラー");
						errorAlert.setHeaderText(null);
						errorAlert.setContentText(deletePath.toString() + " が削除できませんでした。");
						errorAlert.initOwner(getScene().getWindow());
						errorAlert.initModality(Modality.WINDOW_MODAL);
						errorAlert.showAndWait();
					}
					// Clearing the selection stops a later click on a button from acting on the
					// removed item.
					treeView.getSelectionModel().clearSelection();
				}
				event.consume();
			});
			btnBar.getChildren().add(deleteBtn);
		content.getChildren().add(btnBar);
	}

	/**
	 * Asks for a manuscript name and returns it, or an empty Optional when the dialog is cancelled
	 * or closed. The name is not checked, so an empty string is returned as it is.
	 */
	private Optional<DialogData> displayDialog()
	{
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed at an offset of 200 and 300 from the position ResourceManager
		// reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200.0);
		dialog.setY(ResourceManager.getInstance().getY() + 300.0);
		dialog.setTitle("新規原稿の作成");
		dialog.setHeaderText("新しい原稿を作成します。 \n原稿名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480.0, 320.0);
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
	    grid.setHgap(10.0);
	    grid.setVgap(10.0);
	    grid.setPadding(new Insets(20, 35, 20, 35));
	    dialog.getDialogPane().setContent(grid);
		Label nameLabel = new Label("原稿名: ");
		TextField nameField = new TextField("新規原稿");
		// Focus is requested later because the field is not yet in a showing window when this line
		// runs.
		Platform.runLater(() -> nameField.requestFocus()); // フォーカスをダイアログ呼び出し時に設定
		nameField.setPrefWidth(300.0);
		grid.add(nameLabel, 1, 1);
		grid.add(nameField, 2, 1);
		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);
		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public DialogData call(ButtonType param)
			{
				// Any button other than OK maps to null, and Dialog.showAndWait turns a null
				// result into an empty Optional.
				if(param == buttonTypeOk)
				{
					return new DialogData(nameField.getText());
				}
				else
				{
					return null;
				}
			}
		});
		// The dialog is modal to this pane's window, so getScene must be non-null; this holds
		// because the dialog is only opened from button handlers.
		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	@Override
	public void refresh()
	{
		try
		{
			modelRoot = treeDao.loadData();
			treeView.setRoot(modelRoot); // ルートノードをツリービューに設定
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Works in two steps. First it writes a new manuscript file with a fresh id from
	 * Utility.getUUID(7), the .mns extension and a timestamp such as 2024/03/05 14:07. Then it
	 * adds an entry for that file at the head of the saved tree. If the second step fails, the
	 * file from the first step is deleted again.
	 */
	private ScriptCellModel createScript(DialogData data)
	{
		String name = data.getName();
		String id = Utility.getUUID(7);
		String filename = id + "." + "mns";
		LocalDateTime ldt = LocalDateTime.now();
		String newTime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(ldt);
		ScriptCellModel ret = new ScriptCellModel(FileType.FILE, filename, name);
		String manuscriptDir = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		// writePath is only used for error messages and for the cleanup delete; ManuscriptDAO
		// chooses where it actually writes.
		Path writePath = Utility.getPath(manuscriptDir, "manuscript", filename);
		try
		{
			ManuscriptModel manuscript = new ManuscriptModel();
			manuscript.setFileName(filename);
			manuscript.setTextName(name);
			manuscript.setEditType("最終更新日：");
			manuscript.setUpdateTime(newTime);
			manuscript.setTxtComment("初期の原稿");
			ManuscriptDAO dao = new ManuscriptDAO(seriesName, titleName, scenarioName, filename);
			dao.saveData(manuscript);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(writePath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			// Null here tells the New handler not to add an item.
			return null;
		}

		try
		{
			ScriptTreeDAO dao = new ScriptTreeDAO(seriesName, titleName, scenarioName);
			// The saved tree is loaded again from disk rather than taken from modelRoot, so only
			// the new entry is added to what is stored.
			FilterableTreeItem<ScriptCellModel> root = dao.loadData();
			FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<>(ret);
			root.getInternalChildren().add(0, item);
			dao.saveData(root);
		}
		catch(Exception e)
		{
			try
			{
				e.printStackTrace();
				// Undoes the first step so that no manuscript file is left without a tree entry;
				// if this delete also fails, the user is told to remove the file by hand.
				Files.delete(writePath);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
			catch(Exception e1)
			{
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		return ret;
	}

	/**
	 * Turns the selected manuscript into a completion file with the .fdt extension under
	 * finaldraft. It copies the name, HTML flag, overview and main text, with comment lines
	 * stripped from the text. It then adds an entry at the head of the saved completion tree. If
	 * adding the entry fails, the written file is deleted, as in createScript.
	 */
	private void createCompletion(ScriptCellModel script)
	{
		String name = "";
		String id = Utility.getUUID(7);
		String filename = id + "." + "fdt";
		LocalDateTime ldt = LocalDateTime.now();
		String newTime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(ldt);
		String completionDir = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Path writePath = Utility.getPath(completionDir, "finaldraft", filename);
		try
		{
			ManuscriptDAO mdao = new ManuscriptDAO(seriesName, titleName, scenarioName, script.getFileName());
			ManuscriptModel mmodel = mdao.loadData();
			// If loading the manuscript throws, name stays empty, but the catch below returns
			// before name is used.
			name = mmodel.getTextName();
			CompletionModel completion = new CompletionModel();
			completion.setFileName(filename);
			completion.setTextName(name);
			completion.setEditType("コミット日：");
			completion.setUpdateTime(newTime);
			completion.setTxtComment(mmodel.getTextName() + "を完成稿として生成しました");
			completion.setHtmlFlag(mmodel.getHtmlFlag());
			completion.setOverview(mmodel.getOverview());
			String scriptBody = mmodel.getMainText();
			// A null main text would throw inside commnetCut; that exception is caught by the
			// catch below and shown as a write error.
			scriptBody = commnetCut(scriptBody);
			completion.setMainText(scriptBody);
			CompletionDAO dao = new CompletionDAO(seriesName, titleName, scenarioName, filename);
			dao.saveData(completion);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(writePath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return;
		}

		try
		{
			CompletionCellModel completionCell = new CompletionCellModel(FileType.FILE, filename, name);
			CompletionTreeDAO cdao = new CompletionTreeDAO(seriesName, titleName, scenarioName);
			FilterableTreeItem<CompletionCellModel> croot = cdao.loadData();
			FilterableTreeItem<CompletionCellModel> citem = new FilterableTreeItem<>(completionCell);
			croot.getInternalChildren().add(0, citem);
			cdao.saveData(croot);		}
		catch(Exception e)
		{
			try
			{
				e.printStackTrace();
				Files.delete(writePath);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
			catch(Exception e1)
			{
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
	}

	/**
	 * Same two-step write and cleanup as createScript, but the new manuscript copies the comment,
	 * HTML flag, overview and main text of the currently selected manuscript. Only the file name,
	 * display name and timestamp are new.
	 */
	private ScriptCellModel copyScript(DialogData data)
	{
		String name = data.getName();
		String id = Utility.getUUID(7);
		String filename = id + "." + "mns";
		LocalDateTime ldt = LocalDateTime.now();
		String newTime = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(ldt);
		ScriptCellModel ret = new ScriptCellModel(FileType.FILE, filename, name);
		String manuscriptDir = Utility.getScenarioPath(seriesName, titleName, scenarioName).toString();
		Path writePath = Utility.getPath(manuscriptDir, "manuscript", filename);
		try
		{
			// With no selection, getSelectedItem returns null and this line throws. The catch then
			// shows the error alert and returns null.
			ScriptCellModel s = treeView.getSelectionModel().getSelectedItem().getValue();
			ManuscriptDAO mdao = new ManuscriptDAO(seriesName, titleName, scenarioName, s.getFileName());
			ManuscriptModel mmodel = mdao.loadData();
			ManuscriptModel manuscript = new ManuscriptModel();
			manuscript.setFileName(filename);
			manuscript.setTextName(name);
			manuscript.setEditType("最終更新日：");
			manuscript.setUpdateTime(newTime);
			manuscript.setTxtComment(mmodel.getTxtComment());
			manuscript.setHtmlFlag(mmodel.getHtmlFlag());
			manuscript.setOverview(mmodel.getOverview());
			manuscript.setMainText(mmodel.getMainText());
			ManuscriptDAO dao = new ManuscriptDAO(seriesName, titleName, scenarioName, filename);
			dao.saveData(manuscript);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(writePath.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		try
		{
			ScriptTreeDAO dao = new ScriptTreeDAO(seriesName, titleName, scenarioName);
			FilterableTreeItem<ScriptCellModel> root = dao.loadData();
			FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<>(ret);
			root.getInternalChildren().add(0, item);
			dao.saveData(root);
		}
		catch(Exception e)
		{
			try
			{
				e.printStackTrace();
				Files.delete(writePath);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
			catch(Exception e1)
			{
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(writePath + "の作成に失敗しました。\n手動で削除してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		return ret;
	}

	/**
	 * Drops every line that starts with // in its first column; an indented // line is kept. Every
	 * kept line gets a newline, so "a\n//b\nc" becomes "a\nc\n".
	 */
	private String commnetCut(String text)
	{
		String result = "";
		// The limit of -1 keeps trailing empty strings, so text ending in a newline keeps that
		// last empty line: "a\n" splits into "a" and "", and becomes "a\n\n".
		String[] lines = text.split("\n", -1);
		for(String line: lines)
		{
			if(!line.startsWith("//"))
			{
				result += line + "\n";
			}
		}
		return result;
	}

	/**
	 * Holds the name entered in displayDialog; the text is stored as typed, without trimming.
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
			return name;
		}
	}
}
