/*
 * Reads and rewrites the map-serif tree file of one scenario. The file is UTF-8 text with one line
 * per node in the form id,name,parentId,type: type D is a folder, F is a file, and top-level nodes
 * use the parent id root. loadData rebuilds a FilterableTreeItem hierarchy in two passes and
 * attaches tags to file nodes through a TagsModel loaded on first use. saveData writes the tree
 * back depth first in the same format, moving the old file to a .temp copy first so it can be
 * restored if the write fails.
 */
package co.weldebex.view.scenario.map.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.map.MapCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class MapTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private String scenarioName;
	private TagsModel model;

	/**
	 * Throws at construction when the tree file is missing, so later calls start from a path that
	 * existed when the object was made.
	 */
	public MapTreeDAO(String seriesName, String titleName, String scenarioName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		treeFilePath = Utility.getPath(Utility.getScenarioPath(seriesName, titleName, scenarioName), "mapserif", "mapserif.tree");

		if (Files.exists(treeFilePath) == false) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {
	}

	public FilterableTreeItem<MapCellModel> loadData() throws Exception {
		MapCellModel rootModel = new MapCellModel();
		FilterableTreeItem<MapCellModel> root = new FilterableTreeItem<MapCellModel>(rootModel);

		List<String> allLines = Files.readAllLines(treeFilePath, utf8);

		HashMap<String, FilterableTreeItem<MapCellModel>> dirMap = new HashMap<String, FilterableTreeItem<MapCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> fileMap = new HashMap<String, ArrayList<MyCellModel>>();

		for (String line : allLines) {
			// The limit -1 keeps trailing empty fields, and parent and type are taken from the
			// end, so a name may contain commas: "a1,Town, North,root,D" gives id a1, name "Town,
			// North", parent root, type D. A line with fewer than three fields makes copyOfRange
			// throw, which aborts loadData.
			String[] stringList = line.split(",", -1);
			String UUID = stringList[0];
			String name = String.join(",", Arrays.copyOfRange(stringList, 1, stringList.length - 2));
			String pUUID = stringList[stringList.length - 2];
			String fileType = stringList[stringList.length - 1];

			MyCellModel myModel = new MyCellModel(UUID, name, pUUID, fileType);
			FilterableTreeItem<MapCellModel> dirItem = null;

			// The first pass creates every folder item up front, so the second pass can attach
			// children to a folder wherever its own line appears in the file.
			if ("D".equals(fileType)) {
				MapCellModel model = new MapCellModel(FileType.DIRECTORY, UUID, name);
				dirItem = new FilterableTreeItem<MapCellModel>(model);
				dirMap.put(UUID, dirItem);
			}

			ArrayList<MyCellModel> list = null;

			if (fileMap.containsKey(pUUID) == true) {
				list = fileMap.get(pUUID);
				list.add(myModel);
			} else {
				list = new ArrayList<MyCellModel>();
				list.add(myModel);
			}

			// Groups each line under its parent id; lines keep file order inside a group, and that
			// becomes the child order in the tree.
			fileMap.put(pUUID, list);
		}

		// HashMap order is unspecified, but every folder item already exists, so the resulting
		// structure does not depend on which group is handled first. Groups whose parent id is
		// neither root nor a known folder are skipped, and their nodes do not appear.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : fileMap.entrySet()) {
			FilterableTreeItem<MapCellModel> item = null;

			if ("root".equals(entry.getKey()) == true) {
				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<MapCellModel> childItem = null;

					if ("F".equals(myModel.fileType) == true) {
						MapCellModel cellModel = new MapCellModel(FileType.FILE, myModel.UUID, myModel.name);
						cellModel.setTags(initTags(myModel.UUID));
						childItem = new FilterableTreeItem<MapCellModel>(cellModel);
					} else {
						// Folders reuse the item made in the first pass, which may already hold or
						// later receive its own children.
						childItem = dirMap.get(myModel.UUID);
					}

					root.getInternalChildren().add(childItem);
				}
			} else if (dirMap.containsKey(entry.getKey()) == true) {
				item = dirMap.get(entry.getKey());

				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<MapCellModel> childItem = null;

					if ("F".equals(myModel.fileType) == true) {
						MapCellModel cellModel = new MapCellModel(FileType.FILE, myModel.UUID, myModel.name);
						cellModel.setTags(initTags(myModel.UUID));
						childItem = new FilterableTreeItem<MapCellModel>(cellModel);
					} else {
						childItem = dirMap.get(myModel.UUID);
					}

					item.getInternalChildren().add(childItem);
				}
			}
		}

		return root;
	}

	/**********************************************************
	 * loadData用
	 **********************************************************/
	private String initTags(String UUID) {
		String tags = "";

		// The TagsModel is loaded on first need and reused for later file nodes; if loading fails
		// the error is printed and model stays null, so the next call tries again and this one
		// returns an empty string.
		if (model == null) {
			try {
				model = new TagsDAO(seriesName, titleName, scenarioName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}

		return tags;

	}

	public boolean saveData(FilterableTreeItem<MapCellModel> root) {
		ArrayList<String> lines = new ArrayList<String>();
		// Top-level items are written with parent id root, then setSaveData recurses into their
		// children; every item must be a FilterableTreeItem for the cast in the inner loop.
		for (Iterator<TreeItem<MapCellModel>> iterator = root.getInternalChildren().iterator(); iterator.hasNext();) {
			TreeItem<MapCellModel> item = iterator.next();
			MapCellModel model = item.getValue();
			String line = null;

			if (model.getFileType() == FileType.DIRECTORY) {
				line = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
			} else {
				line = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
			}

			lines.add(line);

			for (Iterator<TreeItem<MapCellModel>> i = ((FilterableTreeItem<MapCellModel>) item).getInternalChildren().iterator(); i.hasNext();) {
				TreeItem<MapCellModel> node = i.next();
				setSaveData(lines, model.getID(), node);
			}
		}

		/**********************************************************
		 * ファイルを上書き保存
		 **********************************************************/
		Path originalPath = treeFilePath;
		Path tempPath = Paths.get(treeFilePath.toString() + ".temp");

		try {
			// If this move fails nothing has changed on disk; the error is reported and false is
			// returned.
			Files.move(originalPath, tempPath, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
			String title = "ツリーファイルを更新できませんでした";
			String message = treeFilePath.toString() + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, message);
			return false;
		}

		try {
			// CREATE is enough because the original was just moved away, so the file is written
			// fresh.
			Files.write(originalPath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			e.printStackTrace();

			try {
				// Restores the previous tree file after a failed write; if even that fails, the
				// user is told to rename the .temp file by hand.
				Files.move(tempPath, originalPath, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception ex) {
				ex.printStackTrace();
				String title = "ツリーファイルを更新できませんでした";
				String message = tempPath + " のファイル名を " + originalPath.toString() + " に手動で変更してください";
				ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, message);
				return false;
			}
			String title = "ツリーファイルを更新できませんでした";
			String message = treeFilePath.toString() + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, message);
			return false;
		}

		try {
			// A failed backup delete is reported but still returns true, since the new tree file
			// is already in place.
			Files.deleteIfExists(tempPath);
		} catch (Exception e) {
			e.printStackTrace();
			String title = "ツリーの旧ファイルを削除できませんでした";
			String message = tempPath + " を手動で削除してください";
			ResourceManager.getInstance().setError("ツリーファイルの更新に失敗", treeFilePath.toString(), title, message);
		}

		return true;
	}

	/**
	 * Writes the item with the given parent id, then recurses with this item's id as its
	 * children's parent, giving a pre-order listing: a folder f1 holding file x1 yields the f1
	 * line, then x1 with parent f1. The name comes from toString(), and loadData accepts commas in
	 * it.
	 */
	private void setSaveData(ArrayList<String> lines, String parentUUID, TreeItem<MapCellModel> item) {
		MapCellModel model = item.getValue();
		String line = null;

		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
		}
		lines.add(line);

		for (Iterator<TreeItem<MapCellModel>> i = ((FilterableTreeItem<MapCellModel>) item).getInternalChildren().iterator(); i.hasNext();) {
			TreeItem<MapCellModel> childItem = i.next();
			setSaveData(lines, model.getID(), childItem);
		}
	}

	/**
	 * Holds one parsed line between the two passes of loadData; grouping uses the map key, not
	 * parentUUID.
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
}
