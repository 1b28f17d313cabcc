/*
 * Reads and writes the month view's tree as a flat text file in the series folder. The file has
 * one comma-separated line per node: its ID, display name, parent ID (or "root") and a D or F type
 * flag. loadData works in two passes: it first creates every directory item and groups all records
 * by parent, then attaches each group to the root or to its directory. File nodes get their tag
 * text from a lazily loaded TagsModel. saveData walks the tree depth-first back into lines and
 * replaces the file, keeping the old one as a .temp backup until the write succeeds.
 */
package co.weldebex.view.series.month.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.month.MonthCellModel;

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

public class MonthTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");

	/**
	 * ツリーファイルのパス
	 */
	private Path treeFilePath;

	private String seriesName;

	/**
	 * Tag table for the series. initTags loads it on the first file node and reuses it for the
	 * rest of this object's life; it stays null if loading failed.
	 */
	private TagsModel model;

	/**
	 * Resolves month/month.tree inside the series folder and fails at once if it is missing, so
	 * loadData and saveData can assume there is a file to read or move aside.
	 */
	public MonthTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		// ファイルのパス
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "month", "month.tree");

		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {

	}

	public FilterableTreeItem<MonthCellModel> loadData() throws Exception {
		/**
		 *  Root要素作成
		 */
		MonthCellModel rootModel = new MonthCellModel();
		FilterableTreeItem<MonthCellModel> root = new FilterableTreeItem<MonthCellModel>(rootModel);

		/**
		 * ツリーファイルからデータ読み込み
		 */
		List<String> treeData = Files.readAllLines(treeFilePath, utf8);
		// dirMap holds one item per directory UUID and is built before any linking, so a child
		// line may come before or after its parent line. treeMap groups every record under its
		// parent UUID in file order, and that order becomes the sibling order.
		HashMap<String, FilterableTreeItem<MonthCellModel>> dirMap = new HashMap<String, FilterableTreeItem<MonthCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

		/**
		 * 書式
		 * 1:ファイルUUID, 2:ファイル名, 3:親UUID, 4:ディレクトリ判定
		 */
		for (String treeDatum : treeData) {
			// The -1 limit keeps trailing empty fields, so the last two fields are always parent
			// and type. The name is everything between the first field and the last two, rejoined
			// with commas: "a1,Spring, early,root,F" splits into five parts and gives the name
			// "Spring, early". A line with fewer than three fields makes copyOfRange throw.
			String[] fileInfo = treeDatum.split(",", -1);
			String uuid = fileInfo[0];
			String name = String.join(",", Arrays.copyOfRange(fileInfo, 1, fileInfo.length - 2));
			String parentUUID = fileInfo[fileInfo.length - 2];
			String fileType = fileInfo[fileInfo.length - 1];

			MyCellModel cellModel = new MyCellModel(uuid, name, parentUUID, fileType);

			// ディレクトリのとき
			if ("D".equals(fileType)) {
				MonthCellModel cell = new MonthCellModel(FileType.DIRECTORY, uuid, name);
				dirMap.put(uuid, new FilterableTreeItem<MonthCellModel>(cell));
			}

			ArrayList<MyCellModel> models = null;
			if (treeMap.containsKey(parentUUID)) {
				models = treeMap.get(parentUUID);
				models.add(cellModel);
			} else {
				models = new ArrayList<MyCellModel>();
				models.add(cellModel);
			}
			treeMap.put(parentUUID, models);
		}

		// A group whose key is neither "root" nor a known directory UUID is never attached, so its
		// records are absent from the returned tree. Each group is added as a whole, so HashMap
		// iteration order does not change sibling order.
		for (Map.Entry<String, ArrayList<MyCellModel>> pair : treeMap.entrySet()) {
			FilterableTreeItem<MonthCellModel> item = null;

			/**
			 * 親要素がない場合
			 */
			if ("root".equals(pair.getKey())) {
				for (MyCellModel model : pair.getValue()) {
					FilterableTreeItem<MonthCellModel> child = null;

					// ファイルは新規作成、ディレクトリは作成済みの要素を使う
					if ("F".equals(model.fileType))	{
						MonthCellModel cell = new MonthCellModel(FileType.FILE, model.UUID, model.name);
						cell.setTags(initTags(model.UUID));
						child = new FilterableTreeItem<MonthCellModel>(cell);
					} else {
						child = dirMap.get(model.UUID);
					}

					root.getInternalChildren().add(child);
				}
				continue;
			}

			/**
			 * 親ディレクトリがあるのであれば、親ディレクトリに追加。
			 */
			if (dirMap.containsKey(pair.getKey())) {
				item = dirMap.get(pair.getKey());

				for (MyCellModel model : pair.getValue()) {
					FilterableTreeItem<MonthCellModel> child = null;

					// ファイルは新規作成、ディレクトリは作成済みの要素を使う
					if ("F".equals(model.fileType)) {
						MonthCellModel cell = new MonthCellModel(FileType.FILE, model.UUID, model.name);
						cell.setTags(initTags(model.UUID));
						child = new FilterableTreeItem<MonthCellModel>(cell);
					} else {
						child = dirMap.get(model.UUID);
					}

					item.getInternalChildren().add(child);
				}
			}
		}

		return root;
	}

	/**
	 * Returns the tag string for a file UUID, or an empty string when there is no entry or the tag
	 * table could not be loaded. A failed load is tried again on the next call, because model
	 * stays null.
	 */
	private String initTags(String uuid) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (model != null && model.getTags().containsKey(uuid)) {
			tags = model.getTags().get(uuid);
		}

		return tags;
	}


	/**
	 * treeファイル保存
	 * @param rootItem 保存対象のTreeItem root要素
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<MonthCellModel> rootItem) throws Exception {
		/**
		 * 保存データ
		 */
		ArrayList<String> lines = new ArrayList<String>();

		// Top-level items get parent "root" so loadData attaches them to the root again. Each is
		// followed by its descendants through setSaveData, so every parent line comes before its
		// children.
		for (TreeItem<MonthCellModel> item : rootItem.getInternalChildren()) {
			MonthCellModel model = item.getValue();
			String data = "";
			if (model.getFileType() == FileType.DIRECTORY) {
				data = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
			} else {
				data = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
			}
			lines.add(data);

			for (TreeItem<MonthCellModel> childItem : ((FilterableTreeItem<MonthCellModel>) item).getInternalChildren()) {
				setSaveData(lines, model.getID(), childItem);
			}
		}


		/**
		 * 対象ファイルのバックアップを保存
		 */
		Path path = Paths.get(this.treeFilePath.toString() + ".temp");

		try {
			Files.move(this.treeFilePath, path, StandardCopyOption.ATOMIC_MOVE);
			Files.write(this.treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			/**
			 * バックアップファイルを戻す
			 */
			Files.move(path, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}

		/**
		 * バックアップファイル削除
		 */
		Files.deleteIfExists(path);
	}

	/**
	 * 保存データ作成
	 * @param lines 保存対象データを格納する
	 * @param parentUUID 親要素のUUID
	 * @param treeItem ツリー要素
	 */
	private void setSaveData(ArrayList<String> lines, String parentUUID, TreeItem<MonthCellModel> treeItem) {
		// Writes one line in the ID,name,parent,type layout that loadData parses. It then recurses
		// into the internal children with this node's ID as their parent, emitting the whole
		// subtree depth-first.
		MonthCellModel model = treeItem.getValue();
		String data = "";
		if (model.getFileType() == FileType.DIRECTORY) {
			data = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
		} else {
			data = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
		}
		lines.add(data);

		for (TreeItem<MonthCellModel> item : ((FilterableTreeItem<MonthCellModel>) treeItem).getInternalChildren()) {
			setSaveData(lines, model.getID(), item);
		}
	}

	/**
	 * One parsed line of the tree file, kept only until loadData links the nodes.
	 */
	private class MyCellModel {
		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			super();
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
