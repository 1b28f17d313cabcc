/*
 * Holds application-wide state shared through one lazily created instance: the workspace folder,
 * the main window's position and view, caches for loaded files, era models and icons, the open
 * editor windows with their history, an error list, and objects parked during drag and drop.
 * Editors are opened by class name through createEditor and tracked by ID in editorMap until
 * closed. Their arguments are also recorded in editorHistoryMap, which setHistoryEditor fills from
 * saved models and getHistoryEditory turns back into models for the current workspace. setFantasia
 * must be called before any method that forwards to the main window.
 */
package co.weldebex.fantasia;

import co.weldebex.dao.fantasia.FantasiaEditorModel;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.view.home.error.ErrorCellModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import utility.LruCacheMap;
import utility.node.editor.EditorArgs;
import utility.node.editor.IWindow;

public class ResourceManager {

	private String workspaceDir;
	// ファンタジアウィンドウ
	private double x;
	private double y;
	private Fantasia fantasia;
	// ファイル読み込みキャッシュ
	private LruCacheMap<String, Object> fileCache = new LruCacheMap<>(100);
	/**
	 * Era models grouped by series folder, then keyed by each model's file name.
	 */
	private HashMap<String, HashMap<String, EraModel>> eraCache = new HashMap<>();
	private Image fileImage;
	private Image dirImage;
	// エディタ管理
	private LruCacheMap<String, EditorArgs> editorHistoryMap = new LruCacheMap<>(30);
	/**
	 * Currently open editor windows keyed by the ID from EditorArgs; an ID present here means that
	 * window is open.
	 */
	private HashMap<String, IWindow> editorMap = new HashMap<>();
	private HashMap<String, IWindow> referenceViewMap = new HashMap<>();
	// エラーリスト
	private ArrayList<ErrorCellModel> errorList = new ArrayList<>();

	// ドラッグ&ドロップ用オブジェクト
	private HashMap<String, Object> ddObjectMap = new HashMap<>();

	// FantasiaInstance
	private static final class SingletonHolder {
		/**
		 * Created on the first getInstance call, when the JVM initialises the holder class, which
		 * also makes creation happen once even across threads.
		 */
		private static final ResourceManager instance = new ResourceManager();
	}

	public static ResourceManager getInstance() {
		return SingletonHolder.instance;
	}

	public String getWorkspaceDir() {
		return workspaceDir;
	}

	public void setWorkspaceDir(String workspaceDir) {
		this.workspaceDir = workspaceDir;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setFantasia(Fantasia fantasia) {
		this.fantasia = fantasia;
	}

	public void changeCenterContent(Node node) {
		// Forwards to the main window; calling any of these forwarding methods before setFantasia
		// throws NullPointerException because fantasia is still null.
		fantasia.setCenterContent(node);
	}

	public void clearCenterContent() {
		fantasia.clearCenterContent();
	}

	public Stage getFantasiaStage() {
		return fantasia.getStage();
	}

	public void refreshViewPane() {
		fantasia.refreshViewPane();
	}

	public Window getOwner() {
		return fantasia.getStage().getOwner();
	}

	// ------------------------------------------------------------------------------

	public Object getFileModel(String filePath) {

		return fileCache.get(filePath);
	}

	public void setFileModel(String filePath, Object model) {
		fileCache.put(filePath, model);
	}

	public ArrayList<EraModel> getEraList(String seriesDir) {

		// Returns null when the series has no cached eras, otherwise a new list, so changes to the
		// result do not touch the cache; order follows the HashMap and is not sorted.
		if (eraCache.containsKey(seriesDir)) {
			HashMap<String, EraModel> map = eraCache.get(seriesDir);
			return new ArrayList<>(map.values());
		}

		return null;
	}

	public EraModel getEra(String seriesDir, String eraName) {

		if (eraCache.containsKey(seriesDir)) {
			HashMap<String, EraModel> map = eraCache.get(seriesDir);
			if (map.containsKey(eraName)) {
				return map.get(eraName);
			}
		}

		// Null both for an unknown series and for an unknown era name within a known series.
		return null;
	}

	public void setEra(String seriesDir, EraModel model) {

		// Creates the series bucket on first use; an era with the same file name as a cached one
		// replaces it.
		if (!eraCache.containsKey(seriesDir)) {
			HashMap<String, EraModel> map = new HashMap<>();
			eraCache.put(seriesDir, map);
		}

		HashMap<String, EraModel> map = eraCache.get(seriesDir);
		map.put(model.getFileName(), model);
		eraCache.put(seriesDir, map);
	}

	// ------------------------------------------------------------------------------
	public Image getFileImage() {

		if (fileImage == null) {
			// Loaded from the classpath on the first call, and the same Image is reused on later
			// calls.
			fileImage = new Image(getClass().getResource("/assets/image/common/page.png").toString());
		}

		return fileImage;
	}

	public Image getDirImage() {

		if (dirImage == null) {
			dirImage = new Image(getClass().getResource("/assets/image/common/folder.png").toString());
		}

		return dirImage;
	}

	// ------------------------------------------------------------------------------
	public HashMap<String, IWindow> getEditorMap() {
		// Returns the live map, so callers' changes affect which editors count as open.
		return editorMap;
	}

	public HashMap<String, EditorArgs> getEditorHistoryMap() {
		return editorHistoryMap;
	}

	public void createEditor(EditorArgs args) {

		String id = args.getID();
		// An editor already open for this ID is restored from the minimised state and raised
		// instead of being created again; its history entry is left as is.
		if (editorMap.containsKey(id)) {
			Stage stage = editorMap.get(id).getStage();
			stage.setIconified(false);
			stage.toFront();
			return;
		}

		try {
			// The window class is loaded by the name in args and built with its no-argument
			// constructor; createWindow runs before getTextName so the title comes from the built
			// window.
			Class<?> clazz = Class.forName(args.className);
			IWindow view = (IWindow) clazz.newInstance();
			view.createWindow(args);
			args.setFileTitle(view.getTextName());
			editorMap.put(id, view);

			// Removing and then re-inserting makes the put a fresh insertion instead of an update
			// of an existing key; either way args ends up stored under id.
			if (editorHistoryMap.containsKey(id)) {
				editorHistoryMap.remove(id);
				editorHistoryMap.put(id, args);
			} else {
				editorHistoryMap.put(id, args);
			}

		} catch (Exception e) {
			// Any failure while loading or building the window is only printed, and since
			// registration comes after createWindow, a failing editor is added to neither map.
			e.printStackTrace();
		}
	}

	public void closeEditor(String id) {
		// Expects an open editor with this ID; an unknown ID makes get return null and throws
		// NullPointerException.
		editorMap.get(id).getStage().close();
		editorMap.remove(id);
	}

	public void closeDirtyEditor(String id) {

		IWindow window = editorMap.get(id);

		// Unlike closeEditor, an unknown ID is ignored.
		if (window == null) {
			return;
		}

		// 保存されていない場合はダイアログ表示
		if (window.isDirty()) {

			// ダイアログウィンドウ
			Stage stage = new Stage();
			stage.setTitle("確認");
			stage.initModality(Modality.APPLICATION_MODAL);
			// Owned by the editor and application-modal, so the editor cannot be used while the
			// dialog is shown.
			stage.initOwner(window.getStage());
			// ボーダーペイン
			BorderPane pane = new BorderPane();
			pane.setCenter(new Label("保存されていないファイルがあります。本当に終了しますか？"));
			// HBoxコンテナ（ボタン）
			HBox box = new HBox();
			box.setPadding(new Insets(10, 10, 10, 10));
			box.setSpacing(10);
			Region region = new Region();
			HBox.setHgrow(region, Priority.ALWAYS);
			Button bntSaveAndClose = new Button("保存して終了");
			bntSaveAndClose.setOnAction((event) -> {
				// The dialog closes only when saving succeeds; after a failed save it stays open
				// for another choice.
				if (window.doSave()) stage.close();
			});
			Button bntClose = new Button("保存せずに終了");
			bntClose.setOnAction((event) -> {
				stage.close();
			});
			box.getChildren().addAll(region, bntSaveAndClose, bntClose);

			pane.setBottom(box);

			Scene scene = new Scene(pane, 480, 150);
			// Placed at a fixed offset from the coordinates held in x and y, e.g. at (200, 300)
			// when the stored position is (0, 0).
			stage.setX(ResourceManager.getInstance().getX() + 200);
			stage.setY(ResourceManager.getInstance().getY() + 300);
			stage.setScene(scene);
			// Blocks until the dialog closes by either button or by the window's own close
			// control, and in each of those cases the editor is closed below.
			stage.showAndWait();
		}
		window.getStage().close();
		editorMap.remove(id);
	}

	public void closeEditors() {
		if (!editorMap.isEmpty()) {
			for (Map.Entry<String, IWindow> editor : editorMap.entrySet()) {
				// Closes each window without checking for unsaved changes.
				editor.getValue().close();
			}
			editorMap.clear();
		}
	}

	public boolean isDirty() {
		// True as soon as one open editor has unsaved changes; false when none are open.
		for (Map.Entry<String, IWindow> entry : editorMap.entrySet()) {
			IWindow window = entry.getValue();
			if (window.isDirty()) {
				return true;
			}
		}
		return false;
	}

	public void allSave() {
		for (Map.Entry<String, IWindow> entry : editorMap.entrySet()) {
			IWindow window = entry.getValue();
			if (window.isDirty()) {
				// The result of doSave is ignored, so a failed save leaves that editor dirty
				// without notice.
				window.doSave();
			}
		}
	}

	public IWindow findEditor(EditorArgs arg) {

		if (editorMap.containsKey(arg.getID())) {
			return editorMap.get(arg.getID());
		}

		return null;
	}

	public void setHistoryEditor(ArrayList<FantasiaEditorModel> historyList) {

		for (FantasiaEditorModel model : historyList) {
			// Only entries saved for the current workspace are taken, and a later entry with the
			// same ID replaces an earlier one; with workspaceDir null, no entry matches.
			if (model.getWorkspaceName().equals(this.workspaceDir)) {
				EditorArgs args = new EditorArgs(
						model.getClassName()
						, model.getSeriesName()
						, model.getTitleName()
						, model.getScenarioName()
						, model.getFileName());
				args.setFileTitle(model.getFileTitle());
				String id = args.getID();
				editorHistoryMap.put(id, args);
			}
		}

	}

	public ArrayList<FantasiaEditorModel> getHistoryEditory() {

		ArrayList<FantasiaEditorModel> modelList = new ArrayList<>();
		// Each history entry is stamped with the current workspace, the counterpart of the filter
		// in setHistoryEditor.
		for (Map.Entry<String, EditorArgs> entry : editorHistoryMap.entrySet()) {
			FantasiaEditorModel model = new FantasiaEditorModel();
			model.setWorkspaceName(workspaceDir);
			model.setClassName(entry.getValue().getClassName());
			model.setSeriesName(entry.getValue().getSeriesName());
			model.setTitleName(entry.getValue().getTitleName());
			model.setScenarioName(entry.getValue().getScenarioName());
			model.setFileName(entry.getValue().getFileName());
			model.setFileTitle(entry.getValue().getFileTitle());
			modelList.add(model);
		}

		return modelList;
	}

	public void clearEditorHistory() {
		editorHistoryMap.clear();
	}

	// ------------------------------------------------------------------------------
	public void setError(String message, String locationKind, String title, String fileName) {
		LocalDateTime dateTime = LocalDateTime.now();
		// Minute precision on a 24-hour clock.
		String dateStr = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(dateTime);
		ErrorCellModel model = new ErrorCellModel(message, locationKind, dateStr, title, fileName);
		// Inserted at index 0 so the list runs newest first.
		errorList.add(0, model);
	}

	public ArrayList<ErrorCellModel> getErrorList() {
		// The list itself is returned, not a copy.
		return errorList;
	}

	public void clearErrorList() {
		errorList.clear();
	}

	// ------------------------------------------------------------------------------
	public void putDragDropObject(String filePath, Object object) {
		// Holds an object under its file path until it is fetched or removed; a second put for the
		// same path replaces the first.
		ddObjectMap.put(filePath, object);
	}

	public Object getDragDropObject(String filePath) {
		return ddObjectMap.get(filePath);
	}

	public Object removeDragDropObject(String filePath) {
		return ddObjectMap.remove(filePath);
	}
}
