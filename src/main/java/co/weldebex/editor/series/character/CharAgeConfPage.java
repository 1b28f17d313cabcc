/*
 * Edits a character's life stages. A ListNode of CharAgeModel entries sits on the left, and on the
 * right are a stage name, an age range and five tabs of panes (features, life, appearance,
 * abilities, relations). The selected model object itself is held in currentModel, and
 * getModification writes the form's values back into that object. setListNodeModel is the single
 * place that switches the form between locked-and-empty and editable-and-filled, and initial,
 * updateModel and createModel all call it. load and save exchange the whole stage list with the
 * character model.
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharAbilityModel;
import co.weldebex.dao.series.character.CharAgeModel;
import co.weldebex.dao.series.character.CharFacesModel;
import co.weldebex.dao.series.character.CharLifeModel;
import co.weldebex.dao.series.character.CharOverModel;
import co.weldebex.dao.series.character.CharacterModel;
import co.weldebex.editor.series.character.pane.CharAbilityPane;
import co.weldebex.editor.series.character.pane.CharFacesPane;
import co.weldebex.editor.series.character.pane.CharLifePane;
import co.weldebex.editor.series.character.pane.CharOverPane;
import co.weldebex.editor.series.character.pane.CharRelationPane;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

public class CharAgeConfPage extends EditorPage
        implements IListNodeObserver<CharAgeModel> {

    // adm
    /** キャラクタモデル */
    private CharacterModel characterModel;
    /** リストノード */
    private ListNode<CharAgeModel> listNode;

    // data
    private CharAgeModel currentModel;

    // ui
    // Life Stage Detail
    private TextField lifeStageField;
    // Age
    private TextField startAgeField;
    /**
     * The start and end ages are held as free text, and this class never checks them as numbers.
     */
    private TextField endAgeField;

    // tab pane
    // 概要
    private CharOverPane charOverPane;
    // 生活
    private CharLifePane charLifePane;
    // 外見
    private CharFacesPane charFacesPane;
    // 特技
    private CharAbilityPane charAbilityPane;
    // 関係図
    private CharRelationPane charRelationPane;

    public CharAgeConfPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {

        // Splits the width 20/80: the stage list goes on the left and the stage editor on the
        // right.
        TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
        twoColumnLayout.setPadding(new Insets(10, 15, 10, 15));

        // listNode
        listNode = new ListNode<>(this);
        listNode.init();
        listNode.setLabel("ライフステージ");
        twoColumnLayout.addLeftContent(listNode);

        CustomTitlePane contentPane = new CustomTitlePane("キャラクター年齢設定");
        contentPane.setMinHeight(400);
        // The editor pane cannot be collapsed, so the stage form always stays visible.
        contentPane.setCollapsible(false);
        twoColumnLayout.addRightContent(contentPane);

        // content
        VBox content = new VBox();
        content.setSpacing(10);
        contentPane.addContent(content);

        // life stage detail
        HBox lifeStagePane = new HBox();
        lifeStagePane.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(lifeStagePane);
        Label lifeStageLabel = new Label("ライフステージ名：");
        lifeStagePane.getChildren().add(lifeStageLabel);
        lifeStageField = new TextField();
        lifeStageField.setPrefWidth(400);
        lifeStagePane.getChildren().add(lifeStageField);

        // age
        HBox agePane = new HBox();
        agePane.setAlignment(Pos.CENTER_LEFT);
        content.getChildren().add(agePane);
        startAgeField = new TextField();
        endAgeField = new TextField();

        // The age row reads as label, start field, range label, end field, giving one line such as
        // "10 ～ 15".
        agePane.getChildren().addAll(new Label("開始年齢："), startAgeField,
                new Label(" ～ 終了年齢："), endAgeField);

        // tab panel
        TabPane tabPane = new TabPane();
        content.getChildren().add(tabPane);
        // 特徴
        {
            // No tab is closable, so all five panes stay reachable for every stage.
            Tab overTab = new Tab("特徴");
            charOverPane = new CharOverPane(dirtyListener);
            overTab.setContent(charOverPane);
            overTab.setClosable(false);
            tabPane.getTabs().add(overTab);
        }
        // 生活
        {
            Tab lifeTab = new Tab("生活");
            charLifePane = new CharLifePane(dirtyListener);
            lifeTab.setContent(charLifePane);
            lifeTab.setClosable(false);
            tabPane.getTabs().add(lifeTab);
        }
        // 外見
        {
            Tab facesTab = new Tab("外見");
            charFacesPane = new CharFacesPane(dirtyListener);
            facesTab.setContent(charFacesPane);
            facesTab.setClosable(false);
            tabPane.getTabs().add(facesTab);
        }
        // 特技
        {
            Tab abilityTab = new Tab("特技");
            charAbilityPane = new CharAbilityPane(dirtyListener);
            abilityTab.setContent(charAbilityPane);
            abilityTab.setClosable(false);
            tabPane.getTabs().add(abilityTab);
        }
        // 関係図
        {
            Tab relationTab = new Tab("関係図");
            charRelationPane = new CharRelationPane(dirtyListener);
            // The relations tab stacks the relation pane with the family, character and line data
            // panes that the relation pane itself supplies, spaced 5 apart.
            VBox relationBox = new VBox(5);
            relationBox.getChildren().addAll(charRelationPane, charRelationPane.getFamilyDataPane(),
                    charRelationPane.getCharDataPane(), charRelationPane.getLineDataPane());
            relationTab.setContent(relationBox);
            relationTab.setClosable(false);
            tabPane.getTabs().add(relationTab);
        }

        // This runs last because it calls setEditable on every pane, which all exist only from
        // this point; with null the form starts locked until a stage is selected.
        setListNodeModel(null);

        return twoColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Only the three text fields are hooked here; each tab pane was given dirtyListener in its
        // constructor.
        lifeStageField.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    fireDirty();
                });

        startAgeField.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    fireDirty();
                });

        endAgeField.textProperty()
                .addListener((observable, oldValue, newValue) -> {
                    fireDirty();
                });
    }

    /**
     * キャラクタモデルをロードする
     *
     * @param characterModel キャラクタモデル
     */
    public void load(CharacterModel characterModel) {

        // フラグを折る
        setEnable(false);

        // Kept so that save writes into this same character; calling save before load would hit a
        // null model.
        this.characterModel = characterModel;
        listNode.load(characterModel.getCharAgeList());

        // フラグを立てる
        setEnable(true);
    }

    /**
     * データを保存する
     */
    public void save() {

        // The character's current stage list is cleared before the list node's list is set in its
        // place.
        characterModel.getCharAgeList().clear();
        characterModel.setCharAgeList(listNode.getList());
    }

    // ***************************************************
    // *********ListNodeObserver Override START************
    // **************************************************
    @Override
    public CharAgeModel getModification() {

        // With no stage selected there is nothing to read back, so null is returned.
        if (currentModel != null) {
            // The four pane models are read into locals first, while the relation model is passed
            // straight into its setter; both routes store the pane's model the same way.
            CharOverModel charOverModel = charOverPane.getModel();
            CharLifeModel charLifeModel = charLifePane.getModel();
            CharFacesModel charFacesModel = charFacesPane.getModel();
            CharAbilityModel charAbilityModel = charAbilityPane.getModel();

            // The held object is changed in place and returned, so whoever holds that same
            // instance, such as a list entry, sees the edits.
            currentModel.setStageName(lifeStageField.getText());
            currentModel.setStartAge(startAgeField.getText());
            currentModel.setEndAge(endAgeField.getText());

            currentModel.setCharOverModel(charOverModel);
            currentModel.setCharLifeModel(charLifeModel);
            currentModel.setCharFacesModel(charFacesModel);
            currentModel.setCharAbilityModel(charAbilityModel);
            currentModel.setCharRelationModel(charRelationPane.getModel());

            return currentModel;
        } else {
            return null;
        }

    }

    @Override
    public void updateModel(CharAgeModel currentModel) {

        // Dirty notifications are paused while the form is filled, so showing a stage does not
        // count as an edit, and they are resumed afterwards.
        noFireDirty();

        setListNodeModel(currentModel);

        setFireDirty();

    }

    @Override
    public CharAgeModel createModel() {
        CharAgeModel currentModel = new CharAgeModel();

        // A new stage gets an id from Utility.getUUID(5) and a default stage name.
        currentModel.setUuid(Utility.getUUID(5));
        currentModel.setStageName("新しいライフステージ");

        // The new stage is shown and made editable at once, so getModification will write into it
        // on its next call.
        setListNodeModel(currentModel);

        // Adding a stage changes the character, so the window is marked dirty.
        fireDirty();

        return currentModel;
    }
    // ***************************************************
    // *********ListNodeObserver Override END************
    // **************************************************

    /**
     * 選択中のライフステージを画面に反映する
     *
     * @param currentModel 選択中のモデル（未選択ならnull）
     */
    private void setListNodeModel(CharAgeModel currentModel) {
        // With null every input is locked and the held model is dropped; of the fields, only the
        // stage name is set back to empty text here.
        if (currentModel == null) {
            // life stage detail
            lifeStageField.setEditable(false);

            // age
            startAgeField.setEditable(false);
            // The age fields are locked along with the stage name.
            endAgeField.setEditable(false);

            // tab panel
            // 概要
            charOverPane.setEditable(false);
            // 生活
            charLifePane.setEditable(false);
            // 外見
            charFacesPane.setEditable(false);
            // 特技
            charAbilityPane.setEditable(false);
            // 関係図
            charRelationPane.setEditable(false);

            // 現在のモデル
            this.currentModel = null;

            // life stage detail
            lifeStageField.setText("");
        } else {
            // life stage detail
            lifeStageField.setEditable(true);

            // age
            startAgeField.setEditable(true);
            // The age fields are unlocked along with the stage name.
            endAgeField.setEditable(true);

            // tab panel
            // 概要
            charOverPane.setEditable(true);
            // 生活
            charLifePane.setEditable(true);
            // 外見
            charFacesPane.setEditable(true);
            // 特技
            charAbilityPane.setEditable(true);
            // 関係図
            charRelationPane.setEditable(true);

            // 現在のモデル
            this.currentModel = currentModel;

            // life stage detail
            lifeStageField.setText(currentModel.getStageName());

            // age
            startAgeField.setText(currentModel.getStartAge());
            // The age texts are copied from the model as they are, with no conversion.
            endAgeField.setText(currentModel.getEndAge());

            // tab panel
            // 概要
            charOverPane.load(currentModel.getCharOverModel());
            // 生活
            charLifePane.load(currentModel.getCharLifeModel());
            // 外見
            charFacesPane.load(currentModel.getCharFacesModel());
            // 特技
            charAbilityPane.load(currentModel.getCharAbilityModel());
            // 関係図
            charRelationPane.load(currentModel.getCharRelationModel());
        }
    }
}
