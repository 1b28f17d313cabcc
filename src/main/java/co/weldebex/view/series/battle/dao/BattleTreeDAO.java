/*
 * Reads and writes a series' battle tree as a UTF-8 text file with one comma-separated line per
 * node: id, name, parent id, and D or F. Loading runs in two passes. The first parses every line
 * and creates all directory items. The second attaches each node to its parent, so line order does
 * not matter, and file nodes get tags looked up by id. Saving walks the tree depth-first and swaps
 * the new file in behind a temporary backup.
 */
package co.weldebex.view.series.battle.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.battle.BattleCellModel;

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

public class BattleTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;

	/**
	 * Fails at construction when the series has no battle/battle.tree, so loadData and saveData
	 * can rely on the path existing.
	 */
	public BattleTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),
				"battle", "battle.tree");

		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<BattleCellModel> loadData() throws Exception {
		BattleCellModel rootModel = new BattleCellModel();
		FilterableTreeItem<BattleCellModel> root = new FilterableTreeItem<BattleCellModel>(
				rootModel);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<BattleCellModel>> dirs = new HashMap<String, FilterableTreeItem<BattleCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

		for (String line : lines) {
			// The -1 limit keeps trailing empty fields. The name is every field between the first
			// and the last two, rejoined with commas, so names may contain commas: "b7,Act,
			// one,root,F" gives id b7, name "Act, one", parent root, type F. A line with fewer
			// than three fields makes the range below throw.
			String[] items = line.split(",", -1);
			String UUID = items[0];
			String name = String.join(",", Arrays.copyOfRange(items, 1, items.length - 2));
			String parentUUID = items[items.length - 2];
			String fileType = items[items.length - 1];

			MyCellModel newModel = new MyCellModel(UUID, name, parentUUID,
					fileType);
			// Directory items are made in this first pass so children can be attached whatever
			// order the lines came in; a repeated directory id keeps only its last item.
			if ("D".equals(fileType)) {
				BattleCellModel model = new BattleCellModel(
						FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<BattleCellModel> item = new FilterableTreeItem<BattleCellModel>(
						model);
				dirs.put(UUID, item);
			}

			ArrayList<MyCellModel> list = null;
			if (treeMap.containsKey(parentUUID)) {
				list = treeMap.get(parentUUID);
				list.add(newModel);
			} else {
				list = new ArrayList<MyCellModel>();
				list.add(newModel);
			}
			treeMap.put(parentUUID, list);
		}

		// Children of "root" go straight under the returned item. Other groups attach only when
		// their parent id is a known directory, so nodes whose parent is missing or a file are
		// left out. Directory children are the same objects stored in dirs, which is how deeper
		// levels join up.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<BattleCellModel> item = null;

			if ("root".equals(entry.getKey())) {
				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<BattleCellModel> childItem = null;
					if ("F".equals(myModel.fileType)) {
						BattleCellModel cellModel = new BattleCellModel(
								FileType.FILE, myModel.UUID, myModel.name);
						cellModel.setTags(initTags(myModel.UUID));
						childItem = new FilterableTreeItem<BattleCellModel>(
								cellModel);
					} else {
						childItem = dirs.get(myModel.UUID);
					}
					root.getInternalChildren().add(childItem);
				}
			} else {
				if (dirs.containsKey(entry.getKey())) {
					item = dirs.get(entry.getKey());
					for (MyCellModel myModel : entry.getValue()) {
						FilterableTreeItem<BattleCellModel> childItem = null;
						if ("F".equals(myModel.fileType)) {
							BattleCellModel cellModel = new BattleCellModel(
									FileType.FILE, myModel.UUID, myModel.name);
							cellModel.setTags(initTags(myModel.UUID));
							childItem = new FilterableTreeItem<BattleCellModel>(
									cellModel);
						} else {
							childItem = dirs.get(myModel.UUID);
						}
						item.getInternalChildren().add(childItem);
					}
				}
			}
		}

		return root;
	}

	/**
	 * Loads the tag table on first use. If that fails, the error is printed, the node gets an
	 * empty string, and the next call tries again because model stays null.
	 */
	private String initTags(String id) {
		String tags = "";

		try {
			if (model == null) {
				model = new TagsDAO(seriesName).loadData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (model != null && model.getTags().containsKey(id)) {
			tags = model.getTags().get(id);
		}

		return tags;
	}

	public void saveData(FilterableTreeItem<BattleCellModel> root)
			throws Exception {
		ArrayList<String> list = new ArrayList<String>();

		// Top-level nodes are written with parent root, the key loadData treats as the top; the
		// name comes from toString.
		for (TreeItem<BattleCellModel> item : root.getInternalChildren()) {
			BattleCellModel model = item.getValue();
			String line = null;
			if (model.getFileType() == FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString()
						+ ",root" + ",D";
			} else {
				line = model.getID() + "," + model.toString()
						+ ",root" + ",F";
			}
			list.add(line);

			for (TreeItem<BattleCellModel> child : ((FilterableTreeItem<BattleCellModel>) item).getInternalChildren()) {
				setSaveData(list, model.getID(), child);
			}
		}

		// The old file is moved to a .temp sibling, then the new one is written. If either step
		// throws, the backup is moved back and the error rethrown; on success the backup is
		// deleted.
		Path backupPath = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, backupPath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(backupPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backupPath);
	}

	/**
	 * Writes one node under the given parent id, then recurses into its children, so a parent's
	 * line always precedes theirs.
	 */
	private void setSaveData(ArrayList<String> list, String parentUUID,
			TreeItem<BattleCellModel> item) {
		BattleCellModel model = item.getValue();

		String line = null;
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + ","
					+ parentUUID + ",D";
		} else {
			line = model.getID() + "," + model.toString() + ","
					+ parentUUID + ",F";
		}
		list.add(line);

		for (TreeItem<BattleCellModel> child : ((FilterableTreeItem<BattleCellModel>) item).getInternalChildren()) {
			setSaveData(list, model.getID(), child);
		}
	}

	public void init() {

	}

	/**
	 * Holds one parsed line until all lines are read and the tree can be assembled.
	 */
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID,
				String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}
}
