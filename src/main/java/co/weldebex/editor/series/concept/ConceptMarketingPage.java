/*
 * Builds a form page for a concept's marketing text. It has an elevator-pitch template of six
 * single-line fields placed between fixed sentence fragments, plus text areas for catch copy and
 * tags. initial must run first, because it creates every control that setDirtyListener, load and
 * save use. load copies a ConceptModel into the controls and keeps a reference to it, and save
 * writes the control text back into that same model, so load must come before save.
 */
package co.weldebex.editor.series.concept;

import co.weldebex.dao.series.concept.ConceptModel;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class ConceptMarketingPage extends EditorPage {

	/**
	 * Model passed to the most recent load call; save writes into it, so calling save before any
	 * load dereferences null.
	 */
	private ConceptModel conceptModel;

	/**
	 * Pitch fields in layout order: needs, target, genre, feeling, other, novelty. The user fills
	 * each one in between the fixed labels around it.
	 */
	private TextField needsField;
	private TextField targetField;
	private TextField genreField;
	private TextField feelingField;
	private TextField otherField;
	private TextField noveltyField;
	private TextArea catchCopyTextArea;
	private TextArea tagTextArea;

	public ConceptMarketingPage(IWindow w) {
		super(w);
	}

	@Override
	public Node initial() {

		OneColumnLayout layout = new OneColumnLayout();
		CustomTitlePane etp = new CustomTitlePane("エレベーターピッチ");
		layout.addContent(etp);
		etp.setDescription("30秒ほどの短いセールストーク、この作品の売り込み文章を考えてください？");
		// Each pitch row is a centred HBox, and giving the field Hgrow ALWAYS lets it take
		// whatever width the labels leave over.
		HBox hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		Label line1 = new Label("あなたの作品は、");
		hbox.getChildren().add(line1);
		needsField = new TextField();
		HBox.setHgrow(needsField, Priority.ALWAYS);
		// The starting text is a prompt phrase for what belongs in the blank; load overwrites it
		// with the model's value.
		needsField.setText("お客が求めている何");
		hbox.getChildren().add(needsField);
		Label line2 = new Label("を楽しみたい");
		hbox.getChildren().add(line2);
		etp.addContent(hbox);

		hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		targetField = new TextField();
		HBox.setHgrow(targetField, Priority.ALWAYS);
		targetField.setText("どんなターゲット（お客）");
		hbox.getChildren().add(targetField);
		Label line3 = new Label("向けの");
		hbox.getChildren().add(line3);
		etp.addContent(hbox);

		hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		genreField = new TextField();
		HBox.setHgrow(genreField, Priority.ALWAYS);
		genreField.setText("どんなジャンル");
		hbox.getChildren().add(genreField);
		Label line4 = new Label("の作品であり");
		hbox.getChildren().add(line4);
		etp.addContent(hbox);

		hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		feelingField = new TextField();
		HBox.setHgrow(feelingField, Priority.ALWAYS);
		feelingField.setText("どんな感情");
		hbox.getChildren().add(feelingField);
		Label line5 = new Label("の満足を与えることができる。");
		hbox.getChildren().add(line5);
		etp.addContent(hbox);

		hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		Label line6 = new Label("そして、");
		hbox.getChildren().add(line6);
		otherField = new TextField();
		HBox.setHgrow(otherField, Priority.ALWAYS);
		otherField.setText("似ている他の作品");
		hbox.getChildren().add(otherField);
		Label line7 = new Label("とは違って");
		hbox.getChildren().add(line7);
		etp.addContent(hbox);

		hbox = new HBox();
		hbox.setAlignment(Pos.CENTER);
		hbox.setSpacing(10.0);
		hbox.setPrefWidth(Double.MAX_VALUE);
		Label line8 = new Label("この作品は、");
		hbox.getChildren().add(line8);
		noveltyField = new TextField();
		HBox.setHgrow(noveltyField, Priority.ALWAYS);
		noveltyField.setText("何が");
		hbox.getChildren().add(noveltyField);
		// Tab from the last pitch field jumps to the catch-copy area. Consuming the event stops
		// the default focus traversal, and runLater defers the focus request until the current key
		// event has been handled.
		noveltyField.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> catchCopyTextArea.requestFocus());
				e.consume();
			}
		});
		Label line9 = new Label("が目新しい。");
		hbox.getChildren().add(line9);
		etp.addContent(hbox);

		CustomTitlePane ctp = new CustomTitlePane("キャッチコピー");
		layout.addContent(ctp);
		ctp.setDescription("プロモーションで展開する際のキャッチコピーは？");
		catchCopyTextArea = ctp.createTextArea();
		// In a TextArea, Tab would otherwise insert a tab character; consuming it and moving focus
		// to the tag area keeps Tab as navigation.
		catchCopyTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> tagTextArea.requestFocus());
				e.consume();
			}
		});

		CustomTitlePane gtp = new CustomTitlePane("カテゴリータグ");
		layout.addContent(gtp);
		gtp.setDescription("Webサイトなどで紹介される際に、この作品につけてほしいタグは？");
		tagTextArea = gtp.createTextArea();
		// Tab from the tag area wraps back to the first pitch field, closing the cycle novelty,
		// catch copy, tags, needs. The other five pitch fields keep JavaFX's default traversal.
		tagTextArea.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.TAB) {
				Platform.runLater(() -> needsField.requestFocus());
				e.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// Every text change in any of the eight controls calls fireDirty, including the changes
		// made by setText in load.
		needsField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		targetField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		genreField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		feelingField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		otherField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		noveltyField.textProperty().addListener((v, oldV, newV) -> fireDirty());
		catchCopyTextArea.textProperty().addListener((v, oldV, newV) -> fireDirty());
		tagTextArea.textProperty().addListener((v, oldV, newV) -> fireDirty());
	}

	public void load(ConceptModel conceptModel) {
		// The controls are filled between setEnable(false) and setEnable(true). Each setText still
		// changes textProperty, so the listeners added in setDirtyListener run for these writes
		// too.
		setEnable(false);
		this.conceptModel = conceptModel;
		this.needsField.setText(conceptModel.getNeeds());
		this.targetField.setText(conceptModel.getTarget());
		this.genreField.setText(conceptModel.getGenre());
		this.feelingField.setText(conceptModel.getFeeling());
		this.otherField.setText(conceptModel.getOther());
		this.noveltyField.setText(conceptModel.getNovelty());
		this.catchCopyTextArea.setText(conceptModel.getCatchcopy());
		this.tagTextArea.setText(conceptModel.getTag());
		setEnable(true);
	}

	/**
	 * Copies all eight controls into the model from the last load without checking them. A field
	 * the user never edited is stored with whatever text load put into it.
	 */
	public void save() {
		this.conceptModel.setNeeds(needsField.getText());
		this.conceptModel.setTarget(targetField.getText());
		this.conceptModel.setGenre(genreField.getText());
		this.conceptModel.setFeeling(feelingField.getText());
		this.conceptModel.setOther(otherField.getText());
		this.conceptModel.setNovelty(noveltyField.getText());
		this.conceptModel.setCatchcopy(catchCopyTextArea.getText());
		this.conceptModel.setTag(tagTextArea.getText());
	}

}
