/*
 * Loads and saves the character-relation tree of one title as a flat UTF-8 text file with one line
 * per node, "id,name,parentId,D|F". loadData reads the lines in two passes: it first builds a node
 * for each directory line and groups every line under its parent ID, then attaches each group to
 * the root or to its parent directory. saveData walks the tree depth-first and writes one line per
 * node, keeping the old file as a ".temp" copy until the new one is written. File nodes get their
 * tag string from the title's TagsModel, which is loaded once and kept for later calls.
 */
package co.weldebex.view.title.charrelation.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.charrelation.RelationCellModel;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class RelationTreeDAO {

	/**
	 * Shared charset for both reading and writing the tree file, so the two stay compatible.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private TagsModel model;

	/**
	 * コンストラクタ
	 */
	public RelationTreeDAO(String seriesName, String titleName) throws Exception{
		this.seriesName = seriesName;
		this.titleName = titleName;
		// Resolves to <title path>/chararelation/chararelation.tree; the file must already exist,
		// so a DAO is never created for a title without one.
		treeFilePath = Utility.getPath(Utility.getTitlePath(seriesName, titleName), "chararelation", "chararelation.tree");
		if(!Files.exists(treeFilePath)){
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	/**
	 * データ読込
	 * @return
	 * @throws Exception
	 */
	public FilterableTreeItem<RelationCellModel> loadData() throws Exception{
		// The root holds a default model and is never written to the file; top-level nodes refer
		// to it by the parent ID "root".
		RelationCellModel model = new RelationCellModel();
		FilterableTreeItem<RelationCellModel> root = new FilterableTreeItem<RelationCellModel>(model);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		HashMap<String,FilterableTreeItem<RelationCellModel>> directories = new HashMap<String,FilterableTreeItem<RelationCellModel>>();
		HashMap<String,ArrayList<MyCellModel>> treeBranch = new HashMap<String,ArrayList<MyCellModel>>();
		for(String line : lines){
			// The -1 limit keeps trailing empty fields, so the last two entries are always the
			// parent ID and the type even when they are empty; each line must hold at least three
			// commas.
			String[] data = line.split(",", -1);
			String uuid = data[0];
			// The name runs from the first comma to the second-to-last comma, so a name may
			// contain commas: "a1,Alice, Bob,root,F" gives the name "Alice, Bob".
			String name = line.substring(line.indexOf(",") + 1, line.lastIndexOf(",", line.lastIndexOf(",") - 1));
			String parentUUID = data[data.length - 2];
			String fileType = data[data.length - 1];

			MyCellModel cm = new MyCellModel(uuid, name, parentUUID, fileType);

			FilterableTreeItem<RelationCellModel> tree = null;
			// Directory nodes are made in this first pass so the second pass can attach children
			// to them, whatever order the lines came in.
			if("D".equals(fileType)){
				//ディレクトリをツリーに
				RelationCellModel cellModel = new RelationCellModel(FileType.DIRECTORY, uuid, name);
				tree = new FilterableTreeItem<RelationCellModel>(cellModel);
				directories.put(uuid, tree);
			}
			//親IDごとに親が同じCellModelをまとめる
			ArrayList<MyCellModel> branch = null;
			// Lines that share a parent ID keep their file order in one list, which becomes that
			// parent's child order.
			if(treeBranch.containsKey(parentUUID)){
				branch = treeBranch.get(parentUUID);
				branch.add(cm);
			}else{
				branch = new ArrayList<MyCellModel>();
				branch.add(cm);
			}
			treeBranch.put(parentUUID, branch);
		}

		//親IDごとに取り出したデータを処理
		for(Map.Entry<String,ArrayList<MyCellModel>> entry : treeBranch.entrySet()){
			FilterableTreeItem<RelationCellModel> parent = null;
			// Groups whose parent ID is neither "root" nor a known directory match no branch and
			// are not added to the tree.
			if("root".equals(entry.getKey())){
				//親が「root」であれば、ツリールート
				for(MyCellModel mycellmodel : entry.getValue()){
					FilterableTreeItem<RelationCellModel> subTree = null;
					// Only "F" makes a new file node; any other type is looked up among the
					// directory nodes from the first pass.
					if("F".equals(mycellmodel.fileType)){
						//ファイルノードの場合
						RelationCellModel cellModel = new RelationCellModel(FileType.FILE, mycellmodel.UUID, mycellmodel.name);
						cellModel.setTags(initTags(mycellmodel.UUID));
						subTree = new FilterableTreeItem<RelationCellModel>(cellModel);
					}else{
						//ディレクトリノードの場合
						subTree = directories.get(mycellmodel.UUID);
					}
					root.getInternalChildren().add(subTree);
				}
			}else if(directories.containsKey(entry.getKey())){
				//ディレクトリノード配下の子要素の処理
				parent = directories.get(entry.getKey());
				for(MyCellModel mycellmodel : entry.getValue()){
					FilterableTreeItem<RelationCellModel> subTree = null;
					if("F".equals(mycellmodel.fileType)){
						//子要素がファイルノードの場合
						RelationCellModel cellModel = new RelationCellModel(FileType.FILE, mycellmodel.UUID, mycellmodel.name);
						cellModel.setTags(initTags(mycellmodel.UUID));
						subTree = new FilterableTreeItem<RelationCellModel>(cellModel);
					}else{
						//子要素がディレクトリノードの場合
						subTree = directories.get(mycellmodel.UUID);
					}
					parent.getInternalChildren().add(subTree);
				}
			}
		}
		return root;
	}

	/**
	 * 設定済タグをTagsModelから初期化
	 * @param UUID
	 */
	private String initTags(String UUID){
		String tag = "";
		// Loading happens on the first call only; if it fails the exception is printed, model
		// stays null, and the next call tries again.
		if(model == null){
			try {
				model = new TagsDAO(seriesName, titleName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(model != null && model.getTags().containsKey(UUID)){
			tag = model.getTags().get(UUID);
		}
		return tag;
	}

	/**
	 * tree save
	 * @param root
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<RelationCellModel> root) throws Exception{
		ArrayList<String> list = new ArrayList<String>();

		for(TreeItem<RelationCellModel> item : root.getInternalChildren()){
			RelationCellModel model = item.getValue();
			String data = null;
			if(model.getFileType() == FileType.DIRECTORY){
				// The name comes from the model's toString; top-level nodes take the parent ID
				// "root", matching what loadData expects.
				data = (model.getID() + "," + model.toString() + "," + "root" + "," + "D");
			}else{
				data = (model.getID() + "," + model.toString() + "," + "root" + "," + "F");
			}
			list.add(data);

			// Every child must be a FilterableTreeItem, because of this cast.
			for(TreeItem<RelationCellModel> child : ((FilterableTreeItem<RelationCellModel>) item).getInternalChildren()){
				setSaveData(list, model.getID(), child);
			}
		}

		Path tempPath = Paths.get(treeFilePath.toString() + ".temp");
		try{
			// The current file is moved aside first, so it can be restored if writing the new one
			// throws.
			Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
			// CREATE alone is enough here because the move has just removed the old file.
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		}catch(Exception e){
			// Restores the previous file and rethrows, so the caller sees the write as failed.
			Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// Runs only after a successful write; the backup is then no longer needed.
		Files.deleteIfExists(tempPath);
	}

	/**
	 * 再帰的にtreeの保存データを作成
	 * @param datas
	 * @param parentUUID
	 * @param tree
	 */
	private void setSaveData(ArrayList<String> datas, String parentUUID, TreeItem<RelationCellModel> tree){
		RelationCellModel model = tree.getValue();
		String data = null;
		if(model.getFileType() == FileType.DIRECTORY){
			data = (model.getID() + "," + model.toString() + "," + parentUUID + "," + "D");
		}else{
			data = (model.getID() + "," + model.toString() + "," + parentUUID + "," + "F");
		}
		datas.add(data);

		for(TreeItem<RelationCellModel> child : ((FilterableTreeItem<RelationCellModel>) tree).getInternalChildren()){
			setSaveData(datas, model.getID(), child);
		}
	}

	/**
	 * 初期化（処理なし）
	 */
	public void init(){
	}


	/**
	 * 内部用CellModel
	 *
	 */
	private class MyCellModel{
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;
		public MyCellModel(String UUID, String name, String parentUUID, String fileType){
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}
}
