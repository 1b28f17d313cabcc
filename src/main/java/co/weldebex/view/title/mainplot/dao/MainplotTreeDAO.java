/*
 * Reads and writes a title's mainplot tree file. Each line holds an ID, a display name, a parent
 * ID and a D or F type flag, separated by commas. loadData parses every line first, making a tree
 * item for each D line and grouping all entries by parent ID. It then attaches each group under
 * the returned root (parent "root") or under the matching directory item, and F entries get their
 * tags from a tags model that is loaded once and kept in a field. saveData walks the displayed
 * tree depth first, writes lines in the same format, and swaps the new content in after moving the
 * old file aside to a ".temp" path.
 */
package co.weldebex.view.title.mainplot.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.title.mainplot.MainplotCellModel;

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

public class MainplotTreeDAO {

	/**
	 * Charset used both when reading and when writing the tree file.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private TagsModel model;

	/**
	 * Resolves mainplot/mainplot.tree under the title directory and throws at construction if that
	 * file does not exist.
	 */
	public MainplotTreeDAO(String seriesName, String titleName) throws Exception {
		this.seriesName = seriesName;
		this.titleName = titleName;
		treeFilePath = Utility.getPath(Utility.getTitlePath(seriesName, titleName), "mainplot", "mainplot.tree");
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public void init() {
	}

	@SuppressWarnings("unchecked")
	public FilterableTreeItem<MainplotCellModel> loadData() throws Exception {
		// The root wraps an empty model; entries whose parent ID is "root" become its direct
		// children.
		MainplotCellModel model = new MainplotCellModel();

		FilterableTreeItem<MainplotCellModel> root = new FilterableTreeItem<>(model);

		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		HashMap<String, FilterableTreeItem<MainplotCellModel>> dirMap = new HashMap<>();

		HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<>();

		for (String line : lines) {
			// The limit of -1 keeps trailing empty fields. The first column is the ID and the last
			// two are parent and type, so a name containing commas is rejoined: "a1,Act,
			// one,root,F" gives five columns, name "Act, one", parent "root", type "F".
			String[] col = line.split(",", -1);

			String UUID = col[0];
			String name = String.join(",", Arrays.copyOfRange(col, 1, col.length - 2));
			String parentUUID = col[col.length - 2];
			String fileType = col[col.length - 1];

			MyCellModel myCellModel = new MyCellModel(UUID, name, parentUUID, fileType);

			// Directory items are created in this first pass so the second pass can attach
			// children to them whatever the line order is.
			if ("D".equals(fileType)) {
				MainplotCellModel dirModel = new MainplotCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<MainplotCellModel> item = new FilterableTreeItem<>(dirModel);
				dirMap.put(UUID, item);
			}

			// Groups entries by parent ID, keeping file order inside each group.
			ArrayList<MyCellModel> array = treeMap.containsKey(parentUUID) ? treeMap.get(parentUUID)
					: new ArrayList<MyCellModel>();

			array.add(myCellModel);
			treeMap.put(parentUUID, array);
		}

		// HashMap iteration order is unspecified, so groups are attached in no fixed order, though
		// children within a group keep file order. A group whose parent ID is neither "root" nor a
		// known directory ID is skipped and its entries do not appear in the result.
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
			FilterableTreeItem<MainplotCellModel> parent = null;
			if ("root".equals(entry.getKey())) {
				for (MyCellModel cellModel : entry.getValue()) {
					FilterableTreeItem<MainplotCellModel> fileItem = null;
					if ("F".equals(cellModel.fileType)) {
						MainplotCellModel fileModel = new MainplotCellModel(FileType.FILE, cellModel.UUID,
								cellModel.name);
						fileModel.setTags(initTags(cellModel.UUID));
						fileItem = new FilterableTreeItem<MainplotCellModel>(fileModel);
					} else {
						// A directory reuses its item from dirMap, so the children attached to it
						// when its own group is processed stay with it.
						fileItem = dirMap.get(cellModel.UUID);
					}
					root.getInternalChildren().add(fileItem);
				}
			} else if (dirMap.containsKey(entry.getKey())) {
				parent = dirMap.get(entry.getKey());
				for (MyCellModel cellModel : entry.getValue()) {
					FilterableTreeItem<MainplotCellModel> fileItem = null;
					if ("F".equals(cellModel.fileType)) {
						MainplotCellModel fileModel = new MainplotCellModel(FileType.FILE, cellModel.UUID,
								cellModel.name);
						fileModel.setTags(initTags(cellModel.UUID));
						fileItem = new FilterableTreeItem<MainplotCellModel>(fileModel);
					} else {
						fileItem = dirMap.get(cellModel.UUID);
					}
					parent.getInternalChildren().add(fileItem);
				}
			}
		}

		return root;
	}

	/**
	 * Loads the tags model on first use and keeps it for later calls. If loading fails, the stack
	 * trace is printed, an empty string is returned and the load is retried on the next call,
	 * because the field stays null. Otherwise the tag string for the ID is returned, or an empty
	 * string when the ID has no entry.
	 */
	private String initTags(String uuid) {
		String tags = "";

		if (model == null) {
			try {
				model = new TagsDAO(seriesName, titleName).loadData();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(uuid)) {
			tags = model.getTags().get(uuid);
		}

		return tags;
	}

	/**
	 * 現在画面上に表示されているディレクトリ構造に沿って、ファイルにTreeデータを保持する。<br>
	 *
	 * @param root
	 *            TreeViewのrootItem
	 * @throws Exception
	 */
	public void saveData(FilterableTreeItem<MainplotCellModel> root) throws Exception {
		ArrayList<String> outputData = new ArrayList<>();

		// Top-level items are written with "root" as their parent ID, and the name is taken from
		// the model's toString.
		for (TreeItem<MainplotCellModel> item : root.getInternalChildren()) {
			MainplotCellModel model = item.getValue();
			String treeLine;
			if (model.getFileType() == FileType.DIRECTORY) {
				treeLine = model.getID() + "," + model.toString() + "," + "root" + ",D";
			} else {
				treeLine = model.getID() + "," + model.toString() + "," + "root" + ",F";
			}
			outputData.add(treeLine);

			// The cast requires every item in the tree to be a FilterableTreeItem.
			for (TreeItem<MainplotCellModel> child : ((FilterableTreeItem<MainplotCellModel>) item).getInternalChildren()) {
				setSaveData(outputData, model.getID(), child);
			}
		}

		// The old file is moved to the .temp path before the new lines are written. If the write
		// fails, the old file is moved back and the exception is rethrown. The temp file is
		// deleted only after a successful write, and ATOMIC_MOVE throws if the file system cannot
		// move atomically.
		Path temp = Paths.get(treeFilePath.toString() + ".temp");
		try {
			java.nio.file.Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, outputData, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			java.nio.file.Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}

		java.nio.file.Files.deleteIfExists(temp);
	}

	/**
	 * Writes one line per item and then recurses into its children, so every parent line precedes
	 * its descendants' lines.
	 */
	private void setSaveData(ArrayList<String> outputData, String parentID, TreeItem<MainplotCellModel> item) {
		MainplotCellModel model = item.getValue();
		String treeLine;
		if (model.getFileType() == FileType.DIRECTORY) {
			treeLine = model.getID() + "," + model.toString() + "," + parentID + ",D";
		} else {
			treeLine = model.getID() + "," + model.toString() + "," + parentID + ",F";
		}
		outputData.add(treeLine);

		for (TreeItem<MainplotCellModel> child : ((FilterableTreeItem<MainplotCellModel>) item).getInternalChildren()) {
			setSaveData(outputData, model.getID(), child);
		}
	}

	/**
	 * Holds the raw columns of one line between the parsing pass and the attaching pass.
	 */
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

}
