/*
 * Builds a collapsible pane for an organization shape with an editable name, a link selector for
 * an organization file, and a read-only description read from that file. load binds an OrgShape,
 * which may be null, and fills all three controls. The name listener is gated by the dirtyBoolean
 * flag, which load clears while it sets the text and raises again at the end, so only later typing
 * reaches the shape. Selecting a link writes the file name into the shape and reports the change
 * through fireDirty.
 */
package utility.node.datapane.org;

import co.weldebex.dao.series.org.OrgDAO;
import co.weldebex.dao.series.org.OrgModel;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.LinkNodeArg;
import utility.node.LinkModelNode.OrgLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.nation.OrgShape;

public class OrgDataPane extends TitledPane {
	private IWindow dirtyListener;

	/* TitlePane ノード */
	private Label titlePaneLabel;

	/* Content */
	private VBox content;
	private TextField orgNameField;
	private OrgLinkNode orgLinkNode;
	private TextArea overview;
	private OrgShape orgShape;

	// ロード中はfalse、組織名の変更をShapeへ反映する場合はtrue
	private boolean dirtyBoolean = false;

	/**
	 * 組織データ用ペイン
	 * 
	 * @param dl
	 */
	public OrgDataPane(IWindow dl) {
		this.dirtyListener = dl;

		// TitlePane
		HBox titleHBox = new HBox();
		titleHBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleHBox);
		titlePaneLabel = new Label("組織");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleHBox.getChildren().addAll(titlePaneLabel);

		// Content
		content = new VBox();
		content.setPrefHeight(300.0);
		content.getStyleClass().add("content");

		// 組織名/リンク用、組織名/リンク選択
		HBox orgHBox = new HBox();
		orgHBox.setAlignment(Pos.CENTER_LEFT);
		orgNameField = new TextField();
		orgNameField.setPrefWidth(200.0);
		orgNameField.textProperty().addListener((ChangeListener<String>) (o, oldVal, newVal) -> {
			// Both checks matter: load accepts a null shape, and dirtyBoolean is false while load
			// fills the field, so the loaded name is neither copied back nor passed to fireDirty.
			if (orgShape != null) {
				if (dirtyBoolean) {
					orgShape.setOrgName(newVal);
					dl.fireDirty();
				}
			}
		});
		// Fixed-width gap that separates the name field from the link selector.
		Region orgSpace = new Region();
		orgSpace.setPrefWidth(200.0);
		orgLinkNode = new OrgLinkNode();
		Node orgLinkNode_ = orgLinkNode.create(dl.getSeriesName());
		// Stores the chosen file name on the bound shape.
		orgLinkNode.addObserver((LinkNodeArg arg) -> {
			orgShape.setOrgFileName(arg.getFileName());
			dl.fireDirty();
		});

		orgHBox.getChildren().addAll(new Label("組織名："), orgNameField, orgSpace, new Label("リンク："), orgLinkNode_);
		content.getChildren().add(orgHBox);

		// 概要
		overview = new TextArea();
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
	public void load(OrgShape orgShape) {
		dirtyListener.noFireDirty();
		// Cleared first so the setText calls below skip the name listener; it goes back to true
		// only after setFireDirty at the end.
		dirtyBoolean = false;

		this.orgShape = orgShape;

		if (orgShape != null) {
			String orgLink = orgShape.getOrgFileName();
			if (orgLink != null && orgLink.length() > 0) {
				// The description comes from the organization file named by the link, read within
				// the window's current series.
				OrgDAO odao = new OrgDAO(dirtyListener.getSeriesName(), orgLink);
				OrgModel omodel = odao.loadData();
				orgLinkNode.setFileName(orgLink);
				overview.setText(omodel.getDescription());
			} else {
				orgLinkNode.setFileName(null);
				overview.setText("");
			}

			// A null name and an empty name both give a blank field, so text from the previous
			// shape never lingers.
			if (orgShape.getOrgName() != null && orgShape.getOrgName().length() > 0) {
				orgNameField.setText(orgShape.getOrgName());
			} else {
				orgNameField.setText("");
			}
		} else {
			orgNameField.setText("");
			orgLinkNode.setFileName(null);
			overview.setText("");
		}

		dirtyListener.setFireDirty();
		dirtyBoolean = true;
	}

	public void setPaneVisible(boolean b) {
		this.setManaged(b);
		this.setVisible(b);
	}
}
