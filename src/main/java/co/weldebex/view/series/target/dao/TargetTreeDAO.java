/*
 * Rebuilds a tree of directory and file items from the series' target.tree text file, and writes
 * an edited tree back to it. Each line holds an ID, a name that may contain commas, a parent ID or
 * "root", and a type letter, D or F. loadData works in two passes: it first groups records by
 * parent and caches directory items, then attaches the children. saveData walks the tree
 * depth-first, so each parent's line comes before its children's.
 */
package co.weldebex.view.series.target.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.target.TargetCellModel;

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

public class TargetTreeDAO {
	final static Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Loaded lazily by initTags and stays null while loading fails, so each later call tries
	 * again.
	 */
	private TagsModel model;

	/**
	 * Fails at construction if the tree file is missing, so the load and save methods start from
	 * an existing file.
	 */
	public TargetTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),"target", "target.tree");
		if(! Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {

	}
	public FilterableTreeItem<TargetCellModel> loadData() throws Exception {

		TargetCellModel model = new TargetCellModel();
		FilterableTreeItem<TargetCellModel> tree = new FilterableTreeItem<TargetCellModel>(model);
		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);

		Map<String,FilterableTreeItem<TargetCellModel>> caches = new HashMap<String,FilterableTreeItem<TargetCellModel>>();
		Map<String,ArrayList<MyCellModel>> treeMap = new HashMap<String,ArrayList<MyCellModel>>();

		for(String line : lines) {
			// The -1 limit keeps trailing empty fields, so the parent and type are always the last
			// two fields. A line with fewer than three fields, such as an empty line, makes
			// copyOfRange throw.
			String[] data = line.split(",", -1);
			String UUID = data[0];
			// Everything between the ID and the last two fields is the name, rejoined with commas:
			// "a1,Part, One,root,D" gives the name "Part, One".
			String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID = data[data.length - 2];
			String type = data[data.length - 1];

			MyCellModel myModel = new MyCellModel(UUID, name, parentUUID, type);

			FilterableTreeItem<TargetCellModel> item = null;
			// Only directories are cached by ID, since only they are looked up as parents; file
			// items are built in the second pass.
			if("D".equals(type)) {
				TargetCellModel cell = new TargetCellModel(FileType.DIRECTORY, UUID, name);
				item = new FilterableTreeItem<TargetCellModel>(cell);
				caches.put(UUID, item);
			}
			// Groups records under their parent ID, keeping file order within each parent.
			ArrayList<MyCellModel> cellModels = null;
			if(treeMap.containsKey(parentUUID)) {
				cellModels = treeMap.get(parentUUID);
				cellModels.add(myModel);
			} else {
				cellModels = new ArrayList<MyCellModel>();
				cellModels.add(myModel);
			}

			treeMap.put(parentUUID, cellModels);

		}

		// Every directory item already exists in caches, so the map's unordered iteration still
		// links each child to its parent. A group whose parent is neither "root" nor a cached
		// directory is skipped.
		for(Map.Entry<String, ArrayList<MyCellModel>> entry: treeMap.entrySet()) {
			FilterableTreeItem<TargetCellModel> dir = null;
			if("root".equals(entry.getKey())) {

				for(MyCellModel myModel: entry.getValue()) {
					FilterableTreeItem<TargetCellModel> childItem = null;

					if("F".equals(myModel.fileType)) {
						TargetCellModel cellModel = new TargetCellModel(FileType.FILE, myModel.UUID, myModel.name);
						String tags = this.initTags(myModel.UUID);
						cellModel.setTags(tags);
						childItem = new FilterableTreeItem<TargetCellModel>(cellModel);
					} else {
						// Directories reuse the cached item, so children attached to it in another
						// iteration stay with it.
						childItem = caches.get(myModel.UUID);
					}
					tree.getInternalChildren().add(childItem);

				}

				continue;
			} else if(caches.containsKey(entry.getKey())) {
				dir = caches.get(entry.getKey());

				for(MyCellModel cellModel: entry.getValue()) {
					FilterableTreeItem<TargetCellModel> childItem = null;
					if("F".equals(cellModel.fileType)) {
						TargetCellModel model2 = new TargetCellModel(FileType.FILE, cellModel.UUID, cellModel.name);
						String tags = this.initTags(cellModel.UUID);
						model2.setTags(tags);
						childItem = new FilterableTreeItem<TargetCellModel>(model2);
					} else {
						childItem = caches.get(cellModel.UUID);
					}
					dir.getInternalChildren().add(childItem);
				}
			}
		}

		return tree;
	}

	/**
	 * Returns the tag string stored for the ID, or "" when tags cannot be loaded or the ID has no
	 * entry.
	 */
	private String initTags(String UUID) {
		String result = "";

		if(this.model == null) {
			try {
				this.model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(this.model != null && this.model.getTags().containsKey(UUID)) {
			result = this.model.getTags().get(UUID);
		}

		return result;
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
	/**
	 * Top-level children get parent "root", and each subtree is then written recursively. Items
	 * are cast to FilterableTreeItem so their internal child lists are written.
	 */
	public void saveData(FilterableTreeItem<TargetCellModel> root) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();

		for(TreeItem<TargetCellModel> item: root.getInternalChildren()) {

			String line = null;
			TargetCellModel model = item.getValue();
			if(model.getFileType() == FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString() + ",root,D";
			} else {
				line = model.getID() + "," + model.toString() + ",root,F";
			}

			lines.add(line);
			for(TreeItem<TargetCellModel> child: ((FilterableTreeItem<TargetCellModel>) item).getInternalChildren()) {
				this.setSaveData(lines,model.getID(), child);
			}
		}

		// The old file is moved aside to a .temp sibling first. If the move or the write fails,
		// the file is moved back and the error is rethrown; the temp file is deleted only after
		// the new file is written.
		Path temp = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			Files.move(
					this.treeFilePath,
					temp,
					StandardCopyOption.ATOMIC_MOVE);

			Files.write(this.treeFilePath,
					lines,
					utf8,StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(
					temp,
					this.treeFilePath,
					StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(temp);
	}

	/**
	 * Writes one line for the item under the given parent ID, then recurses into its children,
	 * passing the item's own ID as their parent.
	 */
	private void setSaveData(ArrayList<String> lines,String UUID,TreeItem<TargetCellModel> item) {

		String line = null;
		TargetCellModel model = item.getValue();
		if(model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + UUID + ",D";
		} else {
			line = model.getID() + "," + model.toString() + "," + UUID + ",F";
		}
		lines.add(line);
		for(TreeItem<TargetCellModel> child: ((FilterableTreeItem<TargetCellModel>) item).getInternalChildren()) {
			this.setSaveData(lines,model.getID(), child);
		}
	}
}
