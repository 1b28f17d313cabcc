/*
 * Reads and writes the production tree file, which holds one node per line as
 * "ID,name,parentID,type" with type D or F, and turns it into a FilterableTreeItem hierarchy and
 * back. loadData makes two passes: first it builds every directory item and groups every line
 * under its parent ID, then it attaches each group to the root item (parent "root") or to its
 * directory item. File items get their tags from TagsDAO, which is loaded once and kept in the
 * model field. saveData walks the tree depth-first and moves the old file aside before writing the
 * new one.
 */
package co.weldebex.view.series.production.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.production.ProductionCellModel;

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

public class ProductionTreeDAO {
	/**
	 * Used for both reading and writing, so the file round-trips in UTF-8.
	 */
	final static Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;

	/**
	 * Throws when the tree file is missing, so loadData and saveData can assume it exists.
	 */
	public ProductionTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(this.seriesName), "production", "production.tree");
		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<ProductionCellModel> loadData() throws Exception {
		ProductionCellModel model = new ProductionCellModel();
		FilterableTreeItem<ProductionCellModel> root = new FilterableTreeItem<ProductionCellModel>(model);
		// ファイルから読み出し
		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<ProductionCellModel>> dirs = new HashMap<String, FilterableTreeItem<ProductionCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();
		for (String line : lines) {
			// The -1 limit keeps trailing empty fields, so the parent and type still sit in the
			// last two positions; each line needs at least three fields.
			String[] data = line.split(",", -1);
			String UUID = data[0];
			// Rejoins the middle fields so names containing commas survive, e.g. "a1,x,y,root,F"
			// gives name "x,y", parent "root", type "F".
			String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID = data[data.length - 2];
			String fileType = data[data.length - 1];
			MyCellModel myModel = new MyCellModel(UUID, name, parentUUID, fileType);
			FilterableTreeItem<ProductionCellModel> newDirItem = null;
			// Directory items are created in the first pass so that children listed before their
			// directory still find it in the second pass.
			if ("D".equals(fileType)) {
				ProductionCellModel productionCell = new ProductionCellModel(FileType.DIRECTORY, UUID, name);
				newDirItem = new FilterableTreeItem<ProductionCellModel>(productionCell);
				dirs.put(UUID, newDirItem);
			}
			// Treeの配置
			ArrayList<MyCellModel> items = null;
			// Groups the lines by parent ID, keeping file order within each parent.
			if (treeMap.containsKey(parentUUID)) {
				items = treeMap.get(parentUUID);
				items.add(myModel);
			} else {
				items = new ArrayList<MyCellModel>();
				items.add(myModel);
			}
			treeMap.put(parentUUID, items);
		}
		// 表示用ツリーを作る
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<ProductionCellModel> treeParent = null;
			if ("root".equals(entry.getKey())) {
				// ルートはRootノード
				treeParent = root;
				for (MyCellModel myItem : entry.getValue()) {
					FilterableTreeItem<ProductionCellModel> child = null;
					if ("F".equals(myItem.fileType)) {
						// ファイルの場合
						ProductionCellModel productionCell = new ProductionCellModel(FileType.FILE, myItem.UUID,
								myItem.name);
						productionCell.setTags(initTags(myItem.UUID));
						child = new FilterableTreeItem<ProductionCellModel>(productionCell);
					} else {
						// ディレクトリの場合
						child = dirs.get(myItem.UUID);
					}
					treeParent.getInternalChildren().add(child);
				}
			} else {
				// ルート以外は見つけ出す
				if (dirs.containsKey(entry.getKey())) {
					treeParent = dirs.get(entry.getKey());
					for (MyCellModel myItem : entry.getValue()) {
						FilterableTreeItem<ProductionCellModel> child = null;
						if ("F".equals(myItem.fileType)) {
							// ファイルの場合
							ProductionCellModel productionCell = new ProductionCellModel(FileType.FILE, myItem.UUID,
									myItem.name);
							productionCell.setTags(initTags(myItem.UUID));
							child = new FilterableTreeItem<ProductionCellModel>(productionCell);
						} else {
							// ディレクトリの場合
							child = dirs.get(myItem.UUID);
						}
						treeParent.getInternalChildren().add(child);
					}
				}
			}
		}
		return root;
	}

	/**
	 * Loads the tag table on first use; if loading fails, the error is printed, "" is returned,
	 * and the next call tries again because model stays null.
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
	 * The root item itself is not written; its direct children get parent "root", which matches
	 * what loadData expects.
	 */
	public void saveData(FilterableTreeItem<ProductionCellModel> root) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();
		for (TreeItem<ProductionCellModel> row : root.getInternalChildren()) {
			ProductionCellModel model = row.getValue();
			String str = "";
			if (model.getFileType() == FileType.DIRECTORY) {
				str = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
			} else {
				str = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
			}
			lines.add(str);
			for (TreeItem<ProductionCellModel> child : ((FilterableTreeItem<ProductionCellModel>) row).getInternalChildren()) {
				setSaveData(lines, model.getID(), child);
			}
		}
		// The old file is moved to ".temp" first; if the write fails, the catch moves it back and
		// rethrows, so the old content is restored.
		Path tempCopy = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, tempCopy, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(tempCopy, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// The backup is removed only after the write has succeeded.
		Files.deleteIfExists(tempCopy);
	}

	/**
	 * Writes in pre-order, so every parent line comes before the lines of its children.
	 */
	private void setSaveData(ArrayList<String> lines, String UUID, TreeItem<ProductionCellModel> item) {
		ProductionCellModel model = item.getValue();
		String str = "";
		if (model.getFileType() == FileType.DIRECTORY) {
			str = model.getID() + "," + model.toString() + "," + UUID + "," + "D";
		} else {
			str = model.getID() + "," + model.toString() + "," + UUID + "," + "F";
		}
		lines.add(str);
		for (TreeItem<ProductionCellModel> child : ((FilterableTreeItem<ProductionCellModel>) item).getInternalChildren()) {
			setSaveData(lines, model.getID(), child);
		}
	}

	public void init() {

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
}
