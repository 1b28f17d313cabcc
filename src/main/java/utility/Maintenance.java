/*
 * Removes orphaned attachment files. Each entry of the workspace directory is treated as a series,
 * its attach folder is listed, and every file there is deleted unless the series' attachment list,
 * loaded through AttachDAO, has that file name as a key. The file manage.atch is always kept.
 */
package utility;

import co.weldebex.dao.series.attach.AttachDAO;
import co.weldebex.dao.series.attach.AttachModel;
import co.weldebex.fantasia.ResourceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * メンテナンス用クラス
 */
public class Maintenance {

	/**
	 * 各シリーズのattachディレクトリにあるファイル名を収集する
	 */
	public void deleteFile() {

		String workspaceDir = Utility.getPath(
				ResourceManager.getInstance().getWorkspaceDir()).toString();

		File workspace = new File(workspaceDir);

		// 一覧の作成
		List<String> seriesList = Arrays.asList(workspace.list());

		for (String seriesName : seriesList) {

			// attachディレクトリに存在しているファイルを格納
			ArrayList<String> attachFiles = new ArrayList<>();
			String attachDir = Utility.getPath(Utility.getSeriesPath(seriesName),
					"attach").toString();

			File dir = new File(attachDir);

			// Workspace entries without an attach folder, plain files included, are skipped, and
			// no model is loaded for them.
			if (Files.exists(Paths.get(attachDir))) {

				for (String file : Arrays.asList(dir.list())) {
					attachFiles.add(file);
				}

				// 添付リストに載っていないファイルを削除
				AttachModel attachModel = new AttachDAO(seriesName).loadData();
				for (String file : attachFiles) {
					// Each bare file name is looked up as a key of getAttachFileList. manage.atch
					// is excluded by name, so it survives even though the list does not contain
					// it.
					if (!file.equals("manage.atch") && !attachModel.getAttachFileList().containsKey(file)) {
						// File.delete reports failure by returning false rather than throwing, for
						// example on a non-empty subdirectory, so the loop goes on to the next
						// file.
						new File(dir, file).delete();
					}
				}
			}
		}
	}
}
