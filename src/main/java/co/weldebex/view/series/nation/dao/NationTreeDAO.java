/*
 * Reads and writes the nation tree of a series, a text file with one node per line in the form
 * id,name,parentId,D|F, where D marks a directory and F a file, and top-level nodes use the parent
 * key "root". loadData parses every line into directory items and into groups of entries keyed by
 * parent id, then attaches each group under the root item or under its directory item. File nodes
 * also get their tags from TagsDAO. saveData walks a tree back into the same line format and swaps
 * the file in through a temporary copy.
 */
package co.weldebex.view.series.nation.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.nation.NationCellModel;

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

public class NationTreeDAO {
	/**
	 * Used for both reading and writing, so the file round-trips in one encoding.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");
	
	/**
	 * Set once in the constructor, which throws if the file does not exist, so an instance only
	 * exists for a tree file present at creation time.
	 */
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tags of the series, loaded by initTags on first need and then reused by every later lookup.
	 */
	private TagsModel model;

	/** コンストラクタ　*/
	public NationTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		// The tree file sits under the series directory, in a "nation" folder, as "nation.tree".
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "nation", "nation.tree");
		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {
	}
	
	
	/** ツリーデータの読み込み　*/
	public FilterableTreeItem<NationCellModel> loadData() throws Exception {
		// The root holds a default NationCellModel value and has no line of its own in the file.
		NationCellModel model = new NationCellModel();
		FilterableTreeItem<NationCellModel> root = new FilterableTreeItem<NationCellModel>(model);
		
		// ツリーデータファイルの読み込み
		List<String> list = Files.readAllLines(this.treeFilePath, utf8);
		
		// Directory items keyed by their own id, built while reading so that a directory item
		// exists before the groups are visited, whatever order the map yields them in.
		Map<String, FilterableTreeItem<NationCellModel>> dirMap = new HashMap<String, FilterableTreeItem<NationCellModel>>(); // ディレクトリノード
		// Entries grouped by parent id in file order, so children keep the order of their lines.
		Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>(); // 親UUIDごとのノード
		
		// csvライクに１行ずつ読み込む。
		for (String line: list) {
			// Limit -1 keeps trailing empty fields, so the last two tokens stay the parent id and
			// the type even when one of them is empty.
			String[] tokens	= line.split(",", -1);
			String uuid			= tokens[0];
			// Everything between the id and the last two fields is the name, rejoined with commas
			// because saveData writes names as they are; for "a1,Foo,Bar,root,F" the name is
			// "Foo,Bar", the parent "root" and the type "F".
			String name			= String.join(",", Arrays.copyOfRange(tokens, 1, tokens.length - 2));
			String parentuuid	= tokens[tokens.length - 2];
			String fileType	= tokens[tokens.length - 1];
			
			MyCellModel myModel = new MyCellModel(uuid, name, parentuuid, fileType);;
			
			// ディレクトリならそのノードを追加する。
			if ("D".equals(fileType)) {
				NationCellModel cell 							= new NationCellModel(FileType.DIRECTORY, uuid, name);
				FilterableTreeItem<NationCellModel> category	= new FilterableTreeItem<NationCellModel>(cell);

				dirMap.put(uuid, category);
			}
			
			// 親IDを持つノードがなければ作る　（typeは問わない）
			ArrayList<MyCellModel> array = null;
			if (treeMap.containsKey(parentuuid)) {
				array = treeMap.get(parentuuid);
				array.add(myModel);
			} else {
				array = new ArrayList<MyCellModel>();
				array.add(myModel);
			}
			// Stores the new list on its first use; for later lines it puts back the same list.
			treeMap.put(parentuuid, array);
		}
		
		// treeItemへの組み込み処理
		for (Map.Entry<String, ArrayList<MyCellModel>> entry: treeMap.entrySet()) {
			
			// Groups keyed by neither "root" nor a known directory id are not attached anywhere.
			FilterableTreeItem<NationCellModel> category = null;
			
			// Top-level entries go directly under the root item.
			if ("root".equals(entry.getKey())) {
				
				for (MyCellModel model2: entry.getValue()) {
					FilterableTreeItem<NationCellModel> item = null;
					
					// ファイルなら新たにtreeItem(scene)を作成
					if ("F".equals(model2.fileType)) {
						NationCellModel cell = new NationCellModel(FileType.FILE, model2.UUID, model2.name);
						cell.setTags(initTags(model2.UUID));
						item = new FilterableTreeItem<NationCellModel>(cell);
					}
					// ディレクトリなのでtreeItem(category）を設定
					else {
						// The directory item comes from dirMap, so it is the same object that
						// receives its own children when that directory's group is processed.
						item = dirMap.get(model2.UUID);
					}
					
					root.getInternalChildren().add(item);
				}
				
			} else {
				
				// 親IDが同じならセット
				if (dirMap.containsKey(entry.getKey())) {	// 「root」キーなどがないか調べる
					
					category = dirMap.get(entry.getKey());
					
					// カテゴリーに属するシーンを表示する。
					for (MyCellModel model2: entry.getValue()) {
						FilterableTreeItem<NationCellModel> item = null;
						
						// ファイルなら新たにtreeItem(scene)を作成
						if ("F".equals(model2.fileType)) {
							NationCellModel cell = new NationCellModel(FileType.FILE, model2.UUID, model2.name);
							cell.setTags(initTags(model2.UUID));
							item = new FilterableTreeItem<NationCellModel>(cell);
						}
						// ディレクトリなのでtreeItem(category）を設定
						else {
							item = dirMap.get(model2.UUID);
						}
						
						category.getInternalChildren().add(item);
					}
				}
			}
		}
		
		return root;
	}
	
	/** タグセット　*/
	private String initTags(String uuid) {
		// Returns the tags stored for the id, or an empty string when there are none or the tag
		// model could not be loaded; a failed load leaves the field null, so the next call tries
		// again.
		String tags = "";
		
		// タグモデルを読み込む
		if (this.model == null) {
			try {
				this.model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (this.model != null && this.model.getTags().containsKey(uuid)) {
			tags = this.model.getTags().get(uuid);
		}
				
		return tags;
	}
	
	
	/** ツリーデータの保存　*/
	public void saveData(FilterableTreeItem<NationCellModel> root) throws Exception {
		// 収集用ArrayList
		ArrayList<String> list = new ArrayList<String>();

		// データの収集
		for (final TreeItem<NationCellModel> item: root.getInternalChildren()) {
			// Top-level lines get the parent key "root", the key loadData attaches to the root
			// item.
			NationCellModel model = item.getValue();
			String uuid = model.getID();

			// ディレクトリ印フラグをつける
			String line;
			if (model.getFileType() == FileType.DIRECTORY) {
				line = uuid + "," + model.toString() + "," + "root" + "," + "D";
			} else {
				line = uuid + "," + model.toString() + "," + "root" + "," + "F";
			}
			list.add(line);

			// Children are read through a cast, so every item in the tree must be a
			// FilterableTreeItem.
			for (final TreeItem<NationCellModel> child: ((FilterableTreeItem<NationCellModel>) item).getInternalChildren()) {
				this.setSaveData(list, model.getID(), child);
			}
		}
		
		// The current file is moved to this side path first so it can be put back if the write
		// fails, and it is deleted only after the new file is written.
		Path temp = Paths.get(this.treeFilePath.toString() + ".temp");
		
		try {
			Files.move(this.treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);

			// ArrayListを書き込む
			Files.write(this.treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// Puts the previous file back and rethrows, so the caller still sees the failure.
			Files.move(temp, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);	// 元に戻す
			e.printStackTrace();
			throw e;
		}

		Files.deleteIfExists(temp);
	}
	
	// 再帰的にデータを取り出す内部メソッド
	private void setSaveData(ArrayList<String> list, String parentUUID, TreeItem<NationCellModel> item) {
		// Writes the line for this item with the given parent id, then recurses into its children,
		// so siblings are written in tree order and loadData restores that order.
		NationCellModel model = item.getValue();
		
		String line;
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
		}
		
		list.add(line);
		
		for (final TreeItem<NationCellModel> child: ((FilterableTreeItem<NationCellModel>) item).getInternalChildren()) {
			this.setSaveData(list, model.getID(), child);
		}
	}
	
	
	
	// csvライクなデータモデル
	private class MyCellModel {
		/**
		 * One parsed line, held until all lines are read and the tree can be linked.
		 */
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;
		
		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID			= UUID;
			this.name			= name;
			this.parentUUID	= parentUUID;
			this.fileType		= fileType;
		}
	}
	
}
