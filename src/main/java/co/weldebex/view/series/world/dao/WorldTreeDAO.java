/*
 * Reads and writes the world tree file, one line per node in the form id, name, parent id, type.
 * The parent id is "root" for top-level nodes, and the type is "D" for a directory and "F" for a
 * file. loadData groups lines by parent id, then attaches each group to the directory items built
 * in its first pass, looking up each file's tags through TagsDAO. saveData walks the tree depth
 * first and rewrites the file through a temporary backup.
 */
package co.weldebex.view.series.world.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.world.WorldCellModel;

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

public class WorldTreeDAO {
	/**
	 * Both reading and writing use this charset, so the file round-trips as UTF-8.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;

	private String seriesName;

	private TagsModel model;

	/**
	 * Holds one parsed line until its parent is known; loadData is the only user of it.
	 */
	@SuppressWarnings("unused")
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;

		public String fileType;

		public MyCellModel(final String UUID, final String name, final String parentUUID,
				final String fileType) {
			super();
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}

	/**
	 * Resolves the tree file under the series' world folder and throws at once if it does not
	 * exist.
	 */
	public WorldTreeDAO(final String seriesName) throws Exception {
		this.seriesName = seriesName;

		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "world", "world.tree");

		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<WorldCellModel> loadData() throws Exception {

		// The root item is not written by saveData; only its descendants appear in the file.
		WorldCellModel model = new WorldCellModel();
		FilterableTreeItem<WorldCellModel> root = new FilterableTreeItem<>(model);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		Map<String, FilterableTreeItem<WorldCellModel>> dirMap = new HashMap<String, FilterableTreeItem<WorldCellModel>>();
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

		ArrayList<MyCellModel> list = null;

		for (String line : lines) {
			// The -1 limit keeps trailing empty fields, so an empty parent or type still has its
			// slot. The name is every field between the first and the last two, rejoined with
			// commas, so names may contain commas: "a1,Foo,Bar,root,F" gives name "Foo,Bar",
			// parent "root" and type "F". A line with fewer than three fields makes copyOfRange
			// throw.
			String[] data = line.split(",", -1);
			String uuid = data[0];
			String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID = data[data.length - 2];
			String fileType = data[data.length - 1];
			MyCellModel myModel = new MyCellModel(uuid, name, parentUUID, fileType);

			// Directory items are created in this first pass so the second pass can attach
			// children to them whatever the line order or map iteration order.
			if ("D".equals(fileType)) {
				WorldCellModel temp = new WorldCellModel(FileType.DIRECTORY, uuid, name);
				FilterableTreeItem<WorldCellModel> item = new FilterableTreeItem<>(temp);
				dirMap.put(uuid, item);
			}

			// Children are grouped by parent id, and file order is kept within each parent; the
			// put is harmless when the list already exists.
			list = null;
			if (treeMap.containsKey(parentUUID)) {
				list = treeMap.get(parentUUID);
				list.add(myModel);
			} else {
				list = new ArrayList<MyCellModel>();
				list.add(myModel);
			}

			treeMap.put(parentUUID, list);
		}

		// HashMap order only decides which parent is filled first, while sibling order comes from
		// the file. Groups whose parent id is neither "root" nor a known directory are not
		// attached.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<WorldCellModel> item = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel cell : entry.getValue()) {
					FilterableTreeItem<WorldCellModel> temp = null;
					if ("F".equals(cell.fileType)) {
						WorldCellModel addModel = new WorldCellModel(FileType.FILE, cell.UUID, cell.name);
						addModel.setTags(initTags(cell.UUID));
						temp = new FilterableTreeItem<>(addModel);
					} else {
						temp = dirMap.get(cell.UUID);
					}
					root.getInternalChildren().add(temp);
				}
			} else {
				if (dirMap.containsKey(entry.getKey())) {
					item = dirMap.get(entry.getKey());
					for (MyCellModel cell : entry.getValue()) {
						FilterableTreeItem<WorldCellModel> temp = null;
						if ("F".equals(cell.fileType)) {
							WorldCellModel addModel = new WorldCellModel(FileType.FILE, cell.UUID, cell.name);
							addModel.setTags(initTags(cell.UUID));
							temp = new FilterableTreeItem<>(addModel);
						} else {
							temp = dirMap.get(cell.UUID);
						}
						item.getInternalChildren().add(temp);
					}
				}
			}
		}

		return root;
	}

	/**
	 * Loads the series' tag model on first use and keeps it in the model field for later calls. If
	 * loading throws, the error is printed, model stays null and the next call tries again.
	 * Returns the tags stored for the id, or an empty string.
	 */
	private String initTags(final String UUID) {
		String tags = "";

		if (model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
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
	 * Writes each top-level child with parent "root", then its descendants through setSaveData, so
	 * every parent line comes before its children's lines. Names come from toString, and loadData
	 * reads them back even if they contain commas. Every item below the root must be a
	 * FilterableTreeItem for the casts.
	 */
	public void saveData(final FilterableTreeItem<WorldCellModel> root) throws Exception {
		ArrayList<String> list = new ArrayList<String>();

		for (TreeItem<WorldCellModel> subtree : root.getInternalChildren()) {
			String line;
			WorldCellModel model = subtree.getValue();
			if (model.getFileType() == FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString() + ",root,D";
			} else {
				line = model.getID() + "," + model.toString() + ",root,F";
			}
			list.add(line);

			for (TreeItem<WorldCellModel> node : ((FilterableTreeItem<WorldCellModel>) subtree).getInternalChildren()) {
				setSaveData(list, model.getID(), node);
			}
		}

		// The current file is moved aside atomically before the new content is written. If writing
		// fails, the backup is moved back and the exception rethrown; on success the backup is
		// deleted. Because the old file has been moved away, CREATE yields a new file to write
		// into.
		Path tempPath = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(tempPath);
	}

	/**
	 * Appends this node with the given parent id, then recurses into its children with its own id,
	 * giving a pre-order listing: for root > A > B the lines are A with parent root, then B with
	 * parent A.
	 */
	private void setSaveData(final ArrayList<String> list, final String parentID,
			final TreeItem<WorldCellModel> node) {
		String line;
		WorldCellModel model = node.getValue();
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + ",D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}

		list.add(line);

		for (TreeItem<WorldCellModel> subtree : ((FilterableTreeItem<WorldCellModel>) node).getInternalChildren()) {
			setSaveData(list, model.getID(), subtree);
		}
	}

	public void init() {

	}
}
