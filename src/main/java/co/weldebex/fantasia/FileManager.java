/*
 * Stages attachment changes for one series until commitFile runs. attachFile records a source path
 * and a +1 count per file name, and removeFile records a -1. The getters prefer a staged source
 * over the copy in the series' attach folder, so pending files show before saving. commitFile
 * copies staged files into that folder, adds the count changes to the saved per-name counts,
 * deletes files whose count falls to zero or below, and then clears both staging maps.
 */
package co.weldebex.fantasia;

import static utility.Utility.getPath;
import static utility.Utility.getSeriesPath;

import co.weldebex.dao.series.attach.AttachDAO;
import co.weldebex.dao.series.attach.AttachModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;

public class FileManager {

	/**
	 * Maps a file name to the source path of the file staged for copying; attaching the same name
	 * again replaces the path.
	 */
	private HashMap<String, String> commitFIleMap = new HashMap<String, String>();
	/**
	 * Net change in reference count per file name since the last commit, negative when removals
	 * outnumber attaches.
	 */
	private HashMap<String, Integer> countFileMap = new HashMap<String, Integer>();
	private String seriesName;
	private Path attachFilePath;

	public FileManager(String seriesName) {
		this.seriesName = seriesName;
		final String seriesPath = getSeriesPath(seriesName).toString();
		attachFilePath = getPath(seriesPath, "attach");
	}

	/**
	 * データを保存するまでfileを取得します
	 */
	public File getFile(String fileName) {
		if (fileName == null) {
			return null;
		}

		// A staged file wins, so a pending replacement is seen before it is copied; otherwise the
		// attach-folder path is returned whether or not the file exists.
		if (commitFIleMap.containsKey(fileName)) {
			return new File(commitFIleMap.get(fileName));
		} else {
			final Path path = getPath(attachFilePath, fileName);
			return new File(path.toString());
		}
	}

	/**
	 * データを保存するまでimageをpathから取得します
	 */
	public Image getImage(String fileName) {
		if (fileName == null) {
			return null;
		}

		if (commitFIleMap.containsKey(fileName)) {
			final File file = new File(commitFIleMap.get(fileName));
			return new Image(file.toURI().toString());
		} else {
			try {
				// Unlike getFile, returns null when nothing exists in the attach folder or the
				// name is not a valid path.
				if (!Files.exists(getPath(attachFilePath, fileName))) {
					return null;
				}

				final Path path = getPath(attachFilePath, fileName);
				return new Image(path.toUri().toString());
			} catch (InvalidPathException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * データを保存するまでimageを取得します
	 */
	public Image getImage(File file) {
		if (file == null) {
			return null;
		}
		return new Image(file.toURI().toString());
	}

	/**
	 * 添付ファイルを設定します
	 */
	public boolean attachFile(File file) {
		if (file == null) {
			return false;
		}

		if (Files.notExists(getPath(file.getPath()))) {
			var alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("エラー");
			alert.setHeaderText(null);
			alert.setContentText("ファイルが見つかりません。");
			alert.showAndWait();
			return false;
		}

		// 同名のファイルが存在しコミットされていないかどうかを判定
		final Path existFilePath = getPath(attachFilePath, file.getName());
		// A same-named file already in the attach folder needs confirmation, because the commit
		// will overwrite it.
		if (Files.exists(existFilePath)) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Information Dialog");
			alert.setHeaderText("ファイル名の重複");
			alert.setContentText("すでに同じ名前のファイルが存在しますが、上書き予約しますか？\n上書きは保存時に実行されます");
			alert.initOwner(ResourceManager.getInstance().getOwner());
			if (alert.showAndWait().get() != ButtonType.OK) {
				return false;
			}
		}
		commitFIleMap.put(file.getName(), file.getPath());

		// Each attach adds 1; for example, attaching a.png twice and removing it once leaves a net
		// +1 to add at commit.
		if (countFileMap.containsKey(file.getName())) {
			int count = countFileMap.get(file.getName());
			countFileMap.put(file.getName(), count + 1);
		} else {
			countFileMap.put(file.getName(), 1);
		}

		return true;
	}

	/**
	 * 削除するfileを設定
	 */
	public void removeFile(String fileName) {
		if (countFileMap.containsKey(fileName)) {
			int count = countFileMap.get(fileName);
			countFileMap.put(fileName, count - 1);
		} else {
			// Removing a name not staged in this session starts its count at -1, which is added to
			// the saved count at commit.
			countFileMap.put(fileName, -1);
		}
	}

	/**
	 * 添付ファイルを実際のディレクトリへ保存します
	 */
	public boolean commitFile() {
		boolean commitCheck = true;
		// 添付ファイル処理
		for (Entry<String, String> entry : commitFIleMap.entrySet()) {
			final Path path = getPath(entry.getValue());
			File file = new File(entry.getValue());
			final String seriesPath = getSeriesPath(seriesName).toString();
			final Path toPath = getPath(seriesPath, "attach", file.getName());
			// A missing source is reported through ResourceManager.setError and skipped; the loop
			// goes on, and the method returns false.
			if (Files.notExists(path)) {
				String message = entry.getValue() + "が見つかりません";
				String hint = entry.getValue() + "が存在しているか、アクセス権に問題ないか確認してください";
				ResourceManager.getInstance().setError("添付ファイルのコピーに失敗", entry.getValue(), message, hint);
				commitCheck = false;
				continue;
			}
			try {
				Files.copy(path, toPath, //
						StandardCopyOption.COPY_ATTRIBUTES, //
						StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				e.printStackTrace();
				String message = toPath.toString() + "に書き込めませんでした";
				String hint = toPath.toString() + "への書き込み権があるか確認してください";
				ResourceManager.getInstance().setError("添付ファイルのコピーに失敗", toPath.toString(), message, hint);
				commitCheck = false;
			}
		}

		// 件数を計算しmapに持たせる
		AttachDAO attachDAO = new AttachDAO(seriesName);
		AttachModel attachModel = attachDAO.loadData();
		// Merges the changes: a saved count of 2 with a change of -1 becomes 1, and a new name
		// takes its change as it is.
		for (Entry<String, Integer> entry : countFileMap.entrySet()) {
			if (attachModel.getAttachFileList().containsKey(entry.getKey())) {
				final int attachValue = attachModel.getAttachFileList().get(entry.getKey());
				attachModel.getAttachFileList().put(entry.getKey(), attachValue + entry.getValue());
			} else {
				attachModel.getAttachFileList().put(entry.getKey(), entry.getValue());
			}
		}

		// 0以下の場合、添付ファイルを削除し、マップからの削除対象にする
		ArrayList<String> removeList = new ArrayList<String>();
		for (Entry<String, Integer> entry : attachModel.getAttachFileList().entrySet()) {
			// A count of 0 or less means nothing references the file; for example, a saved 1 plus
			// a change of -1 gives 0, so the file is deleted and its entry dropped.
			if (entry.getValue() <= 0) {
				final String seriesPath = getSeriesPath(seriesName).toString();
				final Path path = getPath(seriesPath, "attach", entry.getKey());
				if (Files.exists(path)) {
					try {
						Files.delete(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				removeList.add(entry.getKey());
			}
		}
		// マップから削除
		for (String removeFileName : removeList) {
			attachModel.getAttachFileList().remove(removeFileName);
		}
		attachDAO.saveData(attachModel);

		// Staging is cleared whatever the copy results; the return value reports only copy
		// failures.
		commitFIleMap.clear();
		countFileMap.clear();
		removeList.clear();
		return commitCheck;
	}
}
