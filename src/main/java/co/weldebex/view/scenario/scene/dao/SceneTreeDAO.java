/*
 * Reads and writes one scenario's scene tree as the text file scene.tree, one comma-separated line
 * per node giving id, name, parent id and D or F. loadData parses every line, groups the rows by
 * parent id, and links them under a fresh root item. File rows also get their tag string from the
 * scenario's tags, which are loaded on first need and then kept in this instance. saveData walks
 * the unfiltered children depth first, writing each node before its descendants. It replaces the
 * file by moving the old one aside, writing the new one, then deleting the moved copy.
 */
package co.weldebex.view.scenario.scene.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.scene.SceneCellModel;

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

public class SceneTreeDAO {
	/**
	 * One charset is used for both reading and writing, so the file round-trips with the same
	 * encoding.
	 */
	static final Charset utf8 = Charset.forName("UTF-8");
	private Path treeFilePath;
	private String seriesName;
	private String titleName;
	private String scenarioName;
	/**
	 * Tags for the whole scenario, filled lazily by initTags and reused by later calls; it stays
	 * null while loading fails.
	 */
	private TagsModel model;

	public void init() {
	}
	public SceneTreeDAO(String seriesName,String titleName,String scenarioName) {
		this.seriesName=seriesName;
		this.titleName=titleName;
		this.scenarioName=scenarioName;
		// The path is fixed at construction and its existence is not checked here;
		// Files.readAllLines in loadData throws if the file is absent.
		treeFilePath = Utility.getPath(Utility.getScenarioPath(seriesName, titleName, scenarioName), "scene", "scene.tree");

	}


	/* scene.tree */
	/*
	 * root : "root" id，cellName，親のid，"ディレクトリ"(D) or "ファイル"(F)
	 * の順に「カンマ」区切り。
	 *
	 * id(ナンバリング) , cellName , parentCellId , cellType
	 */
	public FilterableTreeItem<SceneCellModel> loadData() throws Exception {
		SceneCellModel rootModel = new SceneCellModel();
		FilterableTreeItem<SceneCellModel> root = new FilterableTreeItem<>(rootModel);
		/* ファイルのデータを読み込む。 */
		List<String> lines = Files.readAllLines(treeFilePath, utf8);
		HashMap<String, FilterableTreeItem<SceneCellModel>> dirMap = new HashMap<>();
		HashMap<String, ArrayList<MyCellModel>> myModelMap = new HashMap<>();
		for (String line : lines) {
			// Limit -1 keeps trailing empty fields, so the last two slots are still the parent id
			// and the type even when they are blank.
			String[] data = line.split(",", -1);
			String id = data[0];// ファイル内部管理用の番号表記
			// The name is everything between the first field and the last two, rejoined with
			// commas, so names may contain commas: "3,a,b,root,F" gives id 3, name "a,b", parent
			// root and type F.
			String cellName = String.join(",", Arrays.copyOfRange(data, 1, data.length - 2));// cellの名前
			String parentCellId = data[data.length - 2];// 親のid
			String cellType = data[data.length - 1];// "D","F"のどちらか
			MyCellModel myModel = new MyCellModel(id, cellName, parentCellId, cellType);
			if ("D".equals(cellType)) {
				// ディレクトリの場合
				SceneCellModel dirModel = new SceneCellModel(FileType.DIRECTORY,id,cellName);
				FilterableTreeItem<SceneCellModel> dirItem = new FilterableTreeItem<SceneCellModel>(dirModel);
				// Directory items are all created in this first pass and looked up by id later, so
				// a child line may come before or after its directory's line in the file.
				dirMap.put(id, dirItem);
			}
			// Each parent's list keeps file order, and that order becomes the child order in the
			// tree.
			ArrayList<MyCellModel> myModels = null;
			if (myModelMap.containsKey(parentCellId)) {
				// 同じ親のリストがすでにある場合
				myModels = myModelMap.get(parentCellId);
				myModels.add(myModel);// 末尾に加える
			} else {
				myModels = new ArrayList<MyCellModel>();
				myModels.add(myModel);
			}
			myModelMap.put(parentCellId, myModels);// ルートディレクトリかカテゴリディレクトリのIDを入れることで、次の処理で列挙してツリーを作成できる。
		}
		/* treeの要素をMapのValues* keyのIDの配下にいれる。 「キー：要素を入れるべき場所」「値：要素」 */
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : myModelMap.entrySet()) {
			// Mapのキーにあたる要素を子として抱えるツリーオブジェクト
			FilterableTreeItem<SceneCellModel> parent = null;
			// Mapのキーがroot直下に確定
			if ("root".equals(entry.getKey())) {
				// Top-level rows go straight under the new root; directories reuse their item from
				// dirMap, so their own children, attached in another entry of this loop, come
				// along with them whatever order the map yields.
				ArrayList<MyCellModel> myModels = entry.getValue();
				for (MyCellModel model : myModels) {
					FilterableTreeItem<SceneCellModel> item = null;
					if ("F".equals(model.fileType)) {
						SceneCellModel cellModel = new SceneCellModel(FileType.FILE,model.UUID, model.name);
						cellModel.setTags(initTags(model.UUID));
						item = new FilterableTreeItem<SceneCellModel>(cellModel);
					} else {
						item = dirMap.get(model.UUID);
					}
					root.getInternalChildren().add(item);
				}
			} else {
				// Rows whose parent id names no directory in the file are skipped and do not
				// appear in the tree.
				if (dirMap.containsKey(entry.getKey())) {
					parent = dirMap.get(entry.getKey());

					ArrayList<MyCellModel> myModels = entry.getValue();
					for (MyCellModel model : myModels) {
						FilterableTreeItem<SceneCellModel> item = null;
						if ("F".equals(model.fileType)) {
							SceneCellModel cellModel = new SceneCellModel(FileType.FILE,model.UUID, model.name);
							cellModel.setTags(initTags(model.UUID));
							item = new FilterableTreeItem<SceneCellModel>(cellModel);
						} else {
							item = dirMap.get(model.UUID);
						}
						parent.getInternalChildren().add(item);
					}
				}
			}
		}
		// The root holds a default SceneCellModel and is not itself a line in the file.
		return root;
	}
	/**
	 * 指定したIDのタグを返す。
	 * タグのデータは複数回の呼び出しだとしても、一度だけ読み込む。
	 * @param id
	 */
	private String initTags(String id){
		// An empty string is returned both when the id has no tags and when the tags could not be
		// loaded.
		String returnTags = "";
		if(model ==null){
			//初めての呼び出し
			try {
				// Because model stays null when this throws, every later call tries loading again.
				model = new TagsDAO(seriesName, titleName, scenarioName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(model != null && model.getTags().containsKey(id)){
			returnTags = model.getTags().get(id);
		}
		return returnTags;
	}

	public boolean saveData(FilterableTreeItem<SceneCellModel> root) {
		ArrayList<String> lines = new ArrayList<>();
		/* scene.treeFile書き込み */
		for (TreeItem<SceneCellModel> item : root.getInternalChildren()) {
			SceneCellModel scene = item.getValue();
			String data = "";

			// Top-level nodes get the literal parent id "root", which is the key loadData looks
			// for.
			if (scene.getFileType() == FileType.DIRECTORY)
				data = scene.getID() + "," + scene.toString() + ",root,D";
			else
				data = scene.getID() + "," + scene.toString() + ",root,F";

			lines.add(data);
			// The cast relies on every item being a FilterableTreeItem, as loadData builds them.
			for (TreeItem<SceneCellModel> child : ((FilterableTreeItem<SceneCellModel>) item).getInternalChildren()) {
				setSaveData(lines, scene.getID(), child);
			}
		}
		/* 一旦旧ファイルを移動する。移動に失敗したら中止 */
		Path temp = Paths.get(treeFilePath.toString() + ".temp");
		try {
			// Moving the old file aside keeps a copy to restore; if the move fails, nothing has
			// been written yet and the error is reported through ResourceManager.
			Files.move(treeFilePath, temp, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
			final String content = "ツリーファイルを更新できませんでした";
			String detailMessage = treeFilePath.toString() + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), content, detailMessage);
			return false;
		}
		/* 新ファイルに変更して、すべての処理を成功とする */
		try {
			// The old file has already been moved away, so CREATE makes a new file here.
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			/* 書き込みに失敗した場合 復旧をかける */
			e.printStackTrace();
			try {
				// Restores the moved copy so the previous tree stays in place; if that also fails,
				// the message tells the user to rename the temp file by hand.
				Files.move(temp, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			} catch (Exception e2) {
				e2.printStackTrace();
				final String content = "ツリーファイルを更新できませんでした";
				String detailMessage = temp + " のファイル名を " + treeFilePath.toString() + " に手動で変更してください";
				ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), content, detailMessage);
				return false;
			}
			final String content = "ツリーファイルを更新できませんでした";
			String detailMessage = treeFilePath.toString() + " にアクセスできるように変更してください";
			ResourceManager.getInstance().setError("ツリーファイルを更新に失敗", treeFilePath.toString(), content, detailMessage);
			return false;
		}
		/* 一時ファイルを削除することで後処理を成功とする。削除失敗時は警告 */
		try {
			// The new file is already written at this point, so a failed delete only warns and the
			// method still returns true.
			Files.deleteIfExists(temp);
		} catch (Exception e) {
			e.printStackTrace();
			final String content = "ツリーの旧ファイルを削除できませんでした";
			String detailMessage = temp + " を手動で削除してください";
			ResourceManager.getInstance().setError("ツリーファイルの更新に失敗", treeFilePath.toString(), content, detailMessage);
		}
		return true;
	}

	/**
	 * ツリーを階層を保持した平行な配列にデータを格納する。
	 *
	 * @param lines
	 * @param parent
	 * @param item
	 */
	private void setSaveData(ArrayList<String> lines, String parent, TreeItem<SceneCellModel> item) {
		// Writes one line for this item with the given parent id, then recurses into its children
		// with this item's id as their parent, giving depth-first pre-order lines.
		SceneCellModel scene = item.getValue();
		String data = "";

		if (scene.getFileType() == FileType.DIRECTORY)
			data = scene.getID() + "," + scene.toString() + "," + parent + ",D";
		else
			data = scene.getID() + "," + scene.toString() + "," + parent + ",F";

		lines.add(data);

		for (TreeItem<SceneCellModel> child : ((FilterableTreeItem<SceneCellModel>) item).getInternalChildren()) {
			setSaveData(lines, scene.getID(), child);
		}
	}
	/**
	 * scene.tree の一行分のデータ。
	 */
	private class MyCellModel {
		/**
		 * Holds one parsed row until the second pass builds tree items; parentUUID is stored, but
		 * the grouping uses the map key instead.
		 */
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID, String fileType) {
			super();
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}

	}
}
