/*
 * Edits three free-text fields of an AreaModel (how the area began, how it ended, and its lore) on
 * a single-column page. initial() creates the three text areas and must run before
 * setDirtyListener(), load() or save(), since those methods use the fields it assigns. load()
 * copies the model's text into the areas and keeps the model, so that save() can later write the
 * edited text back into that same object.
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

public class AreaBeginsPage extends EditorPage {
    /**
     * Set by load() and used as the target of save(), so load() must run before save(). Otherwise
     * this is still null and the first setter call in save() throws NullPointerException.
     */
    private AreaModel areaModel;
    private TextArea beginsTextArea;
    private TextArea endTextArea;
    private TextArea loreTextArea;

    public AreaBeginsPage(IWindow parentWindow) {
        super(parentWindow);
    }

    @Override
    public Node initial() {
        OneColumnLayout oneColumnLayout = new OneColumnLayout();

        CustomTitlePane beginsPane = new CustomTitlePane("始まり");
        oneColumnLayout.addContent(beginsPane);

        beginsPane.setDescription("この地域はどのように始まりましたか？");
        beginsTextArea = beginsPane.createTextArea();
        // Tab moves focus around a cycle (begins → end → lore → begins) and is not handled by the
        // area itself. The focus request is deferred with Platform.runLater until the key event
        // has finished, and the event is consumed so it is not passed on to enclosing nodes.
        beginsTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                endTextArea.requestFocus();
                    });
                    event.consume();
                }
            });

        CustomTitlePane endPane = new CustomTitlePane("終わり");
        oneColumnLayout.addContent(endPane);

        endPane.setDescription("この地域はどのように終わりましたか？");
        endTextArea = endPane.createTextArea();
        endTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                loreTextArea.requestFocus();
                            }
                        );
                        event.consume();
                    }
                }
            );

        CustomTitlePane lorePane = new CustomTitlePane("伝承");
        oneColumnLayout.addContent(lorePane);

        lorePane.setDescription("この地域に伝承はありますか？");
        loreTextArea = lorePane.createTextArea();
        loreTextArea
            .setOnKeyPressed(
                event -> {
                    if (event.getCode() == KeyCode.TAB) {
                        Platform.runLater(
                            () -> {
                                beginsTextArea.requestFocus();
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
        // Any change to one of the three texts calls fireDirty(). This includes the setText calls
        // made by load().
        beginsTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        endTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
        loreTextArea.textProperty().addListener(
            (observable, oldValue, newValue) -> {
                fireDirty();
            }
        );
    }

    public void load(AreaModel areaModel) {
        // The three texts are replaced between setEnable(false) and setEnable(true), and the model
        // is kept in between for save().
        setEnable(false);
        this.areaModel = areaModel;
        beginsTextArea.setText(areaModel.getBeginsTextArea());
        endTextArea.setText(areaModel.getEndTextArea());
        loreTextArea.setText(areaModel.getLoreTextArea());
        setEnable(true);
    }

    /**
     * Copies the current text of each area into the model last passed to load(), overwriting
     * whatever the model held.
     */
    public void save() {
        areaModel.setBeginsTextArea(beginsTextArea.getText());
        areaModel.setEndTextArea(endTextArea.getText());
        areaModel.setLoreTextArea(loreTextArea.getText());
    }
}
