/*
 * Form for an ideology's general properties: name, proposer with a character link, founding and
 * end dates, summary, tags and a rich-text memo. initial builds the controls on a grid, with
 * labels in column 0 and most fields spanning columns 1 to 5. load copies each model value into
 * its control, and save writes them back into the model that load stored. setDirtyListener uses
 * the controls, so initial must run first.
 */
package co.weldebex.editor.series.ideology;

import co.weldebex.dao.series.ideology.IdeologyModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

import utility.node.LinkModelNode.CharLinkNode;
import utility.node.common.DateTimeBox;
import utility.node.common.HTML2TextEditor;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class IdeologyOverViewPage extends EditorPage {
	private IdeologyModel ideologyModel;	 

	private TextField title_field;
	private TextField proposal_field;
	private CharLinkNode charLinkNode;
	private DateTimeBox startTime;
	private DateTimeBox endTime;
	private TextArea summaryTextArea;
	private TextField tags_field;	
	private HTML2TextEditor htmlEditor;

	public IdeologyOverViewPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		// The grid has a fixed preferred size of 1150 by 770, and the scroll pane lets it be
		// scrolled in a smaller window.
		ScrollPane scrollPane = new ScrollPane();
		GridPane pane = new GridPane();
		scrollPane.setContent(pane);
		pane.setPadding( new Insets(10,10,10,10) );
		pane.setPrefWidth(1150);
		pane.setPrefHeight(770);
		pane.setHgap(10);
		pane.setVgap(10);
		
		Label title_label = new Label("思想・主義名：");
		pane.add( title_label, 0, 0 );		
		title_field = new TextField();
		// Spans five columns and one row so the name field lines up with the proposer row, which
		// uses columns 1 to 4.
		pane.add(title_field, 1, 0, 5, 1);

		
		Label proposal_label = new Label("発案者：");
		pane.add(proposal_label, 0, 1);		
		proposal_field = new TextField();
		pane.add(proposal_field, 1, 1);
		
		// 50-pixel spacer in column 2 separating the proposer field from the link label.
		Region region = new Region();
		region.setPrefWidth(50);
		pane.add(region, 2, 1);
		
		Label charLabel = new Label("リンク：");
		pane.add(charLabel, 3, 1);
		charLinkNode = new CharLinkNode();
		pane.add( charLinkNode.create(dirtyListener.getSeriesName() ), 4, 1);
		// Registered during initial and sends straight to the window's fireDirty, so link changes
		// mark the document dirty even before setDirtyListener is called.
		charLinkNode.addObserver( event -> {
			dirtyListener.fireDirty();
		});
		
		Label start_label = new Label("創立日：");
		pane.add( start_label, 0, 2 );
		// Start and end dates use the same flag set, so both boxes show the same date parts.
		startTime = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false );		
		pane.add(startTime.getNode(), 1, 2, 5, 1);
		
		Label end_label = new Label("終了日：");
		pane.add( end_label, 0, 3 );		
		endTime = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, true, false, false );		
		pane.add(endTime.getNode(), 1, 3, 5, 1);
		
		Label summary_label = new Label("概要：");
		pane.add( summary_label, 0, 4 );		
		summaryTextArea = new TextArea();
		summaryTextArea.setWrapText(true);
		// Preferred, minimum and maximum height are all 80, which pins the summary to a fixed
		// height inside the grid.
		summaryTextArea.setPrefHeight(80);
		summaryTextArea.setMinHeight(80);
		summaryTextArea.setMaxHeight(80);
		pane.add(summaryTextArea, 1, 4, 5, 1);
		
		Label tags_label = new Label("タグ：");
		pane.add( tags_label, 0, 5 );
		tags_field = new TextField();
		// A preferred width of Double.MAX_VALUE makes the tags field ask for all the width its
		// five-column span offers.
		tags_field.setPrefWidth(Double.MAX_VALUE);
		pane.add(tags_field, 1, 5, 5, 1);
		
		Label memo_label = new Label("メモ：");
		pane.add(memo_label, 0, 6);
		htmlEditor = new HTML2TextEditor(dirtyListener);
		pane.add( htmlEditor.getNode(), 1, 6, 5, 1 );
				
		return scrollPane;
	}
	/**
	 * The dates and the memo editor attach their own listeners; only the plain text fields need
	 * lambdas here.
	 */
	@Override
	public void setDirtyListener() {
		title_field.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		proposal_field.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		
		startTime.setDirtyListener();
		endTime.setDirtyListener();
		
		summaryTextArea.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});
		tags_field.textProperty().addListener( (observable, oldV, newV) -> {
			fireDirty();
		});

		htmlEditor.setDirtyListener();
	}

	public void load(IdeologyModel model) {
		// Setting the fields from the model happens between setEnable(false) and setEnable(true).
		setEnable(false);
		this.ideologyModel = model;
		title_field.setText(ideologyModel.getTextName());
		proposal_field.setText( ideologyModel.getProposal() );
		charLinkNode.setFileName(ideologyModel.getProposalFileName());
		startTime.setDateTime(ideologyModel.getStartDate());
		endTime.setDateTime(ideologyModel.getEndDate());
		summaryTextArea.setText(ideologyModel.getDescription());
		tags_field.setText(ideologyModel.getTags());
		// If the memo editor fails to load, the stack trace is printed and load still finishes, so
		// setEnable(true) runs and the other fields stay filled.
		try {
			htmlEditor.load(ideologyModel.getHtmlFlag(), ideologyModel.getOverview() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setEnable(true);
	}	
	
	/**
	 * Writes every control back into the model held from load; the memo's format flag and text
	 * both come from the editor.
	 */
	public void save() {
		ideologyModel.setTextName(title_field.getText());
		ideologyModel.setProposal(proposal_field.getText());
		ideologyModel.setProposalFileName(charLinkNode.getFileName());
		ideologyModel.setStartDate(startTime.getDateTime());
		ideologyModel.setEndDate(endTime.getDateTime());
		ideologyModel.setDescription(summaryTextArea.getText());
		ideologyModel.setTags(tags_field.getText());
		ideologyModel.setHtmlFlag(htmlEditor.getFlag());
		ideologyModel.setOverview(htmlEditor.getText());
	}
}
