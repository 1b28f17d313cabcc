/*
 * Reads and writes the character tree of one title as a UTF-8 text file with one line per node:
 * id, name, parent id, and D or F. loadData works in two passes. The first parses every line,
 * makes an item for each directory and groups rows under their parent id. The second attaches the
 * children, so a child's line may come before its parent's line. File items get their tag string
 * from a TagsModel that is loaded once per instance. saveData walks the tree depth first and
 * rewrites the file, keeping the old contents in a temporary file until the write succeeds.
 */
package co.weldebex.view.title.character.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.character.TitleCharacterCellModel;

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

public class TitleCharacterTreeDAO {
	/**
	 * The same charset is used for reading and writing, so names round-trip unchanged.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");
	/**
	 * Resolved once in the constructor and shared by loadData and saveData.
	 */
	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	/**
	 * Loaded on the first initTags call and reused for every later file item; stays null if
	 * loading failed, so the next call tries again.
	 */
	private TagsModel model;

	public TitleCharacterTreeDAO(String seriesName, String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;

		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		this.treeFilePath = Utility.getPath(titlePath, "titlechara", "titlechara.tree");

		// Fails at construction when the tree file is missing, so a constructed DAO always starts
		// with an existing file.
		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<TitleCharacterCellModel> loadData() throws Exception {
		FilterableTreeItem<TitleCharacterCellModel> root;
		
		// rootアイテムの作成
		TitleCharacterCellModel rootModel = new TitleCharacterCellModel();
		// The root item is never written to the file; rows refer to it through the parent id
		// "root".
		root = new FilterableTreeItem<TitleCharacterCellModel>(rootModel);

		// ファイルオープン・データ読込
		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);

		// 直下にあるアイテムを登録
		//	<UUID, TreeItem>だとアイテムが重複する可能性があるので
		//	<UUID, フォルダアイテム>
		HashMap<String, FilterableTreeItem<TitleCharacterCellModel>> dirMap = new HashMap<>();

		// 決まらない親の子アイテムを登録する
		// <parentUUID, MyCellModel>
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();

		for (String line : lines) {
			// Limit -1 keeps trailing empty fields, so the last two indices are parent id and type
			// even when the name is empty. A line with fewer than three fields makes copyOfRange
			// throw and aborts the load.
			String[] strs = line.split(",", -1);

			String UUID = strs[0];
			// Every field between the id and the last two is rejoined, so names may contain
			// commas. For example, "a1,Alice, Jr.,root,F" gives id a1, name "Alice, Jr.", parent
			// root and type F.
			String name = String.join(",", Arrays.copyOfRange(strs, 1, strs.length - 2));
			String parentUUID = strs[strs.length - 2];
			String fileType = strs[strs.length - 1];
			MyCellModel cm = new MyCellModel(UUID, name, parentUUID, fileType);

			// 属性がディレクトリだったらアイテムを生成してmapに詰める
			if ("D".equals(fileType)) {
				FilterableTreeItem<TitleCharacterCellModel> dirItem;

				TitleCharacterCellModel dirModel = new TitleCharacterCellModel(FileType.DIRECTORY, UUID, name);
				dirItem = new FilterableTreeItem<TitleCharacterCellModel>(dirModel);

				// Directory items exist before any child is attached, which lets the second loop
				// find a parent whatever the line order.
				dirMap.put(UUID, dirItem);
			}

			// 親マップにデータを格納
			ArrayList<MyCellModel> models = null;

			// wkMapに親アイテムの登録が無いか確認
			if (treeMap.containsKey(parentUUID)) {
				// 登録されていたら
				models = treeMap.get(parentUUID);
				models.add(cm);
			} else {
				// 未登録の場合
				models = new ArrayList<MyCellModel>();
				models.add(cm);
			}
			// Groups rows by parent id, keeping file order within each group.
			treeMap.put(parentUUID, models);

		}

		// 子アイテムの作成
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<TitleCharacterCellModel> parentItem = null;

			if ("root".equals(entry.getKey())) {
				// 親がrootの場合
				// rootのChildrenに直接追加
				ArrayList<MyCellModel> children = entry.getValue();
				for (MyCellModel cm : children) {
					FilterableTreeItem<TitleCharacterCellModel> item = null;

					// Any type other than "F" is treated as a directory and taken from dirMap.
					if ("F".equals(cm.fileType)) {
						// ファイルアイテム
						TitleCharacterCellModel cellModel = new TitleCharacterCellModel(FileType.FILE, cm.UUID, cm.name);
						cellModel.setTags(this.initTags(cm.UUID));
						item = new FilterableTreeItem<TitleCharacterCellModel>(cellModel);
					} else {
						// dMapからフォルダアイテムを取り出す
						item = dirMap.get(cm.UUID);
					}
					
					root.getInternalChildren().add(item);
				}
			} else {
				// 親がrootの場合以外
				if (dirMap.containsKey(entry.getKey())) {
					parentItem = dirMap.get(entry.getKey());
					
					ArrayList<MyCellModel> children = entry.getValue();
					for (MyCellModel cm : children) {
						FilterableTreeItem<TitleCharacterCellModel> item = null;
	
						if ("F".equals(cm.fileType)) {
							// ファイルアイテム
							TitleCharacterCellModel cellModel = new TitleCharacterCellModel(FileType.FILE, cm.UUID, cm.name);
							cellModel.setTags(this.initTags(cm.UUID));
							item = new FilterableTreeItem<TitleCharacterCellModel>(cellModel);
						} else {
							// dMapからフォルダアイテムを取り出す
							item = dirMap.get(cm.UUID);
						}
						
						parentItem.getInternalChildren().add(item);
					}
				}
			}
		}
		return root;
	}

	private String initTags(String fileUUID) {
		String tags = "";
		
		// Loading is attempted lazily, and a failure is only printed, so a broken tags file leaves
		// items with empty tags instead of failing the load.
		if (this.model == null) {
			try {
				this.model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Returns "" when the model is unavailable or has no entry for this id.
		if (this.model != null && this.model.getTags().containsKey(fileUUID)) {
			// タグ情報が存在する時
			tags = this.model.getTags().get(fileUUID);
		}

		return tags;
	}

	public void saveData(FilterableTreeItem<TitleCharacterCellModel> root) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();
		
		// rootの子データ
		for (TreeItem<TitleCharacterCellModel> item : root.getInternalChildren()) {
			String line;
			TitleCharacterCellModel cm = item.getValue(); 

			// 親データ
			if (cm.getFileType() == FileType.DIRECTORY) {
				// toString supplies the name field; commas in it survive because loadData rejoins
				// the middle fields.
				line = cm.getID() + "," + cm.toString() + ",root" + ",D";
			} else {  // ファイルアイテム
				line = cm.getID() + "," + cm.toString() + ",root" + ",F";
			}
			lines.add(line);

			// 子データからの再帰処理
			for (TreeItem<TitleCharacterCellModel> child : ((FilterableTreeItem<TitleCharacterCellModel>) item).getInternalChildren()) {
				setSaveData(lines, cm.getID(), child);
			}
		}

		// 退避処理
		Path tempPath = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			// The current file is moved aside first, so the write below creates a fresh file at
			// the original path; CREATE alone is enough because nothing is left there to truncate.
			Files.move(this.treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(this.treeFilePath, lines, utf8,  StandardOpenOption.CREATE);
		} catch (Exception e) {
			// Puts the backup back and rethrows, so the caller sees the failure and the old file
			// stays in place.
			Files.move(tempPath, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// The backup is removed only after the new file was written.
		Files.deleteIfExists(tempPath);
	}
	
	/**
	 * Pre-order recursion: each node's line is written before its children's lines, with its own
	 * id as their parent id.
	 */
	private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<TitleCharacterCellModel> tree) {
		String line;
		TitleCharacterCellModel cm = tree.getValue(); 
		
		// 親データ
		if (cm.getFileType() == FileType.DIRECTORY) {
			line = cm.getID() + "," + cm.toString() + "," + parentID + ",D";
		} else {  // ファイルアイテム
			line = cm.getID() + "," + cm.toString() + "," + parentID + ",F";
		}
		lines.add(line);

		// 子データからの再帰処理
		for (TreeItem<TitleCharacterCellModel> child : ((FilterableTreeItem<TitleCharacterCellModel>) tree).getInternalChildren()) {
			setSaveData(lines, cm.getID(), child);
		}
	}
	
	public void init() {
		// 未実装
	}

	/**
	 * One parsed row, held until its parent item is known in the second pass of loadData.
	 */
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			super();
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}
}
