/*
 * Reads and writes the scenario's manuscript tree file, in which each line records one node as its
 * ID, a display name, the parent's ID and a type flag (D for directory, F for file). loadData
 * parses the file in two passes. The first builds one tree item per directory and groups every
 * record under its parent ID. The second attaches each group to the synthetic root or to its
 * directory item. saveData walks the tree depth-first and writes the same line format back,
 * keeping the old file aside until the new one is written.
 */
package co.weldebex.view.scenario.script.dao;

import co.weldebex.constant.FileType;
import co.weldebex.view.scenario.script.ScriptCellModel;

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

public class ScriptTreeDAO {

    /** 文字コード utf8 **/
    static final Charset utf8 = Charset.forName("UTF-8");

    /** ファイルオブジェクト **/
    private Path treeFilePath;

    /** シリーズ名 **/
    private String seriesName;

    /** 巻名 **/
    private String titleName;

    /** シナリオ名 **/
    private String scenarioName;

    /**
     * @param seriesName
     * @throws Exception
     */
    public ScriptTreeDAO(String seriesName, String titleName, String scenarioName) throws Exception {
        this.seriesName = seriesName;
        this.titleName = titleName;
        this.scenarioName = scenarioName;
        // The tree file lives under the scenario folder at manuscript/manuscript.tree, and
        // construction fails if it is absent, so the later read and the move in saveData can
        // assume it exists.
        treeFilePath = Utility.getPath(Utility.getScenarioPath(seriesName, titleName, scenarioName), "manuscript",
                "manuscript.tree");
        if (!Files.exists(treeFilePath)) { throw new Exception(treeFilePath.toString() + ":\u30d1\u30b9\u304c\u5b58\u5728\u3057\u307e\u305b\u3093"); }
    }

    /**
     * データの読み込み
     * 
     * @return
     * @throws Exception
     */
    public FilterableTreeItem<ScriptCellModel> loadData() throws Exception {
        // 1st Pass
        ScriptCellModel rootModel = new ScriptCellModel();
        // Entries whose parent field is "root" hang directly off this item; saveData writes only
        // its descendants, never this item itself.
        final FilterableTreeItem<ScriptCellModel> parent = new FilterableTreeItem<ScriptCellModel>(rootModel);
        List<String> lines;

        lines = Files.readAllLines(treeFilePath, utf8);

        // フォルダのデータを作成し、ハッシュに保存
        HashMap<String, FilterableTreeItem<ScriptCellModel>> dirMap = new HashMap<String, FilterableTreeItem<ScriptCellModel>>();

        HashMap<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();
        for (String line : lines) {
            // The -1 limit keeps trailing empty fields. The name is everything between the first
            // field and the last two, so "a1,Act 1, Part 2,root,D" gives the name "Act 1, Part 2",
            // the parent "root" and the type "D". Names that contain commas therefore round-trip.
            String[] data = line.split(",", -1);
            // 初回読み込み
            String UUID = data[0];
            // Each line needs at least three fields. With exactly three the name is empty, and a
            // shorter line, a blank one included, makes copyOfRange throw.
            String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
            String parentUUID = data[data.length - 2];
            String fileType = data[data.length - 1];

            ScriptCellModel cell = null;
            MyCellModel myModel = new MyCellModel(UUID, name, parentUUID, fileType);
            if ("D".equals(fileType)) {
                cell = new ScriptCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<ScriptCellModel>(cell);
                // Directory items are created up front so the second pass can attach them by UUID
                // wherever they occur in the file, whatever order parents and children appear in.
                dirMap.put(UUID, item);
            }
            ArrayList<MyCellModel> myModels = null;
            // Records are grouped by parent UUID in file order, and that order becomes the child
            // order within each parent.
            if (treeMap.containsKey(parentUUID)) {
                myModels = treeMap.get(parentUUID);
                myModels.add(myModel);
            } else {
                myModels = new ArrayList<MyCellModel>();
                myModels.add(myModel);
            }
            treeMap.put(parentUUID, myModels);
        }

        // HashMap iteration order does not matter here, because every directory item already
        // exists and each group only appends to its own parent.
        for (Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
            FilterableTreeItem<ScriptCellModel> item = null;
            ScriptCellModel cell = null;
            if ("root".equals(entry.getKey())) {
                for (MyCellModel model : entry.getValue()) {
                    if ("F".equals(model.fileType)) {
                        cell = new ScriptCellModel(FileType.FILE, model.UUID, model.name);
                        item = new FilterableTreeItem<ScriptCellModel>(cell);
                    } else {
                        // A directory reuses the item from the first pass, so its own children,
                        // attached when its UUID's group is handled, stay with it.
                        item = dirMap.get(model.UUID);
                    }
                    parent.getInternalChildren().add(item);
                }
            } else if (dirMap.containsKey(entry.getKey())) {
                FilterableTreeItem<ScriptCellModel> dir = dirMap.get(entry.getKey());
                for (MyCellModel model : entry.getValue()) {
                    if ("F".equals(model.fileType)) {
                        cell = new ScriptCellModel(FileType.FILE, model.UUID, model.name);
                        item = new FilterableTreeItem<ScriptCellModel>(cell);
                    } else {
                        item = dirMap.get(model.UUID);
                    }
                    dir.getInternalChildren().add(item);
                }
            }
        }
        return parent;
    }

    /**
     * データの書き込み
     * 
     * @param root
     * @throws Exception
     */
    public void saveData(final FilterableTreeItem<ScriptCellModel> root) throws Exception {

        ScriptCellModel cell;
        ArrayList<String> datas = new ArrayList<String>();

        // Top-level children are written with the parent "root" and their descendants through
        // setSaveData. The result is a pre-order listing that loadData can rebuild.
        for (TreeItem<ScriptCellModel> item : root.getInternalChildren()) {
            cell = item.getValue();
            String line;
            if (cell.getFileType() == FileType.DIRECTORY) {
                line = cell.getID() + "," + cell.toString() + "," + "root" + "," + "D";
            } else {
                line = cell.getID() + "," + cell.toString() + "," + "root" + "," + "F";
            }
            datas.add(line);
            // Every item below the root is cast to FilterableTreeItem, so the tree must be built
            // from that type throughout, as loadData does.
            for (TreeItem<ScriptCellModel> child : ((FilterableTreeItem<ScriptCellModel>) item).getInternalChildren()) {
                setSaveData(datas, cell.getID(), child);
            }
        }

        // 元ファイルを一時ファイルへ退避してから書き込み、失敗時は元に戻す
        Path backup = Paths.get(treeFilePath.toString() + ".temp");
        try {
            // The original is moved aside first, so the target path is free and a failed write can
            // be undone by moving it back.
            Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
            // CREATE is enough here, since the path no longer exists after the move and the file
            // is written fresh.
            Files.write(treeFilePath, datas, utf8, StandardOpenOption.CREATE);
        } catch (Exception ex) {
            // On any failure the backup is restored and the exception is rethrown to the caller.
            Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            ex.printStackTrace();
            throw ex;
        }
        // The backup is removed only after a successful write.
        Files.deleteIfExists(backup);
    }

    /**
     * @param datas
     * @param parentUUID
     * @param item
     */

    private void setSaveData(ArrayList<String> datas, String parentUUID,
            final TreeItem<ScriptCellModel> item) {
        ScriptCellModel cell;

        cell = item.getValue();

        String line;
        if (cell.getFileType() == FileType.DIRECTORY) {
            // Nested items record their parent's ID instead of "root", which is how loadData
            // places them back under the right directory.
            line = cell.getID() + "," + cell.toString() + "," + parentUUID + "," + "D";
        } else {
            line = cell.getID() + "," + cell.toString() + "," + parentUUID + "," + "F";
        }
        datas.add(line);

        // 子階層を再帰的に処理
        for (TreeItem<ScriptCellModel> child : ((FilterableTreeItem<ScriptCellModel>) item).getInternalChildren()) {
            setSaveData(datas, cell.getID(), child);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * ツリーファイル1行分のデータクラス
     */
    private class MyCellModel {
        /** UUID */
        public String UUID;

        /** 名前 */
        public String name;

        /** 親UUID */
        public String parentUUID;

        /** ファイルタイプ */
        public String fileType;

        /**
         * ツリーファイル1行分のデータクラス
         * 
         * @param UUID
         * @param name
         */
        public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
            this.UUID = UUID;
            this.name = name;
            // parentUUID is stored for completeness, but loadData groups records by the treeMap
            // key rather than reading this field.
            this.parentUUID = parentUUID;
            this.fileType = fileType;
        }
    }

    public void init() {
    }

}
// headers := "UUID,FILE_NAME,PARENT_UUID,FILE_TYPE"
