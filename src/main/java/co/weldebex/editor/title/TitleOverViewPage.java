/*
 * Builds a title overview page with a title label, a fixed-height summary box and an HTML memo
 * editor, and moves data between those controls and a TitleModel. initial creates the controls and
 * must run first, because every other method uses the fields it sets. load fills the controls from
 * a model and keeps that model, and save writes the summary and the memo's flag and text back into
 * the same kept model.
 */
package co.weldebex.editor.title;

import co.weldebex.dao.title.TitleModel;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;

import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

//###################################################
//
// タイトル 概要ページ
//
//###################################################
public class TitleOverViewPage extends EditorPage {
	private String seriesName;
    private String titleName;
        
    private Label title_field;
    private TextArea summaryTextArea;
    private HTML2TextEditor htmlEditor;
    
    /**
     * Set only by load and written to by save, so save needs a prior load or it dereferences null.
     */
    private TitleModel titleModel;
    
	///////////////////////////////////////////////////
	// コンストラクター
	// @param editor
	//
    public TitleOverViewPage(IWindow editor,String seriesName,String titleName) {
    	super(editor);
        this.seriesName = seriesName;
        this.titleName = titleName;
    }
    
	///////////////////////////////////////////////////
	// 初期化
	// @return 初期化したページ
	//
	public Node initial() {
    	// The grid has a fixed preferred size of 1150 by 770, so the scroll pane lets it be
    	// scrolled when the window is smaller.
    	ScrollPane scrollPane = new ScrollPane();
        
		GridPane gridpane = new GridPane();
        gridpane.setPadding(new Insets(10, 10, 10, 10));
        gridpane.setPrefWidth(1150);
        gridpane.setPrefHeight(770);
        gridpane.setHgap(10);
        gridpane.setVgap(10);
        scrollPane.setContent(gridpane);
        //------------------------------------------------------------------
        gridpane.add(new Label("作品のタイトル："), 0, 0);
        title_field = new Label();
        gridpane.add(title_field, 1, 0,5,1);
        //------------------------------------------------------------------
        gridpane.add(new Label("概要："), 0, 1);
        summaryTextArea =  new TextArea();
        summaryTextArea.setWrapText(true);
        // Preferred, minimum and maximum height are all 80, which pins the summary box to 80
        // pixels whatever the grid row offers.
        summaryTextArea.setPrefHeight(80);
        summaryTextArea.setMinHeight(80);
        summaryTextArea.setMaxHeight(80);
        gridpane.add(summaryTextArea, 1, 1,5,1);
        
        //------------------------------------------------------------------
        gridpane.add(new Label("メモ："), 0, 2);
        // The page's inherited dirtyListener is handed to the memo editor; the editor's own change
        // hooks are attached by setDirtyListener.
        htmlEditor = new HTML2TextEditor(dirtyListener);
        gridpane.add(htmlEditor.getNode(), 1,2,5,1);
        
        return scrollPane;
	}

	///////////////////////////////////////////////////
	// ダーティー設定
	//
	public void setDirtyListener() {
        // Each text change fires dirty, including the setText calls made by load when this method
        // has already run.
        title_field.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> 
        	fireDirty()
        );
        summaryTextArea.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> 
    		fireDirty()
        );
        htmlEditor.setDirtyListener();
	}

	///////////////////////////////////////////////////
	/**
	 * データロード
	 * @param titleModel　スキーマモデル
	 */
	public void load(TitleModel titleModel) {
		setEnable(false);
		
		this.titleModel = titleModel;
		// The title shown comes from the constructor argument, not from the model.
		title_field.setText(titleName);
		summaryTextArea.setText(titleModel.getComment());
		// A failing memo load is only printed, so the page still returns to enabled below with the
		// summary already filled.
		try {
			htmlEditor.load(titleModel.getHtmlFlag(),titleModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setEnable(true);
	}


	///////////////////////////////////////////////////
	/**
	 * データ保存
	 *
	 */
	public void save() {
		//
		// 概要
		//
		titleModel.setComment(summaryTextArea.getText());
		//
		// メモ
		//
		titleModel.setHtmlFlag(htmlEditor.getFlag());
        titleModel.setOverview(htmlEditor.getText());
	}
}
