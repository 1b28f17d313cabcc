/*
 * Reads and writes a series' city tree, stored as a UTF-8 text file with one node per line in the
 * form ID,name,parentID,type, where type is D for a folder and F for a file. Loading parses every
 * line and groups the rows by parent ID. It then links the rows under a single root item and looks
 * up tags for file nodes in the series tag data, which is fetched once per instance. Saving walks
 * the tree depth-first and rewrites the whole file in the same format.
 */
package co.weldebex.view.series.city.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.city.CityCellModel;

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

public class CityTreeDAO {

  //ファイル読み込み時のキャラクターコード
  static final Charset utf8 = Charset.forName("UTF-8");

  private Path treeFilePath;
  private String seriesName;
  private TagsModel model;

  public CityTreeDAO(String seriesName) throws Exception {
    this.seriesName = seriesName;
    treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),"city","city.tree");
    if(!Files.exists(treeFilePath)) throw new Exception(treeFilePath.toString() + ":パスが存在しません");
  }

  /**
   *　本データからTreeItemを作成する。
   * @return ルートのTreeItem
   */
  public FilterableTreeItem<CityCellModel> loadData() throws Exception {

    CityCellModel rootModel = new CityCellModel();
    FilterableTreeItem<CityCellModel> root = new FilterableTreeItem<CityCellModel>(rootModel);
    List<String> lines = Files.readAllLines(treeFilePath,utf8);
    HashMap<String,FilterableTreeItem<CityCellModel>> dirMap = new HashMap<String,FilterableTreeItem<CityCellModel>>();
    HashMap<String,ArrayList<MyCellModel>> treeMap = new HashMap<String,ArrayList<MyCellModel>>();

    for (String line : lines) {
      // The -1 limit keeps trailing empty fields in place. A line needs at least three fields,
      // otherwise copyOfRange throws and the whole load fails.
      String[] fields = line.split(",", -1);

      String UUID = fields[0];
      // The name is everything between the ID and the last two fields, joined back with commas.
      // For example, "a1,North,East,root,F" gives ID a1, name "North,East", parent root and type
      // F.
      String name = String.join(",", Arrays.copyOfRange(fields, 1, fields.length - 2));
      String parentUUID = fields[fields.length - 2];
      String fileType = fields[fields.length - 1];
      MyCellModel cellModel = new MyCellModel(UUID,name,parentUUID,fileType);

      // Folder items are made in this first pass and kept by ID, so the second pass can attach
      // children to them in whatever order the lines appear in the file.
      if ("D".equals(fileType)) {
        CityCellModel model = new CityCellModel(FileType.DIRECTORY,UUID,name);
        FilterableTreeItem<CityCellModel> item = new FilterableTreeItem<>(model);
        dirMap.put(UUID, item);
      }

      ArrayList<MyCellModel> modelList = null;
      if(treeMap.containsKey(parentUUID)) {
        modelList = treeMap.get(parentUUID);
        modelList.add(cellModel);
      } else {
        modelList = new ArrayList<MyCellModel>();
        modelList.add(cellModel);
      }
      treeMap.put(parentUUID,modelList);

    }

    for(Map.Entry<String, ArrayList<MyCellModel>> ent : treeMap.entrySet()) {
      FilterableTreeItem<CityCellModel> parentItem = null;
      if("root".equals(ent.getKey())) {
        parentItem = root;
      } else {
        // Rows whose parent is neither "root" nor a known folder ID are skipped and left out of
        // the result.
        if(dirMap.containsKey(ent.getKey())) {
          parentItem = dirMap.get(ent.getKey());
        } else {
          continue;
        }
      }

      for(MyCellModel model : ent.getValue()) {
        FilterableTreeItem<CityCellModel> item = null;
        if ("F".equals(model.fileType)) {
          CityCellModel modelf = new CityCellModel(FileType.FILE,model.UUID,model.name);
          modelf.setTags(this.initTags(model.UUID));
          item = new FilterableTreeItem<>(modelf);
        } else {
          // Any row that is not F reuses its folder item from the first pass, which may already
          // hold, or later receive, its own children.
          item = dirMap.get(model.UUID);
        }
        parentItem.getInternalChildren().add(item);
      }
    }

    return root;
  }

  /**
   * The tag data is loaded when the first file node needs it. If loading throws, the error is
   * printed, this node gets an empty string and the next call tries again.
   */
  private String initTags(String uuid) {
    String tags = "";
    if(model == null) {
      try {
        model = new TagsDAO(seriesName).loadData();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    if(model != null && model.getTags().containsKey(uuid)) tags = model.getTags().get(uuid);
    return tags;
  }

  private class MyCellModel {
    public String UUID;
    public String name;
    public String parentUUID;
    public String fileType;
    public MyCellModel(String UUID,String name,String parentUUID,String fileType) {
      this.UUID = UUID;
      this.name = name;
      this.parentUUID = parentUUID;
      this.fileType = fileType;
    }
  }

  public void saveData(FilterableTreeItem<CityCellModel> root) throws Exception {

    ArrayList<String> lines = new ArrayList<String>();
    // Top-level nodes are written with the parent "root", the key that loadData maps back to the
    // root item.
    for(TreeItem<CityCellModel> item1 : root.getInternalChildren()) {
      CityCellModel cellModel = item1.getValue();
      String str = "";
      if(cellModel.getFileType()==FileType.DIRECTORY) str = cellModel.getID() + "," + cellModel.toString() + "," + "root" + ",D";
      else str = cellModel.getID() + "," + cellModel.toString() + "," + "root" + ",F";
      lines.add(str);
      for(TreeItem<CityCellModel> item2 : ((FilterableTreeItem<CityCellModel>) item1).getInternalChildren()) { // 第2階層からsetSaveData
        this.setSaveData(lines,cellModel.getID(),item2);
      }
    }

    Path tempFilePath = Paths.get(treeFilePath.toString() + ".temp");
    try {
      // The current file is moved aside so that a failed write can be undone, and with the target
      // gone, CREATE writes a fresh file. On failure the old file is moved back and the exception
      // rethrown. On success the copy is deleted.
      Files.move(treeFilePath,tempFilePath, StandardCopyOption.ATOMIC_MOVE);
      Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
    } catch(Exception e) {
      Files.move(tempFilePath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
      e.printStackTrace();
      throw e;
    }
    Files.deleteIfExists(tempFilePath);
  }

  /**
   * Adds the node's row, then recurses into its children with this node's ID as their parent,
   * giving the pre-order layout loadData reads. The node must be a FilterableTreeItem for the
   * cast.
   */
  private void setSaveData(ArrayList<String> lines, String parentId,TreeItem<CityCellModel> item) {

    CityCellModel cellModel = item.getValue();
    String str = "";
    if(cellModel.getFileType()==FileType.DIRECTORY) str = cellModel.getID() + "," + cellModel.toString() + "," + parentId + ",D";
    else str = cellModel.getID() + "," + cellModel.toString() + "," + parentId + ",F";
    lines.add(str);

    for(TreeItem<CityCellModel> item2 : ((FilterableTreeItem<CityCellModel>) item).getInternalChildren()) {
      this.setSaveData(lines, cellModel.getID(),item2);
    }

  }

  public void init() {
  }

}
