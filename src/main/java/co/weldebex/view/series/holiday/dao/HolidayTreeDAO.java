/*
 * Reads and writes a series' holiday tree, a UTF-8 text file with one line per node laid out as
 * ID,name,parentID,D-or-F, to and from a FilterableTreeItem hierarchy of HolidayCellModel values.
 * The constructor fixes the file path and fails if the file is absent, so loadData and saveData
 * both start from an existing file. loadData first creates the directory items and groups every
 * line under its parent ID. It then links those groups into a fresh root item, attaching tags to
 * file nodes through a TagsModel that is loaded on first use. saveData walks the tree depth-first
 * and replaces the file by way of a temporary backup.
 */
package co.weldebex.view.series.holiday.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.holiday.HolidayCellModel;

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

/*
 * Data Access Object of the holiday tree.
 *
 */
public class HolidayTreeDAO {
    /**
     * Used for both reading and writing, so the tree file round-trips with the same encoding.
     */
    static final Charset utf8 = Charset.forName("UTF-8");

    private Path treeFilePath;
    private String seriesName;
    private TagsModel model;

    /**
     * Resolves holiday/holiday.tree under the series folder; the series name is kept because
     * initTags later needs it to open the series' tags.
     */
    public HolidayTreeDAO(String name) throws Exception {
        // save series name
        seriesName = name;

        // set paths
        treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName), "holiday","holiday.tree");
        if (!Files.exists(treeFilePath)) {
            throw new Exception(treeFilePath.toString() + ":パスが存在しません");
        }
    }

    /**
     * ツリーファイルからデータをロードする。
     */
    public FilterableTreeItem<HolidayCellModel> loadData() throws Exception {

        /*
         * ツリーデータを読み込み、作成する
         */
        HolidayCellModel model = new HolidayCellModel();
        // Fresh root item; lines whose parent ID is the literal "root" become its direct children.
        FilterableTreeItem<HolidayCellModel> root = new FilterableTreeItem<HolidayCellModel>(model);

        //ツリーファイルの読み込み
        List<String> lines = Files.readAllLines(treeFilePath, utf8);

        //1行分のデータを保持するクラス
        class MyCellModel {
            public String UUID;
            public String name;
            public String parentUUID;
            public String fileType;
            public MyCellModel (String UUID,String name,String parentUUID,String fileType) {
                this.UUID = UUID;
                this.name = name;
                this.parentUUID = parentUUID;
                this.fileType = fileType;
            }
        }

        // data structures  構造変換
        HashMap<String, FilterableTreeItem<HolidayCellModel>> directories = new HashMap<String, FilterableTreeItem<HolidayCellModel>>();
        // Lines grouped by parent ID, each list in file order, so siblings keep the order in which
        // they were written.
        HashMap<String, ArrayList<MyCellModel>> files = new HashMap<String, ArrayList<MyCellModel>>();

        // First pass: every directory gets its item before any linking happens, so a child's line
        // may come before or after its parent's line.
        for (String line : lines) {

            //セパレータで分離
            //検索用UUID,シーン,親UID,D or F
            String[] attribute = line.split(",", -1);

            String UUID = attribute[0];
            // The name is everything between the first field and the last two, rejoined with
            // commas, so names that contain commas survive; "a1,Hello, world,root,F" splits into
            // five fields and gives the name "Hello, world". A line with fewer than three fields
            // makes copyOfRange throw, which aborts the whole load.
            String name = String.join(",", Arrays.copyOfRange(attribute, 1, attribute.length - 2));
            String parentUUID = attribute[attribute.length - 2];
            String fileType = attribute[attribute.length - 1];

            MyCellModel cell = new MyCellModel(UUID,name,parentUUID,fileType);
            // フォルダオブジェクトを生成
            if ("D".equals(fileType)) {

                HolidayCellModel dirModel = new HolidayCellModel(FileType.DIRECTORY, UUID, name);
                FilterableTreeItem<HolidayCellModel> dirItem = new FilterableTreeItem<HolidayCellModel>(dirModel);
                directories.put(UUID, dirItem);
            }

            //そのUUIDが親のファイルは今現在あるか
            ArrayList<MyCellModel> children = null;
            // Appends to this parent's existing list or starts a new one; the put below stores the
            // new list and re-stores an existing one.
            if (files.containsKey(parentUUID)) {
                children = files.get(parentUUID);
                children.add(cell);
            } else {
                children = new ArrayList<MyCellModel>();
                children.add(cell);
            }
            files.put(parentUUID, children);
        }

        //親ごとにツリーを組み立てる
        for (Map.Entry<String, ArrayList<MyCellModel>> entry : files.entrySet()) {

            // 親がroot
            if ("root".equals(entry.getKey())) {

                //それぞれのファイルに対して
                for (MyCellModel file : entry.getValue()) {

                    FilterableTreeItem<HolidayCellModel> item = null;

                    //Fならファイルオブジェクトを生成
                    if ("F".equals(file.fileType)) {
                        // File items are created in this pass rather than the first, so tags are
                        // looked up only for nodes that are actually attached.
                        HolidayCellModel f = new HolidayCellModel(FileType.FILE, file.UUID, file.name);
                        f.setTags(initTags(file.UUID));
                        item = new FilterableTreeItem<HolidayCellModel>(f);
                    //Fじゃないならフォルダオブジェクトを取得
                    } else {
                        // Directory items come from the first pass, so a directory keeps the
                        // children attached under its own ID key, whichever map entry is visited
                        // first.
                        item = directories.get(file.UUID);
                    }

                    //ルートに追加
                    root.getInternalChildren().add(item);
                }
            //親がrootじゃない
            } else {

                // A group whose parent ID is neither "root" nor any directory's ID is skipped, so
                // those nodes are left out of the loaded tree.
                if (directories.containsKey(entry.getKey())) {

                    FilterableTreeItem<HolidayCellModel> parent = directories.get(entry.getKey());
                    for (MyCellModel myModel : entry.getValue()) {

                        FilterableTreeItem<HolidayCellModel> item = null;
                        if ("F".equals(myModel.fileType)) {
                            HolidayCellModel fileModel = new HolidayCellModel(FileType.FILE, myModel.UUID, myModel.name);
                            fileModel.setTags(initTags(myModel.UUID));
                            item = new FilterableTreeItem<HolidayCellModel>(fileModel);
                        } else {
                            item = directories.get(myModel.UUID);
                        }
                        parent.getInternalChildren().add(item);
                    }
                }
            }
        }
        return root;
    }

    /**
     * Returns the tag string stored for the given node ID, or an empty string. The TagsModel is
     * loaded on the first call and cached in the field. If loading throws, the trace is printed
     * and this call returns "". The next call tries again because the field is still null.
     */
    private String initTags(String fileName) {

        String tags = "";

        if (model == null) {
            try {
                TagsDAO dao = new TagsDAO(seriesName);
                model = dao.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (model != null && model.getTags().containsKey(fileName)) {
            tags = model.getTags().get(fileName);
        }

        return tags;
    }

    /**
     * saves the tree <br>
     * ツリーデータを保存する
     *
     * @param root
     * @throws Exception
     */
    public void saveData(FilterableTreeItem<HolidayCellModel> root) throws Exception {

        //保存するデータを格納するリスト
        ArrayList<String> lines = new ArrayList<>();

        //ルートの子供に対して
        for (TreeItem<HolidayCellModel> item : root.getInternalChildren()) {

            //ルートの名前を所得
            HolidayCellModel model = item.getValue();

            //新しくデータを作成する
            String newData = null;
            if (model.getFileType() == FileType.DIRECTORY) {
                // Top-level nodes get the literal parent "root", which loadData maps back onto the
                // root item; toString supplies the displayed name.
                newData = model.getID() + "," + model.toString() + "," + "root" + "," + "D";
            } else {
                newData = model.getID() + "," + model.toString() + "," + "root" + "," + "F";
            }
            lines.add(newData);

            //シリーズの子供に対して
            for (TreeItem<HolidayCellModel> child : ((FilterableTreeItem<HolidayCellModel>) item).getInternalChildren()) {

                //データをセットする
                setSaveData(lines, model.getID(), child);
            }
        }

        //ファイル名を作成(変更前のファイル)
        Path tempPath = Paths.get(treeFilePath.toString()+".temp");
        // The old file is moved aside first so that a failed write can restore it. After the move
        // the path is free, so CREATE makes a new file. On failure the backup is moved back and
        // the exception rethrown; the backup is deleted only after a successful write.
        try {
            //上書き
            Files.move(treeFilePath, tempPath, StandardCopyOption.ATOMIC_MOVE);
            Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
        } catch (Exception e) {
            //もし失敗したら戻す
            Files.move(tempPath, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
            e.printStackTrace();
            throw e;
        }
        //ファイルがあるなら削除
        Files.deleteIfExists(tempPath);
    }

    /**
     * ツリー構造配下をすべて対象にファイルへの書き込み情報を作成するメソッド（再帰的）
     * @param lines
     * @param parentUUID
     * @param item
     */
    private void setSaveData(ArrayList<String> lines, String parentUUID, TreeItem<HolidayCellModel> item) {

        HolidayCellModel model = item.getValue();

        //新しくデータを作成する
        String newData = null;
        if (model.getFileType() == FileType.DIRECTORY) {
            // Same line layout as the top-level case in saveData, with the caller's node ID as the
            // parent field.
            newData = model.getID() + "," + model.toString() + "," + parentUUID + "," + "D";
        } else {
            newData = model.getID() + "," + model.toString() + "," + parentUUID + "," + "F";
        }
        lines.add(newData);

        //リーフの子供に対して
        for (TreeItem<HolidayCellModel> child : ((FilterableTreeItem<HolidayCellModel>) item).getInternalChildren()) {
            //データをセット
            setSaveData(lines, model.getID(), child);
        }
    }

    public void init() {

    }
}
