/*
 * Stores user keywords as lines of a UTF-8 text file under the workspace's customKWD directory.
 * The constructor makes sure the directory and file exist, loadData turns each line into a tree
 * item, and saveData rewrites the file from the items' values through a temporary copy.
 */
package co.weldebex.view.refrence.dao;

import co.weldebex.dao.TagsModel;
import co.weldebex.fantasia.ResourceManager;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

import utility.Utility;

/**
 * ユーザーキーワードの編集機能のDAOクラス
 */
public class TagViewDAO {

	static final Charset utf8 = Charset.forName("UTF-8");
	private Path kwdFilePath;
	private TagsModel model;

	public TagViewDAO() throws Exception {
		String workspace = ResourceManager.getInstance().getWorkspaceDir();
		// The file is workspace/customKWD/tag.kwd; creating the directory and an empty file here
		// lets loadData read without a missing-file check.
		kwdFilePath = Utility.getPath(workspace, "customKWD", "tag.kwd");
		// ディレクトリの作成
		if (!Files.exists(Utility.getPath(workspace,
				"customKWD"))) {
			Files.createDirectories(Utility.getPath(workspace,
					"customKWD"));
		}
		// ファイルの作成
		if (!Files.exists(kwdFilePath)) {
			Files.createFile(kwdFilePath);
		}
	}

	public ArrayList<TreeItem<String>> loadData() throws Exception {
		ArrayList<TreeItem<String>> userItem = new ArrayList<TreeItem<String>>();
		// テキストを読み込み、モデルオブジェクトに変換
		List<String> texts = Files.readAllLines(kwdFilePath, utf8);
		// One tree item per line, in file order; an empty file yields an empty list.
		for (String text : texts) {
			userItem.add(new TreeItem<String>(text));
		}
		return userItem;
	}

	public void saveData(ObservableList<TreeItem<String>> list)
			throws Exception {
		ArrayList<String> values = new ArrayList<String>();
		for (TreeItem<String> treeItem : list) {
			values.add(treeItem.getValue());
		}
		Path temp = Paths.get(kwdFilePath.toString() + ".temp");
		try {
			// The current file is first moved to the same path plus ".temp", so if writing throws,
			// the catch moves it back and the previous contents remain.
			Files.move(kwdFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			// Values are written one per line in list order.
			Files.write(kwdFilePath, values, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(temp, kwdFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
		}
		// The temporary copy is removed after both a successful write and a restore.
		Files.deleteIfExists(temp);
	}

}
