/*
 * Shows, for one title of a series, the characters that appear in it as a filterable tree, with a
 * series/title accordion, breadcrumb links, a search field and buttons to add a character, add a
 * folder or delete. The tree is loaded through TitleCharacterTreeDAO into modelRoot, and after
 * each change the whole tree is saved back from modelRoot. Adding or deleting a character also
 * edits that character's own record through CharacterDAO, adding or removing the product entry
 * keyed by titleName. The search field's text drives modelRoot's predicate through a binding, so
 * filterField must exist before the tree is built, and refresh rebinds the predicate on every
 * reloaded root.
 */
package co.weldebex.view.title.character;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.character.CharProductModel;
import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.TitleButtonPane;
import co.weldebex.view.title.character.dao.TitleCharacterTreeDAO;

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
import utility.node.LinkModelNode.CharLinkNode;
import utility.node.editor.EditorArgs;
import utility.node.tree.FilterableTreeItem;
import utility.node.tree.SearchText;
import utility.node.tree.TreeItemPredicate;
import utility.tooltip.TooltipBehavior;

/**
 * 作品の登場キャラクター一覧
 *
 */
public class TitleCharacterPane extends AnchorPane implements IViewPane {

	/** シリーズ名 */
	private String seriesName;

	/** タイトル名 */
	private String titleName;

	/** シリーズパス */
	private Path scenarioPath;

	/** 検索テキストフィールド */
	private TextField filterField;

	/** ツリービュー */
	private TreeView<TitleCharacterCellModel> treeView;

	/** ツリーデータの根ノード */
	private FilterableTreeItem<TitleCharacterCellModel> modelRoot;

	/** ツリーデータのDAO */
	private TitleCharacterTreeDAO treeDao;

	/** キャッシュ */
	private Map<String, TitleCharacterCellModel> cache = new HashMap<>();

	/**
	 * コンストラクタ
	 *
	 * @param seriesName
	 * @param titleName
	 */
	public TitleCharacterPane(String seriesName, String titleName) {
		// The names are stored before any child is built because every builder reads them; the
		// builders then run top to bottom, and createFileter has to run before createTreeView
		// because the tree's predicate binding reads filterField.
		this.seriesName = seriesName;
		this.titleName = titleName;

		// The outer HBox is anchored 10 px from all four edges so it stretches with the pane; the
		// accordion sits on the left and the VBox made below takes all remaining width through
		// Hgrow ALWAYS.
		HBox hb = new HBox();
		hb.setSpacing(10);
		AnchorPane.setTopAnchor(hb, 10d);
		AnchorPane.setLeftAnchor(hb, 10d);
		AnchorPane.setRightAnchor(hb, 10d);
		AnchorPane.setBottomAnchor(hb, 10d);
		this.getChildren().add(hb);

		// カテゴリーボタン
		hb.getChildren().add(createCategoryButton());

		VBox vb = new VBox();
		vb.setSpacing(10);
		hb.getChildren().add(vb);
		HBox.setHgrow(vb, Priority.ALWAYS);

		// パンくずリスト
		vb.getChildren().add(createPankuzu());

		// 検索フィールド
		vb.getChildren().add(createFileter());

		// ツリー
		vb.getChildren().add(createTreeView());

		// アクションボタン
		vb.getChildren().add(createActionButton());
	}

	/**
	 * カテゴリー選択用ボタン
	 *
	 * @return
	 */
	private Node createCategoryButton() {
		// The title pane is added after the series pane and expanded by default, so the accordion
		// opens on the buttons for the current title.
		var accordion = new Accordion();

		var seriesButtonPane = new SeriesButtonPane(seriesName);
		accordion.getPanes().add(seriesButtonPane);

		var titleButtonPane = new TitleButtonPane(seriesName, titleName);
		accordion.getPanes().add(titleButtonPane);

		accordion.setExpandedPane(titleButtonPane);
		return accordion;
	}

	/**
	 * パンくずリスト作成
	 *
	 * @return
	 */
	private Node createPankuzu() {
		var hb = new HBox();
		// Negative top and bottom insets of -5 pull the breadcrumb row tighter against its
		// neighbours in the VBox.
		hb.setPadding(new Insets(-5, 0, -5, 0));
		hb.setAlignment(Pos.CENTER_LEFT);
		hb.setSpacing(3);

		// シリーズ一覧
		var seriesLink = new Hyperlink(seriesName);
		// Names longer than 17 characters get a -4 right inset so the following ">" sits closer to
		// the link, which is capped at 150 px wide; the title link below uses 8 characters and 70
		// px.
		if (seriesName.length() > 17) {
			seriesLink.setPadding(new Insets(0, -4, 0, 0));
		}
		seriesLink.setFont(new Font(10));
		seriesLink.setMaxWidth(150);
		// Clicking the series link swaps the central content for the title list of this series,
		// built by CreatePaneManage from a TITLE_LIST argument.
		seriesLink.setOnMouseClicked((event) -> {
			Node view = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST, seriesName));
			ResourceManager.getInstance().changeCenterContent(view);
		});
		hb.getChildren().add(seriesLink);

		Label label1 = new Label(">");
		label1.setFont(new Font(10));
		hb.getChildren().add(label1);

		// 作品一覧
		var titleLink = new Hyperlink(titleName);
		if (titleName.length() > 8) {
			titleLink.setPadding(new Insets(0, -4, 0, 0));
		}
		titleLink.setFont(new Font(10));
		titleLink.setMaxWidth(70);
		// Clicking the title link swaps the central content for the scenario list of this series
		// and title.
		titleLink.setOnMouseClicked((event) -> {
			Node view = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.SCENARIO_LIST, seriesName, titleName));
			ResourceManager.getInstance().changeCenterContent(view);
		});
		hb.getChildren().add(titleLink);

		Label label2 = new Label(">");
		label2.setFont(new Font(10));
		hb.getChildren().add(label2);

		// キャラクター一覧
		var currentLabel = new Label("登場キャラクター");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		hb.getChildren().add(currentLabel);

		return hb;
	}

	/**
	 * フィルタフィールドの作成
	 *
	 * @return　{@link Node}
	 */
	private Node createFileter() {
		var hb = new HBox();
		hb.setAlignment(Pos.CENTER);
		var label = new Label("検索：");
		hb.getChildren().add(label);
		// The field is kept in a member because setSearchText, the predicate binding and
		// noticeSearch all read it after construction.
		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);

		hb.getChildren().add(filterField);
		return hb;
	}

	/**
	 * 検索テキストを設定する
	 *
	 * @param term 設定するテキスト
	 */
	public void setSearchText(String term) {
		// Setting the text fires the text property, so the predicate binding recomputes and the
		// tree is refiltered at once.
		filterField.setText(term);
	}


	/**
	 * ツリービューの作成
	 *
	 * @return　{@link Node}
	 */
	private Node createTreeView() {
		treeView = new TreeView<>();
		// The root is hidden, so the root's children show as the top level of the list.
		treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);

		// If the DAO cannot be created or loading throws, the stack trace is printed and an empty
		// root with a null value is used so the pane still builds.
		try {
			treeDao = new TitleCharacterTreeDAO(seriesName, titleName);
			modelRoot = treeDao.loadData();
		} catch (Exception e) {
			e.printStackTrace();
			modelRoot = new FilterableTreeItem<>(null);
		}

		// The binding depends only on the filter field's text, so searchTreeItemPredicate is
		// re-run on every keystroke and the new predicate is set on the root.
		modelRoot.predicateProperty().bind(
				Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty())
		);


		modelRoot.setExpanded(true);
		treeView.setRoot(modelRoot);
		// Every cell gets this pane, the tree view, the series and title names and the same cache
		// map, so cells share one cache.
		treeView.setCellFactory(view -> new TitleCharacterCell(TitleCharacterPane.this, view, cache, seriesName, titleName));

		// 選択モデルのダブルクリック
		treeView.setOnMouseClicked(event -> {
			// A double click means the primary button with a click count of two or more; other
			// clicks only fall through to consume.
			final boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY)
					&& event.getClickCount() >= 2;
			if (doubleClick && treeView.getSelectionModel().getSelectedItem() != null) {
				TreeItem<TitleCharacterCellModel> item = treeView.getSelectionModel().getSelectedItem();
				final TitleCharacterCellModel model = item.getValue();

				// Only FILE items open an editor: the character editor is named by class and
				// receives the series name and the item's file name, while a double click on a
				// folder does nothing.
				if (model.getFileType() == FileType.FILE) {
					EditorArgs editorArgs = new EditorArgs(
							"co.weldebex.editor.series.character.CharacterEditor",
							seriesName,
							model.getFileName()
					);
					ResourceManager.getInstance().createEditor(editorArgs);
				}
			}
			event.consume();
		});

		return treeView;
	}

	/**
	 * 検索モデル
	 *
	 * @return {@link TreeItemPredicate}
	 */
	private TreeItemPredicate<TitleCharacterCellModel> searchTreeItemPredicate() {
		// For a null or empty text the method returns null instead of a predicate; any other text
		// yields noticeSearch as the predicate.
		if (filterField.getText() == null || filterField.getText().isEmpty()) {
			return null;
		}
		return this::noticeSearch;
	}

	/**
	 * 名前、タグ検索用メソッド
	 *
	 * @param parent
	 * @param model
	 * @return
	 */
	private boolean noticeSearch(TreeItem<TitleCharacterCellModel> parent, TitleCharacterCellModel model) {
		String searchString = filterField.getText();
		// 名前で文字検索
		final String name = model.getName().toLowerCase();
		if (name.contains(searchString)) {
			return true;
		}
		// タグ検索
		return new SearchText()
				.expr(model.getTags(), filterField.getText(), 0);
	}

	/**
	 * アクションボタンの作成
	 *
	 * @return　{@link Node}
	 */
	private Node createActionButton() {
		var hb = new HBox();
		hb.setPadding(new Insets(10, 10, 10, 10));
		hb.setSpacing(10);

		Button addFdButton = new Button();
		// Each icon is loaded from the classpath under /assets/image, and each button gets its own
		// TooltipBehavior to show its tooltip.
		var addFdImage = new Image(TitleCharacterPane.this.getClass().getResource("/assets/image/common/folder_add.png").toString());
		addFdButton.setGraphic(new ImageView(addFdImage));
		addFdButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		tooltipBehavior.install(addFdButton, new Tooltip("フォルダを追加します"));
		addFdButton.setPrefWidth(200);
		addFdButton.setPrefHeight(50);
		addFdButton.setOnAction(this::createDirAction);

		Button addButton = new Button();
		var addImage = new Image(TitleCharacterPane.this.getClass().getResource("/assets/image/common/page_add.png").toString());
		addButton.setGraphic(new ImageView(addImage));
		addButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior2 = new TooltipBehavior();
		tooltipBehavior2.install(addButton, new Tooltip("新しいキャラクターを追加します"));
		addButton.setPrefWidth(200);
		addButton.setPrefHeight(50);
		addButton.setOnAction(this::createFileAction);

		Button delButton = new Button();
		var delImage = new Image(TitleCharacterPane.this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		delButton.setGraphic(new ImageView(delImage));
		delButton.setStyle("-fx-padding: 3 3 3 3;");
		TooltipBehavior tooltipBehavior3 = new TooltipBehavior();
		tooltipBehavior3.install(delButton, new Tooltip("キャラクターを削除します"));
		delButton.setPrefWidth(200);
		delButton.setPrefHeight(50);
		delButton.setOnAction(this::deleteFileAction);

		// The buttons are added as add character, add folder, delete, which is a different order
		// from the one they are built in.
		hb.getChildren().addAll(addButton, addFdButton, delButton);

		return hb;
	}

	/**
	 * ダイアログで入力された情報
	 *
	 */
	private class DialogData {
		/**
		 * Holds the single string a dialog returns: the chosen character's file name from
		 * displayDialog, or the folder name from displayDirDialog.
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
	 * 新しいキャラクターを追加するダイアログの表示
	 *
	 * @return {@link Optional} {@link DialogData}
	 */
	private Optional<DialogData> displayDialog() {
		// The dialog is placed 200 px right of and 300 px below the position reported by
		// ResourceManager.
		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("キャラクターの選択");
        dialog.setHeaderText("登場するキャラクターを選択してください。");
        dialog.setResizable(true);

        dialog.getDialogPane().setPrefSize(480, 320);

		GridPane grid = new GridPane();
		grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        Label label = new Label("キャラクター名: ");
        var charLink = new CharLinkNode();
        // CharLinkNode builds the character picker for this series; its chosen file name is read
        // only when the dialog closes with OK.
        var charLinkNode = charLink.create(seriesName);
        grid.add(label, 1, 1);
        grid.add(charLinkNode, 2, 1);

        // ボタン
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				// OK yields a DialogData holding the picked file name; cancel or closing yields
				// null, which makes showAndWait return an empty Optional.
				if (b == okButtonType) {
					return new DialogData(charLink.getFileName());
				}
				return null;
			}
		});
		// initOwner reads this pane's window, so the dialog can only be shown while the pane is in
		// a scene; WINDOW_MODAL blocks just that window.
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	/**
	 * フォルダの作成
	 *
	 * @return {@link Optional} {@link DialogData}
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

        Label label = new Label("フォルダ名: ");
        // The field starts with a default folder name so OK works without typing.
        TextField field = new TextField(
        		"新規フォルダ"
        );
        // The focus request is deferred with runLater so it runs on the FX thread once showAndWait
        // has the dialog on screen.
        Platform.runLater(() -> field.requestFocus());
        field.setPrefWidth(300);
        grid.add(label, 1, 1);
        grid.add(field, 2, 1);

        // ボタン
        ButtonType cancelButtonType = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
		ButtonType okButtonType = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(cancelButtonType, okButtonType);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
			@Override
			public DialogData call(ButtonType b) {
				if (b == okButtonType) {
					return new DialogData(field.getText());
				}
				return null;
			}
		});
		dialog.initOwner(this.getScene().getWindow());
		dialog.initModality(Modality.WINDOW_MODAL);

		return dialog.showAndWait();
	}

	@Override
	public void refresh() {
		try {
			modelRoot = treeDao.loadData();
			modelRoot.predicateProperty().bind(
					Bindings.createObjectBinding(this::searchTreeItemPredicate, filterField.textProperty())
			);
			treeView.setRoot(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * フォルダを作成する
	 *
	 * @param data フォルダ名など
	 * @return 作成したセルモデル
	 */
	private TitleCharacterCellModel createDir(DialogData data) {
		String dialogText = data.getName();
		// The folder gets an id from Utility.getUUID(7), with the entered text as its display name
		// and DIRECTORY as its type.
		String id = Utility.getUUID(7);

		final TitleCharacterCellModel model = new TitleCharacterCellModel(
				FileType.DIRECTORY,
				id,
				dialogText);
		FilterableTreeItem<TitleCharacterCellModel> dirTree = new FilterableTreeItem<>(model);

		try {
			TitleCharacterTreeDAO characterTreeDAO = new TitleCharacterTreeDAO(seriesName, titleName);

			// 選択中のアイテムがあるかないかでつくるツリーを変える
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<TitleCharacterCellModel> tvItem = (FilterableTreeItem<TitleCharacterCellModel>) treeView.getSelectionModel().getSelectedItem();
				final TitleCharacterCellModel tcm = tvItem.getValue();
				if (tcm.getFileType() == FileType.FILE) {
					FilterableTreeItem<TitleCharacterCellModel> parent = (FilterableTreeItem<TitleCharacterCellModel>) tvItem.getParent();
					parent.getInternalChildren().add(dirTree);
				} else {
					tvItem.getInternalChildren().add(dirTree);
				}
			} else {
				modelRoot.getInternalChildren().add(dirTree);
			}
			// The whole tree is saved from modelRoot through a new DAO; a save error is only
			// printed, and the model is returned either way.
			characterTreeDAO.saveData(modelRoot);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * キャラクターを作品に追加する
	 *
	 * @param data
	 * @return セルモデル
	 */
	private TitleCharacterCellModel createScene(DialogData data) {
		String dialogText = data.getName();
		// The dialog text is a character file name, and that character's record is loaded from the
		// series.
		CharacterDAO characterDao = new CharacterDAO(seriesName, dialogText);
		final CharacterModel model = characterDao.loadData();
		// Returns null without any message when the character cannot be loaded or is already
		// linked to this title, e.g. picking a character already listed here adds nothing.
		if (model == null) {
			return null;
		}
		if (model.getCharProductModelList().containsKey(titleName)) {
			return null;
		}

		// キャラ製品リスト作成
		CharProductModel productModel = new CharProductModel();
		// The product entry uses titleName as both its uuid and its name, so the map key equals
		// titleName, the key that the containsKey and remove calls in this class look up.
		productModel.setUuid(titleName);
		productModel.setProductName(titleName);
		model.getCharProductModelList().put(productModel.getUuid(), productModel);
		TitleCharacterCellModel cellModel = new TitleCharacterCellModel(
				FileType.FILE,
				dialogText,
				model.getTextName());

		// path is used only to build the error messages below.
		String seriesPath = Utility.getSeriesPath(seriesName).toString();
		final Path path = Utility.getPath(
				seriesPath,
				"character",
				dialogText);

		// The character record, now holding the new product entry, is written back; if writing
		// fails an error alert names the path, null is returned and no tree item is added.
		try {
			final var characterModel = new CharacterModel();
			characterModel.setFileName(dialogText);
			characterModel.setTextName(cellModel.getName());
			characterModel.setDescription("");

			// 作成
			CharacterDAO characterDao2 = new CharacterDAO(seriesName, dialogText);
			characterDao2.saveData(model);

			// キャラクタモデル上書き
			characterDao.saveData(model);
		} catch (Exception e1) {
			e1.printStackTrace();

			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText(
					path.toString() + " が作成できませんでした。\n" +
							"ディレクトリが無いかアクセス権が無いか確認してください。");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.showAndWait();
			return null;
		}

		// Second stage: the new cell is placed by the same rule as in createDir and the tree is
		// saved.
		try {
			TitleCharacterTreeDAO characterTreeDAO = new TitleCharacterTreeDAO(seriesName, titleName);

			FilterableTreeItem<TitleCharacterCellModel> item = new FilterableTreeItem<>(cellModel);
			// 選択中のアイテムがあるかないかでつくるツリーを変える
			if (!treeView.getSelectionModel().isEmpty()) {
				FilterableTreeItem<TitleCharacterCellModel> tvItem = (FilterableTreeItem<TitleCharacterCellModel>) treeView.getSelectionModel().getSelectedItem();
				final TitleCharacterCellModel tcm = tvItem.getValue();
				if (tcm.getFileType() == FileType.FILE) {
					FilterableTreeItem<TitleCharacterCellModel> parent = (FilterableTreeItem<TitleCharacterCellModel>) tvItem.getParent();
					parent.getInternalChildren().add(item);
				} else {
					tvItem.getInternalChildren().add(item);
				}
			} else {
				modelRoot.getInternalChildren().add(item);
			}
			characterTreeDAO.saveData(modelRoot);
		} catch (Exception e) {
			// If saving the tree fails, the product entry just added is removed from the character
			// and the record is saved again, so the character is not left linked to a title whose
			// tree lacks it.
			try {
				e.printStackTrace();
				model.getCharProductModelList().remove(titleName);
				characterDao.saveData(model);

				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(
						path + " が作成できませんでした。\n" +
								"ディレクトリが無いかアクセス権が無いか確認してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();

			} catch (Exception e1) {
				// If that rollback also fails, a different alert asks the user to delete the path
				// by hand.
				e.printStackTrace();

				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(
						path + "の作成に失敗しました。\n" +
								"手動で削除してください。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		return cellModel;
	}

	/**
	 * 削除
	 */
	public void deleteFile() {
		// Expects a selected item; deleteFileAction only calls this when the selection is not
		// empty.
		FilterableTreeItem<TitleCharacterCellModel> selectedItem = (FilterableTreeItem<TitleCharacterCellModel>) treeView.getSelectionModel().getSelectedItem();
		final TreeItem<TitleCharacterCellModel> item = treeView.getSelectionModel().getSelectedItem();
		final TitleCharacterCellModel model = item.getValue();

		FilterableTreeItem<TitleCharacterCellModel> parent = (FilterableTreeItem<TitleCharacterCellModel>) item.getParent();

		// 選択したアイテムの削除
		parent.deleteItem(model.getID());

		// scenarioPath is reset to the series folder on each call and is used to locate the
		// character file.
		scenarioPath = Utility.getSeriesPath(seriesName);
		if (model.getFileType() == FileType.FILE) {
			final Path path = Utility.getPath(
					scenarioPath,
					"character",
					model.getFileName());

			// When the character file exists, the tree is saved and the titleName entry is removed
			// from the character's record; when it does not, only the tree is saved.
			if (Files.exists(path)) {
				try {
					// ツリー保存
					TitleCharacterTreeDAO characterTreeDAO = new TitleCharacterTreeDAO(seriesName, titleName);
					characterTreeDAO.saveData(modelRoot);

					// キャラクターから作品情報を削除
					CharacterDAO characterDAO = new CharacterDAO(seriesName, model.getFileName());
					CharacterModel character = characterDAO.loadData();
					if (character.getCharProductModelList().containsKey(titleName)) {
						character.getCharProductModelList().remove(titleName);
						characterDAO.saveData(character);
					}
				} catch (Exception e) {
					e.printStackTrace();

					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setHeaderText(null);
					alert.setContentText(
							path + " が削除できませんでした。");
					alert.initOwner(this.getScene().getWindow());
					alert.initModality(Modality.WINDOW_MODAL);
					alert.showAndWait();

				}
			} else {
				try {
					// ツリー保存
					TitleCharacterTreeDAO characterTreeDAO = new TitleCharacterTreeDAO(seriesName, titleName);
					characterTreeDAO.saveData(modelRoot);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// For a folder, every character under it at any depth is unlinked from this title
				// before the tree is saved.
				for (var treeItem : selectedItem.getInternalChildren()) {
					deletTreeItem(treeItem);
				}

				TitleCharacterTreeDAO characterTreeDAO = new TitleCharacterTreeDAO(seriesName, titleName);
				characterTreeDAO.saveData(modelRoot);

			} catch (Exception e) {
				e.printStackTrace();

				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText(
						selectedItem.getValue().getName() + " が削除できませんでした。");
				alert.initOwner(this.getScene().getWindow());
				alert.initModality(Modality.WINDOW_MODAL);
				alert.showAndWait();
			}
		}

		// The selection is cleared in every case so later adds fall back to the top level.
		treeView.getSelectionModel().clearSelection();
	}


	/**
	 * ツリーアイテムを削除する
	 *
	 * @param item ツリーアイテム
	 * @throws IOException
	 */
	private void deletTreeItem(TreeItem<TitleCharacterCellModel> item) throws IOException {
		// Recurses through folders; for each FILE it removes the titleName entry only when the
		// character loads and holds it, and saves that record.
		if (item.getValue().getFileType() == FileType.FILE) {
			// キャラクターから作品情報を削除
			CharacterDAO characterDAO = new CharacterDAO(seriesName, item.getValue().getFileName());
			CharacterModel character = characterDAO.loadData();
			if (character != null && character.getCharProductModelList().containsKey(titleName)) {
				character.getCharProductModelList().remove(titleName);
				characterDAO.saveData(character);
			}
		} else {
			for (TreeItem<TitleCharacterCellModel> itm : ((FilterableTreeItem<TitleCharacterCellModel>) item).getInternalChildren()) {
				deletTreeItem(itm);
			}
		}
	}

	/**
	 * 新しいキャラクターを追加します。
	 *
	 * @param event　イベント
	 */
	private void createFileAction(ActionEvent event) {
		// Utility.isProductVersion is given the number of the root's children from getChildren();
		// when it returns false an information alert about the missing license key is shown and no
		// dialog opens.
		if (!Utility.isProductVersion(modelRoot.getChildren().size())) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			alert.setTitle("確認");
			alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
			alert.showAndWait();
			return;
		}

		Optional<DialogData> result = this.displayDialog();
		// An empty Optional means the dialog was cancelled, so nothing is created.
		if (result.isPresent()) {
			createScene(result.get());
		}
		event.consume();
	}

	/**
	 * フォルダを作成します。
	 *
	 * @param event　イベント
	 */
	private void createDirAction(ActionEvent event) {
		// Unlike createFileAction, folder creation has no license check.
		Optional<DialogData> result = this.displayDirDialog();
		if (result.isPresent()) {
			createDir(result.get());
		}
		event.consume();
	}

	/**
	 *
	 * キャラクターを削除します。
	 *
	 * @param event
	 */
	private void deleteFileAction(ActionEvent event) {
		// With nothing selected the button does nothing and the event is not consumed.
		if (!treeView.getSelectionModel().isEmpty()){
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
			alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> result = alert.showAndWait();
			// Only an OK answer to the confirmation deletes; any other button leaves the tree
			// untouched.
			if (result.get() == ButtonType.OK) {
				deleteFile();
			}
			event.consume();
		}
	}
}
