/*
 * Reads and writes the title tree file of one series, where each line holds an ID, a display name,
 * the parent's ID or "root", and D or F for directory or file. Loading runs in two passes: it
 * first parses every line into directory items and per-parent lists, then attaches each list under
 * its parent, so lines may come in any order. Saving walks the tree depth-first and writes one
 * line per node, with parents before their children. It swaps the file through a temporary copy.
 */
package co.weldebex.view.series.title.dao;

import co.weldebex.constant.FileType;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.series.title.TitleCellModel;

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
import java.util.Set;

import javafx.scene.control.TreeItem;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

/**
 * タイトルツリーＤＡＯ（title.tree の読み書き）
 */
public class TitleTreeDAO {

    /**
     * Used for both reading and writing, so names with non-ASCII characters survive a load and
     * save round trip.
     */
    static final Charset utf8 = Charset.forName("UTF-8");

    /** ツリーファイルパス */
    private Path treeFilePath;


    /**
     * Resolves workspace/seriesName/title/title.tree and fails at once if that file is missing. A
     * caller therefore cannot load a series that has no tree file. The exception text is the path
     * followed by a fixed message.
     */
    public TitleTreeDAO(String seriesName) throws Exception {
        // パス
        String workspacePath = ResourceManager.getInstance().getWorkspaceDir();
        this.treeFilePath = Utility.getPath(workspacePath, seriesName, "title", "title.tree");
        if(!Files.exists(this.treeFilePath)) {
            throw new Exception(this.treeFilePath.toString() + ":\u30d1\u30b9\u304c\u5b58\u5728\u3057\u307e\u305b\u3093");
        }
    }

    /**
     * データロード
     */
    public FilterableTreeItem<TitleCellModel> loadData() throws Exception {
        // The root model is a placeholder that is never written back; only its descendants appear
        // in the file.
        TitleCellModel rootModel = new TitleCellModel();
        FilterableTreeItem<TitleCellModel> rootItem = new FilterableTreeItem<TitleCellModel>(rootModel);

        // Every line needs at least two commas: the last two fields are the parent ID and the
        // type, and everything before them is the ID plus the name.
        List<String> list = Files.readAllLines(this.treeFilePath, utf8);
        // dirMap finds a directory's item by its ID; fileMap groups each parsed line under its
        // parent ID, keeping file order within each group.
        Map<String, FilterableTreeItem<TitleCellModel>> dirMap = new HashMap<>();
        Map<String, ArrayList<MyCellModel>> fileMap = new HashMap<>();
        for(String line : list) {
            String splits[] = line.split(",", -1);
            String parentDirUUID = splits[splits.length - 2];
            String fileType = splits[splits.length - 1];
            // タイトルのIDは作成時のタイトル名（カンマを含みうる）。IDと名前が同じ行は半分ずつに分ける
            String head = line.substring(0, line.length() - parentDirUUID.length() - fileType.length() - 2);
            String half = head.substring(0, head.length() / 2);
            // For "a,b,a,b,root,F" head is "a,b,a,b", half is "a,b" and the halves match, so ID
            // and name are both "a,b". For "t1,My, Title,root,D" head is "t1,My, Title", half
            // "t1,My," does not repeat, so the ID is "t1".
            String UUID = head.equals(half + "," + half) ? half : splits[0];
            // The name is whatever follows the ID and its comma, so in the second example it is
            // "My, Title" and may itself contain commas.
            String name = head.substring(UUID.length() + 1);
            MyCellModel model = new MyCellModel(UUID, name, parentDirUUID, fileType);
            // Directory items are created here, before any parent is known, so the second pass can
            // find them by ID whatever the line order is; a repeated ID keeps the last item.
            if("D".equals(fileType)) {
                TitleCellModel cellDirModel = new TitleCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<TitleCellModel> dirItem = new FilterableTreeItem<TitleCellModel>(cellDirModel);
                dirMap.put(UUID, dirItem);
            }
            // Appends to the parent's list, creating the list on first sight; the list order
            // becomes the child order in the tree.
            ArrayList<MyCellModel> models = null;
            if(fileMap.containsKey(parentDirUUID)) {
                models = fileMap.get(parentDirUUID);
                models.add(model);
            } else {
                models = new ArrayList<>();
                models.add(model);
            }
            fileMap.put(parentDirUUID, models);
        }
        // Second pass: HashMap order decides which parent is filled first, which does not change
        // the order of children under any one parent.
        Set<Map.Entry<String, ArrayList<MyCellModel>>> entryset = fileMap.entrySet();
        for(Map.Entry<String, ArrayList<MyCellModel>> entry : entryset) {
            FilterableTreeItem<TitleCellModel> parentDirItem = null;
            if("root".equals(entry.getKey())) {
                // ルートの直下の要素
                ArrayList<MyCellModel> models = entry.getValue();
                for(MyCellModel model : models) {
                    FilterableTreeItem<TitleCellModel> newItem = null;
                    if("F".equals(model.fileType)) {
                        TitleCellModel cellModel = new TitleCellModel(FileType.FILE, model.UUID, model.name);
                        newItem = new FilterableTreeItem<TitleCellModel>(cellModel);
                    } else {
                        // Directories reuse the item made in the first pass, so their own
                        // children, attached when their key is visited, travel with them.
                        newItem = dirMap.get(model.UUID);
                    }
                    rootItem.getInternalChildren().add(newItem);
                }
            } else {
                // Lines whose parent is neither root nor a known directory are dropped, and so is
                // any subtree hanging under them.
                if(!dirMap.containsKey(entry.getKey())) {
                    // 親ディレクトリが存在しない場合
                    continue;
                }
                parentDirItem = dirMap.get(entry.getKey());
                ArrayList<MyCellModel> models = entry.getValue();
                for(MyCellModel model : models) {
                    FilterableTreeItem<TitleCellModel> newItem = null;
                    if("F".equals(model.fileType)) {
                        TitleCellModel cellModel = new TitleCellModel(FileType.FILE, model.UUID, model.name);
                        newItem = new FilterableTreeItem<TitleCellModel>(cellModel);
                    } else {
                        newItem = dirMap.get(model.UUID);
                    }
                    parentDirItem.getInternalChildren().add(newItem);
                }
            }
        }
        return rootItem;
    }

    /**
     * データ保存
     */
    public void saveData(FilterableTreeItem<TitleCellModel> root) throws Exception {
        // Lines are produced in pre-order: each direct child of the root gets parent "root", then
        // its descendants follow through setSaveData. The written name is the model's toString(),
        // and every item with children must be a FilterableTreeItem for the casts to succeed.
        ArrayList<String> list = new ArrayList<>();
        for(TreeItem<TitleCellModel> rootDirItem : root.getInternalChildren()) {
            TitleCellModel childModel = rootDirItem.getValue();
            String newLine;
            if(childModel.getFileType() == FileType.DIRECTORY) {
                newLine = childModel.getID() + "," + childModel.toString() + "," + "root" + "," + "D";
            } else {
                newLine = childModel.getID() + "," + childModel.toString() + "," + "root" + "," + "F";
            }
            list.add(newLine);
            for(TreeItem<TitleCellModel> child : ((FilterableTreeItem<TitleCellModel>) rootDirItem).getInternalChildren()) {
                this.setSaveData(list, childModel.getID(), child);
            }
        }
        // The old file is first moved aside to a .temp sibling. If moving or writing throws, the
        // catch moves the temp file back onto the tree path and rethrows. The temp copy is deleted
        // only after the write has returned.
        Path tempPath = Paths.get(this.treeFilePath.toString() + ".temp");
        try {
            Files.move(this.treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
            Files.write(this.treeFilePath, list, utf8, StandardOpenOption.CREATE);
        } catch (Exception ex) {
            Files.move(tempPath, this.treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            ex.printStackTrace();
            throw ex;
        }
        Files.deleteIfExists(tempPath);
    }

    /**
     * Writes one node under the given parent ID, then recurses into its children with this node's
     * ID as their parent, so a parent's line always comes before its children's lines.
     */
    private void setSaveData(ArrayList<String> list, String parentUUID, TreeItem<TitleCellModel> item) {
        TitleCellModel model = item.getValue();
        String newLine;
        if(model.getFileType() == FileType.DIRECTORY) {
            newLine = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
        } else {
            newLine = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
        }
        list.add(newLine);
        for(TreeItem<TitleCellModel> child : ((FilterableTreeItem<TitleCellModel>) item).getInternalChildren()) {
            this.setSaveData(list, model.getID(), child);
        }
    }

    public void init() {
    }

    /**
     * Holds one parsed line between the two passes of loadData; grouping uses the fileMap key
     * rather than parentUUID.
     */
    private class MyCellModel {
        /** ID */
        public String UUID;
        /** ファイル名 */
        public String name;
        /** 親ID */
        public String parentUUID;
        /** タイプ */
        public String fileType;
        public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
            this.UUID = UUID;
            this.name = name;
            this.parentUUID = parentUUID;
            this.fileType = fileType;
        }
    }
}
