/*
 * Builds a form for a city's politics and religion as two non-collapsible titled sections in a
 * padded VBox inside a ScrollPane. The politics section holds five labelled, wrapping text areas
 * for government, ideology, security, economic and welfare policy. The religion section holds a
 * text field for the religious organization and a text area for popular religions and myths. Every
 * control is a local variable of initial(), so no other method reaches them: setDirtyListener
 * registers nothing, load only stores the model, and save writes nothing back.
 */
package co.weldebex.editor.series.city;

import co.weldebex.dao.series.city.CityModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class CityPoliticsPage extends EditorPage {
    /**
     * Assigned by load; no other method of this class reads it.
     */
    private CityModel cityModel;

    public CityPoliticsPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {
        // layout
        ScrollPane contentScroll = new ScrollPane();
        VBox contentBox = new VBox();
        contentScroll.setContent(contentBox);
        // Insets run top, right, bottom, left, so content is indented 30 pixels on the left and 15
        // on the right.
        contentBox.setPadding(new Insets(10, 15, 10, 30));
        // When the viewport is smaller than this 1150 by 770 preferred size, the ScrollPane
        // scrolls the content.
        contentBox.setPrefWidth(1150);
        contentBox.setPrefHeight(770);
        contentBox.setSpacing(10);
        // These locals are reassigned to a new node for every section and question, each time
        // after the previous node has been added to its parent.
        TitledPane titledPane;
        VBox vBox, contentLayoutBox;
        HBox hBox;

        // 政治
        titledPane = new TitledPane();
        titledPane.setCollapsible(false);
        titledPane.setText("政治");
        titledPane.setFont(new Font(18));

        contentLayoutBox = new VBox();
        contentLayoutBox.setPadding(new Insets(5, 10, 5, 10));
        contentLayoutBox.setSpacing(5);
        // Minimum height in pixels shared by all six text areas, so none shrinks below 60 when
        // space is short.
        final int minSize=60;
        // 都市の統治方式
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea governmentTextArea = new TextArea();
        governmentTextArea.setWrapText(true);
        governmentTextArea.setMinHeight(minSize);
        governmentTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("この都市の統治はどのように行われていますか？"), governmentTextArea);
        contentLayoutBox.getChildren().add(vBox);
        // 都市の政治イデオロギー
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea ideologyTextArea = new TextArea();
        ideologyTextArea.setWrapText(true);
        ideologyTextArea.setMinHeight(minSize);
        ideologyTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("どのような政治イデオロギーが存在しますか？"), ideologyTextArea);
        contentLayoutBox.getChildren().add(vBox);
        // 都市の安全保障の政策
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea securityPolicyTextArea = new TextArea();
        securityPolicyTextArea.setWrapText(true);
        securityPolicyTextArea.setMinHeight(minSize);
        securityPolicyTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("この都市の安全保障の政策は何ですか？"), securityPolicyTextArea);
        contentLayoutBox.getChildren().add(vBox);
        // 都市の経済・産業の政策
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea economicPolicyTextArea = new TextArea();
        economicPolicyTextArea.setWrapText(true);
        economicPolicyTextArea.setMinHeight(minSize);
        economicPolicyTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("この都市の経済・産業の政策は何ですか？"), economicPolicyTextArea);
        contentLayoutBox.getChildren().add(vBox);
        // 都市の社会福祉の政策
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea welfarePolicyTextArea = new TextArea();
        welfarePolicyTextArea.setWrapText(true);
        welfarePolicyTextArea.setMinHeight(minSize);
        welfarePolicyTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("この都市の社会福祉の政策は何ですか？"), welfarePolicyTextArea);
        contentLayoutBox.getChildren().add(vBox);

        // The section's content is attached only after all five questions have been added, and the
        // pane then goes into contentBox below any earlier section.
        titledPane.setContent(contentLayoutBox);
        contentBox.getChildren().add(titledPane);

        // 宗教
        titledPane = new TitledPane();
        titledPane.setCollapsible(false);
        titledPane.setText("宗教");
        titledPane.setFont(new Font(18));

        contentLayoutBox = new VBox();
        contentLayoutBox.setPadding(new Insets(5, 10, 5, 10));
        // The religion section spaces its rows 10 pixels apart, twice the 5 used between the
        // politics questions.
        contentLayoutBox.setSpacing(10);
        // 宗教の組織
        hBox = new HBox();
        hBox.setPrefWidth(Double.MAX_VALUE);
        // The label and field are centred, and Hgrow ALWAYS gives the text field all the width
        // left beside the label.
        hBox.setAlignment(Pos.CENTER);
        hBox.setSpacing(10);
        Label label = new Label("宗教組織：");
        TextField religionTextField = new TextField();
        HBox.setHgrow(religionTextField, Priority.ALWAYS);
        hBox.getChildren().addAll(label, religionTextField);
        contentLayoutBox.getChildren().add(hBox);
        // この都市で広まっている宗教や神話は何ですか？
        vBox = new VBox();
        vBox.setSpacing(2);
        TextArea popularReligionTextArea = new TextArea();
        popularReligionTextArea.setWrapText(true);
        popularReligionTextArea.setMinHeight(minSize);
        popularReligionTextArea.setPrefWidth(Double.MAX_VALUE);
        vBox.getChildren().addAll(new Label("この都市で広まっている宗教や神話は何ですか？"), popularReligionTextArea);
        contentLayoutBox.getChildren().add(vBox);
        
        titledPane.setContent(contentLayoutBox);
        contentBox.getChildren().add(titledPane);


        return contentScroll;
    }

    /**
     * Registers no listener, since no control is held in a field.
     */
    @Override
    public void setDirtyListener() { }

    /**
     * Only the model reference changes; the controls keep whatever text they already hold.
     */
    public void load(CityModel m) {
        setEnable(false);
        cityModel = m;
        setEnable(true);
    }

    /**
     * Leaves the model unchanged.
     */
    public void save() { }
}
