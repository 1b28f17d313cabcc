/*
 * Builds a bordered vertical box that stacks a title label, a title combo box, an episode link
 * node and a text area that grows to fill the remaining height. Changes to the combo selection or
 * the text are reported to the DirtyListener only while dirtyFlag is true. setTitle and load lower
 * that flag around their own changes, so filling the box from code does not mark it dirty. The
 * clear context menu resets the episode file name and reopens the text area for editing.
 */
package utility.node.shape.mainplot;

import co.weldebex.dao.series.plot.HakoModel;
import co.weldebex.view.title.episode.EpisodeCellModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import utility.Utility;
import utility.node.LinkModelNode.EpisodeLinkNode;
import utility.node.editor.DirtyListener;
import utility.tooltip.TooltipBehavior;

public class EpisodePlotBoxShape extends VBox {
	/**
	 * titleFlag takes one of these two values, recording whether setTitle left the label or the
	 * combo visible.
	 */
	private String LABEL = "Label";
	private String COMBO = "Combo";

	private DirtyListener listener;
	private String seriesName;
	private String uuid;
	private Label title_label;
	private ComboBox<String> titleCombo;
	private ObservableList<String> titleComboData;
	private TextArea textArea;
	private String titleFlag = LABEL;
	/**
	 * While false, the combo and text listeners skip fireDirty; it must end up true again after
	 * any change made from code.
	 */
	private boolean dirtyFlag = true;
	private Tooltip tooltip;

	private Label episodeLabel;
	private String episodeFileName = null;
	private static final String DEFAULT_STYLE_CLASS = "combo-box-popup";

	Popup popup = new Popup();
	TreeView<EpisodeCellModel> episodeTreeView;
	TreeItem<EpisodeCellModel> episodeRoot;
	private double popupXlocation = 0;
	private double popupYlocation = 0;

	public EpisodePlotBoxShape(DirtyListener listener,String seriesName, double x, double y, double width,
			double height) {
		this.listener = listener;
		this.seriesName = seriesName;
		this.uuid = Utility.getUUID(6);
		setLayoutX(x);
		setLayoutY(y);
		setPrefWidth(width);
		setPrefHeight(height);

		setStyle("-fx-border-color: black; -fx-border-width: 2px;");
		setPadding(new Insets(3, 3, 3, 3));
		setSpacing(3);
		TooltipBehavior tooltipBehavior = new TooltipBehavior();
		tooltip = new Tooltip("テキストを入力するにはエピソードをクリアしてください");
		tooltipBehavior.install(this, tooltip);// hack to set Tooltip behavior
		title_label = new Label("ラベル");
		title_label.setPrefWidth(width);
		titleComboData = FXCollections.observableArrayList();
		titleCombo = new ComboBox<String>(titleComboData);
		titleCombo.setPrefWidth(width);
		// This also fires when setTitle calls titleCombo.setValue, which is why setTitle lowers
		// dirtyFlag first.
		titleCombo.setOnAction(event -> {
			if (dirtyFlag) {
				listener.fireDirty();
			}
		});

		EpisodeLinkNode node = new EpisodeLinkNode();
		Node episodeLink = node.create(seriesName, seriesName);
		node.addObserver(arg -> {
		});
		textArea = new TextArea();
		textArea.setMaxWidth(Double.MAX_VALUE);
		// Gives the text area all vertical space left below the title controls and the link node.
		VBox.setVgrow(textArea, Priority.ALWAYS);
		textArea.textProperty().addListener((observable, oldValue, newValue) -> {
			if (dirtyFlag) {
				listener.fireDirty();
			}
		});
		// Top-to-bottom order is title label, combo, episode link, then text area; setTitle hides
		// one of the first two.
		getChildren().setAll(title_label, titleCombo, episodeLink, textArea);
	}

	/**
	 * Needs at least one name, because titleName[0] is read in both branches. A single name goes
	 * into the label and hides the combo. Two or more fill the combo and select the first, e.g.
	 * setTitle("A", "B") shows a combo holding A and B with A selected. setManaged(false) takes
	 * the hidden control out of layout so it leaves no gap. Each combo call appends to the entries
	 * already present.
	 */
	public void setTitle(String... titleName) {
		dirtyFlag = false;
		if (titleName.length < 2) {
			titleCombo.setManaged(false);
			titleCombo.setVisible(false);
			title_label.setText(titleName[0]);
			titleFlag = LABEL;
		} else {
			title_label.setManaged(false);
			title_label.setVisible(false);
			titleComboData.addAll(titleName);
			titleCombo.setValue(titleName[0]);
			titleFlag = COMBO;
		}
		dirtyFlag = true;
	}

	/**
	 * Each call makes a new Popup at popupXlocation/popupYlocation (both 0 unless changed) and
	 * shows it over this node's window. It needs episodeTreeView to be set and the box to be in a
	 * scene that has a window.
	 */
	public void createEpisodePopupTree() {
		popup = new Popup();
		popup.setX(popupXlocation);
		popup.setY(popupYlocation);
		popup.getContent().add(episodeTreeView);
		popup.show(getScene().getWindow());
	}

	/**
	 * Each call builds a new one-item menu.
	 */
	public ContextMenu getClearMenu() {
		ContextMenu menu = new ContextMenu();
		MenuItem item = new MenuItem("　　クリア　　");
		item.setOnAction(event -> {
			episodeFileName = null;
			// episodeLabel may still be null at this point, so it is checked before its text is
			// cleared.
			if (episodeLabel != null) {
				episodeLabel.setText("");
			}
			// With dirtyFlag true, this text change also triggers the text listener, so the
			// listener can get fireDirty twice for one clear.
			textArea.setText("");
			textArea.setEditable(true);
			listener.fireDirty();
		});
		menu.getItems().add(item);
		return menu;
	}

	public void load(HakoModel model) {
		dirtyFlag = false;
		dirtyFlag = true;
	}

	public void save() {
	}
}
