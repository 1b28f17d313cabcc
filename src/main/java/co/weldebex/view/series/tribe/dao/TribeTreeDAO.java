package co.weldebex.view.series.tribe.dao;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.tribe.TribeCellModel;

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

public class TribeTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;

	private String seriesName;
	private TagsModel model;

	@SuppressWarnings("unused")
	private class MyCellModel {

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

	}

	public TribeTreeDAO(String seriesName) throws Exception {

		this.seriesName = seriesName;

		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "tribe", "tribe.tree");

		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}

	}

	public FilterableTreeItem<TribeCellModel> loadData() throws Exception {

		TribeCellModel rootModel = new TribeCellModel();
		FilterableTreeItem<TribeCellModel> data = new FilterableTreeItem<>(rootModel);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		Map<String, FilterableTreeItem<TribeCellModel>> directories = new HashMap<>();
		Map<String, ArrayList<MyCellModel>> items = new HashMap<>();

		/*
		 * ファイルを読み込む
		 */
		for (String l : lines) {
			String[] line	 = l.split(",", -1);

			String UUID	 = line[0];
			String name	= String.join(",", Arrays.copyOfRange(line, 1, line.length - 2));
			String parentUUID = line[line.length - 2];
			String fileType  = line[line.length - 1];

			MyCellModel item = new MyCellModel(UUID, name, parentUUID, fileType);
			if ("D".equals(fileType)) {
				TribeCellModel oneLineData = new TribeCellModel(co.weldebex.constant.FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<TribeCellModel> oneLine = new FilterableTreeItem<>(oneLineData);
				directories.put(UUID, oneLine);
			}

			ArrayList<MyCellModel> ite = null;
			if (items.containsKey(parentUUID)) {
				ite = items.get(parentUUID);
				ite.add(item);
			}else {
				ite = new ArrayList<>();
				ite.add(item);
			}
			items.put(parentUUID, ite);

		}

		/*
		 * 読み込んだファイルを基に treeItemを作成する
		 * 同じreftを持つitem はgroupでまとまっているのでそれを利用
		 */
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : items.entrySet()) {

			FilterableTreeItem<TribeCellModel> parent = null;
			if ("root".equals(entry.getKey())) {
				parent = data;

				for (MyCellModel md : entry.getValue()) {
					FilterableTreeItem<TribeCellModel> dd = null;
					if ("F".equals(md.fileType)) {
						TribeCellModel oneLineData = new TribeCellModel(co.weldebex.constant.FileType.FILE, md.UUID, md.name);
						oneLineData.setTags(initTags(md.UUID));
						dd = new FilterableTreeItem<>(oneLineData);
					}else {
						dd = directories.get(md.UUID);
					}
					parent.getInternalChildren().add(dd);
				}
			}else {
				if (directories.containsKey(entry.getKey())) {
					parent = directories.get(entry.getKey());

					for (MyCellModel md : entry.getValue()) {
						FilterableTreeItem<TribeCellModel> dd = null;
						if ("F".equals(md.fileType)) {
							TribeCellModel oneLineData = new TribeCellModel(co.weldebex.constant.FileType.FILE, md.UUID, md.name);
							oneLineData.setTags(initTags(md.UUID));
							dd = new FilterableTreeItem<>(oneLineData);
						}else {
							dd = directories.get(md.UUID);
						}
						parent.getInternalChildren().add(dd);
					}
				}
			}

		}

		return data;
	}

	private String initTags(String UUID) {

		String tags = "";

		if (model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}

		return tags;
	}

	public void saveData(FilterableTreeItem<TribeCellModel> fTree) throws Exception {

		ArrayList<String> lines = new ArrayList<>();

		for (TreeItem<TribeCellModel> root : fTree.getInternalChildren()) {

			TribeCellModel info = root.getValue();
			String line;
			if (info.getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
				line = info.getID() + "," + info.toString() + "," + "root" + "," + "D";
			}else {
				line = info.getID() + "," + info.toString() + "," + "root" + "," + "F";
			}
			lines.add(line);

			for (TreeItem<TribeCellModel> child : ((FilterableTreeItem<TribeCellModel>) root).getInternalChildren()) {
				setSaveData(lines, info.getID(), child);
			}

		}

		Path backup = Paths.get(treeFilePath.toString() + ".temp");

		try {
			//ファイルを一時的に移動
			Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
			//ファイルを保存する
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);

		}catch(Exception e) {
			//失敗したらロールバック
			Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		Files.deleteIfExists(backup);

	}


	private void setSaveData(ArrayList<String> lines,String reft, TreeItem<TribeCellModel> item) {

		TribeCellModel info = item.getValue();

		String line;
		if (info.getFileType() == co.weldebex.constant.FileType.DIRECTORY) {
			line = info.getID() + "," + info.toString() + "," + reft + "," + "D";
		}else {
			line = info.getID() + "," + info.toString() + "," + reft + "," + "F";
		}
		lines.add(line);

		for (TreeItem<TribeCellModel> child : ((FilterableTreeItem<TribeCellModel>) item).getInternalChildren()) {
			setSaveData(lines, info.getID(), child);
		}

	}

	public void init() {
	}

}
