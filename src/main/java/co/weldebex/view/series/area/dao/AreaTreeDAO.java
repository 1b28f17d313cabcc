/*
 * Loads and saves the area outline tree of one series, kept as a text file with one line per node.
 * loadData parses every line into a temporary record, collects directory items by ID and groups
 * all records by parent ID, then links each group under its directory or under a fresh root item.
 * saveData walks a tree depth-first and writes it back in the same line format, moving the old
 * file aside first and restoring it if the write fails. File nodes get their tag strings from a
 * tags model that is loaded on first need and then reused.
 */
package co.weldebex.view.series.area.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.area.AreaCellModel;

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
 * areaの概要を保持するtree
 *
 */
public class AreaTreeDAO {

    // 読み込み時の定数
	static final Charset utf8 = Charset.forName("UTF-8");

    // tree情報を保持するファイルのPath
	private Path treeFilePath;

	/**
	 * Kept so the tags of the same series can be loaded on demand by initTags.
	 */
	private String seriesName;

	/**
	 * Tag map for this series. It stays null until initTags first loads it, and stays null if that
	 * load fails, so each later file triggers another load attempt.
	 */
	private TagsModel model;

	/**
	 * Resolves the tree file under the series folder's area directory and fails at once when it is
	 * absent, so loadData and saveData can assume the file exists.
	 */
	public AreaTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "area", "area.tree");
		if(!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() +":パスが存在しません");
		}
	}

	/**
	 * areaの概要を保持するtreeを読み込む
	 * @return　FilterableTreeItem　読み込んだTreeの頂点
	 */
	public FilterableTreeItem<AreaCellModel> loadData() throws Exception {

		// 戻り値
        final FilterableTreeItem<AreaCellModel> returnItem = new FilterableTreeItem<AreaCellModel>
            (new AreaCellModel());
        // tree情報を読み込む
		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		// 階層構造の保持-登録済みディレクトリ
		Map<String, FilterableTreeItem<AreaCellModel>> dirMap = new HashMap<String, FilterableTreeItem<AreaCellModel>>();
		// 階層構造の保持-親IDごとの子供
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();
		// First pass: each line becomes one record, and nothing is linked yet.
		for(String line : lines) {
			// The -1 limit keeps trailing empty fields, so the last two positions are still the
			// parent ID and the type even when one of them is empty.
			String[] data = line.split(",", -1);
			// 各種データを登録
			String UUID = data[0];
			// The name is everything between the first field and the last two, rejoined with
			// commas, so names containing commas survive: u1,Old,Town,root,D gives the name
			// Old,Town. A line with fewer than three fields makes copyOfRange throw, so a blank
			// line stops the whole load.
			String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID =data[data.length - 2];
			String fileType = data[data.length - 1];

			MyCellModel model = new MyCellModel(UUID, name,parentUUID, fileType);

			// ディレクトリの場合セルを登録
			if("D".equals(fileType)) {
				// Directory items are created in this first pass so the second pass can attach
				// children whether a child's line comes before or after its parent's line.
				AreaCellModel cellModel = new AreaCellModel(FileType.DIRECTORY, UUID, name);
				dirMap.put(UUID, new FilterableTreeItem<AreaCellModel>(cellModel));
			}

			ArrayList<MyCellModel> dataList = null;
			// Groups records by parent ID, keeping the order of their lines within each group.
			if(treeMap.containsKey(parentUUID)) {
                // 子供をすでにsubdirectoryに登録済み
				dataList = treeMap.get(parentUUID);
				dataList.add(model);
			} else {
                // 新しく子供を登録
                dataList = new ArrayList<>();
                dataList.add(model);
			}
			// Storing the list again is needed for a new list; for an existing one it just stores
			// the same list.
			treeMap.put(parentUUID, dataList);
		}

		// Second pass: the HashMap visits parents in no fixed order, but each parent receives all
		// its children at once, in file-line order.
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<AreaCellModel> treeItem = null;
			if("root".equals(entry.getKey())) {
                // rootは登録しない
				for(MyCellModel data : entry.getValue()) {
					FilterableTreeItem<AreaCellModel> item = null;
					// ファイルの場合タグもつけて登録
					if("F".equals(data.fileType)) {
						AreaCellModel cellModel = new AreaCellModel(FileType.FILE, data.UUID, data.name);
                        // タグをセット
                        cellModel.setTags(initTags(data.UUID));
						item = new FilterableTreeItem<AreaCellModel>(cellModel);

					} else {
                        // ディレクトリを登録する
						item = dirMap.get(data.UUID);
					}
					// A directory added here is the same object held in dirMap, so children
					// attached to it in another iteration still show up under it.
					returnItem.getInternalChildren().add(item);
				}
			} else {
				if(dirMap.containsKey(entry.getKey())) {
					// rootではない
					treeItem = dirMap.get(entry.getKey());
				} else {
					// Children whose parent ID names no directory, whether an unknown ID or a
					// file, are left out of the loaded tree.
					continue;
				}
				for(MyCellModel data : entry.getValue()) {
					FilterableTreeItem<AreaCellModel> item = null;
					// ファイルの場合タグもつけて登録
					if("F".equals(data.fileType)) {
						AreaCellModel cellModel = new AreaCellModel(FileType.FILE, data.UUID, data.name);
                        // タグをセット
                        cellModel.setTags(initTags(data.UUID));
						item = new FilterableTreeItem<AreaCellModel>(cellModel);

					} else {
						item = dirMap.get(data.UUID);
					}
					treeItem.getInternalChildren().add(item);
				}
			}
		}
        return returnItem;
	}
	/**
	 * Returns the tag string stored for the ID, or an empty string when the ID has no tags or the
	 * tags model cannot be loaded.
	 */
	private String initTags(String UUID) {
		String tags = "";
        if(model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        if(model != null && model.getTags().containsKey(UUID)) {
        	tags = model.getTags().get(UUID);
        }
		return tags;
	}

	/**
	 * 変更情報を保存
	 * @param rootItem
	 */
	public void saveData(FilterableTreeItem<AreaCellModel> rootItem) throws Exception {
        // 保存データを格納するList
		ArrayList<String> saveList = new ArrayList<String>();

        // 階層構造で表して繰り返し登録する
        for(TreeItem<AreaCellModel> item : rootItem.getInternalChildren()) {

            AreaCellModel childCellModel = item.getValue();
            String line;
            // Top-level items are written with the literal parent ID root, which loadData uses as
            // the key for the children of the returned root.
            if (childCellModel.getFileType() == FileType.DIRECTORY) {
                line = childCellModel.getID() + "," + childCellModel.toString() + ","
                        + "root" + "," + "D";
            } else {
                line = childCellModel.getID() + "," + childCellModel.toString() + ","
                        + "root" + "," + "F";
            }
            saveList.add(line);

            // Every item must be a FilterableTreeItem for this cast. Descendants are written
            // depth-first, so each parent's line comes before its children's lines.
            for (TreeItem<AreaCellModel> child : ((FilterableTreeItem<AreaCellModel>) item).getInternalChildren()) {
                setSaveData(saveList, childCellModel.getID(), child);
            }
		}



		//ファイルにtemporary名で保存、問題なければ元の名前にファイル名をかえる
        Path tempSavePath = Paths.get(treeFilePath.toString() + ".temp");
		try {
			// The current file is moved aside first. After that nothing exists at the target, so
			// CREATE alone is enough for the write below to produce a new file.
			Files.move(treeFilePath, tempSavePath, StandardCopyOption.ATOMIC_MOVE);
            Files.write(treeFilePath, saveList, utf8, StandardOpenOption.CREATE);
		} catch(Exception e) {
			// On any failure the moved file is put back under the original name and the exception
			// is rethrown to the caller.
			Files.move(tempSavePath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;

		}
		// The backup is removed only after the new file has been written.
		Files.deleteIfExists(tempSavePath);
    }

    /**
     * Treeのデータを考慮しデータ形式に合わせてListにデータを登録する
     * @param saveList  保存するデータの一時的な保持場所。
     * @param parentUUID 親のID
     * @param item　TreeViewのデータ。
     */
    private void setSaveData(ArrayList<String> saveList, String parentUUID,
            TreeItem<AreaCellModel> item) {

        // Writes one node, then recurses into its children with this node's ID as their parent.
        // The field order matches what loadData expects, so a name with commas round-trips because
        // loading rejoins the middle fields.
        AreaCellModel childCellModel = item.getValue();
        // 登録する際の形式　a,b,c,d,\n
        // a: 各パスを表すID
        // b：各NodeのName
        // c: 自らの親
        // d: 各Nodeのfiletype((D: directory, F: file)
        String line;
        if (childCellModel.getFileType() == FileType.DIRECTORY) {
            line = childCellModel.getID() + "," + childCellModel.toString() + ","
                    + parentUUID + "," + "D";
        } else {
            line = childCellModel.getID() + "," + childCellModel.toString() + ","
                    + parentUUID + "," + "F";
        }
        saveList.add(line);

        for (TreeItem<AreaCellModel> child : ((FilterableTreeItem<AreaCellModel>) item).getInternalChildren()) {
            this.setSaveData(saveList, childCellModel.getID(), child);
        }
        return;
    }

    public void init() {
        return;
    }

	/**
	 * Treeに登録するデータの中間クラス
	 *	読み込み時のデータを一時的に保存する
	 */
	private class MyCellModel {
		/**
		 * ID
		 */
		public String UUID;

		/**
		 * May contain commas; it is rebuilt from the middle fields of the line.
		 */
		public String name;

		/**
		 * 親のUUID
		 */
		public String parentUUID;

		/**
		 * ファイルタイプ(D: directory, F: file)
		 */
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}
}
