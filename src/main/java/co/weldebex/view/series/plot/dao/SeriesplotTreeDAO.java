package co.weldebex.view.series.plot.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.plot.SeriesplotCellModel;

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

public class SeriesplotTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private TagsModel model;

	public SeriesplotTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "seriesplot", "seriesplot.tree");
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	/**
	 * テキストファイルからTreeデータを読み込みます。
	 *
	 * @return ツリーデータ
	 * @throws Exception
	 */
	public FilterableTreeItem<SeriesplotCellModel> loadData() throws Exception {
		SeriesplotCellModel rootDir = new SeriesplotCellModel();
		FilterableTreeItem<SeriesplotCellModel> rootTreeItem = new FilterableTreeItem<SeriesplotCellModel>(rootDir);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<SeriesplotCellModel>> parents = new HashMap<String, FilterableTreeItem<SeriesplotCellModel>>();
		HashMap<String, ArrayList<MyCellModel>> tree = new HashMap<String, ArrayList<MyCellModel>>();

		for (String line : lines) {
			String[] array = line.split(",", -1);
			String UUID = array[0];
			String parentUUID = array[array.length - 2];
			String fileType = array[array.length - 1];
			String name = line.substring(UUID.length() + 1, line.length() - parentUUID.length() - fileType.length() - 2);
			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);

			if ("D".equals(fileType)) {
				SeriesplotCellModel sdm = new SeriesplotCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<SeriesplotCellModel> sd = new FilterableTreeItem<SeriesplotCellModel>(sdm);
				parents.put(UUID, sd);
			}

			ArrayList<MyCellModel> models = null;
			if (tree.containsKey(parentUUID)) {
				models = tree.get(parentUUID);
				models.add(model);
			} else {
				models = new ArrayList<MyCellModel>();
				models.add(model);
			}
			tree.put(parentUUID, models);
		}

		for (Map.Entry<String, ArrayList<MyCellModel>> map : tree.entrySet()) {
			FilterableTreeItem<SeriesplotCellModel> node = null;
			if ("root".equals(map.getKey())) {
				for (MyCellModel mcm : map.getValue()) {
					FilterableTreeItem<SeriesplotCellModel> tmp = null;
					if ("F".equals(mcm.fileType)) {
						SeriesplotCellModel sdm = new SeriesplotCellModel(FileType.FILE, mcm.UUID, mcm.name);
						sdm.setTags(initTags(mcm.UUID));
						tmp = new FilterableTreeItem<SeriesplotCellModel>(sdm);
					} else {
						tmp = parents.get(mcm.UUID);
					}
					rootTreeItem.getInternalChildren().add(tmp);
				}
			} else {
				if (parents.containsKey(map.getKey())) {
					node = parents.get(map.getKey());
					for (MyCellModel mcm : map.getValue()) {
						FilterableTreeItem<SeriesplotCellModel> tmp = null;
						if ("F".equals(mcm.fileType)) {
							SeriesplotCellModel sdm = new SeriesplotCellModel(FileType.FILE, mcm.UUID, mcm.name);
							sdm.setTags(initTags(mcm.UUID));
							tmp = new FilterableTreeItem<SeriesplotCellModel>(sdm);
						} else {
							tmp = parents.get(mcm.UUID);
						}
						node.getInternalChildren().add(tmp);
					}
				}
			}
		}

		return rootTreeItem;
	}

	private String initTags(String UUID) {
		String tags = "";
		if (model == null) {
			try {
				model = new TagsDAO(this.seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}
		return tags;
	}

	/**
	 * 作成したツリーデータをファイルとして保存します。
	 *
	 * @param rootItem
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<SeriesplotCellModel> rootItem) throws Exception {
		ArrayList<String> lines = new ArrayList<String>();
		for (TreeItem<SeriesplotCellModel> model : rootItem.getInternalChildren()) {

			String str1 = null;
			SeriesplotCellModel smc = model.getValue();
			if (smc.getFileType() == FileType.DIRECTORY) {
				str1 = smc.getID() + "," + smc.toString() + ",root,D";
			} else {
				str1 = smc.getID() + "," + smc.toString() + ",root,F";
			}
			lines.add(str1);

			for (TreeItem<SeriesplotCellModel> model2 : ((FilterableTreeItem<SeriesplotCellModel>) model).getInternalChildren()) {
				setSaveData(lines, smc.getID(), model2);
			}
		}

		Path backup = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			// 保存に失敗した場合、ファイルをリストアします。
			Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backup);
	}

	private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<SeriesplotCellModel> treeItem) {

		String str1 = null;
		SeriesplotCellModel smc = treeItem.getValue();
		if (smc.getFileType() == FileType.DIRECTORY) {
			str1 = smc.getID() + "," + smc.toString() + "," + parentID + ",D";
		} else {
			str1 = smc.getID() + "," + smc.toString() + "," + parentID + ",F";
		}
		lines.add(str1);

		for (TreeItem<SeriesplotCellModel> model2 : ((FilterableTreeItem<SeriesplotCellModel>) treeItem).getInternalChildren()) {
			setSaveData(lines, smc.getID(), model2);
		}
	}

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
