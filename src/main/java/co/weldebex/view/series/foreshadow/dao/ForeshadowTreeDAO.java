/*
 * Builds a tree of foreshadow folders and files from a comma-separated tree file in the series'
 * foreshadow folder, and writes the tree back in the same format. loadData reads each line into a
 * per-parent list and a map of directory items, then attaches children either to an unnamed root
 * or to their directory item. File items get their tags from a tag store that is loaded lazily and
 * then reused. saveData walks the tree depth first, so each parent's line comes before its
 * children, and replaces the file through a temporary rename.
 */
package co.weldebex.view.series.foreshadow.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.foreshadow.ForeshadowCellModel;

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
 * <div class="ja">
 * 伏線のツリー構造を保持するファイルの入出力を管理します。
 * <p>
 * foreshadowファイル(foreshadow.tree)は以下のカラム構造を持ちます。
 * UUID(文字列),項目名,親ノードのUUID,D/F(フォルダの場合D/ファイルの場合F)
 * </p>
 *
 * </div>
 *
 * <div class="en">
 * Management class that reads and writes the foreshadow tree. <br/>
 * Specification of format of foreshadow file(foreshadow.tree) <br/>
 * The file format is consisted following comma separated column structure. <br/>
 * UUID,item name,parent UUID,file type(directory: D / file: F) <br/>
 *
 * </div>
 */
public class ForeshadowTreeDAO {
	/**
	 * Charset used for both reading and writing the tree file.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tags loaded the first time initTags needs them and reused for every later file item; this
	 * stays null while loading fails.
	 */
	private TagsModel model;

	/**
	 * Fails at construction when the series has no tree file, so loadData and saveData can assume
	 * the path existed then.
	 */
	public ForeshadowTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "foreshadow", "foreshadow.tree");
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {
	}

	public FilterableTreeItem<ForeshadowCellModel> loadData() throws Exception {
		// Invisible root that holds the top-level entries; saveData writes only its descendants,
		// never this model.
		FilterableTreeItem<ForeshadowCellModel> root = new FilterableTreeItem<>(new ForeshadowCellModel());

		//行ごとに読み取り、リストに一旦分割して読み取る
		List<String> list = Files.readAllLines(treeFilePath, utf8);

		//親をとりあえず作成
		Map<String, FilterableTreeItem<ForeshadowCellModel>> dirMap = new HashMap<>();

		// Maps a parent UUID to the entries naming it, in file order; the key "root" marks
		// top-level entries.
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();

		for (String line : list) {
			// The limit of -1 keeps trailing empty fields, so the last two array elements are
			// always the parent and the type.
			String[] array = line.split(",", -1);
			String UUID = array[0];
			// The name is everything between the first field and the last two, rejoined with
			// commas: "a1,x,y,root,F" gives name "x,y", parent "root", type "F".
			String name = String.join(",", Arrays.copyOfRange(array, 1, array.length - 2));
			String parentUUID = array[array.length - 2];
			String fileType = array[array.length - 1];

			MyCellModel cellModel = new MyCellModel(UUID, name, parentUUID, fileType);
			if ("D".equals(fileType)) {
				ForeshadowCellModel model = new ForeshadowCellModel(FileType.DIRECTORY, UUID, name);

				// Directory items are created in this first pass so that children can be attached
				// in the second pass wherever their folder's line appears.
				FilterableTreeItem<ForeshadowCellModel> parentItem = new FilterableTreeItem<>(model);
				dirMap.put(UUID, parentItem);
			}
			ArrayList<MyCellModel> models = null;
			if (treeMap.containsKey(parentUUID)) {
				models = treeMap.get(parentUUID);
				models.add(cellModel);
			} else {
				models = new ArrayList<>();
				models.add(cellModel);
			}
			treeMap.put(parentUUID, models);
		}

		// Entries whose parent key is neither "root" nor a known directory UUID are not attached
		// anywhere.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<ForeshadowCellModel> parentItem = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<ForeshadowCellModel> item = null;
					if ("F".equals(myModel.fileType)) {
						//ファイルの場合のみ、ここで登録
						ForeshadowCellModel model = new ForeshadowCellModel(FileType.FILE, myModel.UUID, myModel.name);
						model.setTags(initTags(myModel.UUID));
						item = new FilterableTreeItem<>(model);
					} else {
						// Any type other than "F" is looked up as a directory item built in the
						// first pass.
						item = dirMap.get(myModel.UUID);
					}
					root.getInternalChildren().add(item);
				}
			} else if (dirMap.containsKey(entry.getKey())) {
				parentItem = dirMap.get(entry.getKey());

				//フォルダに、子を登録
				for (MyCellModel myModel : entry.getValue()) {
					FilterableTreeItem<ForeshadowCellModel> item = null;
					if ("F".equals(myModel.fileType)) {
						//ファイルの場合のみ、ここで登録
						ForeshadowCellModel model = new ForeshadowCellModel(FileType.FILE, myModel.UUID, myModel.name);
						model.setTags(initTags(myModel.UUID));
						item = new FilterableTreeItem<>(model);
					} else {
						item = dirMap.get(myModel.UUID);
					}
					parentItem.getInternalChildren().add(item);
				}
			}
		}
		return root;
	}

	/**
	 * Returns the tag string for a UUID, or "" when the tags cannot be loaded or have no entry for
	 * it; a failed load is tried again on the next call.
	 */
	private String initTags(String UUID) {
		String tag = "";
		if (model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(UUID)) {
			tag = model.getTags().get(UUID);
		}
		return tag;
	}

	public void saveData(FilterableTreeItem<ForeshadowCellModel> root) throws Exception {
		ArrayList<String> list = new ArrayList<>();

		// Top-level items are written with parent "root" so that loadData attaches them to the
		// root again.
		for (TreeItem<ForeshadowCellModel> childrenOfRoot : root.getInternalChildren()) {
			ForeshadowCellModel model = childrenOfRoot.getValue();
			String line = null;
			if (model.getFileType() == FileType.DIRECTORY) {
				// The model's toString() fills the name column; loadData rejoins any commas inside
				// it.
				line = model.getID() + "," + model.toString() + ",root,D";
			} else {
				line = model.getID() + "," + model.toString() + ",root,F";
			}
			list.add(line);

			for (TreeItem<ForeshadowCellModel> item : ((FilterableTreeItem<ForeshadowCellModel>) childrenOfRoot).getInternalChildren()) {
				setSaveData(list, model.getID(), item);
			}
		}

		//ファイルを一旦リネーム
		Path tmpPath = Paths.get(treeFilePath.toString() + ".temp");
		// The old file is kept as ".temp" until the new one is written; on any failure it is moved
		// back and the exception is rethrown.
		try {
			Files.move(treeFilePath, tmpPath, StandardCopyOption.ATOMIC_MOVE);
			// The original has been moved away, so this creates a fresh file with one line per
			// entry.
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(tmpPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// The backup is removed only after the new file has been written.
		Files.deleteIfExists(tmpPath);
	}

	/**
	 * Appends the item's line under the given parent ID, then recurses into its children with the
	 * item's own ID as their parent, which gives pre-order output.
	 */
	private void setSaveData(ArrayList<String> list, String parentID, TreeItem<ForeshadowCellModel> item) {
		ForeshadowCellModel model = item.getValue();
		String line = null;
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + ",D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}
		list.add(line);
		for (TreeItem<ForeshadowCellModel> childItem : ((FilterableTreeItem<ForeshadowCellModel>) item).getInternalChildren()) {
			setSaveData(list, model.getID(), childItem);
		}
	}

	/**
	 * Holds one parsed line's raw fields between the two passes of loadData.
	 */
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
}
