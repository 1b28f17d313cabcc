/*
 * Creates the on-disk layout of a new series under the current workspace directory. It first makes
 * the series folder and saves default series, attachment, tag and concept data through their DAOs.
 * It then creates a fixed list of subfolders, each holding one empty file named after the folder
 * with a .tree extension. The steps run strictly in order with no rollback: an exception from any
 * step propagates out of createSeries and leaves everything created so far in place.
 */
package co.weldebex.view.home;

import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.series.SeriesDAO;
import co.weldebex.dao.series.SeriesModel;
import co.weldebex.dao.series.attach.AttachDAO;
import co.weldebex.dao.series.attach.AttachModel;
import co.weldebex.dao.series.concept.ConceptDAO;
import co.weldebex.dao.series.concept.ConceptModel;
import co.weldebex.fantasia.ResourceManager;

import java.nio.file.Files;
import java.nio.file.Path;

import utility.Utility;

/**
 * Holds no state; each call reads the workspace directory afresh from ResourceManager.
 */
public class CreateSeries {

  /**
   * 新しくシリーズを生成する
   *
   * @param seriesName シリーズ名
   * @param comment コメント
   * @throws Exception 例外
   */
  public void createSeries(String seriesName, String comment) throws Exception {
    // 現在のワークスペース格納先ディレクトリ（フルパス）
    String workspaceDir = ResourceManager.getInstance().getWorkspaceDir();

    // ディレクトリ作成
    Path p1 = Utility.getPath(workspaceDir, seriesName);
    // createDirectories also creates any missing workspace parents and does not fail when the
    // folder already exists, so an existing series name is not rejected here. The run instead
    // fails later, at the first createFile whose file is already present.
    Files.createDirectories(p1);

    // シリーズ生成
    SeriesDAO seriesDao = new SeriesDAO(seriesName);
    // Besides the caller's name and comment, the model gets a fixed default text as its third
    // value.
    SeriesModel seriesModel = new SeriesModel(seriesName, comment, "新しいシリーズ");
    seriesDao.saveData(seriesModel);

    // 添付ファイル
    Path p2 = Utility.getPath(workspaceDir, seriesName, "attach");
    // Each subfolder must exist before files are created in it, because Files.createFile does not
    // create parent directories.
    Files.createDirectories(p2);
    AttachDAO attachDao = new AttachDAO(seriesName);
    AttachModel attachModel = new AttachModel();
    // Saves an empty AttachModel, so the series has attachment data from the start.
    attachDao.saveData(attachModel);

    // タグ
    TagsDAO tagDao = new TagsDAO(seriesName);
    TagsModel tagModel = new TagsModel();
    // Tags also get a default empty model, but no folder is created for them here.
    tagDao.saveData(tagModel);

    // コンセプト
    Path p3 = Utility.getPath(workspaceDir, seriesName, "concept");
    Files.createDirectories(p3);
    Path p3_1 = Utility.getPath(workspaceDir, seriesName, "concept", "concept.cpt");
    // concept.cpt is created empty before ConceptDAO saves the default ConceptModel;
    // Files.createFile throws FileAlreadyExistsException if the file already exists.
    Files.createFile(p3_1);
    ConceptDAO conceptDAO = new ConceptDAO(seriesName);
    ConceptModel conceptModel = new ConceptModel();
    conceptDAO.saveData(conceptModel);

    // ターゲット
    Path p3_2 = Utility.getPath(workspaceDir, seriesName, "target");
    // From here on, every section repeats two steps: make the folder, then create an empty file
    // inside it named after the folder with a .tree extension. Both paths are built from the same
    // folder name, so a new section must keep the two names matched.
    Files.createDirectories(p3_2);
    Path p3_3 = Utility.getPath(workspaceDir, seriesName, "target", "target.tree");
    Files.createFile(p3_3);

    // テーマ
    Path p4 = Utility.getPath(workspaceDir, seriesName, "theme");
    Files.createDirectories(p4);
    Path p5 = Utility.getPath(workspaceDir, seriesName, "theme", "theme.tree");
    Files.createFile(p5);

    // 企画
    Path p6 = Utility.getPath(workspaceDir, seriesName, "production");
    Files.createDirectories(p6);
    Path p7 = Utility.getPath(workspaceDir, seriesName, "production", "production.tree");
    Files.createFile(p7);

    // 時代
    Path p8 = Utility.getPath(workspaceDir, seriesName, "era");
    Files.createDirectories(p8);
    Path p9 = Utility.getPath(workspaceDir, seriesName, "era", "era.tree");
    Files.createFile(p9);

    // 年代
    Path p10 = Utility.getPath(workspaceDir, seriesName, "epochs");
    Files.createDirectories(p10);
    Path p11 = Utility.getPath(workspaceDir, seriesName, "epochs", "epochs.tree");
    Files.createFile(p11);

    // 月、期間
    Path p12 = Utility.getPath(workspaceDir, seriesName, "month");
    Files.createDirectories(p12);
    Path p13 = Utility.getPath(workspaceDir, seriesName, "month", "month.tree");
    Files.createFile(p13);

    // 週
    Path p14 = Utility.getPath(workspaceDir, seriesName, "week");
    Files.createDirectories(p14);
    Path p15 = Utility.getPath(workspaceDir, seriesName, "week", "week.tree");
    Files.createFile(p15);

    // 祭日
    Path p16 = Utility.getPath(workspaceDir, seriesName, "holiday");
    Files.createDirectories(p16);
    Path p17 = Utility.getPath(workspaceDir, seriesName, "holiday", "holiday.tree");
    Files.createFile(p17);

    // 世界線設定
    Path p18 = Utility.getPath(workspaceDir, seriesName, "world");
    Files.createDirectories(p18);
    Path p19 = Utility.getPath(workspaceDir, seriesName, "world", "world.tree");
    Files.createFile(p19);

    // 地域・州設定
    Path p20 = Utility.getPath(workspaceDir, seriesName, "area");
    Files.createDirectories(p20);
    Path p21 = Utility.getPath(workspaceDir, seriesName, "area", "area.tree");
    Files.createFile(p21);

    // 国家設定
    Path p22 = Utility.getPath(workspaceDir, seriesName, "nation");
    Files.createDirectories(p22);
    Path p23 = Utility.getPath(workspaceDir, seriesName, "nation", "nation.tree");
    Files.createFile(p23);

    // 都市設定
    Path p24 = Utility.getPath(workspaceDir, seriesName, "city");
    Files.createDirectories(p24);
    Path p25 = Utility.getPath(workspaceDir, seriesName, "city", "city.tree");
    Files.createFile(p25);

    // 建造物設定
    Path p26 = Utility.getPath(workspaceDir, seriesName, "building");
    Files.createDirectories(p26);
    Path p27 = Utility.getPath(workspaceDir, seriesName, "building", "building.tree");
    Files.createFile(p27);

    // 組織設定
    Path p28 = Utility.getPath(workspaceDir, seriesName, "org");
    Files.createDirectories(p28);
    Path p29 = Utility.getPath(workspaceDir, seriesName, "org", "org.tree");
    Files.createFile(p29);

    // 場所設定
    Path p30 = Utility.getPath(workspaceDir, seriesName, "place");
    Files.createDirectories(p30);
    Path p31 = Utility.getPath(workspaceDir, seriesName, "place", "place.tree");
    Files.createFile(p31);

    // 種族設定
    Path p32 = Utility.getPath(workspaceDir, seriesName, "tribe");
    Files.createDirectories(p32);
    Path p33 = Utility.getPath(workspaceDir, seriesName, "tribe", "tribe.tree");
    Files.createFile(p33);

    // 能力設定
    Path p34 = Utility.getPath(workspaceDir, seriesName, "ability");
    Files.createDirectories(p34);
    Path p35 = Utility.getPath(workspaceDir, seriesName, "ability", "ability.tree");
    Files.createFile(p35);

    // ガジェット設定
    Path p36 = Utility.getPath(workspaceDir, seriesName, "gadgetry");
    Files.createDirectories(p36);
    Path p37 = Utility.getPath(workspaceDir, seriesName, "gadgetry", "gadgetry.tree");
    Files.createFile(p37);

    // 主義、思想、概念設定
    Path p38 = Utility.getPath(workspaceDir, seriesName, "ideology");
    Files.createDirectories(p38);
    Path p39 = Utility.getPath(workspaceDir, seriesName, "ideology", "ideology.tree");
    Files.createFile(p39);

    // 戦闘一覧
    Path p40 = Utility.getPath(workspaceDir, seriesName, "battle");
    Files.createDirectories(p40);
    Path p41 = Utility.getPath(workspaceDir, seriesName, "battle", "battle.tree");
    Files.createFile(p41);

    // キャラクター
    Path p42 = Utility.getPath(workspaceDir, seriesName, "character");
    Files.createDirectories(p42);
    Path p43 = Utility.getPath(workspaceDir, seriesName, "character", "character.tree");
    Files.createFile(p43);

    // 出来事
    Path p44 = Utility.getPath(workspaceDir, seriesName, "happening");
    Files.createDirectories(p44);
    Path p45 = Utility.getPath(workspaceDir, seriesName, "happening", "happening.tree");
    Files.createFile(p45);

    // 伏線一覧
    Path p46 = Utility.getPath(workspaceDir, seriesName, "foreshadow");
    Files.createDirectories(p46);
    Path p47 = Utility.getPath(workspaceDir, seriesName, "foreshadow", "foreshadow.tree");
    Files.createFile(p47);

    // シリーズプロット
    Path p48 = Utility.getPath(workspaceDir, seriesName, "seriesplot");
    Files.createDirectories(p48);
    Path p49 = Utility.getPath(workspaceDir, seriesName, "seriesplot", "seriesplot.tree");
    Files.createFile(p49);

    // ノート
    Path p50 = Utility.getPath(workspaceDir, seriesName, "note");
    Files.createDirectories(p50);
    Path p51 = Utility.getPath(workspaceDir, seriesName, "note", "note.tree");
    Files.createFile(p51);

    // 作品設定
    Path p52 = Utility.getPath(workspaceDir, seriesName, "title");
    Files.createDirectories(p52);
    Path p53 = Utility.getPath(workspaceDir, seriesName, "title", "title.tree");
    // When the call returns without an exception, title.tree is the last file created; an
    // interrupted run stops before reaching it.
    Files.createFile(p53);
  }
}
