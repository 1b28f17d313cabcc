/*
 * Builds a one-column editor page of three free-text panes for an organization's economy, its own
 * infrastructure and its outside trade, and moves those texts between the panes and an OrgModel.
 * initial creates the text areas that setDirtyListener, load and save rely on, so it must run
 * before them. load stores the model it reads from, and save writes the three texts back into that
 * same object.
 */
package co.weldebex.editor.series.org;

import co.weldebex.dao.series.org.OrgModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class OrgEconomyPage extends EditorPage {

    /**
     * Set only in load; save dereferences it, so save requires a prior load.
     */
    private OrgModel orgModel;
    private TextArea industryTextArea;
    private TextArea infraTextArea;
    private TextArea tradeTextArea;

    public OrgEconomyPage(IWindow parent) {
        super(parent);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane orgEconomy = new CustomTitlePane("経済");
        oneColumnLayout.addContent(orgEconomy);
        orgEconomy.setDescription("この組織の収益方法は、また、技術や経済の状態は？");
        industryTextArea = orgEconomy.createTextArea();
        // Consuming TAB keeps the area from inserting a tab character, and runLater moves focus
        // once the key event completes. Focus cycles industry, infrastructure, trade, then back to
        // industry.
        industryTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->infraTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane orgInfra = new CustomTitlePane("社会インフラ");
        oneColumnLayout.addContent(orgInfra);
        orgInfra.setDescription("この組織独自の社会インフラ（交通・通信・上下水道・エネルギー）はあるか？");
        infraTextArea = orgInfra.createTextArea();
        infraTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->tradeTextArea.requestFocus());
                event.consume();
            }
        });

        CustomTitlePane orgTrade = new CustomTitlePane("交易");
        oneColumnLayout.addContent(orgTrade);
        orgTrade.setDescription("この組織の外部との交易は？");
        tradeTextArea = orgTrade.createTextArea();
        tradeTextArea.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.TAB){
                Platform.runLater(()->industryTextArea.requestFocus());
                event.consume();
            }
        });

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // These listeners fire on programmatic setText as well as on typing, so the values written
        // by load reach them too.
        industryTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
        infraTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
        tradeTextArea.textProperty().addListener((obv, oldV, newV) -> fireDirty());
    }

    public void load(OrgModel orgModel){
        // The model is stored and the three areas are filled between setEnable(false) and
        // setEnable(true).
        setEnable(false);
        this.orgModel = orgModel;

        industryTextArea.setText(orgModel.getIndustryTextArea());
        infraTextArea.setText(orgModel.getInfraTextArea());
        tradeTextArea.setText(orgModel.getTradeTextArea());
        setEnable(true);
    }

    /**
     * Copies each area's text into the matching OrgModel field of the model from the last load.
     */
    public void save(){
        orgModel.setIndustryTextArea(industryTextArea.getText());
        orgModel.setInfraTextArea(infraTextArea.getText());
        orgModel.setTradeTextArea(tradeTextArea.getText());
    }
}
