/*
 * Loads and saves a series' tribe tree from a UTF-8 text file with one line per node, in the form
 * id,name,parentId,type, where type D marks a directory and F a file. loadData reads every line
 * first, making directory items and grouping lines by parent id. It then attaches each group to
 * the root item (parent "root") or to its directory item, and looks up tags for file items through
 * TagsDAO. saveData walks the tree depth-first and rewrites the file in the same format, restoring
 * the old file if the write fails.
 */
package co.weldebex.view.series.tribe.dao;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.tribe.TribeCellModel;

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

public class TribeTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	/**
	 * Fixed at construction to tribe/tribe.tree under the series folder.
	 */
	private Path treeFilePath;

	private String seriesName;
	/**
	 * Loaded by the first initTags call and reused by later ones.
	 */
	private TagsModel model;

	@SuppressWarnings("unused")
	private class MyCellModel {

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

	}

	/**
	 * Throws when the tree file is missing, so the file exists when the instance is built.
	 */
	public TribeTreeDAO(String seriesName) throws Exception {

		this.seriesName = seriesName;

		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "tribe", "tribe.tree");

		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}

	}

	public FilterableTreeItem<TribeCellModel> loadData() throws Exception {

		TribeCellModel rootModel = new TribeCellModel();
		FilterableTreeItem<TribeCellModel> root = new FilterableTreeItem<>(rootModel);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		Map<String, FilterableTreeItem<TribeCellModel>> directories = new HashMap<>();
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();

		/*
		 * ファイルを読み込む
		 */
		for (String line : lines) {
			// The limit of -1 keeps trailing empty fields, so the last two indexes are always
			// parent and type; for example "a1,Red,Blue,d9,F" gives five parts, the name is
			// rejoined as "Red,Blue", the parent is d9 and the type is F.
			String[] data	 = line.split(",", -1);

			String UUID	 = data[0];
			// A line needs at least three fields; with exactly three the name is empty.
			String name	= String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID = data[data.length - 2];
			String fileType  = data[data.length - 1];

			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);
			// Directory items are made in this first pass so the second pass can attach children
			// whatever the line order.
			if ("D".equals(fileType)) {
				TribeCellModel cellModel = new TribeCellModel(co.weldebex.constant.FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<TribeCellModel> dirItem = new FilterableTreeItem<>(cellModel);
				directories.put(UUID, dirItem);
			}

			// Lines sharing a parent id are collected in file order.
			ArrayList<MyCellModel> models = null;
			if (treeMap.containsKey(parentUUID)) {
				models = treeMap.get(parentUUID);
				models.add(model);
			}else {
				models = new ArrayList<>();
				models.add(model);
			}
			treeMap.put(parentUUID, models);

		}

		/*
		 * 読み込んだファイルを基に treeItemを作成する
		 * 同じreftを持つitem はgroupでまとまっているのでそれを利用
		 */
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {

			// HashMap order is unspecified, so parents are filled in any order, but each parent's
			// children keep file order; a group whose parent is neither "root" nor a directory
			// line is not added.
			FilterableTreeItem<TribeCellModel> parent = null;
			if ("root".equals(entry.getKey())) {
				parent = root;

				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<TribeCellModel> item = null;
					if ("F".equals(myModel.fileType)) {
						TribeCellModel cellModel = new TribeCellModel(co.weldebex.constant.FileType.FILE, myModel.UUID, myModel.name);
						cellModel.setTags(initTags(myModel.UUID));
						item = new FilterableTreeItem<>(cellModel);
					}else {
						// Reuses the item from the first pass, so any children already attached to
						// it stay with it.
						item = directories.get(myModel.UUID);
					}
					parent.getInternalChildren().add(item);
				}
			}else {
				if (directories.containsKey(entry.getKey())) {
					parent = directories.get(entry.getKey());

					for (MyCellModel myModel : entry.getValue()) {
						FilterableTreeItem<TribeCellModel> item = null;
						if ("F".equals(myModel.fileType)) {
							TribeCellModel cellModel = new TribeCellModel(co.weldebex.constant.FileType.FILE, myModel.UUID, myModel.name);
							cellModel.setTags(initTags(myModel.UUID));
							item = new FilterableTreeItem<>(cellModel);
						}else {
							item = directories.get(myModel.UUID);
						}
						parent.getInternalChildren().add(item);
					}
				}
			}

		}

		return root;
	}

	/**
	 * Returns the tag string stored for the id, or "" if none. If TagsDAO fails, the error is
	 * printed, the model stays null and loading is retried on the next call.
	 */
	private String initTags(String UUID) {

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
	 * Top-level children are written with parent "root" and their descendants in pre-order, so a
	 * parent's line always precedes its children's; commas in a name survive because loadData
	 * rejoins the middle fields.
	 */
	public void saveData(FilterableTreeItem<TribeCellModel> root) throws Exception {

		ArrayList<String> lines = new ArrayList<>();

		for (TreeItem<TribeCellModel> item : root.getInternalChildren()) {

			TribeCellModel model = item.getValue();
			String line;
			if (model.getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
			}else {
				line = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
			}
			lines.add(line);

			// Every item is cast to FilterableTreeItem to reach its internal children.
			for (TreeItem<TribeCellModel> child : ((FilterableTreeItem<TribeCellModel>) item).getInternalChildren()) {
				setSaveData(lines, model.getID(), child);
			}

		}

		// Backup is the same path with ".temp" appended; it is deleted only after the new file has
		// been written.
		Path backup = Paths.get(treeFilePath.toString() + ".temp");

		// On a failed write the backup is moved back and the exception rethrown, so the caller
		// sees the failure.
		try {
			//ファイルを一時的に移動
			Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
			//ファイルを保存する
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);

		}catch(Exception e) {
			//失敗したらロールバック
			Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backup);

	}


	/**
	 * Writes one line with the given parent id, then recurses with this item's id as the parent.
	 */
	private void setSaveData(ArrayList<String> lines,String parentID, TreeItem<TribeCellModel> item) {

		TribeCellModel model = item.getValue();

		String line;
		if (model.getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "D";
		}else {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "F";
		}
		lines.add(line);

		for (TreeItem<TribeCellModel> child : ((FilterableTreeItem<TribeCellModel>) item).getInternalChildren()) {
			setSaveData(lines, model.getID(), child);
		}

	}

	public void init() {
	}

}
