/*
 * Builds the folder layout of a new title at workspace/shortSpecs/title/titleSpecs: the folder, an
 * empty title.conf, saved title data, empty tag data, then nine subfolders each holding an empty
 * .tree file named after it. createDirectories accepts existing folders, but createFile throws if
 * the file already exists, so a second call for the same title fails at title.conf. Steps that
 * already succeeded are not undone when a later one fails.
 */
package co.weldebex.view.series.title;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.title.TitleDAO;
import co.weldebex.dao.title.TitleModel;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;

import utility.Utility;

public class CreateTitle {

	public void createTitle(String shortSpecs,String titleSpecs, String titleName) throws Exception{

        String workspace = ResourceManager.getInstance().getWorkspaceDir();

        String titleFolPath = Utility.getPath(workspace,shortSpecs,"title",titleSpecs).toString();

        //ディレクトリ生成
        Files.createDirectories(Utility.getPath(titleFolPath));
        //コンフィグ生成
        Files.createFile(Utility.getPath(titleFolPath,"title.conf"));

        //タイトル保存
        TitleDAO dao = new TitleDAO(shortSpecs,titleSpecs);
        // The title is stored with the given name and a fixed default second text.
        dao.saveData(new TitleModel(titleName,"新しいタイトル"));


        //タグ保存
        TagsDAO tagsDAO = new TagsDAO(shortSpecs,titleSpecs);
        // An empty TagsModel starts the title with no tags.
        tagsDAO.saveData(new TagsModel());

        // Each folder below follows the same pattern: create the folder, then an empty .tree file
        // bearing the same name.
        Files.createDirectories(Utility.getPath(titleFolPath,"titlechara"));
        Files.createFile(Utility.getPath(titleFolPath,"titlechara","titlechara.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"chararelation"));
        Files.createFile(Utility.getPath(titleFolPath,"chararelation","chararelation.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"mainplot"));
        Files.createFile(Utility.getPath(titleFolPath,"mainplot","mainplot.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"subplot"));
        Files.createFile(Utility.getPath(titleFolPath,"subplot","subplot.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"backplot"));
        Files.createFile(Utility.getPath(titleFolPath,"backplot","backplot.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"enemyplot"));
        Files.createFile(Utility.getPath(titleFolPath,"enemyplot","enemyplot.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"episode"));
        Files.createFile(Utility.getPath(titleFolPath,"episode","episode.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"flag"));
        Files.createFile(Utility.getPath(titleFolPath,"flag","flag.tree"));

        Files.createDirectories(Utility.getPath(titleFolPath,"scenario"));
        Files.createFile(Utility.getPath(titleFolPath,"scenario","scenario.tree"));

	}

}
