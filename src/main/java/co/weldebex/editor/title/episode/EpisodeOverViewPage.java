/*
 * Builds the form for an episode's name, linked happening, start and end date-times, summary, tags
 * and memo, and moves values between it and an EpisodeModel. initial creates the controls, so it
 * must run before load, save or setDirtyListener. load fills the controls and remembers which
 * happening file is linked. While the user edits, each change of the happening link queues
 * SaveCommand entries in the model's temp save list: -1 removes the episode from the old happening
 * and 1 adds it to the new one. save writes the fields back, then replays that queue against the
 * happening files and empties it.
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.common.SaveCommand;
import co.weldebex.dao.series.happening.HapEpisodeModel;
import co.weldebex.dao.series.happening.HappeningDAO;
import co.weldebex.dao.series.happening.HappeningModel;
import co.weldebex.dao.title.episode.EpisodeModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

/**
 * Ⅰ.エピソード編集 - 概要ページ
 *
 */
public class EpisodeOverViewPage extends EditorPage {

	/** エピソード・モデル */
	private EpisodeModel episodeModel;
	/** エピソード */
	private TextField title_field;
	/** 出来事 */
	private HappningLinkNode happningLinkNode;
	/** 開始日時 */
	private DateTimeBox startTimeBox;
	/** 終了日時 */
	private DateTimeBox endTimeBox;
	/** 概要 */
	private TextArea summaryTextArea;
	/** タグ */
	private TextField tags_field;
	/** メモ */
	private HTML2TextEditor htmlEditor;

	/** 現在リンクされている出来事のファイル名 */
	private String currentHappeningFileName;

	/**
	 * 初期化処理
	 *
	 * @param dirtyListener DirtyListener
	 */
	public EpisodeOverViewPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#initial()
	 */
	@Override
	public Node initial() {

		// The grid is wrapped in a scroll pane so its fixed preferred size of 1150 by 770 can
		// still be reached in a smaller window.
		ScrollPane scrollPane = new ScrollPane();

		GridPane grid = new GridPane();
		scrollPane.setContent(grid);

		grid.setPadding(new Insets(10, 10, 10, 10));
		grid.setPrefWidth(1150.0D);
		grid.setPrefHeight(770.0D);
		grid.setHgap(10D);
		grid.setVgap(10D);

		int row = 0;

		/* エピソード名 */
		grid.add(new Label("エピソード名："), 0, row);
		title_field = new TextField();
		grid.add(title_field, 1, row, 5, 1);
		// Tab is caught so focus jumps from the name straight to the start date box. runLater
		// defers the focus request until this key event is done, and consume stops the default
		// traversal.
		title_field.setOnKeyPressed(event -> {

			if (event.getCode() == KeyCode.TAB) {

				Platform.runLater(() -> startTimeBox.requestFocus());
				event.consume();
			}
		});
		row++;

		/* 出来事 */
		grid.add(new Label("出来事："), 0, row);
		happningLinkNode = new HappningLinkNode();
		grid.add(happningLinkNode.create(dirtyListener.getSeriesName()), 1, row, 3, 1);
		// Runs each time the link node reports a change and compares the new file name with
		// currentHappeningFileName. For example, moving the link from happening A to B queues (-1,
		// A) then (1, B). Clearing the link while on A queues only (-1, A).
		happningLinkNode.addObserver(value -> {

			String fileName = happningLinkNode.getFileName();

			if (fileName != null) {

				HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), fileName);
				HappeningModel happening = dao.loadData();

				// Commands are queued for a chosen happening only if its file loads. Otherwise
				// neither the removal from the old happening nor the add is queued.
				if (happening != null) {

					/* 新たな出来事が存在する */

					if ((currentHappeningFileName != null) && (currentHappeningFileName.length() > 0)) {

						/* 元の出来事から消す */
						SaveCommand command = new SaveCommand();
						command.setCommand(-1);
						command.setFileName(currentHappeningFileName);
						episodeModel.getTempSaveList().add(command);
					}

					/* 新たな出来事に登録 */
					SaveCommand command = new SaveCommand();
					command.setCommand(1);
					command.setFileName(fileName);
					episodeModel.getTempSaveList().add(command);
				}

			} else {

				/* 出来事が解除された - 元の出来事から消す */
				if ((currentHappeningFileName != null) && (currentHappeningFileName.length() > 0)) {

					SaveCommand command = new SaveCommand();
					command.setCommand(-1);
					command.setFileName(currentHappeningFileName);
					episodeModel.getTempSaveList().add(command);
				}

			}

			// The tracked name is updated only after queuing, so the next change removes the
			// episode from this happening.
			currentHappeningFileName = happningLinkNode.getFileName();

			dirtyListener.fireDirty();
		});
		row++;

		/* 開始日時 */
		grid.add(new Label("開始日："), 0, row, 5, 1);
		startTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
		grid.add(startTimeBox.getNode(), 1, row, 5, 1);
		row++;

		/* 終了日時 */
		grid.add(new Label("終了日："), 0, row, 5, 1);
		endTimeBox = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false);
		grid.add(endTimeBox.getNode(), 1, row, 5, 1);
		row++;

		/* 概要 */
		grid.add(new Label("概要："), 0, row);
		// Setting the preferred, minimum and maximum heights to the same value keeps the summary
		// at exactly 80 pixels.
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80.0D);
		summaryTextArea.setMinHeight(80.0D);
		summaryTextArea.setMaxHeight(80.0D);
		grid.add(summaryTextArea, 1, row, 5, 1);
		// Tab moves to the tags field instead of typing a tab character into the summary.
		summaryTextArea.setOnKeyPressed(event -> {

			if (event.getCode() == KeyCode.TAB) {

				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});
		row++;

		/* タグ */
		grid.add(new Label("タグ："), 0, row);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, 1, row, 5, 1);
		tags_field.setOnKeyPressed(event -> {

			if (event.getCode() == KeyCode.TAB) {

				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});
		row++;

		/* メモ */
		grid.add(new Label("メモ："), 0, row);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		grid.add(htmlEditor.getNode(), 1, row, 5, 1);
		// When the memo editor notifies its observers, focus goes back to the name field, which
		// closes the tab cycle that starts there.
		htmlEditor.addObserver(() -> {

			Platform.runLater(() -> title_field.requestFocus());
		});

		return scrollPane;
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#setDirtyListener()
	 */
	@Override
	public void setDirtyListener() {

		title_field.textProperty().addListener((observable, oldValue, newValue) -> this.fireDirty());
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> this.fireDirty());
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> this.fireDirty());
		htmlEditor.setDirtyListener();
		startTimeBox.setDirtyListener();
		endTimeBox.setDirtyListener();
	}

	/**
	 * 読み込み処理
	 *
	 * @param episodeModel EpisodeModel
	 */
	public void load(EpisodeModel episodeModel) {

		// The page is disabled while its controls are filled and enabled again at the end.
		this.setEnable(false);

		this.episodeModel = episodeModel;
		title_field.setText(episodeModel.getTextName());
		happningLinkNode.setFileName(episodeModel.getHappningFileName());
		// This is the baseline the link observer compares against, so the first change the user
		// makes queues removal from the happening stored in the model.
		currentHappeningFileName = episodeModel.getHappningFileName();
		startTimeBox.setDateTime(episodeModel.getStartDate());
		endTimeBox.setDateTime(episodeModel.getEndDate());
		summaryTextArea.setText(episodeModel.getDescription());
		tags_field.setText(episodeModel.getTags());

		// If the memo fails to load, the exception is printed and loading goes on, so the other
		// fields stay filled.
		try {
			htmlEditor.load(episodeModel.getHtmlFlag(), episodeModel.getOverview());
		} catch (Exception e) {

			e.printStackTrace();
		}

		setEnable(true);
	}

	/**
	 * 保存処理
	 *
	 */
	public void save() {

		episodeModel.setTextName(title_field.getText());
		episodeModel.setHappningFileName(happningLinkNode.getFileName());
		episodeModel.setStartDate(startTimeBox.getDateTime());
		episodeModel.setEndDate(endTimeBox.getDateTime());
		episodeModel.setDescription(summaryTextArea.getText());
		episodeModel.setTags(tags_field.getText());
		episodeModel.setHtmlFlag(htmlEditor.getFlag());
		episodeModel.setOverview(htmlEditor.getText());

		// Commands run in queue order. Each one loads the happening file, edits its episode map
		// under this episode's UUID and saves the file. A queue of (-1, A), (1, B) removes the
		// entry from A, then adds it to B, and the queue is cleared afterwards.
		for (SaveCommand command : episodeModel.getTempSaveList()) {

			if (command.getCommand() == 1) {

				/* 出来事エピソードを追加する - 出来事へ保存します */
				HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), command.getFileName());
				HappeningModel happening = dao.loadData();

				HapEpisodeModel happeningEpisode = new HapEpisodeModel();
				happeningEpisode.setUuid(episodeModel.getUuid());
				happeningEpisode.setSeriesName(dirtyListener.getSeriesName());
				happeningEpisode.setProductName(dirtyListener.getTitleName());
				happeningEpisode.setEpisodeFile(episodeModel.getFileName());
				/* リストに追加して保存します */
				happening.getHappeningEpisodeModelList().put(happeningEpisode.getUuid(), happeningEpisode);
				dao.saveData(happening);

			} else {

				/* 出来事エピソードを削除する - 出来事へ保存します */
				HappeningDAO dao = new HappeningDAO(dirtyListener.getSeriesName(), command.getFileName());
				HappeningModel happening = dao.loadData();
				if (happening != null) {
					/* 出来事のエピソードリストから削除します */
					happening.getHappeningEpisodeModelList().remove(episodeModel.getUuid());
					/* 保存します */
					dao.saveData(happening);
				}
			}
		}

		/* 空にします */
		episodeModel.getTempSaveList().clear();
	}
}
