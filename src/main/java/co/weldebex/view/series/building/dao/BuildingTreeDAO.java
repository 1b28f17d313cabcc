/*
 * Reads and writes the building tree as a text file with one comma-separated row per node, and
 * rebuilds it as nested FilterableTreeItem objects. loadData first makes an item for every
 * directory row and groups all rows by parent ID. It then attaches each group to the matching
 * directory item or to the new root, and files get tags from a TagsModel loaded once. saveData
 * writes nodes depth first, each after its parent, and keeps the old file as a .temp copy until
 * the write succeeds.
 */
package co.weldebex.view.series.building.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.building.BuildingCellModel;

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

/**
 * TreeItemを永続化クラス
 *
 *
 */
public class BuildingTreeDAO {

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

	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;

	/**
	 * The tree file must already exist, because the constructor fails rather than creating it;
	 * loadData therefore reads it without checking.
	 */
	public BuildingTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "building", "building.tree");

		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {

	}

	/**
	 * データ読み出し
	 *
	 *
	 */
	public FilterableTreeItem<BuildingCellModel> loadData() throws Exception {
		BuildingCellModel rootModel = new BuildingCellModel();
		FilterableTreeItem<BuildingCellModel> root = new FilterableTreeItem<>(rootModel);

		// ファイルでディレクトリ構造を新規作成
		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		// ディレクトリ親子関係のアイテムを一度すべて生成
		HashMap<String, FilterableTreeItem<BuildingCellModel>> directorys = new HashMap<>();
		// Maps each parent ID to its rows in file order, so siblings keep their saved order
		// whatever order the parents are later visited in.
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();

		for (String text : lines) {
			String[] values = text.split(",", -1);
			String uuid = values[0];
			// The name is every field between the first and the last two, joined again with
			// commas, so names containing commas survive; for example "a1,My,Shop,root,F" gives
			// name "My,Shop", parent "root" and type F.
			String name = String.join(",", Arrays.copyOfRange(values, 1, values.length - 2));
			String parentUUID = values[values.length - 2];
			String fileType = values[values.length - 1];

			MyCellModel cell = new MyCellModel(uuid, name, parentUUID, fileType);

			// Directory items are made in this first pass so a child can be attached to its
			// directory even when the child row comes before the directory row.
			if ("D".equals(fileType)) {
				BuildingCellModel item = new BuildingCellModel(FileType.DIRECTORY, uuid, name);
				directorys.put(uuid, new FilterableTreeItem<>(item));
			}

			ArrayList<MyCellModel> children = null;
			if (treeMap.containsKey(parentUUID)) {
				children = treeMap.get(parentUUID);
				children.add(cell);
			} else {
				children = new ArrayList<>();
				children.add(cell);
			}
			treeMap.put(parentUUID, children);
		}

		// A group whose key is neither root nor a known directory ID is attached nowhere, so its
		// rows are left out of the returned tree.
		for (Map.Entry<String, ArrayList<MyCellModel>> item : treeMap.entrySet()) {
			FilterableTreeItem<BuildingCellModel> parentItem = null;
			if ("root".equals(item.getKey())) {
				for (MyCellModel cell : item.getValue()) {
					// 子供のアイテムを生成
					FilterableTreeItem<BuildingCellModel> childrenItem = null;
					// Files get a new item carrying their tags, while a directory reuses its
					// first-pass item, which gets its own children when its group is visited.
					if ("F".equals(cell.fileType)) {
						BuildingCellModel child = new BuildingCellModel(FileType.FILE, cell.UUID, cell.name);
						child.setTags(initTags(cell.UUID));
						childrenItem = new FilterableTreeItem<>(child);

					} else {
						// ディレクトリなので先に生成したディレクトリを親に追加
						childrenItem = directorys.get(cell.UUID);
					}
					root.getInternalChildren().add(childrenItem);
				}
			} else {
				// keyがrootじゃない場合
				if (directorys.containsKey(item.getKey())) {
					parentItem = directorys.get(item.getKey());

					// 子供のアイテムを生成
					for (MyCellModel cell : item.getValue()) {
						FilterableTreeItem<BuildingCellModel> childrenItem = null;
						if ("F".equals(cell.fileType)) {
							BuildingCellModel child = new BuildingCellModel(FileType.FILE, cell.UUID, cell.name);
							child.setTags(initTags(cell.UUID));
							childrenItem = new FilterableTreeItem<>(child);

						} else {
							// ディレクトリなので先に生成したディレクトリを親に追加
							childrenItem = directorys.get(cell.UUID);
						}
						parentItem.getInternalChildren().add(childrenItem);
					}
				}
			}
		}

		return root;
	}

	/**
	 * Returns the tag string for the ID, or an empty string when there is none. The TagsModel is
	 * loaded on first use and kept; if loading fails the error is printed and the next call tries
	 * again.
	 */
	private String initTags(String UUID){
		String result="";

		if (this.model == null) {
			// タグを保持用にロード
			try {
				TagsDAO dao = new TagsDAO(this.seriesName);
				this.model = dao.loadData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if(this.model != null && this.model.getTags().containsKey(UUID)){
			result = this.model.getTags().get(UUID);
		}

		return result;
	}

	/**
	 Guid,ファイル名,親のGUID,F=ファイル/D=ディレクトリ

	 id,name,parent,F/D
	 */
	public void saveData(FilterableTreeItem<BuildingCellModel> root) throws Exception {
		// rootのItemを取得
		ArrayList<String> lines = new ArrayList<>();
		for (TreeItem<BuildingCellModel> item : root.getInternalChildren()) {
			BuildingCellModel model = item.getValue();
			// Children of the unwritten root get the literal parent root, which loadData reads
			// back as the top level.
			String parent = "root";
			String line = null;
			String fileType = null;
			if (model.getFileType() == FileType.DIRECTORY) {
				fileType = "D";
			} else {
				fileType = "F";
			}
			line = model.getID() + "," + model.toString() + "," + parent + "," + fileType;
			lines.add(line);

			for (TreeItem<BuildingCellModel> child : ((FilterableTreeItem<BuildingCellModel>) item).getInternalChildren()) {
				setSaveData(lines, model.getID(), child);
			}
		}

		// The old file is moved to a .temp sibling before writing and moved back if writing
		// throws; it is deleted only after the new content is written.
		Path tempFile = Paths.get(treeFilePath.toString() + (".temp"));
		try {
			Files.move(treeFilePath, tempFile, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception ex) {
			// 例外発生時はバックアップファイルを戻す
			Files.move(tempFile, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			ex.printStackTrace();
			throw ex;
		}
		Files.deleteIfExists(tempFile);
	}

	/**
	 * Writes the item's row with the given parent ID, then recurses with this item's ID as the
	 * parent, so every row follows its parent's row.
	 */
	private void setSaveData(ArrayList<String> lines, String parent, TreeItem<BuildingCellModel> item) {
		BuildingCellModel model = item.getValue();

		String line = null;
		String fileType = null;
		if (model.getFileType() == FileType.DIRECTORY) {
			fileType = "D";
		} else {
			fileType = "F";
		}
		line = model.getID() + "," + model.toString() + "," + parent + "," + fileType;
		lines.add(line);

		for (TreeItem<BuildingCellModel> child : ((FilterableTreeItem<BuildingCellModel>) item).getInternalChildren()) {
			setSaveData(lines, model.getID(), child);
		}
	}

}
