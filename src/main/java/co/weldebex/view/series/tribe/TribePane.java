/*
 * Builds a JavaFX pane that shows one series' tribe entries as a filterable folder tree and lets
 * the user search, open, add and delete them. The constructor places a series accordion on the
 * left. On the right it stacks a breadcrumb, a search field, the tree and the action buttons. The
 * search field's text drives a predicate bound to the tree root. Tribe entries are files under the
 * series' "tribe" folder, while folders exist only in the tree. Each add or delete edits the
 * in-memory tree, then writes the whole root back through TribeTreeDAO.
 */
package co.weldebex.view.series.tribe;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.tribe.TribeDAO;
import co.weldebex.dao.series.tribe.TribeModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.tribe.dao.TribeTreeDAO;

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

public class TribePane extends AnchorPane implements IViewPane
{
	/** シリーズ名 */
	private String seriesName;

	/** フィルタ */
	private TextField filterField;

	/** ツリービュー */
	private TreeView<TribeCellModel> treeView;

	/** ルート */
	private FilterableTreeItem<TribeCellModel> modelRoot;

	/**
	 * Created once in createTreeView and kept so refresh can reload the same series' tree without
	 * building a new DAO.
	 */
	private TribeTreeDAO treeDao;

	/** キャッシュ */
	private Map<String, TribeCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 *
	 * @param seriesName
	 *            シリーズ名
	 */
	public TribePane(String seriesName)
	{
		// The series name is used by every later step: the breadcrumb link, the tree DAO, the
		// tribe file paths and the editor arguments.
		this.seriesName = seriesName;

		// HBox
		HBox box0 = new HBox();
		box0.setSpacing(10);
		// Anchoring all four sides at 10 makes the row fill the pane with a 10-pixel margin, so
		// the right column can grow with the window.
		AnchorPane.setTopAnchor(box0, 10d);
		AnchorPane.setLeftAnchor(box0, 10d);
		AnchorPane.setRightAnchor(box0, 10d);
		AnchorPane.setBottomAnchor(box0, 10d);
		this.getChildren().add(box0);

		// 左ペイン
		box0.getChildren().add(createCategoryButton());

		// 右コンテンツ
		VBox box1 = new VBox();
		box1.setSpacing(10);
		box0.getChildren().add(box1);
		// The right column takes all spare width, leaving the accordion at its preferred width.
		HBox.setHgrow(box1, Priority.ALWAYS);

		// パンくず
		box1.getChildren().add(createPankuzu());

		// フィルター
		box1.getChildren().add(createFileter());

		// ツリー
		box1.getChildren().add(createTreeView());

		// 機能ボタン
		box1.getChildren().add(createActionButton());
	}

	/**
	 * カテゴリーボタンを作成する
	 *
	 * @return カテゴリーボタン
	 */
	private Node createCategoryButton()
	{
		Accordion accordion = new Accordion();
		SeriesButtonPane seriesButton = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesButton);
		accordion.setExpandedPane(seriesButton);

		return accordion;
	}

	/**
	 * パンくずを作成する
	 *
	 * @return パンくず
	 */
	private Node createPankuzu()
	{
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(-5, 0, -5, 0));
		hbox.setAlignment(Pos.CENTER_LEFT);
		hbox.setSpacing(3);

		// シリーズリンク
		Hyperlink seriesLink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a negative right inset, pulling the arrow closer. An
		// 18-character name gets the -4 inset; a 17-character name keeps the default padding.
		if(seriesName.length() > 17)
		{
			seriesLink.setPadding(new Insets(0, -4, 0, 0));
		}
		seriesLink.setFont(new Font(10));
		seriesLink.setMaxWidth(150);
		seriesLink.setOnMouseClicked(evt->
		{
			// Clicking the series name swaps the centre content for that series' title list, so
			// the link works as a "back" step in the breadcrumb.
			Node parent = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(parent);
		});
		hbox.getChildren().add(seriesLink);

		// 区切り
		Label arrow = new Label(">");
		arrow.setFont(new Font(10));
		hbox.getChildren().add(arrow);

		// 現在位置ラベル
		Label currentLabel = new Label("種族");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		hbox.getChildren().add(currentLabel);
		return hbox;
	}

	/**
	 * フィルターを作成する
	 *
	 * @return フィルター
	 */
	private Node createFileter()
	{
		// ペインを作成する
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);

		// ラベルを作成する
		Label label = new Label("検索：");
		hbox.getChildren().add(label);

		// テキストフィールドを作成する
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		hbox.getChildren().add(filterField);

		return hbox;
	}

	/**
	 * Setting the text fires the tree's predicate binding, so callers can pre-filter the tree just
	 * by calling this method.
	 */
	public void setSearchText(String searchText)
	{
		filterField.setText(searchText);
	}

	/**
	 * 種族ツリーを作成する
	 *
	 * @return 種族ツリー
	 */
	private Node createTreeView()
	{
		// ツリービューを作成する
		treeView = new TreeView<>();
		// Must run after createFileter, because the predicate binding below reads filterField's
		// text property.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// ツリーアイテムを読み込む
		try
		{
			treeDao = new TribeTreeDAO(seriesName);
			modelRoot = treeDao.loadData();
		}
		catch(Exception e)
		{
			// A load failure is only printed; the fallback below still gives the tree an empty
			// root so the pane opens.
			e.printStackTrace();
		}
		if(modelRoot == null)
		{
			// The hidden root is a directory with an empty file name and name, so new items can
			// always be attached to it.
			modelRoot = new FilterableTreeItem<>(new TribeCellModel(FileType.DIRECTORY, "", ""));
		}

		// 検索機能を追加する
		modelRoot.predicateProperty().bind(
			    Bindings.createObjectBinding(this::searchTreeItemPredicate,
			    filterField.textProperty()));
		// The root is hidden by setShowRoot(false), so expanding it is what makes its top-level
		// children visible.
		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);

		// ツリーセルを作成する
		treeView.setCellFactory(view-> new TribeCell(this, view, cache, seriesName));

		// ダブルクリックでエディターを開く
		treeView.setOnMouseClicked(evt->
		{
			// Only a primary-button click with a count of two or more opens an entry; single
			// clicks and right clicks fall through to selection.
			boolean isEdit = evt.getButton().equals(MouseButton.PRIMARY) && evt.getClickCount() >= 2;
			if(isEdit && treeView.getSelectionModel().getSelectedItem() != null)
			{
				TribeCellModel data = treeView.getSelectionModel().getSelectedItem().getValue();
				// Only FILE entries have an editor; double-clicking a directory opens nothing
				// here.
				if(data.getFileType() == FileType.FILE)
				{
					// エディター処理
					EditorArgs arg = new EditorArgs("co.weldebex.editor.series.tribe.TribeEditor", seriesName, data.getFileName());
					ResourceManager.getInstance().createEditor(arg);
				}
			}
			// The event is consumed on every click, whether or not an editor was opened.
			evt.consume();
		});
		return treeView;
	}

	/**
	 * 検索機能
	 */
	private TreeItemPredicate<TribeCellModel> searchTreeItemPredicate()
	{
		// An empty or null search text yields a null predicate rather than one that matches
		// everything. The binding re-evaluates this on every keystroke.
		if(filterField.getText() == null || filterField.getText().isEmpty())
		{
			return null;
		}
		return this::noticeSearch;
	}

	/**
	 * 検索機能
	 *
	 * @param parent
	 *            親
	 * @param value
	 *            検索対象値
	 * @return 検索にヒットする場合はtrue、ヒットしない場合はfalse
	 */
	private boolean noticeSearch(TreeItem<TribeCellModel> parent, TribeCellModel value)
	{
		String text = filterField.getText();

		// 名前の場合
		if(value.getName().toLowerCase().contains(text.toLowerCase()))
		{
			return true;
		}

		// タグの場合
		boolean result = false;
		// When the name does not match, the tags are checked by SearchText.expr against the raw
		// search text, starting from index 0.
		byte index = 0;
		result = new SearchText().expr(value.getTags(), filterField.getText(), index);
		return result;
	}

	/**
	 * 機能ボタンを作成する
	 *
	 * @return 機能ボタン
	 */
	private Node createActionButton()
	{
		HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		// フォルダ追加
		Button folderAddButton = new Button();
		Image folderAddImage = new Image(getClass().getResource("/assets/image/common/folder_add.png").toString());
		folderAddButton.setGraphic(new ImageView(folderAddImage));
		folderAddButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(folderAddButton, new Tooltip("フォルダを追加します"));
		folderAddButton.setPrefWidth(200);
		folderAddButton.setPrefHeight(50);
		// A cancelled dialog yields an empty Optional, so no folder is created.
		folderAddButton.setOnAction(evt->
		{
			Optional<DialogData> res = displayDirDialog();
			if(res.isPresent() == true)
			{
				DialogData data = res.get();
				createDir(data);
			}
			evt.consume();
		});

		// 種族追加
		Button addButton = new Button();
		Image addImage = new Image(getClass().getResource("/assets/image/common/page_add.png").toString());
		addButton.setGraphic(new ImageView(addImage));
		addButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(addButton, new Tooltip("新しい種族を追加します"));
		addButton.setPrefWidth(200);
		addButton.setPrefHeight(50);
		addButton.setOnAction(evt->
		{
			// ライセンスチェック
			if(!Utility.isProductVersion(modelRoot.getChildren().size()))
			{
				// 制限メッセージを出力
				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			// 作成確認
			Optional<DialogData> res = displayDialog();
			if(res.isPresent() == true)
			{
				DialogData data = res.get();
				createScene(data);
			}
			evt.consume();
		});

		// 削除
		Button deleteButton = new Button();
		Image deleteImage = new Image(getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		deleteButton.setGraphic(new ImageView(deleteImage));
		deleteButton.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(deleteButton, new Tooltip("種族を削除します"));
		deleteButton.setPrefWidth(200);
		deleteButton.setPrefHeight(50);
		deleteButton.setOnAction(evt->
		{
			// With nothing selected the button does nothing. This guard matters because deleteFile
			// reads the selected item without checking it.
			if(treeView.getSelectionModel().isEmpty())
			{
				return;
			}

			// 確認ダイアログを作成する
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> optionalResult = alert.showAndWait();
			// deleteFile runs only when the confirmation returns the OK button.
			if(optionalResult.get() == ButtonType.OK)
			{
				deleteFile();
			}
			evt.consume();
		});

		// The buttons are added in the order add, folder add, delete, which differs from the order
		// they are built in.
		box.getChildren().addAll(addButton, folderAddButton, deleteButton);
		return box;
	}

	/**
	 * ダイアログを表示する
	 *
	 * @return ダイアログの結果
	 */
	private Optional<DialogData> displayDialog()
	{
		Dialog<DialogData> dialog = new Dialog<>();
		// The dialog is placed 200 pixels right of and 300 pixels below the position reported by
		// ResourceManager.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規種族の作成");
		dialog.setHeaderText("新しい種族を作成します。 \n種族名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// 作成用ペイン
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// 左項目
		Label label = new Label("種族名: ");
		TextField nameField = new TextField("新規種族");
		// Deferred with runLater so the focus request runs on a later pass of the UI thread, once
		// the dialog has been shown.
		Platform.runLater(()-> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public DialogData call(ButtonType b)
			{
				// Only the OK button produces data; Cancel or closing the window returns null,
				// which showAndWait reports as an empty Optional.
				if(b == buttonTypeOk)
				{
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * ディレクトリ作成ダイアログを表示する
	 *
	 * @return ダイアログの結果
	 */
	private Optional<DialogData> displayDirDialog()
	{
		// Same layout and result handling as displayDialog; only the title, header text, label and
		// default name differ.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");
		dialog.setResizable(true);
		dialog.getDialogPane().setPrefSize(480, 320);

		// 作成用ペイン
		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 35, 20, 35));
		dialog.getDialogPane().setContent(grid);

		// 左項目
		Label label = new Label("フォルダ名: ");
		TextField nameField = new TextField("新規フォルダ");
		Platform.runLater(()-> nameField.requestFocus());
		nameField.setPrefWidth(300);
		grid.add(label, 1, 1);
		grid.add(nameField, 2, 1);

		ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
		ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
		dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

		dialog.setResultConverter(new Callback<ButtonType, DialogData>()
		{
			@Override
			public DialogData call(ButtonType b)
			{
				if(b == buttonTypeOk)
				{
					return new DialogData(nameField.getText());
				}
				return null;
			}
		});

		dialog.initOwner(getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * Reloads the tree from disk into a new root. The search binding must be re-attached because
	 * it was bound to the old root's predicate property.
	 */
	@Override
	public void refresh()
	{
		try
		{
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(
				    Bindings.createObjectBinding(this::searchTreeItemPredicate,
				    filterField.textProperty()));
			treeView.setRoot(modelRoot);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * ディレクトリを作成する
	 *
	 * @param data
	 *            設定データ
	 * @return 作成したディレクトリのモデル
	 */
	private TribeCellModel createDir(DialogData data)
	{
		// モデルデータを作成する
		String name = data.getName();
		// A folder gets an id as its file name but no file on disk; it exists only as a node in
		// the saved tree.
		String fileName = Utility.getUUID(7);
		TribeCellModel model = new TribeCellModel(FileType.DIRECTORY, fileName, name);
		FilterableTreeItem<TribeCellModel> item = new FilterableTreeItem<>(model);

		// ツリーファイルに登録する
		try
		{
			TribeTreeDAO treeDao = new TribeTreeDAO(seriesName);
			// Placement rule: a selected file gets the new folder as its sibling under its parent,
			// a selected folder gets it as a child, and with no selection it goes to the top
			// level.
			if(!treeView.getSelectionModel().isEmpty())
			{
				// 選択しているアイテム
				FilterableTreeItem<TribeCellModel> selectItem = (FilterableTreeItem<TribeCellModel>)treeView.getSelectionModel().getSelectedItem();

				// 選択アイテムがファイルの場合は親に追加する
				if(selectItem.getValue().getFileType() == FileType.FILE)
				{
					FilterableTreeItem<TribeCellModel> dirItem = (FilterableTreeItem<TribeCellModel>)selectItem.getParent();
					// Children are added through getInternalChildren, the unfiltered list, so the
					// new node is stored even while a search hides items.
					dirItem.getInternalChildren().add(item);
				}

				// 選択アイテムがディレクトリの場合
				else
				{
					selectItem.getInternalChildren().add(item);
				}
			}
			else
			{
				modelRoot.getInternalChildren().add(item);
			}

			// ツリーに保存する
			treeDao.saveData(modelRoot);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 種族を作成する
	 *
	 * @param data
	 *            設定データ
	 * @return 作成した種族のモデル
	 */
	private TribeCellModel createScene(DialogData data)
	{
		// モデルデータを作成する
		String name = data.getName();
		// The file name is the generated id followed by ".tri"; an id X becomes "X.tri" under the
		// series' tribe folder.
		String uuid = Utility.getUUID(7);
		String fileName = uuid + "." + "tri";
		TribeCellModel model = new TribeCellModel(FileType.FILE, fileName, name);

		// ファイルを作成する
		Path seriesPath = Utility.getSeriesPath(seriesName);
		Path path = Utility.getPath(seriesPath.toString(), "tribe", fileName);
		try
		{
			// 種族データを作成する
			TribeModel tribeModel = new TribeModel();
			tribeModel.setFileName(fileName);
			tribeModel.setTextName(name);
			tribeModel.setDescription("");

			// データを保存する
			TribeDAO dao = new TribeDAO(seriesName, fileName);
			dao.saveData(tribeModel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(path.toString() + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		// ツリーファイルに登録する
		try
		{
			TribeTreeDAO treeDao = new TribeTreeDAO(seriesName);
			FilterableTreeItem<TribeCellModel> item = new FilterableTreeItem<>(model);
			// Same placement rule as createDir: a selected file gets a sibling, a selected folder
			// gets a child, and no selection puts the entry at the top level.
			if(!treeView.getSelectionModel().isEmpty())
			{
				// 選択しているアイテム
				FilterableTreeItem<TribeCellModel> selectItem = (FilterableTreeItem<TribeCellModel>)treeView.getSelectionModel().getSelectedItem();

				// 選択アイテムがファイルの場合は親に追加する
				if(selectItem.getValue().getFileType() == FileType.FILE)
				{
					FilterableTreeItem<TribeCellModel> dirItem = (FilterableTreeItem<TribeCellModel>)selectItem.getParent();
					dirItem.getInternalChildren().add(item);
				}

				// 選択アイテムがディレクトリの場合
				else
				{
					selectItem.getInternalChildren().add(item);
				}
			}
			else
			{
				modelRoot.getInternalChildren().add(item);
			}

			// ツリーに保存する
			treeDao.saveData(modelRoot);
		}
		catch(Exception e)
		{
			// If saving the tree fails, the tribe file written above is deleted so that no file is
			// left without a tree entry.
			try
			{
				e.printStackTrace();
				Files.delete(path);
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(path + " が作成できませんでした。\nディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
			catch(Exception e1)
			{
				// Reached when deleting the orphan file also fails; the message asks the user to
				// remove it by hand.
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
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
	 * ダイアログで作成した内容を保持するクラス
	 */
	private class DialogData
	{
		/** 名前 */
		private String name;

		/**
		 * コンストラクタ
		 *
		 * @param name
		 *            名前
		 */
		DialogData(String name)
		{
			this.name = name;
		}

		/**
		 * 名前を取得する
		 *
		 * @return 名前
		 */
		public String getName()
		{
			return name;
		}
	}

	/** シリーズのパス */
	private Path scenarioPath;

	/** 選択中の要素を削除する */
	public void deleteFile()
	{
		// The item is kept so a folder's children can still be walked after the node is detached
		// from its parent below. scenarioPath is set before deletTreeItem runs because that method
		// reads it.
		FilterableTreeItem<TribeCellModel> item = (FilterableTreeItem<TribeCellModel>)treeView.getSelectionModel().getSelectedItem();
		// 要素を削除する
		TribeCellModel value = treeView.getSelectionModel().getSelectedItem().getValue();
		((FilterableTreeItem<TribeCellModel>)treeView.getSelectionModel().getSelectedItem().getParent()).deleteItem(value.getID());

		// ファイルが直接選択されている場合
		if(value.getFileType() == FileType.FILE)
		{
			// 種族ファイルを取得する
			scenarioPath = Utility.getSeriesPath(seriesName);
			Path path = Utility.getPath(scenarioPath, "tribe", value.getFileName());

			// ファイルが存在する場合
			if(Files.exists(path))
			{
				// The file is deleted before the tree is saved, so a failed delete shows the alert
				// and skips the save.
				try
				{
					// ファイル本体を削除する
					Files.delete(path);

					// ツリーファイルを更新する
					TribeTreeDAO dao = new TribeTreeDAO(seriesName);
					dao.saveData(modelRoot);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(path + " が削除できませんでした。");
					alert.initOwner(getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();
				}
			}

			// ファイルが存在しない場合
			else
			{
				// When the file is already gone, only the tree is saved, so the entry still
				// disappears from the tree file.
				try
				{
					// ツリーファイルを更新する
					TribeTreeDAO dao = new TribeTreeDAO(seriesName);
					dao.saveData(modelRoot);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// ディレクトリ選択の場合
		else
		{
			scenarioPath = Utility.getSeriesPath(seriesName);
			try
			{
				// アイテムに含まれる全ファイルを削除する
				for(TreeItem<TribeCellModel> child : item.getInternalChildren())
				{
					// Walks the unfiltered children, so entries hidden by the current search are
					// deleted too. An IOException here stops the walk and skips the tree save.
					deletTreeItem(child);
				}

				// ツリーファイルを更新する
				TribeTreeDAO dao = new TribeTreeDAO(seriesName);
				dao.saveData(modelRoot);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Alert alert = new Alert(AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(item.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}
		// Selection is cleared after every delete, whether the file, folder or save step succeeded
		// or failed.
		treeView.getSelectionModel().clearSelection();
	}

	/**
	 * アイテムを削除する
	 *
	 * @param item
	 *            ツリーアイテム
	 * @throws IOException
	 *             ファイルの削除に失敗した場合
	 */
	private void deletTreeItem(TreeItem<TribeCellModel> item) throws IOException
	{
		// ファイルの要素の場合
		if(item.getValue().getFileType() == FileType.FILE)
		{
			// ファイルを削除する
			Files.deleteIfExists(Utility.getPath(scenarioPath, "tribe", item.getValue().getFileName()));
		}

		// ディレクトリの場合
		else
		{
			// 再帰処理する
			for(TreeItem<TribeCellModel> treeItem : ((FilterableTreeItem<TribeCellModel>) item).getInternalChildren())
			{
				// Recursion reaches files at any depth; folders only recurse, since they have no
				// file of their own. deleteIfExists above means an already missing file is skipped
				// rather than raising an error.
				deletTreeItem(treeItem);
			}
		}
	}
}
