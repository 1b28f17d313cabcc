/*
 * Lets the user pick, view and keep a background image for a place. initial() builds a read-only
 * file name field, a file button and a scrollable image view. The button attaches the chosen file
 * through the FileManager from dirtyListener, shows it and drops the file attached before it.
 * load() fills the field and image from a PlaceModel, and save() writes the field back. The press
 * handler stores the drag start and scroll values that the drag handler then reads, so the image
 * pans relative to where the drag began.
 */
package co.weldebex.editor.series.place;

import co.weldebex.dao.series.place.PlaceModel;
import co.weldebex.fantasia.FileManager;

import java.io.File;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class PlaceBackgroundPage extends EditorPage {
	private PlaceModel placeModel;
	private TextField imageFileTextField;
	private ScrollPane imageViewPane;
	private ImageView imageView;

	private double dragStartX;
	private double dragStartY;
	/**
	 * Scroll positions captured on mouse press; each drag step adds to these rather than to the
	 * current values, so movement does not build up between events.
	 */
	private double vvalue;
	private double hvalue;

	public PlaceBackgroundPage(final IWindow parent) {
		super(parent);
	}

	@Override
	public Node initial() {
		final ScrollPane scrollPane = new ScrollPane();

		final VBox vbox = new VBox();
		scrollPane.setContent(vbox);
		vbox.setPadding(new Insets(10, 15, 10, 30));
		vbox.setPrefWidth(1150);
		vbox.setPrefHeight(770);
		vbox.setSpacing(10);

		final TitledPane titledPane = new TitledPane();
		titledPane.setCollapsible(false);
		final HBox graphic = new HBox();
		graphic.getStyleClass().add("titleHBox");
		titledPane.setGraphic(graphic);
		final Label titleLabel = new Label("背景画像");
		titleLabel.getStyleClass().add("titlePaneLabel");
		graphic.getChildren().addAll(titleLabel);

		final VBox content = new VBox();
		content.getStyleClass().add("content");
		final Label leadText = new Label("この場所の画像を選択してください");
		content.getChildren().add(leadText);

		final HBox fileHbox = new HBox();
		fileHbox.setAlignment(Pos.CENTER_LEFT);
		fileHbox.setSpacing(10);
		imageFileTextField = new TextField();
		imageFileTextField.setEditable(false);
		imageFileTextField.setPrefWidth(400);
		final Button refButton = new Button("ファイル");
		refButton.setOnAction(event -> {
			final File pickFile = new FileChooser().showOpenDialog(scrollPane.getScene().getWindow());
			if (pickFile != null) {
				final FileManager fm = dirtyListener.getFileManager();
				// The old file is removed only after the new one attaches; if attaching fails, the
				// field and image keep the previous file.
				if (fm.attachFile(pickFile)) {
					if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
						fm.removeFile(imageFileTextField.getText());
					}
					// Only the file name is stored, not the path. Changing the text here fires the
					// dirty listener added in setDirtyListener.
					imageFileTextField.setText(pickFile.getName());
					imageView.setImage(fm.getImage(pickFile));
				}
			}
		});

		fileHbox.getChildren().addAll(new Label("背景画像："), imageFileTextField, refButton);

		content.getChildren().add(fileHbox);

		imageViewPane = new ScrollPane();
		imageViewPane.setPrefWidth(Double.MAX_VALUE);
		imageViewPane.setPrefHeight(800);
		content.getChildren().add(imageViewPane);
		imageView = new ImageView();
		imageViewPane.setContent(imageView);
		imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> {
			dragStartX = e.getScreenX();
			dragStartY = e.getScreenY();
			vvalue = imageViewPane.getVvalue();
			hvalue = imageViewPane.getHvalue();
		});
		imageView.addEventHandler(MouseEvent.MOUSE_DRAGGED, e -> {
			final double CURVE = 1.8;
			// ドラッグ量に係数を掛け、画像サイズで割ってスクロール位置の変化量にする
			final double totalCurveX = ((dragStartX - e.getScreenX()) * CURVE) / imageView.getImage().getWidth();
			final double totalCurveY = ((dragStartY - e.getScreenY()) * CURVE) / imageView.getImage().getHeight();
			imageViewPane.setVvalue(vvalue + totalCurveY);
			imageViewPane.setHvalue(hvalue + totalCurveX);
		});

		titledPane.setContent(content);
		vbox.getChildren().add(titledPane);

		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
		this.imageFileTextField.textProperty().addListener((o, oldV, newV) -> {
			fireDirty();
		});
	}

	public void load(final PlaceModel placeModel) {
		setEnable(false);
		this.placeModel = placeModel;

		// A model with no file name leaves the field and image showing whatever they held before.
		if (placeModel.getImageFileName() != null && placeModel.getImageFileName().length() > 0) {
			this.imageFileTextField.setText(placeModel.getImageFileName());
			final FileManager fm = dirtyListener.getFileManager();
			this.imageView.setImage(fm.getImage(placeModel.getImageFileName()));
		}
		setEnable(true);
	}

	public void save() {
		// An empty field leaves the model's existing file name unchanged instead of clearing it.
		if (imageFileTextField.getText() != null && imageFileTextField.getText().length() > 0) {
			placeModel.setImageFileName(imageFileTextField.getText());
		}
	}
}
