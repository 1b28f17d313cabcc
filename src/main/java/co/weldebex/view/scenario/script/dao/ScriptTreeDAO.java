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
        ScriptCellModel m = new ScriptCellModel();
        final FilterableTreeItem<ScriptCellModel> parent = new FilterableTreeItem<ScriptCellModel>(m);
        List<String> lines;

        lines = Files.readAllLines(treeFilePath, utf8);

        // フォルダのデータを作成し、ハッシュに保存
        HashMap<String, FilterableTreeItem<ScriptCellModel>> hash = new HashMap<String, FilterableTreeItem<ScriptCellModel>>();

        HashMap<String, ArrayList<MyCellModel>> models = new HashMap<String, ArrayList<MyCellModel>>();
        for (String line : lines) {
            String[] data = line.split(",", -1);
            // 初回読み込み
            String UUID = data[0];
            String name = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));
            String parentUUID = data[data.length - 2];
            String fileType = data[data.length - 1];

            ScriptCellModel cell = null;
            MyCellModel myModel = new MyCellModel(UUID, name, parentUUID, fileType);
            if ("D".equals(fileType)) {
                cell = new ScriptCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<ScriptCellModel> item = new FilterableTreeItem<ScriptCellModel>(cell);
                hash.put(UUID, item);
            }
            ArrayList<MyCellModel> myModels = null;
            if (models.containsKey(parentUUID)) {
                myModels = models.get(parentUUID);
                myModels.add(myModel);
            } else {
                myModels = new ArrayList<MyCellModel>();
                myModels.add(myModel);
            }
            models.put(parentUUID, myModels);
        }

        for (Map.Entry<String, ArrayList<MyCellModel>> e : models.entrySet()) {
            FilterableTreeItem<ScriptCellModel> item = null;
            ScriptCellModel cell = null;
            if ("root".equals(e.getKey())) {
                for (MyCellModel m2 : e.getValue()) {
                    if ("F".equals(m2.fileType)) {
                        cell = new ScriptCellModel(FileType.FILE, m2.UUID, m2.name);
                        item = new FilterableTreeItem<ScriptCellModel>(cell);
                    } else {
                        item = hash.get(m2.UUID);
                    }
                    parent.getInternalChildren().add(item);
                }
            } else if (hash.containsKey(e.getKey())) {
                FilterableTreeItem<ScriptCellModel> dir = hash.get(e.getKey());
                for (MyCellModel m2 : e.getValue()) {
                    if ("F".equals(m2.fileType)) {
                        cell = new ScriptCellModel(FileType.FILE, m2.UUID, m2.name);
                        item = new FilterableTreeItem<ScriptCellModel>(cell);
                    } else {
                        item = hash.get(m2.UUID);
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
     * @param parentModel
     * @throws Exception
     */
    public void saveData(final FilterableTreeItem<ScriptCellModel> parentModel) throws Exception {

        ScriptCellModel cell;
        ArrayList<String> datas = new ArrayList<String>();

        for (TreeItem<ScriptCellModel> item : parentModel.getInternalChildren()) {
            cell = item.getValue();
            String line;
            if (cell.getFileType() == FileType.DIRECTORY) {
                line = cell.getID() + "," + cell.toString() + "," + "root" + "," + "D";
            } else {
                line = cell.getID() + "," + cell.toString() + "," + "root" + "," + "F";
            }
            datas.add(line);
            for (TreeItem<ScriptCellModel> item2 : ((FilterableTreeItem<ScriptCellModel>) item).getInternalChildren()) {
                setSaveData(datas, cell.getID(), item2);
            }
        }

        // 元ファイルを一時ファイルへ退避してから書き込み、失敗時は元に戻す
        Path backup = Paths.get(treeFilePath.toString() + ".temp");
        try {
            Files.move(treeFilePath, backup, StandardCopyOption.ATOMIC_MOVE);
            Files.write(treeFilePath, datas, utf8, StandardOpenOption.CREATE);
        } catch (Exception ex) {
            Files.move(backup, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            ex.printStackTrace();
            throw ex;
        }
        Files.deleteIfExists(backup);
    }

    /**
     * @param datas
     * @param parentUUID
     * @param parentModel
     */

    private void setSaveData(ArrayList<String> datas, String parentUUID,
            final TreeItem<ScriptCellModel> parentModel) {
        ScriptCellModel cell;

        cell = parentModel.getValue();

        String line;
        if (cell.getFileType() == FileType.DIRECTORY) {
            line = cell.getID() + "," + cell.toString() + "," + parentUUID + "," + "D";
        } else {
            line = cell.getID() + "," + cell.toString() + "," + parentUUID + "," + "F";
        }
        datas.add(line);

        // 子階層を再帰的に処理
        for (TreeItem<ScriptCellModel> scene : ((FilterableTreeItem<ScriptCellModel>) parentModel).getInternalChildren()) {
            setSaveData(datas, cell.getID(), scene);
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
            this.parentUUID = parentUUID;
            this.fileType = fileType;
        }
    }

    public void init() {
    }

}
// headers := "UUID,FILE_NAME,PARENT_UUID,FILE_TYPE"
