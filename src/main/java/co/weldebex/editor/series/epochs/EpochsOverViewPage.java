/*
 * Builds the overview tab of an epoch inside a ScrollPane. A grid holds a name field, start and
 * end DateTimeBox widgets, a summary area, a tags field and an HTML2TextEditor memo. load keeps
 * the model it is given, and save writes the widget values back into that same object, so save
 * needs a prior load. Tab key handlers move focus in a cycle: name to start date, summary to tags,
 * tags to memo, and memo back to name. setDirtyListener links text changes and the composite
 * widgets to fireDirty, and it needs initial to have run.
 */
package co.weldebex.editor.series.epochs;

import co.weldebex.dao.series.epochs.EpochsModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

/**
* 時代区分エデイター・概要ページ
*/
public class EpochsOverViewPage extends EditorPage {

	// ===============================================================
	// インスタンス変数

	// シリーズ名
	private String seriesName;

	// 時代区分のモデル
	private EpochsModel epochsModel;

	// 【ウイジエット】時代区分名
	private TextField title_field;

	// 【ウイジエット】開始時期
	private DateTimeBox startEraDataTimeBox;

	// 【ウイジエット】終了時期
	private DateTimeBox endEraDataTimeBox;

	// 【ウイジエット】概要テキスト域
	private TextArea summaryTextArea;

	// 【ウイジエット】タグ
	private TextField tags_field;

	// 【ウイジエット】概要
	private HTML2TextEditor htmlEditor;

	// ===============================================================
	// コンストラクタ

	/**
	 * 時代区分／　概要初期化
	 * 
	 * @param window
	 *            IWindow
	 */
	public EpochsOverViewPage(IWindow window, String seriesName) {
		super(window);
		// The series name is kept for building both DateTimeBox widgets in initial.
		this.seriesName = seriesName;
	}

	/**
	 * インタフェイスの作成
	 * 
	 * @return Node
	 */
	@Override
	public Node initial() {
		// 外に一つScrollPaneを追加する。
		ScrollPane scrollPane = new ScrollPane();
		GridPane grid = new GridPane();
		scrollPane.setContent(grid);
		grid.setPadding(new Insets(10, 10, 10, 10));
		// The grid has a fixed preferred size of 1150 by 770; when the window is smaller, the
		// surrounding ScrollPane provides scrolling.
		grid.setPrefWidth(1150);
		grid.setPrefHeight(770);
		grid.setHgap(10);
		grid.setVgap(10);

		// ===============================================================
		// 時代区分名

		grid.add(new Label("時代区分名："), 0, 0);
		this.title_field = new TextField();
		grid.add(this.title_field, 1, 0, 5, 1);
		// Tab is consumed, so default focus traversal does not happen. runLater defers the focus
		// request until after the current key event is handled.
		this.title_field.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					this.startEraDataTimeBox.requestFocus();
				});
				e.consume();
			}
		});

		// ===============================================================
		// 時代区分期間

		// 開始時期
		grid.add(new Label("開始時期："), 0, 1);
		// The dirty listener is passed in at construction. Both boxes take the same flag
		// arguments, which are used as they stand.
		startEraDataTimeBox = new DateTimeBox(dirtyListener, this.seriesName, true, false, false, false, false);
		grid.add(startEraDataTimeBox.getNode(), 1, 1);

		// 終了時期
		grid.add(new Label("終了時期："), 3, 1);
		endEraDataTimeBox = new DateTimeBox(dirtyListener, this.seriesName, true, false, false, false, false);
		grid.add(endEraDataTimeBox.getNode(), 4, 1);

		// ===============================================================
		// 時代区分概要

		grid.add(new Label("概要："), 0, 2);
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		// Equal preferred, minimum and maximum heights fix the summary area at 80 pixels.
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		grid.add(summaryTextArea, 1, 2, 5, 1);
		// In a TextArea, Tab would otherwise insert a tab character; here it is consumed and focus
		// jumps to the tags field.
		summaryTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					this.tags_field.requestFocus();
				});
				e.consume();
			}
		});

		// ===============================================================
		// タグ

		grid.add(new Label("タグ："), 0, 3);
		tags_field = new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		grid.add(tags_field, 1, 3, 5, 1);
		tags_field.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> {
					this.htmlEditor.requestFocus();
				});
				e.consume();
			}
		});

		// ===============================================================
		// 概要

		grid.add(new Label("メモ："), 0, 4);
		htmlEditor = new HTML2TextEditor(this.dirtyListener);
		grid.add(htmlEditor.getNode(), 1, 4, 5, 1);
		// When the memo editor notifies its observers, focus returns to the name field, which
		// closes the Tab cycle.
		htmlEditor.addObserver(() -> {
			Platform.runLater(() -> {
				this.title_field.requestFocus();
			});
		});

		return scrollPane;
	}

	/**
	 * データが編集された事を監視するリスナーを設定する。
	 */
	@Override
	public void setDirtyListener() {
		// Every text change fires dirty. The date boxes and the memo editor wire their own changes
		// through their setDirtyListener methods.
		title_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		startEraDataTimeBox.setDirtyListener();
		endEraDataTimeBox.setDirtyListener();
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		htmlEditor.setDirtyListener();
	}

	/**
	 * データモデル（Model）のデータをウイジエットに表示する
	 * 
	 * @param epochsModel
	 *            データモデル
	 */
	public void load(EpochsModel epochsModel) {
		setEnable(false);
		// The reference is kept rather than copied, so save later writes into the model that
		// EpochsEditor holds.
		this.epochsModel = epochsModel;
		this.title_field.setText(this.epochsModel.getTextName());
		this.startEraDataTimeBox.setDateTime(this.epochsModel.getStartDate());
		this.endEraDataTimeBox.setDateTime(this.epochsModel.getEndDate());
		this.summaryTextArea.setText(this.epochsModel.getDescription());
		this.tags_field.setText(this.epochsModel.getTags());
		// A failure in the memo editor is only printed. The fields already filled keep their
		// values, and setEnable(true) still runs.
		try {
			htmlEditor.load(epochsModel.getHtmlFlag(), epochsModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEnable(true);
	}

	/**
	 * ウイジェットに入力されたデータをデーターモデルに保存する
	 */
	public void save() {
		// epochsModel is set only by load; calling save first would throw a NullPointerException.
		this.epochsModel.setTextName(this.title_field.getText());
		this.epochsModel.setStartDate(this.startEraDataTimeBox.getDateTime());
		this.epochsModel.setEndDate(this.endEraDataTimeBox.getDateTime());
		this.epochsModel.setDescription(this.summaryTextArea.getText());
		this.epochsModel.setTags(this.tags_field.getText());
		this.epochsModel.setHtmlFlag(htmlEditor.getFlag());
		this.epochsModel.setOverview(htmlEditor.getText());
	}
}
