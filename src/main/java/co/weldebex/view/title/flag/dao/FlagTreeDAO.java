package co.weldebex.view.title.flag.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.flag.FlagCellModel;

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

public class FlagTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private TagsModel model;

	public FlagTreeDAO(String seriesName, String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;
		this.treeFilePath = Utility.getPath(Utility.getTitlePath(seriesName, titleName), "flag", "flag.tree");

		if (!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<FlagCellModel> loadData() throws Exception {

		// rootタグ追加
		FlagCellModel rootModel = new FlagCellModel();
		FilterableTreeItem<FlagCellModel> root = new FilterableTreeItem<>(rootModel);

		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);

		HashMap<String, FilterableTreeItem<FlagCellModel>> dirModel = new HashMap<>(); // ツリー表現のディレクトリノード保管場所
		HashMap<String, ArrayList<MyCellModel>> nodes = new HashMap<>(); // 親UUIDごとの子ノード一覧
		for (String line : lines) {
			String[] elem = line.split(",", -1);
			String UUID = elem[0];
			String name = String.join(",", Arrays.copyOfRange(elem, 1, elem.length - 2));
			String parentUUID = elem[elem.length - 2];
			String fileType = elem[elem.length - 1];
			MyCellModel rcm = new MyCellModel(UUID, name, parentUUID, fileType);
			if ("D".equals(fileType)) {
				FlagCellModel buf = new FlagCellModel(FileType.DIRECTORY, UUID, name);
				dirModel.put(UUID, new FilterableTreeItem<>(buf));
			}
			ArrayList<MyCellModel> rcms = null;
			if (nodes.containsKey(parentUUID)) {
				// 既にノードがある場合は追加
				rcms = nodes.get(parentUUID);
				rcms.add(rcm);
			} else {
				// 一つ目のノードの場合はArrayListからつくる
				rcms = new ArrayList<>();
				rcms.add(rcm);
			}
			nodes.put(parentUUID, rcms);
		}

		// ノードをルーティングする
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : nodes.entrySet()) {
			ArrayList<MyCellModel> childs = null;
			if ("root".equals(entry.getKey())) {
				// ルートタグの場合
				childs = entry.getValue();
				for (MyCellModel node : childs) {
					FilterableTreeItem<FlagCellModel> ftd = null;
					if ("F".equals(node.fileType)) {
						// ファイル分
						FlagCellModel buf = new FlagCellModel(FileType.FILE, node.UUID, node.name);
						buf.setTags(this.initTags(node.UUID));
						ftd = new FilterableTreeItem<>(buf);
					} else {
						// ディレクトリ分
						ftd = dirModel.get(node.UUID);
					}
					root.getInternalChildren().add(ftd);
				}
			} else {
				// 一般便
				if (dirModel.containsKey(entry.getKey())) {
					FilterableTreeItem<FlagCellModel> ftd = dirModel.get(entry.getKey());
					childs = entry.getValue();
					for (MyCellModel node : childs) {
						FilterableTreeItem<FlagCellModel> ftdChild = null;
						if ("F".equals(node.fileType)) {
							// ファイル分
							FlagCellModel buf = new FlagCellModel(FileType.FILE, node.UUID, node.name);
							buf.setTags(this.initTags(node.UUID));
							ftdChild = new FilterableTreeItem<>(buf);
						} else {
							// ディレクトリ分
							ftdChild = dirModel.get(node.UUID);
						}
						ftd.getInternalChildren().add(ftdChild);
					}
				}
			}
		}
		return root;
	}

	private String initTags(String UUID) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(this.seriesName, this.titleName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}
		return tags;
	}

	public void saveData(FilterableTreeItem<FlagCellModel> root) throws Exception {

		ArrayList<String> lines = new ArrayList<>();

		for (TreeItem<FlagCellModel> rootNode : root.getInternalChildren()) {
			FlagCellModel val = rootNode.getValue();
			String line = "";
			if (val.getFileType() == FileType.DIRECTORY) {
				line = val.getID() + "," + val.toString() + "," + "root,D";
			} else {
				line = val.getID() + "," + val.toString() + "," + "root,F";
			}
			lines.add(line);

			for (TreeItem<FlagCellModel> node : ((FilterableTreeItem<FlagCellModel>) rootNode).getInternalChildren()) {
				this.setSaveData(lines, val.getID(), node);
			}
		}

		// tmpファイルを一時的に作成し保存に成功してから
		Path tmp = Paths.get(this.treeFilePath.toString() + ".temp");
		try {
			// 一時ファイル作成
			Files.move(this.treeFilePath, tmp, StandardCopyOption.ATOMIC_MOVE);
			// データ書き込み
			Files.write(this.treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// 処理に失敗した場合:元ファイル復元
			Files.move(tmp, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		// 一時ファイル消去
		Files.deleteIfExists(tmp);
	}

	private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<FlagCellModel> node) {
		FlagCellModel val = node.getValue();
		String line = "";
		if (val.getFileType() == FileType.DIRECTORY) {
			line = val.getID() + "," + val.toString() + "," + parentID + "," + "D";
		} else {
			line = val.getID() + "," + val.toString() + "," + parentID + "," + "F";
		}
		lines.add(line);
		for (TreeItem<FlagCellModel> child : ((FilterableTreeItem<FlagCellModel>) node).getInternalChildren()) {
			this.setSaveData(lines, val.getID(), child);
		}
	}

	// ツリーファイル1行分のデータ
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

	public void init() {
	}

}
