/*
 * Edits three free-text aspects of the tribe in one column of titled text areas: social structure
 * and problems, shared values, and taboos. load copies the model's structure, conventional and
 * taboo strings into the areas, and save writes them back. setDirtyListener makes any later text
 * change mark the editor dirty.
 */
package co.weldebex.editor.series.tribe;

import co.weldebex.dao.series.tribe.TribeModel;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class TribeSocietyPage extends EditorPage {
	
	  private TribeModel			tribeModel;
	  private TextArea structureTextArea;
	  private TextArea conventionalTextArea;
	  private TextArea tabooTextArea;

	  public TribeSocietyPage(final IWindow window) {
	    super(window);
	  }

  @Override
  public Node initial() {
    // Panes stack in the order they are added, so the page reads structure, then values, then
    // taboos from top to bottom.
    final OneColumnLayout layout = new OneColumnLayout();

    final CustomTitlePane pane = new CustomTitlePane("社会構造・社会問題");
    layout.addContent(pane);
    pane.setDescription("この種族の階級、構造や宗教、それらにより発生している社会問題は？");
    this.structureTextArea = pane.createTextArea();
    
    final CustomTitlePane pane1 = new CustomTitlePane("社会通念");
    layout.addContent(pane1);
    pane1.setDescription("この種族の共通的な価値観は？");
    this.conventionalTextArea = pane1.createTextArea();
    
    final CustomTitlePane pane2 = new CustomTitlePane("タブー");
    layout.addContent(pane2);
    pane2.setDescription("この種族で忌避される行動は？");
    this.tabooTextArea = pane2.createTextArea();

    return layout;
  }

  @Override
  public void setDirtyListener() {
	    this.structureTextArea.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });

	    this.conventionalTextArea.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });
	    
	    this.tabooTextArea.textProperty().addListener(
	            (observable, oldValue, newValue) -> {
	              fireDirty();
	            });
  }

  public void load(final TribeModel tribeModel) {
    setEnable(false);
    // The model is kept so that save writes into the same object the editor later persists.
    this.tribeModel = tribeModel;
    this.structureTextArea.setText(tribeModel.getStructure());
    this.conventionalTextArea.setText(tribeModel.getConventional());
    this.tabooTextArea.setText(tribeModel.getTaboo());

    setEnable(true);
  }

  /**
   * save must follow load, because tribeModel is null until load sets it.
   */
  public void save() {
    this.tribeModel.setStructure(this.structureTextArea.getText());
    this.tribeModel.setConventional(this.conventionalTextArea.getText());
    this.tribeModel.setTaboo(this.tabooTextArea.getText());
  }

}
