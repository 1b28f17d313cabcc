/*
 * Builds and fills the overview tab of the theme editor: a grid with the theme name, a short
 * summary, tags and a memo kept in an HTML2TextEditor. load() copies those values from a
 * ThemeModel and keeps that model, save() writes the controls back into it, and setDirtyListener()
 * reports every later text change to the window. Tab moves focus from name to summary to tags to
 * the memo, and an observer on the memo editor moves focus back to the name.
 */
package co.weldebex.editor.series.theme;

import co.weldebex.dao.series.theme.ThemeModel;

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

public class ThemeOverViewPage extends EditorPage {
	/**
	 * テーマモデル
	 */
	private ThemeModel themeModel;
	
	/**
	 * タイトル
	 */
	private TextField title_field;
	
	/**
	 * 概要
	 */
	private TextArea summaryTextArea;

	/**
	 * タグ
	 */
	private TextField tags_field;
	
	/**
	 * HTMLエディタ
	 */
	private HTML2TextEditor htmlEditor;
	//** -------------------------------------------------- 概要ページ --------------------------------------------------
	
	/**
	 * 概要ページ
	 * @param parent
	 */
	public ThemeOverViewPage(IWindow parent) {
		super(parent);
	}
	
	/**
	 * 概要ページを生成する
	 * @return 概要ページ
	 */
	@Override
	public Node initial() {
		ScrollPane scrollPane= new ScrollPane();
		
		// グリッドペイン
		GridPane gridPane= new GridPane();
		scrollPane.setContent(gridPane);
		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setPrefWidth(1150);
		gridPane.setPrefHeight(770);
		gridPane.setHgap(10);
		gridPane.setVgap(10);
		
		// ---------- 上段 ----------
		gridPane.add(new Label("テーマ名："), 0, 0);
		
		// 名前テキストフィールド
		title_field= new TextField();
		gridPane.add(title_field, 1, 0, 5, 1);
		// Each Tab handler consumes the key so the control does not handle it itself, and moves
		// focus through Platform.runLater so the move happens after the current key event is
		// processed.
		title_field.setOnKeyPressed(event->{
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> summaryTextArea.requestFocus());
				event.consume();
			}
		});
		
		// ---------- 上段 ----------
		gridPane.add(new Label("概要："), 0, 1);
		
		// 概要テキストエリア
		summaryTextArea= new TextArea();
		// Min, preferred and max height are all 80, so the summary area keeps that height.
		summaryTextArea.setWrapText(true);
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		gridPane.add(summaryTextArea, 1, 1, 5, 1);
		summaryTextArea.setOnKeyPressed(event->{
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tags_field.requestFocus());
				event.consume();
			}
		});
		
		// ---------- 下段 ----------
		// タグ
		gridPane.add(new Label("タグ："), 0, 2);
		tags_field= new TextField();
		tags_field.setPrefWidth(Double.MAX_VALUE);
		gridPane.add(tags_field, 1, 2, 5, 1);
		tags_field.setOnKeyPressed(event->{
			if (event.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> htmlEditor.requestFocus());
				event.consume();
			}
		});
		
		// ---------- 下段 ----------
		gridPane.add(new Label("メモ："), 0, 3);
		
		// HTMLエディタ
		{
			htmlEditor= new HTML2TextEditor(dirtyListener);
			gridPane.add(htmlEditor.getNode(), 1, 3, 5, 1);
			htmlEditor.addObserver(() -> {
				Platform.runLater(() -> title_field.requestFocus());
			});
		}
		
		return scrollPane;
	}
	
	/**
	 * 変更チェック用リスナーをセットする
	 */
	@Override
	public void setDirtyListener() {
		title_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		summaryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		tags_field.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		// HTMLエディタ
		htmlEditor.setDirtyListener();
	}
	
	/**
	 * 入力項目を読み込む
	 * @param themeModel テーマモデル
	 */
	public void load(ThemeModel themeModel) {
		setEnable(false);
		
		this.themeModel= themeModel;
		
		title_field.setText(themeModel.getTextName());
		summaryTextArea.setText(themeModel.getDescription());
		tags_field.setText(themeModel.getTags());
		// A failure loading the memo is printed, and the page is still re-enabled with the other
		// fields already set.
		try {
			htmlEditor.load(themeModel.getHtmlFlag(), themeModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setEnable(true);
	}
	
	/**
	 * 入力項目を書き込む
	 */
	public void save() {
		// The name field writes the model's text name, the value the editor also uses for its
		// window title and export file name.
		themeModel.setTextName(title_field.getText());
		themeModel.setDescription(summaryTextArea.getText());
		themeModel.setTags(tags_field.getText());
		// The editor's flag is stored with the text, and load() passes both back to
		// htmlEditor.load().
		themeModel.setHtmlFlag(htmlEditor.getFlag());
		themeModel.setOverview(htmlEditor.getText());
	}
}
