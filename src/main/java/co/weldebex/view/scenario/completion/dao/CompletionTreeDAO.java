/*
 * Reads and writes "finaldraft.tree", which stores a scenario's completed-draft tree as one line
 * per node: ID, name, parent ID and type, where "D" is a directory, "F" is a file and "root" is
 * the parent of top-level nodes. The constructor resolves the path and requires the file to exist.
 * loadData parses the lines into FilterableTreeItems under an empty root model in two passes: it
 * first collects directories and groups rows by parent, then attaches the groups. saveData walks a
 * tree depth-first back into lines and replaces the file, keeping the old one aside as ".temp"
 * during the write.
 */
package co.weldebex.view.scenario.completion.dao;

import co.weldebex.constant.FileType;
import co.weldebex.view.scenario.completion.CompletionCellModel;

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

public class CompletionTreeDAO {
    /**
     * The same charset is used for reading and writing, so names round-trip.
     */
    static final Charset utf8 = Charset.forName("UTF-8");
    private Path treeFilePath;
    private String seriesName;
    private String titleName;
    private String scenarioName;
    
    /**
     * Throws when the tree file is absent, so a DAO is only ever constructed for a path that
     * existed at that moment.
     */
    public CompletionTreeDAO(String series, String title, String scenario) throws Exception {
        seriesName = series;
        titleName = title;
        scenarioName = scenario;
        treeFilePath = Utility.getPath(Utility.getScenarioPath(series, title, scenario), "finaldraft", "finaldraft.tree");
        //存在チェック
        if(!Files.exists(treeFilePath)) throw new Exception(treeFilePath.toString() + ":パスが存在しません");
    }
    
    /**
     * Does nothing.
     */
    public void init() {}
    
    public FilterableTreeItem<CompletionCellModel> loadData() throws Exception {
        CompletionCellModel model_root = new CompletionCellModel();
        FilterableTreeItem<CompletionCellModel> modelRoot = new FilterableTreeItem<CompletionCellModel>(model_root);
        
        //ツリーファイル読み込み
        List<String> lines = Files.readAllLines(treeFilePath, utf8);
        // Directory ID to item, filled in the first pass so children can be attached in the second
        // pass regardless of line order.
        Map<String, FilterableTreeItem<CompletionCellModel>> dirMap = new HashMap<String, FilterableTreeItem<CompletionCellModel>>();
        // Parsed rows grouped by parent ID; within each list the rows keep their file order.
        Map<String, ArrayList<MyCellModel>> treeMap = new HashMap<String, ArrayList<MyCellModel>>();
        for(String line : lines) {
            //データ展開（UUID,名前,親UUID,種別）
            String[] linedata = line.split(",", -1);
            int last = linedata.length;
            String UUID = linedata[0];
            String name = String.join(",", Arrays.copyOfRange(linedata, 1, last - 2));
            String parentUUID = linedata[last - 2];
            String fileType = linedata[last - 1];
            MyCellModel mcm = new MyCellModel(UUID, name, parentUUID, fileType);
            //ディレクトリTreeItemを作成しハッシュ表へ
            if("D".equals(fileType)) {
                CompletionCellModel cm = new CompletionCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<CompletionCellModel> item = new FilterableTreeItem<CompletionCellModel>(cm);
                dirMap.put(UUID, item);
            }
            
            //paretUUIDと対になるMyCellModel(後処理で必要)
            ArrayList<MyCellModel> array = null;
            // On the existing-list branch the put below stores the same list again, which changes
            // nothing.
            if(treeMap.containsKey(parentUUID)){
                array = treeMap.get(parentUUID);
                array.add(mcm);
            } else {
                array = new ArrayList<MyCellModel>();
                array.add(mcm);
            }
            treeMap.put(parentUUID, array);
        }
        
        //ペアハッシュで回してツリービューに追加
        for(Map.Entry<String, ArrayList<MyCellModel>> entry : treeMap.entrySet()) {
            FilterableTreeItem<CompletionCellModel> parentItem = null;//親項目
            if("root".equals(entry.getKey())) {
                //データリストでターン
                for(MyCellModel mcm : entry.getValue()) {
                    FilterableTreeItem<CompletionCellModel> dataItem = null;//データ項目
                    if("F".equals(mcm.fileType)) {
                        //ファイルの場合、新規作成
                        CompletionCellModel cm = new CompletionCellModel(FileType.FILE, mcm.UUID, mcm.name);
                        dataItem = new FilterableTreeItem<CompletionCellModel>(cm);
                    } else {
                        //ディレクトリの場合、ハッシュ表より参照
                        dataItem = dirMap.get(mcm.UUID);
                    }
                    //ルートへ追加
                    modelRoot.getInternalChildren().add(dataItem);
                }
            } else {
                //親要素の取得
                if(dirMap.containsKey(entry.getKey())) {
                    parentItem = dirMap.get(entry.getKey());
                } else {
                    continue;//親が存在しない項目は飛ばす
                }
              //データリストでターン
                for(MyCellModel mcm : entry.getValue()) {
                    FilterableTreeItem<CompletionCellModel> dataItem = null;//データ項目
                    if("F".equals(mcm.fileType)) {
                        //ファイルの場合、新規作成
                        CompletionCellModel cm = new CompletionCellModel(FileType.FILE, mcm.UUID, mcm.name);
                        dataItem = new FilterableTreeItem<CompletionCellModel>(cm);
                    } else {
                        //ディレクトリの場合、ハッシュ表より参照
                        dataItem = dirMap.get(mcm.UUID);
                    }
                    //親要素へ追加
                    parentItem.getInternalChildren().add(dataItem);
                }
            }
        }
        return modelRoot;
    }
    
    /**
     * Top-level children are written with parent "root", each followed by its subtree, so a
     * parent's line always comes before its children's lines. The name field comes from
     * model.toString().
     */
    public void saveData(FilterableTreeItem<CompletionCellModel> root) throws Exception {
        //データ置き場生成
        ArrayList<String> fileArray = new ArrayList<String>();
        //本格データ生成
        for(TreeItem<CompletionCellModel> item : root.getInternalChildren()) {
            CompletionCellModel model = item.getValue();
            String line;
            if(model.getFileType() == FileType.DIRECTORY)
                line = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
            else
                line = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
            fileArray.add(line);
            // The cast relies on every item being a FilterableTreeItem, as loadData builds them.
            for(TreeItem<CompletionCellModel> child : ((FilterableTreeItem<CompletionCellModel>) item).getInternalChildren()) {
                setSaveData(fileArray, model.getID(), child);
            }
        }
        //ファイルのバックアップをとる
        Path treeTempFilePath = Paths.get(treeFilePath.toString() + ".temp");
        //ファイル保存
        try {
            // Moving the original aside first frees the path, so CREATE writes a fresh file; if
            // the move or the write throws, the backup is moved back and the exception is rethrown
            // to the caller.
            Files.move(treeFilePath, treeTempFilePath, StandardCopyOption.ATOMIC_MOVE);//保存されていたファイルを一時バックアップ保存する(バックアップ)
            Files.write(treeFilePath, fileArray, utf8, StandardOpenOption.CREATE);//保存する
        } catch (Exception e) {
            Files.move(treeTempFilePath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);//元に戻す(復元)
            e.printStackTrace();
            throw e;
        }
        //バックアップファイル削除
        Files.deleteIfExists(treeTempFilePath);
    }
    /**
     * Pre-order recursion: it writes this item's line under the given parent ID, then recurses
     * with this item's ID as the parent. A directory d1 holding file f1 yields "d1,…,root,D" and
     * then "f1,…,d1,F".
     */
    private void setSaveData(ArrayList<String> fileArray, String parentUUID, TreeItem<CompletionCellModel> item) {
        CompletionCellModel model = item.getValue();
        String line;
        if(model.getFileType() == FileType.DIRECTORY)
            line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
        else
            line = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
        fileArray.add(line);
        for(TreeItem<CompletionCellModel> child : ((FilterableTreeItem<CompletionCellModel>) item).getInternalChildren()) {
            this.setSaveData(fileArray, model.getID(), child);
        }
    }
    /**
     * Holds one parsed row between the two passes of loadData; grouping uses the map key rather
     * than parentUUID.
     */
    private class MyCellModel {
        public String UUID;
        public String name;
        public String parentUUID;
        public String fileType;
        public MyCellModel(String UUID, String name, String parentUUID, String fileType){
            this.UUID = UUID;
            this.name = name;
            this.parentUUID = parentUUID;
            this.fileType = fileType;
        }
    }
}
