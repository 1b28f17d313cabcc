/*
 * Runs the editor page for one scene's overview: name, parent episode, start and end times,
 * summary, tags and a memo. load copies a SceneModel into the controls and save copies them back.
 * Changes to the parent episode are not written to episode files at once. The selector's observer
 * queues them as SaveCommand entries on the scene's temp save list, and save replays them against
 * the episode files and then clears the list. initial must run before load, setDirtyListener or
 * save, which use the controls it creates, and load must run before the link observer fires or
 * save is called, since both use sceneModel.
 */
package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.common.SaveCommand;
import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.title.episode.EpisodeDAO;
import co.weldebex.dao.title.episode.EpisodeModel;
import co.weldebex.dao.title.episode.EpisodeSceneModel;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;

import utility.node.LinkModelNode.EpisodeLinkNode;
import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class SceneOverViewPage extends EditorPage {

	private String seriesName;

	private SceneModel sceneModel;

	private TextField title_field;
	private EpisodeLinkNode episodeLinkNode;
	private DateTimeBox startTimeBox;
	private DateTimeBox endTimeBox;
	private TextArea summaryTextArea;
	private TextField tags_field;
	private HTML2TextEditor htmlEditor;

	/**
	 * The episode file the scene was linked to as of the last load or link change; a later link
	 * change queues an unlink from it.
	 */
	private String currentEpisodeFileName;

	public SceneOverViewPage(IWindow window, String seriesName) {
		super(window);
		this.seriesName = seriesName;
	}

	@Override
	public Node initial() {
		ScrollPane sp = new ScrollPane();

		GridPane grid = new GridPane();
		sp.setContent(grid);
		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setPrefWidth(1150);
		grid.setPrefHeight(700 + 70);
		grid.setHgap(10);
		grid.setVgap(10);

		Label label1 = new Label("シーン名：");
		grid.add(label1, 0, 0);

		title_field = new TextField();
		grid.add(title_field, 1, 0, 5, 1);
		// Tab moves focus straight to the start time box. runLater defers the focus request until
		// the key event is handled, and consume stops the default focus traversal.
		title_field.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> {
					startTimeBox.requestFocus();
        		});
				event.consume();
			}
		});

		Label label2 = new Label("親エピソード：");
		grid.add(label2, 0, 1);

		episodeLinkNode = new EpisodeLinkNode();
		// The selector is built from the series and title names held by dirtyListener, so that
		// listener must be non-null when initial runs.
		grid.add(episodeLinkNode.create(dirtyListener.getSeriesName(), dirtyListener.getTitleName()), 1, 1, 5,
				1);
		// Queue link changes (1 = link to episode, -1 = unlink) to be applied on save
		episodeLinkNode.addObserver((arg) -> {
			// Example: the scene is linked to A and the user picks B, which queues (-1, A) then
			// (1, B). Clearing the selector queues only (-1, A). If B's episode file loads as
			// null, nothing is queued.
			String episodeFileName = episodeLinkNode.getFileName();
			if (episodeFileName != null) {
				EpisodeDAO episodeDAO = new EpisodeDAO(dirtyListener.getSeriesName(),
						dirtyListener.getTitleName(), episodeFileName);
				EpisodeModel episodeModel = episodeDAO.loadData();
				if (episodeModel != null) {
					if (currentEpisodeFileName != null && currentEpisodeFileName.length() > 0) {
						SaveCommand saveCommand = new SaveCommand();
						saveCommand.setCommand(-1);
						saveCommand.setFileName(currentEpisodeFileName);
						sceneModel.getTempSaveList().add(saveCommand);
					}

					SaveCommand saveCommand = new SaveCommand();
					saveCommand.setCommand(1);
					saveCommand.setFileName(episodeFileName);
					sceneModel.getTempSaveList().add(saveCommand);
				}
			} else {
				if (currentEpisodeFileName != null && currentEpisodeFileName.length() > 0) {
					SaveCommand saveCommand = new SaveCommand();
					saveCommand.setCommand(-1);
					saveCommand.setFileName(currentEpisodeFileName);
					sceneModel.getTempSaveList().add(saveCommand);
				}
			}
			// This is updated even when nothing was queued, so the next change unlinks from this
			// file.
			currentEpisodeFileName = episodeLinkNode.getFileName();
			dirtyListener.fireDirty();
		});

		Label lblStartDate = new Label("シーンの開始時期：");
		grid.add(lblStartDate, 0, 2);
		startTimeBox = new DateTimeBox(dirtyListener, this.seriesName, true, true, true, true, true);
		grid.add(startTimeBox.getNode(), 1, 2, 5, 1);

		Label lblEndDate = new Label("シーンの終了時期：");
		grid.add(lblEndDate, 0, 3);
		endTimeBox = new DateTimeBox(dirtyListener, this.seriesName, true, true, true, true, true);
		grid.add(endTimeBox.getNode(), 1, 3, 5, 1);

		Label label3 = new Label("概要：");
		grid.add(label3, 0, 4);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		grid.add(summaryTextArea, 1, 4, 5, 1);
		// Consuming Tab keeps it from being typed into the text area and sends focus to the tags
		// field instead.
		summaryTextArea.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> {
        			tags_field.requestFocus();
        		});
				event.consume();
			}
		});

		Label label4 = new Label("タグ：");
		grid.add(label4, 0, 5);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, 1, 5, 5, 1);
		tags_field.setOnKeyPressed((KeyEvent event) -> {
			if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> {
        			htmlEditor.requestFocus();
        		});
				event.consume();
			}
		});

		Label label5 = new Label("メモ：");
		grid.add(label5, 0, 6);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 6, 5, 1);
		// When the memo editor notifies its observers, focus returns to the title field, which
		// closes the tab cycle.
		htmlEditor.addObserver(() -> {
			Platform.runLater(() -> {
				title_field.requestFocus();
			});
		});

		return sp;
	}

	@Override
	public void setDirtyListener() {
		// Text edits mark the page dirty. Link changes fire dirty from their own observer, and the
		// child controls register their own listeners below.
		title_field.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		summaryTextArea.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		tags_field.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			fireDirty();
		});
		startTimeBox.setDirtyListener();
		endTimeBox.setDirtyListener();
		htmlEditor.setDirtyListener();
	}

	public void load(SceneModel sceneModel) {
		setEnable(false);
		this.sceneModel = sceneModel;

		title_field.setText(sceneModel.getTextName());

		episodeLinkNode.setFileName(sceneModel.getEpisodeFileName());
		// Starting from the stored link means the first change in the selector unlinks the scene
		// from the episode it was saved with.
		currentEpisodeFileName = sceneModel.getEpisodeFileName();

		startTimeBox.setDateTime(sceneModel.getStartTime());
		endTimeBox.setDateTime(sceneModel.getEndTime());

		summaryTextArea.setText(sceneModel.getDescription());
		tags_field.setText(sceneModel.getTags());

		// If the memo fails to load, the stack trace is printed and load still goes on to
		// re-enable the page.
		try {
			htmlEditor.load(sceneModel.getHtmlFlag(), sceneModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		setEnable(true);
	}

	public void save() {
		sceneModel.setTextName(title_field.getText());

		// The scene's own link field is taken directly from the selector. The episode files are
		// brought into line by the queued commands below.
		sceneModel.setEpisodeFileName(episodeLinkNode.getFileName());
		sceneModel.setStartTime(startTimeBox.getDateTime());
		sceneModel.setEndTime(endTimeBox.getDateTime());

		sceneModel.setDescription(summaryTextArea.getText());
		sceneModel.setTags(tags_field.getText());
		sceneModel.setHtmlFlag(htmlEditor.getFlag());
		sceneModel.setOverview(htmlEditor.getText());

		// Commands are replayed in queue order. Picking B then C after loading with A queues
		// (-1,A),(1,B),(-1,B),(1,C): the scene is removed from A, added to B, removed from B and
		// added to C, so only C keeps it.
		for (SaveCommand saveCommand : sceneModel.getTempSaveList()) {
			// Linking stores an EpisodeSceneModel under the scene's uuid, so linking the same
			// episode twice replaces the entry instead of adding a second one.
			if (saveCommand.getCommand() == 1) {
				EpisodeDAO episodeDAO = new EpisodeDAO(dirtyListener.getSeriesName(),
						dirtyListener.getTitleName(), saveCommand.getFileName());
				EpisodeModel episodeModel = episodeDAO.loadData();

				EpisodeSceneModel episodeSceneModel = new EpisodeSceneModel();
				episodeSceneModel.setUuid(sceneModel.getUuid());
				episodeSceneModel.setSeriesName(dirtyListener.getSeriesName());
				episodeSceneModel.setProductName(dirtyListener.getTitleName());
				episodeSceneModel.setScenarioName(dirtyListener.getScenarioName());
				episodeSceneModel.setSceneFile(sceneModel.getFileName());

				episodeModel.getEpisodeSceneModelList().put(episodeSceneModel.getUuid(), episodeSceneModel);

				episodeDAO.saveData(episodeModel);
			} else {
				EpisodeDAO episodeDAO = new EpisodeDAO(dirtyListener.getSeriesName(),
						dirtyListener.getTitleName(), saveCommand.getFileName());
				EpisodeModel episodeModel = episodeDAO.loadData();
				if (episodeModel != null) {
					episodeModel.getEpisodeSceneModelList().remove(sceneModel.getUuid());
					episodeDAO.saveData(episodeModel);
				}
			}
		}
		// The list is cleared after the replay so a later save does not apply the same link
		// changes again.
		sceneModel.getTempSaveList().clear();
	}

}
