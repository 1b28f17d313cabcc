/*
 * Builds a collapsible pane for a character shape: a link selector picks a character file, and a
 * read-only text area shows that character's description. load binds a CharShape and fills both
 * controls from the file it names, which it reads through CharacterDAO for the window's series.
 * Choosing another link writes the file name into the bound shape and reports the change through
 * fireDirty. load must run before the selector is used, because the link observer writes to the
 * shape field that load sets.
 */
package utility.node.datapane.character;

import co.weldebex.dao.series.character.CharacterDAO;
import co.weldebex.dao.series.character.CharacterModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.CharLinkNode;
import utility.node.LinkModelNode.LinkNodeArg;
import utility.node.editor.IWindow;
import utility.node.shape.character.CharShape;

public class CharDataPane extends TitledPane {
	private IWindow dirtyListener;

	/* TitlePane ノード */
	private Label titlePaneLabel;

	/* Content */
	private VBox content;
	private CharLinkNode charLinkNode;
	private TextArea overview;
	private CharShape charShape;

	/**
	 * キャラクターデータ用ペイン
	 * 
	 * @param dl
	 */
	public CharDataPane(IWindow dl) {
		this.dirtyListener = dl;

		// TitlePane
		HBox titleHBox = new HBox();
		titleHBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleHBox);
		titlePaneLabel = new Label("キャラクター");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleHBox.getChildren().addAll(titlePaneLabel);

		// Content
		content = new VBox();
		content.setPrefHeight(300.0);
		content.getStyleClass().add("content");

		// キャラクターリンク
		HBox charLinkHBox = new HBox();
		charLinkNode = new CharLinkNode();
		// create builds the visible control for this series; the returned node, not charLinkNode
		// itself, is what goes into the layout.
		Node charLinkNode_ = charLinkNode.create(dl.getSeriesName());
		charLinkNode.addObserver((LinkNodeArg arg) -> {
			charShape.setCharFileName(arg.getFileName());
			dl.fireDirty();
		});
		charLinkHBox.getChildren().addAll(new Label("キャラクター名："), charLinkNode_);
		content.getChildren().add(charLinkHBox);

		// 概要
		overview = new TextArea();
		// Read-only with no listener: the text only mirrors the linked character's description and
		// is replaced on each load.
		overview.setEditable(false);
		overview.setWrapText(true);
		overview.setPrefWidth(2000.0);
		overview.setMinHeight(130.0);
		overview.setPadding(new Insets(0, 0, 0, 0));
		content.getChildren().add(overview);

		this.setContent(content);
	}

	/**
	 * データの展開
	 */
	public void load(CharShape charShape) {
		// The control updates are made between noFireDirty and setFireDirty.
		dirtyListener.noFireDirty();
		this.charShape = charShape;
		String charLink = charShape.getCharFileName();
		// A null or empty link means no character is attached, so the selector and description are
		// cleared instead of reading a file.
		if (charLink != null && charLink.length() > 0) {
			CharacterDAO cdao = new CharacterDAO(dirtyListener.getSeriesName(), charLink);
			CharacterModel cmodel = cdao.loadData();
			charLinkNode.setFileName(charLink);
			overview.setText(cmodel.getDescription());
		} else {
			charLinkNode.setFileName(null);
			overview.setText("");
		}
		dirtyListener.setFireDirty();
	}

	/**
	 * Hiding also unmanages the pane, so the parent layout gives it no space; showing restores
	 * both.
	 */
	public void setPaneVisible(boolean b) {
		this.setManaged(b);
		this.setVisible(b);
	}
}
