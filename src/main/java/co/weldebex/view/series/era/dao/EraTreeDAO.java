/*
 * Loads and saves one series' era tree as a UTF-8 text file with one node per line: ID, name,
 * parent ID and a type of D or F, where top-level nodes have the parent "root". Loading first
 * groups every line by parent ID and builds an item for each directory, then attaches each group
 * under the virtual root or under its parent directory item. File nodes get their tags from the
 * series tag data, which is read once on first use. Saving walks the tree depth-first, writing
 * each node before its children, and swaps the file through a temporary copy.
 */
package co.weldebex.view.series.era.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.era.EraCellModel;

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
 * 時代のツリーノードの保存、読み込みを行う。
 *
 */
public class EraTreeDAO{

	/**
	 * One parsed line of the tree file. It is kept until every line is read so that children can
	 * be attached whatever order the lines come in.
	 */
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;
		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}

	/**
	 * utf8
	 */
	final static Charset utf8 = Charset.forName("UTF-8");
	/**
	 * 時代ツリー定義ファイルのパス
	 */
	private Path treeFilePath;
	/**
	 * シリーズ名
	 */
	private String seriesName;

	/**
	 * タグモデル
	 */
	private TagsModel model;

	/**
	 * シリーズ毎に設定される
	 * @param seriesName
	 * @throws Exception
	 */
	public EraTreeDAO(String seriesName)throws Exception{
		this.seriesName = seriesName;
		// The file must already exist, and the constructor throws if it is absent, so no DAO
		// exists for a series without one.
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "era", "era.tree") ;

		if(Files.exists(treeFilePath)==false) {
			throw new Exception(treeFilePath.toString()+":パスが存在しません");
		}
	}

	/**
	 * ツリーの初期化 ツリー定義ファイルを読み込み、
	 * ルート以下のディレクトリとファイルのツリーを作る
	 *
	 * @throws Exception
	 */
	public FilterableTreeItem<EraCellModel>  loadData() throws Exception{
		TreeItem<EraCellModel> vRoot = null;
		FilterableTreeItem<EraCellModel> vRootFilterable = null;

	    EraCellModel rootModel = new EraCellModel();
		vRoot = new FilterableTreeItem<EraCellModel>(rootModel);
		// The root is built as a FilterableTreeItem, and the cast exposes getInternalChildren for
		// attaching top-level nodes.
		vRootFilterable = (FilterableTreeItem<EraCellModel>)vRoot;
	    List<String> treeData = Files.readAllLines(treeFilePath, utf8); // 1行ずつ読み込む

	    //イテレータを用いて、表示用のツリーを作る
	    ArrayList<MyCellModel> models = null;
	    HashMap<String, FilterableTreeItem<EraCellModel>> directories = new HashMap<String, FilterableTreeItem<EraCellModel>>();
	    HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

	    //１．キャッシュマップを作る
	    //親UUID毎にキャッシュマップに登録していく
	    for (String line : treeData) {
        	// The limit of -1 keeps trailing empty fields, so the last two positions are always
        	// the parent and type fields of the line.
        	String[] datas = line.split(",", -1);
    		String UUID = datas[0] ;
    		// A name may contain commas, so everything between the first field and the last two is
    		// joined back. For example, "a1,Early,Late,root,D" gives the name "Early,Late", the
    		// parent "root" and the type D. A line with fewer than three fields, including a blank
    		// line, makes copyOfRange throw and ends the whole load.
    		String name = String.join(",", Arrays.copyOfRange(datas, 1, datas.length - 2));
    		String parentUUID = datas[datas.length - 2];
    		String fileType = datas[datas.length - 1];
    		MyCellModel model = new MyCellModel(UUID,name,parentUUID, fileType);
        	//ディレクトリの場合、マップに登録しておく
    		if("D".equals(fileType)) {
    			// Directory items are created in this first pass so the second pass can attach any
    			// directory to its parent by UUID. The same item object is then both a parent and
    			// a child.
    			EraCellModel cellModel = new EraCellModel(FileType.DIRECTORY,UUID,name);
	            FilterableTreeItem<EraCellModel> mapItem = new FilterableTreeItem<EraCellModel>(cellModel);
	            directories.put(UUID, mapItem);
        	}
        	//親 UUID　をもとに、マッピングされたフォルダを登録
        	if(treeMap.containsKey(parentUUID)) {
        		models = treeMap.get(parentUUID);
        		models.add(model);
        	}else {
            	models = new ArrayList<MyCellModel>();
            	models.add(model);
        	}
        	// Siblings keep the order of their lines in the file.
        	treeMap.put(parentUUID, models);
		}

	    //２．階層マップからツリーを作る
	  //フォルダ階層毎に格納したらリストをループし、格納
	    for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {

	    	// HashMap order is unspecified, but nesting is still correct because each directory
	    	// item is shared and complete before it is placed. Groups whose parent is neither
	    	// "root" nor a known directory match no branch and are not added.
	    	models = entry.getValue(); FilterableTreeItem<EraCellModel> item = null;
	    	MyCellModel myModel = null;

	    	if("root".equals(entry.getKey())) {
	    		for (MyCellModel cellModel : models) {
					myModel = cellModel;

	    			item = null;
	    			if("F".equals(myModel.fileType)) {
			    		EraCellModel fileModel = new EraCellModel(FileType.FILE,myModel.UUID,myModel.name);
			    		// Each file node gets its tags through initTags, which loads the tag data
			    		// at most once per successful load.
			    		fileModel.setTags(initTags(myModel.UUID));
			    		item = new FilterableTreeItem<EraCellModel>(fileModel) ;
	    			}else {
	    				item = directories.get(myModel.UUID);
	    			}
					vRootFilterable.getInternalChildren().add(item);
				}
	    		continue;
	    	}
	    	if(directories.containsKey(entry.getKey())) {
	    		FilterableTreeItem<EraCellModel> pDir = directories.get(entry.getKey());
	    		for (MyCellModel cellModel : models) {
					myModel = cellModel;
	    			item = null;
	    			if("F".equals(myModel.fileType)) {
			    		EraCellModel fileModel = new EraCellModel(FileType.FILE,myModel.UUID,myModel.name);
			    		fileModel.setTags(initTags(myModel.UUID));
			    		item = new FilterableTreeItem<EraCellModel>(fileModel) ;
	    			}else {
	    				item = directories.get(myModel.UUID);
	    			}
					pDir.getInternalChildren().add(item);
				}
	    	}
	    }
		return vRootFilterable;
	}
	/**
	 * タグを取得します。
	 * @param UUID
	 * @return
	 */
	private String initTags(String UUID) {
		// The TagsModel is loaded lazily and cached in the field for later calls. If the load
		// fails, it is printed, the field stays null and the next call tries again. An unknown
		// UUID yields an empty string.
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

	public void init() {
	}

	/**
	 * ツリーを保存する 既存ファイルを一時ファイルに退避してからデータを書き出す。
	 * 各行は ID,名前,親フォルダID,種別 で出力する。
	 *
	 * @param root
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<EraCellModel> root)throws Exception {
		// Top-level children are written with the parent "root", and setSaveData writes each
		// subtree below them. Every parent line therefore comes before its children's lines.
		ArrayList<String> list = new ArrayList<>();
        EraCellModel cellModel = null;
        String line = null;
		for (TreeItem<EraCellModel> item : root.getInternalChildren()) {
        	cellModel = item.getValue();
        	if(cellModel.getFileType() == FileType.DIRECTORY) {
                // The name comes from toString and is written unescaped. loadData can still read
                // it back because only the first field and the last two fields have fixed
                // positions.
                line = cellModel.getID() +","+cellModel.toString()+",root,D";
        	}else {
                line = cellModel.getID() +","+cellModel.toString()+",root,F";
        	}
            list.add(line);
	        for (TreeItem<EraCellModel> cItem : ((FilterableTreeItem<EraCellModel>) item).getInternalChildren()) {
	        	setSaveData(list,cellModel.getID(),cItem);
	        }
		}

		// The backup path is the tree file path with ".temp" appended.
		Path temp = Paths.get(treeFilePath.toString()+".temp");
        try {
        	//システムレベルで移動を担保する
			Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			//改めてファイルとして保存
			Files.write(treeFilePath, list, utf8,StandardOpenOption.CREATE);
		} catch (Exception e) {
        	//失敗した場合はリカバリー
			Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			// The original file has been moved back into place before the exception is printed and
			// rethrown to the caller.
			e.printStackTrace();
			throw e;
		}
        //バックアップファイルは保持しない
		Files.deleteIfExists(temp);
	}

	/**
	 * 再帰的にノードのデータを取得していく
	 * @param list
	 * @param parentID
	 * @param item
	 */
	private void setSaveData(ArrayList<String> list,String parentID,TreeItem<EraCellModel> item) {
    	// Writes this node's line under the given parent ID, then recurses with its own ID as the
    	// parent of its children. For example, root > D1 > F1 yields "D1,...,root,D" followed by
    	// "F1,...,D1,F".
    	EraCellModel cellModel = item.getValue();
        String line;
    	if(cellModel.getFileType() == FileType.DIRECTORY) {
            line = cellModel.getID() +","+cellModel.toString()+","+parentID+",D";
    	}else {
            line = cellModel.getID() +","+cellModel.toString()+","+parentID+",F";
    	}
        list.add(line);
        for (TreeItem<EraCellModel> cItem : ((FilterableTreeItem<EraCellModel>) item).getInternalChildren()) {
        	setSaveData(list,cellModel.getID(),cItem);
        }
	}

}
