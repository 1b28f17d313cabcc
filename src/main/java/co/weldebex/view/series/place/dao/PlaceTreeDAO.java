/*
 * Reads and writes the place tree of one series, a text file of lines holding an ID, a name, a
 * parent ID and a D or F type. The constructor fixes the file path and requires the file to exist.
 * loadData rebuilds FilterableTreeItem nodes under a new root and attaches tags to file nodes
 * through a lazily loaded TagsModel. saveData walks the tree depth first and writes the same line
 * format back through a temporary copy.
 */
package co.weldebex.view.series.place.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.place.PlaceCellModel;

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

public class PlaceTreeDAO {
	final static Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tags of the whole series, loaded by the first initTags call and reused for later file nodes;
	 * stays null while loading fails.
	 */
	private TagsModel model;

	public PlaceTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "place", "place.tree");
		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<PlaceCellModel> loadData() throws Exception {
		PlaceCellModel rootModel = new PlaceCellModel();
		FilterableTreeItem<PlaceCellModel> root = new FilterableTreeItem<>(rootModel);

		List<String> buffer = Files.readAllLines(this.treeFilePath, utf8);
		// directory_map finds a directory node by UUID; children_map groups lines by parent UUID
		// in file order, so children are attached in a second pass whatever the order of lines.
		HashMap<String, FilterableTreeItem<PlaceCellModel>> directory_map = new HashMap<String, FilterableTreeItem<PlaceCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> children_map = new HashMap<String, ArrayList<MyCellModel>>();

		/* treeFileを読んで UUID,名前, 親のUUID, F(file) or D(directory)
		 * 親のUUIDごとにArrayList<MyCellModel>をぶら下げておく
		 */
		for (String line : buffer) {
			// The -1 limit keeps trailing empty fields, and the name is rebuilt from the fields
			// between the first and the last two, so commas in names survive:
			// "p7,North,Gate,root,F" gives name "North,Gate", parent "root", type F. A line with
			// fewer than three fields makes copyOfRange throw.
			String[] split = line.split(",", -1);
			String self_UUID = split[0];
			String name = String.join(",", Arrays.copyOfRange(split, 1, split.length - 2));
			String parent_UUID = split[split.length - 2];
			String type = split[split.length - 1];

			MyCellModel model = new MyCellModel(self_UUID, name, parent_UUID, type);

			if ("D".equals(type)) {
				PlaceCellModel dirModel = new PlaceCellModel(FileType.DIRECTORY, self_UUID, name);
				directory_map.put(self_UUID, new FilterableTreeItem<PlaceCellModel>(dirModel));
			}

			ArrayList<MyCellModel> array = null;
			if (children_map.containsKey(parent_UUID)) {
				array = children_map.get(parent_UUID);
				array.add(model);
			} else {
				array = new ArrayList<MyCellModel>();
				array.add(model);
			}
			children_map.put(parent_UUID, array);
		}

		// Children of "root" go under the new root and children of a known directory go under that
		// directory; groups whose parent UUID names no directory line are not attached.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : children_map.entrySet()) {
			FilterableTreeItem<PlaceCellModel> parent = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel model : entry.getValue()) {
					FilterableTreeItem<PlaceCellModel> item = null;
					// File nodes are built here with their tags, while directory nodes are reused
					// from directory_map, so subtrees attached in other groups stay attached.
					if ("F".equals(model.fileType)) {
						PlaceCellModel file = new PlaceCellModel(
								FileType.FILE, model.UUID, model.name);
						file.setTags(this.initTags(model.UUID));
						item = new FilterableTreeItem<PlaceCellModel>(file);
					} else
						item = directory_map.get(model.UUID);
					root.getInternalChildren().add(item);
				}
			} else if (directory_map.containsKey(entry.getKey())) {
				parent = directory_map.get(entry.getKey());
				for (MyCellModel model : entry.getValue()) {
					FilterableTreeItem<PlaceCellModel> item = null;
					if ("F".equals(model.fileType)) {
						PlaceCellModel file = new PlaceCellModel(
								FileType.FILE, model.UUID, model.name);
						file.setTags(this.initTags(model.UUID));
						item = new FilterableTreeItem<PlaceCellModel>(file);
					} else
						item = directory_map.get(model.UUID);
					parent.getInternalChildren().add(item);
				}
			}
		}
		return root;
	}

	/**
	 * Returns the stored tags for the UUID, or an empty string when there are none or loading
	 * failed; a failed load is printed and retried on the next call.
	 */
	private String initTags(String UUID) {
		String tags = "";
		if (this.model == null) {
			try {
				TagsDAO dao = new TagsDAO(this.seriesName);
				this.model = dao.loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (this.model != null && this.model.getTags().containsKey(UUID))
			tags = this.model.getTags().get(UUID);
		return tags;
	}

	/**
	 * Each child of root is written with parent "root" and followed depth first by its
	 * descendants, as ID, toString name, parent ID and D or F. Every node below root is cast to
	 * FilterableTreeItem.
	 */
	public void saveData(FilterableTreeItem<PlaceCellModel> root) throws Exception {
		ArrayList<String> buffer = new ArrayList<String>();

		for (TreeItem<PlaceCellModel> parent : root.getInternalChildren()) {
			PlaceCellModel parent_model = parent.getValue();
			String data = null;
			if (parent_model.getFileType() == FileType.DIRECTORY)
				data = parent_model.getID() + "," + parent_model.toString() + "," + "root" + "," + "D";
			else
				data = parent_model.getID() + "," + parent_model.toString() + "," + "root" + "," + "F";
			buffer.add(data);

			for (TreeItem<PlaceCellModel> child : ((FilterableTreeItem<PlaceCellModel>) parent).getInternalChildren()) {
				this.setSaveData(buffer, parent_model.getID(), child);
			}
		}
		// The old file is atomically renamed to a .temp sibling before writing; on failure the
		// rename is reversed and the exception rethrown, and the copy is deleted only after a
		// successful write.
		Path temp = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			Files.move(this.treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			Files.write(this.treeFilePath, buffer, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// renameに失敗した場合は元のファイルを元に戻す
			Files.move(temp, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(temp);
	}

	/**
	 * Writes item under parent_ID, then recurses with item's ID as parent, giving a preorder
	 * listing that loadData can rebuild.
	 */
	private void setSaveData(ArrayList<String> buffer, String parent_ID, TreeItem<PlaceCellModel> item) {
		PlaceCellModel model = item.getValue();
		String data = null;
		if (model.getFileType() == FileType.DIRECTORY)
			data = model.getID() + "," + model.toString() + "," + parent_ID + "," + "D";
		else
			data = model.getID() + "," + model.toString() + "," + parent_ID + "," + "F";
		buffer.add(data);
		for (TreeItem<PlaceCellModel> child : ((FilterableTreeItem<PlaceCellModel>) item).getInternalChildren()) {
			this.setSaveData(buffer, model.getID(), child);
		}
	}

	public void init() {
	}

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
}
