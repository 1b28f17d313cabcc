/*
 * Reads and writes one scenario's route tree as a UTF-8 text file with one row per node, in the
 * form id,name,parentId,type, where type is D for a directory or F for a file. loadData groups the
 * rows by parent and hangs them under directory items to rebuild the tree, and file nodes get
 * their tags from a TagsModel. saveData flattens a tree back into rows, depth first. It swaps the
 * file through a ".temp" backup and restores that backup if the write fails.
 */
package co.weldebex.view.scenario.route.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.route.RouteCellModel;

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

public class RouteTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private String scenarioName;
	private TagsModel model;

	public RouteTreeDAO(final String seriesName,
			final String titleName,
			final String scenarioName) {

		this.seriesName = seriesName;
		this.titleName = titleName;
		this.scenarioName = scenarioName;
		treeFilePath = Utility.getPath(Utility.getScenarioPath(seriesName,
				titleName, scenarioName), "route", "route.tree");
	}

	public FilterableTreeItem<RouteCellModel> loadData() throws Exception {

		// for Root
		final RouteCellModel root = new RouteCellModel();
		final FilterableTreeItem<RouteCellModel> rootTree = new FilterableTreeItem<>(root);

		final List<String> lines = Files.readAllLines(treeFilePath, utf8);
		final HashMap<String, FilterableTreeItem<RouteCellModel>> dir = new HashMap<>();
		// Maps each parent id to its child rows in file order, so each parent's children keep the
		// order in which they were saved.
		final HashMap<String, ArrayList<MyCellModel>> tree = new HashMap<>();
		for (final String line : lines) {
			final String[] cols = line.split(",", -1);
			// Only the first column and the last two columns are fixed; everything between them is
			// rejoined as the name, so names containing commas survive. For example,
			// "a1,My,Route,root,F" gives id a1, name "My,Route", parent root and type F.
			final String[] list = { cols[0], String.join(",", Arrays.copyOfRange(cols, 1, cols.length - 2)), cols[cols.length - 2], cols[cols.length - 1] };
			final MyCellModel cell = new MyCellModel(list[0], list[1], list[2], list[3]);
			// All directory items are created in this first pass, so the second pass can attach
			// children to them whatever order the rows appear in.
			if ("D".equals(list[3])) {
				final RouteCellModel resource = new RouteCellModel(FileType.DIRECTORY, list[0], list[1]);
				final FilterableTreeItem<RouteCellModel> fti = new FilterableTreeItem<>(resource);
				dir.put(list[0], fti);
			}
			ArrayList<MyCellModel> array = null;
			if (tree.containsKey(list[2])) {
				array = tree.get(list[2]);
				array.add(cell);
			} else {
				array = new ArrayList<>();
				array.add(cell);
			}
			tree.put(list[2], array);
		}
		// setup tree
		for (final Map.Entry<String, ArrayList<MyCellModel>> entry : tree.entrySet()) {
			FilterableTreeItem<RouteCellModel> fti = null;
			// Rows whose parent is "root" go straight under the root item. A directory is reused
			// from dir rather than created anew, so it keeps the children attached to it while
			// other entries are processed.
			if ("root".equals(entry.getKey())) {
				for (final MyCellModel model : entry.getValue()) {
					if ("F".equals(model.fileType)) {
						final RouteCellModel resource = new RouteCellModel(FileType.FILE, model.UUID, model.name);
						resource.setTags(initTags(model.UUID));
						fti = new FilterableTreeItem<>(resource);
					} else {
						fti = dir.get(model.UUID);
					}
					rootTree.getInternalChildren().add(fti);
				}
			} else {
				// Rows whose parent id matches no directory row are not added anywhere.
				if (dir.containsKey(entry.getKey())) {
					fti = dir.get(entry.getKey());
					for (final MyCellModel model : entry.getValue()) {
						FilterableTreeItem<RouteCellModel> child = null;
						if ("F".equals(model.fileType)) {
							final RouteCellModel resource = new RouteCellModel(FileType.FILE, model.UUID, model.name);
							resource.setTags(initTags(model.UUID));
							child = new FilterableTreeItem<>(resource);
						} else {
							child = dir.get(model.UUID);
						}
						fti.getInternalChildren().add(child);
					}
				}
			}
		}

		return rootTree;
	}

	/**
	 * Loads the TagsModel lazily on the first file row and then reuses it. If loading throws, the
	 * error is printed, model stays null and the load is tried again on the next call. Returns an
	 * empty string when the id has no tags.
	 */
	private String initTags(final String fileId) {
		String tags = "";
		if (model == null) {
			try {
				final TagsDAO dao = new TagsDAO(this.seriesName, titleName, scenarioName);
				model = dao.loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (model != null && model.getTags().containsKey(fileId)) {
			tags = model.getTags().get(fileId);
		}
		return tags;
	}

	/**
	 * Returns true once the new file is written, even if the backup cannot be deleted. Returns
	 * false after reporting through ResourceManager if the old file cannot be moved aside or the
	 * new one cannot be written.
	 */
	public boolean saveData(final FilterableTreeItem<RouteCellModel> tree) {

		final ArrayList<String> array = new ArrayList<>();
		// Top-level items are written with parent "root" so that loadData puts them back under the
		// root; setSaveData writes their descendants.
		for (final TreeItem<RouteCellModel> item : tree.getInternalChildren()) {
			final RouteCellModel item1 = item.getValue();
			String line;
			if (item1.getFileType() == FileType.DIRECTORY) {
				line = item1.getID() + "," + item1.toString() + "," + "root" + "," + "D";
			} else {
				line = item1.getID() + "," + item1.toString() + "," + "root" + "," + "F";
			}
			array.add(line);

			for (final TreeItem<RouteCellModel> child : ((FilterableTreeItem<RouteCellModel>) item).getInternalChildren()) {
				setSaveData(array, item1.getID(), child);
			}
		}

		// ファイルに保存
		final Path tmp = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, tmp, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
			final String path = treeFilePath.toString();
			final String title = "ツリーファイルを更新できませんでした";
			final String reason = path + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, reason);
			return false;
		}

		try {
			// The old file has already been moved away, so CREATE makes a fresh file here.
			Files.write(treeFilePath, array, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Restores the previous contents; if even this move fails, the user is told to
				// rename the backup by hand.
				Files.move(tmp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception e1) {
				e1.printStackTrace();
				final String title = "ツリーファイルを更新できませんでした";
				final String reason = tmp + " のファイル名を " + treeFilePath.toString() + " に手動で変更してください";
				ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, reason);
				return false;
			}
			final String title = "ツリーファイルを更新できませんでした";
			final String reason = treeFilePath.toString() + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), title, reason);
			return false;
		}
		try {
			Files.deleteIfExists(tmp);
		} catch (Exception e) {
			e.printStackTrace();
			final String title = "ツリーの旧ファイルを削除できませんでした";
			final String reason = tmp + " を手動で削除してください";
			ResourceManager.getInstance().setError("ツリーファイルの更新に失敗", treeFilePath.toString(), title, reason);
		}

		return true;
	}

	/**
	 * Appends one row for this item under parentID, then recurses into its children. The result is
	 * a preorder listing in which every parent row comes before its children.
	 */
	private void setSaveData(final ArrayList<String> array, final String parentID, final TreeItem<RouteCellModel> tree) {

		final RouteCellModel item1 = tree.getValue();
		String line;
		if (item1.getFileType() == FileType.DIRECTORY) {
			line = item1.getID() + "," + item1.toString() + "," + parentID + "," + "D";
		} else {
			line = item1.getID() + "," + item1.toString() + "," + parentID + "," + "F";
		}
		array.add(line);

		for (final TreeItem<RouteCellModel> child : ((FilterableTreeItem<RouteCellModel>) tree).getInternalChildren()) {
			setSaveData(array, item1.getID(), child);
		}
	}

	public void init() {

	}

	/**
	 * One parsed row of the tree file, used only while loadData builds the tree.
	 */
	private class MyCellModel {
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(final String UUID, final String name,
				final String parentUUID, final String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}

	}
}
