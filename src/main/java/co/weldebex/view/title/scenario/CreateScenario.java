/*
 * Creates the directory layout and starting files for a new scenario under the workspace's series,
 * title and scenario path. Empty files are created first, and the conf, tags and route chart files
 * are then written through their DAOs. An initial manuscript is saved and added as a top-level
 * entry of the manuscript tree. Files.createFile throws if a file already exists, so running this
 * for an existing scenario name fails partway and leaves the files created so far in place.
 */
package co.weldebex.view.title.scenario;

import co.weldebex.constant.FileType;
import co.weldebex.dao.TagsDAO;
import co.weldebex.dao.TagsModel;
import co.weldebex.dao.scenario.ScenarioDAO;
import co.weldebex.dao.scenario.ScenarioModel;
import co.weldebex.dao.scenario.routechart.RouteChartDAO;
import co.weldebex.dao.scenario.routechart.RouteChartModel;
import co.weldebex.dao.scenario.script.ManuscriptDAO;
import co.weldebex.dao.scenario.script.ManuscriptModel;
import co.weldebex.fantasia.ResourceManager;
import co.weldebex.view.scenario.script.ScriptCellModel;
import co.weldebex.view.scenario.script.dao.ScriptTreeDAO;

import java.nio.file.Files;

import utility.Utility;
import utility.node.tree.FilterableTreeItem;

public class CreateScenario {

	public void createScenario(String seriesName, String titleName, String scenarioName, String defaultProperty)
			throws Exception {

		// The scenario path is workspace/series/title/<title>/scenario/<scenario>, and every later
		// path is built from it.
		String workDir = ResourceManager.getInstance().getWorkspaceDir();

		String scenarioPath = Utility.getPath(workDir, seriesName, "title", titleName, "scenario", scenarioName)
				.toString();

		Files.createDirectories(Utility.getPath(scenarioPath));

		// These empty files exist before the DAOs below write the initial scenario and tags
		// models.
		Files.createFile(Utility.getPath(scenarioPath, "scenario.conf"));
		Files.createFile(Utility.getPath(scenarioPath, "scenario.char"));

		ScenarioDAO scenarioDAO = new ScenarioDAO(seriesName, titleName, scenarioName);
		// defaultProperty is also used below as the manuscript's update time.
		ScenarioModel scenarioModel = new ScenarioModel(defaultProperty, "新しいシナリオ");
		scenarioDAO.saveData(scenarioModel);

		TagsDAO tagsDAO = new TagsDAO(seriesName, titleName, scenarioName);
		TagsModel tagsModel = new TagsModel();
		tagsDAO.saveData(tagsModel);

		Files.createDirectories(Utility.getPath(scenarioPath, "chart"));

		Files.createFile(Utility.getPath(scenarioPath, "chart", "mainroutechart.cht"));
		Files.createFile(Utility.getPath(scenarioPath, "chart", "rootname.cht"));

		RouteChartDAO routeChartDAO = new RouteChartDAO(seriesName, titleName, scenarioName);
		RouteChartModel routeChartModel = new RouteChartModel();
		// The route chart model is initialised before saving so the saved chart starts from its
		// initial content rather than an empty model.
		routeChartModel.init();
		routeChartDAO.saveData(routeChartModel);

		Files.createDirectories(Utility.getPath(scenarioPath, "route"));

		Files.createFile(Utility.getPath(scenarioPath, "route", "route.tree"));

		Files.createDirectories(Utility.getPath(scenarioPath, "scene"));

		Files.createFile(Utility.getPath(scenarioPath, "scene", "scene.tree"));

		Files.createDirectories(Utility.getPath(scenarioPath, "mapserif"));

		Files.createFile(Utility.getPath(scenarioPath, "mapserif", "mapserif.tree"));

		Files.createDirectories(Utility.getPath(scenarioPath, "manuscript"));
		Files.createFile(Utility.getPath(scenarioPath, "manuscript", "manuscript.tree"));

		// The manuscript file name is a generated ID plus ".mns", and the same name becomes the
		// script tree entry's ID.
		String UUID = Utility.getUUID(7);
		String manuscriptName = "初期原稿";
		String fileName = UUID + "." + "mns";
		ManuscriptModel model = new ManuscriptModel();
		model.setFileName(fileName);
		model.setTextName(manuscriptName);
		model.setEditType("最終更新日：");
		model.setUpdateTime(defaultProperty);
		model.setTxtComment("初期の原稿");

		ManuscriptDAO manuscriptDAO = new ManuscriptDAO(seriesName, titleName, scenarioName, fileName);
		manuscriptDAO.saveData(model);

		// The manuscript tree file was created empty above. It is loaded, the new manuscript is
		// appended under its root, and the tree is written back, so this must run after that file
		// exists.
		ScriptTreeDAO scriptTreeDAO = new ScriptTreeDAO(seriesName, titleName, scenarioName);
		FilterableTreeItem<ScriptCellModel> root = scriptTreeDAO.loadData();
		ScriptCellModel scriptModel = new ScriptCellModel(FileType.FILE, fileName, manuscriptName);
		FilterableTreeItem<ScriptCellModel> newItem = new FilterableTreeItem<>(scriptModel);
		root.getInternalChildren().add(newItem);
		scriptTreeDAO.saveData(root);

		Files.createDirectories(Utility.getPath(scenarioPath, "finaldraft"));
		Files.createFile(Utility.getPath(scenarioPath, "finaldraft", "finaldraft.tree"));
	}
}
