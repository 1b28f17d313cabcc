package co.weldebex.view.title.scenario.dao;

import co.weldebex.constant.FileType;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.title.scenario.ScenarioCellModel;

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

/**
 * Reads and writes scenario.tree, where each line is one node as "ID,name,parentID,type" and type
 * is D for a directory or F for a file.
 */
public class ScenarioTreeDAO {
	static final Charset utf8 = Charset.forName("UTF-8");

    private Path treeFilePath;

    /**
     * コンストラクタ
     * @param seriesName シリーズ名
     * @param titleName タイトル名
     * @throws Exception scenario.treeファイルが存在しない場合
     */
    public ScenarioTreeDAO(String seriesName, String titleName) throws Exception {

    	String workspaceDir = ResourceManager.getInstance().getWorkspaceDir();
        treeFilePath = Utility.getPath(workspaceDir,
                seriesName, "title", titleName, "scenario", "scenario.tree");

        // Failing here lets loadData and saveData assume the file exists, so saveData can move it
        // aside without checking.
        if (!Files.exists(treeFilePath)) {
            throw new Exception(treeFilePath.toString() + ":パスが存在しません");
        }
    }

    /**
     * データ読み込み
     * @return ルート項目
     * @throws Exception 入出力例外
     */
    public FilterableTreeItem<ScenarioCellModel> loadData() throws Exception {

    	// ルートノードの設定
    	ScenarioCellModel model = new ScenarioCellModel();
    	// The returned root is a placeholder built from an empty model and is never written back;
    	// its children are saved with the parent "root".
    	FilterableTreeItem<ScenarioCellModel> root =
        		new FilterableTreeItem<ScenarioCellModel>(model);


    	// ファイルの全行を読み込む
        List<String> lines = Files.readAllLines(treeFilePath, utf8);
        // UUIDをキー、ディレクトリ項目を値に持つマップ
        HashMap<String, FilterableTreeItem<ScenarioCellModel>> itemsByUUID = new HashMap<>();
        // 親UUIDをキー、子項目を値に持つマップ
        HashMap<String, ArrayList<MyCellModel>> childrenByParent = new HashMap<>();

        // Every line needs at least four comma-separated fields. An empty or shorter line makes
        // the index or substring calls below throw, and nothing is loaded.
        for (String line : lines) {

        	// CSVを配列に変換
        	String[] array = line.split(",", -1);
        	// 読み込み値配列の取出
        	String parentUUID = array[array.length - 2];
        	// The limit of -1 keeps trailing empty fields, so the last two array slots are always
        	// the parent and the type, even when the type is empty.
        	String fileType = array[array.length - 1];
        	// IDと名前はどちらもシナリオ名（カンマを含みうる）。同じ文字列が2つ並ぶ行は半分ずつに分ける
        	String head = line.substring(0, line.length() - parentUUID.length() - fileType.length() - 2);
        	String half = head.substring(0, head.length() / 2);
        	// Otherwise the ID ends at the first comma. Example: "x1,My,Name,root,D" gives head
        	// "x1,My,Name" and half "x1,My", so the ID is "x1" and the name is "My,Name".
        	String UUID = head.equals(half + "," + half) ? half : array[0];
        	String name = head.substring(UUID.length() + 1);

        	MyCellModel cell = new MyCellModel(UUID, name, parentUUID, fileType);

        	// Directory items are created in this first pass so that a child line can come before
        	// its parent's line in the file.
        	if ("D".equals(fileType)) {	// ファイル種別が「D」の場合
                ScenarioCellModel scenarioCellModel = new ScenarioCellModel(FileType.DIRECTORY, name);
                itemsByUUID.put(UUID,  new FilterableTreeItem<ScenarioCellModel>(scenarioCellModel));
            }

            // Children are grouped by parent key in file order, and that order becomes the sibling
            // order in the tree.
            ArrayList<MyCellModel> models = null;
            if (childrenByParent.containsKey(parentUUID)) {
                models = childrenByParent.get(parentUUID);
                models.add(cell);
            } else {
                models = new ArrayList<>();
                models.add(cell);
            }

            childrenByParent.put(parentUUID, models);
        }

        // The HashMap visits parents in no fixed order, but each child list keeps its file order,
        // so the result does not depend on the visit order.
        for (Map.Entry<String, ArrayList<MyCellModel>> entry : childrenByParent.entrySet()) {

        	FilterableTreeItem<ScenarioCellModel> parent = null;

        	if ("root".equals(entry.getKey())) {	// 親がrootの場合
        		for(MyCellModel childCell : entry.getValue()) {

        			FilterableTreeItem<ScenarioCellModel> child = null;

        			if ("F".equals(childCell.fileType)) {
        				ScenarioCellModel scenarioCellModel =
        						new ScenarioCellModel(FileType.FILE, childCell.name);
        				child = new FilterableTreeItem<ScenarioCellModel>(scenarioCellModel);
        			} else {
        				// D children reuse the item from the first pass, so their own children,
        				// attached under their UUID, end up under the same object.
        				child = itemsByUUID.get(childCell.UUID);
        			}

        			root.getInternalChildren().add(child);
        		}
        		continue;
        	}

        	// A group whose parent key is neither "root" nor a known directory UUID is never
        	// attached and drops out of the tree.
        	if (itemsByUUID.containsKey(entry.getKey())) {
        		parent = itemsByUUID.get(entry.getKey());

        		for(MyCellModel childCell : entry.getValue()) {

        			FilterableTreeItem<ScenarioCellModel> child = null;

        			if ("F".equals(childCell.fileType)) {
        				ScenarioCellModel scenarioCellModel =
        						new ScenarioCellModel(FileType.FILE, childCell.name);
        				child = new FilterableTreeItem<ScenarioCellModel>(scenarioCellModel);
        			} else {
        				child = itemsByUUID.get(childCell.UUID);
        			}

        			parent.getInternalChildren().add(child);
        		}
        	}
        }

        return root;
    }

    /**
     * データ保存処理
     * @param root ルート項目
     * @throws Exception
     */
    public void saveData(FilterableTreeItem<ScenarioCellModel> root) throws Exception {

    	// Lines are written depth-first with each parent before its children, using the same
    	// four-field format that loadData reads.
    	ArrayList<String> lines = new ArrayList<>();

    	for(TreeItem<ScenarioCellModel> scenarioItem : root.getInternalChildren()) {

    		String line = "";
    		ScenarioCellModel model = scenarioItem.getValue();

    		// ルート直下のノード
    		if (model.getFileType() == FileType.DIRECTORY) {
    			line = model.getID() + "," + model.toString()
    					+ "," + "root" + "," + "D";

    		} else {
    			line = model.getID() + "," + model.toString()
    					+ "," + "root" + "," + "F";
    		}

			lines.add(line);

    		// Every child item is cast to FilterableTreeItem, so the tree must be built only from
    		// that type.
    		for(TreeItem<ScenarioCellModel> modelItem : ((FilterableTreeItem<ScenarioCellModel>) scenarioItem).getInternalChildren()) {

    			this.setSaveData(lines, model.getID(), modelItem);
    		}
    	}

    	// オリジナルファイルの一時退避
    	Path temp = Paths.get(treeFilePath.toString() + ".temp");
    	// The original is moved aside first so it can be restored if writing fails; the temp file
    	// is deleted only after a successful write.
    	try {
    		// ATOMIC_MOVE throws AtomicMoveNotSupportedException when the file system cannot move
    		// atomically.
    		Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);

    		// The original was just moved away, so CREATE makes a fresh file here.
    		Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);

    	} catch (Exception e) {
    		// 保存に失敗した場合は退避ファイルを戻す
    		Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			e.printStackTrace();
			throw e;
    	}

    	// 退避ファイルの削除
		Files.deleteIfExists(temp);

    }

    /**
     * ノードとその子孫を保存行に変換して追加する
     * @param lines 保存行のリスト
     * @param parentID 親ノードのID
     * @param node 対象ノード
     */
    private void setSaveData(ArrayList<String> lines, String parentID,
    		TreeItem<ScenarioCellModel> node) {

    	// Recurses once per tree level, passing this node's ID as the parent of each child.
    	String line = "";
    	ScenarioCellModel model = node.getValue();
		if (model.getFileType() == FileType.DIRECTORY) {
			line = model.getID() + "," + model.toString()
					+ "," + parentID + "," + "D";

		} else {
			line = model.getID() + "," + model.toString()
					+ "," + parentID + "," + "F";
		}
		lines.add(line);

		for(TreeItem<ScenarioCellModel> item : ((FilterableTreeItem<ScenarioCellModel>) node).getInternalChildren()) {
			this.setSaveData(lines, model.getID(), item);
		}
    }

    /**
     * 内部UUID格納用クラス
     */
    private class MyCellModel {

		/**
		 * Holds one parsed line until all lines are read and the parents are known.
		 */
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		/**
		 * コンストラクタ
		 */
		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	}

    public void init() {}

}
