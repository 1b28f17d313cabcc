/*
 * Single-page wizard for picking the workspace root folder: it seeds the page with the folder
 * passed to the constructor and reads back the chosen folder when finish is performed.
 */
package co.weldebex.fantasia.wizard;

import utility.wizard.Wizard;

public class WorkspaceWizard extends Wizard {

	private WorkspaceWizardPage workspaceWizardPage;
	private String workspaceDir;

	public WorkspaceWizard(String workspaceDir) {
		this.workspaceDir = workspaceDir;
	}

	@Override
	public void addPages() {
		// ウィザードページ1を追加
		workspaceWizardPage = new WorkspaceWizardPage("ワークスペースの設定");
		addPage(workspaceWizardPage);
		workspaceWizardPage.setWorkspaceDir(workspaceDir);
	}

	@Override
	public boolean performFinish() {
		workspaceDir = workspaceWizardPage.getWorkspaceDir();
		return false;
	}

	@Override
	public boolean cancel() {
		return false;
	}

	public String getWorkspaceDir() {
		return workspaceDir;
	}

}
