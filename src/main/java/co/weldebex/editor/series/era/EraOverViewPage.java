/*
 * Edits the general fields of one era: name, abbreviation, start and end year, a summary, tags and
 * a rich-text memo. initial builds a grid of controls, after which setDirtyListener hooks up
 * change tracking. load copies an EraModel into the controls, and save copies them back into that
 * same model object. A period label is recomputed from the two year fields whenever either one
 * changes. Tab follows a fixed focus chain, and when the memo editor notifies its observers, focus
 * returns to the name field.
 */
package co.weldebex.editor.series.era;

import co.weldebex.dao.series.era.EraModel;

import java.awt.Toolkit;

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

public class EraOverViewPage extends EditorPage {
	//---------------------------------------------------------------------
	// メンバ変数(private)
	//---------------------------------------------------------------------
	/** モデルクラス */
	private EraModel eraModel;

	/** 名前テキストフィールド */
	private TextField title_field;

	/** 略称テキストフィールド */
	private TextField abbreviation_field;

	/** 開始年テキストフィールド */
	private TextField startYear_field;

	/** 終了年テキストフィールド */
	private TextField endYear_field;

	/** 期間表示 */
	private Label margin_label;

	/** 概要テキストエリア */
	private TextArea summaryTextArea;

	/** タグテキストフィールド */
	private TextField tags_field;

	/** リッチテキストエディタ */
	private HTML2TextEditor htmlEditor;

	//---------------------------------------------------------------------
	// コンストラクタ
	//---------------------------------------------------------------------
	/** コンストラクタ */
	public EraOverViewPage(IWindow win) {
		super(win);
	}

    @Override
	public Node initial() {
        // 構築コンテナ作成
        ScrollPane scrollPane = new ScrollPane();
        GridPane gridPane = new GridPane();
        scrollPane.setContent(gridPane);
        gridPane.setPadding(new Insets(10, 10, 10, 10));
        gridPane.setPrefWidth(1150);
        gridPane.setPrefHeight(770);
        gridPane.setHgap(10);
        gridPane.setVgap(10);

        // 年号
        int charCount = 0;
    	{
    		charCount = 0;
    		Label titleLabel = new Label("年号名：");
    		// charCount holds the grid column of a row's first label: the name field spans columns
    		// 1 to 4, and the abbreviation pair starts at column 6.
    		gridPane.add(titleLabel, charCount, 0);

	        // タイトル
	        title_field = new TextField();
	        title_field.setPrefWidth(400);
	        gridPane.add(title_field,charCount + 1,0,4,1);
	        // Tab is consumed and the focus request is deferred with Platform.runLater until the
	        // key event has been handled. This gives the chain name, abbreviation, start year.
	        title_field.setOnKeyPressed(event -> {
	            if (event.getCode() == KeyCode.TAB) {
	                Platform.runLater(() -> abbreviation_field.requestFocus());
	                event.consume();
	            }
	        });
        }

        // 略称
        charCount = 6;
    	{
    		Label titleLabel = new Label("略称：");
    		gridPane.add(titleLabel, charCount, 0);

	        abbreviation_field = new TextField();
	        gridPane.add(abbreviation_field,charCount + 1,0);
	        abbreviation_field.setOnKeyPressed(event -> {
	            if (event.getCode() == KeyCode.TAB) {
	                Platform.runLater(() -> startYear_field.requestFocus());
	                event.consume();
	            }
	        });
	    }

        // 期間
        {
    		Label titleLabel = new Label("開始年：");
    		gridPane.add(titleLabel, 0, 1);

	        startYear_field = new TextField();
	        // 数字と'-'以外の入力を取り消す
		    startYear_field.lengthProperty().addListener((obs, old, nV) -> {
		    	// Only growth is checked, and only the character at the old length, which is the
		    	// one added when typing at the end. Example: 19 becomes 19a, old is 2, charAt(2)
		    	// is 'a', so a beep sounds and the last character is cut back to 19. That setText
		    	// shrinks the length, so it passes this check without further action.
		    	if( (Integer)nV > (Integer)old) {
		    		char c = startYear_field.getText().charAt(((Integer)old).intValue());
		    		if(( c < '0' || c > '9') && c != '-') {
		    			Toolkit.getDefaultToolkit().beep();
		    			startYear_field.setText(startYear_field.getText().substring(0, startYear_field.getText().length() -1));
		    		}
		    	}
	    	});
	        gridPane.add(startYear_field, 1, 1);

        	titleLabel = new Label("終了年：");
        	gridPane.add(titleLabel, 3, 1);

	        endYear_field = new TextField();
	        // Same digits-and-minus filter as the start year.
	        endYear_field.lengthProperty().addListener((obs, old, nV) -> {
	        	if( (Integer)nV > (Integer)old) {
		    		char c = endYear_field.getText().charAt(((Integer)old).intValue());
		    		if(( c < '0' || c > '9') && c != '-') {
		    			Toolkit.getDefaultToolkit().beep();
		    			endYear_field.setText(endYear_field.getText().substring(0, endYear_field.getText().length() -1));
		    		}
		    	}
	        });
	        gridPane.add(endYear_field, 4, 1);

	        // Built after both year fields exist because getMargin reads them; at this point both
	        // are empty, so the label shows a blank period.
	        margin_label = new Label(getMargin() + "　　　終了年も含み期間を計算しています");
	        gridPane.add(margin_label, 6, 1, 3, 1);
        }

		// 概要
        {
        	Label titleLabel = new Label("概要：");
    		gridPane.add(titleLabel, 0, 2);

    		summaryTextArea = new TextArea();
    		summaryTextArea.setWrapText(true);
    		summaryTextArea.setPrefHeight(80);
    		summaryTextArea.setMinHeight(80);
    		summaryTextArea.setMaxHeight(80);
    		gridPane.add(summaryTextArea, 1, 2, 9, 1);
            // A TextArea would otherwise insert Tab as text; consuming it and moving focus to the
            // tags field keeps Tab as navigation here.
            summaryTextArea.setOnKeyPressed(event -> {
	            if (event.getCode() == KeyCode.TAB) {
	                Platform.runLater(() -> tags_field.requestFocus());
	                event.consume();
	            }
	        });
        }

        // タグ
        {
        	Label titleLabel = new Label("タグ：");
    		gridPane.add(titleLabel, 0, 3);

			tags_field = new TextField();
			tags_field.setPrefWidth(Double.MAX_VALUE);
			gridPane.add(tags_field, 1, 3, 9, 1);
	        tags_field.setOnKeyPressed(event -> {
	            if (event.getCode() == KeyCode.TAB) {
	                Platform.runLater(() -> htmlEditor.requestFocus());
	                event.consume();
	            }
	        });
        }

        // リッチテキストエディタを構築
        {
        	Label titleLabel = new Label("メモ：");
    		gridPane.add(titleLabel, 0, 4);

        	htmlEditor = new HTML2TextEditor(dirtyListener);
        	gridPane.add(htmlEditor.getNode(), 1, 4, 9, 1);
        	// When the editor notifies its observers, focus returns to the name field, closing the
        	// chain that starts there.
        	htmlEditor.addObserver(() -> {
        		Platform.runLater(() -> title_field.requestFocus());
        	});
        }

        return scrollPane;
	}

    /**
     * Counts the years from start to end including both ends, except that a span from a negative
     * to a positive year drops one, as if there were no year zero. Examples: 1868 and 1912 give
     * 45; -5 and 3 give 8. Empty fields, a lone minus sign, or text that does not parse as an int
     * leave the number blank.
     */
    private String getMargin() {
    	String m = "";
    	if(startYear_field.getText().length() > 0 && endYear_field.getText().length() > 0 &&
    			!startYear_field.getText().equals("-") && !endYear_field.getText().equals("-") ) {

    		try {
	    		Integer start = Integer.parseInt(startYear_field.getText());
	    		Integer end = Integer.parseInt(endYear_field.getText());
	    		if(start.intValue() < 0 && end.intValue() > 0) {
	    			m = Integer.valueOf(end.intValue() - start.intValue()).toString();
	    		} else {
	    			m = Integer.valueOf(end.intValue() - start.intValue() + 1).toString();
	    		}
    		} catch (NumberFormatException e) {
    			// 数値として解釈できない場合は期間を空欄にする
    			m = "";
    		}
    	}

    	return " 期間 : " + m + " 年";
    }

	/**
	 * Must run after initial. The year listeners both mark the page dirty and refresh the period
	 * label, so the label also follows values set by load.
	 */
	@Override
	public void setDirtyListener() {
		// 名前
		title_field.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// 略称
		abbreviation_field.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// 開始年
		startYear_field.textProperty().addListener((obs, old, nV) -> {
			fireDirty();

			// 期間を計算して再表示
        	margin_label.setText(getMargin() + "　　　終了年も含み期間を計算しています");
		});

		// 終了年
		endYear_field.textProperty().addListener((obs, old, nV) -> {
			fireDirty();

			// 期間を計算して再表示
        	margin_label.setText(getMargin() + "　　　終了年も含み期間を計算しています");
		});

		// 概要
		summaryTextArea.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// タグ
		tags_field.textProperty().addListener((obs, old, nV) -> {
			fireDirty();
		});

		// エディタ
		htmlEditor.setDirtyListener();
	}

	public void load(EraModel eraModel) {
		setEnable(false);
		// モデルを設定
		this.eraModel = eraModel;

		// 名前を設定
		title_field.setText(this.eraModel.getTextName());

		// 略称を設定
		abbreviation_field.setText(this.eraModel.getAbbreviation());

		// 開始年
		startYear_field.setText(this.eraModel.getStartYear());

		// 終了年
		endYear_field.setText(this.eraModel.getEndYear());

		// 概要
		summaryTextArea.setText(this.eraModel.getDescription());

		// タグ
		tags_field.setText(this.eraModel.getTags());

		// 説明
		try {
			// An exception from the editor is only printed, so the period label and re-enabling
			// still happen.
			htmlEditor.load(eraModel.getHtmlFlag(), eraModel.getOverview());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 期間を計算して再表示
    	margin_label.setText(getMargin() + "　　　終了年も含み期間を計算しています");

		setEnable(true);
	}

	/**
	 * Writes into the model given to the last load, so load must come first. The years are stored
	 * as the raw field text, not as numbers.
	 */
	public void save() {
		// モデルを設定
		eraModel.setTextName(title_field.getText()); 					// 名前
		eraModel.setAbbreviation(abbreviation_field.getText());			// 略称
		eraModel.setStartYear(startYear_field.getText()); 				// 開始年
		eraModel.setEndYear(endYear_field.getText()); 					// 終了年
		eraModel.setDescription(summaryTextArea.getText());				// 概要
		eraModel.setTags(tags_field.getText());		 					// タグ
		eraModel.setHtmlFlag(htmlEditor.getFlag());	 					// HTMLフラグ
		eraModel.setOverview(htmlEditor.getText());						// 説明

	}
}
