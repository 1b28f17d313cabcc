/*
 * Builds the notes screen for one series: a category accordion, a breadcrumb back to the title
 * list, a search field, a tree of note folders and files, and buttons to add a folder, add a note
 * or delete the selection. The tree is loaded through NoteTreeDAO, and the search field's text is
 * bound to the root item's predicate, so typing re-filters the tree. Each add or delete edits the
 * in-memory tree first and then saves the whole root through a new NoteTreeDAO. Note files live
 * under the series path in a "note" folder, and folders exist only as tree entries.
 */
package co.weldebex.view.series.note;

import co.weldebex.constant.FileType;
import co.weldebex.constant.ResourceType;
import co.weldebex.dao.series.note.NoteDAO;
import co.weldebex.dao.series.note.NoteModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.CreatePaneArg;
import co.weldebex.view.CreatePaneManage;
import co.weldebex.view.IViewPane;
import co.weldebex.view.SeriesButtonPane;
import co.weldebex.view.series.note.dao.NoteTreeDAO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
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

public class NotePane extends AnchorPane implements IViewPane{

	/**
	 * Series whose notes are shown, passed to every DAO, the breadcrumb, the category pane and the
	 * editor.
	 */
	private String seriesName;
	/**
	 * Set only inside deleteFile, and read by deletTreeItem, which deleteFile calls after setting
	 * it.
	 */
	private Path scenarioPath;

	private TextField filterField;
	private TreeView<NoteCellModel> treeView;
	/**
	 * Current root item; refresh replaces it, so the filter binding must be set up again on each
	 * new root.
	 */
	private FilterableTreeItem<NoteCellModel> modelRoot;

	/**
	 * Created in createTreeView and reused only by refresh; the add and delete paths create their
	 * own NoteTreeDAO.
	 */
	private NoteTreeDAO treeDao;

	/**
	 * Shared with every NoteCell the cell factory creates, so all cells in this view see the same
	 * map.
	 */
	private Map<String, NoteCellModel> cache = new HashMap<>();

	/**
	 * Children are added in display order; createFileter must run before createTreeView because
	 * the tree's filter binding reads filterField.
	 */
	public NotePane(String seriesName) {

		this.seriesName = seriesName;

		//全体のレイアウト
		HBox box = new HBox();
		box.setSpacing(10);
		AnchorPane.setTopAnchor(box, 10.0);
		AnchorPane.setLeftAnchor(box, 10.0);
		AnchorPane.setRightAnchor(box, 10.0);
		AnchorPane.setBottomAnchor(box, 10.0);
		getChildren().add(box);

		//カテゴリ部分ボタン
		box.getChildren().add(createCategoryButton());

		//右部分のレイアウト
		VBox box2 = new VBox();
		box2.setSpacing(10);
		box.getChildren().add(box2);
		HBox.setHgrow(box2, Priority.ALWAYS);

		//パンくずリスト
		box2.getChildren().add(createPankuzu());

		//フィルター部分
		box2.getChildren().add(createFileter());

		//ツリービュー
		box2.getChildren().add(createTreeView());

		//アクションボタン
		box2.getChildren().add(createActionButton());
	}

	/**
	 * The series button pane is opened as the expanded pane, so it starts visible rather than
	 * collapsed.
	 */
	private Node createCategoryButton() {

		Accordion accordion = new Accordion();

		SeriesButtonPane buttonPane = new SeriesButtonPane(this.seriesName);
		accordion.getPanes().add(buttonPane);
		accordion.setExpandedPane(buttonPane);

		return accordion;
	}

	/**
	 * Breadcrumb of series name, ">" and a red "ノート" label; only the series link is clickable.
	 */
	private Node createPankuzu() {
		//パンくずリスト
		HBox pankuzu = new HBox();
		pankuzu.setPadding(new Insets(-5, 0, -5, 0));
		pankuzu.setAlignment(Pos.CENTER_LEFT);
		pankuzu.setSpacing(3);

		//シナリオ一覧に戻る
		Hyperlink home = new Hyperlink(this.seriesName);

		// Names over 17 characters get a right padding of -4, which pulls the ">" closer to the
		// link; the width is capped at 150.
		if(this.seriesName.length() > 17) {
			home.setPadding(new Insets(0,-4,0,0));
		}

		home.setFont(new Font(10));
		home.setMaxWidth(150);
		home.setOnMouseClicked((event) -> {

			// Clicking the series link swaps the main content for that series' title list.
			Node node = CreatePaneManage.createPane(new CreatePaneArg(ResourceType.TITLE_LIST,seriesName));
			ResourceManager.getInstance().changeCenterContent(node);
		});
		pankuzu.getChildren().add(home);

		Label label = new Label(">");
		label.setFont(new Font(10));
		pankuzu.getChildren().add(label);

		Label currentLabel = new Label("ノート");
		currentLabel.setFont(new Font(12));
		currentLabel.setTextFill(Color.RED);
		pankuzu.getChildren().add(currentLabel);

		return pankuzu;
	}

	/**
	 * Builds the search row and stores the field, whose text property drives the tree filter.
	 */
	private Node createFileter() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);
		Label filterTitle = new Label("検索：");
		box.getChildren().add(filterTitle);

		filterField = new TextField();
		HBox.setHgrow(filterField, Priority.ALWAYS);
		box.getChildren().add(filterField);

		return box;
	}

	/**
	 * Setting the text fires the text-property binding, so the tree filters at once, as if the
	 * user had typed it.
	 */
	public void setSearchText(String text) {
		this.filterField.setText(text);;
	}

	/**
	 * Loads the tree, binds its filter, installs NoteCell cells and opens a note on double click.
	 */
	private Node createTreeView() {

		this.treeView = new TreeView<>();
		this.treeView.setShowRoot(false);
		VBox.setVgrow(treeView, Priority.ALWAYS);
		try {
			this.treeDao = new NoteTreeDAO(this.seriesName);
			this.modelRoot = treeDao.loadData();

		} catch (Exception e) {

			// If loading fails, the root is an item with a null value and no children, so the view
			// shows an empty tree and the filter binding below still has a root to attach to.
			e.printStackTrace();
			this.modelRoot = new FilterableTreeItem<>(null);
		}

		//フィルター設定
		this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
				filterField.textProperty()));
		// The root is hidden by setShowRoot(false), so it is expanded to make its children the
		// visible top level.
		this.modelRoot.setExpanded(true);
		this.treeView.setRoot(modelRoot);

		//ツリーのカスタムセルの作成
		this.treeView.setCellFactory((TreeView<NoteCellModel> t) ->new NoteCell(this, t, this.cache, this.seriesName));

		this.treeView.setOnMouseClicked(event -> {

			// Only a primary-button click with a count of 2 or more counts; the selected item is
			// the one under the double click.
			boolean doubleClick = event.getButton().equals(MouseButton.PRIMARY)
									&& event.getClickCount() >= 2;

			if(doubleClick && treeView.getSelectionModel().getSelectedItem() != null) {

				//ファイルタイプ取得
				NoteCellModel model = this.treeView.getSelectionModel().getSelectedItem().getValue();
				// Folders do nothing on double click; only files open the editor, named by plugin
				// class, with the series and the note's file name.
				if (model.getFileType() == FileType.FILE) {
					final String pluginName = "co.weldebex.editor.series.note.NoteEditor";
					EditorArgs editorArgs = new EditorArgs(pluginName,this.seriesName,model.getFileName());
					ResourceManager.getInstance().createEditor(editorArgs);

				}
			}

			event.consume();
		});

		return treeView;
	}

	/**
	 * Evaluated on each change of the filter text; empty or null text yields a null predicate, and
	 * any other text yields noticeSearch.
	 */
	private TreeItemPredicate<NoteCellModel> searchTreeItemPredicate(){

		if (this.filterField.getText() == null || this.filterField.getText().isEmpty())
            return null;

        return this::noticeSearch;

	}

	/**
	 * A model matches when its name contains the filter text, ignoring case (e.g. "Plot" matches
	 * "plot outline"); otherwise the match is left to SearchText over the model's tags.
	 */
	private boolean noticeSearch(TreeItem<NoteCellModel> parent,NoteCellModel model) {

		String text = this.filterField.getText();
		//Nodeにフィルター単語が含まれているか
        if (model.getName().toLowerCase().contains(text.toLowerCase()))
            return true;

        //タグにフィルター単語が含まれているか
        return new SearchText().expr(model.getTags(), this.filterField.getText(), 0);
	}

	/**
	 * Buttons are added in the order new note, new folder, delete, not the order they are built
	 * here.
	 */
	private Node createActionButton() {

		//ボタンレイアウト
		final HBox box = new HBox();
		box.setPadding(new Insets(10, 10, 10, 10));
		box.setSpacing(10);

		//新規フォルダ作成ボタン
		final Button newDir = new Button();
		Image dirAdd = new Image(this.getClass().getResource("/assets/image/common/folder_add.png").toString());
		newDir.setGraphic(new ImageView(dirAdd));
		newDir.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(newDir, new Tooltip("フォルダを追加します"));
		newDir.setPrefWidth(200);
		newDir.setPrefHeight(50);

//		ボタンにイベントハンドラを追加する
		newDir.setOnAction(event -> {

			// An empty Optional means the dialog was cancelled or closed, and then nothing is
			// created.
			Optional<DialogData> result = displayDirDialog();
            if (result.isPresent()){
                final DialogData data = result.get();
                	createDir(data);
            }

			event.consume();
		});

		//新規ノート作成ボタン
		final Button newNote = new Button();
		Image noteImage = new Image(this.getClass().getResource("/assets/image/common/page_add.png").toString());
		newNote.setGraphic(new ImageView(noteImage));
		newNote.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(newNote, new Tooltip("新しいノートを追加します"));
		newNote.setPrefWidth(200);
		newNote.setPrefHeight(50);

		//		ボタンにイベントハンドラを追加する
		newNote.setOnAction(event -> {

			//フリーバージョンなら追加できないようにする。
			if(!Utility.isProductVersion(this.modelRoot.getChildren().size())) {

				Alert alert = new Alert(AlertType.INFORMATION);
				alert.initOwner(this.getScene().getWindow());
		        alert.initModality(Modality.WINDOW_MODAL);
				alert.setTitle("確認");
				alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
				alert.showAndWait();
				return;
			}

			Optional<DialogData> result = displayDialog();

            if (result.isPresent()){
                final DialogData data = result.get();
                createScene(data);
            }

			event.consume();
		});

		//削除ボタン
		final Button delete = new Button();
		Image deleteImage = new Image(this.getClass().getResource("/assets/image/scenario/script/delete.png").toString());
		delete.setGraphic(new ImageView(deleteImage));
		delete.setStyle("-fx-padding: 3 3 3 3;");
		new TooltipBehavior().install(delete, new Tooltip("ノートを削除します"));
		delete.setPrefWidth(200);
		delete.setPrefHeight(50);

		//		ボタンにイベントハンドラを追加する
		delete.setOnAction(event -> {

			// With nothing selected the button does nothing, which keeps deleteFile from running
			// without a selection.
			if (this.treeView.getSelectionModel().isEmpty())
				return;

			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle("削除確認");
			alert.setContentText("本当に削除してよろしいですか？");
			alert.initOwner(this.getScene().getWindow());
	        alert.initModality(Modality.WINDOW_MODAL);
			Optional<ButtonType> result = alert.showAndWait();

			 // Only the OK button deletes; any other result leaves the tree and files untouched.
			 if (result.get() == ButtonType.OK) {

	                this.deleteFile();

	            }

			event.consume();
		});

		box.getChildren().addAll(new Node[] {newNote,newDir,delete});

		return box;
	}

	/**
	 * Asks for a note name, prefilled with "新規ノート"; returns the name only when "決定" is pressed.
	 */
	private Optional<DialogData> displayDialog(){

		Dialog<DialogData> dialog = new Dialog<>();
		// Placed 200 right of and 300 below the position ResourceManager reports.
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("新規ノートの作成");
		dialog.setHeaderText("新しいノートを作成します。 \nノート名を入力してください。");

		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		final GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        final Label nameLabel = new Label("ノート名: ");
        final TextField nameField = new TextField("新規ノート");
        // Focus is requested later on the FX thread so it takes effect once the dialog is shown,
        // not while it is still being built.
        Platform.runLater(()->nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(nameLabel, 1,1);
        grid.add(nameField, 2,1);

        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        // Any button other than "決定" makes the converter return null, which showAndWait turns into
        // an empty Optional.
        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }

                return null;
            }
        });

        // Owner and window modality need this pane to be in a scene already, since getScene() is
        // read here.
        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * Same dialog as displayDialog but asks for a folder name, prefilled with "新規フォルダ".
	 */
	private Optional<DialogData> displayDirDialog(){

		Dialog<DialogData> dialog = new Dialog<>();
		dialog.setX(ResourceManager.getInstance().getX() + 200);
		dialog.setY(ResourceManager.getInstance().getY() + 300);
		dialog.setTitle("フォルダの作成");
		dialog.setHeaderText("新しいフォルダを作成します。 \nフォルダ名を入力してください。");

		dialog.setResizable(true);

		dialog.getDialogPane().setPrefSize(480, 320);

		final GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 35, 20, 35));
        dialog.getDialogPane().setContent(grid);

        final Label nameLabel = new Label("フォルダ名: ");
        final TextField nameField = new TextField("新規フォルダ");
        Platform.runLater(()->nameField.requestFocus());
        nameField.setPrefWidth(300);

        grid.add(nameLabel, 1,1);
        grid.add(nameField, 2,1);

        ButtonType buttonTypeCancel = new ButtonType("キャンセル", ButtonData.CANCEL_CLOSE);
        ButtonType buttonTypeOk = new ButtonType("決定", ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(buttonTypeCancel, buttonTypeOk);

        dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
            @Override
            public DialogData call(ButtonType b) {

                if (b == buttonTypeOk) {
                    return new DialogData(nameField.getText());
                }

                return null;
            }
        });

        dialog.initOwner(this.getScene().getWindow());
        dialog.initModality(Modality.WINDOW_MODAL);
		return dialog.showAndWait();
	}

	/**
	 * Reloads the tree from its DAO; failures are printed and the current tree stays on screen.
	 */
	@Override
	public void refresh() {

		try {

            this.modelRoot = this.treeDao.loadData();
      	    // The binding belongs to the old root, so the freshly loaded root needs its own
      	    // binding or filtering would stop working after a refresh.
      	    this.modelRoot.predicateProperty().bind(Bindings.createObjectBinding(this::searchTreeItemPredicate,
                    filterField.textProperty()));
            this.treeView.setRoot(modelRoot);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

	}

	/**
	 * The typed name is the display name, while Utility.getUUID(7) gives the stored name; no file
	 * is written for a folder.
	 */
	private NoteCellModel createDir(DialogData data) {

		String name = data.getName();
		String fileName = Utility.getUUID(7);

		//セルモデルを生成する
		NoteCellModel model = new NoteCellModel(FileType.DIRECTORY, fileName, name);
		FilterableTreeItem<NoteCellModel> item = new FilterableTreeItem<>(model);

		//ツリー構造保存フォルダのオブジェクトを作成
		try {
			NoteTreeDAO treeDao = new NoteTreeDAO(this.seriesName);

			// Placement rule: no selection puts the folder at the root, a selected file puts it
			// beside that file under the file's parent, and a selected folder puts it inside that
			// folder.
			if (treeView.getSelectionModel().isEmpty()) {
				//ルートへフォルダを追加
				modelRoot.getInternalChildren().add(item);
			}
			else {

				FilterableTreeItem<NoteCellModel> selectItem =
					(FilterableTreeItem<NoteCellModel>) this.treeView.getSelectionModel().getSelectedItem();
					if(selectItem.getValue().getFileType() == FileType.FILE) {
						//ファイルが選択されている場合はファイルと同じ階層にフォルダを作成
						FilterableTreeItem<NoteCellModel> parent = (FilterableTreeItem<NoteCellModel>) selectItem.getParent();
						parent.getInternalChildren().add(item);
					}else {
						selectItem.getInternalChildren().add(item);
					}
			}
			// The whole tree is saved; on failure the error is only printed, and the new item
			// stays in the in-memory tree.
			treeDao.saveData(modelRoot);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * Creates a note file first and adds it to the tree second, so a failed file write never
	 * leaves a tree entry without a file.
	 */
	private NoteCellModel createScene(DialogData data) {

		String name = data.getName();
		String fileName = Utility.getUUID(7);

		//セルモデルを生成する
		fileName = fileName + "." + "note";
		NoteCellModel model = new NoteCellModel(FileType.FILE,fileName,name);

		//ノートファイルの作成
		String seriesPath = Utility.getSeriesPath(this.seriesName).toString();
		// The path is used only for error messages and for the rollback delete below; NoteDAO does
		// the actual write.
		Path path = Utility.getPath(seriesPath, "note", fileName);

		try {

			NoteModel noteModel = new NoteModel();
			noteModel.setFileName(fileName);
			noteModel.setTextName(name);
			noteModel.setDescription("");

            NoteDAO dao = new NoteDAO(this.seriesName,fileName);
            dao.saveData(noteModel);

        } catch (Exception ex) {
            ex.printStackTrace();

            Alert alert = new Alert(AlertType.ERROR);
            alert.setTitle("エラー");
            alert.setHeaderText(null);
            alert.setContentText(path.toString() +" が作成できませんでした。\n"
            		+ "ディレクトリが無いかアクセス権が無いか確認してください。");
            alert.initOwner(this.getScene().getWindow());
            alert.initModality(Modality.WINDOW_MODAL);
            alert.showAndWait();

            // Returns null before the tree is touched, so a failed note write changes nothing in
            // the view.
            return null;
        }


		//ツリー構造保存フォルダのオブジェクトを作成
		try {
            NoteTreeDAO treeDao = new NoteTreeDAO(this.seriesName);
            FilterableTreeItem<NoteCellModel> item = new FilterableTreeItem<>(model);
            // Same placement rule as createDir: root, beside a selected file, or inside a selected
            // folder.
            if (treeView.getSelectionModel().isEmpty()) {
            	//ルートへノートを追加
            	modelRoot.getInternalChildren().add(item);
            }
            else {

            	FilterableTreeItem<NoteCellModel> selectItem =
    				(FilterableTreeItem<NoteCellModel>) this.treeView.getSelectionModel().getSelectedItem();
    				if(selectItem.getValue().getFileType() == FileType.FILE) {
    					//ファイルが選択されている場合はファイルと同じ階層にノートを作成
    					FilterableTreeItem<NoteCellModel> parent = (FilterableTreeItem<NoteCellModel>) selectItem.getParent();
    					parent.getInternalChildren().add(item);
    				}else {
    					selectItem.getInternalChildren().add(item);
    				}
            }
            treeDao.saveData(modelRoot);

        } catch (Exception ex) {
        	try {
	            ex.printStackTrace();
	            // When saving the tree fails, the note file just written is deleted so disk and
	            // tree stay in step.
	            Files.delete(path);

	            Alert alert = new Alert(AlertType.ERROR);
	            alert.setTitle("エラー");
	            alert.setHeaderText(null);
	            alert.setContentText(path +" が作成できませんでした。\n"
	            		+ "ディレクトリが無いかアクセス権が無いか確認してください。");
	            alert.initOwner(this.getScene().getWindow());
	            alert.initModality(Modality.WINDOW_MODAL);
	            alert.showAndWait();

        	}catch(Exception e) {
        		ex.printStackTrace();
	            Alert alert = new Alert(AlertType.ERROR);
	            alert.setTitle("エラー");
	            alert.setHeaderText(null);
	            alert.setContentText(path +"の作成に失敗しました。\n"
	            		+ "手動で削除してください。");
	            alert.initOwner(this.getScene().getWindow());
	            alert.initModality(Modality.WINDOW_MODAL);
	            alert.showAndWait();

        	}
        }

		return model;

	}

	/**
	 * ツリービューから選択されているノードのファイルを削除する。
	 */
	public void deleteFile() {
		// Requires a selection; item and seleItem refer to the same selected tree item.
		FilterableTreeItem<NoteCellModel> item = (FilterableTreeItem<NoteCellModel>) this.treeView.getSelectionModel().getSelectedItem();

		TreeItem<NoteCellModel> seleItem = this.treeView.getSelectionModel().getSelectedItem();
		NoteCellModel model = seleItem.getValue();
		((FilterableTreeItem<NoteCellModel>) seleItem.getParent()).deleteItem(model.getID());

		// Must be set before deletTreeItem runs, since that method builds paths from this field.
		this.scenarioPath = Utility.getSeriesPath(seriesName);

    	//セルファイルが存在するかチェックし、存在すれば削除する
		if(model.getFileType() == FileType.FILE) {

			Path path = Utility.getPath(this.scenarioPath, "note", model.getFileName());
			// A missing note file is not an error: the tree is still saved so the removal from
			// memory is persisted.
			if(Files.exists(path)) {
				//ファイルが存在していれば削除
				try {

					Files.delete(path);
					NoteTreeDAO treeDao = new NoteTreeDAO(this.seriesName);
					treeDao.saveData(this.modelRoot);

				} catch (Exception e) {

					e.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
			        alert.setTitle("エラー");
			        alert.setHeaderText(null);
			        alert.setContentText(path +" が削除できませんでした。");
			        alert.initOwner(this.getScene().getWindow());
			        alert.initModality(Modality.WINDOW_MODAL);
			        alert.showAndWait();
				}
			}else {
				try {
					NoteTreeDAO treeDao = new NoteTreeDAO(this.seriesName);
					treeDao.saveData(this.modelRoot);
				}catch(Exception e1) {
					e1.printStackTrace();
				}
			}
		}else {

			// For a folder, every note file anywhere below it is deleted from disk, then the tree
			// is saved.
			try{
				Iterator<TreeItem<NoteCellModel>> ite = item.getInternalChildren().iterator();
				while(ite.hasNext()) {
					TreeItem<NoteCellModel> deleteItem = ite.next();
					//再起的に下のフォルダのファイルについて中身を削除する。
					deletTreeItem(deleteItem);
				}
				NoteTreeDAO treeDao = new NoteTreeDAO(this.seriesName);
				treeDao.saveData(this.modelRoot);
			}catch(Exception e1) {
				e1.printStackTrace();
					Alert alert = new Alert(AlertType.ERROR);
			        alert.setTitle("エラー");
			        alert.setHeaderText(null);
			        alert.setContentText(model.getName() +" が削除できませんでした。");
			        alert.initOwner(this.getScene().getWindow());
			        alert.initModality(Modality.WINDOW_MODAL);
			        alert.showAndWait();
			}
		}

		// Selection is cleared so the next add goes to the root unless the user selects again.
		this.treeView.getSelectionModel().clearSelection();
	}

	/**
	 * Recursive walk: a file item deletes its note file if present, and a folder item recurses
	 * into its children, so only files ever touch the disk.
	 */
	private void deletTreeItem(TreeItem<NoteCellModel> item) throws IOException {

		if(item.getValue().getFileType() == FileType.FILE) {
			//ファイルを削除.
			Files.deleteIfExists(Utility.getPath(this.scenarioPath, "note"
							,item.getValue().getFileName()));

		}else {

			Iterator<TreeItem<NoteCellModel>> ite = ((FilterableTreeItem<NoteCellModel>) item).getInternalChildren().iterator();
			while(ite.hasNext()) {
				TreeItem<NoteCellModel> deleteItem = ite.next();
				deletTreeItem(deleteItem);
			}
		}
	}

	 /**
	  * Carries the name typed in either dialog to createScene or createDir.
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
