/*
 * Reads and writes the epochs tree file in the series folder, a UTF-8 text file with one node per
 * line: ID, name, parent ID, then D or F. loadData parses the lines and groups the nodes by parent
 * ID. It then links them into a FilterableTreeItem tree under a root model that is not read from
 * the file, and gives file nodes tag strings from a lazily loaded TagsModel. saveData walks a tree
 * of the same shape depth-first and rewrites the file, keeping the old file under a .temp name
 * until the new one is written.
 */
package co.weldebex.view.series.epochs.dao;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.view.series.epochs.EpochsCellModel;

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
 * <pre>
 * 仕様:
 *  時代下層を取得.
 * </pre>
 */
public class EpochsTreeDAO {

	/**
	 * UTF-8.
	 */
	final static Charset utf8 = Charset.forName("UTF-8");
	/**
	 * 時代下層のツリー.
	 */
	private Path treeFilePath;
	/**
	 * シリーズファイル.
	 */
	private String seriesName;
	/**
	 * タグマップ.
	 */
	private TagsModel tagsModel;

	/**
	 * <pre>
	 * 仕様:
	 *  コンストラクタ.
	 * </pre>
	 * @param seriesName シリーズファイル
	 */
	public EpochsTreeDAO(String seriesName) throws Exception {
		// シリーズファイルを取得
		this.seriesName = seriesName;

		// 時代下層のツリーファイルのパス
		treeFilePath = Utility.getPath(Utility.getSeriesPath(seriesName),
				"epochs", "epochs.tree");
		// ツリーファイルがなければ例外
		if (!Files.exists(treeFilePath)) {
			// Failing here lets loadData and saveData assume the file was present when the DAO was
			// built.
			throw new Exception(treeFilePath.toString() + ":パスが存在しません");
		}
	}

	/**
	 * <pre>
	 * 仕様:
	 *  時代下層ツリーを読み込む
	 * </pre>
	 * @return ツリーデータ
	 */
	public FilterableTreeItem<EpochsCellModel> loadData() throws Exception {

		// Lines whose parent ID is the literal text root become children of this node.
		EpochsCellModel rootModel = new EpochsCellModel();
		// ツリー構築
		FilterableTreeItem<EpochsCellModel> root = new FilterableTreeItem<EpochsCellModel>(
				rootModel);

		// データをロードする
		List<String> lines = Files.readAllLines(treeFilePath, utf8);

		// 結合用ディレクトリ一覧
		HashMap<String, FilterableTreeItem<EpochsCellModel>> dirMap = new HashMap<String, FilterableTreeItem<EpochsCellModel>>();
		// 親子マップ
		HashMap<String, ArrayList<MyCellModel>> parentMap = new HashMap<String, ArrayList<MyCellModel>>();
		// The first pass only builds nodes and groups; linking waits for the second pass because a
		// child's line may come before its parent directory's line.
		for (String line : lines) {

			// The limit of -1 keeps trailing empty fields, so a line ending in a comma still has a
			// last element, an empty file type.
			String[] lineData = line.split(",", -1);
			// UUID、パス名、親UUID、ファイル区分
			String uuid = lineData[0];
			// The name runs from after the first comma up to the second-to-last comma, so names
			// may hold commas: a1,Bronze, Age,root,D gives ID a1, name "Bronze, Age", parent root,
			// type D. A line with fewer than three commas makes substring throw.
			String name = line.substring(uuid.length() + 1,
					line.lastIndexOf(',', line.lastIndexOf(',') - 1));
			// Parent and type are taken from the end, so they stay right whatever commas the name
			// holds.
			String parentUUID = lineData[lineData.length - 2];
			String fileType = lineData[lineData.length - 1];

			// リソースセルモデル
			MyCellModel model = new MyCellModel(uuid, name, parentUUID,
					fileType);

			// ディレクトリの場合
			if ("D".equals(fileType)) {
				// リソースセルモデル
				EpochsCellModel dirModel = new EpochsCellModel(
						FileType.DIRECTORY, uuid, name);
				// 結合用ディレクトリ一覧に追加
				dirMap.put(uuid,
						new FilterableTreeItem<EpochsCellModel>(dirModel));
			}

			// 親のUUIDに含まれるモデル群
			ArrayList<MyCellModel> models = null;
			// 親UUIDが存在するば
			if (parentMap.containsKey(parentUUID)) {
				// 期間一覧
				models = parentMap.get(parentUUID);
				// 現在の期間を追加する
				models.add(model);
			} else {
				// 期間一覧
				models = new ArrayList<MyCellModel>();
				// 現在の期間を追加する
				models.add(model);
			}
			// ディレクトリのUUIDキーに一覧を追加
			parentMap.put(parentUUID, models);
		}

		// Directory children are the same objects held in dirMap, so subtrees join up whatever
		// order the HashMap returns the groups in. Children of one parent keep their file order. A
		// group whose parent is neither root nor a known directory is never attached.
		FilterableTreeItem<EpochsCellModel> treeNode = null;
		// 親子マップ
		for (Map.Entry<String, ArrayList<MyCellModel>> entry : parentMap
				.entrySet()) {
			// モデル群
			ArrayList<MyCellModel> models = null;
			if ("root".equals(entry.getKey())) {
				// モデル
				models = entry.getValue();
				// モデルごとに
				for (MyCellModel cellModel : models) {
					// ノード
					treeNode = null;
					// ファイルの場合
					if ("F".equals(cellModel.fileType)) {
						// リソースセルモデル
						EpochsCellModel fileModel = new EpochsCellModel(
								FileType.FILE, cellModel.UUID, cellModel.name);
						fileModel.setTags(initTags(cellModel.UUID));
						// ツリーノード作成
						treeNode = new FilterableTreeItem<EpochsCellModel>(
								fileModel);
					} else { // ディレクトリの場合
								// 結合用ディレクトリから取得
						treeNode = dirMap.get(cellModel.UUID);
					}
					root.getInternalChildren().add(treeNode);
				}
			} else if (dirMap.containsKey(entry.getKey())) {

				// 親ノードを取得
				FilterableTreeItem<EpochsCellModel> parentNode = dirMap.get(entry
						.getKey());
				// モデル
				models = entry.getValue();
				// モデルごとに
				for (MyCellModel cellModel : models) {
					// ノード
					treeNode = null;
					// ファイルの場合
					if ("F".equals(cellModel.fileType)) {
						// リソースセルモデル
						EpochsCellModel fileModel = new EpochsCellModel(
								FileType.FILE, cellModel.UUID, cellModel.name);
						fileModel.setTags(initTags(cellModel.UUID));
						// ツリーノード作成
						treeNode = new FilterableTreeItem<EpochsCellModel>(
								fileModel);
					} else { // ディレクトリの場合
								// 結合用ディレクトリから取得
						treeNode = dirMap.get(cellModel.UUID);
					}
					parentNode.getInternalChildren().add(treeNode);
				}
			}
		}
		return root;
	}

	/**
	 * タグ文字列を取得
	 * @param uuid
	 * @return タグ文字列
	 */
	private String initTags(String uuid) {
		String tags = "";
		// The TagsModel is loaded on the first call and reused for every later file. If loading
		// throws, the error is printed, tagsModel stays null and the next call tries again.
		if (tagsModel == null) {
			try {
				tagsModel = new TagsDAO(seriesName).loadData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An ID missing from the tag map, or a failed load, gives an empty string rather than
		// null.
		if (tagsModel != null && tagsModel.getTags().containsKey(uuid)) {
			tags = tagsModel.getTags().get(uuid);
		}
		return tags;
	}

	/**
	 * <pre>
	 * 仕様:
	 *  時代下層ツリーを保存する
	 * </pre>
	 * @param root ツリーデータ
	 */
	public void saveData(FilterableTreeItem<EpochsCellModel> root)
			throws Exception {

		String line;
		ArrayList<String> lines = new ArrayList<String>();
		// ルート以下全ての下層ノード処理
		for (TreeItem<EpochsCellModel> item : root.getInternalChildren()) {
			// Top-level nodes are written with parent root, the key loadData attaches to its root;
			// the root node itself is never written.
			EpochsCellModel cellModel = item.getValue();
			if (cellModel.getFileType() == FileType.DIRECTORY) {
				// [UUID,ディレクトリ名,親ディレクトリUUID,ディレクトリ]
				line = cellModel.getID() + "," + cellModel.toString() + ","
						+ "root" + "," + "D";
			} else {
				// [UUID,ファイル名,親ディレクトリUUID,ファイル]
				line = cellModel.getID() + "," + cellModel.toString() + ","
						+ "root" + "," + "F";
			}
			lines.add(line);
			// Every child must be a FilterableTreeItem for this cast; each node's descendants are
			// written after its own line.
			for (TreeItem<EpochsCellModel> child : ((FilterableTreeItem<EpochsCellModel>) item).getInternalChildren()) {
				setSaveData(lines, cellModel.getID(), child);
			}
		}

		// 元データが存在する場合名前変更
		Path tempFile = Paths.get(treeFilePath.toString() + ".temp");
		// The old file is moved aside first so it can be restored: if the write fails, it is moved
		// back and the exception rethrown. CREATE succeeds because the move has just freed the
		// path, and the .temp copy is deleted only after a good write.
		try {
			Files.move(treeFilePath, tempFile, StandardCopyOption.ATOMIC_MOVE);
			// データを保存
			Files.write(treeFilePath, lines, utf8, StandardOpenOption.CREATE);
		} catch (Exception e) {
			Files.move(tempFile, treeFilePath, StandardCopyOption.ATOMIC_MOVE);
			// エラーを出力
			e.printStackTrace();
			throw e;
		}
		// ファイル削除
		Files.deleteIfExists(tempFile);
	}

	/**
	 * <pre>
	 * 仕様:
	 *  時代下層ツリーを保存する
	 * </pre>
	 * @param lines データ
	 * @param parentID 親ID
	 * @param item ツリーアイテム
	 */
	private void setSaveData(ArrayList<String> lines, String parentID,
			TreeItem<EpochsCellModel> item) {
		// Writes this node's line with the given parent ID, then recurses with this node's ID as
		// the parent, so a directory's line comes before those of its descendants.
		String line;
		EpochsCellModel cellModel = item.getValue();
		if (cellModel.getFileType() == FileType.DIRECTORY) {
			// [UUID,ディレクトリ名,親ディレクトリUUID,ディレクトリ]
			line = cellModel.getID() + "," + cellModel.toString() + ","
					+ parentID + "," + "D";
		} else {
			// [UUID,ファイル名,親ディレクトリUUID,ファイル]
			line = cellModel.getID() + "," + cellModel.toString() + ","
					+ parentID + "," + "F";
		}
		lines.add(line);
		// ルート以下全ての下層ノード処理
		for (TreeItem<EpochsCellModel> child : ((FilterableTreeItem<EpochsCellModel>) item).getInternalChildren()) {
			setSaveData(lines, cellModel.getID(), child);
		}
	}

	/**
	 * <pre>
	 * 仕様:
	 *  初期化.
	 * </pre>
	 */
	public void init() {
	}

	/**
	 * <pre>
	 *  ツリー用モデル.
	 * </pre>
	 */
	private class MyCellModel {
		/**
		 * Holds the four raw fields of one line until the second pass in loadData turns them into
		 * tree nodes; fileType stays the text D or F.
		 */
		public String UUID;
		public String name;
		public String parentUUID;
		public String fileType;

		public MyCellModel(String UUID, String name, String parentUUID,
				String fileType) {
			this.UUID = UUID;
			this.name = name;
			this.parentUUID = parentUUID;
			this.fileType = fileType;
		}
	};
}
