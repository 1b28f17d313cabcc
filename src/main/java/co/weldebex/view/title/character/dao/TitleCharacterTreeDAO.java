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
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private TagsModel model;

	public TitleCharacterTreeDAO(String seriesName, String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;

		String titlePath = Utility.getTitlePath(seriesName, titleName).toString();
		this.treeFilePath = Utility.getPath(titlePath, "titlechara", "titlechara.tree");

		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<TitleCharacterCellModel> loadData() throws Exception {
		FilterableTreeItem<TitleCharacterCellModel> root;
		
		// rootアイテムの作成
		TitleCharacterCellModel m = new TitleCharacterCellModel();
		root = new FilterableTreeItem<TitleCharacterCellModel>(m);

		// ファイルオープン・データ読込
		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);

		// 直下にあるアイテムを登録
		//	<UUID, TreeItem>だとアイテムが重複する可能性があるので
		//	<UUID, フォルダアイテム>
		HashMap<String, FilterableTreeItem<TitleCharacterCellModel>> dMap = new HashMap<>();

		// 決まらない親の子アイテムを登録する
		// <parentUUID, MyCellModel>
		HashMap<String, ArrayList<MyCellModel>> wkMap = new HashMap<>();

		for (String line : lines) {
			String[] strs = line.split(",", -1);

			String UUID = strs[0];
			String name = String.join(",", Arrays.copyOfRange(strs, 1, strs.length - 2));
			String parentUUID = strs[strs.length - 2];
			String fileType = strs[strs.length - 1];
			MyCellModel cm = new MyCellModel(UUID, name, parentUUID, fileType);

			// 属性がディレクトリだったらアイテムを生成してmapに詰める
			if ("D".equals(fileType)) {
				FilterableTreeItem<TitleCharacterCellModel> dt;

				TitleCharacterCellModel tcm = new TitleCharacterCellModel(FileType.DIRECTORY, UUID, name);
				dt = new FilterableTreeItem<TitleCharacterCellModel>(tcm);

				dMap.put(UUID, dt);
			}

			// 親マップにデータを格納
			ArrayList<MyCellModel> wkList = null;

			// wkMapに親アイテムの登録が無いか確認
			if (wkMap.containsKey(parentUUID)) {
				// 登録されていたら
				wkList = wkMap.get(parentUUID);
				wkList.add(cm);
			} else {
				// 未登録の場合
				wkList = new ArrayList<MyCellModel>();
				wkList.add(cm);
			}
			wkMap.put(parentUUID, wkList);

		}

		// 子アイテムの作成
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : wkMap.entrySet()) {
			FilterableTreeItem<TitleCharacterCellModel> bt = null;

			if ("root".equals(entry.getKey())) {
				// 親がrootの場合
				// rootのChildrenに直接追加
				ArrayList<MyCellModel> wList = entry.getValue();
				for (MyCellModel cm : wList) {
					FilterableTreeItem<TitleCharacterCellModel> ct = null;

					if ("F".equals(cm.fileType)) {
						// ファイルアイテム
						TitleCharacterCellModel cel = new TitleCharacterCellModel(FileType.FILE, cm.UUID, cm.name);
						cel.setTags(this.initTags(cm.UUID));
						ct = new FilterableTreeItem<TitleCharacterCellModel>(cel);
					} else {
						// dMapからフォルダアイテムを取り出す
						ct = dMap.get(cm.UUID);
					}
					
					root.getInternalChildren().add(ct);
				}
			} else {
				// 親がrootの場合以外
				if (dMap.containsKey(entry.getKey())) {
					bt = dMap.get(entry.getKey());
					
					ArrayList<MyCellModel> wList = entry.getValue();
					for (MyCellModel cm : wList) {
						FilterableTreeItem<TitleCharacterCellModel> ct = null;
	
						if ("F".equals(cm.fileType)) {
							// ファイルアイテム
							TitleCharacterCellModel cel = new TitleCharacterCellModel(FileType.FILE, cm.UUID, cm.name);
							cel.setTags(this.initTags(cm.UUID));
							ct = new FilterableTreeItem<TitleCharacterCellModel>(cel);
						} else {
							// dMapからフォルダアイテムを取り出す
							ct = dMap.get(cm.UUID);
						}
						
						bt.getInternalChildren().add(ct);
					}
				}
			}
		}
		return root;
	}

	private String initTags(String fileUUID) {
		String tags = "";
		
		if (this.model == null) {
			try {
				this.model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (this.model != null && this.model.getTags().containsKey(fileUUID)) {
			// タグ情報が存在する時
			tags = this.model.getTags().get(fileUUID);
		}

		return tags;
	}

	public void saveData(FilterableTreeItem<TitleCharacterCellModel> root) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();
		
		// rootの子データ
		for (TreeItem<TitleCharacterCellModel> it : root.getInternalChildren()) {
			String s;
			TitleCharacterCellModel cm = it.getValue(); 

			// 親データ
			if (cm.getFileType() == FileType.DIRECTORY) {
				s = cm.getID() + "," + cm.toString() + ",root" + ",D";
			} else {  // ファイルアイテム
				s = cm.getID() + "," + cm.toString() + ",root" + ",F";
			}
			lines.add(s);

			// 子データからの再帰処理
			for (TreeItem<TitleCharacterCellModel> t : ((FilterableTreeItem<TitleCharacterCellModel>) it).getInternalChildren()) {
				setSaveData(lines, cm.getID(), t);
			}
		}

		// 退避処理
		Path tempPath = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			Files.move(this.treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
			Files.write(this.treeFilePath, lines, utf8,  StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(tempPath, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(tempPath);
	}
	
	private void setSaveData(ArrayList<String> lines, String fileUUID, TreeItem<TitleCharacterCellModel> tree) {
		String s;
		TitleCharacterCellModel cm = tree.getValue(); 
		
		// 親データ
		if (cm.getFileType() == FileType.DIRECTORY) {
			s = cm.getID() + "," + cm.toString() + "," + fileUUID + ",D";
		} else {  // ファイルアイテム
			s = cm.getID() + "," + cm.toString() + "," + fileUUID + ",F";
		}
		lines.add(s);

		// 子データからの再帰処理
		for (TreeItem<TitleCharacterCellModel> t : ((FilterableTreeItem<TitleCharacterCellModel>) tree).getInternalChildren()) {
			setSaveData(lines, cm.getID(), t);
		}
	}
	
	public void init() {
		// 未実装
	}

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
