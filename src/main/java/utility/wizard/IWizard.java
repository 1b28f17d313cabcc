package utility.wizard;

/**
 * Wizardをサポートするインターフェースを提供する．
 */
public interface IWizard {

    /**
     * 構築時に呼び出される<br/>
     * WizardPageを追加する
     */
    public void addPages();

    /**
     * Finishボタン クリック時に実行される
     * @return true：処理完了
     */
    public boolean performFinish();

    /**
     * Cancelボタン クリック時に実行される
     * @return true：処理完了
     */
    public boolean cancel();

}
