/*
 * Edits the ordered list of HakoModel entries held by a SeriesPlotModel. A ListNode on the left
 * holds the entries, and the form on the right shows whichever entry is handed to updateModel. The
 * page passes itself to the list node as its IListNodeObserver and supplies createModel,
 * updateModel and getModification to it. load fills the list from the model and save writes the
 * list back, so load must run first. Edits in any form field raise the dirty flag.
 */
package co.weldebex.editor.series.plot;

import co.weldebex.dao.series.plot.HakoModel;
import co.weldebex.dao.series.plot.SeriesPlotModel;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utility.Utility;
import utility.node.LinkModelNode.HappningLinkNode;
import utility.node.LinkModelNode.LinkNodeArg;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class SeriesHakogakiPage extends EditorPage implements IListNodeObserver<HakoModel> {

   /**
    * Set by load and written to by save; save dereferences it, so save must not be called before
    * load.
    */
   private SeriesPlotModel seriesPlotModel;
   private ListNode<HakoModel> listNode;

   /**
    * Identifier of the entry currently shown in the form; null or empty means no entry is loaded,
    * and getModification then returns null.
    */
   private String uuid;
   private TextField titleField;
   private ComboBox<String> plotTypeComboBox;
   private HappningLinkNode happningLinkNode;
   private TextArea hakoTextArea;

   public SeriesHakogakiPage(IWindow container) {
      super(container);
   }

   @Override
   public Node initial() {
      final TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
      twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

      {
         //左
         twoColumnLayout.addLeftContent(new Label("プロットの流れ"));

         // The page registers itself as the observer, so the list node works through this page's
         // createModel, updateModel and getModification.
         listNode = new ListNode<>(this);
         listNode.init();
         listNode.setLabel(null);
         twoColumnLayout.addLeftContent(listNode);

         //右
         final var plotPane = new CustomTitlePane("ハコ");
         plotPane.setCollapsible(false);
         twoColumnLayout.addRightContent(plotPane);

         {
            //タイトルテキスト
            final var titleBox = new HBox();
            titleBox.setAlignment(Pos.CENTER_LEFT);
            plotPane.addContent(titleBox);

            titleField = new TextField();
            HBox.setHgrow(titleField, javafx.scene.layout.Priority.ALWAYS);

            titleBox.getChildren().addAll(
               new Label("ハコ名："),
               titleField
            );
            // Tab is consumed so the default focus traversal does not run, and focus goes straight
            // to the text area. The request is deferred with runLater so it runs after the current
            // key event has finished.
            titleField.setOnKeyPressed(event -> {
               if(event.getCode() == KeyCode.TAB) {
                  Platform.runLater(() -> {
                     hakoTextArea.requestFocus();
                  });
                  event.consume();
               }
            });
         }
         {
            //役割
            final var roleBox = new HBox();
            roleBox.setAlignment(Pos.CENTER_LEFT);
            plotPane.addContent(roleBox);

            {
               //コンボボックス
               ObservableList<String> items = FXCollections.observableArrayList("");
               items.add("物語が始まる前");
               items.add("オープニング");
               items.add("平凡な世界（日常）");
               items.add("冒険への誘い（きっかけ）");
               items.add("誘いの拒絶");
               items.add("ガイドとの出会い");
               items.add("第一関門");
               items.add("本当の物語が始まるきっかけ");
               items.add("試練");
               items.add("仲間");
               items.add("敵との遭遇");
               items.add("準備");
               items.add("危機");
               items.add("見せかけの絶好調");
               items.add("見せかけの絶不調");
               items.add("報酬");
               items.add("すべてを失う");
               items.add("大切な何かを失い欲しいものを得る");
               items.add("欲しいものをすべて得る");
               items.add("帰路");
               items.add("最終決戦");
               items.add("教訓を得る");
               items.add("教訓を得ない");
               items.add("帰還");
               items.add("エンディング");
               items.add("物語のその後");
               // Empty items also split the roles into three groups in the drop-down; picking one
               // stores an empty role, just like the first item.
               items.add("");
               items.add("依存の世界");
               items.add("服従の代償");
               items.add("輝くチャンス");
               items.add("衣装を着る");
               items.add("秘密の世界");
               items.add("適応不能");
               items.add("輝きの発覚");
               items.add("枷を手放す");
               items.add("王国の混乱");
               items.add("荒野をさまよう");
               items.add("光の選択");
               items.add("秩序の再構築");
               items.add("輝く王国");
               items.add("");
               items.add("権力の世界");
               items.add("執着");
               items.add("闇への誘い");
               items.add("過欲望");
               items.add("独裁暴君");
               items.add("疎外");
               items.add("報いと死");
               items.add("再生");

               plotTypeComboBox = new ComboBox<>(items);
               plotTypeComboBox.setMinWidth(200);

               roleBox.getChildren().addAll(
                  new Label("プロットタイプ："),
                  plotTypeComboBox
               );
            }
         }

         //出来事
         final var eventBox = new HBox();
         eventBox.setAlignment(Pos.CENTER_LEFT);
         plotPane.addContent(eventBox);

         happningLinkNode = new HappningLinkNode();
         // The link node is built from the series name of the inherited dirtyListener, so that
         // listener must already be set when initial runs. Changes in the link node fire dirty
         // directly through its observer, not through setDirtyListener.
         final var linkNode = happningLinkNode.create(dirtyListener.getSeriesName());
         happningLinkNode.addObserver((LinkNodeArg arg) -> {
            dirtyListener.fireDirty();
         });

         eventBox.getChildren().addAll(
            new Label("出来事："),
            linkNode
         );

         hakoTextArea = new TextArea();
         plotPane.addContent(hakoTextArea);
         hakoTextArea.setWrapText(true);
         hakoTextArea.setPrefHeight(1100);
         hakoTextArea.setPrefWidth(1000);
         // A TextArea would otherwise insert a tab character. Consuming the event and moving focus
         // back to the title field makes Tab cycle between the two text inputs.
         hakoTextArea.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.TAB) {
               Platform.runLater(() -> {
                  titleField.requestFocus();
               });
               event.consume();
            }
         });
      }

      // All inputs start locked, matching the state that updateModel(null) sets, until an entry is
      // loaded into the form.
      titleField.setEditable(false);
      plotTypeComboBox.setDisable(true);
      happningLinkNode.setEditable(false);
      hakoTextArea.setEditable(false);

      return twoColumnLayout;
   }

   @Override
   public void setDirtyListener() {
      // The happening link is not listened to here, because the observer registered in initial
      // already fires dirty for it.
      titleField.textProperty().addListener((observable, oldValue, newValue) -> {
         fireDirty();
      });
      plotTypeComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
         fireDirty();
      });
      hakoTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
         fireDirty();
      });

   }

   public void load(SeriesPlotModel seriesPlotModel) {
      // The page is switched off while the list node is refilled and switched back on afterwards.
      setEnable(false);

      this.seriesPlotModel = seriesPlotModel;
      listNode.load(seriesPlotModel.getHakoList());

      setEnable(true);
   }

   public void save() {
      // The model's list is emptied and then replaced by the list node's list, so entries removed
      // in the list node are gone from the model too.
      seriesPlotModel.getHakoList().clear();
      seriesPlotModel.setHakoList(listNode.getList());
   }

   @Override
   public HakoModel getModification() {
      // Only a loaded entry yields a result: a new HakoModel built from the current field values.
      // Its role may be "" when a blank item is selected, and its happening file name comes from
      // the link node.
      if(uuid != null && uuid.length() > 0) {
         final var hakoModel = new HakoModel();

         hakoModel.setUuid(uuid);
         hakoModel.setHakoName(titleField.getText());
         hakoModel.setRole(plotTypeComboBox.getValue());
         hakoModel.setHappningFileName(happningLinkNode.getFileName());
         hakoModel.setHakoText(hakoTextArea.getText());

         return hakoModel;
      }
      return null;
   }

   @Override
   public void updateModel(HakoModel hakoModel) {
      // Dirty events are muted while the fields are refilled, so selecting another entry does not
      // by itself mark the series as changed. setFireDirty at the end turns them back on.
      noFireDirty();

      // A null entry locks and clears the form and drops uuid, so later getModification calls
      // return null until another entry is loaded.
      if(hakoModel == null) {
         titleField.setEditable(false);
         plotTypeComboBox.setDisable(true);
         happningLinkNode.setEditable(false);
         hakoTextArea.setEditable(false);

         uuid = null;
         titleField.setText("");
         plotTypeComboBox.setValue("");
         happningLinkNode.setFileName(null);
         hakoTextArea.setText("");

      } else {
         titleField.setEditable(true);
         plotTypeComboBox.setDisable(false);
         happningLinkNode.setEditable(true);
         hakoTextArea.setEditable(true);

         uuid = hakoModel.getUuid();
         titleField.setText(hakoModel.getHakoName());
         plotTypeComboBox.setValue(hakoModel.getRole());
         happningLinkNode.setFileName(hakoModel.getHappningFileName());
         hakoTextArea.setText(hakoModel.getHakoText());

      }

      setFireDirty();
   }

   @Override
   public HakoModel createModel() {
      final var hakoModel = new HakoModel();

      // A new entry gets an id from Utility.getUUID(5) and a default name; all other fields are
      // left as HakoModel creates them.
      hakoModel.setUuid(Utility.getUUID(5));
      hakoModel.setHakoName("新しいハコ");

      // Adding an entry counts as a change to the series, so dirty is raised here rather than
      // waiting for a field edit.
      fireDirty();

      return hakoModel;
   }
}
