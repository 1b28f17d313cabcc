/*
 * Loads and saves a series' gadgetry tree as a UTF-8 text file in which each line is
 * "id,name,parentId,type", with type D for a folder, F for a file, and "root" as the parent id of
 * top-level entries. loadData parses every line and groups the rows by parent id. It then attaches
 * each group under the root item or under the matching folder item, and file items also get their
 * tags from TagsDAO, which is loaded once and kept in a field. saveData walks the tree
 * parent-first back into the same line format and replaces the file by way of a temporary copy.
 * The constructor requires the tree file to exist already.
 */
package co.weldebex.view.series.gadgetry.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.gadgetry.GadgetryCellModel;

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
 * シリーズのファイルツリーをデータ保存する。
 *
 */
public class GadgetryTreeDAO {
	/**
	 * One charset is used for both reading and writing, so the file round-trips in the same
	 * encoding.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	/**
	 * Holds the series' tag data, which initTags loads on the first file entry and reuses for
	 * every later one.
	 */
	private TagsModel model;

	/**
	 * @param seriesName シリーズ名
	 * @throws Exception 処理失敗
	 */
	public GadgetryTreeDAO(String seriesName) throws Exception{
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "gadgetry", "gadgetry.tree");

		// Failing here lets loadData and saveData assume the file is present; no empty file is
		// created.
		if(!Files.exists(treeFilePath)) throw new Exception(treeFilePath.toString() + ":パスが存在しません");
	}

	/**
	 * シリーズの設定ファイルのデータをモデルにセットして返却する。
	 *
	 * @return モデル
	 * @throws Exception 処理失敗
	 */
	public FilterableTreeItem<GadgetryCellModel> loadData() throws Exception{
		GadgetryCellModel rootModel = new GadgetryCellModel();
		FilterableTreeItem<GadgetryCellModel> root = new FilterableTreeItem<GadgetryCellModel>(rootModel);
		HashMap<String,FilterableTreeItem<GadgetryCellModel>> dirMap = new HashMap<String,FilterableTreeItem<GadgetryCellModel>>();
		// Keyed by parent id; each list keeps the children in file order, and that becomes their
		// order under the parent.
		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

		//ツリーファイルから読み込む
		List<String> lines = Files.readAllLines(treeFilePath,utf8);

		//子の検索用マップを作る
		for(String line : lines){
			// The -1 limit keeps trailing empty fields, so a line that ends in a comma still gives
			// the expected field count.
			String[] parts = line.split(",",-1);
			String UUID = parts[0];
			// Only the first field and the last two are fixed, so commas inside a name survive:
			// "a1,My, note,root,F" splits into five parts, and parts 1 and 2 rejoin as "My, note".
			// A line needs at least three fields, otherwise copyOfRange gets a start past its end
			// and throws.
			String name = String.join(",", Arrays.copyOfRange(parts, 1, parts.length - 2)); //TreeItemの名前
			String parentUUID = parts[parts.length - 2];
			String fileType = parts[parts.length - 1]; //F:FILE, D:Directry

			MyCellModel myModel = new MyCellModel(UUID,name,parentUUID,fileType);
			HashMap<String, ArrayList<MyCellModel>> finalChildrens = treeMap;

			// Folder items are built in this first pass, so the second pass can attach children to
			// them whatever order the lines come in.
			if("D".equals(fileType)){
				GadgetryCellModel model = new GadgetryCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<GadgetryCellModel> item = new FilterableTreeItem<GadgetryCellModel>(model);
				dirMap.put(UUID, item);
			}

			ArrayList<MyCellModel> models = null;
			if(finalChildrens.containsKey(parentUUID)){
				models = finalChildrens.get(parentUUID);
				models.add(myModel);
			}else{
				models = new ArrayList<MyCellModel>();
				models.add(myModel);
			}
			// Putting an existing list again changes nothing; this put is what stores a newly
			// created list.
			finalChildrens.put(parentUUID, models);

		}

		//検索用マップからツリー構造を作成する
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()){

			FilterableTreeItem<GadgetryCellModel> parentItem = null;
			// "root" marks the top-level rows, the same value saveData writes for the root's
			// direct children.
			if("root".equals(entry.getKey())){
				//ルートのサブディレクトリ
				for(MyCellModel myModel : entry.getValue()){
					FilterableTreeItem<GadgetryCellModel> nextItem = null;
					if("F".equals(myModel.fileType)){
						GadgetryCellModel model = new GadgetryCellModel(FileType.FILE, myModel.UUID, myModel.name);
						model.setTags(initTags(myModel.UUID));
						nextItem = new FilterableTreeItem<GadgetryCellModel>(model);
					}else{
						// Folders reuse the item from the first pass, so the children attached to
						// that item under its own id show up beneath it.
						nextItem = dirMap.get(myModel.UUID);
					}
					root.getInternalChildren().add(nextItem);
				}
			}else{
				//サブディレクトリ配下にあるファイル
				if(dirMap.containsKey(entry.getKey())){
					// A group whose parent id matches no folder line is skipped, and its rows
					// never reach the tree.
					parentItem = dirMap.get(entry.getKey());
					for(MyCellModel myModel : entry.getValue()){
						FilterableTreeItem<GadgetryCellModel> nextItem = null;

						if("F".equals(myModel.fileType)){
							GadgetryCellModel model = new GadgetryCellModel(FileType.FILE, myModel.UUID, myModel.name);
							model.setTags(initTags(myModel.UUID));
							nextItem = new FilterableTreeItem<GadgetryCellModel>(model);
						}else{
							nextItem = dirMap.get(myModel.UUID);
						}

						parentItem.getInternalChildren().add(nextItem);
					}
				}
			}
		}
		return root;
	}

	/**
	 * タグの取得
	 *
	 * @param fileName タグを取得するファイル名
	 * @return タグ
	 */
	private String initTags(String fileName){

		String tags = "";
		// On failure the stack trace is printed and the model stays null, so this entry gets an
		// empty string and the next file entry tries to load again.
		if(model == null){
			TagsDAO dao;
			try {
				dao = new TagsDAO(seriesName);
				this.model = dao.loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Files without a tag entry get "" rather than null.
		if(model != null && model.getTags().containsKey(fileName)){
			tags = model.getTags().get(fileName);
		}
		return tags;
	}

	/**
	 * 引数で示されたルートのツリーデータをツリーファイルに保存する。
	 * @param root ツリールート
	 * @throws Exception 処理失敗
	 */
	public void saveData(FilterableTreeItem<GadgetryCellModel> root) throws Exception{
		//保存用データを構築する。
		ArrayList<String> lines = new ArrayList<String>();
		String line;

		//ルートの直下
		for(TreeItem<GadgetryCellModel> item: root.getInternalChildren()) {
			GadgetryCellModel model = item.getValue();

			// Top-level rows get "root" as parent id, the value loadData attaches under the root.
			if(model.getFileType() == FileType.DIRECTORY){
				line = model.getID() + "," + model.toString() + ",root,D";
			}else{
				line = model.getID() + "," + model.toString() + ",root,F";
			}
			lines.add(line);
			// Every child item must be a FilterableTreeItem, or this cast throws. Rows come out
			// parent first: folder A holding file b gives "A,...,root,D" and then "b,...,A,F".
			for(TreeItem<GadgetryCellModel> child : ((FilterableTreeItem<GadgetryCellModel>) item).getInternalChildren()){
				setSaveData(lines, model.getID(),child);
			}
		}

		//データをファイルに書き込み
		Path path = Paths.get(treeFilePath.toString() + ".temp");
		try {
			// The old file is moved aside first, so the write below creates a new file instead of
			// writing over the old one.
			Files.move(treeFilePath, path, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// If the write fails, the old file is moved back and the exception is passed on to the
			// caller.
			Files.move(path, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;

		}
		// The backup is removed only after the new file has been written.
		Files.deleteIfExists(path);
	}

	/**
	 * 引数をもとに、保存データをList<>構築する。<br>
	 * 引数で指定されたitem以下の階層を再起的にたどり、保存データを構築する。<br>
	 *
	 * @param lines 保存データ
	 * @param parentID 親フォルダの識別子
	 * @param item ツリーの要素
	 */
	private void setSaveData(ArrayList<String> lines, String parentID,TreeItem<GadgetryCellModel> item){
		String line;
		GadgetryCellModel model = item.getValue();

		// Uses the same row format as the top level but with the real parent id; the recursion
		// goes into each child's own children, so any depth is saved.
		if(model.getFileType() == FileType.DIRECTORY){
			line = model.getID() + "," + model.toString() + "," + parentID + ",D";
		}else{
			line = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}
		lines.add(line);

		for(TreeItem<GadgetryCellModel> child : ((FilterableTreeItem<GadgetryCellModel>) item).getInternalChildren()){
			setSaveData(lines, model.getID(),child);
		}
	}

	/**
	 * 初期化
	 */
	public void init() {}

	/**
	 * 単一要素の1行のデータを保持するモデル
	 *
	 */
	private class MyCellModel{
		/**
		 * Holds the raw strings of one parsed line; fileType stays the letter "D" or "F".
		 */
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		/**
		 * コンストラクタ
		 * @param UUID 要素のUUID
		 * @param name ツリー要素名
		 * @param parentUUID 親ツリーUUID
		 * @param fileType ファイル種別
		 */
		public MyCellModel(String UUID,String name,String parentUUID,String fileType){
			this.UUID = UUID;
			this.name =  name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}
}
