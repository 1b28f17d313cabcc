/*
 * Reads and writes the week tree of one series: a flat UTF-8 text file in which each line holds an
 * ID, a display name, the parent ID (or "root") and D or F for directory or file. loadData parses
 * it in two passes. The first pass makes a tree item for every directory and groups all lines by
 * parent; the second hangs each group under its parent item, building file items with their tags.
 * saveData walks the tree depth first and writes the same line format back, keeping the old file
 * aside until the write succeeds.
 */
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
    /**
     * Used for both reading and writing, so the tree file round-trips with the same encoding.
     */
    static final Charset utf8 = Charset.forName("UTF-8");

    /**
     * Points to <series path>/week/week.tree; the constructor throws if it does not exist.
     */
    private Path treeFilePath;
    private String seriesName;
    /**
     * Tag data for the series, loaded on the first initTags call and then reused for every later
     * file line.
     */
    private TagsModel model;

    public WeekTreeDAO(final String seriesName) throws Exception {
        this.seriesName = seriesName;

        treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "week", "week.tree");

        // Failing here means loadData and saveData are never reached for a series without a tree
        // file.
        if (!Files.exists(treeFilePath)) {
            throw new Exception(treeFilePath.toString() + ":パスが存在しません");
        }

    }

    /**
     * Builds a new tree on every call. Directory items already exist before the second pass, so a
     * child can be attached to its parent whichever group the HashMap yields first. Children keep
     * the order their lines have in the file.
     */
    public FilterableTreeItem<WeekCellModel> loadData() throws Exception {
        WeekCellModel model = new WeekCellModel();
        // Top node of the returned tree; entries whose parent field is "root" become its children.
        FilterableTreeItem<WeekCellModel> root = new FilterableTreeItem<WeekCellModel>(model);

        List<String> lines = Files.readAllLines(treeFilePath, utf8);

        // Maps a directory ID to its tree item; only D lines are stored here, so a file ID never
        // acts as a parent.
        Map<String, FilterableTreeItem<WeekCellModel>> itemMap = new HashMap<String, FilterableTreeItem<WeekCellModel>>();
        // Maps a parent ID to the parsed lines of its children, in file order.
        Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();

        for (String line : lines) {
            // line format: UUID,name,parentUUID,fileType(D/F)
            String[] split = line.split(",", -1);

            // The -1 limit keeps trailing empty fields. Each line needs at least three fields;
            // with fewer, copyOfRange below throws.
            String UUID = split[0];
            // The name is everything between the first field and the last two, rejoined with
            // commas, so names containing commas survive: "a1,My, Note,root,F" splits into five
            // fields and gives name "My, Note", parent "root", type "F".
            String name = String.join(",", Arrays.copyOfRange(split, 1, split.length - 2));

            String parentUUID = split[split.length - 2];
            String fileType = split[split.length - 1];

            MyCellModel cellModel = new MyCellModel(UUID, name, parentUUID, fileType);

            // Only directories get an item here; file items are built in the second pass, where
            // their tags are loaded.
            if ("D".equals(fileType)) {
                WeekCellModel dirModel = new WeekCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<WeekCellModel> item = new FilterableTreeItem<WeekCellModel>(dirModel);
                itemMap.put(UUID, item);
            }

            ArrayList<MyCellModel> models = null;

            if (treeMap.containsKey(parentUUID)) {
                models = treeMap.get(parentUUID);
                models.add(cellModel);
            } else {
                models = new ArrayList<MyCellModel>();
                models.add(cellModel);
            }

            // Needed for the new-list branch; for an existing list it stores the same list again.
            treeMap.put(parentUUID, models);

        }

        for (java.util.Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {

            FilterableTreeItem<WeekCellModel> item = null;

            String UUID = entry.getKey();

            // "root" is the parent marker that saveData writes for top-level entries.
            if ("root".equals(UUID)) {
                for (MyCellModel m : entry.getValue()) {

                    FilterableTreeItem<WeekCellModel> treeItem = null;

                    if ("F".equals(m.fileType)) {
                        WeekCellModel cellModel = new WeekCellModel(FileType.FILE, m.UUID, m.name);
                        cellModel.setTags(initTags(m.UUID));
                        treeItem = new FilterableTreeItem<WeekCellModel>(cellModel);
                    } else {
                        // Reuses the directory item from the first pass, so that directory's own
                        // children end up under the same object wherever it is attached.
                        treeItem = itemMap.get(m.UUID);
                    }

                    root.getInternalChildren().add(treeItem);
                }
            } else {
                if (itemMap.containsKey(entry.getKey())) {
                    item = itemMap.get(entry.getKey());
                } else {
                    // Children whose parent ID is not a known directory are dropped from the tree.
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

    /**
     * Returns the tag string stored for this ID, or an empty string when none is stored or the
     * tags could not be loaded. A failed load leaves model null, so the next call tries again.
     */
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

    /**
     * Writes top-level items with parent "root" and passes each of their subtrees to setSaveData,
     * so every parent line precedes its children. Names come from toString unescaped; loadData
     * rejoins the middle fields, so commas in names still read back.
     */
    public void saveData(FilterableTreeItem<WeekCellModel> root) throws Exception {
        ArrayList<String> lines = new ArrayList<String>();
        String text = null;

        for (TreeItem<WeekCellModel> item : root.getInternalChildren()) {
            WeekCellModel model = item.getValue();

            if (model.getFileType() == FileType.DIRECTORY) {
                text = model.getID() + "," + model.toString() + "," + "root" + ","
                        + "D";
            } else {
                text = model.getID() + "," + model.toString() + "," + "root" + ","
                        + "F";
            }

            lines.add(text);

            for (TreeItem<WeekCellModel> child : ((FilterableTreeItem<WeekCellModel>) item).getInternalChildren()) {
                setSaveData(lines, model.getID(), child);
            }
        }

        // The previous contents sit in a ".temp" file next to the tree file during the write.
        Path tempPath = Paths.get(treeFilePath.toString() + ".temp");

        try {
            // Moving the old file away first means the write creates a new file. If either step
            // throws, the old file is moved back and the error goes to the caller.
            Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
            Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
        } catch (Exception e) {
            Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            e.printStackTrace();
            throw e;
        }

        // Reached only after a successful write, so the backup is no longer needed.
        Files.deleteIfExists(tempPath);
    }

    /**
     * Appends one line for item under parentID, then recurses into its children with item's ID as
     * their parent.
     */
    private void setSaveData(ArrayList<String> lines, String parentID, TreeItem<WeekCellModel> item) {
        WeekCellModel cellModel = item.getValue();
        String text = null;

        if (cellModel.getFileType() == FileType.DIRECTORY) {
            text = cellModel.getID() + "," + cellModel.toString() + "," + parentID + "," + "D";
        } else {
            text = cellModel.getID() + "," + cellModel.toString() + "," + parentID + "," + "F";
        }

        lines.add(text);

        for (TreeItem<WeekCellModel> child : ((FilterableTreeItem<WeekCellModel>) item).getInternalChildren()) {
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
