/*
 * Builds a JavaFX editor window: subclasses supply the pages, import, export, save logic and
 * title, while this class owns the menu bar, the left-side tab pane and the unsaved-changes flag.
 * createWindow assembles the stage, copies the names from EditorArgs, creates the FileManager,
 * then calls init and createPages before showing the stage. Pages report edits through fireDirty,
 * which puts an asterisk in the title, and doneDirty clears it. Close requests go through
 * abortAction, which asks whether to save when the window is dirty.
 */
package utility.node.editor;

import co.weldebex.fantasia.FileManager;
import co.weldebex.fantasia.ResourceManager;

import java.io.File;

import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Editor画面の基本クラス
 */
public abstract class EditorWindow implements IWindow {

	private String ID;
	protected String seriesName;
	protected String titleName;
	protected String scenarioName;
	protected String fileName;
	protected String textName;
	private BorderPane parent;
	private MenuBar menuBar;
	private TabPane root;

	protected Scene scene;
	protected Stage stage;
	private String windowTitle;
	/**
	 * dirty records unsaved edits. While dirtyEnable is false, fireDirty changes neither the flag
	 * nor the title.
	 */
	private boolean dirty = false;
	private boolean dirtyEnable = true;
	private FileManager fileManager;

	/**
	 * Passes the result from the confirmation dialog's button handlers back to abortAction. It is
	 * reset to false before each dialog, so closing the dialog without pressing a button means
	 * cancel.
	 */
	boolean closeFlag = false;

	/**
	 * コンストラクタ
	 * @param id
	 */
	public EditorWindow(String id) {
		this.ID = id;
	}

	/* (非 Javadoc)
	 * @see utility.node.editor.IWindow#createWindow(utility.node.editor.EditorArgs)
	 */
	@Override
	public Stage createWindow(EditorArgs args) {

		stage = new Stage();
		stage.setTitle("Window");
		// Returning without consuming the event lets the stage close, while e.consume() keeps it
		// open.
		stage.setOnCloseRequest(e -> {
			//ウインドウが閉じる前に保存を促す
			if (abortAction(e)) {
				// Only an approved close removes the editor from ResourceManager, keyed by the
				// colon-joined EditorArgs ID.
				ResourceManager.getInstance().closeEditor(args.getID());
			} else {
				e.consume();
			}
		});

		parent = new BorderPane();
		menuBar = new MenuBar();

		//ファイルメニュー
		Menu fileMenu = new Menu("ファイル");
		MenuItem savButton = new MenuItem("保存");
		savButton.setStyle("-fx-pref-width: 100");
		savButton.setAccelerator(KeyCombination.keyCombination("Ctrl + S"));
		fileMenu.getItems().add(savButton);
		savButton.setOnAction(e -> {
			doSave();
		});

		fileMenu.getItems().add(new SeparatorMenuItem());

		MenuItem imprtButton = new MenuItem("インポート");
		fileMenu.getItems().add(imprtButton);
		imprtButton.setOnAction(e -> {
			//ファイルを読み込む
			FileChooser dialog = new FileChooser();
			dialog.setTitle("インポートファイル選択");
			// Offers the subclass's filter plus an all-files fallback.
			dialog.getExtensionFilters().add(getExtensionFilter());
			dialog.getExtensionFilters().add(new FileChooser.ExtensionFilter("すべてのファイル", "*.*"));

			File file = dialog.showOpenDialog(scene.getWindow());
			// A cancelled dialog returns null and nothing happens. Any exception from importFile
			// is printed and shown in an error alert instead of being propagated.
			if (file != null) {
				try {
					importFile(file.getPath());
				} catch (Exception e1) {
					e1.printStackTrace();
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setContentText("ファイルをインポートすることができませんでした。");
					alert.initOwner(ResourceManager.getInstance().getOwner());
					alert.showAndWait();
				}
			}
		});

		MenuItem exportButton = new MenuItem("エクスポート");
		fileMenu.getItems().add(exportButton);
		exportButton.setOnAction(e -> {
			//ファイルに保存する
			FileChooser dialog = new FileChooser();
			dialog.setTitle("エクスポートファイル選択");
			// getExportFileName may return null, in which case the save dialog opens without a
			// suggested name.
			if (getExportFileName() != null) {
				dialog.setInitialFileName(getExportFileName());
			}
			File file = dialog.showSaveDialog(scene.getWindow());
			if (file != null) {
				try {
					exportFile(file.getPath());
				} catch (Exception e1) {
					e1.printStackTrace();
					Alert alert = new Alert(Alert.AlertType.ERROR);
					alert.setTitle("エラー");
					alert.setContentText("ファイルをエクスポートすることができませんでした。");
					alert.initOwner(ResourceManager.getInstance().getOwner());
					alert.showAndWait();
				}
			}

		});

		fileMenu.getItems().add(new SeparatorMenuItem());

		MenuItem closeButton = new MenuItem("終了");
		fileMenu.getItems().add(closeButton);
		closeButton.setOnAction(e -> {
			// Fires a close request instead of calling stage.close(), so this menu item goes
			// through the same unsaved-changes check and ResourceManager cleanup as the window's
			// own close button.
			stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
		});

		menuBar.getMenus().addAll(fileMenu);
		parent.setTop(menuBar);

		root = new TabPane();
		parent.setCenter(root);
		root.setSide(Side.LEFT);
		root.setRotateGraphic(true);
		root.setTabMinHeight(100);
		root.setTabMaxHeight(100);
		// Passes the newly selected tab's id, which addPage sets to the page name, to the
		// changePage hook.
		root.getSelectionModel().selectedItemProperty().addListener((a,b,c) -> {
			changePage(c.getId());
		});

		Rectangle2D bounds = Screen.getPrimary().getVisualBounds();

		int width = 1280;
		int height = 800;

		// The 1280x800 default shrinks only when it exceeds the primary screen's visual bounds,
		// leaving a 200-pixel margin. For example, a 1366x768 area keeps width 1280 and gets
		// height 568.
		if (width > bounds.getWidth()) {
			width = (int)(bounds.getWidth()-200);
		}
		if (height > bounds.getHeight()) {
			height = (int)(bounds.getHeight()-200);
		}

		scene = new Scene(parent, width, height);

		// A null field in args leaves the matching field here unchanged.
		if (args.seriesName != null) seriesName = args.seriesName;
		if (args.titleName != null) titleName = args.titleName;
		if (args.scenarioName != null) scenarioName = args.scenarioName;
		if (args.fileName != null) fileName = args.fileName;

		// The FileManager is created before init and createPages so both hooks can use
		// getFileManager. doSave also depends on it.
		fileManager = new FileManager(seriesName);

		// init and createPages run after the scene, menu bar and tab pane exist, so they can call
		// addPage, addMenu and setBottom. They run before the stage is shown.
		init(args);
		createPages();

		stage.setScene(scene);
		stage.show();

		return stage;
	}

	/**
	 * Stageを取得する
	 */
	@Override
	public Stage getStage() {
		return stage;
	}

	/**
	 * ページを追加する
	 * @param id
	 * @param node
	 */
	public void addPage(String id, Node node) {
		// The id is used both as the Tab id passed to changePage and as the visible label text.
		// This method only works after createWindow has built the tab pane.
		Tab tab = new Tab();
		tab.setId(id);
		tab.setContent(node);
		tab.setClosable(false);
		Label label = new Label(id);
		label.setRotate(90);
		// The label and its container are each rotated 90 degrees to suit the left-side tabs with
		// rotateGraphic on. Wrapping the label in a Group lets the StackPane size itself to the
		// label's rotated bounds.
		StackPane pane = new StackPane(new Group(label));
		pane.setRotate(90);
		tab.setGraphic(pane);
		root.getTabs().add(tab);
	}

	/**
	 * Menuを追加する
	 * @param menu
	 */
	public void addMenu(Menu menu) {
		menuBar.getMenus().add(menu);
	}

	/**
	 * 下のパネルにNodeを追加する
	 * @param node
	 */
	public void setBottom(Node node) {
		parent.setBottom(node);
	}

	/**
	 * Window終了
	 */
	public void exit() {
		// stage.close() does not fire WINDOW_CLOSE_REQUEST, so this skips the unsaved-changes
		// prompt and the closeEditor call.
		stage.close();
	}

	/**
	 * タイトル基本文字列を指定する
	 * @param title
	 */
	public void setWindowTitle(String title) {
		// Stored as the base title, which fireDirty prefixes with "* " and doneDirty restores.
		this.windowTitle = title;
		stage.setTitle(windowTitle);
	}

	/**
	 * Windowの前処理
	 * @param arg
	 */
	public abstract void init(EditorArgs arg);

	/**
	 * ページの生成
	 */
	protected abstract void createPages();

	/**
	 * ファイル入力の抽象メソッド
	 * @param path
	 * @throws Exception
	 */
	protected abstract void importFile(String path) throws Exception;

	/**
	 * インポートで選べるファイルフィルタ
	 * @return
	 */
	protected abstract FileChooser.ExtensionFilter getExtensionFilter();

	protected abstract String getExportFileName();


	/**
	 * ファイル出力の抽象メソッド
	 * @param path
	 * @throws Exception
	 */
	protected abstract void exportFile(String path) throws Exception;

	/**
	 * ページを選択したとき
	 * @param pageId
	 */
	protected void changePage(String pageId) {
	}

	/**
	 * 上書き保存
	 */
	@Override
	public boolean doSave() {
		// Because of short-circuit evaluation, commitFile runs only after doSaveAs succeeds.
		// Neither step clears the dirty flag; only doneDirty does that.
		if (doSaveAs() && fileManager.commitFile()) return true;
		return false;
	}

	/**
	 *  保存して元ファイルに保存
	 */
	public abstract boolean doSaveAs();

	/**
	 * Dirtyフラグが立っているか
	 * @return
	 */
	@Override
	public boolean isDirty() {
		return dirty;
	}
	/**
	 * Dirtyフラグを立てる
	 */
	@Override
	public void fireDirty() {
		if (dirtyEnable) {
			dirty = true;
			stage.setTitle("* " + windowTitle);
		}
	}

	/**
	 * 保存完了（Dirtyフラグをoff）
	 */
	public void doneDirty() {
		// Clears the flag regardless of dirtyEnable and restores the plain title.
		dirty = false;
		stage.setTitle(windowTitle);

	}
	/**
	 * Dirtyフラグの変更を無効化する
	 */
	@Override
	public void noFireDirty() {
		dirtyEnable = false;
	}
	/**
	 * Dirtyフラグの変更を有効化する
	 */
	@Override
	public void setFireDirty() {
		dirtyEnable = true;
	}

	/**
	 * Dirty変更フラグの有効無効の設定
	 * @param dirtyEnable
	 */
	public void setDirtyEnable(boolean dirtyEnable) {
		this.dirtyEnable = dirtyEnable;
	}

	@Override
	public String getEditorID() {
		return ID;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getTextName() {
		return textName;
	}


	@Override
	public String getSeriesName() {
		return seriesName;
	}

	@Override
	public String getTitleName() {
		return titleName;
	}

	@Override
	public String getScenarioName() {
		return scenarioName;
	}

	@Override
	public FileManager getFileManager() {
		return fileManager;
	}

	@Override
	public void close() {
		// Like exit, this bypasses the close-request handler and its confirmation.
		stage.close();
	}

	/**
	 * 編集ウインドウを閉じる際に確認を行う
	 * @param event
	 * @return
	 */
	private boolean abortAction(WindowEvent event) {
		// A window with no unsaved edits closes without asking.
		if (dirty) {
			//本当に終了するか確認
			closeFlag = false;
			Stage dialog = new Stage();
			dialog.setTitle("確認");
			dialog.initModality(Modality.APPLICATION_MODAL);
			dialog.initOwner(stage);

			BorderPane root = new BorderPane();
			root.setCenter(new Label("保存されていないファイルがあります。本当に終了しますか？"));
			HBox btpane = new HBox();
			btpane.setPadding(new Insets(10,10,10,10));
			btpane.setSpacing(10);
			Region region = new Region();
			HBox.setHgrow(region, Priority.ALWAYS);

			Button saveButton = new Button("保存して終了");
			// If saving fails, closeFlag stays false and the window remains open.
			saveButton.setOnAction(e -> {
				if (doSave()) {
					closeFlag = true;
					dialog.close();
				} else {
					closeFlag = false;
					dialog.close();
				}
			});
			Button noSaveButton = new Button("保存せずに終了");
			noSaveButton.setOnAction(e -> {
				closeFlag = true;
				dialog.close();
			});
			Button noExitButton = new Button("キャンセル");
			noExitButton.setOnAction(e-> {
				closeFlag = false;
				dialog.close();
			});

			btpane.getChildren().addAll(region, saveButton, noSaveButton, noExitButton);
			root.setBottom(btpane);

			Scene scene = new Scene(root, 480, 150);
			// The dialog is placed at a fixed offset from the position ResourceManager reports.
			dialog.setX(ResourceManager.getInstance().getX() + 200);
			dialog.setY(ResourceManager.getInstance().getY() + 300);
			dialog.setScene(scene);
			// Blocks until a button handler or the dialog's own close button closes it. Closing it
			// with its close button leaves closeFlag false, which cancels the close.
			dialog.showAndWait();

			return closeFlag;

		}
		return true;
	}


}
