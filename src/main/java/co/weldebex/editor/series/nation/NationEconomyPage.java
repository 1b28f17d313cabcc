/*
 * Edits three free-text parts of a NationModel (industry, infrastructure and trade), each in a
 * titled text area, stacked in one column. initial creates the areas and must run before any other
 * method. load copies the three texts from the model into the areas and keeps the model, and save
 * writes the area text back into that same model. setDirtyListener makes any text change call
 * fireDirty, and Tab moves focus from industry to infra to trade and back to industry.
 */
package co.weldebex.editor.series.nation;

import co.weldebex.dao.series.nation.NationModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class NationEconomyPage extends EditorPage {

    /**
     * Set only by load; save uses it, so save must follow a load.
     */
    private NationModel nationModel;
    private TextArea industryTextArea;
    private TextArea infraTextArea;
    private TextArea tradeTextArea;

    public NationEconomyPage(IWindow window) {
        super(window);
    }

    @Override
    public Node initial() {
        OneColumnLayout rootFrame = new OneColumnLayout();

        CustomTitlePane industryTitlePane = new CustomTitlePane("経済");
        rootFrame.addContent(industryTitlePane);
        {
            industryTitlePane.setDescription("この都市で発達している産業や技術、経済状態は？");
            // The text area is created by the title pane itself, and its reference is kept so that
            // load, save and the Tab handlers can reach it.
            industryTextArea = industryTitlePane.createTextArea();
            // Focus moves after this key event through runLater, and consuming the event keeps the
            // area's own Tab handling from running.
            industryTextArea.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.TAB) {
                    Platform.runLater(() -> {
                        infraTextArea.requestFocus();
                    });
                    event.consume();
                }
            });
        }
        
        CustomTitlePane infraTitlePane = new CustomTitlePane("社会インフラ");
        rootFrame.addContent(infraTitlePane);
        {
            infraTitlePane.setDescription("この都市の社会インフラ（交通・通信・上下水道・エネルギー）は？");
            infraTextArea = infraTitlePane.createTextArea();
            infraTextArea.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.TAB) {
                    Platform.runLater(() -> {
                        tradeTextArea.requestFocus();
                    });
                    event.consume();
                }
            });
        }

        CustomTitlePane tradeTitlePane = new CustomTitlePane("交易");
        rootFrame.addContent(tradeTitlePane);
        {
            tradeTitlePane.setDescription("この都市の外部との交易は？");
            tradeTextArea = tradeTitlePane.createTextArea();
            tradeTextArea.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.TAB) {
                    Platform.runLater(() -> {
                        // Closes the Tab loop back to the first area.
                        industryTextArea.requestFocus();
                    });
                    event.consume();
                }
            });
        }

        return rootFrame;
    }

    @Override
    public void setDirtyListener() {
        // Every text change, setText included, calls fireDirty; initial must already have created
        // the areas.
        industryTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        infraTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
        tradeTextArea.textProperty().addListener((observable, oldValue, newValue) -> {
            fireDirty();
        });
    }

    public void load(NationModel nationModel) {
        // The three setText calls are placed between setEnable(false) and setEnable(true).
        setEnable(false);
        this.nationModel = nationModel;
        industryTextArea.setText(nationModel.getIndustryTextArea());
        infraTextArea.setText(nationModel.getInfraTextArea());
        tradeTextArea.setText(nationModel.getTradeTextArea());
        setEnable(true);
    }

    public void save() {
        nationModel.setIndustryTextArea(industryTextArea.getText());
        nationModel.setInfraTextArea(infraTextArea.getText());
        nationModel.setTradeTextArea(tradeTextArea.getText());
    }
}
