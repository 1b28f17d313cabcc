package co.weldebex.view.series.week.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.week.WeekCellModel;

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

public class WeekTreeDAO {
    static final Charset utf8 = Charset.forName("UTF-8");

    private Path treeFilePath;
    private String seriesName;
    private TagsModel model;

    public WeekTreeDAO(final String seriesName) throws Exception {
        this.seriesName = seriesName;

        treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "week", "week.tree");

        if (!Files.exists(treeFilePath)) {
            throw new Exception(treeFilePath.toString() + ":パスが存在しません");
        }

    }

    public FilterableTreeItem<WeekCellModel> loadData() throws Exception {
        WeekCellModel model = new WeekCellModel();
        FilterableTreeItem<WeekCellModel> root = new FilterableTreeItem<WeekCellModel>(model);

        List<String> lines = Files.readAllLines(treeFilePath, utf8);

        Map<String, FilterableTreeItem<WeekCellModel>> itemMap = new HashMap<String, FilterableTreeItem<WeekCellModel>>();
        Map<String, ArrayList<MyCellModel>> fileList = new HashMap<String, ArrayList<MyCellModel>>();

        for (String s : lines) {
            // line format: UUID,name,parentUUID,fileType(D/F)
            String[] split = s.split(",", -1);

            String UUID = split[0];
            String name = String.join(",", Arrays.copyOfRange(split, 1, split.length - 2));

            String parentUUID = split[split.length - 2];
            String fileType = split[split.length - 1];

            MyCellModel cellModel = new MyCellModel(UUID, name, parentUUID, fileType);

            if ("D".equals(fileType)) {
                WeekCellModel sectionCellModel = new WeekCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<WeekCellModel> item = new FilterableTreeItem<WeekCellModel>(sectionCellModel);
                itemMap.put(UUID, item);
            }

            ArrayList<MyCellModel> treeItems = null;

            if (fileList.containsKey(parentUUID)) {
                treeItems = fileList.get(parentUUID);
                treeItems.add(cellModel);
            } else {
                treeItems = new ArrayList<MyCellModel>();
                treeItems.add(cellModel);
            }

            fileList.put(parentUUID, treeItems);

        }

        for (java.util.Map.Entry<String, ArrayList<MyCellModel>> entry : fileList.entrySet()) {

            FilterableTreeItem<WeekCellModel> item = null;

            String UUID = entry.getKey();

            if ("root".equals(UUID)) {
                for (MyCellModel m : entry.getValue()) {

                    FilterableTreeItem<WeekCellModel> treeItem = null;

                    if ("F".equals(m.fileType)) {
                        WeekCellModel cellModel = new WeekCellModel(FileType.FILE, m.UUID, m.name);
                        cellModel.setTags(initTags(m.UUID));
                        treeItem = new FilterableTreeItem<WeekCellModel>(cellModel);
                    } else {
                        treeItem = itemMap.get(m.UUID);
                    }

                    root.getInternalChildren().add(treeItem);
                }
            } else {
                if (itemMap.containsKey(entry.getKey())) {
                    item = itemMap.get(entry.getKey());
                } else {
                    continue;
                }

                for (MyCellModel m : entry.getValue()) {

                    FilterableTreeItem<WeekCellModel> treeItem = null;

                    if ("F".equals(m.fileType)) {
                        WeekCellModel cellModel = new WeekCellModel(FileType.FILE, m.UUID, m.name);
                        cellModel.setTags(initTags(m.UUID));
                        treeItem = new FilterableTreeItem<WeekCellModel>(cellModel);
                    } else {
                        treeItem = itemMap.get(m.UUID);
                    }

                    item.getInternalChildren().add(treeItem);
                }
            }

        }

        return root;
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

    public void saveData(FilterableTreeItem<WeekCellModel> track) throws Exception {
        ArrayList<String> lines = new ArrayList<String>();
        String text = null;

        for (TreeItem<WeekCellModel> section : track.getInternalChildren()) {
            WeekCellModel sectionCellModel = section.getValue();

            if (sectionCellModel.getFileType() == FileType.DIRECTORY) {
                text = sectionCellModel.getID() + "," + sectionCellModel.toString() + "," + "root" + ","
                        + "D";
            } else {
                text = sectionCellModel.getID() + "," + sectionCellModel.toString() + "," + "root" + ","
                        + "F";
            }

            lines.add(text);

            for (TreeItem<WeekCellModel> alphabet : ((FilterableTreeItem<WeekCellModel>) section).getInternalChildren()) {
                setSaveData(lines, sectionCellModel.getID(), alphabet);
            }
        }

        Path tempPath = Paths.get(treeFilePath.toString() + ".temp");

        try {
            Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
            Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
        } catch (Exception e) {
            Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            e.printStackTrace();
            throw e;
        }

        Files.deleteIfExists(tempPath);
    }

    private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<WeekCellModel> track) {
        WeekCellModel cellModel = track.getValue();
        String text = null;

        if (cellModel.getFileType() == FileType.DIRECTORY) {
            text = cellModel.getID() + "," + cellModel.toString() + "," + parentID + "," + "D";
        } else {
            text = cellModel.getID() + "," + cellModel.toString() + "," + parentID + "," + "F";
        }

        lines.add(text);

        for (TreeItem<WeekCellModel> child : ((FilterableTreeItem<WeekCellModel>) track).getInternalChildren()) {
            setSaveData(lines, cellModel.getID(), child);
        }
    }

    public void init() {

    }

    @SuppressWarnings("unused")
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
