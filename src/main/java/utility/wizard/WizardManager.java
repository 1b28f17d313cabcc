package utility.wizard;

import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Wizardを利用する際に必要なダイアログ指定 Stageの指定，指定されたwizardを表示・コントロールする <br>
 *
 * ダイアログを表示するためにはこれを使用する．<br>
 * open時に返される値は OK（Finish時），CANCEL（cancel時）を返す．<br>
 * ウィザードが終了した際の値を拡張したい場合は，Wizardを継承した独自WizardのFinish時のリターンコード値(int)で対応する．<br>
 */
public class WizardManager {

    /**
     * OK：ウィザード完了時の代表戻り値 OK TODO 名前はfinishのほうがよいか
     */
    public static final int OK = 0;

    /**
     * CANCEL：ウィザードキャンセル時の代表戻り値 CANCEL
     */
    public static final int CANCEL = 1;

    /**
     * 表示の基となる親ステージ
     */
    private Stage parentStage;

    /**
     * wizardの抽象クラス wizard class
     */
    private Wizard wizard;

    /**
     * 新規作成したwizard stage
     */
    private Stage newStage;

    /**
     * Constructor<br>
     *
     * @param parentStage 親ステージ
     * @param wizard 抽象クラスWizard wizardインスタンス
     */
    public WizardManager(Stage parentStage, Wizard wizard) {
	this.parentStage = parentStage;
	this.wizard = wizard;
	// The container is set before addPages, so pages can reach close from the start.
	this.wizard.setContainer(this);

	this.wizard.addPages();
	// Runs after addPages; with no pages the index is out of range and nothing is shown.
	this.wizard.navTo(0);
    }

    /**
     * ダイアログを開く<br>
     * <br>
     * 終了したときの終了コードについては，wizard.getReturnCode()を参照すること．<br>
     *
     * @return wizard.getReturnCode()
     */
    public int open() {

	this.newStage = new Stage();
	// ウィンドウを閉じるとアプリケーションごと終了する
	this.newStage.setOnCloseRequest((WindowEvent e) -> {
	    // The JVM exits here, so open does not return and the return code is never read.
	    System.exit(0);
	});
	this.newStage.initModality(Modality.APPLICATION_MODAL);
	// Blocks input to all other windows and stays owned by the parent.
	this.newStage.initOwner(this.parentStage);

	Scene scene = new Scene(this.wizard);
	this.newStage.setScene(scene);
	// Blocks until the stage closes, normally through close.
	this.newStage.showAndWait();

	return this.wizard.getReturnCode();
    }

    /**
     * クローズ
     */
    public void close() {
	// Fails with a null reference if open has not run yet.
	this.newStage.close();
    }
}
