/*
 * Builds the editor tab that shows a theme's relation diagram: initial() places a
 * ThemeRelationPane and its family data pane inside one title pane that cannot be collapsed,
 * load() hands the model's relation model to that pane, and save() writes the pane's model back.
 * initial() must run before load() or save(), since it creates the pane, and save() needs an
 * earlier load() to know which ThemeModel to write into.
 */
package co.weldebex.editor.series.theme;

import co.weldebex.dao.series.theme.ThemeModel;
import co.weldebex.editor.series.theme.pane.ThemeRelationPane;

import javafx.scene.Node;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ThemeDesignPage extends EditorPage {
	/**
	 * テーマモデル
	 */
	private ThemeModel themeModel;
	
	/**
	 * テーマ構造
	 */
	private ThemeRelationPane themeRelationPane;
	//** -------------------------------------------------- 関連図ページ --------------------------------------------------
	
	/**
	 * 関連図ページ
	 * @param parent
	 */
	public ThemeDesignPage(IWindow parent) {
		super(parent);
	}

	/**
	 * 関連図ページを生成する
	 * @return 関連図ページ
	 */
	@Override
	public Node initial() {
		OneColumnLayout layout= new OneColumnLayout();
		
		CustomTitlePane titlePane= new CustomTitlePane("関係図");
		titlePane.setCollapsible(false);
		layout.addContent(titlePane);
		
		// テーマ関連図パネル
		{
			themeRelationPane= new ThemeRelationPane(dirtyListener);
			titlePane.addContent(themeRelationPane);
			
			titlePane.addContent(themeRelationPane.getFamilyDataPane());
		}
		
		return layout;
	}

	/**
	 * Nothing is registered here: edits reach the window through the dirtyListener passed to
	 * ThemeRelationPane in initial().
	 */
	@Override
	public void setDirtyListener() {
	}
	
	/**
	 * 入力項目を読み込む
	 * @param themeModel テーマモデル
	 */
	public void load(ThemeModel themeModel) {
		setEnable(false);
		
		this.themeModel= themeModel;
		themeRelationPane.load(themeModel.getThemeRelationModel());
		
		setEnable(true);
	}
	
	/**
	 * 入力項目を書き込む
	 */
	public void save() {
		themeModel.setThemeRelationModel(themeRelationPane.getModel());
	}
}
