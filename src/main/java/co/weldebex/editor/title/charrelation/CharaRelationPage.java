/*
 * Shows the relation diagram pane and three data panes taken from it inside one fixed,
 * non-collapsible titled pane. It moves the document's relation model into that pane on load and
 * back out on save.
 */
package co.weldebex.editor.title.charrelation;

import co.weldebex.dao.title.charrelation.CharRelationModel;

import javafx.scene.Node;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class CharaRelationPage extends EditorPage {

    private CharRelationModel charRelationModel;

    private CharRelationPane charRelationPane;

    public CharaRelationPage(IWindow parent) {
        super(parent);
    }

    public Node initial() {
        CustomTitlePane titlePane = new CustomTitlePane("関係図");
        titlePane.setMinHeight(400);
        titlePane.setCollapsible(false);
        titlePane.setSpacing(5);

        // The dirty listener is handed to the pane here, at construction, so setDirtyListener has
        // nothing to add.
        charRelationPane = new CharRelationPane(dirtyListener);
        titlePane.addContent(charRelationPane);
        titlePane.addContent(charRelationPane.getFamilyDataPane());
        titlePane.addContent(charRelationPane.getCharDataPane());
        titlePane.addContent(charRelationPane.getLineDataPane());
        return titlePane;
    }

    public void setDirtyListener() {
        //No need to add listener
    }

    public void load(final CharRelationModel charRelationModel) {
        setEnable(false);

        // The reference is kept so that save writes into the same object passed to load. save
        // needs load to have run first.
        this.charRelationModel = charRelationModel;
        charRelationPane.load(charRelationModel.getRelationModel());

        setEnable(true);
    }

    public void save() {
        // The pane's current model replaces the one stored in the document.
        charRelationModel.setRelationModel(charRelationPane.getModel());
    }
}
