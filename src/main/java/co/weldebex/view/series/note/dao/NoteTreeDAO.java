/*
 * Reads and writes a series' note tree, kept as UTF-8 lines of the form id,name,parentId,type,
 * where type is D for a folder or F for a file and top-level entries use "root" as their parent.
 * loadData parses every line and groups entries by parent. It then hangs the folder items and new
 * file items under their parent folder, or under the blank root it returns. File items take their
 * tags from TagsDAO, which is loaded once and kept in the model field. saveData walks a root's
 * children depth first to rebuild the same lines.
 */
package co.weldebex.view.series.note.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.note.NoteCellModel;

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

public class NoteTreeDAO{
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;

	private String seriesName;
	/**
	 * Tag map for the series: initTags loads it on first need, and every later file read by this
	 * DAO reuses it.
	 */
	private TagsModel model;


	/**
	 * Fails at once when note/note.tree is missing under the series path, so loadData can read the
	 * file and saveData's first move has a file to move.
	 */
	public NoteTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		String noteFilePath = Utility.getSeriesPath(seriesName).toString();
		treeFilePath = Utility.getPath(noteFilePath, "note", "note.tree");

		if(!Files.exists(treeFilePath)){
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<NoteCellModel> loadData() throws Exception {
		//最初にroot
		NoteCellModel noteCellModel = new NoteCellModel();
		FilterableTreeItem<NoteCellModel> root = new FilterableTreeItem<NoteCellModel>(noteCellModel);

		List<String> treeFileLines = Files.readAllLines(treeFilePath,utf8);

		//フォルダのみのMap
		Map<String,FilterableTreeItem<NoteCellModel>> dirMap = new HashMap<String,FilterableTreeItem<NoteCellModel>>();

		Map<String,ArrayList<MyCellModel>> treeMap = new HashMap<String,ArrayList<MyCellModel>>();

		//一行ずつ読み込み
		for(String line : treeFileLines) {
			// The -1 limit keeps trailing empty fields, so the last two are always parent and type
			// while names may hold commas: "u1,a,b,root,F" gives name "a,b", parent "root" and
			// type "F".
			String[] data = line.split(",", -1);

			//全部読み込み
			String UUID = data[0];
			String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
			String parentUUID = data[data.length - 2];
			String fileType = data[data.length - 1];

			//読み込みモデル
			MyCellModel myCell = new MyCellModel(UUID,name,parentUUID,fileType);

			//フォルダ情報ならばfileItemに追加
			if("D".equals(fileType)){
				NoteCellModel cellModel = new NoteCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<NoteCellModel> dirItem = new FilterableTreeItem<NoteCellModel>(cellModel);
				// Folder items are built in this first pass, so the second pass can attach
				// children to them whatever the line order, and a nested folder is attached as the
				// same instance that gets its own children.
				dirMap.put(UUID, dirItem);
			}

			//親フォルダのUUIDをキーとしてModelのリストを作成
			ArrayList<MyCellModel> fileList = null;
			if(treeMap.containsKey(parentUUID)){
				fileList = treeMap.get(parentUUID);
				fileList.add(myCell);
			}else{
				fileList = new ArrayList<MyCellModel>();
				fileList.add(myCell);
			}
			treeMap.put(parentUUID, fileList);
		}

		//すべてのデータ読み終わったらfileItemsにファイル情報を追加しつつ、親子関係を組み立てる
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()){
			FilterableTreeItem<NoteCellModel> item = null;
			if("root".equals(entry.getKey())){
				//すぐ下がルートの場合、子を作ってるだけのデータなので
				for(MyCellModel tmpModel: entry.getValue()){
					FilterableTreeItem<NoteCellModel> childItem = null;
					if("F".equals(tmpModel.fileType)){
						NoteCellModel cellModel = new NoteCellModel(FileType.FILE, tmpModel.UUID, tmpModel.name);
						cellModel.setTags(initTags(tmpModel.UUID));
						childItem = new FilterableTreeItem<NoteCellModel>(cellModel);
					}else{
						childItem = dirMap.get(tmpModel.UUID);
					}
					root.getInternalChildren().add(childItem);
				}
			}else{
				//そうでないならば、キーのフォルダを指定して、その子を作っていく。
				if(dirMap.containsKey(entry.getKey())){
					item = dirMap.get(entry.getKey());
					for(MyCellModel tmpModel: entry.getValue()){
						FilterableTreeItem<NoteCellModel> childItem = null;
						if("F".equals(tmpModel.fileType)){
							//Fileの場合、
							NoteCellModel cellModel = new NoteCellModel(FileType.FILE, tmpModel.UUID, tmpModel.name);
							cellModel.setTags(initTags(tmpModel.UUID));
							childItem = new FilterableTreeItem<NoteCellModel>(cellModel);
						}else{
							childItem = dirMap.get(tmpModel.UUID);
						}
						item.getInternalChildren().add(childItem);
					}
				}
			}
		}
		return root;
	}

	private String initTags(String uuid){
		String tags = "";
		// If TagsDAO throws, the error is printed, model stays null, this file gets empty tags and
		// the next call tries the load again.
		if(model == null){
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(model != null && model.getTags().containsKey(uuid)){
			tags = model.getTags().get(uuid);
		}

		return tags;
	}

	/**
	 * ツリーのデータを保存する。
	 * rootItemは保存の都合上、空データを使用する
	 * @param rootItem
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<NoteCellModel> rootItem) throws Exception{
		ArrayList<String> treeFileLine = new ArrayList<String>();
		// Only the root's children are written, with "root" as their parent; setSaveData writes
		// each parent before its descendants.
		for(TreeItem<NoteCellModel> item: rootItem.getInternalChildren()){
			NoteCellModel model = item.getValue();

			String line = null;
			if(model.getFileType() == FileType.DIRECTORY){
				line = model.getID() + "," + model.toString()+ ","+"root" +","+"D";
			}else{
				line = model.getID() + "," + model.toString()+ ","+"root" +","+"F";
			}
			treeFileLine.add(line);

			for(TreeItem<NoteCellModel> child: ((FilterableTreeItem<NoteCellModel>) item).getInternalChildren()){
				setSaveData(treeFileLine,model.getID(),child);
			}
		}

		//一時ファイルのパス
		Path tempPath = Paths.get(treeFilePath.toString() + ".temp");
		// The old file is moved to note.tree.temp first, so CREATE starts a fresh file. If the
		// write fails, the temp file is moved back and the error rethrown. The temp file is
		// deleted only after a successful write.
		try{
			//既存のデータを移動し、同じファイル名にUTF8で保存する。
			Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath,treeFileLine, utf8, StandardOpenOption.CREATE);
		}catch(Exception e){
			//エラーの場合、一時ファイルを戻す。
			Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		//一時ファイル削除
		Files.deleteIfExists(tempPath);
	}

	/**
	 * Writes item's line with parentID, then recurses into its children with item's ID as their
	 * parent; each node is cast to FilterableTreeItem.
	 */
	private void setSaveData(ArrayList<String> treeFileLine,String parentID,TreeItem<NoteCellModel> item){
		NoteCellModel model = item.getValue();

		String line = "";
		if(model.getFileType() == FileType.DIRECTORY){
			line = model.getID() + "," + model.toString()+ ","+ parentID +","+"D";
		}else{
			line = model.getID() + "," + model.toString()+ ","+ parentID +","+"F";
		}
		treeFileLine.add(line);

		for(TreeItem<NoteCellModel> nextItem: ((FilterableTreeItem<NoteCellModel>) item).getInternalChildren()){
			setSaveData(treeFileLine, model.getID(),nextItem);
		}
		return;
	}

	public void init(){

	}

	/**
	 * Tree配置保存ファイルのモデル
	 */
	private class MyCellModel{
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID,
				String fileType) {
			super();
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}


	}

}
