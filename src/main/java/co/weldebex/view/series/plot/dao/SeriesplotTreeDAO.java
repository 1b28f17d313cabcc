/*
 * Loads and saves a tree of folders and files kept in a per-series text file, where each line
 * holds an ID, a display name, a parent ID (or "root") and a type letter, D or F. loadData parses
 * every line, groups entries by parent ID, then attaches each group to the root or to its
 * directory item, adding tag text for file entries. saveData walks the tree depth-first back into
 * the same line format and swaps the new file in behind a temporary backup. The constructor fails
 * unless the tree file already exists, so both methods can assume it is there.
 */
package co.weldebex.view.series.plot.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.plot.SeriesplotCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class SeriesplotTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tag data is loaded lazily on the first initTags call and reused for every later file entry
	 * of this instance.
	 */
	private TagsModel model;

	public SeriesplotTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "seriesplot", "seriesplot.tree");
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	/**
	 * テキストファイルからTreeデータを読み込みます。
	 *
	 * @return ツリーデータ
	 * @throws Exception
	 */
	public FilterableTreeItem<SeriesplotCellModel> loadData() throws Exception {
		SeriesplotCellModel rootModel = new SeriesplotCellModel();
		FilterableTreeItem<SeriesplotCellModel> rootTreeItem = new FilterableTreeItem<SeriesplotCellModel>(rootModel);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<SeriesplotCellModel>> parents = new HashMap<String, FilterableTreeItem<SeriesplotCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> tree = new HashMap<String, ArrayList<MyCellModel>>();

		for (String line : lines) {
			// The limit of -1 keeps empty trailing fields. The name is cut out by position, so
			// commas inside it survive. For "a1,My, name,root,F" the line is 18 long, the UUID is
			// a1, the parent is root and the type is F, and substring(3, 18-4-1-2=11) gives "My,
			// name".
			String[] array = line.split(",", -1);
			String UUID = array[0];
			String parentUUID = array[array.length - 2];
			String fileType = array[array.length - 1];
			String name = line.substring(UUID.length() + 1, line.length() - parentUUID.length() - fileType.length() - 2);
			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);

			// Directory items are created in this first pass so that the second pass can attach
			// children whatever order the lines appear in.
			if ("D".equals(fileType)) {
				SeriesplotCellModel cellModel = new SeriesplotCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<SeriesplotCellModel> dirItem = new FilterableTreeItem<SeriesplotCellModel>(cellModel);
				parents.put(UUID, dirItem);
			}

			ArrayList<MyCellModel> models = null;
			// Groups lines by parent ID, keeping each group in file order; the put below also
			// stores a newly created list.
			if (tree.containsKey(parentUUID)) {
				models = tree.get(parentUUID);
				models.add(model);
			} else {
				models = new ArrayList<MyCellModel>();
				models.add(model);
			}
			tree.put(parentUUID, models);
		}

		// The HashMap decides which group is attached first, but siblings inside one group keep
		// their file order.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : tree.entrySet()) {
			FilterableTreeItem<SeriesplotCellModel> node = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel mcm : entry.getValue()) {
					FilterableTreeItem<SeriesplotCellModel> item = null;
					if ("F".equals(mcm.fileType)) {
						SeriesplotCellModel cellModel = new SeriesplotCellModel(FileType.FILE, mcm.UUID, mcm.name);
						cellModel.setTags(initTags(mcm.UUID));
						item = new FilterableTreeItem<SeriesplotCellModel>(cellModel);
					} else {
						// A directory child reuses the item built in the first pass, so its own
						// children, added in another iteration, stay with it.
						item = parents.get(mcm.UUID);
					}
					rootTreeItem.getInternalChildren().add(item);
				}
			} else {
				// A group whose parent ID is neither "root" nor a known directory is not attached
				// to the tree.
				if (parents.containsKey(entry.getKey())) {
					node = parents.get(entry.getKey());
					for (MyCellModel mcm : entry.getValue()) {
						FilterableTreeItem<SeriesplotCellModel> item = null;
						if ("F".equals(mcm.fileType)) {
							SeriesplotCellModel cellModel = new SeriesplotCellModel(FileType.FILE, mcm.UUID, mcm.name);
							cellModel.setTags(initTags(mcm.UUID));
							item = new FilterableTreeItem<SeriesplotCellModel>(cellModel);
						} else {
							item = parents.get(mcm.UUID);
						}
						node.getInternalChildren().add(item);
					}
				}
			}
		}

		return rootTreeItem;
	}

	/**
	 * Returns the tag string stored for this ID, or "" when there is none. If loading the tags
	 * fails, model stays null, so the load is tried again on the next call.
	 */
	private String initTags(String UUID) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}
		return tags;
	}

	/**
	 * 作成したツリーデータをファイルとして保存します。
	 *
	 * @param rootItem
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<SeriesplotCellModel> rootItem) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();
		// Top-level children are written with the parent "root", which loadData attaches to the
		// root item.
		for (TreeItem<SeriesplotCellModel> model : rootItem.getInternalChildren()) {

			String line = null;
			SeriesplotCellModel cellModel = model.getValue();
			if (cellModel.getFileType() == FileType.DIRECTORY) {
				line = cellModel.getID() + "," + cellModel.toString() + ",root,D";
			} else {
				line = cellModel.getID() + "," + cellModel.toString() + ",root,F";
			}
			lines.add(line);

			for (TreeItem<SeriesplotCellModel> child : ((FilterableTreeItem<SeriesplotCellModel>) model).getInternalChildren()) {
				setSaveData(lines, cellModel.getID(), child);
			}
		}

		// The old file is moved aside first; if writing fails, it is moved back and the error is
		// rethrown. The backup is deleted only after a successful write.
		Path backup = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// 保存に失敗した場合、ファイルをリストアします。
			Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backup);
	}

	/**
	 * Writes the line for one item, then recurses into its children (pre-order), so a parent's
	 * line always comes before its descendants'.
	 */
	private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<SeriesplotCellModel> treeItem) {

		String line = null;
		SeriesplotCellModel cellModel = treeItem.getValue();
		if (cellModel.getFileType() == FileType.DIRECTORY) {
			line = cellModel.getID() + "," + cellModel.toString() + "," + parentID + ",D";
		} else {
			line = cellModel.getID() + "," + cellModel.toString() + "," + parentID + ",F";
		}
		lines.add(line);

		for (TreeItem<SeriesplotCellModel> child : ((FilterableTreeItem<SeriesplotCellModel>) treeItem).getInternalChildren()) {
			setSaveData(lines, cellModel.getID(), child);
		}
	}

	/**
	 * Holds one parsed line between the two passes of loadData.
	 */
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
