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
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;

	/**
	 * @param seriesName シリーズ名
	 * @throws Exception 処理失敗
	 */
	public GadgetryTreeDAO(String seriesName) throws Exception{
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "gadgetry", "gadgetry.tree");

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
		HashMap<String,FilterableTreeItem<GadgetryCellModel>> userDatas = new HashMap<String,FilterableTreeItem<GadgetryCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> lineDates = new HashMap<String, ArrayList<MyCellModel>>();

		//ツリーファイルから読み込む
		List<String> lines = Files.readAllLines(treeFilePath,utf8);

		//子の検索用マップを作る
		for(String line : lines){
			String[] parts = line.split(",",-1);
			String UUID = parts[0];
			String name = String.join(",", Arrays.copyOfRange(parts, 1, parts.length - 2)); //TreeItemの名前
			String parentUUID = parts[parts.length - 2];
			String fileType = parts[parts.length - 1]; //F:FILE, D:Directry

			MyCellModel data = new MyCellModel(UUID,name,parentUUID,fileType);
			HashMap<String, ArrayList<MyCellModel>> finalChildrens = lineDates;

			if("D".equals(fileType)){
				GadgetryCellModel model = new GadgetryCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<GadgetryCellModel> item = new FilterableTreeItem<GadgetryCellModel>(model);
				userDatas.put(UUID, item);
			}

			ArrayList<MyCellModel> data_list = null;
			if(finalChildrens.containsKey(parentUUID)){
				data_list = finalChildrens.get(parentUUID);
				data_list.add(data);
			}else{
				data_list = new ArrayList<MyCellModel>();
				data_list.add(data);
			}
			finalChildrens.put(parentUUID, data_list);

		}

		//検索用マップからツリー構造を作成する
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : lineDates.entrySet()){

			FilterableTreeItem<GadgetryCellModel> childn = null;
			if("root".equals(entry.getKey())){
				//ルートのサブディレクトリ
				for(MyCellModel data : entry.getValue()){
					FilterableTreeItem<GadgetryCellModel> nextItem = null;
					if("F".equals(data.fileType)){
						GadgetryCellModel model = new GadgetryCellModel(FileType.FILE, data.UUID, data.name);
						model.setTags(initTags(data.UUID));
						nextItem = new FilterableTreeItem<GadgetryCellModel>(model);
					}else{
						nextItem = userDatas.get(data.UUID);
					}
					root.getInternalChildren().add(nextItem);
				}
			}else{
				//サブディレクトリ配下にあるファイル
				if(userDatas.containsKey(entry.getKey())){
					childn = userDatas.get(entry.getKey());
					for(MyCellModel data : entry.getValue()){
						FilterableTreeItem<GadgetryCellModel> nextItem = null;

						if("F".equals(data.fileType)){
							GadgetryCellModel model = new GadgetryCellModel(FileType.FILE, data.UUID, data.name);
							model.setTags(initTags(data.UUID));
							nextItem = new FilterableTreeItem<GadgetryCellModel>(model);
						}else{
							nextItem = userDatas.get(data.UUID);
						}

						childn.getInternalChildren().add(nextItem);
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
		if(model == null){
			TagsDAO dao;
			try {
				dao = new TagsDAO(seriesName);
				this.model = dao.loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
		ArrayList<String> writeDta = new ArrayList<String>();
		String gd;

		//ルートの直下
		for(TreeItem<GadgetryCellModel> ritem: root.getInternalChildren()) {
			GadgetryCellModel rModel = ritem.getValue();

			if(rModel.getFileType() == FileType.DIRECTORY){
				gd = rModel.getID() + "," + rModel.toString() + ",root,D";
			}else{
				gd = rModel.getID() + "," + rModel.toString() + ",root,F";
			}
			writeDta.add(gd);
			for(TreeItem<GadgetryCellModel> item : ((FilterableTreeItem<GadgetryCellModel>) ritem).getInternalChildren()){
				setSaveData(writeDta, rModel.getID(),item);
			}
		}

		//データをファイルに書き込み
		Path path = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, path, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, writeDta, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(path, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;

		}
		Files.deleteIfExists(path);
	}

	/**
	 * 引数をもとに、保存データをList<>構築する。<br>
	 * 引数で指定されたitem以下の階層を再起的にたどり、保存データを構築する。<br>
	 *
	 * @param writeDta 保存データ
	 * @param parentID 親フォルダの識別子
	 * @param item ツリーの要素
	 */
	private void setSaveData(ArrayList<String> writeDta, String parentID,TreeItem<GadgetryCellModel> item){
		String gd;
		GadgetryCellModel model = item.getValue();

		if(model.getFileType() == FileType.DIRECTORY){
			gd = model.getID() + "," + model.toString() + "," + parentID + ",D";
		}else{
			gd = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}
		writeDta.add(gd);

		for(TreeItem<GadgetryCellModel> citem : ((FilterableTreeItem<GadgetryCellModel>) item).getInternalChildren()){
			setSaveData(writeDta, model.getID(),citem);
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
