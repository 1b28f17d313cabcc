/*
 * Builds one wizard page: a bold title, content supplied by the subclass, a growing spacer and a
 * right-aligned button bar. Button actions delegate to the owning Wizard, which must be assigned
 * through setWizard before any button fires or manageButtons runs. Cancel calls cancel, records
 * WizardManager.CANCEL as the return code, then closes. Finish runs performFinish, then closes.
 */
package utility.wizard;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Wizardの1ページ．<br>
 *
 * 抽象クラスであり，getContent()でページの内容を実装する．<br>
 */
public abstract class WizardPage extends VBox {

    /** 前へボタン */
    protected Button priorButton = new Button("戻る");

    /** 次へボタン */
    protected Button nextButton = new Button("次へ");

    /** キャンセルボタン */
    protected Button cancelButton = new Button("キャンセル");

    /** 完了ボタン */
    protected Button finishButton = new Button("完了");

    /** 所属するWizard */
    private Wizard wizard;

    /**
     * Constructor<br>
     * @param title ページタイトル（ページIDを兼ねる）
     */
    protected WizardPage(String title) {
	Label label = new Label(title);
	label.setStyle("-fx-font-weight: bold; -fx-padding: 0 0 5 0;");
	// The title doubles as the node id, so two pages with the same title get the same id.
	this.setId(title);
	this.setSpacing(5);
	this.setStyle("-fx-padding: 10; -fx-background-color: white;");

	Region spring = new Region();
	VBox.setVgrow(spring, Priority.ALWAYS);
	// getContent is abstract and is called from this constructor, so any field the subclass
	// initializes in its declaration or its own constructor is still unset when getContent runs.
	this.getChildren().addAll(label, this.getContent(), spring, this.getButtons());

	this.priorButton.setOnAction(e -> this.wizard.priorPage());
	this.nextButton.setOnAction(e -> this.wizard.nextPage());
	this.cancelButton.setOnAction(e -> {
	    this.wizard.cancel();
	    this.wizard.setReturnCode(WizardManager.CANCEL);
	    this.wizard.close();
	});
	this.finishButton.setOnAction(e -> {
	    this.wizard.performFinish();
	    this.wizard.close();
	});
    }

    /**
     * ボタン列を作成する
     * @return ボタン列
     */
    private HBox getButtons() {
	Region spring = new Region();
	HBox.setHgrow(spring, Priority.ALWAYS);
	HBox buttonBar = new HBox(5);
	// Pressing Escape fires the cancel button and pressing Enter fires the finish button.
	this.cancelButton.setCancelButton(true);
	this.finishButton.setDefaultButton(true);
	buttonBar.getChildren().addAll(spring, this.priorButton, this.nextButton, this.cancelButton, this.finishButton);
	return buttonBar;
    }

    /**
     * ページの内容を作成する（構築時に呼び出される）
     * @return ページの内容
     */
    public abstract Parent getContent();

    /**
     * 前後のページの有無に合わせてボタンを切り替える
     */
    public void manageButtons() {
	// Each navigation button is disabled whenever the wizard reports no page in that direction.
	this.priorButton.setDisable(!this.wizard.hasPriorPage());
	this.nextButton.setDisable(!this.wizard.hasNextPage());
    }

    /**
     * 所属するWizardを取得
     * @return wizard
     */
    public Wizard getWizard() {
	return this.wizard;
    }

    /**
     * 所属するWizardを設定
     * @param wizard wizard
     */
    public void setWizard(Wizard wizard) {
	this.wizard = wizard;
    }
}
