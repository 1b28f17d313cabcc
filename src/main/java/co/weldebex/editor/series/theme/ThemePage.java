/*
 * Builds and fills the theme tab: four titled text areas for the main theme, main message,
 * anti-theme and anti-message, each with a question shown as its description. load() copies the
 * four strings from a ThemeModel and keeps that model; save() writes them back into it.
 * ThemeEditor copies the same four fields to and from matching relation-diagram items when
 * switching tabs, so these values also appear on that tab.
 */
package co.weldebex.editor.series.theme;

import co.weldebex.dao.series.theme.ThemeModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ThemePage extends EditorPage {
	/**
	 * テーマモデル
	 */
	private ThemeModel themeModel;
	
	/**
	 * メインテーマ
	 */
	private TextArea mainThemeTextArea;
	
	/**
	 * メインメッセージ
	 */
	private TextArea mainMessageTextArea;
	
	/**
	 * アンチテーマ
	 */
	private TextArea antiThemeTextArea;
	
	/**
	 * アンチメッセージ
	 */
	private TextArea antiMessageTextArea;
	//** -------------------------------------------------- テーマページ --------------------------------------------------
	
	/**
	 * テーマページ
	 * @param parent
	 */
	public ThemePage(IWindow parent) {
		super(parent);
	}

	/**
	 * テーマページを生成する
	 * @return テーマページ
	 */
	@Override
	public Node initial() {
		OneColumnLayout layout= new OneColumnLayout();
		
		// メインテーマ
		{
			// タイトルペイン
			CustomTitlePane mainThemePane= new CustomTitlePane("メインテーマ");
			layout.addContent(mainThemePane);
			
			//　説明
			mainThemePane.setDescription("この作品で主題とするテーマは何ですか？");
			
			// テキストエリア
			mainThemeTextArea= mainThemePane.createTextArea();
			// Tab is consumed and focus is moved later with Platform.runLater, so the key is not
			// typed into the area; the four handlers form a cycle from main theme to anti-message
			// and back.
			mainThemeTextArea.setOnKeyPressed(event->{
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> mainMessageTextArea.requestFocus());
					event.consume();
				}
			});
		}
		
		// メインメッセージ
		{
			// タイトルペイン
			CustomTitlePane mainMessagePane= new CustomTitlePane("メインメッセージ");
			layout.addContent(mainMessagePane);
			
			//　説明
			mainMessagePane.setDescription("メインテーマに対して、どのような意見を持っていますか？");
			
			// テキストエリア
			mainMessageTextArea= mainMessagePane.createTextArea();
			mainMessageTextArea.setOnKeyPressed(event->{
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> antiThemeTextArea.requestFocus());
					event.consume();
				}
			});
		}
		
		// アンチテーマ
		{
			// タイトルペイン
			CustomTitlePane antiThemePane= new CustomTitlePane("アンチテーマ");
			layout.addContent(antiThemePane);
			
			//　説明
			antiThemePane.setDescription("メインテーマを否定するテーマは何ですか？");
			
			// テキストエリア
			antiThemeTextArea= antiThemePane.createTextArea();
			antiThemeTextArea.setOnKeyPressed(event->{
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> antiMessageTextArea.requestFocus());
					event.consume();
				}
			});
		}
		
		// アンチメッセージ
		{
			// タイトルペイン
			CustomTitlePane antiMessagePane= new CustomTitlePane("アンチメッセージ");
			layout.addContent(antiMessagePane);
			
			//　説明
			antiMessagePane.setDescription("アンチテーマを正論化するメッセージは何ですか？");
			
			// テキストエリア
			antiMessageTextArea= antiMessagePane.createTextArea();
			// Tab in the last area wraps back to the first, closing the focus cycle.
			antiMessageTextArea.setOnKeyPressed(event->{
				if (event.getCode() == KeyCode.TAB) {
					Platform.runLater(() -> mainThemeTextArea.requestFocus());
					event.consume();
				}
			});
		}
		
		return layout;
	}

	/**
	 * 変更チェック用リスナーをセットする
	 */
	@Override
	public void setDirtyListener() {
		// This is kept apart from initial() so ThemeEditor can call it after the first load(),
		// once the areas already hold the saved text.
		mainThemeTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		mainMessageTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		antiThemeTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
		
		antiMessageTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
			fireDirty();
		});
	}
	
	/**
	 * 入力項目を読み込む
	 * @param themeModel テーマモデル
	 */
	public void load(ThemeModel themeModel) {
		// The model is kept so save() writes into the object that was last loaded; save() needs a
		// load() before it to have a model to write to.
		setEnable(false);
		
		this.themeModel= themeModel;
		mainThemeTextArea.setText(themeModel.getMainTheme());
		mainMessageTextArea.setText(themeModel.getMainMessage());
		antiThemeTextArea.setText(themeModel.getAntiTheme());
		antiMessageTextArea.setText(themeModel.getAntiMessage());
		
		setEnable(true);
	}
	
	/**
	 * 入力項目を書き込む
	 */
	public void save() {
		// The area texts are written as they are, empty ones included, replacing all four fields.
		themeModel.setMainTheme(mainThemeTextArea.getText());
		themeModel.setMainMessage(mainMessageTextArea.getText());
		themeModel.setAntiTheme(antiThemeTextArea.getText());
		themeModel.setAntiMessage(antiMessageTextArea.getText());
	}
}
