/*
 * Loads and saves the happening tree for one series as a flat UTF-8 text file with one line per
 * node: an ID, a name, a parent ID and a type letter D or F, where top-level nodes use the parent
 * ID root. Loading reads every line, creates the directory items, groups all entries by parent ID,
 * and only then links children to parents, so line order in the file does not decide the
 * structure. File items take their tags from a TagsModel that is loaded on first use and kept in a
 * field. Saving walks the tree depth-first and rewrites the whole file behind a temporary backup.
 */
package co.weldebex.view.series.happening.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.happening.HappeningCellModel;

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

public class HappeningTreeDAO {

	/**
	 * Fixed encoding for both reading and writing, so a saved file reads back the same whatever
	 * the platform default charset is.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;

	private String seriesName;

	/**
	 * Tags for the series, loaded by the first file item that needs them and reused after that;
	 * stays null while loading fails.
	 */
	private TagsModel model;

	/**
	 * Fails early when the tree file is missing, which lets loadData read it and saveData move it
	 * aside without checking first.
	 */
	public HappeningTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "happening", "happening.tree");
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<HappeningCellModel> loadData() throws Exception {

		// 初期化
		HappeningCellModel model = new HappeningCellModel();
		FilterableTreeItem<HappeningCellModel> root = new FilterableTreeItem<HappeningCellModel>(model);

		List<String> data = Files.readAllLines(treeFilePath, utf8);
		Map<String, FilterableTreeItem<HappeningCellModel>> folderTreeItemMap = new HashMap<String, FilterableTreeItem<HappeningCellModel>>();
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

		// ディレクトリとファイルを分離
		for (String entry : data) {
			// The -1 limit keeps trailing empty fields, so the parent and type slots stay at the
			// end even when they are empty. Each line needs at least three fields; with fewer,
			// copyOfRange below gets a start past its end and throws.
			String[] items = entry.split(",", -1);
			String UUID = items[0];
			// The name is everything between the first field and the last two, joined again with
			// commas, so names that contain commas survive: a1,My,Name,root,F gives name My,Name,
			// parent root and type F.
			String name = String.join(",", Arrays.copyOfRange(items, 1, items.length - 2));
			String parentUUID = items[items.length - 2];
			String fileType = items[items.length - 1];

			MyCellModel cellModel = new MyCellModel(UUID, name, parentUUID, fileType);
			// Directory items are built in this first pass and kept by ID, so the second pass can
			// attach children to them whichever line came first.
			if ("D".equals(fileType)) {
				HappeningCellModel childCellModel = new HappeningCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<HappeningCellModel> dirItem = new FilterableTreeItem<HappeningCellModel>(
						childCellModel);
				folderTreeItemMap.put(UUID, dirItem);

			}
			// Every entry, file or directory, is also listed under its parent ID, keeping file
			// order within each parent.
			ArrayList<MyCellModel> cellModelList = null;
			if (treeMap.containsKey(parentUUID)) {
				// 存在する場合
				cellModelList = treeMap.get(parentUUID);
				cellModelList.add(cellModel);
			} else {
				// 存在しない場合
				cellModelList = new ArrayList<MyCellModel>();
				cellModelList.add(cellModel);
			}
			treeMap.put(parentUUID, cellModelList);

		}

		// HashMap iteration order is arbitrary, but each child list is attached in its saved
		// order, so sibling order comes from the file.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<HappeningCellModel> parentTreeItem = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel childCellModel : entry.getValue()) {
					FilterableTreeItem<HappeningCellModel> item = null;
					if ("F".equals(childCellModel.fileType)) {
						HappeningCellModel cellModel = new HappeningCellModel(FileType.FILE, childCellModel.UUID,
								childCellModel.name);
						cellModel.setTags(initTags(childCellModel.UUID));
						item = new FilterableTreeItem<HappeningCellModel>(cellModel);
					} else {
						// Any type other than F is treated as a directory and reuses the item
						// built in the first pass, which may already carry its own children.
						item = folderTreeItemMap.get(childCellModel.UUID);
					}
					root.getInternalChildren().add(item);
				}
			} else {
				// ディレクトリ
				if (folderTreeItemMap.containsKey(entry.getKey())) {
					parentTreeItem = folderTreeItemMap.get(entry.getKey());
					for (MyCellModel childCellModel : entry.getValue()) {
						FilterableTreeItem<HappeningCellModel> item = null;
						if ("F".equals(childCellModel.fileType)) {
							HappeningCellModel cellModel = new HappeningCellModel(FileType.FILE, childCellModel.UUID,
									childCellModel.name);
							cellModel.setTags(initTags(childCellModel.UUID));
							item = new FilterableTreeItem<HappeningCellModel>(cellModel);
						} else {
							item = folderTreeItemMap.get(childCellModel.UUID);
						}
						parentTreeItem.getInternalChildren().add(item);
					}
				}

			}

		}

		return root;
	}

	/**
	 * Returns the tags stored for this ID, or an empty string when there are none or the tags
	 * could not be loaded. A failed load leaves model null, so the next call tries again.
	 */
	private String initTags(String id) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(id)) {
			tags = model.getTags().get(id);
		}
		return tags;
	}

	public void init() {

	}

	/**
	 * Writes the tree in the same line format loadData reads. Top-level items get the parent ID
	 * root; deeper items are added by setSaveData in depth-first pre-order, so each directory line
	 * comes before its children. Every item must be a FilterableTreeItem, because children are
	 * read through getInternalChildren after a cast.
	 */
	public void saveData(FilterableTreeItem<HappeningCellModel> root) throws Exception {
		ArrayList<String> data = new ArrayList<String>();

		// 各ディレクトリ、ファイルの構成情報を収集
		for (TreeItem<HappeningCellModel> itemLevel1 : root.getInternalChildren()) {
			String line;
			HappeningCellModel model1 = itemLevel1.getValue();
			if (model1.getFileType() == FileType.DIRECTORY) {
				// The model's toString is written as the name field; commas in it are fine because
				// loadData joins the middle fields again.
				line = model1.getID() + "," + model1.toString() + "," + "root" + "," + "D";
			} else {
				line = model1.getID() + "," + model1.toString() + "," + "root" + "," + "F";
			}
			data.add(line);

			for (TreeItem<HappeningCellModel> itemLevel2 : ((FilterableTreeItem<HappeningCellModel>) itemLevel1).getInternalChildren()) {
				setSaveData(data, model1.getID(), itemLevel2);
			}
		}

		// 保存
		Path backup = Paths.get(treeFilePath.toString() + ".temp");
		// The old file is moved to a .temp backup before writing and moved back if anything fails,
		// so a failed write does not leave the series without a tree file, which would make the
		// constructor throw next time. The exception is rethrown after restoring.
		try {
			Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, data, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// Reached only after a successful write, so the backup is no longer needed.
		Files.deleteIfExists(backup);
	}

	/**
	 * Adds one line for item under parentID, then recurses into its children with item's own ID as
	 * their parent.
	 */
	private void setSaveData(ArrayList<String> data, String parentID, TreeItem<HappeningCellModel> item) {
		String line;
		HappeningCellModel model = item.getValue();
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "F";
		}
		data.add(line);

		for (TreeItem<HappeningCellModel> itemLevel2 : ((FilterableTreeItem<HappeningCellModel>) item).getInternalChildren()) {
			setSaveData(data, model.getID(), itemLevel2);
		}
	}

	/**
	 * Raw fields of one line, held until every directory item exists; fileType keeps the letter
	 * exactly as read.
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
