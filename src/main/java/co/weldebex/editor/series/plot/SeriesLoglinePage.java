/*
 * Edits the logline part of a SeriesPlotModel: three one-line fields for who, what they do and how
 * it ends, plus text areas for the goal, the central question and its answer. load copies the six
 * model values into the inputs, and save copies the six input texts back. Every text change raises
 * the dirty flag once setDirtyListener has attached its listeners. save writes into the model
 * reference kept by load, so load must run first.
 */
package co.weldebex.editor.series.plot;

import co.weldebex.dao.series.plot.SeriesPlotModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class SeriesLoglinePage extends EditorPage {

   /**
    * Kept from load so that save writes into the same model object; it stays null until load runs.
    */
   private SeriesPlotModel seriesPlotModel;

   private TextField whoField;
   private TextField whatField;
   private TextField endingField;
   private TextArea goalTextArea;

   private TextArea questionTextArea;
   private TextArea answerTextArea;


   public SeriesLoglinePage(IWindow container) {
      super(container);
   }

   @Override
   public Node initial() {
      final var oneColumnLayout = new OneColumnLayout();

      {
         //ログライン
         final var loglinePane = new CustomTitlePane("ログライン");
         oneColumnLayout.addContent(loglinePane);
         loglinePane.setDescription("「誰が」「何をして」「どうなる」を３行で表現してください");

         final var box = new VBox();
         loglinePane.setContent(box);
         box.setPadding(new Insets(5, 10, 5, 10));
         box.setSpacing(5);

         {
            //誰が
            final var hbox = new HBox();
            // A preferred width of Double.MAX_VALUE lets each row stretch across the full width of
            // its box.
            hbox.setPrefWidth(Double.MAX_VALUE);
            hbox.setAlignment(Pos.CENTER);
            hbox.setSpacing(10);
            {
               final var whoLabel = new Label("誰が：");
               // Each row label gets the same preferred width of 65, so the three text fields
               // start at the same x position and line up.
               whoLabel.setPrefWidth(65);
               whoField = new TextField();
               // Hgrow ALWAYS lets the field take all the space left in the row after the label.
               HBox.setHgrow(whoField, javafx.scene.layout.Priority.ALWAYS);
               hbox.getChildren().addAll(
                  whoLabel,
                  whoField
               );
               box.getChildren().add(hbox);
            }
         }

         {
            //何をして
            final var hbox = new HBox();
            hbox.setPrefWidth(Double.MAX_VALUE);
            hbox.setAlignment(Pos.CENTER);
            hbox.setSpacing(10);
            {
               final var whatLabel = new Label("何をして：");
               whatLabel.setPrefWidth(65);
               whatField = new TextField();
               HBox.setHgrow(whatField, javafx.scene.layout.Priority.ALWAYS);
               hbox.getChildren().addAll(
                  whatLabel,
                  whatField
               );
               box.getChildren().add(hbox);
            }
         }

         {
            //どうなる
            final var hbox = new HBox();
            hbox.setPrefWidth(Double.MAX_VALUE);
            hbox.setAlignment(Pos.CENTER);
            hbox.setSpacing(10);
            {
               final var endingLabel = new Label("どうなる：");
               endingLabel.setPrefWidth(65);
               endingField = new TextField();
               HBox.setHgrow(endingField, javafx.scene.layout.Priority.ALWAYS);
               hbox.getChildren().addAll(
                  endingLabel,
                  endingField
               );
               box.getChildren().add(hbox);
            }
         }

         //ゴール
         final var goalPane = new CustomTitlePane("ゴール");
         oneColumnLayout.addContent(goalPane);
         goalPane.setDescription("このプロットのゴールは何ですか？");
         // The goal area is created by the title pane itself, while the question and answer areas
         // below are built and sized here.
         goalTextArea = goalPane.createTextArea();

         //セントラルクエスチョン
         final var questionPane = new CustomTitlePane("セントラルクエスチョン");
         oneColumnLayout.addContent(questionPane);
         {
            final var vBox = new VBox();
            questionPane.addContent(vBox);
            vBox.setSpacing(2);
            questionTextArea = new TextArea();
            questionTextArea.setWrapText(true);
            // A minimum height of 80 stops the area from being squeezed to a single line in a
            // small window. Wrapping keeps long text from scrolling sideways.
            questionTextArea.setMinHeight(80);
            questionTextArea.setPrefWidth(Double.MAX_VALUE);
            vBox.getChildren().addAll(
               new Label("このプロットで中心となる疑問は何ですか？"),
               questionTextArea
            );
         }

         {
            final var vBox = new VBox();
            questionPane.addContent(vBox);
            vBox.setSpacing(2);
            answerTextArea = new TextArea();
            answerTextArea.setWrapText(true);
            answerTextArea.setMinHeight(80);
            answerTextArea.setPrefWidth(Double.MAX_VALUE);
            vBox.getChildren().addAll(
               new Label("中心となる疑問に対して、どのような答えを提示しますか？"),
               answerTextArea
            );
         }
      }

      return oneColumnLayout;
   }

   @Override
   public void setDirtyListener() {
      // Each of the six inputs raises dirty on any text change. This includes the setText calls in
      // load if these listeners are already attached.
      whoField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
      whatField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
      endingField.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
      goalTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
      questionTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
      answerTextArea.textProperty().addListener((observable, oldValue, newValue) -> fireDirty());
   }

   public void load(SeriesPlotModel seriesPlotModel) {
      // The page is switched off while the six inputs are refilled and switched back on once all
      // are set.
      setEnable(false);

      this.seriesPlotModel = seriesPlotModel;

      whoField.setText(seriesPlotModel.getWho());
      whatField.setText(seriesPlotModel.getWhat());
      endingField.setText(seriesPlotModel.getEnding());

      goalTextArea.setText(seriesPlotModel.getGoal());
      questionTextArea.setText(seriesPlotModel.getQuestion());
      answerTextArea.setText(seriesPlotModel.getAnswer());

      setEnable(true);
   }

   public void save() {
      // All six values are written back without checking what changed, so every logline value in
      // the model is overwritten on each save.
      seriesPlotModel.setWho(whoField.getText());
      seriesPlotModel.setWhat(whatField.getText());
      seriesPlotModel.setEnding(endingField.getText());

      seriesPlotModel.setGoal(goalTextArea.getText());
      seriesPlotModel.setQuestion(questionTextArea.getText());
      seriesPlotModel.setAnswer(answerTextArea.getText());
   }

}
