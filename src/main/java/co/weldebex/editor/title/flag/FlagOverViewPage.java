/*
 * Shows one FlagModel as a form: a title field, a fixed-height summary area, a tags field and an
 * HTML2TextEditor for the memo. initial() builds the controls, load() copies a model into them,
 * and save() writes them back into that same model object, which the owning window then persists.
 * setDirtyListener() must run after initial(), since it attaches listeners to the controls
 * initial() creates; each text change then calls fireDirty(). Tab presses are handled by hand to
 * move focus from title to summary, tags, the HTML editor and back to title.
 */
package co.weldebex.editor.title.flag;

import co.weldebex.dao.title.flag.FlagModel;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class FlagOverViewPage extends EditorPage {

    /* ------------ 変数 ------------ */

    /** フラグモデル **/
    private FlagModel flagModel;

    // ~~~  GUI関連 ~~~//
    /** タイトルフィールド **/
    private TextField title_field;
    /** 概要テキストエリア **/
    private TextArea summaryTextArea;
    /** タグフィールド **/
    private TextField tags_field;
    /** HTMLエディタフィールド**/
    private HTML2TextEditor htmlEditor;

    /* ------------ コンストラクタ ------------ */

    /**
     * コンストラクタ
     */
    public FlagOverViewPage(IWindow frame) {
        super(frame);
    }

    @Override
    public Node initial() {

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ ルートノード ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        // スクロールノード
        ScrollPane scrollPane = new ScrollPane();

        // グリッドペイン
        GridPane gridPane = new GridPane();
        scrollPane.setContent(gridPane);
        // Grid column 0 holds the labels; each input spans columns 1 to 5 of its row, rows 0 to 3
        // in order.
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ タイトル ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        gridPane.add(new Label("フラグ名："), 0, 0);
        title_field = new TextField();
        gridPane.add(title_field, 1, 0, 5, 1);
        // Tab is consumed here and focus is requested on a later pulse through Platform.runLater,
        // sending it to the summary area; the summary and tags handlers repeat this pattern down
        // the form.
        title_field.setOnKeyPressed(event -> {
    		if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> summaryTextArea.requestFocus());
        		event.consume();
        	}
        });

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 概要 ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        gridPane.add(new Label("概要："), 0, 1);
        summaryTextArea = new TextArea();
        summaryTextArea.setWrapText(true);
        // Pref, min and max height all set to 80 pin the summary area at that height inside the
        // grid.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridPane.add(summaryTextArea, 1, 1, 5, 1);
        summaryTextArea.setOnKeyPressed(event -> {
    		if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> tags_field.requestFocus());
        		event.consume();
        	}
        });

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ タグ ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        gridPane.add(new Label("タグ："), 0, 2);
        tags_field = new TextField();
        tags_field.setPrefWidth(Double.MAX_VALUE);
        gridPane.add(tags_field, 1, 2, 5, 1);
        tags_field.setOnKeyPressed(event -> {
    		if (event.getCode() == KeyCode.TAB) {
        		Platform.runLater(() -> htmlEditor.requestFocus());
        		event.consume();
        	}
        });

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ メモ ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        gridPane.add(new Label("メモ："), 0, 3);
        // The HTML editor receives the page's dirtyListener at creation, unlike the plain fields,
        // whose listeners are added in setDirtyListener().
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridPane.add(htmlEditor.getNode(), 1, 3, 5, 1);
        // When the HTML editor notifies its observers, focus goes back to the title field, which
        // closes the tab cycle.
        htmlEditor.addObserver(() -> Platform.runLater(() -> title_field.requestFocus()));

        // ===～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～ 戻り値 ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～=== //

        return scrollPane;

    }

    @Override
    public void setDirtyListener() {
        // Each listener ignores the old and new values and only marks the page dirty; every call
        // of this method adds another set of listeners.
        title_field.textProperty().addListener((ov, oldVal, newVal) -> {
            fireDirty();
        });
        summaryTextArea.textProperty().addListener((ov, oldVal, newVal) -> {
            fireDirty();
        });
        tags_field.textProperty().addListener((ov, oldVal, newVal) -> {
            fireDirty();
        });
        htmlEditor.setDirtyListener();
    }

    /**
     * フラグモデルをロード
     * @param flagModel フラグモデル
     */
    public void load(FlagModel flagModel) {
        // setEnable(false) brackets the field writes; a failure in the HTML editor's load is
        // printed and swallowed, so the other fields still show the model and setEnable(true)
        // still runs.
        setEnable(false);
        this.flagModel = flagModel;
        title_field.setText(flagModel.getTextName());
        summaryTextArea.setText(flagModel.getDescription());
        tags_field.setText(flagModel.getTags());
        try {
            htmlEditor.load(flagModel.getHtmlFlag(), flagModel.getOverview());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEnable(true);
    }

    /**
     * 保存
     */
    public void save() {
        // Writes into the model given to the last load() rather than a new object; the HTML editor
        // supplies both the HTML flag and the overview text.
        flagModel.setTextName(title_field.getText());
        flagModel.setDescription(summaryTextArea.getText());
        flagModel.setTags(tags_field.getText());
        flagModel.setHtmlFlag(htmlEditor.getFlag());
        flagModel.setOverview(htmlEditor.getText());
    }


}
