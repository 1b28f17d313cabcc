/*
 * Reads and writes a title's episode tree, a UTF-8 text file with one line per node in the form
 * id,name,parentId,type, where type D is a folder, F is a file, and top-level nodes carry the
 * parent id root. loadData parses the lines, groups nodes by parent id, then links folders and
 * files into a FilterableTreeItem tree under a fresh root model. Each file node gets its tags from
 * a TagsModel that is loaded lazily once. saveData walks a tree depth-first and rewrites the file
 * in the same line form that loadData reads back.
 */
package co.weldebex.view.title.episode.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.episode.EpisodeCellModel;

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

public class EpisodeTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");

	/**
	 * Path of episode/episode.tree under the title directory; it is set once in the constructor
	 * and shared by load and save.
	 */
	private Path treeFilePath;

	private String seriesName;
	private String titleName;
	/**
	 * Tag data cached by initTags after its first successful load; it stays null if loading fails,
	 * so a later call tries again.
	 */
	private TagsModel model;

	public EpisodeTreeDAO(final String seriesName, final String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.treeFilePath = Utility.getPath(Utility.getTitlePath(seriesName, titleName), "episode", "episode.tree");
		// An instance can only be created while the file exists, so a missing file fails here
		// rather than later in loadData.
		if(Files.exists(treeFilePath) == false) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<EpisodeCellModel> loadData() throws Exception {
		// ルート情報を生成
		EpisodeCellModel rootModel = new EpisodeCellModel();
		FilterableTreeItem<EpisodeCellModel> rootItem = new FilterableTreeItem<EpisodeCellModel>(rootModel);

		// ツリー情報をファイルから読み込み
		List<String> list = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<EpisodeCellModel>> dirMap = new HashMap<>();
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();
		// ツリー情報を解析
		for (String line : list) {
			// The -1 limit keeps trailing empty fields, and the name is rebuilt from the middle
			// fields so names may contain commas; for example a1,Act, one,root,D gives id a1, name
			// "Act, one", parent root and type D.
			String[] data = line.split(",", -1);
			String dataID = data[0];
			String dataName = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentID = data[data.length - 2];
			String dataType = data[data.length - 1];
			MyCellModel myModel = new MyCellModel(dataID, dataName, parentID, dataType);

			// Folder items are created in this first pass so the second pass can attach children
			// to them whether the folder's line comes before or after its children's lines.
			if("D".equals(dataType)) {
				EpisodeCellModel model = new EpisodeCellModel(FileType.DIRECTORY, dataID, dataName);
				FilterableTreeItem<EpisodeCellModel> item = new FilterableTreeItem<EpisodeCellModel>(model);
				dirMap.put(dataID, item);
			}

			// 親子関係を記憶
			ArrayList<MyCellModel> itemList = null;
			// Children are collected per parent in file order, which becomes their order under
			// that parent.
			if(treeMap.containsKey(parentID)) {
				itemList = treeMap.get(parentID);
				itemList.add(myModel);
			} else {
				itemList = new ArrayList<MyCellModel>();
				itemList.add(myModel);
			}
			treeMap.put(parentID, itemList);
		}

		// ツリー構造を構築
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<EpisodeCellModel> item = null;
			if("root".equals(entry.getKey())) {
				for (MyCellModel cellModel : entry.getValue()) {
					FilterableTreeItem<EpisodeCellModel> childItem = null;
					// A file gets a new item with its tags, while any other type is looked up as
					// an already created folder item.
					if("F".equals(cellModel.fileType)) {
						EpisodeCellModel cell = new EpisodeCellModel(FileType.FILE, cellModel.UUID, cellModel.name);
						cell.setTags(initTags(cellModel.UUID));
						childItem = new FilterableTreeItem<EpisodeCellModel>(cell);
					} else {
						childItem = dirMap.get(cellModel.UUID);
					}
					rootItem.getInternalChildren().add(childItem);
				}
				// Skips the folder branch below, so a folder that happens to have the id root does
				// not also receive the top-level children.
				continue;
			}
			if(dirMap.containsKey(entry.getKey())) {
				item = dirMap.get(entry.getKey());
				for (MyCellModel cellModel : entry.getValue()) {
					FilterableTreeItem<EpisodeCellModel> childItem = null;
					if("F".equals(cellModel.fileType)) {
						EpisodeCellModel cell = new EpisodeCellModel(FileType.FILE, cellModel.UUID, cellModel.name);
						cell.setTags(initTags(cellModel.UUID));
						childItem = new FilterableTreeItem<EpisodeCellModel>(cell);
					} else {
						childItem = dirMap.get(cellModel.UUID);
					}
					item.getInternalChildren().add(childItem);
				}
			}
		}
		return rootItem;
	}

	private String initTags(final String uuid) {
		// モデルの初期化
		String tags = "";
		if(model == null) {
			try {
				TagsDAO dao = new TagsDAO(seriesName, titleName);
				this.model = dao.loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(this.model != null && this.model.getTags().containsKey(uuid)) {
			tags = this.model.getTags().get(uuid);
		}

		return tags;
	}

	public void saveData(FilterableTreeItem<EpisodeCellModel> rootItem) throws Exception {
		// Top-level items are written with parent root, each followed by its whole subtree, giving
		// a pre-order listing in which every line names its parent's id.
		ArrayList <String> list = new ArrayList<>();
		for (TreeItem<EpisodeCellModel> item : rootItem.getInternalChildren()) {
			EpisodeCellModel model = item.getValue();
			String value;
			if(model.getFileType() == FileType.DIRECTORY) {
				value = model.getID() + "," + model.toString() + ",root,D";
			} else {
				value = model.getID() + "," + model.toString() + ",root,F";
			}
			list.add(value);
			// Every child item must be a FilterableTreeItem, or this cast throws.
			for (TreeItem<EpisodeCellModel> childItem : ((FilterableTreeItem<EpisodeCellModel>) item).getInternalChildren()) {
				setSaveData(list, model.getID(), childItem);
			}
		}
		// The old file is moved aside first; if the write fails it is moved back and the error
		// rethrown, and the backup is deleted only after a successful write.
		Path backFilePath = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, backFilePath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(backFilePath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backFilePath);
	}

	/**
	 * Writes one node with its parent's id, then recurses with this node's id as the parent; a
	 * folder d1 holding file f1 yields d1,...,root,D followed by f1,...,d1,F.
	 */
	private void setSaveData(ArrayList<String> list, String parentID, TreeItem<EpisodeCellModel> item) {
		EpisodeCellModel model = item.getValue();
		String value;
		if(model.getFileType() == FileType.DIRECTORY) {
			value = model.getID() + "," + model.toString() + "," + parentID + ",D";
		} else {
			value = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}
		list.add(value);
		for (TreeItem<EpisodeCellModel> childItem : ((FilterableTreeItem<EpisodeCellModel>) item).getInternalChildren()) {
			setSaveData(list, model.getID(), childItem);
		}
	}

	public void init() {
		// empty method.
	}

	/**
	 * One parsed line of the tree file, held until the second pass links it to its parent.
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
