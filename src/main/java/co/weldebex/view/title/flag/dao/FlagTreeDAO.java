/*
 * Loads and saves a title's flag tree as one text line per node, id,name,parentId,type, where type
 * D is a directory, F is a file, and top-level nodes name root as parent. loadData first makes
 * directory items and groups lines by parent, then attaches each group to its parent item.
 * saveData writes the tree back depth-first in the same format and swaps the file through a
 * temporary copy.
 */
package co.weldebex.view.title.flag.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.flag.FlagCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class FlagTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	/**
	 * TagsModel read lazily by initTags and reused for every file node of one load.
	 */
	private TagsModel model;

	public FlagTreeDAO(String seriesName, String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.treeFilePath = Utility.getPath(Utility.getTitlePath(seriesName, titleName), "flag", "flag.tree");

		// loadData and saveData rely on this check that the file already exists when the DAO is
		// built.
		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<FlagCellModel> loadData() throws Exception {

		// rootタグ追加
		FlagCellModel rootModel = new FlagCellModel();
		FilterableTreeItem<FlagCellModel> root = new FilterableTreeItem<>(rootModel);

		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);

		HashMap<String, FilterableTreeItem<FlagCellModel>> dirMap = new HashMap<>(); // ツリー表現のディレクトリノード保管場所
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<>(); // 親UUIDごとの子ノード一覧
		for (String line : lines) {
			String[] elem = line.split(",", -1);
			String UUID = elem[0];
			// Every field between the first and the last two is the name, rejoined with commas, so
			// names may contain commas: a1,Foo,Bar,d0,F gives name Foo,Bar, parent d0, type F. A
			// line with fewer than three fields makes copyOfRange throw.
			String name = String.join(",", Arrays.copyOfRange(elem, 1, elem.length - 2));
			String parentUUID = elem[elem.length - 2];
			String fileType = elem[elem.length - 1];
			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);
			// Directory items are built in this first pass so the second pass finds a parent item
			// wherever its own line sits in the file.
			if ("D".equals(fileType)) {
				FlagCellModel cellModel = new FlagCellModel(FileType.DIRECTORY, UUID, name);
				dirMap.put(UUID, new FilterableTreeItem<>(cellModel));
			}
			ArrayList<MyCellModel> models = null;
			// Each parent's children keep file order because lines are appended as they are read.
			if (treeMap.containsKey(parentUUID)) {
				// 既にノードがある場合は追加
				models = treeMap.get(parentUUID);
				models.add(model);
			} else {
				// 一つ目のノードの場合はArrayListからつくる
				models = new ArrayList<>();
				models.add(model);
			}
			treeMap.put(parentUUID, models);
		}

		// ノードをルーティングする
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			ArrayList<MyCellModel> childs = null;
			// HashMap order only decides which parent is filled first; directory items are shared
			// through dirMap, so nested levels join up in any order.
			if ("root".equals(entry.getKey())) {
				// ルートタグの場合
				childs = entry.getValue();
				for (MyCellModel myModel : childs) {
					FilterableTreeItem<FlagCellModel> item = null;
					// Any type other than F is looked up in dirMap as a directory item built in
					// the first pass.
					if ("F".equals(myModel.fileType)) {
						// ファイル分
						FlagCellModel cellModel = new FlagCellModel(FileType.FILE, myModel.UUID, myModel.name);
						cellModel.setTags(this.initTags(myModel.UUID));
						item = new FilterableTreeItem<>(cellModel);
					} else {
						// ディレクトリ分
						item = dirMap.get(myModel.UUID);
					}
					root.getInternalChildren().add(item);
				}
			} else {
				// 一般便
				if (dirMap.containsKey(entry.getKey())) {
					// A group whose parent id matches no directory line is skipped, so its nodes
					// are left out of the result.
					FilterableTreeItem<FlagCellModel> item = dirMap.get(entry.getKey());
					childs = entry.getValue();
					for (MyCellModel myModel : childs) {
						FilterableTreeItem<FlagCellModel> childItem = null;
						if ("F".equals(myModel.fileType)) {
							// ファイル分
							FlagCellModel cellModel = new FlagCellModel(FileType.FILE, myModel.UUID, myModel.name);
							cellModel.setTags(this.initTags(myModel.UUID));
							childItem = new FilterableTreeItem<>(cellModel);
						} else {
							// ディレクトリ分
							childItem = dirMap.get(myModel.UUID);
						}
						item.getInternalChildren().add(childItem);
					}
				}
			}
		}
		return root;
	}

	/**
	 * Returns the tag string stored for this id, or an empty string if none is stored. TagsDAO is
	 * read on the first call; if that throws, the trace is printed, model stays null and the next
	 * call tries again.
	 */
	private String initTags(String UUID) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(this.seriesName, this.titleName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}
		return tags;
	}

	public void saveData(FilterableTreeItem<FlagCellModel> root) throws Exception {

		ArrayList<String> lines = new ArrayList<>();

		// Top-level items get root as parent, which loadData attaches to the root; each item's
		// subtree is written right after its own line.
		for (TreeItem<FlagCellModel> item : root.getInternalChildren()) {
			FlagCellModel model = item.getValue();
			String line = "";
			if (model.getFileType() == FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString() + "," + "root,D";
			} else {
				line = model.getID() + "," + model.toString() + "," + "root,F";
			}
			lines.add(line);

			for (TreeItem<FlagCellModel> child : ((FilterableTreeItem<FlagCellModel>) item).getInternalChildren()) {
				this.setSaveData(lines, model.getID(), child);
			}
		}

		// tmpファイルを一時的に作成し保存に成功してから
		Path tmp = Paths.get(this.treeFilePath.toString() + ".temp");
		// The old file is moved to .temp before writing; if the write throws, .temp is moved back
		// and the exception rethrown, and .temp is deleted only after a successful write. The move
		// leaves no file at the path, so CREATE is enough.
		try {
			// 一時ファイル作成
			Files.move(this.treeFilePath, tmp, StandardCopyOption.ATOMIC_MOVE);
			// データ書き込み
			Files.write(this.treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// 処理に失敗した場合:元ファイル復元
			Files.move(tmp, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// 一時ファイル消去
		Files.deleteIfExists(tmp);
	}

	/**
	 * Appends item's line under parentID, then recurses with the item's own id as parent, giving a
	 * pre-order listing of the subtree.
	 */
	private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<FlagCellModel> item) {
		FlagCellModel model = item.getValue();
		String line = "";
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "F";
		}
		lines.add(line);
		for (TreeItem<FlagCellModel> child : ((FilterableTreeItem<FlagCellModel>) item).getInternalChildren()) {
			this.setSaveData(lines, model.getID(), child);
		}
	}

	// ツリーファイル1行分のデータ
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}

	public void init() {
	}

}
