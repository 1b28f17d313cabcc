/*
 * Reads and writes the character tree of one series as a UTF-8 text file with one line per node in
 * the form ID,name,parentID,type. The type is D for a folder or F for a file, and top-level nodes
 * use the parent ID root. loadData builds a FilterableTreeItem tree from the file in two passes
 * and attaches each file node's tags from TagsDAO. saveData writes a tree back in depth-first
 * order, keeping the old file under a temporary name until the write succeeds. The constructor
 * throws when the file is missing, so no object exists for a series without one.
 */
package co.weldebex.view.series.character.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.character.CharacterCellModel;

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

public class CharacterTreeDAO {

	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tags of the whole series, loaded on first need by initTags and reused for every later node.
	 */
	private TagsModel model;

	public CharacterTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		// The file always sits in the series folder under character/character.tree.
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "character", "character.tree");

		if(!Files.exists(this.treeFilePath)) {
			throw new Exception(this.treeFilePath.toString() + ":パスが存在しません");
		}

	}

	/**
	 * Builds the tree in two passes. The first pass reads every line, makes an item for each
	 * folder and groups all entries by parent ID. The second pass attaches each group either to
	 * the returned root or to its folder. Because every folder exists before linking starts, a
	 * child may appear in the file before its parent. A group whose parent ID is neither root nor
	 * a known folder is skipped.
	 */
	public FilterableTreeItem<CharacterCellModel> loadData() throws Exception {
		// The returned root holds a default model and is not itself a line in the file.
		CharacterCellModel nodeModel = new CharacterCellModel();
		FilterableTreeItem<CharacterCellModel> nodeRoot = new FilterableTreeItem<>(nodeModel);

		List<String> lines = Files.readAllLines(treeFilePath,utf8);

		HashMap<String, FilterableTreeItem<CharacterCellModel>> dicDir = new HashMap<>();
		HashMap<String, ArrayList<MyCellModel>> dicFile = new HashMap<>();

		for(String row : lines) {

			// Limit -1 keeps trailing empty fields, so the last two positions stay the parent ID
			// and the type even when those fields are blank.
			String[] data = row.split(",",-1);

			String UUID = data[0];
			String parentUUID = data[data.length - 2];
			String fileType = data[data.length - 1];
			// The name is cut from between the first comma and the last two, so names may contain
			// commas. For example, a1,Hero, the,root,F has length 19, which gives substring(3,
			// 19-4-1-2 = 12), and that is Hero, the.
			String name = row.substring(UUID.length() + 1, row.length() - parentUUID.length() - fileType.length() - 2);

			MyCellModel myModel = new MyCellModel(UUID, name, parentUUID, fileType);
			// Folder items are made here and kept by ID so the second pass can both nest children
			// into them and place them under their own parent.
			if("D".equals(fileType)) {
				CharacterCellModel cellModel = new CharacterCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<CharacterCellModel> itemDir = new FilterableTreeItem<>(cellModel);
				dicDir.put(UUID, itemDir);


			}

			// Each parent ID keeps its children in file order, and this becomes the sibling order
			// in the tree.
			ArrayList<MyCellModel> list = null;
			if(dicFile.containsKey(parentUUID)) {
				list = dicFile.get(parentUUID);
				list.add(myModel);
			} else {
				list = new ArrayList<MyCellModel>();
				list.add(myModel);
			}
			dicFile.put(parentUUID, list);
		}

		for(Map.Entry<String, ArrayList<MyCellModel>> entry : dicFile.entrySet()) {

			FilterableTreeItem<CharacterCellModel> parentItem = null;

			// Top-level entries go straight under the returned root.
			if("root".equals(entry.getKey())) {

				for(MyCellModel m : entry.getValue()) {
					FilterableTreeItem<CharacterCellModel> item = null;
					if("F".equals(m.fileType)) {
						CharacterCellModel cellModel = new CharacterCellModel(FileType.FILE, m.UUID , m.name);

						cellModel.setTags(initTags(m.UUID));

						item = new FilterableTreeItem<>(cellModel);
					} else {
						item = dicDir.get(m.UUID);
					}
					nodeRoot.getInternalChildren().add(item);
				}

			} else {

				// Only folders read in the first pass can receive children, so entries listed
				// under a file ID are left out.
				if(dicDir.containsKey(entry.getKey())) {
					 parentItem = dicDir.get(entry.getKey());

					for(MyCellModel m : entry.getValue()) {
						FilterableTreeItem<CharacterCellModel> item = null;
						if("F".equals(m.fileType)) {
							CharacterCellModel cellModel = new CharacterCellModel(FileType.FILE, m.UUID, m.name);

							cellModel.setTags(initTags(m.UUID));

							item = new FilterableTreeItem<>(cellModel);
						} else {
							item = dicDir.get(m.UUID);
						}
						parentItem.getInternalChildren().add(item);
					}
				}
			}
		}

		return nodeRoot;

	}

	/**
	 * Returns the tags string stored for a node ID, or an empty string when there is none. The
	 * series TagsModel is loaded on the first call. If loading fails, the error is printed, an
	 * empty string is returned and the next call tries to load again.
	 */
	private String initTags(String UUID) {
		String tags = "";

		if (model == null) {
			try {
				model = new TagsDAO(seriesName).loadData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		if (model != null && model.getTags().containsKey(UUID)) {
			tags = model.getTags().get(UUID);
		}
		return tags;
	}

	/**
	 * Rebuilds the whole file from the tree, one line per node in pre-order, so each parent line
	 * comes before its children. The top level gets root as its parent ID, and the name column is
	 * the model's toString(). The current file is first moved to a .temp name and a new file is
	 * then written. If writing throws, the .temp file is moved back into place and the error is
	 * rethrown; on success the .temp file is deleted.
	 */
	public void saveData(FilterableTreeItem<CharacterCellModel> root) throws Exception {
		ArrayList<String> list = new ArrayList<>();
		String line;

		for (TreeItem<CharacterCellModel> item : root.getInternalChildren()) {

			CharacterCellModel temp = item.getValue();

			if (temp.getFileType() == FileType.DIRECTORY) {
				line = temp.getID() + "," + temp.toString() + "," + "root" + "," + "D";
			} else {
				line = temp.getID() + "," + temp.toString() + "," + "root" + "," + "F";
			}
			list.add(line);

			// Children are read through getInternalChildren after a cast, so every node in the
			// tree has to be a FilterableTreeItem.
			for (TreeItem<CharacterCellModel> child : ((FilterableTreeItem<CharacterCellModel>) item).getInternalChildren()) {
				setSaveData(list, temp.getID(), child);
			}
		}

		Path temp = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch (Exception ex) {
			Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			ex.printStackTrace();
			throw ex;
		}
		Files.deleteIfExists(temp);
	}

	/**
	 * Adds one line for the node under the given parent ID, then recurses with this node's ID as
	 * the parent, which gives depth-first pre-order.
	 */
	private void setSaveData(ArrayList<String> list, String parentUUID, TreeItem<CharacterCellModel> item) {
		String line;
		CharacterCellModel model = item.getValue();

		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
		} else {
			line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
		}
		list.add(line);
		for (TreeItem<CharacterCellModel> child : ((FilterableTreeItem<CharacterCellModel>) item).getInternalChildren()) {
			setSaveData(list, model.getID(), child);
		}
	}

	public void init() {

	}

	/**
	 * Holds one parsed line of the tree file between the two passes of loadData.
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
}
