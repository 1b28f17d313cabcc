/*
 * Shows one route shape in a collapsible titled pane with a link node for choosing the route file,
 * a role label, and text areas for purpose and description. load binds a shape and fills the
 * fields from RouteDAO for its file name. The link node's observer works the other way: it writes
 * the chosen file name into the bound shape, reloads the fields and reports a change through the
 * IWindow. That IWindow supplies the series, title and scenario names used both to create the link
 * and to load route data.
 */
package utility.node.datapane.route;

import co.weldebex.dao.scenario.route.RouteDAO;
import co.weldebex.dao.scenario.route.RouteModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

import utility.node.LinkModelNode.RouteLinkNode;
import utility.node.editor.IWindow;
import utility.node.shape.route.RouteShape;

public class RouteDataPane extends TitledPane {

	/**
	 * Supplies the series, title and scenario names and receives dirty notifications; set once in
	 * the constructor.
	 */
	private IWindow dirtyListener;
	private Label titlePaneLabel;
	private GridPane content;

	private RouteLinkNode routeLinkNode;  
	private Label roleLabel;
	private TextArea purposeTextArea;
	private TextArea routeText;

	private RouteShape routeShape;

	public RouteDataPane(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;
		
		HBox titleBox = new HBox();
		titleBox.getStyleClass().add("titleHBox");
		setGraphic(titleBox);
		titlePaneLabel = new Label("シークエンス");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleBox.getChildren().addAll(titlePaneLabel);
		
		content = new GridPane();
		content.setPrefHeight(300);
		content.setHgap(10);
		content.setVgap(10);

		Label nameLabel = new Label("シークエンス名：");
		content.add(nameLabel, 0, 0);
		
		routeLinkNode = new RouteLinkNode();
		Node routeLink = routeLinkNode.create(dirtyListener.getSeriesName(),dirtyListener.getTitleName(), dirtyListener.getScenarioName());
		// Runs when the link node notifies its observers. It stores the chosen name on the bound
		// shape and clears all three fields so nothing from the previous route remains. It reloads
		// the fields only for a non-empty name, then reports the change.
		routeLinkNode.addObserver(arg->{
			
			routeShape.setRouteFileName(routeLinkNode.getFileName());
			roleLabel.setText("");
			purposeTextArea.setText("");
			routeText.setText("");
			// A null or empty name, such as after the link is cleared, leaves the fields blank and
			// skips the DAO entirely.
			if (routeShape.getRouteFileName() != null && routeShape.getRouteFileName().length() > 0) {
				RouteDAO routeDAO = new RouteDAO(dirtyListener.getSeriesName(),dirtyListener.getTitleName(), dirtyListener.getScenarioName(), routeShape.getRouteFileName());
				RouteModel routeModel = routeDAO.loadData();
				roleLabel.setText(routeModel.getRole());
				purposeTextArea.setText(routeModel.getPurposeText());
				routeText.setText(routeModel.getDescription());
			}
			dirtyListener.fireDirty();
		});
		
		content.add(routeLink, 1, 0);
		// A fixed 150-pixel spacer in column 2 separates the link in column 1 from the role
		// caption and value in columns 3 and 4.
		Region region = new Region();
		region.setMinWidth(150);
		content.add(region, 2, 0);
		Label roleLabelLabel = new Label("シークエンスタイプ：");
		content.add(roleLabelLabel, 3, 0);
		roleLabel = new Label();
		content.add(roleLabel, 4, 0);
		
		Label purposeLabel = new Label("シークエンスの役割：");
		content.add(purposeLabel, 0, 1);
		purposeTextArea = new TextArea();
		// Spans columns 1 to 4 so the area lines up under the link, spacer and role cells of row
		// 0.
		content.add(purposeTextArea, 1, 1,4,1);
		
		Label summaryLabel = new Label("概　要：");
		content.add(summaryLabel, 0, 2);
		routeText = new TextArea();
		routeText.setWrapText(true);
		routeText.setPrefWidth(2000);
		routeText.setMinHeight(130);
		routeText.setPadding(new Insets(0, 0, 0, 0));
		content.add(routeText, 1, 2,4,1);
		
		this.setContent(content);
	}

	public void load(RouteShape routeShape) {
		// noFireDirty is called before the shape is bound, and setFireDirty only after every field
		// is set, so all programmatic updates below happen between the two calls.
		dirtyListener.noFireDirty();
		this.routeShape = routeShape;
		if (routeShape != null) {
			// Pushes the shape's stored name into the link node, the reverse of the observer,
			// which copies the link's name into the shape.
			routeLinkNode.setFileName(routeShape.getRouteFileName());
			roleLabel.setText("");
			purposeTextArea.setText("");
			routeText.setText("");
			if (routeShape.getRouteFileName()!=null && routeShape.getRouteFileName().length() > 0) {
				RouteDAO routeDAO = new RouteDAO(dirtyListener.getSeriesName(),dirtyListener.getTitleName(), dirtyListener.getScenarioName(), routeShape.getRouteFileName());
				RouteModel routeModel = routeDAO.loadData();
				roleLabel.setText(routeModel.getRole());
				purposeTextArea.setText(routeModel.getPurposeText());
				routeText.setText(routeModel.getDescription());
			}
		} else {
			// With no shape bound, the link and all three fields are blanked and nothing is
			// loaded.
			routeLinkNode.setFileName(null);
			roleLabel.setText("");
			purposeTextArea.setText("");
			routeText.setText("");
		}
		dirtyListener.setFireDirty();
	}

	public void setPaneVisible(boolean visible) {
		// Unmanaged as well as invisible, so the parent layout reserves no space for the hidden
		// pane.
		this.setManaged(visible);
		this.setVisible(visible);
	}
}
