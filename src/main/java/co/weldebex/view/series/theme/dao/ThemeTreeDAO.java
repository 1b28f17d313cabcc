/*
 * Reads and writes a series' theme tree, kept as UTF-8 lines of the form id,name,parentId,type,
 * where type "D" marks a directory, "F" a file, and parent id "root" a top-level entry. The
 * constructor resolves the file path and fails if it is missing. loadData parses every line into
 * FilterableTreeItem nodes and attaches tags, which initTags fetches through TagsDAO once and
 * caches in a field. saveData walks the tree depth-first back into the same line format and swaps
 * the result in through a temporary file.
 */
package co.weldebex.view.series.theme.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.theme.ThemeCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

/**
 *テーマツリーのデータ取得や保存を行う
 *
 */
public class ThemeTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");

	/**データの入ってるファイルのpath*/
	private Path treeFilePath;

	private String seriesName;

	/**
	 * Tag data loaded on the first initTags call and reused for every later lookup on this
	 * instance; it stays null if loading fails, so the next call tries again.
	 */
	private TagsModel model;
	/**
	 *theme.treeファイルのパスを設定する
	 *@param seriesName
	 */
	public ThemeTreeDAO(String seriesName) throws Exception{
		this.seriesName = seriesName;

		// The tree file sits under the series folder as theme/theme.tree.
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),"theme","theme.tree");

		if(!Files.exists(treeFilePath)){
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}

	}

	/**
	 *データ取得
	 */
	public FilterableTreeItem<ThemeCellModel> loadData() throws Exception{

		ThemeCellModel rootModel = new ThemeCellModel();
		FilterableTreeItem<ThemeCellModel> root = new FilterableTreeItem<ThemeCellModel>(rootModel);
		FilterableTreeItem<ThemeCellModel> parent = null;

		//階層情報用
		List<String> lines = Files.readAllLines(treeFilePath,utf8);
		// dirMap holds each directory node by id, and fileMap groups every record by parent id;
		// building both before linking lets a child line come before its parent's line.
		Map<String, FilterableTreeItem<ThemeCellModel>> dirMap = new HashMap<>();
		Map<String, ArrayList<MyCellModel>> fileMap = new HashMap<>();

		String[] columns;

		String UUID;
		String name;
		String parentUUID;
		String fileType;

		for(String line:lines){
			// Limit -1 keeps trailing empty columns, so the last two entries are always parent id
			// and type.
			columns = line.split(",", -1);

			UUID = columns[0];
			// The name may itself contain commas, so every column between the first and the last
			// two is joined back, e.g. "a1,x,y,root,F" gives name "x,y"; a line with fewer than
			// three columns makes copyOfRange throw.
			name = String.join(",", Arrays.copyOfRange(columns, 1, columns.length - 2));
			parentUUID = columns[columns.length - 2];
			fileType = columns[columns.length - 1];
			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);

			//ディレクトリはUUIDをキーにマップに登録
			if("D".equals(fileType)){
				ThemeCellModel celldata = new ThemeCellModel(FileType.DIRECTORY, UUID, name);
				dirMap.put(UUID, new FilterableTreeItem<ThemeCellModel>(celldata));
			}

			parent = null;
			ArrayList<MyCellModel> children;
			if(fileMap.containsKey(parentUUID)){
				children = fileMap.get(parentUUID);
				children.add(model);
			}else{
				children = new ArrayList<MyCellModel>();
				children.add(model);
			}

			// Putting the list back is needed only for a new list; for an existing one it replaces
			// the entry with itself.
			fileMap.put(parentUUID, children);

		}

		FilterableTreeItem<ThemeCellModel> item = null;
		// HashMap order is unspecified, but each directory node is a single shared object from
		// dirMap, so children reach it whichever group is handled first; within a group, file
		// order is kept.
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : fileMap.entrySet()){
			parent = null;

			if("root".equals(entry.getKey())){
				for(MyCellModel model : entry.getValue()){
					item = null;
					if("F".equals(model.fileType)){
						ThemeCellModel celldata = new ThemeCellModel(FileType.FILE, model.UUID, model.name);
						celldata.setTags(initTags(model.UUID));
						item = new FilterableTreeItem<ThemeCellModel>(celldata);
					}else{
						// Using the node from dirMap rather than a new one lets this same object
						// receive its own children from another group.
						item = dirMap.get(model.UUID);
					}

					root.getInternalChildren().add(item);
				}
			}else{
				// Groups whose parent id is neither "root" nor a known directory are skipped, so
				// those records never appear in the tree.
				if(dirMap.containsKey(entry.getKey())){
					parent = dirMap.get(entry.getKey());
					for(MyCellModel model : entry.getValue()){
						item = null;
						if("F".equals(model.fileType)){
							ThemeCellModel celldata = new ThemeCellModel(FileType.FILE, model.UUID, model.name);
							celldata.setTags(initTags(model.UUID));
							item = new FilterableTreeItem<ThemeCellModel>(celldata);

						}else{
							item = dirMap.get(model.UUID);
						}

						parent.getInternalChildren().add(item);
					}
				}
			}
		}

		return root;
	}

	/**
	 *タグ設定
	 *@return
	 */
	private String initTags(String UUID){

		String tag = "";

		if(model == null){
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// An id with no tag entry, or a failed load, gives an empty string.
		if(model != null && model.getTags().containsKey(UUID)){
			tag = model.getTags().get(UUID);
		}

		return tag;

	}

	/**
	 *データ保存
	 *@throws Exception
	 */
	public void saveData(FilterableTreeItem<ThemeCellModel> rootItem) throws Exception{
		ArrayList<String> lines = new ArrayList<String>();

		String line;
		// Only direct children of the root are written with "root" as their parent id.
		for(TreeItem<ThemeCellModel> item:rootItem.getInternalChildren()){

			ThemeCellModel celldata = item.getValue();

			//テキスト成形
			line = "";
			//ディレクトリorファイルで成形を変える
			if(celldata.getFileType() == FileType.DIRECTORY){
				// The cell's toString supplies the name column.
				line = celldata.getID() + "," + celldata.toString() +",root,D";
			}else{
				line = celldata.getID() + "," + celldata.toString() +",root,F";
			}
			lines.add(line);

			// Every child node is assumed to be a FilterableTreeItem; any other TreeItem makes the
			// cast throw.
			if(!((FilterableTreeItem<ThemeCellModel>) item).getInternalChildren().isEmpty()){
				//再帰的に格納
				for(TreeItem<ThemeCellModel> child : ((FilterableTreeItem<ThemeCellModel>) item).getInternalChildren()){
					setSaveData(lines,celldata.getID(),child);
				}
			}
		}

		Path tmpPath = Paths.get(treeFilePath.toString() + ".temp");
		try{
			// The current file is moved aside first, so after the move the path is free and CREATE
			// makes a fresh file.
			Files.move(treeFilePath,tmpPath , StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8,StandardOpenOption.CREATE);
		}catch(Exception e){
			// On any failure the old file is moved back and the exception is rethrown to the
			// caller.
			Files.move(tmpPath, treeFilePath,StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// The backup is removed only after the new file was written.
		Files.deleteIfExists(tmpPath);

	}

	/**
	 *データ保存
	 */
	private void setSaveData(ArrayList<String> lines,String UUID,TreeItem<ThemeCellModel> item){

		//データ成形
		String line = "";

		ThemeCellModel celldata = item.getValue();

		//ディレクトリorファイルで成形を変える
		if(celldata.getFileType() == FileType.DIRECTORY){
			// The parent column carries the id passed in by the caller, which is the enclosing
			// node's id.
			line = celldata.getID()+"," +celldata.toString()+"," + UUID +",D";
		}else{
			line = celldata.getID()+"," + celldata.toString() +"," + UUID +",F";
		}

		lines.add(line);

		if(!((FilterableTreeItem<ThemeCellModel>) item).getInternalChildren().isEmpty()){

			for(TreeItem<ThemeCellModel> child:((FilterableTreeItem<ThemeCellModel>) item).getInternalChildren()){
				// Preorder recursion writes a parent's line before its children's lines; recursion
				// depth equals nesting depth.
				setSaveData(lines,celldata.getID(),child);
			}
		}

	}


	/**
	 *ツリー情報格納用内部クラス
	 *<p>UUID,name,parentUUID,fileType
	 *
	 */
	private class MyCellModel{

		/**UUID*/
		public String UUID;
		/**名前*/
		public String name;
		/**親ＵＵＩＤ*/
		public String parentUUID;
		/**ファイルタイプ*/
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}

	/**
	 *初期化（未実装）
	 */
	public void init(){




	}

}
