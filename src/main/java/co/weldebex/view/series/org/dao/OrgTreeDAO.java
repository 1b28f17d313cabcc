/*
 * Reads and writes a series' organisation tree, stored as one UTF-8 line per node in the form
 * UUID,name,parentUUID,type. The type is D for a directory or F for a file, and top-level nodes
 * have the parent root. loadData parses every line first and only then links children to the root
 * or to their parent directory, so the file need not list parents first. File nodes get their tag
 * string from a TagsModel that is loaded on first need and then kept. saveData writes the tree
 * back depth first, each parent before its children, and moves the old file aside so it can be
 * restored if the write fails.
 */
package co.weldebex.view.series.org.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.org.OrgCellModel;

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

public class OrgTreeDAO {
	/**
	 * Shared charset for both reading and writing the tree file.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");

	private Path treeFilePath;
	private String seriesName;
	/**
	 * Tag data cached by initTags; stays null until a file node first needs tags, and again after
	 * each failed load.
	 */
	private TagsModel model;

	/**
	 * @param seriesName
	 * @throws Exception
	 */
	public OrgTreeDAO(String seriesName) throws Exception {
		this.seriesName = seriesName;
		this.treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),
				"org", "org.tree");

		// Fails at construction, so loadData and saveData start from a tree file that existed; the
		// message says the path does not exist.
		if (!Files.exists(treeFilePath)) {
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	public FilterableTreeItem<OrgCellModel> loadData() throws Exception {
		OrgCellModel rootModel = new OrgCellModel();
		FilterableTreeItem<OrgCellModel> rootNode = new FilterableTreeItem<OrgCellModel>(rootModel);
		
		List<String> lines = Files.readAllLines(this.treeFilePath, utf8);
		Map<String, FilterableTreeItem<OrgCellModel>> dirMap = new HashMap<String, FilterableTreeItem<OrgCellModel>>();
		Map<String, ArrayList<MyCellModel>> parentMap = new HashMap<String, ArrayList<MyCellModel>>();
		
		for (String line : lines) {
			// The -1 limit keeps empty fields, the last two fields are taken as parent and type,
			// and everything between the first field and those two is rejoined as the name, so
			// names may contain commas. Example: a1,My, Town,root,F gives name My, Town, parent
			// root, type F. A blank line splits to one field and makes copyOfRange throw.
			String[] split = line.split(",", -1);
			String UUID = split[0];
			String name = String.join(",", Arrays.copyOfRange(split, 1, split.length - 2));
			String parentUUID = split[split.length - 2];
			String fileType = split[split.length - 1];
			MyCellModel model = new MyCellModel(UUID, name, parentUUID, fileType);
			
			// Directory items are built in this first pass so that children read before their
			// directory can still find it in the second pass.
			if("D".equals(fileType)) {
				OrgCellModel cellModel = new OrgCellModel(FileType.DIRECTORY, UUID, name);
				FilterableTreeItem<OrgCellModel> item = new FilterableTreeItem<OrgCellModel>(cellModel);
				dirMap.put(UUID, item);
			}
			
			//group entries by parent UUID
			ArrayList<MyCellModel> list = null;
			// Lists grow in file order, so siblings are attached in the order they were read.
			if(parentMap.containsKey(parentUUID)) {
				list = parentMap.get(parentUUID);
				list.add(model);
			} else {
				list = new ArrayList<MyCellModel>();
				list.add(model);
			}
			parentMap.put(parentUUID, list);
		}
		
		//attach children to the root or to their parent directory
		for(Map.Entry<String, ArrayList<MyCellModel>> entry : parentMap.entrySet()) {
			FilterableTreeItem<OrgCellModel> parentItem = null;
			
			// Entries under root go straight onto the root node; the others attach only if their
			// parent UUID names a directory, so children of a file or of an unknown UUID are left
			// out of the tree.
			if("root".equals(entry.getKey())) {
				for(MyCellModel model : entry.getValue()) {
					FilterableTreeItem<OrgCellModel> childItem = null;
					if("F".equals(model.fileType)) {
						OrgCellModel cellModel = new OrgCellModel(FileType.FILE, model.UUID, model.name);
						// Each file cell carries its tag string; a UUID with no tag entry gets an
						// empty string.
						String tags = initTags(model.UUID);
						cellModel.setTags(tags);

						childItem = new FilterableTreeItem<OrgCellModel>(cellModel);
					} else {
						// A D entry reuses the item built in the first pass, so it keeps its own
						// children wherever it is attached.
						childItem = dirMap.get(model.UUID);
					}
					
					rootNode.getInternalChildren().add(childItem);
					
				}
			} else {
				if (dirMap.containsKey(entry.getKey())) {
					parentItem = dirMap.get(entry.getKey());

					for (MyCellModel model : entry.getValue()) {
						FilterableTreeItem<OrgCellModel> childItem = null;

						if ("F".equals(model.fileType)) {
							OrgCellModel cellModel = new OrgCellModel(
									FileType.FILE, model.UUID, model.name);
							String tags = initTags(model.UUID);
							cellModel.setTags(tags);

							childItem = new FilterableTreeItem<OrgCellModel>(
									cellModel);
						} else {
							childItem = dirMap.get(model.UUID);
						}

						parentItem.getInternalChildren().add(childItem);
					}
				}
			}
			
		}
		
		return rootNode;
	}
	
	/**
	 * Returns the tags for UUID, or an empty string; loads the TagsModel on the first call and, if
	 * that throws, logs it and tries again on the next call.
	 */
	private String initTags(String UUID) {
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

	public void saveData(FilterableTreeItem<OrgCellModel> rootNode) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		
		// Only direct root children are written with parent root; deeper levels go through
		// setSaveData.
		for(Object obj : rootNode.getInternalChildren()) {
			TreeItem<OrgCellModel> item = (TreeItem<OrgCellModel>) obj;
			OrgCellModel model = item.getValue();
			String line = "";
			
			//UUID,name,parentUUID,fileType(D,F)
			if(model.getFileType() == FileType.DIRECTORY) {
				// The name comes from toString, so a name with commas is written as is and read
				// back by loadData's rejoin.
				line = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
			} else {

				line = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
			}
			
			list.add(line);
			
			for(Object obj1 : ((FilterableTreeItem<OrgCellModel>) item).getInternalChildren()) {
				TreeItem<OrgCellModel> child = (TreeItem<OrgCellModel>)obj1;

				setSaveData(list, model.getID(), child);
			}
		}

		// The old file is moved to a .temp sibling first; if writing the new one throws, the old
		// file is moved back and the exception rethrown.
		Path temp = Paths.get(treeFilePath.toString() + ".temp");
		try {
			Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
			Files.write(treeFilePath, list, utf8, StandardOpenOption.CREATE);
		} catch(Exception e) {
			Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
		}
		
		//temporary file delete
		Files.deleteIfExists(temp);
	}
	
	/**
	 * Appends one line for item under parentID, then recurses into its children with item's ID as
	 * their parent, giving a pre-order listing in which every parent comes before its children.
	 */
	private void setSaveData(ArrayList<String> list, String parentID, TreeItem<OrgCellModel> item) {
		OrgCellModel model = item.getValue();
		String line = "";
		
		//UUID,name,parentUUID,fileType(D,F)
		if(model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString() + "," + parentID + "," + "D";
		} else {

			line = model.getID() + "," + model.toString() + "," + parentID + "," + "F";
		}
		
		list.add(line);
		
		for(Object obj : ((FilterableTreeItem<OrgCellModel>) item).getInternalChildren()) {
			TreeItem<OrgCellModel> child = (TreeItem<OrgCellModel>) obj;
			setSaveData(list, model.getID(), child);
		}
	}

	public void init() {
	}
	
	/**
	 * One parsed line, held until the second pass of loadData decides where it attaches.
	 */
	private class MyCellModel{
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
