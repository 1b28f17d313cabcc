/*
 * Shows a route shape's link node and description as two HBox rows stacked in a VBox inside a
 * titled pane. load binds a shape and fills the description from RouteDAO for the shape's file
 * name. The link node's observer writes a newly chosen name back into the bound shape, reloads the
 * description and fires a dirty notification through the IWindow. The IWindow also supplies the
 * series, title and scenario names that give the DAO its context.
 */
package utility.node.datapane.route;

import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.node.LinkModelNode.RouteLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.route.RouteShape;

public class RouteDataPane2 extends TitledPane {

	private IWindow dirtyListener;
	private Label titlePaneLabel;
	private VBox content;

	private RouteLinkNode routeLinkNode;  
	private TextArea routeText;

	private RouteShape routeShape;

	public RouteDataPane2(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;
		
		HBox titleBox = new HBox();
		titleBox.getStyleClass().add("titleHBox");
		setGraphic(titleBox);
		titlePaneLabel = new Label("シークエンス");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleBox.getChildren().addAll(titlePaneLabel);
		
		// ペイン本体の表示エリア
		content = new VBox();
		content.setPrefHeight(300);
		content.getStyleClass().add("content");

		// シークエンス
		HBox sceneNameBox = new HBox();
		sceneNameBox.setAlignment(Pos.CENTER_LEFT);
		content.getChildren().add(sceneNameBox); 

		routeLinkNode = new RouteLinkNode();
		Node routeLink = routeLinkNode.create(dirtyListener.getSeriesName(),dirtyListener.getTitleName(), dirtyListener.getScenarioName());
		// On each notification, the observer copies the link's file name onto the bound shape and
		// clears the description. It loads the description only for a non-empty name, then fires
		// dirty unconditionally, even when the name was cleared.
		routeLinkNode.addObserver(arg->{
			
			routeShape.setRouteFileName(routeLinkNode.getFileName());
			routeText.setText("");
			if (routeShape.getRouteFileName() != null && routeShape.getRouteFileName().length() > 0) {
				RouteDAO routeDAO = new RouteDAO(dirtyListener.getSeriesName(),dirtyListener.getTitleName(), dirtyListener.getScenarioName(), routeShape.getRouteFileName());
				RouteModel routeModel = routeDAO.loadData();
				routeText.setText(routeModel.getDescription());
			}
			dirtyListener.fireDirty();
		});
		
		sceneNameBox.getChildren().addAll(new Label("シークエンス："),routeLink);

		// summary
		HBox summaryBox = new HBox();
		summaryBox.setAlignment(Pos.CENTER_LEFT);
		content.getChildren().add(summaryBox); 

		Label summaryLabel = new Label("概　要：");
		// The 53-pixel minimum keeps the caption from being squeezed by the text area, which asks
		// for a 2000-pixel width in the same row.
		summaryLabel.setMinWidth(53);

		routeText = new TextArea();
		routeText.setWrapText(true);
		routeText.setPrefWidth(2000);
		routeText.setMinHeight(130);
		routeText.setPadding(new Insets(0, 0, 0, 0));
		
		summaryBox.getChildren().addAll(summaryLabel, routeText);
		
		this.setContent(content);
	}

	public void load(RouteShape routeShape) {
		// noFireDirty comes before the shape is bound and setFireDirty after the description is
		// set, so every programmatic update below happens between them.
		dirtyListener.noFireDirty();
		this.routeShape = routeShape;
		if (routeShape != null) {
			routeLinkNode.setFileName(routeShape.getRouteFileName());
			// Cleared before loading, so a shape with a null or empty file name shows an empty
			// description rather than the previous route's.
			routeText.setText("");
			if (routeShape.getRouteFileName()!=null && routeShape.getRouteFileName().length() > 0) {
				RouteDAO routeDAO = new RouteDAO(
						dirtyListener.getSeriesName(),
						dirtyListener.getTitleName(), 
						dirtyListener.getScenarioName(), 
						routeShape.getRouteFileName());
				RouteModel routeModel = routeDAO.loadData();
				routeText.setText(routeModel.getDescription());
			}
		} else {
			// With no shape, the link is reset to a null name and the description blanked; the DAO
			// is not touched.
			routeLinkNode.setFileName(null);
			routeText.setText("");
		}
		dirtyListener.setFireDirty();
	}
	
	public void setPaneVisible(boolean visible) {
		// setManaged(false) drops the pane from layout, so hiding it leaves no gap.
		this.setManaged(visible);
		this.setVisible(visible);
	}
}
