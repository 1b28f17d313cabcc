/*
 * Reads and writes one series' ideology tree file and turns it into a FilterableTreeItem hierarchy
 * and back. The file is UTF-8, with one comma-separated record per node: ID, name, parent ID, and
 * D or F. loadData works in two passes. It first creates an item for every directory and groups
 * all records by parent ID, then attaches each group under the root or its parent directory. File
 * leaves get tags through initTags, which loads and caches a TagsModel. saveData writes the
 * internal children in pre-order in the same format, keeping the old file aside until the new one
 * is written.
 */
package co.weldebex.view.series.ideology.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.ideology.IdeologyCellModel;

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

public class IdeologyTreeDAO {

 	static final Charset utf8 = Charset.forName("UTF-8");

    private Path treeFilePath;
    private String seriesName;
    private TagsModel model;

	public IdeologyTreeDAO (String series) throws Exception {
	    this.seriesName = series;
		// The tree file, built from the series path plus "ideology" and "ideology.tree", must
		// already exist; construction throws otherwise, and nothing in this class creates it.
		treeFilePath = Utility.getPath(Utility.getSeriesPath(series), "ideology", "ideology.tree");
		if(!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	/*
	 * 概要			データをファイルからロードし、TreeViewのRootをロードします。
	 * @returns		IdeologyCellModelでキャストされたFilterableTreeItemのルート。
	 */

	public FilterableTreeItem<IdeologyCellModel> loadData() throws Exception {

	    IdeologyCellModel rootModel = new IdeologyCellModel();
        FilterableTreeItem<IdeologyCellModel> root = new FilterableTreeItem<IdeologyCellModel>(rootModel);

	    List<String> records = Files.readAllLines(treeFilePath, utf8);
	    HashMap<String, FilterableTreeItem<IdeologyCellModel>> directoryMap = new HashMap<>();
	    HashMap<String, ArrayList<MyCellModel>> cellMap = new HashMap<>();

        for(String record: records) {
            // A limit of -1 keeps empty trailing fields, and the name is everything between the
            // first field and the last two, so commas inside a name survive: "a1,Foo,Bar,root,F"
            // gives ID a1, name "Foo,Bar", parent root, type F.
            String[] data = record.split(",", -1);
            String UUID = data[0];
            String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
            String parentUUID = data[data.length - 2];
            String fileType = data[data.length - 1];

            MyCellModel cell = new MyCellModel(UUID, name, parentUUID, fileType);

            // レコードが「ディレクトリ」の場合、即座にMapに登録します。「ファイル」の場合、リーフとして取り扱います。
            if("D".equals(fileType)) {
                // Directories get their tree item in this first pass, so the second pass finds any
                // parent directory wherever its record sits in the file.
                IdeologyCellModel dirModel = new IdeologyCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<IdeologyCellModel> directory = new FilterableTreeItem<IdeologyCellModel>(dirModel);
                directoryMap.put(UUID, directory);
            }

            // cellListをParentUUIDをキーにして登録。
            ArrayList<MyCellModel> cellList = null;
            if(cellMap.containsKey(parentUUID)) {
                cellList = cellMap.get(parentUUID);
                cellList.add(cell);
            } else {
                // 無いなら新規に。
                cellList = new ArrayList<MyCellModel>();
                cellList.add(cell);
            }

            // Mapに積み上げ
            cellMap.put(parentUUID, cellList);
        }


        // cellListを回し、親ディレクトリに対しての登録を開始。
        for(Map.Entry<String, ArrayList<MyCellModel>> entry: cellMap.entrySet()) {

            // 親が「root」のデータはroot.getInternalChildren()に追加。
            if("root".equals(entry.getKey())) {
                // Children keep file order within one parent because each list was filled while
                // reading; parents come in HashMap order, which does not change the structure
                // since directory items are shared references.
                for(MyCellModel cell: entry.getValue()) {

                    // この場合の親はルート。
                    FilterableTreeItem<IdeologyCellModel> cellItem;
                    if("F".equals(cell.fileType)) {
                        // Leafをさっき作ったCellの中身から構築する。
                        IdeologyCellModel cellModel = new IdeologyCellModel(FileType.FILE, cell.UUID, cell.name);
                        cellModel.setTags(initTags(cell.UUID));
                        cellItem = new FilterableTreeItem<IdeologyCellModel>(cellModel);
                    } else {
                        // ディレクトリは、保持しているマップの参照をそのままぶら下げてOK。
                        // 複数の階層に同じ参照がぶら下がる場合もあるけど、まぁこの場合はないと思う…。
                        // ＃＃＃1
                        cellItem = directoryMap.get(cell.UUID);
                    }
                    root.getInternalChildren().add(cellItem);
                }

            // そうでないなら、マップからたぐる。
            } else {
                // Groups whose parent ID is neither "root" nor a directory read from the file are
                // skipped, so those records never reach the tree.
                if(directoryMap.containsKey(entry.getKey())) {
                    // 親ディレクトリのTreeItemを引き抜いておく。
                    ArrayList<MyCellModel> cellList = entry.getValue();
                    FilterableTreeItem<IdeologyCellModel> parentItem =
                        directoryMap.get(entry.getKey());

                    // 親の方を見て、自分の情報をここで付け加える。
                    // NOTE: 追加順によっては追加で挟まったり、飛んでFileが存在しなくなる可能性あり。
                    for(MyCellModel cell: cellList) {
                        FilterableTreeItem<IdeologyCellModel> cellItem = null;
                        if("F".equals(cell.fileType)) {
                            IdeologyCellModel cellModel = new IdeologyCellModel(FileType.FILE, cell.UUID, cell.name);
    						cellModel.setTags(initTags(cell.UUID));
                            cellItem = new FilterableTreeItem<IdeologyCellModel>(cellModel);
                        } else {
                            // ＃＃＃1のルール。
                            cellItem = directoryMap.get(cell.UUID);
                        }
                        // directoryMap holds the same object that is attached to its own parent,
                        // so children added here appear wherever that directory hangs.
                        parentItem.getInternalChildren().add(cellItem);
                    }
                }
            }
        }

        return root;

	}

	/**
	 * Returns the tag string stored for the ID, or "" when there is none. The TagsModel is loaded
	 * on first use and reused; if loading throws, the error is printed, the field stays null and
	 * the next call tries again.
	 */
	private String initTags(final String uuid) {

		String tags = "";

		if(model == null) {
			try {
		    	TagsDAO dao = new TagsDAO(seriesName);
		    	model = dao.loadData();
			} catch(Exception e) {
				e.printStackTrace();
	    	}
		}

		if(model != null && model.getTags().containsKey(uuid)) {
			tags = model.getTags().get(uuid);
		}

		return tags;

	}

	/*
	 * 概要			木構造をファイルにセーブします。FilterableTree型
	 */

	public void saveData(FilterableTreeItem<IdeologyCellModel> root) throws Exception {

		// 行を構築するためのリスト。
		ArrayList<String> lines = new ArrayList<>();

		// これで子1が作れる。
		for(TreeItem<IdeologyCellModel> item: root.getInternalChildren()) {

			// Top-level items are written with parent ID "root", the key loadData uses to put them
			// back under the root.
			IdeologyCellModel cellModel = item.getValue();

			String line = "";
			// ID,Name,親ID,FileType
			if(cellModel.getFileType() == FileType.DIRECTORY) {
				// Any type other than DIRECTORY is saved as "F". The name comes from toString(),
				// and because loadData rejoins the middle fields, a name containing commas reads
				// back whole.
				line = cellModel.getID() + "," + cellModel.toString() + "," + "root" + "," + "D";
			} else {
				line = cellModel.getID() + "," + cellModel.toString() + "," + "root" + "," + "F";
			}

			lines.add(line);

			// 子がいるなら
			for(TreeItem<IdeologyCellModel> child: ((FilterableTreeItem<IdeologyCellModel>) item).getInternalChildren()) {
				// Each subtree is written right after its parent's record, so a parent line
				// precedes its children; every item must be a FilterableTreeItem because of the
				// cast.
				setSaveData(lines, cellModel.getID(), child);
			}

		}

		// 既存のファイルの退避先。
		Path back = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			// 既存のファイルを待避。
			Files.move(this.treeFilePath, back, StandardCopyOption.ATOMIC_MOVE);
			Files.write(this.treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch(Exception e) {
			// 元のファイルに戻す。
			Files.move(back, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// それでも残っているなら消してしまう。
		Files.deleteIfExists(back);

	}

	/**
	 * Appends node's record with the given parent ID, then recurses with node's ID as the
	 * children's parent, in the same line format saveData uses.
	 */
	private void setSaveData(ArrayList<String> lines, String parentKey, TreeItem<IdeologyCellModel> node) {

		IdeologyCellModel cellModel = node.getValue();

		// レコードを設定
		String nodeData = "";
		if(cellModel.getFileType() == FileType.DIRECTORY) {
			nodeData =  cellModel.getID() + "," + cellModel.toString() + "," + parentKey + "," + "D";
		} else {
			nodeData =  cellModel.getID() + "," + cellModel.toString() + "," + parentKey + "," + "F";
		}

		lines.add(nodeData);

		// 子を設定。
		for(TreeItem<IdeologyCellModel> child: ((FilterableTreeItem<IdeologyCellModel>) node).getInternalChildren()) {
			setSaveData(lines, cellModel.getID(), child);
		}

	}

	// 仮のメモリリスト内データモデル。
    private class MyCellModel {

        public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
            this.UUID = UUID;
            this.name = name;
            this.parentUUID = parentUUID;
            this.fileType = fileType;
        }

        /**
         * Raw fields of one record, kept only until the tree items are built; fileType holds the
         * last field as read.
         */
        public String UUID;
        public String name;
        public String parentUUID;
        public String fileType;
    }

	public void init() {

	}

}
