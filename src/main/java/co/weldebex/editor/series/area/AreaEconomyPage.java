/*
 * Edits three free-text fields of an AreaModel (industry, infrastructure and trade) on a
 * single-column page. initial() creates the text areas and must run before setDirtyListener(),
 * load() or save(), which all use them. load() fills the areas from a model and keeps it, and
 * save() writes the edited text back into that same model.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.series.area.AreaModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class AreaEconomyPage extends EditorPage {
    /**
     * Kept by load() as the target of save(). If save() is called before any load(), this is still
     * null and the first setter call throws NullPointerException.
     */
    private AreaModel areaModel;
    private TextArea industryTextArea;
    private TextArea infraTextArea;
    private TextArea tradeTextArea;

    public AreaEconomyPage(IWindow parentWindow) {
        super(parentWindow);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane industryPane = new CustomTitlePane("経済");
        oneColumnLayout.addContent(industryPane);

        industryPane.setDescription("この地域で発達している産業や技術、経済状態は？");
        industryTextArea = industryPane.createTextArea();
        // Tab cycles focus industry → infrastructure → trade → industry and is not handled by the
        // area itself. The focus change runs later through Platform.runLater, and the event is
        // consumed so it is not passed to enclosing nodes.
        industryTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                infraTextArea.requestFocus();
                            }
                        );
                        event.consume();
                    }
                }
            );

        CustomTitlePane infraPane = new CustomTitlePane("社会インフラ");
        oneColumnLayout.addContent(infraPane);

        infraPane.setDescription("この地域の社会インフラ（交通・通信・上下水道・エネルギー）は？");
        infraTextArea = infraPane.createTextArea();
        infraTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                tradeTextArea.requestFocus();
                            }
                        );
                        event.consume();
                    }
                }
            );

        CustomTitlePane tradePane = new CustomTitlePane("交易");
        oneColumnLayout.addContent(tradePane);

        tradePane.setDescription("この地域の交易は？");
        tradeTextArea = tradePane.createTextArea();
        tradeTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                industryTextArea.requestFocus();
                            }
                        );
                        event.consume();
                    }
                }
            );

        return oneColumnLayout;
    }

    @Override
    public void setDirtyListener() {
        // Any text change in the three areas calls fireDirty(). This includes the setText calls
        // that load() makes.
        industryTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        infraTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        tradeTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
    }

    public void load(AreaModel areaModel) {
        // The three texts are replaced between setEnable(false) and setEnable(true), and the model
        // is stored in between for later use by save().
        setEnable(false);
        this.areaModel = areaModel;
        industryTextArea.setText(areaModel.getIndustryTextArea());
        infraTextArea.setText(areaModel.getInfraTextArea());
        tradeTextArea.setText(areaModel.getTradeTextArea());
        setEnable(true);
    }

    /**
     * Copies the current text of each area into the model last passed to load(), overwriting the
     * values it held.
     */
    public void save() {
        areaModel.setIndustryTextArea(industryTextArea.getText());
        areaModel.setInfraTextArea(infraTextArea.getText());
        areaModel.setTradeTextArea(tradeTextArea.getText());
    }
}
