/*
 * Defines what an editor window offers to its pages and callers: creating the window, saving, the
 * names it was opened with, its FileManager and closing, on top of the dirty-flag calls.
 */
package utility.node.editor;

import co.weldebex.fantasia.FileManager;

import javafx.stage.Stage;

/**
 * EditorWindow用IFクラス
 *
 */
public interface IWindow extends DirtyListener {

	Stage createWindow(EditorArgs args);

	Stage getStage();

	boolean doSave();

	String getEditorID();

	String getFileName();

	String getTextName();

	String getSeriesName();

	String getTitleName();

	String getScenarioName();

	void close();

	FileManager getFileManager();

}
